/*
 * Turns each connectivity broadcast into a single connected or not-connected flag and hands it to
 * whichever InternetStatus is held in the static listener field. If no listener has been set, the
 * broadcast is read and then dropped.
 */
package com.welbelix.gaian.welbelix.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityReceiver extends BroadcastReceiver {


    /**
     * Static and shared by every receiver instance; whoever assigns it last gets the callbacks,
     * and assigning null stops them.
     */
    public static InternetStatus connectivityReceiverListener;


    @Override


    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();



        // No active network counts as disconnected; a network that is still connecting already
        // counts as connected.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();

        if (connectivityReceiverListener != null) {


            connectivityReceiverListener.onNetworkConnectionChanged(isConnected);


        }
    }
}
