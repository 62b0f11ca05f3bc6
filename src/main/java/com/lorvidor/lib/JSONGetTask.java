/*
 * Performs an HTTP GET in the background and passes the parsed JSON to a TaskListener on the main
 * thread, tagged with the caller's task id. Hashtable entries become a URL-encoded query on the
 * URL passed to execute, and an optional ProgressDialog is shown before the request and dismissed
 * after it. The listener receives a JSONObject, the JSONException if tokenizing fails, or null on
 * any other failure.
 */
package com.lorvidor.lib;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.lorvidor.util.LogWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONGetTask extends AsyncTask<String, Integer, Object> {
	public static final int STATUS_OK=200;
	public static final int STATUS_USERNAME_TAKEN=201;
	public static final int STATUS_ERR_LOGIN=202;
	public static final int STATUS_ERR_SAVING_FILE=203;
	public static final int STATUS_TOO_FAR=405;
	public static final int STATUS_REPEATING=406;
	public static final int STATUS_TOO_MUCH=407;
	public static final int STATUS_ERR_INT_SERVER=500;
	public static final int STATUS_NOT_AUTHORIZED= 401;
	
	/**
	 * Timeout in milliseconds for both connections; it is static, so a change applies to every
	 * later task.
	 */
	public static int CONNECT_TIMEOUT=30000;
	private TaskListener taskOwner;
	private int taskId;
	private Hashtable<String,String> httpParams;
    private static String TAG="JSONGetTask";
    private ProgressDialog progressDialog;

    public JSONGetTask(TaskListener taskOwner,int taskId,Hashtable<String,String> params){
    	this.taskOwner=taskOwner;
    	this.taskId=taskId;
    	this.httpParams=params;
    }
    public JSONGetTask(TaskListener taskOwner,int taskId,Hashtable<String,String> params, ProgressDialog progressDialog){
    	this.taskOwner=taskOwner;
    	this.taskId=taskId;
    	this.httpParams=params;
    	this.progressDialog = progressDialog;
    }
    
    @Override
    protected void onPreExecute() {
 
        if (this.progressDialog != null) {
            progressDialog.show();
        }
    }    
    
    @Override
	protected Object doInBackground(String... params) {
		
		// Only params[0], the base URL, is used; without it the listener receives null.
		if (params == null || params.length <= 0)
		{
			return null;
		}
		BufferedReader bis = null;
		URL url = null;
		try {
			//append query params
		    String strURL = params[0];
		    	    
		    // Hashtable order is unspecified, so query order may vary; the first pair gets "?" and
		    // the rest "&", e.g. {q=a b} on ".../s" gives ".../s?q=a+b". Only values are encoded,
		    // not keys.
		    Enumeration<String> keys = httpParams.keys();
		    String key ="";
		    Object value = null;
		    int i=0;
		    while (keys.hasMoreElements()) {
		      key = keys.nextElement();
		      value = httpParams.get(key);
		      strURL += (i++ == 0 ? "?" : "&");
		      strURL +=key +"="+ URLEncoder.encode(value.toString(),"UTF-8");
		    }
		    LogWrapper.i(TAG, "URL:"+strURL);
		    
			//connect to the authentication endpoint first
			url = new URL("http://203.0.113.10:8000/mapi/authentication/client");
			URLConnection con = url.openConnection();
			con.setConnectTimeout(CONNECT_TIMEOUT);
			con.connect();
			//url get
			url = new URL(strURL);
			con = url.openConnection();
			con.setConnectTimeout(CONNECT_TIMEOUT);
			con.connect();
			bis = new BufferedReader(new InputStreamReader(con.getInputStream()));
			String strJSON = "";
			String aux = "";
			while ((aux = bis.readLine()) != null) {
				strJSON += aux;
			}
            LogWrapper.i(TAG, "Response:"+strJSON);
            // A body whose top-level value is not an object fails this cast and ends up as null
            // through the generic catch.
            JSONObject result = (JSONObject) new JSONTokener(strJSON).nextValue();
			return result;
			
		} catch (JSONException e) {
			LogWrapper.e(TAG, "JSONException requesting url:"+params[0]+"message:"+e.getMessage());
			// Returning the exception lets the listener tell unparseable JSON apart from
			// connection failures, which yield null.
			return e;
		} catch (IOException e) {
			LogWrapper.e(TAG, "IOException requesting url:"+params[0]+"message:"+e.getMessage());
		} catch (Exception ex) {
			LogWrapper.e(TAG, "Exception requesting url:"+params[0]+"message:"+ex.getMessage());
		} finally {
			try {
				if (bis != null)
					bis.close();
			} catch (IOException e) {
				LogWrapper.e(TAG, "Exception closing stream : "+e.getMessage());
			}
		}
		return null;
	}    
    
    
	@Override
	protected void onPostExecute(Object response) {
        if (this.progressDialog != null) {
            progressDialog.dismiss();
        }
		// Runs on the main thread after doInBackground, even when the result is null.
		taskOwner.onTaskCompleted(response,taskId);
    }

}
