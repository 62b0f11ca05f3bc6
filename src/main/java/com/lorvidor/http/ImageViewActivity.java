/*
 * Shows one image, given as the launching intent's data URI, in a zoomable ImageViewTouch fitted
 * to the screen. The image is decoded through DecodeUtils with a 1200x1200 bound. If decoding
 * returns null, the activity shows a long toast and closes itself.
 */
package com.lorvidor.http;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.lorvidor.util.DecodeUtils;
import com.ixnelin.melon.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class ImageViewActivity extends Activity {
	private ImageViewTouch mImage;
	private Matrix imageMatrix=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.imageview_activity);
		
		mImage = (ImageViewTouch) findViewById(R.id.image);
		mImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
		
		Uri imageUri = getIntent().getData();
		// The intent must carry a data URI; a null one throws here before decoding.
		Log.d("image", imageUri.toString());
		Bitmap b = DecodeUtils.decode(ImageViewActivity.this, imageUri, 1200, 1200);
		if (b != null) {
			if (imageMatrix == null)
				imageMatrix = new Matrix();
			setImageBitmap(b);
		} else {
			Toast.makeText(ImageViewActivity.this, "Gagal memuat gambar", Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
	private void setImageBitmap(Bitmap bm) {
		// imageMatrix was just created as a new Matrix, so it is the identity and null is passed.
		// The view then uses its own fit-to-screen layout; -1f is passed for both zoom bounds.
		mImage.setImageBitmap(bm, imageMatrix.isIdentity()? null : imageMatrix, -1f, -1f);
	}
}
