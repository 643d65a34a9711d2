/*
 * Browses the device's local audio library in three drill-down levels: artists, then one artist's
 * albums, then one album's tracks, each read from the MediaStore audio table and shown through its
 * own adapter. The field nIndex records the level (0, 1 or 2). initArtist, updateAlbum and
 * updateAllSong each enter a level, onItemClick moves one level down by re-running the current
 * level's query and reading the tapped row, and the back button moves one level up or leaves the
 * fragment. At the track level a tap hands the track list to MainActivity and starts playback. The
 * add button opens an export dialog whose choices switch the list into multiple-choice mode with a
 * "Select All Songs" row inserted at the front; a second press collects the checked tracks, stamps
 * them for the chosen playlist or appends them to the playback queue, stores them with
 * IGDBManager.insertMusic and leaves that mode.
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
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.Media;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.torvovan.ContentItem;
import com.ixvetor.ExportOption;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.SelectedItemDataManager;
import com.ixvetor.SelectedItemDataManagerBrowser;
import com.ixvetor.adapter.AMcnt_BrowserContentAlbum;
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
import java.util.Comparator;
import java.util.Locale;

/**
 * Serves as its own click listener for the back button, the add button and the search field, and
 * as the item-click listener for both lists. onClick therefore dispatches on the view id, and
 * onItemClick dispatches on m_bSelectMode and nIndex rather than on which list raised the event.
 */
public class LocalBrowseArtists extends BaseFragment implements  OnClickListener, OnItemClickListener {

    /**
     * Bound from getActivity() in onCreateView; the three query methods resolve through it, so
     * they cannot run before the view is created.
     */
    Context							mContext;
    Button							mBtnBack;
    Button                          mBtnAdd;
    Button                          mBtnCancel;
    /**
     * Artist-level list with the fast-scroll index; it is visible only while layoutView(false) is
     * in effect.
     */
    private IndexableListView       indexlistView;
    /**
     * Shared by the album and track levels, which swap adapters on it; it is visible while
     * layoutView(true) is in effect.
     */
    ListView						mListview;
    FrameLayout		                mLayoutIndexListView;
    FrameLayout		                mLayoutListView;
    FrameLayout		                mLayoutSearch;
    EditText                        search;
    InputMethodManager              imm;
    TextView						mTxtTitle;
    /**
     * Selection arguments from the last updateAlbum call, kept so that the album-level click can
     * rerun the identical query.
     */
    String[] 				        mAlbumVal;
    /**
     * Holds the whole selection string passed to updateAlbum as where, including its GROUP BY
     * suffix, not a single album id.
     */
    String                          mAlbumID;
    private ArrayList<ContentItem>	queueSendTo;

    /**
     * Set to true only by the export dialog's queue option. On the next add press in select mode
     * it routes the checked tracks to the playback queue instead of the selected playlist, and
     * each commit or cancel path resets it to false.
     */
    boolean                         queuelist = false;
    /**
     * Current browse level: 0 is artists, 1 is albums, 2 is tracks. It also chooses which search
     * listeners onCreateView and the search-field click attach.
     */
    int								nIndex = 0;
    /**
     * Set to true by the artist-level text watchers and never reset in this class. After the first
     * edit, artist clicks always map their position through getSearchId, even when the filter text
     * is empty.
     */
    boolean							bSearch = false;

    GenersAdapter				    mBrowserContentAdapter;
    AMcnt_BrowserContentAlbum       mBrowserAlbumContentAdapter;
    AMcnt_BrowserContent                  adapter;
    /**
     * Artist rows filled by getArtistInfo. They are kept after leaving level 0, so the back button
     * can rebuild the artist adapter without querying again.
     */
    private ArrayList<ContentItem> 	arrContentInfoArtist;
    /**
     * Album rows for the current artist. Back from the track level rebuilds the album adapter from
     * this list and takes the title from its first element.
     */
    private ArrayList<ContentItem> 	arrContentInfoAlbum;
    /**
     * Tracks of the current album as queried. Playback publishes this list, and it never receives
     * the "Select All Songs" row.
     */
    private ArrayList<ContentItem> 	arrContentInfo;
    /**
     * Copy of arrContentInfo's references that backs the track adapter. In select mode it carries
     * an extra placeholder at index 0, so adapter positions are one higher than indexes into
     * arrContentInfo until the placeholder is removed.
     */
    private ArrayList<ContentItem>	COUNTRIES;

    ServerValidityCheckUtil         m_serverCheckUtil;
    Handler		                    m_serverCheckHandler;
    MainActivity					actMain;

    /**
     * Orders items by title through a Collator for the default locale, so the order follows that
     * locale's collation rules rather than raw character codes.
     */
    private static final Comparator<ContentItem> myComparator = new Comparator<ContentItem>() {

        private final Collator   collator = Collator.getInstance();

        @Override
        public int compare(ContentItem object1, ContentItem object2) {
            return collator.compare(object1.getTitle(), object2.getTitle());
        }

    };

    /**
     * True from changeQueuelistSelectMode until the next add or back press at the track level.
     * While true, onItemClick updates checkbox state instead of navigating or playing.
     */
    boolean							m_bSelectMode;

    /**
     * Builds the view, binds the widgets and attaches listeners. The search listeners chosen here
     * depend on nIndex when the view is created, which is 0 for a fresh instance because of the
     * field initialiser.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // The inflated root is kept in the inherited m_viewGroupMain field; every findViewById
        // below searches it, and it is returned at the end.
        m_viewGroupMain = (ViewGroup) inflater.inflate(R.layout.fragment_list_normal_index, container, false);

        indexlistView = (IndexableListView) m_viewGroupMain.findViewById(R.id.section_list_view);
        // Fast scroll lets the long alphabetical artist list be dragged through quickly.
        indexlistView.setFastScrollEnabled(true);
        mListview = (ListView)m_viewGroupMain.findViewById(R.id.BrowserFragmentList);
        mBtnBack = (Button)m_viewGroupMain.findViewById(R.id.playlist_back_btn);
        mBtnAdd = (Button)m_viewGroupMain.findViewById(R.id.playlist_add_btn);
        mLayoutIndexListView = (FrameLayout)m_viewGroupMain.findViewById(R.id.layout_indexListView);
        mLayoutListView = (FrameLayout)m_viewGroupMain.findViewById(R.id.layout_ListView);
        // Hidden until the track level, where updateAllSong shows it once at least one track is
        // found.
        mBtnAdd.setVisibility(View.GONE);

        mBtnBack.setOnClickListener(this);
        mBtnCancel = (Button) m_viewGroupMain.findViewById(R.id.btn_cancel);
        mTxtTitle = (TextView)m_viewGroupMain.findViewById(R.id.playlist_titlename_txt);
        mLayoutSearch = (FrameLayout)m_viewGroupMain.findViewById(R.id.layout_search);
        search = (EditText) m_viewGroupMain.findViewById(R.id.search_query);
        // Every search, cancel and back path uses this to hide the soft keyboard from the search
        // field's window.
        imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        search.setOnClickListener(this);
        mBtnAdd.setOnClickListener(this);

        indexlistView.setOnItemClickListener(this);
        mListview.setOnItemClickListener(this);

        mContext = getActivity();
        // The cast requires the host activity to be a MainActivity, otherwise it throws
        // ClassCastException. Playback and navigation calls go through actMain.
        actMain = (MainActivity) getActivity();


        if(nIndex ==0){

            // Clearing the text also fires afterTextChanged with an empty string, which hides this
            // button again.
            mBtnCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    search.getText().clear();
                    imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
                }
            });

            search.addTextChangedListener(new TextWatcher () {

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                    // Marks that the artist list may be filtered, so onItemClick translates the
                    // tapped position back to a cursor row.
                    bSearch = true;
                    // The query is lowercased with the default locale before it reaches the
                    // adapter's filter.
                    String text = search.getText().toString().toLowerCase(Locale.getDefault());
                    // The adapter is null until initArtist runs, and an empty adapter has nothing
                    // to filter. The cancel button still follows the text in both cases: visible
                    // when non-empty, gone when empty.
                    if(mBrowserContentAdapter != null && mBrowserContentAdapter.getCount() != 0){
                        mBrowserContentAdapter.filter(text);
                        if(text != null && text.length() != 0){
                            mBtnCancel.setVisibility(View.VISIBLE);
                        }else{
                            mBtnCancel.setVisibility(View.GONE);
                        }
                    }else{
                        if(text != null && text.length() != 0){
                            mBtnCancel.setVisibility(View.VISIBLE);
                        }else {
                            mBtnCancel.setVisibility(View.GONE);
                        }
                    }
                }
            });

            search.setOnEditorActionListener(new OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {
                    imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
                    // Returning false leaves the editor action unconsumed, so the default handling
                    // still runs after the keyboard is hidden.
                    return false;
                }
            });
        }else if(nIndex ==1){
            mBtnCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    search.getText().clear();
                    imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
                }
            });

            search.addTextChangedListener(new TextWatcher () {

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                    String text = search.getText().toString().toLowerCase(Locale.getDefault());
                    if(mBrowserAlbumContentAdapter != null && mBrowserAlbumContentAdapter.getCount() != 0){
                        mBrowserAlbumContentAdapter.filter(text);
                        if(text != null && text.length() != 0){
                            mBtnCancel.setVisibility(View.VISIBLE);
                        }else{
                            // Unlike the artist level, emptying the query at the album level also
                            // hides the keyboard.
                            mBtnCancel.setVisibility(View.GONE);
                            imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
                        }
                    }else {
                        if(text != null && text.length() != 0){
                            mBtnCancel.setVisibility(View.VISIBLE);
                        }else {
                            mBtnCancel.setVisibility(View.GONE);
                            imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
                        }
                    }
                }
            });

            search.setOnEditorActionListener(new OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {
                    imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
                    return false;
                }
            });
        }else if(nIndex ==2){
            mBtnCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    search.getText().clear();
                    imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
                }
            });

            search.addTextChangedListener(new TextWatcher () {

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                    String text = search.getText().toString().toLowerCase(Locale.getDefault());
                    // There is no null check here, so this watcher relies on updateAllSong having
                    // created adapter before any text change.
                    adapter.filter(text);
                    if(text != null && text.length() != 0){
                        mBtnCancel.setVisibility(View.VISIBLE);
                    }else{
                        mBtnCancel.setVisibility(View.GONE);
                        imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
                    }
                }
            });

            search.setOnEditorActionListener(new OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {
                    imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
                    return false;
                }
            });
        }
        return m_viewGroupMain;
    }

    /**
     * Enters level 0. It must be called after onCreateView, because it touches mLayoutSearch,
     * mTxtTitle, indexlistView and, through getArtistInfo, mContext.
     */
    public void initArtist(){

        mLayoutSearch.setVisibility(View.VISIBLE);
        // Stores 302 under the "BrowserServerMode" preference key through
        // setAllServerSettingValue.
        setAllServerSettingValue(302);
        layoutView(false);
        nIndex = 0;
        mTxtTitle.setText("Artist");
        // A fresh list each call keeps repeated entries into level 0 from appending duplicate
        // artists to an old list.
        arrContentInfoArtist = new ArrayList<ContentItem>();
        getArtistInfo();
        // The adapter is created after getArtistInfo has filled the list, so it starts with every
        // artist.
        mBrowserContentAdapter = new GenersAdapter(getActivity(), arrContentInfoArtist);
        indexlistView.setAdapter(mBrowserContentAdapter);

    }

    /**
     * Passing true shows the plain list used by the album and track levels; passing false shows
     * the indexed artist list. Exactly one of the two frames is visible afterwards.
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
     * Enters level 1 for one artist. onItemClick at level 0 passes where as "artist=? ) GROUP BY (
     * album_id" and whereVal as {artist}, so each album appears once.
     */
    public void updateAlbum(String name, String where, String[] whereVal) {

        // The search box is cleared before nIndex changes, so the new level starts unfiltered. The
        // clear fires whatever text watchers are already attached.
        search.getText().clear();
        imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
        mLayoutSearch.setVisibility(View.VISIBLE);
        layoutView(true);
        // Kept so that a tap at this level can rerun exactly the query that built the list, since
        // it looks up the tapped row by position.
        mAlbumID = where;
        mAlbumVal = whereVal;
        nIndex = 1;
        mTxtTitle.setText(name);
        arrContentInfoAlbum = new ArrayList<ContentItem>();
        getAlbumInfo(where,whereVal);
        mBrowserAlbumContentAdapter = new AMcnt_BrowserContentAlbum(getActivity(), arrContentInfoAlbum);
        mListview.setAdapter(mBrowserAlbumContentAdapter);
        mBrowserAlbumContentAdapter.notifyDataSetChanged();

    }

    /**
     * Enters level 2. In practice where is "album=?" and whereVal holds the album name taken from
     * the tapped album row.
     */
    public void updateAllSong(String name, String where, String[] whereVal) {

        search.getText().clear();
        imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
        mLayoutSearch.setVisibility(View.VISIBLE);
        layoutView(true);
        nIndex = 2;
        mTxtTitle.setText(name);
        arrContentInfo = new ArrayList<ContentItem>();
        // COUNTRIES is rebuilt from arrContentInfo so that select mode can insert its placeholder
        // at index 0 without shifting arrContentInfo, which playback indexes by position.
        COUNTRIES = new ArrayList<ContentItem>();
        getAllSong(where,whereVal);
        for(int i = 0; i < arrContentInfo.size(); i++)
        {
            COUNTRIES.add(arrContentInfo.get(i));
        }
        adapter = new AMcnt_BrowserContent(getActivity(), COUNTRIES);
        mListview.setAdapter(adapter);

        // With no matching tracks the add button keeps whatever visibility it had; the album-level
        // click then shows it anyway after this method returns.
        if(arrContentInfo.size() > 0){
            mBtnAdd.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();

    }

    /**
     * Fills arrContentInfoArtist with one row per artist. There is no sort order, so the rows come
     * in the provider's order, and onItemClick reruns this same query and relies on getting that
     * same order.
     */
    private void getArtistInfo(){

        // Because rows are grouped by artist, _ID and ALBUM_ID come from one row of each artist's
        // group as SQLite picks it; they are not aggregated.
        String[] proj = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID};

        // the selection closes the WHERE clause early to group the rows by artist
        Cursor musicCusor = mContext.getContentResolver().query(
                Media.EXTERNAL_CONTENT_URI,
                proj,
                MediaStore.Audio.Media.ARTIST+" not null ) GROUP BY ( "+Audio.Media.ARTIST+" collate nocase",
                null,
                null);

        // A null cursor or an empty result leaves the list empty, and the adapter then shows
        // nothing.
        if (musicCusor != null && musicCusor.moveToFirst()) {
            int idCol = musicCusor.getColumnIndex(MediaStore.MediaColumns._ID);
            int albumIDCol = musicCusor.getColumnIndex(Media.ALBUM_ID);
            int musicTitleCol = musicCusor.getColumnIndex(Media.ARTIST);
            do {

                String musicID = musicCusor.getString(idCol);
                String albumID = musicCusor.getString(albumIDCol);
                String musicTitle = musicCusor.getString(musicTitleCol);
                // Uses the same five-argument form as getAlbumInfo, with an empty string where
                // that method passes the album name.
                ContentItem contentInfo = new ContentItem(1,musicID,albumID,"",musicTitle);
                arrContentInfoArtist.add(contentInfo);
            }
            while (musicCusor.moveToNext());
        }
    }

    /**
     * Runs the selection built in onItemClick, which groups by album ID so each album appears
     * once, sorted by album name. The album-level branch of onItemClick reruns it with the stored
     * mAlbumID and mAlbumVal and picks a row by its unfiltered position, so both must keep the
     * same arguments and sort order.
     */
    private void getAlbumInfo( String where, String[] whereVal){

        String[] proj = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID};

        Cursor musicCusor = mContext.getContentResolver().query(
                Media.EXTERNAL_CONTENT_URI,
                proj,
                where,
                whereVal,
                MediaStore.Audio.Media.ALBUM);

        // With no matching rows the album list stays empty, and the track level cannot be reached
        // from it.
        if (musicCusor != null && musicCusor.moveToFirst()) {
            int musicIDCol = musicCusor.getColumnIndex(MediaStore.MediaColumns._ID);
            int albumIDCol = musicCusor.getColumnIndex(Media.ALBUM_ID);
            int musicTitleCol = musicCusor.getColumnIndex(Media.ARTIST);
            int albumCol = musicCusor.getColumnIndex(Media.ALBUM);
            do {
                String musicID = musicCusor.getString(musicIDCol);
                String albumID = musicCusor.getString(albumIDCol);
                String musicTitle = musicCusor.getString(musicTitleCol);
                String album = musicCusor.getString(albumCol);
                // The artist stored here is what the back button later reads from the first album
                // to restore the artist title.
                ContentItem contentInfo = new ContentItem(1,musicID,albumID,album,musicTitle);
                arrContentInfoAlbum.add(contentInfo);
            }
            while (musicCusor.moveToNext());
        }
    }

    /**
     * Fills arrContentInfo with one item per track matching the selection, ordered by the TRACK
     * column. For each track it also runs a second query on the Albums table to find an album-art
     * path, so the cost grows with one extra query per track.
     */
    public void getAllSong( String where, String[] whereVal){

        String[] proj = { MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.YEAR};
        // Projection for the per-track album-art lookup; only the ALBUM_ART column is read from
        // it.
        String[] proj3 = {
                Audio.Media._ID,
                MediaStore.Audio.Albums.ALBUM_ART,
                Media.ALBUM };
        String musicTitle, singer, album, displaytype;
        Cursor musicCursor = mContext.getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
                proj, where, whereVal, MediaStore.Audio.Media.TRACK);

        if (musicCursor != null && musicCursor.moveToFirst()) {
            String albumarturi = null;
            int musicIDCol = musicCursor.getColumnIndex(MediaStore.MediaColumns._ID);
            int albumIDCol = musicCursor.getColumnIndex(Media.ALBUM_ID);
            int albumCol = musicCursor.getColumnIndex(Media.ALBUM);
            int musicTitleCol = musicCursor.getColumnIndex(Media.TITLE);
            int singerCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
            int dataCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            musicCursor.getColumnIndex(MediaStore.Audio.Media.YEAR);
            int displayTypeCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);

            do {

                String	name;
                String musicID = musicCursor.getString(musicIDCol);
                String albumID = musicCursor.getString(albumIDCol);
                album = musicCursor.getString(albumCol);
                musicTitle = musicCursor.getString(musicTitleCol);
                singer = musicCursor.getString(singerCol);
                name = musicCursor.getString(dataCol);

                // The extension is whatever follows the last dot of the DATA path:
                // "/music/a.b/song.dcf" gives "dcf". A path with no dot gives lastIndexOf -1, so
                // substring(0) returns the whole path, which does not match and falls back to the
                // MIME type.
                int len = name.lastIndexOf('.');
                String strExtName = name.substring(len+1);
                // Only the exact spellings "dcf" and "DCF" match; "Dcf" keeps the MIME type from
                // the cursor.
                if(strExtName.equals("dcf") || strExtName.equals("DCF")){
                    displaytype = "dcf";
                }else displaytype = musicCursor.getString(displayTypeCol);

                // Album art is matched by album name, not album id, so every album with that name
                // in the Albums table is a candidate.
                String where2 ="album=?";
                String[] whereVal2 = {musicCursor.getString(musicCursor.getColumnIndex(Media.ALBUM))};
                Cursor	musicCursorAlbumArt = getActivity().getContentResolver().query(
                        MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                        proj3,
                        where2,
                        whereVal2,
                        null);
                int albumartUriCol = musicCursorAlbumArt.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);

                // When several album rows match, the last one's ALBUM_ART wins. When none match,
                // albumarturi keeps the value from the previous track, because it is declared
                // outside the per-track loop.
                if (musicCursorAlbumArt.moveToFirst()) {
                    do {
                        {
                            albumarturi = musicCursorAlbumArt.getString(albumartUriCol);
                        }
                    }
                    while (musicCursorAlbumArt.moveToNext());
                }
                musicCursorAlbumArt.close();
                // Built with setters rather than the five-argument constructor used at the other
                // levels. Local mode 1 and item class 8 are written explicitly.
                ContentItem info = new ContentItem();
                info.setLocalMode(1);
                info.setItemClass(8);
                info.setId(musicID);
                info.setAlbum(album);
                // The album id goes into the album-art field, and the path found above goes
                // separately into the album-art URI field.
                info.setAlbumArt(albumID);
                info.setAlbumArtUri(albumarturi);
                info.setTitle(musicTitle);
                info.setArtist(singer);
                // The publisher field carries the display type: "dcf" for matching files,
                // otherwise the MIME type.
                info.setPublisher(displaytype);
                info.setURI(name);
                arrContentInfo.add(info);
            }
            while (musicCursor.moveToNext());
        }
        musicCursor.close();
    }

    /**
     * Turns a millisecond count given as a string into "HH:MM:SS". null, "" and "0" give
     * "00:00:00", and text that Integer.parseInt rejects, including values beyond int range,
     * throws NumberFormatException.
     */
    public String getDuration(String duration) {
        String s = "";
        if (duration == null || duration.equals("") || duration.equals("0")) {
            s ="00:00:00";
        } else {
            // Worked example: "3725000" gives sec 3725, hour 1, min 2, sec 5.
            int sec = Integer.parseInt(duration) / 1000;
            int hour = (sec / 60) / 60;
            int min = (sec / 60) % 60;
            sec = (sec % 60) % 60;
            if (hour > 0) {
                // "%2d" pads the hour to width two with a space, so 3725000 ms becomes " 1:02:05",
                // while 65000 ms takes the else branch and becomes "00:01:05".
                s = String.format("%2d:%02d:%02d", hour, min, sec);
            } else {
                s = String.format("00:%02d:%02d", min, sec);
            }
        }

        return s;
    }

    /**
     * In select mode it keeps SelectedItemDataManager in step with the list's check state.
     * Otherwise it moves one level down, or at level 2 plays the tapped track.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if(m_bSelectMode == true){
            SelectedItemDataManager manager = SelectedItemDataManager.getInstance();
            // Row 0 is the select-all row. Entry 0 of the manager is negated through
            // changeAllValueTo, and then every row is checked or unchecked to match entry 0.
            if(position == 0) {
                manager.changeAllValueTo(!manager.valueAt(0));
                for (int i = 0; i < adapter.getCount(); i++) {
                    mListview.setItemChecked(i, manager.valueAt(0));
                }

            } else {
                // position 0 is the added "select all" item; sync the other selections
                manager.setValue(0,false);
                mListview.setItemChecked(0, false);
                // Entries in this sparse array are keyed by row position and can be false for rows
                // that were checked and then unchecked, so both values are copied into the
                // manager.
                SparseBooleanArray sba = mListview.getCheckedItemPositions();
                for(int i = 0; i< sba.size(); i++)
                {
                    int DataIndex = sba.keyAt(i);
                    boolean bSelected = sba.valueAt(i);
                    if( bSelected == true){
                        manager.setValue(DataIndex,true);
                    } else {
                        manager.setValue(DataIndex,false);
                    }
                }
            }
        }else{
            // Reruns the getArtistInfo query rather than reading arrContentInfoArtist, so the
            // tapped position indexes cursor rows. Any change to that query or its order must be
            // made in both places.
            if(nIndex == 0){
                String[] proj = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID};

                Cursor musicCusor = mContext.getContentResolver().query(
                        Media.EXTERNAL_CONTENT_URI,
                        proj,
                        MediaStore.Audio.Media.ARTIST+" not null ) GROUP BY ( "+Audio.Media.ARTIST+" collate nocase",
                        null,
                        null);
                // Without a search the list position equals the cursor row. After a search,
                // getSearchId maps the filtered position back to the row.
                int nPos = position;
                if(bSearch)
                    nPos = mBrowserContentAdapter.getSearchId(position);
                // A position past the end of the cursor makes moveToPosition return false, and the
                // tap does nothing.
                if(musicCusor.moveToPosition(nPos)){
                    String name = musicCusor.getString(musicCusor.getColumnIndex(Media.ARTIST));
                    // For artist "X" the provider builds WHERE (artist=X) GROUP BY (album_id),
                    // giving one row per album of that artist.
                    String where = MediaStore.Audio.Media.ARTIST+"=? ) GROUP BY ( "+ MediaStore.Audio.Media.ALBUM_ID;
                    String[] whereVal = {musicCusor.getString(musicCusor.getColumnIndex(Media.ARTIST))};
                    updateAlbum(name,where,whereVal);

                }

            }else if(nIndex == 1){
                String[] proj = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID};

                Cursor musicCusor = mContext.getContentResolver().query(
                        Media.EXTERNAL_CONTENT_URI,
                        proj,
                        mAlbumID,
                        mAlbumVal,
                        MediaStore.Audio.Media.ALBUM);

                // As at the artist level, a position in a search-filtered list is mapped back to
                // its unfiltered row.
                if(musicCusor.moveToPosition(mBrowserAlbumContentAdapter.getSearchId(position))){
                    String name = musicCusor.getString(musicCusor.getColumnIndex(Media.ALBUM));
                    // Tracks are chosen by album name alone, so same-named albums by other artists
                    // contribute their tracks too.
                    String where = MediaStore.Audio.Media.ALBUM+"=?";
                    String[] whereVal = {musicCusor.getString(musicCusor.getColumnIndex(Media.ALBUM))};
                    updateAllSong(name,where,whereVal);
                    // Shown here regardless of how many tracks updateAllSong found.
                    mBtnAdd.setVisibility(View.VISIBLE);
                }
            }else if(nIndex == 2){

                // Publishes arrContentInfo, not COUNTRIES. Outside select mode both hold the same
                // tracks in the same order, so the tapped position is the track's index.
                MainActivity.arrQueueList = arrContentInfo;
                MainActivity.playIndex = position;
                // shuffleContents gets false when the queue fragment's list is empty after init,
                // and true when it is non-empty or null.
                actMain.mFlagQueue.init();

                if (actMain.mFlagQueue.m_arrQueueList != null)
                {
                    if (0 == actMain.mFlagQueue.m_arrQueueList.size())
                    {
                        MainActivity.shuffleContents(false);
                    }
                    else
                    {
                        MainActivity.shuffleContents(true);
                    }
                }
                else
                {
                    MainActivity.shuffleContents(true);
                }
                // PlayerDevice 1 resets nSeek and starts the local player; 2 resets nSeekTime and
                // starts the remote player. Any other value shows nothing and starts nothing.
                if(MainActivity.PlayerDevice == 1){
                    actMain.showFlagFragmentViewLeft(0);
                    actMain.mFlagPlayer.nSeek = 0;

                    actMain.mFlagPlayer.playMusic(true);

                }
                else if(MainActivity.PlayerDevice == 2){
                    actMain.showFlagFragmentViewLeft(1);
                    actMain.mFlagRmtPlayer.nSeekTime = 0;

                    actMain.mFlagRmtPlayer.initRmtPlay(true, true);
                }
            }
        }

    }

    /**
     * Clears the search and hands navigation to MainActivity.showFlagFragmentViewRight with 300.
     */
    @Override
    protected void moveToPrevFragment() {
        search.getText().clear();
        actMain.showFlagFragmentViewRight(300);
    }

    /**
     * Dispatches on view id: the search field attaches level-specific listeners, the back button
     * climbs one level, and the add button either opens the export dialog or commits a selection.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Each tap attaches a further TextWatcher for the current level, since
        // addTextChangedListener adds to the ones already attached and every attached watcher runs
        // on each edit. The cancel and editor-action listeners are replaced, because their setters
        // hold one listener each.
        if(viewId == R.id.search_query){

            if(nIndex == 0){

                mBtnCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        search.getText().clear();
                        imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
                    }
                });

                search.addTextChangedListener(new TextWatcher () {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable arg0) {
                        bSearch = true;
                        String text = search.getText().toString().toLowerCase(Locale.getDefault());
                        // No null guard here: it relies on initArtist having created
                        // mBrowserContentAdapter before the field is tapped at level 0.
                        mBrowserContentAdapter.filter(text);
                        if(text != null && text.length() != 0){
                            mBtnCancel.setVisibility(View.VISIBLE);
                        }else{
                            mBtnCancel.setVisibility(View.GONE);
                        }
                    }
                });

                search.setOnEditorActionListener(new OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
                        return false;
                    }
                });

            }else if(nIndex == 1){
                mBtnCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        search.getText().clear();
                        imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
                    }
                });

                search.addTextChangedListener(new TextWatcher () {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable arg0) {
                        String text = search.getText().toString().toLowerCase(Locale.getDefault());
                        mBrowserAlbumContentAdapter.filter(text);
                        if(text != null && text.length() != 0){
                            mBtnCancel.setVisibility(View.VISIBLE);
                        }else{
                            mBtnCancel.setVisibility(View.GONE);
                            imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
                        }
                    }
                });

                search.setOnEditorActionListener(new OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
                        return false;
                    }
                });
            }else if(nIndex == 2){
                mBtnCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        search.getText().clear();
                        imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
                    }
                });

                search.addTextChangedListener(new TextWatcher () {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable arg0) {
                        String text = search.getText().toString().toLowerCase(Locale.getDefault());
                        adapter.filter(text);
                        if(text != null && text.length() != 0){
                            mBtnCancel.setVisibility(View.VISIBLE);
                        }else{
                            mBtnCancel.setVisibility(View.GONE);
                            imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
                        }
                    }
                });

                search.setOnEditorActionListener(new OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
                        return false;
                    }
                });
            }


        }
        else if (viewId == R.id.playlist_back_btn) {

            // Back from the track level: leaves select mode if it is active, then restores the
            // album list. The checked tracks are not added anywhere on this path.
            if(nIndex == 2){

                search.getText().clear();
                imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
                mLayoutSearch.setVisibility(View.VISIBLE);
                mBtnAdd.setVisibility(View.GONE);
                if(m_bSelectMode == true){
                    ArrayList<ContentItem> arrUserSelectedMusic = new ArrayList<ContentItem>();
                    SparseBooleanArray sba = mListview.getCheckedItemPositions();
                    if(sba.size() != 0){
                        int idx = 0;
                        // Sparse array keys are ascending, so a checked select-all row can only be
                        // key 0 at index 0, and skipping it keeps the placeholder out of the
                        // collected tracks.
                        if( sba.keyAt(0) == 0 ) idx = 1;
                        for( ; idx < sba.size(); idx++)
                        {
                            int dataIdx = sba.keyAt(idx);
                            boolean bSelected = sba.valueAt(idx);

                            if( bSelected == true){
                                ContentItem userSelectedMusic = adapter.getItem(dataIdx);
                                arrUserSelectedMusic.add(userSelectedMusic);
                            }
                        }
                        queuelist = false;
                        // clearChoices resets the check state, and the loop also unchecks each
                        // currently attached child position.
                        mListview.clearChoices();
                        for( int i = 0; i < mListview.getChildCount(); ++i) {
                            mListview.setItemChecked( i, false);
                        }
                        // The switch back to CHOICE_MODE_NONE is posted, so it runs on a later
                        // pass of the UI thread's queue after this handler returns.
                        mListview.post( new Runnable() {
                            @Override
                            public void run() {
                                mListview.setChoiceMode( AbsListView.CHOICE_MODE_NONE);
                            }
                        });
                        // Removes the "Select All Songs" placeholder added by
                        // changeQueuelistSelectMode; the size check skips the removal on an empty
                        // list.
                        if(COUNTRIES.size() != 0)
                            COUNTRIES.remove(0);
                        adapter.notifyDataSetChanged();
                        // Inside this branch m_bSelectMode was true, so the toggle always leaves
                        // select mode.
                        m_bSelectMode =  !m_bSelectMode;
                        mBtnAdd.setSelected(m_bSelectMode);

                        SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
                        SelectedItemDataManagerBrowser.getInstance().removeAllData();
                    }else{
                        if(COUNTRIES.size() != 0)
                            COUNTRIES.remove(0);
                        queuelist = false;
                        adapter.notifyDataSetChanged();
                        m_bSelectMode =  !m_bSelectMode;
                        mBtnAdd.setSelected(m_bSelectMode);
                        SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
                        SelectedItemDataManagerBrowser.getInstance().removeAllData();
                    }

                }
                layoutView(true);
                // The title comes from the artist stored on the first album row, and a new adapter
                // over the kept album list drops any album filter.
                mTxtTitle.setText(arrContentInfoAlbum.get(0).getArtist());
                mBrowserAlbumContentAdapter = new AMcnt_BrowserContentAlbum(getActivity(), arrContentInfoAlbum);
                mListview.setAdapter(mBrowserAlbumContentAdapter);
                nIndex = 1;
            }else if(nIndex == 1){
                search.getText().clear();
                imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
                mTxtTitle.setText("Artist");
                layoutView(false);
                mBtnAdd.setVisibility(View.GONE);
                // A new adapter starts unfiltered, but bSearch stays true, so artist clicks still
                // go through getSearchId.
                mBrowserContentAdapter = new GenersAdapter(getActivity(), arrContentInfoArtist);
                indexlistView.setAdapter(mBrowserContentAdapter);
                nIndex = 0;
            }else{
                search.getText().clear();
                layoutView(false);
                imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
                moveToPrevFragment();
            }

        } else if (viewId == R.id.playlist_add_btn) {
            // In select mode the add press commits or cancels the selection; outside it, the press
            // opens the export options.
            if(m_bSelectMode == true){

                // Queue path: collects the checked tracks, leaves select mode, stores the tracks
                // with insertMusic and appends them to the queue fragment's list.
                if(queuelist){
                    ArrayList<ContentItem> arrUserSelectedMusic = new ArrayList<ContentItem>();
                    ArrayList<ContentItem> arrQueueSelectedMusic = new ArrayList<ContentItem>();
                    SparseBooleanArray sba = mListview.getCheckedItemPositions();
                    if(sba.size() != 0){
                        int idx = 0;
                        if( sba.keyAt(0) == 0 ) idx = 1;
                        for( ; idx < sba.size(); idx++)
                        {
                            int dataIdx = sba.keyAt(idx);
                            boolean bSelected = sba.valueAt(idx);

                            if( bSelected == true){
                                // getItem is called before the placeholder is removed, so the
                                // checked position indexes the adapter with the placeholder at 0.
                                // Checked rows {0, 2, 5} skip 0 and take rows 2 and 5, which are
                                // arrContentInfo[1] and [4].
                                ContentItem userSelectedMusic = adapter.getItem(dataIdx);
                                arrUserSelectedMusic.add(userSelectedMusic);
                            }
                        }

                        for(int i =0; i < arrUserSelectedMusic.size(); i++){

                            ContentItem userSelectedMusic = arrUserSelectedMusic.get(i);

                            arrQueueSelectedMusic.add(userSelectedMusic);

                        }

                        mListview.clearChoices();
                        for( int i = 0; i < mListview.getChildCount(); ++i) {
                            mListview.setItemChecked( i, false);
                        }
                        mListview.post( new Runnable() {
                            @Override
                            public void run() {
                                mListview.setChoiceMode( AbsListView.CHOICE_MODE_NONE);
                            }
                        });
                        // The removal must come after collecting; removing first would shift every
                        // remaining row down by one.
                        if(COUNTRIES.size() != 0)
                            COUNTRIES.remove(0);
                        adapter.notifyDataSetChanged();
                        m_bSelectMode =  !m_bSelectMode;
                        mBtnAdd.setSelected(m_bSelectMode);
                        mBtnAdd.setVisibility(View.VISIBLE);
                        SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
                        SelectedItemDataManagerBrowser.getInstance().removeAllData();

                        // The tracks are written with insertMusic here as well, without a playlist
                        // id being set on this path.
                        IGDBManager.sharedDBManager(getActivity()).insertMusic(arrUserSelectedMusic);
                        queuelist = false;

                        // Both branches append the selection to actMain.mFlagQueue.m_arrQueueList
                        // and refresh its adapter. The empty-queue branch also replaces
                        // queueSendTo with a new empty list.
                        if(actMain.mFlagQueue.m_arrQueueList.size() > 0){

                            for(int i = 0; i < arrQueueSelectedMusic.size(); i++){
                                actMain.mFlagQueue.m_arrQueueList.add(arrQueueSelectedMusic.get(i));
                            }
                            actMain.mFlagQueue.m_adapter.notifyDataSetChanged();

                        }else{

                            queueSendTo = new ArrayList<ContentItem>();

                            for(int i = 0; i < arrQueueSelectedMusic.size(); i++){
                                actMain.mFlagQueue.m_arrQueueList.add(arrQueueSelectedMusic.get(i));
                            }

                            actMain.mFlagQueue.m_adapter.notifyDataSetChanged();
                        }

                        // The "Completed" dialog appears only when at least one track was
                        // collected.
                        if(arrUserSelectedMusic.size() > 0)
                            setTitleDialog("Completed");

                        // A new adapter over COUNTRIES, which no longer holds the placeholder,
                        // starts the list unfiltered and unchecked.
                        adapter = new AMcnt_BrowserContent(getActivity(), COUNTRIES);
                        mListview.setAdapter(adapter);
                    }else{
                        if(COUNTRIES.size() != 0)
                            COUNTRIES.remove(0);
                        queuelist = false;
                        adapter.notifyDataSetChanged();
                        m_bSelectMode =  !m_bSelectMode;
                        mBtnAdd.setSelected(m_bSelectMode);
                        mBtnAdd.setVisibility(View.VISIBLE);
                        SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
                        SelectedItemDataManagerBrowser.getInstance().removeAllData();

                    }

                }else{
                    // Playlist path: the target is whichever playlist PlaylistManager has
                    // selected, as set by the existing-playlist or new-playlist dialog before
                    // select mode began.
                    ArrayList<ContentItem> arrUserSelectedMusic = new ArrayList<ContentItem>();
                    SparseBooleanArray sba = mListview.getCheckedItemPositions();
                    if(sba.size() != 0){
                        int idx = 0;
                        if( sba.keyAt(0) == 0 ) idx = 1;
                        for( ; idx < sba.size(); idx++)
                        {
                            int dataIdx = sba.keyAt(idx);
                            boolean bSelected = sba.valueAt(idx);

                            if( bSelected == true){
                                ContentItem userSelectedMusic = adapter.getItem(dataIdx);
                                arrUserSelectedMusic.add(userSelectedMusic);
                            }
                        }

                        // getSelectedPlaylist is read once, and its id is used for every track
                        // collected in this press.
                        PlaylistManager PLM = PlaylistManager.getPlaylistManager();
                        Playlist selectedPlaylist = PLM.getSelectedPlaylist();

                        for(int i =0; i < arrUserSelectedMusic.size(); i++){
                            ContentItem userSelectedMusic = arrUserSelectedMusic.get(i);

                            // These are the same ContentItem objects held by COUNTRIES and
                            // arrContentInfo, so the playlist id and time stamp stay on them after
                            // the insert.
                            userSelectedMusic.setPlaylistId(selectedPlaylist.getPlaylistId());
                            userSelectedMusic.setMiAddedID(BaseUtil.getCurrTimeToMillis());

                        }

                        mListview.clearChoices();
                        for( int i = 0; i < mListview.getChildCount(); ++i) {
                            mListview.setItemChecked( i, false);
                        }
                        mListview.post( new Runnable() {
                            @Override
                            public void run() {
                                mListview.setChoiceMode( AbsListView.CHOICE_MODE_NONE);
                            }
                        });
                        if(COUNTRIES.size() != 0)
                            COUNTRIES.remove(0);
                        adapter.notifyDataSetChanged();
                        m_bSelectMode =  !m_bSelectMode;
                        mBtnAdd.setSelected(m_bSelectMode);
                        mBtnAdd.setVisibility(View.VISIBLE);

                        SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
                        SelectedItemDataManagerBrowser.getInstance().removeAllData();

                        IGDBManager.sharedDBManager(getActivity()).insertMusic(arrUserSelectedMusic);
                        if(arrUserSelectedMusic.size() > 0)
                            setTitleDialog("Completed");

                        adapter = new AMcnt_BrowserContent(getActivity(), COUNTRIES);
                        mListview.setAdapter(adapter);
                    }else{
                        if(COUNTRIES.size() != 0)
                            COUNTRIES.remove(0);
                        adapter.notifyDataSetChanged();
                        m_bSelectMode =  !m_bSelectMode;
                        mBtnAdd.setSelected(m_bSelectMode);
                        mBtnAdd.setVisibility(View.VISIBLE);
                        SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
                        SelectedItemDataManagerBrowser.getInstance().removeAllData();

                    }
                }

            }else{
                // Outside select mode the add button only opens the dialog; the selection itself
                // starts from one of the dialog's choices.
                showExportOption();
            }

        }

    }

    /**
     * Offers three destinations. Existing and new playlist each lead through their own dialog into
     * select mode, and queue sets queuelist and enters select mode directly. Each path receives AD
     * so that it can dismiss this dialog.
     */
    public void showExportOption(){

        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        final AlertDialog AD = ADB.create();


        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE );
        final View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);

        TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);

        Button existPlaylistBtn = (Button) customView.findViewById(R.id.dialog_list_btn_exist_playlist);
        Button newPlaylistBtn = (Button) customView.findViewById(R.id.dialog_list_btn_new_playlist);
        Button queuePlaylistBtn = (Button) customView.findViewById(R.id.dialog_list_btn_queue_playlist);
        Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);


        titleTextView.setText("Add to");
        existPlaylistBtn.setVisibility(View.VISIBLE);
        // Button labels come from ExportOption.toArray at indexes 0, 1 and 2, so those indexes
        // must keep that order.
        existPlaylistBtn.setText(ExportOption.toArray(getActivity())[0]);
        newPlaylistBtn.setVisibility(View.VISIBLE);
        newPlaylistBtn.setText(ExportOption.toArray(getActivity())[1]);
        existPlaylistBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupExportToExistPlaylist(AD);
            }
        });

        newPlaylistBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupExportToNewPlayList(AD);
            }
        });

        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AD.dismiss();
            }
        });

        queuePlaylistBtn.setVisibility(View.VISIBLE);
        queuePlaylistBtn.setText(ExportOption.toArray(getActivity())[2]);
        queuePlaylistBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // queuelist is set before entering select mode, so the next add press takes the
                // queue path.
                queuelist = true;
                changeQueuelistSelectMode(AD);
            }
        });

        // show() creates the dialog and installs AlertDialog's own layout, so setContentView is
        // called afterwards to replace that layout with customView.
        AD.show();
        AD.setContentView(customView);

    }

    /**
     * Reloads the playlists from the database into PlaylistManager and lists their titles. Picking
     * one selects it and enters select mode; with none stored, a notice dialog is shown instead.
     */
    private void showPopupExportToExistPlaylist(DialogInterface dialog){

        dialog.dismiss();
        final PlaylistManager PLM = PlaylistManager.getPlaylistManager();

        // Playlists are read from IGDBManager each time, so playlists created elsewhere appear
        // without extra state here.
        ArrayList<ContentList> arrPlaylist = IGDBManager.sharedDBManager(getActivity()).getAllList(ContentListType.ePlaylistType);

        PLM.addList(arrPlaylist);

        String[] arrListTitle = new String[arrPlaylist.size()];
        for(int i = 0; i<arrPlaylist.size(); i++){

            // Each entry of the playlist-type list is cast to Playlist; an entry of another type
            // throws ClassCastException.
            Playlist listObj = (Playlist) arrPlaylist.get(i);
            arrListTitle[i] = listObj.getTitle();

        }

        if(arrListTitle.length == 0){

            AlertDialog.Builder Ad = new AlertDialog.Builder(getActivity());
            final AlertDialog NewAlert = Ad.create();


            LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE );
            View customView = inflater.inflate(R.layout.layout_dialog_exit, null);

            TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_exit_title);
            Button positiveButton = (Button) customView.findViewById(R.id.dialog_exit_btn_positive);
            Button negativeButton = (Button) customView.findViewById(R.id.dialog_exit_btn_negative);

            titleTextView.setText("You don't have any Playlist");
            negativeButton.setVisibility(View.GONE);


            positiveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewAlert.dismiss();
                }
            });


            NewAlert.show();
            NewAlert.setContentView(customView);

        }else{

            AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
            final AlertDialog AD = ADB.create();


            LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE );
            final View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);

            TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
            titleTextView.setText(R.string.ExportToExistPlaylistTitle);
            Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);

            ListView listView = (ListView) customView.findViewById(R.id.dialog_list_listview);
            listView.setVisibility(View.VISIBLE);
            // Rows appear in arrPlaylist order, and the tapped position is handed to
            // setSelectedPlaylist as an index.
            listView.setAdapter(new ArrayAdapter<String>(getActivity(),R.layout.layout_playlist_list_item_text,R.id.playlist_item_txt,arrListTitle));
            listView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View currentView, int position, long lposition) {
                    PLM.setSelectedPlaylist(position);
                    changeQueuelistSelectMode(AD);
                }
            });

            cancelBtn.setOnClickListener(new OnClickListener() {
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
     * Asks for a name, creates and stores a playlist if none with that key exists, selects it and
     * enters select mode. An empty name or an existing match shows a notice dialog instead.
     */
    private void showPopupExportToNewPlayList(DialogInterface dialog){

        dialog.dismiss();

        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        final AlertDialog AD = ADB.create();

        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE );
        final View customView = inflater.inflate(R.layout.layout_dialog_playlist, null);

        final EditText input = (EditText) customView.findViewById(R.id.dialog_playlist_edittext);
        Button positiveButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_positive);
        Button negativeButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_negative);

        positiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable E = input.getText();
                String UserInputString = E.toString();

                // The name is required to be non-empty; an empty name dismisses the dialog and
                // shows a notice.
                if (!UserInputString.equals("") && (UserInputString != null) && (UserInputString.length() != 0) ) {

                    // The existence check looks the name up by its String.hashCode, so names are
                    // compared by hash value: "Aa" and "BB" both give 2112 and match each other.
                    ContentList oldList = IGDBManager.sharedDBManager(getActivity()).getList(UserInputString.hashCode(), ContentListType.ePlaylistType);

                    if ( oldList == null ) {
                        PlaylistManager PLM = PlaylistManager.getPlaylistManager();
                        PLM.addList(UserInputString);
                        // The new playlist is taken as the last one in PlaylistManager after
                        // addList, stored with insertList, and then selected by its index.
                        int newPlaylistId = PLM.getListCount() - 1;
                        Playlist createdList = (Playlist) PLM.getListAt(newPlaylistId);

                        IGDBManager.sharedDBManager(getActivity()).insertList(createdList);
                        int selectedPlaylistId = PLM.getIndexOf(createdList);
                        PLM.setSelectedPlaylist(selectedPlaylistId);

                        changeQueuelistSelectMode(AD);
                    } else {
                        // On a match nothing is created or selected, and select mode is not
                        // entered.
                        setTitleMessageDialog("Notice", "Same playlist name exist");
                    }

                    imm.hideSoftInputFromWindow(search.getWindowToken(), 0);

                    AD.dismiss();


                }else{

                    AD.dismiss();
                    setTitleMessageDialog("Notice","Please enter playlist name");
                    imm.hideSoftInputFromWindow(search.getWindowToken(), 0);

                }
            }
        });

        negativeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
                AD.dismiss();
            }
        });

        AD.show();
        AD.setContentView(customView);
        // AlertDialog sets FLAG_ALT_FOCUSABLE_IM when its built view has no text editor, which
        // keeps the soft keyboard away. Clearing the flags after setContentView lets the name
        // field take focus, and SOFT_INPUT_STATE_ALWAYS_VISIBLE then shows the keyboard at once.
        AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }

    /**
     * Requires the track level, since it changes COUNTRIES and adapter. With 12 tracks the list
     * gains the placeholder at row 0, the manager is sized 13, and track i sits at row i + 1 until
     * the placeholder is removed.
     */
    private void changeQueuelistSelectMode(DialogInterface dialog){

        dialog.dismiss();
        mBtnAdd.setVisibility(View.VISIBLE);
        m_bSelectMode = true;
        mBtnAdd.setSelected(m_bSelectMode);
        // Multiple-choice mode makes the list keep the checked positions that onItemClick and the
        // add and back handlers read.
        mListview.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        ContentItem item = new ContentItem();
        item.setTitle("Select All Songs");
        item.setAlbumArt("");
        item.setAlbumFileName("Select All Songs");
        // The placeholder goes into COUNTRIES only, so arrContentInfo and playback indexes stay
        // unchanged.
        COUNTRIES.add(0, item);
        adapter.notifyDataSetChanged();

        SelectedItemDataManager manager = SelectedItemDataManager.getInstance();
        // The manager is sized from the adapter count after the insert, so its entry 0 belongs to
        // the select-all row.
        manager.initSelectedItemData(adapter.getCount());

    }

    /**
     * Reuses the list-dialog layout as a message box: the message view is shown and the cancel
     * button, relabelled "OK", is the only action.
     */
    public void setTitleMessageDialog(String title,String message) {
        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        final AlertDialog AD = ADB.create();

        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE );
        final View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);

        TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
        TextView messageTextView = (TextView) customView.findViewById(R.id.dialog_list_message);
        messageTextView.setVisibility(View.VISIBLE);
        Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);
        cancelBtn.setText("OK");

        titleTextView.setText(title);
        messageTextView.setText(message);

        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AD.dismiss();
            }
        });

        AD.show();
        AD.setContentView(customView);

    }

    /**
     * Same layout as setTitleMessageDialog but with the title only and no message view.
     */
    public void setTitleDialog(String title) {
        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        final AlertDialog AD = ADB.create();

        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE );
        final View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);

        TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
        Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);
        cancelBtn.setText("OK");

        titleTextView.setText(title);

        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AD.dismiss();
            }
        });

        AD.show();
        AD.setContentView(customView);

    }
    /**
     * Writes the given int under "BrowserServerMode" in a fixed preferences file, opened with mode
     * 0, which is Context.MODE_PRIVATE.
     */
    private void setAllServerSettingValue(int a_bEditMode){

        SharedPreferences		SP = getActivity().getSharedPreferences("MconnectHDPrefName", 0);
        SharedPreferences.Editor	SPE = SP.edit();
        SPE.putInt("BrowserServerMode", a_bEditMode);

        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        SPE.commit();
    }

}
