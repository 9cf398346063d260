package com.welbelix.gaian.welbelix;

import com.android.volley.RequestQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Host stand-in: counts the requests of each Volley queue that the app starts, from being queued
 * until their answer has been delivered on the main looper (Device.finishRequests).
 */
@Implements(value = RequestQueue.class, isInAndroidSdk = false)
public class ShadowVolleyQueue {

    static final AtomicInteger inFlight = new AtomicInteger();

    @RealObject
    private RequestQueue real;

    @Implementation
    protected void start() {
        real.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                inFlight.incrementAndGet();
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                inFlight.decrementAndGet();
            }
        });
        reflector(QueueReflector.class, real).start();
    }

    @ForType(RequestQueue.class)
    interface QueueReflector {
        @Direct
        void start();
    }
}
