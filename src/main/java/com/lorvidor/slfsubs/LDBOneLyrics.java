/*
 * Keeps LDBOneLine entries in a Vector in the order they were added and reads them back by 0-based
 * index; initData empties the list so it can be refilled.
 */
package com.lorvidor.slfsubs;

import java.util.Vector;

public class LDBOneLyrics {
	private Vector<LDBOneLine> m_vectorlistOneLine;
	
	public LDBOneLyrics() {
		m_vectorlistOneLine = new Vector<LDBOneLine>();
	}
	
	public void Add(LDBOneLine ldbOneLine) {
		m_vectorlistOneLine.addElement(ldbOneLine);
	}
	
	public int getSize() {
		return m_vectorlistOneLine.size();
	}
	
	public LDBOneLine getLyricsData(int nIndex) {
		return m_vectorlistOneLine.elementAt(nIndex);
	}
	
	public void initData() {
		int n = m_vectorlistOneLine.size();
		if (n > 0) {
			m_vectorlistOneLine.removeAllElements();
		}
	}
}
