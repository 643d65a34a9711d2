/*
 * Shows one playlist as a list with a header row and one row per track, and lets the user play,
 * favourite or copy its tracks into other playlists. When the fragment is created it asks
 * VeltabexSession for the playlist and for the user's favourite ids. It parses the JSON replies
 * into VeltabexItem rows held in arrNewRelease and into FavoriteIds held in arrFavoriteList. Taps
 * on rows, buttons and menu entries become messages for mMainHandler. Its cases open the track or
 * playlist menus, show the add-to-playlist picker, refresh the adapter, or hand a queue of
 * ContentItem objects to MainActivity and start playback. Every successful favourite, playlist or
 * track change reloads the favourite ids, so later menus offer the right favourite action.
 */
package com.veltabex.playlist;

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
import com.veltabex.sidemenu.Veltabex_RightSideViewController;
import com.veltabex.sidemenu.Veltabex_RightSideViewControllerAdatper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Veltabex_Playlist extends Fragment {
    /**
     * Log tag passed to DLog.d each time a playable track row is bound.
     */
    private static final String TAG = "Veltabex_Menu_Playlists_Playlist";
    /**
     * Root view inflated in onCreateView. The navigation bar, the loading overlay and the list are
     * all looked up inside it.
     */
    private ViewGroup mViewGroup = null;
    private RecyclerView recyclerview = null;

    // NavigationBar
    private FrameLayout mProgressLoading = null;
    /**
     * When true, getProgress hides the loading overlay; when false, it shows it. Only stopActivity
     * and startActivity set it, and each then calls getProgress.
     */
    private boolean bProgressDisable = false;

    private Button mBtnNaviLeft1 = null;
    private Button mBtnNaviLeft2 = null;
    private Button mBtnNaviRight1 = null;
    private Button mBtnNaviRight2 = null;
    private TextView mTxtNaviTitle = null;
    boolean bTrackAddMode = false;
    String strTrackid = null;

    /**
     * Created anew in every onCreateView on the thread running it, so its messages are handled
     * there. It stays null until the first view is built, which is why the load callback checks it
     * before posting.
     */
    public Handler mMainHandler = null;
    GridLayoutManager gridLayoutManager = null;
    /**
     * Screen width read from MainActivity in onCreateView. The header row's width and height are
     * both derived from it.
     */
    int colWidth = 0;
    int nType = 0;

    String str_app_id = null;
    String str_type = null;
    /**
     * Playlist being shown. It is used to fetch the playlist and as the playlist from which a
     * track entry is removed.
     */
    String str_playlistId = null;
    /**
     * Title from the fragment arguments. It is shown in the navigation bar and also used as the
     * header row's title, instead of any name in the JSON reply.
     */
    String strNaviTitle = null;
    boolean bFavoriteMode = false;

    /**
     * Message code that makes mMainHandler call notifyDataSetChanged. The playlist load callback
     * posts it after adding rows or after a parse error.
     */
    private static final int NOTIFYDATASETCHANGED = 43776;
    private static final int NOTIFYDATASETCHANGED_MORE = 43777;

    /**
     * Every row the adapter shows, in order: an optional header with cell type -1 first, then one
     * cell type 3 item per track. Only loadTableData adds to it, and nothing removes from it, so
     * rows persist across view rebuilds.
     */
    ArrayList<VeltabexItem> arrNewRelease = null;
    /**
     * Favourite ids tagged 0 for albums, 1 for tracks and 2 for artists. getFavoriteCheck replaces
     * it with an empty list before each request and fills it when the reply arrives.
     */
    ArrayList<FavoriteIds> arrFavoriteList;

    /**
     * Adapter bound to the RecyclerView. onCreateView replaces it on every view rebuild, but each
     * instance reads the shared arrNewRelease list.
     */
    Veltabex_Menu_PlaylistsAdapter adapter = null;
    /**
     * True until the user leaves for an album or artist page. onCreateView shows the spinner only
     * while it is true. When the user comes back, the rows are already loaded, so no spinner
     * appears that no request would hide.
     */
    boolean bFirstView = true;

    /**
     * Runs once per fragment instance. It resets the row list and starts both network loads, so
     * data can arrive while the view is still being built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A new instance always starts in first-view mode, so its first view shows the spinner
        // until the playlist reply arrives.
        bFirstView = true;

        // Fresh row list; the load callback appends to it.
        arrNewRelease = new ArrayList<VeltabexItem>();

        adapter = new Veltabex_Menu_PlaylistsAdapter();

        // Without arguments no request starts. The list then stays empty, and no load callback
        // will hide the spinner that onCreateView shows.
        Bundle bundle = getArguments();
        if (bundle != null) {
            // These keys match the ones the album and artist navigation below puts into its
            // bundles for the next page.
            nType = bundle.getInt("nVeltabexType");
            str_app_id = bundle.getString("app_id");
            str_playlistId = bundle.getString("playlist_id");
            strNaviTitle = bundle.getString("strNaviTitle");
            str_type = bundle.getString("type");
            bFavoriteMode = bundle.getBoolean("favorite");

            // The favourite check starts before the playlist load. Both run asynchronously, so
            // their replies may arrive in either order.
            getFavoriteCheck(str_app_id);
            // "tracks" is passed through as the extra argument of the playlist request. The
            // reply's "tracks" object is then parsed into track rows.
            loadTableData(str_app_id, str_playlistId, "tracks");
        }

    }

    /**
     * Builds a fresh view tree each time the fragment's view is created, including when it returns
     * from the back stack. The new tree is rebound to the rows already held in arrNewRelease.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewGroup = (ViewGroup) inflater.inflate(
                R.layout.layout_tidal_normal_norecyclerview_drawer, container, false);

        mProgressLoading = (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);

        mBtnNaviLeft1 = (Button) mViewGroup.findViewById(R.id.btn_left1_navibar);
        mBtnNaviLeft2 = (Button) mViewGroup.findViewById(R.id.btn_left2_navibar);
        mBtnNaviRight1 = (Button) mViewGroup.findViewById(R.id.btn_right1_navibar);
        mBtnNaviRight2 = (Button) mViewGroup.findViewById(R.id.btn_right2_navibar);
        mTxtNaviTitle = (TextView) mViewGroup.findViewById(R.id.txt_center_navibar);

        recyclerview = (RecyclerView) mViewGroup.findViewById(R.id.recycler_view);
        // Adapter changes never resize the RecyclerView itself, so the layout can skip remeasuring
        // it on each refresh.
        recyclerview.setHasFixedSize(true);
        recyclerview.setFocusable(false);

        // Draws a divider between rows.
        recyclerview.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        colWidth = MainActivity.screenWidth;
        // A two-column grid whose span lookup gives every row both spans, so it lays out as a
        // single-column list.
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        gridLayoutManager.setAutoMeasureEnabled(true);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Every row spans the full width
                return 2;
            }
        });
        // The layout manager must be attached before the adapter so the first binding uses the
        // full-width spans.
        recyclerview.setLayoutManager(gridLayoutManager);

        // Must run after the navigation bar views are looked up above, because it dereferences
        // every one of them.
        initSkinNavibar();

        // Replaces the adapter made in onCreate. The new adapter reads the same arrNewRelease
        // list, so rows loaded before the view existed appear as soon as it is attached.
        adapter = new Veltabex_Menu_PlaylistsAdapter();
        recyclerview.setAdapter(adapter);

        // Shows the spinner on the first view while the playlist request may still be running. On
        // a view rebuilt after album or artist navigation, it hides the spinner instead.
        if (bFirstView) {
            startActivity();
        } else {
            stopActivity();
        }

        // Handler shared by every click path in this fragment. UI work is routed through it so
        // that work started from network callbacks or list clicks runs on the handler's thread.
        mMainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message codes used by this fragment: 33 from a track's info button, 22 from the
                // navigation bar info button, and 66 from the playlist pickers.
                // NOTIFYDATASETCHANGED comes from the load callback, 5555 from a tap on a track
                // row and 5556 from the header's play button.
                switch (msg.what) {
                    case 33:
                        // obj is the VeltabexItem stored as the info button's tag when the row was
                        // bound.
                        trackInfo(msg.obj);
                        break;

                    case 22:

                        // Opens the two-entry menu for the whole playlist.
                        navigationInfo();
                        break;


                    case 66: {

                        // arg1 0 means the list came from a single track's menu, and each entry
                        // carries that track's id. arg1 1 means it came from the navigation bar
                        // menu, and the whole playlist will be added.
                        if (msg.arg1 == 0) {
                            getPlaylistAddTrack(msg.obj);
                        } else {
                            getPlaylistAdd(msg.obj);
                        }
                        break;
                    }

                    case NOTIFYDATASETCHANGED:
                        // Skips the refresh once the fragment has been detached from its activity.
                        if (getActivity() != null) {
                            adapter.notifyDataSetChanged();
                        }
                        break;

                    // Plays the tapped track on its own. It gives the queue manager a one-item
                    // list and then asks MainActivity to start playing that item.
                    case 5555: {

                        if (msg.obj != null) {
                            VeltabexItem cellItem = (VeltabexItem) msg.obj;

                            ArrayList<ContentItem> arrContents = new ArrayList<ContentItem>();
                            // A track with none of the three rights flags cannot be played at all.
                            // The handler shows a notice and returns without touching the player.
                            if (cellItem.getStreamable() == false && cellItem.getDownloadable() == false && cellItem.getSampleable() == false) {
                                setToastView(R.string.notice, R.string.the_rights_holders_have_not_made_listening_to_this_track_possible);
                                return;
                            }
                            // Player initialisation is requested before the queue is filled and
                            // before play is requested.
                            MainActivity.mMainHandler.sendEmptyMessage(MainActivity.SHOWVIEW_PLAYER_INIT);

                            // For users with one of these two labels, a track that is not
                            // streamable but has download or sample rights is still queued. A long
                            // notice is shown first.
                            if (MainActivity.veltabex_userLabel != null && MainActivity.veltabex_userLabel.length() > 0) {
                                if (MainActivity.veltabex_userLabel.equals("streaming-hifi-sublime") == true || MainActivity.veltabex_userLabel.equals("streaming-lossless") == true) {
                                    if (cellItem.getStreamable() == false) {
                                        setToastViewPopUp(R.string.the_rights_holders_have_not_made_the_streaming_of_this_track_possible);
                                    }
                                }
                            }

                            // Converts the row into the ContentItem form the queue uses. The large
                            // image url serves as both the album art and its uri.
                            ContentItem itemTrack = new ContentItem();
                            itemTrack.setLocalMode(7);
                            itemTrack.setItemClass(8);
                            itemTrack.setAlbum(cellItem.getAlbum_name());
                            itemTrack.setArtist(cellItem.getArtist_name());
                            itemTrack.setTitle(cellItem.getTitle());
                            itemTrack.setAlbumArt(cellItem.getImage_large());
                            itemTrack.setAlbumArtUri(cellItem.getImage_large());
                            // Duration is converted only when positive, so a missing or zero
                            // duration keeps the ContentItem's default.
                            if (cellItem.getDuration() > 0) {
                                itemTrack.setDuration(VeltabexSession.getDuration(cellItem.getDuration()));
                            }
                            itemTrack.setId(cellItem.getId());
                            arrContents.add(itemTrack);

                            // Order matters here. The play index is reset to the first entry and
                            // the queue is filled before QUEUE_SETTING and STARTPLAY are posted.
                            // STARTPLAY carries the same ContentItem that sits at index 0.
                            MainActivity.mQueueManager.playIndex = 0;
                            MainActivity.mQueueManager.setQueueDataAdd(arrContents);
                            MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);


                            Message msg0 = new Message();
                            msg0.what = MainActivity.STARTPLAY;
                            msg0.obj = arrContents.get(0);
                            MainActivity.mMainHandler.sendMessage(msg0);

                        }
                        break;
                    }
                    // Plays the whole playlist from its first playable track. Example: rows
                    // [header, A playable, B with no rights, C playable] give the queue [A, C],
                    // with index 0 and A passed to STARTPLAY.
                    case 5556: {
                        ArrayList<ContentItem> arrContent = new ArrayList<ContentItem>();
                        VeltabexItem firstPlayable = null;
                        for (int i = 0; i < arrNewRelease.size(); i++) {
                            VeltabexItem qitem = arrNewRelease.get(i);

                            // Only track rows are converted; the header row with cell type -1 is
                            // skipped.
                            if (qitem.getCellType() == 3) {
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

                                // Tracks with no rights flag are left out of the queue entirely.
                                // The first track kept is remembered as firstPlayable.
                                if (qitem.getStreamable() == true || qitem.getDownloadable() == true || qitem.getSampleable() == true) {
                                    arrContent.add(itemTrack);
                                    if (firstPlayable == null) {
                                        firstPlayable = qitem;
                                    }
                                }

                            }
                        }
                        // With no playable track nothing is sent to the player, but the spinner
                        // started by the play button is still hidden below.
                        if (arrContent.size() > 0) {
                            // cellItem cannot be null here, because arrContent gains an entry only
                            // in the same branch that sets firstPlayable.
                            VeltabexItem cellItem = firstPlayable;
                            if (cellItem.getStreamable() == false && cellItem.getDownloadable() == false && cellItem.getSampleable() == false) {
                                setToastView(R.string.notice, R.string.the_rights_holders_have_not_made_listening_to_this_track_possible);
                                return;
                            }
                            MainActivity.mMainHandler.sendEmptyMessage(MainActivity.SHOWVIEW_PLAYER_INIT);

                            // Applies the same label check as the single-track case, but only to
                            // the first queued track.
                            if (MainActivity.veltabex_userLabel != null && MainActivity.veltabex_userLabel.length() > 0) {
                                if (MainActivity.veltabex_userLabel.equals("streaming-hifi-sublime") == true || MainActivity.veltabex_userLabel.equals("streaming-lossless") == true) {
                                    if (cellItem.getStreamable() == false) {
                                        setToastViewPopUp(R.string.the_rights_holders_have_not_made_the_streaming_of_this_track_possible);
                                    }
                                }
                            }

                            // Resets the play index to 0 so STARTPLAY below begins with the first
                            // queued track.
                            MainActivity.mQueueManager.playIndex = 0;
                            MainActivity.mQueueManager.setQueueDataAdd(arrContent);
                            MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);

                            Message msg0 = new Message();
                            msg0.what = MainActivity.STARTPLAY;
                            msg0.obj = arrContent.get(0);
                            MainActivity.mMainHandler.sendMessage(msg0);
                        }

                        // Hides the spinner that the header's play button showed, whether or not
                        // anything was queued.
                        stopActivity();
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
     * Shows the picker for adding one track, using the list built by trackInfo. The list has a
     * create-new entry (cell type -5), one entry per user playlist (-6) and a final cancel entry
     * (-88). The first two kinds carry the track id in playlist_track_id. Does nothing when obj is
     * null.
     */
    public void getPlaylistAddTrack(Object obj) {
        if (obj != null) {
            // Unchecked cast: the handler's case 66 passes the ArrayList built in trackInfo.
            final ArrayList<VeltabexItem> arrList = (ArrayList<VeltabexItem>) obj;
            AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
            // The dialog is created from an empty builder. Its whole content is the custom view
            // set after show() below.
            final AlertDialog AD = ADB.create();

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = inflater.inflate(R.layout.layout_dialog_tidal_addtoplaylist, null);

            TextView txtTitle = (TextView) customView.findViewById(R.id.dialog_list_title);
            txtTitle.setText(R.string.add_to_playlist);

            ListView listView = (ListView) customView.findViewById(R.id.dialog_list_listview);
            listView.setVisibility(View.VISIBLE);
            // The adapter shows arrList in its own order, and the click handler depends on that to
            // map positions back to entries.
            listView.setAdapter(new VeltabexPlaylistAdapter(getActivity(), arrList));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View currentView, int position, long lposition) {
                    // The tapped entry is found by list position, so it matches what the adapter
                    // drew at that row.
                    VeltabexItem itemCell = arrList.get(position);
                    switch (itemCell.getCellType()) {
                        case -88:
                            AD.dismiss();
                            break;

                        case -5:
                            // Passes the open picker along so the name dialog can close it before
                            // showing itself.
                            setCreateNewPlaylistTrack(AD, itemCell, itemCell.getPlaylist_track_id());
                            break;

                        default:

                            // Adds the track carried in playlist_track_id to the tapped playlist,
                            // whose id is the entry's own id.
                            VeltabexSession.playlistService_addTracks(new VeltabexCallBack.ResponseBooleanCallback() {
                                @Override
                                public void onResponse(boolean res) {

                                    // On success, the favourite cache is reloaded on the UI
                                    // thread. The getActivity checks skip the work if the fragment
                                    // was detached while the request ran.
                                    if (res && getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (getActivity() != null) {
                                                    VeltabexSession.setToastView(getActivity(), R.string.vtuner_added);
                                                }
                                                getFavoriteCheck(str_app_id);
                                            }

                                        });
                                    }
                                    // Runs whether or not the add succeeded.
                                    AD.dismiss();
                                }
                            }, str_app_id, itemCell.getId(), itemCell.getPlaylist_track_id());

                            break;
                    }
                    // Every tap closes the picker at once, so in the add case the request finishes
                    // after the dialog has already gone.
                    AD.dismiss();
                }
            });

            // The custom view is set after show() because the AlertDialog installs its own content
            // when first shown, which would replace a view set earlier.
            AD.show();
            AD.setContentView(customView);
            // Only a list entry or the back key closes the picker; taps outside it do not.
            AD.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Shows the picker for adding every track of this playlist. navigationInfo builds the list in
     * the same shape as for a single track, but without track ids on the entries. Does nothing
     * when obj is null.
     */
    public void getPlaylistAdd(Object obj) {
        if (obj != null) {
            final ArrayList<VeltabexItem> arrList = (ArrayList<VeltabexItem>) obj;
            AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
            final AlertDialog AD = ADB.create();

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = inflater.inflate(R.layout.layout_dialog_tidal_addtoplaylist, null);

            TextView txtTitle = (TextView) customView.findViewById(R.id.dialog_list_title);
            txtTitle.setText(R.string.add_to_playlist);

            ListView listView = (ListView) customView.findViewById(R.id.dialog_list_listview);
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(new VeltabexPlaylistAdapter(getActivity(), arrList));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View currentView, int position, long lposition) {
                    VeltabexItem itemCell = arrList.get(position);
                    // Same entry kinds as the single-track picker: -88 cancels, -5 asks for a new
                    // playlist name, and any other type is an existing playlist.
                    switch (itemCell.getCellType()) {
                        case -88:
                            AD.dismiss();
                            break;

                        case -5:
                            setCreateNewPlaylist(AD);
                            break;

                        default:

                            // Collects every track row of the current playlist at tap time and
                            // skips the header. Example: rows [header, t1, t2] give arrAdd [t1,
                            // t2], which are sent to the tapped playlist in one request.
                            ArrayList<VeltabexItem> arrAdd = new ArrayList<>();
                            for (int i = 0; i < arrNewRelease.size(); i++) {
                                VeltabexItem cellItem = arrNewRelease.get(i);

                                if (cellItem.getCellType() == 3) {
                                    arrAdd.add(arrNewRelease.get(i));
                                }

                            }

                            VeltabexSession.playlistService_addTracks(new VeltabexCallBack.ResponseBooleanCallback() {
                                @Override
                                public void onResponse(boolean res) {

                                    // On success, a toast is shown and the favourite cache is
                                    // reloaded on the UI thread. The dialog then closes whatever
                                    // the result.
                                    if (res && getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                VeltabexSession.setToastView(getActivity(), R.string.vtuner_added);
                                                getFavoriteCheck(str_app_id);
                                            }

                                        });
                                    }
                                    AD.dismiss();
                                }
                            }, str_app_id, itemCell.getId(), arrAdd);

                            break;
                    }
                    // Closes the picker straight after any tap, before the add request can answer.
                    AD.dismiss();
                }
            });

            AD.show();
            AD.setContentView(customView);
            AD.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Asks for a name, then creates a playlist that holds one track, identified by trackId.
     */
    private void setCreateNewPlaylistTrack(final AlertDialog alert, final VeltabexItem cellItem, final String trackId) {
        // Closes the picker first so only the name dialog is on screen.
        if (alert != null) {
            alert.dismiss();
        }

        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        final AlertDialog AD = ADB.create();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.layout_dialog_playlist, null);

        final EditText input = (EditText) customView.findViewById(R.id.dialog_playlist_edittext);
        final Button positiveButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_positive);
        final Button negativeButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_negative);

        // The same layout serves both create dialogs; the button captions are set here.
        positiveButton.setText(R.string.new_);
        negativeButton.setText(R.string.cancel);

        // The keyboard's done key only checks for an empty name: it then closes the dialog and
        // shows a notice. A non-empty name is ignored here and still needs the positive button.
        // Returning false lets the editor carry on with its default handling of the action.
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

        // The positive button reads the name at tap time rather than when the dialog opened.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Editable E = input.getText();
                String UserInputString = E.toString();

                // A non-empty name, even one made only of spaces, is sent as typed.
                if (!UserInputString.equals("") && UserInputString != null) {

                    // Creates the playlist with the user's name and trackId in it. On success, the
                    // favourite cache is reloaded. The dialog closes after the reply whatever the
                    // result.
                    VeltabexSession.playlistService_create(new VeltabexCallBack.ResponseBooleanCallback() {
                        @Override
                        public void onResponse(boolean res) {

                            if (res == true && getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        VeltabexSession.setToastView(getActivity(), R.string.vtuner_added);
                                        getFavoriteCheck(str_app_id);
                                    }

                                });
                            }
                            AD.dismiss();
                        }
                    }, str_app_id, UserInputString, trackId);

                } else {
                    // An empty name closes the dialog and shows a notice; no request is made.
                    AD.dismiss();
                    VeltabexSession.setTitleMessageDialog(getActivity(), R.string.notice, R.string.please_enter_playlist_name);
                }

            }
        });


        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; no request is made.
                AD.dismiss();
            }
        });

        AD.show();
        AD.setContentView(customView);
        AD.setCanceledOnTouchOutside(false);
        // AlertDialog blocks the soft keyboard for its window unless these flags are cleared. Once
        // they are cleared and the input mode is set to always visible, the keyboard opens for the
        // name field as soon as the dialog shows.
        AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Asks for a name, then creates a playlist filled with every track row of the current
     * playlist.
     */
    private void setCreateNewPlaylist(final AlertDialog alert) {
        // Closes the picker first so only the name dialog is on screen.
        if (alert != null) {
            alert.dismiss();
        }

        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        final AlertDialog AD = ADB.create();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.layout_dialog_playlist, null);

        final EditText input = (EditText) customView.findViewById(R.id.dialog_playlist_edittext);
        final Button positiveButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_positive);
        final Button negativeButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_negative);

        positiveButton.setText(R.string.new_);
        negativeButton.setText(R.string.cancel);

        // Same done-key handling as the single-track dialog: only an empty name is acted on.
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
            @Override
            public void onClick(View v) {

                Editable E = input.getText();
                String UserInputString = E.toString();

                // A non-empty name, even one made only of spaces, goes ahead.
                if (!UserInputString.equals("") && UserInputString != null) {
                    // Collects the track rows at tap time and skips the header, so the new
                    // playlist gets the tracks loaded when the user confirms.
                    ArrayList<VeltabexItem> arrAdd = new ArrayList<>();
                    for (int i = 0; i < arrNewRelease.size(); i++) {
                        VeltabexItem cellItem = arrNewRelease.get(i);

                        if (cellItem.getCellType() == 3) {
                            arrAdd.add(arrNewRelease.get(i));
                        }

                    }

                    // Creates the playlist from the user's name and the collected tracks. On
                    // success, the favourite cache is reloaded. The dialog closes after the reply
                    // whatever the result.
                    VeltabexSession.playlistService_create(new VeltabexCallBack.ResponseBooleanCallback() {
                        @Override
                        public void onResponse(boolean res) {

                            if (res == true && getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        VeltabexSession.setToastView(getActivity(), R.string.vtuner_added);
                                        getFavoriteCheck(str_app_id);
                                    }

                                });
                            }
                            AD.dismiss();
                        }
                    }, str_app_id, UserInputString, arrAdd);

                } else {
                    // An empty name closes the dialog and shows a notice instead of creating
                    // anything.
                    AD.dismiss();
                    VeltabexSession.setTitleMessageDialog(getActivity(), R.string.notice, R.string.please_enter_playlist_name);
                }

            }
        });


        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AD.dismiss();
            }
        });

        // As in the other dialogs, the content view is set after show(), and the window flags are
        // cleared so the keyboard can appear.
        AD.show();
        AD.setContentView(customView);
        AD.setCanceledOnTouchOutside(false);
        AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Applies bProgressDisable to the loading overlay on the UI thread. It does nothing when the
     * fragment is detached or before onCreateView has found the overlay. runOnUiThread runs the
     * change at once when already on the UI thread and otherwise queues it.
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
     * Hides the loading overlay; it is called when a load or a blocking request has finished.
     */
    public void stopActivity() {
        bProgressDisable = true;
        getProgress();
    }

    /**
     * Shows the loading overlay; it is called before work that later calls stopActivity.
     */
    public void startActivity() {
        bProgressDisable = false;
        getProgress();
    }

    /**
     * Reloads the favourite ids for app_id into arrFavoriteList from the reply.
     */
    public void getFavoriteCheck(String app_id) {
        // Cleared before the request, so every getFavoriteCheck* method answers false until the
        // reply arrives.
        arrFavoriteList = new ArrayList<FavoriteIds>();

        VeltabexSession.getPostFavoriteCheck(new VeltabexCallBack.ResponseStringCallback() {
            @Override
            public void onResponse(String res) {
                // A null reply leaves an empty list, so nothing counts as a favourite.
                if (res == null) {
                    arrFavoriteList = new ArrayList<FavoriteIds>();
                } else {
                    // Each array holds plain id strings. Example:
                    // {"albums":["a1"],"tracks":["t1","t2"]} yields three entries typed 0, 1 and
                    // 1. A missing or null key is skipped.
                    try {
                        JSONObject json = new JSONObject(res);


                        if (json.isNull("albums") == false) {
                            JSONArray array = json.getJSONArray("albums");

                            for (int i = 0; i < array.length(); i++) {

                                String cellJson = array.getString(i);
                                FavoriteIds cell = new FavoriteIds();
                                // Type 0 marks an album id; getFavoriteCheckAlbum matches only
                                // these.
                                cell.type(0);
                                cell.favoriteid(cellJson.toString());
                                arrFavoriteList.add(cell);
                            }
                        }

                        if (json.isNull("tracks") == false) {
                            JSONArray arraytracks = json.getJSONArray("tracks");

                            for (int i = 0; i < arraytracks.length(); i++) {

                                String cellJson = arraytracks.getString(i);
                                FavoriteIds cell = new FavoriteIds();
                                // Type 1 marks a track id; getFavoriteCheckTrack matches only
                                // these.
                                cell.type(1);
                                cell.favoriteid(cellJson.toString());
                                arrFavoriteList.add(cell);
                            }
                        }

                        if (json.isNull("artists") == false) {
                            JSONArray arrayartists = json.getJSONArray("artists");

                            for (int i = 0; i < arrayartists.length(); i++) {

                                String cellJson = arrayartists.getString(i);
                                FavoriteIds cell = new FavoriteIds();
                                // Type 2 marks an artist id; getFavoriteCheckArtist matches only
                                // these.
                                cell.type(2);
                                cell.favoriteid(cellJson.toString());
                                arrFavoriteList.add(cell);
                            }
                        }
                    } catch (JSONException e) {
                        // A parse error keeps whatever entries were added before it.
                        e.printStackTrace();
                    }
                }
            }
        }, app_id);
    }

    /**
     * Scans the cached ids of type 0 for an exact match. Example: with cached [{0,"a1"},{1,"t9"}],
     * "a1" gives true and "t9" gives false, because t9 is tagged as a track. A null or empty id
     * gives false.
     */
    public boolean getFavoriteCheckAlbum(String album_id) {
        if (album_id == null || album_id.length() == 0) return false;

        if (arrFavoriteList == null) return false;

        for (int i = 0; i < arrFavoriteList.size(); i++) {
            if (arrFavoriteList.get(i).getType() == 0) {
                String check = arrFavoriteList.get(i).getFavoriteId();
                if (check.equals(album_id)) return true;
            }
        }

        return false;
    }

    /**
     * Same scan for type 1 ids. trackInfo uses the answer to choose between the add and delete
     * favourite entries.
     */
    public boolean getFavoriteCheckTrack(String track_id) {
        if (track_id == null || track_id.length() == 0) return false;

        if (arrFavoriteList == null) return false;

        for (int i = 0; i < arrFavoriteList.size(); i++) {
            if (arrFavoriteList.get(i).getType() == 1) {
                String check = arrFavoriteList.get(i).getFavoriteId();
                if (check.equals(track_id)) return true;
            }
        }

        return false;
    }

    /**
     * Same scan for type 2 ids, with the same null and empty handling.
     */
    public boolean getFavoriteCheckArtist(String artist_id) {
        if (artist_id == null || artist_id.length() == 0) return false;

        if (arrFavoriteList == null) return false;

        for (int i = 0; i < arrFavoriteList.size(); i++) {
            if (arrFavoriteList.get(i).getType() == 2) {
                String check = arrFavoriteList.get(i).getFavoriteId();
                if (check.equals(artist_id)) return true;
            }
        }

        return false;
    }

    /**
     * Fetches the playlist and appends its header and track rows to arrNewRelease. It does not
     * clear the list first, so each call adds its rows after those already there. It always
     * returns true; the outcome shows only through the list and the spinner.
     */
    public boolean loadTableData(final String app_id, final String playlistId, String extra) {
        // Keeps the ids for later requests, such as adding to or removing from this playlist.
        str_app_id = app_id;
        str_playlistId = playlistId;

        // The reply is parsed and its rows appended, and the spinner is hidden in every branch.
        // The list refresh goes through mMainHandler, so it is skipped while no view has been
        // built yet.
        VeltabexSession.playlistService_get(VeltabexSession.onMainThread(new VeltabexCallBack.ResponseStringCallback() {
            @Override
            public void onResponse(final String res) {
                // A null reply hides the spinner and leaves the list as it was, without a refresh
                // message.
                if (res == null) {
                    stopActivity();
                } else {
                    try {
                        JSONObject json = new JSONObject(res);

                        // A header row is added only when the reply carries an id. Its fields come
                        // from the playlist itself, not from any track.
                        if (json.isNull("id") == false) {

                            VeltabexItem cellMenu = new VeltabexItem();
                            cellMenu.cellType(-1);
                            if (json.isNull("owner") == false) {
                                if (json.getJSONObject("owner").isNull("name") == false) {
                                    // The owner's name is stored as the header's artist name,
                                    // which the adapter shows after "Playlist by ".
                                    cellMenu.artist_name(json.getJSONObject("owner").getString("name"));
                                }
                            }
                            // The header title is the navigation title from the arguments, not a
                            // name from the reply.
                            cellMenu.title(strNaviTitle);//title

                            if (json.isNull("images300") == false) {
                                // Only the first entry of images300 is used.
                                cellMenu.image_large(json.getJSONArray("images300").get(0).toString());
                            }

                            if (json.isNull("hires") == false) {
                                cellMenu.hires(json.getString("hires"));
                            }
                            if (json.isNull("tracks_count") == false) {
                                // Counts and duration are kept as strings; the adapter formats the
                                // duration with VeltabexSession.secDuration.
                                cellMenu.tracks_count(json.getString("tracks_count"));
                            }
                            if (json.isNull("duration") == false) {
                                cellMenu.duration(json.getString("duration"));
                            }
                            arrNewRelease.add(cellMenu);
                        }

                        if (json.isNull("tracks") == false) {
                            // Tracks sit under tracks.items. A tracks object without items throws
                            // here and lands in the catch below.
                            JSONArray array = json.getJSONObject("tracks").getJSONArray("items");

                            for (int i = 0; i < array.length(); i++) {
                                JSONObject cellJson = array.getJSONObject(i);

                                VeltabexItem cell = new VeltabexItem();
                                cell.cellType(3);
                                // Position in the playlist, starting at 1: the first item gets
                                // position 1.
                                cell.position(i + 1);

                                if (cellJson.isNull("id") == false) {
                                    cell.id(cellJson.getString("id"));
                                }
                                if (cellJson.isNull("duration") == false) {
                                    cell.duration(cellJson.getString("duration"));
                                }
                                if (cellJson.isNull("title") == false) {
                                    cell.title(cellJson.getString("title"));
                                }

                                if (cellJson.isNull("album") == false) {
                                    // The artist name and id are taken from the track's album, not
                                    // from any artist on the track itself.
                                    if (cellJson.getJSONObject("album").isNull("artist") == false) {
                                        if (cellJson.getJSONObject("album").getJSONObject("artist").isNull("name") == false) {
                                            cell.artist_name(cellJson.getJSONObject("album").getJSONObject("artist").getString("name"));
                                        }
                                        if (cellJson.getJSONObject("album").getJSONObject("artist").isNull("id") == false) {
                                            cell.artist_id(cellJson.getJSONObject("album").getJSONObject("artist").getString("id"));//albumartist id
                                        }
                                    }
                                    if (cellJson.getJSONObject("album").isNull("genre") == false) {
                                        if (cellJson.getJSONObject("album").getJSONObject("genre").isNull("name") == false) {
                                            cell.genre_name(cellJson.getJSONObject("album").getJSONObject("genre").getString("name"));
                                        }
                                    }
                                    // The album's large image becomes the track row's thumbnail
                                    // and the queued item's album art.
                                    if (cellJson.getJSONObject("album").isNull("image") == false) {
                                        if (cellJson.getJSONObject("album").getJSONObject("image").isNull("large") == false) {
                                            cell.image_large(cellJson.getJSONObject("album").getJSONObject("image").getString("large"));
                                        }
                                    }
                                    if (cellJson.getJSONObject("album").isNull("title") == false) {
                                        cell.album_name(cellJson.getJSONObject("album").getString("title"));
                                    }
                                    if (cellJson.getJSONObject("album").isNull("id") == false) {
                                        cell.album_id(cellJson.getJSONObject("album").getString("id"));
                                    }
                                }
                                if (cellJson.isNull("duration") == false) {
                                    cell.duration(cellJson.getString("duration"));
                                }
                                if (cellJson.isNull("media_number") == false) {
                                    cell.media_number(cellJson.getString("media_number"));
                                }

                                if (cellJson.isNull("track_number") == false) {
                                    cell.track_number(cellJson.getString("track_number"));
                                }
                                // The three rights flags are read as strings here. The getters
                                // return them as booleans, which decide whether a row is enabled
                                // and whether it can be queued.
                                if (cellJson.isNull("streamable") == false) {
                                    cell.streamable(cellJson.getString("streamable"));
                                }
                                if (cellJson.isNull("downloadable") == false) {
                                    cell.downloadable(cellJson.getString("downloadable"));
                                }
                                if (cellJson.isNull("sampleable") == false) {
                                    cell.sampleable(cellJson.getString("sampleable"));
                                }
                                if (cellJson.isNull("hires") == false) {
                                    cell.hires(cellJson.getString("hires"));
                                }

                                // Rows are appended in reply order after the header, so a row's
                                // adapter position follows its playlist position.
                                arrNewRelease.add(cell);
                            }

                            // Refreshes the list through the handler, then hides the spinner.
                            if (mMainHandler != null) {
                                mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                            }
                            stopActivity();
                        } else {
                            // With no tracks object, the list is still refreshed so that a header
                            // added above appears.
                            if (mMainHandler != null) {
                                mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                            }
                            stopActivity();
                        }
                    } catch (JSONException e) {
                        // A parse error keeps any rows already appended, and still refreshes the
                        // list and hides the spinner.
                        e.printStackTrace();

                        if (mMainHandler != null) {
                            mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                        }
                        stopActivity();
                    }
                }
            }
        }), app_id, playlistId, extra, 0, 999);
        return true;
    }

    /**
     * Sets up the navigation bar: back and menu buttons on the left, the title in the centre, an
     * info button on the right, and the other right button hidden. It must run after the bar's
     * views are looked up.
     */
    public void initSkinNavibar() {
        mBtnNaviLeft1.setVisibility(View.VISIBLE);
        mBtnNaviLeft1.setBackgroundResource(R.drawable.selector_topnavi_btn_back);

        mBtnNaviLeft2.setVisibility(View.VISIBLE);
        mBtnNaviLeft2.setBackgroundResource(R.drawable.selector_topnavi_btn_menu);

        // Shows the title passed in the arguments. It is null when the fragment was created
        // without arguments.
        mTxtNaviTitle.setText(strNaviTitle);
        mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);

        mBtnNaviRight1.setVisibility(View.GONE);

        mBtnNaviRight2.setVisibility(View.VISIBLE);
        mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_info);
        mBtnNaviRight2.setText(R.string.info);

        // Back and menu go to MainActivity's handler; info goes to this fragment's own handler.
        mBtnNaviLeft1.setOnClickListener(onBackClickListener);
        mBtnNaviLeft2.setOnClickListener(onMenuClickListener);
        mBtnNaviRight2.setOnClickListener(onInfoClickListener);
    }

    /**
     * Asks MainActivity to return to the previous fragment view.
     */
    private View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
        }
    };

    /**
     * Asks MainActivity to open the side menu.
     */
    private View.OnClickListener onMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MainActivity.mMainHandler.sendEmptyMessage(MainActivity.VELTABEX_MENU_OPEN);
        }
    };

    /**
     * Posts 22, so the playlist menu opens from the handler rather than directly from the click.
     */
    private View.OnClickListener onInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mMainHandler.sendEmptyMessage(22);
        }
    };

    /**
     * Binds arrNewRelease to two row layouts: a header for the cell type -1 entry and a track row
     * for every other entry. Row clicks are wired in ViewHolder; button clicks are wired here.
     */
    private class Veltabex_Menu_PlaylistsAdapter extends RecyclerView.Adapter<ViewHolder> {

        /**
         * The header's play button shows the spinner and posts 5556. That case queues the playable
         * tracks and then hides the spinner.
         */
        private View.OnClickListener playAll = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity();
                Message msg = new Message();
                msg.what = 5556;
                mMainHandler.sendMessage(msg);
            }
        };

        /**
         * Opens the track menu through the handler, with the tapped row's item as the message
         * object.
         */
        private View.OnClickListener onTrackInfoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = 33;
                // The tag is the VeltabexItem set for this row in onBindViewHolder.
                msg.obj = v.getTag();
                mMainHandler.sendMessage(msg);
            }
        };

        private View.OnClickListener more = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };

        @Override
        public int getItemCount() {
            // Counts the header too, so a loaded playlist with n tracks has n + 1 rows.
            return arrNewRelease.size();
        }

        /**
         * Fills either a header or a track row, choosing by the same view type that
         * onCreateViewHolder used to build the holder. The holder's fields for the other layout
         * are null.
         */
        @Override
        public void onBindViewHolder(ViewHolder cell, int arg1) {

            VeltabexItem cellItem = arrNewRelease.get(arg1);

            if (getItemViewType(arg1) == -1) {

                // Sizes the header from the screen width, with a height 200 pixels less. Example:
                // a 1080-pixel-wide screen gives a 1080 by 880 header.
                cell.itemView.setLayoutParams(new AbsListView.LayoutParams(colWidth, colWidth - 200));

                String imageUrl = cellItem.getImage_large();
                // A null, empty or blank url shows the placeholder without calling Picasso.
                // Otherwise Picasso loads the image, showing the same drawable while loading and
                // on error.
                if (imageUrl == null || imageUrl.length() == 0) {
                    cell.imageThumb.setImageResource(R.drawable.list_ic_veltabex_trans);
                } else {
                    if (imageUrl.trim().length() == 0) {
                        cell.imageThumb.setImageResource(R.drawable.list_ic_veltabex_trans);
                    } else {
                        Picasso.with(getActivity()).load(imageUrl).error(R.drawable.list_ic_veltabex_trans).placeholder(R.drawable.list_ic_veltabex_trans).into(cell.imageThumb);
                    }
                }

                cell.titleLabel.setText(cellItem.getTitle());
                // The header's artist name holds the playlist owner's name.
                cell.artistLabel.setText("Playlist by " + cellItem.getArtist_name());

                // The disc label's text is set but the label is hidden just below, so only the
                // track count and duration show.
                cell.discLabel.setText("  " + cellItem.getMedia_count() + " Disc");
                cell.tracksLabel.setText("  " + cellItem.getTracks_count() + " Tracks");
                // The duration string from the reply is formatted by VeltabexSession.secDuration.
                cell.durationLabel.setText("  " + VeltabexSession.secDuration(cellItem.getDuration()));

                // The HI-RES label shows only when the playlist's hires flag is true.
                if (cellItem.getHires() == true) {
                    cell.hiresLabel.setVisibility(View.VISIBLE);
                    cell.hiresLabel.setText("HI-RES");
                } else {
                    cell.hiresLabel.setVisibility(View.GONE);
                }

                cell.discLabel.setVisibility(View.GONE);
                // The header's more label is always hidden.
                cell.moreLabel.setVisibility(View.GONE);

                // The header's play button starts playback of the whole playlist.
                cell.playButton.setOnClickListener(playAll);
            } else {

                String imageUrl = cellItem.getImage_large();
                // Cancels any pending load into a recycled thumbnail, so a late image from the row
                // it showed before cannot land on this one.
                Picasso.with(getActivity()).cancelRequest(cell.tr_imageThumb);
                if (imageUrl == null || imageUrl.length() == 0) {
                    cell.tr_imageThumb.setImageResource(R.drawable.list_ic_tidal_trans_w);
                } else {
                    if (imageUrl.trim().length() == 0) {
                        cell.tr_imageThumb.setImageResource(R.drawable.list_ic_tidal_trans_w);
                    } else {
                        Picasso.with(getActivity()).load(imageUrl).error(R.drawable.list_ic_tidal_trans_w).placeholder(R.drawable.list_ic_tidal_trans_w).into(cell.tr_imageThumb);
                    }
                }

                // The title and the album artist's name fill the two text lines.
                cell.tr_textLabel.setText(cellItem.getTitle());
                cell.tr_detailTextLabel.setText(cellItem.getArtist_name());
                if (cellItem.getHires() == true) {
                    cell.tr_hiresLabel.setText("HI-RES");
                    cell.tr_hiresLabel.setVisibility(View.VISIBLE);
                } else {
                    cell.tr_hiresLabel.setVisibility(View.GONE);
                }

                // The genre comes from the track's album. It may be null when the album has no
                // genre.
                cell.tr_genreLabel.setText(cellItem.getGenre_name());

                // A track with no rights flag keeps its row but greys out the text. A tap on it
                // still reaches case 5555, which shows a notice.
                if (cellItem.getStreamable() == false && cellItem.getDownloadable() == false && cellItem.getSampleable() == false) {
                    cell.tr_textLabel.setEnabled(false);
                    cell.tr_detailTextLabel.setEnabled(false);


                } else {

                    DLog.d(TAG, "streaming : " + cellItem.getStreamable() + " , download : " + cellItem.getDownloadable() + " , sample : " + cellItem.getSampleable());
                    cell.tr_textLabel.setEnabled(true);
                    cell.tr_detailTextLabel.setEnabled(true);
                }

                // The row's item is stored on the info button so its click listener can pass it to
                // case 33 without a position lookup.
                cell.tr_btnInfo.setTag(cellItem);
                cell.tr_btnInfo.setOnClickListener(onTrackInfoClickListener);
            }
        }

        /**
         * Any cell type other than -1 maps to 3, so only the header and track layouts exist.
         * Example: the header's -1 stays -1, and a track's 3 stays 3.
         */
        @Override
        public int getItemViewType(int position) {

            VeltabexItem cellItem = arrNewRelease.get(position);

            return cellItem.getCellType() != -1 ? 3 : -1;
        }

        /**
         * viewType -1 builds the header holder. Any other value builds a track holder, created
         * with type 2, which ViewHolder treats as the track case.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
            ViewHolder holder;
            if (viewType == -1) {
                View sView = mInflater.inflate(
                        R.layout.list_veltabex_final_header, parent, false);
                holder = new ViewHolder(sView, -1);
            } else {
                View sView = mInflater.inflate(
                        R.layout.list_veltabex_selected_tracks, parent, false);
                holder = new ViewHolder(sView, 2);
            }
            return holder;
        }
    }

    /**
     * Holds the views of either row layout. The plain fields belong to the header and the tr_
     * fields to track rows. Only the set matching the type passed in is looked up, and the other
     * set stays null.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageThumb;
        Button playButton;
        TextView titleLabel;
        TextView artistLabel;
        TextView hiresLabel;
        TextView moreLabel;
        Button discLabel;
        Button tracksLabel;
        Button durationLabel;

        Button tr_btnInfo;
        ImageView tr_imageThumb;
        TextView tr_textLabel;
        TextView tr_detailTextLabel;
        TextView tr_hiresLabel;
        TextView tr_genreLabel;

        public ViewHolder(View convertView, int type) {
            super(convertView);

            // Type -1 looks up the header views; any other type looks up the track row views.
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
            // Every row gets the same click listener; mOnClickListener ignores the header.
            convertView.setOnClickListener(mOnClickListener);
        }

        /**
         * Turns a tap on a track row into message 5555 with the row's item. Taps on the header row
         * do nothing.
         */
        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is looked up by the holder's current position at click time, so it
                // matches the row even after recycling.
                VeltabexItem cellItem = arrNewRelease.get(getPosition());

                if (cellItem.getCellType() != -1) {
                    Message msg = new Message();
                    msg.what = 5555;
                    msg.obj = cellItem;
                    mMainHandler.sendMessage(msg);
                }
            }
        };
    }

    /**
     * Opens the menu for one track. The first entry toggles its favourite state, then come add to
     * playlist, go to album, go to artist and cancel. Each entry either starts a request or opens
     * another page.
     */
    public void trackInfo(Object obj) {

        final VeltabexItem cellItem = (VeltabexItem) obj;
        // Uses the cached favourite ids. While a refresh is in flight they are empty, so the menu
        // may then offer Add even for a track that is already a favourite.
        boolean bFavoriteAdd = getFavoriteCheckTrack(cellItem.getId());

        // Menu entries are matched back by position, so this list and the adapter built from it
        // must stay in the same order.
        final ArrayList<Veltabex_RightSideViewController> arrItem = new ArrayList<>();

        if (bFavoriteAdd) {
            Veltabex_RightSideViewController cellDelete = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_DELETE, R.drawable.list_ic_veltabex_favoritedelete, "Delete from Favourites");
            arrItem.add(cellDelete);
        } else {
            Veltabex_RightSideViewController cellFavorite = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_FAVORITE, R.drawable.list_ic_veltabex_favoriteadd, "Add to Favourites");
            arrItem.add(cellFavorite);
        }

        Veltabex_RightSideViewController cellAddTo = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_ADD_TO_PLAYLIST, R.drawable.list_ic_tidal_addtoplaylist_off, "Add to Playlist");
        arrItem.add(cellAddTo);

        Veltabex_RightSideViewController cellGoAlbum = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_GO_TO_ALBUM, R.drawable.list_ic_tidal_gotoalbum_off, "Go to Album");
        arrItem.add(cellGoAlbum);

        Veltabex_RightSideViewController cellGoArtist = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_GO_TO_ARTIST, R.drawable.list_ic_tidal_gotoartist_off, "Go to Artist");
        arrItem.add(cellGoArtist);

        // The cancel entry has no icon, marked by -1.
        Veltabex_RightSideViewController cellCancel = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_CANCEL, -1, getString(R.string.cancel));
        arrItem.add(cellCancel);

        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        final AlertDialog AD = ADB.create();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.alert_tidal_right_list, null);

        ListView lvRight = (ListView) customView.findViewById(R.id.lv_tidal_right);

        Veltabex_RightSideViewControllerAdatper trackAdapter = new Veltabex_RightSideViewControllerAdatper(getActivity(), arrItem);
        lvRight.setAdapter(trackAdapter);

        lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Veltabex_RightSideViewController cell = arrItem.get(position);

                // Entries are told apart by their menu id, not by their position.
                switch (cell.getMenuID()) {
                    case Veltabex_RightSideViewController.RIGHT_FAVORITE:

                        // Sends the row's cell type, which is 3 for track rows, together with the
                        // app id and the track id.
                        VeltabexSession.favoriteService_create(new VeltabexCallBack.ResponseBooleanCallback() {
                            @Override
                            public void onResponse(boolean res) {

                                if (res && getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getActivity() != null) {
                                                VeltabexSession.setToastView(getActivity(), R.string.vtuner_added);
                                            }
                                            getFavoriteCheck(str_app_id);
                                            AD.dismiss();
                                        }

                                    });
                                }
                                // Closes the menu whether or not the request succeeded.
                                AD.dismiss();
                            }
                        }, cellItem.getCellType(), str_app_id, cellItem.getId());
                        break;

                    case Veltabex_RightSideViewController.RIGHT_DELETE:
                        // Shows the spinner while the favourite is removed. The reply hides it
                        // again on both success and failure.
                        startActivity();
                        VeltabexSession.favoriteService_delete(new VeltabexCallBack.ResponseBooleanCallback() {
                            @Override
                            public void onResponse(boolean res) {
                                if (res && getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            VeltabexSession.setToastView(getActivity(), R.string.vtuner_remove);
                                            getFavoriteCheck(str_app_id);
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

                    case Veltabex_RightSideViewController.RIGHT_ADD_TO_PLAYLIST:


                        // Fetches the user's playlists to build the add-to-playlist picker for
                        // this track.
                        VeltabexSession.playlistService_getUserPlaylists(new VeltabexCallBack.ResponseStringCallback() {
                            @Override
                            public void onResponse(String res) {
                                // A null reply just closes the menu; no picker is shown.
                                if (res == null) {
                                    AD.dismiss();
                                } else {
                                    try {
                                        final ArrayList<VeltabexItem> arrPlaylistAdd = new ArrayList<>();
                                        // The create-new entry goes first and carries the track
                                        // id, so a new playlist can be created with this track in
                                        // it.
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

                                            if (cellJson.isNull("id") == false) {
                                                cell.id(cellJson.getString("id"));
                                            }

                                            if (cellJson.isNull("name") == false) {
                                                cell.title(cellJson.getString("name"));
                                            }

                                            // Every playlist entry also carries the track id, so
                                            // getPlaylistAddTrack can send both ids in one
                                            // request.
                                            cell.playlist_track_id(cellItem.getId());
                                            arrPlaylistAdd.add(cell);
                                        }

                                        // The cancel entry goes last, so it always ends the picker
                                        // list.
                                        VeltabexItem itemCancel = new VeltabexItem();
                                        itemCancel.cellType(-88);
                                        itemCancel.title(getString(R.string.cancel));
                                        arrPlaylistAdd.add(itemCancel);

                                        // arg1 0 routes the list to getPlaylistAddTrack through
                                        // the handler.
                                        Message msg = new Message();
                                        msg.what = 66;
                                        msg.obj = arrPlaylistAdd;
                                        msg.arg1 = 0;
                                        mMainHandler.sendMessage(msg);

                                        AD.dismiss();
                                    } catch (JSONException e) {
                                        // On a parse error no picker is shown and the menu stays
                                        // open.
                                        e.printStackTrace();
                                    }

                                }
                            }
                        }, str_app_id, MainActivity.veltabex_userId, 0, 10);
                        break;

                    // Removes the entry named by the track's playlist_track_id from the playlist
                    // being shown. The spinner is up while the request runs, and the reply hides
                    // it on both success and failure.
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
                                            getFavoriteCheck(str_app_id);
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

                    case Veltabex_RightSideViewController.RIGHT_CANCEL:
                        AD.dismiss();
                        break;

                    case Veltabex_RightSideViewController.RIGHT_GO_TO_ALBUM:
                        // Leaves for the album page: the menu is closed first, and bFirstView is
                        // cleared so the spinner stays hidden when this page's view is rebuilt.
                        AD.dismiss();

                        bFirstView = false;
                        Veltabex_Album albums = new Veltabex_Album();
                        Bundle args = new Bundle();
                        // Uses the same bundle keys this fragment reads in onCreate, filled from
                        // the track's album id and album name.
                        args.putInt("nVeltabexType", 0);
                        args.putString("app_id", "YOUR_VELTABEX_APP_ID");
                        args.putString("album_id", cellItem.getAlbum_id());
                        args.putString("strNaviTitle", cellItem.getAlbum_name());
                        args.putBoolean("favorite", false);
                        albums.setArguments(args);
                        ((BaseContainerFragment) getParentFragment()).replaceFragment(albums, true);
                        break;

                    case Veltabex_RightSideViewController.RIGHT_GO_TO_ARTIST:

                        AD.dismiss();

                        bFirstView = false;
                        Veltabex_Artist artist = new Veltabex_Artist();
                        Bundle argsavear = new Bundle();
                        // The artist page gets type 2 and the artist id and name that came from
                        // the track's album.
                        argsavear.putInt("nVeltabexType", 2);
                        argsavear.putString("app_id", "YOUR_VELTABEX_APP_ID");
                        argsavear.putString("artist_id", cellItem.getArtist_id());
                        argsavear.putString("strNaviTitle", cellItem.getArtist_name());
                        argsavear.putBoolean("favorite", false);
                        artist.setArguments(argsavear);
                        ((BaseContainerFragment) getParentFragment()).replaceFragment(artist, true);
                        break;
                }
            }
        });
        // As with the pickers, the content view is set after show() so the AlertDialog's own
        // content does not replace it.
        AD.show();
        AD.setContentView(customView);
    }

    /**
     * Opens the menu for the whole playlist, with only add to playlist and cancel. Choosing add
     * fetches the user's playlists and posts them to case 66 with arg1 1.
     */
    private void navigationInfo() {
        final ArrayList<Veltabex_RightSideViewController> arrItem = new ArrayList<>();
        Veltabex_RightSideViewController item1 = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_ADD_TO_PLAYLIST, R.drawable.list_ic_tidal_addtoplaylist_off, "Add to Playlist");
        arrItem.add(item1);

        Veltabex_RightSideViewController cancel = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_CANCEL, -1, getString(R.string.cancel));
        arrItem.add(cancel);

        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        final AlertDialog AD = ADB.create();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.alert_tidal_right_list, null);

        ListView lvRight = (ListView) customView.findViewById(R.id.lv_tidal_right);

        Veltabex_RightSideViewControllerAdatper trackAdapter = new Veltabex_RightSideViewControllerAdatper(getActivity(), arrItem);
        lvRight.setAdapter(trackAdapter);

        lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Veltabex_RightSideViewController cell = arrItem.get(position);

                switch (cell.getMenuID()) {
                    case Veltabex_RightSideViewController.RIGHT_ADD_TO_PLAYLIST:

                        // Fetches the user's playlists to build the picker for adding every track.
                        VeltabexSession.playlistService_getUserPlaylists(new VeltabexCallBack.ResponseStringCallback() {
                            @Override
                            public void onResponse(String res) {
                                // A null reply just closes the menu.
                                if (res == null) {
                                    AD.dismiss();
                                } else {
                                    try {
                                        final ArrayList<VeltabexItem> arrPlaylistAdd = new ArrayList<>();
                                        VeltabexItem item0 = new VeltabexItem();
                                        // Unlike the single-track menu, these entries carry no
                                        // track id. getPlaylistAdd collects the tracks itself when
                                        // an entry is tapped.
                                        item0.cellType(-5);
                                        item0.title(getString(R.string.queue_new_playlist));
                                        arrPlaylistAdd.add(item0);

                                        JSONObject json = new JSONObject(res);
                                        JSONArray array = json.getJSONObject("playlists").getJSONArray("items");

                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject cellJson = array.getJSONObject(i);
                                            VeltabexItem cell = new VeltabexItem();
                                            cell.cellType(-6);


                                            if (cellJson.isNull("id") == false) {
                                                cell.id(cellJson.getString("id"));//id
                                            }

                                            if (cellJson.isNull("name") == false) {
                                                cell.title(cellJson.getString("name"));//title
                                            }

                                            arrPlaylistAdd.add(cell);
                                        }

                                        VeltabexItem itemCancel = new VeltabexItem();
                                        itemCancel.cellType(-88);
                                        itemCancel.title(getString(R.string.cancel));
                                        arrPlaylistAdd.add(itemCancel);

                                        // arg1 1 routes the list to getPlaylistAdd through the
                                        // handler.
                                        Message msg = new Message();
                                        msg.what = 66;
                                        msg.arg1 = 1;
                                        msg.obj = arrPlaylistAdd;
                                        mMainHandler.sendMessage(msg);
                                        AD.dismiss();
                                    } catch (JSONException e) {
                                        // On a parse error no picker is shown and the menu stays
                                        // open.
                                        e.printStackTrace();
                                    }

                                }
                            }
                        }, str_app_id, MainActivity.veltabex_userId, 0, 10);
                        break;

                    case Veltabex_RightSideViewController.RIGHT_CANCEL:
                        AD.dismiss();
                        break;

                    case Veltabex_RightSideViewController.RIGHT_DELETE:
                        AD.dismiss();
                        break;
                }
            }
        });
        AD.show();
        AD.setContentView(customView);
    }

    /**
     * Shows a titled toast on the UI thread. getActivity is read inside the runnable as well as
     * before posting it.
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
     * Shows a long toast with only a message, on the UI thread.
     */
    public void setToastViewPopUp(final int message) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VeltabexSession.setToastViewLong(getActivity(), message);
            }

        });
    }
}
