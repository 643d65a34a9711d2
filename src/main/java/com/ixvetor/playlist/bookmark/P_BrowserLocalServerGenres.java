/*
 * Lists the device's audio genres from the MediaStore and lets the user open a genre or bookmark
 * it. onCreate starts a background task that reads genre rows sorted by name and sends each one,
 * through the static handler built in onCreateView, to be appended to mItems on the UI thread.
 * When the last row arrives, the adapter is rebuilt, the search bar is shown and the loading
 * overlay is hidden. The search box filters the adapter in place. A row click re-queries the
 * MediaStore and opens the genre's song list. Each row's info button opens a dialog that stores
 * the genre as a bookmark.
 */
package com.ixvetor.playlist.bookmark;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Audio.Genres;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.ixvetor.fragment.BaseContainer2Fragment;
import com.ixvetor.player.UIEvent;
import com.ixvetor.playlist.PlaylistMainViewController;
import com.ixvetor.util.AsyncTaskMessageUtil;
import com.ixvetor.util.StringMatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class P_BrowserLocalServerGenres extends Fragment {

	public static final String TAG = "P_BrowserLocalServerGenres";

	private Context mContext = null;
	private BrowserLocalServerGenresAdapter mGenresAdapter = null;
	/**
	 * Shared with the adapter as its shown list, so both the loader's appends and the adapter's
	 * filter() change this same list.
	 */
	private ArrayList<ContentItem> mItems = null;

	private Button mBtnNaviLeft, mBtnNaviRight1, mBtnNaviRight2;
	private TextView mTxtNaviTitle = null;
	private ListView mListView = null;

	private GenresTask asyncGenresAsync = null;

	private ViewGroup mViewGroup = null;

	private FrameLayout mProgressLoading = null;
	/**
	 * True once loading is over or was cancelled; getProgress() hides the loading overlay when it
	 * is set and shows it otherwise.
	 */
	private boolean bProgressDisable = false;

	private FrameLayout mLayoutSearch = null;
	private EditText mEditSearch = null;
	private Button mBtnEditSearchCancel = null;

	private InputMethodManager imm = null;

	String strNaviTitle = "";
	/**
	 * Used as the prefix of every item's server id, as in "<serverid>/<genre name>".
	 */
	String strId = "";
	String strServerName = "";
	
	/**
	 * Created in onCreateView, but the loader posts to it from onProgressUpdate, so rows are only
	 * delivered once the view exists.
	 */
	public static Handler mBrowserLocalServerArtistHandler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getArguments();
		if (bundle != null) {
			strNaviTitle = bundle.getString("titlename");
			strId = bundle.getString("serverid");
			strServerName = bundle.getString("servername");
		}

		mContext = getActivity();
		mItems = new ArrayList<ContentItem>();
		bProgressDisable = false;
		mGenresAdapter = new BrowserLocalServerGenresAdapter(mContext, mItems);

		showList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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

		mListView.setAdapter(mGenresAdapter);
		mListView.setOnItemClickListener(onItemClickListener);

		mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
		mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_listadd);

		mTxtNaviTitle.setText(R.string.genre);
		mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);

		mBtnNaviRight1.setVisibility(View.GONE);
		mBtnNaviRight2.setVisibility(View.INVISIBLE);

		mListView.setFastScrollEnabled(false);
		mBtnNaviLeft.setOnClickListener(onNaviLeftClickListener);
		
		// Each message carries one item, its cursor position in arg1 and the row count in arg2.
		// With 5 rows, the message with arg1 == 4 is the last one. That message rebuilds the
		// adapter so its full-list snapshot holds every row, and then it ends the loading state.
		mBrowserLocalServerArtistHandler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				if(msg.what==0 && msg.obj!=null){
					ContentItem info = (ContentItem)msg.obj;
					mItems.add(info);
					mGenresAdapter.notifyDataSetChanged();
					if(msg.arg1==msg.arg2-1){
						// A fresh adapter is needed because the old one copied mItems into its
						// snapshot while the list was still empty.
						mGenresAdapter = new BrowserLocalServerGenresAdapter(mContext, mItems);
						if(P_BrowserLocalServerGenres.this.getActivity()!=null){
							mListView.setAdapter(mGenresAdapter);
						}
						getSearchMode();
						bProgressDisable = true;
						getProgress();
					}
				}
			}
		};
		
		// Called here as well as after loading, so the search bar stays hidden while mItems is
		// empty and appears once rows exist.
		getSearchMode();
		getProgress();

		return mViewGroup;
	}

	/*************************************************************************************/

	public void getSearchMode() {
		// The search bar is only made visible when at least one item is loaded. The listeners are
		// attached even when the list is empty.
		if (getActivity() != null) {
			if (mItems != null) {
				if (mItems.size() > 0)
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
					if (P_BrowserLocalServerGenres.this.getActivity() != null) {
						// Each edit re-filters from the adapter's full snapshot. Clearing the text
						// restores every item, hides the cancel button and closes the keyboard.
						String text = mEditSearch.getText().toString().toLowerCase(Locale.getDefault());
						mGenresAdapter.filter(text);

						if (text == null || text.length() == 0) {
							mBtnEditSearchCancel.setVisibility(View.GONE);
							imm.hideSoftInputFromWindow(mEditSearch.getWindowToken(), 0);
						} else {
							mBtnEditSearchCancel.setVisibility(View.VISIBLE);
						}
					}
				}
			});

			mBtnEditSearchCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing the text fires afterTextChanged, which restores the full list.
					mEditSearch.getText().clear();
					imm.hideSoftInputFromWindow(mBtnEditSearchCancel.getWindowToken(), 0);
				}
			});
		}
	}

	public void hideSoftInputFromWindow() {
		if (getActivity() != null) {
			if (imm != null)
				imm.hideSoftInputFromWindow(mBtnEditSearchCancel.getWindowToken(), 0);
		}
	}

	/**
	 * Uses runOnUiThread because doInBackground calls this from a worker thread when the query
	 * returns no rows.
	 */
	public void getProgress() {
		if (getActivity() != null) {
			if (bProgressDisable == true) {
				if (mProgressLoading != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mProgressLoading.setVisibility(View.GONE);
						}
					});
				}
			} else {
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

	/*************************************************************************************/
	// Genres list loading

	private void showList() {
		// Runs from onCreate, before any view exists. Items only reach the list through the
		// handler.
		asyncGenresAsync = new GenresTask();
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			// On API 11 and later, the thread-pool executor lets this task run alongside other
			// AsyncTasks instead of queuing behind them.
			asyncGenresAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
		} else {
			asyncGenresAsync.execute(true);
		}
	}

	private class GenresTask extends AsyncTask<Boolean, AsyncTaskMessageUtil, Void> {

		private boolean asyncCancel = false;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Boolean... params) {
			// Asks for the genre id and name, sorted by name. onItemClick repeats this exact query
			// so that cursor positions line up with list positions.
			String[] proj = { Genres._ID, Genres.NAME };
			Cursor musicCusor = mContext.getContentResolver().query(Genres.EXTERNAL_CONTENT_URI, proj, null, null, Genres.NAME);

			// A null or empty cursor sends no rows at all, so loading is ended here directly.
			if (musicCusor != null && musicCusor.moveToFirst()) {
				int musicNameCol = musicCusor.getColumnIndex(proj[1]);
				int musicIDCol = musicCusor.getColumnIndex(proj[0]);
				do {
					// Set by onCancelled. The loop checks it at every row, closes the cursor and
					// stops.
					if (asyncCancel) {
						musicCusor.close();
						return null;
					}

					String musicName = musicCusor.getString(musicNameCol);
					String musicID = musicCusor.getString(musicIDCol);

					ContentItem item = new ContentItem();
					item.setLocalMode(1);
					item.setTitle(musicName);
					// The album field holds the genre's MediaStore id as a string. showSelectMenu
					// later parses it into the bookmark's sortOption.
					item.setAlbum(musicID);
					// With strId "local" and the genre "Rock", the server id and the item id both
					// become "local/Rock".
					item.setServerId(String.format("%s/%s", strId, item.getTitle()));
					item.setId(item.getServerId());
					item.setServerName(strServerName);
					
					AsyncTaskMessageUtil msgUtil = new AsyncTaskMessageUtil();
					msgUtil.setWhat(0);
					// The position and count let the handler tell which row is the last one.
					msgUtil.setArg1(musicCusor.getPosition());
					msgUtil.setArg2(musicCusor.getCount());
					msgUtil.setContentItem(item);

					publishProgress(msgUtil);
				} while (musicCusor.moveToNext());
			} else {
				bProgressDisable = true;
				getProgress();
			}
			if (musicCusor != null) musicCusor.close();
			return null;
		}

		@Override
		protected void onProgressUpdate(AsyncTaskMessageUtil... values) {
			if (values != null) {
				// Progress that arrives after cancellation is dropped, so no rows are added once
				// the user has left.
				if (!asyncCancel) {
					AsyncTaskMessageUtil asyncUtil = new AsyncTaskMessageUtil(values[0]);

					Message msg = new Message();
					msg.what = asyncUtil.getWhat();
					msg.arg1 = asyncUtil.getArg1();
					msg.arg2 = asyncUtil.getArg2();
					msg.obj = asyncUtil.getContentItem();
					mBrowserLocalServerArtistHandler.sendMessage(msg);
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			asyncCancel = true;

			bProgressDisable = true;
		}
	}

	/*************************************************************************************/
	// Navigation bar left button event

	private View.OnClickListener onNaviLeftClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {			
			// Stops a load that is still running before going back, so its remaining rows are not
			// delivered to this fragment.
			if (asyncGenresAsync != null) {
				if (asyncGenresAsync.getStatus() == AsyncTask.Status.RUNNING) {
					asyncGenresAsync.cancel(true);
				}
			}
			
			hideSoftInputFromWindow();
			
			// The main activity's handler performs the actual back navigation.
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
		}
	};

	/*************************************************************************************/
	// Genres list item click event

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String[] proj = { Genres._ID, Genres.NAME };
			Cursor musicCusor = mContext.getContentResolver().query(Genres.EXTERNAL_CONTENT_URI, proj, null, null, Genres.NAME);

			// List positions equal cursor positions only while no search text is entered.
			int nPos = position;

			if (mEditSearch.length() > 0) {
				// With a filter active, the shown position is mapped to its index in the full
				// sorted list, and that index matches the cursor row.
				nPos = mGenresAdapter.getSearchId(position);
			}

			// If moveToPosition fails, nothing is opened and the cursor is still closed below.
			if (musicCusor.moveToPosition(nPos)) {				
				hideSoftInputFromWindow();
				
				String name = musicCusor.getString(musicCusor.getColumnIndex(proj[1]));
				String ID = musicCusor.getString(musicCusor.getColumnIndex(proj[0]));

				DLog.d(TAG, "------- onItemClickListener ( " + position + " ) --------");
				DLog.v(TAG, ">> name : " + name);
				DLog.v(TAG, ">> ID : " + ID);
				DLog.d(TAG, "-----------------------------------------------------");

				// push next fragment
				P_BrowserLocalServerGenresAllSong newBrowserLocalFolder = new P_BrowserLocalServerGenresAllSong();
				Bundle args = new Bundle();
				// The next fragment gets the genre name as its title and the genre's MediaStore id
				// under "where".
				args.putString("titlename", name);
				args.putString("where", ID);
				newBrowserLocalFolder.setArguments(args);

				((BaseContainer2Fragment) getParentFragment()).replaceFragment(newBrowserLocalFolder, true);
			}
			musicCusor.close();
		}
	};
	
	/*************************************************************************************/
	// Genres list adapter class
	
	private class BrowserLocalServerGenresAdapter extends BaseAdapter implements SectionIndexer {

		private Context mContext = null;
		private LayoutInflater mInflater = null;

		/**
		 * Section letters for the fast-scroll index. Index 0, "#", stands for titles that start
		 * with a digit.
		 */
		private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

		private List<ContentItem> original = null;
		private ArrayList<ContentItem> arraylist;

		/**
		 * The given list becomes the shown list itself. The snapshot is a copy taken now, so rows
		 * added to the list later are missing from it.
		 */
		public BrowserLocalServerGenresAdapter(Context ctx, ArrayList<ContentItem> shownItems) {
			mContext = ctx;
			original = shownItems;

			arraylist = new ArrayList<ContentItem>();
			arraylist.addAll(shownItems);

			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Counts the shown, possibly filtered, items rather than the snapshot.
		 */
		public int getCount() {
			return original.size();
		}

		public ContentItem getItem(int position) {
			int nCount = getCount() - 1;

			if (nCount >= position)
				return original.get(position);
			else
				return original.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public Object[] getSections() {
			String[] sections = new String[mSections.length()];
			for (int i = 0; i < mSections.length(); i++)
				sections[i] = String.valueOf(mSections.charAt(i));

			return sections;
		}

		/**
		 * Searches from the requested section down toward "#" and returns the first item whose
		 * title starts with that section's character. Section 0 matches any digit from 0 to 9. For
		 * example, asking for section 3 ("C") with no C titles but some B titles returns the first
		 * B item. Returns 0 if nothing matches.
		 */
		public int getPositionForSection(int section) {

			for (int i = section; i >= 0; i--) {
				for (int i2 = 0; i2 < getCount(); i2++) {
					if (i == 0) {
						for (int k = 0; k <= 9; k++) {
							if (StringMatcher.match(String.valueOf(getItem(i2).getTitle().charAt(0)), String.valueOf(k)))
								return i2;
						}
					} else {
						if (StringMatcher.match(String.valueOf(getItem(i2).getTitle().charAt(0)), String.valueOf(mSections.charAt(i))))
							return i2;
					}
				}
			}

			return 0;
		}

		public int getSectionForPosition(int position) {
			return position;
		}

		@SuppressLint("InflateParams") @TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public View getView(int position, View convertView, ViewGroup parent) {
			FolderHolder mHolder;
			// Reads from the filtered list, so positions here are positions in what is shown.
			ContentItem item = original.get(position);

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
				// A recycled view is reused only if it carries this adapter's holder. Any other
				// view gets a fresh inflate.
				if (convertView.getTag() instanceof FolderHolder) {
					mHolder = (FolderHolder) convertView.getTag();
				} else {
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

			// The detail container is hidden, so the artist text is set but not shown.
			mHolder.view_txt_detail.setVisibility(View.GONE);
			mHolder.txt_title.setTypeface(MainActivity.SYSTEM_FONT);
			mHolder.txt_title.setText(item.getTitle());
			mHolder.txt_detail.setTypeface(MainActivity.SYSTEM_FONT);
			mHolder.txt_detail.setText(item.getArtist());
			mHolder.button_info.setClickable(true);
			// The row's item travels in the button tag, so the info click knows which genre to
			// bookmark.
			mHolder.button_info.setTag(item);
			mHolder.button_info.setOnClickListener(onInfoClickListener);
			mHolder.img_icon.setImageResource(R.drawable.icons_genres);
			mHolder.button_info.setBackgroundResource(R.drawable.listview_brnext_on_off);
			// Keeping the button non-focusable lets the list row still receive item clicks.
			mHolder.button_info.setFocusable(false);

			return convertView;
		}

		class FolderHolder {
			TextView txt_title = null;
			TextView txt_detail = null;
			ImageView img_icon = null;
			Button button_info = null;
			View view_txt_detail = null;
		}

		// Filter the shown items by title
		public void filter(String chartText) {
			String charText = chartText.toLowerCase(Locale.getDefault());
			// Because the shown list is the fragment's mItems, this clears and refills mItems
			// itself. The full set survives only in the snapshot.
			original.clear();
			if (charText.length() == 0) {
				original.addAll(arraylist);
			} else {
				for (ContentItem wp : arraylist) {
					// Matches any title that contains the text, ignoring case under the default
					// locale.
					if (wp.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
						original.add(wp);
					}
				}
			}
			notifyDataSetChanged();
		}

		// Maps a position in the filtered list to its position in the full list
		public int getSearchId(int searchPos) {
			// Returns the index of the first snapshot item whose id equals that of the shown item.
			// If none matches, it falls back to the shown position.
			int nCnt = 0;

			ContentItem searchItem = original.get(searchPos);
			for (ContentItem item : arraylist) {
				if (item.getId().equals(searchItem.getId())) {
					return nCnt;
				}
				nCnt++;
			}

			nCnt = searchPos;
			return nCnt;
		}

		private View.OnClickListener onInfoClickListener = new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				DLog.s("################### onInfoClickListner #####################");

				Message msg = new Message();
				// The info button's message code. mUIHandler responds to this code alone.
				msg.what = 20481;
				msg.obj = v.getTag();
				mUIHandler.sendMessage(msg);
			}
		};
	}

	/*************************************************************************************/
	// Adapter button event

	public Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only code 20481 is handled, and only when it carries an item, which opens the
			// bookmark menu.
			switch (msg.what) {
			case 20481:
				if (msg.obj != null) {
					ContentItem cellPosition = (ContentItem) msg.obj;
					showSelectMenu(cellPosition);
				}
				break;
			}
		}
	};

	/**
	 * Builds a two-button dialog. One button adds the genre to the bookmarks, the other,
	 * relabelled as cancel, only dismisses.
	 */
	public void showSelectMenu(final ContentItem cellPosition) {
		final AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();

		LayoutInflater factory = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View customView = factory.inflate(R.layout.alert_play_addto_favorite, null);

		Button buttonFavorite = (Button) customView.findViewById(R.id.btn_alert_play);
		Button btnRemove = (Button) customView.findViewById(R.id.btn_alert_addto);

		buttonFavorite.setText(R.string.add_to_favorite_folder);

		btnRemove.setVisibility(View.VISIBLE);
		buttonFavorite.setTypeface(MainActivity.SYSTEM_FONT);
		btnRemove.setText(R.string.cancel);
		
		btnRemove.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AD.dismiss();
			}
		});

		buttonFavorite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PlaylistDBInfo bookmark = new PlaylistDBInfo();
				// The bookmark id is the "<serverid>/<name>" value assigned during loading.
				bookmark.objectId = cellPosition.getId();
				bookmark.objectName = cellPosition.getTitle();
				bookmark.objectServerName = cellPosition.getServerName();
				bookmark.objectUdn = "Local";
				// Converts the genre id stored in the album field back to an int. It would throw
				// if that field were not numeric.
				bookmark.sortOption = Integer.parseInt(cellPosition.getAlbum());
				
				DLog.d(TAG, "ObjectServerName : " + bookmark.objectServerName);
				
				// The toast appears only when the database reports success. The refresh message
				// below is sent in either case.
				if (MainActivity.dbBookmark.createBookMark(bookmark)) {
					UIEvent.setToastView(getActivity(), getString(R.string.vtuner_added));
				}
				PlaylistMainViewController.mMainHandler.sendEmptyMessage(PlaylistMainViewController.PAGE_PLAYLIST_BOOKMARK_REFRESH);
				AD.dismiss();
			}
		});

		AD.show();
		// The custom layout is applied after show(), so it replaces the dialog's default content.
		AD.setContentView(customView);
		AD.setCanceledOnTouchOutside(false);
		// Touching outside or pressing back does not close the dialog, so only its two buttons
		// dismiss it.
		AD.setCancelable(false);
	}
}
