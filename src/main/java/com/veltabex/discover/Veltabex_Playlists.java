/*
 * Shows featured playlists in a two-column grid, fetched page by page through
 * VeltabexSession.playlistService_getFeatured and parsed from the "playlists.items" JSON into
 * VeltabexItem cells held in arrNewRelease. onCreate asks for the first 20 items. Each response is
 * parsed in its callback and handed to addRows, which appends on the main looper. Scrolling to the
 * end posts NOTIFYDATASETCHANGED_MORE to mMainHandler, which calls reloadData for 50 more.
 * nGeneration is shared by all callbacks: refresBrowsing bumps it so that answers to older
 * requests are dropped. bUpdatedBG keeps scroll-triggered page loads from overlapping.
 */
package com.veltabex.discover;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.veltabex.VeltabexCallBack;
import com.veltabex.VeltabexItem;
import com.veltabex.VeltabexSession;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Veltabex_Playlists extends Fragment {
    /**
     * These two codes are only compared against each other inside mMainHandler, so they just need
     * to differ.
     */
    private static final int NOTIFYDATASETCHANGED = 43776;
    private static final int NOTIFYDATASETCHANGED_MORE = 43777;
    private final static String TAG = "Veltabex_NewRelease";

    private ViewGroup mViewGroup = null;
    private RecyclerView recyclerview = null;

    private FrameLayout mProgressLoading = null;
    /**
     * True means the loading overlay should be hidden. stopActivity and startActivity set it,
     * getProgress applies it, and onCreateView reads it so a recreated view does not show the
     * overlay again after a load has finished.
     */
    private boolean bProgressDisable = false;

    public Handler mMainHandler = null;
    GridLayoutManager gridLayoutManager = null;
    int colWidth = 0;

    /**
     * Set by mMainHandler when a scroll-triggered page load starts and cleared by the response
     * handlers, so only one "more" request is in flight at a time.
     */
    boolean bUpdatedBG = false;
    /**
     * Offset of the next page to ask for. It is advanced by the page size when a request is sent,
     * not when it answers: after the first load it is 20, and reloadData then asks for offset 20
     * and moves it to 70.
     */
    int nIndex = 0;
    /**
     * Taken from "playlists.total". It stays 0 until the first response arrives, so
     * loadRefreshTableData refuses to page before then.
     */
    int totalNumberOfItems = 0;
    /**
     * Volatile because response callbacks and posted runnables compare their captured nGen against
     * it, and refresBrowsing may change it in the meantime.
     */
    volatile int nGeneration = 0;

    int nType = 0;
    String str_app_id = null;
    String str_type = null;
    String str_genreId = null;

    ArrayList<VeltabexItem> arrNewRelease = null;
    Veltabex_PlaylistsAdapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list and adapter are created before the first request, because its response can
        // arrive before onCreateView runs. That is why the callbacks check mMainHandler for null.
        arrNewRelease = new ArrayList();
        adapter = new Veltabex_PlaylistsAdapter();

        Bundle bundle = getArguments();
        if (bundle != null) {
            nType = bundle.getInt("nVeltabexType");
            str_app_id = bundle.getString("app_id");
            str_genreId = bundle.getString("genre_id");
            str_type = bundle.getString("type");
            // The first page is offset 0 with limit 20, which leaves nIndex at 20.
            loadTableData(str_app_id, str_type, str_genreId, 0, 20);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewGroup = (ViewGroup) inflater.inflate(R.layout.layout_tidal_recyclerview, container, false);

        mProgressLoading = (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);
        recyclerview = (RecyclerView) mViewGroup.findViewById(R.id.recycler_view);
        recyclerview.setHasFixedSize(true);
        recyclerview.setFocusable(false);
        recyclerview.addOnScrollListener(onScrollListener);

        // Setup layoutManager for RecyclerView
        colWidth = MainActivity.screenWidth / 2;
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        gridLayoutManager.setAutoMeasureEnabled(true);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup(){
            @Override
            public int getSpanSize(int position) {
                // Every cell parsed in this class gets type 1, so each one takes a single column.
                VeltabexItem cell = arrNewRelease.get(position);
                return cell.getCellType() != -1 && cell.getCellType() != 3 ? 1: 2;   // cell types -1 and 3 span both columns
            }
        });
        recyclerview.setLayoutManager(gridLayoutManager);

        // The adapter is rebuilt with each view, but arrNewRelease is kept, so a recreated view
        // shows the rows that are already loaded.
        adapter = new Veltabex_PlaylistsAdapter();
        recyclerview.setAdapter(adapter);

        // The overlay is shown only when the controller's bViewShowFirst flag is set and no load
        // has hidden it yet.
        if (Veltabex_Menu_DiscoverViewController.bViewShowFirst == true && !bProgressDisable) {
            startActivity();
        } else {
            stopActivity();
        }

        // A Handler with no arguments binds to the looper of the thread running onCreateView, the
        // main thread, so adapter updates sent from callbacks run there.
        mMainHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    case NOTIFYDATASETCHANGED:
                        // getActivity() is null once the fragment is detached, so late messages
                        // are ignored then.
                        if (getActivity() != null) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case NOTIFYDATASETCHANGED_MORE:
                        // bUpdatedBG is set before reloadData, so the flood of onScrolled events
                        // at the bottom starts at most one load.
                        if (getActivity() != null && bUpdatedBG == false) {
                            bUpdatedBG = true;
                            reloadData();
                        }
                        break;
                }
            }
        };

        return mViewGroup;
    }

    /**
     * Applies bProgressDisable to the overlay through runOnUiThread, so it can be called from
     * response callbacks. It does nothing while the fragment is detached or before the view
     * exists.
     */
    public void getProgress() {
        if (getActivity() != null) {
            if (bProgressDisable) {
                if (mProgressLoading != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            mProgressLoading.setVisibility(View.GONE);
                        }
                    });
                }
            } else {
                if (mProgressLoading != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            mProgressLoading.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }
    }

    public void stopActivity() {
        bProgressDisable = true;
        getProgress();
    }

    public void startActivity() {
        bProgressDisable = false;
        getProgress();
    }

    /**
     * Restarts browsing with a new genre filter. It resets paging, bumps the generation, empties
     * the grid and requests the first 20 items again.
     */
    public void refresBrowsing(String filter) {
        startActivity();

        nIndex = 0;
        totalNumberOfItems = 0;

        str_genreId = filter;
        // Bumped before loadTableData captures it, so the new request carries the new value while
        // older callbacks and queued addRows runnables see a mismatch and discard their rows.
        nGeneration++;

        if (arrNewRelease != null && arrNewRelease.size() > 0) {
            arrNewRelease.clear();
            mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
        }

        loadTableData(str_app_id, str_type, str_genreId, 0, 20);
    }

    /**
     * Stores its arguments so loadRefreshTableData can reuse them for later pages, then issues the
     * request and returns true right away.
     */
    public boolean loadTableData(String app_id, String type, String genreId, int offset, int limit) {
        // Callers pass offset 0 with nIndex already at 0, so nIndex ends up equal to limit, 20
        // here.
        nIndex += limit;

        str_app_id = app_id;
        str_type = type;
        str_genreId = genreId;
        final int nGen = nGeneration;

        VeltabexSession.playlistService_getFeatured(new  VeltabexCallBack.ResponseStringCallback() {
            public void onResponse(String res) {
                // A refresBrowsing call came after this request was sent, so its result belongs to
                // the old filter and is dropped.
                if (nGen != nGeneration) {
                    return;
                }
                // A null response counts as a failed load, and the only thing done is hiding the
                // overlay.
                if (res == null) {
                    stopActivity();
                } else {
                    try {
                        JSONObject json = new JSONObject(res);
                        if (!json.isNull("playlists")) {
                            if (!json.getJSONObject("playlists").isNull("total")) {
                                // getString returns the total as text, and parseInt reads it back
                                // as the item count that stops paging.
                                totalNumberOfItems = Integer.parseInt(json.getJSONObject("playlists").getString("total"));
                            }
                            // If "items" is missing, getJSONArray throws JSONException. The catch
                            // below still refreshes the list and hides the overlay.
                            JSONArray array = json.getJSONObject("playlists").getJSONArray("items");
                            final ArrayList<VeltabexItem> cells = new ArrayList<VeltabexItem>();
                            for (int i=0; i < array.length(); i++) {
                                JSONObject cellJson = array.getJSONObject(i);
                                VeltabexItem cell = new VeltabexItem();
                                // Type 1 takes a single grid column and is the only view type the
                                // adapter binds.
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
                                if (!cellJson.isNull("images300")) {
                                    // The first entry of "images300" becomes the thumbnail. If
                                    // that array is empty, get(0) throws JSONException, and the
                                    // whole page falls through to the catch.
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
                                        // The owner's name is stored with a "by " prefix and shown
                                        // as the detail line under the title.
                                        cell.artist_name("by " + cellJson.getJSONObject("owner").getString("name"));
                                    }
                                }
                                cells.add(cell);
                            }
                            // addRows only posts the append, so the refresh sent next may run
                            // before the rows are in place. addRows therefore notifies the adapter
                            // again itself.
                            addRows(nGen, cells);
                            if (mMainHandler != null) {
                                mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);	// For UI
                            }
                            stopActivity();
                            // Clearing the flag lets the next scroll to the bottom fetch another
                            // page.
                            bUpdatedBG = false;
                        } else {
                            if (mMainHandler != null) {
                                mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);	// For UI
                            }
                            stopActivity();
                            bUpdatedBG = false;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (mMainHandler != null) {
                            mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);	// For UI
                        }
                        stopActivity();
                        bUpdatedBG = false;
                    }
                }
            }
        }, app_id, type, genreId, offset, limit);

        return true;
    }

    /**
     * Asks for the next 50 items, starting where the previous request ended.
     */
    public void reloadData() {
        loadRefreshTableData (nIndex, 50);
    }

    public boolean loadRefreshTableData(int offset, int limit) {

        boolean ret = true;
        // This holds once every item has been requested, and also before the first response has
        // set the total. bUpdatedBG then stays true, so scroll triggers are ignored until a later
        // response clears it.
        if (totalNumberOfItems <= nIndex) { ret = false; }
        else {
            // The range is reserved before the request is sent. For example, with nIndex 20 and
            // total 100, the request covers 20 to 70. The next one covers 70 to 120, and after
            // that paging stops.
            nIndex += limit;
            final int nGen = nGeneration;
            final int nLimit = limit;

            VeltabexSession.playlistService_getFeatured(new  VeltabexCallBack.ResponseStringCallback() {
                public void onResponse(String res) {
                // Unlike the first-page callback, this one also drops the response once the
                // fragment is detached.
                if (getActivity() != null && nGen == nGeneration) {
                    if (res == null) {
                        // Gives back the reserved range, so the next scroll to the bottom asks for
                        // the same offset again.
                        nIndex -= nLimit;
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
                                final ArrayList<VeltabexItem> cells = new ArrayList<VeltabexItem>();
                                for (int i=0; i < array.length(); i++) {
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
                                    if (!cellJson.isNull("images300")) {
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
                                    cells.add(cell);
                                }
                                addRows(nGen, cells);
                                if (mMainHandler != null) {
                                    mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);	// For UI
                                }
                                stopActivity();
                                bUpdatedBG = false;
                            } else {
                                if (mMainHandler != null) {
                                    mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);	// For UI
                                }
                                stopActivity();
                                bUpdatedBG = false;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (mMainHandler != null) {
                                mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);	// For UI
                            }
                            stopActivity();
                            bUpdatedBG = false;
                        }
                    }
                }
                }
            }, str_app_id, str_type, str_genreId, offset, limit);
        }
        return ret;
    }

    // Rows parsed on the network thread join the list on the main thread, unless a newer
    // browse (another filter) has started since they were asked for.
    private void addRows(final int nGen, final ArrayList<VeltabexItem> cells) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (nGen == nGeneration) {
                    arrNewRelease.addAll(cells);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Fires a page request when the last laid-out child reaches the end of the adapter. For
     * example, with 20 items, first visible position 14 and 6 children on screen, 14 + 6 = 20
     * triggers it.
     */
    private RecyclerView.OnScrollListener onScrollListener  = new RecyclerView.OnScrollListener(){
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int visibleItemCount = recyclerView.getChildCount();
            int totalItemCount = gridLayoutManager.getItemCount();
            int firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();

            if (bUpdatedBG == false && (visibleItemCount + firstVisibleItem == totalItemCount)) {
                mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED_MORE);
            }
        }
    };

    private class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageThumb = null;
        TextView textLabel = null;
        TextView detailTextLabel = null;
        Button trackLabel = null;
        Button durationLabel = null;

        public ViewHolder(View convertView, int viewType) {
            super(convertView);
            imageThumb = (ImageView) convertView.findViewById(R.id.imageThumb);
            textLabel = (TextView) convertView.findViewById(R.id.textLabel);
            detailTextLabel = (TextView) convertView.findViewById(R.id.detailTextLabel);
            trackLabel = (Button) convertView.findViewById(R.id.trackLabel);
            durationLabel = (Button) convertView.findViewById(R.id.durationLabel);
            convertView.setOnClickListener(mOnClickListener);
        }

        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getPosition() gives the clicked row's index into arrNewRelease. The item is
                // passed to the discover controller's handler as message code 3.
                VeltabexItem cellItem = arrNewRelease.get(getPosition());
                Message msg = new Message();
                msg.what = 3;
                msg.obj = cellItem;
                Veltabex_Menu_DiscoverViewController.mMainHandler.sendMessage(msg);
            }
        };
    }

    /**
     * Binds arrNewRelease directly: there is one view type and one layout for every row.
     */
    private class Veltabex_PlaylistsAdapter extends RecyclerView.Adapter<ViewHolder> {

        public Veltabex_PlaylistsAdapter() {

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int sType) {
            View sView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_veltabex_playlist, viewGroup, false);
            return new ViewHolder(sView, 1);
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public void onBindViewHolder(ViewHolder cell, int position) {
            VeltabexItem cellItem = arrNewRelease.get(position);

            switch(getItemViewType(position)) {
                case 1:
                    // Each cell is given a fixed size from colWidth instead of the layout's own
                    // size.
                    cell.itemView.setLayoutParams(new AbsListView.LayoutParams(colWidth, colWidth + 160));
                    String imageUrl = cellItem.getImage_large();
                    // Cancels any pending load for this recycled view, so an image meant for the
                    // row it showed before cannot land on it.
                    Picasso.with(getActivity()).cancelRequest(cell.imageThumb);
                    // A null, empty or blank URL shows the transparent drawable without starting a
                    // request.
                    if (imageUrl == null || imageUrl.length() == 0) {
                        cell.imageThumb.setImageResource(R.drawable.list_ic_trans);
                    } else {
                        if(imageUrl.trim().length()==0)
                            cell.imageThumb.setImageResource(R.drawable.list_ic_trans);
                        else {
                            // The same transparent drawable is shown while the image loads and if
                            // loading fails.
                            Picasso.with(getActivity()).load(imageUrl).error(R.drawable.list_ic_trans).placeholder(R.drawable.list_ic_trans).into(cell.imageThumb);
                        }
                    }
                    cell.textLabel.setText(cellItem.getTitle());
                    cell.detailTextLabel.setText(cellItem.getArtist_name());
                    cell.trackLabel.setText(""+cellItem.getTracks_count());
                    cell.durationLabel.setText(VeltabexSession.secDuration(cellItem.getDuration()));
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return arrNewRelease.size();
        }
    }
}
