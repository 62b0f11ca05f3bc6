/*
 * Fetches the JSON at NEWS_URL on the IntentService worker thread. When the answer holds a "news"
 * object, broadcasts that object, serialised again, as the NEWS extra of a
 * BaseActivity.ACTION_NEWS_RESP intent.
 */
package com.lorvidor.task;

import android.app.IntentService;
import android.content.Intent;

import com.lorvidor.http.BaseActivity;
import com.lorvidor.lib.Connection;
import com.lorvidor.util.LogWrapper;
import com.lorvidor.util.Utils;

import org.json.JSONObject;

/**
 * For users with a product: fetches the current news pop-up and broadcasts it
 * (BaseActivity.ACTION_NEWS_RESP, extra NEWS as JSON).
 */
public class PromoNewsService extends IntentService {

	private static final String TAG = "PromoNewsService";
	public static final String NEWS_URL = "http://api.service.example/music/promo_news.php";

	public PromoNewsService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			JSONObject answer = new JSONObject(Utils.readStream(Connection.openHttp(NEWS_URL)));
			// An answer without "news" sends no broadcast at all.
			if (answer.has("news")) {
				Intent result = new Intent(BaseActivity.ACTION_NEWS_RESP);
				result.putExtra("NEWS", answer.getJSONObject("news").toString());
				sendBroadcast(result);
			}
		} catch (Exception e) {
			// Network, stream and JSON failures all end here and are only logged, so receivers get
			// nothing.
			LogWrapper.e(TAG, "News pop-up not fetched : " + e.getMessage());
		}
	}
}
