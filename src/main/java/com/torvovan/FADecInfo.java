/*
 * Holder whose package-private fields are written by native code and read through the getters;
 * because native code looks the fields up by name, renaming one breaks those writes.
 */
package com.torvovan;

/**
 * Sample format of the file FADecoderJni has loaded; getDecInfo writes the fields by name.
 */
public class FADecInfo {

	int samplingBit;
	int samplingRate;
	int bitrate;

	public int getSamplingBit() {
		return samplingBit;
	}

	/** Hz. */
	public int getSamplingRate() {
		return samplingRate;
	}

	/** Bits per second. */
	public int getBitrate() {
		return bitrate;
	}
}
