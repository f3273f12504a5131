/*
 * Lazily created, process-wide holder for one ServiceInvoker and a boolean flag; ServiceInvoker
 * clears the flag on successful initialization.
 */
package com.evdalix.cordova.util;

public class ServiceInvokerHolder {
    private ServiceInvoker service;
    private boolean initialized = false;
    private static ServiceInvokerHolder instance;

    /**
     * Creates the single instance on the first call and returns it afterwards.
     */
    public static ServiceInvokerHolder getInstance() {
        if (instance == null) {
            instance = new ServiceInvokerHolder();
        }
        return instance;
    }

    public ServiceInvoker getService() {
        return service;
    }

    public void setService(ServiceInvoker service) {
        this.service = service;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }
}
