/*
 * A started, unbound service that keeps a status-bar notification showing the dialer state and,
 * during a call, a running call timer. On creation it registers a CallController for connectivity
 * and phone-state broadcasts and acquires a partial wake lock and a high-performance Wi-Fi lock,
 * which it releases on destruction. Each start intent carries an integer state code and a call
 * start time. The code is turned into text by ConnectionState.describe, and the notification is
 * posted only when that text is non-empty. The application context is kept in a static field, so
 * other code can reach it while the service is alive.
 */
package com.raltedor.dialer;

import com.component.ConnectionState;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RemoteViews;

/**
 * This service is the used for showing the current dialer state in the status bar.
 */

public class CksTabService extends Service {

	/**
	 * Set in onCreate and cleared in onDestroy, so getContext returns null whenever the service is
	 * not running.
	 */
	private static Context context = null;
	private PowerManager.WakeLock wakeLock;
	private WifiManager.WifiLock wifiLock;
	private NotificationManager notificationManager;
	private CallController connectivityReceiver;
	private Notification.Builder notificationBuilder;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		context = getApplicationContext();

		// Registration and lock acquisition happen only while no receiver is held, so a repeated
		// onCreate does not register a second receiver.
		if (connectivityReceiver == null) {

			IntentFilter intentFilter = new IntentFilter();

			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			intentFilter.addAction("android.intent.action.ANY_DATA_STATE");
			intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);

			try {
				// The field is assigned inside the call, so it holds the receiver even if
				// registerReceiver then throws.
				registerReceiver(
						connectivityReceiver = new CallController(),
						intentFilter);
			} catch (Exception no) {
			}

			if (wakeLock == null && wifiLock == null) {

				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);

				// A partial wake lock keeps the CPU running while the screen is off, so broadcasts
				// and network work continue.
				wakeLock = pm
						.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
								"Sipdroid.Receiver");

				wakeLock.acquire();

				// The high-performance Wi-Fi lock keeps the radio from dropping into power-save
				// mode while the service is alive.
				wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF,
						"Sipdroid.Receiver");

				wifiLock.acquire();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (connectivityReceiver != null) {
			unregisterReceiver(connectivityReceiver);
			connectivityReceiver = null;
		}

		// Both locks are created together in onCreate, so checking both decides whether either
		// must be released.
		if (wakeLock != null && wifiLock != null) {
			wakeLock.release();
			wifiLock.release();
		}

		// The same id used in notify, so this removes the notification this service posted.
		if (notificationManager != null)
			notificationManager.cancel(R.string.service_running);

		context = null;
	}

	/**
	 * Shows the dialer state and call start time passed in the intent extras
	 * as a notification in the status bar.
	 * @see Notification
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		/**
		 * make sure that only valid intent data is being used.
		 */

		if (intent == null || intent.getExtras() == null)
			return START_STICKY;

		// getInt returns 0 when the extra is missing; 0 is EAccessPoint, which describe turns into
		// an empty string, so no notification is shown.
		int state = intent.getExtras().getInt("state");
		// A missing extra reads as 0, which hides the call timer in buildNotification.
		long base = intent.getExtras().getLong("base");

		String description = ConnectionState.describe(state);

		if (description == null || description.length() == 0)
			return START_STICKY;


		Notification notification = buildNotification(description, base);

		if (notification == null)
			return START_STICKY;

		if (notificationManager == null)
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Posting under a fixed id replaces the previous notification instead of adding another.
		notificationManager.notify(R.string.service_running, notification);

		// With START_STICKY the system may restart the service with a null intent, which the null
		// check above handles.
		return START_STICKY;
	}

	private Notification buildNotification(String message, long base)
	{	    
	    Notification result = null;

	    try {

		    RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.layout_notification);

		    // Only a positive start time shows the timer; 0 means no call is being timed.
		    if (base > 0) {
		    	contentView.setViewVisibility(R.id.callTime, View.VISIBLE);
		    	// The chronometer counts up from base in the SystemClock.elapsedRealtime time
		    	// base, so base must come from that clock and not from wall time.
		    	contentView.setChronometer(R.id.callTime, base, null, true);
		    }
		    else
		    	contentView.setViewVisibility(R.id.callTime, View.INVISIBLE);

		    contentView.setTextViewText(R.id.dialerState, message);

		    // The builder and its content intent are made once and reused, and only the content
		    // views and text change on later updates.
		    if (notificationBuilder == null)
		    {
		        notificationBuilder = new Notification.Builder(this);

		        notificationBuilder.setSmallIcon(R.drawable.ic_launcher);

		        Intent notificationIntent = new Intent(getApplicationContext(), Main.class);

		        notificationIntent.setAction(Intent.ACTION_MAIN);
		        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		        // Tapping the notification opens Main as a launcher entry.
		        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
		        notificationBuilder.setContentIntent(contentIntent);
		    }

		    notificationBuilder.setContent(contentView);
		    notificationBuilder.setContentText(message);

		    result = notificationBuilder.build();

		    // Assigning replaces every flag the builder set with FLAG_NO_CLEAR alone, so the user
		    // cannot swipe the notification away.
		    result.flags = Notification.FLAG_NO_CLEAR;
	    }
	    catch (Exception e)
	    {}
	    
	    return result;
	}

    public static Context getContext() {
        return context;
    }
}
