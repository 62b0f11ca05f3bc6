package com.lorvidor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A parcelable list of the songs of a list, handed to the player as extra dataParcer.
 */
public class SongParcelableMySong implements Parcelable {

	private ArrayList<SongList> songs = new ArrayList<SongList>();

	public SongParcelableMySong() {
	}

	private SongParcelableMySong(Parcel in) {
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

	public static final Parcelable.Creator<SongParcelableMySong> CREATOR = new Parcelable.Creator<SongParcelableMySong>() {
		public SongParcelableMySong createFromParcel(Parcel in) {
			return new SongParcelableMySong(in);
		}

		public SongParcelableMySong[] newArray(int size) {
			return new SongParcelableMySong[size];
		}
	};
}
