/*
 * Base activity for the app's screens, providing the navigation drawer, action bar styling, a
 * broadcast receiver that shows update, promo product and news dialogs, and the login and purchase
 * flows. onCreate loads the saved login state and builds the shared helpers; onStart registers the
 * receiver and onStop unregisters it; onResume rebuilds the now-playing menu timer and onStop
 * stops it. A purchase runs PurchaseProductTask; on success its OK button runs LoginTask, which
 * hands the parsed DataList to PostLoginTask. PostLoginTask syncs the local SQLite user row
 * through isDifferentUser, updateUser or saveUser, which use cekService for the product flags, and
 * then stores the login in SharedPreferences.
 */
package com.lorvidor.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.lorvidor.bean.DataList;
import com.lorvidor.bean.ErrorMapi;
import com.lorvidor.db.TodoDbAdapter;
import com.lorvidor.menu.MenuFunction;
import com.lorvidor.task.InternetChecking;
import com.lorvidor.util.LogWrapper;
import com.lorvidor.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixnelin.melon.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses must call initDrawerLayout after setting a layout that has the drawer views, or
 * layoutNowPlaying stays null and onResume skips building the menu timer.
 */
public class BaseActivity extends ActionBarActivity {

	/**
	 * Screen size in pixels, refreshed on every onResume so a rotation is seen on return to the
	 * screen.
	 */
	int displayWidth = 0;
	int displayHeight = 0;
	DrawerLayout mDrawerLayout;
	LinearLayout mDrawerList;
	/**
	 * Shared with subclasses so they can forward configuration and option-item events to the
	 * drawer toggle.
	 */
	protected ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Title restored when the drawer closes; it is prefixed with Utils.addDefaultSpace() like
	 * every other title set here.
	 */
	public String mTitle = "";

	/**
	 * isActivityRun is cleared when the user leaves the activity, unless
	 * dontSetActivityRun is set, in which case only that flag is reset
	 */
	public boolean isActivityRun; 
	public boolean dontSetActivityRun;

	/**
	 * Recreated on every onResume; the previous instance's timer is stopped first so that two
	 * timers never run together.
	 */
	MenuFunction menuFunction;
	RelativeLayout layoutNowPlaying;

	LinearLayout layoutWrapSubMenu;

	/**
	 *  whether the activity is currently in the foreground;
	 *  the update dialog is only shown while it is active
	 */
	public static boolean isActivityActive;

	/**
	 * Overload that ignores layoutResID and only forwards to the framework onCreate, so none of
	 * the setup in the other onCreate runs.
	 */
	public void onCreate(Bundle savedInstanceState, int layoutResID) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the same "login" preferences and keys that PostLoginTask.onPostExecute writes,
		// with 0 as the default when no login has been stored yet.
		pref = getSharedPreferences("login", Context.MODE_PRIVATE);
		userId = pref.getInt("userId", 0);
		logStatus = pref.getInt("logStatus", 0);
		checkInternet = new InternetChecking(this);
		// These helpers are used later by the receiver, the tasks and the user-sync methods, so
		// they must exist before onStart registers the receiver.
		dbHelper = new TodoDbAdapter(this);
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	/**
	 * Finds the drawer views in the current content view, styles the action bar, and installs a
	 * toggle that swaps the title between mTitle and the app name as the drawer closes and opens.
	 */
	public void initDrawerLayout(final ActionBarActivity activity) {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (LinearLayout) findViewById(R.id.menu_list);

		activity.getSupportActionBar().setIcon(R.drawable.ic_logo);
		activity.getSupportActionBar().setDisplayUseLogoEnabled(true);
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
		activity.getSupportActionBar().setHomeButtonEnabled(true);
		activity.getSupportActionBar().setDisplayShowHomeEnabled(true);

		activity.getSupportActionBar().setTitle("");

		// Passing 0 for both accessibility descriptions means no string resource is given for
		// them.
		mDrawerToggle = new ActionBarDrawerToggle(activity, mDrawerLayout,
				R.drawable.ic_drawer, /* nav drawer image to replace 'Up' caret */
				0, /* "open drawer" description for accessibility */
				0 /* "close drawer" description for accessibility */
		) {
			// The options menu is invalidated only on Honeycomb and later, where
			// invalidateOptionsMenu exists on the framework Activity.
			public void onDrawerClosed(View view) {
				activity.getSupportActionBar().setTitle(
						Utils.addDefaultSpace() + mTitle);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					invalidateOptionsMenu(); // creates call to
												// onPrepareOptionsMenu()
				}
			}

			public void onDrawerOpened(View drawerView) {
				activity.getSupportActionBar().setTitle(
						Utils.addDefaultSpace()
								+ activity.getString(R.string.app_name));
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					invalidateOptionsMenu(); // creates call to
												// onPrepareOptionsMenu()
				}
			}
		};
		
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// The drawer takes 65% of the screen width; for example a 1080-pixel-wide screen gives
		// (int)(1080 * 0.65) = 702 pixels. The cast to DrawerLayout.LayoutParams requires
		// menu_list to be a direct child of the DrawerLayout.
		int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.65);
		DrawerLayout.LayoutParams params1 = (DrawerLayout.LayoutParams) mDrawerList
				.getLayoutParams();
		params1.width = width;
		mDrawerList.setLayoutParams(params1);

		// Either view may be missing from a subclass layout; onResume checks layoutNowPlaying for
		// null before using it.
		layoutWrapSubMenu = (LinearLayout) findViewById(R.id.layoutWrapSubMenu);
		layoutNowPlaying = (RelativeLayout) findViewById(R.id.layoutNowPlaying);
	}

	/**
	 * Applies the same action bar flags as initDrawerLayout but sets a fixed title, for screens
	 * that have no drawer.
	 */
	public void setActionBarTitle(ActionBarActivity activity, String title) {
		activity.getSupportActionBar().setIcon(R.drawable.ic_logo);
		activity.getSupportActionBar().setDisplayUseLogoEnabled(true);
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
		activity.getSupportActionBar().setHomeButtonEnabled(true);
		activity.getSupportActionBar().setDisplayShowHomeEnabled(true);

		activity.getSupportActionBar()
				.setTitle(Utils.addDefaultSpace() + title);
	}

	@Override
	protected void onStart() {
		super.onStart();

		EasyTracker.getInstance(this).activityStart(this); // Analytics

		// ACTION_RESP is passed to the constructor and then added again; the receiver itself tells
		// the three cases apart by intent extras, not by action.
		IntentFilter updIntentFilter = new IntentFilter(
				BaseActivity.ACTION_RESP);
		updIntentFilter.addAction(BaseActivity.ACTION_RESP);
		updIntentFilter.addAction(BaseActivity.ACTION_PRODUCT_RESP);
		updIntentFilter.addAction(BaseActivity.ACTION_NEWS_RESP);
		// Must stay paired with the unregisterReceiver call in onStop; unregistering a receiver
		// that was never registered throws IllegalArgumentException.
		registerReceiver(checkUpdateResponseReceiver, updIntentFilter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// This static flag is shared by every BaseActivity subclass, so it reflects whichever
		// screen resumed or paused last.
		isActivityActive = true;
		// Records this instance on the Melon class as the current screen.
		Melon.currBaseActivity = this;
		
		isActivityRun = true;
		displayWidth = getResources().getDisplayMetrics().widthPixels;
		displayHeight = getResources().getDisplayMetrics().heightPixels;
		// Only screens that called initDrawerLayout with a now-playing layout get a MenuFunction;
		// for the rest menuFunction stays null, and onStop checks for that.
		if (layoutNowPlaying != null) {
			if (menuFunction != null)
				menuFunction.stopTimer();
			menuFunction = new MenuFunction(this, this, 0, 0);
	    	menuFunction.setlayout(layoutNowPlaying, (FrameLayout) findViewById(R.id.content_frame),mDrawerList);
	    	
	    	/**
	    	 * the menu function timer is stopped in onStop,
	    	 * so it is started again here
	    	 */
	    	
	    	try {
				menuFunction.startTimer();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing this in onPause stops the receiver from showing the update dialog while the
		// screen is not in the foreground.
		isActivityActive = false;

	}

	@Override
	protected void onStop() {
		EasyTracker.getInstance(this).activityStop(this); // Analytics
		
		if(menuFunction!=null)
			menuFunction.stopTimer();

		// The receiver is unregistered before super.onStop, so no broadcast reaches a stopped
		// screen.
		unregisterReceiver(checkUpdateResponseReceiver);
		super.onStop();

	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// A subclass sets dontSetActivityRun before launching something of its own; the first
		// leave hint then only clears that flag, and isActivityRun stays true.
		if (dontSetActivityRun)
			dontSetActivityRun = false;
		else
			isActivityRun = false;
	}

	/**
	 * Opened and closed around each use in isDifferentUser, updateUser and saveUser instead of
	 * being held open.
	 */
	private TodoDbAdapter dbHelper;
	private SharedPreferences pref;
	private int userId, logStatus;
	/**
	 * The last alert shown; the OK handlers in LoginTask and PostLoginTask cancel it through this
	 * field, so it must be assigned before it is shown.
	 */
	private AlertDialog alert;
	private InternetChecking checkInternet;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Created when the activity is constructed on the main thread; cekService and updateUser run
	 * on a background thread and post their toasts through it.
	 */
	private Handler uiHandler = new Handler();
	public static final String ACTION_RESP = "com.ixnelin.melon.task.action.MESSAGE_PROCESSED";

	String productTitle = "";
	public static final String ACTION_PRODUCT_RESP = "com.ixnelin.melon.task.action.PROMO_PRODUCT";
	public static final String ACTION_NEWS_RESP = "com.ixnelin.melon.task.action.PROMO_NEWS";
	private static final String TAG = "BaseActivity";
	String newsTitle = "";
	/**
	 * Shared by the promo product and news dialogs; each new one dismisses the one still showing,
	 * so only one promo dialog is open at a time.
	 */
	Dialog dialog;

	/**
	 * this receiver checks if there is an update and, if so, asks whether the
	 * user wants to update; it also shows promo product and news dialogs
	 */
	private BroadcastReceiver checkUpdateResponseReceiver = new BroadcastReceiver() {
		// Three cases are picked by extras in order: RESULT is a server version code, BANNER with
		// PRODUCT is a product promo, and NEWS is a news promo. An intent with none of them is
		// ignored.
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "Update Broadcast Received");
			if (intent.hasExtra("RESULT")) {
				String result = intent.getStringExtra("RESULT");
				if (result != null) {
					try {
						// A RESULT that is not a number ends up in the NumberFormatException
						// handler below and only logs.
						int verCodeServer = Integer.parseInt(result);
						int versionManifest;
						try {
							PackageInfo pInfo = getPackageManager()
									.getPackageInfo(getPackageName(), 0);
							versionManifest = pInfo.versionCode;
						} catch (PackageManager.NameNotFoundException nnfe) {
							LogWrapper
									.e(TAG,
											"Name Not Found Exception Occurred : "
													+ nnfe.getMessage());
							// Without the installed version code there is nothing to compare
							// against, so no prompt is shown.
							return;
						}
						LogWrapper.d(TAG, "Version Code Manifest : "
								+ versionManifest);
						// The dialog is shown only when the server code is higher and a screen is
						// in the foreground; for example a RESULT of "42" against a versionCode of
						// 40 prompts, and "40" does not.
						if (verCodeServer > versionManifest && isActivityActive) {
							AlertDialog.Builder pesan = new AlertDialog.Builder(
									BaseActivity.this);
							pesan.setTitle("Update Gudang Musik!");
							pesan.setMessage(
									"A newer version of Gudang Musik is now available."
											+ "Update now?")
									.setCancelable(false)
									.setPositiveButton(
											"Yes",
											new DialogInterface.OnClickListener() {

												public void onClick(
														DialogInterface dialog,
														int id) {
													// Tries the primary app link first; if no activity
													// can handle it, the Play link is tried, and if that
													// also fails the dialog just closes.
													Intent goToMarket = new Intent(
															Intent.ACTION_VIEW,
															Uri.parse(Utils.GD_MUSIK_APP_LINK));
													try {
														startActivity(goToMarket);
													} catch (ActivityNotFoundException anfe) {
														LogWrapper
																.e(TAG,
																		"ActivityNotFoundException Occurred : "
																				+ anfe.getMessage(),
																		anfe);
														Intent fallbackMarket = new Intent(
																Intent.ACTION_VIEW,
																Uri.parse(Utils.GD_MUSIK_APP_LINK_PLAY));
														try {
															startActivity(fallbackMarket);
														} catch (ActivityNotFoundException e) {
															// just don't do
															// anything, even
															// if
															// play store link
															// doesn't exist
														}
													}
													dialog.dismiss();
												}
											})
									.setNegativeButton(
											"No",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													dialog.dismiss();
												}
											});
							pesan.create().show();
							// Set after the dialog is shown, so it is not set when the versions
							// match or the screen is inactive.
							Melon.hasPromptedUpdate = true;
						}
					} catch (NumberFormatException nfe) {
						LogWrapper.e(TAG,
								"NumberFormatExceptionOccured : "
										+ nfe.getMessage(), nfe);
					}
				}
			} else if (intent.hasExtra("BANNER")
					&& intent.hasExtra("PRODUCT")) {
				// Both extras hold JSON text; a missing key or bad JSON throws JSONException,
				// which the catch at the end of this branch only prints, so no dialog appears.
				String banner = intent.getStringExtra("BANNER");
				String product = intent.getStringExtra("PRODUCT");
				LogWrapper.i(TAG, "BANNER : " + banner);
				LogWrapper.i(TAG, "PRODUCT : " + product);

				try {
					JSONObject jsonBannerObj = new JSONObject(banner);
					JSONObject jsonProductObj = new JSONObject(product);

					String image = jsonBannerObj.getString("image");

					int height = jsonBannerObj.getInt("height");
					int width = jsonBannerObj.getInt("width");
					String price = jsonProductObj.getString("price");
					final String paymentProdId = jsonProductObj
							.getString("paymentProdId");
					final String paymentProdName = jsonProductObj
							.getString("paymentProdName");
					final String appId = jsonProductObj.getString("appId");

					// Stored in a field so the click listeners and PurchaseProductTask can label
					// their analytics events with the product name.
					BaseActivity.this.productTitle = paymentProdName;

					WindowManager mWinMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					int displayWidth = mWinMgr.getDefaultDisplay().getWidth();
					int displayHeight = mWinMgr.getDefaultDisplay().getHeight();

					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}

					dialog = new Dialog(BaseActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.promo_product);

					ImageView promoImageView = (ImageView) dialog
							.findViewById(R.id.promo_image);

					// An empty image string skips loading, and the image view keeps its layout
					// size.
					if (image.length() > 0) {
						imageLoader.displayImage(image, promoImageView,
								options);

						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) promoImageView
								.getLayoutParams();
						// The image fills 90% of the screen width, and its height keeps the
						// banner's aspect ratio: for a 720-pixel screen and a 600x300 banner,
						// width = 648 and height = (int)(648 * 300/600) = 324.
						params.width = (int) (displayWidth * 0.9);
						params.height = (int) (params.width * ((double) height / (double) width));

						promoImageView.setAdjustViewBounds(true);
						promoImageView.setScaleType(ImageView.ScaleType.FIT_XY);
						promoImageView.setLayoutParams(params);

					}

					Button okButton = (Button) dialog
							.findViewById(R.id.promo_ok);
					// The product id is copied into the listener, and auto-renewal is always sent
					// as "Y".
					okButton.setOnClickListener(new View.OnClickListener() {
						String prodId = paymentProdId;
						String autoRenewalTxt = "Y";

						@Override
						public void onClick(View v) {
							LogWrapper.d(TAG, "Selected Product ID : " + prodId);
							LogWrapper
									.d(TAG, "Auto Renewal : " + autoRenewalTxt);
							// Connectivity is checked here and again in
							// PurchaseProductTask.onPreExecute; when it is off here, a message is
							// shown instead of starting the task.
							if (checkInternet.isInternetOn()) {

								Utils.trackEvent(
										EasyTracker
												.getInstance(BaseActivity.this),
										"Product - " + productTitle, "Buy",
										"", 0);

								PurchaseProductTask task = new PurchaseProductTask(
										BaseActivity.this);

								// The four arguments become urls[0] to urls[3] in
								// PurchaseProductTask.doInBackground: endpoint, the value from
								// Melon.getIMSI(), product id and auto-renewal flag.
								Utils.executeTask(
										task,
										"http://203.0.113.10:8000/mapi/purchase/product/ixnelin/new",
										Melon.getIMSI(), prodId, autoRenewalTxt);
							} else {
								Utils.trackEvent(
										EasyTracker
												.getInstance(BaseActivity.this),
										"Product - " + productTitle,
										"Buy - No Internet", "", 0);

								AlertDialog.Builder pesan = new AlertDialog.Builder(
										BaseActivity.this);
								pesan.setMessage(
										getString(R.string.purchase_product_no_conn_msg))
										.setCancelable(false)
										.setPositiveButton("OK",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
													}
												});
								alert = pesan.create();
								alert.show();
							}
							// The promo dialog closes after either outcome, whether or not the
							// purchase was started.
							dialog.dismiss();
						}
					});

					Button otherButton = (Button) dialog
							.findViewById(R.id.promo_other_product);
					// Opens PurchaseProductActivity so the user can choose a different product.
					otherButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Utils.trackEvent(
									EasyTracker.getInstance(BaseActivity.this),
									"Product - " + productTitle,
									"See Other Product", "", 0);

							Intent purchaseProdintent = new Intent(
									BaseActivity.this,
									PurchaseProductActivity.class);
							startActivity(purchaseProdintent);
							dialog.dismiss();
						}
					});

					dialog.show();

					Utils.trackEvent(EasyTracker.getInstance(BaseActivity.this),
							"Product - " + productTitle, "Show", "", 0);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (intent.hasExtra("NEWS")) {
				// The NEWS JSON must hold image, title, text, height and width; a missing key
				// throws and is only printed, so no dialog appears.
				String promo = intent.getStringExtra("NEWS");
				LogWrapper.i(TAG, "NEWS : " + promo);

				try {
					JSONObject jsonpromoObj = new JSONObject(promo);
					String image = jsonpromoObj.getString("image");
					String title = jsonpromoObj.getString("title");
					String text = jsonpromoObj.getString("text");
					int height = jsonpromoObj.getInt("height");
					int width = jsonpromoObj.getInt("width");

					// Kept in a field so the Close handler can label its analytics event with the
					// news title.
					BaseActivity.this.newsTitle = title;

					WindowManager mWinMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					int displayWidth = mWinMgr.getDefaultDisplay().getWidth();
					int displayHeight = mWinMgr.getDefaultDisplay().getHeight();

					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}

					dialog = new Dialog(BaseActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.promo);

					ImageView promoImageView = (ImageView) dialog
							.findViewById(R.id.promo_image);

					if (image.length() > 0) {
						imageLoader.displayImage(image, promoImageView,
								options);

						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) promoImageView
								.getLayoutParams();
						params.width = (int) (displayWidth * 0.9);
						params.height = (int) (params.width * ((double) height / (double) width));

						promoImageView.setAdjustViewBounds(true);
						promoImageView.setScaleType(ImageView.ScaleType.FIT_XY);
						promoImageView.setLayoutParams(params);
					}

					TextView promoTitleView = (TextView) dialog
							.findViewById(R.id.promo_title);
					// An empty title or text hides its view rather than showing a blank area.
					if (title.length() > 0) {
						promoTitleView.setText(title);
						promoTitleView.setVisibility(View.VISIBLE);
					} else {
						promoTitleView.setVisibility(View.GONE);
					}
					TextView promoTextView = (TextView) dialog
							.findViewById(R.id.promo_text);
					if (text.length() > 0) {
						// The text is read as HTML, and LinkMovementMethod makes its links open
						// when tapped.
						promoTextView.setText(Html.fromHtml(text),
								TextView.BufferType.SPANNABLE);
						promoTextView.setMovementMethod(LinkMovementMethod
								.getInstance());
						promoTextView.setVisibility(View.VISIBLE);
					} else {
						promoTextView.setVisibility(View.GONE);
					}
					Button okButton = (Button) dialog
							.findViewById(R.id.promo_ok);
					okButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Utils.trackEvent(EasyTracker
									.getInstance(BaseActivity.this), "News - "
									+ newsTitle, "Close", "", 0);

							dialog.dismiss();
						}
					});
					dialog.show();

					Utils.trackEvent(EasyTracker.getInstance(BaseActivity.this),
							"News - " + newsTitle, "Show", "", 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/*
	 * Function to compare the stored user with the given user id:
	 * will return 1 if the user id differs, will return 3 if the auto login
	 * flag differs, will return 2 if there is no stored record, will return 0
	 * otherwise
	 */
	public int isDifferentUser(int userId) {
		// Return codes: 1 when the stored user id differs, 3 when the id matches but stored column
		// 6 differs from getAutoLogin(), 2 when no user row exists, and 0 when both match. For
		// example, stored id 5 with userId 7 gives 1.
		int bool = 0;
		dbHelper.open();
		Cursor c = dbHelper.getUser();
		// Before Honeycomb the activity manages the cursor and closes it; from Honeycomb on it is
		// closed by hand below.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
			startManagingCursor(c);
		if (c.moveToFirst() == true) {
			if (userId != c.getInt(0))
				bool = 1;
			else if (getAutoLogin() != c.getInt(6))
				bool = 3;
		} else {
			bool = 2;
		}
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			c.close();
		dbHelper.close();
		return bool;
	}

	/**
	 * Always 1, so isDifferentUser returns 3 whenever the stored column 6 holds any other value.
	 */
	public int getAutoLogin() {
		return 1;
	}

	/*
	 * Function to update the imsi & status product
	 */
	public void updateUser(String imsi, int userId) {
		// Makes a network call through cekService, so this must run off the main thread;
		// PostLoginTask calls it from doInBackground.
		int[] stat = cekService(userId);
		Utils.setUserProduct(stat);
		dbHelper.open();
		Cursor cur = dbHelper.getUser();
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
			startManagingCursor(cur);
		// Only the first stored row is updated, keyed by its column 0; with no row the method does
		// nothing and shows no toast.
		if (cur.moveToFirst() == true) {
			if (dbHelper.updateUser(cur.getInt(0), userId, imsi, stat[0],
					stat[1], stat[2], 1, getAutoLogin()))
				uiHandler.post(new Runnable() {
					public void run() {
						Toast.makeText(
								Melon.getInstance().getApplicationContext(),
								"Update Succesful", Toast.LENGTH_SHORT).show();
					}
				});
			
			else
				uiHandler.post(new Runnable() {
					public void run() {
						Toast.makeText(
								Melon.getInstance().getApplicationContext(),
								"Update Failed", Toast.LENGTH_SHORT).show();
					}
				});

		}

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			cur.close();
		dbHelper.close();
	}

	/*
	 * Function to get User status product
	 */
	public int[] cekService(int userId) {
		// Stays all zeros when the response is null or any step throws, so the caller then stores
		// no product support.
		int[] stat = { 0, 0, 0 };
		String url = "http://203.0.113.10:8000/mapi/users/" + userId + "/onservice";
		try {

			// Blocking HTTP GET through Splash.conn; the whole response body is read line by line
			// and joined without newlines before it is parsed.
			InputStream ins = Splash.conn.httpMelonGet(url, Melon.ClientType.CU, "");
			if (ins != null) {
				BufferedReader buffer = new BufferedReader(
						new InputStreamReader(ins));
				String s = "";
				String response = "";
				try {
					while ((s = buffer.readLine()) != null) {
						response += s;
					}
				} catch (IOException e) {
					LogWrapper.e("BaseActivity",
							"IOException Occurred : " + e.getMessage(), e);
				} finally {
					try {
						buffer.close();
					} catch (IOException e) {
						LogWrapper.e("BaseActivity",
								"IOException Occurred : " + e.getMessage(), e);
					}
				}
				LogWrapper.d("BaseActivity", "Response = " + response);
				// The response must be a JSON array of objects, each holding the three Y/N flags;
				// an empty array gives zero-length arrays and so all-zero status.
				JSONArray jsr = new JSONArray(response);
				String[] drm = new String[jsr.length()];
				String[] mp3 = new String[jsr.length()];
				String[] stream = new String[jsr.length()];
				JSONObject detail;
				for (int i = 0; i < jsr.length(); i++) {
					detail = jsr.getJSONObject(i);
					drm[i] = detail.getString("supportDrmYN");
					mp3[i] = detail.getString("supportNonDrmYN");
					stream[i] = detail.getString("supportStreamYN");
					LogWrapper.d("BaseActivity", "DRM Status - " + i + " = "
							+ drm[i]);
					LogWrapper.d("BaseActivity", "MP3 Status - " + i + " = "
							+ mp3[i]);
					LogWrapper.d("BaseActivity", "Stream Status - " + i + " = "
							+ stream[i]);
				}
				// Each flag becomes 1 if any entry in the array says "Y"; for example drm =
				// {"N","Y"} gives stat[0] = 1.
				stat[0] = cekStatus(drm, drm.length);
				stat[1] = cekStatus(mp3, mp3.length);
				stat[2] = cekStatus(stream, stream.length);
				LogWrapper.d("BaseActivity", "DRM Status = " + stat[0]);
				LogWrapper.d("BaseActivity", "MP3 Status = " + stat[1]);
				LogWrapper.d("BaseActivity", "Stream Status = " + stat[2]);
			} else {
				// A null stream leaves the status at zero and also warns the user through a toast
				// posted to the UI thread.
				stat[0] = 0;
				stat[1] = 0;
				stat[2] = 0;
				uiHandler.post(new Runnable() {
					public void run() {
						Toast.makeText(
								Melon.getInstance().getApplicationContext(),
								"Error retrieving user status",
								Toast.LENGTH_LONG).show();
					}
				});
			}
		} catch (Exception e) {
			stat[0] = 0;
			stat[1] = 0;
			stat[2] = 0;
			LogWrapper.e("BaseActivity",
					"Exception Occurred : " + e.getMessage(), e);
		}
		return stat;
	}

	/*
	 * Function to get User status product 1 : any status is "Y"
	 * 0 : none is "Y"
	 */
	public int cekStatus(String[] status, int length) {
		// Matching ignores case, so "y" counts; once a match is found later entries cannot reset
		// it to 0. A null entry throws NullPointerException.
		int st = 0;
		for (int j = 0; j < length; j++) {
			if (status[j].equalsIgnoreCase("Y"))
				st = 1;

		}
		return st;
	}

	/*
	 * Function to save data to sqlite
	 */
	public void saveUser(String imsi, int userId) {
		// Like updateUser, this makes a blocking network call and must run on a background thread;
		// it always inserts a new row without checking for one.
		int[] stat = cekService(userId);
		Utils.setUserProduct(stat);
		dbHelper.open();
		dbHelper.insertUser(userId, imsi, stat[0], stat[1], stat[2], 1,
				getAutoLogin());
		dbHelper.close();
	}

	/**
	 * Runs the login request in the background with a modal progress dialog. Execute it with the
	 * URL and the login value; a "200" result goes on to PostLoginTask.
	 */
	private class LoginTask extends AsyncTask<String, Void, Hashtable<String, String>> {

		private final ProgressDialog dialog = new ProgressDialog(
				BaseActivity.this);
		private final String TAG = LoginTask.class.getName();

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Logging in...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Hashtable<String, String> doInBackground(String... urls) {
			LogWrapper.d(TAG, "URLmapi : " + urls[0]);
			// The result table is expected to have "code" and "message" entries, which
			// onPostExecute reads.
			return Splash.conn.httpMelonImsiLogin(urls[0], urls[1]);
		}

		@Override
		protected void onPostExecute(Hashtable<String, String> ins) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// A null or empty result falls through to the generic error alert at the end.
			if (ins != null && ins.size() > 0) {

				String codeResp = ins.get("code");
				String message = ins.get("message");
				LogWrapper.d(TAG, "Message : " + message);
				LogWrapper.d(TAG, "CodeResp : " + codeResp);

				// For "-1" the message text is shown as it is; codeResp must not be null, or
				// equals throws here.
				if (codeResp.equals("-1")) {
					AlertDialog.Builder pesan = new AlertDialog.Builder(
							BaseActivity.this);
					pesan.setMessage(message)
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog, int id) {
											alert.cancel();
										}
									});
					alert = pesan.create();
					alert.show();
				} else if (codeResp.equals("200")) {
					// On "200" the message is JSON for a DataList, which PostLoginTask uses to
					// sync the local user.
					Gson gson = new Gson();
					final DataList objs = gson.fromJson(message, DataList.class);

					PostLoginTask task = new PostLoginTask(objs);
					Utils.executeTask(task);
				} else {
					Gson gson = new Gson();
					String alertMessage;
					try {

						final ErrorMapi msg = gson.fromJson(message,
								ErrorMapi.class);

						// An error with code EA001 returns without showing any alert.
						if (msg.getCode().equals("EA001"))
							return;

						alertMessage = msg.getMessage();

					} catch (Exception e) {
						LogWrapper.e(TAG,
								"JSON Error Occurred : " + e.getMessage(), e);
						alertMessage = "Unknown Error";
					}
					AlertDialog.Builder pesan = new AlertDialog.Builder(
							BaseActivity.this);
					pesan.setMessage(alertMessage)
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog, int id) {
											alert.cancel();
										}
									});
					alert = pesan.create();
					alert.show();

				}
			} else {
				AlertDialog.Builder pesan = new AlertDialog.Builder(
						BaseActivity.this);
				pesan.setMessage(
						"Sorry, an error occurred while processing your request")
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int id) {
										alert.cancel();
									}
								});
				alert = pesan.create();
				alert.show();
			}
		}
	}

	/**
	 * Stores the login result: it checks the user id, syncs the SQLite user row in the background,
	 * then saves the login to preferences and updates the product and auto-renewal state on Melon.
	 */
	private class PostLoginTask extends AsyncTask<Void, Void, Void> {

		private final ProgressDialog dialog = new ProgressDialog(
				BaseActivity.this);
		private final String TAG = PostLoginTask.class.getName();
		private DataList objs;

		public PostLoginTask(DataList objs) {
			this.objs = objs;
		}

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Updating user data...");
			dialog.setCancelable(false);
			dialog.show();

			LogWrapper.d(TAG, "AutoRetention : " + objs.getAutoRetentionYN());
			LogWrapper.d(TAG, "Is product : " + objs.getProductYN());

			// Writes the outer activity's userId field, which doInBackground and onPostExecute
			// read later.
			userId = objs.getUserId();
			if (userId < 1) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// A user id below 1 cancels the task before it runs, so the database sync and
				// onPostExecute are both skipped and only the mismatch alert shows.
				this.cancel(true);
				AlertDialog.Builder pesan = new AlertDialog.Builder(
						BaseActivity.this);
				pesan.setMessage("Username and Password doesn't match")
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int id) {
										alert.cancel();
									}
								});
				alert = pesan.create();
				alert.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Code 1 or 3 updates the existing row; 2 (no row) inserts one; 0 (same user and flag)
			// also updates, which refreshes the product status. isDifferentUser may run up to
			// three times here, each time opening the database.
			if (isDifferentUser(userId) == 1 || isDifferentUser(userId) == 3) {
				updateUser(Melon.getIMSI(), userId);
				LogWrapper.d(TAG, "User Updated");
			} else {
				if (isDifferentUser(userId) == 2) {
					saveUser(Melon.getIMSI(), userId);
					LogWrapper.d(TAG, "User Saved");
				} else {
					updateUser(Melon.getIMSI(), userId);
					LogWrapper.d(TAG, "User Updated");
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			// Runs after the sync, on the main thread, with the DataList from the login response.
			Utils.postGCM(objs);

			Bundle bundle = new Bundle();
			SharedPreferences pref = getSharedPreferences("login", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			// These keys are the ones onCreate reads, so later screens start with this user id and
			// logStatus 1.
			editor.putInt("userId", userId).putInt("logStatus", 1).commit();
			bundle.putInt("logClose", 1);

			Melon.setAutoRenewal(objs.getAutoRetentionYN());
			// Any case of "y" counts as a product; any other non-null value means none.
			Melon.setProduct(objs.getProductYN().equalsIgnoreCase("y") ? true
					: false);
			// The screen finishes only when getLastIp() is "y" in any case; otherwise the user
			// stays on it.
			if (objs.getLastIp().equalsIgnoreCase("y"))
				finish();

		}
	}

	/**
	 * Sends a product purchase in the background. Execute it with four strings: endpoint, login
	 * value, product id and auto-renewal flag.
	 */
	private class PurchaseProductTask extends AsyncTask<String, Void, Hashtable<String, String>> {

		private final String TAG = PurchaseProductTask.class.getName();
		private Activity parent;
		private ProgressDialog dialog;

		public PurchaseProductTask(Activity parent) {
			this.parent = parent;
		}

		@Override
		protected void onPreExecute() {
			// When offline the task is cancelled before doInBackground runs and no progress dialog
			// is created; onPostExecute relies on that dialog having been created here.
			if (!checkInternet.isInternetOn()) {
				LogWrapper.w(TAG, "Internet Connection not Available!");
				this.cancel(true);
				Toast.makeText(parent, "Internet not available",
						Toast.LENGTH_SHORT).show();
			} else {
				dialog = new ProgressDialog(parent);
				dialog.setCancelable(false);
				dialog.setMessage("Retrieving data...");
				dialog.show();
			}
		}

		@Override
		protected Hashtable<String, String> doInBackground(String... urls) {
			LogWrapper.d(TAG, "URLmapi : " + urls[0]);
			// Returns a table with "code" and "message" entries, handled the same way as the login
			// result.
			return Splash.conn.httpMelonPurchaseProdSmart(urls[0], urls[1],
					urls[2], urls[3]);
		}

		@Override
		protected void onPostExecute(Hashtable<String, String> ins) {
			// Closes the progress dialog before any result alert, so the two never show together.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if (ins != null && ins.size() > 0) {
				String codeResp = ins.get("code");
				String message = ins.get("message");
				LogWrapper.d(TAG, "Message : " + message);
				LogWrapper.d(TAG, "CodeResp : " + codeResp);

				// "-1" shows the no-connection string resource rather than the server message.
				if (codeResp.equals("-1")) {
					AlertDialog.Builder pesan = new AlertDialog.Builder(parent);
					pesan.setMessage(
							getString(R.string.purchase_product_no_conn_msg))
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog, int id) {
										}
									});
					alert = pesan.create();
					alert.show();
				} else if (codeResp.equals("200")) {
					// On success the message is parsed as ErrorMapi only to take its text for the
					// alert.
					Gson gson = new Gson();
					final ErrorMapi msg = gson.fromJson(message,
							ErrorMapi.class);

					Utils.trackEvent(
							EasyTracker.getInstance(BaseActivity.this),
							"Product - " + productTitle, "Buy Succeed", "", 0);

					AlertDialog.Builder pesan = new AlertDialog.Builder(parent);
					pesan.setMessage(msg.getMessage()).setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog, int id) {

											// Pressing OK after a purchase runs the login again,
											// so PostLoginTask refreshes the stored product flags.
											LoginTask task = new LoginTask();
											task.execute("http://203.0.113.10:8000/mapi/authentication/ixnelin",
													Melon.getIMSI());
										}
									});
					alert = pesan.create();
					alert.show();

				} else {
					Gson gson = new Gson();
					String alertMessage;
					// Stays "0" in the failure analytics event when the error body cannot be
					// parsed.
					String errorCode = "0";
					try {

						final ErrorMapi msg = gson.fromJson(message,
								ErrorMapi.class);
						alertMessage = msg.getMessage();

						// EA002 replaces the server text with a fixed message; other codes show
						// the server message.
						if (msg.getCode().equals("EA002"))
							alertMessage = "You still have an active product";

						errorCode = msg.getCode();

					} catch (Exception e) {
						LogWrapper.e(TAG,
								"JSON Error Occurred : " + e.getMessage(), e);
						alertMessage = "Unknown Error";
					}
					
					Utils.trackEvent(
							EasyTracker.getInstance(BaseActivity.this),
							"Product - " + productTitle,
							"Buy Failed - " + errorCode, "", 0);
					
					AlertDialog.Builder pesan = new AlertDialog.Builder(parent);
					pesan.setMessage(alertMessage).setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog, int id) {

										}
									});
					alert = pesan.create();
					alert.show();
				}
			} else {
				// A null or empty result gets the same no-connection message as code "-1".
				AlertDialog.Builder pesan = new AlertDialog.Builder(
						BaseActivity.this);
				pesan.setMessage(
						getString(R.string.purchase_product_no_conn_msg))
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int id) {
									}
								});
				alert = pesan.create();
				alert.show();

			}
		}
	}

}
