/*
 * Builds a two-column discovery screen that lists albums and then tracks fetched from the
 * streaming service, and routes every tap through one Handler. onCreate starts getAlbums. Its
 * callback appends the album rows and then calls getTracks, whose callback appends the track rows
 * and hides the loading spinner. Both write into arrDiscovery, which the inner adapter and the
 * grid span lookup read directly. Row and button clicks post Message codes to mMainHandler, which
 * opens detail, artist, search or "more" pages through the parent container, starts playback, or
 * chains a favorite lookup into a per-track action dialog. Playlist creation, playlist adds and
 * search use custom AlertDialogs whose network callbacks report back through the same Handler.
 */
package com.renlatra;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.ixvetor.browser.Browser;
import com.ixvetor.fragment.BaseContainerFragment;
import com.squareup.picasso.Picasso;
import com.renlatra.artist.TIDAL_Artists;
import com.renlatra.discovery.TIDAL_Menu_Discovery_MORE;
import com.renlatra.playlist.TIDALPlaylistAdapter;
import com.renlatra.search.TIDAL_Search;
import com.renlatra.sidemenu.RightSideViewController;
import com.renlatra.sidemenu.RightSideViewControllerAdatper;
import com.renlatra.sidemenu.TIDAL_Description;
import com.renlatra.tracks.TIDAL_FinalView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every navigation path casts getParentFragment() to BaseContainerFragment, so this fragment must
 * be hosted inside one for taps that open another page to work.
 */
public class TIDAL_Menu_Discovery extends Fragment {

    private static final String TAG = "TIDAL_Menu_Discovery";

    /**
     * Handler what codes for refreshing the adapter and for showing an added or removed toast.
     * They must stay distinct from the other what values the handler switches on: 0, 1, -2, 45059,
     * 47872, 47873 and the playlist-list code.
     */
    private static final int NOTIFYDATASETCHANGED = 43776;
    /**
     * arg1 picks the toast: 0 shows the removed text, 1 the added text, and any other value shows
     * nothing.
     */
    private static final int NOTICE = 43777;

    /**
     * Navigation bar views are looked up in onCreateView and configured by initSkinNavibar, so
     * they are null until the view exists.
     */
    private Button mBtnNaviLeft1;
    private Button mBtnNaviLeft2;
    private Button mBtnNaviRight1;
    private Button mBtnNaviRight2 = null;
    private TextView mTxtNaviTitle = null;
    private ViewGroup mViewGroup = null;

    private RecyclerView recyclerview = null;
    /**
     * Spinner overlay toggled by getProgress. It is null before onCreateView, and getProgress
     * checks for that because getAlbums can answer before the view is built.
     */
    private FrameLayout mProgressLoading = null;

    /**
     * When true, getProgress hides the spinner; when false, it shows it. It becomes true once the
     * track load finishes or fails, or when a view is rebuilt after a pushed page.
     */
    private boolean bProgressDisable = false;

    /**
     * Created in onCreateView on the thread that runs it, so messages posted from network
     * callbacks are handled there. It is null before the first view is built, which is why the
     * load callbacks test it before posting.
     */
    public Handler mMainHandler = null;

    /**
     * Flat row list: section -1 rows are headers, section 0 rows are albums and section 1 rows are
     * tracks. Rows are only ever appended, on the UI thread through addDiscoveryRows, and are
     * never cleared while this instance lives.
     */
    private ArrayList<TIDALItem> arrDiscovery = null;
    private TIDAL_Menu_DiscoveryAdapter adapter = null;

    /**
     * Half the screen width in pixels. It is the album cell width and, plus 110, the cell height;
     * for example, a 1080-pixel screen gives cells 540 wide and 650 tall.
     */
    int colWidth = 0;

    /**
     * Set true whenever this fragment pushes another page. The next onCreateView then treats the
     * build as a return and hides the spinner instead of showing it.
     */
    private boolean bViewShow = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here rather than in onCreateView, so the loaded rows survive view rebuilds when
        // returning from pushed pages.
        arrDiscovery = new ArrayList<TIDALItem>();
        adapter = new TIDAL_Menu_DiscoveryAdapter();

        bViewShow = false;

        // Starts the album-then-track load before any view exists, asking for up to 2 albums from
        // offset 0. Rows that arrive early are stored in arrDiscovery and appear once the adapter
        // is attached.
        getAlbums("albums", 2, 0, MainActivity.tidal_countryCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout holds the navigation bar, the recycler and the spinner overlay that
        // the lookups below rely on.
        mViewGroup = (ViewGroup) inflater.inflate(R.layout.layout_tidal_normal_norecyclerview_drawer, container, false);

        mBtnNaviLeft1 = (Button) mViewGroup.findViewById(R.id.btn_left1_navibar);
        mBtnNaviLeft2 = (Button) mViewGroup.findViewById(R.id.btn_left2_navibar);
        mBtnNaviRight1 = (Button) mViewGroup.findViewById(R.id.btn_right1_navibar);
        mBtnNaviRight2 = (Button) mViewGroup.findViewById(R.id.btn_right2_navibar);
        mTxtNaviTitle = (TextView) mViewGroup.findViewById(R.id.txt_center_navibar);

        mProgressLoading = (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);

        recyclerview = (RecyclerView) mViewGroup.findViewById(R.id.recycler_view);
        // A fixed size lets the RecyclerView skip a full relayout of itself when only item
        // contents change.
        recyclerview.setHasFixedSize(true);
        recyclerview.setFocusable(false);

        // Computed per view build, so the album cell size follows the screen width each time the
        // view is rebuilt.
        colWidth = MainActivity.screenWidth / 2;

        // Two spans per line: an album takes one span so two albums sit side by side, while
        // headers and tracks take both spans.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        gridLayoutManager.setAutoMeasureEnabled(true);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads arrDiscovery directly, so the list must only change on the UI thread,
                // which addDiscoveryRows guarantees.
                TIDALItem item = arrDiscovery.get(position);
                // For rows [header, album, album, header, track], the spans are 2, 1, 1, 2, 2.
                // That gives a header line, one line of two albums, and then full-width rows.
                return (item.getSection()!=-1 && item.getSection() == 0) ? 1 : 2;
            }
        });

        recyclerview.setLayoutManager(gridLayoutManager);

        adapter.notifyDataSetChanged();

        initSkinNavibar();

        // On the first build, with no spinner decision made yet, the spinner is shown; if
        // Browser.bTidalProgress is set, it is hidden again at once. Any later build, whether
        // after a pushed page or after loading has ended, hides it.
        if (!bViewShow && !bProgressDisable) {
            bProgressDisable = false;
            getProgress();

            if (Browser.bTidalProgress) {
                bProgressDisable = true;
                getProgress();
            }
        } else {
            bProgressDisable = true;
            getProgress();
        }

        // The adapter keeps no rows of its own and reads arrDiscovery, so replacing it loses
        // nothing. addDiscoveryRows notifies whichever adapter this field holds.
        adapter = new TIDAL_Menu_DiscoveryAdapter();
        recyclerview.setAdapter(adapter);

        // Callbacks from TIDALSession post here, so view changes, dialogs and fragment navigation
        // happen on the thread that built the view.
        mMainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case NOTIFYDATASETCHANGED:
                        // A null activity means the fragment is detached; messages arriving after
                        // that are dropped instead of touching a dead UI.
                        if (getActivity() != null) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case NOTICE:

                        // The toast needs a context, so NOTICE is ignored once the fragment is
                        // detached.
                        if (getActivity() == null) break;
                        int nSelect = msg.arg1;

                        switch (nSelect) {
                            case 0:
                                Toast.makeText(getActivity(), getString(R.string.vtuner_remove), Toast.LENGTH_SHORT).show();
                                break;
                            case 1:
                                Toast.makeText(getActivity(), getString(R.string.vtuner_added), Toast.LENGTH_SHORT).show();
                                break;
                        }
                        break;

                    // What 0 comes from a tapped album cell. It opens the album detail page with
                    // type 1, using the row's title and id.
                    case 0:

                        if (getActivity() != null) {
                            TIDALItem cellItem = (TIDALItem) msg.obj;

                            if (cellItem != null) {
                                // bViewShow is set before the page is pushed, so the spinner stays
                                // hidden when this view is rebuilt on return.
                                bViewShow = true;

                                TIDAL_FinalView newFinal = new TIDAL_FinalView();

                                Bundle args = new Bundle();
                                args.putString("strNaviTitle", cellItem.getTitle());
                                args.putString("strUUID", cellItem.getId());
                                args.putInt("nTidalType", 1);

                                // Cover ids contain dashes that become path separators. For
                                // example, "ab12-cd34" becomes "ab12/cd34", placed after the image
                                // host prefix and followed by a 640x640.jpg size segment.
                                String _imageUrl = cellItem.getCover();

                                // A null or empty cover leaves strAlbumArt unset, so the detail
                                // page receives no art argument.
                                if (_imageUrl != null && _imageUrl.length() != 0) {
                                    String imageUrl = _imageUrl.replace("-", "/");
                                    imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/" + "640x640.jpg";
                                    args.putString("strAlbumArt", imageUrl);
                                }
                                newFinal.setArguments(args);

                                ((BaseContainerFragment)getParentFragment()).replaceFragment(newFinal, true);
                            }
                        }
                        break;
                    // What 1 comes from a tapped track row. The whole visible track section
                    // becomes the play queue, and playback starts at the tapped track.
                    case 1:
                        if (getActivity() != null) {
                            TIDALItem cellItem = (TIDALItem) msg.obj;

                            ArrayList<ContentItem> arrContents = new ArrayList<ContentItem>();

                            if (cellItem != null) {

                                // Only section 1 rows whose stream-ready flag is true enter the
                                // queue, in list order; headers and albums are skipped.
                                for (int i = 0; i < arrDiscovery.size(); i++) {
                                    TIDALItem cell = arrDiscovery.get(i);
                                    if(cell.getSection() == 1 && cell.getStreamReady()) {
                                        ContentItem itemTrack = new ContentItem();
                                        itemTrack.setLocalMode(6);
                                        itemTrack.setItemClass(8);
                                        itemTrack.setAlbum(cell.getAlbum_title());
                                        itemTrack.setArtist(cell.getArtist_name());
                                        itemTrack.setTitle(cell.getTitle());

                                        String _imageUrl = cell.getAlbum_cover();

                                        if (_imageUrl != null && _imageUrl.length() != 0) {
                                            String imageUrl = _imageUrl.replace("-", "/");
                                            imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/" + "320x320.jpg";
                                            itemTrack.setAlbumArt(imageUrl);
                                            itemTrack.setAlbumArtUri(imageUrl);
                                        }

                                        // The duration string is converted by
                                        // TIDALSession.getDuration before it is stored; it is left
                                        // unset when the row had no duration.
                                        if (cell.getDuration() != null) {
                                            itemTrack.setDuration(TIDALSession.getDuration(cell.getDuration()));
                                        }

                                        itemTrack.setId(cell.getId());

                                        arrContents.add(itemTrack);
                                    }
                                }

                                // Finds the tapped track's position inside the filtered queue, not
                                // inside arrDiscovery. Rows [header, album, album, header, t1, t2,
                                // t3], with t2 not stream-ready, give the queue [t1, t3], and
                                // tapping t3 gives playIndex 1. A tapped track that is not in the
                                // queue leaves 0, so the first queued track plays.
                                int playIndex = 0;

                                for (int j = 0; j < arrContents.size(); j++) {
                                    if (cellItem.getId().equals(arrContents.get(j).getId())) {
                                        playIndex = j;
                                        break;
                                    }
                                }

                                // When no track is stream-ready, this leaves without touching the
                                // queue or starting playback.
                                if (arrContents.isEmpty()) break;

                                // playIndex is set before setQueueDataAdd and QUEUE_SETTING, and
                                // STARTPLAY is posted after them on the same handler. The main
                                // activity therefore processes the new queue before starting the
                                // chosen item.
                                MainActivity.mQueueManager.playIndex = playIndex;
                                MainActivity.mQueueManager.setQueueDataAdd(arrContents);
                                MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);

                                Message msg0 = new Message();
                                msg0.what = MainActivity.STARTPLAY;
                                msg0.obj = arrContents.get(playIndex);
                                MainActivity.mMainHandler.sendMessage(msg0);
                            }
                        }
                        break;

                    // Playlist choices built by the Add to Playlist action arrive here with the
                    // track id in arg1, so the list dialog is shown from the handler's thread.
                    case TIDALSession.TIDAL_PLAYLISTS_LIST_ADD:

                        ArrayList<TIDALItem> arrPlaylist = (ArrayList<TIDALItem>) msg.obj;

                        getPlaylistAdd(arrPlaylist, msg.arg1);

                        break;

                    // What -2 comes from the MORE label of a section header; the header's section
                    // type decides which list page opens.
                    case -2:

                        TIDALItem objMore = (TIDALItem) msg.obj;

                        if (objMore != null) {
                            bViewShow = true;
                            // Playlist headers open type 0 with no path. Album headers open type 1
                            // with the path "albums". Any other header, including tracks, opens
                            // type 2 with the path "tracks".
                            if (objMore.getSectionHeader() == TIDALItem.SECTIONHEADER_PLAYLISTS) {
                                TIDAL_Menu_Discovery_MORE newFinal = new TIDAL_Menu_Discovery_MORE();

                                Bundle args = new Bundle();
                                args.putString("strNaviTitle", "TIDAL Discovery : Playlists");
                                args.putInt("nTidalType", 0);
                                newFinal.setArguments(args);

                                ((BaseContainerFragment)getParentFragment()).replaceFragment(newFinal, true);
                            } else if (objMore.getSectionHeader() == TIDALItem.SECTIONHEADER_ALBUMS) {
                                TIDAL_Menu_Discovery_MORE newFinal = new TIDAL_Menu_Discovery_MORE();

                                Bundle args = new Bundle();
                                args.putString("strNaviTitle", "TIDAL Discovery : Albums");
                                args.putInt("nTidalType", 1);
                                args.putString("strPath", "albums");
                                newFinal.setArguments(args);

                                ((BaseContainerFragment)getParentFragment()).replaceFragment(newFinal, true);
                            } else {
                                TIDAL_Menu_Discovery_MORE newFinal = new TIDAL_Menu_Discovery_MORE();

                                Bundle args = new Bundle();
                                args.putString("strNaviTitle", "TIDAL Discovery : Tracks");
                                args.putInt("nTidalType", 2);
                                args.putString("strPath", "tracks");
                                newFinal.setArguments(args);

                                ((BaseContainerFragment)getParentFragment()).replaceFragment(newFinal, true);
                            }
                        }
                        break;

                    // What 47872 comes from a track row's info button. It first looks up whether
                    // the track is a favorite, and that lookup's callback posts 47873.
                    case 47872:

                        TIDALItem obj = (TIDALItem) msg.obj;

                        // Type 2 and the path "tracks" query the user's favorite tracks, using the
                        // session values shared through MainActivity.
                        getPostFavoriteCheck(obj, 2, MainActivity.tidal_userId, "tracks", MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);

                        break;

                    // What 47873 means the favorite lookup has finished. arg1 1 opens the action
                    // dialog with the favorite entry on; any other value opens it with the entry
                    // off.
                    case 47873:

                        TIDALItem obj2 = (TIDALItem) msg.obj;

                        if (msg.arg1 == 0) {
                            getTrackInfo(obj2, false);
                        } else {
                            getTrackInfo(obj2, true);
                        }

                        break;

                    // What 45059 is posted by the Go to Artist action once the artist picture is
                    // resolved. It opens the artist page with type 3, passing the built cover URL
                    // or null as the art.
                    case 45059:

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
                        break;
                }
            }
        };

        return mViewGroup;
    }

    /**
     * Shows a list dialog of the rows built by the Add to Playlist action: a new-playlist row, the
     * user's playlists, then a cancel row. trackId is the numeric track id carried in arg1, and
     * the clicked row's section decides the action.
     */
    private void getPlaylistAdd(final ArrayList<TIDALItem> _arr, final int trackId) {
        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        final AlertDialog AD = ADB.create();

        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.layout_dialog_tidal_addtoplaylist, null);

        TextView dialog_title = (TextView)customView.findViewById(R.id.dialog_list_title);
        dialog_title.setText(R.string.deezer_add_track_to_my_playlist);

        ListView listView = (ListView) customView.findViewById(R.id.dialog_list_listview);
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(new TIDALPlaylistAdapter(getActivity(), _arr));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View currentView, int position, long lposition) {

                TIDALItem itemCell = _arr.get(position);

                // The special rows are told apart by section rather than position. The
                // new-playlist row opens the name prompt and the cancel row closes the dialog;
                // real playlists were given section 1 and fall to the default branch.
                switch (itemCell.getSection()) {
                    case TIDALSession.TIDAL_PLAYLISTS_LIST_NEW:
                        setCreateNewPlaylist(AD, itemCell, trackId);
                        break;
                    case TIDALSession.TIDAL_PLAYLISTS_LIST_CANCEL:
                        AD.dismiss();
                        break;
                    default:
                        // Adding needs the playlist's current ETag and item count first, so the
                        // add request runs inside the ETag callback. Only a true result posts the
                        // added toast.
                        TIDALSession.getPostPlaylistEtag(new TIDALCallBack.TIDALResponseEtagCallback()
                        {
                            @Override
                            public void onResponse(String eTag, int totalNumberOfItems)
                            {
                                TIDALSession.getPostPlaylistAdd(new TIDALCallBack.TIDALResponseBooleanCallback()
                                {
                                    @Override
                                    public void onResponse(boolean res)
                                    {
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

                // Runs after every choice, so the list closes even while the ETag and add requests
                // are still pending. The new-playlist branch has already dismissed it, and a
                // second dismiss has no further effect.
                AD.dismiss();

            }
        });

        // The custom view is installed after show(). Outside touches do not close the dialog, so
        // the user has to pick a row.
        AD.show();
        AD.setContentView(customView);
        AD.setCanceledOnTouchOutside(false);
    }

    /**
     * Replaces the playlist list dialog with a name prompt. A non-empty name runs three chained
     * requests: create the playlist, fetch its ETag and item count, then add trackId to it.
     */
    private void setCreateNewPlaylist(final AlertDialog alert, final TIDALItem cellItem, final int trackId) {
        if (alert != null) {
            alert.dismiss();
        }

        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        final AlertDialog AD = ADB.create();

        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.layout_dialog_playlist, null);

        final EditText input = (EditText)customView.findViewById(R.id.dialog_playlist_edittext);

        Button positiveButton = (Button)customView.findViewById(R.id.dialog_playlist_btn_positive);
        Button negativeButton = (Button)customView.findViewById(R.id.dialog_playlist_btn_negative);

        positiveButton.setText(R.string.new_);
        negativeButton.setText(R.string.cancel);

        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only editor action 6 submits from the keyboard. The listener returns false for
                // every action, so the editor's default handling also runs.
                if (actionId == 6) {
                    Editable E = input.getText();
                    final String UserInputString = E.toString();

                    // An empty name closes the prompt and shows a notice dialog instead of sending
                    // a request.
                    if (!(UserInputString.equals("")) && !(UserInputString == null)) {

                        TIDALSession.getPostUserCreatePlaylist(new TIDALCallBack.TIDALResponseUUIDCallback()
                        {
                            @Override
                            public void onResponse(final String uuid)
                            {

                                // A null uuid means the create request gave no playlist; the
                                // prompt closes with no message.
                                if (uuid == null) {
                                    AD.dismiss();
                                } else {

                                    TIDALSession.getPostPlaylistEtag(new TIDALCallBack.TIDALResponseEtagCallback()
                                    {
                                        @Override
                                        public void onResponse(String eTag, int totalNumberOfItems)
                                        {
                                            TIDALSession.getPostPlaylistAdd(new TIDALCallBack.TIDALResponseBooleanCallback()
                                            {
                                                @Override
                                                public void onResponse(boolean res)
                                                {
                                                    if (res) {
                                                        Message msg = new Message();
                                                        msg.what = NOTICE;
                                                        msg.arg1 = 1;
                                                        mMainHandler.sendMessage(msg);
                                                    }

                                                    // The prompt closes after the add request answers,
                                                    // whether or not it succeeded; only success posts
                                                    // the added toast.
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

        // The New button runs the same create, ETag and add chain as the keyboard action above.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable E = input.getText();
                final String UserInputString = E.toString();

                if (!(UserInputString.equals("")) && !(UserInputString == null)) {

                    TIDALSession.getPostUserCreatePlaylist(new TIDALCallBack.TIDALResponseUUIDCallback()
                    {
                        @Override
                        public void onResponse(final String uuid)
                        {
                            if (uuid == null) {
                                AD.dismiss();
                            } else {

                                TIDALSession.getPostPlaylistEtag(new TIDALCallBack.TIDALResponseEtagCallback()
                                {
                                    @Override
                                    public void onResponse(String eTag, int totalNumberOfItems)
                                    {
                                        TIDALSession.getPostPlaylistAdd(new TIDALCallBack.TIDALResponseBooleanCallback()
                                        {
                                            @Override
                                            public void onResponse(boolean res)
                                            {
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

        // Clearing these window flags lets the dialog's EditText take focus and receive the soft
        // keyboard. The next line forces the keyboard to be visible as soon as the dialog opens.
        AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Shows the per-track action menu, reached from a row's info button through the favorite
     * lookup. bFavorite picks the favorite icon and decides whether that entry deletes or adds.
     * Each entry's menu id drives the click switch, and most entries start a request whose
     * callback posts back to mMainHandler.
     */
    public void getTrackInfo(final TIDALItem item, final boolean bFavorite) {

        // The whole menu is skipped when the fragment is detached, because the dialog needs the
        // activity.
        if (getActivity() != null) {
            AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
            final AlertDialog AD = ADB.create();

            LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View customView = inflater.inflate(R.layout.alert_tidal_right_list, null);

            ListView lvRight = (ListView)customView.findViewById(R.id.lv_tidal_right);

            final ArrayList<RightSideViewController> arrItem = new ArrayList<RightSideViewController>();

            RightSideViewController item0 = new RightSideViewController();

            if (bFavorite) {
                // Menu id 720905 marks the favorite toggle; only its icon differs between the on
                // and off states.
                item0 = new RightSideViewController(720905, R.drawable.list_ic_tidal_favorite_on, "Favorite");
            } else {
                item0 = new RightSideViewController(720905, R.drawable.list_ic_tidal_favorite_off, "Favorite");
            }

            arrItem.add(item0);

            RightSideViewController item1 = new RightSideViewController(45056, R.drawable.selected_tidal_list_add_to_playlist, "Add to Playlist");
            arrItem.add(item1);

            RightSideViewController item2 = new RightSideViewController(45057, R.drawable.selected_tidal_list_radio, "Track Radio");
            arrItem.add(item2);

            RightSideViewController item3 = new RightSideViewController(45058, R.drawable.selected_tidal_list_trackinfo, "Track Info");
            arrItem.add(item3);

            // The Go to Artist id equals the handler's 45059 code, which the description callback
            // below reuses when it posts the artist row.
            RightSideViewController item4 = new RightSideViewController(45059, R.drawable.selected_tidal_list_go_to_artist, "Go to Artist");
            arrItem.add(item4);

            RightSideViewController item5 = new RightSideViewController(45060, R.drawable.selected_tidal_list_go_to_album, "Go to Album");
            arrItem.add(item5);

            final RightSideViewControllerAdatper trackAdapter = new RightSideViewControllerAdatper(getActivity(), arrItem);
            lvRight.setAdapter(trackAdapter);

            lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    RightSideViewController cell = arrItem.get(position);

                    switch (cell.getMenuID()) {
                        // The favorite toggle deletes a track that is already a favorite and adds
                        // one that is not, both with type 2. Only a true result posts NOTICE, with
                        // arg1 0 for removed and 1 for added.
                        case 720905:

                            if (bFavorite) {

                                TIDALSession.getPostFavoriteDelete(new TIDALCallBack.TIDALResponseBooleanCallback()
                                {
                                    @Override
                                    public void onResponse(boolean res)
                                    {
                                        if (res) {
                                            Message msg = new Message();
                                            msg.what = NOTICE;
                                            msg.arg1 = 0;
                                            mMainHandler.sendMessage(msg);
                                        }
                                    }
                                }, 2, MainActivity.tidal_userId, item.getId(), MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);

                            } else {

                                TIDALSession.getPostFavoriteAdd(new TIDALCallBack.TIDALResponseBooleanCallback()
                                {
                                    @Override
                                    public void onResponse(boolean res)
                                    {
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

                        // Add to Playlist loads up to 999 of the user's playlists from offset 0.
                        // It frames them with a new-playlist row and a cancel row before posting
                        // the list to the handler.
                        case 45056:

                            TIDALSession.getPostMenuMyPlaylists(new TIDALCallBack.TIDALResponseCallback() {

                                @Override
                                public void onResponse(String res) {

                                    if (getActivity() != null) {

                                        if (res != null) {
                                            ArrayList<TIDALItem> arrPlaylistAdd = new ArrayList<TIDALItem>();

                                            TIDALItem item0 = new TIDALItem();
                                            // The section, not the position, marks this as the
                                            // new-playlist row for the switch in getPlaylistAdd.
                                            item0.setSection(TIDALSession.TIDAL_PLAYLISTS_LIST_NEW);
                                            item0.setTitle(getString(R.string.queue_new_playlist));
                                            arrPlaylistAdd.add(item0);

                                            try {

                                                JSONObject jsonRObject = new JSONObject(res);
                                                JSONArray jsonArray = jsonRObject.getJSONArray("items");

                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    JSONObject jsonChiled = jsonArray.getJSONObject(i);

                                                    TIDALItem itemPlayist = new TIDALItem();
                                                    // Real playlists get section 1, so they fall to the
                                                    // default add branch in getPlaylistAdd.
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
                                                // The track id travels as an int in arg1 through
                                                // Integer.parseInt, so it must be a decimal integer
                                                // string.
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

                            break;

                        // Track Radio fetches up to 100 tracks seeded by this track id and
                        // replaces the queue with them, starting at the first.
                        case 45057:

                            TIDALSession.getPostTracksRadio(new TIDALCallBack.TIDALResponseCallback() {

                                @Override
                                public void onResponse(String res) {
                                    if (getActivity() != null) {
                                        if (res != null) {

                                            try {

                                                JSONObject jsonRObject = new JSONObject(res);
                                                JSONArray jsonArray = jsonRObject.getJSONArray("items");

                                                ArrayList<ContentItem> arrContents = new ArrayList<ContentItem>();

                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    JSONObject jsonChiled = jsonArray.getJSONObject(i);

                                                    ContentItem itemTrack = new ContentItem();
                                                    itemTrack.setLocalMode(6);
                                                    itemTrack.setItemClass(8);

                                                    // Album and artist fields are copied only when
                                                    // present and not JSON null. The album and artist
                                                    // objects, title and id are required, and a missing
                                                    // one ends the whole radio list through the
                                                    // JSONException.
                                                    if (!jsonChiled.getJSONObject("album").isNull("title")) {
                                                        itemTrack.setAlbum((jsonChiled.getJSONObject("album").getString("title")));
                                                    }
                                                    if (!jsonChiled.getJSONObject("artist").isNull("name")) {
                                                        itemTrack.setArtist((jsonChiled.getJSONObject("artist").getString("name")));
                                                    }

                                                    itemTrack.setTitle(jsonChiled.getString("title"));

                                                    if (!jsonChiled.getJSONObject("album").isNull("cover")) {
                                                        String _imageUrl = (jsonChiled.getJSONObject("album").getString("cover"));

                                                        if (_imageUrl != null && _imageUrl.length() != 0) {
                                                            String imageUrl = _imageUrl.replace("-", "/");
                                                            imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/" + "320x320.jpg";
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

                                                // An empty radio list returns without changing the
                                                // queue.
                                                if (arrContents.isEmpty()) return;

                                                // Follows the same queue-then-play order as a track
                                                // tap, starting at index 0.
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
                                }

                            }, item.getId(), 100, MainActivity.tidal_countryCode);

                            break;
                        // Track Info opens the description page with type 2 for this track id; no
                        // request is made here.
                        case 45058:
                            bViewShow = true;

                            TIDAL_Description description = new TIDAL_Description();

                            Bundle argsinfo = new Bundle();
                            argsinfo.putString("strNaviTitle", item.getTitle());
                            argsinfo.putString("strUUID", item.getId());
                            argsinfo.putInt("nTidalType", 2);
                            description.setArguments(argsinfo);

                            ((BaseContainerFragment) getParentFragment()).replaceFragment(description, true);

                            break;
                        // Go to Artist fetches the artist description (type 3) only to get its
                        // picture. It then builds a minimal artist row and posts it as 45059, so
                        // the page is opened from the handler.
                        case 45059:

                            TIDALSession.getPostDescription(new TIDALCallBack.TIDALResponseCallback() {

                                @Override
                                public void onResponse(String res) {
                                    if (getActivity() != null) {
                                        if (res != null) {

                                            try {

                                                JSONObject jsonTrack = new JSONObject(res);

                                                TIDALItem cellItem = new TIDALItem();
                                                cellItem.setArtist_name(item.getArtist_name());
                                                cellItem.setArtist_id(item.getArtist_id());

                                                // A present, non-empty picture id becomes a
                                                // 640x428.jpg URL, with dashes turned into slashes.
                                                // A missing or empty picture leaves the cover null.
                                                if (!jsonTrack.isNull("picture")) {
                                                    String _imageUrl = (jsonTrack.getString("picture"));

                                                    if (_imageUrl != null && _imageUrl.length() != 0) {
                                                        String imageUrl = _imageUrl.replace("-", "/");
                                                        imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/" + "640x428.jpg";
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
                            break;
                        // Go to Album opens the album page from the album id, title and cover
                        // stored on the track row. strAlbumArt is left out when the track had no
                        // album cover.
                        case 45060:

                            bViewShow = true;
                            TIDAL_FinalView newFinal = new TIDAL_FinalView();

                            Bundle args = new Bundle();
                            args.putString("strNaviTitle", item.getAlbum_title());
                            args.putString("strUUID", item.getAlbum_id());
                            args.putInt("nTidalType", 1);

                            String _imageUrl = item.getAlbum_cover();

                            if (_imageUrl != null && _imageUrl.length() != 0) {
                                String imageUrl = _imageUrl.replace("-", "/");
                                imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/" + "640x640.jpg";
                                args.putString("strAlbumArt", imageUrl);
                            }

                            newFinal.setArguments(args);

                            ((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);

                            break;
                    }

                    // The menu closes on every choice, before any request it started has answered.
                    AD.dismiss();

                }
            });

            AD.show();
            AD.setContentView(customView);
        }
    }

    /**
     * Fetches the user's favorites of the given type and path and checks whether item is among
     * them by id. The answer goes to mMainHandler as 47873, with arg1 set to 1 or 0 and the item
     * as obj, which opens getTrackInfo. Nothing is posted once the fragment is detached.
     */
    public void getPostFavoriteCheck(final TIDALItem item, int type, String usersid, String path, String seesionId, String country) {

        TIDALSession.getPostTidalFavoriteCheck(new TIDALCallBack.TIDALResponseFavoriteCallback() {
            @Override
            public void onResponse(ArrayList<TIDALItem> res) {
                if (getActivity() != null) {
                    boolean bFavorite = false;

                    // The ids are matched linearly, stopping at the first hit. A null list counts
                    // as not favorite, so the menu still opens.
                    if (res != null) {
                        for (int i = 0; i < res.size(); i++) {

                            TIDALItem cell = res.get(i);

                            if (item.getId().equals(cell.getId())) {
                                bFavorite = true;
                                break;
                            }
                        }
                    } else {
                        bFavorite = false;
                    }

                    Message msg = new Message();
                    msg.what = 47873;

                    if (bFavorite) {
                        msg.arg1 = 1;
                    } else {
                        msg.arg1 = 0;
                    }

                    msg.obj = item;
                    mMainHandler.sendMessage(msg);
                }
            }
        }, type, usersid, path, seesionId, country);
    }

    /**
     * Loads the album section. The 56 header is added only when the items array is not empty. A
     * failed parse still moves on to getTracks, so the tracks section and the spinner hide are
     * kept. A null response moves on to getTracks the same way. A detached activity ends the
     * chain here, and getTracks is not called.
     */
    public void getAlbums(String path, int limit, int offset, String country) {

        TIDALSession.getPostMenuDiscovery(new TIDALCallBack.TIDALResponseCallback() {
            @Override
            public void onResponse(String res) {
                if (getActivity() != null && res != null) {

                    // Rows are gathered locally and appended as one batch, so the grid shows a
                    // header together with its album items rather than piece by piece.
                    ArrayList<TIDALItem> rows = new ArrayList<TIDALItem>();

                    try {

                        JSONObject jsonRObject = new JSONObject(res);
                        JSONArray jsonArray = jsonRObject.getJSONArray("items");

                        if (jsonArray.length() > 0) {
                            TIDALItem selection0 = new TIDALItem();
                            // Section -1 together with SECTIONHEADER_ALBUMS makes a header row:
                            // the adapter gives it view type -1, and its MORE label routes to the
                            // albums page.
                            selection0.setSection(-1);
                            selection0.setSectionHeader(TIDALItem.SECTIONHEADER_ALBUMS);

                            selection0.setTitle("ALBUMS");
                            rows.add(selection0);
                        }

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonChiled = jsonArray.getJSONObject(i);

                            TIDALItem itemArtist = new TIDALItem();

                            // Section 0 marks an album: one grid span, view type 0, and taps that
                            // post what 0.
                            itemArtist.setSection(0);

                            // These fields are read with getString, so a missing key throws and
                            // ends the loop; the rows parsed before that point are still added by
                            // the catch block.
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
                            itemArtist.setExplicit(jsonChiled.getString("explicit"));
                            itemArtist.setUpc(jsonChiled.getString("upc"));
                            itemArtist.setPopularity(jsonChiled.getString("popularity"));

                            // The nested artist object itself must exist or getJSONObject throws;
                            // only its fields may be null.
                            if (!jsonChiled.getJSONObject("artist").isNull("id")) {
                                itemArtist.setArtist_id(jsonChiled.getJSONObject("artist").getString("id"));
                            }
                            if (!jsonChiled.getJSONObject("artist").isNull("name")) {
                                itemArtist.setArtist_name(jsonChiled.getJSONObject("artist").getString("name"));
                            }
                            if (!jsonChiled.getJSONObject("artist").isNull("type")) {
                                itemArtist.setArtist_type(jsonChiled.getJSONObject("artist").getString("type"));
                            }

                            // explicit is read again here only when it is not null; the
                            // unconditional read above already required the key to exist.
                            if (!jsonChiled.isNull("audioQuality"))
                                itemArtist.setAudioQuality(jsonChiled.getString("audioQuality"));

                            if (!jsonChiled.isNull("explicit"))
                                itemArtist.setExplicit(jsonChiled.getString("explicit"));

                            rows.add(itemArtist);
                        }

                        // Albums are queued for the UI before getTracks starts, so album rows come
                        // before track rows in arrDiscovery.
                        addDiscoveryRows(rows);

                        // mMainHandler can still be null if this answer arrives before
                        // onCreateView; addDiscoveryRows has already notified the adapter in that
                        // case.
                        if(mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);

                        getTracks("tracks", 10, 0, MainActivity.tidal_countryCode);
                    } catch (JSONException e) {
                        e.printStackTrace();

                        addDiscoveryRows(rows);

                        getTracks("tracks", 10, 0, MainActivity.tidal_countryCode);
                    }
                } else if (getActivity() != null) {
                    getTracks("tracks", 10, 0, MainActivity.tidal_countryCode);
                }
            }
        }, path, limit, offset, country);
    }

    /**
     * Loads the track section, the second step of the chain started by getAlbums, and ends that
     * chain. Parse success, a parse failure and a null response all hide the spinner by setting
     * bProgressDisable. A detached activity makes it do nothing, leaving the spinner state
     * unchanged.
     */
    public void getTracks(String path, int limit, int offset, String country) {

        TIDALSession.getPostMenuDiscovery(new TIDALCallBack.TIDALResponseCallback() {
            @Override
            public void onResponse(String res) {
                if (getActivity() != null) {
                    if (res != null) {

                        ArrayList<TIDALItem> rows = new ArrayList<TIDALItem>();

                        try {

                            JSONObject jsonRObject = new JSONObject(res);
                            JSONArray jsonArray = jsonRObject.getJSONArray("items");

                            // The header is added only when the items array is non-empty, so an
                            // empty track list shows no TRACKS header.
                            if (jsonArray.length() > 0) {
                                TIDALItem selection0 = new TIDALItem();
                                selection0.setSection(-1);
                                selection0.setSectionHeader(TIDALItem.SECTIONHEADER_TRACKS);

                                selection0.setTitle("TRACKS");
                                rows.add(selection0);
                            }

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonChiled = jsonArray.getJSONObject(i);

                                TIDALItem itemArtist = new TIDALItem();

                                // Section 1 marks a track: a full-width row, view type 1, and taps
                                // that post what 1 to queue the stream-ready tracks.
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

                                if (!jsonChiled.getJSONObject("artist").isNull("id")) {
                                    itemArtist.setArtist_id(jsonChiled.getJSONObject("artist").getString("id"));
                                }
                                if (!jsonChiled.getJSONObject("artist").isNull("name")) {
                                    itemArtist.setArtist_name(jsonChiled.getJSONObject("artist").getString("name"));
                                }
                                if (!jsonChiled.getJSONObject("artist").isNull("type")) {
                                    itemArtist.setArtist_type(jsonChiled.getJSONObject("artist").getString("type"));
                                }
                                // Album id, title and cover are kept for Go to Album, for the row
                                // thumbnail and for the queue artwork.
                                if (!jsonChiled.getJSONObject("album").isNull("id")) {
                                    itemArtist.setAlbum_id(jsonChiled.getJSONObject("album").getString("id"));
                                }
                                if (!jsonChiled.getJSONObject("album").isNull("title")) {
                                    itemArtist.setAlbum_title(jsonChiled.getJSONObject("album").getString("title"));
                                }
                                if (!jsonChiled.getJSONObject("album").isNull("cover")) {
                                    itemArtist.setAlbum_cover(jsonChiled.getJSONObject("album").getString("cover"));
                                }

                                if (!jsonChiled.isNull("audioQuality"))
                                    itemArtist.setAudioQuality(jsonChiled.getString("audioQuality"));

                                if (!jsonChiled.isNull("explicit"))
                                    itemArtist.setExplicit(jsonChiled.getString("explicit"));

                                rows.add(itemArtist);
                            }

                            addDiscoveryRows(rows);

                            if(mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);

                            // Loading is over, so the spinner is hidden. bProgressDisable stays
                            // true, so views rebuilt later keep it hidden too.
                            bProgressDisable = true;
                            getProgress();

                        } catch (JSONException e) {
                            e.printStackTrace();

                            // Rows parsed before the error are still shown, and the spinner is
                            // hidden as on success.
                            addDiscoveryRows(rows);

                            bProgressDisable = true;
                            getProgress();
                        }
                    } else {
                        bProgressDisable = true;
                        getProgress();
                    }
                }
            }
        }, path, limit, offset, country);
    }

    /**
     * Appends a batch to arrDiscovery and notifies the adapter on the UI thread. This is the only
     * place rows are added, so the adapter and the span lookup never see the list change on
     * another thread. The rows are dropped if the activity is already gone.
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
     * Applies bProgressDisable to the spinner on the UI thread: true sets it to GONE and false to
     * VISIBLE. It does nothing when the fragment is detached or when the view has not been built
     * yet.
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

    /*****************************************************************************************
     * Description : NaviBar
     *****************************************************************************************/

    public void initSkinNavibar() {

        // The left buttons become back and side menu, right1 is hidden, and right2 becomes the
        // search button; each one's handler is wired at the end.
        mBtnNaviLeft1.setVisibility(View.VISIBLE);
        mBtnNaviLeft1.setBackgroundResource(R.drawable.selector_topnavi_btn_back);

        mBtnNaviLeft2.setVisibility(View.VISIBLE);
        mBtnNaviLeft2.setBackgroundResource(R.drawable.selector_topnavi_btn_menu);

        mTxtNaviTitle.setText("TIDAL Discovery");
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
     * Back does not leave directly; it asks for confirmation, passing cancel as the positive label
     * and exit as the negative one.
     */
    private View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            customAlertDialogExit(R.string.exit, R.string.exit_tidal, R.string.cancel,
                    R.string.exit);
        }
    };

    /**
     * Posts TIDAL_MENU_OFEN to the main activity's handler, which owns the side menu.
     */
    private View.OnClickListener onMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MainActivity.mMainHandler.sendEmptyMessage(MainActivity.TIDAL_MENU_OFEN);
        }
    };

    /**
     * Builds a two-button notice on the UI thread, and a message id of -1 hides the message text.
     * The negative button is the one that leaves the screen, while the positive button only closes
     * the dialog.
     */
    private void customAlertDialogExit(final int title, final int message, final int positive, final int negative) {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {

                    AlertDialog.Builder customAlertBuildUpdate = new AlertDialog.Builder(getActivity());
                    final AlertDialog customAlertUpdate = customAlertBuildUpdate.create();

                    LayoutInflater inflatecustomalert = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

                    View customView = inflatecustomalert.inflate(R.layout.alert_setup_customnotice, null);

                    TextView txt_notice = (TextView) customView.findViewById(R.id.txt_alert_notice);
                    TextView txt_message = (TextView) customView.findViewById(R.id.txt_alert_message);
                    Button btn_positive = (Button) customView.findViewById(R.id.btn_alert_positive);
                    Button btn_nagative = (Button) customView.findViewById(R.id.btn_alert_nagative);

                    txt_notice.setText(title);
                    txt_notice.setTypeface(MainActivity.SYSTEM_BOLD_FONT);

                    if (message == -1) {
                        txt_message.setVisibility(View.GONE);
                    } else {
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

                            // The index is set before BACK_FRAGMENTVIEW is posted, so the main
                            // activity reads the new value when it handles the back message.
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
                    customAlertUpdate.setContentView(customView);
                    customAlertUpdate.setCanceledOnTouchOutside(false);
                }
            });
        }
    }

    private View.OnClickListener onSearchClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            createNewSearch();
        }
    };

    /**
     * Prompts for a search term. A non-empty term opens the search page, with the term encoded by
     * TIDALSession.getEncodeURLComponent as strPath and shown raw in the title; for example, "blue
     * sky" gives the title "Search:blue sky". An empty term closes the prompt and shows a notice.
     */
    protected void createNewSearch() {
        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        final AlertDialog AD = ADB.create();

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.layout_dialog_deezer, null);

        final EditText input = (EditText) customView.findViewById(R.id.dialog_playlist_edittext);

        TextView txt_title = (TextView) customView.findViewById(R.id.dialog_playlist_title);
        txt_title.setText(R.string.search_hint);

        Button postiButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_positive);
        Button negativeButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_negative);

        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == 6) {
                    Editable E = input.getText();
                    String UserInputString = E.toString();

                    if (!(UserInputString.equals("")) && !(UserInputString == null)) {

                        // Marks that a page is being pushed, so the spinner stays hidden when this
                        // view is rebuilt on return.
                        bViewShow = true;

                        String _UserInputString = TIDALSession.getEncodeURLComponent(UserInputString);

                        TIDAL_Search search = new TIDAL_Search();

                        Bundle args = new Bundle();
                        args.putString("strNaviTitle", "Search:" + UserInputString);
                        args.putString("strPath", _UserInputString);
                        search.setArguments(args);

                        ((BaseContainerFragment) getParentFragment()).replaceFragment(search, true);

                        AD.dismiss();
                    } else {
                        AD.dismiss();
                        setTitleMessageDialog(R.string.notice, R.string.please_enter_search_name);
                    }
                }

                return false;
            }
        });

        postiButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Editable E = input.getText();
                String UserInputString = E.toString();

                // The Search button repeats the keyboard path above.
                if (!(UserInputString.equals("")) && !(UserInputString == null)) {

                    bViewShow = true;

                    String _UserInputString = TIDALSession.getEncodeURLComponent(UserInputString);

                    TIDAL_Search search = new TIDAL_Search();

                    Bundle args = new Bundle();
                    args.putString("strNaviTitle", "Search:" + UserInputString);
                    args.putString("strPath", _UserInputString);
                    search.setArguments(args);

                    ((BaseContainerFragment) getParentFragment()).replaceFragment(search, true);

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

        // Lets the search field take focus and opens the keyboard together with the dialog.
        AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Shows a one-button message dialog built from a title and a message string resource id. It
     * runs on the UI thread, so the name and search prompts can call it right after closing
     * themselves. Nothing is shown once the fragment is detached.
     */
    public void setTitleMessageDialog(final int title, final int message) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
                    final AlertDialog AD = ADB.create();

                    LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    View customView = inflater.inflate(R.layout.layout_dialog_common_deezerlist, null);

                    TextView titleTextView = (TextView)customView.findViewById(R.id.dialog_list_title);
                    TextView messageTextView = (TextView)customView.findViewById(R.id.dialog_list_message);
                    messageTextView.setVisibility(View.VISIBLE);
                    messageTextView.setGravity(Gravity.CENTER);

                    Button cancelBtn = (Button)customView.findViewById(R.id.dialog_list_btn_cancel);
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
     * Adapter with no state of its own over arrDiscovery: view type -1 is a section header, 0 an
     * album cell and 1 a track row, taken from each row's section. Clicks post to mMainHandler
     * rather than acting here.
     */
    private class TIDAL_Menu_DiscoveryAdapter extends RecyclerView.Adapter<ViewHodler> {

        public TIDAL_Menu_DiscoveryAdapter() {
        }

        @Override
        public int getItemCount() {
            return arrDiscovery.size();
        }

        /**
         * Shared by every track row. The clicked button's tag holds its TIDALItem, set in
         * onBindViewHolder, and is sent as what 47872.
         */
        private View.OnClickListener onInfoClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DLog.e(TAG, "### 1 selected getTrackInfo");
                Message msg = new Message();
                msg.what = 47872;
                msg.obj = v.getTag();
                mMainHandler.sendMessage(msg);
            }
        };

        /**
         * Shared by every header. The MORE label's tag holds the header row, whose section header
         * the handler reads for what -2.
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

        @Override
        public void onBindViewHolder(ViewHodler cell, int position) {

            TIDALItem cellItem = arrDiscovery.get(position);

            switch (getItemViewType(position)) {
                case -1:
                    cell.text_more.setText("MORE");
                    cell.img_more.setImageResource(R.drawable.listview_brnext_on);

                    cell.text_section.setText(cellItem.getTitle());

                    // The icon follows the header's section type; only the three known types set
                    // one.
                    switch (cellItem.getSectionHeader()) {
                        case TIDALItem.SECTIONHEADER_PLAYLISTS:
                            cell.img_icon.setImageResource(R.drawable.list_ic_tidal_playlists);
                            break;
                        case TIDALItem.SECTIONHEADER_ALBUMS:
                            cell.img_icon.setImageResource(R.drawable.list_ic_tidal_albums);
                            break;
                        case TIDALItem.SECTIONHEADER_TRACKS:
                            cell.img_icon.setImageResource(R.drawable.list_ic_tidal_tracks);
                            break;
                    }

                    // The tag and listener are set again on every bind because holders are
                    // recycled across positions.
                    cell.text_more.setTag(cellItem);
                    cell.text_more.setOnClickListener(onMoreClickListener);

                    break;

                case 0:

                    // Album cells are sized explicitly: colWidth wide and colWidth + 110 pixels
                    // tall, for example 540 by 650 on a 1080-pixel screen.
                    cell.itemView.setLayoutParams(new AbsListView.LayoutParams(colWidth, colWidth + 110));

                    cell._title.setTypeface(MainActivity.SYSTEM_FONT);
                    cell._artist.setTypeface(MainActivity.SYSTEM_FONT);

                    cell._title.setText(cellItem.getTitle());
                    cell._artist.setText(cellItem.getArtist_name());

                    String _imageUrl = (cellItem.getCover());

                    // Album art uses the 320x320.jpg size, and Picasso shows the transparent
                    // drawable while loading and on error.
                    if (_imageUrl != null && _imageUrl.length() != 0) {
                        String imageUrl = _imageUrl.replace("-", "/");
                        imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/" + "320x320.jpg";

                        if (imageUrl.trim().length() == 0)
                            cell._albumart.setImageResource(R.drawable.list_ic_tidal_trans_h);
                        else
                            Picasso.with(getActivity()).load(imageUrl).error(R.drawable.list_ic_tidal_trans_h).placeholder(R.drawable.list_ic_tidal_trans_h).into(cell._albumart);
                    }

                    // There is one badge slot. Both flags pick the combined icon, then quality
                    // alone, then explicit alone; otherwise the badge is set to GONE, because a
                    // recycled holder may still show one.
                    if (cellItem.getAudioQuality() && cellItem.getExplicit()) {
                        cell._button_track_hires.setVisibility(View.VISIBLE);
                        cell._button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_hiresexplicit_off);
                    } else if (cellItem.getAudioQuality()) {
                        cell._button_track_hires.setVisibility(View.VISIBLE);
                        cell._button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_quality_off);
                    } else if (cellItem.getExplicit()) {
                        cell._button_track_hires.setVisibility(View.VISIBLE);
                        cell._button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_explicit_off);
                    } else {
                        cell._button_track_hires.setVisibility(View.GONE);
                    }
                    break;
                case 1:

                    // The duration text comes from TIDALSession.sec2String applied to the row's
                    // stored duration string.
                    String duration = TIDALSession.sec2String(cellItem.getDuration());

                    cell.text_title.setTypeface(MainActivity.SYSTEM_FONT);
                    cell.text_detail.setTypeface(MainActivity.SYSTEM_FONT);
                    cell.text_duration.setTypeface(MainActivity.SYSTEM_FONT);

                    cell.text_title.setText(cellItem.getTitle());
                    cell.text_detail.setText(cellItem.getArtist_name());
                    cell.text_duration.setText(duration);

                    cell.button_info.setFocusable(false);

                    // Track rows use their album's cover as the thumbnail, with dashes turned into
                    // slashes and the 320x320.jpg size.
                    String _imageUrl1 = (cellItem.getAlbum_cover());

                    if (_imageUrl1 != null && _imageUrl1.length() != 0) {
                        String imageUrl = _imageUrl1.replace("-", "/");
                        imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/" + "320x320.jpg";

                        if (imageUrl.trim().length() == 0)
                            cell.img_albumart.setImageResource(R.drawable.list_ic_tidal_trans_h);
                        else
                            Picasso.with(getActivity()).load(imageUrl).error(R.drawable.list_ic_tidal_trans_h).placeholder(R.drawable.list_ic_tidal_trans_h).into(cell.img_albumart);
                    }

                    // The same badge order as album cells, applied to the track layout's own badge
                    // button.
                    if (cellItem.getAudioQuality() && cellItem.getExplicit()) {
                        cell.button_track_hires.setVisibility(View.VISIBLE);
                        cell.button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_hiresexplicit_off);
                    } else if (cellItem.getAudioQuality()) {
                        cell.button_track_hires.setVisibility(View.VISIBLE);
                        cell.button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_quality_off);
                    } else if (cellItem.getExplicit()) {
                        cell.button_track_hires.setVisibility(View.VISIBLE);
                        cell.button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_explicit_off);
                    } else {
                        cell.button_track_hires.setVisibility(View.GONE);
                    }

                    // The row itself travels as the tag, so onInfoClickListener needs no position
                    // lookup.
                    cell.button_info.setTag(cellItem);
                    cell.button_info.setOnClickListener(onInfoClickListener);

                    break;
            }
        }

        /**
         * Maps section to view type: -1 stays -1, 0 gives 0, and any other value gives 1, so any
         * section other than -1 and 0 renders as a track.
         */
        @Override
        public int getItemViewType(int position) {
            TIDALItem cellItem = arrDiscovery.get(position);
            return (cellItem.getSection() !=-1) ? (cellItem.getSection() == 0) ? 0 : 1 : -1;
        }

        /**
         * Inflates the header, album or track layout for the view type, and the holder looks up
         * only the views of that layout.
         */
        @Override
        public ViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater mInflater = LayoutInflater.from(parent.getContext());

            ViewHodler hodler;

            if (viewType == -1) {
                View sView = mInflater.inflate(R.layout.list_tidal_sectionheader_more, parent, false);
                hodler = new ViewHodler(sView, -1);
            } else if (viewType == 0) {
                View sView = mInflater.inflate(R.layout.list_tidal_albums, parent, false);
                hodler = new ViewHodler(sView, 0);
            } else {
                View sView = mInflater.inflate(R.layout.list_tidal_tracks, parent, false);
                hodler = new ViewHodler(sView, 1);
            }

            return hodler;
        }
    }

    /**
     * One holder class serves all three layouts. Only the field group for its type is filled and
     * the others stay null, so binding must use the group that matches getItemViewType.
     */
    private class ViewHodler extends RecyclerView.ViewHolder {
        /**
         * Header views, filled only for type -1.
         */
        ImageView img_icon;
        ImageView img_more;
        TextView text_section;
        TextView text_more;

        /**
         * Album cell views, filled only for type 0.
         */
        TextView _title;
        TextView _artist;
        ImageView _albumart;
        Button _button_track_hires;

        /**
         * Track row views, filled only for type 1.
         */
        TextView text_title;
        TextView text_detail;
        TextView text_duration;
        ImageView img_albumart;
        Button button_info;
        Button button_track_hires;

        public ViewHodler(View convertView, int type) {
            super(convertView);

            if (type == -1) {

                img_icon = (ImageView) convertView.findViewById(R.id.image_section_icon);
                img_more = (ImageView) convertView.findViewById(R.id.image_section_more);
                text_section = (TextView) convertView.findViewById(R.id.text_section_title);
                text_more = (TextView) convertView.findViewById(R.id.text_section_more);
            } else if (type == 0) {
                _title = (TextView) convertView.findViewById(R.id.text_tidal_title);
                _artist = (TextView) convertView.findViewById(R.id.text_tidal_detail);
                _albumart = (ImageView) convertView.findViewById(R.id.image_tidal_albumart);
                _button_track_hires = (Button) convertView.findViewById(R.id.button_track_hires);
            } else {
                text_title = (TextView) convertView.findViewById(R.id.text_track_title);
                text_detail = (TextView) convertView.findViewById(R.id.text_track_detail);
                text_duration = (TextView) convertView.findViewById(R.id.text_track_duration);
                img_albumart = (ImageView) convertView.findViewById(R.id.image_track_albumart);
                button_info = (Button) convertView.findViewById(R.id.button_track_info);
                button_track_hires = (Button) convertView.findViewById(R.id.button_track_hires);
            }

            // Every row gets the same click listener; headers are filtered out inside it and use
            // their MORE label instead.
            convertView.setOnClickListener(mOnClickListener);
        }

        /**
         * Resolves the row through getPosition() at click time, so later appends do not change
         * which item a holder reports. Headers do nothing, albums post what 0 and tracks post what
         * 1, each with the row as obj.
         */
        private View.OnClickListener mOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                TIDALItem cellItem = arrDiscovery.get(getPosition());

                if (cellItem.getSection() !=-1) {

                    if (cellItem.getSection() == 0) {

                        Message msg = new Message();
                        msg.what = 0;

                        msg.obj = arrDiscovery.get(getPosition());
                        mMainHandler.sendMessage(msg);
                    } else if (cellItem.getSection() == 1) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = arrDiscovery.get(getPosition());
                        mMainHandler.sendMessage(msg);
                    }
                }
            }
        };
    }
}
