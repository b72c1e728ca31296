// Stand-in for Firebase's app: no Firebase project, only the initialised app.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {
    private static FirebaseApp instance;

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
            Log.d("FirebaseApp", "initializeApp " + context.getPackageName());
        }
        return instance;
    }
}
