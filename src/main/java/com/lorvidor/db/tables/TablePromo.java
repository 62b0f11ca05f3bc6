package com.lorvidor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.lorvidor.util.LogWrapper;

import java.util.HashMap;

/**
 * Defines the promo table, its columns and content URIs.
 */
public final class TablePromo implements BaseColumns {

    /**
     * This class cannot be instantiated
     */
    private TablePromo() {
    }

    /**
     * Table name
     */
    public static final String TABLE_NAME = "promo";

    /**
     * Column for promo title
     */
    public static final String COLUMN_NAME_TITLE = "title";

    /**
     * Column for promo subject
     */
    public static final String COLUMN_NAME_SUBJECT = "subject";

    /**
     * Column for promo description
     */
    public static final String COLUMN_NAME_DESC = "desc";

    /**
     * Column for link to promo detail
     */
    public static final String COLUMN_NAME_DESC_URL = "desc_url";

    /**
     * Flag to indicate whether the description data for this promo is already loaded or not
     */
    public static final String COLUMN_NAME_DESC_LOADED_FLAG = "desc_loaded";

    /**
     * Link to promo image
     */
    public static final String COLUMN_NAME_IMG_URL = "img_url";

    /**
     * Column for flag indicating whether this promo item has been read or not
     */
    public static final String COLUMN_NAME_READ_FLAG = "read_flag";

    /**
     * The timestamp for when the promo was inserted
     * <P>
     * Type: INTEGER (seconds since epoch)
     * </P>
     */
    public static final String COLUMN_NAME_INSERT_DATE = "inserted";
    
    /**
     * The timestamp for when the promo was last modified
     * <P>
     * Type: INTEGER (seconds since epoch)
     * </P>
     */
    public static final String COLUMN_NAME_MODIFY_DATE = "modified";

    /**
     * The default sort order for this table
     */
    public static final String DEFAULT_SORT_ORDER = COLUMN_NAME_INSERT_DATE + " DESC";

    /**
     * MIME type for a list of promos.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.ixnelin.melon.promo";

    /**
     * MIME type for a single promo.
     */
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.ixnelin.melon.promo";

    /**
     * Title and desc are NOT NULL with default 'n/a', so an insert that leaves them out stores
     * 'n/a', while an explicit null fails the constraint. Both flags start at 0. Both timestamps
     * default to the insert time in seconds; modified is not refreshed on update, so callers must
     * set it themselves.
     */
    private static final String CREATE_TABLE =
        "CREATE TABLE " 
            + TABLE_NAME + " ("
            + _ID + " INTEGER PRIMARY KEY," 
            + COLUMN_NAME_TITLE + " TEXT NOT NULL DEFAULT 'n/a'," 
            + COLUMN_NAME_SUBJECT + " TEXT NULL," 
            + COLUMN_NAME_DESC + " TEXT NOT NULL DEFAULT 'n/a',"
            + COLUMN_NAME_DESC_URL + " TEXT NULL,"
            + COLUMN_NAME_DESC_LOADED_FLAG + " INTEGER DEFAULT 0," 
            + COLUMN_NAME_IMG_URL + " TEXT NULL," 
            + COLUMN_NAME_READ_FLAG + " INTEGER DEFAULT 0," 
            + COLUMN_NAME_INSERT_DATE + " INTEGER DEFAULT (strftime('%s', 'now'))," 
            + COLUMN_NAME_MODIFY_DATE + " INTEGER DEFAULT (strftime('%s', 'now'))" 
            + ");";
    
    /**
     * Content Provider URI scheme
     */
    private static final String SCHEME = "content://";

    /**
     * Path URI to promo
     */
    public static final String PATH_PROMO = "promo";

    /**
     * Path URI to promo with id placeholder
     */
    public static final String PATH_PROMO_ID = "promo/#";

    /**
     * Position of ID in the PATH_PROMO_ID
     */
    public static final int PROMO_ID_PATH_POSITION = 1;

    /**
     * Full URI to promo
     */
    public static final Uri CONTENT_URI = Uri.parse(SCHEME + "com.synetra.db.melon.PromoContentProvider" + "/" + PATH_PROMO);

    /**
     * Base URI by appending ID to it
     */
    public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + "com.synetra.db.melon.PromoContentProvider" + "/" + PATH_PROMO + "/");

    /**
     * URI to promo with ID placeholder
     */
    public static final Uri CONTENT_ID_URI_PATTERN = Uri.parse(SCHEME + "com.synetra.db.melon.PromoContentProvider" + "/" + PATH_PROMO_ID);


    /**
     * The default projection for table promo
     */
    public static final String[] ALL_COLUMNS = new String[] {
        _ID,                    // Projection position 0, the promo's id
        COLUMN_NAME_TITLE,      // Projection position 1, the promo's title
        COLUMN_NAME_SUBJECT,    // Projection position 2, the promo's subject
        COLUMN_NAME_DESC,       // Projection position 3, the promo's description
        COLUMN_NAME_DESC_URL,   // Projection position 4, the link to promo detail
        COLUMN_NAME_DESC_LOADED_FLAG,   // Projection position 5, the promo's description data has already been loaded
        COLUMN_NAME_IMG_URL,    // Projection position 6, the url for promo image
        COLUMN_NAME_READ_FLAG,  // Projection position 7, flag indicating whether the promo is already read or not
        COLUMN_NAME_INSERT_DATE,    // Projection position 8, the timestamp when the promo was inserted
        COLUMN_NAME_MODIFY_DATE // Projection position 9, the timestamp when the promo was last modified
    };

    /**
     * Projection map that returns all columns
     */
    public static final HashMap<String, String> sPromoProjectionMap = new HashMap<String, String>();

    static {
        // Every key maps to itself, so the column names pass through unchanged. A new column must
        // be added here, to CREATE_TABLE and to ALL_COLUMNS, keeping the ALL_COLUMNS positions in
        // step with the cursor indexes.
        sPromoProjectionMap.put(_ID, _ID);
        sPromoProjectionMap.put(COLUMN_NAME_TITLE, COLUMN_NAME_TITLE);
        sPromoProjectionMap.put(COLUMN_NAME_SUBJECT, COLUMN_NAME_SUBJECT);
        sPromoProjectionMap.put(COLUMN_NAME_DESC, COLUMN_NAME_DESC);
        sPromoProjectionMap.put(COLUMN_NAME_DESC_URL, COLUMN_NAME_DESC_URL);
        sPromoProjectionMap.put(COLUMN_NAME_DESC_LOADED_FLAG, COLUMN_NAME_DESC_LOADED_FLAG);
        sPromoProjectionMap.put(COLUMN_NAME_IMG_URL, COLUMN_NAME_IMG_URL);
        sPromoProjectionMap.put(COLUMN_NAME_READ_FLAG, COLUMN_NAME_READ_FLAG);
        sPromoProjectionMap.put(COLUMN_NAME_INSERT_DATE, COLUMN_NAME_INSERT_DATE);
        sPromoProjectionMap.put(COLUMN_NAME_MODIFY_DATE, COLUMN_NAME_MODIFY_DATE);
    }

    /**
     * CREATE_TABLE has no IF NOT EXISTS, so calling this when the promo table already exists
     * throws an SQLiteException.
     */
    public static void onCreate(SQLiteDatabase db) {
        LogWrapper.i(TablePromo.class.getSimpleName(), "onCreate");
        db.execSQL(CREATE_TABLE);
    }

    /**
     * Ignores oldVersion and newVersion: any version change drops every promo row, including read
     * and loaded flags. The drop has to come before onCreate, or the create fails on the existing
     * table.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogWrapper.w(TablePromo.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

}
