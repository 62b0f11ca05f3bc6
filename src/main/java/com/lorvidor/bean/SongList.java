/*
 * Carries a song between screens as an immutable Parcelable. The public constructor sets all eight
 * fields, writeToParcel flattens them in a fixed order, and the Parcel constructor rebuilds them
 * through that same public constructor. Subclasses extend the format by writing after super and
 * reading after super(in).
 */
package com.lorvidor.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A song handed between screens: its ids, names, play time, lyric flag and file path.
 */
public class SongList implements Parcelable {

	private int songId;
	private String songName;
	private String artistName;
	private String albumName;
	private String path;
	private int albumId;
	private int playTime;
	private String slfLyricYN;

	public SongList(int songId, String songName, String artistName, String albumName, String path, int albumId,
			int playTime, String slfLyricYN) {
		this.songId = songId;
		this.songName = songName;
		this.artistName = artistName;
		this.albumName = albumName;
		this.path = path;
		this.albumId = albumId;
		this.playTime = playTime;
		this.slfLyricYN = slfLyricYN;
	}

	protected SongList(Parcel in) {
		// Java evaluates arguments left to right, so these reads consume the parcel in exactly the
		// order writeToParcel wrote it: an int, four strings, two ints, then a string. Reordering
		// either side silently swaps values; for example, path would land in albumName.
		this(in.readInt(), in.readString(), in.readString(), in.readString(), in.readString(), in.readInt(), in.readInt(),
				in.readString());
	}

	public int getSongId() {
		return songId;
	}

	public String getSongName() {
		return songName;
	}

	public String getArtistName() {
		return artistName;
	}

	public String getAlbumName() {
		return albumName;
	}

	public String getPath() {
		return path;
	}

	public int getAlbumId() {
		return albumId;
	}

	public int getPlayTime() {
		return playTime;
	}

	public String getSlfLyricYN() {
		return slfLyricYN;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(songId);
		dest.writeString(songName);
		dest.writeString(artistName);
		dest.writeString(albumName);
		dest.writeString(path);
		dest.writeInt(albumId);
		dest.writeInt(playTime);
		dest.writeString(slfLyricYN);
	}

	/**
	 * Rebuilds a plain SongList; a Song written with its extra genre int must be read with
	 * Song.CREATOR instead.
	 */
	public static final Parcelable.Creator<SongList> CREATOR = new Parcelable.Creator<SongList>() {
		public SongList createFromParcel(Parcel in) {
			return new SongList(in);
		}

		public SongList[] newArray(int size) {
			return new SongList[size];
		}
	};
}
