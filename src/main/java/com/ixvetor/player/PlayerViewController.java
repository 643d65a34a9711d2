/*
 * Fragment for the player screen: a navigation bar with a device-info button, a full-screen button
 * and a title, plus album art and title, artist and album labels. onCreate chooses the title text
 * before onCreateView binds the views, so initSkinNavibar can show it. After layout, a posted
 * runnable sizes the album-art shadow frame from the metadata panel's height and stores the size
 * in static fields. setTitleLabel stores a new title and hands the label update to MainActivity's
 * UI handler.
 */
package com.ixvetor.player;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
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

public class PlayerViewController extends BaseFragment {

	public FrameLayout plview;
	public TextView lbPlayerTitle;

	public ImageView ivAlbumArt;
	public TextView lbTitle;
	public TextView lbArtist;
	public TextView lbAlbum;

	public Button btnLeftSetting;
	public Button btnRightInfo;

	public static final int CA_STATUS_FAIL = -1;
	public String navigationItemTitle = "";
	FrameLayout viewBackgroundFrame;
	LinearLayout viewBackgroundLine;
	/**
	 * Static, so the last computed shadow size can be read without an instance; both stay 0 until
	 * the posted runnable runs.
	 */
	public static int widthShadow = 0;
	public static int heightShadow = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// While MainActivity.bLastAppStart is set, a waiting message stands in for the current
		// player device's name.
		if (MainActivity.bLastAppStart) {
			navigationItemTitle = "Waiting for previous renderer...";
		} else {
			navigationItemTitle = MainActivity.deviceManager.getCurrentPlayerDevice().strName;
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view; passing
		// the container still gives it the right layout params.
		ViewGroup mViewGroup = (ViewGroup) inflater.inflate(R.layout.playerview, container, false);

		plview = (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);

		initSkinNavibar(mViewGroup);
		initPanelInfo(mViewGroup);

		return mViewGroup;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Posting defers the work until after layout, so viewBackgroundLine.getHeight() returns
		// the measured height instead of 0.
		view.post(new Runnable() {

			@SuppressLint("NewApi")
			@Override
			public void run() {
				int min = 0;
				float dM = getResources().getDisplayMetrics().density;
				float fBottom;
				boolean hasMenuKey = ViewConfiguration.get(getActivity()).hasPermanentMenuKey();
				boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
				boolean minusHeight = true;

				// A hardware menu key or back key means no on-screen bar, so no extra room is
				// taken off.
				if (hasMenuKey == true) {
					minusHeight = false;
				} else if (hasBackKey == true) {
					minusHeight = false;
				}

				// Without hardware keys, leave room for the on-screen navigation bar
				if (minusHeight) {
					// Example: at density 2.0, min is 75, so a 600 px panel gives fBottom 485, a
					// width of 485 and a height of 487; densities not listed use 1.
					if(dM == 1.0f){min = 0;}
					else if(dM == 1.5){min = 50;}
					else if(dM == 2.0f){min = 75;}
					else if(dM == 3.0f){min = 100;}
					else if(dM == 4.0f){min = 150;}
					else{min = 1;}
					fBottom = (viewBackgroundLine.getHeight() - 40 - min);
					widthShadow = (int) (fBottom);
					heightShadow = (int) (fBottom + 2);
					// The frame gets fixed pixel sizes, always 2 px taller than wide.
					viewBackgroundFrame.setLayoutParams(new android.widget.LinearLayout.LayoutParams(widthShadow, heightShadow));
				} else {
					// With hardware keys only a fixed 50 px is taken off: a 600 px panel gives 550
					// by 552.
					fBottom = (viewBackgroundLine.getHeight() - 50);
					widthShadow = (int) (fBottom);
					heightShadow = (int) (fBottom + 2);
					viewBackgroundFrame.setLayoutParams(new android.widget.LinearLayout.LayoutParams(widthShadow, heightShadow));
				}
			}
		});
	}

	public void initSkinNavibar(ViewGroup mViewGroup) {
		btnLeftSetting = (Button) mViewGroup.findViewById(R.id.btn_left_navibar);
		btnRightInfo = (Button) mViewGroup.findViewById(R.id.btn_right_navibar);
		lbPlayerTitle = (TextView) mViewGroup.findViewById(R.id.btn_center_navibar);

		// The left button opens device info and the right button opens the full-screen player.
		btnLeftSetting.setBackgroundResource(R.drawable.selector_topnavi_btn_deviceinfo);
		btnLeftSetting.setOnClickListener(displayDeviceInformation);
		btnRightInfo.setOnClickListener(onNaviRightFullClickListener);
		btnRightInfo.setVisibility(View.VISIBLE);
		btnRightInfo.setBackgroundResource(R.drawable.selector_topnavi_btn_full);

		lbPlayerTitle.setTypeface(MainActivity.SYSTEM_FONT);
		lbPlayerTitle.setText(navigationItemTitle);
	}

	public void initPanelInfo(ViewGroup mViewGroup) {
		viewBackgroundFrame = (FrameLayout) mViewGroup.findViewById(R.id.layout_frameArtShadow);
		viewBackgroundLine = (LinearLayout) mViewGroup.findViewById(R.id.layout_metainfo);
		ivAlbumArt = (ImageView) mViewGroup.findViewById(R.id.imgAlbumArt);
		lbTitle = (TextView) mViewGroup.findViewById(R.id.txt_player_Title);
		lbArtist = (TextView) mViewGroup.findViewById(R.id.txt_player_Artist);
		lbAlbum = (TextView) mViewGroup.findViewById(R.id.txt_player_Album);
		
		lbTitle.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
		lbArtist.setTypeface(MainActivity.SYSTEM_FONT);
		lbAlbum.setTypeface(MainActivity.SYSTEM_FONT);			

		// A selected TextView can run a marquee, so a long title can scroll if the layout uses
		// marquee ellipsizing.
		lbTitle.setSelected(true);
	}

	// Listener
	private View.OnClickListener displayDeviceInformation = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent it = new Intent(getActivity(), DeviceInfoViewController.class);
			startActivity(it);
			// Zero enter and exit animations make the device-info screen appear with no
			// transition.
			getActivity().overridePendingTransition(0, 0);
		}
	};

	private View.OnClickListener onNaviRightFullClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent it = new Intent(getActivity(), FullActivity.class);
			startActivity(it);
		}
	};

	/**
	 * Only the field is updated here; the label itself changes when the UI handler processes
	 * NAVIGATIONITEM_TITLE.
	 */
	public void setTitleLabel(String strTitle) {
		navigationItemTitle = strTitle;
		MainActivity.UIHandler.sendEmptyMessage(UIEvent.NAVIGATIONITEM_TITLE);
	}
}
