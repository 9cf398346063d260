/*
 * Receives Firebase push messages, plays the default notification sound, and turns each data
 * payload into a notification that opens the splash screen. onMessageReceived pulls serviceType,
 * title and message from the data map and hands them to handleNotification. That method stores the
 * service type as an extra on the launch intent, wraps the intent in a one-shot pending intent and
 * posts the notification under a random id. Messages with no data entries show no notification but
 * still play the sound.
 */
package com.welbelix.gaian.welbelix.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.view.activities.Splashscreen;

import java.util.Random;

public class FCMService extends FirebaseMessagingService {

    private static final String TAG = "FCM Service";
    private String serviceType;
    /**
     * The same default sound URI is played on receipt and also set as the notification's sound.
     */
    Uri alert_uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // The sound plays before the null check, so it plays on every call, including one with a
        // null message.
        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), alert_uri);
        r.play();

        Log.e(TAG, "on msg recieve " + remoteMessage);
        if (remoteMessage == null)
            return;
        // Check if message contains a data payload.
        try {
            // Only the data map is read, so a message without data entries is logged and otherwise
            // ignored.
            if (remoteMessage.getData().size() > 0) {
                serviceType = remoteMessage.getData().get("serviceType");

                Log.v(TAG, serviceType + "EXTPUSH");
                Log.v(TAG, remoteMessage.getData().get("serviceType") + "Title from notification");
                handleNotification(serviceType, remoteMessage.getData().get("title"), remoteMessage.getData().get("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lollipop and later get the logo_reverse drawable, and older versions get the launcher
     * mipmap.
     */
    private int getNotificationIcon(NotificationCompat.Builder notificationBuilder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return R.drawable.logo_reverse;
        }
        return R.mipmap.ic_sagarvani;
    }


    private void handleNotification(String serviceType, String title, String message) {

        // nextInt(8999) gives 0 to 8998, so ids run from 1000 to 9998. For example, a draw of 4321
        // becomes id 5321.
        int notificationId = new Random().nextInt(8999) + 1000;
        Intent intent = new Intent(getApplicationContext(), Splashscreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // TextUtils.isEmpty already covers both null and "". Any non-empty type is passed on, and
        // anything else falls back to "Home".
        if (!TextUtils.isEmpty(serviceType) && serviceType!=null && !serviceType.isEmpty()) {
            intent.putExtra("com.welbelix.gaian.welbelix.service.push_type", serviceType);
            Log.v(TAG,"Service");
        } else {
            Log.v(TAG,"splash");
            Log.v(TAG,"splash");
            intent.putExtra("com.welbelix.gaian.welbelix.service.push_type", "Home");
        }


        // Each notification uses its own id as the request code, so each keeps its own push type.
        // Should two ids collide, FLAG_UPDATE_CURRENT gives the pending intent the newer push type.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this).setContentTitle(title).setSound(alert_uri);


        notificationBuilder.setSmallIcon(getNotificationIcon(notificationBuilder)).setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under an id that is already shown replaces that notification.
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

}
