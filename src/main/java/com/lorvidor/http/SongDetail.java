/*
 * Plays one entry of the now-playing list in the local database: a downloaded MP3, a DRM-wrapped
 * DCF file served by a local DRM server, or an HTTP stream whose session is requested first.
 * onCreate and doPlaySong lead to initMediaPlayer, which records the entry and routes it: streams
 * go to StreamingPlayerTask and onPrepared, MP3s go straight to the player, and DCF files go
 * through a DRM session and possibly installLicenseTask. Once playing, startPlayProgressUpdater
 * reposts itself each second to drive the seek bar, clock, lyrics, sleep timer and preview cutoff.
 * Completion listeners and transport buttons choose the next position from shuffle and repeat. One
 * player, held by Melon.getInstance(), is shared by all of this and released by cleanUp.
 */
package com.lorvidor.http;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.markany.drm.xsync.DRMServer;
import com.markany.drm.xsync.DRMSession;
import com.markany.drm.xsync.DRMSessionCallBack;
import com.markany.drm.xsync.LicenseData;
import com.markany.drm.xsync.LicenseResult;
import com.markany.drm.xsync.LicenseType;
import com.markany.drm.xsync.State;
import com.markany.omav1.License;
import com.mediacanvas.slfandroid.LyricsChangeInterface;
import com.mediacanvas.slfandroid.MediaTimeInterface;
import com.mediacanvas.slfandroid.SLFMgr;
import com.lorvidor.bean.DataList;
import com.lorvidor.db.TodoDbAdapter;
import com.lorvidor.fermyth.DownloadBox;
import com.lorvidor.fermyth.ShareBox;
import com.lorvidor.fermyth.db.dbFunct;
import com.lorvidor.lib.Base64;
import com.lorvidor.lib.TaskListener;
import com.lorvidor.menu.MenuFunction;
import com.lorvidor.omav1.DCFParser;
import com.lorvidor.omav1.DcfHeader;
import com.lorvidor.slfsubs.LyricMgr;
import com.lorvidor.streaming.ClientRest;
import com.lorvidor.task.InternetChecking;
import com.lorvidor.task.UrlShorteningTask;
import com.lorvidor.util.BitlyAndroid;
import com.lorvidor.util.FilenameFilterManager;
import com.lorvidor.util.LogWrapper;
import com.lorvidor.util.PlayerNotification;
import com.lorvidor.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.ixnelin.melon.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The player screen. The lyric engine reads the play position through GetCurrentTime and pushes
 * line changes to OnLyricsChange. UrlShorteningTask reports back through onTaskCompleted. Streams
 * prepared with this activity as the prepared listener continue in onPrepared.
 */
public class SongDetail extends BaseActivity implements MediaTimeInterface,
		LyricsChangeInterface, TaskListener,
		MediaPlayer.OnPreparedListener {
	/**
	 * Log tag for the error and DRM messages; many other log calls pass the literal class name
	 * instead.
	 */
	private static final String TAG = "SongDetail";
	/**
	 * Task id given to UrlShorteningTask and matched again in onTaskCompleted to tell the
	 * short-link reply apart from other task results.
	 */
	private static final int SHORTENING_URL_TASK = 1;
	/**
	 * Message code that mHandler uses to copy the pending lyric lines into the two text views on
	 * the main thread.
	 */
	private static final int SET_LYRICS = 0;
	/**
	 * This field tells getInstance whether newInstanceMP has run; it holds the player that call made
	 * current. The player actually used is the one returned by Melon.getInstance().getMediaPlayer().
	 */
	private static MediaPlayer mediaPlayer = null;
	/**
	 * Static, so the service lookup is done once per process and shared by every instance of this
	 * screen. The call-state listener below is replaced by each new instance.
	 */
	private static TelephonyManager m_telephonyManager;
	MenuFunction menuFunction;
	Button buttonPlayPause, buttonStop, buttonForward, buttonBackward;
	ImageButton buttonShuffle, buttonRepeat, buttonShare, buttonDownload,
			buttonEqualizer, buttonAddPlaylist;
	private SeekBar seekBar;
	TextView artist, song, album, playTime, lyric, lyric2, curTime;
	/**
	 * userId and logStatus come from the "login" preferences in onCreate; playCount is read from
	 * the song row in setSongDetail and stored back plus one by initMediaPlayer.
	 */
	int userId = 0, logStatus = 0, songId = 0, playCount;
	/**
	 * Menu ids start after Menu.FIRST; populateMenu adds items with these ids and applyMenuChoice
	 * switches on them.
	 */
	public static final int MenuMelOn = Menu.FIRST + 1;
	public static final int MenuSleep = Menu.FIRST + 2;
	public static final int MenuAbout = Menu.FIRST + 3;
	public static final int MenuClose = Menu.FIRST + 4;
	public static final int MenuSetting = Menu.FIRST + 5;
	/**
	 * Request code for the system audio-effect panel; onActivityResult ignores whatever comes
	 * back.
	 */
	public static final int EFFECTS_PANEL = 13;
	private String songName, albumName, artistName;
	ImageView imgalbum, imgartist, coverAlbum, imageBack;
	/**
	 * Starts as ERROR. doPlayPause has cases only for PLAYING, PAUSED and STOPPED, so the play
	 * button does nothing until a song has started or been stopped.
	 */
	private MPStates mState = MPStates.ERROR;
	/**
	 * Player state kept by this screen, separate from the MediaPlayer's own state; toString gives
	 * the readable text printed in the state logs.
	 */
	public enum MPStates {
		ERROR {
			public String toString() {
				return "Media Player ERROR State";
			}
		},
		PLAYING {
			public String toString() {
				return "Media Player PLAYING State";
			}
		},
		PAUSED {
			public String toString() {
				return "Media Player PAUSED State";
			}
		},
		STOPPED {
			public String toString() {
				return "Media Player STOPPED State";
			}
		}
	};

	/**
	 * Runs the one-second repost of startPlayProgressUpdater on the main thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * songPos is the index into the now-playing table. shuffleStat is 0 or 1. repeatStat 0, 1 and
	 * 2 match the off, repeat-one and repeat-all drawables. drmUserId comes from column 13 of the
	 * song row and is handed to the DRM server as its user id.
	 */
	int songPos = 0, value, value2, value3, drmUserId = 0,
			shuffleStat, repeatStat, albumID, playTimeInt;
	/**
	 * For a stream, lyricPath holds the Base64 lyric data returned with the session and
	 * FullTrackStreaming holds the full-track flag, where "N" limits playback to a 60-second
	 * preview; for a local song lyricPath is a file path.
	 */
	String lyricPath = "", FullTrackStreaming = "", SessionID = "";
	private String fileName = "";
	/**
	 * Stream URL passed from initMediaPlayer to StreamingPlayerTask.
	 */
	String fileStreaming;
	/**
	 * currentTime is the play position in whole seconds, refreshed by setCurTime on each progress
	 * tick. LogPlaying is 1 while the current song is a stream and 0 for a local file; it picks
	 * the branch in nearly every playback method.
	 */
	int currentTime = 0, LogPlaying = 0;
	int[] pos;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	Display display;
	InternetChecking checkInternet;
	View backView;
	RelativeLayout layoutFooter, layoutLyric;
	FrameLayout coverWrap;
	private TodoDbAdapter dbHelper;
	private ProgressBar loadingSpinner;
	private postFacebook postFacebook;
	private postTwitter postTwitter;
	ShareBox shareBox;
	/**
	 * stopSong ends the progress loop at its next tick and makes GetCurrentTime report 0; slfLyric
	 * gates whether mHandler writes lyric text.
	 */
	boolean stopSong = false, stopTime = false, slfLyric = false;
	/**
	 * Root folders for downloaded songs and their lyric files; file names below are built as root
	 * + songId + "-" + cleaned song name + extension.
	 */
	String PATH_LYRICS = Environment.getExternalStorageDirectory()
			+ "/download/melon/lyrics/";
	String PATH = Environment.getExternalStorageDirectory()
			+ "/download/melon/";
	/**
	 * Lyric engine that polls GetCurrentTime and calls OnLyricsChange. preparePage detaches and
	 * drops it before a new stream, and StreamingTask.onPostExecute creates a fresh one.
	 */
	SLFMgr m_slfMgr = null;
	/**
	 * Lines handed from OnLyricsChange to mHandler; they are written before the message is sent,
	 * so the handler reads the newest pair.
	 */
	private String m_strLyrics = "";
	private String m_strLyrics2 = "";
	SharedPreferences pref;
	/**
	 * -1 makes the first OnLyricsChange always publish; preparePage and doPlaySong reset it for
	 * each song.
	 */
	private int m_nCurLineIndex = -1;
	/**
	 * Lyric source remembered by initMediaPlayer for the stream path, where the lyrics are loaded
	 * later in onPrepared or StreamingPlayerTask.onPostExecute.
	 */
	String slffiletask;
	/**
	 * Native DRM objects: runServer creates the server, initMediaPlayer opens one session per DCF
	 * file, and cleanUp closes and deletes all three.
	 */
	protected DRMServer drmServer = null;
	protected DRMSession drmSession = null;
	protected LicenseData licenseData = null;
	private final String externalStoragePath = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Replaced in onCreate by the telephony device id, then given to the DRM server as its device
	 * key in runServer.
	 */
	private String deviceKey = "MADEV12345";
	/**
	 * Nothing in this class sets this to false, so runServer applies the device key, user id, time
	 * server and MIME type on each start.
	 */
	private boolean userInfoChanged = true;
	ImageView sleepicon;
	/**
	 * Milliseconds from Melon.startStopwatch to the start of a prepared stream, set in onPrepared
	 * and sent with each streaming report.
	 */
	private long millisTaken = 0;
	/**
	 * Set true at the start of each initMediaPlayer and cleared when the file is missing or the
	 * licence check stops playback; completion listeners check it before chaining into
	 * initMediaPlayer for the next local song.
	 */
	static boolean lanjut = true;
	/**
	 * Static so a new instance can unregister the listener of the one before; ownListener lets
	 * onDestroy remove it only when it is still this instance's.
	 */
	private static PhoneStateListener listener;
	private PhoneStateListener ownListener;

	private boolean isPausedInCall = false;
	/**
	 * lyricMapSort is a TreeMap keyed by lyric start time in seconds, so its key order is time
	 * order; SLFLoadData replaces it with the map LyricMgr builds.
	 */
	HashMap<Integer, String> lyricMap = new HashMap<Integer, String>();
	Map<Integer, String> lyricMapSort = new TreeMap<Integer, String>(lyricMap);
	LyricMgr lyricMgr;
	/**
	 * Copied from the "restart" extra; StreamingPlayerTask uses it to choose between releasing and
	 * retrying the player or starting anyway after a failed prepare.
	 */
	int restartPlayer = 1;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Portrait is fixed; the layout heights computed below come from the screen height.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.playsong);
		
		setActionBarTitle(this, "Now Playing");
		Melon.getInstance().setSongDetail(this);

		if (m_telephonyManager == null)
			m_telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// The device id becomes the DRM device key used by runServer.
		deviceKey = m_telephonyManager.getDeviceId();
		lyricMgr = new LyricMgr();
		SharedPreferences prefer = this.getSharedPreferences("playing",
				Context.MODE_PRIVATE);
		// "status" is set to "true" here and in doPlaySong, and to "false" only when back is
		// pressed while stopped.
		prefer.edit().putString("status", "true").commit();

		checkInternet = new InternetChecking(SongDetail.this);
		dbHelper = new TodoDbAdapter(SongDetail.this);
		
		m_slfMgr = new SLFMgr();
		m_slfMgr.SetMediaTimeInterface(this);
		m_slfMgr.SetLyricsChangeInterface(this);

		// Transparent placeholders while loading, for empty URLs and on failure; memory and disk
		// caching let the same song image, loaded for both the cover and the blurred background,
		// be fetched once.
		options = new DisplayImageOptions.Builder().showStubImage(R.color.transparent)
				.showImageForEmptyUri(R.color.transparent)
				.showImageOnFail(R.color.transparent).cacheInMemory(true)
				.cacheOnDisc(true).build();
		Bundle bundle = getIntent().getExtras();
		int restart = bundle.getInt("restart", 0);
		this.restartPlayer = restart;
		// On restart the shared player and any DRM objects are torn down; cleanUp leaves Melon
		// with no player, so newInstanceMP must follow to make a new one.
		if (restart == 1) {
			try {
				stopTime = true;
				cleanUp();
			} catch (Exception e) {
				LogWrapper.e(TAG, "Exception Occurred : " + e.getMessage(), e);
			}
			newInstanceMP();
		}
		songPos = bundle.getInt("pos");
		fileName = bundle.getString("fileName");
		songId = bundle.getInt("songId", 0);
		pref = getSharedPreferences("login", Context.MODE_PRIVATE);
		userId = pref.getInt("userId", 0);
		logStatus = pref.getInt("logStatus", 0);
		int streaming = bundle.getInt("streaming", 0);
		// On restart a fileName that is no longer on disk is played as a stream; a null name
		// throws inside the try and leaves streaming unchanged.
		if (restart == 1) {
			try {
				File file = new File(fileName);
				if (!file.exists())
					streaming = 1;
			} catch (Exception e) {

			}
		}
		// Stream path: the stopwatch started here is read in onPrepared as millisTaken. Song data
		// comes from the extras because no database row is read yet, and StreamingTask fetches the
		// session before calling doPlaySong.
		if (streaming == 1) {
			Melon.startStopwatch();
			songId = bundle.getInt("songId", 0);
			songName = bundle.getString("songName");
			albumName = bundle.getString("albumName");
			artistName = bundle.getString("artistName");
			albumID = bundle.getInt("albumID", 0);
			StreamingTask task = new StreamingTask();
			task.pos = songPos;
			task.songId = songId;
			task.fileName = fileName;
			task.songName = songName;
			task.albumName = albumName;
			task.artistName = artistName;
			task.albumId = albumID;
			task.execute(songId, userId);
			LogWrapper.i("SongDetail", "doStreaming");
		} else {
			// Local path: setSongDetail reads the row at songPos and sets fileName, lyricPath,
			// LogPlaying and playCount; it touches no views, so it can run before findViewById
			// below.
			setSongDetail(songPos);
		}

		loadingSpinner = (ProgressBar) findViewById(R.id.loading_spinner);
		buttonPlayPause = (Button) findViewById(R.id.playpause);
		buttonStop = (Button) findViewById(R.id.stop);
		seekBar = (SeekBar) findViewById(R.id.SeekBar01);
		buttonForward = (Button) findViewById(R.id.forward);
		buttonBackward = (Button) findViewById(R.id.backward);
		buttonShuffle = (ImageButton) findViewById(R.id.shuffle);
		buttonRepeat = (ImageButton) findViewById(R.id.repeat);
		buttonShare = (ImageButton) findViewById(R.id.share);
		buttonDownload = (ImageButton) findViewById(R.id.download);
		buttonAddPlaylist = (ImageButton) findViewById(R.id.add_playlist);
		buttonEqualizer = (ImageButton) findViewById(R.id.equalizer);
		coverAlbum = (ImageView) findViewById(R.id.cover);
		imageBack = (ImageView) findViewById(R.id.imgPhotoBack);
		buttonRepeat.setBackgroundResource(R.drawable.btn_repeat_all_s);
		sleepicon = (ImageView) findViewById(R.id.iconsleep);
		sleepicon
				.setVisibility(android.view.View.INVISIBLE);
		backView = (View) findViewById(R.id.backView);

		coverWrap = (FrameLayout) findViewById(R.id.coverWrap);
		layoutFooter = (RelativeLayout) findViewById(R.id.layoutFooter);
		layoutLyric = (RelativeLayout) findViewById(R.id.layoutLyric);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mDisplayHeight = dm.heightPixels;
		int mDisplayWidth = dm.widthPixels;
		LogWrapper.i("SongDetail", "Height : " + mDisplayHeight);
		int mBackHeight = (int) (0.22 * dm.heightPixels);
		LogWrapper.i("SongDetail", "Image Height : " + mBackHeight);

		ViewTreeObserver obs = layoutFooter.getViewTreeObserver();
		// Runs once, after the footer has a measured height, and then removes itself. The
		// background takes 40% of the height left after action bar, status bar and footer, and the
		// cover is a square at 75% of that: screen 1280, bars 96 and 50, footer 334 gives 800
		// left, a 320 background and a 240 cover.
		obs.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				layoutFooter.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				int height = layoutFooter.getHeight();
				int mBackHeight = (int) (0.4 * (mDisplayHeight
						- Utils.getActionBarHeight(SongDetail.this)
						- Utils.getStatusBarHeight(SongDetail.this) - height));
				coverWrap.getLayoutParams().height = mBackHeight;
				imageBack.getLayoutParams().height = mBackHeight;

				int mCoverHeight = (int) (0.75 * mBackHeight);
				coverAlbum.getLayoutParams().height = mCoverHeight;
				coverAlbum.getLayoutParams().width = mCoverHeight;

			}
		});
		// From API 11 the background strip follows the lyric area's height on every layout pass,
		// skipping the all-zero bounds of a view not yet laid out; older versions copy the height
		// once after the first layout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			layoutLyric
					.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

						@Override
						public void onLayoutChange(View v, int left, int top,
								int right, int bottom, int oldLeft, int oldTop,
								int oldRight, int oldBottom) {
							if (!(left == right && left == 0 && top == 0 && bottom == 0))
								backView.getLayoutParams().height = v
										.getHeight();

						}
					});
		} else {
			ViewTreeObserver obs1 = layoutLyric.getViewTreeObserver();
			obs1.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
				public void onGlobalLayout() {
					layoutLyric.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
					backView.getLayoutParams().height = layoutLyric.getHeight();
				}
			});
		}
		artist = (TextView) findViewById(R.id.artist);
		song = (TextView) findViewById(R.id.song);
		album = (TextView) findViewById(R.id.album);
		playTime = (TextView) findViewById(R.id.playtime);
		curTime = (TextView) findViewById(R.id.currenttime);
		imgalbum = (ImageView) findViewById(R.id.TxtAlbum);
		imgartist = (ImageView) findViewById(R.id.TxtArtist);
		lyric = (TextView) findViewById(R.id.lyric);
		lyric.setText("");
		lyric2 = (TextView) findViewById(R.id.lyric2);
		lyric2.setText("");
		millisTaken = 0;
		artist.setText(artistName);
		song.setText(songName);
		album.setText(albumName);
		// Shows the total length, which is 0 for a stream at this point and so displays "00:00".
		playTime(playTimeInt);
		curTime.setVisibility(android.view.View.VISIBLE);
		curTime.setText("00:00");

		pref = getSharedPreferences("player", Context.MODE_PRIVATE);
		shuffleStat = pref.getInt("shuffle", 0);
		// With no saved choice, repeat defaults to off when LogPlaying is 1 and to repeat-all
		// otherwise; doPlaySong makes the same choice again for each new song.
		if (LogPlaying == 1)
			repeatStat = pref.getInt("repeat", 0);
		else
			repeatStat = pref.getInt("repeat", 2);
		if (shuffleStat == 0)
			buttonShuffle.setBackgroundResource(R.drawable.btn_shuffle_off);
		else if (shuffleStat == 1)
			buttonShuffle.setBackgroundResource(R.drawable.btn_shuffle_on);

		if (repeatStat == 0)
			buttonRepeat.setBackgroundResource(R.drawable.btn_repeat_s);
		else if (repeatStat == 1)
			buttonRepeat.setBackgroundResource(R.drawable.btn_repeat_one_s);
		else if (repeatStat == 2)
			buttonRepeat.setBackgroundResource(R.drawable.btn_repeat_all_s);

		menuFunction = new MenuFunction(this, this, userId, logStatus);

		// Artwork is loaded only for songs with an album id. The same song image fills the cover
		// view and, blurred by Utils.fastblur, the background view.
		if (albumID != 0) {
			imageLoader.displayImage(
					"http://music-store.example/imageSong.do?songId=" + songId,
					coverAlbum, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							loadingSpinner.setVisibility(View.VISIBLE);
						}

						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							loadingSpinner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							LogWrapper.i("SongDetail",
									"Image Loading Success, Uri : " + imageUri);
							loadingSpinner.setVisibility(View.GONE);
						}
					});
			imageLoader.displayImage(
					"http://music-store.example/imageSong.do?songId=" + songId,
					imageBack, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							((ImageView) view).setImageBitmap(Utils.fastblur(
									SongDetail.this, loadedImage, 2));
						}
					});
		}

		Button buttonFacebook = (Button) findViewById(R.id.facebook);
		buttonFacebook.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				postFacebook = new postFacebook(SongDetail.this, SongDetail.this,
						artistName, songName, songId, albumID);
				postFacebook.show();
			}
		});

		Button buttonTwitter = (Button) findViewById(R.id.twitter);
		buttonTwitter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With an album, the album page address is shortened in the background and the
				// Twitter dialog opens from onTaskCompleted; without one it opens at once with a
				// fixed short link.
				if (albumID != 0) {
					UrlShorteningTask shortenerTask = new UrlShorteningTask(
							SongDetail.this, SHORTENING_URL_TASK,
							new ProgressDialog(SongDetail.this));
					Utils.executeTask(
							shortenerTask,
							"http://music-store.example/album/detail.do?albumId="
									+ albumID);
				} else {
					postTwitter = new postTwitter(SongDetail.this, artistName,
							songName, "http://bit.ly/S0caa7");
					postTwitter.show();
				}

			}
		});

		buttonPlayPause.setOnClickListener(buttonPlayPauseOnClickListener);

		buttonStop.setOnClickListener(buttonStopOnClickListener);
		buttonShuffle.setOnClickListener(buttonShuffleOnClickListener);
		buttonRepeat.setOnClickListener(buttonRepeatOnClickListener);

		buttonForward.setOnClickListener(buttonForwardOnClickListener);
		buttonBackward.setOnClickListener(buttonBackwardOnClickListener);
		buttonDownload.setOnClickListener(buttonDownloadOnClickListener);
		buttonShare.setOnClickListener(buttonShareOnClickListener);
		buttonAddPlaylist
				.setOnClickListener(buttonAddPlaylistOnClickListener);
		buttonEqualizer.setOnClickListener(buttonEqualizerOnClickListener);
		// The equalizer needs an audio session id, which MediaPlayer offers from API 9, so the
		// button is hidden below that.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD)
			buttonEqualizer.setVisibility(android.view.View.VISIBLE);
		else
			buttonEqualizer.setVisibility(android.view.View.GONE);
		LogWrapper.d("SongDetail", "FileName Oncreate = " + fileName
				+ " - Lyric = " + lyricPath);
		// Local songs start now; a stream starts later from StreamingTask. Streams pass a play
		// count of 0, which initMediaPlayer does not store because it skips updatePlayCount when
		// LogPlaying is 1.
		if (streaming != 1) {
			if (LogPlaying == 1)
				initMediaPlayer(fileName, lyricPath, false, 0);
			else
				try {
					initMediaPlayer(fileName, lyricPath, false,
							this.playCount + 1);
				} catch (Exception e) {
					LogWrapper.e(TAG, "Exception Occurred : " + e.getMessage(),
							e);
					Toast.makeText(this,
							"Media Player error : " + e.toString(),
							Toast.LENGTH_SHORT).show();
				}
		}
		// Created on every onCreate, replacing the one an earlier instance registered. Its uses of
		// mState, m_slfMgr and buttonPlayPause therefore refer to this instance.
		if (m_telephonyManager != null && SongDetail.listener != null) {
			// Unregisters and forgets the listener an earlier instance left registered before a
			// new one is made.
			m_telephonyManager.listen(SongDetail.listener,
					PhoneStateListener.LISTEN_NONE);
			SongDetail.listener = null;
		}
		if (SongDetail.listener == null)
			SongDetail.listener = new PhoneStateListener() {
				@Override
				public void onCallStateChanged(int newState,
						String incomingNumber) {
					LogWrapper.i("SongDetail",
							"MediaPlayer state : " + String.valueOf(mState));
					switch (newState) {
					case TelephonyManager.CALL_STATE_IDLE: {
						LogWrapper.d("SongDetail", "IDLE : Hang Up / End Call");
						LogWrapper.d("SongDetail", "Do Nothing");
						break;
					}
					// RINGING has no break, so an incoming call pauses playback the same way as a
					// dialing or active call.
					case TelephonyManager.CALL_STATE_RINGING:
						LogWrapper.d("SongDetail", "Incoming call");
					case TelephonyManager.CALL_STATE_OFFHOOK: {
						LogWrapper.d("SongDetail",
								"A call is dialing, active or on hold");
						// Only pauses when something is playing. IDLE does nothing, so playback
						// stays paused after the call ends until the user presses play.
						if (SongDetail.getInstance() != null
								&& (mState == MPStates.PLAYING ||
								SongDetail.getInstance().isPlaying())) {
							LogWrapper.d("SongDetail",
									"Pausing after A call is Ringing, dialing, active or on hold");
							SongDetail.getInstance().pause();
							if (m_slfMgr != null)
								m_slfMgr.StopSLF();
							buttonPlayPause
									.setBackgroundResource(R.drawable.btn_play_s);
							mState = MPStates.PAUSED;
						}
						break;
					}
					default:
						break;
					}
				}
			};
		// Remembered so onDestroy can tell whether the static listener still belongs to this
		// instance.
		ownListener = SongDetail.listener;
		// Registered on every onCreate, with the listener just created.
		if (m_telephonyManager != null && listener != null)
			m_telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	OnClickListener buttonPlayPauseOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			doPlayPause();
		}
	};

	OnClickListener buttonStopOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			// Streams report the played position before stopping. The player is paused and rewound
			// rather than stopped, so a later start() works without preparing again.
			if (mState != MPStates.STOPPED) {
				if (LogPlaying == 1) {
					try {
						sendNotify(getInstance().getDuration(), getInstance()
								.getCurrentPosition());
					} catch (Exception e) {

					}
				}
				try {
					getInstance().pause();
					getInstance().seekTo(0);
				} catch (Exception e) {

				}
				// stopSong ends the progress loop at its next tick; the lyric engine is halted and
				// both lines cleared so no stale text remains.
				stopSong = true;
				stopTime = true;
				curTime.setText("00:00");
				if (m_slfMgr != null)
					m_slfMgr.StopSLF();
				slfLyric = false;
				lyric.setText("");
				lyric2.setText("");
				seekBar.setProgress(0);
				buttonPlayPause.setBackgroundResource(R.drawable.btn_play_s);
				mState = MPStates.STOPPED;
			}
		}
	};

	OnClickListener buttonShuffleOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			// Toggles between 0 and 1 and saves the value under "player"/"shuffle", which onCreate
			// and doPlaySong read back.
			if (shuffleStat == 0) {
				shuffleStat = 1;
				buttonShuffle.setBackgroundResource(R.drawable.btn_shuffle_on);
				getSharedPreferences("player", Context.MODE_PRIVATE).edit()
						.putInt("shuffle", 1).commit();
			} else {
				shuffleStat = 0;
				buttonShuffle.setBackgroundResource(R.drawable.btn_shuffle_off);
				getSharedPreferences("player", Context.MODE_PRIVATE).edit()
						.putInt("shuffle", 0).commit();
			}
		}
	};

	OnClickListener buttonRepeatOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			// Cycles 0 to 1 to 2 and back to 0; any other stored value also goes to 0. Each choice
			// is saved under "player"/"repeat".
			if (repeatStat == 0) {

				repeatStat = 1;
				buttonRepeat.setBackgroundResource(R.drawable.btn_repeat_one_s);
				getSharedPreferences("player", Context.MODE_PRIVATE).edit()
						.putInt("repeat", 1).commit();

			} else if (repeatStat == 1) {

				repeatStat = 2;
				buttonRepeat.setBackgroundResource(R.drawable.btn_repeat_all_s);
				getSharedPreferences("player", Context.MODE_PRIVATE).edit()
						.putInt("repeat", 2).commit();

			} else {

				repeatStat = 0;
				buttonRepeat.setBackgroundResource(R.drawable.btn_repeat_s);
				getSharedPreferences("player", Context.MODE_PRIVATE).edit()
						.putInt("repeat", 0).commit();
			}
		}
	};

	OnClickListener buttonShareOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			// Any earlier share box is dismissed first, so at most one from this button is open.
			if (shareBox != null)
				shareBox.dismiss();
			shareBox = new ShareBox(SongDetail.this, SongDetail.this, songId,
					albumID, artistName, songName);
		}
	};

	OnClickListener buttonDownloadOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			ArrayList<DataList> dataSelected = setDataSelected();
			// Not logged in (userId 0 or below) opens the login screen instead of the download
			// box.
			if (userId <= 0) {
				new Login(SongDetail.this, SongDetail.this, MainSwitch.class,
						0, null);
			} else
				new DownloadBox(dataSelected, SongDetail.this,
						SongDetail.this, userId);
		}
	};

	OnClickListener buttonAddPlaylistOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			// The current song goes in as a one-item list, with an empty list as the playlist
			// argument.
			ArrayList<DataList> dataSelected = setDataSelected();
			ArrayList<DataList> playList = new ArrayList<DataList>();
			if (userId <= 0) {
				new Login(SongDetail.this, SongDetail.this, MainSwitch.class,
						0, null);
			} else
				menuFunction.doMenuAddToLocalPlaylist(SongDetail.class,
						playList, dataSelected, Integer.toString(songId));
		}
	};

	OnClickListener buttonEqualizerOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			// Opens the system audio-effect panel for the current player's session; the check
			// repeats the API-level rule that hides the button.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
				LogWrapper
						.d("SongDetail",
								"Display Equalizer - Audio Session ID "
										+ Melon.getInstance().getMediaPlayer()
												.getAudioSessionId());
				Intent i = new Intent(
						"android.media.action.DISPLAY_AUDIO_EFFECT_CONTROL_PANEL");
				i.putExtra("android.media.extra.AUDIO_SESSION", Melon
						.getInstance().getMediaPlayer().getAudioSessionId());
				startActivityForResult(i, EFFECTS_PANEL);
			}
		}
	};

	/**
	 * The effect panel's result needs no handling, so this is empty.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
	}

	OnClickListener buttonForwardOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			doForward();
		}
	};

	OnClickListener buttonBackwardOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			doBackward();
		}
	};

	/**
	 * The handler is created with the activity, on the main thread, so lyric text set here is
	 * applied there whatever thread OnLyricsChange ran on; text is written only while slfLyric is
	 * true.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_LYRICS: {
				if (slfLyric) {
					lyric.setText(m_strLyrics);
					lyric2.setText(m_strLyrics2);
				}
			}
				break;
			}
		}
	};

	static {
		// Loaded once, when the class is first initialised and before any DRM object is made; if
		// loading fails, the class cannot be initialised.
		System.loadLibrary("maoma_server");
		LogWrapper.d(TAG, "Loaded Xsync Native Lib - PlayerMain");
	}

	@Override
	protected void onDestroy() {
		LogWrapper.d(TAG, "State Media Player Before Destroy : " + mState);
		LogWrapper.i("SongDetail", "onDestroy");
		// Unregisters only when the static listener is still the one this instance made; a newer
		// instance's listener stays registered. The shared player is not touched here.
		if (m_telephonyManager != null && listener != null
				&& listener == ownListener) {
			m_telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
			listener = null;
		}
		super.onDestroy();
	}

	/**
	 * The order argument puts Search first, then Sleep, Setting, About and Close. Search is shown
	 * in the action bar from API 11.
	 */
	public void populateMenu(Menu menu) {
		menu.setQwertyMode(true);

		MenuItem mnu2 = menu.add(0, SongDetail.MenuMelOn, 0, "Search");
		{
			mnu2.setAlphabeticShortcut('m');
			mnu2.setIcon(R.drawable.ic_search_s);
			if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB)	
			{
				if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB) {
					mnu2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				}
			}
		}
		MenuItem mnu3 = menu.add(0, SongDetail.MenuSleep, 1, "Sleep");
		{
			mnu3.setAlphabeticShortcut('n');
			mnu3.setIcon(R.drawable.menu_sleeptimer);

		}
		MenuItem mnu4 = menu.add(0, SongDetail.MenuAbout, 3, "About");
		{
			mnu4.setAlphabeticShortcut('a');
			mnu4.setIcon(R.drawable.iconmelon);
		}
		MenuItem mnu6 = menu.add(0, SongDetail.MenuClose, 4, "Close");
		{
			mnu6.setAlphabeticShortcut('c');
			mnu6.setIcon(R.drawable.menu_close);
		}
		MenuItem mnu7 = menu.add(0, SongDetail.MenuSetting, 2, "Setting");
		{
			mnu7.setAlphabeticShortcut('s');
			mnu7.setIcon(R.drawable.setting_icon);
		}

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time it is about to show; the return value comes from the
		// parent's onCreateOptionsMenu.
		menu.clear();
		populateMenu(menu);
		return (super.onCreateOptionsMenu(menu));
	}

	/**
	 * Returns false for ids it does not know, so onOptionsItemSelected can pass them on to the
	 * parent.
	 */
	public boolean applyMenuChoice(MenuItem item) {
		boolean boolMenu = true;
		switch (item.getItemId()) {
		case MenuMelOn: {
			Intent myIntent = new Intent(this, SearchActivity.class);
			SongDetail.this.startActivityForResult(myIntent, 0);
		}
			break;
		case MenuSleep:
			menuFunction.doMenuSleep();
			break;
		case MenuAbout:
			menuFunction.doMenuAbout();
			break;
		case MenuClose:
			menuFunction.doMenuClose();
			break;
		case MenuSetting:
			menuFunction.doMenuSetting();
			break;

		default:
			boolMenu = false;
		}
		return boolMenu;
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		boolean bHandled = true;
		switch (item.getItemId()) {
		// The action-bar home button behaves like the back key.
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			if (!applyMenuChoice(item)) {
				if (!super.onOptionsItemSelected(item)) {
					bHandled = false;
				}
			}
		}
		return bHandled;
	}

	/**
	 * For a stream, fName holds Base64 lyric data. For a local file it is a path, and a missing
	 * file returns false. On success lyricMapSort is replaced with the parsed map; on failure it
	 * is left empty, so no lines of the song before show.
	 */
	public boolean SLFLoadData(String fName) {
		boolean bRet = false;
		lyricMapSort.clear();
		// LogPlaying decides whether fName is decoded as Base64 lyric data or read as a file path.
		if (LogPlaying == 1) {
			byte[] pBuf = getTestBufferFromBase64Str(fName);
			if (pBuf == null)
				return bRet;
			bRet = lyricMgr.setLyricsFromBuffer(pBuf);
			if(bRet)
			{
				lyricMapSort.clear();
				lyricMapSort = lyricMgr.DumpDataMap();
			
			}
		} else {
			String slfpath = getSLFilePath(fName);
			if (slfpath.equals(""))
				return bRet;
			LogWrapper.d("SongDetail", "SLF Path : " + slfpath);
			bRet =lyricMgr.setLyricsFromFile(slfpath);
			if(bRet)
			{
				lyricMapSort.clear();
				lyricMapSort = lyricMgr.DumpDataMap();
			}
		}
		if (bRet)
			return true;
		return false;
	}

	/**
	 * Returns null when the Base64 decode throws. Otherwise the decoded bytes become a String in
	 * the platform charset and are encoded again as UTF-8 for the lyric manager; with a UTF-8
	 * default the bytes come back unchanged.
	 */
	private byte[] getTestBufferFromBase64Str(String fName) {
		String base64Str = fName;
		byte[] buffer = null;
		LogWrapper.d("SongDetail", "Base64 Slf = " + base64Str);
		try {
			buffer = Base64.decode(base64Str);
		} catch (IOException e) {

			return buffer;
		}

		String lyricsStr = new String(buffer);
		LogWrapper.d("SongDetail", "String Slf = " + lyricsStr);
		buffer = EncodingUtils.getBytes(lyricsStr, "UTF-8");

		return buffer;
	}

	/**
	 * reset is true when the same player is reused for the next song and must be reset before a
	 * new source; it is false after cleanUp has left a fresh player. playCount is the value stored
	 * for local songs.
	 */
	private void initMediaPlayer(String fName, String slfFile, boolean reset,
			int playCount) {
		LogWrapper.i("SongDetail", "initMediaPlayer " + fName);
		boolean isInstallLicense = false;
		lanjut = true;
		slffiletask = slfFile;
		// A local song gets its play count stored and becomes the only now-playing row. A stream's
		// row keeps its URL plus the lyric data and full-track flag joined by ':' (for example
		// "<lyrics>:N").
		if (LogPlaying != 1) {
			dbHelper.open();
			dbHelper.updatePlayCount(songId, playCount);
			dbHelper.deleteNowPlaying();
			dbHelper.addNowPLaying(songId, songName, 0, artistName, 0, "",
					albumID, albumName, playTimeInt, 1, "", this.userId);
			dbHelper.close();
			// A name without a .mp3 or .dcf ending gets the content type from the song table
			// appended, for example ".dcf".
			if (!fName.toLowerCase().endsWith(".mp3")
					&& !fName.toLowerCase().endsWith(".dcf")) {
				String typenya = new dbFunct(getApplicationContext())
						.getContentType(Integer.toString(songId));
				fName += typenya;
			}
			LogWrapper.d(TAG, "abis db : " + fName);
		} else {
			dbHelper.open();
			dbHelper.deleteNowPlaying();
			dbHelper.addNowPLaying(songId, songName, 0, artistName, 0, fName,
					albumID, albumName, playTimeInt, 1, lyricPath + ":"
							+ FullTrackStreaming, this.userId);
			dbHelper.close();
		}
		// A MediaPlayer that already had a source must be reset before setDataSource accepts
		// another.
		if (reset)
			getInstance().reset();

		// HTTP sources are prepared off the main thread by StreamingPlayerTask; "typeplayer"
		// records the mode that task reads back.
		if (fName.toLowerCase().startsWith("http://")) {
			SharedPreferences prefer = this.getSharedPreferences("playing",
					Context.MODE_PRIVATE);
			prefer.edit().putString("typeplayer", "streaming").commit();
			fileStreaming = fName;
			LogWrapper.d(TAG, "Setdatasource Streaming : " + fileStreaming);
			StreamingPlayerTask task = new StreamingPlayerTask();
			task.execute(fileStreaming);
		} else {
			SharedPreferences prefer = this.getSharedPreferences("playing",
					Context.MODE_PRIVATE);
			prefer.edit().putString("typeplayer", "mysong").commit();
			try {
				File file = new File(fName);
				if (file.exists()) {
					LogWrapper.d(TAG, "fname = " + fName);
					// MP3 files go to the player directly; any other existing file is treated as
					// DCF and played through the DRM server.
					if (fName.toLowerCase().endsWith(".mp3")) {
						getInstance().setDataSource(fName);
						setEqualizerEffect();
					} else {
						LogWrapper.d(TAG,
								"DRM -- XSync Mode Enabled --");
						// The server must be running before a session can be opened; if it cannot
						// start, nothing is set on the player and mState keeps its previous value.
						boolean retSrvRun = startServerByState();

						LogWrapper.d(TAG,
								"DrmServer instance : " + drmServer);

						if (!retSrvRun) {
							LogWrapper.e(TAG,
									"DRM Server Start failed");
							return;
						}

						// Only one session is kept: the previous song's session is closed and
						// freed before a new one opens.
						if (drmSession != null) {
							drmServer.CloseSession(drmSession);
							drmSession.delete();
							drmSession = null;
						}
						DcfHeader dcfHeader = DCFParser.getHeader(fName);
						if (dcfHeader != null
								&& dcfHeader.getContentType() != null) {
							LogWrapper.d(
									TAG,
									"DCF Cont Type : "
											+ dcfHeader.getContentType());
							// A DCF whose header says audio/aac is served as audio/mp4, replacing
							// the audio/mpeg type set in runServer.
							if (dcfHeader.getContentType().equalsIgnoreCase(
									"audio/aac")) {
								drmServer.SetMimeType(".dcf", "audio/mp4");
							}
						}
						// The session wraps the file; its GetUrl later gives the local address the
						// player reads the decrypted audio from.
						drmSession = drmServer.OpenSession("Default", "file://"
								+ fName);
						LogWrapper.d(TAG,
								"Content real path: file://" + fName);
						if (drmSession == null) {
							LogWrapper.e(
									TAG,
									"DRMSession Creation Failed : "
											+ drmServer.GetLastErrorString());
							return;
						} else {
							// A session without a callback gets one that accepts connections and
							// logs errors.
							if (drmSession.GetCallBack() == null) {
								LogWrapper
										.d(TAG,
												"DrmSession GetCallBack is null set new CallBack");
								drmSession
										.SetCallBack(new onSessionEventHandler());
							}
						}

						// One LicenseData is reused for each song until cleanUp deletes it.
						if (licenseData == null) {
							licenseData = new LicenseData();
						}

						LogWrapper.d(TAG,
								"DRM -- Check license --");
						if (drmSession.IsDRMFile()) {
							int dataSize = drmSession.GetCustomDataLength();
							if (dataSize > 0) {
								byte[] buffer = new byte[dataSize];
								drmSession.GetCustomData(buffer);
							}

							// GetLicense fills licenseData, whose type drives the switch below;
							// the returned code is only logged.
							int lRet = drmSession.GetLicense(licenseData);
							LogWrapper.d(TAG,
									"DRM GetLicense Result : " + lRet);

							// The login id is read again here into a local that hides the field,
							// so the ownership check uses the saved value.
							pref = getSharedPreferences("login",
									Context.MODE_PRIVATE);
							int userId = pref.getInt("userId", 0);
							LogWrapper.d(TAG,
									"User ID : " + String.valueOf(userId));

							// the licence URL carries the owner's id as "userId=<id>&..."
							int dcfUID = -1;
							String roUrl = licenseData.getLAURL();
							try {
								// For a licence URL like "...?userId=42&x=1", startIdx points at
								// "userId=", the text from startIdx + 7 up to the first '&' is
								// "42", and dcfUID becomes 42. A missing marker or a non-number
								// leaves -1, which no logged-in id (above 0) matches.
								int startIdx = roUrl.indexOf("userId=");
								int endIdx = roUrl.indexOf("&");
								if (startIdx != -1 && endIdx != -1) {
									String strDcfUID = roUrl.substring(
											startIdx + 7, endIdx);
									dcfUID = Integer.parseInt(strDcfUID);
									LogWrapper.d(
											TAG,
											"DCF User ID :: ["
													+ dcfUID + "]");
								}
							} catch (NumberFormatException ex) {
								LogWrapper.e(TAG,
										"NumberFormatException Occurred : "
												+ ex.getMessage(), ex);
							}
							boolean userLoggedIn = (userId > 0) ? true : false;
							LogWrapper.d(TAG,
									"User Logged In : " + userLoggedIn);
							boolean userMatchId = (userId == dcfUID) ? true
									: false;
							LogWrapper.d(TAG,
									"Match User ID : " + userMatchId);

							// NO, EXPIRED, INVALID_UID, INVALID_DEVICE_KEY, INVALID_TERM and
							// ROLLBACK need a logged-in owner and then install a licence in the
							// background. UNLIMITED, TERM and IS_NOT_DRM_FILE play on.
							// INVALID_VERSION and INVALID_DOMAIN clean up and stop. Any other type
							// only shows a message and returns.
							switch (licenseData.getLicenseType()) {
							case LICENSE_NO:
								LogWrapper
										.d(TAG,
												"DRM - LICENSE_NO");
								lanjut = false;
								if (!userLoggedIn) {
									Toast.makeText(this,
											"Please Login First",
											Toast.LENGTH_LONG).show();
									cleanUp();
									return;
								} else {
									if (!userMatchId) {
										Toast.makeText(this,
												"Not Allowed Content",
												Toast.LENGTH_LONG).show();
										cleanUp();
										return;
									}
								}
								// isInstallLicense keeps the rest of this method from setting the
								// source, preparing and starting; installLicenseTask.onPostExecute
								// does those once the licence is in place.
								isInstallLicense = true;
								new installLicenseTask(licenseData, slfFile)
										.execute();
								break;
							case LICENSE_EXPIRED:
								LogWrapper
										.d(TAG,
												"DRM - LICENSE_EXPIRED");
								lanjut = false;
								if (!userLoggedIn) {
									Toast.makeText(this,
											"Please Login First",
											Toast.LENGTH_LONG).show();
									cleanUp();
									return;
								} else {
									if (!userMatchId) {
										Toast.makeText(this,
												"Not Allowed Content",
												Toast.LENGTH_LONG).show();
										cleanUp();
										return;
									}
								}
								isInstallLicense = true;
								new installLicenseTask(licenseData, slfFile)
										.execute();
								break;
							case LICENSE_UNLIMITED:
								LogWrapper
										.d(TAG,
												"DRM - LICENSE_UNLIMITED");
								break;
							case LICENSE_TERM:
								LogWrapper
										.d(TAG, "DRM - LICENSE_TERM");
								LogWrapper.d(
										TAG,
										"DRM - Start Date : "
												+ licenseData.getStartDate());
								LogWrapper.d(TAG,
										"DRM - End Date : "
												+ licenseData.getEndDate());
								break;
							case LICENSE_INVALID_VERSION:
								lanjut = false;
								Toast.makeText(this,
										"INVALID LICENSE VERSION",
										Toast.LENGTH_LONG).show();
								LogWrapper
										.d(TAG,
												"DRM - LICENSE_INVALID_VERSION");
								cleanUp();
								return;
							case LICENSE_INVALID_DOMAIN:
								Toast.makeText(this, "INVALID LICENSE DOMAIN",
										Toast.LENGTH_LONG).show();
								LogWrapper
										.d(TAG,
												"DRM - LICENSE_INVALID_DOMAIN");
								lanjut = false;
								cleanUp();
								return;
							case LICENSE_INVALID_UID:
								LogWrapper
										.d(TAG,
												"DRM - LICENSE_INVALID_UID");
								lanjut = false;
								if (!userLoggedIn) {
									Toast.makeText(this,
											"Please Login First",
											Toast.LENGTH_LONG).show();
									cleanUp();
									return;
								} else {
									if (!userMatchId) {
										Toast.makeText(this,
												"Not Allowed Content",
												Toast.LENGTH_LONG).show();
										cleanUp();
										return;
									}
								}
								isInstallLicense = true;
								new installLicenseTask(licenseData, slfFile)
										.execute();
								break;
							case LICENSE_INVALID_DEVICE_KEY:
								LogWrapper
										.d(TAG,
												"DRM - LICENSE_INVALID_DEVICE_KEY");
								if (!userLoggedIn) {
									Toast.makeText(this,
											"Please Login First",
											Toast.LENGTH_LONG).show();
									cleanUp();
									return;
								} else {
									if (!userMatchId) {
										Toast.makeText(this,
												"Not Allowed Content",
												Toast.LENGTH_LONG).show();
										cleanUp();
										return;
									}
								}
								isInstallLicense = true;
								new installLicenseTask(licenseData, slfFile)
										.execute();
								break;
							case LICENSE_INVALID_TERM:
								LogWrapper
										.d(TAG,
												"DRM - LICENSE_INVALID_TERM");
								if (!userLoggedIn) {
									Toast.makeText(this,
											"Please Login First",
											Toast.LENGTH_LONG).show();
									cleanUp();
									return;
								} else {
									if (!userMatchId) {
										Toast.makeText(this,
												"Not Allowed Content",
												Toast.LENGTH_LONG).show();
										cleanUp();
										return;
									}
								}
								isInstallLicense = true;
								new installLicenseTask(licenseData, slfFile)
										.execute();
								break;
							case LICENSE_IS_NOT_DRM_FILE:
								Toast.makeText(this, "NOT DRM FILE",
										Toast.LENGTH_LONG).show();
								LogWrapper
										.d(TAG,
												"DRM - LICENSE_IS_NOT_DRM_FILE");
								break;
							case LICENSE_ROLLBACK:
								LogWrapper.d(
										TAG,
										"DRM - Start Date : "
												+ licenseData.getStartDate());
								LogWrapper.d(TAG,
										"DRM End Date : "
												+ licenseData.getEndDate());
								if (!userLoggedIn) {
									Toast.makeText(this,
											"Please Login First",
											Toast.LENGTH_LONG).show();
									cleanUp();
									return;
								} else {
									if (!userMatchId) {
										Toast.makeText(this,
												"Not Allowed Content",
												Toast.LENGTH_LONG).show();
										cleanUp();
										return;
									}
								}
								isInstallLicense = true;
								new installLicenseTask(licenseData, slfFile)
										.execute();
								break;
							default:
								Toast.makeText(this,
										"LICENSE DOESN'T MATCHED",
										Toast.LENGTH_LONG).show();
								LogWrapper
										.d(TAG,
												"DRM - LICENSE_NONE_MATCHED");
								return;
							}
						} else {
							LogWrapper
									.d(TAG,
											"DRM - Session said Content is not a XSync2.5 DRM File");
						}
						// No licence install pending: the player reads the session's local URL.
						// The stream type is set after the source but before prepare, as
						// MediaPlayer requires.
						if (!isInstallLicense) {
							String url = drmSession.GetUrl();
							LogWrapper.d(TAG,
									"DRM ---- > Local Streaming Url: "
											+ url);
							getInstance().setDataSource(url);
							setEqualizerEffect();
							getInstance().setAudioStreamType(
									AudioManager.STREAM_MUSIC);
						}
					}
					// Local files are prepared synchronously on the calling thread.
					if (!isInstallLicense)
						getInstance().prepare();
				} else {
					// A missing file clears lanjut, so completion listeners do not chain into the
					// next local song.
					lanjut = false;
					Toast.makeText(this, "File not found", Toast.LENGTH_SHORT)
							.show();
					mState = MPStates.ERROR;
					return;
				}

			} catch (IllegalArgumentException e) {
				LogWrapper.e(TAG,
						"IllegalArgumentException Occurred : " + e.getMessage(),
						e);
				mState = MPStates.ERROR;
				return;
			} catch (IllegalStateException e) {
				LogWrapper.e(TAG,
						"IllegalStateException Occurred : " + e.getMessage(), e);
				mState = MPStates.ERROR;
				return;
			} catch (IOException e) {
				LogWrapper.e(TAG, "IOException Occurred : " + e.getMessage(), e);
				mState = MPStates.ERROR;
				return;
			} catch (Exception e) {
				LogWrapper.e(TAG, "Exception Occurred : " + e.getMessage(), e);
				mState = MPStates.ERROR;
				return;
			}
			if (!isInstallLicense) {
				try {
					// The seek bar runs in milliseconds: its maximum is the duration and the
					// progress loop sets getCurrentPosition, both in ms.
					seekBar.setMax(getInstance().getDuration());
				} catch (Exception e) {

				}
				// Every touch event seeks to the bar's current progress; returning false lets the
				// SeekBar still handle the drag itself.
				seekBar.setOnTouchListener(new OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						seekChange(v);

						return false;
					}

				});
				// Lyrics load after start, and the progress loop starts after the lyric map is
				// ready.
				getInstance().start();
				slfLyric = false;
				if (SLFLoadData(slfFile))
					slfLyric = true;
				startPlayProgressUpdater();
				LogWrapper.d("SongDetail", "Play 1 =" + songId);
				buttonPlayPause.setBackgroundResource(R.drawable.btn_pause_s);
				mState = MPStates.PLAYING;
				// Chooses what plays next. With 5 songs, no shuffle and songPos 4, the position
				// becomes 5; repeat-all wraps it to 0, repeat off stops here, and repeat-one
				// leaves songPos unchanged so the same song replays.
				getInstance().setOnCompletionListener(
						new OnCompletionListener() {

							public void onCompletion(MediaPlayer arg0) {
								LogWrapper
										.d("SongDetail",
												"setOnCompletionListener initMediaPlayer");
								if (repeatStat != 1) {
									if (shuffleStat == 0) {
										songPos++;
									} else
										songPos = randomPos();
								}
								if (!(repeatStat == 0 && shuffleStat == 0 && songPos >= getSongPlayingSize())) {
									if (songPos >= getSongPlayingSize()
											&& repeatStat == 2)
										songPos = 0;
									// Streams pass checkFile false, so their file fields stay as
									// they are; checkTypeSong then prefers a downloaded .dcf or
									// .mp3 and sets LogPlaying to 1 if neither exists.
									setSongDetail(songPos, !(LogPlaying == 1));
									checkTypeSong();
									
									// DCF files and streams restart through preparePage, which
									// tears down the player and DRM objects; MP3s reuse the
									// player, reset and refilled by initMediaPlayer.
									if ((fileName.endsWith(".dcf") || LogPlaying == 1)) {
										LogWrapper.d("SongDetail",
												"This is DRM file");
										stopTime = false;
										stopSong = false;
										preparePage(songPos, songId, fileName,
												songName, albumName,
												artistName, albumID);
									} else {
										if (slfLyric) {
											if (m_slfMgr != null)
												m_slfMgr.StopSLF();
											lyric.setText("");
											lyric2.setText("");
											slfLyric = false;
										}

										setDetail();
										imageLoader
												.displayImage(
														"http://music-store.example/imageSong.do?songId="
																+ songId,
														coverAlbum,
														options,
														new SimpleImageLoadingListener() {
															@Override
															public void onLoadingStarted(
																	String imageUri,
																	View view) {
																loadingSpinner
																		.setVisibility(View.VISIBLE);
															}

															public void onLoadingFailed(
																	String imageUri,
																	View view,
																	FailReason failReason) {
																loadingSpinner
																		.setVisibility(View.GONE);
															}

															@Override
															public void onLoadingComplete(
																	String imageUri,
																	View view,
																	Bitmap loadedImage) {
																LogWrapper
																		.i("SongDetail",
																				"Image Loading Success, Uri : "
																						+ imageUri);
																loadingSpinner
																		.setVisibility(View.GONE);
															}
														});
										imageLoader
												.displayImage(
														"http://music-store.example/imageSong.do?songId="
																+ songId,
														imageBack,
														options,
														new SimpleImageLoadingListener() {
															@Override
															public void onLoadingComplete(
																	String imageUri,
																	View view,
																	Bitmap loadedImage) {
																((ImageView) view)
																		.setImageBitmap(Utils
																				.fastblur(
																						SongDetail.this,
																						loadedImage,
																						2));
															}
														});
										seekBar.setProgress(0);

										stopSong = false;
										stopTime = false;
										playTime(playTimeInt);
										if (lanjut)
										{
											// The lyric file is PATH_LYRICS + songId + "-" +
											// cleaned song name + ".SLF", the same form
											// setSongDetail builds for downloaded songs.
											initMediaPlayer(
													fileName,
													PATH_LYRICS
															+ songId
															+ "-"
															+ FilenameFilterManager.getCleanFileName(songName, false)
															+ ".SLF",
													true, playCount + 1);
										}
									}
								}
							}

						});
			}
		}
	}

	private void seekChange(View v) {
		// Seeks only while playing; the bar's progress is already in milliseconds.
		if (getInstance().isPlaying()) {
			SeekBar sb = (SeekBar) v;
			getInstance().seekTo(sb.getProgress());
		}
	}

	/**
	 * One tick of the progress loop: when not stopped, it moves the bar, clock, sleep timer,
	 * play-time counter and lyrics, then either reposts itself after one second or ends.
	 */
	public void startPlayProgressUpdater() {
		if (stopSong == false) {
			seekBar.setProgress(getInstance().getCurrentPosition());
			setCurTime();
			SharedPreferences prefer = getSharedPreferences("sleep",
					Context.MODE_PRIVATE);
			// With the sleep timer on, sleep() counts "sleeptime" down by one each tick and stops
			// playback when it reaches zero.
			int sleepStat = prefer.getInt("sleepStat", 0);
			if (sleepStat == 1)
				sleep();
			else
				sleepicon.setVisibility(android.view.View.GONE);
			// For local songs the stored total play time grows by 1 each tick, about one per
			// second; the first tick inserts a row holding 1.
			if (LogPlaying != 1) {
				TodoDbAdapter db = new TodoDbAdapter(SongDetail.this);
				db.open();
				int totalplaytime;
				Cursor cursortotal = db.fetchTotalTime();
				// startManagingCursor is used only below API 11; the cursor is closed by hand on
				// every version.
				if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
					startManagingCursor(cursortotal);
				if (cursortotal.moveToFirst()) {
					totalplaytime = cursortotal.getInt(0);
					db.updateTotalPlaytime(totalplaytime, totalplaytime + 1);
				} else
					db.addTotalPlaytime(1);
				cursortotal.close();
				db.close();
			}

			// show the lyric line whose start time (seconds) covers the current time
			if (lyricMapSort != null && lyricMapSort.size() > 0) {
				Integer key = null;
				Integer nextKey = null;
				int pos = -1;
				// pos starts at -1, so the first interval is [0, first key). Example: keys {5, 12,
				// 20} give the intervals [0,5), [5,12), [12,20) and [20, end of song). At 14 s the
				// first line shows the text at 12 and the second line the text at 20.
				for (int i = 0; i <= lyricMapSort.size(); i++) {
					try {
						// The keys are copied into a list to read the one at pos. For the last key
						// the interval ends at the duration in seconds.
						key = pos == -1 ? 0
								: (new ArrayList<Integer>(lyricMapSort.keySet()))
										.get(pos);
						nextKey = pos == lyricMapSort.size() - 1 ? getInstance()
								.getDuration() / 1000
								: (new ArrayList<Integer>(lyricMapSort.keySet()))
										.get(pos + 1);

						if (currentTime >= key && currentTime < nextKey) {
							lyric.setText("");
							lyric2.setText("");
							lyric.setText(lyricMapSort.get(key));
							lyric2.setText(lyricMapSort.get(nextKey));
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					pos++;
				}
			}

		}

		// Whether the player is still running decides between reposting the loop and ending it.
		boolean isPlaying = false;
		try {
			isPlaying = getInstance().isPlaying();
		} catch (Exception e) {

		}

		if (isPlaying) {

			// A stream without full-track rights is cut at 60 seconds: the played time is
			// reported, playback is stopped and rewound, and then the purchase screen opens.
			if (FullTrackStreaming.equalsIgnoreCase("N") && currentTime >= 60
					&& LogPlaying == 1) {
				LogWrapper.i("SongDetail", "Streaming preview end");
				try {
					sendNotify(getInstance().getDuration(), getInstance()
							.getCurrentPosition());
				} catch (Exception e) {
				}
				stopStreamPreview();
				boolean SHOW_PROMPT_SUBSCRIBE = false;
				if (SHOW_PROMPT_SUBSCRIBE) {
					SharedPreferences checkPref = getSharedPreferences(
							"MelonPrefsFile", MODE_PRIVATE);
					boolean keyExist = false;
					if (checkPref.contains("StreamPrevPrompt")) {
						keyExist = true;
					}

					boolean dontPromptPreview = checkPref.getBoolean(
							"StreamPrevPrompt", false);
					if (dontPromptPreview && keyExist) {
						continueStreamPreview();
					} else {
						try {
							String streamStatus = "";
							try {
								dbHelper.open();
								Cursor c = dbHelper.getUser();
								if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
									startManagingCursor(c);
								if (c.moveToFirst()) {
									streamStatus = c.getString(5);
								}
								dbHelper.close();
							} catch (Exception e) {

							}
							LogWrapper.d("SongDetail", "StreamStatus : "
									+ streamStatus);

						} catch (Exception e) {
							e.printStackTrace();
							return;
						}

						try {
							final Dialog dialog = new Dialog(SongDetail.this);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setCancelable(false);
							dialog.setContentView(R.layout.streaming_preview_prompt);
							TextView promptTxt = (TextView) dialog
									.findViewById(R.id.promptTxt);
							if (this.logStatus == 1 && this.userId > 0) {
								promptTxt
										.setText(R.string.stream_prev_prompt_free_acc);
							} else {
								promptTxt
										.setText(R.string.stream_prev_prompt_not_logged_in);
							}

							CheckBox promptCheck = (CheckBox) dialog
									.findViewById(R.id.promptCheck);
							promptCheck.setChecked(dontPromptPreview);
							final Button btnOK = (Button) dialog
									.findViewById(R.id.ok);
							btnOK.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									dialog.dismiss();

									if (logStatus == 1 && userId > 0) {
										LogWrapper
												.d("SongDetail",
														"Streaming preview end, logged user don't have product");
										Intent purchaseProdintent = new Intent(
												SongDetail.this,
												PurchaseProductActivity.class);
										startActivity(purchaseProdintent);
									} else {
										LogWrapper
												.d("SongDetail",
														"Streaming preview end, user not logged in");
										Intent purchaseProdintent = new Intent(
												SongDetail.this,
												PurchaseProductActivity.class);
										startActivity(purchaseProdintent);
									}
								}
							});

							final Button btnCancel = (Button) dialog
									.findViewById(R.id.cancel);
							btnCancel
									.setOnClickListener(new OnClickListener() {
										public void onClick(View v) {
											dialog.dismiss();
											continueStreamPreview();

										}
									});

							promptCheck
									.setOnCheckedChangeListener(new OnCheckedChangeListener() {

										public void onCheckedChanged(
												CompoundButton buttonView,
												boolean isChecked) {
											LogWrapper
													.d("SongDetail",
															"Don't Prompt Preview : "
																	+ isChecked);
											Editor editor = checkPref.edit();
											editor.putBoolean(
													"StreamPrevPrompt",
													isChecked);
											boolean success = editor.commit();
											LogWrapper
													.d("SongDetail",
															"Success save preferenced : "
																	+ success);

										}

									});

							dialog.show();

						} catch (Exception e) {

						}
					}
				} else {
					// Opens the purchase screen right after the preview has been stopped.
					Intent purchaseProdintent = new Intent(this,
							PurchaseProductActivity.class);
					startActivity(purchaseProdintent);
				}

			} else {
				// Reposted one second later; the runnable checks stopSong again, so a stop in
				// between ends the loop.
				Runnable notification = new Runnable() {
					public void run() {
						if (stopSong == false) {
							curTime.setVisibility(android.view.View.VISIBLE);
							startPlayProgressUpdater();

						}
					}
				};
				handler.postDelayed(notification, 1000);
			}
		} else {
			// Not playing: the player is paused, the play icon is shown and the loop ends; mState
			// is left as it was.
			try {
				getInstance().pause();
			} catch (Exception e) {
			}
			buttonPlayPause.setBackgroundResource(R.drawable.btn_play_s);
		}
	}

	/**
	 * Same reset as the Stop button, plus currentTime back to 0 so clock and lyrics start from the
	 * beginning on replay.
	 */
	private void stopStreamPreview() {
		getInstance().pause();
		getInstance().seekTo(0);

		stopSong = true;
		stopTime = true;
		curTime.setText("00:00");
		currentTime = 0;
		if (m_slfMgr != null)
			m_slfMgr.StopSLF();
		slfLyric = false;
		lyric.setText("");
		lyric2.setText("");
		seekBar.setProgress(0);
		buttonPlayPause.setBackgroundResource(R.drawable.btn_play_s);
		mState = MPStates.STOPPED;
	}

	/**
	 * Moves on after a preview, by the same next-position rules as completion. At the end of the
	 * list with repeat and shuffle off, the increment is undone and nothing more happens.
	 */
	private void continueStreamPreview() {
		if (repeatStat != 1) {
			if (shuffleStat == 0) {
				songPos++;
			} else
				songPos = randomPos();
		}

		if ((repeatStat == 0 && shuffleStat == 0 && songPos >= getSongPlayingSize())) {
			LogWrapper.i("SongDetail", "Force stopping streaming preview");
			songPos = songPos - 1;
		} else {
			LogWrapper.i("SongDetail",
					"Force stop streaming preview, go to next Song");
			if (songPos >= getSongPlayingSize() && repeatStat == 2)
				songPos = 0;
			setSongDetail(songPos, !(LogPlaying == 1));
			stopTime = true;
			// preparePage leads to doPlaySong, which clears these flags again when the next song
			// starts.
			stopSong = true;
			preparePage(songPos, songId, fileName, songName, albumName,
					artistName, albumID);
		}
	}

	/**
	 * Toggles playback, and when the activity is not in front sends this task and the current base
	 * activity to the back.
	 */
	public void doPlayPauseMinimize(boolean isActivityActive) {
		doPlayPause();
		if (isActivityActive == false) {
			moveTaskToBack(true);
			if (Melon.currBaseActivity != null) {
				Melon.currBaseActivity.moveTaskToBack(true);
			}
		}
	}

	public void doPlayPause() {
		// PLAYING pauses and halts the lyric engine. PAUSED restarts the player and the progress
		// loop, which ended at its last tick. STOPPED reloads the song: DCF files and streams
		// through preparePage, MP3s through initMediaPlayer with reset. ERROR has no case and does
		// nothing.
		switch (mState) {
		case PLAYING:
			getInstance().pause();
			if (m_slfMgr != null)
				m_slfMgr.StopSLF();
			buttonPlayPause.setBackgroundResource(R.drawable.btn_play_s);
			mState = MPStates.PAUSED;
			break;
		case PAUSED:
			getInstance().start();
			startPlayProgressUpdater();
			buttonPlayPause.setBackgroundResource(R.drawable.btn_pause_s);
			mState = MPStates.PLAYING;
			break;
		case STOPPED:

			new dbFunct(getApplicationContext())
					.getContentType(Integer.toString(songId));
			// checkTypeSong may replace fileName with a downloaded .dcf or .mp3 and set LogPlaying
			// to 1 when neither exists.
			if (checkTypeSong().equalsIgnoreCase(".dcf") || LogPlaying == 1) {
				LogWrapper.d("SongDetail", "This is DRM file");
				if (getInstance().isPlaying()) {
					getInstance().pause();
					getInstance().seekTo(0);
					stopTime = true;
					stopSong = true;
				} else {
					stopSong = false;
					stopTime = false;
				}
				preparePage(songPos, songId, fileName, songName, albumName,
						artistName, albumID);
			} else {
				buttonPlayPause.setBackgroundResource(R.drawable.btn_pause_s);
				mState = MPStates.PLAYING;
				stopSong = false;
				stopTime = false;
				getInstance().start();
				initMediaPlayer(fileName, PATH_LYRICS + songId + "-" + FilenameFilterManager.getCleanFileName(songName, false)
						+ ".SLF", true, playCount + 1);
				LogWrapper.d("SongDetail", "After init SongId = " + songId);
			}
			break;
		}
		Log.i("SongDetail", "State Media Player : " + mState);
	}

	/**
	 * Skips forward, and when the activity is not in front sends this task and the current base
	 * activity to the back.
	 */
	public void doForwardMinimize(boolean isActivityActive) {
		doForward();
		if (isActivityActive == false) {
			moveTaskToBack(true);
			if (Melon.currBaseActivity != null) {
				Melon.currBaseActivity.moveTaskToBack(true);
			}
		}
	}

	public void doForward() {
		// performClick runs the Stop listener at once, so lyrics, clock and bar are reset before
		// the next song is chosen.
		buttonStop.performClick();
		if (repeatStat != 1) {
			if (shuffleStat == 0) {
				songPos++;
			} else
				songPos = randomPos();
		}
		LogWrapper.d("SongDetail", "MP next songpos : " + songPos);
		// With repeat off the position is clamped: 3 songs at index 2 becomes 3 and goes back to
		// 2, so nothing new loads and the song stays stopped. With repeat-all, 3 wraps to 0.
		if (repeatStat == 0 && songPos >= getSongPlayingSize()) {
			songPos = getSongPlayingSize() - 1;
		} else {
			if (songPos >= getSongPlayingSize() && repeatStat == 2)
				songPos = 0;
			setSongDetail(songPos, !(LogPlaying == 1));
			new dbFunct(getApplicationContext())
					.getContentType(Integer.toString(songId));
			// DCF files and streams reload through preparePage; a stream still playing first
			// reports its played time.
			if (checkTypeSong().equalsIgnoreCase(".dcf") || LogPlaying == 1) {
				LogWrapper.d("SongDetail", "This is DRM file");
				if (getInstance().isPlaying()) {
					if (LogPlaying == 1) {
						try {
							sendNotify(getInstance().getDuration(),
									getInstance().getCurrentPosition());
						} catch (Exception e) {

						}
					}
					getInstance().pause();
					stopTime = false;
					stopSong = false;
				}

				preparePage(songPos, songId, fileName, songName, albumName,
						artistName, albumID);
			} else {
				// MP3: the player is reused, with labels, artwork and progress reset before
				// initMediaPlayer resets the source.
				LogWrapper.d("SongDetail", "This is MP3 file");
				if (slfLyric) {
					if (m_slfMgr != null)
						m_slfMgr.StopSLF();
					lyric.setText("");
					lyric2.setText("");
					slfLyric = false;
				}
				setDetail();
				imageLoader.displayImage(
						"http://music-store.example/imageSong.do?songId=" + songId,
						coverAlbum, options, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								loadingSpinner.setVisibility(View.VISIBLE);
							}

							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								loadingSpinner.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								LogWrapper.i("SongDetail",
										"Image Loading Success, Uri : "
												+ imageUri);
								loadingSpinner.setVisibility(View.GONE);
							}
						});
				imageLoader.displayImage(
						"http://music-store.example/imageSong.do?songId=" + songId,
						imageBack, options, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								((ImageView) view).setImageBitmap(Utils
										.fastblur(SongDetail.this, loadedImage,
												2));
							}
						});
				seekBar.setProgress(0);
				stopSong = false;
				stopTime = false;
				playTime(playTimeInt);
				initMediaPlayer(fileName, PATH_LYRICS + songId + "-" + FilenameFilterManager.getCleanFileName(songName, false)
						+ ".SLF", true, playCount + 1);
			}
		}
	}

	/**
	 * Skips back, and when the activity is not in front sends this task and the current base
	 * activity to the back.
	 */
	public void doBackwardMinimize(boolean isActivityActive) {
		doBackward();
		if (isActivityActive == false) {
			moveTaskToBack(true);
			if (Melon.currBaseActivity != null) {
				Melon.currBaseActivity.moveTaskToBack(true);
			}
		}
	}

	public void doBackward() {
		buttonStop.performClick();
		if (repeatStat != 1) {
			if (shuffleStat == 0) {
				songPos--;
			} else
				songPos = randomPos();
		}
		LogWrapper.d("SongDetail", "MP prev songpos : " + songPos);
		// With repeat off, going back from index 0 stays at 0 and loads nothing. With repeat-all,
		// -1 wraps to the last index.
		if (repeatStat == 0 && songPos < 0) {
			songPos = 0;
		} else {
			if (songPos < 0 && repeatStat == 2)
				songPos = getSongPlayingSize() - 1;
			setSongDetail(songPos, !(LogPlaying == 1));
			new dbFunct(getApplicationContext())
					.getContentType(Integer.toString(songId));
			// DCF files and streams reload through preparePage; MP3s reuse the player as in
			// doForward.
			if (checkTypeSong().equalsIgnoreCase(".dcf") || LogPlaying == 1) {
				if (getInstance().isPlaying()) {
					if (LogPlaying == 1) {
						try {
							sendNotify(getInstance().getDuration(),
									getInstance().getCurrentPosition());
						} catch (Exception e) {

						}
					}
					getInstance().pause();
					stopTime = false;
					stopSong = false;
				}

				preparePage(songPos, songId, fileName, songName, albumName,
						artistName, albumID);
			} else {
				if (slfLyric) {
					if (m_slfMgr != null)
						m_slfMgr.StopSLF();
					lyric.setText("");
					lyric2.setText("");
					slfLyric = false;
				}
				setDetail();
				imageLoader.displayImage(
						"http://music-store.example/imageSong.do?songId=" + songId,
						coverAlbum, options, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								loadingSpinner.setVisibility(View.VISIBLE);
							}

							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								loadingSpinner.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								LogWrapper.i("SongDetail",
										"Image Loading Success, Uri : "
												+ imageUri);
								loadingSpinner.setVisibility(View.GONE);
							}
						});
				imageLoader.displayImage(
						"http://music-store.example/imageSong.do?songId=" + songId,
						imageBack, options, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								((ImageView) view).setImageBitmap(Utils
										.fastblur(SongDetail.this, loadedImage,
												2));
							}
						});
				seekBar.setProgress(0);
				stopSong = false;
				stopTime = false;
				playTime(playTimeInt);
				initMediaPlayer(fileName, PATH_LYRICS + songId + "-" + FilenameFilterManager.getCleanFileName(songName, false)
						+ ".SLF", true, playCount + 1);
			}
		}
	}

	/**
	 * Formats a length in seconds as minutes and zero-padded seconds: 245 gives "4:05". Minutes
	 * are not padded, and 0 or less shows "00:00". It also closes dbHelper, ignoring any error.
	 */
	public void playTime(int Time) {
		double mins = Math.floor(Time / 60);
		int rem = Time % 60;
		String second = null;
		if (rem < 10)
			second = "0" + (int) rem;
		else
			second = rem + "";

		if (Time > 0)
			playTime.setText((int) mins + ":" + second);
		else
			playTime.setText("00:00");
		try {
			dbHelper.close();
		} catch (Exception e) {

		}

	}

	/**
	 * Wraps the current song as a one-item list for the download box and playlist menu, with genre
	 * 0 and lyric flag "N".
	 */
	public ArrayList<DataList> setDataSelected() {
		ArrayList<DataList> dataSelected = new ArrayList<DataList>();
		DataList dl = new DataList();
		dl.setSongId(songId);
		dl.setSongName(songName);
		dl.setAlbumId(this.albumID);
		dl.setAlbumName(this.albumName);
		dl.setArtistName(this.artistName);
		dl.setGenreId(0);
		dl.setSlfLyricYN("N");
		dl.setPlaytime(playTimeInt);
		dataSelected.clear();
		dataSelected.add(dl);
		return dataSelected;
	}

	/**
	 * Returns the path unchanged when the file exists and "" otherwise, which SLFLoadData treats
	 * as no lyrics.
	 */
	public String getSLFilePath(String strPath) {
		File file = new File(strPath);
		if (!file.exists())
			return "";

		return strPath;
	}

	@Override
	public int OnLyricsChange(int nCurIndex, String strFirst, String strSecond) {
		// Only a new line index is published. Pending SET_LYRICS messages are removed so the
		// handler shows just the newest pair. The return value is always 0.
		if (m_nCurLineIndex != nCurIndex) {
			m_nCurLineIndex = nCurIndex;
			m_strLyrics = strFirst;
			m_strLyrics2 = strSecond;
			Message numsg = mHandler.obtainMessage(SET_LYRICS);
			mHandler.removeMessages(SET_LYRICS);
			mHandler.sendMessage(numsg);
		}

		return 0;
	}

	@Override
	public int GetCurrentTime() {
		int nPlayerPos = 0;
		if (Melon.getInstance().getMediaPlayer() == null || stopSong) {
			nPlayerPos = 0;
		} else {
			try{
				nPlayerPos = Melon.getInstance().getMediaPlayer()
						.getCurrentPosition();
			}
			catch(Exception e){
				nPlayerPos = 0;
				LogWrapper.e("SongDetail", "Exception Occurred : " + e.getMessage(), e);
			}
		}
		return nPlayerPos;
	}

	/**
	 * Running counts as started and Stopped starts the server. Any other state fails. A
	 * NullPointerException, as from a server not made yet, also leads to runServer, which creates
	 * one.
	 */
	private boolean startServerByState() throws Exception {
		boolean started = false;

		try {
			switch (drmServer.GetState()) {
			case Running:
				LogWrapper.d(TAG,
						"-- DRM Server is Running --");
				started = true;
				break;
			case Stopped:
				LogWrapper.d(TAG,
						"-- DRM Server Stopped --");
				started = runServer();
				break;
			default:
				started = false;
				break;
			}
		} catch (NullPointerException e) {
			LogWrapper.e(TAG,
					"Exception Occurred : " + e.getMessage(), e);
			LogWrapper.d(TAG,
					"-- There is no DRM Server --");
			started = runServer();
		}

		return started;
	}

	/**
	 * Creates the server if needed, rooted at "/" with external storage as its data path, and
	 * applies device key, user id, time server and the dcf MIME type before Start. The result is
	 * Start's return value, or false with no server.
	 */
	private boolean runServer() throws Exception {
		LogWrapper.d(TAG,
				"DRM - \n___ RUN SERVER ___\n");
		boolean retval = false;

		if (userInfoChanged) {
			if (drmServer == null)
				drmServer = new DRMServer("/", externalStoragePath);

			LogWrapper
					.d(TAG,
							"DRM - DRM Server Last Error String : "
									+ drmServer
											.GetLastErrorString());

			drmServer.SetDeviceKey(deviceKey);
			drmServer.SetUserID("" + drmUserId);
			String timeServer = "http://www.csafer.net/XSync/RTCTimer/RTCTimer.asp";
			drmServer.SetTimeServer(timeServer);
			drmServer.SetMimeType("dcf", "audio/mpeg");

			LogWrapper.d(TAG,
					"DRM - Set time server information for DRM Server\nTime Server URL: "
							+ timeServer);

			LogWrapper.d(TAG,
					"DRM - Set user information for DRM Server\nUserID: "
							+ drmUserId);

		}

		if (drmServer != null)
			retval = drmServer.Start(30000, 31000);

		LogWrapper.d(TAG,
				"DRM --- RUN SERVER END --- state: " + retval + "\n");
		return retval;
	}

	/**
	 * Runs on installLicenseTask's background thread. The licence read from the session is
	 * installed through License.InstallLicense; 0 means success, and any other code is logged in
	 * hex.
	 */
	private int installLicense() {
		LogWrapper.d(TAG,
				"DRM -- Install License --");
		int lRet = -1;
		LicenseResult lr = new LicenseResult();
		LicenseData ld = new LicenseData();
		drmSession.GetLicense(ld);

		lRet = License.InstallLicense(drmServer, ld);

		if (lRet != 0) {
			LogWrapper.d(TAG,
					"DRM - Install License Failed : 0x"
							+ Integer.toHexString(lRet));

			LogWrapper.d(TAG,
					"DRM - LIC Result Container ret : "
							+ lr.getResult());

			LogWrapper.d(TAG,
					"DRM - LIC Result Container description:\n"
							+ lr.getDescription());
		} else {
			// After a successful install the session's licence is read again before the temporary
			// data is freed.
			drmSession.GetLicense(ld);
			ld.delete();
		}
		lr.delete();
		return lRet;
	}

	/**
	 * Stops the shared player until it stops reporting playing, then resets, releases and drops it
	 * from Melon. The DRM session is closed before the server is stopped, and each native object
	 * is freed with delete.
	 */
	public void cleanUp() throws Exception {
		LogWrapper.d(TAG, "DRM -- do clean up --");

		while (getInstance().isPlaying()) {
			getInstance().stop();
		}

		Melon.getInstance().getMediaPlayer().reset();
		Melon.getInstance().getMediaPlayer().release();
		Melon.getInstance().setMediaPlayer(null);

		if (licenseData != null) {
			licenseData.delete();
			licenseData = null;
		}

		if (drmServer != null) {
			if (drmSession != null) {
				drmServer.CloseSession(drmSession);
				drmSession.delete();
				drmSession = null;
			}
			drmServer.Stop();
			drmServer.delete();
			drmServer = null;
		}
	}

	/**
	 * Like cleanUp, but it pauses and rewinds instead of calling stop before releasing the player
	 * and DRM objects.
	 */
	public void cleanUp2() throws Exception {
		LogWrapper.d(TAG, "DRM -- do clean up --");

		while (getInstance().isPlaying()) {
			getInstance().pause();
			getInstance().seekTo(0);
		}
		getInstance().pause();

		Melon.getInstance().getMediaPlayer().reset();
		Melon.getInstance().getMediaPlayer().release();
		Melon.getInstance().setMediaPlayer(null);

		if (licenseData != null) {
			licenseData.delete();
			licenseData = null;
		}

		if (drmServer != null) {
			if (drmSession != null) {
				drmServer.CloseSession(drmSession);
				drmSession.delete();
				drmSession = null;
			}
			drmServer.Stop();
			drmServer.delete();
			drmServer = null;
		}
	}

	@Override
	public void onTaskCompleted(Object response, int taskId) {
		switch (taskId) {
		case SHORTENING_URL_TASK:
			// A successful short-link reply (error code 0, status "OK") opens the Twitter dialog
			// with that link; any other reply falls back to the fixed link, and a null or other
			// response does nothing.
			if (response != null && response instanceof BitlyAndroid.BitlyReply) {
				LogWrapper.i("SongDetail", "onTaskCompleted");
				BitlyAndroid.BitlyReply reply = (BitlyAndroid.BitlyReply) response;
				if (reply.errorCode.intValue() == 0
						&& reply.statusCode.equalsIgnoreCase("OK")) {
					postTwitter = new postTwitter(this, artistName, songName,
							reply.result.shortUrl);
					postTwitter.show();
					break;
				}
				postTwitter = new postTwitter(this, artistName, songName,
						"http://bit.ly/S0caa7");
				postTwitter.show();
			}
			break;
		case 11:
			// For task id 11 the response must be a JSON object string; its "id" field is saved in
			// the login preferences and malformed JSON is only logged.
			if (response != null && response instanceof String) {
				try {
					String fbId = ((JSONObject) new JSONTokener(
							response.toString()).nextValue()).getString("id");
					LogWrapper.d("SongDetail", "FACEBOOK ID ; " + fbId);
					getSharedPreferences("login", Context.MODE_PRIVATE).edit()
							.putString("9d4ada4ec06f95e5fbed9a11282a7ad9", fbId)
							.commit();
				} catch (JSONException e) {
					LogWrapper.e(TAG,
							"JSONException Occurred : " + e.getMessage(), e);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Session callback that accepts each new connection and logs errors before handing them to the
	 * base class.
	 */
	class onSessionEventHandler extends DRMSessionCallBack {
		private final String TAG = onSessionEventHandler.class.getName();

		@Override
		public boolean OnNewConnection(DRMSession session) {

			return true;
		}

		@Override
		public boolean OnError(int errCode, String errStr) {
			LogWrapper.e(TAG, "OnError errCode: "
					+ errCode + " -  errStr: " + errStr);

			return super.OnError(errCode, errStr);
		}

	}

	/**
	 * Installs a DRM licence in the background behind a non-cancelable progress dialog, then on
	 * the main thread either cleans up with an error message or finishes the playback setup
	 * initMediaPlayer skipped.
	 */
	private class installLicenseTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;
		String errMsg = "";
		int lRet = -1;
		LicenseData licenseData;
		String slfFile;

		public installLicenseTask(LicenseData licenseData, String slfFile) {
			this.licenseData = licenseData;
			this.slfFile = slfFile;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (progressDialog != null)
					progressDialog.dismiss();
			} catch (Exception e) {e.printStackTrace();}
			// A non-zero result, including the initial -1 when installLicense throws, shows the
			// message chosen in doInBackground and releases the player and DRM objects.
			if (lRet != 0) {
				Toast.makeText(SongDetail.this, errMsg, Toast.LENGTH_LONG).show();
				try {
					cleanUp();
				} catch (Exception e) {e.printStackTrace();}
			} else {
				// get the playback URL
				String url = "";
				url = drmSession.GetUrl();

				try {
					LogWrapper.d(TAG,
							"DRM ---- > Local Streaming Url: " + url);
					// Mirrors the tail of initMediaPlayer: session URL as source, equalizer
					// session, music stream type, a synchronous prepare, then seek bar, start,
					// lyrics, progress loop and completion listener.
					SongDetail.getInstance().setDataSource(url);
					setEqualizerEffect();
					SongDetail.getInstance().setAudioStreamType(
							AudioManager.STREAM_MUSIC);
					SongDetail.getInstance().prepare();
				} catch (Exception e) {e.printStackTrace();}
				try{
					seekBar.setMax(SongDetail.getInstance().getDuration());
				}
				catch(Exception e){}
				seekBar.setOnTouchListener(new OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						seekChange(v);

						return false;
					}
				});

				SongDetail.getInstance().start();
				slfLyric = false;
				if (SLFLoadData(slfFile))
					slfLyric = true;
				startPlayProgressUpdater();
				LogWrapper.d(TAG, "Play 1 =" + songId);
				buttonPlayPause.setBackgroundResource(R.drawable.btn_pause_s);
				mState = MPStates.PLAYING;
				SongDetail.getInstance().setOnCompletionListener(
						new OnCompletionListener() {

							public void onCompletion(MediaPlayer arg0) {
								LogWrapper
										.d("SongDetail",
												"setOnCompletionListener onPostExecute");
								// Same next-song choice as the initMediaPlayer completion
								// listener, with the same wrap and stop rules.
								if (repeatStat != 1) {
									if (shuffleStat == 0) {
										songPos++;
									} else
										songPos = randomPos();
								}
								if (!(repeatStat == 0 && shuffleStat == 0 && songPos >= getSongPlayingSize())) {
									if (songPos >= getSongPlayingSize()
											&& repeatStat == 2)
										songPos = 0;
									setSongDetail(songPos, !(LogPlaying == 1));
									checkTypeSong();
									if (fileName.endsWith(".dcf")
											|| LogPlaying == 1) {
										LogWrapper.d("SongDetail",
												"This is DRM file");
										stopTime = false;
										stopSong = false;
										preparePage(songPos, songId, fileName,
												songName, albumName,
												artistName, albumID);
									} else {
										if (slfLyric) {
											if (m_slfMgr != null)
												m_slfMgr.StopSLF();
											lyric.setText("");
											lyric2.setText("");
											slfLyric = false;
										}

										setDetail();
										imageLoader
												.displayImage(
														"http://music-store.example/imageSong.do?songId="
																+ songId,
														coverAlbum,
														options,
														new SimpleImageLoadingListener() {
															@Override
															public void onLoadingStarted(
																	String imageUri,
																	View view) {
																loadingSpinner
																		.setVisibility(View.VISIBLE);
															}

															public void onLoadingFailed(
																	String imageUri,
																	View view,
																	FailReason failReason) {
																loadingSpinner
																		.setVisibility(View.GONE);
															}

															@Override
															public void onLoadingComplete(
																	String imageUri,
																	View view,
																	Bitmap loadedImage) {
																LogWrapper
																		.i("SongDetail",
																				"Image Loading Success, Uri : "
																						+ imageUri);
																loadingSpinner
																		.setVisibility(View.GONE);
															}
														});
										imageLoader
												.displayImage(
														"http://music-store.example/imageSong.do?songId="
																+ songId,
														imageBack,
														options,
														new SimpleImageLoadingListener() {
															@Override
															public void onLoadingComplete(
																	String imageUri,
																	View view,
																	Bitmap loadedImage) {
																((ImageView) view)
																		.setImageBitmap(Utils
																				.fastblur(
																						SongDetail.this,
																						loadedImage,
																						2));
															}
														});
										seekBar.setProgress(0);
										stopSong = false;
										stopTime = false;
										playTime(playTimeInt);
										if (lanjut)
											initMediaPlayer(
													fileName,
													PATH_LYRICS
															+ songId
															+ "-"
															+ FilenameFilterManager.getCleanFileName(songName, false)
															+ ".SLF",
													true, playCount + 1);
									}
								}
							}
						});
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// Shown before the background install so the user cannot leave the screen
				// mid-install.
				progressDialog = ProgressDialog.show(SongDetail.this, "",
						getString(R.string.installing_license_label));

				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
			} catch (Exception e) {e.printStackTrace();}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				lRet = installLicense();
				LogWrapper.d(TAG,
						"DRM install lisence return code : " + lRet);
				LogWrapper.d("SongDetail",
						"lRet : " + String.valueOf(lRet));
				errMsg = "";
				// The message follows the licence type read before the install, so it names the
				// reason an install was needed.
				switch (licenseData.getLicenseType()) {
				case LICENSE_NO:
					errMsg = "NO DRM LICENSE";
					break;
				case LICENSE_EXPIRED:
					errMsg = "DRM LICENSE EXPIRED";
					break;
				case LICENSE_INVALID_UID:
					errMsg = "INVALID USER ID";
					break;
				case LICENSE_INVALID_DEVICE_KEY:
					errMsg = "INVALID DEVICE KEY";
					break;
				case LICENSE_INVALID_TERM:
					errMsg = "INVALID TERM";
					break;
				case LICENSE_ROLLBACK:
					errMsg = "DRM - LICENSE_ROLLBACK";
					break;
				default:
					errMsg = "LICENSE DOESN'T MATCHED";
					break;
				}
			} catch (Exception e) {e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Creates a player through newInstanceMP when the static field is null; otherwise it returns
	 * whatever player Melon holds. Synchronized so two threads cannot both create one.
	 */
	public static synchronized MediaPlayer getInstance() {
		if (mediaPlayer == null) {
			LogWrapper.d("SongDetail", "MP MAKE SIMPLEPLAYER INSTANCE");
			newInstanceMP();
		}

		return Melon.getInstance().getMediaPlayer();
	}

	/**
	 * Asks Melon for a new player, records it in the static field, and gives it a partial wake
	 * lock so playback keeps the CPU awake with the screen off.
	 */
	static void newInstanceMP() {
		Melon.getInstance().setMediaPlayerNew();
		mediaPlayer = Melon.getInstance().getMediaPlayer();
		mediaPlayer.setWakeMode(Melon.getInstance().getApplicationContext(),
				PowerManager.PARTIAL_WAKE_LOCK);
	}

	/**
	 * Returns the large album image path from the album JSON, or the string "false" when offline,
	 * when the request fails, or when the server answers "403".
	 */
	private String getAlbumCoverPath(int albumID) {
		String albumCover;
		if (checkInternet.isInternetOn()) {
			String ins = Splash.conn.httpMelonGetString(
					"http://203.0.113.10:8000/mapi/albums/"
							+ Integer.toString(albumID), Melon.ClientType.C, "");
			if (!ins.equalsIgnoreCase("false")) {
				if (ins.equals("403")) {
					albumCover = "false";
				} else {
					Gson gson2 = new Gson();
					DataList objs2 = gson2.fromJson(ins, DataList.class);
					albumCover = objs2.getAlbumLImgPath();
				}
			} else {
				LogWrapper.e("SongDetail", "getAlbumCoverPath failed!");
				albumCover = "false";
			}
		} else
			albumCover = "false";
		return albumCover;
	}

	/**
	 * True when album/<albumID>.png exists, so 57 looks for "57.png". A missing folder is created
	 * and gives false, as does an unreadable one.
	 */
	public boolean checkAlbumCover(int albumID) {
		List<String> albumIDs = new ArrayList<String>();
		try {
			File path = new File(Environment.getExternalStorageDirectory()
					+ "/download/melon/album/");
			if (!path.exists()) {
				path.mkdirs();
				return false;
			}
			File[] file = path.listFiles();
			if (file == null)
				return false;
			for (int i = 0; i < file.length; i++) {
				if (file[i].isFile())
					albumIDs.add(file[i].getName());
			}
		} catch (Exception e) {
			return false;
		}
		return albumIDs.contains(albumID + ".png");
	}

	/**
	 * Converts the position to whole seconds in currentTime and shows it as zero-padded mm:ss: 754
	 * seconds gives "12:34". Values outside 0 to 900000 show "00:00".
	 */
	public void setCurTime() {
		String m = "0";
		String s = "0";
		Integer.parseInt(m);
		Integer.parseInt(s);
		currentTime = GetCurrentTime() / 1000;
		if (currentTime >= 0 && currentTime <= 900000) {
			double mins = Math.floor(currentTime / 60.0);
			int secs = currentTime % 60;
			int sec = secs;
			int min = (int) mins;
			if (sec < 10)
				s = "0" + sec;
			else
				s = "" + sec;
			if (min < 10)
				m = "0" + min;
			else
				m = "" + min;
			curTime.setText(m + ":" + s);
		} else
			curTime.setText("00:00");
	}

	@Override
	public void onBackPressed() {
		// When stopped, back marks the player as not playing, releases the player and DRM objects
		// and closes the screen. Otherwise the normal back action runs and the shared player is
		// not stopped or released.
		if (mState == MPStates.STOPPED) {
			try {
				getSharedPreferences("playing", Context.MODE_PRIVATE).edit()
						.putString("status", "false").commit();
				cleanUp();
				finish();
			} catch (Exception e) {
				LogWrapper.e(TAG, "Exception Occurred : " + e.getMessage(), e);
			}
		} else
			super.onBackPressed();
	}

	/**
	 * Asks the server for a stream session for the song, then plays it through doPlaySong on the
	 * main thread. The song fields are copied in by the caller before execute.
	 */
	private class StreamingTask extends AsyncTask<Integer, Void, String> {
		int pos, songId, albumId;
		String fileName, songName, albumName, artistName;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(Integer... params) {
			LogWrapper.i("SongDetail", "userId StreamingTask : " + userId);
			LogWrapper.i("SongDetail", "songId StreamingTask : " + songId);
			ClientRest cr = new ClientRest();
			// Blocking network call on the background thread; the session id, full-track flag and
			// lyric data are read from the client afterwards.
			cr.clientStreaming(userId, songId);
			SongDetail.this.SessionID = cr.getSessionID();
			SongDetail.this.FullTrackStreaming = cr.getFullTrack();
			SongDetail.this.lyricPath = cr.getSlfFile();
			// setSongDetail reads these values back from the intent extras when fileName is a
			// stream URL, so they must be stored before doPlaySong runs; the stream address is
			// stored once it is known, in onPostExecute.
			Intent bundleIntent = getIntent();
			bundleIntent.putExtra("slfFile", SongDetail.this.lyricPath);
			bundleIntent.putExtra("fullTrack",
					SongDetail.this.FullTrackStreaming);
			bundleIntent.putExtra("sessionId", SongDetail.this.SessionID);

			return SongDetail.this.SessionID;
		}

		@Override
		protected void onPostExecute(String entity) {
			// A session id of "0" means the server refused; the Stop button resets the screen.
			if ("0".equals(SongDetail.this.SessionID)) {
				Toast.makeText(
						SongDetail.this,
						"Can not play streaming because server problem, please try again",
						Toast.LENGTH_LONG).show();
				buttonStop.performClick();
			} else {
				Handler handler = new Handler();
				handler.post(new Runnable() {
					public void run() {
						// preparePage dropped the previous lyric engine, so a new one is made and
						// wired to this activity before playback.
						m_slfMgr = new SLFMgr();
						m_slfMgr.SetMediaTimeInterface(SongDetail.this);
						m_slfMgr.SetLyricsChangeInterface(SongDetail.this);
						fileName = "http://dn.music-store.example:8100/drm/download/streaming_android.jsp?sessionId="
								+ SongDetail.this.SessionID
								+ "&mimeType="
								+ URLEncoder.encode("audio/mp4");
						// The stream address is stored in the intent so setSongDetail, called from
						// doPlaySong, reads it back as fileName.
						getIntent().putExtra("fileName", fileName);
						doPlaySong(pos, songId, fileName, songName, albumName,
								artistName, albumId);
					}
				});
			}
		}

	}

	/**
	 * Returns to the previous activity if one is known, otherwise to MainSwitch; REORDER_TO_FRONT
	 * brings an existing instance forward instead of stacking a new one, and the stored previous
	 * activity is then cleared.
	 */
	private void loadPrevPage() {
		Class<?> cls;
		if (Melon.getInstance().getPrevActivity() != null)
			cls = Melon.getInstance().getPrevActivity().getClass();
		else
			cls = MainSwitch.class;
		Intent myIntent = new Intent(this, cls);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(myIntent);
		Melon.getInstance().setPrevActivity(null);
	}

	/**
	 * Downloads an image into album/<fileName>.png, byte by byte into a growing buffer, and then
	 * on the UI thread shows the file named after the albumID field. A zero-length file is deleted
	 * and the default image shown instead.
	 */
	public void DownloadFromUrl(String imageURL, final String fileName) {
		String PATH = Environment.getExternalStorageDirectory()
				+ "/download/melon/album/";
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL("http://music-store.example/file.do?fileuid=" + imageURL);

			File file = new File(PATH + fileName + ".png");
			long startTime = System.currentTimeMillis();

			LogWrapper.d("SongDetail", "Cover download begining");
			LogWrapper.d("SongDetail", "Cover download url : " + url);
			LogWrapper.d("SongDetail", "Cover downloaded file name : "
					+ fileName);

			URLConnection ucon = url.openConnection();
			is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}

			fos = new FileOutputStream(file);
			fos.write(baf.toByteArray());
			fos.close();

			LogWrapper.d("SongDetail", "Download ready in "
					+ ((System.currentTimeMillis() - startTime) / 1000)
					+ " sec");
		} catch (Exception e) {
			LogWrapper.e("SongDetail", "Exception Occurred : " + e.getMessage(),
					e);
		} finally {

			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
				}
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e) {
				}

			runOnUiThread(new Runnable() {
				public void run() {
					Drawable d;
					try {
						String pathCover = Environment
								.getExternalStorageDirectory()
								.getAbsolutePath()
								+ "/download/melon/album/"
								+ albumID
								+ ".png";
						File cover = new File(pathCover);
						if (cover.length() > 0) {
							d = Drawable.createFromPath(pathCover);
							coverAlbum.setImageDrawable(d);
						} else {
							cover.delete();
							coverAlbum.setImageResource(R.drawable.melon);
						}
						LogWrapper.d("SongDetail", "Cover Album loaded");
					} catch (Exception e) {
						LogWrapper.e(TAG, "Exception Occurred : "
								+ e.getMessage(), e);
						coverAlbum.setImageResource(R.drawable.melon);
					}
				}
			});
		}

	}

	/**
	 * Called once per progress tick while the timer is on. With "sleeptime" 3, ticks take it to 2,
	 * 1 and 0, and the fourth tick stops playback like the Stop button and turns the timer off.
	 */
	public void sleep() {
		SharedPreferences pref = getSharedPreferences("sleep",
				Context.MODE_PRIVATE);
		ImageView sleepicon = (ImageView) findViewById(R.id.iconsleep);
		int sleep = pref.getInt("sleeptime", 0);
		LogWrapper.d("SongDetail", "Time Sleep = " + sleep);
		if (sleep > 0) {
			sleepicon.setVisibility(android.view.View.VISIBLE);
			sleep--;
			getSharedPreferences("sleep", Context.MODE_PRIVATE).edit()
					.putInt("sleeptime", sleep).commit();
		} else {
			getInstance().pause();
			getInstance().seekTo(0);
			stopSong = true;
			stopTime = true;
			curTime.setText("00:00");
			currentTime = 0;
			if (m_slfMgr != null)
				m_slfMgr.StopSLF();
			slfLyric = false;
			lyric.setText("");
			lyric2.setText("");
			seekBar.setProgress(0);
			buttonPlayPause.setBackgroundResource(R.drawable.btn_play_s);
			mState = MPStates.STOPPED;
			sleepicon.setVisibility(android.view.View.GONE);
			getSharedPreferences("sleep", Context.MODE_PRIVATE).edit()
					.putInt("sleepStat", 0).commit();
		}
	}

	/**
	 * The screen's own state, for callers outside this class.
	 */
	public MPStates getPlayerState() {
		return mState;
	}

	/**
	 * Reads the row and, with checkFile true, rebuilds fileName, lyricPath and LogPlaying.
	 */
	public void setSongDetail(int pos) {
		setSongDetail(pos, true);
	}

	/**
	 * Reads now-playing row pos. With checkFile false, as for streams, the file fields are left
	 * alone. songPos is set from the row's own position column, and the play notification timer is
	 * started in every case.
	 */
	public void setSongDetail(int pos, boolean checkFile) {
		dbHelper.open();
		Cursor cur = dbHelper.fetchPlaying(pos);
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			startManagingCursor(cur);
		if (cur.moveToFirst()) {
			songId = cur.getInt(0);
			songName = cur.getString(1);
			artistName = cur.getString(3);
			albumName = cur.getString(7);
			albumID = cur.getInt(6);
			playTimeInt = cur.getInt(8);
			songPos = cur.getInt(11);
			String type = new dbFunct(this).getContentType(Integer
					.toString(songId));
			Bundle bundle = getIntent().getExtras();
			if (checkFile) {
				// A stream takes its lyric data, full-track flag, URL and session from the intent
				// extras StreamingTask filled.
				if (fileName.startsWith("http://")) {
					lyricPath = bundle.getString("slfFile");
					FullTrackStreaming = bundle.getString("fullTrack");
					fileName = bundle.getString("fileName");
					SessionID = bundle.getString("sessionId");
					LogPlaying = 1;
				} else if (albumID == 0) {
					if (type.equalsIgnoreCase(".mp3")) {
						fileName = PATH
								+ FilenameFilterManager.getCleanFileName(songName, false)
								+ type;
						lyricPath = PATH_LYRICS
								+ FilenameFilterManager.getCleanFileName(songName, false)
								+ ".SLF";
					} else {
						Cursor cur2 = dbHelper.fetchSong(songId);
						if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
							startManagingCursor(cur2);
						String file = cur2.getString(5);
						cur2.close();
						fileName = PATH
								+ FilenameFilterManager.getCleanFileName(file, false);
						lyricPath = PATH_LYRICS
								+ FilenameFilterManager.getCleanFileName(
										file.substring(0, file.lastIndexOf(".")), false)
								+ ".SLF";
					}
					LogPlaying = 0;
				} else {
					// Downloaded store songs: songId 12, name "Song" and type ".dcf" give PATH +
					// "12-Song.dcf" and PATH_LYRICS + "12-Song.SLF", if the cleaned name is
					// unchanged.
					fileName = PATH + songId + "-"
							+ FilenameFilterManager.getCleanFileName(songName, false)
							+ type;
					lyricPath = PATH_LYRICS + songId + "-"
							+ FilenameFilterManager.getCleanFileName(songName, false)
							+ ".SLF";
					LogPlaying = 0;
				}
				LogWrapper.d("SongDetail", "File Name = " + fileName + " Type "
						+ type);
			}
		}
		cur.close();
		dbHelper.close();
		// Local songs also supply the stored play count (column 11) and the DRM user id (column
		// 13) used by runServer.
		if (LogPlaying != 1) {
			dbHelper.open();
			Cursor cursor = dbHelper.fetchSong(songId);
			if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				startManagingCursor(cursor);
			if (cursor.moveToFirst()) {
				playCount = cursor.getInt(11);
				drmUserId = cursor.getInt(13);
			}
			cursor.close();
			dbHelper.close();
		}
		if (Melon.playerNotification == null)
			Melon.playerNotification = new PlayerNotification(Melon.getInstance());
		Melon.playerNotification.startTimer();
	}

	/**
	 * Row count of the now-playing table, which bounds every next and previous position.
	 */
	public int getSongPlayingSize() {
		dbHelper.open();
		Cursor c = dbHelper.fetchAllPlaying();
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			startManagingCursor(c);
		int size = c.getCount();
		c.close();
		dbHelper.close();
		LogWrapper.d("SongDetail", "Playing size : " + size);
		return size;
	}

	/**
	 * Picks an index below the list size and draws again while it equals songPos, unless the list
	 * has one entry, where 0 is returned. An empty list makes nextInt throw.
	 */
	public int randomPos() {
		Random randInt = new Random();
		int b = randInt.nextInt(getSongPlayingSize());
		if (getSongPlayingSize() > 1 && songPos == b)
			b = randomPos();
		return b;
	}

	public void setDetail() {
		artist.setText(artistName);
		song.setText(songName);
		album.setText(albumName);
	}

	/**
	 * Clears lyric state, then streams drop the lyric engine and request a new session through
	 * StreamingTask, while local songs go straight to doPlaySong.
	 */
	public void preparePage(int pos, int songId, String fileName,
			String songName, String albumName, String artistName, int albumId) {
		LogWrapper.d("SongDetail", "Prepare");
		m_nCurLineIndex = -1;
		if (m_slfMgr != null)
			m_slfMgr.StopSLF();
		lyric.setText("");
		lyric2.setText("");
		currentTime = 0;
		if (LogPlaying == 1) {
			Melon.startStopwatch();
			if (m_slfMgr != null) {
				m_slfMgr.SetLyricsChangeInterface(null);
				m_slfMgr.SetMediaTimeInterface(null);
				m_slfMgr.setLyricsFromBuffer(null, 0);
			}
			m_slfMgr = null;
			StreamingTask task = new StreamingTask();
			task.pos = pos;
			task.songId = songId;
			task.fileName = fileName;
			task.songName = songName;
			task.albumName = albumName;
			task.artistName = artistName;
			task.albumId = albumId;
			task.execute(songId, userId);
		} else
			doPlaySong(pos, songId, fileName, songName, albumName, artistName,
					albumId);
	}

	/**
	 * Starts a song from scratch: cleanUp releases the player and DRM objects, setSongDetail
	 * reloads the row, the screen and shuffle/repeat icons are reset, and initMediaPlayer runs
	 * with reset false because the player is new.
	 */
	private void doPlaySong(int pos, int songId, String fileName,
			String songName, String albumName, String artistName, int albumId) {
		LogWrapper.d("SongDetail", "Do Play Song");
		getSharedPreferences("playing", Context.MODE_PRIVATE).edit()
				.putString("status", "true").commit();
		try {
			stopTime = true;
			cleanUp();
		} catch (Exception e) {
			LogWrapper.e(TAG, "Exception Occurred : " + e.getMessage(), e);
		}
		songPos = pos;
		this.fileName = fileName;
		LogWrapper.d("SongDetail", "fileName doPlaySong : " + fileName);
		m_nCurLineIndex = -1;
		if (m_slfMgr != null)
			m_slfMgr.StopSLF();
		setSongDetail(songPos);
		lyric.setText("");
		lyric2.setText("");
		millisTaken = 0;
		artist.setText(artistName);
		song.setText(songName);
		album.setText(albumName);
		playTime(playTimeInt);
		curTime.setVisibility(android.view.View.VISIBLE);
		curTime.setText("00:00");
		currentTime = 0;
		stopSong = false;
		stopTime = false;
		slfLyric = false;

		pref = getSharedPreferences("player", Context.MODE_PRIVATE);
		shuffleStat = pref.getInt("shuffle", 0);
		if (LogPlaying == 1)
			repeatStat = pref.getInt("repeat", 0);
		else
			repeatStat = pref.getInt("repeat", 2);
		if (shuffleStat == 0)
			buttonShuffle.setBackgroundResource(R.drawable.btn_shuffle_off);
		else if (shuffleStat == 1)
			buttonShuffle.setBackgroundResource(R.drawable.btn_shuffle_on);

		if (repeatStat == 0)
			buttonRepeat.setBackgroundResource(R.drawable.btn_repeat_s);
		else if (repeatStat == 1)
			buttonRepeat.setBackgroundResource(R.drawable.btn_repeat_one_s);
		else if (repeatStat == 2)
			buttonRepeat.setBackgroundResource(R.drawable.btn_repeat_all_s);

		if (albumID != 0) {
			imageLoader.displayImage(
					"http://music-store.example/imageSong.do?songId=" + songId,
					coverAlbum, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							loadingSpinner.setVisibility(View.VISIBLE);
						}

						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							loadingSpinner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							LogWrapper.i("SongDetail",
									"Image Loading Success, Uri : " + imageUri);
							loadingSpinner.setVisibility(View.GONE);
						}
					});
			imageLoader.displayImage(
					"http://music-store.example/imageSong.do?songId=" + songId,
					imageBack, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							((ImageView) view).setImageBitmap(Utils.fastblur(
									SongDetail.this, loadedImage, 2));
						}
					});
		}

		LogWrapper.d("SongDetail", "FileName doPlaySong = " + fileName
				+ " - Lyric = " + lyricPath);
		if (LogPlaying == 1)
			initMediaPlayer(fileName, lyricPath, false, 0);
		else
			try {
				initMediaPlayer(fileName, lyricPath, false, this.playCount + 1);
			} catch (Exception e) {
				LogWrapper.e(TAG, "Exception Occurred : " + e.getMessage(), e);
				Toast.makeText(this,
						"Media Player error : " + e.toString(),
						Toast.LENGTH_SHORT).show();
			}

	}

	/**
	 * Prepares a stream off the main thread behind a buffering dialog; normal start is left to
	 * onPrepared, and onPostExecute starts playback only in the retry case below.
	 */
	private class StreamingPlayerTask extends AsyncTask<String, Void, String> {
		private final String TAG = StreamingPlayerTask.class.getName();
		ProgressDialog dialog;
		int i = 0; boolean initAgain = false;

		@Override
		protected void onPreExecute() {
			try {
				if (dialog != null)
					dialog.dismiss();
				dialog = new ProgressDialog(SongDetail.this);
				dialog.setMessage(getString(R.string.buffering_label));
				dialog.setCancelable(false);
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

			LogWrapper.d(TAG, "StreamingPlayertask onPreExecute");
		}

		@Override
		protected String doInBackground(String... params) {
			int error = 0;
				try {
					LogWrapper.d(TAG, "StreamingPlayertask doInBackground");
					SharedPreferences prefer = SongDetail.this
							.getSharedPreferences("playing", Context.MODE_PRIVATE);
					// "mysong" prepares without a listener. Otherwise this activity becomes the
					// prepared listener, so onPrepared starts playback.
					if (prefer.getString("typeplayer", "").equalsIgnoreCase(
							"mysong")) {
						SongDetail.getInstance().setDataSource(fileStreaming);
						SongDetail.getInstance().prepare();

					} else {
						SongDetail.getInstance().setDataSource(fileStreaming);
						SongDetail.getInstance().setOnPreparedListener(
								SongDetail.this);
						SongDetail.getInstance().prepare();
					}
					setEqualizerEffect();
				} catch (IllegalArgumentException e) {
					
					LogWrapper.e(TAG, "IllegalArgumentException Occurred : " + e.getMessage(),
							e);
					mState = MPStates.ERROR;
					error = 1;
				} catch (IllegalStateException e) {
					LogWrapper.e(TAG, "IllegalStateException Occurred : " + e.getMessage(),
							e);
					mState = MPStates.ERROR;
					error = 1;
					i = 1;
				} catch (IOException e) {
					LogWrapper.e(TAG, "IOException Occurred : " + e.getMessage(),
							e);
					mState = MPStates.ERROR;
					error = 1;
				} catch (Exception e) {
					LogWrapper.e(TAG, "Exception Occurred : " + e.getMessage(),
							e);
					mState = MPStates.ERROR;
					error = 1;
				}
			// After a failed prepare on a restarted screen, the player is released on the UI
			// thread, Stop is pressed, and Play is pressed 100 ms later to reload the song.
			if (error == 1 && SongDetail.this.restartPlayer == 1)
			{
				LogWrapper.d(TAG, "STOP CLICK ERROR");
				SongDetail.this.runOnUiThread(new Runnable() {
				
					@Override
					public void run() {
						try {
							
							SongDetail.getInstance().release();
							Melon.getInstance().getMediaPlayer().release();
							Melon.getInstance().setMediaPlayer(null);
						}
						catch(Exception e)
						{
							
						}
						buttonStop.performClick();
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
									buttonPlayPause.performClick();
								
							}
						}, 100);
						
					}
				});
			}
			// An IllegalStateException on a screen that was not restarted marks the screen as
			// restarted and lets onPostExecute start the player anyway.
			if(i==1 && SongDetail.this.restartPlayer == 0){
				initAgain=true;
				SongDetail.this.restartPlayer = 1;
			}
			else
				initAgain=false;
			return null;
		}

		@Override
		protected void onPostExecute(String entity) {
			try {

				if (dialog.isShowing()) {
					LogWrapper.d(TAG,
							"StreamingPlayertask onPostExecute");
					dialog.dismiss();
				}
				if (dialog != null)
					dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// In all other cases the task ends here after closing the dialog.
			if(initAgain==false)
				return;
			LogWrapper.d(TAG,
					"onPrepared Run");
			
			try {
			seekBar.setMax(SongDetail.getInstance().getDuration());
			}
			catch(Exception e){}
			if (LogPlaying != 1)
				seekBar.setOnTouchListener(new OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						seekChange(v);

						return false;
					}
				});

			LogWrapper.d(TAG,
					"Streaming Before Start");
			try {
				SongDetail.getInstance().start();
			}
			catch(Exception e)
			{
				
			}
			LogWrapper.d(TAG,
					"Streaming After Start");

			
			slfLyric = false;
			if (SLFLoadData(slffiletask))
				slfLyric = true;
			startPlayProgressUpdater();
			LogWrapper.d(TAG, "Play 1 SongId = "
					+ songId);
			buttonPlayPause.setBackgroundResource(R.drawable.btn_pause_s);
			mState = MPStates.PLAYING;
			getInstance().setOnCompletionListener(
					new OnCompletionListener() {

						public void onCompletion(MediaPlayer arg0) {
							LogWrapper
									.d(TAG,
											"setOnCompletionListener onPrepared Run");
							newInstanceMP();
							
							try {
								// The stream's played time is reported before the next song is
								// chosen by the usual shuffle and repeat rules.
								sendNotify(arg0.getDuration(),
										arg0.getCurrentPosition());
							} catch (Exception e) {
							}
							if (repeatStat != 1) {
								if (shuffleStat == 0) {
									songPos++;
								} else
									songPos = randomPos();
							}
							
							if (!(repeatStat == 0 && shuffleStat == 0 && 
									songPos >= getSongPlayingSize())) {
								if (songPos >= getSongPlayingSize()
										&& repeatStat == 2)
									songPos = 0;
								setSongDetail(songPos, !(LogPlaying == 1));
								LogWrapper.d(TAG,
										"This is DRM File");
								stopTime = false;
								stopSong = false;
								preparePage(songPos, songId, fileName,
										songName, albumName, artistName,
										albumID);
							}
						}
					});
		}
		

	}

	/**
	 * The arguments are only logged; the report uses the session id, position and duration read
	 * again from the player, millisTaken, and "connection type|app version".
	 */
	private void sendNotify(int duration, int currentPosition) {
		LogWrapper.d("SongDetail", "Get Duration : " + duration);
		LogWrapper.d("SongDetail", "Get Current Position : " + currentPosition);
		Melon.getStreamNotify().SendStreamingNotify(
				SessionID,
				getInstance().getCurrentPosition(),
				getInstance().getDuration(),
				millisTaken,
				InternetChecking.checkNetConnectionType() + "|"
						+ Melon.getInstance().getString(R.string.app_version));
	}

	/**
	 * From API 9, stores the player's audio session id in Melon and broadcasts the open-session
	 * intent with this package name so the system audio effects attach to that session.
	 */
	public void setEqualizerEffect() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			LogWrapper.d("SongDetail",
					"Set Equalizer - Audio Session ID "
							+ Melon.getInstance().getMediaPlayer()
									.getAudioSessionId());
			Melon.getInstance().setLastAudioSessionId(
					Melon.getInstance().getMediaPlayer().getAudioSessionId());
			Intent i = new Intent(
					"android.media.action.OPEN_AUDIO_EFFECT_CONTROL_SESSION");
			i.putExtra("android.media.extra.AUDIO_SESSION", Melon
					.getInstance().getMediaPlayer().getAudioSessionId());
			i.putExtra("android.media.extra.PACKAGE_NAME", getPackageName());
			sendBroadcast(i);
		}
	}

	/**
	 * A downloaded .dcf wins over an .mp3 of the same song; either one becomes fileName with
	 * LogPlaying 0. With neither, LogPlaying becomes 1, fileName is kept and "" is returned.
	 */
	private String checkTypeSong() {
		String type = "";
		try {
			String dcfFileName = PATH + songId + "-"
					+ FilenameFilterManager.getCleanFileName(songName, false) + ".dcf";
			String mp3FileName = PATH + songId + "-"
					+ FilenameFilterManager.getCleanFileName(songName, false) + ".mp3";
			File dcfFile = new File(dcfFileName);
			File mp3File = new File(mp3FileName);
			
			if (dcfFile.exists()) {
				type = ".dcf";
				this.fileName = dcfFileName;
				LogPlaying = 0;
				LogWrapper.d("SongDetail", "DCF EXISTS");
			} else {
				if (mp3File.exists()) {
					type = ".mp3";
					this.fileName = mp3FileName;
					LogPlaying = 0;
					LogWrapper.d("SongDetail", "MP3 EXISTS");
				} else
					LogPlaying = 1;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return type;
	}

	@Override

	public void onPrepared(MediaPlayer mp) {
		LogWrapper.d(TAG,
				"onPrepared");
		try {
			seekBar.setMax(SongDetail.getInstance().getDuration());
		} catch(Exception e){}
			if (LogPlaying != 1)
				seekBar.setOnTouchListener(new OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						seekChange(v);

						return false;
					}
				});

			LogWrapper.d(TAG,
					"Streaming before start");
			getInstance().start();
			millisTaken = Melon.stopStopwatch();
			LogWrapper.d(TAG,
					"Streaming after start");

			slfLyric = false;
			if (SLFLoadData(slffiletask))
				slfLyric = true;
			startPlayProgressUpdater();
			LogWrapper.d(TAG, "Play 1 = "
					+ songId);
			buttonPlayPause.setBackgroundResource(R.drawable.btn_pause_s);
			mState = MPStates.PLAYING;
			getInstance().setOnCompletionListener(
					new OnCompletionListener() {

						// At the end of a stream the played time is reported. The next position
						// follows the usual shuffle and repeat rules, and preparePage requests
						// that song's session.
						public void onCompletion(MediaPlayer arg0) {
							try {
								sendNotify(arg0.getDuration(),
										arg0.getCurrentPosition());
							} catch (Exception e) {
							}
							if (repeatStat != 1) {
								if (shuffleStat == 0) {
									songPos++;
								} else
									songPos = randomPos();
							}
							
							if (!(repeatStat == 0 && shuffleStat == 0 && 
									songPos >= getSongPlayingSize())) {
								if (songPos >= getSongPlayingSize()
										&& repeatStat == 2)
									songPos = 0;
								setSongDetail(songPos, !(LogPlaying == 1));
								LogWrapper.d(TAG,
										"This is DRM File");
								stopTime = false;
								stopSong = false;
								preparePage(songPos, songId, fileName,
										songName, albumName, artistName,
										albumID);
							}
						}
					});
	}
}
