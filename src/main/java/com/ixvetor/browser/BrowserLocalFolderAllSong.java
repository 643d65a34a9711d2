/*
 * Lists the audio files that match one media-store query as a searchable list, plays a tapped
 * song, and lets the user add chosen songs to a playlist or the play queue. onCreate reads the
 * query from the fragment arguments and starts FolderUpdateAsyncTask, which reads the media store
 * on a worker thread and passes each built ContentItem, by way of onProgressUpdate, to the static
 * handler; the handler appends it to mItems and refreshes the adapter. The static bAddMode flag
 * switches the list between tap-to-play and multiple choice: the dialogs from showPlaylistAdd
 * choose the target, setAddMode turns selection on, and the Add button sends the checked rows to
 * the queue or the chosen playlist before selection is turned off again. Selection state is kept
 * in step in two places, the ListView's checked positions and the SelectedItemDataManagerBrowser
 * singleton, so every path that leaves add mode clears both.
 */
package com.ixvetor.browser;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Audio;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.torvovan.ContentItem;
import com.torvovan.PlaylistDBInfo;
import com.ixvetor.ExportOption;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.SelectedItemDataManagerBrowser;
import com.ixvetor.playlist.PlaylistMainViewController;
import com.ixvetor.util.AsyncTaskMessageUtil;
import com.ixvetor.draganddroplist.IndexableListView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The fragment expects arguments holding "titlename", "where", "whereArgs" and "tracknumbermode";
 * without them no scan starts and the list stays empty.
 */
public class BrowserLocalFolderAllSong extends Fragment {
    private Context mContext = null;
    private Button mBtnNaviLeft;
    private Button mBtnNaviRight1;
    private FolderFileAdapter adapterFolderFile = null;
    /**
     * Rows from the background scan, appended one at a time by the handler; the adapter is built
     * on this same list, so adding to it and calling notifyDataSetChanged is enough to show a new
     * row.
     */
    private ArrayList<ContentItem> mItems = null;
    private Button mBtnNaviRight2 = null;

    private TextView mTxtNaviTitle = null;

    private IndexableListView mListView = null;

    private FolderUpdateAsyncTask asyncFolderUpdate = null;

    private View mBtnEditModeADD = null;
    private TextView mBtnEditModeAdd_txt = null;

    private View mBtnEditModeSelectAll;

    private LinearLayout mLayoutTopEditMode = null;
    /**
     * Selection clause and its arguments for the media-store query, set by showList before the
     * task starts and read on the worker thread.
     */
    private String where = "";
    private String[] whereVal = null;
    /**
     * Folder name stored into every ContentItem built by the scan; strTitle holds the same
     * argument for the navigation bar title.
     */
    private String titlename = "";
    private String strTitle = "";
    private ContentResolver resolver = null;

    /**
     * When true, the Add button sends the checked songs to the play queue; when false, it adds
     * them to the playlist named by selectPlaylistName.
     */
    private boolean bQueuePlaylistAddMode = false;

    private boolean bSelectedAll = false;

    private ViewGroup mViewGroup = null;

    private FrameLayout mProgressLoading = null;
    /**
     * Once true, getProgress hides the loading overlay; it is set when the last row arrives, when
     * the task finishes and when it is cancelled.
     */
    private boolean bProgressDisable = false;

    private FrameLayout mLayoutSearch = null;
    private EditText mEditSearch = null;
    private Button mBtnEditSearchCancel = null;
    private InputMethodManager imm = null;

    /**
     * Target playlist for the Add button, set by the existing-playlist list or by creating a new
     * playlist; reset to null each time the existing-playlist popup opens.
     */
    private String selectPlaylistName = null;

    /**
     * Static so the scan task and its message path reach the current instance; each onCreate
     * replaces it, so messages from an older scan go to the newest fragment's list.
     */
    public static Handler mBrowserLocalFolderHandler = null;
    public static final String TAG = "BrowserLocalFolderAllSong";

    /**
     * Static, so add mode is shared by every instance of this class; onCreate resets it to false.
     */
    public static boolean bAddMode = false;

    /**
     * When true, rows are ordered by track number and the adapter shows track numbers; otherwise
     * rows are ordered by title key.
     */
    boolean bTrackNumber = false;
    /**
     * All per-instance state is reset here because several fields are static or may hold values
     * from an earlier instance, and the scan is started before any view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        strTitle = "";
        where = "";
        whereVal = null;
        titlename = "";
        bTrackNumber = false;
        bAddMode = false;
        bQueuePlaylistAddMode = false;
        bProgressDisable = false;
        mContext = getActivity();
        resolver = mContext.getContentResolver();
        selectPlaylistName = null;
        // The adapter is created before the scan starts, so the handler always has a list and
        // adapter to append to.
        mItems = new ArrayList<ContentItem>();
        adapterFolderFile = new FolderFileAdapter(mContext, mItems);
        final Bundle bundle = getArguments();
        if (bundle != null) {
            bTrackNumber = bundle.getBoolean("tracknumbermode");
            strTitle = bundle.getString("titlename");
            
            adapterFolderFile.setTrackNumberMode(bTrackNumber);
            // Starts the background scan; rows arrive only after onCreate returns, because they
            // are delivered through the main thread's message queue.
            showList(bundle.getString("titlename"),
                 bundle.getString("where"),
                 bundle.getStringArray("whereArgs"));
        }
        
        // Message what 1 carries one ContentItem in obj, its cursor position in arg1 and the
        // cursor row count in arg2.
        mBrowserLocalFolderHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    if(msg.obj == null){
                        return;
                    }
                    ContentItem info = (ContentItem)msg.obj;
                    mItems.add(info);
                    adapterFolderFile.notifyDataSetChanged();
    
                    // arg1 equal to arg2 - 1 marks the last row: with 10 rows, positions run 0 to
                    // 9 and position 9 ends loading, hides the progress overlay and sets up
                    // search.
                    if (msg.arg1 == (msg.arg2-1)) {
                        mBtnNaviRight2.setVisibility(View.VISIBLE);
                        bProgressDisable = true;
                        getProgress();
                        getSearchMode();
                    }
                }
            }
        };
    }

    /**
     * Binds the views that the handler, dialogs and listeners use; these references stay null
     * until this runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mViewGroup = (ViewGroup) inflater.inflate(R.layout.browserserverindexlistview, container, false);
        
        mBtnNaviLeft = (Button) mViewGroup.findViewById(R.id.btn_left_navibar);
        mBtnNaviRight1 = (Button) mViewGroup.findViewById(R.id.btn_right1_navibar);
        mBtnNaviRight2 = (Button) mViewGroup.findViewById(R.id.btn_right2_navibar);
        mTxtNaviTitle = (TextView) mViewGroup.findViewById(R.id.txt_center_navibar);
        mListView = (IndexableListView) mViewGroup.findViewById(R.id.section_list_view);
        
        mBtnEditModeSelectAll = mViewGroup.findViewById(R.id.btn_browser_selectall);
        mBtnEditModeADD = mViewGroup.findViewById(R.id.btn_browser_add);
        mLayoutTopEditMode = (LinearLayout) mViewGroup.findViewById(R.id.linearLayout2);
        mProgressLoading = (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);
        mBtnEditModeAdd_txt = (TextView) mViewGroup.findViewById(R.id.btn_browser_add_txt);
        mLayoutSearch = (FrameLayout) mViewGroup.findViewById(R.id.layout_search);
        mEditSearch = (EditText) mViewGroup.findViewById(R.id.edit_search_query);
        mBtnEditSearchCancel = (Button) mViewGroup.findViewById(R.id.btn_searchcancel);

        imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        
        // Reuses the adapter from onCreate, so rows already loaded before the view existed appear
        // at once.
        mListView.setAdapter(adapterFolderFile);
        mListView.setOnItemClickListener(onItemClickListener);

        mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
        mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_listadd);

        mTxtNaviTitle.setText(strTitle);
        mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);

        mBtnNaviRight1.setVisibility(View.GONE);
        mBtnNaviRight2.setVisibility(View.VISIBLE);

        mBtnNaviLeft.setOnClickListener(onNaviLeftClickListener);
        mBtnNaviRight2.setOnClickListener(onRightClickListener);
        mBtnEditModeSelectAll.setOnClickListener(onSelectAllClickListener);
        mBtnEditModeADD.setOnClickListener(onAddClickListener);

        // The Add button starts disabled and getEnabledMode then paints its label grey, since
        // nothing is checked yet.
        mListView.setFastScrollEnabled(false);
        mBtnEditModeADD.setEnabled(false);
        // Brings the fresh views in line with the current state: label colour, loading overlay,
        // add-mode layout and search box.
        getEnabledMode();
        getProgress();
        getAddMode();
        getSearchMode();
        return mViewGroup;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // A running scan is stopped so it posts no rows to the handler of a later instance.
        if(asyncFolderUpdate != null && asyncFolderUpdate.getStatus() == AsyncTask.Status.RUNNING){
            asyncFolderUpdate.asyncCancel = true;
            asyncFolderUpdate.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Shows the search bar and attaches a watcher that filters the adapter on each edit; it
     * returns early once the fragment is detached from its activity.
     */
    public void getSearchMode() {
        if (getActivity() == null) {
            return;
        }
        if (mItems != null && mItems.size() > 0) {
            mLayoutSearch.setVisibility(View.VISIBLE);
        }
      //Always show Search layout. 
        mLayoutSearch.setVisibility(View.VISIBLE);
        mEditSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (getActivity() == null) return;

                String text = mEditSearch.getText().toString().toLowerCase(Locale.getDefault());
                // The query is lower-cased with the default locale before filtering, so the filter
                // receives the typed text in lower case.
                adapterFolderFile.filter(text);
                // Clearing the text hides the cancel button and the soft keyboard; any other text
                // shows the cancel button.
                if (text == null || text.length() == 0) {
                    mBtnEditSearchCancel.setVisibility(View.GONE);
                    imm.hideSoftInputFromWindow(mEditSearch.getWindowToken(), 0);

                } else {
                    mBtnEditSearchCancel.setVisibility(View.VISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }
        });

        // Clearing the field here triggers afterTextChanged with an empty string, which resets the
        // filter and hides the cancel button.
        mBtnEditSearchCancel.setOnClickListener(new View.OnClickListener() {
                    
            @Override
            public void onClick(View v) {
                mEditSearch.getText().clear();
                imm.hideSoftInputFromWindow(mBtnEditSearchCancel.getWindowToken(), 0);
            }
        });
    }
    /**
     * Used before leaving the list or starting playback so the soft keyboard does not stay open
     * over the next screen.
     */
    public void hideSoftInputFromWindow() {
        imm.hideSoftInputFromWindow(mBtnEditSearchCancel.getWindowToken(), 0);
    }
    /**
     * Sets the Add label colour from the button's enabled state: the selector colour list when
     * enabled, fixed grey 180,180,180 when disabled; it runs on the UI thread because callers may
     * not be on it.
     */
    public void getEnabledMode() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // The colour follows isEnabled, so callers must call setEnabled on mBtnEditModeADD
                // before calling this method.
                if (mBtnEditModeADD.isEnabled()) {
                    mBtnEditModeAdd_txt.setTextColor(mBtnEditModeAdd_txt.getResources().getColorStateList(R.drawable.drawable_click_editmenu_fontcolor));
                } else {
                    mBtnEditModeAdd_txt.setTextColor(Color.rgb(180,180,180));                    
                }
            }
        });
    }

    /**
     * Shows or hides the loading overlay from bProgressDisable, on the UI thread, and does nothing
     * once detached or before the overlay view exists.
     */
    public void getProgress() {
        if (getActivity() == null) {
            return;
        }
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

    /**
     * Applies the current bAddMode to the views; leaving add mode also unchecks rows, disables Add
     * and empties the selection manager so no old selection survives into the next round.
     */
    public void getAddMode() {
        if (bAddMode) {
            mBtnNaviRight2.setSelected(bAddMode);
            mBtnEditModeSelectAll.setSelected(bSelectedAll);
            // Multiple-choice mode lets row taps toggle checked state, which onItemClickListener
            // and the Add button read back.
            mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            mLayoutTopEditMode.setVisibility(View.VISIBLE);
        } else {
            mLayoutTopEditMode.setVisibility(View.GONE);
            mBtnEditModeSelectAll.setSelected(bSelectedAll);

            mBtnNaviRight2.setSelected(bAddMode);
            mListView.clearChoices();
            for (int i = 0; i < mListView.getChildCount(); i++) {
                mListView.setItemChecked(i, false);
            }
            // Switching off choice mode is posted to the list's queue so it runs after the current
            // event handling and after the choices above are cleared.
            mListView.post(new Runnable() {
            @Override
            public void run() {
                mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
            }});

            mBtnEditModeADD.setEnabled(false);
            getEnabledMode();

            // Both calls are needed to reset the shared selection manager, matching every other
            // exit from add mode in this class.
            SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
            SelectedItemDataManagerBrowser.getInstance().removeAllData();
        }
    }

    /**
     * Flips bAddMode and reapplies it through getAddMode; the adapter refresh lets rows redraw
     * their selection state either way.
     */
    public void setAddMode() {
        bAddMode = !bAddMode;
        if (bAddMode) {
            getAddMode();
            if (adapterFolderFile != null)
                adapterFolderFile.notifyDataSetChanged();
        } else {
            getAddMode();
            if (adapterFolderFile != null)
                adapterFolderFile.notifyDataSetChanged();
        }
    }

    /**
     * In add mode a tap only updates selection; otherwise it queues the whole list and starts
     * playing the tapped song.
     */
    private OnItemClickListener onItemClickListener = new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (bAddMode) {
                    SelectedItemDataManagerBrowser manager = SelectedItemDataManagerBrowser.getInstance();
                    if (manager == null && adapterFolderFile == null
                                         && adapterFolderFile.getCount() <= 0) {
                        mBtnEditModeADD.setEnabled(false);
                        getEnabledMode();

                        SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
                        SelectedItemDataManagerBrowser.getInstance().removeAllData();
                    
                    } else {
                        // The manager is resized to the adapter count and then filled from the
                        // ListView's checked positions, so it mirrors the list after every tap.
                        manager.initSelectedItemData(adapterFolderFile.getCount());
                        mBtnEditModeSelectAll.setSelected(false);
                        adapterFolderFile.notifyDataSetChanged();
                        // getCheckedItemPositions holds only positions that were touched, each
                        // with true or false, so both values are copied into the manager.
                        SparseBooleanArray sba = mListView.getCheckedItemPositions();
                        if (sba != null) {
                            for (int i = 0; i < sba.size(); i++) {
                                int nDataIndex = sba.keyAt(i);
                                boolean bSelected = sba.valueAt(i);
                                if (bSelected) {
                                    manager.setValue(nDataIndex, true);
                                } else {
                                    manager.setValue(nDataIndex, false);
                                }
                            }
                            // Add is disabled first and re-enabled on the first checked position
                            // found; e.g. checked positions {2:false, 5:true} leave it enabled
                            // because of 5.
                            mBtnEditModeADD.setEnabled(false);
                            getEnabledMode();
                            for (int idx = 0; idx < sba.size(); idx++) {
                                boolean bSelected = sba.valueAt(idx);
                                if (bSelected) {
                                    mBtnEditModeADD.setEnabled(true);
                                    getEnabledMode();
                                    return;
                                }
                            }
                        }
                    }

                } else {
                    hideSoftInputFromWindow();
                    // The play index is set before the queue is filled, and the handler messages
                    // are sent in the order queue setup, show player, then start play.
                    MainActivity.mQueueManager.playIndex = position;
                    MainActivity.mQueueManager.setQueueDataAdd(mItems);
                    MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
                    MainActivity.mMainHandler.sendEmptyMessage(MainActivity.SHOWVIEW_PLAYER);
                    Message msg = new Message();
                    msg.what = MainActivity.STARTPLAY;
                    // position indexes mItems directly, so the tapped row and the queued list
                    // share the same ordering.
                    msg.obj = mItems.get(position);
                    MainActivity.mMainHandler.sendMessage(msg);
                }
            }

        };
    /**
     * Back navigation cancels a running scan before asking the activity to pop this view.
     */
    private View.OnClickListener onNaviLeftClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                if(asyncFolderUpdate != null && asyncFolderUpdate.getStatus() == AsyncTask.Status.RUNNING){
                    asyncFolderUpdate.cancel(true);
                }
                hideSoftInputFromWindow();
                MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
            }
        };

    /**
     * The right navigation button toggles: in add mode it drops all selection and leaves add mode;
     * otherwise it opens the target dialog.
     */
    private OnClickListener onRightClickListener = new OnClickListener() {
        public void onClick(View arg0) {
            if (bAddMode) {
                mListView.clearChoices();
                for (int i = 0; i < mListView.getChildCount(); i++) {
                    mListView.setItemChecked(i, false);
                }
                mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                }});
                adapterFolderFile.notifyDataSetChanged();

                SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
                SelectedItemDataManagerBrowser.getInstance().removeAllData();
                bQueuePlaylistAddMode = false;
                // setAddMode flips bAddMode from true to false here, and getAddMode repeats the
                // selection reset.
                setAddMode();
            } else {
                bQueuePlaylistAddMode = false;
                bSelectedAll = false;
                // bSelectedAll is cleared so the select-all button starts unselected when the next
                // add mode begins.
                showPlaylistAdd();
            }
        }
    };
    /**
     * Gathers the checked rows into a list and sends them to the queue or to the chosen playlist,
     * then clears selection and leaves add mode.
     */
    private View.OnClickListener onAddClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            ArrayList<ContentItem> arrSelectedItem = new ArrayList<ContentItem>();
            ArrayList<ContentItem> arrUser;

            // Nothing happens when no row was ever checked, so add mode stays on.
            SparseBooleanArray sba = mListView.getCheckedItemPositions();
            if (sba == null || sba.size() == 0)
                return;

            int idx = 0;
            if (sba.keyAt(0) == 0)
                idx = 0;
            // Only entries whose value is true are taken, in the order of their positions, and
            // each is looked up through the adapter by that position.
            for (; idx < sba.size(); idx++) {
                int nDataIdx = sba.keyAt(idx);
                boolean bSelected = sba.valueAt(idx);
                if (bSelected) {
                    ContentItem userContent = adapterFolderFile.getItem(nDataIdx);
                    arrSelectedItem.add(userContent);
                }
            }

            arrUser = new ArrayList<ContentItem>();
            int i = 0;
            for (i = 0; i < arrSelectedItem.size(); i++) {
                ContentItem userItem = arrSelectedItem.get(i);
                arrUser.add(userItem);
            }
            if (bQueuePlaylistAddMode) {
                Message msg = new Message();
                // The queue manager's handler receives message code 43520 with the list of songs
                // in obj.
                msg.what = 43520;
                msg.obj = arrUser;
                MainActivity.mQueueManager.mQueueManagerHandler.sendMessage(msg);

                setToastView(arrUser.size());
                mListView.clearChoices();
                for (i = 0; i < mListView.getChildCount(); i++) {
                    mListView.setItemChecked(i, false);
                }
                SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
                SelectedItemDataManagerBrowser.getInstance().removeAllData();
                mBtnNaviRight2.setSelected(false);
                setAddMode();
                bQueuePlaylistAddMode = false;
                adapterFolderFile.notifyDataSetChanged();
            } else {
                // The toast and the playlist-screen refresh happen only if a playlist was selected
                // and addPlaylistWaitWithName returns true; selection is cleared in either case.
                if (selectPlaylistName != null
                        && MainActivity.mconnectDB.addPlaylistWaitWithName(selectPlaylistName, arrUser)) {
                    setToastView(arrUser.size());
                }

                mListView.clearChoices();
                for (i = 0; i < mListView.getChildCount(); i++) {
                    mListView.setItemChecked(i, false);
                }
                SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
                SelectedItemDataManagerBrowser.getInstance().removeAllData();
                mBtnNaviRight2.setSelected(false);
                // With bAddMode true, setAddMode turns add mode off and getAddMode resets the
                // views and the manager.
                setAddMode();
                adapterFolderFile.notifyDataSetChanged();
            }
        }
    };
    /**
     * Toggles every row between all checked and all unchecked, using the manager's first entry as
     * the current state.
     */
    private View.OnClickListener onSelectAllClickListener = new View.OnClickListener() {

            public void onClick(View arg0) {
                // With no rows, the button only disables Add and returns, so valueAt(0) is never
                // read on an empty manager.
                if (adapterFolderFile == null || adapterFolderFile.getCount() == 0) {
                    mBtnEditModeADD.setEnabled(false);
                    getEnabledMode();
                    return;
                }
                // Set multiple choice mode
                mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                SelectedItemDataManagerBrowser manager = SelectedItemDataManagerBrowser.getInstance();

                mBtnEditModeADD.setEnabled(false);
                getEnabledMode();
                if (manager == null && adapterFolderFile == null
                                     && adapterFolderFile.getCount() <= 0) {
                    return;
                }

                // The manager is resized to the adapter count before the toggle so it has one
                // entry for each row.
                manager.initSelectedItemData(adapterFolderFile.getCount());
                if (adapterFolderFile != null)
                    adapterFolderFile.notifyDataSetChanged();

                // Toggle all checked states
                manager.changeAllValueTo(!manager.valueAt(0));
                // The new state is read back from the first entry after changeAllValueTo, and Add
                // is enabled only when everything became checked.
                bSelectedAll = manager.valueAt(0);
                mBtnEditModeSelectAll.setSelected(bSelectedAll);
                
                if (bSelectedAll) {
                    mBtnEditModeADD.setEnabled(true);
                    getEnabledMode();
                }
                // Every adapter position is checked or unchecked to the same value so the ListView
                // agrees with the manager.
                for (int i = 0; i < adapterFolderFile.getCount(); i++) {
                    mListView.setItemChecked(i, manager.valueAt(0));
                }
            }
        };

    /**
     * Scans the media store on a worker thread and hands each row to the UI thread through
     * publishProgress; it takes one ignored Boolean and returns nothing.
     */
    private class FolderUpdateAsyncTask extends
            AsyncTask<Boolean, AsyncTaskMessageUtil, Void> {
        /**
         * Checked once for each cursor row and in the UI callbacks, so a cancel stops both the
         * scan and the delivery of rows already queued.
         */
        private boolean asyncCancel = false;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Boolean... args) {
            
            // Track order sorts on the TRACK column ascending; title order uses TITLE_KEY with the
            // provider's default direction.
            String orderBy;
            if (bTrackNumber) {
                /* set the Track number order */
                orderBy = Audio.Media.TRACK + " ASC";
            } else {
                /* set the Title order */
                orderBy = Audio.Media.TITLE_KEY;
            }
            // Columns read for each song; proj3 is used for the per-song album-art lookup.
            String[] proj = { Audio.Media._ID, Audio.Media.ALBUM_ID,
                    Audio.Media.ALBUM, Audio.Media.TITLE, Audio.Media.ARTIST,
                    Audio.Media.DURATION, Audio.Media.MIME_TYPE, Audio.Media.DATA,
                    Audio.Media.SIZE, Audio.Media.TRACK };
            String[] proj3 = { Audio.Albums._ID, Audio.Albums.ALBUM_ART,
                    Audio.Albums.ALBUM };

            // Uses the selection stored by showList; a null cursor or one with no rows skips the
            // loop and the task ends with no rows sent.
            Cursor musicCursor = resolver.query(
                    Audio.Media.EXTERNAL_CONTENT_URI, proj, where, whereVal,
                    orderBy);
            // moveToFirst must succeed before the do-while loop, because the loop body reads the
            // current row before advancing.
            if (musicCursor != null && musicCursor.moveToFirst()) {

                // get columns
                String albumarturi = null;
                int musicIDCol = musicCursor.getColumnIndex(Audio.Media._ID);
                int albumIDCol = musicCursor
                        .getColumnIndex(Audio.Media.ALBUM_ID);
                int albumCol = musicCursor.getColumnIndex(Audio.Media.ALBUM);
                int musicTitleCol = musicCursor
                        .getColumnIndex(Audio.Media.TITLE);
                int singerCol = musicCursor.getColumnIndex(Audio.Media.ARTIST);
                int nam = musicCursor.getColumnIndex(Audio.Media.DATA);
                int nDuration = musicCursor
                        .getColumnIndex(Audio.Media.DURATION);
                int _size = musicCursor.getColumnIndex(Audio.Media.SIZE);
                int tracknumberCol = musicCursor
                        .getColumnIndex(Audio.Media.TRACK);
                int displayTypeCol = musicCursor
                        .getColumnIndex(Audio.Media.MIME_TYPE);

                // Column indexes are looked up once before the loop and reused for each row.
                do {
                    if(asyncCancel) return null;
                    
                    String musicID = musicCursor.getString(musicIDCol);
                    String albumID = musicCursor.getString(albumIDCol);
                    String album = musicCursor.getString(albumCol);
                    String musicTitle = musicCursor.getString(musicTitleCol);
                    String artist = musicCursor.getString(singerCol);
                    String name = musicCursor.getString(nam);
                    String duration = musicCursor.getString(nDuration);
                    String size = musicCursor.getString(_size);
                    String tracknumber = musicCursor.getString(tracknumberCol);
                    int nTrackNumber = 0;

                    // A four-character track value drops its first character before parsing:
                    // "1005" becomes "005" and gives 5, while "7" parses as 7; a value that does
                    // not parse gives 0.
                    if (tracknumber != null) {
                        try {
                            if (tracknumber.length() == 4) {
                                nTrackNumber = Integer.parseInt(tracknumber
                                        .substring(1));
                            } else {
                                nTrackNumber = Integer.parseInt(tracknumber);
                            }
                        } catch (NumberFormatException e) {
                            nTrackNumber = 0;
                        }
                    }

                    // The extension is the text after the last dot; a path without a dot gives
                    // lastIndexOf -1, so the whole path is compared.
                    int len = name.lastIndexOf('.');
                    String strExtName = name.substring(len + 1);
                    String displayType;
                    // Files with a dcf or DCF extension get the type "dcf"; all others keep the
                    // MIME type from the media store, and the result is stored as the item's
                    // publisher.
                    if (strExtName.equals("dcf") || strExtName.equals("DCF"))
                        displayType = "dcf";
                    else
                        displayType = musicCursor.getString(displayTypeCol);
                                        
                    // Album art is looked up by album name in the albums table once for each song.
                    String where2 = Audio.Media.ALBUM + "=?";
                    String[] whereVal2 = { musicCursor.getString(musicCursor.getColumnIndex(Audio.Media.ALBUM)) };

                    Cursor musicCursorAlbumArt = mContext.getContentResolver().query(
                        Audio.Albums.EXTERNAL_CONTENT_URI, proj3, where2, whereVal2, null);
                    int albumartUriCol = musicCursorAlbumArt.getColumnIndex(Audio.Albums.ALBUM_ART);
                    // When several album rows match the name, the loop keeps the art path of the
                    // last row read.
                    if (musicCursorAlbumArt.moveToFirst()) {
                        do {
                            albumarturi = musicCursorAlbumArt.getString(albumartUriCol);
                        } while (musicCursorAlbumArt.moveToNext());
                    }
                    musicCursorAlbumArt.close();
                    
                    // Local mode 1 and item class 8 are fixed for every song built here; the album
                    // ID is stored as album art and the art path separately.
                    ContentItem info = new ContentItem();
                    info.setLocalMode(1);
                    info.setItemClass(8);
                    info.setId(musicID);
                    info.setAlbum(album);
                    info.setAlbumArt(albumID);
                    info.setAlbumArtUri(albumarturi);
                    info.setTitle(musicTitle);
                    info.setArtist(artist);
                    info.setPublisher(displayType);
                    info.setURI(name);
                    info.setDuration(getDuration(duration));
                    info.setFolderName(titlename);
                    info.setOriginalTrackNumber("" + nTrackNumber);
                    info.setSize(size);

                    // The position and count travel with each row so the handler can tell when the
                    // last row has been delivered.
                    AsyncTaskMessageUtil msgUtil = new AsyncTaskMessageUtil();
                    msgUtil.setWhat(1);
                    msgUtil.setArg1(musicCursor.getPosition());
                    msgUtil.setArg2(musicCursor.getCount());
                    msgUtil.setContentItem(info);
                    publishProgress(msgUtil);

                } while (musicCursor.moveToNext());
            }
            if (musicCursor != null) {
                musicCursor.close();
            }
            return null;
        }

        /**
         * Hides the loading overlay and shows the add button once the scan ends, unless it was
         * cancelled.
         */
        @Override
        protected void onPostExecute(Void result) {
            if (asyncCancel) return;
            bProgressDisable = true;
            getProgress();
            if (mBtnNaviRight2 != null) {
                mBtnNaviRight2.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Runs on the UI thread; each row is forwarded to the static handler as a Message so it is
         * added to the list in the handler.
         */
        @Override
        protected void onProgressUpdate(AsyncTaskMessageUtil... values) {
            if(values != null && !asyncCancel){
                AsyncTaskMessageUtil asyncUtil = new AsyncTaskMessageUtil(values[0]);
                Message msg = new Message();
                msg.what = asyncUtil.getWhat();
                msg.arg1 = asyncUtil.getArg1();
                msg.arg2 = asyncUtil.getArg2();
                msg.obj = asyncUtil.getContentItem();
                mBrowserLocalFolderHandler.sendMessage(msg);
            }
        }

        /**
         * Marks the task cancelled so pending progress updates and onPostExecute do nothing, and
         * lets getProgress hide the overlay.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            asyncCancel = true;
            bProgressDisable = true;
        }
    }

    /**
     * Stores the query and starts a new scan; the stored fields must be set before execution
     * because doInBackground reads them.
     */
    private void showList(String _titlename,
                        String _where,
                        String[] _whereVal) {

        titlename = _titlename;
        where = _where;
        whereVal = _whereVal;

        asyncFolderUpdate = new FolderUpdateAsyncTask();

        // On Honeycomb and later the task runs on the thread pool so it is not queued behind other
        // AsyncTasks that use the default serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            asyncFolderUpdate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR
                    , true);
        } else {
            asyncFolderUpdate
                    .execute(true);
        }

    }
    
    /**
     * Converts a millisecond string to a clock string: "3725000" is 3725 seconds, giving hour 1,
     * minute 2, second 5 and " 1:02:05".
     */
    public String getDuration(String duration) {

        int sec = 0, min = 0, hour = 0;
        String s = "00:00:00";

        // null, empty and "0" skip the conversion and return "00:00:00".
        if (duration != null && !duration.equals("") && !duration.equals("0")) {
            sec = Integer.parseInt(duration);
            sec = sec / 1000;

            // hour and minute come from whole seconds; the second % 60 on seconds is redundant
            // after the first one.
            hour = sec / 60 / 60;
            min = sec / 60 % 60;
            sec = sec % 60 % 60;

            // Hours use %2d, so a one-digit hour is padded with a space, while a duration under
            // one hour gets a literal "00" hour field.
            if (hour > 0)
                s = String.format("%2d:%02d:%02d", hour, min, sec);
            else
                s = String.format("00:%02d:%02d", min, sec);
        }

        return s;
    }
    /**
     * Asks the playlist screen to refresh its library page, if its handler exists, and shows a
     * centred toast with the count of songs added.
     */
    public void setToastView(int count) {
        if (PlaylistMainViewController.mMainHandler != null) {
            PlaylistMainViewController.mMainHandler.sendEmptyMessage(PlaylistMainViewController.PAGE_PLAYLIST_DBLIBRARY_REFRESH);
        }
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.customtoastview,null);
        TextView text = (TextView)customView.findViewById(R.id.txt_toast);
        text.setTypeface(MainActivity.SYSTEM_FONT);
        // The count is quoted before the string resource, e.g. 3 gives "\"3\" " followed by the
        // added-song text.
        text.setText("\"" + count + "\" " + getString(R.string.added_song));
        
        Toast toast = new Toast(getActivity());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(customView);
        toast.show();
    }

    /**
     * Offers three targets, existing playlist, new playlist or the play queue, plus cancel; each
     * target path ends by turning on add mode so the user can check songs.
     */
    private void showPlaylistAdd() {
        // Popup screen
        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        final AlertDialog AD = ADB.create();

        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(
                R.layout.layout_dialog_common_list, null);

        TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
        Button existPlaylistBtn = (Button) customView
                .findViewById(R.id.dialog_list_btn_exist_playlist);
        Button newPlaylistBtn = (Button) customView
                .findViewById(R.id.dialog_list_btn_new_playlist);
        Button queuePlaylistBtn = (Button) customView
                .findViewById(R.id.dialog_list_btn_queue_playlist);
        Button cancelBtn = (Button) customView
                .findViewById(R.id.dialog_list_btn_cancel);
        titleTextView.setText(R.string.add_to);

        // Button labels come from ExportOption.toArray: index 0 existing playlist, 1 new playlist,
        // 2 queue.
        existPlaylistBtn.setVisibility(View.VISIBLE);
        existPlaylistBtn.setText(ExportOption.toArray(getActivity())[0]);
        newPlaylistBtn.setVisibility(View.VISIBLE);
        newPlaylistBtn.setText(ExportOption.toArray(getActivity())[1]);

        titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
        existPlaylistBtn.setTypeface(MainActivity.SYSTEM_FONT);
        newPlaylistBtn.setTypeface(MainActivity.SYSTEM_FONT);
        queuePlaylistBtn.setTypeface(MainActivity.SYSTEM_FONT);
        cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);

        existPlaylistBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                /* pop up the list to select the existing playlist to add songs */
                showPopupExportToExistPlaylist(AD);
            }
        });

        newPlaylistBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                /* pop up to make new playlist */
                showPopupExportToNewPlayList(AD);
            }
        });

        // Cancel clears both flags without calling setAddMode, so the list stays in tap-to-play
        // mode.
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                /* cancel to select the song to add to playlist */
                bAddMode = false;
                bQueuePlaylistAddMode = false;
                AD.dismiss();
            }
        });
        
        queuePlaylistBtn.setVisibility(View.VISIBLE);
        queuePlaylistBtn.setText(ExportOption.toArray(getActivity())[2]);
        // The queue path sets bAddMode false and then calls setAddMode, which flips it to true and
        // enters multiple-choice mode.
        queuePlaylistBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                /* to add the selected songs to the queue list */
                bQueuePlaylistAddMode = true;
                mBtnNaviRight2.setSelected(true);
                bAddMode = false;
                setAddMode();
                AD.dismiss();
            }
        });

        // setContentView follows show() because AlertDialog installs its own layout when first
        // shown, which would replace a view set before.
        AD.show();
        AD.setCanceledOnTouchOutside(false);
        AD.setContentView(customView);
    }
    /**
     * Closes the target dialog and either lists the stored playlists by name or, when there are
     * none, shows a notice with a single OK button.
     */
    private void showPopupExportToExistPlaylist(final DialogInterface dialog) {
        dialog.dismiss();
        ArrayList<PlaylistDBInfo> arrPlaylist = MainActivity.mconnectDB.getPlaylist();
        // Cleared so a name chosen in an earlier round is not reused if the user cancels this one.
        selectPlaylistName = null;
        // A null or empty playlist list takes the notice branch.
        if (arrPlaylist != null && (arrPlaylist.size() != 0)) {
            final ArrayList<String> arrListTitle = new ArrayList<String>();
            for (int i = 0; i < arrPlaylist.size(); i++) {
                String cell = arrPlaylist.get(i).objectName;
                arrListTitle.add(cell);
            }
            final AlertDialog AD = new AlertDialog.Builder(getActivity()).create();
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = inflater.inflate(
                    R.layout.layout_dialog_common_list, null);
            TextView titleTextView = (TextView) customView
                    .findViewById(R.id.dialog_list_title);
            titleTextView.setText(R.string.ExportToExistPlaylistTitle);
            Button cancelBtn = (Button) customView
                    .findViewById(R.id.dialog_list_btn_cancel);
            titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
            cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);
            ListView listView = (ListView) customView
                    .findViewById(R.id.dialog_list_listview);
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(new ArrayAdapter(
                    getActivity(),
                    R.layout.layout_playlist_list_item_text,
                    R.id.playlist_item_txt, arrListTitle));
            // Choosing a name records it as the Add target and enters add mode through the same
            // false-then-toggle step as the queue path.
            listView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View currentView, int position, long lposition) {
                    selectPlaylistName = arrListTitle.get(position);
                    mBtnNaviRight2.setSelected(true);
                    bAddMode = false;
                    setAddMode();
                    AD.dismiss();
                }
            });
            cancelBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    bAddMode = false;
                    AD.dismiss();
                }
            });
            AD.show();
            AD.setContentView(customView);
            AD.setCanceledOnTouchOutside(false);
        } else {
            AlertDialog.Builder Ad =  new AlertDialog.Builder(getActivity());
            final AlertDialog NewAlert = Ad.create();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = inflater.inflate(R.layout.layout_dialog_exit, null);
            TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_exit_title);
            Button positiveButton = (Button) customView.findViewById(R.id.dialog_exit_btn_positive);
            Button negativeButton = (Button) customView.findViewById(R.id.dialog_exit_btn_negative);
            positiveButton.setText(R.string.ok);
            titleTextView.setText(R.string.you_dont_have_any_playlist);
            negativeButton.setVisibility(View.GONE);

            titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
            positiveButton.setTypeface(MainActivity.SYSTEM_FONT);
            negativeButton.setTypeface(MainActivity.SYSTEM_FONT);

            positiveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    bAddMode = false;
                    NewAlert.dismiss();
                }
            });
            NewAlert.show();
            NewAlert.setContentView(customView);
            NewAlert.setCanceledOnTouchOutside(false);
        }
    }
    
    /**
     * Asks for a new playlist name; the keyboard Done action and the positive button run the same
     * steps.
     */
    private void showPopupExportToNewPlayList(DialogInterface dialog) {
        dialog.dismiss();
        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        final AlertDialog AD = ADB.create();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.layout_dialog_playlist, null);
        final EditText input = (EditText)customView.findViewById(R.id.dialog_playlist_edittext);

        Button positiveButton = (Button)customView.findViewById(R.id.dialog_playlist_btn_positive);
        Button negativeButton = (Button)customView.findViewById(R.id.dialog_playlist_btn_negative);

        positiveButton.setTypeface(MainActivity.SYSTEM_FONT);
        negativeButton.setTypeface(MainActivity.SYSTEM_FONT);

        // On Done, a non-empty name is created through createPlaylistWithName; success makes it
        // the target and enters add mode, failure shows a same-name notice.
        input.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Editable E = input.getText();
                    String UserInputString = E.toString();
                    // The equals check runs before the null check, so the null test adds nothing;
                    // an empty name closes the dialog and shows a notice asking for a name.
                    if (!UserInputString.equals("") && UserInputString != null) {
                        if (MainActivity.mconnectDB.createPlaylistWithName(UserInputString)) {
                            selectPlaylistName = UserInputString;
                            mBtnNaviRight2.setSelected(true);
                            bAddMode = false;
                            setAddMode();
                        } else {
                            bAddMode = false;
                            setTitleMessageDialog(R.string.notice, R.string.same_playlist_name_exists);
                        }
                        AD.dismiss();
                    } else {
                        AD.dismiss();
                        bAddMode = false;
                        setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
                    }
                }
                // Returning false leaves the editor action to its default handling as well.
                return false;
            }
        });
        
        positiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable E = input.getText();
                String UserInputString = E.toString();
                if (!UserInputString.equals("") && UserInputString != null) {
                    if(MainActivity.mconnectDB.createPlaylistWithName(UserInputString)){
                        selectPlaylistName = UserInputString;
                        mBtnNaviRight2.setSelected(true);
                        bAddMode = false;
                        setAddMode();
                    } else {
                        bAddMode = false;
                        setTitleMessageDialog(R.string.notice, R.string.same_playlist_name_exists);
                    }
                    AD.dismiss();
                } else {
                    AD.dismiss();
                    bAddMode = false;
                    setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
                }
            }
        });
        
        negativeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bAddMode = false;
                AD.dismiss();
            }
        });

        AD.show();
        AD.setContentView(customView);
        AD.setCanceledOnTouchOutside(false);
        // Clearing these window flags lets the EditText take focus and receive the soft keyboard,
        // which is then forced visible.
        AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
    /**
     * Shows a title and message from string resources in the common list layout, with its cancel
     * button relabelled OK.
     */
    public void setTitleMessageDialog(int title, int message) {
        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        final AlertDialog AD = ADB.create();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);
        TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
        TextView messageTextView = (TextView) customView.findViewById(R.id.dialog_list_message);
        messageTextView.setVisibility(View.VISIBLE);
        Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);
        cancelBtn.setText(R.string.ok);
        titleTextView.setText(title);
        messageTextView.setText(message);

        titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
        messageTextView.setTypeface(MainActivity.SYSTEM_FONT);
        cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);

        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AD.dismiss();
            }
        });
        AD.show();
        AD.setContentView(customView);
        AD.setCanceledOnTouchOutside(false);
    }

    /**
     * Same as setTitleMessageDialog but with a title only and the message view left hidden.
     */
    public void setTitleDialog(int title) {
        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        final AlertDialog AD = ADB.create();
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(
                R.layout.layout_dialog_common_list, null);
        TextView titleTextView = (TextView) customView
                .findViewById(R.id.dialog_list_title);
        Button cancelBtn = (Button) customView
                .findViewById(R.id.dialog_list_btn_cancel);
        cancelBtn.setText(R.string.ok);
        titleTextView.setText(title);

        titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
        cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);

        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AD.dismiss();
            }
        });
        AD.show();
        AD.setContentView(customView);
        AD.setCanceledOnTouchOutside(false);
    }

}
