package com.ixvetor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvovan.ContentItem;
import com.torvovan.DLog;
import com.torvovan.DlnaBookMarkDB;
import com.torvovan.McntJniController;
import com.torvovan.MconnectDB;
import com.torvovan.PlayInfo;
import com.ixvetor.fragment.BrowserContainerFragment;
import com.ixvetor.fragment.DynamicFragmentInterface;
import com.ixvetor.fragment.PlaylistContainerFragment;
import com.ixvetor.http.HttpServer;
import com.ixvetor.manager.DeviceManager;
import com.ixvetor.playcontrol.PlayerSurfaceView;
import com.ixvetor.player.FulllPlayer;
import com.ixvetor.player.MetaInfo;
import com.ixvetor.player.PlayerViewController;
import com.ixvetor.player.PlayerViewControllerService;
import com.ixvetor.player.SettingMenu;
import com.ixvetor.playto.Playto;
import com.ixvetor.queue.Queue;
import com.veltabex.sidemenu.Veltabex_LeftSideViewController;
import com.veltabex.sidemenu.Veltabex_LeftSideViewControllerAdatper;
import com.renlatra.sidemenu.LeftSideViewController;
import com.renlatra.sidemenu.LeftSideViewControllerAdatper;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Suppresses the lint check for touch handlers that don't call performClick. Almost all state here
 * is static, so there is one copy per process, and it outlives any single MainActivity instance.
 */
@SuppressLint("ClickableViewAccessibility")
public class MainActivity extends FragmentActivity implements DynamicFragmentInterface, WifiDirectWrapper.IwifiDirectInterface
{
	
	/**
	 * 디바이스 관리 매니져
	 */
	public static DeviceManager deviceManager = null;
	public static final String TAG ="MainActivity";
	public static MainActivity actMain = null;
	public static WifiDirectWrapper mWidiWrapper = null;
	
	public static Handler UIHandler = null; 
	public static String SYSTEM_FONT_TTF = "fonts/NanumBarunGothicLight.ttf";
	public static String SYSTEM_BOLD_FONT_TTF = "fonts/NanumBarunGothic.ttf";
	public static Typeface SYSTEM_FONT = null;
	public static Typeface SYSTEM_BOLD_FONT = null;	
	
	public static Context mContext = null;
	public static ArrayList<Activity> arrActivityList = null;
	
	private DrawerLayout dlDrawer;
	private LinearLayout mLayoutNormal;

	public static int UI_PLAYMODE = 0;//0:normal, 1:Full screen
	
	/**
	 * Request codes used with the support FragmentActivity must fit in the lower 16 bits; 123 and
	 * 102 do.
	 */
	public static final int MY_PERMISSIONS_REQUEST_READ_PHONE = 123;
	public static final int MY_PERMISSIONS_REQUEST_READ_EXT_STORAGE = 102;
	
	public ContentItem dataContent;
	PlayInfo playInfo;
	public AudioManager localAudioManager = null;
		
	// Server 
	public HttpServer mHttpServer = null;
	public static String hostIp = "";
	
	//Control Quene Rnadom
	public static QueueManager mQueueManager = null;
	public static boolean CURRENT_RANDOM_MODE = false;
	public static final String RANDOMMODE = "Random";
	public static final String REPEATMODE = "Repeat";
	public static final int REPEAT_TYPE_NONE = 0;
	public static final int REPEAT_ALL = 1;
	/**
	 * The repeat values run none 0, all 1, one 2.
	 */
	public static final int REPEAT_TYPE_ONE = 2;
	public static final int QUEUE_SETTING = 2720;

	public static final int SHOWVIEW_PLAYER = 0xabc1;
	public static final int SHOWVIEW_PLAYER_ONLY = 0xabc3;
	public static final int SHOWVIEW_QUEUE = 0xabc2;
	public static final int SHOWVIEW_PLAYER_CHANGE = 0xabc6;
	/**
	 * 43985 is 0xabd1, in the same 0xabcN block as the SHOWVIEW codes above but written in
	 * decimal.
	 */
	public static final int SHOWVIEW_PLAYER_INIT = 43985;
	public static final int BACK_FRAGMENTVIEW = 0xabc0;
	/**
	 * 45056 is 0xb000.
	 */
	public static final int STARTPLAY = 45056;
	
	/**
	 * 43690 is 0xaaaa and 43691 is 0xaaab, so these two codes are adjacent.
	 */
	public static final int WIFI_DISSCONNECTED = 43690;
	public static final int WIFI_CHANGECONNECTED = 43691;
	public static boolean bWifiLAN;
	
	
	public static final int EVENTSTART = 0x0111;
	public static final int EVENTSTOP = 0x0112;
	
	public static final int MONITORLASTRENDERSEARCHSTOP = 44446;
	/**
	 * This is the only negative code among these constants.
	 */
	public static final int INTERNETMODE_CHANGE = -66;
	public static final int APP_FINISH = 0x1e61;
	/**
	 * 43776 is 0xab00 and 43777 is 0xab01.
	 */
	public static final int TAB_CHECK = 43776;
	public static final int TAB_CHECK_PLAYLIST = 43777;
	public static final int setUIChangeNormalFull = 26202;
	

	//Control Quene
	public static final boolean RANDOM = true;
	/**
	 * These are aliases for the boolean random flag, as in CURRENT_RANDOM_MODE.
	 */
	public static final boolean NO_RANDOM = false;
	public static boolean bFFmpegOpen = false;
	public static boolean bTIDAL = true;
	public static boolean bDropbox = true;
	public static boolean bOneDrive = true;
	public static boolean bVeltabex = true;
	public static final String CLOUD_DROPBOX = "cloud_dropbox";
	public static final String CLOUD_ONEDRIVE = "cloud_onedrive";
	//실행모드 
	public static final int NORMAL = 0;
	/**
	 * Matches the 0/1 values listed for UI_PLAYMODE.
	 */
	public static final int FULL = 1; 

	
	public static MetaInfo mMetaInfo = null;
	
	//Tab Check
	public static  String strTabStatusLeft = "Player";
	public static  String strTabStatusRight = "Browser";
	
	
	//Viewer Fragment 
	public static final String TAB_TAG_Player = "Player";
 	public static final String TAB_TAG_Browser = "Browser";
 	public static final String TAB_TAG_Queue = "Queue";
	public static final String TAB_TAG_Playlist = "Playlist";
	public static final String TAB_TAG_Playto = "Playto";
	public static final int TAB_TAG_PLAYTLIBRARY = 0x40;
	public static final int TAB_TAG_PLAYTLISTEDIT = 0x30;
	public static Queue mQueueView = null;
	public static Handler mMainHandler = null;
	public static boolean bBrowserViewShow = false;
	
	
	public static PlayerViewController mViewPlayer = null;
	public static FulllPlayer mViewFullPlayer = null;
	public static Queue mViewQueue = null;
 	public static PlaylistContainerFragment mViewPlaylist = null;
 	public static BrowserContainerFragment mViewBrowser = null;
 	public static Playto mViewPlayto = null;
 	public static Fragment m_currFragment = null;
	public static ArrayList<Integer> arrShuffle = null;
 	
	public static String strAddress = null;//접속 장치 IP 장치 
 	
	//기타 
	public static boolean BROWSERCONTENTNONULL = false;
 	 	
 	
	//==========Host service port no 
	public static int nPort;
	

	public static String packageName = null;
	public static boolean bAppStart = false;

	
	//==============tidal 커맨드 RESULT MENU 구성 
	public static final int TIDAL_MENU_OFEN = 41776;
	public static final int TIDAL_CLEAR = 8889;//Clear 
	private ArrayList<LeftSideViewController> arrMenu = null;
	private ArrayList<Veltabex_LeftSideViewController> arrMenuVeltabex = null; 
	private LeftSideViewControllerAdatper adpaterMenu;
	private Veltabex_LeftSideViewControllerAdatper adapterMenuVeltabex;
	private ListView lvMenu;
	//==============tidal 선언 정보 
	public static String tidal_countryCode = null;
    public static String tidal_sessionId= null;
    public static int tidal_streamingMode = 0;
    public static String tidal_userId = null;
    public static String tidal_username = null;
    public static String tidal_userpassword = null;
    public static int nTidalMenuIndex = 1;
    public static boolean tidal_PREMIUM = false;
    public static boolean bTidalRefresh = false;
    public static int nTidalFavoriteSelectionIndex=0;
    
    
	//==============veltabex_커멘트 result button출력 
	public static final int VELTABEX_MENU_OPEN = 42048;
	public static int nVeltabexMenuIndex;//meunu setting 
    public static boolean veltabex_userHires;
    public static String veltabex_userauthtoken = null;
	public static String veltabex_userId = null;
	public static String veltabex_username = null;
	public static String veltabex_userpassword = null;
	public static String veltabex_user_description = null;
	public static String veltabex_filter_id = null;
	
	public static String veltabex_userLabel = null;
	public static int veltabex_streamingMode_Wifi = 0;	
	public static int veltabex_streamingMode_Mobile = 0;
	
	public static int nVeltabexDiscoverSelectionIndex = 0;
	public static JSONObject veltabex_userJson = null;
	
	public static int screenWidth = 0;
	
	public static String strLastRenderUdn = null;
	public static boolean bLastAppStart = false;
	public static int nLastRenderUdnCheckCount = 0;
	public static int nCheckIndex = 1;
	
	public static final int BROWSERCONTENTS_CLEAR = 8888;
	public static int nBrowseSortOption = 0;//ascection  , descocting
	
	public static DlnaBookMarkDB dbBookmark = null;//북마크 DB 
	public static MconnectDB mconnectDB = null;//mconnectDB
	
	/**
	 * Stored key names: renaming any of these strings makes values already saved under the old
	 * name unreachable.
	 */
	public static final String g_SharedPrefFileName = "MConnectPrefName";
	public static final String g_SharedPrefPlaylistEditModeKeyName = "PlaylistEditMode";
	public static final String g_sharedPrefRandom = "RandomMode";
	public static final String g_sharedPrefRepeat = "RepeatMode";
	public static final String g_sharedPrefCloudDropbox = "dropboxMode";
	public static final String g_sharedPrefCloudOnedrive = "onedriveMode";
	
	public static boolean bFullScreen = false;
	
	 public AlertDialog.Builder mAlertNoticeMessage = null;
	 public AlertDialog mAlertDlgNoticeMessage = null;
	 
	 public AlertDialog.Builder AdClose = null;
	 public AlertDialog AdAlertClose = null;
	 
	 Button mTabPlayto = null;
	 Button mTabBrowser;
	 Button mTabPlayer;
	 Button mTabPlaylist;
	 Button mTabQueue;
	 	
	 public static String strPath = null;

	//플레이투 뷰 셀렉션 적용 .
	public static boolean bPlaytoViewShow =false;
	
    /**
	 * Constants
	 */
	public static final String KEY_UI_SEEKBARONOFF = "com.torvovan.ui.seekbar";
	//시크바 On/off 상태값 
	boolean bProgress;
	boolean bRandom;
	int nFailedPlayCnt;
	int nRemoteNextCount;
	public int nRepeat;
	
	boolean bNextPositionCheck; 
	/**
	 * A tap toggles only the seek bar's visibility. The open button's selected state is not
	 * changed, and clickViewPlaySeekBar decides from that button state, not from visibility.
	 */
	private PlayerSurfaceView.TapListener onTap = new PlayerSurfaceView.TapListener(){
		@Override
		public void onTap(MotionEvent event) {
			if (viewControlSeek.getVisibility() == View.VISIBLE)
				viewControlSeek.setVisibility(View.GONE);
			else
				viewControlSeek.setVisibility(View.VISIBLE);
		}
	};
	
	private View.OnClickListener clickViewPlaySeekBar = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if (btnViewControlSeekOpen.isSelected()) {
				viewControlSeek.setVisibility(View.GONE);
				btnViewControlSeekOpen.setSelected(false);
			} else {
				viewControlSeek.setVisibility(View.VISIBLE);
				btnViewControlSeekOpen.setSelected(true);
			}
		}
	};
	
	/**
	 * The button's selected state mirrors the visibility of the settings panel.
	 */
	private View.OnClickListener clickBtnSetup = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if (v.isSelected()) {
				DLog.s("");
				v.setSelected(false);
				vcSettings.setVisibility(View.GONE);
			} else {
				DLog.s("");
				v.setSelected(true);
				vcSettings.setVisibility(View.VISIBLE);
			}
		}
	};
	
	private View.OnClickListener clickLeft = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			prevMedia(true);
		}
	};
	
	/**
	 * Play/pause toggle with three cases: nothing loaded yet, loaded but paused, and playing.
	 * bPlaying decides which, so it is flipped before the UI and player calls below.
	 */
	private View.OnClickListener clickPlay = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if (dataContent == null) {
				// nothing selected yet: take the current queue item and start it
				dataContent = mViewQueue.currentItemWithRand(CURRENT_RANDOM_MODE);
				if (dataContent != null)
					startDevicePlayer(true);
			} else if (!bPlaying) {
				// Resume sets state 1 and UI state 0; the pause branch uses 3 and 1. Keep each
				// pair together when changing either branch.
				bPlaying = true;
				playInfo.setTpState(1);
				UIControlState(0);
				// Local playback resumes the player and restarts the seek timer only when the
				// service and its media player both exist; otherwise audio resumes with no timer.
				// The remote path always starts the timer, passing null.
				if (deviceManager.bLocalPlayer) {
					localAudioPlayer_resume();
					if (service != null && service.mMediaPlayer != null)
						startSeekTimer(service.mMediaPlayer);
				} else {
					remoteAudioPlayer_resume();
					startSeekTimer(null);
				}
			} else {
				bPlaying = false;
				playInfo.setTpState(3);
				UIControlState(1);
				if (deviceManager.bLocalPlayer)
					localAudioPlayer_pause();
				else
					remoteAudioPlayer_pause();
				// The seek timer is stopped on pause in both the local and the remote case.
				stopSeekTimer();
			}
		}
	};
	
	private View.OnClickListener clickStop = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			MainActivity.this.clickStop();
		}
	};
	
	private View.OnClickListener clickRight = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			nextMedia(true);
		}
	};
	
	/**
	 * Volume is applied only when the drag ends; progress changes during the drag are ignored, so
	 * no volume commands are sent mid-drag.
	 */
	private SeekBar.OnSeekBarChangeListener sliderVolumeRelease = new SeekBar.OnSeekBarChangeListener(){
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (deviceManager.bLocalPlayer) {
				// The raw progress is used as the STREAM_MUSIC index, so the slider's max must not
				// exceed the stream's max volume index. Flag 0 shows no system volume UI.
				localAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), 0);
				// Moving the slider cancels mute, but only on the local path; the remote branch
				// leaves mute as it is.
				if (btnMute.isSelected()) {
					UIVolumeMute(0);
					localAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
				}
				// Both branches post the same message (what 16, arg1 progress, arg2 max), so the
				// handler sees one format whatever the target.
				Message msg = new Message();
				msg.what = 16;
				msg.arg1 = seekBar.getProgress();
				msg.arg2 = seekBar.getMax();
				UIHandler.sendMessage(msg);
			} else {
				McntJniController.setVolume(seekBar.getProgress());
				Message msg = new Message();
				msg.what = 16;
				msg.arg1 = seekBar.getProgress();
				msg.arg2 = seekBar.getMax();
				UIHandler.sendMessage(msg);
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
	 * The button's selected state is the mute state: selected means muted, so a click unmutes it
	 * and vice versa.
	 */
	private View.OnClickListener clickMute = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if (deviceManager.bLocalPlayer) {
				if (v.isSelected()) {
					localAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
					UIVolumeMute(0);
				} else {
					localAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
					UIVolumeMute(1);
				}
			} else if (v.isSelected()) {
				McntJniController.setMute(false);
				UIVolumeMute(0);
			} else {
				McntJniController.setMute(true);
				UIVolumeMute(1);
			}
		}
	};
	
	private View.OnClickListener clickDetailVol = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// A click flips the flag first, then visibility follows the new value.
			bViewVolumeDetailShow = !bViewVolumeDetailShow;
			if (bViewVolumeDetailShow)
				viewDetailVolume.setVisibility(View.VISIBLE);
			else
				viewDetailVolume.setVisibility(View.GONE);
		}
	};
	
	public static boolean bWifiChange = false;
	
    MainActivity app;

    Button btnLeft;
    Button btnStop;
    Button btnPlay;
    Button btnRight;
    
    Button btnRepeat;
    Button btnSeqRand;
    SeekBar sldSeek;

    Button btnDetailVol;
    Button btnMute;
    SeekBar sldVolume;
    
    LinearLayout viewControlSeek;
    
    TextView lbCurrTime;
    TextView lbDurrTime;
    
    FrameLayout viewDetailVolume;
    LinearLayout viewDetailVolumeController;
    TextView lbDetailVol;
    ProgressBar sldDetailVol;
    
    TextView lbInfoFormat;
    TextView lbInfoKbps;
    TextView lbInfoKHz;
    TextView lbInfoBit;
    Button btnViewControlSeekOpen;
    FrameLayout vcSettings;
    ListView lvSettingMenu;
    float fIPhoneVolume;
    float fVolPointX;
    ArrayList<SettingMenu> arrSettings;
    Handler timerHandler;
    Runnable timerPlay;
    
	Handler timerLastRenderHandler;
	Handler changeEventHandler;
	Runnable changeEventRender;
    
    Runnable timerLastRender;
    public Button btnLeftSetting;
    public Button btnLeftSettingFull;
    private LinearLayout mLayoutFull = null;
    float fMovieDuration;
    
    public boolean bPlaying = false;
    boolean bViewVolumeDetailShow;
    float fVolDialSense = 30;
    
    ServiceConnection serviceConection = null; 
    PlayerViewControllerService service = null;
    
    public static String libraryPath = null;
    public static AlertDialog.Builder dlgNoticeBuilder = null;
    public static AlertDialog dlgNotice = null;
    float version;
    AlertDialog alertNotice = null;
    
    boolean bRunning = false;
    int nRedererConnectionFailed = 0;
    public boolean bTidalMode = true;
    
    private WifiManager wifiManager = null;
    private WifiInfo wifiInfo = null;
    private WifiManager.WifiLock wifiLock = null;
    private WifiManager.MulticastLock wifiMultiLock = null;
    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;
    private ConnectivityManager connectManager = null;
    
    public boolean bStartPlaying = false;
    public int sldSeekPosition = 0;
    public int sldSeekDuration = 0;
    boolean bNextCheck = false;
    public int check2Count = 0;
    public int check3Count = 0;
    public boolean bBefore = false;
}
