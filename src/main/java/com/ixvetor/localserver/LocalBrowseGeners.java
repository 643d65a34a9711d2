/*
 * Browses the device's audio genres from the media store in two levels: a list of genres, then the
 * songs of one genre in an indexed list. Tapping a song hands the list to the host activity and
 * starts its local or remote player. The add button opens an export dialog and then a select mode
 * whose checked songs go to the play queue or to a playlist. onCreateView only binds views, and
 * init must follow it to load genres and attach search handlers. nIndex (0 genre level, 1 song
 * level), m_bSelectMode, queuelist and COUNTRIES are the state every handler branches on. In
 * select mode COUNTRIES holds an extra "Select All Songs" row at index 0, and each path out of
 * select mode in onClick removes it.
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
 * Acts as its own click listener for the back and add buttons and as the single item-click
 * listener for both the genre ListView and the song IndexableListView, so onItemClick tells the
 * two apart by nIndex rather than by which view fired.
 */
public class LocalBrowseGeners extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	/**
	 * Host activity cast from getActivity(); it owns the queue list, play index and player panels
	 * that song taps and queue commits write into.
	 */
	MainActivity actMain;
	/**
	 * True from changeQueuelistSelectMode until the back or add button ends the selection; while
	 * true, song taps toggle check marks instead of playing.
	 */
	boolean m_bSelectMode;
	ListView mListView;
	Button mBtnBack;
	Button mBtnAdd;
	Button mBtnCancel;
	 
	FrameLayout mLayoutSearch;
	FrameLayout mLayoutIndexListView;
	FrameLayout mLayoutListView;
	
	TextView mTxtTitle;

	private ArrayList<ContentItem> queueSendTo;
	
	/**
	 * Adapter over COUNTRIES for indexListView, rebuilt by dataUpdate and after each commit; its
	 * positions are COUNTRIES indices, including the select-all row while it is present.
	 */
	AMcnt_BrowserContent adapter;
	  private IndexableListView indexListView;
	  EditText search;  
	  Context mContext;
	   /**
	    * 0 while the genre list is showing and 1 while a genre's songs are showing; onItemClick
	    * and the back button branch on it.
	    */
	   int nIndex=0;
	Handler m_serverCheckHandler;
	ServerValidityCheckUtil m_serverCheckUtil;

	/**
	 * Set by the queue choice in the export dialog; the add button reads it to send the checked
	 * songs to the play queue instead of to the selected playlist.
	 */
	boolean queuelist=false;


	
	/**
	 * Adapter over arrContentInfoGenres; besides display it filters on the search text and maps
	 * filtered positions back to genre positions via getSearchId.
	 */
	GenersAdapter mBrowserContentAdapter;

	/**
	 * Songs of the current genre in the order the media store returned them; COUNTRIES is the
	 * sorted copy actually shown.
	 */
	private ArrayList<ContentItem> arrContentInfo;
	private ArrayList<ContentItem> arrContentInfoGenres;
	/**
	 * True while the search box holds text; onItemClick's plain path then maps the tapped position
	 * through getSearchId before reading the genre row.
	 */
	boolean bSearch=false;
	
	  /**
	   * Sorts by title with a Collator for the default locale, so order follows that locale's
	   * rules, for example keeping accented titles next to their base letters instead of after "z"
	   * as String.compareTo would.
	   */
	  private final static Comparator<ContentItem> myComparator = new Comparator<ContentItem>() {
	        private final Collator   collator = Collator.getInstance();
	        @Override
	        public int compare(ContentItem object1, ContentItem object2) {
	            return collator.compare(object1.getTitle(), object2.getTitle());
	        }
	    };  

	/**
	 * Inflates one layout holding both list views and wires listeners only; no data is loaded
	 * here, that happens in init. The cast at the end throws ClassCastException if the host is not
	 * a MainActivity.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		m_viewGroupMain = (ViewGroup) inflater.inflate(R.layout.fragment_list_normal_index, container, false);
		indexListView = (IndexableListView) m_viewGroupMain.findViewById(R.id.section_list_view);
		indexListView.setFastScrollEnabled(true);
		mListView = (ListView) m_viewGroupMain.findViewById(R.id.BrowserFragmentList);
		mBtnBack=(Button) m_viewGroupMain.findViewById(R.id.playlist_back_btn);
		mBtnAdd=(Button) m_viewGroupMain.findViewById(R.id.playlist_add_btn);
		mLayoutIndexListView = (FrameLayout)m_viewGroupMain.findViewById(R.id.layout_indexListView);
		mLayoutListView = (FrameLayout)m_viewGroupMain.findViewById(R.id.layout_ListView);

		// The add button stays hidden at genre level; dataUpdate shows it once songs are listed,
		// so select mode can only start after COUNTRIES and adapter exist.
		mBtnAdd.setVisibility(View.GONE);
		mBtnBack.setOnClickListener(this);
		mBtnAdd.setOnClickListener(this);

		mBtnCancel = (Button)m_viewGroupMain.findViewById(R.id.btn_cancel);

		 mTxtTitle= (TextView) m_viewGroupMain.findViewById(R.id.playlist_titlename_txt);
		 mLayoutSearch= (FrameLayout) m_viewGroupMain.findViewById(R.id.layout_search);
		 
		 
		 search=(EditText)m_viewGroupMain.findViewById(R.id.search_query);
		 // Kept in a field because the search handlers attached in init hide the soft keyboard
		 // through it.
		 imm=(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		    indexListView.setOnItemClickListener(this);
		    mListView.setOnItemClickListener(this);

		    mTxtTitle.setText("Genres");
		    mContext =  getActivity();
		    
			actMain = (MainActivity) getActivity();
		
		return m_viewGroupMain;
	}
	InputMethodManager imm;
	/**
	 * Stores the browse mode, loads genres into a fresh list, shows the plain genre list and
	 * attaches the search box handlers. Genres must be loaded before the adapter is built, since
	 * the adapter is given that list.
	 */
	public void init()
	{
		
		  // The same preference key is written with 300 by moveToPrevFragment when this fragment
		  // is left.
		  setAllServerSettingValue(304);
		arrContentInfoGenres=new ArrayList<ContentItem>();
		layoutView(true);
		
		getGenresInfo();
		mBrowserContentAdapter= new GenersAdapter(getActivity(),arrContentInfoGenres);
		mListView.setAdapter(mBrowserContentAdapter);
		
        // Clearing the text fires afterTextChanged with an empty string, which resets bSearch,
        // hides this button and the keyboard.
        mBtnCancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				search.getText().clear();	
            	imm.hideSoftInputFromWindow(search.getWindowToken(), 0);        	
				
			}
		});
        
        // Filters the genre list on each edit using the lowercased text. For example typing "Ro"
        // calls filter("ro") and shows the cancel button; deleting back to empty calls filter("")
        // and sets bSearch back to false.
        search.addTextChangedListener(new TextWatcher() {
		     public void afterTextChanged(Editable s) {   
			    	 bSearch=true;
			         String text = search.getText().toString().toLowerCase(Locale.getDefault());
			         mBrowserContentAdapter.filter(text);
			         
		     if(text.length()==0 || text==null){
		    	 bSearch=false;
		    	 mBtnCancel.setVisibility(View.GONE);
		    	 imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
		     }
		     else
		    	 mBtnCancel.setVisibility(View.VISIBLE);
		     }    
		 			public void beforeTextChanged(CharSequence s, int start, int count, int after){
		 	            }    
		 			public void onTextChanged(CharSequence s, int start, int before, int count){
		 	            }});
        
        // Hides the keyboard on the IME action; returning false leaves the event unconsumed so the
        // default action still runs.
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
				return false;
			}
		});
	}
	
	 /**
	  * true shows the plain genre ListView and hides the indexed song list; false does the
	  * reverse, so only one of the two is visible at a time.
	  */
	 public void layoutView(boolean view)
	   {
		   if(view)
		   {
			   mLayoutIndexListView.setVisibility(View.GONE);
			   mLayoutListView.setVisibility(View.VISIBLE);
		   }
		   else
		   {
			   mLayoutIndexListView.setVisibility(View.VISIBLE);
			   mLayoutListView.setVisibility(View.GONE);
		   }
	   }

	 /**
	  * Switches to song level for genre id where, titled with name: clears and hides search, swaps
	  * to the indexed list, loads that genre's songs and shows them sorted by title. Clearing the
	  * search here also runs the TextWatcher with empty text.
	  */
	 public void dataUpdate(String name,String where){
		 nIndex=1;
		 search.getText().clear();	
     	imm.hideSoftInputFromWindow(search.getWindowToken(), 0);   
     	
     	  mBtnAdd.setVisibility(View.VISIBLE);
     	 mLayoutSearch.setVisibility(View.GONE);
		 layoutView(false);
		 mTxtTitle.setText(name);
		 // Both lists are created anew on each call, so the previous genre's songs and any earlier
		 // select-all row are dropped.
		 arrContentInfo=new ArrayList<ContentItem>();
		 COUNTRIES=new ArrayList<ContentItem>();
			
			
			// The query sorts by the media store's TITLE column, and COUNTRIES is then re-sorted
			// with the collator, so displayed positions follow the collator order that onItemClick
			// passes to the player as playIndex.
			getAllSong(where);
			for(int i=0;i<arrContentInfo.size();i++)
				 COUNTRIES.add(arrContentInfo.get(i));
			 
			Collections.sort(COUNTRIES, myComparator);  
			
			if(arrContentInfo.size()>0)
				mBtnAdd.setVisibility(View.VISIBLE);
			
		     // Positions in indexListView are COUNTRIES indices from here on; onItemClick and the
		     // add button rely on that.
		     adapter = new AMcnt_BrowserContent(getActivity(),COUNTRIES);
		        indexListView.setAdapter(adapter);
		        adapter.notifyDataSetChanged(); 
	 }
	 
	/**
	 * Appends one ContentItem per member of genre where to arrContentInfo, which dataUpdate must
	 * create first. For each song it also runs a second query on the albums table, matched by
	 * album name, to find the album art path. For genre id "7" the members URI is the genres URI
	 * followed by "/7/members".
	 */
	public void getAllSong(String where) {
		
		
        String 
        PlayListRef =MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI+"/"+where+"/members"; 
    Uri songUri = Uri.parse(PlayListRef);
       String proj[] = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID,
                      MediaStore.Audio.Media.ALBUM, 
                      MediaStore.Audio.Media.TITLE, 
                      MediaStore.Audio.Media.ARTIST, 
                      MediaStore.Audio.Media.DURATION,
                      MediaStore.Audio.Media.MIME_TYPE,MediaStore.Audio.Media.DATA};						
  // Columns for the per-song album lookup below; only ALBUM_ART is read from the result.
  String projection[]= {MediaStore.Audio.Albums._ID,MediaStore.Audio.Albums.ALBUM_ART,MediaStore.Audio.Albums.ALBUM};
       Cursor musicCursor = mContext.getContentResolver().query(songUri, proj,
                   null, null, MediaStore.Audio.Media.TITLE);
      
      // A null cursor or one with no rows leaves arrContentInfo empty, and dataUpdate then shows
      // an empty list.
      if (musicCursor != null && musicCursor.moveToFirst())
      {
             String albumarturi=null;
             int musicIDCol = musicCursor.getColumnIndex(MediaStore.Audio.Media._ID);
             int albumIDCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
             
             int displayAlbumCol=musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
             
             int musicTitleCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
             int singerCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
             int playTimeCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
            int nam=musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            int displayTypeCol=musicCursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);
               do
               {
                   String musicID = musicCursor.getString(musicIDCol);
                   String albumID = musicCursor.getString(albumIDCol);
                  
                   String album=musicCursor.getString(displayAlbumCol);
                   String musicTitle = musicCursor.getString(musicTitleCol);
                   String artist = musicCursor.getString(singerCol);
                   musicCursor.getString(playTimeCol);
                   String name=musicCursor.getString(nam);
					// The extension is the text after the last dot, for example "/music/a.DCF"
					// gives "DCF"; a path without a dot makes lastIndexOf return -1, so
					// substring(0) yields the whole path.
					int len=name.lastIndexOf('.');
					String strExtName = name.substring(len + 1);
					String MIMEtype = null;
					// DCF (DRM) files are tagged by extension instead of their MIME type
					if (strExtName.equals("dcf") || strExtName.equals("DCF")) {
						MIMEtype = "dcf";
					} else {
						MIMEtype = musicCursor.getString(displayTypeCol);
					}
                 // Albums are matched by name only; if several album rows share that name, the
                 // loop below keeps the art of the last row.
                 String where2 = MediaStore.Audio.Albums.ALBUM + "=?";
                String where3 = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
                String[] whereVal2 = {where3};
                 Cursor musicCursorAlbumArt = getActivity().getContentResolver().query(android.provider.MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projection, where2, whereVal2, null);
                 int albumartUriCol=musicCursorAlbumArt.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
                 if(musicCursorAlbumArt.moveToFirst()){
                	 do
                	 {
                	 albumarturi = musicCursorAlbumArt.getString(albumartUriCol);
                	
                	 }
                	 while(musicCursorAlbumArt.moveToNext());
                 }
                 musicCursorAlbumArt.close();
                   ContentItem info= new ContentItem();
                   // The album art field carries the album id, while the resolved art path goes
                   // into the art URI field; the publisher field carries the MIME type or "dcf",
                   // and the URI field the file path.
                   info.setLocalMode(1);
             	  info.setItemClass(8);
                   info.setId(musicID);
                   info.setAlbum(album);
                   info.setAlbumArt(albumID);
                   info.setAlbumArtUri(albumarturi);
                   info.setTitle(musicTitle);
                  	 info.setArtist(artist);
                   info.setPublisher(MIMEtype);
                   info.setURI(name);
                   
                   arrContentInfo.add(info);
                    
                   nIndex=1;
                  
              }              
              while (musicCursor.moveToNext()); 
      }
      if (musicCursor != null)
      musicCursor.close();
        

		
	}
	
	
	/**
	 * Turns a millisecond string into a clock string. For "3725000": 3725 s gives hour 1, min 2,
	 * sec 5, so " 1:02:05", where %2d pads the hour with a space. For "185000": 185 s gives
	 * "00:03:05". Null, "" or "0" give "00:00:00", and a non-numeric string throws
	 * NumberFormatException.
	 */
	public  String getDuration(String duration)
	 {
		 String Playtime;
			
		 if (duration == null || duration.equals("") || duration.equals("0")) {
					Playtime = "00:00:00";
			 } 
			 else 
			 {		 
				 int sec = Integer.parseInt(duration) / 1000;
					int hour = (sec / 60) / 60;
					int min = (sec / 60) % 60;
					sec = (sec % 60) % 60;
					if (hour > 0) {
						Playtime = String.format("%2d:%02d:%02d", hour, min, sec);
						
					} else {
						Playtime = String.format("00:%02d:%02d", min, sec);
					}}
		 return Playtime;
	 }
	
	/**
	 * Sorted songs of the current genre, shown by adapter and copied to the player on a tap;
	 * during select mode index 0 holds the select-all row.
	 */
	private  ArrayList<ContentItem> COUNTRIES;
			 
	 
    /**
     * At genre level a tap opens that genre through dataUpdate; at song level it either toggles
     * checks in select mode or plays from the tapped song. When the genre adapter reports a
     * filter, the tapped position is first mapped through getSearchId. At song level both
     * non-select branches play the same way, so the filter flag only matters for genre taps.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int nPos;


        boolean bFilter = mBrowserContentAdapter.getBooleanFilter();
		if(m_bSelectMode)
		{
			SelectedItemDataManagerBrowser managerMusic = SelectedItemDataManagerBrowser.getInstance();
			
			// Position 0 is the select-all row. Its stored value is flipped for every entry, then
			// each row's check mark is set to match; for example, with row 0 unchecked, one tap
			// marks all songs checked.
			if(position == 0)
			{
				//select all items, but SELECT ALL/ DESELECT ALL is inverted
				managerMusic.changeAllValueTo(!managerMusic.valueAt(0));
				for(int i=0; i<adapter.getCount(); i++)
				{
					indexListView.setItemChecked(i, managerMusic.valueAt(0));
				}
			}
			else
			{
				// Any other tap clears the select-all flag and row 0's check, then copies each
				// position in the list's checked array into the selection manager.
				managerMusic.setValue(0, false);
				indexListView.setItemChecked(0, false);
				SparseBooleanArray sba = indexListView.getCheckedItemPositions();
				for(int i=0; i<(sba.size()); i++)
				{
					int iDataIndex = sba.keyAt(i);
					boolean bSelected = sba.valueAt(i);
					if(bSelected)
					{
						managerMusic.setValue(iDataIndex, true);
					}
					else
					{
						managerMusic.setValue(iDataIndex, false);
					}
				}
			}
		}
		else if(bFilter){
            int nFilter = mBrowserContentAdapter.getSearchId(position);
            if(nIndex== 0)
            {
                String proj[] = {MediaStore.Audio.Genres._ID,MediaStore.Audio.Genres.NAME};
                // getGenresInfo adds one list item per cursor row of this same query, so the
                // mapped position is looked up as a row index here; if moveToPosition fails
                // nothing happens.
                Cursor musicCusor = mContext.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, proj, null, null, null);
                if(musicCusor.moveToPosition(nFilter))
                {
                    String name= musicCusor.getString(musicCusor.getColumnIndex(MediaStore.Audio.Genres.NAME));
                    String ID= musicCusor.getString(musicCusor.getColumnIndex(MediaStore.Audio.Genres._ID));

                    dataUpdate(name,ID);
                }
            	 }
            //music play
            else{
                    // The player gets a copy of the list this fragment shows.
                    // playIndex is a position in COUNTRIES.
                    actMain.arrQueueList=new ArrayList<ContentItem>(COUNTRIES);
                    actMain.playIndex  = position ;
                    // The queue is reinitialised, and whether it is empty afterwards decides the
                    // argument passed to shuffleContents.
                    actMain.mFlagQueue.init();
                    if(actMain.mFlagQueue.m_arrQueueList == null  ||  actMain.mFlagQueue.m_arrQueueList.size() == 0 )
                    {
                        actMain.shuffleContents(false);
                    }
                    else
                    {
                        actMain.shuffleContents(true);
                    }
                   
                    // PlayerDevice 1 shows panel 0 and plays from the start on the local player; 2
                    // shows panel 1 and starts the remote player at time 0. Any other value sets
                    // the queue and index but starts nothing.
                    if(actMain.PlayerDevice == 1)
                    {  actMain.showFlagFragmentViewLeft(0);
	                    actMain.mFlagPlayer.nSeek = 0;
	                    actMain.mFlagPlayer.playMusic(true);
                    }	
                    else if(actMain.PlayerDevice == 2)
                    {  actMain.showFlagFragmentViewLeft(1);
                    	actMain.mFlagRmtPlayer.nSeekTime=0;
                    	 actMain.mFlagRmtPlayer.initRmtPlay(true,true);
                    }

            }
        }else{

		if(nIndex== 0)
		{
			
			String proj[] = {MediaStore.Audio.Genres._ID,MediaStore.Audio.Genres.NAME};
			Cursor musicCusor = mContext.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, proj, null, null, null);
			 nPos = position;
			 // Without a search the genre list is unfiltered, so the tapped position is already
			 // the cursor row.
			 if(bSearch)
			  nPos=mBrowserContentAdapter.getSearchId(nPos);
			if(musicCusor.moveToPosition(nPos))
			{
				String name= musicCusor.getString(musicCusor.getColumnIndex(MediaStore.Audio.Genres.NAME));
				String ID= musicCusor.getString(musicCusor.getColumnIndex(MediaStore.Audio.Genres._ID));

				dataUpdate(name,ID);
			}
		}
		else 
		{
			actMain.arrQueueList=new ArrayList<ContentItem>(COUNTRIES);
			actMain.playIndex  = position ;
			actMain.mFlagQueue.init();
			if(actMain.mFlagQueue.m_arrQueueList == null  ||  actMain.mFlagQueue.m_arrQueueList.size() == 0 )
			{
				actMain.shuffleContents(false);
			}
			else
			{
				actMain.shuffleContents(true);
			}

			if(actMain.PlayerDevice == 1)
			{  actMain.showFlagFragmentViewLeft(0);
			actMain.mFlagPlayer.nSeek = 0;
			actMain.mFlagPlayer.playMusic(true);
			}
			else if(actMain.PlayerDevice == 2)
			{  actMain.showFlagFragmentViewLeft(1);
			actMain.mFlagRmtPlayer.nSeekTime=0;
				actMain.mFlagRmtPlayer.initRmtPlay(true,true);
			}
		}
        }

}

	/**
	 * Adds one item per genre row to arrContentInfoGenres, which init must create first; a genre
	 * with an empty name is listed as "<unknown>". nIndex is reset to 0 even when the query
	 * returns no rows.
	 */
	private void getGenresInfo()
	{
		 String proj[] = {MediaStore.Audio.Genres._ID,MediaStore.Audio.Genres.NAME}; 
	      Cursor musicCusor = mContext.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, proj, null, null, null);
	      
	      if (musicCusor != null && musicCusor.moveToFirst()) 
	      {
	          int musicNameCol = musicCusor.getColumnIndex(MediaStore.Audio.Genres.NAME);
	          int musicIDCol = musicCusor.getColumnIndex(MediaStore.Audio.Genres._ID);
	       
	          do 
	          {
	              String musicName = musicCusor.getString(musicNameCol);
	              String musicID = musicCusor.getString(musicIDCol);
	         
					if(musicName.equals(""))
					{
						ContentItem contentInfo = new ContentItem(1, "<unknown>",musicID);
						arrContentInfoGenres.add(contentInfo);
					}
					else
					{
						ContentItem contentInfo = new ContentItem(1, musicName,musicID);
						arrContentInfoGenres.add(contentInfo);
					}
	        	
				} 
	          while (musicCusor.moveToNext()); 
	          
				

	      }
	          nIndex=0;
		 
	}	
	
	/**
	 * Leaves the fragment: clears the search, writes mode 300 to preferences and asks the activity
	 * to show right panel 300.
	 */
	protected void moveToPrevFragment() {
		search.getText().clear();
		setAllServerSettingValue(300);
		actMain.showFlagFragmentViewRight(300);		
	}

	/**
	 * Back at song level returns to the genre list, first ending select mode and removing the
	 * select-all row if it was on; back at genre level leaves the fragment. The add button either
	 * opens the export dialog or, in select mode, commits the checked songs to the queue or to the
	 * selected playlist.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.playlist_back_btn:
			if(nIndex==1)
			{
				
				 search.getText().clear();	
		         imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
		         mLayoutSearch.setVisibility(View.VISIBLE);
				ArrayList<ContentItem> arrUserSelectedMusic = new ArrayList<ContentItem>();

				SparseBooleanArray sba = indexListView.getCheckedItemPositions();
				if(m_bSelectMode)
				{
					if(sba.size() != 0 )
					{
						int iStartIndex = 0;
						// SparseBooleanArray keeps keys in ascending order, so when position 0,
						// the select-all row, is checked it is the first key and is skipped.
						if(sba.keyAt(0) == 0)
						{
							iStartIndex = 1;
						}
						for(int i=iStartIndex; i<sba.size(); i++)
						{
							int iDataIndex = sba.keyAt(i);
							boolean bSelected = sba.valueAt(i);

							if(bSelected)
							{
								ContentItem userSelectedMusic = adapter.getItem(iDataIndex);
								arrUserSelectedMusic.add(userSelectedMusic);
							}
						}

						queuelist=false;

						// Choices are cleared and the visible rows unchecked at once, while
						// switching the choice mode back to none is posted to run on a later pass
						// of the UI thread.
						indexListView.clearChoices();
						for (int i = 0; i < indexListView.getChildCount(); i++) {

							indexListView.setItemChecked(i, false);

						}
						indexListView.post(new Runnable() {



							@Override
							public void run() {
								indexListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
							}
						});
						// Removes the select-all row inserted by changeQueuelistSelectMode; the
						// size check keeps an empty list from throwing.
						if(COUNTRIES.size() != 0)
							COUNTRIES.remove(0);
						adapter.notifyDataSetChanged();

						// This block only runs with m_bSelectMode true, so the toggle turns it
						// off; the selection manager is then cleared for the next selection.
						m_bSelectMode = !m_bSelectMode;
						mBtnAdd.setSelected(m_bSelectMode);
						SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
						SelectedItemDataManagerBrowser.getInstance().removeAllData();
					}
					else
					{
						if(COUNTRIES.size() != 0)
							COUNTRIES.remove(0);
						queuelist=false;
						adapter.notifyDataSetChanged();

						m_bSelectMode = !m_bSelectMode;
						mBtnAdd.setSelected(m_bSelectMode);
						SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
						SelectedItemDataManagerBrowser.getInstance().removeAllData();
					}
				}
				layoutView(true);
				mBtnAdd.setVisibility(View.GONE);
				mTxtTitle.setText("Geners");




				// A new adapter over the kept genre list replaces the one the search may have
				// filtered, and nIndex returns to genre level.
				mBrowserContentAdapter= new GenersAdapter(getActivity(),arrContentInfoGenres);
				mListView.setAdapter(mBrowserContentAdapter);
				nIndex=0;
				
			}else
			{search.getText().clear();	
				moveToPrevFragment();
				}
			break;
		case R.id.playlist_add_btn:
			if(m_bSelectMode)
			{
				// Queue commit: gathers the checked songs except the select-all row, ends select
				// mode, saves them through insertMusic and appends them to the host's queue list,
				// then refreshes its adapter.
				if(queuelist)
				{


					ArrayList<ContentItem> arrUserSelectedMusic = new ArrayList<ContentItem>();
					ArrayList<ContentItem> arrq = new ArrayList<ContentItem>();

					SparseBooleanArray sba = indexListView.getCheckedItemPositions();
					if(sba.size() != 0 )
					{
						int iStartIndex = 0;
						if(sba.keyAt(0) == 0)
						{
							iStartIndex = 1;
						}
						for(int i=iStartIndex; i<sba.size(); i++)
						{
							int iDataIndex = sba.keyAt(i);
							boolean bSelected = sba.valueAt(i);

							if(bSelected)
							{
								ContentItem userSelectedMusic = adapter.getItem(iDataIndex);
								arrUserSelectedMusic.add(userSelectedMusic);
							}
						}
						for(int i=0; i<arrUserSelectedMusic.size(); i++)
						{
							ContentItem arrContentItem = arrUserSelectedMusic.get(i);

							arrq.add(arrContentItem);
						}


						indexListView.clearChoices();
						for (int i = 0; i < indexListView.getChildCount(); i++) {

							indexListView.setItemChecked(i, false);

						}
						indexListView.post(new Runnable() {



							@Override
							public void run() {
								indexListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
							}
						});
						if(COUNTRIES.size() != 0)
							COUNTRIES.remove(0);
						queuelist=false;
						adapter.notifyDataSetChanged();

						m_bSelectMode = !m_bSelectMode;
						mBtnAdd.setSelected(m_bSelectMode);
						mBtnAdd.setVisibility(View.VISIBLE);
						SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
						SelectedItemDataManagerBrowser.getInstance().removeAllData();
						IGDBManager.sharedDBManager(getActivity()).insertMusic(arrUserSelectedMusic);

						// Both branches append the songs to m_arrQueueList and notify its adapter,
						// so an empty queue simply gets these songs as its contents.
						if(actMain.mFlagQueue.m_arrQueueList.size() > 0)
						{
							for (int i = 0; i < arrq.size(); i++) {
								actMain.mFlagQueue.m_arrQueueList.add(arrq.get(i));
							}
							actMain.mFlagQueue.m_adapter.notifyDataSetChanged();
						}
						else {
							queueSendTo = new ArrayList<ContentItem>();
							for (int i = 0; i < arrq.size(); i++) {
								actMain.mFlagQueue.m_arrQueueList.add(arrq.get(i));
							}
							actMain.mFlagQueue.m_adapter.notifyDataSetChanged();
						}
						// The confirmation appears only when at least one song was checked.
						if(arrUserSelectedMusic.size() > 0) {
							setTitleDialog("Completed");
						}
						// A fresh adapter is set over COUNTRIES, now without the select-all row.
						adapter = new AMcnt_BrowserContent(getActivity(),COUNTRIES);
						indexListView.setAdapter(adapter);

					}
					else
					{
						// Nothing was checked: select mode ends and the row is removed without
						// saving anything.
						if(COUNTRIES.size() != 0)
							COUNTRIES.remove(0);
						queuelist=false;
						adapter.notifyDataSetChanged();

						m_bSelectMode = !m_bSelectMode;
						mBtnAdd.setSelected(m_bSelectMode);
						mBtnAdd.setVisibility(View.VISIBLE);
						SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
						SelectedItemDataManagerBrowser.getInstance().removeAllData();
					}
				} else {

					ArrayList<ContentItem> arrUserSelectedMusic = new ArrayList<ContentItem>();

					SparseBooleanArray sba = indexListView.getCheckedItemPositions();
					if (sba.size() != 0) {
						int iStartIndex = 0;
						if (sba.keyAt(0) == 0) {
							iStartIndex = 1;
						}
						for (int i = iStartIndex; i < sba.size(); i++) {
							int iDataIndex = sba.keyAt(i);
							boolean bSelected = sba.valueAt(i);

							if (bSelected) {
								ContentItem userSelectedMusic = adapter.getItem(iDataIndex);
								arrUserSelectedMusic.add(userSelectedMusic);
							}
						}
						// Playlist commit: each checked song is tagged with the playlist chosen
						// earlier in the export dialogs and with the current time in milliseconds
						// as its added id, then saved through insertMusic.
						PlaylistManager PLM = PlaylistManager.getPlaylistManager();
						Playlist selectedPlaylist = PLM.getSelectedPlaylist();

						for (int i = 0; i < arrUserSelectedMusic.size(); i++) {
							ContentItem userSelectedMusic = arrUserSelectedMusic.get(i);

							userSelectedMusic.setPlaylistId(selectedPlaylist.getPlaylistId());
							userSelectedMusic.setMiAddedID(BaseUtil.getCurrTimeToMillis());
						}


						indexListView.clearChoices();
						for (int i = 0; i < indexListView.getChildCount(); i++) {

							indexListView.setItemChecked(i, false);

						}
						indexListView.post(new Runnable() {


							@Override
							public void run() {
								indexListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
							}
						});
						if (COUNTRIES.size() != 0)
							COUNTRIES.remove(0);
						adapter.notifyDataSetChanged();

						m_bSelectMode = !m_bSelectMode;
						mBtnAdd.setSelected(m_bSelectMode);
						mBtnAdd.setVisibility(View.VISIBLE);
						SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
						SelectedItemDataManagerBrowser.getInstance().removeAllData();

						IGDBManager.sharedDBManager(getActivity()).insertMusic(arrUserSelectedMusic);
						if (arrUserSelectedMusic.size() > 0) {
							setTitleDialog("Completed");
						}
						adapter = new AMcnt_BrowserContent(getActivity(), COUNTRIES);
						indexListView.setAdapter(adapter);

					} else {
						// Nothing was checked: select mode ends and the select-all row is removed
						// without saving.
						if (COUNTRIES.size() != 0)
							COUNTRIES.remove(0);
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
	 * Shows the "Add to" choices whose labels come from ExportOption.toArray at indices 0, 1 and
	 * 2: existing playlist, new playlist and queue. The queue choice sets queuelist and enters
	 * select mode at once; the playlist choices first pick or create a playlist. The custom view
	 * is set after show(), replacing the dialog's default content.
	 */
	public void showExportOption() {

		final AlertDialog AD;

		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		AD = ADB.create();
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView   = inflater.inflate(R.layout.layout_dialog_common_list, null);

		TextView  titleTextView = (TextView)customView.findViewById(R.id.dialog_list_title);
		Button    existPlaylistBtn = (Button)customView.findViewById(R.id.dialog_list_btn_exist_playlist);
		Button    newPlaylistBtn = (Button)customView.findViewById(R.id.dialog_list_btn_new_playlist);
		Button  queuePlaylistBtn = (Button)customView.findViewById(R.id.dialog_list_btn_queue_playlist);
		Button    cancelBtn = (Button)customView.findViewById(R.id.dialog_list_btn_cancel);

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
			queuelist=true;
				changeQueuelistSelectMode(AD);
			}
		});
		AD.show();
		AD.setContentView(customView);
	}
	
	/**
	 * Dismisses the "Add to" dialog, loads all playlists from the database into the playlist
	 * manager and lists their titles. With none, only a notice is shown and select mode is not
	 * entered; otherwise tapping a title passes its position to setSelectedPlaylist and starts
	 * select mode.
	 */
	private void showPopupExportToExistPlaylist(DialogInterface dialog) {
       dialog.dismiss();
		final PlaylistManager PLM = PlaylistManager.getPlaylistManager();
		ArrayList<ContentList> arrPlaylist = IGDBManager.sharedDBManager(getActivity()).getAllList(ContentListType.ePlaylistType);
		PLM.addList(arrPlaylist);

		String[] arrListTitle = new String[arrPlaylist.size()];
		for(int i=0; i<arrPlaylist.size(); i++)
		{
			Playlist listObj = (Playlist)arrPlaylist.get(i);
			arrListTitle[i] = listObj.getTitle();
		}

		if(arrListTitle.length == 0)
		{	//If there is no playlists, show exit popup
			AlertDialog.Builder Ad = new AlertDialog.Builder(getActivity());
			final AlertDialog NewAlert;
			NewAlert = Ad.create();
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customView   = inflater.inflate(R.layout.layout_dialog_exit, null);

			TextView   titleTextView	= (TextView)customView.findViewById(R.id.dialog_exit_title);
			Button	   positiveButton = (Button)customView.findViewById(R.id.dialog_exit_btn_positive);
			Button     negativeButton = (Button)customView.findViewById(R.id.dialog_exit_btn_negative);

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
		}
		else
		{
			final AlertDialog AD = new AlertDialog.Builder(getActivity()).create();
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customView   = inflater.inflate(R.layout.layout_dialog_common_list, null);

			TextView  titleTextView = (TextView)customView.findViewById(R.id.dialog_list_title);
			Button    cancelBtn = (Button)customView.findViewById(R.id.dialog_list_btn_cancel);
			ListView  listView = (ListView)customView.findViewById(R.id.dialog_list_listview);

			titleTextView.setText(R.string.ExportToExistPlaylistTitle);
			listView.setVisibility(View.VISIBLE);

			listView.setAdapter(new ArrayAdapter<String>(getActivity(),R.layout.layout_playlist_list_item_text, R.id.playlist_item_txt, arrListTitle));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View currentView, int position, long lposition) {
					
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
 * Asks for a playlist name. An empty name shows a notice. Otherwise the database is searched for a
 * playlist keyed by the name's hashCode; if none exists, the list is created, the item at
 * getListCount()-1 is taken as the new one, saved, selected and select mode starts. An existing
 * key shows a notice instead.
 */
private void showPopupExportToNewPlayList(DialogInterface dialog) {

   dialog.dismiss();
	
	AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
	final AlertDialog AD = ADB.create();
	LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	View customView   = inflater.inflate(R.layout.layout_dialog_playlist, null);

	final EditText input = (EditText)customView.findViewById(R.id.dialog_playlist_edittext);
	Button   positiveButton = (Button)customView.findViewById(R.id.dialog_playlist_btn_positive);
	Button	 negativeButton	= (Button)customView.findViewById(R.id.dialog_playlist_btn_negative);

	positiveButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Editable E = input.getText();
			String UserInputString = E.toString();

			if(UserInputString.equals("") || UserInputString == null || UserInputString.length() == 0)
			{
				AD.dismiss();
				setTitleMessageDialog("Notice", "Please enter playlist name");
			}
			else
			{
				ContentList oldList = IGDBManager.sharedDBManager(getActivity()).getList(UserInputString.hashCode(), ContentListType.ePlaylistType);

				if(oldList == null)
				{
					PlaylistManager PLM = PlaylistManager.getPlaylistManager();
					//Create playlist, and set playlistID(hashCode) for linking between List table and Content table in DB.
					PLM.addList(UserInputString);
					Playlist createdList = (Playlist)PLM.getListAt(PLM.getListCount()-1);

					IGDBManager.sharedDBManager(getActivity()).insertList(createdList);

					PLM.setSelectedPlaylist(PLM.getIndexOf(createdList));
                                changeQueuelistSelectMode(AD);
				}
				else
				{
					setTitleMessageDialog("Notice", "Same playlist name exist");
				}
				AD.dismiss();
				
			}
		}
	});

	negativeButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AD.dismiss();
		}
	});

	AD.show();
	AD.setContentView(customView);
	
	// Clearing these flags lets the dialog's EditText take focus and bring up the keyboard, and
	// ALWAYS_VISIBLE opens it with the dialog.
	AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
}

	/**
	 * Enters multiple-choice select mode after closing the given dialog and puts a synthetic
	 * "Select All Songs" row at index 0 of COUNTRIES. The selection manager is sized from the
	 * adapter count after the insert, so manager index i matches list position i; for example 12
	 * songs give 13 entries, with entry 0 for select-all.
	 */
	private void changeQueuelistSelectMode(DialogInterface dialog) {
		dialog.dismiss();
		mBtnAdd.setVisibility(View.VISIBLE);


		m_bSelectMode = true;
		mBtnAdd.setSelected(m_bSelectMode);
		indexListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		ContentItem item = new ContentItem();
		item.setTitle("Select All Songs");
		item.setAlbumArt("");
		item.setAlbumFileName("Select All Songs");

		COUNTRIES.add(0, item);
		adapter.notifyDataSetChanged();

		SelectedItemDataManagerBrowser managerMusic = SelectedItemDataManagerBrowser.getInstance();
		managerMusic.initSelectedItemData(adapter.getCount());
	}



	/**
	 * Shows a title and message in the common list layout, with its cancel button relabelled "OK"
	 * and used only to close.
	 */
	public void setTitleMessageDialog(String title, String message) {

		final AlertDialog AD;

		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		AD = ADB.create();
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView   = inflater.inflate(R.layout.layout_dialog_common_list, null);

		TextView  titleTextView = (TextView)customView.findViewById(R.id.dialog_list_title);
		TextView  messageTextView = (TextView)customView.findViewById(R.id.dialog_list_message);
		messageTextView.setVisibility(View.VISIBLE);
		Button    cancelBtn = (Button)customView.findViewById(R.id.dialog_list_btn_cancel);

		cancelBtn.setText("OK");
		titleTextView.setText(title);
		messageTextView.setText(message);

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
	 * Same dialog as setTitleMessageDialog but with the title only, used for the "Completed"
	 * confirmation after a commit.
	 */
	public void setTitleDialog(String title) {

		final AlertDialog AD;

		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		AD = ADB.create();
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView   = inflater.inflate(R.layout.layout_dialog_common_list, null);

		TextView  titleTextView = (TextView)customView.findViewById(R.id.dialog_list_title);
		Button    cancelBtn = (Button)customView.findViewById(R.id.dialog_list_btn_cancel);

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
	 * Writes the given value into the private preferences file under "BrowserServerMode"; commit()
	 * writes synchronously, and its boolean result is not checked.
	 */
	private void setAllServerSettingValue(int a_bEditMode)
	{
		SharedPreferences SP = this.getActivity().getSharedPreferences("MconnectHDPrefName", Context.MODE_PRIVATE);
		SharedPreferences.Editor SPE = SP.edit();
		SPE.putInt("BrowserServerMode", a_bEditMode);
		SPE.commit();
	}
}
