/*
 * Keeps the device awake while queued work runs. sendWakefulWork acquires one static,
 * reference-counted partial wake lock and starts the service. The final onHandleIntent then runs
 * the subclass's doWakefulWork and releases once in finally, so each acquire is matched by one
 * release even when the work throws.
 */
package com.lorvidor.task;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * An IntentService that keeps the device awake from sendWakefulWork until doWakefulWork is done.
 */
public abstract class WakefulIntentService extends IntentService {

	private static final String LOCK_NAME = "com.lorvidor.task.WakefulIntentService";
	private static PowerManager.WakeLock lockStatic;

	protected abstract void doWakefulWork(Intent intent);

	public WakefulIntentService(String name) {
		super(name);
		setIntentRedelivery(true);
	}

	/**
	 * Synchronized so that concurrent first calls create only one lock.
	 */
	private static synchronized PowerManager.WakeLock getLock(Context context) {
		if (lockStatic == null) {
			PowerManager mgr = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			lockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME);
			lockStatic.setReferenceCounted(true);
		}
		return lockStatic;
	}

	public static void sendWakefulWork(Context context, Class<?> service) {
		getLock(context).acquire();
		context.startService(new Intent(context, service));
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		try {
			doWakefulWork(intent);
		} finally {
			PowerManager.WakeLock lock = getLock(this);
			// A lock with no outstanding acquire is skipped, because a reference-counted WakeLock
			// throws when released below zero, as when the service was started without
			// sendWakefulWork.
			if (lock.isHeld()) {
				lock.release();
			}
		}
	}
}
