/*
 * Loads the promo information as a JSON object from INFO_URL in a background task and fills the
 * promo layout's title, text and image, with its OK button hidden. The object is shown only when
 * its show field is 1; a failed request or any other value leaves the "No information at the
 * moment" title and empty text. The text field is rendered as HTML and the image is loaded by
 * ImageLoader only when an image address is given.
 */
package com.lorvidor.http;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvidor.lib.Connection;
import com.lorvidor.util.LogWrapper;
import com.lorvidor.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixnelin.melon.R;

import org.json.JSONObject;

/**
 * The Info tab of the promo page: the current promo information (title, image and text).
 */
public class PromoInfoFragment extends Fragment {

	private static final String TAG = "PromoInfoFragment";
	public static final String INFO_URL = "http://api.service.example/promo/promo_banner.php";
	private TextView title, text;
	private ImageView image;

	public static PromoInfoFragment newInstance() {
		return new PromoInfoFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.promo, container, false);
		title = (TextView) rootView.findViewById(R.id.promo_title);
		text = (TextView) rootView.findViewById(R.id.promo_text);
		image = (ImageView) rootView.findViewById(R.id.promo_image);
		rootView.findViewById(R.id.promo_ok).setVisibility(View.GONE);
		Utils.executeTask(new InfoTask());
		return rootView;
	}

	private class InfoTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				// A refused request, a body that is not a JSON object, or any other exception is
				// logged and yields null.
				return new JSONObject(Utils.readStream(Connection.openHttp(INFO_URL)));
			} catch (Exception e) {
				LogWrapper.e(TAG, "Info not read : " + e.getMessage());
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject info) {
			// The fragment may have been detached while the task ran; then its views are left
			// alone.
			if (getActivity() == null) {
				return;
			}
			// optInt gives 0 when show is missing, so a missing flag counts as nothing to show.
			if (info == null || info.optInt("show") != 1) {
				title.setText("No information at the moment");
				text.setText("");
				return;
			}
			title.setText(info.optString("title"));
			text.setText(Html.fromHtml(info.optString("text")));
			// optString gives an empty string when image is missing, so no load is started and the
			// view keeps its layout image.
			if (info.optString("image").length() > 0) {
				ImageLoader.getInstance().displayImage(info.optString("image"), image);
			}
		}
	}
}
