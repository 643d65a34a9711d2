/*
 * Shows one folder of a media server as a list, fetches its entries in the background, and lets
 * the user play items, open subfolders, or add checked items to a stored playlist or the play
 * queue. BrowsingAsyncTask pulls pages through McntJniController and publishes each entry.
 * mBrowserLocalFolderHandler appends each entry to mItems, mIndexItems and arrOriginal on the UI
 * thread and refreshes the adapter. A what-0 message after the last page sorts the list and
 * updates the empty and search views. Most methods branch on bSortMode, which picks mListView or
 * the indexable mIndexListView, and on sortOption 2 or 5, which picks the backing list. Add mode,
 * toggled from the right navigation button, puts the visible list into multiple choice and mirrors
 * the checks into SelectedItemDataManagerBrowser.
 */
package com.ixvetor.playlist.bookmark;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.torvovan.BrowseList;
import com.torvovan.ContentItem;
import com.torvovan.McntJniController;
import com.torvovan.PlaylistDBInfo;
import com.torvovan.SortOption;
import com.ixvetor.ExportOption;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.SelectedItemDataManagerBrowser;
import com.ixvetor.fragment.BaseContainer2Fragment;
import com.ixvetor.playlist.PlaylistMainViewController;
import com.ixvetor.util.AsyncTaskMessageUtil;
import com.ixvetor.util.StringMatcher;
import com.mobeta.android.dslv.DragSortListView;
import com.squareup.picasso.Picasso;
import com.ixvetor.draganddroplist.IndexableListView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Expects arguments set through setArguments before onCreate: titlename, id, sort, deviceudn,
 * sortmode and start. Without a Bundle no fetch is started and the list stays empty. A tap on a
 * folder row builds the next instance of this class with these same keys.
 */
public class BookMarkBrowserBrowseContentserver extends Fragment {

	public final static String TAG = "BookMarkBrowserBrowseContentserver";

	private Context mContext = null;
	/**
	 * Backing list for mListView when sortOption is 2 or 5 and sort mode is off. The first adapter
	 * wraps this list directly, so filtering the adapter edits this list in place.
	 */
	private ArrayList<ContentItem> mItems = null;
	/**
	 * Backing list for the indexed view in sort mode. BrowsingAsyncSortTask sorts it in place by
	 * title.
	 */
	private ArrayList<ContentItem> mIndexItems = null;
	/**
	 * Every fetched item in arrival order. It drives the empty and search checks for sort options
	 * other than 2 and 5, and it is the source of the play queue when such a row is tapped.
	 */
	private ArrayList<ContentItem> arrOriginal = null;
	/**
	 * Last page returned by McntJniController.browse. It is written on the background thread and
	 * read there only.
	 */
	private BrowseList arrBrowseList = null;
	/**
	 * Counts failed connection checks when a folder row is tapped. The notice dialog appears on
	 * the second failure, and the counter then returns to 0. A successful check also resets it.
	 */
	private int isConnectionFailed = 0;
	private Button mBtnNaviLeft, mBtnNaviRight1, mBtnNaviRight2 = null;
	private TextView mTxtNaviTitle = null;
	private DragSortListView mListView = null;
	private IndexableListView mIndexListView = null;
	private BookMarkBrowserBrowseContentserverAdapter adapterBrowseContents = null;
	private View mBtnEditModeSelectAll, mBtnEditModeADD = null;
	private TextView mBtnEditModeAdd_txt = null;
	private LinearLayout mLayoutTopEditMode = null;
	private BrowsingAsyncTask asyncBrowsing = null;
	private BrowsingAsyncSortTask asyncBrowsingRefresh = null;
	private FrameLayout mProgressLoading = null;
	/**
	 * Server object id of the folder shown here. Each page request passes it to browse.
	 */
	private String id = "";
	/**
	 * Taken from the sort argument and passed on unchanged to child folders. Values 2 and 5 route
	 * reads through mItems or mIndexItems; any other value routes them through arrOriginal or the
	 * adapter. Value 2 also shows track numbers on music rows.
	 */
	private int sortOption = 0;
	private String strTitle = "";
	/**
	 * Device udn from the arguments. It is passed to the connection check and stamped on every
	 * fetched item.
	 */
	private String udn = "";
	/**
	 * Set when the queue target is picked in the add dialog. While true, the add button sends the
	 * checked items to the queue manager instead of a stored playlist.
	 */
	private boolean bQueuePlaylistAddMode = false;
	private boolean bAddModeState = false;
	private boolean bSelectedAll = false;
	private ViewGroup mViewGroup = null;
	private FrameLayout mLayoutNoList = null;
	private boolean bProgressDisable = false; // 프로그래스 관리
	private boolean bAsyncPause = false;
	/**
	 * True when the list for the current mode is empty. getNoItemList reads it to show the empty
	 * layout.
	 */
	private boolean bNull = false;
	/**
	 * Chooses between the plain list (false) and the alphabetically indexed list (true). The sort
	 * button flips it.
	 */
	private boolean bSortMode = false;
	private boolean bFirstStart = false;
	/**
	 * Gate for the background fetch. While it is false, doInBackground sleeps one second at a time
	 * and requests no page.
	 */
	private boolean bViewShow = false;
	/**
	 * Total item count reported by the last page. Together with nBrowserCur it tells
	 * getShowListCheck whether a fetch stopped before the end.
	 */
	private int nBrowserTotalCount = 0;
	/**
	 * Number of items actually delivered to the handler. A resumed task starts requesting from
	 * this offset.
	 */
	private int nBrowserCur = 0;
	private FrameLayout mLayoutSearch = null;
	private EditText mEditSearch = null;
	private Button mBtnEditSearchCancel = null;
	private InputMethodManager imm = null;
	/**
	 * Name of the stored playlist picked or created in the dialogs. The add button writes to the
	 * database only when this is non-null.
	 */
	private String selectPlaylistName = null;

	// Option
	public final static int REFRESH = 0xAA01;
	/**
	 * NOTIFICATIONREFRESH makes mMainHandler rebuild the adapter through getRefreshList.
	 * OPTION_MENU carries a row's item from its info button to showSelectMenu.
	 */
	public final static int NOTIFICATIONREFRESH = 0xAA33;
	public final static int OPTION_MENU = 0xAA00;
	/**
	 * Codes for mBrowserLocalFolderHandler besides 1 (one item) and 0 (fetch finished). NULL
	 * rechecks emptiness, VIEWHIDDEN cancels a running fetch and pauses, VIEWSHOW resumes an
	 * unfinished one, and CLEAR_BROWSING cancels.
	 */
	public final static int NULL = 0x03;
	public final static int VIEWHIDDEN = 0x22;
	public final static int VIEWSHOW = 0x32;
	public final static int CLEAR_BROWSING = 0x33;

	// Browser Handler
	public static Handler mBrowserLocalFolderHandler = null;
	/**
	 * Static, so each onCreateView replaces it. A message sent through this field reaches the most
	 * recently created view of this class.
	 */
	public static Handler mMainHandler = null;
	/**
	 * Static and shared by every instance. onCreate resets it, and the adapter's getView reads it
	 * to draw check boxes.
	 */
	public static boolean bAddMode = false;

	/**
	 * Orders items by title using the default-locale Collator rather than raw string order.
	 * BrowsingAsyncSortTask uses it for mIndexItems.
	 */
	private static final Comparator<ContentItem> myComparator = new Comparator<ContentItem>() {
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(ContentItem object1, ContentItem object2) {
			return collator.compare(object1.getTitle(), object2.getTitle());
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 변수 할당
		nBrowserTotalCount = 0;
		nBrowserCur = 0;
		isConnectionFailed = 0;
		strTitle = "";
		bViewShow = false;
		id = "";
		udn = "";
		// bAddMode is static, so this reset also turns add mode off for any other instance still
		// held by the parent container.
		bAddMode = false;
		bAddModeState = false;
		bQueuePlaylistAddMode = false;
		bSelectedAll = false;
		bProgressDisable = false;
		bAsyncPause = false;
		bNull = false;
		bSortMode = false;
		bFirstStart = false;
		selectPlaylistName = null;
		// The adapter builds its LayoutInflater from mContext when it is constructed, so this must
		// run before the adapter below is created.
		mContext = getActivity();
		mItems = new ArrayList<ContentItem>();
		mIndexItems = new ArrayList<ContentItem>();
		arrOriginal = new ArrayList<ContentItem>();

		arrBrowseList = new BrowseList();
		// The first adapter wraps mItems itself, not a copy, for every sortOption.
		adapterBrowseContents = new BookMarkBrowserBrowseContentserverAdapter(mItems);
		Bundle bundle = getArguments();
		// 전달된 파라메터 처리
		if (bundle != null) {
			strTitle = bundle.getString("titlename");
			id = bundle.getString("id");
			sortOption = bundle.getInt("sort");
			udn = bundle.getString("deviceudn");
			bSortMode = bundle.getBoolean("sortmode");
			bFirstStart = bundle.getBoolean("start");
			// The fetch starts here, but doInBackground sleeps while bViewShow is false. bViewShow
			// was cleared above and is only set in onCreateView, so no page is requested before
			// the view and its handler exist.
			showList(bundle.getString("titlename"), bundle.getString("id"), sortOption);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// MainActivity 브라우저 정보값 전달
		MainActivity.BROWSERCONTENTNONULL = true;
		// Releases the background task started by showList, which has been sleeping until this
		// flag turns true.
		bViewShow = true;

		mViewGroup = (ViewGroup) inflater.inflate(R.layout.browserlocalallserverallsong, container, false);
		mBtnNaviLeft = (Button) mViewGroup.findViewById(R.id.btn_left_navibar);
		mBtnNaviRight1 = (Button) mViewGroup.findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 = (Button) mViewGroup.findViewById(R.id.btn_right2_navibar);
		mTxtNaviTitle = (TextView) mViewGroup.findViewById(R.id.txt_center_navibar);
		mListView = (DragSortListView) mViewGroup.findViewById(android.R.id.list);
		mIndexListView = (IndexableListView) mViewGroup.findViewById(R.id.section_list_view);
		mBtnEditModeSelectAll = mViewGroup.findViewById(R.id.btn_browser_selectall);
		mBtnEditModeADD = mViewGroup.findViewById(R.id.btn_browser_add);
		mBtnEditModeAdd_txt = (TextView) mViewGroup.findViewById(R.id.btn_browser_add_txt);
		mLayoutTopEditMode = (LinearLayout) mViewGroup.findViewById(R.id.linearLayout2);
		mProgressLoading = (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);
		mLayoutNoList = (FrameLayout) mViewGroup.findViewById(R.id.layout_no_list);
		mLayoutSearch = (FrameLayout) mViewGroup.findViewById(R.id.layout_search);
		mEditSearch = (EditText) mViewGroup.findViewById(R.id.edit_search_query);
		mBtnEditSearchCancel = (Button) mViewGroup.findViewById(R.id.btn_searchcancel);
		// Used to hide the soft keyboard from the search box, its cancel button and the row taps.
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		// 리스트 베이스 설정
		mListView.setOnItemClickListener(onItemClickListener);
		// Both list views share this one adapter for now. Later sort and refresh paths build a new
		// adapter and attach it to only one of them.
		mListView.setAdapter(adapterBrowseContents);
		// 리스트 베이스 설정
		mIndexListView.setOnItemClickListener(onItemClickListener);
		mIndexListView.setAdapter(adapterBrowseContents);
		// 버튼 바인딩
		mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
		mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_listadd);
		mBtnNaviRight1.setBackgroundResource(R.drawable.selector_topnavi_btn_sort);
		mBtnNaviRight1.setText(R.string.sort);

		mTxtNaviTitle.setText(strTitle);
		mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);

		// Both right buttons start hidden. getFirstStart shows the sort button only in sort mode,
		// and the add button appears once a class 8 or 9 item is present.
		mBtnNaviRight1.setVisibility(View.GONE);
		mBtnNaviRight2.setVisibility(View.GONE);

		// 버튼 클릭 이벤트 바인딩
		mBtnNaviLeft.setOnClickListener(onNaviLeftClickListener);
		mBtnNaviRight2.setOnClickListener(onRight2ClickListener);
		mBtnNaviRight1.setOnClickListener(onRight1ClickListener);
		mBtnEditModeSelectAll.setOnClickListener(onSelectAllClickListener);
		mBtnEditModeADD.setOnClickListener(onAddClickListener);

		hideSoftInputFromWindow();

		// The add action stays disabled until a row is checked. getEnabledMode then grays its
		// label to match.
		mBtnEditModeADD.setEnabled(false);
		getEnabledMode();

		// Only the list view for the current mode is visible. Every later read of checked
		// positions picks the same view by bSortMode.
		if (bSortMode) {
			mBtnNaviRight1.setSelected(bSortMode);
			mListView.setVisibility(View.GONE);
			mIndexListView.setVisibility(View.VISIBLE);
		} else {
			mBtnNaviRight1.setSelected(bSortMode);
			mListView.setVisibility(View.VISIBLE);
			mIndexListView.setVisibility(View.GONE);
		}

		mIndexListView.setFastScrollEnabled(false);

		// Handler
		mMainHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Runs on the UI thread because the Handler is created here. OPTION_MENU hands the
				// tapped row's item to showSelectMenu, and NOTIFICATIONREFRESH rebuilds the
				// adapter only while attached.
				switch (msg.what) {
				case OPTION_MENU:
					ContentItem cellPosition = (ContentItem) msg.obj;
					showSelectMenu(cellPosition);
					break;
				case NOTIFICATIONREFRESH:
					// 리스트 컴바인
					if (getActivity() != null) {
						if (adapterBrowseContents != null) {
							getRefreshList();
						}
					}
					break;
				}

			}

		};

		// Receives the fetch messages on the UI thread, so all list mutations happen here while
		// doInBackground only builds items. Each item message appends the same ContentItem object
		// to all three lists, so a change made through one list shows in the others.
		mBrowserLocalFolderHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					if (msg.obj != null) {
						ContentItem info = (ContentItem) msg.obj;
						info.setLocalMode(0);
						mItems.add(info);
						mIndexItems.add(info);
						arrOriginal.add(info);
						if (info.getItemClass() == 8 || info.getItemClass() == 9) {
							bAddModeState = true;
						}
						// The adapter is refreshed once per item, so a folder of 250 items
						// triggers 250 refreshes while loading.
						adapterBrowseContents.notifyDataSetChanged();
						getFastScroll();
						// The first delivered item hides the loading spinner.
						bProgressDisable = true;
						getProgress();
						// 리스트 추가 버튼 활성화
						if (bSortMode) {
							// The add button stays visible once any class 8 or 9 item is in the
							// list for the current mode; the return skips the hide below. For
							// example, with a folder then a song arriving, the button is hidden
							// after the folder and shown after the song.
							for (int i = 0; i < mIndexItems.size(); i++) {
								if (mIndexItems.get(i).getItemClass() == 8 || mIndexItems.get(i).getItemClass() == 9) {
									mBtnNaviRight2.setVisibility(View.VISIBLE);
									return;
								}
							}
						} else {
							for (int i = 0; i < mItems.size(); i++) {
								if (mItems.get(i).getItemClass() == 8 || mItems.get(i).getItemClass() == 9) {
									mBtnNaviRight2.setVisibility(View.VISIBLE);
									return;
								}
							}
						}
						mBtnNaviRight2.setVisibility(View.GONE);

					}
				} else if (msg.what == 0) {
					// Handles what 0, sent by onPostExecute after the last page. The list for the
					// current mode is sorted through SortOption with the current sortOption, and
					// the callback replaces both the list field and the adapter attached to the
					// visible view.
					if (adapterBrowseContents != null) {
						adapterBrowseContents.notifyDataSetChanged();
					}
					if (getActivity() != null) {
						if (bSortMode) {
							SortOption.getSortArrayList(new SortOption.ResponseSortOptionArrayListCallback() {
								@Override
								public void onResponse(ArrayList<ContentItem> res) {
									mIndexItems = res;
									adapterBrowseContents = new BookMarkBrowserBrowseContentserverAdapter(mIndexItems);
									mIndexListView.setAdapter(adapterBrowseContents);
								}
							}, sortOption, mIndexItems);
						} else {
							SortOption.getSortArrayList(new SortOption.ResponseSortOptionArrayListCallback() {
								@Override
								public void onResponse(ArrayList<ContentItem> res) {
									mItems = res;
									adapterBrowseContents = new BookMarkBrowserBrowseContentserverAdapter(mItems);
									mListView.setAdapter(adapterBrowseContents);
								}
							}, sortOption, mItems);
						}

					}
					// After the final page the spinner is hidden, the empty layout is recomputed
					// from the list sizes, and the search bar is shown if there are items.
					bProgressDisable = true;
					getProgress();
					getItemList();
					getSearchMode();
				} else if (msg.what == NULL) {
					// getItemList recomputes bNull from the list sizes, so this flag drops back to
					// false when the list actually has items.
					bNull = true;
					getItemList();
				} else if (msg.what == VIEWHIDDEN) {
					// 아싱크 컨트롤 추가
					if (asyncBrowsing != null && asyncBrowsing.getStatus() == AsyncTask.Status.RUNNING) {
						// Calls onCancelAsync before cancel so the loop flag and the delivery
						// guard are both set. nBrowserCur keeps its count, so a later VIEWSHOW can
						// resume from that point.
						asyncBrowsing.onCancelAsync();
						asyncBrowsing.cancel(true);
					}
					bViewShow = false;
				} else if (msg.what == VIEWSHOW) {
					// Resumes browsing only if an earlier fetch stopped before the server's total.
					getShowListCheck();
				} else if (msg.what == CLEAR_BROWSING) {
					clearBrowsing();
				}

			}

		};

		// Applies the initial state in this order: fast scroll, resume check, spinner, add button,
		// add mode, empty layout, sort button and search bar. The order matters because getAddMode
		// and getAddShow read the button references bound above.
		getFastScroll();

		getShowListCheck();
		getProgress();
		getAddShow();
		getAddMode();
		getNoItemList();
		getFirstStart();
		getSearchMode();
		return mViewGroup;
	}

	public void hideSoftInputFromWindow() {
		// Uses the cancel button's window token. Any view attached to the same window gives the
		// same token.
		imm.hideSoftInputFromWindow(mBtnEditSearchCancel.getWindowToken(), 0);
	}

	/**
	 * Sets the add label's color from the add view's enabled state: the selector colors when
	 * enabled, a fixed gray (180, 180, 180) when not. Callers change the enabled state first and
	 * then call this.
	 */
	public void getEnabledMode() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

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
	 * For sort options 2 and 5 it re-sorts the list for the current mode and swaps in a new
	 * adapter. For any other option it builds an adapter on arrOriginal in arrival order and
	 * attaches it to mListView only.
	 */
	public void getRefreshList() {
		if (getActivity() != null) {
			switch (sortOption) {
			case 2:
			case 5:
				if (bSortMode) {
					// 리스트 컴바인
					SortOption.getSortArrayList(new SortOption.ResponseSortOptionArrayListCallback() {
						@Override
						public void onResponse(ArrayList<ContentItem> res) {
							mIndexItems = res;
							adapterBrowseContents = new BookMarkBrowserBrowseContentserverAdapter(mIndexItems);
							mIndexListView.setAdapter(adapterBrowseContents);
						}
					}, sortOption, mIndexItems);
				} else {
					SortOption.getSortArrayList(new SortOption.ResponseSortOptionArrayListCallback() {
						@Override
						public void onResponse(ArrayList<ContentItem> res) {
							mItems = res;
							adapterBrowseContents = new BookMarkBrowserBrowseContentserverAdapter(mItems);
							mListView.setAdapter(adapterBrowseContents);
						}
					}, sortOption, mItems);
				}

				break;
			default:
				adapterBrowseContents = new BookMarkBrowserBrowseContentserverAdapter(arrOriginal);
				mListView.setAdapter(adapterBrowseContents);
				break;
			}
		}
	}

	/**
	 * Shows the search bar when the list for the current mode has items, but never hides it. It
	 * then attaches a text watcher and the cancel handler to the search box.
	 */
	public void getSearchMode() {
		if (getActivity() != null) {
			switch (sortOption) {
			case 2: // 앨범
			case 5: // 아티스트
				if (bSortMode) {
					if (mIndexItems != null && mIndexItems.size() > 0) {
						mLayoutSearch.setVisibility(View.VISIBLE);
					}
				} else {
					if (mItems != null && mItems.size() > 0) {
						mLayoutSearch.setVisibility(View.VISIBLE);
					}
				}

				break;
			default:
				if (arrOriginal != null && arrOriginal.size() > 0) {
					mLayoutSearch.setVisibility(View.VISIBLE);
				}
				break;
			}
			mEditSearch.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// An empty box restores the full list through filter with an empty string. Any
					// other text filters on its lowercase form, and the cancel button stays
					// visible while text is present.
					if (getActivity() != null) {
						if (mEditSearch.length() == 0) {
							adapterBrowseContents.filter("");
							hideSoftInputFromWindow();
						} else {
							String text = mEditSearch.getText().toString().toLowerCase(Locale.getDefault());
							adapterBrowseContents.filter(text);
							if (text == null || text.length() == 0) {
								mBtnEditSearchCancel.setVisibility(View.GONE);
								imm.hideSoftInputFromWindow(mEditSearch.getWindowToken(), 0);
							} else {
								mBtnEditSearchCancel.setVisibility(View.VISIBLE);
							}

						}
					}
				}
			});

			mBtnEditSearchCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing the text fires afterTextChanged with an empty box, which restores
					// the unfiltered list.
					mEditSearch.getText().clear();
					imm.hideSoftInputFromWindow(mBtnEditSearchCancel.getWindowToken(), 0);
				}
			});
		}
	}

	/**
	 * Fast scrolling is left off on mListView whatever the item count, and mIndexListView is
	 * disabled in onCreateView.
	 */
	public void getFastScroll() {
		if (getActivity() != null) {
			switch (sortOption) {
			case 2:
			case 5:
				if (bSortMode) {
					if (mIndexListView == null) {
					}
				} else {
					if (mListView != null) {
						if (adapterBrowseContents != null || adapterBrowseContents.getCount() != 0) {
							if (adapterBrowseContents.getCount() >= 40) {
								mListView.setFastScrollEnabled(false);
							} else {
								mListView.setFastScrollEnabled(false);
							}
						}
					}
				}

				break;
			default:
				if (arrOriginal != null) {
					if (adapterBrowseContents != null || adapterBrowseContents.getCount() != 0) {
						if (adapterBrowseContents.getCount() >= 40) {
							mListView.setFastScrollEnabled(false);
						} else {
							mListView.setFastScrollEnabled(false);
						}
					}
				}
				break;
			}
		}

	}

	public void getShowListCheck() {
		// Restarts browsing only when an earlier fetch stopped part way. For example, with cur 100
		// and total 250 it resumes at 100. At cur = total = 0 nothing starts, because the first
		// fetch comes from `showList()` in `onCreate`. Nor does one start beside a running,
		// uncancelled fetch: `nBrowserCur` counts only delivered items, so it lags that fetch.
		if (nBrowserCur != nBrowserTotalCount && nBrowserCur < nBrowserTotalCount
				&& (asyncBrowsing == null || asyncBrowsing.asyncCancel
						|| asyncBrowsing.getStatus() != AsyncTask.Status.RUNNING)) {
			// bViewShow must be true before the new task runs, or it would only sleep.
			// bProgressDisable stays true, so no spinner is shown while the fetch resumes.
			bViewShow = true;
			bProgressDisable = true;
			asyncBrowsing = new BrowsingAsyncTask();
			// From Honeycomb on, the task runs on the thread pool instead of the serial executor,
			// so it does not wait behind other AsyncTasks in the app.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				asyncBrowsing.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
			} else {
				asyncBrowsing.execute(true);
			}
		}
	}

	/**
	 * Reapplies the same view state steps as onCreateView without starting or resuming a fetch.
	 */
	public void getBrowserContentsStart() {
		getProgress();
		getAddShow();
		getAddMode();
		getNoItemList();
		getFirstStart();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * The sort button is shown only when the fragment was created in sort mode. Otherwise it keeps
	 * the hidden state set in onCreateView.
	 */
	public void getFirstStart() {
		if (bSortMode) {
			mBtnNaviRight1.setVisibility(View.VISIBLE);
			mBtnNaviRight1.setOnClickListener(onRight1ClickListener);
		}
	}

	/**
	 * Picks the list by sortOption and mode, shows the empty layout when that list has no items,
	 * and keeps bNull equal to that emptiness.
	 */
	public void getItemList() {
		switch (sortOption) {
		case 2:
		case 5:
			if (bSortMode) {
				if (mIndexItems.size() == 0) {
					bNull = true;
					mLayoutNoList.setVisibility(View.VISIBLE);
				} else {
					bNull = false;
					mLayoutNoList.setVisibility(View.GONE);
				}
			} else {
				if (mItems.size() == 0) {
					bNull = true;
					mLayoutNoList.setVisibility(View.VISIBLE);
				} else {
					bNull = false;
					mLayoutNoList.setVisibility(View.GONE);
				}
			}

			break;
		default:
			if (arrOriginal.size() == 0) {
				bNull = true;
				bNull = true;
				mLayoutNoList.setVisibility(View.VISIBLE);
			} else {
				bNull = false;
				mLayoutNoList.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * Only shows the empty layout. Hiding it is left to getItemList.
	 */
	public void getNoItemList() {
		if (bNull) {
			mLayoutNoList.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * bProgressDisable true hides the spinner and false shows it. The change is posted with
	 * runOnUiThread and is skipped while detached.
	 */
	public void getProgress() {
		if (getActivity() != null) {
			if (bProgressDisable) {
				if (mProgressLoading != null) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mProgressLoading.setVisibility(View.GONE);
						}
					});
				}
			} else {
				if (mProgressLoading != null) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mProgressLoading.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		}
	}

	public void getAddShow() {
		switch (sortOption) {
		case 2:
		case 5:
			if (bSortMode) {
				if (mIndexItems != null && mIndexItems.size() != 0) {
					// Each non-matching item hides the add button until a class 8 or 9 item shows
					// it and ends the scan. For example, [folder, song] hides it and then shows
					// it. An empty list leaves the button unchanged and disables the add action
					// instead.
					for (int i = 0; i < mIndexItems.size(); i++) {
						ContentItem itemcheck = new ContentItem(mIndexItems.get(i));
						if (itemcheck.getItemClass() == 8 || itemcheck.getItemClass() == 9) {
							mBtnNaviRight2.setVisibility(View.VISIBLE);
							break;
						} else {
							mBtnNaviRight2.setVisibility(View.GONE);
						}
					}
				} else {
					mBtnEditModeADD.setEnabled(false);
					getEnabledMode();
				}
			} else {
				if (mItems != null && mItems.size() != 0) {
					for (int i = 0; i < mItems.size(); i++) {
						ContentItem itemcheck = new ContentItem(mItems.get(i));
						if (itemcheck.getItemClass() == 8 || itemcheck.getItemClass() == 9) {
							mBtnNaviRight2.setVisibility(View.VISIBLE);
							break;
						} else {
							mBtnNaviRight2.setVisibility(View.GONE);
						}
					}
				} else {
					mBtnEditModeADD.setEnabled(false);
					getEnabledMode();
				}
			}
			break;
		default:
			if (arrOriginal != null && arrOriginal.size() != 0) {
				for (int i = 0; i < arrOriginal.size(); i++) {
					ContentItem itemcheck = new ContentItem(arrOriginal.get(i));
					if (itemcheck.getItemClass() == 8 || itemcheck.getItemClass() == 9) {
						mBtnNaviRight2.setVisibility(View.VISIBLE);
						break;
					} else {
						mBtnNaviRight2.setVisibility(View.GONE);
					}
				}
			} else {
				mBtnEditModeADD.setEnabled(false);
				getEnabledMode();
			}
			break;
		}

	}

	public void getAddMode() {
		if (bAddMode) {
			mBtnNaviRight2.setSelected(bAddMode);
			mBtnEditModeSelectAll.setSelected(bSelectedAll);
			if (bSortMode) {
				// Turning add mode on puts only the visible list into multiple choice and shows
				// the edit bar with select-all and add.
				mIndexListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			} else {
				mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			}

			mLayoutTopEditMode.setVisibility(View.VISIBLE);
		} else {
			mLayoutTopEditMode.setVisibility(View.GONE);
			mBtnEditModeSelectAll.setSelected(bSelectedAll);
			mBtnNaviRight2.setSelected(bAddMode);
			if (bSortMode) {
				// Turning add mode off clears the checks first, then drops the choice mode in a
				// posted runnable that runs after the current UI message.
				mIndexListView.clearChoices();
				for (int i = 0; i < mIndexListView.getChildCount(); i++) {
					mIndexListView.setItemChecked(i, false);
				}
				mIndexListView.post(new Runnable() {
					@Override
					public void run() {
						mIndexListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
					}
				});
			} else {
				mListView.clearChoices();
				for (int i = 0; i < mListView.getChildCount(); i++) {
					mListView.setItemChecked(i, false);
				}
				mListView.post(new Runnable() {
					@Override
					public void run() {
						mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
					}
				});
			}
			mBtnEditModeADD.setEnabled(false);
			getEnabledMode();
			// The selection store is emptied so getView draws every row unchecked after the
			// refresh below.
			SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
			SelectedItemDataManagerBrowser.getInstance().removeAllData();
			if (adapterBrowseContents != null) {
				adapterBrowseContents.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Flips bAddMode and reapplies it; both branches do the same thing. Dialog code that wants add
	 * mode on sets bAddMode to false first and then calls this method.
	 */
	public void setAddMode() {
		bAddMode = !bAddMode;

		if (bAddMode) {
			getAddMode();
			if (adapterBrowseContents != null) {
				adapterBrowseContents.notifyDataSetChanged();
			}
		} else {
			getAddMode();
			if (adapterBrowseContents != null) {
				adapterBrowseContents.notifyDataSetChanged();
			}
		}
	}

	public void clearBrowsing() {
		// 아싱크 컨트롤 추가
		if (asyncBrowsing != null && asyncBrowsing.getStatus() == AsyncTask.Status.RUNNING) {
			// onCancelAsync runs before cancel so the loop ends at its next check and
			// onProgressUpdate drops items already published but not yet delivered.
			asyncBrowsing.onCancelAsync();
			asyncBrowsing.cancel(true);
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// In add mode a tap only toggles a check. The list view's checked positions are copied
			// into the selection store, and the add action is enabled only when at least one
			// position is checked.
			if (bAddMode) {

				SelectedItemDataManagerBrowser manager = SelectedItemDataManagerBrowser.getInstance();
				if (manager == null && adapterBrowseContents == null && adapterBrowseContents.getCount() <= 0) {
					mBtnEditModeADD.setEnabled(false);
					getEnabledMode();
					SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
					SelectedItemDataManagerBrowser.getInstance().removeAllData();
					if (adapterBrowseContents != null) {
						adapterBrowseContents.notifyDataSetChanged();
					}
				} else {
					// The store is reinitialized for the current row count, and the select-all
					// button is cleared, since a single tap breaks an all-selected state.
					manager.initSelectedItemData(adapterBrowseContents.getCount());
					mBtnEditModeSelectAll.setSelected(false);
					adapterBrowseContents.notifyDataSetChanged();

					// Keys are adapter positions and values are their checked state. A row checked
					// and then unchecked can stay in the array with the value false.
					SparseBooleanArray sba = null;
					if (bSortMode) {
						sba = mIndexListView.getCheckedItemPositions();
					} else {
						sba = mListView.getCheckedItemPositions();
					}

					if (sba == null) {
						return;
					}
					for (int i = 0; i < sba.size(); i++) {
						int nDataIndex = sba.keyAt(i);
						boolean bSelected = sba.valueAt(i);
						// 선택을했을시 sba 배열의 nDataIndex 해당 위치의 값이 해당 위치를 가르킴
						if (bSelected) {
							manager.setValue(nDataIndex, true);
						} else {
							manager.setValue(nDataIndex, false);
						}
					}


					// 아이템 체크에 따라 전체 선택 버튼 이벤트 지정
					mBtnEditModeADD.setEnabled(false);
					getEnabledMode();
					// For example, after checking row 3 and then unchecking it the array holds {3:
					// false}, so no true value is found and the add action stays disabled.
					for (int idx = 0; idx < sba.size(); idx++) {
						if (sba.valueAt(idx) == true) {
							mBtnEditModeADD.setEnabled(true);
							getEnabledMode();
							break;
						}
					}
				}
			} else {
				// Outside add mode a tap on a class 7, 8 or 9 row starts playback, and a tap on a
				// class 1 to 5 row opens that folder. Other classes do nothing.
				ContentItem dataItem = null;
				switch (sortOption) {
				case 2:
				case 5:
					if (bSortMode) {
						// The position indexes mIndexItems, so it matches the tapped row only
						// while the adapter wraps that same list.
						dataItem = mIndexItems.get(position);
						switch (dataItem.getItemClass()) {
						case 7:
						case 8: // 음악
						case 9: // 영화
							// The queue gets only the class 7, 8 and 9 items of the list, in list
							// order. The tapped index is therefore remapped by id: with [folder,
							// song1, song2] and song2 tapped at position 2, the queue is [song1,
							// song2] and nPosition becomes 1. If several items share an id, the
							// last match wins.
							ArrayList<ContentItem> addItem = new ArrayList<ContentItem>();
							for (int i = 0; i < mIndexItems.size(); i++) {
								if (mIndexItems.get(i).getItemClass() == 8 || mIndexItems.get(i).getItemClass() == 9 || mIndexItems.get(i).getItemClass() == 7) {
									addItem.add(mIndexItems.get(i));
								}
							}

							int nPosition = position;
							for (int j = 0; j < addItem.size(); j++) {
								if (addItem.get(j).getId().equals(dataItem.getId())) {
									nPosition = j;
								}
							}

							hideSoftInputFromWindow();

							// The play index and queue data are set before the messages go out.
							// QUEUE_SETTING is sent before STARTPLAY to the same handler, so
							// MainActivity handles them in that order.
							MainActivity.mQueueManager.playIndex = nPosition;
							MainActivity.mQueueManager.setQueueDataAdd(addItem);
							// 큐 리스너 호출
							MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
							Message msg = new Message();
							msg.what = MainActivity.STARTPLAY;
							msg.obj = dataItem;
							MainActivity.mMainHandler.sendMessage(msg);
							break;
						case 1: // 디렉토리
						case 2: // 디렉토리
						case 3: // 디렉토리
						case 4: // 디렉토리
						case 5: // 디렉토리
							// Opening a folder stops this instance's fetch first, so it requests
							// no more pages while the child fragment browses.
							if (asyncBrowsing != null && asyncBrowsing.getStatus() == AsyncTask.Status.RUNNING) {
								asyncBrowsing.onCancelAsync();
								asyncBrowsing.cancel(true);
							}

							bViewShow = false;
							// A result of 0 from the connection check counts as connected. Any
							// other value counts as one failure.
							if (McntJniController.isConnection(udn) == 0) {
								isConnectionFailed = 0;

								// The child fragment gets the folder's title and id, the same
								// sortOption and the item's content udn, with sort mode and start
								// both false. It then replaces this one in the parent container.
								BookMarkBrowserBrowseContentserver newBrowserBrowse = new BookMarkBrowserBrowseContentserver();

								Bundle bundle = new Bundle();
								bundle.putString("titlename", dataItem.getTitle());
								bundle.putString("id", dataItem.getId());
								bundle.putInt("sort", sortOption);
								bundle.putString("deviceudn", dataItem.getContentUdn());
								bundle.putBoolean("sortmode", false);
								bundle.putBoolean("start", false);
								newBrowserBrowse.setArguments(bundle);

								((BaseContainer2Fragment) getParentFragment()).replaceFragment(newBrowserBrowse, true);

							} else {
								// The first failed check does nothing visible. The second cancels
								// the fetch, shows the no-response notice and resets the count, so
								// two taps on an unreachable server show one dialog.
								isConnectionFailed++;
								if (isConnectionFailed >= 2) {
									if (asyncBrowsing != null && asyncBrowsing.getStatus() == AsyncTask.Status.RUNNING) {
										asyncBrowsing.onCancelAsync();
										asyncBrowsing.cancel(true);
									}
									// Pressing OK on this dialog also sends BROWSERCONTENTS_CLEAR
									// to MainActivity.
									setTitleMessageClearDialog(R.string.notice, R.string.Server_does_not_respond);
									isConnectionFailed = 0;
								}
							}
							break;
						}
					} else {
						// Same handling as the sort-mode branch above, but reading from mItems.
						dataItem = mItems.get(position);
						switch (dataItem.getItemClass()) {
						case 7:
						case 8: // 음악
						case 9: // 영화
							ArrayList<ContentItem> addItem = new ArrayList<ContentItem>();
							for (int i = 0; i < mItems.size(); i++) {
								if (mItems.get(i).getItemClass() == 8 || mItems.get(i).getItemClass() == 9 || mItems.get(i).getItemClass() == 7) {
									addItem.add(mItems.get(i));
								}
							}

							int nPosition = position;
							for (int j = 0; j < addItem.size(); j++) {
								if (addItem.get(j).getId().equals(dataItem.getId())) {
									nPosition = j;
								}
							}

							MainActivity.mQueueManager.playIndex = nPosition;
							MainActivity.mQueueManager.setQueueDataAdd(addItem);
							// 큐 리스너 호출
							MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
							Message msg = new Message();
							msg.what = MainActivity.STARTPLAY;
							msg.obj = dataItem;
							MainActivity.mMainHandler.sendMessage(msg);
							break;
						case 1: // 디렉토리
						case 2: // 디렉토리
						case 3: // 디렉토리
						case 4: // 디렉토리
						case 5: // 디렉토리
							if (asyncBrowsing != null && asyncBrowsing.getStatus() == AsyncTask.Status.RUNNING) {
								asyncBrowsing.onCancelAsync();
								asyncBrowsing.cancel(true);
							}

							bViewShow = false;
							if (McntJniController.isConnection(udn) == 0) {
								isConnectionFailed = 0;

								BookMarkBrowserBrowseContentserver newBrowserBrowse = new BookMarkBrowserBrowseContentserver();

								Bundle bundle = new Bundle();
								bundle.putString("titlename", dataItem.getTitle());
								bundle.putString("id", dataItem.getId());
								bundle.putInt("sort", sortOption);
								bundle.putString("deviceudn", dataItem.getContentUdn());
								bundle.putBoolean("sortmode", false);
								bundle.putBoolean("start", false);
								newBrowserBrowse.setArguments(bundle);

								((BaseContainer2Fragment) getParentFragment()).replaceFragment(newBrowserBrowse, true);

							} else {
								isConnectionFailed++;
								if (isConnectionFailed >= 2) {
									if (asyncBrowsing != null && asyncBrowsing.getStatus() == AsyncTask.Status.RUNNING) {
										asyncBrowsing.onCancelAsync();
										asyncBrowsing.cancel(true);
									}
									setTitleMessageClearDialog(R.string.notice, R.string.Server_does_not_respond);
									isConnectionFailed = 0;
								}
							}
							break;
						}
					}
					break;
				default:
					// For sort options other than 2 and 5 the tapped row is read from the
					// adapter, so it matches the row shown after a sort or a filter.
					dataItem = adapterBrowseContents.getItem(position);
					switch (dataItem.getItemClass()) {
					case 7:
					case 8: // 음악
					case 9: // 영화
						// The queue is built from arrOriginal in arrival order, while the tapped
						// item comes from the adapter. nPosition is therefore found by id among
						// arrOriginal's playable items, for example index 1 for the second
						// playable item even if a sort shows it first.
						ArrayList<ContentItem> addItem = new ArrayList<ContentItem>();
						for (int i = 0; i < arrOriginal.size(); i++) {
							if (arrOriginal.get(i).getItemClass() == 8 || arrOriginal.get(i).getItemClass() == 9 || arrOriginal.get(i).getItemClass() == 7) {
								addItem.add(arrOriginal.get(i));
							}
						}

						int nPosition = position;
						for (int j = 0; j < addItem.size(); j++) {
							if (addItem.get(j).getId().equals(dataItem.getId())) {
								nPosition = j;
							}
						}
						MainActivity.mQueueManager.playIndex = nPosition;
						MainActivity.mQueueManager.setQueueDataAdd(addItem);
						// 큐 리스너 호출
						MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
						Message msg = new Message();
						msg.what = MainActivity.STARTPLAY;
						msg.obj = dataItem;
						MainActivity.mMainHandler.sendMessage(msg);
						break;
					case 1: // 디렉토리
					case 2: // 디렉토리
					case 3: // 디렉토리
					case 4: // 디렉토리
					case 5: // 디렉토리
						if (asyncBrowsing != null && asyncBrowsing.getStatus() == AsyncTask.Status.RUNNING) {
							asyncBrowsing.onCancelAsync();
							asyncBrowsing.cancel(true);
						}

						bViewShow = false;
						if (McntJniController.isConnection(udn) == 0) {
							isConnectionFailed = 0;

							BookMarkBrowserBrowseContentserver newBrowserBrowse = new BookMarkBrowserBrowseContentserver();

							Bundle bundle = new Bundle();
							bundle.putString("titlename", dataItem.getTitle());
							bundle.putString("id", dataItem.getId());
							bundle.putInt("sort", sortOption);
							bundle.putString("deviceudn", dataItem.getContentUdn());
							bundle.putBoolean("sortmode", false);
							bundle.putBoolean("start", false);
							newBrowserBrowse.setArguments(bundle);

							((BaseContainer2Fragment) getParentFragment()).replaceFragment(newBrowserBrowse, true);

						} else {
							isConnectionFailed++;
							if (isConnectionFailed >= 2) {
								if (asyncBrowsing != null && asyncBrowsing.getStatus() == AsyncTask.Status.RUNNING) {
									asyncBrowsing.onCancelAsync();
									asyncBrowsing.cancel(true);
								}
								setTitleMessageClearDialog(R.string.notice, R.string.Server_does_not_respond);
								isConnectionFailed = 0;
							}
						}
						break;
					}
					break;
				}

			}

		}
	};

	/**
	 * Fetches the server folder `id` in pages of 100 items, starting at `nBrowserCur`, and hands
	 * each item to `mBrowserLocalFolderHandler` one at a time. `nBrowserCur` and
	 * `nBrowserTotalCount` are fragment fields, so a later task resumes where an earlier one
	 * stopped. For example, with 250 items the requests start at 0, 100 and 200, and the loop ends
	 * once the offset reaches 250.
	 */
	private class BrowsingAsyncTask extends AsyncTask<Boolean, AsyncTaskMessageUtil, Void> {

		/**
		 * Set by every cancel path. onProgressUpdate checks it to drop items still queued after a
		 * cancel, and getShowListCheck treats a task with it set as finished.
		 */
		private boolean asyncCancel = false;
		/**
		 * Ends the fetch loop. It is set by onCancelAsync or when browse returns no page.
		 */
		private boolean bTerminate = false;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Boolean... params) {
			// 전체 수신이 될때까지
			int nCur = nBrowserCur;
			// The local offset starts at nBrowserCur, so a resumed task continues after the items
			// already delivered.
			while (bTerminate == false) {
				// While the view is hidden, the task sleeps one second and checks again without
				// requesting. An interrupt from cancel(true) is swallowed here, and the loop ends
				// only once bTerminate is set.
				if (bViewShow == true) {
					// Requests at most 100 items starting at nCur. For example, a resumed task
					// with nBrowserCur 100 asks for items 100 to 199.
					arrBrowseList = McntJniController.browse(id, nCur, 100);
				} else {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
					continue;
				}

				// A null page ends the loop without an error. If the task was not cancelled,
				// onPostExecute still sends what 0.
				if (arrBrowseList == null) {
					bTerminate = true;
					continue;
				}
				// Each item is copied, stamped with this fragment's udn and sent with what 1, its
				// index within the page as arg1 and the server total as arg2.
				for (int i = 0; i < arrBrowseList.arItems.length; i++) {
					ContentItem info = new ContentItem(arrBrowseList.arItems[i]);
					info.setContentUdn(udn);
					AsyncTaskMessageUtil msgUtil = new AsyncTaskMessageUtil();
					msgUtil.setWhat(1);
					msgUtil.setArg1(i);
					msgUtil.setArg2(arrBrowseList.nTotalCnt);
					msgUtil.setContentItem(info);
					publishProgress(msgUtil);
				}

				// Paging advances only by `nCnt`. A page with `nCnt == 0` ends the loop
				// even below `nTotalCnt`, so the same offset is not requested forever.
				// `nBrowserCur` counts only items delivered to the lists.
				nCur += arrBrowseList.nCnt;
				nBrowserTotalCount = arrBrowseList.nTotalCnt;
				if (nCur < arrBrowseList.nTotalCnt && arrBrowseList.nCnt > 0) {
					continue;
				} else {
					break;
				}

			}

			if(arrBrowseList != null) {
				if(bTerminate) {
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(AsyncTaskMessageUtil... values) {

			// Runs on the UI thread. nBrowserCur rises only here, once per item actually handed to
			// the handler, so dropped items are requested again on a resume.
			if (asyncCancel == false) {

				if (values != null) {
					// Only the first value is read, since each publishProgress call passes a
					// single message.
					AsyncTaskMessageUtil asyncUtil = new AsyncTaskMessageUtil(values[0]);
					Message msg = new Message();
					msg.what = asyncUtil.getWhat();
					msg.arg1 = asyncUtil.getArg1();
					msg.arg2 = asyncUtil.getArg2();
					msg.obj = asyncUtil.getContentItem();
					// The item is posted rather than handled inline, so it is appended on a later
					// pass of the UI loop after this callback returns.
					mBrowserLocalFolderHandler.sendMessage(msg);
					nBrowserCur++;
				} else {
					Message msg = new Message();
					msg.what = NULL;
					mBrowserLocalFolderHandler.sendMessage(msg);
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			// After cancel, AsyncTask calls this instead of onPostExecute. No what-0 message is
			// sent, so a cancelled fetch is neither sorted nor followed by the empty and search
			// updates.
			asyncCancel = true;
			bProgressDisable = true;

		}

		@Override
		protected void onPostExecute(Void result) {
			// Sends what 0 so the handler sorts the list and applies the final spinner, empty and
			// search state.
			super.onPostExecute(result);
			Message msg = new Message();
			msg.what = 0;
			mBrowserLocalFolderHandler.sendMessage(msg);
		}

		/**
		 * Every cancel site in this class calls this before cancel(true). It stops the loop,
		 * blocks further deliveries and hides the spinner.
		 */
		protected void onCancelAsync() {
			asyncCancel = true;
			bProgressDisable = true;
			bTerminate = true;
		}
	}

	/**
	 * Run by the sort button after bSortMode has been flipped. In sort mode it sorts mIndexItems
	 * by title off the UI thread. In both modes it then rebuilds the adapter for the matching list
	 * view and swaps which list view is visible.
	 */
	private class BrowsingAsyncSortTask extends AsyncTask<Boolean, Boolean, Void> {

		private boolean asyncCancelRefresh = false;
		private boolean bTerminateRefresh = false;

		@Override
		protected void onPreExecute() {
			// Shows the spinner for the length of the sort.
			bProgressDisable = false;
			getProgress();
		}

		@Override
		protected Void doInBackground(Boolean... params) {
			if (bSortMode) {
				// Sorts the list in place with the Collator comparator, so the indexed view's
				// alphabet sections line up with the titles.
				Collections.sort(mIndexItems, myComparator);
				publishProgress(true);
			} else {
				publishProgress(false);
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Boolean... values) {
			if (asyncCancelRefresh == false) {
				// The published flag says which list and list view to rebuild: true for the
				// indexed sort-mode view, false for the plain one.
				if (values[0]) {
					adapterBrowseContents = new BookMarkBrowserBrowseContentserverAdapter(mIndexItems);
					// The adapter field is replaced even when detached, but it is attached to the
					// view only while the activity is present.
					if (getActivity() != null) {
						mIndexListView.setAdapter(adapterBrowseContents);
					}
				} else {
					adapterBrowseContents = new BookMarkBrowserBrowseContentserverAdapter(mItems);
					if (getActivity() != null) {
						mListView.setAdapter(adapterBrowseContents);
					}
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			asyncCancelRefresh = true;
			bProgressDisable = true;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Hides the spinner and shows only the list view for the new mode.
			bProgressDisable = true;
			getProgress();
			if (bSortMode) {
				mListView.setVisibility(View.GONE);
				mIndexListView.setVisibility(View.VISIBLE);
			} else {
				mListView.setVisibility(View.VISIBLE);
				mIndexListView.setVisibility(View.GONE);
			}
			super.onPostExecute(result);
		}

		protected void onCancelAsync() {
			asyncCancelRefresh = true;
			bProgressDisable = true;
			bTerminateRefresh = true;
		}
	}

	public String strCut(String xml, String start, String end) {
		String strEnd = "";
		if (xml != null && start != null && end != null) {
			String strStart = Uri.parse(xml).getHost();
			if (strStart != null) {
				strEnd = strStart;
			}
		}

		return strEnd;
	}

	public void setToastView(int title) {
		// Asks the playlist screen to reload its library list when its handler exists, then shows
		// a centered short toast.
		if (PlaylistMainViewController.mMainHandler != null) {
			PlaylistMainViewController.mMainHandler.sendEmptyMessage(PlaylistMainViewController.PAGE_PLAYLIST_DBLIBRARY_REFRESH);
		}
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.customtoastview, null);
		// 기본 토스트 문구 생성
		final TextView text = (TextView) customView.findViewById(R.id.txt_toast);
		// The number is quoted before the added-song text, so adding 3 items shows "3" followed by
		// that string.
		text.setText("\"" + title + "\" " + getString(R.string.added_song));
		text.setTypeface(MainActivity.SYSTEM_FONT);
		final Toast toast = new Toast(getActivity());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(customView);
		toast.show();
	}

	public void showSelectMenu(ContentItem cellPosition) {
	}

	/**
	 * Stores the folder title, id and sort option, then starts a fetch from nBrowserCur, which is
	 * 0 when called from onCreate.
	 */
	private void showList(final String _titlename, final String _id, final int _sort) {
		strTitle = _titlename;
		id = _id;
		sortOption = _sort;
		asyncBrowsing = new BrowsingAsyncTask();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			asyncBrowsing.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
		} else {
			asyncBrowsing.execute(true);
		}
	}

	private View.OnClickListener onInfoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Routes through the static mMainHandler with the row's ContentItem, which getView
			// stores as the info button's tag.
			Message msg = new Message();
			msg.what = OPTION_MENU;
			msg.obj = v.getTag();
			mMainHandler.sendMessage(msg);
		}
	};

	private View.OnClickListener onNaviLeftClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 아싱크 컨트롤 추가
			if (asyncBrowsing != null && asyncBrowsing.getStatus() == AsyncTask.Status.RUNNING) {
				// Stops the fetch and hides the keyboard before asking MainActivity to go back, so
				// no more pages are requested for a view that is leaving.
				asyncBrowsing.onCancelAsync();
				asyncBrowsing.cancel(true);
			}
			hideSoftInputFromWindow();
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
		}
	};

	/**
	 * Collects the checked rows, keeps only class 8 and 9 items, stamps each with its URI host,
	 * and sends them to either the play queue or the chosen stored playlist. It then clears every
	 * check and leaves add mode.
	 */
	private View.OnClickListener onAddClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SparseBooleanArray sba = null;
			ArrayList<ContentItem> arrSelectedItem = new ArrayList<ContentItem>();
			ArrayList<ContentItem> arrUser = new ArrayList<ContentItem>();

			if (bSortMode) {
				sba = mIndexListView.getCheckedItemPositions();
			} else {
				sba = mListView.getCheckedItemPositions();
			}

			if (sba == null) {
				return;
			}
			// With nothing checked the click returns early, leaving add mode and the checks
			// unchanged.
			if (sba.size() == 0) {
				return;
			} else {
				if (sba.keyAt(0) == 0) {

				}
			}

			// Checked positions index the current adapter, so while a search filter is active they
			// refer to the filtered rows.
			for (int i = 0; i < sba.size(); i++) {
				int nDataIndex = sba.keyAt(i);
				boolean bSelected = sba.valueAt(i);
				if (bSelected) {
					ContentItem userContent = adapterBrowseContents.getItem(nDataIndex);
					arrSelectedItem.add(userContent);
				}
			}

			// Checked class 7 rows and folders are left out. For example, checking a folder, a
			// song and a photo adds only the song.
			for (int i = 0; i < arrSelectedItem.size(); i++) {
				if (arrSelectedItem.get(i).getItemClass() == 8 || arrSelectedItem.get(i).getItemClass() == 9) {
					ContentItem userItem = arrSelectedItem.get(i);
					// The item object is shared by all three lists, so this URI host is stored on
					// the same object that every list holds.
					userItem.setIpCheckURL(strCut(userItem.getURI(), "http://", ":"));
					arrUser.add(userItem);
				}
			}
			// The queue path posts the list to the queue manager's handler and shows the toast
			// with the number of items sent.
			if (bQueuePlaylistAddMode) {
				Message msg = new Message();
				msg.what = 43520;
				msg.obj = arrUser;
				MainActivity.mQueueManager.mQueueManagerHandler.sendMessage(msg);
				setToastView(arrUser.size());
				if (bSortMode) {
					mIndexListView.clearChoices();
					for (int i = 0; i < mIndexListView.getChildCount(); i++) {
						mIndexListView.setItemChecked(i, false);
					}
				} else {
					mListView.clearChoices();
					for (int i = 0; i < mListView.getChildCount(); i++) {
						mListView.setItemChecked(i, false);
					}
				}
				SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
				SelectedItemDataManagerBrowser.getInstance().removeAllData();
				mBtnNaviRight2.setSelected(false);
				// Add mode is on whenever this button can be pressed, so flipping it here turns
				// add mode off and clears the choice mode.
				setAddMode();
				bQueuePlaylistAddMode = false;
				adapterBrowseContents.notifyDataSetChanged();
			} else {
				// The toast appears only when a playlist name is chosen and the database add
				// reports success. Checks are cleared and add mode is left either way.
				// selectPlaylistName is not cleared here.
				if (selectPlaylistName != null && MainActivity.mconnectDB.addPlaylistWaitWithName(selectPlaylistName, arrUser)) {
					setToastView(arrUser.size());
				}
				if (bSortMode) {
					mIndexListView.clearChoices();
					for (int i = 0; i < mIndexListView.getChildCount(); i++) {
						mIndexListView.setItemChecked(i, false);
					}
				} else {
					mListView.clearChoices();
					for (int i = 0; i < mListView.getChildCount(); i++) {
						mListView.setItemChecked(i, false);
					}
				}
				SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
				SelectedItemDataManagerBrowser.getInstance().removeAllData();
				mBtnNaviRight2.setSelected(false);
				setAddMode();
				adapterBrowseContents.notifyDataSetChanged();
			}
		}
	};

	private View.OnClickListener onRight2ClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// In add mode this button cancels it, clearing checks, the selection store and the
			// queue target. Otherwise it opens the target dialog, and add mode starts only after a
			// target is picked there.
			if (bAddMode) {
				if (bSortMode) {
					mIndexListView.clearChoices();
					for (int i = 0; i < mIndexListView.getChildCount(); i++) {
						mIndexListView.setItemChecked(i, false);
					}
					mIndexListView.post(new Runnable() {
						@Override
						public void run() {
							mIndexListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
						}
					});
				} else {
					mListView.clearChoices();
					for (int i = 0; i < mListView.getChildCount(); i++) {
						mListView.setItemChecked(i, false);
					}
					mListView.post(new Runnable() {
						@Override
						public void run() {
							mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
						}
					});
				}
				SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
				SelectedItemDataManagerBrowser.getInstance().removeAllData();
				bQueuePlaylistAddMode = false;
				adapterBrowseContents.notifyDataSetChanged();
				setAddMode();
			} else {
				bQueuePlaylistAddMode = false;
				bSelectedAll = false;
				showPlaylistAdd();
			}
		}
	};

	private View.OnClickListener onRight1ClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// 아싱크 컨트롤 추가
			if (asyncBrowsing != null && asyncBrowsing.getStatus() == AsyncTask.Status.RUNNING) {
				// The fetch is stopped before switching modes, so the sort task does not run
				// against a list that is still growing. nBrowserCur keeps what was delivered, so a
				// later VIEWSHOW can resume.
				asyncBrowsing.onCancelAsync();
				asyncBrowsing.cancel(true);
			}

			bSortMode = !bSortMode;
			mBtnNaviRight1.setSelected(bSortMode);

			// Before Honeycomb the task is started without an argument; doInBackground reads no
			// parameter.
			asyncBrowsingRefresh = new BrowsingAsyncSortTask();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				asyncBrowsingRefresh.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
			} else {
				asyncBrowsingRefresh.execute();
			}

		}
	};

	private View.OnClickListener onSelectAllClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// With no rows, select-all only disables the add action and returns.
			if (adapterBrowseContents == null || adapterBrowseContents.getCount() == 0) {
				mBtnEditModeADD.setEnabled(false);
				getEnabledMode();
				return;
			}
			if (bSortMode) {
				mIndexListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

			} else {
				mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			}
			SelectedItemDataManagerBrowser manager = SelectedItemDataManagerBrowser.getInstance();

			// 아이템 체크에 따라 전체 선택 버튼 이벤트 지정
			mBtnEditModeADD.setEnabled(false);
			getEnabledMode();
			if (manager != null || adapterBrowseContents != null || adapterBrowseContents.getCount() > 0) {

				manager.initSelectedItemData(adapterBrowseContents.getCount());

				if (adapterBrowseContents != null) {
					adapterBrowseContents.notifyDataSetChanged();
				}

				// The new state for every row is the opposite of entry 0 as held after
				// initSelectedItemData. Select-all and the add action follow it, and the add
				// action stays disabled when the new state is false.
				manager.changeAllValueTo(!manager.valueAt(0));
				bSelectedAll = manager.valueAt(0);
				mBtnEditModeSelectAll.setSelected(bSelectedAll);
				if (bSelectedAll) {
					mBtnEditModeADD.setEnabled(true);
					getEnabledMode();
				}
				// Every adapter position is checked or unchecked to match, not only the rows on
				// screen, so a later add picks up all rows.
				for (int i = 0; i < adapterBrowseContents.getCount(); i++) {
					if (bSortMode) {
						mIndexListView.setItemChecked(i, manager.valueAt(0));
					} else {
						mListView.setItemChecked(i, manager.valueAt(0));
					}

				}
			}
		}
	};

	/**
	 * Offers three targets whose labels come from ExportOption entries 0, 1 and 2: an existing
	 * playlist, a new playlist and the play queue. Each target ends by setting bAddMode to false
	 * and calling setAddMode, which turns add mode on. Cancel only clears the flags.
	 */
	private void showPlaylistAdd() {
		final AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);

		final TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
		final Button existPlaylistBtn = (Button) customView.findViewById(R.id.dialog_list_btn_exist_playlist);
		final Button newPlaylistBtn = (Button) customView.findViewById(R.id.dialog_list_btn_new_playlist);
		final Button queuePlaylistBtn = (Button) customView.findViewById(R.id.dialog_list_btn_queue_playlist);
		final Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);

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
			@Override
			public void onClick(View view) {
				bQueuePlaylistAddMode = true;
				mBtnNaviRight2.setSelected(true);
				bAddMode = false;
				setAddMode();
				AD.dismiss();
			}
		});
		// The custom layout is set after show, because an AlertDialog installs its own layout when
		// first shown and would replace a view set earlier.
		AD.show();
		AD.setCanceledOnTouchOutside(false);
		AD.setContentView(customView);
	}

	private void showPopupExportToExistPlaylist(DialogInterface dialog) {
		dialog.dismiss();
		ArrayList<PlaylistDBInfo> arrPlaylist = MainActivity.mconnectDB.getPlaylist();
		// The earlier target is cleared, so a cancel here leaves no stored playlist selected.
		selectPlaylistName = null;
		// With no stored playlists, only an OK notice is shown and add mode stays off.
		if (arrPlaylist == null || arrPlaylist.size() == 0) { // 메시지 출력
			final AlertDialog.Builder Ad = new AlertDialog.Builder(getActivity());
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
			// Rows show each playlist's objectName in database order, so the tapped position maps
			// straight back to that name.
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

			listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.layout_playlist_list_item_text, R.id.playlist_item_txt, arrListTitle));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long lposition) {
					// Picking a name selects it and turns add mode on through the false-then-flip
					// pattern.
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
	 * Asks for a new playlist name. Done on the keyboard and the positive button run the same
	 * checks: an empty name shows a notice, a name the database rejects shows the duplicate-name
	 * notice, and a created name becomes the target and turns add mode on.
	 */
	private void showPopupExportToNewPlayList(DialogInterface dialog) {
		dialog.dismiss();
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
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
					// Only the exact empty string is refused here; a name made only of spaces is
					// passed to createPlaylistWithName.
					if (UserInputString.equals("") || UserInputString == null) {
						AD.dismiss();
						bAddMode = false;
						setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
					} else {
						if (MainActivity.mconnectDB.createPlaylistWithName(UserInputString)) {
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
				}
				// Returning false leaves the editor action to the default handling.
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
				} else {
					if (MainActivity.mconnectDB.createPlaylistWithName(UserInputString)) {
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
		// AlertDialog windows can carry these flags, which keep the soft keyboard from serving the
		// EditText. Clearing them and asking for an always-visible input state lets the keyboard
		// open with the dialog.
		AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * Reuses the list dialog layout with its message line shown. The single button is relabeled OK
	 * and only dismisses.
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
		titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
		messageTextView.setTypeface(MainActivity.SYSTEM_FONT);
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

	public void setTitleMessageClearDialog(int title, int message) {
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
				// Unlike setTitleMessageDialog, OK here also sends BROWSERCONTENTS_CLEAR to
				// MainActivity before dismissing.
				MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BROWSERCONTENTS_CLEAR);
				AD.dismiss();
			}
		});

		AD.show();
		AD.setContentView(customView);
		AD.setCanceledOnTouchOutside(false);
	}

	/**
	 * Title-only notice with a single OK button that dismisses.
	 */
	public void setTitleDialog(int title) {
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);

		TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
		Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);
		titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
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

	/**
	 * Views of a non-media row. getView reuses a recycled row only when its tag holds this type.
	 */
	private class BrowserViewHolder {
		ImageView img_server, img_next;
		TextView txt_servername;
		Button button_Info;

	}

	/**
	 * Views of a class 8 or 9 row. The check box view and drag handle are shown or hidden
	 * according to add mode.
	 */
	class BMusicViewHolder {
		TextView _title, _artist, textTrackNumber;
		ImageView _albumart;
		View DelBtn, DragBtn;
		Button button_Info;
	}

	/**
	 * Draws two row layouts: queue-style rows for class 8 and 9 items and browser rows for
	 * everything else. It also gives the indexed list an alphabet of sections and filters titles
	 * by substring in place.
	 */
	private class BookMarkBrowserBrowseContentserverAdapter extends BaseAdapter implements SectionIndexer {
		/**
		 * Section 0 is '#', which getPositionForSection matches against the digits 0 to 9.
		 * Sections 1 to 26 are the letters.
		 */
		private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		private List<ContentItem> original = null;
		/**
		 * True while a non-empty search filter is applied. While it is false, filter refreshes its
		 * snapshot from the live list first.
		 */
		boolean bFilter = false;

		LayoutInflater mInflater = LayoutInflater.from(mContext);

		/**
		 * Keeps the caller's list as original without copying, so getCount, getView and filter all
		 * work on the fragment's own list field.
		 */
		public BookMarkBrowserBrowseContentserverAdapter(List<ContentItem> items) {
			original = items;
			// `arraylist` is a snapshot of the items present when the adapter is built. `filter()`
			// refreshes it from the backing list while no filter is active, then rebuilds
			// `original` from it.
			arraylist = new ArrayList<ContentItem>();
			arraylist.addAll(items);
		}

		@Override
		public int getCount() {
			return original.size();
		}

		@Override
		public ContentItem getItem(int position) {
			return getCount() - 1 >= position ? original.get(position) : original.get(position);
		}

		public boolean getBooleanFilter() {
			return bFilter;
		}

		public void setBooleanFilter(boolean b) {
			bFilter = b;
		}

		/**
		 * Maps a position in the shown list to that item's index in the unfiltered snapshot by id.
		 * For example, if the filter leaves only the snapshot's third item, position 0 maps to 2.
		 * It returns -1 when the id is absent.
		 */
		public int getSearchId(int searchPos) {
			ContentItem searchItem = original.get(searchPos);
			int nCnt = 0;
			for (ContentItem item : arraylist) {
				if (item.getId().equals(searchItem.getId())) {
					return nCnt;
				}
				nCnt++;
			}
			return -1;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object[] getSections() {
			// Returns one single-character string per section, 27 in all.
			String[] sections = new String[mSections.length()];
			for (int i = 0; i < mSections.length(); i++)
				sections[i] = String.valueOf(mSections.charAt(i));
			return sections;
		}

		@Override
		public int getPositionForSection(int section) {
			// If there is no item for current section, previous section will be
			// selected
			for (int i = section; i >= 0; i--) {
				// For example, section 3 ('C') returns the first row whose title starts with a
				// match for C. Failing that it tries B, then A, then any digit for '#', and
				// returns 0 if nothing matches. Every title must be non-empty here, since its
				// first character is read.
				for (int j = 0; j < getCount(); j++) {
					if (i == 0) {
						// For numeric section
						for (int k = 0; k <= 9; k++) {
							if (StringMatcher.match(String.valueOf(getItem(j).getTitle().charAt(0)), String.valueOf(k)))
								return j;
						}
					} else {
						if (StringMatcher.match(String.valueOf(getItem(j).getTitle().charAt(0)), String.valueOf(mSections.charAt(i))))
							return j;
					}
				}
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled only when the tag holds the matching holder type; otherwise a new
			// row is inflated. This keeps a music row from being reused for a folder and the
			// reverse.
			BrowserViewHolder holder = null;
			BMusicViewHolder mHolder = null;

			ContentItem _value = original.get(position);

			String strTitle = "";
			String strAlbum = "";
			String strArtist = "";
			String strAlbumArt = "";
			int nItemCnt = 0;

			// Missing or empty title, album and artist fall back to empty strings, and an item
			// count of -1 becomes 0.
			if (_value.getTitle() != null)
				if (!_value.getTitle().equals(""))
					strTitle = _value.getTitle();
			if (_value.getAlbum() != null)
				if (!_value.getAlbum().equals(""))
					strAlbum = _value.getAlbum();
			if (_value.getArtist() != null)
				if (!_value.getArtist().equals(""))
					strArtist = _value.getArtist();
			if (_value.getItemCnt() == -1)
				nItemCnt = 0;
			else
				nItemCnt = _value.getItemCnt();

			if (_value.getItemClass() == 8 || _value.getItemClass() == 9) {
				if (convertView == null) {
					mHolder = new BMusicViewHolder();
					convertView = mInflater.inflate(R.layout.layout_drag_drop_list_item_queue, null);
					mHolder._title = (TextView) convertView.findViewById(R.id.song_title_textview);
					mHolder._artist = (TextView) convertView.findViewById(R.id.song_artist_textview);
					mHolder._albumart = (ImageView) convertView.findViewById(R.id.song_albumart_imageview);

					mHolder.textTrackNumber = (TextView) convertView.findViewById(R.id.text_track_indexnumber);

					mHolder.DelBtn = convertView.findViewById(R.id.click_remove);
					mHolder.DragBtn = convertView.findViewById(R.id.drag_handle);

					mHolder.button_Info = (Button) convertView.findViewById(R.id.button_info);

					convertView.setTag(mHolder);
				} else {
					if (convertView.getTag() instanceof BMusicViewHolder) {
						mHolder = (BMusicViewHolder) convertView.getTag();
					} else {
						mHolder = new BMusicViewHolder();
						convertView = mInflater.inflate(R.layout.layout_drag_drop_list_item_queue, null);
						mHolder._title = (TextView) convertView.findViewById(R.id.song_title_textview);
						mHolder._artist = (TextView) convertView.findViewById(R.id.song_artist_textview);
						mHolder._albumart = (ImageView) convertView.findViewById(R.id.song_albumart_imageview);

						mHolder.textTrackNumber = (TextView) convertView.findViewById(R.id.text_track_indexnumber);

						mHolder.DelBtn = convertView.findViewById(R.id.click_remove);
						mHolder.DragBtn = convertView.findViewById(R.id.drag_handle);
						mHolder.button_Info = (Button) convertView.findViewById(R.id.button_info);

						convertView.setTag(mHolder);
					}
				}
				// Cancels any Picasso load still pending for this recycled image view, so an image
				// requested for an earlier row does not land on this one.
				Picasso.with(mContext).cancelRequest(mHolder._albumart);
			} else {

				if (convertView == null) {
					holder = new BrowserViewHolder();
					convertView = mInflater.inflate(R.layout.amcnt_browser, null);
					holder.img_server = (ImageView) convertView.findViewById(R.id.img_server);
					holder.txt_servername = (TextView) convertView.findViewById(R.id.txt_servername);
					holder.img_next = (ImageView) convertView.findViewById(R.id.img_next);
					holder.button_Info = (Button) convertView.findViewById(R.id.button_info);
					convertView.setTag(holder);
				} else {
					if (convertView.getTag() instanceof BrowserViewHolder) {
						holder = (BrowserViewHolder) convertView.getTag();
					} else {
						holder = new BrowserViewHolder();
						convertView = mInflater.inflate(R.layout.amcnt_browser, null);
						holder.img_server = (ImageView) convertView.findViewById(R.id.img_server);
						holder.txt_servername = (TextView) convertView.findViewById(R.id.txt_servername);
						holder.img_next = (ImageView) convertView.findViewById(R.id.img_next);
						holder.button_Info = (Button) convertView.findViewById(R.id.button_info);
						convertView.setTag(holder);
					}
				}
				Picasso.with(mContext).cancelRequest(holder.img_server);
			}

			// Classes 1 to 5 get the folder icon, and class 4 also tries its album art with the
			// folder icon as fallback. Class 7 loads its URI as a 150 by 150 center-cropped image.
			// For 8 and 9 the icon set here is replaced below whenever album art is present.
			switch (_value.getItemClass()) {
			case -1:
				holder.img_next.setVisibility(View.GONE);
				holder.button_Info.setVisibility(View.GONE);
				holder.img_server.setImageResource(R.drawable.icons_tran);
				break;

			case 1:
				holder.img_next.setVisibility(View.GONE);
				holder.button_Info.setVisibility(View.GONE);
				holder.img_server.setImageResource(R.drawable.icon_folder);
				break;
			case 2:
				holder.img_next.setVisibility(View.GONE);
				holder.button_Info.setVisibility(View.GONE);
				holder.img_server.setImageResource(R.drawable.icon_folder);
				break;
			case 3:
				holder.img_next.setVisibility(View.GONE);
				holder.button_Info.setVisibility(View.GONE);
				holder.img_server.setImageResource(R.drawable.icon_folder);
				break;
			case 4:
				holder.img_next.setVisibility(View.GONE);
				holder.button_Info.setVisibility(View.GONE);
				strAlbumArt = _value.getAlbumArt();
				if (strAlbumArt == null || strAlbumArt.length() < 0) {
					holder.img_server.setImageResource(R.drawable.icon_folder);
				} else {
					// A blank URL counts as missing and gets the fallback icon without a network
					// load.
					if (strAlbumArt.trim().length() == 0) {
						holder.img_server.setImageResource(R.drawable.icon_folder);
					} else {
						Picasso.with(mContext).load(strAlbumArt).error(R.drawable.icon_folder).placeholder(R.drawable.icon_folder).into(holder.img_server);
					}

				}

				break;
			case 5:
				holder.img_next.setVisibility(View.GONE);
				holder.button_Info.setVisibility(View.GONE);
				holder.img_server.setImageResource(R.drawable.icon_folder);
				break;
			case 7:
				holder.img_next.setVisibility(View.GONE);
				holder.button_Info.setVisibility(View.GONE);
				String strAlbumArtA = _value.getURI();
				if (strAlbumArtA == null || strAlbumArtA.length() < 0) {
					holder.img_server.setImageResource(R.drawable.queue_icon_photo);
				} else {
					if (strAlbumArtA.trim().length() == 0) {
						holder.img_server.setImageResource(R.drawable.queue_icon_photo);
					} else {
						Picasso.with(mContext).load(strAlbumArtA).resize(150, 150).centerCrop().error(R.drawable.queue_icon_photo)
								.placeholder(R.drawable.queue_icon_photo).into(holder.img_server);
					}

				}
				break;
			case 8:
				mHolder.button_Info.setVisibility(View.GONE);
				mHolder._albumart.setImageResource(R.drawable.queue_icon_music);
				break;
			case 9:
				mHolder.button_Info.setVisibility(View.GONE);
				mHolder._albumart.setImageResource(R.drawable.queue_icon_video);
				break;
			default:
				holder.img_next.setVisibility(View.GONE);
				holder.button_Info.setVisibility(View.GONE);
				break;
			}

			// Video rows show only the title. Music rows show "artist - album", so both empty
			// gives " - ". Art loads from the album-art URL with the class icon as placeholder and
			// error image.
			if (_value.getItemClass() == 8 || _value.getItemClass() == 9) {
				if (_value.getItemClass() == 9) { // 비디오
					mHolder._title.setText(strTitle);
					mHolder._artist.setText("");

					String imgURrl = _value.getAlbumArt();

					if (imgURrl == null || imgURrl.length() < 0) {
						mHolder._albumart.setImageResource(R.drawable.queue_icon_video);
					} else {
						if (imgURrl.trim().length() == 0) {
							mHolder._albumart.setImageResource(R.drawable.queue_icon_video);
						} else {
							Picasso.with(mContext).load(imgURrl).error(R.drawable.queue_icon_video).placeholder(R.drawable.queue_icon_video).into(mHolder._albumart);
						}

					}

					mHolder.textTrackNumber.setVisibility(View.GONE);
				} else {
					mHolder._title.setText(strTitle);
					mHolder._artist.setText(strArtist + " - " + strAlbum);

					String imgURrl = _value.getAlbumArt();

					if (imgURrl == null || imgURrl.length() < 0) {
						mHolder._albumart.setImageResource(R.drawable.queue_icon_music);
					} else {
						if (imgURrl.trim().length() == 0) {
							mHolder._albumart.setImageResource(R.drawable.queue_icon_music);
						} else {
							Picasso.with(mContext).load(imgURrl).error(R.drawable.queue_icon_music).placeholder(R.drawable.queue_icon_music).into(mHolder._albumart);
						}

					}

					mHolder.textTrackNumber.setVisibility(View.GONE);
					// The track number is shown only when sortOption is 2. Otherwise it stays
					// hidden as set above.
					if (sortOption == 2) {
						mHolder.textTrackNumber.setVisibility(View.VISIBLE);
						mHolder.textTrackNumber.setText("" + _value.getOriginalTrackNumber());
					}
				}

				// In add mode every media row shows the unchecked icon, switched to checked when
				// the selection store is non-empty and holds true at this position. The drag
				// handle and info button are hidden.
				if (bAddMode == true) {
					mHolder.DelBtn.setBackgroundResource(R.drawable.icon_check_list_off);
					mHolder.DelBtn.setVisibility(View.VISIBLE);
					mHolder.DragBtn.setVisibility(View.GONE);
					mHolder.button_Info.setVisibility(View.GONE);
					SelectedItemDataManagerBrowser manager = SelectedItemDataManagerBrowser.getInstance();
					if (!manager.isEmpty()) {
						if (manager.valueAt(position)) {
							mHolder.DelBtn.setBackgroundResource(R.drawable.icon_check_list);
						}
					}

				} else {
					mHolder.DelBtn.setVisibility(View.GONE);
					mHolder.DragBtn.setVisibility(View.GONE);
					mHolder.button_Info.setVisibility(View.GONE);
					convertView.setBackgroundResource(R.drawable.normal_cell_bg_trans);
				}
				mHolder._title.setTypeface(MainActivity.SYSTEM_FONT);
				mHolder._artist.setTypeface(MainActivity.SYSTEM_FONT);

			} else {
				holder.txt_servername.setTypeface(MainActivity.SYSTEM_FONT);
				// An item count of 0 shows the bare title. Any other value adds it in brackets, so
				// a count of -1 shows "Title [0] ".
				if (_value.getItemCnt() == 0) {
					holder.txt_servername.setText(strTitle);
				} else {
					holder.txt_servername.setText(strTitle + " [" + nItemCnt + "] ");
				}
				// The info button carries its row's item as tag, and onInfoClickListener forwards
				// that tag.
				holder.button_Info.setTag(_value);
				holder.button_Info.setOnClickListener(onInfoClickListener);
			}
			return convertView;
		}

		private ArrayList<ContentItem> arraylist;

		/**
		 * Lowercases the query with the default locale and rebuilds the live list from the
		 * snapshot: all items for an empty query, or items whose lowercased title contains it. For
		 * example, "ab" keeps "Abba". Every title must be non-null for the match.
		 */
		public void filter(String chartext) {
			String charText = chartext;

			charText = charText.toLowerCase(Locale.getDefault());
			// Only the first filter after an unfiltered state copies the live list into the
			// snapshot, so narrowing the query always searches the full set rather than the
			// previous result.
			if (!bFilter) {
				arraylist.clear();
				arraylist.addAll(original);
			}
			// Clearing original empties the fragment's list field that this adapter wraps, so the
			// fragment's own list holds only the matching items until the filter is cleared.
			original.clear();
			if (charText.length() == 0) {
				original.addAll(arraylist);
				setBooleanFilter(false);

			} else {
				setBooleanFilter(true);
				for (ContentItem items : arraylist) {
					if (items.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
						original.add(items);
					}
				}
			}
			notifyDataSetChanged();
		}

	}
}
