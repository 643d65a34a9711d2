/*
 * Loads the device's audio genres from MediaStore into a searchable list, and lets the user open a
 * genre's songs or bookmark it. onCreate starts GenresTask, which reads the genres sorted by name
 * on a background thread and publishes one ContentItem per row. onProgressUpdate forwards each row
 * as a message to mBrowserLocalServerArtistHandler, which appends it to mItems. On the last row
 * the handler rebuilds the adapter, turns on search and hides the progress overlay. Because the
 * adapter's filter rewrites mItems in place, that list is both the loaded data and the visible
 * rows. A row tap requeries the genres to open them; the info button goes through mUIHandler to
 * the bookmark dialog.
 */
package com.ixvetor.browser;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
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
import com.ixvetor.util.StringMatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BrowserLocalServerGenres extends Fragment {
	public static final String TAG = "BrowserLocalServerGenres";
	
	/**
	 * Receives each loaded genre row from GenresTask. It is static and is replaced by every
	 * onCreateView, so messages reach the handler of the latest view.
	 */
	public static Handler mBrowserLocalServerArtistHandler = null;
	private Context mContext = null;
	private BrowserLocalServerGenresAdapter mGenresAdapter = null;
	private ArrayList<ContentItem> mItems = null;
	
	private Button mBtnNaviLeft;
	private Button mBtnNaviRight1;
	private Button mBtnNaviRight2 = null;
	private TextView mTxtNaviTitle = null;
	private ListView mListView = null;
	private GenresTask asyncGenresAsync = null;
	private ViewGroup mViewGroup = null;
	private FrameLayout mProgressLoading = null;
	/**
	 * Set to true once loading finishes or the task is cancelled; getProgress uses it to choose
	 * between hiding and showing the loading overlay.
	 */
	private boolean bProgressDisable = false;

	private FrameLayout mLayoutSearch = null;
	private EditText mEditSearch = null;
	private Button mBtnEditSearchCancel = null;
	private InputMethodManager imm = null;
	
	String strNaviTitle = "";
	String strId = "";
	String strServerName = "";

	
	/**
	 * Builds a two-button dialog for the genre tapped in the list. One button saves the genre as a
	 * favorite-folder bookmark and the other only closes the dialog. The dialog cannot be
	 * cancelled by touch or back, so those buttons are the only way out.
	 */
	public void showSelectMenu(final ContentItem cellPosition)
	{
		
		final AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();

		final View customView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alert_play_addto_favorite, null);

		Button buttonFavorite = (Button)customView.findViewById(R.id.btn_alert_play);	buttonFavorite.setText(R.string.add_to_favorite_folder);
		Button btnRemove = (Button) customView.findViewById(R.id.btn_alert_addto);		btnRemove.setVisibility(View.VISIBLE);
	
		buttonFavorite.setTypeface(MainActivity.SYSTEM_FONT);
		btnRemove.setText(R.string.cancel);
		
		//btn_alert_addto
		btnRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AD.dismiss();
			}
		});


		buttonFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PlaylistDBInfo bookmark = new PlaylistDBInfo();
				bookmark.objectId = cellPosition.getId();
				bookmark.objectName = cellPosition.getTitle();
				bookmark.objectServerName = cellPosition.getServerName();
				// The fixed "Local" value marks the bookmark as a device genre; objectId has the
				// "serverid/title" form built in doInBackground.
				bookmark.objectUdn = "Local";
				// The album field carries the genre's MediaStore _ID string, which doInBackground
				// stores there, so it is parsed back to a number here.
				bookmark.sortOption = Integer.parseInt(cellPosition.getAlbum());//MediaStore.Audio.Genres._ID
				if(MainActivity.dbBookmark.createBookMark(bookmark))
				{
					UIEvent.setToastView(getActivity(), getString(R.string.vtuner_added));
				}
				// The bookmark list is asked to refresh even when createBookMark returned false;
				// the toast appears only on success.
				PlaylistMainViewController.mMainHandler.sendEmptyMessage(PlaylistMainViewController.PAGE_PLAYLIST_BOOKMARK_REFRESH);
				AD.dismiss();
			}
		});
		
		AD.show();
		// The inflated layout replaces the dialog's content after show(), so the builder's default
		// content is never used.
		AD.setContentView(customView);
		AD.setCanceledOnTouchOutside(false);
		AD.setCancelable(false); 
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	////////// Handler, Thread	
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////	
	// This is handler for callback from the BrowserLocalServerGenresAdapter
	public Handler mUIHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			case 20481:
				if(msg.obj!=null)
				{
					ContentItem cellPosition = (ContentItem)msg.obj;
					showSelectMenu(cellPosition);
				}
				break;
			}
			
		}
	};
	/**
	 * Opens the song list for the tapped genre. It runs the same projection and name sort as
	 * GenresTask, so an unfiltered list position is also the cursor position.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
				String[] proj = {MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME};
				Cursor musicCusor = mContext.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, proj, null, null, MediaStore.Audio.Genres.NAME);
				int nPos = position;
				// While a search filter is active, list positions refer to the filtered rows.
				// getSearchId maps them back to the row's index in the full, cursor-ordered list.
				if(mEditSearch.length() > 0 )
				{
					nPos = mGenresAdapter.getSearchId(position);
				}
				
				// If the cursor is missing or the position is out of range, nothing opens, but any
				// cursor that was returned is still closed below.
				if(musicCusor != null && musicCusor.moveToPosition(nPos) == true)
				{
					hideSoftInputFromWindow();
					String name = musicCusor.getString(musicCusor.getColumnIndex(MediaStore.Audio.Genres.NAME));
					String ID = musicCusor.getString(musicCusor.getColumnIndex(MediaStore.Audio.Genres._ID));
					BrowserLocalServerGenresAllSong newBrowserLocalFolder = new BrowserLocalServerGenresAllSong();
					Bundle args = new Bundle();
					args.putString("titlename", name);
					// The next fragment gets the genre's _ID under "where" and its name as the
					// title.
					args.putString("where", ID);
					newBrowserLocalFolder.setArguments(args);
					((BaseContainerFragment) getParentFragment()).replaceFragment(newBrowserLocalFolder, true);
				}
				if(musicCusor != null)
				{
					musicCusor.close();
				}
		}
	};
	
	private View.OnClickListener onNaviLeftClickListener = new View.OnClickListener() 		
	{
		@Override
		public void onClick(View v) 
		{
			// A running load is cancelled before going back, so no more rows are published to a
			// view that is being left.
			if (asyncGenresAsync != null && asyncGenresAsync.getStatus() == AsyncTask.Status.RUNNING) 
			{			
				asyncGenresAsync.cancel(true);
			}
			hideSoftInputFromWindow();
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
		}
	};
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	////////// Fragment Method( onCreate, onCreateView )
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Reads titlename, serverid and servername from the arguments. serverid and servername are
		// copied into every loaded item, and the load starts at once, before any view exists.
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getArguments();
		if(bundle != null)
		{
			this.strNaviTitle = bundle.getString("titlename");
			this.strId = bundle.getString("serverid");
			this.strServerName = bundle.getString("servername");
		}
		
		mContext = getActivity();
		mItems = new ArrayList<ContentItem>();
		bProgressDisable = false;
		// The first adapter wraps the still-empty mItems, so its search snapshot is empty; the
		// handler replaces it once all rows have arrived.
		this.mGenresAdapter = new BrowserLocalServerGenresAdapter(mContext, mItems);
		showList();
	}	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		mViewGroup = (ViewGroup) inflater.inflate(R.layout.browserserverdefaultlistview, container, false);
		mBtnNaviLeft = (Button) mViewGroup.findViewById(R.id.btn_left_navibar);
		mBtnNaviRight1 = (Button) mViewGroup.findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 = (Button) mViewGroup.findViewById(R.id.btn_right2_navibar);
		mTxtNaviTitle = (TextView) mViewGroup.findViewById(R.id.txt_center_navibar);
		mListView = (ListView) mViewGroup.findViewById(R.id.list);
		mProgressLoading = (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);

		mLayoutSearch = (FrameLayout) mViewGroup.findViewById(R.id.layout_search);
		mEditSearch = (EditText) mViewGroup.findViewById(R.id.edit_search_query);
		mBtnEditSearchCancel = (Button) mViewGroup.findViewById(R.id.btn_searchcancel);
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		mListView.setAdapter(this.mGenresAdapter);
		mListView.setOnItemClickListener(onItemClickListener);

		mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
		mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_listadd);
		mTxtNaviTitle.setText(R.string.genre);
		
		mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);
		mBtnNaviRight1.setVisibility(Button.GONE);
		mBtnNaviRight2.setVisibility(Button.INVISIBLE);
		
		mListView.setFastScrollEnabled(false);

		mBtnNaviLeft.setOnClickListener(this.onNaviLeftClickListener);
		

		// handler
		mBrowserLocalServerArtistHandler = new Handler() 
		{
			@Override
			public void handleMessage(Message msg) 
			{
				if (msg.what == 0) 
				{
					if (msg.obj != null) 
					{
						ContentItem info = (ContentItem) msg.obj;
						mItems.add(info);
						mGenresAdapter.notifyDataSetChanged();
						if (msg.arg1 == msg.arg2 - 1) 
						{
							// The adapter is rebuilt so its search snapshot holds the full loaded
							// list. Without it, filtering would match against the empty snapshot
							// from onCreate.
							mGenresAdapter = new BrowserLocalServerGenresAdapter(mContext, mItems);
							if(getActivity() != null)
							{	
								mListView.setAdapter(mGenresAdapter);
							}	
							
							getSearchMode();
							bProgressDisable = true;
							getProgress();
						}							
					}
				}	
			}
		};
		
		// On first creation mItems is usually still empty, so the search bar stays hidden until
		// the last row calls getSearchMode again.
		getSearchMode();
		getProgress();
		
		return mViewGroup;
	}	
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void getSearchMode()
	{
		if(this.getActivity()!=null)
		{
			if(mItems != null && mItems.size() > 0)
			{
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
	            	if(getActivity()!=null)
					{	
		            	String text = mEditSearch.getText().toString().toLowerCase(Locale.getDefault());
		            	// Uses the mGenresAdapter field at call time, so the filter acts on the
		            	// adapter rebuilt after loading and not on the one from onCreate.
		            	mGenresAdapter.filter(text);
		            	
		            	if (text == null || text.length() == 0) 
						{
							mBtnEditSearchCancel.setVisibility(View.GONE);
							imm.hideSoftInputFromWindow(mEditSearch.getWindowToken(), 0);
						}
						else 
						{
							mBtnEditSearchCancel.setVisibility(View.VISIBLE);
						}
					}
	            }
	        });
			
			mBtnEditSearchCancel.setOnClickListener(new View.OnClickListener() 
	        {
	            @Override
	            public void onClick(View v)
	            {
	            	// Clearing the text fires afterTextChanged with empty text, which restores the
	            	// full list and hides the cancel button.
	            	mEditSearch.getText().clear();	
	            	imm.hideSoftInputFromWindow(mBtnEditSearchCancel.getWindowToken(), 0);
	            }
	        });
			
		}
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void hideSoftInputFromWindow()
	{
		// Does nothing before onCreateView has set imm or once the fragment is detached.
		if(this.getActivity()!=null && imm != null)
		{
			imm.hideSoftInputFromWindow(mBtnEditSearchCancel.getWindowToken(), 0);
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void getProgress()
	{
		if(this.getActivity()!=null)
		{
			if(bProgressDisable)
			{
				if(mProgressLoading!=null)
				{
					getActivity().runOnUiThread( new Runnable() {
		                @Override
		                public void run() {
		                    // I am in UI thread
		                	mProgressLoading.setVisibility(View.GONE);
		                }
		            });
					
					
				}
			}
			else
			{	
				if(mProgressLoading!=null)
				{
					getActivity().runOnUiThread( new Runnable() {
		                @Override
		                public void run() {
		                    // I am in UI thread
		                	mProgressLoading.setVisibility(View.VISIBLE);
		                }
		            });
					
					
				}
			}
		}
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private void showList() 
	{
		asyncGenresAsync = new GenresTask();		
		if (Build.VERSION.SDK_INT >= 11)	
		{
			asyncGenresAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
		}
		else	
		{
			asyncGenresAsync.execute(true);
		}		
	}	
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private class BrowserLocalServerGenresAdapter extends BaseAdapter implements SectionIndexer 
	{
		private Context mContext = null;
		private LayoutInflater mInflater = null;
		/**
		 * Section letters for SectionIndexer; index 0, "#", stands for titles that start with a
		 * digit.
		 */
		private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		private List<ContentItem> original = null;
		private ArrayList<ContentItem> arraylist;
		
		public BrowserLocalServerGenresAdapter(final Context ctx, final ArrayList<ContentItem> shownItems) 
		{
			super();
			mContext = ctx;
			original = shownItems;
			arraylist = new ArrayList<ContentItem>();
			arraylist.addAll(shownItems);
			
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() 
		{
			return this.original.size();
		}
		
		@Override
		public ContentItem getItem(int position) 
		{
			if (this.getCount() - 1 < position) 
				return this.original.get(position);
			else
				return this.original.get(position);
		}
		
		@Override
		public long getItemId(int position) 
		{
			return position;
		}
		
		@Override
		public Object[] getSections() 
		{
			String[] sections = new String[this.mSections.length()];
			for (int i = 0; i < this.mSections.length(); i++)
				sections[i] = String.valueOf(this.mSections.charAt(i));
			return sections;
		}
		
		/**
		 * Finds the first row for a section, falling back to earlier sections when none match. For
		 * example, for section 3 ("C") with no C titles it tries "B", then "A", then the digits 0
		 * to 9 for "#". It returns 0 if nothing matches.
		 */
		@Override
		public int getPositionForSection(int section) 
		{
			
			for (int i = section; i >= 0; i--) 
			{
				for (int j = 0; j < getCount(); j++) 
				{
					if (i == 0) 
					{
						for (int k = 0; k <= 9; k++) 
						{
							if (StringMatcher.match(String.valueOf(getItem(j).getTitle().charAt(0)), String.valueOf(k)))
								return j;
						}
					} 
					else 
					{
						if (StringMatcher.match(String.valueOf(getItem(j).getTitle().charAt(0)),
								String.valueOf(mSections.charAt(i))))
							return j;
					}
				}
			}
			return 0;
		}
		
		/////////////////////////////////////////////////////////////////////////////////////////////////////////
		public int getSearchId(int searchPos)
		{
			ContentItem searchItem = this.original.get(searchPos);
			int nCnt = 0;
			
			
			for (ContentItem s : this.arraylist) 
			{
				if(s.getId().equals(searchItem.getId()))
				{
					return nCnt;
				}
				nCnt++;
			 }
			return searchPos;
		}
		/////////////////////////////////////////////////////////////////////////////////////////////////////////
		@Override
		public int getSectionForPosition(int position) 
		{
			return position;
		}

		/**
		 * Sends the row's ContentItem, stored in the button's tag by getView, to mUIHandler as
		 * message 20481.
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
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public View getView(int position, View convertView,	ViewGroup parent) 
		{
			// Reuses the recycled row only when its tag is a FolderHolder; otherwise it inflates a
			// new row so the holder fields are never null.
			FolderHolder mHolder = null;
			ContentItem item = this.original.get(position);

			if (convertView == null) {
				mHolder = new FolderHolder();
				convertView = mInflater.inflate(R.layout.list_default_title_default_info, null);
				mHolder.txt_title = (TextView) convertView.findViewById(R.id.text_default_title);
				mHolder.txt_detail = (TextView) convertView.findViewById(R.id.text_default_detail);
				mHolder.img_icon = (ImageView) convertView.findViewById(R.id.img_default_icon);
				mHolder.button_info = (Button) convertView.findViewById(R.id.button_default_info);
				mHolder.view_txt_detail = convertView.findViewById(R.id.view_default_detail);
				convertView.setTag(mHolder);
			} else {
				if (convertView.getTag() instanceof FolderHolder)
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
			mHolder.txt_detail.setText(item.getArtist());
			
			mHolder.button_info.setClickable(true);
			mHolder.img_icon.setImageResource(R.drawable.icons_genres);
			// The info button is made non-focusable so that tapping the rest of the row still
			// reaches the ListView's item click listener.
			mHolder.button_info.setFocusable(false);
			mHolder.button_info.setTag(item);
			mHolder.button_info.setOnClickListener(onInfoClickListener);
		
			return convertView;
		}
	
		/**
		 * Rebuilds the visible list from the snapshot: empty text restores every item, and any
		 * other text keeps the items whose lowercased title contains it. Because original is
		 * mItems, this also changes the fragment's list.
		 */
		public void filter(String chartext) 
		{
			chartext = chartext.toLowerCase(Locale.getDefault());
			
			this.original.clear();
			if (chartext.length() == 0) 
			{
				this.original.addAll(this.arraylist);
			} 
			else 
			{
				for (ContentItem s : this.arraylist) 
				{
					if (s.getTitle().toLowerCase(Locale.getDefault()).contains(chartext)) 
					{
						this.original.add(s);
					}
				}
			}
			notifyDataSetChanged();
		}
		
		class FolderHolder 
		{
			TextView txt_title = null;
			TextView txt_detail = null;
			ImageView img_icon = null;
			Button button_info = null;
			View view_txt_detail = null;

			public FolderHolder() {
				super();
			}

		}
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private class GenresTask extends AsyncTask<Boolean, AsyncTaskMessageUtil, Void> 
	{
		/**
		 * Set by onCancelled; once true, no further rows are forwarded from onProgressUpdate, and
		 * the read loop stops at its next row.
		 */
		private boolean asyncCancel = false;
	
		@Override
		protected void onPreExecute() 
		{
		}
		
		@Override		
		protected Void doInBackground(Boolean... params) 
		{
			
			String[] proj = {MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME};
			Cursor musicCusor = mContext.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, proj, null, null, MediaStore.Audio.Genres.NAME);
			if (musicCusor != null && musicCusor.moveToFirst()) 
			{
				String musicName;
				String musicID;
				int musicNameCol = musicCusor.getColumnIndex(MediaStore.Audio.Genres.NAME);
				int musicIDCol = musicCusor.getColumnIndex(MediaStore.Audio.Genres._ID);
				do 
				{
					if (this.asyncCancel)
					{
						musicCusor.close();
						return null;
					}
					
					musicName = musicCusor.getString(musicNameCol);
					musicID = musicCusor.getString(musicIDCol);
					ContentItem item = new ContentItem();
					item.setLocalMode(1);
					item.setTitle(musicName);
					// The id has the form "serverid/title". For example, with serverid S and genre
					// Jazz it is "S/Jazz", so it is unique only when genre names are.
					item.setServerId(String.format("%s/%s", strId, item.getTitle()));
					item.setId(item.getServerId());
					item.setServerName(strServerName);
					// The album field carries the genre _ID, which showSelectMenu parses for the
					// bookmark.
					item.setAlbum(musicID);
					AsyncTaskMessageUtil msgUtil = new AsyncTaskMessageUtil();
					msgUtil.setWhat(0);
					msgUtil.setArg1(musicCusor.getPosition());
					msgUtil.setArg2(musicCusor.getCount());
					msgUtil.setContentItem(item);
					publishProgress(msgUtil);
				} while (musicCusor.moveToNext());
			}
			if (musicCusor != null)
			{
				musicCusor.close();
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(AsyncTaskMessageUtil... values) 
		{
			// Runs on the UI thread and converts the first published value into a Message for
			// mBrowserLocalServerArtistHandler, unless the task has been cancelled.
			if (values != null && !this.asyncCancel) 
			{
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
		protected void onCancelled() 
		{
			super.onCancelled();
			this.asyncCancel = true;
			// Marking progress as done lets a later getProgress call hide the overlay even though
			// the last row never arrived.
			bProgressDisable = true;
			
		}
	}	
}
