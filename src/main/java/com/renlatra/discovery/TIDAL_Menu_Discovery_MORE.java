/*
 * Shows one page of discovery results as a scrolling grid. Album entries fill half-width cells and
 * track entries fill full-width rows, and more results load as the user reaches the end. The
 * caller's arguments pick the request path, the title, and whether the response holds albums or
 * tracks; the first 20 entries load in onCreate and later pages of 50 load from the scroll
 * listener. Network callbacks parse JSON into TIDALItem rows, append them on the UI thread and
 * post codes to mMainHandler, which also receives row taps, so navigation, playback, favorite and
 * playlist actions meet in its switch. Track rows open a per-track menu only after a favorite
 * check returns, and adding to a playlist fetches that playlist's eTag before posting the track.
 */
package com.renlatra.discovery;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvovan.ContentItem;
import com.torvovan.DLog;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.fragment.BaseContainerFragment;
import com.squareup.picasso.Picasso;
import com.renlatra.TIDALCallBack;
import com.renlatra.TIDALItem;
import com.renlatra.TIDALSession;
import com.renlatra.artist.TIDAL_Artists;
import com.renlatra.playlist.TIDALPlaylistAdapter;
import com.renlatra.search.TIDAL_Search;
import com.renlatra.sidemenu.RightSideViewController;
import com.renlatra.sidemenu.RightSideViewControllerAdatper;
import com.renlatra.sidemenu.TIDAL_Description;
import com.renlatra.tracks.TIDAL_FinalView;
import com.renlatra.whatsnew.TIDAL_Menu_WhatNew_ViewPager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment hosted inside a BaseContainerFragment. Whenever it opens another screen it casts
 * getParentFragment() to that type and hands over a new fragment whose Bundle arguments carry the
 * title, id and art the next screen reads.
 */
public class TIDAL_Menu_Discovery_MORE extends Fragment {
    private static final String  TAG = "TIDAL_Menu_Discovery_MORE";
    /**
     * Private handler codes, kept apart from the other what-values the handler switch handles.
     * 43776 asks for an adapter refresh, 43777 asks for the next page, and 43778 shows an added or
     * removed toast chosen by arg1.
     */
    private static final int NOTIFYDATASETCHANGED        = 43776;
    private static final int NOTIFYDATASETCHANGED_MORE   = 43777;
    private static final int NOTICE = 43778;

    private Button mBtnNaviLeft1, mBtnNaviLeft2, mBtnNaviRight1;
    private Button mBtnNaviRight2 = null;
    private TextView mTxtNaviTitle = null;
    private ViewGroup mViewGroup = null;
    private RecyclerView recyclerview = null;
    private FrameLayout mProgressLoading = null;
    /**
     * When true, getProgress hides the loading overlay. Load callbacks set it once a page arrives,
     * and onCreateView reads it to tell whether a load finished before the view existed.
     */
    private boolean bProgressDisable         = false;
    /**
     * Created in onCreateView on the main thread, so handleMessage runs there. It stays null until
     * then, which is why the first-page callback checks it before posting.
     */
    public  Handler mMainHandler             = null;
    /**
     * Single backing list for the adapter, the span lookup and the click handlers. Rows are only
     * appended, through addDiscoveryRows on the UI thread, and each row's section picks its cell
     * kind: -1 header, 0 album, anything else track.
     */
    private ArrayList<TIDALItem> arrDiscovery = null;
    private TIDAL_Menu_Discovery_MOREAdapter adapter = null;
    /**
     * Half the screen width, set in onCreateView; album cells are sized from it in
     * onBindViewHolder.
     */
    int colWidth = 0;
    /**
     * Set true just before this fragment opens another screen. When the user returns and
     * onCreateView runs again, a true value keeps the loading overlay hidden because the rows are
     * already present.
     */
    private  boolean bViewShow  = false;
    private String strNaviTitle = null;
    /**
     * A value of 1 parses the response items as albums into section-0 cells; any other value
     * parses tracks into section-1 rows. Both the first load and every later page follow this
     * choice.
     */
    private int nTidalType      = 0;
    private String path         = null;
    /**
     * In-flight guard for next-page loads. The 43777 handler case sets it, and the page callbacks
     * clear it. While it is true, the scroll listener only logs.
     */
    boolean bUpdatedBG          = false;
    /**
     * End of the range requested so far, advanced before each request is sent, and also the offset
     * of the next page. Example: after the first page it is 20, so the next request starts at
     * offset 20 and moves nIndex to 70.
     */
    int nIndex                  = 0;
    /**
     * Result count reported by the server, read only from the first page's response. It stays 0
     * when that field is absent, and then loadRefreshTableData never requests more.
     */
    int totalNumberOfItems      = 0;
    /**
     * Kept as a field because the scroll listener asks it for the item count and the first visible
     * position.
     */
    GridLayoutManager gridLayoutManager  = null;

    /**
     * Public no-argument constructor that the framework needs to recreate the fragment. All inputs
     * arrive through the argument Bundle read in onCreate.
     */
    public TIDAL_Menu_Discovery_MORE() {

    }

    /**
     * Starts the first load before any view exists, so the response may arrive before or after
     * onCreateView. The list and adapter are created first so the callback always has a list to
     * append to. With no arguments, nothing is requested and the list stays empty.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arrDiscovery = new ArrayList<>();
        adapter      = new TIDAL_Menu_Discovery_MOREAdapter();
        bViewShow    = false;

        Bundle bundle = getArguments();
        if(bundle != null) {
            strNaviTitle = bundle.getString("strNaviTitle");
            nTidalType   = bundle.getInt("nTidalType");
            path         = bundle.getString("strPath");
            // Requests 20 items from offset 0. loadTableData moves nIndex to 20 before sending, so
            // later paging continues from there.
            loadTableData(path, 20, 0, MainActivity.tidal_countryCode);
        }
    }

    /**
     * Rebuilds the view tree each time the fragment's view is created, including when the user
     * comes back to it. The data list built in onCreate persists across these calls. It wires the
     * grid, the overlay, the adapter and the message handler the rest of the class posts to.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewGroup = (ViewGroup) inflater.inflate(R.layout.layout_tidal_normal_norecyclerview_drawer, container, false);
        mBtnNaviLeft1    = (Button)mViewGroup.findViewById(R.id.btn_left1_navibar);
        mBtnNaviLeft2    = (Button)mViewGroup.findViewById(R.id.btn_left2_navibar);
        mBtnNaviRight1   = (Button)mViewGroup.findViewById(R.id.btn_right1_navibar);
        mBtnNaviRight2   = (Button)mViewGroup.findViewById(R.id.btn_right2_navibar);
        mTxtNaviTitle    = (TextView) mViewGroup.findViewById(R.id.txt_center_navibar);
        mProgressLoading = (FrameLayout)mViewGroup.findViewById(R.id.progress_loading);
        recyclerview     = (RecyclerView)mViewGroup.findViewById(R.id.recycler_view);
        // Tells the RecyclerView that adapter content changes do not change its own size, so it
        // can skip re-measuring itself on each notify.
        recyclerview.setHasFixedSize(true);
        recyclerview.setFocusable(false);
        // Drives paging: the listener posts a next-page request when the last item comes into
        // view.
        recyclerview.addOnScrollListener(onScrollListener);

        // Each album cell is half the screen width, matching the two-span grid below. Example: a
        // 1080-pixel screen gives 540-pixel columns.
        colWidth = MainActivity.screenWidth / 2;
        gridLayoutManager = new GridLayoutManager(getActivity(),2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        gridLayoutManager.setAutoMeasureEnabled(true);
        // Album cells (section 0) take one of two spans, so two sit side by side; tracks and
        // section headers take both spans and fill a row. Example: sections [0, 0, 1] lay out as
        // two albums in row one and one track in row two.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                TIDALItem item = arrDiscovery.get(position);
                return (item.getSection() != -1) ? (item.getSection() == 0 ? 1 : 2) : 2;
            }
        });

        recyclerview.setLayoutManager(gridLayoutManager);
        adapter.notifyDataSetChanged();

        initSkinNavibar();

        // Picks the overlay state when the view is created. On a first visit with no finished
        // load, the overlay shows. When the user is returning from another screen, or the first
        // page already arrived, bProgressDisable is forced true and the overlay hides.
        if(!bViewShow && !bProgressDisable) {
            bProgressDisable = false;
            getProgress();
        }else{
            bProgressDisable = true;
            getProgress();
        }

        // A fresh adapter is attached each time the view is created. It reads the same
        // arrDiscovery, so previously loaded rows appear at once.
        adapter = new TIDAL_Menu_Discovery_MOREAdapter();
        recyclerview.setAdapter(adapter);
        // Network callbacks and row clicks post here, so their UI work runs on the main thread.
        // Cases that open another screen build a Bundle for the new fragment and pass it to the
        // parent container's replaceFragment with true.
        mMainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Sent by the MORE label of a section header. The header kind chooses the view
                    // pager's nTidalType: playlists 0, albums 1, anything else (tracks included)
                    // 2.
                    case -2: {
                        DLog.e(TAG,"### 1 TIDAL_RISING_MORE");
                        final TIDALItem objMore = (TIDALItem) msg.obj;
                        if(objMore != null) {
                            bViewShow = true;
                            if(objMore.getSectionHeader() == TIDALItem.SECTIONHEADER_PLAYLISTS){
                                TIDAL_Menu_WhatNew_ViewPager newFinal = new TIDAL_Menu_WhatNew_ViewPager();
                                Bundle args = new Bundle();
                                args.putString("strNaviTitle","TIDAL Discovery : Playlists");
                                args.putInt("nTidalType", 0);
                                newFinal.setArguments(args);
                                ((BaseContainerFragment)getParentFragment()).replaceFragment(newFinal, true);
                            }else if(objMore.getSectionHeader() == TIDALItem.SECTIONHEADER_ALBUMS){
                                TIDAL_Menu_WhatNew_ViewPager newFinal = new TIDAL_Menu_WhatNew_ViewPager();
                                Bundle args = new Bundle();
                                args.putString("strNaviTitle","TIDAL Discovery : Albums");
                                args.putInt("nTidalType", 1);
                                newFinal.setArguments(args);
                                ((BaseContainerFragment)getParentFragment()).replaceFragment(newFinal, true);
                            }else{
                                TIDAL_Menu_WhatNew_ViewPager newFinal = new TIDAL_Menu_WhatNew_ViewPager();
                                Bundle args = new Bundle();
                                args.putString("strNaviTitle","TIDAL Discovery : Tracks");
                                args.putInt("nTidalType", 2);
                                newFinal.setArguments(args);
                                ((BaseContainerFragment)getParentFragment()).replaceFragment(newFinal, true);
                            }
                        }
                    }
                    break;
                    // Album cell tap: opens the detail view with nTidalType 1, the album id as
                    // strUUID, and its title.
                    case 0: {
                            if(getActivity() != null) {
                                TIDALItem cellItem = (TIDALItem) msg.obj;
                                if (cellItem != null) {
                                    bViewShow = true;
                                    TIDAL_FinalView newFinal = new TIDAL_FinalView();
                                    Bundle args = new Bundle();
                                    args.putString("strNaviTitle", cellItem.getTitle());
                                    args.putString("strUUID", cellItem.getId());
                                    args.putInt("nTidalType", 1);
                                    String imageUrl = null;
                                    String _imageUrl = cellItem.getCover();
                                    // Cover ids use '-' separators that become path segments. For
                                    // a cover value "aa-bb", the argument becomes the image host
                                    // prefix followed by "aa/bb/640x640.jpg". With no cover,
                                    // strAlbumArt is left out of the Bundle.
                                    if (_imageUrl != null && _imageUrl.length() != 0) {
                                        imageUrl = _imageUrl.replace("-", "/");
                                        imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/640x640.jpg";
                                        args.putString("strAlbumArt", imageUrl);
                                    }
                                    newFinal.setArguments(args);
                                    ((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);
                                }
                            }
                        }
                    break;
                    // Track row tap: builds a play queue from every stream-ready track row
                    // (section 1) loaded so far, in list order, and starts playback at the tapped
                    // one.
                    case 1: {
                            if(getActivity() != null) {
                                int playIndex = 0;
                                final ArrayList<ContentItem> arrContents = new ArrayList<>();
                                final TIDALItem cellItem = (TIDALItem) msg.obj;
                                if (cellItem != null) {
                                    for (int i = 0; i < arrDiscovery.size(); i++) {
                                        TIDALItem cell = arrDiscovery.get(i);
                                        // Rows that are not stream-ready are skipped, so queue
                                        // indexes can differ from list positions. Example: rows [A
                                        // ready, B not ready, C ready] give the queue [A, C].
                                        if (cell.getSection() == 1 && cell.getStreamReady()) {
                                            ContentItem itemTrack = new ContentItem();
                                            itemTrack.setLocalMode(6);
                                            itemTrack.setItemClass(8);
                                            itemTrack.setAlbum(cell.getAlbum_title());
                                            itemTrack.setArtist(cell.getArtist_name());
                                            itemTrack.setTitle(cell.getTitle());
                                            String imageUrl = null;
                                            String _imageUrl = cell.getAlbum_cover();
                                            if (_imageUrl != null && _imageUrl.length() != 0) {
                                                // Each queue entry carries a 320x320 album cover as
                                                // both art and art URI. Its duration is converted
                                                // with TIDALSession.getDuration only when the row
                                                // has one.
                                                imageUrl = _imageUrl.replace("-", "/");
                                                imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/320x320.jpg";
                                                itemTrack.setAlbumArt(imageUrl);
                                                itemTrack.setAlbumArtUri(imageUrl);
                                            }
                                            if (cell.getDuration() != null) {
                                                itemTrack.setDuration(TIDALSession.getDuration(cell.getDuration()));
                                            }
                                            itemTrack.setId(cell.getId());
                                            arrContents.add(itemTrack);
                                        }
                                    }

                                    // Finds the tapped track's queue index by id. Continuing the
                                    // example, tapping C gives playIndex 1. A tapped track that
                                    // was skipped as not stream-ready matches nothing and leaves
                                    // playIndex at 0.
                                    for (int j = 0; j < arrContents.size(); j++) {
                                        ContentItem item = arrContents.get(j);
                                        if (cellItem.getId().equals(item.getId())) {
                                            playIndex = j;
                                            break;
                                        }
                                    }
                                    // Leaves the switch without queuing anything when no loaded
                                    // track is stream-ready. This also keeps
                                    // arrContents.get(playIndex) below from running on an empty
                                    // list.
                                    if (arrContents.isEmpty()) break;
                                    // The start index is set before the queue data is added.
                                    // QUEUE_SETTING is then posted ahead of STARTPLAY, which
                                    // carries the chosen item; both go to MainActivity's handler
                                    // in that order.
                                    MainActivity.mQueueManager.playIndex = playIndex;
                                    MainActivity.mQueueManager.setQueueDataAdd(arrContents);
                                    MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);

                                    Message msg0 = new Message();
                                    msg0.what = MainActivity.STARTPLAY;
                                    msg0.obj = arrContents.get(playIndex);
                                    MainActivity.mMainHandler.sendMessage(msg0);
                                }
                            }
                        }
                    break;
                    // Posted by the "Add to Playlist" menu once the user's playlists are fetched.
                    // obj holds the dialog rows and arg1 holds the numeric track id.
                    case TIDALSession.TIDAL_PLAYLISTS_LIST_ADD: {
                        final ArrayList<TIDALItem> arrPlaylist = (ArrayList<TIDALItem>) msg.obj;
                        final int nDAlbumId = msg.arg1;
                        getPlaylistAdd(arrPlaylist,nDAlbumId);
                    }
                    break;
                    // Refreshes the adapter only while attached, since a detached fragment's
                    // adapter is no longer on screen.
                    case NOTIFYDATASETCHANGED: {
                             if(getActivity() != null) {
                                 adapter.notifyDataSetChanged();
                             }
                        }
                    break;
                    // Next-page request from the scroll listener. bUpdatedBG is set before
                    // loading, so repeated scroll events during the request do not start more
                    // pages. When loadRefreshTableData finds nothing left, no callback runs and
                    // the flag stays set, so later scroll triggers only log.
                    case NOTIFYDATASETCHANGED_MORE: {
                            if (getActivity() != null) {
                                if (!bUpdatedBG) {
                                    bUpdatedBG = true;
                                    loadRefreshTableData(50, nIndex);
                                }
                            }
                        }
                    break;
                    // Reports a favorite or playlist change. arg1 0 shows the removed text, 1
                    // shows the added text, and any other value shows nothing.
                    case NOTICE : {
                            if (getActivity() == null) break;
                            switch(msg.arg1) {
                                case 0:     //Remove
                                    Toast.makeText(getActivity(), getString(R.string.vtuner_remove), Toast.LENGTH_SHORT).show();
                                break;
                                case 1:     //add
                                    Toast.makeText(getActivity(), getString(R.string.vtuner_added), Toast.LENGTH_SHORT).show();
                                break;
                            }
                    }
                    break;
                    // Receives an artist item built by the "Go to Artist" menu after the artist
                    // picture is fetched. It opens the artist screen with nTidalType 3 and that
                    // picture as art, which may be null.
                    case 45059: {     // go to artist
                            final TIDALItem artistItem = (TIDALItem) msg.obj;
                            bViewShow = true;
                            TIDAL_Artists newFinal = new TIDAL_Artists();
                            Bundle args = new Bundle();
                            args.putString("strNaviTitle", artistItem.getArtist_name());
                            args.putString("strUUID", artistItem.getArtist_id());
                            args.putInt("nTidalType", 3);
                            args.putString("strAlbumArt", artistItem.getCover());
                            newFinal.setArguments(args);
                            ((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);
                    }
                    break;
                    // The per-track menu is not opened directly. The user's track favorites are
                    // fetched first so the Favorite entry can show the right state, and the answer
                    // comes back as 47873.
                    case 47872:{     // track info selected: check favorite state first
                            final TIDALItem itemFavorite = (TIDALItem)msg.obj;
                            getPostFavoriteCheck(itemFavorite, 2, MainActivity.tidal_userId, "tracks", MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
                    }
                    break;
                    // arg1 1 means the track is already a favorite. getTrackInfo then shows the
                    // filled icon, and choosing that entry removes instead of adding.
                    case 47873:{     // favorite state checked
                            final TIDALItem checkItem = (TIDALItem)msg.obj;
                            if(msg.arg1 == 0){
                                getTrackInfo(checkItem,false);
                            }else{
                                getTrackInfo(checkItem,true);
                            }
                    }
                    break;

                    default:
                        break ;
                    }
                }
            };
        return mViewGroup;
    }

    /**
     * Binds arrDiscovery rows to three cell kinds chosen by each row's section. Clicks on a cell
     * are turned into handler messages rather than acted on here, so navigation is handled in the
     * handler's switch.
     */
    private class TIDAL_Menu_Discovery_MOREAdapter extends RecyclerView.Adapter<ViewHodler> {

        /**
         * Info button on a track row. The tag set in onBindViewHolder supplies the row's
         * TIDALItem, which starts the favorite check through 47872.
         */
        private View.OnClickListener onInfoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                DLog.e(TAG,"### 1 selected getTrackInfo");
                final Message msg = new Message();
                msg.what = 47872;
                msg.obj  = v.getTag();
                mMainHandler.sendMessage(msg);
            }
        };

        /**
         * MORE label on a section header. Its tag is the header row, whose section header kind the
         * -2 case reads.
         */
        private View.OnClickListener onMoreClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Message msg = new Message();
                msg.what = -2;
                msg.obj = v.getTag();
                mMainHandler.sendMessage(msg);
            }
        };

        public TIDAL_Menu_Discovery_MOREAdapter() {

        }

        @Override
        public int getItemCount() {
            return arrDiscovery.size();
        }

        /**
         * Holders are recycled across rows of the same kind, so the badge branches set visibility
         * in every case, hiding the badge when neither flag is set. This keeps a badge from an
         * earlier row from showing.
         */
        @Override
        public void onBindViewHolder(ViewHodler cell, int position) {
            TIDALItem cellItem = arrDiscovery.get(position);
            switch (getItemViewType(position)) {
                // Header cell: shows the MORE label and arrow, the row title as section name, and
                // an icon picked by the section header kind. Unknown kinds keep whatever icon the
                // holder had.
                case -1:
                    cell.text_more.setText("MORE");
                    cell.img_more.setImageResource(R.drawable.listview_brnext_on);
                    cell.text_section.setText(cellItem.getTitle());
                       switch (cellItem.getSectionHeader()){
                           case TIDALItem.SECTIONHEADER_PLAYLISTS: //playlists
                               cell.img_icon.setImageResource(R.drawable.list_ic_tidal_playlists);
                            break;
                           case TIDALItem.SECTIONHEADER_ALBUMS: //albums
                                cell.img_icon.setImageResource(R.drawable.list_ic_tidal_albums);
                            break;
                           case TIDALItem.SECTIONHEADER_TRACKS: //tracks
                               cell.img_icon.setImageResource(R.drawable.list_ic_tidal_tracks);
                            break;
                           default:
                            break;
                        }
                    // The row item rides on the label's tag, so the shared onMoreClickListener
                    // knows which header was tapped.
                    cell.text_more.setTag(cellItem);
                    cell.text_more.setOnClickListener(onMoreClickListener);
                break;

                case 0:
                    // Fixes the album cell to one column wide and 110 pixels taller than wide.
                    // Example: colWidth 540 gives a 540 by 650 cell.
                    cell.itemView.setLayoutParams(new AbsListView.LayoutParams(colWidth, colWidth + 110));
                    cell._title.setTypeface(MainActivity.SYSTEM_FONT);
                    cell._artist.setTypeface(MainActivity.SYSTEM_FONT);
                    cell._title.setText(cellItem.getTitle());
                    cell._artist.setText(cellItem.getArtist_name());
                    String imageUrl = null;
                    String _imageUrl = cellItem.getCover();
                    // Builds the 320x320 cover address by turning '-' into '/' and adding the
                    // image host prefix and size suffix. Picasso shows the transparent placeholder
                    // while loading and on error. With no cover value, no load is started.
                    if(_imageUrl != null && _imageUrl.length() != 0){
                        imageUrl = _imageUrl.replace("-","/");
                        imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/320x320.jpg";
                        if (imageUrl.trim().length() == 0) {
                                cell._albumart.setImageResource(R.drawable.list_ic_tidal_trans_h);
                        } else {
                                Picasso.with(getActivity()).load(imageUrl)
                                        .error(R.drawable.list_ic_tidal_trans_h)
                                        .placeholder(R.drawable.list_ic_tidal_trans_h)
                                        .into(cell._albumart);
                        }
                    }
                    // Badge precedence: quality and explicit together pick the combined icon, then
                    // quality alone, then explicit alone; neither hides the badge.
                    if(cellItem.getAudioQuality() && cellItem.getExplicit()){
                        cell._button_track_hires.setVisibility(View.VISIBLE);
                        cell._button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_hiresexplicit_off);
                    }else if(cellItem.getAudioQuality()){
                        cell._button_track_hires.setVisibility(View.VISIBLE);
                        cell._button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_quality_off);
                    }else if(cellItem.getExplicit()){
                        cell._button_track_hires.setVisibility(View.VISIBLE);
                        cell._button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_explicit_off);
                    }else{
                        cell._button_track_hires.setVisibility(View.GONE);
                    }
                    break;

                case 1:
                    // Formats the row's duration text for display with TIDALSession.sec2String.
                    String duration = TIDALSession.sec2String(cellItem.getDuration());
                    cell.text_title.setTypeface(MainActivity.SYSTEM_FONT);
                    cell.text_detail.setTypeface(MainActivity.SYSTEM_FONT);
                    cell.text_duration.setTypeface(MainActivity.SYSTEM_FONT);
                    cell.text_title.setText(cellItem.getTitle());
                    cell.text_detail.setText(cellItem.getArtist_name());
                    cell.text_duration.setText(duration);
                    cell.button_info.setFocusable(false);
                    imageUrl = null;
                    // Track rows show their album's cover, which the track parser stores as
                    // album_cover, rather than a cover of their own.
                    _imageUrl = cellItem.getAlbum_cover();
                    if(_imageUrl != null && _imageUrl.length() != 0){
                        imageUrl = _imageUrl.replace("-","/");
                        imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/320x320.jpg";
                        if (imageUrl.trim().length() == 0) {
                            cell.img_albumart.setImageResource(R.drawable.list_ic_tidal_trans_h);
                        } else {
                            Picasso.with(getActivity()).load(imageUrl)
                                    .error(R.drawable.list_ic_tidal_trans_h)
                                    .placeholder(R.drawable.list_ic_tidal_trans_h)
                                    .into(cell.img_albumart);
                        }
                    }
                    if(cellItem.getAudioQuality() && cellItem.getExplicit()){
                        cell.button_track_hires.setVisibility(View.VISIBLE);
                        cell.button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_hiresexplicit_off);
                    }else if(cellItem.getAudioQuality()){
                        cell.button_track_hires.setVisibility(View.VISIBLE);
                        cell.button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_quality_off);
                    }else if(cellItem.getExplicit()){
                        cell.button_track_hires.setVisibility(View.VISIBLE);
                        cell.button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_explicit_off);
                    }else{
                        cell.button_track_hires.setVisibility(View.GONE);
                    }
                    // The info button's tag is the row item, read by onInfoClickListener when
                    // tapped.
                    cell.button_info.setTag(cellItem);
                    cell.button_info.setOnClickListener(onInfoClickListener);
                break;
            }
        }


        /**
         * Any view type other than -1 or 0 gets the track layout, matching getItemViewType, which
         * maps every section other than -1 and 0 to 1.
         */
        @Override
        public ViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
            ViewHodler hodler = null;
            if(viewType == -1){
                View sView = mInflater.inflate(R.layout.list_tidal_sectionheader_more, parent, false);
                hodler = new ViewHodler(sView, -1);
            }else if(viewType == 0){
                View sView = mInflater.inflate(R.layout.list_tidal_albums, parent, false);
                hodler = new ViewHodler(sView, 0);
            }else{
                View sView = mInflater.inflate(R.layout.list_tidal_tracks, parent, false);
                hodler = new ViewHodler(sView, 1);
            }
            return hodler;
        }

        /**
         * Section -1 maps to -1 (header), 0 to 0 (album cell), and any other section to 1 (track
         * row). The span lookup in onCreateView uses the same split.
         */
        @Override
        public int getItemViewType(int position) {
            return (arrDiscovery.get(position).getSection() != -1) ? (arrDiscovery.get(position).getSection() == 0 ? 0 : 1) : -1;
        }
    }

    /**
     * Holds only the views of its own cell kind; fields for the other kinds stay null.
     * onBindViewHolder therefore touches only the set that matches the view type.
     */
    private class ViewHodler extends RecyclerView.ViewHolder {
        ImageView img_icon;
        ImageView img_more;
        TextView text_section;
        TextView text_more;
        TextView _title;
        TextView _artist;
        ImageView _albumart;
        Button _button_track_hires;
        TextView text_title;
        TextView text_detail;
        TextView text_duration;
        ImageView img_albumart;
        Button button_info;
        Button button_track_hires;

        /**
         * The type passed from onCreateViewHolder selects which view ids are looked up. The layout
         * must contain those ids for the fields to be non-null.
         */
        public ViewHodler(View convertView , int type){
           super(convertView);

            if(type == -1){
                img_icon     = (ImageView)convertView.findViewById(R.id.image_section_icon);
                img_more     = (ImageView)convertView.findViewById(R.id.image_section_more);
                text_section = (TextView)convertView.findViewById(R.id.text_section_title);
                text_more    = (TextView)convertView.findViewById(R.id.text_section_more);
            }else if(type == 0){
                _title   = (TextView)convertView.findViewById(R.id.text_tidal_title);
                _artist  = (TextView)convertView.findViewById(R.id.text_tidal_detail);
                _albumart = (ImageView)convertView.findViewById(R.id.image_tidal_albumart);
                _button_track_hires = (Button)convertView.findViewById(R.id.button_track_hires);
            }else{
                text_title       = (TextView)convertView.findViewById(R.id.text_track_title);
                text_detail      = (TextView)convertView.findViewById(R.id.text_track_detail);
                text_duration    = (TextView)convertView.findViewById(R.id.text_track_duration);
                img_albumart     = (ImageView)convertView.findViewById(R.id.image_track_albumart);
                button_info      = (Button)convertView.findViewById(R.id.button_track_info);
                button_track_hires = (Button)convertView.findViewById(R.id.button_track_hires);
            }
            // mOnClickListener is already assigned here, because field initializers run after
            // super() and before the rest of the constructor body.
            convertView.setOnClickListener(mOnClickListener);
        }

        /**
         * Resolves the tapped row from the holder's position at click time. Album rows post 0 and
         * track rows post 1; header rows post nothing and react only through their MORE label.
         */
        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                TIDALItem cellItem = arrDiscovery.get(getPosition());
                if(cellItem.getSection() != -1){
                   if(cellItem.getSection() == 0){
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = arrDiscovery.get(getPosition());
                        mMainHandler.sendMessage(msg);
                    }else if(cellItem.getSection() == 1){
                       Message msg = new Message();
                       msg.what = 1;
                       msg.obj = arrDiscovery.get(getPosition());
                       mMainHandler.sendMessage(msg);
                    }
                }
            }
         };
    }

    /**
     * Detects that the last item is attached when the attached child count plus the first visible
     * position equals the total. Example: 20 items, first visible 12 and 8 children give 20 and
     * trigger a next-page request. The check runs on every scroll event, and bUpdatedBG keeps it
     * from firing again while a page loads.
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
              int childCount = recyclerView.getChildCount();
              int totalItemCount = gridLayoutManager.getItemCount();
              int firstView = gridLayoutManager.findFirstVisibleItemPosition();
                if(bUpdatedBG){
                    DLog.d(TAG,"###          bUpdatedBG              ###");
                }else{
                        if ((childCount + firstView) == totalItemCount) {
                           DLog.d(TAG,"###           Last              ###");
                            mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED_MORE);
                        }
                    }
              }
    };

    /**
     * Shows the user's playlists with a new-playlist row first and a cancel row last, as built by
     * the "Add to Playlist" menu. trackId is the numeric id sent with the add request.
     */
    private void getPlaylistAdd(final ArrayList<TIDALItem> _arr, final int trackId){
        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        final AlertDialog AD = ADB.create();
        LayoutInflater inflater =(LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View customView = inflater.inflate(R.layout.layout_dialog_tidal_addtoplaylist, null);
        TextView title = (TextView) customView.findViewById(R.id.dialog_list_title);
        title.setText(R.string.deezer_add_track_to_my_playlist);
        ListView listView = (ListView)customView.findViewById(R.id.dialog_list_listview);
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(new TIDALPlaylistAdapter(getActivity(),_arr));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View currentView, int position, long lposition) {
                // The row's section tells the special rows from real playlists. The new-playlist
                // row opens the name prompt, the cancel row closes the dialog, and every other row
                // adds the track to that playlist.
                final TIDALItem itemCell = _arr.get(position);
                switch (itemCell.getSection()){
                    case TIDALSession.TIDAL_PLAYLISTS_LIST_NEW:   //new playlist cell
                        setCreateNewPlaylist(AD, itemCell,trackId);
                    break;
                    case TIDALSession.TIDAL_PLAYLISTS_LIST_CANCEL:         // cancel
                        AD.dismiss();
                    break;
                    default:
                        // Adding takes two requests. The playlist's eTag and item count come
                        // first, and both are passed to the add call. Success posts NOTICE with
                        // arg1 1 for the added toast; a failed add posts nothing.
                        TIDALSession.getPostPlaylistEtag(new TIDALCallBack.TIDALResponseEtagCallback() {
                            @Override
                            public void onResponse(String eTag, int totalNumberOfItems) {
                                TIDALSession.getPostPlaylistAdd(new TIDALCallBack.TIDALResponseBooleanCallback() {
                                    @Override
                                    public void onResponse(boolean res) {
                                        if (res) {
                                            Message msg = new Message();
                                            msg.what = NOTICE;
                                            msg.arg1 = 1;
                                            mMainHandler.sendMessage(msg);
                                        }
                                    }
                                }, false, itemCell.getUuid(), itemCell.getUuid(), eTag, String.valueOf(trackId), totalNumberOfItems, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
                            }
                        }, itemCell.getUuid(), MainActivity.tidal_countryCode);
                    break;
                }
                // Closes this dialog for every row, without waiting for the add callbacks.
                AD.dismiss();
            }
        });
        // show() comes before setContentView because AlertDialog installs its own layout when
        // first shown, which would replace a view set earlier. Outside touches are then ignored,
        // so only a row closes the list.
        AD.show();
        AD.setContentView(customView);
        AD.setCanceledOnTouchOutside(false);
    }

    /**
     * Replaces the playlist list dialog with a name prompt. A name submitted by the keyboard's
     * Done action or the positive button creates the playlist, fetches its eTag and then adds the
     * track; both paths run the same three-step chain.
     */
    private void setCreateNewPlaylist(final AlertDialog alert, final TIDALItem cellItem, final int trackId) {
        if (alert != null) {
            alert.dismiss();
        }

        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        final AlertDialog AD = ADB.create();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View customView = inflater.inflate(R.layout.layout_dialog_playlist, null);
        final EditText input = (EditText) customView.findViewById(R.id.dialog_playlist_edittext);
        Button positiveButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_positive);
        Button negativeButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_negative);
        positiveButton.setText(R.string.new_);
        negativeButton.setText(R.string.cancel);

        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action submits. Returning false leaves the editor's default
                // handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Editable E = input.getText();
                    String UserInputString = E.toString();
                    // An empty name closes the prompt and shows a notice instead of creating a
                    // playlist.
                    if (!UserInputString.equals("") && UserInputString != null) {
                        TIDALSession.getPostUserCreatePlaylist(new TIDALCallBack.TIDALResponseUUIDCallback() {
                            @Override
                            public void onResponse(final String uuid) {
                                // A null uuid means creation returned no playlist, so the prompt
                                // just closes with no notice.
                                if (uuid == null) {
                                    AD.dismiss();
                                } else {
                                    TIDALSession.getPostPlaylistEtag(new TIDALCallBack.TIDALResponseEtagCallback() {
                                        @Override
                                        public void onResponse(String eTag, int totalNumberOfItems) {
                                            TIDALSession.getPostPlaylistAdd(new TIDALCallBack.TIDALResponseBooleanCallback() {
                                                @Override
                                                public void onResponse(boolean res) {
                                                    if (res) {
                                                        Message msg = new Message();
                                                        msg.what = NOTICE;
                                                        msg.arg1 = 1;
                                                        mMainHandler.sendMessage(msg);
                                                    }
                                                    // The prompt closes after the add answers, whether
                                                    // or not it succeeded, so it stays visible until the
                                                    // whole chain has run.
                                                    AD.dismiss();
                                                }
                                            }, false, uuid, cellItem.getId(), eTag, String.valueOf(trackId), totalNumberOfItems, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
                                        }
                                    }, uuid, MainActivity.tidal_countryCode);
                                }
                            }

                        }, MainActivity.tidal_userId, UserInputString, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
                    } else {
                        AD.dismiss();
                        setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
                    }
                }
                return false;
            }
        });

        // Same flow as the Done action above. A change to one path needs the same change in the
        // other.
        positiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Editable E = input.getText();
                String UserInputString = E.toString();
                if (!UserInputString.equals("") && UserInputString != null) {
                    TIDALSession.getPostUserCreatePlaylist(new TIDALCallBack.TIDALResponseUUIDCallback() {
                        @Override
                        public void onResponse(final String uuid) {
                            if (uuid == null) {
                                AD.dismiss();
                            } else {
                                TIDALSession.getPostPlaylistEtag(new TIDALCallBack.TIDALResponseEtagCallback() {
                                    @Override
                                    public void onResponse(String eTag, int totalNumberOfItems) {
                                        TIDALSession.getPostPlaylistAdd(new TIDALCallBack.TIDALResponseBooleanCallback() {
                                            @Override
                                            public void onResponse(boolean res) {
                                                if (res) {
                                                    Message msg = new Message();
                                                    msg.what = NOTICE;
                                                    msg.arg1 = 1;
                                                    mMainHandler.sendMessage(msg);
                                                }
                                                AD.dismiss();
                                            }
                                        }, false, uuid, cellItem.getId(), eTag, String.valueOf(trackId), totalNumberOfItems, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
                                    }
                                }, uuid, MainActivity.tidal_countryCode);
                            }
                        }

                    }, MainActivity.tidal_userId, UserInputString, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
                } else {
                    AD.dismiss();
                    setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
                }
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AD.dismiss();
            }
        });

        AD.show();
        AD.setContentView(customView);
        AD.setCanceledOnTouchOutside(false);
        // Clearing these two flags lets the dialog's EditText take focus and input-method input.
        // The soft input mode opens the keyboard as the prompt appears.
        AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Opens the per-track action menu. bFavorite comes from the favorite check; it sets the
     * Favorite icon and decides whether choosing it removes or adds. Each entry's id is the case
     * its click switch handles, and some lookups post their results back through mMainHandler
     * instead of acting in the callback.
     */
    public void getTrackInfo(final TIDALItem item, boolean bFavorite){
        if(getActivity() != null) {
            final TIDALItem _item = item;
            AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
            final AlertDialog AD = ADB.create();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View customView = inflater.inflate(R.layout.alert_tidal_right_list, null);
            final ListView lvRight = (ListView) customView.findViewById(R.id.lv_tidal_right);
            ArrayList<RightSideViewController> arrItem = new ArrayList<>();
            RightSideViewController _rightItem = new RightSideViewController();
            // The favorite entry comes first and keeps the same id in both states; only its icon
            // differs.
            if(bFavorite){
                _rightItem = new RightSideViewController(720905, R.drawable.list_ic_tidal_favorite_on, "Favorite");
            }else{
                _rightItem = new RightSideViewController(720905, R.drawable.list_ic_tidal_favorite_off, "Favorite");
            }
            arrItem.add(_rightItem);

            // The remaining five entries are fixed. Their ids are the case labels below, and 45059
            // is also the handler code the artist lookup posts.
            _rightItem = new RightSideViewController(45056, R.drawable.selected_tidal_list_add_to_playlist, "Add to Playlist");
            arrItem.add(_rightItem);

            _rightItem = new RightSideViewController(45057, R.drawable.selected_tidal_list_radio, "Track Radio");
            arrItem.add(_rightItem);

            _rightItem = new RightSideViewController(45058, R.drawable.selected_tidal_list_trackinfo, "Track Info");
            arrItem.add(_rightItem);

            _rightItem = new RightSideViewController(45059, R.drawable.selected_tidal_list_go_to_artist, "Go to Artist");
            arrItem.add(_rightItem);

            _rightItem = new RightSideViewController(45060, R.drawable.selected_tidal_list_go_to_album, "Go to Album");
            arrItem.add(_rightItem);

            final RightSideViewControllerAdatper trackAdapter = new RightSideViewControllerAdatper(getActivity(),arrItem);
            lvRight.setAdapter(trackAdapter);
            final ArrayList<RightSideViewController> _arrItems = arrItem;
            lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    final RightSideViewController cell = _arrItems.get(position);
                    switch (cell.getMenuID()) {
                        case 45056:     // add to playlist
                            // Fetches up to 999 of the user's playlists from offset 0 and builds
                            // the dialog rows. These are a new-playlist row, one section-1 row per
                            // playlist with its uuid, title and image, and a cancel row.
                            TIDALSession.getPostMenuMyPlaylists(new TIDALCallBack.TIDALResponseCallback() {
                                @Override
                                public void onResponse(String res) {
                                    if(getActivity() != null && res != null){
                                        final ArrayList<TIDALItem> arrPlaylistAdd = new ArrayList<>();
                                        TIDALItem item = new TIDALItem();
                                        item.setSection(TIDALSession.TIDAL_PLAYLISTS_LIST_NEW);
                                        item.setTitle(getString(R.string.queue_new_playlist));
                                        arrPlaylistAdd.add(item);

                                        try {
                                            JSONObject jsonObject = new JSONObject(res);
                                            JSONArray jsonArray = jsonObject.getJSONArray("items");

                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject jsonChiled = jsonArray.getJSONObject(i);
                                                TIDALItem itemPlayist = new TIDALItem();
                                                itemPlayist.setSection(1);
                                                itemPlayist.setUuid(jsonChiled.getString("uuid"));
                                                itemPlayist.setTitle(jsonChiled.getString("title"));
                                                itemPlayist.setImage(jsonChiled.getString("image"));
                                                arrPlaylistAdd.add(itemPlayist);
                                            }
                                            TIDALItem item1 = new TIDALItem();
                                            item1.setSection(TIDALSession.TIDAL_PLAYLISTS_LIST_CANCEL);
                                            item1.setTitle(getString(R.string.cancel));
                                            arrPlaylistAdd.add(item1);

                                            Message msg = new Message();
                                            msg.what = TIDALSession.TIDAL_PLAYLISTS_LIST_ADD;
                                            // The track id travels in arg1 as an int, so it is
                                            // parsed from the item's id string here.
                                            msg.arg1 = Integer.parseInt(_item.getId());
                                            msg.obj = arrPlaylistAdd;
                                            mMainHandler.sendMessage(msg);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }, MainActivity.tidal_userId, "playlists", 999, 0, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
                            break;

                        case 45057:     // track radio
                            // Requests up to 100 radio tracks seeded by this track's id, queues
                            // all of them and starts at index 0. Album title, artist name, cover
                            // and duration are each set only when present in the JSON.
                            TIDALSession.getPostTracksRadio(new TIDALCallBack.TIDALResponseCallback() {
                                @Override
                                public void onResponse(String res) {
                                    if(getActivity() != null && res != null){
                                        try {
                                            JSONObject jsonObject = new JSONObject(res);
                                            JSONArray jsonArray = jsonObject.getJSONArray("items");
                                            ArrayList<ContentItem> arrContents = new ArrayList<>();
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject jsonChiled = jsonArray.getJSONObject(i);
                                                ContentItem itemTrack = new ContentItem();
                                                itemTrack.setLocalMode(6);
                                                itemTrack.setItemClass(8);
                                                if(!jsonChiled.getJSONObject("album").isNull("title"))
                                                    itemTrack.setAlbum(jsonChiled.getJSONObject("album").getString("title"));
                                                if(!jsonChiled.getJSONObject("artist").isNull("name"))
                                                    itemTrack.setArtist(jsonChiled.getJSONObject("artist").getString("name"));
                                                itemTrack.setTitle(jsonChiled.getString("title"));
                                                String imageUrl = null;
                                                if(!jsonChiled.getJSONObject("album").isNull("cover")) {
                                                    String _imageUrl = jsonChiled.getJSONObject("album").getString("cover");
                                                    if (_imageUrl != null && _imageUrl.length() != 0) {
                                                        imageUrl = _imageUrl.replace("-", "/");
                                                        imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/320x320.jpg";
                                                        itemTrack.setAlbumArt(imageUrl);
                                                        itemTrack.setAlbumArtUri(imageUrl);
                                                    }
                                                }
                                                if(!jsonChiled.isNull("duration"))
                                                    itemTrack.setDuration(TIDALSession.getDuration(jsonChiled.getString("duration")));
                                                itemTrack.setId(jsonChiled.getString("id"));
                                                arrContents.add(itemTrack);
                                            }
                                            // return leaves only this callback; an empty radio
                                            // list queues and plays nothing.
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
                            }, item.getId(), 100, MainActivity.tidal_countryCode);
                            break;

                        case 45058:     // track info
                            // Opens the description screen for this track with nTidalType 2,
                            // marking that another screen was opened.
                            bViewShow = true;
                            TIDAL_Description description = new TIDAL_Description();
                            Bundle argsinfo = new Bundle();
                            argsinfo.putString("strNaviTitle", item.getTitle());
                            argsinfo.putString("strUUID", item.getId());
                            argsinfo.putInt("nTidalType", 2);
                            description.setArguments(argsinfo);
                            ((BaseContainerFragment)getParentFragment()).replaceFragment(description, true);
                            break;

                        case 45059:     // go to artist
                            // Looks up the artist with type 3 to get a picture. It builds a
                            // 640x428 address from the picture when present and sets null
                            // otherwise, then posts the result as 45059 so the handler opens the
                            // artist screen.
                            TIDALSession.getPostDescription(new TIDALCallBack.TIDALResponseCallback() {
                                @Override
                                public void onResponse(String res) {
                                    if(getActivity() != null && res != null) {
                                        try {
                                            JSONObject jsonTrack = new JSONObject(res);
                                            TIDALItem cellItem = new TIDALItem();
                                            cellItem.setArtist_name(item.getArtist_name());
                                            cellItem.setArtist_id(item.getArtist_id());
                                            String imageUrl = null;
                                            if(!jsonTrack.isNull("picture")) {
                                                String _imageUrl = jsonTrack.getString("picture");
                                                if (_imageUrl != null && _imageUrl.length() != 0) {
                                                    imageUrl = _imageUrl.replace("-", "/");
                                                    imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/640x428.jpg";
                                                    cellItem.setCover(imageUrl);
                                                }else{
                                                    cellItem.setCover(null);
                                                }
                                            }else{
                                                cellItem.setCover(null);
                                            }
                                            Message msg = new Message();
                                            msg.what = 45059;
                                            msg.obj = cellItem;
                                            mMainHandler.sendMessage(msg);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }, 3, item.getArtist_id(), MainActivity.tidal_countryCode);
                            break;

                        case 45060:     // go to album
                            // Opens the album view from the track's own album id, title and cover,
                            // with the same 640x640 cover address as an album cell tap.
                            bViewShow = true;
                            TIDAL_FinalView newFinal = new TIDAL_FinalView();
                            Bundle args = new Bundle();
                            args.putString("strNaviTitle", item.getAlbum_title());
                            args.putString("strUUID", item.getAlbum_id());
                            args.putInt("nTidalType", 1);
                            String imageUrl = null;
                            String _imageUrl = item.getAlbum_cover();
                            if (_imageUrl != null && _imageUrl.length() != 0) {
                                imageUrl = _imageUrl.replace("-", "/");
                                imageUrl = "http://resources.wimpmusic.com/images/"  + imageUrl + "/640x640.jpg";
                                args.putString("strAlbumArt", imageUrl);
                            }
                            newFinal.setArguments(args);
                            ((BaseContainerFragment)getParentFragment()).replaceFragment(newFinal, true);
                            break;

                        // Removes the track when it is already a favorite (NOTICE arg1 0) and adds
                        // it otherwise (arg1 1). Type 2 matches the track favorites the check
                        // used, and a failed request posts nothing.
                        case 720905:     // favorite
                            if(bFavorite){
                                TIDALSession.getPostFavoriteDelete(new TIDALCallBack.TIDALResponseBooleanCallback() {
                                    @Override
                                    public void onResponse(boolean res) {
                                        if(res){
                                            Message msg = new Message();
                                            msg.what = NOTICE;
                                            msg.arg1 = 0;
                                            mMainHandler.sendMessage(msg);
                                        }
                                    }
                                }, 2, MainActivity.tidal_userId, item.getId(), MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
                            }else {
                                TIDALSession.getPostFavoriteAdd(new TIDALCallBack.TIDALResponseBooleanCallback() {
                                    @Override
                                    public void onResponse(boolean res) {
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

                        default:
                            break;
                    }
                    // Closes the menu after any choice, without waiting for the network callbacks.
                    AD.dismiss();
                }
            });
            AD.show();
            AD.setContentView(customView);
        }
    }

    /**
     * Fetches the user's favorites of the given type and path and checks by id whether item is
     * among them. The answer is posted as 47873, with arg1 1 when found and 0 otherwise, including
     * a null or empty list. Nothing is posted once the fragment has detached.
     */
    public void getPostFavoriteCheck(final TIDALItem item, int type, String usersid, String path, String seesionId, String country){
        TIDALSession.getPostTidalFavoriteCheck(new TIDALCallBack.TIDALResponseFavoriteCallback() {
            @Override
            public void onResponse(ArrayList<TIDALItem> res) {
                if(getActivity() != null) {
                    boolean bFavorite = false;
                    if (res != null) {
                        // The linear scan stops at the first id match. item.getId() must be
                        // non-null, since equals is called on it.
                        for (int i = 0; i < res.size(); i++) {
                            if (item.getId().equals(res.get(i).getId())) {
                                bFavorite = true;
                                break;
                            } else {
                                bFavorite = false;
                            }
                        }
                    } else {
                        bFavorite = false;
                    }
                    Message msg = new Message();
                    msg.what = 47873;
                    if(bFavorite){
                        msg.arg1 = 1;
                    }else{
                        msg.arg1 = 0;
                    }
                    msg.obj = item;
                    mMainHandler.sendMessage(msg);
                }
                }
        }, type, usersid, path, seesionId, country);
    }

    /**
     * Loads the first page. nTidalType 1 parses album objects into section-0 grid cells, and any
     * other value parses tracks into section-1 rows carrying album fields. Both paths append to
     * arrDiscovery, ask the handler to refresh, hide the overlay and clear bUpdatedBG. A null
     * response only hides the overlay. If the fragment is detached, nothing changes.
     */
    public void loadTableData(String path, int limit, int offset, String country) {
        final String _path = path;
        // nIndex is advanced before the request, so the next-page offset points past this range
        // whether or not the response arrives. Example: limit 20 from 0 leaves nIndex at 20.
        nIndex = nIndex + limit;
        if (nTidalType == 1) {
            TIDALSession.getPostMenuDiscovery(new TIDALCallBack.TIDALResponseCallback() {
                @Override
                public void onResponse(String res) {
                    if (getActivity() != null) {
                        if (res == null) {
                            DLog.e(TAG, "null");
                            // A null response adds no rows, but the overlay still hides so the
                            // screen does not stay on the spinner.
                            bProgressDisable = true;
                            getProgress();
                        } else {
                            ArrayList<TIDALItem> rows = new ArrayList<TIDALItem>();
                            DLog.d(TAG, ">> res : " + res + " \n");
                            try {
                                JSONObject jsonTrack = new JSONObject(res);
                                // Only the first page reads the total. loadRefreshTableData
                                // compares nIndex with this value to decide whether another page
                                // exists.
                                if(!jsonTrack.isNull("totalNumberOfItems"))
                                    totalNumberOfItems = Integer.parseInt(jsonTrack.getString("totalNumberOfItems"));
                                JSONArray jsonArray = jsonTrack.getJSONArray("items");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonChiled = jsonArray.getJSONObject(i);
                                    TIDALItem itemArtist = new TIDALItem();
                                    itemArtist.setSection(0);
                                    // getString throws JSONException for a missing key, which ends
                                    // the loop. The catch below still appends the rows parsed
                                    // before that item.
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
                                    // Artist subfields are optional, each set only when non-null;
                                    // a missing artist object itself still throws.
                                    if(!jsonChiled.getJSONObject("artist").isNull("id"))
                                        itemArtist.setArtist_id(jsonChiled.getJSONObject("artist").getString("id"));
                                    if(!jsonChiled.getJSONObject("artist").isNull("name"))
                                        itemArtist.setArtist_name(jsonChiled.getJSONObject("artist").getString("name"));
                                    if(!jsonChiled.getJSONObject("artist").isNull("type"))
                                        itemArtist.setArtist_type(jsonChiled.getJSONObject("artist").getString("type"));
                                    if (!jsonChiled.isNull("audioQuality")) itemArtist.setAudioQuality(jsonChiled.getString("audioQuality"));
                                    if (!jsonChiled.isNull("explicit")) itemArtist.setExplicit(jsonChiled.getString("explicit"));
                                    rows.add(itemArtist);
                                }
                                addDiscoveryRows(rows);
                                // The handler may not exist yet if the response came before
                                // onCreateView. The adapter created there still reads the appended
                                // rows.
                                if(mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                                bProgressDisable = true;
                                getProgress();
                                // Clearing the guard lets the scroll listener request the next
                                // page.
                                bUpdatedBG = false;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Keeps the rows parsed before the failing item and hides the
                                // overlay, the same end state as success apart from the extra
                                // handler refresh.
                                addDiscoveryRows(rows);
                                bProgressDisable = true;
                                getProgress();
                                bUpdatedBG = false;
                            }
                        }
                    }
                }
            }, _path, limit, offset, country);
        } else {
            TIDALSession.getPostMenuDiscovery(new TIDALCallBack.TIDALResponseCallback() {
                @Override
                public void onResponse(String res) {
                    if (getActivity() != null) {
                        if (res == null) {
                                DLog.e(TAG, "null");
                                bProgressDisable = true;
                                getProgress();
                            } else {
                                ArrayList<TIDALItem> rows = new ArrayList<TIDALItem>();
                                DLog.d(TAG, ">> res : " + res + " \n");
                                try {
                                    JSONObject jsonTrack = new JSONObject(res);
                                    if(!jsonTrack.isNull("totalNumberOfItems"))
                                        totalNumberOfItems = Integer.parseInt(jsonTrack.getString("totalNumberOfItems"));
                                    JSONArray jsonArray = jsonTrack.getJSONArray("items");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonChiled = jsonArray.getJSONObject(i);
                                        TIDALItem itemArtist = new TIDALItem();
                                        // Tracks go in section 1: full-width rows whose taps the
                                        // handler's case 1 turns into a play queue.
                                        itemArtist.setSection(1);
                                        itemArtist.setId(jsonChiled.getString("id"));
                                        itemArtist.setTitle(jsonChiled.getString("title"));
                                        itemArtist.setDuration(jsonChiled.getString("duration"));
                                        itemArtist.setStreamReady(jsonChiled.getString("streamReady"));
                                        itemArtist.setStreamStartDate(jsonChiled.getString("streamStartDate"));
                                        itemArtist.setAllowStreaming(jsonChiled.getString("allowStreaming"));
                                        itemArtist.setPremiumStreamingOnly(jsonChiled.getString("premiumStreamingOnly"));
                                        itemArtist.setVersion(jsonChiled.getString("version"));
                                        itemArtist.setUrl(jsonChiled.getString("url"));
                                        itemArtist.setExplicit(jsonChiled.getString("explicit"));
                                        itemArtist.setPopularity(jsonChiled.getString("popularity"));
                                        if(!jsonChiled.getJSONObject("artist").isNull("id"))
                                            itemArtist.setArtist_id(jsonChiled.getJSONObject("artist").getString("id"));
                                        if(!jsonChiled.getJSONObject("artist").isNull("name"))
                                            itemArtist.setArtist_name(jsonChiled.getJSONObject("artist").getString("name"));
                                        if(!jsonChiled.getJSONObject("artist").isNull("type"))
                                            itemArtist.setArtist_type(jsonChiled.getJSONObject("artist").getString("type"));
                                        // Album id, title and cover are kept so the row can show
                                        // album art and the menu can open the album.
                                        if(!jsonChiled.getJSONObject("album").isNull("id"))
                                            itemArtist.setAlbum_id(jsonChiled.getJSONObject("album").getString("id"));
                                        if(!jsonChiled.getJSONObject("album").isNull("title"))
                                            itemArtist.setAlbum_title(jsonChiled.getJSONObject("album").getString("title"));
                                        if(!jsonChiled.getJSONObject("album").isNull("cover"))
                                            itemArtist.setAlbum_cover(jsonChiled.getJSONObject("album").getString("cover"));
                                        if (!jsonChiled.isNull("audioQuality")) itemArtist.setAudioQuality(jsonChiled.getString("audioQuality"));
                                        if (!jsonChiled.isNull("explicit")) itemArtist.setExplicit(jsonChiled.getString("explicit"));
                                        rows.add(itemArtist);
                                    }
                                    addDiscoveryRows(rows);
                                    if(mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                                    bProgressDisable = true;
                                    getProgress();
                                    bUpdatedBG = false;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    addDiscoveryRows(rows);
                                    bProgressDisable = true;
                                    getProgress();
                                    bUpdatedBG = false;
                                }
                        }
                    }
                }
            }, _path, limit, offset, country);
        }
    }

    /**
     * Loads the page after nIndex while the reported total exceeds it, advancing nIndex by limit
     * before the request. Example with total 75: offset 20 moves nIndex to 70, offset 70 moves it
     * to 120, and after that this does nothing.
     */
    public void loadRefreshTableData(int limit, int offset) {
        // When no items remain, nothing is sent, and bUpdatedBG, set by the caller, stays true.
        if (totalNumberOfItems > nIndex) {
            nIndex = nIndex + limit;
            if (nTidalType == 1) {
                TIDALSession.getPostMenuDiscovery(new TIDALCallBack.TIDALResponseCallback() {
                    @Override
                    public void onResponse(String res) {
                        if (getActivity() != null) {
                            if (res == null) {
                                DLog.e(TAG, "null");
                                // A null response clears only the guard, so reaching the end of
                                // the list can request again; the overlay is not touched.
                                bUpdatedBG = false;
                            } else {
                                ArrayList<TIDALItem> rows = new ArrayList<TIDALItem>();
                                DLog.d(TAG, ">> res : " + res + " \n");
                                try {
                                    JSONObject jsonTrack = new JSONObject(res);
                                    JSONArray jsonArray = jsonTrack.getJSONArray("items");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonChiled = jsonArray.getJSONObject(i);
                                        TIDALItem itemArtist = new TIDALItem();
                                        itemArtist.setSection(0);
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
                                        if(!jsonChiled.getJSONObject("artist").isNull("id"))
                                            itemArtist.setArtist_id(jsonChiled.getJSONObject("artist").getString("id"));
                                        if(!jsonChiled.getJSONObject("artist").isNull("name"))
                                            itemArtist.setArtist_name(jsonChiled.getJSONObject("artist").getString("name"));
                                        if(!jsonChiled.getJSONObject("artist").isNull("type"))
                                            itemArtist.setArtist_type(jsonChiled.getJSONObject("artist").getString("type"));
                                        if (!jsonChiled.isNull("audioQuality")) itemArtist.setAudioQuality(jsonChiled.getString("audioQuality"));
                                        if (!jsonChiled.isNull("explicit")) itemArtist.setExplicit(jsonChiled.getString("explicit"));
                                        rows.add(itemArtist);
                                    }
                                    addDiscoveryRows(rows);
                                    mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                                    bProgressDisable = true;
                                    getProgress();
                                    bUpdatedBG = false;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    addDiscoveryRows(rows);
                                    bUpdatedBG = false;
                                    bProgressDisable = true;
                                    getProgress();
                                }
                            }
                        }
                    }
                }, path, limit, offset, MainActivity.tidal_countryCode);
            } else {
                TIDALSession.getPostMenuDiscovery(new TIDALCallBack.TIDALResponseCallback() {
                    @Override
                    public void onResponse(String res) {
                        if (getActivity() != null) {
                            if (res == null) {
                                DLog.e(TAG, "null");
                                bUpdatedBG = false;
                            } else {
                                ArrayList<TIDALItem> rows = new ArrayList<TIDALItem>();
                                DLog.d(TAG, ">> res : " + res + " \n");
                                try {
                                    JSONObject jsonTrack = new JSONObject(res);
                                    JSONArray jsonArray = jsonTrack.getJSONArray("items");

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonChiled = jsonArray.getJSONObject(i);
                                        TIDALItem itemArtist = new TIDALItem();
                                        itemArtist.setSection(1);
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
                                        if(!jsonChiled.getJSONObject("artist").isNull("id"))
                                            itemArtist.setArtist_id(jsonChiled.getJSONObject("artist").getString("id"));
                                        if(!jsonChiled.getJSONObject("artist").isNull("name"))
                                            itemArtist.setArtist_name(jsonChiled.getJSONObject("artist").getString("name"));
                                        if(!jsonChiled.getJSONObject("artist").isNull("type"))
                                            itemArtist.setArtist_type(jsonChiled.getJSONObject("artist").getString("type"));
                                        if(!jsonChiled.getJSONObject("album").isNull("id"))
                                            itemArtist.setAlbum_id(jsonChiled.getJSONObject("album").getString("id"));
                                        if(!jsonChiled.getJSONObject("album").isNull("title"))
                                            itemArtist.setAlbum_title(jsonChiled.getJSONObject("album").getString("title"));
                                        if(!jsonChiled.getJSONObject("album").isNull("cover"))
                                            itemArtist.setAlbum_cover(jsonChiled.getJSONObject("album").getString("cover"));
                                        if (!jsonChiled.isNull("audioQuality")) itemArtist.setAudioQuality(jsonChiled.getString("audioQuality"));
                                        if (!jsonChiled.isNull("explicit")) itemArtist.setExplicit(jsonChiled.getString("explicit"));
                                        rows.add(itemArtist);
                                    }
                                    addDiscoveryRows(rows);
                                    mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                                    bProgressDisable = true;
                                    getProgress();
                                    bUpdatedBG = false;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    addDiscoveryRows(rows);
                                    bProgressDisable = true;
                                    getProgress();
                                    bUpdatedBG = false;
                                }
                            }
                        }
                    }
                }, path, limit, offset, MainActivity.tidal_countryCode);
            }
        }
    }

    /**
     * Appends on the UI thread because the adapter, the span lookup and the click handlers read
     * arrDiscovery there; the list change and the notify run together in one posted task. If the
     * fragment is detached, the rows are dropped.
     */
    private void addDiscoveryRows(final ArrayList<TIDALItem> rows) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    arrDiscovery.addAll(rows);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Applies bProgressDisable to the overlay on the UI thread: true hides it, false shows it.
     * Before onCreateView the overlay is null and nothing happens, which is why onCreateView calls
     * this again.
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
     * Sets up the top bar for this screen: back and menu buttons on the left, the title from the
     * arguments, the first right button hidden and the second used for search. It must run after
     * onCreateView has looked up these views.
     */
    public void initSkinNavibar() {
        mBtnNaviLeft1.setVisibility(View.VISIBLE);
        mBtnNaviLeft1.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
        mBtnNaviLeft2.setVisibility(View.VISIBLE);
        mBtnNaviLeft2.setBackgroundResource(R.drawable.selector_topnavi_btn_menu);
        mTxtNaviTitle.setText(strNaviTitle);
        mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);
        mBtnNaviRight1.setVisibility(View.GONE);
        mBtnNaviRight2.setVisibility(View.VISIBLE);
        mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_search);
        mBtnNaviRight2.setText(R.string.search_hint);

        mBtnNaviLeft1.setOnClickListener(onBackClickListener);
        mBtnNaviLeft2.setOnClickListener(onMenuClickListener);
        mBtnNaviRight2.setOnClickListener(onSearchClickListner);
    }

    /**
     * Back is handled by MainActivity, which receives BACK_FRAGMENTVIEW on its handler.
     */
    private View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
        }
    };

    /**
     * Posts TIDAL_MENU_OFEN to MainActivity's handler, which owns the side menu.
     */
    private View.OnClickListener onMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MainActivity.mMainHandler.sendEmptyMessage(MainActivity.TIDAL_MENU_OFEN);
        }
    };

    private View.OnClickListener onSearchClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            createNewSearch();
        }
    };

    /**
     * Prompts for a search term and opens TIDAL_Search with it. The title keeps the raw text,
     * while strPath gets the form encoded by TIDALSession.getEncodeURLComponent. An empty term
     * closes the prompt and shows a notice.
     */
    protected void createNewSearch() {
        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        final AlertDialog AD = ADB.create();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View customView = inflater.inflate(R.layout.layout_dialog_deezer, null);
        final EditText input = (EditText) customView.findViewById(R.id.dialog_playlist_edittext);
        final TextView title = (TextView) customView.findViewById(R.id.dialog_playlist_title);
        title.setText(R.string.search_hint);
        Button postiButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_positive);
        Button negativeButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_negative);

        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Editable E = input.getText();
                    String UserInputString = E.toString();
                    if (!UserInputString.equals("") && UserInputString != null) {
                        // Marks that another screen is opening, so the overlay stays hidden when
                        // the user comes back.
                        bViewShow = true;
                        String _UserInputString = TIDALSession.getEncodeURLComponent(UserInputString);
                        TIDAL_Search search = new TIDAL_Search();
                        Bundle args = new Bundle();
                        args.putString("strNaviTitle", "Search:"+UserInputString);
                        args.putString("strPath", _UserInputString);
                        search.setArguments(args);
                        ((BaseContainerFragment)getParentFragment()).replaceFragment(search, true);
                        AD.dismiss();
                    } else {
                        AD.dismiss();
                        setTitleMessageDialog(R.string.notice, R.string.please_enter_search_name);
                    }
                }
                return false;
            }
        });

        // Same flow as the Done action above, so both submit paths must stay in step.
        postiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Editable E = input.getText();
                String UserInputString = E.toString();
                if (!UserInputString.equals("") && UserInputString != null) {
                    bViewShow = true;
                    String _UserInputString = TIDALSession.getEncodeURLComponent(UserInputString);
                    TIDAL_Search search = new TIDAL_Search();
                    Bundle args = new Bundle();
                    args.putString("strNaviTitle", "Search:"+UserInputString);
                    args.putString("strPath", _UserInputString);
                    search.setArguments(args);
                    ((BaseContainerFragment)getParentFragment()).replaceFragment(search, true);
                    AD.dismiss();
                } else {
                    AD.dismiss();
                    setTitleMessageDialog(R.string.notice, R.string.please_enter_search_name);
                }
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AD.dismiss();
            }
        });

        AD.show();
        AD.setContentView(customView);
        AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Shows a one-button notice built from the given string resources. It posts to the UI thread
     * so it can be called from any thread, and does nothing once the fragment has detached.
     */
    public void setTitleMessageDialog(final int title, final int message) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
                    final AlertDialog AD = ADB.create();
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View customView = inflater.inflate(R.layout.layout_dialog_common_deezerlist, null);
                    final TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
                    final TextView messageTextView = (TextView) customView.findViewById(R.id.dialog_list_message);
                    messageTextView.setVisibility(View.VISIBLE);
                    messageTextView.setGravity(Gravity.CENTER);
                    Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);
                    cancelBtn.setText(R.string.ok);
                    titleTextView.setText(title);
                    messageTextView.setText(message);
                    titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
                    cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);
                    messageTextView.setTypeface(MainActivity.SYSTEM_FONT);
                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AD.dismiss();
                        }
                    });
                    AD.show();
                    AD.setContentView(customView);
                }
            });
        }
    }
}
