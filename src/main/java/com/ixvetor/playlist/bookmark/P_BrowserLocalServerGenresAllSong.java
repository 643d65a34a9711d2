/*
 * Shows the songs of one media-store genre and lets the user play one or add a selection to a
 * playlist or the play queue. onCreate reads the fragment arguments and starts
 * FolderUpdateAsyncTask. That task queries the genre's members, looks up album art for each row
 * and publishes one ContentItem per song. onProgressUpdate forwards each item to the static
 * mBrowserLocalFolderHandler, which appends it to mItems; after the last row it sorts by title and
 * rebuilds the adapter. Multi-select state is spread across the static bAddMode, the ListView's
 * checked positions and the SelectedItemDataManagerBrowser singleton, and the handlers below keep
 * the three in step.
 */
package com.ixvetor.playlist.bookmark;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvovan.ContentItem;
import com.torvovan.DLog;
import com.torvovan.PlaylistDBInfo;
import com.ixvetor.ExportOption;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.SelectedItemDataManagerBrowser;
import com.ixvetor.browser.BrowserLocalServerGenresAllSongAdapter;
import com.ixvetor.playlist.PlaylistMainViewController;
import com.ixvetor.util.AsyncTaskMessageUtil;
import com.ixvetor.draganddroplist.IndexableListView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class P_BrowserLocalServerGenresAllSong extends Fragment {
    public static final String TAG = "P_BrowserLocalFolderAllSong";

    /**
     * Receives one message per loaded song from the task. It is static so the task reaches it
     * through the class, and each onCreateView replaces it with a handler bound to the new views.
     */
    public static Handler mBrowserLocalFolderHandler = null;

    /**
     * True while the list is in multi-select add mode. It is static, so every instance shares it;
     * onCreate resets it to false so a new instance starts in browse mode.
     */
    public static boolean bAddMode = false;
    private Context mContext = null;
    private BrowserLocalServerGenresAllSongAdapter adapterFolderFile = null;
    /**
     * Backing list for the adapter. The handler appends rows in cursor order and sorts the list by
     * title once the last row has arrived.
     */
    private ArrayList<ContentItem> mItems = null;
    private Button mBtnNaviLeft, mBtnNaviRight1;
    private Button mBtnNaviRight2 = null;

    private TextView mTxtNaviTitle = null;
    private IndexableListView mListView = null;

    private FolderUpdateAsyncTask asyncFolderUpdate = null;
    private View mBtnEditModeADD = null;

    private LinearLayout mLayoutTopEditMode = null;
    private TextView mBtnEditModeAdd_txt = null;
    /**
     * Genre id placed into the members URI path by doInBackground; set by showList from the
     * "where" argument.
     */
    private String where = "";
    private String[] whereVal = null;

    /**
     * Stored on every loaded ContentItem as its folder name, while strTitle is what the navigation
     * bar shows; both come from the "titlename" argument.
     */
    private String titlename = "";
    private String strTitle = "";
    private ContentResolver resolver = null;

    /**
     * Chooses where the add button sends the checked songs: true sends them to the play queue,
     * false to the playlist named by selectPlaylistName.
     */
    private boolean bQueuePlaylistAddMode = false;

    private boolean bSelectedAll = false;

    private ViewGroup mViewGroup = null;
    private FrameLayout mProgressLoading = null;

    /**
     * Once true, getProgress hides the loading overlay. It is set when the last row arrives, when
     * the query returns no rows, or when the task is cancelled.
     */
    private boolean bProgressDisable = false;

    private FrameLayout mLayoutSearch = null;
    private EditText mEditSearch = null;
    private Button mBtnEditSearchCancel = null;
    private InputMethodManager imm = null;

    /**
     * Target playlist picked in the existing-playlist or new-playlist dialog. While it is null,
     * the add button writes nothing to the database but still clears the selection.
     */
    private String selectPlaylistName = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every field, including the shared static add-mode flag, is reset here, so values left by
        // an earlier instance do not carry over.
        strTitle = "";
        where = "";
        whereVal = null;
        titlename = "";

        bAddMode = false;


        bQueuePlaylistAddMode = false;
        bProgressDisable = false;

        selectPlaylistName = null;

        mContext = getActivity();
        resolver = mContext.getContentResolver();
        mItems = new ArrayList<ContentItem>();

        // The adapter is built over the still-empty mItems before the load starts, so the handler
        // always has an adapter to notify.
        adapterFolderFile = new BrowserLocalServerGenresAllSongAdapter(mContext, mItems);


        // Without arguments no load is started; bProgressDisable then stays false, so the overlay
        // shown by getProgress stays visible over an empty list.
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.strTitle = bundle.getString("titlename");
            showList(bundle.getString("titlename"), bundle.getString("where"));

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewGroup =
                (ViewGroup) inflater.inflate(R.layout.browserserverindexlistview, container, false);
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
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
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
        mListView.setFastScrollEnabled(false);
        // The add button starts disabled and is enabled only when at least one row is checked.
        // getEnabledMode must follow every setEnabled call so the label colour matches.
        mBtnEditModeADD.setEnabled(false);
        getEnabledMode();


        // Only what == 1 with a non-null item is handled. arg1 is the row's cursor position and
        // arg2 the row count, so arg1 == arg2 - 1 marks the last row. For example, with 3 songs
        // the positions are 0, 1 and 2, and the sort runs when 2 arrives.
        mBrowserLocalFolderHandler = new Handler() {
          public void handleMessage(Message msg) {
              if(msg.what == 1 && msg.obj != null) {
                  ContentItem info = (ContentItem)msg.obj;
                  mItems.add(info);
                  adapterFolderFile.notifyDataSetChanged();
                  if (msg.arg1 == msg.arg2 - 1) {
                      mBtnNaviRight2.setVisibility(View.VISIBLE);
                      Collections.sort(mItems, myComparator);
                      // The adapter is rebuilt over the sorted list and the field reassigned, so
                      // later filter calls and getItem lookups in the click handlers use this new
                      // adapter.
                      adapterFolderFile = new BrowserLocalServerGenresAllSongAdapter(mContext, mItems);
                         if(getActivity() != null)  mListView.setAdapter(adapterFolderFile);
                      // Loading is finished, so the overlay is hidden; getProgress itself skips
                      // the work if the fragment has been detached.
                      bProgressDisable = true;
                      getProgress();
                  }

              }
          }
        };

        // Shows the overlay unless the load already finished. getAddMode then applies the current
        // mode, which is browse mode after onCreate, and getSearchMode wires the search box.
        getProgress();
        getAddMode();
        getSearchMode();
        return mViewGroup;
    }


    /**
     * Makes the search bar visible and wires it. Every text change is lowercased with the default
     * locale and passed to adapter.filter; an empty query hides the cancel button and the
     * keyboard.
     */
    public void getSearchMode() {
        if(getActivity() != null) {
            if(mItems != null && mItems.size() > 0) {
                mLayoutSearch.setVisibility(View.VISIBLE);
            }
            mLayoutSearch.setVisibility(View.VISIBLE);
            mEditSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if(getActivity() != null) {
                        String text = mEditSearch.getText().toString().toLowerCase(Locale.getDefault());
                        adapterFolderFile.filter(text);
                        if (text == null || text.length() == 0) {
                            mBtnEditSearchCancel.setVisibility(View.GONE);
                            imm.hideSoftInputFromWindow(mEditSearch.getWindowToken(), 0);

                        } else {
                            mBtnEditSearchCancel.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            // Clearing the text fires afterTextChanged with an empty string, which resets the
            // filter and hides this button.
            mBtnEditSearchCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEditSearch.getText().clear();
                    imm.hideSoftInputFromWindow(mBtnEditSearchCancel.getWindowToken(), 0);
                }
            });
        }
    }

        /**
         * Hides the keyboard before the fragment is left or playback starts, so it does not stay
         * open over the next screen.
         */
        public void hideSoftInputFromWindow() {
            imm.hideSoftInputFromWindow(mBtnEditSearchCancel.getWindowToken(),0);
        }


        private View mBtnEditModeSelectAll;

        /**
         * Collects the checked rows and hands them to the chosen target. It then clears every
         * selection record and calls setAddMode, which toggles bAddMode from true to false. It
         * relies on bAddMode being true, since the button sits in the edit-mode bar that
         * getAddMode shows only in add mode.
         */
        private View.OnClickListener onAddClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ArrayList<ContentItem> arrSelectedItem = new ArrayList<ContentItem>();
                ArrayList<ContentItem> arrUser = new ArrayList<ContentItem>();

                SparseBooleanArray sba = mListView.getCheckedItemPositions();


                // Nothing has been checked, so the click is ignored and add mode stays on.
                if (sba == null || sba.size() == 0)
                    return;
                int idx = 0;
                if (sba.keyAt(0) == 0) {
                    idx = 0;
                }
                // getCheckedItemPositions keeps entries for rows that were checked and then
                // unchecked, with a false value, so only true entries are taken.
                for (int i = idx; i < sba.size(); i++) {
                    int nDataIdx = sba.keyAt(i);
                    boolean bSelected = sba.valueAt(i);

                    if (bSelected) {
                        // Positions are resolved through the adapter's getItem, not through
                        // mItems.
                        ContentItem userContent = adapterFolderFile.getItem(nDataIdx);
                        arrSelectedItem.add(userContent);
                    }
                }

                int i = 0;
                for (i = 0; i < arrSelectedItem.size(); i++) {
                    ContentItem userItem = arrSelectedItem.get(i);
                    arrUser.add(userItem);
                }

                // The queue path posts the list to the queue manager's handler with code 43520 and
                // always shows the toast. It also resets bQueuePlaylistAddMode, so the next add
                // goes to a playlist unless the queue is chosen again.
                if(bQueuePlaylistAddMode) {
                    Message msg = new Message();
                    msg.what = 43520;
                    msg.obj = arrUser;
                    MainActivity.mQueueManager.mQueueManagerHandler.sendMessage(msg);

                    // The toast shows the number of songs added; for example, 3 checked rows give
                    // "3" followed by the added-song text.
                    setToastView(arrUser.size());

                    mListView.clearChoices();
                    // setItemChecked is called for indexes up to the number of child views on
                    // screen, after clearChoices has already dropped all checked positions.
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
                    // The playlist path writes only when a target has been picked, and shows the
                    // toast only when the database call reports success. The selection is cleared
                    // either way.
                    if(selectPlaylistName != null) {
                        boolean chk = MainActivity.mconnectDB.addPlaylistWaitWithName(selectPlaylistName, arrUser);
                        if(chk) {
                            setToastView(arrUser.size());
                        }
                    }

                    mListView.clearChoices();
                    for (i = 0; i < mListView.getChildCount(); i++) {
                        mListView.setItemChecked(i, false);
                    }
                    SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
                    SelectedItemDataManagerBrowser.getInstance().removeAllData();
                    mBtnNaviRight2.setSelected(false);
                    setAddMode();
                    adapterFolderFile.notifyDataSetChanged();
                }
            }
        };

        /**
         * Flips every row to the opposite of the first row's value in the selection manager, after
         * re-initialising the manager to the adapter's count. Every row in the ListView is then
         * checked to match, and the add button is enabled only when rows were selected.
         */
        private View.OnClickListener onSelectAllClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no rows, the add button stays disabled and the choice mode is left
                // unchanged.
                if (adapterFolderFile == null || adapterFolderFile.getCount() == 0) {
                    mBtnEditModeADD.setEnabled(false);
                    getEnabledMode();
                    return;
                }
                // Multiple-choice mode is needed for setItemChecked to record positions that
                // getCheckedItemPositions can later return.
                mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

                SelectedItemDataManagerBrowser manager = SelectedItemDataManagerBrowser.getInstance();
                if ((manager != null || adapterFolderFile != null || adapterFolderFile.getCount() > 0)) {
                    manager.initSelectedItemData(adapterFolderFile.getCount());
                    if (adapterFolderFile != null)
                        adapterFolderFile.notifyDataSetChanged();

                    mBtnEditModeADD.setEnabled(false);
                    getEnabledMode();
                    manager.changeAllValueTo(!manager.valueAt(0));
                    bSelectedAll = manager.valueAt(0);
                    mBtnEditModeSelectAll.setSelected(bSelectedAll);
                    if (bSelectedAll) {
                        mBtnEditModeADD.setEnabled(true);
                        getEnabledMode();
                    }
                    for (int i = 0; i < adapterFolderFile.getCount(); i++) {
                        mListView.setItemChecked(i, manager.valueAt(0));
                    }
                }
            }
        };

        /**
         * In add mode a tap only updates the selection; outside it, the tap replaces the play
         * queue with mItems and starts playback at the tapped position.
         */
        private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (bAddMode) {
                    SelectedItemDataManagerBrowser manager = SelectedItemDataManagerBrowser.getInstance();

                    if (manager == null && adapterFolderFile == null && adapterFolderFile.getCount() <= 0) {
                        mBtnEditModeADD.setEnabled(false);
                        getEnabledMode();
                        SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
                        SelectedItemDataManagerBrowser.getInstance().removeAllData();
                    } else {
                        // The manager is re-initialised to the row count and then refilled from
                        // the ListView's checked positions, so it always mirrors the list after a
                        // tap.
                        manager.initSelectedItemData(adapterFolderFile.getCount());
                        adapterFolderFile.notifyDataSetChanged();

                        SparseBooleanArray sba = mListView.getCheckedItemPositions();
                        if (sba == null)
                            return;

                        for (int i = 0; i < sba.size(); i++) {
                            int nDataIndex = sba.keyAt(i);
                            boolean bSelected = sba.valueAt(i);

                            if (bSelected) {
                                manager.setValue(nDataIndex, true);
                            } else {
                                manager.setValue(nDataIndex, false);
                            }
                        }


                        // The add button is disabled first and re-enabled on the first true entry.
                        // For example, {2:false, 5:true} enables it, while {2:false} leaves it
                        // disabled.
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
                } else {
                    hideSoftInputFromWindow();
                    // playIndex is set before the queue is filled and the main activity is told to
                    // set the queue; STARTPLAY then carries the tapped item itself.
                    MainActivity.mQueueManager.playIndex = position;
                    MainActivity.mQueueManager.setQueueDataAdd(mItems); //대기열 리셋
                    MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);

                    Message msg = new Message();
                    msg.what = MainActivity.STARTPLAY;
                    msg.obj = mItems.get(position);
                    MainActivity.mMainHandler.sendMessage(msg);
                }
            }
        };


        /**
         * Stops a running load, hides the keyboard and asks the main activity to pop this
         * fragment.
         */
        private View.OnClickListener onNaviLeftClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (asyncFolderUpdate != null && asyncFolderUpdate.getStatus() == AsyncTask.Status.RUNNING)
                    asyncFolderUpdate.cancel(true);
                hideSoftInputFromWindow();
                MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
            }
        };


        /**
         * In add mode this button leaves add mode and drops all selections. Otherwise it opens the
         * target dialog, and add mode is entered only after a target is picked there.
         */
        private View.OnClickListener onRightClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (bAddMode) {
                    mListView.clearChoices();
                    for (int i = 0; i < mListView.getChildCount(); i++) {
                        mListView.setItemChecked(i, false);
                    }
                    // Switching to CHOICE_MODE_NONE is posted, so it runs after this click has
                    // finished and after the checks have been cleared.
                    mListView.post(new Runnable() {

                        @Override
                        public void run() {
                            mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                        }
                    });
                    adapterFolderFile.notifyDataSetChanged();
                    SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
                    SelectedItemDataManagerBrowser.getInstance().removeAllData();

                    bQueuePlaylistAddMode = false;
                    setAddMode();
                } else {
                    bQueuePlaylistAddMode = false;
                    bSelectedAll = false;
                    showPlaylistAdd();
                }
            }
        };

        /**
         * Sets the add label's colour from the add button's enabled state: the normal colour list
         * when enabled, grey (180,180,180) when disabled. It runs on the UI thread, so it may be
         * called from any thread.
         */
        public void getEnabledMode() {
            if(getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mBtnEditModeADD.isEnabled()) {
                            mBtnEditModeAdd_txt.setTextColor(mBtnEditModeAdd_txt.getResources().getColorStateList(R.drawable.drawable_click_editmenu_fontcolor));
                        } else {
                            mBtnEditModeAdd_txt.setTextColor(Color.rgb(180, 180, 180));
                        }
                    }
                });
            }
        }

        /**
         * Shows or hides the loading overlay according to bProgressDisable. It posts through
         * runOnUiThread, which is why doInBackground can call it from the worker thread; when
         * detached it does nothing.
         */
        public void getProgress() {
            if(getActivity() != null) {
                if (bProgressDisable) {
                    if(mProgressLoading != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressLoading.setVisibility(View.GONE);
                            }
                        });
                    }
                } else {
                    if(mProgressLoading != null) {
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

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);


        }

        @Override
        public void onDestroy() {
            // A running load is stopped so it posts no rows to the handler of a later instance.
            if (asyncFolderUpdate != null && asyncFolderUpdate.getStatus() == AsyncTask.Status.RUNNING) {
                // asyncCancel is set as well as calling cancel(true), so the per-row check in
                // doInBackground and the guard in onProgressUpdate both stop, even if the thread
                // never sees the interrupt.
                asyncFolderUpdate.asyncCancel = true;
                asyncFolderUpdate.cancel(true);
            }
            super.onDestroy();
        }

        /**
         * Applies the UI for the current bAddMode without changing it. Leaving add mode also
         * unchecks all rows, disables the add button and clears the selection manager.
         */
        public void getAddMode() {
            if (bAddMode) {
                mBtnNaviRight2.setSelected(bAddMode);
                mBtnEditModeSelectAll.setSelected(bSelectedAll);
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

                mListView.post(new Runnable() {

                    @Override
                    public void run() {
                        mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);

                    }
                });
                mBtnEditModeADD.setEnabled(false);
                getEnabledMode();
                SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
                SelectedItemDataManagerBrowser.getInstance().removeAllData();
            }
        }

        /**
         * Toggles bAddMode and redraws the rows; both branches do the same thing. Callers that
         * need to enter add mode set bAddMode to false first, so that this toggle always lands on
         * true.
         */
        public void setAddMode() {
            bAddMode = !bAddMode;

            if (bAddMode) {
                getAddMode();
                if (adapterFolderFile != null) {
                    adapterFolderFile.notifyDataSetChanged();
                }

            } else {
                getAddMode();
                if (adapterFolderFile != null) {
                    adapterFolderFile.notifyDataSetChanged();
                }
            }
        }

    /**
     * Background loader for one genre's songs. It reads the fields resolver, where, titlename and
     * mContext from the fragment, and publishes one AsyncTaskMessageUtil per song for
     * onProgressUpdate to forward to the handler.
     */
    private class FolderUpdateAsyncTask extends AsyncTask<Boolean, AsyncTaskMessageUtil, Void> {

        /**
         * Checked before each row and in onProgressUpdate; it is set by onDestroy and by
         * onCancelled.
         */
        private boolean asyncCancel = false;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Boolean... params) {

            String playListRef = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI + "/" + where + "/members";
            DLog.error("where : " + where);
            Uri songUri = Uri.parse(playListRef);
            String[] proj = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE};
            String[] proj3 = {MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART, MediaStore.Audio.Albums.ALBUM};

            // The rows come back ordered by display name; that order is replaced by the title sort
            // once the last row reaches the handler.
            Cursor musicCursor = resolver.query(songUri, proj, null, null, MediaStore.Audio.Media.DISPLAY_NAME);
            // A null or empty cursor sends no messages, so the handler never sorts; the overlay is
            // hidden here instead.
            if (musicCursor != null && musicCursor.moveToFirst()) {

                //get columns
                String musicID = "";
                String albumID = "";
                String album = "";
                String musicTitle = "";
                String artist = "";
                String name = "";
                String displayType = "";
                String size = "";
                String strExtName = "";
                String albumarturi = null;

                int musicIDCol = musicCursor.getColumnIndex(MediaStore.Audio.Media._ID);
                int albumIDCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                int albumCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                int musicTitleCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                int singerCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                int nameCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                int sizeCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
                int displayTypeCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);

                //add songs to list
                do {
                    // Cancellation is checked once per row, so a cancelled load stops after the
                    // row in progress.
                    if (asyncCancel) {
                        return null;
                    }
                    musicID = musicCursor.getString(musicIDCol);
                    albumID = musicCursor.getString(albumIDCol);
                    album = musicCursor.getString(albumCol);
                    musicTitle = musicCursor.getString(musicTitleCol);
                    artist = musicCursor.getString(singerCol);
                    name = musicCursor.getString(nameCol);
                    size = musicCursor.getString(sizeCol);

                    // The extension is the text after the last '.'. For example, "/music/a.dcf"
                    // gives "dcf", while a path with no '.' gives lastIndexOf -1 and so the whole
                    // path. A "dcf" or "DCF" extension replaces the MIME type as the publisher
                    // value.
                    int len = name.lastIndexOf('.');
                    strExtName = name.substring(len + 1);
                    if (strExtName.equals("dcf") || strExtName.equals("DCF")) {
                        displayType = "dcf";
                    } else {
                        displayType = musicCursor.getString(displayTypeCol);
                    }
                    // The album art path is looked up by album name with a separate query for each
                    // song. When several album rows match, the last one read is used.
                    String albumWhere = "album=?";
                    String albumWhereVal[] = {musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM))};
                    Cursor musicCursorAlbumArt = mContext.getContentResolver().query(
                            MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                            proj3, albumWhere, albumWhereVal, null);

                    final int albumartUriCol = musicCursorAlbumArt.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
                    if (musicCursorAlbumArt.moveToFirst()) {
                        do {
                            albumarturi = musicCursorAlbumArt.getString(albumartUriCol);
                        } while (musicCursorAlbumArt.moveToNext());
                    }
                    musicCursorAlbumArt.close();

                    ContentItem info = new ContentItem();
                    // setAlbumArt receives the album id, while the looked-up art path goes to
                    // setAlbumArtUri.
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
                    info.setFolderName(titlename);
                    info.setSize(size);

                    // arg1 and arg2 carry the cursor position and the row count, which the handler
                    // compares to find the last row.
                    AsyncTaskMessageUtil msgUtil = new AsyncTaskMessageUtil();
                    msgUtil.setWhat(1);
                    msgUtil.setArg1(musicCursor.getPosition());
                    msgUtil.setArg2(musicCursor.getCount());
                    msgUtil.setContentItem(info);
                    publishProgress(msgUtil);

                }
                while (musicCursor.moveToNext());

            } else {
                bProgressDisable = true;
                getProgress();
            }

            if (musicCursor != null) {
                musicCursor.close();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(AsyncTaskMessageUtil... values) {
            // Runs on the UI thread. A null array or a cancelled load is dropped, so no rows reach
            // the handler after cancellation.
            if (values == null || asyncCancel)
                return;

            AsyncTaskMessageUtil asyncUtil = new AsyncTaskMessageUtil(values[0]);

            Message msg = new Message();
            msg.what = asyncUtil.getWhat();
            msg.arg1 = asyncUtil.getArg1();
            msg.arg2 = asyncUtil.getArg2();
            msg.obj = asyncUtil.getContentItem();
            mBrowserLocalFolderHandler.sendMessage(msg);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Both flags are set so that later rows are ignored and the next getProgress call
            // hides the overlay.
            asyncCancel = true;
            bProgressDisable = true;
        }
    }

    /**
     * Stores the title and genre id that doInBackground reads, then starts the load. From
     * Honeycomb on, the thread-pool executor is used so the load does not wait behind other tasks
     * on the default serial executor.
     */
    private void showList(String _titlename, String _where) {
        titlename = _titlename;
        where = _where;


        asyncFolderUpdate = new FolderUpdateAsyncTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            asyncFolderUpdate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
        } else {
            asyncFolderUpdate.execute(true);
        }

    }


    /**
     * Sorts by title using a Collator for the default locale, so ordering follows that locale's
     * rules rather than raw character codes; a single instance is shared by every fragment.
     */
    private static final Comparator<ContentItem> myComparator = new Comparator<ContentItem>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(ContentItem object1, ContentItem object2) {
            return collator.compare(object1.getTitle(), object2.getTitle());
        }
    };

    /**
     * Dialog for choosing where to add songs. Button texts come from ExportOption.toArray in a
     * fixed order: index 0 for an existing playlist, 1 for a new playlist, 2 for the queue. Each
     * path that picks a target sets bAddMode to false and then calls setAddMode, which enters add
     * mode.
     */
    private void showPlaylistAdd() {
        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        final AlertDialog AD = ADB.create();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);

        TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
        Button existPlaylistBtn = (Button) customView.findViewById(R.id.dialog_list_btn_exist_playlist);
        Button newPlaylistBtn = (Button) customView.findViewById(R.id.dialog_list_btn_new_playlist);
        Button queuePlaylistBtn = (Button) customView.findViewById(R.id.dialog_list_btn_queue_playlist);

        Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);
        titleTextView.setText(R.string.add_to);
        existPlaylistBtn.setVisibility(View.VISIBLE);
        existPlaylistBtn.setText(ExportOption.toArray(getActivity())[0]);
        newPlaylistBtn.setVisibility(View.VISIBLE);
        newPlaylistBtn.setText(ExportOption.toArray(getActivity())[1]);

        titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
        existPlaylistBtn.setTypeface(MainActivity.SYSTEM_FONT);
        newPlaylistBtn.setTypeface(MainActivity.SYSTEM_FONT);
        queuePlaylistBtn.setTypeface(MainActivity.SYSTEM_FONT);
        cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);
        existPlaylistBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopupExportToExistPlaylist(AD);
            }
        });
        newPlaylistBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopupExportToNewPlayList(AD);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bAddMode = false;
                bQueuePlaylistAddMode = false;
                AD.dismiss();
            }
        });

       queuePlaylistBtn.setVisibility(View.VISIBLE);
       queuePlaylistBtn.setText(ExportOption.toArray(getActivity())[2]);
       queuePlaylistBtn.setOnClickListener(new View.OnClickListener() {

           @Override
           public void onClick(View view) {
               // Choosing the queue needs no playlist name; the queue flag alone routes the next
               // add click to the queue manager.
               bQueuePlaylistAddMode = true;
               mBtnNaviRight2.setSelected(true);

               bAddMode = false;
               setAddMode();
               AD.dismiss();
           }
       });

        // The custom view is set after show(), so it replaces the content the dialog installs when
        // it is first shown.
        AD.show();
        AD.setCanceledOnTouchOutside(false);
        AD.setContentView(customView);
    }

    /**
     * Closes the chooser, then lists the saved playlists. selectPlaylistName is cleared first, so
     * a name picked earlier is not reused if the user cancels. With no playlists, a single-button
     * notice is shown and add mode is not entered.
     */
    private void showPopupExportToExistPlaylist(DialogInterface dialog) {
        dialog.dismiss();
        ArrayList<PlaylistDBInfo> arrPlaylist = MainActivity.mconnectDB.getPlaylist();
        selectPlaylistName = null;
        if (arrPlaylist == null || arrPlaylist.size() == 0)  {
            AlertDialog.Builder Ad = new AlertDialog.Builder(getActivity());
            final AlertDialog NewAlert = Ad.create();

            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

            positiveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    bAddMode = false;
                    NewAlert.dismiss();
                }
            });

            NewAlert.show();
            NewAlert.setContentView(customView);
            NewAlert.setCanceledOnTouchOutside(false);

        } else {
            final ArrayList<String> arrListTitle = new ArrayList<String>();
            for(int i = 0; i < arrPlaylist.size(); i++) {
                String cell = arrPlaylist.get(i).objectName;
                arrListTitle.add(cell);
            }
            final AlertDialog AD = new AlertDialog.Builder(getActivity()).create();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);

            TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
            titleTextView.setText(R.string.ExportToExistPlaylistTitle);
            Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);

            titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
            cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);
            ListView listView = (ListView) customView.findViewById(R.id.dialog_list_listview);

            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.layout_playlist_list_item_text, R.id.playlist_item_txt, arrListTitle));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View currentView, int position, long lposition) {
                    // The picked name becomes the target for the next add click, and add mode is
                    // entered through the false-then-toggle pattern.
                    selectPlaylistName = arrListTitle.get(position);
                    mBtnNaviRight2.setSelected(true);
                    bAddMode = false;
                    setAddMode();
                    AD.dismiss();
                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bAddMode = false;
                    AD.dismiss();
                }
            });
            AD.show();
            AD.setContentView(customView);
            AD.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Asks for a new playlist name. The keyboard's Done action and the positive button run the
     * same steps: an empty name shows a notice, and otherwise the playlist is created. When
     * createPlaylistWithName succeeds, the name becomes the target and add mode is entered; when
     * it returns false, a same-name notice is shown instead.
     */
    private void showPopupExportToNewPlayList(DialogInterface dialog) {
        dialog.dismiss();
        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        final AlertDialog AD = ADB.create();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.layout_dialog_playlist, null);

        final EditText input = (EditText) customView.findViewById(R.id.dialog_playlist_edittext);
        Button positiveButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_positive);
        Button negativeButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_negative);

        positiveButton.setTypeface(MainActivity.SYSTEM_FONT);
        negativeButton.setTypeface(MainActivity.SYSTEM_FONT);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Editable E = input.getText();
                    String UserInputString = E.toString();
                    if (UserInputString.equals("") || UserInputString == null) {
                        AD.dismiss();
                        bAddMode = false;
                        setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
                    } else {
                        if(MainActivity.mconnectDB.createPlaylistWithName(UserInputString)) { // 중복된 이름이 아니면
                            selectPlaylistName = UserInputString;
                            mBtnNaviRight2.setSelected(true);
                            bAddMode = false;
                            setAddMode();
                        } else {
                            bAddMode = false;
                            setTitleMessageDialog(R.string.notice, R.string.same_playlist_name_exists);
                        }
                        AD.dismiss();
                    }
                }
                // Returning false leaves the editor action unconsumed, so the default handling of
                // the key still runs.
                return false;
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Editable E = input.getText();
                String UserInputString = E.toString();
                if (UserInputString.equals("") || UserInputString == null) {
                    AD.dismiss();
                    bAddMode = false;
                    setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
                } else {
                    if(MainActivity.mconnectDB.createPlaylistWithName(UserInputString)) { // 중복된 이름이 아니면
                        selectPlaylistName = UserInputString;
                        mBtnNaviRight2.setSelected(true);
                        bAddMode = false;
                        setAddMode();
                    } else {
                        bAddMode = false;
                        setTitleMessageDialog(R.string.notice, R.string.same_playlist_name_exists);
                    }
                    AD.dismiss();
                }
            }
        });


        negativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                bAddMode = false;
                AD.dismiss();
            }
        });

        AD.show();
        AD.setContentView(customView);
        AD.setCanceledOnTouchOutside(false);
        // Clearing these flags lets the dialog's EditText take focus and receive the keyboard; the
        // next line keeps the keyboard shown while the dialog is open.
        AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }

    /**
     * Notice dialog built on the shared list layout: the message view is made visible and the
     * cancel button serves as OK.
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
        AD.setCanceledOnTouchOutside(false);
    }

    /**
     * Asks the playlist screen to refresh, if its handler exists, and then shows a short centred
     * toast. The int is shown in quotes before the added-song text.
     */
    public void setToastView(int title) {
        if(PlaylistMainViewController.mMainHandler != null) {
            PlaylistMainViewController.mMainHandler.sendEmptyMessage(PlaylistMainViewController.PAGE_PLAYLIST_DBLIBRARY_REFRESH); // 리로드
        }

        LayoutInflater Inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = Inflater.inflate(R.layout.customtoastview, null);
        TextView text = (TextView) customView.findViewById(R.id.txt_toast);

        text.setText("\""+title+"\" " + getString(R.string.added_song));
        text.setTypeface(MainActivity.SYSTEM_FONT);
        final Toast toast = new Toast(getActivity());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(customView);
        toast.show();
    }



    /**
     * Title-only variant of setTitleMessageDialog; the message view is left hidden.
     */
    public void setTitleDialog(int title) {
        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        final AlertDialog AD = ADB.create();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);

        TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
        Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);
        cancelBtn.setText(R.string.ok);
        titleTextView.setText(title);
        titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
        cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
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
