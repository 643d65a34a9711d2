/*
 * Lists the albums of the on-device audio library that match a selection passed in the fragment
 * arguments, and lets the user open an album's songs or bookmark it. onCreate starts
 * ArtistAlbumTask, which queries MediaStore off the UI thread and publishes one ContentItem per
 * matching audio row. onProgressUpdate forwards each row as a Message to the handler built in
 * onCreateView, which appends it to mItems, the list the adapter shows. The adapter can filter
 * that list and index it by first letter. A row click reruns the same query and maps the clicked
 * row back to a cursor position; the info button goes through mUIHandler to a bookmark dialog.
 */
package com.ixvetor.playlist.bookmark;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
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
import android.widget.ListView;
import android.widget.SectionIndexer;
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
import com.ixvetor.localserver.LocalServer_Util;
import com.ixvetor.util.StringMatcher;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class P_BrowserLocalServerArtistAlbum extends Fragment {
	public static final String TAG = "P_BrowserLocalFolder";

	private Context mContext = null;
	private BrowserLocalServerArtistAlbumAdapter mArtistAlbumAdapter = null;
	/**
	 * Shared item list: the load handler appends to it, every adapter instance shows it directly
	 * as shownItems, and filter clears and refills it.
	 */
	private ArrayList<ContentItem> mItems = null;

	/**
	 * Assigned in onCreateView, and the task's onProgressUpdate sends every row to it, so it must
	 * be set before the first row is published.
	 */
	public Handler mBrowserLocalServerArtistHandler = null;

	private Button mBtnNaviLeft, mBtnNaviRight1;
	private Button mBtnNaviRight2 = null;
	private TextView mTxtNaviTitle = null;

	private ListView mListView = null;

	/**
	 * Selection and its arguments for the MediaStore query, kept in fields because both the
	 * background task and onItemClickListener run the same query and need rows in the same order.
	 */
	private String where = "";
	private String[] whereVal = null;

	private String strTitle = "";

	private ArtistAlbumTask asyncArtistAlbumAsync = null;	

	private ViewGroup mViewGroup = null;

	private FrameLayout mProgressLoading = null;
	/**
	 * False while rows are loading; getProgress shows the loading overlay while this is false and
	 * hides it once it is true.
	 */
	private boolean bProgressDisable = false;
	
	String strNaviTitle = "";
	
	/**
	 * Prefix for each item's server id, which is built as strId + "/" + album title.
	 */
	String strId = "";
	String strServerName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		strTitle = "";
		where = "";
		whereVal = null;
		bProgressDisable = false;
		mContext = getActivity();
		mItems = new ArrayList<ContentItem>();
		// Without arguments no adapter is built and no query runs, so the list stays empty.
		Bundle bundle = getArguments();
		if (bundle != null) {
			strTitle = bundle.getString("name");
			strNaviTitle = bundle.getString("titlename");
			strId = bundle.getString("serverid");
			strServerName = bundle.getString("servername");
			// The adapter is built before the task starts, while mItems is still empty, so its
			// unfiltered copy is empty too; the handler replaces it after the last row arrives.
			mArtistAlbumAdapter = new BrowserLocalServerArtistAlbumAdapter(mContext, mItems);
			showList(bundle.getString("name"), bundle.getString("where"), bundle.getStringArray("whereArgs"));
		}		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	    mViewGroup = (ViewGroup)inflater.inflate(R.layout.browserserverdefaultlistview, container, false);
		
	    mBtnNaviLeft = (Button)mViewGroup.findViewById(R.id.btn_left_navibar);
	    
	    mBtnNaviRight1 = (Button)mViewGroup.findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 = (Button)mViewGroup.findViewById(R.id.btn_right2_navibar);
		
		mTxtNaviTitle = (TextView)mViewGroup.findViewById(R.id.txt_center_navibar);

		mListView = (ListView)mViewGroup.findViewById(R.id.list);

		mProgressLoading = (FrameLayout)mViewGroup.findViewById(R.id.progress_loading);
		
		mListView.setAdapter(mArtistAlbumAdapter);
		mListView.setOnItemClickListener(onItemClickListener);		
		
		mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
		mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_listadd);
		mTxtNaviTitle.setText(strTitle);
		mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);
		mBtnNaviRight1.setVisibility(View.GONE);
		mBtnNaviRight2.setVisibility(View.INVISIBLE);
		mBtnNaviLeft.setOnClickListener(onNaviLeftClickListener);
		
		// Runs on the main thread. Message what 0 carries one ContentItem in obj, its cursor
		// position in arg1 and the cursor's row count in arg2.
		mBrowserLocalServerArtistHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 0 && msg.obj != null) {
					ContentItem info = (ContentItem)msg.obj;
					mItems.add(info);
    				mArtistAlbumAdapter.notifyDataSetChanged();
					// Last row reached: a count of 5 gives positions 0 to 4, so this fires at 4. A
					// fresh adapter is built so its unfiltered copy holds every loaded item, which
					// filter and getSearchId depend on; then the overlay is hidden.
					if(msg.arg1 == msg.arg2 - 1) {
						mArtistAlbumAdapter = new BrowserLocalServerArtistAlbumAdapter(mContext, mItems);
			    		mListView.setAdapter(mArtistAlbumAdapter);
			    		bProgressDisable = true;
			    		getProgress();
					}
				}
			}
		};
		// On a first load bProgressDisable is still false, so this shows the overlay; if the task
		// already finished, the overlay stays hidden.
		getProgress();

		return mViewGroup;
	}	
	
	 @Override
	 public void onPause() {
		 super.onPause();
	 };	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	
	/**
	 * Applies bProgressDisable to the overlay on the UI thread, so it can be called from any
	 * thread; it does nothing before the fragment is attached or the view is inflated.
	 */
	public void getProgress() {
		if(getActivity() != null) {
			if(bProgressDisable) {
				if(mProgressLoading != null) {
					getActivity().runOnUiThread(new Runnable() {
		                public void run() {    
		                	mProgressLoading.setVisibility(View.GONE);
		                }             
		            });
				}
				
			} else {
				if(mProgressLoading != null) {
					getActivity().runOnUiThread(new Runnable() {
		                public void run() {    
		                	mProgressLoading.setVisibility(View.VISIBLE);
		                }             
		            });
				}
				
			}
		}
	}
	
	/**
	 * Builds a dialog with two buttons: one stores the item as a bookmark, the other only closes
	 * the dialog.
	 */
	public void showSelectMenu(final ContentItem cellPosition){
		final AlertDialog.Builder ADB = new AlertDialog.Builder (getActivity());
		final AlertDialog AD = ADB.create();
        LayoutInflater li = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
        View customView = li.inflate(R.layout.alert_play_addto_favorite, null);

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
			public void onClick(View v) {
				// The bookmark uses the item's id, which doInBackground set to the server id, and
				// its album title as the name; the udn is fixed to "Local".
				PlaylistDBInfo bookmark = new PlaylistDBInfo();
				bookmark.objectId = cellPosition.getId();
				bookmark.objectName = cellPosition.getTitle();
				bookmark.objectServerName = cellPosition.getServerName();
				bookmark.objectUdn = "Local";
				bookmark.sortOption = 0;
				DLog.d(TAG, "ObjectServerName : " + bookmark.objectServerName);
				// The toast appears only when createBookMark reports success, but the bookmark
				// page is told to refresh in either case.
				if (MainActivity.dbBookmark.createBookMark(bookmark)) {
					UIEvent.setToastView(getActivity(), getString(R.string.vtuner_added));
				}
				PlaylistMainViewController.mMainHandler.sendEmptyMessage(PlaylistMainViewController.PAGE_PLAYLIST_BOOKMARK_REFRESH);

				AD.dismiss();
			}
		});
		
		// setContentView comes after show because an AlertDialog installs its own layout when
		// first shown, which would replace a view set earlier. Back and outside touches are then
		// disabled, so only the two buttons close it.
		AD.show();
		AD.setContentView(customView);
		AD.setCanceledOnTouchOutside(false);
		AD.setCancelable(false);
	}
	
	/**
	 * Stores the selection in fields before starting the task, because doInBackground reads it
	 * from there.
	 */
	private void showList(String _titlename, String _where, String[] _whereVal) {
		where = _where;
		whereVal = _whereVal;
		asyncArtistAlbumAsync = new ArtistAlbumTask();
		// From Honeycomb on, plain execute() runs tasks one at a time on a serial executor; the
		// thread pool lets this load run alongside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    asyncArtistAlbumAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);  //call executeOnExecutor
		} else {
			asyncArtistAlbumAsync.execute(true);        //just call execute() here
		}
	}
	
	/**
	 * Loads rows in the background and hands each to the UI thread through publishProgress.
	 * Cancellation is tracked in asyncCancel, which is checked for each row and for each update.
	 */
	private class ArtistAlbumTask extends AsyncTask<Boolean, AsyncTaskMessageUtil, Void> {
		private boolean asyncCancel = false;

		@Override
		protected void onPreExecute() {
			if(getActivity() == null) {
				
			} else {

			}
		}

		@Override
		protected Void doInBackground(Boolean... params) {
			if( getActivity() != null) {
				String[] proj = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID };  
				// Sorted by album. onItemClickListener repeats this exact projection, selection
				// and order, so list indexes and cursor rows stay aligned.
				Cursor musicCusor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, where, whereVal, MediaStore.Audio.Media.ALBUM);
				
				// A null cursor or an empty result publishes nothing, and onPostExecute then hides
				// the overlay.
				if (musicCusor != null && musicCusor.moveToFirst()) {
					int musicIDCol = musicCusor.getColumnIndex(MediaStore.Audio.Media._ID);
					int albumIDCol = musicCusor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
			        int musicTitleCol = musicCusor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
			        int albumCol = musicCusor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
	
			        do {
			        	// Checked once per row. The cursor is closed here because this early
			        	// return skips the close below.
			        	if(asyncCancel) {
			        		musicCusor.close();
			        		return null;		
			        	}
			        	musicCusor.getString(musicIDCol); //id
			            String  albumID = musicCusor.getString(albumIDCol); //album id
			            musicCusor.getString(musicTitleCol); //artist
			            String  album = musicCusor.getString(albumCol);
			            
		            	// One item per audio row, not per distinct album: an album with three
		            	// matching tracks yields three items with the same id. This one-to-one
		            	// match between list index and cursor row is what getSearchId relies on.
		            	ContentItem item = new ContentItem();
		            	item.setLocalMode(1);
		            	item.setAlbum(album);
			            item.setAlbumArt(albumID);
		            	item.setTitle(album);
		            	// For example, strId "s1" and album "Blue" give the id "s1/Blue", which is
		            	// also used as the item id.
		            	item.setServerId(String.format("%s/%s", strId, item.getTitle()));
		            	item.setId(item.getServerId());
		            	item.setServerName(strServerName);
		    			AsyncTaskMessageUtil msgUtil = new AsyncTaskMessageUtil();
		            	msgUtil.setWhat(0);
		            	msgUtil.setArg1(musicCusor.getPosition());
		            	msgUtil.setArg2(musicCusor.getCount());
		            	msgUtil.setContentItem(item);
		            	publishProgress(msgUtil);
			        } while (musicCusor.moveToNext());
				}		
				if (musicCusor != null) {
					musicCusor.close();
				}
			}
	
	        return null;
		}

		@Override
		protected void onProgressUpdate(AsyncTaskMessageUtil... values) {

			if (values != null) {
				// Updates still queued after a cancel are dropped here, before they reach the
				// handler.
				if(asyncCancel) {
					return;
				}
				AsyncTaskMessageUtil asyncUtil = new AsyncTaskMessageUtil(values[0]);
				Message msg = new Message();
				msg.what = asyncUtil.getWhat();
				msg.arg1 = asyncUtil.getArg1();
				msg.arg2 = asyncUtil.getArg2();
				msg.obj = asyncUtil.getContentItem();
				mBrowserLocalServerArtistHandler.sendMessage(msg);
			}
			
		}
		 
		@Override
		protected void onPostExecute(Void result) {
			// Hides the overlay even when no rows were found, a case where the handler's last-row
			// check never fires.
			bProgressDisable = true;
			getProgress();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Stops the row loop at its next check and makes onProgressUpdate ignore pending rows.
			// The overlay flag is set, but getProgress is not called here.
			asyncCancel = true;
			bProgressDisable = true;
		}
	}

	private class BrowserLocalServerArtistAlbumAdapter extends BaseAdapter implements SectionIndexer {
		private Context mContext = null;
		private LayoutInflater mInflater = null;
		/**
		 * 27 sections: index 0 is '#' for albums starting with a digit, and 1 to 26 are the
		 * letters A to Z.
		 */
		private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";		
		
		private List<ContentItem> shownItems = null;
		private ArrayList<ContentItem> arraylist;

		class FolderHolder
		{
			TextView txt_title = null;
			TextView txt_detail = null;
			ImageView img_icon = null;
			Button button_info = null;
		}

		/**
		 * shownItems is the caller's list and is shown directly; arraylist is a copy
		 * taken now and is the unfiltered source for filter and getSearchId.
		 */
		public BrowserLocalServerArtistAlbumAdapter(Context ctx, ArrayList<ContentItem> shownItems) {
			mContext = ctx;
			this.shownItems = shownItems;
			arraylist = new ArrayList<ContentItem>();
			arraylist.addAll(shownItems);
			mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
			
		@Override
		public int getCount() {
			return shownItems.size();
		}
		@Override
		public ContentItem getItem(int position) {
			return shownItems.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object[] getSections() {
			String[] sections = new String[mSections.length()];
			for (int i = 0; i < mSections.length(); i++)
			sections[i] = String.valueOf(mSections.charAt(i));
			return sections;
		}

		/**
		 * Tries the requested section first, then each earlier one down to '#', and returns the
		 * first item whose album starts with that section's character. For example, section 3
		 * ('C') with no C albums falls back to B, then A, then digits, and returns 0 if nothing
		 * matches. Every album must be non-empty, since charAt(0) is read for each item.
		 */
		@Override
		public int getPositionForSection(int section) {
			for (int i = section; i >= 0; i--) { 
				for (int j = 0; j < getCount(); j++){
//					시작 숫자 처리
					if(i == 0) {
						// Section 0 has no letter of its own; it matches an album whose first
						// character is any digit from 0 to 9.
						for (int k = 0; k <= 9; k++) {
							if (StringMatcher.match(String.valueOf(getItem(j).getAlbum().charAt(0)), String.valueOf(k))) { 
								return j;
							}
						}
					}
					else if (StringMatcher.match(String.valueOf(getItem(j).getAlbum().charAt(0)), String.valueOf(mSections.charAt(i)))) { 
	            			return j; 
	            		}
	            	}  
			}
			return 0;
		}
		
		/**
		 * Maps a position in the possibly filtered list to the index of the first item with the
		 * same id in the unfiltered list, and that index equals a cursor row. For example,
		 * unfiltered [A, A, B] filtered to [B] turns position 0 into 2.
		 */
		public int getSearchId(int searchPos) {
			ContentItem searchItem = shownItems.get(searchPos);
			int nCnt = 0;
			for (ContentItem item : arraylist) {
				if(item.getId().equals(searchItem.getId())) {
					return nCnt;
				}				
				nCnt++;
		    }
			
			// not found in the unfiltered list: fall back to the given position
			return searchPos;
		}

		@Override
		public int getSectionForPosition(int position) {
			return position;
		}
		
		@TargetApi(11)
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			FolderHolder mHolder = null;
			ContentItem item = shownItems.get(position);
			Uri uri;
			
			// Reuses the holder only when the recycled view's tag is a FolderHolder; otherwise a
			// fresh row is inflated and tagged, as for a null view.
			if(convertView == null) {
				mHolder = new FolderHolder();
				convertView = mInflater.inflate(R.layout.list_default_title_default_info, null);
				mHolder.txt_title = (TextView)convertView.findViewById(R.id.text_default_title);
				mHolder.txt_detail = (TextView)convertView.findViewById(R.id.text_default_detail);
				mHolder.img_icon = (ImageView)convertView.findViewById(R.id.img_default_icon);
				mHolder.button_info = (Button)convertView.findViewById(R.id.button_default_info);
				convertView.setTag(mHolder);
			}
			else if(convertView.getTag() instanceof FolderHolder) {
				mHolder = (FolderHolder)convertView.getTag();
			}
			else {
				mHolder = new FolderHolder();
				convertView = mInflater.inflate(R.layout.list_default_title_default_info, null);
				mHolder.txt_title = (TextView)convertView.findViewById(R.id.text_default_title);
				mHolder.txt_detail = (TextView)convertView.findViewById(R.id.text_default_detail);
				mHolder.img_icon = (ImageView)convertView.findViewById(R.id.img_default_icon);
				mHolder.button_info = (Button)convertView.findViewById(R.id.button_default_info);
				convertView.setTag(mHolder);
			}
			

			mHolder.txt_title.setTypeface(MainActivity.SYSTEM_FONT);
			mHolder.txt_title.setText(item.getTitle());
			
			mHolder.txt_detail.setTypeface(MainActivity.SYSTEM_FONT);
			mHolder.txt_detail.setText(item.getAlbum());
			
			// The album art field holds the MediaStore album id as text and is parsed to an int
			// for getArtworkQuick, so it must be numeric. Picasso scales the image to 150x150 and
			// shows the album icon while loading and on error; an item without art gets the
			// artists icon instead.
			if(item.getAlbumArt() != null && item.getAlbumArt().length() != 0) {
				uri = LocalServer_Util.getArtworkQuick(Integer.parseInt(item.getAlbumArt()));
				Picasso.with(mContext)
			    .load(uri)
			    .resize(150, 150)
			    .error(R.drawable.icons_albums)
			    .placeholder(R.drawable.icons_albums)
			    .into(mHolder.img_icon);
			} else {
				mHolder.img_icon.setImageResource(R.drawable.icons_artists);
			}
			
			// The item rides on the button's tag so the shared listener knows which row was
			// tapped. setFocusable(false) keeps a focusable button from taking the row's item
			// clicks.
			mHolder.button_info.setTag(item);
			mHolder.button_info.setOnClickListener(onInfoClickListener);
			mHolder.button_info.setBackgroundResource(R.drawable.listview_brnext_on_off);
			mHolder.button_info.setFocusable(false);
			return convertView;
		}
		/**
		 * Case-insensitive substring match on album, using the default locale. An empty string
		 * restores every item. Clearing shownItems also empties mItems, since both are
		 * the same list.
		 */
		public void filter(String chartext) {
			String s = chartext.toLowerCase(Locale.getDefault());
			shownItems.clear();
			if (s.length() == 0) {
				shownItems.addAll(arraylist);
			}
			else {
				for (ContentItem item : arraylist) {
					if (item.getAlbum().toLowerCase(Locale.getDefault()).contains(s)) {
						shownItems.add(item);
					}
			    }
			}
			notifyDataSetChanged();
		}

		/**
		 * Forwards the tagged item as message 20481 to mUIHandler, which opens the bookmark
		 * dialog.
		 */
		private View.OnClickListener onInfoClickListener = new View.OnClickListener() {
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
	 * Handles only message 20481, and ignores it when obj is null.
	 */
	public Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			ContentItem cellPosition;
			switch(msg.what) {
			case 20481: {
				if(msg.obj != null) {
					cellPosition = (ContentItem)msg.obj;
					showSelectMenu(cellPosition);
				}
				break;
			}
			}
		}
	};

	/**
	 * Reruns the load query instead of reading the adapter item, and maps the clicked position
	 * through getSearchId to a cursor row. List order must therefore match query order.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String[] proj = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID };  
			Cursor musicCusor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, where, whereVal, MediaStore.Audio.Media.ALBUM);
			int nPos = mArtistAlbumAdapter.getSearchId(position);
			if (musicCusor.moveToPosition(nPos)) {
				String name = musicCusor.getString(musicCusor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
				// This local selection shadows the field and selects the songs of exactly that
				// album for the next fragment.
				String where = MediaStore.Audio.Media.ALBUM + "=?";
				String[] whereVal = {musicCusor.getString(musicCusor.getColumnIndex(MediaStore.Audio.Media.ALBUM))};

		    	P_BrowserLocalFolderAllSong newBrowserLocalFolder = new P_BrowserLocalFolderAllSong();		    	
		    	
		    	Bundle args = new Bundle();
		    	args.putString("titlename", name);
		    	args.putString("where", where);
		    	args.putStringArray("whereArgs", whereVal);
		        newBrowserLocalFolder.setArguments(args);
	    		((BaseContainer2Fragment)getParentFragment()).replaceFragment(newBrowserLocalFolder, true);		    			
			}			
			// Closed whether or not the cursor had a row at that position.
			musicCusor.close();

		}
     };
     
     private View.OnClickListener onNaviLeftClickListener = new View.OnClickListener() {

 		@Override
 		public void onClick(View v) {
 			// Cancels the load only while it is running, then navigates back, so no more rows are
 			// delivered to a fragment that is being removed.
 			if(asyncArtistAlbumAsync != null && asyncArtistAlbumAsync.getStatus() == AsyncTask.Status.RUNNING) {
 				asyncArtistAlbumAsync.cancel(true);
            }
    		MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
 		}
     };
}
