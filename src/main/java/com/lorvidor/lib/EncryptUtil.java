/*
 * Turns text into Base64 of its UTF-8 bytes after a character-wise XOR pass, and decrypt reverses
 * both steps; any failing step yields null instead of an exception.
 */
package com.lorvidor.lib;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class EncryptUtil {

	public final static String DEFAULT_ENCODING = "UTF-8";

	private static String base64encode(String text) {
		String base64 = null;
		try {
			base64 = Base64.encodeBytes(text.getBytes(DEFAULT_ENCODING));
		} catch (UnsupportedEncodingException e) {
		}
		return base64;
	}

	private static String base64decode(String text) {
		String s = null;
		try {
			s = new String(Base64.decode(text), DEFAULT_ENCODING);
		} catch (IOException e) {
		}
		return s;
	}

	public static String encrypt(String txt) {
		return base64encode(xorMessage(txt, ""));
	}

	public static String decrypt(String txt) {
		return xorMessage(base64decode(txt), "");
	}

	/**
	 * Char i of the message is XORed with key char i modulo the key length, so key "ab" cycles
	 * a,b,a,b; running it twice with one key restores the message.
	 */
	public static String xorMessage(String message, String key) {
		try {
			char[] keys = key.toCharArray();
			char[] mesg = message.toCharArray();

			int ml = mesg.length;
			int kl = keys.length;
			char[] newmsg = new char[ml];

			for (int i = 0; i < ml; i++) {
				newmsg[i] = (char) (mesg[i] ^ keys[i % kl]);
			}
			mesg = null;
			keys = null;
			return new String(newmsg);
		} catch (Exception e) {
			return null;
		}
	}

}
