package com.lorvidor.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A parcelable list of the songs of a play queue (MainStreaming reads it).
 */
public class SongParcelable extends SongParcels<Song> {

	public SongParcelable() {
	}

	private SongParcelable(Parcel in) {
		super(in, Song.CREATOR);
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
