/*
 * Opens the Uri twice: first to read only the image's size, then to decode it with a power-of-two
 * inSampleSize. An IOException or an unreadable size yields null.
 */
package com.lorvidor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an image from a Uri, scaled down by a power of two to fit maxW x maxH.
 */
public class DecodeUtils {

	private static final String TAG = "DecodeUtils";

	public static Bitmap decode(Context context, Uri uri, int maxW, int maxH) {
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, bounds);
			in.close();
			if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
				return null;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			// Doubles while halving once more would still leave either side at or above its limit.
			// For 4000x3000 with limits 1000x1000 the factor goes 1, 2, 4 and stops (500 and 375
			// are below), decoding 1000x750.
			while (bounds.outWidth / (options.inSampleSize * 2) >= maxW
					|| bounds.outHeight / (options.inSampleSize * 2) >= maxH) {
				options.inSampleSize *= 2;
			}
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			LogWrapper.e(TAG, "Image not readable : " + e.getMessage(), e);
			return null;
		}
	}
}
