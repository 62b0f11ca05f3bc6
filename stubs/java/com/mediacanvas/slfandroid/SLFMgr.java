/*
 * Stand-in for the MediaCanvas SLF lyric engine (not served by any registry). Parsing is handed to
 * the project's own com.lorvidor.slfsubs; this part only follows the player's time and reports
 * line changes. Written from this app's callers.
 */
package com.mediacanvas.slfandroid;

import com.lorvidor.slfsubs.MP3FileTag;
import com.lorvidor.slfsubs.SLFDecoder;

import java.util.Timer;
import java.util.TimerTask;

public class SLFMgr {

	private static final long PERIOD_MS = 150;
	private final SLFDecoder decoder = new SLFDecoder();
	private MediaTimeInterface mediaTime;
	private LyricsChangeInterface lyricsChange;
	private Timer timer;
	private int currentIndex = -1;

	public void SetMediaTimeInterface(MediaTimeInterface mediaTime) {
		this.mediaTime = mediaTime;
	}

	public void SetLyricsChangeInterface(LyricsChangeInterface lyricsChange) {
		this.lyricsChange = lyricsChange;
	}

	private synchronized boolean load(byte[] tag) {
		currentIndex = -1;
		if (tag == null) {
			decoder.GetSLFSampling(new byte[0], 0);
			return false;
		}
		return decoder.GetSLFSampling(tag, tag.length) == 0;
	}

	/** Loads the lyrics of an .SLF file. */
	public boolean setLyricsFromFile(String path) {
		return load(MP3FileTag.GetID3V2TagBuffer(path));
	}

	/** Loads the lyrics of an .SLF file's bytes; null clears them. */
	public boolean setLyricsFromBuffer(byte[] buffer, int size) {
		return load(buffer == null ? null : MP3FileTag.GetID3V2TagBufferFromByteArray(buffer));
	}

	/** Follows the player's time until StopSLF, reporting each new line with the one after it. */
	public synchronized void RunSLF() {
		StopSLF();
		timer = new Timer("SLFMgr", true);
		timer.schedule(new TimerTask() {
			public void run() {
				check();
			}
		}, 0, PERIOD_MS);
	}

	synchronized void check() {
		if (mediaTime == null || lyricsChange == null) {
			return;
		}
		int index = decoder.getLineIndex(mediaTime.GetCurrentTime());
		if (index >= 0 && index != currentIndex) {
			currentIndex = index;
			lyricsChange.OnLyricsChange(index, decoder.getLineLyrics(index).trim(), decoder.getLineLyrics(index + 1).trim());
		}
	}

	public synchronized void StopSLF() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
