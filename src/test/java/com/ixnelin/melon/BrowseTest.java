/*
 * Robolectric tests of the song charts, genre screens and playlist lists, run against AppTest's
 * stub server. Each test opens a screen and polls with waitFor until a ListView's adapter holds
 * enough rows. It then checks song or genre ids, the DB cache, started intents or dialogs.
 * fragment finds list fragments at any nesting depth, offline() removes the active network so that
 * later screens must use cached data, and field reads private state by reflection.
 */
package com.ixnelin.melon;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvidor.bean.DataList;
import com.lorvidor.db.TodoDbAdapter;
import com.lorvidor.http.Categories;
import com.lorvidor.http.CategoriesNew;
import com.lorvidor.http.Genre;
import com.lorvidor.http.GenreNew;
import com.lorvidor.http.GenreSongActivity;
import com.lorvidor.http.GenreSubFragment;
import com.lorvidor.http.HOF;
import com.lorvidor.http.MainSwitch;
import com.lorvidor.http.RealTime;
import com.lorvidor.http.SongByGenre;
import com.lorvidor.http.SongByGenreNew;
import com.lorvidor.http.SongByPlayList;
import com.lorvidor.http.SongDetail;
import com.lorvidor.http.SongNew;
import com.lorvidor.http.Top100;
import com.lorvidor.http.Top20;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrowseTest extends AppTest {

	/** The fragment of that class anywhere in the screen. */
	static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
		// The list grows while it is walked: each fragment's children are appended, so every
		// nesting level is searched breadth-first and the first instance of type wins.
		ArrayList<Fragment> all = new ArrayList<>();
		// addAll would throw on a null list, which is why both managers' lists are checked before
		// adding.
		if (a.getSupportFragmentManager().getFragments() != null) {
			all.addAll(a.getSupportFragmentManager().getFragments());
		}
		for (int i = 0; i < all.size(); i++) {
			Fragment f = all.get(i);
			if (type.isInstance(f)) {
				return type.cast(f);
			}
			if (f != null && f.isAdded() && f.getChildFragmentManager().getFragments() != null) {
				all.addAll(f.getChildFragmentManager().getFragments());
			}
		}
		return null;
	}

	static ListView list(Fragment f) {
		// Needs the fragment's view to exist, so call it only once the screen is set up.
		return (ListView) f.getView().findViewById(com.ixnelin.melon.R.id.listSong);
	}

	static DataList row(ListView lv, int i) {
		return (DataList) lv.getAdapter().getItem(i);
	}

	static boolean loaded(ListView lv, int rows) {
		// False until an adapter is set, then true for any count at or above rows, so waitFor can
		// poll it until a page has arrived.
		return lv.getAdapter() != null && lv.getAdapter().getCount() >= rows;
	}

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, InternetChecking.isInternetOn returns false and
		// checkConnectionType returns "NONE".
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	static MainSwitch songPage() {
		ShellTest.acceptEula();
		return ShellTest.mainSwitch();
	}

	/** B1: new songs, newest first, and more rows when the list is scrolled to its end. */
	@Test
	public void newSongsLoadMoreOnScroll() {
		MainSwitch m = songPage();
		ListView lv = list(fragment(m, SongNew.class));
		assertTrue(waitFor(() -> loaded(lv, 20)));
		// 9024 in the first row shows the newest song leads the list.
		assertEquals(9024, row(lv, 0).getSongId());
		// A row offers Download, Playlist and Share; MP3 has no handler, so it isn't shown.
		View first = lv.getAdapter().getView(0, null, lv);
		// It is the MP3 button's parent row that must be hidden, not the button alone.
		assertEquals(View.GONE, ((View) first.findViewById(com.ixnelin.melon.R.id.imgMp3).getParent()).getVisibility());
		// The first page is 20 rows; selecting the last row reaches the list's end, which must
		// load at least four more.
		lv.setSelection(lv.getAdapter().getCount() - 1);
		assertTrue(waitFor(() -> loaded(lv, 24)));
	}

	/** B2: Top 100 in weekly chart order. */
	@Test
	public void top100InChartOrder() {
		MainSwitch m = songPage();
		ListView lv = list(fragment(m, Top100.class));
		assertTrue(waitFor(() -> loaded(lv, 2)));
		// 9001 before 9002 is the weekly chart's order.
		assertEquals(9001, row(lv, 0).getSongId());
		assertEquals(9002, row(lv, 1).getSongId());
	}

	/** B3: the Favorit tab shows the daily chart. */
	@Test
	public void favoritShowsDailyChart() {
		MainSwitch m = songPage();
		ListView lv = list(fragment(m, RealTime.class));
		assertTrue(waitFor(() -> loaded(lv, 2)));
		// The daily chart leads with 9002 where Top 100 leads with 9001, which shows the tab reads
		// its own chart.
		assertEquals(9002, row(lv, 0).getSongId());
	}

	/** M13: the first page of a chart is kept in the DB and shown from there offline. */
	@Test
	public void chartFirstPageCachedForOffline() {
		MainSwitch m = songPage();
		ListView lv = list(fragment(m, Top100.class));
		assertTrue(waitFor(() -> loaded(lv, 20)));
		TodoDbAdapter db = new TodoDbAdapter(app());
		db.open();
		Cursor c = db.getTop100();
		// Exactly 20 rows are stored, so only the first page is cached.
		assertEquals(20, c.getCount());
		offline();
		// A new main screen opened after going offline can only take its rows from the DB, and it
		// must still lead with 9001.
		MainSwitch again = ShellTest.mainSwitch();
		ListView cached = list(fragment(again, Top100.class));
		assertTrue(waitFor(() -> loaded(cached, 20)));
		assertEquals(9001, row(cached, 0).getSongId());
	}

	/** B4: genres: categories become tabs with their subgenres, cached for the next time. */
	@Test
	public void genresListSubgenresAndCacheThem() {
		MainSwitch m = songPage();
		m.onLeftMenuClick(m.findViewById(com.ixnelin.melon.R.id.menu_left_genre));
		// The fragment, its view and its list appear at different times, so each is checked before
		// the next is used.
		assertTrue(waitFor(() -> fragment(m, GenreSubFragment.class) != null
				&& fragment(m, GenreSubFragment.class).getView() != null
				&& ((ListView) fragment(m, GenreSubFragment.class).getView().findViewById(com.ixnelin.melon.R.id.listSubGenre)).getCount() > 0));
		TodoDbAdapter db = new TodoDbAdapter(app());
		db.open();
		Cursor cats = db.getCategory();
		assertEquals(2, cats.getCount());
		// These are category 10's subgenres; column 2 of the first one holds its name.
		Cursor subs = db.getCategoryDetail(10);
		assertTrue(subs.moveToFirst());
		assertEquals("Pop Indonesia", subs.getString(2));
	}

	/** A subgenre's songs, from GenreSongActivity, once its first page shows. */
	static ListView subgenre(int genreId, String name) {
		ArrayList<DataList> subs = new ArrayList<>();
		DataList sub = new DataList();
		sub.setGenreId(genreId);
		sub.setGenreName(name);
		subs.add(sub);
		// names holds the single subgenre and position 0 selects it.
		Intent i = new Intent(app(), GenreSongActivity.class).putExtra("pageTitle", "Indonesia").putExtra("names", subs)
				.putExtra("subGenreId", genreId).putExtra("position", 0);
		GenreSongActivity g = open(GenreSongActivity.class, i);
		// Waits for the SongByGenre fragment and at least three rows, which the callers then
		// inspect.
		assertTrue(waitFor(() -> fragment(g, SongByGenre.class) != null && loaded(list(fragment(g, SongByGenre.class)), 3)));
		return list(fragment(g, SongByGenre.class));
	}

	/** B5 + M13: each subgenre shows its own songs, online and, from the cache, offline. */
	@Test
	public void subgenreSongs() {
		int[] genres = { 100010, 100045 };
		int[] first = new int[2];
		for (int g = 0; g < 2; g++) {
			ListView lv = subgenre(genres[g], "");
			// Each of the first three rows must carry the subgenre's own id.
			for (int k = 0; k < 3; k++) {
				assertEquals(genres[g], row(lv, k).getGenreId());
			}
			// The first song is remembered so the offline run can be compared with it.
			first[g] = row(lv, 0).getSongId();
		}
		offline();
		for (int g = 0; g < 2; g++) {
			// Offline, each subgenre must lead with the same song, so that song came from the
			// cache.
			assertEquals(first[g], row(subgenre(genres[g], ""), 0).getSongId());
		}
	}

	/** B6: select mode: select all, then play the selection as the queue. */
	@Test
	public void selectAllThenPlay() {
		MainSwitch m = songPage();
		Top100 top = fragment(m, Top100.class);
		ListView lv = list(top);
		assertTrue(waitFor(() -> loaded(lv, 20)));
		TextView select = (TextView) top.getView().findViewById(com.ixnelin.melon.R.id.txtSelectItem);
		// Clicking the select label enters select mode, and settle gives the UI 1.5 s to react
		// before the spinner is used.
		select.performClick();
		settle();
		Spinner actions = (Spinner) top.getView().findViewById(com.ixnelin.melon.R.id.spinnerAction);
		// Spinner item 1 selects all rows.
		actions.setSelection(1);
		settle();
		// dataSelected is private, so it is read by reflection, and all 20 loaded rows must be in
		// it.
		assertEquals(20, ((ArrayList<?>) field(top, "dataSelected")).size());
		top.getView().findViewById(com.ixnelin.melon.R.id.txtPlayItem).performClick();
		assertTrue(waitForStart(SongDetail.class));
		TodoDbAdapter db = new TodoDbAdapter(app());
		db.open();
		// The selection becomes the playing queue, so 20 rows must be in the DB.
		assertEquals(20, db.fetchAllPlaying().getCount());
	}

	/** B7: a row's options box plays the song and opens sharing. */
	@Test
	public void rowOptionsPlayAndShare() {
		MainSwitch m = songPage();
		Top100 top = fragment(m, Top100.class);
		assertTrue(waitFor(() -> loaded(list(top), 1)));
		// Opens the options box for row 0, titled with that row's song.
		top.showOptionsMenu(0);
		android.app.Dialog options = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertEquals("Lautan Biru", ((TextView) options.findViewById(com.ixnelin.melon.R.id.txtSong)).getText().toString());
		// The chart handles neither MP3 nor Delete, so its box doesn't offer them.
		assertEquals(View.GONE, options.findViewById(com.ixnelin.melon.R.id.txtMP3Song).getVisibility());
		assertEquals(View.GONE, options.findViewById(com.ixnelin.melon.R.id.txtDelete).getVisibility());
		options.findViewById(com.ixnelin.melon.R.id.txtPlay).performClick();
		assertTrue(waitForStart(SongDetail.class));
		// A new box is opened for the share step.
		top.showOptionsMenu(0);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.ixnelin.melon.R.id.txtShare).performClick();
		// The share dialog is recognised by its radioFB view.
		assertNotNull(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.ixnelin.melon.R.id.radioFB));
	}

	static Object field(Object o, String name) {
		try {
			// getDeclaredField sees only the object's own class, not inherited fields, and any
			// failure becomes an IllegalStateException so the test fails.
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** B8: Top20 and HOF list shared playlists and open their songs. */
	@Test
	public void top20AndHallOfFameOpenPlaylists() {
		Top20 t = open(Top20.class);
		ListView lv = (ListView) t.findViewById(com.ixnelin.melon.R.id.listSong);
		assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0));
		// Taps the first playlist, at position 0 with id 0.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertEquals(1, startedIntent(SongByPlayList.class).getIntExtra("shared", 0));
		HOF h = open(HOF.class);
		ListView hl = (ListView) h.findViewById(com.ixnelin.melon.R.id.listSong);
		// The Hall of Fame list must hold exactly two playlists.
		assertTrue(waitFor(() -> hl.getAdapter() != null && hl.getAdapter().getCount() == 2));
	}

	/** B8: Categories -> Genre, and CategoriesNew -> GenreNew -> SongByGenreNew by taps. */
	@Test
	public void categoriesLeadToGenresAndSongs() {
		Categories c = open(Categories.class);
		ListView lv = (ListView) c.findViewById(com.ixnelin.melon.R.id.listSong);
		assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2));
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		// The first category's id, 10, is passed on to Genre as genreId.
		assertEquals(10, startedIntent(Genre.class).getIntExtra("genreId", 0));
		CategoriesNew cn = open(CategoriesNew.class);
		ListView cl = (ListView) cn.findViewById(com.ixnelin.melon.R.id.listSong);
		assertTrue(waitFor(() -> cl.getAdapter() != null && cl.getAdapter().getCount() == 2));
		// The second category is tapped, using a row view built by the adapter.
		cl.performItemClick(cl.getAdapter().getView(1, null, cl), 1, 1);
		// startedIntent above drained the queue of started activities, so the next one is the
		// activity this tap started, and GenreNew opens with exactly that intent.
		GenreNew g = open(GenreNew.class, shadowOf(app()).getNextStartedActivity());
		ListView gl = (ListView) g.findViewById(com.ixnelin.melon.R.id.listSong);
		assertTrue(waitFor(() -> gl.getAdapter() != null && gl.getAdapter().getCount() == 2));
		gl.performItemClick(gl.getAdapter().getView(0, null, gl), 0, 0);
		Intent songs = shadowOf(app()).getNextStartedActivity();
		// The first subgenre's id, 200010, goes to the song list, and its first row must carry
		// that id too.
		assertEquals(200010, songs.getIntExtra("genreId", 0));
		SongByGenreNew s = open(SongByGenreNew.class, songs);
		ListView sl = (ListView) s.findViewById(com.ixnelin.melon.R.id.listSong);
		assertTrue(waitFor(() -> sl.getAdapter() != null && sl.getAdapter().getCount() > 0));
		assertEquals(200010, row(sl, 0).getGenreId());
	}
}
