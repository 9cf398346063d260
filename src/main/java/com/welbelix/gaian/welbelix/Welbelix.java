package com.welbelix.gaian.welbelix;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.google.firebase.FirebaseApp;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.welbelix.gaian.welbelix.controller.ConnectivityReceiver;
import com.welbelix.gaian.welbelix.controller.InternetStatus;

/**
 * The application. It listens for connectivity changes for the whole app and sets up the image
 * loader and Firebase, which the screens use without setting up.
 */
public class Welbelix extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        FirebaseApp.initializeApp(this);
    }

    /**
     * Splashscreen calls this on an instance it makes itself, so only the receiver's static
     * listener is set.
     */
    public void setConnectivityListener(InternetStatus listener) {
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }
}
