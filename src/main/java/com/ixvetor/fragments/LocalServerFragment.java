/*
 * Shows the second-level "Local Storage" menu, a list with five categories: All Music, Artist,
 * Albums, Geners and Playlists. localServerList fills the list and writes 300 under
 * "BrowserServerMode". A tap asks MainActivity to show view 301 to 305 and then initializes the
 * matching fragment the activity holds. Back writes 310 and shows view 310, the same value
 * LocalAllServerFragment stores when it lists its own menu. onCreateView sets up the views,
 * listeners and title. localServerList must come after it, and LocalAllServerFragment calls it
 * right after switching to view 300.
 */
package com.ixvetor.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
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

public class LocalServerFragment extends BaseFragment {


	MainActivity actMain;
	Context mContext;
	
	private Button mBtnBackKey;
	private Button mBtnRefresh;
	private TextView mTxtTitle;
	private EditText mEditSearch;
	private FrameLayout mLayoutSearch;
	BrowserLocalAllServerActivityAdapter mAdapterLocalServer;
	private int serverDepth = 0;
	private ListView mListViewLocalServer;

	ArrayList<InternetMediaItem> mArrListName;


	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		m_viewGroupMain = (ViewGroup) inflater.inflate(R.layout.fragment_list_normal_lo, container, false);

		mContext = this.getActivity();
		mListViewLocalServer = (ListView) m_viewGroupMain.findViewById(R.id.PlaylistFragmentList);
		mBtnBackKey = (Button) m_viewGroupMain.findViewById(R.id.playlist_back_btn);
		mBtnRefresh = (Button) m_viewGroupMain.findViewById(R.id.playlist_add_btn);
		mTxtTitle = (TextView) m_viewGroupMain.findViewById(R.id.playlist_titlename_txt);
		mEditSearch = (EditText) m_viewGroupMain.findViewById(R.id.editText);
		mLayoutSearch = (FrameLayout) m_viewGroupMain.findViewById(R.id.layout_search);
	
		actMain = (MainActivity)getActivity();
		
		clickListener();
		// init only sets the title, so it runs on every view creation, and the title always
		// carries the current Build.MODEL.
		init();

		return m_viewGroupMain;
	}

	public void clickListener()
	{
	
		mBtnBackKey.setOnClickListener(onBackKeyOnClickListener);
		// The refresh button is hidden here rather than given a listener, so only the back button
		// and the list react to input.
		mBtnRefresh.setVisibility(View.GONE);
		mListViewLocalServer.setOnItemClickListener(onLocalServerItemClickListener);

	}

	public void init()
	{
		


		mTxtTitle.setText("Local Storage : "+Build.MODEL);
		
	}

	
	/**
	 * Each call replaces the list and adapter with fresh ones holding the same five fixed entries,
	 * and resets serverDepth to 0.
	 */
	public void localServerList()
	{
		
		
		setAllServerSettingValue(300); // All Server Server EntryPoint 300

		serverDepth = 0;
		
		mArrListName = new ArrayList<InternetMediaItem>();

		// The order of the entries fixes their positions: 0 All Music, 1 Artist, 2 Albums, 3
		// Geners, 4 Playlists. These must stay in step with the cases in
		// onLocalServerItemClickListener.
		mArrListName.add(new InternetMediaItem(R.drawable.icons_allmusic, "All Music"));
		mArrListName.add(new InternetMediaItem(R.drawable.icons_artists, "Artist"));
		mArrListName.add(new InternetMediaItem(R.drawable.icons_albums, "Albums"));
		mArrListName.add(new InternetMediaItem(R.drawable.icons_genres, "Geners"));
		mArrListName.add(new InternetMediaItem(R.drawable.icons_playlists, "Playlists"));
		
		mAdapterLocalServer = new BrowserLocalAllServerActivityAdapter(getActivity(), mArrListName);
		mListViewLocalServer.setAdapter(mAdapterLocalServer);
		
	}
	

	private AdapterView.OnItemClickListener onLocalServerItemClickListener = new AdapterView.OnItemClickListener()
	{

		public void onItemClick(AdapterView<?> a_parent, View a_view, int a_nPosition, long a_nId)
		{
			
			// Each case shows view code 300 plus the position plus one (position 2 gives 303)
			// before initializing that fragment. Positions outside 0 to 4 do nothing.
			switch(a_nPosition){
			case 0: //All Music
				actMain.showFlagFragmentViewRight(301);
				actMain.mFlagLocalServerAllSong.init();
				
				break;
				
			case 1: //Artist
				actMain.showFlagFragmentViewRight(302);
				// The Artist fragment is started through initArtist instead of init, unlike the
				// other four targets.
				actMain.mFlagLocalServerArtist.initArtist();
				
				break;

			case 2: //Albums
				actMain.showFlagFragmentViewRight(303);
				actMain.mFlagLocalServerAlbums.init();
				
				break;
			
			case 3: //Geners
				actMain.showFlagFragmentViewRight(304);
				actMain.mFlagLocalServerGeners.init();
				
				
				break;
			
			case 4: //Playlists
				actMain.showFlagFragmentViewRight(305);
				actMain.mFlagLocalServerPlaylists.init();
				
				break;
			
			}
			
			
		}
		
	};
	
	
	private View.OnClickListener onBackKeyOnClickListener = new View.OnClickListener()
	{

		public void onClick(View v)
		{
			// The back button routes through moveToPrevFragment, so a key press and a button press
			// share one path back.
			moveToPrevFragment();
		}
	};
	
	
	@Override
	protected void moveToPrevFragment() {
		// The stored mode and the shown view are both set to 310, so they stay in agreement when
		// going back to the top-level menu.
		setAllServerSettingValue(310);
		actMain.showFlagFragmentViewRight(310);
	}
	
	private void setAllServerSettingValue(int a_bEditMode)
	{


		// Store browser server mode
		SharedPreferences SP = getActivity().getSharedPreferences("MconnectHDPrefName", Context.MODE_PRIVATE);
		
		SharedPreferences.Editor SPE = SP.edit();
		SPE.putInt("BrowserServerMode", a_bEditMode);
		// commit() blocks until written, so the mode is saved before the view switch in
		// moveToPrevFragment.
		SPE.commit();


	}
	

}
