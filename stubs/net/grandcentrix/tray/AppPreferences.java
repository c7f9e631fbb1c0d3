// Stand-in for Tray (net.grandcentrix.tray.AppPreferences): SharedPreferences "tray", values kept as strings.
package net.grandcentrix.tray;

import android.content.*;

/**
 * Stores every value as a string, committed synchronously; getLong returns the default for absent
 * or non-numeric values.
 */
public class AppPreferences {
  private final SharedPreferences prefs;

  public AppPreferences(Context context) { prefs = context.getSharedPreferences("tray", Context.MODE_PRIVATE); }

  public void put(String key, String value) { prefs.edit().putString(key, value).commit(); }
  public void put(String key, boolean value) { put(key, String.valueOf(value)); }
  public void put(String key, long value) { put(key, String.valueOf(value)); }
  public String getString(String key, String defaultValue) { return prefs.getString(key, defaultValue); }
  public String getString(String key) { return prefs.getString(key, null); } // null when absent
  public boolean contains(String key) { return prefs.contains(key); }

  public boolean getBoolean(String key, boolean defaultValue) {
    String value = getString(key);
    return value == null ? defaultValue : Boolean.parseBoolean(value);
  }

  public long getLong(String key, long defaultValue) {
    try {
      return Long.parseLong(getString(key));
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }
}
