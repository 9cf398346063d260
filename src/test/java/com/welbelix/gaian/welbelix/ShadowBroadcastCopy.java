package com.welbelix.gaian.welbelix;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host stand-in: on a device sendBroadcast hands the system a copy of the intent at once, so the
 * sender may change and send the same Intent object again; Robolectric delivers the object itself
 * later, so every delivery would see the sender's last changes. This passes a copy, as a device does.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowBroadcastCopy extends ShadowContextImpl {

    @Implementation
    @Override
    protected void sendBroadcast(Intent intent) {
        super.sendBroadcast(new Intent(intent));
    }
}
