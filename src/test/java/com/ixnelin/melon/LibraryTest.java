package com.ixnelin.melon;

import android.content.Intent;
import android.database.Cursor;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.ixnelin.stub.Media;
import com.lorvidor.bean.DataList;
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
import com.lorvidor.menu.MenuFunction;
import com.lorvidor.menu.ScanSDCard;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LibraryTest extends AppTest {

	static void songs() {
		new dbFunct(app()).initialisasiDB();
		TodoDbAdapter db = new TodoDbAdapter(app());
		db.open();
		db.addSong(9001, "Lautan Biru", 501, "Sheila Senja", 100010, "", 701, "Lautan Biru", 212, 1, "Y", USER);
		db.addSong(9003, "Harbour Lights", 502, "The Harbour Lights", 200010, "", 702, "Night Ferry", 241, 1, "Y", USER);
		db.updatePlayCount(9003, 4);
	}

	static ListView listOf(android.app.Activity a) {
		return (ListView) a.findViewById(com.ixnelin.melon.R.id.listSong);
	}

	/** L1: My Library lists all songs, and an artist opens that artist's songs. */
	@Test
	public void libraryTabsAndArtistSongs() {
		songs();
		MainSwitch m = BrowseTest.songPage();
		m.loadPage("my_library");
		assertTrue(waitFor(() -> BrowseTest.fragment(m, AllSong.class) != null && BrowseTest.loaded(BrowseTest.list(BrowseTest.fragment(m, AllSong.class)), 2)));
		SongByLibrary byArtist = open(SongByLibrary.class, new Intent(app(), SongByLibrary.class).putExtra("logLibrary", 0)
				.putExtra("id", 502).putExtra("logTitle", "The Harbour Lights"));
		assertTrue(waitFor(() -> BrowseTest.loaded(listOf(byArtist), 1)));
		assertEquals(9003, ((DataList) listOf(byArtist).getAdapter().getItem(0)).getSongId());
	}

	/** L2: My Song lists, and the most played list puts the most played song first. */
	@Test
	public void mySongAndMostPlayed() {
		songs();
		MySongPlaylist most = open(MySongPlaylist.class, new Intent(app(), MySongPlaylist.class).putExtra("type", "most"));
		MySong mySong = BrowseTest.fragment(most, MySong.class);
		assertTrue(waitFor(() -> BrowseTest.loaded(BrowseTest.list(mySong), 1)));
		assertEquals(9003, ((DataList) BrowseTest.list(mySong).getAdapter().getItem(0)).getSongId());
	}

	/** L3: the SD card scan adds downloaded songs (looked up by id) and other DCF files (read from their headers). */
	@Test
	public void scanAddsSongsFromFiles() throws Exception {
		new dbFunct(app()).initialisasiDB();
		File dir = new File(PlayerTest.dir());
		dir.mkdirs();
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
		assertTrue(waitFor(() -> db.fetchAllSong().getCount() == 2));
		assertEquals(1, db.getSong(9002).getCount());
		Cursor c = db.fetchAllSongAsc();
		c.moveToFirst();
		assertEquals("Jalan Pulang", c.getString(1));
	}

	/** L4: a local playlist is created, songs added, and listed for playing. */
	@Test
	public void localPlaylistCreateAddList() {
		songs();
		MainSwitch m = BrowseTest.songPage();
		m.loadPage("my_playlist");
		assertTrue(waitFor(() -> BrowseTest.fragment(m, AndroidPlaylist.class) != null && BrowseTest.fragment(m, AndroidPlaylist.class).getView() != null));
		TodoDbAdapter db = new TodoDbAdapter(app());
		db.open();
		db.createPlaylist("Pagi");
		db.addToPlaylist(1, 9001);
		db.addToPlaylist(1, 9003);
		ListView lv = BrowseTest.list(BrowseTest.fragment(m, AndroidPlaylist.class));
		BrowseTest.fragment(m, AndroidPlaylist.class).onResume();
		assertEquals(2, lv.getAdapter().getCount());
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		Intent i = startedIntent(SongByAndroidPlaylist.class);
		assertEquals(1, i.getIntExtra("playListId", 0));
		SongByAndroidPlaylist p = open(SongByAndroidPlaylist.class, i);
		assertTrue(waitFor(() -> BrowseTest.loaded(listOf(p), 2)));
		@SuppressWarnings("unchecked")
		java.util.List<DataList> selected = (java.util.List<DataList>) BrowseTest.field(p, "dataSelected");
		selected.add((DataList) listOf(p).getAdapter().getItem(0));
		p.findViewById(com.ixnelin.melon.R.id.btn_add).performClick();
		assertEquals(1, db.getAllPlaylistDetail(1).getCount());
	}

	/** L5: a server playlist is created, listed in MyPlayList, renamed and its songs listed. */
	@Test
	public void serverPlaylistCreateListRename() {
		logIn(true);
		String answer = com.lorvidor.http.Splash.conn.httpMelonPlayListPost(USER, "Sore", "9001,9002");
		assertTrue(answer.contains("Complete Successfully."));
		MyPlayList my = open(MyPlayList.class);
		assertTrue(waitFor(() -> listOf(my).getAdapter() != null && ((DataList) listOf(my).getAdapter().getItem(0)).getPlaylistName().equals("Sore")));
		int id = ((DataList) listOf(my).getAdapter().getItem(0)).getPlaylistId();
		com.lorvidor.http.Splash.conn.httpMelonPlayListRename(USER, Integer.toString(id), "Senja");
		SongByPlayList songs = open(SongByPlayList.class, new Intent(app(), SongByPlayList.class).putExtra("playListId", id)
				.putExtra("logtitle", "Senja").putExtra("shared", 0).putExtra("logMenu", 1));
		assertTrue(waitFor(() -> BrowseTest.loaded(listOf(songs), 2)));
		MyPlayList again = open(MyPlayList.class);
		assertTrue(waitFor(() -> listOf(again).getAdapter() != null && ((DataList) listOf(again).getAdapter().getItem(0)).getPlaylistName().equals("Senja")));
	}

	/** L5: a server playlist is shared, then deleted. */
	@Test
	public void serverPlaylistShareAndDelete() {
		logIn(true);
		com.lorvidor.http.Splash.conn.httpMelonPlayListPost(USER, "Malam", "9003");
		MyPlayList my = open(MyPlayList.class);
		assertTrue(waitFor(() -> listOf(my).getAdapter() != null && listOf(my).getAdapter().getCount() >= 1));
		int id = ((DataList) listOf(my).getAdapter().getItem(0)).getPlaylistId();
		MenuFunction menu = new MenuFunction(my, my, USER, 1);
		menu.doMenuSharePlaylist(id, MyPlayList.class);
		assertTrue(waitFor(() -> server.requests.stream().anyMatch(r -> r.contains("/playlists/" + id + "/publish"))));
		NewPlaylist shared = open(NewPlaylist.class);
		assertTrue(waitFor(() -> BrowseTest.loaded(listOf(shared), 3)));
		menu.doMenuDeletePlaylist(id);
		assertTrue(waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("DELETE") && r.contains("/playlists/" + id))));
		MyPlayList after = open(MyPlayList.class);
		settle();
		assertTrue(listOf(after).getAdapter() == null || listOf(after).getAdapter().getCount() <= 1);
	}

	/** L5: shared playlists (NewPlaylist) open with shared=1. */
	@Test
	public void sharedPlaylistsOpenShared() {
		NewPlaylist n = open(NewPlaylist.class);
		assertTrue(waitFor(() -> BrowseTest.loaded(listOf(n), 2)));
		listOf(n).performItemClick(listOf(n).getAdapter().getView(0, null, listOf(n)), 0, 0);
		assertEquals(1, startedIntent(SongByPlayList.class).getIntExtra("shared", 0));
	}

	/** L6: the PlayList hub opens its lists, and the bottom bar goes home and to search. */
	@Test
	public void playlistHubAndBottomBar() {
		PlayList p = open(PlayList.class);
		p.findViewById(com.ixnelin.melon.R.id.homeList).performClick();
		assertEquals(1, startedIntent(MainSwitch.class).getIntExtra("logClose", 0));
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

	/** L8: MyPage opens the download history, the queue and auto-renewal. */
	@Test
	public void myPageOpensAccountScreens() {
		logIn(true);
		MyPage page = open(MyPage.class);
		ListView lv = listOf(page);
		assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() >= 4));
		for (int k = 0; k < lv.getAdapter().getCount(); k++) {
			lv.performItemClick(lv.getAdapter().getView(k, null, lv), k, k);
		}
		assertNotNull(startedIntent(DownloadHistory.class));
		assertNotNull(startedIntent(com.lorvidor.http.DownloadQue.class));
		assertNotNull(startedIntent(AutoRenewalActivity.class));
	}
}
