/*
 * Caps the promo table at a preference-driven number of rows and cleans up after the rows it
 * removes. The constructor reads the limit once. trimPromo starts an asynchronous query for every
 * row outside the newest promoCount, and the result comes back through onQueryComplete under
 * TOKEN_PROMO_LIMIT. That handler clears each row's push notification, issues one asynchronous
 * delete for the same ids, and removes each row's image from the disc cache on a new thread.
 * countPromo goes through the same callback but only logs the row count.
 */
package com.lorvidor.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;

import com.lorvidor.db.tables.TablePromo;
import com.lorvidor.util.LogWrapper;
import com.lorvidor.util.Utils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.util.ArrayList;
import java.util.List;

public class PromoDBHelper implements NotifyingAsyncQueryHandler.AsyncQueryListener {
	private static final String TAG = "PromoDBHelper";

	/**
	 * Tokens tag each asynchronous request so the callbacks can tell which call a result belongs
	 * to, so each value must stay distinct.
	 */
	private static final int TOKEN_PROMO_COUNT = 1;
	private static final int TOKEN_PROMO_LIMIT = 2;
	private static final int TOKEN_PROMO_DELETE = 3;
	private Context ctx;
	private int promoCount;
	
	public PromoDBHelper(Context ctx) {
		this.ctx = ctx;
		SharedPreferences prefs = ctx.getSharedPreferences(
				"MelonPrefsFile", Context.MODE_PRIVATE);
		// Falls back to 25 when the preference is absent. The value is read only here, so a later
		// preference change takes effect only in a new instance.
		promoCount = prefs.getInt("NotificationMaxList", 25);
	}

	public void trimPromo() {
		LogWrapper.i(PromoDBHelper.class.getName(), "trimPromo");
		NotifyingAsyncQueryHandler async = new NotifyingAsyncQueryHandler(
				ctx.getContentResolver(), this);
		// keep only the newest promoCount rows; select the rest for removal
		String selection = "_id NOT IN (SELECT _id FROM promo ORDER BY inserted DESC limit "
				+ promoCount + ")";
		
		LogWrapper.i(PromoDBHelper.class.getName(), selection);
		// Example: with promoCount 25 and 30 rows, the subquery keeps the 25 with the latest
		// inserted value and this query returns the other 5. With 25 rows or fewer it returns
		// none.
		async.startQuery(TOKEN_PROMO_LIMIT, null, TablePromo.CONTENT_URI, TablePromo.ALL_COLUMNS, selection, null, null);
	}
	
	public void countPromo() {
		LogWrapper.i(PromoDBHelper.class.getName(), "countPromo");
		// The aggregate is aliased to _count so onQueryComplete can look the column up by that
		// name.
		String[] projection = new String[] { "count (*) AS _count" };

		NotifyingAsyncQueryHandler async = new NotifyingAsyncQueryHandler(
				ctx.getContentResolver(), this);
		async.startQuery(TOKEN_PROMO_COUNT, TablePromo.CONTENT_URI, projection);
	}

	@Override
	public void onQueryComplete(int token, Object cookie, Cursor cursor) {
		LogWrapper.i(PromoDBHelper.class.getName(), "onQueryComplete");
		// Only logged, to show which thread delivers the callback.
		boolean isUI = (Looper.myLooper() == Looper.getMainLooper()) ? true : false;
		LogWrapper.i( TAG, "On Main Thread ? "+isUI);
		
		switch (token) {
			case TOKEN_PROMO_COUNT:
				if(cursor!=null && cursor.moveToFirst()){
					int count = cursor.getInt(cursor.getColumnIndexOrThrow("_count"));
					LogWrapper.i( TAG, "Data Count : "+count);
					cursor.close();
				}
				
				break;
			case TOKEN_PROMO_LIMIT:
				if(cursor !=null){
					long id;
					String title;
					String img_url;
					// Ids and image URLs are gathered from the same rows, one entry per row
					// selected for removal.
					List<String> idti = new ArrayList<String>();
					final List<String> imgUrlList = new ArrayList<String>();
					while (cursor.moveToNext()) {
						id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
						title = cursor.getString(cursor.getColumnIndexOrThrow("title"));	
						img_url = cursor.getString(cursor.getColumnIndexOrThrow("img_url"));
						LogWrapper.i(PromoDBHelper.class.getName(), "ID : "+id +" , title : "+title);
						idti.add(String.valueOf(id));						
						imgUrlList.add(img_url);
					}
					cursor.close();
					
					// An empty id list skips the delete, since join would yield an empty IN ()
					// clause.
					if(idti.size()>0){
						//delete notification promo push
						for(String id1 : idti){
							Utils.clearPushNotification(ctx, id1);
						}
						//delete database promo
						String ids = join(idti, ",");
						LogWrapper.i(TAG, "Id List : "+ids);
						String selection = "_id IN ("+ids+")";						
						LogWrapper.i(PromoDBHelper.class.getName(), selection);
						
						NotifyingAsyncQueryHandler async = new NotifyingAsyncQueryHandler(
								ctx.getContentResolver(), this);
						async.startDelete(TOKEN_PROMO_DELETE, null, TablePromo.CONTENT_URI, selection, null);
					}
					//delete image promo
					Thread t = new Thread(new Runnable() {
			            // Runs on its own thread and reads a final list that is fully filled
			            // before start. Null URLs are skipped.
			            public void run() {
			                if(imgUrlList.size()>0){
			            		for(String img_url1 : imgUrlList){
			            			if(img_url1!=null){
			            				LogWrapper.d(TAG, "Image URL : "+img_url1);
			            				// The file is found only if this directory and hash-code
			            				// name generator match the ones the image was cached with.
			            				boolean isDeleteFileCache = DiscCacheUtil.removeFromCache(img_url1, new UnlimitedDiscCache(StorageUtils.getCacheDirectory(ctx.getApplicationContext())
			    		                , new HashCodeFileNameGenerator()));
			    		        		if(isDeleteFileCache){
			    		        			LogWrapper.d(TAG,"Success Delete Image Cache File : "+img_url1);	
			    		        		}else{
			    		        			LogWrapper.d(TAG,"Failed Delete Image Cache File : "+img_url1);
			    		        		}
			            			}
			            		}
			            	}
			            }
			        });
			        t.start();
				}
				break;
			default:
				LogWrapper.e( TAG, "Unknown Query Token");
				break;
		}

	}
	
	 /**
	  * Appends the delimiter after every item, then drops the last character; for example, [4, 7]
	  * gives 4,7, and then 4,7. Dropping one character relies on a one-character delimiter, and an
	  * empty list returns an empty string.
	  */
	 private  String join(List<String> list, String delim) {
		  StringBuilder buf = new StringBuilder();
		  for (String str : list)
		   buf.append(str).append(delim);
		  return (buf.length() > 0) ? buf.substring(0, buf.length() - 1) : "";
	 }

	/**
	 * This class starts no updates, so this is never triggered by it.
	 */
	@Override
	public void onUpdateComplete(int token, Object cookie, int result) {}

	@Override
	public void onDeleteComplete(int token, Object cookie, int result) {
		LogWrapper.i(PromoDBHelper.class.getName(), "onDeleteComplete ,Result : "+result);
	}
}
