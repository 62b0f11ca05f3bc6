/*
 * Holds one lyric line: a sync time, a sub line value, the text and a current index, all plain
 * fields with setters and getters. A new instance starts with both numbers at 0, empty text and
 * the current index at -1.
 */
package com.lorvidor.slfsubs;

public class LDBOneLine {
	private int m_nSyncTime;
	private int m_nSubLine;
	private String m_strLyrics;
	private int m_nCurIndex;
	
	public LDBOneLine() {
		m_nSyncTime = 0;
		m_nSubLine = 0;
		m_strLyrics = "";
		
		m_nCurIndex = -1;
	}
	
	public void setSyncTime(int nSyncTime) {
		m_nSyncTime = nSyncTime;
	}
	
	public int getSyncTime() {
		return m_nSyncTime;
	}
	
	public void setSubLine(int nSubLine) {
		m_nSubLine = nSubLine;
	}
	
	public int getSubLine() {
		return m_nSubLine;
	}
	
	public void setLyrics(String strLyrics) {
		m_strLyrics = strLyrics;
	}
	
	public String getLyrics() {
		return m_strLyrics;
	}
	
	public void setCurIndex(int nCurIndex) {
		m_nCurIndex = nCurIndex;
	}
	
	public int getCurIndex() {
		return m_nCurIndex;
	}
}
