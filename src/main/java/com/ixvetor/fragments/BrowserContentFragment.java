/*
 * Browses a media server's content tree page by page and lets the user open containers, play
 * class-8 items, or add checked rows to the play queue or a playlist. initBrowser sets the current
 * container and starts browseThread, which fetches pages of 100 through McntJniController, appends
 * each page to arrListContents on the UI thread, and posts LIST_ADD after every page and LIST
 * after the last one to mHandler. The LIST handler then shows either the plain list in server
 * order or the title-sorted indexable list. Opening a container pushes the current id, name and
 * item list onto three parallel stacks, and the back button pops all three together. The done
 * button opens the "Add to" dialog; in select mode it commits the checked rows and removes the
 * "select all" row that select mode inserted at index 0.
 */
package com.ixvetor.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovan.BrowseList;
import com.torvovan.ContentItem;
import com.torvovan.McntJniController;
import com.ixvetor.ExportOption;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.SelectedItemDataManagerBrowser;
import com.ixvetor.adapter.AMcnt_BrowserContent;
import com.ixvetor.dialog.CustomLoadingDialogCount;
import com.ixvetor.dialog.CustomOneLoadingDialog;
import com.ixvetor.draganddroplist.DragSortListView;
import com.ixvetor.draganddroplist.IndexableListView;
import com.ixvetor.listsdata.ContentInfo;
import com.ixvetor.listsdata.ContentList;
import com.ixvetor.listsdata.ContentListType;
import com.ixvetor.listsdata.Playlist;
import com.ixvetor.listsdata.manager.PlaylistManager;
import com.ixvetor.BaseUtil;
import com.ixvetor.util.IGDBManager;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Stack;

/**
 * Holds the browse screen's state. onCreateView must run before init, initBrowser or any click
 * handler, because those use the views, stacks and map that onCreateView creates.
 */
public class BrowserContentFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Message codes for mHandler: LIST_ADD is sent after each fetched page, and LIST once after
	 * the final page.
	 */
	public static final int LIST_ADD = 1000;
	public static final int LIST = 2000;
	MainActivity actMain;
	/**
	 * Items of the current container in server order, filled page by page by browseThread on the
	 * UI thread.
	 */
	ArrayList<ContentItem> arrListContents = null;
	/**
	 * Class-8 items gathered when one of them is tapped; the list is handed to the activity as its
	 * queue list.
	 */
	ArrayList<ContentItem> arrList = null;
	Context m_ctx = null;
	/**
	 * Server id passed to the native sort-list query and stamped on every loaded item. Only
	 * checkUDN changes it.
	 */
	String strBrowseUdn = "";
	
	/**
	 * Written once, when select mode adds its placeholder row.
	 */
	HashMap<String, String> m_mapURL;
	DragSortListView mListview = null;
	
	//multiselect
	boolean m_bMultiSelection;
	/**
	 * While true, taps change the checked state instead of navigating, and the done button commits
	 * the checked rows.
	 */
	boolean m_bSelectMode;
	/**
	 * These three stacks are pushed together in onItemClick and popped together by the back
	 * button, so they always have the same depth. The list stack holds the items of the container
	 * that was left.
	 */
	Stack<String> mPrevBrowserId = null;
	Stack<String> mPrevBrowserName = null;
	
	Stack<ArrayList<ContentItem>> mPrevAddList = null;
	Stack<ArrayList<ContentItem>> mPrevAddListSort = null;

	/**
	 * Last page returned by the native browse call. browseThread writes it, and it is null after a
	 * failed request.
	 */
	BrowseList arrContent = null;
	AMcnt_BrowserContent mBrowserContentAdapter = null;
	IndexableListView mBrowserListview = null;

	/**
	 * Id of the container being shown. browseThread reads it for every page request; it starts at
	 * "0".
	 */
	String BrowserPath = "0";
	String BrowserName = "";
	/**
	 * 0 makes the plain mListview visible and 1 the sorted mBrowserListview. The sort button
	 * changes it together with bSort.
	 */
	int nSortItem = 0;
	String strSortItem = "";
	/**
	 * Offset of the next page to request. Browsing resets it to 0, and browseThread advances it by
	 * each page's returned count.
	 */
	int nCur = 0;
	/**
	 * Set by the queue button of the export dialog. When true, the done button adds the checked
	 * rows to the queue; otherwise it adds them to the playlist selected in PlaylistManager.
	 */
	boolean queuelist = false;
	/**
	 * Set by the LIST handler when a loaded item has class 3; cleared by the back button.
	 */
	boolean bPlaylist = false;
	boolean bSort = false;
	/**
	 * Set by browseThread when a track-number sorted browse was used, so that switching sort off
	 * browses again the same way.
	 */
	boolean bSortTrackNumber = false;


	EditText search;
	InputMethodManager imm;
	FrameLayout mLayoutIndexListView, mLayoutListView, mLayoutSearch;
	LinearLayout mLayout_done, mLayout_sort;
	Button mBtnDone, mBtnBack, mBtnSort, mBtnCancel;
	TextView mTxtTitle;
	
	/**
	 * List shown by the sorted view. After LIST it is the same list object as arrListContents, so
	 * in-place sorts, inserts and removals affect both fields.
	 */
	private ArrayList<ContentItem> arrListContentsSort = null;
	
	ArrayList<ContentItem> queueSendTo = null;
	
	CustomLoadingDialogCount progDlg = null;
	CustomOneLoadingDialog onProgDlg = null;


	/**
	 * Running total of fetched items. The worker thread writes it and the LIST_ADD handler shows
	 * it as the progress count.
	 */
	int nProgressCount = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		m_ctx = getActivity();
		m_bMultiSelection = false;
		actMain = (MainActivity) getActivity();
		m_viewGroupMain = (ViewGroup) inflater.inflate( R.layout.fragment_browsercontents, container, false);
		
		progDlg = new CustomLoadingDialogCount(getActivity());
		onProgDlg= new CustomOneLoadingDialog(getActivity());
		
		// Browsing later makes this dialog non-cancelable for the duration of a load.
		progDlg.setCanceledOnTouchOutside(true);
		mBrowserListview = (IndexableListView) m_viewGroupMain.findViewById(R.id.section_list_view);
		mListview = (DragSortListView) m_viewGroupMain.findViewById(R.id.BrowserFragmentList);

		mBrowserListview.setFastScrollEnabled(true);

		mBtnDone = (Button) m_viewGroupMain.findViewById(R.id.content_listadd_btn);
		mBtnBack = (Button) m_viewGroupMain.findViewById(R.id.content_back_btn);
		mBtnCancel = (Button) m_viewGroupMain.findViewById(R.id.btn_cancel);
		
		mBtnSort = (Button) m_viewGroupMain.findViewById(R.id.btn_sort);
		mBtnBack.setOnClickListener(mOnClickListener);
		mBtnSort.setOnClickListener(mOnClickListener);
		// Stays hidden until a LIST result contains at least one class-8 item.
		mBtnDone.setVisibility(View.GONE);
		mTxtTitle = (TextView) m_viewGroupMain.findViewById(R.id.content_titlename_txt);
		
		search = (EditText) m_viewGroupMain.findViewById(R.id.search_query);
		mLayoutSearch = (FrameLayout) m_viewGroupMain.findViewById(R.id.layout_search);
		
		mLayout_sort = (LinearLayout) m_viewGroupMain.findViewById((R.id.layout_sort));
		mLayout_done = (LinearLayout) m_viewGroupMain.findViewById(R.id.layout_btnsend);
		
		
		mLayoutIndexListView = (FrameLayout) m_viewGroupMain.findViewById(R.id.layout_indexListView);
		mLayoutListView = (FrameLayout) m_viewGroupMain.findViewById(R.id.layout_ListView);
		
		mBtnDone.setOnClickListener(mOnClickListener);
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Both lists share this fragment as click listener. onItemClick separates the cases by
		// m_bSelectMode and the adapter filter state, not by which list was tapped.
		mBrowserListview.setOnItemClickListener(this);
		mListview.setOnItemClickListener(this);
		
		m_mapURL = new HashMap<String, String>();
		
		mPrevBrowserId = new Stack<String>();
		mPrevBrowserName = new Stack<String>();
		
		mPrevAddList = new Stack<ArrayList<ContentItem>>();
		mPrevAddListSort = new Stack<ArrayList<ContentItem>>();

		mLayout_done.setVisibility(View.GONE);

		return m_viewGroupMain;
	}
	
	/**
	 * Wires the search box and its cancel button. It must be called after onCreateView. The
	 * callbacks also use mBrowserContentAdapter, which exists only once a browse or restore has
	 * created it.
	 */
	public void init() {
		
		// Stores 31 under the BrowserServerMode preference; moveToPrevFragment stores 30 when the
		// browser is left.
		setAllServerSettingValue(31);

		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Clearing the text also fires afterTextChanged, which filters with "" again and
				// hides the cancel button.
				search.getText().clear();
				mBrowserContentAdapter.filter("");
				imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
			}
		});
		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				try {
					// The text is lower-cased with the default locale before it reaches the
					// adapter filter, so "Jazz" filters as "jazz".
					String strSearchText = search.getText().toString().toLowerCase(Locale.getDefault());
					// Empty text removes the filter, hides the cancel button and closes the
					// keyboard.
					if (strSearchText == null || strSearchText.length() == 0) {
						mBtnCancel.setVisibility(View.GONE);
						mBrowserContentAdapter.filter("");
						imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
					} else {
						mBrowserContentAdapter.filter(strSearchText);
					
						if(m_bSelectMode){
							mBtnCancel.setVisibility(View.VISIBLE);
							
						}else{
							mBtnCancel.setVisibility(View.VISIBLE);
							
						}
					}
				} catch (StackOverflowError e) {
					e.printStackTrace();
				}

			}
		});

		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Returning false lets the default editor action run after the keyboard is hidden.
				imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
				return false;
			}
		});
	}



	@Override
	protected void moveToPrevFragment() {
		
		// Leaving the browser stores 30 under BrowserServerMode and asks the activity to show its
		// right-hand fragment 30.
		setAllServerSettingValue(30);
		
		actMain.showFlagFragmentViewRight(30);
	}



	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
		// True while the adapter shows filtered search results. In that case a tapped position
		// must be mapped back to an index in arrListContentsSort.
		boolean bFilter = mBrowserContentAdapter.getBooleanFilter();
		// In select mode a tap only changes checked state. Row 0 is the placeholder that
		// changeQueuelistSelectMode inserted.
		if(m_bSelectMode == true){
			//User Selected Item
			if(bSort){
				
				SelectedItemDataManagerBrowser manager = SelectedItemDataManagerBrowser.getInstance();
				


				// Tapping row 0 sets every entry to the opposite of row 0's current value and
				// mirrors that onto the list. For example, with row 0 unchecked, every row becomes
				// checked.
				if (position == 0) {
					manager.changeAllValueTo(!manager.valueAt(0));
					for (int i=0; i < mBrowserContentAdapter.getCount(); i++) {
						mBrowserListview.setItemChecked(i, manager.valueAt(0));
					}
				} else {
					// Any other tap clears the select-all row. It then copies every position in
					// the list's checked array into the manager, including both true and false
					// entries.
					manager.setValue(0, false);
					mBrowserListview.setItemChecked(0, false);
					SparseBooleanArray sba = mBrowserListview.getCheckedItemPositions();
					for (int i=0; i<sba.size();i++) {
						int DataIndex = sba.keyAt(i);
						boolean bSelected = sba.valueAt(i);
						if (bSelected) {
							manager.setValue(DataIndex, true);
						} else {
							manager.setValue(DataIndex, false);
						}
					}
				}
			}else{
				
				
				SelectedItemDataManagerBrowser manager = SelectedItemDataManagerBrowser.getInstance();
				


				if (position == 0) {
					manager.changeAllValueTo(!manager.valueAt(0));
					for (int i=0; i < mBrowserContentAdapter.getCount(); i++) {
						mListview.setItemChecked(i, manager.valueAt(0));
					}
				} else {
					manager.setValue(0, false);
					mListview.setItemChecked(0, false);
					SparseBooleanArray sba = mListview.getCheckedItemPositions();
					for (int i=0; i<sba.size();i++) {
						int DataIndex = sba.keyAt(i);
						boolean bSelected = sba.valueAt(i);
						if (bSelected) {
							manager.setValue(DataIndex, true);
						} else {
							manager.setValue(DataIndex, false);
						}
					}
				}
			}
			
			

		}else{

			// Navigation mode: tapping a container opens it, and tapping a class-8 item starts
			// playback.
			if(bFilter == true){
				
					// Filtered row numbers differ from data positions. getSearchId gives the index
					// into arrListContentsSort, so filtered row 0 may be item 12.
					int nFilterSelection = mBrowserContentAdapter.getSearchId(position);
					arrList = new ArrayList<ContentItem>();
					ContentItem data = arrListContentsSort.get(nFilterSelection);
					ArrayList<ContentItem> arrAddItem = new ArrayList<ContentItem>();
					// Every item gets the tapped position stored as its list position. This list
					// is pushed so that initBrowserback can later scroll back to that row through
					// the first item.
					for(int i = 0; i < arrListContentsSort.size(); i++){
						ContentItem ContentItem1 = arrListContentsSort.get(i);
						ContentItem1.setListPosition(position);
						arrAddItem.add(ContentItem1);
					}

					// Classes 1, 2, 3 and 5 open with a plain browse; class 4 opens with the
					// track-number sort option.
					if(data.getItemClass() == 1 || data.getItemClass() == 2
							|| data.getItemClass() == 5 || data.getItemClass() == 3){
						// The push must come before initBrowser, which overwrites BrowserPath and
						// BrowserName.
						mPrevBrowserId.push(BrowserPath);
						mPrevBrowserName.push(BrowserName);
						mPrevAddList.push(arrAddItem);
						initBrowser(data.getId(), data.getTitle(), "");
					}else if(data.getItemClass() == 4){
						mPrevBrowserId.push(BrowserPath);
						mPrevBrowserName.push(BrowserName);
						mPrevAddList.push(arrAddItem);
						initBrowser(data.getId(), data.getTitle(), "+upnp:originalTrackNumber");
					}else if(data.getItemClass() == 8){
						// The queue is built from the rows the adapter currently serves, and only
						// class-8 rows are taken.
						int lastPosition = adapterView.getCount() - 1;
						for (int nowIndex = 0; nowIndex <= lastPosition; nowIndex++) {
							ContentItem MusicObj = (ContentItem) adapterView.getItemAtPosition(nowIndex);
							if (MusicObj.getItemClass() == 8){
								arrList.add(MusicObj);
							}
						}
						// The tapped item's index inside the class-8-only list becomes the play
						// index. For example, rows [folder, A, B] with B tapped give the queue [A,
						// B] and index 1. If no id matches, the starting value stays; if ids
						// repeat, the last match wins.
						int nPosition = nFilterSelection;
						for(int i = 0; i < arrList.size(); i++){
							if (arrList.get(i).getId().equals(data.getId())) {
								nPosition = i;
							}
						}
						// The queue list and index are set, and the queue fragment is
						// re-initialised, before shuffleContents runs.
						actMain.arrQueueList = arrList;
						actMain.mFlagQueue.init();
						actMain.playIndex = nPosition;
						
						// shuffleContents gets false only when the queue fragment's list is still
						// null after init.
						if(actMain.mFlagQueue.m_arrQueueList == null){
							actMain.shuffleContents(false);
						}else{
							actMain.shuffleContents(true);
						}
						
						// PlayerDevice 1 shows left fragment 0 and plays through mFlagPlayer from
						// offset 0. PlayerDevice 2 shows left fragment 1 and starts mFlagRmtPlayer
						// from time 0. Any other value only sets up the queue.
						if (actMain.PlayerDevice == 1) {
							actMain.showFlagFragmentViewLeft(0);
							actMain.mFlagPlayer.nSeek = 0;
							actMain.mFlagPlayer.playMusic(true);
						}
						else if (actMain.PlayerDevice == 2) {
							actMain.showFlagFragmentViewLeft(1);
							actMain.mFlagRmtPlayer.nSeekTime = 0;
							actMain.mFlagRmtPlayer.initRmtPlay(true, true);
						}
					}
					
				}
			

			else{
				Log.e("bFilter", bFilter + "");
				//Select MUSICITEM
				arrList = new ArrayList<ContentItem>();
				// Unfiltered, the tapped position indexes arrListContentsSort directly, because
				// both lists show the same order.
				ContentItem data = arrListContentsSort.get(position);
				ArrayList<ContentItem> arrAddItem = new ArrayList<ContentItem>();
				for(int i = 0; i < arrListContentsSort.size(); i++){
					ContentItem ContentItem1 = arrListContentsSort.get(i);
					ContentItem1.setListPosition(position);
					arrAddItem.add(ContentItem1);
				}
	
				if(data.getItemClass() == 1 || data.getItemClass() == 2
						|| data.getItemClass() == 5 || data.getItemClass() == 3){
					mPrevBrowserId.push(BrowserPath);
					mPrevBrowserName.push(BrowserName);
					mPrevAddList.push(arrAddItem);
					initBrowser(data.getId(), data.getTitle(), "");
				}else if(data.getItemClass() == 4){
	
					mPrevBrowserId.push(BrowserPath);
					mPrevBrowserName.push(BrowserName);
					mPrevAddList.push(arrAddItem);
					initBrowser(data.getId(), data.getTitle(), "+upnp:originalTrackNumber");
	
				}else if(data.getItemClass() == 8){
					int lastPosition = adapterView.getCount() - 1;
					for (int nowIndex = 0; nowIndex <= lastPosition; nowIndex++) {
						ContentItem MusicObj = (ContentItem) adapterView.getItemAtPosition(nowIndex);
						if (MusicObj.getItemClass() == 8){
							arrList.add(MusicObj);
						}
					}
					// Same index mapping as the filtered branch, starting from the tapped
					// position.
					int nPosition = position;
					for(int i = 0; i < arrList.size(); i++){
						if (arrList.get(i).getId().equals(data.getId())) {
							nPosition = i;
						}
					}
					
					actMain.arrQueueList = arrList;
					actMain.mFlagQueue.init();
					actMain.playIndex = nPosition;
					
					if(actMain.mFlagQueue.m_arrQueueList == null){
						actMain.shuffleContents(false);
					}else{
						actMain.shuffleContents(true);
					}
	
				
					if (actMain.PlayerDevice == 1) {
						actMain.showFlagFragmentViewLeft(0);
						actMain.mFlagPlayer.nSeek = 0;
						actMain.mFlagPlayer.playMusic(true);
					}
					else if (actMain.PlayerDevice == 2) {
						actMain.showFlagFragmentViewLeft(1);
						actMain.mFlagRmtPlayer.nSeekTime = 0;
						actMain.mFlagRmtPlayer.initRmtPlay(true, true);
					}
				}
			}
		}
	}

	/**
	 * A null udn leaves both the server id and the sort flag unchanged. A non-null one switches
	 * the sort flag off.
	 */
	public void checkUDN(String udn){
		if (udn !=null) {
			strBrowseUdn = udn;
			bSort = false;
		}
	}
	/**
	 * Opens a container with a fresh browse from the server. An empty sortOption browses plainly;
	 * any other value asks browseThread for track-number sort. In both cases the search is cleared
	 * first.
	 */
	public void initBrowser(String id, String name, String sortOption) {
		if(sortOption.equals("")){
			search.getText().clear();
			imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
			
			assert(id != null); 
			assert(name != null); 
			BrowserPath = id;
			BrowserName = name;
			
			
			mTxtTitle.setText(BrowserName);
			
			// Fresh lists are assigned before the worker starts, so the worker's clear() and
			// addAll act on these new lists.
			arrListContents = new ArrayList<ContentItem>();
			arrListContentsSort = new ArrayList<ContentItem>();
			
			// nSortItem decides which list view is visible: 0 the plain list, anything else the
			// indexable one.
			if(nSortItem == 0){
				layoutView(true);
			}else{
				layoutView(false);
			}
			
			// Reset here; browseThread sets it again only if the server actually returns a sort
			// list.
			bSortTrackNumber = false;
			Browsing("");//DMP_Sort List가 없을 경우 Sort List는 ""를 날린다.
			mLayout_sort.setVisibility(View.VISIBLE);
			
			
		}else{
			
			search.getText().clear();
			imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
			
			assert(id != null); 
			assert(name != null); 
			BrowserPath = id;
			BrowserName = name;
			
			
			mTxtTitle.setText(BrowserName);

			arrListContents = new ArrayList<ContentItem>();
			arrListContentsSort = new ArrayList<ContentItem>();
			
			if(nSortItem == 0){
				layoutView(true);
			}else{
				layoutView(false);
			}
			Browsing("+upnp:originalTrackNumber");
			mLayout_sort.setVisibility(View.VISIBLE);
		}
		
		
	}
	/**
	 * Restores a container popped from the back stack without contacting the server. arr becomes
	 * both lists as is, and the views scroll to the position stored in its first element.
	 */
	public void initBrowserback(String id, String name, String sortOption, final ArrayList<ContentItem> arr) {
		if(sortOption.equals("")){
			search.getText().clear();
			imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
			
			assert(id != null); 
			assert(name != null); 
			BrowserPath = id;
			BrowserName = name;
			
			
			mTxtTitle.setText(BrowserName);
			
			arrListContents = new ArrayList<ContentItem>();
			arrListContentsSort = new ArrayList<ContentItem>();
			
			if(nSortItem == 0){
				layoutView(true);
			}else{
				layoutView(false);
			}
			
			// Both fields now refer to arr itself, the list that was pushed when this container
			// was left.
			arrListContentsSort = arr;
			arrListContents = arr;
			bSortTrackNumber = false;
			mLayout_sort.setVisibility(View.VISIBLE);
			// One adapter is set on both views; layoutView decides which of them is visible.
			mBrowserContentAdapter = new AMcnt_BrowserContent(getActivity(),arrListContentsSort);
			mListview.setAdapter(mBrowserContentAdapter);
			mBrowserListview.setAdapter(mBrowserContentAdapter);
			// get(0) throws on an empty arr, so the pushed list must hold at least one item. The
			// stored value is the row tapped when the child container was opened.
			mBrowserListview.setSelection(arr.get(0).getListPosition());
			mListview.setSelection(arr.get(0).getListPosition());
		}else{
			
			search.getText().clear();
			imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
			
			assert(id != null); 
			assert(name != null); 
			BrowserPath = id;
			BrowserName = name;
			
			
			mTxtTitle.setText(BrowserName);

			arrListContents = new ArrayList<ContentItem>();
			arrListContentsSort = new ArrayList<ContentItem>();
			
			if(nSortItem == 0){
				layoutView(true);
			}else{
				layoutView(false);
			}
			arrListContentsSort = arr;
			arrListContents = arr;
			bSortTrackNumber = false;
			mLayout_sort.setVisibility(View.VISIBLE);
			mBrowserContentAdapter = new AMcnt_BrowserContent(getActivity(),arrListContentsSort);
			mListview.setAdapter(mBrowserContentAdapter);
			mBrowserListview.setAdapter(mBrowserContentAdapter);
			mBrowserListview.setSelection(arr.get(0).getListPosition());
			mListview.setSelection(arr.get(0).getListPosition());
		}
	}
	
	/**
	 * true shows the plain drag-sort list and hides the indexable one; false does the opposite.
	 */
	public void layoutView(boolean view) {
		if (view) {
			mLayoutIndexListView.setVisibility(View.GONE);
			mLayoutListView.setVisibility(View.VISIBLE);
		} else {
			mLayoutIndexListView.setVisibility(View.VISIBLE);
			mLayoutListView.setVisibility(View.GONE);
		}
	}

	/**
	 * Starts a full reload of BrowserPath from offset 0 on a new worker thread. The non-cancelable
	 * progress dialog stays up until the thread's last step dismisses it.
	 */
	public void Browsing(String sortOption) {
		nCur = 0;
		progDlg.setTitle("Loading");
		progDlg.setCanceledOnTouchOutside(false);
		progDlg.setCancelable(false);
		progDlg.show();
		Thread thBrowse = new browseThread(sortOption);
		thBrowse.start();
	}

	/**
	 * Shows the list in server order. The LIST handler calls this when nSortItem is 0.
	 */
	public void onNoSort() {
		if(onProgDlg.isShowing()){
			onProgDlg.dismiss();
		}
		
		// layoutView runs on the calling thread; the adapter swap is posted to the UI thread.
		layoutView(true);
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				mBrowserContentAdapter = new AMcnt_BrowserContent(getActivity(), arrListContents);
				mListview.setAdapter(mBrowserContentAdapter);
			}
		});
	}

	/**
	 * Sorts arrListContentsSort by title in place and shows it in the indexable list. The sort
	 * button calls this directly without reloading.
	 */
	public void onAutoSort() {
		if(onProgDlg.isShowing()){
			onProgDlg.dismiss();
		}
		
		layoutView(false);
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// After LIST this list is the same object as arrListContents, so sorting reorders
				// both. Turning sort off browses again to get server order back.
				Collections.sort(arrListContentsSort, myComparator);
				mBrowserContentAdapter = new AMcnt_BrowserContent(getActivity(), arrListContentsSort);
				mBrowserListview.setAdapter(mBrowserContentAdapter);
			}
		});
	}
	
	/* Sort all objects in a list (read-only) by (title) name alphabetically. */
	private static final Comparator<ContentItem> myComparator = new Comparator<ContentItem>() {
		// Collator for the default locale, so titles sort by locale rules rather than raw
		// character codes; for example, "apple" sorts before "Banana".
		private final Collator collator = Collator.getInstance();

		public int compare(ContentItem object1, ContentItem object2) {
			return collator.compare(object1.getTitle(), object2.getTitle());
		}
	};

	//For BrowserClick Button Handler
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {

			case R.id.content_back_btn:
				bPlaylist = false;
				// An empty history means the first container is showing. Back then leaves the
				// fragment and clears the sort button, nSortItem and strSortItem; bSort is flipped
				// rather than set.
				if (mPrevBrowserId.isEmpty()==true ) {
					imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
					moveToPrevFragment();
					bSort = !bSort;
					nSortItem = 0;
					mBtnSort.setSelected(false);
					strSortItem = "";
				}
				else {
					////////////////////////////// select mode back handler ///////////////////////////////
					if(m_bSelectMode){
						ArrayList<ContentItem> arrUserSelectedMusic = new ArrayList<ContentItem>();
						SparseBooleanArray sba = mListview.getCheckedItemPositions();
						int i = 0;
						if (sba.size() != 0) {
							// Key 0 belongs to the placeholder row, so collection starts at the
							// next entry.
							if (sba.keyAt(0) == 0) {
								i = 1; // user selected all
							}
							
							for (i=i; i<sba.size();i++) {
								
								int dataIdx = sba.keyAt(i);
								boolean bSelected = sba.valueAt(i);
								
								if (bSelected) {
									
									ContentItem userSelectedMusic = mBrowserContentAdapter.getItem(dataIdx);
						
									arrUserSelectedMusic.add(userSelectedMusic);
								}
							}
							queuelist = false;
							// Checks are cleared row by row. The choice mode reset is posted, so
							// it runs after the current click has been handled.
							mListview.clearChoices();
							for (int k=0; k < mListview.getChildCount(); k++) {
								mListview.setItemChecked(k, false);
							}
							mListview.post(new Runnable() {
								
								@Override
								public void run() {
									mListview.setChoiceMode(ListView.CHOICE_MODE_NONE);
								}
							});
							// Removes the placeholder that changeQueuelistSelectMode inserted at
							// index 0.
							if(arrListContentsSort.size() !=0)
								arrListContentsSort.remove(0);
							mBrowserContentAdapter.notifyDataSetChanged();							
							m_bSelectMode = !m_bSelectMode;
							mBtnDone.setSelected(m_bSelectMode);
							SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
							SelectedItemDataManagerBrowser.getInstance().removeAllData();
						}else{
							if(arrListContentsSort.size() !=0)
								arrListContentsSort.remove(0);
							queuelist = false;
							mBrowserContentAdapter.notifyDataSetChanged();							
							m_bSelectMode = !m_bSelectMode;
							mBtnDone.setSelected(m_bSelectMode);
							SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
							SelectedItemDataManagerBrowser.getInstance().removeAllData();
						}
					}
					imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
					// Pops all three stacks together. The popped list is shown as is, without a
					// new browse.
					initBrowserback(mPrevBrowserId.pop(), mPrevBrowserName.pop(), "", mPrevAddList.pop());
				}
				break;

			case R.id.btn_sort:
				// bSort and nSortItem change together. Turning sort on title-sorts the already
				// loaded list locally. Turning it off browses the container again, with
				// track-number sort if the last browse used it.
				bSort = !bSort;
				if (bSort) {
					mBtnSort.setSelected(true);
					nSortItem = 1;
					strSortItem = "";
					onAutoSort();
				}
				else {
					mBtnSort.setSelected(false);
					nSortItem = 0;
					strSortItem = "";
					if(bSortTrackNumber)
						Browsing("+upnp:originalTrackNumber");
					else
						Browsing("");
				}
				break;

			case R.id.content_listadd_btn:
				
				// Outside select mode the done button opens the export dialog; in select mode it
				// commits the checked rows.
				if (m_bSelectMode) {

					// Queue commit: every checked row is stored through insertMusic, and the
					// class-8 rows among them are appended to the queue fragment's list.
					if(queuelist){
						
						if (bSort) {
							ArrayList<ContentItem> arrUserSelectedMusic = new ArrayList<ContentItem>();
							ArrayList<ContentItem> arrQueueSelectedMusic = new ArrayList<ContentItem>();
							// Sorted mode reads checks from the indexable list, which is the
							// visible one.
							SparseBooleanArray sba = mBrowserListview.getCheckedItemPositions();
							int i = 0;
							if (sba.size() != 0) {
								if (sba.keyAt(0) == 0) {
									i = 1; // user selected all
								}
								for (i=i; i<sba.size();i++) {
									int dataIdx = sba.keyAt(i);
									boolean bSelected = sba.valueAt(i);
									if (bSelected) {
										// Checked positions index the adapter, which still holds
										// the placeholder at 0, so dataIdx maps straight to an
										// item. For example, checked keys {0, 2, 3} collect rows 2
										// and 3.
										ContentItem userSelectedMusic = mBrowserContentAdapter.getItem(dataIdx);

										arrUserSelectedMusic.add(userSelectedMusic);
									}
								}
								
								for(int iJ = 0; iJ<arrUserSelectedMusic.size(); iJ++)
								{
									if(arrUserSelectedMusic.get(iJ).getItemClass() == 8){
										ContentItem userSelectedMusic = arrUserSelectedMusic.get(iJ);
										arrQueueSelectedMusic.add(userSelectedMusic);
									}
								}						
								mBrowserListview.clearChoices();
								for (int k=0; k < mBrowserListview.getChildCount(); k++) {
									mBrowserListview.setItemChecked(k, false);
								}
								mBrowserListview.post(new Runnable() {
									
									@Override
									public void run() {
										mBrowserListview.setChoiceMode(ListView.CHOICE_MODE_NONE);
									}
								});
								
								
								// The placeholder is in arrListContentsSort when sorted and in
								// arrListContents otherwise, matching where
								// changeQueuelistSelectMode put it.
								if(nSortItem == 1){
									if(arrListContentsSort.size() != 0){
										arrListContentsSort.remove(0);
									}
								}else{
									if(arrListContents.size() != 0){
										arrListContents.remove(0);
									}
								}
								mBrowserContentAdapter.notifyDataSetChanged();							
								// Both flags flip back to false here, so the next done tap opens
								// the export dialog again.
								m_bSelectMode = !m_bSelectMode;
								queuelist = !queuelist;
								mBtnDone.setSelected(m_bSelectMode);
								mBtnDone.setVisibility(View.VISIBLE);
								mLayout_done.setVisibility(View.VISIBLE);
								mLayout_sort.setVisibility(View.VISIBLE);
								SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
								SelectedItemDataManagerBrowser.getInstance().removeAllData();
								IGDBManager.sharedDBManager(getActivity()).insertMusic(arrUserSelectedMusic);
								
								// New class-8 selections are appended after the existing queue
								// entries, so queue [X] plus A and B becomes [X, A, B].
								if(actMain.mFlagQueue.m_arrQueueList.size() > 0){
									for(i = 0; i < arrQueueSelectedMusic.size(); i++){
										actMain.mFlagQueue.m_arrQueueList.add(arrQueueSelectedMusic.get(i));
									}
									actMain.mFlagQueue.m_adapter.notifyDataSetChanged();
								}else{
									queueSendTo = new ArrayList<ContentItem>();
									for(i = 0; i<arrQueueSelectedMusic.size(); i++){
										actMain.mFlagQueue.m_arrQueueList.add(arrQueueSelectedMusic.get(i));
									}
							
									
									actMain.mFlagQueue.m_adapter.notifyDataSetChanged();
								}
								// The confirmation appears only when at least one row besides the
								// placeholder was checked.
								if(arrUserSelectedMusic.size() > 0){
									setTitleDialog("Completed");
								}
								mBrowserContentAdapter = new AMcnt_BrowserContent(getActivity(),arrListContentsSort);
								mBrowserListview.setAdapter(mBrowserContentAdapter);
							}else{
								// With nothing checked, the handler only leaves select mode and
								// removes the placeholder; no data is written.
								if(nSortItem == 1){
									if(arrListContentsSort.size() != 0){
										arrListContentsSort.remove(0);
									}
								}else{
									if(arrListContents.size() != 0){
										arrListContents.remove(0);
									}
								}
								mBrowserContentAdapter.notifyDataSetChanged();							
								m_bSelectMode = !m_bSelectMode;
								queuelist = !queuelist;
								mBtnDone.setSelected(m_bSelectMode);
								mBtnDone.setVisibility(View.VISIBLE);
								mLayout_done.setVisibility(View.VISIBLE);
								mLayout_sort.setVisibility(View.VISIBLE);
								SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
								SelectedItemDataManagerBrowser.getInstance().removeAllData();
							}
							
						}else{
							ArrayList<ContentItem> arrUserSelectedMusic = new ArrayList<ContentItem>();
							ArrayList<ContentItem> arrQueueSelectedMusic = new ArrayList<ContentItem>();
							SparseBooleanArray sba = mListview.getCheckedItemPositions();
									
							int i = 0;
							if (sba.size() != 0) {
								if (sba.keyAt(0) == 0) {
									i = 1; // user selected all
								}
								for (i=i; i<sba.size();i++) {
									int dataIdx = sba.keyAt(i);
									boolean bSelected = sba.valueAt(i);
									if (bSelected) {
										ContentItem userSelectedMusic = mBrowserContentAdapter.getItem(dataIdx);

										arrUserSelectedMusic.add(userSelectedMusic);
									}
								}
								
								for(int iJ = 0; iJ<arrUserSelectedMusic.size(); iJ++)
								{
									if(arrUserSelectedMusic.get(iJ).getItemClass() == 8){
										ContentItem userSelectedMusic = arrUserSelectedMusic.get(iJ);
										arrQueueSelectedMusic.add(userSelectedMusic);
									}
								}						
								mListview.clearChoices();
								for (int k=0; k < mListview.getChildCount(); k++) {
									mListview.setItemChecked(k, false);
								}
								mListview.post(new Runnable() {
									
									@Override
									public void run() {
										mListview.setChoiceMode(ListView.CHOICE_MODE_NONE);
									}
								});
								
								
								if(nSortItem == 1){
									if(arrListContentsSort.size() != 0){
										arrListContentsSort.remove(0);
									}
								}else{
									if(arrListContents.size() != 0){
										arrListContents.remove(0);
									}
								}
								mBrowserContentAdapter.notifyDataSetChanged();							
								m_bSelectMode = !m_bSelectMode;
								queuelist = !queuelist;
								mBtnDone.setSelected(m_bSelectMode);
								mBtnDone.setVisibility(View.VISIBLE);
								mLayout_done.setVisibility(View.VISIBLE);
								mLayout_sort.setVisibility(View.VISIBLE);
								SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
								SelectedItemDataManagerBrowser.getInstance().removeAllData();
								IGDBManager.sharedDBManager(getActivity()).insertMusic(arrUserSelectedMusic);
								
								if(actMain.mFlagQueue.m_arrQueueList.size() > 0){
									for(i = 0; i < arrQueueSelectedMusic.size(); i++){
										actMain.mFlagQueue.m_arrQueueList.add(arrQueueSelectedMusic.get(i));
									}
									actMain.mFlagQueue.m_adapter.notifyDataSetChanged();
								}else{
									queueSendTo = new ArrayList<ContentItem>();
									for(i = 0; i<arrQueueSelectedMusic.size(); i++){
										actMain.mFlagQueue.m_arrQueueList.add(arrQueueSelectedMusic.get(i));
									}
							
									
									actMain.mFlagQueue.m_adapter.notifyDataSetChanged();
								}
								if(arrUserSelectedMusic.size() > 0){
									setTitleDialog("Completed");
								}
								
								mBrowserContentAdapter = new AMcnt_BrowserContent(getActivity(),arrListContentsSort);
								mListview.setAdapter(mBrowserContentAdapter);
							}else{
								if(nSortItem == 1){
									if(arrListContentsSort.size() != 0){
										arrListContentsSort.remove(0);
									}
								}else{
									if(arrListContents.size() != 0){
										arrListContents.remove(0);
									}
								}
								mBrowserContentAdapter.notifyDataSetChanged();							
								m_bSelectMode = !m_bSelectMode;
								queuelist = !queuelist;
								mBtnDone.setSelected(m_bSelectMode);
								mBtnDone.setVisibility(View.VISIBLE);
								mLayout_done.setVisibility(View.VISIBLE);
								mLayout_sort.setVisibility(View.VISIBLE);
								SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
								SelectedItemDataManagerBrowser.getInstance().removeAllData();
							}
						
						}
						
						
					}else{
						// Playlist commit: only class-8 rows are kept. Each is tagged with the
						// selected playlist's id and an added-time value, and then insertMusic
						// stores them.
						if(bSort){
							ArrayList<ContentItem> arrUserSelectedMusic = new ArrayList<ContentItem>();
							ArrayList<ContentItem> arrUser = new ArrayList<ContentItem>();
							SparseBooleanArray sba = mBrowserListview.getCheckedItemPositions();
									
							int i = 0;
							if (sba.size() != 0) {
								if (sba.keyAt(0) == 0) {
									i = 1; // user selected all
								}
								for (i=i; i<sba.size();i++) {
									int dataIdx = sba.keyAt(i);
									boolean bSelected = sba.valueAt(i);
									if (bSelected) {
										ContentItem userSelectedMusic = mBrowserContentAdapter.getItem(dataIdx);

										arrUserSelectedMusic.add(userSelectedMusic);
									}
								}
								

								for(i = 0; i<arrUserSelectedMusic.size(); i++)
								{
									if(arrUserSelectedMusic.get(i).getItemClass() == 8){
										ContentItem userSelectedMusic = arrUserSelectedMusic.get(i);
										arrUser.add(userSelectedMusic);
									}
								}						

								PlaylistManager PLM = PlaylistManager.getPlaylistManager();					
								// The playlist picked in the export dialog, set through
								// setSelectedPlaylist before select mode started.
								Playlist selectedPlaylist = PLM.getSelectedPlaylist();
					
								for (i = 0; i< arrUser.size(); i++) {
									ContentItem userSelectedMusic = arrUser.get(i);
									userSelectedMusic.setPlaylistId(selectedPlaylist.getPlaylistId());
									// Each item gets its own call to BaseUtil.getCurrTimeToMillis.
									userSelectedMusic.setMiAddedID(BaseUtil.getCurrTimeToMillis());
								}
								mBrowserListview.clearChoices();
								for (int k=0; k < mBrowserListview.getChildCount(); k++) {
									mBrowserListview.setItemChecked(k, false);
								}
								mBrowserListview.post(new Runnable() {
									
									@Override
									public void run() {
										mBrowserListview.setChoiceMode(ListView.CHOICE_MODE_NONE);
									}
								});
								
								
								if(nSortItem == 1){
									if(arrListContentsSort.size() != 0){
										arrListContentsSort.remove(0);
									}
								}else{
									if(arrListContents.size() != 0){
										arrListContents.remove(0);
									}
								}
								mBrowserContentAdapter.notifyDataSetChanged();							
								m_bSelectMode = !m_bSelectMode;
								mBtnDone.setSelected(m_bSelectMode);
								mBtnDone.setVisibility(View.VISIBLE);
								mLayout_done.setVisibility(View.VISIBLE);
								mLayout_sort.setVisibility(View.VISIBLE);
								SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
								SelectedItemDataManagerBrowser.getInstance().removeAllData();
								IGDBManager.sharedDBManager(getActivity()).insertMusic(arrUser);
								// This counts every checked row, so the dialog can appear even
								// when none of them had class 8.
								if(arrUserSelectedMusic.size() > 0){
									setTitleDialog("Completed");
								}
								mBrowserContentAdapter = new AMcnt_BrowserContent(getActivity(),arrListContentsSort);
								mBrowserListview.setAdapter(mBrowserContentAdapter);
							}else{
								if(nSortItem == 1){
									if(arrListContentsSort.size() != 0){
										arrListContentsSort.remove(0);
									}
								}else{
									if(arrListContents.size() != 0){
										arrListContents.remove(0);
									}
								}
								mBrowserContentAdapter.notifyDataSetChanged();							
								m_bSelectMode = !m_bSelectMode;
								mBtnDone.setSelected(m_bSelectMode);
								mBtnDone.setVisibility(View.VISIBLE);
								mLayout_done.setVisibility(View.VISIBLE);
								mLayout_sort.setVisibility(View.VISIBLE);
								SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
								SelectedItemDataManagerBrowser.getInstance().removeAllData();
							}
						}else{
							ArrayList<ContentItem> arrUserSelectedMusic = new ArrayList<ContentItem>();
							ArrayList<ContentItem> arrUser = new ArrayList<ContentItem>();
							// Unsorted mode reads checks from the plain list.
							SparseBooleanArray sba = mListview.getCheckedItemPositions();
							int i = 0;
							if (sba.size() != 0) {
								if (sba.keyAt(0) == 0) {
									i = 1; // user selected all
								}
								for (i=i; i<sba.size();i++) {
									int dataIdx = sba.keyAt(i);
									boolean bSelected = sba.valueAt(i);
									if (bSelected) {
										ContentItem userSelectedMusic = mBrowserContentAdapter.getItem(dataIdx);

										arrUserSelectedMusic.add(userSelectedMusic);
									}
								}
								

								for(i = 0; i<arrUserSelectedMusic.size(); i++)
								{
									if(arrUserSelectedMusic.get(i).getItemClass() == 8){
										ContentItem userSelectedMusic = arrUserSelectedMusic.get(i);
										arrUser.add(userSelectedMusic);
									}
								}						

								PlaylistManager PLM = PlaylistManager.getPlaylistManager();
							
								Playlist selectedPlaylist = PLM.getSelectedPlaylist();
					
								for (i = 0; i< arrUser.size(); i++) {
									ContentItem userSelectedMusic = arrUser.get(i);
									userSelectedMusic.setPlaylistId(selectedPlaylist.getPlaylistId());
									userSelectedMusic.setMiAddedID(BaseUtil.getCurrTimeToMillis());
								}
								mListview.clearChoices();
								for (int k=0; k < mBrowserListview.getChildCount(); k++) {
									mListview.setItemChecked(k, false);
								}
								mListview.post(new Runnable() {
									
									@Override
									public void run() {
										mListview.setChoiceMode(ListView.CHOICE_MODE_NONE);
									}
								});
								
								
								if(nSortItem == 1){
									if(arrListContentsSort.size() != 0){
										arrListContentsSort.remove(0);
									}
								}else{
									if(arrListContents.size() != 0){
										arrListContents.remove(0);
									}
								}
								mBrowserContentAdapter.notifyDataSetChanged();							
								m_bSelectMode = !m_bSelectMode;
								mBtnDone.setSelected(m_bSelectMode);
								mBtnDone.setVisibility(View.VISIBLE);
								mLayout_done.setVisibility(View.VISIBLE);
								mLayout_sort.setVisibility(View.VISIBLE);
								SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
								SelectedItemDataManagerBrowser.getInstance().removeAllData();
								IGDBManager.sharedDBManager(getActivity()).insertMusic(arrUser);
								if(arrUserSelectedMusic.size() > 0){
									setTitleDialog("Completed");
								}
								mBrowserContentAdapter = new AMcnt_BrowserContent(getActivity(),arrListContentsSort);
								mListview.setAdapter(mBrowserContentAdapter);
							}else{
								if(nSortItem == 1){
									if(arrListContentsSort.size() != 0){
										arrListContentsSort.remove(0);
									}
								}else{
									if(arrListContents.size() != 0){
										arrListContents.remove(0);
									}
								}
								mBrowserContentAdapter.notifyDataSetChanged();							
								m_bSelectMode = !m_bSelectMode;
								mBtnDone.setSelected(m_bSelectMode);
								mBtnDone.setVisibility(View.VISIBLE);
								mLayout_done.setVisibility(View.VISIBLE);
								mLayout_sort.setVisibility(View.VISIBLE);
								SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
								SelectedItemDataManagerBrowser.getInstance().removeAllData();
							}
						}
					}
				}
				else {
					// Not selecting yet: the choices in this dialog lead into select mode.
					showExportOption();
				}
				break;
			}
		}
	};

	/**
	 * Handles message 99, posted 500 ms after the new-playlist dialog closes, to hide the keyboard
	 * once more.
	 */
	Handler test = new Handler() {
		public void handleMessage(Message msg) {
		
			if(msg.what == 99){
				imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
			}
			super.handleMessage(msg);
		}
	};


	/**
	 * Worker that loads BrowserPath in pages. Native calls run on this thread; every list and view
	 * change is posted to the UI thread.
	 */
	public class browseThread extends Thread{
		boolean bTerminate = false;
		boolean bSortAlbumOption = false;
		String strSortList = "";
		
		/**
		 * Only whether sortOption is empty matters. A non-empty value asks for track-number sort
		 * when the server offers a sort list.
		 */
		public browseThread(String sortOption) {
			
			
			if(sortOption.equals("")){
				bSortAlbumOption = false;
			}
			else{
				bSortAlbumOption = true;
			}			
		}
		
		public void run(){
			// The lists are emptied on the UI thread before the first request, so the adapter sees
			// the change on its own thread.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					arrListContents.clear();
					arrListContentsSort.clear();
					if (mBrowserContentAdapter != null) {
						mBrowserContentAdapter.notifyDataSetChanged();
					}
				}
			});
			nProgressCount = 0;
			
			while(!bTerminate){
				try{	
					
					// Browse sorted by track number when the server offers a sort list
					if(bSortAlbumOption){
						// Each request asks for 100 items starting at nCur. An empty sort list
						// from the server falls back to a plain browse for this page.
						strSortList = McntJniController.getSortList(strBrowseUdn);
						
						if(strSortList.equals("")){
							arrContent = McntJniController.browse(BrowserPath, nCur, 100);		
						}else{
							bSortTrackNumber = true;
							arrContent = McntJniController.browseBySort(BrowserPath,"+upnp:originalTrackNumber",nCur, 100);	
						}
					}else{
						bSortTrackNumber = false;
						arrContent = McntJniController.browse(BrowserPath, nCur, 100);
					}
				}catch(IllegalStateException e){
					
					e.printStackTrace();
					arrContent = null;
					
				}
				catch (Exception e)
				{
					e.printStackTrace();
					arrContent = null;
				}

				// A null page or a thrown exception ends the loop. Pages that arrived earlier stay
				// visible in the plain list, a notice follows, and LIST is not sent in this case.
				if(arrContent == null){
					bTerminate = true;
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							layoutView(true);
							mBrowserContentAdapter = new AMcnt_BrowserContent(getActivity(), arrListContents);
							mListview.setAdapter(mBrowserContentAdapter);
							mBrowserListview.setAdapter(mBrowserContentAdapter);
						}
					});
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							setTitleMessageDialog("Notice","Empty location or bad network.");
						}
					});
				}else{
					// Music items are only kept when they carry a playable URI
					final ArrayList<ContentItem> arrPage = new ArrayList<ContentItem>();
					// Example: a page of three items in which one class-8 item has an empty URI
					// adds two items.
					for(int i = 0; i < arrContent.arItems.length; i++){
						if (arrContent.arItems[i].getItemClass() != 8
								|| (arrContent.arItems[i].getURI() != null && !arrContent.arItems[i].getURI().equals(""))) {
							// Each kept item is wrapped in a new ContentInfo tagged with the
							// server id.
							ContentItem info = new ContentInfo(arrContent.arItems[i]);
							
							info.setContentUdn(strBrowseUdn);						
							arrPage.add(info);
						}
					}
					// nCur advances by the server's returned count, not the kept count, so dropped
					// items are not requested again. For example, 100 returned and 97 kept still
					// gives next offset 100.
					nCur = nCur + arrContent.nCnt;
					
					nProgressCount = nCur;
					getActivity().runOnUiThread(new Runnable() {

						public void run() {
							// arrPage is a fresh final list for each page, so the UI thread
							// appends exactly that page's items.
							arrListContents.addAll(arrPage);
							if (mBrowserContentAdapter != null) {
								mBrowserContentAdapter.notifyDataSetChanged();
							}
							progDlg.setCountMax(arrContent.nTotalCnt);
						}
					});
					mHandler.sendEmptyMessage(LIST_ADD);
					// Stops after the last page or when a page is empty. With a total of 250,
					// offsets 0, 100 and 200 bring nCur to 100, 200 and 250, and 250 >= 250 sends
					// LIST. The nCnt check ends the loop even if the total is never reached.
					if(nCur >= arrContent.nTotalCnt || arrContent.nCnt <= 0){
						mHandler.sendEmptyMessage(LIST);
						break;
					}
				}
			}
			// Runs after either exit from the loop, dismissing the dialog that Browsing showed.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					if (progDlg.isShowing()) {
						progDlg.dismiss();
					}
				}
			});
		}
	}
	
	/**
	 * A Handler created without a looper binds to the looper of the thread that builds the
	 * fragment. runOnUiThread runs its task at once when already on the UI thread.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

				case LIST_ADD: {
					getActivity().runOnUiThread(new Runnable() {
						
						public void run() {
							
							// Each page rebuilds the adapter on arrListContents, sets it on the
							// list matching bSort, and updates the progress count.
							if (bSort) {
								progDlg.setCount(nProgressCount);
								mBrowserContentAdapter = new AMcnt_BrowserContent(getActivity(),arrListContents);
								mBrowserListview.setAdapter(mBrowserContentAdapter);
							} else {
									progDlg.setCount(nProgressCount);
									mBrowserContentAdapter = new AMcnt_BrowserContent(getActivity(), arrListContents);
									mListview.setAdapter(mBrowserContentAdapter);

							}
						}
						
					});
				}
				break;

				case LIST: {
					getActivity().runOnUiThread(new Runnable() {
						
						public void run() {
							Boolean bSendto = false;
							// Scans the loaded items: any class-3 item sets bPlaylist, and any
							// class-8 item enables the done button.
							for (int i = 0; i < arrListContents.size(); i++) {
								ContentItem itemTmp = arrListContents.get(i);
								if(itemTmp.getItemClass() == 3){
									bPlaylist = true;
								}
								if(itemTmp.getItemClass() == 8){
									bSendto = true;
								}
								// The assignment is inside the loop, so with an empty result
								// arrListContentsSort keeps the list it already held.
								arrListContentsSort = arrListContents;
							}
							if(bSendto){
								mLayout_done.setVisibility(View.VISIBLE);
								mBtnDone.setVisibility(View.VISIBLE);
							}else{
								mLayout_done.setVisibility(View.GONE);
								mBtnDone.setVisibility(View.GONE);
							}
							// An nSortItem other than 0 or 1 leaves the views as they are.
							switch (nSortItem) {
								case 0: {
									onNoSort();
								}
								break;
				
								case 1: {
									onAutoSort();
								}
								break;
							}
						}
					});
				}
				break;
			}
		}
	};

	/**
	 * Shows a notice built from the common list layout, with a title, a message and one OK button
	 * that closes it.
	 */
	public void setTitleMessageDialog(String title, String message) {
		final AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		
		View customView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_dialog_common_list, null);
		TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
		TextView messageTextView = (TextView) customView.findViewById(R.id.dialog_list_message);
		messageTextView.setVisibility(View.VISIBLE);
		Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);
		cancelBtn.setText("OK");
		
		titleTextView.setText(title);
		messageTextView.setText(message);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AD.dismiss();
			}
		});
		// setContentView follows show so the custom view replaces the content the AlertDialog
		// installs when shown.
		AD.show();
		AD.setContentView(customView);		
	}
	
	/**
	 * Same as setTitleMessageDialog without the message line; it shows the "Completed" notice.
	 */
	public void setTitleDialog(String title) {
		final AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		
		View customView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_dialog_common_list, null);
		TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
		Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);
		cancelBtn.setText("OK");
		
		titleTextView.setText(title);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AD.dismiss();
			} 
		});
		AD.show();
		AD.setContentView(customView);		
	}
	
	/**
	 * Opens "Add to" with three buttons labelled from ExportOption.toArray entries 0, 1 and 2.
	 * They lead to an existing playlist, a new playlist or the queue. Every path ends in
	 * changeQueuelistSelectMode, and only the queue button sets queuelist first. The search is
	 * cleared first so select mode starts unfiltered.
	 */
	public void showExportOption() {
		search.getText().clear();
		imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
		final AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		
		View customView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_dialog_common_list, null);
		TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
		Button existPlaylistBtn = (Button) customView.findViewById(R.id.dialog_list_btn_exist_playlist);
		Button newPlaylistBtn = (Button) customView.findViewById(R.id.dialog_list_btn_new_playlist);
		Button queuePlaylistBtn = (Button) customView.findViewById(R.id.dialog_list_btn_queue_playlist);
		Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);
		
		titleTextView.setText("Add to");
		existPlaylistBtn.setVisibility(View.VISIBLE);
		existPlaylistBtn.setText(ExportOption.toArray(getActivity())[0]);
		newPlaylistBtn.setVisibility(View.VISIBLE);
		newPlaylistBtn.setText(ExportOption.toArray(getActivity())[1]);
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
				AD.dismiss();
			}
		});
		
		queuePlaylistBtn.setVisibility(View.VISIBLE);
		queuePlaylistBtn.setText(ExportOption.toArray(getActivity())[2]);
		queuePlaylistBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// queuelist must be set before select mode begins so that the later done tap takes
				// the queue branch.
				queuelist = true;
				changeQueuelistSelectMode(AD);
			}
		});
		AD.show();
		AD.setContentView(customView);		
	}
	
	/**
	 * Loads the stored playlists into PlaylistManager and lists their titles. Picking one selects
	 * it by position and enters select mode.
	 */
	private void showPopupExportToExistPlaylist(final DialogInterface dialog) {
		dialog.dismiss();
		final PlaylistManager PLM = PlaylistManager.getPlaylistManager();
		
		// Load the stored playlists into the manager
		ArrayList<ContentList> arrPlaylist = IGDBManager.sharedDBManager(getActivity()).getAllList(ContentListType.ePlaylistType);
		PLM.addList(arrPlaylist);
		
		
		int i;
		String[] arrListTitle = new String[arrPlaylist.size()];
		
		
		// Titles keep the order of arrPlaylist, so a tapped row position is passed unchanged to
		// setSelectedPlaylist.
		for (i = 0; i < arrPlaylist.size(); i++) {
			Playlist listObj = (Playlist) arrPlaylist.get(i);
			arrListTitle[i] = listObj.getTitle();
		}
		
		// With no stored playlists, only an info dialog with one button appears, and select mode
		// is not entered.
		if (arrListTitle.length == 0) {
			AlertDialog.Builder Ad = new AlertDialog.Builder(getActivity());
			
			final AlertDialog NewAlert = Ad.create();
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customView = inflater.inflate(R.layout.layout_dialog_exit, null);
			
			TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_exit_title);
			Button positiveButton = (Button) customView.findViewById(R.id.dialog_exit_btn_positive);
			Button negativeButton = (Button) customView.findViewById(R.id.dialog_exit_btn_negative);
			
			titleTextView.setText("You don't have any Playlist");
			negativeButton.setVisibility(View.GONE);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					NewAlert.dismiss();
				}
			});
			NewAlert.show();
			NewAlert.setContentView(customView);			
		} else {
			final AlertDialog AD = new AlertDialog.Builder(getActivity()).create();
			
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);
			
			TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
			titleTextView.setText(R.string.ExportToExistPlaylistTitle);
			Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);
			
			ListView listView = (ListView) customView.findViewById(R.id.dialog_list_listview);
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.layout_playlist_list_item_text, R.id.playlist_item_txt, arrListTitle));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View currentView, int position, long lposition) {
					PLM.setSelectedPlaylist(position);
					changeQueuelistSelectMode(AD);
				}
			});
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AD.dismiss();
				}
			});
			AD.show();
			AD.setContentView(customView);
		}		
	}
	
	/**
	 * Asks for a playlist name. An empty name, or one already stored, shows a notice; otherwise
	 * the playlist is created, stored and selected, and select mode starts.
	 */
	private void showPopupExportToNewPlayList(final DialogInterface dialog) {
		dialog.dismiss();
    	AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
    	final AlertDialog AD = ADB.create();
    	
		View customView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_dialog_playlist, null);
		final EditText input = (EditText) customView.findViewById(R.id.dialog_playlist_edittext);
		Button positiveButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_positive);
		Button negativeButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_negative);
		
		positiveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Editable E = input.getText();
				
				String UserInputString = E.toString();
				// Empty input shows a notice and closes this dialog without creating anything.
				if (UserInputString.equals("") || UserInputString == null || UserInputString.length() == 0) {
					setTitleMessageDialog("Notice","Please enter playlist name");
					imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
					AD.dismiss();
				} else {
					// Look for an existing playlist with the same name
					ContentList oldList = IGDBManager.sharedDBManager(getActivity()).getList(UserInputString.hashCode(), ContentListType.ePlaylistType);

					// The new playlist is added to the manager, read back from the last index,
					// stored in the database, and selected by its index before select mode starts.
					if (oldList == null) {
						PlaylistManager PLM = PlaylistManager.getPlaylistManager();
						PLM.addList(UserInputString);
	
						Playlist createdList = (Playlist) PLM.getListAt(PLM.getListCount()-1);
						IGDBManager.sharedDBManager(getActivity()).insertList(createdList);
						
						PLM.setSelectedPlaylist(PLM.getIndexOf(createdList));
						changeQueuelistSelectMode(AD);
					} else {
						setTitleMessageDialog("Notice","Same playlist name exist" );
					}
					imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
						AD.dismiss();

					// Hides the keyboard again 500 ms later through the test handler.
					test.sendEmptyMessageDelayed(99, 500);
				}
			}
		});
		negativeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
				AD.dismiss();
			}
		});

		AD.show();
		AD.setContentView(customView);
		// Clearing these flags lets the EditText inside the AlertDialog take focus and bring up
		// the keyboard, which the next line forces visible.
		AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        search.clearFocus();
	}

	
	/**
	 * Enters select mode. It closes the calling dialog, shows the done button, hides sort, and
	 * turns on multiple choice in both lists. It then inserts a placeholder row at index 0 and
	 * sizes the selection manager to match.
	 */
	private void changeQueuelistSelectMode(final DialogInterface dialog) {
		dialog.dismiss();
		search.clearFocus();
		mBtnDone.setVisibility(View.VISIBLE);
		mLayout_done.setVisibility(View.VISIBLE);
		mLayout_sort.setVisibility(View.GONE);
		m_bSelectMode = true;
		mBrowserContentAdapter.setM_bShowEditElements(m_bSelectMode);
		mBtnDone.setSelected(m_bSelectMode);
		mBrowserListview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mListview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);


		ContentItem item = new ContentItem();

		item.setTitle("Select All Songs");
		item.setAlbumArt("");
		// With class -1 the placeholder is neither a container nor a class-8 item.
		item.setItemClass(-1);
		
		item.setAlbumFileName("Select All Sons");
		
		m_mapURL.put("Select All", "Select All Songs");
		// The row goes into the list the visible adapter shows. After LIST both fields are the
		// same list, so the row appears either way.
		if(nSortItem == 1){
			arrListContentsSort.add(0,item);
		}else{
			arrListContents.add(0, item);
		}
		mBrowserContentAdapter.notifyDataSetChanged();

		SelectedItemDataManagerBrowser manager = SelectedItemDataManagerBrowser.getInstance();		
		// The size includes the placeholder, so manager indices match list positions; 20 items
		// give 21 entries.
		manager.initSelectedItemData(mBrowserContentAdapter.getCount());
		
	}
	
	/**
	 * Writes the int under BrowserServerMode in private preferences. commit writes synchronously.
	 */
	private void setAllServerSettingValue(int a_bEditMode) {
		SharedPreferences SP = getActivity().getSharedPreferences("MconnectHDPrefName", Context.MODE_PRIVATE);
		SharedPreferences.Editor SPE = SP.edit();
		SPE.putInt("BrowserServerMode", a_bEditMode);
		SPE.commit();
	}
}
