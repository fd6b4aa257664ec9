package com.braderio.t9ikandian.tv.component.service.connection;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The phones connected to this TV, by address: the TV's connection service reports each phone
 * that connects or leaves.
 */
public class ConnectionManager {

    private static final ConnectionManager INSTANCE = new ConnectionManager();

    private final Set<String> phones = new CopyOnWriteArraySet<String>();

    public static ConnectionManager getInstance() {
        return INSTANCE;
    }

    public void onPhoneConnected(String address) {
        phones.add(address);
    }

    public void onPhoneDisconnected(String address) {
        phones.remove(address);
    }

    public int getConnectionCount() {
        return phones.size();
    }
}
