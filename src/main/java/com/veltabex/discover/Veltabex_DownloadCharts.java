/*
 * Builds a scrolling list of album rows from paged JSON responses and keeps it in step with the
 * server's reported total. onCreate starts the first request from its arguments; each response is
 * parsed into VeltabexItem cells appended to arrNewRelease, and the adapter is refreshed by
 * posting to mMainHandler. Scrolling to the last row posts NOTIFYDATASETCHANGED_MORE, which,
 * guarded by bUpdatedBG, calls reloadData to fetch from nIndex while totalNumberOfItems is larger.
 * refresBrowsing resets the counters and bumps nLoadGeneration so that responses to earlier
 * requests are dropped. A tap on a row sends its item to Veltabex_Menu_DiscoverViewController's
 * handler.
 */
package com.veltabex.discover;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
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
 * Featured albums in a RecyclerView, fetched a page at a time from
 * VeltabexSession.albumService_getFeatured. The first page asks for 20 items and each later page for
 * 50. Reaching the end of the list triggers the next page.
 */
public class Veltabex_DownloadCharts extends Fragment {

    private static final String TAG = "Veltabex_NewRelease";

    private ViewGroup mViewGroup = null;
    private RecyclerView recyclerview = null;
    private FrameLayout mProgressLoading = null;
    /**
     * True once the progress overlay should be hidden; getProgress reads it to choose GONE or
     * VISIBLE.
     */
    private boolean bProgressDisable = false;

    /**
     * Created in onCreateView, so it is null while the first request from onCreate may already be
     * running; most response paths check for that before posting.
     */
    public Handler mMainHandler = null;

    GridLayoutManager gridLayoutManager = null;

    private static final int NOTIFYDATASETCHANGED = 0xab00;
    private static final int NOTIFYDATASETCHANGED_MORE = 0xab01;

    int colWidth = 0;
    /**
     * Set while a next-page request is in flight so that further end-of-list scroll events are
     * ignored. Every response path clears it. When loadRefreshTableData returns false it stays
     * true, so scroll triggers are ignored until a later response clears it.
     */
    boolean bUpdatedBG = false;
    /**
     * Offset of the next page, advanced by the page size before the request is sent. Example: the
     * first page of 20 leaves it at 20, and a following page of 50 requests offset 20 and moves it
     * to 70.
     */
    int nIndex = 0;
    /**
     * Taken from albums.total in each response; while it is 0, loadRefreshTableData refuses to
     * load more.
     */
    int totalNumberOfItems = 0;
    int nType = 0;
    /**
     * Each request captures this value, and its response is discarded when refresBrowsing has
     * bumped it in the meantime.
     */
    int nLoadGeneration = 0;

    String str_app_id = null;
    String str_type = null;
    String str_genreId = null;

    ArrayList<VeltabexItem> arrNewRelease = null;
    Veltabex_DownloadChartsAdapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        arrNewRelease = new ArrayList<VeltabexItem>();
        adapter = new Veltabex_DownloadChartsAdapter();

        Bundle bundle = getArguments();
        if(bundle != null) {
            nType = bundle.getInt("nVeltabexType");
            str_app_id = bundle.getString("app_id");
            str_genreId = bundle.getString("genre_id");
            str_type = bundle.getString("type");

            // The first page loads only when arguments were supplied; without them the list stays
            // empty.
            loadTableData(str_app_id, str_type, str_genreId, 0, 20);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewGroup = (ViewGroup) inflater.inflate(R.layout.layout_tidal_recyclerview, container, false);

        mProgressLoading = (FrameLayout)mViewGroup.findViewById(R.id.progress_loading);
        recyclerview = (RecyclerView)mViewGroup.findViewById(R.id.recycler_view);
        recyclerview.setHasFixedSize(true);
        recyclerview.setFocusable(false);

        recyclerview.addOnScrollListener(onScrollListener);
        recyclerview.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

        colWidth = MainActivity.screenWidth;

        // Two spans, but the lookup below decides how many columns each row takes.
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        gridLayoutManager.setAutoMeasureEnabled(true);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Cell type -1 or 4 takes both spans. Both parse loops give every cell type 4, so
                // each row spans the full width.
                VeltabexItem cell = arrNewRelease.get(position);
                return (cell.getCellType() == -1 || cell.getCellType() == 4) ? 2 : 1;
            }
        });
        recyclerview.setLayoutManager(gridLayoutManager);

        adapter = new Veltabex_DownloadChartsAdapter();
        recyclerview.setAdapter(adapter);

        // A static flag on the controller decides whether the progress overlay starts shown or
        // hidden.
        if(Veltabex_Menu_DiscoverViewController.bViewShowFirst) {
            startActivity();
        } else {
            stopActivity();
        }

        mMainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case NOTIFYDATASETCHANGED:
                        // Skips the refresh once the fragment is detached and no longer has an
                        // activity.
                        if(getActivity() != null) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case NOTIFYDATASETCHANGED_MORE:
                        if (getActivity() != null && !bUpdatedBG) {
                            // Set before reloadData so that scroll events arriving while the
                            // request is pending do not start a second one.
                            bUpdatedBG = true;
                            reloadData();

                        }
                        break;
                    default:
                        break;
                }

            }
        };

        return mViewGroup;
    }

    /**
     * Applies bProgressDisable to the overlay on the UI thread. It does nothing while the fragment
     * is detached or before the layout has been inflated.
     */
    public void getProgress() {
        if(getActivity() != null) {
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
     * Shows the progress overlay. This overload takes no Intent and has nothing to do with
     * starting an Activity.
     */
    public void startActivity() {
        bProgressDisable = false;
        getProgress();
    }
    public void stopActivity() {
        bProgressDisable = true;
        getProgress();
    }

    /**
     * Starts the list over with a new genre filter. It relies on onCreateView having run whenever
     * the list is non-empty, because mMainHandler is used here without a null check.
     */
    public void refresBrowsing(String filter){

        startActivity();
        nIndex = 0;
        totalNumberOfItems = 0;
        str_genreId = filter;
        // Bumped before the new request so that any response still pending for the old filter is
        // ignored.
        nLoadGeneration++;
        if(arrNewRelease != null && arrNewRelease.size() > 0) {
            arrNewRelease.clear();
            mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
        }
        // nIndex is 0 at this point, so after this call it equals 20, the size of the first page.
        loadTableData(str_app_id, str_type, str_genreId, 0, 20);
    }

    /**
     * Sends one request and returns true at once; the list is filled later by the callback. The
     * parameters are stored so that loadRefreshTableData can ask for later pages with the same app
     * id, type and genre.
     */
    public boolean loadTableData(String app_id, String type, String genreId, int offset, int limit) {

        // Advanced before the response arrives, so a page that is still loading already counts as
        // consumed.
        nIndex = nIndex + limit;

        str_app_id = app_id;
        str_type = type;
        str_genreId = genreId;

        final int nGeneration = nLoadGeneration;
        VeltabexSession.albumService_getFeatured(VeltabexSession.onMainThread(new VeltabexCallBack.ResponseStringCallback() {
            @Override
            public void onResponse(final String res) {
                if(nGeneration != nLoadGeneration) {
                    return;
                }
                // A null response only hides the progress overlay; it posts no refresh and leaves
                // bUpdatedBG as it is.
                if(res == null) {
                    stopActivity();
                } else {
                    try {
                        JSONObject json = new JSONObject(res);
                        if(!json.isNull("albums")) {

                            // getString turns a numeric total into text. parseInt then throws
                            // NumberFormatException for a non-integer value such as "12.0", which
                            // the JSONException handler below does not catch.
                            if(!json.getJSONObject("albums").isNull("total")) {
                                String strTotal = json.getJSONObject("albums").getString("total");
                                int total = Integer.parseInt(strTotal);
                                totalNumberOfItems = total;
                            }

                            // A missing "items" array throws JSONException and ends in the catch
                            // block below.
                            JSONArray array = json.getJSONObject("albums").getJSONArray("items");
                            for(int i = 0; i < array.length(); i++) {
                                JSONObject cellJson = array.getJSONObject(i);
                                VeltabexItem cell = new VeltabexItem();
                                // Type 4 makes the row span both grid columns and matches the
                                // adapter's single view type.
                                cell.cellType(4);
                                // Every field is optional: isNull is true both for an absent key
                                // and for JSON null, and getString turns numbers and booleans into
                                // their text form.
                                if(!cellJson.isNull("tracks_count")) {
                                    String strTrackCount = cellJson.getString("tracks_count");
                                    cell.tracks_count(strTrackCount);
                                }

                                if(!cellJson.isNull("genre")) {
                                    if(!cellJson.getJSONObject("genre").isNull("id")) {
                                        String strGenreId = cellJson.getJSONObject("genre").getString("id");
                                        cell.genre_id(strGenreId);
                                    }
                                    if(!cellJson.getJSONObject("genre").isNull("name")) {
                                        String strGenreName = cellJson.getJSONObject("genre").getString("name");
                                        cell.genre_name(strGenreName);
                                    }
                                }

                                // Only the large image URL is kept; the adapter loads it as the
                                // row thumbnail.
                                if(!cellJson.isNull("image") && !cellJson.getJSONObject("image").isNull("large")) {
                                    String strImage_large = cellJson.getJSONObject("image").getString("large");
                                    cell.image_large(strImage_large);
                                }

                                if(!cellJson.isNull("media_count")) {
                                    String strMedia_count = cellJson.getString("media_count");
                                    cell.media_count(strMedia_count);
                                }

                                if(!cellJson.isNull("id")) {
                                    String id = cellJson.getString("id");
                                    cell.id(id);
                                }

                                if(!cellJson.isNull("duration")) {
                                    String duration = cellJson.getString("duration");
                                    cell.duration(duration);
                                }

                                if(!cellJson.isNull("released_at")) {
                                    String strReleased_at = cellJson.getString("released_at");
                                    cell.released_at(strReleased_at);
                                }

                                if(!cellJson.isNull("title")) {
                                    String strTitle = cellJson.getString("title");
                                    cell.title(strTitle);
                                }

                                if(!cellJson.isNull("artist")) {
                                    if(!cellJson.getJSONObject("artist").isNull("id")) {
                                        String strArtistId = cellJson.getJSONObject("artist").getString("id");
                                        cell.artist_id(strArtistId);
                                    }

                                    if (!cellJson.getJSONObject("artist").isNull("name")) {
                                        String strArtistName = cellJson.getJSONObject("artist").getString("name");
                                        cell.artist_name(strArtistName);
                                    }
                                }

                                if(!cellJson.isNull("veltabex_id")) {
                                    String strVeltabex_id = cellJson.getString("veltabex_id");
                                    cell.veltabex_id(strVeltabex_id);
                                }

                                if(!cellJson.isNull("streamable")) {
                                    String strStreamable = cellJson.getString("streamable");
                                    cell.streamable(strStreamable);
                                }

                                if(!cellJson.isNull("sampleable")) {
                                    String strSampleable = cellJson.getString("sampleable");
                                    cell.sampleable(strSampleable);
                                }

                                if(!cellJson.isNull("downloadable")) {
                                    String strDownloadable = cellJson.getString("downloadable");
                                    cell.downloadable(strDownloadable);
                                }

                                if(!cellJson.isNull("hires")) {
                                    String strHires = cellJson.getString("hires");
                                    cell.hires(strHires);
                                }
                                // Cells are appended one at a time, so if a later item fails to
                                // parse, the ones before it stay in the list.
                                arrNewRelease.add(cell);
                            }
                            // The refresh is posted through the handler rather than done inline,
                            // and the handler's own activity check skips it after detach.
                            if(mMainHandler != null) {
                                mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                            }
                            stopActivity();
                            bUpdatedBG = false;
                        } else {
                            if(mMainHandler != null) {
                                mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                            }
                            stopActivity();
                            bUpdatedBG = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if(mMainHandler != null) {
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
     * Asks for the next 50 items starting at the current nIndex.
     */
    public void reloadData() {
        loadRefreshTableData(nIndex, 50);
    }
    /**
     * offset is the value nIndex had before this call; limit is final so the callback can roll
     * nIndex back by it.
     */
    public boolean loadRefreshTableData(int offset, final int limit) {

        // Stops paging once the offset reaches the server total. Example: with a total of 65, the
        // first page leaves nIndex at 20, the next request moves it to 70, and the call after that
        // returns false because 65 <= 70.
        if(totalNumberOfItems <= nIndex) {
            return false;
        }

        nIndex = nIndex + limit;
        // Captured so that a response arriving after refresBrowsing does not append rows for the
        // old filter.
        final int nGeneration = nLoadGeneration;

        VeltabexSession.albumService_getFeatured(VeltabexSession.onMainThread(new VeltabexCallBack.ResponseStringCallback() {
            @Override
            public void onResponse(final String res) {
                // Unlike the first-page callback, this one drops its response once the fragment is
                // detached.
                if(getActivity() == null) {
                    return;
                }
                if(nGeneration != nLoadGeneration) {
                    return;
                }
                if(res == null) {
                    // Undoes the advance made before the request, so the next end-of-list scroll
                    // asks for the same offset again.
                    nIndex = nIndex - limit;
                    if(mMainHandler != null) {
                        mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                    }
                    stopActivity();
                    bUpdatedBG = false;
                } else {
                    try {
                        JSONObject json = new JSONObject(res);
                        if (!json.isNull("albums")) {

                            if (!json.getJSONObject("albums").isNull("total")) {
                                String strTotal = json.getJSONObject("albums").getString("total");
                                int total = Integer.parseInt(strTotal);
                                totalNumberOfItems = total;
                            }

                            JSONArray array = json.getJSONObject("albums").getJSONArray("items");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject cellJson = array.getJSONObject(i);
                                VeltabexItem cell = new VeltabexItem();
                                cell.cellType(4);
                                if (!cellJson.isNull("tracks_count")) {
                                    String strTrackCount = cellJson.getString("tracks_count");
                                    cell.tracks_count(strTrackCount);
                                }

                                if (!cellJson.isNull("genre")) {
                                    if (!cellJson.getJSONObject("genre").isNull("id")) {
                                        String strGenreId = cellJson.getJSONObject("genre").getString("id");
                                        cell.genre_id(strGenreId);
                                    }
                                    if (!cellJson.getJSONObject("genre").isNull("name")) {
                                        String strGenreName = cellJson.getJSONObject("genre").getString("name");
                                        cell.genre_name(strGenreName);
                                    }
                                }

                                if (!cellJson.isNull("image") && !cellJson.getJSONObject("image").isNull("large")) {
                                    String strImage_large = cellJson.getJSONObject("image").getString("large");
                                    cell.image_large(strImage_large);
                                }

                                if (!cellJson.isNull("media_count")) {
                                    String strMedia_count = cellJson.getString("media_count");
                                    cell.media_count(strMedia_count);
                                }

                                if (!cellJson.isNull("id")) {
                                    String id = cellJson.getString("id");
                                    cell.id(id);
                                }

                                if (!cellJson.isNull("duration")) {
                                    String duration = cellJson.getString("duration");
                                    cell.duration(duration);
                                }

                                if (!cellJson.isNull("released_at")) {
                                    String strReleased_at = cellJson.getString("released_at");
                                    cell.released_at(strReleased_at);
                                }

                                if (!cellJson.isNull("title")) {
                                    String strTitle = cellJson.getString("title");
                                    cell.title(strTitle);
                                }

                                if (!cellJson.isNull("id")) {
                                    String strId = cellJson.getString("id");
                                    cell.id(strId);
                                }

                                if (!cellJson.isNull("artist")) {
                                    if (!cellJson.getJSONObject("artist").isNull("id")) {
                                        String strArtistId = cellJson.getJSONObject("artist").getString("id");
                                        cell.artist_id(strArtistId);
                                    }

                                    if (!cellJson.getJSONObject("artist").isNull("name")) {
                                        String strArtistName = cellJson.getJSONObject("artist").getString("name");
                                        cell.artist_name(strArtistName);
                                    }
                                }

                                if (!cellJson.isNull("veltabex_id")) {
                                    String strVeltabex_id = cellJson.getString("veltabex_id");
                                    cell.veltabex_id(strVeltabex_id);
                                }

                                if (!cellJson.isNull("streamable")) {
                                    String strStreamable = cellJson.getString("streamable");
                                    cell.streamable(strStreamable);
                                }

                                if (!cellJson.isNull("sampleable")) {
                                    String strSampleable = cellJson.getString("sampleable");
                                    cell.sampleable(strSampleable);
                                }

                                if (!cellJson.isNull("downloadable")) {
                                    String strDownloadable = cellJson.getString("downloadable");
                                    cell.downloadable(strDownloadable);
                                }

                                if (!cellJson.isNull("hires")) {
                                    String strHires = cellJson.getString("hires");
                                    cell.hires(strHires);
                                }
                                arrNewRelease.add(cell);
                            }
                            mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                            bUpdatedBG = false;
                            stopActivity();
                        } else {
                            if(mMainHandler != null) {
                                mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                            }
                            stopActivity();
                            bUpdatedBG = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if(mMainHandler != null) {
                            mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                        }
                        stopActivity();
                        bUpdatedBG = false;
                    }

                }


            }
        }), str_app_id, str_type, str_genreId, offset, limit);

        return true;
    }

    /**
     * Binds each entry of arrNewRelease to a chart row of thumbnail, rank, title, artist, hi-res
     * badge and genre.
     */
    private class Veltabex_DownloadChartsAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // Always 4, so every row uses list_veltabex_charts and only one branch of the bind switch
            // ever runs.
            return 4;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Create a new view.

            View sView= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_veltabex_charts, parent, false);
            return new ViewHolder(sView, 4);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // The list is read by position without a copy, so it must only change on the thread
            // that triggers notifyDataSetChanged.
            VeltabexItem cellItem = arrNewRelease.get(position);
            int cellStlye = getItemViewType(position);

            switch (cellStlye){
                case 4:
                {
                    String imageUrl = cellItem.getImage_large();
                    // A null, empty or blank URL gets the placeholder set directly instead of
                    // going to Picasso. Cancelling the pending load and setting the image in every
                    // branch also stops a recycled holder from keeping the previous row's thumbnail.
                    Picasso.with(getActivity()).cancelRequest(holder.imageThumb);
                    if (imageUrl == null || imageUrl.length() == 0) {
                        holder.imageThumb.setImageResource(R.drawable.list_ic_tidal_trans_h);
                    } else {
                        if (imageUrl.trim().length() == 0) {
                            holder.imageThumb.setImageResource(R.drawable.list_ic_tidal_trans_h);
                        } else {
                            Picasso.with(getActivity()).load(imageUrl).error(R.drawable.list_ic_tidal_trans_h).placeholder(R.drawable.list_ic_tidal_trans_h).into(holder.imageThumb);
                        }
                    }

                    // Rank shown to the user is one-based: position 0 displays "1".
                    holder.numberLabel.setText("" + (position+1));
                    holder.textLabel.setText(cellItem.getTitle());
                    holder.detailTextLabel.setText(cellItem.getArtist_name());
                    // The badge is hidden, not just emptied, when the item is not hi-res, so a
                    // recycled row never keeps an old badge.
                    if(cellItem.getHires()) {
                        holder.hiresLabel.setText("HI-RES");
                        holder.hiresLabel.setVisibility(View.VISIBLE);
                    } else {
                        holder.hiresLabel.setVisibility(View.GONE);
                    }
                    holder.genreLabel.setText(cellItem.getGenre_name());
                }
                    break;

            }
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return arrNewRelease.size();
        }
    }

    /**
     * Holds the six row views looked up once per inflated row and a click listener shared by that
     * row.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageThumb;
        TextView numberLabel;
        TextView textLabel;
        TextView detailTextLabel;
        TextView hiresLabel;
        TextView genreLabel;


        public ViewHolder(View convertView, int type) {
            super(convertView);
            imageThumb = (ImageView)convertView.findViewById(R.id.imageThumb);
            numberLabel = (TextView)convertView.findViewById(R.id.numberLabel);
            textLabel = (TextView)convertView.findViewById(R.id.textLabel);
            detailTextLabel = (TextView)convertView.findViewById(R.id.detailTextLabel);
            hiresLabel = (TextView)convertView.findViewById(R.id.hiresLabel);
            genreLabel = (TextView)convertView.findViewById(R.id.genreLabel);
            // mOnClickListener is already set here, because field initializers run right after
            // super(convertView) and before the rest of this constructor.
            convertView.setOnClickListener(mOnClickListener);
        }


        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's current position, so the item sent is whichever row the view
                // is bound to at the time of the tap.
                VeltabexItem cellItem = arrNewRelease.get(ViewHolder.this.getPosition());

                Message msg = new Message();
                // The controller receives what 0 with the tapped VeltabexItem in obj.
                msg.what = 0;
                msg.obj = cellItem;
                Veltabex_Menu_DiscoverViewController.mMainHandler.sendMessage(msg);
            }
        };
    }

    /**
     * Asks for the next page when the last item is on screen.
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int visibleItemCount = recyclerView.getChildCount();
            int totalItemCount = gridLayoutManager.getItemCount();
            int firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();

            if (!bUpdatedBG) {
                // The visible child count plus the first visible index equals the item count only
                // when the last item is showing. Example: 20 items, first visible 14 and 6
                // children gives 20 and posts the request. An empty list gives -1 against 0 and
                // never triggers.
                if (visibleItemCount + firstVisibleItem == totalItemCount) {
                    DLog.d(TAG, "NEXT@@@@");
                    mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED_MORE);
                }
            }
        }
    };
}
