/*
 * Sends HTTP requests for the streaming client and keeps each outcome in fields that the getters
 * read afterwards. process sends a GET or POST and stores the status code and body.
 * clientStreaming hands the shared client to Streaming, whose constructor does its own request,
 * and copies the session ID, full-track and SLF values it found. finishStreaming reports a
 * listening rate for a session, replacing the shared client first. Each call overwrites the fields
 * it sets, so a getter reflects only the latest call that wrote it.
 */
package com.lorvidor.streaming;

import android.app.Activity;
import android.content.Context;

import com.lorvidor.util.LogWrapper;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class ClientRest {
	private static final String TAG = "ClientRest";

	/**
	 * Shared by process and clientStreaming; finishStreaming replaces it with a client that has
	 * 10-second timeouts, so later calls use that one.
	 */
	HttpClient client = new DefaultHttpClient();
	HttpEntity entity;

	Context context;
	Activity activity;
	String SessionID = "";
	String FullTrack = "";
	String SlfFile = "";
	int ResultCode;
	String ResponseSuccess;
	int songId, userId;

	public String getSessionID() {
		return SessionID;
	}

	public String getFullTrack() {
		return FullTrack;
	}

	public String getSlfFile() {
		return SlfFile;
	}

	public String getResponseSuccess() {
		return ResponseSuccess;
	}

	public int getResultCode() {
		return ResultCode;
	}

	/**
	 * Method is compared to "POST" ignoring case, so any other value, such as "GET" or "put",
	 * sends a GET and nameValuePairs is ignored; a null Method throws inside the try and ends with
	 * ResultCode 0.
	 */
	public void process(String Address, List<BasicNameValuePair> nameValuePairs, String Method) {
		try {
			HttpResponse response;
			if (Method.equalsIgnoreCase("POST")) {
				HttpPost httpPost = new HttpPost(Address);
				httpPost.addHeader("Accept", "application/json");

				if (nameValuePairs != null)
					try {
						// If form encoding fails, the error is logged and the POST is still sent
						// without a body.
						httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					} catch (Exception e) {
						LogWrapper.e(TAG, "Exception Occurred : " + e.getMessage(), e);
					}

				response = client.execute(httpPost);

			} else {
				HttpGet httpGet = new HttpGet(Address);
				httpGet.addHeader("Accept", "application/json");
				response = client.execute(httpGet);
			}
			ResultCode = response.getStatusLine().getStatusCode();
			// Every branch reads the body the same way, so ResponseSuccess holds the body for 200,
			// 401, 403, 420 or any other status, and callers can tell these cases apart only by
			// ResultCode.
			if (ResultCode == 200) {
				entity = response.getEntity();
				ResponseSuccess = EntityUtils.toString(entity);
			} else if (ResultCode == 420) {
				entity = response.getEntity();
				ResponseSuccess = EntityUtils.toString(entity);
			} else if (ResultCode == 401) {
				entity = response.getEntity();
				ResponseSuccess = EntityUtils.toString(entity);
			} else if (ResultCode == 403) {
				entity = response.getEntity();
				ResponseSuccess = EntityUtils.toString(entity);
			} else {
				entity = response.getEntity();
				ResponseSuccess = EntityUtils.toString(entity);
			}

		} catch (Exception e) {
			LogWrapper.e(TAG, "Exception Occurred : " + e.getMessage(), e);
			// No HTTP status is 0, so this marks a request that did not complete, together with a
			// null ResponseSuccess.
			ResultCode = 0;
			ResponseSuccess = null;
		}
	}

	public void clientStreaming(int UserId, int SongId) {
		// The Streaming constructor does the network request itself, so this call blocks until
		// that request ends or times out.
		Streaming str = new Streaming(client, UserId, SongId);
		SessionID = str.getSessionID();
		FullTrack = str.getFullTrack();
		SlfFile = str.getSlfFile();
	}

	public void finishStreaming(String SessionId, int ListeningRate) {
		String URL = "http://dn.streaming.example:8100/drm/download/streamingNotify.jsp?sessionId="+SessionId+"&listeningRate="+ListeningRate;
		
		LogWrapper.d(TAG, "URL : " + URL);
		
		HttpPost httpPost = new HttpPost(URL);

		HttpParams httpParameters = new BasicHttpParams();			
		
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		
		// Set the default socket timeout (SO_TIMEOUT)
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		
		if (client != null) {
			// Shutting down the old client's connection manager releases its connections before
			// the reference is replaced; that old client is the one handed to Streaming earlier.
			client.getConnectionManager().shutdown();
		}
		client = new DefaultHttpClient(httpParameters);

		try {
			LogWrapper.d(TAG, "httpPost finishStreaming = " + httpPost.toString());
			HttpResponse response = client.execute(httpPost);
			int Response = response.getStatusLine().getStatusCode();
			
			LogWrapper.d(TAG, "Finish Streaming Status Code = " + Response);
			
			for(int i=0; i<response.getAllHeaders().length; i++){
				LogWrapper.d(TAG, response.getAllHeaders()[i].getName() + " = " + response.getAllHeaders()[i].getValue());
			}
			HttpEntity responseEntity = response.getEntity();
			if (responseEntity != null) {
				// Consuming the body lets the connection manager reuse or release the connection.
				responseEntity.consumeContent();
			}
						
		} catch (Exception e) {
			LogWrapper.e(TAG, "Exception Occurred : " + e.getMessage(), e);
			// Uses the same "0" marker that Streaming sets when its own request fails.
			SessionID = "0";
		}
	}
}
