/*
 * Stands in for the Android host. handOn drains the queue of started services, running each
 * IntentService's handler synchronously and idling the main looper so its broadcasts reach
 * receivers before the next one runs. await polls a condition while idling that looper, and fails
 * the test if the condition never holds.
 */
package com.mivorio.dev614192.app669782;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** What the host does for the app in these tests: runs the services it starts, and lets time pass. */
final class Host {
    private Host() {
    }

    /** Runs each IntentService started so far, in order, and delivers what they broadcast. */
    static void handOn() throws ClassNotFoundException {
        // getNextStartedService removes the intent it returns, so the loop also runs services
        // started by those it ran, and it ends once the queue is empty.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            // The class comes from the intent's component, so every queued intent must be
            // explicit; asSubclass throws for a service that is not an IntentService.
            Class<?> service = Class.forName(next.getComponent().getClassName());
            Robolectric.buildIntentService(service.asSubclass(IntentService.class), next).create().handleIntent();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper until done, for at most five seconds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // 500 tries with a 10 ms sleep each cap the wait at about five seconds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
