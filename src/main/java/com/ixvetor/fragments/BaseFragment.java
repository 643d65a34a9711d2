/*
 * Common base for the app's fragments: it gives subclasses a root view field and a
 * previous-fragment name, returns false from onBackPressed by default, and requires
 * moveToPrevFragment. openFragmentPlayer passes the new fragment to the host activity only when
 * that activity implements DynamicFragmentInterface; otherwise the call does nothing.
 */
package com.ixvetor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.ixvetor.MainActivity;

public abstract class BaseFragment extends Fragment {
	
	protected ViewGroup m_viewGroupMain;
	protected String m_strPrevFragmentName = "";
	MainActivity mainActivity;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	public boolean onBackPressed() {
		return false;
	}
	
	abstract protected void moveToPrevFragment();
	
	
	
	protected void openFragmentPlayer(Fragment a_newFragment, Bundle a_objBundle, boolean a_bPopBackStack) {
		FragmentActivity Obj = getActivity();
		if(Obj instanceof DynamicFragmentInterface) {
			DynamicFragmentInterface DFI = (DynamicFragmentInterface) Obj;
			DFI.openFragmentPlayer(a_newFragment, a_objBundle, a_bPopBackStack);
		}
	}
	

}
