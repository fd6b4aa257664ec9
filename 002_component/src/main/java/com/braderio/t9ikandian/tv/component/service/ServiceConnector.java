package com.braderio.t9ikandian.tv.component.service;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The link between the screens and the TV service: the screens that listen to its reports.
 */
public class ServiceConnector {

    private static final ServiceConnector INSTANCE = new ServiceConnector();

    private final List<ServiceCallback> callbacks = new CopyOnWriteArrayList<ServiceCallback>();

    public static ServiceConnector getInstance() {
        return INSTANCE;
    }

    public void addCallback(ServiceCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(ServiceCallback callback) {
        callbacks.remove(callback);
    }
}
