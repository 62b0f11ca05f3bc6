package com.ixnelin.melon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;

import com.ixnelin.stub.ShadowSim;
import com.lorvidor.db.TodoDbAdapter;
import com.lorvidor.http.MainSwitch;
import com.lorvidor.http.Melon;
import com.lorvidor.http.PurchaseProductActivity;
import com.lorvidor.http.Splash;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

	/** S1 + S2: IMSI login stores the user and, for a user without a product, opens the purchase screen over MainSwitch. */
	@Test
	public void launchLogsInAndGatesPurchase() {
		open(Splash.class);
		assertTrue(waitForStart(PurchaseProductActivity.class));
		assertNotNull(startedIntent(MainSwitch.class));
		assertEquals(USER, app().getSharedPreferences("login", 0).getInt("userId", 0));
		TodoDbAdapter db = new TodoDbAdapter(app());
		db.open();
		Cursor c = db.getUser();
		assertTrue(c.moveToFirst());
		assertEquals(USER, c.getInt(0));
		assertEquals(0, c.getInt(2));
	}

	/** S1, paid: the login passes the gate straight to MainSwitch with the service flags stored. */
	@Test
	public void paidUserGoesStraightToMainSwitch() {
		server.setPaid(USER, true);
		open(Splash.class);
		assertTrue(waitForStart(MainSwitch.class));
		settle();
		assertEquals(null, startedIntent(PurchaseProductActivity.class));
		TodoDbAdapter db = new TodoDbAdapter(app());
		db.open();
		Cursor c = db.getUser();
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getInt(3));
	}

	/** S1: an IMSI the server doesn't know answers EA001, which is the purchase gate too. */
	@Test
	public void unknownSubscriberIsSentToPurchase() {
		ShadowSim.imsi = "510100000000000";
		app().onCreate();
		open(Splash.class);
		assertTrue(waitForStart(PurchaseProductActivity.class));
		assertEquals(0, app().getSharedPreferences("login", 0).getInt("userId", 0));
	}

	/** S1: without a SIM the user is told, and OK goes on to the login. */
	@Test
	public void noSimIsToldThenContinues() {
		ShadowSim.imsi = null;
		app().onCreate();
		open(Splash.class);
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No Sim Card Detected!", shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(waitForStart(MainSwitch.class));
	}

	/** S1 offline: a toast, then MainSwitch as a guest. */
	@Test
	public void offlineOpensMainSwitchAsGuest() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		open(Splash.class);
		assertTrue(waitForStart(MainSwitch.class));
		assertEquals("Internet not available", toast());
		assertEquals(0, startedIntent(MainSwitch.class).getIntExtra("userId", -1));
	}

	/** S3: the first start sends the usage information once and notes it with the version. */
	@Test
	public void firstStartSubmitsUsageInfo() throws Exception {
		assertTrue(waitFor(() -> app().getSharedPreferences(Melon.PREFS_NAME, 0).getBoolean(Melon.KEY_INFO_SUBMITTED, false)));
		PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(), 0);
		assertEquals(info.versionCode, app().getSharedPreferences(Melon.PREFS_NAME, 0).getInt(Melon.KEY_VERSION_CODE, 0));
		assertTrue(app().getSharedPreferences(Melon.PREFS_NAME, 0).getBoolean(Melon.KEY_DOWNLOAD_STREAM_OPT, false));
	}

	/** C5: a stored voucher report is resent at start and dropped when the server answers NOK. */
	@Test
	public void storedVoucherIsResentAndDropped() {
		app().getSharedPreferences(Melon.PREFS_NAME_VOUCHER, 0).edit()
				.putString("K1", "0812|KUPON123456789|flexi|brand|melon|" + ShadowSim.CATALOGUE_IMSI + "|c1|v1|dev|n").commit();
		app().onCreate();
		assertTrue(waitFor(() -> app().getSharedPreferences(Melon.PREFS_NAME_VOUCHER, 0).getAll().isEmpty()));
		assertTrue(server.reports.stream().anyMatch(r -> "KUPON123456789".equals(r.get("token"))));
	}
}
