package com.ixvetor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore.Video.Thumbnails;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvovan.ContentItem;
import com.torvovan.DLog;
import com.torvovan.DlnaBookMarkDB;
import com.torvovan.MconnectDB;
import com.torvovan.PlayInfo;
import com.ixvetor.fragment.BaseContainer2Fragment;
import com.ixvetor.fragment.BaseContainerFragment;
import com.ixvetor.fragment.DynamicFragmentInterface;
import com.ixvetor.manager.DeviceManager;
import com.ixvetor.player.FullActivity;
import com.ixvetor.player.FulllPlayer;
import com.ixvetor.player.LocalUtil;
import com.ixvetor.player.MetaInfo;
import com.ixvetor.player.PlayerViewController;
import com.ixvetor.player.PlayerViewControllerService;
import com.ixvetor.queue.Queue;
import com.veltabex.sidemenu.Veltabex_LeftSideViewControllerAdatper;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * This is the main screen. App-wide state lives in static fields. UIHandler drives the player
 * controls, and mMainHandler handles navigation, dialogs and mode changes.
 */
@SuppressLint("ClickableViewAccessibility")
public class MainActivity extends FragmentActivity implements DynamicFragmentInterface, WifiDirectWrapper.IwifiDirectInterface {
	
	/**
	 * This is the what code that mMainHandler handles to switch between the normal and full
	 * layouts, with the target passed in arg1.
	 */
	public final static int setUIChangeNormalFull = 26202;
	
	public static boolean bPlaytoViewShow = false;

	public static MainActivity actMain = null;
	static public DeviceManager deviceManager;
	static public Handler UIHandler = null;		// For UI Change
	public static int UI_PLAYMODE = 0;
	public static QueueManager mQueueManager = null;

	static public boolean CURRENT_RANDOM_MODE = false;

	public static boolean bFFmpegOpen = false;


	public static boolean bTIDAL = true;
	public static boolean bDropbox = true;
	public static boolean bOneDrive = true;
	public static boolean bVeltabex = true;

	private DrawerLayout dlDrawer;
	private ListView lvMenu;

	public static Context mContext = null;
	
	public static MetaInfo mMetaInfo = null;
	public static String strTabStatusLeft = "Player";
	public static String strTabStatusRight = "Browser";			// TAB Information
	public static Handler mMainHandler = null;	// Main Handler 
	public static boolean bBrowserViewShow = false;
	public static PlayerViewController mViewPlayer = null;
	public static FulllPlayer mViewFullPlayer = null;
	public static Queue mViewQueue = null;
	
	public static boolean BROWSERCONTENTNONULL = false;
	public static String packageName = null;
	public static boolean bAppStart = false;
	public static String strLastRenderUdn = null;
	public static boolean bLastAppStart = false;
	public static int nLastRenderUdnCheckCount = 0;
	public static int nCheckIndex = 1;
	public static int nBrowseSortOption = 0;
	public static DlnaBookMarkDB dbBookmark = null;

	public static MconnectDB mconnectDB = null;
	
	public static boolean bFullScreen = false;

	public static String libraryPath = null;

	public static AlertDialog.Builder dlgNoticeBuilder = null;
	public static AlertDialog dlgNotice = null;
	
	public boolean bTidalMode = true;
	
	public static WifiDirectWrapper mWidiWrapper = null;
	
	public static Typeface SYSTEM_FONT = null;
	public static Typeface SYSTEM_BOLD_FONT = null;

	public boolean bPlaying;
	boolean bProgress;
	Button btnMute;
	Button btnPlay;
	Button btnRepeat;
	Button btnSeqRand;
	Handler changeEventHandler;
	public ContentItem dataContent;
	TextView lbCurrTime;
	TextView lbDetailVol;
	TextView lbDurrTime;
	TextView lbInfoBit;
	TextView lbInfoFormat;
	TextView lbInfoKHz;
	TextView lbInfoKbps;
	public int nRepeat;
	PlayInfo playInfo;
	ProgressBar sldDetailVol;
	SeekBar sldSeek;
	SeekBar sldVolume;
	Handler timerHandler;		// 공통 타이머 핸들러
	Handler timerLastRenderHandler;
	float version;// android version
	public AudioManager localAudioManager = null;
	AlertDialog alertNotice = null;
	ServiceConnection serviceConection = null;
	PlayerViewControllerService service = null;
	private Veltabex_LeftSideViewControllerAdatper adapterMenuVeltabex = null;
	private PowerManager.WakeLock wakeLock = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainactivity);
		
		initPermissionSetting();

		localAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		// mContext must be assigned before the builder below uses it. Each new instance overwrites
		// mContext and actMain.
		mContext = this;
	    dlgNoticeBuilder = new AlertDialog.Builder(mContext);

		actMain = this;

		File libDir = new File(mContext.getApplicationInfo().nativeLibraryDir);
		libraryPath = libDir.getAbsolutePath();
		DLog.error("### Library Path 1 : " + libraryPath);
		packageName = mContext.getPackageName();

		// These statics outlive the activity within the process, so they are reset on every
		// onCreate rather than relying on their initialisers.
		bLastAppStart = true;
		bFFmpegOpen = false;
		bFullScreen = false;
		
		lvMenu = (ListView) findViewById(R.id.lv_activity_main_nav_list);
		lvMenu.setOnItemClickListener(new DrawerItemClickListener());
		
		dlDrawer = (DrawerLayout) findViewById(R.id.dl_main_drawer);
		// In LOCK_MODE_LOCKED_CLOSED the user cannot swipe the drawer open. It opens only
		// programmatically, through cases 41776 and 42048 of mMainHandler.
		dlDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		dlDrawer.closeDrawers();

		setInternetMdoe(bTidalMode);
		
		nCheckIndex = 1;
		
		SYSTEM_FONT = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
		SYSTEM_BOLD_FONT = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
		
		mWidiWrapper = new WifiDirectWrapper(this, "MainActivity", this);

		dbBookmark = new DlnaBookMarkDB(mContext);

		mconnectDB = new MconnectDB(mContext);
 
		UI_PLAYMODE = 0;

		deviceManager = new DeviceManager();

		CURRENT_RANDOM_MODE = getRandomModeBoolean();

		nRepeat = getRepeatModeValue();
		bDropbox = getDropboxSettingValue();
		bOneDrive = getOneDriveSettingValue();

		bTIDAL = getValue("com.renlatra.menu", true);
		bVeltabex = getValue("com.veltabex.menu", true);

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
		
		// The SDK level is stored as a float.
		version = android.os.Build.VERSION.SDK_INT;	
		
		changeEventHandler = new Handler();
		timerHandler = new Handler();
		
		nLastRenderUdnCheckCount = 0;

		// A no-argument Handler binds to the looper of the thread that created it, which is the
		// main thread in onCreate. Every case below therefore touches views directly, and most of
		// them do not check mViewPlayer, mViewFullPlayer or the control views for null. Messages
		// must not be sent before the init calls below have set those views.
		UIHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
						case 0:
							if(bProgress) {
								mViewPlayer.plview.setVisibility(View.GONE);
							} else {
								mViewPlayer.plview.setVisibility(View.VISIBLE);
							}
							break;
						case 1:
							// A null obj clears the title, artist and album on both player views.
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
						case 2: {// Album art: arg1 == 1 -> obj is a url or local id, arg2 selects the source; otherwise obj is image bytes (arg2 == 1) or a url
							
							// The forwarded copy leaves what at its default of 0 and copies only
							// arg1, arg2 and obj, so FullActivity receives it as a plain message.
							if(bFullScreen && ((FullActivity.class != null) && (FullActivity.mManHandler != null))) {
								Message _msg = new Message();
								_msg.arg1 = msg.arg1;
								_msg.arg2 = msg.arg2;
								_msg.obj = msg.obj;
								FullActivity.mManHandler.sendMessage(_msg);
							}
							if (msg.arg1 == 1) {
								String _artUrl = (String) msg.obj;
								// arg2 == 7 loads a remote URL, arg2 == 9 takes a video thumbnail
								// from a path, and any other value treats obj as a local artwork
								// id.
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
										// createVideoThumbnail returns null for unreadable video,
										// and a null bitmap leaves the view empty rather than
										// showing the placeholder.
										Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(_artUrl, Thumbnails.MICRO_KIND);
										mViewPlayer.ivAlbumArt.setImageBitmap(bmThumbnail);
										mViewFullPlayer.ivAlbumArt.setImageBitmap(bmThumbnail);
									} else {
										mViewPlayer.ivAlbumArt.setImageResource(R.drawable.img_albumart_no);
										mViewFullPlayer.ivAlbumArt.setImageResource(R.drawable.img_albumart_no);
									}
								} else {
									if (_artUrl != null && _artUrl.length() != 0) {
										// In this branch obj must be a numeric local id. A
										// non-numeric string throws NumberFormatException on the
										// UI thread.
										Bitmap albumArt = LocalUtil.getArtworkQuick(mContext, Integer.parseInt(_artUrl), 600, 600);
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
								if (msg.arg2 == 1) {
									byte[] _artUrl = (byte[]) msg.obj;

									// obj must be a non-null byte[] here, because it is decoded
									// before its length is checked. An empty array falls back to
									// the placeholder, as does any data that BitmapFactory cannot
									// decode.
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
						case 3:
							if (msg.obj != null) {
								String[] format = (String[]) msg.obj;
								if (format == null) {
									lbInfoFormat.setText("");
									lbInfoKbps.setText("");
									lbInfoBit.setText("");
									lbInfoKHz.setText("");
								} else {
									// The array must hold at least four entries in the order
									// format, bit depth, kHz, kbps. A shorter array throws
									// ArrayIndexOutOfBoundsException.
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
						case 4:
							lbCurrTime.setText(sec2string(msg.arg1));
							lbDurrTime.setText(sec2string(msg.arg2));
							// arg1 is the current position and arg2 is the duration, in the same
							// unit. The max is set first so the progress is not clamped to the
							// previous maximum.
							sldSeek.setMax(msg.arg2);
							sldSeek.setProgress(msg.arg1);
							break;
						case 5:	// Play State
							// arg1 == 1 shows the play control, and any other value shows the
							// pause control.
							if (msg.arg1 == 1)
								btnPlay.setBackgroundResource(R.drawable.selector_play_control_play_btn);
							else
								btnPlay.setBackgroundResource(R.drawable.selector_play_control_pause_btn);
							break;
						case 6:
							mViewPlayer.lbPlayerTitle.setText(mViewPlayer.navigationItemTitle);
							mViewFullPlayer.lbPlayerTitle.setText(mViewFullPlayer.navigationItemTitle);
							break;
						case 16:
							// setMax comes before setProgress so the new value is not clamped to
							// the old maximum. The label reads back the clamped progress, not raw
							// arg1.
							sldVolume.setMax(msg.arg2);
							sldVolume.setProgress(msg.arg1);
							sldDetailVol.setMax(msg.arg2);
							sldDetailVol.setProgress(msg.arg1);
							lbDetailVol.setText(String.valueOf(sldDetailVol.getProgress()));
							break;
						case 17: {
							if (msg.obj != null) {
								PlayInfo info = (PlayInfo) msg.obj;
								if (info != null) {
									// The local player reports times in milliseconds, so only the
									// labels are divided by 1000. The seek bar gets the raw
									// values, so its scale is milliseconds for the local player
									// and seconds otherwise. For example, 185000 is shown as 185
									// seconds but is set on the bar as 185000.
									if(MainActivity.deviceManager.bLocalPlayer) {
										lbCurrTime.setText(sec2string(info.getnCurrSec()/1000));
										lbDurrTime.setText(sec2string(info.getnDuraSec()/1000));
									} else {
										lbCurrTime.setText(sec2string(info.getnCurrSec()));
										lbDurrTime.setText(sec2string(info.getnDuraSec()));
									}
									sldSeek.setMax(info.getnDuraSec());
									sldSeek.setProgress(info.getnCurrSec());

									// tpState 1 or 2 counts as playing and shows the pause
									// control. Every other state shows the play control.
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
						case 18:
							if (msg.arg1 == 1)
								btnMute.setSelected(true);
							else
								btnMute.setSelected(false);
							break;
						case 19: {
							// Any notice still on screen is dismissed first, so at most one is
							// shown at a time.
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

							// arg1 and arg2 must be string resource ids. Other values make
							// getString throw Resources.NotFoundException.
							titleTextView.setText(getString(msg.arg1));
							messageTextView.setText(getString(msg.arg2));

							cancelBtn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									alertNotice.dismiss();
								}
							});

							// The custom view is set after show(), because AlertDialog installs
							// its own layout while being shown and would replace a view set
							// earlier.
							alertNotice.show();
							alertNotice.setContentView(customView);
							alertNotice.setCanceledOnTouchOutside(false);
						}
						break;
						case 21:
							if (msg.arg1 == 1)
								btnRepeat.setBackgroundResource(R.drawable.player_seekbar_repeatall);
							else if (msg.arg1 == 2)
								btnRepeat.setBackgroundResource(R.drawable.player_seekbar_repeatone);
							else
								btnRepeat.setBackgroundResource(R.drawable.player_seekbar_repeatno);
							break;
						case 22:
							if (msg.arg1 == 1)
								btnSeqRand.setBackgroundResource(R.drawable.player_seekbar_random);
							else
								btnSeqRand.setBackgroundResource(R.drawable.player_seekbar_squence);
							break;

						case 23: {
								if(Build.VERSION.SDK_INT >= 23) {
									PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
									// The local wake lock is acquired with a timeout, so it
									// releases itself after 3000 ms without an explicit release.
									// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is
									// taken.
									PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
											| PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
									// 최대 3초동안은 화면이 꺼지지않는다. 고로 3초 안에 서비스를 띄워야한다.
									wakeLock.acquire(3000);

									// 여기서 서비스 띄우는 코드 작성
									Intent inService = new Intent().setAction("com.ixvetor.audioplayer.notification");
									// setPackage makes the intent explicit to this package. Both
									// branches send the same service intent and differ only in the
									// wake lock.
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
						case 256:
							// dataContent must be non-null and hold a URI. If no app handles
							// ACTION_VIEW for this type, startActivity throws
							// ActivityNotFoundException.
							stopActivity();
							Intent it = new Intent(Intent.ACTION_VIEW);
							Uri uri = Uri.parse(dataContent.getURI());

							it.setDataAndType(uri, "video/*");
							startActivity(it);
							break;
						case 257:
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

		initFragment();
		initSettingView();
		initalizeApp();
		initControlBtn();
		initSeekBar();
		initVolumeBar();
		initControlVol();

		initService(serviceConection, service);

		// This line needs mViewPlayer and mViewFullPlayer to be non-null already, and
		// deviceManager must report a current player device.
		mViewPlayer.navigationItemTitle = deviceManager.getCurrentPlayerDevice().strName;
		mViewFullPlayer.navigationItemTitle = deviceManager.getCurrentPlayerDevice().strName;

		mMainHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch(msg.what) {
					// arg1 == 0 selects Tidal mode, and any other value clears it.
					case -66:
						if(msg.arg1 == 0) {
							bTidalMode = true;
						} else {
							bTidalMode = false;
						}
						setInternetMdoe(bTidalMode);
						break;
					case 19: {
							if (dlgNotice != null && dlgNotice.isShowing()) {
								dlgNotice.dismiss();
							}
			
							// With a null obj, the message text comes from resource id arg2.
							// Otherwise obj must be a String and is shown as is. The title always
							// comes from resource id arg1.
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
					// mViewPlayer is checked because these events may arrive before the player
					// view exists.
					case 273:
						if(mViewPlayer != null) {
							startChangeEvent();
						}
						break;
					case 274:
						if(mViewPlayer != null) {
							stopChangeEvent();
						}
						break;
					// The metadata is refreshed before the queue restarts. mViewQueue must be
					// non-null.
					case 2720:
						mMetaInfo.MetaInfoRefresh();
						
						mViewQueue.getQueueStart();
						break;
					case 7777:
						AppFinish();
						break;
					case 8888:
						boolean isPop = false;
						// The fragment tagged "Browser" must exist when that tab is active, or the
						// cast result is null and the call throws.
						if(strTabStatusRight.equals("Browser")) {
							BaseContainerFragment fragment = (BaseContainerFragment) getSupportFragmentManager().findFragmentByTag("Browser");
							isPop = fragment.clearFragment();
						}
						break;
					// This value equals setUIChangeNormalFull, and the two must stay in sync.
					case 26202:		// Normal <-> Full layout change
						setUIChangeNormalFull(msg.arg1);
						break;
					case 41776:		// Toggle side menu
						if(dlDrawer.isDrawerOpen(Gravity.LEFT)) {
							dlDrawer.closeDrawer(Gravity.LEFT);
						} else {
							dlDrawer.openDrawer(Gravity.LEFT);
						}
						break;
					// The Veltabex menu is refreshed before the drawer toggles, in the same way as
					// case 41776.
					case 42048:
						if(adapterMenuVeltabex != null)
							adapterMenuVeltabex.notifyDataSetChanged();
							
						if(dlDrawer.isDrawerOpen(Gravity.LEFT)) {
							dlDrawer.closeDrawer(Gravity.LEFT);
						} else {
							dlDrawer.openDrawer(Gravity.LEFT);
						}
						break;
					// This pops one level in whichever right-hand tab is active. Any other tab
					// value does nothing.
					case 43968:
						boolean isPopFragment = false;
						if(strTabStatusRight.equals("Playlist")) {
							BaseContainer2Fragment fragment = (BaseContainer2Fragment) getSupportFragmentManager().findFragmentByTag("Playlist");
							isPopFragment = fragment.popFragment();
						} else if(strTabStatusRight.equals("Browser")) {
							BaseContainerFragment fragment = (BaseContainerFragment) getSupportFragmentManager().findFragmentByTag("Browser");
							isPopFragment = fragment.popFragment();
						}
						break;
					case 43969:		// UI Change -> Player
						showFlagFragmentViewLeft(R.id.BottomTabBarBtnPlayer);
						mViewQueue.getQueueStart();
						break;
					case 43974:
						showFlagFragmentViewLeft(R.id.BottomTabBarBtnPlayer);
						break;
					case 43985:
						showFlagFragmentViewLeft(R.id.BottomTabBarBtnPlayer);
						break;
					case 44446:
						monitorLastRenderSearchStop();
						break;
					case 45056:
						startPlayer(msg.obj);
						break;
					default:
						break;
				}
			}
		};

		timerLastRenderHandler = new Handler();

		startLastRenderTimer();
	}
}
