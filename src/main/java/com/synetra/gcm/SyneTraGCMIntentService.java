/*
 * Handles Google Cloud Messaging callbacks. Registration logs, shows a message through
 * Utils.displayMessage and sends the ID to the server; unregistration tells the server only when
 * GCMRegistrar reports the device as registered there. onMessage reads the pushed extras and drops
 * messages missing an id, title or description. It stores the rest as a promotion row through the
 * content resolver, writing empty optional fields as SQL null. Then, unless the saved flag is off,
 * it posts a notification that opens PromoDetailActivity on that row, tagged with the promo id so
 * a repeat id replaces the earlier notification. Errors and deleted-message counts are only logged
 * and displayed.
 */
package com.synetra.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.lorvidor.db.tables.TablePromo;
import com.lorvidor.http.PromoDetailActivity;
import com.lorvidor.util.LogWrapper;
import com.lorvidor.util.Utils;
import com.ixnelin.melon.R;

public class SyneTraGCMIntentService extends GCMBaseIntentService {
	
    /**
     * Extra names in the pushed message; onMessage writes the same strings literally as column
     * names.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_SUBJECT = "subject";
    public static final String KEY_DESCRIPTION = "desc";
    public static final String KEY_DESCRIPTION_URL = "desc_url";
    public static final String KEY_IMAGE_URL = "img_url";
	
	private static final String TAG = "SyneTraGCMIntentService";

	public SyneTraGCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	/**
	 * Method called on device registered; sends the registration ID to the server.
	**/
	@Override
	protected void onRegistered(Context context, String registrationId) {
		LogWrapper.i(TAG, "Device registered: regId = " + registrationId);
		Utils.displayMessage(context, getString(R.string.gcm_registered));
		
		// service call to set GCM ID to server
		ServerUtilities.register(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		LogWrapper.i(TAG, "Device unregistered: regId = " + registrationId);
		Utils.displayMessage(context, getString(R.string.gcm_unregistered));
		// Skips the server call when the device was never recorded as registered there.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			ServerUtilities.unregister(context, registrationId);
		} else {
			LogWrapper.i(TAG, "Ignoring unregister callback");
		}
	}

	// push notification for new promotion
	@Override
	protected void onMessage(Context context, Intent intent) {
		LogWrapper.i(TAG, "Received message");
		// A message without extras has nothing to store.
		if (intent.getExtras() == null) {
			return;
		}
		
		Bundle extras = intent.getExtras();
		String id = extras.getString(KEY_ID);
		String title = extras.getString(KEY_TITLE);
		String subject = extras.getString(KEY_SUBJECT);
		String description = extras.getString(KEY_DESCRIPTION);
		String descriptionUrl = extras.getString(KEY_DESCRIPTION_URL);
		String image = extras.getString(KEY_IMAGE_URL);

		LogWrapper.i(TAG, "Message ID : " + id);
		LogWrapper.i(TAG, "Message Title : " + title);
		LogWrapper.i(TAG, "Message Subject : " + subject);
		LogWrapper.i(TAG, "Message Description : " + description);
		LogWrapper.i(TAG, "Message Description URL : " + descriptionUrl);
		LogWrapper.i(TAG, "Message Image URL : " + image);

		// discard if any of the required fields is empty
		if (TextUtils.isEmpty(id) 
				|| TextUtils.isEmpty(title) 
				|| TextUtils.isEmpty(description)) {
			
			LogWrapper.e(TAG, "Discard, not a valid message");
			return;
		}

		// wrap it into ContentValues
		ContentResolver cr = getContentResolver();
		// _id takes the pushed id, so the stored row and the notification's data URI share one
		// key.
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("title", title);
		
		// TextUtils.isEmpty is true for both null and "", so either becomes SQL null rather than
		// an empty string.
		if (TextUtils.isEmpty(subject)) {
			values.putNull("subject");
		} else {
			values.put("subject", subject);
		}
			
		values.put("desc", description);
		
		if (TextUtils.isEmpty(descriptionUrl)) {
			values.putNull("desc_url");
		} else {
			values.put("desc_url", descriptionUrl);
		}
		
		if (TextUtils.isEmpty(image)) {
			values.putNull("img_url");
		} else {
			values.put("img_url", image);
		}
		
		// insert into database
		try {
			// If insert throws SQLException, neither the display message nor the notification is
			// issued.
			cr.insert(TablePromo.CONTENT_URI, values);
			Utils.displayMessage(context, title);
			
			// check the notification flag next
			boolean notificationFlag = getSharedPreferences("MelonPrefsFile", Context.MODE_PRIVATE)
					.getBoolean("NotificationFlag", true);
			
			if (notificationFlag) {
				// notify the user about the new promo
				generateNotification(context, String.valueOf(id), title, subject);
			}
		} catch (SQLException exception) {
			LogWrapper.e(TAG, "SQLException occurred when inserting promo : ", exception);
		}
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		LogWrapper.i(TAG, "Received deleted messages notification");
		// The message is formatted with the number of deleted messages.
		String message = getString(R.string.gcm_deleted, total);
		Utils.displayMessage(context, message);
	}

	@Override
	public void onError(Context context, String errorId) {
		LogWrapper.i(TAG, "Received error: " + errorId);
		Utils.displayMessage(context, getString(R.string.gcm_error, errorId));
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// log message
		LogWrapper.i(TAG, "Received recoverable error: " + errorId);
		Utils.displayMessage(context, getString(R.string.gcm_recoverable_error, errorId));
		// Returns the base class's decision on whether to retry.
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	private void generateNotification(Context context, String promoId, String title, String subject) {
		int icon = R.drawable.ic_gm_gcm;
		long when = System.currentTimeMillis();

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// if subject is empty, just use the generic appname
		if (subject == null || subject.trim().length() == 0) {
			// A subject of only spaces, for example "   ", trims to empty and also gets the
			// generic text.
			subject = getString(R.string.gm_notification);
		}

		// The subject becomes the ticker text shown when the notification arrives.
		Notification notification = new Notification(icon, subject, when);

		// prepare the intent
		Intent notificationIntent = new Intent(context, PromoDetailActivity.class);
		// promoId must parse as a long; for example, id 42 yields the promo table URI ending in
		// /42.
		notificationIntent.setData(ContentUris.withAppendedId(TablePromo.CONTENT_URI, Long.parseLong(promoId)));
		// If PromoDetailActivity is already in the task, the activities above it are closed.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 is shared, but the intents differ in data URI, so each promo gets its own
		// PendingIntent.
		PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

		// show display message
		notification.setLatestEventInfo(context, title, subject, intent);
		// Auto-cancel removes the notification once tapped; lights, sound and vibration below use
		// system defaults.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// set light, sound, vibration
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		// notify
		notificationManager.notify(promoId, R.id.push_notification_id, notification);
	}
}
