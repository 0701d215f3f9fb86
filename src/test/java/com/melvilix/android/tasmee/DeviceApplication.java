package com.melvilix.android.tasmee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

/**
 * The host as a device without Google Play services: the advertising-id service cannot be bound. Robolectric
 * otherwise binds any action and never connects, and each start of the Facebook SDK (LogoActivity, the main screen,
 * the eqrabook sign-up...) leaves a background task waiting for that service for ever, until the app's own
 * background tasks find no thread.
 */
public class DeviceApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Declared on creation, before any screen starts the Facebook SDK, so the bind fails at
        // once instead of hanging.
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }
}
