/*
 * Listener that ConnectivityReceiver calls with true when a network is connected or connecting,
 * and false otherwise.
 */
package com.welbelix.gaian.welbelix.controller;

public interface InternetStatus
{

    void onNetworkConnectionChanged(boolean isConnected);
}
