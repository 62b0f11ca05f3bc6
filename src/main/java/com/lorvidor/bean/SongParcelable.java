package com.lorvidor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A parcelable list of the songs of a play queue (MainStreaming reads it).
 */
public class SongParcelable implements Parcelable {

	private ArrayList<Song> songs = new ArrayList<Song>();

	public SongParcelable() {
	}

	private SongParcelable(Parcel in) {
		in.readTypedList(songs, Song.CREATOR);
	}

	public void add(Song song) {
		songs.add(song);
	}

	public Song get(int index) {
		return songs.get(index);
	}

	public int size() {
		return songs.size();
	}

	public void clear() {
		songs.clear();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(songs);
	}

	public static final Parcelable.Creator<SongParcelable> CREATOR = new Parcelable.Creator<SongParcelable>() {
		public SongParcelable createFromParcel(Parcel in) {
			return new SongParcelable(in);
		}

		public SongParcelable[] newArray(int size) {
			return new SongParcelable[size];
		}
	};
}
