/*
 * Adds a genre id to the parcelled song by writing it after the parent's eight values and reading
 * it back after super(in) has consumed them.
 */
package com.lorvidor.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A SongList that also knows its genre.
 */
public class Song extends SongList {

	private int genreId;

	public Song(int songId, String songName, String artistName, String albumName, String path, int albumId, int playTime,
			int genreId, String slfLyricYN) {
		super(songId, songName, artistName, albumName, path, albumId, playTime, slfLyricYN);
		this.genreId = genreId;
	}

	private Song(Parcel in) {
		super(in);
		genreId = in.readInt();
	}

	public int getGenreId() {
		return genreId;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Must stay last and must match the read in the Parcel constructor; CREATOR rebuilds a
		// Song, so a SongList creator would lose the genre.
		dest.writeInt(genreId);
	}

	public static final Parcelable.Creator<Song> CREATOR = new Parcelable.Creator<Song>() {
		public Song createFromParcel(Parcel in) {
			return new Song(in);
		}

		public Song[] newArray(int size) {
			return new Song[size];
		}
	};
}
