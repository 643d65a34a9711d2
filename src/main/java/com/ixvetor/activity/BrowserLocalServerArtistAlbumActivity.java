/*
 * Shows a list built from the device's MediaStore audio table, filtered by the selection and
 * arguments passed in the starting intent, and opens a song list for the picked entry. onCreate
 * starts an AsyncTask that queries the table on a worker thread. Each row is published as
 * progress, wrapped in a Message and delivered to mArtistHandler, which appends it to mItems on
 * the main thread. When the last row arrives, the adapter is recreated so that its filter copy
 * holds every row, and the loading overlay is hidden. A click re-runs the same query to read the
 * chosen row's album and artist.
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
import com.ixvetor.playlist.myplaylist.MyPlaylistEdit;
import com.ixvetor.util.AsyncTaskMessageUtil;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

/**
 * Lists the local albums matching the given selection (e.g. of one artist).
 * Clicking an album opens BrowserLocalFolderAllSongActivity with its songs.
 */
public class BrowserLocalServerArtistAlbumActivity extends Activity {
    public static final String TAG = "BrowserLocalFolder";
    /**
     * Replaced on every onCreate. The load task hands each row to its own instance's handler,
     * mArtistHandler.
     */
    public static Handler mBrowserLocalServerArtistHandler = null;
    private Handler mArtistHandler = null;

    private Button mBtnNaviLeft;
    private Button mBtnNaviRight1;
    private Context mContext = null;
    private BrowserLocalServerArtistAlbumActivityAdapter mArtistAlbumAdapter = null;
    private ArrayList<ContentItem> mItems = null;
    private Button mBtnNaviRight2 = null;
    private TextView mTxtNaviTitle = null;
    private DragSortListView mListView = null;
    /**
     * Selection and arguments for the MediaStore query. showList sets them, and the click listener
     * reuses them so that both queries return the same rows in the same order.
     */
    private String where = "";
    private String[] whereVal = null;
    private String strTitle = "";
    private ArtistAlbumTask asyncArtistAlbumAsync = null;
    private ViewGroup mViewGroup = null;
    private FrameLayout mProgressLoading = null;
    /**
     * True once loading has ended; getProgress hides the overlay when this is true and shows it
     * otherwise.
     */
    private boolean bProgressDisable = false;
    private String selectPlaylistName = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browserlocalallserverallsongactivity);

        MyPlaylistEdit.acList.add(this);

        strTitle = "";
        where = "";
        whereVal = null;
        bProgressDisable = false;

        mContext = this;
        mItems = new ArrayList<ContentItem>();
        Intent intent = getIntent();
        if (intent != null) {
            strTitle = intent.getStringExtra("name");
            selectPlaylistName = intent.getStringExtra("selectPlaylistName");
            // The adapter is created over the still-empty mItems, so its filter copy starts empty;
            // the handler below replaces this adapter once the last row arrives.
            mArtistAlbumAdapter = new BrowserLocalServerArtistAlbumActivityAdapter(mContext, mItems);
            // The task starts before mArtistHandler is assigned below. Its onProgressUpdate runs
            // on the main thread, which is busy running this onCreate, so no row can reach the
            // handler before the assignment.
            showList(intent.getStringExtra("name"), intent.getStringExtra("where"), intent.getStringArrayExtra("whereArgs"));
        }
        mBtnNaviLeft = (Button)findViewById(R.id.btn_left_navibar);
        mBtnNaviRight1 = (Button)findViewById(R.id.btn_right1_navibar);
        mBtnNaviRight2 = (Button)findViewById(R.id.btn_right2_navibar);
        mTxtNaviTitle = (TextView)findViewById(R.id.txt_center_navibar);
        mListView = (DragSortListView)findViewById(android.R.id.list);
        mProgressLoading = (FrameLayout) findViewById(R.id.progress_loading);

        mListView.setAdapter(mArtistAlbumAdapter);
        mListView.setOnItemClickListener(onItemClickListener);

        mListView.setFastScrollEnabled(false);
        getFastScroll();

        mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
        mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_close);

        mTxtNaviTitle.setText(strTitle);
        mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);

        // Hide navigaton buttons, set onclick listeners
        mBtnNaviRight1.setVisibility(View.GONE);
        mBtnNaviRight2.setVisibility(View.VISIBLE);
        mBtnNaviLeft.setOnClickListener(onNaviLeftClickListener);
        mBtnNaviRight2.setOnClickListener(onNaviRight2ClickListener);

        // Both the static field and the instance field get this handler, but the task sends only
        // to the instance field, so rows always reach this activity's own list.
        mBrowserLocalServerArtistHandler = mArtistHandler = new Handler() {
            public void handleMessage(Message msg) {
                // Only what 0 with a non-null item is handled, and the task always sends what 0.
                if(msg.what == 0 && msg.obj != null) {
                    ContentItem info = (ContentItem)msg.obj;
                    mItems.add(info);
                    mArtistAlbumAdapter.notifyDataSetChanged();

                    // arg1 is the cursor position and arg2 the row count, so this test picks the
                    // last row: with 5 rows, positions 0 to 4 arrive and the swap happens at
                    // position 4. The new adapter copies the now-complete mItems into its filter
                    // copy, which the first adapter built while the list was empty.
                    if(msg.arg1 == msg.arg2-1) {
                        mArtistAlbumAdapter = new BrowserLocalServerArtistAlbumActivityAdapter(mContext, mItems);
                        mListView.setAdapter(mArtistAlbumAdapter);
                        bProgressDisable = true;
                        getProgress();
                    }
                }
            }
        };
        // Shows the overlay, since bProgressDisable was reset to false above. It is hidden again
        // when the last row arrives or the task finishes.
        getProgress();
    }

    public void getFastScroll() {
        if(mArtistAlbumAdapter != null || mArtistAlbumAdapter.getCount() != 0) {
            mListView.setFastScrollEnabled(false);
        }
    }

    public void getProgress() {
        if(bProgressDisable) {  // 끝
            if(mProgressLoading != null) {
                // Posting through runOnUiThread lets this be called from any thread; on the main
                // thread it runs at once.
                runOnUiThread( new Runnable() {
                    public void run() {
                        mProgressLoading.setVisibility(View.GONE);
                    }
                });
            }
        } else {    // 처리중
            if(mProgressLoading != null) {
                runOnUiThread( new Runnable() {
                    public void run() {
                        mProgressLoading.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    private void showList(String _titlename, String _where, String[] _whereVal) {
        where = _where;
        whereVal = _whereVal;
        asyncArtistAlbumAsync = new ArtistAlbumTask();
        // From API 11, execute runs tasks one at a time on a shared serial executor, so the thread
        // pool executor is chosen to let this load run alongside other tasks.
        if(Build.VERSION.SDK_INT >= 11){
            asyncArtistAlbumAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{true});
        }else{
            asyncArtistAlbumAsync.execute(new Boolean[]{true});
        }
    }

    private class ArtistAlbumTask extends AsyncTask<Boolean, AsyncTaskMessageUtil, Void> {
        private boolean asyncCancel = false;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Boolean... params) {
            final String[] proj = new String[] {
                    MediaStore.Audio.Media._ID, // Columns to return
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ALBUM_ID
            };

            // Each returned row is one track, ordered by album name, and becomes one list entry;
            // rows are not merged by album.
            Cursor musicCusor = mContext.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj,
                    where, whereVal, MediaStore.Audio.Media.ALBUM);

            if (musicCusor != null && musicCusor.moveToFirst()) {

                int musicIDCol = musicCusor.getColumnIndex
                        (MediaStore.Audio.Media._ID);
                int albumIDCol = musicCusor.getColumnIndex
                        (MediaStore.Audio.Media.ALBUM_ID);
                int musicTitleCol = musicCusor.getColumnIndex
                        (MediaStore.Audio.Media.ARTIST);
                int albumCol = musicCusor.getColumnIndex
                        (MediaStore.Audio.Media.ALBUM);

                // Checked once per row, so a cancel stops publishing at the next row.
                do {
                    if(asyncCancel) {
                        break;
                    }

                    String musicID = musicCusor.getString(musicIDCol);
                    String albumID = musicCusor.getString(albumIDCol);
                    String musicTitle = musicCusor.getString(musicTitleCol);
                    String album = musicCusor.getString(albumCol);

                    ContentItem item = new ContentItem();
                    // The item's title holds the artist name, its id holds the track id, and its
                    // album art field holds the album id, which the adapter uses to load artwork.
                    item.setLocalMode(1);
                    item.setId(musicID);
                    item.setAlbum(album);
                    item.setAlbumArt(albumID);
                    item.setTitle(musicTitle);

                    AsyncTaskMessageUtil msgUtil = new AsyncTaskMessageUtil();
                    msgUtil.setWhat(0);
                    // Position and count let the handler detect the final row.
                    msgUtil.setArg1(musicCusor.getPosition());
                    msgUtil.setArg2(musicCusor.getCount());
                    msgUtil.setContentItem(item);

                    publishProgress(msgUtil);
                }while (musicCusor.moveToNext());
            }
            // Closed whether rows were read, none matched, or the loop was cancelled.
            if (musicCusor != null) {
                musicCusor.close();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(AsyncTaskMessageUtil... values) {
            // Updates still queued after a cancel are dropped here.
            if (values == null || asyncCancel)
                return;

            // The values are copied into a Message and queued to the handler rather than touching
            // the list directly, so rows are added in the order they were published.
            AsyncTaskMessageUtil asyncUtil = new AsyncTaskMessageUtil(values[0]);
            Message msg = new Message();
            msg.what = asyncUtil.getWhat();
            msg.arg1 = asyncUtil.getArg1();
            msg.arg2 = asyncUtil.getArg2();
            msg.obj = asyncUtil.getContentItem();

            mArtistHandler.sendMessage(msg);
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs only when the task was not cancelled. It hides the overlay even when the query
            // returned no rows, a case where the handler's last-row branch never fires.
            bProgressDisable = true;
            getProgress();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Stops the row loop and drops any progress updates still pending.
            asyncCancel = true;
            bProgressDisable = true;
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            final String[] proj = new String[] {
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ALBUM_ID
            };

            Cursor musicCusor = mContext.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj,
                    where, whereVal, MediaStore.Audio.Media.ALBUM);
            String name;
            String _where;
            String[] _whereVal;

            // Converts the clicked position in the possibly filtered list to an index in the
            // adapter's full copy. That index is then used as a cursor row, which relies on the
            // full copy holding the rows in cursor order.
            int nPos = mArtistAlbumAdapter.getSearchId(position);

            // If that row does not exist in the new query, nothing is opened.
            if(musicCusor.moveToPosition(nPos)) {
                name = musicCusor.getString(musicCusor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                // The next screen lists this artist's tracks whose album name equals this one.
                _where = MediaStore.Audio.Media.ALBUM + "=? AND " + MediaStore.Audio.Media.ARTIST + "=?";
                // Both values come from the chosen row, so the next screen gets the album and
                // artist exactly as they are stored.
                _whereVal = new String[] {musicCusor.getString(musicCusor.getColumnIndex((MediaStore.Audio.Media.ALBUM))),
                        musicCusor.getString(musicCusor.getColumnIndex(MediaStore.Audio.Media.ARTIST))};

                Intent args = new Intent(BrowserLocalServerArtistAlbumActivity.this, BrowserLocalFolderAllSongActivity.class);
                args.putExtra("selectPlaylistName", selectPlaylistName);
                args.putExtra("titlename", name);
                args.putExtra("where", _where);
                args.putExtra("whereArgs", _whereVal);

                startActivity(args);
            }
            musicCusor.close();
        }
    };

    private View.OnClickListener onNaviLeftClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // A running load is cancelled before leaving, so it stops publishing rows to this
            // screen.
            if(asyncArtistAlbumAsync != null && asyncArtistAlbumAsync.getStatus() == AsyncTask.Status.RUNNING){
                asyncArtistAlbumAsync.cancel(true);
            }
            // Leaving is requested by sending FINISH_LAST_CLEAR to MyPlaylistEdit's main handler;
            // this activity does not call finish itself.
            MyPlaylistEdit.mMainHandler.sendEmptyMessage(MyPlaylistEdit.FINISH_LAST_CLEAR);
        }
    };

    private View.OnClickListener onNaviRight2ClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if(asyncArtistAlbumAsync != null && asyncArtistAlbumAsync.getStatus() == AsyncTask.Status.RUNNING){
                asyncArtistAlbumAsync.cancel(true);
            }
            // Same as the back button, but it sends FINISH instead.
            MyPlaylistEdit.mMainHandler.sendEmptyMessage(MyPlaylistEdit.FINISH);
        }
    };
}
