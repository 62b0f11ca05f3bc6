/*
 * Manages a private SQLite database named by DB_NAME that holds a genre lookup table, a per-song
 * content-type table and a user table read for two status flags. Every public operation gets its
 * handle from OpenDB, which delegates to initialize and stores the handle in the shared myDB
 * field. It then runs its statements and closes the handle, so no connection stays open between
 * calls. initialisasiDB creates the genreref and tbContentType tables and has to run before the
 * lookups can succeed. getGenre fills genreref with a fixed list through initGenre when its first
 * lookup throws.
 */
package com.lorvidor.fermyth.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorvidor.util.LogWrapper;

public class dbFunct
{
	private static final String TAG = "dbFunct";
	Context mContext;
	/**
	 * File name passed to openOrCreateDatabase, and also the name appended to the fixed path in
	 * checkDB.
	 */
	String DB_NAME = "melon_db";
	/**
	 * Reassigned by initialize and by checkDB; checkDrmType, getContentType and getGenre work
	 * through this field, while deleteType, insertType and initialisasiDB keep a local handle
	 * instead.
	 */
	SQLiteDatabase myDB = null;
	public dbFunct( Context c)
	{
		mContext = c;
	}
	public SQLiteDatabase OpenDB()
	{
		SQLiteDatabase mydb = initialize();
		return mydb;
	}
	/**
	 * Reports whether the file at a fixed path can be opened read-only: true after opening and
	 * closing it, false with the exception logged on any failure; unlike initialize it never
	 * creates the file.
	 */
	public boolean checkDB()
	{
		boolean hasil = true;
		try
		{
			String myPath = "data/data/com.lorvidor.http/databases/";
	        myDB = SQLiteDatabase.openDatabase(myPath + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
	        myDB.close();
		}
		catch( Exception e)
		{
			LogWrapper.e(TAG, "Exception Occurred : " + e.getMessage(), e);

			hasil = false;
		}
		return hasil;
	}
	/**
	 * Returns {drm_status, mp3_status} from the first row that tb_user yields; both entries start
	 * at 1, so a table with no rows gives {1, 1}, and a missing tb_user makes rawQuery throw to
	 * the caller.
	 */
	public int[] checkDrmType( int UserID )
	{
		int hasil[] = new int[2];
		myDB = OpenDB();
		hasil[0] = 1;
		hasil[1] = 1;
		String sql = "SELECT drm_status, mp3_status FROM tb_user";
		Cursor c = myDB.rawQuery( sql, null );
		if ( c != null && c.moveToFirst() )
		{
			hasil[0] = c.getInt(0);
			hasil[1] = c.getInt(1);
		}
		myDB.close();
		c.close();
		myDB.close();
		return hasil;
	}
	/**
	 * Opens the database in the app's private database directory, creating an empty file if none
	 * exists, and stores the handle in myDB before returning it.
	 */
	public SQLiteDatabase initialize()
	{
		myDB = mContext.openOrCreateDatabase(DB_NAME, 
			    Context.MODE_PRIVATE, null);
		return myDB;
	}
	/**
	 * IF NOT EXISTS in both statements lets this run repeatedly without error and leaves existing
	 * rows in place.
	 */
	public void initialisasiDB()
	{
		SQLiteDatabase mydb = OpenDB();
		CreateGenreTable(mydb);
		CreateContentTypeTable(mydb);
		mydb.close();
	}
	/**
	 * GenreID is the primary key, so inserting an id that is already present fails; initGenre
	 * therefore throws on its first row when the table already holds that row.
	 */
	private void CreateGenreTable( SQLiteDatabase mydb)
	{
		String sql = "CREATE TABLE IF NOT EXISTS genreref (" +
				"GenreID varchar(11) NOT NULL," +
				"GenreName varchar(50) NOT NULL," +
				"PRIMARY KEY (GenreID))";
		mydb.execSQL(sql);
	}
	/**
	 * No key or unique constraint, so insertType can add several rows for one SongID and ambilType
	 * reads whichever row the query returns first.
	 */
	private void CreateContentTypeTable( SQLiteDatabase mydb)
	{
		String sql = "CREATE TABLE IF NOT EXISTS tbContentType (" +
				"SongID varchar(11) NOT NULL," +
				"ContentType varchar(10) NOT NULL)";
		mydb.execSQL(sql);
	}
	/**
	 * The result of moveToFirst is not checked, so an id with no row makes getString throw;
	 * getGenre treats that exception as a failed lookup. The finally block closes the cursor
	 * whether or not getString throws.
	 */
	private String ambilGenre( SQLiteDatabase mydb, String id)
	{
		String sql = "SELECT GenreName FROM genreref WHERE GenreID = ?";
		Cursor c = mydb.rawQuery(sql, new String[] { String.valueOf(id) });
		String hasil = "";
		try
		{
			if ( c != null )
			{
				c.moveToFirst();
				hasil = c.getString(0);
			}
		}
		finally
		{
			c.close();
		}
		return hasil;
	}
	/**
	 * Same pattern as ambilGenre: an unknown SongID makes getString throw, and the cursor is
	 * closed in finally either way.
	 */
	private String ambilType( SQLiteDatabase mydb, String id)
	{
		String sql = "SELECT ContentType FROM tbContentType WHERE SongID = ?";
		Cursor c = mydb.rawQuery(sql, new String[] { String.valueOf(id) });
		String hasil = "";
		try
		{
			if ( c != null )
			{
				c.moveToFirst();
				hasil = c.getString(0);	
			}
		}
		finally
		{
			c.close();
		}
		return hasil;
	}
	/**
	 * Deletes every row for songID and returns true even when no row matched; it returns false
	 * only if execSQL throws, after logging the exception.
	 */
	public boolean deleteType( String songID )
	{
		boolean hasil = true;
		SQLiteDatabase mydb = OpenDB();
		String sql = "DELETE FROM tbContentType "+
				"WHERE SongID = ?";
		try
		{
			mydb.execSQL(sql, new Object[] { String.valueOf(songID) });
			mydb.close();
		}
		catch ( Exception e )
		{  
			LogWrapper.e(TAG, "Exception Occurred : " + e.getMessage(), e);

		  
			hasil = false;
		}
		return hasil;
	}
	/**
	 * Returns true whenever it returns at all; an SQL error escapes to the caller as an unchecked
	 * exception.
	 */
	public boolean insertType( String songID, String Type )
	{
		SQLiteDatabase mydb = OpenDB();
		String sql = "INSERT INTO tbContentType "+
				"(SongID, ContentType) VALUES (?, ?)";
		mydb.execSQL(sql, new Object[] { String.valueOf(songID), String.valueOf(Type) });
		mydb.close();
		return true;
	}
	/**
	 * Any exception from the lookup, including a SongID with no row, is swallowed and yields an
	 * empty string.
	 */
	public String getContentType( String SongID )
	{
		myDB = OpenDB();
		String hasil = "";
		try
		{
			hasil = ambilType(myDB, SongID);
		}
		catch( Exception e)
		{
		}
		myDB.close();
		return hasil;
	}
	/**
	 * If the first lookup throws, initGenre inserts the fixed list and the lookup is retried on
	 * the same handle. Example: on an empty genreref, getGenre("20") seeds the rows and returns
	 * Barat. On a seeded table an unknown id such as "9" fails, initGenre then fails on the
	 * duplicate '10', and the result is "Genre Name".
	 */
	public String getGenre( String id )
	{
		myDB = OpenDB();
		String hasil;
		try
		{
			hasil = ambilGenre(myDB, id);
			
		}
		catch(Exception e)
		{
			// Lookup failed: seed the genre table and try again
			try
			{
				initGenre(myDB);
				hasil = ambilGenre(myDB, id);
			}
			catch(Exception e2)
			{
				LogWrapper.e(TAG, "Exception Occurred : " + e2.getMessage(), e2);
				hasil = "Genre Name";
			}
		}
		myDB.close();
		return hasil;
	}
	/**
	 * data must be a complete parenthesised VALUES tuple such as ('10', 'Indonesia'); it is
	 * concatenated into the statement text rather than bound as a parameter.
	 */
	private void execInsert( String data, SQLiteDatabase mydb )
	{
		String sql = "INSERT INTO genreref "+
				"(GenreID, GenreName) VALUES "+data;
		mydb.execSQL(sql);
	}
	/**
	 * Each row is its own statement with no enclosing transaction, so a failure part way keeps the
	 * rows already inserted; the exception is logged and rethrown so that getGenre falls back.
	 */
	private void initGenre( SQLiteDatabase mydb )  throws Exception
	{
		
		try 
		{
			// Names repeat under different ids, for example Pop under 100010, 200010 and 301010,
			// so a genre name does not identify a single id.
			execInsert("('10', 'Indonesia')", mydb);
			execInsert("('20', 'Barat') ", mydb);
			execInsert("('3010', 'Korea') ", mydb);
			execInsert("('3020', 'Jepang') ", mydb);
			execInsert("('3030', 'Chinese') ", mydb);
			execInsert("('40', 'Religi') ", mydb);
			execInsert("('50', 'Indie') ", mydb);
			execInsert("('60', 'Traditional') ", mydb);
			execInsert("('70', 'Soundtrack') ", mydb);
			execInsert("('80', 'Klasik') ", mydb);
			execInsert("('100010', 'Pop')", mydb);
			execInsert("('100015', 'Dance')", mydb);
			execInsert("('100020', 'Jazz')", mydb);
			execInsert("('100025', 'R&B')", mydb);
			execInsert("('100030', 'Rock')", mydb);
			execInsert("('100035', 'Reggae')", mydb);
			execInsert("('100040', 'Rap&Hiphop')", mydb);
			execInsert("('100045', 'Dangdut')", mydb);
			execInsert("('200010', 'Pop')", mydb);
			execInsert("('200015', 'Dance')", mydb);
			execInsert("('200020', 'Jazz')", mydb);
			execInsert("('200025', 'R&B')", mydb);
			execInsert("('200030', 'Rock')", mydb);
			execInsert("('200035', 'Reggae')", mydb);
			execInsert("('200040', 'Rap&Hiphop')", mydb);
			execInsert("('30', 'MusikAsia')", mydb);
			execInsert("('301010', 'Pop')", mydb);
			execInsert("('301015', 'Dance')", mydb);
			execInsert("('301020', 'Jazz')", mydb);
			execInsert("('301025', 'R&B')", mydb);
			execInsert("('301030', 'Rock')", mydb);
			execInsert("('301035', 'Reggae')", mydb);
			execInsert("('301040', 'Rap&Hiphop')", mydb);
			execInsert("('302010', 'Pop')", mydb);
			execInsert("('302015', 'Dance')", mydb);
			execInsert("('302020', 'Jazz')", mydb);
			execInsert("('302025', 'R&B')", mydb);
			execInsert("('302030', 'Rock')", mydb);
			execInsert("('302035', 'Reggae')", mydb);
			execInsert("('302040', 'Rap&Hiphop')", mydb);
			execInsert("('303010', 'Pop')", mydb);
			execInsert("('303015', 'Dance')", mydb);
			execInsert("('303020', 'Jazz')", mydb);
			execInsert("('303025', 'R&B')", mydb);
			execInsert("('303030', 'Rock')", mydb);
			execInsert("('303035', 'Reggae')", mydb);
			execInsert("('303040', 'Rap&Hiphop')", mydb);
			execInsert("('400010', 'Muslim')", mydb);
			execInsert("('400015', 'Kristen')", mydb);
			execInsert("('400020', 'Budha')", mydb);
			execInsert("('400025', 'Hindu')", mydb);
			execInsert("('500010', 'Pop')", mydb);
			execInsert("('500015', 'Dance')", mydb);
			execInsert("('500020', 'Jazz')", mydb);
			execInsert("('500025', 'R&B')", mydb);
			execInsert("('500030', 'Rock')", mydb);
			execInsert("('500035', 'Reggae')", mydb);
			execInsert("('500040', 'Rap&Hiphop')", mydb);
			execInsert("('600010', 'Keroncong')", mydb);
			execInsert("('600015', 'Melayu')", mydb);
			execInsert("('600020', 'PopBatak')", mydb);
			execInsert("('600025', 'PopJawa')", mydb);
			execInsert("('700010', 'LocalMovie')", mydb);
			execInsert("('700015', 'ForeignMovie')", mydb);
			execInsert("('700020', 'TelevisionSeries')", mydb);
			execInsert("('700025', 'Musical')", mydb);
			execInsert("('800010', 'Klasik')", mydb);
			execInsert("('800015', 'Crossover')", mydb);
			execInsert("('800020', 'Vocal')", mydb);
			execInsert("('302045', 'Soundtrack')", mydb);
			execInsert("('303045', 'Soundtrack')", mydb);
			execInsert("('200045', 'Blues')", mydb);
			execInsert("('200050', 'Country')", mydb);
			execInsert("('200055', 'Alternative')", mydb);
			execInsert("('200060', 'EasyListening')", mydb);
			execInsert("('200065', 'Kids*')", mydb);
			execInsert("('301045', 'Soundtrack')", mydb);
			execInsert("('3040', 'India')", mydb);
		} 
		catch (Exception e)
		{
			LogWrapper.e(TAG, "Exception Occurred : " + e.getMessage(), e);
			
			throw e;
		}
	}
	/**
	 * Returns an empty string without touching the database.
	 */
	public String getDataList( )
	{
		String hasil = "";
		
		return hasil;
	}
}
