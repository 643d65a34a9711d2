/*
 * Shows one playlist as a full-width list with a header row followed by its tracks, and offers
 * playback, favourites and playlist editing for it. onCreate reads the bundle arguments and starts
 * two requests: a favourites lookup that fills arrFavoriteList and a playlist request whose
 * response fills arrNewRelease. The adapter, the span lookup, the row clicks and the bulk actions
 * all read arrNewRelease directly, so that list is the single shared state for what is shown and
 * played. Row taps, navigation-bar buttons and dialog choices are turned into Messages on
 * mMainHandler, and its handleMessage dispatches each one by message code to playback, a menu
 * dialog, a favourites refresh or a full reload. Service calls go through VeltabexSession
 * callbacks; playlist changes post REFRESH_BROWSING to Veltabex_Menu_Playlists, while favourite
 * and track removals post a message back to this fragment's own handler.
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
import android.text.Editable;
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

import com.torvovan.ContentItem;
import com.torvovan.DLog;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.fragment.BaseContainerFragment;
import com.veltabex.FavoriteIds;
import com.veltabex.VeltabexCallBack;
import com.veltabex.VeltabexItem;
import com.veltabex.VeltabexSession;
import com.veltabex.SimpleDividerItemDecoration;
import com.veltabex.album.Veltabex_Album;
import com.veltabex.artist.Veltabex_Artist;
import com.veltabex.playlist.VeltabexPlaylistAdapter;
import com.veltabex.sidemenu.Veltabex_RightSideViewController;
import com.veltabex.sidemenu.Veltabex_RightSideViewControllerAdatper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Veltabex_Menu_Playlists_Playlist extends Fragment {

    /**
     * Tag passed to DLog when a playable track row is bound in onBindViewHolder.
     */
    private static final String TAG = "Veltabex_Menu_Playlists_Playlist";

    /**
     * Root of the inflated layout; every view lookup in onCreateView searches under it, and it is
     * the value onCreateView returns.
     */
    private ViewGroup mViewGroup = null;
    private RecyclerView recyclerview = null;
    /**
     * Full-screen loading overlay. getProgress only changes its visibility, so it must be
     * non-null, which holds only after onCreateView has run.
     */
    private FrameLayout mProgressLoading = null;
    /**
     * True means the overlay should be hidden and false means shown. startActivity and
     * stopActivity set it and then call getProgress, which reads it.
     */
    private boolean bProgressDisable = false;


    private Button mBtnNaviLeft1;
    private Button mBtnNaviLeft2;
    private Button mBtnNaviRight1, mBtnNaviRight2;
    private TextView mTxtNaviTitle;


    /**
     * Created in onCreateView, so it is null while onCreate's requests are in flight;
     * loadTableData and refreshReload check for null before posting to it. Every row, button and
     * dialog callback in this class routes its action through this handler.
     */
    public Handler mMainHandler = null;

    /**
     * Message code handled in handleMessage by refreshing the adapter when the fragment is still
     * attached to an activity.
     */
    private static final int NOTIFYDATASETCHANGED = 0xab00;
    private static final int NOTIFYDATASETCHANGED_MORE = 0xab01;

    /**
     * Two-span vertical grid whose span lookup always returns 2, so every row fills the full width
     * and the grid lays out like a single column.
     */
    GridLayoutManager gridLayoutManager = null;

    /**
     * Copied from MainActivity.screenWidth and used as the width of the header row in
     * onBindViewHolder.
     */
    int colWidth = 0;


    int nType = 0;

    String str_app_id = null;
    String str_type = null;
    String str_playlistId = null;
    String strNaviTitle = null;

    /**
     * Rows shown by the adapter. When the response has an "id", index 0 is the header (cell type
     * -1), followed by one cell-type 3 row per track, numbered from 1. refreshReload is the only
     * method that clears it; loadTableData only appends to it.
     */
    ArrayList<VeltabexItem> arrNewRelease = null;

    /**
     * Adapter that reads arrNewRelease directly; it is replaced with a new instance in
     * onCreateView.
     */
    Veltabex_Menu_PlaylistsAdapter adapter = null;

    /**
     * Chooses whether onCreateView shows or hides the loading overlay. It is set to false just
     * before navigating to an album or artist, so a rebuilt view does not show the spinner over
     * rows that are already loaded.
     */
    public boolean bFirstView = true;
    boolean bTrackAddMode, bFavoriteMode;
    /**
     * Favourite ids of albums (type 0), tracks (type 1) and artists (type 2), filled
     * asynchronously by getFavoriteCheck and searched by the getFavoriteCheck* lookups.
     */
    ArrayList<FavoriteIds> arrFavoriteList;

    String strTrackid;

    /**
     * Runs before any view exists, so the data list is created here and both requests start early.
     * If a response arrives before onCreateView, no notify message can be sent because
     * mMainHandler is still null; the rows still appear, because the adapter attached later reads
     * the list when it first lays out.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bFirstView = true;
        // get array lists...
        this.arrNewRelease = new ArrayList<VeltabexItem>();
        adapter = new Veltabex_Menu_PlaylistsAdapter();

        // Without arguments neither request runs, and the list stays empty.
        Bundle bundle = getArguments();
        if (bundle != null) {
            nType = bundle.getInt("nVeltabexType");
            str_app_id = bundle.getString("app_id");
            str_playlistId = bundle.getString("playlist_id");
            strNaviTitle = bundle.getString("strNaviTitle");
            str_type = bundle.getString("type");
            bFavoriteMode = bundle.getBoolean("favorite");

            // The favourites lookup starts before the playlist request; nothing waits for it, and
            // until it answers the lookups in trackInfo see an empty list.
            getFavoriteCheck(str_app_id);
            // The "tracks" string is passed through as the type argument of playlistService_get;
            // str_playlistId selects which playlist to fetch.
            loadTableData(str_app_id, str_playlistId, "tracks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mViewGroup = (ViewGroup) inflater.inflate(R.layout.layout_tidal_normal_norecyclerview_drawer, container, false);
        mProgressLoading = (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);

        mBtnNaviLeft1 = (Button) mViewGroup.findViewById(R.id.btn_left1_navibar);
        mBtnNaviLeft2 = (Button) mViewGroup.findViewById(R.id.btn_left2_navibar);
        mBtnNaviRight1 = (Button) mViewGroup.findViewById(R.id.btn_right1_navibar);
        mBtnNaviRight2 = (Button) mViewGroup.findViewById(R.id.btn_right2_navibar);
        mTxtNaviTitle = (TextView) mViewGroup.findViewById(R.id.txt_center_navibar);

        recyclerview = (RecyclerView) mViewGroup.findViewById(R.id.recycler_view);
        // Row size changes do not resize the RecyclerView itself, which lets it skip a full
        // relayout when items change.
        recyclerview.setHasFixedSize(true);

        recyclerview.setFocusable(false);
        recyclerview.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

        // Example: on a 1080-pixel-wide screen the header row becomes 1080 × 880 pixels (height is
        // colWidth - 200).
        colWidth = MainActivity.screenWidth;
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        gridLayoutManager.setAutoMeasureEnabled(true);

        // Every path through this lookup returns 2 on a 2-span grid, so headers and tracks alike
        // take the whole row. The cell type is read, but it does not change the result.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Indexes arrNewRelease with the adapter position, so the lookup relies on the
                // list and the adapter's item count staying in step.
                VeltabexItem cell = arrNewRelease.get(position);

                int cellType = cell.getCellType();
                if (cellType != -1) {
                    if (cellType == 3) {

                    }
                }
                return 2;
            }
        });
        recyclerview.setLayoutManager(gridLayoutManager);

        // A freshly created fragment shows the spinner until loadTableData's callback calls
        // stopActivity. A view rebuilt after going to an album or artist keeps it hidden.
        if (bFirstView) startActivity();
        else stopActivity();

        // set header menu...
        initSkinNavibar();

        //set adapter
        adapter = this.new Veltabex_Menu_PlaylistsAdapter();
        // The adapter is attached after the layout manager so the first layout pass already uses
        // full-width rows.
        recyclerview.setAdapter(adapter);

        // Created during onCreateView, so the handler is bound to the main thread's looper.
        // Callbacks from any thread can post here, and handleMessage then runs on the UI thread.
        mMainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Posted after a favourite is added or removed in trackInfo, so the next track
                    // menu offers the matching add or delete entry.
                    case -6:
                        getFavoriteCheck(str_app_id);
                        break;

                    // Posted by a track row's info button; msg.obj is that row's VeltabexItem, and
                    // trackInfo opens its action menu.
                    case 33:
                        trackInfo(msg.obj);
                        break;
                    // Posted by trackInfo and navigationInfo once the user's playlists have been
                    // fetched; msg.obj is the dialog row list, built as new-playlist row, one row
                    // per playlist, then cancel.
                    case 66:
                        // arg1 == 0: add a single track, otherwise add the whole playlist
                        if (msg.arg1 == 0) {
                            getPlaylistAddTrack(msg.obj);
                        } else {
                            getPlaylistAdd(msg.obj);
                        }

                        break;
                    // Play-all from the header button. It queues every playable track in list
                    // order and starts at the first one.
                    case 5556:
                        ArrayList<ContentItem> arrContent = new ArrayList<>();
                        VeltabexItem firstPlayable = null;
                        // Only cell-type 3 rows are considered, so the header row is skipped.
                        // Example: tracks A (streamable), B (no rights flag set), C (sampleable)
                        // give a queue of [A, C], and playback starts at A.
                        for (int i = 0; i < arrNewRelease.size(); i++) {
                            VeltabexItem qitem = arrNewRelease.get(i);
                            if (qitem.getCellType() == 3) {

                                ContentItem itemTrack = new ContentItem();
                                itemTrack.setLocalMode(7);
                                itemTrack.setItemClass(8);
                                itemTrack.setAlbum(qitem.getAlbum_name());
                                itemTrack.setArtist(qitem.getArtist_name());
                                itemTrack.setTitle(qitem.getTitle());
                                itemTrack.setAlbumArt(qitem.getImage_large());
                                itemTrack.setAlbumArtUri(qitem.getImage_large());
                                if (qitem.getDuration() > 0)
                                    itemTrack.setDuration(VeltabexSession.getDuration(qitem.getDuration()));
                                itemTrack.setId(qitem.getId());
                                // A track counts as playable if any of the three rights flags is
                                // set. firstPlayable keeps the first such row for the rights check
                                // below.
                                if (qitem.getStreamable() || qitem.getDownloadable() || qitem.getSampleable()) {
                                    if (firstPlayable == null) firstPlayable = qitem;
                                    arrContent.add(itemTrack);
                                }
                            }
                        }

                        // With no playable tracks nothing is queued or played, and the code falls
                        // through to hiding the spinner.
                        if (arrContent.size() > 0) {
                            // The first queued track decides between starting playback and showing
                            // the notice.
                            VeltabexItem cellItem = firstPlayable;
                            if (cellItem.getStreamable() || cellItem.getDownloadable() || cellItem.getSampleable()) {
                                // Asks MainActivity to prepare the player view before the queue is
                                // replaced.
                                MainActivity.mMainHandler.sendEmptyMessage(MainActivity.SHOWVIEW_PLAYER_INIT);
                                // For the two listed account labels, a track without the
                                // streamable flag is still queued, but a long popup notes that
                                // streaming is not available for it.
                                if (MainActivity.veltabex_userLabel != null && MainActivity.veltabex_userLabel.length() > 0 && (MainActivity.veltabex_userLabel.equals("streaming-hifi-sublime") || MainActivity.veltabex_userLabel.equals("streaming-lossless")) && !cellItem.getStreamable()) {
                                    setToastViewPopUp(R.string.the_rights_holders_have_not_made_the_streaming_of_this_track_possible);
                                }
                                // The queue starts at index 0, so the STARTPLAY item below is also
                                // the first item queued.
                                MainActivity.mQueueManager.playIndex = 0;
                                MainActivity.mQueueManager.setQueueDataAdd(arrContent);

                                // The MainActivity handler processes messages in the order they
                                // are sent, so QUEUE_SETTING is handled before STARTPLAY refers to
                                // the new queue.
                                MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
                                Message msg0 = new Message();
                                msg0.what = MainActivity.STARTPLAY;
                                msg0.obj = arrContent.get(0);
                                MainActivity.mMainHandler.sendMessage(msg0);
                            } else {
                                setToastView(R.string.notice, R.string.the_rights_holders_have_not_made_listening_to_this_track_possible);
                                break;
                            }
                        }

                        // Hides the loading overlay after play-all, including when no track was
                        // playable.
                        stopActivity();
                        break;
                    // Posted when a track row is tapped; msg.obj is its VeltabexItem. Only that
                    // one track is placed in the queue.
                    case 5555:
                        if (msg.obj != null) {
                            VeltabexItem cellItem = (VeltabexItem) msg.obj;
                            ArrayList<ContentItem> arrContents = new ArrayList<>();


                            // A track with none of the rights flags only gets a notice, and
                            // nothing is queued.
                            if (cellItem.getStreamable() || cellItem.getDownloadable() || cellItem.getSampleable()) {
                                MainActivity.mMainHandler.sendEmptyMessage(MainActivity.SHOWVIEW_PLAYER_INIT);
                                if (MainActivity.veltabex_userLabel != null && MainActivity.veltabex_userLabel.length() > 0 && (MainActivity.veltabex_userLabel.equals("streaming-hifi-sublime") || MainActivity.veltabex_userLabel.equals("streaming-lossless")) && !cellItem.getStreamable()) {
                                    setToastViewPopUp(R.string.the_rights_holders_have_not_made_the_streaming_of_this_track_possible);
                                }

                                ContentItem itemTrack = new ContentItem();
                                itemTrack.setLocalMode(7);
                                itemTrack.setItemClass(8);
                                itemTrack.setAlbum(cellItem.getAlbum_name());
                                itemTrack.setArtist(cellItem.getArtist_name());
                                itemTrack.setTitle(cellItem.getTitle());
                                itemTrack.setAlbumArt(cellItem.getImage_large());
                                itemTrack.setAlbumArtUri(cellItem.getImage_large());
                                if (cellItem.getDuration() > 0)
                                    itemTrack.setDuration(VeltabexSession.getDuration(cellItem.getDuration()));
                                itemTrack.setId(cellItem.getId());
                                // A single-item queue, so STARTPLAY below always gets this track.
                                arrContents.add(itemTrack);


                                MainActivity.mQueueManager.playIndex = 0;
                                MainActivity.mQueueManager.setQueueDataAdd(arrContents);
                                MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
                                Message msg0 = new Message();
                                msg0.what = MainActivity.STARTPLAY;
                                msg0.obj = arrContents.get(0);
                                MainActivity.mMainHandler.sendMessage(msg0);

                            } else {
                                setToastView(R.string.notice, R.string.the_rights_holders_have_not_made_listening_to_this_track_possible);
                            }
                        }
                        break;

                    // Posted by the navigation bar's info button. It opens the playlist-level menu
                    // with delete and add-all-to-playlist entries.
                    case 22:
                        navigationInfo();
                        break;

                    // Posted after a track is removed from this playlist. It clears the rows and
                    // fetches the playlist again.
                    case -5:
                        refreshReload();

                        break;


                    // Skipped when the fragment is detached, because there is no activity to
                    // redraw for.
                    case NOTIFYDATASETCHANGED:
                        if (getActivity() != null) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case NOTIFYDATASETCHANGED_MORE:
                        if (getActivity() == null) {

                        } else {

                        }
                        break;
                }
            }
        };
        return mViewGroup;
    }

    /**
     * Shows the "add to playlist" chooser for a single track. It expects the list built in
     * trackInfo: a cell-type -5 new-playlist row, one cell-type -6 row per playlist, and a
     * cell-type -88 cancel row, where each of the first two kinds carries the track id in
     * playlist_track_id. A null list returns without showing anything.
     */
    public void getPlaylistAddTrack(Object obj) {
        if (obj == null)
            return;

        // Unchecked cast; msg.obj from message 66 must be an ArrayList of VeltabexItem, or later
        // get() calls fail with a ClassCastException.
        final ArrayList<VeltabexItem> arrList = (ArrayList<VeltabexItem>) obj;

        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        final AlertDialog AD = ADB.create();

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.layout_dialog_tidal_addtoplaylist, null);

        TextView titleLabel = (TextView) customView.findViewById(R.id.dialog_list_title);
        titleLabel.setText(R.string.add_to_playlist);


        ListView listView = (ListView) customView.findViewById(R.id.dialog_list_listview);
        listView.setVisibility(View.VISIBLE);
        // The same list object backs both the adapter and the click handler, so a tapped position
        // maps straight onto its row.
        listView.setAdapter(new VeltabexPlaylistAdapter(getActivity(), arrList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View currentView,
                                    int position, long lposition) {

                VeltabexItem itemCell = arrList.get(position);

                // Branches on the row kind that trackInfo assigned, not on the row's position.
                switch (itemCell.getCellType()) {
                    case -88:
                        AD.dismiss();
                        break;
                    case -5:
                        // Opens the name prompt for a new playlist that is created already holding
                        // this track; the chooser is dismissed inside that method.
                        setCreateNewPlaylistTrack(AD, itemCell, itemCell.getPlaylist_track_id());
                        break;
                    default:
                        // itemCell.getId() is the target playlist id, and the track id again comes
                        // from playlist_track_id. On success, 43778 is posted to the handler of
                        // Veltabex_Menu_Playlists.
                        VeltabexSession.playlistService_addTracks(new VeltabexCallBack.ResponseBooleanCallback() {
                            @Override
                            public void onResponse(boolean res) {
                                // The toast and the browse refresh run only on success while the
                                // fragment is attached; the dialog is dismissed in every case.
                                if (res && getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            VeltabexSession.setToastView(getActivity(), R.string.vtuner_added);
                                            Veltabex_Menu_Playlists.mMainHandler.sendEmptyMessage(Veltabex_Menu_Playlists.REFRESH_BROWSING);
                                        }
                                    });
                                }
                                AD.dismiss();
                            }
                        }, str_app_id, itemCell.getId(), itemCell.getPlaylist_track_id());
                        break;
                }

                // Closes the chooser right after any tap, so the service call continues without
                // the dialog on screen.
                AD.dismiss();
            }

        });

        // The custom view is set after show(), so it replaces the dialog window's content. Tapping
        // outside does not close the dialog, so only a row choice closes it.
        AD.show();
        AD.setContentView(customView);
        AD.setCanceledOnTouchOutside(false);
    }


    /**
     * Shows the same chooser as getPlaylistAddTrack, but a chosen playlist receives every track of
     * this playlist. It is fed by navigationInfo, whose rows carry no playlist_track_id.
     */
    public void getPlaylistAdd(Object obj) {
        if (obj == null)
            return;

        final ArrayList<VeltabexItem> arrList = (ArrayList<VeltabexItem>) obj;

        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        final AlertDialog AD = ADB.create();

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.layout_dialog_tidal_addtoplaylist, null);

        TextView titleLabel = (TextView) customView.findViewById(R.id.dialog_list_title);
        titleLabel.setText(R.string.add_to_playlist);


        ListView listView = (ListView) customView.findViewById(R.id.dialog_list_listview);
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(new VeltabexPlaylistAdapter(getActivity(), arrList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View currentView,
                                    int position, long lposition) {

                VeltabexItem itemCell = arrList.get(position);

                switch (itemCell.getCellType()) {
                    case -88:
                        AD.dismiss();
                        break;
                    case -5:
                        // Opens the name prompt that creates a playlist from all tracks shown
                        // here.
                        setCreateNewPlaylist(AD);
                        break;
                    default:
                        // Collects the cell-type 3 rows at tap time, so the header row is never
                        // sent. If the list is empty, an empty list is sent.
                        ArrayList<VeltabexItem> arrAdd = new ArrayList<VeltabexItem>();
                        for (int i = 0; i < arrNewRelease.size(); i++) {
                            if (arrNewRelease.get(i).getCellType() == 3)
                                arrAdd.add(arrNewRelease.get(i));
                        }

                        // This overload of playlistService_addTracks takes the whole list of rows
                        // instead of one track id.
                        VeltabexSession.playlistService_addTracks(new VeltabexCallBack.ResponseBooleanCallback() {
                            @Override
                            public void onResponse(boolean res) {
                                if (res && getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            VeltabexSession.setToastView(getActivity(), R.string.vtuner_added);
                                            Veltabex_Menu_Playlists.mMainHandler.sendEmptyMessage(Veltabex_Menu_Playlists.REFRESH_BROWSING);
                                        }
                                    });
                                }
                                AD.dismiss();
                            }
                        }, str_app_id, itemCell.getId(), arrAdd);
                        break;
                }

                AD.dismiss();
            }

        });
        AD.show();
        AD.setContentView(customView);
        AD.setCanceledOnTouchOutside(false);
    }

    /**
     * Prompts for a name and creates a playlist holding one track, given by trackId. Any dialog
     * passed in is dismissed first, so only one dialog is visible at a time.
     */
    private void setCreateNewPlaylistTrack(AlertDialog alert, final VeltabexItem cellItem, final String trackId) {
        if (alert != null)
            alert.dismiss();

        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        final AlertDialog AD = ADB.create();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.layout_dialog_playlist, null);

        final EditText input = (EditText) customView.findViewById(R.id.dialog_playlist_edittext);
        final Button positiveButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_positive);
        Button negativeButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_negative);
        positiveButton.setText(R.string.new_);
        negativeButton.setText(R.string.cancel);

        // On the keyboard's Done action with an empty name, the dialog closes and a notice is
        // shown. A non-empty name does nothing here, so creation happens only through the positive
        // button.
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Editable E = input.getText();
                    String UserInputString = E.toString();
                    if (UserInputString.equals("") || UserInputString == null) {
                        AD.dismiss();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                VeltabexSession.setTitleMessageDialog(getActivity(), R.string.notice, R.string.please_enter_playlist_name);
                            }
                        });
                    }
                }
                // Returning false leaves the Done key's default handling in place.
                return false;
            }
        });
        // An empty name closes the prompt with a notice instead of calling the service.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Editable E = input.getText();
                String UserInputString = E.toString();
                if (UserInputString.equals("") || UserInputString == null) {
                    AD.dismiss();
                    VeltabexSession.setTitleMessageDialog(getActivity(), R.string.notice, R.string.please_enter_playlist_name);
                } else {
                    // The new playlist gets UserInputString as its name and trackId as its first
                    // track. The prompt is dismissed whether or not the call succeeds.
                    VeltabexSession.playlistService_create(new VeltabexCallBack.ResponseBooleanCallback() {
                        @Override
                        public void onResponse(boolean res) {
                            if (res && getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        VeltabexSession.setToastView(getActivity(), R.string.vtuner_added);
                                        Veltabex_Menu_Playlists.mMainHandler.sendEmptyMessage(Veltabex_Menu_Playlists.REFRESH_BROWSING);
                                    }
                                });
                            }
                            AD.dismiss();
                        }
                    }, str_app_id, UserInputString, trackId);
                }
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AD.dismiss();
            }
        });
        AD.show();
        AD.setContentView(customView);
        AD.setCanceledOnTouchOutside(false);
        // Clearing these window flags lets the EditText in the custom view take focus and open the
        // soft keyboard inside the AlertDialog.
        AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Requests the keyboard as soon as the prompt appears, so the user can type the name right
        // away.
        AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Same prompt as setCreateNewPlaylistTrack, but the new playlist is created with every track
     * row of this playlist.
     */
    private void setCreateNewPlaylist(AlertDialog alert) {
        if (alert != null)
            alert.dismiss();

        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        final AlertDialog AD = ADB.create();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.layout_dialog_playlist, null);

        final EditText input = (EditText) customView.findViewById(R.id.dialog_playlist_edittext);
        final Button positiveButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_positive);
        Button negativeButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_negative);
        positiveButton.setText(R.string.new_);
        negativeButton.setText(R.string.cancel);

        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Editable E = input.getText();
                    String UserInputString = E.toString();
                    if (UserInputString.equals("") || UserInputString == null) {
                        AD.dismiss();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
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
            public void onClick(View v) {
                Editable E = input.getText();
                String UserInputString = E.toString();
                if (UserInputString.equals("") || UserInputString == null) {
                    AD.dismiss();
                    VeltabexSession.setTitleMessageDialog(getActivity(), R.string.notice, R.string.please_enter_playlist_name);
                } else {
                    // The track rows are gathered when the button is pressed, so they match
                    // whatever arrNewRelease holds at that moment.
                    ArrayList<VeltabexItem> arrAdd = new ArrayList<VeltabexItem>();
                    for (int i = 0; i < arrNewRelease.size(); i++) {
                        if (arrNewRelease.get(i).getCellType() == 3)
                            arrAdd.add(arrNewRelease.get(i));
                    }
                    VeltabexSession.playlistService_create(new VeltabexCallBack.ResponseBooleanCallback() {
                        @Override
                        public void onResponse(boolean res) {
                            if (res && getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        VeltabexSession.setToastView(getActivity(), R.string.vtuner_added);
                                        Veltabex_Menu_Playlists.mMainHandler.sendEmptyMessage(Veltabex_Menu_Playlists.REFRESH_BROWSING);
                                    }
                                });
                            }
                            AD.dismiss();
                        }
                    }, str_app_id, UserInputString, arrAdd);
                }
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AD.dismiss();
            }
        });
        AD.show();
        AD.setContentView(customView);
        AD.setCanceledOnTouchOutside(false);
        AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Applies bProgressDisable to the overlay: true hides it, false shows it. It does nothing when
     * the fragment is detached or before the view exists. The change is posted through
     * runOnUiThread, so service callbacks on other threads can call it.
     */
    public void getProgress() {
        if (getActivity() == null) {

        } else {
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
     * Hides the loading overlay. It is called at the end of every loadTableData outcome and after
     * each track action completes.
     */
    public void stopActivity() {
        bProgressDisable = true;
        getProgress();
    }

    /**
     * Shows the loading overlay until a matching stopActivity call.
     */
    public void startActivity() {
        bProgressDisable = false;
        getProgress();
    }

    /**
     * Reloads the page from scratch: it shows the spinner, empties the rows, refreshes favourites,
     * redraws the now-empty list and requests the playlist again. The rows stay empty until the
     * response arrives, because the adapter reads arrNewRelease directly.
     */
    public void refreshReload() {
        startActivity();
        if (arrNewRelease != null && arrNewRelease.size() > 0) {
            arrNewRelease.clear();
        }
        getFavoriteCheck(str_app_id);
        if (mMainHandler != null) {
            // Redraws the list right after clearing it, so the adapter never reports rows that are
            // no longer in arrNewRelease.
            mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
        }
        loadTableData(str_app_id, str_playlistId, "tracks");
    }

    /**
     * Replaces arrFavoriteList with an empty list at once, then fills it when the service answers.
     * The callback adds to whatever list the field holds at that time, so lookups made before the
     * answer return false.
     */
    public void getFavoriteCheck(String app_id) {
        this.arrFavoriteList = new ArrayList<>();
        VeltabexSession.getPostFavoriteCheck(new VeltabexCallBack.ResponseStringCallback() {
            @Override
            public void onResponse(String res) {
                // A null response leaves the favourites empty, so every lookup returns false.
                if (res == null) {
                    arrFavoriteList = new ArrayList<>();
                } else {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(res);
                        // Each of the three arrays is optional; entries are stored as plain
                        // strings tagged 0 for album, 1 for track and 2 for artist.
                        if (!json.isNull("albums")) {
                            JSONArray array = json.getJSONArray("albums");
                            for (int i = 0; i < array.length(); i++) {
                                String cellJson = array.getString(i);

                                FavoriteIds cell = new FavoriteIds();
                                cell.type(0);
                                cell.favoriteid(cellJson.toString());
                                arrFavoriteList.add(cell);
                            }
                        }
                        if (!json.isNull("tracks")) {
                            JSONArray arraytracks = json.getJSONArray("tracks");
                            for (int i = 0; i < arraytracks.length(); i++) {
                                String cellJson = arraytracks.getString(i);

                                FavoriteIds cell = new FavoriteIds();
                                cell.type(1);
                                cell.favoriteid(cellJson.toString());
                                arrFavoriteList.add(cell);
                            }
                        }
                        if (!json.isNull("artists")) {
                            JSONArray arrayartists = json.getJSONArray("artists");
                            for (int i = 0; i < arrayartists.length(); i++) {
                                String cellJson = arrayartists.getString(i);

                                FavoriteIds cell = new FavoriteIds();
                                cell.type(2);
                                cell.favoriteid(cellJson.toString());
                                arrFavoriteList.add(cell);
                            }
                        }

                    } catch (JSONException e) {
                        // A parse failure keeps whatever entries were added before the bad
                        // element.
                        e.printStackTrace();
                    }
                }
            }
        }, app_id);

    }

    /**
     * Linear search among type-0 entries; a null or empty id, or a missing list, returns false.
     * Example: with entries (0,"12") and (1,"34"), "12" gives true and "34" gives false.
     */
    public boolean getFavoriteCheckAlbum(String album_id) {
        String check;
        if (album_id == null || album_id.length() == 0)
            return false;
        else if (arrFavoriteList == null)
            return false;
        for (int i = 0; i < arrFavoriteList.size(); i++) {
            if (arrFavoriteList.get(i).getType() == 0) {
                check = arrFavoriteList.get(i).getFavoriteId();

                if (check.equals(album_id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same search restricted to type-1 entries. Example: with (1,"34") stored, track "34" gives
     * true, while an album stored as (0,"34") would not match.
     */
    public boolean getFavoriteCheckTrack(String track_id) {
        String check;
        if (track_id == null || track_id.length() == 0)
            return false;
        else if (arrFavoriteList == null)
            return false;
        for (int i = 0; i < arrFavoriteList.size(); i++) {
            if (arrFavoriteList.get(i).getType() == 1) {
                check = arrFavoriteList.get(i).getFavoriteId();

                if (check.equals(track_id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same search restricted to type-2 entries, so an id only counts as a favourite artist if it
     * came from the "artists" array.
     */
    public boolean getFavoriteCheckArtist(String artist_id) {
        String check;
        if (artist_id == null || artist_id.length() == 0)
            return false;
        else if (arrFavoriteList == null)
            return false;
        for (int i = 0; i < arrFavoriteList.size(); i++) {
            if (arrFavoriteList.get(i).getType() == 2) {
                check = arrFavoriteList.get(i).getFavoriteId();

                if (check.equals(artist_id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Requests the playlist and appends a header row and its track rows to arrNewRelease, then
     * redraws and hides the spinner. It does not clear the list first; refreshReload does that.
     * The boolean result is true whether or not the request succeeds.
     */
    public boolean loadTableData(String app_id, String playlistId, String type) {
        str_app_id = app_id;
        str_playlistId = playlistId;

        // The 0 and 999 arguments are passed to playlistService_get unchanged with the playlist
        // id.
        VeltabexSession.playlistService_get(VeltabexSession.onMainThread(new VeltabexCallBack.ResponseStringCallback() {
            @Override
            public void onResponse(final String res) {
                // A null response only hides the spinner; no rows are added and no redraw is sent.
                if (res == null) {
                    stopActivity();
                } else {
                    try {
                        JSONObject json = new JSONObject(res);
                        // The header row is created only when the response has an "id"; without it
                        // the list holds track rows only.
                        if (!json.isNull("id")) {
                            VeltabexItem cellMenu = new VeltabexItem();
                            cellMenu.cellType(-1);
                            if (!json.isNull("owner") && !json.getJSONObject("owner").isNull("name"))
                                cellMenu.artist_name(json.getJSONObject("owner").getString("name"));
                            // The header title comes from strNaviTitle, not from the response, so
                            // after a rename the reload shows the new name.
                            cellMenu.title(strNaviTitle);
                            if (!json.isNull("images300")) {
                                // Only the first entry of "images300" is used as the header
                                // artwork.
                                cellMenu.image_large(json.getJSONArray("images300").get(0).toString());
                            }
                            if (!json.isNull("hires"))
                                cellMenu.hires(json.getString("hires"));
                            if (!json.isNull("tracks_count"))
                                cellMenu.tracks_count(json.getString("tracks_count"));
                            if (!json.isNull("duration"))
                                cellMenu.duration(json.getString("duration"));
                            arrNewRelease.add(cellMenu);
                        }

                        // Track rows come from tracks.items; if "tracks" is missing, only the
                        // header row is added before the redraw.
                        if (!json.isNull("tracks")) {
                            JSONArray array = json.getJSONObject("tracks").getJSONArray("items");

                            for (int i = 0; i < array.length(); i++) {
                                JSONObject cellJson01 = array.getJSONObject(i);

                                VeltabexItem cell = new VeltabexItem();
                                cell.cellType(3);
                                // Position is 1-based, following the response order.
                                cell.position(i + 1);
                                if (!cellJson01.isNull("id"))
                                    cell.id(cellJson01.getString("id"));
                                if (!cellJson01.isNull("duration"))
                                    cell.duration(cellJson01.getString("duration"));
                                if (!cellJson01.isNull("title")) {
                                    cell.title(cellJson01.getString("title"));
                                }

                                // Artist name and id are taken from the album's artist object, not
                                // from a field on the track itself.
                                if (!cellJson01.isNull("album")) {
                                    if (!cellJson01.getJSONObject("album").isNull("artist")) {
                                        if (!cellJson01.getJSONObject("album").getJSONObject("artist").isNull("name"))
                                            cell.artist_name(cellJson01.getJSONObject("album").getJSONObject("artist").getString("name"));
                                        if (!cellJson01.getJSONObject("album").getJSONObject("artist").isNull("id"))
                                            cell.artist_id(cellJson01.getJSONObject("album").getJSONObject("artist").getString("id"));
                                    }
                                    if (!cellJson01.getJSONObject("album").isNull("id"))
                                        cell.album_id(cellJson01.getJSONObject("album").getString("id"));
                                    if (!cellJson01.getJSONObject("album").isNull("title"))
                                        cell.album_name(cellJson01.getJSONObject("album").getString("title"));
                                    if (!cellJson01.getJSONObject("album").isNull("genre") && !cellJson01.getJSONObject("album").getJSONObject("genre").isNull("name"))
                                        cell.genre_name(cellJson01.getJSONObject("album").getJSONObject("genre").getString("name"));
                                    if (!cellJson01.getJSONObject("album").isNull("image") && !cellJson01.getJSONObject("album").getJSONObject("image").isNull("large"))
                                        cell.image_large(cellJson01.getJSONObject("album").getJSONObject("image").getString("large"));
                                    if (!cellJson01.getJSONObject("album").isNull("veltabex_id"))
                                        cell.veltabex_id(cellJson01.getJSONObject("album").getString("veltabex_id"));
                                }
                                if (!cellJson01.isNull("duration"))
                                    cell.duration(cellJson01.getString("duration"));
                                if (!cellJson01.isNull("media_number"))
                                    cell.media_number(cellJson01.getString("media_number"));
                                if (!cellJson01.isNull("track_number")) {
                                    cell.track_number(cellJson01.getString("track_number"));
                                }

                                // The rights flags are passed in as strings. VeltabexItem's
                                // getters later return booleans that decide playability, enabled
                                // text and queueing.
                                if (!cellJson01.isNull("streamable"))
                                    cell.streamable(cellJson01.getString("streamable"));
                                if (!cellJson01.isNull("downloadable"))
                                    cell.downloadable(cellJson01.getString("downloadable"));
                                if (!cellJson01.isNull("sampleable"))
                                    cell.sampleable(cellJson01.getString("sampleable"));
                                if (!cellJson01.isNull("hires"))
                                    cell.hires(cellJson01.getString("hires"));
                                // playlist_track_id identifies this entry within the playlist and
                                // is what "Delete from Playlist" sends to
                                // playlistService_deleteTracks.
                                if (!cellJson01.isNull("playlist_track_id"))
                                    cell.playlist_track_id(cellJson01.getString("playlist_track_id"));

                                arrNewRelease.add(cell);
                            }

                            // Skipped while mMainHandler is null, that is when the response
                            // arrives before onCreateView.
                            if (mMainHandler != null) {
                                mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                            }
                            stopActivity();
                        } else {
                            if (mMainHandler != null) {
                                mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                            }
                            stopActivity();
                        }
                    } catch (JSONException e) {
                        // On malformed JSON the rows added before the failure stay, and the list
                        // is still redrawn and the spinner hidden.
                        e.printStackTrace();
                        if (mMainHandler != null) {
                            mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                        }
                        stopActivity();
                    }
                }
            }
        }), app_id, playlistId, type, 0, 999);
        return true;
    }


    /**
     * Sets up the four navigation buttons and the title. It runs again after a rename so the title
     * shows the new strNaviTitle.
     */
    public void initSkinNavibar() {
        mBtnNaviLeft1.setVisibility(View.VISIBLE);
        mBtnNaviLeft1.setBackgroundResource(R.drawable.selector_topnavi_btn_back);

        mBtnNaviLeft2.setVisibility(View.VISIBLE);
        mBtnNaviLeft2.setBackgroundResource(R.drawable.selector_topnavi_btn_menu);

        mTxtNaviTitle.setText(strNaviTitle);
        mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);

        mBtnNaviRight1.setVisibility(View.VISIBLE);
        mBtnNaviRight2.setVisibility(View.VISIBLE);
        mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_info);
        mBtnNaviRight2.setText(R.string.info);
        // Right1 opens the rename dialog and right2 opens the playlist menu through message 22.
        mBtnNaviRight1.setBackgroundResource(R.drawable.selector_topnavi_btn_editmode);

        mBtnNaviLeft1.setOnClickListener(onBackClickListener);
        mBtnNaviLeft2.setOnClickListener(onMenuClickListener);
        mBtnNaviRight2.setOnClickListener(onInfoClickListener);

        mBtnNaviRight1.setOnClickListener(onEditClickListener);
    }

    /* callback info handler */
    private View.OnClickListener onBackClickListener = new View.OnClickListener() {
        // Back is handled by MainActivity through BACK_FRAGMENTVIEW rather than by this fragment.
        @Override
        public void onClick(View v) {
            MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
        }
    };
    private View.OnClickListener onMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MainActivity.mMainHandler.sendEmptyMessage(MainActivity.VELTABEX_MENU_OPEN);
        }
    };
    private View.OnClickListener onInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Routed through the handler, so navigationInfo runs on the UI thread.
            mMainHandler.sendEmptyMessage(22);
        }
    };

    /**
     * Rename dialog for this playlist. On success it updates the title, reloads the rows and
     * refreshes the playlist browser.
     */
    private View.OnClickListener onEditClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
            final AlertDialog AD = ADB.create();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = inflater.inflate(R.layout.layout_dialog_deezer, null);

            final EditText input = (EditText) customView.findViewById(R.id.dialog_playlist_edittext);
            TextView titleLabel = (TextView) customView.findViewById(R.id.dialog_playlist_title);
            titleLabel.setText(R.string.edit_playlist_name);

            final Button postiButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_positive);
            // This button text is a literal rather than a string resource.
            postiButton.setText("Edit");
            final Button negativeButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_negative);
            negativeButton.setText(R.string.cancel);

            input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        // The keyboard's Done action closes the dialog without renaming; only the
                        // positive button saves.
                        AD.dismiss();

                    }
                    return false;
                }
            });

            postiButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Editable E = input.getText();
                    final String UserInputString = E.toString();

                    // An empty name closes the dialog with a notice instead of calling the
                    // service.
                    if (UserInputString.equals("") || UserInputString == null) {
                        AD.dismiss();
                        setToastView(R.string.notice, R.string.please_enter_playlist_name);
                    } else {
                        // The update is sent for str_playlistId with the new name.
                        VeltabexSession.playlistSerivce_update(new VeltabexCallBack.ResponseBooleanCallback() {
                            @Override
                            public void onResponse(boolean res) {
                                // Nothing happens if the fragment has been detached by the time
                                // the answer comes.
                                if (getActivity() == null) return;
                                if (res) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            VeltabexSession.setToastView(getActivity(), R.string.completed);
                                            // strNaviTitle must be set before initSkinNavibar and
                                            // refreshReload, because both read it for the title
                                            // bar and the header row.
                                            strNaviTitle = UserInputString;
                                            initSkinNavibar();
                                            refreshReload();
                                            Veltabex_Menu_Playlists.mMainHandler.sendEmptyMessage(Veltabex_Menu_Playlists.REFRESH_BROWSING);
                                            AD.dismiss();
                                        }
                                    });
                                } else {
                                    // A failed update shows a fixed English message rather than a
                                    // string resource.
                                    setToastView("Current authenticated user is not authorized to perform this request");
                                }

                            }
                        }, str_app_id, str_playlistId, UserInputString);
                        // Closes the dialog as soon as the request is sent, so the result appears
                        // only as a toast and a refresh.
                        AD.dismiss();
                    }
                }
            });

            negativeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AD.dismiss();
                }
            });

            AD.show();
            AD.setContentView(customView);
            AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    };


    /**
     * Builds the action menu for one track row; msg.obj must be that row's VeltabexItem. The first
     * entry depends on whether the track id is already in the favourites: delete if it is, add if
     * it is not. The rest are fixed.
     */
    public void trackInfo(Object obj) {
        VeltabexItem cellItem = (VeltabexItem) obj;

        // Reads the cached favourites, so a lookup made before getFavoriteCheck has answered
        // always offers "Add to Favourites".
        boolean bFavoriteAdd = getFavoriteCheckTrack(cellItem.getId());

        final ArrayList<Veltabex_RightSideViewController> arrItem = new ArrayList<>();

        if (bFavoriteAdd) {
            Veltabex_RightSideViewController cellDelete = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_DELETE, R.drawable.list_ic_veltabex_favoritedelete, "Delete from Favourites");
            arrItem.add(cellDelete);
        } else {
            final Veltabex_RightSideViewController cellFavorite = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_FAVORITE, R.drawable.list_ic_veltabex_favoriteadd, "Add to Favourites");
            arrItem.add(cellFavorite);
        }

        final Veltabex_RightSideViewController cellDeleteP = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_DELETE_PLAYLISTS, R.drawable.list_ic_tidal_delete, "Delete from Playlist");
        arrItem.add(cellDeleteP);

        final Veltabex_RightSideViewController cellAddTo = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_ADD_TO_PLAYLIST, R.drawable.list_ic_tidal_addtoplaylist_off, "Add to Playlist");
        arrItem.add(cellAddTo);

        final Veltabex_RightSideViewController cellGoAlbum = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_GO_TO_ALBUM, R.drawable.list_ic_tidal_gotoalbum_off, "Go to Album");
        arrItem.add(cellGoAlbum);

        final Veltabex_RightSideViewController cellGoArtist = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_GO_TO_ARTIST, R.drawable.list_ic_tidal_gotoartist_off, "Go to Artist");
        arrItem.add(cellGoArtist);


        // Cancel has no icon, which is why -1 is passed in place of a drawable id.
        final Veltabex_RightSideViewController cellCancel = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_CANCEL, -1, getString(R.string.cancel));
        arrItem.add(cellCancel);

        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        final AlertDialog AD = ADB.create();

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View customView = inflater.inflate(R.layout.alert_tidal_right_list, null);
        ListView lvRight = (ListView) customView.findViewById(R.id.lv_tidal_right);
        Veltabex_RightSideViewControllerAdatper trackAdapter = new Veltabex_RightSideViewControllerAdatper(getActivity(), arrItem);
        lvRight.setAdapter(trackAdapter);
        // Dispatches by menu id, not by position, so the changing first entry does not shift the
        // handling of the others.
        lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Veltabex_RightSideViewController cell = arrItem.get(position);
                switch (cell.getMenuID()) {
                    case Veltabex_RightSideViewController.RIGHT_CANCEL:
                        AD.dismiss();
                        break;

                    // Shows the spinner, asks the service to add the track as a favourite, and on
                    // success posts -6 so the cached favourites are fetched again.
                    case Veltabex_RightSideViewController.RIGHT_FAVORITE:
                        startActivity();
                        // The row's cell type (3 for tracks) is passed along with the track id.
                        VeltabexSession.favoriteService_create(new VeltabexCallBack.ResponseBooleanCallback() {
                            @Override
                            public void onResponse(boolean res) {
                                if (res && getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            VeltabexSession.setToastView(getActivity(), R.string.vtuner_added);
                                            mMainHandler.sendEmptyMessage(-6);
                                            AD.dismiss();
                                            stopActivity();
                                        }
                                    });

                                }
                                // Dismisses and hides the spinner after the result, whether or not
                                // it succeeded.
                                AD.dismiss();
                                stopActivity();
                            }
                        }, cellItem.getCellType(), str_app_id, cellItem.getId());
                        break;
                    // Mirrors the add case, calling favoriteService_delete instead.
                    case Veltabex_RightSideViewController.RIGHT_DELETE:
                        startActivity();
                        VeltabexSession.favoriteService_delete(new VeltabexCallBack.ResponseBooleanCallback() {
                            @Override
                            public void onResponse(boolean res) {
                                if (res && getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            VeltabexSession.setToastView(getActivity(), R.string.vtuner_remove);
                                            mMainHandler.sendEmptyMessage(-6);
                                            AD.dismiss();
                                            stopActivity();
                                        }
                                    });

                                }
                                AD.dismiss();
                                stopActivity();
                            }
                        }, cellItem.getCellType(), str_app_id, cellItem.getId());
                        break;
                    // Removes the entry by playlist_track_id, not by track id, so the exact
                    // playlist entry is removed.
                    case Veltabex_RightSideViewController.RIGHT_DELETE_PLAYLISTS:
                        startActivity();
                        VeltabexSession.playlistService_deleteTracks(new VeltabexCallBack.ResponseBooleanCallback() {
                            @Override
                            public void onResponse(boolean res) {
                                if (res && getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            VeltabexSession.setToastView(getActivity(), R.string.vtuner_remove);
                                            // Message -5 triggers refreshReload, so the list is
                                            // fetched again without the removed track.
                                            mMainHandler.sendEmptyMessage(-5);
                                            AD.dismiss();
                                            stopActivity();
                                        }
                                    });

                                }
                                AD.dismiss();
                                stopActivity();
                            }
                        }, str_app_id, str_playlistId, cellItem.getPlaylist_track_id());
                        break;

                    // Fetches the user's playlists and turns them into the chooser rows consumed
                    // by getPlaylistAddTrack. Example: two playlists give four rows: new playlist,
                    // the first playlist, the second playlist, cancel.
                    case Veltabex_RightSideViewController.RIGHT_ADD_TO_PLAYLIST:
                        VeltabexSession.playlistService_getUserPlaylists(new VeltabexCallBack.ResponseStringCallback() {
                            @Override
                            public void onResponse(String res) {
                                if (res != null) {
                                    try {
                                        ArrayList<VeltabexItem> arrPlaylistAdd = new ArrayList<>();

                                        VeltabexItem item0 = new VeltabexItem();
                                        item0.cellType(-5);
                                        item0.title(getString(R.string.queue_new_playlist));
                                        // The track id rides in playlist_track_id, so the chooser
                                        // can pass it on without a reference to this row.
                                        item0.playlist_track_id(cellItem.getId());
                                        arrPlaylistAdd.add(item0);

                                        JSONObject json;

                                        json = new JSONObject(res);
                                        JSONArray array = json.getJSONObject("playlists").getJSONArray("items");

                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject cellJson = array.getJSONObject(i);

                                            VeltabexItem cell = new VeltabexItem();
                                            cell.cellType(-6);
                                            if (!cellJson.isNull("id"))
                                                cell.id(cellJson.getString("id"));
                                            if (!cellJson.isNull("name"))
                                                cell.title(cellJson.getString("name"));
                                            cell.playlist_track_id(cellItem.getId());
                                            arrPlaylistAdd.add(cell);
                                        }
                                        VeltabexItem itemCancel = new VeltabexItem();
                                        itemCancel.cellType(-88);
                                        itemCancel.title(getString(R.string.cancel));
                                        arrPlaylistAdd.add(itemCancel);

                                        // arg1 = 0 makes handler case 66 call getPlaylistAddTrack
                                        // for a single track.
                                        Message msg = new Message();
                                        msg.what = 66;
                                        msg.obj = arrPlaylistAdd;
                                        msg.arg1 = 0;
                                        mMainHandler.sendMessage(msg);
                                        AD.dismiss();
                                    } catch (JSONException e) {
                                        // On a parse failure no chooser opens and this menu stays
                                        // open.
                                        e.printStackTrace();
                                    }
                                } else {
                                    AD.dismiss();
                                }
                            }
                        }, str_app_id, MainActivity.veltabex_userId, 0, 10);
                        break;
                    // bFirstView is cleared before the fragment is replaced, so returning here
                    // does not show the spinner again. The cast requires the parent fragment to be
                    // a BaseContainerFragment.
                    case Veltabex_RightSideViewController.RIGHT_GO_TO_ALBUM:
                        AD.dismiss();
                        bFirstView = false;
                        Veltabex_Album albums = new Veltabex_Album();
                        Bundle args = new Bundle();
                        args.putInt("nVeltabexType", 0);
                        args.putString("app_id", "VELTABEX_APP_ID_PLACEHOLDER");
                        args.putString("album_id", cellItem.getAlbum_id());
                        args.putString("strNaviTitle", cellItem.getAlbum_name());
                        args.putBoolean("favorite", false);
                        albums.setArguments(args);
                        ((BaseContainerFragment) getParentFragment()).replaceFragment(albums, true);
                        break;
                    // Same navigation as the album case, passing the row's artist id and name to
                    // Veltabex_Artist.
                    case Veltabex_RightSideViewController.RIGHT_GO_TO_ARTIST:
                        AD.dismiss();
                        bFirstView = false;
                        Veltabex_Artist artist = new Veltabex_Artist();
                        Bundle args1 = new Bundle();
                        args1.putInt("nVeltabexType", 2);
                        args1.putString("app_id", "VELTABEX_APP_ID_PLACEHOLDER");
                        args1.putString("artist_id", cellItem.getArtist_id());
                        args1.putString("strNaviTitle", cellItem.getArtist_name());
                        args1.putBoolean("favorite", false);
                        artist.setArguments(args1);
                        ((BaseContainerFragment) getParentFragment()).replaceFragment(artist, true);
                        break;
                }
            }
        });
        AD.show();
        AD.setContentView(customView);
    }

    /**
     * Playlist-level menu opened from the navigation bar: delete this playlist, add all of its
     * tracks to another playlist, or cancel.
     */
    private void navigationInfo() {
        ArrayList<Veltabex_RightSideViewController> arrItem = new ArrayList<>();
        Veltabex_RightSideViewController cell0 = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_DELETE, R.drawable.list_ic_tidal_delete, "Delete");
        arrItem.add(cell0);
        Veltabex_RightSideViewController item1 = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_ADD_TO_PLAYLIST, R.drawable.list_ic_tidal_addtoplaylist_off, "Add to Playlist");
        arrItem.add(item1);
        Veltabex_RightSideViewController cancel = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_CANCEL, -1, getString(R.string.cancel));
        arrItem.add(cancel);

        final ArrayList<Veltabex_RightSideViewController> finalarrItem = arrItem;
        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        final AlertDialog AD = ADB.create();

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View customView = inflater.inflate(R.layout.alert_tidal_right_list, null);
        ListView lvRight = (ListView) customView.findViewById(R.id.lv_tidal_right);
        Veltabex_RightSideViewControllerAdatper trackAdapter = new Veltabex_RightSideViewControllerAdatper(getActivity(), finalarrItem);
        lvRight.setAdapter(trackAdapter);
        lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Veltabex_RightSideViewController cell = finalarrItem.get(position);
                switch (cell.getMenuID()) {
                    case Veltabex_RightSideViewController.RIGHT_CANCEL:
                        AD.dismiss();
                        break;
                    // Builds the same chooser rows as trackInfo but without playlist_track_id,
                    // because the whole playlist is added.
                    case Veltabex_RightSideViewController.RIGHT_ADD_TO_PLAYLIST:
                        VeltabexSession.playlistService_getUserPlaylists(new VeltabexCallBack.ResponseStringCallback() {
                            @Override
                            public void onResponse(String res) {
                                if (res != null) {
                                    try {
                                        ArrayList<VeltabexItem> arrPlaylistAdd = new ArrayList<>();

                                        VeltabexItem item0 = new VeltabexItem();
                                        item0.cellType(-5);
                                        item0.title(getString(R.string.queue_new_playlist));
                                        arrPlaylistAdd.add(item0);

                                        JSONObject json = null;
                                        json = new JSONObject(res);
                                        JSONArray array = json.getJSONObject("playlists").getJSONArray("items");

                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject cellJson = array.getJSONObject(i);
                                            VeltabexItem cell = new VeltabexItem();
                                            cell.cellType(-6);
                                            if (!cellJson.isNull("id"))
                                                cell.id(cellJson.getString("id"));
                                            if (!cellJson.isNull("name"))
                                                cell.title(cellJson.getString("name"));
                                            arrPlaylistAdd.add(cell);
                                        }
                                        VeltabexItem itemCancel = new VeltabexItem();
                                        itemCancel.cellType(-88);
                                        itemCancel.title(getString(R.string.cancel));
                                        arrPlaylistAdd.add(itemCancel);

                                        Message msg = new Message();
                                        msg.what = 66;
                                        // arg1 = 1 makes handler case 66 call getPlaylistAdd,
                                        // which sends every track row.
                                        msg.arg1 = 1;
                                        msg.obj = arrPlaylistAdd;
                                        mMainHandler.sendMessage(msg);
                                        AD.dismiss();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    AD.dismiss();
                                }
                            }
                        }, str_app_id, MainActivity.veltabex_userId, 0, 10);
                        break;
                    // Opens a confirmation with mode 45064; only that mode makes the positive
                    // button delete the playlist.
                    case Veltabex_RightSideViewController.RIGHT_DELETE:
                        AD.dismiss();
                        customAlertViewMode(45064, getActivity(), getString(R.string.are_you_sure_to_remove_playlist), null, getString(R.string.no), getString(R.string.yes));
                        break;
                }
            }
        });
        AD.show();
        AD.setContentView(customView);
    }


    /**
     * Two-button confirmation. For mode 45064 the positive button deletes str_playlistId; for any
     * other mode it has no effect. The cancel button only dismisses.
     */
    public void customAlertViewMode(final int mode, Context mContext, String title, String message, String cancelBtn, String otherBtn) {
        AlertDialog.Builder customAlertBuildUpdate = new AlertDialog.Builder(mContext);
        final AlertDialog customAlertUpdate = customAlertBuildUpdate.create();

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View customView2 = inflater.inflate(R.layout.alert_setup_customnotice, null);

        TextView txt_notice = (TextView) customView2.findViewById(R.id.txt_alert_notice);
        TextView txt_message = (TextView) customView2.findViewById(R.id.txt_alert_message);
        Button btn_otherBtn = (Button) customView2.findViewById(R.id.btn_alert_positive);
        Button btn_cancelBtn = (Button) customView2.findViewById(R.id.btn_alert_nagative);

        txt_notice.setText(title);
        txt_notice.setTypeface(MainActivity.SYSTEM_BOLD_FONT);

        // A null message hides the message line, so the dialog shows only the title.
        if (message == null) {
            txt_message.setVisibility(View.GONE);
        } else {
            txt_message.setVisibility(View.VISIBLE);
        }

        txt_message.setText(message);
        txt_message.setTypeface(MainActivity.SYSTEM_FONT);

        btn_otherBtn.setTypeface(MainActivity.SYSTEM_FONT);
        btn_cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);

        btn_otherBtn.setText(otherBtn);
        btn_cancelBtn.setText(cancelBtn);

        btn_otherBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On success the dialog closes, the browser list refreshes, and MainActivity pops
                // this fragment, since the playlist no longer exists.
                if (mode == 45064) {
                    VeltabexSession.playlistService_delete(new VeltabexCallBack.ResponseBooleanCallback() {
                        @Override
                        public void onResponse(boolean res) {
                            if (res && getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        VeltabexSession.setToastView(getActivity(), R.string.vtuner_remove);
                                        Veltabex_Menu_Playlists.mMainHandler.sendEmptyMessage(Veltabex_Menu_Playlists.REFRESH_BROWSING);
                                        customAlertUpdate.dismiss();
                                        MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
                                    }
                                });
                            } else {
                                // On failure, or when the fragment is detached, the dialog just
                                // closes.
                                customAlertUpdate.dismiss();
                            }
                        }
                    }, str_app_id, str_playlistId);
                }
            }
        });
        btn_cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customAlertUpdate.dismiss();
            }
        });

        customAlertUpdate.show();
        customAlertUpdate.setContentView(customView2);
        customAlertUpdate.setCanceledOnTouchOutside(false);
    }


    /* message dialog popup */
    public void setToastView(final String title) {
        // Posts to the UI thread so callbacks can call it from any thread. The fragment must be
        // attached, because getActivity() is dereferenced immediately.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VeltabexSession.setToastView(getActivity(), title);
            }
        });
    }

    /**
     * Same UI-thread wrapper for a title and message given as string resources.
     */
    public void setToastView(final int title, final int message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VeltabexSession.setToastView(getActivity(), title, message);
            }
        });
    }

    /**
     * Long-duration popup variant, used for the streaming-rights warning during playback.
     */
    public void setToastViewPopUp(final int message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VeltabexSession.setToastViewLong(getActivity(), message);
            }
        });
    }

    /***** View Holder******/
    private class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * One holder type serves both layouts; only the fields of the layout chosen in the
         * constructor are set, and the rest stay null.
         */
        ImageView imageThumb, tr_imageThumb;
        TextView titleLabel, tr_textLabel;
        TextView artistLabel, tr_detailTextLabel;
        TextView hiresLabel, tr_hiresLabel, tr_genreLabel;
        TextView moreLabel;

        Button discLabel;
        Button durationLabel;
        Button tracksLabel;
        Button tr_btnInfo;
        Button playButton;

        /**
         * type -1 binds the header layout's views; any other value binds the track layout's views.
         */
        public ViewHolder(View convertView, int type) {
            super(convertView);
            if (type == -1) {
                imageThumb = (ImageView) convertView.findViewById(R.id.imageThumb);
                titleLabel = (TextView) convertView.findViewById(R.id.titleLabel);
                artistLabel = (TextView) convertView.findViewById(R.id.artistLabel);

                hiresLabel = (TextView) convertView.findViewById(R.id.hiresLabel);
                moreLabel = (TextView) convertView.findViewById(R.id.moreLabel);
                discLabel = (Button) convertView.findViewById(R.id.discLabel);
                durationLabel = (Button) convertView.findViewById(R.id.durationLabel);

                tracksLabel = (Button) convertView.findViewById(R.id.tracksLabel);
                playButton = (Button) convertView.findViewById(R.id.playButton);

            } else {
                tr_imageThumb = (ImageView) convertView.findViewById(R.id.imageThumb);
                tr_textLabel = (TextView) convertView.findViewById(R.id.textLabel);
                tr_detailTextLabel = (TextView) convertView.findViewById(R.id.detailTextLabel);
                tr_hiresLabel = (TextView) convertView.findViewById(R.id.hiresLabel);
                tr_genreLabel = (TextView) convertView.findViewById(R.id.genreLabel);
                tr_btnInfo = (Button) convertView.findViewById(R.id.btnInfo);
            }
            // Every row, header or track, gets the same click listener, which decides by cell type
            // what to do.
            convertView.setOnClickListener(mOnClickListener);
        }

        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getPosition returns the holder's current position, which indexes arrNewRelease.
                int position = getPosition();
                VeltabexItem cellItem = arrNewRelease.get(position);
                int cellType = cellItem.getCellType();
                // Taps on the header row are ignored; its play button is wired separately in
                // onBindViewHolder.
                if (cellType == -1) {

                } else {
                    Message msg = new Message();
                    msg.what = 5555;
                    msg.obj = cellItem;
                    mMainHandler.sendMessage(msg);
                }
            }
        };
    }

    /**
     * Adapter backed directly by arrNewRelease; changes to that list show up only after
     * notifyDataSetChanged.
     */
    private class Veltabex_Menu_PlaylistsAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public int getItemCount() {
            return arrNewRelease.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder cell, int position) {
            VeltabexItem cellItem = arrNewRelease.get(position);

            // Any type other than -1 is reported as 3, so header rows are bound with header views
            // and everything else with track views.
            int viewType = getItemViewType(position);
            if (viewType == -1) {
                // The header row is as wide as the screen and 200 pixels shorter than that.
                AbsListView.LayoutParams pm = new AbsListView.LayoutParams(colWidth, colWidth - 200);
                cell.itemView.setLayoutParams(pm);

                String imageUrl = cellItem.getImage_large();
                // A null, empty or blank URL shows the transparent placeholder instead of starting
                // a Picasso load.
                if (imageUrl == null || imageUrl.length() == 0) cell.imageThumb.setImageResource(R.drawable.list_ic_veltabex_trans);
                else {
                    if (imageUrl.trim().length() == 0) {
                        cell.imageThumb.setImageResource(R.drawable.list_ic_veltabex_trans);
                    } else {
                        Picasso.with(getActivity()).load(imageUrl)
                                .error(R.drawable.list_ic_veltabex_trans)
                                .placeholder(R.drawable.list_ic_veltabex_trans)
                                .into(cell.imageThumb);
                    }
                }

                cell.titleLabel.setText(cellItem.getTitle());
                cell.artistLabel.setText("Playlist by " + cellItem.getArtist_name());
                cell.discLabel.setText("  " + cellItem.getMedia_count() + " Disc");
                cell.tracksLabel.setText("  " + cellItem.getTracks_count() + " Tracks");
                // The playlist duration is shown through VeltabexSession.secDuration.
                cell.durationLabel.setText("  " + VeltabexSession.secDuration(cellItem.getDuration()));

                if (cellItem.getHires()) {
                    cell.hiresLabel.setVisibility(View.VISIBLE);
                    cell.hiresLabel.setText("HI-RES");
                } else {
                    cell.hiresLabel.setVisibility(View.GONE);
                }
                // The disc and more labels are hidden on the header whatever their text.
                cell.discLabel.setVisibility(View.GONE);
                cell.moreLabel.setVisibility(View.GONE);
                // The header's play button starts play-all through message 5556.
                cell.playButton.setOnClickListener(playAll);
            } else {

                String imageUrl = cellItem.getImage_large();
                // Cancels any Picasso load still pending for this recycled image view, so an
                // earlier row's artwork cannot land on this row.
                Picasso.with(getActivity()).cancelRequest(cell.tr_imageThumb);
                if (imageUrl == null || imageUrl.length() == 0) cell.tr_imageThumb.setImageResource(R.drawable.list_ic_tidal_trans_w);
                else {
                    if (imageUrl.trim().length() == 0) {
                        cell.tr_imageThumb.setImageResource(R.drawable.list_ic_tidal_trans_w);
                    } else {
                        Picasso.with(getActivity()).load(imageUrl)
                                .error(R.drawable.list_ic_tidal_trans_w)
                                .placeholder(R.drawable.list_ic_tidal_trans_w)
                                .into(cell.tr_imageThumb);
                    }
                }

                cell.tr_textLabel.setText(cellItem.getTitle());
                cell.tr_detailTextLabel.setText(cellItem.getArtist_name());
                if (cellItem.getHires()) {
                    cell.tr_hiresLabel.setText("HI-RES");
                    cell.tr_hiresLabel.setVisibility(View.VISIBLE);
                } else {
                    cell.tr_hiresLabel.setVisibility(View.GONE);
                }
                cell.tr_genreLabel.setText(cellItem.getGenre_name());

                // Tracks with no rights flag get disabled title and artist text; tapping them
                // still posts 5555, which then shows the rights notice.
                if (cellItem.getStreamable() || cellItem.getDownloadable() || cellItem.getSampleable()) {
                    DLog.d(TAG, "streaming : " + cellItem.getStreamable() + " , download : " + cellItem.getDownloadable() + " , sample : " + cellItem.getSampleable());
                    cell.tr_textLabel.setEnabled(true);
                    cell.tr_detailTextLabel.setEnabled(true);
                } else {
                    cell.tr_textLabel.setEnabled(false);
                    cell.tr_detailTextLabel.setEnabled(false);
                }
                // The row's item is stored as the view's tag, so the shared info listener knows
                // which track was tapped.
                cell.tr_btnInfo.setTag(cellItem);
                cell.tr_btnInfo.setOnClickListener(onTrackInfoClickListener);
            }
        }

        /**
         * Shared by every header bind; it posts 5556 with no payload because play-all reads
         * arrNewRelease itself.
         */
        private View.OnClickListener playAll = new View.OnClickListener() {
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = 5556;
                mMainHandler.sendMessage(msg);
            }
        };

        /**
         * Posts 33 with the tagged VeltabexItem, which opens trackInfo for that track.
         */
        private View.OnClickListener onTrackInfoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = 33;
                msg.obj = v.getTag();
                mMainHandler.sendMessage(msg);
            }
        };

        /**
         * Example: cell types -1, 3 and -6 map to -1, 3 and 3.
         */
        @Override
        public int getItemViewType(int position) {
            VeltabexItem cellItem = arrNewRelease.get(position);
            int cellType = cellItem.getCellType();
            if (cellType != -1) {
                cellType = 3;
            }
            return cellType;
        }

        /**
         * The header type inflates the header layout; every other type inflates the track layout.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
            ViewHolder holder = null;

            if (viewType == -1) {
                View sView = mInflater.inflate(R.layout.list_veltabex_final_header, parent, false);
                holder = new ViewHolder(sView, viewType);
            } else {
                View sView = mInflater.inflate(R.layout.list_veltabex_selected_tracks, parent, false);
                // Any value other than -1 selects the track branch of the ViewHolder constructor,
                // so passing 2 binds the track views.
                holder = new ViewHolder(sView, 2);
            }
            return holder;
        }
    }
}
