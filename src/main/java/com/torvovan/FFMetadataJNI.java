/*
 * Loads the ffmpeg_metadata native library once, when the class is first initialised, and exposes
 * its single metadata query as a static method.
 */
package com.torvovan;

public class FFMetadataJNI {

	static {
		System.loadLibrary("ffmpeg_metadata");
	}
	
	static public native int getMetaDataInfo(String szInput, FFMetadataInfo metaInfo);
}
