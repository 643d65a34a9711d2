/*
 * Runs the app's main screen. It builds the player, queue, playlist, browser and play-to
 * fragments, wires the transport, seek and volume controls, and starts a queue item either on the
 * phone through PlayerViewControllerService or on a network renderer through McntJniController.
 * Clicks, timers and service callbacks call small helper methods that post messages to UIHandler,
 * which updates the player widgets on the main thread. mMainHandler takes navigation, dialogs,
 * drawer toggles and STARTPLAY requests from this class and from others. onCreate must run its
 * init steps in the order written, because the handlers, fragments and views they reach are fields
 * filled there. Network setup starts an embedded HttpServer on a random port and records the base
 * URL that getPath and changeWifi put in front of streamed files. Settings are read into static
 * fields at start and written back to SharedPreferences by the exit and permission-refusal paths.
 */
package com.ixvetor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore.Video.Thumbnails;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvetor.activity.CloudSettingActivity;
import com.ixvetor.activity.InfomationActivity;
import com.ixvetor.browser.Browser;
import com.ixvetor.browser.BrowserBrowseContentserver;
import com.ixvetor.fragment.BaseContainer2Fragment;
import com.ixvetor.fragment.BaseContainerFragment;
import com.ixvetor.fragment.BrowserContainerFragment;
import com.ixvetor.fragment.DynamicFragmentInterface;
import com.ixvetor.fragment.PlaylistContainerFragment;
import com.ixvetor.fragments.BottomControlMenu;
import com.ixvetor.fragments.BrowserContentFragment;
import com.ixvetor.fragments.BrowserFragment;
import com.ixvetor.fragments.LibraryFragment;
import com.ixvetor.fragments.LocalAllServerFragment;
import com.ixvetor.fragments.LocalServerFragment;
import com.ixvetor.fragments.NoGroupPlayerFragment;
import com.ixvetor.fragments.PlayerFragment;
import com.ixvetor.fragments.PlayerFullFragment;
import com.ixvetor.fragments.PlaylistEditFragment;
import com.ixvetor.fragments.PlaylistFragment;
import com.ixvetor.fragments.QueueFragment;
import com.ixvetor.groupdatabase.Mcnt_DBGroups;
import com.ixvetor.http.HttpFileHandler;
import com.ixvetor.http.HttpServer;
import com.ixvetor.manager.DeviceManager;
import com.ixvetor.playcontrol.PlayerSurfaceView;
import com.ixvetor.player.FullActivity;
import com.ixvetor.player.FulllPlayer;
import com.ixvetor.localserver.LocalServer_Util;
import com.ixvetor.localserver.LocalBrowseAlbums;
import com.ixvetor.localserver.LocalBrowseAllSong;
import com.ixvetor.localserver.LocalBrowseArtists;
import com.ixvetor.localserver.LocalBrowseGeners;
import com.ixvetor.localserver.LocalBrowsePlaylists;
import com.ixvetor.localserver.LocalFolderBrowser;
import com.ixvetor.player.MetaInfo;
import com.ixvetor.player.PlayerViewController;
import com.ixvetor.player.PlayerViewControllerService;
import com.ixvetor.player.SettingAdapter;
import com.ixvetor.player.SettingMenu;
import com.ixvetor.player.UIEvent;
import com.ixvetor.player.subviews.SortSettingViewController;
import com.ixvetor.playlist.PlaylistKey;
import com.ixvetor.playto.Playto;
import com.ixvetor.queue.Queue;
import com.renlatra.TIDALCallBack;
import com.renlatra.TIDALSession;
import com.renlatra.sidemenu.LeftSideViewController;
import com.renlatra.sidemenu.LeftSideViewControllerAdatper;
import com.squareup.picasso.Picasso;
import com.torvovan.ContentItem;
import com.torvovan.DLog;
import com.torvovan.DeviceItem;
import com.torvovan.DlnaBookMarkDB;
import com.torvovan.McntJniController;
import com.torvovan.McntJniControllerCallBack;
import com.torvovan.MconnectDB;
import com.torvovan.PlayInfo;
import com.torvovan.VolumeCheck;
import com.torvovan.photo.GalleryViewController;
import com.veltabex.VeltabexCallBack;
import com.veltabex.VeltabexSession;
import com.veltabex.sidemenu.Veltabex_LeftSideViewController;
import com.veltabex.sidemenu.Veltabex_LeftSideViewControllerAdatper;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.UUID;
import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONObject;

/**
 * Suppresses the lint check for touch handlers that don't call performClick. Almost all state here
 * is static, so there is one copy per process, and it outlives any single MainActivity instance.
 *
 * Touch listeners here consume events without click handling, so the accessibility click warning
 * is silenced for the whole class.
 *
 * This is the main screen. App-wide state lives in static fields. UIHandler drives the player
 * controls, and mMainHandler handles navigation, dialogs and mode changes.
 *
 * Hosts the player, queue, playlist, browser and play-to fragments. Much of its state is public
 * static so that other classes can read it without a reference to this activity.
 *
 * Main screen activity that holds the player controls, the bottom tab bar and the playback start
 * logic. The fields marked static are shared by every instance of this class.
 *
 * Hosts the player and playto tabs on the left and the queue, playlist and browser tabs on the
 * right. Playback and network state are shared with other classes through static fields.
 */
@SuppressLint("ClickableViewAccessibility")
public class MainActivity extends FragmentActivity implements DynamicFragmentInterface, WifiDirectWrapper.IwifiDirectInterface
{
	
    // 기기관리자
	/**
	 * 디바이스 관리 매니져
	 */
	public static DeviceManager deviceManager = null;
	public static final String TAG ="MainActivity";
	/**
	 * Set to the newest instance in onCreate, so static callers elsewhere reach that one activity.
	 */
	public static MainActivity actMain = null;
	/**
	 * Created in onCreate with this activity as its callback. setWifiConnection and
	 * getWifiConnectionCheck read its local IP address when the device reports the Wi-Fi Direct
	 * feature, so it must exist before initalizeApp runs.
	 */
	public static WifiDirectWrapper mWidiWrapper = null;
	
/////////////////////////////////////////////////////////////////////////////////////
// 1. Define
/////////////////////////////////////////////////////////////////////////////////////
	public static Handler UIHandler = null; 
	public static String SYSTEM_FONT_TTF = "fonts/NanumBarunGothicLight.ttf";
	public static String SYSTEM_BOLD_FONT_TTF = "fonts/NanumBarunGothic.ttf";
	/**
	 * Filled in onCreate from the platform sans-serif faces. Labels and dialogs set up later read
	 * these, so those setups must run after the assignment in onCreate or they get a null
	 * typeface.
	 */
	public static Typeface SYSTEM_FONT = null;
	public static Typeface SYSTEM_BOLD_FONT = null;	
	
	/**
	 * Set in onCreate. The static preference helpers, makeFile, setDelete and getDevicesUUID all
	 * go through it; while it is null, getValue returns a fixed fallback instead of the stored
	 * value and put writes nothing.
	 */
	public static Context mContext = null;
	/**
	 * setupActivityFinish calls finish on each entry; a null or empty list is skipped without
	 * error.
	 */
	public static ArrayList<Activity> arrActivityList = null;
	
	private DrawerLayout dlDrawer;
	/**
	 * Normal and full-screen layouts: setUIChangeNormalFull makes exactly one of the two visible.
	 */
	private LinearLayout mLayoutNormal;

    // UI_PLAYMODE => 0: Normal, 1: Full
	public static int UI_PLAYMODE = 0;//0:normal, 1:Full screen
	
	/**
	 * Request codes passed to requestPermissions and matched in onRequestPermissionsResult. The
	 * two values must stay distinct so that each result reaches its own case.
	 */
	public static final int MY_PERMISSIONS_REQUEST_READ_PHONE = 123;
	public static final int MY_PERMISSIONS_REQUEST_READ_EXT_STORAGE = 102;
	
	/**
	 * Item selected for playback. clickPlay pulls one from the queue when this is null,
	 * startDevicePlayer returns early on null, and clickStop sets it back to null, so null means
	 * nothing is loaded.
	 */
	public ContentItem dataContent;
	/**
	 * Transport state that clickPlay writes: 1 on resume and 3 on pause, the same values the local
	 * poll writes for playing and not playing. startDevicePlayer replaces it with a fresh instance
	 * for each new track.
	 */
	PlayInfo playInfo;
    // 변수
	public AudioManager localAudioManager = null;
		
	// Server 
	public HttpServer mHttpServer = null;
	public static String hostIp = "";
	
	//Control Quene Rnadom
	public static QueueManager mQueueManager = null;
	/**
	 * Loaded from preferences in onCreate and flipped by the shuffle button. The queue's current,
	 * next and previous lookups receive it, so it changes which item those return.
	 */
	public static boolean CURRENT_RANDOM_MODE = false;
	public static final String RANDOMMODE = "Random";
	public static final String REPEATMODE = "Repeat";
	/**
	 * Repeat values 0, 1 and 2, used as plain ints by clickRepeat, nextPlaying and the
	 * REPEAT_UPDATE case of UIHandler.
	 */
	public static final int REPEAT_TYPE_NONE = 0;
	public static final int REPEAT_ALL = 1;
	public static final int REPEAT_TYPE_ONE = 2;
	/**
	 * mMainHandler code that refreshes mMetaInfo first and then restarts the queue view.
	 */
	public static final int QUEUE_SETTING = 2720;

	/**
	 * Message codes for mMainHandler. Its switch also uses UIEvent.NOTICE_EVENT, and Java rejects
	 * duplicate case values, so each new code must differ from all others handled there.
	 */
	public static final int SHOWVIEW_PLAYER = 0xabc1;
	public static final int SHOWVIEW_PLAYER_ONLY = 0xabc3;
	public static final int SHOWVIEW_QUEUE = 0xabc2;
	public static final int SHOWVIEW_PLAYER_CHANGE = 0xabc6;
	public static final int SHOWVIEW_PLAYER_INIT = 43985;
	public static final int BACK_FRAGMENTVIEW = 0xabc0;
	/**
	 * Posted by prevMedia and nextMedia with a queue item in obj. mMainHandler hands obj to
	 * startPlayer(Object), which resolves a stream URL before playing.
	 */
	public static final int STARTPLAY = 45056;
	
	/**
	 * Sent to Playto's handler whenever a network change stops or restarts the embedded server.
	 */
	public static final int WIFI_DISSCONNECTED = 43690;
	public static final int WIFI_CHANGECONNECTED = 43691;
	/**
	 * Last Wi-Fi state read by getWifiConnectionState. getWifiConnectionCheck compares its ruuning
	 * argument against the fresh value to decide whether anything changed.
	 */
	public static boolean bWifiLAN;
	
	
	/**
	 * mMainHandler codes that start or stop the renderer volume poll in startChangeEvent and
	 * stopChangeEvent; both are ignored until mViewPlayer exists.
	 */
	public static final int EVENTSTART = 0x0111;
	public static final int EVENTSTOP = 0x0112;
	
	/**
	 * mMainHandler code that ends the startup search for the last-used renderer without choosing a
	 * device.
	 */
	public static final int MONITORLASTRENDERSEARCHSTOP = 44446;
	/**
	 * arg1 0 selects the TIDAL drawer list and any other value the Veltabex list.
	 */
	public static final int INTERNETMODE_CHANGE = -66;
	public static final int APP_FINISH = 0x1e61;
	public static final int TAB_CHECK = 43776;
	public static final int TAB_CHECK_PLAYLIST = 43777;
	/**
	 * Code named like the method it triggers; arg1 carries the mode passed on to
	 * setUIChangeNormalFull.
	 */
	public static final int setUIChangeNormalFull = 26202;
	

	//Control Quene
	public static final boolean RANDOM = true;
	public static final boolean NO_RANDOM = false;
	public static boolean bFFmpegOpen = false;
	/**
	 * Service and cloud switches loaded in onCreate and saved by the exit paths; each defaults to
	 * true when nothing is stored.
	 */
	public static boolean bTIDAL = true;
	public static boolean bDropbox = true;
	public static boolean bOneDrive = true;
	public static boolean bVeltabex = true;
	public static final String CLOUD_DROPBOX = "cloud_dropbox";
	public static final String CLOUD_ONEDRIVE = "cloud_onedrive";
	//실행모드 
	public static final int NORMAL = 0;
	public static final int FULL = 1; 

	
	/**
	 * Metadata of the track being started. startPlayer(Object) takes the item to play from
	 * getTrackMeta, and the renderer paths copy its fields into the ContentItem sent to the
	 * service, so it must be filled before STARTPLAY is posted.
	 */
	public static MetaInfo mMetaInfo = null;
	
	//Tab Check
	public static  String strTabStatusLeft = "Player";
	/**
	 * Name of the visible right tab. BACK_FRAGMENTVIEW, BROWSERCONTENTS_CLEAR and the two clear
	 * callbacks compare it with the fragment tags to choose which container to pop or clear.
	 */
	public static  String strTabStatusRight = "Browser";
	
	
	//Viewer Fragment 
	public static final String TAB_TAG_Player = "Player";
 	/**
 	 * These strings are both the fragment tags given in initFragment and the values kept in
 	 * strTabStatusLeft and strTabStatusRight, so the findFragmentByTag lookups rely on the two
 	 * matching.
 	 */
 	public static final String TAB_TAG_Browser = "Browser";
 	public static final String TAB_TAG_Queue = "Queue";
	public static final String TAB_TAG_Playlist = "Playlist";
	public static final String TAB_TAG_Playto = "Playto";
	public static final int TAB_TAG_PLAYTLIBRARY = 0x40;
	public static final int TAB_TAG_PLAYTLISTEDIT = 0x30;
	public static Queue mQueueView = null;
	/**
	 * Created near the end of onCreate, after the init calls. Anything that sends to it before
	 * then, including the static noticePopUpWithTitle, calls a method on null.
	 */
	public static Handler mMainHandler = null;
	/**
	 * True while the Browser tab is shown on the right; set by showFlagFragmentViewRight.
	 */
	public static boolean bBrowserViewShow = false;
	
	
    // Fragment
	public static PlayerViewController mViewPlayer = null;
	public static FulllPlayer mViewFullPlayer = null;
	public static Queue mViewQueue = null;
 	public static PlaylistContainerFragment mViewPlaylist = null;
 	public static BrowserContainerFragment mViewBrowser = null;
 	public static Playto mViewPlayto = null;
 	/**
 	 * Last fragment passed to an openFragment method; any arguments bundle is attached to it.
 	 */
 	public static Fragment m_currFragment = null;
	/**
	 * Index permutation built by shuffleContents; slot 0 holds the playing item's original index.
	 */
	public static ArrayList<Integer> arrShuffle = null;
 	
	public static String strAddress = null;//접속 장치 IP 장치 
 	
	//기타 
	public static boolean BROWSERCONTENTNONULL = false;
 	 	
 	
    /**
     * Port used by changeWifi when it builds local http URLs. It stays 0 until something assigns
     * it.
     */
	//==========Host service port no 
	public static int nPort;
	

	public static String packageName = null;
	/**
	 * True until the first network setup. setWifiConnection and getWifiConnectionCheck use it to
	 * choose the full native init and open over a stop and restart, and clear it whether or not
	 * open succeeded.
	 */
	public static boolean bAppStart = false;

	
	//==============tidal 커맨드 RESULT MENU 구성 
	public static final int TIDAL_MENU_OFEN = 41776;
	public static final int TIDAL_CLEAR = 8889;//Clear 
	/**
	 * Row lists rebuilt by setMenuSetting. DrawerItemClickListener reads them by list position.
	 */
	private ArrayList<LeftSideViewController> arrMenu = null;
	private ArrayList<Veltabex_LeftSideViewController> arrMenuVeltabex = null; 
	/**
	 * Both adapters are rebuilt on every setInternetMdoe call, and only the one for the current
	 * mode is attached to lvMenu.
	 */
	private LeftSideViewControllerAdatper adpaterMenu;
	private Veltabex_LeftSideViewControllerAdatper adapterMenuVeltabex;
	private ListView lvMenu;
	//==============tidal 선언 정보 
	public static String tidal_countryCode = null;
    public static String tidal_sessionId= null;
    /**
     * Passed to both TIDAL stream URL requests in startPlayer(Object).
     */
    public static int tidal_streamingMode = 0;
    public static String tidal_userId = null;
    public static String tidal_username = null;
    public static String tidal_userpassword = null;
    /**
     * Set from the chosen TIDAL drawer row: 1 for the user-name row and What's New, rising by one
     * per row down to 7 for My Playlists. The Settings row leaves it unchanged.
     */
    public static int nTidalMenuIndex = 1;
    public static boolean tidal_PREMIUM = false;
    public static boolean bTidalRefresh = false;
    public static int nTidalFavoriteSelectionIndex=0;
    
    
	//==============veltabex_커멘트 result button출력 
	public static final int VELTABEX_MENU_OPEN = 42048;
	/**
	 * Set to 1 through 6 from the Veltabex drawer row, in list order from Search to Settings. The
	 * login row leaves it unchanged.
	 */
	public static int nVeltabexMenuIndex;//meunu setting 
    public static boolean veltabex_userHires;
    public static String veltabex_userauthtoken = null;
	public static String veltabex_userId = null;
	public static String veltabex_username = null;
	public static String veltabex_userpassword = null;
	public static String veltabex_user_description = null;
	public static String veltabex_filter_id = null;
	
	public static String veltabex_userLabel = null;
	/**
	 * Passed to track_getFileUrl in startPlayer(Object).
	 */
	public static int veltabex_streamingMode_Wifi = 0;	
	public static int veltabex_streamingMode_Mobile = 0;
	
	public static int nVeltabexDiscoverSelectionIndex = 0;
	public static JSONObject veltabex_userJson = null;
	
	/**
	 * Width in pixels of layout_view_size, refreshed on each window focus change; it stays 0 until
	 * the first one.
	 */
	public static int screenWidth = 0;
	
	/**
	 * UDN saved at exit under "com.ixvetor.key" and read back in onCreate. monitorLastRender tries
	 * to reconnect to it; null makes the monitor select player 1 on its first pass.
	 */
	public static String strLastRenderUdn = null;
	/**
	 * True while the startup reconnect is still pending. monitorLastRender clears it once a device
	 * is chosen, and monitorLastRenderSearchStop clears it when the search is abandoned.
	 */
	public static boolean bLastAppStart = false;
	/**
	 * Passes spent looking for strLastRenderUdn. Five misses raise it to 5, and the sixth pass,
	 * about 12 seconds after start, falls back to player 1.
	 */
	public static int nLastRenderUdnCheckCount = 0;
	/**
	 * Player-list index of the device monitorLastRender reconnected to; reset to 1 in onCreate.
	 */
	public static int nCheckIndex = 1;
	
	public static final int BROWSERCONTENTS_CLEAR = 8888;
	/**
	 * Loaded from and saved to its own preference key; this class only stores and restores it as
	 * an int.
	 */
	public static int nBrowseSortOption = 0;//ascection  , descocting
	
	/**
	 * Databases opened with mContext in onCreate and shared through these static fields.
	 */
	public static DlnaBookMarkDB dbBookmark = null;//북마크 DB 
	public static MconnectDB mconnectDB = null;//mconnectDB
	
	/**
	 * The preference helpers below use the same strings as literals, so renaming one of these
	 * constants alone does not move stored data.
	 */
	public static final String g_SharedPrefFileName = "MConnectPrefName";
	public static final String g_SharedPrefPlaylistEditModeKeyName = "PlaylistEditMode";
	public static final String g_sharedPrefRandom = "RandomMode";
	public static final String g_sharedPrefRepeat = "RepeatMode";
	public static final String g_sharedPrefCloudDropbox = "dropboxMode";
	public static final String g_sharedPrefCloudOnedrive = "onedriveMode";
	
	/**
	 * While true, album art updates are also forwarded to FullActivity's handler.
	 */
	public static boolean bFullScreen = false;
	
	 /**
	  * Held so that a later Wi-Fi-lost notice can dismiss the one still showing before creating a
	  * new one.
	  */
	 public AlertDialog.Builder mAlertNoticeMessage = null;
	 public AlertDialog mAlertDlgNoticeMessage = null;
	 
	 /**
	  * Exit confirmation builder and dialog, created again on each Back press after any showing
	  * one is dismissed.
	  */
	 public AlertDialog.Builder AdClose = null;
	 public AlertDialog AdAlertClose = null;
	 
	 /**
	  * Bottom tab buttons. The show methods set their selected state so that exactly one button
	  * per side is selected.
	  */
	 Button mTabPlayto = null;
	 Button mTabBrowser;
	 Button mTabPlayer;
	 Button mTabPlaylist;
	 Button mTabQueue;
	 	
	 /**
	  * Full path of the last file made by makeFile; getPath() with no arguments encodes it.
	  */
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
	/**
	 * Compared with 32 in the remote poll, where going over stops playback with an
	 * unsupported-format notice; startSeekTimer resets it.
	 */
	int nFailedPlayCnt;
	int nRemoteNextCount;
	/**
	 * Repeat mode as 0, 1 or 2, matching the REPEAT_ constants. nextPlaying replays the same item
	 * on 2 and stops after the last queue entry on 0.
	 */
	public int nRepeat;
	
	boolean bNextPositionCheck; 
	/**
	 * A tap on the player surface toggles the seek bar row.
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
	
	/**
	 * The toggle button's selected state records the row's visibility. The exit dialog saves it
	 * under the seek bar key, and initSeekBar restores it.
	 */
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
	 * Shared by the normal and full-screen setting buttons. Each button keeps its own selected
	 * state while both show or hide the same settings panel.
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
	 * One button cycles three states: with nothing loaded it takes the queue's current item and
	 * starts it, while paused it resumes and restarts the position poll, and while playing it
	 * pauses and stops the poll.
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
				bPlaying = true;
				playInfo.setTpState(1);
				// Control state 0 shows the pause image and 1 the play image, as the
				// CONTROLSTATE_UPDATE case applies them.
				UIControlState(0);
				// The local poll needs the service's MediaPlayer to read position, so it starts
				// only when both exist. The remote poll passes null and asks the renderer instead.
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
				// With the poll stopped, the seek bar and time labels keep their last values until
				// playback resumes.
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
	 * Volume is applied once when the finger lifts, not on each progress change, so a drag causes
	 * a single set call.
	 */
	private SeekBar.OnSeekBarChangeListener sliderVolumeRelease = new SeekBar.OnSeekBarChangeListener(){
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (deviceManager.bLocalPlayer) {
				// For the local player the slider range matches the music stream range, because
				// initControlVol set the slider maximum from getStreamMaxVolume.
				localAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), 0);
				// Moving the slider clears a local mute. The remote branch leaves the renderer's
				// mute alone.
				if (btnMute.isSelected()) {
					UIVolumeMute(0);
					localAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
				}
				// Both branches post the same message (SLDVOLUME_UPDATE, arg1 progress, arg2 max), so the
				// handler sees one format whatever the target.
				Message msg = new Message();
				msg.what = UIEvent.SLDVOLUME_UPDATE;
				msg.arg1 = seekBar.getProgress();
				msg.arg2 = seekBar.getMax();
				UIHandler.sendMessage(msg);
			} else {
				// Remote volume goes straight to the renderer through the native controller.
				McntJniController.setVolume(seekBar.getProgress());
				Message msg = new Message();
				msg.what = UIEvent.SLDVOLUME_UPDATE;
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
	 * The button's selected state means muted: when selected a tap unmutes, otherwise it mutes,
	 * and UIVolumeMute then updates the button through UIHandler.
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
	
	/**
	 * Shared by the volume button and the detail panel itself, so tapping the open panel also
	 * closes it.
	 */
	private View.OnClickListener clickDetailVol = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			bViewVolumeDetailShow = !bViewVolumeDetailShow;
			if (bViewVolumeDetailShow)
				viewDetailVolume.setVisibility(View.VISIBLE);
			else
				viewDetailVolume.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Set after a network change restarted the server. playingLocalServer then rebuilds the
	 * renderer URL with changeWifi from the current address and port.
	 */
	public static boolean bWifiChange = false;
	
    MainActivity app;

    Button btnLeft;
    Button btnStop;
    Button btnPlay;
    Button btnRight;
    
    Button btnRepeat;
    Button btnSeqRand;
    // View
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
    /**
     * X position where the last volume-dial step happened; reset to 0 when the finger lifts.
     */
    float fVolPointX;
    ArrayList<SettingMenu> arrSettings;
/////////////////////////////////////////////////////////////////////////////////////
// 주기적으로 플레이어 상태 체크하기
/////////////////////////////////////////////////////////////////////////////////////
    Handler timerHandler;
    /**
     * Position poll runnable. null means no poll is scheduled, which startSeekTimer checks so that
     * it creates only one.
     */
    Runnable timerPlay;
    
	/**
	 * Handlers bound to the main thread for the startup reconnect and the renderer volume polls.
	 * Their runnables are set to null when stopped so that a later start can create a new one.
	 */
	Handler timerLastRenderHandler;
	Handler changeEventHandler;
	Runnable changeEventRender;
    
    Runnable timerLastRender;
    public Button btnLeftSetting;
    public Button btnLeftSettingFull;
    private LinearLayout mLayoutFull = null;
    float fMovieDuration;
    
    /**
     * Play or pause flag. The play button toggles it, and the remote poll also sets it from the
     * renderer's reported state, so a pause made on the renderer flips it.
     */
    public boolean bPlaying = false;
    boolean bViewVolumeDetailShow;
    /**
     * Horizontal travel in pixels needed for one volume step. With 30, a drag of about 95 pixels
     * to the right gives steps at 31, 62 and 93 pixels, so the level rises by 3.
     */
    float fVolDialSense = 30;
    
    /**
     * startService creates this connection and binds with it. initService fills service with a new
     * unbound instance, and onServiceConnected replaces it with the bound one.
     */
    ServiceConnection serviceConection = null; 
    PlayerViewControllerService service = null;
    
    /**
     * Native library directory, filled and logged in onCreate.
     */
    public static String libraryPath = null;
    public static AlertDialog.Builder dlgNoticeBuilder = null;
    public static AlertDialog dlgNotice = null;
    float version;
    /**
     * UIHandler's notice dialog; a showing one is dismissed before the next replaces it.
     */
    AlertDialog alertNotice = null;
    
    /**
     * Re-entry guard for the remote poll: set at the start of a pass and cleared on each path that
     * posts the next one. A pass that finds it set returns without posting the next pass.
     */
    boolean bRunning = false;
    /**
     * Counts consecutive failed getPlayInfo calls; a successful read or the odd-second step resets
     * it. More than 32 in a row, about 33 seconds at one pass per second, stops playback with a
     * renderer-not-responding notice.
     */
    int nRedererConnectionFailed = 0;
    /**
     * Chooses which drawer list is shown and which branch DrawerItemClickListener runs;
     * INTERNETMODE_CHANGE with arg1 0 sets it true.
     */
    public boolean bTidalMode = true;
    
    /**
     * Created in setWifiConnection. The Wi-Fi and multicast locks are acquired there, while the
     * partial wake lock is only created.
     */
    private WifiManager wifiManager = null;
    private WifiInfo wifiInfo = null;
    private WifiManager.WifiLock wifiLock = null;
    private WifiManager.MulticastLock wifiMultiLock = null;
    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;
    private ConnectivityManager connectManager = null;
    
    /**
     * Cleared by the remote poll once the position reaches 8 seconds or a read fails. While it
     * stays set, rule 2 (stopped at zero) resets its count instead of moving to the next track.
     */
    public boolean bStartPlaying = false;
    /**
     * Position and length in seconds as last read by the poll. nextPlaying and clickStop report
     * sldSeekPosition as the stop position.
     */
    public int sldSeekPosition = 0;
    public int sldSeekDuration = 0;
    /**
     * Set when 10 or fewer seconds remain. While it is set, odd seconds also query the renderer
     * instead of stepping the position by one.
     */
    boolean bNextCheck = false;
    /**
     * Counters for end-of-track rules 2 and 3 in the remote poll. startSeekTimer and nextPlaying
     * reset both, and rule 2 also resets its own counter while bStartPlaying is set.
     */
    public int check2Count = 0;
    public int check3Count = 0;
    /**
     * Set by the remote poll when between 1 and 9 seconds remain.
     */
    public boolean bBefore = false;

	/**
	 * Turns horizontal drags on the volume dial into single-step volume changes. Each time the
	 * finger moves more than fVolDialSense from the anchor, the level steps once and the anchor
	 * moves to the finger.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private View.OnTouchListener tapGestureVolume = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			int nVol = 0;
			
			// Only the dial view is handled, but the method returns true for any view, so all
			// touch events it gets are consumed.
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
					
					// Moving left past the threshold lowers the level by one. The new level comes
					// from the stream or renderer, not from the slider.
					if( fVolPointX > fPointX + fVolDialSense )
					{
						fVolPointX = fPointX;
						
						// volume update: arg1 = new level, arg2 = slider maximum
						Message  msg = new Message();
						msg.what = UIEvent.SLDVOLUME_UPDATE;
						
						if( deviceManager.bLocalPlayer )
						{
							nVol = localAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) -1;
							
							localAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, nVol, 0);
							
							msg.arg1 = nVol;
							msg.arg2 = sldVolume.getMax();

							UIHandler.sendMessage(msg);
							
							// A volume step clears a local mute, as the slider release does.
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
						msg.what = UIEvent.SLDVOLUME_UPDATE;
						
						if( deviceManager.bLocalPlayer )
						{
							nVol = localAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

							// At the maximum the event is consumed with no volume call and no
							// slider message. The anchor has already moved, so the next check
							// starts from the current finger position.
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
					fVolPointX = 0;
				}
			}
			
			return true;
		}
	};

	/**
	 * Clears the Browser container's stack when Browser is the visible right tab and reports
	 * through the callback whether anything was cleared; on any other tab it reports false. A null
	 * callback makes the call do nothing.
	 */
	public void getTidalClearCallback(TIDALCallBack.TIDALResponseFragmentCallback responseFragmentCallback)
	{
		if (responseFragmentCallback != null)
		{
			boolean isPop = false;
			if (strTabStatusRight.equals("Browser"))
			{
				// The cast expects the fragment tagged "Browser" to be a BaseContainerFragment;
				// initFragment adds mViewBrowser, a BrowserContainerFragment, under that tag.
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

	/**
	 * Same steps as getTidalClearCallback, for the Veltabex callback type.
	 */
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

	/**
	 * Seeks once on release. Both branches make the same service call, so the service decides how
	 * to reach the local player or the renderer. Nothing happens while service is null.
	 */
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
	
	/**
	 * A view's width is known only after layout, so it is read on focus change rather than in
	 * onCreate; it is read again on every change, whether focus is gained or lost.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		LinearLayout widthSize = (LinearLayout)findViewById(R.id.layout_view_size);
		screenWidth		= widthSize.getWidth();

		DLog.d("MainActivity", "##### widthSize : " + widthSize.getWidth());
	}

    // cycles the repeat mode through 0, 1, 2
	private View.OnClickListener clickRepeat = new View.OnClickListener()
	{
		// For example 2 becomes 3, which wraps to 0. The value is kept in memory and saved to
		// preferences only by the exit paths.
		public void onClick(View v)
		{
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
			// Flips the mode and asks the queue manager to reshuffle. shuffleContents(false) is
			// called in both directions, so the queue manager decides what turning shuffle off
			// means.
			CURRENT_RANDOM_MODE = !CURRENT_RANDOM_MODE;
			
			if( CURRENT_RANDOM_MODE )
				UIRandomUpdate(1);
			else
				UIRandomUpdate(0);

			mQueueManager.shuffleContents(false);
		}
	};
	
	/**
	 * Player and Playto switch the left pane, while Browser, Queue and Playlist switch the right,
	 * so one tap changes only one pane.
	 */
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
	
	/**
	 * A long press on Browser clears its stack through mMainHandler. Returning false leaves the
	 * event unconsumed, so the click listener may also run.
	 */
	private View.OnLongClickListener onTabLongListener = new View.OnLongClickListener()
	{
		public boolean onLongClick(View v)
		{
			mMainHandler.sendEmptyMessage(BROWSERCONTENTS_CLEAR);
			return false;
		}
	};
	
	/**
	 * Rebuilds both menu lists and both adapters on every call, then attaches the adapter for the
	 * chosen mode. The user names in the rows are read from the static fields at this moment.
	 */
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
	
	/**
	 * Builds app state in a fixed order: permissions, audio manager, static context, drawer and
	 * menu, databases, device and queue managers, saved settings, then UIHandler, views, the
	 * player service, mMainHandler and the reconnect timer. The view init methods post to
	 * UIHandler, so it must exist before them; their messages wait in the main queue until
	 * onCreate returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainactivity);
		
		// Permission requests are asynchronous, and setup continues without waiting for the
		// result.
		initPermissionSetting();

		localAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		// mContext must be set before the getValue calls below, or each of them would return its
		// fixed fallback.
		mContext = this;
	    dlgNoticeBuilder = new AlertDialog.Builder(mContext);

		actMain = this;

		File libDir = new File(mContext.getApplicationInfo().nativeLibraryDir);
		libraryPath = libDir.getAbsolutePath();
		DLog.error("### Library Path 1 : " + libraryPath);
		packageName = mContext.getPackageName();

		// Marks the last-device reconnect as pending; the timer started at the end of onCreate
		// carries it out.
		bLastAppStart = true;
		bFFmpegOpen = false;
		bFullScreen = false;
		
		lvMenu = (ListView) findViewById(R.id.lv_activity_main_nav_list);
		lvMenu.setOnItemClickListener(new DrawerItemClickListener());
		
		dlDrawer = (DrawerLayout) findViewById(R.id.dl_main_drawer);
		// In LOCK_MODE_LOCKED_CLOSED the user cannot swipe the drawer open. It opens only
		// programmatically, through cases TIDAL_MENU_OFEN and VELTABEX_MENU_OPEN of mMainHandler.
		dlDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		dlDrawer.closeDrawers();

		// The menu is built before any service login, so the user-name rows start with whatever
		// the static name fields hold.
		setInternetMdoe(bTidalMode);
		
		nCheckIndex = 1;
		
		SYSTEM_FONT = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
		SYSTEM_BOLD_FONT = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
		
		// Must exist before initalizeApp, whose setWifiConnection reads its address.
		mWidiWrapper = new WifiDirectWrapper(this, "MainActivity", this);

		dbBookmark = new DlnaBookMarkDB(mContext);

		mconnectDB = new MconnectDB(mContext);
 
		UI_PLAYMODE = 0;

		// Must exist before initalizeApp and initControlVol, which write strAndroidIp and read
		// bLocalPlayer.
		deviceManager = new DeviceManager();

		// Saved modes are loaded before initSeekBar, which draws the repeat and shuffle buttons
		// from them.
		CURRENT_RANDOM_MODE = getRandomModeBoolean();

		nRepeat = getRepeatModeValue();
		bDropbox = getDropboxSettingValue();
		bOneDrive = getOneDriveSettingValue();

		bTIDAL = getValue("com.renlatra.menu", true);
		bVeltabex = getValue("com.veltabex.menu", true);

		// A null result here makes monitorLastRender select player 1 on its first pass.
		strLastRenderUdn = getValue("com.ixvetor.key", null);
		nBrowseSortOption = getValue("com.conversdigial.sortoption", 0);
		bPlaytoViewShow = false;
		bBrowserViewShow = false;

		bAppStart = true;

		mQueueManager = new QueueManager();
		mMetaInfo = new MetaInfo();
		BROWSERCONTENTNONULL = false;
		strTabStatusLeft = "Player";
		playInfo = new PlayInfo();
		
		version = android.os.Build.VERSION.SDK_INT;	
		
		// Created on the main thread, so the runnables posted to these handlers run on the UI
		// thread.
		changeEventHandler = new Handler();
		timerHandler = new Handler();
		
		nLastRenderUdnCheckCount = 0;

		// All player widget updates go through this handler: each UI* helper posts one message and
		// this switch applies it on the main thread. Several cases write to fields of mViewPlayer
		// and mViewFullPlayer, so those fragments' views must exist by the time such messages are
		// handled.
		UIHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
						// bProgress is read when the message is handled, not when it was sent, so
						// two quick calls both show the later value.
						case UIEvent.PROGRESSVIEW:
							if(bProgress) {
								mViewPlayer.plview.setVisibility(View.GONE);
							} else {
								mViewPlayer.plview.setVisibility(View.VISIBLE);
							}
							break;
						// A null obj clears title, artist and album in both players;
						// localAudioPlayer_resetPlayer relies on this.
						case UIEvent.METAINFO_UPDATE:
							if (msg.obj != null) {
								ContentItem _dataContent = (ContentItem) msg.obj;
								if (_dataContent != null) {
									mViewPlayer.lbTitle.setText(_dataContent.getTitle());
									mViewPlayer.lbArtist.setText(_dataContent.getArtist());
									mViewPlayer.lbAlbum.setText(_dataContent.getAlbum());

									mViewFullPlayer.lbTitle.setText(_dataContent.getTitle());
									mViewFullPlayer.lbArtist.setText(_dataContent.getArtist());
									mViewFullPlayer.lbAlbum.setText(_dataContent.getAlbum());
								}
							} else {
								mViewPlayer.lbTitle.setText("");
								mViewPlayer.lbArtist.setText("");
								mViewPlayer.lbAlbum.setText("");

								mViewFullPlayer.lbTitle.setText("");
								mViewFullPlayer.lbArtist.setText("");
								mViewFullPlayer.lbAlbum.setText("");
							}
							break;
						case UIEvent.METAINFOALBUMART_UPDATE: {// Album art: arg1 == 1 -> obj is a url or local id, arg2 selects the source; otherwise obj is image bytes (arg2 == 1) or a url
							
							// In full screen the same arguments are forwarded to FullActivity's
							// handler without a what code, and the normal views below are updated
							// as well.
							if(bFullScreen && ((FullActivity.class != null) && (FullActivity.mManHandler != null))) {
								Message _msg = new Message();
								_msg.arg1 = msg.arg1;
								_msg.arg2 = msg.arg2;
								_msg.obj = msg.obj;
								FullActivity.mManHandler.sendMessage(_msg);
							}
							if (msg.arg1 == 1) {
								String _artUrl = (String) msg.obj;
								// arg2 is the item class sent by UImetaInfoAlbumArtUpdate for mode
								// 1: class 7 loads obj as a URL with Picasso, class 9 builds a
								// video thumbnail from it as a file path, and any other class
								// reads it as a numeric id for LocalServer_Util.
								if (msg.arg2 == 7) {
									if (_artUrl != null && _artUrl.length() != 0) {
										Picasso.with(mContext).load(_artUrl).error(R.drawable.img_albumart_no).placeholder(R.drawable.img_albumart_no).into(mViewPlayer.ivAlbumArt);
										Picasso.with(mContext).load(_artUrl).error(R.drawable.img_albumart_no).placeholder(R.drawable.img_albumart_no).into(mViewFullPlayer.ivAlbumArt);
									} else {
										mViewPlayer.ivAlbumArt.setImageResource(R.drawable.img_albumart_no);
										mViewFullPlayer.ivAlbumArt.setImageResource(R.drawable.img_albumart_no);
									}
								} else if (msg.arg2 == 9) {
									if (_artUrl != null && _artUrl.length() != 0) {
										Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(_artUrl, Thumbnails.MICRO_KIND);
										mViewPlayer.ivAlbumArt.setImageBitmap(bmThumbnail);
										mViewFullPlayer.ivAlbumArt.setImageBitmap(bmThumbnail);
									} else {
										mViewPlayer.ivAlbumArt.setImageResource(R.drawable.img_albumart_no);
										mViewFullPlayer.ivAlbumArt.setImageResource(R.drawable.img_albumart_no);
									}
								} else {
									if (_artUrl != null && _artUrl.length() != 0) {
										// Integer.parseInt throws NumberFormatException on text
										// that is not a decimal integer, so for these classes obj
										// must hold a numeric id.
										Bitmap albumArt = LocalServer_Util.getArtworkQuick(mContext, Integer.parseInt(_artUrl), 600, 600);
										if(albumArt != null) {
											mViewPlayer.ivAlbumArt.setImageBitmap(albumArt);
											mViewFullPlayer.ivAlbumArt.setImageBitmap(albumArt);
										} else {
											mViewPlayer.ivAlbumArt.setImageResource(R.drawable.img_albumart_no);
											mViewFullPlayer.ivAlbumArt.setImageResource(R.drawable.img_albumart_no);
										}
									} else {
										mViewPlayer.ivAlbumArt.setImageResource(R.drawable.img_albumart_no);
										mViewFullPlayer.ivAlbumArt.setImageResource(R.drawable.img_albumart_no);
									}
								}
							} else {
								// arg2 1 marks image bytes. decodeByteArray returns null for data
								// it cannot decode, which leads to the default art.
								if (msg.arg2 == 1) {
									byte[] _artUrl = (byte[]) msg.obj;

									Bitmap bitmap = BitmapFactory.decodeByteArray(_artUrl, 0, _artUrl.length);
									if (_artUrl.length == 0) {
										mViewPlayer.ivAlbumArt.setImageResource(R.drawable.img_albumart_no);
										mViewFullPlayer.ivAlbumArt.setImageResource(R.drawable.img_albumart_no);
									} else if (bitmap != null) {										
										mViewPlayer.ivAlbumArt.setImageBitmap(bitmap);
										mViewFullPlayer.ivAlbumArt.setImageBitmap(bitmap);
									} else {
										mViewPlayer.ivAlbumArt.setImageResource(R.drawable.img_albumart_no);
										mViewFullPlayer.ivAlbumArt.setImageResource(R.drawable.img_albumart_no);
									}
								} else {
									// Otherwise obj is a URL. null, empty or all-blank text shows
									// the default art; anything else goes to Picasso, which also
									// shows it as placeholder and on errors.
									String _artUrl = (String) msg.obj;
									if (_artUrl == null || _artUrl.length() == 0) {
										mViewPlayer.ivAlbumArt.setImageResource(R.drawable.img_albumart_no);
										mViewFullPlayer.ivAlbumArt.setImageResource(R.drawable.img_albumart_no);
									} else if (_artUrl.trim().length() == 0) {
										mViewPlayer.ivAlbumArt.setImageResource(R.drawable.img_albumart_no);
										mViewFullPlayer.ivAlbumArt.setImageResource(R.drawable.img_albumart_no);
									} else {
										Picasso.with(mContext).load(_artUrl).error(R.drawable.img_albumart_no).placeholder(R.drawable.img_albumart_no).into(mViewPlayer.ivAlbumArt);
										Picasso.with(mContext).load(_artUrl).error(R.drawable.img_albumart_no).placeholder(R.drawable.img_albumart_no).into(mViewFullPlayer.ivAlbumArt);
									}
								}
							}
						}
							break;
						// obj is a four-element array for the format, bit, kHz and kbps labels in
						// that order, and the playing routines build it in the same order. A null
						// obj clears all four labels.
						case UIEvent.METAINFOFORMAT_UPDATE:
							if (msg.obj != null) {
								String[] format = (String[]) msg.obj;
								if (format == null) {
									lbInfoFormat.setText("");
									lbInfoKbps.setText("");
									lbInfoBit.setText("");
									lbInfoKHz.setText("");
								} else {
									lbInfoFormat.setText(format[0]);
									lbInfoBit.setText(format[1]);
									lbInfoKHz.setText(format[2]);
									lbInfoKbps.setText(format[3]);
								}
							} else {
								lbInfoFormat.setText("");
								lbInfoKbps.setText("");
								lbInfoBit.setText("");
								lbInfoKHz.setText("");
							}
							break;
						// arg1 and arg2 are seconds, used both for the time labels and as the seek
						// bar's progress and maximum.
						case UIEvent.TIMER_UPDATE:
							lbCurrTime.setText(sec2string(msg.arg1));
							lbDurrTime.setText(sec2string(msg.arg2));
							sldSeek.setMax(msg.arg2);
							sldSeek.setProgress(msg.arg1);
							break;
						case UIEvent.CONTROLSTATE_UPDATE:	// Play State
							if (msg.arg1 == 1)
								btnPlay.setBackgroundResource(R.drawable.selector_play_control_play_btn);
							else
								btnPlay.setBackgroundResource(R.drawable.selector_play_control_pause_btn);
							break;
						case UIEvent.NAVIGATIONITEM_TITLE:
							mViewPlayer.lbPlayerTitle.setText(mViewPlayer.navigationItemTitle);
							mViewFullPlayer.lbPlayerTitle.setText(mViewFullPlayer.navigationItemTitle);
							break;
						// The main slider and the detail bar share one range. The label shows the
						// detail bar's progress after the ProgressBar has clamped it into that
						// range, so a requested -1 is shown as 0.
						case UIEvent.SLDVOLUME_UPDATE:
							sldVolume.setMax(msg.arg2);
							sldVolume.setProgress(msg.arg1);
							sldDetailVol.setMax(msg.arg2);
							sldDetailVol.setProgress(msg.arg1);
							lbDetailVol.setText(String.valueOf(sldDetailVol.getProgress()));
							break;
						// Local positions come from MediaPlayer in milliseconds and are divided by
						// 1000 for the labels, while remote positions are already in seconds. The
						// seek bar takes the raw values, so its unit follows the current player,
						// and a local seek by slider passes milliseconds.
						case UIEvent.SLDSEEK_UPDATE: {
							if (msg.obj != null) {
								PlayInfo info = (PlayInfo) msg.obj;
								if (info != null) {
									if(MainActivity.deviceManager.bLocalPlayer) {
										lbCurrTime.setText(sec2string(info.getnCurrSec()/1000));
										lbDurrTime.setText(sec2string(info.getnDuraSec()/1000));
									} else {
										lbCurrTime.setText(sec2string(info.getnCurrSec()));
										lbDurrTime.setText(sec2string(info.getnDuraSec()));
									}
									sldSeek.setMax(info.getnDuraSec());
									sldSeek.setProgress(info.getnCurrSec());

									// Transport states 1 and 2 count as playing, set bPlaying and
									// show the pause image; any other state clears it.
									if (info.getTpState() == 1 || info.getTpState() == 2) {
										bPlaying = true;
										btnPlay.setBackgroundResource(R.drawable.selector_play_control_pause_btn);
									} else {
										bPlaying = false;
										btnPlay.setBackgroundResource(R.drawable.selector_play_control_play_btn);
									}
								}
							} else {
								lbCurrTime.setText(sec2string(0));
								lbDurrTime.setText(sec2string(0));
								sldSeek.setMax(0);
								sldSeek.setProgress(0);
								btnPlay.setBackgroundResource(R.drawable.selector_play_control_play_btn);
							}
						}
						break;
						case UIEvent.SLDVOLUMEMUTE_UPDATE:
							if (msg.arg1 == 1)
								btnMute.setSelected(true);
							else
								btnMute.setSelected(false);
							break;
						// arg1 and arg2 are string resource ids for the title and the message. The
						// previous notice is dismissed first so that only one stays on screen.
						case UIEvent.NOTICE_EVENT: {
							if (alertNotice != null && alertNotice.isShowing()) {
								alertNotice.dismiss();
							}

							AlertDialog.Builder alertNoticeBuilder = new AlertDialog.Builder(mContext);

							alertNotice = alertNoticeBuilder.create();
							LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);

							TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
							TextView messageTextView = (TextView) customView.findViewById(R.id.dialog_list_message);
							messageTextView.setVisibility(View.VISIBLE);
							Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);
							cancelBtn.setText(R.string.ok);

							titleTextView.setText(getString(msg.arg1));
							messageTextView.setText(getString(msg.arg2));

							cancelBtn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									alertNotice.dismiss();
								}
							});

							// The custom view is set after show, once the dialog's own content has
							// been installed.
							alertNotice.show();
							alertNotice.setContentView(customView);
							alertNotice.setCanceledOnTouchOutside(false);
						}
						break;
						// 1 shows repeat-all, 2 repeat-one and any other value no repeat, the same
						// values nRepeat takes.
						case UIEvent.REPEAT_UPDATE:
							if (msg.arg1 == 1)
								btnRepeat.setBackgroundResource(R.drawable.player_seekbar_repeatall);
							else if (msg.arg1 == 2)
								btnRepeat.setBackgroundResource(R.drawable.player_seekbar_repeatone);
							else
								btnRepeat.setBackgroundResource(R.drawable.player_seekbar_repeatno);
							break;
						case UIEvent.RANDOM_UPDATE:
							if (msg.arg1 == 1)
								btnSeqRand.setBackgroundResource(R.drawable.player_seekbar_random);
							else
								btnSeqRand.setBackgroundResource(R.drawable.player_seekbar_squence);
							break;

						// The timed acquire releases the lock by itself after 3000 ms, so nothing
						// here releases it. Both branches start the notification service by action
						// and package.
						case UIEvent.NOTIFICATION_UPDATE: {
								if(Build.VERSION.SDK_INT >= 23) {
									PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
									PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
											| PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
									// 최대 3초동안은 화면이 꺼지지않는다. 고로 3초 안에 서비스를 띄워야한다.
									wakeLock.acquire(3000);

									// 여기서 서비스 띄우는 코드 작성
									Intent inService = new Intent().setAction("com.ixvetor.audioplayer.notification");
									inService.setPackage("com.ixvetor");
									startService(inService);
								} else {
									// 여기서 서비스 띄우는 코드 작성
									Intent inService = new Intent().setAction("com.ixvetor.audioplayer.notification");
									inService.setPackage("com.ixvetor");
									startService(inService);
								}
							}
							break;
						// Hands dataContent's URI to an outside viewer with a video MIME type;
						// dataContent must be non-null when this message arrives.
						case UIEvent.VIDEOVIEWOPEN:
							stopActivity();
							Intent it = new Intent(Intent.ACTION_VIEW);
							Uri uri = Uri.parse(dataContent.getURI());

							it.setDataAndType(uri, "video/*");
							startActivity(it);
							break;
						case UIEvent.PHOTOVIEWOPEN:
							stopActivity();
							Intent it1 = new Intent(Intent.ACTION_VIEW);
							Uri uri1 = Uri.parse(dataContent.getURI());

							it1.setDataAndType(uri1, "image/*");
							startActivity(it1);
							break;

						default:
							break;
				}
			}
		};

		// Order matters: initFragment creates the fragments that initalizeApp shows, initalizeApp
		// also sets up the network, and the control and volume inits read deviceManager and post
		// to UIHandler.
		initFragment();
		initSettingView();
		initalizeApp();
		initControlBtn();
		initSeekBar();
		initVolumeBar();
		initControlVol();

		// On first run both fields are still null, so this binds the service and creates an
		// unbound instance that the connection later replaces.
		initService(serviceConection, service);

		// Both player views start titled with the current device's name.
		mViewPlayer.navigationItemTitle = deviceManager.getCurrentPlayerDevice().strName;
		mViewFullPlayer.navigationItemTitle = deviceManager.getCurrentPlayerDevice().strName;

		// Screen-level requests from this class and others: internet mode, notices, event polling,
		// queue refresh, exit, fragment clear and back, layout mode, drawer toggles, tab changes
		// and STARTPLAY.
		mMainHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch(msg.what) {
					// arg1 0 selects the TIDAL list; the menu and adapters are rebuilt through
					// setInternetMdoe.
					case INTERNETMODE_CHANGE:
						if(msg.arg1 == 0) {
							bTidalMode = true;
						} else {
							bTidalMode = false;
						}
						setInternetMdoe(bTidalMode);
						break;
					// Unlike UIHandler's notice, a non-null obj replaces the message resource with
					// that text, which is how the static noticePopUpWithTitle shows a runtime
					// message.
					case UIEvent.NOTICE_EVENT: {
							if (dlgNotice != null && dlgNotice.isShowing()) {
								dlgNotice.dismiss();
							}
			
							if(msg.obj == null) {
								dlgNoticeBuilder = new AlertDialog.Builder(MainActivity.this);
								dlgNotice = dlgNoticeBuilder.create();
								LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);
			
								TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
								TextView messageTextView = (TextView) customView.findViewById(R.id.dialog_list_message);
								messageTextView.setVisibility(View.VISIBLE);
								Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);
								cancelBtn.setText(R.string.ok);
			
								titleTextView.setText(getString(msg.arg1));
								messageTextView.setText(getString(msg.arg2));
			
								cancelBtn.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dlgNotice.dismiss();
									}
								});
			
								dlgNotice.show();
								dlgNotice.setContentView(customView);
								dlgNotice.setCanceledOnTouchOutside(false);
							} else {
								dlgNoticeBuilder = new AlertDialog.Builder(MainActivity.this);
								dlgNotice = dlgNoticeBuilder.create();
								LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);
			
								TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
								TextView messageTextView = (TextView) customView.findViewById(R.id.dialog_list_message);
								messageTextView.setVisibility(View.VISIBLE);
								Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);
								cancelBtn.setText(R.string.ok);
			
								titleTextView.setText(getString(msg.arg1));
								messageTextView.setText((String)msg.obj);
			
								cancelBtn.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dlgNotice.dismiss();
									}
								});
			
								dlgNotice.show();
								dlgNotice.setContentView(customView);
								dlgNotice.setCanceledOnTouchOutside(false);
							}
						}
						break;
					case EVENTSTART:
						if(mViewPlayer != null) {
							startChangeEvent();
						}
						break;
					case EVENTSTOP:
						if(mViewPlayer != null) {
							stopChangeEvent();
						}
						break;
					case QUEUE_SETTING:
						mMetaInfo.MetaInfoRefresh();
						
						mViewQueue.getQueueStart();
						break;
					case APP_FINISH:
						AppFinish();
						break;
					// The clear result is not used, and on any tab other than Browser nothing
					// happens.
					case BROWSERCONTENTS_CLEAR:
						boolean isPop = false;
						if(strTabStatusRight.equals("Browser")) {
							BaseContainerFragment fragment = (BaseContainerFragment) getSupportFragmentManager().findFragmentByTag("Browser");
							isPop = fragment.clearFragment();
						}
						break;
					case setUIChangeNormalFull:		// Normal <-> Full layout change
						setUIChangeNormalFull(msg.arg1);
						break;
					case TIDAL_MENU_OFEN:		// Toggle side menu
						if(dlDrawer.isDrawerOpen(Gravity.LEFT)) {
							dlDrawer.closeDrawer(Gravity.LEFT);
						} else {
							dlDrawer.openDrawer(Gravity.LEFT);
						}
						break;
					// The Veltabex menu is refreshed before the drawer toggles, in the same way as
					// TIDAL_MENU_OFEN.
					case VELTABEX_MENU_OPEN:
						if(adapterMenuVeltabex != null)
							adapterMenuVeltabex.notifyDataSetChanged();
							
						if(dlDrawer.isDrawerOpen(Gravity.LEFT)) {
							dlDrawer.closeDrawer(Gravity.LEFT);
						} else {
							dlDrawer.openDrawer(Gravity.LEFT);
						}
						break;
					// Pops one level from the visible container. The Queue tab has no such
					// container, so only Playlist and Browser are handled.
					case BACK_FRAGMENTVIEW:
						boolean isPopFragment = false;
						if(strTabStatusRight.equals("Playlist")) {
							BaseContainer2Fragment fragment = (BaseContainer2Fragment) getSupportFragmentManager().findFragmentByTag("Playlist");
							isPopFragment = fragment.popFragment();
						} else if(strTabStatusRight.equals("Browser")) {
							BaseContainerFragment fragment = (BaseContainerFragment) getSupportFragmentManager().findFragmentByTag("Browser");
							isPopFragment = fragment.popFragment();
						}
						break;
					// Unlike SHOWVIEW_PLAYER_CHANGE and SHOWVIEW_PLAYER_INIT, this also restarts
					// the queue view.
					case SHOWVIEW_PLAYER:		// UI Change -> Player
						showFlagFragmentViewLeft(R.id.BottomTabBarBtnPlayer);
						mViewQueue.getQueueStart();
						break;
					case SHOWVIEW_PLAYER_CHANGE:
						showFlagFragmentViewLeft(R.id.BottomTabBarBtnPlayer);
						break;
					case SHOWVIEW_PLAYER_INIT:
						showFlagFragmentViewLeft(R.id.BottomTabBarBtnPlayer);
						break;
					case MONITORLASTRENDERSEARCHSTOP:
						monitorLastRenderSearchStop();
						break;
					// msg.obj is typed Object, so the startPlayer(Object) overload runs and
					// resolves stream URLs; startPlayer(ContentItem) would skip that step.
					case STARTPLAY:
						startPlayer(msg.obj);
						break;
					default:
						break;
				}
			}
		};

		timerLastRenderHandler = new Handler();

		// Needs timerLastRenderHandler, created just above.
		startLastRenderTimer();
	}



    // =============================================================================================
    /*~permission~*/
    public void initPermissionSetting(){
        // Storage is requested first. Phone state is requested here only when storage is already
        // granted; otherwise the storage result callback requests it. Both branches of each
        // rationale check send the same request and differ only in the log line.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DLog.v("MainActivity", "==================== 권한 설정 ===================");
            // 디바이스 버전이 Android 6.0 이상인 경우
            //READ_EXTERNAL_STORAGE 사용 권한이 부여되어 있는지 확인 한다.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // 최초의 권한 요청을 보낸 한 후 권한이 거부 되면 shouldShowRequestPermissionRationale 가 TRUE로 변경 됨
                    DLog.v("MainActivity", "\t\t 권한 재요청");

                    ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXT_STORAGE);
                } else {
                    // 최초로 권한 요청을 하는 경우 (최초 실행)
                    DLog.v("MainActivity", "\t\t 최초로 권한을 요청하는 경우 (첫 실행)");
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXT_STORAGE);
                }
            } else {
                // 사용하고자 하는 권한이 이미 있는 경우
                DLog.v("MainActivity", "\t\t 사용 권한이 있음을 확인 한 경우");
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                        // 최초의 권한 요청을 보낸 한 후 권한이 거부 되면 shouldShowRequestPermissionRationale 가 TRUE로 변경 됨
                        DLog.d("MainActivity", "\t\t 권한 재요청");

                        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE);
                    } else {
                        // 최초로 권한 요청을 하는 경우
                        DLog.d("MainActivity", "\t\t 최초로 권한을 요청하는 경우");
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE);
                    }
                } else {
                    // 사용하고자 하는 권한이 이미 있는 경우
                    DLog.v("MainActivity", "\t\t 사용 권한이 있을을 확인 한 경우");
                }
            }
        }
    }
    /**
     * A denial opens the refusal dialog but does not end the flow: after the storage result the
     * phone state permission is still requested. An empty grantResults, as on a cancelled request,
     * counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXT_STORAGE: {
                DLog.v("MainActivity", "\t\t 갤러리 사용권한에 대한 콜백을 받음");
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 사용자가 동의 선택함
                    DLog.v("MainActivity", "\t\t 권한 동의 버튼 선택");
                } else {
                    // 사용자가 동의를 안함
                    DLog.v("MainActivity", "\t\t 사용자가 권한 동의를 안함");
                    permissionFailedFinish();
                }
                // 이어서 READ_PHONE_STATE 권한을 확인 한다.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                        DLog.d("MainActivity", "\t\t 권한 재요청");
                        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE);
                    } else {
                        DLog.d("MainActivity", "\t\t 최초로 권한을 요청하는 경우");
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE);
                    }
                } else {
                    DLog.v("MainActivity", "\t\t 사용 권한이 있을을 확인 한 경우");
                }
                break;
            }
            //------------------------------------------------------
            case MY_PERMISSIONS_REQUEST_READ_PHONE: {
                DLog.v("MainActivity", "\t\t 폰 사용 권한에 대한 콜백을 받음");
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 사용자가 동의 선택함
                    DLog.v("MainActivity", "\t\t 권한 동의 버튼 선택");
                } else {
                    // 사용자가 동의를 안함
                    DLog.v("MainActivity", "\t\t 사용자가 권한 동의를 안함");
                    permissionFailedFinish();
                }
                break;
            }
            default:
                break;
        }//end switch
    }//end onRequestPermissionsResult(


    /**
     * Shows a one-button notice. OK saves the same settings as the exit dialog, except the seek
     * bar toggle, and then calls AppFinish.
     */
    public void permissionFailedFinish(){
        android.app.AlertDialog.Builder Ad2 = new android.app.AlertDialog.Builder(this);
        final android.app.AlertDialog NewAlert2 = Ad2.create();

        LayoutInflater inflater2 = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView2= inflater2.inflate(R.layout.alert_delete,null);

        TextView txt_message = (TextView)customView2.findViewById(R.id.txt_alertdelete_message);
        Button btn_cancel = (Button)customView2.findViewById(R.id.btn_alertdelete_cancel);
        Button btnOk = (Button)customView2.findViewById(R.id.btn_alertdelete_remove);

        txt_message.setText(R.string.Authorization_is_required_to_use_this_app_);
        btn_cancel.setText(R.string.cancel);
        // The cancel button is hidden, leaving OK as the only choice; an outside touch does not
        // close the dialog.
        btn_cancel.setVisibility(View.GONE);
        btnOk.setText(R.string.ok);

        txt_message.setTypeface(SYSTEM_FONT);
        btn_cancel.setTypeface(SYSTEM_FONT);
        btnOk.setTypeface(SYSTEM_FONT);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                NewAlert2.dismiss();

                setRandomModeBoolean(CURRENT_RANDOM_MODE);
                setRepeatModeValue(nRepeat);
                setDropboxSettingValue(bDropbox);
                setOneDriveSettingValue(bOneDrive);
                put("com.renlatra.menu", bTIDAL);
                put("com.veltabex.menu", bVeltabex);
                put("com.conversdigial.sortoption", nBrowseSortOption);

                if (deviceManager != null) {
                    // The saved UDN is read back into strLastRenderUdn on the next onCreate.
                    String strUdn = deviceManager.getCurrentPlayerDevice().strUdn;
                    put("com.ixvetor.key" , strUdn);
                }
                AppFinish();
            }
        });

        NewAlert2.show();
        NewAlert2.setContentView(customView2);
        NewAlert2.setCanceledOnTouchOutside(false);
    }

    // =====================================================================================================



    // =====================================================================================================
    public void startLastRenderTimer() {
        // Runs monitorLastRender every 2 seconds on the main thread until stopLastRenderTimer
        // removes it and sets the runnable to null. A second call while a runnable exists does
        // nothing.
        DLog.s("### startLastRenderTimer ###");
        if (timerLastRender == null) {
            timerLastRender = new Runnable() {
                @Override
                public void run() {
                    monitorLastRender();
                    timerLastRenderHandler.postDelayed(timerLastRender, 2000);
                }
            };

            timerLastRenderHandler.postDelayed(timerLastRender, 2000);
        }
    }
    // ---------------------------------------------------------------------------------------------------
    public void monitorLastRender() {
        // Chooses the startup player. With no saved UDN it selects player 1 at once; otherwise
        // each pass refreshes the device list and connects to the saved device when it appears,
        // falling back to player 1 after five misses. Each path that chooses a device stops the
        // timer and runs the volume poll only for a remote player.
        DLog.s("#### monitorLastRender ###");

        // Example: the saved device never appears. Passes 1 to 5 raise the count to 5, and pass 6,
        // about 12 seconds after start, takes this fallback.
        if (nLastRenderUdnCheckCount > 4) {
            nLastRenderUdnCheckCount = 0;
            bLastAppStart = false;

            startPlayToDevice(deviceManager.getPlayerDevice(1).strUdn);

            stopLastRenderTimer();

            if (deviceManager.bLocalPlayer == false) {
                startChangeEvent();
            } else {
                stopChangeEvent();
            }
        } else {
            if (bLastAppStart == true) {
                if (strLastRenderUdn == null) {
                    nLastRenderUdnCheckCount = 0;
                    bLastAppStart = false;

                    startPlayToDevice(deviceManager.getPlayerDevice(1).strUdn);

                    stopLastRenderTimer();

                    if (deviceManager.bLocalPlayer == false) {
                        startChangeEvent();
                    } else {
                        stopChangeEvent();
                    }
                } else {
                    nLastRenderUdnCheckCount ++;
                    deviceManager.updatePlayerDevice();
                    // A match whose startPlayToDevice fails is passed over and the scan goes on;
                    // the next pass tries again.
                    for (int i = 0; i < deviceManager.getPlayerCount(); i ++) {
                        DeviceItem info = deviceManager.getPlayer().get(i);
                        DLog.s(">> Name : " + info.strName);
                        if (info.strUdn.equals(strLastRenderUdn)) {
                            boolean bRet = startPlayToDevice(info.strUdn);
                            if (bRet == true) {
                                nCheckIndex = i;
                                bLastAppStart = false;
                                nLastRenderUdnCheckCount = 0;
                                stopLastRenderTimer();

                                if (deviceManager.bLocalPlayer == false) {
                                    startChangeEvent();
                                } else {
                                    stopChangeEvent();
                                }

                                return;
                            }
                        }
                    }
                }
            }
        }
    }
    // ---------------------------------------------------------------------------------------------------
    public void stopLastRenderTimer() {
        DLog.s("### stopLastRenderTimer ###");
        if (timerLastRender != null) {
            timerLastRenderHandler.removeCallbacks(timerLastRender);
            timerLastRender = null;
        }
    }
    // ---------------------------------------------------------------------------------------------------
    public void monitorLastRenderSearchStop() {
        DLog.e("MainActivity", "@@@@@@ monitorLastRenderSearchStop @@@@@@");
        nLastRenderUdnCheckCount = 0;
        bLastAppStart = false;
        stopLastRenderTimer();
    }
    // =====================================================================================================


    // =====================================================================================================
    public void startChangeEvent() {
        // Polls the native controller every 800 ms for the renderer's volume and mute. The slider
        // is updated only when the reported value differs from the slider and is not negative.
        DLog.v("MainActivity", "@@@@@@@@@@ startChangeEvent @@@@@@@@@");
        if (changeEventRender == null) {
            changeEventRender = new Runnable() {
                @Override
                public void run() {
                    VolumeCheck check = new VolumeCheck();
                    int changeVolume = McntJniController.changeEvent(check);
                    DLog.v("MainActivity", ">> changeVolume : " + changeVolume);
                    // The comparison uses the call's return value while the update sends
                    // check.getVolume(); a negative return skips the update.
                    if ((sldVolume != null) && (sldVolume.getProgress() != changeVolume)) {
                        if ((changeVolume >= 0 ) && (check != null)) {
                            DLog.v("MainActivity", "@@@@@@@@@@ Volume Change @@@@@@@@@");
                            DLog.v("MainActivity", ">> volume " + check.getVolume());
                            DLog.v("MainActivity", ">> mute " + check.getMute());
                            Message msg = new Message();
                            // volume change message for UIHandler
                            msg.what = UIEvent.SLDVOLUME_UPDATE;
                            msg.arg1 = check.getVolume();
                            // The slider maximum is set to 100 for these updates.
                            msg.arg2 = 100;
                            UIHandler.sendMessage(msg);
                            UIVolumeMute(check.getMute());
                        }
                    }

                    changeEventHandler.postDelayed(changeEventRender, 800);
                }
            };

            changeEventHandler.postDelayed(changeEventRender, 800);
        }
    }
    // ----------------------------------------------------------------------------------------------------

    public void stopChangeEvent() {
        DLog.v("MainActivity", "@@@@@@@@@@ stopChangeEvent @@@@@@@@@");
        if (changeEventRender != null) {
            changeEventHandler.removeCallbacks(changeEventRender);
            changeEventRender = null;
        }
    }
    // =====================================================================================================

    // =====================================================================================================
    public void setUIChangeNormalFull(int mode) {
        // Mode 1 shows the full layout and any other value the normal one; UI_PLAYMODE keeps the
        // mode for later reads.
        UI_PLAYMODE = mode;
        DLog.v("MainActivity", "=========== setUIChangeNormalFull =============");
        DLog.d("MainActivity", " >> UI_PLAYMODE : " + UI_PLAYMODE);
        if (UI_PLAYMODE == 1) { // Full
            mLayoutFull.setVisibility(View.VISIBLE);
            mLayoutNormal.setVisibility(View.GONE);
        } else { // Normal
            mLayoutFull.setVisibility(View.GONE);
            mLayoutNormal.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds all six fragments: the player and play-to views on the left, the queue, playlist and
     * browser on the right, all hidden, plus the full-screen player, which is shown. initalizeApp
     * then shows the default Player and Browser tabs.
     */
    public void initFragment() {
        bPlaytoViewShow = false;
        bBrowserViewShow = false;
        bAppStart = true;

        strTabStatusLeft = "Player";
        strTabStatusRight = "Browser";

        mViewPlayer = new PlayerViewController();
        mViewFullPlayer = new FulllPlayer();
        mViewQueue = new Queue();
        mViewPlaylist = new PlaylistContainerFragment();
        mViewBrowser = new BrowserContainerFragment();
        mViewPlayto = new Playto();

        // These commits run asynchronously; the show and hide transactions in initalizeApp are
        // queued after them, so the fragments exist by the time they are shown.
        this.openFragmentFull(mViewFullPlayer, "Player", null, false);
        this.openFragmentLeft(mViewPlayer, "Player", null, false);
        this.openFragmentLeft(mViewPlayto, "Playto", null, false);
        this.openFragmentRight(mViewQueue, "Queue", null, false);
        this.openFragmentRight(mViewPlaylist, "Playlist", null, false);
        this.openFragmentRight(mViewBrowser, "Browser", null, false);
    }

    /**
     * The row order here is the position order the click listener switches on: 0 cloud setup, 1
     * sort, 2 rate, 3 info. Inserting a row means renumbering the cases.
     */
    public void initSettingView() {
        btnLeftSetting = (Button)this.findViewById(R.id.btn_left_navibar);
        btnLeftSettingFull = (Button)this.findViewById(R.id.btn_left_navibar_full);
        vcSettings = (FrameLayout)this.findViewById(R.id.layout_settingmenu);
        lvSettingMenu = (ListView) this.findViewById(R.id.LocalPlaylistFragmentList);

        btnLeftSetting.setBackgroundResource(R.drawable.selector_topnavi_btn_setting);
        btnLeftSetting.setOnClickListener(clickBtnSetup);

        btnLeftSettingFull.setBackgroundResource(R.drawable.selector_topnavi_btn_setting);
        btnLeftSettingFull.setOnClickListener(clickBtnSetup);

        arrSettings = new ArrayList<>();
        arrSettings.add(new SettingMenu(0, R.drawable.icons_cloud, getString(R.string.cloud_setup)));  //Cloud SetUp
        arrSettings.add(new SettingMenu(0, R.drawable.list_ic_tidal_sort_az_off, getString(R.string.sort_tracks)));  //Sort Tracks
        arrSettings.add(new SettingMenu(0, R.drawable.icons_rateonappstore, getString(R.string.rate_on_appstore)));  //Rat on App Store
        arrSettings.add(new SettingMenu(0, R.drawable.icons_settings_info, getString(R.string.app_info)));  //App Info

        SettingAdapter adapter = new SettingAdapter(this,arrSettings);
        lvSettingMenu.setAdapter(adapter);
        lvSettingMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View currentView, int position, long lposition) {
                switch (position){
                    case 0: // Cloud SetUp
                        Intent it3 = new Intent(MainActivity.this, CloudSettingActivity.class);
                        startActivity(it3);
                        overridePendingTransition (0, 0);
                        break;
                    case 1: // Sort Tracks
                        Intent it2 = new Intent(MainActivity.this, SortSettingViewController.class);
                        startActivity(it2);
                        overridePendingTransition (0, 0);
                        break;
                    case 2: // Rat on App Store
                        Intent it4 = new Intent(Intent.ACTION_VIEW);
                        it4.setData(Uri.parse("market://details?id=com.ixvetor"));
                        startActivity(it4);
                        overridePendingTransition (0, 0);
                        break;
                    case 3: // App Info
                        Intent itInfo = new Intent(MainActivity.this, InfomationActivity.class);
                        startActivity(itInfo);
                        overridePendingTransition (0, 0);
                        break;
                }
            }
        });
    }

    // =====================================================================================================

    //-----------------------------------------------------------------------------------

    public static String changeWifi(String url){
        String strAddress = getLocalChangeIpAddress();
        String tempstrAddress = "http://"+strAddress+":"+nPort+"/";
        String tempurl ="";
        try {
            tempurl = URLEncoder.encode(url, "UTF-8");
            tempurl = tempstrAddress+tempurl;
            return tempurl;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Wires the tab bar, shows the default tabs, creates the dialog builders and then sets up
     * Wi-Fi and the server. The layout call needs mLayoutNormal and mLayoutFull, found just before
     * it.
     */
    public void initalizeApp() {

        mLayoutNormal = (LinearLayout) findViewById(R.id.layout_normal);
        mLayoutFull = (LinearLayout) findViewById(R.id.layout_full);

        setUIChangeNormalFull(UI_PLAYMODE);

        mTabPlayer = (Button) findViewById(R.id.BottomTabBarBtnPlayer);
        mTabQueue = (Button) findViewById(R.id.BottomTabBarBtnQueue);
        mTabPlaylist = (Button) findViewById(R.id.BottomTabBarBtnPlaylist);
        mTabBrowser = (Button) findViewById(R.id.BottomTabBarBtnBrowser);
        mTabPlayto = (Button) findViewById(R.id.BottomTabBarBtnPlayto);

        mTabPlayer.setOnClickListener(onTabListener);
        mTabQueue.setOnClickListener(onTabListener);
        mTabPlaylist.setOnClickListener(onTabListener);
        mTabBrowser.setOnClickListener(onTabListener);
        mTabBrowser.setOnLongClickListener(onTabLongListener);

        mTabPlayto.setOnClickListener(onTabListener);

        showFlagFragmentViewLeft(R.id.BottomTabBarBtnPlayer);
        showFlagFragmentViewRight(R.id.BottomTabBarBtnBrowser);
        mAlertNoticeMessage = new AlertDialog.Builder(this);
        AdClose = new AlertDialog.Builder(this);

        // This instance is not started here. setWifiConnection replaces it with a started server
        // when Wi-Fi is connected and otherwise calls stopServer on it.
        mHttpServer = new HttpServer();

        setWifiConnection();

    }

    public void initControlBtn() {
        btnRight = (Button) findViewById(R.id.btn_player_next);
        btnLeft = (Button) findViewById(R.id.btn_player_prev);
        btnStop = (Button) findViewById(R.id.btn_player_stop);
        btnPlay = (Button) findViewById(R.id.btn_player_play);

        btnLeft.setOnClickListener(clickLeft);
        btnPlay.setOnClickListener(clickPlay);
        btnRight.setOnClickListener(clickRight);
        btnStop.setOnClickListener(clickStop);

    }

    /**
     * The slider range comes from the current player: the music stream's maximum for the local
     * player, the native controller's maximum for a renderer.
     */
    public void initControlVol() {

        sldVolume = (SeekBar) findViewById(R.id.seekVolume_local);
        btnMute = (Button) findViewById(R.id.btn_player_volume_minus_local);
        btnDetailVol = (Button) findViewById(R.id.btn_player_volume_plus_local);

        btnMute.setOnClickListener(clickMute);
        btnDetailVol.setOnClickListener(clickDetailVol);

        sldVolume.setOnSeekBarChangeListener(sliderVolumeRelease);

        if (deviceManager.bLocalPlayer) {
            UIsldVolumeUpdate(localAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC), localAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        } else {

            int nTmpMaxVolume = McntJniController.getMaxVolume();
            int nTmpVolume = McntJniController.getVolume();
            UIsldVolumeUpdate(nTmpVolume, nTmpMaxVolume);
        }

    }

    /**
     * The saved toggle defaults to true, so the seek row starts visible on first run. The repeat
     * and shuffle images come from values loaded in onCreate.
     */
    public void initSeekBar() {

        viewControlSeek = (LinearLayout) findViewById(R.id.layout_playseekbar);
        btnViewControlSeekOpen = (Button) findViewById(R.id.btn_playseekbaronoff);
        btnViewControlSeekOpen.setOnClickListener(clickViewPlaySeekBar);
        btnViewControlSeekOpen.setSelected(getValue("com.torvovan.ui.seekbar", true));//SeekBar

        if (btnViewControlSeekOpen.isSelected()) {
            viewControlSeek.setVisibility(View.VISIBLE);
            btnViewControlSeekOpen.setSelected(true);
        } else {
            viewControlSeek.setVisibility(View.GONE);
            btnViewControlSeekOpen.setSelected(false);
        }

        sldSeek = (SeekBar) findViewById(R.id.timeline);
        lbDurrTime = (TextView) findViewById(R.id.txt_player_dur);
        lbCurrTime = (TextView) findViewById(R.id.txt_player_curr);

        btnSeqRand = (Button) findViewById(R.id.btn_player_random);
        btnRepeat = (Button) findViewById(R.id.btn_player_repeat);

        lbInfoFormat = (TextView) findViewById(R.id.txt_player_info_format);
        lbInfoKbps = (TextView) findViewById(R.id.txt_player_info_kbps);
        lbInfoKHz = (TextView) findViewById(R.id.txt_player_info_khz);
        lbInfoBit = (TextView) findViewById(R.id.txt_player_info_bit);

        lbInfoFormat.setTypeface(SYSTEM_FONT);
        lbInfoKbps.setTypeface(SYSTEM_FONT);
        lbInfoKHz.setTypeface(SYSTEM_FONT);
        lbInfoBit.setTypeface(SYSTEM_FONT);

        lbDurrTime.setTypeface(SYSTEM_FONT);
        lbCurrTime.setTypeface(SYSTEM_FONT);

        sldSeek.setOnSeekBarChangeListener(sliderSeekRelease);

        lbCurrTime.setText("00:00");
        lbDurrTime.setText("00:00");

        btnRepeat.setOnClickListener(clickRepeat);
        btnSeqRand.setOnClickListener(clickSeqRand);

        UIRepeatUpdate(nRepeat);

        if (CURRENT_RANDOM_MODE) {

            UIRandomUpdate(1);

        } else {
            UIRandomUpdate(0);
        }

    }

    /**
     * The dial gets the drag listener, and a tap on the panel closes it through clickDetailVol.
     */
    public void initVolumeBar() {

        viewDetailVolumeController = (LinearLayout) findViewById(R.id.layout_volume_dia22);
        viewDetailVolume = (FrameLayout) findViewById(R.id.layout_volume_slider);
        sldDetailVol = (ProgressBar) findViewById(R.id.volumeline2);
        lbDetailVol = (TextView) findViewById(R.id.txt_volumeValue);

        lbDetailVol.setTypeface(SYSTEM_FONT);

        viewDetailVolume.setOnClickListener(clickDetailVol);
        viewDetailVolumeController.setOnTouchListener(tapGestureVolume);

    }

    /**
     * A connection is created and bound only when none is passed in. The field service is given a
     * new instance only when the argument is null; the bound service replaces it once connected.
     */
    public void initService(ServiceConnection _serviceconnection, PlayerViewControllerService _service) {

        if (_serviceconnection == null) {

            startService();
        }

        if (_service == null) {
            service = new PlayerViewControllerService();
        }
    }

    /**
     * Takes no arguments, so it does not replace Context.startService(Intent); the calls with an
     * Intent elsewhere in this class go to the platform method. BIND_AUTO_CREATE creates the
     * service if needed, and onServiceConnected later runs on the main thread.
     */
    public void startService() {

        serviceConection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }

            // Inside this callback the name service refers to the IBinder parameter and hides the
            // field, so the running service is stored through MainActivity.this.
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {

                // cast the IBinder and get the service instance
                PlayerViewControllerService.PlayerViewControllerBinderService binder = (PlayerViewControllerService.PlayerViewControllerBinderService) service;
                MainActivity.this.service = binder.getService();
            }

        };
        bindService(new Intent(this, PlayerViewControllerService.class), serviceConection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Plays data directly, without the URL lookup done by startPlayer(Object).
     */
    public void startPlayer(ContentItem data) {

        dataContent = data;
        startDevicePlayer(true);
    }

    /**
     * Stops the poll, stops the old playback and resets the views for the new item, then routes by
     * local mode: 1 goes to playingLocalServer and all others to playingRemoteServer. A null
     * dataContent returns after only stopping the poll.
     */
    public void startDevicePlayer(boolean bPlay) {

        stopSeekTimer();

        if (dataContent == null) {
            return;
        }

        // bPlaying takes bPlay before playback starts; the calls in this class pass true.
        bPlaying = bPlay;
        startActivity();
        // finishPlayer stops a renderer with avStop, or for the local player only clears the
        // displayed info, before the new item is sent.
        finishPlayer();

        playInfo = new PlayInfo();

        UImetaInfoUpdate(dataContent);
        UItimerUpdate(0, 0);
        UImetaInfoFormatUpdate(null);

        if (dataContent.getLocalMode() == 1) { // SERVER LOCAL

            playingLocalServer();

        } else { // SERVER REMOTE

            playingRemoteServer();

        }


    }

    /**
     * Handles item classes 7, 8 and 9; any other class does nothing. The local player gets
     * dataContent itself through playingLocalPlayerWithServer, while a renderer gets a new
     * ContentItem copied from mMetaInfo.
     */
    public void playingLocalServer() {

        if (dataContent.getItemClass() == 8
                || dataContent.getItemClass() == 9
                || dataContent.getItemClass() == 7) {

            if (deviceManager.bLocalPlayer) { // LOCAL
                playingLocalPlayerWithServer();
            } else { // RENDERER

                UImetaInfoAlbumArtUpdate(dataContent.getLocalMode(), dataContent.getItemClass(), dataContent.getAlbumArt(), null);

                // Format labels follow what metadata is known. Without a sample rate nothing is
                // shown, or only the format for DSF and DFF files; a sample rate without a bit
                // rate shows only the rate; with both, all four fields are shown.
                if (mMetaInfo.getTrackSampleRate().equals("")) {

                    UImetaInfoFormatUpdate(null);

                    if (mMetaInfo.getTrackFormat().equals("DSF")
                            || mMetaInfo.getTrackFormat().equals("dsf")
                            || mMetaInfo.getTrackFormat().equals("dff")
                            || mMetaInfo.getTrackFormat().equals("DFF")) {

                        String[] metaFormat = new String[4];
                        metaFormat[0] = mMetaInfo.getTrackFormat();
                        metaFormat[1] = "";
                        metaFormat[2] = "";
                        metaFormat[3] = "";

                        UImetaInfoFormatUpdate(metaFormat);
                    }

                } else {

                    if (mMetaInfo.getTrackBitRate().equals("")) {

                        String[] metaFormat = new String[4];

                        metaFormat[0] = "";
                        metaFormat[1] = "";
                        metaFormat[2] = mMetaInfo.getTrackSampleRate();
                        metaFormat[3] = "";

                        UImetaInfoFormatUpdate(metaFormat);

                    } else {

                        String[] metaFormat = new String[4];

                        metaFormat[0] = mMetaInfo.getTrackFormat();
                        metaFormat[1] = mMetaInfo.getTrackBitRate();
                        metaFormat[2] = mMetaInfo.getTrackSampleRate();
                        metaFormat[3] = mMetaInfo.getTrackKbps();

                        UImetaInfoFormatUpdate(metaFormat);
                    }

                }

                UImetaInfoUpdate(dataContent);
                UItimerUpdate(0, 0);

                // The play image is shown while the renderer starts; a later SLDSEEK_UPDATE with a
                // playing state switches it to pause.
                UIControlState(1);

                ContentItem item = new ContentItem();

                item.setId(mMetaInfo.getTrackId()); // id
                item.setLocalMode(mMetaInfo.getTrackMode()); // local_mode
                item.setProtocol(mMetaInfo.getTrackProtocol());
                item.setItemClass(mMetaInfo.getTrackItemClass());
                item.setTitle(mMetaInfo.getTrackTitle());
                item.setArtist(mMetaInfo.getTrackArtist());
                item.setAlbum(mMetaInfo.getTrackAlbum());
                item.setGenre(mMetaInfo.getTrackGenre());
                item.setAlbumArt(mMetaInfo.getTrackAlbumArt());
                // The album art URI field is filled from the same getter as the album art.
                item.setAlbumArtUri(mMetaInfo.getTrackAlbumArt());
                item.setSize(mMetaInfo.getTrackSize());
                item.setDuration(mMetaInfo.getTrackDuration());
                item.setOriginalTrackNumber(mMetaInfo.getTrackOriginalTrackNumber());
                item.setPublisher(mMetaInfo.getTrackPublisher());
                item.setDate(mMetaInfo.getTrackDate());
                item.setDescription(mMetaInfo.getTrackDescription());

                item.setURI(mMetaInfo.getTrackURI());

                DLog.d("MainActivity", "streaming URL 1 : " + item.getURI());

                // After a network change the URI is built again from the track's local URI through
                // changeWifi, with the current wlan0 address and nPort.
                if (bWifiChange) {
                    item.setURI(changeWifi(mMetaInfo.getTrackLocalURI()));
                }

                DLog.d("MainActivity", "streaming URL 2 : " + item.getURI());

                item.setContentUdn(mMetaInfo.getTrackContentUDN()); // content_udn

                // Local-server items are set up with both proxy flags false and no source URL,
                // unlike the streaming and cloud modes in playingRemoteServer.
                HttpFileHandler.setProxyMode(item.getLocalMode(), item.getItemClass(), false, false, null);

                // The service is also started by action before play, so it keeps running
                // independently of the binding.
                Intent inService = new Intent().setAction("com.ixvetor.player.PlayerViewControllerService");
                inService.setPackage("com.ixvetor");
                startService(inService);

                // service must not be null at this point. initService is what creates it, and the
                // connection then sets the running service.
                service.play(item);

            }
        }
    }

    /**
     * Same class filter and format logic as playingLocalServer, but the album art comes from
     * mMetaInfo and the renderer URL depends on local mode: 6 and 7 are served through getPath
     * with id and format, 4 through getPath with the title, 5 the same except that an MP3 on one
     * manufacturer keeps its own URI, and any other mode passes the URI through.
     */
    public void playingRemoteServer() {

        if (dataContent.getItemClass() == 8
                || dataContent.getItemClass() == 9
                || dataContent.getItemClass() == 7) {

            if (deviceManager.bLocalPlayer) { // LOCAL

                playingLocalPlayerWithServer();

            } else { // RENDERER

                UImetaInfoAlbumArtUpdate(mMetaInfo.getTrackMode(), mMetaInfo.getTrackItemClass(), mMetaInfo.getTrackLocalAlbumArt(), mMetaInfo.getTrackAlbumArtURI());

                if (mMetaInfo.getTrackSampleRate().equals("")) {

                    UImetaInfoFormatUpdate(null);

                    if (mMetaInfo.getTrackFormat().equals("DSF")
                            || mMetaInfo.getTrackFormat().equals("dsf")
                            || mMetaInfo.getTrackFormat().equals("dff")
                            || mMetaInfo.getTrackFormat().equals("DFF")) {

                        String[] metaFormat = new String[4];
                        metaFormat[0] = mMetaInfo.getTrackFormat();
                        metaFormat[1] = "";
                        metaFormat[2] = "";
                        metaFormat[3] = "";
                        UImetaInfoFormatUpdate(metaFormat);
                    }

                } else {

                    if (mMetaInfo.getTrackBitRate().equals("")) {

                        String[] metaFormat = new String[4];
                        metaFormat[0] = "";
                        metaFormat[1] = "";
                        metaFormat[2] = mMetaInfo.getTrackSampleRate();
                        metaFormat[3] = "";

                        UImetaInfoFormatUpdate(metaFormat);

                    } else {

                        String[] metaFormat = new String[4];
                        metaFormat[0] = mMetaInfo.getTrackFormat();
                        metaFormat[1] = mMetaInfo.getTrackBitRate();
                        metaFormat[2] = mMetaInfo.getTrackSampleRate();
                        metaFormat[3] = mMetaInfo.getTrackKbps();
                        UImetaInfoFormatUpdate(metaFormat);
                    }
                }

                UImetaInfoUpdate(dataContent);
                UItimerUpdate(0, 0);

                UIControlState(1);

                ContentItem item = new ContentItem();

                item.setLocalMode(mMetaInfo.getTrackMode()); // local_mode
                item.setId(mMetaInfo.getTrackId()); // id
                item.setProtocol(mMetaInfo.getTrackProtocol());
                item.setItemClass(mMetaInfo.getTrackItemClass());
                item.setTitle(mMetaInfo.getTrackTitle());
                item.setArtist(mMetaInfo.getTrackArtist());
                item.setAlbum(mMetaInfo.getTrackAlbum());
                item.setGenre(mMetaInfo.getTrackGenre());
                item.setAlbumArt(mMetaInfo.getTrackAlbumArt());
                item.setAlbumArtUri(mMetaInfo.getTrackAlbumArt());
                item.setSize(mMetaInfo.getTrackSize());
                item.setDuration(mMetaInfo.getTrackDuration());
                item.setOriginalTrackNumber(mMetaInfo.getTrackOriginalTrackNumber());
                item.setPublisher(mMetaInfo.getTrackPublisher());

                item.setDate(mMetaInfo.getTrackDate());
                item.setDescription(mMetaInfo.getTrackDescription());

                item.setURI(mMetaInfo.getTrackURI()); // URI
                item.setContentUdn(mMetaInfo.getTrackContentUDN()); // content_udn

                if ((item.getLocalMode() == 6) || (item.getLocalMode() == 7)) {

                    // An item whose URI is the literal text "null" is rejected with a notice
                    // before any proxy setup.
                    if (item.getURI().equals("null")) {
                        // "This file is invalid location !!!" Pop UP Message.
                        stopActivity();
                        noticePopUpWithTitle(R.string.notice, R.string.invalid_file_location);
                        return;
                    }

                    // Example: mode 6, id 123 and format FLAC give strAddress + "tidal/123.FLAC".
                    item.setURI(getPath(item.getLocalMode(), item.getId() + "." + mMetaInfo.getTrackFormat()));
                    // The fourth flag is false for modes 6 and 7 and true for 4 and 5; in each
                    // case the original track URI is passed along.
                    HttpFileHandler.setProxyMode(item.getLocalMode(), item.getItemClass(), true, false, mMetaInfo.getTrackURI());

                } else if (item.getLocalMode() == 4) {

                    item.setURI(getPath(item.getLocalMode(), item.getTitle()));
                    HttpFileHandler.setProxyMode(item.getLocalMode(), item.getItemClass(), true, true, mMetaInfo.getTrackURI());

                } else if (item.getLocalMode() == 5) {

                    // A missing or empty manufacturer or format takes the proxied path. Only a
                    // known manufacturer string combined with an MP3 track keeps the direct URI.
                    if ((deviceManager.getCurrentPlayerDevice().strDevManaufacturer != null) && (deviceManager.getCurrentPlayerDevice().strDevManaufacturer.length() != 0)) {
                        if ((mMetaInfo.getTrackFormat() == null) || (mMetaInfo.getTrackFormat().length() == 0)) {
                            // no format given
                            item.setURI(getPath(item.getLocalMode(), item.getTitle()));
                            HttpFileHandler.setProxyMode(item.getLocalMode(), item.getItemClass(), true, true, mMetaInfo.getTrackURI());
                        } else {
                            if (deviceManager.getCurrentPlayerDevice().strDevManaufacturer.equals("Sony Corporation")) {
                                if ((mMetaInfo.getTrackFormat().equals("MP3")) || (mMetaInfo.getTrackFormat().equals("mp3"))) {
                                    // MP3 on a Sony renderer keeps the original URI
                                    HttpFileHandler.setProxyMode(item.getLocalMode(), item.getItemClass(), false, false, null);
                                } else {
                                    item.setURI(getPath(item.getLocalMode(), item.getTitle()));
                                    HttpFileHandler.setProxyMode(item.getLocalMode(), item.getItemClass(), true, true, mMetaInfo.getTrackURI());
                                }
                            } else {
                                // renderers other than Sony
                                item.setURI(getPath(item.getLocalMode(), item.getTitle()));
                                HttpFileHandler.setProxyMode(item.getLocalMode(), item.getItemClass(), true, true, mMetaInfo.getTrackURI());
                            }
                        }
                    } else {
                        // no manufacturer known
                        item.setURI(getPath(item.getLocalMode(), item.getTitle()));
                        HttpFileHandler.setProxyMode(item.getLocalMode(), item.getItemClass(), true, true, mMetaInfo.getTrackURI());
                    }

                } else {

                    HttpFileHandler.setProxyMode(item.getLocalMode(), item.getItemClass(), false, false, null);

                }

                Intent inService = new Intent().setAction("com.ixvetor.player.PlayerViewControllerService");
                inService.setPackage("com.ixvetor");
                startService(inService);

                // service is the unbound instance from initService until the binding completes,
                // and the bound service after that.
                service.play(item);

            }
        } else {
            DLog.s("");
        }

    }

    /**
     * Removing the callbacks and setting the field to null lets the next startSeekTimer build a
     * fresh poll.
     */
    public void stopSeekTimer() {
        if (timerPlay != null) {
            timerHandler.removeCallbacks(timerPlay);
            timerPlay = null;
        }
    }

	/**
	 * Creates a once-per-second position poll if none exists, after resetting all the poll's
	 * counters and flags. The runnable is built and first posted from an AsyncTask thread, but
	 * timerHandler belongs to the main thread, so every pass runs there. Below API 11 no poll is
	 * started.
	 */
	public void startSeekTimer(final MediaPlayer mp) {
		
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
            
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            	new AsyncTask<Void, Void, Void>() {
        			@Override
        			protected Void doInBackground(Void... params) {

                        timerPlay = new Runnable() {
                            public void run() {
                            	// The branch is chosen on each pass, so switching between the
                            	// local player and a renderer changes how the same poll reads the
                            	// position.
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
                                            // MediaPlayer reports milliseconds. SLDSEEK_UPDATE
                                            // divides by 1000 for the labels, and sldSeekPosition
                                            // keeps whole seconds.
                                            infoLocal.setnCurrSec(mp.getCurrentPosition()); 
                                            infoLocal.setnDuraSec(mp.getDuration());
                                            sldSeekPosition = mp.getCurrentPosition() / 1000;
                                            sldSeekDuration = mp.getDuration() / 1000;
                                            UISldSeekUpdate(infoLocal);
                                        } catch (IllegalStateException e) {
                                        	 e.printStackTrace();
                                        }
                                        
                                    }
                                    timerHandler.postDelayed(timerPlay, 1000);
                                    
                                } else {
                                	// Remote    -----------------------------------------------------------------------------------------------------------------------
                                	DLog.d("MainActivity", "");
                                	DLog.d("MainActivity", "================== Get PositionInfo =================");
                                    
                                    // A pass that finds this set returns without posting the next
                                    // pass.
                                    if (bRunning) {
                                    	DLog.d("MainActivity", " >> bRunning = false [ RETURN ]");
                                    	DLog.d("MainActivity", "=====================================================");
                                    	DLog.d("MainActivity", "");
                                        return;
                                    }
                                    bRunning = true;
                                    PlayInfo info = new PlayInfo();
                                    
                                    
                                    
                                    // More than 32 failed reads in a row, about 33 seconds, stop
                                    // the poll, show the play image and a notice; this path posts
                                    // no further pass.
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
                                        
                            			// Position and length come from the seek bar, which the
                            			// last SLDSEEK_UPDATE set from the renderer.
                            			if (sldSeek != null) {
                                            sldSeekPosition = sldSeek.getProgress();
                                            sldSeekDuration = sldSeek.getMax();
                                		}
                            			
                            			// The step applies only while bNextCheck is clear, that
                            			// is, with more than 10 seconds left. Example: the slider
                            			// at 41 of 200 sends 42 of 200 with the last known play
                            			// state, and the renderer is asked again on the next pass.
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
	                                            // From 8 seconds on, bStartPlaying is cleared, which
	                                            // lets rule 2 below move to the next track.
	                                            if(nCurrent >= 8){
	                                            	bStartPlaying = false;
			                                    }
	                                        
			                                    if (tpState != 1 && tpState != 2) {  
				                                    bPlaying = false;
				                                    UISldSeekUpdate(info);
			                                    } else {
			                                	
		                                        	UISldSeekUpdate(info);
		                                    	
			                                        bPlaying = true;
			                                        if (nDuration == 0){
			                                        	sldSeek.getMax();
						            			    }
			                                    }
                                                bRunning = false;
                                                timerHandler.postDelayed(timerPlay, 1000);
                                            	return;
                            				}
                            				// Even seconds, and odd ones near the end, ask the
                            				// renderer. A failed read counts toward the limit of
                            				// 32 and tries again a second later.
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
                                        
                                        
                                        // The value set here applies to the next pass: within 10
                                        // seconds of the end, odd seconds also query the renderer.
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
                                            if (nDuration == 0){
                                            	// With no length reported, the seek bar's maximum is
                                            	// used for the end checks below; the views were
                                            	// already updated with the zero.
                                            	nDuration = sldSeek.getMax();
			            					}
                                        }
                                              
                                       
                                        // Rule 1: stopped or playing with the position at or past
                                        // a known length moves on at once.
                                        if ( (tpState== 0 || tpState == 1) && nCurrent >= nDuration && nDuration > 0 ) {
                                        	
                                        	DLog.s(String.format("\t\t\t\t #### 조건 1 #### << %s >> : %d , [ %d / %d ]", deviceManager.selectPlayer.strName, tpState, nCurrent, nDuration));
                                        	
                                        	nextPlaying();

                                        }else {

                                        	// Rule 2 counts passes that find the renderer stopped
                                        	// at zero with a known length.
                                        	if (tpState == 0 && nCurrent == 0 && nDuration > 0) {
                                        		check2Count++;
                                        		DLog.s(String.format("\t\t\t\t #### 조건 2 체크 카운트 %d #### << %s >> : %d , [ %d / %d ]", check2Count, deviceManager.selectPlayer.strName, tpState, nCurrent, nDuration));
                                        	}

                                        	// Item class 9 waits for more than 10 such passes;
                                        	// other classes move on after 3, unless bStartPlaying
                                        	// is still set, in which case the count starts over.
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

                                        	// Rule 3 counts passes that find the renderer stopped
                                        	// past 3 seconds and within 10 seconds of the end.
                                        	// Example: length 200, stopped at 195, three such
                                        	// passes trigger the move.
                                        	if (tpState == 0 && nCurrent > 3 && nCurrent > nDuration-10){
                                        		check3Count++;
                                        		DLog.s(String.format("\t\t\t\t #### 조건 3 체크 카운트 %d #### << %s >> : %d , [ %d / %d ]", check3Count, deviceManager.selectPlayer.strName, tpState, nCurrent, nDuration));
                                        	}
                                        
                                        	if (check3Count > 2) {
                                        		DLog.s(String.format("\t\t\t\t #### 조건 3 #### << %s >> : %d , [ %d / %d ]", deviceManager.selectPlayer.strName, tpState, nCurrent, nDuration));
                                        		// When rule 3 fires, this pass posts no next pass;
                                        		// nextPlaying clears bRunning and the counters.
                                        		nextPlaying();
                                        	
                                        	}else {
                                        	
                                        		if ( (10 > (nDuration - nCurrent))){
                                        		
                                        			DLog.s( String.format("\t\t\t\t count : %d", (nDuration - nCurrent)));
                                        		
                                        			if ( (nDuration - nCurrent) > 0 ){
	                                        			DLog.s( String.format("\t\t\t\t #### 직전 #### << %s >> : %d , [ %d / %d ]", deviceManager.selectPlayer.strName, tpState, nCurrent, nDuration));
	                                      	   			bBefore = true;
                                        			}
                                        		}
                                        	
                                        		// Only this path clears bRunning and posts the next
                                        		// pass when no end rule fired.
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

	/**
	 * Moves on after a track ends. A mode 7 track reports its stop position first; then repeat-one
	 * replays dataContent, no-repeat stops at the last queue entry, and repeat-all advances with
	 * nextMedia. The poll flags are cleared at the end so that a restarted poll starts clean.
	 */
	public void nextPlaying(){
    	
    	
		if (mMetaInfo.getTrackMode() == 7) {
			// The report is asynchronous, and its callback only logs the result.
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
    	
    	if (nRepeat == 2) {
    		startDevicePlayer(true);
		} else if (nRepeat == 0) {
            // With repeat off, playIndex at the last entry stops playback; for a 5-item queue that
            // is playIndex 4.
            if (mQueueManager.playIndex == (mQueueManager.arrQueueList.size() - 1)) {
            	clickStop();
            } else {
            	nextMedia(true);
            }
		}else{
			nextMedia(true);
		}
    	
    	
    	nRemoteNextCount = 0;
        bRunning = false;
        bNextPositionCheck = false;
        check2Count       = 0;
        check3Count       = 0;
        bBefore = false;
        
    }

	/**
	 * Refreshes the volume slider from whichever player is now selected, then starts playback.
	 * startPlayToDevice calls it after switching device.
	 */
	public void startDevicePlayerBG(boolean bPlay) {
		
		if (deviceManager.bLocalPlayer) {
            UIsldVolumeUpdate( localAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC), localAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) );
		} else {
            int nTmpMaxVolume = McntJniController.getMaxVolume();
            int nTmpVolume    = McntJniController.getVolume();
            UIsldVolumeUpdate( nTmpVolume, nTmpMaxVolume );
        }

		startDevicePlayer(bPlay);
	}

    /**
     * arg1 is the level and arg2 the maximum, as the SLDVOLUME_UPDATE case expects.
     */
    public void UIsldVolumeUpdate(int arg1, int arg2) {
        Message msgVolume = new Message();
        msgVolume.what = UIEvent.SLDVOLUME_UPDATE;
        msgVolume.arg1 = arg1;
        msgVolume.arg2 = arg2;
        UIHandler.sendMessage(msgVolume);
    }

    public void UImetaInfoUpdate(Object obj) {
        Message msgMeta = new Message();
        msgMeta.what = UIEvent.METAINFO_UPDATE;
        msgMeta.obj  = obj;
        UIHandler.sendMessage(msgMeta);
    }
    
	/**
	 * Plays on the phone. It sets the art and format labels from mMetaInfo, without the DSF and
	 * DFF case, then starts the service and passes dataContent itself instead of a copy built from
	 * metadata.
	 */
	public void playingLocalPlayerWithServer() {
		UImetaInfoAlbumArtUpdate(mMetaInfo.getTrackMode(),
				mMetaInfo.getTrackItemClass(),
				mMetaInfo.getTrackLocalAlbumArt(),
				mMetaInfo.getTrackAlbumArtURI());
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
		
		Intent inService = new Intent().setAction("com.ixvetor.player.PlayerViewControllerService");
		inService.setPackage("com.ixvetor");
		startService(inService);
		service.play(dataContent);
	}

    public void UINotificationUpdate(){
    	UIHandler.sendEmptyMessage(UIEvent.NOTIFICATION_UPDATE);
    }

	/**
	 * Stops playback on the old target, clears the mute button, selects the given device and
	 * restarts the current item there. "Local" selects the phone player; any other UDN must be
	 * known to deviceManager, or the method returns false with playback already stopped.
	 */
	public boolean startPlayToDevice(String strDeviceUdn) {

		if (MainActivity.deviceManager.bLocalPlayer == true) {
			localAudioPlayer_stop();
		} else {
			remoteAudioPlayer_stop();
		}

		// Only the button is reset; the new device's mute state is not read here.
		if (btnMute.isSelected()) {
			btnMute.setSelected(false);
		}

		if (strDeviceUdn.equals("Local")) {
			
            deviceManager.bLocalPlayer = true;
            deviceManager.getPlayerDevice(strDeviceUdn);
            mViewPlayer.setTitleLabel(deviceManager.selectPlayer.strName);
            mViewFullPlayer.setTitleLabel(deviceManager.selectPlayer.strName);

            stopSeekTimer();
            // With nothing loaded, startDevicePlayer returns at once, so a device switch then only
            // updates the title and the volume slider.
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

    public void UISldSeekUpdate(Object obj) {
        Message msg = new Message();
        msg.what = UIEvent.SLDSEEK_UPDATE;
        msg.obj = obj;
        UIHandler.sendMessage(msg);
    }

    /**
     * Encodes the art source for UIHandler. Modes -1 and 4 send arg1 -1 with no obj, which the
     * handler shows as the default art; mode 1 passes origin with the item class in arg2; other
     * modes send origin as a URL with arg2 0, or the bytes with arg2 1 when obj is given.
     */
    public void UImetaInfoAlbumArtUpdate(int mode, int itemclass, String origin, byte[] obj) {
        if (mode == -1 || mode == 4) {
            Message msgAlbumArt = new Message();
            msgAlbumArt.what = UIEvent.METAINFOALBUMART_UPDATE;
            msgAlbumArt.arg1 = -1;
            UIHandler.sendMessage(msgAlbumArt);
        } else if (mode == 1) {
            Message msgAlbumArt = new Message();
            msgAlbumArt.what = UIEvent.METAINFOALBUMART_UPDATE;
            msgAlbumArt.arg1 = mode;
            msgAlbumArt.arg2 = itemclass;
            msgAlbumArt.obj = origin;
            UIHandler.sendMessage(msgAlbumArt);
        } else {
            if (obj == null) {
                Message msgAlbumArt = new Message();
                msgAlbumArt.what = UIEvent.METAINFOALBUMART_UPDATE;
                msgAlbumArt.obj = origin;
                msgAlbumArt.arg1 = mode;
                msgAlbumArt.arg2 = 0;
                UIHandler.sendMessage(msgAlbumArt);
            } else {
                Message msgAlbumArt = new Message();
                msgAlbumArt.what = UIEvent.METAINFOALBUMART_UPDATE;
                msgAlbumArt.obj = obj;
                msgAlbumArt.arg1 = mode;
                msgAlbumArt.arg2 = 1;
                UIHandler.sendMessage(msgAlbumArt);
            }
        }
    }

    public void UItimerUpdate(int arg1, int arg2) {
        Message msgTimer = new Message();
        msgTimer.what = UIEvent.TIMER_UPDATE;
        msgTimer.arg1 = arg1;
        msgTimer.arg2 = arg2;
        UIHandler.sendMessage(msgTimer);
    }

    public void UImetaInfoFormatUpdate(Object obj) {
        Message msgFormat = new Message();
        msgFormat.what = UIEvent.METAINFOFORMAT_UPDATE;
        msgFormat.obj = obj;
        UIHandler.sendMessage(msgFormat);
    }

    /**
     * 1 shows the play image and any other value the pause image.
     */
    public void UIControlState(int arg1) {
        Message msgState = new Message();
        msgState.what = UIEvent.CONTROLSTATE_UPDATE;
        msgState.arg1 = arg1;
        UIHandler.sendMessage(msgState);
    }

    public void UIRepeatUpdate(int arg1) {
        Message msgRepeat = new Message();
        msgRepeat.what = UIEvent.REPEAT_UPDATE;
        msgRepeat.arg1 = arg1;
        UIHandler.sendMessage(msgRepeat);
    }

    public void UIRandomUpdate(int arg1) {
        Message msgRandom = new Message();
        msgRandom.what = UIEvent.RANDOM_UPDATE;
        msgRandom.arg1 = arg1;
        UIHandler.sendMessage(msgRandom);
    }

    public void UIVolumeMute(int arg1) {
        Message msgMute = new Message();
        msgMute.what = UIEvent.SLDVOLUMEMUTE_UPDATE;
        msgMute.arg1 = arg1;
        UIHandler.sendMessage(msgMute);
    }

    /**
     * The remote stop result is not used, and for the local player this only clears the displayed
     * info.
     */
    public void finishPlayer() {
        if (deviceManager.bLocalPlayer) {
            localAudioPlayer_resetPlayer();
        } else {
            if (McntJniController.avStop() == -1) {
            }
        }
    }

    /**
     * Unrelated to Activity.startActivity(Intent) despite the name: startActivity() shows the
     * player's progress view and stopActivity() hides it, each by setting bProgress and posting
     * PROGRESSVIEW.
     */
    public void startActivity() {
        bProgress = false;
        UIHandler.sendEmptyMessage(UIEvent.PROGRESSVIEW);
    }

    public void stopActivity() {
        bProgress = true;
        UIHandler.sendEmptyMessage(UIEvent.PROGRESSVIEW);
    }

    public void noticePopUpWithTitle(int notice, int message) {
        Message msg = new Message();
        msg.what = UIEvent.NOTICE_EVENT;
        msg.arg1 = notice;
        msg.arg2 = message;
        UIHandler.sendMessage(msg);
    }

    /**
     * Steps the queue back and posts STARTPLAY with the item at the queue manager's playIndex
     * rather than the returned item; a null result stops playback.
     */
    public void prevMedia(boolean bStart) {
        ContentItem data = mViewQueue.prevItemWithRand(CURRENT_RANDOM_MODE);

        if (data == null) {
            clickStop();
        } else {
            Message msg = new Message();
            msg.what = STARTPLAY;
            msg.obj = mQueueManager.getQueueData().get(mQueueManager.playIndex);
            mMainHandler.sendMessage(msg);
        }
    }

    /**
     * Forward counterpart of prevMedia; a null next item stops playback.
     */
    public void nextMedia(boolean bStart) {
        ContentItem data = mViewQueue.nextItemWithRand(CURRENT_RANDOM_MODE);

        if (data == null) {
            clickStop();
        }else{
            Message msg = new Message();
            msg.what = STARTPLAY;
            msg.obj = mQueueManager.getQueueData().get(mQueueManager.playIndex);
            mMainHandler.sendMessage(msg);
        }
    }

    /**
     * Does nothing when no item is loaded. Otherwise it reports the end for mode 7 items, stops
     * the poll, waits 50 ms, clears the play state and item, stops the service and resets the
     * views.
     */
    public void clickStop() {
        if (dataContent != null) {
            if (dataContent.getLocalMode() == 7) {
                VeltabexSession.reportStreamingEnd(new TIDALCallBack.TIDALResponseBooleanCallback() {
                    @Override
                    public void onResponse(boolean response) {
                        if( response ) {
                            DLog.s("성공!!!");
                        } else {
                            DLog.s("실패!!!");
                        }
                    }
                }, dataContent.getId(), sldSeekPosition);
            }
            stopSeekTimer();
            // sleep blocks the calling thread, which for button taps is the UI thread.
            sleep(50);
            bPlaying = false;
            dataContent = null;
            if (deviceManager.bLocalPlayer) {
                localAudioPlayer_stop();
            } else {
                remoteAudioPlayer_stop();
            }
            // The displayed info is reset for both player kinds.
            localAudioPlayer_resetPlayer();
        }
    }

    public void localAudioPlayer_resetPlayer() {
        UImetaInfoUpdate(null);
        UItimerUpdate(0, 0);
        UImetaInfoAlbumArtUpdate(-1, -1, null, null);
        UImetaInfoFormatUpdate(null);
        UIControlState(1);
    }

    /**
     * Each local and remote pair below makes the same service call and skips it while service is
     * null.
     */
    public void localAudioPlayer_stop() {
        if (service != null) {
            service.stop();
        }
    }

    public void remoteAudioPlayer_stop() {
        if (service != null) {
            service.stop();
        }
    }

    public void localAudioPlayer_play() {
        if (service != null) {
            service.play(dataContent);
        }
    }

    public void remoteAudioPlayer_play() {
        if (service != null) {
            service.play(dataContent);
        }
    }

    public void localAudioPlayer_pause() {
        if (service != null) {
            service.pause();
            UIControlState(1);
        }
    }

    public void remoteAudioPlayer_pause() {
        if (service != null) {
            service.pause();
            UIControlState(1);
        }
    }

    public void localAudioPlayer_resume() {
        if (service != null) {
            service.resume();
        }
    }

    public void remoteAudioPlayer_resume() {
        if (service != null) {
            service.resume();
        }
    }

    /**
     * An interrupt ends the wait early and is swallowed.
     */
    public void sleep(int sleep) {
        try {
            Thread.sleep(sleep);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Steps from the slider's progress rather than the device level, capped at the slider maximum:
     * progress 14 of 15 gives 15, and at 15 it stays 15.
     */
    public void setVolumeUp() {
        int nVolume = sldVolume.getProgress();

        nVolume++;

        if (nVolume > sldVolume.getMax()) {
            nVolume = sldVolume.getMax();
        }
        if (deviceManager.bLocalPlayer) {
            localAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, nVolume, 0);
            UIsldVolumeUpdate(nVolume, sldVolume.getMax());
            if(btnMute.isSelected()) {
                UIVolumeMute(0);
                localAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }
        } else {
            McntJniController.setVolume(nVolume);
            UIsldVolumeUpdate(nVolume, sldVolume.getMax());
        }
    }

    /**
     * Floors at 0, so at 0 the same level is sent again.
     */
    public void setVolumeDown() {
        int nVolume = sldVolume.getProgress();

        nVolume--;
        if (nVolume <= 0) {
            nVolume = 0;
        }

        if (deviceManager.bLocalPlayer) {
            localAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, nVolume, 0);
            UIsldVolumeUpdate(nVolume, sldVolume.getMax());
            if(btnMute.isSelected()) {
                UIVolumeMute(0);
                localAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }
        } else {
            McntJniController.setVolume(nVolume);
            UIsldVolumeUpdate(nVolume, sldVolume.getMax());
        }
    }

    public static void setupActivityFinish() {
        if (arrActivityList != null && arrActivityList.size() > 0) {
            for (int i = 0; i < arrActivityList.size(); i++) {
                arrActivityList.get(i).finish();
            }
        }
    }

    /**
     * Shows one of the three right-hand fragments and hides the other two in one transaction,
     * updating strTabStatusRight and the tab buttons. commitAllowingStateLoss lets this run after
     * state was saved, at the price of losing the change if the activity is then recreated.
     */
    public void showFlagFragmentViewRight(int _tabid) {
        FragmentTransaction Ft = getSupportFragmentManager().beginTransaction();
        switch (_tabid) {
            case R.id.BottomTabBarBtnBrowser:
                strTabStatusRight = "Browser";
                mTabQueue.setSelected(false);
                mTabPlaylist.setSelected(false);
                mTabBrowser.setSelected(true);
                // The browser handlers are static and may still be null; message 0 is sent only
                // when the handler exists.
                if (Browser.mBrowserHandler != null) {
                    Browser.mBrowserHandler.sendEmptyMessage(0);
                }
                if (BROWSERCONTENTNONULL && BrowserBrowseContentserver.mBrowserLocalFolderHandler != null) {
                    BrowserBrowseContentserver.mBrowserLocalFolderHandler.sendEmptyMessage(34);
                }
                bBrowserViewShow = true;
                Ft.hide(mViewQueue);
                Ft.hide(mViewPlaylist);
                Ft.show(mViewBrowser);
                break;
            case R.id.BottomTabBarBtnPlaylist:
                if (BROWSERCONTENTNONULL && BrowserBrowseContentserver.mBrowserLocalFolderHandler != null) {
                    BrowserBrowseContentserver.mBrowserLocalFolderHandler.sendEmptyMessage(34);
                }
                bBrowserViewShow = false;
                strTabStatusRight = "Playlist";
                mTabQueue.setSelected(false);
                mTabPlaylist.setSelected(true);
                mTabBrowser.setSelected(false);
                Ft.show(mViewPlaylist);
                Ft.hide(mViewQueue);
                Ft.hide(mViewBrowser);
                break;
            case R.id.BottomTabBarBtnQueue:
                if (BROWSERCONTENTNONULL && BrowserBrowseContentserver.mBrowserLocalFolderHandler != null) {
                    BrowserBrowseContentserver.mBrowserLocalFolderHandler.sendEmptyMessage(34);
                }
                bBrowserViewShow = false;
                strTabStatusRight = "Queue";
                mTabQueue.setSelected(true);
                mTabPlaylist.setSelected(false);
                mTabBrowser.setSelected(false);
                // The queue view is restarted before it is shown.
                mViewQueue.getQueueStart();
                Ft.show(mViewQueue);
                Ft.hide(mViewPlaylist);
                Ft.hide(mViewBrowser);
                break;
            default:
                break;
        }
        Ft.commitAllowingStateLoss();
    }

    /**
     * Left-hand counterpart for Player and Playto. Playto.mMainHandler must be set before the
     * Playto tab is chosen.
     */
    public void showFlagFragmentViewLeft(int _tabid) {
        FragmentTransaction Ft = getSupportFragmentManager().beginTransaction();
        switch (_tabid) {
            case R.id.BottomTabBarBtnPlayer:
                if (BROWSERCONTENTNONULL && BrowserBrowseContentserver.mBrowserLocalFolderHandler != null) {
                    BrowserBrowseContentserver.mBrowserLocalFolderHandler.sendEmptyMessage(34);
                }
                bPlaytoViewShow = false;
                strTabStatusLeft = "Player";
                mTabPlayer.setSelected(true);
                mTabPlayto.setSelected(false);
                Ft.show(mViewPlayer);
                Ft.hide(mViewPlayto);
                break;
            case R.id.BottomTabBarBtnPlayto:
                if (BROWSERCONTENTNONULL && BrowserBrowseContentserver.mBrowserLocalFolderHandler != null) {
                    BrowserBrowseContentserver.mBrowserLocalFolderHandler.sendEmptyMessage(34);
                }
                bPlaytoViewShow = true;
                strTabStatusLeft = "Playto";
                mTabPlayer.setSelected(false);
                mTabPlayto.setSelected(true);
                Playto.mMainHandler.sendEmptyMessage(0);
                Ft.hide(mViewPlayer);
                Ft.show(mViewPlayto);
                break;
            default:
                break;
        }
        Ft.commitAllowingStateLoss();
    }

    /**
     * Reads the connected flag of the Wi-Fi network; the result is false until setWifiConnection
     * has set connectManager.
     */
    public boolean getWifiConnectionState() {
        boolean bConnected = false;

        if (connectManager != null) {
            DLog.s("WifiConnectionState 상태 정보 확");
            NetworkInfo activeNetwork = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            bConnected = activeNetwork.isConnected();
        }

        return bConnected;
    }

    /**
     * Takes the Wi-Fi and multicast locks. With Wi-Fi connected it starts the HTTP server on a new
     * random port, records the phone's address and base URL, and starts the native controller,
     * with a full init and open on first run and a stop and restart after that. Without Wi-Fi it
     * marks the address N/A and stops the server.
     */
    @SuppressLint("InlinedApi")
    public void setWifiConnection() {

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();

        // Reference-counted locks need one release per acquire, and each call here creates and
        // acquires a new pair.
        wifiLock = wifiManager.createWifiLock("wifilock");
        wifiLock.setReferenceCounted(true);
        wifiLock.acquire();

        // The multicast lock keeps multicast packets delivered to the app while it is held.
        wifiMultiLock = wifiManager.createMulticastLock("mcntApp");
        wifiMultiLock.setReferenceCounted(true);
        wifiMultiLock.acquire();

        connectManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakeLock");
        }

        bWifiLAN = getWifiConnectionState();

        DLog.d("MainActivity", "=============== WIFI ================");
        if (bWifiLAN) {
            DLog.d("MainActivity", " >> Wifi ON ");

            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI_DIRECT)) {
                DLog.d("MainActivity", "----------- support wifi direct -------------");
                DLog.d("MainActivity", " >> IP Address : " + mWidiWrapper.getLocalIpAddress());

                // pick a random port in 10000..19999 that differs from the previous one
                int nRand = 0;
                do {
                    // For example, a draw of 0.43217 gives 4321 + 10000 = 14321.
                    nRand = (int) (Math.random() * 10000) + 10000;
                } while (nPort == nRand);

                nPort = nRand;
                mHttpServer = new HttpServer();

                // The address and base URL are recorded only when the server starts; on failure
                // the previous values stay.
                if (mHttpServer.startServer(nPort) == true) {
                    deviceManager.strAndroidIp = mWidiWrapper.getLocalIpAddress();
                    strAddress = "http://" + mWidiWrapper.getLocalIpAddress() + ":"
                            + nPort + "/";
                }

                // On Wi-Fi Direct devices a null, empty or N/A address skips the native controller
                // start below.
                if (deviceManager.strAndroidIp == null || deviceManager.strAndroidIp.length() == 0 || deviceManager.strAndroidIp.equals("N/A")) {
                    return;
                }
            } else {
                int nRand = 0;
                do {
                    nRand = (int) (Math.random() * 10000) + 10000;
                } while (nPort == nRand);

                nPort = nRand;
                mHttpServer = new HttpServer();

                if (mHttpServer.startServer(nPort) == true) {
                    deviceManager.strAndroidIp = getLocalIpAddress();

                    // On other devices only N/A skips it.
                    if (deviceManager.strAndroidIp.equals("N/A")) {
                        return;
                    } else {
                        strAddress = "http://" + getLocalIpAddress() + ":"
                                + nPort + "/";
                    }
                }
            }

            // On first run the native controller is initialised and opened with a database under
            // the app's external files directory, and devices are searched only when open returns
            // 0.
            if (bAppStart == true) {
                McntJniController.init();
                if (McntJniController.open(true, "com.torvovan", mContext.getExternalFilesDir(null).getPath() + "/mconnect.db") == 0) {
                    McntJniController.start();
                    McntJniController.enableEvent(true);

                    deviceManager.searchDevices();
                }
                bAppStart = false;
            } else {
                if (McntJniController.isRunning()) {
                    McntJniController.stop();
                }

                McntJniController.start();
                McntJniController.enableEvent(true);
                McntJniController.searchDevice();
            }
        } else {
            DLog.d("MainActivity", " >> Wifi OFF");
            bWifiLAN = false;
            strAddress = "N/A";
            deviceManager.strAndroidIp = strAddress;
            if (mHttpServer != null) {
                mHttpServer.stopServer();
            }
        }
    }

	/**
	 * Repeats network setup after a change report. With Wi-Fi up and the given address and running
	 * flag matching the current state, it only clears bWifiChange. Otherwise it moves the server
	 * to a new random port, sends WIFI_DISSCONNECTED to Playto and restarts the native controller.
	 * With Wi-Fi gone it stops the server and shows a notice on the UI thread.
	 */
	public void getWifiConnectionCheck(boolean ruuning, String ipaddress) {

		bWifiLAN = getWifiConnectionState();
		DLog.d("MainActivity", "=============== getWifiConnectionCheck ================");
		if (bWifiLAN) {
			DLog.d("MainActivity", " >> Wifi ON ");
			// WiFi Direct
			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI_DIRECT)) {
				DLog.d("MainActivity", "----------- support wifi direct -------------");
				DLog.d("MainActivity", " >> IP Address : " + mWidiWrapper.getLocalIpAddress());

				// Unchanged means: address not N/A, ruuning equal to the current Wi-Fi state, and
				// the address equal to the current one.
				if (!ipaddress.equals("N/A") && ruuning == bWifiLAN && ipaddress.equals(mWidiWrapper.getLocalIpAddress())) {
					DLog.d("MainActivity", " >> 와이파이 변경 사항 없습니다. ");
					bWifiChange = false;
					return;
				} else {

					// pick a new random port in 10000..19999 that differs from the current one
					int randomNum;
					do {
						// (20000 - 10000) is the same width of 10000 as in setWifiConnection, so
						// ports stay within 10000 to 19999.
						randomNum = (int) (Math.random() * (20000 - 10000)) + 10000;
					} while (nPort == randomNum);
					nPort = randomNum;

					bWifiChange = true;

					//Http
					if(mHttpServer != null){
						mHttpServer.stopServer();
					}

					Playto.mMainHandler.sendEmptyMessage(WIFI_DISSCONNECTED);

					mHttpServer = new HttpServer();
					boolean bRet = mHttpServer.startServer(nPort);

					if (bRet) {

						deviceManager.strAndroidIp = mWidiWrapper.getLocalIpAddress();
						strAddress = "http://" + mWidiWrapper.getLocalIpAddress() + ":" + nPort + "/";
					}

					// A missing address is set to N/A and the native restart below is skipped.
					if (deviceManager.strAndroidIp == null || deviceManager.strAndroidIp.length() == 0) {
						deviceManager.strAndroidIp = "N/A";
						return;
					}

					if (deviceManager.strAndroidIp.equals("N/A")) {
						return;
					}
				}

			}
			// Wifi
			else {
				if (!ipaddress.equals("N/A") && ruuning == bWifiLAN && ipaddress.equals(getLocalIpAddress())) {
					DLog.d("MainActivity", " >> 와이파이 변경 사항 없습니다. ");
					bWifiChange = false;
					return;
				} else {
					// pick a new random port in 10000..19999 that differs from the current one
					int randomNum;
					do {
						randomNum = (int) (Math.random() * (20000 - 10000)) + 10000;
					} while (nPort == randomNum);
					nPort = randomNum;

					if(mHttpServer != null){
						mHttpServer.stopServer();
					}

					Playto.mMainHandler.sendEmptyMessage(WIFI_DISSCONNECTED);

					mHttpServer = new HttpServer();
					boolean bRet = mHttpServer.startServer(nPort);
					if (bRet) {
						deviceManager.strAndroidIp = getLocalIpAddress();
						if (deviceManager.strAndroidIp.equals("N/A")) {
							return;
						}
						strAddress = "http://"+getLocalIpAddress()+":" + nPort + "/";
					}
				}

			}

			// Reached only after the server was restarted with a usable address.
			bWifiChange = true;
			if (bAppStart) {
				McntJniController.init();
				String strDbPath = mContext.getExternalFilesDir(null).getPath() + "/" + "mconnect.db";
				int nRet = 0;
				nRet = McntJniController.open(true, "com.torvovan", strDbPath);

				if (nRet == 0) {
					McntJniController.start();
					McntJniController.enableEvent(true);
					deviceManager.searchDevices();
				}
				bAppStart = false;
			} else {
				if (McntJniController.isRunning()) {
					McntJniController.stop();
				}
				McntJniController.start();
				McntJniController.enableEvent(true);
				McntJniController.searchDevice();
			}

		} else {

			// With Wi-Fi off, an N/A address and a matching flag mean the loss was already
			// handled.
			if (ipaddress.equals("N/A") && ruuning == bWifiLAN) {
				DLog.d("MainActivity", " >> 와이파이 변경 사항 없습니다. ");
				bWifiChange = false;
				return;
			}

			bWifiLAN = false;
			strAddress = "N/A";
			deviceManager.strAndroidIp = strAddress;
			bWifiChange = true;
			if(mHttpServer != null){
				mHttpServer.stopServer();
			}
			Playto.mMainHandler.sendEmptyMessage(WIFI_DISSCONNECTED);

			// The notice is built through runOnUiThread, so it runs on the UI thread whichever
			// thread called this method.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mAlertDlgNoticeMessage != null && mAlertDlgNoticeMessage.isShowing()) {
						mAlertDlgNoticeMessage.dismiss();
					}

					mAlertNoticeMessage = new AlertDialog.Builder(MainActivity.this);
					mAlertDlgNoticeMessage = mAlertNoticeMessage.create();

					LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View vd = li.inflate(R.layout.dialog_noticemessage_okcancel_h, null);

					TextView txtTitle = (TextView) vd.findViewById(R.id.dialog_txt_title);
					TextView txtMessage = (TextView) vd.findViewById(R.id.dialog_txt_message);
					Button btnLeft = (Button) vd.findViewById(R.id.dialog_btn_left);
					Button btnRight = (Button) vd.findViewById(R.id.dialog_btn_right);

					txtTitle.setVisibility(View.VISIBLE);
					txtMessage.setVisibility(View.VISIBLE);
					btnLeft.setVisibility(View.VISIBLE);
					btnRight.setVisibility(View.GONE);

					txtTitle.setText(R.string.notice);
					txtMessage.setText(R.string.wifi_network_is_disconnected);
					btnLeft.setText(R.string.ok);

					txtTitle.setTypeface(SYSTEM_BOLD_FONT);
					txtMessage.setTypeface(SYSTEM_FONT);
					btnLeft.setTypeface(SYSTEM_FONT);

					btnLeft.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mAlertDlgNoticeMessage.dismiss();
						}
					});

					mAlertDlgNoticeMessage.show();
					mAlertDlgNoticeMessage.setCanceledOnTouchOutside(false);
					mAlertDlgNoticeMessage.setContentView(vd);
				}
			});
		}

	}

	/**
	 * Picks a non-loopback IPv4 address: the first one found, then any later one on an interface
	 * whose name starts with eth or equals wlan0 replaces it, so the last such address in
	 * enumeration order wins. Returns "N/A" when there is none or the interface list cannot be
	 * read.
	 */
	public static String getLocalIpAddress() {
		DLog.d("MainActivity", "===========getLocalIpAddress==========");

		String LocalIP = "N/A";
		try {
			NetworkInterface intf = null;
			InetAddress inetAddress = null;

			NetworkInterface.getNetworkInterfaces();
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();

			while (en.hasMoreElements()) {
				intf = en.nextElement();
				Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
				while (enumIpAddr.hasMoreElements())
				{
					inetAddress = enumIpAddr.nextElement();
					if (!(inetAddress.isLoopbackAddress())) {
						if (InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
							if (LocalIP.equals("N/A")) {
								LocalIP = inetAddress.getHostAddress().toString();
							} else {
								if (intf.getName().startsWith("eth")) {
									LocalIP = inetAddress.getHostAddress().toString();
								}
							}
							if (intf.getName().equals("wlan0")) {
								LocalIP = inetAddress.getHostAddress().toString();
							}
						}
					}
				}
			}
		} catch (SocketException e) {
		}
		DLog.d("MainActivity", ">> [0] LocalIP : " + LocalIP);
		return LocalIP;
	}

	/**
	 * Unlike getLocalIpAddress, only wlan0 addresses are returned; other interfaces are only
	 * logged, and without a wlan0 IPv4 address the result is "N/A".
	 */
	public static String getLocalChangeIpAddress() {
		DLog.d("MainActivity", "===========getLocalIpAddress==========");
		String LocalIP = "N/A";
		try {
			NetworkInterface intf = null;
			InetAddress inetAddress = null;

			NetworkInterface.getNetworkInterfaces();
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();

			while (en.hasMoreElements()) {
				intf = en.nextElement();
				Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
				while (enumIpAddr.hasMoreElements())
				{
					inetAddress = enumIpAddr.nextElement();
					if (!(inetAddress.isLoopbackAddress())) {
						if (InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
							if (LocalIP.equals("N/A")) {
								inetAddress.getHostAddress().toString();
								DLog.d("MainActivity", "IP_NONE N/A  [  " + intf.getName() + " ]" + " : " + inetAddress.getHostAddress().toString());
							} else {
								if (intf.getName().startsWith("eth")) {
									DLog.d("MainActivity", "WIFI_DEVICE_PREFIX [  " + intf.getName() + " ]" + " : " + inetAddress.getHostAddress().toString());
								} else {
									DLog.d("MainActivity", "WI-FI Direct [  " + intf.getName() + " ]" + " : " + inetAddress.getHostAddress().toString());
								}
							}
							if (intf.getName().equals("wlan0")) {
								LocalIP = inetAddress.getHostAddress().toString();
							}
						}
					}
				}
			}
		} catch (SocketException e) {
		}
		DLog.d("MainActivity", ">> [0] LocalIP : " + LocalIP);
		return LocalIP;
	}

	/**
	 * Callback form of startPlayToDevice. A null callback returns at once, and a null or empty UDN
	 * reports false before any playback is stopped.
	 */
	public void startPlayToDevice(final McntJniControllerCallBack.BooleanCallResponseCallback callback, final String strDeviceUdn) {
		if (callback == null) {
			return;
		}

		if (strDeviceUdn == null || strDeviceUdn.length() == 0) {
			callback.onReturnCallback(false);
			return;
		}

		boolean bRet = startPlayToDevice(strDeviceUdn);
		callback.onReturnCallback(bRet);
	}

	/**
	 * The argument is only checked for null; the track comes from mMetaInfo.getTrackMeta(). For
	 * streaming modes the URL is fetched asynchronously and playback starts in the callback, where
	 * _data is typed ContentItem, so startPlayer(ContentItem) runs rather than this method again.
	 */
	public void startPlayer(final Object data) {
		if (data == null) {
			return;
		}

		final ContentItem _data = mMetaInfo.getTrackMeta();

		// Item class 7 opens the gallery, local mode 6 takes the TIDAL route and mode 7 the Veltabex
		// route; the URL from each callback is written into the item and the metadata before
		// playback is handed on.
		if ( _data.getItemClass() == 7) {
			// For this class no playback starts and the player tab is not shown.
			Intent it = new Intent(this, GalleryViewController.class);
			startActivity(it);
		} else if (_data.getLocalMode() == 6) {
			if (_data.getItemClass() == 9) {
				TIDALSession.getVideoStreamURL(new TIDALCallBack.TIDALResponseStreamURLCallback() {

					@Override
					public void onResponse(String res) {

						_data.setURI(res);
						mMetaInfo.setTrackURI(res);
						// Only the video branch also stores the proxy URL.
						mMetaInfo.setTrackProxyUrl(res);
						mMetaInfo.setTIDALCodecInfo(res);

						startPlayer(_data);
						mMainHandler.sendEmptyMessage(SHOWVIEW_PLAYER);

					}
				}, _data.getId(), tidal_streamingMode, tidal_countryCode);
			} else {
				TIDALSession.getStreamURL(new TIDALCallBack.TIDALResponseStreamURLCallback() {

					@Override
					public void onResponse(String res) {

						_data.setURI(res);
						mMetaInfo.setTrackURI(res);
						mMetaInfo.setTIDALCodecInfo(res);

						startPlayer(_data);
						mMainHandler.sendEmptyMessage(SHOWVIEW_PLAYER);
					}
				}, _data.getId(), tidal_streamingMode, tidal_countryCode);
			}
		} else if (_data.getLocalMode() == 7) {
			VeltabexSession.track_getFileUrl(new VeltabexCallBack.ResponseStringCallback() {
				@Override
				public void onResponse(String res) {
					_data.setURI(res);
					mMetaInfo.setTrackURI(res);
					mMetaInfo.setTIDALCodecInfo(res);
					startPlayer(_data);
					mMainHandler.sendEmptyMessage(SHOWVIEW_PLAYER);
				}
			}, "VELTABEX_APP_ID", veltabex_streamingMode_Wifi, _data.getId());

		} else {
			// 로컬
			DLog.d("MainActivity", ">> 일반 재생  ");
			startPlayer(_data);
			mMainHandler.sendEmptyMessage(SHOWVIEW_PLAYER);
			return;
		}
	}

	/**
	 * Volume keys step the player volume through the slider, and Back opens an exit dialog; both
	 * consume the key. Other keys are passed to super.onKeyUp with the same code and event.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		int key_code = keyCode;
		switch (key_code) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			setVolumeUp();
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			setVolumeDown();
			break;
		case KeyEvent.KEYCODE_BACK:

			if (AdAlertClose != null && AdAlertClose.isShowing()) {
				AdAlertClose.dismiss();
			}

			AdClose = new AlertDialog.Builder(MainActivity.this);
			AdAlertClose = AdClose.create();
			LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View vde = li.inflate(R.layout.layout_dialog_exit, null);

			Button btnOK = (Button) vde.findViewById(R.id.dialog_exit_btn_positive);
			Button btnCancel = (Button) vde.findViewById(R.id.dialog_exit_btn_negative);

			// The negative button saves the settings and exits, while the positive button only
			// dismisses the dialog.
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("StringFormatInvalid")
				@Override
				public void onClick(View v) {

					// Every setting loaded in onCreate is written back here, along with the seek
					// bar toggle.
					setRandomModeBoolean(CURRENT_RANDOM_MODE);
					setRepeatModeValue(nRepeat);
					setDropboxSettingValue(bDropbox);
					setOneDriveSettingValue(bOneDrive);

					put("com.renlatra.menu", bTIDAL);
					put("com.veltabex.menu", bVeltabex);

					if (btnViewControlSeekOpen != null) {
						put("com.torvovan.ui.seekbar", btnViewControlSeekOpen.isSelected());
					}

					put("com.conversdigial.sortoption", nBrowseSortOption);

					// save current device
					if (deviceManager != null) {
						String strUdn = deviceManager.getCurrentPlayerDevice().strUdn;
						put("com.ixvetor.key", strUdn); //<----- 마지막 장치
					}

					AppFinish();
				}
			});

			btnOK.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("StringFormatInvalid")
				@Override
				public void onClick(View v) {
					AdAlertClose.dismiss();
				}
			});


			AdAlertClose.show();
			AdAlertClose.setContentView(vde);
			break;
		default:
			ret = super.onKeyUp(keyCode, event);
		}

		return ret;
	}

	/**
	 * Killing the process after destroy drops all static state, so the next launch goes through
	 * onCreate with fresh fields.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Stops the server and playback, stops the player service, moves the task to the back and
	 * finishes; finishing leads to onDestroy and its process kill.
	 */
	public void AppFinish() {

		if(mHttpServer != null){
			mHttpServer.stopServer();
		}

		clickStop();
		Intent inService = new Intent().setAction("com.ixvetor.player.PlayerViewControllerService");
		inService.setPackage("com.ixvetor");
		stopService(inService);
		moveTaskToBack(true);
		finish();
	}

	/**
	 * Adds the fragment, hidden, under tag in the left container, first popping the back stack
	 * when asked and when an entry exists. The fragment itself is not put on the back stack.
	 */
	@Override
	public void openFragmentLeft(Fragment a_newFragment, String tag, Bundle a_objBundle, boolean a_bPopBackStack) { // left

		FragmentManager FM = getSupportFragmentManager();
		if (FM.getBackStackEntryCount() >= 1 && a_bPopBackStack) {
			getSupportFragmentManager().popBackStack();
		}

		m_currFragment = a_newFragment;
		if (a_objBundle != null) {
			m_currFragment.setArguments(a_objBundle);
		}

		FragmentTransaction Ft = this.getSupportFragmentManager().beginTransaction();
		Ft.add(R.id.FragmentContainerLeft, a_newFragment, tag); // add
		Ft.hide(a_newFragment);
		Ft.commit();

	}

	/**
	 * Adds and shows the fragment in the full-screen container; a_bPopBackStack has no effect
	 * here.
	 */
	@Override
	public void openFragmentFull(Fragment a_newFragment, String tag, Bundle a_objBundle, boolean a_bPopBackStack) { // full

		m_currFragment = a_newFragment;
		if (a_objBundle != null) {
			m_currFragment.setArguments(a_objBundle);
		}

		FragmentTransaction Ft = getSupportFragmentManager().beginTransaction();
		Ft.add(R.id.FragmentContainerFull, a_newFragment, tag);
		Ft.show(a_newFragment);
		Ft.commit();

	}

	/**
	 * Right-pane counterpart of openFragmentLeft.
	 */
	@Override
	public void openFragmentRight(Fragment a_newFragment, String tag, Bundle a_objBundle, boolean a_bPopBackStack) { // right

		FragmentManager FM = getSupportFragmentManager();
		if (FM.getBackStackEntryCount() >= 1 && a_bPopBackStack) {
			getSupportFragmentManager().popBackStack();
		}

		m_currFragment = a_newFragment;
		if (a_objBundle != null) {
			m_currFragment.setArguments(a_objBundle);
		}

		FragmentTransaction Ft = this.getSupportFragmentManager().beginTransaction();
		Ft.add(R.id.FragmentContainerRight, a_newFragment, tag); // add
		Ft.hide(a_newFragment);
		Ft.commit();
	}




	/**
	 * Formats seconds as mm:ss below an hour and h:mm:ss from one hour up, with zero or negative
	 * giving 00:00. Examples: 75 gives 01:15, 3599 gives 59:59, 3725 gives 1:02:05 and 6000 gives
	 * 1:40:00.
	 */
	public String sec2string(int nTotSec) {
		String strTime = "00:00";

		if (nTotSec <= 0) {
			strTime = "00:00";
		} else {
			int nHour = nTotSec / 3600;
			int nMin, nSec;


			if (nHour > 0) {
				nMin = (nTotSec / 60) % 60;
				nSec = nTotSec % 60;
				strTime = String.format("%01d:%02d:%02d", nHour, nMin, nSec);
			} else {
				nMin = nTotSec / 60;
				nSec = nTotSec % 60;
				strTime = String.format("%02d:%02d", nMin, nSec);
			}
		}
		return strTime;
	}

	/**
	 * Each helper below opens its own preference file and commits synchronously, so each getter
	 * and its setter must use the same file and key pair.
	 */
	private int getPlaylistEditSettingValue() {
		SharedPreferences SP = getSharedPreferences("MConnectPrefName", Context.MODE_PRIVATE);
		return SP.getInt("PlaylistEditMode", 0);
	}

	private void setPlaylistEditSettingValue(int a_bEditMdoe) {
		SharedPreferences SP = getSharedPreferences("MConnectPrefName", Context.MODE_PRIVATE);
		SharedPreferences.Editor SPE = SP.edit();

		SPE.putInt("PlaylistEditMode", a_bEditMdoe);
		SPE.commit();
	}

	private void setRandomModeBoolean(boolean random) {
		SharedPreferences SP = getSharedPreferences("Random", Context.MODE_PRIVATE);
		SharedPreferences.Editor SPE = SP.edit();

		SPE.putBoolean("RandomMode", random);
		SPE.commit();
	}

	private boolean getDropboxSettingValue() {
		SharedPreferences SP = getSharedPreferences("cloud_dropbox", Context.MODE_PRIVATE);
		return SP.getBoolean("dropboxMode", true);
	}

	private void setDropboxSettingValue(boolean value) {
		SharedPreferences SP = getSharedPreferences("cloud_dropbox", Context.MODE_PRIVATE);
		SharedPreferences.Editor SPE = SP.edit();

		SPE.putBoolean("dropboxMode", value);
		SPE.commit();
	}

	private boolean getOneDriveSettingValue() {
		SharedPreferences SP = getSharedPreferences("cloud_onedrive", Context.MODE_PRIVATE);
		return SP.getBoolean("onedriveMode", true);
	}

	private void setOneDriveSettingValue(boolean value) {
		SharedPreferences SP = getSharedPreferences("cloud_onedrive", Context.MODE_PRIVATE);
		SharedPreferences.Editor SPE = SP.edit();

		SPE.putBoolean("onedriveMode", value);
		SPE.commit();
	}

	private boolean getRandomModeBoolean() {
		SharedPreferences SP = getSharedPreferences("Random", Context.MODE_PRIVATE);
		return SP.getBoolean("RandomMode", false);
	}

	private void setRepeatModeValue(int repeat) {
		SharedPreferences SP = getSharedPreferences("Repeat", Context.MODE_PRIVATE);
		SharedPreferences.Editor SPE = SP.edit();
		SPE.putInt("RepeatMode", repeat);
		SPE.commit();
	}

	private int getRepeatModeValue() {
		SharedPreferences SP = getSharedPreferences("Repeat", Context.MODE_PRIVATE);
		return SP.getInt("RepeatMode", 0);
	}

	/**
	 * The key is also the preference file name, so each key lives in its own file; nothing is
	 * written while mContext is null.
	 */
	public static void put(String key, String value) {
		if (mContext != null) {
			SharedPreferences pref = mContext.getSharedPreferences(key, MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(key, value);
			editor.commit();
		}

	}

	/**
	 * Returns dftValue when nothing is stored or the stored value has another type, since the
	 * exception is swallowed, and null while mContext is null.
	 */
	public static String getValue(String key, String dftValue) {
		String value = dftValue;
		if (mContext != null) {
			SharedPreferences pref = mContext.getSharedPreferences(key,
					MODE_PRIVATE);

			try {
				value = pref.getString(key, dftValue);
			} catch (Exception e) {
			}
		} else
			value = null;
		return value;
	}

	public static void put(String key, int value) {
		if (mContext != null) {
			SharedPreferences pref = mContext.getSharedPreferences(key, MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt(key, value);
			editor.commit();
		}

	}

	/**
	 * While mContext is null this returns 0, not dftValue.
	 */
	public static int getValue(String key, int dftValue) {
		int value = dftValue;
		if (mContext != null) {
			SharedPreferences pref = mContext.getSharedPreferences(key,
					MODE_PRIVATE);

			try {
				value = pref.getInt(key, dftValue);
			} catch (Exception e) {
			}
		} else
			value = 0;
		return value;
	}

	public static void put(String key, boolean value) {
		if (mContext != null) {
			SharedPreferences pref = mContext.getSharedPreferences(key, MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean(key, value);
			editor.commit();
		}

	}

	/**
	 * While mContext is null this returns true, not dftValue.
	 */
	public static boolean getValue(String key, boolean dftValue) {
		boolean value = dftValue;
		if (mContext != null) {
			SharedPreferences pref = mContext.getSharedPreferences(key,
					Context.MODE_PRIVATE);

			try {
				value = pref.getBoolean(key, dftValue);
			} catch (Exception e) {
			}
		} else
			value = true;
		return value;
	}

	/**
	 * Rebuilds both drawer lists from scratch. The ids given here are the values
	 * DrawerItemClickListener switches on, and the first row of each list carries the user name
	 * with icon argument -1.
	 */
	public void setMenuSetting() {
		arrMenu = new ArrayList<LeftSideViewController>();

		// List order fixes the row positions the click listener reads. The names are passed when
		// the rows are built, so assigning tidal_username or veltabex_username later does not change
		// the rows until this runs again.
		LeftSideViewController sideMenu = new LeftSideViewController(45056, -1, tidal_username);
		arrMenu.add(sideMenu);

		sideMenu = new LeftSideViewController(45057, R.drawable.list_ic_tidal_new, "What's New");
		arrMenu.add(sideMenu);
		sideMenu = new LeftSideViewController(45058, R.drawable.list_ic_tidal_rising, "TIDAL Rising");
		arrMenu.add(sideMenu);
		sideMenu = new LeftSideViewController(45059, R.drawable.list_ic_tidal_discovery, "TIDAL Discovery");
		arrMenu.add(sideMenu);
		sideMenu = new LeftSideViewController(45060, R.drawable.list_ic_tidal_playlists, "Playlists");
		arrMenu.add(sideMenu);
		sideMenu = new LeftSideViewController(45061, R.drawable.list_ic_tidal_genres, "Genres");
		arrMenu.add(sideMenu);
		sideMenu = new LeftSideViewController(45062, R.drawable.list_ic_tidal_mymusic, "My Favorites");
		arrMenu.add(sideMenu);

		sideMenu = new LeftSideViewController(45063, R.drawable.list_ic_tidal_mymusic, "My Playlists");
		arrMenu.add(sideMenu);
		sideMenu = new LeftSideViewController(45064, R.drawable.list_ic_tidal_settings, "Settings");
		arrMenu.add(sideMenu);

		arrMenuVeltabex = new ArrayList<Veltabex_LeftSideViewController>();

		Veltabex_LeftSideViewController sidemenu = new Veltabex_LeftSideViewController(Veltabex_LeftSideViewController.MENU_LOGIN, -1, veltabex_username);

		arrMenuVeltabex.add(sidemenu);

		sidemenu = new Veltabex_LeftSideViewController(Veltabex_LeftSideViewController.MENU_SEARCH, R.drawable.list_ic_veltabex_search, "Search");
		arrMenuVeltabex.add(sidemenu);
		sidemenu = new Veltabex_LeftSideViewController(Veltabex_LeftSideViewController.MENU_DISCOVER, R.drawable.list_ic_veltabex_discover, "Discover");
		arrMenuVeltabex.add(sidemenu);
		sidemenu = new Veltabex_LeftSideViewController(Veltabex_LeftSideViewController.MENU_PLAYLISTS, R.drawable.list_ic_veltabex_playlists, "Playlists");
		arrMenuVeltabex.add(sidemenu);
		sidemenu = new Veltabex_LeftSideViewController(Veltabex_LeftSideViewController.MENU_FAVOURITES, R.drawable.list_ic_veltabex_favourites, "Favourites");
		arrMenuVeltabex.add(sidemenu);
		sidemenu = new Veltabex_LeftSideViewController(Veltabex_LeftSideViewController.MENU_PURCHASES, R.drawable.list_ic_veltabex_purchases, "Purchases");
		arrMenuVeltabex.add(sidemenu);
		sidemenu = new Veltabex_LeftSideViewController(Veltabex_LeftSideViewController.MENU_SETTINGS, R.drawable.list_ic_veltabex_preferences, "Settings");
		arrMenuVeltabex.add(sidemenu);
	}




	/*
     * File create and path functions.
     */

    public static boolean makeFile(String filepath) {
        // Points strPath at a file in the app's proxy directory, creating the directory and an
        // empty file when needed. Returns true when the file exists or was created, and false when
        // the directory could not be made or creation failed; strPath is updated either way.
        strPath = mContext.getExternalFilesDir("proxy") + "/"
                + filepath;
        File dir = new File(mContext.getExternalFilesDir("proxy")
                + "/");

        if (!dir.exists()) {
            dir.mkdirs();
            if (dir.isDirectory()) {
                File file = new File(strPath);
                if (file != null) {
                    if (!file.exists()) {
                    	DLog.i("ProxyFolder", "!file.exists");
                        try {
                            if (file.createNewFile()) {
                                return true;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else
                        return true;
                } else
                    return false;
            } else
                return false;
        } else {
            if (dir.isDirectory()) {
                File file = new File(strPath);
                if (file != null) {
                    if (!file.exists()) {
                    	DLog.i("ProxyFolder", "!file.exists");
                        try {
                            if (file.createNewFile()) {
                                return true;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else
                        return true;
                } else
                    return false;
            }
        }
        return false;
    }

    /**
     * Builds a UUID from the Android ID hash, which forms the high 64 bits, and the device ID and
     * SIM serial hashes, which form the low bits. Null values become the text "null" through
     * string concatenation. The telephony calls need the phone state permission requested at
     * start.
     */
    public static String getDevicesUUID() {
        final TelephonyManager tm = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice, tmSerial, androidId;
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + Settings.Secure.getString(
                mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        UUID deviceUuid = new UUID(androidId.hashCode(),
                ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        return deviceUuid.toString();
    }

    /**
     * Encodes strPath, the last makeFile result, as one segment after strAddress.
     */
    public static String getPath() {

        String _strPath = strPath;
        try {
            _strPath = strAddress + URLEncoder.encode(strPath, "UTF-8");

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return _strPath;
    }

    public static String getPath(int devicemode, String path) {

        String _strPath = path;
        String pathRoot;

        if(devicemode == 6)
            pathRoot = "tidal/";
        else if(devicemode == 7)
            pathRoot = "veltabex/";
        else if(devicemode == 4)
            pathRoot = "dropbox/";
        else if(devicemode == 5)
            pathRoot = "onedrive/";
        else
            pathRoot = "dlna/";

        try {
            // devicemode picks the prefix: 6 gives "tidal/", 7 "veltabex/", 4 "dropbox/", 5
            // "onedrive/", and any other value "dlna/". For example, mode 4 with "a b" gives
            // strAddress + "dropbox/a+b".
            _strPath = strAddress + pathRoot + URLEncoder.encode(path, "UTF-8");

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return _strPath;
    }

    /**
     * Empties and removes the proxy directory. Returns false when it is not a directory, and true
     * once deletion was tried, whatever the single deletes returned.
     */
    public static boolean setDelete() {
        boolean flag = false;
        File file = new File(mContext.getExternalFilesDir("proxy")
                + "/");
        if (file.isDirectory()) {
            File[] childFileList = file.listFiles();
            for (File childFile : childFileList) {
                if (childFile.isDirectory()) {
                    DeleteDir(childFile.getAbsolutePath());
                } else {
                    childFile.delete();
                }
            }
            file.delete();
            flag = true;
        }
        return flag;
    }


    /**
     * Depth first: children are removed before their folder, since File.delete fails on a
     * directory that still has entries.
     */
    public static void DeleteDir(String path) {
        File file = new File(path);
        File[] childFileList = file.listFiles();
        for (File childFile : childFileList) {
            if (childFile.isDirectory()) {
                DeleteDir(childFile.getAbsolutePath());
            } else {
                childFile.delete();
            }
        }
        file.delete();
    }






	/**
	 * Handles drawer taps for the active service list. Most rows record a menu index, close the
	 * drawer and send their own menu id to the browser's handler for that service; the user-name
	 * rows do not close the drawer.
	 */
	private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (bTidalMode) {

				// position indexes arrMenu or arrMenuVeltabex according to bTidalMode, so the list on
				// screen must be built from the matching array.
				LeftSideViewController cell = arrMenu.get(position);
				switch (cell.getMenuID()) {

					case 45057:
						nTidalMenuIndex = 1;
						// bTidalProgress is cleared for the content rows and set only for Settings
						// (45064).
						Browser.bTidalProgress = false;
						dlDrawer.closeDrawers();
						Browser.TIDAL_HANDLER.sendEmptyMessage(45057);
						break;
					case 45058:
						nTidalMenuIndex = 2;
						Browser.bTidalProgress = false;
						dlDrawer.closeDrawers();
						Browser.TIDAL_HANDLER.sendEmptyMessage(45058);
						break;
					case 45059:
						nTidalMenuIndex = 3;
						Browser.bTidalProgress = false;
						dlDrawer.closeDrawers();
						Browser.TIDAL_HANDLER.sendEmptyMessage(45059);
						break;
					case 45056:
						nTidalMenuIndex = 1;
                        break;
					case 45060:
						nTidalMenuIndex = 4;
						Browser.bTidalProgress = false;
						dlDrawer.closeDrawers();
						Browser.TIDAL_HANDLER.sendEmptyMessage(45060);
						break;
					case 45061:
						nTidalMenuIndex = 5;
						Browser.bTidalProgress = false;
						dlDrawer.closeDrawers();
						Browser.TIDAL_HANDLER.sendEmptyMessage(45061);
						break;
					case 45062:
						nTidalMenuIndex = 6;
						Browser.bTidalProgress = false;
						dlDrawer.closeDrawers();
						Browser.TIDAL_HANDLER.sendEmptyMessage(45062);
						break;
					case 45063:
						nTidalMenuIndex = 7;
						Browser.bTidalProgress = false;
						dlDrawer.closeDrawers();
						Browser.TIDAL_HANDLER.sendEmptyMessage(45063);
						break;
					case 45064:
						Browser.bTidalProgress = true;
						dlDrawer.closeDrawers();
						Browser.TIDAL_HANDLER.sendEmptyMessage(45064);
						break;

				}
				if (adpaterMenu != null) {
					adpaterMenu.notifyDataSetChanged();
				}
			} else {
				Veltabex_LeftSideViewController cell = arrMenuVeltabex.get(position);
				// The Veltabex user-name row uses MENU_LOGIN, which matches no case, so tapping it only
				// refreshes the list. The other ids overlap with the TIDAL ones but go to
				// VELTABEX_HANDLER.
				switch (cell.getMenuID()) {
					case Veltabex_LeftSideViewController.MENU_SEARCH:
						nVeltabexMenuIndex = 1;
						dlDrawer.closeDrawers();
						Browser.VELTABEX_HANDLER.sendEmptyMessage(Veltabex_LeftSideViewController.MENU_SEARCH);
						break;

					case Veltabex_LeftSideViewController.MENU_DISCOVER:
						nVeltabexMenuIndex = 2;
						dlDrawer.closeDrawers();
						Browser.VELTABEX_HANDLER.sendEmptyMessage(Veltabex_LeftSideViewController.MENU_DISCOVER);
						break;

					case Veltabex_LeftSideViewController.MENU_PLAYLISTS:
						nVeltabexMenuIndex = 3;
						dlDrawer.closeDrawers();
						Browser.VELTABEX_HANDLER.sendEmptyMessage(Veltabex_LeftSideViewController.MENU_PLAYLISTS);
						break;
					case Veltabex_LeftSideViewController.MENU_FAVOURITES:
						nVeltabexMenuIndex = 4;
						dlDrawer.closeDrawers();
						Browser.VELTABEX_HANDLER.sendEmptyMessage(Veltabex_LeftSideViewController.MENU_FAVOURITES);
						break;
					case Veltabex_LeftSideViewController.MENU_PURCHASES:
						nVeltabexMenuIndex = 5;
						dlDrawer.closeDrawers();
						Browser.VELTABEX_HANDLER.sendEmptyMessage(Veltabex_LeftSideViewController.MENU_PURCHASES);
						break;
					case Veltabex_LeftSideViewController.MENU_SETTINGS:
						nVeltabexMenuIndex = 6;
						dlDrawer.closeDrawers();
						Browser.VELTABEX_HANDLER.sendEmptyMessage(Veltabex_LeftSideViewController.MENU_SETTINGS);

						break;
				}
				if (adapterMenuVeltabex != null) {
					adapterMenuVeltabex.notifyDataSetChanged();
				}
			}

		}
	}

	/**
	 * Wi-Fi Direct callbacks of the wrapper interface; they do nothing here.
	 */
	public void onSucess(String actionName) {
	}

	public void onFailure(int reason) {
	}



	public void onConnectError(int reason) {
	}

	public void onPeersAvailable(WifiP2pDeviceList peerList) {
	}

	public static void noticePopUpWithTitle(int notice, int message, String strmessage){
		Message msg = new Message();
		// The handler receives NOTICE_EVENT, with notice in arg1, message in arg2 and the text in obj.
		// mMainHandler must be set before this is called.
		msg.what = UIEvent.NOTICE_EVENT;
		msg.arg1 = notice;
		msg.arg2 = message;
		msg.obj = strmessage;
		mMainHandler.sendMessage( msg );
	}

	// ---- members of the older version's screens (fragments/*, localserver/*, activity/LocalBrowse*Activity ...)
	public static BottomControlMenu m_viewBottomMain = new BottomControlMenu();
	public QueueFragment mFlagQueue;
	public PlayerFragment mFlagPlayer;
	public NoGroupPlayerFragment mFlagRmtPlayer;
	public PlayerFullFragment mFlagPlayerFull;
	public BrowserFragment mFlagBrowser;
	public BrowserContentFragment mFlagBrowserContent;
	public LibraryFragment mFlagLibrary;
	public PlaylistFragment mFlagPlaylist;
	public PlaylistEditFragment mFlagPlaylistEdit;
	public LocalAllServerFragment mFlagLocalAllServer;
	public LocalServerFragment mFlagLocalServer;
	public LocalBrowseAlbums mFlagLocalServerAlbums;
	public LocalBrowseAllSong mFlagLocalServerAllSong;
	public LocalBrowseArtists mFlagLocalServerArtist;
	public LocalBrowseGeners mFlagLocalServerGeners;
	public LocalBrowsePlaylists mFlagLocalServerPlaylists;
	public LocalFolderBrowser mFlagLocalFolder;
	/**
	 * Playing index used by shuffleContents; after a shuffle it is 0, the first slot of
	 * arrShuffle.
	 */
	public static int playIndex = 0;
	public static ArrayList<ContentItem> arrQueueList = new ArrayList<ContentItem>();
	public static int PlayerDevice = 1;
	public static int CURRENT_REPEAT_MODE = 0;
	public static boolean isShuffle = false;
	public static String RenderName = "";
	public static String RenderUdn = "";
	public static String sStrAddress = "";
	public static ArrayList<PlaylistKey> arrTabKey = new ArrayList<PlaylistKey>();
	public static int playtoIndex = 0;
	public static final int PLAYERSTATE_LOCALPLAYER = 1;
	public static final int PLAYERSTATE_SINGLEPLAYER = 2;
	/** Where the older screens post their ad messages; this version shows no ads, so it handles none. */
	public static Handler adMobHandler = new Handler(Looper.getMainLooper());
	public static Handler mInitHandler = new Handler(Looper.getMainLooper());
	public static boolean bGapless = false;
	public static boolean bSkyDrive = false;
	public static boolean bLocalServerPlaying = false;
	public static boolean isDiscovery = false;
	public static ArrayList<DeviceItem> arrGroupInfo = new ArrayList<DeviceItem>();
	public static Mcnt_DBGroups mDb;

	/** Shuffles the old screens' queue with the playing item first, or maps back to its place. */
	public static void shuffleContents(boolean bNew) {
		// A null or empty queue leaves arrShuffle and playIndex unchanged.
		if (arrQueueList == null || arrQueueList.size() == 0)
			return;
		// With isShuffle on, a fresh permutation is made and the playing index is swapped into
		// slot 0. Example: queue of 4, playIndex 2, shuffle [3,2,0,1] becomes [2,3,0,1] and
		// playIndex becomes 0.
		if (isShuffle) {
			arrShuffle = new ArrayList<Integer>();
			for (int i = 0; i < arrQueueList.size(); i++)
				arrShuffle.add(i);
			Collections.shuffle(arrShuffle);
			int nAt = arrShuffle.indexOf(playIndex);
			if (nAt >= 0) {
				arrShuffle.set(nAt, arrShuffle.get(0));
				arrShuffle.set(0, playIndex);
				playIndex = 0;
			}
		} else if (!bNew && arrShuffle != null && playIndex >= 0 && playIndex < arrShuffle.size()) {
			playIndex = arrShuffle.get(playIndex);
		}
	}
}
