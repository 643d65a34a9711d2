/*
 * Shows the list of playback target devices kept by DeviceManager and lets the user switch the
 * active one. onCreate loads the list, marks the current player's row and starts a 3-second
 * polling timer that reloads the list while the view is shown. The refresh button runs
 * refreshAsyncTask, which stops polling, searches in the background, then restarts polling and
 * reloads. A row click asks MainActivity to switch players and re-marks the row in its callback.
 * arDeviceList is shared by reference with PlaytoAdapter, and the static nCheckIndex tells the
 * adapter which row to highlight.
 */
package com.ixvetor.playto;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torvovan.DeviceItem;
import com.torvovan.McntJniControllerCallBack;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.manager.DeviceManager;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class Playto  extends Fragment {
	private static final String TAG = "Playto";
	/**
	 * Static so other classes can post to it: what 0 marks the view hidden, WIFI_DISSCONNECTED
	 * switches to local playback, and NOTIFYDATASETCHANGED redraws the list.
	 */
	public static Handler mMainHandler = null;

	/**
	 * Posted by the item-click callback so notifyDataSetChanged runs on mMainHandler's looper
	 * rather than on whatever thread delivers the callback.
	 */
	private static final int NOTIFYDATASETCHANGED = 0xa000;
	/**
	 * Position in arDeviceList of the selected device, read by PlaytoAdapter.getView to highlight
	 * that row; selectPlayToCell sets it to -1 while searching and falls back to 1.
	 */
	public static int nCheckIndex = 0;
    // Button of the navigator
    private Button mBtnNaviLeft; 
    private Button mBtnNaviRight1;
    private Button mBtnNaviRight2 = null;
    private TextView mTxtNaviTitle = null;
    // List view
    private DragSortListView mListView = null;
    private PlaytoAdapter mPlaytoAdapter = null;
    private ViewGroup mViewGroup = null;
    /**
     * True while refreshAsyncTask runs; the refresh button, refresh() and the polling runnable all
     * skip their work while it is set.
     */
    private boolean bRunning = false;
	Handler handleCheckList = null;
	Runnable runCheckList = null;
    private FrameLayout mProgressLoading = null;
    /**
     * True hides the loading overlay and false shows it; getProgress applies the current value.
     */
    private boolean bProgressDisable = false;
	private Context mContext = null;
	private boolean bViewShow = false ;
	private DeviceManager deviceMan = null ;
	String strName = "" ;
	int nCnt = 0 ;
	/**
	 * Cleared and refilled in place by loadPlayToDevice, never replaced, because the adapter holds
	 * this same list object.
	 */
	private ArrayList<DeviceItem> arDeviceList = null ;
	MainActivity actMain = null ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actMain = (MainActivity)getActivity() ;
		
		mMainHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 0:{
					bViewShow = false ;
				}break ;
				case MainActivity.WIFI_DISSCONNECTED:{
					wifiDissconnected();
				}break;
				case Playto.NOTIFYDATASETCHANGED:{
					if(mPlaytoAdapter !=null)
						mPlaytoAdapter.notifyDataSetChanged();
				}break;
				}
			}
		};
        
		mContext = getActivity();
		arDeviceList = new ArrayList<DeviceItem>();
		deviceMan = MainActivity.deviceManager;
		// Default selection in case selectPlayToCell finds no list entry that matches.
		nCheckIndex = 1;
		bRunning = false;
		bProgressDisable = true;
		bViewShow = true ;
    	// Created on the thread running onCreate, so the polling runnable also runs on that thread
    	// and can touch the adapter.
    	handleCheckList = new Handler();
    	// The list must be loaded before selectPlayToCell, which searches it for the selected
    	// player's strUdn.
    	loadPlayToDevice();
    		
		mPlaytoAdapter = new PlaytoAdapter(mContext, arDeviceList);
		mPlaytoAdapter.notifyDataSetChanged();
    	selectPlayToCell();
    	startTimer();

	}

    // Refresh data, re-search the devices and reload the device list.
    public void refresh(){
    	if(!bRunning){
    		refreshAsyncTask mTask = new refreshAsyncTask();
    		// From API 11, execute() runs AsyncTasks one after another on a single thread; the
    		// thread pool lets the device search start without waiting behind other tasks.
    		if (Build.VERSION.SDK_INT >= 11)
    		{
    			mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
    		}
    		else{
    			mTask.execute(true);
    		}
    	}
    }

	// If wifi become disconnected,
	// Play to set to "Android local playeer"
	public void wifiDissconnected(){
		// Reloads only when DeviceManager reports changed devices or the list is on screen; the
		// switch to local playback below happens either way.
		if(deviceMan.bChangedDevices || bViewShow || MainActivity.bPlaytoViewShow){
			loadPlayToDevice();
			mPlaytoAdapter.notifyDataSetChanged();
			selectPlayToCell();
		}		
		// The callback ignores the result, so local playback is requested without checking whether
		// it succeeded.
		actMain.startPlayToDevice(new McntJniControllerCallBack.BooleanCallResponseCallback() {
			@Override
			public void onReturnCallback(boolean returnValue) {
				
			}
		}, "Local");
	}

	// Update play to devices.
	public void updatePlayToDevice(){
		if(deviceMan.bChangedDevices  || bViewShow || MainActivity.bPlaytoViewShow){
			loadPlayToDevice();
			mPlaytoAdapter.notifyDataSetChanged();
			selectPlayToCell();		
		}
	}
	
	// Load array list of devices from device manager 
	public void loadPlayToDevice(){
		// Refreshes DeviceManager's player list first, so the count and items below read the
		// updated data.
		deviceMan.updatePlayerDevice();
		
		arDeviceList.clear();
		int count = deviceMan.getPlayerCount() ;
		for ( int i = 0;  i < count; i++ ) {
			arDeviceList.add(deviceMan.getPlayerDevice(i));
		}
	}
	
	// Select play to rendering device
	public void selectPlayToCell(){
		// Matches by strUdn against deviceMan.selectPlayer: for rows [title, local, tv], a
		// selected tv gives 2. With no match it falls back to row 1 and tells DeviceManager to use
		// the local player.
		nCheckIndex = -1 ;
		for(int i = 0 ; i < arDeviceList.size(); i ++){
			DeviceItem info = new DeviceItem(arDeviceList.get(i)) ;
			if ( info.strUdn.equals(deviceMan.selectPlayer.strUdn) ) {
				nCheckIndex = i ;
				break ;
			}
		}
		if ( nCheckIndex == -1 ) {
			nCheckIndex = 1;
			deviceMan.setLocalPlayer();
		}
	}
	
	// Start timer to update play to devices.
	public void startTimer(){
		// The runnable re-posts itself every 3000 ms whether or not it updated anything, so
		// polling continues until stopTimer removes it.
		runCheckList = new Runnable() {
			@Override
			public void run() {
				if(!bRunning){
					if(MainActivity.bPlaytoViewShow || bViewShow){
						updatePlayToDevice();	
					}
				}
				handleCheckList.postDelayed(runCheckList, 3000);
			}
		};
		handleCheckList.postDelayed(runCheckList, 3000);
	}

	// Stop timer to update play to devices.
	public void stopTimer(){
		// The null check makes repeated calls harmless; removeCallbacks drops the pending post,
		// and clearing the field stops the next run from being posted.
		if(runCheckList != null){
			handleCheckList.removeCallbacks(runCheckList);
			runCheckList = null ;
		}
	}

	@Override
	public void onDestroy() {
		// Stops polling first so the runnable cannot fire on a destroyed fragment.
		stopTimer();
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		 mViewGroup = (ViewGroup) inflater.inflate(R.layout.playto, container, false);
		 
		 mBtnNaviLeft =(Button) mViewGroup.findViewById(R.id.btn_left_navibar);
		 mBtnNaviRight1 = (Button) mViewGroup.findViewById(R.id.btn_right1_navibar);
		 mBtnNaviRight2 = (Button) mViewGroup.findViewById(R.id.btn_right2_navibar);
		 mTxtNaviTitle = (TextView) mViewGroup.findViewById(R.id.txt_center_navibar);
		 mListView = (DragSortListView) mViewGroup.findViewById(android.R.id.list);
		 mProgressLoading = (FrameLayout)mViewGroup.findViewById(R.id.progress_loading);

        mBtnNaviLeft.setVisibility(View.INVISIBLE);
        mTxtNaviTitle.setText(R.string.playto);
        mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);
        // Set visibility of the navigator's button.
        mBtnNaviRight1.setVisibility(View.GONE);
        mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_setting); 
        mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_refresh);
        mBtnNaviRight2.setOnClickListener(onNaviRight2ClickListener);

		// Replaces the adapter made in onCreate with one wrapping the same arDeviceList, so
		// earlier loads still show.
		mPlaytoAdapter = new PlaytoAdapter(mContext, arDeviceList);
		mListView.setAdapter(mPlaytoAdapter);
		
		mListView.setOnItemClickListener(onItemClickListener);
		// bProgressDisable is true after onCreate unless a refresh or click has cleared it, so the
		// overlay normally starts hidden.
		getProgress();
		
		return mViewGroup;
	}
	
	// Show or hide the loading progress according to bProgressDisable
	public void getProgress(){
		// getActivity() returns null once the fragment is detached; the overlay update is then
		// skipped.
		if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bProgressDisable) {
                        mProgressLoading.setVisibility(View.GONE);
                    } else {
                        mProgressLoading.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
	
	/**
	 * onPreExecute and onPostExecute run on the main thread around doInBackground, so the flags
	 * and timer change before and after the search, never during it.
	 */
	class refreshAsyncTask extends AsyncTask<Boolean, Void, Integer> {
		@Override
		protected void onPreExecute() {
			bProgressDisable = false;
       		getProgress();
       		// Polling is paused so it cannot reload the list while the search is still changing
       		// DeviceManager's data.
       		stopTimer();
       		bRunning = true;
		}
		@Override
		protected Integer doInBackground(Boolean... params) {
			// Runs off the main thread: checks the Wi-Fi connection, then searches for devices
			// through DeviceManager.
			actMain.getWifiConnectionCheck(MainActivity.bWifiLAN, deviceMan.strAndroidIp);
			deviceMan.searchDevices();
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// Clears bRunning before restarting the timer so the next poll is not skipped, then
			// reloads the list and re-marks the selected row.
			bRunning = false;
			startTimer();
       		bProgressDisable = true;
       		getProgress();
       		loadPlayToDevice();
			mPlaytoAdapter.notifyDataSetChanged();
        	selectPlayToCell();
		}
	}
	
	// onItemClickListener event
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        	// The overlay stays visible until the player switch reports back, or until one of the
        	// early exits below hides it.
        	bProgressDisable = false;
        	getProgress();
        	
        	DeviceItem info = new DeviceItem(arDeviceList.get(position)) ;
        	// Rows whose strUdn is "header" are group titles and cannot be selected; clicking one
        	// only hides the overlay.
        	if ( !info.strUdn.equals("header") ){
	        	// Clicking the row that is already selected sends no request; the overlay is
	        	// hidden and the selection re-derived.
	        	if(nCheckIndex == position){	//현재와 같은 곳 클릭했을 경우.
	        		bProgressDisable = true;
	        		getProgress();
	        		selectPlayToCell();
	    			return ;
	        	}
	
	    		// Stops MainActivity's last-renderer search before switching players.
	    		if(MainActivity.bLastAppStart){
	    			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.MONITORLASTRENDERSEARCHSTOP);
	    		}
				actMain.startPlayToDevice(new McntJniControllerCallBack.BooleanCallResponseCallback() {
					@Override
					public void onReturnCallback(boolean returnValue) {
						// On success the main activity is told the player changed, then gets
						// EVENTSTART for a remote device or EVENTSTOP for the local player.
						if(returnValue){
							nCheckIndex = position ;
							MainActivity.mMainHandler.sendEmptyMessage(MainActivity.SHOWVIEW_PLAYER_CHANGE);
							if(!deviceMan.bLocalPlayer){
								MainActivity.mMainHandler.sendEmptyMessage(MainActivity.EVENTSTART);
							}else{
								MainActivity.mMainHandler.sendEmptyMessage(MainActivity.EVENTSTOP);
							}
						}
						else
						{
        					setTitleMessageDialog(R.string.notice, "Device not ready or disconnected. Please refresh and try again.") ;
        				}
						// Recomputes nCheckIndex from deviceMan.selectPlayer, overriding the value
						// set above, so after a failure the highlight returns to the device that
						// is actually selected.
						selectPlayToCell();
    					mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
    					bProgressDisable = true;
    					getProgress();
					}

				}, info.strUdn);
        	} else {
        		bProgressDisable = true;
        		getProgress();
        	}
        }
	};

	// setOnClickListener event
	private View.OnClickListener onNaviRight2ClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(!bRunning){
				refresh();
			}
		}
	};	

	/**
	 * Shows a one-button notice with a resource message, built on the UI thread because callers
	 * may be on other threads.
	 */
	public void setTitleMessageDialog(final int nTitle, final int iMessage){
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AlertDialog.Builder ADB =new AlertDialog.Builder(mContext); 
				final AlertDialog AD = ADB.create();
				final View customView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_dialog_common_list, null);
				TextView titleTextView = (TextView)customView.findViewById(R.id.dialog_list_title);
				TextView messageTextView = (TextView)customView.findViewById(R.id.dialog_list_message);
				messageTextView.setVisibility(View.VISIBLE);
				Button cancelBtn = (Button)customView.findViewById(R.id.dialog_list_btn_cancel);
				cancelBtn.setText(R.string.ok);
				titleTextView.setText(nTitle);
				messageTextView.setText(iMessage);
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
				// The content view is set after show(), which replaces the dialog's default layout
				// with the custom one.
				AD.setContentView(customView);
				// The dialog can only be closed with its OK button, not by touching outside it.
				AD.setCanceledOnTouchOutside(false);
			}
		});
	}
	
	/**
	 * Same dialog as above, but takes the message as a literal string, as used by the item-click
	 * failure path.
	 */
	public void setTitleMessageDialog(final int nTitle, final String strMessage){
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AlertDialog.Builder ADB =new AlertDialog.Builder(mContext); 
				final AlertDialog AD = ADB.create();
				final View customView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_dialog_common_list, null);
				TextView titleTextView = (TextView)customView.findViewById(R.id.dialog_list_title);
				TextView messageTextView = (TextView)customView.findViewById(R.id.dialog_list_message);
				messageTextView.setVisibility(View.VISIBLE);
				Button cancelBtn = (Button)customView.findViewById(R.id.dialog_list_btn_cancel);
				cancelBtn.setText(R.string.ok);
				titleTextView.setText(nTitle);
				messageTextView.setText(strMessage);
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
		});
	}
}
