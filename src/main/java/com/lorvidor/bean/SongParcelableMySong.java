package com.lorvidor.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A parcelable list of the songs of a list, handed to the player as extra dataParcer.
 */
public class SongParcelableMySong extends SongParcels<SongList> {

	public SongParcelableMySong() {
	}

	private SongParcelableMySong(Parcel in) {
		super(in, SongList.CREATOR);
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
