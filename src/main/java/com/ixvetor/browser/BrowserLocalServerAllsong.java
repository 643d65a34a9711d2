/*
 * Shows every music track in the device media store as a searchable list, plays from a tapped row,
 * and lets the user pick rows to add to a playlist or the play queue. AllsongAsyncTask queries the
 * media store and publishes one ContentItem per row. onProgressUpdate forwards each row to the
 * static mLocalAllserverHandler, which appends it to mItems and, on the last row, hides the
 * progress view and binds a new adapter. The right navigation button either cancels add mode or
 * opens showPlaylistAdd, whose dialogs set selectPlaylistName or bQueuePlaylistAddMode before
 * turning add mode on. The Add button then reads the list's checked positions and sends those
 * items to the chosen target.
 */
package com.ixvetor.browser;

import android.app.AlertDialog;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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
import com.ixvetor.SelectedItemDataManagerBrowser;
import com.ixvetor.playlist.PlaylistMainViewController;
import com.ixvetor.util.AsyncTaskMessageUtil;
import com.ixvetor.draganddroplist.IndexableListView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

public class BrowserLocalServerAllsong extends Fragment {
	public static final String TAG = "BrowserLocalServerAllsong";
	public static final int LOCALALLSERVER_NOTIFICATION = 43522;
	/**
	 * Static so the background task can reach it; each onCreate replaces it, so only the most
	 * recently created instance receives rows.
	 */
	public static Handler mLocalAllserverHandler = null;
	/**
	 * Static and shared across instances; true while rows can be multi-selected. The dialog
	 * handlers force it false before calling setAddMode so that the toggle ends on true.
	 */
	public static boolean bAddMode = false;

	private Context mContext = null;
	/**
	 * Rows in load order, appended by the handler. Row clicks index into it directly, and the
	 * whole list is handed to the play queue.
	 */
	private ArrayList<ContentItem> mItems = null;
	/**
	 * Replaced by a fresh instance over the same list once loading finishes, and the new one is
	 * bound to the list view.
	 */
	private BrowserLocalServerAllsongAdapter mLocalAllServerAdapter = null;

	private Button mBtnNaviLeft;
	private Button mBtnNaviRight1;
	private Button mBtnNaviRight2 = null;
	private TextView mTxtNaviTitle = null;

	/**
	 * The Add button reads this view's checked positions, not the selection manager.
	 */
	private IndexableListView mListView = null;
	private View mBtnEditModeSelectAll, mBtnEditModeADD = null;
	private TextView mBtnEditModeAdd_txt = null;
	private LinearLayout mLayoutTopEditMode = null;
	private FrameLayout mProgressLoading = null;
	private ViewGroup mViewGroup = null;

	private AllsongAsyncTask allsongAsyncTask = null;
	private FrameLayout mLayoutSearch = null;
	private EditText mEditSearch = null;
	private Button mBtnEditSearchCancel = null;
	private InputMethodManager imm = null;

	/**
	 * Orders items by title with the default-locale Collator, so titles sort by locale rules
	 * rather than by raw char codes.
	 */
	private static final Comparator<ContentItem> myComparator = new Comparator<ContentItem>() {
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(ContentItem object1, ContentItem object2) {
			return collator.compare(object1.getTitle(), object2.getTitle());
		}
	};

	/**
	 * True when the current add mode targets the play queue instead of a named playlist; the Add
	 * button checks it before selectPlaylistName.
	 */
	private boolean bQueuePlaylistAddMode = false;
	/**
	 * Holds the state select-all last produced, and sets the selected look of the select-all
	 * button.
	 */
	private boolean bSelectedAll = false;
	/**
	 * Once true, getProgress hides the loading view. It is set when the last row arrives, when
	 * nothing is found, and on cancellation.
	 */
	private boolean bProgressDisable = false;
	/**
	 * Name of the playlist picked or created in a dialog. When null and the queue flag is off, the
	 * Add button only clears the selection.
	 */
	private String selectPlaylistName = null;
	String strNaviTitle = "", strId = "", strServerName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are optional. Without them the three strings keep their empty defaults.
		Bundle bundle = getArguments();
		if (bundle != null) {
			strNaviTitle = bundle.getString("titlename");
			strId = bundle.getString("serverid");
			strServerName = bundle.getString("servername");
		}

		// 초기화
		bAddMode = false;
		bQueuePlaylistAddMode = false;
		bSelectedAll = false;
		bProgressDisable = false;

		mContext = getActivity();
		mItems = new ArrayList<ContentItem>();
		selectPlaylistName = null;
		// The adapter starts over the empty list, and loading begins right after. Rows can reach
		// the handler assigned below because progress updates are delivered on the main thread
		// only after onCreate returns.
		mLocalAllServerAdapter = new BrowserLocalServerAllsongAdapter(mContext, mItems);
		// 기본동작 데이터 로딩 및 등록
		showList();

		// Runs on the main thread. what 0 carries one ContentItem, with arg1 as its cursor
		// position and arg2 as the cursor count; what -1 means the query found no tracks.
		mLocalAllserverHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					if (msg.obj != null) {
						ContentItem info = (ContentItem) msg.obj;
						mItems.add(info);
						mLocalAllServerAdapter.notifyDataSetChanged();
						// Detects the last row: with 3 rows the positions are 0, 1 and 2 and arg2
						// is 3, so the row with arg1 2 ends loading. An empty result never gets
						// here, because the task returns -1 instead.
						if (msg.arg1 == msg.arg2 - 1) {
							bProgressDisable = true;
							getProgress();

							// The full list is wrapped in a new adapter. It is bound only while an
							// activity is attached, since the load can finish after the fragment
							// has left it.
							mLocalAllServerAdapter = new BrowserLocalServerAllsongAdapter(mContext, mItems);
							if (getActivity() != null)
								mListView.setAdapter(mLocalAllServerAdapter);
							getSearchMode();
						}
					}
				} else if (msg.what == -1) {
					// With no tracks there is nothing to select, so the add-mode button is hidden
					// along with the progress view.
					bProgressDisable = true;
					getProgress();
					mBtnNaviRight2.setVisibility(View.GONE);
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.browserserverindexlistview, container, false);
		mViewGroup = v;
		mBtnNaviLeft = (Button) v.findViewById(R.id.btn_left_navibar);
		mBtnNaviRight1 = (Button) v.findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 = (Button) v.findViewById(R.id.btn_right2_navibar);
		mTxtNaviTitle = (TextView) v.findViewById(R.id.txt_center_navibar);
		mBtnEditModeSelectAll = v.findViewById(R.id.btn_browser_selectall);
		mBtnEditModeADD = v.findViewById(R.id.btn_browser_add);
		mLayoutTopEditMode = (LinearLayout) v.findViewById(R.id.linearLayout2);
		mProgressLoading = (FrameLayout) v.findViewById(R.id.progress_loading);
		mLayoutSearch = (FrameLayout) v.findViewById(R.id.layout_search);
		mEditSearch = (EditText) v.findViewById(R.id.edit_search_query);
		mBtnEditSearchCancel = (Button) v.findViewById(R.id.btn_searchcancel);
		// imm must be set before the hideSoftInputFromWindow call below, which uses it.
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		mBtnEditModeAdd_txt = (TextView) v.findViewById(R.id.btn_browser_add_txt);

		mListView = (IndexableListView) v.findViewById(R.id.section_list_view);
		mListView.setOnItemClickListener(onItemClickListener);
		mListView.setVisibility(View.VISIBLE);
		// Needs imm and mBtnEditSearchCancel, both assigned above.
		hideSoftInputFromWindow();

		mTxtNaviTitle.setText(R.string.all_song);
		mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);

		mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
		mBtnNaviRight1.setVisibility(View.GONE);
		mBtnNaviRight2.setVisibility(View.VISIBLE);
		mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_listadd);

		mBtnNaviLeft.setOnClickListener(onBackClickListener);
		mBtnNaviRight2.setOnClickListener(onNaviRightClickListener);
		mBtnEditModeSelectAll.setOnClickListener(onSelectAllClickListener);
		mBtnEditModeADD.setOnClickListener(onAddClickListener);

		mListView.setFastScrollEnabled(false);
		// Binds the adapter made in onCreate, so rows the handler has already appended show at
		// once.
		mListView.setAdapter(mLocalAllServerAdapter);

		// Add starts disabled until a row is checked; getEnabledMode then greys its label to
		// match.
		mBtnEditModeADD.setEnabled(false);
		getEnabledMode();

		// getProgress shows or hides loading based on bProgressDisable. getAddMode applies the
		// static bAddMode to the edit bar. getSearchMode then wires the search field.
		getProgress();
		getAddMode();
		getSearchMode();

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Shows the search bar and attaches a text watcher that filters the adapter by the query. It
	 * also wires the cancel button to clear the query. It runs from onCreateView and again when
	 * loading finishes, and each run registers another watcher.
	 */
	public void getSearchMode() {
		if (getActivity() != null) {
			if (mItems != null && mItems.size() > 0) {
				mLayoutSearch.setVisibility(View.VISIBLE);
			}

			mLayoutSearch.setVisibility(View.VISIBLE);
			mEditSearch.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void afterTextChanged(Editable s) {
					if (getActivity() != null) {
						// The query is lower-cased in the default locale, so typing "Love" filters
						// with "love".
						String text = mEditSearch.getText().toString().toLowerCase(Locale.getDefault());
						mLocalAllServerAdapter.filter(text);

						// An empty query, whether reached by the cancel button or by deleting
						// text, hides the cancel button and the keyboard.
						if (text == null || text.length() == 0) {
							mBtnEditSearchCancel.setVisibility(View.GONE);
							imm.hideSoftInputFromWindow(mEditSearch.getWindowToken(), 0);
						} else {
							mBtnEditSearchCancel.setVisibility(View.VISIBLE);
						}
					}
				}
			});

			mBtnEditSearchCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// Clearing the text fires afterTextChanged with an empty query, which resets
					// the filter and hides this button.
					mEditSearch.getText().clear();
					imm.hideSoftInputFromWindow(mBtnEditSearchCancel.getWindowToken(), 0);
				}
			});
		}
	}

	/**
	 * Uses the cancel button's window token; any view attached to the same window would serve.
	 */
	public void hideSoftInputFromWindow() {
		imm.hideSoftInputFromWindow(mBtnEditSearchCancel.getWindowToken(), 0);
	}

	/**
	 * Applies bProgressDisable to the loading view through runOnUiThread, which runs at once when
	 * already on the main thread. Does nothing without an activity.
	 */
	public void getProgress() {
		if (getActivity() != null) {
			if (bProgressDisable) {
				// 프로그레스 사라짐
				if (mProgressLoading != null)
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							mProgressLoading.setVisibility(View.GONE);
						}
					});
			} else {
				// 프로그레스 보여짐
				if (mProgressLoading != null)
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							mProgressLoading.setVisibility(View.VISIBLE);
						}
					});
			}
		}
	}

	/**
	 * Colours the Add label from the button's current enabled state, so call it after each
	 * setEnabled on mBtnEditModeADD. Enabled uses the colour state list; disabled uses a fixed
	 * grey of 180,180,180.
	 */
	public void getEnabledMode() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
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
	 * Applies bAddMode to the views without changing it. Entering shows the edit bar and allows
	 * multiple choice. Leaving hides the bar, unchecks rows, disables Add and clears the shared
	 * selection manager.
	 */
	public void getAddMode() {
		if (bAddMode) {
			mBtnNaviRight2.setSelected(bAddMode);
			mBtnEditModeSelectAll.setSelected(bSelectedAll);
			mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			mLayoutTopEditMode.setVisibility(View.VISIBLE);
		} else {
			mLayoutTopEditMode.setVisibility(View.GONE);
			mBtnEditModeSelectAll.setSelected(bSelectedAll);
			mBtnNaviRight2.setSelected(bAddMode);
			mListView.clearChoices();
			// clearChoices already emptied the checked set; this loop also unchecks positions up
			// to the current child count.
			for (int i = 0; i < mListView.getChildCount(); i++)
				mListView.setItemChecked(i, false);
			// The switch to CHOICE_MODE_NONE is posted to the view's queue, so it happens after
			// the current call returns rather than here.
			mListView.post(new Runnable() {
				@Override
				public void run() {
					mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
				}
			});
			mBtnEditModeADD.setEnabled(false);
			getEnabledMode();
			// 선택체크값 초기화
			SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
			SelectedItemDataManagerBrowser.getInstance().removeAllData();
		}
	}

	/**
	 * Flips bAddMode and reapplies it. Both branches redraw the adapter so rows pick up the new
	 * mode. Callers that want to enter add mode set bAddMode false first.
	 */
	public void setAddMode() {
		bAddMode = !bAddMode;
		if (bAddMode) {
			getAddMode();

			if (mLocalAllServerAdapter != null) {
				mLocalAllServerAdapter.notifyDataSetChanged();
			}
		} else {
			getAddMode();

			if (mLocalAllServerAdapter != null) {
				mLocalAllServerAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// A running load is stopped so it posts no rows to the handler of a later instance.
		if ((allsongAsyncTask != null) && (allsongAsyncTask.getStatus() == AsyncTask.Status.RUNNING)) {
			// onCancelAsync sets the flags at once, so the loop and onProgressUpdate stop.
			// cancel(true) then interrupts the worker and routes completion to onCancelled.
			allsongAsyncTask.onCancelAsync();
			allsongAsyncTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * Sizes the manager to the adapter count, sets every entry to the opposite of entry 0, and
	 * reads entry 0 back as the new state for all list positions. If entry 0 is false for 5 rows,
	 * all 5 become true and Add is enabled.
	 */
	private View.OnClickListener onSelectAllClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// With no rows there is nothing to select, so Add stays disabled and nothing else
			// changes.
			if (mLocalAllServerAdapter == null || mLocalAllServerAdapter.getCount() == 0) {
				mBtnEditModeADD.setEnabled(false);
				getEnabledMode();
				return;
			}

			mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			SelectedItemDataManagerBrowser manager = SelectedItemDataManagerBrowser.getInstance();
			// Add is disabled first and enabled again only when the toggle ends with every row
			// selected.
			mBtnEditModeADD.setEnabled(false);
			getEnabledMode();

			if (manager == null && mLocalAllServerAdapter == null && mLocalAllServerAdapter.getCount() <= 0)
				return;

			manager.initSelectedItemData(mLocalAllServerAdapter.getCount());
			if (mLocalAllServerAdapter != null)
				mLocalAllServerAdapter.notifyDataSetChanged();

			manager.changeAllValueTo(!manager.valueAt(0));
			bSelectedAll = manager.valueAt(0);
			mBtnEditModeSelectAll.setSelected(bSelectedAll);

			if (bSelectedAll) {
				mBtnEditModeADD.setEnabled(true);
				getEnabledMode();
			}

			for (int i = 0; i < mLocalAllServerAdapter.getCount(); i++) {
				mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				mListView.setItemChecked(i, manager.valueAt(0));
			}
		}
	};

	/**
	 * Looks up the items at the checked positions through the adapter rather than mItems. It sends
	 * them to the queue, to selectPlaylistName, or nowhere. Each branch then unchecks rows, clears
	 * the manager and calls setAddMode; the Add button sits in the edit bar that is shown only in
	 * add mode, so that call turns add mode off.
	 */
	private View.OnClickListener onAddClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ArrayList<ContentItem> arrSelectedItem = new ArrayList<ContentItem>();
			ArrayList<ContentItem> arrUser = new ArrayList<ContentItem>();

			// Only entries with a true value count, because the array can also keep positions that
			// were unchecked.
			SparseBooleanArray sba = mListView.getCheckedItemPositions();
			if (sba != null && sba.size() != 0) {
				int idx = 0;
				if (sba.keyAt(0) == 0)
					idx = 0;
				for (; idx < sba.size(); idx++) {
					int nDataIdx = sba.keyAt(idx);
					boolean bSelected = sba.valueAt(idx);
					if (bSelected) {
						ContentItem userContent = mLocalAllServerAdapter.getItem(nDataIdx);
						// 선택한 아이템들을 임시 배열에 저장
						arrSelectedItem.add(userContent);
					}
				}
				for (int i = 0; i < arrSelectedItem.size(); i++) {
					// 각각의 임시의 변수로 저장한다
					ContentItem userItem = arrSelectedItem.get(i);
					arrUser.add(userItem);
				}
				// For the queue target, the list goes to the queue manager's handler as msg.obj,
				// and the toast reports the count, for example 3 for three rows.
				if (bQueuePlaylistAddMode) {
					Message msg = new Message();
					msg.what = 43520;
					msg.obj = arrUser;
					MainActivity.mQueueManager.mQueueManagerHandler.sendMessage(msg);
					
					setToastView(arrUser.size());
					// 이미 선택되어진 아이템들이 있으므로 체크 해제
					mListView.clearChoices();
					for (int i = 0; i < mListView.getChildCount(); i++)
						mListView.setItemChecked(i, false);
					SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
					SelectedItemDataManagerBrowser.getInstance().removeAllData();

					mBtnNaviRight2.setSelected(false);
					setAddMode();
					bQueuePlaylistAddMode = false;
					mLocalAllServerAdapter.notifyDataSetChanged();
				} else {
					if (selectPlaylistName != null) {
						// The result of addPlaylistWaitWithName only decides whether the toast is
						// shown; the selection is cleared either way.
						if (MainActivity.mconnectDB.addPlaylistWaitWithName(selectPlaylistName, arrUser)) {
							setToastView(arrUser.size());
							// 이미 선택되어진 아이템들이 있으므로 체크 해제
							mListView.clearChoices();
							for (int i = 0; i < mListView.getChildCount(); i++)
								mListView.setItemChecked(i, false);
							SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
							SelectedItemDataManagerBrowser.getInstance().removeAllData();

							mBtnNaviRight2.setSelected(false);
							setAddMode();
							mLocalAllServerAdapter.notifyDataSetChanged();
						} else {
							// 이미 선택되어진 아이템들이 있으므로 체크 해제
							mListView.clearChoices();
							for (int i = 0; i < mListView.getChildCount(); i++)
								mListView.setItemChecked(i, false);
							SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
							SelectedItemDataManagerBrowser.getInstance().removeAllData();

							mBtnNaviRight2.setSelected(false);
							setAddMode();
							mLocalAllServerAdapter.notifyDataSetChanged();
						}
					} else {
						// 이미 선택되어진 아이템들이 있으므로 체크 해제
						mListView.clearChoices();
						for (int i = 0; i < mListView.getChildCount(); i++)
							mListView.setItemChecked(i, false);
						SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
						SelectedItemDataManagerBrowser.getInstance().removeAllData();

						mBtnNaviRight2.setSelected(false);
						setAddMode();
						mLocalAllServerAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	};

	/**
	 * In add mode, copies the list's checked set into the manager and enables Add if any entry is
	 * true. Outside add mode, replaces the play queue with mItems and starts the tapped row.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (bAddMode) {
				SelectedItemDataManagerBrowser manager = SelectedItemDataManagerBrowser.getInstance();
				if (manager == null && mLocalAllServerAdapter == null && mLocalAllServerAdapter.getCount() <= 0) {
					mBtnEditModeADD.setEnabled(false);
					getEnabledMode();
					// old data false
					SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
					SelectedItemDataManagerBrowser.getInstance().removeAllData();
					return;
				}

				// The manager is sized to the adapter count again on each click before the checked
				// set is copied into it.
				manager.initSelectedItemData(mLocalAllServerAdapter.getCount());
				// A single click ends any select-all, so the select-all button is shown
				// unselected.
				mBtnEditModeSelectAll.setSelected(false);

				mLocalAllServerAdapter.notifyDataSetChanged();

				SparseBooleanArray sba = mListView.getCheckedItemPositions();
				if (sba == null)
					return;

				for (int i = 0; i < sba.size(); i++) {
					int nDataIndex = sba.keyAt(i);
					boolean bSelected = sba.valueAt(i);
					if (bSelected) {
						manager.setValue(nDataIndex, true);
					} else {
						manager.setValue(nDataIndex, false);
					}
				}

				// Add is disabled, then enabled at the first true entry, so unchecking the last
				// checked row leaves it disabled.
				mBtnEditModeADD.setEnabled(false);
				getEnabledMode();
				for (int idx = 0; idx < sba.size(); idx++) {
					boolean bSelected = sba.valueAt(idx);
					if (bSelected) {
						mBtnEditModeADD.setEnabled(true);
						getEnabledMode();
						break;
					}
				}
			} else {
				hideSoftInputFromWindow();
				// position indexes mItems, the full loaded list. playIndex is set before the queue
				// is filled and QUEUE_SETTING is sent.
				MainActivity.mQueueManager.playIndex = position;
				MainActivity.mQueueManager.setQueueDataAdd(mItems);
				MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
				Message msg = new Message();
				msg.what = MainActivity.STARTPLAY;
				// STARTPLAY carries the tapped item itself as msg.obj.
				msg.obj = mItems.get(position);
				MainActivity.mMainHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * Stops a running load before asking the activity to go back, so no further rows are posted to
	 * this screen.
	 */
	private View.OnClickListener onBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if ((allsongAsyncTask != null) && (allsongAsyncTask.getStatus() == AsyncTask.Status.RUNNING)) {
				allsongAsyncTask.onCancelAsync();
				allsongAsyncTask.cancel(true);
			}
			hideSoftInputFromWindow();
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
		}
	};

	/**
	 * In add mode, cancels it: clears the checks, the manager and the queue flag, then setAddMode
	 * flips bAddMode to false. Outside add mode, opens the target picker instead of entering add
	 * mode directly.
	 */
	private View.OnClickListener onNaviRightClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (bAddMode) {
				// 이미 선택되어진 아이템들이 있으므로 체크 해제
				mListView.clearChoices();
				for (int i = 0; i < mListView.getChildCount(); i++)
					mListView.setItemChecked(i, false);
				mListView.post(new Runnable() {
					@Override
					public void run() {
						mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
					}
				});

				mLocalAllServerAdapter.notifyDataSetChanged();
				SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
				SelectedItemDataManagerBrowser.getInstance().removeAllData();
				bQueuePlaylistAddMode = false;
				setAddMode();
			} else {
				bQueuePlaylistAddMode = false;
				bSelectedAll = false;
				showPlaylistAdd();
			}
		}
	};

	/**
	 * Progress values are AsyncTaskMessageUtil records that carry Message fields. The result is 0
	 * when rows were published, -1 when no tracks were found, and -2 when asyncCancel stopped the
	 * loop.
	 */
	private class AllsongAsyncTask extends AsyncTask<Boolean, AsyncTaskMessageUtil, Integer> {
		/**
		 * Read for each row in the worker and for each update on the main thread. Set by
		 * onCancelAsync or onCancelled.
		 */
		private boolean asyncCancel = false;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Boolean... params) {
			// Only audio rows whose IS_MUSIC flag is nonzero are returned.
			String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
			String[] proj = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID,
					MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
					MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.DATA,
					MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.SIZE };

			// Sorted by TITLE_KEY, so rows arrive in the media store's title order and the arg1
			// positions follow that order.
			Cursor musicCursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					proj, selection, null, MediaStore.Audio.Media.TITLE_KEY);

			if (musicCursor != null && musicCursor.moveToFirst()) {
				// kept across rows: a song without an album row reuses the last album art
				String albumarturi = null;
				// Column indexes are resolved once, before the loop.
				int musicIDCol = musicCursor.getColumnIndex(MediaStore.Audio.Media._ID);
				int albumIDCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
				int albumCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
				int musicTitleCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
				int singerCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
				int nam = musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
				int nDuration = musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
				int _size = musicCursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
				int displayTypeCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);
				do {
					// Checked before each row, so cancellation takes effect within one row.
					if (asyncCancel)
						return -2;
					String musicID = musicCursor.getString(musicIDCol);
					String albumID = musicCursor.getString(albumIDCol);
					String album = musicCursor.getString(albumCol);
					String musicTitle = musicCursor.getString(musicTitleCol);
					String artist = musicCursor.getString(singerCol);
					String name = musicCursor.getString(nam);
					String duration = musicCursor.getString(nDuration);
					String size = musicCursor.getString(_size);

					String displayType = null;
					// The extension is the text after the last dot, so a path ending in
					// "a.song.dcf" gives "dcf". With no dot, lastIndexOf returns -1 and the whole
					// path is compared.
					int len = name.lastIndexOf('.');
					String strExtName = name.substring(len + 1);
					// Only lowercase or all-caps "dcf" gets its own type; other files keep the
					// stored MIME type.
					if (strExtName.equals("dcf") || strExtName.equals("DCF"))
						displayType = "dcf";
					else
						displayType = musicCursor.getString(displayTypeCol);

					final String[] proj3 = { MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART,
							MediaStore.Audio.Albums.ALBUM };
					String where2 = MediaStore.Audio.Albums.ALBUM + "=?";
					// Album art is looked up by album title for each row. When several album rows
					// share that title, the loop below keeps the last one's art.
					String whereVal2[] = { musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)) };
					Cursor musicCursorAlbumArt = mContext.getContentResolver().query(
							MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, proj3, where2, whereVal2, null);
					int albumartUriCol = musicCursorAlbumArt.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
					if (musicCursorAlbumArt.moveToFirst())
						do {
							albumarturi = musicCursorAlbumArt.getString(albumartUriCol);
						} while (musicCursorAlbumArt.moveToNext());
					musicCursorAlbumArt.close();

					// setting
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
					// The stored milliseconds become display text through getDuration.
					info.setDuration(getDuration(duration));
					info.setSize(size);

					AsyncTaskMessageUtil msgUtil = new AsyncTaskMessageUtil();
					msgUtil.setWhat(0);
					// arg1 is this row's zero-based position and arg2 is the total; the handler
					// compares them to find the last row.
					msgUtil.setArg1(musicCursor.getPosition());
					msgUtil.setArg2(musicCursor.getCount());
					msgUtil.setContentItem(info);

					// Hands the record to onProgressUpdate, which runs on the main thread.
					publishProgress(msgUtil);

				} while (musicCursor.moveToNext());
				musicCursor.close();

				return 0;
			} else {
				if (musicCursor != null)
					musicCursor.close();
				return -1;
			}
		}

		@Override
		protected void onProgressUpdate(AsyncTaskMessageUtil... values) {
			// Updates already queued when cancellation is flagged are dropped here.
			if (asyncCancel == true)
				return;
			if (values != null && asyncCancel == false) {
				AsyncTaskMessageUtil asyncUtil = new AsyncTaskMessageUtil(values[0]);
				Message msg = new Message();
				msg.what = asyncUtil.getWhat();
				msg.arg1 = asyncUtil.getArg1();
				msg.arg2 = asyncUtil.getArg2();
				msg.obj = asyncUtil.getContentItem();
				// Goes through the static handler, which belongs to whichever instance last ran
				// onCreate.
				mLocalAllserverHandler.sendMessage(msg);
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Only -1 is forwarded. On 0 the last row has already ended loading, and -2 is not
			// forwarded.
			if (result == -1) // notfound
				mLocalAllserverHandler.sendEmptyMessage(-1);
		}

		@Override
		protected void onCancelled() {
			asyncCancel = true;
			bProgressDisable = true;
			super.onCancelled();
		}

		/**
		 * Sets the same flags synchronously before cancel(true), so the worker and any queued
		 * updates see them without waiting for onCancelled.
		 */
		protected void onCancelAsync() {
			asyncCancel = true;
			bProgressDisable = true;
		}
	}

	/**
	 * From Honeycomb on, plain execute runs tasks one at a time on a shared serial executor. The
	 * thread pool is used so this load does not wait behind other tasks.
	 */
	private void showList() {
		allsongAsyncTask = new AllsongAsyncTask();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			allsongAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
		} else {
			allsongAsyncTask.execute(true);
		}
	}

	/**
	 * Converts milliseconds text to h:mm:ss. For "3723000" that is 3723 seconds, giving hour 1,
	 * min 2 and sec 3, shown as " 1:02:03" because %2d pads with a space. "185000" gives
	 * "00:03:05". Null, empty or "0" give "00:00:00", and non-numeric text makes parseInt throw.
	 */
	public String getDuration(String duration) {
		String s;
		if (duration == null || duration.equals("") || duration.equals("0"))
			s = "00:00:00";
		else {
			int sec = (Integer.parseInt(duration) / 1000);
			int hour = (sec / 60) / 60;
			int min = (sec / 60) % 60;
			sec = (sec % 60) % 60;

			if (hour > 0) {
				s = String.format("%2d:%02d:%02d", hour, min, sec);
			} else {
				s = String.format("00:%02d:%02d", min, sec);
			}
		}

		return s;
	}

	/**
	 * Offers three targets labelled by ExportOption.toArray entries 0, 1 and 2, on the
	 * existing-playlist, new-playlist and queue buttons in that order. Cancel resets both mode
	 * flags.
	 */
	private void showPlaylistAdd() {
		final AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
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
				bAddMode = false;
				bQueuePlaylistAddMode = false;
				AD.dismiss();
			}
		});

		queuePlaylistBtn.setVisibility(View.VISIBLE);
		queuePlaylistBtn.setText(ExportOption.toArray(getActivity())[2]);
		queuePlaylistBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// For the queue target, the flag is set and bAddMode is forced false so that
				// setAddMode turns add mode on.
				bQueuePlaylistAddMode = true;
				mBtnNaviRight2.setSelected(true);
				bAddMode = false;
				setAddMode();
				AD.dismiss();
			}
		});

		// The custom view is installed with setContentView after show, so it replaces the content
		// the dialog builds when shown.
		AD.show();
		AD.setCanceledOnTouchOutside(false);
		AD.setContentView(customView);
	}

	/**
	 * Clears selectPlaylistName first, so cancelling leaves no stale target. With no playlists,
	 * shows a notice with one OK button. Otherwise lists the playlist names, and a tap stores the
	 * name and turns add mode on.
	 */
	private void showPopupExportToExistPlaylist(DialogInterface dialog) {
		dialog.dismiss();
		final ArrayList<PlaylistDBInfo> arrPlaylist = MainActivity.mconnectDB.getPlaylist();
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
					bAddMode = false;
					NewAlert.dismiss();
				}
			});

			NewAlert.show();
			NewAlert.setContentView(customView);
			NewAlert.setCanceledOnTouchOutside(false);
		} else {
			final ArrayList<String> arrListTitle = new ArrayList<String>();
			// Names keep the order getPlaylist returns, so a tapped position maps straight back to
			// arrListTitle.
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
			listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.layout_playlist_list_item_text,
					R.id.playlist_item_txt, arrListTitle));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View currentView, int position, long lposition) {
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
	}

	/**
	 * The keyboard Done action and the positive button run the same steps. An empty name shows a
	 * notice. A name that createPlaylistWithName accepts becomes the target and turns add mode on.
	 * A rejected name shows the duplicate-name notice.
	 */
	private void showPopupExportToNewPlayList(DialogInterface dialog) {
		dialog.dismiss();
		final AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.layout_dialog_playlist, null);
		final EditText input = (EditText) customView.findViewById(R.id.dialog_playlist_edittext);
		Button positiveButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_positive);
		Button negativeButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_negative);

		positiveButton.setTypeface(MainActivity.SYSTEM_FONT);
		negativeButton.setTypeface(MainActivity.SYSTEM_FONT);

		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// new playlist
					Editable E = input.getText();
					String UserInputString = E.toString();
					if (UserInputString.equals("") || UserInputString == null) {
						AD.dismiss();
						// plz input playlist name
						bAddMode = false;
						setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
					} else {
						// create
						if (MainActivity.mconnectDB.createPlaylistWithName(UserInputString)) {
							selectPlaylistName = UserInputString;
							mBtnNaviRight2.setSelected(true);
							bAddMode = false;
							setAddMode();
						} else {
							bAddMode = false;
							// plz change playlist name
							setTitleMessageDialog(R.string.notice, R.string.same_playlist_name_exists);
						}
						AD.dismiss();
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
				if (UserInputString.equals("") || UserInputString == null) {
					AD.dismiss();
					// plz input playlist name
					bAddMode = false;
					setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
				} else {
					// create
					if (MainActivity.mconnectDB.createPlaylistWithName(UserInputString)) {
						selectPlaylistName = UserInputString;
						mBtnNaviRight2.setSelected(true);
						bAddMode = false;
						setAddMode();
					} else {
						bAddMode = false;
						// plz change playlist name
						setTitleMessageDialog(R.string.notice, R.string.same_playlist_name_exists);
					}
					AD.dismiss();
				}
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
		// AlertDialog windows without an input view carry these flags, which keep the EditText
		// from getting focus and the keyboard; clearing them allows typing.
		AD.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// Keeps the soft keyboard shown while the dialog is up.
		AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * Reuses the list dialog layout with only a title, a message and an OK button that dismisses
	 * it.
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
		cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);
		messageTextView.setTypeface(MainActivity.SYSTEM_FONT);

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
	 * Asks the playlist screen to refresh if its handler exists, then shows a centred custom toast
	 * with the count in quotes, followed by the added_song text, for example 4 for four songs.
	 */
	public void setToastView(int title) {
		if (PlaylistMainViewController.mMainHandler != null) {
			PlaylistMainViewController.mMainHandler.sendEmptyMessage(PlaylistMainViewController.PAGE_PLAYLIST_DBLIBRARY_REFRESH);
		}

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.customtoastview, null);
		TextView text = (TextView) customView.findViewById(R.id.txt_toast);
		text.setText("\"" + title + "\" " + getString(R.string.added_song));
		text.setTypeface(MainActivity.SYSTEM_FONT);

		Toast toast = new Toast(getActivity());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(customView);
		toast.show();
	}

	/**
	 * Same as setTitleMessageDialog but without a message line.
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
}
