package com.bririza.screenrecorder;

import java.awt.Dimension;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;
import java.util.concurrent.Semaphore;

import javax.media.Buffer;
import javax.media.DataSink;
import javax.media.EndOfMediaEvent;
import javax.media.Format;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Processor;
import javax.media.ProcessorModel;
import javax.media.Time;
import javax.media.datasink.EndOfStreamEvent;
import javax.media.format.VideoFormat;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.FileTypeDescriptor;
import javax.media.protocol.PullBufferDataSource;
import javax.media.protocol.PullBufferStream;

/**
 * Writes JPEG files as the frames of a QuickTime movie through JMF.
 */
public class JpegImagesToMovie {

	/**
	 * Create the media locator of an url
	 * @param url location such as file:///path/movie.mov
	 * @return the locator, or null when the url names no protocol
	 */
	public static MediaLocator createMediaLocator(String url) {
		return url.indexOf(':') > 0 ? new MediaLocator(url) : null;
	}

	/**
	 * Write the JPEG files as they are, one frame each in list order, as a QuickTime movie of
	 * width x height at frameRate frames a second to outML; return once the movie is closed
	 * @throws IllegalStateException when the movie cannot be made
	 */
	public void doIt(int width, int height, float frameRate, Vector<String> inFiles,
			MediaLocator outML) {
		VideoFormat format = new VideoFormat(VideoFormat.JPEG, new Dimension(width, height),
				Format.NOT_SPECIFIED, Format.byteArray, frameRate);
		try {
			Processor processor = Manager.createRealizedProcessor(new ProcessorModel(
					new ImageSource(format, inFiles), new Format[] { format },
					new FileTypeDescriptor(FileTypeDescriptor.QUICKTIME)));
			DataSink sink = Manager.createDataSink(processor.getDataOutput(), outML);
			Semaphore ends = new Semaphore(0);
			processor.addControllerListener(event -> {
				if (event instanceof EndOfMediaEvent) {
					ends.release();
				}
			});
			sink.addDataSinkListener(event -> {
				if (event instanceof EndOfStreamEvent) {
					ends.release();
				}
			});
			sink.open();
			sink.start();
			processor.start();
			ends.acquire();
			// The multiplexer writes the movie's header and ends its stream when it is closed.
			processor.close();
			ends.acquire();
			sink.close();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot make movie " + outML, e);
		}
	}

	/**
	 * Source of one stream that reads the JPEG files in turn.
	 */
	private static class ImageSource extends PullBufferDataSource implements PullBufferStream {
		private final VideoFormat format;
		private final Vector<String> files;
		private int next = 0;

		ImageSource(VideoFormat format, Vector<String> files) {
			this.format = format;
			this.files = files;
		}

		public void read(Buffer buffer) throws IOException {
			if (endOfStream()) {
				buffer.setEOM(true);
				buffer.setLength(0);
			} else {
				byte[] data = Files.readAllBytes(Paths.get(files.get(next++)));
				buffer.setData(data);
				buffer.setOffset(0);
				buffer.setLength(data.length);
				buffer.setFlags(buffer.getFlags() | Buffer.FLAG_KEY_FRAME);
			}
			buffer.setFormat(format);
		}

		public boolean endOfStream() {
			return next == files.size();
		}

		public PullBufferStream[] getStreams() {
			return new PullBufferStream[] { this };
		}

		public Format getFormat() {
			return format;
		}

		public boolean willReadBlock() {
			return false;
		}

		public ContentDescriptor getContentDescriptor() {
			return new ContentDescriptor(ContentDescriptor.RAW);
		}

		public long getContentLength() {
			return LENGTH_UNKNOWN;
		}

		public String getContentType() {
			return ContentDescriptor.RAW;
		}

		public void connect() {
		}

		public void disconnect() {
		}

		public void start() {
		}

		public void stop() {
		}

		public Time getDuration() {
			return DURATION_UNKNOWN;
		}

		public Object[] getControls() {
			return new Object[0];
		}

		public Object getControl(String type) {
			return null;
		}
	}
}
