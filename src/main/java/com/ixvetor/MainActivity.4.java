package com.ixvetor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.torvovan.DLog;
import com.torvovan.DeviceItem;
import com.torvovan.McntJniController;
import com.torvovan.VolumeCheck;
import com.ixvetor.activity.CloudSettingActivity;
import com.ixvetor.activity.InfomationActivity;
import com.ixvetor.fragment.BrowserContainerFragment;
import com.ixvetor.fragment.DynamicFragmentInterface;
import com.ixvetor.fragment.PlaylistContainerFragment;
import com.ixvetor.manager.DeviceManager;
import com.ixvetor.player.FulllPlayer;
import com.ixvetor.player.PlayerViewController;
import com.ixvetor.player.SettingAdapter;
import com.ixvetor.player.SettingMenu;
import com.ixvetor.player.subviews.SortSettingViewController;
import com.ixvetor.playto.Playto;
import com.ixvetor.queue.Queue;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Hosts the player, queue, playlist, browser and play-to fragments. Much of its state is public
 * static so that other classes can read it without a reference to this activity.
 */
@SuppressLint("ClickableViewAccessibility")
public class MainActivity extends FragmentActivity implements DynamicFragmentInterface, WifiDirectWrapper.IwifiDirectInterface {

    /**
     * Port used by changeWifi when it builds local http URLs. It stays 0 until something assigns
     * it.
     */
    public static int nPort = 0;
    public static DeviceManager deviceManager = null;

    public static final int setUIChangeNormalFull = 26202;

    public static Handler UIHandler = null;

    public static Typeface SYSTEM_FONT = null;

    // UI_PLAYMODE => 0: Normal, 1: Full
    public static int UI_PLAYMODE = 0;

    public static boolean CURRENT_RANDOM_MODE = false;

    public Button btnLeftSetting;
    public Button btnLeftSettingFull;
    FrameLayout vcSettings;
    ListView lvSettingMenu;
    ArrayList<SettingMenu> arrSettings;
    /**
     * Both layouts start as null and must be assigned before setUIChangeNormalFull is called.
     */
    private LinearLayout mLayoutNormal, mLayoutFull = null;

    SeekBar sldVolume;

    public int nRepeat;

    public static boolean bTIDAL = true;
    public static boolean bDropbox = true;
    public static boolean bOneDrive = true;
    public static boolean bVeltabex = true;

    public static String strTabStatusLeft = "Player";
    public static String strTabStatusRight = "Browser";
    public static boolean bPlaytoViewShow = false;
    public static boolean bBrowserViewShow = false;

    // Fragment
    public static PlayerViewController mViewPlayer = null;
    public static FulllPlayer mViewFullPlayer = null;
    public static Queue mViewQueue = null;
    public static PlaylistContainerFragment mViewPlaylist = null;
    public static BrowserContainerFragment mViewBrowser = null;
    public static Playto mViewPlayto = null;


    public static boolean bAppStart = false;

    /**
     * Reconnection state for monitorLastRender. It holds the UDN to look for, whether the search
     * is active, and how many ticks have failed so far.
     */
    public static String strLastRenderUdn = null;
    public static boolean bLastAppStart = false;
    public static int nLastRenderUdnCheckCount = 0;

    /**
     * Set to the index of the matched player when reconnection succeeds.
     */
    public static int nCheckIndex = 1;

    public static int nBrowseSortOption = 0;

    Handler changeEventHandler = null;
    Runnable changeEventRender = null;

    Handler timerLastRenderHandler = null;
    Runnable timerLastRender = null;



    // =============================================================================================
    /*~permission~*/
    public void initPermissionSetting(){
        // Runtime requests are made only on Android 6.0 and later. Older versions grant these
        // permissions at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DLog.v("MainActivity", "==================== 권한 설정 ===================");
            // 디바이스 버전이 Android 6.0 이상인 경우
            //READ_EXTERNAL_STORAGE 사용 권한이 부여되어 있는지 확인 한다.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // 최초의 권한 요청을 보낸 한 후 권한이 거부 되면 shouldShowRequestPermissionRationale 가 TRUE로 변경 됨
                    DLog.v("MainActivity", "\t\t 권한 재요청");

                    // Both branches send the same request. Request code 102 must match the case in
                    // onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
                } else {
                    // 최초로 권한 요청을 하는 경우 (최초 실행)
                    DLog.v("MainActivity", "\t\t 최초로 권한을 요청하는 경우 (첫 실행)");
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
                }
            } else {
                // 사용하고자 하는 권한이 이미 있는 경우
                DLog.v("MainActivity", "\t\t 사용 권한이 있음을 확인 한 경우");
                // READ_PHONE_STATE is checked here only when storage access is already granted.
                // Otherwise it is requested from the 102 callback, so only one request is in
                // flight at a time.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                        // 최초의 권한 요청을 보낸 한 후 권한이 거부 되면 shouldShowRequestPermissionRationale 가 TRUE로 변경 됨
                        DLog.d("MainActivity", "\t\t 권한 재요청");

                        // Request code 123 must match the second case in
                        // onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_PHONE_STATE}, 123);
                    } else {
                        // 최초로 권한 요청을 하는 경우
                        DLog.d("MainActivity", "\t\t 최초로 권한을 요청하는 경우");
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 123);
                    }
                } else {
                    // 사용하고자 하는 권한이 이미 있는 경우
                    DLog.v("MainActivity", "\t\t 사용 권한이 있을을 확인 한 경우");
                }
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 102: {
                DLog.v("MainActivity", "\t\t 갤러리 사용권한에 대한 콜백을 받음");
                // An empty grantResults array counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 사용자가 동의 선택함
                    DLog.v("MainActivity", "\t\t 권한 동의 버튼 선택");
                } else {
                    // 사용자가 동의를 안함
                    DLog.v("MainActivity", "\t\t 사용자가 권한 동의를 안함");
                    // This only shows a dialog, so execution still continues to the phone-state
                    // check below.
                    permissionFailedFinish();
                }
                // 이어서 READ_PHONE_STATE 권한을 확인 한다.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                        DLog.d("MainActivity", "\t\t 권한 재요청");
                        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_PHONE_STATE}, 123);
                    } else {
                        DLog.d("MainActivity", "\t\t 최초로 권한을 요청하는 경우");
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 123);
                    }
                } else {
                    DLog.v("MainActivity", "\t\t 사용 권한이 있을을 확인 한 경우");
                }
                break;
            }
            //------------------------------------------------------
            case 123: {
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
     * Shows a dialog with a single OK button. Pressing OK saves the current settings and then
     * calls AppFinish.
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
        // The shared alert_delete layout has two buttons. Cancel is hidden so that OK is the only
        // action.
        btn_cancel.setVisibility(View.GONE);
        btnOk.setText(R.string.ok);

        txt_message.setTypeface(SYSTEM_FONT);
        btn_cancel.setTypeface(SYSTEM_FONT);
        btnOk.setTypeface(SYSTEM_FONT);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                NewAlert2.dismiss();

                // Settings are saved before AppFinish so the values held in static fields are kept
                // on exit.
                setRandomModeBoolean(CURRENT_RANDOM_MODE);
                setRepeatModeValue(nRepeat);
                setDropboxSettingValue(bDropbox);
                setOneDriveSettingValue(bOneDrive);
                put("com.renlatra.menu", bTIDAL);
                put("com.veltabex.menu", bVeltabex);
                put("com.conversdigial.sortoption", nBrowseSortOption);

                if (deviceManager != null) {
                    // Saves the UDN of the current player device under this key.
                    String strUdn = deviceManager.getCurrentPlayerDevice().strUdn;
                    put("com.ixvetor.key" , strUdn);
                }
                AppFinish();
            }
        });

        NewAlert2.show();
        // The content view is set after show(). AlertDialog installs its own layout when first
        // shown, and that layout would replace a view set earlier.
        NewAlert2.setContentView(customView2);
        NewAlert2.setCanceledOnTouchOutside(false);
    }

    // =====================================================================================================



    // =====================================================================================================
    public void startLastRenderTimer() {
        DLog.s("### startLastRenderTimer ###");
        // The null check keeps a second self-rescheduling chain from starting.
        // timerLastRenderHandler is not created here and must already be assigned.
        if (timerLastRender == null) {
            timerLastRender = new Runnable() {
                @Override
                public void run() {
                    monitorLastRender();
                    // Reschedules itself every 2000 ms until stopLastRenderTimer removes it and
                    // clears the field.
                    timerLastRenderHandler.postDelayed(timerLastRender, 2000);
                }
            };

            timerLastRenderHandler.postDelayed(timerLastRender, 2000);
        }
    }
    // ---------------------------------------------------------------------------------------------------
    public void monitorLastRender() {
        // Each tick either connects to the remembered renderer or falls back to player 1. On
        // success or fallback, volume polling starts for a remote player and stops for the local
        // one.
        DLog.s("#### monitorLastRender ###");

        // The counter rises by one on each failed tick, so the fallback runs on the sixth tick.
        // With 0 as the start value, that is about 12 s after the timer starts.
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
            // When bLastAppStart is false, a tick does nothing and the timer keeps running.
            if (bLastAppStart == true) {
                // With no remembered UDN there is nothing to wait for, so the fallback happens at
                // once.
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
                    // The counter rises before the scan, so a match whose startPlayToDevice
                    // returns false still counts as a failed attempt.
                    nLastRenderUdnCheckCount ++;
                    deviceManager.updatePlayerDevice();
                    for (int i = 0; i < deviceManager.getPlayerCount(); i ++) {
                        DeviceItem info = (DeviceItem) deviceManager.getPlayer().get(i);
                        DLog.s(">> Name : " + info.strName);
                        // Each listed device must have a non-null strUdn, because equals is called
                        // on it.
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
            // removeCallbacks drops any pending run. Clearing the field lets startLastRenderTimer
            // create a new chain later.
            timerLastRenderHandler.removeCallbacks(timerLastRender);
            timerLastRender = null;
        }
    }
    // ---------------------------------------------------------------------------------------------------
    public void monitorLastRenderSearchStop() {
        // Ends the reconnection search without connecting to any device.
        DLog.e("MainActivity", "@@@@@@ monitorLastRenderSearchStop @@@@@@");
        nLastRenderUdnCheckCount = 0;
        bLastAppStart = false;
        stopLastRenderTimer();
    }
    // =====================================================================================================


    // =====================================================================================================
    public void startChangeEvent() {
        DLog.v("MainActivity", "@@@@@@@@@@ startChangeEvent @@@@@@@@@");
        // The null check keeps a second polling chain from starting. changeEventHandler must
        // already be assigned.
        if (changeEventRender == null) {
            changeEventRender = new Runnable() {
                @Override
                public void run() {
                    VolumeCheck check = new VolumeCheck();
                    // The native call fills check with volume and mute. A negative return is
                    // ignored below.
                    int changeVolume = McntJniController.changeEvent(check);
                    DLog.v("MainActivity", ">> changeVolume : " + changeVolume);
                    // A message is sent only when the reported volume differs from the slider, so
                    // repeated polls with the same value do nothing.
                    if ((sldVolume != null) && (sldVolume.getProgress() != changeVolume)) {
                        if ((changeVolume >= 0 ) && (check != null)) {
                            DLog.v("MainActivity", "@@@@@@@@@@ Volume Change @@@@@@@@@");
                            DLog.v("MainActivity", ">> volume " + check.getVolume());
                            DLog.v("MainActivity", ">> mute " + check.getMute());
                            Message msg = new Message();
                            // volume change message for UIHandler
                            msg.what = 16;
                            msg.arg1 = check.getVolume();
                            msg.arg2 = 100;
                            // UIHandler must be non-null by the time the first change is reported.
                            UIHandler.sendMessage(msg);
                            UIVolumeMute(check.getMute());
                        }
                    }

                    // Polls every 800 ms until stopChangeEvent removes the callback.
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
        // The mode is stored before the views change. 1 selects the full layout, and any other
        // value selects the normal one.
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
     * Each call creates new fragment instances and replaces the static references. It also resets
     * the tab state to Player on the left and Browser on the right.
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

        // "Player" is used as the tag for both the full and the left player fragments.
        this.openFragmentFull(mViewFullPlayer, "Player", null, false);
        this.openFragmentLeft(mViewPlayer, "Player", null, false);
        this.openFragmentLeft(mViewPlayto, "Playto", null, false);
        this.openFragmentRight(mViewQueue, "Queue", null, false);
        this.openFragmentRight(mViewPlaylist, "Playlist", null, false);
        this.openFragmentRight(mViewBrowser, "Browser", null, false);
    }

    public void initSettingView() {
        btnLeftSetting = (Button)this.findViewById(R.id.btn_left_navibar);
        btnLeftSettingFull = (Button)this.findViewById(R.id.btn_left_navibar_full);
        vcSettings = (FrameLayout)this.findViewById(R.id.layout_settingmenu);
        lvSettingMenu = (ListView) this.findViewById(R.id.LocalPlaylistFragmentList);

        btnLeftSetting.setBackgroundResource(R.drawable.selector_topnavi_btn_setting);
        btnLeftSetting.setOnClickListener(clickBtnSetup);

        btnLeftSettingFull.setBackgroundResource(R.drawable.selector_topnavi_btn_setting);
        btnLeftSettingFull.setOnClickListener(clickBtnSetup);

        // The order of these items must match the position cases in the click listener (0 to 3).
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
                        // Passing 0 for both animations disables the transition.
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
            // The whole url is encoded, including ':' and '/', so it forms a single path segment.
            // Spaces become '+'.
            tempurl = URLEncoder.encode(url, "UTF-8");
            tempurl = tempstrAddress+tempurl;
            return tempurl;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only if UTF-8 is unsupported, which every Java platform is required to provide.
        return null;

    }

}
