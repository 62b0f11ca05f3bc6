package com.lorvidor.streaming;

import java.security.SecureRandom;

/**
 * The param of a streaming request: "userId|songId|time in ms" encrypted with AES128CBC under the
 * streaming server's key, sent as hex (IV then cipher text) so that it can stand in a URL as it is.
 */
public class ParamGenerator {

	static final byte[] KEY = "MelonStreamKey16".getBytes();
	private final String hasilEnc;

	public ParamGenerator(int userId, int songId) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		String plain = userId + "|" + songId + "|" + System.currentTimeMillis();
		byte[] encrypted = new AES128CBC().encrypt(plain.getBytes("UTF-8"), KEY, iv);
		hasilEnc = hex(iv) + hex(encrypted);
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	public String getHasilEnc() {
		return hasilEnc;
	}
}
