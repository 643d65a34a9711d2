/*
 * Shows a ranked list of featured albums in a grid, fetched page by page from
 * VeltabexSession.albumService_getFeatured and parsed from JSON into VeltabexItem cells. onCreate
 * requests the first 20 items from the fragment arguments. When scrolling reaches the last row,
 * the scroll listener posts a message to mMainHandler, which fetches the next 50 through
 * reloadData and loadRefreshTableData. nIndex, totalNumberOfItems, nRequestGen and bUpdatedBG are
 * shared by these paths: they track the paging offset, stop at the server's total, drop stale
 * responses after refresBrowsing, and allow one next-page request at a time. Tapping a row sends
 * its item to the discover controller's static handler.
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

public class Veltabex_StreamingCharts extends Fragment{
    /**
     * Log tag for the scroll listener's debug message.
     */
    private static final String TAG = "Veltabex_NewRelease";

    private ViewGroup mViewGroup = null;
    private RecyclerView recyclerview = null;
    private FrameLayout mProgressLoading = null;
    /**
     * True hides the loading overlay and false shows it; startActivity and stopActivity set it,
     * and getProgress reads it.
     */
    private boolean bProgressDisable = false;
    /**
     * Created in onCreateView, so it is null until the view exists; response callbacks that can
     * arrive before then check it for null before posting.
     */
    public Handler mMainHandler = null;
    GridLayoutManager gridLayoutManager = null;
    int colWidth = 0;

    /**
     * True from the moment the handler starts a next-page load until a response clears it, so
     * repeated scroll events at the bottom start only one request.
     */
    boolean bUpdatedBG = false;

    /**
     * Message codes handled by mMainHandler: the first refreshes the adapter, the second asks for
     * the next page.
     */
    private final static int NOTIFYDATASETCHANGED = 43776;
    private final static int NOTIFYDATASETCHANGED_MORE = 43777;

    /**
     * Number of items requested so far, which is the offset of the next page. For example, the
     * first page of 20 makes it 20, and the next page asks for offset 20 with limit 50, making it
     * 70.
     */
    int nIndex = 0;
    /**
     * The server's album count from albums.total; loadRefreshTableData stops paging once nIndex
     * reaches it.
     */
    int totalNumberOfItems = 0;
    /**
     * Request generation. Each request captures it, and refresBrowsing increments it, so responses
     * that belong to an earlier filter are ignored.
     */
    int nRequestGen = 0;

    int nType =0;
    String str_app_id =null;
    String str_type =null;
    String str_genreId = null;

    /**
     * Backing list shared by the adapter, the span lookup and the click listener; responses append
     * to it and refresBrowsing clears it.
     */
    ArrayList<VeltabexItem> arrNewRelease = null;
    Veltabex_StreamingChartsAdapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The list is created here, before any view exists, so a response that arrives before
        // onCreateView still has a list to fill.
        super.onCreate(savedInstanceState);

        arrNewRelease = new ArrayList<VeltabexItem>();
        adapter = new Veltabex_StreamingChartsAdapter();
        Bundle bundle = getArguments();
        if(bundle != null) {
            nType = bundle.getInt("nVeltabexType");
            str_app_id = bundle.getString("app_id");
            str_genreId = bundle.getString("genre_id");
            str_type = bundle.getString("type");

            // The first page is requested only when arguments are present; without them nothing
            // loads until refresBrowsing is called.
            loadTableData(str_app_id,str_type,str_genreId,0,20);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout holds the recycler view and a progress overlay that covers it while loading.
        mViewGroup = (ViewGroup) inflater.inflate(R.layout.layout_tidal_recyclerview, container, false);
        mProgressLoading = (FrameLayout)mViewGroup.findViewById(R.id.progress_loading);

        recyclerview = (RecyclerView) mViewGroup.findViewById(R.id.recycler_view);
        recyclerview.setHasFixedSize(true);
        recyclerview.setFocusable(false);

        recyclerview.addOnScrollListener(onScrollListener);
        recyclerview.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

        colWidth = MainActivity.screenWidth;
        final int count = 2;

        // The grid has 2 spans, but the span lookup below decides how many each cell takes.
        gridLayoutManager = new GridLayoutManager(getActivity(),count);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        gridLayoutManager.setAutoMeasureEnabled(true);

        // Cells of type -1 or 4 take both spans, that is, a full row. Every cell this class builds
        // is type 4, so each item gets its own row: position 0 returns 2.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                VeltabexItem cell = arrNewRelease.get(position);
                return (cell.getCellType() == -1 || cell.getCellType() == 4) ? count : 1;
            }
        });

        recyclerview.setLayoutManager(gridLayoutManager);
        // Replaces the adapter made in onCreate; both read arrNewRelease, so items loaded before
        // the view existed still appear.
        adapter = new Veltabex_StreamingChartsAdapter();
        recyclerview.setAdapter(adapter);

        // Initial overlay visibility follows the controller's static bViewShowFirst flag.
        if(Veltabex_Menu_DiscoverViewController.bViewShowFirst){
            startActivity();
        }else{
            stopActivity();
        }

        // Created on the main thread without a Looper argument, so it binds to the main looper and
        // its messages run there.
        mMainHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case NOTIFYDATASETCHANGED:
                        // Skips the adapter update once the fragment is detached.
                        if(getActivity()!=null) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case NOTIFYDATASETCHANGED_MORE:
                        if(getActivity()!=null) {
                            // Only the first NOTIFYDATASETCHANGED_MORE message after a page
                            // finishes starts a load; later ones are ignored until a response
                            // resets the flag.
                            if (!bUpdatedBG) {
                                bUpdatedBG = true;
                                reloadData();
                            }
                        }

                        break;
                }
            }
        };
        return mViewGroup;
    }

    /**
     * Applies bProgressDisable to the overlay through runOnUiThread, so any thread can call it. It
     * does nothing while detached or before the overlay view exists.
     */
    public void getProgress(){
        if(getActivity()!=null) {
            if (bProgressDisable) {
                if(mProgressLoading!=null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressLoading.setVisibility(View.GONE);
                        }
                    });
                }
            } else {
                if(mProgressLoading!=null) {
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

    public void startActivity() {
        bProgressDisable = false;
        getProgress();
    }

    public void stopActivity() {
        bProgressDisable = true;
        getProgress();
    }

    /**
     * Resets paging for a new genre filter. nRequestGen is incremented before the list is cleared,
     * so a response still in flight for the old filter is dropped instead of appended to the new
     * list.
     */
    public void refresBrowsing(String filter){
        startActivity();
        nIndex = 0;
        nRequestGen++;
        totalNumberOfItems = 0;
        str_genreId = filter;
        if(arrNewRelease!=null && arrNewRelease.size()>0) {
            arrNewRelease.clear();
            // The adapter is told about the clear right away, so it stops showing positions that
            // no longer exist.
            mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
        }
        loadTableData(str_app_id,str_type,str_genreId,0,20);
    }

    /**
     * Loads the first page of a listing and records its parameters, which loadRefreshTableData
     * reuses for later pages. nIndex grows by limit before the request and is not rolled back here
     * on failure.
     */
    public boolean loadTableData(final String app_id, final String type, final String genreId, int offset, int limit) {
        nIndex +=limit;
        str_app_id = app_id;
        str_type = type;
        str_genreId = genreId;

        // Generation at request time, compared when the response arrives.
        final int nGen = nRequestGen;
        VeltabexSession.albumService_getFeatured(VeltabexSession.onMainThread(new VeltabexCallBack.ResponseStringCallback() {
            @Override
            public void onResponse(final String res) {
                if (nGen != nRequestGen) {
                    return;
                }
                // A null response hides the overlay and leaves the list unchanged.
                if (res == null) {
                    stopActivity();
                } else {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(res);

                        // Without an "albums" object, the adapter is still refreshed and the
                        // overlay hidden, so loading ends with whatever the list holds.
                        if(!json.isNull("albums")) {
                            if(!json.getJSONObject("albums").isNull("total")){
                                totalNumberOfItems = Integer.parseInt(json.getJSONObject("albums").getString("total"));
                            }

                            // If "items" is missing, getJSONArray throws JSONException, which is
                            // handled by the catch below.
                            JSONArray array = json.getJSONObject("albums").getJSONArray("items");

                            for (int i = 0; i < array.length(); i++) {
                                JSONObject cellJson = array.getJSONObject(i);

                                VeltabexItem cell = new VeltabexItem();
                                // Type 4 gives the cell a full row in the span lookup and matches
                                // the adapter's only view type.
                                cell.cellType(4);

                                // Each field is copied only when it is present and non-null, so
                                // missing fields stay unset on the cell.
                                if (!cellJson.isNull("tracks_count")) cell.tracks_count(cellJson.getString("tracks_count"));

                                if(!cellJson.isNull("genre")) {
                                    if (!cellJson.getJSONObject("genre").isNull("id")) cell.genre_id(cellJson.getJSONObject("genre").getString("id"));
                                    if (!cellJson.getJSONObject("genre").isNull("name")) cell.genre_name(cellJson.getJSONObject("genre").getString("name"));
                                }

                                if (!cellJson.isNull("image")) {
                                    if (!cellJson.getJSONObject("image").isNull("large"))
                                        cell.image_large(cellJson.getJSONObject("image").getString("large"));
                                }

                                if (!cellJson.isNull("media_count")) cell.media_count(cellJson.getString("media_count"));
                                if (!cellJson.isNull("id")) cell.id(cellJson.getString("id"));
                                if (!cellJson.isNull("duration")) cell.duration(cellJson.getString("duration"));
                                if (!cellJson.isNull("released_at")) cell.released_at(cellJson.getString("released_at"));

                                if (!cellJson.isNull("title")) cell.title(cellJson.getString("title"));

                                if(!cellJson.isNull("artist")) {
                                    if (!cellJson.getJSONObject("artist").isNull("id")) cell.artist_id(cellJson.getJSONObject("artist").getString("id"));
                                    if (!cellJson.getJSONObject("artist").isNull("name")) cell.artist_name(cellJson.getJSONObject("artist").getString("name"));
                                }

                                if (!cellJson.isNull("veltabex_id")) cell.veltabex_id(cellJson.getString("veltabex_id"));
                                if (!cellJson.isNull("streamable")) cell.streamable(cellJson.getString("streamable"));
                                if (!cellJson.isNull("sampleable")) cell.sampleable(cellJson.getString("sampleable"));
                                if (!cellJson.isNull("downloadable")) cell.downloadable(cellJson.getString("downloadable"));
                                if (!cellJson.isNull("hires")) cell.hires(cellJson.getString("hires"));

                                // Cells are appended in server order, and the adapter numbers rows
                                // by position, so the order sets the displayed rank.
                                arrNewRelease.add(cell);
                            }

                            if(mMainHandler!=null) {
                                mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                            }
                            // The overlay is hidden before bUpdatedBG is cleared, which lets the
                            // scroll listener request the next page again.
                            stopActivity();
                            bUpdatedBG = false;
                        }else{
                            if(mMainHandler!=null) {
                                mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                            }
                            stopActivity();
                            bUpdatedBG = false;
                        }
                    } catch (JSONException e) {
                        // Cells added before the failing element remain in the list; the adapter
                        // is refreshed so it shows them.
                        e.printStackTrace();
                        if(mMainHandler!=null) {
                            mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                        }
                        stopActivity();
                        bUpdatedBG = false;
                    }
                }
            }
        }), app_id, type, genreId, offset, limit);

        return true;
    }

    /**
     * Continues the current listing from nIndex in pages of 50.
     */
    public void reloadData(){
        loadRefreshTableData(nIndex,50);
    }

    /**
     * Returns false without sending a request once nIndex has reached the total. For example, with
     * a total of 45 and nIndex 20, it requests offset 20 and sets nIndex to 70; the next call sees
     * 45 <= 70 and returns false.
     */
    public boolean loadRefreshTableData(int offset, final int limit) {
        if(totalNumberOfItems <= nIndex){
            return false;
        }

        // Advanced before the request so the offset moves past this page; the failure branches
        // below subtract limit again so a retry asks for the same offset.
        nIndex +=limit;

        final int nGen = nRequestGen;
        VeltabexSession.albumService_getFeatured(VeltabexSession.onMainThread(new VeltabexCallBack.ResponseStringCallback() {
            @Override
            public void onResponse(final String res) {
                // Drops the response if refresBrowsing started a new listing after this request
                // was sent.
                if (nGen != nRequestGen) {
                    return;
                }
                if(getActivity()!=null) {
                    if (res == null) {
                        // A failed request rolls nIndex back so the page is not skipped.
                        nIndex -= limit;
                        if(mMainHandler!=null) {
                            mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                        }
                        stopActivity();
                        bUpdatedBG = false;
                    } else {
                        JSONObject json = null;
                        try {
                            json = new JSONObject(res);

                            if(!json.isNull("albums")) {
                                if(!json.getJSONObject("albums").isNull("total")){
                                    totalNumberOfItems = Integer.parseInt(json.getJSONObject("albums").getString("total"));
                                }

                                // Same item parsing as loadTableData; new cells are appended after
                                // those already loaded.
                                JSONArray array = json.getJSONObject("albums").getJSONArray("items");

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject cellJson = array.getJSONObject(i);

                                    VeltabexItem cell = new VeltabexItem();
                                    cell.cellType(4);

                                    if (!cellJson.isNull("tracks_count")) cell.tracks_count(cellJson.getString("tracks_count"));

                                    if(!cellJson.isNull("genre")) {
                                        if (!cellJson.getJSONObject("genre").isNull("id")) cell.genre_id(cellJson.getJSONObject("genre").getString("id"));
                                        if (!cellJson.getJSONObject("genre").isNull("name")) cell.genre_name(cellJson.getJSONObject("genre").getString("name"));
                                    }

                                    if (!cellJson.isNull("image")) {
                                        if (!cellJson.getJSONObject("image").isNull("large"))
                                            cell.image_large(cellJson.getJSONObject("image").getString("large"));
                                    }

                                    if (!cellJson.isNull("media_count")) cell.media_count(cellJson.getString("media_count"));
                                    if (!cellJson.isNull("id")) cell.id(cellJson.getString("id"));
                                    if (!cellJson.isNull("duration")) cell.duration(cellJson.getString("duration"));
                                    if (!cellJson.isNull("released_at")) cell.released_at(cellJson.getString("released_at"));
                                    if (!cellJson.isNull("title")) cell.title(cellJson.getString("title"));
                                    if (!cellJson.isNull("id")) cell.id(cellJson.getString("id"));

                                    if(!cellJson.isNull("artist")) {
                                        if (!cellJson.getJSONObject("artist").isNull("id")) cell.artist_id(cellJson.getJSONObject("artist").getString("id"));
                                        if (!cellJson.getJSONObject("artist").isNull("name")) cell.artist_name(cellJson.getJSONObject("artist").getString("name"));
                                    }

                                    if (!cellJson.isNull("veltabex_id")) cell.veltabex_id(cellJson.getString("veltabex_id"));
                                    if (!cellJson.isNull("streamable")) cell.streamable(cellJson.getString("streamable"));
                                    if (!cellJson.isNull("sampleable")) cell.sampleable(cellJson.getString("sampleable"));
                                    if (!cellJson.isNull("downloadable")) cell.downloadable(cellJson.getString("downloadable"));
                                    if (!cellJson.isNull("hires")) cell.hires(cellJson.getString("hires"));

                                    arrNewRelease.add(cell);
                                }

                                // On success only the adapter refresh and the flag reset happen
                                // here.
                                mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                                bUpdatedBG = false;
                            }else{
                                if(mMainHandler!=null) {
                                    mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                                }
                                stopActivity();
                                bUpdatedBG = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure also rolls nIndex back, so the next scroll asks for
                            // the same page again.
                            nIndex -= limit;
                            if(mMainHandler!=null) {
                                mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                            }
                            stopActivity();
                            bUpdatedBG = false;
                        }
                    }
                }
            }
        }),str_app_id,str_type,str_genreId, offset, limit);
        return true;
    }

    /**
     * Detects when the last item is on screen. For example, with 30 items, the first visible
     * position at 24 and 6 child views, 6 + 24 == 30, so it asks for more.
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int totalItemCount = 0;
            int visibleItemCount = recyclerView.getChildCount();

            totalItemCount = gridLayoutManager.getItemCount();
            int firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();

            // Reached the end of the list: request the next page
            if (!bUpdatedBG) {
                if (visibleItemCount + firstVisibleItemPosition == totalItemCount) {
                    DLog.d(TAG, "NEXT@@@@");
                    // The listener only posts a message; the handler sets bUpdatedBG and starts
                    // the load on the main thread.
                    mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED_MORE);
                }
            }
        }
    };

    /**
     * Binds arrNewRelease to rows of list_veltabex_charts. Every position reports view type 4, so
     * one holder layout serves every row.
     */
    private class Veltabex_StreamingChartsAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            return 4;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View sView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_veltabex_charts, parent, false);
            ViewHolder viewHolder = new ViewHolder(sView,viewType);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder cell, int arg1) {
            VeltabexItem cellItem = arrNewRelease.get(arg1);
            if(getItemViewType(arg1) == 4 ){
                String imageUrl = cellItem.getImage_large();
                // Cancels any pending Picasso load for a recycled ImageView, so a slow earlier
                // load cannot overwrite this row's image.
                Picasso.with(getActivity()).cancelRequest(cell.imageThumb);

                // A null, empty or whitespace-only URL shows the placeholder drawable without
                // starting a load.
                if(imageUrl == null || imageUrl.length() == 0){
                    cell.imageThumb.setImageResource(R.drawable.list_ic_tidal_trans_h);
                } else if (imageUrl.trim().length() == 0) {
                    cell.imageThumb.setImageResource(R.drawable.list_ic_tidal_trans_h);
                } else {
                    Picasso
                            .with(getActivity())
                            .load(imageUrl)
                            .error(R.drawable.list_ic_tidal_trans_h)
                            .placeholder(R.drawable.list_ic_tidal_trans_h)
                            .into(cell.imageThumb);
                }

                // The rank shown is the position plus one, so the first row reads 1.
                cell.numberLabel.setText(""+(arg1+1));
                cell.textLabel.setText(cellItem.getTitle());
                cell.detailTextLabel.setText(cellItem.getArtist_name());

                // The label is hidden explicitly when the item is not hi-res, because recycled
                // holders may still show it from a previous row.
                if(cellItem.getHires()){
                    cell.hiresLabel.setText("HI-RES");
                    cell.hiresLabel.setVisibility(View.VISIBLE);
                }else{
                    cell.hiresLabel.setVisibility(View.GONE);
                }

                cell.genreLabel.setText(cellItem.getGenre_name());
            }
        }

        @Override
        public int getItemCount() {
            return arrNewRelease.size();
        }
    }

    /**
     * Caches a row's views and forwards taps on the row to the discover controller.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageThumb;
        TextView numberLabel;
        TextView textLabel;
        TextView detailTextLabel;
        TextView hiresLabel;
        TextView genreLabel;

        public ViewHolder(View convertView, final int mType) {
            super(convertView);
            imageThumb = (ImageView) convertView.findViewById(R.id.imageThumb);
            numberLabel = (TextView) convertView.findViewById(R.id.numberLabel);
            textLabel = (TextView) convertView.findViewById(R.id.textLabel);
            detailTextLabel = (TextView) convertView.findViewById(R.id.detailTextLabel);
            hiresLabel = (TextView) convertView.findViewById(R.id.hiresLabel);
            genreLabel = (TextView) convertView.findViewById(R.id.genreLabel);

            // mOnClickListener is already set here, because field initializers run before the rest
            // of the constructor body.
            convertView.setOnClickListener(mOnClickListener);
        }
        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped item goes to the controller's static handler as msg.obj, with what 0.
                VeltabexItem cellItem = arrNewRelease.get(getPosition());
                Message msg = new Message();
                msg.what = 0;
                msg.obj = cellItem;
                Veltabex_Menu_DiscoverViewController.mMainHandler.sendMessage(msg);
            }
        };
    }
}
