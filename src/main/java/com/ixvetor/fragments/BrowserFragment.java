/*
 * Shows a list whose first row is the phone's local storage, followed by each media server
 * reported by the native McntJniController. deviceSearch rebuilds the list after one second and
 * then every two seconds through a self-reposting Handler runnable. A manual refresh also rebuilds
 * it: a worker thread runs a native search, waits two seconds and posts back to a UI handler that
 * rescans and closes the loading dialog. Tapping row 0 opens the local server view. Tapping any
 * other row selects that server natively and, on success, opens its content browser in
 * MainActivity.
 */
package com.ixvetor.fragments;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovan.DeviceItem;
import com.torvovan.McntJniController;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.activity.BrowserActivityAdapter;
import com.ixvetor.dialog.DlgLoadingSearch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BrowserFragment extends BaseFragment{

	// Dialog
	private DlgLoadingSearch mDlgLoadingSearch = null;

	// Listview
	private ListView mListViewBrwoser;
	private BrowserActivityAdapter  mAdapterBrwoser;

	// ArrayList
	ArrayList<DeviceItem> arrPlaylistCheckServer;
	private ArrayList<DeviceItem> mArrListDevice;	// DMS + DMR
	private ArrayList<DeviceItem> mArrListServer;	// DMS
	private TextView mTxtTitle;
	private Button mBtnRefresh;

	// Handlers
	private Handler mHandleCheckList;
	private Runnable mRunCheckList;
	/**
	 * The message code the refresh thread sends to mHandleDlgLoading once its wait ends.
	 */
	private int HANDLEMESSAGE_SEARCHEND = 1;

	public MainActivity actMain;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		m_viewGroupMain = (ViewGroup)inflater.inflate(R.layout.fragment_browser, container, false);
		mDlgLoadingSearch = new DlgLoadingSearch(getActivity());
		arrPlaylistCheckServer = new ArrayList<DeviceItem>();

		mListViewBrwoser = (ListView)m_viewGroupMain.findViewById(R.id.BrowserFragmentList);
		mBtnRefresh = (Button)m_viewGroupMain.findViewById(R.id.browser_refresh_btn);
		mTxtTitle=(TextView)m_viewGroupMain.findViewById(R.id.browser_title_txt);

		// The cast assumes the host is MainActivity; item clicks use it to switch views.
		actMain = (MainActivity) getActivity();

		// allServer must run before deviceSearch, because it creates mArrListServer and the
		// adapter that deviceSearch fills and refreshes.
		allServer();
		deviceSearch();

		clickListener();

		return m_viewGroupMain;
	}

	public void clickListener(){
		mListViewBrwoser.setOnItemClickListener(onBrowserItemClickListener);
		mBtnRefresh.setOnClickListener(onRefreshOnClickListener);
	}

	public void allServer(){
		setAllServerSettingValue(30);
		mTxtTitle.setText("Browser");	

		mArrListServer = new ArrayList<DeviceItem>();

		mAdapterBrwoser = new BrowserActivityAdapter(getActivity(), mArrListServer);
		
		mListViewBrwoser.setAdapter(mAdapterBrwoser);
		// Starts the periodic rescans, which onDestroyView stops.
		onCheckDeviceList();
	}

	private View.OnClickListener onRefreshOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mDlgLoadingSearch.setTitle("Searching");
			mDlgLoadingSearch.setCanceledOnTouchOutside(false);
			mDlgLoadingSearch.show();

			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {

					McntJniController.searchDevice();

					// The finally block sends the end message even if the sleep is interrupted, so
					// the dialog is still dismissed.
					try {
						Thread.sleep(2000L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} finally{
						mHandleDlgLoading.sendEmptyMessage(HANDLEMESSAGE_SEARCHEND);
					}
				}
			});
			t.start();
		}
	};

	private AdapterView.OnItemClickListener onBrowserItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			DeviceItem tmpItem;

			// Row 0 is the local-storage entry that deviceSearch adds first, so it needs no native
			// server selection.
			switch (position) {
			case 0:
				actMain.showFlagFragmentViewRight(310);
				actMain.mFlagLocalAllServer.LocalServerAllList();
				break;
			default:
				// Finds the tapped server in the full device list and passes its UDN to
				// selectServerUdn; a nonzero return leaves the view unchanged.
				tmpItem = mArrListServer.get(position);
				int selectedServer = mArrListDevice.indexOf(tmpItem);
				if(McntJniController.selectServerUdn(mArrListDevice.get(selectedServer).getDevUdn()) == 0){
					actMain.showFlagFragmentViewRight(31);
					actMain.mFlagBrowserContent.checkUDN(tmpItem.getDevUdn());
					actMain.mFlagBrowserContent.init();
					actMain.mFlagBrowserContent.initBrowser("0", tmpItem.getDevName(), "");
				}
				break;
			}
		}
	};

	private void deviceSearch(){
		// Clears and refills the same list object the adapter holds, so notifyDataSetChanged is
		// enough and the adapter never has to be replaced.
		mArrListServer.clear();
		arrPlaylistCheckServer.clear();
		DeviceItem tmpItem;

		tmpItem = new DeviceItem();
		tmpItem.setDevName("Local Storage : " + android.os.Build.MODEL);
		tmpItem.setDevIconUrl("1");
		mArrListServer.add(tmpItem);

		DeviceItem arrDevice[] = McntJniController.getDeviceList();

		// When the native array is null, only the local row is shown and mArrListDevice keeps its
		// previous value.
		if(arrDevice != null){
			List<DeviceItem> listTmp = Arrays.asList(arrDevice);
			// Copied into a new ArrayList because Arrays.asList returns a fixed-size view of the
			// array.
			mArrListDevice = new ArrayList<DeviceItem>(listTmp);
			if(mArrListDevice.size() > 0){

				for(int i=0; i<mArrListDevice.size(); i++){
					// type 0: media server
					if(mArrListDevice.get(i).getDevType() == 0){
						mArrListServer.add(mArrListDevice.get(i));
						arrPlaylistCheckServer.add(mArrListDevice.get(i));
					}
				}
			}
		}

		mAdapterBrwoser.notifyDataSetChanged();
	}
	private void onCheckDeviceList(){
		mHandleCheckList = new Handler();
		mRunCheckList = new Runnable() {
			public void run() {
				// Reposts itself before rescanning, so the two-second cycle keeps running on the
				// UI thread until onDestroyView removes the callback.
				mHandleCheckList.postDelayed(mRunCheckList, 2000L);
				deviceSearch();
			}
		};
		mHandleCheckList.postDelayed(mRunCheckList, 1000L);	
	}
	/**
	 * Resets the list to the local row alone, as deviceSearch shows when no device is found; the
	 * next periodic rescan may add servers back.
	 */
	public void setWifidisconnected(){
		mArrListServer.clear();
		arrPlaylistCheckServer.clear();
		DeviceItem tmpItem;

		tmpItem = new DeviceItem();
		tmpItem.setDevName("Local Storage : " + android.os.Build.MODEL);
		tmpItem.setDevIconUrl("1");
		mArrListServer.add(tmpItem);
		mAdapterBrwoser.notifyDataSetChanged();
	}

	@Override
	public void onDestroyView() {
		// Removing the callback stops rescans from updating the adapter after the view is torn
		// down.
		mHandleCheckList.removeCallbacks(mRunCheckList);
		super.onDestroyView();
	}

	@Override
	protected void moveToPrevFragment() {
	}

	public void setNoticeMessageDialog(String title, String message){
		AlertDialog.Builder ADB = new  AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();

		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);

		TextView mTextTitle = (TextView)customView.findViewById(R.id.dialog_list_title);
		TextView mTextMessage = (TextView)customView.findViewById(R.id.dialog_list_message);
		mTextMessage.setVisibility(View.VISIBLE);
		Button mBtnNo = (Button)customView.findViewById(R.id.dialog_list_btn_cancel);

		mBtnNo.setText("OK");
		mTextTitle.setText(title);
		mTextMessage.setText(message);
		mBtnNo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				AD.dismiss();
			}
		});

		// The custom layout is set after show because AlertDialog installs its own content when
		// first shown, and setContentView then replaces it.
		AD.show();
		AD.setContentView(customView);
		AD.setCanceledOnTouchOutside(false);
	}
	private void setAllServerSettingValue(int a_bEditMode){
		// Mode 0 is Context.MODE_PRIVATE, and commit writes synchronously on the calling thread.
		SharedPreferences SP = getActivity().getSharedPreferences("MconnectHDPrefName", 0);
		SharedPreferences.Editor SPE = SP.edit();
		SPE.putInt("BrowserServerMode", a_bEditMode);
		SPE.commit();
	}
	private Handler mHandleDlgLoading = new Handler(){
		// Handles the refresh thread's message on this Handler's looper, so the list and dialog
		// are changed there rather than on the worker thread.
		public void handleMessage(Message msg) {
			if (msg.what == HANDLEMESSAGE_SEARCHEND) {
				deviceSearch();
				if (mDlgLoadingSearch != null && mDlgLoadingSearch.isShowing()) {
					mDlgLoadingSearch.dismiss();
				}
			}
		};
	};
}
