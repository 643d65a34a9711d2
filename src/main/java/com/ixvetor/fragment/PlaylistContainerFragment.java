/*
 * Puts PlaylistMainViewController in the tab's frame as its root page.
 */
package com.ixvetor.fragment;

import android.os.Bundle;

import com.ixvetor.playlist.PlaylistMainViewController;

/**
 * The Playlist tab: its root page is PlaylistMainViewController.
 */
public class PlaylistContainerFragment extends BaseContainer2Fragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The root is added only when the frame is empty, since a restored child fragment manager
		// already shows a page.
		if (getChildFragmentManager().findFragmentById(com.ixvetor.R.id.container_framelayout) == null) {
			replaceFragment(new PlaylistMainViewController(), false);
		}
	}
}
