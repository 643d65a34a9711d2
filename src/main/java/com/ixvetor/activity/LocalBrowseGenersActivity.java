/*
 * Lets the user pick a music genre from the device's MediaStore, then shows that genre's songs in
 * multi-select so the chosen songs can be tagged with the selected playlist's id and stored
 * through IGDBManager. One ListView switches between two modes tracked by nIndex: in mode 0 a
 * GenersAdapter shows the genres held in COUNTRIES, and in mode 1 an AMcnt_BrowserContent shows
 * arrContentInfo, whose first row is a synthetic "Select All" item. Check state is mirrored into
 * the SelectedItemDataManager singleton, which is sized when song mode starts and emptied when it
 * ends. The done button also finishes the LocalServerActivity and BrowseActivity instances
 * captured in onCreate.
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
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovan.ContentItem;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.SelectedItemDataManager;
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

public class LocalBrowseGenersActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{


	// queuelist layout 에 장착된 객체들
		ListView 			listView;
		Button 				mBtnBack;
		Button				mBtnAdd;
		Button 				mBtnCancel;
		TextView 			mTxtTitle;
		FrameLayout			mLayoutSearch;
		EditText			search;
		InputMethodManager imm;
		Handler 			m_serverCheckHandler;
		ServerValidityCheckUtil m_serverCheckUtil;
		
	// 현재 표시 중인 목록 (0: 장르 목록, 1: 장르별 곡 목록)
		int nIndex = 0;
		/**
		 * True while the song list is in multiple-choice mode; onItemClick and both buttons branch
		 * on it first, before looking at nIndex.
		 */
		boolean m_bSelectMode;
		private ArrayList<ContentItem> arrContentInfo;
		private ArrayList<ContentItem> arrContentInfoGenres;
		/**
		 * Copy of the genre list that backs GenersAdapter; the back button reuses it to show the
		 * genres again without a new query.
		 */
		private ArrayList<ContentItem> COUNTRIES;
		Context mContext;
		MainActivity actMain;
		GenersAdapter mBrowserContentAdapter;
		AMcnt_BrowserContent adapter;
		BrowseActivity browseActivity;
		LocalServerActivity localServerActivity;
	// =======================================================================================
		
	/**
	 *  Activity가 생성을 할 때 제일 먼저 실행되는 함수
	 */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.fragment_list_normal_index_activity);
			// Static instances of the two browsing screens, kept so the done button can finish
			// them along with this one.
			browseActivity = (BrowseActivity) BrowseActivity.browseActivity;
			localServerActivity = LocalServerActivity.localServerActivity;
			// LAYOUT에 배치된 객체들을 정의
			listView 			= 		(ListView)findViewById(R.id.section_list_view);
			mBtnBack 			= 		(Button)findViewById(R.id.playlist_back_btn);
			mBtnAdd				=		(Button)findViewById(R.id.playlist_add_btn);
			mBtnAdd.setVisibility(View.VISIBLE);
			mBtnAdd.setBackgroundResource(R.drawable.btn_browser_done_on);
			mBtnAdd.setSelected(true);
			mBtnAdd.setOnClickListener(this);
			mBtnBack.setOnClickListener(this);
			mBtnCancel			=		(Button)findViewById(R.id.btn_cancel);
			mTxtTitle 			= 		(TextView)findViewById(R.id.playlist_titlename_txt);
			mLayoutSearch		=		(FrameLayout)findViewById(R.id.layout_search);
			search				=      (EditText)findViewById(R.id.search_query);
			imm 				= 		(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			listView.setOnItemClickListener(this);	
			mLayoutSearch.setVisibility(View.GONE);
			mTxtTitle.setText("Genres");
			mContext 			=       this;
			// Must run after mContext is set on the line above, because getGenresInfo queries
			// through mContext.
			init();
		}
		
		/**
		 * Fills arrContentInfoGenres from MediaStore, then copies each entry into COUNTRIES in the
		 * same order, so list position i is genre i in name order.
		 */
		public void init() {
			arrContentInfoGenres = new ArrayList<ContentItem>();
			COUNTRIES = new ArrayList<ContentItem>();
			getGenresInfo();		
			for (int i = 0; i < arrContentInfoGenres.size(); i++) {
				COUNTRIES.add(arrContentInfoGenres.get(i));
			}
			mBrowserContentAdapter = new GenersAdapter(this, COUNTRIES);
			listView.setAdapter(mBrowserContentAdapter);
		}		
	    /**
	     * Switches the list to song mode for genre id mId. arrContentInfo must be filled before
	     * the adapter wraps it, and changeQueuelistSelectMode must come after the adapter is
	     * assigned, since it notifies and counts that adapter.
	     */
	    public void dataUpdate(String mName, String mId) {
	    	  	nIndex = 1;
	    		mLayoutSearch.setVisibility(View.GONE);
				mTxtTitle.setText(mName);
				arrContentInfo = new ArrayList<ContentItem>();
				getAllSong(mId);
				adapter = new AMcnt_BrowserContent(this,arrContentInfo);
				listView.setAdapter(adapter);									
				changeQueuelistSelectMode();
				adapter.notifyDataSetChanged();
		}
		/**
		 * Turns on multiple choice and puts a "Select All" item at index 0 of the song list. With
		 * 5 songs, getCount becomes 6, so the manager gets 6 slots and slot 0 belongs to the
		 * header.
		 */
		private void changeQueuelistSelectMode() {
			
			m_bSelectMode = true;
			mBtnAdd.setPressed(m_bSelectMode);
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			ContentItem item = new ContentItem();
			item.setTitle("Select All");
			item.setAlbumArt("");
			item.setAlbumFileName("Select All");
			arrContentInfo.add(0, item);
			adapter.notifyDataSetChanged();
			
			// 선택된 항목을 저장하는 맵을 초기화
			SelectedItemDataManager manager = SelectedItemDataManager.getInstance();
			manager.initSelectedItemData(adapter.getCount());
		}
	    public void getAllSong(String mId) {
	    	// Builds the member URI of one genre (for id 7, the genres content URI followed by
	    	// "/7/members"); the rows come back sorted by title.
	    	String mIdInfo = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI + "/"+ mId +"/members";
			Uri musicUri =   Uri.parse(mIdInfo); 
			String[] proj = { MediaStore.Audio.Media._ID,MediaStore.Audio.Media.ALBUM_ID,
					MediaStore.Audio.Media.ALBUM,
					MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
					MediaStore.Audio.Media.DURATION,
					MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.DATA };
			Cursor musicCursor = mContext.getContentResolver().query(musicUri, proj , null,
					null, MediaStore.Audio.Media.TITLE);
						
			// An empty genre leaves arrContentInfo empty, so only the header row is shown.
			if (musicCursor != null && musicCursor.moveToFirst()) {
				int musicIDCol = musicCursor.getColumnIndex(MediaStore.Audio.Media._ID);
				int albumIDCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
				int albumCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
				int musicTitleCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
				int singerCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
				int playTimeCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
				int nameCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
				int displayTypeCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);
				do {
					String musicID = musicCursor.getString(musicIDCol);
					String albumID =  musicCursor.getString(albumIDCol);
					String album = musicCursor.getString(albumCol);
					String musicTitle = musicCursor.getString(musicTitleCol);
					String artist = musicCursor.getString(singerCol);
					String playTime = musicCursor.getString(playTimeCol);
					String name = musicCursor.getString(nameCol);
				
					// The extension is the text after the last dot; if there is no dot,
					// lastIndexOf gives -1 and the whole path is taken. For "song.DCF" the
					// extension is "DCF" and the type becomes "dcf"; for "a.mp3" the MIME type
					// column is used instead.
					int len = name.lastIndexOf('.');
					String strExtName = name.substring(len + 1);
				
					String displayType;
					if (strExtName.equals("dcf")) {
						displayType = "dcf";
					} else if (strExtName.equals("DCF")) {
						displayType = "dcf";
					} else {
						displayType = musicCursor.getString(displayTypeCol);
					}	
					// The duration column, in milliseconds, is turned into display text by
					// LocalServer_Util.milliSecToTime before it is stored.
					ContentItem contentInfo = new ContentItem(
							1,
							2, musicID,
							album, albumID, musicTitle, artist,
							LocalServer_Util.milliSecToTime(playTime), name,
							displayType);
					arrContentInfo.add(contentInfo);
					nIndex = 1;
				} while (musicCursor.moveToNext());
			}
			
	        musicCursor.close();
	     
		}
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,
				long id) {
			if (m_bSelectMode) {
				
				SelectedItemDataManager manager = SelectedItemDataManager.getInstance();
				// Position 0 is the header. Tapping it flips slot 0 and pushes the new value to
				// every slot and every row. If slot 0 was false, all slots become true and all
				// rows are checked.
				if (position == 0) {
					manager.changeAllValueTo(!manager.valueAt(0));
					for (int in = 0; in < adapter.getCount(); in++) {
						listView.setItemChecked(in, manager.valueAt(0));
					}
				} else {
					// Any song tap unchecks the header, then copies each entry of the
					// checked-position map into the manager. That map holds only positions that
					// were ever toggled, each with its current value.
					manager.setValue(0, false);
					listView.setItemChecked(0, false);
					
					SparseBooleanArray sba = listView.getCheckedItemPositions();
					for (int ij=0;ij<sba.size();ij++) {
						int DataIndex = sba.keyAt(ij);
						boolean bSelected = sba.valueAt(ij);
						if(bSelected) manager.setValue(DataIndex, true);
						else manager.setValue(DataIndex, false);
					}
				}
				
			} else if(!m_bSelectMode){
				// Queries the genres again with the same projection and name sort as
				// getGenresInfo, so the tapped position points to the same row that is displayed.
				if(nIndex == 0) {
				String[] proj = { MediaStore.Audio.Genres._ID
						,MediaStore.Audio.Genres.NAME };
				Cursor musicCusor = mContext.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, 
						proj, null, null, MediaStore.Audio.Genres.NAME);
				if (musicCusor.moveToPosition(position)) {
					String name = musicCusor.getString(musicCusor.getColumnIndex(MediaStore.Audio.Genres.NAME));
					String ID   = musicCusor.getString(musicCusor.getColumnIndex(MediaStore.Audio.Genres._ID));
					dataUpdate(name, ID);
		 
				}	
				} else {				
				// Clears the last queue list in the database and stamps each item in the list with
				// that queue's playlist id and the current time. The rows are then handed to
				// ServerValidityCheckUtil.
				Playlist queueList = (Playlist)QueuelistManager.getQueuelistManager().getLastList();
				int lastPosition = adapterView.getCount() - 1;
				IGDBManager.sharedDBManager(this).deleteAllMusic(queueList);
				for (int nowIndex = 0;nowIndex <= lastPosition;nowIndex++) {
					ContentItem MusicObj = (ContentItem) adapterView.getItemAtPosition(nowIndex);
					MusicObj.setPlaylistId(queueList.getPlaylistId());
					MusicObj.setMiAddedID(BaseUtil.getCurrTimeToMillis());
				}

				// The dialog cannot be cancelled; it stays up until the handler below dismisses
				// it.
				final ProgressDialog dialog = new ProgressDialog(LocalBrowseGenersActivity.this);
				dialog.setCancelable(false);

					m_serverCheckHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {				

						// When the check reports back, its result replaces arrContentInfo and is
						// inserted. The tapped position becomes MainActivity.playIndex and the
						// main queue view is reinitialised.
						arrContentInfo = m_serverCheckUtil.getCheckResult();
						
						IGDBManager.sharedDBManager(LocalBrowseGenersActivity.this).insertMusic(arrContentInfo);
						MainActivity.playIndex = position;
						actMain.mFlagQueue.init();
						dialog.dismiss();		        
					}		        
					} ;
					// The handler has to exist before the utility is built, because the utility is
					// given it to report back through.
					m_serverCheckUtil = new ServerValidityCheckUtil(LocalBrowseGenersActivity.this, m_serverCheckHandler, arrContentInfo);
					m_serverCheckUtil.start();
					dialog.show();	        
			}								
		  }
		}

		
		/**
		 * Loads the genres sorted by name into arrContentInfoGenres, showing an empty name as
		 * "<unknown>", and sets the mode back to the genre list.
		 */
		private void getGenresInfo() {
			String[] proj = { MediaStore.Audio.Genres._ID
					,MediaStore.Audio.Genres.NAME };
			Cursor musicCusor = mContext.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, 
					proj, null, null, MediaStore.Audio.Genres.NAME);
			
			if (musicCusor != null && musicCusor.moveToFirst()) {
				int musicNameCol = musicCusor.getColumnIndex(MediaStore.Audio.Genres.NAME);
				int musicIdCol =   musicCusor.getColumnIndex(MediaStore.Audio.Genres._ID);
				
				do {
					String musicName = musicCusor.getString(musicNameCol);
					String musicId =   musicCusor.getString(musicIdCol);
					if (musicName.equals("")) {
						ContentItem contentInfo = new ContentItem(
								1,"<unknown>", musicId);
						arrContentInfoGenres.add(contentInfo);
					} else {
						ContentItem contentInfo = new ContentItem(
								1,musicName, musicId);
						arrContentInfoGenres.add(contentInfo);
					}
				} while (musicCusor.moveToNext());
			}
			
			nIndex = 0;
		}

		@Override
		public void onClick(View view) {
			
			switch(view.getId()) {
			case R.id.playlist_back_btn:
				// In song mode, back restores the genre adapter and title and returns to mode 0;
				// from the genre list it closes the activity.
				if(nIndex == 1) {
					mTxtTitle.setText("Geners");
					mBrowserContentAdapter = new GenersAdapter(this, COUNTRIES);
					listView.setAdapter(mBrowserContentAdapter);
					if(m_bSelectMode) {
						ContentItem userSelectedMusic;
						ArrayList<ContentItem> arrUserSelectedMusic = new ArrayList<ContentItem>();
						
						SparseBooleanArray sba = listView.getCheckedItemPositions();
						
						if(sba.size() != 0) {
						
							int idx = 0;
							
							// Keys in the sparse array are ascending, so a key of 0 at index 0
							// means the header was toggled, and it is skipped. For keys {0,2,5},
							// reading starts at index 1, so positions 2 and 5 are collected.
							if(sba.keyAt(0) == 0) {
									idx = 1;
							}
						
							for(;idx<sba.size();idx++) {
									int dataIdx = sba.keyAt(idx);
									boolean bSelected = sba.valueAt(idx);
									if(bSelected) {
										// Positions count the header row, so position 2 is the
										// second song in arrContentInfo.
										userSelectedMusic= (adapter.getItem(dataIdx));
										arrUserSelectedMusic.add(userSelectedMusic);
									}
							}
								
							
							// 선택된 곡에 선택된 플레이리스트 정보를 설정
							
							PlaylistManager PLM = PlaylistManager.getPlaylistManager();
							// Every collected song gets the selected playlist's id and the current
							// time. On this back path they are not inserted into the database.
							Playlist selectedPlaylist = PLM.getSelectedPlaylist();
							int i;
							for(i=0;i<arrUserSelectedMusic.size();i++) {
								userSelectedMusic = arrUserSelectedMusic.get(i);						
								userSelectedMusic.setPlaylistId(selectedPlaylist.getPlaylistId());
								userSelectedMusic.setMiAddedID(BaseUtil.getCurrTimeToMillis());
							}
								
							listView.clearChoices();
							
							// getChildCount counts only the rows on screen, so this unchecks just
							// the visible rows; clearChoices above has already reset the stored
							// state.
							for (i = 0; i < listView.getChildCount(); i++) {
								listView.setItemChecked(i, false);
							}			
							
							// Posted so the choice mode is reset after the current UI pass has
							// finished with the checked rows.
							listView.post(new Runnable() {
								
								@Override
								public void run() {
						            listView.setChoiceMode(ListView.CHOICE_MODE_NONE); 
								}
							});
							
							// "Select All" 항목 제거
							if(arrContentInfo.size() != 0) {
								// Removes the "Select All" header that changeQueuelistSelectMode
								// put at index 0.
								arrContentInfo.remove(0);
							}
							adapter.notifyDataSetChanged();

							// Flips select mode, here from true to false.
							m_bSelectMode = (m_bSelectMode ? false : true);
							
							// The manager's values are set to false and then its data is
							// discarded, ready for the next time song mode starts.
							SelectedItemDataManager.getInstance().setAllValueToFalse();
							SelectedItemDataManager.getInstance().removeAllData();
						 } else {
							    if(arrContentInfo.size() != 0) {
									arrContentInfo.remove(0);
								}
							 adapter.notifyDataSetChanged();
							 m_bSelectMode = (m_bSelectMode ? false : true);
							 SelectedItemDataManager.getInstance().setAllValueToFalse();
							 SelectedItemDataManager.getInstance().removeAllData();
						 }
					}
					// Set after either path, so the next tap is read as a genre tap.
					nIndex = 0;
				} else {
					finish();
				}
				break;		
			// Collects the checked songs the same way the back button does, stamps them with the
			// selected playlist, and inserts them. It then closes this screen and both browsing
			// screens and sends message 13 to MainActivity.adMobHandler.
			case R.id.playlist_add_btn:
				if(m_bSelectMode) {
					
					ContentItem userSelectedMusic;
					ArrayList<ContentItem> arrUserSelectedMusic = new ArrayList<ContentItem>();
					
					SparseBooleanArray sba = listView.getCheckedItemPositions();

					if (sba.size() != 0) {
						
						int idx = 0;
						
						if (sba.keyAt(0) == 0) {
							idx = 1;
						}
					
						for (;idx<sba.size();idx++) {
							int dataIdx = sba.keyAt(idx);
							boolean bSelected = sba.valueAt(idx);

							if (bSelected) {
								userSelectedMusic = (adapter.getItem(dataIdx));
								arrUserSelectedMusic.add(userSelectedMusic);
							}
						}
							
						
						// 선택정보를 선택된 플레이리스트에 추가함
						
						PlaylistManager PLM = PlaylistManager.getPlaylistManager();
						Playlist selectedPlaylist = PLM.getSelectedPlaylist();
						int i;
						for (i=0;i<arrUserSelectedMusic.size();i++) {
							userSelectedMusic = arrUserSelectedMusic.get(i);						
							userSelectedMusic.setPlaylistId(selectedPlaylist.getPlaylistId());
							userSelectedMusic.setMiAddedID(BaseUtil.getCurrTimeToMillis());
						}
							
						listView.clearChoices();
						
						for (i = 0; i < listView.getChildCount(); i++) {
							listView.setItemChecked(i, false);
						}			
						
						listView.post(new Runnable() {
							
							@Override
							public void run() {
					            listView.setChoiceMode(ListView.CHOICE_MODE_NONE); 
							}
						});
						
						if(COUNTRIES.size() != 0) {
							COUNTRIES.remove(0);
						}
						adapter.notifyDataSetChanged();

						m_bSelectMode = (m_bSelectMode ? false : true);
						
						mBtnAdd.setPressed(m_bSelectMode);
						mBtnAdd.setVisibility(View.VISIBLE);
						SelectedItemDataManager.getInstance().setAllValueToFalse();
						SelectedItemDataManager.getInstance().removeAllData();
						// Inserted only after stamping, so each stored row carries the playlist id
						// and the time it was added.
						IGDBManager.sharedDBManager(mContext).insertMusic(arrUserSelectedMusic);
					} else {
						if(COUNTRIES.size() != 0) {
							COUNTRIES.remove(0);
						}
						adapter.notifyDataSetChanged();
						
						m_bSelectMode = (m_bSelectMode ? false : true);
						
						mBtnAdd.setPressed(m_bSelectMode);
						mBtnAdd.setVisibility(View.VISIBLE);
					    SelectedItemDataManager.getInstance().setAllValueToFalse();
						SelectedItemDataManager.getInstance().removeAllData();	
					}
				}
				// Runs whether or not select mode was on, so the done button always leaves all
				// three screens.
				localServerActivity.finish();
				browseActivity.finish();
				finish();
				MainActivity.adMobHandler.sendEmptyMessage(13);
				break;
				}
	}
}
