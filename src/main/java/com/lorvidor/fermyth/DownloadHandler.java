/*
 * Downloads one URL into a file under external storage on a new thread and shows progress in an
 * ongoing notification with id 42. downloadFile builds the notification and starts the thread. The
 * thread checks that the folder and file name resolve inside external storage, streams the
 * response in 23552-byte chunks and moves the progress bar up in steps of two. It then replaces
 * the notification with an auto-cancel completion notice, and any exception removes the
 * notification instead. Its fields hold state for a single call, and DownloadService makes a new
 * instance for each request.
 */
package com.lorvidor.fermyth;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.RemoteViews;

import com.lorvidor.util.LogWrapper;
import com.ixnelin.melon.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadHandler{

	private static final String TAG = "DownloadHandler";
	private String STORAGE_PATH = "DownloadFolder/";
	private int BUFFER_SIZE = 23552;
	private Notification notification;
	private PendingIntent pendingIntent;
	private Intent intent;
	
	public void downloadFile(final Context context, final String url, final String fileName, String downloadFolder){
		// Each call overwrites the folder, so concurrent calls on one instance would share it.
		STORAGE_PATH = downloadFolder;
		LogWrapper.d(TAG, "Download Folder : " + downloadFolder);
		
		notification = new Notification(R.drawable.download_icon,"Downloading "+fileName,System.currentTimeMillis());
		notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT;
		notification.contentView = new RemoteViews(context.getPackageName(), R.layout.download_progress);    
		
		intent = new Intent(context, context.getApplicationContext().getClass());	
		pendingIntent = PendingIntent.getActivity(context, 0,intent,0);
		notification.contentIntent = pendingIntent;
		
		Thread download=new Thread(){
			public void run(){
				
				try{
					File base = Environment.getExternalStorageDirectory();
					File root = new File(base, STORAGE_PATH);
					// Rejects a folder such as "../x" whose canonical path lies outside external
					// storage.
					if (!isInside(base, root)) throw new IOException("Invalid download folder : " + STORAGE_PATH);
					if (!root.exists()) root.mkdirs();
					File output = new File(root, fileName);
					if (!isInside(root, output)) throw new IOException("Invalid file name : " + fileName);
					
					URL link = new URL(url);
					URLConnection con = link.openConnection();
					// Length in kilobytes; barProgress is one percent of it, e.g. 5242880 bytes
					// give 5120 KB and a step of 51.
					int length = (int)(con.getContentLength()/1024);
					//download progress bar.
					int barProgress = length/100;
					int progress = 0;

					//*****PROGRESS BAR
					notification.contentView.setProgressBar(R.id.status_progress, 100, progress, false);
					
					NotificationManager mNotifMan = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					mNotifMan.notify(42, notification);

					//download the file using buffered inputstream
					BufferedInputStream bis = new BufferedInputStream(con.getInputStream(),BUFFER_SIZE);
					FileOutputStream fos = null;
					try {
					fos = new FileOutputStream(output);
					byte[] bArray = new byte[BUFFER_SIZE];  
					int current = 0;
					int read = 0;
					progress = 1;
					int check = progress*barProgress;

					LogWrapper.d(TAG, "Start");

					// Each pass writes the chunk read on the previous pass, then reads the next
					// one; the first write is empty, and reaching -1 ends the loop without a
					// write.
					while((current!=-1)) {
						fos.write(bArray, 0, current);
						current = bis.read(bArray,0,BUFFER_SIZE);
						read+=current;
									
						//*****PROGRESS BAR                
						if((read/1024 > check) && progress < 100){
							//set the progress bar values                  
							notification.contentView.setProgressBar(R.id.status_progress, 100, progress, false);
							progress += 2;
							check = progress*barProgress;
							mNotifMan.notify(42, notification);
						}
					}
					LogWrapper.i(TAG, "Finish");

					} finally {
						// The nested finally closes the input stream even if closing the file
						// throws.
						try { if (fos != null) fos.close(); } finally { bis.close(); }
					}
					mNotifMan.cancel(42);

					// A new notification with the same id 42 replaces the ongoing one, and
					// FLAG_AUTO_CANCEL removes it when tapped.
					notification = new Notification(R.drawable.ic_menu_save,
			                "Download Completed "+fileName, System.currentTimeMillis());
			        notification.flags |= Notification.FLAG_AUTO_CANCEL;
			        notification.contentIntent = pendingIntent;
			        mNotifMan.notify(42, notification);
				} catch (Exception e) {
					LogWrapper.e(TAG, "Exception Occurred : " + e.getMessage(), e);
					((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(42);
				}
			}
		};
		download.start();
	}

	/**
	 * Compares canonical paths, so "." and ".." segments and links are resolved first. The
	 * trailing separator keeps "/sdcard2" from matching base "/sdcard".
	 */
	private static boolean isInside(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return path.equals(basePath) || path.startsWith(prefix);
	}
}
