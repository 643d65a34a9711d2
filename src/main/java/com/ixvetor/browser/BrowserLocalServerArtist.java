/*
 * Lists the distinct artists in the device's MediaStore audio collection and lets the user search
 * them, open one, or bookmark one. onCreate starts ArtistTask, which reads one cursor row per
 * artist on a background thread. onProgressUpdate passes each row as a ContentItem to
 * mBrowserLocalServerArtistHandler, which appends it to mItems. mItems is the same list object the
 * adapter shows, and search filtering rewrites it in place. A row tap reruns the artist query and
 * maps the row back to its cursor position to build the album fragment's query. The info button
 * opens a dialog that saves a bookmark.
 */
package com.ixvetor.browser;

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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.ixvetor.fragment.BaseContainerFragment;
import com.ixvetor.player.UIEvent;
import com.ixvetor.playlist.PlaylistMainViewController;
import com.ixvetor.util.AsyncTaskMessageUtil;
import com.ixvetor.localserver.LocalServer_Util;
import com.ixvetor.util.StringMatcher;
import com.squareup.picasso.Picasso;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class BrowserLocalServerArtist extends Fragment{

	public static final String TAG = "BrowserLocalFolder";

	// sorts items by title
	private static final Comparator<ContentItem> myComparator = new Comparator<ContentItem>() {
		// Uses the default-locale Collator, so titles compare by language rules rather than by raw
		// char codes.
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(ContentItem object1, ContentItem object2) {
			return collator.compare(object1.getTitle(), object2.getTitle());
		}
	};

	private Context mContext = null;

	private BrowserLocalServerArtistAdapter mArtistAdapter = null;
	/**
	 * Shared with the adapter, which keeps this exact reference as its shown list, so filtering
	 * clears and refills this list too.
	 */
	private ArrayList<ContentItem> mItems = null;

	/**
	 * Created in onCreateView and fed by ArtistTask.onProgressUpdate with what = 0, arg1 = cursor
	 * row, arg2 = row count, obj = ContentItem.
	 */
	public Handler mBrowserLocalServerArtistHandler = null;	

	private TextView mTxtNaviTitle = null;
	private ListView mListView = null;

	private FrameLayout mLayoutSearch = null;
	private EditText mEditSearch = null;
	private Button mBtnEditSearchCancel = null;	

	// search input manager
	private InputMethodManager imm = null;

	private ArtistTask asyncArtistAsync = null;

	private ViewGroup  mViewGroup = null;	
	private FrameLayout  mProgressLoading = null;

	/**
	 * When true, getProgress hides the loading overlay; when false, it shows it.
	 */
	private boolean bProgressDisable = false;

	/**
	 * Filled from the fragment arguments in onCreate; strId and strServerName are copied into
	 * every ContentItem the task builds.
	 */
	String strNaviTitle = "";
	String strId = "";
	String strServerName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();

		if(bundle != null){	    	
			// Missing keys leave these as null, not empty strings.
			strNaviTitle = bundle.getString("titlename");
			strId = bundle.getString("serverid");
			strServerName = bundle.getString("servername");
		}

		mContext = getActivity();
		mItems = new ArrayList<ContentItem>();
		bProgressDisable = false;

		// Built while mItems is still empty, so its search snapshot starts empty; the handler
		// rebuilds it once the last row arrives.
		mArtistAdapter = new BrowserLocalServerArtistAdapter(mContext, mItems);		

		// Starts loading before any view exists; rows reach the list only through the handler set
		// up in onCreateView.
		showList();		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mViewGroup = (ViewGroup) inflater.inflate(R.layout.browserserverdefaultlistview, container, false);	

		mBtnNaviLeft = (Button) mViewGroup.findViewById(R.id.btn_left_navibar);
		mBtnNaviRight1 = (Button) mViewGroup.findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 = (Button) mViewGroup.findViewById(R.id.btn_right2_navibar);
		mTxtNaviTitle = (TextView) mViewGroup.findViewById(R.id.txt_center_navibar);
		mListView = (ListView) mViewGroup.findViewById(R.id.list);

		mProgressLoading = (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);

		//SearchBox
		mLayoutSearch = (FrameLayout) mViewGroup.findViewById(R.id.layout_search);
		mEditSearch = (EditText) mViewGroup.findViewById(R.id.edit_search_query);
		mBtnEditSearchCancel = (Button) mViewGroup.findViewById(R.id.btn_searchcancel);		

		// search input manager
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		mListView.setAdapter(mArtistAdapter);		
		mListView.setOnItemClickListener(onItemClickListener);

		//Title Bar
		mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
		mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_listadd);	
		mTxtNaviTitle.setText(R.string.artist);
		mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);

		mBtnNaviRight1.setVisibility(View.GONE);
		mBtnNaviRight2.setVisibility(View.INVISIBLE);

		mListView.setVisibility(View.VISIBLE);	
		mListView.setFastScrollEnabled(false);

		mBtnNaviLeft.setOnClickListener(onNaviLeftClickListener);		

		// Runs on the main thread, so adding to mItems and notifying the adapter here cannot race
		// with list drawing.
		mBrowserLocalServerArtistHandler = new Handler() {						
			public void handleMessage(Message msg) {

				if(msg.what == 0){
					if(msg.obj != null){

						ContentItem info = (ContentItem) msg.obj;
						mItems.add(info); 

						mArtistAdapter.notifyDataSetChanged();

						// Matches only the last cursor row: with 5 artists, arg2 is 5 and the
						// final row has arg1 4. Rebuilding the adapter then gives it a snapshot of
						// every artist, which filter needs to restore or search the full list.
						if(msg.arg1 == msg.arg2 - 1){
							mArtistAdapter = new BrowserLocalServerArtistAdapter(mContext, mItems);
							if(getActivity() != null){
								mListView.setAdapter(mArtistAdapter);
							}
							getSearchMode();	
							bProgressDisable = true;
							getProgress();

						}	
					}
				}	
			}	
		};		

		// The search box stays hidden here if no rows have arrived yet; the handler calls this
		// again after the last row.
		getSearchMode();
		getProgress();

		return mViewGroup;
	}

	/**
	 * Shows the search bar only when there is at least one item, then attaches the watcher and the
	 * cancel handler. Each call adds another TextWatcher to the same EditText.
	 */
	public void getSearchMode(){

		if(getActivity() != null){
			if(mItems != null && mItems.size() > 0){	
				mLayoutSearch.setVisibility(View.VISIBLE);	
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
					if(getActivity() != null){
						// Lower-cased with the default locale to match filter, which lower-cases
						// titles the same way.
						String text = mEditSearch.getText().toString().toLowerCase(Locale.getDefault());
						mArtistAdapter.filter(text);						
						if (text != null && text.length() != 0) {
							mBtnEditSearchCancel.setVisibility(View.VISIBLE);
						} else {
							// An empty query restores the full list, hides the clear button and
							// closes the keyboard.
							mBtnEditSearchCancel.setVisibility(View.GONE);
							imm.hideSoftInputFromWindow(mEditSearch.getWindowToken(), 0);
						}
					}
				}		
			});		
			mBtnEditSearchCancel.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {	
					// Clearing the text fires afterTextChanged with an empty string, which
					// restores the unfiltered list.
					mEditSearch.getText().clear();		
					imm.hideSoftInputFromWindow(mBtnEditSearchCancel.getWindowToken(), 0);						
				}		
			});
		}	
	}
	
	public void hideSoftInputFromWindow(){
		imm.hideSoftInputFromWindow(mBtnEditSearchCancel.getWindowToken(), 0);	
	}

	/**
	 * Posts the visibility change to the UI thread, so callers on any thread may use it. Does
	 * nothing once the fragment is detached or before the view is inflated.
	 */
	public void getProgress(){
		if(getActivity() != null){
			if(bProgressDisable){
				if(mProgressLoading != null){
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mProgressLoading.setVisibility(View.GONE);
						}
					});
				}
			}
			else{
				if(mProgressLoading != null){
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
	 * Shows the list it was given (original) and keeps a private copy (arraylist) taken at
	 * construction, which filter uses as the full set to search.
	 */
	public  class BrowserLocalServerArtistAdapter extends BaseAdapter implements SectionIndexer  {	

		private Context mContext = null;
		private LayoutInflater mInflater = null;

		// Section string
		private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";	

		// Search Mode Arraylist
		private ArrayList<ContentItem> arraylist;	

		private List<ContentItem> original = null;

		public BrowserLocalServerArtistAdapter(Context ctx, ArrayList<ContentItem> shownItems){	
			this.mContext = ctx;
			// Keeps the caller's list itself rather than a copy, so filter changes the fragment's
			// mItems.
			original = shownItems;
			this.arraylist = new ArrayList<ContentItem>();
			this.arraylist.addAll(shownItems);
			this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
		
			return original.size();
		}

		@Override
		public ContentItem getItem(int position) {
			
			return getCount()-1 >= position? original.get(position): original.get(position);	
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds 27 single-character sections: "#" followed by A to Z.
		 */
		@Override
		public Object[] getSections() {
			String[] sections = new String[mSections.length()];
			for (int i = 0; i < mSections.length(); i++) {
				sections[i] = String.valueOf(mSections.charAt(i));
			}
			return sections;
		}

		/**
		 * Scans from the requested section downward until one has a matching item. For example,
		 * for section 3 ("C") with no C titles, it tries "B", then "A", then section 0, where "#"
		 * is matched against the digits 0 to 9. Returns 0 if nothing matches.
		 */
		@Override
		public int getPositionForSection(int section) {
			for (int i = section; i >= 0; i--) {
				for (int j = 0; j < getCount(); j++) {
					if (i == 0) {
						for (int k = 0; k <= 9; k++) {
							// Each title's first character is compared using StringMatcher.match.
							if (StringMatcher.match(String.valueOf(getItem(j).getTitle()
									.charAt(0)), String.valueOf(k)))
								return j;
						}
					} else {
						if (StringMatcher.match(String.valueOf(getItem(j).getTitle()
								.charAt(0)), String.valueOf(mSections.charAt(i))))
							return j;
					}
				}
			}
			return 0;

		}

		@Override
		public int getSectionForPosition(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {		
			// Reads from the filtered list, so positions here are positions in the current search
			// result.
			ContentItem item = original.get(position); 

			FolderHolder mHolder;
			if(convertView == null ) {							
				mHolder = new FolderHolder();
				convertView = mInflater.inflate(R.layout.list_default_title_default_info, null);
				mHolder.txt_title = (TextView) convertView.findViewById(R.id.text_default_title);	
				mHolder.txt_detail = (TextView) convertView.findViewById(R.id.text_default_detail);
				mHolder.img_icon = (ImageView) convertView.findViewById(R.id.img_default_icon);		
				mHolder.button_info = (Button) convertView.findViewById(R.id.button_default_info);
				mHolder.view_txt_detail = convertView.findViewById(R.id.view_default_detail);

				convertView.setTag(mHolder);
			}else { 
				// A recycled view is reused only if its tag holds this holder type; any other view
				// is replaced by a fresh inflate.
				if( convertView.getTag() instanceof FolderHolder ) 
					mHolder = (FolderHolder) convertView.getTag();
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


			mHolder.view_txt_detail.setVisibility(View.GONE);

			mHolder.txt_title.setTypeface(MainActivity.SYSTEM_FONT);			
			mHolder.txt_title.setText(item.getTitle());

			mHolder.txt_detail.setTypeface(MainActivity.SYSTEM_FONT);			
			mHolder.txt_detail.setText(item.getAlbum());

			mHolder.button_info.setClickable(true);

			// The album-art field holds the MediaStore album ID as text, so it is parsed to an int
			// to build the artwork Uri. Picasso shows the artist icon while loading and on error.
			if(item.getAlbumArt() != null && item.getAlbumArt().length() != 0){
				Uri uri = LocalServer_Util.getArtworkQuick(Integer.parseInt(item.getAlbumArt()));
				Picasso.with(mContext).load(uri).resize(150,150)
				.error(R.drawable.icons_artists)
				.placeholder(R.drawable.icons_artists)
				.into(mHolder.img_icon);
			}else{
				mHolder.img_icon.setImageResource(R.drawable.icons_artists);
			}

			// Non-focusable so the row itself can still receive list item clicks while the button
			// stays clickable.
			mHolder.button_info.setFocusable(false);
			// The row's item travels on the button's tag to onInfoClickListener.
			mHolder.button_info.setTag(item);
			mHolder.button_info.setOnClickListener(onInfoClickListener);

			return convertView;
		}	
		
		/**
		 * Converts a position in the filtered list to that item's index in the full snapshot by
		 * comparing ids. For example, if the search shows snapshot items 3 and 7, position 1
		 * returns 7. Returns searchPos unchanged if no id matches.
		 */
		public int getSearchId(int searchPos){			
			int nCnt = 0;
			ContentItem searchItem = original.get(searchPos);
			
			for(ContentItem item : arraylist){
				if(item.getId().equals(searchItem.getId())){
					return nCnt;
				}
				nCnt++;
			}
			
			return searchPos;			
		}

		// Filter
		public void filter(String chartext) {
			chartext = chartext.toLowerCase(Locale.getDefault());			
			original.clear();
			if (chartext.length() == 0) {
				original.addAll(arraylist);
			} else {
				for (ContentItem item : arraylist) {
					if (item.getTitle().toLowerCase(Locale.getDefault()).contains(chartext)) {
						original.add(item);
					}
				}
			}
			notifyDataSetChanged();
		}	
		class FolderHolder {
			TextView txt_title = null;
			TextView txt_detail = null;
			ImageView img_icon = null;
			Button button_info = null;			
			View view_txt_detail = null;
		}
	};

	private View.OnClickListener onInfoClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DLog.s("################### onInfoClickListner #####################");

			Message msg = new Message();
			msg.what = 20481;
			msg.obj = v.getTag();
			// Routed through mUIHandler with code 20481, which is the case that opens the bookmark
			// dialog.
			mUIHandler.sendMessage(msg);
		}
	};

	public Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 20481:

				if ( msg.obj != null ) {
					ContentItem cellPosition  = (ContentItem)msg.obj;
					showSelectMenu(cellPosition);

				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows a non-cancelable dialog with two buttons: the first saves a bookmark for the item, the
	 * second dismisses it.
	 */
	public void showSelectMenu(final ContentItem cellPosition){
		AlertDialog.Builder  ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.alert_play_addto_favorite, null);
		Button buttonFavorite = (Button) customView.findViewById(R.id.btn_alert_play);
		Button btnRemove =  (Button) customView.findViewById(R.id.btn_alert_addto);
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

				// The bookmark stores the item's composite id, the artist title and the server
				// name, with objectUdn fixed to "Local".
				PlaylistDBInfo bookmark = new PlaylistDBInfo();
				bookmark.objectId = cellPosition.getId();
				bookmark.objectName = cellPosition.getTitle();			
				bookmark.objectServerName = cellPosition.getServerName();
				bookmark.objectUdn = "Local";
				bookmark.sortOption = 0;		

				DLog.d(TAG,"ObjectServerName : " + bookmark.objectServerName);

				// A toast appears only when createBookMark reports success, but the playlist page
				// is told to refresh in either case.
				if(MainActivity.dbBookmark.createBookMark(bookmark)){
					UIEvent.setToastView(getActivity(), getString(R.string.vtuner_added));
				}
				PlaylistMainViewController.mMainHandler.sendEmptyMessage(PlaylistMainViewController.PAGE_PLAYLIST_BOOKMARK_REFRESH);
				AD.dismiss();
			}
		});
		// setContentView follows show() because an AlertDialog installs its own layout when first
		// shown, which would replace a view set earlier.
		AD.show();
		AD.setContentView(customView); 
		AD.setCanceledOnTouchOutside(false);
		AD.setCancelable(false);
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {	

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			String[] proj = {
					MediaStore.Audio.Media._ID,		
					MediaStore.Audio.Media.ARTIST,
					MediaStore.Audio.Media.ALBUM_ID
			};

			// Reruns the task's artist query so cursor rows line up with list rows; items were
			// appended in cursor order. The unbalanced parentheses close the bracket placed around
			// the selection so a GROUP BY can be appended, giving one row per artist regardless of
			// case.
			Cursor musicCusor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,					
					proj,					
					MediaStore.Audio.Media.ARTIST + " not null )"
					+ " GROUP BY ( " 
					+ MediaStore.Audio.Media.ARTIST + " collate nocase",
					null,
					null);

			int nPos = position;
			
			// While a search is active, the tapped position refers to the filtered list and is
			// mapped back to the full-list index used by the cursor.
			if(mEditSearch.length() > 0){
				nPos = mArtistAdapter.getSearchId(position);
			}
			
			if(musicCusor.moveToPosition(nPos)){				
				
				String name = musicCusor.getString(musicCusor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
				// Passed to the album fragment as its selection, so that query returns one row per
				// album of this artist; the artist name is bound through whereArgs.
				String where = MediaStore.Audio.Media.ARTIST + "=?"				 
						+ " ) GROUP BY ( " 
						+ MediaStore.Audio.Media.ALBUM_ID;

				String[] whereVal = { musicCusor.getString(musicCusor.getColumnIndex(MediaStore.Audio.Media.ARTIST)) };		

				DLog.d(TAG, "------- onItemClickListener ( " +position + " ) --------");
				DLog.v(TAG, ">> name : " + name);
				DLog.v(TAG, ">> where : " + where);
				DLog.v(TAG, ">> whereVal[] : " + whereVal);			
				DLog.d(TAG, "-----------------------------------------------------");

				hideSoftInputFromWindow();

				Fragment newBrowserLocalFolder = new BrowserLocalServerArtistAlbum();

				Bundle args = new Bundle();
				args.putString("name", name);
				args.putString("where", where);
				args.putStringArray("whereArgs", whereVal);
				// mItems is the currently shown list, so the filtered position indexes it
				// directly.
				args.putString("serverid", mItems.get(position).getServerId());
				args.putString("servername", mItems.get(position).getServerName());
				newBrowserLocalFolder.setArguments(args);

				((BaseContainerFragment)getParentFragment()).replaceFragment(newBrowserLocalFolder, true);	
			}
			// Closed whether or not the row was found.
			musicCusor.close();
		}
	};	

	/**
	 * Loads the artist rows off the main thread and hands each one to the UI thread through
	 * publishProgress.
	 */
	private class ArtistTask extends AsyncTask<Boolean, AsyncTaskMessageUtil, Void> {
		/**
		 * Set in onCancelled; it stops the loop from starting and makes onProgressUpdate drop any
		 * pending rows.
		 */
		private boolean asyncCancel = false;

		@Override
		protected void onPreExecute(){
			// Sets the flag to true, which makes getProgress hide the loading overlay.
			bProgressDisable = true;	      
			getProgress();
		}

		@Override
		protected Void doInBackground(Boolean... params) {

			String[] proj = {
					MediaStore.Audio.Media._ID,		
					MediaStore.Audio.Media.ARTIST,
					MediaStore.Audio.Media.ALBUM_ID
			};	

			Cursor musicCusor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,					
					proj,					
					MediaStore.Audio.Media.ARTIST + " not null )"
					+ " GROUP BY ( " 
					+ MediaStore.Audio.Media.ARTIST + " collate nocase",
					null,
					null);

			if (musicCusor != null && musicCusor.moveToFirst() && !asyncCancel) {			

				int idCol = musicCusor.getColumnIndex(MediaStore.Audio.Media._ID);
				int albumIDCol = musicCusor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
				int musicTitleCol = musicCusor.getColumnIndex(MediaStore.Audio.Media.ARTIST);

				do {	
					String Id =  musicCusor.getString(idCol);
					String albumID =  musicCusor.getString(albumIDCol);
					String musicTitle = musicCusor.getString(musicTitleCol);

					ContentItem item = new ContentItem();
					item.setLocalMode(1);
					item.setAlbumArt(albumID);
					item.setTitle(musicTitle);					
					// Builds the id as "<serverid>/<artist>", for example "abc/Queen"; the same
					// string becomes the item id that getSearchId compares.
					item.setServerId(String.format("%s/%s", strId, item.getTitle()));
					item.setId(item.getServerId());
					item.setServerName(strServerName);

					AsyncTaskMessageUtil msgUtil = new AsyncTaskMessageUtil();				
					msgUtil.setWhat(0);
					// Sends the row index and total count so the handler can tell when the final
					// row has arrived.
					msgUtil.setArg1(musicCusor.getPosition());
					msgUtil.setArg2(musicCusor.getCount());
					msgUtil.setContentItem(item);

					publishProgress(msgUtil);	 
				} while (musicCusor.moveToNext());
			}		

			if (musicCusor != null) {
				musicCusor.close();
			}

			return null;
		}	  

		@Override
		protected void onProgressUpdate(AsyncTaskMessageUtil... values) {
			if(values == null || asyncCancel){
				return;
			}	

			// Copies the message data via AsyncTaskMessageUtil's constructor and then turns it
			// into a Handler Message for mBrowserLocalServerArtistHandler.
			AsyncTaskMessageUtil asyncUtil = new AsyncTaskMessageUtil(values[0]);

			Message msg = new Message();
			msg.what = asyncUtil.getWhat();
			msg.arg1 = asyncUtil.getArg1();
			msg.arg2 = asyncUtil.getArg2();
			msg.obj = asyncUtil.getContentItem();
			mBrowserLocalServerArtistHandler.sendMessage(msg);	
		}

		@Override
		protected void onCancelled() {

			super.onCancelled();
			// Both flags change so late progress updates are ignored and the loading overlay is
			// treated as finished.
			asyncCancel = true;
			bProgressDisable = true;
		}
	}

	//NaviBar
	private Button  mBtnNaviLeft;
	private Button  mBtnNaviRight1;
	private Button  mBtnNaviRight2;


	/**
	 * On API 11 and above, uses the thread pool executor so this load is not queued behind other
	 * AsyncTasks on the serial executor.
	 */
	private void showList() {
		asyncArtistAsync = new ArtistTask();
		if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB){
			asyncArtistAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , new Boolean[] {true});
		}
		else{
			asyncArtistAsync.execute(new Boolean[] {true});	
		}
	}

	private View.OnClickListener onNaviLeftClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Cancels only a task that is still running; a finished or unstarted task is left
			// alone before the fragment asks MainActivity to go back.
			if(asyncArtistAsync != null){
				if(asyncArtistAsync.getStatus() == AsyncTask.Status.RUNNING){
					asyncArtistAsync.cancel(true);
				}
			}
			hideSoftInputFromWindow();		
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
		}
	};	
}
