/*
 * Shows a list built from the device's MediaStore audio rows and lets the user open one album's
 * songs or bookmark an entry as a favorite. onCreate reads the query filter and server labels from
 * the arguments and starts ArtistAlbumTask. The task turns each cursor row into a ContentItem and
 * passes it through onProgressUpdate to mBrowserLocalServerArtistHandler, which adds it to mItems.
 * mItems is the same list the adapter displays, so the ListView grows row by row until the last
 * row arrives. A row click repeats the same query to find the album and opens
 * BrowserLocalFolderAllSong filtered to it, while the info button raises a bookmark dialog through
 * mUIHandler.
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
import com.ixvetor.fragment.BaseContainerFragment;
import com.ixvetor.player.UIEvent;
import com.ixvetor.playlist.PlaylistMainViewController;
import com.ixvetor.util.AsyncTaskMessageUtil;
import com.ixvetor.localserver.LocalServer_Util;
import com.ixvetor.util.StringMatcher;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BrowserLocalServerArtistAlbum extends Fragment {
    public static final String TAG = "BrowserLocalFolder";

    private Button mBtnNaviLeft;
    private Button mBtnNaviRight1;

    private Context mContext = null;

    private BrowserLocalServerArtistAlbumAdapter mArtistAlbumAdapter = null;

    /**
     * Backing list shared by reference with the adapter's shownItems, so items added here or
     * removed by filter() change what the ListView shows.
     */
    private ArrayList<ContentItem> mItems = null;

    /**
     * Created in onCreateView and fed by ArtistAlbumTask.onProgressUpdate; message what 0 carries
     * one ContentItem, with arg1 as its cursor position and arg2 as the cursor row count.
     */
    public Handler mBrowserLocalServerArtistHandler = null;
    private Button mBtnNaviRight2 = null;
    
    private TextView mTxtNaviTitle = null;
    private ListView mListView = null;
    /**
     * Selection and arguments for the MediaStore query; both the loader task and the row click
     * handler use them, so their row order matches.
     */
    private String where = "";
    private String[] whereVal = null;
    private String strTitle = "";
    /**
     * Kept so the back button can cancel the loader while it is still running.
     */
    private ArtistAlbumTask  asyncArtistAlbumAsync = null;

    private ViewGroup   mViewGroup = null;
    
    private FrameLayout mProgressLoading = null;
    /**
     * Drives getProgress(): false shows the loading overlay, true hides it; it becomes true after
     * the last row or on task cancel.
     */
    private boolean bProgressDisable = false;
    
    String strNaviTitle = "";
    /**
     * Prefix for every item id built by the task, as "<strId>/<album>".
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
        
        // Without arguments no adapter is built and no query starts, so the list stays empty.
        Bundle bundle = getArguments();
        if (bundle != null) {
            strTitle = bundle.getString("name");
            strNaviTitle = bundle.getString("titlename");
            strId = bundle.getString("serverid");
            strServerName = bundle.getString("servername");
            // The adapter wraps mItems while it is still empty, so its unfiltered copy starts
            // empty too; the handler rebuilds it once all rows have arrived.
            mArtistAlbumAdapter = new BrowserLocalServerArtistAlbumAdapter(mContext, mItems);
            // Starts loading at creation, before any view exists; rows reach the list only through
            // the handler created in onCreateView.
            showList(bundle.getString("name"), bundle.getString("where"), bundle.getStringArray("whereArgs"));
        }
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

        // The adapter shares mItems, so rows already added before the view existed appear at once.
        mListView.setAdapter(mArtistAlbumAdapter);
        mListView.setOnItemClickListener(onItemClickListener);
        mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
        mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_listadd);
        mTxtNaviTitle.setText(strTitle);
        mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);
        mBtnNaviRight1.setVisibility(View.GONE);
        // The right-hand button is kept invisible rather than gone so it still takes its space in
        // the bar.
        mBtnNaviRight2.setVisibility(View.INVISIBLE);
        
        mBtnNaviLeft.setOnClickListener(onNaviLeftClickListener);

        // Receives album items from the loader task and adds them to the list
        mBrowserLocalServerArtistHandler = new Handler() {
            // Runs on the main thread, so mItems and the adapter are only changed from that
            // thread.
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        if(msg.obj != null) {
                            ContentItem info  = (ContentItem) msg.obj;

                            // Appends straight into the adapter's shownItems, because both fields
                            // refer to the same list.
                            mItems.add(info);

                            mArtistAlbumAdapter.notifyDataSetChanged();

                            // True only for the final cursor row: with 5 rows the positions run 0
                            // to 4 and arg2 is 5, so the check passes when arg1 is 4.
                            if(msg.arg1 == (msg.arg2 - 1)) {
                                // A new adapter copies the now-complete mItems into its unfiltered
                                // list, which filter() and getSearchId() depend on; the first
                                // adapter's copy was taken while mItems was empty.
                                mArtistAlbumAdapter = new BrowserLocalServerArtistAlbumAdapter(mContext, mItems);
                                mListView.setAdapter(mArtistAlbumAdapter);

                                // Set before getProgress() so the overlay is hidden and not shown
                                // again.
                                bProgressDisable = true;
                                getProgress();
                            }
                        }
                    break;
                }
            }
        };
        // Shows the overlay while loading is still in progress; if loading already finished, the
        // flag hides it instead.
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
     * Posts the visibility change to the UI thread because onCancelled and other callers may not
     * be on it; it does nothing when the fragment is detached or before the overlay view is
     * inflated.
     */
    public void getProgress() {
        if(getActivity() != null) {
            if(bProgressDisable == true) {
                if(mProgressLoading != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // change the view to GONE
                            mProgressLoading.setVisibility(View.GONE);
                        }
                    });
                }
            } else {
                if(mProgressLoading != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // change the view to VISIBLE
                            mProgressLoading.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }
    }
    
    /**
     * Receives the info button's message (what 20481) with the row's ContentItem and opens the
     * bookmark dialog for it.
     */
    public Handler mUIHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 20481:
                    if(msg.obj != null) {
                        ContentItem cellPosition = (ContentItem) msg.obj;
                        showSelectMenu(cellPosition);
                    }
                break;
            }
        }
    };
    
    /**
     * Works out which album was tapped by repeating the load query and reading the cursor at the
     * matching index; this relies on the list order following the cursor order.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            
            String[] proj = {
                    MediaStore.Audio.AudioColumns._ID,  MediaStore.Audio.AudioColumns.ARTIST,  MediaStore.Audio.AudioColumns.ALBUM , MediaStore.Audio.AudioColumns.ALBUM_ID};
            
            // Same projection, selection and ALBUM sort order as ArtistAlbumTask, so cursor index
            // n is the task's nth item.
            Cursor musicCusor = mContext.getContentResolver().query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, where, whereVal, MediaStore.Audio.AudioColumns.ALBUM);

            // map the (possibly filtered) list position back to the cursor index
            int nPos = mArtistAlbumAdapter.getSearchId(position);
            
            // moveToPosition fails when the index is beyond the cursor, for example if the media
            // store changed since loading; then nothing opens.
            if(musicCusor != null && musicCusor.moveToPosition(nPos)) {
               
                String name = musicCusor.getString(musicCusor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));
                // Local where and whereVal hide the fields, so the next screen is filtered to the
                // one album name and the fields keep this screen's query.
                String where = MediaStore.Audio.AudioColumns.ALBUM + "=?";
                String[] whereVal = { musicCusor.getString(musicCusor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM))};

                BrowserLocalFolderAllSong newBrowserLocalFolder = new BrowserLocalFolderAllSong();
                Bundle args = new Bundle();
                args.putString("titlename",  name);
                args.putString("where", where);
                args.putStringArray("whereArgs", whereVal);
                newBrowserLocalFolder.setArguments(args);
                
                ((BaseContainerFragment) getParentFragment()).replaceFragment(newBrowserLocalFolder, true);
            }
            // Closed on every path, including when no row was found.
            if (musicCusor != null) {
                musicCusor.close();
            }

        }
    };

    /**
     * Adapter for the album rows with an alphabet section index for fast scrolling and a text
     * filter on album name. shownItems is what is displayed and arraylist is a copy of the full
     * list taken at construction.
     */
    private class BrowserLocalServerArtistAlbumAdapter extends BaseAdapter implements SectionIndexer {
        class FolderHolder {
            TextView  txt_title  = null;
            TextView  txt_detail = null;
            ImageView img_icon = null;
            Button button_info = null;
        }
        
        private Context mContext = null;
        private LayoutInflater mInflater = null;
        
        /**
         * Section 0 is "#" for albums starting with a digit, and sections 1 to 26 are the letters
         * A to Z.
         */
        private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        /**
         * Same list object passed in by the fragment (mItems), not a copy.
         */
        private List<ContentItem> shownItems = null;
        /**
         * Unfiltered snapshot used to restore the list after filtering and to map filtered
         * positions back to cursor indexes.
         */
        private ArrayList<ContentItem> arraylist = null;
        
        public BrowserLocalServerArtistAlbumAdapter(Context ctx, ArrayList<ContentItem> shownItems) {
            mContext = ctx;
            
            this.shownItems = shownItems;
            this.arraylist = new ArrayList<ContentItem>();
            this.arraylist.addAll(shownItems);
            
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

        /**
         * Returns one single-character string per entry of mSections, 27 in all.
         */
        @Override
        public Object[] getSections() {
            String[] sections = new String[mSections.length()];
            for (int i = 0; i < mSections.length(); i++){
                sections[i] = String.valueOf(mSections.charAt(i));
            }
            return sections;
        }
        
        /**
         * Returns the first row whose album starts with the section's character. If there is none
         * it tries each earlier section in turn, and falls back to 0. For example, section 3 ("C")
         * with no C albums tries "B", then "A", then "#" before returning 0.
         */
        @Override
        public int getPositionForSection(int section) {
            for (int i = section; i >= 0; i--) {
                for (int k = 0; k < getCount(); k++) {
                    // The "#" section matches an album whose first character matches any of the
                    // digits 0 to 9.
                    if (i == 0) {
                        for (int j = 0; j <= 9; j++) {
                            if (StringMatcher.match(String.valueOf(getItem(k).getAlbum().charAt(0)), String.valueOf(j))) {
                                return k;
                            }
                        }
                    } else {
                        // Letter matching is left to StringMatcher.match on the album's first
                        // character.
                        if (StringMatcher.match(String.valueOf(getItem(k).getAlbum().charAt(0)), String.valueOf(mSections.charAt(i)))) {
                            return k;
                        }
                    }
                }
            }
            return 0;
        }

        /**
         * Converts a position in the possibly filtered list to the item's index in the unfiltered
         * list by comparing ids. If filtering leaves only the item stored at index 2, position 0
         * maps to 2. When several entries share an id, the first one wins.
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
            
            // Falls back to the given position when no id matches.
            return searchPos;
        }
        
        @Override
        public int getSectionForPosition(int position) {
            return position;
        }

        /**
         * Rows reuse views through the FolderHolder tag; the title and detail show the album name,
         * and the icon shows the album artwork loaded by album id.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public View getView(int position, View convertView, ViewGroup parent) {
            FolderHolder mHolder = null;
            
            ContentItem item = shownItems.get(position);
            
            // First use of a row view: inflate it and cache its child views in a holder on the
            // tag.
            if(convertView == null) {
                mHolder = new FolderHolder();
                convertView = mInflater.inflate(R.layout.list_default_title_default_info, null);
                mHolder.txt_title = (TextView) convertView.findViewById(R.id.text_default_title);
                mHolder.txt_detail = (TextView) convertView.findViewById(R.id.text_default_detail);
                mHolder.img_icon = (ImageView) convertView.findViewById(R.id.img_default_icon);
                mHolder.button_info = (Button) convertView.findViewById(R.id.button_default_info);
                convertView.setTag(mHolder);
            } else {
                // Reuses the cached holder when the recycled view carries one.
                if (convertView.getTag() instanceof FolderHolder) {
                    mHolder = (FolderHolder) convertView.getTag();
                } else {
                    convertView = mInflater.inflate(R.layout.list_default_title_default_info, null);
                    mHolder.txt_title = (TextView) convertView.findViewById(R.id.text_default_title);
                    mHolder.txt_detail = (TextView) convertView.findViewById(R.id.text_default_detail);
                    mHolder.img_icon = (ImageView) convertView.findViewById(R.id.img_default_icon);
                    mHolder.button_info = (Button) convertView.findViewById(R.id.button_default_info);
                    convertView.setTag(mHolder);
                }
            }
            
            mHolder.txt_title.setTypeface(MainActivity.SYSTEM_FONT);
            mHolder.txt_title.setText(item.getTitle());
            
            mHolder.txt_detail.setTypeface(MainActivity.SYSTEM_FONT);
            mHolder.txt_detail.setText(item.getAlbum());
            
            // albumArt holds the MediaStore album id as text, so it must parse as an int for the
            // artwork lookup.
            if(item.getAlbumArt() != null && item.getAlbumArt().length() != 0 ) {
                Uri uri =  LocalServer_Util.getArtworkQuick(Integer.parseInt(item.getAlbumArt()));
                // Picasso loads the artwork asynchronously at 150x150, showing the albums icon
                // while loading and on error.
                Picasso.with(mContext).load(uri).resize(150, 150).error(R.drawable.icons_albums).placeholder(R.drawable.icons_albums).into(mHolder.img_icon);
            } else {
                // Without an album id the artists icon is shown.
                mHolder.img_icon.setImageResource(R.drawable.icons_artists);
            }
            
            // A non-focusable button lets the ListView still receive row clicks, and the tag hands
            // the row's item to the click listener.
            mHolder.button_info.setFocusable(false);
            mHolder.button_info.setTag(item);
            mHolder.button_info.setOnClickListener(onInfoClickListener);
            return convertView;
        }

        /**
         * Posts the tapped row's item to the fragment's mUIHandler instead of opening the dialog
         * directly.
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
        
        /**
         * Case-insensitive substring match on the album name using the default locale; an empty
         * string restores every item from the unfiltered copy.
         */
        public void filter(String chartext) {
            chartext = chartext.toLowerCase(Locale.getDefault());
            // Clearing shownItems also clears the fragment's mItems, since they are the same list.
            shownItems.clear();
            if (chartext.length() == 0) {
                shownItems.addAll(arraylist);
            } else {
                for (ContentItem item : arraylist) {
                    if (item.getAlbum().toLowerCase(Locale.getDefault()).contains(chartext)) {
                        shownItems.add(item);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }
    
    /**
     * Builds a non-cancelable dialog with an add-to-favorites button and a cancel button for the
     * given item.
     */
    public void showSelectMenu(final ContentItem cellPosition) {       
        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        final AlertDialog AD = ADB.create();

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.alert_play_addto_favorite, null);
        
        Button buttonFavorite  = (Button)customView.findViewById(R.id.btn_alert_play);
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
                
                // The bookmark records the item's id ("<serverid>/<album>"), its title and its
                // server name, with a fixed "Local" udn and sort option 0.
                PlaylistDBInfo bookmark = new PlaylistDBInfo();
                
                bookmark.objectId = cellPosition.getId();
                bookmark.objectName = cellPosition.getTitle(); 
                bookmark.objectServerName = cellPosition.getServerName();
                bookmark.objectUdn = "Local";
                bookmark.sortOption = 0;

                DLog.d(TAG, "ObjectServerName : " + bookmark.objectServerName);

                // add favorite with info
                if(MainActivity.dbBookmark.createBookMark(bookmark) == true){
                    // The toast appears only when createBookMark reports success; the playlist
                    // refresh below is sent either way.
                    UIEvent.setToastView(getActivity(), getString(R.string.vtuner_added));
                }
    
                // refresh by trigger
                PlaylistMainViewController.mMainHandler.sendEmptyMessage(PlaylistMainViewController.PAGE_PLAYLIST_BOOKMARK_REFRESH);

                AD.dismiss();
            }
        });

        // setContentView comes after show() so the custom layout replaces the content the
        // AlertDialog installs when it is first shown.
        AD.show();
        AD.setContentView(customView);
        AD.setCanceledOnTouchOutside(false);
        AD.setCancelable(false);
    }
    
    /**
     * Stops a running loader before asking MainActivity to go back, so no more rows are posted
     * after leaving.
     */
    private View.OnClickListener onNaviLeftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            
            if (asyncArtistAlbumAsync != null && asyncArtistAlbumAsync.getStatus() == AsyncTask.Status.RUNNING) {
                asyncArtistAlbumAsync.cancel(true);
            }
            
            MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
        }
    };
    
    /**
     * Stores the selection for later row clicks and starts the background load.
     */
    private void showList(String _titlename, String _where, String[] _whereVal) {
        where = _where;
        whereVal = _whereVal;
        
        asyncArtistAlbumAsync = new ArtistAlbumTask();

        // On API 11 and later, THREAD_POOL_EXECUTOR lets the task run in parallel with other
        // AsyncTasks instead of waiting in the serial queue.
        if (Build.VERSION.SDK_INT >= 11) {  // honeycomb
            asyncArtistAlbumAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
        } else { 
            asyncArtistAlbumAsync.execute(true);
        }
    }
    
    /**
     * Reads the MediaStore rows off the main thread and publishes one ContentItem per row, tagged
     * with its position and the total row count.
     */
    private class ArtistAlbumTask extends AsyncTask<Boolean, AsyncTaskMessageUtil, Void> {
        /**
         * Set by onCancelled; checked in the row loop and before relaying progress.
         */
        private boolean asyncCancel = false;
        
        @Override
        protected void onPreExecute() {
            if(getActivity() == null) {

            }
        }

        @Override
        protected Void doInBackground(Boolean... params) {
            if(getActivity() == null) {

            }else{

                String[] proj = {
                        MediaStore.Audio.AudioColumns._ID, MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.ALBUM, MediaStore.Audio.AudioColumns.ALBUM_ID};

                Cursor musicCusor = mContext.getContentResolver().query(
                        android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        proj, where, whereVal, MediaStore.Audio.AudioColumns.ALBUM);

                // An empty or null cursor publishes nothing, so the handler never receives a final
                // row.
                if (musicCusor != null && musicCusor.moveToFirst()) {
                    int musicIDCol = musicCusor.getColumnIndex(MediaStore.Audio.AudioColumns._ID);
                    int albumIDCol = musicCusor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID);
                    int musicTitleCol = musicCusor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST);
                    int albumCol = musicCusor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM);
    
                    do {
                        // Closes the cursor before returning early so it is not left open.
                        if(asyncCancel) {
                            musicCusor.close();
                            return null;
                        }
                        
                        musicCusor.getString(musicIDCol);
                        String albumID = musicCusor.getString(albumIDCol);
                        musicCusor.getString(musicTitleCol);
                        String album = musicCusor.getString(albumCol);

                        ContentItem item = new ContentItem();
                        item.setLocalMode(1);
                        
                        item.setAlbum(album);
                        // The album id is kept as text in albumArt for getView's artwork lookup
                        // and parse.
                        item.setAlbumArt(albumID);
                        
                        // The album name doubles as the title shown in the row and saved in
                        // bookmarks.
                        item.setTitle(album); 
                        // The item id is built from the server id and album name, for example
                        // "srv/Abbey Road"; getSearchId and bookmarks use it.
                        item.setServerId(String.format("%s/%s", strId, item.getTitle()));
                        item.setId(item.getServerId());
                        item.setServerName(strServerName);
     
                        AsyncTaskMessageUtil msgUtil = new AsyncTaskMessageUtil();
                        msgUtil.setWhat(0);
                        // The position and row count let the handler detect the final row.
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
        
        /**
         * Runs on the main thread and repackages the published data as a Message for the
         * fragment's handler.
         */
        @Override
        protected void onProgressUpdate(AsyncTaskMessageUtil... values) {
            // Drops progress that arrives after cancellation; only the first value is forwarded,
            // since each publishProgress call passes one.
            if(values != null && !asyncCancel) {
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
        protected void onCancelled() {
            super.onCancelled();
            
            this.asyncCancel = true;
            
            // Marks loading as done so a later getProgress() call hides the overlay; the overlay
            // itself is not hidden here.
            bProgressDisable = true;
        }
    }
}
