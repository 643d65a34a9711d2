package com.ixvetor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.torvovan.ContentItem;
import com.torvovan.DLog;
import com.torvovan.McntJniController;
import com.ixvetor.browser.Browser;
import com.ixvetor.browser.BrowserBrowseContentserver;
import com.ixvetor.fragment.BrowserContainerFragment;
import com.ixvetor.fragment.DynamicFragmentInterface;
import com.ixvetor.fragment.PlaylistContainerFragment;
import com.ixvetor.http.HttpServer;
import com.ixvetor.manager.DeviceManager;
import com.ixvetor.player.PlayerViewController;
import com.ixvetor.player.PlayerViewControllerService;
import com.ixvetor.playto.Playto;
import com.ixvetor.queue.Queue;
import com.veltabex.VeltabexSession;
import com.renlatra.TIDALCallBack;
import java.util.ArrayList;

/**
 * Hosts the player and playto tabs on the left and the queue, playlist and browser tabs on the
 * right. Playback and network state are shared with other classes through static fields.
 */
@SuppressLint("ClickableViewAccessibility")
public class MainActivity extends FragmentActivity implements DynamicFragmentInterface, WifiDirectWrapper.IwifiDirectInterface {
    public static QueueManager mQueueManager = null;

    public static boolean CURRENT_RANDOM_MODE = false;

    public static Context mContext = null;

    public static String strTabStatusLeft = "Player";
    public static String strTabStatusRight = "Browser";

    public static Handler mMainHandler = null;

    public static boolean bBrowserViewShow = false;
    public static PlayerViewController mViewPlayer = null;
    public static Queue mViewQueue = null;
    public static PlaylistContainerFragment mViewPlaylist = null;
    public static BrowserContainerFragment mViewBrowser = null;
    public static Playto mViewPlayto = null;

    public static boolean BROWSERCONTENTNONULL = false;

    public static boolean bPlaytoViewShow;

    public static boolean bAppStart = false;

    public static ArrayList<Activity> arrActivityList = null;

    public boolean bPlaying;

    public ContentItem dataContent;

    public HttpServer mHttpServer;

    Button mTabPlayer;
    Button mTabPlayto = null;
    Button mTabQueue;
    Button mTabPlaylist;

    Button mTabBrowser;

    boolean bProgress;
    SeekBar sldVolume;
    Button btnMute;
    PlayerViewControllerService service = null;

    private WifiManager wifiManager = null;

    private WifiInfo wifiInfo = null;
    private WifiManager.WifiLock wifiLock = null;
    private WifiManager.MulticastLock wifiMultiLock = null;

    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;

    private ConnectivityManager connectManager = null;

    public int sldSeekPosition = 0;

    private View.OnClickListener clickStop = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clickStop();
        }
    };

    /**
     * Every UI* method posts to UIHandler instead of touching views, so it can be called from any
     * thread. The handler tells updates apart by what.
     */
    public void UISldSeekUpdate(Object obj) {
        Message msg = new Message();
        msg.what = 17;
        msg.obj = obj;
        UIHandler.sendMessage(msg);
    }

    /**
     * Modes -1 and 4 post only arg1 = -1, and mode 1 posts origin with itemclass. Any other mode
     * sets arg2 to 1 when obj carries the byte array and to 0 when it carries origin, so the
     * handler must check arg2 before casting obj.
     */
    public void UImetaInfoAlbumArtUpdate(int mode, int itemclass, String origin, byte[] obj) {
        if (mode == -1 || mode == 4) {
            Message msgAlbumArt = new Message();
            msgAlbumArt.what = 2;
            msgAlbumArt.arg1 = -1;
            UIHandler.sendMessage(msgAlbumArt);
        } else if (mode == 1) {
            Message msgAlbumArt = new Message();
            msgAlbumArt.what = 2;
            msgAlbumArt.arg1 = mode;
            msgAlbumArt.arg2 = itemclass;
            msgAlbumArt.obj = origin;
            UIHandler.sendMessage(msgAlbumArt);
        } else {
            if (obj == null) {
                Message msgAlbumArt = new Message();
                msgAlbumArt.what = 2;
                msgAlbumArt.obj = origin;
                msgAlbumArt.arg1 = mode;
                msgAlbumArt.arg2 = 0;
                UIHandler.sendMessage(msgAlbumArt);
            } else {
                Message msgAlbumArt = new Message();
                msgAlbumArt.what = 2;
                msgAlbumArt.obj = obj;
                msgAlbumArt.arg1 = mode;
                msgAlbumArt.arg2 = 1;
                UIHandler.sendMessage(msgAlbumArt);
            }
        }
    }

    public void UItimerUpdate(int arg1, int arg2) {
        Message msgTimer = new Message();
        msgTimer.what = 4;
        msgTimer.arg1 = arg1;
        msgTimer.arg2 = arg2;
        UIHandler.sendMessage(msgTimer);
    }

    public void UImetaInfoFormatUpdate(Object obj) {
        Message msgFormat = new Message();
        msgFormat.what = 3;
        msgFormat.obj = obj;
        UIHandler.sendMessage(msgFormat);
    }

    public void UIControlState(int arg1) {
        Message msgState = new Message();
        msgState.what = 5;
        msgState.arg1 = arg1;
        UIHandler.sendMessage(msgState);
    }

    public void UIRepeatUpdate(int arg1) {
        Message msgRepeat = new Message();
        msgRepeat.what = 21;
        msgRepeat.arg1 = arg1;
        UIHandler.sendMessage(msgRepeat);
    }

    public void UIRandomUpdate(int arg1) {
        Message msgRandom = new Message();
        msgRandom.what = 22;
        msgRandom.arg1 = arg1;
        UIHandler.sendMessage(msgRandom);
    }

    public void UIVolumeMute(int arg1) {
        Message msgMute = new Message();
        msgMute.what = 18;
        msgMute.arg1 = arg1;
        UIHandler.sendMessage(msgMute);
    }

    public void finishPlayer() {
        if (deviceManager.bLocalPlayer) {
            localAudioPlayer_resetPlayer();
        } else {
            if (McntJniController.avStop() == -1) {
            }
        }
    }

    public void startActivity() {
        bProgress = false;
        UIHandler.sendEmptyMessage(0);
    }

    public void stopActivity() {
        bProgress = true;
        UIHandler.sendEmptyMessage(0);
    }

    public void noticePopUpWithTitle(int notice, int message) {
        Message msg = new Message();
        msg.what = 19;
        msg.arg1 = notice;
        msg.arg2 = message;
        UIHandler.sendMessage(msg);
    }

    public void prevMedia(boolean bStart) {
        // Only the null check uses data. The posted message carries the queue entry at
        // mQueueManager.playIndex, so the two must point at the same item.
        ContentItem data = mViewQueue.prevItemWithRand(CURRENT_RANDOM_MODE);

        if (data == null) {
            clickStop();
        } else {
            Message msg = new Message();
            msg.what = 45056;
            msg.obj = mQueueManager.getQueueData().get(mQueueManager.playIndex);
            mMainHandler.sendMessage(msg);
        }
    }

    public void nextMedia(boolean bStart) {
        // As in prevMedia, the message carries the entry at mQueueManager.playIndex, not the
        // returned data.
        ContentItem data = mViewQueue.nextItemWithRand(CURRENT_RANDOM_MODE);

        if (data == null) {
            clickStop();
        }else{
            Message msg = new Message();
            msg.what = 45056;
            msg.obj = mQueueManager.getQueueData().get(mQueueManager.playIndex);
            mMainHandler.sendMessage(msg);
        }
    }

    /**
     * The whole body runs only while dataContent is set, so a second call is a no-op. The
     * streaming-end report reads dataContent and sldSeekPosition, so it must run before
     * dataContent is cleared below.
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
            // This blocks the calling thread for 50 ms after the seek timer stops and before the
            // player is told to stop.
            sleep(50);
            bPlaying = false;
            dataContent = null;
            if (deviceManager.bLocalPlayer) {
                localAudioPlayer_stop();
            } else {
                remoteAudioPlayer_stop();
            }
            // The display reset runs for both local and remote playback.
            localAudioPlayer_resetPlayer();
        }
    }

    /**
     * This puts the player display back to its empty state: no metadata, timer 0/0, no album art
     * or format, and control state 1.
     */
    public void localAudioPlayer_resetPlayer() {
        UImetaInfoUpdate(null);
        UItimerUpdate(0, 0);
        UImetaInfoAlbumArtUpdate(-1, -1, null, null);
        UImetaInfoFormatUpdate(null);
        UIControlState(1);
    }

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
     * An interrupt ends the wait early and is not rethrown.
     */
    public void sleep(int sleep) {
        try {
            Thread.sleep(sleep);
        } catch (InterruptedException e) {
        }
    }

    public void setVolumeUp() {
        // The new level is taken from the slider rather than the device, so the slider must show
        // the current volume. For example, progress 15 with max 15 stays at 15.
        int nVolume = sldVolume.getProgress();

        nVolume++;

        if (nVolume > sldVolume.getMax()) {
            nVolume = sldVolume.getMax();
        }
        if (deviceManager.bLocalPlayer) {
            localAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, nVolume, 0);
            UIsldVolumeUpdate(nVolume, sldVolume.getMax());
            // Only local playback clears mute when the level changes; the remote branch leaves
            // mute untouched.
            if(btnMute.isSelected()) {
                UIVolumeMute(0);
                localAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }
        } else {
            McntJniController.setVolume(nVolume);
            UIsldVolumeUpdate(nVolume, sldVolume.getMax());
        }
    }

    public void setVolumeDown() {
        int nVolume = sldVolume.getProgress();

        nVolume--;
        // Clamps at zero, so progress 0 gives -1, which becomes 0.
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

    /**
     * This finishes every registered activity but leaves them in arrActivityList.
     */
    public static void setupActivityFinish() {
        if (arrActivityList != null && arrActivityList.size() > 0) {
            for (int i = 0; i < arrActivityList.size(); i++) {
                arrActivityList.get(i).finish();
            }
        }
    }

    /**
     * Exactly one of the queue, playlist and browser fragments is left visible. Every switch also
     * sends 34 to the local folder handler while BROWSERCONTENTNONULL is set.
     */
    public void showFlagFragmentViewRight(int _tabid) {
        FragmentTransaction Ft = getSupportFragmentManager().beginTransaction();
        switch (_tabid) {
            case R.id.BottomTabBarBtnBrowser:
                strTabStatusRight = "Browser";
                mTabQueue.setSelected(false);
                mTabPlaylist.setSelected(false);
                mTabBrowser.setSelected(true);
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
                // The queue is refreshed before its fragment is shown.
                mViewQueue.getQueueStart();
                Ft.show(mViewQueue);
                Ft.hide(mViewPlaylist);
                Ft.hide(mViewBrowser);
                break;
            default:
                break;
        }
        // This commit does not throw after the state has been saved, but the tab change may be
        // lost if the activity is restored. An unknown tab id commits an empty transaction.
        Ft.commitAllowingStateLoss();
    }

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
                // Playto.mMainHandler is used without a null check, unlike the browser handlers.
                Playto.mMainHandler.sendEmptyMessage(0);
                Ft.hide(mViewPlayer);
                Ft.show(mViewPlayto);
                break;
            default:
                break;
        }
        Ft.commitAllowingStateLoss();
    }

    public AudioManager localAudioManager = null;

    public static Handler UIHandler = null;

    public static boolean bWifiLAN;

    /**
     * This returns false until setWifiConnection has set connectManager.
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

    @SuppressLint("InlinedApi")
    public void setWifiConnection() {

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();

        // Both locks are reference counted, so every call to this method adds one more hold. Each
        // acquire needs a matching release before the lock is actually freed.
        wifiLock = wifiManager.createWifiLock("wifilock");
        wifiLock.setReferenceCounted(true);
        wifiLock.acquire();

        wifiMultiLock = wifiManager.createMulticastLock("mcntApp");
        wifiMultiLock.setReferenceCounted(true);
        wifiMultiLock.acquire();

        connectManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            // The wake lock is only created here and never acquired.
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
                    // Math.random() lies in [0, 1), so this gives 10000..19999; for example,
                    // 0.4321 gives 4321 + 10000 = 14321. nPort starts at 0, so the first pass
                    // never repeats.
                    nRand = (int) (Math.random() * 10000) + 10000;
                } while (nPort == nRand);

                nPort = nRand;
                mHttpServer = new HttpServer();

                // If the server fails to start, strAndroidIp keeps whatever value it held before.
                if (mHttpServer.startServer(nPort) == true) {
                    deviceManager.strAndroidIp = mWidiWrapper.getLocalIpAddress();
                    strAddress = "http://" + mWidiWrapper.getLocalIpAddress() + ":"
                            + nPort + "/";
                }

                // With no usable address, this returns before the native engine is started or
                // restarted.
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

                // Unlike the Wi-Fi Direct path, a server start failure here does not return, and
                // the engine is still started below.
                if (mHttpServer.startServer(nPort) == true) {
                    deviceManager.strAndroidIp = getLocalIpAddress();

                    if (deviceManager.strAndroidIp.equals("N/A")) {
                        return;
                    } else {
                        strAddress = "http://" + getLocalIpAddress() + ":"
                                + nPort + "/";
                    }
                }
            }

            // The first run initialises and opens the native engine with its database in the app's
            // external files directory, and an open result of 0 means success. bAppStart is
            // cleared even when open fails, so every later call takes the restart path.
            if (bAppStart == true) {
                McntJniController.init();
                if (McntJniController.open(true, "com.torvovan", mContext.getExternalFilesDir(null).getPath() + "/mconnect.db") == 0) {
                    McntJniController.start();
                    McntJniController.enableEvent(true);

                    deviceManager.searchDevices();
                }
                bAppStart = false;
            } else {
                // A running engine is stopped first so the start, event enabling and device search
                // always begin from a stopped engine.
                if (McntJniController.isRunning()) {
                    McntJniController.stop();
                }

                McntJniController.start();
                McntJniController.enableEvent(true);
                McntJniController.searchDevice();
            }
        } else {
            // strAddress and strAndroidIp both become "N/A", which the Wi-Fi Direct branch above
            // also treats as having no address. The server is stopped, but mHttpServer keeps its
            // reference.
            DLog.d("MainActivity", " >> Wifi OFF");
            bWifiLAN = false;
            strAddress = "N/A";
            deviceManager.strAndroidIp = strAddress;
            if (mHttpServer != null) {
                mHttpServer.stopServer();
            }
        }
    }

    public static WifiDirectWrapper mWidiWrapper;
    public static String strAddress;
    public static int nPort;
    public static DeviceManager deviceManager;

}
