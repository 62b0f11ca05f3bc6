package com.ixnelin.melon;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ixnelin.stub.Host;
import com.ixnelin.stub.ShadowSim;
import com.ixnelin.stub.StubServer;
import com.lorvidor.db.TodoDatabaseHelper;
import com.lorvidor.db.TodoDbAdapter;
import com.lorvidor.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the stub servers; each test starts with a new device. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	static final int USER = 101;
	protected StubServer server;
	private final List<Intent> started = new ArrayList<>();

	@Before
	public void device() {
		server = Host.server();
		// The host's media: whatever the player opens plays for four minutes.
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
				source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(240000, 10));
	}

	@After
	public void reset() throws Exception {
		server.setPaid(USER, false);
		server.forget(USER);
		// The next test's application reads the SIM before any of its own code runs.
		ShadowSim.imsi = ShadowSim.CATALOGUE_IMSI;
		// What the app keeps once per process starts anew with the next test's process.
		for (Field f : new Field[] { TodoDatabaseHelper.class.getDeclaredField("mInstance"),
				com.lorvidor.http.SongDetail.class.getDeclaredField("listener"),
				com.lorvidor.http.SongDetail.class.getDeclaredField("m_telephonyManager"),
				com.lorvidor.http.SongDetail.class.getDeclaredField("mediaPlayer"),
				com.lorvidor.streaming.StreamingMediaPlayer.class.getDeclaredField("mediaPlayer"),
				com.lorvidor.http.Melon.class.getDeclaredField("playerNotification") }) {
			f.setAccessible(true);
			f.set(null, null);
		}
		Utils.setUserProduct(new int[] { 0, 0, 0 });
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The user logged in as Splash leaves it: prefs, tb_user and the service flags. */
	void logIn(boolean paid) {
		server.setPaid(USER, paid);
		com.lorvidor.http.Splash.conn.httpMelonImsiLogin(
				com.lorvidor.lib.Connection.MAPI_ADDRESS + "/mapi/authentication/ixnelin", ShadowSim.CATALOGUE_IMSI);
		int flag = paid ? 1 : 0;
		app().getSharedPreferences("login", 0).edit().putInt("userId", USER).putInt("logStatus", 1).commit();
		TodoDbAdapter db = new TodoDbAdapter(app());
		db.open();
		db.insertUser(USER, ShadowSim.CATALOGUE_IMSI, flag, flag, flag, 1, 1);
		db.close();
		Utils.setUserProduct(new int[] { flag, flag, flag });
		com.lorvidor.http.Melon.setAutoRenewal(paid ? "Y" : "N");
		com.lorvidor.http.Melon.setProduct(paid);
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent(app(), screen));
	}

	static boolean waitFor(BooleanSupplier condition) {
		return Host.waitFor(condition, 20000);
	}

	static void settle() {
		Host.waitFor(() -> false, 1500);
	}

	/** Names of the screens the app started since the last call, oldest first. */
	List<String> started() {
		List<String> now = new ArrayList<>();
		Intent i;
		while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
			now.add(0, i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
			started.add(0, i);
		}
		return now;
	}

	/** The intent of the last screen started of that class. */
	Intent startedIntent(Class<?> screen) {
		started();
		for (int k = started.size() - 1; k >= 0; k--) {
			Intent i = started.get(k);
			if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
				return i;
			}
		}
		return null;
	}

	boolean waitForStart(Class<?> screen) {
		return waitFor(() -> startedIntent(screen) != null);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
