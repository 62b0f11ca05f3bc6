/*
 * Runs one HTTP GET or POST off the UI thread, using the URL passed to execute and a table of
 * parameters, and hands the status code, body text and task id back to a listener. onPreExecute
 * shows an optional progress dialog and registers this task as its cancel listener. doInBackground
 * builds and sends the request and records the outcome in statusCode, a field that onPostExecute
 * later reads. Cancelling the dialog cancels the task; onCancelled then only dismisses the dialog,
 * so the listener is not called.
 */
package com.lorvidor.task;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.AsyncTask;

import com.lorvidor.lib.CustomHttpClient;
import com.lorvidor.util.LogWrapper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class MelonHttpAsyncTask extends AsyncTask<String, Integer, String> implements OnCancelListener {
	
	private static String TAG = MelonHttpAsyncTask.class.getSimpleName();
	
	/**
	 * These codes replace an HTTP status when the request fails and reach the listener through the
	 * same statusCode argument, so they sit below the 100–599 HTTP range.
	 */
	public static final int OTHER_ERROR = 2;
    public static final int TIMEOUT_ERROR = 4;
    
    public enum HttpMethod {
    	GET, POST
    }
	
	private MelonHttpAsyncTaskListener taskOwner;
	private Hashtable<String, String> httpParams;
	private ProgressDialog progressDialog;
	/**
	 * Starts as OTHER_ERROR so that the early return for a missing URL still reports an error
	 * code.
	 */
	private int statusCode = OTHER_ERROR;
	private HttpMethod method = HttpMethod.GET;
	private int taskId;
	
	public MelonHttpAsyncTask(MelonHttpAsyncTaskListener context, int taskId,
			Hashtable<String, String> paramLists, HttpMethod method) {
		this.taskOwner = context;
		this.taskId = taskId;
		this.httpParams = paramLists;
		this.method = method;
	}
	
	public MelonHttpAsyncTask(MelonHttpAsyncTaskListener context, int taskId,
			Hashtable<String, String> paramLists, HttpMethod method, ProgressDialog pd) {
		this.taskOwner = context;
		this.taskId = taskId;
		this.httpParams = paramLists;
		this.progressDialog = pd;
		this.method = method;
	}
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		if (progressDialog != null) {
			progressDialog.setOnCancelListener(this);
			progressDialog.show();
		}
	}
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
	 */
	@Override
	protected String doInBackground(String... params) {
		// No URL argument: no request is sent and statusCode keeps OTHER_ERROR.
		if (null == params || params.length <= 0) {
			return "Unknown Error";
		}
		
		// Stays as is when the response has no entity
		String responseResult = "Unknown Error";
		HttpUriRequest request = null;
		
		try {
			String strURL = params[0];

			switch(method) {
				case GET: {
					int i = 0;
	
					if (null != httpParams && httpParams.size() > 0) {
						for (Enumeration<String> e = httpParams.keys() ; e.hasMoreElements() ;) {
							String nextKey = e.nextElement();				
							String value = httpParams.get(nextKey);
							
							if (0 == i) {
								strURL += "?" + nextKey + "=" + URLEncoder.encode(value, "UTF-8");
							} else {
								strURL += "&" + nextKey + "=" + URLEncoder.encode(value, "UTF-8");
							}
							
							i++;
						}
					}
	
					LogWrapper.i(TAG, "URL:" + strURL);
	
					// A malformed URL throws MalformedURLException, which is caught as an
					// IOException; toURI can throw URISyntaxException.
					URL url = new URL(strURL);
					request = new HttpGet(url.toURI());
					
					break;
				}
				case POST: {
					// Parameters are sent in the body as UTF-8 form encoding, not in the URL.
					List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
	
					if (null != httpParams && httpParams.size() > 0) {
						for (Enumeration<String> e = httpParams.keys() ; e.hasMoreElements() ;) {
							String nextKey = e.nextElement();				
							String value = httpParams.get(nextKey);
							
							LogWrapper.d(TAG, "Name : " + nextKey + " ," + "Value : " + value);
							
							postParams.add(new BasicNameValuePair(nextKey, value));
						}
					}
	
					LogWrapper.i(TAG, "URL:" + strURL);
	
					URL url = new URL(strURL);
					request = new HttpPost(url.toURI());
					((HttpPost) request).setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
					
					break;
				}
			}
			
			// Both switch cases assign request, so it is set here.
			request.addHeader("Accept", "application/json");

			HttpResponse response = CustomHttpClient.getHttpClient().execute(request);
			// Holds the real HTTP code for any response, including 4xx and 5xx, whose body is
			// still read below.
			statusCode = response.getStatusLine().getStatusCode();
			LogWrapper.d(TAG, "Response Code : " + statusCode);

			HttpEntity httpEntity = response.getEntity();

			// Without an entity the result stays "Unknown Error" while statusCode is the HTTP
			// code.
			if (httpEntity != null) {
				responseResult = EntityUtils.toString(httpEntity);
				LogWrapper.d(TAG, "Response Result : " + responseResult);
			}

		} catch (UnsupportedEncodingException e) {
			LogWrapper.e(TAG,"UnsupportedEncodingException Occurred : " + e.getMessage(), e);
			statusCode = OTHER_ERROR;
			responseResult = e.getMessage();
		} catch (ConnectTimeoutException e) {
			LogWrapper.e(TAG,"ConnectTimeoutException Occurred : " + e.getMessage(), e);
			statusCode = TIMEOUT_ERROR;
			responseResult = e.getMessage();
		} catch (SocketTimeoutException e) {
			LogWrapper.e(TAG,"SocketTimeoutException Occurred : " + e.getMessage(), e);
			statusCode = TIMEOUT_ERROR;
			responseResult = e.getMessage();
		} catch (IOException e) {
			LogWrapper.e(TAG,"Exception Occurred : " + e.getMessage(), e);
			statusCode = OTHER_ERROR;
			responseResult = e.getMessage();
		} catch (IllegalArgumentException e) {
			LogWrapper.e(TAG,"IllegalArgumentException Occurred : " + e.getMessage(), e);
			statusCode = OTHER_ERROR;
			responseResult = e.getMessage();
		} catch (URISyntaxException e) {
			LogWrapper.e(TAG,"URISyntaxException Occurred : " + e.getMessage(), e);
			statusCode = OTHER_ERROR;
			responseResult = e.getMessage();
		}

		return responseResult;
	}
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(String result) {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
		
		// A cancelled task never reports, even when this callback runs.
		if (this.isCancelled() == false) {
			taskOwner.onTaskCompleted(statusCode, result, taskId);
		}
	}
	
	@Override
	protected void onCancelled() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
		
		super.onCancelled();
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancels only a task that has not finished and is not already cancelled. cancel(true) may
		// interrupt the request thread, after which onCancelled dismisses the dialog.
		if (getStatus() != Status.FINISHED && this.isCancelled() == false)
			this.cancel(true);
	}
	
	/**
	 * Called on the UI thread from onPostExecute. result is the response body or an exception
	 * message.
	 */
	public interface MelonHttpAsyncTaskListener {
		public void onTaskCompleted(int statusCode, Object result, int taskId);
	}
}
