/*
 * Lists the device's local audio artists from MediaStore, one row per distinct artist, with live
 * substring search and per-row bookmarking. onCreate starts ArtistTask, which queries MediaStore
 * on a background thread and publishes each artist as a ContentItem. onProgressUpdate forwards
 * each item to mBrowserLocalServerArtistHandler, which appends it to mItems and, on the last row,
 * rebuilds the adapter and turns on search. The adapter uses mItems itself as its visible list and
 * keeps a separate full copy, so filtering rewrites mItems in place. Tapping a row re-runs the
 * grouped query and opens P_BrowserLocalServerArtistAlbum in the parent container, while a row's
 * info button leads through mUIHandler to a dialog that saves a bookmark.
 */
package com.ixvetor.playlist.bookmark;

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

public class P_BrowserLocalServerArtist extends Fragment {
    public static final String TAG = "P_BrowserLocalFolder";
    /**
     * Orders ContentItems by title through a Collator for the default locale, so titles are
     * compared by locale rules and not by raw char codes.
     */
    private static final Comparator<ContentItem> myComparator = new Comparator<ContentItem>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(ContentItem object1, ContentItem object2) {
            return collator.compare(object1.getTitle(), object2.getTitle());
        }
    };
    private Button mBtnNaviLeft = null;
    private Button mBtnNaviRight1 = null;
    private Context mContext = null;
    private BrowserLocalServerArtistAdapter mArtistAdapter = null;
    /**
     * This list is handed to the adapter as its visible list, so the adapter's filter clears and
     * refills this same object; after a search it holds only the matching artists.
     */
    private ArrayList<ContentItem> mItems = null;
    /**
     * Assigned in onCreateView and fed by ArtistTask.onProgressUpdate; each message with what 0
     * carries one artist ContentItem, its cursor position in arg1 and the cursor's row count in
     * arg2.
     */
    public Handler mBrowserLocalServerArtistHandler = null;
    private Button mBtnNaviRight2 = null;
    private TextView mTxtNaviTitle = null;
    private ListView mListView = null;
    private FrameLayout mLayoutSearch = null;
    private EditText mEditSearch = null;
    private Button mBtnEditSearchCancel = null;
    private InputMethodManager imm = null;
    private ArtistTask asyncArtistAsync = null;
    private ViewGroup mViewGroup = null;
    private FrameLayout mProgressLoading = null;
    /**
     * When true, getProgress hides the loading overlay; when false, it shows it. ArtistTask and
     * the last-row branch of the list handler both set it to true.
     */
    private boolean bProgressDisable = false;
    String strNaviTitle = "";
    String strId = "";
    String strServerName = "";
    /**
     * Receives the message sent by the adapter's info-button listener and opens the bookmark
     * dialog for the ContentItem stored as the button's tag.
     */
    public Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Same what value the adapter's onInfoClickListener sets; a null obj is ignored.
                case 20481:
                    if (msg.obj != null) {
                        ContentItem cellPosition = (ContentItem) msg.obj;
                        showSelectMenu(cellPosition);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Resolves the tapped row back to a MediaStore artist by re-running the grouped artist query
     * and moving to the matching cursor row, then passes that artist's album query to a new album
     * fragment.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String[] proj = new String[]{
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.ALBUM_ID
            };
            // The selection closes the WHERE clause early so rows are grouped by artist
            Cursor musicCusor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, MediaStore.Audio.Media.ARTIST + " not null ) GROUP BY ( "
                    + MediaStore.Audio.Media.ARTIST + " collate nocase", null, null);

            // The cursor always holds every artist, but the ListView position counts only rows
            // shown by the current filter.
            int nPos = position;
            // With a search active, getSearchId turns the filtered position into the index in the
            // adapter's full copy, which is meant to follow the cursor's row order; e.g. if only
            // the 3rd artist matches, position 0 becomes 2.
            if (mEditSearch.length() > 0)
                nPos = mArtistAdapter.getSearchId(position);

            // If the position is past the cursor's last row nothing is opened, but the cursor is
            // still closed below.
            if (musicCusor.moveToPosition(nPos)) {
                String name = musicCusor.getString(musicCusor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                // Same trick as the artist query: the selection closes the WHERE clause early so
                // the album fragment's rows are grouped by album ID, limited to this artist
                // through the ? argument.
                String where = MediaStore.Audio.Media.ARTIST + "=? ) GROUP BY ( " + MediaStore.Audio.Media.ALBUM_ID;
                String[] whereVal = {musicCusor.getString(musicCusor.getColumnIndex(MediaStore.Audio.Media.ARTIST))};
                DLog.d(TAG, "------- onItemClickListener ( " + position + " ) --------");
                DLog.v(TAG, ">> name : " + name);
                DLog.v(TAG, ">> where : " + where);
                DLog.v(TAG, ">> whereVal[] : " + whereVal);
                DLog.d(TAG, "-----------------------------------------------------");
                hideSoftInputFromWindow();
                P_BrowserLocalServerArtistAlbum newBrowserLocalFolder = new P_BrowserLocalServerArtistAlbum();
                Bundle args = new Bundle();
                args.putString("name", name);
                args.putString("where", where);
                args.putStringArray("whereArgs", whereVal);
                // mItems is the filtered list, so the unmapped position is the right index here,
                // unlike for the cursor.
                args.putString("serverid", mItems.get(position).getServerId());
                args.putString("servername", mItems.get(position).getServerName());
                newBrowserLocalFolder.setArguments(args);
                ((BaseContainer2Fragment) getParentFragment()).replaceFragment(newBrowserLocalFolder, true);
            }
            musicCusor.close();
        }
    };
    /**
     * Back button: stops the loader if it is still running, hides the keyboard and asks
     * MainActivity to pop back to the previous fragment view.
     */
    private View.OnClickListener onNaviLeftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // cancel(true) also sets asyncCancel through onCancelled, so progress updates that are
            // still queued stop adding rows.
            if (asyncArtistAsync != null) {
                if (asyncArtistAsync.getStatus() == AsyncTask.Status.RUNNING)
                    asyncArtistAsync.cancel(true);
            }
            hideSoftInputFromWindow();
            MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);

        }
    };

    /**
     * Reads the navigation arguments, creates the empty item list and its adapter, and starts
     * loading before any view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle;
        // strId becomes the prefix of each artist's server ID and strServerName is copied into
        // every item; both keep their empty defaults when no arguments are given.
        if ((bundle = getArguments()) != null) {
            strNaviTitle = bundle.getString("titlename");
            strId = bundle.getString("serverid");
            strServerName = bundle.getString("servername");
        }

        mContext = getActivity();
        mItems = new ArrayList<ContentItem>();
        bProgressDisable = false;

        // This first adapter copies an empty list, so its full copy stays empty until the handler
        // builds a new adapter on the last row.
        mArtistAdapter = new BrowserLocalServerArtistAdapter(mContext, mItems);

        // ArtistTask.onPreExecute runs right here on the calling thread; getProgress does nothing
        // at this point because the view is not inflated yet.
        showList();
    }

    /**
     * Inflates the shared browser list layout, wires the navigation bar and list, and creates the
     * handler that receives loaded artists. imm is only set here, so hideSoftInputFromWindow must
     * not run before this.
     */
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

        mListView.setAdapter(mArtistAdapter);
        mListView.setOnItemClickListener(onItemClickListener);

        mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
        mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_listadd);
        mTxtNaviTitle.setText(R.string.artist);
        mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);
        mBtnNaviRight1.setVisibility(View.GONE);
        mBtnNaviRight2.setVisibility(View.INVISIBLE);
        mListView.setVisibility(View.VISIBLE);
        // Fast scroll stays off, so the adapter's SectionIndexer methods are not used to drive a
        // scroll thumb.
        mListView.setFastScrollEnabled(false);

        mBtnNaviLeft.setOnClickListener(onNaviLeftClickListener);
        // Runs on the main thread, fed by ArtistTask.onProgressUpdate, so touching mItems and the
        // views here needs no locking.
        mBrowserLocalServerArtistHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // Adds each artist as it arrives and refreshes the list, so rows show up while the
                // query is still being read.
                if (msg.what == 0) {
                    if (msg.obj != null) {
                        ContentItem info = (ContentItem) msg.obj;
                        mItems.add(info);
                        mArtistAdapter.notifyDataSetChanged();
                        // Last row delivered: rebuild the adapter with the full list
                        if (msg.arg1 == (msg.arg2 - 1)) {
                            // A new adapter is needed because the adapter's full copy, used by
                            // filter and getSearchId, is taken only in its constructor; e.g. with
                            // 5 artists this runs when arg1 is 4.
                            mArtistAdapter = new BrowserLocalServerArtistAdapter(mContext, mItems);

                            if (getActivity() != null) {
                                mListView.setAdapter(mArtistAdapter);
                            }
                            // Called again now that mItems is non-empty, so the search bar becomes
                            // visible.
                            getSearchMode();
                            bProgressDisable = true;
                            getProgress();
                        }
                    }
                }
            }

        };
        getSearchMode();
        getProgress();
        return mViewGroup;
    }

    /**
     * Shows the search bar only once there are artists, then wires the search field and its cancel
     * button; it returns without doing anything when the fragment is detached.
     */
    public void getSearchMode() {

        if (this.getActivity() != null) {
            if (mItems != null) {
                if (mItems.size() > 0) {
                    mLayoutSearch.setVisibility(View.VISIBLE);
                }
            }

            // Every edit re-filters the adapter; the lowercasing here is repeated inside filter,
            // so the result does not depend on it.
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
                        // Reads the text from the field instead of the Editable argument; both
                        // hold the same content.
                        String text = mEditSearch.getText().toString().toLowerCase(Locale.getDefault());
                        mArtistAdapter.filter(text);
                        // Empty text restores the whole list through filter, hides the cancel
                        // button and closes the keyboard.
                        if (text == null || text.length() == 0) {
                            mBtnEditSearchCancel.setVisibility(View.GONE);
                            imm.hideSoftInputFromWindow(mEditSearch.getWindowToken(), 0);
                        } else {
                            mBtnEditSearchCancel.setVisibility(View.VISIBLE);
                        }
                    }
                }

            });

            // Clearing the text fires afterTextChanged with an empty string, which restores the
            // full list and hides this button.
            mBtnEditSearchCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEditSearch.getText().clear();
                    imm.hideSoftInputFromWindow(mBtnEditSearchCancel.getWindowToken(), 0);
                }
            });
        }
    }

    /**
     * Any view attached to the window supplies a usable token; the cancel button is used because
     * it is always in this layout.
     */
    public void hideSoftInputFromWindow() {
        imm.hideSoftInputFromWindow(mBtnEditSearchCancel.getWindowToken(), 0);
    }

    /**
     * Shows or hides the loading overlay according to bProgressDisable. The change is posted
     * through runOnUiThread because ArtistTask.doInBackground calls this from a background thread,
     * where views must not be changed.
     */
    public void getProgress() {
        if (this.getActivity() != null) {
            if (bProgressDisable) {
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
     * Builds a modal two-button dialog: one button saves the artist as a local bookmark, and the
     * other, reusing the second button of the layout, only closes the dialog.
     */
    public void showSelectMenu(final ContentItem cellPosition) {
        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        final AlertDialog AD = ADB.create();
        LayoutInflater Inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = Inflater.inflate(R.layout.alert_play_addto_favorite, null);
        Button buttonFavorite = (Button) customView.findViewById(R.id.btn_alert_play);
        Button btnRemove = (Button) customView.findViewById(R.id.btn_alert_addto);

        buttonFavorite.setText(R.string.add_to_favorite_folder);
        btnRemove.setVisibility(View.VISIBLE);

        // Set Font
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
                // The bookmark stores the artist's composed server ID and name, marked with the
                // "Local" UDN and sort option 0.
                PlaylistDBInfo bookmark = new PlaylistDBInfo();
                bookmark.objectId = cellPosition.getId();
                bookmark.objectName = cellPosition.getTitle();
                bookmark.objectServerName = cellPosition.getServerName();
                bookmark.objectUdn = "Local";
                bookmark.sortOption = 0;
                DLog.d(TAG,"ObjectServerName : " + bookmark.objectServerName);
                // The toast appears only when createBookMark reports success, but the playlist
                // bookmark page is told to refresh and the dialog closes in either case.
                if (MainActivity.dbBookmark.createBookMark(bookmark)) {
                    UIEvent.setToastView(getActivity(), getString(R.string.vtuner_added));
                }
                PlaylistMainViewController.mMainHandler.sendEmptyMessage(PlaylistMainViewController.PAGE_PLAYLIST_BOOKMARK_REFRESH);
                AD.dismiss();
            }
        });

        // The custom view is set after show() because AlertDialog installs its own content when it
        // is first shown, which would replace a view set before that.
        AD.show();
        AD.setContentView(customView);
        AD.setCanceledOnTouchOutside(false);
        AD.setCancelable(false);
    }

    /**
     * Keeps a reference to the task so the back button can cancel it.
     */
    private void showList() {
        asyncArtistAsync = new ArtistTask();

        // On Honeycomb and later, execute() runs tasks one at a time; the thread pool lets this
        // query run alongside other AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            asyncArtistAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
        else
            asyncArtistAsync.execute(true);  
    }

    /**
     * Adapter over two lists: original, the list passed in, which is what is shown and counted,
     * and arraylist, a copy of every item taken at construction and used as the source for
     * filtering.
     */
    public class BrowserLocalServerArtistAdapter extends BaseAdapter implements SectionIndexer {
        private ArrayList<ContentItem> arraylist;
        private Context mContext = null;
        private LayoutInflater mInflater = null;
        /**
         * The first section, "#", stands for titles that start with a digit; the other 26 are the
         * letters A to Z.
         */
        private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        private List<ContentItem> original = null;
        /**
         * Forwards the tapped row's ContentItem, stored as the button tag in getView, to
         * mUIHandler.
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

        public BrowserLocalServerArtistAdapter(Context ctx, ArrayList<ContentItem> items) {
            mContext = ctx;
            // original keeps the caller's list object, so filter changes the fragment's mItems
            // directly.
            original = items;
            arraylist = new ArrayList<ContentItem>();
            arraylist.addAll(items);
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return original.size();
        }

        @Override
        public ContentItem getItem(int position) {
            if (getCount() - 1 >= position) {
                return original.get(position);
            }
            return original.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object[] getSections() {
            String[] sections = new String[mSections.length()];

            for (int i = 0; i < mSections.length(); i++) {
                sections[i] = String.valueOf(mSections.charAt(i));
            }

            return sections;
        }

        /**
         * Returns the first row whose title starts with the section's character, falling back to
         * earlier sections when none matches. Example: section 2 ("B") with no B titles but an
         * "Abba" row at index 0 returns 0. Section 0 accepts any leading digit 0 to 9, and if
         * nothing matches at all the result is 0.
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
            // Also reached when the list is empty.
            return 0;
        }

        // Maps a position in the filtered list to its position in the unfiltered list
        public int getSearchId(int searchPos) {
            // searchPos indexes the filtered list; matching by ID finds the same artist in the
            // full copy, and the position is returned unchanged when the ID is not found.
            ContentItem searchItem = original.get(searchPos);
            int nCnt = 0;
            for (ContentItem item : arraylist) {
                if (item.getId().equals(searchItem.getId()) ) {
                    return nCnt;
                }
                nCnt++;
            }
            return searchPos;
        }

        @Override
        public int getSectionForPosition(int position) {
            return position;
        }

        /**
         * Reuses convertView only when its tag is a FolderHolder; otherwise it inflates a fresh
         * row, so views from other layouts are never bound.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ContentItem item = original.get(position);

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

            mHolder.view_txt_detail.setVisibility(View.GONE);
            mHolder.txt_title.setTypeface(MainActivity.SYSTEM_FONT);
            mHolder.txt_title.setText(item.getTitle());
            mHolder.txt_detail.setTypeface(MainActivity.SYSTEM_FONT);
            mHolder.txt_detail.setText(item.getAlbum());
            mHolder.button_info.setClickable(true);
            // The tag is what onInfoClickListener sends to mUIHandler, so each info button opens
            // the dialog for its own row's artist.
            mHolder.button_info.setTag(item);
            mHolder.button_info.setOnClickListener(onInfoClickListener);
            // albumArt holds the MediaStore album ID as a string; it is parsed to an int and
            // turned into an artwork URI, and the artist icon is shown while loading, on error, or
            // when the ID is empty.
            if (item.getAlbumArt() != null && item.getAlbumArt().length() != 0) {
                Uri uri = LocalServer_Util.getArtworkQuick(Integer.parseInt(item.getAlbumArt()));
                Picasso.with(mContext).load(uri).resize(150,150).error(R.drawable.icons_artists).placeholder(R.drawable.icons_artists).into(mHolder.img_icon);
            } else {
                mHolder.img_icon.setImageResource(R.drawable.icons_artists);
            }
            mHolder.button_info.setBackgroundResource(R.drawable.listview_brnext_on_off);
            // A focusable button inside a ListView row stops the row itself from receiving item
            // clicks, so it is made non-focusable.
            mHolder.button_info.setFocusable(false);

            return convertView;
        }

        /**
         * Rebuilds the visible list from the full copy: empty text restores every item, otherwise
         * it keeps titles that contain the text, ignoring case in the default locale; e.g. "beat"
         * keeps "The Beatles".
         */
        public void filter(String chartext) {
            String s = chartext.toLowerCase(Locale.getDefault());
            // original is the fragment's mItems, so this clear empties that list too before it is
            // refilled.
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

        /**
         * Caches the row's child views in the row's tag so recycled rows skip findViewById.
         */
        class FolderHolder {
            TextView txt_title = null;
            TextView txt_detail = null;
            ImageView img_icon = null;
            Button button_info = null;
            View view_txt_detail = null;
        }
    }

    /**
     * Reads the grouped artist query off the main thread and hands each row to the main thread one
     * at a time through publishProgress.
     */
    private class ArtistTask extends AsyncTask<Boolean, AsyncTaskMessageUtil, Void> {
        /**
         * Set only by onCancelled; doInBackground checks it once before reading rows, and
         * onProgressUpdate checks it for every row.
         */
        private boolean asyncCancel = false;

        @Override
        protected void onPreExecute() {
            // Runs synchronously inside showList during onCreate, so bProgressDisable is already
            // true when onCreateView first calls getProgress.
            bProgressDisable = true;
            getProgress();
        }

        /**
         * Same grouped selection as onItemClickListener, so both produce the same artist rows in
         * the same order, which the item click depends on.
         */
        @Override
        protected Void doInBackground(Boolean... params) {
            String[] proj = new String[]{
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.ALBUM_ID
            };

            Cursor musicCusor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, MediaStore.Audio.Media.ARTIST + " not null ) GROUP BY ( "
                    + MediaStore.Audio.Media.ARTIST + " collate nocase", null, null);
            // A null cursor, an empty result or an earlier cancel all take the else branch, which
            // hides the overlay without publishing any rows.
            if (musicCusor != null && musicCusor.moveToFirst() && !asyncCancel) {
                int idCol = musicCusor.getColumnIndex(MediaStore.Audio.Media._ID);
                int albumIDCol = musicCusor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                int musicTitleCol = musicCusor.getColumnIndex(MediaStore.Audio.Media.ARTIST);

                do {
                    musicCusor.getString(idCol);
                    String albumID = musicCusor.getString(albumIDCol);
                    String musicTitle = musicCusor.getString(musicTitleCol);

                    ContentItem item = new ContentItem();
                    // ALBUM_ID here comes from whichever row the grouped query returned for this
                    // artist, so the icon shows one of that artist's albums.
                    item.setLocalMode(1);
                    item.setAlbumArt(albumID);
                    item.setTitle(musicTitle);
                    // e.g. strId "local" and artist "Queen" give "local/Queen"; the same string
                    // becomes the item ID, which getSearchId compares.
                    item.setServerId(String.format("%s/%s", strId, item.getTitle()));
                    item.setId(item.getServerId());
                    item.setServerName(strServerName);

                    AsyncTaskMessageUtil msgUtil = new AsyncTaskMessageUtil();
                    msgUtil.setWhat(0);
                    // arg1 is the zero-based row and arg2 the total, so the handler sees the last
                    // row when arg1 equals arg2 minus one.
                    msgUtil.setArg1(musicCusor.getPosition());
                    msgUtil.setArg2(musicCusor.getCount());
                    msgUtil.setContentItem(item);
                    this.publishProgress(msgUtil);
                } while (musicCusor.moveToNext());
            } else {
                // getProgress is meant to be called from here as well, which is why it posts its
                // view change through runOnUiThread.
                bProgressDisable = true;
                getProgress();
            }
            if (musicCusor != null) {
                musicCusor.close();
            }

            return null;

        }

        /**
         * Runs on the main thread and repackages each published item as a Message for
         * mBrowserLocalServerArtistHandler, which onCreateView assigns.
         */
        @Override
        protected void onProgressUpdate(AsyncTaskMessageUtil... values) {

            if (values != null) {
                // After a cancel, rows still queued are dropped, so none are added to mItems.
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
}
