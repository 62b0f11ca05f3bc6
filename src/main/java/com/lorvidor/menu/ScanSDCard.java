/*
 * Scans the download/melon folder on external storage and adds each song it finds to the local
 * song database. startScan runs a background task that calls checkSDCard. That scan inserts .mp3
 * files, and .dcf files without a numeric name prefix, straight away. It gathers files with a
 * numeric prefix into the shared songIdDb and contentType arrays. The task then calls
 * getSongDetailMapi for each gathered id, which fetches metadata over HTTP and inserts it. Each
 * insertSong call is followed by a dbFunct insertType call with the same id and extension.
 */
package com.lorvidor.menu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.lorvidor.bean.DataList;
import com.lorvidor.db.TodoDbAdapter;
import com.lorvidor.fermyth.db.dbFunct;
import com.lorvidor.http.MainSwitch;
import com.lorvidor.http.Melon;
import com.lorvidor.http.Splash;
import com.lorvidor.task.InternetChecking;
import com.lorvidor.util.FilenameFilterManager;
import com.lorvidor.util.LogWrapper;
import com.lorvidor.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ScanSDCard {
	private static final String TAG = "ScanSDCard";
	Context context;
	Activity activity;
	TodoDbAdapter dbHelper;
	InternetChecking checkInternet;
	/**
	 * File extensions parallel to songIdDb: index i holds the extension, such as ".dcf", of the
	 * file whose id is songIdDb[i]. checkSDCard sets this and returns the ids.
	 */
	String[] contentType;
	int[] songIdDb;
	
	public ScanSDCard(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
		checkInternet = new InternetChecking(activity);
		dbHelper = new TodoDbAdapter(context);
	}
	
	public void startScan() {
		getSongDetail();
	}
	
	/**
	 * Opens "<name>.dcf" in the melon folder and returns the value of the first query parameter on
	 * the first line containing "userId=". Returns an empty string on any exception, including a
	 * missing file.
	 */
	private String getUserIdFromFile(String namaFile) {
		InputStream instream;
		String s = "";
		try {
			String PATH = Environment.getExternalStorageDirectory()+ "/download/melon/";
			
			File insd= new File(PATH+namaFile+".dcf");
			
			instream = new FileInputStream(insd);
			
				if (instream != null) {
					InputStreamReader inputreader = new InputStreamReader(instream);
					BufferedReader buffreader = new BufferedReader(inputreader);
					String line = "";
					
					// Reads and discards lines until one contains "userId=". If none does,
					// readLine eventually returns null, and the resulting exception sends control
					// to the catch block.
					while(!((line = buffreader.readLine()).contains("userId="))){
					}
					
						// Example: "x?userId=42&k=1" gives awal at '?', akhir at the next '&',
						// temp "?userId=42", and split("=")[1] gives "42".
						int awal = line.indexOf("?");
						int akhir = line.indexOf("&", awal);
						String temp = line.substring(awal, akhir);
						s = temp.split("=")[1];
				}
				instream.close();
			
		} catch (Exception ex) {
			LogWrapper.e(TAG,
					"Exception Occurred : " + ex.getMessage(), ex);
			s = "";
		}
		return s;
	}
	
	/**
	 * Parses the header lines of a .dcf file that has no numeric id prefix and inserts it as a
	 * song under a time-based id. Reading stops at the first line containing "contentArtist:", so
	 * fields that appear after it are never read.
	 */
	private void getDetailFromFile(String namaFile) {
		InputStream instream;
		String userId = "";
		String songName = "";
		String albumName = "";
		String playingTime = "";
		String artistName = "";
		
		try {
			String PATH = Environment.getExternalStorageDirectory() + "/download/melon/";

			File insd= new File(PATH+namaFile);
			
			instream = new FileInputStream(insd);
			
				if (instream != null) {
					InputStreamReader inputreader = new InputStreamReader(instream);
					BufferedReader buffreader = new BufferedReader(inputreader);
					String line = "";
					
					do {
						line = buffreader.readLine();
						
						if (line.contains("userId=")) {
							int awal = line.indexOf("?");
							int akhir = line.indexOf("&", awal);
							String temp = line.substring(awal, akhir);
							userId = temp.split("=")[1];
							LogWrapper.d("ScanSDCard", "Read from file userId = "+userId);
							
						} else if (line.contains("Content-Name:")) {
							int l = line.length();
							String temp = line.substring(0, l);
							// split(":")[1] keeps the text between the first and second colon, so
							// "Content-Name:Blue" yields "Blue".
							songName = temp.split(":")[1];
							LogWrapper.d("ScanSDCard", "Read from file songName = "+songName);
							
						} else if (line.contains("contentAlbum:")) {
							int l = line.length();
							String temp = line.substring(0, l);
							albumName = temp.split(":")[1];
							LogWrapper.d("ScanSDCard", "Read from file albumName = "+albumName);
							
						} else if (line.contains("contentPlayingTime:")) {
							int l = line.length();
							String temp = line.substring(0, l);
							playingTime = temp.split(":")[1];
							LogWrapper.d("ScanSDCard", "Read from file playingTime = "+playingTime);
							
						} else if (line.contains("contentArtist:")) {
							int l = line.length();
							String temp = line.substring(0, l);
							artistName = temp.split(":")[1];
							LogWrapper.d("ScanSDCard", "Read from file artistName = "+artistName);
							
						} 
					} while (!line.contains("contentArtist:"));
				}
				
				// The long millisecond clock is cast to int, keeping only its low 32 bits, so the
				// id can be negative. Two files handled in the same millisecond get the same id,
				// and insertSong then skips the second one.
				int songId = (int) System.currentTimeMillis();
				// If the file lacks a playing time or userId line, that value is still "" and
				// parseInt throws. Nothing is inserted, and the catch only logs.
				insertSong(songId, songName, 0, artistName, 0, namaFile, 0, albumName, Integer.parseInt(playingTime), 1, "N", Integer.parseInt(userId));
				new dbFunct(context).insertType(Integer.toString(songId), ".dcf");
				instream.close();
			
		} catch (Exception ex) {
			LogWrapper.e(TAG, "Exception Occurred : " + ex.getMessage(), ex);
		}
	}
	
	/**
	 * Walks the melon folder and returns the numeric prefixes of "<digits>-..." files, storing
	 * their extensions in contentType. Returns null if the folder is missing, unlistable or has no
	 * such files, or if any exception escapes the inner catches.
	 */
	public int[] checkSDCard() {
		int [] songList = null;
		int songId;
		int duration;
		
		try {
			File path = new File(Environment.getExternalStorageDirectory() + "/download/melon");
			if (path.exists()) {
				File[] file = path.listFiles();
				if (file != null) {
					List<Integer> songIds = new ArrayList<Integer>();
					List<String> contentTypes = new ArrayList<String>();
					
					for (int i = 0; i < file.length; i++) {
						// Only regular files are handled; a file named "lyrics" in any letter case
						// is skipped.
						if (file[i].isFile() && !file[i].getName().equalsIgnoreCase("lyrics")) {
							String fileName = file[i].getName();

							if (fileName.contains("-")) {
								try {
									String[] temp = fileName.split("-");

									// isNumeric accepts more than plain digits, so a prefix like
									// "12a3" passes. parseInt then throws NumberFormatException,
									// which is caught below, and the loop moves on to the next
									// file.
									if (isNumeric(temp[0])) {
										LogWrapper.d("ScanSDCard","File from melon "+"download/melon/" + fileName);
										songIds.add(Integer.parseInt(temp[0]));
										// Extension from the last dot to the end, so
										// "123-Song.dcf" gives id 123 and ".dcf". A name without a
										// dot makes substring throw, which reaches the outer catch
										// and ends the whole scan with null.
										contentTypes.add(fileName.substring(fileName.lastIndexOf("."), fileName.length()));
									} else {
										LogWrapper.d("ScanSDCard","File from outer "+"download/melon/" + fileName);
										if (fileName.toLowerCase().endsWith(".mp3")) {
											songId = (int) System.currentTimeMillis();
											duration = getDurationOfSong(context, file[i]);
											// MediaPlayer reports milliseconds, so 215000 becomes
											// 215 seconds; an unreadable file stays 0.
											if (duration > 0) duration = duration/1000;
											insertSong(songId, fileName.substring(0, fileName.lastIndexOf(".")), 0, "Unknown", 0, "Unknown", 0, "Unknown", duration, 1, "N", 0);
											new dbFunct(context).insertType(Integer.toString(songId), ".mp3");
										} else if (fileName.toLowerCase().endsWith(".dcf")) {
											getDetailFromFile(fileName);
										}
									}
								} catch (ArrayIndexOutOfBoundsException ex) {
									LogWrapper.e(TAG,"ArrayIndexOutOfBoundsException Occurred : "+ ex.getMessage(), ex);
									// Only clears songList so far; the loop continues, and
									// songList is rebuilt below if any ids were collected.
									songList = null;
								} catch (NumberFormatException nf) {
									LogWrapper.e(TAG,"NumberFormatException Occurred : "+ nf.getMessage(), nf);
									songList = null;
								}
							} else {
								LogWrapper.d("ScanSDCard","File from outer "+"download/melon/" + fileName);
								if (fileName.toLowerCase().endsWith(".mp3")) {
									songId = (int) System.currentTimeMillis();
									duration = getDurationOfSong(context, file[i]);
									if (duration > 0) duration = duration/1000;
									insertSong(songId, fileName.substring(0, fileName.lastIndexOf(".")), 0, "Unknown", 0, "Unknown", 0, "Unknown", duration, 1, "N", 0);
									new dbFunct(context).insertType(Integer.toString(songId), ".mp3");
								} else if (fileName.toLowerCase().endsWith(".dcf")) {
									getDetailFromFile(fileName);
								}
							}
						}
					}

					// Both lists grow together, so ids and extensions keep the same indexes.
					if (songIds.size() > 0 && contentTypes.size() > 0) {
						songList = new int[songIds.size()];
						for (int i = 0; i < songIds.size(); i++) {
							songList[i] = songIds.get(i);
							LogWrapper.d("ScanSDCard", "Song ID on SD Card : "+ String.valueOf(songIds.get(i)));
						}
						
						contentType = contentTypes.toArray(new String[] {});
					}
				} else {
					songList = null;
				}
			} else {
				songList = null;
			}
		} catch (Exception e) {
			LogWrapper.e(TAG, "Exception Occurred : " + e.getMessage(), e);
			songList = null;
		}

		return songList;
	}
	
	public void getSongDetail(){
		CheckSDTask task = new CheckSDTask();
		Utils.executeTask(task);
	}
	
	/**
	 * Fetches JSON metadata for songId and inserts it. Returns "true" only if the response parsed
	 * and the insert ran, and "false" if offline, if no stream came back or on any exception. The
	 * contentType parameter hides the field of the same name.
	 */
	public String getSongDetailMapi(int songId, String contentType){
		String s = "";
		
		if(checkInternet.isInternetOn()){
			try {
				InputStream ins;
				ins = Splash.conn
						.httpMelonGet("http://203.0.113.10:8000/mapi/songs/"+songId
								, Melon.ClientType.C, "");

				if (ins != null) {
					BufferedReader buffer = new BufferedReader(new InputStreamReader(
							ins));
					
					String response = "";

					try {
						String s2;
						while ((s2 = buffer.readLine()) != null) {
							response += s2;
						}
					} catch (IOException e) {
						LogWrapper.e(TAG,
								"IOException Occurred : " + e.getMessage(), e);
					}
					
					LogWrapper.d(TAG, "Response = "+response);
					
					try {
						JSONObject jsr = new JSONObject(response);
						DataList dl = new DataList();
						
						dl.setSongName(jsr.getString("songName"));
						dl.setArtistId(jsr.getInt("artistId"));
						dl.setArtistName(jsr.getString("artistName"));
						dl.setGenreId(jsr.getInt("genreId"));
						dl.setAlbumId(jsr.getInt("albumId"));
						dl.setAlbumName(jsr.getString("albumName"));
						dl.setPlaytime(jsr.getInt("playtime"));
						dl.setSlfLyricYN(jsr.getString("slfLyricYN"));
						
						String idUser = "0";
						if (contentType.equalsIgnoreCase(".dcf")) {
							// Rebuilds the file name as "<songId>-<cleaned song name>";
							// getUserIdFromFile then appends ".dcf". An empty result makes
							// parseInt below throw, and the method returns "false".
							idUser = getUserIdFromFile(Integer.toString(songId)+"-"+FilenameFilterManager.getCleanFileName(jsr.getString("songName"), false));
							LogWrapper.d(TAG, "ID User dcf : "+idUser);
						}
						
						insertSong(songId, dl.getSongName(), dl.getArtistId(), dl.getArtistName(), dl.getGenreId(), 
								"", dl.getAlbumId(), dl.getAlbumName(), dl.getPlaytime(), 1, dl.getSlfLyricYN(), Integer.parseInt(idUser));
						new dbFunct(context).insertType(Integer.toString(songId), contentType);
						
						LogWrapper.d(TAG, "Song "+dl.getSongName()+contentType+" added");
						
						s = "true";
					} catch (Exception e) {
						s = "false";
						LogWrapper.e(TAG,
								"Exception Occurred : " + e.getMessage(), e);
					}
				} else {
					Toast.makeText(context, "Error retreiving song detail",
							Toast.LENGTH_SHORT).show();
					s = "false";
				}
			} catch (Exception e) {
				s = "false";
			}
		}else{
			s = "false";
		}
		
		return s;
	}
	
	/**
	 * The dot in the pattern is unescaped, so it matches any character; "-7", "3.5" and "3x5" all
	 * match.
	 */
	public boolean isNumeric(String value) {
		return value.matches("-?\\d+(.\\d+)?");
	}
	
	/**
	 * Opens the database, reads every song row and skips the insert if any row's first column
	 * equals songId or its second column equals songName. The helper is opened and closed on every
	 * call.
	 */
	public void insertSong(int songId, String songName, int artistId, String artistName, int genreId, String genre,
			int albumId, String albumName, int playTime, int downloadStatus, String textLyric, int userId){
		boolean insertSong = true;
		dbHelper.open();
		Cursor ceksongID = dbHelper.fetchAllSong();
		if(ceksongID.moveToFirst()){
			do{
				if(songId == ceksongID.getInt(0) || songName.equals(ceksongID.getString(1))){
					insertSong = false;
					LogWrapper.d(TAG, "Song "+songName+" is exist");
				}
			}while(ceksongID.moveToNext());
		}
		
		if(insertSong){
			dbHelper.addSong(songId, songName, artistId, artistName, genreId, genre, 
					albumId, albumName, playTime, downloadStatus, textLyric, userId);
		}
		dbHelper.close();
	}
	
	/**
	 * Prepares a MediaPlayer on the file and returns its duration in milliseconds, or 0 if opening
	 * or preparing fails. The player is released in every case.
	 */
	public static int getDurationOfSong(Context ctx, File soundFile) {

		MediaPlayer mp = new MediaPlayer();
		int duration = 0;
		try {
			FileInputStream fis;
			fis = new FileInputStream(soundFile);
			FileDescriptor fd = fis.getFD();
			mp.setDataSource(fd);
			mp.prepare();
			duration = mp.getDuration();
		} catch (Exception e) {
			// unreadable file: duration stays 0
		} finally {
			mp.release();
		}
		return duration;
	}
	
	/**
	 * Shows a progress dialog, runs the scan and all metadata lookups off the UI thread, then
	 * reports the result with a toast.
	 */
	private class CheckSDTask extends AsyncTask<String, Void, String> {

		private final String TAG = CheckSDTask.class.getName();
		private final ProgressDialog dialog = new ProgressDialog(context);

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Checking SDCard...");
			dialog.show();
		}

		@Override
		protected String doInBackground(final String... args) {
			String ins = "false";
			// checkSDCard fills contentType as a side effect, so it must run before contentType is
			// indexed below.
			songIdDb = checkSDCard();
			if(songIdDb != null){
				for(int i=0;i<songIdDb.length;i++){
					ins = getSongDetailMapi(songIdDb[i], contentType[i]);
					LogWrapper.d(TAG, "Getting song data : "+songIdDb[i]); 
				}
			}else{
				return "true";
			}
			// Only the result of the last lookup is returned, so an earlier "false" is hidden by a
			// later "true".
			return ins;
		}

		@Override
		protected void onPostExecute(final String entity) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// "true" comes from an empty scan or a successful final lookup. Like the fallback
			// branch, it reloads the "my_song" page only when the activity is a MainSwitch.
			if(entity.equals("true")){
				Toast.makeText(
						context,
						"Finish scanning complete",
						Toast.LENGTH_LONG).show();
				if(activity instanceof MainSwitch){
					((MainSwitch)activity).loadPage("my_song", 1);
				}
			}else if(entity.equals("Finish scanning data notfound")){
				Toast.makeText(
						context,
						"Scanning complete. No song found.",
						Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(
						context,
						"Finish scanning",
						Toast.LENGTH_LONG).show();
				if(activity instanceof MainSwitch){
					((MainSwitch)activity).loadPage("my_song", 1);
				}
			}
		}
	}
}
