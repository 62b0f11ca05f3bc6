/*
 * Shows one promotion row, taken from the content URI in the launching intent, with its title,
 * subject, HTML description and a tappable image. onCreate checks the URI and sets up views;
 * onResume starts an async query, and onQueryComplete keeps the cursor and calls showPromo to fill
 * the screen. If the row has a description URL and its desc_loaded flag is 0, requestDescription
 * starts an HTTP task. onTaskCompleted then renders the fetched HTML and writes it back with the
 * flag set to 1, so later visits use the stored copy. Failed fetches open a retry dialog that
 * calls requestDescription again.
 */
package com.lorvidor.http;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvidor.db.NotifyingAsyncQueryHandler;
import com.lorvidor.db.tables.TablePromo;
import com.lorvidor.task.MelonHttpAsyncTask;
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

import java.io.File;

/**
 * Acts as the callback target both for the content-provider query handler and for the HTTP task,
 * so results from both arrive on the methods below.
 */
public class PromoDetailActivity extends BaseActivity implements NotifyingAsyncQueryHandler.AsyncQueryListener,
		MelonHttpAsyncTask.MelonHttpAsyncTaskListener {
	private static final String TAG = "PromoDetailActivity"; 
	
	private TextView 		subject, desc;
	private WebView 		webView;
	private ImageView 		promoImg;
	private ProgressBar		loadingSpinner;
	private LinearLayout	loaderContainer;
	
	private Uri 			uriPromo;
	/**
	 * Holds the cursor from the latest query completion; showPromo reads the current row from it,
	 * and onPause closes it.
	 */
	private Cursor		 	cursorPromo;
	
	/**
	 * These tokens are what the switches in onQueryComplete and onUpdateComplete compare against,
	 * so each callback can tell its own operation apart.
	 */
	private static final int TOKEN_QUERY_PROMO_DETAIL 		= 1;
	private static final int TOKEN_UPDATE_DESC_LOADED_FLAG 	= 3;
	
	/**
	 * Passed to the HTTP task and handed back as taskId in onTaskCompleted.
	 */
	private static final int TASK_GET_FULL_DESC = 1;
	
    /**
     * Set in showPromo and read by requestDescription, so a retry from the error dialog reuses the
     * same URL.
     */
    private String descUrl;
    /**
     * The most recent task; used to refuse a second concurrent fetch and to cancel an unfinished
     * one in onDestroy.
     */
    private MelonHttpAsyncTask httpTask;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_error)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
		
    	// Without a URI the screen closes; the else branch keeps the view setup from running in
    	// that case.
    	uriPromo = getIntent().getData();
    	if(uriPromo == null)
    		finish();
    	else {
    		LogWrapper.i(TAG, "Uri Promo : " + uriPromo);
    		
	    	setContentView(R.layout.promo_detail_activity);
	    	initWebView();
	    	
			subject			= (TextView)findViewById(R.id.subject);
			promoImg 		= (ImageView)findViewById(R.id.promoImg);
			desc			= (TextView)findViewById(R.id.descTxt);
			
			loadingSpinner	= (ProgressBar)findViewById(R.id.loading_spinner);
			loaderContainer	= (LinearLayout)findViewById(R.id.loader_container);
			
			
			WindowManager mWinMgr = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
			int displayWidth = mWinMgr.getDefaultDisplay().getWidth();
			@SuppressWarnings("unused")
			int displayHeight = mWinMgr.getDefaultDisplay().getHeight();
			
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) promoImg.getLayoutParams();
			// The image is sized to 70% of the screen width, e.g. a 1080 px wide display gives
			// (int)(0.7*1080) = 756 px.
			params.width 	= (int)((0.7)*displayWidth);
			promoImg.setLayoutParams(params);
    	}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
    public void onResume() {
    	super.onResume();

    	// A fresh query runs on every resume, so the row is re-read each time the screen returns
    	// to the foreground after onPause closed the old cursor.
    	NotifyingAsyncQueryHandler asyncQueryHandler = new NotifyingAsyncQueryHandler(getContentResolver(), this);
        asyncQueryHandler.startQuery(TOKEN_QUERY_PROMO_DETAIL, "Query Promo Detail", uriPromo, TablePromo.ALL_COLUMNS, 
        		null, null, null);
    }

    @Override
    public void onPause() {
    	super.onPause();
    	
    	if(cursorPromo != null)
    		cursorPromo.close();
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	LogWrapper.d(TAG, "onDestroy");
    	
    	// Only a task that has not reached FINISHED is cancelled; cancel(true) also allows its
    	// running work to be interrupted.
    	if(httpTask != null) {
        	AsyncTask.Status status = httpTask.getStatus();
        	LogWrapper.d(TAG, "Task Status : " + status);
        	if(status != AsyncTask.Status.FINISHED) {
        		LogWrapper.d(TAG, "Cancell Running Task");
        		httpTask.cancel(true);
        	}
        }	
    }
	
    
	@Override
	public void onQueryComplete(int token, Object cookie, Cursor cursor) {
		// The cursor is kept before the token check, even when it is null or empty.
		cursorPromo = cursor;
		
		switch (token) {
			case TOKEN_QUERY_PROMO_DETAIL:
				LogWrapper.i(TAG, "Query cookie : " + cookie);
				// An empty result makes moveToFirst return false, so a URI that matches no row
				// closes the screen.
				if(cursor != null && cursor.moveToFirst()) {
					showPromo();
				}
				else
					finish();
				break;
	
			default:
				LogWrapper.e(TAG, "Unknown Query Token");
				break;
		}
	}

	@Override
	public void onUpdateComplete(int token, Object cookie, int result) {
		switch (token) {
			case TOKEN_UPDATE_DESC_LOADED_FLAG:
				LogWrapper.i(TAG, "Update cookie : " + cookie + " Result : " + result);
				break;
		
			default:
				LogWrapper.e(TAG, "Unknown Update Token");
				break;
		}
	}

	@Override
	public void onDeleteComplete(int token, Object cookie, int result) {
	}
	
	private void showPromo() {
		
		// getColumnIndexOrThrow throws IllegalArgumentException if the provider's projection lacks
		// the named column.
		final String strTitle 		= cursorPromo.getString(cursorPromo.getColumnIndexOrThrow("title"));
		String strSubject		    = cursorPromo.getString(cursorPromo.getColumnIndexOrThrow("subject"));
		String strDesc		    	= cursorPromo.getString(cursorPromo.getColumnIndexOrThrow("desc"));
		String imgUrl		    	= cursorPromo.getString(cursorPromo.getColumnIndexOrThrow("img_url"));
		
		setActionBarTitle(this, strTitle);
		
		descUrl	= cursorPromo.getString(cursorPromo.getColumnIndexOrThrow("desc_url"));
		int loadedFlag	= cursorPromo.getInt(cursorPromo.getColumnIndexOrThrow("desc_loaded"));

		LogWrapper.d(TAG, "Desc URL : " + descUrl);
		LogWrapper.d(TAG, "Loaded Flag : " + loadedFlag);
		
		// A fetch happens only for a non-empty URL whose flag is still 0; with flag 1 the loader
		// is hidden and the stored description is shown as is.
		if(descUrl != null && descUrl.length() > 0 && loadedFlag == 0) {
			requestDescription();
		}
		else {
			loaderContainer.setVisibility(View.GONE);
		}
			
		subject.setText(strSubject);
		subject.setSelected(true);
		
		// The stored HTML is shown at once, even while a fetch is pending; a successful fetch
		// replaces it in onTaskCompleted.
		desc.setText(Html.fromHtml(strDesc), TextView.BufferType.SPANNABLE); 
		desc.setMovementMethod(LinkMovementMethod.getInstance()); 

		imageLoader.displayImage(imgUrl, promoImg, options, new SimpleImageLoadingListener() {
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
				if(imageUri != null) {
					// Looks up the disc-cached file for this image URL under the app cache
					// directory with hash-code file names, so a tap can open the local copy.
					final File filePath = DiscCacheUtil.findInCache(imageUri, new UnlimitedDiscCache(StorageUtils.
							getCacheDirectory(getApplicationContext()), new HashCodeFileNameGenerator()));
					
					// Clearing the old listeners first means a repeated load replaces the handlers
					// rather than stacking them.
					view.setOnClickListener(null);
					view.setOnTouchListener(null);
					
				    view.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
						    Intent i = new Intent(PromoDetailActivity.this, ImageViewActivity.class);
						    i.setData(Uri.fromFile(filePath));
						    startActivity(i);
						}
					});
				    
				    // Tints the drawable while it is pressed and clears the tint on release or
				    // cancel.
				    view.setOnTouchListener(new View.OnTouchListener(){
						@Override
						public boolean onTouch(View v, MotionEvent motionEvent) {
							switch(motionEvent.getAction()) {
								case MotionEvent.ACTION_DOWN:
								{
									ImageView view = (ImageView) v;
			                        view.getDrawable().setColorFilter(0x772DA7D0, PorterDuff.Mode.SRC_ATOP);
			                        view.invalidate();
			                        break;
								}
								case MotionEvent.ACTION_UP:
								case MotionEvent.ACTION_CANCEL:
								{
									ImageView view = (ImageView) v;
									view.getDrawable().clearColorFilter();
									view.invalidate();
									break;
								}
							}
							// Returning false leaves the event unconsumed, so the click listener
							// above still fires after the tint.
							return false;
						}
					});
				}
	        }
		});
	}
	
	private void requestDescription() {
		LogWrapper.i(TAG, "Request Description");

		// A task that is pending or running blocks a new one. A FINISHED task, for example one
		// that ended in an error, is replaced, which is what lets the retry button work.
		if(httpTask != null) {
        	AsyncTask.Status status = httpTask.getStatus();
        	LogWrapper.d(TAG, "Task Status : " + status);
        	if(status != AsyncTask.Status.FINISHED) {
        		LogWrapper.d(TAG, "Task Is Running or Finished no need to create new task");
        		return;
        	}
        }

        LogWrapper.d(TAG, "Run new task");
		httpTask = new MelonHttpAsyncTask(this, TASK_GET_FULL_DESC, null, MelonHttpAsyncTask.HttpMethod.GET);
		Utils.executeTask(httpTask, descUrl);
		loaderContainer.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onTaskCompleted(int statusCode, Object response, int taskId) {
		// The loader is hidden for every response. Non-string or empty responses are otherwise
		// ignored, with no error dialog.
		loaderContainer.setVisibility(View.GONE);
		if(response instanceof String) {
			if(((String)response).length() > 0) {
				
				LogWrapper.d(TAG, "onTaskCompleted, statusCode : " + statusCode + 
						" , response : " + (String)response + " , taskId : " + taskId);
				
				String responseStr = (String) response;
				
				switch (taskId) {
					case TASK_GET_FULL_DESC:
	
						// Only 200 renders and stores the description; every other status,
						// including 2 and 4, shows the error dialog with the response text.
						switch (statusCode) {
							case 200:
								desc.setText(Html.fromHtml(responseStr), TextView.BufferType.SPANNABLE); 
								desc.setMovementMethod(LinkMovementMethod.getInstance());
								updateDesc(responseStr);
								break;
								
							case 2:
								onError(responseStr);
								break;
								
							case 4:
								onError(responseStr);
								break;
								
							default: // Cover Server Error
								onError(responseStr);
								break;
						}
						break;
	
					default:
						break;
				}
			}
		}
	}
	
	/**
	 * Writes the fetched HTML together with the flag, so the next showPromo finds desc_loaded = 1
	 * and shows this text without fetching again.
	 */
	private void updateDesc(String desc) {
		NotifyingAsyncQueryHandler asyncQueryHandler = new NotifyingAsyncQueryHandler(getContentResolver(), this);
		ContentValues values = new ContentValues();
		values.put("desc_loaded", 1);	// Flag Desc Loaded
		values.put("desc", desc);
		
		asyncQueryHandler.startUpdate(TOKEN_UPDATE_DESC_LOADED_FLAG, "Update Desc Loaded Flag", 
				uriPromo, values, null, null);
	}
	
	public void onError(String errMsg) {
		
		// The dialog uses the outermost activity up to two parent levels: this one when there is
		// no parent, the parent when it has none, otherwise the grandparent.
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent() == null ? this : 
			getParent().getParent() == null ? getParent() : getParent().getParent());
		builder.setTitle(R.string.error);
		// For example, a response of "Timeout" produces the message "Timeout." followed by "Try
		// Again ?" on a new line.
		builder.setMessage(errMsg + ".\nTry Again ?");
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// By the time the user taps yes the earlier task has finished, so
				// requestDescription starts a new one.
				requestDescription();
			}
		});
		
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * Takes a View so it can serve as a click handler; it simply finishes the screen.
	 */
	public void onClose(View v) {
		finish();
	}
	
	private void initWebView() {
    	webView 				= (WebView) findViewById(R.id.descWv);
    	webView.setWebViewClient(new WebViewClientDesc());
    	webView.setBackgroundColor(Color.TRANSPARENT);
    	
		WebSettings settings 	= webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// A wide viewport combined with overview mode makes the loaded page zoom out to fit the
		// view's width.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setDefaultFontSize(14);
    }
	
	@Override   
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	boolean result = true;
    			
    	switch (item.getItemId()) 
    	{
    		// The action bar home button behaves like the back key; other items go to the
    		// superclass.
    		case android.R.id.home:
    			
    			onBackPressed();
    			
    			break;
    			
    		default:    			
    			
    			result = super.onOptionsItemSelected(item);
    	}
    	
    	return result;
    }
	
	private class WebViewClientDesc extends WebViewClient {
		  @Override
		  public boolean shouldOverrideUrlLoading(WebView view, String url) {
			  
			  Log.i(TAG, "URL "+ url);
			  
			  if (url.startsWith("melon://")) {
				  
				  String actionType = "";
				  
				   try {
				        String[] splitAction = url.split("melon://");
				        actionType = splitAction[1].toLowerCase();
				   } catch (Exception e)  {
				   }
  
				   if(actionType.equals("top_100")) {
					   
						Intent myIntent = new Intent(view.getContext(), MainSwitch.class);
						myIntent.putExtra("logClose", 1);
						myIntent.putExtra("page", "top_100");
						startActivity(myIntent);
						
				   } else if (actionType.equals("new_song")) {
						
					   Intent myIntent = new Intent(view.getContext(), CategoriesNew.class);
					   startActivity(myIntent);

				   } else if (actionType.equals("favorite")) {
				   } 
				   
				  LogWrapper.i(TAG, "ActionType "+ actionType);
			  
			  } else {
				  // Open URL external on Browser 
				  Intent i1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                 startActivity(i1);
			  }
       
		// Returning true means the WebView itself never loads any link that is tapped.
		return true;
		  }
	}
 
}
