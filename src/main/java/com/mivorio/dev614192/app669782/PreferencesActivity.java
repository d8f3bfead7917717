/*
 * Screen that shows the app's preferences fragment inside its container.
 */
package com.mivorio.dev614192.app669782;

import android.os.Bundle;

/**
 * Hosts the preferences fragment.
 */
public class PreferencesActivity extends MivorioActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preferences);
        // Only on first creation: after a recreate the fragment manager restores the fragment, and
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.preferences_container, new MivorioPreferencesFragment()).commit();
        }
    }
}
