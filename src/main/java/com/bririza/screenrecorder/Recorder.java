package com.bririza.screenrecorder;

import com.bririza.screenrecorder.error.ScreenRecorderError;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.media.MediaLocator;

public class Recorder {
	private final String filePath;
	private int screenWidth = (int) Toolkit.getDefaultToolkit().getScreenSize()
			.getWidth();
	private int screenHeight = (int) Toolkit.getDefaultToolkit()
			.getScreenSize().getHeight();
	private int captureInterval = 50;

	private volatile boolean isStarted = false, isPaused = false, isComplete = false;

	private File imageFolder;
	private Thread recordThread;

	/**
	 * Create new Recorder that capture screen on specified file path
	 * @param filePath file path that capture will be saved on
	 * @throws ScreenRecorderError
	 * @throws IOException
	 */
	public Recorder(String filePath) throws ScreenRecorderError, IOException  {
		this.filePath = filePath;
		// Frames go in a tempImg folder beside the output file. Leftover frames are deleted
		// because makeVideo encodes every file found there.
		imageFolder = new File(new File(filePath).getAbsoluteFile().getParentFile()
				+ File.separator + "tempImg");
		if (imageFolder.exists()) {
			File[] fileLst = imageFolder.listFiles();
			for (int i = 0; i < fileLst.length; i++) {
				fileLst[i].delete();
			}
		} else {
			imageFolder.mkdir();
		}
	}

	public Recorder(String filePath, int captureInterval) throws ScreenRecorderError, IOException {
		this.filePath = filePath;
		this.captureInterval = captureInterval;

		imageFolder = new File(new File(filePath).getAbsoluteFile().getParentFile()
				+ File.separator + "tempImg");
		if (imageFolder.exists()) {
			File[] fileLst = imageFolder.listFiles();
			for (int i = 0; i < fileLst.length; i++) {
				fileLst[i].delete();
			}
		} else {
			imageFolder.mkdir();
		}
	}

	/**
	 * Start video capturing
	 * @throws ScreenRecorderError
	 */
	public final void startRecording() throws ScreenRecorderError {
		// Once stopped, isComplete makes later calls do nothing. The exception is only thrown
		// while a recording is running.
		if (!isComplete) {
			if (isStarted) {
				throw new ScreenRecorderError(
						"Video File Allready generated file:" + filePath);
			} else {
				System.out.println("Starting capturing at: "
						+ imageFolder.getAbsolutePath());
				isStarted = true;
				start();
			}
		}
	}

	/**
	 * Start capture
	 * @throws ScreenRecorderError
	 */
	private void start() throws ScreenRecorderError {
		recordThread = new Thread() {
			@Override
			public void run() {

				try {
					boolean first = true;
					Robot robot = new Robot();
					// The first flag makes the loop capture at least one frame before it checks
					// the started flag.
					while (first || isStarted) {
						if (!isPaused) {
							BufferedImage img = robot
									.createScreenCapture(new Rectangle(
											screenWidth, screenHeight));
							// Each frame is named by its capture time in milliseconds.
							ImageIO.write(
									img,
									"jpeg",
									new File(imageFolder.getPath() + "/"
											+ System.currentTimeMillis()
											+ ".jpeg"));
							if(first){
								first = false;
							}
						}
						// The thread sleeps even while paused, so a paused recorder checks again
						// once every captureInterval.
						Thread.sleep(captureInterval);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		recordThread.start();
	}

	/**
	 * Stop Video Capture
	 * @throws MalformedURLException
	 */
	public void stopRecording() throws MalformedURLException {
		if (isStarted) {
			isStarted = false;
			isComplete = true;
			// A recorder paused before its first frame would otherwise never end.
			isPaused = false;
			// Wait for the frame being written, so that the movie holds every frame.
			try {
				recordThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			makeVideo();
		}

	}

	/**
	 * Pause capture
	 */
	public void pauseRecording() {
		if (isStarted) {
			isPaused = true;
		}
	}

	/**
	 * Resume capture
	 */
	public void resumeRecording() {
		if (isStarted) {
			isPaused = false;
		}
	}

	/**
	 * Make video
	 * @throws MalformedURLException
	 */
	public void makeVideo() throws MalformedURLException {
		System.out.println("#### making video, please wait!!! ####");
		JpegImagesToMovie imageToMovie = new JpegImagesToMovie();
		Vector<String> imgLst = new Vector<String>();
		File[] fileLst = imageFolder.listFiles();
		// Frames go in by name, that is by capture time.
		Arrays.sort(fileLst);
		for (File file : fileLst) {
			imgLst.add(file.getAbsolutePath());
		}

		MediaLocator mediaLocator;
		if ((mediaLocator = JpegImagesToMovie.createMediaLocator("file:///"
				+ new File(filePath).getAbsolutePath())) == null) {

			System.err.println("Cannot build media locator from: " + filePath);
			// The frames stay in the folder.
			throw new MalformedURLException(filePath);
		}

		// Frame rate is 1000 / captureInterval. For example, 50 ms gives 20 fps and 2000 ms gives
		// 0.5 fps.
		imageToMovie.doIt(screenWidth, screenHeight, (1000f / captureInterval),
				imgLst, mediaLocator);
		// cleanning
		for (File file : fileLst) {
			file.delete();
		}
		// The folder can only be removed once it is empty.
		imageFolder.delete();
		System.out.println("Making video complete");
	}

}
