/*
 * Sends one HTTP request at a time through the HttpClient given to the constructor and keeps the
 * outcome in fields: the status code, the response entity and its body as a string. Callers run
 * process and then read getResultCode, getResponseSuccess and getEntities. The fields hold the
 * last call's result until the next process call replaces them.
 */
package com.lorvidor.fermyth.utilities;

import com.lorvidor.util.LogWrapper;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class clientRest
{
	HttpClient client;
	HttpEntity entity;
	/**
	 * Holds the body for any status, not only 200; the bodies of 401, 403 and 420 responses are
	 * stored here too.
	 */
	String ResponseSuccess;
	/**
	 * 0 after process has thrown; otherwise the HTTP status of the last response.
	 */
	int ResultCode;
	
	public clientRest( HttpClient client ){
		this.client = client;
	}
	
	public HttpEntity getEntities(  )
	{
		return entity;
	}
	public String getResponseSuccess(  )
	{
		return ResponseSuccess;
	}
	public int getResultCode(  )
	{
		return ResultCode;
	}
	
	/**
	 * Method is compared case-insensitively. Anything other than POST is sent as GET, and
	 * nameValuePairs is then ignored. Any exception is printed and swallowed, and the result
	 * fields are reset to their initial values.
	 */
	public void process(String Address, List<BasicNameValuePair> nameValuePairs, String Method )
	{
		
		try {
			HttpResponse response;
			
			if ( Method.equalsIgnoreCase("POST") )
			{
				HttpPost httpPost = new HttpPost(Address);
				
				httpPost.addHeader("Accept", "application/json");
				// A null nameValuePairs sends the POST with no body.
				if ( nameValuePairs != null )
				{
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs)); 
				}
				response = client.execute(httpPost);
			}
			else
			{
				HttpGet get = new HttpGet(Address);
				get.addHeader("Accept", "application/json");
				response = client.execute(get);
			}
			int status = response.getStatusLine().getStatusCode();
			
			ResultCode = status;
			
			// Every branch stores the entity and reads its body the same way, and only 420 also
			// logs the body, so callers must check ResultCode to tell a success body from an error
			// body.
			if (status == 200)
			{
				entity = response.getEntity();
				// The body is read into the string here, so the entity later returned by
				// getEntities has already had its content read once.
				String strResponse = EntityUtils.toString(entity);
				
			   ResponseSuccess = strResponse;
			}
			else if ( status == 420 ) 
			{
				entity = response.getEntity();
				String strResponse = EntityUtils.toString(entity);
				ResponseSuccess = strResponse;
				LogWrapper.d("Melon", "Error 420 = " + strResponse );
			}
			else if ( status == 401 ) 
			{
				entity = response.getEntity();
				String strResponse = EntityUtils.toString(entity);
				ResponseSuccess = strResponse;
			}
			else if ( status == 403 ) 
			{
				entity = response.getEntity();
				String strResponse = EntityUtils.toString(entity);
				ResponseSuccess = strResponse;
			}
			else	
			{
				entity = response.getEntity();
				String strResponse = EntityUtils.toString(entity);
				
			   ResponseSuccess = strResponse;
			}
		} catch (Exception e) {
			// A null Method also ends up here, because the equalsIgnoreCase call sits inside the
			// try.
			e.printStackTrace();
			entity = null;
			ResponseSuccess = null;
			ResultCode = 0;
			
		}
	}
	/**
	 * Has an empty body; the HttpClient passed to the constructor is not shut down here.
	 */
	public void Close(  )
	{
	 
	}
}
