/*
 * Lists the device's audio genres from MediaStore in a drag-sort list and opens a genre's song
 * list when a row is tapped. onCreate starts GenresTask, which reads genre rows on a background
 * thread and publishes each one. Each row travels through onProgressUpdate to
 * mBrowserLocalServerArtistHandler, which adds it to mItems and refreshes the adapter. The flag
 * bProgressDisable decides, in getProgress, whether the loading overlay shows. Both navigation
 * buttons cancel a running load, clear every selection and send a different message code to
 * MyPlaylistEdit.mMainHandler.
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

public class BrowserLocalServerGenresActivity extends Activity {

	public static final String TAG = "BrowserLocalServerGenres";

	/**
	 * Static reference to the live instance, set in onCreate, so other classes can reach this
	 * activity.
	 */
	public static Activity BrowserLocalServerGenresActivity_2 = null;

	/**
	 * Receives one message per genre row; what 0 carries a ContentItem in obj, its cursor position
	 * in arg1 and the row count in arg2.
	 */
	public Handler mBrowserLocalServerArtistHandler = null;

	// Ctx
	private Context mContext = null;

	// Adapter
	private BrowserLocalServerGenresActivityAdapter mGenresAdapter = null;

	// LIST
	private ArrayList<ContentItem> mItems = null;

	// Btn
	private Button mBtnNaviRight2 = null;
	private Button mBtnNaviLeft, mBtnNaviRight1;

	private TextView mTxtNaviTitle = null;

	// List
	private DragSortListView mListView = null;

	/**
	 * Kept so the navigation listeners can cancel the load while it is still running.
	 */
	private GenresTask asyncGenresAsync = null;

	// Layout
	private ViewGroup mViewGroup = null;

	private FrameLayout mProgressLoading = null;

	/**
	 * True hides the loading overlay in getProgress and false shows it; it becomes true when the
	 * load finishes, is cancelled or delivers its last row.
	 */
	private boolean bProgressDisable = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browserlocalallserverallsongactivity);

		// Registers this activity in MyPlaylistEdit's shared activity list.
		MyPlaylistEdit.acList.add(this);
		bProgressDisable = false;
		BrowserLocalServerGenresActivity_2 = this;

		// Ctx
		mContext = this;


		mItems = new ArrayList<ContentItem>();
		// The adapter shares mItems and copies it now, while it is empty, so its search copy stays
		// empty until the adapter is rebuilt after the last row.
		mGenresAdapter = new BrowserLocalServerGenresActivityAdapter(mContext,
				mItems);

		
		// The load starts before the views and the handler exist; this works because
		// onProgressUpdate runs on the main thread, which cannot deliver rows until onCreate has
		// returned.
		showList();

		// Navi init
		mBtnNaviLeft = (Button) findViewById(R.id.btn_left_navibar);
		mBtnNaviRight1 = (Button) findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 = (Button) findViewById(R.id.btn_right2_navibar);

		mTxtNaviTitle = (TextView) findViewById(R.id.txt_center_navibar);

		// List
		mListView = (DragSortListView) findViewById(android.R.id.list);

		mProgressLoading = (FrameLayout) findViewById(R.id.progress_loading);

		mListView.setAdapter(mGenresAdapter);
		mListView.setOnItemClickListener(onItemClickListener);

		mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
		mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_close);

		mTxtNaviTitle.setText(R.string.genre);
		mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);

		mBtnNaviRight1.setVisibility(View.GONE);
		mBtnNaviRight2.setVisibility(View.VISIBLE);
		
		getFastScroll();

		mBtnNaviLeft.setOnClickListener(onNaviLeftClickListener);
		mBtnNaviRight2.setOnClickListener(onNaviRightClickListener);


		mBrowserLocalServerArtistHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					if (msg.obj != null) {
						ContentItem info = (ContentItem) msg.obj;
						mItems.add(info);
						getFastScroll();
						mGenresAdapter.notifyDataSetChanged();
						// On the last row the adapter is rebuilt so that its copy holds every
						// genre; with 5 genres, the row with arg1 4 and arg2 5 triggers this.
						if (msg.arg1 == msg.arg2 - 1) {
							mGenresAdapter = new BrowserLocalServerGenresActivityAdapter(
									mContext, mItems);
							mListView.setAdapter(mGenresAdapter);
							bProgressDisable = true;
							getProgress();
						}
					}
				}
			}
		};

		// Shows the overlay at start, since the flag was reset to false above.
		getProgress();

	}

	/**
	 * Turns fast scrolling off on the list; called once during setup and again after each genre is
	 * added.
	 */
	public void getFastScroll() {
		if (mListView != null) {
			if (mGenresAdapter != null || mGenresAdapter.getCount() != 0) {
				mListView.setFastScrollEnabled(false);
			}
		}
	}

	/**
	 * Toggles the overlay through runOnUiThread, so it can be called from any thread; does nothing
	 * before the overlay view has been looked up.
	 */
	public void getProgress()
	{
		if (bProgressDisable == true) {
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
	 * Show List
	 */
	private void showList() {
		asyncGenresAsync = new GenresTask();
		// Before Honeycomb plain execute already runs tasks in parallel; later versions need the
		// thread pool so this load is not queued behind other AsyncTasks.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			asyncGenresAsync.execute(true);
		} else {
			asyncGenresAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					true);
		}
	}

	private class GenresTask extends
	AsyncTask<Boolean, AsyncTaskMessageUtil, Void> {

		/**
		 * Set by onCancelled; checked before each cursor row and before forwarding each update, so
		 * rows stop arriving soon after cancel.
		 */
		private boolean asyncCancel = false;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Boolean... params) {

			final String[] proj = { MediaStore.Audio.Genres._ID,
					MediaStore.Audio.Genres.NAME };
			// Query sorted by the default genre order; onItemClick repeats the same query and
			// relies on the same order to find a row by index.
			Cursor musicCusor = mContext.getContentResolver().query(
					MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, proj, null,
					null, MediaStore.Audio.Genres.DEFAULT_SORT_ORDER);

			if (musicCusor != null) {
				if (musicCusor.moveToFirst()) {
					int musicNameCol = musicCusor
							.getColumnIndex(MediaStore.Audio.Genres.NAME);

					int musicIDCol = musicCusor
							.getColumnIndex(MediaStore.Audio.Genres._ID);


					do {
						if (asyncCancel) {
							musicCusor.close();
							return null;
						}

						final String musicName = musicCusor
								.getString(musicNameCol);
						final String musicID = musicCusor.getString(musicIDCol);
			

						ContentItem item = new ContentItem();

						item.setLocalMode(1);
						item.setId(musicID);
						item.setTitle(musicName);
				

						AsyncTaskMessageUtil msgUtil = new AsyncTaskMessageUtil();
						msgUtil.setWhat(0);
						// Position and count let the handler spot the final row.
						msgUtil.setArg1(musicCusor.getPosition());
						msgUtil.setArg2(musicCusor.getCount());
						msgUtil.setContentItem(item);
				

						publishProgress(msgUtil);

					} while (musicCusor.moveToNext());
				}
				musicCusor.close();
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(AsyncTaskMessageUtil... values) {
			// Updates that were already queued are dropped once the task is cancelled.
			if ((values != null) && (!asyncCancel)) {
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
		protected void onPostExecute(Void result) {
			// Hides the overlay even when the cursor was null or empty and no row reached the
			// handler.
			bProgressDisable = true;
			getProgress();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Only flags the state here; the overlay keeps its current visibility because
			// getProgress is not called.
			asyncCancel = true;
			bProgressDisable = true;
		}
	}




	// 아이템 클릭
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		// Queries the genres again instead of reading the tapped ContentItem, then moves the
		// cursor to the tapped genre's index in the full list.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			final String[] proj = { MediaStore.Audio.Genres._ID,
					MediaStore.Audio.Genres.NAME };

			Cursor musicCusor = mContext.getContentResolver().query(
					MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, proj, null,
					null, MediaStore.Audio.Genres.DEFAULT_SORT_ORDER);

			// Maps the shown position to the index in the adapter's unfiltered copy, so a filtered
			// list still picks the right cursor row.
			int nPos = mGenresAdapter.getSearchId(position);

			if (musicCusor == null) {
				return;
			}

			// An index past the cursor's end opens nothing.
			if (musicCusor.moveToPosition(nPos)) {
				final String name = musicCusor.getString(musicCusor
						.getColumnIndex(MediaStore.Audio.Genres.NAME));
				final String ID = musicCusor.getString(musicCusor
						.getColumnIndex(MediaStore.Audio.Genres._ID));
				Intent args = new Intent(BrowserLocalServerGenresActivity.this,
						BrowserLocalServerGenresAllSongActivity.class);
				args.putExtra("titlename", name);
				// The genre ID is passed under the key where, together with its name under
				// titlename, for BrowserLocalServerGenresAllSongActivity.
				args.putExtra("where", ID);

				startActivity(args);
			}
			musicCusor.close();
		}
	};

	// 좌측 네비게이션
	private View.OnClickListener onNaviLeftClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Stops a load that is still running before leaving; a finished or pending task is
			// left alone.
			if (asyncGenresAsync != null) {
				if (asyncGenresAsync.getStatus() == AsyncTask.Status.RUNNING) {
					asyncGenresAsync.cancel(true);
				}
			}

			mListView.clearChoices();
			for (int i = 0; i < mListView.getChildCount(); i++) {
				mListView.setItemChecked(i, false);
			}
			// Clears the browser-wide selection singleton as well as the list's own checked state.
			SelectedItemDataManagerBrowserActivity.getInstance()
			.setAllValueToFalse();
			SelectedItemDataManagerBrowserActivity.getInstance().removeAllData();

			// Code 171 tells the playlist editor's main handler to act on the back button.
			MyPlaylistEdit.mMainHandler
			.sendEmptyMessage(171);
		}

	};

	// 우측 네비게이션
	private View.OnClickListener onNaviRightClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (asyncGenresAsync != null) {
				if (asyncGenresAsync.getStatus() == AsyncTask.Status.RUNNING) {
					asyncGenresAsync.cancel(true);
				}
			}

			mListView.clearChoices();
			for (int i = 0; i < mListView.getChildCount(); i++) {
				mListView.setItemChecked(i, false);
			}
			SelectedItemDataManagerBrowserActivity.getInstance()
			.setAllValueToFalse();
			SelectedItemDataManagerBrowserActivity.getInstance().removeAllData();

			// Same cleanup as the back button, but sends code 170 for the close button.
			MyPlaylistEdit.mMainHandler
			.sendEmptyMessage(170);
		}
	};
}
