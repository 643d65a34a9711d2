/*
 * Shows one named playlist from MainActivity.mconnectDB as a reorderable list and switches between
 * a view mode, where tapping an item queues and plays it, and an edit mode with check boxes,
 * select-all, delete and drag reordering. Every UI change is routed as a message code through the
 * static mMainHandler, so listeners, the dialog and the background task only post codes and
 * handleMessage does the work. Edit mode is not a separate field: it is the selected state of
 * mBtnNaviRight1, which the handler, the adapter and the listeners all read. getAllList loads the
 * list and starts checkAsyncTask, which marks each item by checking that its file or URL can be
 * reached. Order changes and deletions are written straight back to the database, and
 * SelectedItemDataManagerPlaylistEdit holds the per-row check state that the adapter draws.
 */
package com.ixvetor.playlist.myplaylist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovan.ContentItem;
import com.torvovan.DLog;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.SelectedItemDataManagerPlaylistEdit;
import com.ixvetor.activity.BrowserActivity;
import com.mobeta.android.dslv.DragSortController;
import com.ixvetor.draganddroplist.DragSortListView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Must be created with a "titlename" argument naming the playlist; without it the list stays
 * empty.
 */
public class MyPlaylistEdit extends Fragment {
	public Context mContext;
    private static final String TAG = "MyPlaylistEdit";
	
	/**
	 * Message codes for mMainHandler; handleMessage switches on them, so each value must stay
	 * distinct.
	 */
	public final static int	FINISH				= 0xaa;
	public final static int	FINISH_LAST_CLEAR	= 0xab;
	public final static int	REFRESH				= 0xaf00;
	public static final int PROGRESSSDIALOGSHOW 	= 0xaa00;
	public static final int PROGRESSSDIALOGHIDDEN 	= 0xaa01;
	public static final int DELETE					= 0xaf01;
	public static final int UI_NOTIFICATION										= 0xac00;
	public static final int UI_EDITMODE_ENABLED									= 0xad00;
	public static final int UI_NAVIGATION_TITLE									= 0xab00;
	public static final int UI_NAVIGATION_EDITMODECHANGE						= 0xab01;
	/**
	 * Activities finished by the FINISH and FINISH_LAST_CLEAR messages; it is replaced with a new
	 * empty list on every onCreate.
	 */
	public static ArrayList<Activity>	acList;
	
	/**
	 * Static, so sendMessage and sendEmptyMessage work only after onCreate has run, and a newer
	 * instance replaces the handler of an older one.
	 */
	public static Handler mMainHandler = null;
	private ViewGroup mViewGroup = null;
	/**
	 * True hides the loading overlay and false shows it; getProgress applies it.
	 */
	boolean	bProgressDisable	= false;
	
	// Navigation bar UI
	private Button mBtnNaviLeft;
	private Button mBtnNaviRight1;
	private Button mBtnNaviRight2;
	private TextView mTxtNaviTitle;
	
	private FrameLayout mLayoutNoListData;
	private DragSortListView mListView;
	private FrameLayout mProgressLoading;
	private View mBtnEditModeSelectAll;
	private View mBtnEditModeDelete;
	private LinearLayout mLayoutTopEditMode;
	private TextView mTextEditModeDelete;
	
	/**
	 * Backing list for the adapter, reloaded by getAllList and saved back to the database after
	 * each reorder or delete.
	 */
	private ArrayList<ContentItem>	arrList	= null;
	private MyPlaylistEditCheckAdapter adapter = null;
	private checkAsyncTask checkATsk = null;
	private String selectPlaylistName = null;
	
	/**
	 * Reads the playlist name and builds the handler that carries out every UI message posted by
	 * this fragment.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)		
	{
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		acList = new ArrayList<Activity>();
		bProgressDisable = false;		
		Bundle bundle = getArguments();
		if (bundle != null) {
			selectPlaylistName = bundle.getString("titlename");
		}
		
		mMainHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Messages that arrive after the fragment has left its activity are dropped,
				// because the views and context would no longer be usable.
				if (getActivity() == null)
					return;
				switch (msg.what) {
				case FINISH:
				{
					// Finishes every tracked activity but leaves them in acList, then reloads the
					// playlist.
					for (int i = 0; i < acList.size(); i++) {
						acList.get(i).finish();
					}
					getAllList();
				}
					break;
				case FINISH_LAST_CLEAR:
				{
					// Finishes only the most recent activity and removes it, so repeated messages
					// close them newest first; an empty list is a no-op.
					if (acList.size() != 0) {
						acList.get(acList.size() - 1).finish();
						acList.remove(acList.size() - 1);
					}
				}
					break;
				case PROGRESSSDIALOGSHOW:
				{
					bProgressDisable = false;
					getProgress();
				}
					break;
				case PROGRESSSDIALOGHIDDEN:
				{
					bProgressDisable = true;
					getProgress();
				}
					break;
				case REFRESH:
				{
					getAllList();
				}
					break;
				// Keeps the delete label colour in step with the delete button: the clickable
				// colour list when enabled, light grey when disabled.
				case UI_EDITMODE_ENABLED :
					if(mBtnEditModeDelete.isEnabled()) {
						mTextEditModeDelete.setTextColor(mTextEditModeDelete.getResources().getColorStateList(R.drawable.drawable_click_editmenu_fontcolor));
					} else {
						mTextEditModeDelete.setTextColor(Color.rgb(180,180,180));
					}
					break;
				case UI_NAVIGATION_TITLE : 
					if (msg.obj != null) {
						selectPlaylistName = (String) msg.obj;
						mTxtNaviTitle.setText(selectPlaylistName);
					}
					break;
				// Applies the edit mode held in mBtnNaviRight1: edit mode shows the top bar, hides
				// the add button and allows multiple checks, while view mode clears every check
				// and the selection manager.
				case UI_NAVIGATION_EDITMODECHANGE :
	    			if (adapter != null) {
	    				adapter.notifyDataSetChanged();
	    			}
					if (mBtnNaviRight1.isSelected()) { // if edit mode
						mBtnNaviRight1.setVisibility(View.VISIBLE);
						mBtnNaviRight2.setVisibility(View.GONE);
						mLayoutTopEditMode.setVisibility(View.VISIBLE);
						mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
					} else { // else view mode
						mBtnEditModeSelectAll.setSelected(false);
						mBtnEditModeDelete.setSelected(false);
						mBtnNaviRight1.setVisibility(View.VISIBLE);						
						mBtnNaviRight2.setVisibility(View.VISIBLE);
						mLayoutTopEditMode.setVisibility(View.GONE);
						// After leaving edit mode on an empty list there is nothing to edit, so
						// the edit button is hidden and the empty layout shown.
						if (arrList == null || arrList.size() == 0) {
                            mBtnNaviRight1.setVisibility(View.GONE);
                            mLayoutNoListData.setVisibility(View.VISIBLE);
						}
	    				
						// The loop after clearChoices only covers indices up to the number of rows
						// on screen.
						mListView.clearChoices(); // clear check
						for(int i = 0; i < mListView.getChildCount(); i++) { 
							mListView.setItemChecked(i, false); 
						}
						
	    				// With no choice mode, taps play items instead of checking them.
	    				mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
	    				// init selected data
	    				SelectedItemDataManagerPlaylistEdit.getInstance().setAllValueToFalse();
	    				SelectedItemDataManagerPlaylistEdit.getInstance().removeAllData();
	    			}
					// Runs in both modes so drag handles and dragging follow the mode that was
					// just applied.
					toggleListViewEditable();
					break;
				case UI_NOTIFICATION :
					if (adapter != null) {
	    				adapter.notifyDataSetChanged();
	    			}
					break;
				
				case DELETE :
					setDelete();
					break;
				}
			}
		};
	}
	
	/**
	 * Binds views and listeners, then loads the list; getAllList must come after mListView and the
	 * navigation views are assigned, since it uses them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mViewGroup = (ViewGroup) inflater.inflate(R.layout.playlistedit, container, false);
		mLayoutTopEditMode = (LinearLayout) mViewGroup.findViewById(R.id.linearLayout2);
		mBtnNaviLeft = (Button) mViewGroup.findViewById(R.id.btn_left_navibar);
		mBtnNaviRight1 = (Button) mViewGroup.findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 = (Button) mViewGroup.findViewById(R.id.btn_right2_navibar);
		mTxtNaviTitle = (TextView) mViewGroup.findViewById(R.id.txt_center_navibar);		
		mLayoutNoListData = (FrameLayout) mViewGroup.findViewById(R.id.layout_playlistedit_nolist);		
		mListView = (DragSortListView) mViewGroup.findViewById(android.R.id.list);
		mProgressLoading = (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);		
		mBtnEditModeSelectAll = mViewGroup.findViewById(R.id.btn_playlist_selectall);
		mBtnEditModeDelete = mViewGroup.findViewById(R.id.btn_playlist_delete);
		mLayoutTopEditMode = (LinearLayout) mViewGroup.findViewById(R.id.linearLayout2);
		mTextEditModeDelete = (TextView) mViewGroup.findViewById(R.id.btn_playlist_delete_txt);
		
		mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
		mBtnNaviRight1.setBackgroundResource(R.drawable.selector_topnavi_btn_editmode);
		mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_add);
		mBtnNaviRight1.setVisibility(View.VISIBLE);
		mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);
		
		mBtnNaviLeft.setOnClickListener(onNaviLeftClickListener);
		mBtnNaviRight1.setOnClickListener(onRight1ClickListener);
		mBtnNaviRight2.setOnClickListener(onRight2ClickListener);
		mBtnEditModeSelectAll.setOnClickListener(onSelectAllClickListener);
		mBtnEditModeDelete.setOnClickListener(onDeleteCickListener);
		mListView.setDropListener(onDrop);
        mListView.setOnItemClickListener(onItemClickListener);
        
		// Delete starts disabled and is enabled only once a check exists.
		mBtnEditModeDelete.setEnabled(false);
		getAllList();
		
		return mViewGroup;
	}

	/**
	 * Shows or hides the loading overlay from bProgressDisable; it does nothing before the view
	 * exists or after detach.
	 */
	public void getProgress() {
		if (getActivity() == null)
			return;
		if (mProgressLoading == null)
			return;
		if (bProgressDisable) {
			mProgressLoading.setVisibility(View.GONE);
		} else {
			mProgressLoading.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Reloads the playlist by name, rebinds a new adapter and either starts the availability check
	 * or shows the empty state.
	 */
	public void getAllList() {
		if (selectPlaylistName == null) {
			arrList = new ArrayList<ContentItem>();
		} else {
			// Items come back with whatever availability flag they hold until checkAsyncTask
			// rechecks them.
			arrList = MainActivity.mconnectDB.loadPlaylistWithName(selectPlaylistName);
		}
		sendMessage(UI_NAVIGATION_TITLE, selectPlaylistName);
		
		adapter = new MyPlaylistEditCheckAdapter(arrList);
		mListView.setAdapter(adapter);
		// A non-empty list gets a fresh checkAsyncTask on the shared thread pool, so it can run
		// beside other AsyncTasks; the overlay is hidden when it posts PROGRESSSDIALOGHIDDEN from
		// onPostExecute.
		if (arrList != null && arrList.size() != 0) { 
			mBtnNaviRight1.setVisibility(View.VISIBLE);
	        mLayoutNoListData.setVisibility(View.GONE);
			
	        checkATsk = new checkAsyncTask();
			Boolean[] reqValue = new Boolean[1];
			reqValue[0] = true;
			checkATsk.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reqValue);
		} else {
			// An empty or null list starts no check, so the overlay is hidden here instead.
			sendEmptyMessage(PROGRESSSDIALOGHIDDEN);
			mBtnNaviRight1.setVisibility(View.GONE);
	        mLayoutNoListData.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Posts to the static handler, so the work runs later on the handler's thread, not inside this
	 * call.
	 */
	public void sendMessage(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        mMainHandler.sendMessage(msg);
	}
	
    public void sendEmptyMessage(int what) {
        mMainHandler.sendEmptyMessage(what);
    }        
    
	/**
	 * Shows a confirmation dialog and removes the checked items from the playlist.
	 */
	private void setDelete(){
		// The Remove button only acts on rows checked in the list view, and leaves edit mode once
		// it is done.
		AlertDialog.Builder Ad2 = new AlertDialog.Builder(getActivity());
		final AlertDialog NewAlert2 =Ad2.create();
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView2 = inflater.inflate(R.layout.alert_delete, null);
		
		final TextView txt_message = (TextView)customView2.findViewById(R.id.txt_alertdelete_message);
		final Button btn_cancel = (Button)customView2.findViewById(R.id.btn_alertdelete_cancel);
		final Button btn_remove = (Button)customView2.findViewById(R.id.btn_alertdelete_remove);
		
		txt_message.setText(R.string.are_you_sure_to_remove_items);
		btn_cancel.setText(R.string.cancel);
		btn_remove.setText(R.string.remove);
		txt_message.setTypeface(MainActivity.SYSTEM_FONT);
		btn_cancel.setTypeface(MainActivity.SYSTEM_FONT);
		btn_remove.setTypeface(MainActivity.SYSTEM_FONT);
		
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NewAlert2.dismiss();
			}
		});
		
		// remove button
		btn_remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ArrayList<ContentItem> arrUserSelectedMusic = new ArrayList<ContentItem>();
				ArrayList<Integer> arrDataPosition = new ArrayList<Integer>();
				// The list view's own checked positions are used here, not the selection manager's
				// values.
				SparseBooleanArray sba = mListView.getCheckedItemPositions();
				
				//change select item 
				if (sba == null){
					// With no checked-position array the dialog closes and the fragment stays in
					// edit mode.
					NewAlert2.dismiss();
				} else {
					if (sba.size() != 0) {
						if (sba.keyAt(0) == 0) {
							
						}
						// Selected items are collected before any removal because removing shifts
						// later positions: with rows 1 and 3 checked, removing row 1 first would
						// move the old row 3 to index 2.
						for (int i = 0; i < sba.size(); i++) {
							int dataIdx = sba.keyAt(i);
							boolean bSelected = sba.valueAt(i);
							if (bSelected) {
								ContentItem userSelectedMusic = adapter.getItem(dataIdx);
								arrUserSelectedMusic.add(userSelectedMusic);
							}
						}
						for (int i = 0; i < arrUserSelectedMusic.size(); i++) {
							ContentItem userSelectedMusic = arrUserSelectedMusic.get(i);
							adapter.remove(userSelectedMusic);
						}
						adapter.notifyDataSetChanged();
						// arrList is saved after removals made through the adapter, which was
						// built over arrList; the result only decides whether the log line is
						// written.
						if (MainActivity.mconnectDB.savePlaylistWaitWithName(selectPlaylistName, arrList)) {
							DLog.s("???? ????!");
						}
					}
					// Whether or not anything was removed, the dialog closes and the fragment
					// returns to view mode.
					NewAlert2.dismiss();
					mBtnNaviRight1.setSelected(false);
					sendEmptyMessage(UI_NAVIGATION_EDITMODECHANGE);
				}
			}
		});
		
		NewAlert2.show();
		NewAlert2.setContentView(customView2);
		NewAlert2.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Shows edit elements and allows dragging only in edit mode; swipe removal stays off in both
	 * modes, so deletion goes only through the delete button.
	 */
	protected void toggleListViewEditable() {
		mListView.showEditElements(mBtnNaviRight1.isSelected());
		mListView.setDragEnabled(mBtnNaviRight1.isSelected());
		// The cast assumes the list's float view manager is a DragSortController.
		DragSortController DSC = (DragSortController) mListView.getFloatViewManager();
        DSC.setRemoveEnabled(false);
        mListView.setFloatViewManager(DSC);
	}

	/**
	 * Moves the dragged item, clears every check and the selection manager because old positions
	 * no longer match the rows, then saves the new order.
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
        	if (adapter != null) {
        		ContentItem _item = adapter.getItem(from);
				adapter.remove(_item);
		        adapter.insert(_item, to);
		        
		        // Example: dragging from 0 to 2 over [A, B, C] gives [B, C, A].
		        arrList.remove(_item);
		        arrList.add(to, _item);
		        
		        mBtnEditModeSelectAll.setSelected(false);
		        mListView.clearChoices(); // clear check
		        for(int i = 0; i < mListView.getChildCount(); i++) {
		        	mListView.setItemChecked(i, false); 
				}
				mBtnEditModeDelete.setEnabled(false);
				sendEmptyMessage(UI_EDITMODE_ENABLED);
				
				SelectedItemDataManagerPlaylistEdit.getInstance().setAllValueToFalse();
		        SelectedItemDataManagerPlaylistEdit.getInstance().removeAllData();
		        
		    	// The list is redrawn only if the save reports success.
		    	if (MainActivity.mconnectDB.savePlaylistWaitWithName(selectPlaylistName, arrList)) {
		    		if (adapter != null) {
		    			adapter.notifyDataSetChanged();
		    		}
		    	}
            }
        }
    };

    /**
     * Back leaves edit mode first, so checks and the selection manager are cleared before
     * MainActivity switches fragments.
     */
    private View.OnClickListener onNaviLeftClickListener = new View.OnClickListener() {
    	@Override
        public void onClick(View v) {
			mBtnNaviRight1.setSelected(false);
			sendEmptyMessage(UI_NAVIGATION_EDITMODECHANGE);
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
    	}
    };
    /**
     * v is mBtnNaviRight1 itself, so each tap flips edit mode on or off.
     */
    private View.OnClickListener onRight1ClickListener = new View.OnClickListener() {
    	@Override
        public void onClick(View v) {
    		mBtnNaviRight1.setSelected(!v.isSelected());
			sendEmptyMessage(UI_NAVIGATION_EDITMODECHANGE);
    	}
    };
    /**
     * Opens the browser with the playlist name so items can be added to this playlist.
     */
    private View.OnClickListener onRight2ClickListener = new View.OnClickListener() {
    	@Override
        public void onClick(View v) {
    		Intent it = new Intent(getActivity(), BrowserActivity.class);
			it.putExtra("selectPlaylistName", selectPlaylistName);
    		startActivity(it);
    	}
    };
    
    /**
     * Toggles all rows between checked and unchecked; it returns early on an empty list.
     */
    private View.OnClickListener onSelectAllClickListener = new View.OnClickListener() {
    	@Override
        public void onClick(View v) {
    		if (arrList == null || arrList.size() == 0) return;
    		//init Selected Status
    		SelectedItemDataManagerPlaylistEdit manager = SelectedItemDataManagerPlaylistEdit.getInstance();			
    		if (manager != null || adapter != null || adapter.getCount() > 0) {
                manager.initSelectedItemData(adapter.getCount());
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                mBtnEditModeDelete.setEnabled(false);
                sendEmptyMessage(UI_EDITMODE_ENABLED);

                // Every value is set to the opposite of the first row's, so when nothing is
                // checked every row becomes checked, and when all are checked every row becomes
                // unchecked.
                manager.changeAllValueTo(!manager.valueAt(0));

                mBtnEditModeSelectAll.setSelected(!mBtnEditModeSelectAll.isSelected());
                // The list view checks follow the manager's new value, since setDelete reads
                // checks from the list view.
                for(int i = 0; i < adapter.getCount() ; i++) {
                    mListView.setItemChecked(i, manager.valueAt(0)); 
                }
                // Delete is enabled only while select-all is selected; it was disabled above, so
                // deselecting leaves it off.
                if (mBtnEditModeSelectAll.isSelected()) {
                    mBtnEditModeDelete.setEnabled(true);
                    sendEmptyMessage(UI_EDITMODE_ENABLED);
                }
            } 
    	}
    };
    
    private View.OnClickListener onDeleteCickListener = new View.OnClickListener() {
    	@Override
        public void onClick(View v) {
			sendEmptyMessage(DELETE);
    	}
    };
    
    /**
     * Taps on items whose getDisabled flag is false do nothing; a true flag means the background
     * check found the content.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	ContentItem _cell = arrList.get(position);
        	if(_cell.getDisabled()) {
        		if (mBtnNaviRight1.isSelected()) {
        			SelectedItemDataManagerPlaylistEdit manager = SelectedItemDataManagerPlaylistEdit.getInstance();
        			// In edit mode the manager is rebuilt from the list view's checked positions,
        			// so the adapter draws the same checks that setDelete will use.
        			manager.initSelectedItemData(adapter.getCount());
			        mBtnEditModeSelectAll.setSelected(false);
			        if (position != ListView.INVALID_POSITION) {
				        manager.setValue(ListView.INVALID_POSITION, false);
				        mListView.setItemChecked(ListView.INVALID_POSITION, false);
				        SparseBooleanArray sba = mListView.getCheckedItemPositions();
				        for (int i = 0; i < sba.size(); i++) {
							int DataIndex = sba.keyAt(i);
							boolean bSelected = sba.valueAt(i);
							if (bSelected) {
								manager.setValue(DataIndex, true);
							} else {
								manager.setValue(DataIndex, false);
							}
						}
				        mBtnEditModeDelete.setEnabled(false);
				        sendEmptyMessage(UI_EDITMODE_ENABLED);
						// Delete is enabled as soon as one checked position is found, and stays
						// disabled when none are.
						for (int i = 0; i < sba.size(); i++) {
							if (sba.valueAt(i)) {
								mBtnEditModeDelete.setEnabled(true);
								sendEmptyMessage(UI_EDITMODE_ENABLED);
								break;
							}
						}
			        } else {
				        manager.changeAllValueTo(!manager.valueAt(0));
				        for(int i = 0; i < adapter.getCount(); i++) {
				        	mListView.setItemChecked(i, manager.valueAt(0));
				        }
			        }
        		} else {
        			// In view mode, only items flagged as found are queued, and the overlay is
        			// shown while the queue is built.
        			sendEmptyMessage(PROGRESSSDIALOGSHOW);
		        	ArrayList<ContentItem> _arrList = new ArrayList<ContentItem>();
		        	for (int i = 0; i < arrList.size(); i++) {
		        		if (arrList.get(i).getDisabled()) {
		        			_arrList.add(arrList.get(i));
		        		}
		        	}
		        	// position within the queue of playable items only
		        	int playPosition = _arrList.indexOf(_cell);
		        	// playPosition counts only items flagged as found: in [A(not found), B, C],
		        	// tapping C at position 2 gives a queue [B, C] and index 1.
		        	MainActivity.mQueueManager.playIndex = playPosition;
		    		MainActivity.mQueueManager.setQueueDataAdd(_arrList);
		    		MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
		    		Message msg = new Message();
		    		msg.what = MainActivity.STARTPLAY;
		    		// The tapped item itself is sent with STARTPLAY, after QUEUE_SETTING so the
		    		// queue is in place first.
		    		msg.obj = _arrList.get(playPosition);
		    		MainActivity.mMainHandler.sendMessage(msg);
		    		sendEmptyMessage(PROGRESSSDIALOGHIDDEN);
				}
        	}
        }
    };
    
    /**
     * Checks each item in a worker thread and stores the result as the item's disabled flag,
     * posting a redraw after each item and hiding the overlay at the end.
     */
    private class checkAsyncTask extends AsyncTask<Boolean, Boolean, Void> {
		// Copied on the UI thread when the task is created, so edits to arrList do not disturb the loop.
		private final ArrayList<ContentItem> items = new ArrayList<ContentItem>(arrList);

		@Override
		protected Void doInBackground(Boolean... params) {
			// Items are checked one at a time, so a list of remote items can take up to about two
			// seconds each from the connect and read timeouts.
			for (int i =  0 ; i < items.size(); i++) {
				ContentItem item = items.get(i);
				item.setDisabled(checkValidContent(item));
				// Called directly from the worker thread; it only posts UI_NOTIFICATION, so the
				// redraw itself runs on the handler's thread.
				onProgressUpdate(new Boolean[] { true });
			}
			return null;	
		}
		
		@Override
		protected void onProgressUpdate(Boolean... values) {
			sendEmptyMessage(UI_NOTIFICATION);
			super.onProgressUpdate(values);
		}
		
		/**
		 * Items with local mode 1 are checked as files, all others as URLs.
		 */
		public boolean checkValidContent(ContentItem data) {
			if (data.getLocalMode() == 1) {
				return checkValidLocalContent(data);
			} else {
				return checkValidRemoteContent(data);
			}
		}
		
		/**
		 * True only if a file exists at the item's URI.
		 */
		public boolean checkValidLocalContent(ContentItem data) {
			File _files = new File(data.getURI());
			return _files.exists();
		}
		
		/**
		 * Returns true only for a 200 reply to a HEAD request; an empty URI, a timeout, any
		 * exception or any other status, including a redirect, gives false.
		 */
		public boolean checkValidRemoteContent(ContentItem data) {
			boolean flag = false;
			if (data.szURI != null && data.getURI().length() != 0) {
				try {
					// This setting is static and applies to every HttpURLConnection in the
					// process, so redirects are not followed and a 3xx status counts as not found.
					HttpURLConnection.setFollowRedirects(false);
					HttpURLConnection con = (HttpURLConnection) new URL(data.getURI()).openConnection();
					con.setConnectTimeout(1000);
					con.setReadTimeout(1000);
					// HEAD asks only for the status and headers, so no media body is downloaded.
					con.setRequestMethod("HEAD");
					if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
						flag = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return flag;
		}
		
		/**
		 * Runs on the UI thread after every item is checked, ending the loading overlay.
		 */
		@Override
		protected void onPostExecute(Void result) {
			sendEmptyMessage(PROGRESSSDIALOGHIDDEN);
			super.onPostExecute(result);
		}
	}
    
    /**
     * Base content URI onto which a numeric album id is appended to load local music artwork.
     */
    private static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
    
    /**
     * Draws each row with title, artist and artwork, shows check and drag controls only in edit
     * mode, and greys out items whose disabled flag is false.
     */
    private class MyPlaylistEditCheckAdapter extends ArrayAdapter<ContentItem> {

		public MyPlaylistEditCheckAdapter(List<ContentItem> songInfo) {
			super(mContext, R.layout.layout_drag_drop_list_item_queue, R.id.song_title_textview, songInfo);
			
		}
		
		/**
		 * Returns null instead of throwing for a position past the last item.
		 */
		@Override
		public ContentItem getItem(int position) {
	        return (getCount() - 1) >= position ? super.getItem(position) : null;
	    }
		
		@SuppressLint("ViewTag")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			// Child views are cached as tags only on a newly created row; recycled rows already
			// carry them.
			if (v != convertView && v != null) {
				v.setTag(R.id.song_title_textview, v.findViewById(R.id.song_title_textview));
				v.setTag(R.id.song_artist_textview, v.findViewById(R.id.song_artist_textview));
				v.setTag(R.id.song_albumart_imageview, v.findViewById(R.id.song_albumart_imageview));
			}
			TextView titleTextView = (TextView) v.getTag(R.id.song_title_textview);
			TextView artistTextView = (TextView) v.getTag(R.id.song_artist_textview);
			
			ImageView albumArtImageView = (ImageView) v.getTag(R.id.song_albumart_imageview);
			
			ContentItem item = getItem(position);
			boolean bDisabled = item.getDisabled();
			titleTextView.setTypeface(MainActivity.SYSTEM_FONT);
		    artistTextView.setTypeface(MainActivity.SYSTEM_FONT);
			titleTextView.setText(item.getTitle());
			artistTextView.setText(item.getArtist());
			// Cancels any pending image load for a recycled row, so an earlier item's artwork
			// cannot land on this one.
			Picasso.with(mContext).cancelRequest(albumArtImageView);
			albumArtImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.queue_icon_music));
			
			v.setBackgroundResource(R.drawable.normal_cell_bg_trans);
			View DelBtn = v.findViewById(R.id.click_remove);
			View DragBtn = v.findViewById(R.id.drag_handle);
			DelBtn.setBackgroundResource(R.drawable.icon_check_list_off);
			// In edit mode the check icon follows the manager's value for this position; an empty
			// manager leaves every row unchecked.
			if (mBtnNaviRight1.isSelected()) {
				DelBtn.setVisibility(View.VISIBLE);
				SelectedItemDataManagerPlaylistEdit manager = SelectedItemDataManagerPlaylistEdit.getInstance();
				DragBtn.setVisibility(View.VISIBLE);
				if (!manager.isEmpty()) {
					if (manager.valueAt(position)) {
						DelBtn.setBackgroundResource(R.drawable.icon_check_list);
					}
				}			        
			} else  {
				DelBtn.setVisibility(View.GONE);
				DragBtn.setVisibility(View.GONE);
			}
			
			albumArtImageView.setImageResource(R.drawable.queue_icon_music);
			// Items not found keep the music icon and grey text, and no artwork is loaded for
			// them.
			if(!bDisabled) {
				albumArtImageView.setImageResource(R.drawable.queue_icon_music);
				titleTextView.setTextColor(Color.GRAY);
				artistTextView.setTextColor(Color.GRAY);
			} else {
				titleTextView.setTextColor(Color.rgb(188,196,205));
				artistTextView.setTextColor(Color.rgb(100,111,123));
				// Local items with no artwork get an icon by item class: 8 gets the music icon, 9
				// the video icon and 7 the photo icon.
				if (item.getLocalMode() == 1) {
					//local
					if(item.getAlbumArt() == null  ||item.getAlbumArt().length() == 0 || item.getAlbumArt().equals("")  ) {
						if(item.getItemClass() == 8) {
							albumArtImageView.setImageResource(R.drawable.queue_icon_music);
						}
						if(item.getItemClass() == 9) {
							albumArtImageView.setImageResource(R.drawable.queue_icon_video);
						}
						if(item.getItemClass() == 7) {
							albumArtImageView.setImageResource(R.drawable.queue_icon_photo);
						}
					}else {
						if(item.getItemClass() == 8) {
							// For class 8 the artwork string must be a numeric album id;
							// Long.parseLong throws on anything else.
							Uri uri = ContentUris.withAppendedId(sArtworkUri, Long.parseLong(item.getAlbumArt()));
							Picasso.with(mContext)
							.load(uri)
							.error(R.drawable.queue_icon_music)
							.placeholder(R.drawable.queue_icon_music)
							.into(albumArtImageView);
						}
						else if(item.getItemClass() == 7){
							// For class 7 the artwork is a file path, loaded as a file URL and
							// cropped to 150 by 150.
							String albumart = String.format("file://%s", item.getAlbumArt());
							Picasso.with(mContext)
							.load(albumart)
							.resize(150, 150)
							.centerCrop()
							.error(R.drawable.queue_icon_photo)
							.placeholder(R.drawable.queue_icon_photo)
							.into(albumArtImageView);
						}
						else if(item.getItemClass() == 9){
							// For class 9 a micro video thumbnail is made on the UI thread while
							// the row is drawn.
							Bitmap bmThumbnail; 
							bmThumbnail = ThumbnailUtils.createVideoThumbnail(item.getAlbumArt(),
							MediaStore.Video.Thumbnails.MICRO_KIND); 
							albumArtImageView.setImageBitmap(bmThumbnail);
						}
					}  
				}else {
					//remote
					String imgURrl = item.getAlbumArt();
					// A remote item with a null or blank artwork URL keeps the music icon; any
					// other value is loaded through Picasso with the music icon as fallback.
					if (imgURrl != null && imgURrl.length() >= 0) {
						if(imgURrl.trim().length() == 0) {
							albumArtImageView.setImageResource(R.drawable.queue_icon_music);
						} else {
							Picasso.with(mContext)
								.load(imgURrl)
								.error(R.drawable.queue_icon_music)
								.placeholder(R.drawable.queue_icon_music)
								.into(albumArtImageView);
						}
					} else {
						albumArtImageView.setImageResource(R.drawable.queue_icon_music);
					}
				}
			}		
			return v;
		}
	}
}
