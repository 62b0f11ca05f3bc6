/*
 * Publishes a feed entry on the user's behalf. onCreate copies message, link, picture, name and
 * caption from the launching intent's extras into fields, then starts authorization asking for
 * publish_stream. onActivityResult forwards the login result to the Facebook object, which then
 * invokes the dialog listener. On completion the listener passes the access token to updateStatus,
 * which posts the fields to me/feed, logs the response and queues a runnable from postFacebook. A
 * Facebook error or a completed post closes the activity; a dialog error or a cancel only logs.
 */
package com.privonex.samples.fbupdate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.lorvidor.http.postFacebook;
import com.lorvidor.util.LogWrapper;
import com.ixnelin.melon.R;

import java.io.IOException;
import java.net.MalformedURLException;

public class Main extends Activity {
	Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	boolean isLoggedIn = false;
	/**
	 * A single space is the value when no extras arrive; if extras exist but lack a key, getString
	 * replaces the default with null.
	 */
	String messages = " ";
	String link = " ";
	String picture = " ";
	String name = " ";
	String caption = " ";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainfb);
		Bundle extras = getIntent().getExtras(); 
		if (extras != null) {
			messages = extras.getString("message");
			link = extras.getString("link");
			picture = extras.getString("picture");
			name = extras.getString("name");
			caption = extras.getString("caption");
		}
       		
		// The listener fires only after onActivityResult hands the result back through
		// authorizeCallback.
		facebook.authorize(this, new String[]{"publish_stream"}, new Facebook.DialogListener() {
			@Override
			public void onComplete(Bundle values) {
				LogWrapper.d("COMPLETE", "AUTH COMPLETE. VALUES: " + values.size());
				LogWrapper.d("AUTH TOKEN", "== " + (values.getString("access_token") != null ? "received" : "null"));
				updateStatus(values.getString("access_token"));
				// Finishing here runs after updateStatus has returned, so the post and the queued
				// runnable are issued first.
				finish();
			}

			@Override
			public void onFacebookError(FacebookError e) {
				LogWrapper.d("FACEBOOK ERROR", "FB ERROR. MSG: " + e.getMessage() + ", CAUSE: " + e.getCause());
				finish();
			}

			@Override
			public void onError(DialogError e) {
				LogWrapper.e("ERROR", "AUTH ERROR. MSG: " + e.getMessage() + ", CAUSE: " + e.getCause());
			}

			@Override
			public void onCancel() {
				LogWrapper.d("CANCELLED", "AUTH CANCELLED");
			}
		});
	}	
	public void updateStatus(String accessToken){
		try {
			Bundle bundle = new Bundle();
			bundle.putString("message", messages);
			bundle.putString("picture", picture);
			bundle.putString("link", link);
			bundle.putString("name", name);
			bundle.putString("caption", caption);
			// accessToken must be non-null here because getBytes is called on it.
			bundle.putByteArray("access_token", accessToken.getBytes());

			String response = facebook.request("me/feed", bundle, "POST");
			LogWrapper.d("UPDATE RESPONSE", "" + response);
			
		} catch (MalformedURLException e) {
			LogWrapper.e("MALFORMED URL", "" + e.getMessage());
		} catch (IOException e) {
			LogWrapper.e("IOEX", "" + e.getMessage());
		}
		
		// The Handler binds to the calling thread's looper; the runnable is queued after the try,
		// so it runs whether the request succeeded or threw.
		Handler mFacebookHandler = new Handler();
		mFacebookHandler.post(postFacebook.mUpdateFacebookNotification);
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogWrapper.d("onActivityResult", "onActivityResult");
		// Without this call the SDK never delivers the login result to the DialogListener.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}
	
}
