/*
 * Exposes one SQLite table through a ContentProvider. A uri either names the whole table or one
 * row by id; match resolves it or throws for anything else. Every query, update and delete goes
 * through selection, which narrows a row uri to its id. Every write notifies observers, so cursors
 * registered with setNotificationUri hear about changes.
 */
package com.lorvidor.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.lorvidor.db.tables.TablePromo;

/**
 * The promo rows of "melon_db" for the push service and the promo screens
 * (content://com.synetra.db.melon.PromoContentProvider/promo and promo/#).
 */
public class PromoContentProvider extends ContentProvider {

	public static final String AUTHORITY = "com.synetra.db.melon.PromoContentProvider";
	private static final int PROMOS = 1;
	private static final int PROMO_ID = 2;
	/**
	 * With NO_MATCH as the root code, any uri not added below yields -1, which match turns into an
	 * IllegalArgumentException.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		URI_MATCHER.addURI(AUTHORITY, TablePromo.PATH_PROMO, PROMOS);
		URI_MATCHER.addURI(AUTHORITY, TablePromo.PATH_PROMO_ID, PROMO_ID);
	}

	private TodoDatabaseHelper dbHelper;

	@Override
	public boolean onCreate() {
		// Only the helper is fetched here; SQLiteOpenHelper opens the database on the first
		// getReadableDatabase or getWritableDatabase call. Returning true reports that the
		// provider loaded.
		dbHelper = TodoDatabaseHelper.getInstance(getContext());
		return true;
	}

	private static int match(Uri uri) {
		int match = URI_MATCHER.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return match;
	}

	/** The selection, narrowed to the row of a promo/# uri. */
	private static String selection(Uri uri, String selection) {
		// match throws for an unknown uri, so query, update and delete all reject it with
		// IllegalArgumentException before touching the database.
		if (match(uri) == PROMOS) {
			return selection;
		}
		// parseId takes the last path segment as the id, so promo/7 with selection "x = 1" becomes
		// the id column = 7 AND (x = 1). The parentheses keep an OR in the caller's selection from
		// escaping the id filter.
		String byId = TablePromo._ID + " = " + ContentUris.parseId(uri);
		return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
	}

	@Override
	public String getType(Uri uri) {
		return match(uri) == PROMOS ? TablePromo.CONTENT_TYPE : TablePromo.CONTENT_ITEM_TYPE;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TablePromo.TABLE_NAME);
		// An empty or null sortOrder falls back to the table's default order; no grouping or
		// having is applied.
		Cursor c = qb.query(dbHelper.getReadableDatabase(), projection, selection(uri, selection), selectionArgs, null, null,
				TextUtils.isEmpty(sortOrder) ? TablePromo.DEFAULT_SORT_ORDER : sortOrder);
		// Registers the cursor to be told of changes announced through notifyChange for this uri.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (match(uri) != PROMOS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		long rowId = dbHelper.getWritableDatabase().insert(TablePromo.TABLE_NAME, null, values);
		// SQLiteDatabase.insert returns -1 on failure, which is turned into an SQLException
		// instead of a uri with a negative id.
		if (rowId < 0) {
			throw new SQLException("Failed to insert row into " + uri);
		}
		// The returned and notified uri is built from CONTENT_ID_URI_BASE and the new row id, not
		// from the uri passed in.
		Uri row = ContentUris.withAppendedId(TablePromo.CONTENT_ID_URI_BASE, rowId);
		getContext().getContentResolver().notifyChange(row, null);
		return row;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = dbHelper.getWritableDatabase().update(TablePromo.TABLE_NAME, values, selection(uri, selection), selectionArgs);
		// Notifies even when count is 0, so observers may reload after an update that changed
		// nothing; delete does the same.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = dbHelper.getWritableDatabase().delete(TablePromo.TABLE_NAME, selection(uri, selection), selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
