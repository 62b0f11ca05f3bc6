/*
 * Opens a streaming session with a download request made inside the constructor, then exposes
 * values from the response headers through getters. The request carries the encrypted parameter
 * from ParamGenerator, asks for only the first ten bytes through a Range header, and the body is
 * discarded. The session ID, full-track and SLF values come only from response headers and stay
 * empty strings when a header is absent. If the request fails, the session ID becomes "0".
 */
package com.lorvidor.streaming;

import android.content.Context;

import com.lorvidor.http.Melon;
import com.lorvidor.util.LogWrapper;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Streaming {
	private static final String TAG = "Streaming";	
	private String SessionID = "", FullTrack = "", SlfFile = "";

	public Streaming(HttpClient client, int UserId, int SongId) {
		String param = "";
		try {
			ParamGenerator ParamGen = new ParamGenerator(UserId, SongId);
			// If ParamGenerator throws, param stays empty and the request is still sent with an
			// empty param value.
			param = ParamGen.getHasilEnc();
		} catch (Exception e) {
			LogWrapper.e(TAG, "Exception Occurred : " + e.getMessage(), e);
		}
		
		String url = null;
		// The "optimized" preference defaults to false, so unless it is set the request adds
		// fileType=mp3.
		if(Melon.getInstance().getSharedPreferences("MelonPrefsFile", Context.MODE_PRIVATE).getBoolean("optimized", false)) {
			url = "http://dn.streaming.example:8100/drm/download/streaming.jsp?param=" + param;
		} else {
			url = "http://dn.streaming.example:8100/drm/download/streaming.jsp?param=" + param + "&fileType=mp3";
		}
		LogWrapper.d(TAG, "URL : " + url);
		
		HttpPost httpPost = new HttpPost(url);

		HttpParams httpParameters = new BasicHttpParams();			
		
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		
		// Set the default socket timeout (SO_TIMEOUT)
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		
		// The timeouts are set on this request's parameters rather than on the client passed in,
		// so they apply only to this request.
		httpPost.setParams(httpParameters);
		
		httpPost.addHeader("Content-type", "All multimedia MIME types");
		httpPost.addHeader("Http-version", "HTTP/1.1");
		httpPost.addHeader("User-Agent", "Example Download Agent");

		// Request only the first bytes of the track
		int start_byte = 0;
		int bunch_byte = 10;
		// Byte ranges are inclusive: start 0 and a bunch of 10 give "bytes=0-9", which is ten
		// bytes.
		httpPost.addHeader("Range", "bytes=" + start_byte + "-" + (start_byte + (bunch_byte - 1)));

		try {
			HttpResponse response = client.execute(httpPost);
			int Response = response.getStatusLine().getStatusCode();
			LogWrapper.d(TAG, "Streaming Response Code : " + Response);
			
			for(int i=0; i<response.getAllHeaders().length; i++){
				// Header names are matched ignoring case, and if a header appears twice the later
				// value wins.
				if(response.getAllHeaders()[i].getName().equalsIgnoreCase("sessionId")){
					SessionID = response.getAllHeaders()[i].getValue();
				}else if(response.getAllHeaders()[i].getName().equalsIgnoreCase("fullTrack")){
					FullTrack = response.getAllHeaders()[i].getValue();
				}else if(response.getAllHeaders()[i].getName().equalsIgnoreCase("slfFile")){
					SlfFile = response.getAllHeaders()[i].getValue();
				}
				
				LogWrapper.d(TAG, response.getAllHeaders()[i].getName() + " = " + response.getAllHeaders()[i].getValue());
			}
			LogWrapper.d(TAG, "Session ID : " + SessionID);
			if (response.getEntity() != null) {
				try {
					// Consuming the body releases the connection; if that fails, aborting the
					// request closes the connection instead.
					response.getEntity().consumeContent();
				} catch (Exception e) {
					httpPost.abort();
				}
			}
						
		} catch (Exception e) {
			LogWrapper.e(TAG, "Exception Occurred : " + e.getMessage(), e);
			// FullTrack and SlfFile are not reset here and keep whatever values they already hold.
			SessionID = "0";
		}
	}
	
	public String getSessionID(){
		return SessionID;
	}
	
	public String getFullTrack(){
		return FullTrack;
	}
	
	public String getSlfFile(){
		return SlfFile;
	}
}
