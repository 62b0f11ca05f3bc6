/*
 * Edits two user preferences: the page size, stored in the database setting row together with the
 * bitrate, and an "optimized" flag stored in a separate preferences file. onCreate loads both into
 * the spinner and the checkbox and keeps the loaded values in setLimit and downloadStreamOptimize.
 * Back and the home button compare the screen against those values and either close the screen or
 * ask whether to save. updateSetting writes both values and closes the screen only if both writes
 * succeed. The static getSetting is what other screens, such as the artist search list, use to
 * read the page size and bitrate.
 */
package com.lorvidor.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.lorvidor.db.TodoDbAdapter;
import com.lorvidor.menu.MenuFunction;
import com.lorvidor.util.LogWrapper;
import com.lorvidor.util.Utils;
import com.ixnelin.melon.R;

public class Setting extends BaseActivity{
    /**
     * setLimit and setBit keep the values read at creation: setLimit is the baseline for change
     * detection, and setBit is written back unchanged on save.
     */
    int setLimit,setBit,userId,logStatus;
    SharedPreferences pref;
    private static final String TAG = "Setting";
    Spinner page;
    AlertDialog alert;
    MenuFunction menuFunction;
    TodoDbAdapter db;
    int logSetting = 0;
    private SharedPreferences melonPref;
    private CheckBox optimizedCheck;
    private boolean downloadStreamOptimize;
    // Menu
    public static final int MenuMelOn = 2;
    public static final int MenuNowPlaying = 3;
    public static final int MenuAbout = 4;
    public static final int MenuClose = 5;
    
  @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.setting);
    setActionBarTitle(this, "Setting");
    pref = getSharedPreferences("login", Context.MODE_PRIVATE);
    userId = pref.getInt("userId", 0);
    logStatus = pref.getInt("logStatus", 0);
    menuFunction = new MenuFunction(this,this,userId,logStatus);
    db = new TodoDbAdapter(this);
    
    // Reads the stored page size and bitrate, or 20 and 128 if no row exists.
    int[] setting = getSetting(Setting.this);
    setLimit  = setting[0];
    setBit = setting[1];
    
    // Maps the page size to a spinner index (20→0, 50→1, 100→2), which must match the order of
    // page_array; any other stored value selects the first entry.
    int limitPos = 0;
    if (setLimit==20) limitPos = 0;
    else if (setLimit==50) limitPos = 1;
    else if (setLimit==100) limitPos = 2;
    
    // The optimized flag lives in its own preferences file, not in the database row.
    melonPref = getSharedPreferences("MelonPrefsFile", Context.MODE_PRIVATE);
    downloadStreamOptimize = melonPref.getBoolean("optimized", false);
    LogWrapper.i(TAG, "Download Stream Optimize : " + downloadStreamOptimize);
    
    page = (Spinner) findViewById(R.id.page);
    ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(
            this, R.array.page_array,
            R.layout.simple_spinner_item_black);
    adapter1.setDropDownViewResource(
            android.R.layout.simple_spinner_dropdown_item);
    page.setAdapter(adapter1);
    page.setSelection(limitPos);
    
    optimizedCheck = (CheckBox) findViewById(R.id.checkOptimized);
    optimizedCheck.setChecked(downloadStreamOptimize);
    // Checking the box only shows an information dialog built from an HTML raw resource; nothing
    // is saved until Save or the save prompt.
    optimizedCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Setting.this);
                builder.setTitle(R.string.feature_information_popup_title);
                builder.setCancelable(true);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                CharSequence message = Utils.readFile(Setting.this, R.raw.optimizefeatureinformation);
                
                builder.setMessage(Html.fromHtml(message.toString()));
                AlertDialog dialog = builder.create();
                dialog.show();
                
            }
        }
    });
    
    Button buttonss = (Button) findViewById(R.id.saveButton);
    buttonss.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // Saves both values directly, without the confirmation that leaving the screen shows.
            updateSetting(null);
        }
    });
  }
  
  public void populateMenu(Menu menu) {

      menu.setQwertyMode(true);

              MenuItem item1 = menu.add(0, MenuMelOn, 0, "MelOn");
              item1.setAlphabeticShortcut('m');
              item1.setIcon(R.drawable.menu_melon);
              
              MenuItem item2 = menu.add(0, MenuNowPlaying, 1, "Setting");
              item2.setAlphabeticShortcut('n');
              item2.setIcon(R.drawable.setting_icon);
              MenuItem item3 = menu.add(0, MenuAbout, 2, "About");
              item3.setAlphabeticShortcut('a');
              item3.setIcon(R.drawable.iconmelon);
              MenuItem item4 = menu.add(0, MenuClose, 3, "Close");
              item4.setAlphabeticShortcut('c');
              item4.setIcon(R.drawable.menu_close);
              
          
      }
  
  @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
  
  /**
   * Returns true only for the four menu ids above, so onOptionsItemSelected can fall back to the
   * superclass.
   */
  public boolean applyMenuChoice(final MenuItem item) {
      switch (item.getItemId()) {
      
          
      case MenuMelOn:
          menuFunction.doMenuMelon();
          return true;
          
      case MenuNowPlaying:
          menuFunction.doMenuSetting();
          return true;
          
      case MenuClose:
          menuFunction.doMenuClose();
          return true;
      
      case MenuAbout:
          menuFunction.doMenuAbout();
          return true;
      }
  
      return false;
      }
  
  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
      // Handle item selection
      switch (item.getItemId()) {

      // The action bar's up button goes through onBackPressed, so unsaved changes are also
      // prompted for there.
      case android.R.id.home:
          onBackPressed();
          return true;
          
      default:
          return applyMenuChoice(item) || super.onOptionsItemSelected(item);
      }
  }
  
  @Override
  public void onBackPressed(){
      // Ask to save only when something was changed
      if (setLimit == Integer.valueOf(page.getSelectedItem().toString()) 
              && downloadStreamOptimize == optimizedCheck.isChecked()) {
          finish();
      } else {
          showSaveDialog(null);
      }
  }
  
  /**
   * The database is opened with the application context and closed before returning; only the
   * first row is read, column 0 as the page size and column 1 as the bitrate. Before Honeycomb the
   * activity manages the cursor, from Honeycomb on it is closed here.
   */
  public static int[] getSetting(Activity active) {
      TodoDbAdapter db=new TodoDbAdapter(active.getApplicationContext()); 
      int[] setting = new int[] {20,128};
      db.open();
      Cursor c = db.getSetting();
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) 
          active.startManagingCursor(c);
      if (c.moveToFirst()) {
          setting[0] = c.getInt(0);
          setting[1] = c.getInt(1);
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
          c.close();
      db.close();
      return setting;
  }

  /**
   * Row 1 is updated with the selected page size and the unchanged bitrate; because of &&, the
   * preference is only committed if the database update succeeded. On success the OK button closes
   * the screen, on failure it stays open.
   */
  public void updateSetting(final Class<?> page){
      db.open();
      if(db.updateSetting(1, Integer.valueOf(this.page.getSelectedItem().toString()), setBit) &&
              melonPref.edit().putBoolean("optimized", optimizedCheck.isChecked()).commit()){
          
          
          AlertDialog.Builder pesan;
          pesan = new AlertDialog.Builder(this);
          pesan.setMessage("Save success")
                  .setCancelable(false)
                  .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int id) {
                          Setting.this.finish();
                          return;
                      }

                  });
          alert = pesan.create();
          alert.show();
      }else{
          AlertDialog.Builder pesan;
          pesan = new AlertDialog.Builder(this);
          pesan.setMessage("Save failed")
                  .setCancelable(false)
                  .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int id) {
                          return;
                      }
                  });
          alert = pesan.create();
          alert.show();
      }    
      
      db.close();
  }
  
  /**
   * Yes saves through updateSetting, which closes the screen only on success; No closes the screen
   * and discards the changes.
   */
  public void showSaveDialog(final Class<?> page){
      AlertDialog.Builder pesan;
      pesan = new AlertDialog.Builder(this);
      pesan.setMessage("Do you want to save your changes ? Yes / No")
              .setCancelable(false)
              .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                      updateSetting(page);
                  }
              }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                      Setting.this.finish();
                      return;
                  }
              });
      alert = pesan.create();
      alert.show();
  }
}
