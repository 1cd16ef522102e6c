// Stand-in for the InternetAvailabilityChecker library (not served): reports the network state that Android's ConnectivityManager gives.
package com.treebo.internetavailabilitychecker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One checker per application, made by {@link #init}. It listens for Android's connectivity
 * broadcast ({@link ConnectivityManager#CONNECTIVITY_ACTION}) and, on each one, reads whether the
 * active network is connected. A new listener is told the current state at once; every listener
 * is told again whenever the state changes.
 */
public class InternetAvailabilityChecker {

    private static InternetAvailabilityChecker instance;

    private final Context applicationContext;
    private final ConnectivityManager connectivityManager;
    private final List<InternetConnectivityListener> listeners = new ArrayList<>();
    private boolean connected;

    private InternetAvailabilityChecker(Context applicationContext) {
        this.applicationContext = applicationContext;
        connectivityManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        connected = isConnectedNow();
        applicationContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                update();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Makes the application's checker on its first call; later calls keep that one. */
    public static void init(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (instance == null || instance.applicationContext != applicationContext) {
            instance = new InternetAvailabilityChecker(applicationContext);
        }
    }

    /** The checker made by {@link #init}. */
    public static InternetAvailabilityChecker getInstance() {
        if (instance == null) {
            throw new IllegalStateException("InternetAvailabilityChecker.init(context) was not called");
        }
        return instance;
    }

    public void addInternetConnectivityListener(InternetConnectivityListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (!update()) {
            listener.onInternetConnectivityChanged(connected);
        }
    }

    public void removeInternetConnectivityChangeListener(InternetConnectivityListener listener) {
        listeners.remove(listener);
    }

    /** Reads the state and, when it changed, tells every listener; returns whether it changed. */
    private boolean update() {
        boolean now = isConnectedNow();
        if (now == connected) {
            return false;
        }
        connected = now;
        for (InternetConnectivityListener listener : new ArrayList<>(listeners)) {
            listener.onInternetConnectivityChanged(now);
        }
        return true;
    }

    private boolean isConnectedNow() {
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
