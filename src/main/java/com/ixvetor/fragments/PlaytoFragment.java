/*
 * Lists playback targets (the phone's own player plus remote renderers reported by
 * McntJniController) and moves playback between them when a row is tapped. init rebuilds the list
 * with the local entry first, then stores the index of the row whose name matches
 * MainActivity.RenderName in MainActivity.playtoIndex. The refresh button reaches init through a
 * worker thread that waits 2.5 seconds and then posts to the handler. A tap reads the current
 * player's position and flags, stops it, hands them to the other player, and updates the shared
 * static fields MainActivity.PlayerDevice and RenderName. onCreateView must run before init or any
 * click, since it creates the views and dialogs they use.
 */
package com.ixvetor.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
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
import com.ixvetor.adapter.PlaytoFragmentAdapter;
import com.ixvetor.dialog.CustomLoadingDialog;
import com.ixvetor.dialog.CustomOneLoadingDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlaytoFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

	TextView mTxtTitle;
	Button mBtnRefresh;
	ListView mPlaytoListview;
	//기기검색 서치 다이얼로그 
	CustomLoadingDialog progDlg_search = null;
	CustomLoadingDialog progDlg_checking = null;
	CustomOneLoadingDialog progDlg = null;
	
	PlaytoFragmentAdapter adapter;
	
	static final int REQUST_CODE = 1234;

	ArrayList<String> arListGroup; // 그룹 이름

	/**
	 * Rows shown by the adapter. Index 0 is the local player with play state 1, followed by each
	 * type-1 device with play state 2. Every init call rebuilds it from scratch.
	 */
	ArrayList<DeviceItem> arListServer;
	/**
	 * Copy of the last non-empty device array from the controller. A null or empty result leaves
	 * the previous copy in place.
	 */
	ArrayList<DeviceItem> arListDevice;
	String strSelectedName;

	MainActivity actMain;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		m_viewGroupMain = (ViewGroup)inflater.inflate(R.layout.fragment_playto, container, false); 
		mBtnRefresh = (Button)m_viewGroupMain.findViewById(R.id.playto_refresh_btn);
		mPlaytoListview = (ListView)m_viewGroupMain.findViewById(R.id.PlaytoFragmentList);
		mTxtTitle = (TextView)m_viewGroupMain.findViewById(R.id.playto_title_txt);

		mBtnRefresh.setOnClickListener(this);
		mPlaytoListview.setOnItemClickListener(this);


		progDlg_search = new CustomLoadingDialog(getActivity());
		progDlg_checking = new CustomLoadingDialog(getActivity());
		progDlg = new  CustomOneLoadingDialog(getActivity());


		// Holds the players and fragment switching that onItemClick drives. The cast requires the
		// host activity to be a MainActivity.
		actMain = (MainActivity) getActivity();
		return m_viewGroupMain;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() 
	{
		// 검색 다이얼로그 닫기
		if (progDlg_search != null) {
			// Closes the search dialog when leaving the screen. A refresh message already posted
			// to the handler can still call init afterwards.
			progDlg_search.dismiss();
		}

		super.onPause();
	}


	public void init() {

		// 오브젝트 생성
		arListServer = new ArrayList<DeviceItem>();
		arListGroup = new ArrayList<String>();

		// The local entry is built by hand rather than taken from the device array. Its play state
		// 1 is what sends onItemClick into the local branch.
		DeviceItem tmpItem = new DeviceItem();
		tmpItem.setDevName("Local Player : "+Build.MODEL);
		tmpItem.setDevIconUrl("1");
		// 1 = local player
		tmpItem.setPlayState(1);
		arListServer.add(tmpItem);

		DeviceItem[] arrDevice = McntJniController.getDeviceList();

		if (arrDevice != null && arrDevice.length>0) {
			List<DeviceItem> listTmp = Arrays.asList(arrDevice);
			arListDevice = new ArrayList<DeviceItem>(listTmp);
			if (arListDevice.size() > 0) {

				for (int i = 0; i < arListDevice.size(); i++) {
					DeviceItem deviceItem = arListDevice.get(i);
					// type 1 = renderer
					if (deviceItem.getDevType() == 1) {
						// 2 = remote renderer
						deviceItem.setPlayState(2);
						arListServer.add(deviceItem);
					}
				}

			}


		}

		// Every row is checked and the last match wins, so playtoIndex stays unchanged when no
		// name matches. Example: RenderName equals the local entry's name and two renderers are
		// found, giving three rows and playtoIndex 0.
		for(int i =0; i< arListServer.size(); i++)
		{
			if(arListServer.get(i).getDevName().equals(MainActivity.RenderName))
			{
				MainActivity.playtoIndex = i;
			}
		}
		// init is also called directly from onItemClick, so the search dialog is closed here as
		// well as in the handler.
		if(progDlg_search.isShowing())
			progDlg_search.dismiss();
		// A fresh adapter replaces the old one on each call, so the list view always shows the
		// rebuilt arListServer.
		adapter =new PlaytoFragmentAdapter(getActivity(), arListServer);
		mPlaytoListview.setAdapter(adapter);
	}



	@Override
	public void onClick(View v) {

		switch(v.getId())
		{
		case R.id.playto_refresh_btn:
			// The user cannot dismiss this dialog; only the handler or onPause closes it.
			progDlg_search.setTitle("Searching");
			progDlg_search.setCanceledOnTouchOutside(false);
			progDlg_search.setCancelable(false);
			progDlg_search.show();

			Thread three_thread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(2500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} finally {
						// Sent in finally so the list is rebuilt and the dialog closed even when
						// the sleep is interrupted.
						handler.sendEmptyMessage(0);
					}
				}
			});
			three_thread.start();

			break;
		}
	}


	/**
	 * Built without a Looper argument, so it uses the looper of the thread that creates the
	 * fragment. init therefore runs there, not on the worker thread that only sleeps.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message handlerMsg) {
			if (handlerMsg.what == 0) {
				init();
				if (progDlg_search != null && progDlg_search.isShowing()) {
					progDlg_search.dismiss();
				}
			}
		}
	};

	public void setTitleMessageDialog(String title, String context) {

		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.layout_dialog_common_list, null);
		TextView mDialogTitle = (TextView)v.findViewById(R.id.dialog_list_title);
		TextView mDialogMessage = (TextView)v.findViewById(R.id.dialog_list_message);
		mDialogMessage.setVisibility(View.VISIBLE);
		mDialogMessage.setGravity(Gravity.CENTER);


		Button cancleBtn =(Button)v.findViewById(R.id.dialog_list_btn_cancel);
		cancleBtn.setText("OK");

		mDialogTitle.setText(title);
		mDialogMessage.setText(context);

		cancleBtn.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View view) {
				AD.dismiss();
			}
		});


		// show comes before setContentView so the inflated layout replaces the content the dialog
		// builds when first shown. Unlike setTitleDialog, this version also makes the centred
		// message visible.
		AD.show();
		AD.setContentView(v);
	}

	public void setTitleDialog(String title) {

		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		
		final AlertDialog AD = ADB.create();
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.layout_dialog_common_list, null);
		TextView mDialogTitle = (TextView)v.findViewById(R.id.dialog_list_title);

		Button cancleBtn =(Button)v.findViewById(R.id.dialog_list_btn_cancel);
		cancleBtn.setText("OK");

		mDialogTitle.setText(title);

		cancleBtn.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View view) {
				AD.dismiss();
			}
		});


		AD.show();
		AD.setContentView(v);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view_, final int position, long arg3) {

		// The progress dialog covers the switch and is closed by the branches below once their
		// work ends.
		progDlg.show();
		progDlg.setCanceledOnTouchOutside(false);
				
		DeviceItem item = arListServer.get(position);
		
		int nSelectRender = arListServer.indexOf(item);
		int nDeviceSelection = arListServer.get(nSelectRender).getPlayState();

		// Tapping the row that is already active changes nothing; the dialog shown above is closed.
		if(position != MainActivity.playtoIndex) {
			// Play state 1 marks the local entry. If PlayerDevice is already 1, local playback is
			// active and only the dialog is closed.
			if (nDeviceSelection == 1) {
				
				// local player selected
				if(MainActivity.PlayerDevice == 1)
				{
					if(progDlg.isShowing())
						progDlg.dismiss();
				}
				else if( MainActivity.PlayerDevice == 2)
				{
					MainActivity.PlayerDevice = 1;
					MainActivity.RenderName = new String(arListServer.get(nSelectRender).getDevName());

					// Play and stop flags and the seek bar's progress are read before stopMusic,
					// so the local player can pick up where the remote one left off.
					int playingTime = 0;
					boolean bIsplaying = actMain.mFlagRmtPlayer.isPlaying;
					playingTime =  MainActivity.m_viewBottomMain.mPlayingSeekBar.getProgress();
					boolean bIsStop = actMain.mFlagRmtPlayer.isStop;

					actMain.mFlagRmtPlayer.stopMusic();

					MainActivity.adMobHandler.sendEmptyMessage(2);
					
					actMain.showFlagFragmentViewLeft(0);   
					actMain.mFlagPlayer.setLocalPlayInit(item.getDevName(), playingTime, bIsplaying, bIsStop);
					if(progDlg.isShowing())
						progDlg.dismiss();
					// Rebuilds the list so playtoIndex follows the new RenderName to the local
					// row.
					init();
				}
			} 
			else if (nDeviceSelection == 2) {	// remote renderer
				
				progDlg.show();
				progDlg.setCanceledOnTouchOutside(false); 
				
				// A result of -1 from isConnection ends the switch without touching the current
				// player or the shared state.
				if ( McntJniController.isConnection( arListServer.get(nSelectRender).getDevUdn() ) == -1 ) { 
					if(progDlg.isShowing())
						progDlg.dismiss();
					
				} else  { 

					if(MainActivity.PlayerDevice == 1)
					{
						//set Remote Player
						boolean isPlaying =  actMain.mFlagPlayer.bPlaying;
						boolean bIsStop = actMain.mFlagPlayer.isStop;
  
						// The media player reports milliseconds, which are cut to whole seconds;
						// for example, 83500 becomes 83. A player that is not playing passes 0.
						int MusicCurrentPos = 0;
						if (!isPlaying)
							MusicCurrentPos = 0;
						else
							MusicCurrentPos = actMain.mFlagPlayer.mMediaPlayer.getCurrentPosition()/1000;

						// A stopped player is handed on as not playing, whatever bPlaying said.
						if( bIsStop )
							isPlaying = false;
	
						int selectUdn = McntJniController.selectRenderUdn(arListServer.get(nSelectRender).getDevUdn() );
						// Only when selectRenderUdn returns 0 is the local player stopped, the state
						// set to remote and the remote player started and shown. Otherwise local
						// playback goes on.
						if (selectUdn==0) { 
							MainActivity.PlayerDevice = 2; 
							MainActivity.RenderName = new String(arListServer.get(nSelectRender).getDevName());
							actMain.mFlagPlayer.stopMusic();   
							if(progDlg.isShowing())
								progDlg.dismiss();
							
							MainActivity.adMobHandler.sendEmptyMessage(2);
							actMain.mFlagRmtPlayer.setStartMusic(true);  
							actMain.showFlagFragmentViewLeft(1); 
							actMain.mFlagRmtPlayer.setRmtPlayerInit( item.getDevName(), MusicCurrentPos, isPlaying, bIsStop );  
						}
						if(progDlg.isShowing())
							progDlg.dismiss();
					}
					else if(MainActivity.PlayerDevice == 2)
					{
						// Renderer to renderer: the name is updated and the current remote player
						// stopped before the new renderer is selected. The seek bar's progress is
						// carried over as the start time.
						MainActivity.PlayerDevice = 2; 
						MainActivity.RenderName = new String(arListServer.get(nSelectRender).getDevName());
						int playingTime = 0;
						boolean isPlaying =  actMain.mFlagRmtPlayer.isPlaying;

						boolean bIsStop = actMain.mFlagRmtPlayer.isStop;
						
						if( bIsStop )
							isPlaying = false;
						
						playingTime =  MainActivity.m_viewBottomMain.mPlayingSeekBar.getProgress();

						actMain.mFlagRmtPlayer.stopMusic();   
						// As above, the remote player is started and shown only when
						// selectRenderUdn returns 0.
						if (McntJniController.selectRenderUdn(arListServer.get(nSelectRender).getDevUdn() ) == 0) {
							MainActivity.adMobHandler.sendEmptyMessage(2);
							actMain.showFlagFragmentViewLeft(1);   
							actMain.mFlagRmtPlayer.setStartMusic(true);
							actMain.mFlagRmtPlayer.setRmtPlayerInit(item.getDevName(), playingTime, isPlaying, bIsStop);
						}
						// Refreshes the rows before the init call below swaps in a new adapter.
						adapter.notifyDataSetChanged();

						if(progDlg.isShowing())
							progDlg.dismiss();
					}
	
					// Runs after both remote cases, so when RenderName was set to the tapped row,
					// that row becomes playtoIndex.
					init();
					adapter.notifyDataSetChanged();
				}
			}
		} else if(progDlg.isShowing()) {
			progDlg.dismiss();
		}
	}

	@Override
	protected void moveToPrevFragment() {
	}

}
