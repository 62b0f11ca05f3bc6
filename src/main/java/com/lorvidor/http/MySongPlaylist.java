package com.lorvidor.http;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.ixnelin.melon.R;

/**
 * The latest, recently played or most played songs (extra "type"), shown by MySong.
 */
public class MySongPlaylist extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout frame = new FrameLayout(this);
		frame.setId(R.id.content_frame);
		setContentView(frame);
		if (savedInstanceState == null) {
			MySong mySong = MySong.newInstance();
			mySong.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.content_frame, mySong).commit();
		}
	}
}
