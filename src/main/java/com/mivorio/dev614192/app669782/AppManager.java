/*
 * Lazily creates the only AppManager when Holder is first initialized; the private constructor
 * blocks any other instance.
 */
package com.mivorio.dev614192.app669782;

/**
 * App-wide singleton, loaded when the application starts.
 */
public final class AppManager {
    static class Holder {
        static final AppManager INSTANCE = new AppManager();
    }

    private AppManager() {
    }
}
