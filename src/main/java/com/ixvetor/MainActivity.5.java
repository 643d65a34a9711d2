package com.ixvetor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvovan.ContentItem;
import com.torvovan.DLog;
import com.torvovan.McntJniController;
import com.torvovan.PlayInfo;
import com.ixvetor.fragment.DynamicFragmentInterface;
import com.ixvetor.http.HttpFileHandler;
import com.ixvetor.http.HttpServer;
import com.ixvetor.manager.DeviceManager;
import com.ixvetor.player.MetaInfo;
import com.ixvetor.player.PlayerViewControllerService;

/**
 * Main screen activity that holds the player controls, the bottom tab bar and the playback start
 * logic. The fields marked static are shared by every instance of this class.
 */
@SuppressLint("ClickableViewAccessibility")
public class MainActivity extends FragmentActivity implements DynamicFragmentInterface, WifiDirectWrapper.IwifiDirectInterface {

    static public DeviceManager deviceManager;

    public static Typeface SYSTEM_FONT = null;
    public static int UI_PLAYMODE = 0;
    public static boolean CURRENT_RANDOM_MODE = false;

    LinearLayout viewControlSeek;

    Button btnRight, btnLeft, btnStop, btnPlay;

    Button btnDetailVol, btnMute;
    Button btnSeqRand, btnRepeat;
    Button btnViewControlSeekOpen;

    PlayInfo playInfo;

    TextView lbDurrTime, lbCurrTime;
    SeekBar sldSeek;

    TextView lbInfoFormat, lbInfoKbps, lbInfoKHz, lbInfoBit;

    SeekBar sldVolume;

    LinearLayout viewDetailVolumeController; // full volume
    FrameLayout viewDetailVolume;            // full volume
    ProgressBar sldDetailVol;                // full volume
    TextView lbDetailVol;                    // full volume
    Button mTabPlayer, mTabQueue, mTabPlaylist, mTabBrowser;

    public static final int setUIChangeNormalFull = 26202;

    public ContentItem dataContent;
    public int nRepeat;
    public boolean bPlaying;

    public static MetaInfo mMetaInfo = null;
    public AudioManager localAudioManager = null;

    ServiceConnection serviceConection = null;
    PlayerViewControllerService service = null;
    public HttpServer mHttpServer;
    private LinearLayout mLayoutNormal, mLayoutFull = null;

    public AlertDialog.Builder mAlertNoticeMessage = null;
    public AlertDialog.Builder AdClose = null;

    Button mTabPlayto = null;

    /**
     * Read when playback goes through the local server. When set, the stream URI is rebuilt from
     * the track's local URI through changeWifi.
     */
    public static boolean bWifiChange = false;

    private View.OnClickListener clickLeft = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            prevMedia(true);
        }
    };

    private View.OnClickListener clickStop = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clickStop();
        }
    };

    private View.OnClickListener clickRight = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            nextMedia(true);
        }
    };

    // cycles the repeat mode through 0, 1, 2
    private View.OnClickListener clickRepeat = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cycles through the values 0, 1 and 2 and wraps around, so 2 becomes 3 and then 0.
            nRepeat++;
            if (nRepeat > 2) {
                nRepeat = 0;
            }
            UIRepeatUpdate(nRepeat);
        }
    };

    private View.OnLongClickListener onTabLongListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Returns false, so the long press is not consumed and Android also delivers the
            // normal click to onTabListener when the finger is lifted.
            mMainHandler.sendEmptyMessage(8888);
            return false;
        }
    };

    public void initalizeApp() {

        mLayoutNormal = (LinearLayout) findViewById(R.id.layout_normal);
        mLayoutFull = (LinearLayout) findViewById(R.id.layout_full);

        // The normal and full layouts are looked up first, and then the stored play mode is
        // applied.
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
        // The browser tab is the only tab with a long-press action.
        mTabBrowser.setOnLongClickListener(onTabLongListener);

        mTabPlayto.setOnClickListener(onTabListener);

        // The screen starts with the player on the left and the browser on the right.
        showFlagFragmentViewLeft(R.id.BottomTabBarBtnPlayer);
        showFlagFragmentViewRight(R.id.BottomTabBarBtnBrowser);
        mAlertNoticeMessage = new AlertDialog.Builder(this);
        AdClose = new AlertDialog.Builder(this);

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

    public void initControlVol() {

        sldVolume = (SeekBar) findViewById(R.id.seekVolume_local);
        btnMute = (Button) findViewById(R.id.btn_player_volume_minus_local);
        btnDetailVol = (Button) findViewById(R.id.btn_player_volume_plus_local);

        btnMute.setOnClickListener(clickMute);
        btnDetailVol.setOnClickListener(clickDetailVol);

        sldVolume.setOnSeekBarChangeListener(sliderVolumeRelease);

        // A local player reads the music stream volume from AudioManager. A renderer gets its
        // volume and maximum through JNI. This needs deviceManager and localAudioManager to be set
        // already.
        if (deviceManager.bLocalPlayer) {
            UIsldVolumeUpdate(localAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC), localAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        } else {

            int nTmpMaxVolume = McntJniController.getMaxVolume();
            int nTmpVolume = McntJniController.getVolume();
            UIsldVolumeUpdate(nTmpVolume, nTmpMaxVolume);
        }

    }

    public void initSeekBar() {

        viewControlSeek = (LinearLayout) findViewById(R.id.layout_playseekbar);
        btnViewControlSeekOpen = (Button) findViewById(R.id.btn_playseekbaronoff);
        btnViewControlSeekOpen.setOnClickListener(clickViewPlaySeekBar);
        // The shown or hidden state of the seek bar is stored under this key. The default of true
        // means the bar is visible the first time.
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

        // The boolean random mode becomes the 1 or 0 that UIRandomUpdate expects.
        if (CURRENT_RANDOM_MODE) {

            UIRandomUpdate(1);

        } else {
            UIRandomUpdate(0);
        }

    }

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
     * A connection is created only when none is passed in. The field service is given a new
     * instance only when the argument is null.
     */
    public void initService(ServiceConnection _serviceconnection, PlayerViewControllerService _service) {

        if (_serviceconnection == null) {

            startService();
        }

        if (_service == null) {
            service = new PlayerViewControllerService();
        }
    }

    public void startService() {

        serviceConection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clears the field, so later calls to service.play depend on it being set again.
                service = null;
            }

            // Inside this callback the name service refers to the IBinder parameter and hides the
            // field.
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {

                // cast the IBinder and get the service instance
                PlayerViewControllerService.PlayerViewControllerBinderService binder = (PlayerViewControllerService.PlayerViewControllerBinderService) service;
                binder.getService();
            }

        };
    }

    public void startPlayer(ContentItem data) {

        dataContent = data;
        startDevicePlayer(true);
    }

    /**
     * The seek timer stops before the null check, so even a call with no content stops it.
     */
    public void startDevicePlayer(boolean bPlay) {

        stopSeekTimer();

        if (dataContent == null) {
            return;
        }

        // bPlaying is set before startActivity and finishPlayer run.
        bPlaying = bPlay;
        startActivity();
        finishPlayer();

        playInfo = new PlayInfo();

        // The title, time and format are reset before the branch, so a branch that returns early
        // leaves a blank display.
        UImetaInfoUpdate(dataContent);
        UItimerUpdate(0, 0);
        UImetaInfoFormatUpdate(null);

        // Local mode 1 uses the local server path. Every other value counts as a remote server.
        if (dataContent.getLocalMode() == 1) { // SERVER LOCAL

            playingLocalServer();

        } else { // SERVER REMOTE

            playingRemoteServer();

        }


    }

    public void playingLocalServer() {

        // Only item classes 7, 8 and 9 are played. On this path any other class does nothing.
        if (dataContent.getItemClass() == 8
                || dataContent.getItemClass() == 9
                || dataContent.getItemClass() == 7) {

            if (deviceManager.bLocalPlayer) { // LOCAL
                playingLocalPlayerWithServer();
            } else { // RENDERER

                UImetaInfoAlbumArtUpdate(dataContent.getLocalMode(), dataContent.getItemClass(), dataContent.getAlbumArt(), null);

                // Needs mMetaInfo to be set with strings that are not null, because equals is
                // called on each getter result.
                if (mMetaInfo.getTrackSampleRate().equals("")) {

                    UImetaInfoFormatUpdate(null);

                    // The match is case-sensitive and covers only the exact upper and lower
                    // spellings. A track with no sample rate shows nothing unless its format is
                    // one of these.
                    if (mMetaInfo.getTrackFormat().equals("DSF")
                            || mMetaInfo.getTrackFormat().equals("dsf")
                            || mMetaInfo.getTrackFormat().equals("dff")
                            || mMetaInfo.getTrackFormat().equals("DFF")) {

                        // The format slots are 0 for format, 1 for bit rate, 2 for sample rate and
                        // 3 for kbps. Here only the format is filled in.
                        String[] metaFormat = new String[4];
                        metaFormat[0] = mMetaInfo.getTrackFormat();
                        metaFormat[1] = "";
                        metaFormat[2] = "";
                        metaFormat[3] = "";

                        UImetaInfoFormatUpdate(metaFormat);
                    }

                } else {

                    // If a sample rate is known but the bit rate is empty, only slot 2 is shown
                    // and the other three stay empty.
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

                // The item that plays is built from mMetaInfo, not from dataContent. The display
                // above still shows dataContent.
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
                // The album art URI is filled from the same getter as the album art.
                item.setAlbumArtUri(mMetaInfo.getTrackAlbumArt());
                item.setSize(mMetaInfo.getTrackSize());
                item.setDuration(mMetaInfo.getTrackDuration());
                item.setOriginalTrackNumber(mMetaInfo.getTrackOriginalTrackNumber());
                item.setPublisher(mMetaInfo.getTrackPublisher());
                item.setDate(mMetaInfo.getTrackDate());
                item.setDescription(mMetaInfo.getTrackDescription());

                item.setURI(mMetaInfo.getTrackURI());

                DLog.d("MainActivity", "streaming URL 1 : " + item.getURI());

                // When the Wi-Fi flag is set, the logged track URI is replaced with one built from
                // the local URI.
                if (bWifiChange) {
                    item.setURI(changeWifi(mMetaInfo.getTrackLocalURI()));
                }

                DLog.d("MainActivity", "streaming URL 2 : " + item.getURI());

                item.setContentUdn(mMetaInfo.getTrackContentUDN()); // content_udn

                // Local server playback always turns the proxy off.
                HttpFileHandler.setProxyMode(item.getLocalMode(), item.getItemClass(), false, false, null);

                Intent inService = new Intent().setAction("com.ixvetor.player.PlayerViewControllerService");
                // Setting the package makes the service intent explicit, which Android 5.0 and
                // later require for startService.
                inService.setPackage("com.ixvetor");
                startService(inService);

                // service must not be null at this point. initService is what creates it.
                service.play(item);

            }
        }
    }

    public void playingRemoteServer() {

        if (dataContent.getItemClass() == 8
                || dataContent.getItemClass() == 9
                || dataContent.getItemClass() == 7) {

            if (deviceManager.bLocalPlayer) { // LOCAL

                playingLocalPlayerWithServer();

            } else { // RENDERER

                // For a remote server the album art comes from the metadata's local art and art
                // URI, not from dataContent.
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

                // Local modes 6 and 7 are fetched through the proxy from a local path named by the
                // item id and the format. For example, id 42 with format flac gives the name
                // "42.flac".
                if ((item.getLocalMode() == 6) || (item.getLocalMode() == 7)) {

                    // This compares against the literal text "null", not a null reference. On a
                    // match, playback stops and the method returns before the proxy is set or the
                    // service starts.
                    if (item.getURI().equals("null")) {
                        // "This file is invalid location !!!" Pop UP Message.
                        stopActivity();
                        noticePopUpWithTitle(R.string.notice, R.string.invalid_file_location);
                        return;
                    }

                    item.setURI(getPath(item.getLocalMode(), item.getId() + "." + mMetaInfo.getTrackFormat()));
                    // Proxy with the first flag on and the second off. The original track URI is
                    // passed as the source.
                    HttpFileHandler.setProxyMode(item.getLocalMode(), item.getItemClass(), true, false, mMetaInfo.getTrackURI());

                } else if (item.getLocalMode() == 4) {

                    // Mode 4 is proxied under a path named by the title, with both flags on.
                    item.setURI(getPath(item.getLocalMode(), item.getTitle()));
                    HttpFileHandler.setProxyMode(item.getLocalMode(), item.getItemClass(), true, true, mMetaInfo.getTrackURI());

                } else if (item.getLocalMode() == 5) {

                    // In mode 5 the URI stays unproxied only when the manufacturer is known, the
                    // format is given, the manufacturer string matches below and the format is MP3
                    // in either case. Every other combination goes through the proxied title path.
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

                    // All other local modes keep the original URI and turn the proxy off.
                    HttpFileHandler.setProxyMode(item.getLocalMode(), item.getItemClass(), false, false, null);

                }

                // This is the same explicit service start as on the local server path.
                Intent inService = new Intent().setAction("com.ixvetor.player.PlayerViewControllerService");
                inService.setPackage("com.ixvetor");
                startService(inService);

                service.play(item);

            }
        } else {
            // On the remote path, item classes other than 7, 8 and 9 only write an empty log line.
            DLog.s("");
        }

    }

}
