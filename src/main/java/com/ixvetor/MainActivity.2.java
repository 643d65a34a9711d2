package com.ixvetor;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import com.torvovan.DLog;
import com.torvovan.McntJniController;
import com.ixvetor.fragment.BaseContainerFragment;
import com.ixvetor.fragment.DynamicFragmentInterface;
import com.ixvetor.manager.DeviceManager;
import com.ixvetor.player.PlayerViewControllerService;
import com.veltabex.VeltabexCallBack;
import com.veltabex.sidemenu.Veltabex_LeftSideViewController;
import com.veltabex.sidemenu.Veltabex_LeftSideViewControllerAdatper;
import com.renlatra.TIDALCallBack;
import com.renlatra.sidemenu.LeftSideViewController;
import com.renlatra.sidemenu.LeftSideViewControllerAdatper;
import java.util.ArrayList;

/**
 * Touch listeners here consume events without click handling, so the accessibility click warning
 * is silenced for the whole class.
 */
@SuppressLint("ClickableViewAccessibility")
public class MainActivity extends FragmentActivity implements DynamicFragmentInterface, WifiDirectWrapper.IwifiDirectInterface
{
	public static DeviceManager deviceManager;
	
	public AudioManager localAudioManager		= null;

	public static Handler UIHandler				= null;
	public static QueueManager mQueueManager    = null;

	public static boolean CURRENT_RANDOM_MODE 	= false;
	public static String strTabStatusRight		= "Browser";
	public static Handler mMainHandler			= null;
	public static int screenWidth				= 0;
	
	public int nRepeat;

	float fVolPointX;
	/**
	 * Horizontal distance in touch pixels the finger must travel on the volume dial for one volume
	 * step.
	 */
	float fVolDialSense = 30;
	Button btnMute;
	SeekBar sldVolume;

	PlayerViewControllerService service		= null;

	private ListView  lvMenu;
	private ArrayList<LeftSideViewController>  arrMenu = null;
	private ArrayList<Veltabex_LeftSideViewController>  arrMenuVeltabex = null;
	private LeftSideViewControllerAdatper  adpaterMenu = null;
	private Veltabex_LeftSideViewControllerAdatper  adapterMenuVeltabex = null;
	public boolean bTidalMode = true;

	@SuppressLint("ClickableViewAccessibility")
	private View.OnTouchListener tapGestureVolume = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			int nVol = 0;
			
			if( v.getId() == R.id.layout_volume_dia22 )
			{
				int  nAction  = event.getAction();
				
				if( nAction == MotionEvent.ACTION_DOWN )
				{
					fVolPointX = event.getX();
				}
				else if( nAction == MotionEvent.ACTION_MOVE )
				{
					float  fPointX = event.getX();
					
					// The finger moved left past the threshold. Re-anchoring at the current x
					// makes the next step need another full 30 pixels.
					if( fVolPointX > fPointX + fVolDialSense )
					{
						fVolPointX = fPointX;
						
						// volume update: arg1 = new level, arg2 = slider maximum
						Message  msg = new Message();
						msg.what = 16;
						
						if( deviceManager.bLocalPlayer )
						{
							nVol = localAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) -1;
							
							localAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, nVol, 0);
							
							msg.arg1 = nVol;
							msg.arg2 = sldVolume.getMax();

							UIHandler.sendMessage(msg);
							
							// Any volume change on the local player also clears mute, both in the
							// button state and on the music stream.
							if( btnMute.isSelected() )
							{
								UIVolumeMute(0);
								localAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
							}
						}
						else
						{
							nVol = McntJniController.getVolume() -1;
							
							McntJniController.setVolume(nVol);

							msg.arg1 = nVol;
							msg.arg2 = sldVolume.getMax();

							UIHandler.sendMessage(msg);
						}
					}
					else if( fVolPointX < fPointX - fVolDialSense )
					{
						fVolPointX = fPointX;
						
						// volume update: arg1 = new level, arg2 = slider maximum
						Message  msg = new Message();
						msg.what = 16;
						
						if( deviceManager.bLocalPlayer )
						{
							nVol = localAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

							if( localAudioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC ) == nVol )
								return true;
							
							localAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ++nVol, 0);
							
							msg.arg1 = nVol;
							msg.arg2 = sldVolume.getMax();
							
							UIHandler.sendMessage(msg);
							
							if( btnMute.isSelected() )
							{
								UIVolumeMute(0);
								localAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
							}
						}
						else
						{
							nVol = McntJniController.getVolume();

							if( McntJniController.getMaxVolume() == nVol )
								return true;

							McntJniController.setVolume(++nVol);

							msg.arg1 = nVol;
							msg.arg2 = sldVolume.getMax();

							UIHandler.sendMessage(msg);
						}
					}
				}
				else if( nAction == MotionEvent.ACTION_UP )
				{
					// The anchor is cleared when the finger lifts, and the next DOWN sets a fresh
					// one.
					fVolPointX = 0;
				}
			}
			
			return true;
		}
	};

	/**
	 * Asks the Browser container to clear its fragments and reports to the callback whether any
	 * were popped. On any other tab it always reports false.
	 */
	public void getTidalClearCallback(TIDALCallBack.TIDALResponseFragmentCallback responseFragmentCallback)
	{
		if (responseFragmentCallback != null)
		{
			boolean isPop = false;
			if (strTabStatusRight.equals("Browser"))
			{
				BaseContainerFragment baseContainerFragment = (BaseContainerFragment) getSupportFragmentManager().findFragmentByTag("Browser");
				isPop = baseContainerFragment.clearFragment();
			}
			if (isPop == false)
			{
				responseFragmentCallback.onResponse(false);
			}
			else
			{
				responseFragmentCallback.onResponse(true);
			}
		}
	}

	public void getVeltabexClearCallback(VeltabexCallBack.ResponseFragmentCallback responseFragmentCallback)
	{
		if (responseFragmentCallback != null)
		{
			boolean isPop = false;
			if (strTabStatusRight.equals("Browser"))
			{
				BaseContainerFragment baseContainerFragment = (BaseContainerFragment) getSupportFragmentManager().findFragmentByTag("Browser");
				isPop = baseContainerFragment.clearFragment();
			}
			if (isPop == false)
			{
				responseFragmentCallback.onResponse(false);
			}
			else
			{
				responseFragmentCallback.onResponse(true);
			}
		}
	}

	private SeekBar.OnSeekBarChangeListener sliderSeekRelease = new SeekBar.OnSeekBarChangeListener()
	{
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			if( service != null )
			{
				if( deviceManager.bLocalPlayer )
					service.seekTo( seekBar.getProgress() );
				else
					service.seekTo( seekBar.getProgress() );
			}
		}
		
		public void onStartTrackingTouch(SeekBar seekBar) {}
		
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
	};
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		LinearLayout widthSize = (LinearLayout)findViewById(R.id.layout_view_size);
		screenWidth		= widthSize.getWidth();

		DLog.d("MainActivity", "##### widthSize : " + widthSize.getWidth());
	}

	private View.OnClickListener clickRepeat = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// Cycles the repeat mode through 0, 1, 2 and back to 0.
			nRepeat += 1;
			
			if( nRepeat > 2 )
				nRepeat = 0;
			
			UIRepeatUpdate(nRepeat);
		}
	};

	private View.OnClickListener clickSeqRand = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			CURRENT_RANDOM_MODE = !CURRENT_RANDOM_MODE;
			
			if( CURRENT_RANDOM_MODE )
				UIRandomUpdate(1);
			else
				UIRandomUpdate(0);

			// The queue is reshuffled on every toggle, whether random mode was turned on or off.
			mQueueManager.shuffleContents(false);
		}
	};
	
	private View.OnClickListener onTabListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			switch( v.getId() ) 
			{
				case R.id.BottomTabBarBtnBrowser :
				case R.id.BottomTabBarBtnQueue :
				case R.id.BottomTabBarBtnPlaylist :
					showFlagFragmentViewRight( v.getId() );
					break;

				case R.id.BottomTabBarBtnPlayer :
				case R.id.BottomTabBarBtnPlayto :
					showFlagFragmentViewLeft( v.getId() );
					break;
			}
		}
	};
	
	private View.OnLongClickListener onTabLongListener = new View.OnLongClickListener()
	{
		public boolean onLongClick(View v)
		{
			mMainHandler.sendEmptyMessage(8888);
			// Returning false leaves the long press unconsumed, so the tab's normal click still
			// fires on release.
			return false;
		}
	};
	
	public void setInternetMdoe( boolean _bTidalMode )
	{
		bTidalMode = _bTidalMode;

		setMenuSetting();

		adpaterMenu = new LeftSideViewControllerAdatper(MainActivity.this, arrMenu);
		adapterMenuVeltabex = new Veltabex_LeftSideViewControllerAdatper(MainActivity.this, arrMenuVeltabex);

		if( bTidalMode )
		{
			lvMenu.setAdapter( adpaterMenu );
		}
		else
		{
			lvMenu.setAdapter( adapterMenuVeltabex );
		}
	}
}
