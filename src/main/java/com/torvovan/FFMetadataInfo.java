/*
 * Mutable holder for one audio track's tags (album, artist, title), artwork bytes and
 * sample-format numbers. An instance is passed to FFMetadataJNI.getMetaDataInfo. Each field has a
 * plain getter and setter with no checks.
 */
package com.torvovan;

public class FFMetadataInfo {
	// MUSIC INFO
	String szAlbumName;
	String szArtistName;
	String szTitleName;
	
	/**
	 * The setter stores this array reference and the getter returns it as is, so callers share the
	 * same buffer. It stays null until it is set.
	 */
	byte[] artWorkData;
	
	// SAMPLE FORMAT
	String szCodec;
	/**
	 * These numeric fields start at 0, so an unset value reads the same as one explicitly set to
	 * 0.
	 */
	int samplingBit;
	int samplingRate;
	int bitrate;
	
	public String getAlbumName() {
		return szAlbumName;
	}
	public void setAlbumName(String szAlbumName) {
		this.szAlbumName = szAlbumName;
	}
	public String getArtistName() {
		return szArtistName;
	}
	public void setArtistName(String szArtistName) {
		this.szArtistName = szArtistName;
	}
	public String getTitleName() {
		return szTitleName;
	}
	public void setTitleName(String szTitleName) {
		this.szTitleName = szTitleName;
	}
	public byte[] getArtWorkData() {
		return artWorkData;
	}
	public void setArtWorkData(byte[] artWorkData) {
		this.artWorkData = artWorkData;
	}
	public String getCodec() {
		return szCodec;
	}
	public void setCodec(String szCodec) {
		this.szCodec = szCodec;
	}
	public int getSamplingBit() {
		return samplingBit;
	}
	public void setSamplingBit(int samplingBit) {
		this.samplingBit = samplingBit;
	}
	public int getSamplingRate() {
		return samplingRate;
	}
	public void setSamplingRate(int samplingRate) {
		this.samplingRate = samplingRate;
	}
	public int getBitrate() {
		return bitrate;
	}
	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}
}
