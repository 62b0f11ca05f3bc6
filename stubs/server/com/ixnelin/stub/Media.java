/*
 * The stub server's media: audio (WAV), cover images (PNG), .SLF lyric files and OMA DRM v1 DCF
 * files, each built from the catalogue's values.
 */
package com.ixnelin.stub;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Media {

	private static final int RATE = 8000;

	private Media() {
	}

	/** A 440 Hz tone, 8 kHz 8-bit mono. */
	public static byte[] wav(int seconds) {
		int n = RATE * seconds;
		ByteArrayOutputStream out = new ByteArrayOutputStream(44 + n);
		out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
		le(out, 36 + n, 4);
		out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
		le(out, 16, 4);
		le(out, 1, 2);
		le(out, 1, 2);
		le(out, RATE, 4);
		le(out, RATE, 4);
		le(out, 1, 2);
		le(out, 8, 2);
		out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
		le(out, n, 4);
		for (int i = 0; i < n; i++) {
			out.write(128 + (int) (60 * Math.sin(2 * Math.PI * 440 * i / RATE)));
		}
		return out.toByteArray();
	}

	private static void le(ByteArrayOutputStream out, int v, int bytes) {
		for (int i = 0; i < bytes; i++) {
			out.write(v >> (8 * i));
		}
	}

	/** A 64x64 square in a colour taken from the seed. */
	public static byte[] png(int seed) {
		int size = 64;
		int rgb = 0x404040 | (seed * 0x9E3779B1 & 0xBFBFBF);
		byte[] raw = new byte[size * (1 + 3 * size)];
		for (int y = 0, i = 0; y < size; y++) {
			raw[i++] = 0;
			for (int x = 0; x < size; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		byte[] buf = new byte[raw.length + 64];
		int len = d.deflate(buf);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", java.util.Arrays.copyOf(buf, len));
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		be(out, data.length);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.writeBytes(t);
		out.writeBytes(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		be(out, (int) crc.getValue());
	}

	private static void be(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	/** Four bytes of seven bits each, most significant first. */
	private static void synchsafe(ByteArrayOutputStream out, int v) {
		out.write((v >> 21) & 0x7f);
		out.write((v >> 14) & 0x7f);
		out.write((v >> 7) & 0x7f);
		out.write(v & 0x7f);
	}

	/**
	 * An .SLF file: an ID3v2 tag holding an XSYL frame (size, flags, encoding, language, MIME type,
	 * entry count, then per line: length 8 + text, time in ms, UTF-8 text).
	 */
	public static byte[] slf(List<List<Object>> lyrics) {
		ByteArrayOutputStream entries = new ByteArrayOutputStream();
		for (List<Object> line : lyrics) {
			byte[] text = ((String) line.get(1)).getBytes(StandardCharsets.UTF_8);
			synchsafe(entries, 8 + text.length);
			synchsafe(entries, ((Number) line.get(0)).intValue());
			entries.writeBytes(text);
		}
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.writeBytes(new byte[] { 0, 0 });
		frame.write(3);
		frame.writeBytes("ind".getBytes(StandardCharsets.US_ASCII));
		frame.writeBytes("text/slf\0".getBytes(StandardCharsets.US_ASCII));
		synchsafe(frame, lyrics.size());
		frame.writeBytes(entries.toByteArray());
		ByteArrayOutputStream tag = new ByteArrayOutputStream();
		tag.writeBytes("XSYL".getBytes(StandardCharsets.US_ASCII));
		synchsafe(tag, frame.size());
		tag.writeBytes(frame.toByteArray());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { 'I', 'D', '3', 3, 0, 0 });
		synchsafe(out, tag.size());
		out.writeBytes(tag.toByteArray());
		out.writeBytes(new byte[32]);
		return out.toByteArray();
	}

	private static void uintvar(ByteArrayOutputStream out, int v) {
		int shift = 28;
		while (shift > 0 && (v >> shift) == 0) {
			shift -= 7;
		}
		for (; shift > 0; shift -= 7) {
			out.write(0x80 | ((v >> shift) & 0x7f));
		}
		out.write(v & 0x7f);
	}

	/**
	 * An OMA DRM v1 DCF: version 1, content type, content URI, headers (the rights issuer names
	 * the buyer), then the IV and the AES-128-CBC content under a key kept by the licence server.
	 */
	public static byte[] dcf(int songId, String name, String album, String artist, int playtime, int userId, byte[] content) {
		try {
			byte[] type = "audio/mpeg".getBytes(StandardCharsets.US_ASCII);
			byte[] uri = ("cid:song-" + songId + "@melon").getBytes(StandardCharsets.US_ASCII);
			byte[] headers = ("Encryption-Method: AES128CBC;padding=RFC2630\r\n"
					+ "Rights-Issuer: http://ri.music.example:8200/drm/ri/rightsIssuer.jsp?userId=" + userId + "&songId=" + songId + "\r\n"
					+ "Content-Name:" + name + "\r\ncontentAlbum:" + album + "\r\ncontentPlayingTime:" + playtime
					+ "\r\ncontentArtist:" + artist + "\r\n").getBytes(StandardCharsets.UTF_8);
			byte[] key = new byte[16];
			byte[] iv = new byte[16];
			SecureRandom random = new SecureRandom();
			random.nextBytes(key);
			random.nextBytes(iv);
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			byte[] data = c.doFinal(content);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(1);
			out.write(type.length);
			out.write(uri.length);
			out.writeBytes(type);
			out.writeBytes(uri);
			uintvar(out, headers.length);
			uintvar(out, iv.length + data.length);
			out.writeBytes(headers);
			out.writeBytes(iv);
			out.writeBytes(data);
			return out.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
