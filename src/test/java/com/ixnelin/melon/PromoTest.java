/*
 * Tests for push promotions and the promo, info and news pages, run under Robolectric. push()
 * hands a message intent to SyneTraGCMIntentService, and promos() reads back what the service
 * stored through the promo content provider. The tests then look in three places: the notification
 * manager, the promo table, and the promo page built by ShellTest helpers, where badge() finds a
 * row's unread mark. Each test that reads the list or the table pushes first, so that a row exists
 * before it waits. The registration test feeds a registration intent instead and checks the
 * server's reports and the app's preferences.
 */
package com.ixnelin.melon;

import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvidor.db.tables.TablePromo;
import com.lorvidor.http.Melon;
import com.lorvidor.http.NewsDetailActivity;
import com.lorvidor.http.NewsFragment;
import com.lorvidor.http.PromoDetailActivity;
import com.lorvidor.http.PromoDetailActivityV1;
import com.lorvidor.http.PromoInfoFragment;
import com.lorvidor.http.PromoListActivity;
import com.lorvidor.http.MainSwitch;
import com.lorvidor.lib.ui.BadgeView;
import com.synetra.gcm.SyneTraGCMIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PromoTest extends AppTest {

	/**
	 * Builds a receive intent carrying id, title, subject, desc, desc_url and img_url, with the id
	 * also appended to desc_url. This lets each promo's detail screen fetch its own description.
	 * The service is created and given the intent in one startCommand call, with flags 0 and start
	 * id 1.
	 */
	static void push(String id, String title) {
		Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("id", id).putExtra("title", title)
				.putExtra("subject", "Promo Melon").putExtra("desc", "Diskon paket")
				.putExtra("desc_url", "http://api.service.example/promo/desc.php?id=" + id)
				.putExtra("img_url", "http://music.example/imageSong.do?songId=9001");
		Robolectric.buildService(SyneTraGCMIntentService.class, i).create().startCommand(0, 1);
	}

	/**
	 * Queries all promo columns with no selection and no sort order. Callers either count the rows
	 * or read the first row.
	 */
	static Cursor promos() {
		return app().getContentResolver().query(TablePromo.CONTENT_URI, TablePromo.ALL_COLUMNS, null, null, null);
	}

	/** N1: a push is stored, notified, and listed with its unread mark. */
	@Test
	public void pushIsStoredNotifiedAndUnread() {
		push("41", "Diskon Akhir Tahun");
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// A single push must leave exactly one notification, not one per stored field.
		assertTrue(waitFor(() -> shadowOf(nm).size() == 1));
		ListView lv = promoList();
		// The row is built straight from the adapter, so the test does not depend on the ListView
		// having laid out its children.
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("Diskon Akhir Tahun", ((TextView) row.findViewById(com.ixnelin.melon.R.id.title)).getText().toString());
		// If no BadgeView is found, badge returns null and this line fails with a
		// NullPointerException rather than a failed assertion.
		assertTrue(badge(row).getVisibility() == View.VISIBLE);
	}

	/** The promo page's list once it shows a row. */
	static ListView promoList() {
		// The EULA is accepted before the shell is built, as the other page tests here do.
		ShellTest.acceptEula();
		MainSwitch m = ShellTest.mainSwitch();
		m.loadPage("promo");
		// Each condition guards the next one: the fragment, then its view, then a list with at
		// least one row. A later call therefore never runs on null.
		assertTrue(waitFor(() -> BrowseTest.fragment(m, PromoListActivity.class) != null
				&& BrowseTest.fragment(m, PromoListActivity.class).getView() != null
				&& ((ListView) BrowseTest.fragment(m, PromoListActivity.class).getView().findViewById(com.ixnelin.melon.R.id.list)).getCount() >= 1));
		return (ListView) BrowseTest.fragment(m, PromoListActivity.class).getView().findViewById(com.ixnelin.melon.R.id.list);
	}

	/** The unread mark the promo list puts on a row. */
	static BadgeView badge(View v) {
		// Searches depth-first and returns the first BadgeView in pre-order, or null if there is
		// none. For example, a row with a TextView and a FrameLayout that holds the badge returns
		// that badge after the TextView yields null.
		if (v instanceof BadgeView) {
			return (BadgeView) v;
		}
		// The instanceof test is in the loop condition, so a leaf view that is not a ViewGroup
		// skips the loop and falls through to null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			BadgeView b = badge(((ViewGroup) v).getChildAt(i));
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	/** N2: the registration id goes to the push server with the user, and the app notes it as registered. */
	@Test
	public void registrationReachesPushServer() {
		// The user id is stored before registration, so the service has "101" to send with the
		// registration id.
		app().getSharedPreferences(Melon.PREFS_NAME, 0).edit().putString(Melon.KEY_GCM_SYNETRA_USER_ID, "101").commit();
		Intent i = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-42");
		Robolectric.buildService(SyneTraGCMIntentService.class, i).create().startCommand(0, 1);
		// A single report must carry both values together; a report with only one of them does not
		// count.
		assertTrue(waitFor(() -> server.reports.stream().anyMatch(r -> "reg-42".equals(r.get("regId")) && "101".equals(r.get("userId")))));
		assertTrue(waitFor(() -> app().getSharedPreferences(Melon.PREFS_NAME, 0).getBoolean(Melon.KEY_GCM_SYNETRA_USER_ID_REGISTERED, false)));
	}

	/** N3: the promo list shows the pushes; opening one marks it read. */
	@Test
	public void promoListOpensAndMarksRead() {
		push("41", "Diskon Akhir Tahun");
		assertTrue(waitFor(() -> promos().getCount() == 1));
		ListView lv = promoList();
		// The item id 41 matches the pushed id.
		lv.performItemClick(lv.getChildAt(0), 0, 41);
		assertTrue(waitForStart(PromoDetailActivity.class));
		assertTrue(waitFor(() -> {
			Cursor c = promos();
			// Reads column 7 of the first stored promo and expects 1 once the detail screen has
			// started.
			return c.moveToFirst() && c.getInt(7) == 1;
		}));
	}

	/** N4: the promo detail fetches its description from desc_url. */
	@Test
	public void promoDetailLoadsDescription() {
		push("42", "Paket Baru");
		assertTrue(waitFor(() -> promos().getCount() == 1));
		// Both detail screens get the same content URI for promo 42. Each must show the
		// description fetched from that promo's desc_url.
		PromoDetailActivity d = open(PromoDetailActivity.class,
				new Intent(app(), PromoDetailActivity.class).setData(ContentUris.withAppendedId(TablePromo.CONTENT_URI, 42)));
		TextView desc = (TextView) d.findViewById(com.ixnelin.melon.R.id.descTxt);
		assertTrue(waitFor(() -> desc.getText().toString().contains("diskon paket Melon")));
		PromoDetailActivityV1 v1 = open(PromoDetailActivityV1.class,
				new Intent(app(), PromoDetailActivityV1.class).setData(ContentUris.withAppendedId(TablePromo.CONTENT_URI, 42)));
		TextView descV1 = (TextView) v1.findViewById(com.ixnelin.melon.R.id.descTxt);
		assertTrue(waitFor(() -> descV1.getText().toString().contains("diskon paket Melon")));
	}

	/** N5: the Info tab shows the current promo information. */
	@Test
	public void infoTabShowsPromoInformation() {
		ShellTest.acceptEula();
		MainSwitch m = ShellTest.mainSwitch();
		m.loadPage("info");
		assertTrue(waitFor(() -> BrowseTest.fragment(m, PromoInfoFragment.class) != null
				&& BrowseTest.fragment(m, PromoInfoFragment.class).getView() != null
				&& "Melon Bulanan".equals(((TextView) BrowseTest.fragment(m, PromoInfoFragment.class).getView()
						.findViewById(com.ixnelin.melon.R.id.promo_title)).getText().toString())));
	}

	/** N6: the news list, newest first, opens the article. */
	@Test
	public void newsListOpensArticle() {
		ShellTest.acceptEula();
		MainSwitch m = ShellTest.mainSwitch();
		m.loadPage("news");
		// At least three news rows must load before the first one is clicked.
		assertTrue(waitFor(() -> BrowseTest.fragment(m, NewsFragment.class) != null && BrowseTest.fragment(m, NewsFragment.class).getView() != null
				&& ((ListView) BrowseTest.fragment(m, NewsFragment.class).getView().findViewById(com.ixnelin.melon.R.id.list)).getCount() >= 3));
		ListView lv = (ListView) BrowseTest.fragment(m, NewsFragment.class).getView().findViewById(com.ixnelin.melon.R.id.list);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent i = startedIntent(NewsDetailActivity.class);
		// The first row, the newest article, must carry id "303" to the detail screen.
		assertEquals("303", i.getStringExtra("id"));
		NewsDetailActivity n = open(NewsDetailActivity.class, i);
		TextView desc = (TextView) n.findViewById(com.ixnelin.melon.R.id.descTxt);
		assertTrue(waitFor(() -> desc.getText().toString().contains("Jalan Pulang")));
	}
}
