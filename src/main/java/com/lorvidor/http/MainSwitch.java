/*
 * Main screen of the app: it hosts a navigation drawer and one content frame, and swaps page
 * fragments into that frame. onCreate resets the login state and ends the process unless the
 * intent says otherwise. It then registers for GCM, offers the EULA and SD card scan when the song
 * table is empty, and schedules a repeating promo service alarm. It also starts a loader whose
 * unread promo count feeds the grid badge, and loads the first page. Navigation runs through
 * loadPage, which reuses or adds a fragment by tag and then calls showFragment to hide the rest.
 * onBackPressed uses getVisibleFragment and each fragment's back tag to walk back. Title state
 * (mTitle) and the drawer objects are inherited from the base activity.
 */
package com.lorvidor.http;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.synetra.gcm.ServerUtilities;
import com.lorvidor.bean.SongParcelable;
import com.lorvidor.bean.ViewHolder;
import com.lorvidor.db.TodoDbAdapter;
import com.lorvidor.db.tables.TablePromo;
import com.lorvidor.fermyth.GenreLoader;
import com.lorvidor.fermyth.db.dbFunct;
import com.lorvidor.lib.ui.BadgeView;
import com.lorvidor.menu.MenuFunction;
import com.lorvidor.menu.ScanSDCard;
import com.lorvidor.task.InternetChecking;
import com.lorvidor.task.PromoNewsService;
import com.lorvidor.task.PromoProductService;
import com.lorvidor.task.UpdateCheckerService;
import com.lorvidor.util.DownloadStreamOptimizedEULA;
import com.lorvidor.util.LogWrapper;
import com.lorvidor.util.Utils;
import com.lorvidor.util.VersionUtil;
import com.ixnelin.melon.R;

import java.util.Calendar;
import java.util.List;

/**
 * Acts as the EULA helper's callback, which leads to the scan prompt, and as the callbacks for
 * loader id 0, which counts unread promo rows.
 */
public class MainSwitch extends BaseActivity implements DownloadStreamOptimizedEULA.OnEulaAgreedTo,
		LoaderManager.LoaderCallbacks<Cursor> {

	EditText user, password;
	/**
	 * names, images and classes are parallel arrays indexed by grid position; ImageAdapter reads
	 * names and images by position, and index 6 ("Promo") is the one cell that can show the unread
	 * badge.
	 */
	String[] names = { "Favorite", "New Song", "Top 100", "My Song", "My Page",
			"Genre", "Promo", "Info" };
	int[] images = { R.drawable.realtime, R.drawable.newsong, R.drawable.top100,
			R.drawable.mysong, R.drawable.mypage, R.drawable.genres,
			R.drawable.promo_icon, R.drawable.info };
	Activity activity;
	Class<?>[] classes = { RealTime.class, CategoriesNew.class, Top100.class,
			MySong.class, MyPage.class, Categories.class,
			PromoListActivity.class, Product.class };
	/**
	 * userId and logStatus mirror the "login" preferences (default 0); they are read in onCreate,
	 * passed to MenuFunction, and re-read on every onResume.
	 */
	int userId = 0;
	int logStatus = 0;
	int logClose = 0;
	SongParcelable dataParcer = new SongParcelable();
	Cursor cursor;
	int[] songIdDb = null;
	SharedPreferences pref;
	String[] contentType;
	AlertDialog alert;
	TodoDbAdapter dbHelper;
	InternetChecking checkInternet;
	CheckBox checkRemember;
	Login login;
	MenuFunction menuFunction;
	private ImageAdapter imageAdapter;

	/**
	 * Option menu ids start at Menu.FIRST + 1 and are handled in applyMenuChoice; MenuNowPlaying
	 * is labelled "Setting" and opens settings through MenuFunction.
	 */
	public static final int MenuMelOn = Menu.FIRST + 1;
	public static final int MenuNowPlaying = Menu.FIRST + 2;
	public static final int MenuAbout = Menu.FIRST + 3;
	public static final int MenuClose = Menu.FIRST + 4;
	public static final int MenuScan = Menu.FIRST + 5;
	private static final String TAG = "MainSwitch";

	/**
	 * Background task that sends the GCM id to the app server; onPostExecute clears it, and
	 * onDestroy cancels it if it is still set.
	 */
	private AsyncTask<Void, Void, Void> mRegisterTask;
	private int unreadCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_switch);
		initDrawerLayout(this);

		LogWrapper.i(TAG, "onCreate");

		// Locks the screen to portrait, so the configuration callbacks below mostly see other
		// kinds of changes.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The launching intent must carry extras, because bundle is dereferenced below without a
		// null check.
		Bundle bundle = getIntent().getExtras();
		
		//initialisasiDB
		new dbFunct(getApplicationContext()).initialisasiDB();
		
		pref = getSharedPreferences("login", MODE_PRIVATE);
		userId = pref.getInt("userId", 0);
		logStatus = pref.getInt("logStatus", 0);
		// A missing "logClose" key reads as 0.
		logClose = bundle.getInt("logClose");

		// Any value other than 1 treats this launch as an exit: it stops the notification timer,
		// finishes the song detail screen, writes userId and logStatus back to 0, finishes and
		// kills the process. The rest of onCreate only matters when the caller passed logClose 1.
		if (bundle.getInt("logClose") != 1) {
			if (Melon.playerNotification != null) {
				Melon.playerNotification.stopTimer();
			}
			if (Melon.getInstance().getSongDetail() != null) {
				Melon.getInstance().getSongDetail().finish();
			}
			getSharedPreferences("login", MODE_PRIVATE).edit().putInt("userId",
					0).putInt("logStatus", 0).commit();
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}

		// GCM is used only from Froyo (API 8) up. If checkDevice or checkManifest throws
		// UnsupportedOperationException, it is logged and startup continues without push.
		if (VersionUtil.isFroyo()) {
			try {
				checkGCMRegistration();
			} catch (UnsupportedOperationException uoe) {
				LogWrapper.e(TAG, "GCM not supported");
				LogWrapper.e(TAG, "UnsupportedOperationException Occurred : "
						+ uoe.getMessage(), uoe);
			}
		} else {
			LogWrapper
					.i(TAG,
							"Device Running API Level Below 8, can't use GCM");
		}

		imageAdapter = new ImageAdapter(this);
		activity = this;
		checkInternet = new InternetChecking(this);
		menuFunction = new MenuFunction(this, this, userId, logStatus);

		// The database is opened only to probe the song table and is closed again before onCreate
		// goes on.
		dbHelper = new TodoDbAdapter(this);
		dbHelper.open();
		Cursor c = dbHelper.fetchAllSong();
		// Before Honeycomb the cursor is handed to the activity to manage. From Honeycomb on it is
		// closed by hand after the probe, which is why the two version checks come in pairs.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			startManagingCursor(c);
		}

		// A first row means the library already holds songs, so no scan is offered. With an empty
		// table the scan dialog comes straight away if the EULA was accepted before; otherwise the
		// EULA is shown first, and onEulaAgreedTo opens the scan dialog once it is accepted.
		if (c.moveToFirst()) {
			LogWrapper.d(TAG, "No SD Card Scanning");
		} else {
			if (DownloadStreamOptimizedEULA.alreadyShowedEula(this)) {
				showScanDialog();
			} else {
				DownloadStreamOptimizedEULA.show(this);
			}
		}
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			c.close();
		}
		dbHelper.close();

		// Start Service to check for updates
		if (!Melon.hasPromptedUpdate) {
			Intent updServiceInt = new Intent(this, UpdateCheckerService.class);
			startService(updServiceInt);
		}

		// The first two entries of stat decide which promo service runs: both 0 selects
		// PromoProductService, anything else selects PromoNewsService.
		int[] stat = Utils.getUserProduct();

		LogWrapper.i(TAG, "STAT " + stat[0] + " " + stat[1] + " " + stat[2]);

		if ((stat[0] == 0) && (stat[1] == 0)) {
			LogWrapper.i(TAG, "Dont Have Product");
			// The alarm first fires 10 seconds from now and then repeats every 60000 ms (one
			// minute), waking the device (RTC_WAKEUP).
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.SECOND, 10);
			Intent intent = new Intent(this, PromoProductService.class);
			PendingIntent pintent = PendingIntent.getService(this, 0, intent, 0);
			AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			alarm.setRepeating(AlarmManager.RTC_WAKEUP,
					cal.getTimeInMillis(),
					60000, pintent);
		} else {
			LogWrapper.i(TAG, "Have Product");
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.SECOND, 10);
			Intent intent = new Intent(this, PromoNewsService.class);
			PendingIntent pintent = PendingIntent.getService(this, 0, intent, 0);
			AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			alarm.setRepeating(AlarmManager.RTC_WAKEUP,
					cal.getTimeInMillis(),
					60000, pintent);
		}

		// Starts loader 0 (the unread promo count); its results reach the grid through
		// onLoadFinished and ImageAdapter.setUnread.
		getSupportLoaderManager().initLoader(0, null, this);

		// The first page is loaded only on a fresh start; after a restore the fragment manager
		// brings back the fragments itself. A missing "page" extra falls back to "new_song".
		if (savedInstanceState == null) {
			loadPage(bundle.getString("page", "new_song"));
		}

		// "isOpenNowPlaying" is a one-shot flag: when set it opens Now Playing, and the key is
		// then removed so the next start does not do it again.
		boolean isOpenNowPlaying = getSharedPreferences("MelonPrefsFile",
				MODE_PRIVATE).getBoolean("isOpenNowPlaying", false);
		if (isOpenNowPlaying) {
			menuFunction.doMenuNowPlaying();
			getSharedPreferences("MelonPrefsFile",
					MODE_PRIVATE).edit().remove("isOpenNowPlaying").commit();
		}
	}

	/**
	 * "status" in the "scan" preferences defaults to 1, meaning the user has not answered yet.
	 * Both buttons write 0, so the prompt keeps coming back only until the user picks one.
	 * setCancelable(false) forces that choice.
	 */
	private void showScanDialog() {
		int scanStatus;

		scanStatus = getSharedPreferences("scan", MODE_PRIVATE).getInt(
				"status", 1);
		if (scanStatus == 1) {
			AlertDialog.Builder pesan = new AlertDialog.Builder(this);

			pesan.setMessage("Perform SD Card Scanning?")
					.setCancelable(false)
					.setPositiveButton("Yes",

					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							LogWrapper.d(TAG, "SD Card Scanning");
							getSharedPreferences("scan", MODE_PRIVATE).edit()
									.putInt("status", 0).commit();
							// ScanSDCard receives this activity twice, once as context and once as
							// activity.
							ScanSDCard scanSD = new ScanSDCard(MainSwitch.this,
									MainSwitch.this);
							scanSD.startScan();
						}
					})
					.setNegativeButton("No",

					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							getSharedPreferences("scan", MODE_PRIVATE).edit()
									.putInt("status", 0).commit();
							Toast.makeText(MainSwitch.this,
									"You can scan anytime from My Song",
									Toast.LENGTH_LONG).show();
						}
					});
			alert = pesan.create();
			alert.show();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * The third argument of add is the display order, so "Scan SD Card" (order 1) sits between
	 * "Search" (0) and "Setting" (2).
	 */
	public void populateMenu(Menu menu) {
		menu.setQwertyMode(true);

		MenuItem item1 = menu.add(0, MenuMelOn, 0, "Search");
		item1.setAlphabeticShortcut('m');
		item1.setIcon(R.drawable.ic_search_s);
		// From Honeycomb on, Search always appears as an action bar icon; the other items stay in
		// the overflow.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		MenuItem item21 = menu.add(0, MenuNowPlaying, 2, "Setting");
		item21.setAlphabeticShortcut('n');
		item21.setIcon(R.drawable.setting_icon);

		MenuItem item31 = menu.add(0, MenuAbout, 3, "About");
		item31.setAlphabeticShortcut('a');
		item31.setIcon(R.drawable.iconmelon);

		MenuItem item41 = menu.add(0, MenuClose, 4, "Close");
		item41.setAlphabeticShortcut('c');
		item41.setIcon(R.drawable.menu_close);

		MenuItem item51 = menu.add(0, MenuScan, 1, "Scan SD Card");
		item51.setAlphabeticShortcut('s');
		item51.setIcon(R.drawable.menu_changegenre);
	}
	/**
	 * The menu is cleared and rebuilt every time it is prepared, so the items are never added
	 * twice.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		populateMenu(menu);
		return super.onPrepareOptionsMenu(menu);
	}
	/**
	 * Closes any open drawer first, then handles the item. It returns false for an unknown id so
	 * that onOptionsItemSelected falls through to super.
	 */
	public boolean applyMenuChoice(MenuItem item) {
		if(mDrawerLayout != null){
			mDrawerLayout.closeDrawers();
		}
		switch (item.getItemId()) {
		case MenuMelOn: {
			Intent myIntent = new Intent(this, SearchActivity.class);
			startActivityForResult(myIntent, 0);
			return true;
		}
		case MenuNowPlaying: {
			menuFunction.doMenuSetting();
			return true;
		}
		case MenuAbout: {
			menuFunction.doMenuAbout();
			return true;
		}
		case MenuClose: {
			menuFunction.doMenuClose();
			return true;
		}

		case MenuScan: {
			ScanSDCard scanSD = new ScanSDCard(this, this);
			scanSD.startScan();
			return true;
		}
		default:
			return false;
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle gets the first chance, so the home/up icon opens or closes the drawer
		// before any menu id is checked.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
        }
        if (applyMenuChoice(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
	}
	/**
	 * Login values are re-read here because other screens can change the "login" preferences while
	 * this activity is paused.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		LogWrapper.d(TAG, "onResume MainSwitch");
		pref = getSharedPreferences("login", MODE_PRIVATE);
		userId = pref.getInt("userId", 0);
		logStatus = pref.getInt("logStatus", 0);

		LogWrapper.d(TAG, "LogStatus = " + logStatus);
	}
	/**
	 * A visible SongFragment means the user is at the root page: it offers the leave dialog and
	 * pops the whole back stack. Otherwise it pops the current fragment's entry and shows the
	 * fragment named by its back tag.
	 */
	@Override
	public void onBackPressed() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		int backCount = fragmentManager.getBackStackEntryCount();
		String tag = "";
		Fragment currFrag = getVisibleFragment();

		if (currFrag instanceof SongFragment) {
			leaveApp();
			getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} else {
			// Example: Top 100 is open and Promo is opened. Back pops "promo_info", Promo's back
			// tag is "new_top_favorite_song", that fragment is hidden so it is shown again, and
			// the title becomes "Song".
			if (backCount > 0) {
				getSupportFragmentManager().popBackStack(currFrag.getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
				// Fragments that are not BaseFragment make the cast throw; the catch turns that
				// into an empty tag, which then falls back to the song page.
				try {
					tag = ((BaseFragment)currFrag).getBackFragmentTag();
				} catch (Exception e) {
					tag = "";
				}
				if (tag.equals("")) {
					tag = "new_top_favorite_song";
				}
				System.out.println("TAG "+tag);
				Fragment fragment = fragmentManager.findFragmentByTag(tag);
				// If the target is missing or already visible, the song page is loaded again
				// instead; the transaction is committed either way.
				if (fragment != null && fragment.isHidden()) {
					ft.show(fragment);
				} else {
					loadPage("new_song");
				}
				ft.commit();
				setActionBarTitle(tag);
			} else {
				leaveApp();
			}
		}
	}
	/**
	 * Non-cancelable dialog with two choices: the OK button, labelled minimize, sends the task to
	 * the background and leaves the process running; the cancel button, labelled close, calls
	 * doMenuClose.
	 */
	private void leaveApp() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.general_dialog);

		TextView promptTxt = (TextView) dialog.findViewById(R.id.promptTxt);
		TextView promptTitle = (TextView) dialog.findViewById(R.id.promptTitle);
		promptTitle.setText(R.string.leave_app);
		promptTxt.setVisibility(View.GONE);

		Button btnOK = (Button) dialog.findViewById(R.id.ok);
		btnOK.setText(R.string.minimize);
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				moveTaskToBack(true);
			}
		});

		Button btnCancel = (Button) dialog.findViewById(R.id.cancel);
		btnCancel.setText(R.string.close);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				menuFunction.doMenuClose();
			}
		});

		dialog.show();
	}

	/**
	 * Grid adapter over names and images. getItem and getItemId return placeholders, so callers
	 * can only use the position. Views are recycled through a ViewHolder stored as the view's tag,
	 * and the badge is created once per inflated view.
	 */
	public class ImageAdapter extends BaseAdapter {
		public static final int ACTIVITY_CREATE = 10;
		Context mContext;
		private int unreadCount;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return names.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View iconImg;
			ViewHolder holder;
			if (convertView == null) {
				iconImg = getLayoutInflater().inflate(R.layout.icon, null);
				holder = new ViewHolder();

				holder.imag = (ImageView) iconImg
						.findViewById(R.id.icon_image);
				holder.text = (TextView) iconImg.findViewById(R.id.icon_text);
				holder.container = (LinearLayout) iconImg
						.findViewById(R.id.image_container);

				holder.badge = new BadgeView(MainSwitch.this, holder.container);
				holder.badge
						.setBackgroundResource(R.drawable.ic_notif_unread_count);
				holder.badge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
				// The badge margin is 7 converted to pixels by Utils.convertToPx.
				int margin = Utils.convertToPx(7);
				holder.badge.setBadgeMargin(margin, margin);

				iconImg.setTag(holder);
			} else {
				iconImg = convertView;
				holder = (ViewHolder) iconImg.getTag();
			}
			holder.text.setText(names[position]);
			holder.imag.setImageResource(images[position]);

			// Only the Promo cell (index 6) shows a badge. When the count is above 0 the text is
			// updated, and the badge fades in over 500 ms if it was hidden. When the count is 0
			// and the badge is showing, it fades out.
			if (position == 6) {
				if (unreadCount > 0) {
					holder.badge.setText(String.valueOf(unreadCount));
					if (!holder.badge.isShown()) {
						AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
						fadeIn.setInterpolator(new DecelerateInterpolator());
						fadeIn.setDuration(500);
						holder.badge.show(fadeIn);
					}
				} else if (holder.badge.isShown()) {
					AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
					fadeOut.setInterpolator(new AccelerateInterpolator());
					fadeOut.setDuration(500);
					holder.badge.hide(fadeOut);
				}
			} else {
				// Any other position hides the badge without animation, because a recycled view
				// may still show one from the Promo cell.
				holder.badge.hide();
			}

			return iconImg;
		}

		/**
		 * notifyDataSetChanged makes the grid call getView again, so the new count reaches the
		 * Promo badge.
		 */
		public void setUnread(int count) {
			unreadCount = count;
			notifyDataSetChanged();
		}
	}

	@Override
	public void onEulaAgreedTo() {
		showScanDialog();
	}

	/**
	 * Checks that the device and manifest support GCM, listens for display messages, then works
	 * from the stored registration id. With no stored id it asks GCM to register. With an id that
	 * the app server does not have yet, it sends the id in the background. If the server
	 * registration fails, the device is unregistered from GCM.
	 */
	private void checkGCMRegistration() {
		GCMRegistrar.checkDevice(getApplicationContext());
		GCMRegistrar.checkManifest(getApplicationContext());

		// This receiver is registered only when this method runs; onDestroy unregisters it without
		// checking.
		LocalBroadcastManager
				.getInstance(this)
				.registerReceiver(mHandleMessageReceiver,
						new IntentFilter("com.synetra.gcm.DISPLAY_MESSAGE"));

		final String regId = GCMRegistrar
				.getRegistrationId(getApplicationContext());
		if (regId.equals("")) {
			GCMRegistrar.register(getApplicationContext(), "YOUR_GCM_SENDER_ID");
		} else {
			if (GCMRegistrar.isRegisteredOnServer(getApplicationContext())) {
				LogWrapper.i(TAG, getString(R.string.already_registered));
			} else {
				final Context context = getApplicationContext();
				mRegisterTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						// ServerUtilities.register runs on the background thread, so any network
						// call it makes stays off the UI thread.
						boolean registered = ServerUtilities.register(context,
								regId);
						if (!registered) {
							GCMRegistrar.unregister(context);
						}

						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						mRegisterTask = null;
					}

				};
				mRegisterTask.execute(null, null, null);
			}
		}
	}

	/**
	 * Logs the "message" extra of each display broadcast and does nothing else.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String newMessage = intent.getExtras().getString("message");

			LogWrapper.i(TAG, newMessage);
		}
	};

	@Override
	protected void onDestroy() {
		// Cancels a server registration that is still running, so it does not go on after the
		// activity is gone.
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}

		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mHandleMessageReceiver);
		GCMRegistrar.onDestroy(getApplicationContext());

		super.onDestroy();
	}

	/**
	 * Builds one aggregate row: count(*) over promo rows whose read_flag equals "0", exposed as
	 * column "_count".
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String[] projection = new String[] { "count (*) AS _count" };

		String select = "read_flag = ?";
		String[] selectArgs = new String[] { "0" };

		CursorLoader loader = new CursorLoader(this, TablePromo.CONTENT_URI,
				projection, select, selectArgs, null);

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		LogWrapper.i(TAG, "onLoadFinished");

		// A cursor with no row leaves the badge as it was. CursorLoader delivers a new cursor when
		// the promo content reports a change, so the badge follows later reads.
		if (data.moveToFirst()) {
			int count = data.getInt(data.getColumnIndexOrThrow("_count"));

			LogWrapper.i(TAG, "Unread Message : " + count);

			imageAdapter.setUnread(count);
		}
	}

	/**
	 * Nothing keeps a reference to the cursor, so there is nothing to release here.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// mDrawerToggle is inherited from the base activity and must already exist by this point.
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggle
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Maps each drawer entry id to a page. Genre goes through GenreLoader instead of loadPage.
	 * Close asks for confirmation before doMenuClose. The drawer is closed after every click.
	 */
	public void onLeftMenuClick(View view) {
		boolean isCloseMenu = true;
		switch (view.getId()) {
		case R.id.menu_left_lagu_baru:
			loadPage("new_song");
			break;
		case R.id.menu_left_top_100:
			loadPage("top_100");
			break;
		case R.id.menu_left_favorit:
			loadPage("favorite");
			break;
		case R.id.menu_left_genre:
			GenreLoader genreLoader = new GenreLoader(this, this, "Categories");
			genreLoader.loadGenre(true,true, true);
			break;
		case R.id.menu_left_my_profile:
			loadPage("my_profile");
			break;
		case R.id.menu_left_my_song:
			loadPage("my_song");
			break;
		case R.id.menu_left_my_library:
			loadPage("my_library");
			break;
		case R.id.menu_left_my_playlist:
			loadPage("my_playlist");
			break;
		case R.id.menu_left_promo:
			loadPage("promo");
			break;
		case R.id.menu_left_news:
			loadPage("news");
			break;
		case R.id.menu_left_info:
			loadPage("info");
			break;
		case R.id.menu_left_close:
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.general_dialog);
			
			TextView promptTxt = (TextView) dialog.findViewById(R.id.promptTxt);
			TextView promptTitle = (TextView) dialog.findViewById(R.id.promptTitle);
			promptTitle.setText(R.string.close);
			promptTxt.setText(R.string.close_exit_confirmation);

			Button btnOK = (Button) dialog.findViewById(R.id.ok);
			btnOK.setText(R.string.yes);
			btnOK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
					menuFunction.doMenuClose();
				}
			});

			Button btnCancel = (Button) dialog.findViewById(R.id.cancel);
			btnCancel.setText(R.string.no);
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
			
			break;
		}
		if (isCloseMenu) {
			mDrawerLayout.closeDrawer(Gravity.LEFT);
		}
	}
	
	/**
	 * Maps both page names and fragment tags to a title. Shared tags give one title for both
	 * pages, for example "promo_info" always gives "Promo" even when Info is showing. Unknown tags
	 * give an empty title, and the result gets Utils.addDefaultSpace prepended.
	 */
	public void setActionBarTitle(String tag) {
		if (tag.equals("new_song")) {
			mTitle = "Lagu Baru";
		} else if (tag.equals("top_100")) {
			mTitle = "Top 100";
		} else if (tag.equals("favorite")) {
			mTitle = "Favorit";
		} else if (tag.equals("my_profile")) {
			mTitle = "My Profile";
		} else if (tag.equals("my_song")) {
			mTitle = "My Song";
		} else if (tag.equals("promo")) {
			mTitle = "Promo";
		} else if (tag.equals("info")) {
			mTitle = "Info";
		} else if (tag.equals("promo_info")) {
			mTitle = "Promo";
		} else if (tag.equals("my_profile_song")) {
			mTitle = "My Profile";
		} else if (tag.equals("my_playlist")) {
			mTitle = "My Playlist";
		} else if (tag.equals("new_top_favorite_song")) {
			mTitle = "Song";
		} else if (tag.equals("genre")) {
			mTitle = "Genre";
		} else if (tag.equals("my_library_all_songs")) {
			mTitle = "My Library - All Songs";
		} else if (tag.equals("my_library_artist")) {
			mTitle = "My Library - Artist";
		} else if (tag.equals("my_library_albums")) {
			mTitle = "My Library - Albums";
		} else if (tag.equals("my_library_genre")) {
			mTitle = "My Library - Genre";
		} else if (tag.equals("news")) {
			mTitle = "News";
		} else {
			mTitle = "";
		}
		getSupportActionBar().setTitle(Utils.addDefaultSpace() + mTitle);
	}
	
	/**
	 * Same as loadPage with option 0, which skips the forced My Song reload.
	 */
	public void loadPage(String currPageType) {
		loadPage(currPageType, 0);
	}
	
	/**
	 * Every branch follows one pattern. The three song pages share one SongFragment under
	 * "new_top_favorite_song", added with replace and no back stack entry, so it is the root page.
	 * Every other page is added on top under its own tag with addToBackStack. An existing fragment
	 * with that tag is reused: it is shown if hidden and switched to the requested page, and the
	 * freshly built fragment is thrown away. showFragment then hides everything else. Only mTitle
	 * is set here; the action bar title is not.
	 */
	public void loadPage(String currPageType, int option) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft;
		String fragTag;
		
		// currTag names the page the user is leaving and becomes the new page's back tag; with no
		// visible fragment it falls back to the song page.
		String currTag = "";
		Fragment currFrag = getVisibleFragment();
		if (currFrag != null) {
			currTag = currFrag.getTag();
		}
		
		if (currTag == "") {
			currTag = "new_top_favorite_song";
		}
		
		if (currPageType.equals("new_song")) {
			SongFragment song = new SongFragment();
			
			Bundle bundle = new Bundle();
			bundle.putString("page", "new_song");
			song.setArguments(bundle);
			
			ft = fragmentManager.beginTransaction();
			fragTag = "new_top_favorite_song";
			Fragment fragment = fragmentManager.findFragmentByTag(fragTag);
			if (fragment instanceof SongFragment) {
				if (fragment.isHidden()) {
					ft.show(fragment);
				}
				((SongFragment)fragment).setCurrentPage("new_song");
				ft.commit();
			} else {
				ft.replace(R.id.content_frame, song, fragTag);
				ft.commit();
			}
			showFragment(fragTag);
			
			mTitle = "Lagu Baru";
		} else if (currPageType.equals("top_100")) {
			SongFragment song = new SongFragment();
			
			Bundle bundle = new Bundle();
			bundle.putString("page", "top_100");
			song.setArguments(bundle);
			
			ft = fragmentManager.beginTransaction();
			fragTag = "new_top_favorite_song";
			Fragment fragment = fragmentManager.findFragmentByTag(fragTag);
			if (fragment instanceof SongFragment) {
				if (fragment.isHidden()) {
					ft.show(fragment);
				}
				((SongFragment)fragment).setCurrentPage("top_100");
				ft.commit();
			} else {
				ft.replace(R.id.content_frame, song, fragTag);
				ft.commit();
			}
			showFragment(fragTag);
			
			mTitle = "Top 100";
		} else if (currPageType.equals("favorite")) {
			SongFragment song = new SongFragment();
			
			Bundle bundle = new Bundle();
			bundle.putString("page", "favorite");
			song.setArguments(bundle);
			
			ft = fragmentManager.beginTransaction();
			fragTag = "new_top_favorite_song";
			Fragment fragment = fragmentManager.findFragmentByTag(fragTag);
			if (fragment instanceof SongFragment) {
				if (fragment.isHidden()) {
					ft.show(fragment);
				}
				((SongFragment)fragment).setCurrentPage("favorite");
				ft.commit();
			} else {
				ft.replace(R.id.content_frame, song, fragTag);
				ft.commit();
			}
			showFragment(fragTag);
			
			mTitle = "Favorit";
		} else if (currPageType.equals("promo")) {
			PromoFragment promo = new PromoFragment();
			promo.setBackFragmentTag(currTag);
			
			Bundle bundle = new Bundle();
			bundle.putString("page", "promo");
			promo.setArguments(bundle);
			
			ft = fragmentManager.beginTransaction();
			fragTag = "promo_info";
			Fragment fragment = fragmentManager.findFragmentByTag(fragTag);
			if (fragment instanceof PromoFragment) {
				if (fragment.isHidden()) {
					ft.show(fragment);
				}
				((PromoFragment)fragment).setCurrentPage("promo");
				// The back tag changes only when arriving from a different fragment. Example: from
				// Top 100 open Promo (back tag "new_top_favorite_song"), then Info; both use
				// "promo_info", so the back tag stays "new_top_favorite_song" and Back returns to
				// the song page.
				if (!fragTag.equals(currTag)) {
					((PromoFragment)fragment).setBackFragmentTag(currTag);
				}
				ft.commit();
			} else {
				ft.add(R.id.content_frame, promo, fragTag);
				ft.addToBackStack(fragTag);
				ft.commit();
			}
			showFragment(fragTag);
			
			mTitle = "Promo";
		} else if (currPageType.equals("info")) {
			PromoFragment promo = new PromoFragment();
			promo.setBackFragmentTag(currTag);
			
			Bundle bundle = new Bundle();
			bundle.putString("page", "info");
			promo.setArguments(bundle);
			
			ft = fragmentManager.beginTransaction();
			fragTag = "promo_info";
			Fragment fragment = fragmentManager.findFragmentByTag(fragTag);
			if (fragment instanceof PromoFragment) {
				if (fragment.isHidden()) {
					ft.show(fragment);
				}
				((PromoFragment)fragment).setCurrentPage("info");
				if (!fragTag.equals(currTag)) {
					((PromoFragment)fragment).setBackFragmentTag(currTag);
				}
				ft.commit();
			} else {
				ft.add(R.id.content_frame, promo, fragTag);
				ft.addToBackStack(fragTag);
				ft.commit();
			}
			showFragment(fragTag);
			
			mTitle = "Info";
		} else if (currPageType.equals("my_profile")) {
			MyProfileFragment myProfile = new MyProfileFragment();
			myProfile.setBackFragmentTag(currTag);
			
			Bundle bundle = new Bundle();
			bundle.putString("page", "my_profile");
			myProfile.setArguments(bundle);
			
			ft = fragmentManager.beginTransaction();
			fragTag = "my_profile_song";
			Fragment fragment = fragmentManager.findFragmentByTag(fragTag);
			if (fragment instanceof MyProfileFragment) {
				if (fragment.isHidden()) {
					ft.show(fragment);
				}
				((MyProfileFragment)fragment).setCurrentPage("my_profile");
				if (!fragTag.equals(currTag)) {
					((MyProfileFragment)fragment).setBackFragmentTag(currTag);
				}
				ft.commit();
			} else {
				ft.add(R.id.content_frame, myProfile, fragTag);
				ft.addToBackStack(fragTag);
				ft.commit();
			}
			showFragment(fragTag);
			
			mTitle = "My Profile";
		} else if (currPageType.equals("my_song")) {
			MyProfileFragment myProfile = new MyProfileFragment();
			myProfile.setBackFragmentTag(currTag);
			
			Bundle bundle = new Bundle();
			bundle.putString("page", "my_song");
			myProfile.setArguments(bundle);
			
			ft = fragmentManager.beginTransaction();
			fragTag = "my_profile_song";
			Fragment fragment = fragmentManager.findFragmentByTag(fragTag);
			if (fragment instanceof MyProfileFragment) {
				if (fragment.isHidden()) {
					ft.show(fragment);
				}
				((MyProfileFragment)fragment).setCurrentPage("my_song");
				// With option 1 a reused My Song fragment reloads its data; a newly added one only
				// gets its arguments.
				if (option == 1) {
					((MyProfileFragment)fragment).loadMySongData();
				}
				if (!fragTag.equals(currTag)) {
					((MyProfileFragment)fragment).setBackFragmentTag(currTag);
				}
				ft.commit();
			} else {
				ft.add(R.id.content_frame, myProfile, fragTag);
				ft.addToBackStack(fragTag);
				ft.commit();
			}
			showFragment(fragTag);
			
			mTitle = "My Song";
		} else if (currPageType.equals("my_library")) {
			MyLibraryFragment myLibrary= new MyLibraryFragment();
			myLibrary.setBackFragmentTag(currTag);
			
			Bundle bundle = new Bundle();
			bundle.putString("page", "all_songs");
			myLibrary.setArguments(bundle);
			
			ft = fragmentManager.beginTransaction();
			fragTag = "my_library";
			Fragment fragment = fragmentManager.findFragmentByTag(fragTag);
			if (fragment instanceof MyLibraryFragment) {
				if (fragment.isHidden()) {
					ft.show(fragment);
				}
				((MyLibraryFragment)fragment).setCurrentPage("all_songs");
				if (!fragTag.equals(currTag)) {
					((MyLibraryFragment)fragment).setBackFragmentTag(currTag);
				}				
				ft.commit();
			} else {
				ft.add(R.id.content_frame, myLibrary, fragTag);
				ft.addToBackStack(fragTag);
				ft.commit();
			}
			showFragment(fragTag);
			
			mTitle = "My Library";
		} else if (currPageType.equals("my_playlist")) {
			// The playlist, genre and news pages take no arguments bundle; they are only shown or
			// added, and get their back tag.
			AndroidPlaylist playlist = new AndroidPlaylist();
			playlist.setBackFragmentTag(currTag);
			
			ft = fragmentManager.beginTransaction();
			fragTag = "my_playlist";
			Fragment fragment = fragmentManager.findFragmentByTag(fragTag);
			if (fragment instanceof AndroidPlaylist) {
				if (!fragTag.equals(currTag)) {
					((AndroidPlaylist)fragment).setBackFragmentTag(currTag);
				}
				if (fragment.isHidden()) {
					ft.show(fragment);
				}
				ft.commit();
			} else {
				ft.add(R.id.content_frame, playlist, fragTag);
				ft.addToBackStack(fragTag);
				ft.commit();
			}
			showFragment(fragTag);
			
			mTitle = "My Playlist";
		} else if (currPageType.equals("genre")) {
			GenreFragment genre = new GenreFragment();
			genre.setBackFragmentTag(currTag);
			
			ft = fragmentManager.beginTransaction();
			fragTag = "genre";
			Fragment fragment = fragmentManager.findFragmentByTag(fragTag);
			if (fragment instanceof GenreFragment) {
				if (!fragTag.equals(currTag)) {
					((GenreFragment)fragment).setBackFragmentTag(currTag);
				}				
				if (fragment.isHidden()) {
					ft.show(fragment);
				}
				ft.commit();
			} else {
				ft.add(R.id.content_frame, genre, fragTag);
				ft.addToBackStack(fragTag);
				ft.commit();
			}
			showFragment(fragTag);
			
			mTitle = "Genre";
		} else if (currPageType.equals("news")) {
			NewsFragment news = new NewsFragment();
			news.setBackFragmentTag(currTag);
			
			ft = fragmentManager.beginTransaction();
			fragTag = "news";
			Fragment fragment = fragmentManager.findFragmentByTag(fragTag);
			if (fragment instanceof NewsFragment) {
				if (!fragTag.equals(currTag)) {
					((NewsFragment)fragment).setBackFragmentTag(currTag);
				}				
				if (fragment.isHidden()) {
					ft.show(fragment);
				}
				ft.commit();
			} else {
				ft.add(R.id.content_frame, news, fragTag);
				ft.addToBackStack(fragTag);
				ft.commit();
			}
			showFragment(fragTag);
			
			mTitle = "News";
		}
	}
	/**
	 * Shows the fragment with the given tag and hides every other one in a single transaction,
	 * skipping null entries in the list. Commits run later, so a fragment added by a transaction
	 * committed just before is not yet in the list; it stays visible because it was added
	 * unhidden. If the list is null, nothing is committed.
	 */
	private void showFragment(String fragTag) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		List<Fragment> fragments = fragmentManager.getFragments();
		
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				if (fragment != null) {
					if (fragment.getTag().equals(fragTag)) {
						ft.show(fragment);
					} else {
						ft.hide(fragment);
					}
				}
			}
			ft.commit();
		}
	}
	/**
	 * Returns the first fragment in the manager's list that is visible (added, not hidden, view
	 * attached), or null when none is, for example before the first page has been committed.
	 */
	public Fragment getVisibleFragment(){
	    FragmentManager fragmentManager = getSupportFragmentManager();
	    List<Fragment> fragments = fragmentManager.getFragments();
	    if(fragments != null){
	        for(Fragment fragment : fragments){
	            if(fragment != null && fragment.isVisible())
	                return fragment;
	        }
	    }
	    return null;
	}
}
