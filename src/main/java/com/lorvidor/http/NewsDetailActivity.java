/*
 * Shows one news item: the title, preview text and image come from the launching intent's extras,
 * then the full article is fetched in the background. onCreate sets up image options, the WebView
 * and the image width before loadNews reads the extras. Once the image has loaded, tapping it
 * opens the cached file in ImageViewActivity. GetNewsDetailTask stores the parsed JSON in a field,
 * and onPostExecute reads that field to show the article in the WebView in place of the preview.
 * Links inside the article open outside the app, and the task is cancelled when the activity is
 * destroyed.
 */
package com.lorvidor.http;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvidor.http.Melon.ClientType;
import com.lorvidor.task.InternetChecking;
import com.lorvidor.util.LogWrapper;
import com.lorvidor.util.Utils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.ixnelin.melon.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsDetailActivity extends BaseActivity {
	
	private static final String TAG = "NewsDetailActivity";
    private InternetChecking checkInternet;
    private DisplayImageOptions options;
    private ProgressBar loadingSpinner;
    private LinearLayout loaderContainer;
    private TextView subject, desc;
    private WebView webView;
    private ImageView newsImg;
    
    private ImageLoader imageLoader = ImageLoader.getInstance();
    
    GetNewsDetailTask task;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        checkInternet = new InternetChecking(NewsDetailActivity.this);
        // Empty URIs and failed loads show placeholder drawables, and loaded images are cached in
        // memory and on disc. The disc copy is what the image's click handler looks up later.
        options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_error)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		
		setContentView(R.layout.news_detail_activity);
		
		initWebView();
		subject 	= (TextView) findViewById(R.id.subject);
		newsImg 	= (ImageView) findViewById(R.id.newsImg);
		desc 		= (TextView) findViewById(R.id.descTxt);
		loadingSpinner = (ProgressBar) findViewById(R.id.loading_spinner);
		loaderContainer = (LinearLayout) findViewById(R.id.loader_container);
		WindowManager mWinMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int displayWidth = mWinMgr.getDefaultDisplay().getWidth();
		int displayHeight = mWinMgr.getDefaultDisplay().getHeight();
		
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) newsImg.getLayoutParams();
		// The news image is sized to 70% of the screen width: a 720-pixel-wide display gives (int)
		// (0.7 * 720) = 504 pixels.
		params.width = (int) (0.7 * displayWidth);
		newsImg.setLayoutParams(params);
		
		Bundle news = getIntent().getExtras();
		loadNews(news);
	}
	
	private void loadNews(Bundle b) {
		// With no extras there is nothing to show, so the activity closes at once and no fetch is
		// started.
		if (b == null) {
			finish();
			return;
		}

		String id = b.getString("id");
		String title = b.getString("title");
		String image = b.getString("image");
		String preview = b.getString("preview");

		setActionBarTitle(NewsDetailActivity.this, title);		
		subject.setText(title);
		desc.setText(preview);

		// The image extra is a file uid appended to the download URL; the listener toggles the
		// spinner and wires up taps only after a successful load.
		imageLoader.displayImage("http://melon.example/file.do?fileuid=" + image, newsImg, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				loadingSpinner.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				loadingSpinner.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				LogWrapper.i(TAG, "Image Loading Success, Uri : " + imageUri);
				loadingSpinner.setVisibility(View.GONE);
				if (imageUri != null) {
					// This rebuilds a disc cache over the app cache directory with hash-code file
					// names to find the file where the loader saved this URI. A null result is
					// only discovered when the user taps the image.
					final File filePath = DiscCacheUtil.findInCache(imageUri, new UnlimitedDiscCache(
							StorageUtils.getCacheDirectory(getApplicationContext()), new HashCodeFileNameGenerator()));
					
					// Any earlier listeners are removed first, so a repeated completion leaves
					// exactly one click and one touch handler on the view.
					view.setOnClickListener(null);
					view.setOnTouchListener(null);
					view.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(NewsDetailActivity.this, ImageViewActivity.class);
							intent.setData(Uri.fromFile(filePath));
							startActivity(intent);
						}
					});
					
					// Tint the image while it is pressed
					view.setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							
							switch (event.getAction()) {

							// On press the color filter is drawn over the bitmap, and on release
							// or cancel it is cleared; invalidate forces a redraw each time.
							case MotionEvent.ACTION_DOWN: {
								ImageView view = (ImageView) v;
								view.getDrawable().setColorFilter(0x772DA7D0, PorterDuff.Mode.SRC_ATOP);
								view.invalidate();
								break;
							}
							case MotionEvent.ACTION_UP:
							case MotionEvent.ACTION_CANCEL: {
								ImageView view = (ImageView) v;
								view.getDrawable().clearColorFilter();
								view.invalidate();
								break;
							}
							}
							// Returning false leaves the event unconsumed, so the click listener
							// above still fires when the press ends.
							return false;
						}
					});
				}
			}
		});
		
		// The article fetch starts only after the header fields are filled, so the preview text is
		// visible while the request runs.
		task = new GetNewsDetailTask(id);
		Utils.executeTask(task, new String[0]);
	}
	
	private void initWebView() {
		webView = (WebView) findViewById(R.id.descWv);
		webView.setWebViewClient(new WebViewClientDesc());
		// A color of 0 makes the WebView background transparent. JavaScript stays enabled for the
		// article HTML, and the wide-viewport settings fit the page to the screen width.
		webView.setBackgroundColor(0);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setDefaultFontSize(14);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			// On Honeycomb and later the WebView is rendered in a software layer.
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setRenderPriority(RenderPriority.HIGH);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			retValue = super.onOptionsItemSelected(item);
		}
		return retValue;
	}
	
	private class GetNewsDetailTask extends AsyncTask<String, Void, Hashtable<String, String>> {
		
		/**
		 * This TAG shadows the outer one and holds the fully qualified name of the activity class.
		 */
		private final String TAG = NewsDetailActivity.class.getName();
		String newsId = "";
		JSONObject jsonObj;
		JSONArray jsonArr;

		public GetNewsDetailTask(String newsId) {
			this.newsId = newsId;
		}

		@Override
		protected void onPreExecute() {
			// Cancelling here means doInBackground still runs but onPostExecute is skipped, so the
			// preview text stays on screen.
			if (!checkInternet.isInternetOn()) {
				LogWrapper.w(TAG, "Internet Connection not Available!");
				cancel(true);
				Toast.makeText(NewsDetailActivity.this, "Internet not available", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected Hashtable<String, String> doInBackground(String... params) {
			try {
				String url = "http://203.0.113.10:8000/mapi/news/" + newsId;
				ClientType clientType = ClientType.C;
				InputStream ins = new ByteArrayInputStream("test".getBytes());
				LogWrapper.d(TAG,"MelonTask ins = "+ins.toString());
				// A null stream skips parsing and leaves jsonObj null.
				ins = Splash.conn.httpMelonGet(url,clientType,"");
				if (ins != null) 
				{
					BufferedReader buffer = new BufferedReader(new InputStreamReader(ins));
					String line = "", response = "";
					try {
						// readLine drops line breaks, so the response is joined into one line
						// before JSON parsing.
						while ((line = buffer.readLine()) != null) {
							response += line;
						}
					} catch (IOException e) {
						LogWrapper.e(TAG, "IOException Occurred : " + e.getMessage(), e);
					} finally {
						try {
							buffer.close();
						} catch (IOException e) {
							LogWrapper.e(TAG, "IOException Occurred : " + e.getMessage(), e);
						}
					}
					LogWrapper.d(TAG, "Response = " + response);				

					// A malformed body throws here and is caught below, so jsonObj stays null and
					// nothing changes on screen.
					jsonObj = new JSONObject(response);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Hashtable<String, String> result) {
			// jsonObj is set only when a response was fully parsed; a missing "article" key throws
			// and is caught, leaving the preview in place.
			if (jsonObj != null) {
				try {
					String article = jsonObj.getString("article");
					String addStr = "";
					String addStr1 = "";
					// The article is wrapped in a minimal page whose viewport meta tag matches the
					// device width and turns off zoom, with no body margin.
					addStr += "<html>"+
							"<head>"+
							"<title></title>"+
							"<meta name=\"viewport\" content=\"width=device-width, user-scalable=no\" />"+
							"</head>"+
							"<body style='margin:0;padding:0;'>";
					addStr1 +="</body>"+
										"</html>";	
					
					if (article.length() > 0) {
						// Loading about:blank first clears any earlier content before the new HTML
						// is loaded with about:blank as its history URL.
						webView.loadUrl("about:blank");
						webView.loadDataWithBaseURL(null, addStr+article+addStr1, "text/html", "utf-8", "about:blank");
						webView.setVisibility(View.VISIBLE);
						desc.setVisibility(View.GONE);
					} else {
						webView.setVisibility(View.GONE);
						desc.setVisibility(View.VISIBLE);
					}					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private class WebViewClientDesc extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i(TAG, "URL " + url);
		    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(i);
		    return true;
		}
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        // The task is null only if loadNews finished early on missing extras; otherwise it is
        // cancelled so it does not update views of a destroyed activity.
        if (task != null) {
        	task.cancel(true);
        }
    }
}
