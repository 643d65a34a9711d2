/*
 * Shows the top-level local storage menu, a list with the two entries "My Music" and "My Folder",
 * and sends taps to other fragments held by MainActivity. LocalServerAllList fills the list and
 * writes 310 under "BrowserServerMode" in the "MconnectHDPrefName" preferences. A tap on an entry
 * asks MainActivity to show view 300 or 320 and then initializes the matching fragment. The back
 * button writes 30 and shows view 30. onCreateView must run before LocalServerAllList, because the
 * list view is looked up there.
 */
package com.ixvetor.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.adapter.InternetMediaItem;
import com.ixvetor.activity.BrowserLocalAllServerActivityAdapter;

import java.util.ArrayList;

public class LocalAllServerFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	public static final String TAG = "LocalServerFragment";
	
	ListView mListView;

	ArrayList<InternetMediaItem> arrListName;
	BrowserLocalAllServerActivityAdapter arrAdapter;
	MainActivity actMain;
	Context mContext;
	
	Button mBtnBack;
	Button mBtnRefresh;
	TextView mTxtTitle;
	EditText mEditSearch;
	FrameLayout mLayoutSearch;
	int mServerDepth = 0;
	

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		m_viewGroupMain = (ViewGroup) inflater.inflate(R.layout.fragment_list_normal_lo, container, false);
		
		mListView = (ListView) m_viewGroupMain.findViewById(R.id.PlaylistFragmentList);
		mBtnRefresh = (Button) m_viewGroupMain.findViewById(R.id.playlist_add_btn);
		mBtnBack = (Button) m_viewGroupMain.findViewById(R.id.playlist_back_btn);
		mTxtTitle = (TextView) m_viewGroupMain.findViewById(R.id.playlist_titlename_txt);
		mLayoutSearch = (FrameLayout) m_viewGroupMain.findViewById(R.id.layout_search);
		mEditSearch = (EditText) m_viewGroupMain.findViewById(R.id.editText);
	
		// The cast requires the host activity to be MainActivity; any other host throws
		// ClassCastException here.
		actMain = (MainActivity)getActivity();
		
		// Only the back button is given this fragment as click listener, so onClick can treat
		// every click as a back press without checking the view id.
		mBtnBack.setOnClickListener(this);
		
		
		mContext = getActivity();
		

		// The refresh button is hidden, so the back button is the only button that acts.
		mBtnRefresh.setVisibility(View.GONE);
		
		mTxtTitle.setText("Local Storage");
		mListView.setOnItemClickListener(this);
		
		return m_viewGroupMain;
	}
	
	
	/**
	 * Each call builds a new list and a new adapter, replacing whatever the list showed before,
	 * and resets mServerDepth to 0.
	 */
	public void LocalServerAllList()
	{
		
		
		setAllServerSettingValue(310);

		mServerDepth = 0;
		
		arrListName = new ArrayList<InternetMediaItem>();

		// The order of these adds fixes the positions that onItemClick switches on: 0 for "My
		// Music" and 1 for "My Folder".
		arrListName.add(new InternetMediaItem(R.drawable.icon_mymusic, "My Music"));
		arrListName.add(new InternetMediaItem(R.drawable.icon_folder, "My Folder"));
		
		arrAdapter = new BrowserLocalAllServerActivityAdapter(getActivity(), arrListName);
		mListView.setAdapter(arrAdapter);
		
	}
	


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch(position){
		case 0: //My Music
			// The view is switched first and the target fragment is filled second, so its list is
			// loaded into the fragment MainActivity has just made visible.
			actMain.showFlagFragmentViewRight(300);
			actMain.mFlagLocalServer.localServerList();
			
			break;
		case 1: //Folders
			actMain.showFlagFragmentViewRight(320);
			actMain.mFlagLocalFolder.init();
			break;
	
		}
	}

	@Override
	protected void moveToPrevFragment() {
		actMain.showFlagFragmentViewRight(30);
	}


	@Override
	public void onClick(View v) {

		// The mode 30 is written before moving back, so the stored mode already matches the view
		// that moveToPrevFragment shows.
		setAllServerSettingValue(30);
		moveToPrevFragment();
		
	}
	
	private void setAllServerSettingValue(int a_bEditMode)
	{
		// Store browser server mode
		SharedPreferences SP = getActivity().getSharedPreferences("MconnectHDPrefName", Context.MODE_PRIVATE);
		
		SharedPreferences.Editor SPE = SP.edit();
		SPE.putInt("BrowserServerMode", a_bEditMode);
		// commit() writes synchronously, so the new mode is on disk before the caller goes on to
		// change the view.
		SPE.commit();

	}
}
