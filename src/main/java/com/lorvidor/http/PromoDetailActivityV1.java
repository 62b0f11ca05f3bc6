/*
 * Shows one promo row read from the content provider Uri passed in the launching Intent, and
 * fetches its full description over HTTP when the row says it has not been loaded yet. onResume
 * starts an async query, and onQueryComplete keeps the cursor and calls showPromo. showPromo fills
 * the views, starts the image load and, if needed, calls requestDescription. The HTTP result comes
 * back through onTaskCompleted, which shows the text and has updateDesc store it with desc_loaded
 * set to 1, so later visits skip the fetch. A failed fetch opens a dialog whose retry button calls
 * requestDescription again.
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
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import java.net.HttpURLConnection;

public class PromoDetailActivityV1 extends BaseActivity implements 
		NotifyingAsyncQueryHandler.AsyncQueryListener, MelonHttpAsyncTask.MelonHttpAsyncTaskListener {
	
	private final static String TAG = "PromoDetailActivity";

	/**
	 * These tokens go to the query handler and come back in onQueryComplete and onUpdateComplete,
	 * where the switch on them picks the branch; any other token is only logged.
	 */
	private static final int TOKEN_QUERY_PROMO_DETAIL = 1;
	private static final int TOKEN_UPDATE_DESC_LOADED_FLAG = 3;
	
	/**
	 * This task id is handed to MelonHttpAsyncTask and matched in onTaskCompleted; a response
	 * carrying any other id is ignored.
	 */
	private static final int TASK_GET_FULL_DESC = 1;
	
	
	/**
	 * Only one description fetch is held at a time: requestDescription will not replace it while
	 * it is not FINISHED, and onDestroy cancels it.
	 */
	private MelonHttpAsyncTask httpTask;
	
	
	private TextView title;
	private TextView subject;
	private TextView desc;
	private ImageView promoImg;

	private ProgressBar loadingSpinner;
	private LinearLayout loaderContainer;
	
	private Uri uriPromo;
	
	/**
	 * Holds the cursor from the latest query, already moved to its first row; showPromo reads from
	 * it and onPause closes it.
	 */
	private Cursor cursorPromo;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	private DisplayImageOptions options;
	
	/**
	 * Set by showPromo from the row and read by requestDescription, so a retry fetches the same
	 * address again.
	 */
	private String descUrl;


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_error)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		
		uriPromo = getIntent().getData();
		// Without a data Uri there is nothing to query, so the activity closes before inflating
		// its layout or binding any view.
		if (uriPromo == null) {
			finish();
			return;
		} else {
			LogWrapper.i(TAG, "Uri Promo : " + uriPromo);
		}
		
		setContentView(R.layout.promo_detail_activity);
		
		title = (TextView) findViewById(R.id.title_list);
		subject = (TextView) findViewById(R.id.subject);
		promoImg = (ImageView) findViewById(R.id.promoImg);
		desc = (TextView) findViewById(R.id.descTxt);
		
		loadingSpinner = (ProgressBar) findViewById(R.id.loading_spinner);
		
		loaderContainer = (LinearLayout) findViewById(R.id.loader_container);
		
		WindowManager mWinMgr = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		int displayWidth = mWinMgr.getDefaultDisplay().getWidth();
		int displayHeight = mWinMgr.getDefaultDisplay().getHeight();
		// The cast requires the image's parent in promo_detail_activity to be a FrameLayout; on a
		// 1080 px wide display the width set below becomes (int) 756.0 = 756, while the height
		// from the layout is kept.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) 
				promoImg.getLayoutParams();	
		
		// image takes 70% of the screen width
		params.width = (int) (displayWidth * 0.7);
		promoImg.setLayoutParams(params);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// This runs on every resume, not just the first, so the row is read again after returning
		// from ImageViewActivity and showPromo runs again; the cookie string is only logged.
		NotifyingAsyncQueryHandler asyncQueryHandler = 
				new NotifyingAsyncQueryHandler(getContentResolver(), this);
		
		asyncQueryHandler.startQuery(TOKEN_QUERY_PROMO_DETAIL, "Query Promo Detail", 
				uriPromo, TablePromo.ALL_COLUMNS, null, null, null);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// After a pause the cursor is not read again; the query started in the next onResume
		// supplies a fresh one.
		if (cursorPromo != null) {
			cursorPromo.close();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		LogWrapper.d(TAG, "onDestroy");
		// Only an unfinished task is cancelled, with interruption allowed, so a fetch does not
		// keep running for an activity that is gone.
		if (httpTask != null) {
			AsyncTask.Status status = httpTask.getStatus();
			
			LogWrapper.d(TAG, "Task Status : " + status);
			if (status != AsyncTask.Status.FINISHED) {
				LogWrapper.d(TAG, "Cancell Running Task");
				httpTask.cancel(true);
			}
		}
	}
	
	@Override
	public void onQueryComplete(int token, Object cookie, Cursor cursor) {
		// Stored before the token check, so onPause closes whatever cursor arrived, even one that
		// is empty.
		cursorPromo = cursor;
		
		switch (token) {
		case TOKEN_QUERY_PROMO_DETAIL:
			LogWrapper.i(TAG, "Query cookie : " + cookie);
			
			// A null cursor or an empty result means there is no row to show, so the screen closes
			// instead of showing blank fields.
			if (cursor == null || !cursor.moveToFirst()) {
				finish();
				return;
			}
			
			showPromo();
			
			break;

		default:
			LogWrapper.e(TAG, "Unknown Query Token");
			break;
		}
	}

	@Override
	public void onUpdateComplete(int token, Object cookie, int result) {
		switch (token) {
		// This is where the write from updateDesc reports back; the row count is only logged and
		// nothing is retried.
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
		// getColumnIndexOrThrow throws IllegalArgumentException for a column missing from the
		// projection, so TablePromo.ALL_COLUMNS must contain all six columns read here.
		String strTitle = cursorPromo.getString(cursorPromo.getColumnIndexOrThrow("title"));
		String strSubject = cursorPromo.getString(cursorPromo.getColumnIndexOrThrow("subject"));
		String strDesc = cursorPromo.getString(cursorPromo.getColumnIndexOrThrow("desc"));
		String imgUrl = cursorPromo.getString(cursorPromo.getColumnIndexOrThrow("img_url"));
		
		descUrl = cursorPromo.getString(cursorPromo.getColumnIndexOrThrow("desc_url"));
		int loadedFlag = cursorPromo.getInt(cursorPromo.getColumnIndexOrThrow("desc_loaded"));
		
		LogWrapper.d(TAG, "Desc URL : " + descUrl);
		LogWrapper.d(TAG, "Loaded Flag : " + loadedFlag);
		
		// full description not fetched yet
		if (descUrl != null && 
				descUrl.length() > 0 &&
				loadedFlag == 0) {
			requestDescription();
		} else {
			// A null or empty desc_url, or any desc_loaded other than 0, means the stored text is
			// final, so the loader is hidden and no request is made.
			loaderContainer.setVisibility(View.GONE);
		}
		
		title.setText(strTitle);
		subject.setText(strSubject);
		subject.setSelected(true);
		// The stored desc is shown at once, so while a fetch is running the user sees the earlier
		// text until onTaskCompleted replaces it; LinkMovementMethod makes links in the HTML
		// clickable.
		desc.setText(Html.fromHtml(strDesc), TextView.BufferType.SPANNABLE);
		desc.setMovementMethod(LinkMovementMethod.getInstance());
		
		// The listener shows the spinner while the image loads and hides it on success or failure;
		// the options put ic_empty or ic_error in its place when the Uri is empty or the load
		// fails.
		imageLoader.displayImage(imgUrl, promoImg, options, 
				new SimpleImageLoadingListener() {
					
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
							
							// The disc cache is rebuilt here from the app cache directory and
							// hash-code file naming so the file stored for this Uri can be found
							// and handed on by path.
							final File filePath = DiscCacheUtil.findInCache(imageUri, 
									new UnlimitedDiscCache(StorageUtils.getCacheDirectory(getApplicationContext()), 
											new HashCodeFileNameGenerator()));
							
							// Listeners left by an earlier load are removed before the new ones
							// are attached, because showPromo runs again on each resume.
							view.setOnClickListener(null);
							view.setOnTouchListener(null);
							
							view.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(PromoDetailActivityV1.this, 
											ImageViewActivity.class);
									// The viewer gets the local cached file as a file Uri, not the
									// network address.
									intent.setData(Uri.fromFile(filePath));
									startActivity(intent);
								}
							});
		
							
							// tint the image while it is pressed
							view.setOnTouchListener(new View.OnTouchListener() {
							    @Override
							    public boolean onTouch(View v, MotionEvent event) {
							        switch (event.getAction()) {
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
							        // Returning false leaves the event unconsumed, so the view's
							        // own touch handling still runs and the click listener above
							        // fires on release.
							        return false;
							    }
							});
						}
					}
				});
		
				
	}
	
	
	private void requestDescription() {
		LogWrapper.i(TAG, "Request Description");
		
		// A task that exists and is not FINISHED (PENDING or RUNNING) is still working on this
		// description, so no second one starts; a finished task is replaced by a new one.
		if (httpTask != null) {
			AsyncTask.Status status = httpTask.getStatus();
			
			LogWrapper.d(TAG, "Task Status : " + status);
			if (status != AsyncTask.Status.FINISHED) {
				LogWrapper.d(TAG, "Task Is Running or Finished no need to create new task");
				return;
			}
		}
		
		LogWrapper.d(TAG, "Run new task");
		
		httpTask = new MelonHttpAsyncTask(this, TASK_GET_FULL_DESC, null, 
				MelonHttpAsyncTask.HttpMethod.GET);
		
		// The description URL is the task's only argument; the loader shown next stays visible
		// until onTaskCompleted hides it.
		Utils.executeTask(httpTask, descUrl);
		
		loaderContainer.setVisibility(View.VISIBLE);
	}


	@Override
	public void onTaskCompleted(int statusCode, Object response, int taskId) {
		// The loader is hidden first so it goes away on every outcome, including a null,
		// non-String or empty response, which otherwise gives no text and no dialog.
		loaderContainer.setVisibility(View.GONE);
		
		if (response instanceof String && ((String) response).length() > 0) {
			LogWrapper.d(TAG, "onTaskCompleted, statusCode : " + statusCode +" , response : " 
					+ (String) response + " , taskId : "  + taskId);
			
			String responseStr = (String) response;
			
			switch (taskId) {
			case TASK_GET_FULL_DESC:
				
				switch (statusCode) {
				// Only HTTP_OK counts as success; every other status, the explicit 2 and 4
				// included, goes to onError with the response body as the message.
				case HttpURLConnection.HTTP_OK:
					desc.setText(Html.fromHtml(responseStr), TextView.BufferType.SPANNABLE);
					desc.setMovementMethod(LinkMovementMethod.getInstance());
					
					// Storing the text and the flag means the next query finds desc_loaded 1, and
					// showPromo then shows this text without fetching.
					updateDesc(responseStr);
					
					break;
					
				case 2:
					onError(responseStr);
					break;
					
				case 4:
					onError(responseStr);
					break;

					
				default:
					onError(responseStr);
					break;
				}
				
				break;

			default:
				break;
			}
		}
		
	}
	
	
	/**
	 * Updates the row at uriPromo with no selection; the row count comes back to onUpdateComplete
	 * under TOKEN_UPDATE_DESC_LOADED_FLAG.
	 */
	private void updateDesc(String content) {
		
		NotifyingAsyncQueryHandler asyncQueryHandler = 
				new NotifyingAsyncQueryHandler(getContentResolver(), this);
		
		ContentValues values = new ContentValues();
		values.put("desc_loaded", Integer.valueOf(1));
		values.put("desc", content);
		
		asyncQueryHandler.startUpdate(TOKEN_UPDATE_DESC_LOADED_FLAG, 
				"Update Desc Loaded Flag", uriPromo, values, null, null);
	}
	
	public void onError(String errMsg) {
		// The dialog is built on the grandparent activity if there is one, else on the parent,
		// else on this activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getParent() == null ? this : 
					getParent().getParent() == null ? getParent() : getParent().getParent());
		builder.setTitle(R.string.error);
		// A message such as "Timeout" is shown as "Timeout.\nTry Again ?".
		builder.setMessage(errMsg + ".\nTry Again ?");
		builder.setPositiveButton(R.string.yes, 
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						// A retry passes through the same status check, so a task that is not yet
						// FINISHED blocks a new request.
						requestDescription();
					}
				});
		
		builder.setNegativeButton(R.string.no, 
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		
		builder.create().show();
	}
	
	public void onClose(View v) {
		// Finishing leads to onPause and onDestroy, which close the cursor and cancel any
		// unfinished fetch.
		finish();
	}

}
