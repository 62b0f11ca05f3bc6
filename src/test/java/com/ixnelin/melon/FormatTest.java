package com.ixnelin.melon;

import com.ixnelin.stub.Media;
import com.lorvidor.omav1.DCFParser;
import com.lorvidor.omav1.DcfHeader;
import com.lorvidor.slfsubs.LyricMgr;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The file formats the player and the SD-card scan rest on. */
public class FormatTest extends AppTest {

	static List<List<Object>> lines(Object... timeAndText) {
		List<List<Object>> l = new java.util.ArrayList<>();
		for (int i = 0; i < timeAndText.length; i += 2) {
			l.add(Arrays.asList(timeAndText[i], timeAndText[i + 1]));
		}
		return l;
	}

	/** .SLF: lines keyed by whole seconds; a first line at time 0 is dropped; an oversized tag is refused. */
	@Test
	public void slfLyricsRules() {
		LyricMgr mgr = new LyricMgr();
		assertTrue(mgr.setLyricsFromBuffer(Media.slf(lines(0, "intro", 1500, "satu", 4000, "dua"))));
		Map<Integer, String> map = mgr.DumpDataMap();
		assertEquals(Arrays.asList(1, 4), new java.util.ArrayList<>(map.keySet()));
		assertEquals("dua", map.get(4));
		StringBuilder longLine = new StringBuilder();
		for (int i = 0; i < 16000; i++) {
			longLine.append('x');
		}
		assertFalse(new LyricMgr().setLyricsFromBuffer(Media.slf(lines(1000, longLine.toString()))));
		assertFalse(new LyricMgr().setLyricsFromBuffer(Media.slf(Collections.emptyList())));
	}

	/** DCF: the prefix gives version, content type and URI; a missing file gives null. */
	@Test
	public void dcfHeaderRules() throws Exception {
		File f = new File(app().getCacheDir(), "song.dcf");
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(Media.dcf(9001, "Lautan Biru", "Lautan Biru", "Sheila Senja", 212, USER, Media.wav(1)));
		}
		DcfHeader h = DCFParser.getHeader(f.getPath());
		assertEquals(1, h.getVersion());
		assertEquals("audio/mpeg", h.getContentType());
		assertEquals("cid:song-9001@melon", h.getContentURI());
		assertNull(DCFParser.getHeader(new File(app().getCacheDir(), "none.dcf").getPath()));
	}
}
