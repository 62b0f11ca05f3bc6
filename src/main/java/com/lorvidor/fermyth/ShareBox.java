/*
 * Shows a dialog that lets the user choose Facebook or Twitter for sharing a song, then opens the
 * matching post screen. The constructor builds the dialog and shows it at once, preselecting
 * Facebook by simulating a click on its row. Radio buttons and rows both end in the row listeners,
 * which keep choose in sync. For Twitter with a non-zero album id, OK starts a URL-shortening task
 * and the post screen opens later in onTaskCompleted. Otherwise it opens directly with a fixed
 * short link.
 */
package com.lorvidor.fermyth;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.lorvidor.http.postFacebook;
import com.lorvidor.http.postTwitter;
import com.lorvidor.lib.TaskListener;
import com.lorvidor.task.UrlShorteningTask;
import com.lorvidor.util.BitlyAndroid;
import com.lorvidor.util.LogWrapper;
import com.lorvidor.util.Utils;
import com.ixnelin.melon.R;

public class ShareBox implements View.OnClickListener, TaskListener {

	private static final String TAG = "ShareBox";
	Activity activity;
	Dialog choiceDialog;
	int songId, albumID;
	String artistName, songName;
	/**
	 * Static and shared with OptionsBox. The post screens and the progress dialog use it, so it
	 * holds whatever context was last passed to either constructor.
	 */
	static Context context;
	Button ok, cancel;
	RadioButton radioFB, radioTW;
	LinearLayout layoutFB, layoutTW;
	int choose = 0;
	// 0 = nothing, 1 = FB, 2 = TW

	private static final int SHORTENING_URL_TASK = 1;

	public ShareBox(Context context, Activity a, int songId, int albumID,
			String artistName, String songName) {

		ShareBox.context = context;
		this.activity = a;
		this.songId = songId;
		this.albumID = albumID;
		this.artistName = artistName;
		this.songName = songName;

		choiceDialog = new Dialog(context);
		choiceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		choiceDialog.setContentView(R.layout.share_dialog);

		WindowManager.LayoutParams params = choiceDialog.getWindow()
				.getAttributes();
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		choiceDialog.getWindow().setAttributes(params);
		choiceDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		ok = (Button) choiceDialog.findViewById(R.id.OK);
		ok.setOnClickListener(this);
		cancel = (Button) choiceDialog.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);

		radioFB = (RadioButton) choiceDialog.findViewById(R.id.radioFB);
		radioTW = (RadioButton) choiceDialog.findViewById(R.id.radioTW);
		radioFB.setOnClickListener(this);
		radioTW.setOnClickListener(this);

		layoutFB = (LinearLayout) choiceDialog.findViewById(R.id.layoutFB);
		layoutTW = (LinearLayout) choiceDialog.findViewById(R.id.layoutTW);
		// Each row listener checks one radio, unchecks the other and records the choice, so the
		// two radios act as a single group.
		layoutFB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				radioFB.setChecked(true);
				radioTW.setChecked(false);
				choose = 1;
			}
		});

		layoutTW.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				radioFB.setChecked(false);
				radioTW.setChecked(true);
				choose = 2;
			}
		});
		
		// Sets choose to 1 before the dialog shows. While choose is 0, no case matches and OK does
		// nothing.
		layoutFB.performClick();
		
		choiceDialog.show();
	}

	private postFacebook postFacebook;
	private postTwitter postTwitter;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.OK) {
			switch (choose) {
			case 1:
				postFacebook = new postFacebook(context, activity, artistName,
						songName, songId, albumID);
				postFacebook.show();

				dismiss();
				break;
			case 2:
				// An album id of 0 skips shortening and posts with the fixed link.
				if (albumID != 0) {
					UrlShorteningTask shortenerTask = new UrlShorteningTask(
							this, // Task listener
							// Tracking token for this task
							SHORTENING_URL_TASK,
							new ProgressDialog(context));// Progress dialog for
															// task
					Utils.executeTask(
							shortenerTask,
							new String[] { "http://tunebox.example/album/detail.do?albumId="
									+ albumID });

				} else {
					postTwitter = new postTwitter(context, artistName,
							songName, "http://bit.ly/S0caa7");
					postTwitter.show();

					dismiss();
				}

			}
		} else if (v.getId() == R.id.cancel) {
			choiceDialog.dismiss();
		} else if (v.getId() == R.id.radioFB) {
			// Radio clicks replay the row click, so both paths update choose the same way.
			layoutFB.performClick();
		} else if (v.getId() == R.id.radioTW) {
			layoutTW.performClick();
		}
	}
	
	public void dismiss() {
		try{
			choiceDialog.dismiss();
		}
		catch(Exception e){

		}
	}

	@Override
	public void onTaskCompleted(Object response, int taskId) {
		switch (taskId) {

		// Short url for the album page was generated
		case SHORTENING_URL_TASK:

			// cast passed response to the expected response
			if (response != null && response instanceof BitlyAndroid.BitlyReply) {
				LogWrapper.i(TAG, "onTaskCompleted");
				BitlyAndroid.BitlyReply bitlyReply = (BitlyAndroid.BitlyReply) response;
				if (bitlyReply.errorCode.intValue() == 0
						&& bitlyReply.statusCode.equalsIgnoreCase("OK")) {

					postTwitter = new postTwitter(context, artistName,
							songName, bitlyReply.result.shortUrl);
					postTwitter.show();
				} else {
					postTwitter = new postTwitter(context, artistName,
							songName, "http://bit.ly/S0caa7");
					postTwitter.show();
				}
				
				// The share dialog stays visible while shortening runs and closes only once a
				// usable reply arrives.
				dismiss();

			}
			break;
		}
	}
}
