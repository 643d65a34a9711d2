/*
 * Lets the user drill down from the device's artists to one artist's albums and then to one
 * album's tracks, all read from the MediaStore audio table, and pick tracks for the selected
 * playlist. nIndex records the current level (0 artists, 1 albums, 2 tracks). An item click goes
 * one level down by re-running the previous level's query and reading the clicked position. The
 * back button goes one level up using the cached lists, or finishes the screen at the top level.
 * Opening the track level turns on multiple-choice mode with a "Select All" row at position 0, and
 * SelectedItemDataManagerBrowser keeps a copy of the checked states. The add button collects the
 * checked tracks, stamps them with the selected playlist's id and the current time, and stores
 * them through IGDBManager; it then finishes this screen and both browser activities it
 * references.
 */
package com.ixvetor.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import com.ixvetor.SelectedItemDataManagerBrowser;
import com.ixvetor.adapter.AMcnt_BrowserContentAlbum;
import com.ixvetor.adapter.AMcnt_BrowserContent;
import com.ixvetor.adapter.GenersAdapter;
import com.ixvetor.listsdata.Playlist;
import com.ixvetor.listsdata.manager.PlaylistManager;
import com.ixvetor.localserver.LocalServer_Util;
import com.ixvetor.BaseUtil;
import com.ixvetor.util.IGDBManager;
import com.ixvetor.util.ServerValidityCheckUtil;

import java.util.ArrayList;

/**
 * Serves as the click listener for its own buttons and list, so both handlers branch on nIndex to
 * decide what a click means.
 */
public class LocalBrowseArtistActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
    ListView   listView;

    TextView   mTxtTitle;
    FrameLayout mLayoutSearch;
    EditText   search;
    Button     mBtnBack;

    Handler m_serverCheckHandler;
    ServerValidityCheckUtil m_serverCheckUtil;

    /**
     * Tracks of the current album in provider order, without the "Select All" row.
     */
    private ArrayList<ContentItem>      arrContentInfo;
    /**
     * Album rows of the current artist, kept so that going back from the track level can show them
     * again without a new query.
     */
    private ArrayList<ContentItem>      arrContentInfoAlbum;
    /**
     * One row per artist, kept so that going back from the album level can rebuild the list
     * without a new query.
     */
    private ArrayList<ContentItem>      arrContentInfoArtist;
    GenersAdapter mBrowserContentAdapter;
    AMcnt_BrowserContentAlbum mBrowserAlbumContentAdapter;

    LocalServerActivity localServerActivity;
    BrowseActivity browseActivity;
    AMcnt_BrowserContent adapter;
    /**
     * Backs the track adapter: a copy of arrContentInfo that, in select mode, also holds the
     * "Select All" item at index 0, so list positions equal indexes here.
     */
    private ArrayList<ContentItem> COUNTRIES;
    /**
     * Holds the selection string, not an id, from the last album query; onItemClick repeats that
     * query with it and mAlbumVal.
     */
    String            mAlbumID;
    String[]            mAlbumVal;

    Context mContext;
    Button mBtnAdd, mBtnCancel;

    /**
     * True while the track list is in multiple-choice mode with the "Select All" row inserted; the
     * back and add handlers clear it.
     */
    boolean m_bSelectMode;

    boolean   queuelist = false;
    /**
     * Current drill-down level: 0 artists, 1 albums, 2 tracks.
     */
    int nIndex = 0;

    InputMethodManager imm;

    MainActivity actMain;

    /**
     * When true, onItemClick maps artist-row positions through the adapter's getSearchId before
     * reading the cursor.
     */
    boolean bSearch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_list_normal_index_activity);


        // These two activity references come from static fields and are finished by the add
        // button.
        browseActivity = (BrowseActivity)BrowseActivity.browseActivity;
        localServerActivity = LocalServerActivity.localServerActivity;

        listView = (ListView) findViewById(R.id.section_list_view);

        mBtnBack = (Button)findViewById(R.id.playlist_back_btn);
        mBtnAdd = (Button)findViewById(R.id.playlist_add_btn);
        mBtnAdd.setVisibility(View.VISIBLE);
        mBtnAdd.setSelected(true);
        mBtnAdd.setBackgroundResource(R.drawable.selector_playlist_done_btn );

        mBtnBack.setOnClickListener(this);
        mBtnCancel = (Button)findViewById(R.id.btn_cancel);
        mTxtTitle = (TextView)findViewById(R.id.playlist_titlename_txt);
        mLayoutSearch = (FrameLayout)findViewById(R.id.layout_search);
        mLayoutSearch.setVisibility(View.GONE);
        search = (EditText)findViewById(R.id.search_query);

        search.setOnClickListener(this);
        mBtnAdd.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        mContext = this;
        initArtist();
    }

    public void initArtist() {
        // Resets the level to 0 so clicks and the back button treat the list as artists.
        nIndex = 0;

        mTxtTitle.setText("Artist");
        arrContentInfoArtist = new ArrayList<ContentItem>();

        getArtistInfo();

        mBrowserContentAdapter = new GenersAdapter(this, arrContentInfoArtist);
        listView.setAdapter(mBrowserContentAdapter);
    }

    public void updateAlbum(String name, String where, String[] whereVal) {

        mAlbumID = where;
        mAlbumVal = whereVal;

        // Level 1 makes the next item click open that album's tracks.
        nIndex = 1;
        mTxtTitle.setText(name);

        arrContentInfoAlbum = new ArrayList<ContentItem>();

        getAlbumInfo(where, whereVal);

        mBrowserAlbumContentAdapter = new AMcnt_BrowserContentAlbum(this, arrContentInfoAlbum);
        listView.setAdapter(mBrowserAlbumContentAdapter);
        mBrowserAlbumContentAdapter.notifyDataSetChanged();

    }

    public void updateAllSong(String name, String where, String[] whereVal) {
        // Level 2 enables multi-selection handling in onItemClick.
        nIndex = 2;

        mTxtTitle.setText(name);

        arrContentInfo = new ArrayList<ContentItem>();
        COUNTRIES = new ArrayList<ContentItem>();

        getAllSong(where, whereVal);

        // The copy keeps arrContentInfo free of the header row that changeQueuelistSelectMode adds
        // to COUNTRIES.
        for(int j=0;j<arrContentInfo.size();j++) {
            COUNTRIES.add(arrContentInfo.get(j));
        }

        adapter = new AMcnt_BrowserContent(this, COUNTRIES);

        listView.setAdapter(adapter);

        // Must run after the adapter is created, because it inserts the header into COUNTRIES and
        // sizes the selection manager from adapter.getCount().
        changeQueuelistSelectMode();
        adapter.notifyDataSetChanged();

    }

    private void getArtistInfo() {

        ContentResolver musicResolver = mContext.getContentResolver();
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] proj = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID};
        // closes the provider's WHERE parenthesis to append a GROUP BY (one row per artist)
        String where = MediaStore.Audio.Media.ARTIST + " not null ) GROUP BY ( " + MediaStore.Audio.Media.ARTIST + " collate nocase";
        // No sort order is given, so onItemClick can only find the clicked artist because it runs
        // this same query and gets rows in the same order.
        Cursor musicCusor = musicResolver.query(musicUri, proj, where, null, null);

        // A null cursor or an empty result leaves the artist list empty.
        if (musicCusor != null) {
            if(musicCusor.moveToFirst()) {
                int idCol = musicCusor.getColumnIndex(MediaStore.Audio.Media._ID);
                int albumIDCol = musicCusor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                int musicTitleCol = musicCusor.getColumnIndex(MediaStore.Audio.Media.ARTIST);

                do {
                    String musicID = musicCusor.getString(idCol);
                    String albumID = musicCusor.getString(albumIDCol);
                    String musicTitle = musicCusor.getString(musicTitleCol);

                    // With GROUP BY, the _ID and ALBUM_ID are taken from one of that artist's
                    // tracks. Because of collate nocase, "Queen" and "queen" produce a single row.
                    ContentItem contentInfo = new ContentItem(1, musicID, albumID,"", musicTitle);
                    arrContentInfoArtist.add(contentInfo);
                }
                while (musicCusor.moveToNext());
            }
        }
    }

    private void getAlbumInfo(String where, String[] whereVal) {

        ContentResolver musicResolver = mContext.getContentResolver();
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] proj = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID};
        // Sorted by album name; onItemClick at level 1 repeats this exact query, so position i
        // there names the same album shown here.
        Cursor musicCusor = musicResolver.query(musicUri, proj, where, whereVal, MediaStore.Audio.Media.ALBUM);

        if (musicCusor != null) {
            if(musicCusor.moveToFirst()) {
                int musicIDCol = musicCusor.getColumnIndex(MediaStore.Audio.Media._ID);
                int albumIDCol = musicCusor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                int musicTitleCol = musicCusor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                int albumCol = musicCusor.getColumnIndex(MediaStore.Audio.Media.ALBUM);

                do {
                    String musicID = musicCusor.getString(musicIDCol);
                    String albumID = musicCusor.getString(albumIDCol);
                    String musicTitle = musicCusor.getString(musicTitleCol);
                    String album = musicCusor.getString(albumCol);

                    ContentItem contentInfo = new ContentItem(1, musicID, albumID,album, musicTitle);
                    arrContentInfoAlbum.add(contentInfo);
                }
                while (musicCusor.moveToNext());
            }
        }
    }

    public void getAllSong(String where, String[] whereVal) {
        Uri      uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.TRACK,
                MediaStore.Audio.Media.DATA
        };
        // Tracks are sorted by track number.
        Cursor musicCursor = mContext.getContentResolver().query(uri, projection, where, whereVal, MediaStore.Audio.Media.TRACK);

        if (musicCursor != null && musicCursor.moveToFirst()) {
            int musicIDCol = musicCursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int albumIDCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
            int albumCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
            int musicTitleCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int singerCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            int playTimeCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
            int dataCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            int displayTypeCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);

            do {
                String musicID = musicCursor.getString(musicIDCol);
                String albumID = musicCursor.getString(albumIDCol);
                String album = musicCursor.getString(albumCol);
                String musicTitle = musicCursor.getString(musicTitleCol);
                String artist = musicCursor.getString(singerCol);
                String playTime = musicCursor.getString(playTimeCol);
                String name = musicCursor.getString(dataCol);

                String displayType;

                // The file extension decides the type. For "/music/a.DCF", lastIndexOf gives the
                // dot, the substring is "DCF", and displayType becomes "dcf". Any other extension
                // takes the MIME_TYPE column. With no dot, lastIndexOf is -1 and the whole path is
                // compared.
                int len = name.lastIndexOf('.');
                String strExtName = name.substring(len + 1);
                if(strExtName.equals("dcf") || strExtName.equals("DCF"))
                    displayType ="dcf";
                else
                    displayType = musicCursor.getString(displayTypeCol);

                // Duration is stored after conversion by LocalServer_Util.milliSecToTime.
                ContentItem contentInfo = new ContentItem(
                        1,
                        8,
                        musicID,
                        album,
                        albumID,
                        musicTitle,
                        artist,
                        LocalServer_Util.milliSecToTime(playTime),
                        name,
                        displayType);

                arrContentInfo.add(contentInfo);
            }
            while (musicCursor.moveToNext());
        }
        musicCursor.close();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId())
        {
            case R.id.playlist_back_btn:
            {
                // Going up from tracks reuses the cached album rows instead of querying again.
                if(nIndex == 2)
                {
                    // The list has at least one entry here, because an album row was clicked to
                    // reach level 2.
                    mTxtTitle.setText(arrContentInfoAlbum.get(0).getArtist());
                    mBrowserAlbumContentAdapter = new AMcnt_BrowserContentAlbum(mContext, arrContentInfoAlbum);
                    listView.setAdapter(mBrowserAlbumContentAdapter);

                    // Leaving the track level while selecting clears the checks, removes the
                    // header row and turns select mode off. Nothing is written to the database on
                    // this path.
                    if(m_bSelectMode) {
                        ArrayList<ContentItem> arrUserSelectedMusic = new ArrayList<ContentItem>();

                        SparseBooleanArray sba = listView.getCheckedItemPositions();
                        int idx = 0;

                        if(sba.size() != 0) {
                            // If position 0 (the header) has an entry, it is at key index 0
                            // because keys are sorted, so starting at 1 skips it.
                            if(sba.keyAt(0) == 0) // all select
                                idx = 1;

                            for(; idx<sba.size(); idx++){
                                int dataIdx = sba.keyAt(idx);
                                boolean bSelected = sba.valueAt(idx);

                                if(bSelected) {
                                    // adapter indexes include the header, so a checked position p
                                    // maps to COUNTRIES.get(p), which is arrContentInfo.get(p -
                                    // 1).
                                    ContentItem userSelectedMusic = adapter.getItem(dataIdx);
                                    arrUserSelectedMusic.add(userSelectedMusic);
                                }
                            }
                            PlaylistManager  PLM = PlaylistManager.getPlaylistManager();
                            Playlist selectedPlaylist = PLM.getSelectedPlaylist();
                            int i;
                            for(i=0;i<arrUserSelectedMusic.size();i++)
                            {
                                ContentItem userSelectedMusic = arrUserSelectedMusic.get(i);
                                userSelectedMusic.setPlaylistId(selectedPlaylist.getPlaylistId());
                                userSelectedMusic.setMiAddedID(BaseUtil.getCurrTimeToMillis());

                            }

                            // 선택 목록 비우기
                            listView.clearChoices();
                            for(i=0; i<listView.getChildCount();i++){
                                listView.setItemChecked(i, false);
                            }
                            // Posted so that the choice mode changes on a later pass of the UI
                            // message queue, after this click handling returns.
                            listView.post(new Runnable() {
                                @Override
                                public void run() {
                                    listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                                }
                            });

                            // Removes the "Select All" item that changeQueuelistSelectMode put at
                            // index 0.
                            if(COUNTRIES.size() != 0) {
                                COUNTRIES.remove(0);
                            }
                            adapter.notifyDataSetChanged();

                            // Only reached in select mode, so this sets the flag to false.
                            m_bSelectMode = (m_bSelectMode ? false : true);
                            SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
                            SelectedItemDataManagerBrowser.getInstance().removeAllData();
                            mBtnAdd.setPressed(m_bSelectMode);
                        }
                        else {

                            if(COUNTRIES.size() != 0) {
                                COUNTRIES.remove(0);
                            }
                            adapter.notifyDataSetChanged();

                            m_bSelectMode = (m_bSelectMode ? false : true);
                            SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
                            SelectedItemDataManagerBrowser.getInstance().removeAllData();
                            mBtnAdd.setPressed(m_bSelectMode);
                        }
                    }
                    nIndex = 1;
                } else if(nIndex == 1) {
                    // Going up from albums shows the cached artist list again.
                    mTxtTitle.setText("Artist");
                    mBrowserContentAdapter = new GenersAdapter(mContext, arrContentInfoArtist);
                    listView.setAdapter(mBrowserContentAdapter);
                    nIndex = 0;
                } else {
                    // Level 0 has nothing above it, so back closes the screen.
                    finish();
                }
                break;
            }
            case R.id.playlist_add_btn:
            {
                // Outside select mode nothing is collected, and the handler goes straight to
                // closing the screens.
                if(m_bSelectMode) {
                    ArrayList<ContentItem> arrUserSelectedMusic = new ArrayList<ContentItem>();

                    SparseBooleanArray sba = listView.getCheckedItemPositions();
                    int idx = 0;

                    if(sba.size() != 0) {
                        // Example: header at 0 and tracks at 1 to 3, with checked positions {0:
                        // true, 2: true}. idx starts at 1, so only key 2 is read, which is the
                        // second track.
                        if(sba.keyAt(0) == 0) // all select
                            idx = 1;

                        for(; idx<sba.size(); idx++){
                            int dataIdx = sba.keyAt(idx);
                            // getCheckedItemPositions can hold entries whose value is false
                            // (unchecked rows), so each value is tested.
                            boolean bSelected = sba.valueAt(idx);

                            if(bSelected) {
                                ContentItem userSelectedMusic = adapter.getItem(dataIdx);
                                arrUserSelectedMusic.add(userSelectedMusic);
                            }
                        }
                        PlaylistManager  PLM = PlaylistManager.getPlaylistManager();
                        Playlist selectedPlaylist = PLM.getSelectedPlaylist();

                        int i;
                        for(i=0;i<arrUserSelectedMusic.size();i++)
                        {
                            ContentItem userSelectedMusic = arrUserSelectedMusic.get(i);
                            // Each chosen track is tagged with the currently selected playlist's
                            // id and the current time in milliseconds before it is inserted.
                            userSelectedMusic.setPlaylistId(selectedPlaylist.getPlaylistId());
                            userSelectedMusic.setMiAddedID(BaseUtil.getCurrTimeToMillis());
                        }

                        // 선택 목록 비우기
                        listView.clearChoices();
                        for(i=0; i<listView.getChildCount();i++){
                            listView.setItemChecked(i, false);
                        }
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                            }
                        });

                        // Drops the header so COUNTRIES again matches arrContentInfo.
                        if(COUNTRIES.size() != 0) {
                            COUNTRIES.remove(0);
                        }
                        adapter.notifyDataSetChanged();

                        m_bSelectMode = (m_bSelectMode ? false : true);
                        mBtnAdd.setPressed(m_bSelectMode);
                        mBtnAdd.setVisibility(View.VISIBLE);
                        SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
                        SelectedItemDataManagerBrowser.getInstance().removeAllData();
                        // The inserted tracks are the ones gathered above. This is the only place
                        // in the file that writes them to the database.
                        IGDBManager.sharedDBManager(mContext).insertMusic(arrUserSelectedMusic);
                    } else {

                        // Select mode with no entries in the checked array: the header is removed
                        // and the mode is left without inserting anything.
                        if(COUNTRIES.size() != 0) {
                            COUNTRIES.remove(0);
                        }
                        adapter.notifyDataSetChanged();

                        m_bSelectMode = (m_bSelectMode ? false : true);
                        mBtnAdd.setPressed(m_bSelectMode);
                        mBtnAdd.setVisibility(View.VISIBLE);
                        SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
                        SelectedItemDataManagerBrowser.getInstance().removeAllData();
                    }
                }
                // The add button closes this screen and both browser screens, whether or not
                // anything was added.
                localServerActivity.finish();
                browseActivity.finish();
                finish();
                MainActivity.adMobHandler.sendEmptyMessage(13); // admob cmd
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Artist level: the artist query is re-run to read the clicked row's name.
        if(nIndex == 0) {
            ContentResolver musicResolver = mContext.getContentResolver();
            Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] proj = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.ALBUM_ID};
            // Must stay identical to getArtistInfo's selection so that cursor positions match list
            // positions.
            String where = MediaStore.Audio.Media.ARTIST + " not null ) GROUP BY ( " + MediaStore.Audio.Media.ARTIST + " collate nocase";
            Cursor musicCusor = musicResolver.query(musicUri, proj, where, null, null);
            int nPos = i;

            if(bSearch) {
                nPos = mBrowserContentAdapter.getSearchId(i);
            }

            // If the position is past the last row, the click does nothing.
            if(musicCusor.moveToPosition(nPos)) {
                String name = musicCusor.getString(musicCusor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                where = MediaStore.Audio.Media.ARTIST + "=? ) GROUP BY ( " + MediaStore.Audio.Media.ALBUM_ID;
                String[] whereVal = new String[1];
                whereVal[0] = musicCusor.getString(musicCusor.getColumnIndex(MediaStore.Audio.Media.ARTIST));

                updateAlbum(name, where, whereVal);
            }
        } else if(nIndex == 1) {
            ContentResolver musicResolver = mContext.getContentResolver();
            Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] proj = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID};
            // Re-runs getAlbumInfo's query with the stored selection and sort, so position i is
            // the clicked album.
            Cursor musicCusor = musicResolver.query(musicUri, proj, mAlbumID, mAlbumVal, MediaStore.Audio.Media.ALBUM);
            if(musicCusor.moveToPosition(i)) {
                String name = musicCusor.getString(musicCusor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                // Songs are matched by album name and artist.
                String where = MediaStore.Audio.Media.ALBUM + "=? AND " + MediaStore.Audio.Media.ARTIST + "=?";
                String[] whereVal = new String[2];
                whereVal[0] = musicCusor.getString(musicCusor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                whereVal[1] = musicCusor.getString(musicCusor.getColumnIndex(MediaStore.Audio.Media.ARTIST));

                // The album name becomes the title of the track list.
                updateAllSong(name, where, whereVal);
            }
        } else if(nIndex == 2) {

            // At the track level, clicks only update selection state while in select mode.
            if(m_bSelectMode) {

                SelectedItemDataManagerBrowser manager = SelectedItemDataManagerBrowser.getInstance();

                // The header toggles everything. If valueAt(0) was false, changeAllValueTo(true)
                // runs and every row, header included, is checked to match.
                if(i == 0)
                {
                    manager.changeAllValueTo(! manager.valueAt(0));
                    for(int j=0; j<adapter.getCount(); j++)
                    {
                        listView.setItemChecked(j, manager.valueAt(0));
                    }
                }
                else
                {
                    // Tapping a single track clears the header's flag and check, because the list
                    // is no longer all selected.
                    manager.setValue(0, false);
                    listView.setItemChecked(0, false);
                    SparseBooleanArray sba = listView.getCheckedItemPositions();

                    // Copies every entry of the checked array into the manager. Example: rows 0 to
                    // 3 all checked, then row 2 is tapped. The header is cleared, and the keys
                    // give 1 true, 2 false, 3 true.
                    for(int j=0;j<sba.size();j++)
                    {
                        int DataIndex = sba.keyAt(j);
                        boolean bSelected = sba.valueAt(j);
                        if(bSelected)
                            manager.setValue(DataIndex, true);
                        else
                            manager.setValue(DataIndex, false);
                    }
                }
            }
        }
    }

    private void changeQueuelistSelectMode() {

        // Select mode is entered automatically each time an album's tracks are shown.
        m_bSelectMode = true;
        mBtnAdd.setPressed(m_bSelectMode);

        // ListView keeps track of checked positions only in a choice mode; the add and back
        // handlers read them through getCheckedItemPositions.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        ContentItem     item = new ContentItem();
        item.setTitle("Select All");
        item.setAlbumArt("");
        item.setAlbumFileName("Select All");

        // Inserted at index 0, so every track's list position is its arrContentInfo index plus
        // one.
        COUNTRIES.add(0, item);
        adapter.notifyDataSetChanged();

        // 선택모드 전환 시 무조건 취소상태가 되어야 하므로..
        SelectedItemDataManagerBrowser manager = SelectedItemDataManagerBrowser.getInstance();
        // Sized from the adapter count, which includes the header, so the manager's indexes match
        // list positions; onItemClick uses index 0 for "Select All".
        manager.initSelectedItemData(adapter.getCount());
    }
}
