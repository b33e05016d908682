package com.syvetia.ussdchecker.queue;

/**
 * Remembers, for the life of the process, whether the phone app has bound the USSD reply service.
 */
public final class ConnectionManager {

    private static ConnectionManager instance;

    private boolean connected;

    private ConnectionManager() {
    }

    public static ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    public void onServiceBound() {
        connected = true;
    }

    public boolean isConnected() {
        return connected;
    }
}
