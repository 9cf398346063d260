package com.welbelix.gaian.welbelix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;

import okhttp3.Dispatcher;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Host stand-in: notes each OkHttp dispatcher that runs one of the app's Retrofit calls, so that the
 * device can tell when their answers have been handed to the main looper (Device.finishRequests).
 */
@Implements(value = Dispatcher.class, isInAndroidSdk = false)
public class ShadowOkHttpDispatcher {

    static final Set<Dispatcher> used = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    @RealObject
    private Dispatcher real;

    @Implementation
    protected ExecutorService executorService() {
        used.add(real);
        return reflector(DispatcherReflector.class, real).executorService();
    }

    @ForType(Dispatcher.class)
    interface DispatcherReflector {
        @Direct
        ExecutorService executorService();
    }
}
