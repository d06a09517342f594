package com.synetix.onibus.campinas.util;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

/**
 * Needs the "notification" and "notification-id" extras exactly as scheduleNotification writes
 * them; a missing id falls back to 0.
 */
public class NotificationPublisher extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Notification n = intent.getParcelableExtra( "notification" );
        int notId = intent.getIntExtra("notification-id", 0);
        NotificationManagerCompat mgr = NotificationManagerCompat.from( context );
        mgr.notify(notId, n);
    }

}
