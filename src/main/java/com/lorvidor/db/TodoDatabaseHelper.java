/*
 * Opens and versions the app's SQLite database through SQLiteOpenHelper. onCreate runs each table
 * definition below and then the promo table's own creation. onUpgrade either adds just the promo
 * table to a version 5 database or drops every known table and rebuilds through onCreate.
 * getInstance hands out one shared helper built on the application context.
 */
package com.lorvidor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorvidor.db.tables.TablePromo;
import com.lorvidor.util.LogWrapper;

public class TodoDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Names the file on disk. Changing it opens a new empty database instead of upgrading the
	 * existing one.
	 */
	private static final String DATABASE_NAME = "melon_db";
	private static final String TAG = "TodoDatabaseHelper";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, with the stored version
	 * as oldVersion. A new version needs a matching case there, or existing data falls into the
	 * drop-and-rebuild default.
	 */
	private static final int DATABASE_VERSION = 6;
	/**
	 * Shared helper returned by getInstance, created on the first call.
	 */
	private static TodoDatabaseHelper mInstance = null;

	// Table 
	private static final String DATABASE_TABLE_SONG = "create table tb_song (song_id int primary key, "
			+ "song_name varchar(100), artist_id int, artist_name varchar(100), "
			+ "genre_id int, genre varchar(100), album_id int, album_name varchar(100), " 
			+ "play_time int, download_status int, textlyric varchar(10),create_date DATETIME DEFAULT CURRENT_TIMESTAMP, play_count int DEFAULT 0, play_date DATETIME, user_id int);";
	
	/**
	 * Same song columns as tb_song plus slf_path and message.
	 */
	private static final String DATABASE_TABLE_SONG_DOWNLOAD = "create table tb_song_download (song_id int primary key, "
			+ "song_name varchar(100), artist_id int, artist_name varchar(100), "
			+ "genre_id int, genre varchar(100), album_id int, album_name varchar(100), " 
			+ "play_time int, download_status int, textlyric varchar(10),create_date DATETIME DEFAULT CURRENT_TIMESTAMP, play_count int DEFAULT 0, "
			+ "play_date DATETIME, user_id int, slf_path varchar(100), message varchar(50));";
	
	/**
	 * Lacks textlyric and user_id but adds pos, which defaults to 0.
	 */
	private static final String DATABASE_TABLE_SONG_PLAYING = "create table tb_song_playing (song_id int primary key, "
			+ "song_name varchar(100), artist_id int, artist_name varchar(100), "
			+ "genre_id int, genre varchar(100), album_id int, album_name varchar(100), " 
			+ "play_time int, download_status int, create_date DATETIME DEFAULT CURRENT_TIMESTAMP, play_count int DEFAULT 0, play_date DATETIME,pos int DEFAULT 0);";
	
	/**
	 * Same columns as tb_song except that textlyric is wider, varchar(50).
	 */
	private static final String DATABASE_TABLE_SONG_NOW_PLAYING = "create table tb_song_now_playing (song_id int primary key, "
			+ "song_name varchar(100), artist_id int, artist_name varchar(100), "
			+ "genre_id int, genre varchar(100), album_id int, album_name varchar(100), " 
			+ "play_time int, download_status int, textlyric varchar(50),create_date DATETIME DEFAULT CURRENT_TIMESTAMP, play_count int DEFAULT 0, play_date DATETIME, user_id int);";
	
	private static final String DATABASE_TABLE_USER = "create table tb_user (user_id int primary key, " 
			+ "imsi varchar(15), drm_status int, mp3_status int, stream_status int, log_status int, auto_login int);";
	
	private static final String DATABASE_TABLE_PLAYLIST = "create table tb_playlist (playlist_id integer primary key AUTOINCREMENT, "
			+ "playlist_name varchar(100));";
	
	/**
	 * Refers to playlists and songs through plain id columns with no foreign key, so deleting a
	 * playlist leaves its detail rows in place.
	 */
	private static final String DATABASE_TABLE_PLAYLIST_DETAIL = "create table tb_playlist_detail (playlist_detail_id integer primary key AUTOINCREMENT, " 
			+ "playlist_id int, song_id int);";
	
	private static final String DATABASE_TABLE_SETTING = "create table tb_setting (setting_id int primary key, " 
			+ "set_limit int, set_bit int);";
	
	private static final String DATABASE_TABLE_FAVORITE = "create table tb_song_favorite (song_id int primary key, "
			+ "song_name varchar(100), artist_name varchar(100), album_name varchar(100), play_time int);";
	
	private static final String DATABASE_TABLE_TOP100 = "create table tb_song_top100 (song_id int primary key, "
			+ "song_name varchar(100), artist_name varchar(100), album_name varchar(100), " 
			+ "play_time int);";
	
	private static final String DATABASE_TABLE_STREAMING = "create table tb_song_streaming (song_id int primary key, "
			+ "song_name varchar(100), artist_id int, artist_name varchar(100), "
			+ "genre_id int, genre varchar(100), album_id int, album_name varchar(100), " 
			+ "play_time int, text_lyric varchar(10), pos int DEFAULT 0, play_date DATETIME);";
	
	private static final String DATABASE_TABLE_GENRE_NEW = "create table tb_song_genre_new (song_id int primary key, "
			+ "song_name varchar(100), artist_name varchar(100), album_name varchar(100), " 
			+ "genre_id int, play_time int);";
	
	private static final String DATABASE_TABLE_GENRE = "create table tb_song_genre (song_id int primary key, "
			+ "song_name varchar(100), artist_name varchar(100), album_name varchar(100), " 
			+ "genre_id int, play_time int);";
	
	private static final String DATABASE_TABLE_CATEGORY = "create table tb_song_cat (genre_id int primary key, genre_name varchar(100));";
	
	/**
	 * Keyed by its own autoincrement id with no unique constraint, so the same genre pair can
	 * appear more than once.
	 */
	private static final String DATABASE_TABLE_CATEGORY_DETAIL = "create table tb_song_cat_detail (idgen integer primary key AUTOINCREMENT, genre_id_cat int, genre_id int, genre_name varchar(100));";
	
	
	/**
	 * The only column is the primary key, so each total value can appear at most once.
	 */
	private static final String DATABASE_TABLE_TOTAL_PLAYTIME = "create table tb_total_playtime (total int primary key);";
	
	
	/**
	 * Wraps the application context rather than the caller's, so the shared helper does not keep
	 * the caller alive.
	 */
	public static TodoDatabaseHelper getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new TodoDatabaseHelper(ctx.getApplicationContext());
        }
        return mInstance;
    }
	
	/**
	 * Public, so code can also build separate helpers beside the shared instance.
	 */
	public TodoDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase database) {
		LogWrapper.i(TAG,"onCreate SQLiteDatabase:" +database);
		
		// Table
		database.execSQL(DATABASE_TABLE_SONG);
		database.execSQL(DATABASE_TABLE_SONG_DOWNLOAD);
		database.execSQL(DATABASE_TABLE_SONG_PLAYING);
		database.execSQL(DATABASE_TABLE_SONG_NOW_PLAYING);
		database.execSQL(DATABASE_TABLE_USER);
		database.execSQL(DATABASE_TABLE_PLAYLIST);
		database.execSQL(DATABASE_TABLE_PLAYLIST_DETAIL);
		database.execSQL(DATABASE_TABLE_SETTING);
		database.execSQL(DATABASE_TABLE_FAVORITE);
		database.execSQL(DATABASE_TABLE_TOP100);
		database.execSQL(DATABASE_TABLE_STREAMING);
		database.execSQL(DATABASE_TABLE_GENRE_NEW);
		database.execSQL(DATABASE_TABLE_GENRE);
		database.execSQL(DATABASE_TABLE_CATEGORY);
		database.execSQL(DATABASE_TABLE_CATEGORY_DETAIL);
		database.execSQL(DATABASE_TABLE_TOTAL_PLAYTIME);
		
		// The promo table is created by TablePromo rather than here. The version 5 upgrade makes
		// the same call, so new and upgraded databases get it the same way.
		TablePromo.onCreate(database);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		LogWrapper.i("" + TodoDatabaseHelper.class.getName(), "Upgrading database from version "+ oldVersion + " to " + newVersion);
		
		// Example: going from 5 to 6 adds only the promo table and keeps all other data. Going
		// from 4 to 6 reaches the default branch, drops all seventeen tables and recreates them
		// empty. Case 5 stops at its break, so a later version needs its own step for databases
		// coming from 5.
		if (newVersion > oldVersion) {
			switch (oldVersion) {
				
				case 5:
					TablePromo.onCreate(database);
					break;
				default:
					LogWrapper.i(TAG, "Unknown version " + oldVersion
							+ ". Creating new database.");
					// Every table created above must appear in this list. The create statements
					// have no IF NOT EXISTS, so onCreate would fail on a leftover table.
					database.execSQL("DROP TABLE IF EXISTS tb_song");
					database.execSQL("DROP TABLE IF EXISTS tb_song_download");
					database.execSQL("DROP TABLE IF EXISTS tb_song_playing");
					database.execSQL("DROP TABLE IF EXISTS tb_song_now_playing");
					database.execSQL("DROP TABLE IF EXISTS tb_user");
					database.execSQL("DROP TABLE IF EXISTS tb_playlist");
					database.execSQL("DROP TABLE IF EXISTS tb_playlist_detail");
					database.execSQL("DROP TABLE IF EXISTS tb_setting");
					database.execSQL("DROP TABLE IF EXISTS tb_song_favorite");
					database.execSQL("DROP TABLE IF EXISTS tb_song_top100");
					database.execSQL("DROP TABLE IF EXISTS tb_song_streaming");
					database.execSQL("DROP TABLE IF EXISTS tb_song_genre_new");
					database.execSQL("DROP TABLE IF EXISTS tb_song_genre");
					database.execSQL("DROP TABLE IF EXISTS tb_song_cat");
					database.execSQL("DROP TABLE IF EXISTS tb_song_cat_detail");
					database.execSQL("DROP TABLE IF EXISTS tb_total_playtime");
					
					database.execSQL("DROP TABLE IF EXISTS promo");
					// Rebuilds from the same definitions as a fresh install.
					onCreate(database);
			}
		} else {
			// Only logs. The stored tables are left as they are.
			LogWrapper.i(TAG, "Don't know how to downgrade. Will not touch database and hope they are compatible.");
		}
	}
}
