package com.evtator.smartpark_as;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    /** The manifest's Application keeps one activity per class; clearAllActivity finishes them all. */
    @Test
    public void activityStackKeepsOnePerClassAndClears() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        assertSame(app, BaseApplication.getInstance());
        Activity first = Robolectric.buildActivity(Activity.class).create().get();
        Activity second = Robolectric.buildActivity(Activity.class).create().get();
        app.addActivity(first);
        app.addActivity(second);
        assertTrue(first.isFinishing());
        assertSame(second, app.currentActivity());
        app.clearAllActivity();
        assertTrue(second.isFinishing());
        assertNull(app.currentActivity());
    }
}
