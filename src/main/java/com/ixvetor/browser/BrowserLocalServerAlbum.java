/*
 * Lists the device's local music albums in a searchable list, grouped case-insensitively by album
 * name, and opens an album's songs when one is tapped. onCreate starts AlbumTask, which queries
 * MediaStore on a background thread and publishes one ContentItem per album row. onProgressUpdate
 * forwards each item as a message to mBrowserLocalServerArtistHandler, which appends it to mItems.
 * On the last row that handler rebuilds the adapter, shows the search bar and hides the loading
 * overlay. The adapter uses mItems as its visible list and keeps a full copy for filtering, so
 * search text narrows mItems itself, and each row's info button goes through mUIHandler to a
 * dialog that saves the album as a bookmark.
 */
package com.ixvetor.browser;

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
import android.provider.BaseColumns;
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

public class BrowserLocalServerAlbum extends Fragment {
	public static final String TAG = "BrowserLocalServerAlbum";

	/**
	 * Orders items by title with the default-locale Collator, so accented and mixed-case titles
	 * sort by language rules rather than by char code.
	 */
	private static final Comparator<ContentItem> myComparator = new Comparator<ContentItem>() {
		private final Collator	collator = Collator.getInstance();

		@Override
		public int compare(ContentItem object1, ContentItem object2) {
			return collator.compare(object1.getTitle(), object2.getTitle());
		}
	};

	private Context				mContext			= null;

	private Button				mBtnNaviLeft		= null;
	private Button				mBtnNaviRight1	= null;
	private BrowserLocalServerAlbumAdapter mArtistAdapter = null;
	private ArrayList<ContentItem>		mItems			= null;
	public Handler				mBrowserLocalServerArtistHandler = null;//콜백이 날아오면 그 정보를 보여준다. 

	private Button				mBtnNaviRight2		= null;
	private TextView				mTxtNaviTitle		= null;
	private ListView				mListView			= null;

	/**
	 * Kept so the back button can cancel a load that is still running.
	 */
	private AlbumTask			asyncAlbumAsync		= null;

	private ViewGroup			mViewGroup			= null;

	private FrameLayout			mProgressLoading	= null;
	/**
	 * True once loading has finished or been cancelled; getProgress reads it to choose between
	 * hiding and showing the loading overlay.
	 */
	private boolean				bProgressDisable	= false;

	private FrameLayout			mLayoutSearch		= null;
	private EditText				mEditSearch			= null;
	private Button				mBtnEditSearchCancel= null;
	private InputMethodManager	imm					= null;

	/**
	 * Filled from the fragment arguments in onCreate; strId becomes the prefix of every item id
	 * and strServerName is copied onto each item.
	 */
	String						strNaviTitle		= "";
	String						strId				= "";
	String						strServerName		= "";


	/**
	 * The info button on a row posts here with the row's ContentItem as obj; any other message
	 * code is ignored.
	 */
	public Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 20481: {
				// popup menu for the tapped item
				if (msg.obj != null) {
					ContentItem cellPosition = (ContentItem) msg.obj;
					showSelectMenu(cellPosition);
				}
				break;
			}
			default:
				break;
			}
		}
	};

/**
 * Builds a non-cancelable dialog from alert_play_addto_favorite, where the first button saves the
 * album as a bookmark and the second, relabelled Cancel, only closes it.
 */
public void showSelectMenu(ContentItem cellPosition) {
		
	// Final copy so the click listener below can capture it.
	final ContentItem cellPosition1 = cellPosition;
	
		AlertDialog.Builder	ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog		AD	= ADB.create();

		LayoutInflater	layoutinflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View CustomView = layoutinflater.inflate(R.layout.alert_play_addto_favorite, null);

		Button buttonFavorite = (Button) CustomView.findViewById(R.id.btn_alert_play);
		Button btnRemove = (Button) CustomView.findViewById(R.id.btn_alert_addto);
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
		    	// The bookmark stores the item's composite id, its album title and server name,
		    	// with the udn always the literal Local and sort option 0.
		    	PlaylistDBInfo bookmark =	new PlaylistDBInfo();
		        bookmark.objectId			=	cellPosition1.getId();
		    	bookmark.objectName		=	cellPosition1.getTitle();
				bookmark.objectServerName	=	cellPosition1.getServerName();
			    bookmark.objectUdn			=   "Local";
				bookmark.sortOption = 0;

				DLog.d(TAG, "ObjectServerName : "+bookmark.objectServerName);
			
				// The toast shows only when createBookMark reports success, but the bookmark page
				// is told to refresh either way.
				if (MainActivity.dbBookmark.createBookMark(bookmark)) {
					UIEvent.setToastView(getActivity(), getString(R.string.vtuner_added));
				}	
					
			    PlaylistMainViewController.mMainHandler.sendEmptyMessage(PlaylistMainViewController.PAGE_PLAYLIST_BOOKMARK_REFRESH);
							
				AD.dismiss();
			}
		});
		AD.show();
		// The custom view is set after show(), since an AlertDialog builds its own content when
		// first shown and would replace a view set earlier.
		AD.setContentView(CustomView);
		// With both turned off, only the two buttons can close the dialog.
		AD.setCanceledOnTouchOutside(false);
		AD.setCancelable(false);

	}


	/**
	 * Re-runs the same grouped album query as AlbumTask and moves to the tapped row, so the list
	 * order must match the cursor order for the right album to open.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String[]	proj			= { BaseColumns._ID, MediaStore.Audio.AudioColumns.ARTIST,
				MediaStore.Audio.AudioColumns.ALBUM, MediaStore.Audio.AudioColumns.ALBUM_ID,
				MediaStore.Audio.AudioColumns.TRACK };
			// The selection closes a parenthesis and opens another, so once the provider wraps it
			// in parentheses the tail becomes a GROUP BY clause: one row per album name compared
			// case-insensitively, with unnamed albums left out.
			Cursor		musicCusor		= mContext.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj,
				MediaStore.Audio.AudioColumns.ALBUM + " not null ) GROUP BY ( " +
				MediaStore.Audio.AudioColumns.ALBUM + " collate nocase", null, null);

			int			nPos			= position;

			// While a search is active the list shows a filtered subset, so the tapped position is
			// mapped back to its index in the full list, which matches the cursor row; if
			// filtering leaves only full-list items 2 and 7, tapping position 1 gives nPos 7.
			if (mEditSearch.length() > 0) {
				nPos = mArtistAdapter.getSearchId(position);
			}

			if (musicCusor.moveToPosition(nPos) == true) {
				String			selectAlbum			= musicCusor.getString(musicCusor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));

				String			where				= MediaStore.Audio.Media.ALBUM + "=?";
				// The where argument is the same album name as selectAlbum, so the next screen is
				// limited to that album's songs.
				String[]		whereVal			= { musicCusor.getString(musicCusor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM)) };

				hideSoftInputFromWindow();

				BrowserLocalFolderAllSong newBrowserLocalFolder = new BrowserLocalFolderAllSong();
				Bundle		bundle			= new Bundle();
				// mItems takes the unmapped position because it is the same list the adapter
				// filters, so it already holds the visible rows.
				bundle.putString("titlename", mItems.get(position).getTitle());
				bundle.putString("where", where);
				bundle.putBoolean("tracknumbermode", true);
				bundle.putStringArray("whereArgs", whereVal);
				bundle.putString("serverid", mItems.get(position).getServerId());
				bundle.putString("servername", mItems.get(position).getServerName());
				// Title, album where clause and server fields reach BrowserLocalFolderAllSong
				// through its arguments, and the parent container swaps it in place of this
				// fragment.
				newBrowserLocalFolder.setArguments(bundle);
				((BaseContainerFragment) getParentFragment()).replaceFragment(newBrowserLocalFolder, true);
			}
			// Closed on both paths, including when moveToPosition fails.
			musicCusor.close();
		}
	};

	/**
	 * Cancels a running load first so no more rows are published while the screen is leaving, then
	 * hides the keyboard and asks MainActivity to go back.
	 */
	private View.OnClickListener onNaviLeftClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (asyncAlbumAsync != null) {
				if (asyncAlbumAsync.getStatus() == AsyncTask.Status.RUNNING) {
					asyncAlbumAsync.cancel(true);
				}
			}

			hideSoftInputFromWindow();
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
		}
	};

	/**
	 * Starts the album load before any view exists; rows then reach the list through the handler
	 * created in onCreateView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle	bundle	= getArguments();
		if (bundle != null) {
			strNaviTitle = bundle.getString("titlename");
			strId = bundle.getString("serverid");
			strServerName = bundle.getString("servername");
		}

		mContext = getActivity();
		// Created here and handed to the adapter, which keeps this same list as its visible rows
		// for the fragment's whole life.
		mItems = new ArrayList<ContentItem>();

		bProgressDisable = false;

		mArtistAdapter = new BrowserLocalServerAlbumAdapter(mContext, mItems);

		showList();
	}

	/**
	 * Binds the navigation bar, search bar, loading overlay and list, and creates the handler that
	 * fills the list as AlbumTask publishes rows.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mViewGroup = (ViewGroup) inflater.inflate(R.layout.browserserverdefaultlistview, container, false);
		mBtnNaviLeft = (Button) mViewGroup.findViewById(R.id.btn_left_navibar);
		mBtnNaviRight1 = (Button) mViewGroup.findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 = (Button) mViewGroup.findViewById(R.id.btn_right2_navibar);
		mTxtNaviTitle = (TextView) mViewGroup.findViewById(R.id.txt_center_navibar);
		mProgressLoading = (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);
		mLayoutSearch = (FrameLayout) mViewGroup.findViewById(R.id.layout_search);
		mEditSearch = (EditText) mViewGroup.findViewById(R.id.edit_search_query);
		mBtnEditSearchCancel = (Button) mViewGroup.findViewById(R.id.btn_searchcancel);

		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		mListView = (ListView) mViewGroup.findViewById(R.id.list);
		mListView.setAdapter(mArtistAdapter);
		mListView.setOnItemClickListener(onItemClickListener);

		mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
		mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_listadd);

		mTxtNaviTitle.setText(R.string.album);
		mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);

		mBtnNaviRight1.setVisibility(View.GONE);
		// The first right-hand button takes no space; the second is hidden but keeps its place in
		// the bar.
		mBtnNaviRight2.setVisibility(View.INVISIBLE);

		mBtnNaviLeft.setOnClickListener(onNaviLeftClickListener);

		mBrowserLocalServerArtistHandler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// what 0 marks an album row, arg1 its zero-based cursor position and arg2 the row
				// count, as set in doInBackground.
				if (msg.what == 0 && msg.obj != null) {
					ContentItem info = (ContentItem) msg.obj;

					// Rows are appended in cursor order, which onItemClick relies on when it
					// re-queries by position.
					mItems.add(info);
					mArtistAdapter.notifyDataSetChanged();

					// arg1 is zero-based, so with 5 rows the last arrives with arg1 4 and arg2 5,
					// running the finishing steps below once.
					if (msg.arg1 == msg.arg2 - 1) {
						// A new adapter is needed because the adapter copies its full list at
						// construction; the first one was built while mItems was empty, so search
						// would match nothing without this.
						mArtistAdapter = new BrowserLocalServerAlbumAdapter(mContext, mItems);

						// getActivity() is null once the fragment is detached, so the list is
						// touched only while attached.
						if (getActivity() != null) {
							mListView.setAdapter(mArtistAdapter);
						}
						getSearchMode();

						bProgressDisable = true;
						getProgress();
					}
				}
			}
		};

		// Also runs when the view is recreated, so the search bar and overlay reflect rows already
		// loaded and the kept bProgressDisable flag.
		getSearchMode();
		getProgress();

		return mViewGroup;
	}

	/**
	 * Shows the search bar only when there are items and wires the search field: each text change
	 * filters the adapter by lowercase substring of the title, and an empty query hides the clear
	 * button and the keyboard.
	 */
	public void getSearchMode() {
		if (getActivity() != null) {
			if (mItems != null && mItems.size() > 0) {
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
					if (getActivity() != null) {
						// Lowercased with the default locale, as filter does with titles, so
						// matching ignores case.
						String	text	= mEditSearch.getText().toString().toLowerCase(Locale.getDefault());
						mArtistAdapter.filter(text);

						if (text == null || text.length() == 0) {
							mBtnEditSearchCancel.setVisibility(View.GONE);
							imm.hideSoftInputFromWindow(mEditSearch.getWindowToken(), 0);
						} else {
							mBtnEditSearchCancel.setVisibility(View.VISIBLE);
						}
					}
				}
			});

			mBtnEditSearchCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing the text fires afterTextChanged with an empty query, which restores
					// the full list.
					mEditSearch.getText().clear();
					imm.hideSoftInputFromWindow(mBtnEditSearchCancel.getWindowToken(), 0);
				}
			});
		}
	}

	/**
	 * Does nothing before onCreateView has set imm or after the fragment is detached.
	 */
	public void hideSoftInputFromWindow() {
		if (getActivity() == null || imm == null) {
			return;
		}

		imm.hideSoftInputFromWindow(mBtnEditSearchCancel.getWindowToken(), 0);
	}

	/**
	 * Shows or hides the loading overlay from bProgressDisable; the change is posted to the UI
	 * thread so it can be called from any thread.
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

	/**
	 * From API 11 the task runs on the thread pool, alongside other tasks; older releases use
	 * plain execute.
	 */
	private void showList() {
		asyncAlbumAsync = new AlbumTask();
		if (Build.VERSION.SDK_INT >= 11) {
			asyncAlbumAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
		} else {
			asyncAlbumAsync.execute(true);
		}
	}

	/**
	 * Reads the grouped album rows off the UI thread and publishes each as an
	 * AsyncTaskMessageUtil; the Boolean parameter is not read.
	 */
	private class AlbumTask extends AsyncTask<Boolean, AsyncTaskMessageUtil, Void > {
		/**
		 * Set in onCancelled and checked before each row and in onProgressUpdate, so no further
		 * rows are added once it is set.
		 */
		private boolean asyncCancel	= false;

		public AlbumTask() {
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Boolean... params) {
			String[]	proj		= { BaseColumns._ID, MediaStore.Audio.AudioColumns.ARTIST,
				MediaStore.Audio.AudioColumns.ALBUM, MediaStore.Audio.AudioColumns.ALBUM_ID,
				MediaStore.Audio.AudioColumns.TITLE };
			Cursor		musicCusor	= mContext.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj,
				MediaStore.Audio.AudioColumns.ALBUM + " not null ) GROUP BY ( " +
				MediaStore.Audio.AudioColumns.ALBUM + " collate nocase", null, null);

			if (musicCusor != null && musicCusor.moveToFirst()) {
				// get columns
				int			idColumn	= musicCusor.getColumnIndex(BaseColumns._ID);
				int			albumidColumn	= musicCusor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID);
				// Both titleColumn and albumColumn read the ALBUM column, so each item's title and
				// album hold the same album name.
				int			titleColumn	= musicCusor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM);
				int			albumColumn	= musicCusor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM);
				do {
					if (asyncCancel == true) {
						break;
					}
					String	thisId		= musicCusor.getString(idColumn);
					String	thisAlbumId	= musicCusor.getString(albumidColumn);
					String	thisTitle	= musicCusor.getString(titleColumn);
					String	thisAlbum	= musicCusor.getString(albumColumn);

					ContentItem	info	= new ContentItem();
					info.setLocalMode(1);
					info.setAlbumArt(thisAlbumId);
					info.setAlbum(thisAlbum);
					info.setTitle(thisTitle);
					// The id is the server id, a slash and the album title: strId local and album
					// Blue give local/Blue; getSearchId compares these ids to map filtered rows
					// back.
					info.setServerId(String.format("%s/%s", strId, info.getTitle()));
					info.setId(info.getServerId());
					info.setServerName(strServerName);

					AsyncTaskMessageUtil	msgUtil	= new AsyncTaskMessageUtil();
					msgUtil.setWhat(0);
					// Position and count let the handler tell which row is last.
					msgUtil.setArg1(musicCusor.getPosition());
					msgUtil.setArg2(musicCusor.getCount());
					msgUtil.setContentItem(info);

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
			if (values == null || asyncCancel == true) {
				return;
			}

			// Each update is copied into a Message for the fragment's handler, which is what adds
			// the item to mItems.
			AsyncTaskMessageUtil	asyncUtil	= new AsyncTaskMessageUtil(values[0]);
			Message					msg			= new Message();
			msg.what = asyncUtil.getWhat();
			msg.arg1 = asyncUtil.getArg1();
			msg.arg2 = asyncUtil.getArg2();
			msg.obj = asyncUtil.getContentItem();
			mBrowserLocalServerArtistHandler.sendMessage(msg);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			asyncCancel = true;
			bProgressDisable = true;
		}
	}

	/**
	 * Shows the visible list original, which is the fragment's mItems, and keeps arraylist, a copy
	 * taken at construction, as the full set that filter and getSearchId search; also supplies a #
	 * and A to Z section index.
	 */
	private class BrowserLocalServerAlbumAdapter extends BaseAdapter implements SectionIndexer {
		private Context				mContext	= null;
		private LayoutInflater		mInflater	= null;
		private String				mSections	= "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

		private List<ContentItem>	original	= null;
		private ArrayList<ContentItem>	arraylist;

		public BrowserLocalServerAlbumAdapter(Context ctx, ArrayList<ContentItem> shownItems) {
			this.mContext = ctx;
			this.original = shownItems;
			this.arraylist = new ArrayList<ContentItem>();
			this.arraylist.addAll(shownItems);
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return this.original.size();
		}

		public ContentItem getItem(int position) {
			return (getCount() - 1 >= position) ? original.get(position) : this.original.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object[] getSections() {
			String[]	sections = new String[mSections.length()];
			for (int i = 0; i < mSections.length(); i++) {
				sections[i] = String.valueOf(mSections.charAt(i));
			}

			return sections;
		}

		/**
		 * Finds the first row whose title's first character matches the section letter, # standing
		 * for any digit 0 to 9; if none does it tries each earlier section in turn and falls back
		 * to 0, so section 3 (C) with no C titles checks B, then A, then digits.
		 */
		@Override
		public int getPositionForSection(int section) {
			for (int i = section; i >= 0; i--) {
				for (int j = 0; j < getCount(); j++) {
					if (i == 0) {
						for (int k = 0; k <= 9; k++) {
							if (StringMatcher.match(String.valueOf(getItem(j).getTitle().charAt(0)), String.valueOf(k))) {
								return j;
							}
						}
					} else {
						if (StringMatcher.match(String.valueOf(getItem(j).getTitle().charAt(0)), String.valueOf(mSections.charAt(i)))) {
							return j;
						}
					}
				}
			}
			return 0;
		}

		/**
		 * Maps a position in the filtered list to the same item's index in the full copy by
		 * comparing ids, returning the position unchanged when no id matches.
		 */
		public int getSearchId(int searchPos) {
			ContentItem	searchItem = original.get(searchPos);
			int			nCnt = 0;

			for (ContentItem item : arraylist) {
				if (item.getId().equals(searchItem.getId())) {
					return nCnt;
				}

				nCnt++;
			}

			return searchPos;
		}

		/**
		 * Returns the position itself rather than a section index.
		 */
		@Override
		public int getSectionForPosition(int position) {
			return position;
		}

		/**
		 * Reuses a row view only when its tag is a FolderHolder, otherwise inflates a fresh one,
		 * then fills title, album and artwork for the row.
		 */
		@TargetApi(11)
		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {
			ContentItem	item	= original.get(position);
			FolderHolder mHolder;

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

			// The detail area is hidden on every row.
			mHolder.view_txt_detail.setVisibility(View.GONE);

			mHolder.txt_title.setTypeface(MainActivity.SYSTEM_FONT);
			mHolder.txt_title.setText(item.getTitle());
			mHolder.txt_detail.setTypeface(MainActivity.SYSTEM_FONT);
			mHolder.txt_detail.setText(item.getAlbum());
			mHolder.button_info.setClickable(true);

			// Art is requested only when an album id is present; the id is parsed as an integer to
			// build the artwork Uri and loaded at 150 by 150, with the artist icon as placeholder
			// and on error.
			if (item.getAlbumArt() != null && item
				.getAlbumArt().length() != 0) {
				Uri		uri		= LocalServer_Util.getArtworkQuick(Integer.parseInt(item.getAlbumArt()));
				Picasso	.with(mContext)
						.load(uri)
						.resize(150, 150)
						.error(R.drawable.icons_artists)
						.placeholder(R.drawable.icons_artists)
						.into(mHolder.img_icon);
			} else {
				mHolder.img_icon.setImageResource(R.drawable.icons_artists);
			}

			// Not focusable, so the row still receives list item clicks while the button handles
			// its own taps.
			mHolder.button_info.setFocusable(false);
			// The tag carries the row's item to onInfoClickListener.
			mHolder.button_info.setTag(item);
			mHolder.button_info.setOnClickListener(onInfoClickListener);

			return convertView;
		}

		/**
		 * Rebuilds the visible list from the full copy: an empty query restores every item,
		 * otherwise only titles containing the query, ignoring case, remain; since original is
		 * mItems, the fragment's list changes too.
		 */
		public void filter(String chartext) {
			String	s = chartext.toLowerCase(Locale.getDefault());

			original.clear();

			if (s.length() == 0) {
				original.addAll(arraylist);
			} else {
				for (ContentItem item : arraylist) {
					if (item.getTitle().toLowerCase(Locale.getDefault()).contains(s)) {
						original.add(item);
					}
				}
			}

			notifyDataSetChanged();
		}

		class FolderHolder {
			TextView	txt_title			= null;
			TextView	txt_detail			= null;
			ImageView	img_icon			= null;
			Button		button_info			= null;
			View		view_txt_detail		= null;
		}

		private View.OnClickListener	onInfoClickListener	= new View.OnClickListener() {
			public void onClick(View v) {
				DLog.s("################### onInfoClickListner #####################");
				// hand the tapped item to the UI handler to show the popup menu
				Message msg = new Message();
				// Same message code that mUIHandler checks before opening the bookmark dialog.
				msg.what = 20481;
				msg.obj = v.getTag();
				mUIHandler.sendMessage(msg);
			}
		};
	}
}
