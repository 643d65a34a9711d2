/*
 * Plays the queue held by MainActivity on a remote renderer through McntJniController, and mirrors
 * the renderer's state onto the activity's shared bottom control bar and onto this fragment's
 * title, artist, album and artwork views. setStartMusic points the bottom bar's controls at this
 * fragment's listeners. setRmtPlayerInit or initRmtPlay then call playMusic. playMusic picks the
 * queue item (through the shuffle map when shuffle is on), sends its URI and metadata, waits,
 * starts playback and starts a one-second timer. The timer refreshes the position from the
 * renderer on worker threads and counts seconds locally in between, and updatePlayInfo moves to
 * another item at track end according to the repeat mode. Static flags and fields such as
 * mPlayinfo are read and written from the UI thread, the handler and poll threads.
 */
package com.ixvetor.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvovan.ContentItem;
import com.torvovan.DeviceItem;
import com.torvovan.FADecInfo;
import com.torvovan.FADecoderJni;
import com.torvovan.FAPlayer;
import com.torvovan.McntJniController;
import com.torvovan.PlayInfo;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.activity.DeviceInfoActivity;
import com.ixvetor.dialog.CustomLoadingDialog;
import com.ixvetor.dialog.CustomOneLoadingDialog;
import com.ixvetor.imagedownloader.ImageLoader;
import com.ixvetor.localserver.LocalServer_Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.commons.validator.routines.UrlValidator;

public class NoGroupPlayerFragment extends BaseFragment {

	/**
	 * ADB and AD hold the last notice dialog, so setTitleMessageDialog can dismiss it before
	 * showing a new one.
	 */
	AlertDialog.Builder 			ADB;
	AlertDialog 					AD;

	MainActivity 					actMain;
	TextView						mTxtTitle;
	TextView						mTxtArtist;
	TextView						mTxtAlbum;
	TextView 						mTxtDeviceName;
	Button							mBtnPlayerFull;
	Button							mInfo;
	ImageView 						mImgAlbumart;
	FAPlayer						faplayer;
	/**
	 * Item chosen by playMusic; setMusicInfo reads it without a null check, so playMusic must have
	 * run first.
	 */
	ContentItem 					mContent 				= null;
	/**
	 * Replaced with a fresh PlayInfo on every stopMusic, filled by poll threads and advanced one
	 * second per tick by the timer.
	 */
	PlayInfo 						mPlayinfo;
	ArrayList<DeviceItem> 			arrPlayVolume;
	/**
	 * Created in onCreateView, so it is bound to the UI thread and runSeek runs there.
	 */
	private Handler 				mHandler;
	private Handler 				dHandler;

	private int 					pPairing 				= 0;

	/**
	 * Static, so shared by every instance. mMuteVolumeON is the level sent when mute is switched
	 * on; mMuteVolumeOFF is the last level chosen, restored on unmute and shown on the volume
	 * label.
	 */
	public static int 				mMuteVolumeON 			= 0;
	public static int 				mMuteVolumeOFF 			= 0;
	/**
	 * isStop marks a user stop: the next play press restarts the current item through playMusic
	 * instead of resuming with playPause.
	 */
	public static boolean 			isStop 					= false;
	public static boolean 			isPlaying 				= false;
	public static boolean 			bPause 					= false;

	ImageLoader 					imageLoader;
	CustomOneLoadingDialog 			loading;
	CustomLoadingDialog 			loadingprogDlg;
	ArrayList<DeviceItem> 			arrPlayGroup;
	Handler 						handlerVolume;

	/**
	 * Anchor x of the last volume-dial step; a drag must pass it by more than fVolDialSense (30)
	 * pixels to change the volume by one.
	 */
	float 							fVolPointX;
	int 							nMainVolume 			= 0;
	float 							fVolDialSense 			= 30;
	boolean 						bSeeting 				= false;
	/**
	 * Set while a prev/next request is in progress so repeated presses are dropped; playMusic and
	 * dcfPlayMusic clear it at their end.
	 */
	boolean 						bNextPrev 				= false;
	int 								volumeAverage 			= 0; // 멤버필드로 선언

	private int 					tpState 				= 1;
	private String 					nSelect 				= "";
	/**
	 * Position in seconds that playMusic seeks to when starting; updatePlayInfo keeps it at the
	 * seek bar's progress.
	 */
	public int 						nSeekTime 				= 0;
	/**
	 * Set once the position passes half the duration, so a later report of stopped at position 0
	 * counts as the end of the track.
	 */
	private boolean 				bCheckPlaying 			= false;
	boolean 						isInitGroupPlay 		= false;
	String 							strDeviceName;
	/**
	 * Consecutive updates reporting playing with zero position and zero duration; a successful
	 * APlay resets it.
	 */
	int 							count 					= 0;
	/**
	 * Non-null exactly while the timer is scheduled; startTimer and stopTimer use it as the
	 * running flag.
	 */
	private Runnable 				runSeek;

	/**
	 * True while a poll thread is running, so ticks do not start a second poll.
	 */
	boolean 						bGettingInfo 			= false;
	/**
	 * Ticks since startTimer. It is set to -1 at a track's last second so the next increment gives
	 * 0 and forces a poll.
	 */
	int 							nTimeCnt 				= 0;
	boolean 						bMute 					= false;
	/**
	 * Play state last reported by the renderer or set by playPause; decides pause versus resume
	 * and the tpState the timer writes.
	 */
	boolean bIsPlaying = false;

	int nCheckCount = 0;
	boolean bPlaying = false;
	/**
	 * When true the play button only shows a notice; playMusic clears it.
	 */
	boolean bDcfPlay = false;

	String strBit_getInfo = null;
	String strSampleRate_getInfo = null;
	String strBitrate_getInfo = null;

	/**
	 * Reused buffer that FADecoderJni.getDecInfo fills in setMusicInfo.
	 */
	FADecInfo 						decInfo 				= null;

	/**
	 * Listener for the playback seek bar. The timer is stopped while the thumb is dragged so ticks
	 * do not move it. On release the progress, in seconds, is sent as a seek and the timer
	 * restarts. Every change updates the elapsed-time label.
	 */
	SeekBar.OnSeekBarChangeListener mOnSeek 				=  new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
			McntJniController.avSeek(seekBar.getProgress());
			startTimer();
			
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
			stopTimer();
			
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			actMain.m_viewBottomMain.mTxtMinTime.setText(LocalServer_Util.nSecToTime(progress));

		}
	};

	SeekBar.OnSeekBarChangeListener vOnseek =  new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			// The volume is sent only when the thumb is released; a release at 0 leaves the mute
			// state as it was.
			McntJniController.setVolume(seekBar.getProgress());
			mMuteVolumeOFF = seekBar.getProgress();
			if(mMuteVolumeOFF > 0) {
				actMain.m_viewBottomMain.mBtnVolumeMute.setSelected(false);
				bMute = false;
			}
			
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			
		}
	};

	/**
	 * Handles every bottom-bar control that setStartMusic registers, dispatching on the view id.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_player_prev:
				isStop = false;
				// Presses arriving before playMusic clears bNextPrev are ignored.
				if(!bNextPrev) {
					bNextPrev = true;
					prevMusic(bIsPlaying);
				}
				break;

			case R.id.btn_player_play:
				if(bDcfPlay)
				{
					setTitleMessageDialog("Notice", "This file cannot be played by mconnect device.");
				}
				else
				{
					// After a stop the renderer has been sent avStop, so play reloads the current
					// item instead of resuming.
					if(isStop)
					{
						isStop = false;
						playMusic(true);
					}
					else
					{
						playPause();
					}
				}
				break;

			case R.id.btn_player_stop:
				isStop = true;
				stopMusic();
				break;

			case R.id.btn_player_next:
				isStop = false;
				if(!bNextPrev) {
					bNextPrev = true;
					nextMusic(bIsPlaying);
				}
				break;

			case R.id.player_btn_repeat:
				// mConnect-play
				// repeat mode
				MainActivity.CURRENT_REPEAT_MODE++;
				if (MainActivity.CURRENT_REPEAT_MODE > 2) {
					MainActivity.CURRENT_REPEAT_MODE = 0;
				}

				switch (MainActivity.CURRENT_REPEAT_MODE) {
				case 0:
					actMain.m_viewBottomMain.mBtnRepeate.setBackgroundResource(R.drawable.btn_player_repeat);
					break;
				case 1:
					actMain.m_viewBottomMain.mBtnRepeate.setBackgroundResource(R.drawable.btn_player_repeatone);
					break;
				case 2:
					actMain.m_viewBottomMain.mBtnRepeate.setBackgroundResource(R.drawable.btn_player_repeatall);
					break;

				default:
					break;
				}
				break;

			case R.id.player_btn_random:
				// mConnect-play
				// shuffle mode
				actMain.isShuffle = !actMain.isShuffle;
				actMain.m_viewBottomMain.mBtnRandom.setBackgroundResource( (actMain.isShuffle)? R.drawable.btn_player_random_on : R.drawable.btn_player_random_off );
				actMain.shuffleContents(false);

				break;
			case R.id.layout_volume_progress:
				actMain.m_viewBottomMain.mlayout_volume.setVisibility(View.VISIBLE);
				break;
			case R.id.layout_volume_dia:
				actMain.m_viewBottomMain.mlayout_volume.setVisibility(View.VISIBLE);
				break;
			case R.id.btn_player_volume_mute:
				// While muted the label keeps showing mMuteVolumeOFF, the level that unmuting will
				// restore.
				bMute = !bMute;

				if (bMute) {
					actMain.m_viewBottomMain.mBtnVolumeMute.setSelected(true);
					actMain.m_viewBottomMain.mVolumeSeekBar.setProgress(mMuteVolumeON);
					McntJniController.setVolume(mMuteVolumeON);
					actMain.m_viewBottomMain.mTxtVolume.setText(String.valueOf(mMuteVolumeOFF));
				} else {
					actMain.m_viewBottomMain.mVolumeSeekBar.setProgress(mMuteVolumeOFF);
					McntJniController.setVolume(mMuteVolumeOFF);
					actMain.m_viewBottomMain.mTxtVolume.setText(String.valueOf(mMuteVolumeOFF));
					actMain.m_viewBottomMain.mBtnVolumeMute.setSelected(false);
				}
				break;

			// Opens the volume panel with its bar and label set to the remembered level.
			case R.id.btn_player_volume_control:
				actMain.m_viewBottomMain.mlayout_volume.setVisibility(View.VISIBLE);
				actMain.m_viewBottomMain.mTxtVolume.setText(String.valueOf(mMuteVolumeOFF));
				actMain.m_viewBottomMain.mVolumeSettingBar.setProgress(mMuteVolumeOFF);
				break;
			case R.id.layout_volumemenu:
				actMain.m_viewBottomMain.mlayout_volume.setVisibility(View.GONE);

				break;

			default:
				break;
			}
		}
	};

	View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Only the dial view is handled, but true is returned for every view, so all touches
			// are consumed.
			if (view.getId() == R.id.layout_volume_dia) {
				int nAction = event.getAction();
				if ( nAction == MotionEvent.ACTION_DOWN) {
					fVolPointX = event.getX();

				} else if (nAction == MotionEvent.ACTION_MOVE) {
					float fPointX = event.getX();
					int nVol = 0;

					// Example: down at x=100, move to 69. Since 100 > 69+30, the volume goes down
					// one step and the anchor becomes 69. The new level is based on the seek bar's
					// progress, and the label shows nVol, the renderer level read before the step.
					if (fVolPointX > fPointX + fVolDialSense) {
						fVolPointX = fPointX;
						System.out.println("ACTION_MOVE - DOWN");

						nVol = McntJniController.getVolume();
						mMuteVolumeOFF = actMain.m_viewBottomMain.mVolumeSeekBar.getProgress();
						mMuteVolumeOFF--;
						McntJniController.setVolume(mMuteVolumeOFF);
						actMain.m_viewBottomMain.mVolumeSeekBar.setProgress(mMuteVolumeOFF);
						actMain.m_viewBottomMain.mVolumeSettingBar.setProgress(mMuteVolumeOFF);
						actMain.m_viewBottomMain.mTxtVolume.setText(String.valueOf(nVol));
					} else if (fVolPointX < fPointX - fVolDialSense) {
						fVolPointX = fPointX;
						System.out.println("ACTION_MOVE - UP");

						// Upward step. Here nVol is the bar's progress before the increment, so
						// the label also shows the level from before the step.
						nVol = actMain.m_viewBottomMain.mVolumeSeekBar.getProgress();
						mMuteVolumeOFF = nVol;
						mMuteVolumeOFF++;
						McntJniController.setVolume(mMuteVolumeOFF);
						actMain.m_viewBottomMain.mVolumeSeekBar.setProgress(mMuteVolumeOFF);
						actMain.m_viewBottomMain.mVolumeSettingBar.setProgress(mMuteVolumeOFF);
						actMain.m_viewBottomMain.mTxtVolume.setText(String.valueOf(nVol));

						if(mMuteVolumeOFF > 0) {
							actMain.m_viewBottomMain.mBtnVolumeMute.setSelected(false);
							bMute = false;
						}
					}
				} else if (nAction == MotionEvent.ACTION_UP) {

					// Reset on release so the next drag anchors at its own touch-down point.
					fVolPointX = 0;
				}
			}
			return true;

		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Binds the player views and creates the dialogs and handlers. Bottom-bar wiring is done
		// separately in setStartMusic.
		m_viewGroupMain = (ViewGroup) inflater.inflate(R.layout.fragment_player, container, false);

		mImgAlbumart 		= (ImageView) m_viewGroupMain.findViewById(R.id.imgAlbumArt);
		mTxtTitle 			= (TextView) m_viewGroupMain.findViewById(R.id.txt_Title);
		mTxtAlbum 			= (TextView) m_viewGroupMain.findViewById(R.id.txt_Album);
		mTxtArtist 			= (TextView) m_viewGroupMain.findViewById(R.id.txt_Artist);
		arrPlayVolume 		= new ArrayList<DeviceItem>();

		imageLoader 		= new ImageLoader(getActivity());

		actMain 			= (MainActivity) getActivity();
		loadingprogDlg 		= new CustomLoadingDialog(getActivity());
		loading 			= new CustomOneLoadingDialog(getActivity());

		mTxtDeviceName 		= (TextView) m_viewGroupMain.findViewById(R.id.player_txt_device);
		mBtnPlayerFull 		= (Button) m_viewGroupMain.findViewById(R.id.btn_player_full);
		mInfo 				= (Button) m_viewGroupMain.findViewById(R.id.btn_player_info);

		arrPlayGroup 		= new ArrayList<DeviceItem>();
		
		mHandler 				= new Handler();
		dHandler 			= new Handler();

		decInfo 			= new FADecInfo();
		faplayer 			= new FAPlayer();

		mImgAlbumart.setImageResource(R.drawable.img_albumart_no);
		// Opens DeviceInfoActivity with the renderer mode, name and UDN currently held in
		// MainActivity's static fields.
		mInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), DeviceInfoActivity.class);
				it.putExtra("PLAYERMODE", MainActivity.PlayerDevice);
				it.putExtra("DEVICENAME", MainActivity.RenderName);
				it.putExtra("DEVICEUDN", MainActivity.RenderUdn);
				startActivity(it);
			}
		});

		mBtnPlayerFull.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MainActivity.mInitHandler.sendEmptyMessage(1);
			}
		});

		return m_viewGroupMain;
	}

	@Override
	public void onDestroy() {
		
		// Stops the timer so the handler no longer runs runSeek, which touches this fragment's
		// views, after the fragment is destroyed.
		stopTimer();
		super.onDestroy();
		
	}

	@Override
	protected void moveToPrevFragment() {}

	/**
	 * Syncs the shuffle and repeat icons with MainActivity's state without changing that state.
	 */
	public void setModeInit() {
		actMain.m_viewBottomMain.mBtnRandom.setBackgroundResource(
				(actMain.isShuffle)? R.drawable.btn_player_random_on : R.drawable.btn_player_random_off);

		switch (MainActivity.CURRENT_REPEAT_MODE) {
		case 0:
			actMain.m_viewBottomMain.mBtnRepeate.setBackgroundResource(R.drawable.btn_player_repeat);
			break;
		case 1:
			actMain.m_viewBottomMain.mBtnRepeate.setBackgroundResource(R.drawable.btn_player_repeatone);
			break;
		case 2:
			actMain.m_viewBottomMain.mBtnRepeate.setBackgroundResource(R.drawable.btn_player_repeatall);
			break;

		default:
			break;
		}
	}

	/**
	 * Posted to the UI thread so callers on other threads can reset the views.
	 */
	public void setMusicInfoInit() {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				mTxtTitle.setText("");
				mTxtArtist.setText("");
				mTxtAlbum.setText("");

				actMain.m_viewBottomMain.mTxtMinTime.setText("00:00");
				actMain.m_viewBottomMain.mTxtMaxTime.setText("00:00");
				actMain.m_viewBottomMain.mTxtbit.setText("");
				mImgAlbumart.setImageResource(R.drawable.img_albumart_no);
				actMain.m_viewBottomMain.mBtnPlay.setBackgroundResource(R.drawable.selector_play_control_play_btn);

				actMain.m_viewBottomMain.mPlayingSeekBar.setProgress(0);
			}
		});
	}

	/**
	 * Entry point when switching to this player. It shows the renderer name, stores the play and
	 * stop flags, and seeds the volume bar and mMuteVolumeOFF from the renderer. With a current
	 * index and a queue list present, it then either shows the stopped screen or calls playMusic,
	 * resuming at seekTime.
	 */
	public void setRmtPlayerInit(String devicename, int seekTime, boolean isPlay, boolean IsStop) {
		mTxtDeviceName.setText(devicename);
		isStop = IsStop;
		isPlaying = isPlay;
		setModeInit();
		setMusicInfoInit();
		strDeviceName = devicename;
		nSeekTime=seekTime;
		actMain.m_viewBottomMain.mPlayingSeekBar.setOnSeekBarChangeListener(mOnSeek);
		
		actMain.m_viewBottomMain.mVolumeSeekBar.setMax(100);
		actMain.m_viewBottomMain.mVolumeSeekBar.setProgress(McntJniController.getVolume());
		mMuteVolumeOFF = McntJniController.getVolume();
		actMain.m_viewBottomMain.mVolumeSeekBar.setOnSeekBarChangeListener(vOnseek);

		// 현재 재생목록이 없는 상태에서의 playMode 변경 예외처리
		if (MainActivity.playIndex != -1 && actMain.mFlagQueue.m_arrQueueList != null) {
			if (IsStop) {
				setStopSetMusicInfo();
			} else {
				playMusic(isPlay);
			}
		}
	}

	/**
	 * Re-initialises the shared bottom bar and attaches this fragment's listeners to all of its
	 * controls. Until it runs, the bar does not drive this player.
	 */
	public void setStartMusic(boolean bPlay) {
		actMain.m_viewBottomMain.init(getActivity());
		actMain.m_viewBottomMain.mPlayingSeekBar.setOnSeekBarChangeListener(mOnSeek);

		
		actMain.m_viewBottomMain.mTxtVolume.setText(String.valueOf(mMuteVolumeOFF));
		actMain.m_viewBottomMain.mTxtVolume.setOnClickListener(mClickListener);
		actMain.m_viewBottomMain.mVolumeSeekBar.setMax(100);
		actMain.m_viewBottomMain.mVolumeSeekBar.setOnSeekBarChangeListener(vOnseek);
		actMain.m_viewBottomMain.mlayout_volume_dia.setOnTouchListener(onTouchListener);
		actMain.m_viewBottomMain.mBtnRepeate.setOnClickListener(mClickListener);
		actMain.m_viewBottomMain.mBtnPlay.setOnClickListener(mClickListener);
		actMain.m_viewBottomMain.mBtnPrev.setOnClickListener(mClickListener);
		actMain.m_viewBottomMain.mBtnNext.setOnClickListener(mClickListener);
		actMain.m_viewBottomMain.mBtnStop.setOnClickListener(mClickListener);
		actMain.m_viewBottomMain.mBtnRandom.setOnClickListener(mClickListener);
		actMain.m_viewBottomMain.mBtnVolumeContol.setOnClickListener(mClickListener);

		actMain.m_viewBottomMain.mBtnVolumeMute.setOnClickListener(mClickListener);
		actMain.m_viewBottomMain.mlayout_volume.setOnClickListener(mClickListener);
		volumeSetUp();

		setModeInit();
	}
	
	public void volumeSetUp() {
		actMain.m_viewBottomMain.mVolumeSeekBar.setMax(100);
		actMain.m_viewBottomMain.mVolumeSettingBar.setMax(100);
	}

	/**
	 * With bNext true, prev/next presses are ignored until playMusic clears the flag at its end.
	 */
	public void initRmtPlay(boolean bStop, boolean bNext) {
		bNextPrev = bNext;
		playMusic(bStop);
	}

	/**
	 * Runs on the calling thread and sleeps there: 500 ms always, and another 500 ms when playing
	 * with a resume position. Preconditions: the queue list is non-null and playIndex, or its
	 * shuffle mapping, is in range.
	 */
	public void playMusic(Boolean bPlay) {
		startLoadingDlg();
		// Stops the renderer and the timer first and replaces mPlayinfo, so the new track starts
		// from blank play info.
		stopMusic();
		bPlaying = bPlay;
		isPlaying = bPlay;
		bDcfPlay = false;
		// With shuffle on, playIndex indexes arrShuffle, which maps to a queue position. Example:
		// playIndex 2 with arrShuffle [4, 0, 3] loads queue item 3. An empty shuffle list falls
		// back to the direct index.
		if(actMain.isShuffle) {
			if(actMain.arrShuffle == null ||
					actMain.arrShuffle.size() == 0) {
				mContent = actMain.mFlagQueue.m_arrQueueList.get(actMain.playIndex);
				actMain.mFlagQueue.m_adapter.notifyDataSetChanged();
			} else {
				int nNewIndex = actMain.arrShuffle.get(actMain.playIndex);
				mContent = actMain.mFlagQueue.m_arrQueueList.get(nNewIndex);
				actMain.mFlagQueue.m_adapter.notifyDataSetChanged();
			}
		} else {
			mContent = actMain.mFlagQueue.m_arrQueueList.get(actMain.playIndex);
			actMain.mFlagQueue.m_adapter.notifyDataSetChanged();
		}

		// UPnP protocolInfo string passed to the metadata builder for every item, whatever its
		// real format.
		String header = "http-get:*:audio/mpeg:*";
		String strContentUrl;
		String strMeta;

		//Local
		if(mContent.getLocalMode() == 1) {
			String strTmp = mContent.getURI().substring(1);
			System.out.println("local path : "+strTmp);
			try {
				strContentUrl = actMain.sStrAddress+
				URLEncoder.encode(strTmp, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				strContentUrl = null;
				e.printStackTrace();
			}

			System.out.println("local http path : " + strContentUrl);

			ContentItem info = new ContentItem(mContent);
			info.setURI(strContentUrl);
			strMeta = McntJniController.getItemMetaDataString(info, header, "");

			if (McntJniController.setURI(strContentUrl, strMeta) != 0) {
				System.out.println("SetURI"+strContentUrl);
			}
		}

		//DropBox, SkyDrive
		else if(mContent.getArtist().equals("DropBox") ||
				mContent.getArtist().equals("SkyDrive")) {
			strMeta = McntJniController.getItemMetaDataString(mContent, header, "");

			if (McntJniController.setURI(mContent.getURI(), strMeta) != 0) {
			}
		}

		else {
			strMeta = McntJniController.getItemMetaDataString(mContent, header, "");

			if (McntJniController.setURI(mContent.getURI(), strMeta) != 0) {
			}
		}

		// Waits after setURI before showing the item info and starting playback.
		setDelayed(500);
		setMusicInfo();

		if(bPlay) {
			actMain.m_viewBottomMain.mBtnPlay.setBackgroundResource(R.drawable.selector_play_control_pause_btn);
			// If the seek is accepted before play, playback starts and nSeekTime is cleared.
			// Otherwise playback starts first, the seek is retried after 500 ms, and nSeekTime is
			// kept.
			if(nSeekTime > 0) {
				if(McntJniController.avSeek(nSeekTime) == 0) {
					setDelayed(500);
					APlay();
					nSeekTime = 0;
				} else {
					APlay();
					setDelayed(500);
					McntJniController.avSeek(nSeekTime);
				}
			} else {
				APlay();
			}
			// The timer runs only when playback was requested.
			startTimer();
		} else {
			actMain.m_viewBottomMain.mBtnPlay.setBackgroundResource(R.drawable.selector_play_control_play_btn);
		}
		stopLoadingDlg();
		bNextPrev = false;
	}

	/**
	 * Stops any current playback, shows the item's info and leaves the play icon, without starting
	 * the renderer.
	 */
	public void dcfPlayMusic() {
		if (loadingprogDlg.isShowing()) {
			loadingprogDlg.dismiss();
		}
		
		if(isPlaying) {
			stopMusic();
			isPlaying = false;
		}

		setMusicInfo();
		bNextPrev = false;
		actMain.m_viewBottomMain.mBtnPlay.setBackgroundResource(R.drawable.selector_play_control_play_btn);

	}

	/**
	 * The timer is stopped before mPlayinfo is replaced, so no tick works on the old object. This
	 * method is also called from poll threads; its view updates are posted to the UI thread.
	 */
	public void stopMusic() {
		stopTimer();
		isPlaying = false;
		mPlayinfo = new PlayInfo();
		stopMusicInit();

		if (McntJniController.avStop() != 0) {
			System.out.println("avStop error!");
		}

		// Only a user stop (isStop) leaves the screen in the blank stopped state through
		// setStopSetMusicInfo.
		if (isStop) {
			setStopSetMusicInfo();
		}
	}

	/**
	 * Acts only when PlayerDevice is 2. It switches the global device to 1 with a local renderer
	 * name and UDN. It captures the play, stop and position state of actMain.mFlagRmtPlayer before
	 * stopping it, then hands that state to mFlagPlayer so the local player resumes at the same
	 * point. The locals shadow this class's static fields.
	 */
	public void startLocalPlayer() {
		stopTimer();	
		if (MainActivity.PlayerDevice == 2) {
			MainActivity.PlayerDevice = 1;
			MainActivity.RenderName = new String("Local Storage : "+Build.MODEL);
			MainActivity.RenderUdn = new String("mconnect");

			boolean isPlaying = actMain.mFlagRmtPlayer.isPlaying;
			int playingTime = actMain.m_viewBottomMain.mPlayingSeekBar.getProgress();
			boolean isStop = actMain.mFlagRmtPlayer.isStop;
			actMain.mFlagRmtPlayer.stopMusic();
			actMain.showFlagFragmentViewLeft(0);
			actMain.mFlagPlayer.setLocalPlayInit("Local Storage : "+Build.MODEL, playingTime, isPlaying, isStop);
		}
	}

	public void stopMusicInit() {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				mTxtTitle.setText("");
				mTxtAlbum.setText("");
				mTxtArtist.setText("");

				actMain.m_viewBottomMain.mTxtMinTime.setText("00:00");
				actMain.m_viewBottomMain.mTxtMaxTime.setText("00:00");
				actMain.m_viewBottomMain.mBtnPlay.setBackgroundResource(R.drawable.selector_play_control_play_btn);
				mImgAlbumart.setBackgroundResource(R.drawable.img_albumart_no);

				actMain.m_viewBottomMain.mPlayingSeekBar.setProgress(0);
			}
		});
	}

	/**
	 * Runs only when the queue is non-empty; it needs mContent. The decoder probes the item's URI,
	 * and the format labels change only if the load succeeds, otherwise they keep their previous
	 * values.
	 */
	public void setMusicInfo() {
		if(actMain.mFlagQueue.m_arrQueueList != null && 
				actMain.mFlagQueue.m_arrQueueList.size() != 0) {
			actMain.mFlagQueue.m_adapter.notifyDataSetChanged();

			actMain.mFlagPlayerFull.init(MainActivity.PLAYERSTATE_SINGLEPLAYER, MainActivity.RenderName);
			mTxtTitle.setText(mContent.getTitle());
			mTxtTitle.setSelected(true);
			mTxtAlbum.setText(mContent.getAlbum());
			mTxtArtist.setText(mContent.getArtist());

			FADecoderJni.init();
			if(FADecoderJni.loadFile(mContent.getURI())==0) {
				FADecoderJni.getDecInfo(decInfo);
				System.out.println("sampleBit = " + decInfo.getSamplingBit() + " / sampleRate = " +
						decInfo.getSamplingRate() + " / bitrate = " + decInfo.getBitrate());
				// The text after the last '.' is matched as a substring in all-lower or all-upper
				// case only. "song.FLAC?x" gives "FLAC", and "song.Mp3" gives "". With no '.', the
				// whole URI is tested.
				String strExtName = mContent.getURI().substring(mContent.getURI().lastIndexOf('.') + 1);
				if (strExtName.matches(".*mp3.*")		|| strExtName.matches(".*MP3.*")) {strExtName = "MP3";} 
				else if (strExtName.matches(".*wma.*")	|| strExtName.matches(".*WMA.*")) {strExtName = "WMA";}
				else if (strExtName.matches(".*m4a.*")	|| strExtName.matches(".*M4A.*")) {strExtName = "M4A";}
				else if (strExtName.matches(".*m4p.*")	|| strExtName.matches(".*M4P.*")) {strExtName = "M4P";}
				else if (strExtName.matches(".*flac.*")	|| strExtName.matches(".*FLAC.*")) {strExtName = "FLAC";}
				else if (strExtName.matches(".*wav.*")	|| strExtName.matches(".*WAV.*")) {strExtName = "WAV";}
				else if (strExtName.matches(".*m4b.*")	|| strExtName.matches(".*M4B.*")) {strExtName = "M4B";}
				else if (strExtName.matches(".*aac.*")	|| strExtName.matches(".*AAC.*")) {strExtName = "AAC";}
				else if (strExtName.matches(".*aif.*")	|| strExtName.matches(".*AIF.*")) {strExtName = "AIF";}
				else if (strExtName.matches(".*ogg.*")	|| strExtName.matches(".*OGG.*")) {strExtName = "OGG";}
				else {strExtName = "";}

				// Example: a sampling rate of 44100 shows "44.1 KHz", and a bitrate of 320000
				// shows "320 kbps" after integer division.
				String strRate = Integer.toString(decInfo.getSamplingRate());
				double nSampleRate  = Double.parseDouble(strRate)/1000;
				Log.e("nSampleRate", decInfo.getSamplingRate()+"  ,  "+strRate+"  ,  "+nSampleRate);
				actMain.m_viewBottomMain.mTxtformat.setText(strExtName);
				actMain.m_viewBottomMain.mTxtkhz.setText(nSampleRate + " KHz");
				actMain.m_viewBottomMain.mTxtbit.setText(decInfo.getSamplingBit()+" bit");
				actMain.m_viewBottomMain.mTxtkbps.setText(decInfo.getBitrate()/1000 +" kbps");
				FADecoderJni.close();
			}

			// For local items the album-art field is parsed as an integer id and artwork is
			// requested at 600x600; a non-numeric value makes parseInt throw. Remote art is loaded
			// only for valid http or https URLs; anything else shows the placeholder.
			if(mContent.getLocalMode() == 1) {
				if(mContent.getAlbumArt() != null && 
						!mContent.getAlbumArt().equals("")) {
					Bitmap albumArt = LocalServer_Util.getArtworkQuick(getActivity(),
							Integer.parseInt(mContent.getAlbumArt()), 600, 600);
					if(albumArt == null) {
						mImgAlbumart.setImageResource(R.drawable.img_albumart_no);
					} else {
						mImgAlbumart.setImageBitmap(albumArt);
					}
				} else {
					mImgAlbumart.setImageResource(R.drawable.img_albumart_no);
				}
			} else {
				String[] schemes = {"http","https"}; 
				UrlValidator urlValidator = new UrlValidator(schemes);

				if(urlValidator.isValid(mContent.getAlbumArt())) {
					imageLoader.DisplayImage(mContent.getAlbumArt(), mImgAlbumart);
				} else {
					mImgAlbumart.setImageResource(R.drawable.img_albumart_no);
				}
			}
		}
	}

	/**
	 * A successful play resets the stalled-report counter used by updatePlayInfo.
	 */
	private void APlay() {
		if (McntJniController.avPlay() == 0) {
			count = 0;
		}
	}

	/**
	 * Blocks the calling thread for the given milliseconds; an interrupt is logged and ends the
	 * wait early.
	 */
	public void setDelayed(int time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posted to the UI thread; the dialog is shown only if it is not already showing.
	 */
	public void startLoadingDlg() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!loadingprogDlg.isShowing()) {
					loadingprogDlg.show();
					loadingprogDlg.setCanceledOnTouchOutside(false);
				}
			}
		});
		
	}

	/**
	 * Dismissal runs on a new DismissDlgThread; the null and isShowing checks make a repeated call
	 * do nothing.
	 */
	public void stopLoadingDlg() {
		Thread dismisDlgThread = new DismissDlgThread();
		dismisDlgThread.start();
	}

	private class DismissDlgThread extends Thread {
		public void run() {
			if (loadingprogDlg != null && loadingprogDlg.isShowing()) {
				loadingprogDlg.dismiss();
			}
		}
	}

	public void setStopSetMusicInfo() {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				mTxtTitle.setText("");
				mTxtAlbum.setText("");
				mTxtArtist.setText("");
				
				actMain.m_viewBottomMain.mTxtMinTime.setText("00:00");
				actMain.m_viewBottomMain.mTxtMaxTime.setText("00:00");
				actMain.m_viewBottomMain.mPlayingSeekBar.setProgress(0);
				
				mImgAlbumart.setImageResource(R.drawable.img_albumart_no);
				actMain.m_viewBottomMain.mBtnPlay.setBackgroundResource(R.drawable.selector_play_control_play_btn);

			}
		});
	}

	/**
	 * Clears only the text labels, leaving the artwork, seek bar and play icon as they are.
	 */
	public void init() {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				mTxtTitle.setText("");
				mTxtArtist.setText("");
				mTxtAlbum.setText("");

				actMain.m_viewBottomMain.mTxtMinTime.setText("00:00");
				actMain.m_viewBottomMain.mTxtMaxTime.setText("00:00");
			}
		});
	}

	/**
	 * Does nothing on a null or empty queue. It wraps around: with 5 items, index 4 goes to 0.
	 * nSeekTime is cleared so the new track starts from its beginning.
	 */
	public void nextMusic(Boolean bPlay) {
		if(actMain.mFlagQueue.m_arrQueueList != null && 
				actMain.mFlagQueue.m_arrQueueList.size() != 0) {

			if (actMain.playIndex + 1 >= actMain.mFlagQueue.m_arrQueueList.size()) // 플레이 리스트의 마지막인경우
				actMain.playIndex = 0; // 플레이리스트의 처음부터 시작하도록함
			else
				actMain.playIndex++; // 리스트의 다음 곡으로 넘어감
			nSeekTime=0;
			playMusic(bPlay);
		}
	}

	/**
	 * Wraps backwards: with 5 items, index 0 or -1 goes to 4.
	 */
	public void prevMusic(Boolean bPlay) {
		if(actMain.mFlagQueue.m_arrQueueList != null && 
				actMain.mFlagQueue.m_arrQueueList.size() != 0) {

			if (actMain.playIndex <= 0)
				actMain.playIndex = actMain.mFlagQueue.m_arrQueueList.size() - 1;
			else
				actMain.playIndex--;
			nSeekTime=0;
			playMusic(bPlay);
		}
	}

	/**
	 * The timer is stopped while paused so the local second counter does not keep running.
	 */
	public void playPause() {
		if (bIsPlaying) {
			stopTimer();
			McntJniController.avPause();
			actMain.m_viewBottomMain.mBtnPlay.setBackgroundResource(R.drawable.selector_play_control_play_btn);
			bIsPlaying = false;
			isPlaying = false;
		} else {
			McntJniController.avPlay();
			actMain.m_viewBottomMain.mBtnPlay.setBackgroundResource(R.drawable.selector_play_control_pause_btn);
			bIsPlaying = true;
			isPlaying = true;
			startTimer();
		}
	}

	/**
	 * Only removes ticks that have not yet run; a poll thread already running still finishes and
	 * calls updatePlayInfo.
	 */
	public void stopTimer() {

		if (runSeek != null) {
			mHandler.removeCallbacks(runSeek);
			runSeek = null;
		}
	}

	/**
	 * Does nothing if the timer is already running, so repeated calls never create a second loop.
	 * The counters are reset, so the first tick, one second later, polls the renderer.
	 */
	private void startTimer() {

		if (runSeek == null) {
			nCheckCount = 0;
			nTimeCnt = 0;
			bGettingInfo = false;

			runSeek = new Runnable() {
				public void run() {

					// every fifth tick query the renderer, otherwise advance the position locally
					if ((nTimeCnt == 0 || nTimeCnt % 5 == 0) && !bGettingInfo) {
						bGettingInfo = true;
						getPlayInfoThread();
					} else {
						if (bIsPlaying) {
							mPlayinfo.setTpState(1);
						} else {
							mPlayinfo.setTpState(0);
						}

						// Counts locally only when the duration is known. Example: with duration
						// 200 and position 199, nTimeCnt becomes -1, the increment makes it 0, and
						// the next tick polls instead of counting past the end.
						if (mPlayinfo.getnDuraSec() > 0) {
							if (mPlayinfo.getnCurrSec() == mPlayinfo
									.getnDuraSec() - 1) {
								nTimeCnt = -1;
							} else {
								mPlayinfo.setnCurrSec(mPlayinfo.getnCurrSec() + 1);
								updatePlayInfo();
							}
						}
					}
					nTimeCnt++;
					// Reschedules itself every 1000 ms until stopTimer removes it.
					mHandler.postDelayed(runSeek, (1 * 1000));
				}
			};
			mHandler.postDelayed(runSeek, (1 * 1000));
		}
	}

	/**
	 * Posted to the UI thread. State 1 means playing and shows the pause icon. nSeekTime is read
	 * back from the seek bar, which clamps the value to its range: with position 250 and duration
	 * 240 it becomes 240. The max-time label shows the larger of position and duration.
	 */
	public void updatePlayInfo() {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				int nCurr = mPlayinfo.getnCurrSec();
				int nDura = mPlayinfo.getnDuraSec();
				int nState = mPlayinfo.getTpState();

				if (nState == 1) {
					actMain.m_viewBottomMain.mBtnPlay.setBackgroundResource(R.drawable.selector_play_control_pause_btn);
					bIsPlaying = true;
				} else {
					actMain.m_viewBottomMain.mBtnPlay.setBackgroundResource(R.drawable.selector_play_control_play_btn);
					bIsPlaying = false;
				}
				actMain.m_viewBottomMain.mPlayingSeekBar.setMax(nDura);
				actMain.m_viewBottomMain.mPlayingSeekBar.setProgress(nCurr);
				nSeekTime = actMain.m_viewBottomMain.mPlayingSeekBar.getProgress();
				actMain.m_viewBottomMain.mTxtMinTime.setText(LocalServer_Util.nSecToTime(nCurr));
				if (nCurr > nDura) {
					actMain.m_viewBottomMain.mTxtMaxTime.setText(LocalServer_Util.nSecToTime(nCurr));
				}else {
					actMain.m_viewBottomMain.mTxtMaxTime.setText(LocalServer_Util.nSecToTime(nDura));
				}
				System.out.println("playInfo state : "+nState+" curr : "+nCurr+" dura : "+nDura);
				// Counts consecutive updates reporting playing while position and duration are
				// both 0.
				if(nState == 1 && nCurr == 0 && nDura == 0) {
					count++;
					System.out.println("count !!! "+count);
				} else {
					count = 0;
				}

				if(nCurr > (nDura/2) && nDura > 0) {
					bCheckPlaying = true;
				}

				// The track ends on either condition. Example with duration 240: position 121 sets
				// bCheckPlaying, so a later report of stopped at 0 ends the track; a position of
				// 240 or more also ends it. The repeat-mode handling, including playMusic's
				// sleeps, then runs inside this UI runnable.
				if((bCheckPlaying && (nCurr == 0) && (nDura > 0) && (nState == 0)) || (nCurr >= nDura && nDura > 0)) {
					stopTimer();
					if (actMain.playIndex != -1) {
						if (actMain.CURRENT_REPEAT_MODE == 2) { // 전체반복일 경우
							nextMusic(true);
						} else if (actMain.CURRENT_REPEAT_MODE == 1) { // 한곡반복 일경우

							nSeekTime =0 ;
							playMusic(true);
						} else {

							// With repeat off, the last item advances with nextMusic(false), so
							// the queue wraps to index 0 and that item is loaded but not played.
							if (actMain.playIndex == (actMain.mFlagQueue.m_arrQueueList.size() - 1)) { // 현재곡이 플레이 리스트의 마지막 곡이면
								nextMusic(false);

							} else {
								nextMusic(true);
							}
						}
						bCheckPlaying = false;
					}
				}
			}
		});
	}

	/**
	 * Each poll uses a new thread, and getPlayInfo fills mPlayinfo there while the UI thread may
	 * read it.
	 */
	private void getPlayInfoThread() {
		new Thread(new Runnable() {
			public void run() {

				int nBeforeCurrTime = mPlayinfo.getnCurrSec();
				
				if (McntJniController.getPlayInfo(mPlayinfo) == 0) {
					nCheckCount = 0;
					// If the position moved backwards, for example after a seek back, the timer is
					// restarted so its tick count starts again from a poll.
					if (nBeforeCurrTime > mPlayinfo.getnCurrSec()) {
						stopTimer();
						startTimer();

					}
					updatePlayInfo();
				} else {
					// nCheckCount is reset in startTimer and after a successful query. The third failed query in a row
					// (count 3) stops playback, shows a notice and falls back to the local player
					// on the UI thread.
					nCheckCount++;
					if (nCheckCount > 2) {
						stopMusic();
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								setTitleMessageDialog("Notice", "Renderer does not respond.");
								startLocalPlayer();
							}
						});
					}
				}
				// Cleared on success and on failure, so a later tick can poll again.
				bGettingInfo = false;
			}
		}).start();
	}

	/**
	 * Dismisses any earlier notice, then builds a dialog from the common list layout, with its
	 * cancel button relabelled OK.
	 */
	public void setTitleMessageDialog(String title, String message) {
		if (AD != null && AD.isShowing()) {
			AD.dismiss();
		}
		ADB = new AlertDialog.Builder(getActivity());
		AD = ADB.create();

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.layout_dialog_common_list, null);
		TextView mTxtTitle = (TextView) view.findViewById(R.id.dialog_list_title);
		TextView mTxtMessege = (TextView) view.findViewById(R.id.dialog_list_message);
		mTxtMessege.setVisibility(View.VISIBLE);
		Button mBtnOk = (Button) view.findViewById(R.id.dialog_list_btn_cancel);
		mBtnOk.setText("OK");

		mTxtTitle.setText(title);
		mTxtMessege.setText(message);

		mBtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AD.dismiss();
			}
		});

		AD.show();
		// The custom view is set after show, so it replaces the content the dialog installs when
		// first shown.
		AD.setContentView(view);
	}
	/**
	 * Sends the given level to the renderer and syncs both volume bars and the label to it. It
	 * leaves mMuteVolumeOFF and the mute state unchanged.
	 */
	public void getVolumeUp(int currentVolume) {
		McntJniController.setVolume(currentVolume);
		actMain.m_viewBottomMain.mVolumeSeekBar.setProgress(currentVolume);
		actMain.m_viewBottomMain.mVolumeSettingBar.setProgress(currentVolume);
		actMain.m_viewBottomMain.mTxtVolume.setText(String.valueOf(currentVolume));
	}
}
