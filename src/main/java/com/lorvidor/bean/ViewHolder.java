/*
 * Holds references to a list row's child views so that adapters can store them in the row's tag
 * and skip findViewById when the row is recycled. Each adapter fills only the fields its layout
 * contains and leaves the rest null.
 */
package com.lorvidor.bean;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvidor.lib.ui.BadgeView;

public class ViewHolder {
	public ProgressBar progressBar;
    public ProgressBar progressBarSong;
    public CheckBox checkbox;
    public TextView songName;
    public TextView singer;
    public TextView number;
    public TextView progress;
    public TextView duration;
    public TextView durationCheck;
    public TextView text;
    public ImageView status;
    /**
     * SongAdapterNew fills imag through imagAddPlaylist, and SongAdapterOptions fills imag and
     * imagOpt.
     */
    public ImageView imag, imagBack, imagDwnld, imagShare, imagMp3, imagAddPlaylist, imagOpt;
    public LinearLayout container;
    public BadgeView badge;
    /**
     * Typed as a plain View because the adapters only toggle its visibility.
     */
    public View layoutSelected;
    public ImageView imgSelected;
}
