/*
 * Declares two listener interfaces: one returns a track as a parameter string, the other radio
 * track metadata and two URLs.
 */
package com.ixvetor.player;

public class DeezerCallBack {

	public interface TrackCallback {
		public void onReturnTrack(String strParams);
	}

	public interface RadioTrackCallback {
		public void onReturnRadioTrack(String artUri, String trackTitle,
				String artistTitle, String albumTitle,
				String direct_url_default, String direct_url_high);
	}
}
