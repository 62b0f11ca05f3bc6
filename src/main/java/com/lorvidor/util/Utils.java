package com.lorvidor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.lorvidor.bean.ClientBean;
import com.lorvidor.bean.DataList;
import com.lorvidor.http.Melon;
import com.lorvidor.task.PostGcmService;
import com.lorvidor.task.WakefulIntentService;
import com.ixnelin.melon.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Helpers shared by the screens and tasks.
 */
public class Utils {

	private static final String TAG = "Utils";
	/** The id this app gives the MAPI server for itself. */
	public static final String CLIENT_ID = "melon-android";
	public static final String GD_MUSIK_APP_LINK = "market://details?id=com.ixnelin.melon";
	public static final String GD_MUSIK_APP_LINK_PLAY = "https://play.google.com/store/apps/details?id=com.ixnelin.melon";
	public static final String DISPLAY_MESSAGE_ACTION = "com.synetra.gcm.DISPLAY_MESSAGE";
	public static final String EXTRA_MESSAGE = "message";
	private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");

	/** drm, mp3 and stream service flags of the user logged in. */
	private static int[] userProduct = { 0, 0, 0 };

	/** Runs tasks side by side (several searches start together). */
	public static <T> void executeTask(AsyncTask<T, ?, ?> task, T... params) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			task.execute(params);
		}
	}

	/**
	 * The query that authenticates a MAPI call, starting with "?": the client always, and for CU
	 * the user logged in as well.
	 */
	public static String getAuthMapi(Melon.ClientType type) {
		ClientBean client = Melon.getClientMapi();
		StringBuilder sb = new StringBuilder("?clientId=").append(CLIENT_ID);
		if (client != null && client.getClientKey() != null) {
			sb.append("&token=").append(client.getClientKey());
		}
		if (type == Melon.ClientType.CU) {
			int userId = Melon.getInstance().getSharedPreferences("login", Context.MODE_PRIVATE).getInt("userId", 0);
			sb.append("&userId=").append(userId);
		}
		return sb.toString();
	}

	/** The SIM's IMSI, "" when there is no SIM or it can't be read. */
	public static String getIMSI() {
		try {
			TelephonyManager tm = (TelephonyManager) Melon.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (SecurityException e) {
			LogWrapper.e(TAG, "IMSI not readable : " + e.getMessage());
			return "";
		}
	}

	public static void setUserProduct(int[] product) {
		userProduct = product;
	}

	public static int[] getUserProduct() {
		return userProduct;
	}

	/**
	 * Registers the user for push messages: when the user changed or was never registered, the
	 * id is stored and PostGcmService sends it to the push server.
	 */
	public static void postGCM(DataList user) {
		Context context = Melon.getInstance();
		SharedPreferences prefs = context.getSharedPreferences(Melon.PREFS_NAME, Context.MODE_PRIVATE);
		String userId = Integer.toString(user.getUserId());
		if (!userId.equals(prefs.getString(Melon.KEY_GCM_SYNETRA_USER_ID, ""))
				|| !prefs.getBoolean(Melon.KEY_GCM_SYNETRA_USER_ID_REGISTERED, false)) {
			prefs.edit().putString(Melon.KEY_GCM_SYNETRA_USER_ID, userId)
					.putBoolean(Melon.KEY_GCM_SYNETRA_USER_ID_REGISTERED, false).commit();
			WakefulIntentService.sendWakefulWork(context, PostGcmService.class);
		}
	}

	public static void trackEvent(EasyTracker tracker, String category, String action, String label, long value) {
		Map<String, String> event = new HashMap<String, String>();
		event.put("category", category);
		event.put("action", action);
		event.put("label", label);
		event.put("value", Long.toString(value));
		tracker.send(event);
	}

	public static String addDefaultSpace() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < Melon.DEFAULT_SPACE_TITLE; i++) {
			sb.append(' ');
		}
		return sb.toString();
	}

	public static int convertToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				Melon.getInstance().getResources().getDisplayMetrics());
	}

	public static int getActionBarHeight(Context context) {
		TypedValue tv = new TypedValue();
		if (context.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
			return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
		}
		return 0;
	}

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** The whole text of a stream, read as UTF-8 and closed; "" when there is no stream. */
	public static String readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
		}
		return out.toString("UTF-8");
	}

	/** The text of a raw resource. */
	public static CharSequence readFile(Context context, int rawId) {
		try {
			return readStream(context.getResources().openRawResource(rawId));
		} catch (IOException e) {
			LogWrapper.e(TAG, "IOException Occurred : " + e.getMessage(), e);
			return "";
		}
	}

	public static void showToast(Context context, String message, boolean longDuration) {
		Toast.makeText(context, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public static void showAlert(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/** Hands a push message to the screens (MainSwitch listens for it). */
	public static void displayMessage(Context context, String message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/** Removes the notification of one promo. */
	public static void clearPushNotification(Context context, String promoId) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(promoId, R.id.push_notification_id);
	}

	/** Shows the first view and hides the second. */
	public static void switchView(View show, View hide) {
		show.setVisibility(View.VISIBLE);
		hide.setVisibility(View.GONE);
	}

	public static boolean isValidEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/** A time in seconds since the epoch as a date for people. */
	public static String formatDate(String epochSeconds) {
		try {
			long millis = Long.parseLong(epochSeconds) * 1000L;
			return new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault()).format(new Date(millis));
		} catch (NumberFormatException e) {
			return epochSeconds;
		}
	}

	/**
	 * Blurs a copy of the bitmap (a box blur run twice each way); radius in pixels.
	 */
	public static Bitmap fastblur(Context context, Bitmap source, int radius) {
		Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 2; pass++) {
			blurLines(pix, w, h, radius, 1, w);
			blurLines(pix, h, w, radius, w, 1);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** Averages each pixel with its neighbours along lines of length len. */
	private static void blurLines(int[] pix, int len, int lines, int radius, int step, int lineStep) {
		int[] line = new int[len];
		for (int l = 0; l < lines; l++) {
			int start = l * lineStep;
			for (int i = 0; i < len; i++) {
				line[i] = pix[start + i * step];
			}
			for (int i = 0; i < len; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
					int c = line[k];
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				pix[start + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
	}
}
