/*
 * Runs one bit.ly request off the UI thread. onPreExecute shows the optional dialog,
 * doInBackground calls BitlyAndroid.shorten with the credentials above, and onPostExecute closes
 * the dialog and hands the reply, with taskId, to the listener.
 */
package com.lorvidor.task;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.lorvidor.lib.TaskListener;
import com.lorvidor.util.BitlyAndroid;
import com.lorvidor.util.LogWrapper;

/**
 * Shortens params[0] with bit.ly and hands the reply to the listener; a failure comes as a reply
 * with a non-zero errorCode.
 */
public class UrlShorteningTask extends AsyncTask<String, Void, BitlyAndroid.BitlyReply> {

	private static final String TAG = "UrlShorteningTask";
	private static final String BITLY_LOGIN = "YOUR_BITLY_LOGIN";
	private static final String BITLY_API_KEY = "YOUR_BITLY_API_KEY";

	private final TaskListener listener;
	private final int taskId;
	private final ProgressDialog progressDialog;

	public UrlShorteningTask(TaskListener listener, int taskId, ProgressDialog progressDialog) {
		this.listener = listener;
		this.taskId = taskId;
		this.progressDialog = progressDialog;
	}

	@Override
	protected void onPreExecute() {
		if (progressDialog != null) {
			progressDialog.setMessage("Shortening link...");
			progressDialog.show();
		}
	}

	@Override
	protected BitlyAndroid.BitlyReply doInBackground(String... params) {
		try {
			// Only params[0] is used, and an empty params array throws, so it too ends as a failed
			// reply.
			return new BitlyAndroid(BITLY_LOGIN, BITLY_API_KEY).shorten(params[0]);
		} catch (Exception e) {
			LogWrapper.e(TAG, "Shortening failed : " + e.getMessage(), e);
			// Every exception becomes a reply with errorCode -1, statusCode "ERROR" and the
			// exception's message, so the listener always gets a non-null reply.
			BitlyAndroid.BitlyReply failed = new BitlyAndroid.BitlyReply();
			failed.errorCode = -1;
			failed.errorMessage = e.getMessage();
			failed.statusCode = "ERROR";
			return failed;
		}
	}

	@Override
	protected void onPostExecute(BitlyAndroid.BitlyReply reply) {
		// isShowing skips a dialog that is already closed.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		listener.onTaskCompleted(reply, taskId);
	}
}
