/*
 * Shows the device's MediaStore audio playlists, opens one to list its tracks, plays from a tapped
 * track, and lets the user pick tracks to add to a stored playlist or the player queue. init()
 * must run after onCreateView, since it uses the views and mContext set there; it fills the
 * playlist list and wires search. A playlist click calls dataUpdate, which loads rows with
 * getAllSong, sorts them into COUNTRIES and swaps the list adapter, while nIndex records which of
 * the two views is showing. The add button opens a dialog chain ending in
 * changeQueuelistSelectMode, which puts a "Select All Songs" row at position 0; a second add press
 * collects the checked rows, sends them out, removes that row and leaves select mode.
 */
package com.ixvetor.localserver;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import com.ixvetor.adapter.GenersAdapter;
import com.ixvetor.draganddroplist.IndexableListView;
import com.ixvetor.fragments.BaseFragment;
import com.ixvetor.listsdata.ContentList;
import com.ixvetor.listsdata.ContentListType;
import com.ixvetor.listsdata.Playlist;
import com.ixvetor.listsdata.manager.PlaylistManager;
import com.ixvetor.BaseUtil;
import com.ixvetor.util.IGDBManager;
import com.ixvetor.util.ServerValidityCheckUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Implements both click interfaces itself: onClick serves the back and add buttons, and
 * onItemClick serves rows of mListView in every mode.
 */
public class LocalBrowsePlaylists extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * 0 while the playlist list is shown and 1 while one playlist's tracks are shown; onItemClick
	 * and the back button branch on it.
	 */
	int nIndex=0;
	MainActivity actMain;
	
	private IndexableListView listView;
	/**
	 * Sorted tracks of the open playlist, backing the track adapter; during select mode index 0
	 * holds the "Select All Songs" row, so track positions are offset by one until it is removed.
	 */
	private ArrayList<ContentItem> COUNTRIES;

	/**
	 * Tracks in the order getAllSong read them; they are copied into COUNTRIES and not shown
	 * directly.
	 */
	private ArrayList<ContentItem> arrContentInfo;
	/**
	 * One entry per MediaStore playlist with its name and id, filled by init and reused whenever
	 * the back button returns to the playlist view.
	 */
	private ArrayList<ContentItem> arrContentInfoPlaylists;
	
	GenersAdapter mBrowserContentAdapter;
	/**
	 * True from changeQueuelistSelectMode until the next add or back press completes the pick; it
	 * switches row taps from playing to checking.
	 */
	boolean m_bSelectMode;	
	/**
	 * Set by the queue choice, so the next add press appends checked tracks to the player queue
	 * instead of tagging them for a stored playlist.
	 */
	boolean queuelist=false;	
	/**
	 * Adapter over COUNTRIES for the track view; rebuilt by dataUpdate and after each completed
	 * add.
	 */
	AMcnt_BrowserContent adapter;
	
	EditText search;
	ListView mListView;
	
	/**
	 * True while the search box has text; onItemClick then maps a filtered row position before
	 * indexing the playlist cursor.
	 */
	boolean bSearch =false;
	
	Button mBtnAdd;
	Button mBtnBack;
	Button mBtnCancel;
	
	InputMethodManager imm;
		
	TextView	 mTxtTitle;	
	FrameLayout  mLayoutIndexListView;
	FrameLayout  mLayoutListView;
	FrameLayout mLayoutSearch;
	
	Context mContext;

	ServerValidityCheckUtil m_serverCheckUtil;   	
	Handler m_serverCheckHandler;

	private ArrayList<ContentItem> queueSendTo;
	
	/**
	 * Inflates the layout and caches every view the other methods use; no data is loaded here. The
	 * add button starts hidden and only appears once a playlist with tracks is open.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
        m_viewGroupMain = (ViewGroup) inflater.inflate(R.layout.fragment_list_normal_index, container, false);         
        listView = (IndexableListView) m_viewGroupMain.findViewById(R.id.section_list_view);
        listView.setFastScrollEnabled(true);
        mBtnBack = (Button)m_viewGroupMain.findViewById(R.id.playlist_back_btn);
        mBtnAdd = (Button)m_viewGroupMain.findViewById(R.id.playlist_add_btn);
        mBtnAdd.setVisibility(View.GONE);
		mBtnAdd.setOnClickListener(this);      
		mBtnBack.setOnClickListener(this);      
		mBtnCancel = (Button)m_viewGroupMain.findViewById(R.id.btn_cancel);		
    	mTxtTitle = (TextView)m_viewGroupMain.findViewById(R.id.playlist_titlename_txt);      
        mLayoutSearch= (FrameLayout) m_viewGroupMain.findViewById(R.id.layout_search);
        mLayoutIndexListView= (FrameLayout) m_viewGroupMain.findViewById(R.id.layout_indexListView);
    	mLayoutListView = (FrameLayout) m_viewGroupMain.findViewById(R.id.layout_ListView);
        mListView = (ListView)m_viewGroupMain.findViewById(R.id.BrowserFragmentList);    
		search= (EditText) m_viewGroupMain.findViewById(R.id.search_query);
	    imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        
        mListView.setOnItemClickListener(this);
		mTxtTitle.setText("Playlists"); 
		
        mContext=getActivity();
        
        // Kept as MainActivity because the track view writes queue and player state directly into
        // it.
        actMain = (MainActivity) getActivity();		
        return m_viewGroupMain;
	}
	
    /**
     * Stores mode 305 in the shared settings, loads the playlists, shows them through
     * GenersAdapter and wires the search box. layoutView(true) picks the plain list container, so
     * the indexed list stays hidden here.
     */
    public void init() {
    	setAllServerSettingValue(305);
    	arrContentInfoPlaylists = new ArrayList<ContentItem>();       
    	layoutView(true);  	
		// Must fill arrContentInfoPlaylists before the adapter below is built on it.
		getPlaylistsInfo();   		   	
    	
    	mBrowserContentAdapter = new GenersAdapter(getActivity(), arrContentInfoPlaylists);
    	mListView.setAdapter(mBrowserContentAdapter);
    	
    	mBtnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If text was present, clearing it fires afterTextChanged with an empty string,
				// which resets bSearch and hides this button.
				search.getText().clear();
				imm.hideSoftInputFromWindow(search.getWindowToken(), 0); 
				
			}
		});
		
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable args) {
				// Set first and cleared below when the text is empty, so a blank query leaves
				// click positions unmapped.
				bSearch=true;
	            // Lower-cased with the default locale before filtering; for example typing "Rock"
	            // filters on "rock".
	            String text = search.getText().toString().toLowerCase(Locale.getDefault());
	            mBrowserContentAdapter.filter(text);
	            if(text == null || text.length() == 0) {
	            	bSearch =false;
					mBtnCancel.setVisibility(View.GONE);
					imm.hideSoftInputFromWindow(search.getWindowToken(), 0); 
	            } else {
					mBtnCancel.setVisibility(View.VISIBLE);
	            }
			}
        });
		
		search.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				 // Returning false lets the editor still run its default action after the keyboard
				 // is hidden.
				 imm.hideSoftInputFromWindow(search.getWindowToken(), 0); 
				return false;
			}
		});
    }
	
    /**
     * true shows the plain list container and hides the indexed one; false does the opposite.
     */
    public void layoutView(boolean view) {
    	if(view == true) {
    		mLayoutIndexListView.setVisibility(View.GONE);
    		mLayoutListView.setVisibility(View.VISIBLE);
    	} else {
    		mLayoutIndexListView.setVisibility(View.VISIBLE);
    		mLayoutListView.setVisibility(View.GONE);
    	}
    }
    
	/**
	 * In select mode it toggles checks and mirrors them into the shared
	 * SelectedItemDataManagerBrowser; otherwise it opens the tapped playlist when nIndex is 0, or
	 * starts playback from the tapped track when nIndex is 1.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		if(m_bSelectMode) {
			SelectedItemDataManagerBrowser manager = SelectedItemDataManagerBrowser.getInstance();
			// Row 0 is the "Select All Songs" row added by changeQueuelistSelectMode.
			if(position == 0) {
				// Select All Case
				boolean currValue = manager.valueAt(0);
				// Flips the header's stored value and spreads it to every row, so tapping it twice
				// first selects and then clears everything.
				manager.changeAllValueTo(!currValue);
				
				// adapter.getCount() includes the header row, so the header's own check follows
				// the new value too.
				for(int i = 0; i < adapter.getCount(); i++) {
					mListView.setItemChecked(i, manager.valueAt(0));
				}			
			} else {
				// Single item Select Case
				int DataIndex;
				boolean bSelected;
				// Any single tap drops the select-all state so the header no longer shows as
				// checked.
				manager.setValue(0, false);
				mListView.setItemChecked(0, false);
							
				// getCheckedItemPositions holds both true and false entries, so unchecked rows are
				// written back as false and the manager's flags match the list.
				SparseBooleanArray sba = mListView.getCheckedItemPositions();
				
				for(int i = 0; i < sba.size(); i++)
				{
					DataIndex = sba.keyAt(i);
					bSelected = sba.valueAt(i);
					if(bSelected == true)
					{
						manager.setValue(DataIndex, true);
					}
					else
					{
						manager.setValue(DataIndex, false);
					}
				}	
			}
		} else {
			if(nIndex==0) {
				String where;
				Cursor musicCusor;
				// This query repeats getPlaylistsInfo's projection and NAME order, so a row
				// position in the unfiltered list is also the row index in this cursor.
				String[] projection = new String[] { MediaStore.Audio.Playlists._ID, 
						  							 MediaStore.Audio.Playlists.NAME, 
						  							 MediaStore.Audio.Playlists.DATA, 
						  							 MediaStore.Audio.Playlists.DATE_ADDED, 
						  							 MediaStore.Audio.Playlists.DATE_MODIFIED };
				
				//Order by name
				where = MediaStore.Audio.Playlists.NAME;
				musicCusor = mContext.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, 
															 projection, 
															 null, 
															 null, 
															 where);
				// Without a search the position is used as is; with one, it is translated through
				// the adapter's getSearchId first.
				int nPos=position;
				if(bSearch==true) {
					nPos=mBrowserContentAdapter.getSearchId(position);
				}
				
				// Only when the mapped row exists; its id, not its name, becomes the where
				// argument to dataUpdate, from which getAllSong builds the members URI.
				if(musicCusor.moveToPosition(nPos)) {
					String Name=musicCusor.getString(musicCusor.getColumnIndex(MediaStore.Audio.Playlists.NAME));
					String ID=musicCusor.getString(musicCusor.getColumnIndex(MediaStore.Audio.Playlists._ID));
					dataUpdate(Name, ID);
				}
			} else {
				// The queue gets a copy of the sorted list on screen, so the click position matches it.
				actMain.arrQueueList = new ArrayList<ContentItem>(COUNTRIES);
				// Playback starts at the tapped row of that copy, e.g. tapping the third track
				// sets playIndex 2.
				actMain.playIndex = position;
				actMain.mFlagQueue.init();
	
				// The shuffle argument depends on whether the queue fragment's list is null after
				// its init.
				if(actMain.mFlagQueue.m_arrQueueList == null) {
					actMain.shuffleContents(false);					
				} else {
					actMain.shuffleContents(true);
				}
				
				// PlayerDevice 1 plays locally from seek 0, 2 starts the remote player from time
				// 0; any other value only updates the queue.
				if(MainActivity.PlayerDevice == 1) {
					actMain.showFlagFragmentViewLeft(0);
					actMain.mFlagPlayer.nSeek=0;
					actMain.mFlagPlayer.playMusic(true);
				} else if(MainActivity.PlayerDevice == 2) {
					actMain.showFlagFragmentViewLeft(1);
					actMain.mFlagRmtPlayer.nSeekTime=0;
					actMain.mFlagRmtPlayer.initRmtPlay(true,true);
				} 
			}
		}
	}
	
	/**
	 * Switches to the track view of one playlist: clears and hides search, sets the title, reloads
	 * tracks for the given playlist id and shows them sorted by title. The add button becomes
	 * visible only when the playlist has at least one track.
	 */
	public void dataUpdate(String name, String where) {
		// Set first so the next back press returns to the playlist list even if the playlist turns
		// out empty.
		nIndex = 1;
		search.getText().clear();
		imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
		mLayoutSearch.setVisibility(View.GONE);
		
		layoutView(true);
    	mTxtTitle.setText(name);
	    arrContentInfo = new ArrayList<ContentItem>();
	    // New lists on each call so nothing from a previously opened playlist remains.
	    COUNTRIES = new ArrayList<ContentItem>();
		getAllSong(where);
		
		for (int i = 0; i < arrContentInfo.size(); i++) {
			COUNTRIES.add(arrContentInfo.get(i));
	    }
		
		// Sorting works on the copy; arrContentInfo keeps MediaStore's TITLE order.
		Collections.sort(COUNTRIES, myComparator);
		
		if(arrContentInfo.size()>0) {
			mBtnAdd.setVisibility(View.VISIBLE);
		}
		
		// The adapter wraps COUNTRIES itself, so later inserts and removals on that list show
		// after notifyDataSetChanged.
		adapter = new AMcnt_BrowserContent(getActivity(), COUNTRIES);
		mListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Queries the members of one MediaStore playlist, whose id arrives as where, and appends one
	 * ContentItem per track to arrContentInfo, in TITLE order.
	 */
	public void getAllSong(String where) {
		
		// Builds a URI of the form playlists URI + "/" + id + "/members", e.g. id 12 gives
		// ".../12/members".
		String classString = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI + "/" + where + "/members";
		
		Uri songUri = Uri.parse(classString);
		
		
		Cursor musicCursor;
		// Column indexes are looked up once per query, after the cursor is known to have a first
		// row.
		int musicIDCol,albumIDCol,musicTitleCol,playTimeCol,singerCol,albumCol,displayTypeCol,nam;

		
		//query external audio
    	
		String proj[] = new String[] {	MediaStore.Audio.Playlists.Members.AUDIO_ID,
						  				MediaStore.Audio.Playlists.Members.ALBUM_ID,
				  						MediaStore.Audio.Playlists.Members.ALBUM,
						  				MediaStore.Audio.Playlists.Members.TITLE,
						  				MediaStore.Audio.Playlists.Members.ARTIST,
						  				MediaStore.Audio.Playlists.Members.DURATION,
						  				MediaStore.Audio.Playlists.Members.MIME_TYPE,
						  				MediaStore.Audio.Playlists.Members.DATA};

				
		musicCursor = mContext.getContentResolver().query(songUri, 
															proj, 
															null, 
															null, 
															MediaStore.Audio.Playlists.Members.TITLE);
		    					

		if(musicCursor!=null && musicCursor.moveToFirst()){
			//get columns
			musicIDCol = musicCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID);
			albumIDCol = musicCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM_ID);
			albumCol = musicCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM);
			musicTitleCol = musicCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.TITLE);
			singerCol = musicCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ARTIST);
			playTimeCol = musicCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.DURATION);
			nam = musicCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.DATA);
			displayTypeCol = musicCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.MIME_TYPE);
			
			do {
				String returnMusicID = musicCursor.getString(musicIDCol);
				String returnAlbumID = musicCursor.getString(albumIDCol);
				String returnAlbum = musicCursor.getString(albumCol);
				String returnMusicTitle = musicCursor.getString(musicTitleCol);
				String returnSinger = musicCursor.getString(singerCol);
				String returnPlayTime = musicCursor.getString(playTimeCol);
				String returnFileNam = musicCursor.getString(nam);
				// lastIndexOf gives -1 when the path has no dot, so substring(0) then takes the
				// whole path as the extension.
				int len = returnFileNam.lastIndexOf('.');  
				String strExtName = returnFileNam.substring(len + 1);    
				String returnDisplayType;
				
				// Paths ending in "dcf" or "DCF" get "dcf" as their type instead of the stored
				// MIME type; a mixed case such as "Dcf" keeps the MIME type.
				if(strExtName.equals("dcf") || strExtName.equals("DCF")) {
					returnDisplayType = "dcf";
				} else {
					returnDisplayType = musicCursor.getString(displayTypeCol);
				}
				
					// DURATION is in milliseconds; getDuration turns it into a clock string.
					String returnDuration = getDuration(returnPlayTime);

					ContentItem info = new ContentItem();
					info.setLocalMode(1);
					info.setItemClass(8);
					info.setId(returnMusicID);
					info.setAlbum(returnAlbum);
					// The album id, not a file path, goes into the album art field.
					info.setAlbumArt(returnAlbumID);
					info.setTitle(returnMusicTitle);
					info.setArtist(returnSinger);
					info.setDuration(returnDuration);
					// The publisher field carries the display type chosen above.
					info.setPublisher(returnDisplayType);
					info.setURI(returnFileNam);
					arrContentInfo.add(info);
					
				nIndex = 1;
			}
			while (musicCursor.moveToNext());
		}
		musicCursor.close();
	}
	
	/**
	 * Converts a millisecond count string to hours, minutes and seconds; null, empty and "0" all
	 * give "00:00:00". Example: "3725000" is 3725 s, giving hour 1, min 2, s 5 and " 1:02:05",
	 * since %2d pads the hour with a space. "245000" is 245 s and gives "00:04:05". Text that is
	 * not an integer makes parseInt throw NumberFormatException.
	 */
	public String getDuration(String duration) 
	{
		String returnDuration;
		
		if(duration == null || duration.equals("") || duration.equals("0"))
		{
			returnDuration = "00:00:00";
		}
		else
		{
			int sec = Integer.parseInt(duration) / 1000;
			int hour = sec/60/60;
			int min = (sec/60)%60;
			// s is the seconds left within the current minute.
			int s = (sec%60)%60;
			
			if(hour > 0)
				returnDuration = String.format("%2d:%02d:%02d", hour, min, s);
			else
				returnDuration = String.format("00:%02d:%02d", min, s);
		}
		return returnDuration;
	}
	
    /**
     * Reads every playlist's name and id ordered by name and appends them to
     * arrContentInfoPlaylists without clearing it first, so each call on the same list adds rows.
     */
    private void getPlaylistsInfo() {
		String where;
		Cursor musicCusor;
		String[] projection = new String[] { MediaStore.Audio.Playlists._ID, 
					  							 MediaStore.Audio.Playlists.NAME, 
					  							 MediaStore.Audio.Playlists.DATA, 
					  							 MediaStore.Audio.Playlists.DATE_ADDED, 
					  							 MediaStore.Audio.Playlists.DATE_MODIFIED };
		
		//Order by name
		where = MediaStore.Audio.Playlists.NAME;
		musicCusor = mContext.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, 
													 projection, 
													 null, 
													 null, 
													 where);
		
		if(musicCusor != null && musicCusor.moveToFirst())
		{
			int DataNameCol;
			int DataIdCol;
			DataNameCol = musicCusor.getColumnIndex(MediaStore.Audio.Playlists.NAME);
			DataIdCol=musicCusor.getColumnIndex(MediaStore.Audio.Playlists._ID);
			do {
					String DataName = musicCusor.getString(DataNameCol);
					String DataId = musicCusor.getString(DataIdCol);
					ContentItem contentInfo = new ContentItem(1, DataName, DataId); 
					arrContentInfoPlaylists.add(contentInfo);
			} while (musicCusor.moveToNext());
		}		
		// Reset to 0 because the playlist view is what this loads.
		nIndex = 0;
	}	

	/**
	 * Leaves this screen: clears search, stores mode 300 and asks MainActivity to show fragment
	 * view 300 on the right.
	 */
	@Override
	protected void moveToPrevFragment() 
	{		
		search.getText().clear();
		setAllServerSettingValue(300);
		actMain.showFlagFragmentViewRight(300);		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.playlist_back_btn:
			// In the track view back returns to the playlist list; in the playlist list it leaves
			// the fragment.
			if (nIndex == 1) {
				search.getText().clear();
				imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
				// The search bar is shown again because dataUpdate hid it.
				mLayoutSearch.setVisibility(View.VISIBLE);
				mBtnAdd.setVisibility(View.GONE);
				
				// Select mode is closed first, so the header row leaves COUNTRIES and selection
				// state is reset before the adapter is swapped.
				if(m_bSelectMode) {
					ContentItem userSelectedMusic;
				
					ArrayList<ContentItem> arrUserSelectedMusic = new ArrayList<ContentItem>();
					
					int dataIdx;
					boolean bSelected;
					
					SparseBooleanArray sba = mListView.getCheckedItemPositions();
					
					int idx;
					
					// With no positions ever tracked only the header is removed; otherwise checks
					// are also cleared.
					if(sba.size() == 0) {
						if(COUNTRIES.size()!=0) {
							// Removes the "Select All Songs" header at index 0.
							COUNTRIES.remove(0);
						}

						queuelist=false;
							
						adapter.notifyDataSetChanged();							
						m_bSelectMode = !m_bSelectMode;							
						mBtnAdd.setSelected(m_bSelectMode);
	
						SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
						SelectedItemDataManagerBrowser.getInstance().removeAllData();
					} else {
						// SparseBooleanArray keeps keys ascending, so key 0, the header row, can
						// only be first; starting at 1 then keeps the header out of the picked
						// tracks.
						if(sba.keyAt(0) == 0)
							idx = 1;
						else
							idx = 0;
						
						for(int i = idx; i < sba.size(); i++) {
							dataIdx = sba.keyAt(i);
							bSelected = sba.valueAt(i);
							
							if(bSelected) {
								// Positions still include the header because COUNTRIES.remove(0)
								// runs later, so getItem returns the track shown at that row.
								userSelectedMusic = adapter.getItem(dataIdx);
								arrUserSelectedMusic.add(userSelectedMusic);
							}
						}
						
						queuelist=false;
						
						mListView.clearChoices();
						
						for (int i = 0; i < mListView.getChildCount(); i++) {
							mListView.setItemChecked(i, false);						
						}
						
						// Posted so choice mode switches off on a later UI pass, after this
						// handler has cleared checks and refreshed the adapter.
						mListView.post(new Runnable() {
						   @Override
						   public void run() {
							   mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
						   }
						});
							
						if(COUNTRIES.size()!=0) {
							COUNTRIES.remove(0);
						}
							
						adapter.notifyDataSetChanged();							
						m_bSelectMode = !m_bSelectMode;							
						mBtnAdd.setSelected(m_bSelectMode);
	
						SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
						SelectedItemDataManagerBrowser.getInstance().removeAllData();
					}
				}
				
				mTxtTitle.setText("Playlists");
				
				// Rebuilt from the stored playlist entries rather than by querying again.
				mBrowserContentAdapter = new GenersAdapter(getActivity(), arrContentInfoPlaylists);
				mListView.setAdapter(mBrowserContentAdapter);
				nIndex = 0;
		
			} else {
				search.getText().clear();
				moveToPrevFragment();				
			}
			break;
		case R.id.playlist_add_btn:
			// Outside select mode add opens the export dialog; inside it the press completes the
			// pick, sending tracks to the queue or to the selected playlist according to
			// queuelist.
			if(m_bSelectMode) {
				if(queuelist) {
					ContentItem userSelectedMusic;
					
					ArrayList<ContentItem> arrUserSelectedMusic = new ArrayList<ContentItem>();
					ArrayList<ContentItem> arrQueueSelectedMusic = new ArrayList<ContentItem>();
					
					int dataIdx;
					boolean bSelected;
					
					SparseBooleanArray sba = mListView.getCheckedItemPositions();
					
					int idx;
					
					// No checks at all: leave select mode without adding anything.
					if(sba.size() == 0) {
						if(COUNTRIES.size()!=0) {
							COUNTRIES.remove(0);
						}

						queuelist=false;
							
						adapter.notifyDataSetChanged();							
						m_bSelectMode = !m_bSelectMode;							
						mBtnAdd.setSelected(m_bSelectMode);
						mBtnAdd.setVisibility(View.VISIBLE);
	
						SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
						SelectedItemDataManagerBrowser.getInstance().removeAllData();
					} else {
						if(sba.keyAt(0) == 0)
							idx = 1;
						else
							idx = 0;
						
						for(int i = idx; i < sba.size(); i++) {
							dataIdx = sba.keyAt(i);
							bSelected = sba.valueAt(i);
							
							if(bSelected) {
								userSelectedMusic = adapter.getItem(dataIdx);
								arrUserSelectedMusic.add(userSelectedMusic);
							}
						}
						
						// A second list holds the picks for the queue, alongside the one written
						// to the database.
						for(int i = 0; i < arrUserSelectedMusic.size(); i++) {	
							userSelectedMusic = arrUserSelectedMusic.get(i);
							arrQueueSelectedMusic.add(userSelectedMusic);
						}

						mListView.clearChoices();
						
						for (int i = 0; i < mListView.getChildCount(); i++) {
							mListView.setItemChecked(i, false);						
						}
						
						mListView.post(new Runnable() {
						   @Override
						   public void run() {
							   mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
						   }
						});
							
						if(COUNTRIES.size()!=0) {
							COUNTRIES.remove(0);
						}

						queuelist=false;
							
						adapter.notifyDataSetChanged();							
						m_bSelectMode = !m_bSelectMode;							
						mBtnAdd.setSelected(m_bSelectMode);
						mBtnAdd.setVisibility(View.VISIBLE);
	
						SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
						SelectedItemDataManagerBrowser.getInstance().removeAllData();
						
						// The picks are written through IGDBManager before being appended to the
						// queue.
						IGDBManager.sharedDBManager(getActivity()).insertMusic(arrUserSelectedMusic); //insert after select
						
						int i;
						// Both branches append every pick to the queue list and refresh its
						// adapter.
						if(actMain.mFlagQueue.m_arrQueueList.size()>0) {
							for(i = 0; i < arrQueueSelectedMusic.size(); i++)	{
								actMain.mFlagQueue.m_arrQueueList.add(arrQueueSelectedMusic.get(i));
							}
							actMain.mFlagQueue.m_adapter.notifyDataSetChanged();
						} else {
							queueSendTo = new ArrayList<ContentItem>();
							
							for(i = 0; i < arrQueueSelectedMusic.size(); i++)	{
								actMain.mFlagQueue.m_arrQueueList.add(arrQueueSelectedMusic.get(i));
							}
							actMain.mFlagQueue.m_adapter.notifyDataSetChanged();
						}
						
						// A confirmation shows only when at least one track was picked; checking
						// just the header yields none.
						if(arrUserSelectedMusic.size() > 0)
							setTitleDialog("Completed");
						
						// A fresh adapter on COUNTRIES, which no longer holds the header.
						adapter = new AMcnt_BrowserContent(getActivity(), COUNTRIES);	
						mListView.setAdapter(adapter);
					}						
				} else {
					ContentItem userSelectedMusic;
					
					ArrayList<ContentItem> arrUserSelectedMusic = new ArrayList<ContentItem>();
					
					int dataIdx;
					boolean bSelected;
					
					SparseBooleanArray sba = mListView.getCheckedItemPositions();
					
					int idx;
					
					if(sba.size() == 0) {
						if(COUNTRIES.size()!=0) {
							COUNTRIES.remove(0);
						}
							
						adapter.notifyDataSetChanged();							
						m_bSelectMode = !m_bSelectMode;							
						mBtnAdd.setSelected(m_bSelectMode);
						mBtnAdd.setVisibility(View.VISIBLE);
	
						SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
						SelectedItemDataManagerBrowser.getInstance().removeAllData();
					} else {
						if(sba.keyAt(0) == 0)
							idx = 1;
						else
							idx = 0;
						
						for(int i = idx; i < sba.size(); i++) {
							dataIdx = sba.keyAt(i);
							bSelected = sba.valueAt(i);
							
							if(bSelected) {
								userSelectedMusic = adapter.getItem(dataIdx);
								arrUserSelectedMusic.add(userSelectedMusic);
							}
						}
						
						// The playlist chosen or created in the export dialogs; each picked track
						// is tagged with its id and the current time before insertion.
						PlaylistManager PLM = PlaylistManager.getPlaylistManager();
						Playlist selectedPlaylist = PLM.getSelectedPlaylist();
						
						for(int i = 0; i < arrUserSelectedMusic.size(); i++) {	
							userSelectedMusic = arrUserSelectedMusic.get(i);
							userSelectedMusic.setPlaylistId(selectedPlaylist.getPlaylistId());
							// The added id is the current time in milliseconds from BaseUtil.
							userSelectedMusic.setMiAddedID(BaseUtil.getCurrTimeToMillis());
						}
						
						mListView.clearChoices();
						
						for (int i = 0; i < mListView.getChildCount(); i++) {
							mListView.setItemChecked(i, false);						
						}
						
						mListView.post(new Runnable() {
						   @Override
						   public void run() {
							   mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
						   }
						});
							
						if(COUNTRIES.size()!=0) {
							COUNTRIES.remove(0);
						}
							
						adapter.notifyDataSetChanged();							
						m_bSelectMode = !m_bSelectMode;							
						mBtnAdd.setSelected(m_bSelectMode);
						mBtnAdd.setVisibility(View.VISIBLE);
	
						SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
						SelectedItemDataManagerBrowser.getInstance().removeAllData();
						
						// The tagged tracks are saved through IGDBManager with that playlist id.
						IGDBManager.sharedDBManager(getActivity()).insertMusic(arrUserSelectedMusic); //insert after select
					
						if(arrUserSelectedMusic.size() > 0)
							setTitleDialog("Completed");
	
						adapter = new AMcnt_BrowserContent(getActivity(), COUNTRIES);	
						mListView.setAdapter(adapter);
					}						
				}
			} else {
				showExportOption();
			}
			break;
		}
	}
    
    /**
     * Builds the "Add to" dialog with three choices labelled from ExportOption.toArray positions
     * 0, 1 and 2: existing playlist, new playlist and queue. Each choice passes this dialog on so
     * the next step dismisses it.
     */
    public void showExportOption() {
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		
		final AlertDialog AD = ADB.create();
		
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);
		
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
		
	    existPlaylistBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupExportToExistPlaylist(AD);
			}
		});
	    
	    newPlaylistBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupExportToNewPlayList(AD);
			}
		});
	    
	    cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AD.dismiss();	
			}
		});
	    
	    queuePlaylistBtn.setVisibility(View.VISIBLE);
	    queuePlaylistBtn.setText(ExportOption.toArray(getActivity())[2]);

	    queuePlaylistBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the queue choice sets queuelist; the playlist choices leave it as it was.
				queuelist=true;							
				changeQueuelistSelectMode(AD);
			}
	    });
	    
		// The custom view is set after show() because AlertDialog installs its own content when
		// first shown and would replace a view set earlier.
		AD.show();
		AD.setContentView(customView);
    }
    
    /**
     * Loads all stored playlists from IGDBManager into PlaylistManager and lets the user pick one;
     * with none stored it only shows a notice. Picking a row selects the playlist at that position
     * and enters select mode.
     */
    private void showPopupExportToExistPlaylist(final DialogInterface dialog) {
		dialog.dismiss();		

		final PlaylistManager PLM = PlaylistManager.getPlaylistManager();
		ArrayList<ContentList> arrPlaylist = IGDBManager.sharedDBManager(getActivity()).getAllList(ContentListType.ePlaylistType);
		PLM.addList(arrPlaylist);
		
		String[] arrListTitle = new String[arrPlaylist.size()];
		
    	for (int i = 0; i < arrPlaylist.size(); i++) {
    		Playlist listObj = (Playlist) arrPlaylist.get(i);
    		arrListTitle[i] = listObj.getTitle();
    	}
    	
		// Zero titles means no stored playlists.
		if(arrListTitle.length == 0) {
    		AlertDialog.Builder Ad = new AlertDialog.Builder(getActivity());
    		
    		final AlertDialog NewAlert = Ad.create();
    		
    		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		
    		View customView = inflater.inflate(R.layout.layout_dialog_exit, null);
    		
    	    TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_exit_title);
    	    Button positiveButton = (Button) customView.findViewById(R.id.dialog_exit_btn_positive);
    	    Button negativeButton = (Button) customView.findViewById(R.id.dialog_exit_btn_negative);

    	    titleTextView.setText("You don't have any Playlist");
    	    // Only the positive button is kept, to close the notice.
    	    negativeButton.setVisibility(View.GONE);
    	    positiveButton.setOnClickListener(new android.view.View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				NewAlert.dismiss();	
    			}
    		});
    	    
    	    NewAlert.show();
    		NewAlert.setContentView(customView);
    	} else {
    		final AlertDialog AD = new AlertDialog.Builder(getActivity()).create();    	   
    		   
    		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			
    		View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);
    		TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
    	    Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);
    	    ListView listView = (ListView) customView.findViewById(R.id.dialog_list_listview);
    	      
    	    titleTextView.setText(R.string.ExportToExistPlaylistTitle);
    	    listView.setVisibility(View.VISIBLE);
    	    
    	    ArrayAdapter<String> arrAdapter = new ArrayAdapter<String>(getActivity(), R.layout.layout_playlist_list_item_text, 
					R.id.playlist_item_txt, arrListTitle);
 	    
    	    listView.setAdapter(arrAdapter);
    	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    			@Override
    			public void onItemClick(AdapterView<?> parent, View currentView, int position, long lposition) {
    				// The list position is passed to setSelectedPlaylist unchanged.
    				PLM.setSelectedPlaylist(position);   				
    								
    				changeQueuelistSelectMode(AD);
    			}
    		});
    	    
    	    cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {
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
     * Asks for a new playlist name; an empty name or one already stored ends with a notice,
     * otherwise the playlist is created, saved, selected and select mode starts.
     */
    private void showPopupExportToNewPlayList(final DialogInterface dialog) { 	
		dialog.dismiss();

		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());		
		final AlertDialog AD = ADB.create();
		
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.layout_dialog_playlist, null);
		
	    final EditText input = (EditText) customView.findViewById(R.id.dialog_playlist_edittext);	    
	    Button positiveButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_positive);
	    Button negativeButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_negative);

	    positiveButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Editable E = input.getText();
				String UserInputString = E.toString();
				// An empty entry closes this dialog and shows a notice instead.
				if((UserInputString.equals("")) || (UserInputString == null) || (UserInputString.length() == 0)) {
					AD.dismiss();
					setTitleMessageDialog("Notice", "Please enter playlist name");
					imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
				} else { 
					// The stored list is looked up with the name's String.hashCode as key.
					ContentList oldList = IGDBManager.sharedDBManager(getActivity()).getList(UserInputString.hashCode(), 
																							 ContentListType.ePlaylistType);
					if(oldList == null) {
						PlaylistManager PLM = PlaylistManager.getPlaylistManager();
						PLM.addList(UserInputString);		
						// Takes the last list in PlaylistManager as the one just added.
						Playlist createdList = (Playlist) PLM.getListAt(PLM.getListCount() - 1);
						IGDBManager.sharedDBManager(getActivity()).insertList(createdList);
						
						// Selected by index so the add step in onClick tags tracks with this
						// playlist's id.
						PLM.setSelectedPlaylist(PLM.getIndexOf(createdList));
						
						changeQueuelistSelectMode(AD);
					} else {
						setTitleMessageDialog("Notice", "Same playlist name exist");
						imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
					}
					// Runs in both branches; on success changeQueuelistSelectMode has already
					// dismissed it.
					AD.dismiss();
					
					imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
				}
			}
		});
	    
	    negativeButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AD.dismiss();	
				
				imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
			}
		});
	    
	    AD.show();
		AD.setContentView(customView);	
		
		// let the dialog's EditText receive focus and show the keyboard
		AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// The keyboard shows at once for typing the name.
		AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }    
 
    /**
     * Closes the calling dialog and puts the track view in multi-choice select mode. A "Select All
     * Songs" row is inserted at COUNTRIES index 0 and the selection manager is sized from
     * adapter.getCount() after the insert, so a playlist of 5 tracks gets 6 flags with index 0 for
     * the header.
     */
    private void changeQueuelistSelectMode(final DialogInterface dialog) {
		dialog.dismiss();

		mBtnAdd.setVisibility(View.VISIBLE);
		m_bSelectMode=true;
	    mBtnAdd.setSelected(m_bSelectMode);
	    mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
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
     * Orders tracks by title with the default-locale Collator, so letter case and accents follow
     * language rules rather than char codes; e.g. "apple" sorts before "Banana".
     */
    private static final Comparator<ContentItem> myComparator = new Comparator<ContentItem>() {
        private final Collator collator = Collator.getInstance();
        @Override
        public int compare(ContentItem object1, ContentItem object2) {
            return collator.compare(object1.getTitle(),object2.getTitle());
        }
    };

	/**
	 * One-button notice with a title and message on the common list layout; the cancel button is
	 * relabelled OK and only dismisses.
	 */
	public void setTitleMessageDialog(String title, String message) {
	    AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
	    
	    final AlertDialog AD = ADB.create();
	    
	    LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    
	    View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);
	    
	    TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
	    TextView messageTextView = (TextView) customView.findViewById(R.id.dialog_list_message);
	    messageTextView.setVisibility(View.VISIBLE);
	    Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);
	    cancelBtn.setText("OK");

	    titleTextView.setText(title);
	    messageTextView.setText(message);
	    cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AD.dismiss();	
			}
		});
	    
	    AD.show();
	    AD.setContentView(customView);
    }	
          
	/**
	 * Like setTitleMessageDialog but with a title only; the message view is left untouched.
	 */
	public void setTitleDialog(String title) {
	    AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
	    
	    final AlertDialog AD = ADB.create();
	    
	    LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    
	    View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);
	    
	    TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
	    Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);
	    cancelBtn.setText("OK");

	    titleTextView.setText(title);
	    cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AD.dismiss();	
			}
		});
	    
	    AD.show();
	    AD.setContentView(customView);
	}
	
	/**
	 * Stores the given number under "BrowserServerMode" in the private "MconnectHDPrefName"
	 * preferences; commit writes synchronously. init stores 305 and moveToPrevFragment 300.
	 */
	private void setAllServerSettingValue(int a_bEditMode)
	{
		SharedPreferences SP = getActivity().getSharedPreferences("MconnectHDPrefName", 0);
		SharedPreferences.Editor SPE = SP.edit();
		SPE.putInt("BrowserServerMode", a_bEditMode);
		SPE.commit();
	}
}
