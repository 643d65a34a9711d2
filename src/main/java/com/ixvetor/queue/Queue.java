/*
 * Shows the shared play queue from MainActivity.mQueueManager in a drag-and-drop list and turns
 * taps, drags and button presses into queue edits, playlist exports and playback messages to
 * MainActivity.mMainHandler. Three flags (bEditMode, bAddMode, bEditRemoveMode) hold the screen
 * state; getEditMode, getListDataState and getEditRemoveMode turn them into visible views, and
 * onCreateView and getQueueStart run them in that order. In edit mode the ListView's checked
 * positions are copied into the SelectedItemDataManager singleton, which QueueAdapter.getView
 * reads to draw each row's check icon, and the action button then deletes or adds the checked
 * rows. Other code reaches this screen through the static mQueueHandler, and the next/prev/current
 * methods move playIndex and read the track through MainActivity.mMetaInfo.
 */
package com.ixvetor.queue;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvovan.ContentItem;
import com.torvovan.PlaylistDBInfo;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.SelectedItemDataManager;
import com.ixvetor.playlist.PlaylistMainViewController;
import com.mobeta.android.dslv.DragSortController;
import com.ixvetor.draganddroplist.DragSortListView;
import com.mobeta.android.dslv.DragSortListView.DropListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class Queue extends Fragment {

    public static final String TAG = "Queue";
    /**
     * Message codes for mQueueHandler: QUEUE_DATA_ADD rebuilds the adapter from fresh queue data,
     * QUEUE_NOTIFICATION redraws the rows and scrolls to the playing row.
     */
    public static final int QUEUE_DATA_ADD = 0xAA00;
    public static final int QUEUE_NOTIFICATION = 0xAA02;
    /**
     * Static so other classes can post to this screen without a reference to it; each onCreateView
     * replaces it, so only the newest view's handler receives messages.
     */
    public static Handler mQueueHandler = null;
    /**
     * Static and read by QueueAdapter.getView; onCreateView resets it because a value left from an
     * earlier view would otherwise carry over.
     */
    public static boolean bEditMode = false;
    /**
     * Replaced by QUEUE_DATA_ADD and getQueueStart; the list, the drop listener and the click
     * handlers all go through whichever adapter is current.
     */
    private QueueAdapter mQueueAdapter = null;
    /**
     * The left button toggles edit mode (it gets onNaviRight1ClickListener), right2 opens the
     * add-to-playlist chooser, and right1 stays hidden.
     */
    private Button mBtnNaviLeft, mBtnNaviRight1, mBtnNaviRight2 = null;
    private TextView mTxtNaviTitle = null;
    /**
     * mLayoutTopEditMode is the bar holding select-all and the delete/add button; it is visible
     * only while bEditMode is true and the queue is non-empty.
     */
    private LinearLayout mLayoutListData, mLayoutTopEditMode = null;
    private LinearLayout mLayoutNoListData = null;
    private DragSortListView mListView = null;
    /**
     * Label of the delete/add button; getEnabledMode recolours it to match the button's enabled
     * state.
     */
    private TextView mBtnEditModeDelete_txt = null;
    private ViewGroup mViewGroup = null;
    private View mBtnEditModeSelectAll, mBtnEditModeDelete = null;
    /**
     * True while at least one row is checked; getEditRemoveMode uses it to enable the action
     * button.
     */
    private boolean bEditRemoveMode = false;
    private View.OnClickListener onNaviRight1ClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            setEditMode();
        }
    };
    /**
     * Set by setPlaylistAddItem; while true the edit-mode action adds the checked rows to the
     * playlist named by selectionString instead of deleting them.
     */
    public boolean bAddMode = false;
    /**
     * Name of the target playlist for add mode, set when a playlist is picked or created.
     */
    public String selectionString = null;
    /**
     * Captured in onCreate; QueueAdapter's constructor and every Picasso call use it, so an
     * adapter must not be built before onCreate has run.
     */
    public Context context = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All three flags start false on each new view, so a fresh view always opens in normal
        // mode.
        bEditMode = false;
        bEditRemoveMode = false;
        bAddMode = false;

        // Handler() binds to the Looper of the thread running onCreateView, the main thread, so
        // messages sent from any thread are handled where views may be touched.
        mQueueHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case QUEUE_DATA_ADD:
                        // Builds a new adapter over whatever getQueueData returns now; unlike
                        // getQueueStart it does not reapply the edit or empty-queue view states.
                        mQueueAdapter = new QueueAdapter(MainActivity.mQueueManager.getQueueData());
                        mListView.setAdapter(mQueueAdapter);
                        getFastScroll();
                        mQueueAdapter.notifyDataSetChanged();

                        break;

                    case QUEUE_NOTIFICATION:
                        // The rows are redrawn first so the highlight moves to the new playing
                        // row, then getSelection scrolls to it.
                        if (mQueueAdapter != null) {
                            mQueueAdapter.notifyDataSetChanged();
                        }
                        getSelection();
                        break;

                    default:
                        break;
                }
            }
        };

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mViewGroup = (ViewGroup) inflater.inflate(R.layout.queue, container, false);
        mLayoutTopEditMode = (LinearLayout) mViewGroup.findViewById(R.id.linearLayout2);
        mBtnNaviLeft = (Button) mViewGroup.findViewById(R.id.btn_left_navibar);
        mBtnNaviRight1 = (Button) mViewGroup.findViewById(R.id.btn_right1_navibar);
        mBtnNaviRight2 = (Button) mViewGroup.findViewById(R.id.btn_right2_navibar);
        mTxtNaviTitle = (TextView) mViewGroup.findViewById(R.id.txt_center_navibar);
        mLayoutListData = (LinearLayout) mViewGroup.findViewById(R.id.layout_queue_list);
        mLayoutNoListData = (LinearLayout) mViewGroup.findViewById(R.id.layout_queue_nolist);
        mListView = (DragSortListView) mViewGroup.findViewById(android.R.id.list);
        mBtnEditModeSelectAll = mViewGroup.findViewById(R.id.btn_playlist_selectall);
        mBtnEditModeDelete = mViewGroup.findViewById(R.id.btn_playlist_delete);
        mBtnEditModeDelete_txt = (TextView) mViewGroup.findViewById(R.id.btn_playlist_delete_txt);

        // Initial layout: edit bar hidden, right1 hidden, left button shows the edit icon and
        // right2 the add icon.
        mLayoutTopEditMode.setVisibility(View.GONE);
        mTxtNaviTitle.setText(R.string.nowplaylist);
        mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);
        mBtnNaviRight1.setVisibility(View.GONE);
        mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_editmode);
        mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_listadd);

        // ArrayAdapter keeps the list it is given as its data, so removals and inserts through the
        // adapter change the list getQueueData returned.
        mQueueAdapter = new QueueAdapter(MainActivity.mQueueManager.getQueueData());

        mListView.setAdapter(mQueueAdapter);
        mListView.setOnItemClickListener(onItemClickListener);
        // Drops reorder rows; see onDrop for how playIndex follows the moved rows.
        mListView.setDropListener(onDrop);

        getFastScroll();

        mBtnNaviLeft.setOnClickListener(onNaviRight1ClickListener);
        mBtnEditModeSelectAll.setOnClickListener(onSelectAllClickListener);
        mBtnEditModeDelete.setOnClickListener(onEditDeleteClickListener);

        mBtnNaviRight2.setOnClickListener(onNaviRightClickListener);
        // Nothing is checked yet, so the action button starts disabled and getEnabledMode greys
        // its label.
        mBtnEditModeDelete.setEnabled(false);
        getEnabledMode();
        mQueueAdapter.notifyDataSetChanged();
        // Order matters: getEditMode shows the nav buttons for normal mode, getListDataState then
        // hides them if the queue is empty, and getEditRemoveMode last re-hides right2 when edit
        // mode is on.
        getEditMode();
        getListDataState();
        getEditRemoveMode();
        // Scrolls so the row at playIndex is in view when the screen opens.
        mListView.setSelection(MainActivity.mQueueManager.playIndex);
        return mViewGroup;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Called after each adapter swap so the list's fast-scroll setting is set for the new row
     * count; it does nothing when the fragment is detached or the list is not built.
     */
    public void getFastScroll() {
        if (getActivity() != null && mListView != null) {
            if (mQueueAdapter == null && mQueueAdapter.getCount() == 0) {
                return;
            }

            if (mQueueAdapter.getCount() >= 40) {
                mListView.setFastScrollEnabled(false);
            } else {
                mListView.setFastScrollEnabled(false);
            }
        }
    }

    /**
     * Posted through runOnUiThread so it may be called from any thread; Activity.runOnUiThread
     * runs the block at once when already on the main thread.
     */
    public void getSelection() {
        // The static handler outlives the view: once detached there is no list to select in.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mQueueAdapter != null) {
                    mQueueAdapter.notifyDataSetChanged();
                    // In random mode playIndex is a slot in arrQueueRandomList and the value
                    // stored there is the list row; with the list 3, 0, 2, 1 and playIndex 1 the
                    // list scrolls to row 0. An empty or null random list falls back to playIndex
                    // as the row.
                    if (MainActivity.CURRENT_RANDOM_MODE) {
                        if (MainActivity.mQueueManager.arrQueueRandomList == null || MainActivity.mQueueManager.arrQueueRandomList.size() == 0) {
                            mListView.setSelection(MainActivity.mQueueManager.playIndex);
                        } else {
                            int nNewIndex = MainActivity.mQueueManager.arrQueueRandomList.get(MainActivity.mQueueManager.playIndex);
                            mListView.setSelection(nNewIndex);
                        }
                    } else {
                        mListView.setSelection(MainActivity.mQueueManager.playIndex);
                    }

                }
            }
        });
    }

    /**
     * Like QUEUE_DATA_ADD, this attaches the new adapter to the list, so views are touched
     * directly and it must run on the main thread.
     */
    public void getQueueStart() {
        // Same adapter swap as QUEUE_DATA_ADD followed by the same state sequence as onCreateView,
        // so the nav buttons, edit bar and empty placeholder match the new data.
        mQueueAdapter = new QueueAdapter(MainActivity.mQueueManager.getQueueData());
        mListView.setAdapter(mQueueAdapter);
        mBtnEditModeDelete.setEnabled(false);
        getEnabledMode();
        getEditMode();
        getListDataState();
        getEditRemoveMode();
        getFastScroll();
        mQueueAdapter.notifyDataSetChanged();
        // Same slot-to-row mapping as getSelection, but done directly rather than posted.
        if (MainActivity.CURRENT_RANDOM_MODE) {
            if (MainActivity.mQueueManager.arrQueueRandomList == null || MainActivity.mQueueManager.arrQueueRandomList.size() == 0) {
                mListView.setSelection(MainActivity.mQueueManager.playIndex);
            } else {

                int nNewIndex = MainActivity.mQueueManager.arrQueueRandomList.get(MainActivity.mQueueManager.playIndex);
                mListView.setSelection(nNewIndex);
            }
        } else {
            mListView.setSelection(MainActivity.mQueueManager.playIndex);
        }
    }

    /**
     * Matches the label colour to the button: enabled uses the colour state list resource so it
     * reacts to presses, disabled a fixed grey of 180, 180, 180. Callers set the enabled state
     * first and call this right after; on the main thread the block runs at once and sees the new
     * state.
     */
    public void getEnabledMode() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mBtnEditModeDelete.isEnabled()) {
                        mBtnEditModeDelete_txt.setTextColor(mBtnEditModeDelete_txt.getResources().getColorStateList(R.drawable.drawable_click_editmenu_fontcolor));
                    } else {
                        mBtnEditModeDelete_txt.setTextColor(Color.rgb(180, 180, 180));
                    }
                }
            });

        }
    }

    /**
     * Applies bAddMode and bEditMode to the views: the label reads "add to" or "delete", and
     * entering edit mode switches the list to multiple choice, shows the edit bar and hides
     * right2.
     */
    public void getEditMode() {
        if (bAddMode) {
            mBtnEditModeDelete_txt.setText(R.string.add_to);
        } else {
            mBtnEditModeDelete_txt.setText(R.string.delete);
        }
        if (bEditMode) {
            mBtnNaviLeft.setSelected(bEditMode);
            mBtnNaviRight2.setVisibility(View.INVISIBLE);
            mBtnNaviLeft.setVisibility(View.VISIBLE);
            mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            mLayoutTopEditMode.setVisibility(View.VISIBLE);

        } else {
            // Leaving edit mode drops all selection state: ListView checks, the action button's
            // enabled state and the SelectedItemDataManager values, so the next edit session
            // starts with nothing checked.
            mLayoutTopEditMode.setVisibility(View.GONE);
            mBtnNaviLeft.setSelected(bEditMode);
            mBtnNaviRight2.setVisibility(View.VISIBLE);
            mBtnNaviLeft.setVisibility(View.VISIBLE);
            mListView.clearChoices();

            // Unchecks positions from 0 up to the number of row views currently on screen, after
            // clearChoices has emptied the checked set.
            for (int i = 0; i < mListView.getChildCount(); i++) {
                mListView.setItemChecked(i, false);
            }
            // post runs the switch to CHOICE_MODE_NONE on a later turn of the main thread's queue
            // instead of during this call.
            mListView.post(new Runnable() {

                @Override
                public void run() {
                    mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                }
            });

            mBtnEditModeDelete.setEnabled(false);
            getEnabledMode();
            // Values are set false and then the data removed; with the manager empty, getView
            // draws every row's check icon as off.
            SelectedItemDataManager.getInstance().setAllValueToFalse();
            SelectedItemDataManager.getInstance().removeAllData();

        }
        // Drag handles and drag-to-reorder follow bEditMode in both branches.
        toggleListViewEditable();
    }

    /**
     * For a null or empty queue, shows the placeholder, hides both nav buttons and the edit bar,
     * and clears all selection state the same way leaving edit mode does, but leaves bEditMode
     * itself unchanged.
     */
    public void getListDataState() {
        if (MainActivity.mQueueManager.getQueueData() == null || MainActivity.mQueueManager.getQueueData().size() == 0) {
            mLayoutListData.setVisibility(View.GONE);
            mLayoutNoListData.setVisibility(View.VISIBLE);
            mBtnNaviLeft.setVisibility(View.INVISIBLE);
            mBtnNaviRight2.setVisibility(View.INVISIBLE);
            mLayoutTopEditMode.setVisibility(View.GONE);
            mBtnNaviLeft.setSelected(bEditMode);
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

            mBtnEditModeDelete.setEnabled(false);
            getEnabledMode();
            SelectedItemDataManager.getInstance().setAllValueToFalse();
            SelectedItemDataManager.getInstance().removeAllData();
        } else {
            // A non-empty queue shows the list and both nav buttons; right2 is shown even in edit
            // mode here, which is why getEditRemoveMode runs after this.
            mLayoutListData.setVisibility(View.VISIBLE);
            mLayoutNoListData.setVisibility(View.GONE);
            mBtnNaviLeft.setVisibility(View.VISIBLE);
            mBtnNaviRight2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Enables the action button only while something is checked, and keeps right2 hidden whenever
     * edit mode is on or a row is checked.
     */
    public void getEditRemoveMode() {
        if (bEditRemoveMode) {
            mBtnEditModeDelete.setEnabled(true);
            getEnabledMode();
            mBtnNaviRight2.setVisibility(View.INVISIBLE);
        } else {
            mBtnEditModeDelete.setEnabled(false);
            getEnabledMode();
            if (bEditMode) {
                mBtnNaviRight2.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Toggles edit mode and redraws the rows so check icons and drag handles appear or vanish.
     * Entering keeps the current bAddMode, so setPlaylistAddItem sets it first; leaving resets add
     * mode, the select-all button and the remove flag before getEditMode so the label reverts to
     * "delete".
     */
    public void setEditMode() {
        bEditMode = !bEditMode;
        if (bEditMode) {
            getEditMode();
            if (mQueueAdapter != null) {
                mQueueAdapter.notifyDataSetChanged();
            }
        } else {
            bAddMode = false;
            mBtnEditModeSelectAll.setSelected(false);
            bEditRemoveMode = false;
            getEditMode();
            if (mQueueAdapter != null) {
                mQueueAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Shows edit controls and allows dragging only in edit mode. The float view manager must be a
     * DragSortController for the cast; removal from the list widget itself stays off, so rows
     * leave only through the delete button.
     */
    protected void toggleListViewEditable() {
        mListView.showEditElements(bEditMode);
        mListView.setDragEnabled(bEditMode);
        DragSortController DSC = (DragSortController) mListView.getFloatViewManager();
        DSC.setRemoveEnabled(false);
        mListView.setFloatViewManager(DSC);
    }

    /**
     * One-button notice dialog with a title. setContentView comes after show() because AlertDialog
     * builds its own layout when first shown, which would replace content set earlier.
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
        // Outside touches do not close it; only the OK button or the back key does.
        AD.setCanceledOnTouchOutside(false);
    }

    /**
     * Attached to right2, which getEditMode hides in edit mode, so the chooser opens only from
     * normal mode.
     */
    private OnClickListener onNaviRightClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            showPlaylistAdd();
        }
    };

    /**
     * Moves one row and keeps playIndex on the same item. Example: queue A, B, C, D with C playing
     * at 2, drag from 0 to 3: removing A gives B, C, D, inserting at 3 gives B, C, D, A, and
     * getPosition(C) sets playIndex to 1. With nothing playing, currItem is null and getPosition
     * returns -1, so playIndex stays -1.
     */
    private DropListener onDrop = new DropListener() {
        @Override
        public void drop(int from, int to) {
            if (mQueueAdapter != null) {
                // keep the playing item's index after reordering
                ContentItem currItem = MainActivity.mQueueManager.playIndex != -1 ? mQueueAdapter.getItem(MainActivity.mQueueManager.playIndex) : null;

                ContentItem item = mQueueAdapter.getItem(from);
                mQueueAdapter.remove(item);
                mQueueAdapter.insert(item, to);
                MainActivity.mQueueManager.playIndex = mQueueAdapter.getPosition(currItem);

                // After a move, the checked positions would point at different items, so every
                // check, the select-all state and the manager values are cleared and the action
                // button disabled.
                mBtnEditModeSelectAll.setSelected(false);
                mListView.clearChoices();

                for (int i = 0; i < mListView.getChildCount(); i++) {
                    mListView.setItemChecked(i, false);
                }

                mBtnEditModeDelete.setEnabled(false);
                getEnabledMode();
                bEditRemoveMode = false;

                SelectedItemDataManager.getInstance().setAllValueToFalse();
                SelectedItemDataManager.getInstance().removeAllData();
                if (mQueueAdapter != null) {

                    mQueueAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    private OnItemClickListener onItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // With no queue list there is nothing to select or play, so only the action button is
            // disabled.
            if (MainActivity.mQueueManager.arrQueueList == null) {
                mBtnEditModeDelete.setEnabled(false);
                getEnabledMode();
                bEditRemoveMode = false;
            } else {
                if (bEditMode == true) {
                    // In add mode, rows whose nLocalMode is 2, 4, 5, 6 or 7 are refused with a
                    // notice and the tap is not copied into the manager.
                    if (bAddMode) {
                        ContentItem cellItem = MainActivity.mQueueManager.getQueueData().get(position);
                        if (cellItem.nLocalMode == 6 || cellItem.nLocalMode == 7

                            || cellItem.nLocalMode == 2

                            || cellItem.nLocalMode == 4 || cellItem.nLocalMode == 5) {
                            MainActivity.noticePopUpWithTitle(R.string.notice, R.string.Internet_Music_cannot_be_added, null);
                            return;
                        }
                    }
                    SelectedItemDataManager manager = SelectedItemDataManager.getInstance();
                    if (manager == null && mQueueAdapter == null && mQueueAdapter.getCount() <= 0) {
                        mBtnEditModeDelete.setEnabled(false);
                        getEnabledMode();
                        bEditRemoveMode = false;
                        SelectedItemDataManager.getInstance().setAllValueToFalse();
                        SelectedItemDataManager.getInstance().removeAllData();
                    } else {
                        // The manager is given the current row count, then every entry of the
                        // ListView's checked-positions array is copied into it, so getView draws
                        // the same checks the ListView holds.
                        manager.initSelectedItemData(mQueueAdapter.getCount());
                        // Any single tap breaks a select-all, so that button's selected state is
                        // cleared.
                        mBtnEditModeSelectAll.setSelected(false);
                        mQueueAdapter.notifyDataSetChanged();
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
                            // The action button is disabled first and re-enabled on the first
                            // checked entry found. Example: sba holding 1 as false and 3 as true
                            // sets manager entry 3 true, enables the button and sets
                            // bEditRemoveMode; the return ends the handler there.
                            mBtnEditModeDelete.setEnabled(false);
                            getEnabledMode();
                            bEditRemoveMode = false;
                            for (int idx = 0; idx < sba.size(); idx++) {
                                boolean bSelected = sba.valueAt(idx);
                                if (bSelected) {
                                    mBtnEditModeDelete.setEnabled(true);
                                    getEnabledMode();
                                    bEditRemoveMode = true;
                                    return;
                                }
                            }
                        }
                    }
                } else {
                    // In random mode playIndex counts slots of arrQueueRandomList, so the tapped
                    // row is mapped back to its slot. With the list 3, 0, 2, 1, tapping row 0
                    // gives position 1. Every row is in it: QueueManager adds the rows added later.
                    ContentItem tappedItem = MainActivity.mQueueManager.getQueueData().get(position);
                    // tappedItem was read before position is remapped, so it is the item of the
                    // row actually tapped.
                    if (MainActivity.CURRENT_RANDOM_MODE) {
                        // indexOf compares by equals, so the boxed row number matches the equal
                        // value stored in arrQueueRandomList.
                        Integer intTmp = new Integer(position);
                        position = MainActivity.mQueueManager.arrQueueRandomList.indexOf(intTmp);
                    }

                    // Tapping the item already playing opens the player view instead of restarting
                    // playback.
                    if (MainActivity.mQueueManager.playIndex == position) {
                        MainActivity.mMainHandler.sendEmptyMessage(MainActivity.SHOWVIEW_PLAYER);
                    } else {
                        // playIndex is updated before the messages are sent; QUEUE_SETTING and
                        // then STARTPLAY carrying the tapped item go to the same handler and are
                        // handled in that order.
                        MainActivity.mQueueManager.playIndex = position;
                        MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);

                        Message msg = new Message();
                        msg.what = MainActivity.STARTPLAY;
                        msg.obj = tappedItem;
                        MainActivity.mMainHandler.sendMessage(msg);


                        if (mQueueAdapter != null) {
                            mQueueAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

        }
    };
    /**
     * Select-all toggles every row between checked and unchecked, using the manager's entry 0 as
     * the current state.
     */
    private View.OnClickListener onSelectAllClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // An empty list leaves nothing to select, so only the action button is disabled.
            if (mQueueAdapter == null || mQueueAdapter.getCount() == 0) {
                mBtnEditModeDelete.setEnabled(false);
                getEnabledMode();
                bEditRemoveMode = false;
            } else {
                // Multiple choice must be on for the setItemChecked calls below to take effect.
                mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

                SelectedItemDataManager manager = SelectedItemDataManager.getInstance();
                if (manager != null || mQueueAdapter != null || mQueueAdapter.getCount() > 0) {
                    manager.initSelectedItemData(mQueueAdapter.getCount());
                    if (mQueueAdapter != null) {
                        mQueueAdapter.notifyDataSetChanged();
                    }

                    mBtnEditModeDelete.setEnabled(false);
                    getEnabledMode();
                    bEditRemoveMode = false;
                    // The new value is the opposite of entry 0. Example: with only row 0 checked,
                    // pressing select-all clears every row; with row 0 unchecked it checks every
                    // row. The button's selected state and the action button follow that new
                    // value.
                    manager.changeAllValueTo(!manager.valueAt(0));
                    mBtnEditModeSelectAll.setSelected(manager.valueAt(0));
                    if (manager.valueAt(0)) {
                        mBtnEditModeDelete.setEnabled(true);
                        getEnabledMode();
                        bEditRemoveMode = true;
                    }

                    // ListView checks follow the manager value, except rows with nLocalMode 4, 5,
                    // 6 or 7, which are always left unchecked in the ListView.
                    for (int i = 0; i < mQueueAdapter.getCount(); i++) {
                        ContentItem cellItem = mQueueAdapter.getItem(i);
                        if (cellItem.nLocalMode == 7 || cellItem.nLocalMode == 6 || cellItem.nLocalMode == 5 || cellItem.nLocalMode == 4) {
                            mListView.setItemChecked(i, false);
                        } else {
                            mListView.setItemChecked(i, manager.valueAt(0));
                        }
                    }
                }
            }

        }
    };


    /**
     * In add mode the button commits the checked rows to the chosen playlist; otherwise it asks
     * for confirmation and deletes them.
     */
    private View.OnClickListener onEditDeleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Collects checked rows, skipping those with nLocalMode 4, 5, 6 or 7, adds them to the
            // playlist named by selectionString, then leaves edit mode, which also clears add
            // mode.
            if (bAddMode) {
                ArrayList<ContentItem> arrSelectItem = new ArrayList<ContentItem>();
                SparseBooleanArray sba = mListView.getCheckedItemPositions();
                int idx = 0;
                if (sba != null) {
                    if (sba.keyAt(0) == 0) {
                        idx = 0;
                    }
                    for (; idx < sba.size(); idx++) {
                        int nDataIdx = sba.keyAt(idx);
                        boolean bSelected = sba.valueAt(idx);
                        if (bSelected) {
                            ContentItem userContent = mQueueAdapter.getItem(nDataIdx);

                            if (userContent.nLocalMode != 7 && userContent.nLocalMode != 6 && userContent.nLocalMode != 5 && userContent.nLocalMode != 4) {
                                arrSelectItem.add(userContent);

                            }
                        }
                    }
                    // The toast with the count appears only when the database reports the add
                    // succeeded; edit mode is left either way.
                    if (MainActivity.mconnectDB.addPlaylistWaitWithName(selectionString, arrSelectItem)) {

                        setToastView(R.string.completed, arrSelectItem.size());
                    }
                    setEditMode();
                    getListDataState();
                } else {
                    setEditMode();
                    getListDataState();
                }


            } else {
                // Delete mode asks for confirmation in a custom alert_delete dialog before any row
                // is removed.
                AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
                final AlertDialog AD = ADB.create();

                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View customView = inflater.inflate(R.layout.alert_delete, null);
                TextView txt_message = (TextView) customView.findViewById(R.id.txt_alertdelete_message);
                Button btn_cancel = (Button) customView.findViewById(R.id.btn_alertdelete_cancel);
                Button btn_remove = (Button) customView.findViewById(R.id.btn_alertdelete_remove);

                txt_message.setText(R.string.are_you_sure_to_remove_items);
                btn_cancel.setText(R.string.cancel);
                btn_remove.setText(R.string.remove);

                txt_message.setTypeface(MainActivity.SYSTEM_FONT);
                btn_cancel.setTypeface(MainActivity.SYSTEM_FONT);
                btn_remove.setTypeface(MainActivity.SYSTEM_FONT);

                btn_cancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AD.dismiss();
                    }
                });

                btn_remove.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // An empty or null queue leaves nothing to remove, so the dialog just
                        // closes.
                        if (MainActivity.mQueueManager.arrQueueList == null || MainActivity.mQueueManager.arrQueueList.size() == 0) {
                            AD.dismiss();
                        } else {
                            ArrayList<ContentItem> arrSelectedItem = new ArrayList<ContentItem>();
                            SparseBooleanArray sba = mListView.getCheckedItemPositions();
                            int idx = 0;
                            if (sba != null) {
                                if (sba.size() > 0) {
                                    if (sba.keyAt(0) == 0) {
                                        idx = 0;
                                    }

                                    // Items are collected first and removed afterwards by object,
                                    // since removing by position inside this loop would shift the
                                    // positions still to be read. SparseBooleanArray keys come in
                                    // ascending order, so items are gathered top to bottom.
                                    for (; idx < sba.size(); idx++) {
                                        int nDataIdx = sba.keyAt(idx);
                                        boolean bSelected = sba.valueAt(idx);
                                        if (bSelected) {
                                            ContentItem userContent = mQueueAdapter.getItem(nDataIdx);
                                            arrSelectedItem.add(userContent);
                                        }
                                    }
                                    // Each position is read after the earlier removals, hence the
                                    // comparison against playIndex minus the count so far.
                                    // Example: A to E with E playing at 4, removing B and C: B at
                                    // 1 is below 4 so the count is 1; C is now at 1 and 3 is above
                                    // 1 so the count is 2; playIndex becomes 2, where E now sits.
                                    // Removing the playing row leaves playIndex unchanged, so it
                                    // then names the row that followed.
                                    int nQueuePlayIndex = MainActivity.mQueueManager.playIndex;
                                    int nQueueRemoveCount = 0;
                                    for (int i = 0; i < arrSelectedItem.size(); i++) {
                                        ContentItem userItem = arrSelectedItem.get(i);
                                        // a removed row above the playing one moves it up by one
                                        if (nQueuePlayIndex - nQueueRemoveCount > mQueueAdapter.getPosition(userItem)) {
                                            nQueueRemoveCount++;
                                        }
                                        mQueueAdapter.remove(userItem);
                                    }
                                    MainActivity.mQueueManager.playIndex = nQueuePlayIndex - nQueueRemoveCount;

                                    if (mQueueAdapter != null) {
                                        mQueueAdapter.notifyDataSetChanged();
                                    }

                                    // Checked positions refer to the old row order, so the
                                    // ListView checks and the manager values are cleared.
                                    mListView.clearChoices();

                                    for (int i = 0; i < mListView.getChildCount(); i++) {
                                        mListView.setItemChecked(i, false);
                                    }

                                    SelectedItemDataManager.getInstance().setAllValueToFalse();
                                    SelectedItemDataManager.getInstance().removeAllData();
                                }
                                // Leaving edit mode resets the flags, and getListDataState shows
                                // the empty placeholder if every row was removed.
                                AD.dismiss();
                                setEditMode();
                                getListDataState();
                            } else {
                                AD.dismiss();
                            }

                        }


                    }
                });
                // show() before setContentView, as in setTitleDialog, so the custom layout is not
                // replaced.
                AD.show();
                AD.setContentView(customView);
                AD.setCanceledOnTouchOutside(false);
            }

        }
    };

    /**
     * Row adapter over the queue's ContentItems; super.getView inflates or reuses the row, and
     * this class fills in title, artist, art, check icon and highlight.
     */
    private class QueueAdapter extends ArrayAdapter<ContentItem> {

        /**
         * Base URI for MediaStore album art; appending an album id with ContentUris gives that
         * album's art.
         */
        private final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");

        public QueueAdapter(List<ContentItem> _songinfo) {
            super(context, R.layout.layout_drag_drop_list_item_queue, R.id.song_title_textview, _songinfo);
        }

        @Override
        public ContentItem getItem(int position) {
            // A position past the end returns null instead of throwing; with 3 items, position 3
            // yields null.
            return getCount() - 1 >= position ? super.getItem(position) : null;
        }

        @SuppressLint("ViewTag")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ArrayAdapter puts the item's toString into the title view; the setText below
            // replaces it with the real title.
            View v = super.getView(position, convertView, parent);

            // A newly inflated row caches its child views as tags keyed by their ids; a recycled
            // convertView already carries them, so getTag below works for both.
            if (v != convertView && v != null) {
                v.setTag(R.id.song_title_textview, v.findViewById(R.id.song_title_textview));
                v.setTag(R.id.song_artist_textview, v.findViewById(R.id.song_artist_textview));
                v.setTag(R.id.song_albumart_imageview, v.findViewById(R.id.song_albumart_imageview));
            }
            TextView titleTextView = (TextView) v.getTag(R.id.song_title_textview);
            TextView artistTextView = (TextView) v.getTag(R.id.song_artist_textview);
            ImageView albumArtImageView = (ImageView) v.getTag(R.id.song_albumart_imageview);

            // Recycled rows may still have the highlight background, so each bind starts from the
            // normal one.
            v.setBackgroundResource(R.drawable.normal_cell_bg_trans);
            ContentItem item = getItem(position);

            titleTextView.setText(item.getTitle());

            artistTextView.setText(item.getArtist());

            titleTextView.setTypeface(MainActivity.SYSTEM_FONT);
            artistTextView.setTypeface(MainActivity.SYSTEM_FONT);


            // The music icon is shown until any art below replaces it.
            albumArtImageView.setImageDrawable(getResources().getDrawable(R.drawable.queue_icon_music));
            // A load still pending for the previous row would later overwrite this row's art.
            Picasso.with(context).cancelRequest(albumArtImageView);
            View DelBtn = v.findViewById(R.id.click_remove);
            View DragBtn = v.findViewById(R.id.drag_handle);


            // In edit mode each row shows its check icon, and its drag handle except in add mode;
            // the icon is on only when the manager holds true at this position.
            if (bEditMode) {
                DelBtn.setVisibility(View.VISIBLE);
                DragBtn.setVisibility(View.VISIBLE);
                if (bAddMode) {
                    DragBtn.setVisibility(View.GONE);
                }

                SelectedItemDataManager manager = SelectedItemDataManager.getInstance();
                DelBtn.setBackgroundResource(R.drawable.icon_check_list_off);
                if (!manager.isEmpty()) {

                    if (manager.valueAt(position)) {
                        DelBtn.setBackgroundResource(R.drawable.icon_check_list);
                        if (bAddMode) {
                            // In add mode, rows with nLocalMode 2, 4, 5, 6 or 7 are always drawn
                            // unchecked, matching the rows the tap handler refuses.
                            if (item.nLocalMode == 6 || item.nLocalMode == 7

                                    || item.nLocalMode == 2 || item.nLocalMode == 4 || item.nLocalMode == 5) {
                                DelBtn.setBackgroundResource(R.drawable.icon_check_list_off);
                            }
                        }
                    }
                }
            } else {
                // Normal mode hides the edit controls and highlights the playing row by background
                // and selected text.
                DelBtn.setVisibility(View.GONE);
                DragBtn.setVisibility(View.GONE);
                v.setBackgroundResource(R.drawable.normal_cell_bg_trans);

                titleTextView.setSelected(false);
                artistTextView.setSelected(false);

                if (MainActivity.CURRENT_RANDOM_MODE) {
                    if (MainActivity.mQueueManager.arrQueueRandomList == null || MainActivity.mQueueManager.arrQueueRandomList.size() == 0) {
                        if (MainActivity.mQueueManager.playIndex == position) {
                            v.setBackgroundResource(R.color.selected_cell_bg);
                            titleTextView.setSelected(true);
                            artistTextView.setSelected(true);

                        }
                    } else {
                        // Binding a row writes shared state: a playIndex of -1 in random mode
                        // becomes 0 so it can index the random list.
                        if (MainActivity.mQueueManager.playIndex == -1) {
                            MainActivity.mQueueManager.playIndex = 0;
                        }
                        // The slot at playIndex holds the playing row; with the list 3, 0, 2, 1
                        // and playIndex 2, row 2 is highlighted.
                        int nNewIndex = MainActivity.mQueueManager.arrQueueRandomList.get(MainActivity.mQueueManager.playIndex);

                        if (position == nNewIndex) {
                            v.setBackgroundResource(R.color.selected_cell_bg);
                            titleTextView.setSelected(true);
                            artistTextView.setSelected(true);

                        }
                    }
                } else {
                    if (position == MainActivity.mQueueManager.playIndex) {
                        v.setBackgroundResource(R.color.selected_cell_bg);
                        titleTextView.setSelected(true);
                        artistTextView.setSelected(true);

                    }
                }
            }


            // For nLocalMode 1, an empty art field picks an icon by item class (8 music, 9 video,
            // 7 photo); otherwise the art field is used as data for that class.
            if (item.getLocalMode() == 1) {
                if (item.getAlbumArt() == null || item.getAlbumArt().length() == 0 || item.getAlbumArt().equals("")) {
                    if (item.getItemClass() == 8) {
                        albumArtImageView.setImageResource(R.drawable.queue_icon_music);
                    }
                    if (item.getItemClass() == 9) {
                        albumArtImageView.setImageResource(R.drawable.queue_icon_video);
                    }
                    if (item.getItemClass() == 7) {
                        albumArtImageView.setImageResource(R.drawable.queue_icon_photo);
                    }
                } else {
                    if (item.getItemClass() == 8) {
                        // For class 8 the art field must hold a decimal album id, or
                        // Long.parseLong throws NumberFormatException.
                        Uri uri = ContentUris.withAppendedId(sArtworkUri, Long.parseLong(item.getAlbumArt()));
                        Picasso.with(context)
                                .load(uri)
                                .error(R.drawable.queue_icon_music)
                                .placeholder(R.drawable.queue_icon_music)
                                .into(albumArtImageView);
                    } else if (item.getItemClass() == 7) {
                        // For class 7 the art field is a file path, loaded as a file URI and
                        // cropped to 150 by 150.
                        String albumart = String.format("file://%s", item.getAlbumArt());

                        Picasso.with(context)
                                .load(albumart)
                                .resize(150, 150)
                                .centerCrop()
                                .error(R.drawable.queue_icon_photo)
                                .placeholder(R.drawable.queue_icon_photo)
                                .into(albumArtImageView);
                    } else if (item.getItemClass() == 9) {
                        // The video thumbnail is built synchronously on the calling thread;
                        // createVideoThumbnail returns null when it cannot decode, which leaves
                        // the view with no image.
                        Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(item.getAlbumArt(), MediaStore.Video.Thumbnails.MICRO_KIND);
                        albumArtImageView.setImageBitmap(bmThumbnail);
                    }

                }
            } else if (item.getItemClass() == 7) {
                String imgURrlA = item.getURI();
                if (imgURrlA == null || imgURrlA.length() < 0) {
                    albumArtImageView.setImageResource(R.drawable.queue_icon_photo);
                } else {
                    if (imgURrlA.trim().length() == 0) {
                        albumArtImageView.setImageResource(R.drawable.queue_icon_photo);
                    } else {
                        Picasso.with(context)
                                .load(imgURrlA)
                                .resize(150, 150)
                                .centerCrop()
                                .error(R.drawable.queue_icon_photo)
                                .placeholder(R.drawable.queue_icon_photo)
                                .into(albumArtImageView);
                    }
                }
            } else {
                // Any other item loads its art field as an image address through Picasso, or shows
                // the music icon when it is blank.
                String imgURrl = item.getAlbumArt();
                if (imgURrl == null || imgURrl.length() < 0) {
                    albumArtImageView.setImageResource(R.drawable.queue_icon_music);
                } else {
                    if (imgURrl.trim().length() == 0) {
                        albumArtImageView.setImageResource(R.drawable.queue_icon_music);
                    } else {
                        Picasso.with(context)
                                .load(imgURrl)
                                .error(R.drawable.queue_icon_music)
                                .placeholder(R.drawable.queue_icon_music)
                                .into(albumArtImageView);
                    }
                }
            }

            return v;
        }
    }


    /**
     * Chooser for the export target; both choices pass this dialog along to be dismissed before
     * the next dialog opens.
     */
    private void showPlaylistAdd() {
        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        final AlertDialog AD = ADB.create();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);
        TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
        Button existPlaylistBtn = (Button) customView.findViewById(R.id.dialog_list_btn_exist_playlist);
        Button newPlaylistBtn = (Button) customView.findViewById(R.id.dialog_list_btn_new_playlist);
        Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);

        titleTextView.setText(R.string.queue_add_to);
        existPlaylistBtn.setVisibility(View.VISIBLE);
        existPlaylistBtn.setText(R.string.queue_existing_playlist);
        newPlaylistBtn.setVisibility(View.VISIBLE);
        newPlaylistBtn.setText(R.string.queue_new_playlist);

        titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
        existPlaylistBtn.setTypeface(MainActivity.SYSTEM_FONT);
        newPlaylistBtn.setTypeface(MainActivity.SYSTEM_FONT);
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
                AD.dismiss();
            }
        });
        AD.show();
        AD.setCanceledOnTouchOutside(false);
        AD.setContentView(customView);
    }


    /**
     * Reads the saved playlists; with none, a notice with one OK button is shown, otherwise the
     * names are listed and tapping one enters add mode with that name.
     */
    private void showPopupExportToExistPlaylist(DialogInterface dialog) {
        dialog.dismiss();
        ArrayList<PlaylistDBInfo> arrPlaylist = MainActivity.mconnectDB.getPlaylist();
        if (arrPlaylist == null || arrPlaylist.size() == 0) {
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
                public void onClick(View v) {
                    NewAlert.dismiss();
                }
            });
            NewAlert.show();
            NewAlert.setContentView(customView);
            NewAlert.setCanceledOnTouchOutside(false);
        } else {
            final ArrayList<String> arrListTitle = new ArrayList<String>();
            for (int i = 0; i < arrPlaylist.size(); i++) {
                // Titles are taken in the order getPlaylist returned them, so a tapped position
                // maps straight to its name.
                String folder = arrPlaylist.get(i).objectName;
                arrListTitle.add(folder);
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
                    setPlaylistAddItem(arrListTitle.get(position));
                    AD.dismiss();
                }
            });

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

    /**
     * Asks for a new playlist name; the Done key and the positive button run the same steps: a
     * blank name gives a notice, a created playlist enters add mode, and a name the database
     * refuses gives the duplicate-name notice.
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
                        setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
                    } else {
                        if (MainActivity.mconnectDB.createPlaylistWithName(UserInputString)) {
                            setPlaylistAddItem(UserInputString);
                        } else {
                            setTitleMessageDialog(R.string.notice, R.string.same_playlist_name_exists);
                        }
                        AD.dismiss();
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

                if (UserInputString.equals("") || UserInputString == null) {
                    AD.dismiss();
                    setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
                } else {
                    if (MainActivity.mconnectDB.createPlaylistWithName(UserInputString)) {
                        setPlaylistAddItem(UserInputString);
                    } else {
                        setTitleMessageDialog(R.string.notice, R.string.same_playlist_name_exists);
                    }
                    AD.dismiss();
                }

            }
        });


        negativeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AD.dismiss();
            }
        });

        AD.show();


        AD.setContentView(customView);
        // AlertDialog sets these window flags when it finds no text field, which stops the
        // keyboard; clearing them lets the EditText in the custom content receive input, and the
        // keyboard is then requested visible.
        AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * bAddMode is set before setEditMode so edit mode opens with the "add to" label and no drag
     * handles; this is reached only from normal mode, so the toggle always enters edit mode.
     */
    private void setPlaylistAddItem(String objectName) {
        bAddMode = true;
        setEditMode();
        selectionString = objectName;
    }


    /**
     * Advances playIndex with wrap-around and returns the track MetaInfoRefresh loads; with 5
     * items and playIndex 4 the next index is 0. An empty queue returns null; arrQueueList must be
     * non-null.
     */
    public ContentItem nextItemWithRand(boolean bRandom) {
        ContentItem item;
        if (MainActivity.mQueueManager.arrQueueList.size() == 0) {
            item = null;
        } else {
            // wraps around to the first item at the end of the queue
            if (MainActivity.mQueueManager.playIndex + 1 >= MainActivity.mQueueManager.getQueueSize()) {
                MainActivity.mQueueManager.playIndex = 0;
            } else {
                MainActivity.mQueueManager.playIndex = MainActivity.mQueueManager.playIndex + 1;
            }

            MainActivity.mMetaInfo.MetaInfoRefresh();
            item = MainActivity.mMetaInfo.getTrackMeta();
        }
        return item;

    }


    /**
     * Steps playIndex back, wrapping from 0 or -1 to the last index; with 5 items, 0 becomes 4. An
     * empty queue returns null.
     */
    public ContentItem prevItemWithRand(boolean bRandom) {
        ContentItem item = null;
        if (MainActivity.mQueueManager.arrQueueList.size() == 0) {
            item = null;
        } else {
            // wraps around to the last item at the start of the queue
            if (MainActivity.mQueueManager.playIndex <= 0) {
                MainActivity.mQueueManager.playIndex = MainActivity.mQueueManager.getQueueSize() - 1;
            } else {
                MainActivity.mQueueManager.playIndex = MainActivity.mQueueManager.playIndex - 1;
            }

            MainActivity.mMetaInfo.MetaInfoRefresh();
            item = MainActivity.mMetaInfo.getTrackMeta();
        }

        return item;

    }


    /**
     * In random mode with a non-empty random list, playIndex is rewritten from a slot to the row
     * stored there: with 3, 0, 2, 1 and playIndex 1 it becomes 0. The track is then read through
     * MetaInfoRefresh in every case.
     */
    public ContentItem currentItemWithRand(boolean bRandom) {
        ContentItem _data = null;
        if (bRandom) {
            if (MainActivity.mQueueManager.arrQueueRandomList == null || MainActivity.mQueueManager.arrQueueRandomList.size() == 0) {
                MainActivity.mMetaInfo.MetaInfoRefresh();
                _data = MainActivity.mMetaInfo.getTrackMeta();
            } else {
                int nNewIndex = MainActivity.mQueueManager.arrQueueRandomList.get(MainActivity.mQueueManager.playIndex);
                MainActivity.mQueueManager.playIndex = nNewIndex;

                MainActivity.mMetaInfo.MetaInfoRefresh();
                _data = MainActivity.mMetaInfo.getTrackMeta();
            }

        } else {

            MainActivity.mMetaInfo.MetaInfoRefresh();
            _data = MainActivity.mMetaInfo.getTrackMeta();
        }
        return _data;
    }

    /**
     * Asks the playlist screen to reload its library if its handler exists, then shows a centered
     * custom toast with the added count in quotes; any count of 0 or less is shown as 0.
     */
    public void setToastView(int title, int size) {
        if (PlaylistMainViewController.mMainHandler != null) {
            PlaylistMainViewController.mMainHandler.sendEmptyMessage(PlaylistMainViewController.PAGE_PLAYLIST_DBLIBRARY_REFRESH);
        }


        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.customtoastview, null);
        TextView text = (TextView) customView.findViewById(R.id.txt_toast);
        if (size > 0) {
            text.setText("\"" + size + "\" " + getString(R.string.added_song));
        } else {
            text.setText("\"" + 0 + "\" " + getString(R.string.added_song));
        }
        text.setTypeface(MainActivity.SYSTEM_FONT);
        Toast toast = new Toast(getActivity());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(customView);
        toast.show();
    }

    /**
     * Notice dialog on the shared list layout with its message view made visible; shown before
     * setContentView, like the other dialogs here.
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
