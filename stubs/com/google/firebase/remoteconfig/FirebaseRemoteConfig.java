// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig): remote values come from the
// properties file named by the system property "remote.config.file".
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.*;
import java.io.*;
import java.util.*;

public class FirebaseRemoteConfig {
  private static FirebaseRemoteConfig instance;
  private Properties active = new Properties();

  private FirebaseRemoteConfig() {}

  public static synchronized FirebaseRemoteConfig getInstance() {
    if (instance == null) instance = new FirebaseRemoteConfig();
    return instance;
  }

  /** True when new values were activated. */
  public synchronized Task<Boolean> fetchAndActivate() {
    Properties fetched = new Properties();
    String path = System.getProperty("remote.config.file");
    if (path != null && new File(path).isFile()) {
      try (Reader in = new InputStreamReader(new FileInputStream(path), "UTF-8")) {
        fetched.load(in);
      } catch (Exception e) {
        return Tasks.forException(e);
      }
    }
    if (fetched.isEmpty() || fetched.equals(active)) return Tasks.forResult(false);
    active = fetched;
    return Tasks.forResult(true);
  }

  public synchronized String getString(String key) {
    return active.getProperty(key, ""); // "" when unset
  }

  // Firebase's rules: 1/true/t/yes/y/on (any case) are true.
  public boolean getBoolean(String key) {
    return Arrays.asList("1", "true", "t", "yes", "y", "on").contains(getString(key).toLowerCase(Locale.ROOT));
  }
}
