/*
 * Shows the device's audio files that match a MediaStore selection passed in the fragment
 * arguments, and lets the user play one or add a chosen set to the play queue, an existing
 * playlist or a new playlist. onCreate starts FolderUpdateAsyncTask through showList. The task
 * builds one ContentItem per cursor row and publishes it, and onProgressUpdate forwards each item
 * to the static handler, which appends it to mItems and, on the last row, hides the spinner and
 * shows the search bar. Adding works in two steps: the right nav button opens showPlaylistAdd,
 * where picking a destination sets selectPlaylistName or bQueuePlaylistAddMode and turns on add
 * mode; the Add button then sends the checked rows there. Selection is held both in the ListView's
 * checked positions and in the SelectedItemDataManagerBrowser singleton, and the static bAddMode
 * is flipped by setAddMode and drawn by getAddMode.
 */
package com.ixvetor.playlist.bookmark;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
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
import com.ixvetor.browser.FolderFileAdapter;
import com.ixvetor.playlist.PlaylistMainViewController;
import com.ixvetor.util.AsyncTaskMessageUtil;
import com.ixvetor.draganddroplist.IndexableListView;

import java.util.ArrayList;
import java.util.Locale;

public class P_BrowserLocalFolderAllSong extends Fragment {

    public static final String TAG = "P_BrowserLocalFolderAllSong";
    /**
     * The hosting activity, captured in onCreate; the background task also uses it for the
     * per-song album-art query.
     */
    private Context mContext = null;

    //액티비티 리스트 로컬
    private FolderFileAdapter adapterFolderFile = null;
    /**
     * Backs the adapter as the same list object, so appending here and calling
     * notifyDataSetChanged shows new rows; rows arrive in cursor order, and the play path indexes
     * it by tapped position.
     */
    private ArrayList<ContentItem> mItems = null;

    //왼쪽버튼 백버튼 위치로 이동
    private Button mBtnNaviLeft;

    //오른쪽 이동하기 버튼
    private Button mBtnNaviRight1;
    /**
     * Outside add mode it opens the destination dialog, and inside add mode it leaves add mode;
     * its selected state is set to true whenever a destination is picked.
     */
    private Button mBtnNaviRight2 = null;

    //탑네비게이션에 타이틀 노출
    private TextView mTxtNaviTitle = null;


    //리스트 뷰
    private IndexableListView mListView = null;
    /**
     * Loader started by showList; onDestroy and the back button cancel it while it runs.
     */
    private FolderUpdateAsyncTask asyncFolderUpdate = null;
    private View mBtnEditModeSelectAll;
    private View mBtnEditModeADD = null;
    private TextView mBtnEditModeAdd_txt = null;
    private LinearLayout mLayoutTopEditMode = null;
    /**
     * Selection clause and arguments for the MediaStore query, taken from the "where" and
     * "whereArgs" arguments.
     */
    private String where = "";
    private String[] whereVal = null;
    /**
     * Written into every loaded item as its folder name.
     */
    private String titlename = "";
    /**
     * Text shown in the navigation bar title, from the "titlename" argument.
     */
    private String strTitle = "";
    private ContentResolver resolver = null;
    /**
     * Static, so every instance shares it; onCreate resets it to false. While true, the list is in
     * multiple-choice mode and the edit bar is shown.
     */
    public static boolean bAddMode = false;
    /**
     * True when the Add button should send to the play queue; false means it writes to
     * selectPlaylistName.
     */
    private boolean bQueuePlaylistAddMode = false;
    private boolean bSelectedAll = false;
    private ViewGroup mViewGroup = null;
    /**
     * Static and replaced on every onCreate, so the loader always posts to the handler of the
     * newest instance.
     */
    public static Handler mBrowserLocalFolderHandler = null;
    private FrameLayout mProgressLoading = null;
    /**
     * Once true, getProgress hides the spinner; it is set on the last row, on an empty result and
     * on cancel.
     */
    private boolean bProgressDisable = false;
    private FrameLayout mLayoutSearch = null;
    private EditText mEditSearch = null;
    private Button mBtnEditSearchCancel = null;
    private InputMethodManager imm = null;
    /**
     * Target playlist for the Add button; when it is null in playlist mode, Add writes to no
     * playlist.
     */
    private String selectPlaylistName = null;
    /**
     * From "tracknumbermode": it picks track-number order in the query and is passed on to the
     * adapter.
     */
    boolean bTrackNumber = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every field is reset here, including the static bAddMode, so a new instance starts
        // outside add mode no matter what an earlier one left behind.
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

        mItems = new ArrayList<ContentItem>();
        adapterFolderFile = new FolderFileAdapter(mContext, mItems);

        Bundle bundle = getArguments();

        if (bundle != null) {
            bTrackNumber = bundle.getBoolean("tracknumbermode");
            strTitle = bundle.getString("titlename");
            adapterFolderFile.setTrackNumberMode(bTrackNumber);
            // Loading starts before any view exists. Rows reach the handler through the main
            // thread, which cannot handle them until onCreate returns, so the handler assigned
            // below is in place by then.
            showList(bundle.getString("titlename"), bundle.getString("where"),bundle.getStringArray("whereArgs"));
        }

        // Only what == 1 is handled: each message carries one ContentItem from the loader.
        mBrowserLocalFolderHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        if (msg.obj != null) {
                            ContentItem info = (ContentItem) msg.obj;
                            mItems.add(info);
                            adapterFolderFile.notifyDataSetChanged();
                            // arg1 is the cursor position and arg2 the row count, so the last row
                            // is found when position == count - 1; with 10 rows, position 9 shows
                            // the right button, hides the spinner and turns on search.
                            if (msg.arg1 == msg.arg2 - 1) {
                                mBtnNaviRight2.setVisibility(View.VISIBLE);
                                bProgressDisable = true;
                                getProgress();
                                getSearchMode();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // View references are looked up again on each onCreateView, while mItems and the adapter
        // carry over from onCreate.
        mViewGroup = (ViewGroup) inflater.inflate(R.layout.browserserverindexlistview, container, false);

        //Navigation Bar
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


        // Fast scroll stays off on the indexable list.
        mListView.setFastScrollEnabled(false);
        // Add starts disabled until a row is checked; getEnabledMode then recolors its label to
        // match.
        mBtnEditModeADD.setEnabled(false);
        getEnabledMode();
        // The spinner, add-mode UI and search bar are redrawn from the current flags, so a
        // recreated view matches how far the load has got.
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
        // A running load is stopped so it posts no rows to the handler of a later instance.
        if (asyncFolderUpdate != null && asyncFolderUpdate.getStatus() == Status.RUNNING) {
            asyncFolderUpdate.asyncCancel = true;
            asyncFolderUpdate.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Shows the search bar and wires the search box: each edit lowercases the query with the
     * default locale and hands it to the adapter's filter, and an empty query hides the cancel
     * button and the keyboard. It returns without doing anything when the fragment is detached.
     */
    public void getSearchMode() {
        if (getActivity() != null) {
            if (mItems != null && mItems.size() > 0) {
                mLayoutSearch.setVisibility(View.VISIBLE);
            }

            mLayoutSearch.setVisibility(View.VISIBLE);

            mEditSearch.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void afterTextChanged(Editable s) {
                    if (getActivity() != null) {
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

            mBtnEditSearchCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the text fires afterTextChanged with an empty query, which resets
                    // the filter and hides the cancel button.
                    mEditSearch.getText().clear();
                    imm.hideSoftInputFromWindow(mBtnEditSearchCancel.getWindowToken(), 0);
                }
            });
        }
    }

    /**
     * In add mode a tap mirrors the ListView's checked positions into the selection manager and
     * enables Add if any row is checked; outside add mode it plays the tapped row.
     */
    private OnItemClickListener onItemClickListener = new OnItemClickListener() {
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
                    // The manager is sized to the adapter's current count before the checked
                    // positions are copied into it, and select-all is cleared because a single tap
                    // changes the set.
                    manager.initSelectedItemData(adapterFolderFile.getCount());
                    mBtnEditModeSelectAll.setSelected(false);
                    adapterFolderFile.notifyDataSetChanged();
                    SparseBooleanArray sba = mListView.getCheckedItemPositions();
                    if (sba != null) {
                        // A SparseBooleanArray can keep false entries for rows that were
                        // unchecked, so both values are written.
                        for (int nDataIndex, i = 0; i < sba.size(); i++) {
                            nDataIndex = sba.keyAt(i);
                            boolean bSelected = sba.valueAt(i);
                            if (bSelected) {
                                manager.setValue(nDataIndex, true);
                            } else {
                                manager.setValue(nDataIndex, false);
                            }
                        }
                        // Add is disabled first and turned back on at the first true entry; for
                        // entries {2: false, 5: true} it ends enabled, and it returns as soon as
                        // it finds one.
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
                // The whole list goes to the queue, with playIndex set to the tapped position,
                // before the main handler is told to set up the queue, show the player and start
                // that item.
                hideSoftInputFromWindow();
                MainActivity.mQueueManager.playIndex = position;
                MainActivity.mQueueManager.setQueueDataAdd(mItems);
                MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
                MainActivity.mMainHandler.sendEmptyMessage(MainActivity.SHOWVIEW_PLAYER);
                Message msg = new Message();
                msg.what = MainActivity.STARTPLAY;
                msg.obj = mItems.get(position);
                MainActivity.mMainHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Cancels a running load, hides the keyboard and asks the main activity to go back one
     * fragment.
     */
    private OnClickListener onNaviLeftClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (asyncFolderUpdate != null && asyncFolderUpdate.getStatus() == Status.RUNNING) {
                asyncFolderUpdate.cancel(true);
            }
            hideSoftInputFromWindow();
            MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
        }
    };

    private OnClickListener onRightClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Leaving add mode: checks are cleared, the choice mode reset is posted, and the
            // manager is emptied; setAddMode then flips bAddMode from true to false.
            if (bAddMode) {
                mListView.clearChoices();
                for (int i = 0; i < mListView.getChildCount(); i++) {
                    mListView.setItemChecked(i, false);
                }

                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reset the choice mode once the pending list work has finished
                        mListView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
                    }
                });
                adapterFolderFile.notifyDataSetChanged();
                SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
                SelectedItemDataManagerBrowser.getInstance().removeAllData();
                bQueuePlaylistAddMode = false;
                setAddMode();
            } else {
                //다중선택
                bQueuePlaylistAddMode = false; // 재생목록에 담기. 아닌 경우는 플레이리스트에만 담기
                bSelectedAll = false;
                // Only opens the destination dialog; add mode starts when the user picks one
                // there.
                showPlaylistAdd();
            }
        }
    };

    /**
     * Gathers the checked rows, sends them to the queue or to the chosen playlist, then clears the
     * selection and leaves add mode.
     */
    private OnClickListener onAddClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ArrayList<ContentItem> arrSelectedItem = new ArrayList<ContentItem>();
            ArrayList<ContentItem> arrUser = new ArrayList<ContentItem>();

            SparseBooleanArray sba = mListView.getCheckedItemPositions();
            // With nothing checked, the tap does nothing.
            if (sba == null || sba.size() == 0)
                return;

            for (int nDataIdx, idx = 0; idx < sba.size(); idx++) {
                nDataIdx = sba.keyAt(idx);
                boolean bSelected = sba.valueAt(idx);
                if (bSelected) {
                    // Items are taken from the adapter by checked position, not from mItems.
                    ContentItem userContent = adapterFolderFile.getItem(nDataIdx);
                    arrSelectedItem.add(userContent);
                }
            }

            for (int i = 0; i < arrSelectedItem.size(); i++) {
                ContentItem userItem = arrSelectedItem.get(i);
                arrUser.add(userItem);
            }
            // Queue path: the list goes to the queue manager's handler with what = 43520, and the
            // toast shows how many items were sent.
            if (bQueuePlaylistAddMode) {
                Message msg = new Message();
                msg.what = 43520;
                msg.obj = arrUser;
                MainActivity.mQueueManager.mQueueManagerHandler.sendMessage(msg);
                setToastView(arrUser.size());
                mListView.clearChoices();
                for (int i = 0; i < mListView.getChildCount(); i++) {
                    mListView.setItemChecked(i, false);
                }
                SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
                SelectedItemDataManagerBrowser.getInstance().removeAllData();
                mBtnNaviRight2.setSelected(false);
                // setAddMode flips bAddMode, which is true while the edit bar is up, so this
                // leaves add mode.
                setAddMode();
                bQueuePlaylistAddMode = false;
                adapterFolderFile.notifyDataSetChanged();
            } else {
                // Playlist path: a null name skips the database call, and the toast is shown only
                // when addPlaylistWaitWithName returns true; the selection is reset either way.
                if (selectPlaylistName != null && MainActivity.mconnectDB.addPlaylistWaitWithName(selectPlaylistName, arrUser)) {
                    setToastView(arrUser.size());
                }
                mListView.clearChoices();
                for (int i = 0; i < mListView.getChildCount(); i++) {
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
     * Toggles every row at once: after the manager is resized, the new value is the negation of
     * its entry 0, so if entry 0 is false every entry becomes true, select-all shows as selected
     * and Add is enabled.
     */
    private OnClickListener onSelectAllClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (adapterFolderFile == null || adapterFolderFile.getCount() == 0) {
                mBtnEditModeADD.setEnabled(false);
                getEnabledMode();
            } else {
                // Multiple choice must be on for setItemChecked below to mark rows.
                mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                SelectedItemDataManagerBrowser manager = SelectedItemDataManagerBrowser.getInstance();
                mBtnEditModeADD.setEnabled(false);
                getEnabledMode();
                if (manager == null && adapterFolderFile == null || adapterFolderFile.getCount() <= 0)
                    return;

                manager.initSelectedItemData(adapterFolderFile.getCount());

                if (adapterFolderFile != null)
                    adapterFolderFile.notifyDataSetChanged();

                manager.changeAllValueTo(!manager.valueAt(0));
                bSelectedAll = manager.valueAt(0);

                mBtnEditModeSelectAll.setSelected(bSelectedAll);
                if (bSelectedAll) {
                    mBtnEditModeADD.setEnabled(true);
                    getEnabledMode();
                }

                // Every adapter position is checked or unchecked, not just the rows on screen.
                for (int i = 0; i < adapterFolderFile.getCount(); i++) {
                    mListView.setItemChecked(i, manager.valueAt(0));
                }
            }
        }
    };

    /**
     * Hides the keyboard using the search cancel button's window token.
     */
    public void hideSoftInputFromWindow() {
        imm.hideSoftInputFromWindow(mBtnEditSearchCancel.getWindowToken(), 0);
    }

    /**
     * Keeps the Add label's color in line with the button: the state-list color when enabled, a
     * fixed grey rgb(180, 180, 180) when disabled. The update is posted with runOnUiThread and
     * skipped when the fragment is detached.
     */
    public void getEnabledMode() {
        if (getActivity() != null) {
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
     * Shows the loading overlay until bProgressDisable is set, then hides it; it does nothing when
     * detached or before the view exists.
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
     * Draws the current bAddMode. Turning it on shows the edit bar in multiple-choice mode;
     * turning it off hides the bar, unchecks all rows, disables Add and empties the selection
     * manager.
     */
    public void getAddMode() {
        if (bAddMode) {
            mBtnNaviRight2.setSelected(bAddMode);
            mBtnEditModeSelectAll.setSelected(bSelectedAll);
            mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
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
                    // Reset the choice mode once the pending list work has finished
                    mListView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
                }
            });
            mBtnEditModeADD.setEnabled(false);
            getEnabledMode();
            SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
            SelectedItemDataManagerBrowser.getInstance().removeAllData();
        }
    }

    /**
     * Flips bAddMode and then redraws. Callers that mean to enter add mode set bAddMode to false
     * first, so the flip always lands on true.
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
     * Stores the query for the task and starts it on the thread pool on API 11 and up; the Boolean
     * argument is not read by doInBackground.
     */
    private void showList(String _titlename, String _where, String[] _whereVal) {
        titlename = _titlename;
        where = _where;
        whereVal = _whereVal;

        asyncFolderUpdate = new FolderUpdateAsyncTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            asyncFolderUpdate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
        else
            asyncFolderUpdate.execute(true);
    }

    /**
     * Loads the matching songs off the main thread and hands them to the UI one row at a time.
     */
    private class FolderUpdateAsyncTask extends AsyncTask<Boolean, AsyncTaskMessageUtil, Void> {
        /**
         * Checked before each row and in onProgressUpdate, so no rows are posted after a cancel
         * from onDestroy.
         */
        private boolean asyncCancel = false;
        /**
         * Set when the cursor is null or empty; onPostExecute then hides the spinner, because the
         * handler only does that when the last row arrives.
         */
        private boolean bNoRows = false;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Boolean... params) {
            String orderBy = null;

            // Track mode sorts by track number; otherwise by MediaStore's title sort key.
            if (bTrackNumber) {
                orderBy = MediaStore.Audio.Media.TRACK + " ASC";
            } else {
                orderBy = MediaStore.Audio.Media.TITLE_KEY;
            }

            String[] proj = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.TRACK};

            String[] proj3 = new String[]{MediaStore.Audio.Albums._ID,
                    MediaStore.Audio.Albums.ALBUM_ART, MediaStore.Audio.Albums.ALBUM};

            // Queries the external audio table using the selection given in the fragment
            // arguments.
            Cursor musicCursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj,
                    where, whereVal, orderBy);

            String musicID;
            String albumID;
            String musicTitle;
            String artist;
            String album;
            String albumarturi = null;
            String name;
            String duration;
            String size;
            int nTrackNumber;
            int tracknumberCol;
            String tracknumber;
            if (musicCursor != null && musicCursor.moveToFirst()) {
                int musicIDCol = musicCursor.getColumnIndex(MediaStore.Audio.Media._ID);
                int albumIDCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                int albumCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                int musicTitleCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                int singerCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                int nam = musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                int nDuration = musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                int _size = musicCursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
                tracknumberCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.TRACK);
                int displayTypeCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);
                do {
                    // Cancellation is checked once per row, so a cancel stops the loop at the next
                    // row.
                    if (asyncCancel)
                        return null;

                    musicID = musicCursor.getString(musicIDCol);
                    albumID = musicCursor.getString(albumIDCol);
                    album = musicCursor.getString(albumCol);
                    musicTitle = musicCursor.getString(musicTitleCol);
                    artist = musicCursor.getString(singerCol);
                    name = musicCursor.getString(nam);
                    duration = musicCursor.getString(nDuration);
                    size = musicCursor.getString(_size);
                    tracknumber = musicCursor.getString(tracknumberCol);
                    // A missing track value is treated as track 0.
                    if (tracknumber == null)
                        tracknumber = "0";
                    // A four-character track value drops its first character before parsing, so
                    // "1012" becomes 12; other values are parsed whole, so "7" stays 7.
                    if (tracknumber.length() == 4)
                        nTrackNumber = Integer.parseInt(tracknumber.substring(1));
                    else
                        nTrackNumber = Integer.parseInt(tracknumber);

                    // Takes the text after the last dot of the file path; files ending in dcf, in
                    // either case, get "dcf" as their display type in place of the stored MIME
                    // type.
                    int len = name.lastIndexOf('.');
                    String strExtName = name.substring(len + 1);
                    String displayType = null;

                    if (strExtName.equals("dcf") || strExtName.equals("DCF")) {
                        displayType = "dcf";
                    } else {
                        displayType = musicCursor.getString(displayTypeCol);
                    }

                    // Local names shadow the fragment's where and whereVal for this album-art
                    // lookup only.
                    String where = MediaStore.Audio.Albums.ALBUM + "=?";
                    String[] whereVal = {musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM))};
                    // One extra query per song looks up the album by name and keeps the ALBUM_ART
                    // value of the last matching row.
                    Cursor musicCursorAlbumArt = mContext.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, proj3, where, whereVal, null);

                    int albumartUriCol = musicCursorAlbumArt.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
                    if (musicCursorAlbumArt.moveToFirst()) {
                        do {
                            albumarturi = musicCursorAlbumArt.getString(albumartUriCol);
                        } while (musicCursorAlbumArt.moveToNext());
                    }
                    musicCursorAlbumArt.close();

                    // setAlbumArt receives the album id and setAlbumArtUri the looked-up art path;
                    // the URI is the file path, and the publisher field holds the display type.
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
                    // The raw duration in milliseconds is turned into a clock string by
                    // getDuration.
                    info.setDuration(getDuration(duration));
                    info.setFolderName(titlename);
                    info.setOriginalTrackNumber("" + nTrackNumber);
                    info.setSize(size);

                    // Position and count travel with every item so the handler can tell when the
                    // last row has arrived.
                    AsyncTaskMessageUtil msgUtil = new AsyncTaskMessageUtil();
                    msgUtil.setWhat(1);
                    msgUtil.setArg1(musicCursor.getPosition());
                    msgUtil.setArg2(musicCursor.getCount());
                    msgUtil.setContentItem(info);

                    // Hands the item to onProgressUpdate on the main thread.
                    publishProgress(msgUtil);
                } while (musicCursor.moveToNext());
            } else {
                bNoRows = true;
            }
            if (musicCursor != null)
                musicCursor.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Only an empty result finishes the UI here; a non-empty load is finished by the
            // handler on its last row.
            if (bNoRows) {
                bProgressDisable = true;
                getProgress();
                if (mLayoutSearch != null)
                    getSearchMode();
            }
        }

        @Override
        protected void onProgressUpdate(AsyncTaskMessageUtil... values) {
            // Each item is copied into a Message and sent to whichever instance currently owns the
            // static handler.
            if (values != null && !asyncCancel) {
                /* 메인스레드로 전달한다. */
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
         * Marks the task cancelled and sets the spinner flag, but does not call getProgress, so
         * the overlay changes on its next redraw.
         */
        protected void onCancelled() {
            super.onCancelled();
            asyncCancel = true;
            bProgressDisable = true;
        }
    }

    /**
     * Turns a millisecond string into a clock string: 3723000 gives 3723 s, so hour 1, min 2, sec
     * 3 and " 1:02:03" (the hour is space-padded by %2d); 185000 gives "00:03:05"; null, "" or "0"
     * gives "00:00:00".
     */
    public String getDuration(String duration) {
        String s = "00:00:00";
        if (duration != null && !duration.equals("") && !duration.equals("0")) {
            int sec = Integer.parseInt(duration);
            sec = sec / 1000;
            int hour = sec / 60 / 60;
            int min = (sec / 60) % 60;
            sec = sec % 60;
            sec = sec % 60;
            String str = null;
            if (hour > 0) {
                str = String.format("%2d:%02d:%02d", hour, min, sec);
            } else {
                str = String.format("00:%02d:%02d", min, sec);
            }
            s = str;
        }
        return s;
    }

    /**
     * The argument is a count of added items, not a title. It asks the playlist library page to
     * refresh, then shows a centered custom toast reading the count in quotes followed by the
     * added-song text.
     */
    public void setToastView(int title) {
        if (PlaylistMainViewController.mMainHandler != null) {
            PlaylistMainViewController.mMainHandler.sendEmptyMessage(PlaylistMainViewController.PAGE_PLAYLIST_DBLIBRARY_REFRESH);
        }

        // customtoastview
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.customtoastview, null);
        TextView text = (TextView) customView.findViewById(R.id.txt_toast);
        text.setTypeface(MainActivity.SYSTEM_FONT);
        text.setText("\"" + title + "\" " + getString(R.string.added_song));
        Toast toast = new Toast(getActivity());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(customView);
        toast.show();
    }

    /**
     * Destination chooser: three buttons labeled from ExportOption entries 0, 1 and 2 lead to an
     * existing playlist, a new playlist or the play queue, and Cancel clears both add flags.
     */
    private void showPlaylistAdd() {
        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        final AlertDialog AD = ADB.create();

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);

        TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
        Button existPlaylistBtn = (Button) customView.findViewById(R.id.dialog_list_btn_exist_playlist);
        Button newPlaylistBtn = (Button) customView.findViewById(R.id.dialog_list_btn_new_playlist);
        // 재생목록에 담기를 추가 한다.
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

        existPlaylistBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopupExportToExistPlaylist(AD);
            }
        });

        newPlaylistBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopupExportToNewPlayList(AD);
            }
        });

        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                bAddMode = false;
                bQueuePlaylistAddMode = false;
                AD.dismiss();
            }
        });

        queuePlaylistBtn.setVisibility(View.VISIBLE);
        queuePlaylistBtn.setText(ExportOption.toArray(getActivity())[2]);

        queuePlaylistBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The queue choice sets the queue flag, then enters add mode by resetting bAddMode
                // to false before setAddMode flips it.
                bQueuePlaylistAddMode = true;
                mBtnNaviRight2.setSelected(true);
                bAddMode = false;
                setAddMode();
                AD.dismiss();
            }
        });

        // The content view is set after show so it replaces the default layout that AlertDialog
        // installs when it is first shown.
        AD.show();
        AD.setCanceledOnTouchOutside(false);
        AD.setContentView(customView);
    }

    /**
     * Closes the chooser and loads the saved playlists. With none, it shows a notice with a single
     * OK button; otherwise it lists their names, and tapping one makes it the target and enters
     * add mode.
     */
    private void showPopupExportToExistPlaylist(DialogInterface dialog) {
        dialog.dismiss();

        final ArrayList<PlaylistDBInfo> arrPlaylist = MainActivity.mconnectDB.getPlaylist();

        // Clearing the target first means that cancelling this dialog leaves no playlist selected.
        selectPlaylistName = null;

        if (arrPlaylist == null || (arrPlaylist != null && arrPlaylist.size() == 0)) {
            AlertDialog.Builder Ad = new AlertDialog.Builder(getActivity());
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
                public void onClick(View v)//positive
                {
                    bAddMode = false;
                    NewAlert.dismiss();
                }
            });

            NewAlert.show();
            NewAlert.setContentView(customView);
            NewAlert.setCanceledOnTouchOutside(false);
            return;
        }

        final ArrayList<String> arrListTitle = new ArrayList<String>();

        for (int i = 0; i < arrPlaylist.size(); i++) {
            String cell = arrPlaylist.get(i).objectName;
            arrListTitle.add(cell);
        }

        final AlertDialog AD = new AlertDialog.Builder(getActivity()).create();

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);

        TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
        titleTextView.setText(R.string.ExportToExistPlaylistTitle);
        Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);

        titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
        cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);

        ListView listView = (ListView) customView.findViewById(R.id.dialog_list_listview);
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.layout_playlist_list_item_text, R.id.playlist_item_txt, arrListTitle));
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View currentView, int position, long lposition) {
                // The position indexes arrListTitle, which was built in the same order as
                // arrPlaylist.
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
    }

    /**
     * Asks for a new playlist name. The keyboard Done action and the positive button do the same
     * work: a created playlist becomes the target and add mode starts, a name that already exists
     * shows a notice, and an empty name asks for one.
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

        input.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Editable E = input.getText();
                    String UserInputString = E.toString();
                    if (!UserInputString.equals("") && UserInputString != null) {

                        // createPlaylistWithName returning false is taken to mean the name already
                        // exists.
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
                // Returning false lets the editor also run its default handling of the action.
                return false;
            }
        });

        positiveButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v)//positive
            {
                Editable E = input.getText();
                String UserInputString = E.toString();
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
        });

        negativeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v)//negative
            {
                bAddMode = false;
                AD.dismiss();
            }
        });

        AD.show();
        AD.setContentView(customView);
        AD.setCanceledOnTouchOutside(false);
        // Clearing these window flags lets the dialog's EditText take focus and receive keyboard
        // input; the keyboard is then forced visible.
        AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Notice dialog built on the common list layout: it shows the message view and relabels its
     * cancel button OK, which only dismisses.
     */
    public void setTitleMessageDialog(int title, int message) {
        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        final AlertDialog AD = ADB.create();

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);

        TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
        TextView messageTextView = (TextView) customView.findViewById(R.id.dialog_list_message);
        messageTextView.setVisibility(TextView.VISIBLE);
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
     * Same notice dialog as setTitleMessageDialog but with a title only and no message line.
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
