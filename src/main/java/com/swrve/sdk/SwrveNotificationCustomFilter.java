package com.swrve.sdk;

import android.app.Notification;

import androidx.core.app.NotificationCompat;

/**
 * A custom filter which gives a chance to modify the original notification before it is passed to Android.
 */
@Deprecated
public interface SwrveNotificationCustomFilter {

    /**
     * Receives the prepared builder, the notification id and the payload string.
     */
    Notification filterNotification(NotificationCompat.Builder builder, int id, String payload);
}
