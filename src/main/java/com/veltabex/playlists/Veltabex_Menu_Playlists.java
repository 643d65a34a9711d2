/*
 * Shows the user's playlists in a two-column grid and opens a playlist screen when a cell is
 * tapped. The first page is requested in onCreate. Scrolling to the end posts
 * NOTIFYDATASETCHANGED_MORE, and that handler fetches the next 50 through loadRefreshTableData.
 * Each of the three loaders parses the JSON the same way into arrNewRelease, which the adapter
 * reads directly. Every UI change goes through the static mMainHandler, which onCreateView
 * creates: adapter refreshes, paging, full reloads (REFRESH_BROWSING) and row clicks (0x03). The
 * bUpdatedBG flag and the counters nIndex and totalNumberOfItems control the paging.
 */
package com.veltabex.playlists;

import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.fragment.BaseContainerFragment;
import com.veltabex.VeltabexCallBack;
import com.veltabex.VeltabexItem;
import com.veltabex.VeltabexSession;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that lists playlists in a two-column grid. It loads them in pages through VeltabexSession
 * and routes updates and row clicks through the static mMainHandler.
 */
public class Veltabex_Menu_Playlists extends Fragment {
    private static final String TAG = "Veltabex_NewRelease";
    /**
     * Static, so it holds whichever handler the last onCreateView built; response callbacks check
     * it for null before posting because onCreate's first request can finish before any view
     * exists.
     */
    public static Handler mMainHandler = null;
    /**
     * Set true by onCreate and false once a playlist is opened, so a view rebuilt afterwards hides
     * the loading overlay instead of showing it.
     */
    public static boolean bViewShowFirst = true;
    /**
     * Message codes handled by mMainHandler: the first refreshes the adapter, the second asks for
     * the next page.
     */
    private static final int NOTIFYDATASETCHANGED = 0xAB00;
    private static final int NOTIFYDATASETCHANGED_MORE = 0xAB01;

    /**
     * Public, unlike the other codes, so it can be posted from outside to clear the grid and
     * reload every item loaded so far.
     */
    public static final int REFRESH_BROWSING = 0xAB02;

    private ViewGroup mViewGroup = null;
    private RecyclerView recyclerview = null;
    private FrameLayout mProgressLoading = null;
    /**
     * Read by getProgress: true hides the loading overlay, false shows it.
     */
    private boolean bProgressDisable = false;
    private Button mBtnNaviLeft1, mBtnNaviLeft2, mBtnNaviRight1, mBtnNaviRight2 = null;
    private TextView mTxtNaviTitle = null;

    GridLayoutManager gridLayoutManager = null;
    /**
     * Half the screen width, used by onBindViewHolder as each cell's width and as the base of its
     * height.
     */
    int colWidth = 0;

    /**
     * True while a next-page request is in flight; it blocks further scroll-triggered loads until
     * a response clears it.
     */
    boolean bUpdatedBG = false;
    /**
     * End offset of everything requested so far: 20 after the first page, then raised by 50 for
     * each next page before its request is sent.
     */
    int nIndex = 0;
    /**
     * The server's "total" from the latest response; loadRefreshTableData stops paging once nIndex
     * reaches it.
     */
    int totalNumberOfItems = 0;
    int nType = 0;
    String str_app_id = null;
    String str_type = null;
    String str_userId = null;

    /**
     * Backing list for the adapter and the span lookup; the loaders append to it and
     * REFRESH_BROWSING swaps in a new empty list.
     */
    ArrayList<VeltabexItem> arrNewRelease = null;
    Veltabex_Menu_PlaylistsAdapter adapter = null;

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Example: with 20 items, first visible position 14 and 6 attached child views, 6 + 14
            // equals 20, so the next page is requested.
            int childCount = recyclerView.getChildCount();
            int totalItemCount = gridLayoutManager.getItemCount();
            int firstView = gridLayoutManager.findFirstVisibleItemPosition();

            // Load the next page once the last item becomes visible
            if(!bUpdatedBG && (childCount + firstView) == totalItemCount) {
                mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED_MORE);
            }
        }
    };

    private View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The arguments are title, message, positive text, negative text. The "positive"
            // button shows cancel and only dismisses, and the "negative" button shows exit and
            // leaves the screen.
            customAlertDialogExit(R.string.exit, R.string.exit_veltabex, R.string.cancel, R.string.exit);
        }
    };

    private View.OnClickListener onMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Asks MainActivity's handler to open the side menu; this fragment does nothing else
            // here.
            MainActivity.mMainHandler.sendEmptyMessage(MainActivity.VELTABEX_MENU_OPEN);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before loadTableData so the response callback has a list to append to even if it
        // arrives before the view exists.
        arrNewRelease = new ArrayList<>();
        adapter = new Veltabex_Menu_PlaylistsAdapter();

        bViewShowFirst = true;
        // First page: offset 0, limit 20, which leaves nIndex at 20 for the next-page offset.
        loadTableData("YOUR_VELTABEX_APP_ID", MainActivity.veltabex_userId, 0, 20);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewGroup = (ViewGroup) inflater.inflate(R.layout.layout_tidal_normal_norecyclerview_drawer, container, false);
        mProgressLoading = (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);

        mBtnNaviLeft1 = (Button)mViewGroup.findViewById(R.id.btn_left1_navibar);
        mBtnNaviLeft2 = (Button)mViewGroup.findViewById(R.id.btn_left2_navibar);
        mBtnNaviRight1 = (Button)mViewGroup.findViewById(R.id.btn_right1_navibar);
        mBtnNaviRight2 = (Button)mViewGroup.findViewById(R.id.btn_right2_navibar);
        mTxtNaviTitle = (TextView)mViewGroup.findViewById(R.id.txt_center_navibar);

        recyclerview = (RecyclerView) mViewGroup.findViewById(R.id.recycler_view);
        // Fixed size lets the RecyclerView skip relayout of itself when items change; cell sizes
        // are set explicitly in onBindViewHolder.
        recyclerview.setHasFixedSize(true);
        recyclerview.setFocusable(false);
        recyclerview.addOnScrollListener(onScrollListener);

        // Example: a screenWidth of 1080 gives colWidth 540, so two cells fill one row.
        colWidth = MainActivity.screenWidth / 2;
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        gridLayoutManager.setAutoMeasureEnabled(true);
        // Items whose cell type is -1 or 3 span both columns; every item the loaders here build
        // has cell type 1, so each takes one column.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                VeltabexItem cell = arrNewRelease.get(position);
                return (cell.getCellType() == -1 || cell.getCellType() == 3)?2:1;
            }
        });
        recyclerview.setLayoutManager(gridLayoutManager);

        // Must run after the navigation bar views above are looked up, since it uses each of them.
        initSkinNavibar();

        // This second adapter is the one attached to the RecyclerView; it reads the same
        // arrNewRelease field, so data loaded earlier appears.
        adapter = new Veltabex_Menu_PlaylistsAdapter();
        recyclerview.setAdapter(adapter);

        // On the first creation the overlay is shown while the initial request runs; after
        // returning from a playlist the data is already loaded.
        if(bViewShowFirst) {
            startActivity();
        } else {
            stopActivity();
        }

        // Built after the views and adapter exist, so every case can touch them; it runs on the
        // thread that called onCreateView.
        mMainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Shows the overlay, clears the list, notifies the adapter so the grid
                    // empties, then reloads offsets 0 to nIndex in one request.
                    case REFRESH_BROWSING:
                        startActivity();

                        arrNewRelease = new ArrayList<>();
                        adapter.notifyDataSetChanged();
                        refreshData();
                        break;
                    case NOTIFYDATASETCHANGED:
                        // Skips the refresh when the fragment is detached, because the adapter's
                        // views belong to a view that is no longer shown.
                        if(getActivity() != null)
                            adapter.notifyDataSetChanged();
                        break;
                    case NOTIFYDATASETCHANGED_MORE:
                        if(getActivity() != null) {
                            if(!bUpdatedBG) {
                                // Set before reloadData so repeated scroll events cannot start a
                                // second page request. Each response handled while attached
                                // clears it again.
                                bUpdatedBG = true;
                                reloadData();
                            }
                        }
                        break;
                    // Posted by a row click with the tapped VeltabexItem in msg.obj. It clears
                    // bViewShowFirst and replaces this fragment, inside its BaseContainerFragment
                    // parent, with the playlist screen.
                    case 0x03:
                        if(msg.obj != null) {
                            bViewShowFirst = false;

                            VeltabexItem objitem = (VeltabexItem)msg.obj;
                            Veltabex_Menu_Playlists_Playlist playlist = new Veltabex_Menu_Playlists_Playlist();
                            Bundle args = new Bundle();
                            // Arguments read by the playlist screen: type 3, the app id, the
                            // tapped playlist's id and its title for the navigation bar.
                            args.putInt("nVeltabexType", 3);
                            args.putString("app_id", "YOUR_VELTABEX_APP_ID");
                            args.putString("playlist_id", objitem.getId());
                            args.putString("strNaviTitle", objitem.getTitle());
                            args.putBoolean("favorite", false);

                            playlist.setArguments(args);
                            ((BaseContainerFragment) getParentFragment()).replaceFragment(playlist, true);
                        }
                        break;
                }
            }
        };

        return mViewGroup;
    }

    /**
     * Posts the overlay change to the UI thread, so it can be called from callbacks; without an
     * attached activity or a found overlay view it does nothing.
     */
    public void getProgress() {
        if(getActivity() != null) {
            if(bProgressDisable) {
                if(mProgressLoading != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressLoading.setVisibility(View.GONE);
                        }
                    });
                }
            } else {
                if(mProgressLoading != null) {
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
     * Hides the loading overlay. This is the fragment's own method and has nothing to do with
     * Activity lifecycle.
     */
    public void stopActivity() {
        bProgressDisable = true;
        getProgress();
    }

    /**
     * Shows the loading overlay. Unlike Context.startActivity it takes no Intent and starts
     * nothing.
     */
    public void startActivity() {
        bProgressDisable = false;
        getProgress();
    }

    /**
     * Requests offset 0 with limit nIndex, so one call brings back every item paged in so far;
     * with nIndex 70 it asks for items 0 to 69.
     */
    public void refreshData() {
        VeltabexSession.playlistService_getUserPlaylists(VeltabexSession.onMainThread(new VeltabexCallBack.ResponseStringCallback() {
            @Override
            public void onResponse(final String res) {
                // A null response only hides the overlay; bUpdatedBG and the list stay as they
                // were.
                if(res == null) {
                    stopActivity();
                } else {
                    try {
                        JSONObject json = new JSONObject(res);

                        if (!json.isNull("playlists")) {
                            // "total" is read as a string and parsed to an int; it updates the
                            // paging limit used by loadRefreshTableData.
                            if (!json.getJSONObject("playlists").isNull("total")) {
                                totalNumberOfItems = Integer.parseInt(json.getJSONObject("playlists").getString("total"));
                            }

                            // Each element of "items" becomes one VeltabexItem. The same parsing
                            // appears in loadTableData and loadRefreshTableData, so a change to it
                            // must be made in all three.
                            JSONArray array = json.getJSONObject("playlists").getJSONArray("items");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject cellJson = array.getJSONObject(i);
                                VeltabexItem cell = new VeltabexItem();
                                // Cell type 1 gives the cell one grid column in the span lookup.
                                cell.cellType(1);

                                // Each field is copied only when the JSON value is present and not
                                // null, so missing keys leave the item's defaults.
                                if (!cellJson.isNull("tracks_count")) {
                                    cell.tracks_count(cellJson.getString("tracks_count"));
                                }

                                if (!cellJson.isNull("genre")) {
                                    if (!cellJson.getJSONObject("genre").isNull("id")) {
                                        cell.genre_id(cellJson.getJSONObject("genre").getString("id"));
                                    }
                                    if (!cellJson.getJSONObject("genre").isNull("name")) {
                                        cell.genre_name(cellJson.getJSONObject("genre").getString("name"));
                                    }
                                }

                                if (!cellJson.isNull("images300") && cellJson.getJSONArray("images300").length() > 0) {
                                    // Only the first image is kept; an empty images300 array
                                    // leaves the image unset.
                                    cell.image_large(cellJson.getJSONArray("images300").get(0).toString());
                                }

                                if (!cellJson.isNull("id")) {
                                    cell.id(cellJson.getString("id"));
                                }

                                if (!cellJson.isNull("duration")) {
                                    cell.duration(cellJson.getString("duration"));
                                }

                                if (!cellJson.isNull("released_at")) {
                                    cell.released_at(cellJson.getString("released_at"));
                                }

                                if (!cellJson.isNull("name")) {
                                    cell.title(cellJson.getString("name"));
                                }

                                // The owner's name is stored with a "by " prefix, so an owner
                                // named "Editors" gives the subtitle "by Editors".
                                if (!cellJson.isNull("owner")) {
                                    if (!cellJson.getJSONObject("owner").isNull("name")) {
                                        cell.artist_name("by " + cellJson.getJSONObject("owner").getString("name"));
                                    }
                                }

                                arrNewRelease.add(cell);
                            }

                            // Posted rather than called directly; the handler refreshes the
                            // adapter only while the fragment is attached.
                            if(mMainHandler != null)
                                mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);

                            // Success, a missing "playlists" key and a parse error all end the
                            // same way: notify, hide the overlay, clear the in-flight flag.
                            stopActivity();
                            bUpdatedBG = false;
                        } else {
                            if(mMainHandler != null)
                                mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);

                            stopActivity();
                            bUpdatedBG = false;
                        }
                    } catch (JSONException e) {
                        // A malformed response adds nothing from the failing item on; items parsed
                        // before the exception stay in the list.
                        e.printStackTrace();
                        if(mMainHandler != null)
                            mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);

                        stopActivity();
                        bUpdatedBG = false;
                    }
                }
            }
        }), str_app_id, str_userId, 0, nIndex);
    }

    /**
     * Records the app id and user id in fields so refreshData and loadRefreshTableData can reuse
     * them, and advances nIndex by limit before the request is sent.
     */
    public boolean loadTableData(String app_id, String userId, int offset, int limit) {
        // Example: the call from onCreate adds 20 to 0, so nIndex is 20 and the next page starts
        // at offset 20.
        nIndex = nIndex + limit;

        str_app_id = app_id;
        str_userId = userId;

        // The response runs the shared parsing and always ends by clearing bUpdatedBG, including
        // on a parse error.
        VeltabexSession.playlistService_getUserPlaylists(VeltabexSession.onMainThread(new VeltabexCallBack.ResponseStringCallback() {
            @Override
            public void onResponse(final String res) {
                if(res == null) {
                    stopActivity();
                } else {
                    try {
                        JSONObject json = new JSONObject(res);

                        if (!json.isNull("playlists")) {
                            if (!json.getJSONObject("playlists").isNull("total")) {
                                totalNumberOfItems = Integer.parseInt(json.getJSONObject("playlists").getString("total"));
                            }

                            JSONArray array = json.getJSONObject("playlists").getJSONArray("items");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject cellJson = array.getJSONObject(i);
                                VeltabexItem cell = new VeltabexItem();
                                cell.cellType(1);

                                if (!cellJson.isNull("tracks_count")) {
                                    cell.tracks_count(cellJson.getString("tracks_count"));
                                }

                                if (!cellJson.isNull("genre")) {
                                    if (!cellJson.getJSONObject("genre").isNull("id")) {
                                        cell.genre_id(cellJson.getJSONObject("genre").getString("id"));
                                    }
                                    if (!cellJson.getJSONObject("genre").isNull("name")) {
                                        cell.genre_name(cellJson.getJSONObject("genre").getString("name"));
                                    }
                                }

                                if (!cellJson.isNull("images300") && cellJson.getJSONArray("images300").length() > 0) {
                                    cell.image_large(cellJson.getJSONArray("images300").get(0).toString());
                                }

                                if (!cellJson.isNull("id")) {
                                    cell.id(cellJson.getString("id"));
                                }

                                if (!cellJson.isNull("duration")) {
                                    cell.duration(cellJson.getString("duration"));
                                }

                                if (!cellJson.isNull("released_at")) {
                                    cell.released_at(cellJson.getString("released_at"));
                                }

                                if (!cellJson.isNull("name")) {
                                    cell.title(cellJson.getString("name"));
                                }

                                if (!cellJson.isNull("owner")) {
                                    if (!cellJson.getJSONObject("owner").isNull("name")) {
                                        cell.artist_name("by " + cellJson.getJSONObject("owner").getString("name"));
                                    }
                                }

                                arrNewRelease.add(cell);
                            }

                            if(mMainHandler != null)
                                mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);

                            stopActivity();
                            bUpdatedBG = false;
                        } else {
                            if(mMainHandler != null)
                                mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);

                            stopActivity();
                            bUpdatedBG = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if(mMainHandler != null)
                            mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);

                        stopActivity();
                        bUpdatedBG = false;
                    }
                }
            }
        }), app_id, str_userId, offset, limit);

        // Always returns true; the request's outcome arrives only through the callback.
        return true;
    }

    /**
     * Next page: offset nIndex, 50 items, so after the first page of 20 it asks for items 20 to
     * 69.
     */
    public void reloadData() {
        loadRefreshTableData(nIndex, 50);
    }

    /**
     * Returns false without a request once nIndex has reached the server total; otherwise it
     * returns true after sending the request.
     */
    public boolean loadRefreshTableData(int offset, final int limit) {
        // Example: with a total of 45 and nIndex 70 no request is sent; with a total of 100 and
        // nIndex 20 a request is sent.
        if(totalNumberOfItems <= nIndex) {
            return false;
        }

        // nIndex moves before the response arrives, so a later page or refreshData already counts
        // this range.
        nIndex = nIndex + limit;

        VeltabexSession.playlistService_getUserPlaylists(VeltabexSession.onMainThread(new VeltabexCallBack.ResponseStringCallback() {
            @Override
            public void onResponse(final String res) {
                // A response arriving while detached is dropped, so none of the resets below run
                // for it.
                if(getActivity() != null) {
                    if (res == null) {
                        // Undoes the advance from before the request so the same range is asked
                        // for next time; for example 70 goes back to 20.
                        nIndex = nIndex - limit;
                        stopActivity();
                        bUpdatedBG = false;
                    } else {
                        try {
                            JSONObject json = new JSONObject(res);

                            if (!json.isNull("playlists")) {
                                if (!json.getJSONObject("playlists").isNull("total")) {
                                    totalNumberOfItems = Integer.parseInt(json.getJSONObject("playlists").getString("total"));
                                }

                                JSONArray array = json.getJSONObject("playlists").getJSONArray("items");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject cellJson = array.getJSONObject(i);
                                    VeltabexItem cell = new VeltabexItem();
                                    cell.cellType(1);

                                    if (!cellJson.isNull("tracks_count")) {
                                        cell.tracks_count(cellJson.getString("tracks_count"));
                                    }

                                    if (!cellJson.isNull("genre")) {
                                        if (!cellJson.getJSONObject("genre").isNull("id")) {
                                            cell.genre_id(cellJson.getJSONObject("genre").getString("id"));
                                        }
                                        if (!cellJson.getJSONObject("genre").isNull("name")) {
                                            cell.genre_name(cellJson.getJSONObject("genre").getString("name"));
                                        }
                                    }

                                    if (!cellJson.isNull("images300") && cellJson.getJSONArray("images300").length() > 0) {
                                        cell.image_large(cellJson.getJSONArray("images300").get(0).toString());
                                    }

                                    if (!cellJson.isNull("id")) {
                                        cell.id(cellJson.getString("id"));
                                    }

                                    if (!cellJson.isNull("duration")) {
                                        cell.duration(cellJson.getString("duration"));
                                    }

                                    if (!cellJson.isNull("released_at")) {
                                        cell.released_at(cellJson.getString("released_at"));
                                    }

                                    if (!cellJson.isNull("name")) {
                                        cell.title(cellJson.getString("name"));
                                    }

                                    if (!cellJson.isNull("owner")) {
                                        if (!cellJson.getJSONObject("owner").isNull("name")) {
                                            cell.artist_name("by " + cellJson.getJSONObject("owner").getString("name"));
                                        }
                                    }

                                    arrNewRelease.add(cell);
                                }

                                if(mMainHandler != null)
                                    mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);

                                stopActivity();
                                bUpdatedBG = false;
                            } else {
                                if(mMainHandler != null)
                                    mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);

                                stopActivity();
                                bUpdatedBG = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if(mMainHandler != null)
                                mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);

                            stopActivity();
                            bUpdatedBG = false;
                        }
                    }
                }
            }
        }), str_app_id, str_userId, offset, limit);

        return true;
    }

    /**
     * Sets up the navigation bar for this screen: back and menu buttons on the left, the title in
     * the system font, and both right buttons hidden.
     */
    public void initSkinNavibar() {

        mBtnNaviLeft1.setVisibility(View.VISIBLE);
        mBtnNaviLeft1.setBackgroundResource(R.drawable.selector_topnavi_btn_back);

        mBtnNaviLeft2.setVisibility(View.VISIBLE);
        mBtnNaviLeft2.setBackgroundResource(R.drawable.selector_topnavi_btn_menu);

        mTxtNaviTitle.setText("Playlists");
        mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);
        mBtnNaviRight1.setVisibility(View.GONE);
        mBtnNaviRight2.setVisibility(View.GONE);

        // Back opens the exit dialog and menu posts VELTABEX_MENU_OPEN to MainActivity.
        mBtnNaviLeft1.setOnClickListener(onBackClickListener);
        mBtnNaviLeft2.setOnClickListener(onMenuClickListener);
    }

    /**
     * Adapter over arrNewRelease. Every position reports view type 1 and inflates
     * list_veltabex_playlist.
     */
    private class Veltabex_Menu_PlaylistsAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public int getItemCount() {
            return arrNewRelease.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder cell, int position) {
            VeltabexItem cellItem = arrNewRelease.get(position);

            // getItemViewType returns 1 for every position, so this branch always runs.
            if(getItemViewType(position) == 1) {
                // Sets the cell to colWidth by colWidth + 160; with colWidth 540 each cell is 540
                // wide and 700 high.
                cell.itemView.setLayoutParams(new AbsListView.LayoutParams(colWidth, colWidth + 160));
                String imageUrl = cellItem.getImage_large();
                // Cancels any pending load into this recycled ImageView so an older request cannot
                // overwrite the image chosen below.
                Picasso.with(getActivity()).cancelRequest(cell.imageThumb);

                // A null, empty or whitespace-only URL shows the transparent placeholder instead
                // of starting a load.
                if (imageUrl == null || imageUrl.length() == 0) {
                    cell.imageThumb.setImageResource(R.drawable.list_ic_trans);
                } else {
                    if (imageUrl.trim().length() == 0) {
                        cell.imageThumb.setImageResource(R.drawable.list_ic_trans);
                    } else {
                        // The same transparent drawable is used while loading and on error, so
                        // failed images leave the cell blank.
                        Picasso.with(getActivity()).load(imageUrl).error(R.drawable.list_ic_trans).placeholder(R.drawable.list_ic_trans).into(cell.imageThumb);
                    }
                }

                cell.textLabel.setText(cellItem.getTitle());
                cell.detailTextLabel.setText(cellItem.getArtist_name());
                // Concatenating with "" turns the track count into text whatever its type.
                cell.trackLabel.setText("" + cellItem.getTracks_count());
                cell.durationLabel.setText(VeltabexSession.secDuration(cellItem.getDuration()));
            }
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every holder uses the playlist cell layout; the view type argument is not consulted.
            View sView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_veltabex_playlist, parent, false);
            return new ViewHolder(sView, 1);
        }
    }

    /**
     * Holds the cell's image, two text labels and two buttons that show the track count and
     * duration, and routes a tap on the cell to mMainHandler.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageThumb;

        TextView textLabel;
        TextView detailTextLabel;

        Button trackLabel;
        Button durationLabel;

        public ViewHolder(View convertView, int type) {
            super(convertView);

            imageThumb = (ImageView) convertView.findViewById(R.id.imageThumb);

            textLabel = (TextView) convertView.findViewById(R.id.textLabel);
            detailTextLabel = (TextView) convertView.findViewById(R.id.detailTextLabel);

            trackLabel = (Button) convertView.findViewById(R.id.trackLabel);
            durationLabel = (Button) convertView.findViewById(R.id.durationLabel);

            // The listener field is initialised before the constructor body runs, so it is already
            // set here.
            convertView.setOnClickListener(mOnClickListener);
        }

        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not at bind time, so the lookup follows the
                // holder's current row.
                VeltabexItem cellItem = arrNewRelease.get(getPosition());

                Message msg = new Message();
                // 0x03 is the handler case that opens the playlist screen for msg.obj.
                msg.what = 0x03;
                msg.obj = cellItem;
                mMainHandler.sendMessage(msg);
            }
        };
    }

    /**
     * The arguments are string resource ids; passing -1 as message hides the message line. The
     * work is posted to the UI thread and skipped when the fragment is detached.
     */
    private void customAlertDialogExit(int title, int message, int positive, int negative) {

        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog is created from the builder without buttons; its whole content
                    // comes from the custom layout set after show().
                    final AlertDialog.Builder customAlertBuildUpdate = new AlertDialog.Builder(getActivity());
                    final AlertDialog customAlertUpdate = customAlertBuildUpdate.create();
                    LayoutInflater researchLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View customView = researchLayoutInflater.inflate(R.layout.alert_setup_customnotice, null);

                    TextView txt_notice = (TextView)customView.findViewById(R.id.txt_alert_notice);
                    TextView txt_message = (TextView)customView.findViewById(R.id.txt_alert_message);

                    Button btn_positive = (Button)customView.findViewById(R.id.btn_alert_positive);
                    Button btn_nagative = (Button)customView.findViewById(R.id.btn_alert_nagative);

                    txt_notice.setText(title);
                    txt_notice.setTypeface(MainActivity.SYSTEM_BOLD_FONT);

                    if(message == -1) {
                        txt_message.setVisibility(View.GONE);
                    } else {
                        txt_message.setVisibility(View.VISIBLE);
                        txt_message.setText(message);
                    }

                    txt_message.setTypeface(MainActivity.SYSTEM_FONT);
                    btn_positive.setTypeface(MainActivity.SYSTEM_FONT);
                    btn_nagative.setTypeface(MainActivity.SYSTEM_FONT);

                    btn_positive.setText(positive);
                    btn_nagative.setText(negative);

                    // The negative button leaves this screen: it dismisses the dialog, sets
                    // MainActivity's menu index to 2 and asks MainActivity to go back.
                    btn_nagative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            customAlertUpdate.dismiss();
                            MainActivity.nVeltabexMenuIndex = 2;
                            MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
                        }
                    });

                    // The positive button only dismisses and leaves the screen as it is.
                    btn_positive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            customAlertUpdate.dismiss();
                        }
                    });

                    // show() runs the dialog's own setup first, so setting the content view
                    // afterwards puts the custom layout in place of the built-in one.
                    customAlertUpdate.show();
                    customAlertUpdate.setContentView(customView);
                    // Taps outside the dialog do not close it, so one of its two buttons is the
                    // only way out by touch.
                    customAlertUpdate.setCanceledOnTouchOutside(false);
                }
            });
        }
    }
}
