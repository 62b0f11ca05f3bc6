/*
 * Pairs one lyric text with its time, both stored as the strings given and replaceable through the
 * setters.
 */
package com.lorvidor.slfsubs;

public class Lyric {
	private String strLyric;
	private String time;
	
	public Lyric(String strLyric, String time) {
		this.strLyric = strLyric;
		this.time = time;
	}
	
	public String getStrLyric() {
		return strLyric;
	}
	
	public void setStrLyric(String strLyric) {
		this.strLyric = strLyric;
	}
	
	public String getTime() {
		return time;
	}
	
	public void setTime(String time) {
		this.time = time;
	}
}
