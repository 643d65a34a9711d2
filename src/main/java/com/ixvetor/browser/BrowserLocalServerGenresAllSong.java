/*
 * Lists the songs of one media-store genre and lets the user play one or add a selection to a
 * playlist or the play queue. onCreate reads the title and genre path segment from the arguments
 * and starts FolderUpdateAsyncTask. The task queries the genre's members and looks up album art
 * for each row. It then publishes one ContentItem per row, which onProgressUpdate forwards as a
 * what=1 message to the static handler installed in onCreateView. That handler appends each row,
 * and after the last row it sorts by title, rebuilds the adapter and hides the spinner. Add mode
 * is driven by the static bAddMode flag, setAddMode/getAddMode, the destination dialogs that set
 * selectPlaylistName or bQueuePlaylistAddMode, and the Add button that sends the checked rows
 * there.
 */
package com.ixvetor.browser;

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

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class BrowserLocalServerGenresAllSong extends Fragment {

    public static final String TAG = "BrowserLocalFolderAllSong";
    /**
     * Static, so the loader can reach whichever instance most recently ran onCreateView; each
     * onCreateView replaces it. Loaded rows arrive here with what=1, arg1 set to the cursor
     * position and arg2 to the row count.
     */
    public static Handler mBrowserLocalFolderHandler		 = null;
    /**
     * Shared by every instance and true while the list is in multi-select add mode. onCreate
     * resets it to false. The dialogs set it to false just before calling setAddMode, so the
     * toggle there lands on true.
     */
    public static boolean bAddMode = false;

    /**
     * Compares titles with the default-locale Collator, so order follows locale rules rather than
     * raw character codes. It is applied once, after the last row has arrived.
     */
    private static final Comparator<ContentItem> myComparator = new Comparator<ContentItem>() {
        private final Collator collator = Collator.getInstance();
        @Override
        public int compare(ContentItem object1, ContentItem object2) {
            return collator.compare(object1.getTitle(), object2.getTitle());
        }
    };

    private View mBtnEditModeSelectAll;
    private Button mBtnNaviLeft;
    private Button mBtnNaviRight1;

    private Context mContext								= null;
    /**
     * Wraps mItems and backs the list view and the search filter. When loading finishes it is
     * replaced by a new adapter over the same, now sorted, list.
     */
    private BrowserLocalServerGenresAllSongAdapter adapterFolderFile	= null;
    /**
     * Grows one row at a time on the main thread through the handler. On a tap in normal mode the
     * whole list is handed to the play queue.
     */
    private ArrayList<ContentItem> mItems					= null;
    private Button mBtnNaviRight2						= null;
    private TextView mTxtNaviTitle						= null;
    private IndexableListView mListView					= null;
    /**
     * Kept so onDestroy and the back button can stop a load that is still running.
     */
    private FolderUpdateAsyncTask	asyncFolderUpdate	= null;
    private View mBtnEditModeADD							= null;
    private LinearLayout mLayoutTopEditMode				= null;
    private TextView mBtnEditModeAdd_txt					= null;
    /**
     * Path segment that the loader inserts between the external genres URI and "/members"; it
     * comes from the "where" argument.
     */
    private String where							= "";
    private String whereVal[]						= null;
    /**
     * Copied into every loaded item as its folder name.
     */
    private String titlename 						= "";
    /**
     * Shown in the navigation bar title; taken from the "titlename" argument.
     */
    private String strTitle 						= "";
    private ContentResolver resolver                = null;
    /**
     * True when the destination dialog chose the queue. It decides whether the Add button posts
     * the selection to the queue handler or writes it to selectPlaylistName.
     */
    private boolean bQueuePlaylistAddMode			= false;
    /**
     * Mirrors the select-all button's selected state between getAddMode calls.
     */
    private boolean bSelectedAll					= false;
    private ViewGroup mViewGroup 						= null;
    private FrameLayout mProgressLoading				= null;
    /**
     * Once true, getProgress hides the spinner. It is set when the last row arrives, when the
     * query yields no rows, or when the task is cancelled.
     */
    private boolean bProgressDisable					= false;
    private FrameLayout mLayoutSearch					= null;
    private EditText mEditSearch						= null;
    private Button mBtnEditSearchCancel				= null;
    private InputMethodManager imm 						= null;
    /**
     * Target playlist for the Add button outside queue mode. It is reset to null each time the
     * existing-playlist picker opens, and set by picking a playlist or creating a new one.
     */
    private String selectPlaylistName					= null;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        strTitle 				= "";
        where 				= "";
        whereVal			= null;
        titlename 			= "";
        bAddMode			= false;
        bQueuePlaylistAddMode = false;
        bProgressDisable		= false;
        selectPlaylistName	= null;
        mContext 			= getActivity();
        resolver = mContext.getContentResolver();
        mItems = new ArrayList<ContentItem>();
        // Created here rather than in onCreateView so that onCreateView can attach it and the
        // handler can fill the same list.
        adapterFolderFile = new BrowserLocalServerGenresAllSongAdapter(mContext, mItems);
        Bundle bundle = getArguments();

        if(bundle != null){
            strTitle = bundle.getString("titlename");
            // Loading starts before the view is inflated. Rows only reach the list through the
            // handler that onCreateView installs.
            showList(bundle.getString("titlename"), bundle.getString("where"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mViewGroup = (ViewGroup) inflater.inflate(R.layout.browserserverindexlistview, container, false);
        mBtnNaviLeft 			= (Button) mViewGroup.findViewById(R.id.btn_left_navibar);
        mBtnNaviRight1			= (Button) mViewGroup.findViewById(R.id.btn_right1_navibar);
        mBtnNaviRight2			= (Button) mViewGroup.findViewById(R.id.btn_right2_navibar);
        mTxtNaviTitle 			= (TextView) mViewGroup.findViewById(R.id.txt_center_navibar);
        mListView 				= (IndexableListView) mViewGroup.findViewById(R.id.section_list_view);
        mBtnEditModeSelectAll	= mViewGroup.findViewById(R.id.btn_browser_selectall);
        mBtnEditModeADD			= mViewGroup.findViewById(R.id.btn_browser_add);
        mLayoutTopEditMode		= (LinearLayout)mViewGroup.findViewById(R.id.linearLayout2);
        mProgressLoading		= (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);
        mBtnEditModeAdd_txt		= (TextView) mViewGroup.findViewById(R.id.btn_browser_add_txt);
        mLayoutSearch			= (FrameLayout) mViewGroup.findViewById(R.id.layout_search);
        mEditSearch				= (EditText) mViewGroup.findViewById(R.id.edit_search_query);
        mBtnEditSearchCancel	= (Button) mViewGroup.findViewById(R.id.btn_searchcancel);
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        mListView.setAdapter(adapterFolderFile);
        mListView.setOnItemClickListener(onItemClickListener);

        mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
        mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_listadd);
        mTxtNaviTitle.setText(strTitle);
        mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);

        // Only the second right button is used here; it toggles add mode or opens the destination
        // dialog.
        mBtnNaviRight1.setVisibility(View.GONE);
        mBtnNaviRight2.setVisibility(View.VISIBLE);

        mBtnNaviLeft.setOnClickListener(onNaviLeftClickListener);
        mBtnNaviRight2.setOnClickListener(onRightClickListener);
        mBtnEditModeSelectAll.setOnClickListener(onSelectAllClickListener);
        mBtnEditModeADD.setOnClickListener(onAddClickListener);
        mListView.setFastScrollEnabled(false);
        // Add starts disabled until a row is checked. getEnabledMode is needed after every
        // setEnabled here, because the label colour is set separately from the button state.
        mBtnEditModeADD.setEnabled(false);
        getEnabledMode();
        // Only what==1 messages that carry an item are handled. Each row is appended and the
        // adapter notified, so the list grows while loading runs.
        mBrowserLocalFolderHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                if (msg.what == 1) {
                    if(msg.obj != null) {
                        ContentItem info = (ContentItem)msg.obj;
                        mItems.add(info);
                        adapterFolderFile.notifyDataSetChanged();
                        // Cursor positions run from 0 to count-1, so the final row is recognised
                        // by arg1 == arg2-1. For example, with 5 rows this fires when arg1 is 4.
                        if(msg.arg1 == msg.arg2-1){
                            mBtnNaviRight2.setVisibility(View.VISIBLE);
                            Collections.sort(mItems, myComparator);
                            // After sorting, a fresh adapter over the same list is built. It is
                            // attached only while the fragment still has an activity.
                            adapterFolderFile = new BrowserLocalServerGenresAllSongAdapter(mContext, mItems);
                            if(getActivity()!=null){
                                mListView.setAdapter(adapterFolderFile);
                            }
                            // Marks loading as finished, so this call and any later getProgress
                            // call hide the spinner.
                            bProgressDisable = true;
                            getProgress();
                        }
                    }
                }
            }
        };
        // Shows the spinner unless loading already finished before this view was created.
        getProgress();
        getAddMode();
        getSearchMode();

        return mViewGroup;
    }

    /**
     * Shows the search bar whether or not rows have arrived yet. It then attaches a watcher that
     * filters the adapter on every edit and a cancel button that empties the query. It does
     * nothing while the fragment is detached.
     */
    public void getSearchMode(){
        if(getActivity()!=null){
            if(mItems != null){
                if( mItems.size() > 0){
                    mLayoutSearch.setVisibility(View.VISIBLE);
                }
            }
            mLayoutSearch.setVisibility(View.VISIBLE);
            mEditSearch.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                // Runs after each edit. The query is lowercased with the default locale and passed
                // to the adapter's filter. An empty query hides the cancel button and the
                // keyboard; any other text shows the cancel button.
                public void afterTextChanged(Editable s) {
                    if(getActivity()!=null){
                        String text = mEditSearch.getText().toString().toLowerCase(Locale.getDefault());
                        adapterFolderFile.filter(text);

                        if(text==null||text.length()==0){
                            mBtnEditSearchCancel.setVisibility(View.GONE);
                            imm.hideSoftInputFromWindow(mEditSearch.getWindowToken(), 0);
                        }else{
                            mBtnEditSearchCancel.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            // Clearing the text triggers afterTextChanged with an empty query, which resets the
            // filter and hides the cancel button.
            mBtnEditSearchCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mEditSearch.getText().clear();
                    imm.hideSoftInputFromWindow(mBtnEditSearchCancel.getWindowToken(), 0);
                }
            });
        }
    }
    /**
     * Closes the keyboard using the cancel button's window token. It is called before playback
     * starts and before going back.
     */
    public void hideSoftInputFromWindow(){
        imm.hideSoftInputFromWindow(mBtnEditSearchCancel.getWindowToken(), 0);
    }

    /**
     * Colours the Add label from the Add button's enabled flag: the clickable colour-state list
     * when enabled, fixed grey rgb(180,180,180) when disabled. The work goes through
     * runOnUiThread, and nothing happens while detached.
     */
    public void getEnabledMode(){
        if(getActivity()!=null){
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if(mBtnEditModeADD.isEnabled()){
                        mBtnEditModeAdd_txt.setTextColor(mBtnEditModeAdd_txt.getResources().getColorStateList(R.drawable.drawable_click_editmenu_fontcolor));
                    }else{
                        mBtnEditModeAdd_txt.setTextColor(Color.rgb(180, 180, 180));
                    }
                }
            });
        }
    }
    /**
     * Shows or hides the spinner according to bProgressDisable. The change is posted with
     * runOnUiThread because doInBackground also calls this from a worker thread. Nothing happens
     * while detached or before the view exists.
     */
    public void getProgress(){
        if(getActivity()!=null){
            if(bProgressDisable){
                if(mProgressLoading!=null){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressLoading.setVisibility(View.GONE);
                        }
                    });
                }
            }else{
                if(mProgressLoading!=null){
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
        if(asyncFolderUpdate!=null && asyncFolderUpdate.getStatus() == AsyncTask.Status.RUNNING){
            // The flag is set as well as calling cancel(true), because doInBackground and
            // onProgressUpdate test asyncCancel rather than isCancelled.
            asyncFolderUpdate.asyncCancel = true;
            asyncFolderUpdate.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Applies the current bAddMode to the view without changing it. On entry it switches to
     * multiple choice, shows the top edit bar and syncs the selected state of the toggle and
     * select-all buttons. On exit it hides the bar, clears the checks and disables Add. It also
     * empties the shared selection store.
     */
    public void getAddMode(){
        if(bAddMode){
            mBtnNaviRight2.setSelected(bAddMode);
            mBtnEditModeSelectAll.setSelected(bSelectedAll);
            mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            mLayoutTopEditMode.setVisibility(View.VISIBLE);
        }else{
            mLayoutTopEditMode.setVisibility(View.GONE);
            mBtnEditModeSelectAll.setSelected(bSelectedAll);
            mBtnNaviRight2.setSelected(bAddMode);
            mListView.clearChoices();
            // setItemChecked takes adapter positions, so this unchecks positions 0 up to the
            // visible child count minus one, after clearChoices has already dropped all checks.
            for(int i = 0; i < mListView.getChildCount(); i++){
                mListView.setItemChecked(i,false);
            }
            // The switch to no-choice mode is posted, so it runs on the list's thread after this
            // call has returned.
            mListView.post(new Runnable() {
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
     * Flips bAddMode, applies it through getAddMode and refreshes the rows so the adapter can
     * redraw its check state. Callers that want to enter add mode set bAddMode to false first, and
     * callers leaving it rely on it being true.
     */
    public void setAddMode(){
        bAddMode = !bAddMode;
        if(bAddMode){
            getAddMode();
            if(adapterFolderFile!= null) {
                adapterFolderFile.notifyDataSetChanged();
            }
        }else{
            getAddMode();
            if(adapterFolderFile!= null) {
                adapterFolderFile.notifyDataSetChanged();
            }
        }
    }

    /**
     * Stores the title and genre segment the loader reads, then starts the loader. From API 11 on
     * it runs on the thread-pool executor instead of the default serial one, so it does not wait
     * behind other AsyncTasks; older releases use execute().
     */
    private void showList(String _titlename, String _where){

        titlename = _titlename;
        where = _where;
        asyncFolderUpdate = new FolderUpdateAsyncTask();
        if (Build.VERSION.SDK_INT >= 11) {
            asyncFolderUpdate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[] { true });
        }
        else {
            asyncFolderUpdate.execute(new Boolean[] { true });
        }
    }

    /**
     * Collects the checked rows and sends them to their destination. It does nothing if no
     * position is checked. Afterwards it clears the checks and the shared selection, deselects the
     * toggle and calls setAddMode to leave add mode.
     */
    private OnClickListener onAddClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ArrayList<ContentItem> arrSelectedItem = new ArrayList<ContentItem>();
            ArrayList<ContentItem> arrUser = new ArrayList<ContentItem>();
            SparseBooleanArray sba = mListView.getCheckedItemPositions();
            if (sba != null && sba.size() != 0) {
                int idx = 0;
                if(sba.keyAt(0) == 0) {
                    idx = 0;
                }
                // Only entries whose value is true are taken; false entries are positions that
                // were unchecked. For example, keys {1,3,4} with values {true,false,true} yield
                // the items at adapter positions 1 and 4, in key order.
                for (; idx <sba.size(); idx++){
                    int nDataIdx = sba.keyAt(idx);
                    boolean bSelected = sba.valueAt(idx);
                    if(bSelected) {
                        ContentItem userContent = adapterFolderFile.getItem(nDataIdx);
                        arrSelectedItem.add(userContent);
                    }
                }
                // arrUser is a second list holding the same items in the same order; it is what
                // gets sent.
                for(int i = 0; i < arrSelectedItem.size(); i++) {
                    ContentItem userItem = arrSelectedItem.get(i);
                    arrUser.add(userItem);
                }
                // Queue branch: the list goes to the queue manager's handler as obj with
                // what=43520. The toast shows the count, and the queue flag is cleared so the next
                // add asks for a destination again.
                if (bQueuePlaylistAddMode) {
                    Message msg = new Message();
                    msg.what = 43520;
                    msg.obj = arrUser;
                    MainActivity.mQueueManager.mQueueManagerHandler.sendMessage(msg);
                    setToastView(arrUser.size());
                    mListView.clearChoices();
                    for(int i = 0; i < mListView.getChildCount(); i++){
                        mListView.setItemChecked(i,false);
                    }
                    SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
                    SelectedItemDataManagerBrowser.getInstance().removeAllData();
                    mBtnNaviRight2.setSelected(false);
                    setAddMode();
                    bQueuePlaylistAddMode = false;
                    adapterFolderFile.notifyDataSetChanged();
                } else {
                    // When no playlist has been chosen, nothing is written, but the selection is
                    // still cleared and add mode is toggled off. The toast appears only when the
                    // database call returns true.
                    if ( selectPlaylistName != null ) {
                        if(MainActivity.mconnectDB.addPlaylistWaitWithName(selectPlaylistName, arrUser) == true) {
                            setToastView(arrUser.size());
                        }
                    }
                    mListView.clearChoices();
                    for(int i = 0; i < mListView.getChildCount(); i++){
                        mListView.setItemChecked(i,false);
                    }
                    SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
                    SelectedItemDataManagerBrowser.getInstance().removeAllData();
                    mBtnNaviRight2.setSelected(false);
                    setAddMode();
                    adapterFolderFile.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * With at least one row, it passes the row count to the shared manager and applies the
     * negation of the manager's first flag to all rows. That value is read back into bSelectedAll
     * and the button state. Add is enabled only when the result is all-selected, and every adapter
     * position is then checked or unchecked to match. With no rows, Add is just disabled.
     */
    private OnClickListener onSelectAllClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(adapterFolderFile!= null && adapterFolderFile.getCount()!=0) {
                mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                SelectedItemDataManagerBrowser manager = SelectedItemDataManagerBrowser.getInstance();
                if (manager != null || adapterFolderFile != null || adapterFolderFile.getCount() > 0) {
                    manager.initSelectedItemData(adapterFolderFile.getCount());
                    if(adapterFolderFile!= null) {
                        adapterFolderFile.notifyDataSetChanged();
                    }
                    mBtnEditModeADD.setEnabled(false);
                    getEnabledMode();
                    // The first stored flag decides the direction: if it is false, everything is
                    // set to true, and if it is true, everything is cleared. Pressing twice
                    // therefore returns to the starting state.
                    manager.changeAllValueTo(!manager.valueAt(0));
                    bSelectedAll = manager.valueAt(0);
                    mBtnEditModeSelectAll.setSelected(bSelectedAll);
                    if(bSelectedAll){
                        mBtnEditModeADD.setEnabled(true);
                        getEnabledMode();
                    }
                    // Uses the manager's first flag after the change, so all positions end up in
                    // the same checked state.
                    for (int i = 0; i < adapterFolderFile.getCount(); i++) {
                        mListView.setItemChecked(i, manager.valueAt(0));
                    }
                }
            }else{
                mBtnEditModeADD.setEnabled(false);
                getEnabledMode();
            }
        }
    };

    /**
     * In add mode, each tap copies the list's checked state, position by position, into the shared
     * selection manager and enables Add when any position is checked. In normal mode it hides the
     * keyboard and hands the whole list to the queue with the tapped position as playIndex. It
     * then asks the main activity to set up the queue and start that item.
     */
    private OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(bAddMode){
                SelectedItemDataManagerBrowser manager = SelectedItemDataManagerBrowser.getInstance();
                if (manager != null || adapterFolderFile != null || adapterFolderFile.getCount() > 0) {
                    manager.initSelectedItemData(adapterFolderFile.getCount());
                    adapterFolderFile.notifyDataSetChanged();

                    SparseBooleanArray sba = mListView.getCheckedItemPositions();
                    if (sba != null) {
                        for(int i = 0; i < sba.size(); i++) {
                            int nDataIndex = sba.keyAt(i);
                            boolean bSelected = sba.valueAt(i);
                            if(bSelected) {
                                manager.setValue(nDataIndex, true);
                            }else{
                                manager.setValue(nDataIndex, false);
                            }
                        }
                        // Add is first disabled and then re-enabled at the first true entry, where
                        // return ends the scan. For example, entries {2:false, 5:true} enable Add
                        // when the second entry is reached.
                        mBtnEditModeADD.setEnabled(false);
                        getEnabledMode();
                        for(int idx = 0; idx < sba.size(); idx++) {
                            boolean bSelected = sba.valueAt(idx);
                            if(bSelected) {
                                mBtnEditModeADD.setEnabled(true);
                                getEnabledMode();
                                return;
                            }
                        }
                    }
                }else{
                    mBtnEditModeADD.setEnabled(false);
                    getEnabledMode();
                    SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
                    SelectedItemDataManagerBrowser.getInstance().removeAllData();
                }

            } else {
                hideSoftInputFromWindow();
                // playIndex and the queue data are set before either message is sent. Both
                // messages go to the same handler, so QUEUE_SETTING is handled before STARTPLAY.
                MainActivity.mQueueManager.playIndex = position;
                MainActivity.mQueueManager.setQueueDataAdd(mItems);
                MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);

                Message msg = new Message();
                msg.what = MainActivity.STARTPLAY;
                msg.obj = mItems.get(position);
                MainActivity.mMainHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Stops a running load, closes the keyboard and asks the main activity to show the previous
     * fragment.
     */
    private OnClickListener onNaviLeftClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(asyncFolderUpdate!=null && asyncFolderUpdate.getStatus() == AsyncTask.Status.RUNNING){
                asyncFolderUpdate.cancel(true);
            }
            hideSoftInputFromWindow();
            MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
        }
    };
    /**
     * In add mode this leaves it: it clears checks, the shared selection and the queue flag, then
     * setAddMode flips the flag to false. Otherwise it resets the queue and select-all flags and
     * opens the destination dialog; add mode only begins once a destination is chosen there.
     */
    private OnClickListener onRightClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (bAddMode) {
                mListView.clearChoices();
                for(int i = 0; i < mListView.getChildCount(); i++){
                    mListView.setItemChecked(i,false);
                }
                mListView.post(new Runnable() {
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
     * Reads one genre's members on a worker thread and publishes one AsyncTaskMessageUtil per row.
     * onProgressUpdate, on the main thread, turns each one into a what=1 message for the
     * fragment's static handler.
     */
    private class FolderUpdateAsyncTask extends AsyncTask<Boolean,AsyncTaskMessageUtil,Void> {
        /**
         * Tested before each row and before each forwarded update; set by onDestroy and
         * onCancelled.
         */
        private boolean asyncCancel = false;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Boolean... arg0) {

            // Builds the members URI of a single genre by appending the stored segment and
            // "/members" to the external genres URI.
            String playListRef = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI + "/" + where + "/members";
            Uri songUri = Uri.parse(playListRef);

            String proj[] = {
                    MediaStore.Audio.Genres.Members._ID,
                    MediaStore.Audio.Genres.Members.ALBUM_ID,
                    MediaStore.Audio.Genres.Members.ALBUM,
                    MediaStore.Audio.Genres.Members.TITLE,
                    MediaStore.Audio.Genres.Members.ARTIST,
                    MediaStore.Audio.Genres.Members.DURATION,
                    MediaStore.Audio.Genres.Members.MIME_TYPE,
                    MediaStore.Audio.Genres.Members.DATA,
                    MediaStore.Audio.Genres.Members.SIZE
            };

            String proj3[] = {
                    MediaStore.Audio.Albums._ID,
                    MediaStore.Audio.Albums.ALBUM_ART,
                    MediaStore.Audio.Albums.ALBUM
            };

            // Rows arrive sorted by display name; the handler later re-sorts the whole list by
            // title.
            String orderBy = MediaStore.Audio.Genres.Members.DISPLAY_NAME;

            // A null cursor or one with no rows takes the else branch, which marks loading
            // finished.
            Cursor musicCursor = resolver.query(songUri, proj, null, null, orderBy);
            if (musicCursor != null && musicCursor.moveToFirst()) {
                String albumarturi = null;
                String musicID;
                String albumID;
                String album;
                String musicTitle;
                String artist;
                String name;
                String size;
                String displayType;

                // Column indexes are looked up once, before the loop, and reused for every row.
                int musicIDCol 		= musicCursor.getColumnIndex(MediaStore.Audio.Genres.Members._ID);
                int albumIDCol 		= musicCursor.getColumnIndex(MediaStore.Audio.Genres.Members.ALBUM_ID);
                int albumCol 		= musicCursor.getColumnIndex(MediaStore.Audio.Genres.Members.ALBUM);
                int musicTitleCol 	= musicCursor.getColumnIndex(MediaStore.Audio.Genres.Members.TITLE);
                int singerCol 		= musicCursor.getColumnIndex(MediaStore.Audio.Genres.Members.ARTIST);
                int dataCol 		= musicCursor.getColumnIndex(MediaStore.Audio.Genres.Members.DATA);
                int sizeCol 		= musicCursor.getColumnIndex(MediaStore.Audio.Genres.Members.SIZE);

                int displayTypeCol = musicCursor.getColumnIndex(MediaStore.Audio.Genres.Members.MIME_TYPE);

                do {
                    // Lets a cancel stop the loop before the next row and its album lookup.
                    if(asyncCancel == true) return null;

                    musicID 		= musicCursor.getString(musicIDCol);
                    albumID			= musicCursor.getString(albumIDCol);
                    album	 		= musicCursor.getString(albumCol);
                    musicTitle 		= musicCursor.getString(musicTitleCol);
                    artist 			= musicCursor.getString(singerCol);
                    name 			= musicCursor.getString(dataCol);
                    size 			= musicCursor.getString(sizeCol);

                    // With no dot, lastIndexOf returns -1 and the whole path becomes the
                    // extension. For example, "a/b.mp3" gives "mp3" and "a/b.DCF" gives "DCF".
                    int len = name.lastIndexOf('.');
                    String strExtName = name.substring( len + 1 );

                    // Files with a .dcf extension are typed as "dcf" instead of their MIME type
                    if( strExtName.equals("dcf") || strExtName.equals("DCF") ){
                        displayType = "dcf";
                    } else {
                        displayType = musicCursor.getString(displayTypeCol);
                    }

                    // These locals shadow the fields of the same names. The selection matches
                    // album rows whose title equals this song's album title.
                    String where = MediaStore.Audio.Albums.ALBUM + "=?";


                    String[] whereVal = { musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM)) };

                    // One extra albums query is made per song. If several albums share the title,
                    // the art path from the last matching row is kept.
                    Cursor musicCursorAlbumArt = mContext.getContentResolver().query(
                            MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, proj3, where, whereVal, null);

                    int albumartUriCol = musicCursorAlbumArt.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
                    if (musicCursorAlbumArt.moveToFirst()) {
                        do {
                            albumarturi = musicCursorAlbumArt.getString(albumartUriCol);
                        } while (musicCursorAlbumArt.moveToNext());
                    }
                    musicCursorAlbumArt.close();

                    // The item takes the album id as its album art and the art path as its
                    // album-art URI. The display type goes into the publisher field, the file path
                    // into the URI and the genre title into the folder name.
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
                    info.setFolderName(titlename);
                    info.setSize(size);

                    AsyncTaskMessageUtil msgUtil = new AsyncTaskMessageUtil();
                    msgUtil.setWhat(1);
                    // arg1 is the cursor position and arg2 the total row count. The handler
                    // compares them to find the final row.
                    msgUtil.setArg1(musicCursor.getPosition());
                    msgUtil.setArg2(musicCursor.getCount());
                    msgUtil.setContentItem(info);
                    publishProgress(msgUtil);
                } while (musicCursor.moveToNext());

            } else {
                // The query returned nothing, so the spinner is hidden from this worker thread
                // through getProgress's runOnUiThread.
                bProgressDisable = true;
                getProgress();
            }
            if (musicCursor != null) {
                musicCursor.close();
            }
            return null;
        }

        /**
         * Runs on the main thread. Only the first value is forwarded, which is enough because each
         * publishProgress call passes exactly one. Updates that arrive after a cancel are dropped.
         */
        protected void onProgressUpdate(AsyncTaskMessageUtil...values) {
            if(values!=null){
                if(asyncCancel == true) return;
                AsyncTaskMessageUtil asyncUtil 	= new AsyncTaskMessageUtil(values[0]);
                Message msg = new Message();
                msg.what		= asyncUtil.getWhat();
                msg.arg1 	= asyncUtil.getArg1();
                msg.arg2 	= asyncUtil.getArg2();
                msg.obj			= asyncUtil.getContentItem();
                mBrowserLocalFolderHandler.sendMessage(msg);
            }
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
            asyncCancel= true;
            bProgressDisable = true;
        }
    }

    /**
     * Builds the "add to" dialog with existing-playlist, new-playlist, queue and cancel buttons;
     * the first three take their labels from ExportOption.toArray entries 0 to 2. The playlist
     * buttons pass this dialog on so it is dismissed before the next one opens. The queue button
     * sets the queue flag and enters add mode. Cancel clears both flags without touching the view.
     */
    private void showPlaylistAdd() {
        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        AlertDialog AD = ADB.create();

        LayoutInflater factory = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = factory.inflate(R.layout.layout_dialog_common_list, null);

        TextView titleTextView 		= (TextView)customView.findViewById(R.id.dialog_list_title);
        Button existPlaylistBtn     = (Button)customView.findViewById(R.id.dialog_list_btn_exist_playlist);
        Button newPlaylistBtn       = (Button)customView.findViewById(R.id.dialog_list_btn_new_playlist);
        Button queuePlaylistBtn       = (Button)customView.findViewById(R.id.dialog_list_btn_queue_playlist);
        Button cancelBtn			= (Button)customView.findViewById(R.id.dialog_list_btn_cancel);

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
            public void onClick(View view) {
                bQueuePlaylistAddMode = true;
                mBtnNaviRight2.setSelected(true);
                bAddMode = false;
                // bAddMode is forced to false first, so the toggle inside setAddMode turns add
                // mode on.
                setAddMode();
                AD.dismiss();
            }
        });

        // The custom layout is applied after show(), because the dialog installs its own content
        // when first shown, which would replace a view set earlier.
        AD.show();
        AD.setCanceledOnTouchOutside(false);
        AD.setContentView(customView);
    }

    /**
     * Dismisses the calling dialog, reads all playlists and clears any previous target. With no
     * playlists it shows a single-button notice. Otherwise it lists the playlist names, and
     * picking one makes it the target and enters add mode.
     */
    private void showPopupExportToExistPlaylist(DialogInterface dialog) {
        dialog.dismiss();
        ArrayList<PlaylistDBInfo> arrPlaylist = MainActivity.mconnectDB.getPlaylist();
        selectPlaylistName = null;
        if(arrPlaylist==null||arrPlaylist.size()==0){
            AlertDialog.Builder Ad = new AlertDialog.Builder(getActivity());
            final AlertDialog NewAlert = Ad.create();

            LayoutInflater factory = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = factory.inflate(R.layout.layout_dialog_exit, null);

            TextView titleTextView 		= (TextView)customView.findViewById(R.id.dialog_exit_title);
            Button positiveButton		= (Button)customView.findViewById(R.id.dialog_exit_btn_positive);
            Button negativeButton		= (Button)customView.findViewById(R.id.dialog_exit_btn_negative);

            positiveButton.setText(R.string.ok);
            titleTextView.setText(R.string.you_dont_have_any_playlist);
            // Only the OK button is used in this notice.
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

        } else {
            // Names are added in the same order as the playlists, so a tapped list position maps
            // straight back to its name.
            ArrayList<String> arrListTitle = new ArrayList<String>();
            for(int i=0;i<arrPlaylist.size();i++){
                String cell = arrPlaylist.get(i).objectName;
                arrListTitle.add(cell);
            }

            final AlertDialog AD = new AlertDialog.Builder(getActivity()).create();
            LayoutInflater factory = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = factory.inflate(R.layout.layout_dialog_common_list, null);

            TextView titleTextView 		= (TextView)customView.findViewById(R.id.dialog_list_title);
            titleTextView.setText(R.string.ExportToExistPlaylistTitle);

            Button cancelBtn 			= (Button)customView.findViewById(R.id.dialog_list_btn_cancel);

            titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
            cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);

            ListView listView			= (ListView)customView.findViewById(R.id.dialog_list_listview);
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.layout_playlist_list_item_text, R.id.playlist_item_txt, arrListTitle));

            listView.setOnItemClickListener(new OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View currentView, int position, long lposition) {
                    // Stores the chosen name for the Add button before add mode is turned on.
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
    }

    /**
     * Dismisses the calling dialog and asks for a new playlist name; the keyboard's Done action
     * and the positive button run the same steps. A name the database accepts becomes the target
     * and turns on add mode. A rejected name shows a duplicate-name notice, and empty input shows
     * a request to enter a name; both leave add mode off.
     */
    private void showPopupExportToNewPlayList(DialogInterface dialog) {
        dialog.dismiss();
        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        AlertDialog AD = ADB.create();

        LayoutInflater factory = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = factory.inflate(R.layout.layout_dialog_playlist, null);

        final EditText input		= (EditText)customView.findViewById(R.id.dialog_playlist_edittext);
        final Button positiveButton = (Button)customView.findViewById(R.id.dialog_playlist_btn_positive);
        Button negativeButton		= (Button)customView.findViewById(R.id.dialog_playlist_btn_negative);

        positiveButton.setTypeface(MainActivity.SYSTEM_FONT);
        negativeButton.setTypeface(MainActivity.SYSTEM_FONT);

        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    Editable E = input.getText();
                    String UserInputString = E.toString();
                    // Empty input is handled without calling the database.
                    if(!UserInputString.equals("") && UserInputString != null) {
                        if(MainActivity.mconnectDB.createPlaylistWithName(UserInputString) == true){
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
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });

        positiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable E = input.getText();
                String UserInputString = E.toString();
                if(!UserInputString.equals("") && UserInputString != null) {
                    if(MainActivity.mconnectDB.createPlaylistWithName(UserInputString) == true){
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

        // The window is made focusable for input methods and asked to show the keyboard at once,
        // so typing can start without first tapping the field.
        AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Shows a notice that reuses the common list layout: the title and message come from the given
     * string resources, and the cancel button is relabelled OK and only dismisses.
     */
    public void setTitleMessageDialog(int title, int message) {
        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        AlertDialog AD = ADB.create();

        LayoutInflater factory = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = factory.inflate(R.layout.layout_dialog_common_list, null);

        TextView titleTextView 		= (TextView)customView.findViewById(R.id.dialog_list_title);
        TextView messageTextView 	= (TextView)customView.findViewById(R.id.dialog_list_message);
        messageTextView.setVisibility(View.VISIBLE);
        Button cancelBtn 			= (Button)customView.findViewById(R.id.dialog_list_btn_cancel);
        cancelBtn.setText(R.string.ok);
        titleTextView.setText(title);
        messageTextView.setText(message);
        titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
        cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);
        messageTextView.setTypeface(MainActivity.SYSTEM_FONT);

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
     * The argument is the number of songs added. If the playlist page has a handler, it is first
     * asked to refresh its library list. Then a centred short custom toast shows the count in
     * quotes followed by the added-song text; for example, 3 gives "\"3\" " followed by that text.
     */
    public void setToastView(int title){
        if(PlaylistMainViewController.mMainHandler!=null){
            PlaylistMainViewController.mMainHandler.sendEmptyMessage(PlaylistMainViewController.PAGE_PLAYLIST_DBLIBRARY_REFRESH);
        }

        LayoutInflater factory 		= (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView 			= factory.inflate(R.layout.customtoastview, null);
        TextView text 				= (TextView)customView.findViewById(R.id.txt_toast);
        text.setText("\"" + title + "\" " + getString(R.string.added_song));
        text.setTypeface(MainActivity.SYSTEM_FONT);

        Toast toast = new Toast(getActivity());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(customView);
        toast.show();
    }

    /**
     * A variant of the notice with a title only: the message view stays hidden and the button is
     * relabelled OK.
     */
    public void setTitleDialog(int title) {
        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        AlertDialog AD = ADB.create();

        LayoutInflater factory = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = factory.inflate(R.layout.layout_dialog_common_list, null);

        TextView titleTextView 		= (TextView)customView.findViewById(R.id.dialog_list_title);
        Button cancelBtn 			= (Button)customView.findViewById(R.id.dialog_list_btn_cancel);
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
