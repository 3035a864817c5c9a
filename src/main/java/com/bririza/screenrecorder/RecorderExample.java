package com.bririza.screenrecorder;

import java.io.File;

/**
 * Records the screen for some seconds.
 */
public class RecorderExample {

	/**
	 * Record, then say where the movie is
	 * @param args output file, seconds, optional capture interval in ms
	 * @throws Exception when recording fails
	 */
	public static void main(String[] args) throws Exception {
		Recorder recorder = args.length > 2
				? new Recorder(args[0], Integer.parseInt(args[2])) : new Recorder(args[0]);
		recorder.startRecording();
		Thread.sleep(Long.parseLong(args[1]) * 1000);
		recorder.stopRecording();
		System.out.println("Movie: " + new File(args[0]).getAbsolutePath());
	}
}
