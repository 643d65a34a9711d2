/*
 * Shows a two-column grid of the device's videos that match a MediaStore selection passed in the
 * fragment arguments, and lets the user play one or add several to a playlist or the play queue. A
 * background task queries MediaStore and posts one row at a time to mMainHandler, which appends
 * each to arrItems and hides the loading view after the last row. A tap comes back to the same
 * handler and either starts playback of the whole list from that index or, in add mode, toggles
 * the row's position in the adapter's selection. The navigation button opens a chooser (existing
 * playlist, new playlist, queue), which sets selectPlaylistName or bQueuePlaylist and enters add
 * mode. The Add button then sends the selected items to the chosen target.
 */
package com.ixvetor.playlist.bookmark;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.ixvetor.browser.SortAdapter;
import com.ixvetor.playlist.PlaylistMainViewController;
import com.ixvetor.playlist.PlaylistSort;
import com.ixvetor.util.AsyncTaskMessageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment state lives in the fields below and is reset in onCreate, so a re-created fragment
 * starts with no items, no selection and the default sort.
 */
public class P_BrowserLocalFolderAllSong_V extends Fragment {
    /**
     * Half the screen width, set in onCreateView and used by onBindViewHolder as each cell's width
     * and as the base of its height.
     */
    int colWidth = 0;
    public static final String TAG = "P_BrowserLocalFolderAllSong_V";
    private Context mContext = null;
    private  BrowserLocalFolderAllSong_VAdapter adapter = null;
    /**
     * Rows in query order; adapter positions, selection keys and the play index sent to the queue
     * all index into this list, so it is cleared whenever a new query replaces it.
     */
    private ArrayList<ContentItem> arrItems = null;
    /**
     * Receives rows from the background task (what 1) and cell taps (what 2); what 3 toggles a
     * position without touching the Add button state.
     */
    public Handler mMainHandler = null;

    private Button mBtnNaviRight2 = null;
    private TextView mTxtNaviTitle = null;

    private FolderUpdateAsyncTask asyncFolderUpdate = null;
    private RecyclerView recyclerview = null;
    GridLayoutManager gridLayoutManager = null;

    private View mBtnEditModeADD = null;
    private TextView mBtnEditModeAdd_txt  = null;
    private LinearLayout mLayoutTopEditMode = null;

    /**
     * The selection and its arguments are kept so that a change of sort can rerun the same query
     * with only the order changed.
     */
    private String where = "";
    private String[] whereVal=null;
    private String titlename = "";
    private String strTitle = "";

    private ContentResolver resolver = null;

    /**
     * Flipped by the select-all button and reset to false each time the navigation add button is
     * pressed.
     */
    private boolean bSelectedAll = false;
    private ViewGroup mViewGroup = null;
    private FrameLayout mProgressLoading = null;
    /**
     * Read by mUIHandler: false shows the loading view, true hides it. Only onCreate sets it
     * false; the last row, onPostExecute and onCancelled set it true.
     */
    private boolean bProgressDisable = false;
    /**
     * When true the Add button hands the selection to the queue manager; when false it writes to
     * the playlist named by selectPlaylistName.
     */
    private boolean bQueuePlaylist = false;
    /**
     * Null means no playlist has been picked, in which case the Add button still leaves add mode
     * but writes nothing to the database.
     */
    private String selectPlaylistName = null;
    /**
     * Sort codes read by the background task: 5 sorts by title, 12 by date taken descending, any
     * other value by date taken ascending.
     */
    private int nSortMode = 0;

    private Button mBtnNaviLeft, mBtnNaviRight1;
    private View mBtnEditModeSelectAll;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 11 is the "date added ascending" entry of the sort dialog and falls into the ascending
        // branch of the query's order.
        nSortMode = 11;
        strTitle = "";
        where = "";
        whereVal = null;
        titlename = "";
        bProgressDisable = false;
        bQueuePlaylist = false;
        selectPlaylistName = null;
        mContext = getActivity();
        resolver = mContext.getContentResolver();
        arrItems = new ArrayList<ContentItem>();
        adapter = new BrowserLocalFolderAllSong_VAdapter();
        Bundle bundle = getArguments();
        if(bundle != null) {
            strTitle = bundle.getString("titlename");
            // The query starts before mMainHandler is assigned below, but its rows reach the
            // handler through onProgressUpdate, which AsyncTask runs on the main thread; that
            // cannot happen until this onCreate call has returned, so the handler exists by then.
            showList(bundle.getString("titlename"), bundle.getString("where"), bundle.getStringArray("whereArgs"));
        }

        mMainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Every case runs on the main thread, so arrItems and the adapter are only touched
                // here and never by the background task.
                switch(msg.what){
                    case 1:
                        if(msg.obj != null){
                            ContentItem info = (ContentItem) msg.obj;
                            arrItems.add(info);
                            // The whole grid is refreshed once per row, so with many rows the grid
                            // redraws as it fills.
                            adapter.notifyDataSetChanged();

                            // Rows arrive with arg1 as the 0-based cursor position and arg2 as the
                            // cursor count, so the last row is the one where arg1 equals arg2 - 1.
                            // For example, with 5 rows the last arrives as arg1 4 and arg2 5, and
                            // only then is the loading view hidden. If the query returns no rows,
                            // no type-1 message is sent, and onPostExecute hides it.
                            if(msg.arg1 == (msg.arg2 - 1)) {
                                mBtnNaviRight2.setVisibility(View.VISIBLE);
                                bProgressDisable = true;
                                getProgress();
                            }
                        }
                        break;
                    case 2:
                        // The same tap means two things: in add mode it toggles the row and the
                        // Add button is enabled exactly when at least one row stays selected;
                        // otherwise it plays.
                        if(adapter.isAddMode()){
                            toggleSelection(msg.arg1);
                            if (adapter.getSelectedItemCount() == 0) {
                                setEnabledMode(false);
                            }else{
                                setEnabledMode(true);
                            }
                        }else{
                            // The play index is set before the list is handed over, then three
                            // messages go to MainActivity in order: set up the queue, show the
                            // player, start playing the tapped item.
                            MainActivity.mQueueManager.playIndex = msg.arg1;
                            MainActivity.mQueueManager.setQueueDataAdd(arrItems);
                            MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
                            MainActivity.mMainHandler.sendEmptyMessage(MainActivity.SHOWVIEW_PLAYER);
                            Message msg2 = new Message();
                            msg2.what = MainActivity.STARTPLAY;
                            msg2.obj = arrItems.get(msg.arg1);
                            MainActivity.mMainHandler.sendMessage(msg2);
                        }
                        break;
                    case 3:
                        toggleSelection(msg.arg1);
                        break;

                }
            }
        };
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Looks up the navigation bar, edit bar and loading views from the inflated layout; the
        // listeners set at the end of this method depend on all of them being found.
        mViewGroup = (ViewGroup)inflater.inflate(R.layout.browserserverindex_recyclerview, container, false);
        mBtnNaviLeft = (Button) mViewGroup.findViewById(R.id.btn_left_navibar);
        mBtnNaviRight1 = (Button) mViewGroup.findViewById(R.id.btn_right1_navibar);
        mBtnNaviRight2 = (Button) mViewGroup.findViewById(R.id.btn_right2_navibar);
        mTxtNaviTitle = (TextView) mViewGroup.findViewById(R.id.txt_center_navibar);

        mBtnEditModeSelectAll = mViewGroup.findViewById(R.id.btn_browser_selectall);
        mBtnEditModeADD = mViewGroup.findViewById(R.id.btn_browser_add);
        mLayoutTopEditMode = (LinearLayout)mViewGroup.findViewById(R.id.linearLayout2);
        mProgressLoading = (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);

        mBtnEditModeAdd_txt = (TextView) mViewGroup.findViewById(R.id.btn_browser_add_txt);



        recyclerview = (RecyclerView)mViewGroup.findViewById(R.id.recycler_view);
        recyclerview.setHasFixedSize(true);
        recyclerview.setFocusable(false);

        // 화면 너비의 절반을 한 칸 너비로 사용하는 2열 그리드
        colWidth = MainActivity.screenWidth / 2;
        int numOfColumns = 2;

        // With a screen width of 1080 px, colWidth is 540 and each cell is 540 by 700 px, two
        // cells per row.
        gridLayoutManager = new GridLayoutManager(getActivity(), numOfColumns);
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        gridLayoutManager.setAutoMeasureEnabled(true);
        // Every position takes one of the two spans, so rows never merge into a full-width cell.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerview.setLayoutManager(gridLayoutManager);
        recyclerview.setAdapter(adapter);

        mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
        mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_listadd);
        mTxtNaviTitle.setText(strTitle);
        mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);

        mBtnNaviRight1.setVisibility(View.VISIBLE);
        mBtnNaviRight2.setVisibility(View.VISIBLE);
        mBtnNaviRight1.setBackgroundResource(R.drawable.selector_topnavi_btn_sort);
        mBtnNaviRight1.setText(R.string.sort);
        mBtnNaviRight1.setOnClickListener(onSortClickListener);
        mBtnNaviLeft.setOnClickListener(onNaviLeftClickListener);
        mBtnNaviRight2.setOnClickListener(onRightClickListener);
        mBtnEditModeSelectAll.setOnClickListener(onSelectAllClickListener);
        mBtnEditModeADD.setOnClickListener(onAddClickListener);

        // The Add button starts disabled until a row is selected, and the loading view is shown or
        // hidden according to bProgressDisable at this moment.
        setEnabledMode(false);
        getProgress();

        return mViewGroup;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    /**
     * The enabled state is set at once, but the text colour is applied on the UI thread from that
     * state, so a later call's state wins; disabled text is drawn in grey (180, 180, 180).
     */
    public void setEnabledMode(boolean bEnabled){
        if(getActivity() == null) return;
        mBtnEditModeADD.setEnabled(bEnabled);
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
    /**
     * Posts message 0 rather than touching the view, so the visibility reflects bProgressDisable
     * as it stands when the message is handled; does nothing once detached from the activity.
     */
    public void getProgress(){
        if(getActivity() == null) return;
        mUIHandler.sendEmptyMessage(0);
    }

    // 편집 모드 컨트롤
    public void setAddMode(){
        if(!adapter.isAddMode()) {
            adapter.setAddMode(adapter.isAddMode() ? false : true);
            mBtnNaviRight2.setSelected(adapter.isAddMode());
            mBtnEditModeSelectAll.setSelected(bSelectedAll);
            mLayoutTopEditMode.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }else {
            mLayoutTopEditMode.setVisibility(View.GONE);
            adapter.setAddMode(adapter.isAddMode() ? false : true);
            mBtnNaviRight2.setSelected(adapter.isAddMode());
            mBtnEditModeSelectAll.setSelected(bSelectedAll);
            adapter.clearSelection();
            setEnabledMode(false);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * An AsyncTask instance runs only once, so every call builds a new task; the Boolean argument
     * is not read by doInBackground.
     */
    private void showList(String _titlename, String _where, String[] _whereVal){
        titlename = _titlename;
        where = _where;
        whereVal = _whereVal;

        asyncFolderUpdate = new FolderUpdateAsyncTask();
        // From Honeycomb the default executor is serial, so the thread pool lets the query run
        // alongside the thumbnail tasks started by the adapter instead of waiting behind them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            asyncFolderUpdate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
        } else {
            asyncFolderUpdate.execute(true);
        }
    }
    /**
     * Turns a millisecond string into h:mm:ss by integer division; "3725000" gives 3725 s, so 1 h,
     * 2 min and 5 s, printed as " 1:02:05" with a space-padded hour.
     */
    public String getDuration(String duration){
        String strDuration = "00:00:00";

        // duration 값이 없거나 "" 일 수 있다.
        if((duration == null) || duration.equals("") || duration.equals("0"))
            strDuration = "00:00:00";
        else {
            // A non-numeric string or one beyond int range makes parseInt throw
            // NumberFormatException; "65000" gives 65 s, shown as "00:01:05".
            int sec = Integer.parseInt(duration) / 1000;
            int hour = sec / 60 / 60;
            int min = sec / 60 % 60;
            sec = (sec % 60) % 60;
            if (hour > 0)
                strDuration = String.format("%2d:%02d:%02d", hour, min, sec);
            else
                strDuration = String.format("00:%02d:%02d", min, sec);
        }
        return strDuration;
    }
    /**
     * Cancelling first stops further rows from being published before the fragment is popped.
     */
    private View.OnClickListener onNaviLeftClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(asyncFolderUpdate != null && asyncFolderUpdate.getStatus() == AsyncTask.Status.RUNNING){
                asyncFolderUpdate.cancel(true);
            }
            MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
        }
    };
    /**
     * Resetting bQueuePlaylist means the queue target must be chosen again each time add mode is
     * entered through the chooser.
     */
    private View.OnClickListener onRightClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            bQueuePlaylist = false;
            bSelectedAll = false;

            if(adapter.isAddMode()){
                setAddMode();
            }else {
                showPlaylistAdd();
            }
        }
    };
    // add 버튼 클릭 시
    private View.OnClickListener onAddClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            ArrayList<ContentItem> arrSelectItem = new ArrayList<>();
            if (adapter.getSelectedItemCount() > 0) {
                // Selected positions come out in ascending order, so items are added in grid order
                // whatever order they were tapped in.
                for (int i = 0; i < adapter.getSelectedItems().size(); i++) {
                    DLog.s(" #### [ 1 ] " + adapter.getSelectedItems().toString());
                    Integer selectedIndex = adapter.getSelectedItems().get(i);
                    DLog.s(" #### [ 2 ] " + selectedIndex);

                    arrSelectItem.add(arrItems.get(selectedIndex));
                }

                // The queue path always shows the toast; the playlist path shows it only when the
                // database add reports success. Both paths leave add mode, which clears the
                // selection.
                if(bQueuePlaylist){
                    Message msg = new Message();
                    msg.what = 43520;
                    msg.obj = arrSelectItem;
                    MainActivity.mQueueManager.mQueueManagerHandler.sendMessage(msg);
                    setToastView(arrSelectItem.size());
                    setAddMode();
                }else {
                    if(selectPlaylistName != null) {
                        if(MainActivity.mconnectDB.addPlaylistWaitWithName(selectPlaylistName, arrSelectItem)){
                            setToastView(arrSelectItem.size());
                        }
                    }
                    setAddMode();
                }
            }
        }
    };

    /**
     * Because the selection is cleared before toggling, toggling every position selects all of
     * them; with 3 rows positions 0, 1 and 2 end selected. With no rows the Add button is still
     * enabled, but Add then finds no selection and does nothing.
     */
    private View.OnClickListener onSelectAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {

            if(adapter == null) {
                setEnabledMode(false);
                return;
            }
            bSelectedAll = !bSelectedAll;

            setEnabledMode(false);
            DLog.error("toggle changed");
            adapter.clearSelection();
            if(bSelectedAll) {
                setEnabledMode(true);
                if (adapter.getItemCount() > 0){

                    for (int i = 0; i < adapter.getItemCount(); i++)
                        adapter.toggleSelection(i);
                }
            }else{
                setEnabledMode(false);
            }
            adapter.notifyDataSetChanged();
        }
    };
    // sort 버튼 클릭 시
    private View.OnClickListener onSortClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(getActivity() != null) {
                final ArrayList<PlaylistSort> arrSortOption = new ArrayList<PlaylistSort>();

                PlaylistSort sort1, sort1_1, sort1_2, sort2, menuCanel;
                // Rows that do not sort carry -1 as their sort option; the sortable rows carry the
                // codes the background task maps to an order.
                sort1 = new PlaylistSort(43520, 0, getString(R.string.sort), -1);
                arrSortOption.add(sort1);

                sort1_1 = new PlaylistSort(43537, -1, String.format("%s (%s)", getString(R.string.date_added), getString(R.string.Ascending)), 11);
                arrSortOption.add(sort1_1);
                sort1_2 = new PlaylistSort(43537, -1, String.format("%s (%s)", getString(R.string.date_added), getString(R.string.Descending)), 12);
                arrSortOption.add(sort1_2);

                sort2 = new PlaylistSort(43536, -1, getString(R.string.title1), 5);
                arrSortOption.add(sort2);

                menuCanel = new PlaylistSort(43690, -1, getString(R.string.cancel), -1);
                arrSortOption.add(menuCanel);

                AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
                final AlertDialog AD = ADB.create();

                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View customView = inflater.inflate(R.layout.alert_tidal_sort_list, null);
                ListView lvSort = (ListView) customView.findViewById(R.id.lv_tidal_right);

                // The adapter is given the current nSortMode, which it can use to show the active
                // order.
                final SortAdapter sortAdapter = new SortAdapter(mContext, arrSortOption, nSortMode);
                lvSort.setAdapter(sortAdapter);
                lvSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        PlaylistSort sortItem = arrSortOption.get(position);

                        switch (sortItem.getType()) {
                            case 43520:
                                break;
                            case 43690:
                                AD.dismiss();
                                break;
                            default:
                                nSortMode = sortItem.getSortOption();
                                // The running load is cancelled and the selection, kept by
                                // position, is cleared: neither carries over into the new order.
                                if (asyncFolderUpdate != null) asyncFolderUpdate.cancel(true);
                                adapter.clearSelection();
                                setEnabledMode(false);
                                arrItems.clear();
                                adapter.notifyDataSetChanged();
                                showList(titlename, where, whereVal);
                                AD.dismiss();
                                break;
                        }
                    }
                });

                // AlertDialog installs its own content when first shown, so the custom view is set
                // after show() to replace it.
                AD.show();
                AD.setContentView(customView);
                // Back and outside touches do not close the dialog; only the cancel row or a sort
                // choice does.
                AD.setCancelable(false);
                AD.setCanceledOnTouchOutside(false);
            }
        }

    };

    /**
     * The argument is the number of items added, shown in quotes before the "added" text; the
     * playlist library page is asked to refresh first if its handler exists.
     */
    public void setToastView(int title){
        if (PlaylistMainViewController.mMainHandler != null) PlaylistMainViewController.mMainHandler.sendEmptyMessage(PlaylistMainViewController.PAGE_PLAYLIST_DBLIBRARY_REFRESH);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.customtoastview, null);
        TextView text = (TextView) customView.findViewById(R.id.txt_toast);
        text.setTypeface(MainActivity.SYSTEM_FONT);
        text.setText("\""+title+"\" " + getString(R.string.added_song));

        Toast toast = new Toast(getActivity());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(customView);
        toast.show();
    }

    /**
     * Takes string resource ids for title and message; the single OK button is the only way to
     * close it besides the back key.
     */
    public void setTitleMessageDialog(int title, int message){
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
     * Same dialog as setTitleMessageDialog with the message view left in its layout default.
     */
    public void setTitleDialog(int title){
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
    /**
     * Created as a field, so it is bound to the looper of the thread that constructs the fragment;
     * message 0 shows or hides the loading view from bProgressDisable.
     */
    public Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 0:
                    if(bProgressDisable) {
                        if (mProgressLoading != null) mProgressLoading.setVisibility(View.GONE);
                    }else {
                        if (mProgressLoading != null) mProgressLoading.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };
    /**
     * Reads rows on a worker thread and publishes each as a progress value, so building
     * ContentItem objects stays off the main thread while the list mutation stays on it.
     */
    private class FolderUpdateAsyncTask extends AsyncTask<Boolean, AsyncTaskMessageUtil, Void> {
        /**
         * Set once onCancelled runs; checked before each row and before forwarding progress so
         * that a cancelled load adds no more rows.
         */
        private boolean asyncCancel = false;
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Boolean... params) {

            // albumarturi below is never assigned, so every item gets a null art URI; the grid
            // builds its thumbnails from the file path instead.
            String[] proj = new String[]{
                    MediaStore.Video.VideoColumns._ID,
                    MediaStore.Video.VideoColumns.ALBUM,
                    MediaStore.Video.VideoColumns.TITLE,
                    MediaStore.Video.VideoColumns.ARTIST,
                    MediaStore.Video.VideoColumns.DURATION,
                    MediaStore.Video.VideoColumns.MIME_TYPE,
                    MediaStore.Video.VideoColumns.DATA,
                    MediaStore.Video.VideoColumns.SIZE,
            };


            // Maps nSortMode to the SQL order: 5 to title ascending, 12 to date taken descending,
            // anything else (including the default 11) to date taken ascending.
            String orderBy;
            if (nSortMode == 5)
                orderBy = MediaStore.Video.VideoColumns.TITLE + " ASC";
            else if (nSortMode == 12)
                orderBy = MediaStore.Video.VideoColumns.DATE_TAKEN + " DESC";
            else
                orderBy = MediaStore.Video.VideoColumns.DATE_TAKEN + " ASC";
            // The where clause and its arguments come from the fragment arguments unchanged; with
            // a null where every external video is returned.
            Cursor musicCursor = resolver.query(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, where, whereVal, orderBy);

            // A null or empty cursor publishes no rows, and onPostExecute then hides the loading
            // view.
            if (musicCursor != null && musicCursor.moveToFirst()) {
                String albumarturi = null;

                //get columns
                int musicIDCol = musicCursor.getColumnIndex(MediaStore.Video.VideoColumns._ID);
                int albumCol = musicCursor.getColumnIndex(MediaStore.Video.VideoColumns.ALBUM);
                int musicTitleCol = musicCursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE);
                int singerCol = musicCursor.getColumnIndex(MediaStore.Video.VideoColumns.ARTIST);
                int dataCol = musicCursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
                int nDuration = musicCursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
                int sizeCol = musicCursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE);
                int displayTypeCol = musicCursor.getColumnIndex(MediaStore.Video.VideoColumns.MIME_TYPE);
                do {
                    if (asyncCancel) return null;
                    String musicID = musicCursor.getString(musicIDCol);
                    String album = musicCursor.getString(albumCol);
                    String musicTitle = musicCursor.getString(musicTitleCol);
                    String artist = musicCursor.getString(singerCol);
                    String name = musicCursor.getString(dataCol);
                    String duration = musicCursor.getString(nDuration);
                    String size = musicCursor.getString(sizeCol);
                    String displayType = musicCursor.getString(displayTypeCol);

                    ContentItem info = new ContentItem();
                    info.setLocalMode(1);
                    info.setItemClass(9);
                    info.setId(musicID);
                    info.setAlbum(album);
                    info.setAlbumArtUri(albumarturi);
                    DLog.s("AlbumArtURI : " + name);
                    info.setTitle(musicTitle);
                    info.setArtist(artist);
                    info.setPublisher(displayType);
                    // The file path from the DATA column is stored as the item URI and later
                    // passed to the thumbnail builder.
                    info.setURI(name);
                    info.setDuration(getDuration(duration));
                    info.setFolderName(titlename);
                    info.setSize(size);

                    AsyncTaskMessageUtil msgUtil = new AsyncTaskMessageUtil();
                    msgUtil.setWhat(1);
                    // The row position and total count let the handler recognise the last row.
                    msgUtil.setArg1(musicCursor.getPosition());
                    msgUtil.setArg2(musicCursor.getCount());
                    msgUtil.setContentItem(info);

                    publishProgress(msgUtil);
                } while (musicCursor.moveToNext());
            }
            // The cursor is closed on the normal path; the early return on cancel leaves the
            // method before this line.
            if (musicCursor != null) musicCursor.close();
            return null;
        }

        @Override
        protected void onProgressUpdate(AsyncTaskMessageUtil... values) {
            if (values != null) {
                if (asyncCancel) return;
                AsyncTaskMessageUtil asyncUtil = new AsyncTaskMessageUtil(values[0]);
                Message msg = new Message();
                msg.what = asyncUtil.getWhat();
                msg.arg1 = asyncUtil.getArg1();
                msg.arg2 = asyncUtil.getArg2();
                msg.obj = asyncUtil.getContentItem();
                mMainHandler.sendMessage(msg);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            // The query has ended, with rows or without, so the loading view goes.
            bProgressDisable = true;
            getProgress();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            asyncCancel = true;
            bProgressDisable = true;
        }
    }

    // 새로 플레이리스트를 생성했을 시
    private void showPopupExportToNewPlayList(final DialogInterface dialog) {
        dialog.dismiss();
        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());

        final AlertDialog AD = ADB.create();

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.layout_dialog_playlist, null);

        final EditText input = (EditText) customView.findViewById(R.id.dialog_playlist_edittext);
        Button positiveButton = (Button)customView.findViewById(R.id.dialog_playlist_btn_positive);
        Button negativeButton = (Button)customView.findViewById(R.id.dialog_playlist_btn_negative);

        positiveButton.setTypeface(MainActivity.SYSTEM_FONT);
        negativeButton.setTypeface(MainActivity.SYSTEM_FONT);

        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard Done action runs the same checks as the positive button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Editable E = input.getText();
                    String UserInputString = E.toString();

                    if (UserInputString.equals("") || UserInputString == null) {	// 사용자가 입력한 명이 없는지 체크
                        AD.dismiss();
                        adapter.setAddMode(false);
                        setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
                    } else {
                        if(MainActivity.mconnectDB.createPlaylistWithName(UserInputString)){
                            // The target is set only when creation succeeds, so a failed create
                            // never points the Add button at a playlist.
                            selectPlaylistName = UserInputString;
                            setAddMode();
                        }else{
                            adapter.setAddMode(false);
                            setTitleMessageDialog(R.string.notice, R.string.same_playlist_name_exists);
                        }
                        AD.dismiss();
                    }
                }
                // Returning false leaves the editor action to its default handling as well.
                return false;
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                Editable E = input.getText();
                String UserInputString = E.toString();

                if (UserInputString.equals("") || UserInputString == null) {	// 사용자가 입력한 명이 없는지 체크
                    AD.dismiss();
                    adapter.setAddMode(false);
                    setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
                } else {
                    if(MainActivity.mconnectDB.createPlaylistWithName(UserInputString)){
                        selectPlaylistName = UserInputString;
                        setAddMode();
                    }else{
                        adapter.setAddMode(false);
                        setTitleMessageDialog(R.string.notice, R.string.same_playlist_name_exists);
                    }

                    AD.dismiss();
                }
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                adapter.setAddMode(false);
                AD.dismiss();
            }
        });

        AD.show();
        AD.setContentView(customView);
        AD.setCanceledOnTouchOutside(false);
        // These flags on the dialog window keep the soft keyboard from appearing for the EditText;
        // clearing them and requesting an always-visible keyboard brings it up with the dialog.
        AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
    // 기존 플레이리스트 팝업
    private void showPopupExportToExistPlaylist(final DialogInterface dialog) {
        dialog.dismiss();
        ArrayList<PlaylistDBInfo> arrPlaylist = MainActivity.mconnectDB.getPlaylist();
        selectPlaylistName = null;
        // A null or empty playlist list shows a single-button notice instead of the picker.
        if((arrPlaylist != null) && (arrPlaylist.size() != 0))
        {
            final ArrayList<String> arrListTitle = new ArrayList<String>();

            for(int i = 0; i < arrPlaylist.size(); i++) {
                String cell = arrPlaylist.get(i).objectName;
                arrListTitle.add(cell);
            }

            AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
            final AlertDialog AD = ADB.create();

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);

            TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
            titleTextView.setText(R.string.ExportToExistPlaylistTitle);
            Button cancelBtn = (Button)customView.findViewById(R.id.dialog_list_btn_cancel);

            titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
            cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);

            ListView listView = (ListView) customView.findViewById(R.id.dialog_list_listview);
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.layout_playlist_list_item_text, R.id.playlist_item_txt, arrListTitle));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View currentView, int position, long lposition)
                {
                    // Names were copied in the order of arrPlaylist, so the clicked position maps
                    // straight to a playlist name.
                    selectPlaylistName = arrListTitle.get(position);

                    setAddMode();
                    AD.dismiss();
                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    adapter.setAddMode(false);
                    AD.dismiss();
                }
            });

            AD.show();
            AD.setContentView(customView);
            AD.setCanceledOnTouchOutside(false);
        } else {
            AlertDialog.Builder Ad = new AlertDialog.Builder(getActivity());
            final AlertDialog NewAlert = Ad.create();

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = inflater.inflate(R.layout.layout_dialog_exit, null);

            TextView titleTextView = (TextView)customView.findViewById(R.id.dialog_exit_title);
            Button positiveButton = (Button)customView.findViewById(R.id.dialog_exit_btn_positive);
            Button negativeButton = (Button)customView.findViewById(R.id.dialog_exit_btn_negative);

            positiveButton.setText(R.string.ok);

            titleTextView.setText(R.string.you_dont_have_any_playlist);
            negativeButton.setVisibility(View.GONE);

            titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
            positiveButton.setTypeface(MainActivity.SYSTEM_FONT);
            negativeButton.setTypeface(MainActivity.SYSTEM_FONT);

            positiveButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v) {
                    adapter.setAddMode(false);
                    NewAlert.dismiss();
                }
            });

            NewAlert.show();
            NewAlert.setContentView(customView);
            NewAlert.setCanceledOnTouchOutside(false);

        }
    }

    // 추가 대상 선택 팝업
    private void showPlaylistAdd() {
        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        final AlertDialog AD = ADB.create();

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);

        TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
        Button existPlaylistBtn = (Button) customView.findViewById(R.id.dialog_list_btn_exist_playlist);
        Button newPlaylistBtn = (Button)customView.findViewById(R.id.dialog_list_btn_new_playlist);
        Button queuePlaylistBtn = (Button)customView.findViewById(R.id.dialog_list_btn_queue_playlist);
        Button cancelBtn = (Button)customView.findViewById(R.id.dialog_list_btn_cancel);

        titleTextView.setText(R.string.add_to);
        existPlaylistBtn.setVisibility(View.VISIBLE);

        // Button labels come from ExportOption in fixed order: index 0 for existing playlist, 1
        // for new playlist, 2 for queue.
        existPlaylistBtn.setText(ExportOption.toArray(getActivity())[0]);

        newPlaylistBtn.setVisibility(View.VISIBLE);

        newPlaylistBtn.setText(ExportOption.toArray(getActivity())[1]);

        titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
        existPlaylistBtn.setTypeface(MainActivity.SYSTEM_FONT);
        newPlaylistBtn.setTypeface(MainActivity.SYSTEM_FONT);
        queuePlaylistBtn.setTypeface(MainActivity.SYSTEM_FONT);
        cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);

        // 기존 플레이리스트 버튼을 눌렀을 경우.
        existPlaylistBtn.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                showPopupExportToExistPlaylist(AD);

            }
        });

        // New Playlist 버튼을 눌렀을 때
        newPlaylistBtn.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                showPopupExportToNewPlayList(AD);


            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Cancel clears the queue flag and keeps add mode off, leaving no target chosen.
                bQueuePlaylist = false;
                adapter.setAddMode(false);
                AD.dismiss();
            }
        });
        queuePlaylistBtn.setVisibility(View.VISIBLE);
        queuePlaylistBtn.setText(ExportOption.toArray(getActivity())[2]);

        queuePlaylistBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                bQueuePlaylist = true;
                setAddMode();

                AD.dismiss();
            }
        });


        // Here the outside-touch rule is set before the content is replaced; the content is still
        // set after show() for the same reason as the sort dialog.
        AD.show();
        AD.setCanceledOnTouchOutside(false);
        AD.setContentView(customView);
    }

    /**
     * Selection is kept by adapter position in a SparseBooleanArray, so it only stays meaningful
     * while arrItems keeps its order; the sort path clears it before reloading.
     */
    private class BrowserLocalFolderAllSong_VAdapter extends RecyclerView.Adapter<ViewHolder> {
        private SparseBooleanArray selectedItems = new SparseBooleanArray();
        public boolean bAddMode = false;
        public BrowserLocalFolderAllSong_VAdapter(){}

        public boolean isSelected(int position) {
            // Builds the full key list on every call, so each check costs one pass over the
            // current selection.
            return getSelectedItems().contains(position);
        }
        /**
         * Notifies every row, since the view type depends on the mode and every cell must rebind
         * with it.
         */
        public void setAddMode(boolean _addmode){

            bAddMode = _addmode;
            notifyDataSetChanged();
        }
        public boolean isAddMode(){
            return bAddMode;
        }
        /**
         * A position present in the array is removed, an absent one is stored as true, so the
         * array only ever holds selected positions.
         */
        public void toggleSelection(int position) {
            if (selectedItems.get(position, false)) {
                selectedItems.delete(position);
            } else {
                selectedItems.put(position, true);
            }
            notifyDataSetChanged();
        }
        /**
         * The keys are copied before clearing so each previously selected row can still be told to
         * redraw.
         */
        public void clearSelection() {
            List<Integer> selection = getSelectedItems();
            selectedItems.clear();
            for (Integer i : selection) {
                notifyItemChanged(i);
            }
        }
        public int getSelectedItemCount() {
            return selectedItems.size();
        }
        /**
         * SparseBooleanArray keeps its keys sorted, so toggling 4 and then 1 yields [1, 4].
         */
        public List<Integer> getSelectedItems() {
            List<Integer> items =
                    new ArrayList<>(selectedItems.size());
            for (int i = 0; i < selectedItems.size(); i++) {
                items.add(selectedItems.keyAt(i));
            }
            return items;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        public ContentItem getItem(int position){
            if((getItemCount() - 1) >= position){
                return arrItems.get(position);
            }else{
                return arrItems.get(position);
            }
        }

        @Override
        public int getItemCount() {
            return arrItems.size();
        }
        /**
         * Each bind starts its own thumbnail task and sets title and duration straight away; the
         * check mark is shown only in add mode.
         */
        @Override
        public void onBindViewHolder(final ViewHolder cell, final int position) {
            final ContentItem cellItem = arrItems.get(position);

            // The height adds 160 px to the column width, leaving room for the labels under a
            // square thumbnail.
            cell.itemView.setLayoutParams(new AbsListView.LayoutParams(colWidth, colWidth + 160));
            if (getItemViewType(position) == 1) {
                new AsyncTask<ViewHolder, Void, Bitmap>() {
                    private ViewHolder v;

                    @Override
                    protected Bitmap doInBackground(ViewHolder... params) {
                        v = params[0];
                        // Builds a thumbnail from the file path on a worker thread; the result can
                        // be null, which clears the image.
                        return ThumbnailUtils.createVideoThumbnail(cellItem.getURI(), MediaStore.Images.Thumbnails.MINI_KIND);
                    }

                    @Override
                    protected void onPostExecute(Bitmap result) {
                        super.onPostExecute(result);
                        // A recycled holder may show another row by the time the bitmap arrives;
                        // if it was bound at 3 and now shows 11, the bitmap for 3 is dropped.
                        if (v.getPosition() == position)
                            cell.imageThumb.setImageBitmap(result);
                    }
                }.execute(cell);
                cell.textLabel.setText(cellItem.getTitle());
                cell.detailTextLabel.setText(cellItem.getDuration());
                cell.clickSelected.setVisibility(View.GONE);
                cell.clickSelected.setBackgroundResource(R.drawable.icon_check_list_off);
                DLog.s("bAddMode TRUE");

                // The check mark ends visible in add mode, showing the off icon unless this
                // position is selected.
                cell.clickSelected.setVisibility(View.VISIBLE);
                if (isSelected(position))
                    cell.clickSelected.setBackgroundResource(R.drawable.icon_check_list);
            } else {
                new AsyncTask<ViewHolder, Void, Bitmap>() {
                    private ViewHolder v;

                    @Override
                    protected Bitmap doInBackground(ViewHolder... params) {
                        v = params[0];

                        return ThumbnailUtils.createVideoThumbnail(cellItem.getURI(), MediaStore.Images.Thumbnails.MINI_KIND);
                    }

                    @Override
                    protected void onPostExecute(Bitmap result) {
                        super.onPostExecute(result);
                        if (v.getPosition() == position)
                            cell.imageThumb.setImageBitmap(result);
                    }
                }.execute(cell);
                cell.textLabel.setText(cellItem.getTitle());
                cell.detailTextLabel.setText(cellItem.getDuration());
                // In normal mode the check mark is hidden and reset to the off icon, so a recycled
                // cell shows no old selection.
                cell.clickSelected.setVisibility(View.GONE);
                cell.clickSelected.setBackgroundResource(R.drawable.icon_check_list_off);
            }
        }
        @Override
        public int getItemViewType(int position) {
            // All rows share one view type at a time, so a mode change needs a full rebind, which
            // setAddMode triggers.
            return (isAddMode())? 1 : 0;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
            ViewHolder holder;
            // Both view types inflate the same layout; the type only keeps recycled holders of
            // each mode in separate pools.
            if (viewType == 1) {
                final View sView = mInflater.inflate(R.layout.list_video_listview, parent, false);
                holder = new ViewHolder(sView, 1);
            } else {
                final View sView = mInflater.inflate(R.layout.list_video_listview, parent, false);
                holder = new ViewHolder(sView, 0);
            }
            return holder;
        }
    }

    /**
     * Holds the cell's views and turns every click into a what-2 message for mMainHandler.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {


        ImageView imageThumb;
        TextView textLabel;
        TextView detailTextLabel;
        ImageView clickSelected;

        public ViewHolder(View itemView, int type) {
            super(itemView);

            imageThumb = (ImageView)itemView.findViewById(R.id.imageThumb);
            textLabel = (TextView)itemView.findViewById(R.id.textLabel);
            detailTextLabel = (TextView)itemView.findViewById(R.id.detailTextLabel);
            clickSelected = (ImageView)itemView.findViewById(R.id.click_selected);

            itemView.setOnClickListener(mOnClickListener);

        }
        private View.OnClickListener mOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = 2;
                // The position is read at click time, so it is correct even after the holder has
                // been recycled for another row.
                msg.arg1 = getPosition();
                mMainHandler.sendMessage(msg);
            }
        };
    }

    // 개별 체크 item
    private void toggleSelection(int position) {
        adapter.toggleSelection(position);
    }


}
