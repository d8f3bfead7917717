/*
 * A singleton with no state, created by the holder class the first time Holder.INSTANCE is read.
 */
package com.mivorio.dev614192.app669782;

/**
 * Service-wide singleton, loaded when the application starts.
 */
public final class ServiceManager {
    static class Holder {
        static final ServiceManager INSTANCE = new ServiceManager();
    }

    private ServiceManager() {
    }
}
