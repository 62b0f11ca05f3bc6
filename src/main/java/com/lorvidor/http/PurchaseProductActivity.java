/*
 * Shows purchasable products from a server as radio buttons and submits the chosen one, with an
 * auto-renewal flag, through a background purchase task. productList holds the rows currently
 * shown, in the same order as the radio buttons, and oriProductList keeps the full list as last
 * fetched. After a successful purchase, the alert's OK starts LoginTask, which chains into
 * PostLoginTask to refresh the local user table and the "login" preferences. An EA009 rejection
 * narrows the list to cheaper products and reveals a button that restores the full list. Each
 * resume fetches a promo banner that may open a dialog, which onPause dismisses.
 */
package com.lorvidor.http;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorvidor.bean.DataList;
import com.lorvidor.bean.ErrorMapi;
import com.lorvidor.db.TodoDbAdapter;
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
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/* Purchase Product Activity
 * */
public class PurchaseProductActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Menu item ids shared by populateMenu and applyMenuChoice; MenuMelOn is accepted as handled
	 * but does nothing.
	 */
	public static final int MenuAbout = 4;
	public static final int MenuClose = 5;
	public static final int MenuMelOn = 2;
	public static final int MenuNowPlaying = 3;
	private static final String TAG = "PurchaseProductActivity";
	private TodoDbAdapter dbHelper;
	private Button btnPurchase,btnCancel;
    private android.app.AlertDialog alert;
    
    private RadioGroup radioGroupProduct;
	private CheckBox autoRenewal;
    private Dialog dialog;
    
    private MenuFunction menuFunction;
    private InternetChecking checkInternet;
    private int userId;
    private int logStatus;
    private SharedPreferences pref;
    /**
     * Created on the main thread with the activity, so background code such as updateUser and
     * cekService can post toasts back to the UI thread through it.
     */
    private Handler uiHandler = new Handler();
    LinearLayout layoutAllPackage;
    Button btnAllPackage;
    
    
    /**
     * Index into productList of the product last submitted for purchase; -1 until the purchase
     * button passes validation. PurchaseProductTask reads it after an EA009 reply to find the
     * rejected price.
     */
    private int currProductIdx=-1;
    private ImageLoader imageLoader=ImageLoader.getInstance();
    /**
     * Each row has the keys paymentProdId, paymentProdName, price and appId, and rows sit in the
     * same order as the radio buttons, so a radio child index selects its row.
     */
    ArrayList<HashMap<String,String>> productList=new ArrayList<HashMap<String,String>>();
    /**
     * Full product list kept as a separate list object, so removing rows from productList after
     * EA009 leaves it intact for the restore button.
     */
    ArrayList<HashMap<String,String>> oriProductList=new ArrayList<HashMap<String,String>>();
    private DisplayImageOptions options;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        LogWrapper.d(TAG, "onCreate");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.purchase_product);
        setActionBarTitle(this,getString(R.string.purchase_product));
        // Preferences written by PostLoginTask after a login; both values default to 0 when
        // nothing has been stored.
        pref=getSharedPreferences("login", 0);
        userId=pref.getInt("userId",0);
        logStatus=pref.getInt("logStatus", 0);
        menuFunction=new MenuFunction(this, this, userId, logStatus);
        checkInternet=new InternetChecking(this);
        dbHelper = new TodoDbAdapter(this);
        btnPurchase=(Button)findViewById(R.id.regis);
        btnPurchase.setOnClickListener(this);
        btnCancel=(Button)findViewById(R.id.cancel);
        btnCancel.setOnClickListener(this);
        radioGroupProduct=(RadioGroup)findViewById(R.id.group_product);
	    autoRenewal=(CheckBox)findViewById(R.id.auto_renewal);
	    
	    layoutAllPackage=(LinearLayout)findViewById(R.id.layoutAllPackage);
	    btnAllPackage=(Button)findViewById(R.id.btnAllPackage);
	    // Restores every package: copies oriProductList into a new productList, rebuilds the radio
	    // buttons in that order so indexes line up again, then hides the restore row.
	    btnAllPackage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> map=new HashMap<String, String>();
				productList=new ArrayList<HashMap<String, String>>(oriProductList);
                radioGroupProduct.removeAllViews();
                NumberFormat nf=NumberFormat.getInstance();
                nf.setMinimumFractionDigits(0);nf.setMaximumFractionDigits(0);
                for(int i=0;i<productList.size();i++){
                	map=productList.get(i);
                	String currPrice="";
                	try{
                		// Formats with locale grouping and no decimals, e.g. "15000" becomes
                		// "15,000" in an English locale; a missing or non-numeric price leaves the
                		// label's price empty instead of failing.
                		currPrice=nf.format(Long.parseLong((map.get("price"))));
                	}catch(Exception e){}
                	
                	RadioButton radioView = new RadioButton(PurchaseProductActivity.this);
                	radioView.setButtonDrawable(R.drawable.custom_radio_button);
                	radioView.setText(map.get("paymentProdName")+" (Rp. "+currPrice+")");
            		radioGroupProduct.addView(radioView);
                }
                layoutAllPackage.setVisibility(View.GONE);
			}
		});
        
        // Image options for the promo banner, caching loaded images in memory and on disk.
        options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
        
        // The product list is fetched once per creation, while the promo banner is fetched again
        // on each resume.
        Utils.executeTask(new GetTariffTask(this));
    }

    @Override
    protected void onResume() {
        super.onResume();

        Utils.executeTask(new GetPromoTask());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes a promo dialog still showing, so it is not left attached to a paused activity.
        if(dialog!=null&&dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /*Setup option menu*/
    public void populateMenu(Menu menu) {
        menu.setQwertyMode(true);

        MenuItem menuMelOn = menu.add(0, MenuMelOn, 0, "MelOn");
        menuMelOn.setAlphabeticShortcut('m');
        menuMelOn.setIcon(R.drawable.menu_melon);

        MenuItem menuSetting = menu.add(0, MenuNowPlaying, 1, "Setting");
        menuSetting.setAlphabeticShortcut('n');
        menuSetting.setIcon(R.drawable.setting_icon);
        
        MenuItem menuAbout = menu.add(0, MenuAbout, 2, "About");
        menuAbout.setAlphabeticShortcut('a');
        menuAbout.setIcon(R.drawable.iconmelon);

        MenuItem menuClose = menu.add(0, MenuClose, 3, "Close");
        menuClose.setAlphabeticShortcut('c');
        menuClose.setIcon(R.drawable.menu_close);

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns true for the four known ids, including the no-op MenuMelOn, and false otherwise so
     * onOptionsItemSelected falls back to the superclass.
     */
    public boolean applyMenuChoice(MenuItem item) {

        switch (item.getItemId()) {
            case MenuMelOn:
                break;
            case MenuNowPlaying:
                menuFunction.doMenuSetting();
                break;
            case MenuClose:
                menuFunction.doMenuClose();
                break;
            case MenuAbout:
                menuFunction.doMenuAbout();
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            // The action bar home button behaves like back, which finishes the activity.
            case android.R.id.home:
            	onBackPressed();
            	break;
            default:
                if (!applyMenuChoice(item) ) {
                    return super.onOptionsItemSelected(item);
                }
        }

        return true;

    }

    /* Onclick Button*/
    @Override
    public void onClick(View v) {
        if(v==btnPurchase){
        	
        	// A checked id of -1 means no selection; the child index of the checked view maps it
        	// to its productList row, because buttons were added in list order.
        	int rbid=radioGroupProduct.getCheckedRadioButtonId();
        	View rb=radioGroupProduct.findViewById(rbid);
        	int idx=radioGroupProduct.indexOfChild(rb);
        	if(rbid==-1||idx<0){
        		Utils.showAlert(PurchaseProductActivity.this, "", getString(R.string.choose_product_alert));
        	}else{
	        	currProductIdx=idx;
            	HashMap<String, String> map=productList.get(idx);
            	getResources().getStringArray(R.array.product_type);
            	
            	String prodId=map.get("paymentProdId");
        		// Auto renewal is sent to the server as "Y" or "N".
        		String autoRenewalTxt = autoRenewal.isChecked() ? "Y" : "N";
        		
        		LogWrapper.d(TAG, "Selected Product ID : " + prodId);
        		LogWrapper.d(TAG, "Auto Renewal : " + autoRenewalTxt);
        		
        		if(checkInternet.isInternetOn()){
        			PurchaseProductTask task=new PurchaseProductTask(this);
					// Arguments line up with doInBackground's urls[0..3]: endpoint, IMSI, product
					// id and renewal flag.
					Utils.executeTask(task, 
							"http://203.0.113.10:8000/mapi/purchase/product/carrier/new",
							Melon.getIMSI(),prodId,autoRenewalTxt);
          	}else{
          		// Without a connection, shows a notice whose OK button only closes it.
          		AlertDialog.Builder pesan = new AlertDialog.Builder(PurchaseProductActivity.this);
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
        }else if(v==btnCancel){
        	onBackPressed();
        }
    }

    @Override
    public void onBackPressed(){
    	finish();
    }
    
	/**HttpConnection class to get data from server when logging in**/
	private class LoginTask extends AsyncTask<String, Void, Hashtable<String, String>> {
		private final String TAG = LoginTask.class.getName();
		private final ProgressDialog dialog=new ProgressDialog(PurchaseProductActivity.this);
		
		@Override
		protected void onPreExecute(){
			dialog.setMessage("Logging in...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Hashtable<String, String> doInBackground(String... urls) {
			LogWrapper.d(TAG, "URLmapi : "+urls[0]);
			return Splash.conn.httpMelonImsiLogin(urls[0],urls[1]);
		}

		@Override
		protected void onPostExecute(Hashtable<String, String> ins) {
			if(dialog.isShowing()){
				dialog.dismiss();
      		}
			// A null or empty table is treated as a failed request.
			if (ins != null && ins.size() > 0) {
				String codeResp = ins.get("code");
				String message = ins.get("message");
				LogWrapper.d(TAG, "Message : "+message);
				LogWrapper.d(TAG, "CodeResp : "+codeResp);

				if (codeResp.equals("-1")) {
					AlertDialog.Builder pesan = new AlertDialog.Builder(
							PurchaseProductActivity.this);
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
					Gson gson = new Gson();
					DataList objs = gson.fromJson(message,
							DataList.class);

					PostLoginTask task = new PostLoginTask(objs);
					Utils.executeTask(task);
				} else {
					String alertMessage = "Unknown Error";
					Gson gson = new Gson();
					try {
						ErrorMapi msg = gson
								.fromJson(message, ErrorMapi.class);
						String code=msg.getCode();
						// EA001 ends the task without any alert; the progress dialog has already
						// been dismissed above.
						if(code.equals("EA001")){
							return;
						}	
						

						alertMessage = msg.getMessage();
					} catch (Exception e) {
						LogWrapper.e(TAG, "JSON Error Occurred : "
								+ e.getMessage(), e);
						alertMessage="Unknown Error";
					}

					AlertDialog.Builder pesan = new AlertDialog.Builder(
							PurchaseProductActivity.this);
					pesan.setMessage(alertMessage)
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {

										@Override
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
						PurchaseProductActivity.this);
				pesan.setMessage(
								"Sorry, an error occurred while processing your request")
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
		}

	}
	
	/**Postlogin task for Post login server-call process**/
	private class PostLoginTask extends AsyncTask<Void, Void, Void>{
		private final String TAG = PostLoginTask.class.getName();
		private DataList objs;
		private final ProgressDialog dialog=new ProgressDialog(PurchaseProductActivity.this);
		
		public PostLoginTask(DataList objs){
			this.objs=objs;
		}

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Updating user data...");
			dialog.setCancelable(false);
			dialog.show();

			LogWrapper.d(TAG, "AutoRetention : " + objs.getAutoRetentionYN());
			LogWrapper.d(TAG, "Is product : " + objs.getProductYN());
			userId = objs.getUserId();
			// An id below 1 is treated as a failed login; cancelling in onPreExecute keeps
			// onPostExecute from running, so no preferences or product flags are written.
			if (userId < 1) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				cancel(true);
				AlertDialog.Builder pesan = new AlertDialog.Builder(
						PurchaseProductActivity.this);
				pesan.setMessage(
						"Username and Password doesn't match")
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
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
			// Result 1 (different user), 3 (same user, different auto-login flag) and 0 (no
			// change) all update the existing row; only 2 (no stored row) inserts one. Each
			// isDifferentUser call opens and closes the database again.
			if (isDifferentUser(userId) == 1
					|| isDifferentUser(userId) == 3) {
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
		protected void onPostExecute(Void v) {
			if(dialog.isShowing()){
				dialog.dismiss();
      		}
      	
            // Runs on the UI thread after the database work has finished.
            Utils.postGCM(objs);
            
			Bundle bundle = new Bundle();

			// Stores the new user id and logStatus 1, which onCreate reads back the next time this
			// activity is built.
			SharedPreferences pref = getSharedPreferences("login", Context.MODE_PRIVATE);
			Editor edit = pref.edit();
			edit.putInt("userId", userId);
			edit.putInt("logStatus", 1);
			edit.commit();
			bundle.putInt("logClose", 1);

			Melon.setAutoRenewal(objs.getAutoRetentionYN());
			// The product flag is true only for "y", ignoring case.
			Melon.setProduct(objs.getProductYN().equalsIgnoreCase("y") ? true
					: false);
			// The activity finishes only when the lastIp value equals "y", ignoring case;
			// otherwise it stays open.
			if(objs.getLastIp().equalsIgnoreCase("y")){
				finish();
			}
			
		}
	}

	@Override
	public int isDifferentUser(int userId) {
		int bool = 0;
		dbHelper.open();
		Cursor c = dbHelper.getUser();
		if (Build.VERSION.SDK_INT < 11) {
			startManagingCursor(c);
		}
		if (c.moveToFirst()) {
			if (userId != c.getInt(0)) {
				bool = 1;
			} else {
				if (getAutoLogin() != c.getInt(6)) {
					bool = 3;
				}
			}
		} else {
			bool = 2;
		}
		if (Build.VERSION.SDK_INT >= 11) {
			c.close();
		}
		dbHelper.close();
		return bool;
	}

	@Override
	public int getAutoLogin() {
		// Always 1; this value is stored in each user row and compared with column 6 in
		// isDifferentUser.
		return 1;
	}
	
	@Override
	public void updateUser(String imsi, int userId) {
		int stat[] = cekService(userId);

		Utils.setUserProduct(stat);

		dbHelper.open();
		Cursor cur = dbHelper.getUser();
		if (Build.VERSION.SDK_INT < 11) {
			startManagingCursor(cur);
		}
		if (cur.moveToFirst()) {

			if (dbHelper.updateUser(cur.getInt(0), userId, imsi, stat[0],
					stat[1], stat[2], 1, getAutoLogin())) {
				// The toast is posted to uiHandler because this method runs on a background
				// thread.
				uiHandler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(Melon.getInstance().getApplicationContext(),
								"Update Succesful", Toast.LENGTH_SHORT).show();

					}
				});

			} else {
				uiHandler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(Melon.getInstance().getApplicationContext(),
								"Update Failed", Toast.LENGTH_SHORT).show();

					}
				});

			}
		}
		if (Build.VERSION.SDK_INT >= 11) {
			cur.close();
		}
		dbHelper.close();
	}

	@Override
	public int[] cekService(int userId) {
		int stat[] = new int[3];
		int i;

		try {
			InputStream ins = Splash.conn.httpMelonGet("http://203.0.113.10:8000/mapi/users/" + userId + "/onservice",
					Melon.ClientType.CU, "");

			if (ins != null) {
				String response = "";
				BufferedReader buffer = new BufferedReader(
						new InputStreamReader(ins));
				String s;
				try {
					while ((s = buffer.readLine()) != null) {
						// Lines are concatenated without separators, which does not change how the
						// JSON parses.
						response += s;
					}
				} catch (IOException e) {
					LogWrapper.e(TAG, "IOException Occurred : " + e.getMessage(),
							e);
				} finally {
					try {
						buffer.close();
					} catch (IOException ioe) {
					}
				}
				LogWrapper.d(TAG, "Response = " + response);
				JSONArray jsr = new JSONArray(response);
				String[] drm = new String[jsr.length()];
				String[] mp3 = new String[jsr.length()];
				String[] stream = new String[jsr.length()];

				for (i = 0; i < jsr.length(); i++) {
					JSONObject detail = jsr.getJSONObject(i);
					drm[i] = detail.getString("supportDrmYN");
					mp3[i] = detail.getString("supportNonDrmYN");
					stream[i] = detail.getString("supportStreamYN");

					LogWrapper.d(TAG, "DRM Status - " + i + " = " + drm[i]);
					LogWrapper.d(TAG, "MP3 Status - " + i + " = " + mp3[i]);
					LogWrapper.d(TAG, "Stream Status - " + i + " = " + stream[i]);
				}

				// An empty array yields three zero-length arrays, so every flag comes out 0.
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
						Toast.makeText(Melon.getInstance().getApplicationContext(),
								"Error retrieving user status", Toast.LENGTH_LONG)
								.show();
					}
				});
			}
		} catch (Exception e) {
			stat[0] = 0;
			stat[1] = 0;
			stat[2] = 0;
			LogWrapper.e(TAG, "Exception Occurred : " + e.getMessage(), e);
		}

		return stat;
	}

	@Override
	public int cekStatus(String[] status, int length) {
		int st = 0;
		for (int j = 0; j < length; j++) {
			if (status[j].equalsIgnoreCase("Y")) {
				st = 1;
			}
		}
		return st;
	}

	@Override
	public void saveUser(String imsi,int userId) {
		int stat[] = cekService(userId);

		Utils.setUserProduct(stat);

		dbHelper.open();
		dbHelper.insertUser(userId, imsi, stat[0], stat[1], stat[2], 1,
				getAutoLogin());
		dbHelper.close();
	}
	
	/**AsyncTask class to purchase the selected product**/
	private class PurchaseProductTask extends
			AsyncTask<String, Void, Hashtable<String, String>> {
		private final String TAG = PurchaseProductTask.class.getName();
		private PurchaseProductActivity parent;
		private ProgressDialog dialog;

		public PurchaseProductTask(PurchaseProductActivity parent) {
			this.parent = parent;
		}

		@Override
		protected void onPreExecute() {
			if (!checkInternet.isInternetOn()) {
				LogWrapper.w(TAG, "Internet Connection not Available!");
				cancel(true);
				Toast.makeText(parent, "Internet not available",
						Toast.LENGTH_SHORT).show();
			} else {
				dialog = new ProgressDialog(this.parent);
				dialog.setCancelable(false);
				dialog.setMessage("Retrieving data...");
				dialog.show();
			}
		}

		@Override
		protected Hashtable<String, String> doInBackground(String... urls) {
			LogWrapper.d(TAG, "URLmapi : "+urls[0]);
			return Splash.conn.httpMelonPurchaseProdSmart(urls[0],urls[1],urls[2],urls[3]);

		}

		@Override
		protected void onPostExecute(Hashtable<String, String> ins) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			
			if (ins != null && ins.size() > 0) {
				String codeResp = ins.get("code");
				String message = ins.get("message");
				LogWrapper.d(TAG, "Message : "+message);
				LogWrapper.d(TAG, "CodeResp : "+codeResp);
				// Code -1 is shown as the no-connection message.
				if (codeResp.equals("-1")) {
					AlertDialog.Builder pesan = new AlertDialog.Builder(
							parent);
					pesan.setMessage(getString(R.string.purchase_product_no_conn_msg))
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
					Gson gson = new Gson();
					ErrorMapi msg = gson
							.fromJson(message, ErrorMapi.class);
					AlertDialog.Builder pesan = new AlertDialog.Builder(
							parent);
					pesan.setMessage(msg.getMessage())
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {
											LoginTask task = new LoginTask();
			            					task.execute("http://203.0.113.10:8000/mapi/authentication/carrier", Melon.getIMSI());
										}

									});
					alert = pesan.create();
					alert.show();
					
				}else{
					// For other codes, EA002 is shown as a fixed "active product" text, and a
					// message that does not parse shows "Unknown Error" with msg left null.
					ErrorMapi msg=null;
					Gson gson = new Gson();
					String alertMessage="";
					try {
						msg = gson.fromJson(message, ErrorMapi.class);
						alertMessage=msg.getMessage();
						if(msg.getCode().equals("EA002")){
							alertMessage="You still have an active product";
						}
					} catch (Exception e) {
						LogWrapper.e(TAG,
								"JSON Error Occurred : " + e.getMessage(), e);
						alertMessage="Unknown Error";
					}
					AlertDialog.Builder pesan = new AlertDialog.Builder(
							parent);
					pesan.setMessage(alertMessage)
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
										}
							});
					alert = pesan.create();
					alert.show();
					
					// EA009 keeps only products cheaper than the rejected one, e.g. prices 10000,
					// 25000 and 50000 with 25000 rejected leave only 10000. It then shows the
					// restore button, which brings back oriProductList.
					if(msg!=null&&msg.getCode().equals("EA009")){
						try{
			                HashMap<String, String> map=productList.get(currProductIdx);
			                int curPrice=0;
			                int size=productList.size();
			                try{
			                	// If the rejected price does not parse, curPrice stays 0, so every
			                	// row with a numeric price is removed below.
			                	curPrice=Integer.parseInt(map.get("price"));
			                }catch(Exception e){}
			                
			                // keep only packages cheaper than the one that was rejected
			                for(int i=size-1;i>=0;i--){
			                	try{
			                		if(Integer.parseInt(productList.get(i).get("price"))>=curPrice)
			                			productList.remove(i);
			                	}catch(Exception e){}
			                }
			                
			                // Buttons are rebuilt from the filtered list so child indexes match
			                // productList rows again for the next onClick.
			                radioGroupProduct.removeAllViews();
			                NumberFormat nf=NumberFormat.getInstance();
			                nf.setMinimumFractionDigits(0);nf.setMaximumFractionDigits(0);
			                for(int i=0;i<productList.size();i++){
			                	map=productList.get(i);
			                	String currPrice="";
			                	try{
			                		currPrice=nf.format(Long.parseLong(map.get("price")));
			                	}catch(Exception e){}
			                	
			                	RadioButton radioView = new RadioButton(PurchaseProductActivity.this);
			                	radioView.setButtonDrawable(R.drawable.custom_radio_button);
			                	radioView.setText(map.get("paymentProdName")+" (Rp. "+currPrice+")");
			                	radioGroupProduct.addView(radioView);
			                }
			                layoutAllPackage.setVisibility(View.VISIBLE);

		                }catch(Exception e){
		                	e.printStackTrace();
		                }
					}
				}
			} else {
				AlertDialog.Builder pesan = new AlertDialog.Builder(
						PurchaseProductActivity.this);
				pesan.setMessage(getString(R.string.purchase_product_no_conn_msg))
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
									}
						});
				alert = pesan.create();
				alert.show();
			}
			
		}
	}

	/**AsyncTask class to get product tariff list from server**/
	private class GetTariffTask extends AsyncTask<String, Void, Hashtable<String, String>> {
		private final String TAG = PurchaseProductTask.class.getName();
		private PurchaseProductActivity parent;
		private ProgressDialog dialog;
		JSONArray jsonArr=null;

		public GetTariffTask(PurchaseProductActivity parent) {
			this.parent = parent;
		}

		@Override
		protected void onPreExecute() {
			if (!checkInternet.isInternetOn()) {
				LogWrapper.w(TAG, "Internet Connection not Available!");
				cancel(true);
				Toast.makeText(parent, "Internet not available",
						Toast.LENGTH_SHORT).show();
			} else {
				// The dialog is created only when online; when offline the task is cancelled, so
				// onPostExecute, which reads it, does not run.
				dialog = new ProgressDialog(this.parent);
				dialog.setCancelable(false);
				dialog.setMessage("Retrieving data...");
				dialog.show();
			}
		}

		@Override
		protected Hashtable<String, String> doInBackground(String... urls) {
			try {
				String url="http://203.0.113.10:8000/mapi/carrier/product/list";
		        LogWrapper.d(TAG, "URL = " + url);
				InputStream ins = Connection.openHttp(url);

				if (ins != null) {
					String response = "";
					BufferedReader buffer = new BufferedReader(
							new InputStreamReader(ins));
					String s;
					try {
						while ((s = buffer.readLine()) != null) {
							response += s;
						}
					} catch (IOException e) {
						LogWrapper.e(TAG, "IOException Occurred : "
								+ e.getMessage(), e);
					}
					LogWrapper.d(TAG, "Response = " + response);

					jsonArr=new JSONArray(response);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Hashtable<String, String> ins) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			
			try{

                // A missing key in any element throws into the outer catch, leaving the buttons
                // and productList partly rebuilt and oriProductList not refreshed.
                if(jsonArr!=null){
	                
	                radioGroupProduct.removeAllViews();
	                // Cleared in place and refilled in server order, with one radio button added
	                // per row so indexes stay aligned.
	                productList.clear();
	                NumberFormat nf=NumberFormat.getInstance();
	                nf.setMinimumFractionDigits(0);nf.setMaximumFractionDigits(0);
	                for(int i=0;i<jsonArr.length();i++){
	                	JSONObject jsonObj=jsonArr.getJSONObject(i);
	                	String paymentProdId=jsonObj.getString("paymentProdId");
	                	String paymentProdName=jsonObj.getString("paymentProdName");
	                	String price=jsonObj.getString("price");
	                	String appId=jsonObj.getString("appId");
	                	String currPrice="";
	                	try{
	                		currPrice=nf.format(Long.parseLong(price));
	                	}catch(Exception e){}
	                	
	                	RadioButton radioView = new RadioButton(PurchaseProductActivity.this);
	                	radioView.setButtonDrawable(R.drawable.custom_radio_button);
	                	radioView.setText(jsonObj.getString("paymentProdName")+" (Rp. "+currPrice+")");
	                		radioGroupProduct.addView(radioView);
		                HashMap<String, String> map=new HashMap<String, String>();
		                map.put("paymentProdId", paymentProdId);
		                map.put("paymentProdName", paymentProdName);
		                map.put("price", price);
		                map.put("appId", appId);
	                	productList.add(map);
	                }
	                // The copy becomes the snapshot that the restore button and the EA009 filter
	                // rely on.
	                oriProductList=new ArrayList<HashMap<String, String>>(productList);
                }

            }catch(Exception e){
            	e.printStackTrace();
            }

			
		}
	}

	/**AsyncTask class to get Melon promo banner from server**/
	private class GetPromoTask extends AsyncTask<String, Void, Hashtable<String, String>> {
		JSONObject jsonObj;

		@Override
		protected Hashtable<String, String> doInBackground(String... arg0) {
			try {
				String url="http://api.service.example/music/promo_banner.php";
				InputStream ins = Connection.openHttp(url);
				
				if (ins != null) {
					String response = "";
					BufferedReader buffer = new BufferedReader(new InputStreamReader(ins));
					String s;
					try {
						while ((s = buffer.readLine()) != null) {
							response += s;
						}
					} catch (IOException e) {
						LogWrapper.e(TAG, "IOException Occurred : " + e.getMessage(),
								e);
					} finally {
						try {
							buffer.close();
						} catch (IOException ioe) {
						}
					}
					LogWrapper.d(TAG, "Response = " + response);

					// Stored in a field because doInBackground returns null; onPostExecute skips
					// everything while it stays null after a failure.
					jsonObj = new JSONObject(response);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Hashtable<String, String> ins) {
			try{

                if(jsonObj!=null){
	                int show=jsonObj.getInt("show");
	                String image=jsonObj.getString("image");
	                String text=jsonObj.getString("text");
	                String title=jsonObj.getString("title");
	                
	                WindowManager mWinMgr = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
	                int displayWidth = mWinMgr.getDefaultDisplay().getWidth();
	                mWinMgr.getDefaultDisplay().getHeight();
	                
	                if(show==1){
	                	dialog=new Dialog(PurchaseProductActivity.this);
	            		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	            		dialog.setContentView(R.layout.promo);
	            		
	            		ImageView promoImageView=(ImageView)dialog.findViewById(R.id.promo_image);
	            		// A non-empty image URL is loaded into a square view 60% of the display
	            		// width, e.g. a 1080-pixel-wide display gives 648 by 648; an empty URL
	            		// leaves the view as the layout defines it.
	            		if(image.length()>0){
		            		imageLoader.displayImage(image,promoImageView,options);

		            		android.widget.LinearLayout.LayoutParams params=
		            			(android.widget.LinearLayout.LayoutParams)promoImageView.getLayoutParams();
		            		params.width=(int) (displayWidth*0.6);
		            		params.height=params.width;
		            		promoImageView.setAdjustViewBounds(true);
		            		promoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		            		promoImageView.setLayoutParams(params);
	            		}
	            		TextView promoTitleView=(TextView)dialog.findViewById(R.id.promo_title);
	            		// An empty title or text hides its view instead of showing a blank line.
	            		if(title.length()>0){
	            			promoTitleView.setText(title);
	            			promoTitleView.setVisibility(View.VISIBLE);
	            		}else{
	            			promoTitleView.setVisibility(View.GONE);
	            		}
	            		TextView promoTextView=(TextView)dialog.findViewById(R.id.promo_text);
	            		if(text.length()>0){
	            			// The text is rendered as HTML, and LinkMovementMethod makes its links
	            			// respond to taps.
	            			promoTextView.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE); 
	            			promoTextView.setMovementMethod(LinkMovementMethod.getInstance());
	            			promoTextView.setVisibility(View.VISIBLE);
	            		}else{
	            			promoTextView.setVisibility(View.GONE);
	            		}
	            		Button okButton=(Button)dialog.findViewById(R.id.promo_ok);
	            		okButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Dismisses whatever dialog the activity field refers to, which is
								// the one just built unless a later resume replaced it.
								dialog.dismiss();
							}
						});
	            		
	            		dialog.show();
	                }
                }

            }catch(Exception e){
            	e.printStackTrace();
            }
			
			
		}
	}

}
