/*
 * Shows the songs of one media-store genre and lets the user check songs and add them to a named
 * playlist or to the play queue. onCreate reads the "titlename" and "where" extras and starts
 * FolderUpdateAsyncTask. That task queries the genre's members, looks up album art for each row
 * and publishes one ContentItem per row; onProgressUpdate forwards each item to
 * mBrowserLocalFolderHandler, which appends it to mItems and refreshes the list. Checked rows are
 * tracked both in the ListView and in the SelectedItemDataManagerBrowserActivity singleton. The
 * static bAddMode switches the list between multi-choice and tap-to-play, and closing goes through
 * MyPlaylistEdit.mMainHandler.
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
import android.net.Uri;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class BrowserLocalServerGenresAllSongActivity extends Activity{
	public final static String TAG = "BrowserLocalFolderAllSong";	
	/**
	 * Set in onCreate; each instance receives the MSG_UPDATE_ITEM messages of its own task.
	 */
	public Handler mBrowserLocalFolderHandler = null;
	/**
	 * Static, so every instance shares one value. onCreate resets it to true and each setAddMode
	 * call flips it: true means rows can be checked, false means a tap plays from that row.
	 */
	public static boolean bAddMode = true; 
	
	private View mBtnEditModeSelectAll;
	private Button mBtnNaviLeft;
	private Button mBtnNaviRight1;
	
	private Context mContext = null;
	private BrowserLocalServerGenresAllSongActivityAdapter adapterFolderFile = null;
	private ArrayList<ContentItem> mItems = null;
	private Button mBtnNaviRight2 = null;
	private TextView mTxtNaviTitle = null;
	private DragSortListView mListView = null;
	private FolderUpdateAsyncTask asyncFolderUpdate = null;
	private View mBtnEditModeADD = null;
	private LinearLayout mLayoutTopEditMode = null;
	private TextView mBtnEditModeAdd_txt = null;
	
	/**
	 * Genre id taken from the "where" extra; it becomes the path segment of the members URI
	 * queried in doInBackground.
	 */
	private String where = "";
	private String[] whereVal = null;
	/**
	 * Copied into each loaded ContentItem as its folder name.
	 */
	private String titlename = "";
	private String strTitle = "";
	
	private ContentResolver resolver = null;
	
	/**
	 * Set by the queue option of the add dialog. While true, the add button sends the checked
	 * songs to the play queue instead of to selectPlaylistName, and it is cleared once that is
	 * done.
	 */
	private boolean bQueuePlaylistAddMode = false;
	private boolean bSelectedAll = false;
	
	private  ViewGroup mViewGroup = null;
	
	/**
	 * The only what code mBrowserLocalFolderHandler acts on; messages with any other code are
	 * ignored.
	 */
	private static final int MSG_UPDATE_ITEM		= 0x0001;
	
	private FrameLayout mProgressLoading = null;
	
	/**
	 * Once true, getProgress hides the loading overlay; after the reset in onCreate nothing in
	 * this class sets it back to false.
	 */
	private boolean bProgressDisable = false;
	
	/**
	 * Target playlist for the add button. It starts as the "titlename" extra and is replaced when
	 * the user picks or creates a playlist in the dialogs.
	 */
	private String selectPlaylistName = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browserlocalallserverallsongactivity);
		
		MyPlaylistEdit.acList.add(this);
		
		// Per-instance state is reset here. bAddMode is static, so resetting it to true also
		// changes it for any other live instance.
		strTitle = "";
		where = "";
		whereVal = null;
		titlename = "";
		
		bAddMode = true;
		bProgressDisable = false;
		
		bQueuePlaylistAddMode = false;

        mItems = new ArrayList<ContentItem>();
        mContext = this;
        resolver = mContext.getContentResolver();
        // The adapter wraps mItems itself, so rows the handler appends show up after
        // notifyDataSetChanged.
        adapterFolderFile = new BrowserLocalServerGenresAllSongActivityAdapter(mContext, mItems);
        
		Intent bundle = getIntent();
		if(bundle != null)
		{
			strTitle = bundle.getStringExtra("titlename");
			selectPlaylistName = bundle.getStringExtra("titlename");
			// The task starts before the handler below is assigned. onProgressUpdate runs on the
			// main thread, and that thread is busy in onCreate until mBrowserLocalFolderHandler is
			// set.
			showList(bundle.getStringExtra("titlename"), bundle.getStringExtra("where"));		
		}
		
		mBrowserLocalFolderHandler = new Handler()
		{

			@Override
			public void handleMessage(Message msg) {
				
				switch(msg.what)
				{					
					case MSG_UPDATE_ITEM:
						// Each message carries one song; a message without an obj leaves the list
						// untouched.
						if(msg.obj != null)
						{
							ContentItem info = (ContentItem) msg.obj;
							
							mItems.add(info);
							adapterFolderFile.notifyDataSetChanged();
							
							// The first song to arrive hides the loading overlay.
							bProgressDisable = true;
							getProgress();
							
							// Last item: rebuild the adapter with the full list
							if(msg.arg1 == msg.arg2-1)
							{
								mBtnNaviRight2.setVisibility(View.VISIBLE);
								
								adapterFolderFile = new BrowserLocalServerGenresAllSongActivityAdapter(mContext, mItems);
								mListView.setAdapter(adapterFolderFile);
								
								bProgressDisable = true;
								getProgress();
							}
						}						
						
						break;
				}
			}
		};
	
		mBtnNaviLeft = (Button)findViewById(R.id.btn_left_navibar);		
		mBtnNaviRight1 = (Button)findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 = (Button)findViewById(R.id.btn_right2_navibar);
		mTxtNaviTitle = (TextView)findViewById(R.id.txt_center_navibar);
		mListView = (DragSortListView)findViewById(android.R.id.list);
	
		mBtnEditModeSelectAll = findViewById(R.id.btn_browser_selectall);
		mBtnEditModeADD = findViewById(R.id.btn_browser_add);
		mLayoutTopEditMode = (LinearLayout) findViewById(R.id.linearLayout2);
		mProgressLoading = (FrameLayout) findViewById(R.id.progress_loading);		
		mBtnEditModeAdd_txt = (TextView) findViewById(R.id.btn_browser_add_txt);
		
		mListView.setAdapter(adapterFolderFile);
		mListView.setOnItemClickListener(onItemClickListener);
		mListView.setFastScrollEnabled(false);
	    getFastScroll();
		
		mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
		mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_close);
		mTxtNaviTitle.setText(strTitle);
		mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);
		
		// Only the back button on the left and the close button at right2 are used here; right1 is
		// hidden.
		mBtnNaviRight1.setVisibility(View.GONE);
		mBtnNaviRight2.setVisibility(View.VISIBLE);
		
		mBtnNaviLeft.setOnClickListener(onNaviLeftClickListener);
	    mBtnNaviRight2.setOnClickListener(onRightClickListener);
		mBtnEditModeSelectAll.setOnClickListener(onSelectAllClickListener);
		mBtnEditModeADD.setOnClickListener(onAddClickListener);
		
		// bProgressDisable is still false here, so the overlay shows until the first song arrives
		// or an empty result hides it.
		getProgress();
		// bAddMode was just set to true, so the list opens in multi-choice mode with the edit bar
		// visible.
		getAddMode();
	}
	
	
	/**
	 * Keeps fast scrolling off; onCreate calls this right after its own
	 * setFastScrollEnabled(false).
	 */
	public void getFastScroll()
	{
		if(adapterFolderFile != null || adapterFolderFile.getCount() != 0)
		{
			mListView.setFastScrollEnabled(false);
		}
	}
	
	
	/**
	 * Colours the add button's label to match its enabled state: the click-colour state list when
	 * enabled, flat grey rgb(180,180,180) when disabled. The work goes through runOnUiThread, so
	 * any thread may call this.
	 */
	public void getEnabledMode()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				if(mBtnEditModeADD.isEnabled() == true)
				{
					mBtnEditModeAdd_txt.setTextColor(mBtnEditModeAdd_txt.getResources().getColorStateList(R.drawable.drawable_click_editmenu_fontcolor));
				}
				else
				{
					mBtnEditModeAdd_txt.setTextColor(Color.rgb(180, 180, 180));
				}
			}
		});
		
	}
	
	
	
	/**
	 * Shows or hides the loading overlay according to bProgressDisable. runOnUiThread lets
	 * doInBackground call this from the worker thread; on the main thread the change happens at
	 * once.
	 */
	public void getProgress()
	{
		if(bProgressDisable == true)
		{
			if(mProgressLoading != null)
			{
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						mProgressLoading.setVisibility(View.GONE);
					}
				});
			}
		}
		else
		{	
			if(mProgressLoading != null)
			{
				runOnUiThread(new Runnable()
					{
						public void run()
						{
							mProgressLoading.setVisibility(View.VISIBLE);
						}	
					});			
				}
			}
	}	
	
	
	/**
	 * Applies the current bAddMode to the screen without changing it. In add mode the list accepts
	 * several checks and the edit bar shows. Otherwise the bar is hidden, all checks and the
	 * shared selection manager are cleared, and choice mode goes to none.
	 */
	public void getAddMode()
	{
		if (bAddMode == true)
		{	
			mBtnNaviRight2.setSelected(bAddMode);
			
			mBtnEditModeSelectAll.setSelected(bSelectedAll);
			mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			
			mLayoutTopEditMode.setVisibility(View.VISIBLE);
		}
		else
		{
			mLayoutTopEditMode.setVisibility(View.GONE);

			mBtnEditModeSelectAll.setSelected(bSelectedAll);
			mBtnNaviRight2.setSelected(bAddMode);
			
			mListView.clearChoices();
			for (int i = 0; i < mListView.getChildCount(); i++)
			{
				mListView.setItemChecked(i, false);
			}
			
			// CHOICE_MODE_NONE is set through post, so it takes effect on a later pass of the main
			// message queue, after the clearing above and after the caller returns.
			mListView.post(new Runnable() 
			{
                @Override
                public void run() 
                {
					mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                }
			});
			
			SelectedItemDataManagerBrowserActivity.getInstance().setAllValueToFalse();
			SelectedItemDataManagerBrowserActivity.getInstance().removeAllData();
			
		}
	}
	
	/**
	 * Flips bAddMode, then applies it with getAddMode; both branches do the same work. Callers
	 * that want add mode set bAddMode to false first, so the flip lands on true.
	 */
	public void setAddMode()
	{
		bAddMode = !bAddMode;
		
		if(bAddMode == true)
		{
			getAddMode();

			if(adapterFolderFile != null)
			{
				adapterFolderFile.notifyDataSetChanged();
			}

		}
		else
		{
			getAddMode();

			if(adapterFolderFile != null)
			{
				adapterFolderFile.notifyDataSetChanged();
			}
		}
	}
	
	
	/**
	 * Stores the title and genre id for the task, then starts a new FolderUpdateAsyncTask. The
	 * task is kept in asyncFolderUpdate so the back and close buttons can cancel it.
	 */
	private void showList(String _titlename, String _where)
	{
		titlename = _titlename;
		where = _where;
			
		asyncFolderUpdate = new FolderUpdateAsyncTask();
		
		// From API 11, plain execute() runs tasks one at a time on a shared serial executor; the
		// thread pool lets this load run beside other tasks.
		if (Build.VERSION.SDK_INT >= 11)
		{
			asyncFolderUpdate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
		}
		else
		{
			asyncFolderUpdate.execute(true);
		}
		
	}
	
	/**
	 * Loads the genre's songs off the main thread and hands each one to the main thread through
	 * publishProgress. After cancellation, asyncCancel stops the row loop and drops updates still
	 * pending.
	 */
	private class FolderUpdateAsyncTask extends AsyncTask<Boolean, AsyncTaskMessageUtil, Void>
	{
		private boolean asyncCancel = false;
		@Override
		protected void onPreExecute() 
		{
		}

		@Override
		protected Void doInBackground(Boolean... params) 
		{
			
			String 	playListRef = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI + "/" + where + "/members";
			Uri 	songUri = Uri.parse(playListRef);
			
			String[] proj = {MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.ALBUM_ID,
					MediaStore.Audio.Media.ALBUM,
					MediaStore.Audio.Media.TITLE,
					MediaStore.Audio.Media.ARTIST,
					MediaStore.Audio.Media.DURATION,
					MediaStore.Audio.Media.MIME_TYPE,
	    			MediaStore.Audio.Media.DATA,
	    			MediaStore.Audio.Media.SIZE};
			String[] proj3 = { MediaStore.Audio.Albums._ID,
                 MediaStore.Audio.Albums.ALBUM_ART,
                 MediaStore.Audio.Albums.ALBUM
               };
			
			// Rows come back ordered by file display name, and the list is filled in that order.
			Cursor musicCursor = resolver.query(songUri, proj, null, null,
					MediaStore.Audio.Media.DISPLAY_NAME);

			// A null cursor and an empty result both go to the else branch, which only hides the
			// loading overlay.
			if (musicCursor != null && musicCursor.moveToFirst()) 
			{
				String albumarturi = null;					

				int musicIDCol 	= musicCursor.getColumnIndex(MediaStore.Audio.Media._ID);
				int albumIDCol 	= musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
				int albumCol 	= musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);				
				int musicTitleCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
				int singerCol 	= musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
				int nam = musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
				int _size = musicCursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
				int displayTypeCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);
				
				do 
				{
					// Checked once per row, so a cancel stops the load at the next song.
					if(asyncCancel == true)
						return null;
					
					String musicID 		= musicCursor.getString(musicIDCol);
					String albumID 		= musicCursor.getString(albumIDCol);
					String album 		= musicCursor.getString(albumCol);
					String musicTitle 	= musicCursor.getString(musicTitleCol);
					String artist 		= musicCursor.getString(singerCol);					
					String name = musicCursor.getString(nam);
					String size = musicCursor.getString(_size);

					String displayType = null;
					
					// The extension is whatever follows the last dot, so "a.dcf" gives "dcf". With
					// no dot, j is -1 and the whole path is compared.
					int j = name.lastIndexOf('.');
					String strExtName = name.substring(j+1);
					
					// Files with a dcf extension, in either case, get the display type "dcf"
					// instead of the MIME type from the store.
					if (strExtName.equals("dcf") || strExtName.equals("DCF"))
					{
						displayType = "dcf";
					}
					else
					{
						displayType = musicCursor.getString(displayTypeCol);
					}
					
					
					
					// Album art is looked up by album name, which costs one extra query per song.
					String where2 = MediaStore.Audio.Media.ALBUM + "=?";								
					String whereVal2[] = {musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM))};

					Cursor musicCursorAlbumArt = mContext.getContentResolver().query
							(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, proj3, where2, whereVal2, null);
					int albumartUriCol = musicCursorAlbumArt.getColumnIndex
							(MediaStore.Audio.Albums.ALBUM_ART);					
					
					// If several albums share the name, the loop keeps the art of the last
					// matching row.
					if (musicCursorAlbumArt.moveToFirst()) 
					{
			 		   do 
			 		   {
	 						albumarturi = musicCursorAlbumArt.getString(albumartUriCol);															
			 		    } 
			 		    while(musicCursorAlbumArt.moveToNext()); 
					}					
					musicCursorAlbumArt.close();
					
					ContentItem info = new ContentItem();	
					info.setLocalMode(1);
					info.setItemClass(8);
					info.setId(musicID);
					info.setAlbum(album);														
					// setAlbumArt receives the album id; the resolved art path goes to
					// setAlbumArtUri.
					info.setAlbumArt(albumID);
					info.setAlbumArtUri(albumarturi);
					info.setTitle(musicTitle);
					info.setArtist(artist);
					// The publisher field carries the display type worked out above.
					info.setPublisher(displayType);
					info.setURI(name);
					info.setFolderName(titlename);
					info.setSize(size);
					
					AsyncTaskMessageUtil msgUtil = new AsyncTaskMessageUtil();
					msgUtil.setWhat(MSG_UPDATE_ITEM);
					// Position and count let the handler recognise the last row and rebuild the
					// adapter.
					msgUtil.setArg1(musicCursor.getPosition());
					msgUtil.setArg2(musicCursor.getCount());
					msgUtil.setContentItem(info);
					
					// publishProgress queues the item for onProgressUpdate on the main thread;
					// this loop does not wait for it.
					publishProgress(msgUtil);

				} 
				while (musicCursor.moveToNext());
			}
			else
			{
				// Missing or empty result: the overlay is hidden here, because no MSG_UPDATE_ITEM
				// will arrive to do it.
				bProgressDisable = true;
				getProgress();
			}	
			
			if (musicCursor != null)
			{
				musicCursor.close();
			}
			
			return null;
		}

		@Override
		protected void onProgressUpdate(AsyncTaskMessageUtil... values) 
		{	
			if(values == null)
			{
				return;
			}
			
			// Updates still queued when the task is cancelled are dropped here, so no song is
			// added after the back or close button has run.
			if(asyncCancel == true)
			{
				
				return;
			}
			
			// The values are copied into a Message and sent to mBrowserLocalFolderHandler, so the
			// list changes on a later turn of the main loop rather than inside this callback.
			AsyncTaskMessageUtil asyncUtil = new AsyncTaskMessageUtil(values[0]);
			
			Message msg = new Message();
			msg.what 	= asyncUtil.getWhat();
			msg.arg1 	= asyncUtil.getArg1();
			msg.arg2 	= asyncUtil.getArg2();
			msg.obj 	= asyncUtil.getContentItem();	
			
			mBrowserLocalFolderHandler.sendMessage(msg);				
		}
		
		@Override
		protected void onCancelled() 
		{
			super.onCancelled();
			
			// The row loop in doInBackground and onProgressUpdate both read this flag.
			// bProgressDisable is set so that later getProgress calls hide the overlay.
			asyncCancel = true;
			
			bProgressDisable = true;
		}
		
	} //End class FolderUpdateAsyncTask
		
	
	/**
	 * Gathers the checked songs in list order and sends them either to the play queue or to the
	 * playlist named by selectPlaylistName, then clears every check and leaves add mode. Whatever
	 * was checked, it ends by sending 0 and then FINISH to MyPlaylistEdit.mMainHandler.
	 */
	private OnClickListener onAddClickListener = new  OnClickListener()
	{
			
		public void onClick(View v) 
		{
			ArrayList<ContentItem> arrSelectedItem = new ArrayList<ContentItem>();
			ArrayList<ContentItem> arrUser = new ArrayList<ContentItem>();
			
			// The array can hold false entries for rows that were checked and then unchecked, so
			// each value is tested, not just the keys.
			SparseBooleanArray sba = mListView.getCheckedItemPositions();
			
			if(sba != null && sba.size() != 0)
			{
				if(sba.keyAt(0) == 0)
				{
					for(int i = 0; i < sba.size(); i++)
					{
						int nDataIdx = sba.keyAt(i);
						boolean bSelected = sba.valueAt(i);
						
						if(bSelected == true)
						{
							ContentItem userContent = adapterFolderFile.getItem(nDataIdx);
							arrSelectedItem.add(userContent);			
						}
						
					}
				}
				else
				{
					for(int i = 0; i < sba.size(); i++)
					{
						int nDataIdx = sba.keyAt(i);
						boolean bSelected = sba.valueAt(i);
						
						if(bSelected == true)
						{
							ContentItem userContent = adapterFolderFile.getItem(nDataIdx);
							arrSelectedItem.add(userContent);			
						}
						
					}
				}
				
				// arrUser ends up holding the same items in the same order as arrSelectedItem.
				for(int i = 0; i < arrSelectedItem.size(); i++)
				{	
					ContentItem userItem = arrSelectedItem.get(i);
						
					arrUser.add(userItem);
						
				}
				
				if(bQueuePlaylistAddMode == true)
				{
					Message msg = new Message();
					// The queue manager's handler receives the song list as msg.obj under this
					// what code.
					msg.what = 43520;
					msg.obj = arrUser;
					MainActivity.mQueueManager.mQueueManagerHandler.sendMessage(msg);
					
					// The toast shows how many songs were sent, for example 3.
					setToastView(arrUser.size());
					
					mListView.clearChoices();
					for (int i = 0; i < mListView.getChildCount(); i++)
					{
						mListView.setItemChecked(i, false);
					}
					
					SelectedItemDataManagerBrowserActivity.getInstance().setAllValueToFalse();
					SelectedItemDataManagerBrowserActivity.getInstance().removeAllData();

					mBtnNaviRight2.setSelected(false);
					// bAddMode is true while songs can be checked, so this flip takes it to false,
					// and getAddMode clears the checks and selection manager once more.
					setAddMode();
					
					bQueuePlaylistAddMode = false;
					
					adapterFolderFile.notifyDataSetChanged();
				}
				else
				{
					// Nothing is added when selectPlaylistName is null. The toast appears only
					// when addPlaylistWaitWithName returns true, while the clearing below runs in
					// every case.
					if(selectPlaylistName != null
							&& MainActivity.mconnectDB.addPlaylistWaitWithName(selectPlaylistName, arrUser) == true)
					{
						setToastView(arrUser.size());					 
					}
				 
					mListView.clearChoices();
					for (int i = 0; i < mListView.getChildCount(); i++)
					{
						mListView.setItemChecked(i, false);
					}
					
					SelectedItemDataManagerBrowserActivity.getInstance().setAllValueToFalse();
					SelectedItemDataManagerBrowserActivity.getInstance().removeAllData();

					mBtnNaviRight2.setSelected(false);
					setAddMode();
				
					adapterFolderFile.notifyDataSetChanged();
				}
			}
			
			// These two messages go out even when no song was checked, so pressing add always ends
			// with the FINISH message to MyPlaylistEdit.
			MyPlaylistEdit.mMainHandler.sendEmptyMessage(0);
			
			try 
		 	{
				// The main thread pauses for 20 ms between the two messages to
				// MyPlaylistEdit.mMainHandler.
				Thread.sleep(20);
			}
		 	catch (Exception e) 
		 	{
			}
			
			MyPlaylistEdit.mMainHandler.sendEmptyMessage(MyPlaylistEdit.FINISH);				
		}
	};
	
	
	
	/**
	 * Toggles every row between checked and unchecked, keeping the selection manager and the
	 * select-all button in step with the list.
	 */
	private OnClickListener onSelectAllClickListener = new OnClickListener()
	{	
		public void onClick(View v)
		{
			// A missing or empty adapter leaves everything unchanged.
			if(adapterFolderFile == null || adapterFolderFile.getCount() == 0)
			{
				return;
			}
			
			mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			
			SelectedItemDataManagerBrowserActivity manager = SelectedItemDataManagerBrowserActivity.getInstance();
			
			if(manager == null && adapterFolderFile == null && adapterFolderFile.getCount() <= 0)
			{
				return;
			}
			
			manager.initSelectedItemData(adapterFolderFile.getCount());
			
			if(adapterFolderFile != null)
			{	
				adapterFolderFile.notifyDataSetChanged();
			}
			
			// The new state is the opposite of entry 0. If entry 0 reads false, all entries become
			// true, the button is marked selected and rows 0..count-1 are checked; the next press
			// reverses this.
			manager.changeAllValueTo(!manager.valueAt(0));
			
			bSelectedAll = manager.valueAt(0);
			mBtnEditModeSelectAll.setSelected(bSelectedAll);
			 
			
			for(int i = 0; i < adapterFolderFile.getCount(); i++)
			{
				mListView.setItemChecked(i, (manager.valueAt(0) == true? true : false));
			}
			
		}
	};
	
	/**
	 * In add mode a tap only toggles the row's check, and the selection manager is rebuilt from
	 * the list's checked positions. Outside add mode a tap hands every loaded song to the queue
	 * along with the tapped position.
	 */
	private OnItemClickListener onItemClickListener = new OnItemClickListener()
	{	
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			if(bAddMode == true)
			{
				
				SelectedItemDataManagerBrowserActivity manager = SelectedItemDataManagerBrowserActivity.getInstance();
				
				if(manager == null && adapterFolderFile == null && adapterFolderFile.getCount() <= 0)
				{
					SelectedItemDataManagerBrowserActivity.getInstance().setAllValueToFalse();
					SelectedItemDataManagerBrowserActivity.getInstance().removeAllData();
					return;
				}
				
				// The manager is sized to the current row count before its entries are copied from
				// the list.
				manager.initSelectedItemData(adapterFolderFile.getCount());
				
				adapterFolderFile.notifyDataSetChanged();
				
				SparseBooleanArray sba = mListView.getCheckedItemPositions();
								
				if(sba == null)
				{
					return;
				}
				
				for(int i = 0; i < sba.size(); i++)
				{
					int nDataIndex = sba.keyAt(i);
					boolean bSelected = sba.valueAt(i);
					
					if(bSelected == true)
					{
						manager.setValue(nDataIndex, true);
					}
					else
					{
						manager.setValue(nDataIndex, false);
					}
				}
								
			}
			else
			{
				// playIndex takes the tapped position, for example 2 for the third row, and the
				// whole of mItems goes to the queue before the player view is requested.
				MainActivity.mQueueManager.playIndex = position;
				MainActivity.mQueueManager.setQueueDataAdd(mItems);
				MainActivity.mMainHandler.sendEmptyMessage(MainActivity.SHOWVIEW_PLAYER);
			}
			
		}
		
	};
	
	
	/*	Navigationbar Left & Right Handler	*/
	private OnClickListener onNaviLeftClickListener = new OnClickListener()
	{
		
		public void onClick(View v)
		{
			// A load that is still running is cancelled first, so no more songs reach the list
			// after it is cleared.
			if(asyncFolderUpdate != null && asyncFolderUpdate.getStatus() == AsyncTask.Status.RUNNING)
			{
				asyncFolderUpdate.cancel(true);
			}
			
			mListView.clearChoices();
			for (int i = 0; i < mListView.getChildCount(); i++)
			{
				mListView.setItemChecked(i, false);
			}
			
			SelectedItemDataManagerBrowserActivity.getInstance().setAllValueToFalse();
			SelectedItemDataManagerBrowserActivity.getInstance().removeAllData();
			
	 		// Back differs from close only in the message it sends: FINISH_LAST_CLEAR instead of
	 		// FINISH.
	 		MyPlaylistEdit.mMainHandler.sendEmptyMessage(MyPlaylistEdit.FINISH_LAST_CLEAR);			
		}
	};	
	
	
	private OnClickListener onRightClickListener = new OnClickListener()
	{
		
		public void onClick(View v)
		{	
			
			// Same teardown as the back button, but it ends with FINISH.
			if(asyncFolderUpdate != null && asyncFolderUpdate.getStatus() == AsyncTask.Status.RUNNING)
			{
				asyncFolderUpdate.cancel(true);
			}
			
			mListView.clearChoices();
			for (int i = 0; i < mListView.getChildCount(); i++)
			{
				mListView.setItemChecked(i, false);
			}
			SelectedItemDataManagerBrowserActivity.getInstance().setAllValueToFalse();
			SelectedItemDataManagerBrowserActivity.getInstance().removeAllData();
			
			MyPlaylistEdit.mMainHandler.sendEmptyMessage(MyPlaylistEdit.FINISH);
		}

	};
	
	/**
	 * Builds the "add to" chooser with three choices labelled from ExportOption.toArray: index 0
	 * opens the existing-playlist list, index 1 the new-playlist form, and index 2 switches to
	 * queue mode.
	 */
	private void showPlaylistAdd()
	{
		AlertDialog.Builder ADB = new AlertDialog.Builder(this);
		final AlertDialog AD = ADB.create();
		 
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	     View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);

	     TextView titleTextView = (TextView)customView.findViewById(R.id.dialog_list_title);
	     Button existPlaylistBtn = (Button)customView.findViewById(R.id.dialog_list_btn_exist_playlist);
	     Button newPlaylistBtn = (Button)customView.findViewById(R.id.dialog_list_btn_new_playlist);
	     Button queuePlaylistBtn = (Button)customView.findViewById(R.id.dialog_list_btn_queue_playlist);
	     Button cancelBtn = (Button)customView.findViewById(R.id.dialog_list_btn_cancel);

	     titleTextView.setText(R.string.add_to);
	     
	     existPlaylistBtn.setVisibility(View.VISIBLE);
	     existPlaylistBtn.setText(ExportOption.toArray(this)[0]);
	     
	     newPlaylistBtn.setVisibility(View.VISIBLE);
	     newPlaylistBtn.setText(ExportOption.toArray(this)[1]);
	     
	     titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
	     existPlaylistBtn.setTypeface(MainActivity.SYSTEM_FONT);
	     newPlaylistBtn.setTypeface(MainActivity.SYSTEM_FONT);
	     queuePlaylistBtn.setTypeface(MainActivity.SYSTEM_FONT);
	     cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);
	     
	     existPlaylistBtn.setOnClickListener(new OnClickListener()
	     {
			@Override
			public void onClick(View v) 
			{
				showPopupExportToExistPlaylist(AD);
			}	     	
	     });
	     
	     newPlaylistBtn.setOnClickListener(new OnClickListener()
	     {
			@Override
			public void onClick(View v) 
			{
				showPopupExportToNewPlayList(AD);
			}	     	
	     });
	     
	     cancelBtn.setOnClickListener(new OnClickListener()
	     {
			@Override
			public void onClick(View v) 
			{
				// Cancel only resets the two flags; the screen is not redrawn here.
				bAddMode = false;
				bQueuePlaylistAddMode = false;
				AD.dismiss();
			}	     	
	     });
	     
	     queuePlaylistBtn.setVisibility(View.VISIBLE);
	     queuePlaylistBtn.setText(ExportOption.toArray(this)[2]);
	     queuePlaylistBtn.setOnClickListener(new OnClickListener()
	     {
			@Override
			public void onClick(View view) 
			{
				// Queue mode: bAddMode is set to false so that setAddMode flips it to true and
				// turns on checkable rows. The add button later sees bQueuePlaylistAddMode and
				// sends the songs to the queue.
				bQueuePlaylistAddMode = true;

				mBtnNaviRight2.setSelected(true);	
				bAddMode = false;
				setAddMode();
				
				AD.dismiss();
			}
		});
	     
	     // setContentView comes after show() so the custom view replaces the layout AlertDialog
	     // installs when it is first shown.
	     AD.show();
	     AD.setCanceledOnTouchOutside(false);
	     AD.setContentView(customView);
	}
	
	/**
	 * Closes the calling dialog. It then either reports that no playlist exists or lists the
	 * playlist names from the database so the user can pick one.
	 */
	private void showPopupExportToExistPlaylist(DialogInterface dialog)
	{	
		dialog.dismiss();
		
		ArrayList<PlaylistDBInfo> arrPlaylist = MainActivity.mconnectDB.getPlaylist();
        
		// A null or empty playlist result leads to a notice dialog with a single OK button.
		if(arrPlaylist == null || arrPlaylist.size() == 0)
		{
			final AlertDialog.Builder ADB = new AlertDialog.Builder(mContext);
			
			final AlertDialog AD = ADB.create();
			 
			 LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		     View customView = inflater.inflate(R.layout.layout_dialog_exit, null);
		     
		     TextView titleTextView = (TextView)customView.findViewById(R.id.dialog_exit_title);
		     Button positiveButton = (Button)customView.findViewById(R.id.dialog_exit_btn_positive);
		     Button negativeButton = (Button)customView.findViewById(R.id.dialog_exit_btn_negative);
		     
		     positiveButton.setText(R.string.ok);
		     titleTextView.setText(R.string.you_dont_have_any_playlist);
		     negativeButton.setVisibility(View.GONE);
		     
		     titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
		     positiveButton.setTypeface(MainActivity.SYSTEM_FONT);
		     negativeButton.setTypeface(MainActivity.SYSTEM_FONT);
		     
		     positiveButton.setOnClickListener(new OnClickListener()
		     {
				@Override
				public void onClick(View v) 
				{
					bAddMode = false;
					AD.dismiss();
				}	     	
		     });
		     
		     AD.show();
		     AD.setContentView(customView);
		     AD.setCanceledOnTouchOutside(false);
		}
		else
		{
			final ArrayList<String> arrListTitle = new ArrayList<String>();
			
			// Names are taken in database order, so a tapped position maps straight back to an
			// entry of arrListTitle.
			for (int i=0; i < arrPlaylist.size(); i++)
	        {
				String cell = arrPlaylist.get(i).objectName;
				arrListTitle.add(cell);
	        }

			final AlertDialog AD = new AlertDialog.Builder(mContext).create();

			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
            View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);
            
            TextView titleTextView = (TextView)customView.findViewById(R.id.dialog_list_title);
            
            titleTextView.setText(R.string.ExportToExistPlaylistTitle);
            
            Button cancelBtn = (Button)customView.findViewById(R.id.dialog_list_btn_cancel);
            
            titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
            cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);
            
            ListView listView = (ListView)customView.findViewById(R.id.dialog_list_listview);
            
            listView.setVisibility(View.VISIBLE);
            
            listView.setAdapter(new ArrayAdapter<String>(mContext, R.layout.layout_playlist_list_item_text, R.id.playlist_item_txt, arrListTitle));
            listView.setOnItemClickListener(new OnItemClickListener()
	         {
				@Override
				public void onItemClick(AdapterView<?> parent, View currentView, int position, long lposition) 
				{
					// The picked name becomes the add button's target, and add mode is switched on
					// by setting bAddMode false and then flipping it.
					selectPlaylistName = arrListTitle.get(position);
					
					mBtnNaviRight2.setSelected(true);	
					bAddMode = false;
					setAddMode();
					AD.dismiss();
				}
			});
           
            cancelBtn.setOnClickListener(new OnClickListener()
            {
			@Override
			public void onClick(View v) 
			{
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
	 * Asks for a new playlist name; the keyboard Done action and the positive button run the same
	 * steps. An empty name shows a notice, a name the database accepts becomes selectPlaylistName
	 * and turns on add mode, and a refused name shows that the name already exists.
	 */
	private void showPopupExportToNewPlayList(DialogInterface dialog)
	{
		dialog.dismiss();
		
		AlertDialog.Builder ADB = new AlertDialog.Builder(mContext);
		final AlertDialog AD  = ADB.create();
         
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        View customView = inflater.inflate(R.layout.layout_dialog_playlist, null);
                  
        final EditText input = (EditText)customView.findViewById(R.id.dialog_playlist_edittext);                  
        Button positiveButton = (Button)customView.findViewById(R.id.dialog_playlist_btn_positive);
        Button negativeButton = (Button)customView.findViewById(R.id.dialog_playlist_btn_negative);
                  
        positiveButton.setTypeface(MainActivity.SYSTEM_FONT);
        negativeButton.setTypeface(MainActivity.SYSTEM_FONT);
        
        input.setOnEditorActionListener(new TextView.OnEditorActionListener( )
        {
        	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
        	{
        		if ( actionId == EditorInfo.IME_ACTION_DONE )
        		{
        			Editable E = input.getText();
        			String UserInputString = E.toString();
        			               			
        			if(UserInputString.equals("") || UserInputString == null ) 
        			{
        				AD.dismiss();
        				
        				bAddMode = false;
			                				
						setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
						
						return false;
        			}
			                			
        			// A false result from createPlaylistWithName is reported to the user as the
        			// name already existing.
        			if(MainActivity.mconnectDB.createPlaylistWithName(UserInputString) == true)
    				{
        				selectPlaylistName = UserInputString;
        				
						mBtnNaviRight2.setSelected(true);	
						bAddMode = false;
						setAddMode();
    				}
    				else 
    				{
    					bAddMode = false;
    					
    					setTitleMessageDialog(R.string.notice, R.string.same_playlist_name_exists);
    				}
	    			AD.dismiss();
        		}
        		// Returning false leaves the editor event unconsumed, so the text view's default
        		// handling still runs.
        		return false;
        	}
        });          

        positiveButton.setOnClickListener(new OnClickListener()
        {
        	public void onClick(View v)
        	{
        		Editable E = input.getText();
        		String UserInputString = E.toString();
            
        		if(UserInputString.equals("") || UserInputString == null ) 
    			{
        			AD.dismiss();
        			
        			bAddMode = false;
        			
        			setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
        			
        			return;
    			}
        		
        		if(MainActivity.mconnectDB.createPlaylistWithName(UserInputString) == true)
    			{
        			selectPlaylistName = UserInputString;
    				
    				mBtnNaviRight2.setSelected(true);	
    				bAddMode = false;
    				setAddMode();
    			}
    			else 
    			{
    				bAddMode = false;
    				
    				setTitleMessageDialog(R.string.notice, R.string.same_playlist_name_exists);
    			}
	    		AD.dismiss();
	    	}
	    });

		negativeButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				bAddMode = false;
				AD.dismiss();	
			}	     	
		});
		
		AD.show();
		AD.setContentView(customView);
		AD.setCanceledOnTouchOutside(false);
		// Clearing these window flags lets the EditText inside the dialog raise the soft keyboard,
		// and the always-visible input mode opens the keyboard together with the dialog.
		AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	
	/**
	 * Shows a notice with a title and a message, both string resource ids, and a single OK button.
	 * It reuses the common list layout, makes its message view visible and relabels its cancel
	 * button.
	 */
	public void setTitleMessageDialog(int title, int message)
	{
		 AlertDialog.Builder ADB = new AlertDialog.Builder(this);
		 final AlertDialog AD = ADB.create();
		 
		 LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	     View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);
	     
	     TextView titleTextView = (TextView)customView.findViewById(R.id.dialog_list_title);
	     
	     TextView messageTextView = (TextView)customView.findViewById(R.id.dialog_list_message);
	     messageTextView.setVisibility(View.VISIBLE);
	     
	     Button cancelBtn = (Button)customView.findViewById(R.id.dialog_list_btn_cancel);
	     
	     titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
	     messageTextView.setTypeface(MainActivity.SYSTEM_FONT);
	     cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);
	     
	    
        cancelBtn.setText(R.string.ok);
        titleTextView.setText(title);
        messageTextView.setText(message);
        
        cancelBtn.setOnClickListener(new OnClickListener()
        {
		@Override
		public void onClick(View v) 
		{
			AD.dismiss();
		}	     	
        });
	     
	     
	     AD.show();
	     AD.setContentView(customView);
		 AD.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * The value passed in is a song count: 3 gives a centred short toast reading "3" in quotes
	 * followed by the added_song string.
	 */
	public void setToastView(int title)
	{		
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View customView = inflater.inflate(R.layout.customtoastview, null);

		TextView text = (TextView)customView.findViewById(R.id.txt_toast);
		
		text.setText("\"" + title + "\" " + getString(R.string.added_song));
		text.setTypeface(MainActivity.SYSTEM_FONT);
    
		Toast toast = new Toast(this);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(customView);
		toast.show();
	}
	
	/**
	 * Same dialog as setTitleMessageDialog without the message line: only a title and an OK
	 * button.
	 */
	public void setTitleDialog(int title)
	{
		 AlertDialog.Builder ADB = new AlertDialog.Builder(this);
		 final AlertDialog AD = ADB.create();
		 
		 LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	     View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);
	     
	     TextView titleTextView = (TextView)customView.findViewById(R.id.dialog_list_title);
	   
	     Button cancelBtn = (Button)customView.findViewById(R.id.dialog_list_btn_cancel);
	     
	     titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
	     cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);
	     
	    
        cancelBtn.setText(R.string.ok);
        titleTextView.setText(title);

        cancelBtn.setOnClickListener(new OnClickListener()
        {
		@Override
		public void onClick(View v) 
		{
			AD.dismiss();
			
		}	     	
        });
	     
	     
	     AD.show();
	     AD.setContentView(customView);
		 AD.setCanceledOnTouchOutside(false);
	}
        
}
