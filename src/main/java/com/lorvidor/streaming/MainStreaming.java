/*
 * Streaming player screen that plays a playlist handed over in the launching intent, one song at a
 * time, with synced lyrics, cover art, shuffle, repeat and share buttons. The current song is read
 * as dataParcer.get(pos[songPos]): pos is a permutation of playlist indices that shuffle rewrites,
 * and songPos indexes into it. Playing a song runs in a fixed order: start() asks ClientRest for a
 * session id, full-track flag and SLF name, may run the Download task to fetch the lyric file, and
 * then startStreamingAudio() builds a StreamingMediaPlayer from those fields. SLFMgr pulls
 * playback time through GetCurrentTime and pushes lyric lines through OnLyricsChange, which hands
 * them to the UI thread via mHandler. The skipGen counter is shared by the click handlers,
 * onDestroy and the delayed restart threads started on forward and backward.
 */
package com.lorvidor.streaming;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mediacanvas.slfandroid.LyricsChangeInterface;
import com.mediacanvas.slfandroid.MediaTimeInterface;
import com.mediacanvas.slfandroid.SLFMgr;
import com.lorvidor.bean.DataList;
import com.lorvidor.bean.SongParcelable;
import com.lorvidor.db.TodoDbAdapter;
import com.lorvidor.fermyth.utilities.clickListener;
import com.lorvidor.http.Melon;
import com.lorvidor.http.SongDetail;
import com.lorvidor.http.Splash;
import com.lorvidor.http.postFacebook;
import com.lorvidor.http.postTwitter;
import com.lorvidor.lib.TaskListener;
import com.lorvidor.menu.MenuFunction;
import com.lorvidor.task.InternetChecking;
import com.lorvidor.task.UrlShorteningTask;
import com.lorvidor.util.BitlyAndroid;
import com.lorvidor.util.LogWrapper;
import com.lorvidor.util.Utils;
import com.ixnelin.melon.R;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Implements the two lyric-engine callbacks (time source and line change) and TaskListener, which
 * receives the URL shortening result in onTaskCompleted.
 */
public class MainStreaming extends Activity implements MediaTimeInterface,
		LyricsChangeInterface, TaskListener {

	/**
	 * Menu ids are offsets from Menu.FIRST; populateMenu registers them and applyMenuChoice
	 * switches on the same values.
	 */
	public static final int MenuMelOn = Menu.FIRST + 1;
	public static final int MenuSleep = Menu.FIRST + 2;
	public static final int MenuAbout = Menu.FIRST + 3;
	public static final int MenuClose = Menu.FIRST + 4;
	public static final int MenuSetting = Menu.FIRST + 5;

	// Lyric constants
	private static final int SET_LYRICS = 0;
	private static final String TAG = "MainStreaming";
	/**
	 * Request id given to UrlShorteningTask and matched in onTaskCompleted, so only that task's
	 * reply opens the share dialog.
	 */
	private static final int SHORTENING_URL_TASK = 1;

	// Layout components
	Button buttonPlayPause;
	Button buttonStop;
	Button buttonForward;
	Button buttonBackward;
	Button buttonShuffle;
	Button buttonRepeat;
	TextView artist;
	TextView album;
	ImageView coverAlbum;
	/**
	 * Static, so the chosen mode outlives a single instance of this screen within the process; the
	 * repeat button cycles it 0, 1, 2, 0.
	 */
	static int repeatStat = 2; // 0: repeat off, 1: repeat one, 2: repeat all

	// Attributes
	private TodoDbAdapter dbHelper;
	Cursor cursor;
	private StreamingMediaPlayer audioStreamer;
	TextView song;
	
	ImageView imgalbum;
	ImageView imgartist;

	private int albumID;

	/**
	 * These three are filled by start() from the ClientRest reply and read later by
	 * startStreamingAudio, so start() must run first for each song.
	 */
	private String SessionID = "";
	private String FullTrack = "";
	private String SlfFile = "";

	private boolean isPlaying;
	int userId = 0;
	int songId = 0;
	int logStatus = 0;
	/**
	 * Index into pos, not into dataParcer; the song index is pos[songPos].
	 */
	int songPos = 0;
	int shuffleStat = 0; // 0 = not shuffle, 1 = shuffle
	/**
	 * Permutation of 0..size-1; identity order until shuffle is turned on.
	 */
	int pos[];
	SongParcelable dataParcer;
	// Bumped to cancel a pending delayed restart after a skip.
	volatile int skipGen = 0;

	// GUI
	TextView currTime;

	SharedPreferences pref;

	// SLFManager
	SLFMgr m_slfMgr = null;

	private String m_strLyrics = "";
	private String m_strLyrics2 = "";
	/**
	 * Starts at -1 so the first OnLyricsChange call, whatever its index, is treated as a change
	 * and displayed.
	 */
	private int m_nCurLineIndex = -1;
	TextView lyric;
	TextView lyric2;
	private postFacebook postFacebook;
	private postTwitter postTwitter;

	MenuFunction menuFunction;
	String PATH_LYRICS = Environment.getExternalStorageDirectory()
			+ "/download/melon/lyrics/";
	
	InternetChecking checkInternet;
	Display display;

	/**
	 * Builds the screen, mirrors the playlist into the local streaming table, loads the cover and
	 * starts streaming the song chosen by the caller.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.playstreaming);

		// If the other player screen left status "playsong", its SongDetail player is paused and
		// rewound to zero before this screen streams.
		pref = getSharedPreferences("playing", Context.MODE_PRIVATE);
		String status = pref.getString("status", "");
		if ("playsong".equals(status)) {
			SongDetail.getInstance().pause();
			SongDetail.getInstance().seekTo(0);
		}

		checkInternet = new InternetChecking(this);

		dbHelper = new TodoDbAdapter(this);
		m_slfMgr = new SLFMgr();
		m_slfMgr.SetMediaTimeInterface(this);
		m_slfMgr.SetLyricsChangeInterface(this);

		// Get Bundle class from Play Song
		Bundle bundle = this.getIntent().getExtras();

		// The same pref field is reused, now pointing at the login preferences; userId 0 means no
		// logged-in user and limits playback later.
		pref = getSharedPreferences("login", Context.MODE_PRIVATE);
		userId = pref.getInt("userId", 0);
		logStatus = pref.getInt("logStatus", 0);

		// The extras must carry songId, dataParcer and pos; getExtras() returning null would make
		// this line throw.
		songId = bundle.getInt("songId");
		String songName = bundle.getString("songName");
		String artistName = bundle.getString("artistName");
		String albumName = bundle.getString("albumName");
		dataParcer = (SongParcelable) bundle.getParcelable("dataParcer");
		songPos = bundle.getInt("pos");

		albumID = bundle.getInt("albumID");
		LogWrapper.d(TAG, "Player albumID : " + Integer.toString(albumID));

		artist = (TextView) findViewById(R.id.artist);
		song = (TextView) findViewById(R.id.song);
		album = (TextView) findViewById(R.id.album);
		currTime = (TextView) findViewById(R.id.currenttime);
		playTime = (TextView) findViewById(R.id.playtime);
		coverAlbum = (ImageView) findViewById(R.id.cover);
		lyric = (TextView) findViewById(R.id.lyric);
		lyric.setText("");
		lyric2 = (TextView) findViewById(R.id.lyric2);
		lyric2.setText("");
		currTime.setVisibility(0);
		currTime.setText("00:00");
		imgalbum = (ImageView) findViewById(R.id.TxtAlbum);
		imgartist = (ImageView) findViewById(R.id.TxtArtist);

		artist.setText(artistName);
		song.setText(songName);
		album.setText(albumName);

		// pos is set to the identity order and every song is added to the streaming table; later
		// code indexes pos, so at least one song is expected.
		if (dataParcer.size() > 0) {
			pos = new int[dataParcer.size()];
			dbHelper.open();
			for (int i = 0; i < dataParcer.size(); i++) {
				pos[i] = i;
				dbHelper.addSongStreaming(dataParcer.get(i));
			}
		}

		menuFunction = new MenuFunction(MainStreaming.this,
				MainStreaming.this, userId, logStatus);

		// Records that this screen now owns playback, the counterpart of the "playsong" check
		// above.
		SharedPreferences pref = getSharedPreferences("playing", Context.MODE_PRIVATE);
		pref.edit().putString("status", "streaming").commit();

		// melakukan load cover album

		Thread coverThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs on the worker thread because getAlbumCoverPath and the image fetch both
				// block on the network.
				String albumImg = getAlbumCoverPath(dataParcer.get(
						pos[songPos]).getAlbumId());
				LogWrapper.d(TAG, "Album Cover : " + albumImg);
				// "false" is the sentinel getAlbumCoverPath returns when offline or when the album
				// request fails.
				if (albumImg != "false") {
					try {
						Bitmap bitmap = BitmapFactory.decodeStream((InputStream) new URL(
								"http://music.example/file.do?fileuid=" + albumImg).getContent());
						if (bitmap != null) {
							// The view update is posted to the UI thread because views can only be
							// touched there.
							MainStreaming.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									coverAlbum.setImageBitmap(bitmap);
									// Saving as <albumId>.png is what lets checkAlbumCover find
									// the image on the next visit and skip the download.
									saveImage(bitmap,
											dataParcer.get(pos[songPos])
													.getAlbumId());
								}

							});
						} else {
							showDefaultCover();
						}
					} catch (Exception e) {
						showDefaultCover();
						LogWrapper.e(TAG, "Album Cover Exception Occurred : " + e.getMessage(), e);
					}
				} else {
					showDefaultCover();
				}
			}
		});

		if (coverThread.isAlive()) {
			coverThread.stop();
		}
		// The cached file on external storage is used when present; otherwise the worker thread
		// fetches, shows and caches the cover.
		if (this.checkAlbumCover(dataParcer.get(pos[songPos]).getAlbumId())) {
			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Drawable d = Drawable.createFromPath((Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ "/download/melon/album/" + dataParcer.get(pos[songPos]).getAlbumId()+".png"));
					coverAlbum.setImageDrawable(d);
				}

			});

			LogWrapper.d(TAG, "Image from SD Card");

		} else {

			LogWrapper.d(TAG, "Image from MAPI");

			coverThread.start();

		}

		Button buttonFacebook = (Button) this.findViewById(R.id.facebook);
		buttonFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share dialog is built at click time, so it reflects whichever song is
				// current then, after skips or shuffle.
				postFacebook = new postFacebook(
						MainStreaming.this,
						MainStreaming.this,
						dataParcer.get(pos[songPos]).getArtistName(),
						dataParcer.get(pos[songPos]).getSongName(),
						dataParcer.get(pos[songPos]).getSongId(),
						dataParcer.get(pos[songPos]).getAlbumId());
				postFacebook.show();
			}
		});

		Button buttonTwitter = (Button) this.findViewById(R.id.twitter);
		buttonTwitter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//generate shortlink hanya untuk LP ALBUM				
				if (albumID != 0) {
					// The shortened link comes back asynchronously in onTaskCompleted; when
					// albumID is 0 a fixed short link is used at once.
					UrlShorteningTask shortenerTask = new UrlShorteningTask(
							MainStreaming.this, SHORTENING_URL_TASK,
							new ProgressDialog(MainStreaming.this));
					Utils.executeTask(shortenerTask,
							new String[] { "http://music.example/album/detail.do?albumId=" + albumID });
				} else {
					postTwitter = new postTwitter(MainStreaming.this, dataParcer
							.get(pos[songPos]).getArtistName(), dataParcer.get(
							pos[songPos]).getSongName(), "http://bit.ly/S0caa7");
					postTwitter.show();
				}
			}
		});

		buttonPlayPause = (Button) findViewById(R.id.playpause);
		buttonStop = (Button) findViewById(R.id.stop);
		buttonForward = (Button) findViewById(R.id.forward);
		buttonBackward = (Button) findViewById(R.id.backward);
		buttonShuffle = (Button) findViewById(R.id.shuffle);
		buttonRepeat = (Button) findViewById(R.id.repeat);
		coverAlbum = (ImageView) findViewById(R.id.cover);

		buttonRepeat.setBackgroundResource(R.drawable.btn_repeat_all_s);
		// The pause icon is shown up front because streaming starts automatically at the end of
		// onCreate.
		buttonPlayPause.setBackgroundResource(R.drawable.btn_pause_s);

		buttonPlayPause
				.setOnClickListener(buttonPlayPauseOnClickListener);
		buttonStop.setOnClickListener(buttonStopOnClickListener);
		buttonShuffle.setOnClickListener(buttonShuffleOnClickListener);
		buttonRepeat.setOnClickListener(buttonRepeatOnClickListener);
		buttonForward.setOnClickListener(buttonForwardOnClickListener);
		buttonBackward.setOnClickListener(buttonBackwardOnClickListener);

		// Listener button bottom
		clickListener cl = new clickListener(this.getApplicationContext(),
				MainStreaming.this);
		cl.setUserLog(userId, logStatus);
		Button buttonHome = (Button) findViewById(R.id.home);
		buttonHome.setOnClickListener(cl);
		Button buttonLibrary = (Button) findViewById(R.id.library);
		buttonLibrary.setOnClickListener(cl);
		Button buttonPlaylist = (Button) findViewById(R.id.playlist);
		buttonPlaylist.setOnClickListener(cl);
		Button buttonSetting = (Button) findViewById(R.id.setting);
		buttonSetting.setBackgroundResource(R.drawable.setting1);
		Button buttonSearch = (Button) findViewById(R.id.search);
		buttonSearch.setOnClickListener(cl);

		// Before Honeycomb the activity manages this cursor; from Honeycomb on,
		// closeUnmanagedCursor closes it before it is replaced or on destroy.
		dbHelper.open();
		cursor = dbHelper.fetchSongStreaming(dataParcer.get(pos[songPos])
				.getSongId());
		if (VERSION.SDK_INT < VERSION_CODES.HONEYCOMB) {
			this.startManagingCursor(cursor);
		}
		dbHelper.close();
		// Shows the song length, then requests a session, which leads to the lyric download and
		// streaming.
		playTime(songId);
		// Start streaming
		start(userId, songId);

	}
	
	/**
	 * Posts to the UI thread, so the cover worker threads can call it directly.
	 */
	private void showDefaultCover() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				coverAlbum.setImageResource(R.drawable.melon);
			}
		});
	}

	/**
	 * Only closes on Honeycomb and later, because on older versions startManagingCursor hands the
	 * cursor's lifetime to the activity.
	 */
	private void closeUnmanagedCursor() {
		if (VERSION.SDK_INT >= VERSION_CODES.HONEYCOMB && cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Used on the failure path of DownloadLyric so a close error is logged instead of hiding the
	 * original exception.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				LogWrapper.e(TAG, "Exception Occurred : " + e.getMessage(), e);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Raising skipGen makes any pending delayed-restart thread find a mismatch and leave the
		// player stopped after the screen is gone.
		skipGen++;
		closeUnmanagedCursor();
		super.onDestroy();
	}

	/**
	 * The order argument, not the add order, decides placement: Setting (order 2) appears between
	 * Sleep and About.
	 */
	public void populateMenu(Menu menu) {
		menu.setQwertyMode(true);

		MenuItem melon = menu.add(0, MenuMelOn, 0, "MelOn");
		melon.setAlphabeticShortcut('m');
		melon.setIcon(R.drawable.menu_melon);

		MenuItem sleep = menu.add(0, MenuSleep, 1, "Sleep");
		sleep.setAlphabeticShortcut('n');
		sleep.setIcon(R.drawable.menu_sleeptimer);

		MenuItem about = menu.add(0, MenuAbout, 3, "About");
		about.setAlphabeticShortcut('a');
		about.setIcon(R.drawable.iconmelon);
		
		MenuItem close = menu.add(0, MenuClose, 4, "Close");
		close.setAlphabeticShortcut('c');
		close.setIcon(R.drawable.menu_close);

		MenuItem setting = menu.add(0, MenuSetting, 2, "Setting");
		setting.setAlphabeticShortcut('s');
		setting.setIcon(R.drawable.setting_icon);

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time it is shown; clearing first keeps items from being added
		// twice.
		menu.clear();
		populateMenu(menu);
		return (super.onCreateOptionsMenu(menu));
	}

	/**
	 * Returns false for unknown ids so onOptionsItemSelected falls through to the superclass;
	 * Sleep is consumed with no action.
	 */
	public boolean applyMenuChoice(MenuItem item) {
		boolean returnValue = true;
		switch (item.getItemId()) {
		case MenuMelOn:
			menuFunction.doMenuMelon();
			break;
		case MenuSleep:
			break;
		case MenuAbout:
			menuFunction.doMenuAbout();
			break;
		case MenuSetting:
			menuFunction.doMenuSetting();
			break;
		case MenuClose:
			menuFunction.doMenuClose();
			break;
		default:
			returnValue = false;
			break;
		}
		return returnValue;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return applyMenuChoice(item) || super.onOptionsItemSelected(item);
	}

	View.OnClickListener buttonPlayPauseOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Bumping skipGen cancels a pending restart from a recent skip, so a manual pause is
			// not undone when that thread wakes up.
			skipGen++;
			if (StreamingMediaPlayer.getMediaPlayer().isPlaying()) {
				StreamingMediaPlayer.getMediaPlayer().pause();
				buttonPlayPause.setBackgroundResource(R.drawable.btn_play_s);
			} else {
				StreamingMediaPlayer.getMediaPlayer().start();
				// Resuming playback also restarts the streamer's progress updates.
				audioStreamer.startPlayProgressUpdater();
				buttonPlayPause.setBackgroundResource(R.drawable.btn_pause_s);
			}

			isPlaying = !isPlaying;

		}
	};

	View.OnClickListener buttonStopOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Also cancels a pending restart; the player is paused at position zero, so play
			// starts the song again from the beginning.
			skipGen++;
			StreamingMediaPlayer.getMediaPlayer().pause();
			StreamingMediaPlayer.getMediaPlayer().seekTo(0);

			buttonPlayPause.setBackgroundResource(R.drawable.btn_play_s);
			currTime.setText("00:00");
		}
	};

	/**
	 * Created as a field during activity construction on the main thread, so its messages run on
	 * the UI thread whichever thread OnLyricsChange is called from.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_LYRICS:
				// Reads the fields at delivery time, so it shows the latest pair stored by
				// OnLyricsChange.
				lyric.setText(m_strLyrics);
				lyric2.setText(m_strLyrics2);
				break;
			default:
				break;
			}
		}
	};

	View.OnClickListener buttonShuffleOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Turning shuffle off restores the identity order. Turning it on permutes pos in
			// place. Either way songPos is moved so it still points at the current song.
			if (shuffleStat != 0) {
				shuffleStat = 0;
				// Example: pos [3,2,0,1] with songPos 1 points at song 2; songPos becomes pos[1] =
				// 2, which is song 2 again once pos is back to [0,1,2,3].
				songPos = pos[songPos];
				for (int i = 0; i < dataParcer.size(); i++) {
					pos[i] = i;
				}
				buttonShuffle.setBackgroundResource(R.drawable.btn_shuffle_off);
			} else {
				shuffleStat = 1;
				// Example: pos [0,1,2,3], songPos 2, so current is 2; after a shuffle to [3,2,0,1]
				// the loop finds 2 at index 1 and sets songPos to 1.
				int current = pos[songPos];
				shuffleArray(pos);
				for (int i = 0; i < pos.length; i++) {
					if (pos[i] == current) {
						songPos = i;
					}
				}
				buttonShuffle.setBackgroundResource(R.drawable.btn_shuffle_on);
			}

		}
	};

	View.OnClickListener buttonRepeatOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Each press advances the mode and swaps the icon: off (0) to one (1) to all (2) and
			// back to off.
			if (repeatStat == 0) {
				repeatStat = 1;
				buttonRepeat.setBackgroundResource(R.drawable.btn_repeat_one_s);
			} else if (repeatStat == 1) {
				repeatStat = 2;
				buttonRepeat.setBackgroundResource(R.drawable.btn_repeat_all_s);
			} else {
				repeatStat = 0;
				buttonRepeat.setBackgroundResource(R.drawable.btn_repeat_s);
			}

		}
	};

	View.OnClickListener buttonForwardOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The thread reads pos[songPos] only when it runs, so it sees the index chosen below;
			// it is started only when no cached cover exists.
			Thread coverThread = new Thread(new Runnable() {

				@Override
				public void run() {
					String albumImg = getAlbumCoverPath(dataParcer.get(
							pos[songPos]).getAlbumId());
					LogWrapper.d(TAG, "Album Cover : " + albumImg);
					if (albumImg != "false") {
						try {
							final Bitmap bitmap = BitmapFactory
									.decodeStream((InputStream) new URL(
											"http://music.example/file.do?fileuid=" + albumImg)
											.getContent());
							if (bitmap != null) {
								MainStreaming.this.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										coverAlbum.setImageBitmap(bitmap);
										saveImage(
												bitmap,
												dataParcer.get(pos[songPos])
														.getAlbumId());
									}

								});
							} else {
								showDefaultCover();
							}
						} catch (Exception e) {
							showDefaultCover();
							LogWrapper.e(TAG, "Exception Occurred : "
									+ e.getMessage());
						}
					} else {
						showDefaultCover();
					}
				}
			});
			if (coverThread.isAlive()) {
				coverThread.stop();
			}
			if (repeatStat == 1) {
				// Repeat one keeps songPos on the current song.
			} else {
				// With repeat one (1) the index stays put, so forward replays the same song from
				// the start.
				songPos++;
			}
			// With repeat off at the end, songPos is clamped to the last index and nothing else
			// happens. Example: size 3, songPos 2 becomes 3, then 2 again, and the playing song
			// continues.
			if (repeatStat == 0 && songPos >= dataParcer.size()) {
				songPos = dataParcer.size() - 1;
			} else {

				// With repeat all, running past the end wraps to the first entry: size 3, songPos
				// 3 becomes 0.
				if (songPos >= dataParcer.size() && repeatStat == 2) {
					songPos = 0;
				}

				if (checkAlbumCover(dataParcer.get(pos[songPos]).getAlbumId())) {
					MainStreaming.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Drawable d = Drawable
									.createFromPath((Environment
											.getExternalStorageDirectory()
											.getAbsolutePath()
											+ "/download/melon/album/"
											+ dataParcer.get(pos[songPos])
													.getAlbumId() + ".png"));
							coverAlbum.setImageDrawable(d);
						}

					});

					LogWrapper.d(TAG, "image from SD Card");
				} else {
					// The bundled placeholder is shown at once while the worker thread fetches the
					// real cover.
					coverAlbum.setImageResource(R.drawable.melon);
					LogWrapper.d(TAG, "image from MAPI");

					coverThread.start();

				}

				// Stops lyric sync for the old song; "Preparing..." stays until OnLyricsChange
				// sends a line for the new song.
				m_slfMgr.StopSLF();
				lyric.setText("Preparing...");
				lyric2.setText("");
				slfLyric = false;
				String songName = dataParcer.get(pos[songPos]).getSongName();
				String artistName = dataParcer.get(pos[songPos])
						.getArtistName();
				String albumName = dataParcer.get(pos[songPos]).getAlbumName();
				artist.setText(artistName);
				song.setText(songName);
				album.setText(albumName);
				// The player is rewound and paused, then a background thread restarts it after 10
				// seconds unless the user pauses, stops or leaves first. The pause icon is shown
				// during that wait.
				StreamingMediaPlayer.getMediaPlayer().seekTo(0);
				StreamingMediaPlayer.getMediaPlayer().pause();
				buttonPlayPause.setBackgroundResource(R.drawable.btn_pause_s);
				// Captures this skip's generation; any later pause, stop, skip or onDestroy raises
				// skipGen, so the check after the sleep fails. Example: skip gives gen 5, a pause
				// makes skipGen 6, and the waking thread does not start the player.
				final int gen = ++skipGen;
				Thread th = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// An interrupted sleep is only logged; the generation check still
							// decides whether to start.
							Thread.sleep(10000);
						} catch (Exception e) {
							LogWrapper.e(TAG, "Exception Occurred : "
									+ e.getMessage(), e);
						}
						if (gen == skipGen) {
							StreamingMediaPlayer.getMediaPlayer().start();
						}
					}
				});
				th.start();
				// Shows the new song's length, then requests a new session, which streams the new
				// song.
				playTime(dataParcer.get(pos[songPos]).getSongId());
				start(userId, dataParcer.get(pos[songPos]).getSongId());
			}
		}

	};

	View.OnClickListener buttonBackwardOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Mirrors the forward handler, moving one entry back with the same cover, lyric and
			// delayed-restart steps.
			Thread coverThread = new Thread(new Runnable() {

				@Override
				public void run() {
					String albumImg = getAlbumCoverPath(dataParcer.get(
							pos[songPos]).getAlbumId());
					LogWrapper.d(TAG, "Album Cover : " + albumImg);
					if (albumImg != "false") {
						try {
							final Bitmap bitmap = BitmapFactory
									.decodeStream((InputStream) new URL(
											"http://music.example/file.do?fileuid=" + albumImg)
											.getContent());
							if (bitmap != null) {
								MainStreaming.this.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										coverAlbum.setImageBitmap(bitmap);
										saveImage(
												bitmap,
												dataParcer.get(pos[songPos])
														.getAlbumId());
									}

								});
							} else {
								showDefaultCover();
							}
						} catch (Exception e) {
							showDefaultCover();
							LogWrapper.e(TAG, "Exception Occurred : "
									+ e.getMessage(), e);
						}
					} else {
						showDefaultCover();
					}
				}
			});
			if (coverThread.isAlive()) {
				coverThread.stop();
			}
			if (repeatStat == 1) {
				// Repeat one keeps songPos on the current song.
			} else {
				songPos--;
			}
			// With repeat off at the start, songPos is clamped to 0 and nothing else happens, so
			// the current song keeps playing.
			if (repeatStat == 0 && songPos < 0) {
				songPos = 0;
			} else {
				// With repeat all, stepping before the start wraps to the last entry: size 3,
				// songPos -1 becomes 2.
				if (songPos < 0 && repeatStat == 2) {
					songPos = dataParcer.size() - 1;
				}
				if (checkAlbumCover(dataParcer.get(pos[songPos]).getAlbumId())) {
					MainStreaming.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Drawable d = Drawable
									.createFromPath((Environment
											.getExternalStorageDirectory()
											.getAbsolutePath()
											+ "/download/melon/album/"
											+ dataParcer.get(pos[songPos])
													.getAlbumId() + ".png"));
							coverAlbum.setImageDrawable(d);
						}

					});
					LogWrapper.d(TAG, "Image from SD Card");
				} else {
					coverAlbum.setImageResource(R.drawable.melon);
					LogWrapper.d(TAG, "Image from MAPI");

					coverThread.start();

				}

				m_slfMgr.StopSLF();
				lyric.setText("Preparing...");
				lyric2.setText("");
				slfLyric = false;
				String songName = dataParcer.get(pos[songPos]).getSongName();
				String artistName = dataParcer.get(pos[songPos])
						.getArtistName();
				String albumName = dataParcer.get(pos[songPos]).getAlbumName();
				artist.setText(artistName);
				song.setText(songName);
				album.setText(albumName);
				StreamingMediaPlayer.getMediaPlayer().seekTo(0);
				StreamingMediaPlayer.getMediaPlayer().pause();
				buttonPlayPause.setBackgroundResource(R.drawable.btn_pause_s);
				final int gen = ++skipGen;
				Thread th = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(10000);
						} catch (Exception e) {
							LogWrapper.e(TAG, "Exception Occurred : "
									+ e.getMessage(), e);
						}
						if (gen == skipGen) {
							StreamingMediaPlayer.getMediaPlayer().start();
						}
					}
				});
				th.start();
				playTime(dataParcer.get(pos[songPos]).getSongId());
				start(userId, dataParcer.get(pos[songPos]).getSongId());
			}
		}

	};

	/**
	 * Replaces any previous streamer with one for the current song and starts it with the session
	 * id and SLF name stored by start().
	 */
	private void startStreamingAudio() {
		try {
			ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
			if (audioStreamer != null) {
				// The old streamer is interrupted before the new one is created.
				audioStreamer.interrupt();
			}
			audioStreamer = new StreamingMediaPlayer(getApplicationContext(),
					progressBar, userId, dataParcer.get(pos[songPos])
							.getSongId(), this); // userId, songId, audioStream

			dbHelper.open();
			// The old cursor is closed before the field is replaced, so it does not stay open.
			closeUnmanagedCursor();
			cursor = dbHelper.fetchSongStreaming(dataParcer.get(pos[songPos])
					.getSongId());
			if (VERSION.SDK_INT < VERSION_CODES.HONEYCOMB) {
				this.startManagingCursor(cursor);
			}
			LogWrapper.d(TAG, "SessionID = " + SessionID);
			LogWrapper.d(TAG, "FullTrack = " + FullTrack);
			LogWrapper.d(TAG, "SlfFile = " + SlfFile);
			// Default playback length is 60 seconds; only a logged-in user whose FullTrack flag is
			// not "N" gets the stored length from column 8.
			int duration = 60;
			if (userId != 0 && !FullTrack.equalsIgnoreCase("N"))
				duration = cursor.getInt(8);
			dbHelper.close();

			LogWrapper.d(TAG, "StartStreamingAudio userId = " + userId + " SongId = " + dataParcer.get(pos[songPos]).getSongId() + " Duration = " + duration);
			
			audioStreamer
					.startStreaming(
							"http://dn.music.example:8100/drm/download/streaming.jsp?sessionId="
									+ SessionID, SlfFile, 2000, duration);
		} catch (IOException ex) {
			LogWrapper.e(TAG, "IOException Occurred : " + ex.getMessage(), ex);
		}

	}

	/**
	 * Blocking lookup of the large album image path; returns "false" when offline or when the
	 * request reports "false", otherwise the path parsed by Gson into DataList. It is only called
	 * from worker threads.
	 */
	String getAlbumCoverPath(int albumID) {
		
		boolean internetStat = checkInternet.isInternetOn();
		String albumCover = "false";
		if (internetStat) {
			// get album detail
			String ins = Splash.conn.httpMelonGetString("http://203.0.113.10:8000/mapi/albums/"
					+ Integer.toString(albumID),Melon.ClientType.C,"");

			// parsing to GSON
			if (!ins.equalsIgnoreCase("false")) {
				Gson gson = new Gson();
				DataList objs = gson.fromJson(ins, DataList.class);
				albumCover = objs.getAlbumLImgPath();

			} else {
				LogWrapper.e(TAG, "SongDetail - getAlbumCoverPath failed!");
				albumCover = "false";
			}
		} else {
			albumCover = "false";
		}
		return albumCover;
	}

	/**
	 * Synchronous session request: the ClientRest reply is stored in the three fields before
	 * anything else, since startStreamingAudio reads them.
	 */
	public void start(int userId, int songId) {
		LogWrapper.d(TAG,"SongId = " + songId + " - UserId = " + userId);

		ClientRest cr = new ClientRest();
		cr.clientStreaming(userId, songId);

		SessionID = cr.getSessionID();
		FullTrack = cr.getFullTrack();
		SlfFile = cr.getSlfFile();
		LogWrapper.d(TAG,"SessionId = " + SessionID + " - FullTrack = " + FullTrack
				+ " - SlfFile = " + SlfFile);

		// A session id of "0" means the server refused; a long toast (duration 1 equals
		// LENGTH_LONG) is shown and the screen closes.
		if ("0".equals(SessionID)) {
			Toast.makeText(MainStreaming.this,
					"Can not play streaming because server problem, please try again", 1)
					.show();
			this.finish();
		} else {

			// update streaming = Y
			dbHelper.open();
			// Marks the current song as streamed in the local table before re-reading its row.
			dbHelper.updatePlayStreaming(dataParcer.get(pos[songPos]).getSongId());

			closeUnmanagedCursor();
			cursor = dbHelper.fetchSongStreaming(songId);
			if (VERSION.SDK_INT < VERSION_CODES.HONEYCOMB) {
				this.startManagingCursor(cursor);
			}

			// Column 9 of the streaming row holds the lyric flag checked below.
			String textLyric = cursor.getString(9);

			dbHelper.close();

			LogWrapper.d(TAG,"GettextLyric = " + textLyric);

			// In the first branch, Download fetches the lyric file and starts streaming from its
			// onPostExecute; otherwise streaming starts at once with a "no lyric" toast.
			if (textLyric.equalsIgnoreCase("Y") || SlfFile != "kosong") {
				Download task = new Download();
				Utils.executeTask(task);
			} else {
				Toast.makeText(this, "Song no lyric", Toast.LENGTH_LONG).show();
				startStreamingAudio();

			}

		}
	}

	TextView playTime;

	// perlu function shuffle
	static void shuffleArray(int[] ar) {
		// Fisher-Yates shuffle in place, walking from the end; at i = 0, nextInt(1) is 0, so the
		// last step swaps an element with itself.
		Random rnd = new Random();
		for (int i = ar.length - 1; i >= 0; i--) {
			int index = rnd.nextInt(i + 1);
			// Simple swap
			int a = ar[index];
			ar[index] = ar[i];
			ar[i] = a;
		}
	}

	/**
	 * A guest (userId 0) always sees 1:00, matching the 60-second limit in startStreamingAudio;
	 * otherwise column 8 is read as a length in seconds.
	 */
	public void playTime(int songId) {
		if (userId == 0) {
			double mins = Math.floor(1);
			int secs = 0;
			String second;

			if (secs < 10) {
				second = "0" + secs;
			} else {
				second = "" + secs;
			}

			playTime.setText((int) mins + ":" + second);
		} else {
			dbHelper.open();
			closeUnmanagedCursor();
			cursor = dbHelper.fetchSongStreaming(songId);
			if (VERSION.SDK_INT < VERSION_CODES.HONEYCOMB) {
				this.startManagingCursor(cursor);
			}

			LogWrapper.d(TAG, "Cursor fetchsong = " + cursor.getInt(8)
					+ " - Cursor pos = " + cursor.getInt(9));

			// Example: 215 seconds gives floor(3.58) = 3 minutes and 35 seconds, shown as "3:35";
			// 62 gives "1:02" thanks to the zero padding.
			double mins = Math.floor(cursor.getInt(8) / 60.0);
			int secs = (int) (cursor.getInt(8) % 60);
			String second;

			if (secs < 10) {
				second = "0" + secs;
			} else {
				second = "" + secs;
			}

			// A length of zero or less shows "00:00" instead of "0:00".
			if (cursor.getInt(8) > 0) {
				playTime.setText((int) mins + ":" + second);
			} else
				playTime.setText("00:00");

			dbHelper.close();
		}
	}

	boolean stopSong = false;
	boolean slfLyric = false;

	/**
	 * Downloads the SLF lyric file for the current song into lyrics/<songId>.SLF and returns "1"
	 * on success or when the file already exists, and "0" on failure. Download.onPostExecute reads
	 * these two values.
	 */
	public String DownloadLyric(String urlLyric) {

		ByteArrayBuffer baf = new ByteArrayBuffer(50);

		// Get file
		String PATH = Environment.getExternalStorageDirectory()
				+ "/download/melon/";
		File file = new File(PATH + "lyrics/");
		// The lyrics folder is created when missing; the log records whether mkdirs succeeded and
		// whether the parent folder exists.
		if (!file.exists()) {
			boolean mkdirStat = file.mkdirs();
			LogWrapper
					.d(TAG,
							"Path lyrics created:"
									+ file.getAbsolutePath()
									+ ":"
									+ mkdirStat
									+ ", "
									+ new File(PATH)
											.exists());
		}

		File outputFile = new File(PATH + "lyrics/"
				+ dataParcer.get(pos[songPos]).getSongId() + ".SLF");
		
			String statDwn;

			if (!outputFile.exists()) {

				LogWrapper.d(TAG, "download lyric = " + PATH + "lyrics/"
						+ dataParcer.get(pos[songPos]).getSongId() + ".SLF");
				BufferedInputStream bis = null;
				FileOutputStream fos = null;

				try {
					
						// Authenticates the connection before the file download request.
						Splash.conn.httpMelonAuthenticate();
						InputStream ins = Splash.conn.httpMelonDownload("http://music.example/file.do?fileuid="+urlLyric, false);
						bis = new BufferedInputStream(ins);
						int current = 0;
						int nilai = 0;
						
						// Reads one byte at a time into a buffer that grows from 50 bytes, holding
						// the whole file in memory; a log line is written every 10000 bytes.
						while ((current = bis.read()) != -1) {
							baf.append((byte) current);
							nilai++;
							if(nilai == 10000){
								LogWrapper.d(TAG, "Still jalan - lyric");
								nilai = 0;
							}
						}
						
						// The output file is only created after the whole body has been read, so a
						// failed read leaves no file behind for the exists() check to find.
						fos = new FileOutputStream(outputFile);
						fos.write(baf.toByteArray());
						fos.close();

						bis.close();
						baf.clear();
						statDwn = "1";
						LogWrapper.d(TAG, "Download Success");
						return statDwn;
					
					

				} catch (Exception e) {
					LogWrapper.e(TAG, "Exception Occurred : " + e.getMessage(), e);
					closeQuietly(fos);
					closeQuietly(bis);
					statDwn = "0";
					return statDwn;

				}

			} else {
				statDwn = "1";
				LogWrapper.d(TAG, "Lyric exist");
				return statDwn;
			}
		
	}

	// SLFMgr

	@Override
	public int GetCurrentTime() {
		int nPlayerPos = 0;
		if (StreamingMediaPlayer.getMediaPlayer() != null && !stopSong) {
			nPlayerPos = StreamingMediaPlayer.getMediaPlayer()
					.getCurrentPosition();
		}
		return nPlayerPos;
	}

	@Override
	public int OnLyricsChange(int nCurIndex, String strFirst, String strSecond) {
		// Only a new line index stores the strings and posts an update; repeated calls for the
		// same line do nothing.
		if (m_nCurLineIndex != nCurIndex) {
			m_nCurLineIndex = nCurIndex;

			m_strLyrics = strFirst;
			m_strLyrics2 = strSecond;

			Message numsg = mHandler.obtainMessage(SET_LYRICS);
			// Removes an undelivered SET_LYRICS message before sending the new one, so at most one
			// update waits in the queue.
			mHandler.removeMessages(SET_LYRICS);
			mHandler.sendMessage(numsg);
		}

		return 0;
	}

	/**
	 * Formats the player position as zero-padded mm:ss. Example: 75300 ms becomes 75 seconds,
	 * which is "01:15".
	 */
	public void setCurTime() {
		String m = "0", s = "0";
		int min = Integer.parseInt(m);
		int sec = Integer.parseInt(s);
		currentTime = GetCurrentTime() / 1000;

		double mins = Math.floor(currentTime / 60.0);
		int secs = (int) currentTime % 60;

		sec = secs;
		min = (int) mins;

		if (sec < 10) {
			s = "0" + sec;
		} else {
			s = "" + sec;
		}

		if (min < 10) {
			m = "0" + min;
		} else {
			m = "" + min;
		}

		currTime.setText(m + ":" + s);
	};

	/**
	 * Static and updated on every setCurTime call, so it holds the last shown position in whole
	 * seconds.
	 */
	static int currentTime = 0;

	/**
	 * True only if <albumID>.png exists in the album cache folder. A missing folder is created and
	 * the result is false, which also lets saveImage write there later. A failed listing or any
	 * exception also gives false.
	 */
	public boolean checkAlbumCover(int albumID) {
		List<String> albumIDs;

		albumIDs = new ArrayList<String>();
		try {
			File f = new File(Environment.getExternalStorageDirectory()
					+ "/download/melon/album");

			if (!f.exists())
				f.mkdirs();
			else {
				File[] files = f.listFiles();
				if (files == null)
					return false;
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile()) {
						albumIDs.add(files[i].getName());
					}
				}
			}

		} catch (Exception e) {
			return false;
		}
		return albumIDs.contains(albumID+".png");
	}
	
	/**
	 * Writes the bitmap as <albumID>.png into the album cache folder that checkAlbumCover creates.
	 * PNG is lossless, so the quality value 75 has no effect. Returns false and logs on any
	 * failure; the callers shown ignore the result.
	 */
	public boolean saveImage(Bitmap bmImg, int albumID) {
		String filepath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		String extraPath = "/download/melon/album/" + albumID+".png";
		filepath = filepath + extraPath;

		try {

			FileOutputStream fos = new FileOutputStream(filepath);
			bmImg.compress(CompressFormat.PNG, 75, fos);
			fos.close();

			LogWrapper.d(TAG, "Image saved to : " + filepath);
			return true;

		} catch (Exception e) {
			LogWrapper.e(TAG, "Exception Occurred : " + e.getMessage(), e);
			return false;
		}
	}
	@Override
	public void onTaskCompleted(Object response, int id) {
		switch (id) {
		case SHORTENING_URL_TASK:
			// A null reply is ignored and no share dialog opens.
			if (response == null) {
				return;
			} else if (response instanceof BitlyAndroid.BitlyReply) {
				 LogWrapper.i(TAG, "onTaskCompleted");
				BitlyAndroid.BitlyReply reply = (BitlyAndroid.BitlyReply) response;
				// Success needs error code 0 and status "OK"; any other reply falls back to the
				// fixed short link.
				if (reply.errorCode.intValue() == 0 && reply.statusCode.equalsIgnoreCase("OK")) {
					postTwitter = new postTwitter(MainStreaming.this,
							dataParcer.get(pos[songPos]).getArtistName(),
							dataParcer.get(pos[songPos]).getSongName(), ((BitlyAndroid.BitlyReply) response).result.shortUrl);
					postTwitter.show();
				} else {
					postTwitter = new postTwitter(MainStreaming.this,
							dataParcer.get(pos[songPos]).getArtistName(),
							dataParcer.get(pos[songPos]).getSongName(), "http://bit.ly/S0caa7");
					postTwitter.show();
				}
			}
			break;
		}
	}
	
	// Fetches the lyric info and downloads the SLF file before streaming
	private class Download extends AsyncTask<String, Void, String> {
		private final String TAG = Download.class.getName();
		private final ProgressDialog dialog = new ProgressDialog(
				MainStreaming.this);

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Check Lyric...");
			dialog.show();

		}

		@Override
		protected String doInBackground(String... urls) {
			
			// Blocking request for the current song's lyric info, done in doInBackground to stay
			// off the UI thread.
			String ins = Splash.conn.httpMelonGetString("http://203.0.113.10:8000/mapi/songs/"
							+ dataParcer.get(pos[songPos]).getSongId()
							+ "/lyric",Melon.ClientType.C,"");
				

			// parsing to GSON
			LogWrapper.d(TAG, "Link lyric = "
					+ "http://203.0.113.10:8000/mapi/songs/"
					+ dataParcer.get(pos[songPos]).getSongId() + "/lyric"+Utils.getAuthMapi(Melon.ClientType.C));
			String statuss;
			 if (ins != null && !ins.equalsIgnoreCase("false")) {
				Gson gson = new Gson();
				DataList objs = gson.fromJson(ins, DataList.class);
				// A path longer than 10 characters is treated as usable and downloaded; a shorter
				// or missing path falls through and returns the raw response text.
				if(objs.getSlfLyricFilePath()!=null && objs.getSlfLyricFilePath().length()>10)
				{
					String slfFilePath = objs.getSlfLyricFilePath();
					statuss = DownloadLyric(slfFilePath);
					return statuss;
				}
			} else {
				// A null response or "false" yields "0", which onPostExecute reports as a failed
				// lyric download.
				statuss = "0";
				return statuss;
			}
			return ins;
		}

		@Override
		protected void onPostExecute(String entity) {
			// Dismissed only if still showing, since it may already be gone.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			LogWrapper.d(TAG, "Entity = " + entity);

			// Any non-null result, including "0" and the raw response text, still starts
			// streaming; only a null result shows an error toast and leaves audio stopped.
			if (entity != null) {
				if (entity.equals("0")) {
					Toast.makeText(MainStreaming.this, "Download lyric failed",
							Toast.LENGTH_LONG).show();
				} else if (entity.equals("1")) {
				}

				startStreamingAudio(); // buat streaming

			} else {
				Toast.makeText(MainStreaming.this, "Download Lyric Error",
						Toast.LENGTH_SHORT).show();
			}

		}
	}

}
