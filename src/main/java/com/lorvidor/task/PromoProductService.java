/*
 * Sends the SIM's IMSI to PRODUCT_URL on the IntentService worker thread. When the JSON answer
 * holds both a "banner" and a "product" object, broadcasts each, serialised again, as the BANNER
 * and PRODUCT extras of a BaseActivity.ACTION_PRODUCT_RESP intent.
 */
package com.lorvidor.task;

import android.app.IntentService;
import android.content.Intent;

import com.lorvidor.http.BaseActivity;
import com.lorvidor.http.Melon;
import com.lorvidor.lib.Connection;
import com.lorvidor.util.LogWrapper;
import com.lorvidor.util.Utils;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * For users without a product: fetches the product on offer and broadcasts its banner and product
 * (BaseActivity.ACTION_PRODUCT_RESP, extras BANNER and PRODUCT as JSON).
 */
public class PromoProductService extends IntentService {

	private static final String TAG = "PromoProductService";
	public static final String PRODUCT_URL = "http://api.service.example/music/promo_product.php";

	public PromoProductService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			// The IMSI is URL-encoded as UTF-8 so that it travels as a single query value.
			JSONObject offer = new JSONObject(Utils.readStream(Connection.openHttp(PRODUCT_URL + "?imsi="
					+ URLEncoder.encode(Melon.getIMSI(), "UTF-8"))));
			// If either object is missing, nothing is broadcast.
			if (offer.has("banner") && offer.has("product")) {
				Intent result = new Intent(BaseActivity.ACTION_PRODUCT_RESP);
				result.putExtra("BANNER", offer.getJSONObject("banner").toString());
				result.putExtra("PRODUCT", offer.getJSONObject("product").toString());
				sendBroadcast(result);
			}
		} catch (Exception e) {
			// Network, encoding and JSON failures are only logged, and no broadcast goes out.
			LogWrapper.e(TAG, "Product promo not fetched : " + e.getMessage());
		}
	}
}
