/*
 * Application subclass that starts process-wide work and shares state with the rest of the app
 * through static accessors and the instance from getInstance. onCreate publishes the instance and
 * relaxes StrictMode. It then sets analytics logging, seeds a preference default, resends stored
 * voucher requests on a background thread and starts usage-info submission on first run or after a
 * version change. It also reads the IMSI, sets up the image loader and takes a partial wake lock
 * and a full Wi-Fi lock, which stay held until releaseLock. The media player is created lazily and
 * reuses the last nonzero audio session id.
 */
package com.lorvidor.http;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StrictMode;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.lorvidor.bean.ClientBean;
import com.lorvidor.streaming.StreamingNotify;
import com.lorvidor.task.InfoSubmitterThread;
import com.lorvidor.util.LogWrapper;
import com.lorvidor.util.PlayerNotification;
import com.lorvidor.util.Stopwatch;
import com.lorvidor.util.Utils;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class Melon extends Application {

    public static final int DEFAULT_NOTIFICATION_LIST = 25;
    public static final int DEFAULT_SPACE_TITLE = 3;
    public static final String KEY_NOTIFICATION_FLAG = "NotificationFlag";
    public static final String KEY_MAX_NOTIFICATION_LIST = "NotificationMaxList";
    public static final String KEY_INFO_SUBMITTED = "InfoSubmitted";
    public static final String KEY_VERSION_CODE = "VersionCode";
    public static final String KEY_GCM_SYNETRA_USER_ID = "GMUid";
    public static final String KEY_GCM_SYNETRA_USER_ID_REGISTERED = "GMGcmUidStatus";
    public static final String PREFS_NAME = "MelonPrefsFile";
    public static final String PREFS_NAME_VOUCHER = "MelonPrefsVoucher";
    public static final String KEY_STREAMING_DONT_PROMPT_PREVIEW = "StreamPrevPrompt";
    public static final String KEY_DOWNLOAD_STREAM_OPT = "optimized";
    public static final double MENU_WIDTH_PERCENTAGE = 0.65;
    private static final String TAG = "Melon.Application";
    /**
     * Set in onCreate; getInstance returns null until the framework has created the application.
     */
    private static Melon melon;
    /**
     * Empty until onCreate copies the value from Utils.getIMSI.
     */
    private static String IMSI = "";
    /**
     * Null until setAutoRenewal is first called; afterwards it is always Y or N, in either letter
     * case.
     */
    private static String autoRenewal;
    private static boolean isProduct = false;
    public static boolean hasPromptedUpdate = false;
    // get stopwatch for detecting latency
    private static Stopwatch stopWatch = new Stopwatch();
    private static ClientBean clientMapi;

    private static StreamingNotify streamNotify;

    public static PlayerNotification playerNotification;
    private MediaPlayer mediaPlayer = null;
    private SongDetail songDetail = null;
    /**
     * Zero means no session id has been recorded; setLastAudioSessionId never stores zero.
     */
    private int lastAudioSessionId = 0;
    private Activity prevActivity;

    //flag for debugging
    public static final boolean DEBUG = false;

    public static BaseActivity currBaseActivity = null;
    public PowerManager pm;
    public PowerManager.WakeLock wl;
    public WifiManager wifiManager;
    public WifiManager.WifiLock wifiLock;

    public enum ClientType {
        C, CU
    }

    /**
     * Get the instance of Melon aka Context
     */
    public static Melon getInstance() {
        return melon;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        LogWrapper.i(TAG, "onCreate");

        // Published before any other setup, so code that calls getInstance during the rest of
        // startup gets this instance.
        melon = this;

        disableStrictMode();

        // init analytic
        GoogleAnalytics mGaInstance = GoogleAnalytics.getInstance(this);
        // The logger is limited to warnings and above and then set back on the same analytics
        // instance.
        Logger analyticsLogger = mGaInstance.getLogger();

        analyticsLogger.setLogLevel(Logger.LogLevel.WARNING);

        mGaInstance.setLogger(analyticsLogger);

        // set default download mode -> optimized
        setBooleanDefaultValuePreference(PREFS_NAME, KEY_DOWNLOAD_STREAM_OPT, true);


        // resend stored vouchers; drop each one the server answered OK or NOK

        Thread thread = new Thread(new Runnable() {
            public void run() {
                final SharedPreferences pref1 = getSharedPreferences(PREFS_NAME_VOUCHER, Context.MODE_PRIVATE);
                Map<String,?> keys = pref1.getAll();

                for(String key1: keys.keySet()) {
                    // Each stored value is cast to String, so the voucher file must hold only
                    // string entries. split drops trailing empty strings, so a value whose last
                    // field is empty yields nine fields and is skipped.
                    final String value1[] = ((String) keys.get(key1)).split("\\|");

                    if(value1.length == 10) {
                        final String msisdn = value1[0];
                        final String token = value1[1];
                        final String type = value1[2];
                        final String handphone_type = value1[3];
                        final String appId = value1[4];
                        final String imsi = value1[5];
                        final String casecode = value1[6];
                        final String vouchercode = value1[7];
                        final String deviceid = value1[8];
                        final String longterm = value1[9];

                        String vc = Splash.conn.httpApiMelonVoucher(msisdn, token, type, handphone_type, appId, imsi, casecode, vouchercode, deviceid, longterm);

                        LogWrapper.d(TAG, "Melon Voucher API Resp : " + vc);

                        // Any other response keeps the entry, so it is sent again on the next
                        // application start; OK and NOK match in any letter case.
                        if(vc.equalsIgnoreCase("OK") || vc.equalsIgnoreCase("NOK")) {
                            final SharedPreferences.Editor editor3 = pref1.edit();
                            editor3.remove(key1);
                            editor3.commit();
                            LogWrapper.d(TAG, "Remove SharedPreferences Key : " + key1.toString());
                        }
                    }
                }
            }
        });

        thread.start();

        // Submit Application Usage Information (at 1st Run / Upgraded)
        LogWrapper.d(TAG, "Load " + PREFS_NAME + " Shared Preference");
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        boolean hasSubmittedInfo = settings.getBoolean(KEY_INFO_SUBMITTED, false);
        int versionCodePrefs = settings.getInt(KEY_VERSION_CODE, 0);
        LogWrapper.d(TAG, "Has Submitted Info : " + hasSubmittedInfo + " ," + "Version Code Prefs : " + versionCodePrefs);
        // Stays 0 if the package lookup fails; submission is then skipped only when info was
        // submitted and the stored code is also 0.
        int versionManifest = 0;

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionManifest = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException nnfe) {
            LogWrapper.e(TAG, "Name Not Found Exception Occurred : " + nnfe.getMessage());
        }


        LogWrapper.d(TAG, "Version Code Manifest : " + versionManifest);

        // Submits on first run or whenever the code changes. Example: stored code 0 (never
        // written) with manifest code 12 submits; flag set, stored 12 and manifest 12 does
        // nothing.
        if (hasSubmittedInfo && versionCodePrefs == versionManifest) {
            // do nothing
            LogWrapper.d(TAG, "Has Submitted Data and Application Version Not Changed");

        } else {

            LogWrapper.d(TAG, "Hasn't Submitted Data or Application Version Changed");
            InfoSubmitterThread submitterThread = new InfoSubmitterThread();

            submitterThread.start();

        }

        // get IMSI
        IMSI = Utils.getIMSI();
        initImageLoader(getApplicationContext());

        try {
            pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running with the screen off; it is held from here
            // until releaseLock. A failure is only printed, leaving the field null or the lock not
            // held.
            wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LangitMusik");
            wl.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            // A full Wi-Fi lock keeps the radio active alongside the wake lock; releaseLock frees
            // both together.
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "LangitMusik");
            wifiLock.acquire();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @SuppressLint("NewApi")
    private void doDisableStrictMode() {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    private void disableStrictMode() {
        // StrictMode exists from API 9, so older devices skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            doDisableStrictMode();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // On API 16 and later the Handler is bound to the calling thread, and the same policy
            // is applied again at the front of that thread's message queue, before any other
            // pending message runs.
            new Handler().postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    doDisableStrictMode();
                }
            });
        }

    }

    public void closeEqualizerEffect() {
        // Tells audio effect control panels to close the session last stored by
        // setLastAudioSessionId; with none stored it sends session 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            LogWrapper.d(TAG, "Close Equalizer - Audio Session ID " + this.lastAudioSessionId);
            Intent i = new Intent(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
            i.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, this.lastAudioSessionId);
            i.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
            sendBroadcast(i);
        }
    }

    public void releaseLock() {
        // The null checks cover the case where creating a lock failed in onCreate.
        if (wl != null) {
            wl.release();
        }

        if (wifiLock != null) {
            wifiLock.release();

        }
    }

    public MediaPlayer getMediaPlayer() {

        // Lazily creates the shared player on first request, or after setMediaPlayer(null) cleared
        // it.
        if (mediaPlayer == null) {
            setMediaPlayerNew();
        }

        return mediaPlayer;
    }

    public void setMediaPlayerNew() {
        mediaPlayer = new MediaPlayer();

        // Reusing the last nonzero session id keeps audio effects attached to that session working
        // with the new player; setAudioSessionId needs API 9.
        if (lastAudioSessionId != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            mediaPlayer.setAudioSessionId(lastAudioSessionId);
        }

        // Holds a partial wake lock while playing, which needs the WAKE_LOCK permission.
        mediaPlayer.setWakeMode(getInstance().getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

        LogWrapper.d(TAG, "GLOBAL WP INSTANCE");
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public SongDetail getSongDetail() {
        return songDetail;
    }

    public void setSongDetail(SongDetail songDetail) {
        this.songDetail = songDetail;
    }

    public Activity getPrevActivity() {
        return prevActivity;
    }

    public void setPrevActivity(Activity prevActivity) {
        this.prevActivity = prevActivity;
    }

    public void setLastAudioSessionId(int id) {
        // Zero is ignored, so a player without an assigned session cannot wipe the id that
        // closeEqualizerEffect and setMediaPlayerNew rely on.
        if (id != 0) {
            this.lastAudioSessionId = id;
        }
    }

    @Override
    public final void onTerminate() {
        // The framework does not call onTerminate on production devices, so this release of the
        // locks and the equalizer session happens only where it is invoked.
        super.onTerminate();
        LogWrapper.i(TAG, "onTerminate");
        releaseLock();
        closeEqualizerEffect();
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        LogWrapper.i(TAG, "onLowMemory");
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogWrapper.i(TAG, "onConfigurationChanged");
    }

    /**
     * @return the iMSI
     */
    public static String getIMSI() {
        return IMSI;
    }

    /**
     * @return the autoRenewal
     */
    public static String getAutoRenewal() {
        return autoRenewal;
    }

    /**
     * @param value the autoRenewal to set; anything but Y or N becomes N
     */
    public static void setAutoRenewal(String value) {
        // Case is kept: "y" is stored as "y", while null, "" or "yes" become "N".
        if (value != null && (value.equalsIgnoreCase("Y") || value.equalsIgnoreCase("N"))) {
            Melon.autoRenewal = value;

        } else {
            Melon.autoRenewal = "N";

        }
    }

    /**
     * @return the isProduct
     */
    public static boolean isProduct() {
        return isProduct;
    }

    /**
     * @param isProduct the isProduct to set
     */
    public static void setProduct(boolean isProduct) {
        Melon.isProduct = isProduct;
    }

    /**
     * @return the clientMapi
     */
    public static ClientBean getClientMapi() {
        return clientMapi;
    }

    /**
     * @param clientMapi the clientMapi to set
     */
    public static void setClientMapi(ClientBean clientMapi) {
        Melon.clientMapi = clientMapi;
    }

    public static StreamingNotify getStreamNotify() {
        // Created on first use from StreamingNotify.getInstance and cached in the static field for
        // later callers.
        if (streamNotify == null) {
            streamNotify = StreamingNotify.getInstance();
        }

        return streamNotify;
    }

    public static void startStopwatch() {


        // Stopping a running watch before the reset lets a new measurement start from zero even if
        // the previous one never finished.
        if (stopWatch.isRunning()) {
            stopWatch.stop();
        }

        stopWatch.reset();
        stopWatch.start();
        LogWrapper.i(TAG, "Starting Stopwatch Date : " + new Date(System.currentTimeMillis()));

    }

    public static long stopStopwatch() {
        // The returned milliseconds span from the last startStopwatch to this call.
        if (stopWatch.isRunning()) {
            stopWatch.stop();
        }

        LogWrapper.i(TAG, "End Stopwatch Date : " + new Date(System.currentTimeMillis()));
        LogWrapper.i(TAG, "That took: " + stopWatch);
        return stopWatch.elapsed(TimeUnit.MILLISECONDS);

    }

    private void setBooleanDefaultValuePreference(String prefName,
                                                  String key, boolean defValue) {
        // check if preference key already exist or not
        SharedPreferences pref = getSharedPreferences(prefName, Context.MODE_PRIVATE);

        // contains checks only presence, so an existing false value is kept as is.
        if (pref.contains(key)) {
            // do nothing
            LogWrapper.d(TAG, key + " key exist do nothing");
        } else {
            // set boolean preference
            LogWrapper.d(TAG, key + " not exist");
            SharedPreferences.Editor editor = pref.edit().putBoolean(key, defValue);
            // commit writes synchronously, so the default is stored before onCreate continues.
            editor.commit();
        }
    }

    public static void initImageLoader(Context context) {
        // The memory cache keeps one size per image URI, disc cache files are named by the URI's
        // hash code, and queued loads run first in, first out.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.FIFO).build();
        ImageLoader.getInstance().init(config);
    }
}
