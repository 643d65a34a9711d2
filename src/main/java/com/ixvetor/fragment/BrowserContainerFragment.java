/*
 * Puts Browser in the tab's frame as its root page.
 */
package com.ixvetor.fragment;

import android.os.Bundle;

import com.ixvetor.browser.Browser;

/**
 * The Browser tab: its root page is the source list (Browser).
 */
public class BrowserContainerFragment extends BaseContainerFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The root is added only when the frame is empty, because a restored child fragment
		// manager already holds a page and this avoids stacking a second root.
		if (getChildFragmentManager().findFragmentById(com.ixvetor.R.id.container_framelayout) == null) {
			replaceFragment(new Browser(), false);
		}
	}
}
