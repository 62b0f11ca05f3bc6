/*
 * Streams an audio file by downloading it on a background thread into a cache file and playing it
 * from successive copies of that file as it grows. startStreaming() launches
 * downloadAudioIncrement(), which first turns lyrics on or off from the song's database row and
 * then writes each chunk read. After each chunk it posts testMediaBuffer() and
 * fireDataLoadUpdate() to the handler, so player work and progress bar updates run on the
 * handler's thread. The first snapshot starts playback once about 120 KB are in, and later
 * snapshots replace the player whenever a second or less of the current one remains, keeping the
 * playback position. The player is a static field shared with getMediaPlayer(), and the progress
 * loop calls NextSong(), which advances the MainStreaming activity's song position, refreshes its
 * cover, labels and lyrics, and starts the next stream.
 */
package com.lorvidor.streaming;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.widget.ProgressBar;

import com.lorvidor.db.TodoDbAdapter;
import com.lorvidor.util.LogWrapper;
import com.ixnelin.melon.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * A wrapper class for the MediaPlayer that supports streaming of media file.
 * The consumer of this class needs only to instantiate this class and pass a
 * URL to a media file by calling <code>startStreaming()</code>. Behind the scene this
 * class buffers the content to a local file and then passes it to the
 * <code>MediaPlayer</code>.
 * <p/>
 */
public class StreamingMediaPlayer {
    private final static String TAG = "StreamingMediaPlayer";

    /**
     * Works out to 120 (96 * 10 = 960, / 8 = 120) and is compared with totalKbRead, which counts
     * 1000-byte units; with full 16384-byte reads the threshold is first met after 8 reads (131072
     * bytes, 131), since 7 reads give only 114.
     */
    private static final int INTIAL_KB_BUFFER = 96 * 10 / 8;// assume 96kbps*10secs/8bits per byte
    /**
     * This field is static, so every instance shares one player. getMediaPlayer() creates it
     * lazily; testMediaBuffer() starts this stream's own player at its first snapshot.
     */
    private static MediaPlayer mediaPlayer = null;
    /**
     * Cache file the download writes to; snapshots are copied from it while it is still open for
     * writing, and it is deleted after the final transfer.
     */
    private File downloadingMediaFile;
    /**
     * Set only by interrupt(); once true it stays true, so the download loop stops and every later
     * validateNotInterrupted() call pauses the player.
     */
    private boolean isInterrupted;
    private Context context;
    private ProgressBar progressBar;
    private long mediaLengthInKb;
    private long mediaLengthInSeconds;
    /**
     * Downloaded size in 1000-byte units, written by the download thread and read by runnables on
     * the handler's thread for the start threshold and the secondary progress.
     */
    private int totalKbRead = 0;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that built this
     * object; all player work from testMediaBuffer(), fireDataFullyLoaded() and the progress loop
     * runs there.
     */
    private final Handler handler = new Handler();
    /**
     * Number used for the next playingMedia<n>.dat snapshot; 0 means no snapshot has started
     * playing, which testMediaBuffer() uses to choose between starting and swapping the player.
     */
    private int counter = 0;
    MainStreaming ms;
    int userId = 0;
    int songId = 0;
    String SlfFile = "";
    /**
     * Lyrics files are looked up in this folder as <songId>.SLF.
     */
    String PATH_LYRICS = Environment.getExternalStorageDirectory() + "/download/melon/lyrics/";

    TodoDbAdapter dbHelper;
    Cursor cursor;

    /*
     * StreamingMediaPlayer constructor. * @param context The Context. * @param
     * progressBar The ProgressBar used to display playback and loading progress.
     * * @param userId The id of the current user. * @param songId The id of the
     * song being streamed. * @param ms The MainStreaming activity that owns this player.
     */
    public StreamingMediaPlayer(Context context, ProgressBar progressBar, int userId, int songId, MainStreaming ms) {
        this.context = context;
        this.progressBar = progressBar;
        this.ms = ms;
        this.userId = userId;
        this.songId = songId;

        // The adapter is opened only around each query in downloadAudioIncrement() and NextSong()
        // and closed again right after.
        dbHelper = new TodoDbAdapter(context);


    }

    public void startStreaming(final String mediaUrl, String SlfFile, long mediaLengthInKb, long mediaLengthInSeconds) throws IOException {
        this.mediaLengthInKb = mediaLengthInKb;
        this.mediaLengthInSeconds = mediaLengthInSeconds;
        this.SlfFile = SlfFile;

        downloadingMediaFile = new File(context.getCacheDir(), "downloadingMedia.dat");
        
        // Removes a file left by an earlier stream; downloadAudioIncrement() repeats this on the
        // worker thread before opening the file for writing.
        if (downloadingMediaFile.exists()) {
            downloadingMediaFile.delete();
        }

        Runnable r = new Runnable() {
            public void run() {
                try {
                    downloadAudioIncrement(mediaUrl);
                } catch (IOException e) {
                    LogWrapper.e(TAG, "IOException Occurred Unable to initialize the MediaPlayer for fileUrl=" + mediaUrl, e);
                }
            }
        };
        // Network and file work run off the calling thread; an IOException there is only logged,
        // so the caller sees no error once this method returns.
        new Thread(r).start();
    }

    /**
     * Download the url stream to a temporary location and then call the setDataSource for that local file
     */
    public void downloadAudioIncrement(String mediaUrl) throws IOException {
        LogWrapper.d(TAG, "MediaUrl : " + mediaUrl);
        URLConnection cn = new URL(mediaUrl).openConnection();
        cn.connect();
        InputStream stream = cn.getInputStream();
        if (stream == null) {
            LogWrapper.e(TAG, "Unable to create InputStream for mediaUrl:" + mediaUrl);
        }

        downloadingMediaFile = new File(context.getCacheDir(), "downloadingMedia.dat");
        
        if (downloadingMediaFile.exists()) {
            downloadingMediaFile.delete();
        }

        dbHelper.open();
        // The row is fetched for the activity's current song (ms.pos indexed by ms.songPos), not
        // by the songId field, and column 9 of that row decides whether lyrics are shown.
        cursor = dbHelper.fetchSongStreaming(ms.dataParcer.get(ms.pos[ms.songPos]).getSongId());
        // Below Honeycomb the activity takes over the cursor's lifecycle; from Honeycomb on the
        // cursor is closed here once its one value is read.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ms.startManagingCursor(cursor);
        }
        String stat = cursor.getString(9);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            cursor.close();
        }
        dbHelper.close();

        // Only an exact "Y" enables lyrics, and only if the .SLF file exists and loads; any other
        // value stops the lyrics manager and clears the flag.
        if (stat.equals("Y")) {
            LogWrapper.d(TAG, "StartMediaPlayer SongId = " + songId);
            String slfFile = PATH_LYRICS + String.valueOf(ms.dataParcer.get(ms.pos[ms.songPos]).getSongId()) + ".SLF";
            if (SLFLoadData(slfFile)) {
                ms.slfLyric = true;
                ms.m_slfMgr.RunSLF();
            }
        } else {
            ms.m_slfMgr.StopSLF();
            ms.slfLyric = false;
        }

        // We create a FileOutputStream to save the content to a temporary file
        FileOutputStream out = new FileOutputStream(downloadingMediaFile);
        try {
            // We create a buffer of 16Kb. Why 16Kb? Not sure, but it seemed like a reasonably sized buffer.
            byte buf[] = new byte[16384];
            int totalBytesRead = 0, incrementalBytesRead = 0;
            do {
                // read returns -1 at end of stream; a count of 0 is treated as the end as well.
                int numread = stream.read(buf);
                if (numread <= 0)
                    break;

                out.write(buf, 0, numread);
                totalBytesRead += numread;
                incrementalBytesRead += numread;
                // Integer division in 1000-byte units, e.g. 131072 bytes give 131.
                totalKbRead = totalBytesRead / 1000;

                // Both calls only post runnables, so the loop never waits for the player; one of
                // each is queued per chunk.
                testMediaBuffer();
                fireDataLoadUpdate();
            } while (validateNotInterrupted());
        } finally {
            // The nested finally closes the output file even when closing the network stream
            // throws.
            try {
                stream.close();
            } finally {
                out.close();
            }
        }
        // An interrupted download skips the final transfer, leaving the player on the last
        // snapshot it had.
        if (validateNotInterrupted()) {
            fireDataFullyLoaded();
        }
    }

    /**
     * Returns whether the download may continue; when interrupted it also pauses the shared player
     * if one exists, which is how interrupt() stops playback.
     */
    private boolean validateNotInterrupted() {
        if (isInterrupted) {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
            return false;
        } else {
            return true;
        }
    }

    private void testMediaBuffer() {
        Runnable updater = new Runnable() {
            public void run() {

                LogWrapper.d(TAG, "TestMediaBuffer do run");

                // Before the first snapshot nothing plays until totalKbRead reaches
                // INTIAL_KB_BUFFER; afterwards a new snapshot is taken only when 1000 ms or less
                // of the current one remains, e.g. duration 30000 and position 29200 leave 800 and
                // trigger a swap.
                if (counter == 0) {
                    LogWrapper.d(TAG, "No snapshot played yet");
                    // Only create the MediaPlayer once we have the minimum buffered data
                    if (totalKbRead >= INTIAL_KB_BUFFER) {
                        try {
                            startMediaPlayer();
                        } catch (Exception e) {
                            LogWrapper.e(TAG, "Exception Occurred Error copying buffered conent. : " + e.getMessage(), e);
                        }
                    }
                } else if (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition() <= 1000) {
                    LogWrapper.d(TAG, "mediaPlayer.getDuration() : " + mediaPlayer.getDuration() + " - mediaPlayer.getCurrentPosition() : " + mediaPlayer.getCurrentPosition());
                    transferBufferToMediaPlayer();
                }
            }
        };
        handler.post(updater);
    }

    /**
     * Returns true only when the file exists and the lyrics manager accepts it.
     */
    public boolean SLFLoadData(String fName) {

        boolean loaded = false;
        String slfpath = getSLFilePath(fName);

        if (!slfpath.equals("")) {
            LogWrapper.d(TAG, "SLF : " + slfpath);
            boolean bGet = ms.m_slfMgr.setLyricsFromFile(slfpath);

            if (bGet) {
                loaded = true;
            }

        }

        return loaded;
    }

    /**
     * Returns the path unchanged when a file exists there, otherwise an empty string, which
     * SLFLoadData() treats as no lyrics file.
     */
    public String getSLFilePath(String strPath) {
        File file = new File(strPath);

        if (!file.exists()) {
            return "";
        }

        return strPath;
    }

    private void startMediaPlayer() {
        try {
            // Copies the bytes so far into playingMedia0.dat (counter is 0 here); moveFile()
            // copies rather than renames, so the download keeps writing the source.
            File bufferedFile = new File(context.getCacheDir(), "playingMedia" + counter + ".dat");
            moveFile(downloadingMediaFile, bufferedFile);

            LogWrapper.d(TAG, "Progressbar length = " + mediaLengthInSeconds);
            LogWrapper.d(TAG, "Buffered File path: " + bufferedFile.getAbsolutePath());
            LogWrapper.d(TAG, "Buffered File length: " + bufferedFile.length() + "");
            // The new player is prepared before the old one is released, so if createMediaPlayer()
            // throws, the previous player stays in place and counter is unchanged.
            MediaPlayer oldPlayer = mediaPlayer;
            mediaPlayer = createMediaPlayer(bufferedFile);
            counter++;
            if (oldPlayer != null) {
                oldPlayer.release();
            }

            // We have pre-loaded enough content, so start the MediaPlayer and update the progress meter.
            mediaPlayer.start();
            startPlayProgressUpdater();

            LogWrapper.d(TAG, "StartMediaPlayer SongId = " + songId);
        } catch (IOException e) {
            LogWrapper.e(TAG, "IOException Occurred Error initializing the MediaPlayer : " + e.getMessage(), e);
        }
    }

    /**
     * Builds a player prepared synchronously from the file through its descriptor; the error
     * listener only logs.
     */
    private MediaPlayer createMediaPlayer(File mediaFile) throws IOException {
        MediaPlayer mPlayer = new MediaPlayer();
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogWrapper.e(TAG, "Error in MediaPlayer: (" + what + ") with extra (" + extra + ")");
                return false;
            }
        });
        // The data source is passed as a FileDescriptor rather than a file path.
        FileInputStream fis = new FileInputStream(mediaFile);
        try {
            mPlayer.setDataSource(fis.getFD());
            mPlayer.prepare();
        } finally {
            fis.close();
        }
        return mPlayer;
    }

    private void transferBufferToMediaPlayer() {
        try {
            LogWrapper.d(TAG, "transferBufferToMediaPlayer");
            // Play state and position are taken from the old player so the new one can continue
            // from the same point.
            boolean wasPlaying = mediaPlayer.isPlaying();
            int curPosition = mediaPlayer.getCurrentPosition();

            // Example: with counter 2, playingMedia1.dat is the file being played,
            // playingMedia2.dat receives the new copy and counter becomes 3.
            File oldBufferedFile = new File(context.getCacheDir(), "playingMedia" + (counter - 1) + ".dat");
            File bufferedFile = new File(context.getCacheDir(), "playingMedia" + (counter++) + ".dat");
            bufferedFile.deleteOnExit();
            moveFile(downloadingMediaFile, bufferedFile);

            /*
             * Detect whether less than a second of buffered content remains after the current play point.
             * It also covers the case that the Media Player has simply reached the end of the audio.
             */
            boolean nearEnd = false;
            MediaPlayer oldPlayer = mediaPlayer;
            // The old player is paused before the new one is prepared and released only after, so
            // if preparing the new snapshot throws, mediaPlayer still holds the paused, unreleased
            // old player.
            oldPlayer.pause();
            mediaPlayer = createMediaPlayer(bufferedFile);
            oldPlayer.release();
            // Seeking the longer snapshot to the saved position continues playback where the old
            // one left off.
            mediaPlayer.seekTo(curPosition);
            if (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition() <= 1000)
                nearEnd = true;

            // Restart if at end of prior buffered content or mediaPlayer was previously playing.

            if (wasPlaying || nearEnd) {
                LogWrapper.i(TAG, "wasPlaying : " + nearEnd);
                mediaPlayer.start();
                startPlayProgressUpdater();
            }
            // The previous snapshot file is deleted last, after the player reading it has been
            // released.
            oldBufferedFile.delete();
        } catch (Exception e) {
            LogWrapper.e(TAG, "Exception Occurred Error updating to newly loaded content : " + e.getMessage(), e);
        }
    }

    // This updater is used to change the progress bar as successive chunks of data are loaded.
    private void fireDataLoadUpdate() {
        Runnable updater = new Runnable() {
            public void run() {
                LogWrapper.d(TAG, "fireDataLoadUpdate do run");
                // Example: 500 of 4000 KB gives 0.125 and secondary progress 12; when
                // mediaLengthInKb is 0 the float division gives Infinity (NaN at 0/0), which the
                // int cast turns into Integer.MAX_VALUE or 0.
                float loadProgress = ((float) totalKbRead / (float) mediaLengthInKb);
                progressBar.setSecondaryProgress((int) (100 * loadProgress));
            }
        };
        handler.post(updater);
    }

    /**
     * Queued behind the per-chunk runnables already posted, so this last swap copies the complete
     * file before the download file is deleted.
     */
    private void fireDataFullyLoaded() {
        Runnable updater = new Runnable() {
            public void run() {
                transferBufferToMediaPlayer();
                downloadingMediaFile.delete();
            }
        };
        handler.post(updater);
    }

    /**
     * Creates a bare player only if none exists yet; once a stream has started, this returns the
     * player built from its latest snapshot, which NextSong() and the progress loop use.
     */
    public synchronized static MediaPlayer getMediaPlayer() {
        if (mediaPlayer == null) {
            LogWrapper.d(TAG, "MAKE SIMPLEPLAYER INSTANCE");
            mediaPlayer = new MediaPlayer();
        }
        return mediaPlayer;
    }

    // Progress Update Scenario ==============================================================
    public void startPlayProgressUpdater() {
        // Example: 45000 ms into a 180-second song gives 0.25 and progress 25.
        float progress = (((float) mediaPlayer.getCurrentPosition() / 1000) / (float) mediaLengthInSeconds);
        progressBar.setProgress((int) (100 * progress));
        ms.setCurTime();

        LogWrapper.d(TAG, "progres update time = " + MainStreaming.currentTime + " total time" + mediaLengthInSeconds);
        // Calls NextSong() when MainStreaming.currentTime equals mediaLengthInSeconds minus one,
        // e.g. 179 for a 180-second song.
        if (MainStreaming.currentTime == (mediaLengthInSeconds - 1)) {
            NextSong();
        }

        // This reschedules itself every second while the shared player is playing, and stops once
        // it pauses. Each stream keeps one pending update, so a restarted loop replaces the old one.
        if (getMediaPlayer().isPlaying()) {
            handler.removeCallbacks(progressUpdater);
            handler.postDelayed(progressUpdater, 1000);
        }
    }

    /**
     * Kept in one field so removeCallbacks can find and cancel the pending post.
     */
    private final Runnable progressUpdater = new Runnable() {
        public void run() {
            startPlayProgressUpdater();
        }
    };

    /**
     * Setting the flag ends the download loop on its next pass and this stream's progress
     * updates. The call after it pauses playback right away.
     */
    public void interrupt() {
        isInterrupted = true;
        handler.removeCallbacks(progressUpdater);
        validateNotInterrupted();
    }

    /**
     * Copies rather than moves: the source stays and the target is overwritten from its start in
     * 8192-byte blocks. A failed read or write is rethrown as an IOException naming both paths,
     * while a failure closing them is only logged. The writer is closed first so its buffered
     * bytes reach the target.
     */
    public void moveFile(File oldLocation, File newLocation) throws IOException {

        if (oldLocation.exists()) {
            BufferedInputStream reader = new BufferedInputStream(new FileInputStream(oldLocation));
            BufferedOutputStream writer = new BufferedOutputStream(new FileOutputStream(newLocation, false));
            try {
                byte[] buff = new byte[8192];
                int numChars;
                while ((numChars = reader.read(buff, 0, buff.length)) != -1) {
                    writer.write(buff, 0, numChars);
                }
            } catch (IOException ex) {
                throw new IOException("IOException when transferring " + oldLocation.getPath() + " to " + newLocation.getPath());
            } finally {
                try {
                    if (reader != null) {
                        writer.close();
                        reader.close();
                    }
                } catch (IOException ex) {
                    LogWrapper.e(TAG, "IOException Occurred : " + ex.getMessage() + " - Error closing files when transferring " + oldLocation.getPath() + " to " + newLocation.getPath());
                }
            }
        } else {
            // A missing source throws; transferBufferToMediaPlayer() then logs it without swapping
            // players, though counter has already advanced.
            throw new IOException("Old location does not exist when transferring " + oldLocation.getPath() + " to " + newLocation.getPath());
        }

    }

    /**
     * Advances ms.songPos, refreshes the cover, labels and lyrics state, rewinds and pauses the
     * shared player, has a separate thread resume it after 10 seconds, and starts streaming the
     * new song.
     */
    public void NextSong() {
        // Started only when the cover is not cached; it fetches the image off the UI thread and
        // posts the bitmap or the default drawable back through runOnUiThread.
        Thread coverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Views may only be touched on the UI thread
                Runnable showDefaultCover = new Runnable() {
                    @Override
                    public void run() {
                        ms.coverAlbum.setImageResource(R.drawable.melon);
                    }
                };
                String albumImg = ms.getAlbumCoverPath(ms.dataParcer.get(ms.pos[ms.songPos]).getAlbumId());
                LogWrapper.d(TAG, "Album Cover : " + albumImg);
                // getAlbumCoverPath returning the string "false" leads straight to the default
                // image without a network request.
                if (!"false".equals(albumImg)) {
                    try {
                        // Construct Url, open stream and bitmap
                        final Bitmap bitmap = BitmapFactory.decodeStream((InputStream) new URL("http://cover-host.example/file.do?fileuid=" + albumImg).getContent());
                        if (bitmap != null) {
                            ms.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ms.coverAlbum.setImageBitmap(bitmap);
                                    // The fetched bitmap is also handed to ms.saveImage with the
                                    // album id.
                                    ms.saveImage(bitmap, ms.dataParcer.get(ms.pos[ms.songPos]).getAlbumId());
                                }
                            });
                        } else {
                            ms.runOnUiThread(showDefaultCover);
                        }
                    } catch (Exception e) {
                        ms.runOnUiThread(showDefaultCover);
                        LogWrapper.e(TAG, "Exception Occurred : " + e.getMessage(), e);
                    }
                } else {
                    ms.runOnUiThread(showDefaultCover);
                }
            }
        });

        if (coverThread.isAlive()) {
            coverThread.stop();
        }

        // With 5 songs and songPos 4: repeatStat 0 makes it 5, which fails the check below so
        // nothing else happens; repeatStat 2 makes it 5 and then wraps it to 0; repeatStat 1 sets
        // songPos to pos[4] instead of incrementing.
        if (MainStreaming.repeatStat == 1) {
            ms.songPos = ms.pos[ms.songPos];
        } else {
            ms.songPos++;
        }
        if (MainStreaming.repeatStat != 0 || ms.songPos < ms.dataParcer.size()) {
            if (ms.songPos >= ms.dataParcer.size() && MainStreaming.repeatStat == 2) {
                ms.songPos = 0;
            }

            // A cached PNG under download/melon/album on external storage is shown on the UI
            // thread; otherwise the default image is set and the network fetch is started.
            if (ms.checkAlbumCover(ms.dataParcer.get(ms.pos[ms.songPos]).getAlbumId())) {
                ms.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Drawable d = Drawable.createFromPath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/melon/album/" + ms.dataParcer.get(ms.pos[ms.songPos]).getAlbumId() + ".png");
                        ms.coverAlbum.setImageDrawable(d);

                    }
                });

                LogWrapper.d(TAG, "Image from SD Card");

            } else {
                ms.coverAlbum.setImageResource(R.drawable.melon);
                LogWrapper.d(TAG, "Image from MAPI");

                coverThread.start();
            }

            // Lyrics are stopped and both lyric lines cleared before the new song's state is
            // loaded.
            ms.m_slfMgr.StopSLF();
            ms.lyric.setText("");
            ms.lyric2.setText("");
            ms.slfLyric = false;

            dbHelper.open();
            // Unlike the cursor in downloadAudioIncrement(), this one is stored on the activity
            // and is not closed here.
            ms.cursor = dbHelper.fetchSong(ms.dataParcer.get(ms.pos[ms.songPos]).getSongId());
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                ms.startManagingCursor(ms.cursor);
            }
            dbHelper.close();

            String songName = ms.dataParcer.get(ms.pos[ms.songPos]).getSongName();
            String artistName = ms.dataParcer.get(ms.pos[ms.songPos]).getArtistName();
            String albumName = ms.dataParcer.get(ms.pos[ms.songPos]).getAlbumName();

            ms.artist.setText(artistName);
            ms.song.setText(songName);
            ms.album.setText(albumName);


            // The current player is rewound and paused; the thread below calls start() on whatever
            // player the static field holds 10 seconds later.
            getMediaPlayer().seekTo(0);
            getMediaPlayer().pause();
            ms.buttonPlayPause.setBackgroundResource(R.drawable.btn_pause_s);

            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(10000);
                    } catch (Exception e) {
                        LogWrapper.e(TAG, "Exception Occurred : " + e.getMessage(), e);
                    }

                    getMediaPlayer().start();
                }
            });
            th.start();

            LogWrapper.d(TAG, "Next Song,  SongId now = " + (songId) + " SongId Next = " + ms.dataParcer.get(ms.pos[ms.songPos]).getSongId());
            // ms.start begins streaming the newly selected song for ms.userId and adds the
            // song's streaming row that ms.playTime reads.
            ms.start(ms.userId, ms.dataParcer.get(ms.pos[ms.songPos]).getSongId());
            ms.playTime(ms.dataParcer.get(ms.pos[ms.songPos]).getSongId());

        }
    }

}
