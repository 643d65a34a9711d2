/*
 * Shows the device's local music grouped by album, opens an album to list its tracks, and lets the
 * user play from a track or pick tracks for a playlist or the play queue. init fills an indexable
 * album list from a grouped MediaStore query. A tap on an album reruns that query, finds the
 * tapped row and calls dataUpdate, which loads the album's tracks through getAllSong into a second
 * list view. nIndex records which level is showing and steers both item taps and the back button.
 * The add button opens an export dialog; each of its choices puts the track list into
 * multiple-choice mode with a "Select All Songs" row at index 0, and the next add press collects
 * the checked rows, stores them through IGDBManager and leaves that mode, with the check state
 * also mirrored in the SelectedItemDataManagerBrowser singleton.
 */
package com.ixvetor.localserver;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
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
import android.widget.AbsListView;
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
import com.ixvetor.adapter.AMcnt_BrowserContentAlbum;
import com.ixvetor.adapter.AMcnt_BrowserContent;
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
import java.util.Comparator;
import java.util.Locale;

public class LocalBrowseAlbums extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * Both are taken from the host activity at the end of onCreateView; the cast means the
	 * fragment can only be hosted by MainActivity, whose queue and player fragments it drives
	 * directly.
	 */
	Context mContext;
	MainActivity actMain;
	
    /**
     * adapter backs the track ListView and is rebuilt in dataUpdate and after each export;
     * mBrowserContentAdapter backs the album IndexableListView and also does the search filtering
     * there.
     */
    AMcnt_BrowserContent adapter;
    AMcnt_BrowserContentAlbum mBrowserContentAdapter;
    ServerValidityCheckUtil m_serverCheckUtil;
    Handler m_serverCheckHandler;
	
    Button mBtnBack;
	Button mBtnAdd;
	Button mBtnCancel;
	EditText search;
	
	ListView mListview;
	
	TextView mTxtTitle;
	
	FrameLayout mLayoutSearch;
	FrameLayout mLayoutIndexListView;
	FrameLayout mLayoutListView;
	
	/**
	 * 0 while the album list is showing; getAllSong sets it to 1 for each track it loads, so an
	 * album that yields no tracks leaves it at 0 and taps keep being treated as album taps.
	 */
	int nIndex = 0;
	/**
	 * True while the track list is in multiple-choice mode; changeQueuelistSelectMode sets it and
	 * the add or back handlers toggle it off again.
	 */
	boolean m_bSelectMode;
	/**
	 * Chosen export target: true after the queue button in the export dialog, false for playlist
	 * exports and after any select mode ends.
	 */
	boolean queuelist = false;
	/**
	 * True while the search box holds text, which tells onItemClick that list positions are in the
	 * filtered album list and must be mapped through getSearchId.
	 */
	boolean bSearch = false;
	
	InputMethodManager imm;
	 
	private IndexableListView listView;
	
	/**
	 * arrContentInfoAlbum holds one item per album row, arrContentInfo the raw tracks of the open
	 * album, and arrDisplayList what the track adapter shows: a copy of arrContentInfo plus, in
	 * select mode, the select-all row at index 0.
	 */
	private ArrayList<ContentItem> arrContentInfoAlbum;
	private ArrayList<ContentItem> queueSendTo;
	private ArrayList<ContentItem> arrContentInfo;
	private ArrayList<ContentItem> arrDisplayList;
	
    /**
     * Only inflates and wires the views; no data is loaded here, so init, which reads mContext,
     * imm and these views, has to run after this method.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	m_viewGroupMain = (ViewGroup)inflater.inflate(R.layout.fragment_list_normal_index, container, false);
    	
	    listView = (IndexableListView) m_viewGroupMain.findViewById(R.id.section_list_view);
	    mListview = (ListView) m_viewGroupMain.findViewById(R.id.BrowserFragmentList);
	    
	    // Fast scrolling is enabled only on the album list; the track list is a plain ListView.
	    listView.setFastScrollEnabled(true);
	    
	    mBtnBack = (Button)m_viewGroupMain.findViewById(R.id.playlist_back_btn);
        mBtnAdd = (Button)m_viewGroupMain.findViewById(R.id.playlist_add_btn);
        
        // The add button stays hidden at album level; dataUpdate shows it once an album is opened.
        mBtnAdd.setVisibility(View.GONE);
        mBtnAdd.setOnClickListener(this);
     
        mBtnBack.setOnClickListener(this);
        
        mBtnCancel = (Button)m_viewGroupMain.findViewById(R.id.btn_cancel);
        
        mTxtTitle = (TextView)m_viewGroupMain.findViewById(R.id.playlist_titlename_txt);
        
        mLayoutSearch = (FrameLayout)m_viewGroupMain.findViewById(R.id.layout_search);
        mLayoutIndexListView = (FrameLayout)m_viewGroupMain.findViewById(R.id.layout_indexListView);
        mLayoutListView = (FrameLayout)m_viewGroupMain.findViewById(R.id.layout_ListView);
        
        search = (EditText) m_viewGroupMain.findViewById(R.id.search_query);
    	imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    	
        listView.setOnItemClickListener(this);
        mListview.setOnItemClickListener(this);
        
        mTxtTitle.setText("Albums");
        
    	mContext = getActivity();
	    actMain = (MainActivity) getActivity();
	    
        return m_viewGroupMain;
    }

	/**
	 * Records mode value 303 in shared preferences, builds the album list, shows the album layout
	 * and attaches its adapter, then wires the search box, whose listeners work on the album
	 * adapter only.
	 */
	public void init()
	{	
        setAllServerSettingValue(303);
		
		arrContentInfoAlbum = new ArrayList<ContentItem>();
		
		getAlbumInfo();
		
		layoutView(false);
		
		mBrowserContentAdapter= new AMcnt_BrowserContentAlbum(getActivity(), arrContentInfoAlbum);
		listView.setAdapter(mBrowserContentAdapter);

       mBtnCancel.setOnClickListener(
    		   new View.OnClickListener() 
    		   {
				public void onClick(View v) 
				{
					// Clearing the text fires afterTextChanged, which resets the album filter,
					// clears bSearch and hides this cancel button.
					search.getText().clear();
					imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
				}
			});
       
       search.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) 
			{
			}
			
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) 
			{
			}
			
			// Runs after every edit, including clears done in code, so the filter always matches
			// the box; the text is lowercased with the default locale first, so typing "Abb"
			// filters with "abb".
			public void afterTextChanged(Editable arg0) 
			{
				// bSearch is raised before filtering and only dropped again when the text turns
				// out to be empty.
				bSearch = true;
				
				String text = search.getText().toString().toLowerCase(Locale.getDefault());
				mBrowserContentAdapter.filter(text);
				
	        	// An empty box means the full album list is back, so position mapping is off, the
	        	// cancel button is hidden and the keyboard is closed.
	        	if ((text == null) || (text.length() == 0))
	        	{
	        		bSearch = false;
	        		mBtnCancel.setVisibility(View.GONE);
	        		
	        		imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
	        	}
	        	else
	        	{
	        		mBtnCancel.setVisibility(View.VISIBLE);
	        	}
			}
		});
		
       search.setOnEditorActionListener (new TextView.OnEditorActionListener()
		{
			// Returning false lets the editor's default handling of the action run after the
			// keyboard is hidden.
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) 
			{
				imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
				return false;
			}
		});
	}
	
	/**
	 * false shows the album index list and hides the track list, true does the reverse, so exactly
	 * one of the two frames is visible.
	 */
	public void layoutView(boolean view)
	{
		if(view == false)
		{
	        mLayoutIndexListView.setVisibility(View.VISIBLE);
	        mLayoutListView.setVisibility(View.GONE);
		}
		else
		{
			mLayoutIndexListView.setVisibility(View.GONE);
	        mLayoutListView.setVisibility(View.VISIBLE);
		}
	}
    /**
     * One handler serves both lists. In select mode it keeps SelectedItemDataManagerBrowser in
     * step with the checked rows; otherwise nIndex decides between opening an album and playing
     * the track list from the tapped row.
     */
    public void onItemClick(AdapterView<?> adpater, View v, int position, long arg3) 
	{	
		if (m_bSelectMode == true)
		{
			SelectedItemDataManagerBrowser SM = SelectedItemDataManagerBrowser.getInstance();
			
			// Row 0 is the select-all row: its stored value is flipped and every row, row 0
			// included, is checked or unchecked to match, so tapping it when unchecked checks all
			// rows.
			if (position == 0)
			{
				SM.changeAllValueTo(!SM.valueAt(0));
				
				for (int i = 0; i < adapter.getCount(); i ++)
				{
					mListview.setItemChecked(i, SM.valueAt(0));
				}
			}
			else
			{
				// Any tap on a track row unchecks the select-all row, even when that tap leaves
				// every track checked.
				SM.setValue(0, false);
				mListview.setItemChecked(0, false);
				
				// The checked-position map also keeps positions that were unchecked, with value
				// false, which is why both branches are needed to clear stale entries in the
				// manager.
				SparseBooleanArray sba = mListview.getCheckedItemPositions();
				for (int i = 0; i < sba.size(); i++)
				{
					int DataIndex = sba.keyAt(i);
					boolean bSelected = sba.valueAt(i);
							
					if (bSelected)
					{
						SM.setValue(DataIndex, true);
					}
					else
					{
						SM.setValue(DataIndex, false);
					}
				}
			}
		}
		else
		{
			if(nIndex == 0)
			{
				String album = null;
				
				String[] proj = { 
					    MediaStore.Audio.Media._ID,
					   	MediaStore.Audio.Media.ARTIST,
					    MediaStore.Audio.Media.ALBUM,
					    MediaStore.Audio.Media.ALBUM_ID,
					    MediaStore.Audio.Media.TRACK
						};
				
				// Selection closes the WHERE clause early to group tracks into one row per album
				album = MediaStore.Audio.Media.ALBUM + " not null ) GROUP BY ( album collate nocase";
			
				// Uses the same selection and album sort as getAlbumInfo, so cursor row n is meant
				// to be the album shown at row n of the unfiltered album list; only TRACK is added
				// to the projection.
				Cursor musicCusor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,  proj,
	            		album, null, MediaStore.Audio.Media.ALBUM);
	            
				int nPos = position;
				
				// With a filter active, position counts rows of the filtered list, so the adapter
				// converts it to the row number used against the cursor.
				if (bSearch)
				{
					nPos = mBrowserContentAdapter.getSearchId(position);
				}
				
				// If the mapped row is outside the cursor, moveToPosition returns false and the
				// tap does nothing.
				if(musicCusor.moveToPosition(nPos))
	        	 {
					 String name = musicCusor.getString(musicCusor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
					
		 			 // The album name is passed as a bound selection argument, so names with
		 			 // quotes or other SQL characters still match exactly.
		 			 String where = MediaStore.Audio.Media.ALBUM + "=?";
		 			 String[] whereVal = {musicCusor.getString(musicCusor.getColumnIndex(MediaStore.Audio.Media.ALBUM))};
					 
					 dataUpdate(name,where,whereVal);
	        	 }
			}
			else
			{
				// The queue is a copy of the shown track list and playback starts at the tapped row.
				MainActivity.arrQueueList = new ArrayList<ContentItem>(arrDisplayList);
				MainActivity.playIndex = position;
				
				// The queue fragment is reinitialised first; shuffleContents then gets false when
				// its queue list is null or empty afterwards and true otherwise.
				actMain.mFlagQueue.init();
				
				if (actMain.mFlagQueue.m_arrQueueList == null || actMain.mFlagQueue.m_arrQueueList.size() == 0)
				{
					MainActivity.shuffleContents(false);
				}
				else
				{
					MainActivity.shuffleContents(true);
				}
				
				// PlayerDevice 1 shows left view 0 and starts mFlagPlayer from position 0, 2 shows
				// left view 1 and restarts mFlagRmtPlayer; for any other value the queue is set
				// but nothing starts playing.
				if (MainActivity.PlayerDevice == 1)
				{
					actMain.showFlagFragmentViewLeft(0);
					
					actMain.mFlagPlayer.nSeek = 0;
					actMain.mFlagPlayer .playMusic(true);
				}
				else if(MainActivity.PlayerDevice == 2)
				{
					actMain.showFlagFragmentViewLeft(1);
					
					actMain.mFlagRmtPlayer.nSeekTime = 0;
					actMain.mFlagRmtPlayer.initRmtPlay(true, true);
				}
			}
		}
     }
	    
	    /**
	     * Switches the screen to track level for one album: title, search box and add button are
	     * shown, the track lists are rebuilt from getAllSong and a new track adapter is attached.
	     */
	    public void dataUpdate(String name,String where,String[] whereVal)
		{
			// Clearing the search first also triggers the album search watcher, so the album
			// filter is reset and bSearch is false before the track level appears.
			search.getText().clear();
			imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
			
			mLayoutSearch.setVisibility(View.VISIBLE);
			mBtnAdd.setVisibility(View.VISIBLE);
			
			layoutView(true);
			
			mTxtTitle.setText(name);
			
			arrContentInfo = new ArrayList<ContentItem>();
			arrDisplayList = new ArrayList<ContentItem>();
			
			getAllSong(where,whereVal);
			
			// arrDisplayList is kept separate so the select-all row can later be inserted at index
			// 0 and removed without touching arrContentInfo.
			for (int i = 0; i < arrContentInfo.size(); i++)
			{		
				arrDisplayList.add(arrContentInfo.get(i)); 
			}
			
			adapter = new AMcnt_BrowserContent(getActivity(), arrDisplayList);     
			mListview.setAdapter(adapter);
			
			adapter.notifyDataSetChanged();
		}
		
		/**
		 * Queries the tracks matching where and whereVal, ordered by track number, and for each
		 * track runs a second query on the Albums table to find its art path; every track becomes
		 * a ContentItem appended to arrContentInfo, which must already exist. An empty result adds
		 * nothing and leaves nIndex unchanged.
		 */
		public void getAllSong(String where, String[] whereVal) 
		{
			
			String[] proj = { MediaStore.Audio.Media._ID,
								MediaStore.Audio.Media.ALBUM_ID,
								MediaStore.Audio.Media.ALBUM,
							   	MediaStore.Audio.Media.TITLE,
							   	MediaStore.Audio.Media.ARTIST,
							   	MediaStore.Audio.Media.DURATION,
							   	MediaStore.Audio.Media.MIME_TYPE,
							   	MediaStore.Audio.Media.DATA,
							   	MediaStore.Audio.Media.YEAR};
			
				 String[] projAlbum = { MediaStore.Audio.Albums._ID,
						  			   	MediaStore.Audio.Albums.ALBUM_ART,
						  			   	MediaStore.Audio.Albums.ALBUM};
			
			
				Cursor musicCursor =  mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,	proj, 
									where, whereVal, MediaStore.Audio.Media.TRACK);
				
				if(musicCursor != null && musicCursor.moveToFirst())
				{
					String musicID,musicTitle,singer,albumID,album,filename;
					
					String albumarturi = null;
					
					// Column indexes are looked up once, before the loop, and reused for every
					// row.
					int musicIDCol = musicCursor.getColumnIndex(MediaStore.Audio.Media._ID);
					int albumIDCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
					int albumCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
					int musicTitleCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
					int singerCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
					int nameCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
					int displayTypeCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);
					
					do
					{
						musicID = musicCursor.getString(musicIDCol);
						albumID = musicCursor.getString(albumIDCol);
						album = musicCursor.getString(albumCol);
						musicTitle = musicCursor.getString(musicTitleCol);
						singer = musicCursor.getString(singerCol);
						filename = musicCursor.getString(nameCol);
						
						// The extension is whatever follows the last dot; with no dot lastIndexOf
						// gives -1 and the whole path is used. For "/music/song.dcf" this yields
						// "dcf", and such files are tagged "dcf" in place of their MIME type; a
						// mixed-case "Dcf" keeps the MIME type.
						int len = filename.lastIndexOf('.');
						String strExtName = filename.substring(len+1);
						String displayType;
						
						if (strExtName.equals("dcf") || strExtName.equals("DCF"))
						{
							displayType = "dcf";
						}
						else
						{	
							displayType = musicCursor.getString(displayTypeCol);
						}
						
						String where1 = MediaStore.Audio.Media.ALBUM + "=?";
			 			// The art lookup matches on the album name read from this track's row, not
			 			// on the album ID.
			 			String[] whereVal1 = {musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM))};
						
						Cursor musicCursorAlbumArt =  getActivity().getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,	projAlbum, 
								where1, whereVal1, null);
						
						int albumartUriCol = musicCursorAlbumArt.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
						
						// When several album rows match, the last one's art path is kept; when
						// none match, albumarturi, declared outside the track loop, keeps the
						// value from an earlier track, or null for the first.
						if(musicCursorAlbumArt.moveToFirst())
						{
							do
							{
								albumarturi = musicCursorAlbumArt.getString(albumartUriCol);
							}
							while(musicCursorAlbumArt.moveToNext());
						}
						musicCursorAlbumArt.close();
						
						// The album ID goes into the album-art field and the art file path into
						// the art URI; the publisher field carries the display type and the URI
						// the file path.
						ContentItem info = new ContentItem();
						
						info.setLocalMode(1);
						info.setItemClass(8);
						info.setId(musicID);
						info.setAlbum(album);
						info.setAlbumArt(albumID);
						info.setAlbumArtUri(albumarturi);
						info.setTitle(musicTitle);
						info.setArtist(singer);
						info.setPublisher(displayType);
						info.setURI(filename);
						arrContentInfo.add(info);
						nIndex = 1;
					}
					while(musicCursor.moveToNext());
				}
			musicCursor.close();
		}
		
	    /**
	     * Converts a millisecond count in text form to H:MM:SS. For "3725000" the total is 3725 s,
	     * giving 1 hour, 2 minutes and 5 seconds, shown as " 1:02:05" because %2d pads the hour
	     * with a space; "245000" gives "00:04:05". null, "" or "0" give "00:00:00", and
	     * non-numeric text makes parseInt throw NumberFormatException.
	     */
	    public String getDuration(String duration)
	    {
	    	String strDuration = "";
	    	
	    	if (duration != null && duration.equals("") == false && duration.equals("0") == false)
	    	{
	    		int nTotalSec = Integer.parseInt(duration) / 1000;
	    		
	    		int nHour = nTotalSec / 60 / 60;
	    		int nMin = (nTotalSec / 60) % 60;
	    		int nSec = ((nTotalSec % 60) % 60);
	    		
	    		if (nHour > 0)
	    		{
	    			strDuration = String.format("%2d:%02d:%02d", nHour, nMin, nSec);
	    		}
	    		else
	    		{
	    			strDuration = String.format("00:%02d:%02d", nMin, nSec);
	    		}
	    	}
	    	else
	    	{
	    		strDuration = "00:00:00";
	    	}
	    	
	    	return strDuration;
	    }
	    
	    
	    /**
	     * Orders items by title with the default-locale Collator, which compares by the locale's
	     * rules rather than by raw character codes.
	     */
	    private static final Comparator<ContentItem> myComparator = new Comparator<ContentItem>()
	    {
			  private final Collator collator = Collator.getInstance();
				@Override
				public int compare(ContentItem object1, ContentItem object2) 
				{
					return collator.compare(object1.getTitle(), object2.getTitle());
				}
			};
			
	    /**
	     * Fills arrContentInfoAlbum with one item per album row from the grouped query, in
	     * album-name order; rows with a null album name are left out by the selection. Each item
	     * gets the track ID, album ID, album name and the ARTIST column, read through the variable
	     * named musicTitle.
	     */
	    private void getAlbumInfo()
		{
			String album = null;
			
			String[] proj = { 
				    MediaStore.Audio.Media._ID,
				   	MediaStore.Audio.Media.ARTIST,
				    MediaStore.Audio.Media.ALBUM,
				    MediaStore.Audio.Media.ALBUM_ID,
					};
			
			// Selection closes the WHERE clause early to group tracks into one row per album
			album = MediaStore.Audio.Media.ALBUM + " not null ) GROUP BY ( album collate nocase";
		
			Cursor musicCusor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,  proj,
            		album, null, MediaStore.Audio.Media.ALBUM);
			
			if (musicCusor != null && musicCusor.moveToFirst())
			{
				int musicIDCol = musicCusor.getColumnIndex(MediaStore.Audio.Media._ID);
				int albumIDCol = musicCusor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
				int musicTitleCol = musicCusor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
				int albumCol = musicCusor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
				
				do
				{
					String musicID = musicCusor.getString(musicIDCol);
					String albumID = musicCusor.getString(albumIDCol);
					String musicTitle = musicCusor.getString(musicTitleCol);
					String album1 = musicCusor.getString(albumCol);
					
					ContentItem contentInfo = new ContentItem(1, musicID, albumID, album1, musicTitle);
					
					arrContentInfoAlbum.add(contentInfo);
					// Set on every row so that a loaded album list always leaves the fragment at
					// album level.
					nIndex = 0;
				}
				while(musicCusor.moveToNext());
			}
 		}
	    
	    /**
	     * Leaving the fragment stores mode value 300 in the same preference that init set to 303
	     * and asks the activity to show right-hand view 300.
	     */
	    @Override
	    protected void moveToPrevFragment() 
		{
	    	imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
	    	setAllServerSettingValue(300);
			actMain.showFlagFragmentViewRight(300);
		}
	    
		public void onClick(View v) 
		{
			switch(v.getId())
			{
				// At track level, back returns to the album list, first leaving select mode if it
				// is on; at album level it clears state and leaves the fragment.
				case R.id.playlist_back_btn:
				{
					if (nIndex == 1)
					{
						search.getText().clear();
						imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
						mLayoutSearch.setVisibility(View.VISIBLE);
						
						if (m_bSelectMode == true)
						{
							ArrayList<ContentItem> arrUserSelectedMusic = new ArrayList<ContentItem>();
			    			SparseBooleanArray sba = mListview.getCheckedItemPositions();
			    			
			    			int idx = 0;
			    			
			    			if (sba.size() != 0)
			    			{
			    				// Keys of the checked map are sorted ascending, so an entry for
			    				// the select-all row can only sit at index 0 and is skipped by
			    				// starting the loop at 1.
			    				if (sba.keyAt(0) == 0)
					    		{
					    			idx = 1;
					    		}
			    			
			    				for (int i = idx; i < sba.size(); i ++)
			        			{
			        				int dataIdx = sba.keyAt(i);
				    				boolean bSelected = sba.valueAt(i);
				    				
				    				if (bSelected == true)
				    				{
				    					ContentItem userSelectedMusic = adapter.getItem(dataIdx);
				    					
				    					arrUserSelectedMusic.add(userSelectedMusic); 
				    				}
			        			}
			    				
			    				queuelist = false;
		    					
		    					mListview.clearChoices();
		    					
		    		    		// getChildCount covers only the rows currently on screen;
		    		    		// clearChoices has already dropped the stored checks for all rows.
		    		    		for (int i = 0; i < mListview.getChildCount(); i ++)
		    	            	{
		    	    				mListview.setItemChecked(i, false);
		    	            	}
		    					
		    		    		// Posting defers the switch to CHOICE_MODE_NONE until after the
		    		    		// current click has been handled.
		    		    		mListview.post(
		    	            			new Runnable()
		    	            			{
		    							public void run()
		    							{ 
		    								mListview.setChoiceMode(AbsListView.CHOICE_MODE_NONE); 
		    								}
		    	            			});
		    		    		
		    		    		// Removes the select-all row that changeQueuelistSelectMode
		    		    		// inserted at index 0.
		    		    		if (arrDisplayList.size() != 0)
		    					{
		    		    			arrDisplayList.remove(0);
		    					}
		    					
								adapter.notifyDataSetChanged();
			    				
			    				// m_bSelectMode is true on this path, so the toggle turns it off
			    				// and the add button loses its selected look.
			    				m_bSelectMode = !m_bSelectMode;
								mBtnAdd.setSelected(m_bSelectMode);
								
								SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
								SelectedItemDataManagerBrowser.getInstance().removeAllData();
			    				
			    			}
			    			else
			    			{
			    				if (arrDisplayList.size() != 0)
								{
			    					arrDisplayList.remove(0);
								}
			    				
			    				queuelist = false;
								adapter.notifyDataSetChanged();
			    				
			    				m_bSelectMode = !m_bSelectMode;
								mBtnAdd.setSelected(m_bSelectMode);
								
								SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
								SelectedItemDataManagerBrowser.getInstance().removeAllData();
			    			}
						}
						
						layoutView(false);
						
						mTxtTitle.setText("Albums");
						mBtnAdd.setVisibility(View.GONE);
						
						// A new album adapter over the same album list starts with no filter
						// applied, matching the search box cleared above.
						mBrowserContentAdapter= new AMcnt_BrowserContentAlbum(getActivity(), arrContentInfoAlbum);
						listView.setAdapter(mBrowserContentAdapter);
						
						nIndex = 0;
					}
					else
					{
						// At album level the selection manager is reset too, so no stale checks
						// carry over to the next browse screen.
						queuelist = false;
						
						search.getText().clear();
						imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
						
						SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
						SelectedItemDataManagerBrowser.getInstance().removeAllData();
						moveToPrevFragment();
					}
				}
				break;
					
				case R.id.playlist_add_btn:
					// Outside select mode the add button only opens the export dialog; inside it,
					// the second press finishes the export to the queue or playlist chosen there.
					if (m_bSelectMode == true)
					{
						if (queuelist == true)
						{
							ArrayList<ContentItem> arrUserSelectedMusic = new ArrayList<ContentItem>();
							ArrayList<ContentItem> arrQueueSelectedMusic = new ArrayList<ContentItem>();
							
			    			SparseBooleanArray sba = mListview.getCheckedItemPositions();
			    			
			    			int idx = 0;
			    			
			    			// An empty checked map means no row was ever touched, so the else
			    			// branch only leaves select mode without storing anything.
			    			if (sba.size() != 0)
			    			{
			    				if (sba.keyAt(0) == 0)
					    		{
					    			idx = 1;
					    		}
			    			
			    				for (int i = idx; i < sba.size(); i ++)
			        			{
			        				int dataIdx = sba.keyAt(i);
				    				boolean bSelected = sba.valueAt(i);
				    				
				    				if (bSelected == true)
				    				{
				    					ContentItem userSelectedMusic = adapter.getItem(dataIdx);
				    					
				    					arrUserSelectedMusic.add(userSelectedMusic); 
				    				}
			        			}
			    				
			    				// arrQueueSelectedMusic ends up with the same items in the same
			    				// order as arrUserSelectedMusic.
			    				for (int i = 0; i < arrUserSelectedMusic.size(); i ++)
			    				{
			    					ContentItem userSelectedMusic = arrUserSelectedMusic.get(i);
			    					
			    					arrQueueSelectedMusic.add(userSelectedMusic);
			    				}
		    					
		    					mListview.clearChoices();
		    					
		    		    		for (int i = 0; i < mListview.getChildCount(); i ++)
		    	            	{
		    	    				mListview.setItemChecked(i, false);
		    	            	}
		    					
		    		    		mListview.post(
		    	            			new Runnable()
		    	            			{
		    							public void run()
		    							{ 
		    								mListview.setChoiceMode(AbsListView.CHOICE_MODE_NONE); 
		    								}
		    	            			});
		    		    		
		    		    		if (arrDisplayList.size() != 0)
		    					{
		    		    			arrDisplayList.remove(0);
		    					}
		    					
		    		    		queuelist = false;
		    		    		
		    					adapter.notifyDataSetChanged();
			    				
			    				m_bSelectMode = !m_bSelectMode;
								mBtnAdd.setSelected(m_bSelectMode);
								mBtnAdd.setVisibility(View.VISIBLE);
								
								SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
								SelectedItemDataManagerBrowser.getInstance().removeAllData();
			    			
								// The checked tracks are stored through the database manager
								// before they are appended to the queue fragment's list.
								IGDBManager.sharedDBManager(getActivity()).insertMusic(arrUserSelectedMusic);
								
								// Both branches append every selected track in order and refresh
								// the queue adapter; the check happens before anything is added.
								if (actMain.mFlagQueue.m_arrQueueList.size() > 0)
								{
									for (int i = 0; i < arrQueueSelectedMusic.size(); i++ )
									{
										actMain.mFlagQueue.m_arrQueueList.add(arrQueueSelectedMusic.get(i));
									}
									actMain.mFlagQueue.m_adapter.notifyDataSetChanged();
								}
								else
								{
									queueSendTo = new ArrayList<ContentItem>();
									
									for (int i = 0; i < arrQueueSelectedMusic.size(); i++ )
									{
										actMain.mFlagQueue.m_arrQueueList.add(arrQueueSelectedMusic.get(i));
									}
									actMain.mFlagQueue.m_adapter.notifyDataSetChanged();
								}
								// The "Completed" dialog appears only when at least one track was
								// checked.
								if (arrUserSelectedMusic.size() > 0)
								{
									setTitleDialog("Completed");
								}
								
								// A fresh adapter is attached over arrDisplayList, which no longer
								// holds the select-all row.
								adapter = new AMcnt_BrowserContent(getActivity(), arrDisplayList);	     
								mListview.setAdapter(adapter);
			    			}
			    			else
			    			{
			    				if (arrDisplayList.size() != 0)
								{
			    					arrDisplayList.remove(0);
								}
			    				
			    				queuelist = false;
			    				adapter.notifyDataSetChanged();
			    				
			    				m_bSelectMode = !m_bSelectMode;
								mBtnAdd.setSelected(m_bSelectMode);
								mBtnAdd.setVisibility(View.VISIBLE);
								
								SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
								SelectedItemDataManagerBrowser.getInstance().removeAllData();
			    			}
						}
						else
						{
							ArrayList<ContentItem> arrUserSelectedMusic = new ArrayList<ContentItem>();
							
			    			SparseBooleanArray sba = mListview.getCheckedItemPositions();
			    			
			    			int idx = 0;
			    			
			    			if (sba.size() != 0)
			    			{
			    				if (sba.keyAt(0) == 0)
					    		{
					    			idx = 1;
					    		}
			    			
			    				for (int i = idx; i < sba.size(); i ++)
			        			{
			        				int dataIdx = sba.keyAt(i);
				    				boolean bSelected = sba.valueAt(i);
				    				
				    				if (bSelected == true)
				    				{
				    					ContentItem userSelectedMusic = adapter.getItem(dataIdx);
				    					
				    					arrUserSelectedMusic.add(userSelectedMusic); 
				    				}
			        			}
			    			
			    				// Relies on a playlist having been selected just before, by
			    				// showPopupExportToExistPlaylist or the new-playlist dialog,
			    				// before select mode was entered.
			    				PlaylistManager PLM = PlaylistManager.getPlaylistManager();
			    				Playlist selectedPlaylist = PLM.getSelectedPlaylist();
			    				
			    				for (int i = 0; i < arrUserSelectedMusic.size(); i ++)
			    				{
			    					ContentItem userSelectedMusic = arrUserSelectedMusic.get(i);
			    					// Each checked track is tagged with the selected playlist's ID
			    					// and an added ID taken from the current time in milliseconds
			    					// before insertMusic stores them.
			    					userSelectedMusic.setPlaylistId(selectedPlaylist.getPlaylistId());
			    					userSelectedMusic.setMiAddedID(BaseUtil.getCurrTimeToMillis());
				    				
				    			}
		    					
		    					mListview.clearChoices();
		    					
		    		    		for (int i = 0; i < mListview.getChildCount(); i ++)
		    	            	{
		    	    				mListview.setItemChecked(i, false);
		    	            	}
		    					
		    		    		mListview.post(
		    	            			new Runnable()
		    	            			{
		    							public void run()
		    							{ 
		    								mListview.setChoiceMode(AbsListView.CHOICE_MODE_NONE); 
		    								}
		    	            			});
		    		    		
		    		    		if (arrDisplayList.size() != 0)
		    					{
		    		    			arrDisplayList.remove(0);
		    					}
		    					
								adapter.notifyDataSetChanged();
			    				
			    				m_bSelectMode = !m_bSelectMode;
								mBtnAdd.setSelected(m_bSelectMode);
								mBtnAdd.setVisibility(View.VISIBLE);
								
								SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
								SelectedItemDataManagerBrowser.getInstance().removeAllData();
			    			
								IGDBManager.sharedDBManager(getActivity()).insertMusic(arrUserSelectedMusic);
								
								if (arrUserSelectedMusic.size() > 0)
								{
									setTitleDialog("Completed");
								}
								
								adapter = new AMcnt_BrowserContent(getActivity(), arrDisplayList);	     
								mListview.setAdapter(adapter);
			    			}
			    			else
			    			{
			    				if (arrDisplayList.size() != 0)
								{
			    					arrDisplayList.remove(0);
								}
			    				
			    				adapter.notifyDataSetChanged();
			    				
			    				m_bSelectMode = !m_bSelectMode;
								mBtnAdd.setSelected(m_bSelectMode);
								mBtnAdd.setVisibility(View.VISIBLE);
								
								SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
								SelectedItemDataManagerBrowser.getInstance().removeAllData();
			    			}
						}
					}
					else
					{
					  showExportOption();
					}
	      	 		break;
			}
		}
		
	    /**
	     * Builds the export choice dialog with three actions labelled from ExportOption.toArray
	     * entries 0, 1 and 2: existing playlist, new playlist and queue. Each handler receives
	     * this dialog so the next step can dismiss it.
	     */
	    public void showExportOption()
		{
	        final AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
			final AlertDialog AD = ADB.create();
			
			View customView = null;
			
			LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			customView = inflater.inflate(R.layout.layout_dialog_common_list, null);
			
			TextView titleTextView = (TextView)customView.findViewById(R.id.dialog_list_title);
			
			Button existPlaylistBtn = (Button)customView.findViewById(R.id.dialog_list_btn_exist_playlist);
			Button newPlaylistBtn = (Button)customView.findViewById(R.id.dialog_list_btn_new_playlist);
			Button queuePlaylistBtn = (Button)customView.findViewById(R.id.dialog_list_btn_queue_playlist);
			Button cancelBtn = (Button)customView.findViewById(R.id.dialog_list_btn_cancel);
			
			titleTextView.setText(R.string.ExportOptionTitle);
			
			existPlaylistBtn.setVisibility(View.VISIBLE);
			existPlaylistBtn.setText(ExportOption.toArray(getActivity())[0]);
			
			newPlaylistBtn.setVisibility(View.VISIBLE);
			newPlaylistBtn.setText(ExportOption.toArray(getActivity())[1]);
			
			existPlaylistBtn.setOnClickListener
			(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						// Export To Playlist
						showPopupExportToExistPlaylist(AD);
					}
				}
			);
			
			newPlaylistBtn.setOnClickListener
			(
				new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						// Export To New Playlist
						showPopupExportToNewPlayList(AD);
					}
				}
			);
			
			cancelBtn.setOnClickListener
			(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						AD.dismiss();
					}
				}
			);
			
			queuePlaylistBtn.setVisibility(View.VISIBLE);
			queuePlaylistBtn.setText(ExportOption.toArray(getActivity())[2]);
			
			queuePlaylistBtn.setOnClickListener(
					new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							// Export To Queue
							queuelist = true;
							
							changeQueuelistSelectMode(AD);
						}
					});
			
			// The custom layout is set after show because AlertDialog builds its own content when
			// first shown, which would otherwise replace this view.
			AD.show();
			AD.setContentView(customView);
			
		}
	    
	    /**
	     * Dismisses the export dialog, loads every playlist from the database, passes them to the
	     * playlist manager and lists their titles; with none, it only shows a notice. A tap passes
	     * its position, which is the index in arrPlaylist, to setSelectedPlaylist and then enters
	     * select mode.
	     */
	    private void showPopupExportToExistPlaylist(DialogInterface dialog)
		{
			dialog.dismiss();
				
			PlaylistManager PLM = PlaylistManager.getPlaylistManager();
			ArrayList<ContentList> arrPlaylist = IGDBManager.sharedDBManager(getActivity()).getAllList(ContentListType.ePlaylistType);
			
			PLM.addList(arrPlaylist);
			
			String[] arrListTitle = new String[arrPlaylist.size()];
			
			for (int i = 0; i < arrPlaylist.size(); i ++)
			{
				// Each entry of the playlist-type query is cast to Playlist; any other ContentList
				// subtype here would throw ClassCastException.
				Playlist listObj = (Playlist)arrPlaylist.get(i);
				arrListTitle[i]  = listObj.getTitle();
			}
			
			if (arrListTitle.length == 0)
			{
				AlertDialog.Builder Ad = new AlertDialog.Builder(getActivity());
				final AlertDialog NewAlert = Ad.create();
				
				LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View customView = inflater.inflate(R.layout.layout_dialog_exit, null);
		    	
		    	TextView titleTextView = (TextView)customView.findViewById(R.id.dialog_exit_title);
		    	Button positiveButton = (Button)customView.findViewById(R.id.dialog_exit_btn_positive); 
		    	Button negativeButton = (Button)customView.findViewById(R.id.dialog_exit_btn_negative);
		    	
		    	titleTextView.setText("You don't have any Playlist");
		    	negativeButton.setVisibility(View.GONE);
		    	
		    	positiveButton.setOnClickListener
  				(
  					new View.OnClickListener() 
  					{
  						@Override
  						public void onClick(View v) 
  						{
  							NewAlert.dismiss();
  						}
  					}
  				);
		    	
		    	NewAlert.show();
				NewAlert.setContentView(customView);
			}
			else
			{
				final AlertDialog AD = new AlertDialog.Builder(getActivity()).create();
				
				LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);
				
				TextView titleTextView = (TextView)customView.findViewById(R.id.dialog_list_title);
				
				titleTextView.setText(R.string.ExportToExistPlaylistTitle);
				
				Button cancelBtn = (Button)customView.findViewById(R.id.dialog_list_btn_cancel);
				
				ListView listView = (ListView)customView.findViewById(R.id.dialog_list_listview);
				
				listView.setVisibility(View.VISIBLE);
				listView.setAdapter(new ArrayAdapter(getActivity(), R.layout.layout_playlist_list_item_text, R.id.playlist_item_txt, 
						arrListTitle));
				
				listView.setOnItemClickListener
				(
					new AdapterView.OnItemClickListener()
					{
						@Override
						public void onItemClick(AdapterView<?> adpater, View v, int position, long arg3) 
						{
							PLM.setSelectedPlaylist(position);
							
							changeQueuelistSelectMode(AD);
							
						}
					}
				);
				
				cancelBtn.setOnClickListener
				(
					new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							AD.dismiss();
						}
					}
				);
			
				AD.show();
				AD.setContentView(customView);
			}
			
		}
	    
	    /**
	     * Dismisses the export dialog and asks for a new playlist name. A non-empty name not yet
	     * in the database is created through the playlist manager, stored, selected, and select
	     * mode is entered; a taken name shows a notice, and an empty one shows a different notice.
	     */
	    private void showPopupExportToNewPlayList(DialogInterface dialog)
		{
			dialog.dismiss();
			
			AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
			final AlertDialog AD = ADB.create();
			
			View customView = null;
			
			LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			customView = inflater.inflate(R.layout.layout_dialog_playlist, null);
			
			final EditText input = (EditText)customView.findViewById(R.id.dialog_playlist_edittext);
			
			Button positiveButton = (Button)customView.findViewById(R.id.dialog_playlist_btn_positive); 
			Button negativeButton = (Button)customView.findViewById(R.id.dialog_playlist_btn_negative); 
			
			positiveButton.setOnClickListener
			(
				new View.OnClickListener()
				{
				public void onClick(View v) 
				{
					Editable E = input.getText();
					
					String UserInputString = E.toString();
					
					if ((UserInputString.equals("") == false) && (UserInputString != null) && (UserInputString.length() != 0))
					{
						// The existing-list lookup is keyed by the name's hashCode, so two
						// different names with equal hash codes count as the same playlist, while
						// "Mix" and "mix" do not.
						ContentList oldList = IGDBManager.sharedDBManager(getActivity()).getList(UserInputString.hashCode(), ContentListType.ePlaylistType);
						
						if (oldList == null)
						{
							PlaylistManager PLM = PlaylistManager.getPlaylistManager();
							
							PLM.addList(UserInputString);								
							// Takes the last list held by the manager as the one just added before
							// storing it and selecting it by its index.
							Playlist createdList = (Playlist)PLM.getListAt(PLM.getListCount() - 1);
							
							IGDBManager.sharedDBManager(getActivity()).insertList(createdList);
							
							PLM.setSelectedPlaylist(PLM.getIndexOf(createdList));
							
							changeQueuelistSelectMode(AD);
							
							// The keyboard is closed through the search box's window token, from
							// the fragment's window rather than the dialog's.
							imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
						}
						else
						{
							setTitleMessageDialog("Notice", "Same playlist name exist");
							imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
						}
						
						imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
						AD.dismiss();
					}
					else
					{
						AD.dismiss();
						setTitleMessageDialog("Notice", "Please enter playlist name");
						imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
					}
				}
			});
			
			negativeButton.setOnClickListener
			(
				new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						AD.dismiss();
						imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
					}
				}
			);
			
			AD.show();
			AD.setContentView(customView);
			
			// AlertDialog windows start without input focus for text fields; clearing these flags
			// lets the EditText take focus, and the soft input mode opens the keyboard at once.
			AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
	    
	    /**
	     * Shared end step of the queue, existing-playlist and new-playlist paths. It dismisses the
	     * calling dialog, switches the track list to multiple choice and inserts the select-all
	     * row at index 0, so every track moves down one row. Needs an opened album, since adapter
	     * and arrDisplayList are only created by dataUpdate.
	     */
	    private void changeQueuelistSelectMode(DialogInterface dialog)
		{
			dialog.dismiss();
					
			mBtnAdd.setVisibility(View.VISIBLE);
			
			m_bSelectMode = true;
			mBtnAdd.setSelected(m_bSelectMode);
			
			mListview.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);

			ContentItem item = new ContentItem();
			item.setTitle("Select All Songs");
			item.setAlbumArt("");
			item.setAlbumFileName("Select All Songs");
			arrDisplayList.add(0, item);
			
			adapter.notifyDataSetChanged();
			
			SelectedItemDataManagerBrowser SM = SelectedItemDataManagerBrowser.getInstance();
			// The manager is sized from the adapter count after the insert; an album with 5 tracks
			// gives 6 slots, slot 0 being the select-all row.
			SM.initSelectedItemData(adapter.getCount());
			
		}

		/**
		 * Reuses the list dialog layout as a message box: the message view is made visible and its
		 * cancel button, relabelled OK, just dismisses it.
		 */
		public void setTitleMessageDialog(String title, String message)
		{
			AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
			final AlertDialog AD = ADB.create();
			
			View customView = null;
			
			LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			customView = inflater.inflate(R.layout.layout_dialog_common_list, null);
			
			TextView titleTextView = (TextView)customView.findViewById(R.id.dialog_list_title);
			TextView messageTextView = (TextView)customView.findViewById(R.id.dialog_list_message);
			messageTextView.setVisibility(View.VISIBLE);
			
			Button cancelBtn = (Button)customView.findViewById(R.id.dialog_list_btn_cancel);
			cancelBtn.setText("OK");
			
			titleTextView.setText(title);
			messageTextView.setText(message);
			
			cancelBtn.setOnClickListener
			(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						AD.dismiss();
					}
				}
			);
			
			AD.show();
			AD.setContentView(customView);
			
		}
	    
		/**
		 * Same list dialog layout as setTitleMessageDialog but with only a title and the OK
		 * button.
		 */
		public void setTitleDialog(String title)
		{
			AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
			final AlertDialog AD = ADB.create();
			
			View customView = null;
			
			LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			customView = inflater.inflate(R.layout.layout_dialog_common_list, null);
			
			TextView titleTextView = (TextView)customView.findViewById(R.id.dialog_list_title);
			
			Button cancelBtn = (Button)customView.findViewById(R.id.dialog_list_btn_cancel);
			cancelBtn.setText("OK");
			
			titleTextView.setText(title);
			
			cancelBtn.setOnClickListener
			(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						AD.dismiss();
					}
				}
			);
			
			AD.show();
			AD.setContentView(customView);
			
		}
		
	    /**
	     * Stores the given value under "BrowserServerMode" in the app's private preferences;
	     * commit writes synchronously, and its boolean result is not checked. This file writes 303
	     * in init and 300 when leaving.
	     */
	    private void setAllServerSettingValue(int a_bEditMode)
		{
			SharedPreferences SP = getActivity().getSharedPreferences("MconnectHDPrefName", Context.MODE_PRIVATE);
			SharedPreferences.Editor SPE = SP.edit();
			
			SPE.putInt("BrowserServerMode", a_bEditMode);
			
			SPE.commit();
	    }
}
