/*
 * Browses a Dropbox folder tree in a list and starts playback of its files. A background task
 * loads a path's metadata and turns each child into a ContentItem. A worker thread then asks for a
 * media link for every class-8 entry, with at most 30 requests open at once, and each finished
 * request writes its URL back into the list. Two parallel stacks record the visited paths and
 * titles, so the back button can go up one level or leave the fragment at the root.
 */
package com.ixvetor.fragments;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovan.ContentItem;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.adapter.DropboxFragmentAdapter;
import com.ixvetor.dialog.DlgLoadingWait;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.util.ArrayList;
import java.util.Stack;
import java.util.concurrent.RejectedExecutionException;

public class DropboxFragment extends BaseFragment {
	//-- 각각의 변수들 
	ListView mListViewDropbox;
	DropboxFragmentAdapter mAdapterDropbox;

	Button mBtnBackKey;
	Button mBtnRefresh;
	FrameLayout mLayoutSearch;
	TextView mTxtTitle;

	ArrayList<ContentItem> mArrDropbox;
	/**
	 * Paths of the folders opened so far, root first. It must stay the same depth as
	 * mPrevBrowserName, because the back handler pops both together and reads the top of each.
	 */
	Stack<String> mPrevBrowserId;
	Stack<String> mPrevBrowserName;

	private String strDropboxId;
	private String strDropboxName;

	/****************************************************************************************************
	 ---- Drop Box Mode
	****************************************************************************************************/
	private final static String APP_KEY = "YOUR_DROPBOX_APP_KEY";
	private final static String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
	private final static Session.AccessType ACCESS_TYPE = Session.AccessType.DROPBOX;
	/**
	 * Static, so the API passed to dropboxInit is shared by every instance of this fragment and by
	 * both background tasks.
	 */
	public static DropboxAPI<AndroidAuthSession> mDBApi;
	/**
	 * Holds the metadata of the folder being loaded. It is written by
	 * LoadingMetadataTask.doInBackground and read by its onPostExecute, which treats null as a
	 * failed load.
	 */
	public DropboxAPI.Entry entry;
	public final static String ACCOUNT_PREFS_NAME = "prefs";
	public final static String ACCESS_KEY_NAME = "ACCESS_KEY";
	public final static String ACCESS_SECRET_NAME = "ACCESS_SECRET";
	/**
	 * Count of LinkDataTask requests started but not yet finished. DropboxListTask raises it and
	 * LinkDataTask's finally block lowers it, always under the fragment's own lock.
	 */
	private int nThreadCount = 0;
	private String tmpUrl = "";
	private boolean bNetWorkCheck = false;
	DlgLoadingWait mDlgLoading;
	ArrayList<ContentItem> mArrItem;
	MainActivity actMain;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		m_viewGroupMain = (ViewGroup) inflater.inflate(R.layout.fragment_list_normal_lo, container, false);

		//--- 초기 설정
		actMain = (MainActivity)getActivity();

		mDlgLoading = new DlgLoadingWait(getActivity());

		init();

		//--- Stack을 이용해서 이전 폴더 이동 및 홈 키 처리
		mPrevBrowserId = new Stack<String>();
		mPrevBrowserName = new Stack<String>();

		// Needs the views that init looked up, so it must come after init.
		clickListener();



		return m_viewGroupMain;
	}
	public void init() {

		mListViewDropbox = (ListView) m_viewGroupMain.findViewById(R.id.PlaylistFragmentList);
		mBtnBackKey = (Button) m_viewGroupMain.findViewById(R.id.playlist_back_btn);
		mBtnRefresh = (Button) m_viewGroupMain.findViewById(R.id.playlist_add_btn);
		mTxtTitle = (TextView) m_viewGroupMain.findViewById(R.id.playlist_titlename_txt);
		mLayoutSearch = (FrameLayout) m_viewGroupMain.findViewById(R.id.layout_search);

		mBtnRefresh.setVisibility(android.view.View.GONE);

	}
	public void clickListener() {
		mBtnBackKey.setOnClickListener(onBackClickListener);
		mListViewDropbox.setOnItemClickListener(onDropboxItemClickListener);
	}

	/**
	 * Starts a browse by writing 51 under CloudServerMode, pushing the given path as a history
	 * entry and loading it. A second call on the same instance pushes another entry without
	 * clearing the stacks.
	 */
	public void dropboxInit(String id, String title, DropboxAPI<AndroidAuthSession> dropboxAuthManager)
	{
		setCloudSettingValue(51);

		strDropboxId = id;
		strDropboxName = title;
		mDBApi = dropboxAuthManager;

		mPrevBrowserId.push(id);
		mPrevBrowserName.push(title);

		mTxtTitle.setText(strDropboxName);

		// Each load gets a fresh list. LoadingMetadataTask appends into whichever list this field
		// holds when it finishes.
		mArrDropbox = new ArrayList<ContentItem>();
		dropboxDisplayList(id);
	}


	/**
	 * Used when the user opens a subfolder. It pushes the path and title, so a later back press
	 * returns to the folder shown now.
	 */
	public void invokePathChangedDropboxAdd(String strDropboxPath, String strDropboxPathName)
	{
		assert(strDropboxPath != null);
		assert(strDropboxPathName != null);

		// Drop Box Path Change
		mTxtTitle.setText(strDropboxPathName);
		strDropboxId = strDropboxPath;
		strDropboxName = strDropboxPathName;

		// path 경로 이름 기억시키는 코드
		final String dummyId = strDropboxPath;
		final String dummyTitle = strDropboxPathName;
		mPrevBrowserName.push(dummyTitle);
		mPrevBrowserId.push(dummyId);

		mArrDropbox = new ArrayList<ContentItem>();
		dropboxDisplayList(dummyId);
	}
	/**
	 * Used by the back handler to reload a folder already on the history, so it pushes nothing.
	 * Example: with history [root, /A, /A/B], back pops /A/B and this reloads /A, leaving the
	 * history at [root, /A].
	 */
	public void invokePathChangedDropbox(String strDropboxPath, String strDropboxPathName)
	{
		assert(strDropboxPath != null);
		assert(strDropboxPathName != null);

		// Drop Box Path Change
		mTxtTitle.setText(strDropboxPathName);
		strDropboxId = strDropboxPath;

		mArrDropbox = new ArrayList<ContentItem>();
		dropboxDisplayList(strDropboxPath);
	}
	public void dropboxDisplayList(String strPath)
	{
		assert(strPath != null);
		new LoadingMetadataTask().execute(strPath);
	}

	private class LoadingMetadataTask extends AsyncTask<String, Void, Boolean>
	{
		@Override
		protected void onPreExecute() {
			mDlgLoading.setTitle("Loading");
			mDlgLoading.setMessage("Please wait...");
			mDlgLoading.setCanceledOnTouchOutside(false);
			mDlgLoading.show();
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(String... param) {
			entry = null;
			try{
				// Asks for the entry with its children listed. If either caught exception occurs,
				// entry stays null.
				entry = mDBApi.metadata(param[0], 0, null, true, null);
			}
			catch(DropboxException e)
			{
				if(mDlgLoading != null && mDlgLoading.isShowing()) mDlgLoading.dismiss();
			}
			catch(RejectedExecutionException e)
			{
				if(mDlgLoading != null && mDlgLoading.isShowing()) mDlgLoading.dismiss();
			}
			// onPostExecute does not use this returned flag; it judges success only by whether
			// entry is null.
			return bNetWorkCheck;
		}
		@Override
		protected void onPostExecute(Boolean aBoolean) {
			if(entry == null)
			{
				if(mDlgLoading != null && mDlgLoading.isShowing()) mDlgLoading.dismiss();
				return;
			}
			for(int i = 0; i < entry.contents.size(); i++)
			{
				int 	nItemType = 0;
				String strType = entry.contents.get(i).mimeType;
				String strPath = entry.contents.get(i).path;
				boolean bDisable = false;

				// Folders get class 1 and a true disabled flag. Files start with the flag false
				// until LinkDataTask resolves their link.
				if(entry.contents.get(i).isDir)
				{
					nItemType = 1;
					bDisable = true;
				}
				else
				{
					// MIME types are checked in this order: PDF and plain text give 17, any type
					// containing image gives 7, any type containing audio gives 8 except
					// audio/mpegurl which gives 0, application/octet-stream gives 8, and anything
					// else gives 0. Example: audio/mpeg gives 8 and image/png gives 7.
					if(strType.equals("application/pdf"))
					{
						nItemType = 17;
					}
					else if(strType.equals("text/plain"))
					{
						nItemType = 17;
					}
					else if(strType.matches(".*image.*"))
					{
						nItemType = 7;
					}
					else if(strType.matches(".*audio.*"))
					{
						if(strType.equals("audio/mpegurl"))
						{
							nItemType = 0; // m3u 제외
						}
						else
						{
							nItemType = 8;
						}
					}
					else if(strType.equals("application/octet-stream"))
					{
						nItemType = 8;
					}
					else
					{
						nItemType = 0;
					}
				}
				String dropbox = new String("DropBox");
				ContentItem item = new ContentItem(0, nItemType, strPath, dropbox, entry.contents.get(i).fileName(), strPath, bDisable);
				mArrDropbox.add(item);
			}
			// The worker reads the list size once when it starts, so it sees only the entries
			// added above.
			Thread thPairing = new DropboxListTask();
			thPairing.start();
			// The adapter wraps the same list instance, so LinkDataTask's changes show up after
			// its notifyDataSetChanged call.
			mAdapterDropbox = new DropboxFragmentAdapter(getActivity(), mArrDropbox);
			mListViewDropbox.setAdapter(mAdapterDropbox);
			super.onPostExecute(aBoolean);
		}
	}
	private void dropboxLinkUrl(String strPath)
	{
		tmpUrl = strPath;
		new LinkDataTask().execute(strPath);
	}
	private class LinkDataTask extends AsyncTask<String, Void, Void>
	{
		String strPath = null;
		DropboxAPI.DropboxLink link = null;
		@Override
		protected Void doInBackground(String... param) {
			strPath = param[0];
			try {
				link = mDBApi.media(strPath, true);
			} catch (DropboxException e) {
				e.printStackTrace();
			}finally
			{
				// Runs even when the request fails, so a failed link never keeps one of the 30
				// slots.
				synchronized(DropboxFragment.this) { nThreadCount--; }
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			if(link != null)
			{
				String url = link.url;
				String strUrl = "";
				// Matches by id, which is the Dropbox path, and stops at the first match. A
				// class-8 match gets the URL and a true disabled flag, which the item click
				// handler checks before playing.
				for(int i = 0; i < mArrDropbox.size(); i++)
				{
					if(mArrDropbox.get(i).getId().equals(strPath))
					{
						if(mArrDropbox.get(i).getItemClass() == 8)
						{
							if(strUrl != null)
							{
								strUrl = url;
								mArrDropbox.get(i).setDisabled(true);
								mArrDropbox.get(i).setURI(strUrl);
							}
							else
							{
								mArrDropbox.get(i).setDisabled(false);
							}
						}
						else
						{
							mArrDropbox.get(i).setDisabled(false);
						}
						break;
					}
				}
				mAdapterDropbox.notifyDataSetChanged();
				super.onPostExecute(aVoid);
			}
		}
	}
	/**
	 * Walks mArrDropbox once and starts a link request for each class-8 entry.
	 */
	private class DropboxListTask extends Thread
	{
		@Override
		public void run() {
			int nListSize = mArrDropbox.size();
			int nCount = 0;
			while(nCount < nListSize)
			{
				// While 30 requests are open the index does not advance, and the loop polls every
				// 50 ms until LinkDataTask lowers the count. Every pass sleeps, so a list of 40
				// entries keeps the dialog up for at least 2 seconds.
				if(getThreadCount() < 30)
				{
					if(mArrDropbox.get(nCount).getItemClass() == 8)
					{
						// Counted before the task starts, so the next poll already includes it.
						synchronized(DropboxFragment.this) { nThreadCount++; }
						dropboxLinkUrl(mArrDropbox.get(nCount).getId());
						nCount++;
					}
					else
					{
						nCount++;
					}
				}
				try {
					Thread.sleep(50);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Runs once every entry has been visited, even if some link requests are still open.
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(mDlgLoading.isShowing()) 
					mDlgLoading.dismiss();		
				}
			});	
		}
	}

	/**
	 * Uses the same lock as the increments and decrements, so the worker thread reads the current
	 * count.
	 */
	private synchronized int getThreadCount()
	{
		return nThreadCount;
	}

	/**
	 * Builds a session from APP_KEY and APP_SECRET. It adds the stored token pair only when
	 * getKeys finds both parts.
	 */
	private AndroidAuthSession buildSession()
	{
		AppKeyPair appKeyPair = new AppKeyPair(APP_KEY, APP_SECRET);
		AndroidAuthSession session;

		String[] stored = getKeys();
		if (stored != null)
		{
			AccessTokenPair accessToken = new AccessTokenPair(stored[0], stored[1]);
			session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE, accessToken);
		}
		else
		{
			session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE);
		}
		return session;
	}
	/**
	 * Returns {key, secret}, or null if either value is missing, so a half-stored pair counts as
	 * none.
	 */
	private String[] getKeys()
	{
		SharedPreferences prefs = getActivity().getSharedPreferences(ACCOUNT_PREFS_NAME, 0);
		String key = prefs.getString(ACCESS_KEY_NAME, null);
		String secret = prefs.getString(ACCESS_SECRET_NAME, null);

		String[] ret = null;
		if (key != null && secret != null)
		{
			ret = new String[2];

			ret[0] = key;
			ret[1] = secret;
		}
		return ret;
	}
	private void storeKeys(String key, String secret)
	{
		SharedPreferences prefs = getActivity().getSharedPreferences(ACCOUNT_PREFS_NAME, 0);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(ACCESS_KEY_NAME, key);
		edit.putString(ACCESS_SECRET_NAME, secret);
		edit.commit();
	}
	private void clearKeys()
	{
		SharedPreferences prefs = getActivity().getSharedPreferences(ACCOUNT_PREFS_NAME, 0);
		SharedPreferences.Editor edit = prefs.edit();
		// Removes every value in the prefs file, not only the two key names.
		edit.clear();
		edit.commit();
	}
	@Override
	protected void moveToPrevFragment() {
		setCloudSettingValue(50);
		actMain.showFlagFragmentViewRight(50);
	}

	/**
	 * Writes to MconnectHDPrefName, the same file where LibraryFragment stores PlaylistEditMode.
	 */
	private void setCloudSettingValue( int a_bEditMode)
	{
		SharedPreferences SP = getActivity().getSharedPreferences("MconnectHDPrefName", 0);
		SharedPreferences.Editor SPE = SP.edit();
		SPE.putInt("CloudServerMode", a_bEditMode);
		SPE.commit();
	}

	//-- 각각의 Listener Lintener 이들 
	private AdapterView.OnItemClickListener onDropboxItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			ContentItem item = mArrDropbox.get(position);
			mArrItem = new ArrayList<ContentItem>();

			int iType = item.getItemClass();
			// Classes 1 to 5 open as folders and add a history level. LoadingMetadataTask produces
			// only class 1.
			if(iType == 1
					|| iType == 2
					|| iType == 5
					|| iType == 4
					|| iType == 3)
			{
				invokePathChangedDropboxAdd(item.getId(), item.getTitle());
			}
			else if(iType == 8)
			{
				// A file plays only after LinkDataTask has set its URI and disabled flag; before
				// that, a tap does nothing.
				if(!item.getURI().equals("") && item.getDisabled() == true)
				{
					for(int i = 0; i < mArrDropbox.size(); i++)
					{
						if(mArrDropbox.get(i).getItemClass() == 8 && mArrDropbox.get(i).getDisabled() == true)
						{
							ContentItem tmpItem = new ContentItem(mArrDropbox.get(i));
							mArrItem.add(mArrDropbox.get(i));
						}
					}
					int nPosition = position;
					// Turns the tapped list position into an index in the smaller queue. Example:
					// for [folder, a ready, b.jpg, c ready], tapping c at position 3 gives the
					// queue [a, c] and index 1.
					for(int i  = 0; i< mArrItem.size(); i++)
					{
						if(mArrItem.get(i).getId().equals(item.getId()))
						{
							nPosition = i;
						}
					}
					
					// The queue list is passed by reference. Whether init leaves m_arrQueueList
					// null decides the argument given to shuffleContents.
					actMain.arrQueueList = mArrItem;
					actMain.mFlagQueue.init();
					actMain.playIndex = nPosition;

					if(actMain.mFlagQueue.m_arrQueueList == null)
						actMain.shuffleContents(false);
					else
						actMain.shuffleContents(true);

					// PlayerDevice 1 restarts the local player from seek 0 and 2 restarts the
					// remote one. Any other value only sets the queue.
					if(MainActivity.PlayerDevice == 1){
						actMain.showFlagFragmentViewLeft(0);
						actMain.mFlagPlayer.nSeek = 0;
						actMain.mFlagPlayer.playMusic(true);

					}else if(MainActivity.PlayerDevice == 2)
					{
						actMain.showFlagFragmentViewLeft(1);
						actMain.mFlagRmtPlayer.nSeekTime = 0;
						actMain.mFlagRmtPlayer.initRmtPlay(true, true);
					}
				}
			}

		}
	};

	//-- 뒤로 가기 버튼시 처리 
	View.OnClickListener onBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			/**
			 *   mPrevBrowserId  == (0)은 dropbox
			 * 다른것은 folder
			 */
			if (mPrevBrowserId.size() == 1) {
				mPrevBrowserId.pop();
				mPrevBrowserName.pop();
				moveToPrevFragment();
			} else {
				mPrevBrowserId.pop();
				mPrevBrowserName.pop();
				invokePathChangedDropbox(mPrevBrowserId.lastElement(), mPrevBrowserName.lastElement());
			}
		}
	};
}
