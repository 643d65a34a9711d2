package com.ixvetor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.torvovan.ContentItem;
import com.torvovan.DLog;
import com.torvovan.McntJniController;
import com.torvovan.PlayInfo;
import com.ixvetor.fragment.DynamicFragmentInterface;
import com.ixvetor.http.HttpFileHandler;
import com.ixvetor.manager.DeviceManager;
import com.ixvetor.player.FulllPlayer;
import com.ixvetor.player.MetaInfo;
import com.ixvetor.player.PlayerViewController;
import com.ixvetor.player.PlayerViewControllerService;
import com.veltabex.VeltabexSession;
import com.renlatra.TIDALCallBack;

@SuppressLint("ClickableViewAccessibility")
public class MainActivity extends FragmentActivity implements DynamicFragmentInterface,
		WifiDirectWrapper.IwifiDirectInterface {
	
/////////////////////////////////////////////////////////////////////////////////////
// 1. Define
/////////////////////////////////////////////////////////////////////////////////////
	public static Handler UIHandler = null;
    public static QueueManager          mQueueManager   = null;
    public static MetaInfo              mMetaInfo       = null;

	public static PlayerViewController mViewPlayer = null;
	public static FulllPlayer mViewFullPlayer = null;


    // 기기관리자
    public static DeviceManager     	deviceManager   	;
    

    
    // View

	SeekBar sldSeek;

	Button btnMute;

    private View.OnClickListener clickStop = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clickStop();
        }
    };

    // 변수
    public AudioManager localAudioManager = null;
    PlayerViewControllerService service = null;
    
    public boolean  bPlaying     ;
    boolean         bRunning     = false;
    int nFailedPlayCnt ;
    int nRedererConnectionFailed = 0;
    public  boolean bStartPlaying   = false;
    public  int     sldSeekPosition = 0;
    public  int     sldSeekDuration = 0;
    public int nRepeat;
    public ContentItem dataContent;
    boolean bNextCheck = false;

    public int	check2Count = 0;
    public int	check3Count = 0;
    public boolean bBefore = false;

	
/////////////////////////////////////////////////////////////////////////////////////
// 주기적으로 플레이어 상태 체크하기
/////////////////////////////////////////////////////////////////////////////////////

    Handler     timerHandler;
    Runnable    timerPlay;

    public void stopSeekTimer() {
        if (timerPlay != null) {
            timerHandler.removeCallbacks(timerPlay);
            // Clearing the reference is what lets startSeekTimer build a new chain.
            timerPlay = null;
        }
    }

	public void startSeekTimer(final MediaPlayer mp) {
		
		// Only one polling chain exists at a time. stopSeekTimer must null timerPlay before a new
		// chain can be built, and all counters restart here.
		if (timerPlay == null) {
            
            // Init
            nFailedPlayCnt          = 0 ;
            nRedererConnectionFailed= 0 ; 
            nRemoteNextCount        = 0 ;
            bNextPositionCheck      = false;
            bRunning                = false;
            sldSeekPosition         = 0 ;
            sldSeekDuration         = 0 ;
            bNextCheck       		= false;
            check2Count       = 0;
            check3Count       = 0;
            bBefore = false;
            
            
            // Below Honeycomb no timer is built, since executeOnExecutor needs that level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            	new AsyncTask<Void, Void, Void>() {
        			@Override
        			protected Void doInBackground(Void... params) {

                        // The runnable is built and first posted from the pool thread. Each tick
                        // then runs on timerHandler's thread.
                        timerPlay = new Runnable() {
                            public void run() {
                            	if (deviceManager.bLocalPlayer) {
                                	// Local
                                    if (mp != null) {
                                        PlayInfo infoLocal = new PlayInfo();
                                        try {
                                            if(mp.isPlaying()){
                                                // 플레이
                                                infoLocal.setTpState(1); 
                                            }else{
                                                // 플레이아닐때, 
                                                infoLocal.setTpState(3);  
                                            }
                                            infoLocal.setnCurrSec(mp.getCurrentPosition()); 
                                            infoLocal.setnDuraSec(mp.getDuration());
                                            // MediaPlayer positions are in milliseconds while the
                                            // slider values are in seconds; 125400 ms becomes 125.
                                            sldSeekPosition = mp.getCurrentPosition() / 1000;
                                            sldSeekDuration = mp.getDuration() / 1000;
                                            UISldSeekUpdate(infoLocal);
                                        } catch (IllegalStateException e) {
                                        	 e.printStackTrace();
                                        }
                                        
                                    }
                                    // The local branch always posts again; only stopSeekTimer ends
                                    // it.
                                    timerHandler.postDelayed(timerPlay, 1000);
                                    
                                } else {
                                	// Remote    -----------------------------------------------------------------------------------------------------------------------
                                	DLog.d("MainActivity", "");
                                	DLog.d("MainActivity", "================== Get PositionInfo =================");
                                    
                                    // Re-entry guard: a tick that finds bRunning set returns
                                    // without posting another tick. Every remote path below clears
                                    // bRunning before it posts again or stops.
                                    if (bRunning) {
                                    	DLog.d("MainActivity", " >> bRunning = false [ RETURN ]");
                                    	DLog.d("MainActivity", "=====================================================");
                                    	DLog.d("MainActivity", "");
                                        return;
                                    }
                                    bRunning = true;
                                    PlayInfo info = new PlayInfo();
                                    
                                    
                                    
                                    // After 33 failed getPlayInfo calls in a row (about 33 s at
                                    // one tick per second), polling ends and the user is told. Any
                                    // successful read resets the count to 0.
                                    if (nRedererConnectionFailed > 32) {       
                                    	DLog.d("MainActivity", " >> nRedererConnectionFailed 로컬로 전환 ");
                                    	DLog.d("MainActivity", "=====================================================");
                                    	DLog.d("MainActivity", "");
                                        bPlaying = false;
                                        stopSeekTimer();
                                        UIControlState(1);
                                        noticePopUpWithTitle(R.string.notice, R.string.render_does_not_respond);
                                        bRunning = false;
                                        nFailedPlayCnt = 0;
                                        nRedererConnectionFailed = 0;
                                        bNextPositionCheck = false;
                                    } else if (nFailedPlayCnt > 32) {
                                    	DLog.d("MainActivity", " >> 플레이 실패 포멧 오류 ");
                                    	DLog.d("MainActivity", "=====================================================");
                                    	DLog.d("MainActivity", "");
                                        bPlaying = false;
                                        clickStop();
                                        noticePopUpWithTitle(R.string.notice, R.string.delay_in_streaming_or_unsupported_file_format);
                                        bRunning = false;
                                        nFailedPlayCnt = 0;
                                        nRedererConnectionFailed = 0;
                                        bNextPositionCheck = false;
                                    } else {                                                
                                        
                            			if (sldSeek != null) {
                                            sldSeekPosition = sldSeek.getProgress();
                                            sldSeekDuration = sldSeek.getMax();
                                		}
                            			
                            			// Odd, nonzero slider seconds are advanced by one here
                            			// instead of asking the renderer, so the renderer is
                            			// queried about every other second; e.g. progress 37 is
                            			// shown as 38. Once bNextCheck is set (10 s or less left),
                            			// every tick queries.
                            			if (sldSeekPosition != 0 && sldSeekPosition % 2 != 0) {
                            				if (!bNextCheck) {
                            					// 2초에 한번씩! Odd seconds advance the position without asking the renderer
                            					DLog.d("MainActivity", " >> 2초에 한번씩 준비 ");
                            					if (bPlaying) {
                            						info.setTpState(1);
                            					} else {
                            						info.setTpState(0);
                            					}
                            					info.setnCurrSec(sldSeekPosition + 1);
                            					info.setnDuraSec(sldSeekDuration);
                                                nRedererConnectionFailed = 0;
                                                int nCurrent = info.getnCurrSec();
                                                int tpState  = info.getTpState(); 
                                                int nDuration= info.getnDuraSec();

                                                if(nDuration - nCurrent <= 10){
                                                	bNextCheck = true;
                                                }else{
                                                	bNextCheck = false;
                                                }
	                                            // From 8 s on, the start-of-playback flag is
	                                            // dropped, which lets condition 2 advance.
	                                            if(nCurrent >= 8){
	                                            	bStartPlaying = false;
			                                    }
	                                        
			                                    if (tpState != 1 && tpState != 2) {  
				                                    bPlaying = false;
				                                    UISldSeekUpdate(info);
			                                    } else {
			                                	
		                                        	UISldSeekUpdate(info);
		                                    	
			                                        bPlaying = true;
			                                        // The result of getMax is discarded here, so
			                                        // nDuration stays 0 for this tick.
			                                        if (nDuration == 0){
			                                        	sldSeek.getMax();
						            			    }
			                                    }
                                                bRunning = false;
                                                timerHandler.postDelayed(timerPlay, 1000);
                                            	return;
                            				}
                            				if (McntJniController.getPlayInfo(info) == -1) {
                            					DLog.d("MainActivity", " >> getPlayInfo 실패! ");
                            					DLog.d("MainActivity", "=====================================================");
                            					DLog.d("MainActivity", "");
                                                nRedererConnectionFailed++;
                            					bRunning = false;
                                                bNextPositionCheck = false;
                                                bStartPlaying = false;
                                                timerHandler.postDelayed(timerPlay, 1000);
                                                return;
                                            }
                                        }else{
                                			
                                			if (McntJniController.getPlayInfo(info) == -1) {
                            					DLog.d("MainActivity", " >> getPlayInfo 실패! ");
                            					DLog.d("MainActivity", "=====================================================");
                            					DLog.d("MainActivity", "");
                                                nRedererConnectionFailed++;
                            					bRunning = false;
                                                bNextPositionCheck = false;
                                                bStartPlaying = false;
                                                timerHandler.postDelayed(timerPlay, 1000);
                                                return;
                                            }
                                		}
                            				
                                        nRedererConnectionFailed = 0;
                                        
                                        int nCurrent = info.getnCurrSec();
                                        int tpState = info.getTpState();
                                        int nDuration = info.getnDuraSec();
                                        
                                        
                                        // A duration of 0 makes this difference negative, so
                                        // bNextCheck stays set and every tick queries the
                                        // renderer. E.g. 240 - 232 = 8 sets it.
                                        if(nDuration - nCurrent <= 10){
                                        	bNextCheck = true;
                                        }else{
                                        	bNextCheck = false;
                                        }

                                        DLog.v("MainActivity", " >> [ " + tpState + " ]  " + nCurrent + "  /  " + nDuration);  

                                        if (tpState != 1 && tpState != 2) {   
                                            bPlaying = false;
                                            UISldSeekUpdate(info);
                                        } else {
                                        	
                                        	UISldSeekUpdate(info);
	                                    	
                                            bPlaying = true;
                                            // The slider maximum replaces the duration only for
                                            // the checks below. UISldSeekUpdate has already
                                            // received the 0.
                                            if (nDuration == 0){
                                            	nDuration = sldSeek.getMax();
			            					}
                                        }
                                              
                                       
                                        // Condition 1: a state of 0 or 1 with the position at or
                                        // past a known duration moves to the next track. No tick
                                        // is posted here because nextPlaying stops the timer.
                                        if ( (tpState== 0 || tpState == 1) && nCurrent >= nDuration && nDuration > 0 ) {
                                        	
                                        	DLog.s(String.format("\t\t\t\t #### 조건 1 #### << %s >> : %d , [ %d / %d ]", deviceManager.selectPlayer.strName, tpState, nCurrent, nDuration));
                                        	
                                        	nextPlaying();

                                        }else {

                                        	// Condition 2 counts ticks that are stopped at 0 with
                                        	// a known duration. The count carries across ticks
                                        	// until nextPlaying or startSeekTimer clears it.
                                        	if (tpState == 0 && nCurrent == 0 && nDuration > 0) {
                                        		check2Count++;
                                        		DLog.s(String.format("\t\t\t\t #### 조건 2 체크 카운트 %d #### << %s >> : %d , [ %d / %d ]", check2Count, deviceManager.selectPlayer.strName, tpState, nCurrent, nDuration));
                                        	}

                                        	// Item class 9 needs more than 10 such ticks. Other
                                        	// items need more than 2, and they advance only after
                                        	// bStartPlaying is cleared; while it is still set, the
                                        	// count starts over.
                                        	if (HttpFileHandler.getItemClass() == 9) {
                                        		if (check2Count > 10) {
                                        			DLog.s(String.format("\t\t\t\t #### 조건 2 비디오 #### << %s >> : %d , [ %d / %d ]", deviceManager.selectPlayer.strName, tpState, nCurrent, nDuration));
                                        			nextPlaying();
                                        			return;
                                        		}
                                        	} else if (check2Count > 2) {
                                        		if (!bStartPlaying) {
                                        			DLog.s(String.format("\t\t\t\t #### 조건 2 #### << %s >> : %d , [ %d / %d ]", deviceManager.selectPlayer.strName, tpState, nCurrent, nDuration));
                                        			nextPlaying();
                                        			return;
                                        		}
                                        		check2Count = 0;
                                        	}

                                        	// Condition 3 counts ticks that are stopped past 3 s
                                        	// and within the last 10 s. E.g. 195 of 200, stopped
                                        	// on three ticks, advances.
                                        	if (tpState == 0 && nCurrent > 3 && nCurrent > nDuration-10){
                                        		check3Count++;
                                        		DLog.s(String.format("\t\t\t\t #### 조건 3 체크 카운트 %d #### << %s >> : %d , [ %d / %d ]", check3Count, deviceManager.selectPlayer.strName, tpState, nCurrent, nDuration));
                                        	}
                                        
                                        	if (check3Count > 2) {
                                        		DLog.s(String.format("\t\t\t\t #### 조건 3 #### << %s >> : %d , [ %d / %d ]", deviceManager.selectPlayer.strName, tpState, nCurrent, nDuration));
                                        		nextPlaying();
                                        	
                                        	}else {
                                        	
                                        		// bBefore only records that fewer than 10 s remain.
                                        		// It is cleared by nextPlaying and startSeekTimer.
                                        		if ( (10 > (nDuration - nCurrent))){
                                        		
                                        			DLog.s( String.format("\t\t\t\t count : %d", (nDuration - nCurrent)));
                                        		
                                        			if ( (nDuration - nCurrent) > 0 ){
	                                        			DLog.s( String.format("\t\t\t\t #### 직전 #### << %s >> : %d , [ %d / %d ]", deviceManager.selectPlayer.strName, tpState, nCurrent, nDuration));
	                                      	   			bBefore = true;
                                        			}
                                        		}
                                        	
                                        		bNextPositionCheck = false;
                                        		nRemoteNextCount = 0;
                                        		bRunning = false;
                                        		DLog.d("MainActivity", "=====================================================");
                                        		DLog.d("MainActivity", "");
                                            	timerHandler.postDelayed(timerPlay, 1000);
                                        	}
                                        }
                                    }
                                }
                            }
                        };
                        timerHandler.postDelayed(timerPlay, 1000);
                        return null;
        			}
        			
        			protected void onPostExecute(Void result) {
        				
        		     }
        		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
		}
		
	}

    int nRemoteNextCount;
    boolean bNextPositionCheck;

	public void nextPlaying(){
    	
    	
		// Track mode 7 reports the end of the stream with the last slider position in seconds,
		// before the track changes.
		if (mMetaInfo.getTrackMode() == 7) {
			VeltabexSession.reportStreamingEnd( new TIDALCallBack.TIDALResponseBooleanCallback() {
				
				@Override
				public void onResponse(boolean res) {
					if(res){
						DLog.s("성공!!!");
					}else{
						DLog.s("실패!!!");
					}
				}
			}, mMetaInfo.getTrackId(), sldSeekPosition);
		}
    	
    	stopSeekTimer();
    	
    	// nRepeat 2 restarts the current item, and 0 stops after the last queue entry. Any other
    	// value always advances.
    	if (nRepeat == 2) {
    		startDevicePlayer(true);
		} else if (nRepeat == 0) {
            if (mQueueManager.playIndex == (mQueueManager.arrQueueList.size() - 1)) {
            	clickStop();
            } else {
            	nextMedia(true);
            }
		}else{
			nextMedia(true);
		}
    	
    	
    	// Counters are cleared after the switch so the next item starts with fresh end-of-track
    	// checks.
    	nRemoteNextCount = 0;
        bRunning = false;
        bNextPositionCheck = false;
        check2Count       = 0;
        check3Count       = 0;
        bBefore = false;
        
    }

	public void startDevicePlayerBG(boolean bPlay) {
		
		// The slider volume comes from the music stream on the local player, or from the renderer
		// otherwise.
		if (deviceManager.bLocalPlayer) {
            UIsldVolumeUpdate( localAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC), localAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) );
		} else {
            int nTmpMaxVolume = McntJniController.getMaxVolume();
            int nTmpVolume    = McntJniController.getVolume();
            UIsldVolumeUpdate( nTmpVolume, nTmpMaxVolume );
        }

		// Volume is pushed to the UI before playback starts, so the slider matches the new device.
		startDevicePlayer(bPlay);
	}

    public void UIsldVolumeUpdate(int arg1, int arg2) {
        Message msgVolume = new Message();
        // Code 16 must match the volume case in UIHandler. arg1 carries the volume and arg2 the
        // maximum.
        msgVolume.what = 16;
        msgVolume.arg1 = arg1;
        msgVolume.arg2 = arg2;
        UIHandler.sendMessage(msgVolume);
    }

    public void UImetaInfoUpdate(Object obj) {
        Message msgMeta = new Message();
        // Code 1 must match the metadata case in UIHandler.
        msgMeta.what = 1;
        msgMeta.obj  = obj;
        UIHandler.sendMessage(msgMeta);
    }
    
	public void playingLocalPlayerWithServer() {
		UImetaInfoAlbumArtUpdate(mMetaInfo.getTrackMode(),
				mMetaInfo.getTrackItemClass(),
				mMetaInfo.getTrackLocalAlbumArt(),
				mMetaInfo.getTrackAlbumArtURI());
		// The format array is ordered format, bitrate, sample rate, kbps. With no sample rate,
		// null is sent; with no bitrate, only the sample rate slot is filled.
		if (mMetaInfo.getTrackSampleRate().equals("")) {
			UImetaInfoFormatUpdate(null);
		} else if (mMetaInfo.getTrackBitRate().equals("")) {
			String[] metaFormat = { "", "", mMetaInfo.getTrackSampleRate(), "" };
			UImetaInfoFormatUpdate(metaFormat);
		} else {
			String[] metaFormat = { mMetaInfo.getTrackFormat(), mMetaInfo.getTrackBitRate(), mMetaInfo.getTrackSampleRate(), mMetaInfo.getTrackKbps() };
			UImetaInfoFormatUpdate(metaFormat);
		}
		UImetaInfoUpdate(dataContent);
		UItimerUpdate(0, 0);
		UIControlState(1);
		
		// setPackage makes the intent explicit, which startService requires on newer platform
		// levels.
		Intent inService = new Intent().setAction("com.ixvetor.player.PlayerViewControllerService");
		inService.setPackage("com.ixvetor");
		startService(inService);
		// service must already be assigned, because starting the service does not set this field.
		service.play(dataContent);
	}

    public void UINotificationUpdate(){
    	// Code 23 must match the notification case in UIHandler.
    	UIHandler.sendEmptyMessage(23);
    }

	public boolean startPlayToDevice(String strDeviceUdn) {

		// The current player is stopped before switching, even when the UDN turns out unknown and
		// false is returned.
		if (MainActivity.deviceManager.bLocalPlayer == true) {
			localAudioPlayer_stop();
		} else {
			remoteAudioPlayer_stop();
		}

		if (btnMute.isSelected()) {
			btnMute.setSelected(false);
		}

		// The literal "Local" selects the on-device player instead of a renderer UDN.
		if (strDeviceUdn.equals("Local")) {
			
            deviceManager.bLocalPlayer = true;
            deviceManager.getPlayerDevice(strDeviceUdn);
            mViewPlayer.setTitleLabel(deviceManager.selectPlayer.strName);
            mViewFullPlayer.setTitleLabel(deviceManager.selectPlayer.strName);

            // The timer is stopped first so that startSeekTimer's null check allows a fresh chain
            // for the new device.
            stopSeekTimer();
            startDevicePlayerBG(true);

        } else {
            if (deviceManager.setPlayerWithUdn(strDeviceUdn)) {
            	
            	 // UI 정보 업데이트
                mViewPlayer.setTitleLabel(deviceManager.selectPlayer.strName);
                mViewFullPlayer.setTitleLabel(deviceManager.selectPlayer.strName);

                stopSeekTimer();
                startDevicePlayerBG(true);
            } else {
                return false;
            }
        }
		return true;
	}

}
