/*
 * Shows the albums in the device's external audio store as a searchable list and lets the user
 * bookmark an album or open its songs. AlbumTask runs one grouped MediaStore query off the main
 * thread and publishes one ContentItem per album row. Each row goes through onProgressUpdate to
 * mBrowserLocalServerArtistHandler, which appends it to mItems; on the last row the handler
 * rebuilds the adapter, turns on search and hides the loading overlay. Search filtering rewrites
 * mItems in place from the adapter's snapshot, so list positions, item clicks and the bookmark
 * dialog all see the filtered list.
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
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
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
import com.ixvetor.fragment.BaseContainer2Fragment;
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

/*
 * Local ServerList => Browser
 * mListView -> mArtistAdapter -> mItems
 */
public class P_BrowserLocalServerAlbum extends Fragment {
    public final static String TAG = "P_BrowserLocalServerAlbum";

    /**
     * Orders items by title with the default-locale Collator, so accents and case follow the
     * language's rules rather than raw character codes.
     */
    private static final Comparator<ContentItem> myComparator = new Comparator<ContentItem>() {
        private final Collator collator = Collator.getInstance();
        @Override
        public int compare(ContentItem object1, ContentItem object2) {
            return collator.compare(object1.getTitle(), object2.getTitle());
        }
    };

    private Context mContext = null;
    /**
     * Shares its backing list with mItems by reference, so filtering this adapter also changes
     * what mItems holds.
     */
    private BrowserLocalServerAlbumAdapter mArtistAdapter = null;
    /**
     * Filled one album at a time by mBrowserLocalServerArtistHandler, in the same order the
     * MediaStore cursor returns rows; onItemClick depends on that order.
     */
    private ArrayList<ContentItem> mItems = null;
    /**
     * Created in onCreateView and fed by AlbumTask.onProgressUpdate; what 0 means one album row,
     * with arg1 its cursor position and arg2 the cursor's row count.
     */
    public Handler mBrowserLocalServerArtistHandler = null;

	private Button mBtnNaviLeft = null;
	private Button mBtnNaviRight1 = null;
	private Button mBtnNaviRight2 = null;
	private TextView mTxtNaviTitle = null;
    private ListView mListView = null;
    private AlbumTask asyncAlbumAsync = null;
    private ViewGroup mViewGroup = null;
    private FrameLayout mProgressLoading = null;
    /**
     * Becomes true once loading ends (last row, task finished or cancelled); getProgress reads it
     * to hide the overlay, and while it is false the overlay is shown.
     */
    private boolean bProgressDisable = false;
	private FrameLayout mLayoutSearch = null;
	private EditText mEditSearch = null;
	private Button mBtnEditSearchCancel = null;
	private InputMethodManager imm = null;

	/**
	 * The three values below come from the fragment arguments; strId prefixes every item id and
	 * strServerName is copied onto every item.
	 */
	String strNaviTitle = "";
	String strId = "";
	String strServerName = "";


	public Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// The message code sent by the adapter's info button; both places must use the
				// same number.
				case 20481:
					if (msg.obj != null) {
						ContentItem cellPosition = (ContentItem) (msg.obj);
						showSelectMenu(cellPosition);
					}
					break;
			}
		}

	};

	/**
	 * Builds a non-cancelable dialog from a shared two-button layout: the first button becomes
	 * "add to favorite folder" and the second becomes cancel. Adding stores a PlaylistDBInfo for
	 * the album with udn "Local" and sort option 0, shows a toast only when createBookMark returns
	 * true, and always asks the playlist controller to refresh its bookmark page.
	 */
	public void showSelectMenu(final ContentItem cellPosition) {
		final AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		final View customView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.alert_play_addto_favorite, null);
        final Button buttonFavorite = (Button) customView.findViewById(R.id.btn_alert_play);
		final Button btnRemove = (Button) customView.findViewById(R.id.btn_alert_addto);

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
                DLog.d(TAG, "ObjectServerName : " + bookmark.objectServerName);
                if(MainActivity.dbBookmark.createBookMark(bookmark)) {
                    UIEvent.setToastView(getActivity(), getString(R.string.vtuner_added));
                }

                PlaylistMainViewController.mMainHandler.sendEmptyMessage(PlaylistMainViewController.PAGE_PLAYLIST_BOOKMARK_REFRESH);
                AD.dismiss();
			}
		});

		// setContentView comes after show so the custom view replaces the content the AlertDialog
		// installs when it is first created.
		AD.show();

		AD.setContentView(customView);
		// With both flags off, only the two buttons can close the dialog.
		AD.setCanceledOnTouchOutside(false);
		AD.setCancelable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();  // [*]activity 간 넘어올 때 넘어옴.
		if (bundle != null) {
			strNaviTitle = bundle.getString("titlename");
			strId = bundle.getString("serverid");	// server id
			strServerName = bundle.getString("servername");
		}


        // Loading starts here, before any view exists; the adapter is created now so onCreateView
        // can attach it, and it starts with an empty snapshot.
        mContext = getActivity();
        mItems = new ArrayList<ContentItem>();
        bProgressDisable = false;
        mArtistAdapter = new BrowserLocalServerAlbumAdapter(mContext, mItems);

        showList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewGroup = (ViewGroup) inflater.inflate(R.layout.browserserverdefaultlistview, container, false);

		mBtnNaviLeft = (Button) mViewGroup.findViewById(R.id.btn_left_navibar);
		mBtnNaviRight1 = (Button) mViewGroup.findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 = (Button) mViewGroup.findViewById(R.id.btn_right2_navibar);
		mTxtNaviTitle = (TextView) mViewGroup.findViewById(R.id.txt_center_navibar);
        mProgressLoading =  (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);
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
		mBtnNaviRight2.setVisibility(View.INVISIBLE);
		mBtnNaviLeft.setOnClickListener(onNaviLeftClickListener);

        // Runs on the main thread. When arg1 equals arg2 minus 1 the last row has arrived; for
        // example with 3 albums the rows arrive at 0, 1, 2 and count 3, so the row at 2 finishes.
        // A fresh adapter is needed at that point because only a newly built adapter copies the
        // full list into its search snapshot. With zero rows this never fires, and onPostExecute
        // hides the overlay instead.
        mBrowserLocalServerArtistHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {


                if (msg.what == 0) {
                    if (msg.obj != null) {
                        ContentItem info = (ContentItem) msg.obj;
                        mItems.add(info);
                        mArtistAdapter.notifyDataSetChanged();

                        if (msg.arg1 == msg.arg2 - 1) {
                            mArtistAdapter = new BrowserLocalServerAlbumAdapter(mContext, mItems);
                            if (getActivity() != null) mListView.setAdapter(mArtistAdapter);
							getSearchMode();
                            bProgressDisable = true;
                            getProgress();
                        }
                    }
                }
            }
        };
		// The search bar stays hidden while mItems is empty, which is the usual case here because
		// rows arrive later.
		getSearchMode();
        getProgress();

        return mViewGroup;
    }

	/**
	 * Shows the search bar only when there are items, and wires the text box so every edit
	 * refilters the adapter with the lower-cased text. Clearing the text hides the cancel button
	 * and the keyboard; the cancel button clears the text, which runs the same path.
	 */
	public void getSearchMode() {
		if ( getActivity() != null ) {

			if (mItems != null && mItems.size() > 0) mLayoutSearch.setVisibility(View.VISIBLE);

			mEditSearch.addTextChangedListener(new TextWatcher() {

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void afterTextChanged(Editable s) {
					if (getActivity() != null) {
						String text = mEditSearch.getText().toString().toLowerCase(Locale.getDefault());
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
					mEditSearch.getText().clear();
					imm.hideSoftInputFromWindow(mBtnEditSearchCancel.getWindowToken(), 0);
				}
			});
		}
	}

	public void hideSoftInputFromWindow() {
		if (getActivity() != null && imm != null) {
			imm.hideSoftInputFromWindow(mBtnEditSearchCancel.getWindowToken(), 0);
		}
	}

	/**
	 * Shows or hides the loading overlay according to bProgressDisable; the change is posted
	 * through runOnUiThread, and nothing happens once the fragment is detached.
	 */
	public void getProgress() {
		if ( getActivity() != null ) {

			if (bProgressDisable) {
				if (mProgressLoading != null) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							mProgressLoading.setVisibility(View.GONE);
						}
					});
				}
			} else {
				if (mProgressLoading != null) {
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
     * On API 11 and later the task goes to the thread pool executor, so it runs in parallel
     * instead of queuing behind other tasks on the default serial executor.
     */
    private void showList() {

        asyncAlbumAsync = new AlbumTask();
        if(Build.VERSION.SDK_INT >= 11) {
            asyncAlbumAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{true});
        }
        else {
            asyncAlbumAsync.execute(new Boolean[]{true});
        }
    }

    /**
     * 선택한 앨범의 곡 목록 화면으로 이동
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        // Opens the song list of the tapped album. The query must stay identical to AlbumTask's so
        // cursor row n is the album shown at list row n of the unfiltered list; while the search
        // box has text, the filtered position is first mapped back to the full-list index with
        // getSearchId.
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            String proj[] = new String[]{
                    BaseColumns._ID,
                    AudioColumns.ARTIST,
                    AudioColumns.ALBUM,
                    AudioColumns.ALBUM_ID,
                    AudioColumns.TRACK
            };
            String where = "";
            String whereVal[] = null;

            // The selection string closes the WHERE clause's parenthesis and appends GROUP BY
            // album with nocase collation, so the query yields one row per album name, ignoring
            // case.
            Cursor musicCusor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj,
                    MediaStore.Audio.Media.ALBUM + " not null ) GROUP BY ( " + MediaStore.Audio.Media.ALBUM + " collate nocase", null, null);


			int nPos = position;

			if (mEditSearch.length() > 0) {
				nPos = mArtistAdapter.getSearchId(position);
			}

            if(musicCusor.moveToPosition(nPos)) {
                String mTitle = musicCusor.getString(musicCusor.getColumnIndex(MediaStore.Audio.Media.ALBUM));

                where = MediaStore.Audio.Media.ALBUM + "=?";


                // The next fragment filters songs with album = ? bound to this album name and
                // shows them in track-number order; title, server id and server name come from the
                // tapped row of the possibly filtered mItems.
                whereVal = new String[]{musicCusor.getString(musicCusor.getColumnIndex(MediaStore.Audio.Media.ALBUM))};
                hideSoftInputFromWindow();

                P_BrowserLocalFolderAllSong newBrowserLocalFolder = new P_BrowserLocalFolderAllSong();
                Bundle args = new Bundle();

                args.putString("titlename", mItems.get(position).getTitle());
                args.putString("where", where);
                args.putBoolean("tracknumbermode", true);
                args.putStringArray("whereArgs", whereVal);
                args.putString("serverid", mItems.get(position).getServerId());
                args.putString("servername", mItems.get(position).getServerName());
                newBrowserLocalFolder.setArguments(args);
                ((BaseContainer2Fragment)getParentFragment()).replaceFragment(newBrowserLocalFolder, true);
            }
            // The cursor is closed whether or not the position existed.
            musicCusor.close();
        }
    };

	/**
	 * Cancels the loader only while it is still running, hides the keyboard, then asks
	 * MainActivity to pop back to the previous fragment view.
	 */
	private View.OnClickListener onNaviLeftClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (asyncAlbumAsync != null) {
				if (asyncAlbumAsync.getStatus() == AsyncTask.Status.RUNNING) asyncAlbumAsync.cancel(true);
			}
			hideSoftInputFromWindow();
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
		}
	};


    /**
     * Part of CP > Local Server File를 Loading 하기 위한 Adapter
     */
    private class BrowserLocalServerAlbumAdapter extends BaseAdapter implements SectionIndexer {
        /**
         * original is the caller's list itself and is what the list shows; arraylist is a copy
         * taken at construction and serves as the unfiltered source for filter and getSearchId.
         */
        private Context mContext = null;
        private LayoutInflater mInflater = null;
        /**
         * Section 0 is '#' for titles starting with a digit, followed by the 26 letters, giving 27
         * sections.
         */
        private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	    private List<ContentItem> original = null;

        /**
         * Passes the row's ContentItem, stored as the button's tag in getView, to mUIHandler,
         * which opens the bookmark dialog.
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

	    private ArrayList<ContentItem> arraylist;

        public BrowserLocalServerAlbumAdapter(Context ctx, ArrayList<ContentItem> shownItems) {
            mContext = ctx;
			original = shownItems;

			arraylist = new ArrayList<ContentItem>();
			arraylist.addAll(shownItems);

            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return original.size();
        }

        @Override
        public ContentItem getItem(int position) {
            return (getCount() - 1 < position) ? original.get(position) : original.get(position);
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
         * Walks from the requested section down to section 0 and returns the first item whose
         * title's first character matches that section's letter, or any digit 0 to 9 for '#'. For
         * example, asking for 'C' with no C titles falls back to 'B', then 'A'; with no match at
         * all it returns 0. Every title must be non-empty, since charAt(0) is read.
         */
        @Override
        public int getPositionForSection(int section) {
            for (int i = section; i >= 0; i--) {
                for (int i1 = 0; i1 < getCount(); i1++) {
                    if (i == 0) {
                        for (int k = 0; k <= 9; k++) {
                            if (StringMatcher.match(String.valueOf(getItem(i1).getTitle().charAt(0)), String.valueOf(k)))
                                return i1;
                        }
                    } else {
                        if (StringMatcher.match(String.valueOf(getItem(i1).getTitle().charAt(0)), String.valueOf(mSections.charAt(i))))
                            return i1;
                    }
                }
            }
            return 0;
        }

	    /**
	     * Maps a position in the filtered list back to its index in the full snapshot by matching
	     * ids. For example, if the search shows only the album at full index 5, position 0 returns
	     * 5. If no id matches, the filtered position is returned unchanged.
	     */
	    public int getSearchId(int searchPos) {
		    ContentItem searchItem = original.get(searchPos);

		    int nCnt = 0;

		    for (ContentItem item : arraylist) {
			    if (item.getId().equals(searchItem.getId())) return nCnt;
			    nCnt++;
		    }

		    return searchPos;
	    }

        @Override
        public int getSectionForPosition(int position) {
            return position;
        }

        /**
         * Reuses convertView only when its tag is a FolderHolder; otherwise a new row is inflated
         * and its holder is cached in the tag. The info button is tagged with the row's item and
         * kept non-focusable, so the row itself still receives list clicks.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FolderHolder mHolder;

            ContentItem item = original.get(position);

            // 리스트뷰에 대한 기본정보만 입력하면 되는 상태임.
            if (convertView == null) {
                mHolder = new FolderHolder();
                convertView = mInflater.inflate(R.layout.list_default_title_default_info, null);
                mHolder.txt_title = (TextView) convertView.findViewById(R.id.text_default_title);
                mHolder.txt_detail = (TextView) convertView.findViewById(R.id.text_default_detail);
                mHolder.img_icon = (ImageView) convertView.findViewById(R.id.img_default_icon);
                mHolder.button_info = (Button) convertView.findViewById(R.id.button_default_info);
                mHolder.view_txt_detail = convertView.findViewById(R.id.view_default_detail);

                convertView.setTag(mHolder);
            } else if (convertView.getTag() instanceof FolderHolder) {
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

            mHolder.view_txt_detail.setVisibility(View.GONE);

            mHolder.txt_title.setTypeface(MainActivity.SYSTEM_FONT);
            mHolder.txt_title.setText(item.getTitle());
            mHolder.txt_detail.setTypeface(MainActivity.SYSTEM_FONT);
            mHolder.txt_detail.setText(item.getAlbum());
            mHolder.button_info.setClickable(true);
            mHolder.button_info.setTag(item);
            mHolder.button_info.setOnClickListener(onInfoClickListener);

            // The album id stored as album art is parsed as an int for
            // LocalServer_Util.getArtworkQuick, so it must be numeric; Picasso loads it at 150 by
            // 150 and shows the artist icon while loading or on error.
            if (item.getAlbumArt() != null && item.getAlbumArt().length() != 0) {
                Uri uri = LocalServer_Util.getArtworkQuick(Integer.parseInt(item.getAlbumArt()));

                Picasso.with(mContext)
                        .load(uri)
                        .resize(150, 150)
                        .error(R.drawable.icons_artists)
                        .placeholder(R.drawable.icons_artists)
                        .into(mHolder.img_icon);
            } else {
                mHolder.img_icon.setImageResource(R.drawable.icons_artists);
            }


            mHolder.button_info.setBackgroundResource(R.drawable.listview_brnext_on_off);
            mHolder.button_info.setFocusable(false);

            return convertView;
        }

	    /**
	     * Rebuilds original, which is also mItems, from the snapshot: empty text restores every
	     * album, and otherwise only titles containing the text in lower case remain. For example
	     * "bl" keeps "Blue Train". Matching is a substring test in the default locale.
	     */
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

        /**
         * 리스트 한 줄의 대한 정보로 아이템 객체를 지정해서 사용
         */
        class FolderHolder {
            /**
             * Caches a row's child views in its tag so getView skips findViewById on reused rows.
             */
            TextView txt_title = null;
            TextView txt_detail = null;
            ImageView img_icon = null;
            Button button_info = null;
            View view_txt_detail = null;
        }

    }


    /**
     * asyncAlbumAsync 실행 및 Handler에게 메시지 전달하는 AsyncTask Class
     */
    private class AlbumTask extends AsyncTask<Boolean, AsyncTaskMessageUtil, Void> {

        /**
         * Set by onCancelled; doInBackground checks it before each row, and onProgressUpdate drops
         * rows once it is set.
         */
        private boolean asyncCancel = false;

        public AlbumTask() {
            super();
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Boolean... params) {
            // 앨범정보 가져오기
            String proj[] = new String[] {
                    BaseColumns._ID,
                    AudioColumns.ARTIST,
                    AudioColumns.ALBUM,
                    AudioColumns.ALBUM_ID,
                    MediaStore.MediaColumns.TITLE
            };

	        // Same grouped query as onItemClick, so both see the albums in the same order.
	        Cursor musicCusor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj,
			        MediaStore.Audio.Media.ALBUM + " not null ) GROUP BY ( " + MediaStore.Audio.Media.ALBUM + " collate nocase", null, null);

            if (musicCusor != null && musicCusor.moveToFirst()) {
                int musicIDCol = musicCusor.getColumnIndex(BaseColumns._ID);
                int albumIDCol = musicCusor.getColumnIndex(AudioColumns.ALBUM_ID);
                // This index and albumCol both read the ALBUM column, so each item's title is the
                // album name.
                int musicTitleCol = musicCusor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                int albumCol = musicCusor.getColumnIndex(AudioColumns.ALBUM);

                //URI : 지정한 작업의 대상
                //PROJECTION : 리턴될 칼럼 리스트
                //SELECTION : 필터링 역활을 한다. 실질적으로 WHERE절로 기록
                //SELECTION ARGUMENTS : 선택할 필터링 밸류값을 포함
                //SORT ORDER : 출력 순서

                do {

                    // Closes the cursor before leaving so an early exit does not leak it.
                    if (asyncCancel) {
                        musicCusor.close();
                        return null;
                    }

                    String musicID = musicCusor.getString(musicIDCol);
                    final String albumID = musicCusor.getString(albumIDCol);
                    final String musicTitle = musicCusor.getString(musicTitleCol);
                    final String album = musicCusor.getString(albumCol);



                    ContentItem item = new ContentItem();

                    item.setLocalMode(1);
                    item.setAlbumArt(albumID);
                    item.setAlbum(album);

                    item.setTitle(musicTitle);
                    // The id is the server id plus the album name; for example, server id "srv"
                    // and album "Blue" give "srv/Blue". getSearchId matches on this id.
                    item.setServerId(String.format("%s/%s", strId, item.getTitle()));
                    item.setId(item.getServerId());
	                item.setServerName(strServerName);

                    AsyncTaskMessageUtil msgUtil = new AsyncTaskMessageUtil();
                    msgUtil.setWhat(0);
                    // The position and count let the handler spot the last row.
                    msgUtil.setArg1(musicCusor.getPosition());
                    msgUtil.setArg2(musicCusor.getCount());
                    msgUtil.setContentItem(item);

                    publishProgress(msgUtil);
                } while (musicCusor.moveToNext());
            }
            if (musicCusor != null) musicCusor.close();

            return null;
        }

        @Override
        protected void onProgressUpdate(AsyncTaskMessageUtil... values) {
            if (values != null) {
                if (!asyncCancel) {
                    // Copies the published values into a new Message for the fragment handler,
                    // which runs on the main thread just like this method.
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
        protected void onPostExecute(Void result) {
            // Hides the overlay even when the query returned no rows and the handler's last-row
            // branch never ran.
            bProgressDisable = true;
            getProgress();
        }

        @Override
        protected void onCancelled() {
            // Marks the load as stopped but, unlike onPostExecute, does not call getProgress, so
            // the overlay changes only on a later getProgress call.
            super.onCancelled();
            asyncCancel = true;
            bProgressDisable = true;
        }
    }
}
