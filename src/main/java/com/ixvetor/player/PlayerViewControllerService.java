/*
 * Runs playback either on an in-process MediaPlayer or on a remote renderer reached through
 * McntJniController, and chooses between them by MainActivity.deviceManager.bLocalPlayer on every
 * call. Clients bind, get the service object from the binder, and drive it with play, pause,
 * resume, seekTo and stop. play always calls stop first and records the request in dataContent,
 * which seekTo later reads. Each start acquires Wi-Fi, multicast and partial wake locks, and a
 * start with the NOTIFY action fills the static capability flags and posts a foreground
 * notification from a background task. Results are reported by calling into the shared
 * MainActivity.actMain rather than returned, so that activity must exist before these methods run.
 */
package com.ixvetor.player;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.torvovan.ContentItem;
import com.torvovan.DLog;
import com.torvovan.McntJniController;
import com.torvovan.McntJniControllerAPI;
import com.torvovan.McntJniControllerCallBack;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.http.HttpFileHandler;
import com.ixvetor.localserver.LocalServer_Util;
import com.veltabex.VeltabexSession;
import com.renlatra.TIDALCallBack;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Also registered as an audio focus listener, but onAudioFocusChange ignores every change.
 */
public class PlayerViewControllerService extends Service implements
        AudioManager.OnAudioFocusChangeListener {

    private final String Log = "@Service@";

    /**
     * Read by the notification task's onPostExecute to decide whether the expanded layout is
     * attached and filled.
     */
    public static boolean currentVersionSupportBigNotification = false;
    /**
     * Checked at the end of onStartCommand; RegisterRemoteClient runs only when this is true.
     */
    public static boolean currentVersionSupportLockScreenControls = false;

    public static final String SERVICE_START = "com.ixvetor.player.PlayerViewControllerService";

    /**
     * onStartCommand builds the notification only for this action; starts with any other action
     * still take the locks but skip the notification.
     */
    public static final String NOTIFY = "com.ixvetor.audioplayer.notification";
    /**
     * Broadcast by the notification's delete button, as wired in setListeners.
     */
    public static final String NOTIFY_DELETE = "com.ixvetor.audioplayer.delete";

    public static final String NOTIFY_PREVIOUS = "com.ixvetor.audioplayer.previous";
    public static final String NOTIFY_PLAY = "com.ixvetor.audioplayer.play";
    public static final String NOTIFY_PAUSE = "com.ixvetor.audioplayer.pause";

    public static final String NOTIFY_NEXT = "com.ixvetor.audioplayer.next";

    /**
     * Created fresh by each local play call and released and nulled by stop; null means no local
     * track is loaded.
     */
    public MediaPlayer mMediaPlayer = null;// 로컬 플레이어

    McntJniControllerAPI mRemotePlayer = null;

    /**
     * Passed to startForeground, so each rebuilt notification replaces the previous one instead of
     * adding another.
     */
    int NOTIFICATION_ID = 80411;

    /**
     * Rebuilt by the notification task on each NOTIFY start.
     */
    Notification notification;
    Bitmap mDummyAlbumArt;

    private ComponentName remoteComponentName;
    /**
     * Created once in RegisterRemoteClient; the null check there stops later calls from
     * registering a second client.
     */
    public RemoteControlClient remoteControlClient;

    /**
     * Filled on each onStartCommand; the locks are reference counted, so every acquire needs its
     * own release before the lock lets go.
     */
    private WifiManager wifiManager = null;
    private WifiInfo wifiInfo = null;
    private WifiManager.WifiLock wifiLock = null;
    private WifiManager.MulticastLock wifiMultiLock = null;

    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;

    private ConnectivityManager connectManager = null;

    /**
     * Set by play to a new ContentItem built from the request, or to null; seekTo reads its local
     * mode and URI to decide whether a remote seek is sent.
     */
    ContentItem dataContent = null;

    // ######################################
    // binder 관련정의

    public final IBinder mBinder = new PlayerViewControllerBinderService();

    /**
     * Every binding gets the same binder, whose getService hands back this instance for direct
     * method calls.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return mBinder;
    }

    /**
     * Local binder: it returns the service object itself, so clients must run in the same process.
     */
    public class PlayerViewControllerBinderService extends Binder {
        public PlayerViewControllerService getService() {
            return PlayerViewControllerService.this;
        }
    }

    public PlayerViewControllerService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Called on every startService, so all the lock and notification work below repeats for each
     * start.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent returns -1 before any lock is taken or notification built.
        if (intent == null)
            return -1;

        // wifi 가용 환경에 화면이 꺼졌을 경우에도 네트워크활성화 유지.

        wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
        wifiLock = wifiManager.createWifiLock("wifilock");
        // Reference counted: three starts mean three acquires and need three releases.
        wifiLock.setReferenceCounted(true);
        wifiLock.acquire();

        // A held multicast lock keeps multicast packets delivered to the app while Wi-Fi is on.
        wifiMultiLock = wifiManager.createMulticastLock("mcntApp");
        wifiMultiLock.setReferenceCounted(true);
        wifiMultiLock.acquire();

        connectManager = (ConnectivityManager) getSystemService(Service.CONNECTIVITY_SERVICE);

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // PARTIAL_WAKE_LOCK keeps the CPU running with the screen off, so playback and callbacks
        // continue.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "wakeLock");
        wakeLock.acquire();

        // The support flags are static and start false: the first NOTIFY start sets them.
        if (intent.getAction().equals(NOTIFY)) {
            currentVersionSupportBigNotification = UtilFunctions
                    .currentVersionSupportBigNotification();
            currentVersionSupportLockScreenControls = UtilFunctions
                    .currentVersionSupportLockScreenControls();

            // Builds the notification only when MainActivity.actMain.dataContent is set; otherwise
            // this start shows nothing.
            newNotification();
        }

        // Reads the static flag, so a later start without NOTIFY still registers if an earlier
        // NOTIFY start set it.
        if (PlayerViewControllerService.currentVersionSupportLockScreenControls)
            RegisterRemoteClient();
        // START_NOT_STICKY: if the process is killed, the system does not restart the service, so
        // locks and notification return only with a new start.
        return START_NOT_STICKY;
    }

    @SuppressLint("NewApi")
    private void newNotification() {
        // Reads the activity's dataContent, not this service's field, so the notification shows
        // whatever the activity currently holds.
        if(MainActivity.actMain.dataContent != null) {
            // Album art loads on the AsyncTask worker; the notification is posted later in
            // onPostExecute on the main thread.
            new sendNotification().execute(MainActivity.actMain.dataContent);

        }
    }

    /**
     * Wires only R.id.btnDelete in the given view; it is called for both the compact and the
     * expanded layout.
     */
    public void setListeners(RemoteViews view) {
        // Delete
        Intent delete = new Intent(NOTIFY_DELETE);
        // Request code 0 with FLAG_UPDATE_CURRENT makes both calls share one PendingIntent,
        // updated rather than duplicated.
        PendingIntent pDelete = PendingIntent.getBroadcast(
                getApplicationContext(), 0, delete,
                PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnDelete, pDelete);

    }

    @SuppressLint("NewApi")
    private void RegisterRemoteClient() {
        // The component comes from NotificationBroadcast.ComponentName(); that receiver gets the
        // media button broadcasts.
        remoteComponentName = new ComponentName(getApplicationContext(),
                new NotificationBroadcast().ComponentName());
        // Any exception raised here is caught and dropped, so a failed registration just returns
        // without a client or an error.
        try {
            // Creation and registration happen once; later calls only refresh the transport flags.
            if (remoteControlClient == null) {
                // Registration goes through the activity's AudioManager, so
                // MainActivity.actMain.localAudioManager must be set.
                MainActivity.actMain.localAudioManager
                        .registerMediaButtonEventReceiver(remoteComponentName);
                Intent mediaButtonIntent = new Intent(
                        Intent.ACTION_MEDIA_BUTTON);
                mediaButtonIntent.setComponent(remoteComponentName);
                // Flags 0; the PendingIntent targets the explicit receiver component set just
                // above.
                PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(
                        this, 0, mediaButtonIntent, 0);
                remoteControlClient = new RemoteControlClient(
                        mediaPendingIntent);
                MainActivity.actMain.localAudioManager
                        .registerRemoteControlClient(remoteControlClient);
            }
            remoteControlClient
                    .setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
                            | RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                            | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
                            | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                            | RemoteControlClient.FLAG_KEY_MEDIA_NEXT
                            | RemoteControlClient.FLAG_KEY_MEDIA_STOP);
        } catch (Exception e) {
        }

    }

    /**
     * Focus changes are accepted but ignored; playback is neither paused nor ducked here.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    /**
     * Shared failure path for setDataSource errors in play: resets the UI through stopActivity and
     * UIControlState(1), then shows the invalid file location notice.
     */
    private void notifyLocalSourceError() {
        MainActivity.actMain.stopActivity();
        MainActivity.actMain.UIControlState(1);
        MainActivity.actMain.noticePopUpWithTitle(R.string.notice,
                R.string.invalid_file_location);
    }

    /**
     * Stops whichever backend is active; play calls this first so that no two tracks overlap on
     * one backend.
     */
    public void stop() {
        if (MainActivity.deviceManager.bLocalPlayer) {
            if (mMediaPlayer != null) {
                try {
                    mMediaPlayer.stop();
                    // Release frees the player; nulling the field makes pause, resume and seekTo
                    // skip it until play creates another.
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                } catch (IllegalStateException e) {
                }

            }
        } else {
            // Remote backend: the stop is sent through the native bridge whether or not anything
            // is playing.
            McntJniController.avStop();
        }
    }

    /**
     * nPos goes unchanged to MediaPlayer.seekTo or avSeek; on the remote path nothing is sent
     * while dataContent is null.
     */
    public void seekTo(int nPos) {
        if (MainActivity.deviceManager.bLocalPlayer) {
            if (mMediaPlayer != null) {
                mMediaPlayer.seekTo(nPos);
            }
        } else if (dataContent != null) {
            // Local modes 4 to 7 may skip the seek depending on the file type; every other mode
            // always seeks.
            switch (dataContent.getLocalMode()) {
                case 4:
                case 5:
                case 6:
                case 7:
                    // When HttpFileHandler.bLocation is set, the seek is sent regardless of
                    // format.
                    if (HttpFileHandler.bLocation) {
                        McntJniController.avSeek(nPos);
                    } else if (dataContent.getURI() != null
                            && dataContent.getURI().length() != 0) {
                        // Takes the text after the last dot; with no dot, lastIndexOf gives -1 and
                        // the whole URI is used. Example: "track.flac" gives "flac", which matches
                        // below and suppresses the seek, while "track.mp3" gives "mp3" and seeks.
                        String temp = dataContent.getURI().substring(
                                dataContent.getURI().lastIndexOf('.') + 1);
                        // A URI ending in a dot yields an empty suffix, and then no seek is sent.
                        if (temp != null && temp.length() > 0) {
                            // Only the all-lowercase and all-uppercase spellings are matched, so a
                            // suffix such as "Flac" still seeks.
                            if (!temp.matches(".*flac.*")
                                    && !temp.matches(".*FLAC.*")) {
                                McntJniController.avSeek(nPos);
                            }
                        }
                    } else {
                        // Null or empty URI: the seek is sent.
                        McntJniController.avSeek(nPos);
                    }
                    break;
                default:
                    McntJniController.avSeek(nPos);
            }

        }
    }

    /**
     * Starts a track: stops the current one, records the request, then either prepares a local
     * MediaPlayer or fetches metadata and sends the URI to the remote renderer.
     */
    @SuppressLint("NewApi")
    public void play(final ContentItem contents) {

        // Stopping before the null check means a null or rejected request still leaves playback
        // stopped.
        stop();

        // 예외처리가 필요없으므로 jni 및 플레이어 관련 로직이 안들어와서 return
        if (contents == null) {
            // Clearing the record turns seekTo's remote path into a no-op.
            dataContent = null;
            return;
        } else {
            dataContent = new ContentItem(contents);
        }

        // 로컬 플레이어 인경우
        if (MainActivity.deviceManager.bLocalPlayer) {

            // Item classes 9 and 7 are not played locally; the UI handler gets message 256 or 257
            // and no player is created.
            if (contents.getItemClass() == 9) {
                MainActivity.UIHandler
                        .sendEmptyMessage(256);
                return;
            } else if (contents.getItemClass() == 7) {
                MainActivity.UIHandler
                        .sendEmptyMessage(257);
                return;
            }

            // One player per track; the previous one was already released by stop above.
            mMediaPlayer = new MediaPlayer();

            mMediaPlayer
                    .setOnErrorListener(new MediaPlayer.OnErrorListener() {

                        @Override
                        public boolean onError(MediaPlayer mp, int what,
                                               int extra) {
                            MainActivity.actMain.stopActivity();

                            MainActivity.actMain
                                    .noticePopUpWithTitle(R.string.notice,
                                            R.string.file_format_not_supported);

                            // Returning false makes MediaPlayer call its completion listener, but
                            // that listener is only attached once onPrepared has run.
                            return false;
                        }

                    });
            // Runs when prepareAsync finishes; playback starts here, not in play itself.
            mMediaPlayer
                    .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // Local mode 7 reports a streaming start for the item id to the
                            // session; the callback only logs the outcome.
                            if(contents.getLocalMode() == 7){
                                VeltabexSession.reportStreamingStart(new TIDALCallBack.TIDALResponseBooleanCallback() {

                                    @Override
                                    public void onResponse(boolean isSuccess) {
                                        DLog.s(isSuccess?"\ufffd\ufffd\ufffd\ufffd!!!":"\ufffd\ufffd\ufffd\ufffd!!!");
                                    }
                                }, contents.getId());
                            }

                            // bPlaying decides whether the prepared track starts; when false the
                            // track stays loaded but not started and the UI is set to state 1.
                            if (MainActivity.actMain.bPlaying) {
                                mMediaPlayer.start();
                                MainActivity.actMain.UINotificationUpdate();
                                MainActivity.actMain.stopActivity();
                                MainActivity.actMain.startSeekTimer(mp);
                            } else {
                                MainActivity.actMain.stopActivity();
                                MainActivity.actMain
                                        .UIControlState(1);
                            }
                            // Completion is wired only after preparation, so a track that never
                            // prepares never advances the queue.
                            mMediaPlayer.setOnCompletionListener(onComplete);

                        }
                    });

            try {
                // Mode 1 reads from the content URL; every other mode uses the URI.
                if (contents.getLocalMode() == 1) {
                    mMediaPlayer.setDataSource(contents.getContentURL());
                } else {
                    mMediaPlayer.setDataSource(contents.getURI());
                }

            } catch (final IOException e) {
                // IOException, IllegalStateException and any other exception all take the same
                // path and end play, leaving the new mMediaPlayer created but unprepared.
                notifyLocalSourceError();
                return;
            } catch (final IllegalStateException e) {
                notifyLocalSourceError();
                return;
            } catch (final Exception e) {
                notifyLocalSourceError();
                return;
            }

            try {
                // Returns at once; the outcome arrives through the prepared or error listener. An
                // IllegalStateException here is dropped with no notice shown.
                mMediaPlayer.prepareAsync();
            } catch (final IllegalStateException e) {

            }

        } else {

            // Remote path for item classes 9 and 7: fetch the metadata string, then set the URI,
            // retrying SetURI once on failure.
            if ((contents.getItemClass() == 9)
                    || (contents.getItemClass() == 7)) {
                // The item and the track format from MainActivity.mMetaInfo go to the native
                // bridge; the metadata string comes back later in the callback.
                McntJniControllerAPI.GetItemMetaDataString2(
                        new McntJniControllerCallBack.StringCallResponseCallback() {
                            @Override
                            public void onReturnCallback(String data) {
                                // Stored in the shared strMeta field so the nested retry can reuse
                                // it; a second play before this callback fires would overwrite it.
                                PlayerViewControllerService.this.strMeta = data;
                                McntJniControllerAPI
                                        .SetURI(new McntJniControllerCallBack.BooleanCallResponseCallback() {
                                                    @Override
                                                    public void onReturnCallback(
                                                            boolean isSuccess) {
                                                        // Cleared first, so bStartPlaying becomes true only
                                                        // after a SetURI success followed by avPlay.
                                                        MainActivity.actMain.bStartPlaying = false;
                                                        if (isSuccess) {
                                                            if (contents.getLocalMode() == 7) {
                                                                VeltabexSession.reportStreamingStart(new TIDALCallBack.TIDALResponseBooleanCallback() {

                                                                    @Override
                                                                    public void onResponse(boolean isSuccess) {
                                                                        DLog.s(isSuccess ? "성공!!!" : "실패!!!");
                                                                    }
                                                                }, contents.getId());
                                                            }

                                                            MainActivity.actMain.bStartPlaying = true;
                                                            // avPlay is sent only after the renderer has
                                                            // accepted the URI.
                                                            McntJniController
                                                                    .avPlay();
                                                            MainActivity.actMain
                                                                    .UINotificationUpdate();
                                                            MainActivity.actMain
                                                                    .stopActivity();
                                                            MainActivity.actMain
                                                                    .startSeekTimer(null);
                                                        } else {
                                                            MainActivity.actMain.bStartPlaying = false;
                                                            // Single retry with the same URI and metadata; a
                                                            // second failure is final.
                                                            McntJniControllerAPI.SetURI(new McntJniControllerCallBack.BooleanCallResponseCallback() {
                                                                @Override
                                                                public void onReturnCallback(
                                                                        boolean isSuccess) {
                                                                    if (isSuccess) {
                                                                        MainActivity.actMain.bStartPlaying = true;
                                                                        McntJniController
                                                                                .avPlay();
                                                                        MainActivity.actMain
                                                                                .UINotificationUpdate();
                                                                        MainActivity.actMain
                                                                                .stopActivity();
                                                                        MainActivity.actMain
                                                                                .startSeekTimer(null);
                                                                    } else {
                                                                        // Both attempts failed: UI reset and invalid
                                                                        // location notice, the same as the local
                                                                        // setDataSource failure path.
                                                                        MainActivity.actMain.bStartPlaying = false;
                                                                        MainActivity.actMain
                                                                                .stopActivity();
                                                                        MainActivity.actMain
                                                                                .UIControlState(1);

                                                                        MainActivity.actMain
                                                                                .noticePopUpWithTitle(
                                                                                        R.string.notice,
                                                                                        R.string.invalid_file_location);
                                                                    }
                                                                }
                                                            }, contents.getURI(), strMeta);
                                                        }
                                                    }
                                                },
                                                contents.getURI(), strMeta);
                            }
                        }, contents,
                        MainActivity.mMetaInfo.getTrackFormat());

            } else {
                if (contents.getLocalMode() == 7) {
                    // Sets the genre on the caller's own ContentItem before metadata is built, so
                    // the caller sees the change too.
                    contents.setGenre("pop");
                }

                // Same metadata, SetURI and single-retry sequence as the branch above.
                McntJniControllerAPI.GetItemMetaDataString2(
                        new McntJniControllerCallBack.StringCallResponseCallback() {
                            @Override
                            public void onReturnCallback(String data) {
                                PlayerViewControllerService.this.strMeta = data;
                                // SET URI
                                McntJniControllerAPI
                                        .SetURI(new McntJniControllerCallBack.BooleanCallResponseCallback() {
                                                    @Override
                                                    public void onReturnCallback(
                                                            boolean isSuccess) {
                                                        // Cleared here, so the retry's failure branch below
                                                        // can leave it false without setting it again.
                                                        MainActivity.actMain.bStartPlaying = false;
                                                        if (isSuccess) {
                                                            if (contents.getLocalMode() == 7) {
                                                                VeltabexSession.reportStreamingStart(new TIDALCallBack.TIDALResponseBooleanCallback() {

                                                                    @Override
                                                                    public void onResponse(boolean isSuccess) {
                                                                        DLog.s(isSuccess ? "성공!!!" : "실패!!!");
                                                                    }
                                                                }, contents.getId());
                                                            }

                                                            MainActivity.actMain.bStartPlaying = true;
                                                            McntJniController
                                                                    .avPlay();
                                                            MainActivity.actMain
                                                                    .UINotificationUpdate();
                                                            MainActivity.actMain
                                                                    .stopActivity();
                                                            MainActivity.actMain
                                                                    .startSeekTimer(null);
                                                        } else {
                                                            // SET URI again
                                                            McntJniControllerAPI.SetURI(new McntJniControllerCallBack.BooleanCallResponseCallback() {

                                                                @Override
                                                                public void onReturnCallback(
                                                                        boolean isSuccess) {
                                                                    if (isSuccess) {
                                                                        MainActivity.actMain.bStartPlaying = true;
                                                                        McntJniController
                                                                                .avPlay();
                                                                        MainActivity.actMain
                                                                                .UINotificationUpdate();
                                                                        MainActivity.actMain
                                                                                .stopActivity();
                                                                        MainActivity.actMain
                                                                                .startSeekTimer(null);
                                                                    } else {
                                                                        MainActivity.actMain.bStartPlaying = false;
                                                                        MainActivity.actMain
                                                                                .stopActivity();
                                                                        MainActivity.actMain
                                                                                .UIControlState(1);

                                                                        MainActivity.actMain
                                                                                .noticePopUpWithTitle(
                                                                                        R.string.notice,
                                                                                        R.string.invalid_file_location);
                                                                    }
                                                                }
                                                            }, contents.getURI(),strMeta);
                                                        }
                                                    }
                                                },
                                                contents.getURI(),strMeta);
                            }
                        }, contents,
                        MainActivity.mMetaInfo.getTrackFormat());
            }
        }
    }

    /**
     * Pause and resume only touch the active backend; with no local player they do nothing.
     */
    public void pause() {
        if (MainActivity.deviceManager.bLocalPlayer) {
            if (mMediaPlayer != null) {
                mMediaPlayer.pause();
            }
        } else {
            McntJniController.avPause();
        }
    }

    public void resume() {
        if (MainActivity.deviceManager.bLocalPlayer) {
            if (mMediaPlayer != null) {
                mMediaPlayer.start();
            }
        } else {
            // The remote resume reuses avPlay, the same call play sends after a successful SetURI.
            McntJniController.avPlay();
        }
    }

    /**
     * Attached in onPrepared; decides what follows a finished local track from nRepeat and the
     * queue position.
     */
    private MediaPlayer.OnCompletionListener onComplete = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(android.media.MediaPlayer mp) {
            // Track mode 7 reports a streaming end with the track id and the player's duration in
            // milliseconds.
            if (MainActivity.mMetaInfo.getTrackMode() == 7) {
                VeltabexSession.reportStreamingEnd(new TIDALCallBack.TIDALResponseBooleanCallback() {

                    @Override
                    public void onResponse(boolean isSuccess) {
                        DLog.s(isSuccess?"성공!!!":"실패!!!");
                    }
                }, MainActivity.mMetaInfo.getTrackId(), mp.getDuration());
            }

            // The seek timer stops before any following track starts its own.
            MainActivity.actMain.stopSeekTimer();
            // nRepeat 2 restarts through startDevicePlayer(true); nRepeat 0 stops after the last
            // queue entry; any other value moves on. Example: with 5 queued items and playIndex 4,
            // nRepeat 0 calls clickStop, while playIndex 2 calls nextMedia(true).
            if (MainActivity.actMain.nRepeat == 2)
                MainActivity.actMain.startDevicePlayer(true);
            else if (MainActivity.actMain.nRepeat == 0) {
                if (MainActivity.mQueueManager.playIndex == MainActivity.mQueueManager.arrQueueList
                        .size() - 1)
                    MainActivity.actMain.clickStop();
                else
                    MainActivity.actMain.nextMedia(true);
            } else {
                MainActivity.actMain.nextMedia(true);
            }
        }
    };

    /**
     * Metadata string from GetItemMetaDataString2, shared by the SetURI callbacks of the latest
     * play.
     */
    String strMeta = null;

    /**
     * Loads album art off the main thread, then builds and posts the foreground notification.
     */
    @SuppressLint("NewApi")
    private class sendNotification extends
            AsyncTask<ContentItem, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(ContentItem... urls) {
            InputStream in;

            // Only the first argument is read; newNotification passes exactly one item.
            ContentItem item = urls[0];
            // Local mode 1 has art only for item class 8, read by album art id parsed as an int at
            // 300 by 300; other classes return null.
            if (item.getLocalMode() == 1) {
                if (item.nItemClass == 8) {
                    Bitmap imgAlbum = LocalServer_Util.getArtworkQuick(
                            getApplicationContext(),
                            Integer.parseInt(item.getAlbumArt()), 300, 300);
                    return imgAlbum;
                }
            } else {
                // Other modes download from the album art URI; a malformed URL or IO failure
                // returns null, and the placeholder icon is used.
                try {
                    in = new URL(item.getAlbumArtUri()).openStream();
                    return BitmapFactory.decodeStream(in);
                } catch (MalformedURLException e) {
                } catch (IOException e) {
                }
            }
            return null;
        }

        /**
         * Runs on the main thread and reads MainActivity.actMain.dataContent again instead of the
         * item given to doInBackground, so the text follows the activity's current item.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            // result is the image we previously downloaded
            super.onPostExecute(result);

            // Empty strings stand in when title or album is null or empty, so setTextViewText
            // never receives null.
            String strTitle = "";
            String strAlbum = "";
            ContentItem item = MainActivity.actMain.dataContent;

            if (item.getTitle() != null && item.getTitle().length() != 0) {
                strTitle = item.getTitle();
            }

            if (item.getAlbum() != null && item.getAlbum().length() != 0) {
                strAlbum = item.getAlbum();
            }

            // Using RemoteViews to bind custom layouts into Notification
            RemoteViews simpleContentView = new RemoteViews(
                    getApplicationContext().getPackageName(),
                    R.layout.custom_notification);
            // Both layouts are always built; the expanded one is attached only when the big
            // notification flag is set.
            RemoteViews expandedView = new RemoteViews(
                    getApplicationContext().getPackageName(),
                    R.layout.big_notification);

            Intent intent = new Intent(getApplicationContext(),
                    MainActivity.class);

            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for MainActivity, so a tap
            // always opens the activity with a fresh intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            // The builder supplies icon, title and tap intent; the custom views are assigned to
            // the notification directly afterwards.
            notification = new NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(strTitle)
                    .setContentIntent(pendingIntent)
                    .build();

            // Listeners
            setListeners(simpleContentView);
            setListeners(expandedView);

            notification.contentView = simpleContentView;
            if (currentVersionSupportBigNotification) {
                notification.bigContentView = expandedView;
            }

            // IMAGE
            if (result == null) {
                // No art: the placeholder drawable goes into each attached view.
                notification.contentView.setImageViewResource(
                        R.id.imageViewAlbumArt,
                        R.drawable.queue_icon_music);
                if (currentVersionSupportBigNotification) {
                    notification.bigContentView.setImageViewResource(
                            R.id.imageViewAlbumArt,
                            R.drawable.queue_icon_music);
                }
            } else {
                notification.contentView.setImageViewBitmap(
                        R.id.imageViewAlbumArt, result);
                if (currentVersionSupportBigNotification) {
                    notification.bigContentView.setImageViewBitmap(
                            R.id.imageViewAlbumArt, result);
                }
            }

            // TEXT
            notification.contentView.setTextViewText(R.id.textSongName,
                    strTitle);
            notification.contentView
                    .setTextViewText(R.id.textAlbumName, strAlbum);
            if (currentVersionSupportBigNotification) {
                notification.bigContentView.setTextViewText(R.id.textSongName,
                        strTitle);
                notification.bigContentView.setTextViewText(R.id.textAlbumName,
                        strAlbum);
                // The expanded view also shows the current player device's name, so deviceManager
                // must have a current device.
                notification.bigContentView.setTextViewText(R.id.textDeviceName,
                        MainActivity.deviceManager.getCurrentPlayerDevice().strName);
            }

            // The ongoing flag keeps the user from swiping the notification away.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            // Ties the notification to the service and puts it in the foreground; the fixed
            // NOTIFICATION_ID makes a rebuild replace the earlier one.
            startForeground(NOTIFICATION_ID, notification);
            return;
        }

    }
}
