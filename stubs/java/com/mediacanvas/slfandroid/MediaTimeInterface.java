/*
 * Stand-in for the MediaCanvas SLF lyric engine (not served by any registry). Parsing is handed to
 * the project's own com.lorvidor.slfsubs; this part only follows the player's time and reports
 * line changes. Written from this app's callers.
 */
package com.mediacanvas.slfandroid;

/** The player's position in ms, 0 when stopped. */
public interface MediaTimeInterface {
	int GetCurrentTime();
}
