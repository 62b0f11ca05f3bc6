package com.lorvidor.lib;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClients;

/**
 * One HttpClient shared by the whole app; its pool is thread-safe and its timeouts end a call that
 * hangs (MelonHttpAsyncTask catches them).
 */
public class CustomHttpClient {

	public static final int TIMEOUT_MILLIS = 30 * 1000;
	private static HttpClient httpClient;

	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT_MILLIS)
					.setSocketTimeout(TIMEOUT_MILLIS).setConnectionRequestTimeout(TIMEOUT_MILLIS).build();
			httpClient = HttpClients.custom().setDefaultRequestConfig(config).setMaxConnPerRoute(8).build();
		}
		return httpClient;
	}
}
