/*
 * Fragment for the full player screen: inflates playerview_full, wires the navigation bar and
 * binds the metadata views. The left button opens DeviceInfoViewController; the right one sends
 * setUIChangeNormalFull with arg1 0 to MainActivity. The title is read from the current player in
 * onCreate, which runs before onCreateView applies it to the label. setTitleLabel only stores a
 * new title and asks MainActivity.UIHandler to refresh; it does not write the label itself.
 */
package com.ixvetor.player;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.fragment.BaseFragment;
import com.ixvetor.player.subviews.DeviceInfoViewController;

public class FulllPlayer extends BaseFragment {
	public static final String TAG = "FullPlayer";

	public Button		 btnLeftSetting;
	public Button		 btnRightInfo;
	public TextView	 lbPlayerTitle;
	public String  	 navigationItemTitle = "";
	public ImageView   ivAlbumArt;
	public TextView		lbTitle;
	public TextView		lbArtist;
	public TextView	 	lbAlbum;
	 
	FrameLayout viewBackgroundFrame;
	LinearLayout viewBackgroundLine;

	/**
	 * Opens the device information screen as a separate activity, not a fragment.
	 */
	private View.OnClickListener displayDeviceInformation = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent it = new Intent(getActivity(),DeviceInfoViewController.class);
			startActivity(it);
			// Zero resources turn off the enter and exit animations for this switch.
			getActivity().overridePendingTransition(0,0);
		}
	};
	
	
	/**
	 * Asks MainActivity to switch layouts; arg1 0 differs from the 1 that FullActivity sends for
	 * the same message.
	 */
	private View.OnClickListener onNaviRightFullClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			Message msg = new Message();
			msg.what = MainActivity.setUIChangeNormalFull;
			msg.arg1 = 0;
			MainActivity.mMainHandler.sendMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Taken once here, so a later player change shows only through setTitleLabel or a new
		// fragment.
		navigationItemTitle = MainActivity.deviceManager.getCurrentPlayerDevice().strName;	
	 }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		ViewGroup mViewGroup = (ViewGroup) inflater.inflate(R.layout.playerview_full, container,false);
		
		// Both setup steps look up views in the group inflated just above, so they must run after
		// inflation.
		initSkinNavibar(mViewGroup);
		initPanelInfo(mViewGroup);
		
		return mViewGroup;
	}


	public void initSkinNavibar(ViewGroup mViewGroup)
	{
		
		btnLeftSetting = (Button) mViewGroup.findViewById(R.id.btn_left_navibar);
		btnRightInfo = (Button) mViewGroup.findViewById(R.id.btn_right_navibar);
		lbPlayerTitle = (TextView)  mViewGroup.findViewById(R.id.btn_center_navibar);		
		
		btnLeftSetting .setBackgroundResource(R.drawable.selector_topnavi_btn_deviceinfo);
		btnLeftSetting.setOnClickListener(displayDeviceInformation);
		
		btnRightInfo .setOnClickListener(onNaviRightFullClickListener );
		btnRightInfo.setVisibility(View.VISIBLE);
		btnRightInfo.setBackgroundResource(R.drawable.selector_topnavi_btn_full);
		
		lbPlayerTitle.setTypeface(MainActivity.SYSTEM_FONT);
		lbPlayerTitle.setText(navigationItemTitle);	
	}

	
	public void initPanelInfo(ViewGroup mViewGroup)
	{
		viewBackgroundFrame = (FrameLayout)mViewGroup.findViewById(R.id.layout_frameArtShadow);
		viewBackgroundLine = (LinearLayout)mViewGroup.findViewById(R.id.layout_metainfo);
		ivAlbumArt = (ImageView) mViewGroup.findViewById(R.id.imgAlbumArt);
		lbTitle  = (TextView) mViewGroup.findViewById(R.id.txt_player_Title);
		lbArtist = (TextView) mViewGroup.findViewById(R.id.txt_player_Artist);
		lbAlbum  = (TextView) mViewGroup.findViewById(R.id.txt_player_Album);
		
		
		lbTitle.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
		lbArtist.setTypeface(MainActivity.SYSTEM_FONT);
		lbAlbum.setTypeface(MainActivity.SYSTEM_FONT);
	
		// Selection lets a marquee-ellipsized TextView scroll long titles.
		lbTitle.setSelected(true);
	}	
	
		
	public void  setTitleLabel(String strTitle)
	{
		navigationItemTitle = strTitle;
		// The label is updated by whichever UIHandler code handles NAVIGATIONITEM_TITLE, reading
		// navigationItemTitle set on the line above.
		MainActivity.UIHandler.sendEmptyMessage(UIEvent.NAVIGATIONITEM_TITLE);
	}
		
		
}
