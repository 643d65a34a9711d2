/*
 * Lists the videos found in the device's external media store as a two-column grid of thumbnails,
 * and lets the user play one or add a selection to a playlist or the play queue. onCreate starts a
 * background cursor scan whose progress updates become messages to mMainHandler, which appends
 * each item to arrItems and hides the loading overlay after the last row. Cell taps also go
 * through mMainHandler: in add mode they toggle the adapter's selection, otherwise they hand the
 * whole list and the tapped index to MainActivity's queue and player. The "add to" dialog picks a
 * target (existing playlist, new playlist or queue) and enters add mode, and the add button then
 * delivers the selected items to that target.
 */
package com.ixvetor.browser;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvovan.ContentItem;
import com.torvovan.DLog;
import com.torvovan.PlaylistDBInfo;
import com.ixvetor.ExportOption;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.playlist.PlaylistMainViewController;
import com.ixvetor.util.AsyncTaskMessageUtil;

import java.util.ArrayList;
import java.util.List;

public class BrowserLocalServerAllsong_V extends Fragment {
	public static final String TAG = "BrowserLocalServerAllsong_V";
	private Context mContext = null;
	private Button mBtnNaviLeft;
	private Button mBtnNaviRight1;
	/**
	 * Single adapter whose add-mode flag and selection drive both the grid cells and the enabled
	 * state of the add button.
	 */
	private BrowserLocalServerAllsong_VAdapter adapter = null;
	/**
	 * Filled one item at a time on the main thread by handler case 1; the adapter reads it
	 * directly, so its indices are the same positions used for selection and playback.
	 */
	private ArrayList<ContentItem> arrItems = null;
	/**
	 * Assigned in onCreate; handles -1 (the scan found no rows), 1 (one scanned item) and 2 (a
	 * cell was tapped).
	 */
	public Handler mMainHandler = null;
	private Button mBtnNaviRight2 = null;
	private TextView mTxtNaviTitle = null;
	/**
	 * Scan task started by showList; the back button cancels it only while it is still running.
	 */
	private AllVideoUpdateAsyncTask asyncUpdate = null;
	private RecyclerView recyclerview = null;
	GridLayoutManager gridLayoutManager = null;
	/**
	 * Half the screen width, set in onCreateView; each cell is colWidth wide and colWidth + 160
	 * tall.
	 */
	int colWidth = 0;
	private View mBtnEditModeSelectAll;
	private View mBtnEditModeADD = null;
	private TextView mBtnEditModeAdd_txt = null;
	private LinearLayout mLayoutTopEditMode = null;
	private ContentResolver resolver = null;
	/**
	 * Flipped by the select-all button and reset to false each time the right navigation button is
	 * pressed.
	 */
	private boolean bSelectedAll = false;
	private ViewGroup mViewGroup = null;
	private FrameLayout mProgressLoading = null;
	/**
	 * Becomes true when the scan finishes, finds nothing or is cancelled; getProgress hides the
	 * overlay when true and shows it otherwise.
	 */
	private boolean bProgressDisable = false;
	/**
	 * When true, the add button sends the selection to the queue manager instead of writing it to
	 * a playlist in the database.
	 */
	private boolean bQueuePlaylist = false;
	/**
	 * Target playlist for the add button; while null the database path adds nothing but still
	 * leaves add mode.
	 */
	private String selectPlaylistName = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bQueuePlaylist = false;
		bProgressDisable = false;
		mContext = getActivity();
		resolver = mContext.getContentResolver();
		selectPlaylistName = null;
		arrItems = new ArrayList<ContentItem>();
		adapter = new BrowserLocalServerAllsong_VAdapter();

		// The scan starts before mMainHandler is assigned; this works because onProgressUpdate
		// runs on the main thread, which is busy in onCreate, so the handler exists before the
		// first update is delivered.
		showList();
		mMainHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Messages that arrive after the fragment has been detached from its activity are
				// dropped.
				if (getActivity() != null) {
					switch (msg.what) {
					// Sent by onPostExecute when the query gave a null cursor or no rows: the
					// add-to button is hidden and the overlay is hidden because bProgressDisable
					// becomes true.
					case -1:
						mBtnNaviRight2.setVisibility(LinearLayout.GONE);
						adapter = new BrowserLocalServerAllsong_VAdapter();
						bProgressDisable = true;
						getProgress();
						break;
					// arg1 is the cursor position and arg2 the row count; with 3 rows, the item
					// with arg1 == 2 is the last one, so the add-to button reappears and the
					// overlay is hidden.
					case 1:
						if (msg.obj != null) {
							ContentItem info = (ContentItem) msg.obj;
							arrItems.add(info);
							adapter.notifyDataSetChanged();

							if (msg.arg1 == (msg.arg2 - 1)) {
								mBtnNaviRight2.setVisibility(LinearLayout.VISIBLE);
								bProgressDisable = true;
								getProgress();
							}
						}
						break;
					// Sent by a ViewHolder click, with arg1 holding the tapped adapter position.
					case 2:
						if (adapter.isAddMode()) {
							// The add button stays enabled only while at least one item is
							// selected, so deselecting the last item disables it again.
							toggleSelection(msg.arg1);
							if (adapter.getSelectedItemCount() == 0) {
								setEnabledMode(false);
							} else {
								setEnabledMode(true);
							}

						} else {
							// The queue receives the whole list plus the start index, then
							// MainActivity is told in order to set up the queue, show the player
							// and start the tapped item.
							MainActivity.mQueueManager.playIndex = msg.arg1;
							MainActivity.mQueueManager.setQueueDataAdd(arrItems);
							MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
							MainActivity.mMainHandler.sendEmptyMessage(MainActivity.SHOWVIEW_PLAYER);
							Message msg2 = new Message();
							msg2.what = MainActivity.STARTPLAY;
							msg2.obj = arrItems.get(msg.arg1);
							MainActivity.mMainHandler.sendMessage(msg2);

						}
						break;

					default:
						break;
					}
				}

			}
		};
	}

	/**
	 * The enabled flag is set at once, and the text colour is then updated on the UI thread: the
	 * clickable colour state list when enabled, grey (180, 180, 180) when disabled.
	 */
	public void setEnabledMode(boolean bEnabled) {
		if (getActivity() != null) {
			mBtnEditModeADD.setEnabled(bEnabled);
			this.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mBtnEditModeADD.isEnabled()) {
						mBtnEditModeAdd_txt.setTextColor(mBtnEditModeAdd_txt.getResources().getColorStateList(R.drawable.drawable_click_editmenu_fontcolor));
					} else {
						mBtnEditModeAdd_txt.setTextColor(Color.rgb(180, 180, 180));
					}
				}
			});
		}
	}

	/**
	 * Routes the overlay update through mUIHandler, so the visibility change runs as a handler
	 * message and not inline in the caller.
	 */
	public void getProgress() {
		if (getActivity() != null) {
			mUIHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Only what == 0 is handled; the null checks matter because the overlay exists only after
	 * onCreateView has inflated the layout.
	 */
	public Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (bProgressDisable) {
					if (mProgressLoading != null) {
						mProgressLoading.setVisibility(FrameLayout.GONE);
					}
				} else {
					if (mProgressLoading != null) {
						mProgressLoading.setVisibility(FrameLayout.VISIBLE);
					}
				}
				break;
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mViewGroup = (ViewGroup) inflater.inflate(R.layout.browserserverindex_recyclerview, container, false);
		mBtnNaviLeft = (Button) mViewGroup.findViewById(R.id.btn_left_navibar);
		mBtnNaviRight1 = (Button) mViewGroup.findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 = (Button) mViewGroup.findViewById(R.id.btn_right2_navibar);
		mTxtNaviTitle = (TextView) mViewGroup.findViewById(R.id.txt_center_navibar);

		mBtnEditModeSelectAll = mViewGroup.findViewById(R.id.btn_browser_selectall);
		mBtnEditModeADD = mViewGroup.findViewById(R.id.btn_browser_add);
		mLayoutTopEditMode = (LinearLayout) mViewGroup.findViewById(R.id.linearLayout2);
		mProgressLoading = (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);
		mBtnEditModeAdd_txt = (TextView) mViewGroup.findViewById(R.id.btn_browser_add_txt);

		recyclerview = (RecyclerView) mViewGroup.findViewById(R.id.recycler_view);

		// Item changes do not change the RecyclerView's own size, which lets it skip relayout of
		// itself when items are added.
		recyclerview.setHasFixedSize(true);
		recyclerview.setFocusable(false);
		colWidth = MainActivity.screenWidth / 2;
		gridLayoutManager = new GridLayoutManager(getActivity(), 2);
		gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
		gridLayoutManager.setAutoMeasureEnabled(true);
		// Every item takes one of the two spans, so each row holds exactly two cells.
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				return 1;
			}
		});

		recyclerview.setLayoutManager(gridLayoutManager);
		// This is the adapter created in onCreate, which may already hold items the scan delivered
		// before the view existed.
		recyclerview.setAdapter(adapter);

		mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
		mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_listadd);
		mTxtNaviTitle.setText(R.string.my_videos);
		mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);

		mBtnNaviRight1.setVisibility(LinearLayout.GONE);
		mBtnNaviRight2.setVisibility(LinearLayout.VISIBLE);
		mBtnNaviLeft.setOnClickListener(onNaviLeftClickListener);
		mBtnNaviRight2.setOnClickListener(onRightClickListener);
		mBtnEditModeSelectAll.setOnClickListener(onSelectAllClickListener);
		mBtnEditModeADD.setOnClickListener(onAddClickListener);
		// The add button starts disabled, and the overlay reflects bProgressDisable, so it stays
		// hidden if the scan has already finished.
		setEnabledMode(false);
		getProgress();
		return mViewGroup;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/** Back button: cancels a running scan and notifies the main activity. */
	private View.OnClickListener onNaviLeftClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Cancelling a running scan stops further items being appended after the user leaves
			// this screen.
			if (asyncUpdate != null) {
				if (asyncUpdate.getStatus() == AsyncTask.Status.RUNNING) {
					asyncUpdate.cancel(true);
				}
			}

			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
		}
	};

	/** Right button: leaves add mode, or shows the "add to" dialog. */
	private View.OnClickListener onRightClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Each press clears the queue target and the select-all state, so a new add session
			// never inherits them.
			bQueuePlaylist = false;
			bSelectedAll = false;
			if (adapter.isAddMode()) {
				setAddMode();
			} else {
				showPlaylistAdd();
			}
		}
	};

	/** Toggles add mode together with the edit-mode toolbar and selection state. */
	public void setAddMode() {
		// Entering add mode flips the flag to true and shows the edit toolbar; leaving hides the
		// toolbar, flips the flag back, clears the selection and disables the add button.
		if (!adapter.isAddMode()) {
			adapter.setAddMode(adapter.isAddMode() ? false : true);
			mBtnNaviRight2.setSelected(adapter.isAddMode());
			mBtnEditModeSelectAll.setSelected(bSelectedAll);
			mLayoutTopEditMode.setVisibility(LinearLayout.VISIBLE);
			adapter.notifyDataSetChanged();
		} else {
			mLayoutTopEditMode.setVisibility(LinearLayout.GONE);
			adapter.setAddMode(adapter.isAddMode() ? false : true);
			mBtnNaviRight2.setSelected(adapter.isAddMode());
			mBtnEditModeSelectAll.setSelected(bSelectedAll);
			adapter.clearSelection();
			setEnabledMode(false);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Collects the selected items in ascending position order, since SparseBooleanArray keys are
	 * kept sorted; with positions 4 and 1 selected, the list holds item 1 then item 4.
	 */
	private View.OnClickListener onAddClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ArrayList<ContentItem> arrSelectItem = new ArrayList<ContentItem>();
			// With nothing selected the click does nothing, and add mode stays on.
			if (adapter.getSelectedItemCount() > 0) {
				for (int i = 0; i < adapter.getSelectedItems().size(); i++) {
					DLog.s(" #### [ 1 ] " + adapter.getSelectedItems().toString());
					Integer in = adapter.getSelectedItems().get(i);
					DLog.s(" #### [ 2 ] " + in);
					arrSelectItem.add(arrItems.get(in));

				}
				// Queue target: the list is posted to the queue manager's handler under message
				// code 43520, a toast shows the count and add mode is left.
				if (bQueuePlaylist) {
					Message msg = new Message();
					msg.what = 43520;
					msg.obj = arrSelectItem;
					MainActivity.mQueueManager.mQueueManagerHandler.sendMessage(msg);
					setToastView(arrSelectItem.size());
					setAddMode();
				} else {
					// Playlist target: the toast appears only if the database add returns true,
					// but add mode is left in every case.
					if (selectPlaylistName != null) {
						if (MainActivity.mconnectDB.addPlaylistWaitWithName(selectPlaylistName, arrSelectItem)) {
							setToastView(arrSelectItem.size());
						}
					}
					setAddMode();
				}
			}
		}
	};

	/** Toggles between selecting all items and clearing the selection. */
	private View.OnClickListener onSelectAllClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (adapter == null) {
				setEnabledMode(false);
			} else {

				// The selection is cleared before the loop, so toggling each position selects
				// every item instead of inverting the current selection.
				bSelectedAll = !bSelectedAll;
				setEnabledMode(false);
				DLog.error("toggle changed");

				adapter.clearSelection();

				if (bSelectedAll) {
					setEnabledMode(true);
					if (adapter.getItemCount() > 0) {
						for (int i = 0; i < adapter.getItemCount(); i++) {
							adapter.toggleSelection(i);
						}
					}
				} else {
					setEnabledMode(false);
				}
				adapter.notifyDataSetChanged();

			}
		}
	};

	/**
	 * Queries the external video store and publishes one ContentItem per row; the result is -1 for
	 * a null or empty cursor, -2 when cancelled mid-loop, and 0 after the last row.
	 */
	private class AllVideoUpdateAsyncTask extends AsyncTask<Boolean, AsyncTaskMessageUtil, Integer> {
		/**
		 * Set by onCancelled; checked by the row loop and by onProgressUpdate, which then stops
		 * forwarding items.
		 */
		private boolean asyncCancel = false;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Integer doInBackground(Boolean... params) {
			String[] proj = { MediaStore.Video.Media._ID, MediaStore.Video.Media.ALBUM, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.DURATION,
					MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE };
			// No selection arguments, so all rows under the external video URI are returned,
			// sorted by title.
			Cursor musicCursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, MediaStore.Video.Media.TITLE);

			// A null cursor and an empty cursor are treated alike: close it if present and report
			// -1.
			if (musicCursor == null || !musicCursor.moveToFirst()) {
				if (musicCursor != null) {
					musicCursor.close();
				}
				return -1;
			} else {
				String albumarturi = null;

				int musicIDCol = musicCursor.getColumnIndex(MediaStore.Video.Media._ID);
				int albumCol = musicCursor.getColumnIndex(MediaStore.Video.Media.ALBUM);
				int musicTitleCol = musicCursor.getColumnIndex(MediaStore.Video.Media.TITLE);
				int singerCol = musicCursor.getColumnIndex(MediaStore.Video.Media.ARTIST);
				int nam = musicCursor.getColumnIndex(MediaStore.Video.Media.DATA);
				int nDuration = musicCursor.getColumnIndex(MediaStore.Video.Media.DURATION);
				int _size = musicCursor.getColumnIndex(MediaStore.Video.Media.SIZE);
				int displayTypeCol = musicCursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);
				// publish each video to the list
				do {
					if (asyncCancel) {
						return -2;
					} else {
						String musicID = musicCursor.getString(musicIDCol);
						String album = musicCursor.getString(albumCol);
						String musicTitle = musicCursor.getString(musicTitleCol);
						String artist = musicCursor.getString(singerCol);
						String name = musicCursor.getString(nam);
						String duration = musicCursor.getString(nDuration);
						String size = musicCursor.getString(_size);
						String displayType = musicCursor.getString(displayTypeCol);

						// The file path from the DATA column serves as both the album art and the
						// playback URI, the MIME type goes into the publisher field, and the
						// millisecond duration is formatted by getDuration.
						ContentItem info = new ContentItem();
						info.setLocalMode(1);
						info.setItemClass(9);
						info.setId(musicID);
						info.setAlbum(album);
						info.setAlbumArt(name);
						info.setAlbumArtUri(albumarturi);
						info.setTitle(musicTitle);
						info.setArtist(artist);
						info.setPublisher(displayType);
						info.setURI(name);
						info.setDuration(getDuration(duration));
						info.setSize(size);

						// what = 1 matches handler case 1, and carrying the position and the row
						// count lets the handler detect the last item.
						AsyncTaskMessageUtil msgUtil = new AsyncTaskMessageUtil();
						msgUtil.setWhat(1);
						msgUtil.setArg1(musicCursor.getPosition());
						msgUtil.setArg2(musicCursor.getCount());
						msgUtil.setContentItem(info);
						this.publishProgress(msgUtil);
					}

				} while (musicCursor.moveToNext());

				musicCursor.close();
				return 0;
			}
		}

		@Override
		protected void onProgressUpdate(AsyncTaskMessageUtil... values) {
			if (values != null) {
				if (!asyncCancel) {
					// Only the first value is used, since publishProgress is called with a single
					// message each time.
					AsyncTaskMessageUtil asyncUtil = new AsyncTaskMessageUtil(values[0]);
					Message msg = new Message();
					msg.what = asyncUtil.getWhat();
					msg.arg1 = asyncUtil.getArg1();
					msg.arg2 = asyncUtil.getArg2();
					msg.obj = asyncUtil.getContentItem();
					mMainHandler.sendMessage(msg);
				}
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Only the empty result is forwarded; for 0 the last item's message has already hidden
			// the overlay.
			if (result == -1) {
				DLog.s("NULL");
				mMainHandler.sendEmptyMessage(-1);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			asyncCancel = true;
			bProgressDisable = true;
		}

	}

	/**
	 * From Honeycomb on, the thread pool executor is used so the scan runs in parallel with other
	 * AsyncTasks instead of queuing behind them on the serial executor.
	 */
	private void showList() {
		asyncUpdate = new AllVideoUpdateAsyncTask();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			asyncUpdate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean) true);
		} else {
			asyncUpdate.execute((Boolean) true);
		}
	}

	/**
	 * Turns a millisecond string into hours, minutes and seconds; "3725000" gives 3725 s, so hours
	 * 1, minutes 2, seconds 5, printed as " 1:02:05" (%2d pads with a space), while "125000" gives
	 * "00:02:05".
	 */
	public String getDuration(String duration) {

		String DurationString = "";
		// Null, empty and "0" all map to "00:00:00"; any other non-numeric text makes
		// Integer.parseInt throw NumberFormatException.
		if (duration == null || duration.equals("") || duration.equals("0")) {
			DurationString = "00:00:00";
		} else {
			int sec = Integer.parseInt(duration) / 1000;

			int hours = (sec / 60) / 60;
			int minutes = (sec / 60) % 60;
			sec = (sec % 60) % 60;
			if (hours > 0) {
				DurationString = String.format("%2d:%02d:%02d", hours, minutes, sec);
			} else {
				DurationString = String.format("00:%02d:%02d", minutes, sec);
			}
		}
		return DurationString;
	}


	/**
	 * Asks the playlist screen to refresh its library if its handler exists, then shows a centred
	 * custom toast; despite the parameter name, the number passed is the count of added items, so
	 * 3 shows as "3" in quotes followed by the added-song text.
	 */
	public void setToastView(int title) {
		if (PlaylistMainViewController.mMainHandler != null) PlaylistMainViewController.mMainHandler.sendEmptyMessage(PlaylistMainViewController.PAGE_PLAYLIST_DBLIBRARY_REFRESH);
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.customtoastview, null);
		TextView text = (TextView) customView.findViewById(R.id.txt_toast);
		text.setTypeface(MainActivity.SYSTEM_FONT);
		text.setText("\"" + title + "\" " + getString(R.string.added_song));
		Toast toast = new Toast(getActivity());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(customView);
		toast.show();
	}

	/**
	 * Shows the "add to" dialog, whose three target labels come from ExportOption.toArray at
	 * indices 0, 1 and 2; the existing and new playlist buttons close it and open the follow-up
	 * dialog, while the queue button sets the queue target and enters add mode.
	 */
	private void showPlaylistAdd() {
		AlertDialog.Builder ADB;
		ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);

		TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
		Button existPlaylistBtn = (Button) customView.findViewById(R.id.dialog_list_btn_exist_playlist);
		Button newPlaylistBtn = (Button) customView.findViewById(R.id.dialog_list_btn_new_playlist);
		Button queuePlaylistBtn = (Button) customView.findViewById(R.id.dialog_list_btn_queue_playlist);
		Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);

		titleTextView.setText(R.string.add_to);
		existPlaylistBtn.setVisibility(Button.VISIBLE);
		existPlaylistBtn.setText(ExportOption.toArray(getActivity())[0]);
		newPlaylistBtn.setVisibility(Button.VISIBLE);
		newPlaylistBtn.setText(ExportOption.toArray(getActivity())[1]);

		titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
		existPlaylistBtn.setTypeface(MainActivity.SYSTEM_FONT);
		newPlaylistBtn.setTypeface(MainActivity.SYSTEM_FONT);
		queuePlaylistBtn.setTypeface(MainActivity.SYSTEM_FONT);
		cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);

		existPlaylistBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupExportToExistPlaylist(AD);
			}
		});

		newPlaylistBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupExportToNewPlayList(AD);
			}
		});

		cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling clears the queue target and forces add mode off without clearing the
				// selection.
				bQueuePlaylist = false;
				adapter.setAddMode(false);
				AD.dismiss();
			}
		});

		queuePlaylistBtn.setVisibility(Button.VISIBLE);
		queuePlaylistBtn.setText(ExportOption.toArray(getActivity())[2]);
		queuePlaylistBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				bQueuePlaylist = true;
				setAddMode();
				AD.dismiss();
			}
		});

		AD.show();
		AD.setCanceledOnTouchOutside(false);
		AD.setContentView(customView);
	}

	/**
	 * Closes the calling dialog and resets the target name, then either reports that no playlist
	 * exists or lists playlist names for the user to pick.
	 */
	private void showPopupExportToExistPlaylist(DialogInterface dialog) {
		dialog.dismiss();
		ArrayList<PlaylistDBInfo> arrPlaylist = MainActivity.mconnectDB.getPlaylist();
		selectPlaylistName = null;
		if (arrPlaylist == null || arrPlaylist.size() == 0) {
			AlertDialog.Builder Ad = new AlertDialog.Builder(getActivity());
			final AlertDialog NewAlert = Ad.create();
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customView = inflater.inflate(R.layout.layout_dialog_exit, null);

			TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_exit_title);
			Button positiveButton = (Button) customView.findViewById(R.id.dialog_exit_btn_positive);
			Button negativeButton = (Button) customView.findViewById(R.id.dialog_exit_btn_negative);

			positiveButton.setText(R.string.ok);
			titleTextView.setText(R.string.you_dont_have_any_playlist);
			negativeButton.setVisibility(Button.GONE);

			titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
			positiveButton.setTypeface(MainActivity.SYSTEM_FONT);
			negativeButton.setTypeface(MainActivity.SYSTEM_FONT);

			// Acknowledging the notice forces add mode off, since there is no playlist to add to.
			positiveButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					adapter.setAddMode(false);
					NewAlert.dismiss();

				}
			});

			NewAlert.show();
			NewAlert.setContentView(customView);
			NewAlert.setCanceledOnTouchOutside(false);
		} else {
			// Names are listed in the order the database returned them, so a clicked position
			// indexes straight into arrListTitle.
			final ArrayList<String> arrListTitle = new ArrayList<String>();
			for (int i = 0; i < arrPlaylist.size(); i++) {
				String cell = arrPlaylist.get(i).objectName;
				arrListTitle.add(cell);
			}
			final AlertDialog AD = new AlertDialog.Builder(getActivity()).create();
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);
			TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
			titleTextView.setText(R.string.ExportToExistPlaylistTitle);
			Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);
			titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
			cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);

			ListView listView = (ListView) customView.findViewById(R.id.dialog_list_listview);
			listView.setVisibility(ListView.VISIBLE);
			listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.layout_playlist_list_item_text, R.id.playlist_item_txt, arrListTitle));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View currentView, int position, long lposition) {
					// Picking a playlist sets it as the target and enters add mode; the selected
					// items are written only when the add button is pressed later.
					selectPlaylistName = arrListTitle.get(position);
					setAddMode();
					AD.dismiss();
				}
			});

			cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					adapter.setAddMode(false);
					AD.dismiss();
				}
			});

			AD.show();
			AD.setContentView(customView);
			AD.setCanceledOnTouchOutside(false);
		}
	}

	/**
	 * The keyboard's Done action and the positive button run the same logic: an empty name shows a
	 * notice, a successful create makes the new playlist the target and enters add mode, and a
	 * failed create reports that the name already exists.
	 */
	private void showPopupExportToNewPlayList(DialogInterface dialog) {
		dialog.dismiss();
		AlertDialog.Builder ADB;
		ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.layout_dialog_playlist, null);

		final EditText input = (EditText) customView.findViewById(R.id.dialog_playlist_edittext);
		Button positiveButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_positive);
		Button negativeButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_negative);

		positiveButton.setTypeface(MainActivity.SYSTEM_FONT);
		negativeButton.setTypeface(MainActivity.SYSTEM_FONT);

		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					Editable E = input.getText();
					String UserInputString = E.toString();
					if (UserInputString.equals("") || UserInputString == null) {
						AD.dismiss();
						adapter.setAddMode(false);
						setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
					} else {
						if (MainActivity.mconnectDB.createPlaylistWithName(UserInputString)) {
							selectPlaylistName = UserInputString;
							setAddMode();
						} else {
							adapter.setAddMode(false);
							setTitleMessageDialog(R.string.notice, R.string.same_playlist_name_exists);
						}
						AD.dismiss();
					}
				}
				// Returning false leaves the editor free to apply its default handling of the
				// action.
				return false;
			}
		});

		positiveButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Editable E = input.getText();
				String UserInputString = E.toString();
				if (UserInputString.equals("") || UserInputString == null) {
					AD.dismiss();
					adapter.setAddMode(false);
					setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
				} else {
					if (MainActivity.mconnectDB.createPlaylistWithName(UserInputString)) {
						selectPlaylistName = UserInputString;
						setAddMode();
					} else {
						adapter.setAddMode(false);
						setTitleMessageDialog(R.string.notice, R.string.same_playlist_name_exists);
					}
					AD.dismiss();
				}
			}
		});

		negativeButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.setAddMode(false);
				AD.dismiss();
			}
		});

		AD.show();
		AD.setContentView(customView);
		AD.setCanceledOnTouchOutside(false);

		// Clearing these window flags lets the dialog's EditText take focus and receive the soft
		// keyboard, which is then forced visible.
		AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * Reuses the list dialog layout as a notice: the message view is shown, and the cancel button
	 * is relabelled OK and only dismisses.
	 */
	public void setTitleMessageDialog(int title, int message) {
		AlertDialog.Builder ADB;
		ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);

		TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
		TextView messageTextView = (TextView) customView.findViewById(R.id.dialog_list_message);
		messageTextView.setVisibility(TextView.VISIBLE);
		Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);
		cancelBtn.setText(R.string.ok);

		titleTextView.setText(title);
		messageTextView.setText(message);

		titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
		messageTextView.setTypeface(MainActivity.SYSTEM_FONT);
		cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);

		cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AD.dismiss();
			}
		});

		AD.show();
		AD.setContentView(customView);
		AD.setCanceledOnTouchOutside(false);
	}

	/**
	 * Same notice layout as setTitleMessageDialog, but with only a title and an OK button.
	 */
	public void setTitleDialog(int title) {
		AlertDialog.Builder ADB;
		ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);

		TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
		Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);
		cancelBtn.setText(R.string.ok);

		titleTextView.setText(title);

		titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
		cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);

		cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AD.dismiss();
			}
		});

		AD.show();
		AD.setContentView(customView);
		AD.setCanceledOnTouchOutside(false);

	}

	/**
	 * Toggle the selection status of the item at a given position
	 * 
	 * @param position
	 *            Position of the item to toggle the selection status for
	 */
	private void toggleSelection(int position) {

		adapter.toggleSelection(position);
	}

	/**
	 * Selection is stored by position in a SparseBooleanArray, and the add-mode flag selects the
	 * view type, so toggling the mode changes how every cell is bound.
	 */
	private class BrowserLocalServerAllsong_VAdapter extends RecyclerView.Adapter<ViewHolder> {
		private SparseBooleanArray selectedItems;
		public boolean bAddMode = false;

		public BrowserLocalServerAllsong_VAdapter() {
			selectedItems = new SparseBooleanArray();
		}

		/**
		 * Indicates if the item at position position is selected
		 * 
		 * @param position
		 *            Position of the item to check
		 * @return Return true if the item is selected, false otherwise
		 */
		public boolean isSelected(int position) {
			// Builds the key list and searches it, so the cost grows with the number of selected
			// items.
			return getSelectedItems().contains(position);
		}

		public void setAddMode(boolean _addmode) {
			bAddMode = _addmode;
			// A full rebind is needed because the view type of every position depends on this
			// flag.
			this.notifyDataSetChanged();
		}

		public boolean isAddMode() {
			return bAddMode;
		}

		/**
		 * Toggle the selection status of the item at a given position
		 * 
		 * @param position
		 *            Position of the item to toggle the selection status for
		 */
		public void toggleSelection(int position) {
			// Unselecting deletes the key instead of storing false, so size() always equals the
			// number of selected items.
			if (selectedItems.get(position, false)) {
				selectedItems.delete(position);
			} else {
				selectedItems.put(position, true);
			}
			notifyDataSetChanged();
		}

		/** Clears the selection status of all items */
		public void clearSelection() {
			// The positions are captured before clearing, so only cells that were selected get
			// rebound.
			List<Integer> selection = getSelectedItems();
			selectedItems.clear();
			for (Integer i : selection) {
				notifyItemChanged(i);
			}
		}

		/**
		 * Count the selected items
		 * 
		 * @return Selected items count
		 */
		public int getSelectedItemCount() {
			return selectedItems.size();
		}

		/**
		 * Indicates the list of selected items
		 * 
		 * @return List of selected items ids
		 */
		public List<Integer> getSelectedItems() {
			List<Integer> items = new ArrayList<Integer>(selectedItems.size());
			for (int i = 0; i < selectedItems.size(); i++) {
				items.add(selectedItems.keyAt(i));
			}
			return items;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public ContentItem getItem(int position) {
			return (getItemCount() - 1 >= position) ? arrItems.get(position) : arrItems.get(position);
		}

		@Override
		public int getItemCount() {
			return arrItems.size();
		}

		@Override
		public void onBindViewHolder(final ViewHolder cell, final int arg1) {
			final ContentItem cellItem = arrItems.get(arg1);
			// Cells are sized from colWidth so two fit across the screen, each 160 pixels taller
			// than wide.
			cell.itemView.setLayoutParams(new AbsListView.LayoutParams(colWidth, (colWidth + 160)));

			if (this.getItemViewType(arg1) == 1) {
				// The thumbnail is built off the main thread from the file path; it is applied
				// only if the holder still sits at the same position, because a recycled holder
				// may have been rebound to another item.
				new AsyncTask<ViewHolder, Void, Bitmap>() {
					private ViewHolder v;

					@Override
					protected Bitmap doInBackground(ViewHolder... params) {
						v = params[0];
						return ThumbnailUtils.createVideoThumbnail(cellItem.getURI(), MediaStore.Images.Thumbnails.MINI_KIND);
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						super.onPostExecute(result);
						if (v.getPosition() == arg1) {
							cell.imageThumb.setImageBitmap(result);
						}
					}

				}.execute(cell);
				cell.textLabel.setText(cellItem.getTitle());
				cell.detailTextLabel.setText(cellItem.getDuration());
				cell.clickSelected.setVisibility(ImageView.GONE);
				// In add mode the check icon is made visible with the unchecked image, then
				// switched to the checked image if this position is selected.
				cell.clickSelected.setBackgroundResource(R.drawable.icon_check_list_off);

				DLog.s("bAddMode TRUE");
				cell.clickSelected.setVisibility(ImageView.VISIBLE);
				if (isSelected(arg1)) {
					cell.clickSelected.setBackgroundResource(R.drawable.icon_check_list);
				}

			} else {
				new AsyncTask<ViewHolder, Void, Bitmap>() {
					private ViewHolder v;

					@Override
					protected Bitmap doInBackground(ViewHolder... params) {
						v = params[0];
						return ThumbnailUtils.createVideoThumbnail(cellItem.getURI(), MediaStore.Images.Thumbnails.MINI_KIND);
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						super.onPostExecute(result);
						if (v.getPosition() == arg1) {
							cell.imageThumb.setImageBitmap(result);
						}
					}

				}.execute(cell);
				cell.textLabel.setText(cellItem.getTitle());
				cell.detailTextLabel.setText(cellItem.getDuration());
				// Outside add mode the check icon is hidden on every cell.
				cell.clickSelected.setVisibility(ImageView.GONE);
				cell.clickSelected.setBackgroundResource(R.drawable.icon_check_list_off);
			}

		}

		@Override
		public int getItemViewType(int position) {
			// All positions share one view type that changes with add mode, so switching modes
			// makes the RecyclerView bind cells of the other type.
			return (isAddMode()) ? 1 : 0;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int arg1) {
			LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
			ViewHolder mHolder;

			// Both view types inflate the same layout; only the binding in onBindViewHolder
			// differs.
			if (arg1 == 1) {
				View sView = mInflater.inflate(R.layout.list_video_listview, parent, false);
				mHolder = new ViewHolder(sView, 1);
			} else {
				View sView = mInflater.inflate(R.layout.list_video_listview, parent, false);
				mHolder = new ViewHolder(sView, 0);
			}
			return mHolder;
		}

	}

	/**
	 * Holds the cell's views and turns a click into a what = 2 message carrying the adapter
	 * position, which mMainHandler turns into selection or playback.
	 */
	private class ViewHolder extends RecyclerView.ViewHolder {

		ImageView imageThumb;
		TextView textLabel;
		TextView detailTextLabel;
		ImageView clickSelected;

		public ViewHolder(View convertView, int type) {
			super(convertView);
			imageThumb = (ImageView) convertView.findViewById(R.id.imageThumb);
			textLabel = (TextView) convertView.findViewById(R.id.textLabel);
			detailTextLabel = (TextView) convertView.findViewById(R.id.detailTextLabel);
			clickSelected = (ImageView) convertView.findViewById(R.id.click_selected);
			convertView.setOnClickListener(mOnClickListener);

		}

		private View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 2;
				// The position is read at click time, so a recycled holder reports the item it
				// currently shows.
				msg.arg1 = getPosition();
				mMainHandler.sendMessage(msg);
			}
		};

	}
}
