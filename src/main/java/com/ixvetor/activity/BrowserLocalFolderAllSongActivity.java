/*
 * Lists the audio tracks that match a MediaStore selection passed in the launching intent, lets
 * the user tick tracks, and sends the ticked tracks either to a named playlist in the app database
 * or to the play queue. onCreate reads the intent extras and calls showList, which starts
 * FolderUpdateAsyncTask; the task reads matching rows one at a time, builds a ContentItem for
 * each, and onProgressUpdate forwards each item to mBrowserLocalFolderHandler, which appends it to
 * mItems and refreshes the list. Selection is held twice, in the ListView's checked positions and
 * in the SelectedItemDataManagerBrowserActivity singleton, and the Add, back and right navigation
 * handlers clear both before messaging MyPlaylistEdit's main handler to close the screen.
 * setAddMode flips bAddMode, so dialog handlers set the flag to the opposite of the wanted state
 * before calling it.
 */
package com.ixvetor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvovan.ContentItem;
import com.torvovan.PlaylistDBInfo;
import com.ixvetor.ExportOption;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.SelectedItemDataManagerBrowserActivity;
import com.ixvetor.playlist.myplaylist.MyPlaylistEdit;
import com.ixvetor.util.AsyncTaskMessageUtil;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class BrowserLocalFolderAllSongActivity extends Activity {

	public static final String TAG = "BrowserLocalFolderAllSong";
	
	/**
	 * Set in onCreate to the instance being created, so a newer instance replaces an older one
	 * here.
	 */
	public static Activity browserLocalFolderAllSongActivity;

	private Context mContext = null;

	/**
	 * Bound to mListView; when the last row arrives, the handler replaces it with a new adapter
	 * over the same mItems list.
	 */
	private FolderFileActivityAdapter adapterFolderFile = null;

	/**
	 * Backing list for the adapter; only the main-thread handler appends to it, one item per
	 * message.
	 */
	private ArrayList<ContentItem> mItems = null;

	/**
	 * Handles what == 1 messages. It is assigned in onCreate after the loader starts, which works
	 * because onProgressUpdate sends on the main thread and so cannot run until onCreate has
	 * returned.
	 */
	public Handler mBrowserLocalFolderHandler = null;

	/**
	 * Static, so every instance shares it. When true the list uses multiple choice and the edit
	 * bar is shown; onCreate sets it to true, so the screen opens ready to select.
	 */
	public static boolean bAddMode = false;

	private Button mBtnNaviLeft;
	private Button mBtnNaviRight1;
	private Button mBtnNaviRight2 = null;
	private TextView mTxtNaviTitle = null;

	private DragSortListView mListView = null;

	/**
	 * Kept so the back button can cancel a load that is still running.
	 */
	private FolderUpdateAsyncTask asyncFolderUpdate = null;

	private View mBtnEditModeSelectAll;
	private View mBtnEditModeADD = null;
	private TextView mBtnEditModeAdd_txt = null;
	
	// 상단 editModeView
	private LinearLayout mLayoutTopEditMode = null;

	/**
	 * Selection clause and its arguments from the intent; the background task reads both when it
	 * queries MediaStore.
	 */
	private String where = "";
	private String[] whereVal = null;
	/**
	 * Copied into each built item as its folder name, while strTitle is the text shown in the
	 * navigation bar.
	 */
	private String titlename = "";
	private String strTitle = "";

	private ContentResolver resolver = null;

	// queuePlaylist가 추가되면서 별도의 bool을 추가
	private boolean bQueuePlaylistAddMode = false;

	//전체 재생 선택을 위한 bool
	private boolean bSelectedAll = false;

	private ViewGroup mViewGroup = null;

	private FrameLayout mProgressLoading = null; 

	/**
	 * getProgress hides the loading overlay when this is true and shows it when it is false.
	 */
	private boolean bProgressDisable = false;

	/**
	 * Name of the target playlist, taken from the intent or from the playlist dialogs; while it is
	 * null, Add writes nothing to the database.
	 */
	private String selectPlaylistName = null;

	// 아이템 클릭 시 addMenu 가 활성화 되도록 값을 추가
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Taps only change selection in add mode. Each tap rebuilds the manager from the
			// ListView's checked positions, so the ListView is the source of truth.
			if(bAddMode) {
				SelectedItemDataManagerBrowserActivity manager = SelectedItemDataManagerBrowserActivity.getInstance();

				if(manager == null && adapterFolderFile == null && adapterFolderFile.getCount() <= 0) {
					mBtnEditModeADD.setEnabled(false);
					getEnabledMode();
					SelectedItemDataManagerBrowserActivity.getInstance().setAllValueToFalse();
					SelectedItemDataManagerBrowserActivity.getInstance().removeAllData();
					return;
				}else {
					// The manager is initialised for the adapter's current row count before the
					// checked states are copied into it.
					manager.initSelectedItemData(adapterFolderFile.getCount());
				}
				// Any single tap removes the select-all highlight, even if every row ends up
				// checked.
				mBtnEditModeSelectAll.setSelected(false);
				adapterFolderFile.notifyDataSetChanged();

				// The array can hold false entries for rows that were unchecked, so both true and
				// false are written to the manager.
				SparseBooleanArray sba = mListView.getCheckedItemPositions();
				if (sba == null) {
					return;
				}
				for (int i = 0; i < sba.size(); i++) {
					int nDataIndex = sba.keyAt(i);
					boolean bSelected = sba.valueAt(i);
					if (bSelected) {
						manager.setValue(nDataIndex, true);
					} else {
						manager.setValue(nDataIndex, false);
					}
				}

				// Add is disabled first, then enabled as soon as one true entry is found. Example:
				// entries {2:false, 5:true} reach the true value at index 1, which enables Add and
				// returns.
				mBtnEditModeADD.setEnabled(false);
				getEnabledMode();
				for (int idx = 0; idx < sba.size(); idx++) {
					boolean bSelected = sba.valueAt(idx);
					if (bSelected) {
						mBtnEditModeADD.setEnabled(true);
						getEnabledMode();
						return;
					}
				}
			}
		}
	};

	private View.OnClickListener onNaviLeftClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// cancel(true) also asks for the worker thread to be interrupted, so loading stops
			// before the screen closes.
			if (asyncFolderUpdate != null
					&& asyncFolderUpdate.getStatus() == AsyncTask.Status.RUNNING) {
				asyncFolderUpdate.cancel(true);
			}

			// getChildCount counts only the rows on screen, so clearChoices is the call that
			// resets positions that are scrolled off.
			mListView.clearChoices();
			for (int i = 0; i < mListView.getChildCount(); i++) {
				mListView.setItemChecked(i, false);
			}

			// The manager is reached through getInstance and so is shared state; it is cleared
			// before leaving so no selection carries over.
			SelectedItemDataManagerBrowserActivity.getInstance()
			.setAllValueToFalse();
			SelectedItemDataManagerBrowserActivity.getInstance()
			.removeAllData();
			
			// location back
			MyPlaylistEdit.mMainHandler.sendEmptyMessage(MyPlaylistEdit.FINISH_LAST_CLEAR);
		}
	};

	private View.OnClickListener onRightClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mListView.clearChoices();
			for (int i = 0; i < mListView.getChildCount(); i++) {
				mListView.setItemChecked(i, false);
			}

			SelectedItemDataManagerBrowserActivity.getInstance()
			.setAllValueToFalse();
			SelectedItemDataManagerBrowserActivity.getInstance()
			.removeAllData();
			
			// location back
			MyPlaylistEdit.mMainHandler.sendEmptyMessage(MyPlaylistEdit.FINISH);
		}
	};

	private View.OnClickListener onAddClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// SparseBooleanArray keys come in ascending order, so the collected tracks keep the
			// list's order.
			ArrayList<ContentItem> arrSelectedItem = new ArrayList<ContentItem>();
			ArrayList<ContentItem> arrUser = new ArrayList<ContentItem>();

			SparseBooleanArray sba = mListView.getCheckedItemPositions();

			// With nothing checked, the database and queue are left untouched, but the change
			// notice and FINISH below are still sent.
			if (sba != null && sba.size() != 0) {
				// index0에 체크가 있는 경우는 key = 0으로 동작이 됨
				// 이때에는 반드시 int 변수를 0으로 설정.
				int idx = 0;
				if (sba.keyAt(0) == 0) {
					idx = 0;
				}
				for (; idx < sba.size(); idx++) {
					int nDataIdx = sba.keyAt(idx);
					boolean bSelected = sba.valueAt(idx);
					if (bSelected) {
						// The array's keys are adapter positions, so each key indexes
						// adapterFolderFile directly.
						ContentItem userContent = adapterFolderFile
								.getItem(nDataIdx);
						arrSelectedItem.add(userContent);
					}
				}

				for (int i = 0; i < arrSelectedItem.size(); i++) {
					ContentItem userItem = arrSelectedItem.get(i);
					arrUser.add(userItem);
				}

				// Queue target: the track list goes to the queue manager's handler as the message
				// object, then both selection stores are cleared.
				if (bQueuePlaylistAddMode) {
					Message msg = new Message();
					msg.what = 43520;
					msg.obj = arrUser;
					MainActivity.mQueueManager.mQueueManagerHandler.sendMessage(msg);

					setToastView(arrUser.size());

					mListView.clearChoices();
					for (int i = 0; i < mListView.getChildCount(); i++) {
						mListView.setItemChecked(i, false);
					}

					SelectedItemDataManagerBrowserActivity.getInstance()
					.setAllValueToFalse();
					SelectedItemDataManagerBrowserActivity.getInstance()
					.removeAllData();

					mBtnNaviRight2.setSelected(false);
					// bAddMode is true at this point, so setAddMode turns it off, which hides the
					// edit bar and resets the choice mode.
					setAddMode();

					// Reset so that the next Add goes to a playlist unless the queue option is
					// chosen again.
					bQueuePlaylistAddMode = false;

					adapterFolderFile.notifyDataSetChanged();
				} else {
					// The toast showing the number of added tracks appears only when a playlist
					// name is set and the database reports success.
					if (selectPlaylistName != null){
						if (MainActivity.mconnectDB.addPlaylistWaitWithName(
								selectPlaylistName, arrUser))
							setToastView(arrUser.size());
					}

					mListView.clearChoices();
					for (int i = 0; i < mListView.getChildCount(); i++) {
						mListView.setItemChecked(i, false);
					}

					SelectedItemDataManagerBrowserActivity.getInstance()
					.setAllValueToFalse();
					SelectedItemDataManagerBrowserActivity.getInstance()
					.removeAllData();

					mBtnNaviRight2.setSelected(false);
					setAddMode();

					adapterFolderFile.notifyDataSetChanged();
				}
			}

			// playlist 변경 알림
			MyPlaylistEdit.mMainHandler.sendEmptyMessage(0);
			try {
				Thread.sleep(20);
			} catch (Exception e) {

			}
			// location back
			MyPlaylistEdit.mMainHandler.sendEmptyMessage(MyPlaylistEdit.FINISH);
		}
	};

	private View.OnClickListener onSelectAllClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// An empty list has nothing to select, so Add stays disabled and the toggle is
			// skipped.
			if (adapterFolderFile == null || adapterFolderFile.getCount() == 0) {
				mBtnEditModeADD.setEnabled(false);
				getEnabledMode();
				return;
			}
			// Forces multiple choice so that the setItemChecked calls below take effect.
			mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

			SelectedItemDataManagerBrowserActivity manager = SelectedItemDataManagerBrowserActivity
					.getInstance();
			// Add starts disabled and is enabled again only when the toggle leaves every row
			// selected.
			mBtnEditModeADD.setEnabled(false);
			getEnabledMode();
			if (manager == null && adapterFolderFile == null && adapterFolderFile.getCount() <= 0) {
				return;
			}
			manager.initSelectedItemData(adapterFolderFile.getCount());
			
			if(adapterFolderFile != null){
				adapterFolderFile.notifyDataSetChanged();
			}

			// The toggle is decided by the first value. Example: three unselected rows give
			// valueAt(0) false, so all three become true, the button is highlighted and Add is
			// enabled; a second press sets all three back to false.
			manager.changeAllValueTo(!manager.valueAt(0));
			bSelectedAll = manager.valueAt(0);
			mBtnEditModeSelectAll.setSelected(bSelectedAll);
			if (bSelectedAll) {
				mBtnEditModeADD.setEnabled(true);
				getEnabledMode();
			}

			// Unlike the clearing loops, this runs over every adapter position, so rows that are
			// off screen are checked too.
			for (int i = 0; i < adapterFolderFile.getCount(); i++) {
				mListView.setItemChecked(i, manager.valueAt(0));
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.browserlocalallserverallsongactivity);
		
		// Registers this instance in MyPlaylistEdit's activity list.
		MyPlaylistEdit.acList.add(this);

		browserLocalFolderAllSongActivity = BrowserLocalFolderAllSongActivity.this;

		// These fields are reset before the intent is read, so a missing extra leaves them empty
		// instead of holding a value from an earlier run.
		strTitle = "";
		where = "";
		whereVal = null;
		titlename = "";

		bAddMode = true;
		bQueuePlaylistAddMode = false;

		bProgressDisable = false;

		mContext = this;
		resolver = mContext.getContentResolver();

		mItems = new ArrayList<ContentItem>();

		// The adapter and item list must exist before loading starts, because the handler appends
		// to them.
		adapterFolderFile = new FolderFileActivityAdapter(mContext, mItems);
		Intent intent = getIntent();

		// Loading starts before the views are looked up; rows can still only arrive after onCreate
		// has returned.
		if (intent != null) {
			strTitle = intent.getStringExtra("titlename");
			selectPlaylistName = intent.getStringExtra("selectPlaylistName");
			showList(intent.getStringExtra("titlename"),
					intent.getStringExtra("where"),
					intent.getStringArrayExtra("whereArgs"));
		}

		mBrowserLocalFolderHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// arg1 is the cursor position of the row and arg2 is the total row count.
				if (msg.what == 1) {
					if (msg.obj != null) {
						ContentItem info = (ContentItem) msg.obj;

						mItems.add(info);
						adapterFolderFile.notifyDataSetChanged();
						getFastScroll();
						// This is the final row when position equals count minus one; with ten
						// rows that is position 9. The adapter is then rebuilt and the loading
						// overlay hidden.
						if (msg.arg1 == msg.arg2 - 1) {
							mBtnNaviRight2.setVisibility(View.VISIBLE);
							// 최종으로 리스트를 갱신함.
							adapterFolderFile = new FolderFileActivityAdapter(
									mContext, mItems);
							mListView.setAdapter(adapterFolderFile);							
							
							bProgressDisable = true;
							getProgress();
						}
					}
				}
			}
		};

		mBtnNaviLeft = (Button) findViewById(R.id.btn_left_navibar);
		mBtnNaviRight1 = (Button) findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 = (Button) findViewById(R.id.btn_right2_navibar);
		mTxtNaviTitle = (TextView) findViewById(R.id.txt_center_navibar);

		// The drag-sort list uses the platform id android.R.id.list.
		mListView = (DragSortListView) findViewById(android.R.id.list);
		mBtnEditModeSelectAll = findViewById(R.id.btn_browser_selectall);
		mBtnEditModeADD = findViewById(R.id.btn_browser_add);
		
		mLayoutTopEditMode = (LinearLayout) findViewById(R.id.linearLayout2);

		mProgressLoading = (FrameLayout) findViewById(R.id.progress_loading);

		mBtnEditModeAdd_txt = (TextView) findViewById(R.id.btn_browser_add_txt);

		mListView.setAdapter(adapterFolderFile);
		mListView.setOnItemClickListener(onItemClickListener);
		getFastScroll();

		mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
		mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_listadd);

		//Title.
		mTxtNaviTitle.setText(strTitle);
		mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);

		mBtnNaviRight1.setVisibility(View.GONE);
		mBtnNaviRight2.setVisibility(View.VISIBLE);

		mBtnNaviLeft.setOnClickListener(onNaviLeftClickListener);
		mBtnNaviRight2.setOnClickListener(onRightClickListener);

		mBtnEditModeSelectAll.setOnClickListener(onSelectAllClickListener);
		mBtnEditModeADD.setOnClickListener(onAddClickListener);

		// bProgressDisable is still false here, so the overlay is shown; getAddMode then applies
		// the initial bAddMode value of true.
		getProgress();
		getAddMode();
	}

	
	
	/********************************
	 * fast scroll 비활성화
	 ********************************/
	public void getFastScroll(){
		// Fast scrolling is switched off whenever the list view exists.
		if(mListView != null && (adapterFolderFile != null || adapterFolderFile.getCount() != 0)){
			mListView.setFastScrollEnabled(false);
		}
	}
	
	
	/********************************
	 * ADD 가 가능한지에 대한 여부 
	 * @brief 
	 * add가 불가능하면 글자색 변경
	 ********************************/
	public void getEnabledMode(){
		// runOnUiThread runs the update at once on the main thread and posts it from any other
		// thread. The label's colour follows Add's enabled state: the selector colours when
		// enabled, and grey (180, 180, 180) when disabled.
		runOnUiThread(new Runnable() {
			//call the activity method that updates the UI
			@Override
			public void run() { //UI Changes
				if(mBtnEditModeADD.isEnabled()){
					mBtnEditModeAdd_txt.setTextColor(mBtnEditModeAdd_txt.getResources().getColorStateList(R.drawable.drawable_click_editmenu_fontcolor));
				}else {
					mBtnEditModeAdd_txt.setTextColor(Color.rgb(180, 180, 180));
				}
			}
		});
	}



	/********************************
	 * 상위 프로그레스바 핸들링 할 때 필요.
	 * @brief 로딩이 끝나면 프로그레스 바 비활성화
	 ********************************/
	public void getProgress() {
		// Both branches skip the update if the overlay view has not been found yet.
		if (bProgressDisable) {
			if (mProgressLoading == null)
				return;
			runOnUiThread(new Runnable() {
				//call the activity method that updates the UI
				@Override
				public void run() { //UI Changes
					mProgressLoading.setVisibility(View.GONE);
				}
			});
		} else {
			if (mProgressLoading == null)
				return;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mProgressLoading.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	/********************************
	 * Add mode 여부에 따라 check mode가 달라짐.
	 * @brief
	 ********************************/
	public void getAddMode(){

		// Add mode shows the edit bar and allows multiple checked rows.
		if(bAddMode) {
			mBtnNaviRight2.setSelected(bAddMode);
			mBtnEditModeSelectAll.setSelected(bSelectedAll);

			// 체크 리스트 모드 추가
			mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

			mLayoutTopEditMode.setVisibility(View.VISIBLE);
		} else {

			// Leaving add mode clears every checked row, disables Add and empties the manager.
			mLayoutTopEditMode.setVisibility(View.GONE);
			mBtnEditModeSelectAll.setSelected(bSelectedAll);
			mBtnNaviRight2.setSelected(bAddMode);
			mListView.clearChoices();
			for (int i = 0; i < mListView.getChildCount(); i++) {
				mListView.setItemChecked(i, false);
			}
			// Posted, so the choice mode changes to none only after the current message has
			// finished.
			mListView.post(new Runnable() {
				@Override
				public void run() {
					mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
				}
			});
			mBtnEditModeADD.setEnabled(false);
			getEnabledMode();
			SelectedItemDataManagerBrowserActivity.getInstance().setAllValueToFalse();
			SelectedItemDataManagerBrowserActivity.getInstance().removeAllData();
		}
	}



	/********************************
	 * Add mode 전환
	 * @brief
	 ********************************/
	public void setAddMode() {

		// Both branches do the same work once the flag is flipped. Example: dialog handlers set
		// bAddMode to false and then call this, which makes it true and enters selection mode.
		bAddMode = !bAddMode;
		if(bAddMode){
			getAddMode();
			if(adapterFolderFile != null){
				adapterFolderFile.notifyDataSetChanged();
			}
		}else {
			getAddMode();
			if(adapterFolderFile != null){
				adapterFolderFile.notifyDataSetChanged();
			}
		}
	}

	
	/********************************
	 * 백그라운드로 먼저 showlist가 로딩 됨.
	 * @brief 
	 * @param titleName
	 * @param where
	 * @param whereArgs
	 ********************************/
	private void showList(String titleName, String where, String[] whereArgs) {
		// Stored in fields because the background task reads them from there, not from parameters.
		titlename = titleName;
		this.where = where;
		whereVal = whereArgs;

		asyncFolderUpdate = new FolderUpdateAsyncTask();
		// On Honeycomb and later, the thread pool lets this task run alongside other AsyncTasks
		// instead of waiting in the default serial queue. The Boolean argument is not read by
		// doInBackground.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			asyncFolderUpdate.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, true);
		else
			asyncFolderUpdate.execute(true);
	}

	
	
	/********************************
	 * background로 동작하는 asyncTask, 
	 * @brief 
	 *******************************/
	private class FolderUpdateAsyncTask extends
	AsyncTask<Boolean, AsyncTaskMessageUtil, Void> {
		/**
		 * Set by onCancelled; it is checked before each row is built and before each row is
		 * forwarded, so rows are dropped after a cancel.
		 */
		private boolean asyncCancel = false;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Boolean... params) {

			// This local variable shadows the field of the same name and is loaded from it below.
			String where;

			// 음악 컨텐츠 쿼리를 위한 projection
			String[] proj = { MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.ALBUM_ID,
					MediaStore.Audio.Media.ALBUM,
					MediaStore.Audio.Media.TITLE,
					MediaStore.Audio.Media.ARTIST,
					MediaStore.Audio.Media.DURATION,
					MediaStore.Audio.Media.MIME_TYPE,
					MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE };

			String[] proj3 = { MediaStore.Audio.Albums._ID,
					MediaStore.Audio.Albums.ALBUM_ART,
					MediaStore.Audio.Albums.ALBUM };

			where = BrowserLocalFolderAllSongActivity.this.where;

			String[] whereVal = BrowserLocalFolderAllSongActivity.this.whereVal;
			// Rows are sorted by MediaStore display name, so the list is in file-name order.
			String sortOrder = MediaStore.Audio.Media.DISPLAY_NAME;

			Cursor musicCursor = resolver.query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, where,
					whereVal, sortOrder);

			// A null or empty result publishes no rows; onPostExecute still hides the overlay.
			if (musicCursor != null && musicCursor.moveToFirst()) {
				String albumarturi = null;
				int musicIDCol = musicCursor
						.getColumnIndex(MediaStore.Audio.Media._ID);
				int albumIDCol = musicCursor
						.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
				int albumCol = musicCursor
						.getColumnIndex(MediaStore.Audio.Media.ALBUM);
				int musicTitleCol = musicCursor
						.getColumnIndex(MediaStore.Audio.Media.TITLE);
				int singerCol = musicCursor
						.getColumnIndex(MediaStore.Audio.Media.ARTIST);
				int dataCol = musicCursor
						.getColumnIndex(MediaStore.Audio.Media.DATA);

				int nDuration = musicCursor
						.getColumnIndex(MediaStore.Audio.Media.DURATION);

				int sizeCol = musicCursor
						.getColumnIndex(MediaStore.Audio.Media.SIZE);

				int displayTypeCol = musicCursor
						.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);

				do {
					if (asyncCancel) {
						break;
					}
					String musicID = musicCursor.getString(musicIDCol);

					String albumID = musicCursor.getString(albumIDCol);

					String album = musicCursor.getString(albumCol);

					String musicTitle = musicCursor.getString(musicTitleCol);
					String artist = musicCursor.getString(singerCol);
					String name = musicCursor.getString(dataCol);
					String duration =  musicCursor.getString(nDuration);

					String size = musicCursor.getString(sizeCol);

					String displayType;

					String tmpExt;
					// The extension is the text after the last dot; a path with no dot gives -1,
					// so the whole path is used. Example: "/music/a.DCF" gives "DCF", so the type
					// becomes "dcf"; any other extension keeps the MIME type from MediaStore.
					int len = name.lastIndexOf('.');
					tmpExt = name.substring(len + 1);

					if (tmpExt.equals("dcf") || tmpExt.equals("DCF")) {
						displayType = "dcf";
					} else {
						displayType = musicCursor.getString(displayTypeCol);
					}
					// Album art is looked up by album name with one extra query per track. When
					// several album rows match, the last row's ALBUM_ART value is kept.
					String albumWhere = "album" + "=?";
					String[] albumWhereVal = { musicCursor
							.getString(musicCursor
									.getColumnIndex(MediaStore.Audio.Media.ALBUM)) };

					Cursor musicCursorAlbumArt = mContext.getContentResolver()
							.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,proj3, albumWhere, albumWhereVal,null);

					int albumArtUriCol = musicCursorAlbumArt
							.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
					if (musicCursorAlbumArt.moveToFirst()) {
						do {
							albumarturi = musicCursorAlbumArt
									.getString(albumArtUriCol);

						} while (musicCursorAlbumArt.moveToNext());
					}
					musicCursorAlbumArt.close();

					// The detected type is stored through setPublisher, the album ID through
					// setAlbumArt, and the file path from DATA as the item's URI.
					ContentItem info = new ContentItem();
					info.setLocalMode(1);
					info.setItemClass(8);
					info.setId(musicID);
					info.setAlbum(album);
					info.setAlbumArt(albumID);
					info.setAlbumArtUri(albumarturi);
					info.setTitle(musicTitle);
					info.setArtist(artist);
					info.setPublisher(displayType);
					info.setURI(name);
					// The raw millisecond value is turned into clock text by getDuration.
					info.setDuration(getDuration(duration));
					info.setFolderName(titlename);
					info.setSize(size);

					// Each row carries its cursor position and the total count, which the handler
					// uses to spot the final row.
					AsyncTaskMessageUtil msgUtil = new AsyncTaskMessageUtil();
					msgUtil.setWhat(1);
					msgUtil.setArg1(musicCursor.getPosition());
					msgUtil.setArg2(musicCursor.getCount());
					msgUtil.setContentItem(info);
					publishProgress(msgUtil);
				} while (musicCursor.moveToNext());
			}
			musicCursor.close();

			return null;
		}

		@Override
		protected void onProgressUpdate(AsyncTaskMessageUtil... values) {
			if (values == null || asyncCancel == true) {
				return;
			}
			// The message fields are copied out of the wrapper before being sent to the
			// main-thread handler.
			AsyncTaskMessageUtil asyncUtil = new AsyncTaskMessageUtil(values[0]);

			Message msg = new Message();
			msg.what = asyncUtil.getWhat();
			msg.arg1 = asyncUtil.getArg1();
			msg.arg2 = asyncUtil.getArg2();
			msg.obj = asyncUtil.getContentItem();
			mBrowserLocalFolderHandler.sendMessage(msg);
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs after the loop completes, so the overlay is hidden even when no rows matched.
			bProgressDisable = true;
			getProgress();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Only the flags are set here; getProgress is not called, so the overlay is left as it
			// is.
			asyncCancel = true;
			bProgressDisable = true;

		}
	}

	
	/********************************
	 * 시간 및 분, 초 단위를 맞추기 위한 구문.
	 * @brief 밀리초 단위를 string 변환.
	 * @param duration
	 * @return
	 ********************************/
	public String getDuration(String duration){ 
		// Turns milliseconds into hours, minutes and seconds. Example: "3725000" gives 3725 s,
		// which is 1 h 2 min 5 s and prints " 1:02:05" because %2d pads the hour with a space;
		// "185000" gives "00:03:05". A null, empty or "0" value gives "00:00:00", and non-numeric
		// text makes parseInt throw NumberFormatException.
		String s; 
		if(duration == null || duration.equals("") || duration.equals("0")) {
			s = "00:00:00";
		}else {
			int sec = Integer.parseInt(duration) / 1000;
			int hour = sec / 60 / 60;
			int min = sec / 60 % 60;
			// Applying % 60 twice gives the same result as applying it once.
			sec = sec % 60 % 60;

			if (hour > 0) {
				s = String.format("%2d:%02d:%02d", hour, min, sec);
			} else {
				s = String.format("00:%02d:%02d", min, sec);
			}
		}
		return s;
	}


	/********************************
	 * ToastView 출력
	 * @brief 
	 * @param title 
	 ********************************/
	public void setToastView(int title) {
		// The count is shown in quotes before the added-song text; for example, 3 tracks give
		// "\"3\" " followed by that string. The toast is centred and short.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.customtoastview, null);
		TextView text = (TextView) customView.findViewById(R.id.txt_toast);

		text.setText("\"" + title + "\" " + getString(R.string.added_song));
		text.setTypeface(MainActivity.SYSTEM_FONT);

		Toast toast = new Toast(BrowserLocalFolderAllSongActivity.this);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(customView);
		toast.show();
	}
	
	
	
// dialog 출력용 소스================================================================================
	
	
	
	/********************************
	 * 상위 dialog 출력.
	 * @brief 
	 ********************************/
	private void showPlaylistAdd() {
		// Offers three targets whose labels come from ExportOption.toArray at indexes 0, 1 and 2:
		// an existing playlist, a new playlist and the queue.
		AlertDialog.Builder ADB;
		ADB = new AlertDialog.Builder(this);
		final AlertDialog AD = ADB.create();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.layout_dialog_common_list,null);
		TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
		
		// 만들어져있는 out line base의 playlist리스트 버전으로 구현
		Button existPlaylistBtn = (Button) customView.findViewById(R.id.dialog_list_btn_exist_playlist);
		Button newPlaylistBtn = (Button) customView.findViewById(R.id.dialog_list_btn_new_playlist);
		Button queuePlaylistBtn = (Button) customView.findViewById(R.id.dialog_list_btn_queue_playlist);
		Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);

		titleTextView.setText(R.string.add_to);

		titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
		existPlaylistBtn.setTypeface(MainActivity.SYSTEM_FONT);
		newPlaylistBtn.setTypeface(MainActivity.SYSTEM_FONT);
		queuePlaylistBtn.setTypeface(MainActivity.SYSTEM_FONT);
		cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);

		existPlaylistBtn.setVisibility(View.VISIBLE);
		existPlaylistBtn.setText(ExportOption.toArray(this)[0]);
		newPlaylistBtn.setVisibility(View.VISIBLE);
		newPlaylistBtn.setText(ExportOption.toArray(this)[1]);
		existPlaylistBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupExportToExistPlaylist(AD);
			}
		});
		newPlaylistBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupExportToNewPlayList(AD);
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel clears both flags and leaves the current mode as it is.
				bAddMode = false;

				bQueuePlaylistAddMode = false;
				AD.dismiss();
			}
		});
		queuePlaylistBtn.setVisibility(View.VISIBLE);
		queuePlaylistBtn.setText(ExportOption.toArray(this)[2]);

		queuePlaylistBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Queue choice: bAddMode is forced to false so that setAddMode turns it on, and
				// Add then sends to the queue.
				bQueuePlaylistAddMode = true;

				mBtnNaviRight2.setSelected(true);
				bAddMode = false;
				setAddMode();

				AD.dismiss();
			}
		});
		// The custom view replaces the dialog's content only after show has been called.
		AD.show();
		AD.setCanceledOnTouchOutside(false);
		AD.setContentView(customView);

	}
	
	

	/********************************
	 * 선택된 plalist 출력용
	 * @brief 
	 * @param dialog
	 ********************************/
	private void showPopupExportToExistPlaylist(DialogInterface dialog) {
		// The calling dialog is closed first, so only one dialog is on screen at a time.
		dialog.dismiss();

		ArrayList<PlaylistDBInfo> arrPlaylist = MainActivity.mconnectDB
				.getPlaylist();

		// Without any playlists, a notice with a single OK button is shown instead of a list.
		if (arrPlaylist == null || arrPlaylist.size() == 0) {
			AlertDialog.Builder Ad = new AlertDialog.Builder(this);
			final AlertDialog NewAlert = Ad.create();

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customView = inflater.inflate(R.layout.layout_dialog_exit,
					null);
			TextView titleTextView = (TextView) customView
					.findViewById(R.id.dialog_exit_title);
			Button positiveButton = (Button) customView
					.findViewById(R.id.dialog_exit_btn_positive);
			Button negativeButton = (Button) customView
					.findViewById(R.id.dialog_exit_btn_negative);

			positiveButton.setText(R.string.ok);
			titleTextView.setText(R.string.you_dont_have_any_playlist);
			negativeButton.setVisibility(View.GONE);

			titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
			positiveButton.setTypeface(MainActivity.SYSTEM_FONT);
			negativeButton.setTypeface(MainActivity.SYSTEM_FONT);

			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bAddMode = false;
					NewAlert.dismiss();
				}
			});

			NewAlert.show();
			NewAlert.setContentView(customView);
			NewAlert.setCanceledOnTouchOutside(false);
			return;
		}

		final ArrayList<String> arrListTitle = new ArrayList<String>();

		// Only each playlist's objectName is shown, in the order the database returns them.
		for (int i = 0; i < arrPlaylist.size(); i++) {
			// 플레이리스트 리스트 데이터 추출
			String cell = arrPlaylist.get(i).objectName;
			arrListTitle.add(cell);
		}
		AlertDialog.Builder ADB;
		ADB = new AlertDialog.Builder(this);
		final AlertDialog AD = ADB.create();

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.layout_dialog_common_list,
				null);
		TextView titleTextView = (TextView) customView
				.findViewById(R.id.dialog_list_title);
		titleTextView.setText(R.string.ExportToExistPlaylistTitle);
		Button cancelBtn = (Button) customView
				.findViewById(R.id.dialog_list_btn_cancel);

		titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
		cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);

		ListView listView = (ListView) customView
				.findViewById(R.id.dialog_list_listview);
		listView.setVisibility(View.VISIBLE);
		listView.setAdapter(new ArrayAdapter<String>(this,
				R.layout.layout_playlist_list_item_text, R.id.playlist_item_txt,
				arrListTitle));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View currentView,
					int position, long lposition) {
				// The chosen name becomes the Add target, and add mode is switched on through the
				// flag-then-toggle pattern.
				selectPlaylistName = arrListTitle.get(position);

				mBtnNaviRight2.setSelected(true);

				bAddMode = false;
				setAddMode();
				AD.dismiss();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bAddMode = false;
				AD.dismiss();
			}
		});
		AD.show();
		AD.setContentView(customView);
		AD.setCanceledOnTouchOutside(false);
	}
	
	
	
	/********************************
	 * 새 playlist 생성 dialog
	 * @brief 
	 * @param dialog
	 ********************************/
	private void showPopupExportToNewPlayList(DialogInterface dialog) {
		// Closes the calling dialog before building the name-entry dialog.
		dialog.dismiss();

		AlertDialog.Builder ADB;
		ADB = new AlertDialog.Builder(this);
		final AlertDialog AD = ADB.create();

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.layout_dialog_playlist,
				null);
		final EditText input = (EditText) customView
				.findViewById(R.id.dialog_playlist_edittext);
		Button positiveButton = (Button) customView
				.findViewById(R.id.dialog_playlist_btn_positive);
		Button negativeButton = (Button) customView
				.findViewById(R.id.dialog_playlist_btn_negative);

		positiveButton.setTypeface(MainActivity.SYSTEM_FONT);
		negativeButton.setTypeface(MainActivity.SYSTEM_FONT);

		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The keyboard's Done action follows the same rules as the positive button: empty
				// text shows a notice, and a successful create selects the new playlist.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					Editable E = input.getText();
					String UserInputString = E.toString();

					if (UserInputString.equals("")
							|| UserInputString == null) {
						AD.dismiss();
						bAddMode = false;
						setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
						return false;
					}

					// The database call returns false when the name cannot be created, and the
					// same-name notice is shown in that case.
					if (MainActivity.mconnectDB
							.createPlaylistWithName(UserInputString)) {
						selectPlaylistName = UserInputString;
						mBtnNaviRight2.setSelected(true);
						bAddMode = false;
						setAddMode();
					} else {
						bAddMode = false;
						setTitleMessageDialog(R.string.notice,R.string.same_playlist_name_exists);
					}
					AD.dismiss();
				}
				// Returning false leaves the editor action unconsumed.
				return false;
			}

		});
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Editable E = input.getText();
				String UserInputString = E.toString();

				if (UserInputString.equals("") || UserInputString == null) {
					AD.dismiss();
					bAddMode = false;
					setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
					return;
				}

				if (MainActivity.mconnectDB
						.createPlaylistWithName(UserInputString)) {
					selectPlaylistName = UserInputString;
					mBtnNaviRight2.setSelected(true);
					bAddMode = false;
					setAddMode();
				} else {
					bAddMode = false;
					setTitleMessageDialog(R.string.notice, R.string.same_playlist_name_exists);
				}
				AD.dismiss();
			}
		});
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bAddMode = false;
				AD.dismiss();
			}
		});
		AD.show();
		AD.setContentView(customView);
		AD.setCanceledOnTouchOutside(false);
		// Clearing these window flags lets the EditText take keyboard input, and the soft keyboard
		// is asked to stay visible.
		AD.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		AD.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	
	
	// title과 message를 보여주는 dialog
	public void setTitleMessageDialog(int title, int message) {
		// Reuses the list dialog layout with its message text turned on, and the cancel button
		// relabelled as OK.
		AlertDialog.Builder ADB;
		ADB = new AlertDialog.Builder(this);
		final AlertDialog AD = ADB.create();

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.layout_dialog_common_list,
				null);
		TextView titleTextView = (TextView) customView
				.findViewById(R.id.dialog_list_title);
		TextView messageTextView = (TextView) customView
				.findViewById(R.id.dialog_list_message);
		messageTextView.setVisibility(View.VISIBLE);

		titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
		messageTextView.setTypeface(MainActivity.SYSTEM_FONT);

		Button cancelBtn = (Button) customView
				.findViewById(R.id.dialog_list_btn_cancel);

		cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);
		cancelBtn.setText(R.string.ok);

		titleTextView.setText(title);
		messageTextView.setText(message);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AD.dismiss();
			}
		});
		AD.show();
		AD.setContentView(customView);
		AD.setCanceledOnTouchOutside(false);
	}
	
	

	/********************************
	 * 단순 메세지용 dialog
	 * @brief 
	 * @param title
	 ********************************/
	public void setTitleDialog(int title) {
		// The same dialog as setTitleMessageDialog, but with only a title and no message line.
		AlertDialog.Builder ADB;
		ADB = new AlertDialog.Builder(this);
		final AlertDialog AD = ADB.create();

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.layout_dialog_common_list,
				null);
		TextView titleTextView = (TextView) customView
				.findViewById(R.id.dialog_list_title);

		titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);

		Button cancelBtn = (Button) customView
				.findViewById(R.id.dialog_list_btn_cancel);

		cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);
		cancelBtn.setText(R.string.ok);

		titleTextView.setText(title);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AD.dismiss();
			}
		});
		AD.show();
		AD.setContentView(customView);
		AD.setCanceledOnTouchOutside(false);
	}

}
