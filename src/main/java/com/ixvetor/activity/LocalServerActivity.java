/*
 * Shows a fixed menu of local music categories and opens the browse activity for the tapped row.
 * onCreate stores this instance in the static localServerActivity field, so the playlist browser
 * can finish it later. It also reads BrowseActivity's static instance so the done button can close
 * that screen too. Row positions built in LocalServerList map one-to-one onto the cases in
 * onItemClick.
 */
package com.ixvetor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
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

public class LocalServerActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	/**
	 * Logging
	 */
	public static final String TAG = "LocalServerFragment";
	
	/**
	 * Data Structures
	 */
	ArrayList<InternetMediaItem> arrListName;
	Context mContext;

	/**
	 * View
	 */
	ListView mListView;
	Button mBtnBack, mBtnRefresh;
	TextView mTxtTitle;
	FrameLayout mLayoutSearch;
	EditText mEditSearch;
	
	/**
	 * Other Class
	 */
	BrowseActivity bbActivity;
	/**
	 * Set to the running instance in onCreate; LocalBrowsePlaylistsActivity reads it to finish
	 * this screen.
	 */
	public static LocalServerActivity localServerActivity;
	MainActivity actMain;
	
	/**
	 * Adapter
	 */
	BrowserLocalAllServerActivityAdapter arrAdapter;
	
	/**
	 * Counter etc
	 */
	int mServerDepth = 0;
	
	/**
	 * Methods
	 * @param savedInstanceState
	 */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_list_normal_lo_activity);
		localServerActivity = this;
		
		bbActivity = (BrowseActivity) BrowseActivity.browseActivity;

		mListView = (ListView) findViewById(R.id.PlaylistFragmentList);
		mBtnRefresh = (Button) findViewById(R.id.playlist_add_btn);
		mBtnBack = (Button) findViewById(R.id.playlist_back_btn);
		mTxtTitle = (TextView) findViewById(R.id.playlist_titlename_txt);
		mLayoutSearch = (FrameLayout) findViewById(R.id.layout_search);
		mEditSearch = (EditText) findViewById(R.id.editText);
		
		mBtnRefresh.setBackgroundResource(R.drawable.btn_browser_done_on);
	
		mBtnBack.setOnClickListener(this);
		mTxtTitle.setText("My Music");
		mListView.setOnItemClickListener(this);
		mBtnRefresh.setOnClickListener(this);
		
		mContext = this;
		
		LocalServerList();
	}
	
	/**
	 * Rebuilds the five menu rows and resets the depth to 0; the row order must match the switch
	 * in onItemClick.
	 */
	public void LocalServerList () {
		
		mServerDepth = 0;
		
		arrListName = new ArrayList<InternetMediaItem>();
		arrListName.add(new InternetMediaItem(R.drawable.icons_allmusic , "All Music"));
		arrListName.add(new InternetMediaItem(R.drawable.icons_artists , "Artist"));
		arrListName.add(new InternetMediaItem(R.drawable.icons_albums , "Albums"));
		arrListName.add(new InternetMediaItem(R.drawable.icons_genres , "Geners"));
		arrListName.add(new InternetMediaItem(R.drawable.icons_playlists , "Playlists"));
		
		arrAdapter = new BrowserLocalAllServerActivityAdapter(this, arrListName);
		mListView.setAdapter(arrAdapter);
	
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i,
			long l) {
		
		// Positions 0 to 4 follow the row order from LocalServerList; any other position does
		// nothing.
		switch (i) {
		case 0:
			Intent it = new Intent(this, LocalBrowseAllSongActivity.class);
			startActivity(it);
		break;
		
		case 1:
			Intent it1 = new Intent(this, LocalBrowseArtistActivity.class);
			startActivity(it1);
		break;
		
		case 2:
			Intent it2 = new Intent(this, LocalBrowseAlbumsActivity.class);
			startActivity(it2);
		break;
		
		case 3:
			Intent it3 = new Intent(this, LocalBrowseGenersActivity.class);
			startActivity(it3);
		break;
	
		case 4:
			Intent it4 = new Intent(this, LocalBrowsePlaylistsActivity.class);
			startActivity(it4);
		break;
		}	
			
	}

	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		
		case R.id.playlist_back_btn:
			 finish();
		break;
		
		// Done closes the browse screen and this one, then sends message code 13 to MainActivity's
		// static handler; bbActivity must be non-null here.
		case R.id.playlist_add_btn:
			
			bbActivity.finish();
			finish();
			MainActivity.adMobHandler.sendEmptyMessage(13);
			
		break;
		}
		
	}
	
}
