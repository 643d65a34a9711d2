/*
 * Shows one paged "what's new" category as a two-column grid of playlist tiles, album tiles or
 * full-width track rows, chosen by the nTidalType argument. onCreate requests the first 20 rows,
 * and each JSON response is parsed into TIDALItem rows with a section code of 0, 1 or 2.
 * addWhatNewRows appends those rows to arrWhatNew on the UI thread, and the adapter and span
 * lookup both read that list. When the grid is scrolled to its end, the scroll listener posts a
 * message to mMainHandler, which asks loadRefreshTableData for 50 more rows; bUpdatedBG keeps only
 * one such request open at a time. Taps on tiles, track rows and info buttons become Handler
 * messages, which open detail fragments, start playback, show a track action menu or are passed on
 * to the parent pager's handler.
 */
package com.renlatra.whatsnew;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvovan.ContentItem;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.browser.Browser;
import com.ixvetor.fragment.BaseContainerFragment;
import com.squareup.picasso.Picasso;
import com.renlatra.TIDALCallBack;
import com.renlatra.TIDALItem;
import com.renlatra.TIDALSession;
import com.renlatra.sidemenu.RightSideViewController;
import com.renlatra.sidemenu.RightSideViewControllerAdatper;
import com.renlatra.tracks.TIDAL_FinalView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TIDAL_WhatNew_More extends Fragment {
    private static final String TAG = "TIDAL_WhatNew_New";

    /**
     * Root view inflated in onCreateView and returned to the framework; the progress overlay and
     * the grid are looked up inside it.
     */
    private ViewGroup mViewGroup = null;
    private RecyclerView recyclerview = null;
    /**
     * Loading overlay; it stays null until onCreateView runs, so getProgress does nothing for
     * responses that arrive before the view exists.
     */
    private FrameLayout mProgressLoading = null;
    /**
     * Read by getProgress: true hides the overlay, false shows it. Every successful page parse
     * sets it to true.
     */
    private boolean bProgressDisable = false;

    /**
     * Created in onCreateView, so it is null until the view exists. It receives scroll, click and
     * network-callback messages and handles them on the thread that created it. loadTableData
     * checks it for null because the first request starts in onCreate, before the view is built.
     */
    public Handler mMainHandler = null;

    /**
     * Backing list for the adapter, for getItemViewType and for the span lookup. It is only added
     * to, through addWhatNewRows, so adapter positions stay valid between refreshes.
     */
    private ArrayList<TIDALItem> arrWhatNew = null;
    private TIDAL_WhatNew_MoreAdapter adapter = null;

    /**
     * Half the screen width in pixels. It is the width of one grid column and sets the size of
     * playlist and album tiles.
     */
    int colWidth = 0;
    /**
     * Selects how each response is parsed: 0 makes playlist rows (section 0), 1 makes album rows
     * (section 1), and any other value makes track rows (section 2).
     */
    private int nTidalType = 0;
    /**
     * path and browsingItem come from the fragment arguments and are sent unchanged with every
     * page request.
     */
    private String path = null;
    private String browsingItem = null;

    /**
     * Private message codes for mMainHandler. They are compared only by value in its switch
     * statement.
     */
    private static final int NOTIFYDATASETCHANGED = 43776;
    private static final int NOTIFYDATASETCHANGED_MORE = 43777;
    private static final int NOTICE = 43778;

    GridLayoutManager gridLayoutManager = null;

    /**
     * Guard for paged loading. It is set to true when a "load more" message is accepted and set
     * back to false when that request's callback finishes or fails. While it is true, the scroll
     * listener and the handler both ignore requests to fetch more rows.
     */
    boolean bUpdatedBG = false;
    /**
     * Running count of rows requested so far. It is raised by the limit before each request, so it
     * counts rows requested, not rows received. After the first load it is 20, so the next page
     * asks for offset 20 and raises it to 70.
     */
    int nIndex = 0;
    /**
     * Total size of the category as reported by the first response. loadRefreshTableData sends
     * nothing once nIndex reaches this value.
     */
    int totalNumberOfItems = 0;


    /**
     * Detects that the last row is on screen. The number of attached children plus the first
     * visible position equals the item count only when the visible block reaches the end. For
     * example, with 20 items, first visible position 14 and 6 attached children, 14 + 6 = 20, so
     * it triggers.
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int childCount = recyclerView.getChildCount();
            int totalItemCount = gridLayoutManager.getItemCount();
            int firstView = gridLayoutManager.findFirstVisibleItemPosition();

            // The check here avoids sending messages while a page is loading. The handler checks
            // the flag again and sets it before starting a request, so a burst of scroll events
            // starts at most one request.
            if (!bUpdatedBG) {
                if (childCount + firstView == totalItemCount) {
                    mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED_MORE);
                }
            }
        }
    };

    /**
     * Reads the arguments and starts loading the first page of 20 rows at offset 0 before any view
     * exists. Without an arguments bundle, no request is made and the grid stays empty.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both the list and an adapter are created here so network callbacks that append rows
        // always find a non-null list, even if they finish before onCreateView.
        arrWhatNew = new ArrayList<TIDALItem>();
        adapter = new TIDAL_WhatNew_MoreAdapter();

        Bundle bundle = getArguments();
        if (bundle != null) {
            nTidalType = bundle.getInt("nTidalType");
            path = bundle.getString("path");
            browsingItem = bundle.getString("browsingItem");

            // The response may arrive before or after onCreateView. The callbacks check
            // getActivity() and guard the handler with a null check, and getProgress skips work
            // while the overlay view is missing.
            loadTableData(path, browsingItem, 20, 0, MainActivity.tidal_countryCode);
        }
    }

    /**
     * Builds the grid, installs the span lookup and the adapter, sets the first overlay state and
     * creates the handler that serves every message this fragment sends to itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewGroup = (ViewGroup) inflater.inflate(R.layout.layout_tidal_recyclerview, container, false);

        mProgressLoading = (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);

        recyclerview = (RecyclerView) mViewGroup.findViewById(R.id.recycler_view);
        // Tells RecyclerView that content changes do not alter the grid's own size, so adding rows
        // does not force a new layout pass of its parent.
        recyclerview.setHasFixedSize(true);
        recyclerview.setFocusable(false);
        recyclerview.addOnScrollListener(onScrollListener);

        // Two columns share the screen width. For example, a 1080-pixel-wide screen gives 540
        // pixels per column.
        colWidth = MainActivity.screenWidth / 2;

        // Two spans per row. Each row's width in spans comes from the lookup below.
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        gridLayoutManager.setAutoMeasureEnabled(true);

        // The lookup reads arrWhatNew directly, so it must always match the adapter's positions.
        // Rows are only appended, which keeps them in step.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Default of the full row width. Any section other than 0 or 1, including headers
                // (-1) and tracks (2), keeps both spans.
                int spanCount = 2;
                TIDALItem item = arrWhatNew.get(position);

                // playlists and albums take one column, headers and tracks the full row
                if (item.getSection() != -1) {
                    if (item.getSection() == 0) {
                        spanCount = 1;
                    } else if (item.getSection() == 1) {
                        spanCount = 1;
                    }
                }

                return spanCount;
            }
        });

        // The layout manager is attached before the adapter so the first bind already uses the
        // two-column span rules.
        recyclerview.setLayoutManager(gridLayoutManager);

        // A new adapter replaces the one made in onCreate. Both read arrWhatNew, so rows already
        // loaded still show through it.
        adapter = new TIDAL_WhatNew_MoreAdapter();
        recyclerview.setAdapter(adapter);

        // When the pager reports its first display and the overlay has not yet been disabled, the
        // overlay is shown, and then hidden again at once if Browser.bTidalProgress is set. In
        // every other case it is hidden straight away.
        if (TIDAL_Menu_WhatNew_ViewPager.bViewShowFirst && !bProgressDisable) {
            bProgressDisable = false;
            getProgress();

            if (Browser.bTidalProgress) {
                bProgressDisable = true;
                getProgress();
            }
        } else {
            bProgressDisable = true;
            getProgress();
        }

        // Dispatches on msg.what. Cases 0, 1 and 2 open a playlist, open an album or play tracks.
        // Other cases relay playlist-add requests, refresh the adapter, load the next page, show
        // toasts, and run the info-button flow (favorite check first, then the menu).
        mMainHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {

                // Opens the playlist detail fragment. Its arguments are the title, the playlist
                // uuid, type 0 and an art URL at 480x320.
                case 0:
                    // Each UI case checks the activity because messages can arrive after the
                    // fragment is detached, and getString or fragment changes would then fail.
                    if (getActivity() != null) {
                        TIDALItem cellItem = (TIDALItem) msg.obj;

                        if (cellItem != null) {
                            TIDAL_FinalView newFinal = new TIDAL_FinalView();
                            Bundle args = new Bundle();
                            args.putString("strNaviTitle", cellItem.getTitle());
                            args.putString("strUUID", cellItem.getUuid());
                            args.putInt("nTidalType", 0);

                            String _imageUrl = cellItem.getImage();

                            if (_imageUrl != null && _imageUrl.length() != 0) {
                                // Dashes in the image id become path slashes before the image host
                                // prefix and the size suffix are added. For example, an id "ab-cd"
                                // gives the path segment "ab/cd".
                                String imageUrl = _imageUrl.replace("-", "/");
                                imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/480x320.jpg";
                                args.putString("strAlbumArt", imageUrl);
                            }

                            newFinal.setArguments(args);
                            ((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);
                        }
                    }
                    break;

                // Opens the album detail fragment. Unlike the playlist case, it uses the numeric
                // album id instead of a uuid, type 1, and the cover image at 640x640.
                case 1:
                    if (getActivity() != null) {
                        TIDALItem cellItem = (TIDALItem) msg.obj;

                        if (cellItem != null) {
                            TIDAL_FinalView newFinal = new TIDAL_FinalView();
                            Bundle args = new Bundle();
                            args.putString("strNaviTitle", cellItem.getTitle());
                            args.putString("strUUID", cellItem.getId());
                            args.putInt("nTidalType", 1);

                            String _imageUrl = cellItem.getCover();

                            if (_imageUrl != null && _imageUrl.length() != 0) {
                                String imageUrl = _imageUrl.replace("-", "/");
                                imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/640x640.jpg";
                                args.putString("strAlbumArt", imageUrl);
                            }

                            newFinal.setArguments(args);
                            ((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);
                        }
                    }
                    break;

                // Builds a play queue from every track row in arrWhatNew whose stream-ready flag
                // is set, then starts playback at the tapped track.
                case 2:
                    if (getActivity() != null) {
                        TIDALItem cellItem = (TIDALItem) msg.obj;
                        int playIndex = 0;

                        ArrayList<ContentItem> arrContents = new ArrayList<ContentItem>();

                        if (cellItem != null) {
                            // Only section 2 rows that are stream-ready become ContentItems, so
                            // positions in arrContents can differ from positions in arrWhatNew.
                            for (int i = 0; i < arrWhatNew.size(); i++) {
                                TIDALItem cell = arrWhatNew.get(i);

                                if (cell.getSection() == 2) {
                                    if (cell.getStreamReady()) {
                                        ContentItem itemTrack = new ContentItem();
                                        itemTrack.setLocalMode(6);
                                        itemTrack.setItemClass(8);
                                        itemTrack.setAlbum(cell.getAlbum_title());
                                        itemTrack.setArtist(cell.getArtist_name());
                                        itemTrack.setTitle(cell.getTitle());

                                        String _imageUrl = cell.getAlbum_cover();

                                        if (_imageUrl != null && _imageUrl.length() != 0) {
                                            String imageUrl = _imageUrl.replace("-", "/");
                                            imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/320x320.jpg";
                                            itemTrack.setAlbumArt(imageUrl);
                                            itemTrack.setAlbumArtUri(imageUrl);
                                        }

                                        if (cell.getDuration() != null) {
                                            // Duration is converted by TIDALSession.getDuration
                                            // only when present. Otherwise the ContentItem keeps
                                            // its own default.
                                            itemTrack.setDuration(TIDALSession.getDuration(cell.getDuration()));
                                        }

                                        itemTrack.setId(cell.getId());
                                        arrContents.add(itemTrack);
                                    }
                                }
                            }

                            // Finds the tapped track by id among the queued items, not by grid
                            // position. For example, with rows A (ready), B (not ready) and C
                            // (ready), tapping C gives the queue [A, C] and playIndex 1. If the
                            // tapped track was left out, playIndex stays 0 and the first queued
                            // track plays.
                            for (int j = 0; j < arrContents.size(); j++) {
                                if (cellItem.getId().equals(arrContents.get(j).getId())) {
                                    playIndex = j;
                                    break;
                                }
                            }

                            // With no stream-ready tracks there is nothing to queue. The case ends
                            // here, and the queue and the player are left unchanged.
                            if (arrContents.isEmpty()) break;
                            // The order matters. The index is set and the queue is filled before
                            // QUEUE_SETTING is sent, and STARTPLAY follows with the same
                            // ContentItem that sits at playIndex.
                            MainActivity.mQueueManager.playIndex = playIndex;
                            MainActivity.mQueueManager.setQueueDataAdd(arrContents);
                            MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
                            Message msg0 = new Message();
                            msg0.what = MainActivity.STARTPLAY;
                            msg0.obj = arrContents.get(playIndex);
                            MainActivity.mMainHandler.sendMessage(msg0);
                        }
                    }
                    break;

                // Relays a playlist-add request to the pager's handler. A new Message is built
                // because the one being handled is still in use by its looper and cannot be sent
                // again.
                case TIDALSession.TIDAL_PLAYLISTS_LIST_ADD:
                    Message msgAdd = new Message();
                    msgAdd.what = TIDALSession.TIDAL_PLAYLISTS_LIST_ADD;
                    msgAdd.arg1 = msg.arg1; // track id
                    msgAdd.obj = msg.obj; // playlist items
                    TIDAL_Menu_WhatNew_ViewPager.mMainHandler.sendMessage(msgAdd);
                    break;


                case NOTIFYDATASETCHANGED:
                    if (getActivity() != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;


                // Accepts a "load more" request only when none is open. The flag is set before
                // loadRefreshTableData runs and is cleared by its callback.
                case NOTIFYDATASETCHANGED_MORE:
                    if (getActivity() != null) {
                        if (!bUpdatedBG) {
                            bUpdatedBG = true;
                            // Always asks for 50 rows at offset nIndex, the number of rows
                            // requested so far.
                            loadRefreshTableData(50, nIndex);
                        }
                    }
                    break;

                // Shows a short toast after a favorite change: arg1 0 means removed and 1 means
                // added. The literal 0 passed to makeText is Toast.LENGTH_SHORT.
                case NOTICE:
                    if (getActivity() == null) break;
                    switch (msg.arg1) {
                    case 0:
                        Toast.makeText(getActivity(), getString(R.string.vtuner_remove), 0).show();
                        break;

                    case 1:
                        Toast.makeText(getActivity(), getString(R.string.vtuner_added), 0).show();
                        break;
                    }
                    break;

                // Sent by a track row's info button with that TIDALItem. It asks the server
                // whether the track is among the user's favorite tracks, and the answer comes back
                // as message 47873.
                case 47872:
                    TIDALItem obj = (TIDALItem) msg.obj;
                    getPostFavoriteCheck(obj, 2, MainActivity.tidal_userId, "tracks", MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
                    break;

                // Reply from getPostFavoriteCheck. arg1 1 opens the track menu with the favorite
                // icon on, and any other value opens it with the icon off.
                case 47873:
                    TIDALItem obj2 = (TIDALItem) msg.obj;
                    if (msg.arg1 == 0) {
                        getTrackInfo(obj2, false);
                    } else {
                        getTrackInfo(obj2, true);
                    }
                    break;
                }
            }
        };

        return mViewGroup;
    }

    /**
     * Builds the track action dialog. The first entry, with menu id 720905, shows the favorite
     * state it was given. Every entry is handled by its menu id in the click listener. Most
     * actions run asynchronously or are forwarded to the pager's handler, and the dialog is
     * dismissed right after any choice.
     */
    public void getTrackInfo(final TIDALItem item, final boolean bFavorite) {
        if (getActivity() != null) {
            AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
            final AlertDialog AD = ADB.create();

            final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            final View customView = inflater.inflate(R.layout.alert_tidal_right_list, null);

            ListView lvRight = (ListView) customView.findViewById(R.id.lv_tidal_right);
            final ArrayList<RightSideViewController> arrItem = new ArrayList<RightSideViewController>();

            RightSideViewController item0 = new RightSideViewController();

            // The favorite entry keeps the same menu id in both states; only its icon changes. The
            // click listener uses bFavorite, not the icon, to choose between add and delete.
            if (bFavorite) {
                item0 = new RightSideViewController(720905, R.drawable.list_ic_tidal_favorite_on, "Favorite");
            } else {
                item0 = new RightSideViewController(720905, R.drawable.list_ic_tidal_favorite_off, "Favorite");
            }
            arrItem.add(item0);


            RightSideViewController item1 = new RightSideViewController(45056, R.drawable.selected_tidal_list_add_to_playlist, "Add to Playlist");
            arrItem.add(item1);

            RightSideViewController item2 = new RightSideViewController(45057, R.drawable.selected_tidal_list_radio, "Track Radio");
            arrItem.add(item2);

            RightSideViewController item3 = new RightSideViewController(45058, R.drawable.selected_tidal_list_trackinfo, "Track Info");
            arrItem.add(item3);

            RightSideViewController item4 = new RightSideViewController(45059, R.drawable.selected_tidal_list_go_to_artist, "Go to Artist");
            arrItem.add(item4);

            RightSideViewController item5 = new RightSideViewController(45060, R.drawable.selected_tidal_list_go_to_album, "Go to Album");
            arrItem.add(item5);

            // The order in arrItem is the order shown. The click listener reads arrItem at the
            // tapped position, so the list and the adapter must stay the same list.
            final RightSideViewControllerAdatper trackAdapter = new RightSideViewControllerAdatper(getActivity(), arrItem);
            lvRight.setAdapter(trackAdapter);

            lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    RightSideViewController cell = arrItem.get(position);

                    // The switch uses the menu id, not the list position, so entries can be
                    // reordered without changing which action runs.
                    switch (cell.getMenuID()) {
                    // Fetches the user's playlists (up to 999 from offset 0) and sends a picker
                    // list to the pager. A "new playlist" entry comes first, then one section 1
                    // row for each playlist, then a cancel entry last.
                    case 45056:
                        TIDALSession.getPostMenuMyPlaylists(new TIDALCallBack.TIDALResponseCallback() {
                            public void onResponse(final String res) {
                                if (getActivity() != null) {
                                    if (res != null) {
                                        ArrayList<TIDALItem> arrPlaylistAdd = new ArrayList<TIDALItem>();
                                        TIDALItem item0 = new TIDALItem();
                                        item0.setSection(TIDALSession.TIDAL_PLAYLISTS_LIST_NEW);
                                        item0.setTitle(getString(R.string.queue_new_playlist));
                                        arrPlaylistAdd.add(item0);

                                        try {
                                            JSONObject json = new JSONObject(res);
                                            JSONArray jsonArray = json.getJSONArray("items");
                                            JSONObject jsonChiled = null;

                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                jsonChiled = jsonArray.getJSONObject(i);

                                                TIDALItem itemPlayist = new TIDALItem();
                                                itemPlayist.setSection(1);
                                                itemPlayist.setUuid(jsonChiled.getString("uuid"));
                                                itemPlayist.setTitle(jsonChiled.getString("title"));
                                                itemPlayist.setImage(jsonChiled.getString("image"));
                                                arrPlaylistAdd.add(itemPlayist);
                                            }

                                            TIDALItem cancel = new TIDALItem();
                                            cancel.setSection(TIDALSession.TIDAL_PLAYLISTS_LIST_CANCEL);
                                            cancel.setTitle(getString(R.string.cancel));
                                            arrPlaylistAdd.add(cancel);

                                            Message msg = new Message();
                                            msg.what = TIDALSession.TIDAL_PLAYLISTS_LIST_ADD;
                                            // The track id is sent as an int in arg1 and the list
                                            // in obj, the same layout the TIDAL_PLAYLISTS_LIST_ADD
                                            // relay case copies.
                                            msg.arg1 = Integer.parseInt(item.getId()); // track id
                                            msg.obj = arrPlaylistAdd; // playlist items
                                            TIDAL_Menu_WhatNew_ViewPager.mMainHandler.sendMessage(msg);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }, MainActivity.tidal_userId, "playlists", 999, 0, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
                        break;

                    // Fetches up to 100 radio tracks seeded by this track, replaces the queue with
                    // them and starts at the first one.
                    case 45057:
                        TIDALSession.getPostTracksRadio(new TIDALCallBack.TIDALResponseCallback() {
                            public void onResponse(final String res) {
                                if (getActivity() != null) {
                                    if (res != null) {
                                        try {
                                            JSONObject json = new JSONObject(res);
                                            JSONArray jsonArray = json.getJSONArray("items");
                                            JSONObject jsonChiled = null;

                                            ArrayList<ContentItem> arrContents = new ArrayList<ContentItem>();

                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                jsonChiled = jsonArray.getJSONObject(i);

                                                ContentItem itemTrack = new ContentItem();
                                                itemTrack.setLocalMode(6);
                                                itemTrack.setItemClass(8);

                                                // Album title, artist name and cover are optional
                                                // and checked with isNull. Title and id are read
                                                // with getString, so a missing title or id throws
                                                // and the whole radio list is discarded in the catch
                                                // block.
                                                if (!jsonChiled.getJSONObject("album").isNull("title")) {
                                                    itemTrack.setAlbum(jsonChiled.getJSONObject("album").getString("title"));
                                                }

                                                if (!jsonChiled.getJSONObject("artist").isNull("name")) {
                                                    itemTrack.setArtist(jsonChiled.getJSONObject("artist").getString("name"));
                                                }

                                                itemTrack.setTitle(jsonChiled.getString("title"));

                                                if (!jsonChiled.getJSONObject("album").isNull("cover")) {
                                                    String _imageUrl = jsonChiled.getJSONObject("album").getString("cover");

                                                    if (_imageUrl != null && _imageUrl.length() != 0) {
                                                        String imageUrl = _imageUrl.replace("-", "/");
                                                        imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/320x320.jpg";
                                                        itemTrack.setAlbumArt(imageUrl);
                                                        itemTrack.setAlbumArtUri(imageUrl);
                                                    }
                                                }

                                                if (!jsonChiled.isNull("duration")) {
                                                    itemTrack.setDuration(TIDALSession.getDuration(jsonChiled.getString("duration")));
                                                }

                                                itemTrack.setId(jsonChiled.getString("id"));
                                                arrContents.add(itemTrack);
                                            }

                                            // An empty radio list ends the callback without
                                            // touching the queue. Otherwise playIndex 0 is paired
                                            // with the first item sent in STARTPLAY.
                                            if (arrContents.isEmpty()) return;
                                            MainActivity.mQueueManager.playIndex = 0;
                                            MainActivity.mQueueManager.setQueueDataAdd(arrContents);
                                            MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
                                            Message msg0 = new Message();
                                            msg0.what = MainActivity.STARTPLAY;
                                            msg0.obj = arrContents.get(0);
                                            MainActivity.mMainHandler.sendMessage(msg0);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }, item.getId(), 100, MainActivity.tidal_countryCode);
                        break;

                    // Track info is not handled here. The item is forwarded to the pager's handler
                    // with arg1 set to 2.
                    case 45058:
                        Message msg = new Message();
                        msg.what = 45058;
                        msg.obj = item;
                        msg.arg1 = 2;
                        TIDAL_Menu_WhatNew_ViewPager.mMainHandler.sendMessage(msg);
                        break;

                    // Fetches the artist's details (request type 3) to get the picture, then
                    // forwards a new item with the artist name, id and a 640x428 picture URL to
                    // the pager. A missing or empty picture gives a null cover.
                    case 45059:
                        TIDALSession.getPostDescription(new TIDALCallBack.TIDALResponseCallback() {
                            public void onResponse(final String res) {
                                if (getActivity() != null) {
                                    if (res != null) {
                                        try {
                                            JSONObject jsonTrack = new JSONObject(res);
                                            TIDALItem cellItem = new TIDALItem();
                                            cellItem.setArtist_name(item.getArtist_name());
                                            cellItem.setArtist_id(item.getArtist_id());

                                            if (!jsonTrack.isNull("picture")) {
                                                String _imageUrl = jsonTrack.getString("picture");

                                                if (_imageUrl != null && _imageUrl.length() != 0) {
                                                    String imageUrl = _imageUrl.replace("-", "/");
                                                    imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/640x428.jpg";
                                                    cellItem.setCover(imageUrl);
                                                } else {
                                                    cellItem.setCover(null);
                                                }
                                            } else {
                                                cellItem.setCover(null);
                                            }

                                            Message msg = new Message();
                                            msg.what = 45059;
                                            msg.obj = cellItem;
                                            TIDAL_Menu_WhatNew_ViewPager.mMainHandler.sendMessage(msg);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }, 3, item.getArtist_id(), MainActivity.tidal_countryCode);
                        break;

                    // Opening the album is left to the pager's handler, which receives the track
                    // item itself.
                    case 45060:
                        Message msg2 = new Message();
                        msg2.what = 45060;
                        msg2.obj = item;
                        TIDAL_Menu_WhatNew_ViewPager.mMainHandler.sendMessage(msg2);
                        break;

                    // Toggles the favorite state for this track (type 2). Delete runs if the menu
                    // was opened as a favorite, and add runs otherwise. The reply posts NOTICE
                    // only when the call succeeds, and NOTICE itself checks that the activity is
                    // still attached.
                    case 720905:
                        if (bFavorite) {
                            TIDALSession.getPostFavoriteDelete(new TIDALCallBack.TIDALResponseBooleanCallback() {
                                public void onResponse(final boolean res) {
                                    if (res) {
                                        Message msg = new Message();
                                        msg.what = NOTICE;
                                        msg.arg1 = 0;
                                        mMainHandler.sendMessage(msg);
                                    }
                                }
                            }, 2, MainActivity.tidal_userId, item.getId(), MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
                        } else {
                            TIDALSession.getPostFavoriteAdd(new TIDALCallBack.TIDALResponseBooleanCallback() {
                                public void onResponse(final boolean res) {
                                    if (res) {
                                        Message msg = new Message();
                                        msg.what = NOTICE;
                                        msg.arg1 = 1;
                                        mMainHandler.sendMessage(msg);
                                    }
                                }
                            }, 2, MainActivity.tidal_userId, item.getId(), MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
                        }
                        break;
                    }

                    // The dialog is closed whatever was chosen. The requests started above keep
                    // running, because their callbacks do not use the dialog.
                    AD.dismiss();
                }
            });

            // setContentView runs after show() because the dialog builds its own layout when first
            // shown, and that layout would replace a view set earlier.
            AD.show();
            AD.setContentView(customView);
        }
    }

    /**
     * Downloads the user's favorites of the given type and path and checks whether the item's id
     * is among them. The answer goes to mMainHandler as message 47873, with arg1 1 for a favorite
     * and 0 otherwise. A null result counts as not a favorite, and nothing is sent if the activity
     * is gone.
     */
    public void getPostFavoriteCheck(final TIDALItem item, final int type, final String usersid, final String path, final String seesionId, final String country) {
        TIDALSession.getPostTidalFavoriteCheck(new TIDALCallBack.TIDALResponseFavoriteCallback() {
            public void onResponse(final ArrayList<TIDALItem> res) {
                if (getActivity() != null) {
                    boolean bFavorite = false;

                    if (res != null) {
                        for (int i = 0; i < res.size(); i++) {
                            // A linear scan by string id, so ids must compare with equals, not ==.
                            // The first match stops the loop.
                            if (item.getId().equals(res.get(i).getId())) {
                                bFavorite = true;
                                break;
                            }
                        }
                    } else {
                        bFavorite = false;
                    }

                    Message msg = new Message();
                    msg.what = 47873;

                    if (bFavorite) {
                        msg.arg1 = 1;
                    } else {
                        msg.arg1 = 0;
                    }

                    msg.obj = item;
                    mMainHandler.sendMessage(msg);
                }
            }
        }, type, usersid, path, seesionId, country);
    }

    /**
     * Fetches one page (limit rows from offset) and parses it by nTidalType into section 0, 1 or 2
     * rows. It records the server's total item count, appends the rows and hides the overlay. The
     * branches differ only in which JSON fields each row type reads.
     */
    public void loadTableData(final String path, final String browsingItem, final int limit, final int offset, final String country) {
        // nIndex is raised before the request, so it already includes this page even if the
        // request later fails. For example, the first call with limit 20 sets it to 20.
        nIndex = nIndex + limit;
        if (nTidalType == 0) {
            TIDALSession.getPostMenuWhats_New_More(new TIDALCallBack.TIDALResponseCallback() {
                public void onResponse(final String res) {
                    if (getActivity() != null) {
                        if (res != null) {
                            ArrayList<TIDALItem> rows = new ArrayList<TIDALItem>();
                            try {
                                JSONObject jsonTrack = new JSONObject(res);
                                JSONObject jsonChiled = null;

                                // The total is read as a string and parsed. The JSON library
                                // returns a number's text from getString, so a numeric field
                                // parses too. A missing or null total leaves the previous value,
                                // which starts at 0.
                                if (!jsonTrack.isNull("totalNumberOfItems")) {
                                    totalNumberOfItems = Integer.parseInt(jsonTrack.getString("totalNumberOfItems"));
                                }

                                JSONArray jsonArray = jsonTrack.getJSONArray("items");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jsonChiled = jsonArray.getJSONObject(i);

                                    TIDALItem itemPlayist = new TIDALItem();
                                    itemPlayist.setSection(0);
                                    // Required playlist fields use getString, which throws when a
                                    // key is missing. Creator fields, audioQuality and explicit
                                    // are optional and checked with isNull first.
                                    itemPlayist.setUuid(jsonChiled.getString("uuid"));
                                    itemPlayist.setTitle(jsonChiled.getString("title"));
                                    itemPlayist.setNumberOfTracks(jsonChiled.getString("numberOfTracks"));

                                    if (!jsonChiled.getJSONObject("creator").isNull("id")) {
                                        itemPlayist.setCreator_id(jsonChiled.getJSONObject("creator").getString("id"));
                                    }

                                    if (!jsonChiled.getJSONObject("creator").isNull("name")) {
                                        itemPlayist.setCreator_name(jsonChiled.getJSONObject("creator").getString("name"));
                                    }

                                    if (!jsonChiled.getJSONObject("creator").isNull("type")) {
                                        itemPlayist.setCreator_type(jsonChiled.getJSONObject("creator").getString("type"));
                                    }

                                    itemPlayist.setDescription(jsonChiled.getString("description"));
                                    itemPlayist.setDuration(jsonChiled.getString("duration"));
                                    itemPlayist.setLastUpdated(jsonChiled.getString("lastUpdated"));
                                    itemPlayist.setCreated(jsonChiled.getString("created"));
                                    itemPlayist.setType(jsonChiled.getString("type"));
                                    itemPlayist.setPublicPlaylist(jsonChiled.getString("publicPlaylist"));
                                    itemPlayist.setUrl(jsonChiled.getString("url"));
                                    itemPlayist.setImage(jsonChiled.getString("image"));
                                    itemPlayist.setPopularity(jsonChiled.getString("popularity"));

                                    if (!jsonChiled.isNull("audioQuality")) {
                                        itemPlayist.setAudioQuality(jsonChiled.getString("audioQuality"));
                                    }

                                    if (!jsonChiled.isNull("explicit")) {
                                        itemPlayist.setExplicit(jsonChiled.getString("explicit"));
                                    }

                                    rows.add(itemPlayist);
                                }

                                // The rows are posted to the UI thread. The NOTIFYDATASETCHANGED
                                // message that follows asks the adapter for one more refresh
                                // through the handler. The handler may still be null if the view
                                // is not yet built.
                                addWhatNewRows(rows);
                                if(mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                                bProgressDisable = true;
                                getProgress();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                addWhatNewRows(rows);
                            }
                        }
                    }
                }
            }, path, browsingItem, limit, offset, country);
        } else if (nTidalType == 1) {
            TIDALSession.getPostMenuWhats_New_More(new TIDALCallBack.TIDALResponseCallback() {
                public void onResponse(final String res) {
                    if (getActivity() != null) {
                        if (res != null) {
                            ArrayList<TIDALItem> rows = new ArrayList<TIDALItem>();
                            try {
                                JSONObject jsonTrack = new JSONObject(res);
                                JSONObject jsonChiled = null;

                                if (!jsonTrack.isNull("totalNumberOfItems")) {
                                    totalNumberOfItems = Integer.parseInt(jsonTrack.getString("totalNumberOfItems"));
                                }

                                JSONArray jsonArray = jsonTrack.getJSONArray("items");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jsonChiled = jsonArray.getJSONObject(i);

                                    TIDALItem itemArtist = new TIDALItem();
                                    itemArtist.setSection(1);
                                    // Album rows keep the numeric id, the cover image id and the
                                    // nested artist fields. The tile and the album detail fragment
                                    // later read these.
                                    itemArtist.setId(jsonChiled.getString("id"));
                                    itemArtist.setTitle(jsonChiled.getString("title"));
                                    itemArtist.setDuration(jsonChiled.getString("duration"));
                                    itemArtist.setStreamReady(jsonChiled.getString("streamReady"));
                                    itemArtist.setStreamStartDate(jsonChiled.getString("streamStartDate"));
                                    itemArtist.setAllowStreaming(jsonChiled.getString("allowStreaming"));
                                    itemArtist.setPremiumStreamingOnly(jsonChiled.getString("premiumStreamingOnly"));
                                    itemArtist.setNumberOfTracks(jsonChiled.getString("numberOfTracks"));
                                    itemArtist.setReleaseDate(jsonChiled.getString("releaseDate"));
                                    itemArtist.setCopyright(jsonChiled.getString("copyright"));
                                    itemArtist.setType(jsonChiled.getString("type"));
                                    itemArtist.setVersion(jsonChiled.getString("version"));
                                    itemArtist.setUrl(jsonChiled.getString("url"));
                                    itemArtist.setCover(jsonChiled.getString("cover"));
                                    itemArtist.setUpc(jsonChiled.getString("upc"));
                                    itemArtist.setPopularity(jsonChiled.getString("popularity"));

                                    if (!jsonChiled.getJSONObject("artist").isNull("id")) {
                                        itemArtist.setArtist_id(jsonChiled.getJSONObject("artist").getString("id"));
                                    }

                                    if (!jsonChiled.getJSONObject("artist").isNull("name")) {
                                        itemArtist.setArtist_name(jsonChiled.getJSONObject("artist").getString("name"));
                                    }
                                    if (!jsonChiled.getJSONObject("artist").isNull("type")) {
                                        itemArtist.setArtist_type(jsonChiled.getJSONObject("artist").getString("type"));
                                    }

                                    if (!jsonChiled.isNull("audioQuality")) {
                                        itemArtist.setAudioQuality(jsonChiled.getString("audioQuality"));
                                    }

                                    if (!jsonChiled.isNull("explicit")) {
                                        itemArtist.setExplicit(jsonChiled.getString("explicit"));
                                    }

                                    rows.add(itemArtist);
                                }

                                addWhatNewRows(rows);
                                if(mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                                bProgressDisable = true;
                                getProgress();
                                // The flag is cleared on both success and failure, so a later
                                // scroll to the end can ask for the next page.
                                bUpdatedBG = false;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                addWhatNewRows(rows);
                                bUpdatedBG = false;
                            }
                        }
                    }
                }
            }, path, browsingItem, limit, offset, country);
        } else {
            TIDALSession.getPostMenuWhats_New_More(new TIDALCallBack.TIDALResponseCallback() {
                public void onResponse(final String res) {
                    if (getActivity() != null) {
                        if (res != null) {
                            ArrayList<TIDALItem> rows = new ArrayList<TIDALItem>();
                            try {
                                JSONObject jsonTrack = new JSONObject(res);
                                JSONObject jsonChiled = null;

                                if (!jsonTrack.isNull("totalNumberOfItems")) {
                                    totalNumberOfItems = Integer.parseInt(jsonTrack.getString("totalNumberOfItems"));
                                }

                                JSONArray jsonArray = jsonTrack.getJSONArray("items");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jsonChiled = jsonArray.getJSONObject(i);

                                    TIDALItem itemArtist = new TIDALItem();
                                    // Track rows also keep the nested album id, title and cover.
                                    // The playback queue and the track row's art read these.
                                    itemArtist.setSection(2);
                                    itemArtist.setId(jsonChiled.getString("id"));
                                    itemArtist.setTitle(jsonChiled.getString("title"));
                                    itemArtist.setDuration(jsonChiled.getString("duration"));
                                    itemArtist.setStreamReady(jsonChiled.getString("streamReady"));
                                    itemArtist.setStreamStartDate(jsonChiled.getString("streamStartDate"));
                                    itemArtist.setAllowStreaming(jsonChiled.getString("allowStreaming"));
                                    itemArtist.setPremiumStreamingOnly(jsonChiled.getString("premiumStreamingOnly"));
                                    itemArtist.setVersion(jsonChiled.getString("version"));
                                    itemArtist.setUrl(jsonChiled.getString("url"));
                                    itemArtist.setPopularity(jsonChiled.getString("popularity"));

                                    if (!jsonChiled.getJSONObject("artist").isNull("id")) {
                                        itemArtist.setArtist_id(jsonChiled.getJSONObject("artist").getString("id"));
                                    }

                                    if (!jsonChiled.getJSONObject("artist").isNull("name")) {
                                        itemArtist.setArtist_name(jsonChiled.getJSONObject("artist").getString("name"));
                                    }

                                    if (!jsonChiled.getJSONObject("artist").isNull("type")) {
                                        itemArtist.setArtist_type(jsonChiled.getJSONObject("artist").getString("type"));
                                    }

                                    if (!jsonChiled.getJSONObject("album").isNull("id")) {
                                        itemArtist.setAlbum_id(jsonChiled.getJSONObject("album").getString("id"));
                                    }

                                    if (!jsonChiled.getJSONObject("album").isNull("title")) {
                                        itemArtist.setAlbum_title(jsonChiled.getJSONObject("album").getString("title"));
                                    }

                                    if (!jsonChiled.getJSONObject("album").isNull("cover")) {
                                        itemArtist.setAlbum_cover(jsonChiled.getJSONObject("album").getString("cover"));
                                    }

                                    if (!jsonChiled.isNull("audioQuality")) {
                                        itemArtist.setAudioQuality(jsonChiled.getString("audioQuality"));
                                    }

                                    if (!jsonChiled.isNull("explicit")) {
                                        itemArtist.setExplicit(jsonChiled.getString("explicit"));
                                    }

                                    rows.add(itemArtist);
                                }

                                addWhatNewRows(rows);
                                if(mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                                bProgressDisable = true;
                                getProgress();
                                bUpdatedBG = false;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                addWhatNewRows(rows);
                                bUpdatedBG = false;
                            }
                        }
                    }
                }
            }, path, browsingItem, limit, offset, MainActivity.tidal_countryCode);
        }
    }

    /**
     * Loads the next page only while the reported total is larger than nIndex. For example, with a
     * total of 65 and nIndex 20, it asks for offset 20 and sets nIndex to 70. A later call then
     * does nothing. Because nothing resets bUpdatedBG in that case, the flag stays true and the
     * scroll listener stops sending further requests.
     */
    public void loadRefreshTableData(final int limit, final int offset) {
        if (totalNumberOfItems > nIndex) {
            nIndex = nIndex + limit;
            if (nTidalType == 0) {
                TIDALSession.getPostMenuWhats_New_More(new TIDALCallBack.TIDALResponseCallback() {
                    public void onResponse(final String res) {
                        // A null response clears the flag first, even when the fragment is
                        // detached, so a later attempt can retry.
                        if (res == null)
                            bUpdatedBG = false;
                        if (getActivity() != null) {
                            if (res != null) {
                                ArrayList<TIDALItem> rows = new ArrayList<TIDALItem>();
                                try {
                                    // Paged responses are not checked for totalNumberOfItems. The
                                    // total from the first page stays in use.
                                    JSONObject json = new JSONObject(res);
                                    JSONArray jsonArray = json.getJSONArray("items");
                                    JSONObject jsonChiled = null;

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        jsonChiled = jsonArray.getJSONObject(i);

                                        TIDALItem itemPlayist = new TIDALItem();
                                        itemPlayist.setSection(0);
                                        itemPlayist.setUuid(jsonChiled.getString("uuid"));
                                        itemPlayist.setTitle(jsonChiled.getString("title"));
                                        itemPlayist.setNumberOfTracks(jsonChiled.getString("numberOfTracks"));

                                        if (!jsonChiled.getJSONObject("creator").isNull("id")) {
                                            itemPlayist.setCreator_id(jsonChiled.getJSONObject("creator").getString("id"));
                                        }

                                        if (!jsonChiled.getJSONObject("creator").isNull("name")) {
                                            itemPlayist.setCreator_name(jsonChiled.getJSONObject("creator").getString("name"));
                                        }

                                        if (!jsonChiled.getJSONObject("creator").isNull("type")) {
                                            itemPlayist.setCreator_type(jsonChiled.getJSONObject("creator").getString("type"));
                                        }

                                        itemPlayist.setDescription(jsonChiled.getString("description"));
                                        itemPlayist.setDuration(jsonChiled.getString("duration"));
                                        itemPlayist.setLastUpdated(jsonChiled.getString("lastUpdated"));
                                        itemPlayist.setCreated(jsonChiled.getString("created"));
                                        itemPlayist.setType(jsonChiled.getString("type"));
                                        itemPlayist.setPublicPlaylist(jsonChiled.getString("publicPlaylist"));
                                        itemPlayist.setUrl(jsonChiled.getString("url"));
                                        itemPlayist.setImage(jsonChiled.getString("image"));
                                        itemPlayist.setPopularity(jsonChiled.getString("popularity"));

                                        if (!jsonChiled.isNull("audioQuality")) {
                                            itemPlayist.setAudioQuality(jsonChiled.getString("audioQuality"));
                                        }

                                        if (!jsonChiled.isNull("explicit")) {
                                            itemPlayist.setExplicit(jsonChiled.getString("explicit"));
                                        }

                                        rows.add(itemPlayist);
                                    }

                                    // Unlike the first load, the handler is not null-checked here.
                                    // This path is only reached through a handler message, so the
                                    // handler already exists.
                                    addWhatNewRows(rows);
                                    mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                                    bProgressDisable = true;
                                    getProgress();

                                    bUpdatedBG = false;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    addWhatNewRows(rows);
                                    bUpdatedBG = false;
                                }
                            }
                        }
                    }
                }, path, browsingItem, limit, offset, MainActivity.tidal_countryCode);
            } else if (nTidalType == 1) {
                TIDALSession.getPostMenuWhats_New_More(new TIDALCallBack.TIDALResponseCallback() {
                    public void onResponse(final String res) {
                        if (res == null)
                            bUpdatedBG = false;
                        if (getActivity() != null) {
                            if (res != null) {
                                ArrayList<TIDALItem> rows = new ArrayList<TIDALItem>();
                                try {
                                    JSONObject json = new JSONObject(res);
                                    JSONArray jsonArray = json.getJSONArray("items");
                                    JSONObject jsonChiled = null;

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        jsonChiled = jsonArray.getJSONObject(i);

                                        TIDALItem itemArtist = new TIDALItem();
                                        itemArtist.setSection(1);
                                        itemArtist.setId(jsonChiled.getString("id"));
                                        itemArtist.setTitle(jsonChiled.getString("title"));
                                        itemArtist.setDuration(jsonChiled.getString("duration"));
                                        itemArtist.setStreamReady(jsonChiled.getString("streamReady"));
                                        itemArtist.setStreamStartDate(jsonChiled.getString("streamStartDate"));
                                        itemArtist.setAllowStreaming(jsonChiled.getString("allowStreaming"));
                                        itemArtist.setPremiumStreamingOnly(jsonChiled.getString("premiumStreamingOnly"));
                                        itemArtist.setNumberOfTracks(jsonChiled.getString("numberOfTracks"));
                                        itemArtist.setReleaseDate(jsonChiled.getString("releaseDate"));
                                        itemArtist.setCopyright(jsonChiled.getString("copyright"));
                                        itemArtist.setType(jsonChiled.getString("type"));
                                        itemArtist.setVersion(jsonChiled.getString("version"));
                                        itemArtist.setUrl(jsonChiled.getString("url"));
                                        itemArtist.setCover(jsonChiled.getString("cover"));
                                        itemArtist.setUpc(jsonChiled.getString("upc"));
                                        itemArtist.setPopularity(jsonChiled.getString("popularity"));

                                        if (!jsonChiled.getJSONObject("artist").isNull("id")) {
                                            itemArtist.setArtist_id(jsonChiled.getJSONObject("artist").getString("id"));
                                        }

                                        if (!jsonChiled.getJSONObject("artist").isNull("name")) {
                                            itemArtist.setArtist_name(jsonChiled.getJSONObject("artist").getString("name"));
                                        }
                                        if (!jsonChiled.getJSONObject("artist").isNull("type")) {
                                            itemArtist.setArtist_type(jsonChiled.getJSONObject("artist").getString("type"));
                                        }

                                        if (!jsonChiled.isNull("audioQuality")) {
                                            itemArtist.setAudioQuality(jsonChiled.getString("audioQuality"));
                                        }

                                        if (!jsonChiled.isNull("explicit")) {
                                            itemArtist.setExplicit(jsonChiled.getString("explicit"));
                                        }

                                        rows.add(itemArtist);
                                    }

                                    addWhatNewRows(rows);
                                    mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                                    bProgressDisable = true;
                                    getProgress();
                                    bUpdatedBG = false;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    addWhatNewRows(rows);
                                    bUpdatedBG = false;
                                }
                            }
                        }
                    }
                }, path, browsingItem, limit, offset, MainActivity.tidal_countryCode);
            } else {
                TIDALSession.getPostMenuWhats_New_More(new TIDALCallBack.TIDALResponseCallback() {
                    public void onResponse(final String res) {
                        if (res == null)
                            bUpdatedBG = false;
                        if (getActivity() != null) {
                            if (res != null) {
                                ArrayList<TIDALItem> rows = new ArrayList<TIDALItem>();
                                try {
                                    JSONObject json = new JSONObject(res);
                                    JSONArray jsonArray = json.getJSONArray("items");
                                    JSONObject jsonChiled = null;

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        jsonChiled = jsonArray.getJSONObject(i);

                                        TIDALItem itemArtist = new TIDALItem();
                                        itemArtist.setSection(2);
                                        itemArtist.setId(jsonChiled.getString("id"));
                                        itemArtist.setTitle(jsonChiled.getString("title"));
                                        itemArtist.setDuration(jsonChiled.getString("duration"));
                                        itemArtist.setStreamReady(jsonChiled.getString("streamReady"));
                                        itemArtist.setStreamStartDate(jsonChiled.getString("streamStartDate"));
                                        itemArtist.setAllowStreaming(jsonChiled.getString("allowStreaming"));
                                        itemArtist.setPremiumStreamingOnly(jsonChiled.getString("premiumStreamingOnly"));
                                        itemArtist.setVersion(jsonChiled.getString("version"));
                                        itemArtist.setUrl(jsonChiled.getString("url"));
                                        itemArtist.setPopularity(jsonChiled.getString("popularity"));

                                        if (!jsonChiled.getJSONObject("artist").isNull("id")) {
                                            itemArtist.setArtist_id(jsonChiled.getJSONObject("artist").getString("id"));
                                        }

                                        if (!jsonChiled.getJSONObject("artist").isNull("name")) {
                                            itemArtist.setArtist_name(jsonChiled.getJSONObject("artist").getString("name"));
                                        }

                                        if (!jsonChiled.getJSONObject("artist").isNull("type")) {
                                            itemArtist.setArtist_type(jsonChiled.getJSONObject("artist").getString("type"));
                                        }

                                        if (!jsonChiled.getJSONObject("album").isNull("id")) {
                                            itemArtist.setAlbum_id(jsonChiled.getJSONObject("album").getString("id"));
                                        }

                                        if (!jsonChiled.getJSONObject("album").isNull("title")) {
                                            itemArtist.setAlbum_title(jsonChiled.getJSONObject("album").getString("title"));
                                        }

                                        if (!jsonChiled.getJSONObject("album").isNull("cover")) {
                                            itemArtist.setAlbum_cover(jsonChiled.getJSONObject("album").getString("cover"));
                                        }

                                        if (!jsonChiled.isNull("audioQuality")) {
                                            itemArtist.setAudioQuality(jsonChiled.getString("audioQuality"));
                                        }

                                        if (!jsonChiled.isNull("explicit")) {
                                            itemArtist.setExplicit(jsonChiled.getString("explicit"));
                                        }

                                        rows.add(itemArtist);
                                    }

                                    addWhatNewRows(rows);
                                    mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                                    bProgressDisable = true;
                                    getProgress();
                                    bUpdatedBG = false;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    addWhatNewRows(rows);
                                    bUpdatedBG = false;
                                }
                            }
                        }
                    }
                }, path, browsingItem, limit, offset, MainActivity.tidal_countryCode);
            }
        }
    }

    /**
     * Builds the same six-entry action menu with a single favorite icon. Every entry only closes
     * the dialog; no action runs for any menu id.
     */
    public void getTrackInfo(final TIDALItem item) {
        if (getActivity() != null) {
            AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
            final AlertDialog AD = ADB.create();

            final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            final View customView = inflater.inflate(R.layout.alert_tidal_right_list, null);

            ListView lvRight = (ListView) customView.findViewById(R.id.lv_tidal_right);
            final ArrayList<RightSideViewController> arrItem = new ArrayList<RightSideViewController>();

            RightSideViewController item0 = new RightSideViewController(720905, R.drawable.selected_tidal_favorite, "Favorite");
            arrItem.add(item0);

            RightSideViewController item1 = new RightSideViewController(45056, R.drawable.selected_tidal_list_add_to_playlist, "Add to Playlist");
            arrItem.add(item1);

            RightSideViewController item2 = new RightSideViewController(45057, R.drawable.selected_tidal_list_radio, "Track Radio");
            arrItem.add(item2);

            RightSideViewController item3 = new RightSideViewController(45058, R.drawable.selected_tidal_list_trackinfo, "Track Info");
            arrItem.add(item3);

            RightSideViewController item4 = new RightSideViewController(45059, R.drawable.selected_tidal_list_go_to_artist, "Go to Artist");
            arrItem.add(item4);

            RightSideViewController item5 = new RightSideViewController(45060, R.drawable.selected_tidal_list_go_to_album, "Go to Album");
            arrItem.add(item5);

            final RightSideViewControllerAdatper trackAdapter = new RightSideViewControllerAdatper(getActivity(), arrItem);
            lvRight.setAdapter(trackAdapter);

            lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    AD.dismiss();
                }
            });

            // As in the other menu, the custom view is set after show() so the dialog's own layout
            // does not replace it.
            AD.show();
            AD.setContentView(customView);
        }
    }

    /**
     * Appends rows and refreshes the adapter together on the UI thread, so the list that the
     * adapter and the span lookup read only changes on that thread. If the activity is gone, the
     * rows are dropped.
     */
    private void addWhatNewRows(final ArrayList<TIDALItem> rows) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    arrWhatNew.addAll(rows);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Posts a change in the overlay's visibility to the UI thread: bProgressDisable true hides it,
     * false shows it. Nothing happens before onCreateView or after the activity is gone.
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
     * Holds the views for one of four row layouts. The constructor looks up only the fields for
     * its view type (-1 header, 0 playlist, 1 album, any other value track), so the fields of the
     * other types stay null and onBindViewHolder must use only those that match.
     */
    private class ViewHodler extends RecyclerView.ViewHolder {
        //Section
        ImageView img_icon;          // 타일브라우저 아이템들 . 아이콘
        ImageView img_more;         // 타일브라우저 아이템들 . More 아이콘

        TextView text_section;       // 타일브라우저 아이템들 . 타이틀
        TextView text_more;      // 타일브라우저 아이템들 . More 아이콘

        //Playlists, Albums
        TextView _title;
        TextView _artist;
        ImageView _albumart;

        Button _button_track_hires;

        //Tracks
        TextView text_title;
        TextView text_detail;
        TextView text_duration;

        ImageView img_albumart;
        Button button_info;
        Button button_track_hires;

        /**
         * type must match the layout inflated in onCreateViewHolder; otherwise findViewById
         * returns null for the expected views.
         */
        public ViewHodler(View convertView, int type) {
            super(convertView);

            if (type == -1) {
                img_icon = (ImageView) convertView.findViewById(R.id.image_section_icon);
                img_more = (ImageView) convertView.findViewById(R.id.image_section_more);

                text_section = (TextView) convertView.findViewById(R.id.text_section_title);
                text_more = (TextView) convertView.findViewById(R.id.text_section_more);
            } else if (type == 0) {
                _title = (TextView) convertView.findViewById(R.id.text_tidal_title);
                _artist = (TextView) convertView.findViewById(R.id.text_tidal_detail);
                _albumart = (ImageView) convertView.findViewById(R.id.image_tidal_albumart);
            } else if (type == 1) {
                _title = (TextView) convertView.findViewById(R.id.text_tidal_title);
                _artist = (TextView) convertView.findViewById(R.id.text_tidal_detail);
                _albumart = (ImageView) convertView.findViewById(R.id.image_tidal_albumart);
                _button_track_hires = (Button) convertView.findViewById(R.id.button_track_hires);
            } else {
                text_title = (TextView) convertView.findViewById(R.id.text_track_title);
                text_detail = (TextView) convertView.findViewById(R.id.text_track_detail);
                text_duration = (TextView) convertView.findViewById(R.id.text_track_duration);
                img_albumart = (ImageView) convertView.findViewById(R.id.image_track_albumart);
                button_info = (Button) convertView.findViewById(R.id.button_track_info);
                button_track_hires = (Button) convertView.findViewById(R.id.button_track_hires);
            }

            // Field initializers run after super() and before the rest of the constructor, so
            // mOnClickListener is already set here.
            convertView.setOnClickListener(mOnClickListener);
        }

        /**
         * Sends a tap on a content row to the pager's handler, with what equal to the row's
         * section (0, 1 or 2). Header rows (-1) send nothing.
         */
        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not at bind time, so it matches the row even
                // after new pages are appended.
                TIDALItem cellItem = arrWhatNew.get(getPosition());

              /* 아이템 클릭 시 함수 정리 */
                if (cellItem.getSection() != -1) {
                    if (cellItem.getSection() == 0) {
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = arrWhatNew.get(getPosition());
                        TIDAL_Menu_WhatNew_ViewPager.mMainHandler.sendMessage(msg);
                    } else if (cellItem.getSection() == 1) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = arrWhatNew.get(getPosition());
                        TIDAL_Menu_WhatNew_ViewPager.mMainHandler.sendMessage(msg);
                    } else if (cellItem.getSection() == 2) {
                        Message msg = new Message();
                        msg.what = 2;
                        // For tracks, arg1 carries the track id parsed as an int and obj carries
                        // the whole row list instead of a single item, so the id must be numeric.
                        msg.arg1 = Integer.parseInt(arrWhatNew.get(getPosition()).getId());
                        msg.obj = arrWhatNew;
                        TIDAL_Menu_WhatNew_ViewPager.mMainHandler.sendMessage(msg);
                    }
                }
            }
        };
    }


    /**
     * Adapter over arrWhatNew with four view types taken from each row's section. Playlist and
     * album tiles are sized from colWidth. Track rows get album art and quality/explicit badges,
     * and an info button that starts the favorite check and then the menu.
     */
    private class TIDAL_WhatNew_MoreAdapter extends RecyclerView.Adapter<ViewHodler> {
        public TIDAL_WhatNew_MoreAdapter() {
        }

        @Override
        public int getItemCount() {
            return arrWhatNew.size();
        }

        @Override
        public void onBindViewHolder(final ViewHodler cell, final int position) {
            final TIDALItem cellItem = arrWhatNew.get(position);

            // Header rows show the section title, an icon chosen by header kind and a "MORE"
            // label. The label carries the header item as its tag, and its click sends what -2 to
            // mMainHandler.
            if (getItemViewType(position) == -1) {
                cell.text_more.setText("MORE");
                cell.img_more.setImageResource(R.drawable.listview_brnext_on);

                cell.text_section.setText(cellItem.getTitle());

                switch (cellItem.getSectionHeader()) {
                case TIDALItem.SECTIONHEADER_PLAYLISTS:
                    cell.img_icon.setImageResource(R.drawable.list_ic_tidal_playlists);
                    break;

                case TIDALItem.SECTIONHEADER_ALBUMS:
                    cell.img_icon.setImageResource(R.drawable.list_ic_tidal_albums);
                    break;

                case TIDALItem.SECTIONHEADER_TRACKS:
                    cell.img_icon.setImageResource(R.drawable.list_ic_tidal_tracks);
                    break;
                }

                cell.text_more.setTag(cellItem);
                cell.text_more.setOnClickListener(onMoreClickListener);
            } else if (getItemViewType(position) == 0) {
                // Playlist tiles are one column wide and 50 pixels shorter than wide. For example,
                // with a 540-pixel column the tile is 540 x 490.
                cell.itemView.setLayoutParams(new AbsListView.LayoutParams(colWidth, colWidth - 50));
                String duration = TIDALSession.sec2String(cellItem.getDuration());

                cell._title.setTypeface(MainActivity.SYSTEM_FONT);
                cell._artist.setTypeface(MainActivity.SYSTEM_FONT);

                cell._title.setText(cellItem.getTitle());

                // indexOf returns 0 when the title starts with "Video", so only titles that
                // contain it later on count as video lists. For example, "New Video Hits" shows
                // "videos", while "Videos of the week" shows "tracks".
                if (cellItem.getTitle().indexOf("Video") > 0) {
                    cell._artist.setText(cellItem.getNumberOfTracks() + " videos ( " + duration + " )");
                } else {
                    cell._artist.setText(cellItem.getNumberOfTracks() + " tracks ( " + duration + " )");
                }

                String _imageUrl = cellItem.getImage();

                if (_imageUrl != null && _imageUrl.length() != 0) {
                    String imageUrl = _imageUrl.replace("-", "/");
                    imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/480x320.jpg";

                    if (imageUrl.trim().length() == 0) {
                        cell._albumart.setImageResource(R.drawable.list_ic_tidal_trans_w);
                    } else {
                        Picasso.with(getActivity()).load(imageUrl).error(R.drawable.list_ic_tidal_trans_w).placeholder(R.drawable.list_ic_tidal_trans_w).into(cell._albumart);
                    }
                }
            } else if (getItemViewType(position) == 1) {
                // Album tiles are one column wide and 110 pixels taller than wide, leaving room
                // under the square cover for the text. For example, a 540-pixel column gives 540 x
                // 650.
                cell.itemView.setLayoutParams(new AbsListView.LayoutParams(colWidth, colWidth + 110)); // 1:1 정사각형 이미지 경우

                cell._title.setTypeface(MainActivity.SYSTEM_FONT);
                cell._artist.setTypeface(MainActivity.SYSTEM_FONT);

                cell._title.setText(cellItem.getTitle());
                cell._artist.setText(cellItem.getArtist_name());

                String _imageUrl = cellItem.getCover();

                if (_imageUrl != null && _imageUrl.length() != 0) {
                    String imageUrl = _imageUrl.replace("-", "/");
                    imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/320x320.jpg";

                    if (imageUrl.trim().length() == 0) {
                        cell._albumart.setImageResource(R.drawable.list_ic_tidal_trans_h);
                    } else {
                        // The same drawable serves as placeholder and error image, so a recycled
                        // tile never shows the previous cover while the new one loads or after it
                        // fails.
                        Picasso.with(getActivity()).load(imageUrl).error(R.drawable.list_ic_tidal_trans_h).placeholder(R.drawable.list_ic_tidal_trans_h).into(cell._albumart);
                    }
                }

                // Every branch sets the badge's visibility because holders are reused. Without the
                // GONE branch, a badge from an earlier row would stay visible. When both flags are
                // set, a single combined badge wins over the single-flag badges.
                if (cellItem.getAudioQuality() && cellItem.getExplicit()) {
                    cell._button_track_hires.setVisibility(View.VISIBLE);
                    cell._button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_hiresexplicit_off);
                } else if (cellItem.getAudioQuality()) {
                    cell._button_track_hires.setVisibility(View.VISIBLE);
                    cell._button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_quality_off);
                } else if (cellItem.getExplicit()) {
                    cell._button_track_hires.setVisibility(View.VISIBLE);
                    cell._button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_explicit_off);
                } else {
                    cell._button_track_hires.setVisibility(View.GONE);
                }
            } else {
                String duration = TIDALSession.sec2String(cellItem.getDuration());

                cell.text_title.setTypeface(MainActivity.SYSTEM_FONT);
                cell.text_detail.setTypeface(MainActivity.SYSTEM_FONT);
                cell.text_duration.setTypeface(MainActivity.SYSTEM_FONT);

                cell.text_title.setText(cellItem.getTitle());
                cell.text_detail.setText(cellItem.getArtist_name());
                cell.text_duration.setText(duration);

                cell.button_info.setFocusable(false);
                // A null cover becomes an empty string, and the host prefix and size are added
                // only to a non-empty id, so the check below can tell "no art" from a real URL.
                String imageUrl = cellItem.getAlbum_cover() == null ? "" : cellItem.getAlbum_cover().replace("-", "/");
                if (imageUrl.length() != 0) imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/320x320.jpg";

                if (imageUrl.trim().length() == 0) {
                    // Cancelling any pending Picasso load for this view keeps an earlier row's art
                    // from arriving after the placeholder has been set.
                    Picasso.with(getActivity()).cancelRequest(cell.img_albumart);
                    cell.img_albumart.setImageResource(R.drawable.list_ic_tidal_trans_h);
                } else {
                    Picasso.with(getActivity()).load(imageUrl).error(R.drawable.list_ic_tidal_trans_h).placeholder(R.drawable.list_ic_tidal_trans_h).into(cell.img_albumart);
                }

                if (cellItem.getAudioQuality() && cellItem.getExplicit()) {
                    cell.button_track_hires.setVisibility(View.VISIBLE);
                    cell.button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_hiresexplicit_off);
                } else if (cellItem.getAudioQuality()) {
                    cell.button_track_hires.setVisibility(View.VISIBLE);
                    cell.button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_quality_off);
                } else if (cellItem.getExplicit()) {
                    cell.button_track_hires.setVisibility(View.VISIBLE);
                    cell.button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_explicit_off);
                } else {
                    cell.button_track_hires.setVisibility(View.GONE);
                }

                // The bound item rides on the button's tag, so the shared onInfoClickListener
                // knows which track was tapped without a position lookup.
                cell.button_info.setTag(cellItem);
                cell.button_info.setOnClickListener(onInfoClickListener);
            }
        }

        /**
         * Maps a row's section to its view type: -1, 0 and 1 map to themselves, and any other
         * section maps to 2 (track).
         */
        @Override
        public int getItemViewType(int position) {
            TIDALItem cellItem = arrWhatNew.get(position);

            return cellItem.getSection() == -1 ? -1 : cellItem.getSection() == 0 ? 0 : cellItem.getSection() == 1 ? 1 : 2;
        }

        /**
         * Inflates the layout for each view type and passes the same type to ViewHodler, so the
         * views it looks up exist in the layout. Any view type other than -1, 0 or 1 gets the
         * track layout.
         */
        @Override
        public ViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
            ViewHodler hodler = null;

            if (viewType == -1) {
                View sView = mInflater.inflate(R.layout.list_tidal_sectionheader_more, parent, false);
                hodler = new ViewHodler(sView, -1);
            } else if (viewType == 0) {
                View sView = mInflater.inflate(R.layout.list_tidal_playlists, parent, false);
                hodler = new ViewHodler(sView, 0);
            } else if (viewType == 1) {
                View sView = mInflater.inflate(R.layout.list_tidal_albums, parent, false);
                hodler = new ViewHodler(sView, 1);
            } else {
                View sView = mInflater.inflate(R.layout.list_tidal_tracks, parent, false);
                hodler = new ViewHodler(sView, 2);
            }

            return hodler;
        }

        /**
         * Sends the header item taken from the label's tag to mMainHandler with what -2.
         */
        private View.OnClickListener onMoreClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = -2;
                msg.obj = v.getTag();
                mMainHandler.sendMessage(msg);
            }
        };

        /**
         * Starts the info flow for a track. Message 47872 makes the handler run
         * getPostFavoriteCheck, whose reply 47873 opens getTrackInfo with the favorite state.
         */
        private View.OnClickListener onInfoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = 47872;
                msg.obj = v.getTag();
                mMainHandler.sendMessage(msg);
            }
        };
    }
}
