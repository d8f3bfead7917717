/*
 * Boots the app under Robolectric, checks that the application object is a MivorioApplication,
 * then starts MainDashboard and checks the rows of its list, in order, against one expected
 * string.
 */
package com.mivorio.dev614192.app669782;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app in Robolectric, launches the dashboard and prints the rows it shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void dashboardListsTheScreens() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MivorioApplication);
        MainDashboard dashboard = Robolectric.setupActivity(MainDashboard.class);
        ListView list = dashboard.findViewById(R.id.list);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("Dashboard row " + i + ": " + list.getAdapter().getItem(i));
            // Every row, the last included, is followed by '|', so three rows give a string with a
            // trailing separator, and any change in row order or count fails the test.
            rows.append(list.getAdapter().getItem(i)).append('|');
        }
        assertEquals("Audio 196493|Audio 196495|Preferences|", rows.toString());
    }
}
