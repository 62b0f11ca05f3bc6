/*
 * Calls bit.ly's version 2 shorten endpoint and maps its JSON answer onto BitlyReply with Gson,
 * where result carries the short link. A missing or unparseable answer becomes an IOException.
 */
package com.lorvidor.util;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Shortens links with bit.ly's version 2 API.
 */
public class BitlyAndroid {

	private static final String API_URL = "http://api.bit.ly/shorten?version=2.0.1&format=json";

	/** The answer: errorCode 0 and statusCode "OK" when result holds the short link. */
	public static class BitlyReply {
		/**
		 * Integer rather than int, so an answer that lacks errorCode leaves it null, which shorten
		 * treats as no answer.
		 */
		public Integer errorCode;
		public String errorMessage;
		public String statusCode;
		public Result result;
	}

	public static class Result {
		public String shortUrl;
	}

	private final String login;
	private final String apiKey;

	public BitlyAndroid(String login, String apiKey) {
		this.login = login;
		this.apiKey = apiKey;
	}

	public BitlyReply shorten(String longUrl) throws IOException {
		URL url = new URL(API_URL + "&login=" + URLEncoder.encode(login, "UTF-8") + "&apiKey="
				+ URLEncoder.encode(apiKey, "UTF-8") + "&longUrl=" + URLEncoder.encode(longUrl, "UTF-8"));
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setConnectTimeout(15000);
		con.setReadTimeout(15000);
		try {
			// Codes 400 and up are read from the error stream so that bit.ly's error body is still
			// parsed. A null stream reads as "", which Gson maps to a null reply.
			InputStream in = con.getResponseCode() >= 400 ? con.getErrorStream() : con.getInputStream();
			BitlyReply reply = new Gson().fromJson(Utils.readStream(in), BitlyReply.class);
			if (reply == null || reply.errorCode == null) {
				throw new IOException("No bit.ly answer (HTTP " + con.getResponseCode() + ")");
			}
			return reply;
		} finally {
			con.disconnect();
		}
	}
}
