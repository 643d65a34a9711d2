/*
 * Lists every video in the device's external media store in a two-column grid, and lets the user
 * play one or add several to the play queue or a playlist. A background task queries the video
 * table in the order set by nSortMode and turns each row into a ContentItem. Each item goes
 * through onProgressUpdate to mMainHandler, which appends it to arrItems, the list the adapter
 * reads directly; the loading overlay is hidden after the last row or when nothing is found. Grid
 * taps also reach mMainHandler: in add mode they toggle a selection, otherwise they hand the whole
 * list to MainActivity's queue and start playback at the tapped item. Adding runs in a fixed
 * order: onRightClickListener opens a destination dialog, the choice is stored in bQueuePlaylist
 * or selectPlaylistName as add mode begins, and the Add button then sends the selected items there
 * and leaves add mode.
 */
package com.ixvetor.browser;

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
import com.ixvetor.playlist.PlaylistMainViewController;
import com.ixvetor.util.AsyncTaskMessageUtil;

import java.util.ArrayList;
import java.util.List;

public class BrowserLocalServerAllVideo extends Fragment {
    public static final String TAG = "BrowserLocalServerAllsong_V";
    private Context mContext = null;
    private BrowserLocalServerAllsong_VAdapter adapter = null;
    /**
     * Rows loaded so far, in query order. The adapter reads this list directly, so selection keys
     * and click positions are indexes into it; showList clears it before each new query.
     */
    private ArrayList<ContentItem> arrItems = null;
    /**
     * Main-thread handler fed by the loading task (what 1 for a row, -1 for no rows) and by grid
     * taps (what 2). It ignores every message once the fragment has no activity.
     */
    public Handler mMainHandler = null;
    private AllVideoUpdateAsyncTask asyncUpdate = null;
    private RecyclerView recyclerview = null;
    GridLayoutManager gridLayoutManager = null;
    /**
     * Cell width in pixels, half of MainActivity.screenWidth, set in onCreateView.
     * onBindViewHolder sizes each cell colWidth by colWidth + 160, so a 1080-pixel-wide screen
     * gives 540 by 700 cells.
     */
    int colWidth = 0;
    private View mBtnEditModeSelectAll;
    private View mBtnEditModeADD = null;
    private TextView mBtnEditModeAdd_txt = null;
    private LinearLayout mLayoutTopEditMode = null;
    private ContentResolver resolver = null;
    /**
     * Select-all toggle state; onRightClickListener resets it to false before each add flow, and
     * setAddMode mirrors it onto the select-all button.
     */
    private boolean bSelectedAll = false;
    private ViewGroup mViewGroup = null;
    private FrameLayout mProgressLoading = null;
    /**
     * When true, the next getProgress call hides the loading overlay. It is set after the last row
     * arrives, when the query finds nothing, or when the task is cancelled, and nothing sets it
     * back to false after onCreate.
     */
    private boolean bProgressDisable = false;
    /**
     * Destination for the next Add press: true sends the selected items to the play queue, false
     * adds them to the playlist named in selectPlaylistName.
     */
    private boolean bQueuePlaylist = false;
    /**
     * Playlist that Add writes into. While it is null and bQueuePlaylist is false, Add only leaves
     * add mode.
     */
    private String selectPlaylistName = null;
    /**
     * Sort key for the query: 5 orders by title ascending, 12 by date taken descending, and any
     * other value, including the 11 set in onCreate, by date taken ascending.
     */
    private int nSortMode = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nSortMode = 11;
        bQueuePlaylist = false;
        bProgressDisable = false;
        mContext = getActivity();
        resolver = mContext.getContentResolver();
        selectPlaylistName = null;
        arrItems = new ArrayList<>();
        adapter = new BrowserLocalServerAllsong_VAdapter();
        // Loading starts before any view exists, so rows can arrive before onCreateView. The
        // task's progress callbacks run on the main thread only after onCreate returns, so
        // mMainHandler is assigned below before the first row is delivered.
        showList(nSortMode);
        mMainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages that arrive after the fragment loses its activity are dropped, because
                // the cases below touch views, the activity and static handlers.
                if (getActivity() != null) {
                    switch (msg.what) {
                        // Case -1: the query found no rows. The controller receives 24578, the
                        // adapter is replaced with a new one, and the loading overlay is hidden.
                        case -1:
                            BrowserLocalServerVideoViewController.mUIHandler.sendEmptyMessage(24578);
                            adapter = new BrowserLocalServerAllsong_VAdapter();
                            bProgressDisable = true;
                            getProgress();
                            break;
                        // Case 1: one row from the loading task, with arg1 its cursor position and
                        // arg2 the row count. The grid is rebound for each row. With 3 rows,
                        // positions run 0 to 2, so arg1 == 3 - 1 holds on the third row, which
                        // hides the overlay and sends 24577.
                        case 1:
                            if (msg.obj != null) {
                                ContentItem info = (ContentItem) msg.obj;
                                arrItems.add(info);
                                adapter.notifyDataSetChanged();
                                if (msg.arg1 == msg.arg2 - 1) {
                                    BrowserLocalServerVideoViewController.mUIHandler.sendEmptyMessage(24577);
                                    bProgressDisable = true;
                                    getProgress();
                                }
                            }
                            break;
                        // Case 2: a grid tap with arg1 the tapped position. In add mode it toggles
                        // that cell, and Add stays enabled only while at least one cell is
                        // selected.
                        case 2:
                            if (adapter.isAddMode()) { // AddMode
                                toggleSelection(msg.arg1);
                                if (adapter.getSelectedItemCount() == 0) {
                                    setEnabledMode(false);
                                } else {
                                    setEnabledMode(true);
                                }
                            } else {
                                // Outside add mode the whole list becomes the queue, with
                                // playIndex at the tapped position. QUEUE_SETTING and
                                // SHOWVIEW_PLAYER are sent to MainActivity's handler before
                                // STARTPLAY, which carries the tapped item.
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
                    }
                }
            }
        };
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewGroup = (ViewGroup) inflater.inflate(R.layout.layout_nonavigation_recyclerview, container, false);
        mBtnEditModeSelectAll = mViewGroup.findViewById(R.id.btn_browser_selectall);
        mBtnEditModeADD = mViewGroup.findViewById(R.id.btn_browser_add);
        mLayoutTopEditMode = (LinearLayout) mViewGroup.findViewById(R.id.linearLayout2);
        mProgressLoading = (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);
        mBtnEditModeAdd_txt = (TextView) mViewGroup.findViewById(R.id.btn_browser_add_txt);
        recyclerview = (RecyclerView) mViewGroup.findViewById(R.id.recycler_view);
        recyclerview.setHasFixedSize(true);
        recyclerview.setFocusable(false);
        // Two equal columns: colWidth is half the screen width, and every position spans one
        // column.
        colWidth = MainActivity.screenWidth / 2;
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        gridLayoutManager.setAutoMeasureEnabled(true);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerview.setLayoutManager(gridLayoutManager);
        // The adapter may already hold rows loaded since onCreate, so those rows show as soon as
        // it is attached.
        recyclerview.setAdapter(adapter);
        mBtnEditModeSelectAll.setOnClickListener(onSelectAllClickListener);
        mBtnEditModeADD.setOnClickListener(onAddClickListener);
        // Add starts disabled until something is selected. getProgress then shows or hides the
        // overlay to match bProgressDisable, which is already true if loading finished before the
        // view existed.
        setEnabledMode(false);
        getProgress();
        return mViewGroup;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Enables or disables the Add button at once and posts the label colour change to the UI
     * thread: the colour state list when enabled, grey (180, 180, 180) when disabled. The posted
     * code reads isEnabled when it runs, so the colour follows the button's state at that moment
     * rather than the argument.
     */
    public void setEnabledMode(boolean bEnabled) {
        if (getActivity() != null) {
            mBtnEditModeADD.setEnabled(bEnabled);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mBtnEditModeADD.isEnabled())
                        mBtnEditModeAdd_txt.setTextColor(mBtnEditModeAdd_txt.getResources().getColorStateList(R.drawable.drawable_click_editmenu_fontcolor));
                    else
                        mBtnEditModeAdd_txt.setTextColor(Color.rgb(180, 180, 180));
                }
            });
        }
    }


    /**
     * Requests an overlay refresh through mUIHandler instead of touching the view directly, so the
     * view is changed on the thread that owns that handler.
     */
    public void getProgress() {
        if (getActivity() != null) {
            mUIHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Handles only what 0. It shows mProgressLoading while bProgressDisable is false and hides it
     * once it is true, and skips the step while the view is not yet inflated.
     */
    public Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (bProgressDisable) {
                        if (mProgressLoading != null)
                            mProgressLoading.setVisibility(View.GONE);
                    } else {
                        if (mProgressLoading != null)
                            mProgressLoading.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };
    /**
     * Cancels the load task if it is still running before sending BACK_FRAGMENTVIEW, so no further
     * load work is left behind this fragment.
     */
    private View.OnClickListener onNaviLeftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (asyncUpdate != null && asyncUpdate.getStatus() == AsyncTask.Status.RUNNING) {
                asyncUpdate.cancel(true);
            }
            MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
        }
    };


    /**
     * Toggles add mode. Entering shows the top edit bar; leaving hides it, clears the selection
     * and disables Add, so the next add flow starts empty. Either way the grid rebinds, because
     * getItemViewType depends on the mode, and the controller receives 24576 with arg1 1 in add
     * mode and 0 otherwise.
     */
    public void setAddMode() {
        if (!adapter.isAddMode()) {
            adapter.setAddMode(!adapter.isAddMode());
            mBtnEditModeSelectAll.setSelected(bSelectedAll);
            mLayoutTopEditMode.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();

        } else {
            mLayoutTopEditMode.setVisibility(View.GONE);
            adapter.setAddMode(!adapter.isAddMode());
            mBtnEditModeSelectAll.setSelected(bSelectedAll);
            adapter.clearSelection();
            setEnabledMode(false);
            adapter.notifyDataSetChanged();
        }
        Message msg = new Message();
        msg.what = 24576;
        if (adapter.isAddMode()) { msg.arg1 = 1; } else { msg.arg1 = 0; }
        BrowserLocalServerVideoViewController.mUIHandler.sendMessage(msg);
    }


    /**
     * Resends the current add-mode flag to the controller in the same 24576 form that setAddMode
     * uses, without changing any state. It does nothing before onCreate has built the adapter.
     */
    public void view_getItem() {
        if (adapter != null) {
            Message msg = new Message();
            msg.what = 24576;
            if (adapter.isAddMode()) {
                msg.arg1 = 1;
            } else {
                msg.arg1 = 0;
            }

            BrowserLocalServerVideoViewController.mUIHandler.sendMessage(msg);
        }
    }


    /**
     * Sends 24577 to the controller when the page becomes visible and 24578 when it is hidden,
     * before the framework records the hint.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            BrowserLocalServerVideoViewController.mUIHandler.sendEmptyMessage(24577);
        } else {
            BrowserLocalServerVideoViewController.mUIHandler.sendEmptyMessage(24578);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * Entry point for the controller's right-hand action. Both flags are reset, so a new flow
     * starts with the queue target off and select-all cleared. In add mode the press cancels add
     * mode; otherwise it opens the destination dialog that leads into add mode.
     */
    public void onRightClickListener() {
        bQueuePlaylist = false;
        bSelectedAll = false;
        if (adapter.isAddMode()) {
            setAddMode();
        } else {
            showPlaylistAdd();
        }
    }


    /**
     * Collects the selected rows in ascending position order, because getSelectedItems returns the
     * SparseBooleanArray keys in key order. They are sent to the destination chosen before add
     * mode began; with no selection the press does nothing.
     */
    private View.OnClickListener onAddClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ArrayList<ContentItem> arrSelectItem = new ArrayList<ContentItem>();
            if (adapter.getSelectedItemCount() > 0) {
                for (int i = 0; i < adapter.getSelectedItems().size(); i++) {
                    DLog.s(" #### [ 1 ] " + adapter.getSelectedItems().toString());
                    Integer in = adapter.getSelectedItems().get(i);
                    DLog.s(" #### [ 2 ] " + in);
                    arrSelectItem.add(arrItems.get(in));
                }
                // Queue destination: the list goes to the queue manager's handler as message
                // 43520, the toast shows the item count, and add mode ends.
                if (bQueuePlaylist) {
                    Message msg = new Message();
                    msg.what = 43520;
                    msg.obj = arrSelectItem;
                    MainActivity.mQueueManager.mQueueManagerHandler.sendMessage(msg);
                    setToastView(arrSelectItem.size());
                    setAddMode();
                } else {
                    // Playlist destination: the toast appears only when the database call reports
                    // success, while add mode ends in every case, including when no playlist name
                    // is set.
                    if (selectPlaylistName != null) {
                        if (MainActivity.mconnectDB.addPlaylistWaitWithName(selectPlaylistName, arrSelectItem)) {
                            setToastView(arrSelectItem.size());
                        }
                    }
                    setAddMode();
                }
            }
        }
    };


    /**
     * Flips bSelectedAll. The selection is cleared first, so toggling each index from 0 to
     * getItemCount() - 1 selects every row; with 4 rows the keys become 0, 1, 2 and 3. Turning
     * select-all off leaves the selection empty and Add disabled.
     */
    private View.OnClickListener onSelectAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (adapter == null) {
                setEnabledMode(false);
            } else {
                bSelectedAll = !bSelectedAll;
                setEnabledMode(false);
                DLog.error("toggle changed");
                adapter.clearSelection();
                if (bSelectedAll) {
                    setEnabledMode(true);
                    if (adapter.getItemCount() > 0) {
                        for (int i = 0; i < adapter.getItemCount(); i++) {
                            adapter.toggleSelection(i);
                        }
                    }
                } else {
                    setEnabledMode(false);
                }
                adapter.notifyDataSetChanged();
            }
        }
    };


    /**
     * Holds one cell's views. A tap posts what 2 with the holder's current position to
     * mMainHandler instead of acting here, so add-mode and playback handling stay in the handler.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageThumb;
        TextView textLabel;
        TextView detailTextLabel;
        ImageView clickSelected;

        public ViewHolder(View convertView, int type) {
            super(convertView);
            imageThumb = (ImageView) convertView.findViewById(R.id.imageThumb);
            textLabel = (TextView) convertView.findViewById(R.id.textLabel);
            detailTextLabel = (TextView) convertView.findViewById(R.id.detailTextLabel);
            clickSelected = (ImageView) convertView.findViewById(R.id.click_selected);
            convertView.setOnClickListener(mOnClickListener);
        }

        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = 2;
                msg.arg1 = getPosition();
                mMainHandler.sendMessage(msg);
            }
        };
    }

    /**
     * Binds arrItems to grid cells and keeps the multi-select state; every key in selectedItems is
     * an index into arrItems.
     */
    private class BrowserLocalServerAllsong_VAdapter extends RecyclerView.Adapter<ViewHolder> {
        public boolean bAddMode = false;
        /**
         * Only selected positions are stored, because toggleSelection deletes a key rather than
         * storing false, so size() equals the number of selected cells.
         */
        private SparseBooleanArray selectedItems = new SparseBooleanArray();

        public BrowserLocalServerAllsong_VAdapter() {
        }


        /**
         * Builds the full key list on each call, so each bind costs time proportional to the
         * selection size.
         */
        public boolean isSelected(int position) {
            return getSelectedItems().contains(position);
        }

        public void setAddMode(boolean _addmode) {
            bAddMode = _addmode;
            notifyDataSetChanged();
        }

        public boolean isAddMode() {
            return bAddMode;
        }

        /**
         * Toggling the same position twice leaves it unselected again, and every toggle rebinds
         * the whole grid.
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
         * Takes a snapshot of the keys before clearing, so each previously selected cell can be
         * rebound without its check mark.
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
         * Keys come out in ascending order because SparseBooleanArray keeps them sorted; selecting
         * 5 and then 2 returns [2, 5].
         */
        public List<Integer> getSelectedItems() {
            List<Integer> items = new ArrayList<>(selectedItems.size());
            for (int i = 0; i < selectedItems.size(); i++) {
                items.add(selectedItems.keyAt(i));
            }
            return items;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public ContentItem getItem(int position) {
            if((getItemCount() - 1) >= position) {
                return arrItems.get(position);
            } else {
                return arrItems.get(position);
            }
        }

        @Override
        public int getItemCount() {
            return arrItems.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder cell, final int position) {
            final ContentItem cellItem = arrItems.get(position);
            // Every bind resets the cell size to colWidth wide and 160 pixels taller than wide, so
            // recycled views fit the two-column grid.
            cell.itemView.setLayoutParams(new AbsListView.LayoutParams(colWidth, colWidth + 160));
            switch (getItemViewType(position)) {
                case 1:
                    // The thumbnail is built on a background thread from the item's file path. The
                    // result is applied only if the holder still sits at this position, so a
                    // holder recycled for another row is not given this row's image.
                    new AsyncTask<ViewHolder, Void, Bitmap>() {
                        private ViewHolder v;
                        @Override
                        protected Bitmap doInBackground(ViewHolder... params) {
                            v = params[0];
                            return ThumbnailUtils.createVideoThumbnail(cellItem.getURI(), MediaStore.Video.Thumbnails.MINI_KIND);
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
                    // In add mode the check mark is first reset to the off icon and shown, then
                    // switched on only for selected positions, so a recycled cell never keeps a
                    // stale check.
                    cell.clickSelected.setVisibility(View.GONE);
                    cell.clickSelected.setBackgroundResource(R.drawable.icon_check_list_off);
                    DLog.s("bAddMode TRUE");
                    cell.clickSelected.setVisibility(View.VISIBLE);
                    if (isSelected(position)) {
                        cell.clickSelected.setBackgroundResource(R.drawable.icon_check_list);
                    }
                    break;
                case 0:
                    new AsyncTask<ViewHolder, Void, Bitmap>() {
                        private ViewHolder v;
                        @Override
                        protected Bitmap doInBackground(ViewHolder... params) {
                            v = params[0];
                            return ThumbnailUtils.createVideoThumbnail(cellItem.getURI(), MediaStore.Video.Thumbnails.MINI_KIND);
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
                    // Outside add mode the check mark is hidden, and its background is reset for
                    // when the cell is reused in add mode.
                    cell.clickSelected.setVisibility(View.GONE);
                    cell.clickSelected.setBackgroundResource(R.drawable.icon_check_list_off);
                    break;
            }
        }

        /**
         * The view type follows the mode, 1 in add mode and 0 otherwise, so a mode switch followed
         * by notifyDataSetChanged rebinds cells through the matching branch.
         */
        @Override
        public int getItemViewType(int position) {
            if (isAddMode()) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
            // Both view types inflate the same layout; they differ only in how onBindViewHolder
            // fills it.
            switch (viewType) {
                case 1:
                    View sView = mInflater.inflate(R.layout.list_video_listview, parent, false);
                    return new ViewHolder(sView, 1);
                default:
                    sView = mInflater.inflate(R.layout.list_video_listview, parent, false);
                    return new ViewHolder(sView, 0);
            }
        }
    }


    /**
     * Clears the current rows and starts a new load with the given sort mode. On API level 11 and
     * later the task runs on the thread pool executor, so it does not queue behind other
     * AsyncTasks on the default serial executor.
     */
    public void showList(int sortmode) {
        nSortMode = sortmode;
        arrItems.clear();
        asyncUpdate = new AllVideoUpdateAsyncTask();
        if (Build.VERSION.SDK_INT >= 11) {
            asyncUpdate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
        } else {
            asyncUpdate.execute(true);
        }
    }


    /**
     * Reads the video table off the main thread and hands each row to onProgressUpdate. The result
     * code is 0 after all rows, -1 when the query returns null or no rows, and -2 when asyncCancel
     * stops the loop.
     */
    private class AllVideoUpdateAsyncTask extends AsyncTask<Boolean, AsyncTaskMessageUtil, Integer> {
        private boolean asyncCancel = false;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Boolean... params) {
            String[] proj = { MediaStore.Video.Media._ID, MediaStore.Video.Media.ALBUM, MediaStore.Video.Media.TITLE,
                    MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.MIME_TYPE,
                    MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_TAKEN };
            String orderBy;
            if ( nSortMode == 5 ){
                orderBy = MediaStore.Video.Media.TITLE + " ASC";
            }
            else if ( nSortMode == 12){
                orderBy = MediaStore.Video.Media.DATE_TAKEN + " DESC";
            }
            else {
                orderBy = MediaStore.Video.Media.DATE_TAKEN + " ASC";
            }
            // Queries the external video table with no selection, so every video row it holds is
            // loaded, in the order chosen above.
            Cursor musicCursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null,
                    orderBy);

            // moveToFirst fails on an empty result, which then joins the null case in returning
            // -1.
            if (musicCursor != null && musicCursor.moveToFirst()) {
                String albumarturi = null;

                // Column indexes are resolved once, before the loop, rather than for each row.
                int musicIDCol = musicCursor.getColumnIndex(MediaStore.Video.Media._ID);
                int albumCol = musicCursor.getColumnIndex(MediaStore.Video.Media.ALBUM);
                int musicTitleCol = musicCursor.getColumnIndex(MediaStore.Video.Media.TITLE);
                int singerCol = musicCursor.getColumnIndex(MediaStore.Video.Media.ARTIST);
                int nam = musicCursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int nDuration = musicCursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                int _size = musicCursor.getColumnIndex(MediaStore.Video.Media.SIZE);
                int displayTypeCol = musicCursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);
                do {
                    // Checked once per row, so a stop takes effect before the next row is built.
                    if (asyncCancel) {
                        return -2;
                    }
                    String musicID = musicCursor.getString(musicIDCol);
                    String album = musicCursor.getString(albumCol);
                    String musicTitle = musicCursor.getString(musicTitleCol);
                    String artist = musicCursor.getString(singerCol);
                    String name = musicCursor.getString(nam);
                    String duration = musicCursor.getString(nDuration);
                    String size = musicCursor.getString(_size);
                    String displayType = musicCursor.getString(displayTypeCol);
                    ContentItem info = new ContentItem();
                    info.setLocalMode(1);
                    info.setItemClass(9);
                    info.setId(musicID);
                    info.setAlbum(album);
                    // Both the album art and the URI are set to the DATA file path, which the grid
                    // later passes to ThumbnailUtils; albumarturi stays null for every row.
                    info.setAlbumArt(name);
                    info.setAlbumArtUri(albumarturi);
                    info.setTitle(musicTitle);
                    info.setArtist(artist);
                    info.setPublisher(displayType);
                    info.setURI(name);
                    // Duration text comes from getDuration; for example, 125000 ms becomes
                    // 00:02:05.
                    info.setDuration(getDuration(duration));
                    info.setSize(size);
                    // Each row travels as what 1 with its cursor position and the total count,
                    // which the handler uses to detect the last row.
                    AsyncTaskMessageUtil msgUtil = new AsyncTaskMessageUtil();
                    msgUtil.setWhat(1);
                    msgUtil.setArg1(musicCursor.getPosition());
                    msgUtil.setArg2(musicCursor.getCount());
                    msgUtil.setContentItem(info);
                    publishProgress(msgUtil);
                } while (musicCursor.moveToNext());
                musicCursor.close();
            } else {
                if (musicCursor != null) {
                    musicCursor.close();
                }
                return -1;
            }
            return 0;
        }

        /**
         * Runs on the main thread and rewraps the first value as a Message for mMainHandler.
         * Updates are dropped once asyncCancel is set.
         */
        @Override
        protected void onProgressUpdate(AsyncTaskMessageUtil... values) {
            if (values == null || asyncCancel) {
            } else {
                AsyncTaskMessageUtil asyncUtil = new AsyncTaskMessageUtil(values[0]);
                Message msg = new Message();
                msg.what = asyncUtil.getWhat();
                msg.arg1 = asyncUtil.getArg1();
                msg.arg2 = asyncUtil.getArg2();
                msg.obj = asyncUtil.getContentItem();
                mMainHandler.sendMessage(msg);
            }
        }

        /**
         * Only the empty result is reported, because for a 0 result the handler has already hidden
         * the overlay on the last row.
         */
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (result == -1) {
                DLog.s("NULL");
                mMainHandler.sendEmptyMessage(-1);
            }
        }

        /**
         * Sets asyncCancel so that any queued progress updates are ignored, and marks the overlay
         * to be hidden on the next getProgress.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            asyncCancel = true;
            bProgressDisable = true;
        }
    }


    /**
     * Formats a millisecond count as hours, minutes and seconds. null, empty or "0" gives
     * 00:00:00; 125000 is 125 s, giving 00:02:05; 3725000 is 3725 s, so hour 1, minute 2, second
     * 5, printed as " 1:02:05" because the hour uses %2d. Text that is not an int makes parseInt
     * throw NumberFormatException.
     */
    public String getDuration(String duration) {
        String s;
        if (duration == null || duration.equals("") || duration.equals("0")) {
            s = "00:00:00";
        } else {
            int sec = Integer.parseInt(duration) / 1000;
            int hour = sec / 60/ 60;
            int min = sec / 60 % 60;
            sec = (sec % 60) % 60;
            if (hour > 0)
                s = String.format("%2d:%02d:%02d", hour, min, sec);
            else
                s = String.format("00:%02d:%02d", min, sec);
        }
        return s;
    }


    /**
     * Asks the playlist screen to refresh when its handler exists, then shows a centred custom
     * toast with the count in quotes followed by the added_song text. The title argument is the
     * number of items added, and the fragment must still have an activity.
     */
    public void setToastView(int title) {
        if (PlaylistMainViewController.mMainHandler != null) {
            PlaylistMainViewController.mMainHandler.sendEmptyMessage(PlaylistMainViewController.PAGE_PLAYLIST_DBLIBRARY_REFRESH);
        }
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.customtoastview, null);
        TextView text = (TextView) customView.findViewById(R.id.txt_toast);
        text.setTypeface(MainActivity.SYSTEM_FONT);
        text.setText("\""+title+"\" "+getString(R.string.added_song));
        Toast toast = new Toast(getActivity());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(customView);
        toast.show();
    }


    /**
     * Opens the destination dialog that comes before add mode. The existing-playlist and
     * new-playlist buttons lead to their own dialogs, the queue button sets bQueuePlaylist and
     * enters add mode at once, and cancel clears the flag and turns add mode off. Button labels
     * come from ExportOption.toArray at indexes 0, 1 and 2.
     */
    private void showPlaylistAdd() {
        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        AlertDialog AD = ADB.create();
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
                bQueuePlaylist = false;
                adapter.setAddMode(false);
                AD.dismiss();
            }
        });
        queuePlaylistBtn.setVisibility(View.VISIBLE);
        queuePlaylistBtn.setText(ExportOption.toArray(getActivity())[2]);
        queuePlaylistBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bQueuePlaylist = true;
                setAddMode();
                AD.dismiss();
            }
        });
        // The custom view is set after show(), once the alert has built its own content, so it
        // replaces that content.
        AD.show();
        AD.setCanceledOnTouchOutside(false);
        AD.setContentView(customView);
    }


    /**
     * Closes the destination dialog, then lists the existing playlists. selectPlaylistName is
     * cleared first, so a cancelled choice cannot reuse an earlier target.
     */
    private void showPopupExportToExistPlaylist(DialogInterface dialog) {
        dialog.dismiss();
        ArrayList<PlaylistDBInfo> arrPlaylist = MainActivity.mconnectDB.getPlaylist();
        selectPlaylistName = null;
        // With no playlists, a notice with a single OK button appears, and OK turns add mode off.
        if (arrPlaylist == null || arrPlaylist.size() == 0) {// no playlist
            AlertDialog.Builder Ad = new AlertDialog.Builder(getActivity());
            AlertDialog NewAlert = Ad.create();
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
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.setAddMode(false);
                    NewAlert.dismiss();
                }
            });
            NewAlert.show();
            NewAlert.setContentView(customView);
            NewAlert.setCanceledOnTouchOutside(false);
        } else {// has playlist
            // Names are copied in the order the database returns them, so a tapped list position
            // maps straight to its playlist name.
            ArrayList<String> arrListTitle = new ArrayList<String>();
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
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View currentView, int position, long lposition) {
                    // The chosen name becomes the Add target and add mode begins, so the user
                    // picks videos after picking the playlist.
                    selectPlaylistName = arrListTitle.get(position);
                    setAddMode();
                    AD.dismiss();
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.setAddMode(false);
                    AD.dismiss();
                }
            });
            AD.show();
            AD.setContentView(customView);
            AD.setCanceledOnTouchOutside(false);
        }
    }




    /**
     * Asks for a new playlist name and creates the playlist before add mode starts. The keyboard
     * Done action and the positive button run the same steps: empty input closes the dialog with a
     * notice, a successful create makes the name the Add target and enters add mode, and a failed
     * create shows the same-name notice.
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
                    final String UserInputString = E.toString();
                    if (UserInputString.equals("") || UserInputString == null) {
                        AD.dismiss();
                        adapter.setAddMode(false);
                        setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
                    } else {
                        if (MainActivity.mconnectDB.createPlaylistWithName(UserInputString)) {
                            selectPlaylistName = UserInputString;
                            setAddMode();
                        } else {
                            adapter.setAddMode(false);
                            setTitleMessageDialog(R.string.notice, R.string.same_playlist_name_exists);
                        }
                        AD.dismiss();
                    }
                }
                // Returning false leaves the Done action unconsumed, so the editor's default
                // handling still runs.
                return false;
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable E = input.getText();
                final String UserInputString = E.toString();
                if (UserInputString.equals("") || UserInputString == null) {
                    AD.dismiss();
                    adapter.setAddMode(false);
                    setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
                } else {
                    if (MainActivity.mconnectDB.createPlaylistWithName(UserInputString)) {
                        selectPlaylistName = UserInputString;
                        setAddMode();
                    } else {
                        adapter.setAddMode(false);
                        setTitleMessageDialog(R.string.notice, R.string.same_playlist_name_exists);
                    }
                    AD.dismiss();
                }
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.setAddMode(false);
                AD.dismiss();
            }
        });
        AD.show();
        AD.setContentView(customView);
        AD.setCanceledOnTouchOutside(false);
        // Clearing these window flags lets the EditText take input focus inside the AlertDialog,
        // and the soft input mode keeps the keyboard shown.
        AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }


    /**
     * Shows a notice with a title, a message and one OK button that only dismisses it.
     */
    public void setTitleMessageDialog(int title, int message) {
        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        AlertDialog AD = ADB.create();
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
     * Same as setTitleMessageDialog, except the message line stays hidden.
     */
    public void setTitleDialog(int title) {
        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        AlertDialog AD = ADB.create();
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
     * Routes the tap toggles from mMainHandler to the adapter.
     */
    private void toggleSelection(int position) {
        adapter.toggleSelection(position);
    }
}
