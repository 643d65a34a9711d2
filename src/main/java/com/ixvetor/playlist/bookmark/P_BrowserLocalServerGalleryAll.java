/*
 * Shows the images of one MediaStore bucket as a two-column thumbnail grid, where the user can
 * play one image or pick several for a playlist or the play queue. showList starts
 * GalleryUpdateAsyncTask, which queries the bucket named by the "where" argument and publishes
 * each row as a ContentItem message to mMainHandler; the handler appends the item to arrItems and
 * refreshes the adapter. Either the last row (arg1 == arg2 - 1) or an empty result hides the
 * loading overlay through getProgress and mUIHandler. Grid taps also reach mMainHandler, as
 * message 2, and either toggle the adapter's position-keyed selection or hand arrItems to the
 * queue. The add-to dialogs set bQueuePlaylist or selectPlaylistName before entering add mode, and
 * the edit bar's add button reads them to decide where the selected items go.
 */
package com.ixvetor.playlist.bookmark;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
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
import com.ixvetor.browser.SortAdapter;
import com.ixvetor.playlist.PlaylistMainViewController;
import com.ixvetor.playlist.PlaylistSort;
import com.ixvetor.util.AsyncTaskMessageUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class P_BrowserLocalServerGalleryAll extends Fragment {

	public static final String TAG = "P_BrowserLocalServerGalleryAll";
	private Context mContext = null;
	private BrowserLocalServerGalleryAllAdapter adapter = null;
	/**
	 * Loaded images in query order; grid positions, selection keys and the arg1 of tap messages
	 * all index into this list.
	 */
	private ArrayList<ContentItem> arrItems = null;

	/**
	 * Receives three messages: loader rows (1), an empty query result (-1) and grid cell taps (2).
	 */
	public Handler mMainHandler = null;

	private Button mBtnNaviLeft;
	private Button mBtnNaviRight1;
	private Button mBtnNaviRight2 = null;

	private TextView mTxtNaviTitle = null;


	/**
	 * Most recently started loader; it is cancelled on back navigation and before a re-sort starts
	 * a new one.
	 */
	private GalleryUpdateAsyncTask asyncFolderUpdate = null;

	private RecyclerView recyclerview = null;
	GridLayoutManager gridLayoutManager = null;
	/**
	 * Half the screen width, used as both the width and the height of every cell so that
	 * thumbnails are square.
	 */
	int colWidth = 0;

	private View mBtnEditModeSelectAll;

	private View mBtnEditModeADD = null;
	private TextView mBtnEditModeAdd_txt = null;

	private LinearLayout mLayoutTopEditMode = null;

	/**
	 * Bucket display name matched against bucket_display_name in the query; it is kept with
	 * titlename so that a re-sort can rerun showList with the same arguments.
	 */
	private String where = "";
	private String titlename = "";
	private String strTitle = "";

	private ContentResolver resolver = null;
	/**
	 * Select-all toggle state, flipped by the select-all button and reset to false whenever the
	 * right navigation button is pressed.
	 */
	private boolean bSelectedAll = false;

	private ViewGroup mViewGroup = null;
	private FrameLayout mProgressLoading = null;
	/**
	 * Read by mUIHandler: true hides the loading overlay and false shows it. It becomes true when
	 * loading finishes, finds nothing or is cancelled, and in the shown code only onCreate sets it
	 * back to false.
	 */
	private boolean bProgressDisable = false;

	/**
	 * Chooses the destination used by the add button: the play queue when true, otherwise the
	 * playlist named in selectPlaylistName.
	 */
	private boolean bQueuePlaylist = false;
	/**
	 * Stays null until the user picks an existing playlist or creates one; the add button writes
	 * to the database only when it is non-null.
	 */
	private String selectPlaylistName = null;
	/**
	 * Sort order used by the loader: 5 sorts by title, 12 by date descending and 11 (the start
	 * value) by date ascending. The same values are passed to SortAdapter so the dialog can mark
	 * the current choice.
	 */
	private int nSortMode = 0;
	boolean bDateDESC = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		strTitle = "";
		where = "";
		titlename = "";
		bQueuePlaylist = false;
		nSortMode = 11;
		bDateDESC = false;
		bProgressDisable = false;
		mContext = getActivity();
		resolver = mContext.getContentResolver();
		selectPlaylistName = null;

		arrItems = new ArrayList<ContentItem>();
		adapter = new BrowserLocalServerGalleryAllAdapter();

		// Both "titlename" and "where" come from the arguments, and loading starts here, before
		// any view exists, so rows may arrive before or after onCreateView.
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			strTitle = bundle.getString("titlename");
			showList(bundle.getString("titlename"), bundle.getString("where"));
		}

		// The handler is assigned after showList has started the task, but AsyncTask delivers
		// progress on the main thread, which is still busy in onCreate, so the handler is set by
		// the time the first row is delivered.
		mMainHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Ignores messages once the fragment is detached, because the cases below use the
				// activity's views and MainActivity.
				if(getActivity() == null) return;
				switch (msg.what) {
					// Sent by onPostExecute when the query returned no rows: hides the add-to
					// button and the loading overlay.
					case -1:
						mBtnNaviRight2.setVisibility(View.GONE);
						adapter = new BrowserLocalServerGalleryAllAdapter();
						bProgressDisable = true;
						getProgress();
						break;
					case 1:
						if (msg.obj != null) {
							ContentItem info = (ContentItem) msg.obj;
							arrItems.add(info);
							adapter.notifyDataSetChanged();
							// arg1 is the cursor position and arg2 the row count. With 3 rows,
							// positions 0, 1 and 2 arrive, and only when arg1 == 2 is the add
							// button shown and the overlay hidden.
							if (msg.arg1 == msg.arg2-1) {
								mBtnNaviRight2.setVisibility(View.VISIBLE);
								bProgressDisable = true;
								getProgress();
							}
						}
						break;
					// A cell tap, where arg1 is the adapter position. In add mode the tap toggles
					// that position and enables the add button only while at least one cell is
					// selected.
					case 2:
						if (adapter.isAddMode()) {
							toggleSelection(msg.arg1);
							if (adapter.getSelectedItemCount() == 0)  setEnabledMode(false);
							else setEnabledMode(true);
						} else {

							// Otherwise the whole list becomes the queue, with the tapped index as
							// the start position. MainActivity is then told to apply the queue,
							// show the player and start playing the tapped item, in that order.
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
		};

	}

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
		recyclerview.setHasFixedSize(true);
		recyclerview.setFocusable(false);

		// Two equal columns: each cell is half the screen wide, and every position spans exactly
		// one column.
		colWidth = MainActivity.screenWidth / 2;
		gridLayoutManager = new GridLayoutManager(getActivity(), 2);
		gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
		gridLayoutManager.setAutoMeasureEnabled(true);
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int i) {
				return 1;
			}
		});

		recyclerview.setLayoutManager(gridLayoutManager);
		recyclerview.setAdapter(adapter);

		mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
		mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_listadd);
		mTxtNaviTitle.setText(strTitle);
		mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);
		mBtnNaviRight1.setVisibility(View.VISIBLE);
		mBtnNaviRight2.setVisibility(View.VISIBLE);
		mBtnNaviRight1.setBackgroundResource(R.drawable.selector_topnavi_btn_sort);
		mBtnNaviRight1.setText(R.string.sort);
		mBtnNaviLeft.setOnClickListener(onNaviLeftClickListener);
		mBtnNaviRight2.setOnClickListener(onRightClickListener);
		mBtnNaviRight1.setOnClickListener(onSortClickListener);

		mBtnEditModeSelectAll.setOnClickListener(onSelectAllClickListener);
		mBtnEditModeADD.setOnClickListener(onAddClickListener);

		// The add button starts disabled until something is selected. getProgress shows the
		// overlay unless loading has already finished or failed.
		setEnabledMode(false);
		getProgress();
		return mViewGroup;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * The enabled state is set at once, and the text colour is applied on the UI thread from
	 * isEnabled, so the colour always follows the state: the click colour list when enabled and
	 * gray (180, 180, 180) when disabled.
	 */
	public void setEnabledMode(boolean bEnabled) {
		if(getActivity() == null) return;
		mBtnEditModeADD.setEnabled(bEnabled);
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mBtnEditModeADD.isEnabled()){
					mBtnEditModeAdd_txt.setTextColor(mBtnEditModeAdd_txt.getResources().getColorStateList(R.drawable.drawable_click_editmenu_fontcolor));
				} else {
					mBtnEditModeAdd_txt.setTextColor(Color.rgb(180, 180, 180));
				}
			}
		});
	}

	/**
	 * Does not touch the overlay itself; it posts message 0 to mUIHandler, which shows or hides
	 * the overlay from bProgressDisable.
	 */
	public void getProgress() {
		if(getActivity() == null) return;
		mUIHandler.sendEmptyMessage(0);
	}

	/**
	 * Toggles add mode. Entering it shows the edit bar and marks the right navigation button.
	 * Leaving it hides the bar, clears the selection and disables the add button. Both paths
	 * refresh the adapter so that every cell rebinds with the new view type.
	 */
	public void setAddMode() {
		if (!adapter.isAddMode()) { // enter add mode
			adapter.setAddMode(adapter.isAddMode() ? false : true);
			mBtnNaviRight2.setSelected(adapter.isAddMode());
			mBtnEditModeSelectAll.setSelected(bSelectedAll);

			mLayoutTopEditMode.setVisibility(View.VISIBLE);

			adapter.notifyDataSetChanged();
		} else {
			mLayoutTopEditMode.setVisibility(View.GONE);
			adapter.setAddMode(adapter.isAddMode() ? false : true);
			mBtnNaviRight2.setSelected(adapter.isAddMode());
			mBtnEditModeSelectAll.setSelected(bSelectedAll);
			adapter.clearSelection();
			setEnabledMode(false);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Stores the arguments for later re-sorts and starts a new loader. On API 11 and above it runs
	 * on the thread pool, so it does not wait behind other tasks on AsyncTask's serial executor.
	 */
	private void showList(String _titlename, String _where) {
		titlename = _titlename;
		where = _where;

		asyncFolderUpdate = new GalleryUpdateAsyncTask();
		if (Build.VERSION.SDK_INT >= 11)
			asyncFolderUpdate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
		else
			asyncFolderUpdate.execute(true);
	}

	private View.OnClickListener onNaviLeftClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Cancels a running loader before leaving, so that it stops publishing rows to this
			// fragment.
			if (asyncFolderUpdate != null && asyncFolderUpdate.getStatus().equals(AsyncTask.Status.RUNNING))
				asyncFolderUpdate.cancel(true);
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
		}
	};

	private View.OnClickListener onSortClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (getActivity() != null) {
				final ArrayList<PlaylistSort> arrSortOption = new ArrayList<PlaylistSort>();
				// In the sort dialog, the first entry (the "sort" header) ignores clicks and the
				// last entry (cancel) only dismisses the dialog. Every other entry carries the
				// sort mode it applies.
				PlaylistSort sort1 = new PlaylistSort(43520, 0, getString(R.string.sort), -1);
				arrSortOption.add(sort1);

				PlaylistSort sort1_1 = new PlaylistSort(43537, -1, String.format("%s (%s)", getString(R.string.date_added), getString(R.string.Ascending)), 11);
				arrSortOption.add(sort1_1);

				PlaylistSort sort11 = new PlaylistSort(43537, -1, String.format("%s (%s)", getString(R.string.date_added), getString(R.string.Descending)), 12);
				arrSortOption.add(sort11);

				PlaylistSort sort12 = new PlaylistSort(43536, -1, getString(R.string.title1), 5);
				arrSortOption.add(sort12);

				PlaylistSort menuCanel = new PlaylistSort(43690, -1, getString(R.string.cancel), -1);
				arrSortOption.add(menuCanel);

				AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
				final AlertDialog AD = ADB.create();
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View customView = inflater.inflate(R.layout.alert_tidal_sort_list, null);

				ListView lvSort = (ListView) customView.findViewById(R.id.lv_tidal_right);

				SortAdapter sortAdapter = new SortAdapter(mContext, arrSortOption, nSortMode);
				lvSort.setAdapter(sortAdapter);

				lvSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						PlaylistSort sortItem = arrSortOption.get(position);
						switch (sortItem.getType()) {
							case 43520:
								break;
							case 43690:
								AD.dismiss();
								break;
							default:
								nSortMode = sortItem.getSortOption();
								// The running load is cancelled and the selection, kept by
								// position, is cleared: neither carries over into the new order.
								if (asyncFolderUpdate != null) asyncFolderUpdate.cancel(true);
								adapter.clearSelection();
								setEnabledMode(false);
								arrItems.clear();
								adapter.notifyDataSetChanged();
								showList(titlename, where);
								AD.dismiss();
								break;
						}
					}
				});

				AD.show();
				AD.setContentView(customView);
				// With cancelable and touch-outside off, the dialog closes only through the cancel
				// entry or by choosing an order.
				AD.setCancelable(false);
				AD.setCanceledOnTouchOutside(false);
			}
		}
	};


	private View.OnClickListener onRightClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Clears the queue flag and the select-all state. In add mode the button leaves add
			// mode; otherwise it opens the add-to dialog, which enters add mode once a destination
			// is picked.
			bQueuePlaylist = false;
			bSelectedAll = false;

			if (adapter.isAddMode()) { //EDIT MODE
				setAddMode();
			} else { //VIEW MODE
				showPlaylistAdd();
			}
		}
	};

	private View.OnClickListener onAddClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Maps the selected positions to items in ascending order, because SparseBooleanArray
			// keeps its keys sorted: a selection of {4, 1} yields item 1, then item 4. Nothing
			// happens when the selection is empty.
			ArrayList<ContentItem> arrSelectItem = new ArrayList<ContentItem>();
			if (adapter.getSelectedItemCount() > 0) {
				for (int i = 0; i < adapter.getSelectedItems().size(); i++) {

					DLog.s(" #### [ 1 ] " + adapter.getSelectedItems().toString());
					Integer in = adapter.getSelectedItems().get(i);
					DLog.s(" #### [ 2 ] " + in);
					arrSelectItem.add(arrItems.get(in));
				}

				// For the queue, the list goes to the queue manager's handler. For a playlist, the
				// toast appears only if a playlist was chosen and the database add succeeds. Add
				// mode is left in both cases.
				if (bQueuePlaylist) {
					Message msg = new Message();
					msg.what = 43520;
					msg.obj = arrSelectItem;
					MainActivity.mQueueManager.mQueueManagerHandler.sendMessage(msg);
					setToastView(arrSelectItem.size());
					setAddMode();
				} else {
					if (selectPlaylistName != null && MainActivity.mconnectDB.addPlaylistWaitWithName(selectPlaylistName, arrSelectItem)) {
						setToastView(arrSelectItem.size());
					}

					setAddMode();
				}
			}
		}
	};


	private View.OnClickListener onSelectAllClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (adapter == null) {
				setEnabledMode(false);
			} else {
				// Clears the selection, then, when the toggle is on, toggles every position from 0
				// to count - 1. With 3 items the selection becomes {0, 1, 2}.
				bSelectedAll = !bSelectedAll;
				setEnabledMode(false);

				DLog.error("toggle changed");
				adapter.clearSelection();

				if (bSelectedAll == true) {
					setEnabledMode(true);
					if (adapter.getItemCount() > 0) {
						for (int i  = 0; i < adapter.getItemCount(); i++)
							adapter.toggleSelection(i);
					}
				} else {
					setEnabledMode(false);
				}

				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * The parameter is the number of added items, not a title. The method asks the playlist
	 * controller to refresh if its handler exists, then shows a centred short toast; with 3 the
	 * text is "\"3\" " followed by the added_song string.
	 */
	public void setToastView(int title) {
		if (PlaylistMainViewController.mMainHandler != null)
			PlaylistMainViewController.mMainHandler.sendEmptyMessage(PlaylistMainViewController.PAGE_PLAYLIST_DBLIBRARY_REFRESH);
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

	//Dialog
	private void showPlaylistAdd() {
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);

		TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
		Button existPlaylistBtn = (Button) customView.findViewById(R.id.dialog_list_btn_exist_playlist);
		Button newPlaylistBtn = (Button) customView.findViewById(R.id.dialog_list_btn_new_playlist);
		Button queuePlaylistBtn = (Button) customView.findViewById(R.id.dialog_list_btn_queue_playlist);
		Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);

		titleTextView.setText(R.string.add_to);
		existPlaylistBtn.setVisibility(View.VISIBLE);
		existPlaylistBtn.setText(ExportOption.toArray(getActivity())[0]);
		newPlaylistBtn.setVisibility(View.VISIBLE);
		newPlaylistBtn.setText(ExportOption.toArray(getActivity())[1]);

		titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
		existPlaylistBtn.setTypeface(MainActivity.SYSTEM_FONT);
		newPlaylistBtn.setTypeface(MainActivity.SYSTEM_FONT);
		queuePlaylistBtn.setTypeface(MainActivity.SYSTEM_FONT);
		cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);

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
				// Cancelling resets the queue flag and leaves add mode without touching the edit
				// bar.
				bQueuePlaylist = false;
				adapter.setAddMode(false);
				AD.dismiss();
			}
		});

		queuePlaylistBtn.setVisibility(View.VISIBLE);
		queuePlaylistBtn.setText(ExportOption.toArray(getActivity())[2]);

		queuePlaylistBtn.setOnClickListener(new View.OnClickListener() {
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
	 * Closes the calling dialog and clears any earlier playlist choice, so that a stale name is
	 * never reused. When no playlist exists, a notice is shown and add mode is turned off.
	 */
	private void showPopupExportToExistPlaylist(DialogInterface dialog) {
		dialog.dismiss();
		final ArrayList<PlaylistDBInfo> arrPlaylist  = MainActivity.mconnectDB.getPlaylist();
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
			negativeButton.setVisibility(View.GONE);
			titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
			positiveButton.setTypeface(MainActivity.SYSTEM_FONT);
			negativeButton.setTypeface(MainActivity.SYSTEM_FONT);

			positiveButton.setOnClickListener(new View.OnClickListener() {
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
			// Lists playlist names in the order returned by getPlaylist. Picking one stores its
			// name and enters add mode, so the later add button writes into that playlist.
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
			listView.setVisibility(View.VISIBLE);

			listView.setAdapter(new ArrayAdapter(getActivity(),
					R.layout.layout_playlist_list_item_text,
					R.id.playlist_item_txt, arrListTitle));

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View currentView, int position, long lposition) {
					selectPlaylistName = arrListTitle.get(position);
					setAddMode();
					AD.dismiss();
				}
			});

			cancelBtn.setOnClickListener(new View.OnClickListener() {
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
	 * Asks for a new playlist name. The keyboard Done action and the positive button run the same
	 * check: an empty name shows a notice, and otherwise createPlaylistWithName decides whether
	 * the name is taken.
	 */
	private void showPopupExportToNewPlayList(DialogInterface dialog) {
		dialog.dismiss();

		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.layout_dialog_playlist, null);

		final EditText input = (EditText) customView.findViewById(R.id.dialog_playlist_edittext);
		Button positiveButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_positive);
		final Button negativeButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_negative);

		positiveButton.setTypeface(MainActivity.SYSTEM_FONT);
		negativeButton.setTypeface(MainActivity.SYSTEM_FONT);
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Action id 6 is EditorInfo.IME_ACTION_DONE.
				if (actionId == 6) {
					Editable E = input.getText();
					String UserInputString = E.toString();

					if (!(UserInputString.equals("")) && (UserInputString != null)) {
						// On success the new name becomes the target and add mode starts. On
						// failure add mode is turned off and a notice about an existing playlist
						// name is shown.
						if (MainActivity.mconnectDB.createPlaylistWithName(UserInputString)) {
							selectPlaylistName = UserInputString;
							setAddMode();
						} else {
							adapter.setAddMode(false);
							setTitleMessageDialog(R.string.notice, R.string.same_playlist_name_exists);
						}
						AD.dismiss();

					} else {
						AD.dismiss();
						adapter.setAddMode(false);
						setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
					}
				}

				// Returning false leaves the editor's default handling of the action in place.
				return false;
			}
		});

		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Editable E = input.getText();
				String UserInputString = E.toString();
				if (!(UserInputString.equals("")) && (UserInputString != null)) {
					if (MainActivity.mconnectDB.createPlaylistWithName(UserInputString)) {
						selectPlaylistName = UserInputString;
						setAddMode();
					} else {
						adapter.setAddMode(false);
						setTitleMessageDialog(R.string.notice, R.string.same_playlist_name_exists);
					}
					AD.dismiss();

				} else {
					AD.dismiss();
					adapter.setAddMode(false);
					setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
				}
			}
		});

		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.setAddMode(false);
				AD.dismiss();
			}
		});

		AD.show();
		AD.setContentView(customView);
		AD.setCanceledOnTouchOutside(false);
		// Clears the flags that keep the dialog window from taking focus and forces the soft
		// keyboard visible, so that typing can start at once.
		AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * Reuses the common list layout as a message box: the message view is made visible and the
	 * cancel button is relabelled OK.
	 */
	public void setTitleMessageDialog(int title, int message) {
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);

		TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
		TextView messageTextView = (TextView) customView.findViewById(R.id.dialog_list_message);
		messageTextView.setVisibility(View.VISIBLE);
		Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);
		cancelBtn.setText(R.string.ok);

		titleTextView.setText(title);
		messageTextView.setText(message);

		titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
		messageTextView.setTypeface(MainActivity.SYSTEM_FONT);
        cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);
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

	/**
	 * Same as setTitleMessageDialog but with a title only.
	 */
	public void setTitleDialog(int title) {
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);

		TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
		Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);
		cancelBtn.setText(R.string.ok);

		titleTextView.setText(title);
		titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
        cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);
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

	private void toggleSelection(int position) {
		adapter.toggleSelection(position);
	}

	/**
	 * Selection is kept by adapter position in a SparseBooleanArray, and add mode chooses the view
	 * type, so any mode change must be followed by a full refresh.
	 */
	private class BrowserLocalServerGalleryAllAdapter extends RecyclerView.Adapter<ViewHolder> {
		private SparseBooleanArray selectedItems;
		public boolean bAddMode = false;

		public BrowserLocalServerGalleryAllAdapter() {
			selectedItems = new SparseBooleanArray();
		}

		public boolean isSelected(int position) {
			// Builds the full key list on each call, so every check is linear in the number of
			// selected positions.
			return getSelectedItems().contains(position);
		}

		public void setAddMode(boolean _addmode) {
			bAddMode = _addmode;
			notifyDataSetChanged();
		}

		public boolean isAddMode() {
			return bAddMode;
		}

		/**
		 * Flips one position: removes it if present, otherwise adds it. A second toggle of the
		 * same position restores the previous state.
		 */
		public void toggleSelection(int position) {
			if (selectedItems.get(position, false)) {
				selectedItems.delete(position);
			} else {
				selectedItems.put(position, true);
			}
			notifyDataSetChanged();
		}

		/**
		 * Takes a snapshot of the positions before clearing, so that each previously selected cell
		 * can still be told to rebind.
		 */
		public void clearSelection() {
			List<Integer> selection = getSelectedItems();
			selectedItems.clear();
			for (Integer i : selection) {
				notifyItemChanged(i);
			}
		}

		public int getSelectedItemCount() {
			return selectedItems.size();
		}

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
			return (getItemCount() - 1 < position) ? arrItems.get(position) : arrItems.get(position);
		}

		@Override
		public int getItemCount() {
			return arrItems.size();
		}

		@Override
		public void onBindViewHolder(ViewHolder viewHolder, int i) {
			ContentItem cellItem = arrItems.get(i);
			viewHolder.itemView.setLayoutParams(new AbsListView.LayoutParams(colWidth, colWidth));
			String albumart = String.format("file://%s", cellItem.getAlbumArt());

			// In add mode the check mark ends up visible, showing the filled icon for selected
			// positions and the off icon otherwise. Outside add mode it is hidden.
			if (getItemViewType(i) == 1) {
				Picasso.with(mContext).load(albumart).resize(300, 300).centerCrop().error(R.drawable.icon_trans).placeholder(R.drawable.icon_trans).into(viewHolder.imageThumb);
				viewHolder.clickSelected.setVisibility(View.GONE);
				viewHolder.clickSelected.setBackgroundResource(R.drawable.icon_check_list_off);

				DLog.s("bAddMode TRUE");
				viewHolder.clickSelected.setVisibility(View.VISIBLE);
				if (isSelected(i)) {
					viewHolder.clickSelected.setBackgroundResource(R.drawable.icon_check_list);
				}

			} else {
				Picasso.with(mContext).load(albumart).resize(300, 300).centerCrop().error(R.drawable.icon_trans).placeholder(R.drawable.icon_trans).into(viewHolder.imageThumb);
				viewHolder.clickSelected.setVisibility(View.GONE);
				viewHolder.clickSelected.setBackgroundResource(R.drawable.icon_check_list_off);
			}
		}

		@Override
		public int getItemViewType(int position) {
			return isAddMode() ? 1 : 0;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			// Both view types inflate the same layout and differ only in the type passed to
			// ViewHolder.
			ViewHolder holder;
			LayoutInflater mInflater = LayoutInflater.from(viewGroup.getContext());
			if (viewType == 1) {
				View sView = mInflater.inflate(R.layout.list_images_listview, viewGroup, false);
				holder = new ViewHolder(sView, 1);
			} else {
				View sView = mInflater.inflate(R.layout.list_images_listview, viewGroup, false);
				holder = new ViewHolder(sView, 0);
			}

			return holder;
		}
	}

	/**
	 * Message 0 sets the overlay's visibility from bProgressDisable. The null check covers calls
	 * made before onCreateView has found the overlay.
	 */
	public Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 0:
					if (bProgressDisable == true) {
						if (mProgressLoading != null)
							mProgressLoading.setVisibility(View.GONE);
					} else {
						if (mProgressLoading != null)
							mProgressLoading.setVisibility(View.VISIBLE);
					}
					break;

				default:
					break;
			}
		}
	};

	/**
	 * A click does not act directly: it sends message 2 with the holder's current position to
	 * mMainHandler, where mode-dependent handling happens.
	 */
	private class ViewHolder extends RecyclerView.ViewHolder {

		ImageView imageThumb;
		ImageView clickSelected;

		public ViewHolder(View convertView, int type) {
			super(convertView);
			imageThumb = (ImageView) convertView.findViewById(R.id.imageThumb);
			clickSelected = (ImageView) convertView.findViewById(R.id.click_selected);

			convertView.setOnClickListener(mOnClickListener);
		}

		private View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Message msg = new Message();
				msg.what = 2;
				msg.arg1 = ViewHolder.this.getPosition();
				mMainHandler.sendMessage(msg);
			}
		};
	}

	/**
	 * Queries the images of one bucket in the chosen order, builds one ContentItem per row and
	 * publishes it. It returns -2 when asyncCancel is set, -1 when there are no rows and 0 after
	 * the last row.
	 */
	private class GalleryUpdateAsyncTask extends AsyncTask<Boolean, AsyncTaskMessageUtil, Integer> {

		private boolean asyncCancel = false;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Boolean... params) {

			String orderBy;
			// Mode 5 sorts by title and 12 by date taken, descending. Any other value,
			// including the default 11, sorts by date taken, ascending.
			if (nSortMode == 5) {
				orderBy = MediaStore.Images.Media.TITLE + " ASC";
			} else if (nSortMode == 12) {
				orderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC";
			} else {
				orderBy = MediaStore.Images.Media.DATE_TAKEN + " ASC";
			}

			String cameraName = "bucket_display_name = ?";
			// "where" is the selection argument, so only images whose bucket display name equals
			// it are returned.
			Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, cameraName, new String[]{String.valueOf(where)}, orderBy);

			// moveToFirst is false for an empty result, and the task then returns -1, which
			// onPostExecute turns into message -1.
			if (cursor != null && cursor.moveToFirst()) {
				// Column indices are looked up once, before the loop, and reused for every row.
				int bucket_display_name_col = cursor.getColumnIndex("bucket_display_name");
				int bucket_id_col = cursor.getColumnIndex("_id");
				int date_taken_col = cursor.getColumnIndex("datetaken");
				int description_col = cursor.getColumnIndex("description");
		        int mini_thumb_magic_col = cursor.getColumnIndex("mini_thumb_magic");
				int data_col = cursor.getColumnIndex("_data");
				int title_col = cursor.getColumnIndex("title");
				int size_col = cursor.getColumnIndex("_size");
				do {

					if (asyncCancel) return -2;
					cursor.getString(bucket_display_name_col);
					String bucket_id = cursor.getString(bucket_id_col);
					String date_taken = cursor.getString(date_taken_col);
					String description = cursor.getString(description_col);
		            cursor.getString(mini_thumb_magic_col);
					String data = cursor.getString(data_col);
					String title = cursor.getString(title_col);
					String size = cursor.getString(size_col);

					ContentItem info = new ContentItem();
					info.setLocalMode(1);  //LOCAL GALLERY SIGN
					info.setItemClass(7);
					// The _data path serves as both album art and URI, so the thumbnail and
					// playback point to the same file, while _id becomes the item id.
					info.setId(bucket_id);
					info.setAlbumArt(data);
					info.setTitle(title);
					info.setURI(data);
					info.setDate(date_taken);

					info.setDescription(description);
					info.setSize(size);

					DLog.s(String.format(" >>  %s , %s ", info.getTitle(), info.getDate()));

					AsyncTaskMessageUtil msgUtil = new AsyncTaskMessageUtil();
					msgUtil.setWhat(1);
					// Position and count travel with every row so that the handler can detect the
					// last one.
					msgUtil.setArg1(cursor.getPosition());
					msgUtil.setArg2(cursor.getCount());
					msgUtil.setContentItem(info);
					publishProgress(msgUtil);
				} while (cursor.moveToNext());

				cursor.close();
			} else {
				if (cursor != null)
					cursor.close();
				return -1;
			}
			return 0;
		}

		@Override
		protected void onProgressUpdate(AsyncTaskMessageUtil... values) {
			// Copies the first published value and forwards its what, arg1, arg2 and item to
			// mMainHandler unchanged.
			if (values == null || asyncCancel == true) return;
			AsyncTaskMessageUtil asyncUtil = new AsyncTaskMessageUtil(values[0]);

			Message msg = new Message();
			msg.what = asyncUtil.getWhat();
			msg.arg1 = asyncUtil.getArg1();
			msg.arg2 = asyncUtil.getArg2();
			msg.obj = asyncUtil.getContentItem();
			mMainHandler.sendMessage(msg);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Only -1 needs a message here; after 0 the last row has already hidden the overlay.
			if (result.intValue() == -1) {
				mMainHandler.sendEmptyMessage(-1);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Marks the task cancelled and sets bProgressDisable, but the overlay changes only on
			// the next getProgress call.
			asyncCancel = true;
			bProgressDisable = true;
		}
	}
}
