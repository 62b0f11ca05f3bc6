package com.lorvidor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A parcelable list of the songs of a library list.
 */
public class SongParcelableList implements Parcelable {

	private ArrayList<SongList> songs = new ArrayList<SongList>();

	public SongParcelableList() {
	}

	private SongParcelableList(Parcel in) {
		in.readTypedList(songs, SongList.CREATOR);
	}

	public void add(SongList song) {
		songs.add(song);
	}

	public SongList get(int index) {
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

	public static final Parcelable.Creator<SongParcelableList> CREATOR = new Parcelable.Creator<SongParcelableList>() {
		public SongParcelableList createFromParcel(Parcel in) {
			return new SongParcelableList(in);
		}

		public SongParcelableList[] newArray(int size) {
			return new SongParcelableList[size];
		}
	};
}
