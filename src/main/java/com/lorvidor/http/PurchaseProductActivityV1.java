/*
 * Presents a product purchase screen where the user picks a product from a radio group and an
 * auto-renewal checkbox, and the purchase button sends these with the device IMSI to a purchase
 * endpoint on a background task. When the server reports success, confirming the alert starts a
 * login task. Its successful reply is parsed into a DataList and handed to a post-login task,
 * which refreshes the local user row (with service flags fetched over the network) and the "login"
 * preferences. Each resume also fetches a promo description and may show it in a dialog that
 * onPause dismisses. Activity fields carry state across these steps: userId is overwritten by the
 * post-login task, while alert and dialog hold the most recently created alert and promo dialog.
 */
package com.lorvidor.http;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorvidor.bean.DataList;
import com.lorvidor.bean.ErrorMapi;
import com.lorvidor.db.TodoDbAdapter;
import com.lorvidor.fermyth.utilities.clickListener;
import com.lorvidor.lib.Connection;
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

public class PurchaseProductActivityV1 extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "PurchaseProductActivity";
	
	private Button btnPurchase, btnCancel;
	private TodoDbAdapter dbHelper;
	private RadioGroup radioGroupProduct;
	private CheckBox autoRenewal;
	private InternetChecking checkInternet;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it from
	 * background work (cekService, updateUser) show their toasts on the UI thread.
	 */
	private Handler uiHandler = new Handler();
	/**
	 * Loaded from the "login" preferences in onCreate; userId is later overwritten by
	 * PostLoginTask from the server's login reply.
	 */
	private int userId, logStatus;
	private SharedPreferences pref;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * Holds the promo dialog built in GetPromoTask so onPause can dismiss it when the activity
	 * leaves the foreground.
	 */
	private Dialog dialog;
	/**
	 * Every alert built in this class is assigned here, and the OK handlers in LoginTask and
	 * PostLoginTask cancel through this field, so they close whichever alert was assigned last.
	 */
	private AlertDialog alert;
	
	/**
	 * Menu item ids offset from Menu.NONE; applyMenuChoice dispatches on exactly these four
	 * values.
	 */
	public static final int MenuMelOn = Menu.NONE + 2;
	public static final int MenuNowPlaying = Menu.NONE + 3;
	public static final int MenuAbout = Menu.NONE + 4;
	public static final int MenuClose = Menu.NONE + 5;
	
	private MenuFunction menuFunction;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		LogWrapper.d(TAG, "onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.purchase_product_v1);
        
        // Missing keys default to 0, so before the first successful login userId and logStatus are
        // both 0.
        pref = getSharedPreferences("login", MODE_PRIVATE);
        userId = pref.getInt("userId", 0);
        logStatus = pref.getInt("logStatus", 0);
        menuFunction = new MenuFunction(this, this, userId, logStatus);
        
		checkInternet = new InternetChecking(PurchaseProductActivityV1.this);
		dbHelper = new TodoDbAdapter(PurchaseProductActivityV1.this);
		btnPurchase = (Button) findViewById(R.id.regis);
		btnPurchase.setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.cancel);
		btnCancel.setOnClickListener(this);
		
		radioGroupProduct = (RadioGroup) findViewById(R.id.group_product);
		autoRenewal = (CheckBox) findViewById(R.id.auto_renewal);
		// One listener serves all five navigation buttons and is given the current login state.
		clickListener cl = new clickListener(getApplicationContext(), this);
		cl.setUserLog(userId, logStatus);
		Button buttonhome = (Button) this.findViewById(R.id.home);
		buttonhome.setOnClickListener(cl);
		Button buttonlibrary = (Button) this.findViewById(R.id.library);
		buttonlibrary.setOnClickListener(cl);
		Button buttonplaylist = (Button) this.findViewById(R.id.playlist);
		buttonplaylist.setOnClickListener(cl);
		Button buttonsetting = (Button) this.findViewById(R.id.setting);
		buttonsetting.setOnClickListener(cl);
		Button buttonsearch = (Button) this.findViewById(R.id.search);
		buttonsearch.setOnClickListener(cl);
        
        // Options used when loading the promo image, caching it both in memory and on disc.
        options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
	}
	
	protected void onResume() {
		super.onResume();
		// The promo is fetched on every resume, so it can appear again after the user returns from
		// another screen.
		Utils.executeTask(new GetPromoTask());
	}
	
	public void onPause() {
		super.onPause();
		// dialog stays null until a promo has actually been shown, hence the null check.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	/**
	 * Adds the four items in order 0 to 3, each with a one-letter shortcut enabled by qwerty mode.
	 */
	public void populateMenu(Menu menu) {
		menu.setQwertyMode(true);

		MenuItem mItem;
		
		mItem = menu.add(0, MenuMelOn, 0, "MelOn");
		mItem.setAlphabeticShortcut('m');
		mItem.setIcon(R.drawable.menu_melon);
		
		mItem = menu.add(0, MenuNowPlaying, 1, "Setting");
		mItem.setAlphabeticShortcut('n');
		mItem.setIcon(R.drawable.setting_icon);

		mItem = menu.add(0, MenuAbout, 2, "About");
		mItem.setAlphabeticShortcut('a');
		mItem.setIcon(R.drawable.iconmelon);
		
		mItem = menu.add(0, MenuClose, 3, "Close");
		mItem.setAlphabeticShortcut('c');
		mItem.setIcon(R.drawable.menu_close);
		
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and rebuilt each time it is about to show, so items are never added
		// twice.
		menu.clear();
		populateMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Returns true only for the four known ids; MenuMelOn is consumed with no action, and any
	 * other id returns false so onOptionsItemSelected falls through to the superclass.
	 */
	public boolean applyMenuChoice(MenuItem item) {
		switch (item.getItemId()) {
		case MenuMelOn:
			return true;
		case MenuNowPlaying:
			menuFunction.doMenuSetting();
			return true;
		case MenuAbout:
			menuFunction.doMenuAbout();
			return true;
		case MenuClose:
			menuFunction.doMenuClose();
			return true;
		}
		return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return applyMenuChoice(item) || super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View v) {
		if (v == btnPurchase) {
			// The checked button's position in the group selects the product id at the same index;
			// for example, with the third button checked idx is 2 and prodId is prodIdArr[2], so
			// the radio order in the layout must match the product_type array order.
			int rbid = radioGroupProduct.getCheckedRadioButtonId();
			View rb = radioGroupProduct.findViewById(rbid);
			int idx = radioGroupProduct.indexOfChild(rb);
			String[] prodIdArr = getResources().getStringArray(R.array.product_type);
			String prodId = prodIdArr[idx];
			
			String autoRenewalTxt;
			if (autoRenewal.isChecked()) {
				autoRenewalTxt = "Y";
			} else {
				autoRenewalTxt = "N";
			}
			
			LogWrapper.d(TAG, "Selected Product ID : " + prodId);
			LogWrapper.d(TAG, "Auto Renewal : " + autoRenewalTxt);
			
			// The four arguments arrive as urls[0] to urls[3] in
			// PurchaseProductTask.doInBackground: endpoint, IMSI, product id and the Y/N renewal
			// flag.
			if (checkInternet.isInternetOn()) {
				PurchaseProductTask task = new PurchaseProductTask(PurchaseProductActivityV1.this);
				Utils.executeTask(task, "http://203.0.113.10:8000/mapi/purchase/product/ixnelin",
						Melon.getIMSI(), prodId, autoRenewalTxt);
			} else {
				// Without a connection the screen closes right after the toast.
				Toast.makeText(PurchaseProductActivityV1.this, "Internet not available", Toast.LENGTH_SHORT).show();
				onBackPressed();
			}
		} else if (v == btnCancel) {
			onBackPressed();
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public int isDifferentUser(int userId) {
		// 0: same user, 1: different user, 2: no stored user, 3: auto-login setting changed
		int status = 0;
		// The database is opened only for this query and closed before returning; column 0 of the
		// user row is the user id and column 6 the auto-login value.
		dbHelper.open();
		Cursor c = dbHelper.getUser();
		// Below API 11 the cursor is handed to the activity to manage, and from API 11 it is
		// closed explicitly at the end; both checks use the same threshold, so each cursor is
		// handled exactly one way.
		if (Build.VERSION.SDK_INT < 11) startManagingCursor(c);	// 11 HONEYCOMB
		if (c.moveToFirst()) {	//if not empty
			if (userId != c.getInt(0)) {
				status = 1;
				
			} else if ((getAutoLogin() != c.getInt(6))) {
				status = 3;
				
			} else {
				status = 0;
			}
		} else {
			status = 2;
		}
		if (Build.VERSION.SDK_INT >= 11) c.close();
		dbHelper.close();
		return status;
	}
	
	@Override
	public int getAutoLogin() {
		// Fixed at 1; the same value is compared in isDifferentUser and written by updateUser and
		// saveUser.
		int autoLogin = 1;
		
		return autoLogin;
	}
	
	@Override
	public void updateUser(String imsi, int userId) {
		// The network lookup happens before the database is opened; this method runs from
		// PostLoginTask.doInBackground, off the main thread.
		int[] stat = cekService(userId);
		dbHelper.open();
		Cursor cur = dbHelper.getUser();
		if (Build.VERSION.SDK_INT < 11) startManagingCursor(cur);
		// Only the first row is updated, keyed by its stored id, replacing the user id, IMSI, the
		// three service flags, the constant 1 and the auto-login value; with an empty table
		// nothing is written and no toast appears.
		if(cur.moveToFirst()) {
			if (dbHelper.updateUser(cur.getInt(0), userId, imsi, stat[0], stat[1], stat[2], 1, getAutoLogin())) {
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(Melon.getInstance().getApplicationContext(), "Update Succesful", Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(Melon.getInstance().getApplicationContext(), "Update Failed", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
		if (Build.VERSION.SDK_INT >= 11) cur.close();
		dbHelper.close();
	}

	@Override
	public int[] cekService(int userId) {
		// These zeros are what is returned on a null stream or any exception, so a failed lookup
		// records the user as having no services.
		int[] stat = new int[]{0,0,0};
		try {
			InputStream ins = Splash.conn.httpMelonGet("http://203.0.113.10:8000/mapi/users/" + userId + "/onservice", Melon.ClientType.CU, "");
			
			if (ins != null) {
				BufferedReader buffer = new BufferedReader(new InputStreamReader(ins));
				String s, response = "";
				try {
					// Lines are joined without separators, which leaves the JSON body intact.
					while ((s = buffer.readLine()) != null) {
						response += s;
					}
				} catch (IOException e) {
					LogWrapper.e(TAG, "IOException Occurred : " + e.getMessage(), e);
				} finally {
					buffer.close();
				}
				LogWrapper.d(TAG, "Response = " + response);
				// Expects a JSON array of objects, each carrying the three Y/N fields; a missing
				// field throws into the outer catch, which resets all flags to zero even if
				// earlier items parsed.
				JSONArray jsr = new JSONArray(response);
				String[] drm = new String[jsr.length()];
				String[] mp3 = new String[jsr.length()];
				String[] stream = new String[jsr.length()];
				for (int i=0; i<jsr.length(); i++) {
					JSONObject detail = jsr.getJSONObject(i);
					drm[i] = detail.getString("supportDrmYN");
					mp3[i] = detail.getString("supportNonDrmYN");
					stream[i] = detail.getString("supportStreamYN");
					LogWrapper.d(TAG, "DRM Status - " + i + " = " + drm[i]);
					LogWrapper.d(TAG, "MP3 Status - " + i + " = " + mp3[i]);
					LogWrapper.d(TAG, "Stream Status - " + i + " = " + stream[i]);
				}
				// Each flag becomes 1 if any service entry says Y; for example drm values "N","Y"
				// give stat[0] = 1.
				stat[0] = cekStatus(drm, drm.length);
				stat[1] = cekStatus(mp3, mp3.length);
				stat[2] = cekStatus(stream, stream.length);
				LogWrapper.d(TAG, "DRM Status = " + stat[0]);
				LogWrapper.d(TAG, "MP3 Status = " + stat[1]);
				LogWrapper.d(TAG, "Stream Status = " + stat[2]);
			} else {
				stat[0] = 0;
				stat[1] = 0;
				stat[2] = 0;
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(Melon.getInstance().getApplicationContext(), "Error retrieving user status", Toast.LENGTH_LONG).show();
					}
				});
			}	
		} catch (Exception ex) {
			stat[0] = 0;
			stat[1] = 0;
			stat[2] = 0;
			LogWrapper.e(TAG, "Exception Occurred : " + ex.getMessage(), ex);
		}
		return stat;
	}

	@Override
	public int cekStatus (String[] status, int length) {
		// Scans the first length entries and returns 1 if any equals "Y" ignoring case, else 0; a
		// length of 0 returns 0.
		int st = 0;
		for (int j=0; j<length;j++){
			if (status[j].equalsIgnoreCase("Y")) {
				st = 1;
			}
			
		}
		return st;
	}
	
	@Override
	public void saveUser (String imsi, int userId) {
		// status service : 0, no; 1, yes
		int[] stat = cekService(userId);
		dbHelper.open();
		// Adds a new row; PostLoginTask reaches this only when isDifferentUser returned 2, meaning
		// no stored row.
		dbHelper.insertUser(userId, imsi, stat[0], stat[1], stat[2], 1, getAutoLogin());
		dbHelper.close();
	}
	
	/**
	 * The parsed reply is passed through the jsonObj field rather than the task result:
	 * doInBackground always returns null and onPostExecute ignores its argument.
	 */
	private class GetPromoTask extends AsyncTask<String, Void, Hashtable<String, String>> {
		JSONObject jsonObj;

		@Override
		protected Hashtable<String, String> doInBackground(String... arg0) {
			try {
				// A null stream leaves jsonObj null, so onPostExecute shows nothing.
				InputStream ins = Connection.openHttp("http://api.service.example/promo/promo_banner.php");
				
				if (ins != null) {
					BufferedReader buffer = new BufferedReader(new InputStreamReader(ins));
					String s, response = "";
					try {
						while ((s = buffer.readLine()) != null) {
							response += s;
						}
					} catch (IOException e) {
						LogWrapper.e(TAG, "IOException Occurred : " + e.getMessage(), e);
					} finally {
						buffer.close();
					}
					LogWrapper.d(TAG, "Response = " + response);
					// A parse failure is caught below and also leaves jsonObj null.
					jsonObj = new JSONObject(response);
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(Hashtable<String, String> result) {
			try {
				if (jsonObj != null) {
					// All four keys are required; if any is missing the lookup throws, the catch
					// swallows it and no dialog is shown.
					int show = jsonObj.getInt("show");
					String image = jsonObj.getString("image");
					String text = jsonObj.getString("text");
					String title = jsonObj.getString("title");
					
					WindowManager mWinMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					int displayWidth = mWinMgr.getDefaultDisplay().getWidth();
					int displayHeight = mWinMgr.getDefaultDisplay().getHeight();
					
					if (show == 1) {
						// Assigned to the activity field so onPause can dismiss it.
						dialog = new Dialog(PurchaseProductActivityV1.this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.promo);
						
						ImageView promoImageView = (ImageView) dialog.findViewById(R.id.promo_image);
						if (image.length() > 0) {
							imageLoader.displayImage(image, promoImageView, options);
							
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) promoImageView.getLayoutParams();
							// The image is sized square at 60% of the display width; for example a
							// 480-pixel-wide display gives 288 by 288. The cast means the image
							// must sit inside a LinearLayout in the promo layout.
							params.width = (int)(0.60*displayWidth);
							params.height = params.width;
							promoImageView.setAdjustViewBounds(true);
							promoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
							promoImageView.setLayoutParams(params);
						}
						
						TextView promoTitleView = (TextView) dialog.findViewById(R.id.promo_title);
						// Empty title or text strings hide their views entirely instead of leaving
						// blank space.
						if (title.length() > 0) {
							promoTitleView.setText(title);
							promoTitleView.setVisibility(View.VISIBLE);
						} else {
							promoTitleView.setVisibility(View.GONE);
						}
						
						TextView promoTextView = (TextView) dialog.findViewById(R.id.promo_text);
						if (text.length() > 0) {
							// The text is rendered as HTML, and LinkMovementMethod makes any links
							// in it tappable.
							promoTextView.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);
							promoTextView.setMovementMethod(LinkMovementMethod.getInstance());
							promoTextView.setVisibility(View.VISIBLE);
						} else {
							promoTextView.setVisibility(View.GONE);
						}
						
						Button okButton = (Button) dialog.findViewById(R.id.promo_ok);
						okButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
        }
	}
	
	/**
	 * Logs in with the IMSI: urls[0] is the endpoint and urls[1] the IMSI. It is started from the
	 * OK button of the purchase success alert.
	 */
	private class LoginTask extends AsyncTask<String, Void, Hashtable<String, String>> {
        private final ProgressDialog dialog = new ProgressDialog(PurchaseProductActivityV1.this);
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
        	return Splash.conn.httpMelonImsiLogin(urls[0], urls[1]);
        }

        @Override
        protected void onPostExecute(Hashtable<String, String> result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // Code "-1" shows the raw message, "200" carries a DataList as JSON in the message,
            // and any other code carries an ErrorMapi JSON.
            if (result != null && result.size() > 0) {
                String codeResp = result.get("code");
                String message = result.get("message");
                LogWrapper.d(TAG, "Message : " + message);
                LogWrapper.d(TAG, "CodeResp : " + codeResp);
                if (codeResp.equals("-1")) {

                    AlertDialog.Builder pesan = new AlertDialog.Builder(PurchaseProductActivityV1.this);
                    pesan.setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                	alert.cancel();
                                }
                            });
                    alert = pesan.create();
                    alert.show();
                } else if (codeResp.equals("200")) {
                    Gson gson = new Gson();
                    // The parsed login data is handed to PostLoginTask, which stores the user
                    // locally.
                    DataList objs = gson.fromJson(message, DataList.class);
	                
	                PostLoginTask task = new PostLoginTask(objs);
        			Utils.executeTask(task);
                    
                } else {
                	String alertMessage;
                	Gson gson = new Gson();
                	try {
                		ErrorMapi msg = gson.fromJson(message, ErrorMapi.class);
                		// Error code EA001 returns with no alert at all; the progress dialog has
                		// already been dismissed above.
                		if(msg.getCode().equals("EA001")){return;}
                		alertMessage = msg.getMessage();
                	} catch (Exception ex) {
                		LogWrapper.e(TAG, "JSON Error Occurred : " + ex.getMessage(), ex);
                		alertMessage = "Unknown Error";
                	}
                	AlertDialog.Builder pesan = new AlertDialog.Builder(PurchaseProductActivityV1.this);
                	pesan.setMessage(alertMessage)
                			.setCancelable(false)
                			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                				public void onClick(DialogInterface dialog, int id) {
                					alert.cancel();
                				}
                			});
                	alert = pesan.create();
                	alert.show();
                }
            } else {
            	// A null or empty result from the login call gets a generic error alert.
            	AlertDialog.Builder pesan = new AlertDialog.Builder(PurchaseProductActivityV1.this);
                pesan.setMessage("Sorry, an error occurred while processing your request")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        alert.cancel();
                    }
                });
                alert = pesan.create();
                alert.show();
            }
        }
    }
	
	/**
	 * Applies a successful login: doInBackground writes the user row to the database, and
	 * onPostExecute updates preferences and global flags.
	 */
	private class PostLoginTask extends AsyncTask<Void, Void, Void> {
        private final ProgressDialog dialog = new ProgressDialog(PurchaseProductActivityV1.this);
        private DataList objs;
        private final String TAG = PostLoginTask.class.getName();

        public PostLoginTask(DataList objs) {
            this.objs = objs;
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Updating user data...");
            dialog.setCancelable(false);
            dialog.show();
            
            //from mapi
			LogWrapper.d(TAG, "AutoRetention : " + objs.getAutoRetentionYN());
			LogWrapper.d(TAG, "Is product : " + objs.getProductYN());
			// Writes the activity's userId field, which doInBackground and onPostExecute then
			// read.
			userId = objs.getUserId();
			// An id below 1 is treated as a failed login; cancelling here means onPostExecute is
			// not called, so the preferences keep their previous values.
			if (userId < 1) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				cancel(true);
                AlertDialog.Builder pesan = new AlertDialog.Builder(PurchaseProductActivityV1.this);
                pesan.setMessage("Username and Password doesn't match")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                alert.cancel();
                            }
                        });
                alert = pesan.create();
                alert.show();
			}
        }

        @Override
        protected Void doInBackground(Void... params) {	// database
        	
        	// Every status except 2 leads to updateUser, and 2 inserts a new row; each
        	// isDifferentUser call reopens the database, and up to three calls are made here.
        	if (isDifferentUser(userId) == 1 || isDifferentUser(userId) == 3) {
        		updateUser(Melon.getIMSI(), userId);
        		LogWrapper.d(TAG, "User Updated");
        		
        	} else if (isDifferentUser(userId) == 2) {
        		saveUser(Melon.getIMSI(), userId);
        		LogWrapper.d(TAG, "User Saved");
        		
        	} else {
        		updateUser(Melon.getIMSI(), userId);
        		LogWrapper.d(TAG, "User Updated");
        	}

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {	// update UI
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            //from mapi
            Utils.postGCM(objs);
			
			Bundle bundle = new Bundle();
			// Persisted so the next onCreate starts logged in as this user; commit writes
			// synchronously.
			getSharedPreferences("login", MODE_PRIVATE).edit().putInt("userId", userId).putInt("logStatus", 1).commit();
			bundle.putInt("logClose", 1);
			// Global renewal and product flags come from the login reply; the product flag is true
			// only for "y" ignoring case.
			Melon.setAutoRenewal(objs.getAutoRetentionYN());
			Melon.setProduct(objs.getProductYN().equalsIgnoreCase("y"));
			// The activity finishes only when getLastIp equals "y" ignoring case; otherwise the
			// purchase screen stays open.
			if (objs.getLastIp().equalsIgnoreCase("y")) {
				finish();
			}
        }
    }
	
	/**
	 * Sends the purchase request; parent is the context for its progress dialog and the alerts.
	 */
	private class PurchaseProductTask extends AsyncTask<String, Void, Hashtable<String, String>> {
		private final String TAG = PurchaseProductTask.class.getName();
		
		private PurchaseProductActivityV1 parent;
		private ProgressDialog dialog;
		
		public PurchaseProductTask(PurchaseProductActivityV1 parent) {
			this.parent = parent;
		}
		
		@Override
		protected void onPreExecute() {
			// Connectivity is checked again here; when cancelled at this point the progress dialog
			// is never created, and a cancelled task does not reach onPostExecute.
			if (!checkInternet.isInternetOn()) {
				LogWrapper.w(TAG, "Internet Connection not Available!");
				cancel(true);
				Toast.makeText(parent, "Internet not available", Toast.LENGTH_SHORT).show();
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
			// Returns a table with "code" and "message" entries, or null or empty on failure, as
			// checked below.
			return Splash.conn.httpMelonPurchaseProdSmart(urls[0], urls[1], urls[2], urls[3]);
		}
		
		@Override
		protected void onPostExecute(Hashtable<String, String> result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null && result.size() > 0) {
				String codeResp = result.get("code");
				String message = result.get("message");
				LogWrapper.d(TAG, "Message : " + message);
				LogWrapper.d(TAG, "CodeResp : " + codeResp);
				// Code "-1" shows the server message as-is, and its OK button only closes the
				// alert.
				if (codeResp.equals("-1")) {
					
					AlertDialog.Builder pesan = new AlertDialog.Builder(parent);
					pesan.setMessage(message)
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
					alert = pesan.create();
					alert.show();
				} else if (codeResp.equals("200")) {
					Gson gson = new Gson();
					// On success the alert text is taken from the message field of the
					// ErrorMapi-shaped body.
					ErrorMapi msg = gson.fromJson(message,  ErrorMapi.class);
					
					AlertDialog.Builder pesan = new AlertDialog.Builder(parent);
					pesan.setMessage(msg.getMessage())
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// log in again to refresh the user's data after the purchase
							LoginTask task = new LoginTask();
							Utils.executeTask(task, "http://203.0.113.10:8000/mapi/authentication/ixnelin",
								Melon.getIMSI());
							
						}
					});
					alert = pesan.create();
					alert.show();
					
				} else {
					// EA002: the user still has an active product
					Gson gson = new Gson();
					// For other codes the server text is shown, except that EA002 is replaced with
					// a fixed sentence, and an unparsable body gives "Unknown Error".
					String alertMessage;
					try {
						ErrorMapi msg = gson.fromJson(message, ErrorMapi.class);
						alertMessage = msg.getMessage();
						if (msg.getCode().equals("EA002")) {
							alertMessage = "You still have an active product";
						}
					} catch (Exception ex) {
						LogWrapper.e(TAG, "JSON Error Occurred : " + ex.getMessage(), ex);
						alertMessage = "Unknown Error";
					}
					AlertDialog.Builder pesan = new AlertDialog.Builder(parent);
					pesan.setMessage(alertMessage)
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
					alert = pesan.create();
					alert.show();	
				}
				
			} else {
				// A null or empty result gets a generic error alert.
				AlertDialog.Builder pesan = new AlertDialog.Builder(PurchaseProductActivityV1.this);
				pesan.setMessage("Sorry, an error occurred while processing your request")
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				alert = pesan.create();
				alert.show();
			}
		}
	}
	
}
