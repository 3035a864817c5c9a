/*
 * Checked exception whose toString returns only the stored message, without the class name.
 */
package com.bririza.screenrecorder.error;

public class ScreenRecorderError extends Exception {

	private String message;

	public ScreenRecorderError(String message) {
		super(message);
		this.message = message;
	}

	public String toString() {
		return this.message;
	}
}
