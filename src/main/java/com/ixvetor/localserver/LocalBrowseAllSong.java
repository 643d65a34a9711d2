/*
 * Lists each audio row of the device's external MediaStore as a collator-sorted, searchable song
 * list. A tapped song plays through the local or remote player, and a select mode lets the user
 * add songs to a playlist or the play queue. onCreateView binds the views, and init, which must
 * run afterwards, queries the songs, sorts them into COUNTRIES and wires the search box. Tapping
 * the add button outside select mode opens an export dialog, and each of its choices ends in
 * changeQueuelistSelectMode, which inserts a "Select All Songs" row at index 0 of COUNTRIES and
 * switches the list to multiple choice. The next add tap commits the checked rows; that commit and
 * the back button both remove the row again and leave select mode, with m_bSelectMode and
 * queuelist carrying this state between calls.
 */
package com.ixvetor.localserver;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovan.ContentItem;
import com.ixvetor.ExportOption;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.SelectedItemDataManagerBrowser;
import com.ixvetor.adapter.AMcnt_BrowserContent;
import com.ixvetor.artwork.BitmapCacheError;
import com.ixvetor.artwork.BitmapCacheManager;
import com.ixvetor.artwork.BitmapCacheManagerListener;
import com.ixvetor.artwork.download.AsyncDownloaderManagerListener;
import com.ixvetor.artwork.download.AsyncDownloaderResult;
import com.ixvetor.dialog.CustomLoadingDialog;
import com.ixvetor.draganddroplist.IndexableListView;
import com.ixvetor.fragments.BaseFragment;
import com.ixvetor.fragments.QueueFragment;
import com.ixvetor.listsdata.ContentList;
import com.ixvetor.listsdata.ContentListType;
import com.ixvetor.listsdata.Playlist;
import com.ixvetor.listsdata.manager.PlaylistManager;
import com.ixvetor.BaseUtil;
import com.ixvetor.util.IGDBManager;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Acts as its own click, item-click, bitmap-cache and downloader listener; onCreateView registers
 * it for the back and add buttons and for the song list.
 */
public class LocalBrowseAllSong extends BaseFragment
implements View.OnClickListener,AdapterView.OnItemClickListener,BitmapCacheManagerListener, AsyncDownloaderManagerListener {

	/**
	 * Songs in the order the MediaStore query returned them, by TITLE; only used to fill COUNTRIES
	 * and to decide whether the add button is shown.
	 */
	private ArrayList<ContentItem>			arrContentInfo;		
	/**
	 * Display list handed to the adapter, a collator-sorted copy of arrContentInfo. While select
	 * mode is on, index 0 holds the placeholder "Select All Songs" item, so list positions then
	 * equal song index plus one.
	 */
	private ArrayList<ContentItem> 			COUNTRIES;
	private ArrayList<ContentItem>			queueSendTo ;
	InputMethodManager imm;
	EditText search;
	/**
	 * m_bSelectMode is true while the list accepts multiple checks. queuelist is set only by the
	 * export dialog's queue button, and it sends the next add-tap commit to the queue instead of
	 * the selected playlist.
	 */
	boolean m_bSelectMode,queuelist=false;
	FrameLayout mLayoutSearch,mLayoutIndexListView,mLayoutListView;
	Context	mContext;
	AMcnt_BrowserContent adapter;
	MainActivity actMain;
	private IndexableListView listView;
	CustomLoadingDialog progDlg = null;
	Button mBtnBack,mBtnAdd,mBtnCancel;
	TextView mTxtTitle;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The index layout holds two alternative containers, and layoutView picks which one is
		// visible.
		m_viewGroupMain = (ViewGroup) inflater.inflate(R.layout.fragment_list_normal_index, container, false);
		listView = (IndexableListView) m_viewGroupMain.findViewById(R.id.section_list_view);
		listView.setFastScrollEnabled(true);
		mBtnBack = (Button) m_viewGroupMain.findViewById(R.id.playlist_back_btn);
		mBtnAdd= (Button) m_viewGroupMain.findViewById(R.id.playlist_add_btn);
		mBtnBack.setOnClickListener(this);
		mBtnCancel = (Button) m_viewGroupMain.findViewById(R.id.btn_cancel);
		mTxtTitle = (TextView) m_viewGroupMain.findViewById(R.id.playlist_titlename_txt);
		mLayoutSearch = (FrameLayout) m_viewGroupMain.findViewById(R.id.layout_search);
        search = (EditText)m_viewGroupMain.findViewById(R.id.search_query);
        imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mLayoutIndexListView = (FrameLayout) m_viewGroupMain.findViewById(R.id.layout_indexListView);
        mLayoutListView = (FrameLayout) m_viewGroupMain.findViewById(R.id.layout_ListView);
        listView.setOnItemClickListener(this);
        mTxtTitle.setText("All Music");
        mBtnAdd.setOnClickListener(this);
        
        // onItemClick and the queue commit write straight into this activity's public fields, so
        // the cast ties the fragment to MainActivity.
        actMain = (MainActivity)getActivity();
        mContext = getActivity();
        progDlg = new CustomLoadingDialog(getActivity());		
        return m_viewGroupMain;
	}
        
	/**
	 * Must run after onCreateView, since it uses the views bound there. It records mode 301, shows
	 * the indexed container, loads the songs synchronously on the calling thread, sorts and binds
	 * them, and wires the search box.
	 */
	public void init() {
		
		
    	setAllServerSettingValue(301);
    	layoutView(false);
		arrContentInfo = new ArrayList<ContentItem>();
		COUNTRIES = new ArrayList<ContentItem>();
		
		getAllSongsInfo();
		
		// COUNTRIES is a separate list object, so the placeholder row later inserted into it never
		// lands in arrContentInfo.
		for(int i=0; i <arrContentInfo.size();i++)
		{
			COUNTRIES.add(arrContentInfo.get(i));
		}
		// Sorting again with the collator makes the displayed order follow locale rules rather
		// than the database's ordering of TITLE.
		Collections.sort(COUNTRIES, myComparator);
		
		adapter = new AMcnt_BrowserContent(getActivity(), COUNTRIES);
	
		listView.setAdapter(adapter);
		
		// The add button is made visible only when at least one song was found; otherwise it keeps
		// its layout visibility.
		if(arrContentInfo.size() > 0){
			
			mBtnAdd.setVisibility(View.VISIBLE);
			
		}
		
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Clearing the text fires afterTextChanged with an empty string, which refilters
				// with "" and hides this cancel button.
				search.getText().clear();
				imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
				
			}
		});
		search.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                 
            }
             
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                    int arg3) {
                 
            }
             
            @Override
            public void afterTextChanged(Editable arg0) {
            
                // The query is lower-cased with the default locale before it reaches
                // adapter.filter, so typing "ABBA" passes "abba".
                String text = search.getText().toString().toLowerCase(Locale.getDefault());
                adapter.filter(text);
                // An empty query hides both the cancel button and the keyboard; any other text
                // shows the cancel button.
                if(text == null || text.length()==0){
                	mBtnCancel.setVisibility(View.GONE);
                	imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
                }
                else
                	mBtnCancel.setVisibility(View.VISIBLE);
            }
        });
        
		
		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            	// Returning false leaves the action unconsumed, so the editor's default handling
            	// still runs after the keyboard is hidden.
            	imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
				return false;
            }
        });
	}
	/**
	 * true shows the plain list container and hides the indexed one, and false does the reverse;
	 * init passes false.
	 */
	public void layoutView(boolean view){
		if(view){
			
			mLayoutIndexListView.setVisibility(View.GONE);
			mLayoutListView.setVisibility(View.VISIBLE);
			
		}else{
			
			mLayoutIndexListView.setVisibility(View.VISIBLE);
			mLayoutListView.setVisibility(View.GONE);
			
		}
		
	}
	/**
	 * Compares titles with a Collator for the default locale, created once when the class loads
	 * and shared by every sort.
	 */
	private static final Comparator<ContentItem> myComparator = new Comparator<ContentItem>() {
		private final Collator collator = Collator.getInstance();
		@Override
		 public int compare(ContentItem object1, ContentItem object2) {
            return collator.compare(object1.getTitle(), object2.getTitle());
        }
	};

	/**
	 * Appends one ContentItem per audio row to arrContentInfo. Each song runs a second query
	 * against the albums table to find its art, so a library of n songs costs n + 1 queries.
	 */
	private void getAllSongsInfo() {
		
		String[] proj = { MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.ALBUM_ID,
				MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.DURATION,
				MediaStore.Audio.Media.MIME_TYPE,
				MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.YEAR,

		};
		
		// Album projection for the per-song art lookup; only ALBUM_ART is read back from it.
		String proj2[] = { MediaStore.Audio.Albums._ID,
				MediaStore.Audio.Albums.ALBUM_ART,
				MediaStore.Audio.Albums.ALBUM };
		/* if endsWith ==.dcf then DCF */

		Cursor musicCursor = mContext.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
				proj, 
				null,
				null, 
				MediaStore.Audio.Media.TITLE);

		// A null cursor or an empty result skips the loop and leaves arrContentInfo empty.
		if (musicCursor != null && musicCursor.moveToFirst()) {
			String albumarturi = null;
			// Column indexes are resolved once, before the row loop, and reused for every row.
			int musicIDCol = musicCursor.getColumnIndex(MediaStore.Audio.Media._ID);
			int albumIDCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
			int albumCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
			int musicTitleCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
			int singerCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
			int playTimeCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
			int nam = musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
			int yearcol = musicCursor.getColumnIndex(MediaStore.Audio.Media.YEAR);
			int displayTypeCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);
		do {

			String musicID = musicCursor.getString(musicIDCol);
			String albumID = musicCursor.getString(albumIDCol);
			String album = musicCursor.getString(albumCol);
			String musicTitle = musicCursor.getString(musicTitleCol);
			String artist = musicCursor.getString(singerCol);
			String name = musicCursor.getString(nam);

			// The extension is everything after the last dot: for "/music/song.DCF", len points at
			// the dot and strExtName is "DCF". Without a dot, lastIndexOf gives -1 and
			// substring(0) returns the whole path.
			int len = name.lastIndexOf('.');
			String strExtName = name.substring(len + 1);

			String displayType = null;

		
			// Only "dcf" or "DCF" match, and such files get publisher "dcf" instead of their MIME
			// type.
			if (strExtName.equals("dcf") || strExtName.equals("DCF")) {
				
				displayType = "dcf";

			} else {
				
				
				displayType = musicCursor.getString(displayTypeCol);

			}
			

			// Art is matched by album title rather than album ID, with the title bound through the
			// ? placeholder so it needs no escaping.
			String where2 = MediaStore.Audio.Albums.ALBUM + "=?";
			String whereVal2[] = { musicCursor.getString(musicCursor
					.getColumnIndex(MediaStore.Audio.Media.ALBUM)) };

			Cursor musicCursorAlbumArt = getActivity().getContentResolver().query(
					MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, 
					proj2, 
					where2,
					whereVal2, 
					null);

			int albumartUriCol = musicCursorAlbumArt.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);

			// When several albums share the title, the loop ends holding the ALBUM_ART of the last
			// matching row.
			if (musicCursorAlbumArt.moveToFirst()) {
				do {

					albumarturi = musicCursorAlbumArt.getString(albumartUriCol);

				} while (musicCursorAlbumArt.moveToNext());

			}
			// Closed inside the song loop, so each iteration releases its own album cursor.
			musicCursorAlbumArt.close();

			// The item stores the MediaStore row ID as id, the album ID in the album-art field,
			// the resolved art path separately, the display type as publisher and the file path as
			// URI.
			ContentItem info = new ContentItem();
			int localmode = 1;

			info.setLocalMode(localmode);
			info.setItemClass(8);
			info.setId(musicID);
			info.setAlbum(album);
			info.setAlbumArt(albumID);
			info.setAlbumArtUri(albumarturi);
			info.setTitle(musicTitle);
			info.setArtist(artist);
			info.setPublisher(displayType);
			info.setURI(name);
			arrContentInfo.add(info);
			

		} while (musicCursor.moveToNext());
		}
		
		// Closed outside the if, so a cursor that exists but is empty is released too.
		if (musicCursor != null) musicCursor.close();
	}
	
	/**
	 * Clears the search box, records mode 300 and asks MainActivity to show fragment view 300.
	 */
	@Override
	protected void moveToPrevFragment()
	{	
		search.getText().clear();
		setAllServerSettingValue(300);
		actMain.showFlagFragmentViewRight(300);

	}
	@Override
	public void onClick(View view) {
		switch(view.getId()){
			// The back button navigates away first and only then, if select mode is on, tears
			// select mode down.
			case R.id.playlist_back_btn:{
				
				moveToPrevFragment();
				if (m_bSelectMode) {
					
					ArrayList<ContentItem> arrUserSelectedMusic = new ArrayList<ContentItem>();
					
					// SparseBooleanArray keys come in ascending order. A position that was checked
					// and then unchecked stays in the array with value false, so an empty array
					// means no row was ever touched.
					SparseBooleanArray sba = listView.getCheckedItemPositions();
					
					// With no checks, only the placeholder is removed and select mode is turned
					// off, skipping the choice-clearing steps below.
					if(sba.size() == 0)
					{

						queuelist =false;
						
						if(COUNTRIES.size() != 0){
						COUNTRIES.remove(0);
						}
						adapter.notifyDataSetChanged();
						
						m_bSelectMode = !m_bSelectMode;
						mBtnAdd.setSelected(m_bSelectMode);
						SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
						SelectedItemDataManagerBrowser.getInstance().removeAllData();
						
						return;
					}
					
					int idx = 0;
					
					// position 0 is the "Select All Songs" row
					if (sba.keyAt(0) == 0) idx=1;
					// Collects the items at checked positions; dataIdx is a list position, which
					// counts the placeholder.
					for (; idx < sba.size(); idx++){
						
						int dataIdx = sba.keyAt(idx);
						boolean bSelected = sba.valueAt(idx);
						
						if (bSelected)
						{
							ContentItem userSelectedMusic = adapter.getItem(dataIdx);
							arrUserSelectedMusic.add(userSelectedMusic);
						}
					}
					
					queuelist =false;
		
					
					// clearChoices drops the checked state, and setItemChecked then runs over
					// positions 0 to childCount-1, one per row currently laid out.
					listView.clearChoices();
					for(int i = 0 ; i < listView.getChildCount(); i++)
					listView.setItemChecked(i, false);
					
					// Posting defers the switch to CHOICE_MODE_NONE until the view's message queue
					// reaches it, after this click handling returns.
					listView.post(new Runnable() {
						public void run() {
							listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
						}
					});
					
				
					// Removing index 0 takes the placeholder out so COUNTRIES holds songs only;
					// the guard covers an empty list.
					if(COUNTRIES.size() != 0){
						COUNTRIES.remove(0);
					}
					adapter.notifyDataSetChanged();
					
					// m_bSelectMode is true inside this branch, so the toggle turns select mode
					// off.
					m_bSelectMode = m_bSelectMode ? false : true;
					mBtnAdd.setSelected(m_bSelectMode);
					
					// The shared selection manager is reset and emptied; the next select mode
					// resizes it through initSelectedItemData.
					SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
					SelectedItemDataManagerBrowser.getInstance().removeAllData();
					
				
				}
				
					
			
			}
			break;
			// Outside select mode the add button only opens the export dialog. Inside it, the
			// button commits the checked rows to the queue or to the selected playlist.
			case R.id.playlist_add_btn:{
				
			if (m_bSelectMode) {
				
				// Queue commit, reached when the export dialog's queue choice set queuelist.
				if (queuelist) {
					
					ArrayList<ContentItem> arrUserSelectedMusic = new ArrayList<ContentItem>();
					ArrayList<ContentItem> arrQueueSelectedMusic = new ArrayList<ContentItem>();
					
					SparseBooleanArray sba = listView.getCheckedItemPositions();
					
					// Nothing checked: the placeholder is removed and select mode ends without
					// writing anything.
					if(sba.size() == 0)
					{
						if(COUNTRIES.size() != 0){
							COUNTRIES.remove(0);
						}
						queuelist = false;
						adapter.notifyDataSetChanged();
						
						m_bSelectMode = !m_bSelectMode;
						queuelist = false;
						mBtnAdd.setSelected(m_bSelectMode);
						mBtnAdd.setVisibility(View.VISIBLE);
						SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
						SelectedItemDataManagerBrowser.getInstance().removeAllData();
						
						return;
					}
					
					int idx = 0;
					
					// position 0 is the "Select All Songs" row
					if (sba.keyAt(0) == 0) idx=1;
					for (; idx < sba.size(); idx++){
						
						int dataIdx = sba.keyAt(idx);
						boolean bSelected = sba.valueAt(idx);
						
						if (bSelected)
						{
							ContentItem userSelectedMusic = adapter.getItem(dataIdx);
							arrUserSelectedMusic.add(userSelectedMusic);
						}
					}
					
					// arrQueueSelectedMusic receives the same items, in the same order, as
					// arrUserSelectedMusic.
					for(int i=0;i<arrUserSelectedMusic.size();i++){
						ContentItem userSelectedMusic = arrUserSelectedMusic.get(i);
						arrQueueSelectedMusic.add(userSelectedMusic);
					}
					
					listView.clearChoices();
					for(int i = 0 ; i < listView.getChildCount(); i++)
					listView.setItemChecked(i, false);
					
					listView.post(new Runnable() {
						public void run() {
							listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
						}
					});
					
					if(COUNTRIES.size() != 0){
						COUNTRIES.remove(0);
					}
					adapter.notifyDataSetChanged();
					m_bSelectMode = !m_bSelectMode;
					// queuelist is true here, so this toggle clears it, and the assignment after
					// the database write clears it again.
					queuelist = queuelist ? false : true;
					
					mBtnAdd.setSelected(m_bSelectMode);
					mBtnAdd.setVisibility(View.VISIBLE);
					
					SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
					SelectedItemDataManagerBrowser.getInstance().removeAllData();
					
					// The selected songs are written through IGDBManager.insertMusic and then
					// appended to the static queue list.
					IGDBManager.sharedDBManager(getActivity()).insertMusic(arrUserSelectedMusic);
					queuelist = false;
					
					// Both branches append the selection to QueueFragment.m_arrQueueList and
					// refresh the queue fragment's adapter.
					if (QueueFragment.m_arrQueueList.size() > 0) {
						for(int i=0;i<arrQueueSelectedMusic.size();i++){
							QueueFragment.m_arrQueueList.add(arrQueueSelectedMusic.get(i));
						}
						actMain.mFlagQueue.m_adapter.notifyDataSetChanged();
					} else {
						queueSendTo = new ArrayList<ContentItem>();
						for(int i=0;i<arrQueueSelectedMusic.size();i++){
							QueueFragment.m_arrQueueList.add(arrQueueSelectedMusic.get(i));
						}
						actMain.mFlagQueue.m_adapter.notifyDataSetChanged();
					}
					
					// A fresh adapter is bound over COUNTRIES, which no longer holds the
					// placeholder. It replaces the adapter whose edit elements
					// changeQueuelistSelectMode switched on.
					adapter = new AMcnt_BrowserContent(getActivity(), COUNTRIES);
					listView.setAdapter(adapter);
					
					// The confirmation appears only when at least one row ended up checked. A row
					// checked and unchecked again counts as nothing, and no dialog is shown.
					if(arrUserSelectedMusic.size() > 0){
						
						setTitleDialog("Completed");
						
					}
					return;
				}
				
				// Playlist commit: the selected rows go to the playlist that an export popup chose
				// before select mode began.
				ArrayList<ContentItem> arrUserSelectedMusic = new ArrayList<ContentItem>();
				
				SparseBooleanArray sba = listView.getCheckedItemPositions();
				
				if(sba.size() == 0)
				{
					if(COUNTRIES.size() != 0){
						COUNTRIES.remove(0);
					}
					adapter.notifyDataSetChanged();
					
					m_bSelectMode = !m_bSelectMode;
					mBtnAdd.setSelected(m_bSelectMode);
					mBtnAdd.setVisibility(View.VISIBLE);
					SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
					SelectedItemDataManagerBrowser.getInstance().removeAllData();
					
					return;
				}
				
				int idx = 0;
				
				// position 0 is the "Select All Songs" row
				if (sba.keyAt(0) == 0) idx=1;
				for (; idx < sba.size(); idx++){
					
					int dataIdx = sba.keyAt(idx);
					boolean bSelected = sba.valueAt(idx);
					
					if (bSelected)
					{
						ContentItem userSelectedMusic = adapter.getItem(dataIdx);
						arrUserSelectedMusic.add(userSelectedMusic);
					}
				}
				
				
				PlaylistManager PLM = PlaylistManager.getPlaylistManager();
				// Returns the playlist set through setSelectedPlaylist in
				// showPopupExportToExistPlaylist or showPopupExportToNewPlayList.
				Playlist selectedPlaylist = PLM.getSelectedPlaylist();
				
				for(int i=0;i<arrUserSelectedMusic.size();i++){
					ContentItem userSelectedMusic = arrUserSelectedMusic.get(i);
					// Each item is stamped with the target playlist ID and with
					// BaseUtil.getCurrTimeToMillis as its added ID before insertMusic stores them.
					userSelectedMusic.setPlaylistId(selectedPlaylist.getPlaylistId());
					userSelectedMusic.setMiAddedID(BaseUtil.getCurrTimeToMillis());
					
				}
				
				listView.clearChoices();
				for(int i = 0 ; i < listView.getChildCount(); i++)
				listView.setItemChecked(i, false);
				
				listView.post(new Runnable() {
					public void run() {
						listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
					}
				});
				
				if(COUNTRIES.size() != 0){					
					COUNTRIES.remove(0);
				}
				adapter.notifyDataSetChanged();
				m_bSelectMode = m_bSelectMode ? false : true;
			
				mBtnAdd.setSelected(m_bSelectMode);
				mBtnAdd.setVisibility(View.VISIBLE);
			
				SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
				SelectedItemDataManagerBrowser.getInstance().removeAllData();
				
				IGDBManager.sharedDBManager(getActivity()).insertMusic(arrUserSelectedMusic);
				
				if(arrUserSelectedMusic.size() > 0){
					
					setTitleDialog("Completed");
					
					
				}
				adapter = new AMcnt_BrowserContent(getActivity(), COUNTRIES);
				listView.setAdapter(adapter);
				
			} else {
				showExportOption();
			}

			}break;
		}
		
	}
	
	/**
	 * Replaces the whole AlertDialog content with the common list layout, showing a title and a
	 * message with a single OK button that dismisses it.
	 */
	public void setTitleMessageDialog(String title,String message){
		
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		AlertDialog AD = ADB.create();
		
		View customView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_dialog_common_list, null);
		TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
		TextView messageTextView = (TextView) customView.findViewById(R.id.dialog_list_message);
		messageTextView.setVisibility(View.VISIBLE);
		Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);
		cancelBtn.setText("OK");		
		titleTextView.setText(title);
		messageTextView.setText(message);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				AD.dismiss();
				
			}
		});
		
		// setContentView follows show because AlertDialog installs its own layout when it is first
		// shown, which would overwrite a view set earlier.
		AD.show();
		AD.setContentView(customView);
		
	}
	/**
	 * Works like setTitleMessageDialog but sets no message and leaves the message view at its
	 * layout visibility.
	 */
	public void setTitleDialog(String title) {
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		AlertDialog AD = ADB.create();
		
		View customView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_dialog_common_list, null);
		TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
		Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);
		cancelBtn.setText("OK");		
		titleTextView.setText(title);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				AD.dismiss();
				
			}
		});
		
		AD.show();
		AD.setContentView(customView);
		
	}
	/**
	 * Offers three targets using labels 0, 1 and 2 of ExportOption.toArray: existing playlist, new
	 * playlist and queue. Cancel only dismisses the dialog, while the other choices lead into
	 * select mode.
	 */
	public void showExportOption() {

		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		AlertDialog AD = ADB.create();
		View customView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_dialog_common_list, null);
		TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
		Button existPlaylistBtn = (Button) customView.findViewById(R.id.dialog_list_btn_exist_playlist);
		Button newPlaylistBtn = (Button) customView.findViewById(R.id.dialog_list_btn_new_playlist);
		Button queuePlaylistBtn = (Button) customView.findViewById(R.id.dialog_list_btn_queue_playlist);
		
		Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);

		titleTextView.setText("Add to");
		
		existPlaylistBtn.setVisibility(View.VISIBLE);
		existPlaylistBtn.setText(ExportOption.toArray(getActivity())[0]);		
		newPlaylistBtn.setVisibility(View.VISIBLE);
		newPlaylistBtn.setText(ExportOption.toArray(getActivity())[1]);		
		existPlaylistBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				showPopupExportToExistPlaylist(AD);
				
			}
		});
		newPlaylistBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				showPopupExportToNewPlayList(AD);
				
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AD.dismiss();
			}
		});
		
		queuePlaylistBtn.setVisibility(View.VISIBLE);
		queuePlaylistBtn.setText(ExportOption.toArray(getActivity())[2]);
		queuePlaylistBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// queuelist must be set before entering select mode so that the next add tap takes
				// the queue branch in onClick.
				queuelist = true;
				changeQueuelistSelectMode(AD);
				
			}
		});
		AD.show();
		AD.setContentView(customView);
	}
	
	/**
	 * Loads every playlist-type list from the database, adds them to PlaylistManager and lists
	 * their titles. Each element is cast to Playlist, so the database must return Playlist objects
	 * for this type.
	 */
	private void showPopupExportToExistPlaylist(DialogInterface dialog) {
		
		dialog.dismiss();
		
		PlaylistManager PLM = PlaylistManager.getPlaylistManager();	
		ArrayList<ContentList> arrPlaylist = IGDBManager.sharedDBManager(getActivity()).getAllList(ContentListType.ePlaylistType);
		PLM.addList(arrPlaylist);
		String[] arrListTitle = new String[arrPlaylist.size()];
		for(int i = 0; i <arrPlaylist.size();i++)
		{
			Playlist listObj = (Playlist) arrPlaylist.get(i);			
			arrListTitle[i] =listObj.getTitle();
		}
		// With no playlists, only a notice with a single OK button appears and select mode is not
		// entered.
		if(arrListTitle.length == 0){
			AlertDialog.Builder Ad = new AlertDialog.Builder(getActivity());
			final AlertDialog NewAlert = Ad.create();		
			
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customView = inflater.inflate(R.layout.layout_dialog_exit, null);
			TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_exit_title);
			Button positiveButton = (Button) customView.findViewById(R.id.dialog_exit_btn_positive);
			Button negativeButton = (Button) customView.findViewById(R.id.dialog_exit_btn_negative);		
			titleTextView.setText("You don't have any Playlist");
			negativeButton.setVisibility(View.GONE);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					NewAlert.dismiss();				
				}
			});		
			NewAlert.show();
			NewAlert.setContentView(customView);
		}else{
			AlertDialog  AD;
			AD = new AlertDialog.Builder(getActivity()).create();
			
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);
			TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
			titleTextView.setText(R.string.ExportToExistPlaylistTitle);
			Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);
			// This local listView shadows the song-list field; changeQueuelistSelectMode still
			// works on the field.
			ListView listView = (ListView) customView.findViewById(R.id.dialog_list_listview);
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(new ArrayAdapter<String>(getActivity(),R.layout.layout_playlist_list_item_text, R.id.playlist_item_txt,arrListTitle));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View currentView, int position, long lposition) {
					
					// The clicked row position is passed as the PlaylistManager index, which the
					// playlist commit later reads through getSelectedPlaylist.
					PLM.setSelectedPlaylist(position);
					changeQueuelistSelectMode(AD);
					
				}
			});
			
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					AD.dismiss();
					
				}
			});
			AD.show();
			AD.setContentView(customView);
		}
		
	}
	/**
	 * Asks for a playlist name. A name not yet in the database creates and selects a playlist and
	 * enters select mode, while an empty or existing name only shows a notice.
	 */
	private void showPopupExportToNewPlayList(DialogInterface dialog) {
		dialog.dismiss();
		

		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		View customView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_dialog_playlist, null);

		final EditText input = (EditText) customView.findViewById(R.id.dialog_playlist_edittext);
		Button positiveButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_positive);
		Button negativeButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_negative);

		positiveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
								
				Editable E = input.getText();
				String UserInputString = E.toString();
				// An empty name closes this dialog before the notice appears, so the user starts
				// again from the add button.
				if(UserInputString.equals("") || UserInputString == null || UserInputString.length() == 0){
					AD.dismiss();
					setTitleMessageDialog("Notice", "Please enter playlist name");
					imm.hideSoftInputFromWindow(search.getWindowToken(), 0);				
					
				}else{
					// Existing lists are looked up with the name's String.hashCode as list ID, so
					// names with equal hash codes are reported as the same list, e.g. "Aa" and
					// "BB" both hash to 2112.
					ContentList oldList = IGDBManager.sharedDBManager(getActivity()).getList(UserInputString.hashCode(), ContentListType.ePlaylistType);
					if(oldList == null){
						PlaylistManager PLM = PlaylistManager.getPlaylistManager();
						// The new playlist is read back from the last index, getListCount()-1,
						// then persisted and made the selected playlist.
						PLM.addList(UserInputString);
						Playlist createdList = (Playlist) PLM.getListAt(PLM.getListCount()-1);
						IGDBManager.sharedDBManager(getActivity()).insertList(createdList);
						PLM.setSelectedPlaylist(PLM.getIndexOf(createdList));
						
							changeQueuelistSelectMode(AD);
									
						imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
					}else{
						setTitleMessageDialog("Notice", "Same playlist name exist");
						imm.hideSoftInputFromWindow(search.getWindowToken(), 0);	
					}
					// Runs after any non-empty name; on success, changeQueuelistSelectMode has
					// already dismissed this dialog.
					AD.dismiss();
					imm.hideSoftInputFromWindow(search.getWindowToken(), 0);						
				}						
			}
		});

		negativeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
				
				AD.dismiss();
				
			}
		});
		AD.show();


		AD.setContentView(customView);
		// let the dialog take focus so the keyboard can show for the name field
		AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// Asks for the keyboard to be shown whenever this dialog's window has focus.
		AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
/**
 * Shared entry into select mode for the three export paths: it dismisses the given dialog, turns
 * on the adapter's edit elements, switches the list to multiple choice and puts the placeholder at
 * index 0. The manager is sized from adapter.getCount() after the insert, so an unfiltered list of
 * 50 songs gives 51 slots, with slot 0 belonging to the placeholder.
 */
private void changeQueuelistSelectMode(DialogInterface dialog) {
		
		dialog.dismiss();
		mBtnAdd.setVisibility(View.VISIBLE);
		m_bSelectMode = true;
		adapter.setM_bShowEditElements(m_bSelectMode);
		
		mBtnAdd.setSelected(m_bSelectMode);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		ContentItem item = new ContentItem();
		item.setTitle("Select All Songs");
		item.setAlbumArt("");
		item.setAlbumFileName("Select All Songs");
		COUNTRIES.add(0, item);
		adapter.notifyDataSetChanged();
		
		SelectedItemDataManagerBrowser manager = SelectedItemDataManagerBrowser.getInstance();
		manager.initSelectedItemData(adapter.getCount());
		
	}
	
	
	/**
	 * A finished download's file is handed to the bitmap cache for asynchronous loading; the
	 * result arrives in loadBitmapComplete or loadBitmapFailed, which take no action here.
	 */
	@Override
	public void downloadComplete(AsyncDownloaderResult a_objResult,
			int a_iTaskCount) {
		BitmapCacheManager BCM = BitmapCacheManager.getBitmapCacheManager();
		
		BCM.loadBitmapFromCacheAsynchronously(a_objResult.getM_strFileName());
		

	}

	@Override
	public void loadBitmapComplete(String a_strFileName,
			Bitmap a_objCachedBitmap) {
		
	}

	@Override
	public void loadBitmapFailed(String a_strFileName, BitmapCacheError eErrorCode) {
		
	}
	/**
	 * In select mode a tap only updates the check state in the list and in
	 * SelectedItemDataManagerBrowser; otherwise it starts playback from the tapped position.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
		if (m_bSelectMode)
		{
			SelectedItemDataManagerBrowser manager = SelectedItemDataManagerBrowser.getInstance();
			// The placeholder row toggles every row: if slot 0 was false, all slots become true
			// and every position from 0 to getCount()-1 is checked, and the reverse when it was
			// true.
			if (position == 0)
			{
				manager.changeAllValueTo(manager.valueAt(0) ? false : true);
				
				for (int i = 0; i < adapter.getCount(); i++)
					listView.setItemChecked(i, manager.valueAt(0));
			}
			else
			{
				// Tapping a song clears the select-all state, then copies each checked-position
				// entry, true or false, into the manager.
				manager.setValue(0, false);
				listView.setItemChecked(0, false);
				
				SparseBooleanArray sba = listView.getCheckedItemPositions();
				for (int i = 0; i < sba.size(); i++)
				{
					int DataIndex = sba.keyAt(i);
					boolean bSelected = sba.valueAt(i);
					
					if (bSelected)
						manager.setValue(DataIndex, true);
					else
						manager.setValue(DataIndex, false);
				}
			}
		}
		else
		{
		// A copy of COUNTRIES is handed over, so the select-mode placeholder row never reaches
		// actMain.arrQueueList.
		actMain.arrQueueList = new ArrayList<ContentItem>(COUNTRIES);
		// The queue fragment is initialised after arrQueueList is replaced, and playIndex is the
		// tapped position within COUNTRIES.
		actMain.mFlagQueue.init();
		actMain.playIndex = position;

		// The argument to shuffleContents depends on whether the queue fragment's list is null or
		// empty at this point.
		if (actMain.mFlagQueue.m_arrQueueList == null || actMain.mFlagQueue.m_arrQueueList.size() == 0)
		{
			actMain.shuffleContents(false);
		}
		else
		{
			actMain.shuffleContents(true);
		}
		
		// A PlayerDevice value other than 1 or 2 switches no view and starts no playback.
		if (actMain.PlayerDevice == 1)	// Local Player
		{
			actMain.showFlagFragmentViewLeft(0); 

			actMain.mFlagPlayer.nSeek = 0;
			actMain.mFlagPlayer.playMusic(true);
		}else if (actMain.PlayerDevice == 2)	// Remote Player
		{
			actMain.showFlagFragmentViewLeft(1);
			actMain.mFlagRmtPlayer.nSeekTime = 0;
			actMain.mFlagRmtPlayer.initRmtPlay(true, true);
		}
		}
	}
	/**
	 * Stores the given mode under BrowserServerMode in the app's private preferences file; commit
	 * writes synchronously, so the value is saved before the call returns.
	 */
	private void setAllServerSettingValue(int a_bEditMode){
		
		SharedPreferences SP = getActivity().getSharedPreferences("MconnectHDPrefName", 0);
		SharedPreferences.Editor SPE = SP.edit();
		
		SPE.putInt("BrowserServerMode", a_bEditMode);
		SPE.commit();
		
	}
	
	

	
}
