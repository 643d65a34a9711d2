/*
 * Loads one artist's albums, tracks or similar artists in pages and shows them in a two-column
 * RecyclerView grid. onCreate asks for the favourite ids and the first 20 items. Each response is
 * parsed into VeltabexItem rows, which addCellOnUiThread appends to arrNewRelease on the main
 * thread. Scrolling to the last row makes mMainHandler call reloadData for the next 50, until
 * nIndex reaches the total the server reported. mMainHandler, built in onCreateView, runs the UI
 * work: info menus, playlist pickers, list refreshes and playback, which hands ContentItem lists
 * to MainActivity's handler. Row taps open album or artist fragments through the parent
 * BaseContainerFragment.
 */
package com.veltabex.artist;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovan.ContentItem;
import com.torvovan.DLog;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.fragment.BaseContainerFragment;
import com.veltabex.FavoriteIds;
import com.veltabex.VeltabexCallBack;
import com.veltabex.VeltabexItem;
import com.veltabex.VeltabexSession;
import com.veltabex.SimpleDividerItemDecoration;
import com.veltabex.album.Veltabex_Album;
import com.veltabex.playlist.VeltabexPlaylistAdapter;
import com.veltabex.sidemenu.Veltabex_RightSideViewController;
import com.veltabex.sidemenu.Veltabex_RightSideViewControllerAdatper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged list for one artist: albums, tracks or similar artists, chosen by nVeltabexType. All rows
 * live in arrNewRelease and more pages load as the list is scrolled.
 */
public class Veltabex_Artist_more extends Fragment {

    private static final String TAG = "Veltabex_Menu_Playlists_Playlist";
    /**
     * What codes for mMainHandler: NOTIFYDATASETCHANGED redraws every row, and
     * NOTIFYDATASETCHANGED_MORE starts the next page load unless one is already running.
     */
    private static final int NOTIFYDATASETCHANGED = 0xAB00;
    private static final int NOTIFYDATASETCHANGED_MORE = 0xAB01;

    /**
     * Root of the inflated layout. onCreateView returns it, and every view lookup in this fragment
     * searches inside it.
     */
    private ViewGroup mViewGroup = null;
    private RecyclerView recyclerview = null;

    /**
     * Full-screen loading overlay. getProgress shows or hides it from bProgressDisable.
     */
    private FrameLayout mProgressLoading = null;
    /**
     * True means the spinner should be hidden. stopActivity and startActivity set it before
     * getProgress applies it, so the flag is still right if the view does not exist yet.
     */
    private boolean bProgressDisable = false;

    private Button mBtnNaviLeft1, mBtnNaviLeft2, mBtnNaviRight1 = null;
    private Button mBtnNaviRight2 = null;
    private TextView mTxtNaviTitle = null;

    /**
     * Created in onCreateView, so it is null while the first page request from onCreate is in
     * flight. The load callbacks check it for null before sending, and onScrollListener uses it
     * without a check.
     */
    public Handler mMainHandler = null;

    /**
     * Two spans. The span lookup in onCreateView decides which rows take one column and which take
     * both.
     */
    GridLayoutManager gridLayoutManager = null;

    /**
     * Screen width taken from MainActivity. onBindViewHolder sizes album and artist cells to half
     * of it and the header cell to the full width.
     */
    int colWidth = 0;

    /**
     * Selects the list kind: 0 loads "albums" through artistService_get, 1 loads "tracks" through
     * the same call, and 2 loads similar artists through artistService_getSimilarartists.
     */
    int nType = 0;

    /**
     * The app id and artist id are kept after the first load because loadRefreshTableData reuses
     * them for every later page.
     */
    String str_app_id = null;
    String str_type = null;
    String str_artistId = null;
    String strNaviTitle = null;

    /**
     * Starts true in onCreate and is set false whenever a row or menu opens another fragment. When
     * onCreateView rebuilds the view afterwards, the spinner is then not shown again.
     */
    boolean bViewFirst = true;
    /**
     * True while a next-page load is in flight. The NOTIFYDATASETCHANGED_MORE handler sets it, the
     * parsed or failed-to-parse response clears it, and onScrollListener sends nothing while it is
     * set.
     */
    boolean bUpdateBG = false;

    /**
     * Offset for the next page. It advances by the limit when a request is sent, not when its
     * reply arrives: 20 after the first load, then 70 after the first 50-item page.
     */
    int nIndex = 0;
    /**
     * Item total from the last response's "total" field, and 0 until one arrives.
     * loadRefreshTableData compares nIndex against it to stop paging.
     */
    int totalNumberOfItems = 0;

    /**
     * Every row shown, in display order. The adapter, the span lookup, the click handler and the
     * play-all path all index into it, and only addCellOnUiThread appends to it.
     */
    ArrayList<VeltabexItem> arrNewRelease = null;

    Veltabex_Menu_PlaylistsAdapter adapter = null;

    /**
     * Favourite ids cached by getFavoriteCheck, each tagged 0 for album, 1 for track or 2 for
     * artist. The getFavoriteCheck* methods scan it to choose between the add and delete menu
     * items.
     */
    ArrayList<FavoriteIds> arrFavoriteList;
    String strTrackid;

    boolean bFavoriteMode;
    boolean bTrackAddMode;

    /**
     * Runs before any view exists. It reads the arguments and starts both network requests, so
     * replies can arrive before onCreateView; the rows they carry still land in arrNewRelease, and
     * the handler sends are skipped while mMainHandler is null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bViewFirst = true;

        // The list is created here rather than in onCreateView. The adapter built later then shows
        // rows that arrived before the view existed, and rows survive a view rebuild.
        arrNewRelease = new ArrayList<VeltabexItem>();

        adapter = new Veltabex_Menu_PlaylistsAdapter();

        Bundle bundle = getArguments();
        if (bundle != null) {
            nType = bundle.getInt("nVeltabexType");

            str_app_id = bundle.getString("app_id");
            str_artistId = bundle.getString("artist_id");
            strNaviTitle = bundle.getString("strNaviTitle");

            str_type = bundle.getString("type");

            bFavoriteMode = bundle.getBoolean("favorite");

            // Fetched first so the info menus can show "Delete from Favourites" for ids already
            // saved. Until the reply arrives every check returns false.
            getFavoriteCheck(str_app_id);

            // First page: offset 0, limit 20. Type 2 passes no extra because the similar-artist
            // branch of loadTableData does not send one.
            if (nType == 0)
                loadTableData(str_app_id, str_artistId, "albums", 0, 20);
            else if (nType == 2) {
                loadTableData(str_app_id, str_artistId, null, 0, 20);
            } else if (nType == 1) {
                loadTableData(str_app_id, str_artistId, "tracks", 0, 20);
            }
        }
    }

    /**
     * Builds the view, the grid and the handler. It can run again on the same instance, and each
     * run replaces the adapter and the handler but keeps arrNewRelease and the paging counters.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewGroup = (ViewGroup) inflater.inflate(
                R.layout.layout_tidal_normal_norecyclerview_drawer, container,
                false);

        mProgressLoading = (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);

        mBtnNaviLeft1 = (Button) mViewGroup.findViewById(R.id.btn_left1_navibar);
        mBtnNaviLeft2 = (Button) mViewGroup.findViewById(R.id.btn_left2_navibar);
        mBtnNaviRight1 = (Button) mViewGroup.findViewById(R.id.btn_right1_navibar);
        mBtnNaviRight2 = (Button) mViewGroup.findViewById(R.id.btn_right2_navibar);
        mTxtNaviTitle = (TextView) mViewGroup.findViewById(R.id.txt_center_navibar);

        recyclerview = (RecyclerView) mViewGroup.findViewById(R.id.recycler_view);

        recyclerview.setHasFixedSize(true);
        recyclerview.setFocusable(false);
        // Scrolling to the end of the list triggers the next page through onScrollListener.
        recyclerview.addOnScrollListener(onScrollListener);

        // Only the track list (type 1) gets row dividers. Album and artist lists are two-column
        // grids and get none.
        if (nType == 0 || nType == 2) {
        } else
            recyclerview.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

        colWidth = MainActivity.screenWidth;

        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        gridLayoutManager.setAutoMeasureEnabled(true);

        // Header rows and cell types -1, -2, 3 and 22 span both columns. Albums (0) and similar
        // artists (2) take one column each, so 20 album rows fill 10 grid rows.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads arrNewRelease directly. The list must never hold more rows than the
                // adapter has been told about, which addCellOnUiThread keeps true by adding and
                // notifying in one main-thread step.
                VeltabexItem cell = arrNewRelease.get(position);
                return (cell.getHeader() || cell.getCellType() == -1 || cell.getCellType() == -2 || cell.getCellType() == 3
                        || cell.getCellType() == 22) ? 2 : 1;
            }
        });

        recyclerview.setLayoutManager(gridLayoutManager);

        initSkinNavibar();

        // A fresh adapter over the same arrNewRelease, so a rebuilt view shows every page loaded
        // so far without fetching again.
        adapter = new Veltabex_Menu_PlaylistsAdapter();
        recyclerview.setAdapter(adapter);

        // The spinner shows only on the first build and only while no reply has arrived yet. If
        // the first page came back before the view existed, bProgressDisable is already true and
        // the spinner stays hidden.
        if (bViewFirst && !bProgressDisable)
            startActivity();
        else
            stopActivity();

        // Built with no Looper argument inside onCreateView, so it belongs to the main thread.
        // Network callbacks that post here therefore have their work run on the UI thread.
        mMainHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    // Sent by the navigation bar's info button: opens the favourite menu for the
                    // artist in str_artistId.
                    case 22:
                        navigationInfo();
                        break;

                    // msg.obj is the VeltabexItem of the row whose info button was tapped.
                    case 33:
                        trackInfo(msg.obj);
                        break;

                    // arg1 0 comes from trackInfo and lists playlists for one track. Any other
                    // value shows a picker that adds every loaded track row.
                    case 66:
                        if (msg.arg1 == 0)
                            getPlaylistAddTrack(msg.obj);
                        else
                            getPlaylistAdd(msg.obj);
                        break;

                    // Sent by a tap on a track row with the row's VeltabexItem: plays that one
                    // track.
                    case 5555: {
                        DLog.e(TAG, "#### TRACKPLAY HANDLER ####");
                        if (msg.obj == null)
                            break;

                        VeltabexItem cellItem = (VeltabexItem) msg.obj;
                        ArrayList<ContentItem> arrContents = new ArrayList<ContentItem>();

                        // A track that can be neither streamed, downloaded nor sampled gets a
                        // notice, and no player message is sent.
                        if (!cellItem.getStreamable() && !cellItem.getDownloadable() && !cellItem.getSampleable()) {
                            setToastView(R.string.notice, R.string.the_rights_holders_have_not_made_listening_to_this_track_possible);
                            break;
                        }

                        // Player init, queue setting and STARTPLAY go to MainActivity's handler in
                        // this order, and messages on one Looper are delivered in the order they
                        // were sent.
                        MainActivity.mMainHandler.sendEmptyMessage(MainActivity.SHOWVIEW_PLAYER_INIT);

                        // For users with one of these two labels, a long toast warns when the
                        // track cannot be streamed, but playback still goes ahead.
                        if (MainActivity.veltabex_userLabel != null && MainActivity.veltabex_userLabel.length() > 0
                                && (MainActivity.veltabex_userLabel.equals("streaming-hifi-sublime") || MainActivity.veltabex_userLabel.equals("streaming-lossless")) && !cellItem.getStreamable()) {
                            setToastViewPopUp(R.string.the_rights_holders_have_not_made_the_streaming_of_this_track_possible);
                        }
                        ContentItem itemTrack = new ContentItem();
                        itemTrack.setLocalMode(7);
                        itemTrack.setItemClass(8);
                        itemTrack.setAlbum(cellItem.getAlbum_name());
                        itemTrack.setArtist(cellItem.getArtist_name());
                        itemTrack.setTitle(cellItem.getTitle());
                        itemTrack.setAlbumArt(cellItem.getImage_large());
                        itemTrack.setAlbumArtUri(cellItem.getImage_large());
                        // Duration is converted only when positive; otherwise the ContentItem
                        // keeps its default.
                        if (cellItem.getDuration() > 0)
                            itemTrack.setDuration(VeltabexSession.getDuration(cellItem.getDuration()));
                        itemTrack.setId(cellItem.getId());
                        arrContents.add(itemTrack);

                        // playIndex is set to 0 before a one-item list is handed to the queue, so
                        // play starts at the tapped track.
                        MainActivity.mQueueManager.playIndex = 0;
                        MainActivity.mQueueManager.setQueueDataAdd(arrContents);
                        MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);

                        // A new Message is built instead of reusing msg, which is the one this
                        // handler is still dispatching.
                        msg = new Message();
                        msg.what = MainActivity.STARTPLAY;
                        msg.obj = arrContents.get(0);
                        MainActivity.mMainHandler.sendMessage(msg);
                    }
                    break;

                    // Plays all loaded rows as one queue. Each row is converted, but only rows
                    // that are streamable, downloadable or sampleable are kept.
                    case 5556: {
                        ArrayList<ContentItem> arrContent = new ArrayList<ContentItem>();

                        for (int i = 0; i < arrNewRelease.size(); i++) {
                            VeltabexItem qitem = arrNewRelease.get(i);

                            ContentItem itemTrack = new ContentItem();
                            itemTrack.setLocalMode(7);
                            itemTrack.setItemClass(8);
                            itemTrack.setAlbum(qitem.getAlbum_name());
                            itemTrack.setArtist(qitem.getArtist_name());
                            itemTrack.setTitle(qitem.getTitle());
                            itemTrack.setAlbumArt(qitem.getImage_large());
                            itemTrack.setAlbumArtUri(qitem.getImage_large());
                            if (qitem.getDuration() > 0)
                                itemTrack.setDuration(VeltabexSession.getDuration(qitem.getDuration()));
                            itemTrack.setId(qitem.getId());
                            if (qitem.getStreamable() || qitem.getDownloadable() || qitem.getSampleable())
                                arrContent.add(itemTrack);
                        }

                        // With no playable rows nothing is sent to the player and the case ends by
                        // hiding the spinner.
                        if (arrContent.size() > 0) {
                            VeltabexItem cellItem = arrNewRelease.get(0);

                            if (!cellItem.getStreamable() && !cellItem.getDownloadable() && !cellItem.getSampleable()) {
                                setToastView(R.string.notice, R.string.the_rights_holders_have_not_made_listening_to_this_track_possible);
                                break;
                            }

                            MainActivity.mMainHandler.sendEmptyMessage(MainActivity.SHOWVIEW_PLAYER_INIT);

                            if (MainActivity.veltabex_userLabel != null && MainActivity.veltabex_userLabel.length() > 0
                                    && (MainActivity.veltabex_userLabel.equals("streaming-hifi-sublime") || MainActivity.veltabex_userLabel.equals("streaming-lossless")) && !cellItem.getStreamable()) {
                                setToastViewPopUp(R.string.the_rights_holders_have_not_made_the_streaming_of_this_track_possible);
                            }

                            // Index 0 of arrContent is the first playable row, which is also the
                            // item sent with STARTPLAY.
                            MainActivity.mQueueManager.playIndex = 0;
                            MainActivity.mQueueManager.setQueueDataAdd(arrContent);
                            MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);

                            msg = new Message();
                            msg.what = MainActivity.STARTPLAY;
                            msg.obj = arrContent.get(0);
                            MainActivity.mMainHandler.sendMessage(msg);
                        }

                        stopActivity();
                    }
                    break;

                    // Skipped while the fragment is detached, since replies can arrive after the
                    // user has left.
                    case NOTIFYDATASETCHANGED: {
                        if (getActivity() != null)
                            adapter.notifyDataSetChanged();
                    }
                    break;

                    // The flag is set before reloadData so that scroll events during the request
                    // send messages that are ignored here. Each reply clears it again.
                    case NOTIFYDATASETCHANGED_MORE: {
                        if (getActivity() != null && bUpdateBG == false) {
                            bUpdateBG = true;
                            reloadData();
                        }
                    }
                    break;
                    // Refetches the favourite ids.
                    case -6:
                        getFavoriteCheck(str_app_id);
                        break;

                    default:
                        break;
                }

            }
        };

        return mViewGroup;
    }

    /**
     * Applies bProgressDisable to the overlay through runOnUiThread, so stopActivity and
     * startActivity can be called from any thread. It does nothing while detached or before the
     * overlay is found, and the flag is then applied by onCreateView.
     */
    public void getProgress() {
        if (getActivity() != null) {
            if (bProgressDisable) {
                if (mProgressLoading != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressLoading.setVisibility(View.GONE);
                        }
                    });
                }
            } else {
                if (mProgressLoading != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressLoading.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }
    }

    /**
     * Hides the spinner. Every load reply calls this, including the failure paths.
     */
    public void stopActivity() {
        bProgressDisable = true;
        getProgress();
    }

    /**
     * Shows the spinner, used before favourite requests from the track menu.
     */
    public void startActivity() {
        bProgressDisable = false;
        getProgress();
    }

    /**
     * Fetches the user's favourite album, track and artist ids and rebuilds arrFavoriteList from
     * them.
     */
    public void getFavoriteCheck(String app_id) {
        // The list is emptied at once, so between this call and the reply every getFavoriteCheck*
        // call returns false.
        arrFavoriteList = new ArrayList<FavoriteIds>();
        VeltabexSession.getPostFavoriteCheck(new VeltabexCallBack.ResponseStringCallback() {
            @Override
            public void onResponse(String res) {
                // A null reply leaves an empty list: nothing counts as a favourite.
                if (res == null) {
                    arrFavoriteList = new ArrayList<FavoriteIds>();
                } else {
                    JSONArray array = null;
                    try {
                        JSONObject json = new JSONObject(res);

                        // Each of the three arrays is optional. A missing one adds nothing, and a
                        // JSON error keeps the entries parsed before it.
                        if (!json.isNull("albums")) {
                            array = json.getJSONArray("albums");
                            for (int i = 0; i < array.length(); i++) {
                                // getString also accepts numeric ids and stores their text form,
                                // so the later matches compare strings.
                                String cellJson = array.getString(i);
                                FavoriteIds cell = new FavoriteIds();
                                cell.type(0);
                                cell.favoriteid(cellJson.toString());

                                arrFavoriteList.add(cell);
                            }
                        }

                        if (!json.isNull("tracks")) {
                            array = json.getJSONArray("tracks");
                            for (int i = 0; i < array.length(); i++) {
                                String cellJson = array.getString(i);
                                FavoriteIds cell = new FavoriteIds();
                                cell.type(1);
                                cell.favoriteid(cellJson.toString());

                                arrFavoriteList.add(cell);
                            }
                        }

                        if (!json.isNull("artists")) {
                            array = json.getJSONArray("artists");
                            for (int i = 0; i < array.length(); i++) {
                                String cellJson = array.getString(i);
                                FavoriteIds cell = new FavoriteIds();
                                cell.type(2);
                                cell.favoriteid(cellJson.toString());

                                arrFavoriteList.add(cell);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, app_id);
    }

    /**
     * Scans only entries of kind 0 (albums) for an exact string match. A null or empty id, or no
     * list, gives false.
     */
    public boolean getFavoriteCheckAlbum(String album_id) {
        String check;
        boolean bFavorite = false;

        if (album_id == null || album_id.length() == 0)
            return bFavorite;

        if (arrFavoriteList == null)
            return bFavorite;

        for (int i = 0; i < arrFavoriteList.size(); i++) {
            if (arrFavoriteList.get(i).getType() == 0) {
                check = arrFavoriteList.get(i).getFavoriteId();
                if (check.equals(album_id)) {
                    return true;
                }
            }
        }

        return bFavorite;
    }

    /**
     * Like the album check but over kind 1 entries. trackInfo uses it with the row's id to choose
     * between add and delete.
     */
    public boolean getFavoriteCheckTrack(String track_id) {
        String check;
        boolean bFavorite = false;

        if (track_id == null || track_id.length() == 0)
            return bFavorite;

        if (arrFavoriteList == null)
            return bFavorite;

        for (int i = 0; i < arrFavoriteList.size(); i++) {
            if (arrFavoriteList.get(i).getType() == 1) {
                check = arrFavoriteList.get(i).getFavoriteId();
                if (check.equals(track_id)) {
                    return true;
                }
            }
        }

        return bFavorite;
    }

    /**
     * Like the album check but over kind 2 entries. navigationInfo uses it with str_artistId.
     */
    public boolean getFavoriteCheckArtist(String artist_id) {
        String check;
        boolean bFavorite = false;

        if (artist_id == null || artist_id.length() == 0)
            return bFavorite;

        if (arrFavoriteList == null)
            return bFavorite;

        for (int i = 0; i < arrFavoriteList.size(); i++) {
            if (arrFavoriteList.get(i).getType() == 2) {
                check = arrFavoriteList.get(i).getFavoriteId();
                if (check.equals(artist_id)) {
                    return true;
                }
            }
        }

        return bFavorite;
    }

    /**
     * Sends the first-page request for nType and returns true without waiting. Each reply parses
     * one list object, reads its "total" into totalNumberOfItems, and turns every item into a
     * VeltabexItem added through addCellOnUiThread. It then redraws, hides the spinner and clears
     * bUpdateBG. An nType other than 0, 1 or 2 sends nothing.
     */
    public boolean loadTableData(String app_id, String artistId, final String extra, final int offset, final int limit) {

        if (nType == 0) {
            // Advanced before sending: a first call with limit 20 leaves nIndex at 20, and the
            // next page is requested from there.
            nIndex += limit;

            // Saved for loadRefreshTableData, which takes no ids of its own.
            str_app_id = app_id;
            str_artistId = artistId;

            VeltabexSession.artistService_get(new VeltabexCallBack.ResponseStringCallback() {
                @Override
                public void onResponse(String res) {
                    if (res == null) {
                        stopActivity();
                    } else {
                        try {
                            JSONObject json = new JSONObject(res);

                            if (!json.isNull("albums")) {
                                // The total is read as a string and parsed. For example "45" lets
                                // paging continue while nIndex is below 45.
                                if (!json.getJSONObject("albums").isNull("total"))
                                    totalNumberOfItems = Integer.parseInt(json.getJSONObject("albums").getString("total"));
                                // A missing "items" array throws JSONException. The catch below
                                // then redraws what was already added and unlocks paging.
                                JSONArray arrAl = json.getJSONObject("albums").getJSONArray("items");

                                for (int i = 0; i < arrAl.length(); i++) {
                                    JSONObject cellAl = arrAl.getJSONObject(i);

                                    VeltabexItem cell = new VeltabexItem();
                                    // Cell type 0 selects the album grid layout and a one-column
                                    // span.
                                    cell.cellType(0);
                                    cell.header(false);

                                    // Each field is copied only when present and not JSON null.
                                    // Missing fields keep the VeltabexItem defaults, so one
                                    // incomplete item does not stop the rest of the page.
                                    if (!cellAl.isNull("id"))
                                        cell.id(cellAl.getString("id"));

                                    if (!cellAl.isNull("genre")) {
                                        if (!cellAl.getJSONObject("genre").isNull("id"))
                                            cell.genre_id(cellAl.getJSONObject("genre").getString("id"));
                                        if (!cellAl.getJSONObject("genre").isNull("name"))
                                            cell.genre_name(cellAl.getJSONObject("genre").getString("name"));
                                    }

                                    if (!cellAl.isNull("tracks_count"))
                                        cell.tracks_count(cellAl.getString("tracks_count"));

                                    if (!cellAl.isNull("image")) {
                                        if (!cellAl.getJSONObject("image").isNull("large"))
                                            cell.image_large(cellAl.getJSONObject("image").getString("large"));
                                    }

                                    if (!cellAl.isNull("media_count"))
                                        cell.media_count(cellAl.getString("media_count"));

                                    if (!cellAl.isNull("duration"))
                                        cell.duration(cellAl.getString("duration"));

                                    if (!cellAl.isNull("released_at"))
                                        cell.released_at(cellAl.getString("released_at"));

                                    if (!cellAl.isNull("title"))
                                        cell.title(cellAl.getString("title"));

                                    if (!cellAl.isNull("artist")) {
                                        if (!cellAl.getJSONObject("artist").isNull("id"))
                                            cell.artist_id(cellAl.getJSONObject("artist").getString("id"));
                                        if (!cellAl.getJSONObject("artist").isNull("name"))
                                            cell.artist_name(cellAl.getJSONObject("artist").getString("name"));
                                    }

                                    if (!cellAl.isNull("veltabex_id"))
                                        cell.veltabex_id(cellAl.getString("veltabex_id"));

                                    if (!cellAl.isNull("streamable"))
                                        cell.streamable(cellAl.getString("streamable"));

                                    if (!cellAl.isNull("sampleable"))
                                        cell.sampleable(cellAl.getString("sampleable"));

                                    if (!cellAl.isNull("downloadable"))
                                        cell.downloadable(cellAl.getString("downloadable"));

                                    if (!cellAl.isNull("hires"))
                                        cell.hires(cellAl.getString("hires"));

                                    // Rows are appended one by one on the main thread, and the
                                    // adapter is told about each.
                                    addCellOnUiThread(cell);
                                }
                            }

                            // mMainHandler can still be null when the first page was requested
                            // from onCreate and the reply beats onCreateView.
                            if (null != mMainHandler)
                                mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);

                            // Spinner off and paging unlocked after the rows are queued, so the
                            // next scroll can ask for more.
                            stopActivity();

                            bUpdateBG = false;

                        } catch (JSONException e) {
                            // The same cleanup as success, so a bad reply neither leaves the
                            // spinner up nor blocks later pages.
                            e.printStackTrace();
                            if (null != mMainHandler)
                                mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);

                            stopActivity();
                            bUpdateBG = false;
                        }
                    }

                }
            }, app_id, artistId, extra, offset, limit);
        } else if (nType == 1) {
            // Track branch: the same bookkeeping as albums, reading the "tracks" object instead.
            nIndex += limit;

            str_app_id = app_id;
            str_artistId = artistId;

            VeltabexSession.artistService_get(new VeltabexCallBack.ResponseStringCallback() {
                @Override
                public void onResponse(String res) {

                    if (res == null) {
                        stopActivity();
                    } else {
                        try {
                            JSONObject json = new JSONObject(res);
                            JSONArray array = null;

                            if (!json.isNull("tracks")) {
                                if (!json.getJSONObject("tracks").isNull("total"))
                                    totalNumberOfItems = Integer.parseInt(json.getJSONObject("tracks").getString("total"));
                                array = json.getJSONObject("tracks").getJSONArray("items");

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject cellJson = array.getJSONObject(i);
                                    VeltabexItem cell = new VeltabexItem();
                                    cell.header(false);
                                    // Cell type 3 selects the full-width track row with the info
                                    // button, and makes a tap play the track.
                                    cell.cellType(3);

                                    if (!cellJson.isNull("id"))
                                        cell.id(cellJson.getString("id"));

                                    if (!cellJson.isNull("duration"))
                                        cell.duration(cellJson.getString("duration"));

                                    if (!cellJson.isNull("title"))
                                        cell.title(cellJson.getString("title"));

                                    // Album id, album title, cover, artist and genre of a track
                                    // come from its nested album object, not from the track
                                    // itself.
                                    if (!cellJson.isNull("album")) {
                                        if (!cellJson.getJSONObject("album").isNull("id"))
                                            cell.album_id(cellJson.getJSONObject("album").getString("id"));

                                        if (!cellJson.getJSONObject("album").isNull("tracks_count"))
                                            cell.tracks_count(cellJson.getJSONObject("album").getString("tracks_count"));

                                        if (!cellJson.getJSONObject("album").isNull("title"))
                                            cell.album_name(cellJson.getJSONObject("album").getString("title"));

                                        if (!cellJson.getJSONObject("album").isNull("image")) {
                                            if (!cellJson.getJSONObject("album").getJSONObject("image").isNull("large"))
                                                cell.image_large(cellJson.getJSONObject("album").getJSONObject("image").getString("large"));
                                        }

                                        if (!cellJson.getJSONObject("album").isNull("artist")) {
                                            if (!cellJson.getJSONObject("album").getJSONObject("artist").isNull("id"))
                                                cell.artist_id(cellJson.getJSONObject("album").getJSONObject("artist").getString("id"));

                                            if (!cellJson.getJSONObject("album").getJSONObject("artist").isNull("name"))
                                                cell.artist_name(cellJson.getJSONObject("album").getJSONObject("artist").getString("name"));
                                        }

                                        if (!cellJson.getJSONObject("album").isNull("genre")) {
                                            if (!cellJson.getJSONObject("album").getJSONObject("genre").isNull("name"))
                                                cell.genre_name(cellJson.getJSONObject("album").getJSONObject("genre").getString("name"));
                                        }
                                    }

                                    if (!cellJson.isNull("streamable"))
                                        cell.streamable(cellJson.getString("streamable"));

                                    if (!cellJson.isNull("sampleable"))
                                        cell.sampleable(cellJson.getString("sampleable"));

                                    if (!cellJson.isNull("downloadable"))
                                        cell.downloadable(cellJson.getString("downloadable"));

                                    if (!cellJson.isNull("hires"))
                                        cell.hires(cellJson.getString("hires"));

                                    // Playability flags stay on the row: onBindViewHolder greys
                                    // unplayable tracks, and the play paths skip them.
                                    addCellOnUiThread(cell);
                                }
                            }

                            if (null != mMainHandler)
                                mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);

                            stopActivity();

                            bUpdateBG = false;

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (null != mMainHandler)
                                mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);

                            stopActivity();

                            bUpdateBG = false;
                        }
                    }
                }
            }, app_id, artistId, extra, offset, limit);
        } else if (nType == 2) {
            // Similar-artist branch: uses artistService_getSimilarartists, which takes no extra,
            // and reads the "artists" object.
            nIndex += limit;
            str_app_id = app_id;
            str_artistId = artistId;

            VeltabexSession.artistService_getSimilarartists(new VeltabexCallBack.ResponseStringCallback() {
                @Override
                public void onResponse(String res) {

                    if (res == null) {
                        stopActivity();
                    } else {
                        try {
                            JSONObject json = new JSONObject(res);
                            JSONArray array = null;

                            if (!json.isNull("artists")) {

                                if (!json.getJSONObject("artists").isNull("total"))
                                    totalNumberOfItems = Integer.parseInt(json.getJSONObject("artists").getString("total"));

                                array = json.getJSONObject("artists").getJSONArray("items");

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject cellJson = array.getJSONObject(i);
                                    VeltabexItem cell = new VeltabexItem();
                                    // Cell type 2 gives a one-column artist cell, and a tap opens
                                    // that artist's page.
                                    cell.cellType(2);

                                    if (!cellJson.isNull("id"))
                                        cell.id(cellJson.getString("id"));

                                    if (!cellJson.isNull("albums_count"))
                                        cell.album_count(cellJson.getString("albums_count"));

                                    // The artist's name goes into title, which the artist cell
                                    // shows as its main text.
                                    if (!cellJson.isNull("name"))
                                        cell.title(cellJson.getString("name"));

                                    if (!cellJson.isNull("image")) {
                                        if (!cellJson.getJSONObject("image").isNull("large"))
                                            cell.image_large(cellJson.getJSONObject("image").getString("large"));
                                    }

                                    addCellOnUiThread(cell);
                                }
                            }

                            if (null != mMainHandler)
                                mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);

                            stopActivity();
                            bUpdateBG = false;

                        } catch (JSONException e) {
                            if (null != mMainHandler)
                                mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);

                            stopActivity();

                            bUpdateBG = false;
                        }
                    }

                }
            }, app_id, artistId, offset, limit);
        }
        return true;
    }

    /**
     * Adds a row on the UI thread and tells the current adapter in the same step.
     */
    private void addCellOnUiThread(final VeltabexItem cell) {
        // The Runnable goes to the main Looper, so the list and its adapter are changed on the UI
        // thread that RecyclerView reads them from, whatever thread the reply came on.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                arrNewRelease.add(cell);
                // The new row's position is the last index. With 20 rows the add makes size 21,
                // and item 20 is reported as inserted. The adapter field is read when this runs,
                // so the adapter current at that moment is told.
                adapter.notifyItemInserted(arrNewRelease.size() - 1);
            }
        });
    }

    /**
     * Asks for the next 50 items from the current nIndex.
     */
    public void reloadData() {
        loadRefreshTableData(nIndex, 50);
    }

    /**
     * Loads a later page with the saved app and artist ids and returns whether a request was sent.
     * It uses the same parsing and cleanup as loadTableData, with the extra fixed to "albums" or
     * "tracks" by nType.
     */
    public boolean loadRefreshTableData(final int offset, final int limit) {
        // No more pages once nIndex reaches the total. With a total of 45, the first call after
        // the initial 20 sends offset 20 and moves nIndex to 70, and the next call returns false.
        if (totalNumberOfItems <= nIndex)
            return false;

        // Advanced before the reply, so a repeated call would ask for the page after this one, not
        // the same page again.
        nIndex += limit;

        // Album pages parse exactly as in loadTableData and append after the rows already shown.
        if (nType == 0) {
            VeltabexSession.artistService_get(new VeltabexCallBack.ResponseStringCallback() {
                @Override
                public void onResponse(String res) {
                    if (res == null) {
                        stopActivity();
                    } else {
                        JSONObject json;
                        try {
                            json = new JSONObject(res);

                            if (!json.isNull("albums")) {
                                if (!json.getJSONObject("albums").isNull("total"))
                                    totalNumberOfItems = Integer.parseInt(json.getJSONObject("albums").getString("total"));

                                JSONArray arrAl = json.getJSONObject("albums").getJSONArray("items");

                                for (int i = 0; i < arrAl.length(); i++) {
                                    JSONObject cellAl = arrAl.getJSONObject(i);

                                    VeltabexItem cell = new VeltabexItem();
                                    cell.cellType(0);
                                    cell.header(false);

                                    if (!cellAl.isNull("id"))
                                        cell.id(cellAl.getString("id"));

                                    if (!cellAl.isNull("genre")) {
                                        if (!cellAl.getJSONObject("genre").isNull("id"))
                                            cell.genre_id(cellAl.getJSONObject("genre").getString("id"));
                                        if (!cellAl.getJSONObject("genre").isNull("name"))
                                            cell.genre_name(cellAl.getJSONObject("genre").getString("name"));
                                    }

                                    if (!cellAl.isNull("tracks_count"))
                                        cell.tracks_count(cellAl.getString("tracks_count"));

                                    if (!cellAl.isNull("image")) {
                                        if (!cellAl.getJSONObject("image").isNull("large"))
                                            cell.image_large(cellAl.getJSONObject("image").getString("large"));
                                    }

                                    if (!cellAl.isNull("media_count"))
                                        cell.media_count(cellAl.getString("media_count"));

                                    if (!cellAl.isNull("duration"))
                                        cell.duration(cellAl.getString("duration"));

                                    if (!cellAl.isNull("released_at"))
                                        cell.released_at(cellAl.getString("released_at"));

                                    if (!cellAl.isNull("title"))
                                        cell.title(cellAl.getString("title"));

                                    if (!cellAl.isNull("artist")) {
                                        if (!cellAl.getJSONObject("artist").isNull("id"))
                                            cell.artist_id(cellAl.getJSONObject("artist").getString("id"));
                                        if (!cellAl.getJSONObject("artist").isNull("name"))
                                            cell.artist_name(cellAl.getJSONObject("artist").getString("name"));
                                    }

                                    if (!cellAl.isNull("veltabex_id"))
                                        cell.veltabex_id(cellAl.getString("veltabex_id"));

                                    if (!cellAl.isNull("streamable"))
                                        cell.streamable(cellAl.getString("streamable"));

                                    if (!cellAl.isNull("sampleable"))
                                        cell.sampleable(cellAl.getString("sampleable"));

                                    if (!cellAl.isNull("downloadable"))
                                        cell.downloadable(cellAl.getString("downloadable"));

                                    if (!cellAl.isNull("hires"))
                                        cell.hires(cellAl.getString("hires"));

                                    addCellOnUiThread(cell);
                                }
                            }

                            if (null != mMainHandler)
                                mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);

                            stopActivity();
                            bUpdateBG = false;

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (null != mMainHandler)
                                mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);

                            stopActivity();

                            bUpdateBG = false;
                        }
                    }

                }
            }, str_app_id, str_artistId, "albums", offset, limit);
        } else if (nType == 1) {
            // Track pages, parsed as in the first-page track branch.
            VeltabexSession.artistService_get(new VeltabexCallBack.ResponseStringCallback() {
                @Override
                public void onResponse(String res) {
                    if (res == null) {
                        stopActivity();
                    } else {
                        try {
                            JSONObject json = new JSONObject(res);
                            JSONArray array = null;

                            if (!json.isNull("tracks")) {

                                if (!json.getJSONObject("tracks").isNull("total"))
                                    totalNumberOfItems = Integer.parseInt(json.getJSONObject("tracks").getString("total"));
                                array = json.getJSONObject("tracks").getJSONArray("items");

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject cellJson = array.getJSONObject(i);

                                    VeltabexItem cell = new VeltabexItem();
                                    cell.header(false);
                                    cell.cellType(3);

                                    if (!cellJson.isNull("id"))
                                        cell.id(cellJson.getString("id"));

                                    if (!cellJson.isNull("duration"))
                                        cell.duration(cellJson.getString("duration"));

                                    if (!cellJson.isNull("title"))
                                        cell.title(cellJson.getString("title"));

                                    if (!cellJson.isNull("album")) {
                                        if (!cellJson.getJSONObject("album").isNull("id"))
                                            cell.album_id(cellJson.getJSONObject("album").getString("id"));

                                        if (!cellJson.getJSONObject("album").isNull("tracks_count"))
                                            cell.tracks_count(cellJson.getJSONObject("album").getString("tracks_count"));

                                        if (!cellJson.getJSONObject("album").isNull("title"))
                                            cell.album_name(cellJson.getJSONObject("album").getString("title"));

                                        if (!cellJson.getJSONObject("album").isNull("image")) {
                                            if (!cellJson.getJSONObject("album").getJSONObject("image").isNull("large"))
                                                cell.image_large(cellJson.getJSONObject("album").getJSONObject("image").getString("large"));
                                        }

                                        if (!cellJson.getJSONObject("album").isNull("artist")) {
                                            if (!cellJson.getJSONObject("album").getJSONObject("artist").isNull("id"))
                                                cell.artist_id(cellJson.getJSONObject("album").getJSONObject("artist").getString("id"));

                                            if (!cellJson.getJSONObject("album").getJSONObject("artist").isNull("name"))
                                                cell.artist_name(cellJson.getJSONObject("album").getJSONObject("artist").getString("name"));
                                        }

                                        if (!cellJson.getJSONObject("album").isNull("genre")) {
                                            if (!cellJson.getJSONObject("album").getJSONObject("genre").isNull("name"))
                                                cell.genre_name(cellJson.getJSONObject("album").getJSONObject("genre").getString("name"));
                                        }
                                    }

                                    if (!cellJson.isNull("streamable"))
                                        cell.streamable(cellJson.getString("streamable"));

                                    if (!cellJson.isNull("sampleable"))
                                        cell.sampleable(cellJson.getString("sampleable"));

                                    if (!cellJson.isNull("downloadable"))
                                        cell.downloadable(cellJson.getString("downloadable"));

                                    if (!cellJson.isNull("hires"))
                                        cell.hires(cellJson.getString("hires"));

                                    addCellOnUiThread(cell);
                                }
                            }

                            if (null != mMainHandler)
                                mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);

                            stopActivity();
                            bUpdateBG = false;

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (null != mMainHandler)
                                mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);

                            stopActivity();
                            bUpdateBG = false;
                        }
                    }
                }
            }, str_app_id, str_artistId, "tracks", offset, limit);
        } else if (nType == 2) {
            // Similar-artist pages. Unlike the other branches, a reply without "artists" is
            // handled explicitly, with the same redraw and unlock.
            VeltabexSession.artistService_getSimilarartists(new VeltabexCallBack.ResponseStringCallback() {
                @Override
                public void onResponse(String res) {

                    if (res == null) {
                        stopActivity();
                    } else {
                        try {
                            JSONObject json = new JSONObject(res);
                            JSONArray array = null;

                            if (!json.isNull("artists")) {

                                if (!json.getJSONObject("artists").isNull("total"))
                                    totalNumberOfItems = Integer.parseInt(json.getJSONObject("artists").getString("total"));

                                array = json.getJSONObject("artists").getJSONArray("items");

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject cellJson = array.getJSONObject(i);
                                    VeltabexItem cell = new VeltabexItem();
                                    cell.cellType(2);

                                    if (!cellJson.isNull("id"))
                                        cell.id(cellJson.getString("id"));

                                    if (!cellJson.isNull("albums_count"))
                                        cell.album_count(cellJson.getString("albums_count"));

                                    if (!cellJson.isNull("name"))
                                        cell.title(cellJson.getString("name"));

                                    if (!cellJson.isNull("image")) {
                                        if (!cellJson.getJSONObject("image").isNull("large"))
                                            cell.image_large(cellJson.getJSONObject("image").getString("large"));
                                    }

                                    addCellOnUiThread(cell);
                                }

                                if (null != mMainHandler)
                                    mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);

                                stopActivity();
                                bUpdateBG = false;
                            } else {
                                if (null != mMainHandler)
                                    mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);

                                stopActivity();

                                bUpdateBG = false;
                            }

                        } catch (JSONException e) {
                            if (null != mMainHandler)
                                mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);

                            stopActivity();

                            bUpdateBG = false;
                        }
                    }

                }
            }, str_app_id, str_artistId, offset, limit);
        }
        return true;
    }

    /**
     * Starts the next page when the last row comes into view, unless a load is already running.
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Child count covers every laid-out row, partly visible ones included, so the test
            // fires once the final row is at least partly on screen.
            int visibleItemCount = recyclerView.getChildCount();
            int totalItemCount = gridLayoutManager.getItemCount();
            int firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();

            if (bUpdateBG == false) {
                DLog.d(TAG, "scrolled@@@@");
                // The sum equals the item count only when the last item is on screen. With 20
                // rows, the first visible at 14 and 6 children, 14 + 6 = 20 sends the request.
                if (visibleItemCount + firstVisibleItem == totalItemCount) {
                    DLog.d(TAG, "NEXT@@@@");
                    mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED_MORE);
                }
            }
        }
    };

    /**
     * Sets up the navigation bar: only the back button and the title are shown. The menu and info
     * buttons are hidden but still get listeners.
     */
    public void initSkinNavibar() {
        mBtnNaviLeft1.setVisibility(View.VISIBLE);
        mBtnNaviLeft1.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
        mBtnNaviLeft2.setVisibility(View.GONE);
        mBtnNaviLeft2.setBackgroundResource(R.drawable.selector_topnavi_btn_menu);
        mTxtNaviTitle.setText(strNaviTitle);
        mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);
        mBtnNaviRight1.setVisibility(View.GONE);
        mBtnNaviRight2.setVisibility(View.GONE);
        mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_info);
        mBtnNaviRight2.setText(R.string.info);

        // Back and menu are handled by MainActivity's handler. Info goes to this fragment's
        // handler.
        mBtnNaviLeft1.setOnClickListener(onBackClickListener);
        mBtnNaviLeft2.setOnClickListener(onMenuClickListener);
        mBtnNaviRight2.setOnClickListener(onMenuInfoClickListener);
    }

    private OnClickListener onBackClickListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
        }
    };

    private OnClickListener onMenuClickListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            MainActivity.mMainHandler.sendEmptyMessage(MainActivity.VELTABEX_MENU_OPEN);
        }
    };

    /**
     * Message 22 makes the handler run navigationInfo on the main thread.
     */
    private OnClickListener onMenuInfoClickListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            mMainHandler.sendEmptyMessage(22);
        }
    };

    /**
     * Sends the tagged VeltabexItem to the handler as message 33, which opens trackInfo for it.
     */
    private OnClickListener onTrackInfoClickListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {

            // The row's item travels as msg.obj, and trackInfo casts it back.
            Message msg = new Message();
            msg.what = 33;
            msg.obj = arg0.getTag();

            mMainHandler.sendMessage(msg);
        }
    };

    /**
     * Shows a two-entry menu for the current artist: add or delete favourite, chosen from the
     * cached ids, and cancel. Favourite changes use kind 2 with str_artistId.
     */
    private void navigationInfo() {
        boolean bFavoriteAdd = getFavoriteCheckArtist(str_artistId);

        final ArrayList<Veltabex_RightSideViewController> arrItem = new ArrayList<Veltabex_RightSideViewController>();

        Veltabex_RightSideViewController cell0;
        if (bFavoriteAdd) {
            cell0 = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_DELETE, R.drawable.list_ic_veltabex_favoritedelete, "Delete from Favourites");
            arrItem.add(cell0);
        } else {
            cell0 = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_FAVORITE, R.drawable.selected_veltabex_list_favourite, "Add to Favourites");
            arrItem.add(cell0);
        }
        Veltabex_RightSideViewController cancel = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_CANCEL, -1, getString(R.string.cancel));
        arrItem.add(cancel);

        // The custom list view is set after show(). AlertDialog builds its window content on show,
        // and setting it afterwards replaces the default layout.
        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        final AlertDialog AD = ADB.create();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.alert_tidal_right_list, null);

        ListView lvRight = (ListView) customView.findViewById(R.id.lv_tidal_right);
        Veltabex_RightSideViewControllerAdatper trackAdapter = new Veltabex_RightSideViewControllerAdatper(getActivity(), arrItem);
        lvRight.setAdapter(trackAdapter);

        lvRight.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions match arrItem because the same list backs the adapter.
                Veltabex_RightSideViewController cell = arrItem.get(position);

                switch (cell.getMenuID()) {
                    case Veltabex_RightSideViewController.RIGHT_FAVORITE: {
                        // On success a toast is shown, the favourite ids are refetched so the next
                        // menu flips to "Delete", and the dialog closes.
                        VeltabexSession.favoriteService_create(new VeltabexCallBack.ResponseBooleanCallback() {
                            @Override
                            public void onResponse(boolean res) {
                                if (res == false) {

                                } else if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            VeltabexSession.setToastView(getActivity(), R.string.vtuner_added);
                                            getFavoriteCheck(str_app_id);
                                            AD.dismiss();
                                        }
                                    });
                                }

                                // The dialog is closed after any reply, successful or not.
                                AD.dismiss();
                            }
                        }, 2, str_app_id, str_artistId);
                    }
                    break;

                    // Unlike add, delete closes the menu before the request. The cache is
                    // refreshed only after a successful reply.
                    case Veltabex_RightSideViewController.RIGHT_DELETE: {
                        AD.dismiss();
                        VeltabexSession.favoriteService_delete(new VeltabexCallBack.ResponseBooleanCallback() {
                            @Override
                            public void onResponse(boolean res) {
                                if (res == false) {

                                } else if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            VeltabexSession.setToastView(getActivity(), R.string.vtuner_remove);
                                            getFavoriteCheck(str_app_id);
                                            AD.dismiss();
                                            stopActivity();
                                        }
                                    });
                                }

                            }
                        }, 2, str_app_id, str_artistId);
                    }
                    break;

                    case Veltabex_RightSideViewController.RIGHT_GO_TO_ARTIST:
                        AD.dismiss();
                        break;

                    case Veltabex_RightSideViewController.RIGHT_CANCEL:
                        AD.dismiss();
                        break;

                    default:
                        break;
                }
            }
        });

        // Shown before its content is set, for the same reason as in the artist menu.
        AD.show();
        AD.setContentView(customView);
    }

    /**
     * obj must be a VeltabexItem, as set on the info button's tag. The menu offers the favourite
     * toggle, add to playlist, go to album, go to artist and cancel, in that order.
     */
    public void trackInfo(Object obj) {
        // The cast requires a VeltabexItem. The info button's tag always holds the row's item.
        final VeltabexItem cellItem = (VeltabexItem) obj;

        // If the favourite reply has not arrived yet, this is false and the menu offers "Add".
        boolean bFavoriteAdd = getFavoriteCheckTrack(cellItem.getId());

        final ArrayList<Veltabex_RightSideViewController> arrItem = new ArrayList<Veltabex_RightSideViewController>();

        Veltabex_RightSideViewController cellDelete;
        if (bFavoriteAdd) {
            cellDelete = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_DELETE, R.drawable.list_ic_veltabex_favoritedelete, "Delete from Favourites");
            arrItem.add(cellDelete);
        } else {
            Veltabex_RightSideViewController cellFavorite = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_FAVORITE, R.drawable.list_ic_veltabex_favoriteadd, "Add to Favourites");
            arrItem.add(cellFavorite);
        }

        Veltabex_RightSideViewController cellAddTo = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_ADD_TO_PLAYLIST, R.drawable.list_ic_tidal_addtoplaylist_off, "Add to Playlist");
        arrItem.add(cellAddTo);

        Veltabex_RightSideViewController cellGoAlbum = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_GO_TO_ALBUM, R.drawable.list_ic_tidal_gotoalbum_off, "Go to Album");
        arrItem.add(cellGoAlbum);

        Veltabex_RightSideViewController cellGoArtist = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_GO_TO_ARTIST, R.drawable.list_ic_tidal_gotoartist_off, "Go to Artist");
        arrItem.add(cellGoArtist);

        Veltabex_RightSideViewController cellCancel = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_CANCEL, -1, getString(R.string.cancel));
        arrItem.add(cellCancel);

        // The dialog is set up like the artist menu, but over the five track entries.
        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        final AlertDialog AD = ADB.create();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.alert_tidal_right_list, null);

        ListView lvRight = (ListView) customView.findViewById(R.id.lv_tidal_right);
        Veltabex_RightSideViewControllerAdatper trackAdapter = new Veltabex_RightSideViewControllerAdatper(getActivity(), arrItem);
        lvRight.setAdapter(trackAdapter);

        lvRight.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Veltabex_RightSideViewController cell = arrItem.get(position);

                switch (cell.getMenuID()) {
                    // The spinner shows during the request. The row's cell type is sent as the
                    // favourite kind, and its id as the favourite id.
                    case Veltabex_RightSideViewController.RIGHT_FAVORITE: {
                        startActivity();
                        VeltabexSession.favoriteService_create(new VeltabexCallBack.ResponseBooleanCallback() {
                            @Override
                            public void onResponse(boolean res) {
                                if (res == false) {

                                } else if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            VeltabexSession.setToastView(getActivity(), R.string.vtuner_added);
                                            getFavoriteCheck(str_app_id);
                                            AD.dismiss();
                                            stopActivity();
                                        }
                                    });
                                }

                                // Closes the menu and hides the spinner on any reply. On success
                                // the UI-thread block also refetches the favourite ids.
                                AD.dismiss();
                                stopActivity();
                            }
                        }, cellItem.getCellType(), str_app_id, cellItem.getId());
                    }
                    break;

                    // Delete mirrors add: spinner on, then the same cleanup after the reply.
                    case Veltabex_RightSideViewController.RIGHT_DELETE: {
                        startActivity();
                        VeltabexSession.favoriteService_delete(new VeltabexCallBack.ResponseBooleanCallback() {
                            @Override
                            public void onResponse(boolean res) {
                                if (res == false) {

                                } else if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            VeltabexSession.setToastView(getActivity(), R.string.vtuner_remove);
                                            getFavoriteCheck(str_app_id);
                                            AD.dismiss();
                                            stopActivity();
                                        }
                                    });
                                }

                                AD.dismiss();
                                stopActivity();
                            }
                        }, cellItem.getCellType(), str_app_id, cellItem.getId());
                    }
                    break;

                    // Fetches the user's playlists (offset 0, limit 10) and turns them into picker
                    // rows for this track.
                    case Veltabex_RightSideViewController.RIGHT_ADD_TO_PLAYLIST: {
                        VeltabexSession.playlistService_getUserPlaylists(new VeltabexCallBack.ResponseStringCallback() {
                            @Override
                            public void onResponse(String res) {
                                if (res == null) {
                                    AD.dismiss();
                                } else {
                                    JSONArray array = null;
                                    try {
                                        ArrayList<VeltabexItem> arrPlaylistAdd = new ArrayList<VeltabexItem>();

                                        // The picker list is: first a "new playlist" row (-5),
                                        // then one row per playlist (-6), then cancel (-88). Each
                                        // playlist row carries the track id in playlist_track_id.
                                        VeltabexItem item0 = new VeltabexItem();
                                        item0.cellType(-5);
                                        item0.title(getString(R.string.queue_new_playlist));
                                        item0.playlist_track_id(cellItem.getId());

                                        arrPlaylistAdd.add(item0);

                                        JSONObject json = new JSONObject(res);
                                        // A reply without "playlists" or "items" throws. The catch
                                        // only logs it, so the menu stays open and no picker
                                        // appears.
                                        array = json.getJSONObject("playlists").getJSONArray("items");

                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject cellJson = array.getJSONObject(i);
                                            VeltabexItem cell = new VeltabexItem();
                                            cell.cellType(-6);

                                            if (!cellJson.isNull("id"))
                                                cell.id(cellJson.getString("id"));
                                            if (!cellJson.isNull("name"))
                                                cell.title(cellJson.getString("name"));

                                            cell.playlist_track_id(cellItem.getId());
                                            arrPlaylistAdd.add(cell);

                                        }

                                        VeltabexItem itemCancel = new VeltabexItem();
                                        itemCancel.cellType(-88);
                                        itemCancel.title(getString(R.string.cancel));
                                        arrPlaylistAdd.add(itemCancel);

                                        // The picker is shown by message 66 with arg1 0, so
                                        // getPlaylistAddTrack runs on the main thread whatever
                                        // thread this reply came on.
                                        Message msg = new Message();
                                        msg.what = 66;
                                        msg.obj = arrPlaylistAdd;
                                        msg.arg1 = 0;
                                        mMainHandler.sendMessage(msg);

                                        AD.dismiss();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }, str_app_id, MainActivity.veltabex_userId, 0, 10);
                    }
                    break;

                    // Opens the track's artist. bViewFirst goes false so this fragment skips the
                    // spinner when its view comes back. The parent must be a BaseContainerFragment
                    // for the cast to hold.
                    case Veltabex_RightSideViewController.RIGHT_GO_TO_ARTIST: {
                        AD.dismiss();
                        bViewFirst = false;
                        Veltabex_Artist artist = new Veltabex_Artist();

                        Bundle args = new Bundle();
                        args.putInt("nVeltabexType", 2);
                        args.putString("app_id", "YOUR_VELTABEX_APP_ID");
                        args.putString("artist_id", cellItem.getArtist_id());
                        args.putString("strNaviTitle", cellItem.getArtist_name());
                        args.putBoolean("favorite", false);
                        artist.setArguments(args);

                        ((BaseContainerFragment) getParentFragment()).replaceFragment(artist, true);
                    }
                    break;

                    // Opens the track's album using the album id and title taken from the nested
                    // album object.
                    case Veltabex_RightSideViewController.RIGHT_GO_TO_ALBUM: {
                        AD.dismiss();
                        bViewFirst = false;

                        Veltabex_Album albums = new Veltabex_Album();

                        Bundle args = new Bundle();
                        args.putInt("nVeltabexType", 0);
                        args.putString("app_id", "YOUR_VELTABEX_APP_ID");
                        args.putString("album_id", cellItem.getAlbum_id());
                        args.putString("strNaviTitle", cellItem.getAlbum_name());
                        args.putBoolean("favorite", false);
                        albums.setArguments(args);

                        ((BaseContainerFragment) getParentFragment()).replaceFragment(albums, true);
                    }
                    break;

                    case Veltabex_RightSideViewController.RIGHT_CANCEL:
                        AD.dismiss();
                        break;
                }
            }
        });

        AD.show();
        AD.setContentView(customView);
    }

    /**
     * Shows the playlist picker built by trackInfo for a single track. obj must be that ArrayList
     * of VeltabexItem, and null does nothing.
     */
    public void getPlaylistAddTrack(Object obj) {
        if (obj == null)
            return;

        final ArrayList<VeltabexItem> arrList = (ArrayList<VeltabexItem>) obj;

        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        final AlertDialog AD = ADB.create();

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.layout_dialog_tidal_addtoplaylist, null);

        TextView titleLabel = (TextView) customView.findViewById(R.id.dialog_list_title);
        titleLabel.setText(R.string.add_to_playlist);

        final ListView listView = (ListView) customView.findViewById(R.id.dialog_list_listview);
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(new VeltabexPlaylistAdapter(getActivity(), arrList));

        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View arg1, int position, long lposition) {
                final VeltabexItem itemCell = arrList.get(position);
                // The cell type tells the row kinds apart: -5 asks for a new name, -88 closes, and
                // any other row is an existing playlist.
                switch (itemCell.getCellType()) {
                    case -5:
                        setCreateNewPlaylistTrack(AD, itemCell, itemCell.getPlaylist_track_id());
                        break;

                    case -88:
                        AD.dismiss();
                        break;

                    // Adds the one track (playlist_track_id) to the tapped playlist, whose id is
                    // in the row's id.
                    default:
                        VeltabexSession.playlistService_addTracks(new VeltabexCallBack.ResponseBooleanCallback() {
                            @Override
                            public void onResponse(boolean res) {
                                if (res == false) {

                                } else if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            VeltabexSession.setToastView(getActivity(), R.string.vtuner_added);
                                            mMainHandler.sendEmptyMessage(43778);
                                        }
                                    });
                                }
                                AD.dismiss();
                            }
                        }, str_app_id, itemCell.getId(), itemCell.getPlaylist_track_id());
                        break;
                }
                // Closes the picker after any tap. For -5 it was already closed by
                // setCreateNewPlaylistTrack, and closing a dialog that is not showing has no
                // effect.
                AD.dismiss();
            }
        });

        AD.show();
        AD.setContentView(customView);

        // Outside taps do not close the picker. Only a row or cancel does.
        AD.setCanceledOnTouchOutside(false);
    }

    /**
     * Closes the picker and asks for a name. A non-empty name creates a playlist holding trackId,
     * and an empty one closes the dialog with a notice.
     */
    private void setCreateNewPlaylistTrack(AlertDialog alert, final VeltabexItem cellItem, final String trackId) {

        if (alert != null)
            alert.dismiss();

        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        final AlertDialog AD = ADB.create();

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.layout_dialog_playlist, null);

        final EditText input = (EditText) customView.findViewById(R.id.dialog_playlist_edittext);
        Button positiveButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_positive);
        Button negativeButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_negative);
        positiveButton.setText(R.string.new_);
        negativeButton.setText(R.string.cancel);

        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The Done key only catches an empty name. It returns false, so the keyboard's
                // default handling goes on and a filled name is still saved only by the positive
                // button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Editable E = input.getText();
                    String UserInputString = E.toString();

                    if (UserInputString.equals("") || UserInputString == null) {
                        AD.dismiss();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                VeltabexSession.setTitleMessageDialog(getActivity(), R.string.notice, R.string.please_enter_playlist_name);
                            }
                        });
                    }
                }
                return false;
            }
        });

        // The positive button is the only path that creates the playlist.
        positiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable E = input.getText();
                String UserInputString = E.toString();

                if (UserInputString.equals("") || UserInputString == null) {
                    AD.dismiss();
                    VeltabexSession.setTitleMessageDialog(getActivity(), R.string.notice, R.string.please_enter_playlist_name);
                } else {
                    // The dialog closes on any reply, and a toast is shown only on success.
                    VeltabexSession.playlistService_create(new VeltabexCallBack.ResponseBooleanCallback() {
                        @Override
                        public void onResponse(boolean res) {
                            if (res == false) {

                            } else if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        VeltabexSession.setToastView(getActivity(), R.string.vtuner_added);
                                    }
                                });
                            }
                            AD.dismiss();
                        }
                    }, str_app_id, UserInputString, trackId);
                }

            }
        });

        negativeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AD.dismiss();
            }
        });

        AD.show();
        AD.setContentView(customView);

        AD.setCanceledOnTouchOutside(false);
        // The dialog was built without a text field, so its window can carry flags that block
        // keyboard input. Clearing them lets the EditText take focus, and the keyboard is then
        // forced open.
        AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Playlist picker for the whole list (handler case 66 with arg1 other than 0). Choosing a
     * playlist adds every track row loaded so far, and -5 creates a new playlist with them.
     */
    public void getPlaylistAdd(Object obj) {
        if (obj == null)
            return;

        final ArrayList<VeltabexItem> arrList = (ArrayList<VeltabexItem>) obj;

        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        final AlertDialog AD = ADB.create();

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.layout_dialog_tidal_addtoplaylist, null);

        TextView titleLabel = (TextView) customView.findViewById(R.id.dialog_list_title);
        titleLabel.setText(R.string.add_to_playlist);

        final ListView listView = (ListView) customView.findViewById(R.id.dialog_list_listview);
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(new VeltabexPlaylistAdapter(getActivity(), arrList));

        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View arg1, int position, long lposition) {
                final VeltabexItem itemCell = arrList.get(position);

                switch (itemCell.getCellType()) {
                    case -5:
                        setCreateNewPlaylist(AD);
                        break;

                    case -88:
                        AD.dismiss();
                        break;

                    default:
                        // Only cell type 3 rows are tracks. Rows on pages not yet loaded are not
                        // included.
                        ArrayList<VeltabexItem> arrAdd = new ArrayList<VeltabexItem>();

                        for (int i = 0; i < arrNewRelease.size(); i++) {
                            if (arrNewRelease.get(i).getCellType() == 3)
                                arrAdd.add(arrNewRelease.get(i));
                        }

                        VeltabexSession.playlistService_addTracks(new VeltabexCallBack.ResponseBooleanCallback() {
                            @Override
                            public void onResponse(boolean res) {
                                if (res == false) {

                                } else if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            VeltabexSession.setToastView(getActivity(), R.string.vtuner_added);
                                        }
                                    });
                                }
                                AD.dismiss();
                            }
                        }, str_app_id, itemCell.getId(), arrAdd);

                        break;
                }
                AD.dismiss();
            }
        });

        AD.show();
        AD.setContentView(customView);

        AD.setCanceledOnTouchOutside(false);
    }

    /**
     * Name dialog for a new playlist filled with all loaded track rows. The validation and
     * keyboard setup match setCreateNewPlaylistTrack.
     */
    private void setCreateNewPlaylist(AlertDialog alert) {

        if (alert != null)
            alert.dismiss();

        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        final AlertDialog AD = ADB.create();

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.layout_dialog_playlist, null);

        final EditText input = (EditText) customView.findViewById(R.id.dialog_playlist_edittext);
        Button positiveButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_positive);
        Button negativeButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_negative);
        positiveButton.setText(R.string.new_);
        negativeButton.setText(R.string.cancel);

        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Editable E = input.getText();
                    String UserInputString = E.toString();

                    if (UserInputString.equals("") || UserInputString == null) {
                        AD.dismiss();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                VeltabexSession.setTitleMessageDialog(getActivity(), R.string.notice, R.string.please_enter_playlist_name);
                            }
                        });
                    }
                }
                return false;
            }
        });

        positiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable E = input.getText();
                String UserInputString = E.toString();

                if (UserInputString.equals("") || UserInputString == null) {
                    AD.dismiss();
                    VeltabexSession.setTitleMessageDialog(getActivity(), R.string.notice, R.string.please_enter_playlist_name);
                } else {
                    // The track rows are collected when the button is pressed, so pages loaded
                    // while the dialog was open are included.
                    ArrayList<VeltabexItem> arrAdd = new ArrayList<VeltabexItem>();

                    for (int i = 0; i < arrNewRelease.size(); i++) {
                        if (arrNewRelease.get(i).getCellType() == 3)
                            arrAdd.add(arrNewRelease.get(i));
                    }

                    VeltabexSession.playlistService_create(new VeltabexCallBack.ResponseBooleanCallback() {
                        @Override
                        public void onResponse(boolean res) {
                            if (res == false) {

                            } else if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        VeltabexSession.setToastView(getActivity(), R.string.vtuner_added);
                                    }
                                });
                            }
                            AD.dismiss();
                        }
                    }, str_app_id, UserInputString, arrAdd);

                }

            }
        });

        negativeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AD.dismiss();
            }
        });

        AD.show();
        AD.setContentView(customView);

        AD.setCanceledOnTouchOutside(false);
        AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Adapter over arrNewRelease. getItemViewType maps each row's header flag and cell type to one
     * of six view types, onCreateViewHolder inflates the matching layout, and onBindViewHolder
     * fills that type's prefixed holder fields.
     */
    private class Veltabex_Menu_PlaylistsAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public int getItemCount() {
            return arrNewRelease.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder cell, int arg1) {

            VeltabexItem cellItem = arrNewRelease.get(arg1);

            // Type -1 is the large header cell, sized to the full width and 200 px shorter than
            // the width: 1080 wide gives 1080 by 880.
            if (getItemViewType(arg1) == -1) {
                cell.itemView.setLayoutParams(new AbsListView.LayoutParams(
                        colWidth, colWidth - 200));

                String imageUrl = cellItem.getImage_large();

                // A null, empty or blank URL shows the fallback image without asking Picasso.
                // Otherwise the same image serves as placeholder and error.
                if (imageUrl == null || imageUrl.length() == 0) {
                    cell.imageThumb.setImageResource(R.drawable.list_ic_veltabex_trans);
                } else if (imageUrl.trim().length() == 0) {
                    cell.imageThumb.setImageResource(R.drawable.list_ic_veltabex_trans);
                } else {
                    Picasso.with(getActivity()).load(imageUrl)
                            .error(R.drawable.list_ic_veltabex_trans)
                            .placeholder(R.drawable.list_ic_veltabex_trans)
                            .into(cell.imageThumb);
                }

                cell.titleLabel.setText(cellItem.getTitle());
                cell.artistLabel.setText(cellItem.getArtist_name());
                cell.discLabel.setText("  " + cellItem.getAlbum_count() + " albums");
                cell.moreLabel.setOnClickListener(more);

                // This header shows no hi-res badge, play button, track count or duration.
                cell.hiresLabel.setVisibility(View.INVISIBLE);
                cell.playButton.setVisibility(View.GONE);
                cell.tracksLabel.setVisibility(View.GONE);
                cell.durationLabel.setVisibility(View.GONE);
            } else if (getItemViewType(arg1) == -2) {
                // Section headers show "MORE" only when their total is above 4. The icon follows
                // the header's cell type.
                if (cellItem.getTotal() > 4) {
                    cell.hd_more.setVisibility(View.VISIBLE);
                    cell.hd_textMore.setVisibility(View.VISIBLE);
                } else {
                    cell.hd_more.setVisibility(View.GONE);
                    cell.hd_textMore.setVisibility(View.GONE);
                }
                cell.hd_textMore.setText("MORE");
                cell.hd_more.setImageResource(R.drawable.listview_brnext_on);
                cell.hd_textSection.setText(cellItem.getTitle());

                if (cellItem.getCellType() == 0)
                    cell.hd_icon.setImageResource(R.drawable.list_ic_tidal_albums);
                else if (cellItem.getCellType() == 22)
                    cell.hd_icon.setImageResource(R.drawable.list_ic_tidal_artists);
                else if (cellItem.getCellType() == 3)
                    cell.hd_icon.setImageResource(R.drawable.list_ic_tidal_tracks);
                else
                    cell.hd_icon.setImageResource(R.drawable.list_ic_trans);

                cell.hd_textMore.setTag(cellItem);
                cell.hd_textMore.setOnClickListener(onMoreClickListener);

                // Returns early so none of the cell-type branches below touch header views, which
                // a header holder never looked up.
                return;
            }

            if (getItemViewType(arg1) == 3) {

                String imageUrl = cellItem.getImage_large();
                // Cancels any pending load into this recycled view, so an image meant for an
                // earlier row cannot land on this one.
                Picasso.with(getActivity()).cancelRequest(cell.tr_imageThumb);

                if (imageUrl == null || imageUrl.length() == 0) {
                    cell.tr_imageThumb.setImageResource(R.drawable.list_ic_tidal_trans_w);
                } else if (imageUrl.trim().length() == 0) {
                    cell.tr_imageThumb.setImageResource(R.drawable.list_ic_tidal_trans_w);
                } else {
                    Picasso.with(getActivity()).load(imageUrl)
                            .error(R.drawable.list_ic_tidal_trans_w)
                            .placeholder(R.drawable.list_ic_tidal_trans_w)
                            .into(cell.tr_imageThumb);
                }

                cell.tr_textLabel.setText(cellItem.getTitle());
                cell.tr_detailTextLabel.setText(cellItem.getArtist_name());

                if (cellItem.getHires()) {
                    cell.tr_hiresLabel.setText("HI-RES");
                    cell.tr_hiresLabel.setVisibility(View.VISIBLE);
                } else
                    cell.tr_hiresLabel.setVisibility(View.GONE);
                cell.tr_genreLabel.setText(cellItem.getGenre_name());

                // Tracks that can be neither streamed, downloaded nor sampled get disabled labels.
                // The play paths refuse them as well.
                if (!cellItem.getStreamable() && !cellItem.getDownloadable() && !cellItem.getSampleable()) {
                    cell.tr_textLabel.setEnabled(false);
                    cell.tr_detailTextLabel.setEnabled(false);
                } else {
                    DLog.d(TAG, "streaming : " + cellItem.getStreamable() + " , download : " + cellItem.getDownloadable() + " , sample : " + cellItem
                            .getSampleable());
                    cell.tr_textLabel.setEnabled(true);
                    cell.tr_detailTextLabel.setEnabled(true);
                }

                // The info button carries the row's item, which onTrackInfoClickListener forwards
                // to trackInfo.
                cell.tr_btnInfo.setTag(cellItem);
                cell.tr_btnInfo.setOnClickListener(onTrackInfoClickListener);

            } else if (getItemViewType(arg1) == 22) {

                String imageUrl = cellItem.getImage_large();

                if (imageUrl == null || imageUrl.length() == 0) {
                    cell.ar_imageThumb.setImageResource(R.drawable.list_ic_veltabex_trans);
                } else if (imageUrl.trim().length() == 0) {
                    cell.ar_imageThumb.setImageResource(R.drawable.list_ic_veltabex_trans);
                } else {
                    Picasso.with(getActivity()).load(imageUrl)
                            .error(R.drawable.list_ic_veltabex_trans)
                            .placeholder(R.drawable.list_ic_veltabex_trans)
                            .into(cell.ar_imageThumb);
                }

                cell.ar_textLabel.setText(cellItem.getTitle());

                // Shown as the album count followed by " albums".
                cell.ar_detailTextLabel.setText(cellItem.getAlbum_count() + " albums");

            } else if (getItemViewType(arg1) == 0) {
                // Album cells are half the width plus 160 px tall: a 1080 px screen gives 540 by
                // 700.
                cell.itemView.setLayoutParams(new AbsListView.LayoutParams(
                        colWidth / 2, colWidth / 2 + 160));

                String imageUrl = cellItem.getImage_large();
                Picasso.with(getActivity()).cancelRequest(cell.al_imageThumb);

                if (imageUrl == null || imageUrl.length() == 0) {
                    cell.al_imageThumb.setImageResource(R.drawable.list_ic_trans);
                } else if (imageUrl.trim().length() == 0) {
                    cell.al_imageThumb.setImageResource(R.drawable.list_ic_trans);
                } else {
                    Picasso.with(getActivity()).load(imageUrl)
                            .error(R.drawable.list_ic_trans)
                            .placeholder(R.drawable.list_ic_trans)
                            .into(cell.al_imageThumb);
                }

                cell.al_textLabel.setText(cellItem.getTitle());
                cell.al_detailTextLabel.setText(cellItem.getArtist_name());

                if (cellItem.getHires()) {
                    cell.al_hiresLabel.setText("HI-RES");
                    cell.al_hiresLabel.setVisibility(View.VISIBLE);
                } else
                    cell.al_hiresLabel.setVisibility(View.GONE);
                cell.al_genreLabel.setText(cellItem.getGenre_name());
            } else if (getItemViewType(arg1) == 2) {
                // Similar-artist cells use the same size as album cells.
                cell.itemView.setLayoutParams(new AbsListView.LayoutParams(
                        colWidth / 2, colWidth / 2 + 160));

                String imageUrl = cellItem.getImage_large();
                Picasso.with(getActivity()).cancelRequest(cell.at_imageThumb);

                if (imageUrl == null || imageUrl.length() == 0) {
                    cell.at_imageThumb.setImageResource(R.drawable.list_ic_trans);
                } else if (imageUrl.trim().length() == 0) {
                    cell.at_imageThumb.setImageResource(R.drawable.list_ic_trans);
                } else {
                    Picasso.with(getActivity()).load(imageUrl)
                            .error(R.drawable.list_ic_trans)
                            .placeholder(R.drawable.list_ic_trans)
                            .into(cell.at_imageThumb);
                }

                cell.at_textLabel.setText(cellItem.getTitle());
                cell.at_detailTextLabel.setText(cellItem.getAlbum_count() + " albums");
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Any cell type other than 0, 22, 3 or 2 that is not a header falls back to -1, the
            // large header layout.
            int type = -1;
            VeltabexItem cellItem = arrNewRelease.get(position);

            // The header flag wins over cell type, so a header row with cell type 3 still gets the
            // section-header layout.
            if (cellItem.getHeader())
                type = -2;
            else if (cellItem.getCellType() == -1)
                type = -1;
            else {
                if (cellItem.getCellType() == 0)
                    type = 0;
                else if (cellItem.getCellType() == 22)
                    type = 22;
                else if (cellItem.getCellType() == 3)
                    type = 3;
                else if (cellItem.getCellType() == 2)
                    type = 2;
            }

            return type;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater mInflater = LayoutInflater.from(parent.getContext());

            ViewHolder holder = null;
            View sView;

            // Every value getItemViewType can return has a branch here, and each holder is told
            // its type so it looks up only that layout's views.
            if (viewType == -1) {
                sView = mInflater.inflate(R.layout.list_veltabex_final_header, parent, false);
                holder = new ViewHolder(sView, -1);
            } else if (viewType == -2) {
                sView = mInflater.inflate(R.layout.list_tidal_sectionheader_more, parent,
                        false);
                holder = new ViewHolder(sView, -2);
            } else if (viewType == 0) {
                sView = mInflater.inflate(R.layout.list_veltabex_albums, parent, false);
                holder = new ViewHolder(sView, 0);
            } else if (viewType == 3) {
                sView = mInflater.inflate(R.layout.list_veltabex_selected_tracks, parent,
                        false);
                holder = new ViewHolder(sView, 3);
            } else if (viewType == 22) {
                sView = mInflater.inflate(R.layout.list_veltabex_selected_artists, parent,
                        false);
                holder = new ViewHolder(sView, 22);
            } else if (viewType == 2) {
                sView = mInflater.inflate(R.layout.list_veltabex_artist, parent, false);
                holder = new ViewHolder(sView, 2);
            }

            return holder;
        }

        private OnClickListener more = new OnClickListener() {
            @Override
            public void onClick(View arg0) {

            }

        };

        private OnClickListener onMoreClickListener = new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                VeltabexItem tag = (VeltabexItem) arg0.getTag();
                // 미구현 더보기

            }
        };

    }

    ;

    /**
     * Holds the views of exactly one row layout. Fields with other prefixes stay null, which is
     * why each bind branch touches only its own type's fields.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View convertView, int type) {
            super(convertView);

            if (type == -1) {
                imageThumb = (ImageView) convertView.findViewById(R.id.imageThumb);
                titleLabel = (TextView) convertView.findViewById(R.id.titleLabel);
                artistLabel = (TextView) convertView.findViewById(R.id.artistLabel);
                hiresLabel = (TextView) convertView.findViewById(R.id.hiresLabel);
                moreLabel = (TextView) convertView.findViewById(R.id.moreLabel);
                discLabel = (Button) convertView.findViewById(R.id.discLabel);
                durationLabel = (Button) convertView.findViewById(R.id.durationLabel);
                tracksLabel = (Button) convertView.findViewById(R.id.tracksLabel);
                playButton = (Button) convertView.findViewById(R.id.playButton);
            } else if (type == -2) {
                hd_icon = (ImageView) convertView.findViewById(R.id.image_section_icon);
                hd_more = (ImageView) convertView.findViewById(R.id.image_section_more);
                hd_textSection = (TextView) convertView.findViewById(R.id.text_section_title);
                hd_textMore = (TextView) convertView.findViewById(R.id.text_section_more);
            } else if (type == 0) {
                al_imageThumb = (ImageView) convertView.findViewById(R.id.imageThumb);
                al_textLabel = (TextView) convertView.findViewById(R.id.textLabel);
                al_detailTextLabel = (TextView) convertView.findViewById(R.id.detailTextLabel);
                al_hiresLabel = (TextView) convertView.findViewById(R.id.hiresLabel);
                al_genreLabel = (TextView) convertView.findViewById(R.id.genreLabel);
            } else if (type == 22) {
                ar_imageThumb = (ImageView) convertView.findViewById(R.id.imageThumb);
                ar_textLabel = (TextView) convertView.findViewById(R.id.textLabel);
                ar_detailTextLabel = (TextView) convertView.findViewById(R.id.detailTextLabel);
            } else if (type == 3) {
                tr_imageThumb = (ImageView) convertView.findViewById(R.id.imageThumb);
                tr_textLabel = (TextView) convertView.findViewById(R.id.textLabel);
                tr_detailTextLabel = (TextView) convertView.findViewById(R.id.detailTextLabel);
                tr_hiresLabel = (TextView) convertView.findViewById(R.id.hiresLabel);
                tr_genreLabel = (TextView) convertView.findViewById(R.id.genreLabel);
                tr_btnInfo = (Button) convertView.findViewById(R.id.btnInfo);
            } else if (type == 2) {
                at_imageThumb = (ImageView) convertView.findViewById(R.id.imageThumb);
                at_textLabel = (TextView) convertView.findViewById(R.id.textLabel);
                at_detailTextLabel = (TextView) convertView.findViewById(R.id.detailTextLabel);
            }

            // mOnClickListener is a field initializer, and those run before the rest of this
            // constructor, so the listener already exists here.
            convertView.setOnClickListener(mOnClickListener);
        }

        private OnClickListener mOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finds the row through the holder's current position, so a tap still gets the
                // right item after rows were added.
                final VeltabexItem cellItem = arrNewRelease.get(getPosition());

                // Header rows ignore taps. Albums open Veltabex_Album, artist cells (22 or 2) open
                // Veltabex_Artist, and tracks are sent to the handler as 5555 to play.
                if (cellItem.getCellType() == -1 || cellItem.getCellType() == -2) {
                } else if (cellItem.getCellType() == 0) {
                    // bViewFirst goes false so the spinner is not shown again when this fragment's
                    // view is rebuilt.
                    bViewFirst = false;
                    Veltabex_Album albums = new Veltabex_Album();

                    Bundle args = new Bundle();
                    args.putInt("nVeltabexType", 0);
                    args.putString("app_id", "YOUR_VELTABEX_APP_ID");
                    args.putString("album_id", cellItem.getId());
                    args.putString("strNaviTitle", cellItem.getTitle());
                    args.putBoolean("favorite", false);
                    albums.setArguments(args);

                    ((BaseContainerFragment) getParentFragment()).replaceFragment(albums, true);
                } else if (cellItem.getCellType() == 22 || cellItem.getCellType() == 2) {
                    bViewFirst = false;
                    Veltabex_Artist artist = new Veltabex_Artist();

                    Bundle args = new Bundle();
                    args.putInt("nVeltabexType", 2);
                    args.putString("app_id", "YOUR_VELTABEX_APP_ID");
                    args.putString("artist_id", cellItem.getId());
                    args.putString("strNaviTitle", cellItem.getTitle());
                    args.putBoolean("favorite", false);
                    artist.setArguments(args);

                    ((BaseContainerFragment) getParentFragment()).replaceFragment(artist, true);
                } else if (cellItem.getCellType() == 3) {
                    Message msg = new Message();
                    msg.what = 5555;
                    msg.obj = cellItem;
                    mMainHandler.sendMessage(msg);
                }
            }
        };

        /**
         * Views of the large header layout (type -1).
         */
        ImageView imageThumb;
        TextView titleLabel;
        TextView artistLabel;
        TextView hiresLabel;
        TextView moreLabel;
        Button discLabel;
        Button durationLabel;
        Button tracksLabel;
        Button playButton;

        /**
         * Views of the section header with its "MORE" label (type -2).
         */
        ImageView hd_icon;
        ImageView hd_more;
        TextView hd_textSection;
        TextView hd_textMore;

        /**
         * Views of an album grid cell (type 0).
         */
        ImageView al_imageThumb;
        TextView al_textLabel;
        TextView al_detailTextLabel;
        TextView al_hiresLabel;
        TextView al_genreLabel;

        /**
         * Views of the full-width artist row (type 22).
         */
        ImageView ar_imageThumb;
        TextView ar_textLabel;
        TextView ar_detailTextLabel;

        /**
         * Views of a track row, including the info button (type 3).
         */
        ImageView tr_imageThumb;
        TextView tr_textLabel;
        TextView tr_detailTextLabel;
        TextView tr_hiresLabel;
        TextView tr_genreLabel;
        Button tr_btnInfo;

        /**
         * Views of a similar-artist grid cell (type 2).
         */
        ImageView at_imageThumb;
        TextView at_textLabel;
        TextView at_detailTextLabel;
    }

    ;

    /*
     * Utility
     */
    public void setToastView(final int title, final int message) {
        // Runs on the UI thread so handler code and network callbacks can call it. The fragment
        // must be attached, since getActivity is used without a check.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VeltabexSession.setToastView(getActivity(), title, message);
            }
        });
    }

    /**
     * Long toast with just a message, posted to the UI thread like setToastView.
     */
    public void setToastViewPopUp(final int message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VeltabexSession.setToastViewLong(getActivity(), message);
            }
        });
    }
}
