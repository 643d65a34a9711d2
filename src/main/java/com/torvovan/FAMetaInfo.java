/*
 * Only the artwork has a getter, and it returns the stored array itself rather than a copy; the
 * tag strings are reachable only from code in com.torvovan.
 */
package com.torvovan;

/**
 * Tags of an audio file; FADecoderJni.getAudioInfo writes the fields by name.
 */
public class FAMetaInfo {

	String szAlbumName;
	String szArtistName;
	String szTitleName;
	byte[] artWorkData;

	public byte[] getArtWorkData() {
		return artWorkData;
	}
}
