/*
 * Drives the song-sharing dialogs inside a PlayList host: the chooser's default choice, the tweet
 * path up to its sign-in error, and the Facebook post passing its link to the Facebook screen.
 * Each test opens its own host. Dialogs are read back through ShadowDialog.getLatestDialog(), so a
 * check sees whichever dialog was shown most recently.
 */
package com.ixnelin.melon;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.lorvidor.fermyth.ShareBox;
import com.lorvidor.http.PlayList;
import com.lorvidor.http.postFacebook;
import com.privonex.samples.fbupdate.Main;
import com.twitter.android.PrepareRequestTokenActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ShareTest extends AppTest {

	/** X1: the share chooser starts with Facebook chosen. */
	@Test
	public void shareChooserPrefersFacebook() {
		PlayList host = open(PlayList.class);
		// No reference to the chooser is kept; the test relies on the constructor having shown it,
		// so it can be fetched as the latest dialog.
		new ShareBox(host, host, 9001, 701, "Sheila Senja", "Lautan Biru");
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(((RadioButton) d.findViewById(com.ixnelin.melon.R.id.radioFB)).isChecked());
	}

	/** X2: the tweet carries the song's bit.ly link; with no sign-in the sign-in step starts and ends in its error. */
	@Test
	public void twitterShortensLinkThenSignsIn() {
		PlayList host = open(PlayList.class);
		new ShareBox(host, host, 9001, 701, "Sheila Senja", "Lautan Biru");
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(com.ixnelin.melon.R.id.radioTW).performClick();
		((Button) d.findViewById(com.ixnelin.melon.R.id.OK)).performClick();
		// The wait needs both conditions: a dialog other than the chooser that also holds a
		// postTweet view, which is the tweet editor.
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != d && ShadowDialog.getLatestDialog().findViewById(com.ixnelin.melon.R.id.postTweet) != null));
		Dialog tweet = ShadowDialog.getLatestDialog();
		String text = ((EditText) tweet.findViewById(com.ixnelin.melon.R.id.tweet)).getText().toString();
		assertTrue(text, text.matches("Lautan Biru by Sheila Senja http://bit\\.ly/\\w+ .*"));
		tweet.findViewById(com.ixnelin.melon.R.id.postTweet).performClick();
		// With no stored sign-in, posting starts the request-token activity; its intent is then
		// opened by hand so that step actually runs.
		Intent signIn = startedIntent(PrepareRequestTokenActivity.class);
		assertNotNull(signIn);
		open(PrepareRequestTokenActivity.class, signIn);
		assertTrue(waitFor(() -> toast() != null && toast().startsWith("Twitter:")));
	}

	/** X3: posting to Facebook hands the message and link to the Facebook screen. */
	@Test
	public void facebookPostOpensFacebookScreen() {
		PlayList host = open(PlayList.class);
		// postFacebook takes the artist and title before the two ids, the reverse of ShareBox's
		// argument order.
		postFacebook fb = new postFacebook(host, host, "Sheila Senja", "Lautan Biru", 9001, 701);
		fb.show();
		fb.findViewById(com.ixnelin.melon.R.id.postFb).performClick();
		Intent i = startedIntent(Main.class);
		// The link carries the first id passed (9001) as songId.
		assertEquals("http://songshop.example/song/player.do?songId=9001", i.getStringExtra("link"));
		open(Main.class, i);
		// Nothing is asserted after this, so this step passes as long as opening the screen and
		// letting its pending work run throws nothing.
		settle();
	}
}
