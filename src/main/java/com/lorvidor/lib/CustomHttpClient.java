/*
 * Builds one Apache HttpClient on the first call and returns that same instance on every later
 * call. It uses a ThreadSafeClientConnManager, so threads can share the client, and registers
 * plain http on port 80 and https on port 443. The connect, socket read and pooled connection wait
 * timeouts are all TIMEOUT_MILLIS, 30 seconds.
 */
package com.lorvidor.lib;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * One HttpClient shared by the whole app; its connection manager is thread-safe and its timeouts
 * end a call that hangs (MelonHttpAsyncTask catches them).
 */
public class CustomHttpClient {

	public static final int TIMEOUT_MILLIS = 30 * 1000;
	private static HttpClient httpClient;

	/**
	 * Synchronized, so two threads making the first call can't both see null and build two
	 * clients.
	 */
	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MILLIS);
			HttpConnectionParams.setSoTimeout(params, TIMEOUT_MILLIS);
			// Bounds how long a request waits for a free connection from the manager's pool.
			ConnManagerParams.setTimeout(params, TIMEOUT_MILLIS);
			SchemeRegistry schemes = new SchemeRegistry();
			schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemes);
			httpClient = new DefaultHttpClient(manager, params);
		}
		return httpClient;
	}
}
