/*
 * Lists the albums in the device's external MediaStore and opens the songs of the album the user
 * taps. onCreate starts AlbumTask, which runs a grouped query on a worker thread and publishes one
 * ContentItem per album. onProgressUpdate forwards each item to mBrowserLocalServerArtistHandler,
 * which appends it to mItems and refreshes mArtistAdapter. The loading overlay is hidden when the
 * handler sees the last row, or in onPostExecute when the query returns nothing. A tap re-runs the
 * same grouped query to find the album name, and both navigation buttons stop the task and clear
 * all selections before sending a message to MyPlaylistEdit.mMainHandler.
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
 * @FileName : BrowserLocalServerAlbumActivity.java
 * @Description  : core > 로컬 앨범 게시판 이벤트 담당
 */
public class BrowserLocalServerAlbumActivity extends Activity {
    public static final String TAG = "BrowserLocalServerAlbum";

    /**
     * Static reference that onCreate points at the newest instance; each new creation of the
     * activity replaces it.
     */
    public static Activity BrowserLocalServerAlbumActivity_2;
    /**
     * Receives one message per album row from AlbumTask on the main thread, and appends each row
     * to mItems.
     */
    public Handler mBrowserLocalServerArtistHandler = null;

    private Context mContext = null;
    private Button mBtnNaviLeft = null;
    private Button mBtnNaviRight1 = null;
    private Button mBtnNaviRight2 = null;
    private TextView mTxtNaviTitle = null;
    private DragSortListView mListView = null;
    /**
     * Adapter over mItems; its getSearchId maps a clicked list position to a row index of the
     * grouped album query.
     */
    private BrowserLocalServerAlbumActivityAdapter mArtistAdapter = null;
    private ArrayList<ContentItem> mItems = null;
    private AlbumTask asyncAlbumAsync = null;
    private ViewGroup mViewGroup = null;
    private FrameLayout mProgressLoading = null;
    /**
     * When true, getProgress hides the overlay. It is set on the last album row, on an empty
     * query, or on cancellation.
     */
    private boolean bProgressDisable = false;
    /**
     * Playlist name from the starting intent, forwarded unchanged to the song list; it stays null
     * if the extra is absent.
     */
    private String selectPlaylistName = null; //선택한 플레이리스트 명

    /**
     * onCreate : 처음시작할때 생성
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //리스트에 추가
        MyPlaylistEdit.acList.add(this);

        //프로그래스바 무시 해제
        this.bProgressDisable = false;

        //전환한 인텐트 가져오기
        Intent bundle = getIntent();
        if (bundle != null) {
            selectPlaylistName = bundle.getStringExtra("selectPlaylistName");
        }

        //화면 셋팅
        setContentView(R.layout.browserlocalallserverallsongactivity);

        //컨텍스트 가져오기
        mContext = this;

        //인스턴스 세팅
        BrowserLocalServerAlbumActivity_2 = this;

        //아이템 리스트 생성
        mItems = new ArrayList<ContentItem>();

        //어댑터 셋팅
        mArtistAdapter = new BrowserLocalServerAlbumActivityAdapter(mContext, mItems);

        //리스트 처리
        showList();

        //선언
        mBtnNaviLeft = (Button) findViewById(R.id.btn_left_navibar);
        // showList has already started the task above, but rows arrive through onProgressUpdate on
        // the main thread. The handler assigned later in onCreate therefore exists before the
        // first row is handled.
        mBtnNaviRight1 = (Button) findViewById(R.id.btn_right1_navibar);
        mBtnNaviRight2 = (Button) findViewById(R.id.btn_right2_navibar);
        mTxtNaviTitle = (TextView) findViewById(R.id.txt_center_navibar);
        mListView = (DragSortListView) findViewById(android.R.id.list);
        mProgressLoading = (FrameLayout) findViewById(R.id.progress_loading);

        //리스트 어댑터 연결
        mListView.setAdapter(mArtistAdapter);
        mListView.setOnItemClickListener(onItemClickListener);
        getFastScroll();

        //버튼 설정 처리
        mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
        mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_close);

        //화면 글자 처리
        mTxtNaviTitle.setText(R.string.album);
        mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);

        //버튼 visible 처리
        mBtnNaviRight1.setVisibility(View.GONE);
        mBtnNaviRight2.setVisibility(View.VISIBLE);

        //버튼 이벤트 처리
        mBtnNaviLeft.setOnClickListener(onNaviLeftClickListener);
        mBtnNaviRight2.setOnClickListener(onNaviRightClickListener);

        //핸들러 처리
        mBrowserLocalServerArtistHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only messages with what equal to 0 carry an album row. In these, arg1 is the
                // row's cursor position and arg2 is the cursor count.
                if (msg.what == 0) {
                    if (msg.obj != null) {
                        ContentItem info = (ContentItem) msg.obj;

                        mItems.add(info);
                        mArtistAdapter.notifyDataSetChanged();
                        getFastScroll();

                        // This detects the last row: with 12 albums, the message with arg1 11 and
                        // arg2 12 is the last one. The adapter is then rebuilt over the same
                        // mItems, reattached to the list, and the overlay is hidden.
                        if (msg.arg1 == msg.arg2 - 1) {
                            mArtistAdapter = new BrowserLocalServerAlbumActivityAdapter(mContext, mItems);
                            mListView.setAdapter(mArtistAdapter);
                            bProgressDisable = true;
                            getProgress();
                        }
                    }
                }
            }
        };

        //프로그래스바 처리
        getProgress();
    }

    /**
     * getFastScroll : 빠른 스크롤 처리
     */
    public void getFastScroll() {
        // Called after each appended row; when the list view exists and an adapter is set, it
        // leaves fast scrolling switched off.
        if (mListView != null) {
            if (mArtistAdapter != null || mArtistAdapter.getCount() != 0) {
                mListView.setFastScrollEnabled(false);
            }
        }
    }

    /**
     * getProgress : 프로그래스바
     */
    public void getProgress() {
        // Every caller in this class already runs on the main thread, so runOnUiThread applies the
        // visibility change immediately. Nothing happens while mProgressLoading is null.
        if (bProgressDisable) {
            if (mProgressLoading != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressLoading.setVisibility(View.GONE);
                    }
                });
            }
        } else {
            if (mProgressLoading != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressLoading.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    /**
     * showList : 아이템 가져오는것.
     * <p>
     * Android Version Composing을 진행한다.
     */

    private void showList() {
        // From Honeycomb on, the task runs on the thread pool instead of waiting behind other
        // AsyncTasks on the default serial executor.
        asyncAlbumAsync = new AlbumTask();

        // AsyncTask를 안드로이드 버전별로 실행한다.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // 허니컴 버전 이상의 경우
            asyncAlbumAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
        } else {
            // 허니컴 버전 미만의 경우
            asyncAlbumAsync.execute(true);
        }
    }

    /**
     * onItemClickListener : 리스트 클릭 이벤트 처리 메서드
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The click re-runs the same grouped, album-sorted query that AlbumTask used. A row
            // index from getSearchId therefore points at the same album, as long as the media
            // store has not changed in between.
            String where = null;
            String[] proj = {MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.TRACK
            };

            // The selection string closes the WHERE parenthesis and opens a GROUP BY, so the
            // provider returns one row per album name compared without case. For example, Blue and
            // blue share one row, and songs with a null album are left out.
            Cursor musicCusor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    proj, "album not null ) GROUP BY ( album collate nocase", null, MediaStore.Audio.Media.ALBUM);

            int nPos = mArtistAdapter.getSearchId(position);

            // If nPos lies outside the cursor, moveToPosition returns false and no screen opens;
            // the cursor is closed in either case.
            if (musicCusor.moveToPosition(nPos)) {
                String name = musicCusor.getString(musicCusor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                where = MediaStore.Audio.Media.ALBUM + "=?";
                String[] whereVal = {musicCusor.getString(musicCusor.getColumnIndex(MediaStore.Audio.Media.ALBUM))};

                Intent mIntent = new Intent(BrowserLocalServerAlbumActivity.this, BrowserLocalFolderAllSongActivity.class);
                mIntent.putExtra("titlename", name);
                mIntent.putExtra("selectPlaylistName", selectPlaylistName);
                mIntent.putExtra("where", where);
                mIntent.putExtra("whereArgs", whereVal);

                startActivity(mIntent);
            }
            musicCusor.close();
        }
    };

    /**
     * onNaviLeftClickListener : 왼쪽 버튼 이벤트 처리
     */
    private View.OnClickListener onNaviLeftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A running task is cancelled with interruption before the selections are cleared.
            if (asyncAlbumAsync != null) {
                if (asyncAlbumAsync.getStatus() == AsyncTask.Status.RUNNING) {
                    asyncAlbumAsync.cancel(true);
                }
            }

            //전체 해제
            mListView.clearChoices();
            // clearChoices and the loop reset the list's checked state. The shared
            // SelectedItemDataManagerBrowserActivity singleton is reset too, so nothing selected
            // on this screen stays recorded there.
            for (int i = 0; i < mListView.getChildCount(); i++) {
                mListView.setItemChecked(i, false);
            }
            SelectedItemDataManagerBrowserActivity.getInstance().setAllValueToFalse();
            SelectedItemDataManagerBrowserActivity.getInstance().removeAllData();

            // The back button sends FINISH_LAST_CLEAR, while the close button sends FINISH. The
            // activity does not finish itself; that depends on what MyPlaylistEdit.mMainHandler
            // does with the message.
            MyPlaylistEdit.mMainHandler.sendEmptyMessage(MyPlaylistEdit.FINISH_LAST_CLEAR);
        }
    };

    /**
     * onNaviRightClickListener : 오른쪽 버튼 이벤트 처리
     */
    private View.OnClickListener onNaviRightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (asyncAlbumAsync != null) {
                if (asyncAlbumAsync.getStatus() == AsyncTask.Status.RUNNING) {
                    //백그라운드 진행 멈추기
                    asyncAlbumAsync.cancel(true);
                }
            }

            //전체 해제
            mListView.clearChoices();
            for (int i = 0; i < mListView.getChildCount(); i++) {
                mListView.setItemChecked(i, false);
            }
            SelectedItemDataManagerBrowserActivity.getInstance().setAllValueToFalse();
            SelectedItemDataManagerBrowserActivity.getInstance().removeAllData();

            MyPlaylistEdit.mMainHandler.sendEmptyMessage(MyPlaylistEdit.FINISH);
        }
    };

    /**
     * @Description  : 앨범 게시판 백그라운드 처리 담당 AsyncTask
     */
    private class AlbumTask extends AsyncTask<Boolean, AsyncTaskMessageUtil, Void>
    {
        /**
         * Set in onCancelled; onProgressUpdate and the row loop check it before each step.
         */
        private boolean asyncCancel = false;
        /**
         * True when the cursor is null or has no rows. onPostExecute reads it to hide the overlay,
         * because no last-row message will come in that case.
         */
        private boolean emptyResult = false;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Boolean... params) {
            ContentItem info = null;
            String[] proj = {
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ALBUM_ID
            };
            Cursor musicCusor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    proj, "album not null ) GROUP BY ( album collate nocase", null, MediaStore.Audio.Media.ALBUM);

            // moveToFirst returns false for an empty cursor, so a query with no albums takes the
            // else branch instead of the loop.
            if (musicCusor != null && musicCusor.moveToFirst()) {
                // The column indexes are looked up once, outside the loop, and reused for every
                // row.
                int musicIDCol = musicCusor.getColumnIndex(MediaStore.Audio.Media._ID);
                int albumIDCol = musicCusor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                // The ARTIST column index is stored in musicTitleCol, so each item's title holds
                // the artist name, and setAlbumArt receives the ALBUM_ID.
                int musicTitleCol = musicCusor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                int albumCol = musicCusor.getColumnIndex(MediaStore.Audio.Media.ALBUM);

                do {
                    // The flag is checked at the top of each row, so the row already being
                    // processed is still published.
                    if (asyncCancel) {
                        break;
                    }

                    String musicID = musicCusor.getString(musicIDCol);
                    String albumID = musicCusor.getString(albumIDCol);
                    String musicTitle = musicCusor.getString(musicTitleCol);
                    String album = musicCusor.getString(albumCol);

                    info = new ContentItem();
                    info.setLocalMode(1);
                    info.setId(musicID);
                    info.setAlbumArt(albumID);
                    info.setAlbum(album);
                    info.setTitle(musicTitle);

                    AsyncTaskMessageUtil msgUtil = new AsyncTaskMessageUtil();
                    msgUtil.setWhat(0);
                    // The position and the count travel with each row so the handler can detect
                    // the last one.
                    msgUtil.setArg1(musicCusor.getPosition());
                    msgUtil.setArg2(musicCusor.getCount());
                    msgUtil.setContentItem(info);
                    publishProgress(msgUtil);
                } while (musicCusor.moveToNext());
            } else {
                emptyResult = true;
            }
            // The cursor is closed on both the empty path and the filled path.
            if (musicCusor != null) {
                musicCusor.close();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(AsyncTaskMessageUtil... values) {
            if (values != null && !asyncCancel) {
                // Only the first published value is used, since doInBackground publishes one row
                // per call. Its fields are moved into a new Message for the handler.
                AsyncTaskMessageUtil asyncUtil = new AsyncTaskMessageUtil(values[0]);
                Message msg = new Message();
                msg.what = asyncUtil.getWhat();
                msg.arg1 = asyncUtil.getArg1();
                msg.arg2 = asyncUtil.getArg2();
                msg.obj = asyncUtil.getContentItem();

                mBrowserLocalServerArtistHandler.sendMessage(msg);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            // This runs on the main thread after doInBackground. It acts only on an empty result;
            // a filled result hides the overlay through the handler instead.
            if (emptyResult) {
                bProgressDisable = true;
                getProgress();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // When a task is cancelled, AsyncTask calls onCancelled instead of onPostExecute. The
            // overlay therefore changes only when getProgress is next called.
            asyncCancel = true;
            bProgressDisable = true;
        }
    }
}
