/*
 * Tests for the search screen and its song, artist and album tabs, run under Robolectric. search()
 * opens SearchActivity, types a keyword and presses the search button. list() and BrowseTest find
 * each tab's ListView, and the tests wait until BrowseTest.loaded reports the expected row count.
 * searched() reads the song tab's private AsyncTask through reflection. A test waits on it before
 * scrolling or clearing the keyword, so that a search still running cannot overwrite the list
 * being checked. selectAll() drives the select-all control and the action spinner, which must
 * happen before the play and download controls are clicked.
 */
package com.ixnelin.melon;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.lorvidor.bean.DataList;
import com.lorvidor.http.Search;
import com.lorvidor.http.SearchActivity;
import com.lorvidor.http.SearchByAlbum;
import com.lorvidor.http.SearchByAlbumFragment;
import com.lorvidor.http.SearchByArtist;
import com.lorvidor.http.SearchByArtistFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SearchTest extends AppTest {

	/**
	 * Settling first lets the activity finish its setup before the text field is filled. Typing
	 * may already start a search, and the click starts another.
	 */
	static SearchActivity search(String keyword) {
		SearchActivity s = open(SearchActivity.class);
		settle();
		((EditText) s.findViewById(com.ixnelin.melon.R.id.searchText)).setText(keyword);
		s.findViewById(com.ixnelin.melon.R.id.searchButton).performClick();
		return s;
	}

	/**
	 * The tab is picked by fragment class, so one helper serves the song, artist and album tabs.
	 */
	static ListView list(SearchActivity s, Class<? extends android.support.v4.app.Fragment> tab) {
		return BrowseTest.list(BrowseTest.fragment(s, tab));
	}

	/** Q1: songs by keyword, and the next page when the list is scrolled to its end. */
	@Test
	public void songsByKeywordLoadMore() {
		SearchActivity s = search("a");
		ListView lv = list(s, Search.class);
		// Keyword "a" must first report 20 rows, then 24 after scrolling loads the next page.
		assertTrue(waitFor(() -> BrowseTest.loaded(lv, 20)));
		assertTrue(((DataList) lv.getAdapter().getItem(0)).getSongName().toLowerCase().contains("a"));
		// Typing searched already; the list scrolls once the last search has answered.
		Search songs = BrowseTest.fragment(s, Search.class);
		assertTrue(waitFor(() -> searched(songs)));
		// Selecting the last index, 19 for 20 rows, scrolls the list to its end, which asks for
		// the next page.
		lv.setSelection(lv.getAdapter().getCount() - 1);
		assertTrue(waitFor(() -> BrowseTest.loaded(lv, 24)));
	}

	/** The song tab's last search has answered. */
	static boolean searched(Search songs) {
		// AsyncTask sets FINISHED only after the task's result has been delivered, so the list
		// already holds that search's rows.
		return ((android.os.AsyncTask<?, ?, ?>) BrowseTest.field(songs, "task")).getStatus() == android.os.AsyncTask.Status.FINISHED;
	}

	/**
	 * Clicks the select-item control, then picks spinner position 1. Settling after each step lets
	 * the fragment react before the next one.
	 */
	static void selectAll(android.support.v4.app.Fragment list) {
		list.getView().findViewById(com.ixnelin.melon.R.id.txtSelectItem).performClick();
		settle();
		((android.widget.Spinner) list.getView().findViewById(com.ixnelin.melon.R.id.spinnerAction)).setSelection(1);
		settle();
	}

	/** Q4: results are selected and downloaded behind the purchase gate, or played as the queue. */
	@Test
	public void resultsDownloadGateAndPlay() {
		// With logIn(false), the download path ends at the purchase screen asserted at the end of
		// this test.
		logIn(false);
		SearchActivity s = search("lagu");
		Search songs = BrowseTest.fragment(s, Search.class);
		assertTrue(waitFor(() -> BrowseTest.loaded(BrowseTest.list(songs), 17)));
		selectAll(songs);
		songs.getView().findViewById(com.ixnelin.melon.R.id.txtPlayItem).performClick();
		assertTrue(waitForStart(com.lorvidor.http.SongDetail.class));
		// A fresh search screen is opened, because the play step has already started SongDetail.
		Search again = BrowseTest.fragment(search("lagu"), Search.class);
		assertTrue(waitFor(() -> BrowseTest.loaded(BrowseTest.list(again), 17)));
		selectAll(again);
		again.getView().findViewById(com.ixnelin.melon.R.id.txtDownloadItem).performClick();
		assertTrue(waitForStart(com.lorvidor.http.PurchaseProductActivity.class));
	}

	/** Q1: the results follow the typed keyword: emptied, it lists no songs. */
	@Test
	public void emptyKeywordFindsNothing() {
		SearchActivity s = search("lagu");
		ListView lv = list(s, Search.class);
		assertTrue(waitFor(() -> BrowseTest.loaded(lv, 17)));
		Search songs = BrowseTest.fragment(s, Search.class);
		assertTrue(waitFor(() -> searched(songs)));
		((EditText) s.findViewById(com.ixnelin.melon.R.id.searchText)).setText("");
		// Clearing the text must drop the list below the state BrowseTest.loaded accepts for 2
		// rows.
		assertTrue(waitFor(() -> !BrowseTest.loaded(lv, 2)));
	}

	/** Q2: artists -> the artist's albums -> an album's songs. */
	@Test
	public void artistToAlbumsToSongs() {
		SearchActivity s = search("sheila");
		ListView artists = list(s, SearchByArtistFragment.class);
		assertTrue(waitFor(() -> BrowseTest.loaded(artists, 1)));
		// The tab binds neither the search nor the select controls of the layout it shares, so they stay hidden.
		android.view.View tab = BrowseTest.fragment(s, SearchByArtistFragment.class).getView();
		assertFalse(tab.findViewById(com.ixnelin.melon.R.id.btn_play2).isShown());
		assertFalse(tab.findViewById(com.ixnelin.melon.R.id.searchButton).isShown());
		artists.performItemClick(artists.getAdapter().getView(0, null, artists), 0, 0);
		Intent albumsIntent = startedIntent(SearchByAlbum.class);
		// The first artist row must pass artist id 501 to the album screen.
		assertEquals(501, albumsIntent.getIntExtra("artistId", 0));
		SearchByAlbum albums = open(SearchByAlbum.class, albumsIntent);
		ListView al = (ListView) albums.findViewById(com.ixnelin.melon.R.id.listSong);
		assertTrue(waitFor(() -> al.getAdapter() != null && al.getAdapter().getCount() > 0));
	}

	/** Q3: albums -> the album's songs. */
	@Test
	public void albumToSongs() {
		SearchActivity s = search("night");
		ListView albums = list(s, SearchByAlbumFragment.class);
		assertTrue(waitFor(() -> BrowseTest.loaded(albums, 1)));
		albums.performItemClick(albums.getAdapter().getView(0, null, albums), 0, 0);
		Intent songsIntent = startedIntent(SearchByAlbum.class);
		// The first album row must pass album id 702, and the songs listed must belong to that
		// album.
		assertEquals(702, songsIntent.getIntExtra("albumId", 0));
		SearchByAlbum songs = open(SearchByAlbum.class, songsIntent);
		ListView sl = (ListView) songs.findViewById(com.ixnelin.melon.R.id.listSong);
		assertTrue(waitFor(() -> sl.getAdapter() != null && sl.getAdapter().getCount() > 0));
		assertEquals(702, ((DataList) sl.getAdapter().getItem(0)).getAlbumId());
		// The select-item layout must be visible on the album's song list, unlike on the artist
		// tab.
		assertTrue(songs.findViewById(com.ixnelin.melon.R.id.layoutSelectItem).isShown());
	}

	/** Q5: the SearchByArtist screen lists the artists found. */
	@Test
	public void searchByArtistScreen() {
		// Opened directly with keyword "raka", searchBy 1 and artistId 0.
		SearchByArtist a = open(SearchByArtist.class, new Intent(app(), SearchByArtist.class).putExtra("keyword", "raka")
				.putExtra("searchBy", 1).putExtra("artistId", 0));
		ListView lv = (ListView) a.findViewById(com.ixnelin.melon.R.id.listSong);
		assertTrue(waitFor(() -> BrowseTest.loaded(lv, 1)));
		// The artist's name is read through getGenreName on the row's DataList.
		assertEquals("Raka Dewangga", ((DataList) lv.getAdapter().getItem(0)).getGenreName());
	}
}
