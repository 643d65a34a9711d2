/*
 * Lists the device's artists from MediaStore and opens the album list of the artist tapped.
 * onCreate starts ArtistTask, whose grouped query yields one row per artist. onProgressUpdate
 * repacks each row as a Message for mBrowserLocalServerArtistHandler, which appends it to mItems
 * on the main thread; after the last row it sets a fresh adapter and hides the loading view. Both
 * navigation buttons cancel the task, clear every check mark and the shared
 * SelectedItemDataManagerBrowserActivity selection, and then signal MyPlaylistEdit's handler; they
 * differ only in the message sent.
 */
package com.ixvetor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torvovan.ContentItem;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.SelectedItemDataManagerBrowserActivity;
import com.ixvetor.playlist.myplaylist.MyPlaylistEdit;
import com.ixvetor.util.AsyncTaskMessageUtil;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

/**
 * Lists the artists found in MediaStore. ArtistTask reads one row per artist in the background and
 * passes each one to its own handler, which appends it to mItems. Tapping an artist opens its
 * album list.
 */
public class BrowserLocalServerArtistActivity extends Activity {
    public static final String TAG = "BrowserLocalFolder";
    public Handler mBrowserLocalServerArtistHandler = null;
    public static Activity BrowserLocalServerArtistActivity_2;
    private Context mContext = null;
    private BrowserLocalServerArtistActivityAdapter mArtistAdapter = null;
    private ArrayList<ContentItem> mItems = null;
    private Button mBtnNaviLeft = null;
    private Button mBtnNaviRight1 = null;
    private Button mBtnNaviRight2 = null;
    private TextView mTxtNaviTitle = null;
    private DragSortListView mListView = null;
    private ArtistTask asyncArtistAsync = null;
    private ViewGroup mViewGroup = null;
    private FrameLayout mProgressLoading = null;
    private boolean bProgressDisable = false;
    /**
     * Passed in by the caller and forwarded unchanged to the artist album screen.
     */
    private String selectPlaylistName = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browserlocalallserverallsongactivity);
        Intent bundle = getIntent();
        if (bundle != null) {
            selectPlaylistName = bundle.getStringExtra("selectPlaylistName");
        }
        MyPlaylistEdit.acList.add(this);
        bProgressDisable = false;
        mContext = this;
        BrowserLocalServerArtistActivity_2 = this;
        mItems = new ArrayList<ContentItem>();
        mArtistAdapter = new BrowserLocalServerArtistActivityAdapter(mContext,
                mItems);
        // The task starts before the views and the handler exist. Published rows still reach the
        // handler, because onProgressUpdate runs on the main thread only after onCreate returns.
        // onPreExecute, however, runs at once inside executeOnExecutor, while mProgressLoading is
        // still null.
        showList();

        mBtnNaviLeft = (Button) findViewById(R.id.btn_left_navibar);
        mBtnNaviRight1 = (Button) findViewById(R.id.btn_right1_navibar);
        mBtnNaviRight2 = (Button) findViewById(R.id.btn_right2_navibar);
        mTxtNaviTitle = (TextView) findViewById(R.id.txt_center_navibar);
        mListView = (DragSortListView) findViewById(android.R.id.list);
        mProgressLoading = (FrameLayout) findViewById(R.id.progress_loading);
        // The adapter wraps mItems, the same list the handler appends to, so notifyDataSetChanged
        // is enough to show each new artist.
        mListView.setAdapter(mArtistAdapter);
        mListView.setOnItemClickListener(onItemClickListener);

        mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
        mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_close);
        mTxtNaviTitle.setText(R.string.artist);
        mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);
        mBtnNaviRight1.setVisibility(View.GONE);
        mBtnNaviRight2.setVisibility(View.VISIBLE);

        getFastScroll();

        mBtnNaviRight2.setOnClickListener(onNaviRightClickListener);
        mBtnNaviLeft.setOnClickListener(onNaviLeftClickListener);
        mBrowserLocalServerArtistHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Each message carries one artist item in obj, its cursor position in arg1 and the
                // cursor's row count in arg2.
                if (msg.what == 0) {
                    if (msg.obj != null) {
                        ContentItem info = (ContentItem) msg.obj;
                        mItems.add(info);
                        getFastScroll();
                        mArtistAdapter.notifyDataSetChanged();
                        // the last row has arrived: rebind the list and hide the progress
                        if (msg.arg1 == msg.arg2 - 1) {
                            // With 5 artists the rows arrive with arg1 0 to 4 and arg2 5, so this
                            // runs once, at arg1 4, and builds a new adapter over the same mItems.
                            mArtistAdapter = new BrowserLocalServerArtistActivityAdapter(
                                    mContext, mItems);
                            mListView.setAdapter(mArtistAdapter);
                            bProgressDisable = true;
                            getProgress();
                        }
                    }
                }
            }
        };
        // onPreExecute has already set bProgressDisable to true, so this call hides the loading
        // view.
        getProgress();
    }

    /**
     * Turns fast scrolling off once the list view exists; it is called again after each artist
     * arrives.
     */
    public void getFastScroll() {
        if (mListView != null) {
            if (mArtistAdapter != null || mArtistAdapter.getCount() != 0) {
                mListView.setFastScrollEnabled(false);
            }
        }
    }

    /**
     * Shows the loading view while bProgressDisable is false and hides it once it is true. The
     * change goes through runOnUiThread so it can be called from any thread, and nothing happens
     * while mProgressLoading is null.
     */
    public void getProgress() {
        if (bProgressDisable) {
            if (mProgressLoading != null) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        mProgressLoading.setVisibility(View.GONE);
                    }
                });
            }
        } else {
            if (mProgressLoading != null) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        mProgressLoading.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Repeats ArtistTask's grouped query so the artist name can be read from the cursor.
            String[] proj = {MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.ALBUM_ID};

            // The selection closes and reopens a parenthesis so that, inside the parentheses the
            // provider puts around a selection, it adds a case-insensitive GROUP BY on artist,
            // giving one row per artist.
            Cursor musicCusor = mContext.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj,
                    MediaStore.Audio.Media.ARTIST + " not null ) GROUP BY ( "
                            + MediaStore.Audio.Media.ARTIST + " collate nocase",
                    null, null);
            // getSearchId turns the tapped list position into the cursor row to read.
            int nPos = mArtistAdapter.getSearchId(position);
            if (musicCusor.moveToPosition(nPos)) {
                String name = musicCusor.getString(musicCusor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                // Handed to the album screen as its selection, with the artist name as the only
                // argument. The same parenthesis pattern groups that artist's tracks by album id,
                // giving one row per album.
                String where = MediaStore.Audio.Media.ARTIST + "=? ) GROUP BY ( "
                        + MediaStore.Audio.Media.ALBUM_ID;
                String[] whereVal = {musicCusor.getString(musicCusor.getColumnIndex(MediaStore.Audio.Media.ARTIST))};
                Intent a = new Intent(BrowserLocalServerArtistActivity.this,
                        BrowserLocalServerArtistAlbumActivity.class);
                a.putExtra("name", name);
                a.putExtra("where", where);
                a.putExtra("selectPlaylistName", selectPlaylistName);
                a.putExtra("whereArgs", whereVal);
                BrowserLocalServerArtistActivity.this.startActivity(a);
            }
            musicCusor.close();
        }
    };
    private View.OnClickListener onNaviLeftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (asyncArtistAsync != null) {
                if (asyncArtistAsync.getStatus() == AsyncTask.Status.RUNNING) {
                    asyncArtistAsync.cancel(true);
                }
            }

            // clearChoices and the loop clear the list's check marks. The two manager calls then
            // empty the selection singleton that the song adapters read, so no picks carry over.
            mListView.clearChoices();
            /* Making all checkbox to uncheck type. */
            for (int i = 0; i < mListView.getChildCount(); i++) {
                mListView.setItemChecked(i, false);
            }
            SelectedItemDataManagerBrowserActivity.getInstance().setAllValueToFalse();
            SelectedItemDataManagerBrowserActivity.getInstance().removeAllData();
            // The left button sends FINISH_LAST_CLEAR and the right button sends FINISH; what each
            // does is up to MyPlaylistEdit's handler.
            MyPlaylistEdit.mMainHandler.sendEmptyMessage(MyPlaylistEdit.FINISH_LAST_CLEAR);
        }
    };
    /* handle navigation event */
    private View.OnClickListener onNaviRightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (asyncArtistAsync != null) {
                if (asyncArtistAsync.getStatus() == AsyncTask.Status.RUNNING) {
                    asyncArtistAsync.cancel(true);
                }
            }
            mListView.clearChoices();

            /* Making all checkbox to uncheck type. */
            for (int i = 0; i < mListView.getChildCount(); i++) {
                mListView.setItemChecked(i, false);
            }
            SelectedItemDataManagerBrowserActivity.getInstance().setAllValueToFalse();
            SelectedItemDataManagerBrowserActivity.getInstance().removeAllData();
            MyPlaylistEdit.mMainHandler.sendEmptyMessage(MyPlaylistEdit.FINISH);
        }
    };

    private void showList() {
        asyncArtistAsync = new ArtistTask();
        // executeOnExecutor needs API 11. With THREAD_POOL_EXECUTOR, this task can run alongside
        // other AsyncTasks instead of queuing on the serial default executor.
        if (Build.VERSION.SDK_INT >= 11) {
            asyncArtistAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    true);
        } else {
            asyncArtistAsync.execute(true);
        }
    }

    private class ArtistTask extends AsyncTask<Boolean, AsyncTaskMessageUtil, Void> {
        /**
         * Set only in onCancelled. It is checked before the first row is read and in
         * onProgressUpdate, so rows published after cancellation are not forwarded.
         */
        private boolean asyncCancel = false;

        @Override
        protected void onPreExecute() {
            // Setting the flag to true makes getProgress hide the loading view rather than show
            // it.
            bProgressDisable = true;
            getProgress();
        }

        @Override
        protected Void doInBackground(Boolean... params) {
            String[] proj = {MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.ALBUM_ID};

            Cursor musicCusor = mContext.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj,
                    MediaStore.Audio.Media.ARTIST + " not null ) GROUP BY ( "
                            + MediaStore.Audio.Media.ARTIST + " collate nocase",
                    null, null);

            // For a missing or empty cursor nothing is published, so the handler never reaches its
            // last-row case.
            if (musicCusor != null && musicCusor.moveToFirst() && !asyncCancel) {

                int idCol = musicCusor
                        .getColumnIndex(MediaStore.Audio.Media._ID);
                int albumIDCol = musicCusor
                        .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                int musicTitleCol = musicCusor
                        .getColumnIndex(MediaStore.Audio.Media.ARTIST);
                do {
                    String musicID = musicCusor.getString(idCol);
                    String albumID = musicCusor.getString(albumIDCol);
                    String musicTitle = musicCusor.getString(musicTitleCol);
                    ContentItem item = new ContentItem();
                    // Each artist row becomes an item whose title is the artist name, whose id is
                    // the _ID of the track that stands for the group, and whose album art is that
                    // track's album id.
                    item.setLocalMode(1);
                    item.setId(musicID);
                    item.setAlbumArt(albumID);
                    item.setTitle(musicTitle);
                    AsyncTaskMessageUtil msgUtil = new AsyncTaskMessageUtil();
                    msgUtil.setWhat(0);
                    // The cursor position and row count let the handler spot the last row, at
                    // position count minus 1.
                    msgUtil.setArg1(musicCusor.getPosition());
                    msgUtil.setArg2(musicCusor.getCount());
                    msgUtil.setContentItem(item);
                    publishProgress(msgUtil);
                } while (musicCusor.moveToNext());
            }
            if (musicCusor != null) {
                musicCusor.close();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(AsyncTaskMessageUtil... values) {
            // Runs on the main thread. Only the first published value is read, and it is forwarded
            // as a Message with the same what, arg1, arg2 and item.
            if (values != null && !asyncCancel) {
                AsyncTaskMessageUtil asyncUtil = new AsyncTaskMessageUtil(
                        values[0]);
                Message msg = new Message();
                msg.what = asyncUtil.getWhat();
                msg.arg1 = asyncUtil.getArg1();
                msg.arg2 = asyncUtil.getArg2();
                msg.obj = asyncUtil.getContentItem();
                mBrowserLocalServerArtistHandler.sendMessage(msg);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Blocks further forwarding in onProgressUpdate and marks the loading view to be
            // hidden at the next getProgress call.
            asyncCancel = true;
            bProgressDisable = true;
        }
    }
}
