/*
 * Dialog that prefills an editable tweet from the title, artist and link. On Post it either sends
 * the tweet in the background, when Twitter credentials are already in the default preferences, or
 * starts the token activity with the text so authorisation can happen first. Results are announced
 * through a handler on the creating thread, using the static context of the latest dialog.
 */
package com.lorvidor.http;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lorvidor.util.LogWrapper;
import com.ixnelin.melon.R;
import com.twitter.android.PrepareRequestTokenActivity;
import com.twitter.android.TwitterUtils;

public class postTwitter extends Dialog implements View.OnClickListener {

	private static final String TAG = "postTwitter";
	private final Handler mTwitterHandler = new Handler();
	EditText tweet;
	Button post, cancel;
	static Context ctx;
	private SharedPreferences prefs;
	
	public static final Runnable mUpdateTwitterNotification = new Runnable() {
        public void run() {
            Toast.makeText(ctx, "Tweet sent !", Toast.LENGTH_LONG).show();
        }
    };
    
    public postTwitter(Context context, String artist, String title, String url) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setContentView(R.layout.post_twitter);
        android.view.WindowManager.LayoutParams aLayoutParams = getWindow().getAttributes();
        aLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        aLayoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
        getWindow().setAttributes(aLayoutParams);
        
        this.ctx = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(this.ctx);
        tweet = (EditText) findViewById(R.id.tweet);
        post = (Button) findViewById(R.id.postTweet);
        cancel = (Button) findViewById(R.id.cancelTweet);
        
        // The tweet text is the title, "by", the artist and the url, followed by a fixed suffix.
        String eText = title+" by "+artist+" "+url+" Keren!! via aplikasi Ixnelin Gudang Musik #SyneTra.";
        tweet.setText(eText);      
        
        post.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        if  (v == post){
        	// An authenticated user sends directly, and the dialog stays open until sending
        	// finishes; otherwise the current text travels as "tweet_msg" and the dialog closes.
        	if (TwitterUtils.isAuthenticated(prefs)) {    
        		sendTweet();
        	} else {
        		Intent intent = new Intent(ctx, PrepareRequestTokenActivity.class);
        		intent.putExtra("tweet_msg", getTweetMsg());
        		ctx.startActivity(intent);
        		dismiss();
        	}
        } else if  (v == cancel){
        	dismiss();
        }
    }
    
    private String getTweetMsg() {
    	return tweet.getText().toString();
	}
    
    public void sendTweet() {
    	// Sending runs on a new thread so it stays off the UI thread; feedback is posted back
    	// through mTwitterHandler.
    	Thread t = new Thread() {
			@Override
			public void run() {
				try {
					TwitterUtils.sendTweet(prefs, getTweetMsg());
					mTwitterHandler.post(mUpdateTwitterNotification);

					// The dialog closes only after a successful send; on any exception it stays
					// open and an error toast is posted instead.
					dismiss();
				
				} catch (Exception ex) {
					LogWrapper.e(TAG, "Exception Occurred : " + ex.getMessage(), ex);
					mTwitterHandler.post(new Runnable() {
						public void run() {
							Toast.makeText(ctx, "Failed to send tweet", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		};
		t.start();
    }
}
