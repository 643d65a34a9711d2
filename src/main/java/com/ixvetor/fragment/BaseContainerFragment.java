/*
 * Gives a tab its own page stack. The fragment's view is a single FrameLayout whose id is the
 * target of its child fragment manager's transactions. Pages are swapped with replaceFragment and
 * taken back with popFragment or clearFragment. A container only shows a first page when a
 * subclass puts one there with addToBackStack false, which makes it the page these calls return
 * to.
 */
package com.ixvetor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixvetor.R;

/**
 * A tab that keeps its own stack of pages. The pages are child fragments shown in one frame, so
 * a page reaches this container through getParentFragment().
 */
public class BaseContainerFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout frame = new FrameLayout(inflater.getContext());
		// Child transactions find the frame by this id, so replace would fail to place pages
		// without it.
		frame.setId(R.id.container_framelayout);
		return frame;
	}

	/**
	 * Shows the fragment in place of the current page; with addToBackStack the current page comes
	 * back on popFragment.
	 */
	public void replaceFragment(Fragment fragment, boolean addToBackStack) {
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		if (addToBackStack) {
			transaction.addToBackStack(null);
		}
		transaction.replace(R.id.container_framelayout, fragment);
		// commit is asynchronous, so the back-stack count seen by popFragment only changes once
		// the transaction has run.
		transaction.commit();
	}

	/**
	 * Goes back one page. Returns false when the root page is showing.
	 */
	public boolean popFragment() {
		boolean isPop = false;
		// A count of 0 means only the root page, which is added without a back-stack entry, is
		// showing.
		if (getChildFragmentManager().getBackStackEntryCount() > 0) {
			isPop = true;
			getChildFragmentManager().popBackStack();
		}
		return isPop;
	}

	/**
	 * Goes back to the root page. Returns false when the root page is already showing.
	 */
	public boolean clearFragment() {
		boolean isPop = false;
		FragmentManager manager = getChildFragmentManager();
		if (manager.getBackStackEntryCount() > 0) {
			isPop = true;
			// Popping to the first entry inclusive undoes every back-stack transaction and so
			// restores the page that was showing before the first one.
			manager.popBackStack(manager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		return isPop;
	}
}
