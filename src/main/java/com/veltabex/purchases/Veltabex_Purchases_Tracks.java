/*
 * Shows the user's purchased tracks in a paged RecyclerView and lets the user play them, mark them
 * as favourites, add them to playlists, or jump to their album or artist. onCreate starts the
 * first page request and a favourite-id lookup. The response callbacks append rows to
 * arrNewRelease and post NOTIFYDATASETCHANGED to mMainHandler, which refreshes the adapter.
 * Scrolling to the last row posts NOTIFYDATASETCHANGED_MORE, and the bUpdatedBG flag allows only
 * one further page request at a time. Row and info-button taps travel as message codes: the info
 * menu, the playlist picker and the new-playlist dialog chain into one another, while playback is
 * handed to MainActivity's queue and handler.
 */
package com.veltabex.purchases;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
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
import com.veltabex.FavoriteIds;
import com.veltabex.VeltabexCallBack;
import com.veltabex.VeltabexItem;
import com.veltabex.VeltabexSession;
import com.veltabex.SimpleDividerItemDecoration;
import com.veltabex.playlist.VeltabexPlaylistAdapter;
import com.veltabex.sidemenu.Veltabex_RightSideViewController;
import com.veltabex.sidemenu.Veltabex_RightSideViewControllerAdatper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects its arguments Bundle to hold nVeltabexType, app_id and type. Without a Bundle no
 * favourites or tracks are requested, and the list stays empty until refresBrowsing runs.
 */
public class Veltabex_Purchases_Tracks extends Fragment {

    private static final String TAG="Veltabex_NewRelease";

    /**
     * Root view inflated in onCreateView and returned as the fragment's view.
     */
    private ViewGroup mViewGroup = null;
    private RecyclerView recyclerview = null;
    /**
     * Loading overlay whose visibility follows bProgressDisable through getProgress.
     */
    private FrameLayout mProgressLoading = null;
    /**
     * When true, getProgress hides the loading overlay; when false, it shows it. Only
     * startActivity and stopActivity change it.
     */
    private boolean bProgressDisable = false;

    /**
     * Created in onCreateView, so it is null while only onCreate has run. The network callbacks
     * check it for null before posting, because the first page request starts in onCreate and can
     * answer before the view exists.
     */
    public Handler mMainHandler = null;

    /**
     * Private message codes for mMainHandler: the first only refreshes the adapter, the second
     * asks for the next page.
     */
    private static final int NOTIFYDATASETCHANGED = 0x0000AB00;
    private static final int NOTIFYDATASETCHANGED_MORE = 0x0000AB01;

    /**
     * Two-column grid; the span lookup set below decides how many columns each row takes.
     */
    GridLayoutManager gridLayoutManager = null;
    int colWidth = 0;
    /**
     * True while a next-page request started from scrolling is pending. The parsing branches of
     * both load callbacks clear it, and onScrolled returns early while it is set, so reaching the
     * bottom of the list cannot start a second overlapping request.
     */
    boolean bUpdatedBG = false;

    /**
     * Favourite ids of all three kinds, tagged with type 0 for albums, 1 for tracks and 2 for
     * artists. getFavoriteCheck replaces it with a new empty list on every run and fills it when
     * the response arrives.
     */
    ArrayList<FavoriteIds> arrFavoriteList;

    /**
     * Offset for the next page. Each load adds its limit before the request is sent, so after the
     * first load of 20 rows it is 20, and the next page asks from offset 20.
     */
    int nIndex = 0;
    /**
     * Total count reported by the server under tracks.total; loadRefreshTableData stops paging
     * once nIndex reaches it.
     */
    int totalNumberOfItems = 0;
    int nType = 0;
    /**
     * Kept from the arguments so refresBrowsing and the later page requests can reuse the same app
     * id.
     */
    String str_app_id =null;
    String str_type =null;

    /**
     * Rows backing the adapter, the span lookup and both play-all and play-one handling. Only the
     * load callbacks add to it, and only refresBrowsing clears it.
     */
    ArrayList<VeltabexItem> arrNewRelease = null;
    Veltabex_SelectedByVeltabexAdapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arrNewRelease = new ArrayList<>();
        // onCreateView replaces this adapter with a new one; only the list it reads,
        // arrNewRelease, carries over.
        adapter = new Veltabex_SelectedByVeltabexAdapter();

        // Both requests start here, before any view exists, so their callbacks may run before
        // onCreateView has set mMainHandler or attached the adapter.
        Bundle bundle = getArguments();
        if(bundle != null) {
            nType = bundle.getInt("nVeltabexType");
            str_app_id = bundle.getString("app_id");
            str_type = bundle.getString("type");

            //load favoritelist
            getFavoriteCheck(str_app_id);

            //load data
            loadTableData(str_app_id,str_type,0,20);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built fresh on each onCreateView while arrNewRelease survives, so rows
        // loaded earlier reappear without a new request.
        mViewGroup = (ViewGroup) inflater.inflate(R.layout.layout_tidal_recyclerview, container, false);

        mProgressLoading = (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);
        recyclerview = (RecyclerView) mViewGroup.findViewById(R.id.recycler_view);
        recyclerview.setHasFixedSize(true);
        recyclerview.setFocusable(false);

        // This scroll listener drives paging; see onScrollListener at the end of the class.
        recyclerview.addOnScrollListener(onScrollListener);
        recyclerview.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));


        colWidth = MainActivity.screenWidth;

        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        gridLayoutManager.setAutoMeasureEnabled(true);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Rows of cell type -1 or 3 take both columns, and any other type takes one. Every
                // row loaded by this class has cell type 3, so in practice each track fills a
                // whole line of the grid.
                VeltabexItem cell = arrNewRelease.get(position);
                if (cell.getCellType() == -1 || cell.getCellType() == 3){
                    return 2;
                }else {
                    return 1;
                }
            }
        });
        recyclerview.setLayoutManager(gridLayoutManager);

        adapter = new Veltabex_SelectedByVeltabexAdapter();
        recyclerview.setAdapter(adapter);

        // A static flag of the parent purchases controller decides whether the loading overlay
        // starts visible for this page.
        if(Veltabex_Menu_PurchasesViewController.bViewShowFirst){
            startActivity();
        }else{
            stopActivity();
        }

        // Created with the no-argument constructor, so handleMessage runs on the thread that
        // called onCreateView. The callbacks post to it to move adapter updates and dialogs onto
        // that thread.
        mMainHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Reloads the list from the first page.
                    case (-6):
                        refresBrowsing();
                        break;
                    // msg.obj is the VeltabexItem stored as the info button's tag; this opens the
                    // track menu.
                    case 33://favorite check
                        trackInfo(msg.obj);
                        break;
                    // msg.obj is the playlist list built in trackInfo's add-to-playlist branch.
                    case 66://playlist check
                        getPlaylistAddTrack(msg.obj);
                        break;
                    // Plays a single track. msg.obj is the VeltabexItem to start, and a null obj
                    // does nothing.
                    case 5555:
                        DLog.e("Veltabex_NewRelease", "#### TRACKPLAY HANDLER ####");
                        if (msg.obj != null) {
                            VeltabexItem cellItem = (VeltabexItem)msg.obj;
                            //****Content Item Play ****//
                            ArrayList<ContentItem> arrContents = new ArrayList<>();
                            // A track with none of the streamable, downloadable or sampleable
                            // flags set cannot be played. The notice is shown and break leaves the
                            // switch, so no player, queue or start message is sent.
                            if (cellItem.getStreamable() == false) {
                                if (cellItem.getDownloadable() == false) {
                                    if (cellItem.getSampleable() == false) {
                                        setToastView(R.string.notice, R.string.the_rights_holders_have_not_made_listening_to_this_track_possible);
                                        break;
                                    }
                                }
                            }
                            // The messages to MainActivity go in this order: the player view is
                            // prepared first, then the queue is filled and QUEUE_SETTING is
                            // posted, and only then STARTPLAY is sent with the queued item.
                            MainActivity.mMainHandler.sendEmptyMessage(MainActivity.SHOWVIEW_PLAYER_INIT);

                            // For users whose label is one of the two plans below, a
                            // non-streamable track still plays, but a long toast says streaming is
                            // not possible. Other labels, and an empty or null label, get no
                            // warning.
                            if(MainActivity.veltabex_userLabel != null && MainActivity.veltabex_userLabel.length() > 0){
                                if(MainActivity.veltabex_userLabel.equals("streaming-hifi-sublime") || MainActivity.veltabex_userLabel.equals("streaming-lossless")){
                                    if (cellItem.getStreamable() == false) {
                                        setToastViewPopUp(R.string.the_rights_holders_have_not_made_the_streaming_of_this_track_possible);
                                    }
                                }
                            }

                            // The queue entry copies display fields from the row; the large image
                            // serves as both album art and its URI.
                            ContentItem itemTrack = new ContentItem();
                            itemTrack.setLocalMode(7);
                            itemTrack.setItemClass(8);
                            itemTrack.setAlbum(cellItem.getAlbum_name());
                            itemTrack.setArtist(cellItem.getArtist_name());
                            itemTrack.setTitle(cellItem.getTitle());
                            itemTrack.setAlbumArt(cellItem.getImage_large());
                            itemTrack.setAlbumArtUri(cellItem.getImage_large());

                            // A zero or negative duration leaves the ContentItem's duration unset
                            // instead of converting it.
                            if (cellItem.getDuration() > 0) {
                                itemTrack.setDuration(VeltabexSession.getDuration(cellItem.getDuration()));
                            }
                            itemTrack.setId(cellItem.getId());
                            arrContents.add(itemTrack);
                            // Starting at index 0 of a one-item queue makes this track the one
                            // that plays.
                            MainActivity.mQueueManager.playIndex = 0;
                            MainActivity.mQueueManager.setQueueDataAdd(arrContents);
                            MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
                            //send content object
                            Message msg0 = new Message();
                            msg0.what = MainActivity.STARTPLAY;
                            msg0.obj = arrContents.get(0);
                            MainActivity.mMainHandler.sendMessage(msg0);
                        }
                        break;
                    // Plays the whole list. Every playable row goes into the queue in list order,
                    // and rows with none of the three flags are left out.
                    case 5556:
                        ArrayList<ContentItem> arrContent = new ArrayList<>();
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

                            if (qitem.getDuration() > 0) {
                                itemTrack.setDuration(VeltabexSession.getDuration(qitem.getDuration()));
                            }
                            itemTrack.setId(qitem.getId());
                            if (qitem.getStreamable() == false) {
                                if (qitem.getDownloadable() == false) {
                                    if (qitem.getSampleable() == false) {
                                        // continue skips the add, so unplayable rows never reach
                                        // the queue and queue indexes no longer match list
                                        // positions. For rows [A none, B sample-only, C
                                        // streamable] the queue is [B, C].
                                        continue;
                                    }
                                }
                            }
                            arrContent.add(itemTrack);
                        }
                        // With no playable rows, nothing is sent to MainActivity and only the
                        // overlay is hidden.
                        if (arrContent.size() > 0) {
                            // The loop below walks forward from the second row to the first row
                            // with any playable flag. It ends inside the list because a non-empty
                            // arrContent proves such a row exists; in the example above it stops
                            // at B.
                            VeltabexItem cellItem = arrNewRelease.get(0);
                            // The first playable row, which is the first item of the queue.
                            for (int k = 1; cellItem.getStreamable() == false && cellItem.getDownloadable() == false && cellItem.getSampleable() == false; k++) {
                                cellItem = arrNewRelease.get(k);
                            }
                            if (cellItem.getStreamable() == false) {
                                if (cellItem.getDownloadable() == false) {
                                    if (cellItem.getSampleable() == false) {
                                        setToastView(R.string.notice, R.string.the_rights_holders_have_not_made_listening_to_this_track_possible);
                                        break;
                                    }
                                }
                            }

                            MainActivity.mMainHandler.sendEmptyMessage(MainActivity.SHOWVIEW_PLAYER_INIT);

                            // The streaming warning looks only at the first playable row, which is
                            // the track STARTPLAY begins with. In the example, B is not
                            // streamable, so the warning shows for the two listed labels.
                            if(MainActivity.veltabex_userLabel != null && MainActivity.veltabex_userLabel.length() > 0){
                                if(MainActivity.veltabex_userLabel.equals("streaming-hifi-sublime") || MainActivity.veltabex_userLabel.equals("streaming-lossless")){
                                    if (cellItem.getStreamable() == false) {
                                        setToastViewPopUp(R.string.the_rights_holders_have_not_made_the_streaming_of_this_track_possible);
                                    }
                                }
                            }

                            // playIndex 0 together with arrContent.get(0) starts playback from the
                            // first queued track.
                            MainActivity.mQueueManager.playIndex = 0;
                            MainActivity.mQueueManager.setQueueDataAdd(arrContent);
                            MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
                            //send content object
                            Message msg0 = new Message();
                            msg0.what = MainActivity.STARTPLAY;
                            msg0.obj = arrContent.get(0);
                            MainActivity.mMainHandler.sendMessage(msg0);
                        }
                        // Hides the overlay whether or not anything was queued.
                        stopActivity();
                        break;
                    // A response can arrive after the fragment has left its activity; the
                    // getActivity check skips the refresh in that case.
                    case NOTIFYDATASETCHANGED:
                        if (getActivity() == null) break;
                        adapter.notifyDataSetChanged();
                        break;
                    case NOTIFYDATASETCHANGED_MORE:
                        if (getActivity() == null) break;
                        // Sets the guard before asking for the next page, so further scroll events
                        // are ignored until a response clears it.
                        if (!bUpdatedBG){
                            bUpdatedBG = true;
                            reloadData();
                        }
                        break;
                }
            }
        };
        return mViewGroup;
    }
    //****progressbar Progress ****//
    public void getProgress(){
        // Applies bProgressDisable to the overlay: true hides it, false shows it. The change is
        // posted with runOnUiThread, so callers on any thread may use it. With no activity or no
        // overlay yet, nothing happens and only the flag is kept for the next call.
        if(getActivity() == null) return;
        if(bProgressDisable){
            if(mProgressLoading != null) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        mProgressLoading.setVisibility(View.GONE);
                    }
                });
            }
        }else{
            if(mProgressLoading != null) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        mProgressLoading.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    //****Toast Message ****//
    public void setToastView(final int title, final int message) {
        // runOnUiThread lets the network callbacks call this from any thread. getActivity must not
        // be null when it is called.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                VeltabexSession.setToastView(getActivity(), title, message);
            }
        });
    }
    //****Toast Message ****//
    public void setToastViewPopUp(final int message) {
        // Same thread handling as setToastView, but shows a long toast with only a message.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                VeltabexSession.setToastViewLong(getActivity(), message);
            }
        });
    }
    //****Show progress ****//
    public void startActivity() {
        // This no-argument method only shows the loading overlay.
        bProgressDisable = false;
        getProgress();
    }
    //****Hide progress ****//
    public void stopActivity() {
        // Hides the overlay. The load callbacks call it once they have handled a response.
        bProgressDisable = true;
        getProgress();
    }
    //****Favorite data Check ****//
    public void getFavoriteCheck(String app_id){
        // The old list is replaced at once, so until the response arrives every favourite lookup
        // sees an empty list and answers false.
        arrFavoriteList = new ArrayList<>();
        VeltabexSession.getPostFavoriteCheck(new VeltabexCallBack.ResponseStringCallback() {
            @Override
            public void onResponse(String res) {
                // A null response leaves an empty list, so nothing counts as a favourite.
                if(res == null) {
                    arrFavoriteList = new ArrayList<FavoriteIds>();
                }else {
                    try {
                        // Each of the three sections is optional, and a missing or null key adds
                        // nothing. A JSONException partway through keeps the ids parsed up to that
                        // point.
                        JSONObject json = new JSONObject(res);
                        if(!json.isNull("albums")) {
                            JSONArray array = json.getJSONArray("albums");
                            for (int i = 0; i < array.length(); i++) {
                                // Ids are read as strings so they can be compared with the string
                                // ids held by VeltabexItem.
                                String cellJson = array.getString(i);
                                FavoriteIds cell = new FavoriteIds();
                                cell.type(0);//album_id
                                cell.favoriteid(cellJson.toString());
                                arrFavoriteList.add(cell);
                            }
                        }
                        if(!json.isNull("tracks")) {
                            JSONArray arraytracks = json.getJSONArray("tracks");
                            for (int i = 0; i < arraytracks.length(); i++) {
                                String cellJson = arraytracks.getString(i);
                                FavoriteIds cell = new FavoriteIds();
                                cell.type(1);//track_id
                                cell.favoriteid(cellJson.toString());
                                arrFavoriteList.add(cell);
                            }
                        }
                        if(!json.isNull("artists")) {
                            JSONArray arrayartists = json.getJSONArray("artists");
                            for (int i = 0; i < arrayartists.length(); i++) {
                                String cellJson = arrayartists.getString(i);
                                FavoriteIds cell = new FavoriteIds();
                                cell.type(2);//artist_id
                                cell.favoriteid(cellJson.toString());
                                arrFavoriteList.add(cell);

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        },app_id);
    }
    //****Favoritelist album id check ****//
    public boolean getFavoriteCheckAlbum(String album_id){
        // Linear scan of the album entries (type 0) using exact string equality. A null or empty
        // id, or a list not yet created, never counts as a favourite.
        if(album_id == null || album_id.length() == 0) return false;
        if(arrFavoriteList == null) return false;
        for(int i = 0 ; i < arrFavoriteList.size() ; i++){
            if(arrFavoriteList.get(i).getType() == 0){
                String check = arrFavoriteList.get(i).getFavoriteId();
                if(check.equals(album_id)){
                    return true;
                }
            }
        }
        return false;
    }
    //****Favoritelist track id check ****//
    public boolean getFavoriteCheckTrack(String track_id){
        // Same scan over type 1. trackInfo calls it with the row's id to choose between the add
        // and delete menu entries.
        if(track_id == null || track_id.length() == 0) return false;
        if(arrFavoriteList == null) return false;
        for(int i = 0 ; i < arrFavoriteList.size() ; i++){
            if(arrFavoriteList.get(i).getType() == 1){
                String check = arrFavoriteList.get(i).getFavoriteId();
                if(check.equals(track_id)){
                    return true;
                }
            }
        }
        return false;
    }
    //****Favoritelist artist id check ****//
    public boolean getFavoriteCheckArtist(String artist_id){
        // Same scan over type 2.
        if(artist_id == null || artist_id.length() == 0) return false;
        if(arrFavoriteList == null) return false;
        for(int i = 0 ; i < arrFavoriteList.size() ; i++){
            if(arrFavoriteList.get(i).getType() == 2){
                String check = arrFavoriteList.get(i).getFavoriteId();
                if(check.equals(artist_id)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Resets paging and clears the rows before loading the first 20 again. The notify is posted
     * only when rows existed, since an empty list has nothing to redraw. The favourite list is not
     * reloaded here.
     */
    public void refresBrowsing() {
        startActivity();
        nIndex = 0;
        totalNumberOfItems = 0;
        if (arrNewRelease != null && arrNewRelease.size() > 0) {
            arrNewRelease.clear();
            mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
        }
        loadTableData(str_app_id,str_type,0,20);
    }

    //****Purchased tracks data Load ****//
    public boolean loadTableData(String app_id,String type, int offset,int limit) {
        // nIndex grows by the limit before the answer comes, so it holds the next offset even if
        // fewer rows come back. onCreate and refresBrowsing both call this with offset 0 and limit
        // 20, which leaves nIndex at 20.
        nIndex += limit;
        str_app_id = app_id;
        str_type = type;
        // The request takes the app id, offset and limit; the callback turns each returned item
        // into a row of arrNewRelease.
        VeltabexSession.purchaseService_getUserPurchases(VeltabexSession.onMainThread(new VeltabexCallBack.ResponseStringCallback() {
            @Override
            public void onResponse(final String res) {
                // A null response only hides the overlay; the rows and bUpdatedBG stay as they
                // were.
                if (res == null) {
                    stopActivity();
                }else {
                    try {
                        JSONObject json = new JSONObject(res);
                        if(!json.isNull("tracks")) {
                            if (!json.getJSONObject("tracks").isNull("total")) {
                                // total arrives as a string and is parsed to an int. It is
                                // refreshed on every page, so paging follows the server's latest
                                // count.
                                totalNumberOfItems = Integer.parseInt(json.getJSONObject("tracks").getString("total"));
                            }

                            // Each item becomes one row of cell type 3. A field is copied only
                            // when it is present and non-null, so missing fields stay unset
                            // instead of throwing.
                            JSONArray array = json.getJSONObject("tracks").getJSONArray("items");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject cellJson = array.getJSONObject(i);
                                VeltabexItem cell = new VeltabexItem();
                                cell.cellType(3);
                                if(!cellJson.isNull("tracks_count")){
                                    cell.tracks_count(cellJson.getString("tracks_count"));
                                }
                                if(!cellJson.isNull("media_count")){
                                    cell.media_count(cellJson.getString("media_count"));
                                }
                                if(!cellJson.isNull("id")){
                                    cell.id(cellJson.getString("id"));
                                }
                                if(!cellJson.isNull("duration")){
                                    cell.duration(cellJson.getString("duration"));
                                }
                                if(!cellJson.isNull("released_at")){
                                    cell.released_at(cellJson.getString("released_at"));
                                }
                                if(!cellJson.isNull("title")){
                                    cell.title(cellJson.getString("title"));
                                }
                                // Artist, album id, genre and image are all read from the nested
                                // album object, not from the track itself. A track without an
                                // album gets none of them.
                                if(!cellJson.isNull("album")){
                                    if(!cellJson.getJSONObject("album").isNull("artist")){
                                        if(!cellJson.getJSONObject("album").getJSONObject("artist").isNull("id")){
                                            cell.artist_id(cellJson.getJSONObject("album").getJSONObject("artist").getString("id"));
                                        }
                                        if(!cellJson.getJSONObject("album").getJSONObject("artist").isNull("name")){
                                            cell.artist_name(cellJson.getJSONObject("album").getJSONObject("artist").getString("name"));
                                        }
                                    }
                                    if(!cellJson.getJSONObject("album").isNull("id")){
                                        cell.album_id(cellJson.getJSONObject("album").getString("id"));
                                    }
                                    if(!cellJson.getJSONObject("album").isNull("genre")){
                                        if(!cellJson.getJSONObject("album").getJSONObject("genre").isNull("id")){
                                            cell.genre_id(cellJson.getJSONObject("album").getJSONObject("genre").getString("id"));
                                        }
                                        if(!cellJson.getJSONObject("album").getJSONObject("genre").isNull("name")){
                                            cell.genre_name(cellJson.getJSONObject("album").getJSONObject("genre").getString("name"));
                                        }
                                    }
                                    if(!cellJson.getJSONObject("album").isNull("image")) {
                                        if(!cellJson.getJSONObject("album").getJSONObject("image").isNull("large")){
                                            cell.image_large(cellJson.getJSONObject("album").getJSONObject("image").getString("large"));
                                        }
                                    }
                                }
                                if(!cellJson.isNull("veltabex_id")){
                                    cell.veltabex_id(cellJson.getString("veltabex_id"));
                                }
                                // These three rights flags decide whether a row is greyed out,
                                // queued by play-all, or refused by play-one.
                                if(!cellJson.isNull("streamable")){
                                    cell.streamable(cellJson.getString("streamable"));
                                }
                                if(!cellJson.isNull("sampleable")){
                                    cell.sampleable(cellJson.getString("sampleable"));
                                }
                                if(!cellJson.isNull("downloadable")){
                                    cell.downloadable(cellJson.getString("downloadable"));
                                }
                                if(!cellJson.isNull("hires")){
                                    cell.hires(cellJson.getString("hires"));
                                }
                                arrNewRelease.add(cell);
                            }
                            // Posting through the handler defers the adapter refresh to
                            // handleMessage. Before onCreateView there is no handler, and the rows
                            // appear when the adapter is first attached.
                            if (mMainHandler != null) {
                                mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                            }
                            stopActivity();
                            // Clearing the guard lets the scroll listener ask for another page.
                            bUpdatedBG = false;
                        }
                        else {
                            // A response without tracks adds nothing, but it still refreshes the
                            // list, hides the overlay and clears the guard.
                            if (mMainHandler != null) {
                                mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                            }
                            stopActivity();
                            bUpdatedBG = false;
                        }
                    } catch (JSONException e) {
                        // On a parse error, rows added before the failure stay in the list and are
                        // shown.
                        e.printStackTrace();
                        if (mMainHandler != null) {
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

    //load next page
    public void reloadData() {
        // Asks for 50 rows, starting where the last request ended. After the first page nIndex is
        // 20, so the first call requests offset 20 with limit 50.
        loadRefreshTableData(nIndex, 50);
    }

    //****ScrollView bottom data Load ****//
    public boolean loadRefreshTableData(int offset,int limit) {
        //Check data over
        if (totalNumberOfItems <= nIndex) return false;
        // The check above stops paging once the next offset reaches the total. With a total of 35,
        // nIndex 20 passes and becomes 70, and the request covers rows 20 to 69. The next call
        // sees 35 <= 70 and returns false without a request, which leaves bUpdatedBG set, so
        // scrolling stops asking for pages.
        nIndex += limit;
        VeltabexSession.purchaseService_getUserPurchases(VeltabexSession.onMainThread(new VeltabexCallBack.ResponseStringCallback() {
            @Override
            public void onResponse(final String res) {
                // A late answer after the fragment has left its activity is dropped entirely,
                // including the overlay and guard updates.
                if(getActivity() == null) return;
                // Unlike loadTableData, a null response here also clears the guard, so a later
                // scroll can retry the page.
                if (res == null) {
                    if (mMainHandler != null) {
                        mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                    }
                    stopActivity();
                    bUpdatedBG = false;
                }else {
                    try {
                        JSONObject json = new JSONObject(res);
                        // Parsing matches loadTableData, and the new rows are appended after the
                        // existing ones.
                        if(!json.isNull("tracks")) {
                            if (!json.getJSONObject("tracks").isNull("total")) {
                                totalNumberOfItems = Integer.parseInt(json.getJSONObject("tracks").getString("total"));
                            }
                            JSONArray array = json.getJSONObject("tracks").getJSONArray("items");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject cellJson = array.getJSONObject(i);
                                VeltabexItem cell = new VeltabexItem();
                                cell.cellType(3);
                                if(!cellJson.isNull("tracks_count")){
                                    cell.tracks_count(cellJson.getString("tracks_count"));
                                }
                                if(!cellJson.isNull("media_count")){
                                    cell.media_count(cellJson.getString("media_count"));
                                }
                                if(!cellJson.isNull("id")){
                                    cell.id(cellJson.getString("id"));
                                }
                                if(!cellJson.isNull("duration")){
                                    cell.duration(cellJson.getString("duration"));
                                }
                                if(!cellJson.isNull("released_at")){
                                    cell.released_at(cellJson.getString("released_at"));
                                }
                                if(!cellJson.isNull("title")){
                                    cell.title(cellJson.getString("title"));
                                }
                                if(!cellJson.isNull("album")){
                                    if(!cellJson.getJSONObject("album").isNull("artist")){
                                        if(!cellJson.getJSONObject("album").getJSONObject("artist").isNull("id")){
                                            cell.artist_id(cellJson.getJSONObject("album").getJSONObject("artist").getString("id"));
                                        }
                                        if(!cellJson.getJSONObject("album").getJSONObject("artist").isNull("name")){
                                            cell.artist_name(cellJson.getJSONObject("album").getJSONObject("artist").getString("name"));
                                        }
                                    }
                                    if(!cellJson.getJSONObject("album").isNull("id")){
                                        cell.album_id(cellJson.getJSONObject("album").getString("id"));
                                    }
                                    if(!cellJson.getJSONObject("album").isNull("genre")){
                                        if(!cellJson.getJSONObject("album").getJSONObject("genre").isNull("id")){
                                            cell.genre_id(cellJson.getJSONObject("album").getJSONObject("genre").getString("id"));
                                        }
                                        if(!cellJson.getJSONObject("album").getJSONObject("genre").isNull("name")){
                                            cell.genre_name(cellJson.getJSONObject("album").getJSONObject("genre").getString("name"));
                                        }
                                    }
                                    if(!cellJson.getJSONObject("album").isNull("image")) {
                                        if(!cellJson.getJSONObject("album").getJSONObject("image").isNull("large")){
                                            cell.image_large(cellJson.getJSONObject("album").getJSONObject("image").getString("large"));
                                        }
                                    }
                                }
                                if(!cellJson.isNull("veltabex_id")){
                                    cell.veltabex_id(cellJson.getString("veltabex_id"));
                                }
                                if(!cellJson.isNull("streamable")){
                                    cell.streamable(cellJson.getString("streamable"));
                                }
                                if(!cellJson.isNull("sampleable")){
                                    cell.sampleable(cellJson.getString("sampleable"));
                                }
                                if(!cellJson.isNull("downloadable")){
                                    cell.downloadable(cellJson.getString("downloadable"));
                                }
                                if(!cellJson.isNull("hires")){
                                    cell.hires(cellJson.getString("hires"));
                                }
                                arrNewRelease.add(cell);
                            }
                            if (mMainHandler != null) {
                                mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                            }
                            stopActivity();
                            bUpdatedBG = false;
                        }
                        else {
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
        }), str_app_id, offset, limit);
        return true;
    }

    //****Purchased tracks RecyclerView Item Click ****//
    private class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views of one track row, looked up once per holder from list_veltabex_selected_tracks.
         */
        ImageView imageThumb;
        TextView textLabel;
        TextView detailTextLabel;
        TextView hiresLabel;
        TextView genreLabel;
        Button btnInfo;

        /**
         * A tap on the row sends message 1, carrying the row's item, to the purchases controller's
         * static handler. The position is read at click time, so a recycled holder reports its
         * current row.
         */
        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VeltabexItem cellItem = arrNewRelease.get(getPosition());
                Message msg = new Message();
                msg.what = 1;
                msg.obj = cellItem;
                Veltabex_Menu_PurchasesViewController.mMainHandler.sendMessage(msg);
            }
        };

        public ViewHolder(View convertView, int type) {
            super(convertView);
            imageThumb = (ImageView) convertView.findViewById(R.id.imageThumb);
            textLabel = (TextView) convertView.findViewById(R.id.textLabel);
            detailTextLabel = (TextView) convertView.findViewById(R.id.detailTextLabel);
            hiresLabel = (TextView) convertView.findViewById(R.id.hiresLabel);
            genreLabel = (TextView) convertView.findViewById(R.id.genreLabel);
            btnInfo = (Button) convertView.findViewById(R.id.btnInfo);
            // The row listener is attached once per holder; binding changes only the row's data.
            convertView.setOnClickListener(mOnClickListener);

        }
    }

    /**
     * Adapter over arrNewRelease. Every position reports view type 3, so each bind goes through
     * the track branch.
     */
    private class Veltabex_SelectedByVeltabexAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public int getItemCount() {
            return arrNewRelease.size();
        }
        @Override
        public void onBindViewHolder(ViewHolder cell, int position) {
            VeltabexItem cellItem = arrNewRelease.get(position);
            // getItemViewType returns 3 for every position, so this branch always runs.
            if (getItemViewType(position) == 3) {
                String imageUrl = cellItem.getImage_large();
                // Cancelling first stops an image still loading for this holder's previous row
                // from landing on the recycled view.
                Picasso.with(getActivity()).cancelRequest(cell.imageThumb);
                if (imageUrl == null || imageUrl.length() == 0) {
                    //set image value
                    cell.imageThumb.setImageResource(R.drawable.list_ic_tidal_trans_w);
                } else {
                    // A URL made only of spaces also gets the placeholder instead of a request.
                    if (imageUrl.trim().length() == 0) {
                        cell.imageThumb.setImageResource(R.drawable.list_ic_tidal_trans_w);
                    } else {
                        // The same drawable serves as the placeholder while loading and as the
                        // fallback on error.
                        Picasso.with(getActivity()).load(imageUrl).error(R.drawable.list_ic_tidal_trans_w).placeholder(R.drawable.list_ic_tidal_trans_w).into(cell.imageThumb);
                    }
                }

                cell.textLabel.setText(cellItem.getTitle());
                cell.detailTextLabel.setText(cellItem.getArtist_name());
                // Hi-res rows show the label; other rows hide it with GONE, so no empty space is
                // kept on recycled views.
                if (cellItem.getHires() == true) {
                    cell.hiresLabel.setText("HI-RES");
                    cell.hiresLabel.setVisibility(View.VISIBLE);
                } else {
                    cell.hiresLabel.setVisibility(View.GONE);
                }
                cell.genreLabel.setText(cellItem.getGenre_name());
                // Rows with no streamable, downloadable or sampleable flag are greyed out. Both
                // branches set the state, so a recycled view never keeps the previous row's look.
                if (cellItem.getStreamable() == false && cellItem.getDownloadable() == false && cellItem.getSampleable() == false) {
                    cell.textLabel.setEnabled(false);
                    cell.detailTextLabel.setEnabled(false);
                } else {
                    cell.textLabel.setEnabled(true);
                    cell.detailTextLabel.setEnabled(true);
                }
                // The row's item rides on the button tag, so one shared listener can tell rows
                // apart.
                cell.btnInfo.setTag(cellItem);
                cell.btnInfo.setOnClickListener(onTrackInfoClickListener);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return 3;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View sView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_veltabex_selected_tracks, parent, false);
            return new ViewHolder(sView, viewType);
        }

        /**
         * Hands the tagged item to mMainHandler as message 33, which opens trackInfo.
         */
        private View.OnClickListener onTrackInfoClickListener = new View.OnClickListener() {
            public void onClick(final View v) {
                Message msg = new Message();
                msg.what = 33;
                msg.obj = v.getTag();
                mMainHandler.sendMessage(msg);
            }
        };
    }



    /**
     * Builds and shows the track menu with five entries in order: add or delete favourite, add to
     * playlist, go to album, go to artist, cancel. The favourite entry depends on the current
     * favourite list, which is still empty if its request has not answered.
     */
    public void trackInfo(Object obj){
        final VeltabexItem cellItem = (VeltabexItem)obj;
        boolean bFavoriteAdd = getFavoriteCheckTrack(cellItem.getId());

        ArrayList<Veltabex_RightSideViewController> arrItem = new ArrayList<Veltabex_RightSideViewController>();
        if(bFavoriteAdd) {
            Veltabex_RightSideViewController cellFavorite = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_DELETE, R.drawable.selected_veltabex_list_delete, "Delete from Favourites");
            arrItem.add(cellFavorite);
        }else{
            Veltabex_RightSideViewController cellFavorite = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_FAVORITE, R.drawable.selected_veltabex_list_favourite, "Add to Favourites");
            arrItem.add(cellFavorite);
        }
        Veltabex_RightSideViewController cellAddToPlaylist = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_ADD_TO_PLAYLIST, R.drawable.selected_tidal_list_add_to_playlist, "Add to Playlist");
        arrItem.add(cellAddToPlaylist);
        Veltabex_RightSideViewController cellGoAlbum = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_GO_TO_ALBUM, R.drawable.list_ic_tidal_gotoalbum_off, "Go to Album");
        arrItem.add(cellGoAlbum);
        Veltabex_RightSideViewController cellGoArtist = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_GO_TO_ARTIST, R.drawable.list_ic_tidal_gotoartist_off, "Go to Artist");
        arrItem.add(cellGoArtist);
        // Cancel carries -1 as its icon resource.
        Veltabex_RightSideViewController cellCancel = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_CANCEL, -1, getString(R.string.cancel));
        arrItem.add(cellCancel);

        final AlertDialog AD;
        final ListView lvRight;
        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        // The dialog is created once and captured by the click listener, so each branch can
        // dismiss it.
        AD = ADB.create();
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.alert_tidal_right_list, null);

        lvRight = (ListView)customView.findViewById(R.id.lv_tidal_right);
        final Veltabex_RightSideViewControllerAdatper trackAdapter = new Veltabex_RightSideViewControllerAdatper(getActivity(), arrItem);
        lvRight.setAdapter(trackAdapter);
        lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The branch is chosen by menu id rather than position, so the right action runs
                // whichever favourite entry sits first.
                final Veltabex_RightSideViewController cell = arrItem.get(i);
                Message msg = new Message();
                switch(cell.getMenuID()) {
                    case Veltabex_RightSideViewController.RIGHT_ADD_TO_PLAYLIST: //add track to playlist
                        // Fetches the user's playlists, first 10 only, to build the picker.
                        VeltabexSession.playlistService_getUserPlaylists(new VeltabexCallBack.ResponseStringCallback() {
                            @Override
                            public void onResponse(String res) {
                                if(res!=null) {
                                    try {
                                        ArrayList<VeltabexItem> arrPlaylistAdd = new ArrayList<VeltabexItem>();
                                        // The picker list starts with a new-playlist entry (-5)
                                        // and ends with a cancel entry (-88). Each playlist in
                                        // between gets type -6 and its id, and every entry carries
                                        // the id of the track to add.
                                        VeltabexItem item0 = new VeltabexItem();
                                        item0.cellType(-5);
                                        item0.title(getString(R.string.queue_new_playlist));
                                        item0.playlist_track_id(cellItem.getId());
                                        arrPlaylistAdd.add(item0);

                                        JSONObject json = new JSONObject(res);
                                        JSONArray array = json.getJSONObject("playlists").getJSONArray("items");
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject cellJson = array.getJSONObject(i);
                                            VeltabexItem cell = new VeltabexItem();
                                            cell.cellType(-6);
                                            if (!cellJson.isNull("id")) {
                                                cell.id(cellJson.getString("id"));
                                            }
                                            if (!cellJson.isNull("name")) {
                                                cell.title(cellJson.getString("name"));
                                            }
                                            cell.playlist_track_id(cellItem.getId());
                                            arrPlaylistAdd.add(cell);
                                        }
                                        VeltabexItem itemCancel = new VeltabexItem();
                                        itemCancel.cellType(-88);
                                        itemCancel.title(getString(R.string.cancel));
                                        arrPlaylistAdd.add(itemCancel);

                                        // The list goes to the handler as message 66, so
                                        // getPlaylistAddTrack builds the picker in handleMessage;
                                        // the menu is then dismissed.
                                        Message msg = new Message();
                                        msg.what = 66;
                                        msg.obj = arrPlaylistAdd;
                                        msg.arg1 = 0;
                                        mMainHandler.sendMessage(msg);
                                        AD.dismiss();
                                    } catch (JSONException e) {
                                        // On a parse error the menu stays open and no picker
                                        // appears.
                                        e.printStackTrace();
                                    }
                                }else{
                                    // A null response just closes the menu.
                                    AD.dismiss();
                                }
                            }
                        }, str_app_id, MainActivity.veltabex_userId,0,10);

                        break;

                    case Veltabex_RightSideViewController.RIGHT_GO_TO_ARTIST://goto artist
                        AD.dismiss();
                        // Message 2, carrying the artist id, asks the purchases controller to open
                        // the artist; the track title goes along as the item's title.
                        msg.what = 2;//goto artist
                        VeltabexItem artistItem = new VeltabexItem();
                        artistItem.id(cellItem.getArtist_id());
                        artistItem.title(cellItem.getTitle());
                        msg.obj = artistItem;
                        Veltabex_Menu_PurchasesViewController.mMainHandler.sendMessage(msg);
                        break;

                    case Veltabex_RightSideViewController.RIGHT_GO_TO_ALBUM://goto album
                        AD.dismiss();
                        // Message 0, carrying the album id, asks the controller to open the album.
                        msg.what = 0;//goto album
                        VeltabexItem albumItem = new VeltabexItem();
                        albumItem.id(cellItem.getAlbum_id());
                        albumItem.title(cellItem.getTitle());
                        msg.obj = albumItem;
                        Veltabex_Menu_PurchasesViewController.mMainHandler.sendMessage(msg);
                        break;

                    case Veltabex_RightSideViewController.RIGHT_DELETE://artist/album/track remove
                        // Sends the row's cell type, the app id and the track id. On success a
                        // toast shows, the favourite list is reloaded so the next menu offers add
                        // again, and the menu closes. On failure the menu stays open.
                        VeltabexSession.favoriteService_delete(new VeltabexCallBack.ResponseBooleanCallback() {
                            @Override
                            public void onResponse(boolean res) {
                                if(res == true && getActivity() != null){
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            VeltabexSession.setToastView(getActivity(), R.string.vtuner_remove);
                                            getFavoriteCheck(str_app_id);//favorite list reloading
                                            AD.dismiss();
                                        }
                                    });
                                }
                            }
                        }, cellItem.getCellType(), str_app_id, cellItem.getId());
                        break;

                    case Veltabex_RightSideViewController.RIGHT_CANCEL:
                        AD.dismiss();
                        break;

                    case Veltabex_RightSideViewController.RIGHT_FAVORITE:
                        // Uses the same arguments as the delete. On success the favourite list is
                        // reloaded, and the menu is closed whether or not the call succeeds.
                        VeltabexSession.favoriteService_create(new VeltabexCallBack.ResponseBooleanCallback() {
                            @Override
                            public void onResponse(boolean res) {
                                if(res == true && getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            VeltabexSession.setToastView(getActivity(), R.string.vtuner_added);
                                            getFavoriteCheck(str_app_id);//favorite list reloading
                                            AD.dismiss();
                                        }
                                    });
                                }
                                AD.dismiss();
                            }
                        }, cellItem.getCellType(), str_app_id, cellItem.getId());
                        break;
                }
            }
        });

        // show() comes before setContentView, the same order the other two dialogs use.
        AD.show();
        AD.setContentView(customView);
    }

    /**
     * Shows the playlist picker built in trackInfo; a null list does nothing.
     */
    public void getPlaylistAddTrack(Object obj){
        if(obj == null) return;
        // The cast is unchecked, so the list must hold VeltabexItem entries as built in trackInfo.
        ArrayList<VeltabexItem> arrList = (ArrayList<VeltabexItem>)obj;
        final ListView listView;
        final AlertDialog AD;
        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        AD = ADB.create();
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.layout_dialog_tidal_addtoplaylist, null);
        TextView textTitle = (TextView) customView.findViewById(R.id.dialog_list_title);
        textTitle.setText(R.string.add_to_playlist);
        listView = (ListView)customView.findViewById(R.id.dialog_list_listview);
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(new VeltabexPlaylistAdapter(getActivity(), arrList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View currentView, final int position, long lposition) {
                VeltabexItem itemCell = arrList.get(position);

                // The cell type picks the action: -5 opens the new-playlist dialog, -88 closes the
                // picker, and any other type is a playlist whose id receives the track.
                switch (itemCell.getCellType()) {
                    case -5: //create new track playlist
                        setCreateNewPlaylistTrack(AD, itemCell, itemCell.getPlaylist_track_id());
                        break;

                    case -88://cancel close
                        AD.dismiss();
                        break;

                    default://add track to playlist_id
                        // Adds the track to the chosen playlist; the toast appears only on
                        // success.
                        VeltabexSession.playlistService_addTracks(new VeltabexCallBack.ResponseBooleanCallback() {
                            @Override
                            public void onResponse(boolean res) {
                                if(res == true && getActivity() != null){
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            VeltabexSession.setToastView(getActivity(), R.string.vtuner_added);
                                        }
                                    });
                                }
                                AD.dismiss();
                            }
                        }, str_app_id, itemCell.getId(), itemCell.getPlaylist_track_id());
                        break;
                }
                // The picker closes after every choice. For -5, setCreateNewPlaylistTrack has
                // already dismissed it, and an add request keeps running after the dialog is gone.
                AD.dismiss();
            }
        });
        AD.show();
        AD.setContentView(customView);
        // Touches outside do not close the picker, so the user must pick an entry or cancel.
        AD.setCanceledOnTouchOutside(false);
    }

    /**
     * Replaces the picker with a name prompt; the new playlist is created with trackId as its
     * track.
     */
    private void setCreateNewPlaylistTrack(AlertDialog before, final VeltabexItem cellItem, final String trackId){
        if(before != null) before.dismiss();
        final EditText input;
        final Button positiveButton;
        final Button negativeButton;
        final AlertDialog AD;
        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        AD = ADB.create();
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.layout_dialog_playlist, null);

        input = (EditText)customView.findViewById(R.id.dialog_playlist_edittext);
        positiveButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_positive);
        negativeButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_negative);

        positiveButton.setText(R.string.new_);
        negativeButton.setText(R.string.cancel);

        // Pressing Done with an empty name closes the prompt and shows a notice. Returning false
        // leaves the key's default handling in place, and a non-empty name does nothing here until
        // the button is pressed.
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Editable editable = input.getText();
                    String UserInputString = editable.toString();
                    if(UserInputString.equals("") || UserInputString == null){
                        AD.dismiss();
                        //Please enter playlist name message view
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                VeltabexSession.setTitleMessageDialog(getActivity(), R.string.notice, R.string.please_enter_playlist_name);
                            }
                        });
                    }
                }
                return false;
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Editable editable = input.getText();
                final String UserInputString = editable.toString();
                // An empty name closes the prompt with a notice instead of creating a playlist.
                if(UserInputString.equals("") || UserInputString == null){
                    AD.dismiss();
                    //Please enter playlist name message view
                    VeltabexSession.setTitleMessageDialog(getActivity(), R.string.notice, R.string.please_enter_playlist_name);
                }else{
                    //create playlist
                    VeltabexSession.playlistService_create(new VeltabexCallBack.ResponseBooleanCallback() {
                        @Override
                        public void onResponse(boolean res) {
                            // The toast shows only on success; the prompt closes either way.
                            if(res == true && getActivity() != null){
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        VeltabexSession.setToastView(getActivity(), R.string.vtuner_added);
                                    }
                                });
                            }
                            AD.dismiss();//done close
                        }
                    }, str_app_id, UserInputString, trackId);
                }
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AD.dismiss();//always close
            }
        });
        AD.show();
        AD.setContentView(customView);
        AD.setCanceledOnTouchOutside(false);
        // AlertDialog windows may carry these flags, which keep the soft keyboard from serving the
        // custom EditText. Clearing them and asking for an always-visible soft input lets the user
        // type the name right away.
        AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Asks for the next page when the last row is on screen.
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            super.onScrolled(recyclerView, dx, dy);

            int childCount, totalItemCount, firstVisiblePosition;
            childCount = recyclerView.getChildCount();
            totalItemCount = gridLayoutManager.getItemCount();
            firstVisiblePosition = gridLayoutManager.findFirstVisibleItemPosition();

            // Scroll events are ignored while a page request started from here is pending.
            if (bUpdatedBG == true) return;

            DLog.d(TAG, "scrolled@@@@");
            // The sum equals the item count only when the final row is laid out. With 20 rows,
            // first visible position 14 and 6 children, 14 + 6 = 20, so the next page is
            // requested.
            if (childCount + firstVisiblePosition == totalItemCount) {
                DLog.d(TAG, "NEXT@@@@");
                // The request goes through the handler, which checks bUpdatedBG again before
                // calling reloadData.
                mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED_MORE);
                return;
            }
        }
    };
}
