/*
 * Exercises the library screens: My Library, My Song, the SD card scan, local and server
 * playlists, the PlayList hub and MyPage. songs() seeds two songs and gives 9003 a play count of
 * 4, which puts it first in the most played list. listOf, rows, playlist and playlistAction read
 * list views and drive MyPlayList's context menu by calling onContextItemSelected with a built
 * menu item, with no long press. BrowseTest helpers find fragments and wait for lists to load. The
 * server playlist tests start with logIn(true) and judge each step by the toast or alert text that
 * comes back.
 */
package com.ixnelin.melon;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.ixnelin.stub.Media;
import com.lorvidor.bean.DataList;
import com.lorvidor.bean.SongParcels;
import com.lorvidor.db.TodoDbAdapter;
import com.lorvidor.fermyth.db.dbFunct;
import com.lorvidor.http.AllSong;
import com.lorvidor.http.AndroidPlaylist;
import com.lorvidor.http.AutoRenewalActivity;
import com.lorvidor.http.DownloadHistory;
import com.lorvidor.http.MainSwitch;
import com.lorvidor.http.MyLibraryFragment;
import com.lorvidor.http.MyPage;
import com.lorvidor.http.MyPlayList;
import com.lorvidor.http.MyServiceActivity;
import com.lorvidor.http.MySong;
import com.lorvidor.http.MySongPlaylist;
import com.lorvidor.http.NewPlaylist;
import com.lorvidor.http.PlayList;
import com.lorvidor.http.SearchActivity;
import com.lorvidor.http.SongByAndroidPlaylist;
import com.lorvidor.http.SongByLibrary;
import com.lorvidor.http.SongByPlayList;
import com.lorvidor.menu.ScanSDCard;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LibraryTest extends AppTest {

	/**
	 * The database is initialised first, and then two songs are added for USER in different
	 * genres, 100010 and 200010, and by different artists, 501 and 502.
	 */
	static void songs() {
		new dbFunct(app()).initialisasiDB();
		TodoDbAdapter db = new TodoDbAdapter(app());
		db.open();
		db.addSong(9001, "Lautan Biru", 501, "Sheila Senja", 100010, "", 701, "Lautan Biru", 212, 1, "Y", USER);
		db.addSong(9003, "Harbour Lights", 502, "The Harbour Lights", 200010, "", 702, "Night Ferry", 241, 1, "Y", USER);
		// Song 9003 gets a play count of 4, which is why the most played list is expected to start
		// with it.
		db.updatePlayCount(9003, 4);
	}

	/**
	 * Many screens share the listSong id, so this one lookup serves activities of any type.
	 */
	static ListView listOf(android.app.Activity a) {
		return (ListView) a.findViewById(com.ixnelin.melon.R.id.listSong);
	}

	/** L1: My Library lists all songs, and an artist opens that artist's songs. */
	@Test
	public void libraryTabsAndArtistSongs() {
		songs();
		MainSwitch m = BrowseTest.songPage();
		m.loadPage("my_library");
		// Both seeded songs must be listed, so the AllSong list has to reach 2 rows.
		assertTrue(waitFor(() -> BrowseTest.fragment(m, AllSong.class) != null && BrowseTest.loaded(BrowseTest.list(BrowseTest.fragment(m, AllSong.class)), 2)));
		// Artist id 502 belongs only to 9003, so the artist list must hold exactly that one song.
		SongByLibrary byArtist = open(SongByLibrary.class, new Intent(app(), SongByLibrary.class).putExtra("logLibrary", 0)
				.putExtra("id", 502).putExtra("logTitle", "The Harbour Lights"));
		assertTrue(waitFor(() -> BrowseTest.loaded(listOf(byArtist), 1)));
		assertEquals(9003, ((DataList) listOf(byArtist).getAdapter().getItem(0)).getSongId());
	}

	/** L2: My Song lists, and the most played list puts the most played song first; a reload queues no song twice. */
	@Test
	public void mySongAndMostPlayed() {
		songs();
		// The type extra "most" selects the most played list inside MySongPlaylist.
		MySongPlaylist most = open(MySongPlaylist.class, new Intent(app(), MySongPlaylist.class).putExtra("type", "most"));
		MySong mySong = BrowseTest.fragment(most, MySong.class);
		assertTrue(waitFor(() -> BrowseTest.loaded(BrowseTest.list(mySong), 1)));
		assertEquals(9003, ((DataList) BrowseTest.list(mySong).getAdapter().getItem(0)).getSongId());
		// A finished scan reloads My Song; a song played from it hands on each song once.
		MainSwitch m = BrowseTest.songPage();
		m.loadPage("my_song");
		assertTrue(waitFor(() -> BrowseTest.fragment(m, MySong.class) != null && BrowseTest.fragment(m, MySong.class).getView() != null
				&& BrowseTest.loaded(BrowseTest.list(BrowseTest.fragment(m, MySong.class)), 2)));
		// The page is loaded a second time; the click that follows must still hand on 2 songs, not
		// 4, which shows that the reload queued no song twice.
		m.loadPage("my_song", 1);
		settle();
		ListView lv = BrowseTest.list(BrowseTest.fragment(m, MySong.class));
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		assertTrue(waitForStart(com.lorvidor.http.SongDetail.class));
		// The queue is read from the "dataParcer" extra of the started SongDetail intent, under
		// that exact key.
		SongParcels<?> queue = startedIntent(com.lorvidor.http.SongDetail.class).getParcelableExtra("dataParcer");
		assertEquals(2, queue.size());
	}

	/** L3: the SD card scan adds downloaded songs (looked up by id) and other DCF files (read from their headers). */
	@Test
	public void scanAddsSongsFromFiles() throws Exception {
		new dbFunct(app()).initialisasiDB();
		File dir = new File(PlayerTest.dir());
		dir.mkdirs();
		// The MP3 is named by id and title only, so the scan must find song 9002 by its id; the
		// DCF below has no id in its name, so 9005's title has to come from its header.
		try (FileOutputStream out = new FileOutputStream(new File(dir, "9002-Senja di Dermaga.mp3"))) {
			out.write(Media.wav(1));
		}
		try (FileOutputStream out = new FileOutputStream(new File(dir, "Kiriman.dcf"))) {
			out.write(Media.dcf(9005, "Jalan Pulang", "Jalan Pulang", "Raka Dewangga", 230, USER, Media.wav(1)));
		}
		PlayList host = open(PlayList.class);
		new ScanSDCard(host, host).startScan();
		TodoDbAdapter db = new TodoDbAdapter(app());
		db.open();
		// Two files give two rows; the MP3 adds 9002 and the DCF adds the song read from its
		// header.
		assertTrue(waitFor(() -> db.fetchAllSong().getCount() == 2));
		assertEquals(1, db.getSong(9002).getCount());
		Cursor c = db.fetchAllSongAsc();
		c.moveToFirst();
		// The ascending list is expected to open with the header's title "Jalan Pulang", read from
		// column 1.
		assertEquals("Jalan Pulang", c.getString(1));
	}

	/** L4: "+ Create New Playlist" names a local playlist, the song picker adds songs, and a song is removed from it. */
	@Test
	public void localPlaylistCreateAddList() {
		songs();
		MainSwitch m = BrowseTest.songPage();
		m.loadPage("my_playlist");
		assertTrue(waitFor(() -> BrowseTest.fragment(m, AndroidPlaylist.class) != null && BrowseTest.fragment(m, AndroidPlaylist.class).getView() != null));
		ListView lv = BrowseTest.list(BrowseTest.fragment(m, AndroidPlaylist.class));
		// Row 0 of the local playlist list is clicked; it opens the naming dialog.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Dialog create = ShadowDialog.getLatestDialog();
		((EditText) create.findViewById(com.ixnelin.melon.R.id.playlistName)).setText("Pagi");
		create.findViewById(com.ixnelin.melon.R.id.playlistOk).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		ListView songs = (ListView) picker.findViewById(com.ixnelin.melon.R.id.listSong);
		// The first two songs in the picker are clicked, which are both seeded songs.
		for (int k = 0; k < 2; k++) {
			songs.performItemClick(songs.getAdapter().getView(k, null, songs), k, k);
		}
		picker.findViewById(com.ixnelin.melon.R.id.addOk).performClick();
		// The started SongByAndroidPlaylist intent is opened, and it must carry the typed name as
		// "logtitle".
		SongByAndroidPlaylist p = open(SongByAndroidPlaylist.class, startedIntent(SongByAndroidPlaylist.class));
		assertEquals("Pagi", p.getIntent().getStringExtra("logtitle"));
		assertTrue(waitFor(() -> BrowseTest.loaded(listOf(p), 2)));
		// The playlist's remove button (btn_add) takes the selected song out.
		@SuppressWarnings("unchecked")
		java.util.List<DataList> selected = (java.util.List<DataList>) BrowseTest.field(p, "dataSelected");
		selected.add((DataList) listOf(p).getAdapter().getItem(0));
		p.findViewById(com.ixnelin.melon.R.id.btn_add).performClick();
		TodoDbAdapter db = new TodoDbAdapter(app());
		db.open();
		// Two songs were added and one removed, so the playlist keeps 1 detail row; the playlist
		// id comes from the intent, 0 if absent.
		assertEquals(1, db.getAllPlaylistDetail(p.getIntent().getIntExtra("playListId", 0)).getCount());
	}

	/** MyPlayList once its list shows playlists. */
	static MyPlayList myPlaylists() {
		// The helper returns only once the list shows at least one row besides its footer.
		MyPlayList my = open(MyPlayList.class);
		assertTrue(waitFor(() -> rows(listOf(my)) > 0));
		return my;
	}

	/** The rows a list shows, its footer left out. */
	static int rows(ListView lv) {
		// A list with no adapter counts as 0 rows; otherwise footers are taken off, e.g. an
		// adapter count of 3 with one footer gives 2.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}

	static DataList playlist(MyPlayList my, int row) {
		return (DataList) listOf(my).getAdapter().getItem(row);
	}

	/** A row's action from MyPlayList's context menu, chosen by its title. */
	static void playlistAction(MyPlayList my, int row, String title) {
		ListView lv = listOf(my);
		View v = lv.getAdapter().getView(row, null, lv);
		// The menu item carries the list's id, and its menu info points at the row's view with
		// position and id both equal to row; the title picks the action.
		my.onContextItemSelected(new RoboMenuItem(lv.getId()) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(v, row, row);
			}

			@Override
			public CharSequence getTitle() {
				return title;
			}
		});
	}

	/** L5: a server playlist is created from MyPlayList's menu with picked songs, listed, renamed, and its songs listed. */
	@Test
	public void serverPlaylistCreateListRename() {
		logIn(true);
		songs();
		MyPlayList my = open(MyPlayList.class);
		// The Menu2 options item opens the naming dialog for a new server playlist.
		my.onOptionsItemSelected(new RoboMenuItem(MyPlayList.Menu2));
		Dialog create = ShadowDialog.getLatestDialog();
		((EditText) create.findViewById(com.ixnelin.melon.R.id.playlistName)).setText("Sore");
		create.findViewById(com.ixnelin.melon.R.id.playlistOk).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// The song picker is an AlertDialog whose custom view is the ListView.
		ListView songs = (ListView) shadowOf(picker).getView();
		for (int k = 0; k < 2; k++) {
			songs.performItemClick(songs.getAdapter().getView(k, null, songs), k, k);
		}
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Success shows up as the message of the latest alert, not as a toast.
		assertTrue(waitFor(() -> "Playlist created".equals(CommerceTest.alert())));
		MyPlayList listed = myPlaylists();
		assertEquals("Sore", playlist(listed, 0).getPlaylistName());
		// The id is kept before renaming so that the songs can be opened by id afterwards.
		int id = playlist(listed, 0).getPlaylistId();
		playlistAction(listed, 0, "Rename Playlist");
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(com.ixnelin.melon.R.id.playlistRename)).setText("Senja");
		rename.findViewById(com.ixnelin.melon.R.id.renamePlaylistOk).performClick();
		assertTrue(waitFor(() -> "Rename playlist success".equals(toast())));
		assertEquals("Senja", playlist(myPlaylists(), 0).getPlaylistName());
		SongByPlayList songList = open(SongByPlayList.class, new Intent(app(), SongByPlayList.class).putExtra("playListId", id)
				.putExtra("logtitle", "Senja").putExtra("shared", 0).putExtra("logMenu", 1));
		assertTrue(waitFor(() -> BrowseTest.loaded(listOf(songList), 2)));
		// A song only on this device (scanned, negative id) is refused and the playlist keeps its songs.
		TodoDbAdapter db = new TodoDbAdapter(app());
		db.open();
		// Song id -7 exists only on the device, with a file name but no artist or album ids.
		db.addSong(-7, "Rekaman Rumah", 0, "", 0, "Rumah.dcf", 0, "", 95, 1, "N", USER);
		songList.onOptionsItemSelected(new RoboMenuItem(SongByPlayList.Menu3));
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		ListView local = (ListView) shadowOf(add).getView();
		for (int k = 0; k < local.getAdapter().getCount(); k++) {
			// Only rows with a negative id are ticked, so the add request holds local songs alone.
			if (((DataList) local.getAdapter().getItem(k)).getSongId() < 0) {
				local.performItemClick(local.getAdapter().getView(k, null, local), k, k);
			}
		}
		add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> "Failed to add song".equals(CommerceTest.alert())));
		AlertDialog told = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the failure alert starts SongByPlayList again, and the reopened list must
		// still hold both songs.
		told.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(waitForStart(SongByPlayList.class));
		SongByPlayList again = open(SongByPlayList.class, startedIntent(SongByPlayList.class));
		assertTrue(waitFor(() -> BrowseTest.loaded(listOf(again), 2)));
	}

	/** L5: one server playlist is shared and another deleted, from MyPlayList's context menu. */
	@Test
	public void serverPlaylistShareAndDelete() {
		logIn(true);
		// Two playlists are posted directly; their order in the list isn't fixed, so the row of
		// "Malam" is found by name.
		com.lorvidor.http.Splash.conn.httpMelonPlayListPost(USER, "Malam", "9003");
		com.lorvidor.http.Splash.conn.httpMelonPlayListPost(USER, "Pagi", "9001");
		MyPlayList my = myPlaylists();
		int malam = "Malam".equals(playlist(my, 0).getPlaylistName()) ? 0 : 1;
		int id = playlist(my, malam).getPlaylistId();
		playlistAction(my, malam, "Share Playlist");
		assertTrue(waitFor(() -> "Share playlist success".equals(toast())));
		NewPlaylist shared = open(NewPlaylist.class);
		// The shared list holds 2 playlists before, as sharedPlaylistsOpenShared expects, so after
		// this share it must show 3.
		assertTrue(waitFor(() -> BrowseTest.loaded(listOf(shared), 3)));
		// 1 - malam picks the other row, e.g. 1 when "Malam" is row 0.
		playlistAction(my, 1 - malam, "Delete Playlist");
		assertTrue(waitFor(() -> "Delete playlist success".equals(toast())));
		MyPlayList after = myPlaylists();
		assertEquals(1, rows(listOf(after)));
		// Only the shared "Malam" playlist must remain, matched by the id saved before the delete.
		assertEquals(id, playlist(after, 0).getPlaylistId());
	}

	/** L5: shared playlists (NewPlaylist) open with shared=1. */
	@Test
	public void sharedPlaylistsOpenShared() {
		NewPlaylist n = open(NewPlaylist.class);
		assertTrue(waitFor(() -> BrowseTest.loaded(listOf(n), 2)));
		listOf(n).performItemClick(listOf(n).getAdapter().getView(0, null, listOf(n)), 0, 0);
		// A row opened from the shared list must pass shared=1, while the default read here is 0.
		assertEquals(1, startedIntent(SongByPlayList.class).getIntExtra("shared", 0));
	}

	/** L6: the PlayList hub opens My Playlist; its bottom bar goes home, to My Library and to search. */
	@Test
	public void playlistHubAndBottomBar() {
		PlayList p = open(PlayList.class);
		// Row 0 of the hub opens MyPlayList.
		listOf(p).performItemClick(listOf(p).getAdapter().getView(0, null, listOf(p)), 0, 0);
		assertNotNull(startedIntent(MyPlayList.class));
		p.findViewById(com.ixnelin.melon.R.id.homeList).performClick();
		// The home button starts MainSwitch with logClose set to 1.
		assertEquals(1, startedIntent(MainSwitch.class).getIntExtra("logClose", 0));
		// The EULA is accepted before the library button is pressed, and the MainSwitch it starts
		// is then opened from the recorded intent so its fragment can be checked.
		ShellTest.acceptEula();
		p.findViewById(com.ixnelin.melon.R.id.libraryList).performClick();
		MainSwitch library = open(MainSwitch.class, shadowOf(app()).getNextStartedActivity());
		assertTrue(waitFor(() -> BrowseTest.fragment(library, MyLibraryFragment.class) != null));
		p.findViewById(com.ixnelin.melon.R.id.searchList).performClick();
		assertNotNull(startedIntent(SearchActivity.class));
	}

	/** L7: My Profile lists the user's services. */
	@Test
	public void myProfileListsServices() {
		logIn(true);
		MainSwitch m = BrowseTest.songPage();
		m.loadPage("my_profile");
		assertTrue(waitFor(() -> BrowseTest.fragment(m, MyServiceActivity.class) != null
				&& BrowseTest.fragment(m, MyServiceActivity.class).getView() != null
				&& BrowseTest.loaded(BrowseTest.list(BrowseTest.fragment(m, MyServiceActivity.class)), 1)));
	}

	/** L8: MyPage opens the services (the My Profile page), the download history, the queue and auto-renewal. */
	@Test
	public void myPageOpensAccountScreens() {
		logIn(true);
		MyPage page = open(MyPage.class);
		ListView lv = listOf(page);
		// At least 4 rows are awaited, and every row is then clicked in turn; each of the four
		// screens below must have been started by one of those clicks.
		assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() >= 4));
		for (int k = 0; k < lv.getAdapter().getCount(); k++) {
			lv.performItemClick(lv.getAdapter().getView(k, null, lv), k, k);
		}
		// The services row opens MainSwitch on the "my_profile" page, not a screen of its own.
		assertEquals("my_profile", startedIntent(MainSwitch.class).getStringExtra("page"));
		assertNotNull(startedIntent(DownloadHistory.class));
		assertNotNull(startedIntent(com.lorvidor.http.DownloadQue.class));
		assertNotNull(startedIntent(AutoRenewalActivity.class));
	}
}
