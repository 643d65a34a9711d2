/*
 * Lists the device's photo albums (MediaStore image buckets) as folders, and lets the user open an
 * album or bookmark it. onCreate starts GalleryFolderAsyncTask, which queries one row per bucket
 * on a background thread, counts each bucket's photos and publishes each one as a ContentItem.
 * onProgressUpdate forwards each item as a what=0 message to mFolderHandler, which appends it to
 * mItems and refreshes BrowserLocalGalleryAdapter. When the scan ends or finds nothing, a fresh
 * adapter is bound and the loading view is hidden through getProgress, which reads the shared
 * bProgressDisable flag. Tapping a row replaces this fragment with P_BrowserLocalServerGalleryAll
 * for that album, while a row's info button goes through mUIHandler to a bookmark dialog.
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
import com.ixvetor.fragment.BaseContainer2Fragment;
import com.ixvetor.player.UIEvent;
import com.ixvetor.playlist.PlaylistMainViewController;
import com.ixvetor.util.AsyncTaskMessageUtil;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class P_BrowserLocalServerGallery extends Fragment
{
	public static final String TAG = "P_BrowserLocalServerGallery";
	private Context mContext = null;
	private BrowserLocalGalleryAdapter adapterFolder = null;
	/**
	 * Rows shown by the adapter. Only the main-thread handler appends to it, one ContentItem per
	 * published bucket, and binding a fresh adapter does not clear it.
	 */
	private ArrayList<ContentItem> mItems = null;
	/**
	 * Created in onCreateView rather than at construction; every row and end-of-scan message from
	 * GalleryFolderAsyncTask is delivered through it.
	 */
	public Handler mFolderHandler = null;
	private Button mBtnNaviLeft = null;
	private Button mBtnNaviRight1 = null;
	private Button mBtnNaviRight2 = null;
	private TextView mTxtNaviTitle = null;
	private DragSortListView mListView = null;
	/**
	 * Kept so the back button can cancel a scan that is still running.
	 */
	private GalleryFolderAsyncTask asyncFolderAsync = null;
	private ContentResolver resolver = null;
	private ViewGroup mViewGroup = null;
	private FrameLayout mProgressLoading = null;
	/**
	 * Read by getProgress: false shows the loading view and true hides it. It is set true once the
	 * scan finishes, finds nothing or is cancelled.
	 */
	private boolean bProgressDisable = false;

	String strNaviTitle = "";
	/**
	 * Prefix for every album id built in doInBackground, taken from the "serverid" argument.
	 */
	String strId = "";
	String strServerName = "";

	public Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// Sent by the adapter's info button, with the row's ContentItem as obj.
			case 20481:
				if(msg.obj != null) {
					ContentItem cellPosition = (ContentItem)msg.obj;
					showSelectMenu(cellPosition);
				}
				break;
			}
		}
	};

	/**
	 * Builds a two-button dialog. One button saves the album as a bookmark with udn "Local" and
	 * sort option 0; the other only closes the dialog.
	 */
	public void showSelectMenu(final ContentItem cellPosition){
		final AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();

		LayoutInflater mLayoutInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = mLayoutInflater.inflate(R.layout.alert_play_addto_favorite,null);
		Button buttonFavorite = (Button)customView.findViewById(R.id.btn_alert_play);
		Button btnRemove = (Button)customView.findViewById(R.id.btn_alert_addto);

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
				bookmark.objectServerName = cellPosition.getServerName();
				bookmark.objectUdn = "Local";
				bookmark.sortOption = 0;

				DLog.d("P_BrowserLocalServerGallery", "ObjectServerName : "+bookmark.objectServerName);

				// The toast appears only when createBookMark reports success, but the bookmark
				// page is told to refresh and the dialog closes either way.
				if(MainActivity.dbBookmark.createBookMark(bookmark))
					UIEvent.setToastView(getActivity(), getString(R.string.vtuner_added));

				PlaylistMainViewController.mMainHandler.sendEmptyMessage(PlaylistMainViewController.PAGE_PLAYLIST_BOOKMARK_REFRESH);
				AD.dismiss();
			}
		});

		// AlertDialog sets up its own layout when it is first shown, so the custom view is
		// installed after show() to replace it. After that, only the two buttons can close the
		// dialog.
		AD.show();
		AD.setContentView(customView);
		AD.setCanceledOnTouchOutside(false);
		AD.setCancelable(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments are optional; without them the title, id and server name stay empty strings.
		Bundle bundle = getArguments();
		if (bundle != null)
		{
			strNaviTitle = bundle.getString("titlename");
			strId = bundle.getString("serverid");
			strServerName = bundle.getString("servername");
		}
		mContext = getActivity();
		resolver = mContext.getContentResolver();
		mItems = new ArrayList<ContentItem>();
		bProgressDisable = false;

		// The adapter is built and the scan started here, before onCreateView, so the query
		// overlaps view inflation.
		adapterFolder = new BrowserLocalGalleryAdapter();
		showList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mViewGroup = (ViewGroup) inflater.inflate(R.layout.browserlocalfolder, container, false);
		mBtnNaviLeft= (Button)mViewGroup.findViewById(R.id.btn_left_navibar);
		mBtnNaviRight1= (Button)mViewGroup.findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2= (Button)mViewGroup.findViewById(R.id.btn_right2_navibar);
		mTxtNaviTitle = (TextView)mViewGroup.findViewById(R.id.txt_center_navibar);

		mListView = (DragSortListView)mViewGroup.findViewById(android.R.id.list);
		mProgressLoading = (FrameLayout)mViewGroup.findViewById(R.id.progress_loading);
		mListView.setAdapter(adapterFolder);
		mListView.setOnItemClickListener(onItemClickListener);
		mListView.setTextFilterEnabled(true);

		mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
		mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_listadd);
		mTxtNaviTitle.setText(R.string.my_photos);
		mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);
		mBtnNaviRight1.setVisibility(View.GONE);
		mBtnNaviRight2.setVisibility(View.INVISIBLE);

		mBtnNaviLeft.setOnClickListener(onNaviLeftClickListener);

		// Handles what=0 (one album row, with arg1 its cursor position and arg2 the row count) and
		// what=-1 (no images found).
		mFolderHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 0) {
					if(msg.obj != null) {
						ContentItem info = (ContentItem)msg.obj;
						mItems.add(info);
						adapterFolder.notifyDataSetChanged();

						// Last bucket received: rebind the list and hide the progress view
						if (msg.arg1 == msg.arg2 - 1) {
							// With three buckets the rows carry positions 0, 1 and 2 and count 3,
							// so the row at position 2 triggers this branch. The fresh adapter
							// makes the list redraw from mItems.
							adapterFolder = new BrowserLocalGalleryAdapter();
							mListView.setAdapter(adapterFolder);
							bProgressDisable = true;
							getProgress();
						}
					}
				}
				else if(msg.what == -1)
				{
					// Empty result: the add button is removed and the loading view hidden, so an
					// empty list shows.
					mBtnNaviRight2.setVisibility(View.GONE);
					adapterFolder = new BrowserLocalGalleryAdapter();
					mListView.setAdapter(adapterFolder);
					bProgressDisable = true;
					getProgress();
				}
			}
		};
		// bProgressDisable is normally still false at this point, so the loading view appears
		// until the scan reports in.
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

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes mItems directly because the adapter maps rows one to one onto it.
			ContentItem cellItem = mItems.get(position);
			P_BrowserLocalServerGalleryAll galleryAll = new P_BrowserLocalServerGalleryAll();
			Bundle args = new Bundle();
			args.putString("titlename", mItems.get(position).getTitle());
			args.putString("where", cellItem.getTitle());
			// The album title is passed as both "titlename" and "where"; the parent fragment must
			// be a BaseContainer2Fragment for this cast to succeed.
			galleryAll.setArguments(args);
			((BaseContainer2Fragment)getParentFragment()).replaceFragment(galleryAll, true);
		}
	};

	private View.OnClickListener onNaviLeftClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// cancel(true) stops AsyncTask from delivering further progress, and onCancelled runs
			// instead of onPostExecute.
			if(asyncFolderAsync != null) {
				if(asyncFolderAsync.getStatus() == AsyncTask.Status.RUNNING) {
					asyncFolderAsync.cancel(true);
				}
			}
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
		}
	};

	/**
	 * Posts the visibility change to the UI thread, so it can be called from either thread. It
	 * does nothing once the fragment is detached from its activity or before the loading view is
	 * inflated.
	 */
	public void getProgress()
	{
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
			}
			else {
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

	private void showList() {
		asyncFolderAsync = new GalleryFolderAsyncTask();
		// THREAD_POOL_EXECUTOR lets the scan run alongside other AsyncTasks instead of queuing
		// behind them on the serial executor that execute() uses from Honeycomb on.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			asyncFolderAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
		else asyncFolderAsync.execute(true);
	}

	private class GalleryFolderAsyncTask extends AsyncTask<Boolean, AsyncTaskMessageUtil, Integer> {
		/**
		 * Set only by onCancelled; checked on each row in doInBackground and before progress is
		 * forwarded.
		 */
		private boolean asyncCancel = false;

		@Override
		protected void onPreExecute() {
		}

		/**
		 * Returns -2 if cancelled mid-scan, -1 if the query has no rows, and 0 after visiting
		 * every row. Each named bucket becomes one published ContentItem.
		 */
		@Override
		protected Integer doInBackground(Boolean... params) {
			String[] PROJECTION_BUCKET = {
					MediaStore.Images.ImageColumns.BUCKET_ID,
					MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
					MediaStore.Images.ImageColumns.DATE_TAKEN,
					MediaStore.Images.ImageColumns.DATA };

			// Smuggles a GROUP BY into the selection so each bucket is returned once
			String BUCKET_GROUP_BY = "1) GROUP BY 1,(2";
			// Orders the grouped buckets by their newest photo's date, so the most recently used
			// album comes first.
			String BUCKET_ORDER_BY = "MAX(datetaken) DESC";

			Cursor cur = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION_BUCKET, BUCKET_GROUP_BY, null, BUCKET_ORDER_BY);
			if(cur.moveToFirst()) {
				int bucketColumn = cur.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
				int dateColumn = cur.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
				int dataColumn = cur.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				int bucketIdColumn = cur.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);

				do {
					if(asyncCancel)
						return -2;

					String bucket = cur.getString(bucketColumn);
					String date = cur.getString(dateColumn);
					String data = cur.getString(dataColumn);
					long bucketId = cur.getInt(bucketIdColumn);
					// Buckets with no display name publish nothing, yet their cursor position
					// still counts toward arg2.
					if(bucket != null && bucket.length() > 0) {
						DLog.s("#### "+bucket);

						ContentItem info = new ContentItem();
						info.setLocalMode(1);
						info.setItemClass(1);
						info.setAlbum(date);
						info.setTitle(bucket);
						info.setURI(data);
						// The id joins the server id and bucket name with a slash; for example,
						// "local" and "Camera" give "local/Camera". Bookmarks store this id.
						info.setServerId(String.format("%s/%s", strId, info.getTitle()));
						info.setId(info.getServerId());
						info.setServerName(strServerName);
						// Runs a second query per bucket, so the scan costs one extra query per
						// album; the count shows as, for example, "(42)".
						info.setSize(String.format("(%d)", photoCountByAlbum(bucket)));

						AsyncTaskMessageUtil msgUtil = new AsyncTaskMessageUtil();
						msgUtil.setWhat(0);
						msgUtil.setArg1(cur.getPosition());
						msgUtil.setArg2(cur.getCount());
						msgUtil.setContentItem(info);
						publishProgress(msgUtil);
						DLog.v("ListingImages"," bucket=" + bucket
								+ "  date_taken=" + date
								+ "  _data=" + data
								+ " bucket_id=" + bucketId);
					}
				} while(cur.moveToNext());

				cur.close();
				return 0;
			}
			else {
				cur.close();
				return -1;
			}
		}

		/**
		 * Counts photos by display name rather than bucket id, so folders with the same name
		 * report a shared total. Returns 0 when nothing matches or the query throws.
		 */
		public int photoCountByAlbum(String bucketName)
		{
			Cursor mPhotoCursor = null;
			try {
				String bucket = bucketName;
				String searchParams = null;
				searchParams = "bucket_display_name = ?";

				String[] photoColumns = null;
				mPhotoCursor = resolver.query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoColumns, searchParams, new String[]{ bucket },
						android.provider.MediaStore.Images.Media.DATE_TAKEN + " DESC");

				int count = mPhotoCursor.getCount();
				mPhotoCursor.close();
				if (count > 0) {
					return count;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return 0;
		}

		@Override
		protected void onProgressUpdate(AsyncTaskMessageUtil... values) {
			if(values != null) {
				if(!asyncCancel) {
					// Only the first value is forwarded, matching the single value each
					// publishProgress call passes.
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

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The empty result is forwarded; with rows, the list is rebound and the progress view
			// hidden after the queued row messages, even when the last row had no message.
			if(result == -1) {
				mFolderHandler.sendEmptyMessage(-1);
			}
			else if(result == 0) {
				mFolderHandler.post(new Runnable() {
					@Override
					public void run() {
						adapterFolder = new BrowserLocalGalleryAdapter();
						mListView.setAdapter(adapterFolder);
						bProgressDisable = true;
						getProgress();
					}
				});
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// onPostExecute is not called for a cancelled task, so the loading flag is set here
			// instead. The view itself is not hidden until getProgress runs again.
			asyncCancel = true;
			bProgressDisable = true;
		}
	}

	public class BrowserLocalGalleryAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		public BrowserLocalGalleryAdapter() {
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return getCount() - 1 >= position ? mItems.get(position) : mItems.get(position) ;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FolderHolder mHolder;
			// Rows map one to one onto mItems by position.
			ContentItem item = mItems.get(position);

			if(convertView == null) {
				mHolder = new FolderHolder();
				convertView = mInflater.inflate(R.layout.list_default_title_default_info, null);

				mHolder.txt_title = (TextView) convertView.findViewById(R.id.text_default_title);
				mHolder.txt_detail = (TextView) convertView.findViewById(R.id.text_default_detail);
				mHolder.img_icon = (ImageView) convertView.findViewById(R.id.img_default_icon);
				mHolder.button_info = (Button) convertView.findViewById(R.id.button_default_info);
				mHolder.view_txt_detail = convertView.findViewById(R.id.view_default_detail);

				convertView.setTag(mHolder);
			}
			else {
				// A recycled view without a FolderHolder tag is replaced by a fresh inflation
				// rather than reused.
				if(convertView.getTag() instanceof FolderHolder)
					mHolder = (FolderHolder)convertView.getTag();
				else {
					mHolder = new FolderHolder();
					convertView = mInflater.inflate(R.layout.list_default_title_default_info, null);

					mHolder.txt_title = (TextView) convertView.findViewById(R.id.text_default_title);
					mHolder.txt_detail = (TextView) convertView.findViewById(R.id.text_default_detail);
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
			// The row's ContentItem rides on the button's tag, so the shared listener knows which
			// album was tapped.
			mHolder.button_info.setTag(item);
			mHolder.button_info.setOnClickListener(onInfoClickListener);

			mHolder.img_icon.setImageResource(R.drawable.icon_folder);
			mHolder.button_info.setBackgroundResource(R.drawable.listview_brnext_on_off);
			// Kept non-focusable so the row itself still receives list item clicks.
			mHolder.button_info.setFocusable(false);

			return convertView;
		}

		private View.OnClickListener onInfoClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DLog.s("################### onInfoClickListner #####################");
				Message msg = new Message();
				// The same code that mUIHandler checks to open the bookmark dialog.
				msg.what = 20481;
				msg.obj = v.getTag();
				mUIHandler.sendMessage(msg);
			}
		};

		/**
		 * Caches a row's child views in the view tag, so findViewById runs only once per inflated
		 * row.
		 */
		class FolderHolder {
			TextView txt_title = null;
			TextView txt_detail = null;
			ImageView img_icon = null;
			Button button_info = null;
			View view_txt_detail = null;
		}

	}
}
