/*
 * Shows the device's local audio albums from MediaStore and lets the user pick songs from one
 * album to add to the playlist that PlaylistManager has selected. Tapping an album row runs
 * dataUpdate, which loads that album's songs and always switches the list into multiple-choice
 * mode, with a "Select All" placeholder at position 0. nIndex records which list is showing (0 for
 * albums, 1 for songs), and the song list COUNTRIES, the adapter and the
 * SelectedItemDataManagerBrowser singleton must stay aligned position by position. The add button
 * writes the checked songs through IGDBManager, then finishes this activity and the two browse
 * activities it holds.
 */
package com.ixvetor.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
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
import com.ixvetor.adapter.AMcnt_BrowserContentAlbum;
import com.ixvetor.adapter.AMcnt_BrowserContent;
import com.ixvetor.listsdata.Playlist;
import com.ixvetor.listsdata.manager.PlaylistManager;
import com.ixvetor.localserver.LocalServer_Util;
import com.ixvetor.BaseUtil;
import com.ixvetor.util.IGDBManager;
import com.ixvetor.util.ServerValidityCheckUtil;

import java.util.ArrayList;

public class LocalBrowseAlbumsActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	Context mContext;
	/**
	 * Songs backing the song-list adapter; while select mode is on, index 0 holds the "Select All"
	 * placeholder, so list positions and indices here match exactly.
	 */
	private ArrayList<ContentItem> COUNTRIES;
	ListView listView;
	/**
	 * Raw rows collected by getAllSong before they are copied into COUNTRIES.
	 */
	private ArrayList<ContentItem> arrContentInfo;
	AMcnt_BrowserContentAlbum mBrowserContentAdapter;
	Button mBtnBack, mBtnCancel, mBtnAdd;
	TextView mTxtTitle;
	/**
	 * Turned on by changeQueuelistSelectMode whenever a song list is shown, and flipped off by the
	 * back or add handlers after the placeholder row is removed.
	 */
	boolean m_bSelectMode;
	FrameLayout mLayoutSearch;
	EditText search;
	InputMethodManager imm;
	boolean queuelist = false;
	MainActivity actMain ;
	LocalServerActivity localServerActivity;
	BrowseActivity browseActivity;
	ServerValidityCheckUtil m_serverCheckUtil;
	Handler m_serverCheckHandler;
	/**
	 * 0 while the album list is showing, 1 after getAllSong has read at least one song row;
	 * onItemClick and the back button branch on it.
	 */
	int nIndex = 0;
	/**
	 * Album rows from getAlbumInfo, kept so the back button can restore the album list without
	 * querying again.
	 */
	private ArrayList<ContentItem> arrContentInfoAlbum;
	AMcnt_BrowserContent adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_list_normal_index_activity);
		 // Both references come from static fields of the other activities and are read once here;
		 // the add button finishes both.
		 browseActivity = (BrowseActivity) BrowseActivity.browseActivity ;
		 localServerActivity = LocalServerActivity.localServerActivity ;
		listView = (ListView) findViewById(R.id.section_list_view);
		mBtnBack = (Button) findViewById(R.id.playlist_back_btn);
		mBtnAdd = (Button) findViewById(R.id.playlist_add_btn);
		mBtnAdd.setVisibility(View.VISIBLE);
		mBtnAdd.setBackgroundResource(R.drawable.btn_browser_done_on);
		mBtnAdd.setSelected(true);
		mBtnAdd.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		mTxtTitle = (TextView) findViewById(R.id.playlist_titlename_txt);
		mLayoutSearch = (FrameLayout) findViewById(R.id.layout_search);
		search = (EditText) findViewById(R.id.search_query);
		mLayoutSearch.setVisibility(View.GONE);
		mTxtTitle.setText("Albums");
		// Must be set before init, because the MediaStore queries in init go through mContext.
		this.mContext = this;
		init();
	}

	/**
	 * Loads the album rows first, then builds the album adapter around the filled list.
	 */
	public void init() {
		arrContentInfoAlbum = new ArrayList<ContentItem>();
		getAlbumInfo();
		mBrowserContentAdapter = new AMcnt_BrowserContentAlbum(mContext,
				arrContentInfoAlbum);
		listView.setAdapter(mBrowserContentAdapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// Select mode is only on while a song list is shown, so positions here refer to COUNTRIES,
		// with the placeholder at 0.
		if(m_bSelectMode)
		{

			SelectedItemDataManagerBrowser manager = SelectedItemDataManagerBrowser.getInstance();

			// Tapping the placeholder flips every slot to the opposite of slot 0's old value, then
			// mirrors that value onto each list row. For example, with three songs all unchecked,
			// rows 0 to 3 all become checked.
			if (i==0) {
				manager.changeAllValueTo(!manager.valueAt(0));


				for(int j=0;j<adapter.getCount();j++)
				{
					listView.setItemChecked(j, manager.valueAt(0));
				}
			}
			else
			{
				// Any ordinary tap clears the "Select All" state, then copies the list's checked
				// state into the manager slot by slot.
				manager.setValue(0, false);
				listView.setItemChecked(0, false);
				// The array can also hold entries whose value is false (rows that were checked and
				// then unchecked), so both cases are written back.
				SparseBooleanArray sba = listView.getCheckedItemPositions();
				for (int j=0;j<sba.size(); ++j)
				{
					int DataIndex = sba.keyAt(j);
					boolean bSelected = sba.valueAt(j);
					if(bSelected)
					{
						manager.setValue(DataIndex, true);
					}
					else
					{
						manager.setValue(DataIndex, false);
					}
				}
			}
		}
		else 
			if (nIndex == 0) {
			String[] proj = { MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.ARTIST,
					MediaStore.Audio.Media.ALBUM,
					MediaStore.Audio.Media.ALBUM_ID };
			// The album query is repeated with the same grouping and sort as getAlbumInfo, so
			// cursor row i is the album shown at list position i.
			Cursor musicCusor = mContext.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj,
					"album not null ) GROUP BY ( album collate nocase", null,
					MediaStore.Audio.Media.ALBUM);

			if (musicCusor.moveToPosition(i)) {
				String name = musicCusor.getString(musicCusor
						.getColumnIndex(MediaStore.Audio.Media.ALBUM));
				// The album name is passed as a bound argument, so any name, including one with
				// quotes, matches exactly.
				String where = MediaStore.Audio.Media.ALBUM + "=?";
				String[] whereVal = {musicCusor.getString(musicCusor
						.getColumnIndex(MediaStore.Audio.Media.ALBUM))};
					dataUpdate(name,where,whereVal);

			}
		}else
		{
            // Reached only when not in select mode and a song list is showing: it hands the whole
            // song list and the tapped position to the main activity's queue.
            actMain.arrQueueList = COUNTRIES;
            actMain.playIndex = i;
            actMain.mFlagQueue.init();
		}
	}

	/**
	 * Replaces the album list with the given album's songs and puts it straight into select mode.
	 */
	public void dataUpdate(String name,String where,String[] whereVal) {
		mLayoutSearch.setVisibility(View.GONE);
		mBtnAdd.setVisibility(View.VISIBLE);
		mTxtTitle.setText(name);
		arrContentInfo = new ArrayList<ContentItem>();
		COUNTRIES = new ArrayList<ContentItem>();
		getAllSong(where,whereVal);
		for(int i=0;i<arrContentInfo.size();i++)
		{
			COUNTRIES.add(arrContentInfo.get(i));
		}

		// The adapter has to exist before changeQueuelistSelectMode, which inserts into COUNTRIES
		// and sizes the manager from adapter.getCount().
		adapter = new AMcnt_BrowserContent(mContext, COUNTRIES);
		listView.setAdapter(adapter);
			changeQueuelistSelectMode();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Appends one ContentItem per matching audio row to arrContentInfo, ordered by artist; nothing
	 * is added when the cursor is null or empty.
	 */
	public void getAllSong(String where,String[] whereVal) {

        String[] proj = { MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.DATA };
        
        Cursor musicCursor = mContext.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj,
                where, whereVal , MediaStore.Audio.Media.ARTIST);

        if (musicCursor != null && musicCursor.moveToFirst()) {
            // retrieve the indices of each column
            int musicIDCol = musicCursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int albumIDCol = musicCursor
                    .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
            int albumCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
            int musicTitleCol = musicCursor
                    .getColumnIndex(MediaStore.Audio.Media.TITLE);
            int singerCol = musicCursor
                    .getColumnIndex(MediaStore.Audio.Media.ARTIST);
            int playTimeCol = musicCursor
                    .getColumnIndex(MediaStore.Audio.Media.DURATION);
            int dataCol = musicCursor
                    .getColumnIndex(MediaStore.Audio.Media.DATA);
            int displayTypeCol = musicCursor
                    .getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);

			// add songs to list
			do {
                String musicID = musicCursor.getString(musicIDCol);
                String albumID = musicCursor.getString(albumIDCol);
                String album = musicCursor.getString(albumCol);
                String musicTitle = musicCursor.getString(musicTitleCol);
                String artist = musicCursor.getString(singerCol);
                String playTime = musicCursor.getString(playTimeCol);
                String name = musicCursor.getString(dataCol);
                // The extension is the text after the last dot: "a/b/song.DCF" gives "DCF". With
                // no dot, lastIndexOf returns -1 and the whole path is used.
                int len = name.lastIndexOf('.');
                String strExtName = name.substring(len + 1);
                String displayType;

                // Files with the dcf extension in either all-lower or all-upper case get "dcf" in
                // place of the provider's MIME type.
                if (strExtName.equals("dcf") || strExtName.equals("DCF")) {
                    displayType = "dcf";
                } else {
                    displayType = musicCursor.getString(displayTypeCol);
                }

                // create a ContentItem for every song and add it to the
                // ArrayList
                ContentItem contentInfo = new ContentItem(
                        1,
                        2, musicID,
                        album, albumID, musicTitle, artist,
                        LocalServer_Util.milliSecToTime(playTime), name, displayType);

                arrContentInfo.add(contentInfo);
                nIndex = 1;

            } while (musicCursor.moveToNext());
		}
        // The cursor is closed even when it held no rows.
        if (musicCursor != null)
            musicCursor.close();

    }

	/**
	 * Fills arrContentInfoAlbum with one row per album group from the grouped query, sorted by
	 * album name.
	 */
	private void  getAlbumInfo (){

		String[] proj = { MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.ALBUM_ID };
		// the selection closes the WHERE clause early so rows are grouped by album name
		Cursor musicCusor = mContext.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj,
				"album not null ) GROUP BY ( album collate nocase", null,
				MediaStore.Audio.Media.ALBUM);



		if(musicCusor != null && musicCusor.moveToFirst()) {
			// retrieve the indices of each column
			int musicIDCol = musicCusor.getColumnIndex(MediaStore.Audio.Media._ID);
			int albumIDCol = musicCusor
					.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
			// Despite its name, this index points at the ARTIST column, so each album item carries
			// an artist in that slot.
			int musicTitleCol = musicCusor
					.getColumnIndex(MediaStore.Audio.Media.ARTIST);


			int albumCol = musicCusor.getColumnIndex(MediaStore.Audio.Media.ALBUM);


			do {
				String musicID = musicCusor.getString(musicIDCol);
				String albumID = musicCusor.getString(albumIDCol);

				String musicTitle = musicCusor.getString(musicTitleCol);
				String album = musicCusor.getString(albumCol);



				// create a ContentItem for every album and add it to the
				// ArrayList
				ContentItem contentInfo = new ContentItem(
						1, musicID,
						 albumID, album,musicTitle);
				arrContentInfoAlbum.add(contentInfo);
				nIndex = 0;
			} while (musicCusor.moveToNext());

	     }

			}



	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.playlist_back_btn:
			// In the song list, back restores the album list; otherwise the activity finishes.
			if (nIndex == 1) {
				mTxtTitle.setText("Albums");
				mBrowserContentAdapter = new AMcnt_BrowserContentAlbum(mContext,
						arrContentInfoAlbum);
				listView.setAdapter(mBrowserContentAdapter);
				if (m_bSelectMode) 
				{
					ArrayList<ContentItem> arrUserSelectedMusic = new ArrayList<ContentItem>();
					SparseBooleanArray sba = listView.getCheckedItemPositions();
					// Nothing checked: only the placeholder is dropped and select mode and the
					// manager are reset.
					if (sba.size() == 0) {
						if(COUNTRIES.size() !=0)
						COUNTRIES.remove(0);
						adapter.notifyDataSetChanged();
						m_bSelectMode = !m_bSelectMode;

						SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
						SelectedItemDataManagerBrowser.getInstance().removeAllData();
					} else {
						int idx = 0;
						// Keys come back in ascending order, so a key of 0 at index 0 means the
						// placeholder row is checked and must be skipped.
						if (sba.keyAt(0) == 0)
							idx = 1;
						for (int i = idx; i < sba.size(); ++i) {
							int dataIdx = sba.keyAt(i);
							boolean bSelected = sba.valueAt(i);
							if (bSelected) {
								ContentItem userSelectedMusic = adapter
										.getItem(dataIdx);
								arrUserSelectedMusic.add(userSelectedMusic);
							}
						}

						PlaylistManager PLM = PlaylistManager
								.getPlaylistManager();
						Playlist selectedPlaylist = PLM.getSelectedPlaylist();

						for (int i = 0; i < arrUserSelectedMusic.size(); i++) {
							ContentItem userSelectedMusic = arrUserSelectedMusic.get(i);
							userSelectedMusic.setPlaylistId(selectedPlaylist
									.getPlaylistId());
							userSelectedMusic
									.setMiAddedID(BaseUtil.getCurrTimeToMillis());
						}

						listView.clearChoices();
						for (int i = 0; i < listView.getChildCount(); i++) {
							listView.setItemChecked(i, false);
						}

						// Posted so the switch to no-choice mode runs after the current pass has
						// applied the cleared checks.
						listView.post(new Runnable() {
							@Override
							public void run() {

								listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);

							}
						});
						
						if(COUNTRIES.size() !=0)
						COUNTRIES.remove(0);
						adapter.notifyDataSetChanged();

						m_bSelectMode = !m_bSelectMode;

						SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
						SelectedItemDataManagerBrowser.getInstance().removeAllData();
					}
				}
				// Set on the song-list path only, so the next row tap queries albums again.
				nIndex = 0;
			} 
			else
				finish();
			break;

		case R.id.playlist_add_btn:
			if (m_bSelectMode) 
			{
				ArrayList<ContentItem> arrUserSelectedMusic = new ArrayList<ContentItem>();
				SparseBooleanArray sba = listView.getCheckedItemPositions();
				// Same reset as the back button when no row is checked, and the add button is kept
				// visible.
				if (sba.size() == 0) {
					if(COUNTRIES.size() !=0)
					COUNTRIES.remove(0);
					adapter.notifyDataSetChanged();
					m_bSelectMode = !m_bSelectMode;
					mBtnAdd.setPressed(m_bSelectMode);
					mBtnAdd.setVisibility(View.VISIBLE);
					SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
					SelectedItemDataManagerBrowser.getInstance().removeAllData();
				} else {
					int idx = 0;
					if(sba.keyAt(0) == 0)
						idx = 1;
					for(int i=idx; i<sba.size(); ++i)
					{
						int dataIdx = sba.keyAt(i);
						boolean bSelected = sba.valueAt(i);

						if(bSelected) {
							// Positions are read before COUNTRIES.remove(0), while the placeholder
							// still shifts songs by one, so dataIdx maps straight to the song
							// item.
							ContentItem userSelectedMusic = adapter.getItem(dataIdx);
							arrUserSelectedMusic.add(userSelectedMusic);
						}
					}

					PlaylistManager PLM = PlaylistManager.getPlaylistManager();
					Playlist selectedPlaylist = PLM.getSelectedPlaylist();

					// Each picked song is tagged with the selected playlist's id and the current
					// time in milliseconds before it is stored.
					for(int i=0;i<arrUserSelectedMusic.size();i++)
					{
						ContentItem userSelectedMusic = arrUserSelectedMusic.get(i);
						userSelectedMusic.setPlaylistId(selectedPlaylist.getPlaylistId());
						userSelectedMusic.setMiAddedID(BaseUtil.getCurrTimeToMillis());
					}

					listView.clearChoices();
					for (int i = 0; i < listView.getChildCount(); i++) {
						listView.setItemChecked(i, false);
					}
						listView.post(new Runnable() {
							@Override
							public void run() {
								listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
							}
						});


					if(COUNTRIES.size() !=0)
					COUNTRIES.remove(0);
					adapter.notifyDataSetChanged();
					m_bSelectMode = !m_bSelectMode;
					mBtnAdd.setPressed(m_bSelectMode);
					mBtnAdd.setVisibility(View.VISIBLE);

					SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
					SelectedItemDataManagerBrowser.getInstance().removeAllData();
					// Insertion happens only on this path, where at least one position was
					// recorded as checked.
					IGDBManager.sharedDBManager(mContext).insertMusic(arrUserSelectedMusic);
				}
			}
			// The two browse activities and this one are closed whether or not anything was added,
			// and the main activity's ad handler gets message 13.
			localServerActivity.finish ();
			browseActivity.finish ();
			finish ();
			MainActivity.adMobHandler.sendEmptyMessage(13);
			
			break;
		}
	}
	/**
	 * Turns the freshly loaded song list into a checklist. With five songs it inserts the
	 * placeholder and sizes the manager to six slots, one per row.
	 */
	private void changeQueuelistSelectMode() {
		m_bSelectMode = true;
		mBtnAdd.setPressed(m_bSelectMode);
		listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		ContentItem item = new ContentItem();
		item.setTitle("Select All");
		item.setAlbumArt("");
		item.setAlbumFileName("Select All");
		// The placeholder goes in at index 0 so every song's list position equals its index in
		// COUNTRIES and its manager slot.
		COUNTRIES.add(0, item);
		adapter.notifyDataSetChanged();
		SelectedItemDataManagerBrowser manager = SelectedItemDataManagerBrowser.getInstance();
		manager.initSelectedItemData(adapter.getCount());
	}
}
