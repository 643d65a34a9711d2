/*
 * Shows a two-column grid of featured albums and loads more of them as the user scrolls. onCreate
 * reads the fragment arguments and requests the first 20 items through
 * VeltabexSession.albumService_getFeatured. Each response is parsed into VeltabexItem cells that
 * are appended to arrNewRelease, and the adapter is then refreshed through mMainHandler. Scrolling
 * to the end posts NOTIFYDATASETCHANGED_MORE, which fetches the next 50 items while bUpdatedBG
 * keeps the requests from overlapping. refresBrowsing resets paging and bumps nRequestGen so that
 * callbacks from older requests are ignored, and tapping a cell forwards its item to
 * Veltabex_Menu_DiscoverViewController.mMainHandler.
 */
package com.veltabex.discover;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovan.DLog;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.veltabex.VeltabexCallBack;
import com.veltabex.VeltabexItem;
import com.veltabex.VeltabexSession;
import com.veltabex.SimpleDividerItemDecoration;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Veltabex_SelectedByVeltabex extends Fragment {
    private final static String TAG = "Veltabex_NewRelease";
    /**
     * Message codes handled by mMainHandler: the first refreshes the adapter, the second asks for
     * the next page.
     */
    private final static int NOTIFYDATASETCHANGED = 43776;
    private final static int NOTIFYDATASETCHANGED_MORE = 43777;
    private ViewGroup mViewGroup = null;
    private RecyclerView recyclerview = null;
    private FrameLayout mProgressLoading = null;
    /**
     * When true, getProgress hides the loading overlay; when false, it shows it.
     */
    private boolean bProgressDisable = false;
    /**
     * Created in onCreateView, so it is null until the view exists; the response callbacks check
     * for null before posting to it.
     */
    public Handler mMainHandler = null;

    GridLayoutManager gridLayoutManager = null;
    int colWidth = 0;
    /**
     * Set by the handler before reloadData runs, and read by the scroll listener to suppress
     * further load-more messages while a page is pending.
     */
    boolean bUpdatedBG = false;

    /**
     * Offset of the next page to request. It is advanced by the limit as soon as a request is
     * issued, not when the response arrives: 20 after the first load, then 70 after the first
     * scroll load.
     */
    int nIndex = 0;
    /**
     * Value of albums.total from the latest response; loadRefreshTableData stops paging once
     * nIndex reaches it.
     */
    int totalNumberOfItems = 0;
    int nType = 0;
    /**
     * Generation counter that each request captures; a callback whose captured value no longer
     * matches returns without touching the list.
     */
    int nRequestGen = 0;

    String str_app_id = null;
    String str_type = null;
    String str_genreId = null;

    /**
     * Backing list shared by the adapter, the span lookup and the click listener; it is only
     * appended to or cleared, never replaced.
     */
    ArrayList<VeltabexItem> arrNewRelease = null;
    /**
     * Built in onCreate and then replaced in onCreateView; notifications always go to whichever
     * instance the field currently holds.
     */
    Veltabex_SelectedByVeltabexAdapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is created before the first request is sent, so the callback always has a list
        // to append to.
        arrNewRelease = new ArrayList<VeltabexItem>();
        adapter = new Veltabex_SelectedByVeltabexAdapter();

        Bundle bundle = getArguments();
        if (bundle != null) {
            nType = bundle.getInt("nVeltabexType");
            str_app_id = bundle.getString("app_id");
            str_genreId = bundle.getString("genre_id");
            str_type = bundle.getString("type");

            // The first page is 20 items from offset 0. Without arguments no request is made, so
            // nIndex and totalNumberOfItems both stay 0 and later scroll loads return false at
            // once.
            loadTableData(str_app_id, str_type, str_genreId, 0, 20);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mViewGroup = (ViewGroup) inflater.inflate(R.layout.layout_tidal_recyclerview, container, false);

        mProgressLoading = (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);

        recyclerview = (RecyclerView) mViewGroup.findViewById(R.id.recycler_view);
        recyclerview.setHasFixedSize(true);
        recyclerview.setFocusable(false);
        recyclerview.addOnScrollListener(onScrollListener);
        recyclerview.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

        colWidth = MainActivity.screenWidth;

        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        gridLayoutManager.setAutoMeasureEnabled(true);
        // Items of cell type -1 or 5 span both columns and all others take one. Both loaders set
        // every cell to type 5, so each item here fills a full row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                VeltabexItem cell = arrNewRelease.get(position);
                if (cell.getCellType() == -1 || cell.getCellType() == 5) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });

        recyclerview.setLayoutManager(gridLayoutManager);

        // This adapter replaces the one created in onCreate; it reads the same arrNewRelease, so
        // items loaded before the view existed appear as soon as it is attached.
        adapter = new Veltabex_SelectedByVeltabexAdapter();
        recyclerview.setAdapter(adapter);

        // The initial overlay state follows a static flag on the discover controller rather than
        // whether a load is still pending.
        if (Veltabex_Menu_DiscoverViewController.bViewShowFirst == true) {
            startActivity();
        } else {
            stopActivity();
        }

        // The handler is created in onCreateView, on the thread that builds the view. Its messages
        // are handled on that thread, so adapter updates and load-more requests are serialized
        // there.
        mMainHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case NOTIFYDATASETCHANGED: {
                        // After the fragment detaches the refresh is skipped, so a late message
                        // never touches a detached adapter.
                        if (getActivity() != null) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    }
                    case NOTIFYDATASETCHANGED_MORE: {
                        if (getActivity() != null) {
                            // bUpdatedBG marks a page load in progress so repeated scroll events
                            // start only one request. Every completion path of a current callback clears
                            // it again. When loadRefreshTableData returns false, the flag stays
                            // set.
                            if (!bUpdatedBG) {
                                bUpdatedBG = true;
                                reloadData();
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };

        return mViewGroup;
    }

    /**
     * The visible or gone branch is chosen when this is called, and only the setVisibility call is
     * posted to the UI thread. Nothing happens while the fragment is detached or the overlay view
     * has not been inflated yet.
     */
    public void getProgress() {
        if (getActivity() != null) {
            if (bProgressDisable == true) {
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

    public void startActivity() {
        bProgressDisable = false;
        getProgress();
    }

    public void stopActivity() {
        bProgressDisable = true;
        getProgress();
    }

    /**
     * Replaces the genre filter and restarts paging from offset 0 with a fresh 20-item load,
     * showing the overlay while it runs.
     */
    public void refresBrowsing(String filter) {
        startActivity();

        nIndex = 0;
        totalNumberOfItems = 0;
        str_genreId = filter;
        if (arrNewRelease != null && arrNewRelease.size() > 0) {
            arrNewRelease.clear();

            // The cleared list is pushed to the adapter right away, so the old results vanish
            // before the new page arrives.
            mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
        }

        // Incremented before the new request: a request still pending from generation 0 sees 0 !=
        // 1 in its callback and is dropped, so stale results never mix with the new filter.
        nRequestGen++;
        loadTableData(str_app_id, str_type, str_genreId, 0, 20);
    }

    /*****************************************
     * loadTableData
     ****************************************/
    public boolean loadTableData(String app_id, String type, String genreId, int offset, int limit) {
        // nIndex grows by the limit, not by offset + limit. Every caller passes offset 0 after
        // nIndex is 0, so it becomes 20.
        nIndex += limit;

        // The parameters are kept so that loadRefreshTableData can page with the same app, type
        // and genre.
        str_app_id = app_id;
        str_type = type;
        str_genreId = genreId;

        final int nGen = nRequestGen;
        VeltabexSession.albumService_getFeatured(VeltabexSession.onMainThread(new VeltabexCallBack.ResponseStringCallback() {
            @Override
            public void onResponse(final String res) {
                // Responses from a generation earlier than the current nRequestGen are ignored
                // entirely.
                if (nGen != nRequestGen) {
                    return;
                }
                // A null response only hides the overlay; no items are added and the adapter is
                // not notified.
                if (res == null) {
                    stopActivity();
                } else {
                    JSONObject json;

                    try {
                        json = new JSONObject(res);

                        // A response without "albums" adds nothing, but the adapter is still
                        // refreshed and the overlay hidden.
                        if (!json.isNull("albums")) {
                            if (!json.getJSONObject("albums").isNull("total")) {
                                totalNumberOfItems = Integer.parseInt(json.getJSONObject("albums").getString("total"));
                            }
                            // getJSONArray throws JSONException when "items" is missing. If a
                            // later item is malformed, the cells already added in this loop stay
                            // in the list, and the catch below still refreshes the adapter.
                            JSONArray array = json.getJSONObject("albums").getJSONArray("items");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject cellJson = array.getJSONObject(i);

                                VeltabexItem cell = new VeltabexItem();
                                // Type 5 matches the adapter's fixed view type and the full-width
                                // span in the span lookup.
                                cell.cellType(5);

                                // Each field is copied only when its key is present and non-null,
                                // so absent values keep whatever default VeltabexItem has; all of
                                // them are read as strings.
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

                                if (!cellJson.isNull("image")) {
                                    if (!cellJson.getJSONObject("image").isNull("large")) {
                                        cell.image_large(cellJson.getJSONObject("image").getString("large"));
                                    }
                                }

                                if (!cellJson.isNull("media_count")) {
                                    cell.media_count(cellJson.getString("media_count"));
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

                                if (!cellJson.isNull("title")) {
                                    cell.title(cellJson.getString("title"));
                                }

                                if (!cellJson.isNull("artist")) {
                                    if (!cellJson.getJSONObject("artist").isNull("id")) {
                                        cell.artist_id(cellJson.getJSONObject("artist").getString("id"));
                                    }
                                    if (!cellJson.getJSONObject("artist").isNull("name")) {
                                        cell.artist_name(cellJson.getJSONObject("artist").getString("name"));
                                    }
                                }

                                if (!cellJson.isNull("veltabex_id")) {
                                    cell.veltabex_id(cellJson.getString("veltabex_id"));
                                }
                                if (!cellJson.isNull("streamable")) {
                                    cell.streamable(cellJson.getString("streamable"));
                                }

                                if (!cellJson.isNull("sampleable")) {
                                    cell.sampleable(cellJson.getString("sampleable"));
                                }
                                if (!cellJson.isNull("downloadable")) {
                                    cell.downloadable(cellJson.getString("downloadable"));
                                }
                                if (!cellJson.isNull("hires")) {
                                    cell.hires(cellJson.getString("hires"));
                                }
                                arrNewRelease.add(cell);
                            }

                            // The refresh goes through the handler instead of calling the adapter
                            // directly, so it runs as a handler message.
                            if (mMainHandler != null) {
                                mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                            }
                            stopActivity();
                            bUpdatedBG = false;
                        } else {
                            if (mMainHandler != null) {
                                mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                            }
                            stopActivity();
                            bUpdatedBG = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (mMainHandler != null) {
                            mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                        }
                        stopActivity();
                        bUpdatedBG = false;
                    }

                }
            }
        }), app_id, type, genreId, offset, limit);

        // Always returns true; the outcome of the request is reported only through the callback.
        return true;
    }

    /**
     * Asks for the next 50 items starting at the current nIndex.
     */
    public void reloadData() {
        loadRefreshTableData(nIndex, 50);
    }

    public boolean loadRefreshTableData(int offset, final int limit) {
        // Paging stops once nIndex reaches the reported total. With a total of 65: nIndex 20
        // requests offset 20 and moves to 70, and the next scroll sees 65 <= 70 and returns false.
        if (totalNumberOfItems <= nIndex) {
            return false;
        } else {
            // nIndex is advanced before the response arrives, so this request's offset is the old
            // value while any later page starts after it.
            nIndex += limit;
            // The generation is captured here so that a refresBrowsing call made while this page
            // is pending makes its result be ignored.
            final int nGen = nRequestGen;

            VeltabexSession.albumService_getFeatured(VeltabexSession.onMainThread(new VeltabexCallBack.ResponseStringCallback() {
                @Override
                public void onResponse(final String res) {
                    if (nGen != nRequestGen) {
                        return;
                    }
                    // Once the fragment is detached the response is ignored, leaving the list,
                    // nIndex and bUpdatedBG as they were.
                    if (getActivity() != null) {
                        if (res == null) {
                            // The advance made before the request is undone (70 back to 20), so
                            // the next scroll asks for the same page again.
                            nIndex -= limit;
                            if (mMainHandler != null) {
                                mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                            }
                            stopActivity();
                            bUpdatedBG = false;
                        } else {
                            JSONObject json;

                            try {
                                json = new JSONObject(res);
                                // Parsed the same way as the first page; new cells are appended
                                // after the existing ones so positions already shown keep their
                                // items.
                                if (!json.isNull("albums")) {

                                    if (!json.getJSONObject("albums").isNull("total")) {
                                        // The total is refreshed on every page, so a changed count
                                        // on the server moves the stopping point of the paging
                                        // check.
                                        totalNumberOfItems = Integer.parseInt(json.getJSONObject("albums").getString("total"));
                                    }
                                    JSONArray array = json.getJSONObject("albums").getJSONArray("items");
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject cellJson = array.getJSONObject(i);
                                        VeltabexItem cell = new VeltabexItem();
                                        cell.cellType(5);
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

                                        if (!cellJson.isNull("image")) {
                                            if (!cellJson.getJSONObject("image").isNull("large")) {
                                                cell.image_large(cellJson.getJSONObject("image").getString("large"));
                                            }
                                        }

                                        if (!cellJson.isNull("media_count")) {
                                            cell.media_count(cellJson.getString("media_count"));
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

                                        if (!cellJson.isNull("title")) {
                                            cell.title(cellJson.getString("title"));
                                        }

                                        if (!cellJson.isNull("artist")) {
                                            if (!cellJson.getJSONObject("artist").isNull("id")) {
                                                cell.artist_id(cellJson.getJSONObject("artist").getString("id"));
                                            }
                                            if (!cellJson.getJSONObject("artist").isNull("name")) {
                                                cell.artist_name(cellJson.getJSONObject("artist").getString("name"));
                                            }
                                        }

                                        if (!cellJson.isNull("veltabex_id")) {
                                            cell.veltabex_id(cellJson.getString("veltabex_id"));
                                        }

                                        if (!cellJson.isNull("streamable")) {
                                            cell.streamable(cellJson.getString("streamable"));
                                        }
                                        if (!cellJson.isNull("sampleable")) {
                                            cell.sampleable(cellJson.getString("sampleable"));
                                        }
                                        if (!cellJson.isNull("downloadable")) {
                                            cell.downloadable(cellJson.getString("downloadable"));
                                        }
                                        if (!cellJson.isNull("hires")) {
                                            cell.hires(cellJson.getString("hires"));
                                        }
                                        arrNewRelease.add(cell);
                                    }

                                    if (mMainHandler != null) {
                                        mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                                    }
                                    // Clearing the flag here lets the scroll listener trigger the
                                    // next page after this one is shown.
                                    stopActivity();
                                    bUpdatedBG = false;
                                } else {
                                    if (mMainHandler != null) {
                                        mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                                    }
                                    stopActivity();
                                    bUpdatedBG = false;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (mMainHandler != null) {
                                    mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                                }
                                stopActivity();
                                bUpdatedBG = false;
                            }
                        }
                    }
                }
            }), str_app_id, str_type, str_genreId, offset, limit);
        }

        return true;
    }

    /*****************************************
     * RecyclerView
     ****************************************/
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // childCount is the number of attached views, which roughly equals the visible rows.
            int childCount = recyclerView.getChildCount();
            int totalItemCount = gridLayoutManager.getItemCount();
            int firstView = gridLayoutManager.findFirstVisibleItemPosition();

            if (bUpdatedBG == false) {
                DLog.d(TAG, "scrolled@@@@");

                // True when the last attached view is the last item. For example, 3 children
                // starting at position 17 of 20 gives 3 + 17 = 20, which triggers a load. It can
                // fire on every scroll event while true, which is why bUpdatedBG is checked here
                // and again in the handler.
                if (childCount + firstView == totalItemCount) {
                    DLog.d(TAG, "NEXT@@@@");
                    // The load runs through the handler, where bUpdatedBG is set before reloadData
                    // is called.
                    mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED_MORE);
                }
            }
        }
    };

    /**
     * Binds arrNewRelease directly, without a copy, so any change to the list needs a notify on
     * this adapter before the grid reflects it.
     */
    private class Veltabex_SelectedByVeltabexAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public int getItemCount() {
            return arrNewRelease.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder cell, int position) {
            VeltabexItem cellItem = arrNewRelease.get(position);

            // getItemViewType always returns 5, so this branch runs for every position.
            int nItem = getItemViewType(position);
            if (nItem == 5) {
                String imageUrl = cellItem.getImage_large();
                // Any pending image load for the recycled holder is cancelled first, so an image
                // for the previous position cannot land after the new one is bound.
                Picasso.with(getActivity()).cancelRequest(cell.imageThumb);
                // A null, empty or whitespace-only URL shows the transparent drawable without
                // starting a load; the same drawable is the placeholder and the error image for
                // real URLs.
                if (imageUrl == null || imageUrl.length() == 0) {
                    cell.imageThumb.setImageResource(R.drawable.list_ic_trans);
                } else {
                    if (imageUrl.trim().length() == 0) {
                        cell.imageThumb.setImageResource(R.drawable.list_ic_trans);
                    } else {
                        Picasso.with(getActivity()).load(imageUrl).error(R.drawable.list_ic_trans).placeholder(R.drawable.list_ic_trans).into(cell.imageThumb);
                    }
                }

                cell.textLabel.setText(cellItem.getTitle());
                cell.detailTextLabel.setText(cellItem.getArtist_name());

                // The badge is set to visible or gone on every bind, so a recycled holder never
                // keeps the previous item's state.
                if (cellItem.getHires()) {
                    cell.hiresLabel.setText("HI-RES");
                    cell.hiresLabel.setVisibility(View.VISIBLE);
                } else {
                    cell.hiresLabel.setVisibility(View.GONE);
                }

                cell.genreLabel.setText(cellItem.getGenre_name());
                // The awards label is always hidden in this list.
                cell.awardsLabel.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return 5;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every holder uses the same layout, matching the single view type.
            View sView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_veltabex_selected, parent, false);
            return new ViewHolder(sView, 5);
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageThumb;
        TextView textLabel;
        TextView detailTextLabel;
        TextView hiresLabel;
        TextView genreLabel;
        TextView awardsLabel;

        public ViewHolder(View convertView, int type) {
            super(convertView);

            imageThumb = (ImageView) convertView.findViewById(R.id.imageThumb);
            textLabel = (TextView) convertView.findViewById(R.id.textLabel);
            detailTextLabel = (TextView) convertView.findViewById(R.id.detailTextLabel);
            hiresLabel = (TextView) convertView.findViewById(R.id.hiresLabel);
            genreLabel = (TextView) convertView.findViewById(R.id.genreLabel);
            awardsLabel = (TextView) convertView.findViewById(R.id.awardsLabel);
            // Each holder gets its own listener instance, which reads the holder's position at
            // click time.
            convertView.setOnClickListener(mOnClickListener);
        }

        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The item is looked up when the click happens, so a recycled holder sends the
                // item it currently shows rather than the one it was created for.
                VeltabexItem cellItem = arrNewRelease.get(getPosition());

                // The controller's static handler receives what 0 with the selected VeltabexItem
                // as obj; what it does with the item is up to that handler.
                Message msg = new Message();
                msg.what = 0;
                msg.obj = cellItem;
                Veltabex_Menu_DiscoverViewController.mMainHandler.sendMessage(msg);
            }
        };
    }
}
