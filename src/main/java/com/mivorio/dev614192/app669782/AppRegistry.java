/*
 * Keeps one eagerly created registry whose two parallel arrays pair each screen's title resource
 * with its activity class.
 */
package com.mivorio.dev614192.app669782;

import android.app.Activity;

/**
 * Registry of the app's screens, in the order the dashboard lists them.
 */
public final class AppRegistry {
    private static final AppRegistry INSTANCE = new AppRegistry();

    /**
     * Index i of screenTitles labels screens[i], so a screen is added by extending both arrays at
     * the same position.
     */
    final int[] screenTitles = { R.string.audio196493_title, R.string.audio196495_title, R.string.preferences_title };
    final Class<?>[] screens = { Audio196493.class, Audio196495.class, PreferencesActivity.class };

    private AppRegistry() {
    }

    static AppRegistry getInstance() {
        return INSTANCE;
    }
}
