/*
 * Lists local media folders in a drag-sort list and lets the user save one as a bookmark. showList
 * starts a background task that queries MediaStore for music, video or image folders, chosen by
 * itemClass, and publishes each folder as a ContentItem. Each published item is passed to
 * mBrowserLocalFolderHandler on the UI thread, which appends it to mItems and, after the last
 * cursor row, rebinds the adapter and hides the progress view. Tapping a row forwards the item to
 * PlaylistMainViewController; tapping its info button opens a dialog that stores the folder as a
 * bookmark.
 */
package com.ixvetor.playlist.bookmark;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovan.ContentItem;
import com.torvovan.DLog;
import com.torvovan.PlaylistDBInfo;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.player.UIEvent;
import com.ixvetor.playlist.PlaylistMainViewController;
import com.ixvetor.util.AsyncTaskMessageUtil;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class P_BrowserLocalFolder extends Fragment
{
	public static final String TAG="P_BrowserLocalFolder";
	private Context mContext = null;
	private LocalFolderAdapter adapterFolderFile = null;	
	/**
	 * The single backing list for LocalFolderAdapter; rows are only added, from
	 * mBrowserLocalFolderHandler.
	 */
	private ArrayList<ContentItem>	mItems = null;
	/**
	 * Created in onCreateView, so showList has to run after the view exists, or onProgressUpdate
	 * would post to a null handler.
	 */
	public Handler mBrowserLocalFolderHandler = null;

	private DragSortListView mListView = null;
	private FolderAsyncTask asyncFolderAsync = null;
	
	private ContentResolver resolver = null;
	
	private ViewGroup mViewGroup = null;

	private FrameLayout mProgressLoading = null;
	/**
	 * False shows the loading view and true hides it; getProgress reads it, and the task, its
	 * empty-result path and onCancelled set it.
	 */
	private boolean bProgressDisable = false;
	/**
	 * Picks the query in doInBackground: 8 for audio, 9 for video and 7 for image buckets; other
	 * values publish nothing.
	 */
	public int itemClass = 8;

	// Arguments for the local folder browser
	String	strNaviTitle 	= "";
	String	strId 			= "";
	String	strServerName 	= "";
	
	/**
	 * Shows the favorite menu for the item sent with message 20481.
	 */
	public Handler	mUIHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// 20481 is posted by the info button listener in LocalFolderAdapter with the row's
			// ContentItem as obj.
			switch(msg.what)
			{
				case 20481:
				{
					if(msg.obj != null)
					{
						ContentItem	cellPosition	= (ContentItem)msg.obj;
						showSelectMenu(cellPosition);
					}
				}
				break;

				default:
				break;
			}
		}
	};
	
	/**
	 * Builds a two-button dialog: one saves the folder as a bookmark with udn "Local", the other
	 * closes it.
	 */
	public void showSelectMenu(final ContentItem cellPosition) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final AlertDialog dialog = builder.create();
		
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View customView = inflater.inflate(R.layout.alert_play_addto_favorite, null);
		Button  buttonFavorite = (Button) customView.findViewById(R.id.btn_alert_play);
		Button  btnRemove=(Button) customView.findViewById(R.id.btn_alert_addto);
		
		buttonFavorite.setText(R.string.add_to_favorite_folder);
		btnRemove.setVisibility(View.VISIBLE);
		buttonFavorite.setTypeface(MainActivity.SYSTEM_FONT);
		btnRemove.setText(R.string.cancel);

		btnRemove.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				
				dialog.dismiss();
			}
		});
		
		buttonFavorite.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				PlaylistDBInfo bookmark = new PlaylistDBInfo();
				bookmark.objectId = cellPosition.getId();
				bookmark.objectName = cellPosition.getTitle();
				bookmark.objectServerName = cellPosition.getServerName();
				bookmark.objectUdn = "Local";
				bookmark.sortOption = 0;

				DLog.d(TAG, "ObjectServerName : "+ bookmark.objectServerName);
				DLog.d(TAG, "ObjectServerId : "	+ bookmark.objectId);
				// The toast appears only when createBookMark returns true, but the refresh below
				// is sent in either case.
				if(MainActivity.dbBookmark.createBookMark(bookmark))
				{
					UIEvent.setToastView(P_BrowserLocalFolder.this.getActivity(), getString(R.string.vtuner_added));
				}
				
				// Tells the playlist controller to reload its bookmark page so the new entry
				// shows.
				PlaylistMainViewController.mMainHandler.sendEmptyMessage(PlaylistMainViewController.PAGE_PLAYLIST_BOOKMARK_REFRESH);
				
				dialog.dismiss();
			}
		});
		

		// setContentView comes after show, so the custom view replaces the layout AlertDialog
		// installs when it is first shown.
		dialog.show();
		dialog.setContentView(customView);
		// The dialog can be closed only through its two buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
	}
	/**
	 * Reads the title, server id and server name arguments, then builds the adapter over an empty
	 * mItems; no query starts here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getArguments();
		if( bundle != null )
		{
			this.strNaviTitle = bundle.getString("titlename");
			this.strId = bundle.getString("serverid");
			this.strServerName = bundle.getString("servername");
		}

		mContext = getActivity();

		resolver = mContext.getContentResolver();
		
		mItems = new ArrayList<ContentItem>();
		this.bProgressDisable = false;
		
		adapterFolderFile = new LocalFolderAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{	
		// Resource UI Inflate
		mViewGroup = (ViewGroup)inflater.inflate(R.layout.playlist_viewpager_lv, container, false);
				
		// The list is looked up by android.R.id.list inside the inflated layout.
		mListView = (DragSortListView)mViewGroup.findViewById(android.R.id.list);
		mProgressLoading = (FrameLayout)mViewGroup.findViewById(R.id.progress_loading);


		mListView.setAdapter(adapterFolderFile);
		mListView.setOnItemClickListener(onItemClickListener);
		mListView.setTextFilterEnabled(true);
		
		getFastScroll();
		
		// Runs on the main thread; msg.what 0 with a ContentItem in obj is one folder from
		// FolderAsyncTask.
		mBrowserLocalFolderHandler = new Handler() 
		{
			@Override
			public void handleMessage(Message msg) 
			{
				if( msg.what == 0 && msg.obj != null)
				{
					ContentItem info = (ContentItem)msg.obj;
					mItems.add(info);
					
					getFastScroll();
					// Each folder is shown as soon as it arrives instead of waiting for the whole
					// query.
					adapterFolderFile.notifyDataSetChanged();
					
					// Last folder received: rebind the adapter and hide the progress view
					if (msg.arg1 == msg.arg2 - 1)
					{
						adapterFolderFile = new LocalFolderAdapter();
						mListView.setAdapter(adapterFolderFile);
						// Marks loading as done before getProgress, so the call hides the progress
						// view.
						bProgressDisable = true;
						
						getProgress();
					}
				}
			}
		};
		
		// bProgressDisable is still false here, so the loading view is shown until the first query
		// finishes.
		getProgress();

		return mViewGroup;
	}

	@Override
	public void onPause() 
	{
		super.onPause();
	}
	
	/**
	 * Does nothing unless the fragment is attached and the list view exists; it runs again after
	 * each folder arrives.
	 */
	public void getFastScroll()
	{

		if( getActivity() != null && mListView != null )
		{
			if( adapterFolderFile == null && adapterFolderFile.getCount() == 0 )
			{
				return;
			}
			
			if( adapterFolderFile.getCount() >= 40 )
			{
				mListView.setFastScrollEnabled(false);
			}
			else
			{
				mListView.setFastScrollEnabled(false);
			}
			
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Shows or hides the loading view from bProgressDisable; it does nothing when the fragment is
	 * detached.
	 */
	public void getProgress()
	{
		if(getActivity()!=null)
		{
			if( this.bProgressDisable == true )
			{
				if( mProgressLoading != null )
				{
					// Posted to the UI thread because doInBackground calls this method from a
					// worker thread.
					getActivity().runOnUiThread(new Runnable()
					{
						@Override
						public void run() {
							mProgressLoading.setVisibility(View.GONE);
						}
					});
					
				}
			}
			else
			{
				if( mProgressLoading != null )
				{
					getActivity().runOnUiThread(new Runnable()
					{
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
	 * Stores the item class and resolver, then runs a new FolderAsyncTask; each call adds to
	 * mItems without clearing it.
	 */
	public void showList(ContentResolver reso, int itemclass)
	{
		itemClass = itemclass;
		resolver = reso;
		
		asyncFolderAsync = new FolderAsyncTask();
		
		// From Honeycomb on, plain execute runs tasks one at a time, so the thread pool lets this
		// query run beside other tasks.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
		{
			asyncFolderAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
		}
		else
		{
			asyncFolderAsync.execute(true);
		}
		
	}

	/**
	 * Same keys as onCreate, for setting the arguments on an existing instance.
	 */
	public void bundleArguments(Bundle args) 
	{
		if( args != null )
		{
			strNaviTitle = args.getString("titlename");
			strId = args.getString("serverid");
			strServerName = args.getString("servername");
			
			DLog.d(TAG, String.format("===========================\n>> strNaviTitle : %s\n>> strId : %s\n>> strServerName : %s\n=========================", strNaviTitle, strId, strServerName));
		}
	}

	//////////////////////////////////////////////////////
	// Listener
	//////////////////////////////////////////////////////
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() 
	{
		// Sends the tapped item to the main controller with its item class (7, 8 or 9) as
		// msg.what, so the controller can tell the folder type.
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			ContentItem cellItem = mItems.get(position);
			Message msg = new Message();
			msg.what = cellItem.getItemClass();
			msg.obj = cellItem;
			
			if( PlaylistMainViewController.class != null && PlaylistMainViewController.mMainHandler != null )
			{
				PlaylistMainViewController.mMainHandler.sendMessage(msg);
			}
		}
	};
	
	//////////////////////////////////////////////////////
	// Adapter
	//////////////////////////////////////////////////////
	public class LocalFolderAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater = null;
		
		public LocalFolderAdapter() 
		{	
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Reads mItems directly, so the count follows each add once notifyDataSetChanged is
		 * called.
		 */
		public int getCount() 
		{
			return mItems.size();
		}


		public Object getItem(int position) 
		{
			return getCount()-1 >= position ? mItems.get(position) : mItems.get(position);
		}


		public long getItemId(int position) 
		{
			return position;
		}


		public View getView(int position, View convertView, ViewGroup parent) 
		{
			
			ContentItem item = mItems.get(position);

			FolderHolder mHolder = null;

			if (convertView == null)
			{
				mHolder = new FolderHolder();
				
				convertView = mInflater.inflate(R.layout.list_default_title_default_info, null);
				
				mHolder.txt_title = (TextView)convertView.findViewById(R.id.text_default_title);
				mHolder.txt_detail = (TextView)convertView.findViewById(R.id.text_default_detail);
				mHolder.img_icon = (ImageView)convertView.findViewById(R.id.img_default_icon);
				mHolder.button_info = (Button)convertView.findViewById(R.id.button_default_info);
				mHolder.view_txt_detail = convertView.findViewById(R.id.view_default_detail);
				convertView.setTag(mHolder);
			}
			else
			{
				// A recycled view tagged with something other than a FolderHolder is inflated
				// again.
				if( convertView.getTag() instanceof FolderHolder )
				{
					mHolder = (FolderHolder)convertView.getTag();
				}else
				{
					mHolder = new FolderHolder();
					
					convertView = mInflater.inflate(R.layout.list_default_title_default_info, null);
					
					mHolder.txt_title = (TextView)convertView.findViewById(R.id.text_default_title);
					mHolder.txt_detail = (TextView)convertView.findViewById(R.id.text_default_detail);
					mHolder.img_icon = (ImageView)convertView.findViewById(R.id.img_default_icon);
					mHolder.button_info = (Button)convertView.findViewById(R.id.button_default_info);
					mHolder.view_txt_detail = convertView.findViewById(R.id.view_default_detail);
					convertView.setTag(mHolder);
				}
			}
			
			mHolder.txt_title.setTypeface(MainActivity.SYSTEM_FONT);
			mHolder.txt_title.setText(item.getTitle());
			mHolder.txt_detail.setTypeface(MainActivity.SYSTEM_FONT);
			// The detail line shows the folder id, the folder path built in doInBackground.
			mHolder.txt_detail.setText(item.getId());
			mHolder.button_info.setClickable(true);
			// The button carries its item in its tag, which onInfoClickListener sends on.
			mHolder.button_info.setTag(item);
			mHolder.button_info.setOnClickListener(onInfoClickListener);
			mHolder.img_icon.setImageResource(R.drawable.icon_folder);
			mHolder.button_info.setBackgroundResource(R.drawable.listview_brnext_on_off);
			// A focusable button in a row would take focus and stop list item clicks, so focus is
			// turned off.
			mHolder.button_info.setFocusable(false);
			
			return convertView;
		}
		
		private View.OnClickListener onInfoClickListener = new View.OnClickListener() 
		{

			// Forwards the tapped row's item to mUIHandler as message 20481, which opens
			// showSelectMenu.
			public void onClick(View v) 
			{
				DLog.s("################### onInfoClickListner #####################");
				Message msg = new Message();
				
				msg.what = 20481;
				msg.obj = v.getTag();
				
				mUIHandler.sendMessage(msg);
			}
		};
		
		class FolderHolder 
		{
			TextView txt_title = null;
			TextView txt_detail = null;
			ImageView img_icon = null;
			Button button_info = null;
			View view_txt_detail = null;
		}

	}
	
	
	//////////////////////////////////////////////////////
	// Media Store Query Task
	//////////////////////////////////////////////////////
	private class FolderAsyncTask extends AsyncTask<Boolean, AsyncTaskMessageUtil, Void>
	{
		/**
		 * Set by onCancelled; the query loops and onProgressUpdate check it to stop early.
		 */
		private boolean asyncCancel = false;

		@Override
		protected void onPreExecute() 
		{
		}
		

		@Override
		protected Void doInBackground(Boolean... params) 
		{
			// Music folders
			if( itemClass == 8)
			{
				// Keeps only audio rows flagged as music.
				String selection = "is_music != 0";
				// Removing the display name from the full path leaves the folder path, and
				// distinct returns each folder once: "/sdcard/Music/a.mp3" with name "a.mp3" gives
				// "/sdcard/Music/".
				final String[] projection_folder_music = new String[]
				{
				    "distinct replace("+MediaStore.Files.FileColumns.DATA+", "+MediaStore.Files.FileColumns.DISPLAY_NAME+", '')"
				};
				
				final Cursor folderListCursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection_folder_music, selection, null, null);
				
				// With no rows, nothing is published, so the loading view is hidden here instead
				// of by the handler.
				if( folderListCursor == null || folderListCursor.getCount() == 0)
				{
					if( folderListCursor != null ) folderListCursor.close();
					bProgressDisable = true;
					getProgress();
					return null;
				}
				
				folderListCursor.moveToFirst();
				while (folderListCursor.isAfterLast() == false && asyncCancel == false)
				{
					ContentItem folder = new ContentItem();

					folder.setId(folderListCursor.getString(0));
					folder.setItemClass(8);
					// split drops trailing empty strings, so "/sdcard/Music/" gives ["", "sdcard",
					// "Music"] and the title is "Music".
					String[] paths = folderListCursor.getString(0).split("/");
					folder.setTitle(paths[paths.length-1]);
					// The server id joins the server id argument and the folder title, such as
					// "<id>/Music".
					folder.setServerId(String.format("%s/%s", strId, folder.getTitle()));
					folder.setServerName(strServerName);
						
					AsyncTaskMessageUtil msgUtil = new AsyncTaskMessageUtil();
					msgUtil.setWhat(0);
					// Cursor position and row count let the handler tell when the last row has
					// arrived.
					msgUtil.setArg1(folderListCursor.getPosition());
					msgUtil.setArg2(folderListCursor.getCount());
					msgUtil.setContentItem(folder);
						
					publishProgress(msgUtil);
					
					folderListCursor.moveToNext();
				}
				folderListCursor.close();

			}
			// Video folders
			else if( itemClass == 9)
			{
				final String[] projection_folder_video = new String[]
				{
				    "distinct replace("+MediaStore.Files.FileColumns.DATA+", "+MediaStore.Files.FileColumns.DISPLAY_NAME+", '')"
				};
				
				// Same folder query as for music, against the video table and with no selection.
				final Cursor folderListCursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection_folder_video, null, null, null);
				
				if( folderListCursor == null || folderListCursor.getCount() == 0)
				{
					if( folderListCursor != null ) folderListCursor.close();
					bProgressDisable = true;
					getProgress();
					return null;
				}
				
				folderListCursor.moveToFirst();
				while (folderListCursor.isAfterLast() == false && asyncCancel == false)
				{
					
					ContentItem folder = new ContentItem();

					folder.setId(folderListCursor.getString(0));
					folder.setItemClass(9);
					String[] paths = folderListCursor.getString(0).split("/");
					folder.setTitle(paths[paths.length-1]);
					folder.setServerId(String.format("%s/%s", strId, folder.getTitle()));
					folder.setServerName(strServerName);
						
					AsyncTaskMessageUtil msgUtil = new AsyncTaskMessageUtil();
					msgUtil.setWhat(0);
					msgUtil.setArg1(folderListCursor.getPosition());
					msgUtil.setArg2(folderListCursor.getCount());
					msgUtil.setContentItem(folder);
						
					publishProgress(msgUtil);
					
					folderListCursor.moveToNext();
					
				}
				folderListCursor.close();

			
			}
			
			// Image buckets
			else if( itemClass == 7)
			{
				//  Which columns from the database we want.
				final String[] PROJECTION_BUCKET = {
				                                    ImageColumns.BUCKET_ID,
				                                    ImageColumns.BUCKET_DISPLAY_NAME,
				                                    ImageColumns.DATE_TAKEN,
				                                    ImageColumns.DATA
				                            };
				
				//  Make the query, grouped by bucket.
				final String BUCKET_GROUP_BY =
				                "1) GROUP BY 1,(2";
				// Buckets with the newest photo come first.
				final String BUCKET_ORDER_BY = "MAX(datetaken) DESC";
				final  Cursor cur = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				            PROJECTION_BUCKET,
				            BUCKET_GROUP_BY, 
				            null,
				            BUCKET_ORDER_BY);
				String title;
				String tData;
				long bucketId;
				// With no rows, the cursor is closed and nothing is published.
				if (cur.moveToFirst()) 
				{
				    int nameColumn =
				            cur.getColumnIndex(ImageColumns.BUCKET_DISPLAY_NAME);
				    int dateColumn = cur.getColumnIndex(ImageColumns.DATE_TAKEN);
				    int dataColumn = cur.getColumnIndex(ImageColumns.DATA);
				    int bucketIdColumn = cur.getColumnIndex(ImageColumns.BUCKET_ID);
				    do 
				    {
				    	if( asyncCancel == true ) return null;
				    	
				    	title = cur.getString(nameColumn);
				        cur.getString(dateColumn);
				        tData = cur.getString(dataColumn);
				        bucketId = cur.getInt(bucketIdColumn);
				        
				      // Buckets without a display name are skipped, so their rows publish no item.
				      if (title != null && title.length() > 0)
				      {
						ContentItem folder = new ContentItem();
						
						// Folder path of the image, without the file name
						StringBuffer sf = new StringBuffer();
						// Rebuilds the path without the file name: "/sdcard/DCIM/Camera/x.jpg"
						// gives "/sdcard/DCIM/Camera/", with a trailing slash like the audio and
						// video ids.
						String[] paths = tData.split("/");
						for(int i=0; i<paths.length-1; i++)
						{
							sf.append(String.format("%s/", paths[i]));
						}
						folder.setId(sf.toString());
						folder.setItemClass(7);
						folder.setTitle(title);
						folder.setServerId(String.format("%s/%s", strId, folder.getTitle()));
						folder.setServerName(strServerName);

						AsyncTaskMessageUtil msgUtil = new AsyncTaskMessageUtil();
						msgUtil.setWhat(0);
						msgUtil.setArg1(cur.getPosition());
						msgUtil.setArg2(cur.getCount());
						msgUtil.setContentItem(folder);
						
						publishProgress(msgUtil);
				      }
				     } while (cur.moveToNext());
				     
				     cur.close();
				     
				 } else 
				 {
					cur.close();
				}
			}
			
			
			return null;
		}

		@Override
		protected void onProgressUpdate(AsyncTaskMessageUtil... values) 
		{
			if( values != null && asyncCancel == false )
			{
				// Copies the published values into a Message for the UI handler; after
				// cancellation, updates are dropped.
				AsyncTaskMessageUtil asyncUtil = new AsyncTaskMessageUtil(values[0]);
				
				Message msg = new Message();
				msg.what = asyncUtil.getWhat();
				msg.arg1 = asyncUtil.getArg1();
				msg.arg2 = asyncUtil.getArg2();
				msg.obj = asyncUtil.getContentItem();
				mBrowserLocalFolderHandler.sendMessage(msg);
			}
		}
		
		@Override
		protected void onCancelled() 
		{
			super.onCancelled();
			
			// Stops the query loops and the delivery of updates, and marks loading as done.
			asyncCancel = true;
			bProgressDisable = true;
		}
		
	}
}
