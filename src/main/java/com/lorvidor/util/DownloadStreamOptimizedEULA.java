/*
 * Shows a one-time agreement dialog whose HTML body is read from a raw resource, and remembers in
 * private shared preferences that it was seen. show() checks the stored flag first and builds the
 * dialog only while the flag is unset. The OK button and cancelling both call read() to store the
 * flag, then notify the activity if it implements OnEulaAgreedTo. alreadyShowedEula() reads the
 * same flag, so callers can test it without displaying anything.
 */
package com.lorvidor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Html;

import com.ixnelin.melon.R;

/**
 * Simple End-User License Agreement
 */

public class DownloadStreamOptimizedEULA {
	
	private static final String PREFERENCES_EULA = "eula";
    /**
     * The key resolves to "eula.accepted" and lives inside the preferences file named "eula";
     * show(), alreadyShowedEula() and read() must all use this same pair.
     */
    private static final String PREFERENCE_EULA_ACCEPTED_KEY = PREFERENCES_EULA + ".accepted";
    
	/**
     * Dialog box that shows once for stream optimized download
     */
    public static void show(final Activity activity) {
        final SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_EULA, Activity.MODE_PRIVATE);
        // The default of false means a fresh install shows the dialog; once read() has stored
        // true, show() does nothing.
        if (!preferences.getBoolean(PREFERENCE_EULA_ACCEPTED_KEY, false)) {
           
        	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.eula_title);
            // Being cancelable lets the back key close the dialog, which routes to the
            // OnCancelListener below instead of the OK button.
            builder.setCancelable(true);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                	dialog.dismiss();
                	read(preferences);
                	if (activity instanceof OnEulaAgreedTo) {
                        ((OnEulaAgreedTo)activity).onEulaAgreedTo();
                    }
                }
            });
            
            // Cancelling takes the same path as OK, so the flag is stored and the callback fires
            // either way, and the dialog will not reappear.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
                	read(preferences);
                	if (activity instanceof OnEulaAgreedTo) {
                        ((OnEulaAgreedTo)activity).onEulaAgreedTo();
                    }
				}
			});
            
            builder.setMessage(Html.fromHtml(Utils.readFile(activity, R.raw.downloadstreameula).toString()));
            builder.create().show();
        }
    }
    
    /**
     * Shows if the user already showed the eula screen
     */
    public static boolean alreadyShowedEula(Activity activity) {
        final SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_EULA, Activity.MODE_PRIVATE);
        return preferences.getBoolean(PREFERENCE_EULA_ACCEPTED_KEY, false);
    }

    private static void read(SharedPreferences preferences) {
        // commit() writes synchronously, so a later alreadyShowedEula() call already sees true.
        preferences.edit().putBoolean(PREFERENCE_EULA_ACCEPTED_KEY, true).commit();
    }
    
    /**
     * Interface definition for a callback to be invoked when user
     * agreed to show the eula
     */
    public interface OnEulaAgreedTo {
        /**
         * Called when the user agreed to the EULA screen 
         */
        void onEulaAgreedTo();
    }
    
}
