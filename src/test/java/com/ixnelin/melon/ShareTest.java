package com.ixnelin.melon;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.RadioButton;

import com.lorvidor.fermyth.ShareBox;
import com.lorvidor.http.PlayList;
import com.lorvidor.http.postFacebook;
import com.lorvidor.lib.TaskListener;
import com.lorvidor.task.UrlShorteningTask;
import com.lorvidor.util.BitlyAndroid;
import com.lorvidor.util.Utils;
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
		new ShareBox(host, host, 9001, 701, "Sheila Senja", "Lautan Biru");
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(((RadioButton) d.findViewById(com.ixnelin.melon.R.id.radioFB)).isChecked());
	}

	/** X2: Twitter gets a bit.ly link, then with no sign-in the sign-in step starts and ends in its error. */
	@Test
	public void twitterShortensLinkThenSignsIn() {
		PlayList host = open(PlayList.class);
		new ShareBox(host, host, 9001, 701, "Sheila Senja", "Lautan Biru");
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(com.ixnelin.melon.R.id.radioTW).performClick();
		((Button) d.findViewById(com.ixnelin.melon.R.id.OK)).performClick();
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != d && ShadowDialog.getLatestDialog().findViewById(com.ixnelin.melon.R.id.postTweet) != null));
		Dialog tweet = ShadowDialog.getLatestDialog();
		tweet.findViewById(com.ixnelin.melon.R.id.postTweet).performClick();
		Intent signIn = startedIntent(PrepareRequestTokenActivity.class);
		assertNotNull(signIn);
		open(PrepareRequestTokenActivity.class, signIn);
		assertTrue(waitFor(() -> toast() != null && toast().startsWith("Twitter:")));
	}

	/** X2: the shortener's reply, and a failed reply for the fallback link. */
	@Test
	public void shortenerReplyAndFailure() {
		final Object[] got = new Object[2];
		TaskListener l = (response, id) -> got[id] = response;
		Utils.executeTask(new UrlShorteningTask(l, 0, null), "http://music.example/album/detail.do?albumId=701");
		Utils.executeTask(new UrlShorteningTask(l, 1, null), "");
		assertTrue(waitFor(() -> got[0] != null && got[1] != null));
		BitlyAndroid.BitlyReply ok = (BitlyAndroid.BitlyReply) got[0];
		assertEquals(0, ok.errorCode.intValue());
		assertTrue(ok.result.shortUrl.startsWith("http://bit.ly/"));
		assertTrue(((BitlyAndroid.BitlyReply) got[1]).errorCode != 0);
	}

	/** X3: posting to Facebook hands the message and link to the Facebook screen. */
	@Test
	public void facebookPostOpensFacebookScreen() {
		PlayList host = open(PlayList.class);
		postFacebook fb = new postFacebook(host, host, "Sheila Senja", "Lautan Biru", 9001, 701);
		fb.show();
		fb.findViewById(com.ixnelin.melon.R.id.postFb).performClick();
		Intent i = startedIntent(Main.class);
		assertEquals("http://songshop.example/song/player.do?songId=9001", i.getStringExtra("link"));
		open(Main.class, i);
		settle();
	}
}
