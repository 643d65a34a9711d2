/*
 * Lists the device's media folders of one kind (music, video or photo) in a list fragment and lets
 * the user bookmark a folder. showList starts a background task that queries MediaStore, builds
 * one ContentItem per folder and publishes each one. onProgressUpdate forwards each folder as a
 * what-0 message to mBrowserLocalFolderHandler, which appends it to mItems (the list shared with
 * the adapter) and hides the progress view when the last position arrives. Tapping a row forwards
 * its item to BrowserLocalserverRoot's handler, while tapping a row's info button routes through
 * mUIHandler to the bookmark dialog. showList must run after onCreateView, because the task's
 * updates go to the handler created there.
 */
package com.ixvetor.browser;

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

public class BrowserLocalFolder extends Fragment {
	public static final String TAG 	= "BrowserLocalFolder";
	
	/**
	 * Set from getActivity() in onCreate. LocalFolderAdapter's constructor reads it, so the
	 * adapter can only be built after onCreate.
	 */
	private Context mContext = null;
	private LocalFolderAdapter adapterFolderFile 	= null;
	/**
	 * Backing list for the adapter. It is only appended on the UI thread through
	 * mBrowserLocalFolderHandler, so getCount and getView see its current size.
	 */
	private ArrayList<ContentItem> mItems 			= null;

	/**
	 * Created in onCreateView and null until then. FolderAsyncTask.onProgressUpdate sends every
	 * folder to it.
	 */
	public Handler mBrowserLocalFolderHandler = null;
	private DragSortListView mListView = null;
	private FolderAsyncTask asyncFolderAsync = null;
	private ContentResolver resolver = null; 
	
	private ViewGroup mViewGroup = null;
	private FrameLayout mProgressLoading = null;
	/**
	 * False keeps the loading view visible and true hides it; getProgress reads it to decide
	 * which.
	 */
	private boolean bProgressDisable = false;
	// Folder kind to list: 8 = music, 9 = video, 7 = photo
	public int itemClass = 8;
	/**
	 * Filled from the fragment arguments in onCreate or bundleArguments. strId is the prefix of
	 * each folder's server ID, and strServerName is copied onto each folder.
	 */
	String strNaviTitle = "", strId = "", strServerName = "";
	
	/**
	 * Shows a non-cancelable two-button dialog for one folder: the first button stores the folder
	 * as a bookmark and the second only dismisses the dialog. Called from mUIHandler when a row's
	 * info button is tapped.
	 */
	public void showSelectMenu(final ContentItem cellPosition)
	{

		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final 	AlertDialog 	AD 				= ADB.create();

		LayoutInflater 	inflater = (LayoutInflater)getActivity().getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		View customView 		= inflater.inflate(R.layout.alert_play_addto_favorite,null);
		Button 			buttonFavorite = (Button)customView.findViewById(R.id.btn_alert_play);
		Button 			btnRemove  = (Button)customView.findViewById(R.id.btn_alert_addto);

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

		buttonFavorite.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View view) 
			{
				// The bookmark takes the folder's ID, title and server name, plus its album, which
				// the background task set to the folder path.
				PlaylistDBInfo bookmark = new PlaylistDBInfo();
				
				bookmark.objectId = cellPosition.getId();			
				bookmark.objectName = cellPosition.getTitle();	
				bookmark.objectServerName = cellPosition.getServerName();
				bookmark.objectUdn = cellPosition.getAlbum();			
				bookmark.sortOption = -300;						
				DLog.d(TAG, "ObjectServerName : " + bookmark.objectServerName);
				DLog.d(TAG, "ObjectServerId : " + bookmark.objectId);
				DLog.d(TAG, "sortOption : " + bookmark.sortOption);
			
				if(MainActivity.dbBookmark.createBookMark(bookmark))
				{
					UIEvent.setToastView(getActivity(), getString(R.string.vtuner_added));				
				}
				// The bookmark page is told to refresh whether or not createBookMark reported
				// success; the toast appears only on success.
				PlaylistMainViewController.mMainHandler.sendEmptyMessage(PlaylistMainViewController.PAGE_PLAYLIST_BOOKMARK_REFRESH);
				AD.dismiss();
			}

		});

		// setContentView runs after show(), replacing the builder's empty content with the
		// inflated layout.
		AD.show();
		AD.setContentView(customView);
		AD.setCanceledOnTouchOutside(false);
		AD.setCancelable(false);

	}

	/**
	 * A row tap passes its item on as a message whose code is the item class (7, 8 or 9), so the
	 * receiving handler can tell photo, music and video folders apart. Nothing is sent while that
	 * handler is null.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
		{

			ContentItem cellItem = mItems.get(position);
			Message msg    = new Message();
			msg.what       = cellItem.getItemClass();
			msg.obj		   = cellItem;

			if(BrowserLocalserverRoot.class != null && BrowserLocalserverRoot.mMainHandler != null)
				BrowserLocalserverRoot.mMainHandler.sendMessage(msg);
		}	
	};	

	/**
	 * Receives the 20481 message posted by the adapter's info button; its obj is the row's
	 * ContentItem, taken from the button tag.
	 */
	public Handler mUIHandler 	= new Handler(){
		@Override
		public void handleMessage(Message msg) {

			switch(msg.what) {
			case 20481:
				if (msg.obj != null) {
					ContentItem cellPosition = (ContentItem) msg.obj;
					showSelectMenu(cellPosition);
				}			
			default: break;
			}
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getArguments();
		if(bundle != null) {
			strNaviTitle =  bundle.getString("titlename");
			strId = bundle.getString("serverid");
			strServerName = bundle.getString("servername");
		}
		
		mContext = getActivity();
		resolver = mContext.getContentResolver(); 
		
		mItems			= new ArrayList<ContentItem>();
		
		bProgressDisable = false;
		
		// The adapter is built here, before any view exists, and relies on mItems and mContext
		// being set just above.
		adapterFolderFile = new LocalFolderAdapter();
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mViewGroup = (ViewGroup)inflater.inflate(R.layout.playlist_viewpager_lv, container, false);
		mListView = (DragSortListView)mViewGroup.findViewById(android.R.id.list);
		mProgressLoading = (FrameLayout)mViewGroup.findViewById(R.id.progress_loading);		

		
		mListView.setAdapter(adapterFolderFile);
		mListView.setOnItemClickListener(onItemClickListener);
		mListView.setTextFilterEnabled(true);
		getFastScroll();

		// Handles one folder per message: what 0 with the item in obj, its cursor position in arg1
		// and the cursor count in arg2. For a count of 5, the item at position 4 satisfies arg1 ==
		// arg2 - 1 and ends loading.
		mBrowserLocalFolderHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) 
			{
				if(msg.what == 0)
				{
					if(msg.obj != null)
					{
						ContentItem info = (ContentItem)msg.obj;
						mItems.add(info);
						getFastScroll();

						adapterFolderFile.notifyDataSetChanged();	

						// Last item received: rebind the list and hide the progress view
						if(msg.arg1 == msg.arg2 -1)
						{
							adapterFolderFile = new LocalFolderAdapter();

							mListView.setAdapter(adapterFolderFile);
							bProgressDisable = true;
							getProgress();
						}
					}
				}
			}

		};
		// Shows the spinner until the last item arrives, the task finishes or it is cancelled.
		getProgress();
		return mViewGroup;
	}
	
	@Override
    public void onPause() 
    {    	
    	super.onPause();    	
    }
	
	/**
	 * Runs after each added item and once on view creation. It does nothing before the fragment is
	 * attached or before onCreateView has found the list.
	 */
	public void getFastScroll()
	{
		if(getActivity() != null && mListView != null)
		{
			if(adapterFolderFile != null || adapterFolderFile.getCount() != 0)
			{
				if(adapterFolderFile.getCount() >= 40)
					mListView.setFastScrollEnabled(false);
				else
					mListView.setFastScrollEnabled(false);
			}
		}	
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	
	/**
	 * Safe to call from any thread, since the visibility change is posted with runOnUiThread.
	 * Nothing happens once the fragment is detached or before the progress view exists.
	 */
	public void getProgress()
	{
		if(getActivity() != null)
		{
			if(bProgressDisable)
			{
				if(mProgressLoading != null)
					
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
						mProgressLoading.setVisibility(View.GONE); 
						}
					});	
			}
			else
			{
				if(mProgressLoading != null)
					
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							mProgressLoading.setVisibility(View.VISIBLE);
						}
					});	
			}
		}
	}
	
	/**
	 * Stores the folder kind and resolver that the task reads in the background, then starts a new
	 * task on every call. From Honeycomb on, the thread-pool executor lets the task run alongside
	 * other AsyncTasks rather than queuing behind them on the default serial executor.
	 */
	public void showList(ContentResolver reso, int itemclass)
	{
		itemClass = itemclass;
		resolver = reso;

		asyncFolderAsync = new FolderAsyncTask();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			asyncFolderAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{true});
		else
			asyncFolderAsync.execute(new Boolean[]{true});		
	}

	/*
	 * Reads the title, server ID and server name from the given arguments.
	 */
	public void bundleArguments(Bundle args) {
		if(args != null) {
			this.strNaviTitle = args.getString("titlename");
			this.strId = args.getString("serverid");
			this.strServerName = args.getString("servername");
			DLog.d(TAG, String.format("===========================\n>> strNaviTitle : %s\n>> strId : %s\n>> strServerName : %s\n=========================",
					strNaviTitle, strId, strServerName));
		}
	}
	

	/**
	 * Adapter over the fragment's mItems. Each row shows the folder title, its server ID as detail
	 * text, a folder icon and an info button that carries the item as its tag.
	 */
	public class LocalFolderAdapter extends BaseAdapter 
	{
		private LayoutInflater mInflater = null;

		/**
		 * Posts the tapped button's ContentItem to mUIHandler with code 20481, which opens the
		 * bookmark dialog.
		 */
		private	View.OnClickListener onInfoClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				DLog.s("################### onInfoClickListner #####################");
				Message msg = new Message();
				msg.what = 20481;
				msg.obj = v.getTag();
				mUIHandler.sendMessage(msg);		
			}
		};



		public LocalFolderAdapter() 
		{
			mInflater = (LayoutInflater)mContext.getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			if(getCount() - 1 >= position)
				return mItems.get(position);

			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are reused through a FolderHolder tag. A recycled view carrying some other tag
			// is replaced by a fresh inflation, so the holder fields are always filled.
			FolderHolder mHolder = null;

			ContentItem item = mItems.get(position);

			if ( convertView == null ) 
			{
				mHolder = new FolderHolder();

				convertView = mInflater.inflate(R.layout.list_default_title_default_info, null);
				mHolder.txt_title = (TextView) convertView.findViewById(R.id.text_default_title);

				mHolder.txt_detail = (TextView) convertView.findViewById(R.id.text_default_detail);
				mHolder.img_icon 			= (ImageView) convertView.findViewById(R.id.img_default_icon);
				mHolder.button_info		= (Button)convertView.findViewById(R.id.button_default_info);
				mHolder.view_txt_detail			= convertView.findViewById(R.id.view_default_detail);

				convertView.setTag(mHolder);
			}
			else if(convertView.getTag() instanceof FolderHolder) {
				mHolder = (FolderHolder) convertView.getTag();
			}
			
			else 
			{
				mHolder = new FolderHolder();

				convertView = mInflater.inflate(R.layout.list_default_title_default_info, null);
				mHolder.txt_title = (TextView) convertView.findViewById(R.id.text_default_title);
				
				mHolder.txt_detail = (TextView) convertView.findViewById(R.id.text_default_detail);
				mHolder.img_icon 			= (ImageView) convertView.findViewById(R.id.img_default_icon);
				mHolder.button_info		= (Button)convertView.findViewById(R.id.button_default_info);
				mHolder.view_txt_detail	= convertView.findViewById(R.id.view_default_detail);

				convertView.setTag(mHolder);

			}

			mHolder.txt_title.setTypeface(MainActivity.SYSTEM_FONT);
			mHolder.txt_title.setText(item.getTitle());
			
			mHolder.txt_detail.setTypeface(MainActivity.SYSTEM_FONT);
			mHolder.txt_detail.setText(item.getId());
			mHolder.button_info.setClickable(true);
			mHolder.img_icon.setImageResource(R.drawable.icon_folder);

			// Keeping the button unfocusable lets the row itself still receive item clicks
			// alongside the button's own listener.
			mHolder.button_info.setFocusable(false);
			mHolder.button_info.setTag(item);
			mHolder.button_info.setOnClickListener(onInfoClickListener);
			return convertView;
		}

		class FolderHolder
		{
			TextView txt_title		= null;
			TextView txt_detail		= null;
			ImageView img_icon		= null;
			Button button_info	= null;
			View view_txt_detail		= null;
		}
	}
	
	/**
	 * Runs the MediaStore query for itemClass on a background thread and publishes one
	 * AsyncTaskMessageUtil per folder. asyncCancel, set in onCancelled, stops the loops and stops
	 * updates from being forwarded.
	 */
	private class FolderAsyncTask extends AsyncTask<Boolean, AsyncTaskMessageUtil, Void>
	{
		private boolean asyncCancel = false;

		@Override
		protected void onPreExecute() 
		{
		}

		@Override
		protected Void doInBackground(Boolean... params) 
		{
			
			// An itemClass other than 7, 8 or 9 publishes nothing; onPostExecute still hides the
			// progress view.
			if(itemClass == 8)
			{
				String selection = MediaStore.Audio.AudioColumns.IS_MUSIC + " != 0";
				
				// Strips the file name from each path to get the distinct parent folders
				String[] folderColumn = new String[] {
						"distinct replace(_data, _display_name, '')"
					};
				
				// Each row is one distinct parent directory of a music file. For example,
				// "/storage/Music/Rock/a.mp3" with display name "a.mp3" gives
				// "/storage/Music/Rock/".
				Cursor folderListCursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, folderColumn, selection, null, null);
				
				if(folderListCursor != null && folderListCursor.getCount() != 0)
				{
					folderListCursor.moveToFirst(); 
					
					
					while(folderListCursor.isAfterLast() == false && asyncCancel == false)
					{
						ContentItem folder = new ContentItem();
						folder.setItemClass(8);
						
						// split drops the trailing empty string after the final slash, so
						// "/storage/Music/Rock/" yields ["", "storage", "Music", "Rock"] and the
						// title is "Rock". With strId "S1", the server ID becomes "S1/music/Rock".
						String hi[] = folderListCursor.getString(0).split("/");
						
						folder.setTitle(hi[hi.length-1]);
						folder.setServerId(String.format("%s/music/%s",	strId, folder.getTitle()));
						folder.setId(folder.getServerId());
						folder.setAlbum(folderListCursor.getString(0));
						folder.setServerName(strServerName);
						
						AsyncTaskMessageUtil msgUtil = new AsyncTaskMessageUtil();

						msgUtil.setWhat(0);
						// Position and count let the UI handler detect the last folder, when arg1
						// equals count minus one.
						msgUtil.setArg1(folderListCursor.getPosition());
						msgUtil.setArg2(folderListCursor.getCount());
						msgUtil.setContentItem(folder);

						publishProgress(msgUtil);
						
						folderListCursor.moveToNext();
					}
				}
				
				if(folderListCursor != null)
					folderListCursor.close();
			}
			else if(itemClass == 9)
			{
				// Same distinct-directory query as for music, but over all video files with no
				// selection. Folder titles and server IDs are formed the same way, under "video".
				String[] folderColumn 	= new String[] { "distinct replace(_data, _display_name, '')"};
				
				Cursor folderListCursor 	= resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, folderColumn, null, null, null);
				
				if(folderListCursor != null && folderListCursor.getCount() != 0)
				{
					folderListCursor.moveToFirst(); 
					
					
					while(folderListCursor.isAfterLast() == false && asyncCancel == false)
					{
						ContentItem folder = new ContentItem();
						folder.setAlbum(folderListCursor.getString(0));
						
						folder.setItemClass(9);
						
						String hi[] = folderListCursor.getString(0).split("/");
						
						folder.setTitle(hi[hi.length-1]);
						folder.setServerId(String.format("%s/video/%s",	strId, folder.getTitle()));
						folder.setId(folder.getServerId());
						folder.setServerName(strServerName);
						
						AsyncTaskMessageUtil msgUtil = new AsyncTaskMessageUtil();

						msgUtil.setWhat(0);
						msgUtil.setArg1(folderListCursor.getPosition());
						msgUtil.setArg2(folderListCursor.getCount());
						msgUtil.setContentItem(folder);

						publishProgress(msgUtil);
						
						folderListCursor.moveToNext();
					}			
				}
				
				if(folderListCursor != null)
					folderListCursor.close();
			}
			
			else if(itemClass == 7)
			{
				
				// Each result row is one image bucket (folder), ordered newest first by its latest
				// datetaken; _data is one file path from that bucket.
				final String[] PROJECTION_BUCKET = {
		                "bucket_id",
		                "bucket_display_name",
		                "datetaken",
		                "_data" };
		            // Closes the selection parenthesis to inject a GROUP BY on bucket id and name
		            final String BUCKET_GROUP_BY =
		                    "1) GROUP BY 1,(2";
		            final String BUCKET_ORDER_BY = "MAX(datetaken) DESC";
		            
		            
		            Cursor cur = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION_BUCKET, 
		                    BUCKET_GROUP_BY, null, BUCKET_ORDER_BY);
		            
		            if (cur.moveToFirst()) {
		                String bucket;
		                String date;
		                String data;
		                long bucketId;
		                int bucketColumn = cur.getColumnIndex(
		                        "bucket_display_name");
		                int dateColumn = cur.getColumnIndex(
		                        "datetaken");
		                int dataColumn = cur.getColumnIndex(
		                        "_data");               
		                
		                int bucketIdColumn = cur.getColumnIndex(
		                		"bucket_id");

		                do {
		                	
		                	// Checked once per row, so a cancel stops the scan at the next bucket.
		                	if(asyncCancel == true)
								return null;
		                	
		                    // Get the field values
		                    bucket = cur.getString(bucketColumn);
		                    date = cur.getString(dateColumn);
		                    data = cur.getString(dataColumn);
		                    bucketId = cur.getInt(bucketIdColumn);

		                    // Buckets without a display name are skipped and publish nothing.
		                    if(bucket != null && bucket.length() > 0)
		            		{            			
		            			ContentItem folder = new ContentItem();		            			
		            			StringBuffer buffer = new StringBuffer();
		            			// Rebuilds the folder path by dropping the last segment:
		            			// "/sdcard/DCIM/Camera/a.jpg" splits to ["", "sdcard", "DCIM",
		            			// "Camera", "a.jpg"] and joins back as "/sdcard/DCIM/Camera/".
		            			String data_split[] = data.split("/");
		            			
		            			for(int i=0; i<data_split.length-1; i++)
		            			{
		            				buffer.append(String.format("%s/", data_split[i]));
		            			}
		            			
		            			folder.setAlbum(buffer.toString());
		            			folder.setItemClass(7);
		            			
		            			// Unlike music and video folders, the title here is the bucket
		            			// display name rather than the last path segment.
		            			folder.setTitle(bucket);
		            			
		            			folder.setServerId(String.format("%s/photo/%s",	strId, folder.getTitle()));
								folder.setId(folder.getServerId());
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
		            }
		            else
		            	cur.close();
		        
			}
			
			return null;
		}
			
		@Override
		protected void onProgressUpdate(AsyncTaskMessageUtil... values) 
		{

			if(values != null)
			{
				if(asyncCancel == false)
				{
					// Runs on the UI thread. The util is copied into a Message with the same what,
					// args and item so mBrowserLocalFolderHandler can apply it.
					AsyncTaskMessageUtil asyncUtil = new AsyncTaskMessageUtil(values[0]);

					Message msg = new Message();
					msg.what = asyncUtil.getWhat();
					msg.arg1 = asyncUtil.getArg1();
					msg.arg2 = asyncUtil.getArg2();
					msg.obj  = asyncUtil.getContentItem();

					mBrowserLocalFolderHandler.sendMessage(msg);		
				}
			}
		}

		/**
		 * Hides the progress view when the task ends, including when no folder was found and the
		 * last-item check never fired.
		 */
		@Override
		protected void onPostExecute(Void result) {
			bProgressDisable = true;
			getProgress();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			asyncCancel = true;
			bProgressDisable = true;
		}

	}

}
