/*
 * Lists the contents of one media-server container, whose id arrives in the launching intent, and
 * lets the user pick playable rows to add to a playlist. A background task pages the container
 * through McntJniController.browse and hands each row to the main-thread handler, which appends it
 * to the adapter's list. Container rows open a nested instance of this screen. Once a playable row
 * appears, the screen enters add mode, where checked rows are mirrored into the
 * SelectedItemDataManagerBrowserActivity singleton and Add stores them by playlist name. Browsing
 * stops in onPause and restarts in onResume from the shared cursor fields.
 */
package com.ixvetor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvovan.BrowseList;
import com.torvovan.ContentItem;
import com.torvovan.McntJniController;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.SelectedItemDataManagerBrowserActivity;
import com.ixvetor.playlist.myplaylist.MyPlaylistEdit;
import com.ixvetor.util.AsyncTaskMessageUtil;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class BrowserBrowseContentserverActivity extends Activity {
	/**
	 * Static, so it always points at the most recently created instance of this screen, not
	 * necessarily the visible one.
	 */
	public static Activity BrowserBrowseContentserverActivity_2;
	public static final String TAG = "BrowserLocalFolderAllSong"; 
	public Handler  mBrowserLocalFolderHandler = null;
	
	/**
	 * Static, so every instance of this screen reads and writes the same flag, and each onCreate
	 * resets it to false.
	 */
	public static boolean bAddMode = false;
	 
	private Context mContext = null;
	
	/**
	 * Backing list shared with the adapter; it only grows, and only on the main thread through the
	 * handler.
	 */
	private ArrayList<ContentItem> mItems = null;
	/**
	 * Last page returned by browse. The background thread overwrites it on every page, so only
	 * doInBackground reads it.
	 */
	private BrowseList arrBrowseList = null;
	
	private Button mBtnNaviLeft;
	private Button mBtnNaviRight1;
	private Button mBtnNaviRight2 = null;
	private TextView mTxtNaviTitle = null;
	private View mBtnEditModeSelectAll;
	private DragSortListView mListView = null;
	private BrowserBrowseContentserverActivityAdapter adapterBrowseContents = null;
	private View mBtnEditModeADD = null;
	private LinearLayout mLayoutTopEditMode = null;
	private TextView mBtnEditModeAdd_txt = null;
	/**
	 * Task currently paging this container; onResume replaces it with a new task when a paused
	 * browse must continue.
	 */
	private BrowsingAsyncTask asyncBrowsing = null;
	private String id = "";	
	private String sort = "";
	private String strTitle = "";
	private String udn = "";
	/**
	 * Chooses where Add sends the selection: the queue manager's handler when true, otherwise the
	 * playlist named by selectPlaylistName in the database.
	 */
	private boolean bQueuePlaylistAddMode = false;
	private boolean bAddModeState = false;
	private boolean bSelectedAll = false;
	private FrameLayout mProgressLoading = null;
	/**
	 * Read by getProgress: true hides the loading overlay, false shows it.
	 */
	private boolean bProgressDisable = false;
	/**
	 * The cursor and total are shared by the task and onResume. Browse resumes only while the
	 * cursor is below the total.
	 */
	private int nBrowserTotalCount = 0;
	private int nBrowserCur= 0;
	/**
	 * The background loop polls this flag and only fetches while it is true.
	 */
	private boolean bViewShow = false;
	private String selectPlaylistName = null;
	private String strServerName = "";

	@Override
	 public void onCreate(Bundle savedInstanceState) {
	    	super.onCreate(savedInstanceState);
	    	setContentView(R.layout.browserlocalallserverallsongactivity);
	    	
	    	// Both counts start at 0, so the first onResume after onCreate sees 0 < 0 as false and
	    	// does not start a second task beside the one showList starts.
	    	nBrowserTotalCount = 0;
			nBrowserCur= 0;
			bViewShow = true;
			strServerName = "";
			
			MyPlaylistEdit.acList.add(this);
	    	BrowserBrowseContentserverActivity_2 = BrowserBrowseContentserverActivity.this;
	    	
	    	strTitle = "";
	    	id = "";
	    	udn = "";
	    	sort = null;
			bAddMode = false;
			bAddModeState = false;
			bQueuePlaylistAddMode = false;
			bSelectedAll = false;
			bProgressDisable = false;
			
			mContext = this;
			mItems = new ArrayList<ContentItem>();
			arrBrowseList = new BrowseList();
			adapterBrowseContents = new BrowserBrowseContentserverActivityAdapter(mContext, mItems);
			

			// getStringExtra gives null for an extra the caller did not put. showList stores the
			// same title, id and sort again and starts the browse.
			final Intent intent = getIntent();
			if(intent != null){
				strTitle = intent.getStringExtra("titlename");
				selectPlaylistName = intent.getStringExtra("selectPlaylistName");
				id = intent.getStringExtra("id");
				sort = intent.getStringExtra("sort");
				udn = intent.getStringExtra("deviceudn");
				strServerName = intent.getStringExtra("servername");
				showList(intent.getStringExtra("titlename"), intent.getStringExtra("id"), intent.getStringExtra("sort"));
			}
			
			// Created after showList has started the task. This is still in time because
			// onProgressUpdate and onPostExecute run on the main thread, which cannot reach them
			// before onCreate returns. Each task posts into the instance that started it.
			mBrowserLocalFolderHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					// Sent once per fetched row by onProgressUpdate with the row as obj. The first
					// row hides the loading overlay.
					if(msg.what == 1){
						if(msg.obj != null){
							ContentItem info = (ContentItem) msg.obj;
							mItems.add(info);
							
							adapterBrowseContents.notifyDataSetChanged();
							
							bProgressDisable = true;
							getProgress();
							
							// item classes 8 and 9 are playable entries: switch to add mode
							for(int i = 0; i < mItems.size(); i++){					
								if(mItems.get(i).getItemClass() == 8 || 
										mItems.get(i).getItemClass() == 9){
									setAddMode2();
									return;
								}
							}
							
						}
					}
					else if(msg.what == 0){
						// Sent by onPostExecute when paging ends normally. A cancelled task skips
						// onPostExecute, so this refresh does not happen then.
						if( adapterBrowseContents != null) {
							adapterBrowseContents.notifyDataSetChanged();
						}		
						
						for(int i = 0; i < mItems.size(); i++){					
							if(mItems.get(i).getItemClass() == 8 || 
									mItems.get(i).getItemClass() == 9){
								setAddMode2();
								return;
							}
						}
						// Reached only when no playable row arrived, so an empty container still
						// loses the overlay here.
						bProgressDisable = true;
						getProgress();
					}
				}
			};

	    	mBtnNaviLeft = (Button) findViewById(R.id.btn_left_navibar);
			mBtnNaviRight1 = (Button) findViewById(R.id.btn_right1_navibar);
			mBtnNaviRight2 = (Button) findViewById(R.id.btn_right2_navibar);
			mTxtNaviTitle = (TextView) findViewById(R.id.txt_center_navibar);
			mListView = (DragSortListView) findViewById(android.R.id.list);
			mBtnEditModeSelectAll = findViewById(R.id.btn_browser_selectall);
			mBtnEditModeADD = findViewById(R.id.btn_browser_add);
			mLayoutTopEditMode = (LinearLayout) findViewById(R.id.linearLayout2);
			mProgressLoading = (FrameLayout) findViewById(R.id.progress_loading);
			mBtnEditModeAdd_txt = (TextView) findViewById(R.id.btn_browser_add_txt);
			
	    	mListView.setOnItemClickListener(onItemClickListener);
	    	mListView.setAdapter(adapterBrowseContents);
	    	
	    	getFastScroll();
			
			mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
			mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_close);
			mTxtNaviTitle.setText(strTitle);
			mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);
			mBtnNaviRight1.setVisibility(View.GONE);
			mBtnNaviRight2.setVisibility(View.VISIBLE);
			mBtnNaviLeft.setOnClickListener(onNaviLeftClickListener);
			mBtnNaviRight2.setOnClickListener(onRight2ClickListener);
			mBtnEditModeSelectAll.setOnClickListener(onSelectAllClickListener);
			mBtnEditModeADD.setOnClickListener(onAddClickListener);
			// Add stays disabled until a row is checked, and getEnabledMode then greys its label.
			mBtnEditModeADD.setEnabled(false);
			getEnabledMode();
			// bProgressDisable is still false here, so the overlay shows until the first row or
			// the end of paging.
			getProgress();
	}
	
	/**
	 * Turns fast scrolling off on the list.
	 */
	public void getFastScroll(){
    	if(mListView != null && (adapterBrowseContents != null || adapterBrowseContents.getCount() != 0)) {
    		mListView.setFastScrollEnabled(false);
    	}
    }
	
	/**
	 * Keeps the Add label colour in step with the button's enabled state: the resource colour list
	 * when enabled, grey 180/180/180 when disabled. It runs on the UI thread so any thread may
	 * call it.
	 */
	public void getEnabledMode(){
		runOnUiThread(new Runnable(){public void run(){
			if(mBtnEditModeADD.isEnabled()){
				mBtnEditModeAdd_txt.setTextColor(mBtnEditModeAdd_txt.getResources().getColorStateList(R.drawable.drawable_click_editmenu_fontcolor));
			}
			else{
				mBtnEditModeAdd_txt.setTextColor(Color.rgb(180, 180, 180));
			}
		}});
    }
	
	
	/**
	 * Applies bProgressDisable to the loading overlay on the UI thread. Callers set the flag first
	 * and then call this.
	 */
	public void getProgress(){
		if(bProgressDisable){
			if(mProgressLoading != null){
				runOnUiThread(new Runnable(){
					public void run() {
						mProgressLoading.setVisibility(View.GONE);
					}
				});
			}
		}
		else{
			if(mProgressLoading != null){
				runOnUiThread(new Runnable(){
					public void run() {
						mProgressLoading.setVisibility(View.VISIBLE);
					}
				});
			}
		}
	}
	
	/**
	 * Pushes the current bAddMode and bSelectedAll onto the views. Leaving add mode also drops
	 * every checked row, disables Add and empties the shared selection manager.
	 */
	public void getAddMode(){
		if(bAddMode == true){
			mBtnNaviRight2.setSelected(bAddMode);
			mBtnEditModeSelectAll.setSelected(bSelectedAll);
			mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			mLayoutTopEditMode.setVisibility(View.VISIBLE);
		}
		else{
			mLayoutTopEditMode.setVisibility(View.GONE);
			mBtnEditModeSelectAll.setSelected(bSelectedAll);
			mBtnNaviRight2.setSelected(bAddMode);
			mListView.clearChoices();
			
			for (int i = 0; i < mListView.getChildCount(); i++) {
				mListView.setItemChecked(i, false);
			}
			
			// Switching the choice mode to none is queued on the list's message queue, so it runs
			// after the checks above are cleared.
			mListView.post(new Runnable() {
	             public void run()
	             {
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
	 * Both branches do the same work after the toggle. The adapter is refreshed so rows can redraw
	 * for the new mode.
	 */
	public void setAddMode(){		
		bAddMode = !bAddMode;
		if(bAddMode == true){	
			getAddMode();
			if( adapterBrowseContents != null) {
				adapterBrowseContents.notifyDataSetChanged();
			}		
		}
		else{
			getAddMode();
			if( adapterBrowseContents != null) {
				adapterBrowseContents.notifyDataSetChanged();
			}			
		}
	}
	
	/**
	 * Forces add mode on. Calling it again while already on only reapplies the same view state,
	 * which is why the handler may call it for every row.
	 */
	public void setAddMode2(){		
		bAddMode = true;	
		getAddMode();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops the browse while paused, after the page in hand, whose rows are still delivered:
		// nBrowserCur then counts only rows in the list, and onResume continues from there.
		if(asyncBrowsing != null) {
			if(asyncBrowsing.getStatus().equals(AsyncTask.Status.RUNNING) ){
				asyncBrowsing.bTerminate = true;
			}
		}
		bViewShow = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// resume browsing where the paused task left off
		if(nBrowserCur != nBrowserTotalCount && nBrowserCur < nBrowserTotalCount){
			bViewShow = true;
			bProgressDisable = true;
			
			asyncBrowsing = new BrowsingAsyncTask();
			
			// From API 11 the default execute is serial, so the thread pool lets this browse run
			// alongside other AsyncTasks.
			if(Build.VERSION.SDK_INT >= 11){
				asyncBrowsing.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
			}
			else{
				// The Boolean argument is never read by doInBackground.
				asyncBrowsing.execute(true);
			}	
		}
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// In add mode, ListView has already toggled the clicked row's checked state before
			// this listener runs, so the checked positions below include the click.
			if(bAddMode == true){
				SelectedItemDataManagerBrowserActivity mColorDataManager = SelectedItemDataManagerBrowserActivity.getInstance();
				if(mColorDataManager != null || adapterBrowseContents != null || adapterBrowseContents.getCount() > 0){
		    		ContentItem dataItem = mItems.get(position);
		    	    switch (dataItem.getItemClass()) {
		    		    // Item classes 1 to 5 open a new instance of this activity on the item's
		    		    // id, after stopping this page's browse as onPause does.
		    		    case 1:	
		    		    case 2:
		    		    case 3:
		    		    case 4:
		    		    case 5:
		    		    	if(asyncBrowsing != null){
		    					if(asyncBrowsing.getStatus().equals(AsyncTask.Status.RUNNING) ){
		    						asyncBrowsing.bTerminate = true;
		    					}
		    				}
		    		    	
		    				Intent newBrowserBrowser = new Intent(BrowserBrowseContentserverActivity.this,BrowserBrowseContentserverActivity.class);
		    				newBrowserBrowser.putExtra("titlename", dataItem.getTitle()); 
		    				newBrowserBrowser.putExtra("selectPlaylistName", selectPlaylistName);
		    				newBrowserBrowser.putExtra("id", dataItem.getId());
		    				newBrowserBrowser.putExtra("servername", strServerName);
		    				newBrowserBrowser.putExtra("sort", "");
		    				newBrowserBrowser.putExtra("deviceudn", dataItem.getContentUdn());
		    				startActivity(newBrowserBrowser);
		    		    	break;			    		 
		    	    	default:
		    	    		// Rebuilds the manager for the current row count, then copies every
		    	    		// recorded checked or unchecked position into it.
		    	    		mColorDataManager.initSelectedItemData(adapterBrowseContents.getCount());
		    	    		
		    	    		mBtnEditModeSelectAll.setSelected(false);
		    	    		adapterBrowseContents.notifyDataSetChanged();
							
							SparseBooleanArray sba = mListView.getCheckedItemPositions();
							
							if(sba != null){
								for(int i = 0; i<sba.size(); i++){
									int nDataIndex = sba.keyAt(i);
									boolean bSelected = sba.valueAt(i);
									if(bSelected == true){
										mColorDataManager.setValue(nDataIndex, true);										
									}
									else{
										mColorDataManager.setValue(nDataIndex, false);
									}
								}
								
								// Add starts disabled and is enabled as soon as any recorded
								// position is true. SparseBooleanArray keeps unchecked rows as
								// false entries, which is why both values are tested.
								mBtnEditModeADD.setEnabled(false);
								getEnabledMode();
								for(int idx = 0; idx < sba.size(); idx++){
									if(sba.valueAt(idx) == true){
										mBtnEditModeADD.setEnabled(true);
										getEnabledMode();
										break;
										
									}
								}
							}
		    	    	break;
		    	    }
				}
				else{
					mBtnEditModeADD.setEnabled(false);
					getEnabledMode();
			    	SelectedItemDataManagerBrowserActivity.getInstance().setAllValueToFalse();
					SelectedItemDataManagerBrowserActivity.getInstance().removeAllData();
				}
			}
			else{
				// Outside add mode, only container rows react to a click. Any other row is
				// ignored.
				ContentItem dataItem = mItems.get(position);
				
				switch (dataItem.getItemClass()) {
			    	case 1:	
				    case 2:
				    case 3:
				    case 4:
				    case 5:

						if(asyncBrowsing != null){
							if(asyncBrowsing.getStatus().equals(AsyncTask.Status.RUNNING) ){
								// onCancelAsync sets the flags first so rows still in flight are
								// dropped. cancel(true) then interrupts the task, and
								// onPostExecute is not called.
								asyncBrowsing.onCancelAsync();
								asyncBrowsing.cancel(true);
							}
						}

						// Unlike the add-mode path, no servername extra is put here, so the child
						// reads null for it.
						Intent newBrowserBrowser = new Intent(BrowserBrowseContentserverActivity.this,BrowserBrowseContentserverActivity.class);
						newBrowserBrowser.putExtra("titlename", dataItem.getTitle()); 
						newBrowserBrowser.putExtra("selectPlaylistName", selectPlaylistName);
						newBrowserBrowser.putExtra("id", dataItem.getId());
						newBrowserBrowser.putExtra("sort", "");
						newBrowserBrowser.putExtra("deviceudn", dataItem.getContentUdn());
						startActivity(newBrowserBrowser);
				    	break;
				    default:
				    	break;
				 }
			}
		}
	};
	
	private View.OnClickListener onNaviLeftClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Back cancels the browse, clears every selection and hands closing to
			// MyPlaylistEdit's handler with FINISH_LAST_CLEAR.
			if(asyncBrowsing != null) {
				if(asyncBrowsing.getStatus().equals(AsyncTask.Status.RUNNING) ){
					asyncBrowsing.cancel(true);
				}
			}
			
			mListView.clearChoices();
			for (int i = 0; i < mListView.getChildCount(); i++) {
				mListView.setItemChecked(i, false);
			}
			
			mListView.post(new Runnable() {
	             public void run()
	             {
	                 mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
	             }
	        });
			SelectedItemDataManagerBrowserActivity.getInstance().setAllValueToFalse();	
			SelectedItemDataManagerBrowserActivity.getInstance().removeAllData();	
			
			MyPlaylistEdit.mMainHandler.sendEmptyMessage(MyPlaylistEdit.FINISH_LAST_CLEAR);
		}
	};
	
	private View.OnClickListener onAddClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {	
			// Example: checked {2:true, 5:false, 7:true} gathers rows 2 and 7. If only row 2 has
			// class 8 or 9, arrUser holds one item and the toast reads "1" followed by the
			// added-song text.
			ArrayList<ContentItem> arrSelectedItem = new ArrayList<ContentItem>();
			ArrayList<ContentItem> arrUser = new ArrayList<ContentItem>();
			
			SparseBooleanArray sba = mListView.getCheckedItemPositions();
			if(sba != null && sba.size() != 0){
				for(int idx=0; idx < sba.size(); idx++){
					int nDataIdx = sba.keyAt(idx);							
					boolean bSelected = sba.valueAt(idx);
					if(bSelected) {
						ContentItem userContent = adapterBrowseContents.getItem(nDataIdx);
						arrSelectedItem.add(userContent);							
					}
				}
				
				for(int i = 0; i < arrSelectedItem.size(); i++){
					if(arrSelectedItem.get(i).getItemClass() == 8 || 
							arrSelectedItem.get(i).getItemClass() == 9){
						ContentItem userItem = arrSelectedItem.get(i);
						arrUser.add(userItem);
					}							
				}						

				// The queue path posts arrUser to the queue manager with what 43520 and always
				// shows the toast. The database path shows it only when addPlaylistWaitWithName
				// returns true.
				if(bQueuePlaylistAddMode == true){
					Message msg =  new Message();
					msg.what = 43520; 
					msg.obj = arrUser;

					MainActivity.mQueueManager.mQueueManagerHandler.sendMessage(msg);
					setToastView(arrUser.size());
					
					mListView.clearChoices();
					for (int i = 0; i < mListView.getChildCount(); i++) {
						mListView.setItemChecked(i, false);
					}
					
					SelectedItemDataManagerBrowserActivity.getInstance().setAllValueToFalse();
					SelectedItemDataManagerBrowserActivity.getInstance().removeAllData();
					
					mBtnNaviRight2.setSelected(false);
				
					// bAddMode is true whenever Add could be enabled, so this toggle turns add
					// mode off, and getAddMode clears the list's choices.
					setAddMode();
					bQueuePlaylistAddMode = false;
					
					adapterBrowseContents.notifyDataSetChanged();
				}
				else{
					// With no playlist name, nothing is stored, but the selection is still cleared
					// below.
					if(selectPlaylistName != null){
						boolean ret = MainActivity.mconnectDB.addPlaylistWaitWithName(selectPlaylistName, arrUser);
						if(ret == true){
							setToastView(arrUser.size());
						}
					}
					
					mListView.clearChoices();
					for (int i = 0; i < mListView.getChildCount(); i++) {
						mListView.setItemChecked(i, false);
					}
					
					SelectedItemDataManagerBrowserActivity.getInstance().setAllValueToFalse();
					SelectedItemDataManagerBrowserActivity.getInstance().removeAllData();
					
					mBtnNaviRight2.setSelected(false);	
					setAddMode();
					
					adapterBrowseContents.notifyDataSetChanged();
				}
			}
			
			// These messages are sent even when no row was checked. The braces only open a plain
			// block, and the 20 ms sleep blocks the main thread between message 0 and FINISH.
			MyPlaylistEdit.mMainHandler.sendEmptyMessage(0);{

				try {
					Thread.sleep(20);
				} catch (Exception e) {}
			}
			
			MyPlaylistEdit.mMainHandler.sendEmptyMessage(MyPlaylistEdit.FINISH);
		}
	};
	
	private View.OnClickListener onRight2ClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Close clears the selection but leaves the browse task running, then asks
			// MyPlaylistEdit's handler to FINISH.
			mListView.clearChoices();
			for (int i = 0; i < mListView.getChildCount(); i++) {
				mListView.setItemChecked(i, false);
			}
			SelectedItemDataManagerBrowserActivity.getInstance().setAllValueToFalse();
			SelectedItemDataManagerBrowserActivity.getInstance().removeAllData();
			
			MyPlaylistEdit.mMainHandler.sendEmptyMessage(MyPlaylistEdit.FINISH);
		}
	};
	
	private View.OnClickListener onSelectAllClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Select all works as a toggle. On an empty list it only disables Add.
			if(adapterBrowseContents != null && adapterBrowseContents.getCount() != 0){
				mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				
				SelectedItemDataManagerBrowserActivity mColorDataManager = SelectedItemDataManagerBrowserActivity.getInstance();
				
				mBtnEditModeADD.setEnabled(false);
				getEnabledMode();

				if(mColorDataManager != null || adapterBrowseContents != null || adapterBrowseContents.getCount() > 0){
					mColorDataManager.initSelectedItemData(adapterBrowseContents.getCount());				
					if( adapterBrowseContents != null) {
						adapterBrowseContents.notifyDataSetChanged();
					}				
					// Entry 0 decides the direction: if it was unselected, every entry becomes
					// selected, and the reverse. bSelectedAll then records that new value.
					mColorDataManager.changeAllValueTo(!mColorDataManager.valueAt(0));
					bSelectedAll = mColorDataManager.valueAt(0);
					mBtnEditModeSelectAll.setSelected(bSelectedAll);
					
					if(bSelectedAll){
						mBtnEditModeADD.setEnabled(true);
						getEnabledMode();
					}
					
					// This loop runs over adapter positions 0 to count-1, so off-screen rows are
					// checked too, matching the manager.
					for(int i = 0; i < adapterBrowseContents.getCount(); i++){
						mListView.setItemChecked(i, mColorDataManager.valueAt(0));
					}
				}
			}
			else{
				mBtnEditModeADD.setEnabled(false);
				getEnabledMode();
			}
		}
	};
	
	
	/**
	 * Runs the paged browse off the main thread and relays each row through onProgressUpdate to
	 * mBrowserLocalFolderHandler.
	 */
	private class BrowsingAsyncTask extends AsyncTask<Boolean, AsyncTaskMessageUtil, Void> {
		/**
		 * asyncCancel drops later progress updates. bTerminate ends the fetch loop at the top of
		 * its next pass.
		 */
		private boolean asyncCancel = false;
		private boolean bTerminate = false;
		@Override
		protected void onPreExecute() {
			
		}
		@Override
		protected Void doInBackground(Boolean... params) {			
			// fetch the container in pages of 100 items while the view is shown
			while(bTerminate == false ){
				if(bViewShow == false){
					try{
						Thread.sleep(1000);
					} catch (InterruptedException e) {}
					continue;
				}
				
				// Requests up to 100 rows of container id starting at nBrowserCur. A null page
				// ends the loop, and no more rows are fetched.
				arrBrowseList = McntJniController.browse(id, nBrowserCur, 100);	

				if(arrBrowseList == null){
					bTerminate = true;
					continue;
				}

				// Each row is stamped with this screen's udn. arg1 is its index within the page
				// and arg2 is the container's total.
				for (int i = 0; i < arrBrowseList.arItems.length; i++) {
					ContentItem info = new ContentItem(arrBrowseList.arItems[i]);
					info.setContentUdn(udn);

					AsyncTaskMessageUtil msgUtil = new AsyncTaskMessageUtil();
					msgUtil.setWhat(1);
					msgUtil.setArg1(i);
					msgUtil.setArg2(arrBrowseList.nTotalCnt);
					msgUtil.setContentItem(info);
					publishProgress(msgUtil);
				}

				nBrowserCur+= arrBrowseList.nCnt;
				nBrowserTotalCount = arrBrowseList.nTotalCnt;

				// Example: a total of 250 fetches at 0, 100 and 200; the last page has nCnt 50,
				// giving 250 >= 250, so the loop stops. An empty page also stops it, so a short
				// server total cannot loop forever.
				if(nBrowserCur >= arrBrowseList.nTotalCnt || arrBrowseList.nCnt <= 0) {
					break;
				}
			}
		
			// Both paths return null, so onPostExecute runs alike after a normal end, a null page
			// or a terminate.
			if(arrBrowseList != null){
				if(bTerminate == true){
					return null;
				}
			}
			
			return null;
		}

		@Override
		protected void onProgressUpdate(AsyncTaskMessageUtil... values) {
			// Each publishProgress call carries one value, so only values[0] is relayed. The row
			// is copied into a handler Message with the same what and args.
			if(asyncCancel == false && values != null){
				AsyncTaskMessageUtil asyncUtil = new AsyncTaskMessageUtil(values[0]);
				Message msg =  new Message();
				msg.what = asyncUtil.getWhat();
				msg.arg1 = asyncUtil.getArg1();
				msg.arg2 = asyncUtil.getArg2();
				msg.obj = asyncUtil.getContentItem();
				mBrowserLocalFolderHandler.sendMessage(msg);
			}		
		}

		/**
		 * Used before a manual cancel, so rows already queued for publishing are dropped and the
		 * overlay flag is set to hidden.
		 */
		protected void onCancelAsync() {
			asyncCancel = true;
			bProgressDisable = true;
			bTerminate = true;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			asyncCancel = true;
			bProgressDisable = true;
			bTerminate = true;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Message msg =  new Message();
			msg.what = 0;
			mBrowserLocalFolderHandler.sendMessage(msg);
		}

	}
	
	/**
	 * Shows a short, centred custom toast whose text is the quoted count followed by the
	 * added-song string.
	 */
	public void setToastView(int itemSize){
		final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View toastView = inflater.inflate(R.layout.customtoastview, null);
		TextView mTotalCount = (TextView) toastView.findViewById(R.id.txt_toast);
		mTotalCount.setText("\"" + itemSize + "\" " + getString(R.string.added_song));
		mTotalCount.setTypeface(MainActivity.SYSTEM_FONT);
		Toast toast = new Toast(mContext);
	    toast.setGravity(Gravity.CENTER, 0, 0);
	    toast.setDuration(Toast.LENGTH_SHORT);
	    toast.setView(toastView);
	    toast.show();
	}
	
	/**
	 * Stores the browse arguments and starts a fresh task. The task reads the current id, udn and
	 * cursor fields as it runs, so they must be set before it starts.
	 */
	private void showList(final String titlename, String _id, String _sort){
		strTitle = titlename;
		id = _id;
		sort = _sort;

		asyncBrowsing = new BrowsingAsyncTask();

		// Without a Boolean argument here, params stays empty, which doInBackground never reads.
		if(Build.VERSION.SDK_INT >= 11){
			asyncBrowsing.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
		}
		else{
			asyncBrowsing.execute();
		}	
	}
}
