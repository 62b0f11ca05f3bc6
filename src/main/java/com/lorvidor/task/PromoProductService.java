package com.lorvidor.task;

import android.app.IntentService;
import android.content.Intent;

import com.lorvidor.http.BaseActivity;
import com.lorvidor.http.Melon;
import com.lorvidor.lib.Connection;
import com.lorvidor.util.LogWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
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

	static String read(InputStream in) throws IOException {
		if (in == null) {
			throw new IOException("No answer");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			JSONObject offer = new JSONObject(read(Connection.openHttp(PRODUCT_URL + "?imsi="
					+ URLEncoder.encode(Melon.getIMSI(), "UTF-8"))));
			if (offer.has("banner") && offer.has("product")) {
				Intent result = new Intent(BaseActivity.ACTION_PRODUCT_RESP);
				result.putExtra("BANNER", offer.getJSONObject("banner").toString());
				result.putExtra("PRODUCT", offer.getJSONObject("product").toString());
				sendBroadcast(result);
			}
		} catch (Exception e) {
			LogWrapper.e(TAG, "Product promo not fetched : " + e.getMessage());
		}
	}
}
