/*
 * Builds the package's launcher intent, runs the splash screen and reads the first activity it
 * starts. It then prints the backend's base URL and that screen's short class name.
 */
package com.pelrirel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pelrirel.screens.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: with the backend stand-in running and the app pointed at it
 * (AppTest), launches the manifest's launcher as Android does and prints the screen it reaches.
 * Not a test; run it with mvn -B -q test -Dtest=StartExample.
 */
public class StartExample extends AppTest {

    @Test
    public void start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.pelrirel");
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Only the first screen after the splash is reported, not any later hop.
        Intent reached = nextStarted("the first screen after the splash", splash);
        System.out.println("Backend stand-in: " + backend.baseUrl());
        // getShortClassName drops the package prefix, so
        // com.pelrirel.screens.activity.LoginActivity prints as ".screens.activity.LoginActivity".
        System.out.println("Screen reached: " + reached.getComponent().getShortClassName());
    }
}
