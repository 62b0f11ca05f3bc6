/*
 * Downloads the URL given to execute into a file under the external storage download directory,
 * then reports the saved file's absolute path, or null on failure, to a TaskListener on the main
 * thread with the caller's task id.
 */
package com.lorvidor.lib;

import android.os.AsyncTask;
import android.os.Environment;

import com.lorvidor.util.LogWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class RetrieveSongTask extends AsyncTask<String, Integer, String> {
    /**
     * Instance field evaluated when each task is constructed, so it reflects the external storage
     * directory at creation time.
     */
    String PATH = Environment.getExternalStorageDirectory()+ "/download/melon/";
	public static int CONNECT_TIMEOUT=30000;
	private TaskListener taskOwner;
	private int taskId;
	
    private static String TAG="RetrieveSongTask";
    
    public RetrieveSongTask(TaskListener taskOwner,int taskId){
    	this.taskOwner=taskOwner;
    	this.taskId=taskId;
    }
    
    @Override
	protected String doInBackground(String... params) {
		
		if (params == null || params.length <= 0)
		{
			return null;
		}
		InputStream bis = null;
		URL url = null;
		FileOutputStream fos =null;
		try {
			//get params 
		    String strURL = params[0];
		    LogWrapper.i(TAG, "URL:"+strURL);
		    
			//url get
			url = new URL(strURL);
			URLConnection con = url.openConnection();
			con.setConnectTimeout(CONNECT_TIMEOUT);
			con.connect();
			bis =  con.getInputStream();
			File dirs = new File(PATH);
			dirs.mkdirs();
            // The file name is the whole URL form-encoded, so slashes and colons become %2F and
            // %3A and it stays one flat name; the same URL overwrites its earlier download.
            File target = new File(dirs, URLEncoder.encode(strURL,"UTF-8"));
            fos = new FileOutputStream(target);
            int aux;
            // Copies byte by byte until read returns -1 at end of stream.
            while ((aux = bis.read()) != -1) {
				fos.write(aux);
			}
            LogWrapper.i(TAG, "file saved to:"+target.getAbsolutePath());
            return target.getAbsolutePath();
		} catch (IOException e) {
			LogWrapper.e(TAG, "IOException requesting url:"+params[0]+"message:"+e.getMessage());
		} finally {
			try {
				if (bis != null)
					bis.close();
			} catch (IOException e) {
				LogWrapper.e(TAG, "Exception closing stream : "+e.getMessage());
			}
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				LogWrapper.e(TAG, "Exception closing stream : "+e.getMessage());
			}
		}
		// Reached only after an IOException, which sends null to the listener.
		return null;
	}    
    
    
	@Override
	protected void onPostExecute(String response) {
		taskOwner.onTaskCompleted(response,taskId);
    }
}
