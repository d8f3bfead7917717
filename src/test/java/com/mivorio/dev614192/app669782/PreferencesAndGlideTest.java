/*
 * Checks that the dashboard's third row, once its dialog is dismissed, opens PreferencesActivity
 * hosting MivorioPreferencesFragment in its container. It also checks that the Glide instance
 * built for the app decodes with ARGB_8888.
 */
package com.mivorio.dev614192.app669782;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class PreferencesAndGlideTest {
    @Test
    public void preferencesOpenFromTheDashboard() {
        MainDashboard dashboard = Robolectric.setupActivity(MainDashboard.class);
        ((ListView) dashboard.findViewById(R.id.list)).performItemClick(null, 2, 2);
        // The row first opens a dialog; the activity starts only after it is dismissed and the
        // looper idles.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(dashboard).getNextStartedActivity();
        PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class, opened).setup().get();
        assertTrue(preferences.getSupportFragmentManager().findFragmentById(R.id.preferences_container) instanceof MivorioPreferencesFragment);
    }

    @Test
    public void glideAppliesTheModule() throws Exception {
        // Reflection reads the decode format from the instance Glide.get builds, which reflects
        // the app's configured module.
        Method decodeFormat = Glide.class.getDeclaredMethod("getDecodeFormat");
        decodeFormat.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.invoke(Glide.get(RuntimeEnvironment.getApplication())));
    }
}
