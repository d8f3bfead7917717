package com.mivorio.dev614192.app669782;

import android.app.Application;

/**
 * Base of the app's Application.
 */
public class AirBopApplication extends Application {
}
