// Stand-in for Firebase core (com.google.firebase.FirebaseApp): the app instance.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
  private static FirebaseApp instance;
  final Context context;

  private FirebaseApp(Context context) { this.context = context; }

  public static synchronized FirebaseApp initializeApp(Context context) {
    if (instance == null) {
      Context app = context.getApplicationContext();
      instance = new FirebaseApp(app != null ? app : context);
    }
    return instance;
  }
}
