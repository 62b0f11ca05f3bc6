package com.ixnelin.melon;

import android.content.Intent;

import com.ixnelin.stub.Host;
import com.lorvidor.http.MainSwitch;
import com.lorvidor.http.PurchaseProductActivity;
import com.lorvidor.http.Splash;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void servers() {
		Host.server();
	}

	/** S1 + S2: the launcher logs in by IMSI, stores the user, opens MainSwitch and, unpaid, the purchase screen. */
	@Test
	public void launchLogsInAndGatesPurchase() {
		Robolectric.buildActivity(Splash.class).setup();
		final java.util.List<String> started = new java.util.ArrayList<>();
		assertTrue(Host.waitFor(() -> {
			Intent i;
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				started.add(i.getComponent().getClassName());
			}
			return started.contains(PurchaseProductActivity.class.getName());
		}, 20000));
		assertTrue(started.contains(MainSwitch.class.getName()));
		assertEquals(101, RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).getInt("userId", 0));
	}
}
