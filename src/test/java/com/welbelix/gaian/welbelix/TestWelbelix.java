package com.welbelix.gaian.welbelix;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/**
 * The app under Robolectric (robolectric.properties): the app's own Application, which at each
 * test's end lets the device finish the app's requests, so that no answer lands in the next test.
 */
public class TestWelbelix extends Welbelix implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        Device.finishRequests();
    }
}
