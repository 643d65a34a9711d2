/*
 * Lets the user pick a device playlist from the external MediaStore and then work with its songs.
 * Checked songs are added to the playlist chosen in PlaylistManager; outside select mode, the
 * shown songs are queued for playback instead. init loads playlist rows into COUNTRIES behind a
 * GenersAdapter. A tap at that level re-queries the playlists in the same NAME order to turn the
 * position into an ID, and dataUpdate then fills arrContentInfo through getAllSong and enters
 * multi-select mode with a leading "Select All" row. nIndex records the level (0 playlists, 1
 * songs) and m_bSelectMode the choice state, and both buttons branch on them.
 */
package com.ixvetor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.Audio.Playlists;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovan.ContentItem;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.SelectedItemDataManagerBrowser;
import com.ixvetor.adapter.AMcnt_BrowserContent;
import com.ixvetor.adapter.GenersAdapter;
import com.ixvetor.listsdata.Playlist;
import com.ixvetor.listsdata.manager.PlaylistManager;
import com.ixvetor.listsdata.manager.QueuelistManager;
import com.ixvetor.localserver.LocalServer_Util;
import com.ixvetor.BaseUtil;
import com.ixvetor.util.IGDBManager;
import com.ixvetor.util.ServerValidityCheckUtil;

import java.util.ArrayList;

public class LocalBrowsePlaylistsActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{

	/**
	 * Fields
	 */
	InputMethodManager imm;
	
	/**
	 * True while the song list is in multiple-choice mode with the "Select All" placeholder at
	 * position 0; onItemClick and both buttons branch on it.
	 */
	boolean m_bSelectMode;
	
	/**
	 * Data Structures
	 */
	ListView listView;
	/**
	 * Adapter over arrContentInfo for the song level; it is created in dataUpdate, so it is null
	 * until a playlist has been opened.
	 */
	AMcnt_BrowserContent adapter;
	GenersAdapter mBrowserContentAdapter;
	/**
	 * Songs of the opened playlist, holding the "Select All" placeholder at index 0 while select
	 * mode is on; the playback path replaces it with the result of the server check.
	 */
	private ArrayList<ContentItem> arrContentInfo;
	private ArrayList<ContentItem> arrContentInfoPlaylists;
	Context mContext;
	/**
	 * Copy of the playlist rows shown at the top level; the back button rebuilds the playlist
	 * adapter from this list.
	 */
	private ArrayList<ContentItem> COUNTRIES;
	/**
	 * Receives the completion of ServerValidityCheckUtil on the playback path; it is replaced on
	 * each such tap.
	 */
	Handler m_serverCheckHandler;
	ServerValidityCheckUtil m_serverCheckUtil;
	/**
	 * View
	 */
	Button mBtnBack;
	Button mBtnAdd;
	Button mBtnCancel;
	EditText search;
	FrameLayout mLayoutSearch;
	TextView mTxtTitle;
	
	
	/**
	 * Other Class
	 */
	BrowseActivity browseActivity;
	MainActivity actMain;
	LocalServerActivity localServerActivity;
	
	/**
	 * Counter etc
	 */
	int nIndex = 0;
	
	
	
	/**
	 * Methods
	 * @param savedInstanceState
	 */
	
	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.fragment_list_normal_index_activity);
		listView = (ListView) findViewById(R.id.section_list_view);
		
		mBtnBack = (Button) findViewById(R.id.playlist_back_btn);
		mBtnAdd = (Button) findViewById(R.id.playlist_add_btn);
		mBtnBack.setOnClickListener(this);
		
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
				
		mTxtTitle = (TextView) findViewById(R.id.playlist_titlename_txt);
		
		mLayoutSearch = (FrameLayout) findViewById(R.id.layout_search);
		search = (EditText) findViewById(R.id.search_query);
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		listView.setOnItemClickListener(this);
		
		mBtnAdd.setBackgroundResource(R.drawable.btn_browser_done_on);
		mBtnAdd.setOnClickListener(this);
		
		mLayoutSearch.setVisibility(View.GONE);
		
		mTxtTitle.setText("Playlists");
		// Both instances come from static fields holding the running activities, and the done
		// button finishes them, so those screens must have been created before this one.
		browseActivity = (BrowseActivity) browseActivity.browseActivity;
		localServerActivity = localServerActivity.localServerActivity;
		mContext = this;
		// init must run after mContext is set, because getPlaylistsInfo queries the content
		// resolver through mContext.
		init();
	}
	
	public void init(){
		arrContentInfoPlaylists = new ArrayList<ContentItem>();
		COUNTRIES = new ArrayList<ContentItem>();
		// Make Original Data
		getPlaylistsInfo();
		// COUNTRIES gets the same ContentItem objects as arrContentInfoPlaylists, so it keeps the
		// NAME order that onItemClick relies on.
		for(int i = 0 ; i <arrContentInfoPlaylists.size() ; i++){
			COUNTRIES.add(arrContentInfoPlaylists.get(i));
		}
		mBrowserContentAdapter = new GenersAdapter(this, COUNTRIES);
		listView.setAdapter(mBrowserContentAdapter);
		
	}
	
	/**
	 * Inserting the placeholder at index 0 shifts every song down one position, e.g. 5 songs
	 * become adapter positions 1 to 5 with a count of 6. The selection manager is sized after the
	 * insert, so it also counts the placeholder row. Needs adapter and arrContentInfo from
	 * dataUpdate.
	 */
	private void changeQueuelistSelectMode() {
		
		m_bSelectMode = true;
		mBtnAdd.setPressed(m_bSelectMode);
		listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		ContentItem info = new ContentItem();
		info.setTitle("Select All");
		info.setAlbumArt("");
		info.setAlbumFileName("Select All");
		arrContentInfo.add(0, info);
		adapter.notifyDataSetChanged();
		SelectedItemDataManagerBrowser manager = SelectedItemDataManagerBrowser.getInstance();

		// selected item manager
		manager.initSelectedItemData(adapter.getCount()); // 전체 ListView의 갯수와 관련된 배열을 만든다.
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		
		if (m_bSelectMode) {
			SelectedItemDataManagerBrowser manager = SelectedItemDataManagerBrowser.getInstance();
			
			// Position 0 is the "Select All" row: its stored value is flipped and applied to every
			// row, e.g. when it was unchecked, all rows including row 0 become checked.
			if (i == 0)
			{
				
				manager.changeAllValueTo(!manager.valueAt(0));

				for (int in = 0; in < adapter.getCount(); in++) {
					listView.setItemChecked(in, manager.valueAt(0));
				}
			} else {
				// Tapping a song clears "Select All", then copies every state the ListView reports
				// into the manager at the same position.
				manager.setValue(0, false);
				listView.setItemChecked(0, false);
				
				SparseBooleanArray sba = listView.getCheckedItemPositions();
				for (int ij = 0; ij < sba.size(); ij++) {
					int DataIndex = sba.keyAt(ij);
					boolean bSelected = sba.valueAt(ij);
					
					if (bSelected) 
						manager.setValue(DataIndex, true);
					else
						manager.setValue(DataIndex, false);
				}
			}
		} else {
			if(nIndex == 0){
				
				// Re-runs the query from getPlaylistsInfo with the same NAME sort, so list
				// position i lands on the row that was shown there.
				Cursor musicCusor = mContext.getContentResolver().query(Playlists.EXTERNAL_CONTENT_URI, new String[] {Playlists._ID, Playlists.NAME, Playlists.DATA, Playlists.DATE_ADDED, Playlists.DATE_MODIFIED}, null, null, Playlists.NAME);
				
				if(musicCusor.moveToPosition(i)){
					
					String name = musicCusor.getString(musicCusor.getColumnIndex(Playlists.NAME)); 
					String ID = musicCusor.getString(musicCusor.getColumnIndex(Playlists._ID));
					// The playlist _ID is what dataUpdate passes on to getAllSong to build the
					// members URI.
					dataUpdate(name,ID);
				}
			
			} else {
				// Playback path: empties the last queue list in the database, then stamps each
				// shown item with that list's ID and the current time before the items are checked
				// and inserted.
				Playlist queueList = (Playlist)QueuelistManager.getQueuelistManager().getLastList();
				IGDBManager.sharedDBManager(this).deleteAllMusic(queueList);
				
				// 재생할 음악을 큐리스트에 저장한다.
				final int lastPosition = adapterView.getCount() - 1;

				for (int nowIndex = 0; nowIndex <= lastPosition; nowIndex++) {
					ContentItem MusicObj = (ContentItem) adapterView.getItemAtPosition(nowIndex);
					MusicObj.setPlaylistId(queueList.getPlaylistId());
					MusicObj.setMiAddedID(BaseUtil.getCurrTimeToMillis());
				}
				
				final ProgressDialog dialog = new ProgressDialog(this);
				dialog.setCancelable(false);
				    
				// Created on the UI thread, so handleMessage runs there; it stores the checked
				// items, inserts them, sets the play index to the tapped position, reloads the
				// queue and closes the dialog.
				m_serverCheckHandler = new Handler()
				{
					
					@Override
					public void handleMessage(Message msg) {
						
						arrContentInfo = m_serverCheckUtil.getCheckResult();
						IGDBManager.sharedDBManager(LocalBrowsePlaylistsActivity.this).insertMusic(arrContentInfo);
						
						MainActivity.playIndex = i;
						actMain.mFlagQueue.init();
						
						dialog.dismiss();
					}
				};
				
				// The handler is assigned first because the check utility is built with it; the
				// dialog cannot be cancelled, so the user waits until handleMessage dismisses it.
				m_serverCheckUtil = new ServerValidityCheckUtil(LocalBrowsePlaylistsActivity.this, m_serverCheckHandler, arrContentInfo);
				m_serverCheckUtil.start();
				dialog.show();
				
			}
		}	
	}
	
	/**
	 * Switches to the song level for the playlist whose _ID is passed in where. The order matters:
	 * changeQueuelistSelectMode uses the adapter built here, and it also adds the placeholder row.
	 */
	public void dataUpdate(String name, String where) {
		nIndex = 1;
		mLayoutSearch.setVisibility(View.GONE);
		mTxtTitle.setText(name);
		arrContentInfo = new ArrayList<ContentItem>();
		getAllSong(where);
		adapter = new AMcnt_BrowserContent(LocalBrowsePlaylistsActivity.this,arrContentInfo);
		listView.setAdapter(adapter);
		changeQueuelistSelectMode();
		adapter.notifyDataSetChanged();	
	}

	public void getAllSong(String where) {
		
		// Builds the members URI as EXTERNAL_CONTENT_URI + "/" + playlist ID + "/members".
		String playListRef = Playlists.EXTERNAL_CONTENT_URI + "/" + where + "/members";
		
		Uri songUri = Uri.parse(playListRef);
		
		String[] proj = new String[] {
				Playlists.Members.AUDIO_ID,
				Media.ALBUM_ID,
				Media.ALBUM,
				Media.TITLE,
				Media.ARTIST,
				Media.DURATION,
				Media.MIME_TYPE,
				Media.DATA
			};
		
		Cursor musicCursor = mContext.getContentResolver().query(songUri, proj, null, null, Media.TITLE);		
		
		// A null or empty cursor adds nothing, so the song list stays empty.
		if (musicCursor != null && musicCursor.moveToFirst()) {
			//get columns
			int musicIDCol = musicCursor.getColumnIndex(Playlists.Members.AUDIO_ID);
			int albumIDCol = musicCursor.getColumnIndex(Media.ALBUM_ID);
			int albumCol = musicCursor.getColumnIndex(Media.ALBUM);
			int musicTitleCol = musicCursor.getColumnIndex(Media.TITLE);
			int singerCol = musicCursor.getColumnIndex(Media.ARTIST);
			int playTimeCol = musicCursor.getColumnIndex(Media.DURATION);
			int nam = musicCursor.getColumnIndex(Media.DATA); 
			int displayTypeCol = musicCursor.getColumnIndex(Media.MIME_TYPE); 
			
			//add songs to list			
			do {
				String musicID = musicCursor.getString(musicIDCol);
				String albumID = musicCursor.getString(albumIDCol);
				String album = musicCursor.getString(albumCol);
				String musicTitle = musicCursor.getString(musicTitleCol);
				String artist = musicCursor.getString(singerCol);
				String playTime = musicCursor.getString(playTimeCol);
				String name = musicCursor.getString(nam);
				// The extension is the text after the last dot; with no dot, lastIndexOf gives -1
				// and the whole name is used. E.g. "track.DCF" gives "DCF", which is stored as
				// type "dcf" in place of the MIME type.
				int len = name.lastIndexOf('.');
				String strExtName = name.substring(len + 1);
				String displayType;
				if(strExtName.equals("dcf") || strExtName.equals("DCF")){
					displayType = "dcf";
				} else {
					displayType = musicCursor.getString(displayTypeCol);
				}
				
				// The DURATION value is turned into display text by
				// LocalServer_Util.milliSecToTime before it is stored.
				ContentItem contentInfo = new ContentItem(1, 2, musicID, album, albumID, musicTitle, artist, LocalServer_Util.milliSecToTime(playTime), name, displayType);
				arrContentInfo.add(contentInfo);
				
				nIndex = 1;
				
			}
			while (musicCursor.moveToNext());
		}
		
		musicCursor.close();
		
	}
	
	/**
	 * Appends one ContentItem per playlist (name and _ID) to arrContentInfoPlaylists in NAME
	 * order; a null or empty cursor leaves the list empty.
	 */
	private void getPlaylistsInfo() {
		int DataNameCol;
		int DataIdCol;
		Cursor musicCusor = mContext.getContentResolver().query(Playlists.EXTERNAL_CONTENT_URI, new String[] {Playlists._ID, Playlists.NAME, Playlists.DATA, Playlists.DATE_ADDED, Playlists.DATE_MODIFIED}, null, null, Playlists.NAME);
		
		if(musicCusor != null && musicCusor.moveToFirst()){
			DataNameCol =  musicCusor.getColumnIndex(Playlists.NAME);
			DataIdCol =  musicCusor.getColumnIndex(Playlists._ID);
			
			do {
				String 	DataName = musicCusor.getString(DataNameCol);
				String DataId = musicCusor.getString(DataIdCol);
				
				ContentItem contentInfo = new ContentItem(1,DataName, DataId);
				arrContentInfoPlaylists.add(contentInfo);
				
			} while (musicCusor.moveToNext());
		}
		
		
		nIndex = 0;
		
	}

	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		
		
		case R.id.playlist_back_btn:
			
			// At the song level, back returns to the playlist rows rebuilt from COUNTRIES and ends
			// select mode; at the top level it closes the activity.
			if (nIndex == 1) {
				
				mTxtTitle.setText("Playlists");
				mBrowserContentAdapter = new GenersAdapter(this, COUNTRIES);
				listView.setAdapter(mBrowserContentAdapter);
				
				if (m_bSelectMode) {
					
					ArrayList<ContentItem> arrUserSelectedMusic = new ArrayList<ContentItem>();
					SparseBooleanArray sba = listView.getCheckedItemPositions();
					
					int idx = 0;
					if (sba.size() != 0) {
						// Checked positions come back with ascending keys, so a first key of 0 is
						// the "Select All" row and is skipped, e.g. keys {0, 2, 3} select adapter
						// items 2 and 3.
						if (sba.keyAt(0) == 0) {
							idx = 1;
						}
						
						for (; idx < sba.size(); idx++) {
							int dataIdx = sba.keyAt(idx);
							boolean bSelected = sba.valueAt(idx);
							
							if (bSelected) {
								ContentItem userSelectedMusic = adapter.getItem(dataIdx);
								arrUserSelectedMusic.add(userSelectedMusic);
							}
						}
						
						//Get Selected Playlist
						PlaylistManager PLM = PlaylistManager.getPlaylistManager();
						// Each selected song is tagged with the selected playlist's ID and the
						// current time in milliseconds.
						Playlist SP = PLM.getSelectedPlaylist();
						
						for(int i = 0; i < arrUserSelectedMusic.size(); i++){
							ContentItem MI = arrUserSelectedMusic.get(i);
							MI.setPlaylistId(SP.getPlaylistId());
							MI.setMiAddedID(BaseUtil.getCurrTimeToMillis());
						}
						
						listView.clearChoices();
						for (int i = 0; i < listView.getChildCount(); i++) {
							listView.setItemChecked(i, false);
						}
						
						// Choice mode is reset to none in a posted runnable, so it takes effect
						// after the current click handling.
						listView.post(new Runnable() {
							
							@Override
							public void run() {
								listView.setChoiceMode(0);
								
							}
						});
						// drop the "Select All" row from the song list
						if(arrContentInfo.size() != 0){
							arrContentInfo.remove(0);
						}
						
						adapter.notifyDataSetChanged();
						
						// This branch only runs while select mode is on, so the toggle always
						// turns it off.
						m_bSelectMode = (m_bSelectMode ? false : true);
						
						// Clears the manager's values and data so the next song list starts from a
						// fresh selection.
						SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
						SelectedItemDataManagerBrowser.getInstance().removeAllData();
						
					} else {
						
						// drop the "Select All" row from the song list
						if(arrContentInfo.size() != 0){
							arrContentInfo.remove(0);
						}
						
						adapter.notifyDataSetChanged();
						
						m_bSelectMode = (m_bSelectMode ? false : true);
						
						SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
						SelectedItemDataManagerBrowser.getInstance().removeAllData();
					}
				}
				// Back at the playlist level, the next row tap goes through the playlist lookup
				// again.
				nIndex = 0;
				
			} else {
				finish();
			}
			break;
			
		case R.id.playlist_add_btn:
			// Done: collects the checked songs, skipping "Select All", tags them with the selected
			// playlist, clears the choices and inserts the songs into the database. It then closes
			// this screen and the two browsing screens beneath it.
			if (m_bSelectMode) {
				
				ArrayList<ContentItem> arrUserSelectedMusic = new ArrayList<ContentItem>();
				SparseBooleanArray sba = listView.getCheckedItemPositions();
				
				int idx = 0;
				
				if (sba.size() != 0 && sba.keyAt(0) == 0) {
					idx = 1;
				}
				
				for (; idx < sba.size(); idx++) {
					int dataIdx = sba.keyAt(idx);
					boolean bSelected = sba.valueAt(idx);
					
					if (bSelected) {
						ContentItem userSelectedMusic = adapter.getItem(dataIdx);
						arrUserSelectedMusic.add(userSelectedMusic);
					}
				}
				
				//Get Selected Playlist
				PlaylistManager PLM = PlaylistManager.getPlaylistManager();
				Playlist SP = PLM.getSelectedPlaylist();
				
				for(int i = 0; i < arrUserSelectedMusic.size(); i++){
					ContentItem MI = arrUserSelectedMusic.get(i);
					MI.setPlaylistId(SP.getPlaylistId());
					MI.setMiAddedID(BaseUtil.getCurrTimeToMillis());
				}
				
				listView.clearChoices();
				for (int i = 0; i < listView.getChildCount(); i++) {
					listView.setItemChecked(i, false);
				}
				
				listView.post(new Runnable() {
					
					@Override
					public void run() {
						listView.setChoiceMode(0);
						
					}
				});
				if(COUNTRIES.size() != 0){
					COUNTRIES.remove(0);
				}
				
				adapter.notifyDataSetChanged();
				
				m_bSelectMode = (m_bSelectMode ? false : true);
				
				mBtnAdd.setPressed(m_bSelectMode);
				mBtnAdd.setVisibility(View.VISIBLE);
				SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
				SelectedItemDataManagerBrowser.getInstance().removeAllData();
				// The insert comes after the tagging loop, so the stored rows carry the playlist
				// ID and added time.
				IGDBManager.sharedDBManager(mContext).insertMusic(arrUserSelectedMusic);
			}
			// localServerActivity and browseActivity come from static fields, so both screens must
			// still exist here. Message code 13 then goes to MainActivity's static handler.
			localServerActivity.finish();
			browseActivity.finish();
			finish();
			MainActivity.adMobHandler.sendEmptyMessage(13);
		default:
			break;
		}
	}

}
