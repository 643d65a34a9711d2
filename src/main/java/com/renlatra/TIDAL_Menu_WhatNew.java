/*
 * Builds a two-column "What's New" screen that lists new playlists, albums and tracks in one
 * RecyclerView, and routes taps to detail screens, playback and per-track menus. onCreate starts a
 * chain of three requests, playlists then albums then tracks. Each step appends a header row and
 * its items to arrWhatNew through addWhatNewRows, and the tracks step hides the loading spinner
 * when the chain ends. Adapter clicks, network callbacks and dialogs become Message objects posted
 * to mMainHandler, whose switch on msg.what does the navigation, queueing and dialog work. The
 * section number stored on each TIDALItem (-1 header, 0 playlist, 1 album, 2 track) drives span
 * size, view type, holder layout and click routing alike, so all four must agree.
 */
package com.renlatra;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvovan.ContentItem;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.browser.Browser;
import com.ixvetor.fragment.BaseContainerFragment;
import com.squareup.picasso.Picasso;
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
 * A support-library Fragment that must sit inside a BaseContainerFragment. Every navigation branch
 * below casts getParentFragment() to that type and calls replaceFragment(..., true), so hosting it
 * anywhere else throws ClassCastException on the first tap that navigates.
 */
public class TIDAL_Menu_WhatNew extends Fragment {
    private static final String TAG = TIDAL_Menu_WhatNew.class.getSimpleName();

    /**
     * Private message codes for mMainHandler. They must differ from every other msg.what the
     * handler's switch accepts (0, 1, 2, -2, 47872, 47873, 45059 and
     * TIDALSession.TIDAL_PLAYLISTS_LIST_ADD). If two codes were equal, one case would receive the
     * other's messages and cast msg.obj to the wrong type.
     */
    private static final int NOTIFYDATASETCHANGED = 43776;
    private static final int NOTICE = 43777;

    private Button mBtnNaviLeft1, mBtnNaviLeft2, mBtnNaviRight1;
    private Button mBtnNaviRight2 = null;
    private TextView mTxtNaviTitle = null;
    private ViewGroup mViewGroup = null;

    /**
     * The grid that shows arrWhatNew. It is looked up anew in every onCreateView and given a fresh
     * adapter and layout manager each time the view is rebuilt.
     */
    private RecyclerView recyclerview = null;
    private FrameLayout mProgressLoading = null;

    /**
     * When true, getProgress hides mProgressLoading; when false, it shows it. Only onCreateView
     * and getTracks write it. It becomes true once the request chain ends in getTracks, or when
     * onCreateView finds the list already filled or the Browser.bTidalProgress flag set. After
     * that it stays true for the life of the fragment instance.
     */
    private boolean bProgressDisable = false;

    /**
     * Created in onCreateView with the no-argument Handler constructor, so it dispatches on the
     * thread that built the view, the main thread. Network callbacks and click listeners post here
     * instead of touching views or fragments directly. It stays null until the first onCreateView,
     * which is why the load chain checks it before sending NOTIFYDATASETCHANGED.
     */
    public Handler mMainHandler = null;

    /**
     * The single backing list for the grid. It is created once in onCreate and kept across view
     * rebuilds, so returning to this screen shows the fetched rows again without a new request.
     * Rows enter only through addWhatNewRows, in chain order: the playlists block, then the albums
     * block, then the tracks block. The span lookup, the adapter and the holder click listener all
     * index into it by position.
     */
    private ArrayList<TIDALItem> arrWhatNew = null;
    /**
     * Replaced by a new instance in every onCreateView. Because the adapter reads arrWhatNew
     * directly, each new instance sees the same rows. addWhatNewRows and the NOTIFYDATASETCHANGED
     * case notify whichever instance the field holds at that moment.
     */
    private TIDAL_Menu_WhatNewAdapter adapter = null;

    /**
     * Half of MainActivity.screenWidth, set in onCreateView. onBindViewHolder sizes playlist and
     * album cells from it. For example, a 1080-pixel-wide screen gives colWidth 540.
     */
    int colWidth = 0;

    /**
     * Set true just before this fragment is replaced by a detail, artist, list or search screen.
     * When the container brings this fragment back and onCreateView runs again, the spinner is
     * hidden at once instead of waiting for a chain that already ended. It is cleared only in
     * onCreate.
     */
    private boolean bViewShow = false;
    LinearLayout viewSize = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list and the adapter are created here, not in onCreateView, because the chain
        // started at the end of this method can deliver rows before any view exists.
        // addWhatNewRows needs both to be non-null, even when no RecyclerView has been built yet.
        arrWhatNew = new ArrayList<TIDALItem>();
        adapter = new TIDAL_Menu_WhatNewAdapter();

        bViewShow = false;

        // Sends the STOPACTIVITY code to Browser.UIHandler, only when that static handler is
        // non-null. Nothing is sent otherwise.
        if (Browser.class != null) {
            if (Browser.UIHandler != null) {
                Browser.UIHandler.sendEmptyMessage(Browser.STOPACTIVITY);
            }
        }

        // Starts the load chain. The playlists request uses limit 4; its callback calls getAlbums
        // with limit 4, and that callback calls getTracks with limit 10. The requests run one
        // after another, never in parallel, so sections land in the list in a fixed order. Each
        // step starts its successor only while getActivity() is non-null, so a fragment that
        // detaches mid-chain stops the remaining requests.
        getPlaylists("playlists", 4, MainActivity.tidal_countryCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // container itself. Attaching here as well would add it twice.
        mViewGroup = (ViewGroup) inflater.inflate(R.layout.layout_tidal_normal_norecyclerview_drawer, container, false);

        mBtnNaviLeft1 = (Button) mViewGroup.findViewById(R.id.btn_left1_navibar);
        mBtnNaviLeft2 = (Button) mViewGroup.findViewById(R.id.btn_left2_navibar);
        mBtnNaviRight1 = (Button) mViewGroup.findViewById(R.id.btn_right1_navibar);
        mBtnNaviRight2 = (Button) mViewGroup.findViewById(R.id.btn_right2_navibar);
        mTxtNaviTitle = (TextView) mViewGroup.findViewById(R.id.txt_center_navibar);

        mProgressLoading = (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);

        recyclerview = (RecyclerView) mViewGroup.findViewById(R.id.recycler_view);
        // Fixed size tells RecyclerView that adapter changes do not alter the RecyclerView's own
        // bounds. It can then skip a full relayout of its parent when rows are appended.
        recyclerview.setHasFixedSize(true);
        recyclerview.setFocusable(false);

        colWidth = MainActivity.screenWidth/2;

        // Two spans per row. The span lookup below lets playlist and album cells sit side by side,
        // two per row, while headers and track rows fill the whole width.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        gridLayoutManager.setAutoMeasureEnabled(true);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position) {
                // Defaults to the full width of 2 spans; only sections 0 and 1 drop to 1. For
                // [header, playlist, playlist, playlist, header, ...] the spans are 2, 1, 1, 1, 2.
                // The first two playlists share a row, the third sits alone on the next row, and
                // the next header starts a new row because it needs both spans. position must be
                // valid in arrWhatNew, which holds because the adapter's count comes from the same
                // list.
                int _return = 2;

                TIDALItem item = arrWhatNew.get(position);
                if(item.getSection() != -1) {
                    if (item.getSection() == 0) {
                        _return = 1;
                    } else if (item.getSection() == 1) {
                        _return = 1;
                    }
                }
                return _return;
            }
        });

        recyclerview.setLayoutManager(gridLayoutManager);

        initSkinNavibar();

        // First build: show the spinner, unless Browser.bTidalProgress asks to hide it. getTracks
        // hides it once the chain ends. On a rebuilt view, or when the chain ended first, the list
        // is already filled, so the spinner is hidden at once.
        if(!bViewShow && !bProgressDisable){
            bProgressDisable = false;
            getProgress();

            if(Browser.bTidalProgress){
                bProgressDisable = true;
                getProgress();
            }
        }else{
            bProgressDisable = true;
            getProgress();
        }

        // A new adapter on every view build. The instance from onCreate or from a previous build
        // is dropped, but arrWhatNew keeps its rows, so a rebuilt view shows them immediately.
        adapter = new TIDAL_Menu_WhatNewAdapter();
        recyclerview.setAdapter(adapter);

        // Central dispatcher for everything that touches views or navigation. Item clicks send 0,
        // 1 or 2, MORE sends -2 and the info button sends 47872. The favourite check sends 47873,
        // the playlist fetch TIDAL_PLAYLISTS_LIST_ADD and the artist lookup 45059; toasts use
        // NOTICE and list refreshes NOTIFYDATASETCHANGED. Codes without a case fall through the
        // switch and are ignored.
        mMainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Playlist cell tapped. Opens TIDAL_FinalView with nTidalType 0, the playlist
                    // uuid as strUUID and, when the row has an image id, a 480x320 image URL. The
                    // getActivity() check drops messages delivered after the fragment has left its
                    // activity.
                    case 0: {
                        if(getActivity() != null) {
                            TIDALItem cellItem = (TIDALItem) msg.obj;
                            if(cellItem != null) {
                                bViewShow = true;

                                TIDAL_FinalView newFinal = new TIDAL_FinalView();
                                Bundle args = new Bundle();
                                args.putString("strNaviTitle", cellItem.getTitle());
                                args.putString("strUUID", cellItem.getUuid());
                                args.putInt("nTidalType", 0);

                                // Image URLs are built by turning each '-' in the id into '/' and
                                // wrapping the result in the fixed image base path plus a size
                                // file name. For an id "aa-bb-cc" the tail becomes
                                // "aa/bb/cc/480x320.jpg". A null or empty id leaves strAlbumArt
                                // out of the bundle, so the next screen gets no such key.
                                String _imageUrl = cellItem.getImage();
                                if(_imageUrl != null && _imageUrl.length() != 0) {
                                    String imageUrl = _imageUrl.replace("-", "/");
                                    imageUrl = "http://resources.wimpmusic.com/images/"+imageUrl+"/480x320.jpg";
                                    args.putString("strAlbumArt", imageUrl);
                                }

                                newFinal.setArguments(args);
                                ((BaseContainerFragment)getParentFragment()).replaceFragment(newFinal, true);
                            }
                        }
                    }
                    break;

                    // Album cell tapped. Works like the playlist case but uses getId() instead of
                    // getUuid() as strUUID, nTidalType 1, and the cover id at 640x640.
                    case 1: {
                        if(getActivity() != null) {
                            TIDALItem cellItem = (TIDALItem) msg.obj;
                            if(cellItem != null) {
                                bViewShow = true;

                                TIDAL_FinalView newFinal = new TIDAL_FinalView();
                                Bundle args = new Bundle();
                                args.putString("strNaviTitle", cellItem.getTitle());
                                args.putString("strUUID", cellItem.getId());
                                args.putInt("nTidalType", 1);

                                String _imageUrl = cellItem.getCover();
                                if(_imageUrl != null && _imageUrl.length() != 0) {
                                    String imageUrl = _imageUrl.replace("-", "/");
                                    imageUrl = "http://resources.wimpmusic.com/images/"+imageUrl+"/640x640.jpg";
                                    args.putString("strAlbumArt", imageUrl);
                                }
                                newFinal.setArguments(args);
                                ((BaseContainerFragment)getParentFragment()).replaceFragment(newFinal, true);
                            }
                        }
                    }
                    break;

                    // Track row tapped. Rebuilds a play queue from every section-2 row in
                    // arrWhatNew whose getStreamReady() is true, then starts playback at the
                    // tapped track. Rows that are not stream-ready are skipped, so queue positions
                    // can differ from list positions.
                    case 2: {
                        if(getActivity() != null) {
                            TIDALItem cellItem = (TIDALItem) msg.obj;

                            // Stays 0 when the tapped track is not in the queue, for instance
                            // because it is not stream-ready; playback then starts at the first
                            // queued track. Example: tracks A (ready), B (not ready) and C (ready)
                            // give the queue [A, C]. Tapping C yields playIndex 1, while tapping B
                            // leaves 0 and plays A.
                            int playIndex = 0;
                            ArrayList<ContentItem> arrContents = new ArrayList<ContentItem>();

                            if(cellItem != null) {
                                for (int i = 0; i < arrWhatNew.size(); i++) {
                                    TIDALItem cell = arrWhatNew.get(i);

                                    if (cell.getSection() == 2) {
                                        if (cell.getStreamReady()) {
                                            // The item class and local mode set here are the same
                                            // values the Track Radio branch of getTrackInfo uses,
                                            // so both paths give MainActivity the same kind of
                                            // ContentItem.
                                            ContentItem itemTrack = new ContentItem();
                                            itemTrack.setItemClass(8);
                                            itemTrack.setLocalMode(6);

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

                                            // Duration is converted by TIDALSession.getDuration
                                            // only when the row has one; otherwise the ContentItem
                                            // keeps its own default.
                                            if (cell.getDuration() != null) {
                                                itemTrack.setDuration(TIDALSession.getDuration(cell.getDuration()));
                                            }

                                            itemTrack.setId(cell.getId());

                                            arrContents.add(itemTrack);
                                        }
                                    }
                                }

                                // The tapped row is found by getId() string equality, not by list
                                // position, because skipped rows shift the indices. The first
                                // match wins.
                                for (int i = 0; i < arrContents.size(); i++) {
                                    if (cellItem.getId().equals(arrContents.get(i).getId())) {
                                        playIndex = i;
                                        break;
                                    }
                                }

                                // An empty queue, when no track row is stream-ready, sends
                                // nothing, so MainActivity's queue is left as it was. Otherwise
                                // playIndex is set before setQueueDataAdd, and QUEUE_SETTING is
                                // sent before STARTPLAY on the same handler. Messages sent this
                                // way are handled in order, so the queue is set up before the play
                                // request for the chosen ContentItem arrives.
                                if (!arrContents.isEmpty()) {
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
                    }
                    break;

                    // Delivers the playlist picker list built in getTrackInfo's "Add to Playlist"
                    // branch, with the track id in arg1. The dialog is created here, on the
                    // handler's thread, rather than in the network callback.
                    case TIDALSession.TIDAL_PLAYLISTS_LIST_ADD: {
                        ArrayList<TIDALItem> arrPlaylist = (ArrayList<TIDALItem>) msg.obj;
                        getPlaylistAdd(arrPlaylist, msg.arg1);
                    }
                    break;

                    // MORE tapped on a section header. Opens TIDAL_Menu_WhatNew_ViewPager with a
                    // title and nTidalType 0, 1 or 2, chosen by the header's section constant. Any
                    // header that is neither playlists nor albums takes the tracks branch.
                    case -2: {
                        TIDALItem objMore = (TIDALItem)msg.obj;

                        if(objMore != null) {
                            bViewShow = true;

                            if(objMore.getSectionHeader() == TIDALItem.SECTIONHEADER_PLAYLISTS) {
                                TIDAL_Menu_WhatNew_ViewPager newFinal = new TIDAL_Menu_WhatNew_ViewPager();
                                Bundle args = new Bundle();
                                args.putString("strNaviTitle", "What's New : Playlists");
                                args.putInt("nTidalType", 0);
                                newFinal.setArguments(args);
                                ((BaseContainerFragment)getParentFragment()).replaceFragment(newFinal, true);
                            }else if(objMore.getSectionHeader() == TIDALItem.SECTIONHEADER_ALBUMS){
                                TIDAL_Menu_WhatNew_ViewPager newFinal = new TIDAL_Menu_WhatNew_ViewPager();
                                Bundle args = new Bundle();
                                args.putString("strNaviTitle", "What's New : Albums");
                                args.putInt("nTidalType", 1);
                                newFinal.setArguments(args);
                                ((BaseContainerFragment)getParentFragment()).replaceFragment(newFinal, true);
                            }else{
                                TIDAL_Menu_WhatNew_ViewPager newFinal = new TIDAL_Menu_WhatNew_ViewPager();
                                Bundle args = new Bundle();
                                args.putString("strNaviTitle", "What's New : Tracks");
                                args.putInt("nTidalType", 2);
                                newFinal.setArguments(args);
                                ((BaseContainerFragment)getParentFragment()).replaceFragment(newFinal, true);
                            }
                        }
                    }
                    break;

                    // Track info button. The favourite state is fetched before the menu is shown,
                    // so the Favorite entry gets the right icon and action. It passes type 2 and
                    // the path "tracks" with the session user, session id and country; the reply
                    // comes back as code 47873.
                    case 47872: {
                        TIDALItem obj = (TIDALItem)msg.obj;
                        getPostFavoriteCheck(obj, 2, MainActivity.tidal_userId, "tracks", MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
                    }
                    break;

                    // arg1 1 means the track id was found in the favourites reply. getTrackInfo
                    // then shows the "on" icon, and choosing Favorite deletes instead of adding.
                    case 47873: {
                        TIDALItem obj = (TIDALItem)msg.obj;
                        if(msg.arg1 == 0){
                            getTrackInfo(obj, false);
                        }else{
                            getTrackInfo(obj, true);
                        }
                    }
                    break;

                    // Posted after each chain step and skipped once the fragment has detached.
                    // addWhatNewRows notifies as well, so this is an extra refresh.
                    case NOTIFYDATASETCHANGED: {
                        if(getActivity() != null){
                            adapter.notifyDataSetChanged();
                        }
                     }
                    break;

                    // arg1 0 shows the removed toast and 1 the added toast; other values show
                    // nothing. The early break keeps getString from running without an attached
                    // activity, where reaching resources throws IllegalStateException.
                    case NOTICE: {
                        if (getActivity() == null) break;
                        switch (msg.arg1) {
                            case 0: {
                                Toast.makeText(getActivity(), getString(R.string.vtuner_remove), Toast.LENGTH_SHORT).show();
                            }
                            break;

                            case 1: {
                                Toast.makeText(getActivity(), getString(R.string.vtuner_added), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        }
                    }
                    break;

                    // Opens the artist screen with the artist name and id from the track row and
                    // the picture URL built in the "Go to Artist" branch of getTrackInfo.
                    // strAlbumArt is null there when the artist has no picture. This code equals
                    // the menu id of that entry.
                    case 45059: {
                        TIDALItem item = (TIDALItem)msg.obj;
                        bViewShow = true;
                        TIDAL_Artists newFinal = new TIDAL_Artists();
                        Bundle args = new Bundle();
                        args.putString("strNaviTitle", item.getArtist_name());
                        args.putString("strUUID", item.getArtist_id());
                        args.putInt("nTidalType", 3);
                        args.putString("strAlbumArt", item.getCover());
                        newFinal.setArguments(args);
                        ((BaseContainerFragment)getParentFragment()).replaceFragment(newFinal, true);
                    }
                    break;
                }
            }
        };

        return mViewGroup;
    }

    /**
     * Shows the "add track to my playlist" picker built from _arr, whose first row is the
     * new-playlist entry and whose last row is the cancel entry; trackId is the track to add.
     * Picking an existing playlist fetches its ETag and item count, then posts the add. A
     * successful add shows the added toast through NOTICE arg1 1; a failed add shows nothing.
     */
    private void getPlaylistAdd( final ArrayList<TIDALItem> _arr, final int trackId){
        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        final AlertDialog AD = ADB.create();
        LayoutInflater li0 = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView0 = li0.inflate(R.layout.layout_dialog_tidal_addtoplaylist, null);

        TextView tiitleTextView = (TextView)customView0.findViewById(R.id.dialog_list_title);
        tiitleTextView.setText(R.string.deezer_add_track_to_my_playlist);

        ListView listView = (ListView)customView0.findViewById(R.id.dialog_list_listview);
        listView.setVisibility(View.VISIBLE);

        TIDALPlaylistAdapter albumArtAdapter = new TIDALPlaylistAdapter(getActivity(), _arr);
        listView.setAdapter(albumArtAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long lposition) {
                // _arr.get(position) relies on TIDALPlaylistAdapter showing _arr in the same
                // order, with no extra rows.
                final TIDALItem itemCell = _arr.get(position);

                // The picker reuses the section field as a role marker. Rows with
                // TIDAL_PLAYLISTS_LIST_NEW or TIDAL_PLAYLISTS_LIST_CANCEL are special, and any
                // other section, including the 1 given to the user's playlists in getTrackInfo,
                // goes to the default branch.
                switch(itemCell.getSection()){
                    case TIDALSession.TIDAL_PLAYLISTS_LIST_NEW:{
                        setCreateNewPlaylist(AD, itemCell, trackId);
                    }
                    break;

                    case TIDALSession.TIDAL_PLAYLISTS_LIST_CANCEL:{
                        AD.dismiss();
                    }
                    break;

                    // The ETag is fetched first because the add call takes it together with
                    // totalNumberOfItems. The calls are nested, so the add starts only after the
                    // ETag reply arrives. The chosen playlist's uuid fills both id positions of
                    // getPostPlaylistAdd.
                    default:{
                        TIDALSession.getPostPlaylistEtag(new TIDALCallBack.TIDALResponseEtagCallback() {
                            @Override
                            public void onResponse(String eTag, int totalNumberOfItems) {
                                TIDALSession.getPostPlaylistAdd(new TIDALCallBack.TIDALResponseBooleanCallback() {
                                    @Override
                                    public void onResponse(boolean res) {
                                        if(res){
                                            Message msg = new Message();
                                            msg.what = NOTICE;
                                            msg.arg1 = 1;
                                            mMainHandler.sendMessage(msg);
                                        }

                                    }
                                }, false, itemCell.getUuid(), itemCell.getUuid(), eTag, String.valueOf(trackId), totalNumberOfItems, MainActivity.tidal_sessionId,	MainActivity.tidal_countryCode);
                            }
                        }, itemCell.getUuid(), MainActivity.tidal_countryCode);
                    }
                    break;
                }

                // Runs after every branch, so the picker closes on any tap. The new-playlist
                // branch has already dismissed it in setCreateNewPlaylist, and dismissing a closed
                // dialog again has no effect. The default branch's requests keep running after the
                // picker closes.
                AD.dismiss();
            }
        });

        // show() comes before setContentView, so the custom view replaces the content the dialog
        // installs when it is first shown. With touch-outside cancel off, only a row tap or the
        // back key closes it.
        AD.show();
        AD.setContentView(customView0);
        AD.setCanceledOnTouchOutside(false);
    }

    /**
     * Closes the picker and opens a name dialog. A non-empty name creates a playlist for
     * MainActivity.tidal_userId, fetches the new playlist's ETag, and adds trackId to it. The
     * dialog closes when the add replies, whatever the result, and the added toast appears only on
     * success. A null uuid from the create call closes the dialog with no message, and an empty
     * name closes it and shows a notice asking for a name.
     */
    private void setCreateNewPlaylist(AlertDialog alert, final TIDALItem cellItem, final int trackId){
        if(alert != null) {
            alert.dismiss();
        }

        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        final AlertDialog AD = ADB.create();
        LayoutInflater li = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = li.inflate(R.layout.layout_dialog_playlist, null);

        final EditText input = (EditText)customView.findViewById(R.id.dialog_playlist_edittext);
        Button postiButton = (Button)customView.findViewById(R.id.dialog_playlist_btn_positive);
        Button negativeButton = (Button)customView.findViewById(R.id.dialog_playlist_btn_negative);

        postiButton.setText(R.string.new_);
        negativeButton.setText(R.string.cancel);

        // The keyboard's Done action and the positive button run the same create-and-add chain, so
        // a change to one must be mirrored in the other.
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    Editable E = input.getText();
                    String UserInputString = E.toString();

                    // Only a name of zero length is refused; a name made of spaces is not empty
                    // and is sent as typed.
                    if(!UserInputString.equals("") && UserInputString!=null){
                        TIDALSession.getPostUserCreatePlaylist(new TIDALCallBack.TIDALResponseUUIDCallback() {
                            @Override
                            public void onResponse(final String uuid) {
                                // A null uuid means the create call gave no playlist, so no ETag
                                // or add request follows.
                                if(uuid  == null){
                                    AD.dismiss();
                                }else{
                                    TIDALSession.getPostPlaylistEtag(new TIDALCallBack.TIDALResponseEtagCallback() {
                                        @Override
                                        public void onResponse(String eTag, int totalNumberOfItems) {
                                            TIDALSession.getPostPlaylistAdd(new TIDALCallBack.TIDALResponseBooleanCallback() {
                                                @Override
                                                public void onResponse(boolean res) {
                                                    if(res){
                                                        Message msg = new Message();
                                                        msg.what = NOTICE;
                                                        msg.arg1 = 1;
                                                        mMainHandler.sendMessage(msg);
                                                    }
                                                    AD.dismiss();
                                                }
                                            }, false, uuid, cellItem.getId(), eTag, String.valueOf(trackId), totalNumberOfItems, MainActivity.tidal_sessionId,	MainActivity.tidal_countryCode);
                                        }
                                    }, uuid, MainActivity.tidal_countryCode);
                                }
                            }
                        }, MainActivity.tidal_userId, UserInputString, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
                    }else{
                        AD.dismiss();
                        setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
                    }
                }
                // Returning false leaves the Done key to the editor's default handling as well.
                return false;
            }
        });

        postiButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {
                Editable E = input.getText();
                String UserInputString = E.toString();

                if(!UserInputString.equals("") && UserInputString!=null){
                    TIDALSession.getPostUserCreatePlaylist(new TIDALCallBack.TIDALResponseUUIDCallback() {
                        @Override
                        public void onResponse(final String uuid) {
                            if(uuid  == null){
                                AD.dismiss();
                            }else{
                                TIDALSession.getPostPlaylistEtag(new TIDALCallBack.TIDALResponseEtagCallback() {
                                    @Override
                                    public void onResponse(String eTag, int totalNumberOfItems) {
                                        TIDALSession.getPostPlaylistAdd(new TIDALCallBack.TIDALResponseBooleanCallback() {
                                            @Override
                                            public void onResponse(boolean res) {
                                                if(res){
                                                    Message msg = new Message();
                                                    msg.what = NOTICE;
                                                    msg.arg1 = 1;
                                                    mMainHandler.sendMessage(msg);
                                                }
                                                AD.dismiss();
                                            }
                                        }, false, uuid, cellItem.getId(), eTag, String.valueOf(trackId), totalNumberOfItems, MainActivity.tidal_sessionId,	MainActivity.tidal_countryCode);
                                    }
                                }, uuid, MainActivity.tidal_countryCode);
                            }
                        }
                    }, MainActivity.tidal_userId, UserInputString, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
                }else{
                    AD.dismiss();
                    setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
                }
            }
        });

        // Cancel only closes the dialog; no request is made.
        negativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AD.dismiss();
                return;
            }
        });

        // The same order as in the picker: show first, then setContentView, so the custom layout
        // replaces the built-in one.
        AD.show();
        AD.setContentView(customView);
        AD.setCanceledOnTouchOutside(false);

        // An AlertDialog window can carry FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM, which keep
        // the soft keyboard from attaching to an EditText added after creation. Clearing both and
        // requesting SOFT_INPUT_STATE_ALWAYS_VISIBLE lets the name field take focus and brings the
        // keyboard up at once.
        AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Shows the per-track action menu for item, a track row from arrWhatNew. bFavorite, supplied
     * through getPostFavoriteCheck, picks the Favorite icon and decides whether that entry deletes
     * or adds. The six entries are matched by menu id, not by position, so reordering arrItem
     * keeps each action with its label. Nothing is shown once the fragment has detached.
     */
    public void getTrackInfo(final TIDALItem item, boolean bFavorite){
        if(getActivity() != null) {
            AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
            final AlertDialog AD = ADB.create();
            LayoutInflater li = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = li.inflate(R.layout.alert_tidal_right_list, null);

            ListView lvRight = (ListView)customView.findViewById(R.id.lv_tidal_right);

            final ArrayList<RightSideViewController> arrItem = new ArrayList<RightSideViewController>();

            RightSideViewController menuItem = new RightSideViewController();

            // Favorite uses the id 720905 in both states; only the icon differs. The click branch
            // reads bFavorite again to choose delete or add.
            if(bFavorite){
                menuItem = new RightSideViewController(720905, R.drawable.list_ic_tidal_favorite_on, "Favorite");
            }else{
                menuItem = new RightSideViewController(720905, R.drawable.list_ic_tidal_favorite_off, "Favorite");
            }
            arrItem.add(menuItem);

            menuItem = new RightSideViewController(45056, R.drawable.selected_tidal_list_add_to_playlist, "Add to Playlist");
            arrItem.add(menuItem);

            menuItem = new RightSideViewController(45057, R.drawable.selected_tidal_list_radio, "Track Radio");
            arrItem.add(menuItem);

            menuItem = new RightSideViewController(45058, R.drawable.selected_tidal_list_trackinfo, "Track Info");
            arrItem.add(menuItem);

            menuItem = new RightSideViewController(45059, R.drawable.selected_tidal_list_go_to_artist, "Go to Artist");
            arrItem.add(menuItem);

            menuItem = new RightSideViewController(45060, R.drawable.selected_tidal_list_go_to_album, "Go to Album");
            arrItem.add(menuItem);

            RightSideViewControllerAdatper trackAdapter = new RightSideViewControllerAdatper(getActivity(), arrItem);
            lvRight.setAdapter(trackAdapter);
            lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    RightSideViewController cell = arrItem.get(position);
                    switch(cell.getMenuID()){
                        // Favourite toggle. A successful delete posts NOTICE arg1 0 and a
                        // successful add posts arg1 1; a failure shows nothing. The type 2 matches
                        // the one used in the favourite check. Nothing here refreshes the grid,
                        // since the cells show no favourite state.
                        case 720905: {
                            if (bFavorite) {
                                TIDALSession.getPostFavoriteDelete(new TIDALCallBack.TIDALResponseBooleanCallback() {
                                    @Override
                                    public void onResponse(boolean res) {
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
                                    @Override
                                    public void onResponse(boolean res) {
                                        if(res){
                                            Message msg = new Message();
                                            msg.what = NOTICE;
                                            msg.arg1 = 1;
                                            mMainHandler.sendMessage(msg);
                                        }
                                    }
                                }, 2, MainActivity.tidal_userId, item.getId(), MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
                            }
                        }
                        break;

                        // Track Radio. Calls getPostTracksRadio with the track's id, the value 100
                        // and the country, then replaces the play queue with the returned items
                        // and starts playback at index 0.
                        case 45057: {
                            TIDALSession.getPostTracksRadio(new TIDALCallBack.TIDALResponseCallback() {
                                @Override
                                public void onResponse(final String res) {
                                    if(getActivity() != null) {
                                        if (res != null) {
                                            try {
                                                // Each item must carry "album" and "artist" objects
                                                // plus "title" and "id". A missing one throws
                                                // JSONException, and because the try wraps the whole
                                                // loop, the entire radio list is abandoned, not just
                                                // that item.
                                                JSONArray jsonArray = new JSONObject(res).getJSONArray("items");

                                                ArrayList<ContentItem> arrContents = new ArrayList<ContentItem>();

                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    JSONObject jsonChiled = jsonArray.getJSONObject(i);

                                                    ContentItem itemTrack = new ContentItem();
                                                    itemTrack.setLocalMode(6);
                                                    itemTrack.setItemClass(8);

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

                                                // An empty "items" array leaves MainActivity's
                                                // current queue untouched. Otherwise QUEUE_SETTING
                                                // is sent before STARTPLAY, as in the track-tap
                                                // case.
                                                if (!arrContents.isEmpty()) {
                                                MainActivity.mQueueManager.playIndex = 0;
                                                MainActivity.mQueueManager.setQueueDataAdd(arrContents);
                                                MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);

                                                Message msg = new Message();
                                                msg.what = MainActivity.STARTPLAY;
                                                msg.obj = arrContents.get(0);
                                                MainActivity.mMainHandler.sendMessage(msg);
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }, item.getId(), 100, MainActivity.tidal_countryCode);
                        }
                        break;

                        // Add to Playlist. Fetches the user's own playlists with the arguments 999
                        // and 0, wraps them between a "new playlist" row and a cancel row, and
                        // hands the list to the handler, which opens getPlaylistAdd. No dialog
                        // appears if the reply is null or fails to parse.
                        case 45056: {
                            TIDALSession.getPostMenuMyPlaylists(new TIDALCallBack.TIDALResponseCallback() {
                                @Override
                                public void onResponse(final String res) {
                                    if(getActivity() != null) {
                                        if (res != null) {
                                            ArrayList<TIDALItem> arrPlaylistAdd = new ArrayList<TIDALItem>();

                                            TIDALItem item0 = new TIDALItem();
                                            item0.setSection(TIDALSession.TIDAL_PLAYLISTS_LIST_NEW);
                                            item0.setTitle(getString(R.string.queue_new_playlist));
                                            arrPlaylistAdd.add(item0);

                                            try {
                                                JSONArray jsonArray = new JSONObject(res).getJSONArray("items");

                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    JSONObject jsonChiled = jsonArray.getJSONObject(i);

                                                    TIDALItem itemPlayist = new TIDALItem();
                                                    // Existing playlists are marked with section 1 so
                                                    // the picker's click switch sends them to its
                                                    // default branch.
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
                                                // The track id travels in arg1 as an int, so it must
                                                // parse as a decimal integer within int range.
                                                // Otherwise Integer.parseInt throws
                                                // NumberFormatException inside this callback.
                                                msg.arg1 = Integer.parseInt(item.getId());
                                                msg.obj = arrPlaylistAdd;
                                                mMainHandler.sendMessage(msg);

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }, MainActivity.tidal_userId, "playlists", 999, 0, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
                        }
                        break;

                        // Track Info opens TIDAL_Description with the track title, the track id as
                        // strUUID and nTidalType 2. No request is made here.
                        case 45058: {
                            bViewShow = true;
                            TIDAL_Description description = new TIDAL_Description();
                            Bundle argsinfo = new Bundle();
                            argsinfo.putString("strNaviTitle", item.getTitle());
                            argsinfo.putString("strUUID", item.getId());
                            argsinfo.putInt("nTidalType", 2);
                            description.setArguments(argsinfo);
                            ((BaseContainerFragment)getParentFragment()).replaceFragment(description, true);
                        }
                        break;

                        // Go to Artist. Fetches the artist description by getArtist_id with type 3
                        // and builds a 640x428 URL from its "picture" field. It then posts code
                        // 45059 to the handler, which opens TIDAL_Artists. A null, missing or
                        // empty picture sends a null cover, and the name and id come from the
                        // track row, not the reply.
                        case 45059: {
                            TIDALSession.getPostDescription(new TIDALCallBack.TIDALResponseCallback() {
                                @Override
                                public void onResponse(String res) {
                                    if(getActivity() != null) {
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
                                                mMainHandler.sendMessage(msg);

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }, 3, item.getArtist_id(), MainActivity.tidal_countryCode);
                        }
                        break;

                        // Go to Album. Uses the album id, title and cover copied onto the track
                        // row in getTracks, with a 640x640 cover and nTidalType 1, matching an
                        // album-cell tap. Fields that were absent in the track's JSON stay unset.
                        case 45060: {
                            bViewShow = true;
                            TIDAL_FinalView newFinal = new TIDAL_FinalView();
                            Bundle args = new Bundle();
                            args.putString("strNaviTitle", item.getAlbum_title());
                            args.putString("strUUID", item.getAlbum_id());
                            args.putInt("nTidalType", 1);

                            String _imageUrl = item.getAlbum_cover();
                            if(_imageUrl != null && _imageUrl.length() != 0) {
                                String imageUrl = _imageUrl.replace("-", "/");
                                imageUrl = "http://resources.wimpmusic.com/images/"+imageUrl+"/640x640.jpg";
                                args.putString("strAlbumArt", imageUrl);
                            }
                            newFinal.setArguments(args);
                            ((BaseContainerFragment)getParentFragment()).replaceFragment(newFinal, true);
                        }
                        break;
                    }

                    // The menu closes after any choice. Asynchronous branches keep running after
                    // it has closed and report back through mMainHandler.
                    AD.dismiss();
                }
            });

            AD.show();
            AD.setContentView(customView);
        }
    }

    /**
     * Checks whether item is among the favourites returned by getPostTidalFavoriteCheck by
     * comparing ids, stopping at the first match. It then posts 47873 with item as obj and arg1 1
     * when found, or 0 when not found or when the reply is null, so the menu still opens. Nothing
     * is posted after the fragment detaches.
     */
    public void getPostFavoriteCheck(final TIDALItem item, int type, String usersid, String path, String seesionId, String country){
        TIDALSession.getPostTidalFavoriteCheck(new TIDALCallBack.TIDALResponseFavoriteCallback(){
            @Override
            public void onResponse(ArrayList<TIDALItem> res) {
                if(getActivity() != null) {
                    boolean bFavorite = false;
                    if (res != null) {
                        for (int i = 0; i < res.size(); i++) {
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
     * First link of the load chain. Parses the "items" array into a PLAYLISTS header followed by
     * section-0 rows and appends them. The header is added only when the array is non-empty, so a
     * section with no items shows neither a header nor MORE.
     */
    public void getPlaylists(String path, int limit, String country){
        TIDALSession.getPostMenuWhats_new(new TIDALCallBack.TIDALResponseCallback(){
            @Override
            public void onResponse(String res) {
                if(getActivity() != null) {
                    if(res != null){
                        ArrayList<TIDALItem> rows = new ArrayList<TIDALItem>();
                        try {
                            JSONArray jsonArray = new JSONObject(res).getJSONArray("items");

                            if(jsonArray.length() > 0) {
                                TIDALItem selection0 = new TIDALItem();
                                selection0.setSection(-1);
                                selection0.setSectionHeader(TIDALItem.SECTIONHEADER_PLAYLISTS);
                                selection0.setTitle("PLAYLISTS");
                                rows.add(selection0);
                            }

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonChiled = jsonArray.getJSONObject(i);

                                TIDALItem itemPlayist = new TIDALItem();
                                itemPlayist.setSection(0);
                                itemPlayist.setUuid(jsonChiled.getString("uuid"));
                                itemPlayist.setTitle(jsonChiled.getString("title"));
                                itemPlayist.setNumberOfTracks(jsonChiled.getString("numberOfTracks"));

                                // Creator fields are copied only when they are not JSON null. The
                                // other fields use getString directly, so a missing key throws and
                                // ends this section's parsing. The catch block still appends what
                                // was built: if the third item lacks "url", the header and the
                                // first two playlists are kept.
                                if(!jsonChiled.getJSONObject("creator").isNull("id")){
                                    itemPlayist.setCreator_id(jsonChiled.getJSONObject("creator").getString("id"));
                                }if(!jsonChiled.getJSONObject("creator").isNull("name")){
                                    itemPlayist.setCreator_name(jsonChiled.getJSONObject("creator").getString("name"));
                                }if(!jsonChiled.getJSONObject("creator").isNull("type")){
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

                                rows.add(itemPlayist);
                            }

                            addWhatNewRows(rows);

                            // mMainHandler is null if the reply arrives before onCreateView. The
                            // rows are still added, and the adapter set in onCreateView reads
                            // them.
                            if(mMainHandler != null){
                                mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                            }

                            // Albums are requested whether parsing succeeded or threw, so one bad
                            // section does not block the rest. A null response moves on the
                            // same way.
                            getAlbums("albums", 4, MainActivity.tidal_countryCode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            addWhatNewRows(rows);
                            getAlbums("albums", 4, MainActivity.tidal_countryCode);
                        }
                    } else {
                        getAlbums("albums", 4, MainActivity.tidal_countryCode);
                    }
                }
            }
        }, path, limit, country);
    }

    /**
     * Second link of the chain. Follows the same pattern with an ALBUMS header and section-1 rows,
     * then hands on to getTracks with limit 10 whether parsing succeeded, threw or the reply was
     * null.
     */
    public void getAlbums(String path, int limit, String country){
        TIDALSession.getPostMenuWhats_new(new TIDALCallBack.TIDALResponseCallback(){
            @Override
            public void onResponse(String res) {
                if(getActivity() != null) {
                    if (res != null) {
                        ArrayList<TIDALItem> rows = new ArrayList<TIDALItem>();
                        try {
                            JSONArray jsonArray = new JSONObject(res).getJSONArray("items");

                            if(jsonArray.length() > 0) {
                                TIDALItem selection0 = new TIDALItem();
                                selection0.setSection(-1);
                                selection0.setSectionHeader(TIDALItem.SECTIONHEADER_ALBUMS);
                                selection0.setTitle("ALBUMS");
                                rows.add(selection0);
                            }

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonChiled = jsonArray.getJSONObject(i);

                                TIDALItem itemArtist = new TIDALItem();
                                // Of these fields, this screen reads back only id, title, artist
                                // name, cover and the quality and explicit flags, in cell binding
                                // and in the album tap. The rest are stored on the item but not
                                // read in this file.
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

                                if(!jsonChiled.getJSONObject("artist").isNull("id")){
                                    itemArtist.setArtist_id(jsonChiled.getJSONObject("artist").getString("id"));
                                }
                                if(!jsonChiled.getJSONObject("artist").isNull("name")){
                                    itemArtist.setArtist_name(jsonChiled.getJSONObject("artist").getString("name"));
                                }
                                if(!jsonChiled.getJSONObject("artist").isNull("type")){
                                    itemArtist.setArtist_type(jsonChiled.getJSONObject("artist").getString("type"));
                                }

                                // audioQuality and explicit are optional. When a key is null or
                                // absent, the setter is not called and the getter's default
                                // decides the badge in onBindViewHolder.
                                if(!jsonChiled.isNull("audioQuality")){
                                    itemArtist.setAudioQuality(jsonChiled.getString("audioQuality"));
                                }

                                // explicited music
                                if(!jsonChiled.isNull("explicit")){
                                    itemArtist.setExplicit(jsonChiled.getString("explicit"));
                                }

                                rows.add(itemArtist);
                            }

                            addWhatNewRows(rows);
                            if(mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                            getTracks("tracks", 10, MainActivity.tidal_countryCode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            addWhatNewRows(rows);
                            getTracks("tracks", 10, MainActivity.tidal_countryCode);
                        }
                    } else {
                        getTracks("tracks", 10, MainActivity.tidal_countryCode);
                    }
                }
            }
        }, path, limit, country);
    }

    /**
     * Last link of the chain. Appends a TRACKS header and section-2 rows with artist and album
     * fields, then hides the spinner on every outcome while attached: success, a parse error or a
     * null reply. If the fragment detached first, nothing runs and bProgressDisable stays false.
     */
    public void getTracks(String path, int limit, String country){
        TIDALSession.getPostMenuWhats_new(new TIDALCallBack.TIDALResponseCallback(){
            @Override
            public void onResponse(String res) {
                if(getActivity() != null) {
                    if (res != null) {
                        ArrayList<TIDALItem> rows = new ArrayList<TIDALItem>();
                        try {
                            JSONArray jsonArray = new JSONObject(res).getJSONArray("items");

                            if(jsonArray.length() > 0) {
                                TIDALItem selection0 = new TIDALItem();
                                selection0.setSection(-1);
                                selection0.setSectionHeader(TIDALItem.SECTIONHEADER_TRACKS);
                                selection0.setTitle("TRACKS");
                                rows.add(selection0);
                            }

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonChiled = jsonArray.getJSONObject(i);

                                TIDALItem itemArtist = new TIDALItem();
                                // Section 2 marks these rows as tracks for span, view type and
                                // click routing. The streamReady value set below is what the
                                // track-tap case uses to build the play queue.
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

                                if(!jsonChiled.getJSONObject("artist").isNull("id")){
                                    itemArtist.setArtist_id(jsonChiled.getJSONObject("artist").getString("id"));
                                }
                                if(!jsonChiled.getJSONObject("artist").isNull("name")){
                                    itemArtist.setArtist_name(jsonChiled.getJSONObject("artist").getString("name"));
                                }
                                if(!jsonChiled.getJSONObject("artist").isNull("type")){
                                    itemArtist.setArtist_type(jsonChiled.getJSONObject("artist").getString("type"));
                                }

                                // Album id, title and cover are copied from the nested "album"
                                // object so a track row can open its album through menu id 45060
                                // and show its cover in the row.
                                if(!jsonChiled.getJSONObject("album").isNull("id")){
                                    itemArtist.setAlbum_id(jsonChiled.getJSONObject("album").getString("id"));
                                }
                                if(!jsonChiled.getJSONObject("album").isNull("title")){
                                    itemArtist.setAlbum_title(jsonChiled.getJSONObject("album").getString("title"));
                                }
                                if(!jsonChiled.getJSONObject("album").isNull("cover")){
                                    itemArtist.setAlbum_cover(jsonChiled.getJSONObject("album").getString("cover"));
                                }

                                if(!jsonChiled.isNull("audioQuality")){
                                    itemArtist.setAudioQuality(jsonChiled.getString("audioQuality"));
                                }

                                // explicited music
                                if(!jsonChiled.isNull("explicit")){
                                    itemArtist.setExplicit(jsonChiled.getString("explicit"));
                                }

                                rows.add(itemArtist);
                            }

                            addWhatNewRows(rows);
                            if(mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                            // Setting bProgressDisable before getProgress makes it hide the
                            // spinner. It also tells a later onCreateView that loading has already
                            // ended.
                            bProgressDisable = true;
                            getProgress();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            addWhatNewRows(rows);

                            bProgressDisable = true;
                            getProgress();
                        }
                    } else {
                        bProgressDisable = true;
                        getProgress();
                    }
                }
            }
        }, path, limit, country);
    }

    /**
     * Appending and notifying run together on the UI thread, because RecyclerView reads the list
     * during layout on that thread. Adding from a callback thread could let a layout pass see a
     * size that does not match the last notification. Rows are dropped if the fragment has
     * detached.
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
     * Shows or hides mProgressLoading according to bProgressDisable, posting the change to the UI
     * thread so callers on any thread can use it. Before onCreateView, mProgressLoading is null
     * and nothing changes; onCreateView then calls this again with the current flag.
     */
    public void getProgress() {
        if(getActivity() != null){
            if(bProgressDisable){
                if(mProgressLoading != null){
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            mProgressLoading.setVisibility(View.GONE);
                        }
                    });
                }
            }else{
                if(mProgressLoading != null){
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            mProgressLoading.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }
    }

    /**
     * Sets up the shared navigation bar for this screen: back and menu buttons on the left, search
     * on the right, and the first right button hidden. It must run after onCreateView has looked
     * up the buttons, because it uses them directly.
     */
    public void initSkinNavibar(){
        mBtnNaviLeft1.setVisibility(View.VISIBLE);
        mBtnNaviLeft1.setBackgroundResource(R.drawable.selector_topnavi_btn_back);

        mBtnNaviLeft2.setVisibility(View.VISIBLE);
        mBtnNaviLeft2.setBackgroundResource(R.drawable.selector_topnavi_btn_menu);

        mTxtNaviTitle.setText("What's New");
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
     * Back does not pop the fragment directly; it first opens the exit confirmation dialog.
     */
    private View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            customAlertDialogExit(R.string.exit, R.string.exit_tidal, R.string.cancel, R.string.exit);
        }
    };

    /**
     * The menu button only forwards MainActivity.TIDAL_MENU_OFEN to MainActivity's handler.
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
     * The label passed as positive (cancel at the back-button call) goes on btn_positive, which
     * only dismisses. The label passed as negative (exit) goes on btn_nagative, which dismisses,
     * sets MainActivity.nTidalMenuIndex to 1 and sends BACK_FRAGMENTVIEW. Built inside
     * runOnUiThread, so it can be called from any thread while attached.
     */
    private void customAlertDialogExit(int title, int message, int positive, int negative) {

        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog.Builder customAlertBuildUpdate = new AlertDialog.Builder(getActivity());
                    final AlertDialog customAlertUpdate = customAlertBuildUpdate.create();
                    View customView2 = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alert_setup_customnotice, null);

                    TextView txt_notice = (TextView)customView2.findViewById((R.id.txt_alert_notice));
                    TextView txt_message = (TextView)customView2.findViewById((R.id.txt_alert_message));
                    Button btn_positive = (Button)customView2.findViewById((R.id.btn_alert_positive));
                    Button btn_nagative = (Button)customView2.findViewById((R.id.btn_alert_nagative));

                    txt_notice.setText(title);
                    txt_notice.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
                    // A message resource of -1 hides the message line, leaving only the title and
                    // the two buttons.
                    if(message == -1){
                        txt_message.setVisibility(View.GONE);
                    }else {
                        txt_message.setVisibility(View.VISIBLE);
                        txt_message.setText(message);
                    }
                    txt_message.setTypeface(MainActivity.SYSTEM_FONT);
                    btn_positive.setTypeface(MainActivity.SYSTEM_FONT);
                    btn_nagative.setTypeface(MainActivity.SYSTEM_FONT);

                    btn_positive.setText(positive);
                    btn_nagative.setText(negative);

                    btn_nagative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            customAlertUpdate.dismiss();

                            MainActivity.nTidalMenuIndex = 1;
                            MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
                        }
                    });

                    btn_positive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            customAlertUpdate.dismiss();
                        }
                    });

                    customAlertUpdate.show();
                    customAlertUpdate.setContentView(customView2);
                    customAlertUpdate.setCanceledOnTouchOutside(false);
                }
            });
        }
    }

    /**
     * Asks for a search term. A non-empty term opens TIDAL_Search with the term, passed through
     * TIDALSession.getEncodeURLComponent, as strPath and the raw term in the title, for example
     * "Search:blue note". An empty term closes the dialog and shows a notice. The keyboard's Done
     * action and the positive button share this logic and must be changed together.
     */
    protected void createNewSearch() {
        AlertDialog.Builder 	ADB 		= new android.app.AlertDialog.Builder(getActivity());
        final android.app.AlertDialog 	AD 			= ADB.create();
        LayoutInflater li = (LayoutInflater)getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = li.inflate(R.layout.layout_dialog_deezer, null);

        final EditText input = (EditText)customView.findViewById(R.id.dialog_playlist_edittext);
        TextView titleTextView = (TextView)customView.findViewById(R.id.dialog_playlist_title);
        titleTextView.setText(R.string.search_hint);
        Button postiButton = (Button)customView.findViewById(R.id.dialog_playlist_btn_positive);
        Button negativeButton = (Button)customView.findViewById(R.id.dialog_playlist_btn_negative);

        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    Editable E = input.getText();
                    String UserInputString = E.toString();

                    if(!UserInputString.equals("") && UserInputString!=null){
                        bViewShow = true;
                        // The encoded form goes only into strPath; the title keeps the text as
                        // typed.
                        String _UserInputString = TIDALSession.getEncodeURLComponent(UserInputString);
                        TIDAL_Search search = new TIDAL_Search();
                        Bundle args = new Bundle();
                        args.putString("strNaviTitle", "Search:" + UserInputString);
                        args.putString("strPath", _UserInputString);
                        search.setArguments(args);
                        ((BaseContainerFragment)getParentFragment()).replaceFragment(search, true);

                        AD.dismiss();
                    }else{
                        AD.dismiss();
                        setTitleMessageDialog(R.string.notice, R.string.please_enter_search_name);
                    }
                }
                // Returning false lets the editor's default handling also see the Done action.
                return false;
            }
        });

        postiButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view) {
                Editable E = input.getText();
                String UserInputString = E.toString();

                if(!UserInputString.equals("") && UserInputString!=null){
                    bViewShow = true;

                    String _UserInputString = TIDALSession.getEncodeURLComponent(UserInputString);
                    TIDAL_Search search = new TIDAL_Search();
                    Bundle args = new Bundle();
                    args.putString("strNaviTitle", "Search:" + UserInputString);
                    args.putString("strPath", _UserInputString);
                    search.setArguments(args);
                    ((BaseContainerFragment)getParentFragment()).replaceFragment(search, true);

                    AD.dismiss();
                }else{
                    AD.dismiss();
                    setTitleMessageDialog(R.string.notice, R.string.please_enter_search_name);
                }
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AD.dismiss();
                return;
            }
        });

        AD.show();
        AD.setContentView(customView);

        // As in setCreateNewPlaylist, clearing these window flags and forcing the soft input
        // visible lets the EditText take focus and shows the keyboard when the dialog opens.
        AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * One-button notice built from a title and a message string resource. It is created through
     * runOnUiThread so network callbacks can call it, and it is shown only while the fragment is
     * attached.
     */
    public void setTitleMessageDialog(int title, int message){
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
                    final AlertDialog AD = ADB.create();
                    LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View customView = li.inflate(R.layout.layout_dialog_common_deezerlist, null);

                    TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
                    TextView messageTextView = (TextView) customView.findViewById(R.id.dialog_list_message);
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

    /**
     * Reads arrWhatNew directly for count, view type and binding. Any change to the list must be
     * followed by a notify call on the UI thread, as addWhatNewRows does.
     */
    private class TIDAL_Menu_WhatNewAdapter extends RecyclerView.Adapter<ViewHodler> {
        /**
         * onBindViewHolder stores the header TIDALItem as the MORE text's tag. This listener
         * forwards it as code -2 so the handler can choose the list screen by section header.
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
         * The tag is the track row set in onBindViewHolder. Code 47872 starts the favourite check
         * that precedes the track menu.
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

        @Override
        public int getItemCount() {
            return arrWhatNew.size();
        }

        /**
         * Binds by view type, which getItemViewType derives from the section. The holder passed in
         * was built for that same type, so each branch uses only the fields the ViewHodler
         * constructor filled for it.
         */
        @Override
        public void onBindViewHolder(ViewHodler cell, int position) {
            String duration = "";
            TIDALItem cellItem = arrWhatNew.get(position);

            ViewHodler viewHolder  = null;
            if(getItemViewType(position) == -1) {
                viewHolder = cell;
                viewHolder.text_more.setText("MORE");
                viewHolder.img_more.setImageResource(R.drawable.listview_brnext_on);
                viewHolder.text_section.setText(cellItem.getTitle());

                switch(cellItem.getSectionHeader()){
                    case TIDALItem.SECTIONHEADER_PLAYLISTS:
                    {
                        viewHolder.img_icon.setImageResource(R.drawable.list_ic_tidal_playlists);
                    }
                    break;

                    case TIDALItem.SECTIONHEADER_ALBUMS:
                    {
                        viewHolder.img_icon.setImageResource(R.drawable.list_ic_tidal_albums);
                    }
                    break;

                    case TIDALItem.SECTIONHEADER_TRACKS:
                    {
                        viewHolder.img_icon.setImageResource(R.drawable.list_ic_tidal_tracks);
                    }
                    break;
                }

                viewHolder.text_more.setTag(cellItem);
                viewHolder.text_more.setOnClickListener(onMoreClickListener);
            }else if(getItemViewType(position) == 0) {
                viewHolder = cell;
                // Playlist cells are colWidth wide and 100 pixels shorter than wide. With colWidth
                // 540 that is 540 by 440.
                viewHolder.itemView.setLayoutParams(new AbsListView.LayoutParams(colWidth, colWidth-100));

                // sec2String formats the stored duration for the subtitle; it is shown in
                // parentheses after the count.
                duration = TIDALSession.sec2String(cellItem.getDuration());

                viewHolder._title.setTypeface(MainActivity.SYSTEM_FONT);
                viewHolder._artist.setTypeface(MainActivity.SYSTEM_FONT);

                viewHolder._title.setText(cellItem.getTitle());

                // A title containing "Video" after its first character is labelled as videos. For
                // example, "Best Video Hits" gives "12 videos ( … )" for 12 items; other titles
                // read "tracks".
                if(cellItem.getTitle().indexOf("Video") > 0){
                    viewHolder._artist.setText(cellItem.getNumberOfTracks()+" videos ( "+duration+" )");
                }else{
                    viewHolder._artist.setText(cellItem.getNumberOfTracks()+" tracks ( "+duration+" )");
                }

                // Picasso shows the transparent placeholder while loading and the same drawable on
                // error, so a failed download leaves an empty frame of the right size.
                String _imageUrl = cellItem.getImage();
                if (_imageUrl != null && _imageUrl.length() != 0) {
                    String imageUrl = _imageUrl.replace("-", "/");
                    imageUrl = "http://resources.wimpmusic.com/images/"+imageUrl+"/480x320.jpg";
                    if(imageUrl.trim().length() == 0){
                        viewHolder._albumart.setImageResource(R.drawable.list_ic_tidal_trans_w);
                    }else{
                        Picasso.with(getActivity())
                                .load(imageUrl)
                                .error(R.drawable.list_ic_tidal_trans_w)
                                .placeholder(R.drawable.list_ic_tidal_trans_w)
                                .into(viewHolder._albumart);
                    }
                }
            }else if(getItemViewType(position) == 1) {
                viewHolder = cell;

                // Album cells are 90 pixels taller than wide, leaving room below the square cover
                // for title and artist. With colWidth 540 that is 540 by 630.
                viewHolder.itemView.setLayoutParams(new AbsListView.LayoutParams(colWidth, colWidth+90));

                viewHolder._title.setTypeface(MainActivity.SYSTEM_FONT);
                viewHolder._artist.setTypeface(MainActivity.SYSTEM_FONT);

                viewHolder._title.setText(cellItem.getTitle());
                viewHolder._artist.setText(cellItem.getArtist_name());

                String _imageUrl = cellItem.getCover();
                if (_imageUrl != null && _imageUrl.length() != 0) {
                    String imageUrl = _imageUrl.replace("-", "/");
                    imageUrl = "http://resources.wimpmusic.com/images/"+imageUrl+"/320x320.jpg";
                    if(imageUrl.trim().length() == 0){
                        viewHolder._albumart.setImageResource(R.drawable.list_ic_tidal_trans_h);
                    }else{
                        Picasso.with(getActivity())
                                .load(imageUrl)
                                .error(R.drawable.list_ic_tidal_trans_h)
                                .placeholder(R.drawable.list_ic_tidal_trans_h)
                                .into(viewHolder._albumart);
                    }
                }

                // Badge choice: both flags give the combined icon, otherwise quality alone or
                // explicit alone, else the badge is hidden. Each branch sets visibility because
                // holders are recycled and may still show the previous row's badge.
                if(cellItem.getAudioQuality() && cellItem.getExplicit()){
                    viewHolder._button_track_hires.setVisibility(View.VISIBLE);
                    viewHolder._button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_hiresexplicit_off);
                }else if(cellItem.getAudioQuality()){
                    viewHolder._button_track_hires.setVisibility(View.VISIBLE);
                    viewHolder._button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_quality_off);
                }else if(cellItem.getExplicit()){
                    viewHolder._button_track_hires.setVisibility(View.VISIBLE);
                    viewHolder._button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_explicit_off);
                }else{
                    viewHolder._button_track_hires.setVisibility(View.GONE);
                }
            }else {
                // Track rows (view type 2). Every section other than -1, 0 and 1 arrives here.
                viewHolder = cell;

                duration = TIDALSession.sec2String(cellItem.getDuration());

                viewHolder.text_title.setTypeface(MainActivity.SYSTEM_FONT);
                viewHolder.text_detail.setTypeface(MainActivity.SYSTEM_FONT);
                viewHolder.text_duration.setTypeface(MainActivity.SYSTEM_FONT);

                viewHolder.text_title.setText(cellItem.getTitle());
                viewHolder.text_detail.setText(cellItem.getArtist_name());

                viewHolder.text_duration.setText(duration);
                // Keeps the info button from taking focus, so focus stays with the row itself.
                viewHolder.button_info.setFocusable(false);

                String _imageUrl = cellItem.getAlbum_cover();
                if (_imageUrl != null && _imageUrl.length() != 0) {
                    String imageUrl = _imageUrl.replace("-", "/");
                    imageUrl = "http://resources.wimpmusic.com/images/"+imageUrl+"/320x320.jpg";
                    if(imageUrl.trim().length() == 0){
                        viewHolder.img_albumart.setImageResource(R.drawable.list_ic_tidal_trans_h);
                    }else{
                        Picasso.with(getActivity())
                                .load(imageUrl)
                                .error(R.drawable.list_ic_tidal_trans_h)
                                .placeholder(R.drawable.list_ic_tidal_trans_h)
                                .into(viewHolder.img_albumart);
                    }
                }

                if(cellItem.getAudioQuality() && cellItem.getExplicit()){
                    viewHolder.button_track_hires.setVisibility(View.VISIBLE);
                    viewHolder.button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_hiresexplicit_off);
                }else if(cellItem.getAudioQuality()){
                    viewHolder.button_track_hires.setVisibility(View.VISIBLE);
                    viewHolder.button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_quality_off);
                }else if(cellItem.getExplicit()){
                    viewHolder.button_track_hires.setVisibility(View.VISIBLE);
                    viewHolder.button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_explicit_off);
                }else{
                    viewHolder.button_track_hires.setVisibility(View.GONE);
                }

                // The row's TIDALItem is attached as the tag on each bind, so after recycling the
                // button refers to the row now shown.
                viewHolder.button_info.setTag(cellItem);
                viewHolder.button_info.setOnClickListener(onInfoClickListener);
            }
        }

        /**
         * Maps section to view type: -1 header, 0 playlist, 1 album, and any other section to the
         * track layout, 2. getSpanSize, onCreateViewHolder and the holder constructor rely on the
         * same mapping.
         */
        @Override
        public int getItemViewType(int position) {
            TIDALItem cellItem = arrWhatNew.get(position);
            if(cellItem.getSection() != -1) {
                if (cellItem.getSection() == 0) {
                    return 0;
                } else if (cellItem.getSection() == 1) {
                    return 1;
                } else {
                    return 2;
                }
            }
            return -1;
        }

        /**
         * Inflates the layout for the view type. Any type outside -1, 0 and 1 gets the track
         * layout and is built as type 2, so the holder fills the track fields.
         */
        @Override
        public ViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater mInflater = LayoutInflater.from(parent.getContext());

            ViewHodler hodler = null;
            if(viewType == -1) {
                View sView = mInflater.inflate(R.layout.list_tidal_sectionheader_more, parent, false);
                hodler  = new ViewHodler(sView, viewType);
            }else if(viewType == 0){
                View sView = mInflater.inflate(R.layout.list_tidal_playlists, parent, false);
                hodler  = new ViewHodler(sView, viewType);
            }else if(viewType == 1){
                View sView = mInflater.inflate(R.layout.list_tidal_albums, parent, false);
                hodler  = new ViewHodler(sView, viewType);
            }else{
                View sView = mInflater.inflate(R.layout.list_tidal_tracks, parent, false);
                hodler  = new ViewHodler(sView, 2);
            }

            return hodler;
        }
    }

    /**
     * Holds views for all four layouts but fills only the set for its type; the others stay null.
     * Each holder has its own click listener, which routes taps by the row's section.
     */
    private class ViewHodler extends RecyclerView.ViewHolder {

        ImageView img_icon, img_more;
        TextView text_section, text_more;

        TextView _title, _artist;
        ImageView _albumart;

        Button _button_track_hires;

        TextView text_title, text_detail, text_duration;
        ImageView img_albumart;
        Button button_info, button_track_hires;

        public ViewHodler(View convertView, int type) {
            super(convertView);

            // Album holders also look up the quality badge; playlist holders do not, so their
            // branch in onBindViewHolder never touches a badge.
            if(type == -1) {
                img_icon = (ImageView) convertView.findViewById(R.id.image_section_icon);
                img_more = (ImageView)convertView.findViewById(R.id.image_section_more);
                text_section = (TextView) convertView.findViewById(R.id.text_section_title);
                text_more = (TextView)convertView.findViewById(R.id.text_section_more);
            }else if(type == 0) {
                _title = (TextView) convertView.findViewById(R.id.text_tidal_title);
                _artist = (TextView) convertView.findViewById(R.id.text_tidal_detail);
                _albumart = (ImageView) convertView.findViewById(R.id.image_tidal_albumart);
            }else if(type == 1){
                _title = (TextView) convertView.findViewById(R.id.text_tidal_title);
                _artist = (TextView) convertView.findViewById(R.id.text_tidal_detail);
                _albumart = (ImageView) convertView.findViewById(R.id.image_tidal_albumart);
                _button_track_hires = (Button) convertView.findViewById(R.id.button_track_hires);
            }else{
                text_title = (TextView) convertView.findViewById(R.id.text_track_title);
                text_detail = (TextView) convertView.findViewById(R.id.text_track_detail);
                text_duration = (TextView) convertView.findViewById(R.id.text_track_duration);
                img_albumart = (ImageView) convertView.findViewById(R.id.image_track_albumart);
                button_info = (Button) convertView.findViewById(R.id.button_track_info);
                button_track_hires = (Button) convertView.findViewById(R.id.button_track_hires);
            }
            // The whole item view gets the click listener. Header rows reach it too but send
            // nothing, because their action is on the MORE text.
            convertView.setOnClickListener(mOnClickListener);

        }

        private View.OnClickListener mOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // getPosition() gives the holder's position at click time, so the row sent matches
                // the one shown even after later sections were appended. Sections 0, 1 and 2 map
                // to handler codes 0, 1 and 2; a header sends nothing.
                TIDALItem cellItem = arrWhatNew.get(getPosition());
                if(cellItem.getSection() != -1){
                    if (cellItem.getSection() == 0) {
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = arrWhatNew.get(getPosition());
                        mMainHandler.sendMessage(msg);
                    } else if (cellItem.getSection() == 1) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = arrWhatNew.get(getPosition());
                        mMainHandler.sendMessage(msg);
                    } else if (cellItem.getSection() == 2) {
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = arrWhatNew.get(getPosition());
                        mMainHandler.sendMessage(msg);
                    }
                }
            }
        };
    }
}
