/*
 * Application subclass that installs MultiDex first, then on creation stores its resources and
 * context in static fields and eagerly initializes several shared singletons.
 */
package com.mivorio.dev614192.app669782;

import android.content.Context;
import android.content.res.Resources;
import android.support.multidex.MultiDex;

import com.squareup.a.a;

public class MivorioApplication extends AirBopApplication {

  private static Context   appContext;
  private static Resources appResources;
  private        a         sharedHelper;

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // Installed in attachBaseContext so secondary dex classes can be loaded before onCreate runs.
    MultiDex.install(this);
  }

  @Override
  public void onCreate() {
    super.onCreate();

    this.sharedHelper = a.a;

    appResources = getResources();
    appContext = getApplicationContext();

    // Load the shared instances at startup
    // Reading a holder's instance triggers its class initialization.
    final AppManager appManager = AppManager.Holder.INSTANCE;
    AppRegistry.getInstance();
    final ServiceManager serviceManager = ServiceManager.Holder.INSTANCE;
  }
}
