/*
 * Wraps android.util.Base64: encodes on one line with NO_WRAP, decodes with the DEFAULT flags, and
 * turns malformed input's IllegalArgumentException into an IOException.
 */
package com.lorvidor.lib;

import java.io.IOException;

/**
 * Base64 text of byte arrays, on one line.
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String s) throws IOException {
		try {
			return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new IOException("Bad Base64 input: " + e.getMessage());
		}
	}
}
