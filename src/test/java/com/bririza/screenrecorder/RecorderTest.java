/*
 * Tests the screen recorder end to end by watching frames collect in target/tempImg and then
 * reading the finished QuickTime movie back with JMF's parser. framesAfter polls that directory,
 * while track and frames read the movie's first track. The tests check the frame count, the frame
 * rate set by the capture interval, pausing, a refused second start, and that makeVideo keeps the
 * frames in capture order byte for byte.
 */
package com.bririza.screenrecorder;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.media.Buffer;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Track;
import javax.media.format.VideoFormat;

import org.junit.Test;

import com.bririza.screenrecorder.error.ScreenRecorderError;
import com.sun.media.parser.video.QuicktimeParser;

public class RecorderTest {
	private static final String MOVIE = "target/out.mov";
	private static final File TEMP_IMG = new File("target/tempImg");

	/** Waits, 20 seconds at most, for tempImg to hold more than count frames; returns how many it holds. */
	private static int framesAfter(int count) throws InterruptedException {
		// 2000 tries of 10 ms cap the wait at 20 seconds, and the loop stops as soon as the
		// listing holds more than count entries.
		for (int i = 0; i < 2000 && TEMP_IMG.list().length <= count; i++) {
			Thread.sleep(10);
		}
		return TEMP_IMG.list().length;
	}

	/** The movie's video track, read by JMF's QuickTime parser. */
	private static Track track() throws Exception {
		QuicktimeParser parser = new QuicktimeParser();
		parser.setSource(Manager.createDataSource(new MediaLocator(new File(MOVIE).toURI().toURL())));
		return parser.getTracks()[0];
	}

	private static List<byte[]> frames() throws Exception {
		Track track = track();
		List<byte[]> frames = new ArrayList<byte[]>();
		Buffer buffer = new Buffer();
		// Each frame's bytes are copied out between offset and offset plus length, so every list
		// entry holds its own array; the loop ends at the buffer marked end of media.
		for (track.readFrame(buffer); !buffer.isEOM(); track.readFrame(buffer)) {
			frames.add(Arrays.copyOfRange((byte[]) buffer.getData(), buffer.getOffset(),
					buffer.getOffset() + buffer.getLength()));
		}
		return frames;
	}

	@Test
	public void recordsTheScreenToAMovie() throws Exception {
		Recorder recorder = new Recorder(MOVIE);
		recorder.startRecording();
		int captured = framesAfter(2);
		recorder.stopRecording();
		// Capture can add frames after the count is taken, so the movie must hold at least that
		// many, and the frame directory must be gone after stop.
		assertTrue(frames().size() >= captured);
		assertFalse(TEMP_IMG.exists());
	}

	@Test
	public void captureIntervalSetsTheFrameRate() throws Exception {
		Recorder recorder = new Recorder(MOVIE, 200);
		recorder.startRecording();
		framesAfter(0);
		recorder.stopRecording();
		// An interval of 200 ms must give 1000 / 200 = 5 frames a second, compared exactly.
		assertEquals(5f, ((VideoFormat) track().getFormat()).getFrameRate(), 0f);
	}

	@Test(timeout = 60000)
	public void capturesNoFramesWhilePaused() throws Exception {
		Recorder recorder = new Recorder(MOVIE);
		recorder.startRecording();
		framesAfter(0);
		recorder.pauseRecording();
		// The first second lets a capture already under way finish, and the count must then hold
		// still for another second.
		Thread.sleep(1000);
		int paused = TEMP_IMG.list().length;
		Thread.sleep(1000);
		assertEquals(paused, TEMP_IMG.list().length);
		recorder.resumeRecording();
		assertTrue(framesAfter(paused) > paused);
		recorder.stopRecording();
		// Pausing right after start must not keep stop from finishing within the timeout.
		recorder = new Recorder(MOVIE);
		recorder.startRecording();
		recorder.pauseRecording();
		recorder.stopRecording();
	}

	@Test(timeout = 60000)
	public void refusesASecondStartWhileRecording() throws Exception {
		Recorder recorder = new Recorder(MOVIE);
		recorder.startRecording();
		ScreenRecorderError error = assertThrows(ScreenRecorderError.class, recorder::startRecording);
		assertEquals("Video File Allready generated file:" + MOVIE, error.getMessage());
		recorder.stopRecording();
		recorder.startRecording();
	}

	@Test
	public void makeVideoPutsTheFramesInCaptureOrder() throws Exception {
		Recorder recorder = new Recorder(MOVIE);
		List<byte[]> written = new ArrayList<byte[]>();
		for (int i = 1; i <= 8; i++) {
			// The names differ only in the digit i, so for i from 1 to 8 they sort in capture
			// order. The images grow from 8 by 8 to 64 by 64, so any reordering fails the byte
			// comparison.
			File frame = new File(TEMP_IMG, "176500000" + i + "000.jpeg");
			ImageIO.write(new BufferedImage(i * 8, i * 8, BufferedImage.TYPE_INT_RGB), "jpeg", frame);
			written.add(Files.readAllBytes(frame.toPath()));
		}
		recorder.makeVideo();
		List<byte[]> frames = frames();
		assertEquals(written.size(), frames.size());
		for (int i = 0; i < written.size(); i++) {
			assertArrayEquals(written.get(i), frames.get(i));
		}
	}
}
