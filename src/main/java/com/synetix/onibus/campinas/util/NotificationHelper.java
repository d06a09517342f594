/*
 * Posts reminder notifications at a chosen time and opens calendar entries. scheduleNotification
 * builds the notification, packs it with a random id into a broadcast intent for
 * NotificationPublisher and sets an exact alarm; when the alarm fires, the receiver posts it. The
 * calendar path builds an edit intent for a one-minute event and starts it only when some
 * installed app can handle it. On Android 8 and later, createNotificationChannel must run before
 * anything is posted, or the notifications are not shown.
 */
package com.synetix.onibus.campinas.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.synetix.onibus.campinas.R;
import com.synetix.onibus.campinas.activities.MainActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

/**
 * Singleton for scheduled reminders and calendar events. The channel id used here must match
 * createNotificationChannel.
 */
public class NotificationHelper {
	
	private static NotificationHelper instance;
	
	private HashMap<String, Boolean> cache;
	
	private NotificationHelper() {
		super();
		cache = new HashMap<String, Boolean>();
	}

	/**
	 * The event ends 60 * 1000 ms after it begins, so an 18:30 start ends at 18:31.
	 */
	private Intent createEventIntent( Calendar cal, String title ) {
		Intent goCalendar = new Intent(Intent.ACTION_EDIT);
		goCalendar.setType("vnd.android.cursor.item/event");
		goCalendar.putExtra("beginTime", cal.getTimeInMillis());
		goCalendar.putExtra("allDay", false);
		goCalendar.putExtra("endTime", cal.getTimeInMillis()+60*1000);
		goCalendar.putExtra("title", title);

		return goCalendar;
	}

	public static NotificationHelper getInstance() {
		if (instance==null) instance = new NotificationHelper();
		return instance;
	}
	
	/**
	 * Tapping opens MainActivity as the root of a fresh task, because the flags clear any existing
	 * one, and auto-cancel removes the notification after the tap. FLAG_IMMUTABLE is required for
	 * PendingIntents on Android 12 and later.
	 */
	private Notification buildNotification( Context context, String title, String subTitle ) {
		Intent notificationIntent = new Intent(context, MainActivity.class);
		notificationIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE );
		
		NotificationCompat.Builder
                ntf = new NotificationCompat
                  .Builder( context, "ntf_channel_com.synetix.onibus.campinas")
                .setSmallIcon( R.drawable.icon_notification )
                .setColor( ContextCompat.getColor(context, R.color.colorPrimary) )
                .setContentTitle(title)
                .setContentText(subTitle)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(intent)
                .setAutoCancel(true);

		return ntf.build();
	}

	/**
	 * Probes with a throwaway event at the current time; resolveActivity returns null when no
	 * installed app handles the intent.
	 */
	public boolean canResolveCalendarEvent( Context context ) {
		if ( context == null ) return false;
		
		PackageManager pckManager = context.getPackageManager();
		
		Calendar cal = Calendar.getInstance();
		Intent goCalendar = createEventIntent( cal, "test" );
		ComponentName cn=goCalendar.resolveActivity(pckManager);
		return cn != null;
	}
	
	public void createNotificationChannel(Context context) {

        // Notification channels exist only from API 26 onward. Calling this again with the same id
        // does not create a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String channelid = "ntf_channel_com.synetix.onibus.campinas";
            final CharSequence name = context.getString(R.string.alarm_title);
            final String description = context.getString(R.string.alarm_description);
            final int importance = NotificationManager.IMPORTANCE_DEFAULT;
            final NotificationChannel ch = new NotificationChannel(channelid, name, importance);
            ch.setDescription(description);

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(ch);
        }

	}

	/**
	 * Returns true when the alarm is set and false when the trigger time, cal minus before
	 * milliseconds, has already passed. For example, cal at 18:30 with before = 600000 fires at
	 * 18:20; if called at 18:25, it returns false and nothing is scheduled.
	 */
	public boolean scheduleNotification( Context context, String title, String subTitle, Calendar cal, long before ) {
		Intent notificationIntent = new Intent(context, NotificationPublisher.class);
		// The id is random in 0 to 1023 and travels in the intent, so NotificationPublisher posts
		// under the same id.
		int notificationId = new Random().nextInt( 1024 );
		notificationIntent.putExtra( "notification-id", notificationId);
		Notification n = buildNotification( context, title, subTitle );
		notificationIntent.putExtra( "notification", n);
		// The request code is random in 0 to 254. FLAG_ONE_SHOT means this PendingIntent can be
		// sent only once.
		PendingIntent pendingIntent = PendingIntent.getBroadcast( context, new Random().nextInt( 255 ), notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE );
		     
		long futureInMillis = cal.getTimeInMillis() - before;
		if ( futureInMillis < System.currentTimeMillis() ) return false; // too late for that
		
		AlarmManager alarmManager= (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC counts wall-clock time and does not wake a sleeping device, so delivery can wait
		// until the device wakes.
		alarmManager.setExact(AlarmManager.RTC, futureInMillis, pendingIntent);
		
		return true;
	}
	
	/**
	 * Does nothing when no app can handle the event intent, and gives the caller no signal in that
	 * case.
	 */
	public void addToCalendar( Context context, Calendar cal, String title ) {

		if ( canResolveCalendarEvent(context) ) {
			Intent goCalendar = createEventIntent( cal, title );
			context.startActivity(goCalendar);
		}
	}
}
