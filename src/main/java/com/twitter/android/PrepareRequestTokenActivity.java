/*
 * Runs Twitter's OAuth flow across two launches of this activity. A launch without data builds the
 * client, fetches a request token in RequestTokenTask and opens its authorisation page in the
 * browser. The browser's return to CALLBACK_URL arrives as data, and AccessTokenTask trades the
 * verifier for an access token, stores it in default shared preferences and posts the remembered
 * tweet. Errors from either task go to fail, which shows a toast and finishes.
 */
package com.twitter.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.lorvidor.util.LogWrapper;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter sign-in: gets a request token, lets the user authorise it in the browser, and on the
 * callback (melon-oauth-twitter://callback) trades it for an access token, saved where
 * TwitterUtils reads it, then posts the tweet given as extra tweet_msg.
 */
public class PrepareRequestTokenActivity extends Activity {

	private static final String TAG = "PrepareRequestTokenActivity";
	public static final String CALLBACK_URL = "melon-oauth-twitter://callback";
	/**
	 * Static so that the callback launch, whether it reaches onNewIntent or a new instance's
	 * onCreate, still finds the client, request token and message from the first launch.
	 */
	private static Twitter twitter;
	private static RequestToken requestToken;
	private static String tweetMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getData() == null) {
			tweetMsg = getIntent().getStringExtra("tweet_msg");
			ConfigurationBuilder cb = new ConfigurationBuilder();
			cb.setUseSSL(true);
			twitter = new TwitterFactory(cb.build()).getInstance();
			twitter.setOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
			new RequestTokenTask().execute();
		} else {
			onNewIntent(getIntent());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Uri uri = intent.getData();
		// Any other data Uri is ignored, and so is a callback when this process holds no request
		// token.
		if (uri != null && uri.toString().startsWith(CALLBACK_URL) && requestToken != null) {
			new AccessTokenTask().execute(uri.getQueryParameter("oauth_verifier"));
		}
	}

	private void fail(Exception e) {
		LogWrapper.e(TAG, "Twitter sign-in failed : " + e.getMessage(), e);
		Toast.makeText(this, "Twitter: " + e.getMessage(), Toast.LENGTH_LONG).show();
		finish();
	}

	/**
	 * The result is typed Object so one value can carry either the token or the exception, which
	 * onPostExecute tells apart on the UI thread.
	 */
	private class RequestTokenTask extends AsyncTask<Void, Void, Object> {
		@Override
		protected Object doInBackground(Void... params) {
			try {
				return twitter.getOAuthRequestToken(CALLBACK_URL);
			} catch (Exception e) {
				return e;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			if (result instanceof Exception) {
				fail((Exception) result);
				return;
			}
			requestToken = (RequestToken) result;
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthorizationURL())));
		}
	}

	private class AccessTokenTask extends AsyncTask<String, Void, Exception> {
		@Override
		protected Exception doInBackground(String... verifier) {
			try {
				AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier[0]);
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PrepareRequestTokenActivity.this);
				prefs.edit().putString("oauth_token", accessToken.getToken())
						.putString("oauth_token_secret", accessToken.getTokenSecret()).commit();
				// The tokens are committed before the tweet is sent, so a failing tweet leaves
				// them saved but is still reported through fail.
				TwitterUtils.sendTweet(prefs, tweetMsg);
				return null;
			} catch (Exception e) {
				return e;
			}
		}

		@Override
		protected void onPostExecute(Exception error) {
			if (error != null) {
				fail(error);
				return;
			}
			Toast.makeText(PrepareRequestTokenActivity.this, "Tweet sent", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
}
