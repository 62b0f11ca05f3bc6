/*
 * Wraps one writable SQLiteDatabase behind typed methods. open must run before any other call,
 * since every method uses the database field it sets. Each method issues a single insert, update,
 * delete or raw SELECT, except updatePlayStreaming, which runs an insert then an update. Song rows
 * are built by the song and chartSong builders and extended per table. Song and cache inserts
 * replace a clashing row instead of failing. Returned cursors belong to the caller, who must close
 * them. Values are bound as string arguments through args rather than spliced into the SQL.
 */
package com.lorvidor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lorvidor.bean.Song;

/**
 * Reads and writes the song, playlist, user, setting and cache tables of "melon_db" (the schema is
 * TodoDatabaseHelper's). Callers read the cursors by column position, so each query below names
 * its columns in the order that its callers read them.
 */
public class TodoDbAdapter {

	/** tb_song for the song lists: 9, 11 and 12 all carry the lyric flag (textlyric). */
	private static final String SONG_LIST_COLUMNS = "song_id, song_name, artist_id, artist_name, genre_id, genre, "
			+ "album_id, album_name, play_time, textlyric, download_status, textlyric, textlyric";

	/** tb_song for the player: 5 file name (genre), 11 play count, 13 DRM user. */
	private static final String SONG_PLAYER_COLUMNS = "song_id, song_name, artist_id, artist_name, genre_id, genre, "
			+ "album_id, album_name, play_time, download_status, textlyric, play_count, play_date, user_id";

	/** tb_song_playing: 11 is the position in the queue. */
	private static final String PLAYING_COLUMNS = "song_id, song_name, artist_id, artist_name, genre_id, genre, "
			+ "album_id, album_name, play_time, download_status, play_count, pos";

	/** tb_song_now_playing: 5 file or stream address, 12 "lyric:fullTrack". */
	private static final String NOW_PLAYING_COLUMNS = "song_id, song_name, artist_id, artist_name, genre_id, genre, "
			+ "album_id, album_name, play_time, download_status, user_id, play_count, textlyric";

	/** tb_song_download: 11 lyric flag, 13 lyric path, 14 message. */
	private static final String DOWNLOAD_COLUMNS = "song_id, song_name, artist_id, artist_name, genre_id, genre, "
			+ "album_id, album_name, play_time, download_status, user_id, textlyric, play_count, slf_path, message";

	/**
	 * Kept only so open can fetch the helper.
	 */
	private Context context;
	/**
	 * Null until open runs; any method called before that throws NullPointerException.
	 */
	private SQLiteDatabase database;
	private TodoDatabaseHelper dbHelper;

	public TodoDbAdapter(Context context) {
		this.context = context;
	}

	public TodoDbAdapter open() throws SQLException {
		dbHelper = TodoDatabaseHelper.getInstance(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * The helper is shared by the whole app, so the connection stays open for the other callers.
	 */
	public void close() {
	}

	/**
	 * Converts each value with String.valueOf for binding; for example, args(3, 12) gives {"3",
	 * "12"}. A null element becomes the text "null", not SQL NULL, and no values give an empty
	 * array.
	 */
	private static String[] args(Object... values) {
		String[] a = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			a[i] = String.valueOf(values[i]);
		}
		return a;
	}

	/**
	 * moveToFirst returns false on an empty result and leaves the cursor off any row, so callers
	 * of fetchSong and fetchSongStreaming must check getCount before reading columns.
	 */
	private Cursor first(Cursor c) {
		c.moveToFirst();
		return c;
	}

	/**
	 * Sets the ten columns that every song table here shares; callers add their table's own
	 * columns (textlyric, user_id, pos, slf_path, message) to the returned values before
	 * inserting.
	 */
	private ContentValues song(int songId, String songName, int artistId, String artistName, int genreId,
			String genre, int albumId, String albumName, int playTime, int downloadStatus) {
		ContentValues v = new ContentValues();
		v.put("song_id", songId);
		v.put("song_name", songName);
		v.put("artist_id", artistId);
		v.put("artist_name", artistName);
		v.put("genre_id", genreId);
		v.put("genre", genre);
		v.put("album_id", albumId);
		v.put("album_name", albumName);
		v.put("play_time", playTime);
		v.put("download_status", downloadStatus);
		return v;
	}

	/**
	 * The five columns shared by the chart, favorite, genre and streaming caches; genreSong adds
	 * genre_id and addSongStreaming adds album_id on top.
	 */
	private ContentValues chartSong(int songId, String songName, String artistName, String albumName, int playTime) {
		ContentValues v = new ContentValues();
		v.put("song_id", songId);
		v.put("song_name", songName);
		v.put("artist_name", artistName);
		v.put("album_name", albumName);
		v.put("play_time", playTime);
		return v;
	}

	// User and setting

	public Cursor getUser() {
		return database.rawQuery("SELECT user_id, imsi, drm_status, mp3_status, stream_status, log_status, auto_login FROM tb_user", null);
	}

	private ContentValues user(int userId, String imsi, int drm, int mp3, int stream, int logStatus, int autoLogin) {
		ContentValues v = new ContentValues();
		v.put("user_id", userId);
		v.put("imsi", imsi);
		v.put("drm_status", drm);
		v.put("mp3_status", mp3);
		v.put("stream_status", stream);
		v.put("log_status", logStatus);
		v.put("auto_login", autoLogin);
		return v;
	}

	public long insertUser(int userId, String imsi, int drm, int mp3, int stream, int logStatus, int autoLogin) {
		return database.insert("tb_user", null, user(userId, imsi, drm, mp3, stream, logStatus, autoLogin));
	}

	/**
	 * oldUserId picks the row, and userId may differ, which rewrites the row's own id. Returns
	 * true if at least one row matched.
	 */
	public boolean updateUser(int oldUserId, int userId, String imsi, int drm, int mp3, int stream, int logStatus, int autoLogin) {
		return database.update("tb_user", user(userId, imsi, drm, mp3, stream, logStatus, autoLogin),
				"user_id = ?", args(oldUserId)) > 0;
	}

	public Cursor getSetting() {
		return database.rawQuery("SELECT set_limit, set_bit FROM tb_setting", null);
	}

	public long createSetting(int settingId, int limit, int bit) {
		ContentValues v = new ContentValues();
		v.put("setting_id", settingId);
		v.put("set_limit", limit);
		v.put("set_bit", bit);
		return database.insert("tb_setting", null, v);
	}

	/**
	 * Returns false when no row has that settingId; nothing is inserted in that case.
	 */
	public boolean updateSetting(int settingId, int limit, int bit) {
		ContentValues v = new ContentValues();
		v.put("set_limit", limit);
		v.put("set_bit", bit);
		return database.update("tb_setting", v, "setting_id = ?", args(settingId)) > 0;
	}

	// Songs kept on the device

	public long addSong(int songId, String songName, int artistId, String artistName, int genreId, String genre,
			int albumId, String albumName, int playTime, int downloadStatus, String textLyric, int userId) {
		// REPLACE deletes a clashing row before inserting this one. Columns not set here, such as
		// play_count and play_date, therefore go back to their column defaults rather than keeping
		// the old values.
		ContentValues v = song(songId, songName, artistId, artistName, genreId, genre, albumId, albumName, playTime, downloadStatus);
		v.put("textlyric", textLyric);
		v.put("user_id", userId);
		// Returns the new rowid, or -1 if the insert failed.
		return database.insertWithOnConflict("tb_song", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void deleteSong(int songId) {
		database.delete("tb_song", "song_id = ?", args(songId));
	}

	/**
	 * Builds SELECT with the list columns FROM tb_song, an optional WHERE and an ORDER BY, binding
	 * values to the WHERE's placeholders in order. For example, fetchSongByArtist(5) runs WHERE
	 * artist_id = ? ORDER BY song_name COLLATE NOCASE with {"5"}. where and order are pasted in as
	 * SQL, and only the literal strings below pass through them.
	 */
	private Cursor songs(String where, String order, Object... values) {
		return database.rawQuery("SELECT " + SONG_LIST_COLUMNS + " FROM tb_song" + (where == null ? "" : " WHERE " + where)
				+ " ORDER BY " + order, args(values));
	}

	public Cursor fetchAllSong() {
		// Newest first, with song_id DESC breaking ties between rows that share a create_date;
		// fetchLatest runs the identical query.
		return songs(null, "create_date DESC, song_id DESC");
	}

	public Cursor fetchAllSongAsc() {
		// NOCASE makes "abc" and "Abc" sort together, but SQLite folds only ASCII letters that
		// way.
		return songs(null, "song_name COLLATE NOCASE ASC");
	}

	public Cursor fetchLatest() {
		return songs(null, "create_date DESC, song_id DESC");
	}

	/**
	 * Rows whose play_date was never set are left out; here it is set only by updatePlayCount.
	 */
	public Cursor fetchLatestPlay() {
		return songs("play_date IS NOT NULL", "play_date DESC");
	}

	/**
	 * Unplayed songs are dropped; songs with equal counts come back in no defined order.
	 */
	public Cursor fetchTop() {
		return songs("play_count > 0", "play_count DESC");
	}

	public Cursor fetchSongByArtist(int artistId) {
		return songs("artist_id = ?", "song_name COLLATE NOCASE", artistId);
	}

	public Cursor fetchSongByAlbum(int albumId) {
		return songs("album_id = ?", "song_name COLLATE NOCASE", albumId);
	}

	public Cursor fetchSongByGenre(int genreId) {
		return songs("genre_id = ?", "song_name COLLATE NOCASE", genreId);
	}

	public Cursor getSong(int songId) {
		return songs("song_id = ?", "song_id", songId);
	}

	public Cursor fetchAllArtist() {
		// GROUP BY gives one row per artist_id, and artist_name comes from an arbitrary song of
		// that artist, so differing spellings show only one; fetchAllAlbum works the same way.
		return database.rawQuery("SELECT artist_id, artist_name FROM tb_song GROUP BY artist_id ORDER BY artist_name COLLATE NOCASE", null);
	}

	public Cursor fetchAllAlbum() {
		return database.rawQuery("SELECT album_id, album_name FROM tb_song GROUP BY album_id ORDER BY album_name COLLATE NOCASE", null);
	}

	public Cursor fetchAllGenre() {
		return database.rawQuery("SELECT genre_id FROM tb_song GROUP BY genre_id ORDER BY genre_id", null);
	}

	/** Positioned on its row. */
	public Cursor fetchSong(int songId) {
		// Uses the player column order, not the list order, so index 9 here is download_status
		// while in the list columns it is textlyric.
		return first(database.rawQuery("SELECT " + SONG_PLAYER_COLUMNS + " FROM tb_song WHERE song_id = ?", args(songId)));
	}

	public boolean updatePlayCount(int songId, int playCount) {
		// Sets the count the caller passes rather than incrementing, so the caller supplies the
		// new value, for example reading 4 at index 11 of fetchSong and passing 5. play_date takes
		// SQLite's current UTC time, which fetchLatestPlay sorts on.
		database.execSQL("UPDATE tb_song SET play_count = ?, play_date = CURRENT_TIMESTAMP WHERE song_id = ?",
				args(playCount, songId));
		// execSQL returns nothing, so a song_id with no row still yields true; a failing statement
		// throws instead.
		return true;
	}

	// Download queue

	public long addSongDownload(int songId, String songName, int artistId, String artistName, int genreId, String genre,
			int albumId, String albumName, int playTime, int downloadStatus, String textLyric, int userId,
			String slfPath, String message) {
		ContentValues v = song(songId, songName, artistId, artistName, genreId, genre, albumId, albumName, playTime, downloadStatus);
		v.put("textlyric", textLyric);
		v.put("user_id", userId);
		v.put("slf_path", slfPath);
		v.put("message", message);
		// Re-adding a queued song replaces its row with the status passed in; for example, 0 puts
		// it back among fetchAllSongProgress's results.
		return database.insertWithOnConflict("tb_song_download", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** The songs still waiting in the queue (status 0). */
	public Cursor fetchAllSongProgress() {
		// Returns the waiting songs in the order they were added; rows with any other status stay
		// in the table until deleteSongDownload or deleteAllSongDownload removes them.
		return database.rawQuery("SELECT " + DOWNLOAD_COLUMNS + " FROM tb_song_download WHERE download_status = 0 ORDER BY create_date", null);
	}

	public boolean updateDownload(int songId, int status) {
		ContentValues v = new ContentValues();
		v.put("download_status", status);
		// Changes only the download table; tb_song keeps its own download_status. Returns false
		// when the song is not queued.
		return database.update("tb_song_download", v, "song_id = ?", args(songId)) > 0;
	}

	public void deleteSongDownload(int songId) {
		database.delete("tb_song_download", "song_id = ?", args(songId));
	}

	public void deleteAllSongDownload() {
		database.delete("tb_song_download", null, null);
	}

	// Play queue and the song playing now

	public long addPlaying(int songId, String songName, int artistId, String artistName, int genreId, String genre,
			int albumId, String albumName, int playTime, int downloadStatus, int pos) {
		ContentValues v = song(songId, songName, artistId, artistName, genreId, genre, albumId, albumName, playTime, downloadStatus);
		// pos is what fetchAllPlaying orders by and fetchPlaying looks up.
		v.put("pos", pos);
		return database.insertWithOnConflict("tb_song_playing", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void deleteAllPlaying() {
		database.delete("tb_song_playing", null, null);
	}

	public Cursor fetchAllPlaying() {
		return database.rawQuery("SELECT " + PLAYING_COLUMNS + " FROM tb_song_playing ORDER BY pos", null);
	}

	public Cursor fetchPlaying(int pos) {
		// Unlike fetchSong, the cursor is returned unpositioned, so the caller must move to the
		// row before reading.
		return database.rawQuery("SELECT " + PLAYING_COLUMNS + " FROM tb_song_playing WHERE pos = ?", args(pos));
	}

	public long addNowPLaying(int songId, String songName, int artistId, String artistName, int genreId, String fileName,
			int albumId, String albumName, int playTime, int downloadStatus, String textLyric, int userId) {
		ContentValues v = song(songId, songName, artistId, artistName, genreId, fileName, albumId, albumName, playTime, downloadStatus);
		v.put("textlyric", textLyric);
		v.put("user_id", userId);
		return database.insertWithOnConflict("tb_song_now_playing", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void deleteNowPlaying() {
		database.delete("tb_song_now_playing", null, null);
	}

	public Cursor fetchNowPlaying() {
		// Reads every row unfiltered; if several were added without deleteNowPlaying in between,
		// the cursor holds them all.
		return database.rawQuery("SELECT " + NOW_PLAYING_COLUMNS + " FROM tb_song_now_playing", null);
	}

	/** Positioned on its row: 8 play time, 9 lyric flag. */
	public Cursor fetchSongStreaming(int songId) {
		// This table names its lyric column text_lyric, not textlyric as in tb_song. In the shown
		// code it is written only by updatePlayStreaming.
		return first(database.rawQuery("SELECT song_id, song_name, artist_id, artist_name, genre_id, genre, album_id, album_name, "
				+ "play_time, text_lyric, pos, play_date FROM tb_song_streaming WHERE song_id = ?", args(songId)));
	}

	/** Holds a queued song's details for the streaming player, its play time at 8. */
	public long addSongStreaming(Song s) {
		// Stores only the chart columns plus album_id; the Song's genreId, path and lyric flag are
		// not saved.
		ContentValues v = chartSong(s.getSongId(), s.getSongName(), s.getArtistName(), s.getAlbumName(), s.getPlayTime());
		v.put("album_id", s.getAlbumId());
		return database.insertWithOnConflict("tb_song_streaming", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Marks the song as streamed (lyric flag "Y"), adding its row the first time. */
	public boolean updatePlayStreaming(int songId) {
		// The insert is ignored when it conflicts with an existing row, and otherwise adds a row
		// holding only song_id, so the update that follows has a row to change.
		database.execSQL("INSERT OR IGNORE INTO tb_song_streaming (song_id) VALUES (?)", args(songId));
		ContentValues v = new ContentValues();
		v.put("text_lyric", "Y");
		return database.update("tb_song_streaming", v, "song_id = ?", args(songId)) > 0;
	}

	public Cursor fetchTotalTime() {
		return database.rawQuery("SELECT total FROM tb_total_playtime", null);
	}

	public long addTotalPlaytime(int total) {
		ContentValues v = new ContentValues();
		v.put("total", total);
		return database.insert("tb_total_playtime", null, v);
	}

	public boolean updateTotalPlaytime(int oldTotal, int newTotal) {
		ContentValues v = new ContentValues();
		v.put("total", newTotal);
		// Matches on the old total rather than a key, so a stale oldTotal updates nothing and
		// returns false. For example, (120, 300) changes only a row whose total is 120.
		return database.update("tb_total_playtime", v, "total = ?", args(oldTotal)) > 0;
	}

	// Local playlists

	public Cursor getAllPlaylist() {
		return database.rawQuery("SELECT playlist_id, playlist_name FROM tb_playlist ORDER BY playlist_id", null);
	}

	public long createPlaylist(String name) {
		ContentValues v = new ContentValues();
		v.put("playlist_name", name);
		return database.insert("tb_playlist", null, v);
	}

	public long addToPlaylist(int playlistId, int songId) {
		ContentValues v = new ContentValues();
		v.put("playlist_id", playlistId);
		v.put("song_id", songId);
		return database.insert("tb_playlist_detail", null, v);
	}

	public Cursor getAllPlaylistDetail(int playlistId) {
		return database.rawQuery("SELECT playlist_detail_id, playlist_id, song_id FROM tb_playlist_detail WHERE playlist_id = ? "
				+ "ORDER BY playlist_detail_id", args(playlistId));
	}

	public void deletePlaylistSong(int playlistId, int playlistDetailId) {
		// Requiring the playlist id as well means a detail id that belongs to another playlist
		// deletes nothing.
		database.delete("tb_playlist_detail", "playlist_id = ? AND playlist_detail_id = ?", args(playlistId, playlistDetailId));
	}

	// First-page caches of the charts and genres, read when offline

	public Cursor getTop100() {
		// There is no ORDER BY, so rows come back in whatever order SQLite scans them; getFavorite
		// is the same.
		return database.rawQuery("SELECT song_id, song_name, artist_name, album_name, play_time FROM tb_song_top100", null);
	}

	public long createTop100(int songId, String songName, String artistName, String albumName, int playTime) {
		return database.insertWithOnConflict("tb_song_top100", null, chartSong(songId, songName, artistName, albumName, playTime),
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void deleteTop100() {
		database.delete("tb_song_top100", null, null);
	}

	public Cursor getFavorite() {
		return database.rawQuery("SELECT song_id, song_name, artist_name, album_name, play_time FROM tb_song_favorite", null);
	}

	public long createFavorite(int songId, String songName, String artistName, String albumName, int playTime) {
		return database.insertWithOnConflict("tb_song_favorite", null, chartSong(songId, songName, artistName, albumName, playTime),
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void deleteFavorite() {
		database.delete("tb_song_favorite", null, null);
	}

	private Cursor genreSongs(String table, int genreId) {
		// table is pasted into the SQL, and only the two genre cache names from getGenre and
		// getGenreNew reach it. Here index 4 is genre_id and 5 is play_time, whereas the chart
		// caches put play_time at 4.
		return database.rawQuery("SELECT song_id, song_name, artist_name, album_name, genre_id, play_time FROM " + table
				+ " WHERE genre_id = ?", args(genreId));
	}

	private long genreSong(String table, int songId, String songName, String artistName, String albumName, int genreId, int playTime) {
		ContentValues v = chartSong(songId, songName, artistName, albumName, playTime);
		v.put("genre_id", genreId);
		return database.insertWithOnConflict(table, null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public Cursor getGenre(int genreId) {
		return genreSongs("tb_song_genre", genreId);
	}

	public long createGenre(int songId, String songName, String artistName, String albumName, int genreId, int playTime) {
		return genreSong("tb_song_genre", songId, songName, artistName, albumName, genreId, playTime);
	}

	public void deleteGenre(int genreId) {
		// Clears only one genre's rows, so other genres' cached pages survive.
		database.delete("tb_song_genre", "genre_id = ?", args(genreId));
	}

	public Cursor getGenreNew(int genreId) {
		return genreSongs("tb_song_genre_new", genreId);
	}

	public long createGenreNew(int songId, String songName, String artistName, String albumName, int genreId, int playTime) {
		return genreSong("tb_song_genre_new", songId, songName, artistName, albumName, genreId, playTime);
	}

	public void deleteGenreNew(int genreId) {
		database.delete("tb_song_genre_new", "genre_id = ?", args(genreId));
	}

	public Cursor getCategory() {
		return database.rawQuery("SELECT genre_id, genre_name FROM tb_song_cat", null);
	}

	public long createCategory(int genreId, String genreName) {
		ContentValues v = new ContentValues();
		v.put("genre_id", genreId);
		v.put("genre_name", genreName);
		return database.insertWithOnConflict("tb_song_cat", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void deleteCategory() {
		database.delete("tb_song_cat", null, null);
	}

	public Cursor getCategoryDetail(int parentGenreId) {
		// Returns the children of one parent genre in idgen order; index 0 is idgen, so the child
		// genre id is at 1.
		return database.rawQuery("SELECT idgen, genre_id, genre_name FROM tb_song_cat_detail WHERE genre_id_cat = ? ORDER BY idgen",
				args(parentGenreId));
	}

	public long createCategoryDetail(int genreId, int parentGenreId, String genreName) {
		ContentValues v = new ContentValues();
		v.put("genre_id", genreId);
		v.put("genre_id_cat", parentGenreId);
		v.put("genre_name", genreName);
		// Unlike createCategory, this is a plain insert: a conflicting row makes it return -1
		// instead of replacing.
		return database.insert("tb_song_cat_detail", null, v);
	}

	public void deleteCategoryDetail(int parentGenreId) {
		database.delete("tb_song_cat_detail", "genre_id_cat = ?", args(parentGenreId));
	}
}
