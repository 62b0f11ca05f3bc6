/*
 * Wraps an ArrayList of songs as a Parcelable that always starts empty, and add, get, size and
 * clear pass straight through to it. Parcelling writes it as a typed list, which the subclass's
 * element CREATOR rebuilds. get throws on an index outside 0 to size-1.
 */
package com.lorvidor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A parcelable list of songs; the subclasses give the element type and its CREATOR.
 */
public abstract class SongParcels<T extends SongList> implements Parcelable {

	private ArrayList<T> songs = new ArrayList<T>();

	protected SongParcels() {
	}

	protected SongParcels(Parcel in, Parcelable.Creator<T> creator) {
		in.readTypedList(songs, creator);
	}

	public void add(T song) {
		songs.add(song);
	}

	public T get(int index) {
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
}
