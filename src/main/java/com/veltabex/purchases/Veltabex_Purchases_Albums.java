/*
 * Shows the user's purchased albums as a RecyclerView list, filling it from the "albums" JSON
 * returned by VeltabexSession.purchaseService_getUserPurchases. Both load methods parse each item
 * into a VeltabexItem of cell type 5, append it to arrNewRelease and post NOTIFYDATASETCHANGED to
 * mMainHandler so the adapter refreshes on the handler's thread. Paging state (nIndex,
 * totalNumberOfItems, bUpdatedBG) is shared by the scroll listener, the handler and the response
 * callbacks. bUpdatedBG lets only one follow-up page request run at a time. A tapped cell's item
 * is forwarded to the purchases controller's static handler.
 */
package com.veltabex.purchases;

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

/**
 * Grid of purchased albums fetched page by page through VeltabexSession. The first 20 are requested
 * on creation, then 50 more each time the user scrolls to the end. The arguments "nVeltabexType",
 * "app_id" and "type" are read in onCreate.
 */
public class Veltabex_Purchases_Albums extends Fragment {

    /**
     * Tag for the DLog messages written by the scroll listener.
     */
    private static final String  TAG = "Veltabex_NewRelease";

    private ViewGroup        mViewGroup = null;
    private RecyclerView     recyclerview = null;
    private FrameLayout      mProgressLoading = null;
    /**
     * Chooses what getProgress does: true hides the loading overlay, false shows it.
     */
    private boolean          bProgressDisable = false;
    /**
     * Created in onCreateView. The load callbacks check it for null because onCreate starts a
     * request before it exists.
     */
    public  Handler mMainHandler = null;
    GridLayoutManager gridLayoutManager = null;
    int colWidth = 0;
    /**
     * True while a next-page request triggered by scrolling is pending. The handler sets it, and
     * every outcome of a response callback clears it. While it is true, the scroll listener posts
     * nothing.
     */
    boolean bUpdatedBG = false;

    /**
     * Message codes for mMainHandler. The first only refreshes the adapter. The second asks for
     * the next page through reloadData.
     */
    private static final int NOTIFYDATASETCHANGED = 0xAB00;
    private static final int NOTIFYDATASETCHANGED_MORE = 0xAB01;

    /**
     * Running total of items requested so far, which is the sum of every limit sent. reloadData
     * uses it as the next offset. For example, after the first load of 20 it is 20, so the next
     * page asks for offset 20.
     */
    int nIndex = 0;
    /**
     * Item count reported by the server in albums.total. It stays 0 until a response carries it,
     * and loadRefreshTableData refuses to page once nIndex reaches it.
     */
    int totalNumberOfItems = 0;

    int nType = 0;
    /**
     * App id sent with every request. refresBrowsing reuses it, together with str_type, to restart
     * loading.
     */
    String str_app_id = null;
    String str_type = null;

    /**
     * Backing list for the adapter, the span lookup and the click handler. Both load callbacks
     * append to it and refresBrowsing clears it.
     */
    ArrayList<VeltabexItem> arrNewRelease = null;
    Veltabex_SelectedByVeltabexAdapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        arrNewRelease = new ArrayList<VeltabexItem>();
        // This instance is replaced in onCreateView. Both adapters read the same arrNewRelease, so
        // no data is lost.
        adapter = new Veltabex_SelectedByVeltabexAdapter();

        Bundle bundle = this.getArguments();
        if(bundle != null) {
            nType = bundle.getInt("nVeltabexType");
            str_app_id = bundle.getString("app_id");
            str_type = bundle.getString("type");

            // The first page uses offset 0, and loadTableData raises nIndex to 20. With no
            // arguments nothing is loaded and the list stays empty.
            loadTableData(str_app_id, str_type, 0, 20);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mViewGroup = (ViewGroup) inflater.inflate(R.layout.layout_tidal_recyclerview, container, false);

        mProgressLoading = (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);

        recyclerview = (RecyclerView) mViewGroup.findViewById(R.id.recycler_view);
        // The grid's size does not depend on its contents, so item changes do not trigger a
        // re-measure of the RecyclerView itself.
        recyclerview.setHasFixedSize(true);
        recyclerview.setFocusable(false);
        // The scroll listener is what drives paging after the first page.
        recyclerview.addOnScrollListener(onScrollListener);
        recyclerview.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

        colWidth = MainActivity.screenWidth;
        // Two spans per row, but see the span lookup below.
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        gridLayoutManager.setAutoMeasureEnabled(true);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                // Every cell created in this class is type 5, so each item takes both spans and
                // the grid shows one album per row.
                VeltabexItem cell = arrNewRelease.get(position);

                // Empty cells and album cells span the full row
                return ( ( cell.getCellType() == -1 ) || ( cell.getCellType() == 5 ) ) ? 2 : 1;
            }
        });

        recyclerview.setLayoutManager(gridLayoutManager);

        // This adapter is the one attached, and it supersedes the one built in onCreate.
        adapter = new Veltabex_SelectedByVeltabexAdapter();
        recyclerview.setAdapter(adapter);

        // A static flag on the purchases controller decides whether this page starts with the
        // loading overlay visible or hidden.
        if(Veltabex_Menu_PurchasesViewController.bViewShowFirst == true) {
            startActivity();
        }
        else {
            stopActivity();
        }

        // The handler is bound to the thread that runs onCreateView, which is where adapter
        // notifications and paging requests execute.
        mMainHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case NOTIFYDATASETCHANGED:
                        // Skips the refresh once the fragment is detached, when the views may be
                        // gone.
                        if(getActivity() != null) {
                            adapter.notifyDataSetChanged();
                        }
                        break;

                    case NOTIFYDATASETCHANGED_MORE:
                        // Scroll callbacks can post several MORE messages for one reach of the
                        // end. Only the first one starts a load, because it sets bUpdatedBG before
                        // calling reloadData.
                        if((getActivity() != null) && (bUpdatedBG == false)) {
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
     * Applies bProgressDisable to the overlay through runOnUiThread, so it can be called from any
     * thread. It does nothing when the fragment is detached or the overlay has not been inflated
     * yet.
     */
    public void getProgress() {
        if(getActivity() != null) {
            if (bProgressDisable == true) {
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
     * Shows the loading overlay.
     */
    public void startActivity() {
        bProgressDisable = false;

        getProgress();
    }

    /**
     * Hides the loading overlay. Every response path in both loaders ends here.
     */
    public void stopActivity() {
        bProgressDisable = true;

        getProgress();
    }

    /**
     * Restarts the listing from scratch by resetting the counters, emptying the list and reloading
     * the first 20. It uses mMainHandler when the list is non-empty, so it must run after
     * onCreateView.
     */
    public void refresBrowsing() {
        startActivity();

        nIndex = 0;
        totalNumberOfItems = 0;

        if((arrNewRelease != null) && (arrNewRelease.size() > 0)) {
            arrNewRelease.clear();

            // The adapter must see the empty list before new items arrive, or it would still index
            // the cleared positions.
            mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
        }

        loadTableData(str_app_id, str_type, 0, 20);
    }

    // !!! Data load !!! /////////////////////////////////////////////////////////////////////
    public boolean loadTableData(String app_id, String type, int offset, int limit) {
        // nIndex advances before the request, whatever the response turns out to be. For example,
        // offset 0 with limit 20 leaves nIndex at 20.
        nIndex += limit;

        str_app_id = app_id;
        str_type = type;

        VeltabexSession.purchaseService_getUserPurchases(VeltabexSession.onMainThread(new VeltabexCallBack.ResponseStringCallback() {
            @Override
            public void onResponse(final String res) {
                // A null response only hides the overlay. The list and bUpdatedBG are left as they
                // are.
                if(res == null) {
                    stopActivity();
                }
                else {
                    try {
                        JSONObject resObject = new JSONObject(res);

                        // A response without "albums" adds nothing, but the adapter is still
                        // refreshed and the overlay hidden.
                        if (resObject.isNull("albums") == false) {
                            if (resObject.getJSONObject("albums").isNull("total") == false) {
                                // The total arrives as a string and is parsed to an int. It is
                                // overwritten by every response that carries it.
                                totalNumberOfItems = Integer.parseInt(resObject.getJSONObject("albums").getString("total"));
                            }

                            // A missing "items" array throws JSONException, which is handled by
                            // the catch below like a parse error.
                            JSONArray jsonArray = resObject.getJSONObject("albums").getJSONArray("items");

                            VeltabexItem cell = null;
                            JSONObject object = null;

                            for (int i = 0; i < jsonArray.length(); i++) {
                                object = jsonArray.getJSONObject(i);

                                cell = new VeltabexItem();
                                // Type 5 makes the cell span the full row and selects the album
                                // binding in the adapter.
                                cell.cellType(5);

                                // Each field is copied only when present and non-null; absent keys
                                // leave the VeltabexItem default.
                                if (object.isNull("tracks_count") == false) {
                                    cell.tracks_count(object.getString("tracks_count"));
                                }
                                if (object.isNull("genre") == false) {
                                    if (object.getJSONObject("genre").isNull("id") == false) {
                                        cell.genre_id(object.getJSONObject("genre").getString("id"));
                                    }
                                    if (object.getJSONObject("genre").isNull("name") == false) {
                                        cell.genre_name(object.getJSONObject("genre").getString("name"));
                                    }
                                }
                                if (object.isNull("image") == false) {
                                    if (object.getJSONObject("image").isNull("large") == false) {
                                        cell.image_large(object.getJSONObject("image").getString("large"));
                                    }
                                }
                                if (object.isNull("media_count") == false) {
                                    cell.media_count(object.getString("media_count"));
                                }
                                if (object.isNull("id") == false) {
                                    cell.id(object.getString("id"));
                                }
                                if (object.isNull("duration") == false) {
                                    cell.duration(object.getString("duration"));
                                }
                                if (object.isNull("released_at") == false) {
                                    cell.released_at(object.getString("released_at"));
                                }
                                if (object.isNull("title") == false) {
                                    cell.title(object.getString("title"));
                                }
                                if (object.isNull("artist") == false) {
                                    if (object.getJSONObject("artist").isNull("id") == false) {
                                        cell.artist_id(object.getJSONObject("artist").getString("id"));
                                    }
                                    if (object.getJSONObject("artist").isNull("name") == false) {
                                        cell.artist_name(object.getJSONObject("artist").getString("name"));
                                    }
                                }
                                if (object.isNull("veltabex_id") == false) {
                                    cell.veltabex_id(object.getString("veltabex_id"));
                                }
                                if (object.isNull("streamable") == false) {
                                    cell.streamable(object.getString("streamable"));
                                }
                                if (object.isNull("sampleable") == false) {
                                    cell.sampleable(object.getString("sampleable"));
                                }
                                if (object.isNull("downloadable") == false) {
                                    cell.downloadable(object.getString("downloadable"));
                                }
                                if (object.isNull("hires") == false) {
                                    cell.hires(object.getString("hires"));
                                }

                                // Items are appended in server order, so list positions follow the
                                // requested offsets.
                                arrNewRelease.add(cell);
                            }

                            if(mMainHandler != null) {
                                // The list changes here, but the adapter is told through the
                                // handler.
                                mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                            }

                            stopActivity();

                            // Clearing the flag lets the next scroll to the end request another
                            // page.
                            bUpdatedBG = false;
                        }
                        else {
                            if(mMainHandler != null) {
                                mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                            }

                            stopActivity();

                            bUpdatedBG = false;
                        }
                    }
                    catch (JSONException e) {
                        // Items parsed before the failing one stay in the list, and the
                        // notification below shows them.
                        e.printStackTrace();
                        if(mMainHandler != null) {
                            mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                        }

                        stopActivity();

                        bUpdatedBG = false;
                    }
                }
            }
        }), app_id, offset, limit);

        return true;
    }

    public void reloadData() {
        // The next page starts where the previous requests ended. For example, after the first 20
        // the offset is 20 and the limit is 50, so nIndex becomes 70.
        int offset = nIndex;
        int limit = 50;

        loadRefreshTableData(offset, limit);
    }

    public boolean loadRefreshTableData(int offset, int limit) {
        // Stops paging once the requested count covers the total. With total 45, the check passes
        // at nIndex 20 (20 < 45) and fails at 70. When it returns false, bUpdatedBG stays true, so
        // the scroll listener posts no more requests until a later response clears it.
        if(totalNumberOfItems <= nIndex) {
            return false;
        }

        nIndex += limit;

        VeltabexSession.purchaseService_getUserPurchases(VeltabexSession.onMainThread(new VeltabexCallBack.ResponseStringCallback() {
            @Override
            public void onResponse(final String res) {
                // A response that arrives after detach is dropped without touching the list or the
                // flags.
                if(getActivity() != null) {
                    if (res == null) {
                        // Unlike the first load, a null response here also refreshes the adapter
                        // and clears bUpdatedBG, so a later scroll can request again.
                        if (mMainHandler != null) {
                            mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                        }

                        stopActivity();

                        bUpdatedBG = false;
                    } else {
                        try {
                            JSONObject resObject = new JSONObject(res);

                            if (resObject.isNull("albums") == false) {
                                if (resObject.getJSONObject("albums").isNull("total") == false) {
                                    // Each page may update the total, which changes where the
                                    // paging check stops.
                                    totalNumberOfItems = Integer.parseInt(resObject.getJSONObject("albums").getString("total"));
                                }

                                JSONArray jsonArray = resObject.getJSONObject("albums").getJSONArray("items");

                                VeltabexItem cell = null;
                                JSONObject object = null;

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    object = jsonArray.getJSONObject(i);

                                    cell = new VeltabexItem();
                                    cell.cellType(5);

                                    if (object.isNull("tracks_count") == false) {
                                        cell.tracks_count(object.getString("tracks_count"));
                                    }
                                    if (object.isNull("genre") == false) {
                                        if (object.getJSONObject("genre").isNull("id") == false) {
                                            cell.genre_id(object.getJSONObject("genre").getString("id"));
                                        }
                                        if (object.getJSONObject("genre").isNull("name") == false) {
                                            cell.genre_name(object.getJSONObject("genre").getString("name"));
                                        }
                                    }
                                    if (object.isNull("image") == false) {
                                        if (object.getJSONObject("image").isNull("large") == false) {
                                            cell.image_large(object.getJSONObject("image").getString("large"));
                                        }
                                    }
                                    if (object.isNull("media_count") == false) {
                                        cell.media_count(object.getString("media_count"));
                                    }
                                    if (object.isNull("id") == false) {
                                        cell.id(object.getString("id"));
                                    }
                                    if (object.isNull("duration") == false) {
                                        cell.duration(object.getString("duration"));
                                    }
                                    if (object.isNull("released_at") == false) {
                                        cell.released_at(object.getString("released_at"));
                                    }
                                    if (object.isNull("title") == false) {
                                        cell.title(object.getString("title"));
                                    }
                                    if (object.isNull("artist") == false) {
                                        if (object.getJSONObject("artist").isNull("id") == false) {
                                            cell.artist_id(object.getJSONObject("artist").getString("id"));
                                        }
                                        if (object.getJSONObject("artist").isNull("name") == false) {
                                            cell.artist_name(object.getJSONObject("artist").getString("name"));
                                        }
                                    }
                                    if (object.isNull("veltabex_id") == false) {
                                        cell.veltabex_id(object.getString("veltabex_id"));
                                    }
                                    if (object.isNull("streamable") == false) {
                                        cell.streamable(object.getString("streamable"));
                                    }
                                    if (object.isNull("sampleable") == false) {
                                        cell.sampleable(object.getString("sampleable"));
                                    }
                                    if (object.isNull("downloadable") == false) {
                                        cell.downloadable(object.getString("downloadable"));
                                    }
                                    if (object.isNull("hires") == false) {
                                        cell.hires(object.getString("hires"));
                                    }

                                    // New items extend the list after the ones already shown,
                                    // which is what keeps the scroll position.
                                    arrNewRelease.add(cell);
                                }

                                if (mMainHandler != null) {
                                    mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                                }

                                stopActivity();

                                // The pending-page guard is released only after the items have
                                // been appended and the notification has been queued.
                                bUpdatedBG = false;
                            } else {
                                if (mMainHandler != null) {
                                    mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                                }

                                stopActivity();

                                bUpdatedBG = false;
                            }
                        } catch (JSONException e) {
                            // A parse failure still releases the guard, so scrolling can trigger
                            // another request.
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
        }), str_app_id, offset, limit);

        return true;
    }

    // Scrolled! ////////////////////////////////////////////////////////////////////////////////
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Counts the attached child views, including partly visible ones. The end is reached
            // when the first visible position plus that count equals the item count. For example,
            // with 20 items, first visible 14 and 6 children, 14 + 6 = 20 triggers a request.
            int visibleItemCount = recyclerView.getChildCount();
            int totalItemCount = gridLayoutManager.getItemCount();
            int firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
            // While a page is pending, reaching the end again posts nothing.
            if(bUpdatedBG == false) {
                DLog.d(TAG, "scrolled@@@@");
                if ((visibleItemCount + firstVisibleItem) == totalItemCount) {
                    DLog.d(TAG, "NEXT@@@@");
                    // Paging goes through the handler so the bUpdatedBG check and set happen on
                    // the handler's thread.
                    mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED_MORE);
                }
            }
        }
    };

    // Album list adapter ////////////////////////////////////////////////////////////////////
    private class Veltabex_SelectedByVeltabexAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public int getItemCount() {
            // The size follows arrNewRelease directly, so any change to it must be followed by a
            // notification before the next layout.
            return arrNewRelease.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder cell, int position) {
            VeltabexItem cellItem = arrNewRelease.get(position);
            // getItemViewType always returns 5, so the switch below always takes the album branch.
            int cellType = getItemViewType(position);
            String strURL = "";

            switch (cellType) {
                case 5:
                    strURL = cellItem.getImage_large();
                    // Cancelling the previous load for this recycled view prevents a late image
                    // from an earlier item from appearing on this one.
                    Picasso.with(getActivity()).cancelRequest(cell.imageThumb);
                    // Null, empty or whitespace-only URLs show the transparent placeholder without
                    // starting a network load.
                    if ((strURL == null) || (strURL.length() == 0)) {
                        cell.imageThumb.setImageResource(R.drawable.list_ic_veltabex_trans);
                    } else {
                        if (strURL.trim().length() == 0) {
                            cell.imageThumb.setImageResource(R.drawable.list_ic_veltabex_trans);
                        } else {
                            Picasso.with(getActivity())
                                    .load(strURL)
                                    .error(R.drawable.list_ic_veltabex_trans)
                                    .placeholder(R.drawable.list_ic_veltabex_trans)
                                    .into(cell.imageThumb);
                        }
                    }
                    cell.textLabel.setText(cellItem.getTitle());
                    cell.detailTextLabel.setText(cellItem.getArtist_name());
                    // The HI-RES badge appears only when the item's hires flag is true. Otherwise
                    // it is removed from layout.
                    if (cellItem.getHires() == true) {
                        cell.hiresLabel.setText("HI-RES");
                        cell.hiresLabel.setVisibility(View.VISIBLE);
                    }
                    else {
                        cell.hiresLabel.setVisibility(View.GONE);
                    }
                    cell.genreLabel.setText(cellItem.getGenre_name());
                    // The awards label is always hidden in this list.
                    cell.awardsLabel.setVisibility(View.GONE);
                    break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // There is a single view type, so every holder is interchangeable and the adapter can
            // reuse any holder for any position.
            return 5;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View sView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_veltabex_selected, parent, false);
            // All cells use the same layout.
            return new ViewHolder(sView, 5);
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageThumb;
        TextView  textLabel;
        TextView  detailTextLabel;
        TextView  hiresLabel;
        TextView  genreLabel;
        TextView  awardsLabel;

        /**
         * Caches the child views once, so binding avoids repeated lookups. The same click listener
         * is attached to the whole cell.
         */
        public ViewHolder(View convertView, int type) {
            super(convertView);

            imageThumb       = (ImageView) convertView.findViewById(R.id.imageThumb);
            textLabel        = (TextView) convertView.findViewById(R.id.textLabel);
            detailTextLabel  = (TextView) convertView.findViewById(R.id.detailTextLabel);
            hiresLabel       = (TextView) convertView.findViewById(R.id.hiresLabel);
            genreLabel       = (TextView) convertView.findViewById(R.id.genreLabel);
            awardsLabel      = (TextView) convertView.findViewById(R.id.awardsLabel);

            convertView.setOnClickListener(mOnClickListener);
        }

        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The position is read at click time, so it reflects the cell's current place in
                // arrNewRelease.
                VeltabexItem cellItem = arrNewRelease.get(getPosition());

                // The item is sent to the purchases controller's static handler with what set to 0
                // and the item as obj. That handler must exist when a cell is tapped.
                Message msg2 = new Message();
                msg2.what = 0;
                msg2.obj = cellItem;
                Veltabex_Menu_PurchasesViewController.mMainHandler.sendMessage(msg2);
            }
        };
    }
}
