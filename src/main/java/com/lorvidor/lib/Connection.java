package com.lorvidor.lib;

import android.content.Context;

import com.google.gson.Gson;
import com.lorvidor.bean.ClientBean;
import com.lorvidor.bean.ErrorMapi;
import com.lorvidor.http.Melon;
import com.lorvidor.util.LogWrapper;
import com.lorvidor.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;

/**
 * Blocking HTTP calls to the MAPI server and the download hosts, made from worker threads.
 * Every MAPI address in the code starts with MAPI_ADDRESS; the system property melon.mapi points
 * those requests at another server (a test server on this machine).
 */
public class Connection {

	private static final String TAG = "Connection";
	public static final String MAPI_ADDRESS = "http://203.0.113.10:8000";
	public static final String MAPI_PROPERTY = "melon.mapi";
	private static final String MAPI = MAPI_ADDRESS + "/mapi";
	private static final int TIMEOUT = 30 * 1000;

	/** Content length of the last httpMelonDownload answer, -1 when the server gives none. */
	public long length;
	private Context context;

	private static class Answer {
		int code;
		String body;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/** The address a request really goes to. */
	static String address(String url) {
		if (url.startsWith(MAPI_ADDRESS)) {
			return System.getProperty(MAPI_PROPERTY, MAPI_ADDRESS) + url.substring(MAPI_ADDRESS.length());
		}
		return url;
	}

	private static HttpURLConnection open(String url, String method) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(address(url)).openConnection();
		con.setConnectTimeout(TIMEOUT);
		con.setReadTimeout(TIMEOUT);
		con.setRequestMethod(method);
		return con;
	}

	static String form(String... namesAndValues) {
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				String value = namesAndValues[i + 1] == null ? "" : namesAndValues[i + 1];
				sb.append(namesAndValues[i]).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/** Sends the request; the answer holds the status and the body, whatever the status. */
	private static Answer call(String method, String url, String body) throws IOException {
		HttpURLConnection con = open(url, method);
		try {
			if (body != null) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = con.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			Answer a = new Answer();
			a.code = con.getResponseCode();
			a.body = Utils.readStream(a.code >= 400 ? con.getErrorStream() : con.getInputStream());
			LogWrapper.d(TAG, method + " " + url + " -> " + a.code);
			return a;
		} finally {
			con.disconnect();
		}
	}

	/** The body of any answer, or "false" when the server can't be reached. */
	private static String text(String method, String url, String body) {
		try {
			return call(method, url, body).body;
		} catch (IOException e) {
			LogWrapper.e(TAG, "IOException Occurred : " + e.getMessage(), e);
			return "false";
		}
	}

	/** The body of an accepted answer; "false" when the server refuses or can't be reached. */
	private static String accepted(String method, String url, String body) {
		try {
			Answer a = call(method, url, body);
			return a.code < 400 ? a.body : "false";
		} catch (IOException e) {
			LogWrapper.e(TAG, "IOException Occurred : " + e.getMessage(), e);
			return "false";
		}
	}

	/** {code: the HTTP status, message: the body}; code "-1" with a text when unreachable. */
	private static Hashtable<String, String> table(String url, String body) {
		Hashtable<String, String> result = new Hashtable<String, String>();
		try {
			Answer a = call("POST", url, body);
			result.put("code", Integer.toString(a.code));
			result.put("message", a.body);
		} catch (IOException e) {
			LogWrapper.e(TAG, "IOException Occurred : " + e.getMessage(), e);
			result.put("code", "-1");
			result.put("message", "Connection to server failed. Please try again later.");
		}
		return result;
	}

	private static String auth(Melon.ClientType type) {
		return Utils.getAuthMapi(type).substring(1);
	}

	/** Posts a form to any server; the body of the answer, or "false" when unreachable. */
	public static String postForm(String url, String... namesAndValues) {
		return text("POST", url, form(namesAndValues));
	}

	/** GET answered in full, so callers may parse it on any thread; null when it fails. */
	public static InputStream openHttp(String url) {
		try {
			Answer a = call("GET", url, null);
			return a.code < 400 ? new ByteArrayInputStream(a.body.getBytes("UTF-8")) : null;
		} catch (IOException e) {
			LogWrapper.e(TAG, "IOException Occurred : " + e.getMessage(), e);
			return null;
		}
	}

	/**
	 * The answer's body, read in full; error bodies too, since they carry the statusCode that
	 * tells the caller to log in again. Null when the server can't be reached.
	 */
	public InputStream httpMelonGet(String url, Melon.ClientType type, String query) {
		try {
			Answer a = call("GET", url + Utils.getAuthMapi(type) + query, null);
			return new ByteArrayInputStream(a.body.getBytes("UTF-8"));
		} catch (IOException e) {
			LogWrapper.e(TAG, "IOException Occurred : " + e.getMessage(), e);
			return null;
		}
	}

	/** The body of a successful answer, otherwise "false". */
	public String httpMelonGetString(String url, Melon.ClientType type, String query) {
		try {
			Answer a = call("GET", url + Utils.getAuthMapi(type) + query, null);
			return a.code < 400 ? a.body : "false";
		} catch (IOException e) {
			LogWrapper.e(TAG, "IOException Occurred : " + e.getMessage(), e);
			return "false";
		}
	}

	/** Authenticates this client; its id and token go with every later call. */
	public String httpMelonAuthenticate() {
		try {
			Answer a = call("POST", MAPI + "/authentication/client", form("clientId", Utils.CLIENT_ID));
			if (a.code >= 400) {
				return "false";
			}
			ErrorMapi token = new Gson().fromJson(a.body, ErrorMapi.class);
			Melon.setClientMapi(new ClientBean(Utils.CLIENT_ID, token.getMessage()));
			return a.body;
		} catch (Exception e) {
			LogWrapper.e(TAG, "Authenticate failed : " + e.getMessage(), e);
			return "false";
		}
	}

	public Hashtable<String, String> httpMelonImsiLogin(String url, String imsi) {
		return table(url + Utils.getAuthMapi(Melon.ClientType.C), form("imsi", imsi));
	}

	public Hashtable<String, String> httpMelonPurchaseProdSmart(String url, String imsi, String productId, String autoRenewalYN) {
		return table(url + Utils.getAuthMapi(Melon.ClientType.CU),
				form("imsi", imsi, "paymentProdId", productId, "autoRenewalYN", autoRenewalYN));
	}

	public Hashtable<String, String> httpSetAutoRetention(String url, String imsi, String autoRetentionYN) {
		return table(url + Utils.getAuthMapi(Melon.ClientType.CU), form("imsi", imsi, "autoRetentionYN", autoRetentionYN));
	}

	/** s: coupon code, user id, serial number, voucher type. */
	public Hashtable<String, String> httpMelonTopupPost(String url, String[] s) {
		return table(url + Utils.getAuthMapi(Melon.ClientType.C),
				form("couponCode", s[0], "userId", s[1], "serialNumber", s[2], "voucherType", s[3]));
	}

	/** s: coupon code, e-mail, Base64 password, serial number, voucher type. */
	public Hashtable<String, String> httpMelonKuponPost(String url, String[] s) {
		return table(url + Utils.getAuthMapi(Melon.ClientType.C),
				form("couponCode", s[0], "email", s[1], "password", s[2], "serialNumber", s[3], "voucherType", s[4]));
	}

	/** Reports a voucher; the server answers OK, NOK or another word. */
	public String httpApiMelonVoucher(String msisdn, String token, String type, String handphoneType, String appId,
			String imsi, String caseCode, String voucherCode, String deviceId, String longTerm) {
		return text("POST", MAPI + "/voucher/report" + Utils.getAuthMapi(Melon.ClientType.C),
				form("msisdn", msisdn, "token", token, "type", type, "handphone_type", handphoneType, "appId", appId,
						"imsi", imsi, "casecode", caseCode, "vouchercode", voucherCode, "deviceid", deviceId,
						"longterm", longTerm)).trim();
	}

	/** Buys one song for download; the answer's body in any case ("false" when unreachable). */
	public String httpMelonPurchase(int userId, int songId, String drmType, String bitrate, String downloadYN) {
		return text("POST", MAPI + "/purchase/song" + Utils.getAuthMapi(Melon.ClientType.CU),
				form("userId", Integer.toString(userId), "songId", Integer.toString(songId), "drmType", drmType,
						"bitrate", bitrate, "downloadYN", downloadYN));
	}

	public String httpMelonPlayListPost(int userId, String playlistName, String songIds) {
		return accepted("POST", MAPI + "/" + userId + "/playlists?" + auth(Melon.ClientType.CU),
				form("playlistName", playlistName, "songIds", songIds));
	}

	public String httpMelonPlayListAddPut(int userId, String playlistId, String playlistName, String songIds) {
		return accepted("PUT", MAPI + "/" + userId + "/playlists/" + playlistId + "/song/add?" + auth(Melon.ClientType.CU),
				form("songIds", songIds));
	}

	public String httpMelonPlayListRemovePut(int userId, String playlistId, String songIds) {
		return text("PUT", MAPI + "/" + userId + "/playlists/" + playlistId + "/song/remove?" + auth(Melon.ClientType.CU),
				form("songIds", songIds));
	}

	public String httpMelonPlayListRename(int userId, String playlistId, String playlistName) {
		return text("PUT", MAPI + "/" + userId + "/playlists/" + playlistId + "?" + auth(Melon.ClientType.CU),
				form("playlistName", playlistName));
	}

	public String httpMelonPlayListScrap(String userId, int playlistId) {
		return text("POST", MAPI + "/" + userId + "/playlists/" + playlistId + "/scrap?" + auth(Melon.ClientType.CU), "");
	}

	public String httpMelonDelete(String url, int id) {
		return text("DELETE", url + "/" + id + Utils.getAuthMapi(Melon.ClientType.CU), null);
	}

	public String httpMelonPost(String url, Melon.ClientType type) {
		return text("POST", url + Utils.getAuthMapi(type), "");
	}

	/**
	 * Opens a song or lyric file for reading and sets length; null when the server refuses or
	 * can't be reached.
	 */
	public InputStream httpMelonDownload(String url, boolean optimized) {
		try {
			HttpURLConnection con = open(url, "GET");
			if (con.getResponseCode() >= 400) {
				con.disconnect();
				length = -1;
				return null;
			}
			length = con.getContentLength();
			return con.getInputStream();
		} catch (IOException e) {
			LogWrapper.e(TAG, "IOException Occurred : " + e.getMessage(), e);
			length = -1;
			return null;
		}
	}
}
