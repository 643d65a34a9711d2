/*
 * Plays queue items on the device through an Android MediaPlayer and drives the bottom control bar
 * that MainActivity shares, along with this fragment's title, artist, album and artwork views.
 * playMusic picks the item from QueueFragment.m_arrQueueList by MainActivity.playIndex, going
 * through MainActivity.arrShuffle when shuffle is on. It releases the previous player, fills the
 * display through setMusicInfo and prepares a new player asynchronously. onPrepared starts a 500
 * ms polling loop that moves the seek bar and time labels, applies a pending seek, then starts or
 * stays paused. The completion listener and the buttons move playIndex according to MainActivity's
 * repeat and shuffle state. The static isStop and bPlaying flags, together with MainActivity's
 * static fields, carry the player state between these methods.
 */
package com.ixvetor.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.torvovan.FADecInfo;
import com.torvovan.FADecoderJni;
import com.torvovan.FAMetaInfo;
import com.torvovan.FAPlayer;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.activity.DeviceInfoActivity;
import com.ixvetor.dialog.CustomOneLoadingDialog;
import com.ixvetor.imagedownloader.ImageLoader;
import com.ixvetor.localserver.LocalServer_Util;
import com.ixvetor.util.ServerCheckUtil;

import java.io.IOException;

import org.apache.commons.validator.routines.UrlValidator;

/**
 * Local-player screen, shown as a fragment inside MainActivity, which it reaches through
 * getActivity() and static fields.
 */
public class PlayerFragment extends BaseFragment {
    public static final String TAG = "PlayerFragment";

    /**
     * The queue item now loaded. playMusic sets it, and setMusicInfo reads its URI, tags and
     * artwork.
     */
    ContentItem mContent = null;

    TextView mTxtTitle;
    TextView mTxtAlbum;
    TextView mTxtArtist;

    ImageView mImgAlbumart;

    /**
     * Mute toggle state. The mute button flips it, and raising the volume above 0 through the seek
     * bar or the dial clears it.
     */
    boolean bMute = false;

    /**
     * Receives the last progress value written by the volume seek bar.
     */
    int streamType = 0;
    int MAX_VOLUME = 100;

    AudioManager audioManager;

    /**
     * X position where the volume dial drag last changed the volume. It is reset to 0 on finger
     * up.
     */
    float fVolPointX;
    /**
     * Horizontal pixels a drag must pass before the dial changes the volume by one step.
     */
    float fVolDialSense = 30;

    boolean bSeeting = false;

    /**
     * Set by the stop button. While true, the play button calls playMusic instead of playPause,
     * and stopMusic also clears the display through setStopSetMusicInfo.
     */
    public static boolean isStop = false;

    MainActivity actMain;

    MediaPlayer mMediaPlayer;

    /**
     * Whether the next prepared track should start playing. onPrepared reads it, and playPause and
     * the stop paths update it.
     */
    public static boolean bPlaying = false;

    TextView mTxtDeviceName;
    CustomOneLoadingDialog progDlgMessage = null;
    Button mInfo;
    Button mBtnPlayerFull;
    ImageLoader imageLoader;
    Handler mHandler;

    /**
     * Position in seconds to seek to once the next track is prepared. onPrepared consumes it and
     * resets it to 0.
     */
    public int nSeek;
    /**
     * Current playback position in whole seconds, refreshed by every poll. For example, 75500 ms
     * becomes 75.
     */
    public int nSeekTime;

    /**
     * Polling runnable created in onHandler. It stays null until the first track is prepared, and
     * stopMusic removes it from mHandler.
     */
    Runnable runSeek;

    /**
     * Checks that a server URI can be reached. playMusic replaces it with a new checker for each
     * networked track.
     */
    ServerCheckUtil mServerCheckUtil;
    /**
     * Receives the checker's completion message on the thread that created it.
     */
    private Handler m_serverCheckHandler;

    /**
     * Holders the native decoder fills: decInfo with stream parameters and metaInfo with tag data
     * and embedded artwork.
     */
    public FAPlayer mFaPlayer = null;
    public FAMetaInfo metaInfo = null;
    public FADecInfo decInfo = null;

    /**
     * Progress value the mute button applies to the volume seek bar. It starts at 0.
     */
    public static int mMuteVolumeON = 0;
    /**
     * Last stream volume set outside mute. Unmuting restores it, and playinit, the seek bar
     * release and the volume dial keep it current.
     */
    public static int mMuteVolumeOFF = 0;

    /**
     * Creates the decoder holders before anything can call setMusicInfo. It then inflates the
     * layout, sets a placeholder image and calls playinit so the shared bottom bar routes its
     * events here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        decInfo = new FADecInfo();
        metaInfo = new FAMetaInfo();
        mFaPlayer = new FAPlayer();

        m_viewGroupMain = (ViewGroup) inflater.inflate(R.layout.fragment_player, container, false);

        mImgAlbumart = (ImageView) m_viewGroupMain.findViewById(R.id.imgAlbumArt);
        mTxtTitle = (TextView) m_viewGroupMain.findViewById(R.id.txt_Title);
        mTxtAlbum = (TextView) m_viewGroupMain.findViewById(R.id.txt_Album);
        mTxtArtist = (TextView) m_viewGroupMain.findViewById(R.id.txt_Artist);

        mTxtDeviceName = (TextView) m_viewGroupMain.findViewById(R.id.player_txt_device);

        mBtnPlayerFull = (Button) m_viewGroupMain.findViewById(R.id.btn_player_full);

        mInfo = (Button) m_viewGroupMain.findViewById(R.id.btn_player_info);

        actMain = (MainActivity) getActivity();
        progDlgMessage = new CustomOneLoadingDialog(getActivity());

        imageLoader = new ImageLoader(getActivity());

        mServerCheckUtil = new ServerCheckUtil();

        mImgAlbumart.setImageResource(R.drawable.img_albumart_no);

        imageLoader = new ImageLoader(getActivity());
        mTxtDeviceName.setText("Local Player : " + android.os.Build.MODEL);

        mInfo.setOnClickListener(onClickListener);

        mBtnPlayerFull.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the full-player button to MainActivity's static handler as message code 1.
                MainActivity.mInitHandler.sendEmptyMessage(1);
            }
        });

        playinit();

        return m_viewGroupMain;
    }

    /**
     * Wires the shared bottom bar to this fragment. It needs an attached activity and only prints
     * a line when there is none. It runs from onCreateView and again from setLocalPlayInit, so the
     * listeners are attached again each time.
     */
    public void playinit() {
        if (getActivity() == null) {
            System.out.println("##### INIT!!! ");
        } else {


            MainActivity.m_viewBottomMain.init(getActivity());

            MainActivity.m_viewBottomMain.mPlayingSeekBar.setOnSeekBarChangeListener(mOnSeek);

            audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            // Requests long-term focus on the music stream. The focus listener ignores every
            // change.
            audioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

            final int AMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            final int AVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            // Both volume bars use the stream's own range, so progress equals the stream volume
            // index. With a max of 15, progress runs from 0 to 15.
            MainActivity.m_viewBottomMain.mVolumeSettingBar.setMax(AMax);
            MainActivity.m_viewBottomMain.mVolumeSeekBar.setMax(AMax);

            mMuteVolumeOFF = AVol;

            MainActivity.m_viewBottomMain.mVolumeSeekBar.setProgress(mMuteVolumeOFF);

            // Every progress change writes the stream volume, including setProgress calls from
            // code, because fromUser is not checked. The mute button and getVolumeUp/Down change
            // the real volume this way.
            MainActivity.m_viewBottomMain.mVolumeSeekBar.setOnSeekBarChangeListener(
                    new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            // Reads back the volume the system actually applied, so the value
                            // restored on unmute matches the stream.
                            int AVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            mMuteVolumeOFF = AVol;

                            // Releasing the bar at 0 leaves the mute state unchanged. Only a
                            // volume above 0 clears it.
                            if (mMuteVolumeOFF > 0) {
                                MainActivity.m_viewBottomMain.mBtnVolumeMute.setSelected(false);
                                bMute = false;
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                            streamType = progress;
                        }
                    });

            MainActivity.m_viewBottomMain.mTxtVolume.setText(String.valueOf(mMuteVolumeOFF));

            MainActivity.m_viewBottomMain.mTxtVolume.setOnClickListener(mClickListener);
            // The dial takes raw touches to step the volume by horizontal drags. See
            // onTouchListener.
            MainActivity.m_viewBottomMain.mlayout_volume_dia.setOnTouchListener(onTouchListener);

            MainActivity.m_viewBottomMain.mBtnRepeate.setOnClickListener(mClickListener);
            MainActivity.m_viewBottomMain.mBtnPlay.setOnClickListener(mClickListener);
            MainActivity.m_viewBottomMain.mBtnPrev.setOnClickListener(mClickListener);
            MainActivity.m_viewBottomMain.mBtnNext.setOnClickListener(mClickListener);
            MainActivity.m_viewBottomMain.mBtnStop.setOnClickListener(mClickListener);
            MainActivity.m_viewBottomMain.mBtnRandom.setOnClickListener(mClickListener);
            MainActivity.m_viewBottomMain.mBtnVolumeContol.setOnClickListener(mClickListener);
            MainActivity.m_viewBottomMain.mBtnVolumeMute.setOnClickListener(mClickListener);

            MainActivity.m_viewBottomMain.mlayout_volume.setOnClickListener(mClickListener);
            MainActivity.m_viewBottomMain.mlayout_volume_dia.setOnClickListener(mClickListener);
            MainActivity.m_viewBottomMain.mlayout_volume_progress.setOnClickListener(mClickListener);
        }
    }

    /**
     * Requests audio focus again and resets both volume bar maximums to the stream's max. It does
     * not change progress or listeners.
     */
    public void volumeSetUp() {
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        //최대 볼륨
        int AMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        //현재 볼륨
        int AVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        MainActivity.m_viewBottomMain.mVolumeSettingBar.setMax(AMax);
        MainActivity.m_viewBottomMain.mVolumeSeekBar.setMax(AMax);
    }

    /**
     * Sets the shuffle and repeat button images from MainActivity's stored state. A repeat mode
     * outside 0 to 2 leaves the repeat image as it is.
     */
    public void setModeInit() {
        //set repeate, ranodom
        MainActivity.m_viewBottomMain.mBtnRandom.setBackgroundResource(MainActivity.isShuffle ? R.drawable.btn_player_random_on : R.drawable.btn_player_random_off);

        switch (MainActivity.CURRENT_REPEAT_MODE) {
            case 0:
                MainActivity.m_viewBottomMain.mBtnRepeate.setBackgroundResource(R.drawable.btn_player_repeat);
                break;

            case 1:
                MainActivity.m_viewBottomMain.mBtnRepeate.setBackgroundResource(R.drawable.btn_player_repeatone);
                break;

            case 2:
                MainActivity.m_viewBottomMain.mBtnRepeate.setBackgroundResource(R.drawable.btn_player_repeatall);
                break;
        }
    }

    /**
     * Resumes local playback from saved state. seekTime is in seconds, so 75 seeks to 75000 ms
     * once the track is prepared. Nothing plays unless a queue exists and playIndex is not -1. A
     * stopped state only clears the display, and otherwise playMusic runs with isPlay deciding
     * start or pause.
     */
    public void setLocalPlayInit(String devicename, int seekTime, boolean isPlay, boolean bisStop) {
        playinit();
        volumeSetUp();
        setModeInit();

        nSeek = seekTime;
        isStop = bisStop;

        if (MainActivity.playIndex != -1 && QueueFragment.m_arrQueueList != null) {
            if (bisStop) {
                setStopSetMusicInfo();
            } else {
                playMusic(isPlay);
            }
        }
    }

    public void setInit() {
        MainActivity.m_viewBottomMain.init(getActivity());
    }

    /**
     * Releases the player and the polling loop, then gives up audio focus before the framework
     * destroy. audioManager is set only by playinit or volumeSetUp.
     */
    public void onDestory() {
        stopMusic();
        audioManager.abandonAudioFocus(mAudioFocusListener);

        super.onDestroy();
    }

    @Override
    public void onDestroy() {
        // The framework callback forwards to onDestory, which calls super.onDestroy itself.
        onDestory();
    }

    /**
     * Loads and prepares the item at MainActivity.playIndex. bPlay is kept in bPlaying so
     * onPrepared can later start the track or leave it paused. Preparation is asynchronous, so
     * this method returns before playback begins.
     */
    public void playMusic(Boolean bPlay) {
        // Marks the local device as the active player. The info button passes this value to
        // DeviceInfoActivity.
        MainActivity.PlayerDevice = 1;

        setInit();
        progDlgMessage.show();
        progDlgMessage.setCanceledOnTouchOutside(false);

        // Releases any previous player and its polling before a new one is created, so only one
        // MediaPlayer exists at a time.
        stopMusic();

        isStop = false;

        bPlaying = bPlay;

        // With shuffle on, playIndex is a position in arrShuffle, which holds queue indexes. For
        // example, playIndex 2 with arrShuffle [4,0,3,1,2] loads queue item 3.
        if (MainActivity.isShuffle) {
            int nNewIndex = MainActivity.arrShuffle.get(MainActivity.playIndex);
            mContent = QueueFragment.m_arrQueueList.get(nNewIndex);

            actMain.mFlagQueue.m_adapter.notifyDataSetChanged();
        } else {
            mContent = QueueFragment.m_arrQueueList.get(MainActivity.playIndex);
            actMain.mFlagQueue.m_adapter.notifyDataSetChanged();
        }

        // With a null or empty URI nothing is prepared. The loading dialog is dismissed and an
        // error is logged.
        if (mContent.getURI() != null && !mContent.getURI().equals("")) {
            // Items with local mode 1 and items whose artist is "DropBox" or "SkyDrive" skip the
            // server check. Every branch sets bLocalServerPlaying to false.
            if (mContent.getLocalMode() == 1) {
                MainActivity.bLocalServerPlaying = false;
            } else {
                if (mContent.getArtist().equals("DropBox") || mContent.getArtist().equals("SkyDrive")) {
                    MainActivity.bLocalServerPlaying = false;
                } else {
                    MainActivity.bLocalServerPlaying = false;

                    //check localserver Check
                    m_serverCheckHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (!mServerCheckUtil.getCheckResult()) {
                                stopMusic();
                            }

                            progDlgMessage.dismiss();
                        }
                    };

                    // The handler reads mServerCheckUtil when its message arrives, so it sees
                    // whatever checker the field holds at that moment.
                    mServerCheckUtil = new ServerCheckUtil(getActivity(), m_serverCheckHandler,
                            mContent.getURI());
                    mServerCheckUtil.start();
                }
            }

            // setMusicInfo dismisses the loading dialog as its first step, so the dialog closes
            // before preparation finishes.
            setMusicInfo();

            mMediaPlayer = new MediaPlayer();

            // Playback errors release the player through stopMusic and show a notice. Returning
            // false tells MediaPlayer the error was not handled here.
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    if (progDlgMessage.isShowing()) progDlgMessage.dismiss();

                    stopMusic();

                    setTitleMessageDialog("Notice", "File format not supported.");

                    return false;
                }
            });

            // Runs once the new player is ready. It starts the polling loop and applies any
            // pending seek. The completion listener is attached only here, so it is never set on a
            // player that failed to prepare.
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    onHandler();

                    if (nSeek > 0) {
                        // nSeek holds seconds and seekTo takes milliseconds, so 75 becomes 75000.
                        // It is reset so later tracks start from the beginning.
                        mMediaPlayer.seekTo(nSeek * 1000);
                        nSeek = 0;
                    }

                    // bPlaying decides whether the prepared track starts or stays paused with
                    // the play icon shown.
                    if (bPlaying) { //재생일때
                        mMediaPlayer.start();

                        MainActivity.m_viewBottomMain.mBtnPlay.setBackgroundResource(R.drawable.selector_play_control_pause_btn);

                        bPlaying = true;
                    } else {        //일시정지
                        MainActivity.m_viewBottomMain.mBtnPlay.setBackgroundResource(R.drawable.selector_play_control_play_btn);
                        bPlaying = false;
                    }

                    mMediaPlayer.setOnCompletionListener(mOnComplete);
                }
            });

            try {
                // prepareAsync returns at once. Success arrives in onPrepared and failure in
                // onError. Any exception thrown synchronously leads to the same notice through
                // onSourceError.
                mMediaPlayer.setDataSource(mContent.getURI());
                mMediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                onSourceError();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                onSourceError();
            } catch (Exception e) {
                onSourceError();
            }
        } else {
            // With a null or empty URI no player is created, so the track shows as stopped.
            progDlgMessage.dismiss();
            Log.e("Player", "error");
        }
    }

    /**
     * Handles a failure to set the source or start preparation the same way as the player's error
     * listener: close the dialog, release the player, show a notice.
     */
    private void onSourceError() {
        if (progDlgMessage.isShowing()) progDlgMessage.dismiss();

        stopMusic();

        setTitleMessageDialog("Notice", "File format not supported.");
    }

    /**
     * Fills the title, album, artist, format and artwork views for mContent. The native decoder's
     * stream data fills bit depth, kHz and kbps when its load succeeds. Otherwise only the format
     * label, derived from the URI, is shown. Nothing is done while the queue list is null.
     */
    public void setMusicInfo() {
        progDlgMessage.dismiss();

        if (QueueFragment.m_arrQueueList != null) {
            actMain.mFlagQueue.m_adapter.notifyDataSetChanged();

            actMain.mFlagPlayerFull.init(MainActivity.PLAYERSTATE_LOCALPLAYER, "Local Player : " + android.os.Build.MODEL);

            //set page
            mTxtTitle.setText(mContent.getTitle());
            mTxtAlbum.setText(mContent.getAlbum());
            mTxtArtist.setText(mContent.getArtist());

            String strExtName = "";

            // The decoder is opened here and closed at the end of this method. Every call goes
            // between those two steps.
            FADecoderJni.init();

            int nRet = FADecoderJni.loadFile(mContent.getURI());

            // A return of 0 from loadFile means decInfo can be read. Any other value takes the
            // branch that shows format only.
            if (nRet == 0) {
                FADecoderJni.getDecInfo(decInfo);
                // Takes the text after the last '.', or the whole URI if there is no dot.
                // "song.flac?x=1" gives "flac?x=1", which matches ".*flac.*" and shows FLAC. Mixed
                // case such as "Mp3" matches nothing and shows an empty label.
                strExtName = mContent.getURI().substring(mContent.getURI().lastIndexOf(".") + 1);

                if (strExtName.matches(".*mp3.*") || strExtName.matches(".*MP3.*")) {
                    strExtName = "MP3";
                } else if (strExtName.matches(".*wma.*") || strExtName.matches(".*WMA.*")) {
                    strExtName = "WMA";
                } else if (strExtName.matches(".*m4a.*") || strExtName.matches(".*M4A.*")) {
                    strExtName = "M4A";
                } else if (strExtName.matches(".*m4p.*") || strExtName.matches(".*M4P.*")) {
                    strExtName = "M4P";
                } else if (strExtName.matches(".*flac.*") || strExtName.matches(".*FLAC.*")) {
                    strExtName = "FLAC";
                } else if (strExtName.matches(".*wav.*") || strExtName.matches(".*WAV.*")) {
                    strExtName = "WAV";
                } else if (strExtName.matches(".*m4b.*") || strExtName.matches(".*M4B.*")) {
                    strExtName = "M4B";
                } else if (strExtName.matches(".*aac.*") || strExtName.matches(".*AAC.*")) {
                    strExtName = "AAC";
                } else if (strExtName.matches(".*aif.*") || strExtName.matches(".*AIF.*")) {
                    strExtName = "AIF";
                } else if (strExtName.matches(".*ogg.*") || strExtName.matches(".*OGG.*")) {
                    strExtName = "OGG";
                } else
                    strExtName = "";

                // Converts the sampling rate from Hz to kHz as a double: 44100 shows "44.1 kHz"
                // and 48000 shows "48.0 kHz".
                String szBit = Integer.toString(decInfo.getSamplingRate());
                double nHZ = Double.parseDouble(szBit) / 1000;

                MainActivity.m_viewBottomMain.mTxtformat.setText(strExtName);
                MainActivity.m_viewBottomMain.mTxtbit.setText(decInfo.getSamplingBit() + " bit");
                MainActivity.m_viewBottomMain.mTxtkhz.setText(nHZ + " kHz");
                // Integer division truncates the bitrate: 320000 shows 320 kbps and 1411200 shows
                // 1411 kbps.
                MainActivity.m_viewBottomMain.mTxtkbps.setText((decInfo.getBitrate() / 1000) + " kbps");

                if (mContent.getLocalMode() == 1) {
                    if (mContent.getAlbumArt() != null && !mContent.getAlbumArt().equals("")) {
                        // For local items the album art field must hold a numeric id. A
                        // non-numeric value throws NumberFormatException. The artwork is requested
                        // at 600 by 600, and a null result falls back to the placeholder.
                        Bitmap bmpImg = LocalServer_Util.getArtworkQuick(getActivity(), Integer.parseInt(mContent.getAlbumArt()), 600, 600);

                        if (bmpImg == null)
                            mImgAlbumart.setImageResource(R.drawable.img_albumart_no);
                        else
                            mImgAlbumart.setImageBitmap(bmpImg);
                    } else {
                        mImgAlbumart.setImageResource(R.drawable.img_albumart_no);
                    }
                } else {

                    // A nonzero return means no tag data was read, so only the item's album art
                    // URL can supply an image.
                    int nRet1 = FADecoderJni.getAudioInfo(mContent.getURI(), metaInfo);

                    if (nRet1 != 0) {
                        String[] schemes = {"http", "https"};
                        UrlValidator urlValidator = new UrlValidator(schemes);

                        if (urlValidator.isValid(mContent.getAlbumArt())) {
                            imageLoader.DisplayImage(mContent.getAlbumArt(), mImgAlbumart);
                        } else {
                            mImgAlbumart.setImageResource(R.drawable.img_albumart_no);
                        }
                    } else {
                        // When there are no embedded bytes, nothing is set here, so the view keeps
                        // the placeholder that stopMusic put there at the start of playMusic.
                        byte[] artworkImage = metaInfo.getArtWorkData();

                        if (artworkImage != null) {
                            // decodeByteArray returns null for bytes that are not a decodable
                            // image. The code then falls back to the URL.
                            Bitmap bitmap = BitmapFactory.decodeByteArray(artworkImage, 0, artworkImage.length);

                            if (bitmap != null) {
                                mImgAlbumart.setImageBitmap(bitmap);
                            } else {
                                String[] schemes = {"http", "https"};
                                UrlValidator urlValidator = new UrlValidator(schemes);

                                if (urlValidator.isValid(mContent.getAlbumArt())) {
                                    imageLoader.DisplayImage(mContent.getAlbumArt(), mImgAlbumart);
                                } else {
                                    mImgAlbumart.setImageResource(R.drawable.img_albumart_no);
                                }
                            }
                        }
                    }
                }
            } else {
                // The decoder could not load the file. The same extension mapping runs, and the
                // stream statistics stay blank.
                strExtName = mContent.getURI().substring(mContent.getURI().lastIndexOf(".") + 1);

                if (strExtName.matches(".*mp3.*") || strExtName.matches(".*MP3.*")) {
                    strExtName = "MP3";
                } else if (strExtName.matches(".*wma.*") || strExtName.matches(".*WMA.*")) {
                    strExtName = "WMA";
                } else if (strExtName.matches(".*m4a.*") || strExtName.matches(".*M4A.*")) {
                    strExtName = "M4A";
                } else if (strExtName.matches(".*m4p.*") || strExtName.matches(".*M4P.*")) {
                    strExtName = "M4P";
                } else if (strExtName.matches(".*flac.*") || strExtName.matches(".*FLAC.*")) {
                    strExtName = "FLAC";
                } else if (strExtName.matches(".*wav.*") || strExtName.matches(".*WAV.*")) {
                    strExtName = "WAV";
                } else if (strExtName.matches(".*m4b.*") || strExtName.matches(".*M4B.*")) {
                    strExtName = "M4B";
                } else if (strExtName.matches(".*aac.*") || strExtName.matches(".*AAC.*")) {
                    strExtName = "AAC";
                } else if (strExtName.matches(".*aif.*") || strExtName.matches(".*AIF.*")) {
                    strExtName = "AIF";
                } else if (strExtName.matches(".*ogg.*") || strExtName.matches(".*OGG.*")) {
                    strExtName = "OGG";
                } else
                    strExtName = "";

                MainActivity.m_viewBottomMain.mTxtformat.setText(strExtName);
                MainActivity.m_viewBottomMain.mTxtbit.setText("");
                MainActivity.m_viewBottomMain.mTxtkhz.setText("");
                MainActivity.m_viewBottomMain.mTxtkbps.setText("");

                if (mContent.getLocalMode() == 1) {
                    if (mContent.getAlbumArt() != null && !mContent.getAlbumArt().equals("")) {
                        Bitmap bmpImg = LocalServer_Util.getArtworkQuick(getActivity(), Integer.parseInt(mContent.getAlbumArt()), 600, 600);

                        if (bmpImg == null)
                            mImgAlbumart.setImageResource(R.drawable.img_albumart_no);
                        else
                            mImgAlbumart.setImageBitmap(bmpImg);
                    } else {
                        mImgAlbumart.setImageResource(R.drawable.img_albumart_no);
                    }
                } else {
                    // Only http and https URLs are loaded. A null or malformed album art value
                    // fails validation and shows the placeholder.
                    String[] schemes = {"http", "https"};
                    UrlValidator urlValidator = new UrlValidator(schemes);

                    if (urlValidator.isValid(mContent.getAlbumArt())) {
                        imageLoader.DisplayImage(mContent.getAlbumArt(), mImgAlbumart);
                    } else {
                        mImgAlbumart.setImageResource(R.drawable.img_albumart_no);
                    }
                }
            }

            FADecoderJni.close();
        }
    }

    /**
     * Clears the display for a stopped state and clears bPlaying. setLocalPlayInit uses it, and so
     * does stopMusic when isStop is set.
     */
    public void setStopSetMusicInfo() {
        actMain.mFlagPlayerFull.stopInit(MainActivity.PLAYERSTATE_LOCALPLAYER, MainActivity.RenderName);

        mTxtTitle.setText("");
        mTxtArtist.setText("");
        mTxtAlbum.setText("");

        MainActivity.m_viewBottomMain.mTxtMinTime.setText("00:00");
        MainActivity.m_viewBottomMain.mTxtMaxTime.setText("00:00");

        MainActivity.m_viewBottomMain.mTxtformat.setText("");
        MainActivity.m_viewBottomMain.mTxtbit.setText("");
        MainActivity.m_viewBottomMain.mTxtkbps.setText("");
        MainActivity.m_viewBottomMain.mTxtkhz.setText("");

        mImgAlbumart.setImageResource(R.drawable.img_albumart_no);

        MainActivity.m_viewBottomMain.mBtnPlay.setBackgroundResource(R.drawable.selector_play_control_play_btn);

        MainActivity.m_viewBottomMain.mPlayingSeekBar.setProgress(0);

        bPlaying = false;
    }

    /**
     * Resets the display and seek bar without changing bPlaying. stopMusic calls it first every
     * time.
     */
    public void stopMusicInit() {
        actMain.mFlagPlayerFull.stopInit(MainActivity.PLAYERSTATE_LOCALPLAYER, MainActivity.RenderName);

        mTxtTitle.setText("");
        mTxtAlbum.setText("");
        mTxtArtist.setText("");

        MainActivity.m_viewBottomMain.mTxtMinTime.setText("00:00");
        MainActivity.m_viewBottomMain.mTxtMaxTime.setText("00:00");

        MainActivity.m_viewBottomMain.mTxtformat.setText("");
        MainActivity.m_viewBottomMain.mTxtbit.setText("");
        MainActivity.m_viewBottomMain.mTxtkbps.setText("");
        MainActivity.m_viewBottomMain.mTxtkhz.setText("");

        MainActivity.m_viewBottomMain.mPlayingSeekBar.setProgress(0);

        mImgAlbumart.setImageResource(R.drawable.img_albumart_no);

        MainActivity.m_viewBottomMain.mBtnPlay.setBackgroundResource(R.drawable.selector_play_control_play_btn);
    }

    /**
     * Releases the player and sets the field to null, so setLooping, playPause, the seek listener
     * and the polling loop all see null and do nothing afterward. runSeek and mHandler are both
     * assigned in onHandler, so the handler exists whenever the runnable does.
     */
    public void stopMusic() {

        stopMusicInit();

        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        if (runSeek != null) {
            mHandler.removeCallbacks(runSeek);

            MainActivity.m_viewBottomMain.mBtnPlay.setBackgroundResource(R.drawable.selector_play_control_play_btn);
        }

        if (isStop) setStopSetMusicInfo();
    }

    /**
     * Moves to the next index, wrapping from the last to 0. With 5 items, index 4 goes to 0.
     * Nothing happens when the queue is null or empty. With shuffle on, the index is a position in
     * arrShuffle.
     */
    public void nextMusic(boolean bPlay) {
        if (QueueFragment.m_arrQueueList == null) return;
        if (QueueFragment.m_arrQueueList.size() == 0) return;

        if ((MainActivity.playIndex + 1) >= QueueFragment.m_arrQueueList.size()) {
            MainActivity.playIndex = 0;
        } else {
            MainActivity.playIndex++;
        }

        playMusic(bPlay);
    }

    /**
     * Moves to the previous index, wrapping from 0 or any lower value to the last item. With 5
     * items, index 0 goes to 4.
     */
    public void prevMusic(boolean bPlay) {
        if (QueueFragment.m_arrQueueList == null) return;
        if (QueueFragment.m_arrQueueList.size() == 0) return;

        if (MainActivity.playIndex <= 0) {
            MainActivity.playIndex = QueueFragment.m_arrQueueList.size() - 1;
        } else {
            MainActivity.playIndex--;
        }

        playMusic(bPlay);
    }

    /**
     * Applies only to the current player. Each new player from playMusic starts without looping,
     * so repeat-one depends on the completion listener setting it again.
     */
    public void setLooping(boolean isLooping) {

        if (mMediaPlayer == null) {
            return;
        }

        mMediaPlayer.setLooping(isLooping);
    }

    /**
     * Switches between start and pause based on the player's own isPlaying state, and keeps the
     * play icon and bPlaying in step.
     */
    public void playPause() {
        if (mMediaPlayer == null) {
            return;
        }

        if (!mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();

            MainActivity.m_viewBottomMain.mBtnPlay.setBackgroundResource(R.drawable.selector_play_control_pause_btn);

            bPlaying = true;
        } else {
            mMediaPlayer.pause();

            MainActivity.m_viewBottomMain.mBtnPlay.setBackgroundResource(R.drawable.selector_play_control_play_btn);

            bPlaying = false;
        }
    }

    /**
     * Creates a new handler and runnable for each prepared track. playMusic has already called
     * stopMusic, which removed the previous runnable.
     */
    public void onHandler() {

        mHandler = new Handler();

        runSeek = new Runnable() {
            @Override
            public void run() {

                // The runnable schedules itself again before doing its work, so it repeats every
                // 500 ms until stopMusic removes it, even when the player is null.
                mHandler.postDelayed(runSeek, 500L);

                if (mMediaPlayer != null) {
                    // The seek bar max is the duration in ms and its progress is the position in
                    // ms, so mOnSeek can pass the progress straight to seekTo.
                    MainActivity.m_viewBottomMain.mPlayingSeekBar.setMax(mMediaPlayer.getDuration());
                    MainActivity.m_viewBottomMain.mPlayingSeekBar.setProgress(mMediaPlayer.getCurrentPosition());

                    MainActivity.m_viewBottomMain.mTxtMaxTime.setText("00:00");

                    nSeekTime = mMediaPlayer.getCurrentPosition() / 1000;

                    MainActivity.m_viewBottomMain.mTxtMaxTime.setText(LocalServer_Util.milliSecToTime(String.valueOf(mMediaPlayer.getDuration())));
                    MainActivity.m_viewBottomMain.mTxtMinTime.setText(LocalServer_Util.milliSecToTime(String.valueOf(mMediaPlayer.getCurrentPosition())));
                }
            }
        };

        mHandler.postDelayed(runSeek, 500);
    }

    /**
     * Clears the track labels and time labels only. The player, artwork and format labels are left
     * unchanged.
     */
    public void init() {
        mTxtTitle.setText("");
        mTxtArtist.setText("");
        mTxtAlbum.setText("");

        MainActivity.m_viewBottomMain.mTxtMinTime.setText("00:00");
        MainActivity.m_viewBottomMain.mTxtMaxTime.setText("00:00");
    }

    /**
     * Opens DeviceInfoActivity for the active player. The mode, name and UDN come from
     * MainActivity's static fields.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent it = new Intent(getActivity(), DeviceInfoActivity.class);

            it.putExtra("PLAYERMODE", MainActivity.PlayerDevice);
            it.putExtra("DEVICENAME", MainActivity.RenderName);
            it.putExtra("DEVICEUDN", MainActivity.RenderUdn);

            startActivity(it);
        }
    };

    /**
     * One listener serves every bottom bar control and dispatches on the view id.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_player_prev:
                    isStop = false;
                    prevMusic(true);
                    break;

                case R.id.btn_player_play:
                    // After a stop, play prepares the current index again from the start.
                    // Otherwise it only pauses or resumes the existing player.
                    if (isStop) playMusic(true);
                    else playPause();
                    break;

                case R.id.btn_player_stop:
                    // isStop is set before stopMusic so the stop also runs setStopSetMusicInfo and
                    // clears bPlaying.
                    isStop = true;
                    stopMusic();
                    break;

                case R.id.btn_player_next:
                    isStop = false;
                    nextMusic(true);
                    break;

                case R.id.player_btn_repeat:
                    // Cycles the repeat mode 0, 1, 2, 0. Only mode 1 sets looping on the current
                    // player.
                    MainActivity.CURRENT_REPEAT_MODE++;

                    if (MainActivity.CURRENT_REPEAT_MODE > 2)
                        MainActivity.CURRENT_REPEAT_MODE = 0;

                    switch (MainActivity.CURRENT_REPEAT_MODE) {
                        case 0:
                            MainActivity.m_viewBottomMain.mBtnRepeate.setBackgroundResource(R.drawable.btn_player_repeat);
                            setLooping(false);
                            break;

                        case 1:
                            MainActivity.m_viewBottomMain.mBtnRepeate.setBackgroundResource(R.drawable.btn_player_repeatone);
                            setLooping(true);
                            break;

                        case 2:
                            MainActivity.m_viewBottomMain.mBtnRepeate.setBackgroundResource(R.drawable.btn_player_repeatall);
                            setLooping(false);
                            break;
                    }
                    break;

                case R.id.player_btn_random:
                    // Switching shuffle changes how playIndex maps to the queue, and the code then
                    // moves to the next index at once. From the last index it wraps to 0 paused.
                    // Otherwise the next track plays.
                    MainActivity.isShuffle = !MainActivity.isShuffle;

                    MainActivity.m_viewBottomMain.mBtnRandom.setBackgroundResource(
                            MainActivity.isShuffle ? R.drawable.btn_player_random_on : R.drawable.btn_player_random_off);

                    if (QueueFragment.m_arrQueueList != null && MainActivity.playIndex == QueueFragment.m_arrQueueList.size() - 1)
                        nextMusic(false);
                    else
                        nextMusic(true);
                    break;

                case R.id.layout_volume_progress:
                    MainActivity.m_viewBottomMain.mlayout_volume.setVisibility(View.VISIBLE);
                    break;

                case R.id.txt_volumeValue:
                    MainActivity.m_viewBottomMain.mlayout_volume.setVisibility(View.GONE);
                    break;

                case R.id.layout_volume_dia:
                    MainActivity.m_viewBottomMain.mlayout_volume.setVisibility(View.VISIBLE);
                    break;

                case R.id.btn_player_volume_mute:
                    // Muting sets the volume bar to mMuteVolumeON, and the bar's listener writes
                    // that value to the stream. The label keeps showing the saved volume, and
                    // unmuting restores it the same way.
                    bMute = !bMute;

                    if (bMute) {
                        MainActivity.m_viewBottomMain.mBtnVolumeMute.setSelected(true);
                        MainActivity.m_viewBottomMain.mVolumeSeekBar.setProgress(mMuteVolumeON);
                        MainActivity.m_viewBottomMain.mTxtVolume.setText(String.valueOf(mMuteVolumeOFF));
                    } else {
                        MainActivity.m_viewBottomMain.mVolumeSeekBar.setProgress(mMuteVolumeOFF);
                        MainActivity.m_viewBottomMain.mTxtVolume.setText(String.valueOf(mMuteVolumeOFF));
                        MainActivity.m_viewBottomMain.mBtnVolumeMute.setSelected(false);
                    }
                    break;

                case R.id.btn_player_volume_control:
                    MainActivity.m_viewBottomMain.mlayout_volume.setVisibility(View.VISIBLE);
                    // Opens the volume panel with its label and setting bar at the last saved
                    // volume.
                    MainActivity.m_viewBottomMain.mTxtVolume.setText(String.valueOf(mMuteVolumeOFF));
                    MainActivity.m_viewBottomMain.mVolumeSettingBar.setProgress(mMuteVolumeOFF);
                    break;

                case R.id.layout_volumemenu:
                    MainActivity.m_viewBottomMain.mlayout_volume.setVisibility(View.GONE);
                    break;
            }
        }

    };

    //터치 리스너
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (v.getId()) {
                case R.id.layout_volume_dia:
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            fVolPointX = event.getX();
                            break;

                        case MotionEvent.ACTION_MOVE:
                            float fPointX = event.getX();

                            if (fVolPointX > (fPointX + fVolDialSense)) {
                                fVolPointX = fPointX;

                                // Reads the stream volume on each step, so changes made elsewhere
                                // are respected. A volume of 0 stays at 0.
                                mMuteVolumeOFF = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                                if (mMuteVolumeOFF != 0) {
                                    mMuteVolumeOFF -= 1;

                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mMuteVolumeOFF, 0);

                                    MainActivity.m_viewBottomMain.mVolumeSeekBar.setProgress(mMuteVolumeOFF);
                                    MainActivity.m_viewBottomMain.mVolumeSettingBar.setProgress(mMuteVolumeOFF);
                                    MainActivity.m_viewBottomMain.mTxtVolume.setText(String.valueOf(mMuteVolumeOFF));

                                }
                            } else if (fVolPointX < (fPointX - fVolDialSense)) {
                                fVolPointX = fPointX;

                                // Stepping up stops at the stream maximum. Any step above 0 also
                                // clears mute.
                                final int AVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                final int AMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                mMuteVolumeOFF = AVol;

                                if (mMuteVolumeOFF != AMax) {
                                    mMuteVolumeOFF += 1;

                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mMuteVolumeOFF, 0);

                                    MainActivity.m_viewBottomMain.mVolumeSeekBar.setProgress(mMuteVolumeOFF);
                                    MainActivity.m_viewBottomMain.mVolumeSettingBar.setProgress(mMuteVolumeOFF);
                                    MainActivity.m_viewBottomMain.mTxtVolume.setText(String.valueOf(mMuteVolumeOFF));

                                    if (mMuteVolumeOFF > 0) {
                                        MainActivity.m_viewBottomMain.mBtnVolumeMute.setSelected(false);
                                        bMute = false;
                                    }
                                }
                            }
                            break;

                        case MotionEvent.ACTION_UP:
                            // Resets the anchor so the next drag starts again from its own
                            // ACTION_DOWN.
                            fVolPointX = 0;
                            break;
                    }
                    break;
            }

            return true;
        }
    };

    // Audio focus changes are ignored.
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                }
            };

    /**
     * Only user drags seek. Progress is in milliseconds because the polling loop sets the max to
     * the duration.
     */
    SeekBar.OnSeekBarChangeListener mOnSeek = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (mMediaPlayer != null && fromUser) {
                mMediaPlayer.seekTo(progress);
            }
        }
    };

    /**
     * Runs when a prepared player reaches the end of the track.
     */
    MediaPlayer.OnCompletionListener mOnComplete = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Mode 0 and any unknown mode play the next track, but after the last one they wrap to
            // index 0 paused. Mode 2 wraps and keeps playing. Mode 1 sets looping on the finished
            // player and starts it again.
            if (MainActivity.CURRENT_REPEAT_MODE == 0) {
                if (MainActivity.playIndex == QueueFragment.m_arrQueueList.size() - 1)
                    nextMusic(false);
                else
                    nextMusic(true);
            } else if (MainActivity.CURRENT_REPEAT_MODE == 1) {
                setLooping(true);
                mp.start();
            } else if (MainActivity.CURRENT_REPEAT_MODE == 2) {
                nextMusic(true);
            } else {
                if (MainActivity.playIndex == QueueFragment.m_arrQueueList.size() - 1)
                    nextMusic(false);
                else
                    nextMusic(true);
            }
        }
    };

    @Override
    protected void moveToPrevFragment() {
    }

    /**
     * Syncs both volume bars and the label to the given volume. mVolumeSeekBar's listener then
     * writes the same value to the stream. mMuteVolumeOFF is not updated here.
     */
    public void getVolumeUp(int currentVolume) {
        MainActivity.m_viewBottomMain.mVolumeSeekBar.setProgress(currentVolume);
        MainActivity.m_viewBottomMain.mVolumeSettingBar.setProgress(currentVolume);
        MainActivity.m_viewBottomMain.mTxtVolume.setText(String.valueOf(currentVolume));

    }

    /**
     * Identical to getVolumeUp. The direction does not change what it does.
     */
    public void getVolumeDown(int currentVolume) {
        MainActivity.m_viewBottomMain.mVolumeSeekBar.setProgress(currentVolume);
        MainActivity.m_viewBottomMain.mVolumeSettingBar.setProgress(currentVolume);
        MainActivity.m_viewBottomMain.mTxtVolume.setText(String.valueOf(currentVolume));


    }

    /**
     * Shows a one-button notice in the common list dialog layout. The OK button only dismisses it.
     */
    public void setTitleMessageDialog(String title, String message) {
        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        final AlertDialog AD;
        AD = ADB.create();

        // set layout
        View v = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_dialog_common_list, null);

        // set dialog message
        TextView tvTitle = (TextView) v.findViewById(R.id.dialog_list_title);
        TextView tvMessage = (TextView) v.findViewById(R.id.dialog_list_message);

        tvMessage.setVisibility(View.VISIBLE);

        Button mBtnCancel = (Button) v.findViewById(R.id.dialog_list_btn_cancel);
        mBtnCancel.setText("OK");

        tvTitle.setText(title);
        tvMessage.setText(message);

        // set button event
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AD.dismiss();
            }
        });

        AD.show();
        // show() builds the dialog's default content, so setContentView must come after it to
        // replace that content with the custom view.
        AD.setContentView(v);
    }
}
