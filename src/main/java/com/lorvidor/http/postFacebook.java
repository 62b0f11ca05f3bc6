/*
 * Dialog that previews a fixed share text for a song, plus the user's comment and the cached album
 * cover when one exists. On Post it hands a message, link, picture, name and caption to the
 * Facebook posting activity. onTaskCompleted handles task id 11, whose JSON reply carries a post
 * id; it stores that id in the login preferences and announces it with a toast through the
 * handler. The static context is replaced by each new dialog and is the one the static toast
 * runnable uses.
 */
package com.lorvidor.http;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privonex.samples.fbupdate.Main;
import com.lorvidor.lib.TaskListener;
import com.lorvidor.util.LogWrapper;
import com.ixnelin.melon.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class postFacebook extends Dialog implements View.OnClickListener, TaskListener {

	private static final String TAG = "postFacebook";
	private final Handler mFacebookHandler = new Handler();
	EditText comment;
	TextView textFB;
	Button post, cancel;
	/**
	 * Static and shared with mUpdateFacebookNotification; it holds the context of the most
	 * recently constructed dialog.
	 */
	static Context ctx;
	String artist, title;
	int songId, albumId;
	ImageView albumImg;
	public static final Runnable mUpdateFacebookNotification = new Runnable() {
        public void run() {
            Toast.makeText(ctx, "Post sent !", Toast.LENGTH_LONG).show();
        }
    };
    
    public postFacebook(Context context, Activity act, String artist, String title, int songId, int albumId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setContentView(R.layout.post_fb);
        android.view.WindowManager.LayoutParams aLayoutParams = getWindow().getAttributes();
        aLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Stretches the dialog to full width, while its height fits the content.
        aLayoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
        getWindow().setAttributes(aLayoutParams);
        
        this.ctx = context;        
        this.artist = artist;
        this.title = title;
        this.songId = songId;
        this.albumId = albumId;
        
        comment = (EditText) findViewById(R.id.msgFb);
        textFB = (TextView) findViewById(R.id.textPostFB);
        post = (Button) findViewById(R.id.postFb);
        cancel = (Button) findViewById(R.id.cancelFb);
        
        albumImg = (ImageView) findViewById(R.id.fb_album_img);
        // The cover is loaded only when albumId is non-zero and a matching file exists in the
        // album cache folder; album 57, for example, needs 57.png.
        if (albumId != 0 && checkAlbumCover(albumId)) {
        	try {
				Drawable d = Drawable.createFromPath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/melon/album/"+albumId+".png");
				albumImg.setImageDrawable(d);
			} catch (Exception e) {
				albumImg.setImageResource(R.drawable.melon);
			}
        }
        String fbMsg = " is listening to " + artist + " - " + title + " via Ixnelin Gudang Musik";
        textFB.setText(fbMsg);
        fbMsg = "Lagi dengerin lagu lewat aplikasi Gudang Musik dari nomer IxneLin-ku dan bisa diakses dari Hp AndroMax IxneLin. Download versi terbaru aplikasi Gudang Musik di http://goo.gl/O2xbv3";
        textFB.setText(fbMsg);
        
        post.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        if  (v == post){
        	Intent i = new Intent(ctx, Main.class);
        	Bundle b = new Bundle();
        	// The posted message is the preview text, a space, then the typed comment, which may
        	// be empty.
        	b.putString("message",textFB.getText().toString()+" "+comment.getText().toString());
        	
        	// albumId 0 picks the generic site link and picture; otherwise both are built from
        	// songId, not from albumId.
        	if(albumId==0){
        		b.putString("link", "http://songshop.example/");        		
        		b.putString("picture", "http://m.songshop.example/images/landing_wap.jpg");
        	} else {
        		b.putString("link", "http://songshop.example/song/player.do?songId="+songId);
        		b.putString("picture", "http://www.songshop.example/imageSong.do?songId="+songId);
        	}       	
        	b.putString("name", artist+" - "+title);
        	b.putString("caption", "Ixnelin Gudang Musik");
        	
        	i.putExtras(b);
        	// CLEAR_TOP closes any activities above an existing instance of the posting activity
        	// in the task.
        	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	getContext().startActivity(i);      		
        	dismiss();
        } else if  (v == cancel){
        	dismiss();
        }
    }
    
	@Override
	public void onTaskCompleted(Object resp, int taskId) {
		switch (taskId) {			
			case 11:
				// Only a String reply is parsed; it must hold a JSON object with "id", and a
				// missing id raises JSONException, which is logged.
				if (resp!=null && resp instanceof String) {
					try {
						final String str = resp.toString();						 
						JSONTokener jsonTokener = new JSONTokener(str);
						JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
						String postId = jsonObject.getString("id");
					    LogWrapper.i(TAG, "FACEBOOK ID : "+postId);
						// Posts the toast to the thread that created the dialog, since the handler
						// was built there.
						mFacebookHandler.post(mUpdateFacebookNotification);
						
						// The post id is saved under a fixed key in the "login" preferences.
						ctx.getSharedPreferences( "login", android.content.Context.MODE_PRIVATE).edit().putString( "9d4ada4ec06f95e5fbed9a11282a7ad9", postId ).commit();
						
					} catch (JSONException e) {
						LogWrapper.e(TAG, "JSONException Occurred : " + e.getMessage(), e);
					}
				} 
				break;							
		}
	}

	
	
	/**
	 * Reports whether the album folder holds a regular file named "<albumID>.png". If the folder
	 * is missing it is created and false is returned; a folder that cannot be listed, or any
	 * exception, also gives false.
	 */
	public boolean checkAlbumCover(int albumID) {
		boolean found = false;
		List<String> albumIDs = new ArrayList<String>();
		File[] file;
		try {
			File path = new File(Environment.getExternalStorageDirectory()+"/download/melon/album");
			if (!path.exists()) {
				path.mkdir();
				
			} else {
				file = path.listFiles();
				if (file == null) {
					// directory could not be listed
				} else {	
				      for (int i = 0; i < file.length; i++) {
				          if (file[i].isFile()) {
				              albumIDs.add(file[i].getName());
				          }
				      }      
				          found = albumIDs.contains(albumID+".png");
				}
			}
		} catch (Exception e) {
			// treated as not found
		}
		
		return found;
	}
}
