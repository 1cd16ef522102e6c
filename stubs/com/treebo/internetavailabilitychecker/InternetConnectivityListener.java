// Stand-in for the InternetAvailabilityChecker library (not served): the listener told of each change in network connectivity.
package com.treebo.internetavailabilitychecker;

public interface InternetConnectivityListener {

    void onInternetConnectivityChanged(boolean isConnected);
}
