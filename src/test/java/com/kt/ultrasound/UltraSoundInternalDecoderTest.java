/*
 * Tests the ultrasound decoder singleton against audio queued in the stubbed microphone, logging
 * every value and status it reports, in order. Each test queues frames from the soundcast encoder,
 * starts the decoder with this test as listener, waits for an expected event, then stops it. The
 * microphone is reset before each test and the decoder stopped after it, so no sound or running
 * decoder carries over.
 */
package com.kt.ultrasound;

import static com.kt.ultrasound.Status.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.alnoza.soundcast.MainSoundCast;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import mic.Microphone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UltraSoundInternalDecoderTest implements UltraSoundListener {
	private final List<Object> heard = new CopyOnWriteArrayList<>();
	private final UltraSoundInternalDecoder decoder = UltraSoundInternalDecoder.getInstance();

	/**
	 * Asks the encoder for seconds * 44100 samples, so 1 second gives 44100.
	 */
	public static float[] sent(int songid, double time, int seconds) {
		MainSoundCast cast = new MainSoundCast();
		cast.soundcastinit();
		cast.soundcastSetData(songid, time);
		return cast.finalsenddata(seconds * 44100);
	}

	public void onValueDetected(String value) {
		heard.add(value);
	}

	public void onStatusChanged(Status status) {
		heard.add(status);
	}

	private void listenUntil(Object event, boolean enabled) throws Exception {
		decoder.start(this);
		decoder.setEnableProcess(enabled);
		// Checks every 10 ms for up to 500 tries, about 5 seconds, and stops the decoder whether
		// or not the event came.
		for (int i = 0; i < 500 && !heard.contains(event); i++) {
			Thread.sleep(10);
		}
		decoder.stop();
	}

	@Before
	public void silence() {
		Microphone.reset();
	}

	@After
	public void stop() {
		decoder.stop();
	}

	@Test
	public void hearsEachValueSentInTurn() throws Exception {
		Microphone.play(sent(3, 42.5, 1));
		Microphone.play(sent(12, 7, 1));
		listenUntil("12:7.0", true);
		assertEquals(List.of(THREAD_START, "3:42.5", "12:7.0", THREAD_STOP), heard);
		assertEquals(-9, decoder.getRSSI(), 0.1);
	}

	@Test
	public void reportsAChecksumErrorAndNoValueForAFrameWithOneSymbolChanged() throws Exception {
		float[] frame = sent(3, 42.5, 1), other = sent(3, 42.6, 1);
		// Finds the first sample where the two encodings differ, then copies the other's samples
		// up to its first pair of zeros, so only that stretch of frame changes.
		int i = 0;
		while (frame[i] == other[i]) {
			i++;
		}
		while (other[i] != 0 || other[i + 1] != 0) {
			frame[i] = other[i++];
		}
		Microphone.play(frame);
		listenUntil(CRC_ERROR_DETECTED, true);
		assertEquals(List.of(THREAD_START, CRC_ERROR_DETECTED, THREAD_STOP), heard);
	}

	@Test
	public void dropsAudioWhileProcessingIsDisabled() throws Exception {
		Microphone.play(sent(3, 42.5, 1));
		listenUntil("3:42.5", false);
		assertEquals(List.of(THREAD_START, THREAD_STOP), heard);
	}

	@Test
	public void refusesToStartWhileRunningAndEndsOnAReadError() throws Exception {
		decoder.start(this);
		assertThrows(Exception.class, () -> decoder.start(this));
		decoder.stop();
		// Drops the first run's start and stop events so the list holds only the broken run.
		heard.clear();
		Microphone.broken = true;
		listenUntil(THREAD_STOP, true);
		assertEquals(List.of(THREAD_START, ERROR_AUDIO_RECORD, THREAD_STOP), heard);
	}
}
