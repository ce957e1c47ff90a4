/*
 * Reads the first entry of BadWordFilter's private mBadWords by reflection, puts it in an SMS_TTS
 * request and decodes the bytes as UTF-16LE. The word must become one 삑 per character, while the
 * number 010 stays.
 */
package com.solronix.fineremocon.message;

import static org.junit.Assert.*;

import com.solronix.common.BadWordFilter;

import org.junit.Test;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

public class SmsTtsBadWordTest {
	@Test
	public void smsReadOutByTheNaviHasListedWordsMasked() throws Exception {
		Field f = BadWordFilter.class.getDeclaredField("mBadWords");
		f.setAccessible(true);
		String word = ((String[]) f.get(new BadWordFilter()))[0];
		String text = new String(new SMS_TTS_RequestMessage("010", "A " + word + " B").getBytes(), StandardCharsets.UTF_16LE);
		assertFalse(text.contains(word));
		assertTrue(text.endsWith("A " + "삑".repeat(word.length()) + " B"));
		assertTrue(text.contains("010"));
	}
}
