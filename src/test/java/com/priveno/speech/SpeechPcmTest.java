/*
 * Checks that 16-bit samples pass unchanged through the speech writers and readers. A shadow of
 * AudioTrack copies every sample the writer plays into a static queue. play() feeds blocks to a
 * SpeechWriterManager, marks the end and waits for it to stop. record() starts a
 * SpeechReaderManager and collects exactly n samples from its onRecord calls. The static queue
 * outlives each test, so a test clears it before counting.
 */
package com.priveno.speech;

import static org.junit.Assert.*;

import android.media.AudioTrack;

import com.priveno.speech.recognition.AndroidSpeechReader;
import com.priveno.speech.recognition.FileSpeechReader;
import com.priveno.speech.recognition.SpeechReader;
import com.priveno.speech.recognition.SpeechReaderManager;
import com.priveno.speech.recognition.SpeechRecognizer;
import com.priveno.speech.tts.AndroidSpeechWriter;
import com.priveno.speech.tts.FileSpeechWriter;
import com.priveno.speech.tts.SpeechWriter;
import com.priveno.speech.tts.SpeechWriterManager;
import com.priveno.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpeechPcmTest.PcmTrack.class)
public class SpeechPcmTest {
	/** Robolectric 의 AudioTrack 은 short 쓰기를 버리므로 재생된 샘플을 모은다. */
	@Implements(AudioTrack.class)
	public static class PcmTrack extends ShadowAudioTrack {
		/**
		 * Static so the test can read what the shadow collected, since Robolectric makes one
		 * shadow per AudioTrack; a blocking queue because samples are added and taken on different
		 * threads.
		 */
		static final LinkedBlockingQueue<Short> played = new LinkedBlockingQueue<>();

		@Implementation
		protected int native_write_short(short[] a, int off, int n, int format, boolean blocking) {
			// Copies the n samples from offset off in order and returns n, reporting every one as
			// written.
			for (int i = 0; i < n; i++) played.add(a[off + i]);
			return n;
		}
	}

	/**
	 * Every index gives a different value, so order mistakes show: i = 0 gives -30000, and i = 499
	 * gives 35369, which the short cast wraps to -30167.
	 */
	static short[] ramp(int n) {
		short[] s = new short[n];
		for (int i = 0; i < n; i++) s[i] = (short) (i * 131 - 30000);
		return s;
	}

	/**
	 * The writer is set before start(), blocks are queued after it, and setIsSpeechEnd(true) comes
	 * last so the manager can drain and stop; it then polls isRunning every 10 ms, failing after 5
	 * s, before join().
	 */
	static void play(SpeechWriter writer, short[]... blocks) throws InterruptedException {
		SpeechWriterManager w = new SpeechWriterManager();
		w.setAudioWriter(writer);
		w.start();
		for (short[] b : blocks) w.addSpeech(b);
		w.setIsSpeechEnd(true);
		for (long end = System.currentTimeMillis() + 5000; w.isRunning(); Thread.sleep(10))
			assertTrue("timeout", System.currentTimeMillis() < end);
		w.join();
	}

	/** 들어온 샘플을 n 개 모을 때까지 읽는다 */
	static short[] record(SpeechReader reader, int n) throws InterruptedException {
		LinkedBlockingQueue<Short> got = new LinkedBlockingQueue<>();
		SpeechReaderManager m = new SpeechReaderManager();
		m.setAudioReader(reader);
		m.setListener(new SpeechReaderManager.Listener() {
			public void onStart() {}
			public void onStop() {}
			public void onError(int code) {}
			public void onRecord(short[] buf) {
				for (short s : buf) got.add(s);
			}
		});
		m.start();
		short[] out = new short[n];
		// Each poll waits up to 5 s for the next sample; samples beyond n stay in the queue and
		// are ignored after stop().
		for (int i = 0; i < n; i++) {
			Short s = got.poll(5, TimeUnit.SECONDS);
			assertNotNull("timeout", s);
			out[i] = s;
		}
		m.stop();
		return out;
	}

	@Test
	public void speakerAndMicrophoneCarryPcmAndNativeEngineIsAbsent() throws Exception {
		PcmTrack.played.clear();
		short[] speech = ramp(500);
		play(new AndroidSpeechWriter(), speech);
		// 500 speech samples plus 30 trailing blocks of 160 samples, 5300 in all; only the first
		// 500 are compared below.
		assertEquals(500 + 30 * 160, PcmTrack.played.size());
		for (short s : speech) assertEquals(s, (short) PcmTrack.played.poll());

		short[] mic = ramp(320);
		// Every read fills the requested n samples from the start of mic, whatever offset the
		// reader passes.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] a, int off, int n, boolean blocking) {
				System.arraycopy(mic, 0, a, off, n);
				return n;
			}
		});
		assertArrayEquals(mic, record(new AndroidSpeechReader(), 320));

		// 네이티브 라이브러리가 없으면 두 엔진 모두 초기화를 거절한다
		assertFalse(SpeechRecognizer.initializeLibrary(RuntimeEnvironment.getApplication()));
		assertFalse(TextToSpeech.initializeLibrary(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void pcmRoundTripsThroughFileWriterAndReader() throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tts.pcm");
		short[] speech = ramp(500);
		// The empty block after the speech must add nothing to the file.
		play(new FileSpeechWriter(f), speech, new short[0]);
		// 헤더 없는 16bit little-endian, 끝에 10ms x 30 의 무음
		assertEquals((500 + 30 * 160) * 2, f.length());
		short[] back = record(new FileSpeechReader(f), 500 + 30 * 160);
		// The first 500 samples read back match the ramp, and the 4800 after them are zero.
		for (int i = 0; i < back.length; i++) assertEquals(i < 500 ? speech[i] : 0, back[i]);
		// 열 수 없는 파일이면 재생 없이 끝난다
		play(new FileSpeechWriter(new File("/nonexistent/tts.pcm")), speech);
	}

	@Test
	public void readerStartsAgainAfterAFailedStart() throws Exception {
		LinkedBlockingQueue<String> ev = new LinkedBlockingQueue<>();
		SpeechReaderManager m = new SpeechReaderManager();
		FileSpeechReader r = new FileSpeechReader(new File("/nonexistent/none.pcm"));
		m.setAudioReader(r);
		m.setListener(new SpeechReaderManager.Listener() {
			public void onStart() { ev.add("start"); }
			public void onStop() { ev.add("stop"); }
			public void onError(int code) { ev.add("error" + code); }
			public void onRecord(short[] buf) { ev.add("record"); }
		});
		m.start();
		assertEquals("start", ev.poll(5, TimeUnit.SECONDS));
		// Opening the missing file reports onError(1) right after onStart.
		assertEquals("error1", ev.poll(5, TimeUnit.SECONDS));
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mic.pcm");
		// 640 zero bytes give 320 silent samples for the second start.
		java.nio.file.Files.write(f.toPath(), new byte[640]);
		r.setFile(f);
		m.start();
		// The same manager and reader are started again after setFile, and the next events must be
		// start then record, with no stop queued from the failed run.
		assertEquals("start", ev.poll(5, TimeUnit.SECONDS));
		assertEquals("record", ev.poll(5, TimeUnit.SECONDS));
		m.stop();
	}
}
