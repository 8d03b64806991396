package com.valmevo;

import android.app.Application;

import com.google.firebase.FirebaseApp;

/**
 * The app's Application. FirebaseCrashlytics, which every catch block reports to, needs a
 * FirebaseApp; the libraries' init provider is not merged into this app's manifest, so it starts
 * here from the settings in res/values/firebase.xml.
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
    }
}
