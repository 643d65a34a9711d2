/*
 * Lists the contents of one media-server container and lets the user open child containers, play
 * items, or add checked items to the play queue or a playlist. onCreate starts BrowsingAsyncTask,
 * which requests pages of 100 through McntJniController.browse and forwards each item to
 * mBrowserLocalFolderHandler. That handler appends the item to mItems, mIndexItems and arrOriginal
 * and refreshes the adapter. When paging ends, the handler sorts the displayed list through
 * SortOption and updates the empty-list and search views. bSortMode picks which list view and list
 * are shown, and add mode mirrors the checked rows into the SelectedItemDataManagerBrowser
 * singleton.
 */
package com.ixvetor.browser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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
import android.view.View.OnClickListener;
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
import com.ixvetor.fragment.BaseContainerFragment;
import com.ixvetor.player.UIEvent;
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
 * Each instance is one level of the browse tree. Tapping a container builds a new instance from
 * the tapped row's title, id and content UDN plus this level's server name. It then hands that
 * instance to the parent BaseContainerFragment's replaceFragment with true.
 */
public class BrowserBrowseContentserver extends Fragment {

	public static final String TAG = "BrowserLocalFolderAllSong";
	/**
	 * Activity context used by the adapter to inflate rows and by Picasso to load images. It is
	 * set in onCreate before the adapter is built, because the adapter creates its LayoutInflater
	 * from it at construction.
	 */
	private Context mContext = null;

	/** Listviewitems **/
	private ArrayList<ContentItem> mItems = null;
	/**
	 * List behind mIndexListView in sort mode. Each item delivered by the browse task is added to
	 * mItems, this list and arrOriginal, so all three start with the same objects in the same
	 * order. Sort callbacks replace this list and mItems with their results, and
	 * BrowsingAsyncSortTask reorders this one in place.
	 */
	private ArrayList<ContentItem> mIndexItems = null;
	/**
	 * Items in delivery order. Under any sort option other than 2 and 5, several things use this
	 * list: the empty-list, search and add-button checks, the binding in getRefreshList, and the
	 * play queue built from taps on class 7, 8 or 9 items.
	 */
	private ArrayList<ContentItem> arrOriginal = null;
	/**
	 * Last page returned by McntJniController.browse; after onCreate it is written and read only
	 * on the background thread of the browse task.
	 */
	private BrowseList				arrBrowseList = null;
	/**
	 * Counts connection checks that failed on container taps. A success resets it to 0, and the
	 * second failure in a row shows the no-response dialog and resets it.
	 */
	private int isConnectionFailed = 0;
 
	/** Draw Layout **/
	private Button mBtnNaviLeft;
	/**
	 * mBtnNaviRight1 is the sort toggle and is made visible only by getFirstStart when bSortMode
	 * is set. mBtnNaviRight2 opens add mode and is shown while any loaded item has class 8 or 9.
	 */
	private Button mBtnNaviRight1;
	private Button mBtnNaviRight2 = null;
	private TextView mTxtNaviTitle = null;

	/**
	 * Both list views get the same adapter and click listener in onCreateView, and only one is
	 * visible at a time: this one when bSortMode is false.
	 */
	private DragSortListView mListView = null;
	/**
	 * Visible in sort mode; BrowsingAsyncSortTask and the sort callbacks bind it to an adapter
	 * over mIndexItems.
	 */
	private IndexableListView mIndexListView = null;

	/** BrowserListAdapter **/
	private BrowserBrowseContentserverAdapter adapterBrowseContents = null;

	/** OPTION MENU **/
	public static final int OPTION_MENU = 0xaa00;

	/** GoButton View **/
	private View	mBtnEditModeSelectAll;
	/**
	 * The Add button of the edit bar. It starts disabled and is enabled only when a tap leaves at
	 * least one row checked or select-all turns rows on. Each setEnabled is followed by
	 * getEnabledMode so the label color matches.
	 */
	private View	mBtnEditModeADD = null;
	private TextView mBtnEditModeAdd_txt = null;
	/**
	 * Edit bar holding select-all and Add; getAddMode shows it in add mode and hides it otherwise.
	 */
	private LinearLayout mLayoutTopEditMode = null;

	/** Handler **/
	public static Handler mBrowserLocalFolderHandler = null;
	
	/** Thread **/
	private BrowsingAsyncTask asyncBrowsing = null;
	/**
	 * Task started by the sort button that re-sorts mIndexItems and rebinds the visible list.
	 */
	private BrowsingAsyncSortTask asyncBrowsingRefresh = null;
	/** Arguments **/
	private String id = "";
	private String sort	= "";
	/**
	 * Title shown in the navigation bar, from the titlename argument.
	 */
	private String strTitle = "";
	/**
	 * Server name passed on to every child level and stored in bookmarks made from the info menu.
	 */
	private String strServerName = "";
	/**
	 * Device UDN from the deviceudn argument. It is checked with McntJniController.isConnection
	 * before a child opens, stamped on each fetched item as its content UDN, and saved with
	 * bookmarks.
	 */
	private String udn = "";
	
	public static final int REFRESH	= 0xaa01;
	
	/**
	 * Set when add mode is entered through the queue choice of the add dialog. The Add button then
	 * sends the checked items to the queue manager instead of to selectPlaylistName, and clears
	 * this flag.
	 */
	private boolean bQueuePlaylistAddMode = false;
	private boolean bAddModeState = false;
	
	/** Add Mode Control **/
	public static boolean bAddMode = false;
	/**
	 * Mirrors valueAt(0) of the selection manager after the last select-all tap and drives the
	 * select-all button's selected state.
	 */
	private boolean	bSelectedAll = false;
	/**
	 * Root view inflated in onCreateView; every view field is looked up under it.
	 */
	private ViewGroup mViewGroup = null;
	
	/** LAYOUT NO LIST **/
	private FrameLayout mLayoutNoList = null;
	
	/** progress control **/
	private FrameLayout mProgressLoading;
	/**
	 * Read by getProgress: true hides the loading spinner, false shows it. Delivered items, the
	 * end of paging and cancels set it true; after onCreate, only the sort task's onPreExecute
	 * sets it false.
	 */
	private boolean bProgressDisable = false;
	private boolean bAsyncPause = false;
	/**
	 * True when the list that the current sort option and mode read is empty, or when a NULL
	 * message arrives. getNoItemList only ever shows the no-list layout from it, while getItemList
	 * also hides it.
	 */
	private boolean bNull = false;
	/**
	 * From the sortmode argument and flipped by the sort button; it picks mIndexListView and
	 * mIndexItems over mListView and mItems throughout.
	 */
	private boolean bSortMode = false;
	/**
	 * From the start argument; when set, the back button also sends a message to
	 * Browser.mBrowserHandler before going back.
	 */
	private boolean bFirstStart = false;
	/**
	 * The browse loop requests pages only while this is true and otherwise sleeps in one-second
	 * steps. It is false from onCreate until onCreateView, so the task started in onCreate waits
	 * for the view. VIEWHIDDEN and container taps set it false again.
	 */
	private boolean bViewShow = false;
	/**
	 * Server total reported by the last page fetched; it stays 0 until the first page returns.
	 */
	private int nBrowserTotalCount = 0;
	/**
	 * Number of items forwarded to the handler so far, counted on the UI thread; a new
	 * BrowsingAsyncTask starts its requests at this offset.
	 */
	private int nBrowserCur = 0;
	
	/** MainActivity message control **/
	public static Handler mMainHandler = null;
	
    /**
     * Message code that makes the handler mark the list empty and update the no-list layout.
     */
    public static final int NULL				= 3;
    /**
     * Message code for mMainHandler that rebinds or re-sorts the shown list through
     * getRefreshList.
     */
    public static final int NOTIFICATIONREFRESH = 0xaa33;

    /** search menu control **/
	private FrameLayout mLayoutSearch = null;
	private EditText mEditSearch = null;
	private Button mBtnEditSearchCancel = null;
	private InputMethodManager	imm = null;
	/**
	 * Playlist chosen in the existing or new playlist dialog; it is reset to null when the
	 * existing-playlist dialog opens. Outside queue mode, the Add button adds checked items to it
	 * only when it is not null.
	 */
	private String selectPlaylistName = null;
	/**
	 * Update Util
	 */
	public static final int CLEAR_BROWSING		= 0x33;
	public static final int VIEWSHOW			= 0x32;
	public static final int VIEWHIDDEN			= 0x22;
	
	/**
	 * Orders items by title with a Collator for the default locale, so titles follow that locale's
	 * collation rules rather than raw char codes; BrowsingAsyncSortTask sorts mIndexItems with it.
	 */
	private static final Comparator<ContentItem> myComparator = new Comparator<ContentItem>() {
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(ContentItem object1, ContentItem object2) {
			return collator.compare(object1.getTitle(), object2.getTitle());
		}
	};
	
	/**
	 * Resets every field, including the static bAddMode shared by all instances, so nothing
	 * carries over from an earlier level, then reads the arguments and starts paging. The browse
	 * task starts here, before any view exists, and waits because bViewShow stays false until
	 * onCreateView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		nBrowserTotalCount = 0;
		nBrowserCur = 0;
		isConnectionFailed = 0;
		strTitle = "";
		bViewShow = false;
		strServerName = "";
		id = "";
		udn = "";
		sort = null;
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
		mContext = getActivity();
		mItems = new ArrayList<ContentItem>();
		mIndexItems = new ArrayList<ContentItem>();
		arrOriginal = new ArrayList<ContentItem>();
		arrBrowseList = new BrowseList();
		// The first adapter wraps mItems itself, so the handler's appends to mItems show up after
		// notifyDataSetChanged without rebinding.
		adapterBrowseContents = new BrowserBrowseContentserverAdapter(mItems);
		
		// Missing string arguments come back as null and missing booleans as false; with no
		// arguments at all, no browse task is started here.
		Bundle bundle = getArguments();
		if (bundle != null) {
			strTitle = bundle.getString("titlename");
			id = bundle.getString("id");
			sort = bundle.getString("sort");
			udn = bundle.getString("deviceudn");
			bSortMode = bundle.getBoolean("sortmode");
			strServerName = bundle.getString("servername");
			bFirstStart = bundle.getBoolean("start");
			// Starts BrowsingAsyncTask for the id argument at offset nBrowserCur, which is 0 at
			// this point.
			showList(bundle.getString("titlename"), bundle.getString("id"),bundle.getString("sort"));
		}
	}

	/**
	 * The browse task's progress callbacks run on the UI thread after this method returns. So
	 * mBrowserLocalFolderHandler is in place before any item is delivered, even though bViewShow
	 * turns true first.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		MainActivity.BROWSERCONTENTNONULL	= true;
		// Lets the browse loop, which may already be sleeping since onCreate, start requesting
		// pages.
		bViewShow = true;
		mViewGroup = (ViewGroup) inflater.inflate(
				R.layout.browserlocalallserverallsong, container, false);
		
		// 레이아웃 참조잡기
		mBtnNaviLeft = (Button) mViewGroup.findViewById(R.id.btn_left_navibar);
		mBtnNaviRight1 = (Button) mViewGroup
				.findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 = (Button) mViewGroup
				.findViewById(R.id.btn_right2_navibar);
		mTxtNaviTitle = (TextView) mViewGroup
				.findViewById(R.id.txt_center_navibar);
		mListView = (DragSortListView) mViewGroup
				.findViewById(android.R.id.list);
		mIndexListView = (IndexableListView) mViewGroup
				.findViewById(R.id.section_list_view);
		mBtnEditModeSelectAll = mViewGroup
				.findViewById(R.id.btn_browser_selectall);
		mBtnEditModeADD = mViewGroup.findViewById(R.id.btn_browser_add);
		mBtnEditModeAdd_txt = (TextView) mViewGroup.findViewById(R.id.btn_browser_add_txt);
		mLayoutTopEditMode = (LinearLayout) mViewGroup.findViewById(R.id.linearLayout2);
		mProgressLoading = (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);
		mLayoutNoList = (FrameLayout) mViewGroup.findViewById(R.id.layout_no_list);
		mLayoutSearch = (FrameLayout) mViewGroup.findViewById(R.id.layout_search);
		mEditSearch = (EditText) mViewGroup.findViewById(R.id.edit_search_query);
		mBtnEditSearchCancel = (Button) mViewGroup.findViewById(R.id.btn_searchcancel);
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Both list views share one adapter instance and one click listener; the listener and the
		// Add and select-all handlers use bSortMode to decide which view's checks to read.
		mListView.setOnItemClickListener(onItemClickListener);
		mListView.setAdapter(adapterBrowseContents);
		mIndexListView.setOnItemClickListener(onItemClickListener);
		mIndexListView.setAdapter(adapterBrowseContents);
		mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
		mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_listadd);
		mBtnNaviRight1.setBackgroundResource(R.drawable.selector_topnavi_btn_sort);
		mBtnNaviRight1.setText(R.string.sort);
		mTxtNaviTitle.setText(strTitle);
		mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);
		// Both right buttons start hidden. getFirstStart shows the sort button in sort mode, and
		// the item handler or getAddShow shows the add button.
		mBtnNaviRight1.setVisibility(View.GONE);
		mBtnNaviRight2.setVisibility(View.GONE);
		mBtnNaviLeft.setOnClickListener(onNaviLeftClickListener);
		mBtnNaviRight2.setOnClickListener(onRight2ClickListener);
		mBtnNaviRight1.setOnClickListener(onRight1ClickListener);
		mBtnEditModeSelectAll.setOnClickListener(onSelectAllClickListener);
		mBtnEditModeADD.setOnClickListener(onAddClickListener);
		hideSoftInputFromWindow();
		// The Add button stays disabled until a row is checked; getEnabledMode recolors its label
		// to match.
		mBtnEditModeADD.setEnabled(false);
		getEnabledMode();
		// Shows only the list view for the current mode; BrowsingAsyncSortTask swaps them the same
		// way after a sort toggle.
		if(bSortMode) {
			mBtnNaviRight1.setSelected(bSortMode);
			mListView.setVisibility(View.GONE);
			mIndexListView.setVisibility(View.VISIBLE);
		}else {
			mBtnNaviRight1.setSelected(bSortMode);
			mListView.setVisibility(View.VISIBLE);
			mIndexListView.setVisibility(View.GONE);
		}
		mIndexListView.setFastScrollEnabled(false);
		
		// Static and reassigned on each onCreateView, so it belongs to the instance that last
		// created its view. OPTION_MENU carries the row item from an info button, and
		// NOTIFICATIONREFRESH rebinds the list.
		mMainHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case OPTION_MENU: {
					ContentItem cellPosition = (ContentItem) msg.obj;
					showSelectMenu(cellPosition);
				}
					break;
				case NOTIFICATIONREFRESH: {
					if (getActivity() != null && adapterBrowseContents != null) {
						getRefreshList();
					}
				}
					break;
				}
			};
		};
		
		// Also static and reassigned per view; every BrowsingAsyncTask posts through this field,
		// and each tap that opens a child cancels the running task first. what 1 carries one item,
		// what 0 marks the end of paging, NULL marks an empty result, and the other codes control
		// the task.
		mBrowserLocalFolderHandler = new Handler() {

			public void handleMessage(Message msg) {

				if (msg.what == 1) {

					if (msg.obj != null) {

						// The same object goes into all three lists, and setLocalMode(0) is set on
						// it before any row shows it.
						ContentItem info = (ContentItem) msg.obj;
						info.setLocalMode(0);
						mItems.add(info);
						mIndexItems.add(info);
						arrOriginal.add(info);
						if (info.getItemClass() == 8 || info.getItemClass() == 9) {
							bAddModeState = true; 
						}
						// Refreshes the adapter over whichever list it wraps; for the first
						// adapter that is mItems, so the new row shows at once.
						adapterBrowseContents.notifyDataSetChanged();
						getFastScroll();
						// Any delivered item hides the loading spinner.
						bProgressDisable = true;
						getProgress();
						// The add button is shown as soon as the visible list holds any class 8 or
						// 9 item. The early return leaves it visible and skips the GONE below.
						if (bSortMode) {
							for (int i = 0; i < mIndexItems.size(); i++) {
								if (mIndexItems.get(i).getItemClass() == 8 || mIndexItems.get(i).getItemClass() == 9) {
									mBtnNaviRight2
											.setVisibility(Button.VISIBLE);
									return;
								}
							}
						} else {
							for (int i = 0; i < mItems.size(); i++) {
								if (mItems.get(i).getItemClass() == 8 || mItems.get(i).getItemClass() == 9) {
									mBtnNaviRight2.setVisibility(Button.VISIBLE);
									return;
								}
							}
						}
						// Reached only when no item of class 8 or 9 was found in the visible list.
						mBtnNaviRight2.setVisibility(Button.GONE);
					}
				} else if (msg.what == 0) {
					if (adapterBrowseContents != null) {
						adapterBrowseContents.notifyDataSetChanged();
					}
					if(getActivity() != null) {
						if (bSortMode) {
							// Paging has ended, so the displayed list is sorted by
							// MainActivity.nBrowseSortOption. The callback replaces mIndexItems
							// with the returned list and binds a new adapter, so later appends,
							// taps and searches use that list. arrOriginal keeps delivery order.
							SortOption.getSortArrayList(new SortOption.ResponseSortOptionArrayListCallback() {
								@Override
								public void onResponse(ArrayList<ContentItem> res) {
									mIndexItems = res;
									adapterBrowseContents = new BrowserBrowseContentserverAdapter(mIndexItems);
									mIndexListView.setAdapter(adapterBrowseContents);
								}
							}, MainActivity.nBrowseSortOption, mIndexItems);
						} else {
							SortOption.getSortArrayList(new SortOption.ResponseSortOptionArrayListCallback() {
								@Override
								public void onResponse(ArrayList<ContentItem> res) {
									mItems = res;
									adapterBrowseContents = new BrowserBrowseContentserverAdapter(mItems);
									mListView.setAdapter(adapterBrowseContents);
								}
							}, MainActivity.nBrowseSortOption, mItems);
						}
					}
					// After the sort request, the spinner is hidden, the no-list layout is updated
					// and the search bar may be shown.
					bProgressDisable = true;
					getProgress();
					getItemList();
					getSearchMode();
				}else if(msg.what == NULL) {
					bNull = true;
					getItemList();
				}else if(msg.what == VIEWHIDDEN) {
					if (asyncBrowsing != null	&&	asyncBrowsing.getStatus() == AsyncTask.Status.RUNNING) {
						asyncBrowsing.onCancelAsync();
						asyncBrowsing.cancel(true);
					}
					bViewShow = false;
				}else if(msg.what == VIEWSHOW) {
					// Resumes paging from nBrowserCur. Example: with a total of 250 and 130 items
					// delivered when hidden, the new task starts with nRequestCur 130 and requests
					// offsets 130 and 230, reaching 250.
					getShowListCheck();
				}else if(msg.what == CLEAR_BROWSING) {
					clearBrowsing();
				}
			}
		};
		// Brings the fresh views in line with state that outlives view recreation, such as
		// bAddMode, bSortMode and the loaded lists. getShowListCheck may restart paging when the
		// view returns after a hide.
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
	/**
	 * Hides the soft keyboard. The cancel button's window token identifies this fragment's window,
	 * which is all hideSoftInputFromWindow needs.
	 */
	public void hideSoftInputFromWindow() {
		imm.hideSoftInputFromWindow(mBtnEditSearchCancel.getWindowToken(), 0);
	}
	/**
	 * Recolors the Add label from the enabled state of the Add button: its color state list when
	 * enabled, gray 180,180,180 otherwise. It goes through runOnUiThread and does nothing once
	 * detached.
	 */
	public void getEnabledMode() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mBtnEditModeADD.isEnabled()) {
						mBtnEditModeAdd_txt.setTextColor(mBtnEditModeAdd_txt.getResources().getColorStateList(R.drawable.drawable_click_editmenu_fontcolor));
					} else {
						mBtnEditModeAdd_txt.setTextColor(Color.rgb(180, 180,
								180));
					}
				};
			});
		}
	}
	
	/**
	 * Rebinds after an outside change. Under sort options 2 and 5 it re-sorts the shown list
	 * through SortOption and binds the result. Under any other option it binds arrOriginal to
	 * mListView, even in sort mode.
	 */
	public void getRefreshList() {
		if (getActivity() != null) {
			switch (MainActivity.nBrowseSortOption) {
			default: {
				adapterBrowseContents = new BrowserBrowseContentserverAdapter(
						arrOriginal);
				mListView.setAdapter(adapterBrowseContents);
			}
				break;
			case 2:
			case 5:
				if (bSortMode) {
					SortOption.getSortArrayList(
							new SortOption.ResponseSortOptionArrayListCallback() {
								@Override
								public void onResponse(ArrayList<ContentItem> res) {
									mIndexItems = res;
									adapterBrowseContents = new BrowserBrowseContentserverAdapter(mIndexItems);
									mIndexListView.setAdapter(adapterBrowseContents);
								}
							}, MainActivity.nBrowseSortOption, mIndexItems);
				} else {
					SortOption.getSortArrayList(
							new SortOption.ResponseSortOptionArrayListCallback() {
								@Override
								public void onResponse(ArrayList<ContentItem> res) {
									mItems = res;
									adapterBrowseContents = new BrowserBrowseContentserverAdapter(mItems);
									mListView.setAdapter(adapterBrowseContents);
								}
							}, MainActivity.nBrowseSortOption, mItems);
				}
				break;
			}
		}
	}
	
	/**
	 * Shows the search bar once the list the current option reads is non-empty; it never hides it.
	 * It then attaches the text watcher and the cancel-button handler to the search field.
	 */
	public void getSearchMode() {
		if (getActivity() != null) {
			switch (MainActivity.nBrowseSortOption) {
			default: {
				if (arrOriginal != null && arrOriginal.size() > 0) {
					mLayoutSearch.setVisibility(View.VISIBLE);
				}
			}
				break;
			case 2:
			case 5:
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
			}
			mEditSearch.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// An emptied field restores the full list and hides the keyboard. Otherwise
					// the lowercased query narrows the list and the cancel button appears.
					if (getActivity() != null) {
						if (mEditSearch.length() == 0) {
							adapterBrowseContents.filter("");
							hideSoftInputFromWindow();
						} else {
							String text = mEditSearch.getText().toString()
									.toLowerCase(Locale.getDefault());
							adapterBrowseContents.filter(text);
							if (text == null || text.length() == 0) {
								mBtnEditSearchCancel.setVisibility(View.GONE);
								imm.hideSoftInputFromWindow(mEditSearch.getWindowToken(), 0);
							}else {
								mBtnEditSearchCancel.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			});
			// Clearing the text fires afterTextChanged with an empty field, which restores the
			// unfiltered list.
			mBtnEditSearchCancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//초기화
					mEditSearch.getText().clear();
					imm.hideSoftInputFromWindow(mBtnEditSearchCancel.getWindowToken(), 0);
				}
			});
		}
	}
	
	/**
	 * Called on view creation and after each delivered item. In every branch that reaches
	 * mListView, fast scroll ends up off; mIndexListView's fast scroll is turned off once in
	 * onCreateView.
	 */
	public void getFastScroll() {
		if (getActivity() != null) {
			switch (MainActivity.nBrowseSortOption) {
			default: {
				if (arrOriginal != null && (adapterBrowseContents != null || adapterBrowseContents.getCount() != 0)) {
					if (adapterBrowseContents.getCount() >= 40) {
						mListView.setFastScrollEnabled(false);
					}else {
						mListView.setFastScrollEnabled(false);
					}
				}
			}
			break;
			case 2:
			case 5:
				if(bSortMode) {
					if (mIndexListView == null) {
					}
				}else {
					if (mListView != null && (adapterBrowseContents != null || adapterBrowseContents.getCount() != 0)) {
						if (adapterBrowseContents.getCount() >= 40) {
							mListView.setFastScrollEnabled(false);
						}else {
							mListView.setFastScrollEnabled(false);
						}
					}
				}
				break;
			}	
		}
	}
	/**
	 * Resumes paging when the view shows again, starting at nBrowserCur. A task starts only when
	 * fewer items were fetched than the server reported. With 0 and 0, before the first page is
	 * counted, nothing starts, which keeps the task from onCreate from being doubled. Nor does one
	 * start beside a running, uncancelled task: nBrowserCur counts only delivered items, so it lags
	 * that task.
	 */
	public void getShowListCheck() { 
		if(nBrowserCur == nBrowserTotalCount) {
		}else if(nBrowserCur < nBrowserTotalCount && (asyncBrowsing == null || asyncBrowsing.asyncCancel
				|| asyncBrowsing.getStatus() != AsyncTask.Status.RUNNING)){
			bViewShow = true;
			bProgressDisable = true;
			// Passes true as the task parameter; doInBackground does not read its arguments.
			asyncBrowsing = new BrowsingAsyncTask();	//show list
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				asyncBrowsing.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
			}else {
				asyncBrowsing.execute(true);
			}
		}
	}
	
	/**
	 * Reapplies the spinner, add button, add mode, empty layout and sort button state without
	 * touching the list views or the search bar.
	 */
	public void getBrowserContentsStart() {
		getProgress();
		getAddShow();
		getAddMode();
		getNoItemList();
		getFirstStart();
	}

	public void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);
	}
	
	/**
	 * Shows the sort button and rebinds its listener only in sort mode; it never hides it, which
	 * onCreateView does first.
	 */
	public void getFirstStart() {
		if(bSortMode) {
			mBtnNaviRight1.setVisibility(View.VISIBLE);
			mBtnNaviRight1.setOnClickListener(onRight1ClickListener);
		}
	}
	
	/**
	 * Sets bNull and the no-list layout from the list the current option and mode read:
	 * arrOriginal under options other than 2 and 5, else mIndexItems or mItems.
	 */
	public void getItemList() {
		switch (MainActivity.nBrowseSortOption) {
		default:
		{
			if (arrOriginal.size() == 0) {
				bNull = true; 
				bNull = true;
				mLayoutNoList.setVisibility(View.VISIBLE);
			} else {
				bNull = false;
				mLayoutNoList.setVisibility(View.GONE);
			}
		}
			break;
		case 2:
		case 5:
		{
			if(bSortMode) {
				if (mIndexItems.size() == 0) {
					bNull = true;
					mLayoutNoList.setVisibility(View.VISIBLE);
				}else {
					bNull = false;
					mLayoutNoList.setVisibility(View.GONE);
				}
			}else {
				if (mItems.size() == 0) {
					bNull = true;
					mLayoutNoList.setVisibility(View.VISIBLE);	
				}else {
					bNull = false;
					mLayoutNoList.setVisibility(View.GONE);
				}
			}
		}
			break;
		}
	}
	
	/**
	 * Shows the no-list layout if bNull is set, and never hides it; getItemList handles both
	 * directions.
	 */
	public void getNoItemList() {
		if(bNull) {
			mLayoutNoList.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Applies bProgressDisable to the spinner through runOnUiThread, which runs at once when
	 * already on the UI thread. While detached, the call does nothing.
	 */
	public void getProgress() {
		if(getActivity() != null) {
			if(bProgressDisable) {
				if(mProgressLoading != null) {
					getActivity().runOnUiThread(new Runnable() {
					@Override
						public void run() {
							mProgressLoading.setVisibility(View.GONE);
						}
					});
				}
			}else {
				if(mProgressLoading != null) {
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
	/**
	 * Shows mBtnNaviRight2 if the list the current option and mode read holds any class 8 or 9
	 * item, and hides it when items exist but none match. On an empty list it disables Add and
	 * leaves the button's visibility alone. Example: classes 1, 8, 3 give GONE and then VISIBLE,
	 * and the loop breaks.
	 */
	public void getAddShow() {
		switch (MainActivity.nBrowseSortOption) {
		default:
		{
			if (arrOriginal != null && arrOriginal.size() != 0) {
				for (int i = 0; i < arrOriginal.size(); i++) {
					ContentItem itemcheck = new ContentItem(arrOriginal.get(i));
					if (itemcheck.getItemClass() == 8 || itemcheck.getItemClass() == 9) {
						mBtnNaviRight2.setVisibility(Button.VISIBLE);
						break;
					} else {
						mBtnNaviRight2.setVisibility(Button.GONE);
					}
				}
			} else {
				mBtnEditModeADD.setEnabled(false);
				getEnabledMode();
			}
		}
			break;
		case 2:
		case 5:
		{
			if(bSortMode) {
				if (mIndexItems != null && mIndexItems.size() != 0) {
					for (int i = 0; i < mIndexItems.size(); i++) {
						ContentItem itemcheck = new ContentItem(
								mIndexItems.get(i));
						if (itemcheck.getItemClass() == 8 || itemcheck.getItemClass() == 9) {
							mBtnNaviRight2.setVisibility(Button.VISIBLE);
							break;
						} else {
							mBtnNaviRight2.setVisibility(Button.GONE);
						}
					}
				} else {
					mBtnEditModeADD.setEnabled(false);
					getEnabledMode();
				}
			}else {
				if (mItems != null && mItems.size() != 0) {
					for (int i = 0; i < mItems.size(); i++) {
						ContentItem itemcheck = new ContentItem(
								mItems.get(i));
						if (itemcheck.getItemClass() == 8 || itemcheck.getItemClass() == 9) {
							mBtnNaviRight2.setVisibility(Button.VISIBLE);
							break;
						} else {
							mBtnNaviRight2.setVisibility(Button.GONE);
						}
					}
				}else {
					mBtnEditModeADD.setEnabled(false);
					getEnabledMode();
				}
			}
		}
			break;
		}
	}
	
	/**
	 * Applies bAddMode to the list in use. Entering turns on multiple choice and shows the edit
	 * bar. Leaving clears choices, unchecks positions 0 to childCount-1, disables Add and empties
	 * the shared selection manager.
	 */
	public void getAddMode() {
		if(bAddMode) {
			mBtnNaviRight2.setSelected(bAddMode);
			mBtnEditModeSelectAll.setSelected(bSelectedAll);
			if(bSortMode) {
				mIndexListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			}else {
				mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			}
			mLayoutTopEditMode.setVisibility(View.VISIBLE);
		}else {
			mLayoutTopEditMode.setVisibility(View.GONE);
			mBtnEditModeSelectAll.setSelected(bSelectedAll);
			mBtnNaviRight2.setSelected(bAddMode);
			if(bSortMode) {
				mIndexListView.clearChoices();
				 for(int i = 0; i < mIndexListView.getChildCount(); i++) {
					 mIndexListView.setItemChecked(i, false);
				 }
				 // The switch to CHOICE_MODE_NONE is posted, so it runs after this method,
				 // including the adapter refresh below, has finished.
				 mIndexListView.post(new Runnable() {
					 @Override
					public void run() {
						 mIndexListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
					}
				});
			}else {
				 mListView.clearChoices();
				 for(int i = 0; i < mListView.getChildCount(); i++) {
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
			// Resets the singleton selection, which getView reads for check marks, before the rows
			// redraw.
			SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
			SelectedItemDataManagerBrowser.getInstance().removeAllData();
			if(adapterBrowseContents != null)
				adapterBrowseContents.notifyDataSetChanged();
		}
	}
	/**
	 * Toggles bAddMode and reapplies it through getAddMode. Callers that want add mode on set
	 * bAddMode false first; for example, the queue choice sets false so the toggle leaves it true.
	 * The Add button calls it while add mode is on, so add mode ends off.
	 */
	public void setAddMode() {
		bAddMode = !bAddMode;
		if (bAddMode) {
			getAddMode();
			if(adapterBrowseContents != null)
				adapterBrowseContents.notifyDataSetChanged();
		}else {
			getAddMode();
			if(adapterBrowseContents != null)
				adapterBrowseContents.notifyDataSetChanged();
		}
	}
	
	/**
	 * Stops a running browse task. onCancelAsync first marks it so queued items are dropped and
	 * the loop ends. cancel(true) then interrupts a sleep and keeps onPostExecute from sending the
	 * end-of-paging message.
	 */
	public void clearBrowsing() {
		if(	asyncBrowsing != null && asyncBrowsing.getStatus() == AsyncTask.Status.RUNNING) {
			asyncBrowsing.onCancelAsync();
			asyncBrowsing.cancel(true);
		}
	}
	
	// Navi Button Click Event
	private View.OnClickListener onNaviLeftClickListener = new View.OnClickListener() {
		// Back: stops paging and notifies the Browser handler when this level was opened with
		// start set. It then hides the keyboard and asks MainActivity to go back one fragment.
		@Override
		public void onClick(View v) {
			if(	asyncBrowsing != null && asyncBrowsing
					.getStatus() == AsyncTask.Status.RUNNING) {
				asyncBrowsing.onCancelAsync();
				asyncBrowsing.cancel(true);
			}
			if(bFirstStart) {
				Browser.mBrowserHandler.sendEmptyMessage(6657);
			}
			hideSoftInputFromWindow();
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
		}
	};
	
	/**
	 * Add: collects the checked positions of the visible list, reads their items from the adapter
	 * and keeps only classes 8 and 9. It sends them to the queue manager or to the chosen
	 * playlist, and both paths then clear the checks and leave add mode.
	 */
	private View.OnClickListener onAddClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			ArrayList<ContentItem> arrSelectedItem = new ArrayList<ContentItem>();
			ArrayList<ContentItem> arrUser = new ArrayList<ContentItem>();
			
			SparseBooleanArray sba;
			if(bSortMode) {
				 sba = mIndexListView.getCheckedItemPositions();
			}else {
				 sba = mListView.getCheckedItemPositions();
			}
			// With nothing checked, the tap does nothing and add mode stays on.
			if (sba == null || sba.size() == 0) {

			} else {
				int nDataIdx = 0;
				boolean bSelected = false;
				int idx = 0;
				if (sba.keyAt(idx) == 0) {
					
				} else {
					idx = 0;
				}
				for (; idx < sba.size(); idx++) {
					nDataIdx = sba.keyAt(idx);
					bSelected = sba.valueAt(idx); 
					if(bSelected) {
						// Positions come from the list view, so they index the adapter's current,
						// possibly filtered, list. Entries whose value is false stay in the array
						// after unchecking and are skipped.
						ContentItem userContent = adapterBrowseContents.getItem(nDataIdx);
						arrSelectedItem.add(userContent);
					}
				}
				for (int i = 0; i < arrSelectedItem.size(); i++) {
					if(arrSelectedItem.get(i).getItemClass() == 8 || arrSelectedItem.get(i).getItemClass() == 9) {
						ContentItem userItem =  arrSelectedItem.get(i);
						// Each kept item stores the host part of its URI, taken by strCut, before
						// it is queued or stored.
						userItem.setIpCheckURL(strCut(userItem.getURI(), "http://", ":"));
						arrUser.add(userItem);
					}
				}
				// Queue path: sends the list with what OPTION_MENU to the queue manager's handler.
				// The toast shows the count, which is 0 when only other classes were checked.
				if (bQueuePlaylistAddMode) {
					Message msg = new Message();	// going to Queue
					msg.what = OPTION_MENU;
					msg.obj = arrUser;
					MainActivity.mQueueManager.mQueueManagerHandler
							.sendMessage(msg);
					setToastView(arrUser.size());
					if(bSortMode) {
						mIndexListView.clearChoices();
						for (int i = 0; i < mIndexListView.getChildCount(); i++) {
							mIndexListView.setItemChecked(i, false);
						}
					}else {
						mListView.clearChoices();
						for (int i = 0; i < mListView.getChildCount(); i++) {
							mListView.setItemChecked(i, false);
						}
					}
					SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
					SelectedItemDataManagerBrowser.getInstance().removeAllData();
					mBtnNaviRight2.setSelected(false);
					// bAddMode is on at this point, so the toggle turns add mode off and runs the
					// cleanup in getAddMode.
					setAddMode();
					bQueuePlaylistAddMode = false;
					adapterBrowseContents.notifyDataSetChanged();
				}else {
					// Playlist path: adds only when a playlist was chosen, and shows the toast
					// only if addPlaylistWaitWithName returns true.
					if(selectPlaylistName != null) {
						if(MainActivity.mconnectDB.addPlaylistWaitWithName(selectPlaylistName, arrUser)) {
							setToastView(arrUser.size());
						}
					}	
					if(bSortMode) {
						mIndexListView.clearChoices();
						for (int i = 0; i < mIndexListView.getChildCount(); i++) {
							mIndexListView.setItemChecked(i, false);
						}
					}else {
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
		}
	};
	
	/**
	 * Select all: flips every row between checked and unchecked, using row 0's stored value as the
	 * current state.
	 */
	private OnClickListener onSelectAllClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// With no rows, the Add button is disabled and nothing else happens.
			if (adapterBrowseContents == null	||	adapterBrowseContents.getCount() == 0) {
    			mBtnEditModeADD.setEnabled(false);
    			getEnabledMode();
    			return;
    		}
            	if (bSortMode) {
            		mIndexListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            	}else {
            		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            	}
    			
    			SelectedItemDataManagerBrowser manager = SelectedItemDataManagerBrowser.getInstance();
    			// Add is disabled first and re-enabled only if the flip turned rows on, so a tap
    			// that clears all rows leaves it disabled.
    			mBtnEditModeADD.setEnabled(false);
    			getEnabledMode();
    	        if(manager == null && adapterBrowseContents == null && adapterBrowseContents.getCount() <= 0) {
    	    			return;
    	    		}else {
    	    			manager.initSelectedItemData(adapterBrowseContents.getCount());
    	    		}
    			if (adapterBrowseContents != null) {
    				adapterBrowseContents.notifyDataSetChanged();
    			}
    			
    	    	// inverse value. false => true, true => false
    	    	manager.changeAllValueTo(!manager.valueAt(0));
    	    	// change state
    	    	bSelectedAll = manager.valueAt(0);
    	    	// bSelectedAll follows valueAt(0). Example: with 3 rows and valueAt(0) false after
    	    	// initSelectedItemData, all 3 become true, the button turns selected and Add is
    	    	// enabled.
    	    	mBtnEditModeSelectAll.setSelected(bSelectedAll);
    	    	if(bSelectedAll) {
    	    		mBtnEditModeADD.setEnabled(true);
    	    		getEnabledMode();
    	    	}
    	    	// Checks or unchecks every adapter position on the visible list, so
    	    	// getCheckedItemPositions matches the manager when Add is tapped.
    	    	for (int i = 0; i < adapterBrowseContents.getCount(); i++) {
    	    		if(bSortMode) {
    	    			mIndexListView.setItemChecked(i, manager.valueAt(0));
    	    		}else {
    	    			mListView.setItemChecked(i, manager.valueAt(0));
    	    		}
				}
		}
	};
	
	private View.OnClickListener onRight2ClickListener = new View.OnClickListener() {
		// In add mode this cancels the selection and leaves add mode; otherwise it opens the add
		// dialog, whose choices enter add mode.
		@Override
		public void onClick(View v) {

			if(bAddMode){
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
			}else{
				bQueuePlaylistAddMode = false;
				bSelectedAll = false;
				showPlaylistAdd();
			}
		}
	};
	private View.OnClickListener onRight1ClickListener	= new View.OnClickListener() {
		// Sort toggle: stops paging, flips bSortMode and runs BrowsingAsyncSortTask, which sorts
		// and rebinds before swapping the visible list.
		@Override
		public void onClick(View v) {
			if (asyncBrowsing != null	&&	asyncBrowsing.getStatus() == AsyncTask.Status.RUNNING) {
				asyncBrowsing.onCancelAsync();
				asyncBrowsing.cancel(true);
			}
			bSortMode = !bSortMode;
			mBtnNaviRight1.setSelected(bSortMode);
			asyncBrowsingRefresh = new BrowsingAsyncSortTask();
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				asyncBrowsingRefresh.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
			}else {
				asyncBrowsingRefresh.execute();
			}
		}
	};
	
	public String strCut(String xml, String start, String end){

        String strEnd = "";

        if(xml != null && start != null && end != null)
        {
            int nStart = xml.indexOf(start);
            if (nStart >= 0) {
                nStart += start.length();
            } else {
                nStart = xml.indexOf("://");
                nStart = (nStart >= 0) ? nStart + 3 : 0;
            }
            String strStart = xml.substring(nStart);

            // The host ends at the end marker, or at the first '/' when no marker follows it.
            int nEnd = strStart.indexOf(end);
            if (nEnd < 0) nEnd = strStart.indexOf("/");
            if (nEnd < 0) nEnd = strStart.length();
            strEnd = strStart.substring(0, nEnd);
        }

        return strEnd;
    }
	
	// MyToast
	public void setToastView(int title){

		// Asks the playlist screen to refresh its library if its handler exists, then shows a
		// centered short toast. The toast shows the number callers pass, in quotes, followed by
		// the added_song string.
		if(PlaylistMainViewController.mMainHandler != null)	PlaylistMainViewController.mMainHandler.sendEmptyMessage(PlaylistMainViewController.PAGE_PLAYLIST_DBLIBRARY_REFRESH);
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View customView = inflater.inflate(R.layout.customtoastview, null);
	    TextView text = (TextView) customView.findViewById(R.id.txt_toast);
		text.setText("\""+title+"\" "+ getString(R.string.added_song));
		text.setTypeface(MainActivity.SYSTEM_FONT);
		Toast toast = new Toast(getActivity());

		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(customView);
		toast.show();
	}
	
	private ListView.OnItemClickListener onItemClickListener = new ListView.OnItemClickListener() {
		// Row tap. In add mode it copies the list view's checks into the selection manager and
		// enables Add if any row is checked. Otherwise it opens containers (classes 1 to 5) as a
		// child level, or queues and plays items (classes 7 to 9).
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // select mode - multi selection
            if (bAddMode) {
            	SelectedItemDataManagerBrowser manager = SelectedItemDataManagerBrowser.getInstance();
            	if (manager == null	&&	adapterBrowseContents == null	&&	adapterBrowseContents.getCount() <= 0) {
            		mBtnEditModeADD.setEnabled(false);
            		getEnabledMode();
                	SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
        			SelectedItemDataManagerBrowser.getInstance().removeAllData();
        			if(adapterBrowseContents != null) {
        				adapterBrowseContents.notifyDataSetChanged();
        			}
            		return;
            	} else {
            		// The manager is sized to the adapter's current row count on every tap, then
            		// every entry of the check array is copied in; the row redraw reads these
            		// values for its check mark.
            		manager.initSelectedItemData(adapterBrowseContents.getCount());
            		mBtnEditModeSelectAll.setSelected(false);
            		adapterBrowseContents.notifyDataSetChanged();
            		SparseBooleanArray sba = null;
            		if (bSortMode) {
            			sba = mIndexListView.getCheckedItemPositions();
            		}else {
            			sba = mListView.getCheckedItemPositions();
            		}
            		if (sba != null) {
            			int nDataIndex = -1;
            			boolean bSelected = false;
            			for (int i = 0; i < sba.size(); i++) {
            				nDataIndex = sba.keyAt(i);
            				bSelected = sba.valueAt(i);
            				if(bSelected){
            					manager.setValue(nDataIndex, true);
            				}else {
            					manager.setValue(nDataIndex, false);
            				}
            				
            			}
            			// Add is enabled only if some entry is checked, and the loop returns at
            			// the first one.
            			mBtnEditModeADD.setEnabled(false);
            			getEnabledMode();
            			for(int idx = 0; idx < sba.size(); idx++) {
            				if(sba.valueAt(idx) == true) {
            					mBtnEditModeADD.setEnabled(true);
            					getEnabledMode();
            					return;
            				}
            			}
            		}
            	}
            	// item click => add play queue
            }else {
				switch (MainActivity.nBrowseSortOption) {
				default:
				{
					// The tapped row is read from the adapter, whose list may be filtered.
					ContentItem dataItem = adapterBrowseContents.getItem(position);
					switch (dataItem.getItemClass()) { 
					case 1: 
					case 2: 
					case 3: 
					case 4: 
					case 5: { 
						// Stops paging before opening a child. Otherwise this task would keep
						// posting items into the static handler after the child's onCreateView
						// reassigns it.
						if (asyncBrowsing != null	&&	asyncBrowsing.getStatus() == AsyncTask.Status.RUNNING) {
							asyncBrowsing.onCancelAsync();
							asyncBrowsing.cancel(true);
						}
						bViewShow = false;
						// A return of 0 from isConnection opens the child; any other value counts
						// as a failure, and the second failure in a row shows a dialog whose OK
						// sends BROWSERCONTENTS_CLEAR to MainActivity. Example: fail then fail
						// gives the dialog; fail then success resets the count to 0.
						if(McntJniController.isConnection(udn) == 0) { 
							isConnectionFailed = 0;
							BrowserBrowseContentserver newBrowserBrowse = new BrowserBrowseContentserver(); 
							Bundle args = new Bundle(); 
							args.putString("titlename", dataItem.getTitle()); 
							args.putString("id", dataItem.getId()); 
							args.putString("sort", "");
							args.putString("servername", strServerName); 
							// The child checks its connection with this UDN, which the browse task
							// set from this level's udn.
							args.putString("deviceudn", dataItem.getContentUdn());
							// No sortmode or start is put here, so the child reads false for both.
							newBrowserBrowse.setArguments(args); 
							((BaseContainerFragment) getParentFragment()).replaceFragment(newBrowserBrowse, true); 
							} else { 
								isConnectionFailed++;
								if (isConnectionFailed >= 2) {
									if(	asyncBrowsing != null && asyncBrowsing.getStatus() == AsyncTask.Status.RUNNING) {
										asyncBrowsing.onCancelAsync(); 
										asyncBrowsing.cancel(true);
									}
									setTitleMessageClearDialog(R.string.notice, R.string.Server_does_not_respond); 
									isConnectionFailed = 0;
								} 
							}
					}
						break; 
					case 7: 
					case 8: 
					case 9: { 
						// Builds the queue from arrOriginal, in delivery order, with every item of
						// the tapped class, then finds the tapped id in it. Example: with a
						// container, A(8), B(9) and C(8), tapping C gives [A, C] with play index
						// 1. If the id is not found, the index stays the tapped position; when ids
						// repeat, the last match wins.
						ArrayList<ContentItem> addItem = new ArrayList<ContentItem>();
						int nPosition = position; 
						for (int i = 0; i < arrOriginal.size(); i++) { 
							if (dataItem.getItemClass() == 8 && arrOriginal.get(i).getItemClass() == 8) {
								addItem.add(arrOriginal.get(i));
								} 
							if (dataItem.getItemClass() == 9 && arrOriginal.get(i).getItemClass() == 9) {
								addItem.add(arrOriginal.get(i));
								} 
							if (dataItem.getItemClass() == 7 && arrOriginal.get(i).getItemClass() == 7) {
									addItem.add(arrOriginal.get(i));
								} 
						} 
						for (int j = 0; j < addItem.size(); j++) {
							if (addItem.get(j).getId().equals(dataItem.getId())) {
								nPosition = j;
								} 
						}
						// playIndex is set before the queue is handed over and before the queue
						// and play messages are posted.
						MainActivity.mQueueManager.playIndex = nPosition;
						MainActivity.mQueueManager.setQueueDataAdd(addItem);
						MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
						Message msg = new Message();
						msg.what = MainActivity.STARTPLAY;
						msg.obj = dataItem;
						MainActivity.mMainHandler.sendMessage(msg);
						
					}
						break; 
					default: 
						break; 
					} 
					break;
				}
				case 2:
				case 5:
					if (bSortMode) {
						// Under options 2 and 5, the position is read straight from mIndexItems,
						// the list the sort callbacks bind to mIndexListView.
						ContentItem dataItem = mIndexItems.get(position);
						switch (dataItem.getItemClass()) {
						case 1:
						case 2:
						case 3:
						case 4:
						case 5: {
							if (asyncBrowsing != null && asyncBrowsing
									.getStatus() == AsyncTask.Status.RUNNING) {
								asyncBrowsing.onCancelAsync();
								asyncBrowsing.cancel(true);
							}
							bViewShow = false;
							if (McntJniController.isConnection(udn) == 0) {
								isConnectionFailed = 0;
								BrowserBrowseContentserver newBrowserBrowse = new BrowserBrowseContentserver();
								Bundle args = new Bundle();
								args.putString("titlename", dataItem.getTitle());
								args.putString("id", dataItem.getId());
								args.putString("sort", "");
								args.putString("deviceudn", dataItem
										.getContentUdn());
								args.putString("servername", strServerName);
								// Unlike the default branch, sortmode and start are set explicitly
								// to false.
								args.putBoolean("sortmode", false);
								args.putBoolean("start", false);
								newBrowserBrowse.setArguments(args);
								((BaseContainerFragment) getParentFragment())
										.replaceFragment(newBrowserBrowse, true);
							} else {
								isConnectionFailed++;
								if (isConnectionFailed >= 2) {
									if (asyncBrowsing != null && asyncBrowsing
										.getStatus() == AsyncTask.Status.RUNNING) {
										asyncBrowsing.onCancelAsync();
										asyncBrowsing.cancel(true);
									}
									setTitleMessageClearDialog(
											R.string.notice,
											R.string.Server_does_not_respond);
									isConnectionFailed = 0;
								}
							}
						}
							break;
						case 7:
						case 8:
						case 9: {
							ArrayList<ContentItem> addItem = new ArrayList<ContentItem>();
							int nPosition = position;
							// Here the queue comes from mIndexItems itself, in its sorted order,
							// rather than from arrOriginal.
							for (int i = 0; i < mIndexItems.size(); i++) {
								if (mIndexItems.get(position).getItemClass() == 8 && mIndexItems.get(i).getItemClass() == 8) {
									addItem.add(mIndexItems.get(i));
								}
								if (mIndexItems.get(position).getItemClass() == 9 && mIndexItems.get(i).getItemClass() == 9) {
									addItem.add(mIndexItems.get(i));
								}
								if (mIndexItems.get(position).getItemClass() == 7 && mIndexItems.get(i).getItemClass() == 7) {
									addItem.add(mIndexItems.get(i));
								}
							}
							for (int j = 0; j < addItem.size(); j++) {
								if (addItem.get(j).getId().equals(dataItem.getId())) {
									nPosition = j;
								}
							}
							hideSoftInputFromWindow();
							MainActivity.mQueueManager.playIndex = nPosition;
							MainActivity.mQueueManager.setQueueDataAdd(addItem);
							MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
							Message msg = new Message();
							msg.what = MainActivity.STARTPLAY;
							msg.obj = dataItem;
							MainActivity.mMainHandler.sendMessage(msg);
						}
							break;
						default:
							break;
						}
					}else {
						// Outside sort mode, the same handling runs over mItems, and the queue
						// keeps mItems' order.
						ContentItem dataItem = mItems.get(position);
						switch (dataItem.getItemClass()) {
						case 1:
						case 2:
						case 3:
						case 4:
						case 5: {
							if (asyncBrowsing != null	&&	asyncBrowsing
									.getStatus() == AsyncTask.Status.RUNNING) {
								asyncBrowsing.onCancelAsync();
								asyncBrowsing.cancel(true);
							}
							bViewShow = false;
							if (McntJniController.isConnection(udn) == 0) {
								isConnectionFailed = 0;
								BrowserBrowseContentserver newBrowserBrowse = new BrowserBrowseContentserver();
								Bundle args = new Bundle();
								args.putString("titlename", dataItem.getTitle());
								args.putString("id", dataItem.getId());
								args.putString("sort", "");
								args.putString("servername", strServerName);
								args.putString("deviceudn", dataItem
										.getContentUdn());
								newBrowserBrowse.setArguments(args);
								((BaseContainerFragment) getParentFragment())
										.replaceFragment(newBrowserBrowse, true);
							} else {
								isConnectionFailed++;
								if (isConnectionFailed >= 2) {
									if (asyncBrowsing != null && asyncBrowsing
										.getStatus() == AsyncTask.Status.RUNNING) {
										asyncBrowsing.onCancelAsync();
										asyncBrowsing.cancel(true);
									}
									setTitleMessageClearDialog(
											R.string.notice,
											R.string.Server_does_not_respond);
									isConnectionFailed = 0;
								}
							}
						}
							break;
						case 7:
						case 8:
						case 9: {
							ArrayList<ContentItem> addItem = new ArrayList<ContentItem>();
							int nPosition = position;
							for (int i = 0; i < mItems.size(); i++) {
								if (mItems.get(position).getItemClass() == 8 && mItems.get(i).getItemClass() == 8) {
									addItem.add(mItems.get(i));
								}
								if (mItems.get(position).getItemClass() == 9 && mItems.get(i).getItemClass() == 9) {
									addItem.add(mItems.get(i));
								}
								if (mItems.get(position).getItemClass() == 7 && mItems.get(i).getItemClass() == 7) {
									addItem.add(mItems.get(i));
								}
							}
							for (int j = 0; j < addItem.size(); j++) {
								if (addItem.get(j).getId().equals(dataItem.getId())) {
									nPosition = j;
								}
							}
							MainActivity.mQueueManager.playIndex = nPosition;
							MainActivity.mQueueManager.setQueueDataAdd(addItem);
							MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
							Message msg = new Message();
							msg.what = MainActivity.STARTPLAY;
							msg.obj = dataItem;
							MainActivity.mMainHandler.sendMessage(msg);
						}
							break;
						default:
							break;
						}
					}
					break;
				}
            }
		}
	};

	/**
	 * Adapter over the list passed in, which it uses directly rather than copying, so filter()
	 * clears and refills the caller's own list (mItems, mIndexItems or arrOriginal). arraylist is
	 * a snapshot of that list, retaken by filter() while no filter is active, and is the full set
	 * an empty query restores.
	 */
	private class BrowserBrowseContentserverAdapter extends BaseAdapter implements SectionIndexer{
		/**
		 * Section letters for the index bar: # followed by A to Z. Section 0 stands for titles
		 * that start with a digit.
		 */
		private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		private List<ContentItem> original = null;
		private ArrayList<ContentItem> arraylist;
		LayoutInflater mInflater = LayoutInflater
				.from(mContext);
		/**
		 * True while a non-empty query is applied; filter retakes the snapshot only while it is
		 * false.
		 */
		boolean bFilter = false;
		public BrowserBrowseContentserverAdapter(
				List<ContentItem> shownItems) {
			original = shownItems;
			arraylist = new ArrayList<ContentItem>();
			arraylist.addAll(shownItems);
		}

		@Override
		public int getCount() {
			return original.size();
		}

		@Override
		public ContentItem getItem(int position) {

			if (getCount() - 1 >= position) {
				return original.get(position);
			} else {
				return original.get(position);
			}
		}
		
		public boolean getBooleanFilter() {
			return bFilter;
		}
		
		public void setBooleanFilter(boolean b) {
			bFilter = b;
		}
		/**
		 * Maps a row of the filtered list to its index in the unfiltered snapshot by id, returning
		 * the first match, or -1 when there is none.
		 */
		public int getSearchId(int searchPos) {
			int nCnt = 0;
			ContentItem searchItem = original.get(searchPos);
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
		/**
		 * Each section is one character of mSections, so there are 27 entries.
		 */
		@Override
		public Object[] getSections() {
            String[] sections = new String[mSections.length()];
            for (int i = 0; i < mSections.length(); i++)
                sections[i] = String.valueOf(mSections.charAt(i));
            return sections;
		}

		/**
		 * Matching compares the first title character with StringMatcher. Example: for section 3
		 * (C), with no title starting with C but the first B title at row 4, the result is 4.
		 */
		@Override
		public int getPositionForSection(int section) {
			 // Iterate over the sections in reverse order until we can find one that has a matching element
            // inside our actual set. If we can't find any then we'll return a 0 index.
            for (int i = section; i >= 0; i--) {
                for (int j = 0; j < getCount(); j++) {
        			if (i == 0) {
        				// For numeric section
        				for (int k = 0; k <= 9; k++) {
							if (StringMatcher.match(
									String.valueOf(getItem(j).getTitle()
											.charAt(0)), String.valueOf(k)))
								return j;
						}
        			} else {
        				if (StringMatcher.match(
        						String.valueOf(getItem(j).getTitle().charAt(0)),
        						String.valueOf(mSections.charAt(i)))) {
        					return j;
        				}
        			}
                }
            }
            return 0;
		}
		/**
		 * Returns 0 for every row.
		 */
		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		/**
		 * Builds a row in one of two layouts. Items of class 7, 8 or 9 use the queue-style row
		 * with album art, title and artist line. Every other class uses the browser row with icon,
		 * title with count, and info button.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			BASHolder holder;
			ContentItem _value = original.get(position);
			String strTitle = "";
			String strAlbum = "";
			String strArtist = "";
			int nItemCnt = 0;
			if (_value.getTitle() == null || _value.getTitle().equals("")) {
				
			} else {
				strTitle = _value.getTitle();
			}
			if (_value.getAlbum() == null || _value.getAlbum().equals("")) {

			} else {
				strAlbum = _value.getAlbum();
			}
			if (_value.getArtist() == null || _value.getArtist().equals("")) {
				
			} else {
				strArtist = _value.getArtist();
			}
			// A count of -1 displays as 0, and only an exact 0 hides the bracket. Example: count
			// -1 shows Title [0], count 5 shows Title [5].
			if(_value.getItemCnt() == -1) {
				nItemCnt = 0;
			}else {
				nItemCnt = _value.getItemCnt();
			}
			if (_value.getItemClass() != 8 && _value.getItemClass() != 9 && _value.getItemClass() != 7) {

				if (convertView == null) {
					holder = new BASHolder();
					convertView = mInflater.inflate(
							R.layout.amcnt_browser, null);
					holder.img_server = (ImageView) convertView
							.findViewById(R.id.img_server);
					holder.txt_servername = (TextView) convertView
							.findViewById(R.id.txt_servername);
					holder.img_next = (ImageView) convertView
							.findViewById(R.id.img_next);
					holder.button_Info = (Button) convertView
							.findViewById(R.id.button_info);
					convertView.setTag(holder);
				} else {
					// If the view currently exist and we want to use it again,
					// we need to map the view's fields to our view to avoid a useless (slow) findViewById() call again
					if (convertView.getTag() instanceof BASHolder) {
						holder = (BASHolder) convertView.getTag();
					} else {
						// A recycled row can hold the other layout's holder, since both layouts
						// share one list; a mismatched tag means a fresh inflate.
						holder = new BASHolder();
						convertView = mInflater.inflate(
								R.layout.amcnt_browser, null);
						holder.img_server = (ImageView) convertView
								.findViewById(R.id.img_server);
						holder.txt_servername = (TextView) convertView
								.findViewById(R.id.txt_servername);
						holder.img_next = (ImageView) convertView
								.findViewById(R.id.img_next);
						holder.button_Info = (Button) convertView
								.findViewById(R.id.button_info);
						convertView.setTag(holder);
					}
				}
				holder.img_next.setVisibility(View.GONE);
				holder.button_Info.setVisibility(View.VISIBLE);
				// Cancels any Picasso load still aimed at this recycled image view, so an earlier
				// row's image cannot land on this row.
				Picasso.with(mContext).cancelRequest(holder.img_server);

				// Classes 1, 2, 3 and 5 get the folder icon. Class 4 loads its album art, using
				// the folder icon when the URL is blank and while loading or on failure. Class -1
				// gets a transparent icon.
				switch (_value.getItemClass()) {
				case 1:
				case 2:
				case 3:
				case 5: {
					holder.img_server.setImageResource(R.drawable.icon_folder);
				}
					break;
				case 4: {
					String imgURrl = _value.getAlbumArt();
					if (imgURrl != null && imgURrl.length() >= 0) {
						if (imgURrl.trim().length() == 0) {
							holder.img_server
									.setImageResource(R.drawable.icon_folder);
						} else {
							Picasso.with(mContext)
									.load(imgURrl)
									.error(R.drawable.icon_folder)
									.placeholder(R.drawable.icon_folder)
									.into(holder.img_server);
						}
					} else {
						holder.img_server
								.setImageResource(R.drawable.icon_folder);
					}
				}
					break;
				case 8: {
					holder.img_server.setImageResource(R.drawable.queue_icon_music);
					holder.button_Info.setVisibility(View.GONE);
				}
					break;
				case -1: {
					holder.img_server.setImageResource(R.drawable.icons_tran);
				}
					break;
				case 7: {
					String imgURrlA = _value.getURI();
					if (imgURrlA != null && imgURrlA.length() >= 0) {
						if (imgURrlA.trim().length() == 0) {
							holder.img_server
									.setImageResource(R.drawable.queue_icon_photo);
						} else {
							Picasso.with(mContext)
									.load(imgURrlA)
									.resize(150, 150)
									.centerCrop()
									.error(R.drawable.queue_icon_photo)
									.placeholder(R.drawable.queue_icon_photo)
									.into(holder.img_server);
						}
					} else {
						holder.img_server
								.setImageResource(R.drawable.queue_icon_photo);
					}
				}
					break;
				case 9: {
					holder.img_server.setImageResource(R.drawable.queue_icon_video);
					holder.button_Info.setVisibility(View.GONE);
				}
				default:{
				}
					break;

				}
				holder.txt_servername.setTypeface(MainActivity.SYSTEM_FONT);
				if(_value.getItemCnt() == 0) { 
					holder.txt_servername.setText(strTitle);
				}else{
					holder.txt_servername.setText(strTitle+" ["+nItemCnt+"] ");
				}
				// The info button carries this row's item as its tag; onInfoClickListener forwards
				// it to showSelectMenu through mMainHandler.
				holder.button_Info.setTag(_value);
				holder.button_Info.setOnClickListener(onInfoClickListener);
			} else {

				BMusicViewHolder mHolder;

				if (convertView == null) {
					mHolder = new BMusicViewHolder();
					convertView = mInflater.inflate(
							R.layout.layout_drag_drop_list_item_queue, null);
					mHolder._title = (TextView) convertView
							.findViewById(R.id.song_title_textview);
					mHolder._artist = (TextView) convertView
							.findViewById(R.id.song_artist_textview);
					mHolder._albumart = (ImageView) convertView
							.findViewById(R.id.song_albumart_imageview);
					mHolder.textTrackNumber = (TextView) convertView
							.findViewById(R.id.text_track_indexnumber);
					mHolder.DelBtn = convertView
							.findViewById(R.id.click_remove);
					mHolder.DragBtn = convertView
							.findViewById(R.id.drag_handle);
					mHolder.button_Info = (Button) convertView
							.findViewById(R.id.button_info);
					convertView.setTag(mHolder);
				} else {
					// If the view currently exist and we want to use it again,
					// we need to map the view's fields to our view to avoid a
					// useless (slow) findViewById() call again
					if (convertView.getTag() instanceof BMusicViewHolder) {
						mHolder = (BMusicViewHolder) convertView.getTag();
					} else {
						mHolder = new BMusicViewHolder();
						convertView = mInflater.inflate(
								R.layout.layout_drag_drop_list_item_queue,
								null);
						mHolder._title = (TextView) convertView
								.findViewById(R.id.song_title_textview);
						mHolder._artist = (TextView) convertView
								.findViewById(R.id.song_artist_textview);
						mHolder._albumart = (ImageView) convertView
								.findViewById(R.id.song_albumart_imageview);
						mHolder.textTrackNumber = (TextView) convertView
								.findViewById(R.id.text_track_indexnumber);
						mHolder.DelBtn = convertView
								.findViewById(R.id.click_remove);
						mHolder.DragBtn = convertView
								.findViewById(R.id.drag_handle);
						mHolder.button_Info = (Button) convertView
								.findViewById(R.id.button_info);
						convertView.setTag(mHolder);
					}
				}

				// Clears any pending album-art load on the recycled view before a new one is set.
				Picasso.with(mContext).cancelRequest(mHolder._albumart);
				mHolder._title.setTypeface(MainActivity.SYSTEM_FONT);
				mHolder._artist.setTypeface(MainActivity.SYSTEM_FONT);
				// Class 9 rows show only the title, with a video icon fallback. Other rows show
				// artist - album, which reads " - " when both are missing, with a music icon
				// fallback.
				if (_value.getItemClass() == 9) {
					mHolder._title.setText(strTitle);
					mHolder._artist.setText("");
					String imgURrl = _value.getAlbumArt();
					if (imgURrl != null && imgURrl.length() >= 0) {
						if (imgURrl.trim().length() == 0) {
							mHolder._albumart
									.setImageResource(R.drawable.queue_icon_video);
						} else {
							Picasso.with(mContext)
									.load(imgURrl)
									.error(R.drawable.queue_icon_video)
									.placeholder(R.drawable.queue_icon_video)
									.into(mHolder._albumart);
						}
					} else {
						mHolder._albumart
								.setImageResource(R.drawable.queue_icon_video);
					}
					mHolder.textTrackNumber.setVisibility(View.GONE);
				} else {
					mHolder._title.setText(strTitle);
					mHolder._artist.setText(strArtist + " - " + strAlbum);

					String imgURrl = _value.getAlbumArt();
					if (imgURrl != null && imgURrl.length() >= 0) {
						if (imgURrl.trim().length() == 0) {
							mHolder._albumart
									.setImageResource(R.drawable.queue_icon_music);
						} else {
							Picasso.with(mContext)
									.load(imgURrl)
									.error(R.drawable.queue_icon_music)
									.placeholder(R.drawable.queue_icon_music)
									.into(mHolder._albumart);
						}
					} else {
						mHolder._albumart
								.setImageResource(R.drawable.queue_icon_music);
					}

					mHolder.textTrackNumber.setVisibility(View.GONE);
					// The track number shows only under sort option 2.
					if (MainActivity.nBrowseSortOption == 2) {
						mHolder.textTrackNumber.setVisibility(View.VISIBLE);
						mHolder.textTrackNumber.setText("" + _value.getOriginalTrackNumber());
					}
				}
				// In add mode the check box is shown, off by default. It turns on when the
				// selection manager has entries and marks this position; positions are adapter
				// rows, matching the indices the click handler stores.
				if (bAddMode) {
					mHolder.DelBtn.setBackgroundResource(R.drawable.icon_check_list_off);
					mHolder.DelBtn.setVisibility(View.VISIBLE);
					mHolder.DragBtn.setVisibility(View.GONE);
					mHolder.button_Info.setVisibility(View.GONE);
					SelectedItemDataManagerBrowser manager = SelectedItemDataManagerBrowser.getInstance();
					if(manager.isEmpty() == false) {
					if(manager.valueAt(position) == true) {
						mHolder.DelBtn.setBackgroundResource(R.drawable.icon_check_list);
					}
					}
				}else {
					mHolder.DelBtn.setVisibility(View.GONE);
					mHolder.DragBtn.setVisibility(View.GONE);
					mHolder.button_Info.setVisibility(View.GONE);
					convertView.setBackgroundResource(R.drawable.normal_cell_bg_trans);
				}
			}
			return convertView;
		}
		
		/**
		 * Editable search menu press
		 * @param chartext
		 */
		public void filter(String chartext) {
			// Example: with the snapshot Rock, Jazz, Pop and query O, the query becomes o and the
			// list holds Rock and Pop. An empty query puts all three back and clears bFilter.
			chartext = chartext.toLowerCase(Locale.getDefault());
			// The snapshot is retaken only when no filter is active, so narrowing one query to
			// another still searches the full set.
			if (!bFilter) {
				arraylist.clear();
				arraylist.addAll(original);
			}
			original.clear();
			if (chartext.length() == 0) {
				original.addAll(arraylist);
				setBooleanFilter(false);
			} else {
				setBooleanFilter(true);
				for (ContentItem item : arraylist) {
					if (item.getTitle().toLowerCase(Locale.getDefault()).contains(chartext)) {
						original.add(item);
					}
				}
			}
			notifyDataSetChanged();
		}
		/**
		 * Holder for the queue-style row used by classes 7, 8 and 9.
		 */
		class BMusicViewHolder {
			ImageView _albumart;
			TextView _title;
			TextView _artist;
			TextView textTrackNumber;
			View DelBtn;
			View DragBtn;
			Button button_Info;

		}
		
		/**
		 * Holder for the browser row used by every other class.
		 */
		class BASHolder {
			ImageView img_server;
			TextView txt_servername;
			ImageView img_next;
			Button button_Info;
		}
	}
	/**
	 * Sends the row's item, stored as the button tag in getView, to mMainHandler as OPTION_MENU.
	 */
	private Button.OnClickListener onInfoClickListener = new Button.OnClickListener() {
		public void onClick(View v) {
			Message msg = new Message();
			msg.what = OPTION_MENU;
			msg.obj = v.getTag();
			mMainHandler.sendMessage(msg);
		}
	};
	
	//thread	
	private class BrowsingAsyncSortTask extends AsyncTask<Boolean, Boolean, Void> {
		/**
		 * Set by onCancelled or onCancelAsync; once set, progress updates no longer rebind the
		 * list.
		 */
		private boolean asyncCancelRefresh = false;
		private boolean bTerminateRefresh	= false;
		
		@Override
		protected void onPreExecute() {
			// Shows the spinner for the length of the sort.
			bProgressDisable = false;
			getProgress();
		}

		@Override
		protected Void doInBackground(Boolean... boolean1) {
				// In sort mode, mIndexItems is sorted in place by title with myComparator on the
				// background thread. Either way, one progress update tells which list to bind.
				if(bSortMode) {
					Collections.sort(mIndexItems,myComparator);
					publishProgress(true);
				}else {
					publishProgress(false);
				}
			return null;
		}

		@Override
		protected void onProgressUpdate(Boolean... values) {
			if(!asyncCancelRefresh) {
				// true binds mIndexItems to mIndexListView, false binds mItems to mListView; the
				// view is touched only while attached.
				if(values[0]) {
					adapterBrowseContents = new BrowserBrowseContentserverAdapter(mIndexItems);
					if(getActivity() != null)
						mIndexListView.setAdapter(adapterBrowseContents);
				}else {
					adapterBrowseContents = new BrowserBrowseContentserverAdapter(mItems);
					if(getActivity() != null)
						mListView.setAdapter(adapterBrowseContents);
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
			// Hides the spinner and shows only the list view matching bSortMode.
			bProgressDisable = true;
			getProgress();
			if(bSortMode) {
				mListView.setVisibility(View.GONE);
				mIndexListView.setVisibility(View.VISIBLE);
			}else {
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
	
	private class BrowsingAsyncTask extends AsyncTask<Boolean, AsyncTaskMessageUtil, Void>{

		/**
		 * Set on cancel. getShowListCheck treats a task with this flag as finished, and
		 * onProgressUpdate drops items while it is set.
		 */
		private boolean asyncCancel = false;
		/**
		 * Ends the paging loop at its next check; it is set on a null page or by onCancelAsync.
		 */
		private boolean bTerminate	= false;
		/**
		 * Offset of the next request. It starts from nBrowserCur in onPreExecute, so a restarted
		 * task resumes where delivery stopped.
		 */
		private int nRequestCur = 0;
		@Override
		protected void onPreExecute() {	
			// Runs on the UI thread before the background work starts.
			nRequestCur = nBrowserCur;
		}
		@Override
		protected Void doInBackground(Boolean... boolean1) {
			// While the view is hidden the loop only sleeps. An interrupt from cancel(true) is
			// swallowed, and the loop then rechecks bTerminate.
			while(!bTerminate) {
				if (!bViewShow) {								// if the fragment is not open =>> stop the download list
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				} else {
					
			// Requests up to 100 items starting at nRequestCur. Example: with a server total of
			// 250, the calls start at 0, 100 and 200, and the loop ends once nRequestCur reaches
			// 250.
			arrBrowseList = McntJniController.browse(id, nRequestCur, 100);
			// A null page ends the loop without updating the total.
			if(arrBrowseList == null) {
				bTerminate = true;
				continue;
			}
			for (int i = 0; i < arrBrowseList.arItems.length; i++) {
				// Each raw item is copied into a ContentItem tagged with this level's udn, which
				// child levels and bookmarks use.
				ContentItem info = new ContentItem(arrBrowseList.arItems[i]);
				info.setContentUdn(udn);
				AsyncTaskMessageUtil msgUtil = new AsyncTaskMessageUtil();
				// what 1, with arg1 the index within the page and arg2 the server total; the
				// handler uses only what and obj.
				msgUtil.setWhat(1);
				msgUtil.setArg1(i);
				msgUtil.setArg2(arrBrowseList.nTotalCnt);
				msgUtil.setContentItem(info);
				
				publishProgress(msgUtil);
			}
			nRequestCur += arrBrowseList.nCnt;
			// Written from this background thread and read by getShowListCheck on the UI thread.
			nBrowserTotalCount = arrBrowseList.nTotalCnt;
			// Stops once the offset reaches the total or a page comes back empty. The empty-page
			// test keeps a server that reports a larger total than it returns from being asked for
			// the same offset forever.
			if(nRequestCur >= arrBrowseList.nTotalCnt || arrBrowseList.nCnt <= 0) {
				break;
				}
			}
			}
			if(arrBrowseList != null) {
				if(bTerminate)		{
				}
			}
			return null;
		}
		
		
		@Override
		protected void onProgressUpdate(AsyncTaskMessageUtil... values) {
			// Items still queued when onCancelAsync runs are dropped here and not counted in
			// nBrowserCur.
			if(!asyncCancel) {
				if (values != null) {
						// Only values[0] is read; each publishProgress call passes one message.
						AsyncTaskMessageUtil asyncUtil = new AsyncTaskMessageUtil(values[0]);
						Message msg = new Message();
						msg.what = asyncUtil.getWhat();
						msg.arg1 = asyncUtil.getArg1();
						msg.arg2 = asyncUtil.getArg2();
						msg.obj = asyncUtil.getContentItem();
						// The item is posted rather than handled inline, so it reaches the lists
						// after this callback returns, while nBrowserCur counts it now.
						mBrowserLocalFolderHandler.sendMessage(msg);
						nBrowserCur++;
				} else {
					// Sends NULL so the handler marks the list empty.
					Message msg = new Message();
					msg.what = NULL;
					mBrowserLocalFolderHandler.sendMessage(msg);
				}
			}
		}
		/**
		 * Runs instead of onPostExecute after a cancel, so no end-of-paging message is sent.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			asyncCancel = true;
			bProgressDisable = true;
			}
		/**
		 * Normal completion: what 0 makes the handler sort the list, hide the spinner and update
		 * the empty and search views.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Message msg = new Message();
			msg.what = 0;
			mBrowserLocalFolderHandler.sendMessage(msg);
		}
		/**
		 * Every stop site calls this just before cancel(true). Items still queued on the UI thread
		 * are then dropped, and the loop exits at its next check.
		 */
		protected void onCancelAsync() {
			asyncCancel = true;
			bProgressDisable = true;
			bTerminate = true;
		}
	}
	/**
	 * Stores the target container and starts paging on the thread pool.
	 */
	private void showList(String _titlename, String _id, String _sort) {
		strTitle = _titlename;
		id = _id;
		sort = _sort;
		asyncBrowsing = new BrowsingAsyncTask();
		// From Honeycomb on, execute runs AsyncTasks one at a time on a serial executor.
		// THREAD_POOL_EXECUTOR keeps this long loop, which may sleep while hidden, from holding up
		// the sort task and other AsyncTasks.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			asyncBrowsing.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
		}else {
		asyncBrowsing.execute(true);
		}
	}
	
	/**
	 * Add dialog offering an existing playlist, a new playlist or the queue, labelled from
	 * ExportOption entries 0, 1 and 2. Every choice that succeeds ends in add mode with
	 * mBtnNaviRight2 selected; cancel only clears the flags.
	 */
	private void showPlaylistAdd() {
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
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

		existPlaylistBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopupExportToExistPlaylist(AD);
			}
		});
		newPlaylistBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopupExportToNewPlayList(AD);
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bAddMode = false;
				bQueuePlaylistAddMode = false;
				AD.dismiss();
			}
		});

		queuePlaylistBtn.setVisibility(View.VISIBLE);
		queuePlaylistBtn.setText(ExportOption.toArray(getActivity())[2]);
		queuePlaylistBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// bAddMode is set false so the toggle in setAddMode turns add mode on, and Add
				// will then send to the queue.
				bQueuePlaylistAddMode = true;
				mBtnNaviRight2.setSelected(true);
				bAddMode = false;
				setAddMode();
				AD.dismiss();
			}
		});
		// Show Dialog
		AD.show();
		// The dialog cannot be dismissed by touching outside it.
		AD.setCanceledOnTouchOutside(false);
		AD.setContentView(customView);
	}

	/**
	 * Dismisses the add dialog, clears selectPlaylistName and lists the stored playlists by
	 * objectName. With none, a notice with one OK button is shown; picking one sets
	 * selectPlaylistName and enters add mode.
	 */
	private void showPopupExportToExistPlaylist(DialogInterface dialog) {
		dialog.dismiss();
		ArrayList<PlaylistDBInfo> arrPlaylist = MainActivity.mconnectDB.getPlaylist();
		selectPlaylistName = null;
		if((arrPlaylist == null) || (arrPlaylist.size() == 0)) {
			AlertDialog.Builder Ad = new AlertDialog.Builder(getActivity());
			final AlertDialog NewAlert = Ad.create();
			LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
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
			positiveButton.setOnClickListener(new OnClickListener() {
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
			for (int i = 0; i < arrPlaylist.size(); i++) {
				String cell = arrPlaylist.get(i).objectName;
				arrListTitle.add(cell);
			}
			final AlertDialog AD = new AlertDialog.Builder(getActivity()).create();
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
			View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);
			TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
			titleTextView.setText(R.string.ExportToExistPlaylistTitle);
			Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);
			titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
			cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);
			ListView listView = (ListView) customView.findViewById(R.id.dialog_list_listview);
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(new ArrayAdapter(getActivity(), R.layout.layout_playlist_list_item_text, R.id.playlist_item_txt, arrListTitle));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View currentView, int position,long lposition) {
					// Picking a name enters add mode; the Add button then adds the checked items
					// to this playlist.
					selectPlaylistName = arrListTitle.get(position);
					mBtnNaviRight2.setSelected(true);
					bAddMode = false;
					setAddMode();
					AD.dismiss();
				}
			});
			cancelBtn.setOnClickListener(new OnClickListener() {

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
	 * Asks for a new playlist name and creates a non-empty one through createPlaylistWithName. On
	 * success the name becomes selectPlaylistName and add mode starts; on failure a same-name
	 * notice shows. An empty name shows a notice instead.
	 */
	private void showPopupExportToNewPlayList(DialogInterface dialog) {

		dialog.dismiss();
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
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
		// The keyboard Done action runs the same steps as the positive button; returning false
		// leaves the default handling of the action in place.
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				if(actionId == EditorInfo.IME_ACTION_DONE){

					Editable E = input.getText();
					String UserInputString = E.toString();

					if (!UserInputString.equals("") && UserInputString != null) {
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
					} else {
						AD.dismiss();
						bAddMode = false;
						setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
					}
				}
				return false;
			}
		});
		positiveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Editable E = input.getText();
				String UserInputString = E.toString();
				
				if(!UserInputString.equals("") && UserInputString != null){

					if(MainActivity.mconnectDB.createPlaylistWithName(UserInputString)){
						selectPlaylistName = UserInputString;
						mBtnNaviRight2.setSelected(true);
						bAddMode = false;
						setAddMode();
					}else{
						bAddMode = false;
						setTitleMessageDialog(R.string.notice, R.string.same_playlist_name_exists);
					}
					AD.dismiss();
				}else{
					AD.dismiss();
					bAddMode = false;
					setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
					
				}
			}
		});
		negativeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bAddMode = false;
				AD.dismiss();
			}
		});
		AD.show();
		AD.setContentView(customView);
		AD.setCanceledOnTouchOutside(false);
		// Clears the flags that block focus and input-method focus on the dialog window and asks
		// for the soft keyboard to be shown, so the name field can be typed into right away.
		AD.getWindow()
				.clearFlags(
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
								| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		AD.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * Notice dialog with a title, a message and an OK button that only dismisses it.
	 */
	public void setTitleMessageDialog(int title, int message) {
		
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(
				R.layout.layout_dialog_common_list, null);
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

	/**
	 * Same notice, but OK also sends BROWSERCONTENTS_CLEAR to MainActivity; it is shown after
	 * repeated connection failures.
	 */
	public void setTitleMessageClearDialog(int title, int message) {
		
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(
				R.layout.layout_dialog_common_list, null);
		TextView titleTextView = (TextView) customView
				.findViewById(R.id.dialog_list_title);
		TextView messageTextView = (TextView) customView
				.findViewById(R.id.dialog_list_message);
		messageTextView.setVisibility(View.VISIBLE);
		Button cancelBtn = (Button) customView
				.findViewById(R.id.dialog_list_btn_cancel);
		cancelBtn.setText(R.string.ok);
		titleTextView.setText(title);
		messageTextView.setText(message);
		
		titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
		messageTextView.setTypeface(MainActivity.SYSTEM_FONT);
		cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BROWSERCONTENTS_CLEAR);
				AD.dismiss();
			}
		});
		AD.show();
		AD.setContentView(customView);
		AD.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Notice with only a title and an OK button; no message is set.
	 */
	public void setTitleDialog(int title) {
		
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(
				R.layout.layout_dialog_common_list, null);
		TextView titleTextView = (TextView) customView
				.findViewById(R.id.dialog_list_title);
		Button cancelBtn = (Button) customView
				.findViewById(R.id.dialog_list_btn_cancel);
		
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
	 * Info menu for a row, opened through OPTION_MENU. The first button saves the item as a
	 * bookmark with this level's server name, udn and sort option 0. It shows a toast only if
	 * createBookMark returns true, and refreshes the playlist bookmark page either way. The second
	 * button only closes, and the dialog cannot be cancelled by back or outside touch.
	 */
	public void showSelectMenu(final ContentItem cellPosition) {

		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.alert_play_addto_favorite,
				null);
		Button buttonFavorite = (Button) customView
				.findViewById(R.id.btn_alert_play);
		Button btnRemove = (Button) customView
				.findViewById(R.id.btn_alert_addto);

		buttonFavorite.setText(R.string.add_to_favorite_folder);
		btnRemove.setVisibility(View.VISIBLE);
		buttonFavorite.setTypeface(MainActivity.SYSTEM_FONT);
		btnRemove.setText(R.string.cancel);
		btnRemove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AD.dismiss();
			}
		});

		buttonFavorite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				PlaylistDBInfo bookmark = new PlaylistDBInfo();
				bookmark.objectId = cellPosition.getId();
				bookmark.objectName = cellPosition.getTitle();
				bookmark.objectServerName = strServerName;
				bookmark.objectUdn = udn;
				bookmark.sortOption = 0;

				if (MainActivity.dbBookmark.createBookMark(bookmark)) {
					UIEvent.setToastView(getActivity(),
							getString(R.string.vtuner_added));
				}
				PlaylistMainViewController.mMainHandler.sendEmptyMessage(PlaylistMainViewController.PAGE_PLAYLIST_BOOKMARK_REFRESH);
				AD.dismiss();
			}
		});
		AD.show();
		AD.setContentView(customView);
		AD.setCanceledOnTouchOutside(false);
		AD.setCancelable(false);

	}
}
