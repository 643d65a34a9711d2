/*
 * Shows the device's image folders as a list and lets the user open one or bookmark it. A
 * background task asks MediaStore for external images grouped by folder (bucket) and counts the
 * photos in each folder. It publishes each folder as a ContentItem. mFolderHandler, which
 * onCreateView creates, adds each item to mItems on the main thread. It then refreshes the adapter
 * and hides the spinner after the last row, or when no images exist. Tapping a row opens
 * BrowserLocalServerGalleryAll. A row's info button goes through mUIHandler to a dialog that saves
 * the folder as a bookmark.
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
import com.ixvetor.fragment.BaseContainerFragment;
import com.ixvetor.player.UIEvent;
import com.ixvetor.playlist.PlaylistMainViewController;
import com.ixvetor.util.AsyncTaskMessageUtil;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class BrowserLocalServerGallery extends Fragment{
	/**
	 * Log tag used by the bookmark dialog's debug output.
	 */
	public static final String TAG = "P_BrowserLocalServerGallery";
	private Context mContext = null;
	/**
	 * Reads mItems directly. It is replaced by a fresh instance when loading ends, so the list
	 * rebinds every row.
	 */
	private BrowserLocalGalleryAdapter adapterFolder = null;
	/**
	 * Folder rows shared by the adapter, the row click listener and mFolderHandler, which appends
	 * to it on the main thread.
	 */
	private ArrayList<ContentItem> mItems = null;
	
	/**
	 * Created in onCreateView. It receives what 0 for each folder row and -1 when the query
	 * returned no rows.
	 */
	public Handler mFolderHandler = null;
	private Button mBtnNaviLeft;
	private Button mBtnNaviRight1;
	private Button mBtnNaviRight2 = null;
	private TextView mTxtNaviTitle = null;
	private DragSortListView mListView = null;
	/**
	 * Kept so the back button can cancel the load while it is still running.
	 */
	private GalleryFolderAsyncTask asyncFolderAsync = null;
	private ContentResolver resolver = null;
	private ViewGroup mViewGroup = null;
	private FrameLayout mProgressLoading = null;

	/**
	 * Chooses what getProgress does: false shows the spinner and true hides it. It becomes true on
	 * the last row, on an empty result or on cancel.
	 */
	private boolean bProgressDisable = false;
	
	/**
	 * These three are filled from the fragment arguments in onCreate. Without arguments they keep
	 * their initial values.
	 */
	String strNaviTitle = "";
	String strId = "";
	String strServerName = "";
	
	/**
	 * Handles only code 20481, which a row's info button sends with that row's ContentItem.
	 * Messages without an item and other codes are ignored.
	 */
	public Handler mUIHandler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
            switch(msg.what)
			{
			case 20481:
				if(msg.obj != null){
					ContentItem cellPosition = (ContentItem) msg.obj;
					showSelectMenu(cellPosition);
				}
				break;
			default :
				break;
			}
        }     
	};
	
	/**
	 * Passes the tapped folder's display name as both "titlename" and "where" to the next
	 * fragment. The parent fragment must be a BaseContainerFragment or the cast throws.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			ContentItem cellItem = mItems.get(position);
			
			BrowserLocalServerGalleryAll galleryAll = new BrowserLocalServerGalleryAll();
			
			Bundle args = new Bundle();
			args.putString("titlename", mItems.get(position).getTitle());
			args.putString("where", cellItem.getTitle());
			
			galleryAll.setArguments(args);
			((BaseContainerFragment) getParentFragment()).replaceFragment(galleryAll, true);
		}
	};
	
	/**
	 * Builds a two-button dialog from a custom layout: the first button bookmarks the folder and
	 * the second only closes it. Back and outside touches can't close it, so one of the two
	 * buttons must be pressed.
	 */
	public void showSelectMenu(final ContentItem cellPosition){
		
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		View customView;
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		customView = inflater.inflate(R.layout.alert_play_addto_favorite, null);

		Button buttonFavorite = (Button) customView.findViewById(R.id.btn_alert_play);
		Button btnRemove = (Button) customView.findViewById(R.id.btn_alert_addto);
		buttonFavorite.setText(R.string.add_to_favorite_folder);
		btnRemove.setVisibility(Button.VISIBLE);
		buttonFavorite.setTypeface(MainActivity.SYSTEM_FONT);
		btnRemove.setText(R.string.cancel);
		
		btnRemove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AD.dismiss();
			}
		});

		buttonFavorite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PlaylistDBInfo bookmark = new PlaylistDBInfo();
				bookmark.objectId = cellPosition.getId();
				bookmark.objectName = cellPosition.getTitle();
				bookmark.objectServerName = cellPosition.getServerName();
				bookmark.objectUdn = "Local";
				bookmark.sortOption = 0;

				DLog.d(TAG, "ObjectServerName : " + bookmark.objectServerName);

				// The toast appears only when createBookMark reports success. The refresh message
				// is sent either way, so the playlist bookmark page reloads.
				if (MainActivity.dbBookmark.createBookMark(bookmark))
				{
					UIEvent.setToastView(getActivity(),	getString(R.string.vtuner_added));
				}
				PlaylistMainViewController.mMainHandler.sendEmptyMessage(PlaylistMainViewController.PAGE_PLAYLIST_BOOKMARK_REFRESH);
				AD.dismiss();
			}
		});
		
		// The custom view is set after show() because AlertDialog installs its own layout when
		// first shown, which would replace a view set earlier.
		AD.show();
		AD.setContentView(customView);
		AD.setCanceledOnTouchOutside(false);
		AD.setCancelable(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments are optional; any missing key leaves a null in the matching field.
		Bundle bundle = getArguments();
		if (bundle != null) {
			strNaviTitle = bundle.getString("titlename");
			strId = bundle.getString("serverid");
			strServerName = bundle.getString("servername");
		}
		// Must be set before the adapter is built below, since the adapter constructor gets its
		// inflater from mContext.
		mContext = getActivity();
		
		resolver = mContext.getContentResolver();
		mItems = new ArrayList<ContentItem>();
		
		bProgressDisable = false;
		
		adapterFolder = new BrowserLocalGalleryAdapter();
		// Loading starts here, before any view exists. Rows are only shown once mFolderHandler,
		// made in onCreateView, delivers them.
		showList();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager attaches the returned view itself.
		mViewGroup = (ViewGroup) inflater.inflate(R.layout.browserlocalfolder, container, false);

		mBtnNaviLeft = (Button) mViewGroup.findViewById(R.id.btn_left_navibar);
		mBtnNaviRight1 = (Button) mViewGroup.findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 = (Button) mViewGroup.findViewById(R.id.btn_right2_navibar);
		mTxtNaviTitle = (TextView) mViewGroup.findViewById(R.id.txt_center_navibar);
		mListView = (DragSortListView) mViewGroup.findViewById(android.R.id.list);
		mProgressLoading = (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);
		
		// This is the adapter instance created in onCreate. Rows already in mItems appear as soon
		// as the list is bound.
		mListView.setAdapter(adapterFolder);
		mListView.setOnItemClickListener(onItemClickListener);
		mListView.setTextFilterEnabled(true);
		
        mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
        mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_listadd);

		mTxtNaviTitle.setText(R.string.my_photos);
		mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);

		mBtnNaviRight1.setVisibility(View.GONE);
		// INVISIBLE keeps the right button's space in the bar, while GONE removes the other one
		// from the layout.
		mBtnNaviRight2.setVisibility(View.INVISIBLE);

		mBtnNaviLeft.setOnClickListener(onNaviLeftClickListener);
		
		mFolderHandler = new Handler() {
			public void handleMessage(Message msg) {
				
				// arg1 is the cursor position and arg2 the cursor row count. With 5 rows, the row
				// sent with arg1 4 is treated as the last one.
				switch(msg.what)
				{
				case 0:

					if( msg.obj != null)
					{
						ContentItem info = (ContentItem)msg.obj;
						mItems.add(info);
						adapterFolder.notifyDataSetChanged();
						
						if (msg.arg1 == msg.arg2 - 1) {
							// A new adapter makes the list drop its recycled views and rebind
							// every row, and the spinner is then hidden.
							adapterFolder = new BrowserLocalGalleryAdapter();
							mListView.setAdapter(adapterFolder);
							bProgressDisable = true;
							getProgress();
						}
						
					}
					break;
				// Sent by onPostExecute when the cursor had no rows. The add button is removed and
				// the spinner hidden over an empty list.
				case -1:
					
					mBtnNaviRight2.setVisibility(View.GONE);
					adapterFolder = new BrowserLocalGalleryAdapter();
					mListView.setAdapter(adapterFolder);	
					bProgressDisable = true;
					getProgress();
					
					break;
				default :
					break;
				}
			}
		};
		// Shows the spinner unless loading already finished or was cancelled before the view
		// existed.
		getProgress();
		
		return mViewGroup;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Does nothing when the fragment is detached. The visibility change is posted through
	 * runOnUiThread, so any thread may call this. It needs mProgressLoading, which only exists
	 * after onCreateView.
	 */
	public void getProgress() {
		if (getActivity() == null) {
		} else {
			if( bProgressDisable == true)
			{
				if (mProgressLoading != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mProgressLoading.setVisibility(View.GONE);
						}
					});
				}				
			}
			else
			{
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


	
	private void showList() {
		asyncFolderAsync = new GalleryFolderAsyncTask();
		// On API 11 and above the task runs on the shared thread pool rather than the default
		// serial queue, so other AsyncTasks cannot hold it up.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			asyncFolderAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
		} else {
			asyncFolderAsync.execute(true);
		}
	}
	
	/**
	 * Folder List Adapter
	 */
	public class BrowserLocalGalleryAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater = null;
		
		public BrowserLocalGalleryAdapter(){
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
				
		/**
		 * Caches a row's child views on its tag, so recycled rows skip the findViewById lookups.
		 */
		class FolderHolder {
			TextView txt_title = null;
			TextView txt_detail = null;
			ImageView img_icon = null;
			Button button_info = null;
			View view_txt_detail = null;
		}
		
		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return (getCount() - 1 < position) ? mItems.get(position) : mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FolderHolder mHolder;
			
			ContentItem item =  mItems.get(position);
			if(convertView == null)
			{
				mHolder = new FolderHolder();
				convertView = mInflater.inflate(R.layout.list_default_title_default_info, null);
				mHolder.txt_title = (TextView) convertView.findViewById(R.id.text_default_title);
				mHolder.txt_detail  = (TextView) convertView.findViewById(R.id.text_default_detail);
				mHolder.img_icon = (ImageView) convertView.findViewById(R.id.img_default_icon);
				mHolder.button_info = (Button) convertView.findViewById(R.id.button_default_info);
				mHolder.view_txt_detail = convertView.findViewById(R.id.view_default_detail);

				convertView.setTag(mHolder);
			}else{
				// A recycled view whose tag is not a FolderHolder is discarded and a fresh row is
				// inflated in its place.
				if(convertView.getTag() instanceof FolderHolder){
					mHolder = (FolderHolder) convertView.getTag();
				}else{
					mHolder = new FolderHolder();
					convertView = mInflater.inflate(R.layout.list_default_title_default_info, null);
					mHolder.txt_title = (TextView) convertView.findViewById(R.id.text_default_title);
					mHolder.txt_detail  = (TextView) convertView.findViewById(R.id.text_default_detail);
					mHolder.img_icon = (ImageView) convertView.findViewById(R.id.img_default_icon);
					mHolder.button_info = (Button) convertView.findViewById(R.id.button_default_info);
					mHolder.view_txt_detail = convertView.findViewById(R.id.view_default_detail);

					convertView.setTag(mHolder);
				}
			}
			
			mHolder.txt_title.setTypeface(MainActivity.SYSTEM_FONT);
			mHolder.txt_title.setText(item.getTitle());
			
			mHolder.txt_detail.setTypeface(MainActivity.SYSTEM_FONT);
			mHolder.txt_detail.setText(item.getSize());
			
			mHolder.button_info.setClickable(true);
			mHolder.img_icon.setImageResource(R.drawable.icon_folder);
			mHolder.button_info.setFocusable(false);
			// The row's item rides on the button's tag, so the shared click listener knows which
			// folder was pressed.
			mHolder.button_info.setTag(item);
			mHolder.button_info.setOnClickListener(onInfoClickListener);
			
			return convertView;
		}
		
		/**
		 * One listener serves every row. It forwards the tagged item to mUIHandler, which opens
		 * showSelectMenu on the main thread.
		 */
		private View.OnClickListener onInfoClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DLog.s("################### onInfoClickListner #####################");
				Message msg = new Message();
				msg.what = 20481;
				msg.obj = v.getTag();
				mUIHandler.sendMessage(msg);
			}
		};
	}
	
	/**
	 * Results: 0 when all rows were read, -1 when the query returned no rows, and -2 when the loop
	 * stopped after a cancel.
	 */
	private class GalleryFolderAsyncTask extends AsyncTask<Boolean, AsyncTaskMessageUtil, Integer> {
		/**
		 * Set by onCancelled. It is checked before each cursor row and before each progress
		 * message is passed on.
		 */
		private boolean asyncCancel = false;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Boolean... params) {
			String[] PROJECTION_BUCKET = {MediaStore.Images.ImageColumns.BUCKET_ID,
										  MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
										  MediaStore.Images.ImageColumns.DATE_TAKEN,
										  MediaStore.Images.ImageColumns.DATA};
			
			// Selection trick that makes the provider group rows by bucket
			String BUCKET_GROUP_BY = "1) GROUP BY 1,(2";
			// Puts the folder whose newest photo was taken most recently first.
			String BUCKET_ORDER_BY = "MAX(datetaken) DESC";

			Cursor cur = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION_BUCKET, BUCKET_GROUP_BY, null, BUCKET_ORDER_BY);
			
			// An empty cursor ends the task with -1, which onPostExecute turns into the handler's
			// empty-list message.
			if( cur.moveToFirst() == true)
			{
				int bucketColumn = cur.getColumnIndex( MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
				int dateColumn = cur.getColumnIndex( MediaStore.Images.ImageColumns.DATE_TAKEN );
				int dataColumn = cur.getColumnIndex( MediaStore.Images.ImageColumns.DATA );
				int bucketIdColumn = cur.getColumnIndex( MediaStore.Images.ImageColumns.BUCKET_ID );

				do {

					if (asyncCancel) 
						return -2;
				
					String bucket = cur.getString(bucketColumn );
					String date = cur.getString(dateColumn);
					String data = cur.getString(dataColumn);
					// The bucket id is read only for the log line below.
					long bucketId = cur.getInt(bucketIdColumn);

					// Rows with a null or empty folder name are skipped and never published.
					if( bucket != null && bucket.length() > 0)
					{
						DLog.s("#### " + bucket);
						ContentItem info = new ContentItem();
						info.setLocalMode(1);
						info.setItemClass(1);
						info.setAlbum(date);
						info.setTitle(bucket);
						info.setURI(data);
						// The id joins the server id argument and the folder name. For example,
						// strId "local" and folder "Camera" give "local/Camera", and this value is
						// also used as the item id.
						info.setServerId(String.format("%s/%s", strId, info.getTitle()));
						info.setId(info.getServerId());
						info.setServerName(strServerName);
						// Runs a second query for each folder. A folder of 12 photos shows "(12)".
						info.setSize(String.format("(%d)", photoCountByAlbum(bucket)));
						
						AsyncTaskMessageUtil msgUtil = new AsyncTaskMessageUtil();
						msgUtil.setWhat(0);
						msgUtil.setArg1(cur.getPosition());
						msgUtil.setArg2(cur.getCount());
						msgUtil.setContentItem(info);

						publishProgress(msgUtil);
						DLog.v("ListingImages", 
								" bucket=" + bucket
								+ "  date_taken=" + date
								+ "  _data=" + data
								+ " bucket_id=" + bucketId);
					}
					
				} while (cur.moveToNext());
				cur.close();
			}
			else
			{
				cur.close();
				return -1;
			}
			
			return 0;
		}

		/**
		 * Counts external images whose display name equals bucketName, so folders that share a
		 * name are counted together. It returns 0 when nothing matches or when the query throws.
		 */
		public int photoCountByAlbum(String bucketName) {

			try {
				String bucket = bucketName;
				String searchParams = "bucket_display_name = ?";
				
				Cursor mPhotoCursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, searchParams, new String[]{bucket}, MediaStore.Images.Media.DATE_TAKEN + " DESC");
				if( mPhotoCursor.getCount() > 0)
				{
					int count = mPhotoCursor.getCount();
					mPhotoCursor.close();
					return count;
				}
				mPhotoCursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return 0;

		}
		@Override
		protected void onProgressUpdate(AsyncTaskMessageUtil... values) {
			if (values != null) {

				if (!asyncCancel) {
					// Copies the published values into a Message for mFolderHandler. Nothing is
					// forwarded once the task has been cancelled.
					AsyncTaskMessageUtil asyncUtil = new AsyncTaskMessageUtil(values[0]);
					Message msg = new Message();
					msg.what = asyncUtil.getWhat();
					msg.arg1 = asyncUtil.getArg1();
					msg.arg2 = asyncUtil.getArg2();
					msg.obj = asyncUtil.getContentItem();					
					mFolderHandler.sendMessage(msg);
				}
			}
		}
			
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Only -1 is forwarded. A result of 0 needs nothing, because the handler already
			// finished when it got the last row.
			if ( result == -1) {
				mFolderHandler.sendEmptyMessage(-1);
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// These flags stop the row loop and make later getProgress calls hide the spinner.
			asyncCancel = true;
			bProgressDisable = true;
		}
	}
	
	/**
	 * Cancels a running load so no more rows are posted, then asks MainActivity to go back one
	 * fragment.
	 */
	private View.OnClickListener onNaviLeftClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if( (asyncFolderAsync != null) && (asyncFolderAsync.getStatus() == AsyncTask.Status.RUNNING)){
				asyncFolderAsync.cancel(true);
			}
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);			
			
		}
	};
}
