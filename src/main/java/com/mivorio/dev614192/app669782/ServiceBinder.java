/*
 * A Binder that holds its service, so a client bound in the same process can call the service
 * directly through getService.
 */
package com.mivorio.dev614192.app669782;

import android.app.Service;
import android.os.Binder;

/**
 * Hands a bound client the service itself.
 */
public class ServiceBinder<T extends Service> extends Binder {
    private final T service;

    public ServiceBinder(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
