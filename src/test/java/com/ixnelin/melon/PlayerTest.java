package com.ixnelin.melon;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.ixnelin.stub.Media;
import com.lorvidor.db.TodoDbAdapter;
import com.lorvidor.fermyth.db.dbFunct;
import com.lorvidor.http.ImageViewActivity;
import com.lorvidor.http.Melon;
import com.lorvidor.http.PlayerNotificationActivity;
import com.lorvidor.http.PlayList;
import com.lorvidor.http.PurchaseProductActivity;
import com.lorvidor.http.SongDetail;
import com.lorvidor.http.SongDetailDummy;
import com.lorvidor.http.WebViewActivity;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerTest extends AppTest {

	/** Where the app keeps downloads; each test has its own storage. */
	static String dir() {
		return Environment.getExternalStorageDirectory() + "/download/melon/";
	}

	/** The queue and intent a song list gives the player (Top100.showPlayer). */
	static Intent queue(boolean streaming, String fileName, int... songIds) {
		open(com.lorvidor.http.PlayList.class);
		TodoDbAdapter db = new TodoDbAdapter(app());
		db.open();
		db.deleteAllPlaying();
		String[] names = { "Lautan Biru", "Senja di Dermaga", "Harbour Lights" };
		for (int i = 0; i < songIds.length; i++) {
			db.addPlaying(songIds[i], names[songIds[i] - 9001], 0, "Sheila Senja", 0, "", 701, "Lautan Biru", 212, 1, i);
		}
		return new Intent(app(), SongDetail.class).putExtra("pos", 0).putExtra("songId", songIds[0])
				.putExtra("albumID", 701).putExtra("playTime", 212).putExtra("restart", 1)
				.putExtra("streaming", streaming ? 1 : 0).putExtra("fileName", fileName)
				.putExtra("songName", names[songIds[0] - 9001]).putExtra("albumName", "Lautan Biru")
				.putExtra("artistName", "Sheila Senja");
	}

	static MediaPlayer player() {
		return Melon.getInstance().getMediaPlayer();
	}

	static Cursor nowPlaying() {
		TodoDbAdapter db = new TodoDbAdapter(app());
		db.open();
		Cursor c = db.fetchNowPlaying();
		c.moveToFirst();
		return c;
	}

	/** A downloaded song as DownloadFunction leaves it: file, lyric, tb_song row and content type. */
	static File downloaded(int songId, String name, String type, byte[] content, boolean lyric) throws Exception {
		new File(dir() + "lyrics").mkdirs();
		new dbFunct(app()).initialisasiDB();
		File f = new File(dir() + songId + "-" + name + type);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(content);
		}
		if (lyric) {
			try (FileOutputStream out = new FileOutputStream(dir() + "lyrics/" + songId + "-" + name + ".SLF")) {
				out.write(Media.slf(Arrays.asList(Arrays.<Object>asList(1000, "Di tepi lautan biru"),
						Arrays.<Object>asList(5000, "Aku menunggu kamu"))));
			}
		}
		TodoDbAdapter db = new TodoDbAdapter(app());
		db.open();
		db.addSong(songId, name, 501, "Sheila Senja", 100010, "", 701, "Lautan Biru", 212, 1, lyric ? "Y" : "N", USER);
		new dbFunct(app()).insertType(Integer.toString(songId), type);
		return f;
	}

	/** P1 + P5: a stream opens a session, plays its address and loads the session's lyrics. */
	@Test
	public void streamsSongWithSessionAndLyrics() {
		SongDetail s = open(SongDetail.class, queue(true, null, 9001, 9002));
		assertTrue(waitFor(() -> player().isPlaying()));
		Cursor c = nowPlaying();
		assertTrue(c.getString(5).startsWith("http://dn.music-store.example:8100/drm/download/streaming_android.jsp?sessionId="));
		assertEquals("N", c.getString(12).split(":")[1]);
		assertEquals("Lautan Biru", ((TextView) s.findViewById(com.ixnelin.melon.R.id.song)).getText().toString());
		assertEquals(3, ((java.util.Map<?, ?>) BrowseTest.field(s, "lyricMapSort")).size());
		// From the last line's time (9 s) to the end of the song the last line is the current one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		TextView lyric = (TextView) s.findViewById(com.ixnelin.melon.R.id.lyric);
		assertTrue(waitFor(() -> "Ombak membawa rindu".equals(lyric.getText().toString().trim())));
	}

	/** P2 + P15: without a full track the stream stops at 60 s, reports its use and opens the purchase screen. */
	@Test
	public void previewEndsAtSixtySecondsWithPurchase() {
		open(SongDetail.class, queue(true, null, 9001));
		assertTrue(waitFor(() -> player().isPlaying()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
		assertTrue(waitForStart(PurchaseProductActivity.class));
		assertFalse(player().isPlaying());
		assertTrue(waitFor(() -> server.reports.stream().anyMatch(r -> r.containsKey("sessionId") && r.containsKey("position"))));
	}

	/** P3 + P5: a downloaded MP3 plays from its file with the lyric file beside it. */
	@Test
	public void playsDownloadedMp3WithLyricFile() throws Exception {
		File f = downloaded(9001, "Lautan Biru", ".mp3", Media.wav(1), true);
		SongDetail s = open(SongDetail.class, queue(false, f.getPath(), 9001));
		assertTrue(waitFor(() -> player().isPlaying()));
		assertEquals(2, ((java.util.Map<?, ?>) BrowseTest.field(s, "lyricMapSort")).size());
	}

	/** P4: a DRM file has no licence; the install is refused and the user is told. */
	@Test
	public void drmFileLicenceInstallIsRefused() throws Exception {
		logIn(false);
		File f = downloaded(9001, "Lautan Biru", ".dcf", Media.dcf(9001, "Lautan Biru", "Lautan Biru", "Sheila Senja", 212, USER, Media.wav(1)), false);
		open(SongDetail.class, queue(false, f.getPath(), 9001));
		assertTrue(waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast("NO DRM LICENSE")));
		assertFalse(player().isPlaying());
	}

	/** P6: next, previous, shuffle and repeat move through the queue. */
	@Test
	public void transportMovesThroughQueue() {
		SongDetail s = open(SongDetail.class, queue(true, null, 9001, 9002, 9003));
		assertTrue(waitFor(() -> player().isPlaying()));
		s.doForward();
		assertTrue(waitFor(() -> "Senja di Dermaga".equals(((TextView) s.findViewById(com.ixnelin.melon.R.id.song)).getText().toString())));
		s.doBackward();
		assertTrue(waitFor(() -> "Lautan Biru".equals(((TextView) s.findViewById(com.ixnelin.melon.R.id.song)).getText().toString())));
		s.doPlayPause();
		assertFalse(player().isPlaying());
		s.findViewById(com.ixnelin.melon.R.id.shuffle).performClick();
		assertEquals(1, app().getSharedPreferences("player", 0).getInt("shuffle", 0));
	}

	/** P7: playing puts up the player notification; its play button pauses the song. */
	@Test
	public void notificationShowsAndPausesPlayer() {
		open(SongDetail.class, queue(true, null, 9001));
		assertTrue(waitFor(() -> player().isPlaying()));
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty()));
		open(PlayerNotificationActivity.class,
				new Intent(app(), PlayerNotificationActivity.class).putExtra("DO", "play").putExtra("isActivityRun", true));
		assertTrue(waitFor(() -> !player().isPlaying()));
	}

	/** P8: the sleep timer is set from its dialog in hours and minutes. */
	@Test
	public void sleepTimerIsSet() {
		SongDetail s = open(SongDetail.class, queue(true, null, 9001));
		assertTrue(waitFor(() -> player().isPlaying()));
		new com.lorvidor.menu.MenuFunction(s, s, 0, 0).doMenuSleep();
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.widget.Spinner) d.findViewById(com.ixnelin.melon.R.id.menitsleep)).setSelection(1);
		d.findViewById(com.ixnelin.melon.R.id.sleepOk).performClick();
		assertEquals(15 * 60, app().getSharedPreferences("sleep", 0).getInt("sleeptime", 0));
		assertEquals(1, app().getSharedPreferences("sleep", 0).getInt("sleepStat", 0));
	}

	/** P9: the equalizer button opens the audio effect panel for the player's session. */
	@Test
	public void equalizerOpensEffectPanel() {
		SongDetail s = open(SongDetail.class, queue(true, null, 9001));
		assertTrue(waitFor(() -> player().isPlaying()));
		s.findViewById(com.ixnelin.melon.R.id.equalizer).performClick();
		assertTrue(waitFor(() -> started().contains(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL)));
	}

	/** P10: an incoming call pauses the song. */
	@Test
	public void incomingCallPauses() {
		open(SongDetail.class, queue(true, null, 9001));
		assertTrue(waitFor(() -> player().isPlaying()));
		TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "0812");
		assertTrue(waitFor(() -> !player().isPlaying()));
	}

	/** P11 + P12: the zoomed image and the web page screens. */
	@Test
	public void imageAndWebScreens() throws Exception {
		File png = new File(app().getCacheDir(), "cover.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			out.write(Media.png(7));
		}
		ImageViewActivity img = open(ImageViewActivity.class, new Intent(app(), ImageViewActivity.class).setData(Uri.fromFile(png)));
		assertNotNull(((android.widget.ImageView) img.findViewById(com.ixnelin.melon.R.id.image)).getDrawable());
		WebViewActivity web = open(WebViewActivity.class, new Intent(app(), WebViewActivity.class)
				.putExtra(WebViewActivity.INTENT_PARAM_URL, "http://music.example/"));
		android.webkit.WebView view = (android.webkit.WebView) web.findViewById(com.ixnelin.melon.R.id.webview);
		assertEquals("http://music.example/", shadowOf(view).getLastLoadedUrl());
	}

	/** The other player (MainStreaming) opened from the host with a queue of two songs. */
	static com.lorvidor.streaming.MainStreaming otherPlayer() {
		com.lorvidor.bean.SongParcelable songs = new com.lorvidor.bean.SongParcelable();
		songs.add(new com.lorvidor.bean.Song(9001, "Lautan Biru", "Sheila Senja", "Lautan Biru", null, 701, 212, 100010, "Y"));
		songs.add(new com.lorvidor.bean.Song(9002, "Senja di Dermaga", "Sheila Senja", "Lautan Biru", null, 701, 198, 100010, "Y"));
		Intent i = new Intent(app(), com.lorvidor.streaming.MainStreaming.class).putExtra("songId", 9001)
				.putExtra("songName", "Lautan Biru").putExtra("artistName", "Sheila Senja").putExtra("albumName", "Lautan Biru")
				.putExtra("dataParcer", songs).putExtra("pos", 0).putExtra("albumID", 701);
		open(PlayList.class);
		return open(com.lorvidor.streaming.MainStreaming.class, i);
	}

	/** P13 + P5: the other player streams a guest's minute of each song, and the lyric engine follows the lines with the player. */
	@Test
	public void otherPlayerStreams() {
		com.lorvidor.streaming.MainStreaming s = otherPlayer();
		assertTrue(waitFor(() -> server.requests.stream().anyMatch(r -> r.contains("/drm/download/streaming"))));
		assertFalse(s.isFinishing());
		assertEquals("1:00", ((TextView) s.findViewById(com.ixnelin.melon.R.id.playtime)).getText().toString());
		TextView lyric = (TextView) s.findViewById(com.ixnelin.melon.R.id.lyric);
		assertTrue(waitFor(() -> "Di tepi lautan biru".equals(lyric.getText().toString().trim())));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(waitFor(() -> "Aku menunggu kamu".equals(lyric.getText().toString().trim())));
		// A guest hears a minute of each song, then the next one streams.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(55));
		TextView song = (TextView) s.findViewById(com.ixnelin.melon.R.id.song);
		assertTrue(waitFor(() -> "Senja di Dermaga".equals(song.getText().toString())));
		// The queue moves once: song 2 keeps playing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		settle();
		assertEquals("Senja di Dermaga", song.getText().toString());
	}

	/** P13: a logged-in user hears each queued song whole, its length shown, then the next one. */
	@Test
	public void otherPlayerStreamsForLoggedInUser() {
		logIn(true);
		int before = server.requests.size();
		com.lorvidor.streaming.MainStreaming s = otherPlayer();
		assertTrue(waitFor(() -> com.lorvidor.streaming.StreamingMediaPlayer.getMediaPlayer().isPlaying()));
		TextView time = (TextView) s.findViewById(com.ixnelin.melon.R.id.currenttime);
		assertTrue(waitFor(() -> !"00:00".equals(time.getText().toString())));
		TextView length = (TextView) s.findViewById(com.ixnelin.melon.R.id.playtime);
		assertEquals("3:32", length.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(212));
		TextView song = (TextView) s.findViewById(com.ixnelin.melon.R.id.song);
		assertTrue(waitFor(() -> "Senja di Dermaga".equals(song.getText().toString())));
		assertEquals("3:18", length.getText().toString());
		assertTrue(waitFor(() -> server.requests.subList(before, server.requests.size()).stream()
				.filter(r -> r.contains("/drm/download/streaming.jsp?sessionId=")).count() == 2));
	}

	/** P14: the streaming hand-off screen opens a session and hands the song to the player. */
	@Test
	public void streamingHandOffStartsPlayer() {
		Intent i = queue(true, null, 9001);
		i.setClass(app(), com.lorvidor.http.StreamingDummy.class);
		open(com.lorvidor.http.StreamingDummy.class, i);
		assertTrue(waitForStart(SongDetail.class));
	}

	/** P14: the hand-off screen starts the player with the song. */
	@Test
	public void handOffStartsPlayer() {
		Intent i = queue(true, null, 9001);
		i.setClass(app(), SongDetailDummy.class);
		open(SongDetailDummy.class, i);
		assertTrue(waitForStart(SongDetail.class));
	}
}
