/*
 * The start command: starts the stub servers and the app from its launcher activity under
 * Robolectric, doing the host's part only, until the login has finished and the next screen
 * shows; then prints the screens' texts and saves target/screen.png. Run by
 * mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.ixnelin.stub;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Host.server();
		Activity launcher = Robolectric.buildActivity(Class.forName("com.lorvidor.http.Splash").asSubclass(Activity.class)).setup().get();
		List<Intent> started = new ArrayList<>();
		Host.waitFor(() -> {
			Intent i;
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				started.add(i);
			}
			return launcher.isFinishing() && !started.isEmpty();
		}, 60000);
		// The host hands out the most recent start first; the screens open in the order started.
		java.util.Collections.reverse(started);
		Activity top = launcher;
		for (Intent intent : started) {
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			top = Robolectric.buildActivity(screen, intent).setup().get();
			Host.waitFor(() -> false, 2000);
		}
		for (Intent intent : started) {
			System.out.println("Started: " + intent.getComponent().getClassName());
		}
		System.out.println("Screen: " + top.getClass().getName());
		printTexts(top.getWindow().getDecorView());
		View root = top.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/screen.png");
	}

	private static void printTexts(View v) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			System.out.println("  text: " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
