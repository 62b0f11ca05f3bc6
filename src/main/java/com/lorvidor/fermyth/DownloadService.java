/*
 * Passes the URL, file name and folder extras from each intent to a new DownloadHandler.
 */
package com.lorvidor.fermyth;

import android.app.IntentService;
import android.content.Intent;

public class DownloadService extends IntentService {

	private static final String TAG = "DownloadService";
	public static final String DOWNLOAD_URL = "downloadURL";
	public static final String DOWNLOAD_FILE_NAME = "downloadFileName";
	public static final String DOWNLOAD_FOLDER = "downloadFolder";

	public DownloadService() {
	    super("DownloadService");
	  }

	  /**
	   * DownloadHandler starts its own thread, so this returns at once and doesn't wait for the
	   * transfer to finish.
	   */
	  @Override
	  protected void onHandleIntent(Intent intent) {
		  	final String url = intent.getStringExtra(DOWNLOAD_URL);
			final String fileName = intent.getStringExtra(DOWNLOAD_FILE_NAME);
			final String downloadFolder = intent.getStringExtra(DOWNLOAD_FOLDER);
			DownloadHandler dh = new DownloadHandler();
			dh.downloadFile(getApplicationContext(), url, fileName, downloadFolder);
	  }

	}
