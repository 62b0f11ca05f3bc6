/*
 * Shows the promo rows of TablePromo in a list, loaded through a CursorLoader and bound to a
 * PromoAdapter. Each time a cursor arrives, the view cross-fades between the loading spinner, the
 * list and the empty text. Tapping a row, or choosing view in its long-press menu, opens
 * PromoDetailActivity for that row's content URI and sets the row's read_flag to 1 in the
 * background; when that update completes, the push notification for that id is cleared. Choosing
 * delete asks for confirmation and then runs DeletePromoTask, which deletes the row off the UI
 * thread and clears the notification on success. The options menu is handled by a MenuFunction
 * built in each onStart from the user values stored in the "login" preferences.
 */
package com.lorvidor.http;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvidor.adapter.PromoAdapter;
import com.lorvidor.db.NotifyingAsyncQueryHandler;
import com.lorvidor.db.tables.TablePromo;
import com.lorvidor.menu.MenuFunction;
import com.lorvidor.util.LogWrapper;
import com.lorvidor.util.Utils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.ixnelin.melon.R;

public class PromoListActivity extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, NotifyingAsyncQueryHandler.AsyncQueryListener {

    private final static String TAG = "PromoListActivity";
    /**
     * Loader id; onCreateView destroys it before loadData calls initLoader, so each new view gets
     * a fresh loader from onCreateLoader.
     */
    private final static int PROMO_CURSOR_LOADER = 1;
    /**
     * Token passed to startUpdate for the read-flag update and matched in onUpdateComplete.
     */
    private final static int TOKEN_UPDATE_READ_FLAG = 2;
    private ListView listView;
    private TextView textEmpty;
    private ProgressBar loadingSpinner;
    /**
     * Fade length in milliseconds, taken from the platform's medium animation time and used for
     * both halves of the cross-fade.
     */
    private int mAnimationDuration;
    private PromoAdapter adapter;

    //setting menu
    public final static int MenuMelOn = 2;
    public final static int MenuNowPlaying = 3;
    public final static int MenuAbout = 4;
    public final static int MenuClose = 5;
    /**
     * Ids for the long-press menu, matched only in onContextItemSelected; some share numbers with
     * the options-menu ids above, which are matched in applyMenuChoice instead.
     */
    private static final int DELETE_ID = 2;
    private static final int VIEW_ID = 3;
    private static final int DEBUG_ID = 4;

    private MenuFunction menuFunction;
    /**
     * Refreshed from preferences in every onStart and passed, with logStatus, to MenuFunction;
     * both fall back to 0 when nothing is stored.
     */
    private int userId;
    private int logStatus;
    /**
     * Set in onCreateView; onStart reads through it, which relies on the view being created before
     * the fragment starts.
     */
    private SharedPreferences pref;

    public static PromoListActivity newInstance() {
        PromoListActivity fragment = new PromoListActivity();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dropping the old loader makes the initLoader call in loadData build a new one through
        // onCreateLoader rather than return a cursor the loader already held.
        getActivity().getSupportLoaderManager().destroyLoader(PROMO_CURSOR_LOADER);

        View rootView = inflater.inflate(R.layout.promo_list_activity, container, false);
        listView = (ListView) rootView.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        textEmpty = (TextView)rootView.findViewById(R.id.empty);
        loadingSpinner = (ProgressBar)rootView.findViewById(R.id.loading_spinner);
        mAnimationDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);
        // The empty text and spinner start hidden; crossfadeAnimation later checks whether the
        // spinner is still not GONE to choose which view to fade out.
        textEmpty.setVisibility(View.GONE);
        loadingSpinner.setVisibility(View.GONE);

        pref = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);

        //register context menu
        registerForContextMenu(listView);

        // Called only after listView and loadingSpinner are found, because loadData uses both.
        loadData();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        userId = pref.getInt("userId", 0);
        logStatus = pref.getInt("logStatus", 0);
        menuFunction = new MenuFunction(getActivity(), getActivity(), userId, logStatus);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapter exists only after loadData has run. Notifying it redraws the rows from the
        // cursor it already holds when the fragment comes back into view.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    //set menu
    public void populateMenu(Menu menu) {
        // Lets the alphabetic shortcuts set below trigger the items.
        menu.setQwertyMode(true);

        MenuItem melon = menu.add(0, MenuMelOn, 0, "MelOn");
        melon.setAlphabeticShortcut('m');
        melon.setIcon(R.drawable.menu_melon);

        MenuItem setting = menu.add(0, MenuNowPlaying, 1, "Setting");
        setting.setAlphabeticShortcut('n');
        setting.setIcon(R.drawable.setting_icon);

        MenuItem about = menu.add(0, MenuAbout, 2, "About");
        about.setAlphabeticShortcut('a');
        about.setIcon(R.drawable.iconmelon);

        MenuItem close = menu.add(0, MenuClose, 3, "Close");
        close.setAlphabeticShortcut('c');
        close.setIcon(R.drawable.menu_close);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared first because this runs each time the menu is prepared; without the
        // clear the four items would be added again on every opening.
        menu.clear();
        populateMenu(menu);
    }

    /**
     * Returns true for the four ids it dispatches to MenuFunction; any other id returns false, so
     * onOptionsItemSelected hands that id to the superclass.
     */
    public boolean applyMenuChoice(MenuItem item) {
        switch (item.getItemId()) {
            case MenuMelOn:
                menuFunction.doMenuMelon();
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
        if (applyMenuChoice(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, DELETE_ID, 0, R.string.delete);
        menu.add(0, VIEW_ID, 0, R.string.view);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The adapter's id for the long-pressed row, used as the promo _id. It is final so the
        // dialog listener below can capture it.
        final long promoId = info.id;

        switch (item.getItemId()) {
            case DELETE_ID: {
                // The image URL is read from the adapter when the menu item is chosen and handed
                // to DeletePromoTask together with the id.
                final String imgUrl = adapter.getImageUrl();
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setMessage(R.string.delete_promo_prompt)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                DeletePromoTask deleteTask = new DeletePromoTask(promoId, imgUrl);
                                deleteTask.execute();
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Declining only closes the prompt; no task is started.
                                dialog.cancel();
                            }
                        });
                AlertDialog prompt = dialogBuilder.create();
                prompt.show();
                return true;
            }

            case VIEW_ID:
                showPromoDetail(promoId);
                return true;

            case DEBUG_ID:
                ContentValues values = new ContentValues();
                values.put("read_flag", 0);
                getActivity().getContentResolver().update(TablePromo.CONTENT_URI, values, null, null);
                return true;
        }
        return super.onContextItemSelected(item);
    }

    private void loadData() {
        Utils.switchView(listView, loadingSpinner);
        getActivity().getSupportLoaderManager().initLoader(PROMO_CURSOR_LOADER, null, this);
        // The adapter starts with no cursor and gets one in onLoadFinished, which checks for null
        // because initLoader above runs before this line.
        adapter = new PromoAdapter(getActivity(), null, 0);
        listView.setAdapter(adapter);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // _id is included because it supplies the row id that clicks and the long-press menu pass
        // on.
        String[] projection = new String[]{
                "_id",
                "title",
                "inserted",
                "img_url",
                "read_flag",
        };
        // With no selection, arguments or sort order, every promo row is loaded in the provider's
        // default order.
        CursorLoader cursorLoader = new CursorLoader(getActivity(), TablePromo.CONTENT_URI, projection, null, null, null);
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        LogWrapper.i(TAG, "onLoadFinished");
        // The cross-fade runs before the new cursor is swapped in; swapCursor hands the adapter
        // the new data.
        crossfadeAnimation(data);
        if (adapter != null) {
            adapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Removes the cursor from the adapter once the loader resets, so the adapter no longer
        // refers to it.
        adapter.swapCursor(null);
    }

    private void crossfadeAnimation(Cursor data) {
        View showView, hideView;
        // moveToFirst is false for an empty cursor, which selects the empty-text branch.
        if (data.moveToFirst()) {
            showView = listView;
            // Example: on the first load with rows, the spinner is still visible, so the list
            // fades in while the spinner fades out; on a later load the spinner is GONE, so
            // textEmpty is the view faded out.
            hideView = loadingSpinner.getVisibility() != View.GONE ? loadingSpinner : textEmpty;
        }
        else {
            showView = textEmpty;
            // Example: if the rows are all deleted while the list is showing and the spinner is
            // GONE, textEmpty fades in and the list fades out.
            hideView = loadingSpinner.getVisibility() != View.GONE ? loadingSpinner : listView;
        }

        // Set the content view to 0% opacity but visible, so that it is visible
        // (but fully transparent) during the animation.
        ViewHelper.setAlpha(showView, 0f);
        showView.setVisibility(View.VISIBLE);

        // Animate the content view to 100% opacity, and clear any animation
        // listener set on the view.
        ViewPropertyAnimator.animate(showView)
                .alpha(1f)
                .setDuration(mAnimationDuration)
                .setListener(null);

        // Animate the hidden view to 0% opacity. After the animation ends,
        // set the loading spinner's visibility to GONE.
        ViewPropertyAnimator.animate(hideView)
                .alpha(0f)
                .setDuration(mAnimationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        loadingSpinner.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // id is the adapter's row id for the tapped position, treated as the promo _id.
        showPromoDetail(id);
    }

    private void showPromoDetail(long id) {
        Intent intent = new Intent(getActivity(), PromoDetailActivity.class);
        // The detail screen receives the row's content URI, the table URI with the id appended, as
        // its data.
        intent.setData(ContentUris.withAppendedId(TablePromo.CONTENT_URI, id));
        startActivity(intent);

        // This fragment is the listener, so the result of the update below arrives in
        // onUpdateComplete.
        NotifyingAsyncQueryHandler asyncQueryHandler = new NotifyingAsyncQueryHandler(getActivity().getContentResolver(), this);
        ContentValues values = new ContentValues();
        values.put("read_flag", 1);
        // The cookie is the id as a string, so onUpdateComplete can clear that row's notification
        // without another query; the selection limits the update to the one row with that _id.
        asyncQueryHandler.startUpdate(TOKEN_UPDATE_READ_FLAG, String.valueOf(id),
                TablePromo.CONTENT_URI,
                values,
                "_id=?",  new String[]{String.valueOf(id)});
    }

    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor) {

    }

    @Override
    public void onUpdateComplete(int token, Object cookie, int result) {
        switch (token) {
            case TOKEN_UPDATE_READ_FLAG:
                LogWrapper.i(TAG, "Update cookie : " + cookie + " Result : " + result);
                // The cookie is the id string set in showPromoDetail, which is the same form
                // DeletePromoTask uses when it clears a notification.
                Utils.clearPushNotification(getActivity(), (String)cookie);
                break;
        }
    }

    @Override
    public void onDeleteComplete(int token, Object cookie, int result) {

    }

    private class DeletePromoTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * The progress dialog is built when the task is constructed, using the fragment's activity
         * at that moment. It is shown in onPreExecute and dismissed in onPostExecute.
         */
        private final ProgressDialog dialog = new ProgressDialog(getActivity());
        private String imgUrl;
        private long  id;

        public DeletePromoTask(long id, String imgUrl) {
            this.id = id;
            this.imgUrl = imgUrl;
        }

        @Override
        protected void onPreExecute()
        {
            this.dialog.setMessage("Deleting please wait");
            // Not cancelable, so the user cannot dismiss it while the delete is running.
            this.dialog.setCancelable(false);
            this.dialog.show();
        }

        @Override
        protected Boolean doInBackground(final Void ... params)
        {
            Uri uri = ContentUris.withAppendedId(TablePromo.CONTENT_URI, id);
            ContentResolver cr = getActivity().getContentResolver();
            // The delete targets the row URI; a count above zero means a row was removed.
            int delCount = cr.delete(uri, null, null);
            Boolean result;
            if (delCount > 0) {
                LogWrapper.d(TAG, "Delete Promo with Id : " + id + " success");
                if (imgUrl != null) {
                    LogWrapper.d(TAG, "Image URL : " + imgUrl);
                    // The disc cache is built over the app's cache directory with hash-code file
                    // names so that the file for imgUrl can be found and removed. A failure here
                    // is only logged and does not change the result.
                    boolean success = DiscCacheUtil.removeFromCache(imgUrl, new UnlimitedDiscCache(StorageUtils.getCacheDirectory(getActivity().getApplicationContext()), new HashCodeFileNameGenerator()));
                    if (success) {
                        LogWrapper.d(TAG, "Success Delete Image Cache File : " + imgUrl);
                    }
                    else {
                        LogWrapper.d(TAG, "Failed Delete Image Cache File : " + imgUrl);
                    }
                }
                result = true;
            }
            else {
                // False when no row was deleted, for example when the row was already gone;
                // onPostExecute then shows the failure toast.
                result = false;
            }

            return result;
        }

        @Override
        protected void onPostExecute(final Boolean success)
        {
            // Dismissing only while the dialog is showing avoids dismissing it twice.
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }

            if (!success) {
                Toast.makeText(getActivity(), R.string.delete_promo_fail, Toast.LENGTH_SHORT).show();
            }
            else {
                // Clears the notification keyed by the id string, in the same form that
                // onUpdateComplete uses.
                Utils.clearPushNotification(getActivity(), String.valueOf(id));
            }
        }
    }
}
