/*
 * Lists every music track in the device's MediaStore and lets the user multi-select tracks to add
 * to a named playlist or the play queue. onCreate starts a background task that reads one row per
 * track, builds a ContentItem, and passes it through onProgressUpdate to mLocalAllserverHandler,
 * which appends it to mItems, the list backing the adapter. Selection is kept in two places that
 * must stay in step: the ListView's checked positions and the
 * SelectedItemDataManagerBrowserActivity singleton. Leaving the screen is requested by sending
 * FINISH or FINISH_LAST_CLEAR to MyPlaylistEdit.mMainHandler.
 */
package com.ixvetor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvovan.ContentItem;
import com.torvovan.DLog;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.SelectedItemDataManagerBrowserActivity;
import com.ixvetor.playlist.myplaylist.MyPlaylistEdit;
import com.ixvetor.util.AsyncTaskMessageUtil;
import com.mobeta.android.dslv.DragSortListView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;

public class BrowserLocalServerAllsongActivity extends Activity {
    public static final String TAG = "BrowserLocalServerAllsong";
	private Context mContext = null;
    /**
     * Rows shown by the list, in MediaStore title order; filled only on the UI thread by
     * mLocalAllserverHandler, one item per message, and shared by reference with the adapter
     * created in onCreate.
     */
    private ArrayList<ContentItem> mItems = null;
    private BrowserLocalServerAllsongActivityAdapter mLocalAllServerAdapter = null;

    private Button mBtnNaviLeft = null;
    private Button mBtnNaviRight1;
    private Button mBtnNaviRight2 = null;
    private TextView mTxtNaviTitle = null;
    private DragSortListView mListView = null;
    private View mBtnEditModeSelectAll;
    private View mBtnEditModeADD = null;
    private LinearLayout mLayoutTopEditMode = null;
    private FrameLayout mProgressLoading = null;
    private TextView mBtnEditModeAdd_txt = null;
    private ViewGroup mViewGroup = null;
    /**
     * Kept so the back and close buttons can cancel a load that is still running.
     */
    private AllsongAsyncTask allsongAsyncTask = null;

    /**
     * Chooses the add target: when true the add button sends the selection to the queue manager,
     * otherwise it is written to the playlist named by selectPlaylistName. onCreate sets it to
     * false and the add handler clears it after a queue add.
     */
    private boolean bQueuePlaylistAddMode = false;
    /**
     * Mirrors the first entry of the selection manager after a select-all click; getAddMode copies
     * it to the select-all button's selected state.
     */
    private boolean bSelectedAll = false;
    /**
     * When true getProgress hides the loading overlay; set once the last track arrives or the task
     * finishes.
     */
    private boolean bProgressDisable = false;
    /**
     * Playlist name from the launching Intent's "selectPlaylistName" extra; it stays null if the
     * extra or the Intent is absent, and then the add button writes nothing to the database.
     */
    private String selectPlaylistName = null;

    public static final int LOCALALLSERVER_NOTIFICATION = 43522;
    /**
     * The loading task sends each item through this field of the instance that started it.
     */
    public Handler mLocalAllserverHandler = null;
    /**
     * Static, so its value is shared by every instance of the activity; onCreate forces it to true
     * and setAddMode flips it.
     */
    public static boolean bAddMode = false;

    /**
     * While in add mode, rebuilds the selection manager from the list's checked positions after
     * each tap, then enables the add button if any position is still checked.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(bAddMode){
                SelectedItemDataManagerBrowserActivity manager = SelectedItemDataManagerBrowserActivity.getInstance();
                if(manager == null && mLocalAllServerAdapter == null && mLocalAllServerAdapter.getCount() <= 0){
                    mBtnEditModeADD.setEnabled(false);
                    getEnabledMode();
                    SelectedItemDataManagerBrowserActivity.getInstance().setAllValueToFalse();
                    SelectedItemDataManagerBrowserActivity.getInstance().removeAllData();
                }else{
                    // Resets the manager to one slot per row loaded so far before copying the
                    // checked state in, so its size follows the current row count.
                    manager.initSelectedItemData(mLocalAllServerAdapter.getCount());
                    mBtnEditModeSelectAll.setSelected(false);
                    mLocalAllServerAdapter.notifyDataSetChanged();

                    // The array also keeps positions that were checked and then unchecked, with
                    // value false, so each entry's value must be read and not only its key.
                    SparseBooleanArray sba = mListView.getCheckedItemPositions();

                    if(sba != null){
                        int nDataIndex = 0;
                        boolean bSelected = false;
                        for (int i = 0; i < sba.size(); i++) {
                            nDataIndex = sba.keyAt(i);
                            bSelected = sba.valueAt(i);
                            if(bSelected)
                                manager.setValue(nDataIndex, true);
                            else
                                manager.setValue(nDataIndex, false);
                        }

                        // The button is disabled first and re-enabled by the loop below on the
                        // first true entry; for example keys {2:false, 5:true} leave it enabled,
                        // while {2:false} leaves it disabled.
                        mBtnEditModeADD.setEnabled(false);
                        getEnabledMode();

                        // enable the add button if at least one item is checked
                        for(int idx=0;idx<sba.size();idx++){
                            bSelected = sba.valueAt(idx);
                            if(bSelected){
                                mBtnEditModeADD.setEnabled(true);
                                getEnabledMode();
                                break;
                            }
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browserlocalallserverallsongactivity);

        Intent intent = getIntent();
        if(intent != null){
            selectPlaylistName = intent.getStringExtra("selectPlaylistName");
        }

        // Registered in MyPlaylistEdit's list so that screen can reach this activity.
        MyPlaylistEdit.acList.add(this);

        // Each visit starts in add mode with nothing selected and the loading overlay visible.
        bAddMode = true;
        bQueuePlaylistAddMode = false;
        bSelectedAll = false;
        bProgressDisable = false;

        mContext = this;
        mItems = new ArrayList<ContentItem>();

        // The adapter holds the same mItems list, so appending to mItems and calling
        // notifyDataSetChanged is enough to show a new row.
        mLocalAllServerAdapter = new BrowserLocalServerAllsongActivityAdapter(mContext, mItems);
        // The loading task starts before mLocalAllserverHandler is assigned; this works because
        // onProgressUpdate runs on the UI thread, which cannot process it until onCreate has
        // returned and the handler exists.
        showList();

        mLocalAllserverHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Only what 0 with a ContentItem is handled. arg1 is the cursor position and arg2
                // the row count, so with 120 tracks the message whose arg1 is 119 is the last one
                // and hides the overlay.
                if(msg.what == 0 && msg.obj != null){
                    ContentItem info = (ContentItem)msg.obj;
                    mItems.add(info);
                    getFastScroll();
                    mLocalAllServerAdapter.notifyDataSetChanged();

                    // last item received: hide the loading indicator
                    if(msg.arg1 == msg.arg2-1){
                        bProgressDisable = true;
                        getProgress();
                    }
                }
            }
        };

        mBtnNaviLeft = (Button)findViewById(R.id.btn_left_navibar);
        mBtnNaviRight1 = (Button)findViewById(R.id.btn_right1_navibar);
        mBtnNaviRight2 = (Button)findViewById(R.id.btn_right2_navibar);
        mTxtNaviTitle = (TextView)findViewById(R.id.txt_center_navibar);

        mBtnEditModeSelectAll = findViewById(R.id.btn_browser_selectall);
        mBtnEditModeADD = findViewById(R.id.btn_browser_add);
        mLayoutTopEditMode = (LinearLayout)findViewById(R.id.linearLayout2);
        mProgressLoading = (FrameLayout)findViewById(R.id.progress_loading);
        mBtnEditModeAdd_txt = (TextView)findViewById(R.id.btn_browser_add_txt);

        // The list is found by android.R.id.list and used as a multi-choice list; its adapter is
        // set further down, after the listeners are wired.
        mListView = (DragSortListView)findViewById(android.R.id.list);

        mListView.setOnItemClickListener(onItemClickListener);
        getFastScroll();

        mListView.setFastScrollEnabled(false);


        mTxtNaviTitle.setText(R.string.all_song);
        mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);
        mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
        mBtnNaviRight1.setVisibility(View.GONE);
        mBtnNaviRight2.setVisibility(View.VISIBLE);
        mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_close);

        mBtnNaviLeft.setOnClickListener(onBackClickListener);
        mBtnNaviRight2.setOnClickListener(onNaviRightClickListener);
        mBtnEditModeSelectAll.setOnClickListener(onSelectAllClickListener);
        mBtnEditModeADD.setOnClickListener(onAddClickListener);

        mListView.setAdapter(mLocalAllServerAdapter);

        // Nothing is selected yet, so the add button starts disabled with a gray label;
        // getProgress shows the overlay because bProgressDisable is false, and getAddMode applies
        // add mode to the edit bar and the list.
        mBtnEditModeADD.setEnabled(false);
        getEnabledMode();
        getProgress();
        getAddMode();
    }


    /**
     * Keeps fast scroll turned off; called after each appended row and once during setup.
     */
    public void getFastScroll(){
        if(mListView != null && (mLocalAllServerAdapter != null || mLocalAllServerAdapter.getCount() != 0) )
        {
            mListView.setFastScrollEnabled(false);
        }
    }

    /**
     * Toggles every loaded row between all selected and none, keeping the manager, the list's
     * checks, the select-all button and the add button in step. With no rows loaded it only
     * disables the add button.
     */
    private View.OnClickListener onSelectAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mLocalAllServerAdapter == null || mLocalAllServerAdapter.getCount() == 0){
                mBtnEditModeADD.setEnabled(false);
                getEnabledMode();
                return;
            }

            // Multi-choice mode is needed for the setItemChecked calls below to record checks.
            mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            SelectedItemDataManagerBrowserActivity manager = SelectedItemDataManagerBrowserActivity.getInstance();
            mBtnEditModeADD.setEnabled(false);
            getEnabledMode();
            if(manager == null && mLocalAllServerAdapter == null && mLocalAllServerAdapter.getCount() <= 0){
                return;
            }

            // The manager is resized to the current row count before the toggle, so rows that
            // arrive later fall outside it until the next click.
            manager.initSelectedItemData(mLocalAllServerAdapter.getCount());
            if(mLocalAllServerAdapter != null){
                mLocalAllServerAdapter.notifyDataSetChanged();
            }
            // toggle: select all if the first item was unselected, otherwise deselect all
            manager.changeAllValueTo(!manager.valueAt(0));

            // Reading entry 0 back gives the new state for all rows: true means every row is now
            // selected and the add button is enabled; false leaves it disabled from above.
            bSelectedAll = manager.valueAt(0);
            mBtnEditModeSelectAll.setSelected(bSelectedAll);

            if(bSelectedAll){
                mBtnEditModeADD.setEnabled(true);
                getEnabledMode();
            }

            // Every row from 0 to count-1 gets the same checked value, so getCheckedItemPositions
            // in the add handler sees the whole selection.
            for(int i=0;i<mLocalAllServerAdapter.getCount();i++)
                mListView.setItemChecked(i, manager.valueAt(0));
        }
    };


    /**
     * Collects the checked rows' items, hands them to the queue or the named playlist, resets the
     * selection and leaves add mode, then asks MyPlaylistEdit to finish whether or not anything
     * was checked.
     */
    private View.OnClickListener onAddClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ArrayList<ContentItem> arrSelectedItem = new ArrayList<ContentItem>();
            ArrayList<ContentItem> arrUser = new ArrayList<ContentItem>();

            SparseBooleanArray sba = mListView.getCheckedItemPositions();
            if ((sba != null) && (sba.size() != 0)) {

                int nDataIdx = 0;
                boolean bSelected = false;

                if (sba.keyAt(0) == 0)
                    nDataIdx = 0;

                // Walks the sparse array of checked positions in key order and keeps rows whose
                // value is true; the keys are list positions, which are also indexes into the
                // adapter.
                for (int i = nDataIdx; i < sba.size(); i++) {
                    nDataIdx = sba.keyAt(i);
                    bSelected = sba.valueAt(i);
                    if (bSelected){
                        ContentItem userContent = mLocalAllServerAdapter.getItem(nDataIdx);
                        arrSelectedItem.add(userContent);
                    }
                }

                // arrUser is a second list holding the same items in the same order; it is the one
                // passed on.
                for(int i=0;i<arrSelectedItem.size();i++)
                {
                    ContentItem userItem  = arrSelectedItem.get(i);
                    arrUser.add(userItem);
                }

                if(bQueuePlaylistAddMode){
                    // hand the selected items to the queue manager
                    Message msg = new Message();
                    // The list travels as msg.obj to the queue manager's handler with what 43520;
                    // the toast count is taken before the selection is cleared.
                    msg.what = 43520;
                    msg.obj = arrUser;
                    MainActivity.mQueueManager.mQueueManagerHandler.sendMessage(msg);

                    setToastView(arrUser.size());

                    mListView.clearChoices();
                    for(int i=0;i<mListView.getChildCount();i++)
                        mListView.setItemChecked(i, false);
                    SelectedItemDataManagerBrowserActivity.getInstance().setAllValueToFalse();
                    SelectedItemDataManagerBrowserActivity.getInstance().removeAllData();
                    mBtnNaviRight2.setSelected(false);
                    // Flips the static bAddMode, which here turns add mode off; getAddMode then
                    // hides the bar and clears the checks and manager state again.
                    setAddMode();

                    bQueuePlaylistAddMode = false;
                    mLocalAllServerAdapter.notifyDataSetChanged();
                } else {
                    if(selectPlaylistName == null)
                    {
                        DLog.s("");
                    }
                    else
                    {
                        // The toast appears only when the database call returns true; the
                        // selection is reset either way.
                        if(  MainActivity.mconnectDB.addPlaylistWaitWithName(selectPlaylistName, arrUser) )
                        {
                            setToastView(arrUser.size());

                        }
                    }

                    mListView.clearChoices();
                    for(int i=0;i<mListView.getChildCount();i++)
                        mListView.setItemChecked(i, false);
                    SelectedItemDataManagerBrowserActivity.getInstance().setAllValueToFalse();
                    SelectedItemDataManagerBrowserActivity.getInstance().removeAllData();
                    mBtnNaviRight2.setSelected(false);
                    setAddMode();
                    mLocalAllServerAdapter.notifyDataSetChanged();
                }
            }
            // Sent after every add click, even when nothing was checked; the clicking thread then
            // sleeps 20 ms before FINISH is sent.
            MyPlaylistEdit.mMainHandler.sendEmptyMessage(0);

            try{Thread.sleep(20);}catch(Exception e){}
            MyPlaylistEdit.mMainHandler.sendEmptyMessage(MyPlaylistEdit.FINISH);
        }
    };

    /**
     * Stops a running load, clears every check and the manager's data, then asks MyPlaylistEdit to
     * finish with FINISH_LAST_CLEAR.
     */
    private View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // cancel(true) may interrupt the background thread and makes onCancelled run in place
            // of onPostExecute.
            if( allsongAsyncTask != null ){
                if(allsongAsyncTask.getStatus() == AsyncTask.Status.RUNNING){
                    allsongAsyncTask.cancel(true);
                }
            }

            mListView.clearChoices();
            // clearChoices has already dropped all checks; this loop also unchecks the rows
            // currently laid out, counted by getChildCount.
            for(int i=0;i<mListView.getChildCount();i++)
                mListView.setItemChecked(i, false);
            SelectedItemDataManagerBrowserActivity.getInstance().setAllValueToFalse();
            SelectedItemDataManagerBrowserActivity.getInstance().removeAllData();

            MyPlaylistEdit.mMainHandler.sendEmptyMessage(MyPlaylistEdit.FINISH_LAST_CLEAR);
        }
    };

    /**
     * Does the same cleanup as the back button but sends FINISH instead of FINISH_LAST_CLEAR.
     */
    private View.OnClickListener onNaviRightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if( allsongAsyncTask != null ){
                if(allsongAsyncTask.getStatus() == AsyncTask.Status.RUNNING){
                    allsongAsyncTask.cancel(true);
                }
            }

            mListView.clearChoices();
            for(int i=0;i<mListView.getChildCount();i++)
                mListView.setItemChecked(i, false);
            SelectedItemDataManagerBrowserActivity.getInstance().setAllValueToFalse();
            SelectedItemDataManagerBrowserActivity.getInstance().removeAllData();

            MyPlaylistEdit.mMainHandler.sendEmptyMessage(MyPlaylistEdit.FINISH);
        }
    };



    /**
     * Colors the add label from the add button's current enabled state, so it has to be called
     * after every setEnabled on that button. runOnUiThread lets it be called from any thread.
     * Enabled uses the click color state list, disabled a fixed gray of 180, 180, 180.
     */
    public void getEnabledMode(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mBtnEditModeADD.isEnabled()){
                    mBtnEditModeAdd_txt.setTextColor(mBtnEditModeAdd_txt.getResources().getColorStateList(R.drawable.drawable_click_editmenu_fontcolor));
                }else{
                    mBtnEditModeAdd_txt.setTextColor(Color.rgb(180, 180, 180));
                }
            }
        });
    }

    /**
     * Shows the loading overlay while bProgressDisable is false and hides it once it is true,
     * posting the change to the UI thread. onPostExecute calls it too, which covers a device with
     * no music, where no item message ever arrives.
     */
    public void getProgress(){
        if(bProgressDisable){
            if(mProgressLoading != null){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressLoading.setVisibility(View.GONE);
                    }
                });
            }
        }else{
            if(mProgressLoading != null){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressLoading.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    /**
     * Applies bAddMode to the screen. In add mode it shows the edit bar and turns on multi-choice;
     * otherwise it hides the bar, clears the checks, disables the add button and empties the
     * selection manager.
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
            for(int i=0;i<mListView.getChildCount();i++)
                mListView.setItemChecked(i, false);

            // The switch to no-choice mode is posted, so it runs after the current UI work, after
            // the checks above have been cleared.
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                }
            });

            mBtnEditModeADD.setEnabled(false);
            getEnabledMode();
            SelectedItemDataManagerBrowserActivity.getInstance().setAllValueToFalse();
            SelectedItemDataManagerBrowserActivity.getInstance().removeAllData();
        }
    }

    /**
     * Flips the static flag, applies it with getAddMode and redraws the rows; both branches run
     * the same steps, so two calls return to the starting mode.
     */
    public void setAddMode(){
        bAddMode = !bAddMode;
        if(bAddMode){
            getAddMode();
            if(mLocalAllServerAdapter != null)
                mLocalAllServerAdapter.notifyDataSetChanged();
        }else{
            getAddMode();
            if(mLocalAllServerAdapter != null)
                mLocalAllServerAdapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * From API 11 the task runs on the thread pool executor, so it does not wait behind other
     * AsyncTasks queued on the serial default executor; older platforms use execute.
     */
    private void showList(){
        allsongAsyncTask = new AllsongAsyncTask();
        if(Build.VERSION.SDK_INT >= 11){
            allsongAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[] {true});
        }else{
            allsongAsyncTask.execute(new Boolean[] {true});
        }
    }

    /**
     * Turns a millisecond string into H:MM:SS text. Null, empty or "0" gives "00:00:00". For
     * "245000", 245 s gives 0 h, 4 min, 5 s and "00:04:05"; for "3725000", 3725 s gives 1 h, 2
     * min, 5 s and " 1:02:05", since %2d pads the hour with a space. Non-numeric text makes
     * Integer.parseInt throw NumberFormatException.
     */
    public String getDuration(String duration){
        String time = "";

        if(duration == null || duration.equals("") || duration.equals("0")){
            time = "00:00:00";
            return time;
        }

        // Integer division drops the leftover milliseconds, so "245999" also shows 00:04:05.
        int nDur = Integer.parseInt(duration) / 1000;
        int nHour = (nDur / 60)/60;
        int nMin = (nDur / 60) % 60;
        int nSec = (nDur % 60) % 60;

        if(nHour > 0)
            time = String.format("%2d:%02d:%02d", nHour, nMin, nSec);
        else
            time = String.format("00:%02d:%02d", nMin, nSec);

        return time;
    }


    /**
     * Reads the MediaStore in doInBackground and hands each track to the UI thread through
     * publishProgress; it keeps no list of its own.
     */
    private class AllsongAsyncTask extends AsyncTask<Boolean, AsyncTaskMessageUtil, Void> {

        /**
         * Set by onCancelled and checked before each row and each forwarded update; once true, no
         * further rows reach the list.
         */
        private boolean asyncCancel = false;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Boolean... args) {
            // Only rows flagged as music are read, sorted by title, with the columns listed in
            // proj.
            String selection = MediaStore.Audio.AudioColumns.IS_MUSIC + " != 0";
            String[] proj = {
                    MediaStore.Audio.AudioColumns._ID, MediaStore.Audio.AudioColumns.ALBUM_ID,
                    MediaStore.Audio.AudioColumns.ALBUM, MediaStore.Audio.AudioColumns.TITLE,
                    MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.DURATION,
                    MediaStore.Audio.AudioColumns.MIME_TYPE, MediaStore.Audio.AudioColumns.DATA,
                    MediaStore.Audio.AudioColumns.YEAR, MediaStore.Audio.AudioColumns.SIZE};

            // Columns read from the albums table for the per-track album art lookup.
            String[] proj3 = {
                    MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART, MediaStore.Audio.Albums.ALBUM,};

            Cursor musicCursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj,
                    selection, null, MediaStore.Audio.Media.TITLE);

            // A null cursor or an empty result skips the loop; onPostExecute still hides the
            // overlay.
            if (musicCursor != null && musicCursor.moveToFirst()) {
                Cursor musicCursorAlbumArt = null;
                String albumarturi = null;

                int musicIDCol = musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID);
                int albumIDCol = musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID);
                int albumCol = musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM);
                int musicTitleCol = musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE);
                int singerCol = musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST);
                int nameCol = musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);

                int nDuration = musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION);
                int sizeCol = musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns.SIZE);

                int displayTypeCol = musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns.MIME_TYPE);

                do {
                    if( asyncCancel )
                        return null;

                    String musicID = musicCursor.getString(musicIDCol);
                    String albumID = musicCursor.getString(albumIDCol);
                    String album = musicCursor.getString(albumCol);
                    String musicTitle = musicCursor.getString(musicTitleCol);
                    String artist = musicCursor.getString(singerCol);
                    String name = musicCursor.getString(nameCol);
                    String duration = musicCursor.getString(nDuration);
                    String size = musicCursor.getString(sizeCol);

                    // DCF files are reported as "dcf" instead of their mime type
                    String displayType=null;
                    // The extension is the text after the last dot of the file path; with no dot,
                    // lastIndexOf gives -1 and the whole path is compared. Only "dcf" and "DCF"
                    // match exactly, so a path ending in ".Dcf" keeps its MIME type.
                    int len = name.lastIndexOf(".");
                    String strExtName = name.substring(len+1);
                    if ( (strExtName.equals("dcf")) || (strExtName.equals("DCF")) ){
                        displayType = "dcf";
                    } else {
                        displayType = musicCursor.getString(displayTypeCol);
                    }

                    // One extra query per track finds album rows with the same album name; if
                    // several match, the art path of the last row wins.
                    String where2 = MediaStore.Audio.Albums.ALBUM + "=?";
                    String[] whereVal2 = { musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM)) };
                    musicCursorAlbumArt = mContext.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, proj3, where2, whereVal2, null);
                    int albumartUriCol = musicCursorAlbumArt.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
                    if(musicCursorAlbumArt.moveToFirst())
                    {
                        do{
                            albumarturi = musicCursorAlbumArt.getString(albumartUriCol);
                        }while(musicCursorAlbumArt.moveToNext());
                    }
                    musicCursorAlbumArt.close();

                    ContentItem info = new ContentItem();
                    info.setLocalMode(1);
                    info.setItemClass(8);

                    info.setId(musicID);
                    info.setAlbum(album);
                    // setAlbumArt receives the album ID, while setAlbumArtUri receives the art
                    // path from the albums query.
                    info.setAlbumArt(albumID);
                    info.setAlbumArtUri(albumarturi);
                    info.setTitle(musicTitle);
                    info.setArtist(artist);
                    // The publisher field carries the display type, either "dcf" or the MIME type.
                    info.setPublisher(displayType);

                    info.setURI(name);
                    info.setDuration(getDuration(duration));
                    info.setSize(size);

                    AsyncTaskMessageUtil msgUtil = new AsyncTaskMessageUtil();
                    msgUtil.setWhat(0);
                    // arg1 is the zero-based cursor position and arg2 the total row count; the
                    // handler compares them to spot the last row.
                    msgUtil.setArg1(musicCursor.getPosition());
                    msgUtil.setArg2(musicCursor.getCount());
                    msgUtil.setContentItem(info);

                    publishProgress(msgUtil);

                } while (musicCursor.moveToNext());
            }
            if (musicCursor != null)
                musicCursor.close();

            return null;
        }

        @Override
        protected void onProgressUpdate( AsyncTaskMessageUtil... values ){
            // Only values[0] is used because each publishProgress call passes one object. Its data
            // is copied into a new Message, which mLocalAllserverHandler receives on a later pass
            // of the UI loop.
            if(values != null){
                if(asyncCancel)
                    return;

                AsyncTaskMessageUtil asyncUtil = new AsyncTaskMessageUtil(values[0]);

                Message msg = new Message();
                msg.what = asyncUtil.getWhat();
                msg.arg1 = asyncUtil.getArg1();
                msg.arg2 = asyncUtil.getArg2();
                msg.obj = asyncUtil.getContentItem();

                mLocalAllserverHandler.sendMessage(msg);
            }

        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs only when the task was not cancelled, and hides the overlay even if no item was
            // published.
            bProgressDisable = true;
            getProgress();
        }

        @Override
        protected void onCancelled() {
            // Stops any further updates from being forwarded and ends the row loop at its next
            // check.
            asyncCancel = true;
            super.onCancelled();
        }
    }

    /**
     * Shows a short centered toast from a custom layout whose text is the count in quotes followed
     * by the added_song string, for example "3" and then that text.
     */
    public void setToastView(int count){
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.customtoastview, null);

        TextView text = (TextView)customView.findViewById(R.id.txt_toast);
        text.setTypeface(MainActivity.SYSTEM_FONT);
        text.setText("\"" + count + "\" " + getString(R.string.added_song) );

        Toast toast = new Toast(BrowserLocalServerAllsongActivity.this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(customView);
        toast.show();
    }

    /**
     * Shows a one-button dialog with the given string resource as its title; the button is
     * relabelled OK and dismisses it. The custom layout is set after show, and tapping outside
     * does not close it.
     */
    public void setTitleDialog(int title){
        AlertDialog.Builder ADB = new AlertDialog.Builder(BrowserLocalServerAllsongActivity.this);
        final AlertDialog AD = ADB.create();

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);
        TextView titleTextView = (TextView)customView.findViewById(R.id.dialog_list_title);
        Button cancelBtn = (Button)customView.findViewById(R.id.dialog_list_btn_cancel);

        cancelBtn.setText(R.string.ok);

        titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
        cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);

        titleTextView.setText(title);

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

    private static final Comparator<ContentItem> myComparator = new Comparator<ContentItem>() {
        private final Collator collator = Collator.getInstance();
        @Override
        public int compare(ContentItem object1, ContentItem object2) {
            return collator.compare(object1.getTitle(), object2.getTitle());
        }

    };

}
