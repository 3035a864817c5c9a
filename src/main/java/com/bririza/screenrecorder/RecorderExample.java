package com.bririza.screenrecorder;

import java.io.File;

/**
 * Records the screen: arguments are the output file, the seconds to record and, optionally,
 * the capture interval in ms.
 */
public class RecorderExample {

	/**
	 * Record, then say where the movie is
	 * @param args output file, seconds, [capture interval]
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
