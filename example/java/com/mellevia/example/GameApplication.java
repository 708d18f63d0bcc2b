/*
 * Forwards Application.onCreate to FjdSdk.onApplicationCreate after the framework's own setup,
 * once per process.
 */
package com.mellevia.example;

import android.app.Application;

import com.mellevia.sdk.api.FjdSdk;

/**
 * The example game's Application: hands the SDK its start.
 */
public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FjdSdk.onApplicationCreate(this);
    }
}
