/*
 * A started service that, from creation until destruction, checks the clock once a minute through
 * a Handler on the thread that created it. Whenever the current minute is a multiple of 15, it
 * sends a local broadcast with the TIMESUP extra set to true. Receivers registered with
 * LocalBroadcastManager for the TIMESUBROADCASTRECEIVER action get the signal.
 */
package org.calribex.mobile;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Calendar;

public class TimerTaskService extends Service {
	Handler handler;
	public static final String TIMESUP = "org.calribex.times_up";
	public static final String TIMESUBROADCASTRECEIVER = "org.calribex.times_up.broadcast.receiver";
	// Checks once a minute and broadcasts on every quarter hour
	Runnable mStatusChecker = new Runnable() {
		@Override
		public void run() {
			try {
				Calendar calendar = Calendar.getInstance();
				// For example, at 10:45 the test 45 % 15 == 0 passes and a broadcast is sent; at
				// 10:46 it fails.
				if(calendar.get(Calendar.MINUTE) % 15 == 0) {
					Intent broadCastIntent = new Intent(TIMESUBROADCASTRECEIVER);
					broadCastIntent.putExtra(TIMESUP, true);
					LocalBroadcastManager.getInstance(getApplicationContext())
							.sendBroadcast(broadCastIntent);
				}
			} finally {
				// Rescheduling sits in finally so the one-minute loop keeps going even if building
				// or sending the broadcast throws.
				handler.postDelayed(mStatusChecker, 1 * 60000L);
			}
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler();
		// Runs the first check at once, and it reschedules itself from then on. handler must be
		// assigned before this call because the check posts to it in its finally block.
		mStatusChecker.run();
	}

	@Override
	public void onDestroy() {
		// Removing the pending callback ends the self-rescheduling loop.
		handler.removeCallbacks(mStatusChecker);
		super.onDestroy();
		stopSelf();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, and the
		// recreated service starts the loop again in onCreate.
		return START_STICKY;
	}
}
