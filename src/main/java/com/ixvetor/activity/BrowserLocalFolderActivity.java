/*
 * Shows the audio folders found in the device's external MediaStore and opens a song list for the
 * folder the user taps. onCreate starts FolderAsyncTask, which queries distinct folder paths on a
 * worker thread and publishes one ContentItem per row. onProgressUpdate forwards each item as a
 * message to mBrowserLocalFolderHandler, which appends it to mItems and refreshes the adapter. The
 * loading overlay stays visible until the handler sees the last row or the query returns nothing.
 * Tapping a row starts BrowserLocalFolderAllSongActivity with a path-prefix LIKE filter, and both
 * navigation buttons stop a running task before sending a message to MyPlaylistEdit.mMainHandler.
 */
package com.ixvetor.activity;

import android.app.Activity;
import android.content.ContentResolver;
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
 * @FileName : BrowserLocalFolderActivity.java
 * @Description  : core > 로컬 폴더 게시판 이벤트 담당
 */
public class BrowserLocalFolderActivity extends Activity {
    public static final String TAG = "BrowserLocalFolder";

    /**
     * Static reference that onCreate points at the newest instance, so code outside the class can
     * reach it; each new creation of the activity replaces it.
     */
    public static Activity BrowserLocalFolderActivity_2;
    /**
     * Receives one message per folder row from FolderAsyncTask and runs on the main thread; it is
     * assigned near the end of onCreate, after the task has been started.
     */
    public Handler mBrowserLocalFolderHandler = null;

    private Context						mContext 				= null;
    private Button 						mBtnNaviLeft			= null;
    private Button 						mBtnNaviRight1			= null;
    private Button 						mBtnNaviRight2			= null;
    private TextView 					mTxtNaviTitle			= null;
    private DragSortListView			mListView				= null;
    private FolderFileActivityAdapter	adapterFolderFile       = null;
    /**
     * Backing list shared by the adapter, the handler that appends rows and onItemClick, which
     * indexes it with the clicked position.
     */
    private ArrayList<ContentItem> 		mItems                  = null;
    private FolderAsyncTask	     		asyncFolderAsync        = null;
    private ContentResolver		        resolver       			= null;
    private FrameLayout					mProgressLoading		= null;
    /**
     * When true, getProgress hides the loading overlay. It is set once the last folder row is
     * handled, when the query finds nothing, or when the task is cancelled.
     */
    private boolean 					bProgressDisable		= false;
    /**
     * Playlist name taken from the starting intent and passed on unchanged to the song list; it
     * stays null if the extra is absent.
     */
    private String 						selectPlaylistName		= null; //선택한 플레이리스트 명

    /**
     * onCreate : 처음시작할때 생성
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browserlocalfolder);

        //전환한 인텐트 가져오기
        Intent bundle = getIntent();
        if(bundle != null) {
            selectPlaylistName = bundle.getStringExtra("selectPlaylistName");
        }

        //리스트에 추가
        MyPlaylistEdit.acList.add(this);

        //프로그래스 무시 해제
        this.bProgressDisable = false;

        //인스턴스 설정
        BrowserLocalFolderActivity_2 = this;

        //컨텍스트 가져오기
        mContext = this;
        resolver = mContext.getContentResolver();
        // The list and the adapter exist before showList starts the task. The handler is assigned
        // further down, but onProgressUpdate is delivered on the main thread and cannot run until
        // onCreate returns, so the handler is in place before the first row arrives.
        mItems = new ArrayList<ContentItem>();

        //프로그래스 무시 해제
        this.bProgressDisable = false;

        //어댑터 객체 생성
        adapterFolderFile = new FolderFileActivityAdapter(mContext, mItems);

        //폴더 파일 가져오기
        showList();

        //선언
        mBtnNaviLeft = (Button) findViewById(R.id.btn_left_navibar);
        mBtnNaviRight1 = (Button) findViewById(R.id.btn_right1_navibar);
        mBtnNaviRight2 = (Button) findViewById(R.id.btn_right2_navibar);
        mTxtNaviTitle = (TextView) findViewById(R.id.txt_center_navibar);
        mListView = (DragSortListView) findViewById(android.R.id.list);
        mProgressLoading = (FrameLayout) findViewById(R.id.progress_loading);

        //리스트 세팅 처리
        mListView.setAdapter(adapterFolderFile);
        mListView.setOnItemClickListener(onItemClickListener);
        getFastScroll();

        //버튼 이미지 변경
        mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
        mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_close);

        //나의 폴더 글자 변경
        mTxtNaviTitle.setText(R.string.my_folder);
        mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);

        //버튼 visible 결정
        mBtnNaviRight1.setVisibility(View.GONE);
        mBtnNaviRight2.setVisibility(View.VISIBLE);

        //버튼 클릭 이벤트 처리
        mBtnNaviLeft.setOnClickListener(onNaviLeftClickListener);
        mBtnNaviRight2.setOnClickListener(onNaviRightClickListener);

        //핸들러 처리
        mBrowserLocalFolderHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Only messages with what equal to 0 carry a row. In these, arg1 is the cursor
                // position of the row and arg2 is the cursor's total count.
                if(msg.what == 0) {
                    if (msg.obj != null) {
                        ContentItem info = (ContentItem)msg.obj;

                        mItems.add(info);
                        adapterFolderFile.notifyDataSetChanged();
                        getFastScroll();

                        // This detects the last row: with 4 folders the positions run from 0 to 3,
                        // so the message with arg1 3 and arg2 4 ends loading. The adapter is then
                        // rebuilt over the same mItems, reattached to the list, and the overlay is
                        // hidden.
                        if(msg.arg1 == msg.arg2-1)
                        {
                            adapterFolderFile = new FolderFileActivityAdapter(mContext, mItems);
                            mListView.setAdapter(adapterFolderFile);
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
     * getFastScroll : 플레이리스트 빠른 스크롤
     */
    public void getFastScroll(){
        // Called after each appended row; when the list view exists and an adapter is set, it
        // leaves fast scrolling switched off.
        if(mListView != null) {
            if(adapterFolderFile != null || adapterFolderFile.getCount() != 0) {
                mListView.setFastScrollEnabled(false);
            }
        }
    }

    /**
     * getProgress :  플레이리스트의 프로그래스바
     */
    public void getProgress() {
        // The visibility change goes through runOnUiThread because doInBackground also calls this
        // method when the query is empty. Both branches do nothing while mProgressLoading is still
        // null.
        if(bProgressDisable) {
            if (mProgressLoading != null) {
                runOnUiThread(new Runnable () {
                    @Override
                    public void run() {
                        mProgressLoading.setVisibility(View.GONE);
                    }
                });
            }
        }else {
            if (mProgressLoading != null) {
                runOnUiThread(new Runnable () {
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
     *
     * Android Version Composing을 진행한다.
     */
    private void showList() {
        // From Honeycomb on, executeOnExecutor runs the task on the thread pool, so it does not
        // wait behind other AsyncTasks queued on the default serial executor.
        asyncFolderAsync = new FolderAsyncTask();

        // AsyncTask를 안드로이드 버전별로 실행한다.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // 허니컴 버전 이상의 경우
            asyncFolderAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
        } else {
            // 허니컴 버전 미만의 경우
            asyncFolderAsync.execute(true);
        }
    }

    /**
     * onItemClickListener : 하나의 폴더를 클릭했을때의 이벤트 처리
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // This builds a LIKE filter on the file path. For example, a folder id of
            // /storage/emulated/0/Music/ becomes the argument /storage/emulated/0/Music/%, so the
            // song list matches files in that folder and in any folder below it.
            String where = null;
            String[] whereArgs = null;

            //where 셋팅
            where = MediaStore.Files.FileColumns.DATA + " like ?";

            //whereArgs 셋팅
            whereArgs = new String[]{
                    mItems.get(position).getId() + "%"
            };

            //화면 전환
            Intent item = new Intent(BrowserLocalFolderActivity.this, BrowserLocalFolderAllSongActivity.class);
            item.putExtra("titlename", mItems.get(position).getFolderName());
            item.putExtra("where", where);
            item.putExtra("selectPlaylistName", selectPlaylistName);
            item.putExtra("whereArgs",whereArgs);
            startActivity(item);
        }
    };

    /**
     * onNaviLeftClickListener : 왼쪽 버튼 클릭
     */
    private View.OnClickListener onNaviLeftClickListener = new View.OnClickListener () {
        @Override
        public void onClick(View v) {
            //백그라운드 관련 코드
            if(asyncFolderAsync!=null)
            {
                // A running task is cancelled with interruption. This screen does not finish
                // itself here; what happens next is decided by whatever
                // MyPlaylistEdit.mMainHandler does with the message.
                if (asyncFolderAsync.getStatus() == AsyncTask.Status.RUNNING) {
                    asyncFolderAsync.cancel(true);
                }
            }

            // The back button sends FINISH_LAST_CLEAR, while the close button sends FINISH; the
            // two differ only in the message constant handed to MyPlaylistEdit.
            MyPlaylistEdit.mMainHandler.sendEmptyMessage(MyPlaylistEdit.FINISH_LAST_CLEAR);
        }
    };

    /**
     * onNaviRightClickListener : 오른쪽 버튼 클릭
     */
    private View.OnClickListener onNaviRightClickListener = new View.OnClickListener () {
        @Override
        public void onClick(View v) {
            //백그라운드 관련 코드
            if(asyncFolderAsync!=null)
            {
                if (asyncFolderAsync.getStatus() == AsyncTask.Status.RUNNING) {
                    asyncFolderAsync.cancel(true);
                }
            }

            MyPlaylistEdit.mMainHandler.sendEmptyMessage(MyPlaylistEdit.FINISH);
        }
    };

    /**
     * @Description  : 로컬폴더 게시판 백그라운드 처리 담당 AsyncTask
     */
    private class FolderAsyncTask extends AsyncTask<Boolean, AsyncTaskMessageUtil, Void>
    {
        /**
         * Set in onCreate's counterpart onCancelled, and read by the cursor loop and by
         * onProgressUpdate; once it is true, no further rows are forwarded to the handler.
         */
        private boolean asyncCancel = false;

        /*
        * onPreExecute : 로컬폴더 게시판 백그라운드 처리 담당 쓰레드 선 수행 메서드
        */
        @Override
        protected void onPreExecute() {
        }

        /**
         * doInBackground : 로컬폴더 게시판 백그라운드 작업 메서드
         */
        @Override
        protected Void doInBackground(Boolean... params) {
            ContentItem info = null;
            // Only rows flagged as music are selected, so a folder appears only if at least one of
            // its audio files is flagged as music.
            String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";

            //Give the DB query projections parameter.
            String[] projection    = {
                    "distinct replace(" + MediaStore.Files.FileColumns.DATA + ", "
                            + MediaStore.Files.FileColumns.DISPLAY_NAME + ", '')"
            };

            //로컬 데이터 디비에 접근하여, 결과 값을 Cursor에 지정함.
            Cursor folderListCursor = resolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    selection,
                    null,
                    null
            );

            //결과데이터가 없다면, 빠져나감.
            if (folderListCursor == null || folderListCursor.getCount() == 0)
            {
                // In the empty case the cursor is closed and the overlay is hidden from here,
                // because the handler will never see a last row to trigger that.
                if (folderListCursor != null) {
                    folderListCursor.close();
                }
                bProgressDisable = true;
                getProgress();
                return null;
            }

            folderListCursor.moveToFirst();

            //루프 처리
            while (!folderListCursor.isAfterLast() && !asyncCancel)
            {
                //폴더 데이터 저장
                info = new ContentItem();
                info.setId(folderListCursor.getString(0));
                info.setItemClass(100);

                // split drops trailing empty strings, so /storage/emulated/0/Music/ yields Music
                // as its last element, and that becomes the row's title.
                String[] hi = folderListCursor.getString(0).split("/");
                info.setTitle(hi[hi.length-1]);

                //핸들러로 해당 폴더 데이터 집어넣기
                AsyncTaskMessageUtil msgUtil = new AsyncTaskMessageUtil();
                msgUtil.setWhat(0);
                // The position and the count travel with each row so that the handler can tell
                // when the last one arrives.
                msgUtil.setArg1(folderListCursor.getPosition());
                msgUtil.setArg2(folderListCursor.getCount());
                msgUtil.setContentItem(info);
                publishProgress(msgUtil);

                folderListCursor.moveToNext();
            }

            folderListCursor.close();
            return null;
        }

        /**
         * onProgressUpdate : 진행 데이터를 핸들러로 전달하는 메서드
         */
        @Override
        protected void onProgressUpdate(AsyncTaskMessageUtil... values)
        {
            if(values != null && !asyncCancel) {
                // Only the first published value is used, since doInBackground publishes one row
                // per call. Its fields are moved into a new Message for the handler.
                AsyncTaskMessageUtil asyncUtil = new AsyncTaskMessageUtil(values[0]);
                Message msg = new Message();
                msg.what = asyncUtil.getWhat();
                msg.arg1 = asyncUtil.getArg1();
                msg.arg2 = asyncUtil.getArg2();
                msg.obj = asyncUtil.getContentItem();

                // The handler appends the row on a later pass of the main loop, not inside this
                // callback.
                mBrowserLocalFolderHandler.sendMessage(msg);
            }
        }

        /**
         * onCancelled : 진행을 중지할때 하면서 선언해야할 메서드
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            // These flags only take effect later: bProgressDisable changes the overlay on the next
            // getProgress call, and asyncCancel stops onProgressUpdate from forwarding rows.
            asyncCancel = true;
            bProgressDisable = true;
        }
    }
}
