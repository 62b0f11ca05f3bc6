/*
 * Stand-in for the MediaCanvas SLF lyric engine (not served by any registry). Parsing is handed to
 * the project's own com.lorvidor.slfsubs; this part only follows the player's time and reports
 * line changes. Written from this app's callers.
 */
package com.mediacanvas.slfandroid;

/** Called from the engine's own thread when the current line changes. */
public interface LyricsChangeInterface {
	int OnLyricsChange(int nCurIndex, String strFirst, String strSecond);
}
