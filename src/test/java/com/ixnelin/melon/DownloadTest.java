package com.ixnelin.melon;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.widget.Button;
import android.widget.ListView;

import com.lorvidor.bean.DataList;
import com.lorvidor.db.TodoDbAdapter;
import com.lorvidor.fermyth.DownloadBox;
import com.lorvidor.fermyth.DownloadService;
import com.lorvidor.fermyth.db.dbFunct;
import com.lorvidor.http.DownloadHistory;
import com.lorvidor.http.DownloadQue;
import com.lorvidor.http.PlayList;
import com.lorvidor.http.PurchaseProductActivity;
import com.lorvidor.http.SongByLibrary;

import com.ixnelin.stub.Media;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class DownloadTest extends AppTest {

	/**
	 * Only the id and the name vary between songs; the tests expect the DCF named from these two
	 * joined by a dash, e.g. 9001 and "Lautan Biru" give "9001-Lautan Biru.dcf".
	 */
	static DataList song(int id, String name) {
		DataList dl = new DataList();
		dl.setSongId(id);
		dl.setSongName(name);
		dl.setArtistId(501);
		dl.setArtistName("Sheila Senja");
		dl.setAlbumId(701);
		dl.setAlbumName("Lautan Biru");
		dl.setGenreId(100010);
		dl.setPlaytime(212);
		// The lyric flag is "Y", and the paid download test expects a lyrics/…SLF file next to the
		// DCF.
		dl.setSlfLyricYN("Y");
		return dl;
	}

	/** The download dialog a song list opens for its selection, confirmed. */
	static PlayList download(DataList... songs) {
		PlayList host = open(PlayList.class);
		new dbFunct(app()).initialisasiDB();
		ArrayList<DataList> selection = new ArrayList<>();
		for (DataList s : songs) {
			selection.add(s);
		}
		// The box is built only for what its constructor does; the instance is dropped, and its
		// dialog is taken afterwards as the latest dialog.
		new DownloadBox(selection, host, host, USER);
		Dialog d = ShadowDialog.getLatestDialog();
		// Only a dialog that is showing is confirmed; with none, the helper returns without a
		// click and the outcome rests on the constructor alone.
		if (d != null && d.isShowing()) {
			((Button) d.findViewById(com.ixnelin.melon.R.id.OK)).performClick();
		}
		return host;
	}

	static File file(String name) {
		// The name may carry a subfolder, as in "lyrics/9001-Lautan Biru.SLF" or
		// "album/cover.png", which resolve inside download/melon.
		return new File(Environment.getExternalStorageDirectory() + "/download/melon/" + name);
	}

	/** D1: a paid user's download buys the song, writes the DCF and its lyric, and stores the song. */
	@Test
	public void paidDownloadWritesFileLyricAndRows() {
		logIn(true);
		download(song(9001, "Lautan Biru"));
		// Both conditions must hold together: the DCF must have content, not merely exist, and its
		// lyric must be there.
		assertTrue(waitFor(() -> file("9001-Lautan Biru.dcf").length() > 0 && file("lyrics/9001-Lautan Biru.SLF").exists()));
		TodoDbAdapter db = new TodoDbAdapter(app());
		db.open();
		assertTrue(waitFor(() -> db.getSong(9001).getCount() == 1));
		// The content type is looked up by the song id as a string, not as an int.
		assertEquals(".dcf", new dbFunct(app()).getContentType("9001"));
	}

	/** D1: without DRM or MP3 service the purchase screen opens instead (billing stays in force). */
	@Test
	public void downloadWithoutServiceOpensPurchase() {
		logIn(false);
		download(song(9001, "Lautan Biru"));
		assertNotNull(startedIntent(PurchaseProductActivity.class));
		// The DCF must not be written when the purchase screen opens in its place.
		assertFalse(file("9001-Lautan Biru.dcf").exists());
	}

	/** D1: past the quota the server answers EA004 and nothing more is queued. */
	@Test
	public void quotaRefusalStopsDownloads() {
		logIn(true);
		// Five purchases of type "D" are made directly, for songs 9001 to 9005, so that the
		// download of 9006 comes past the server's limit.
		for (int i = 0; i < 5; i++) {
			com.lorvidor.http.Splash.conn.httpMelonPurchase(USER, 9001 + i, "D", "", "Y");
		}
		// The request count is taken before the download so that only requests made after it are
		// searched, through subList(before, size).
		int before = server.requests.size();
		download(song(9006, "Goyang Malam"));
		assertTrue(waitFor(() -> "Downloadable Limit Count is over".equals(toast())));
		// Pending work is let finish before the check, so a late downloadProc.jsp request would
		// still be seen.
		settle();
		assertFalse(server.requests.subList(before, server.requests.size()).stream().anyMatch(r -> r.contains("/drm/ri/downloadProc.jsp")));
	}

	/** D2: the queue screen lists what waits. */
	@Test
	public void queueScreenListsWaitingSongs() {
		logIn(true);
		TodoDbAdapter db = new TodoDbAdapter(app());
		db.open();
		// The row is written straight into the download queue, so the screen has exactly one
		// waiting song to list.
		db.addSongDownload(9002, "Senja di Dermaga", 501, "Sheila Senja", 100010, "", 701, "Lautan Biru", 198, 0, "Y", USER, "", "77");
		DownloadQue q = open(DownloadQue.class);
		settle();
		assertEquals(1, ((ListView) q.findViewById(com.ixnelin.melon.R.id.listSong)).getAdapter().getCount());
	}

	/** D3: the history lists the user's DRM downloads. */
	@Test
	public void historyListsDrmDownloads() {
		logIn(true);
		// The purchase is recorded directly, and the history is opened with the same user id as an
		// extra.
		com.lorvidor.http.Splash.conn.httpMelonPurchase(USER, 9003, "D", "", "Y");
		DownloadHistory h = open(DownloadHistory.class, new Intent(app(), DownloadHistory.class).putExtra("userId", USER));
		ListView lv = (ListView) h.findViewById(com.ixnelin.melon.R.id.listSong);
		assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() >= 1));
		assertEquals(9003, ((DataList) lv.getAdapter().getItem(0)).getSongId());
	}

	/** D4: deleting a downloaded song from the library's row options removes its file, lyric and row. */
	@Test
	public void deleteRemovesFileLyricAndRow() throws Exception {
		// The song is put on the card as a DCF before the library opens, so the library list is
		// expected to show exactly this one song.
		File dcf = PlayerTest.downloaded(9001, "Lautan Biru", ".dcf", Media.dcf(9001, "Lautan Biru", "Lautan Biru", "Sheila Senja", 212, USER, Media.wav(1)), true);
		SongByLibrary lib = open(SongByLibrary.class, new Intent(app(), SongByLibrary.class).putExtra("id", 100010)
				.putExtra("logLibrary", 3).putExtra("logTitle", "Pop"));
		ListView lv = (ListView) lib.findViewById(com.ixnelin.melon.R.id.listSong);
		assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1));
		// A fresh row view is built for position 0 and its options icon is clicked; the delete
		// entry of that dialog and then the confirming alert follow in that order.
		lv.getAdapter().getView(0, null, lv).findViewById(com.ixnelin.melon.R.id.imgOptions).performClick();
		ShadowDialog.getLatestDialog().findViewById(com.ixnelin.melon.R.id.txtDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> ShadowToast.showedToast("Song(s) deleted")));
		assertFalse(dcf.exists());
		assertFalse(file("lyrics/9001-Lautan Biru.SLF").exists());
		TodoDbAdapter db = new TodoDbAdapter(app());
		db.open();
		assertEquals(0, db.getSong(9001).getCount());
	}

	/** D5: DownloadService saves a file into its folder. */
	@Test
	public void downloadServiceSavesFile() {
		Intent i = new Intent(app(), DownloadService.class).putExtra(DownloadService.DOWNLOAD_URL, "http://music.example/imageSong.do?songId=9001")
				.putExtra(DownloadService.DOWNLOAD_FILE_NAME, "cover.png").putExtra(DownloadService.DOWNLOAD_FOLDER, "download/melon/album");
		// The service is built and started directly, with flags 0 and start id 1, without going
		// through the application context.
		Robolectric.buildService(DownloadService.class, i).create().startCommand(0, 1);
		assertTrue(waitFor(() -> file("album/cover.png").length() > 0));
	}
}
