package com.lorvidor.util;

import java.util.HashMap;
import java.util.Map;

public class FilenameFilterManager {

	private static final String TAG = "FilenameFilterManager";
	
	/** Characters that can't be in a filename */
	private static final String ILLEGAL_FILENAME_CHARS = "\\/:*?\"<>|";
	/** Valid ASCII characters for a filename */
	private static final String RESTRICTED_ASCII_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789 `~!@#$%^&()-=_+[]{};',.";
	
	/**
	 * Even entries list characters to replace and the entry after each is their replacement:
	 * "a?b:c" becomes "a b-c".
	 */
	private static final String[] CHAR_SUBSTITUTION_TABLE_RAW = {"\"", "'", "<", "(", ">", ")", ":", "-", "?*|/\\", " "};
	private static final Map<Character, String> CHAR_SUBSTITUTION_TABLE;

	static {
		CHAR_SUBSTITUTION_TABLE = new HashMap<Character, String>();
		// Pre-initialize CHAR_SUBSTITUTION_TABLE from CHAR_SUBSTITUTION_TABLE_RAW
		if(CHAR_SUBSTITUTION_TABLE_RAW.length % 2 != 0)
			throw new RuntimeException("(INTERNAL) Malformed CHAR_SUBSTITUTION_TABLE_RAW in FilenameManager.");

		for(int i=0, max=CHAR_SUBSTITUTION_TABLE_RAW.length; i<max; i+=2)
			for(char ch:CHAR_SUBSTITUTION_TABLE_RAW[i].toCharArray())
				CHAR_SUBSTITUTION_TABLE.put(ch, CHAR_SUBSTITUTION_TABLE_RAW[i+1]);
	}
	
	/**
	 * Replace trouble characters into more end-user friendly characters, and remove illegal filename characters
	 * @param fileBaseName file basename
	 * @param 	restrictedAsciiFilenamesMode if true, allows only characters in RESTRICTED_ASCII_CHARS to be retained
	 */
	public static String getCleanFileName(String fileBaseName, boolean restrictedAsciiFilenamesMode) {
		String originalName = fileBaseName;
		
		// replace trouble filename into more end-user friendly names
		StringBuilder temp = new StringBuilder();
		// Substitution runs before the filtering pass, so a replacement that is illegal or not
		// restricted ASCII is still dropped. A null name throws at toCharArray(); an empty name
		// returns "".
		for(char ch : fileBaseName.toCharArray()){
			String substitution = CHAR_SUBSTITUTION_TABLE.get(ch);
			if(substitution == null)
				temp.append(ch);
			else
				temp.append(substitution);
		}
		fileBaseName = temp.toString();
		
		// Remove invalid filename characters
		temp.delete(0, temp.length());
		for(char ch : fileBaseName.toCharArray()){
			// reject control characters
			if(ch < ' ') continue;
			//reject illegal filename characters
			if(ILLEGAL_FILENAME_CHARS.contains(new StringBuilder().append(ch).toString())) continue;
			// check if restricted ASCII is enforced and if that's the case, accept only
			// 	characters listed in RESTRICTED_ASCII_CHARS
			if(restrictedAsciiFilenamesMode && !RESTRICTED_ASCII_CHARS.contains(new StringBuilder().append(ch).toString())) continue;
			temp.append(ch);
		}
		fileBaseName = temp.toString();
		LogWrapper.i(TAG, "Clean file name : "+originalName+" ==> "+fileBaseName);
		return fileBaseName;
	}
}
