/*
 * Gathers references to the player's control buttons, time and audio-format text views, seek bars
 * and volume layouts, each looked up by id in the given activity. init must run before any field
 * is read. It must also run after the activity's layout contains these views, because findViewById
 * returns null for an id it cannot find and the field would then stay null.
 */
package com.ixvetor.fragments;

import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvetor.R;

public class BottomControlMenu {
	public Button mBtnPlay, mBtnPrev, mBtnStop, mBtnNext, mBtnVolumeContol, mBtnVolumeMute,
			mBtnRandom, mBtnRepeate;
	/**
	 * Holds the activity passed to init; every lookup goes through its view hierarchy.
	 */
	public FragmentActivity m_viewGroupMain =  null;

	public TextView mTxtMinTime, mTxtMaxTime, mTxtbit, mTxtformat, mTxtkhz, mTxtkbps;
	public SeekBar mPlayingSeekBar, mVolumeSeekBar;
	public TextView mTxtVolume;

	LinearLayout mlayout_volume_dia;
	LinearLayout mlayout_volume_progress;
	LinearLayout mplayer_layout_albumart_content_info;
	ProgressBar mVolumeSettingBar;
	FrameLayout mlayout_volume, mlayout_setting;
	FrameLayout m_Controller = null;

	/**
	 * Each cast assumes the view under that id is of the matching widget type; any other type
	 * throws ClassCastException.
	 */
	public void init(FragmentActivity fragmnet){
		m_viewGroupMain = fragmnet;
		mBtnPlay = (Button)m_viewGroupMain.findViewById(R.id.btn_player_play);
		mBtnPrev = (Button)m_viewGroupMain.findViewById(R.id.btn_player_prev);
		mBtnStop = (Button)m_viewGroupMain.findViewById(R.id.btn_player_stop);

		mBtnNext = (Button)m_viewGroupMain.findViewById(R.id.btn_player_next);
		mBtnRandom = (Button)m_viewGroupMain.findViewById(R.id.player_btn_random);
		mBtnRepeate = (Button)m_viewGroupMain.findViewById(R.id.player_btn_repeat);
		mBtnVolumeContol = (Button)m_viewGroupMain.findViewById(R.id.btn_player_volume_control);
		mBtnVolumeMute = (Button)m_viewGroupMain.findViewById(R.id.btn_player_volume_mute);

		mTxtMinTime = (TextView)m_viewGroupMain.findViewById(R.id.txt_playtime);
		mTxtMaxTime = (TextView)m_viewGroupMain.findViewById(R.id.txt_playtime_max);

		// playerinfo
		mlayout_volume = (FrameLayout)m_viewGroupMain.findViewById(R.id.layout_volumemenu);
		mlayout_setting = (FrameLayout)m_viewGroupMain.findViewById(R.id.layout_settingmenu);
		mlayout_volume_dia = (LinearLayout)m_viewGroupMain.findViewById(R.id.layout_volume_dia);
		mTxtVolume = (TextView)m_viewGroupMain.findViewById(R.id.txt_volumeValue);
		mlayout_volume_progress = (LinearLayout)m_viewGroupMain.findViewById(R.id.layout_volume_progress);

		mTxtbit = (TextView)m_viewGroupMain.findViewById(R.id.txt_info_bit);
		mTxtformat = (TextView)m_viewGroupMain.findViewById(R.id.txt_info_format);
		mTxtkhz = (TextView)m_viewGroupMain.findViewById(R.id.txt_info_khz);
		mTxtkbps = (TextView)m_viewGroupMain.findViewById(R.id.txt_info_kbps);
		mPlayingSeekBar = (SeekBar)m_viewGroupMain.findViewById(R.id.timeline);
		mVolumeSeekBar = (SeekBar)m_viewGroupMain.findViewById(R.id.seekVolume);
		mVolumeSettingBar = (ProgressBar)m_viewGroupMain.findViewById(R.id.volumeline2);

	}
}
