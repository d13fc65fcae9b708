/*
 * Base for the activity tests: each test gets a freshly created, resumed MainActivity and a helper
 * that reads a TextView's text by id. Tearing down through destroy runs onDestroy, which destroys
 * the interface-state timer.
 */
package com.ixvivik.kd;

import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts MainActivity before each test and ends it, with its timer thread, after.
 */
public abstract class RunningApp {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void endApp() {
        controller.pause().stop().destroy();
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
