package com.ixnelin.melon;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixnelin.melon.R;
import com.lorvidor.db.TodoDbAdapter;
import com.lorvidor.fermyth.ScreenAbout;
import com.lorvidor.http.BaseActivity;
import com.lorvidor.http.Logout;
import com.lorvidor.http.MainSwitch;
import com.lorvidor.http.Melon;
import com.lorvidor.http.SearchActivity;
import com.lorvidor.http.Setting;
import com.lorvidor.http.SongDetail;
import com.lorvidor.task.PromoNewsService;
import com.lorvidor.task.PromoProductService;
import com.lorvidor.task.UpdateCheckerService;
import com.lorvidor.util.DownloadStreamOptimizedEULA;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.fakes.RoboMenuItem;

import android.database.Cursor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShellTest extends AppTest {

	/**
	 * Opens MainSwitch with logClose set to 1 and lets pending work run before returning it. M2
	 * reads a restart whose logClose is 0 as the sign of closing.
	 */
	static MainSwitch mainSwitch() {
		Intent i = new Intent(app(), MainSwitch.class).putExtra("logClose", 1);
		MainSwitch m = open(MainSwitch.class, i);
		settle();
		return m;
	}

	static void acceptEula() {
		// commit() writes synchronously, so both flags are stored before mainSwitch() opens the
		// screen that reads them.
		app().getSharedPreferences("eula", 0).edit().putBoolean("eula.accepted", true).commit();
		app().getSharedPreferences("scan", 0).edit().putInt("status", 0).commit();
	}

	/** M1: every drawer page opens its fragment. */
	@Test
	public void drawerPagesOpen() {
		acceptEula();
		MainSwitch m = mainSwitch();
		// items and tags are parallel arrays of 11 entries: clicking the k-th drawer item must
		// show a fragment tagged tags[k]. Several items share a tag, e.g. items 0, 1 and 10 all
		// expect new_top_favorite_song.
		int[] items = { R.id.menu_left_top_100, R.id.menu_left_favorit, R.id.menu_left_genre, R.id.menu_left_my_profile,
				R.id.menu_left_my_song, R.id.menu_left_my_library, R.id.menu_left_my_playlist, R.id.menu_left_promo,
				R.id.menu_left_info, R.id.menu_left_news, R.id.menu_left_lagu_baru };
		String[] tags = { "new_top_favorite_song", "new_top_favorite_song", "genre", "my_profile_song", "my_profile_song",
				"my_library", "my_playlist", "promo_info", "promo_info", "news", "new_top_favorite_song" };
		for (int k = 0; k < items.length; k++) {
			m.onLeftMenuClick(m.findViewById(items[k]));
			final String tag = tags[k];
			// tag is copied into a final local so the lambda can capture it; the wait ends once
			// the visible fragment carries it.
			assertTrue(tag, waitFor(() -> {
				Fragment f = m.getVisibleFragment();
				return f != null && tag.equals(f.getTag());
			}));
		}
	}

	/** M2: back on the root page asks Minimize or Close; Close ends the app. */
	@Test
	public void backOnRootAsksToLeave() {
		acceptEula();
		MainSwitch m = mainSwitch();
		// On the root page, back brings up the leave prompt, whose title is checked against the
		// leave_app string.
		m.onBackPressed();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(m.getString(R.string.leave_app), ((TextView) d.findViewById(R.id.promptTitle)).getText().toString());
		((Button) d.findViewById(R.id.cancel)).performClick();
		// Closing logs out and restarts MainSwitch without logClose, which ends the app.
		assertEquals(0, startedIntent(MainSwitch.class).getIntExtra("logClose", 0));
		// The default is 1, so this passes only if logout actually wrote 0, not if the key was
		// never set.
		assertEquals(0, app().getSharedPreferences("login", 0).getInt("logStatus", 1));
	}

	/** M3: the options menu opens Search, Setting and About. */
	@Test
	public void optionsMenuOpensScreens() {
		acceptEula();
		MainSwitch m = mainSwitch();
		// All three items are selected before any check, and the checks only require that each
		// screen was started, not which item started it.
		m.onOptionsItemSelected(new RoboMenuItem(MainSwitch.MenuMelOn));
		m.onOptionsItemSelected(new RoboMenuItem(MainSwitch.MenuNowPlaying));
		m.onOptionsItemSelected(new RoboMenuItem(MainSwitch.MenuAbout));
		assertNotNull(startedIntent(SearchActivity.class));
		assertNotNull(startedIntent(Setting.class));
		assertNotNull(startedIntent(ScreenAbout.class));
	}

	/** M4: Setting saves the page size and the optimized box. */
	@Test
	public void settingSavesPageSizeAndOptimized() {
		TodoDbAdapter db = new TodoDbAdapter(app());
		db.open();
		// Seeds a setting row before Setting opens, so the screen and the later getSetting() both
		// have a row to work with.
		db.createSetting(1, 20, 128);
		Setting s = open(Setting.class);
		((Spinner) s.findViewById(R.id.page)).setSelection(1);
		CheckBox optimized = (CheckBox) s.findViewById(R.id.checkOptimized);
		// Flipping the box instead of setting it works from either starting state; want keeps the
		// value that Save must store.
		optimized.setChecked(!optimized.isChecked());
		boolean want = optimized.isChecked();
		((Button) s.findViewById(R.id.saveButton)).performClick();
		settle();
		Cursor c = db.getSetting();
		assertTrue(c.moveToFirst());
		// Spinner position 1 must end up as a page size of 50 in the first column.
		assertEquals(50, c.getInt(0));
		// The default is !want, so a missing key fails instead of matching by chance.
		assertEquals(want, app().getSharedPreferences(Melon.PREFS_NAME, 0).getBoolean(Melon.KEY_DOWNLOAD_STREAM_OPT, !want));
	}

	/** M5: About shows the version and the song count, and mails support. */
	@Test
	public void aboutShowsVersionAndMailsSupport() {
		ScreenAbout a = open(ScreenAbout.class);
		assertTrue(((TextView) a.findViewById(R.id.version)).getText().length() > 0);
		a.findViewById(R.id.email).performClick();
		// Takes the next intent from the application's started-activity queue and expects the send
		// action used for mail.
		assertEquals(Intent.ACTION_SEND, shadowOf(app()).getNextStartedActivity().getAction());
	}

	/** M6: the footer shows the song playing and opens the player. */
	@Test
	public void footerShowsNowPlaying() {
		acceptEula();
		TodoDbAdapter db = new TodoDbAdapter(app());
		db.open();
		// The track goes into both the playing table and the now-playing table for USER before
		// MainSwitch opens, so the footer finds it when it loads.
		db.addPlaying(9001, "Lautan Biru", 0, "Sheila Senja", 0, "", 701, "Lautan Biru", 212, 1, 0);
		db.addNowPLaying(9001, "Lautan Biru", 0, "Sheila Senja", 0, "", 701, "Lautan Biru", 212, 1, "", USER);
		MainSwitch m = mainSwitch();
		View footer = m.findViewById(R.id.layoutNowPlaying);
		// The footer can become visible after the screen opens, so its text is read only after
		// this wait.
		assertTrue(waitFor(() -> footer.getVisibility() == View.VISIBLE));
		assertEquals("Lautan Biru", ((TextView) m.findViewById(R.id.txtSongFooter)).getText().toString());
		footer.performClick();
		assertTrue(waitForStart(SongDetail.class));
	}

	/** M7: the first run shows the EULA, then the one-time scan prompt. */
	@Test
	public void firstRunShowsEulaThenScanPrompt() {
		mainSwitch();
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		// Without acceptEula() the first alert is the EULA, matched by its title resource.
		assertEquals(app().getString(R.string.eula_title), shadowOf(eula).getTitle().toString());
		eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		// The built but unstarted MainSwitch only serves as a Context for reading the stored
		// acceptance.
		assertTrue(DownloadStreamOptimizedEULA.alreadyShowedEula(Robolectric.buildActivity(MainSwitch.class).get()));
		assertEquals("Perform SD Card Scanning?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** M8: a newer version on the server brings the update prompt. */
	@Test
	public void newerVersionPromptsUpdate() {
		acceptEula();
		MainSwitch m = mainSwitch();
		// The service is built and started directly with start id 1, without the app starting it;
		// its prompt is then awaited instead of read at once.
		Robolectric.buildService(UpdateCheckerService.class, new Intent(app(), UpdateCheckerService.class)).create()
				.startCommand(0, 1);
		// String.valueOf turns a null title into "null", so the comparison never throws while no
		// titled alert exists.
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Update Gudang Musik!".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))));
	}

	/** M9: a user without a product gets the product pop-up with Buy. */
	@Test
	public void productPopupForUserWithoutProduct() {
		acceptEula();
		mainSwitch();
		Robolectric.buildService(PromoProductService.class, new Intent(app(), PromoProductService.class)).create()
				.startCommand(0, 1);
		// The product pop-up is told apart by its promo_other_product view; M10 needs that view to
		// be absent for the news pop-up.
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.promo_other_product) != null));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/** M10: a user with a product gets the news pop-up. */
	@Test
	public void newsPopupForUserWithProduct() {
		acceptEula();
		logIn(true);
		mainSwitch();
		Robolectric.buildService(PromoNewsService.class, new Intent(app(), PromoNewsService.class)).create()
				.startCommand(0, 1);
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.promo_text) != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.promo_other_product) == null));
	}

	/** M12: when the server has ended the session, a list call logs in again silently. */
	@Test
	public void expiredSessionLogsInAgain() {
		logIn(false);
		server.expireSession(USER);
		// before counts the requests already seen, so only requests made after the list screen
		// opens are searched.
		int before = server.requests.size();
		open(com.lorvidor.http.MyPlayList.class);
		// A POST to the authentication path is taken as the silent login.
		assertTrue(waitFor(() -> server.requests.subList(before, server.requests.size()).stream()
				.anyMatch(r -> r.startsWith("POST") && r.contains("/mapi/authentication/ixnelin"))));
		assertEquals(USER, app().getSharedPreferences("login", 0).getInt("userId", 0));
	}

	/** M11: Logout clears the login and goes back to MainSwitch. */
	@Test
	public void logoutClearsLogin() {
		logIn(false);
		open(Logout.class);
		settle();
		// Again the default 1 makes an unset logStatus fail.
		assertEquals(0, app().getSharedPreferences("login", 0).getInt("logStatus", 1));
		assertNotNull(startedIntent(MainSwitch.class));
	}
}
