/*
 * Backs a list of ContentItem rows that mixes folder entries and song entries, and getView draws
 * each kind with its own layout and view holder. The adapter keeps two lists. mItems is the
 * caller's list itself and is what the list shows. mOriginalItems is a separate copy made once in
 * the constructor, and filter rebuilds mItems from it. Fast-scroll sections come from a fixed '#'
 * plus A to Z string. While BrowserLocalServerGenresAllSongActivity.bAddMode is set, song rows
 * turn their remove button into a selection check box, with the checked state read from the
 * SelectedItemDataManagerBrowserActivity singleton.
 */
package com.ixvetor.activity;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.torvovan.ContentItem;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.SelectedItemDataManagerBrowserActivity;
import com.ixvetor.util.StringMatcher;
import com.squareup.picasso.Picasso;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BrowserLocalServerGenresAllSongActivityAdapter extends BaseAdapter implements SectionIndexer {
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    /**
     * Section labels, one per character: index 0 ('#') stands for titles starting with a digit,
     * and indexes 1 to 26 are the letters used by getPositionForSection.
     */
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private List<ContentItem> mItems = null;

    /**
     * Unfiltered snapshot taken at construction; filter always reads from this copy, so later
     * changes made to the caller's list by other code do not appear here.
     */
    private ArrayList<ContentItem> mOriginalItems;

    /**
     * Base content URI for album art; song rows append the numeric album id from
     * ContentItem.getAlbumArt to it.
     */
    private final static Uri sArtworkUri = Uri
            .parse("content://media/external/audio/albumart");

    public BrowserLocalServerGenresAllSongActivityAdapter(Context ctx, ArrayList<ContentItem> entries) {
        mContext = ctx;
        // mItems is the passed list itself, not a copy, so filter's clear and add calls change the
        // caller's list too.
        mItems = entries;
        mOriginalItems =  new ArrayList<ContentItem>();
        mOriginalItems.addAll(entries);
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return mItems.size();
    }

    public ContentItem getItem(int position) {
        return mItems.get(position);
    }

    public long getItemId(int position) {
        // Ids are just row positions, so a row's id shifts when filter drops rows before it.
        return position;
    }

    // for section indexer
    public Object[] getSections() {
        // Builds a fresh array of 27 one-character strings in mSections order, e.g. {"#", "A",
        // "B", ...}.
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++) {
            sections[i] = String.valueOf(mSections.charAt(i));
        }
        return sections;
    }

    /**
     * Scans sections from the requested one back toward 0 and returns the first row whose title's
     * first character StringMatcher.match accepts for that section; section 0 tests the digits 0
     * to 9 instead of '#'. For example, section 3 ('C') with no C titles falls back to 'B', then
     * 'A', then digits, and returns 0 if nothing matches. Rows are searched in mItems order, so
     * after filter the result points into the filtered rows.
     */
    public int getPositionForSection(int section) {
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                if (i == 0 ) {
                    for (int k = 0; k <= 9; k++) {
                        if (StringMatcher.match(String.valueOf(getItem(j).getTitle().charAt(0)),String.valueOf(k) ) )
                            return j;
                    }
                } else {
                    if (StringMatcher.match(String.valueOf(getItem(j).getTitle().charAt(0)),String.valueOf(mSections.charAt(i)) )  )
                        return j;
                }
            }
        }
        return 0;
    }

    public int getSectionForPosition(int arg0) {
        // Returns section 0 for every position.
        return 0;
    }

    @TargetApi(11)
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Row kind comes from getItemClass: 100 is drawn as a folder, any other value as a song.
        ContentItem data = mItems.get(position);

        int iItemClass = data.getItemClass();

        // 100: folder entry
        if (iItemClass == 100) {
            FolderHolder mHolder = null;

            if (convertView == null) {
                mHolder = new FolderHolder();
                convertView = mInflater.inflate(R.layout.amcnt_folder, null);
                mHolder.mImgAlbumArt = (ImageView) convertView.findViewById(R.id.img_server);
                mHolder.mImgNextBar = (ImageView) convertView.findViewById(R.id.img_next);

                mHolder.mTxtFolderName = (TextView) convertView.findViewById(R.id.playlist_item_title_txt);
                mHolder.mTxtFolderId = (TextView) convertView.findViewById(R.id.playlist_item_singer_txt);

                // The holder is stored in the view's tag so a recycled view skips the findViewById
                // lookups.
                convertView.setTag(mHolder);
            } else {
                // A recycled view is reused only if its tag holds a FolderHolder; a view last used
                // for a song row has a different layout, so a fresh folder layout is inflated
                // instead.
                if (convertView.getTag() instanceof FolderHolder) {
                    mHolder = (FolderHolder) convertView.getTag();
                } else {
                    mHolder = new FolderHolder();
                    convertView = mInflater.inflate(R.layout.amcnt_folder, null);
                    mHolder.mImgAlbumArt = (ImageView) convertView.findViewById(R.id.img_server);
                    mHolder.mImgNextBar = (ImageView) convertView.findViewById(R.id.img_next);

                    mHolder.mTxtFolderName = (TextView) convertView.findViewById(R.id.playlist_item_title_txt);
                    mHolder.mTxtFolderId = (TextView) convertView.findViewById(R.id.playlist_item_singer_txt);

                    convertView.setTag(mHolder);
                }
            }

            mHolder.mTxtFolderName.setTypeface(MainActivity.SYSTEM_FONT);
            mHolder.mTxtFolderId.setTypeface(MainActivity.SYSTEM_FONT);

            // Folder names get a fixed light grey-blue, rgb(188, 196, 205); song rows keep the
            // layout's color.
            mHolder.mTxtFolderName.setTextColor(Color.rgb(188, 196, 205));

            mHolder.mTxtFolderName.setText(data.getFolderName());
            mHolder.mTxtFolderId.setText(data.getId());
            mHolder.mImgAlbumArt.setImageResource(R.drawable.icon_folder);
            mHolder.mImgNextBar.setImageResource(R.drawable.list_selector_next_img);

        } else {    // 파일
            FolderFileHolder mHolder = null;
            if (convertView == null) {
                mHolder = new FolderFileHolder();
                convertView = mInflater.inflate(R.layout.layout_drag_drop_list_item_queue, null);
                mHolder.mTxtTitle = (TextView) convertView.findViewById(R.id.song_title_textview);
                mHolder.mTxtArtist = (TextView) convertView.findViewById(R.id.song_artist_textview);
                mHolder.mImgAlbumArt = (ImageView) convertView.findViewById(R.id.song_albumart_imageview);
                mHolder.DelBtn = convertView.findViewById(R.id.click_remove);
                mHolder.DragBtn = convertView.findViewById(R.id.drag_handle);

                convertView.setTag(mHolder);
            } else {
                // Same check as for folders: a view tagged with a FolderHolder is discarded and a
                // song layout inflated.
                if (convertView.getTag() instanceof FolderFileHolder) {
                    mHolder = (FolderFileHolder) convertView.getTag();
                } else {
                    mHolder = new FolderFileHolder();
                    convertView = mInflater.inflate(R.layout.layout_drag_drop_list_item_queue, null);
                    mHolder.mTxtTitle = (TextView) convertView.findViewById(R.id.song_title_textview);
                    mHolder.mTxtArtist = (TextView) convertView.findViewById(R.id.song_artist_textview);
                    mHolder.mImgAlbumArt = (ImageView) convertView.findViewById(R.id.song_albumart_imageview);
                    mHolder.DelBtn = convertView.findViewById(R.id.click_remove);
                    mHolder.DragBtn = convertView.findViewById(R.id.drag_handle);

                    convertView.setTag(mHolder);
                }
            }

            mHolder.mTxtTitle.setTypeface(MainActivity.SYSTEM_FONT);
            mHolder.mTxtArtist.setTypeface(MainActivity.SYSTEM_FONT);

            mHolder.mTxtTitle.setText(data.getTitle());
            mHolder.mTxtArtist.setText(data.getArtist());

            // Both action views start hidden; the bAddMode branch below may show DelBtn again.
            mHolder.DelBtn.setVisibility(View.GONE);
            mHolder.DragBtn.setVisibility(View.GONE);

            if (data.getAlbumArt() != null && !data.getAlbumArt().equals("") ) {
                Uri sAlbumArtUri = ContentUris.withAppendedId(sArtworkUri, Long.parseLong(data.getAlbumArt()));

                // Picasso loads asynchronously, showing queue_icon_music while loading and if the
                // load fails.
                Picasso.with(mContext).load(sAlbumArtUri)
                        .error(R.drawable.queue_icon_music).placeholder(R.drawable.queue_icon_music).into(mHolder.mImgAlbumArt);
            } else {
                mHolder.mImgAlbumArt.setImageResource(R.drawable.queue_icon_music);
            }

            convertView.setBackgroundResource(R.drawable.normal_cell_bg_trans);

            // Add to Queue, Add to Playlist일 때에만 MyMusic Browser의 Action 버튼 표시
            if( BrowserLocalServerGenresAllSongActivity.bAddMode) {
                mHolder.DelBtn.setBackgroundResource(R.drawable.icon_check_list_off);
                mHolder.DelBtn.setVisibility(View.VISIBLE);
                mHolder.DragBtn.setVisibility(View.GONE);

                final SelectedItemDataManagerBrowserActivity selectedManagerData = SelectedItemDataManagerBrowserActivity.getInstance();

                // The selected state is looked up by this row's adapter position, which is a
                // position in the possibly filtered mItems.
                if(selectedManagerData.isEmpty() == false ) {

                    if(selectedManagerData.valueAt(position) == true ) {
                        mHolder.DelBtn.setBackgroundResource(R.drawable.icon_check_list);
                    }
                }
            } else {    // 일반 List형태로 Action Button 모두 숨김
                // Outside add mode the action views stay hidden and the background is set again,
                // matching the reset above.
                mHolder.DelBtn.setVisibility(View.GONE);
                mHolder.DragBtn.setVisibility(View.GONE);
                convertView.setBackgroundResource(R.drawable.normal_cell_bg_trans);
            }
        }

        return convertView;
    }

    // Filter items by title
    public void filter(String charText) {
        // Matching is a case-insensitive substring test on titles in the default locale, so "lo"
        // keeps both "Hello" and "Lonely"; an empty query restores every original item.
        charText = charText.toLowerCase(Locale.getDefault());
        mItems.clear();

        if (charText.length() == 0) {
            mItems.addAll(mOriginalItems);
        } else {
            for (ContentItem wp : mOriginalItems) {
                if (wp.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
                    mItems.add(wp);
                }
            }
        }
        // Makes the attached list redraw from the rebuilt mItems.
        notifyDataSetChanged();
    }

    /**
     * Decodes album art off the UI thread from the MediaStore album-art URI and sets it on a
     * FolderFileHolder's image view. It compares mHolder.albumId with the id it was created for
     * before decoding and again after. If they differ, it skips the work and calls cancel.
     */
    class ThumbnailTask extends AsyncTask<Context, Integer, Bitmap> {

        private long mAlbumId;
        private FolderFileHolder mHolder;

        public ThumbnailTask(long albumId, FolderFileHolder holder) {
            mAlbumId = albumId;
            mHolder = holder;
        }

        protected Bitmap doInBackground(Context... context) {
            Bitmap bmThumbnail = null;

            if (mHolder.albumId == mAlbumId) {
                Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                Uri sAlbumArtUri = ContentUris.withAppendedId(sArtworkUri, mAlbumId);
                try {
                    // A missing art file raises FileNotFoundException, which is caught so the task
                    // returns null.
                    ParcelFileDescriptor pfd = context[0].getContentResolver().openFileDescriptor(sAlbumArtUri, "r");
                    bmThumbnail = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, null);
                } catch (FileNotFoundException e) {

                }
            } else {
                cancel(isCancelled());
            }

            return bmThumbnail;
        }

        /**
         * Runs on the UI thread; a null result leaves the image the view already shows.
         */
        protected void onPostExecute(Bitmap result) {
            if (mHolder.albumId == mAlbumId) {
                if (result != null) {
                    mHolder.mImgAlbumArt.setImageBitmap(result);
                }
            } else {
                cancel(isCancelled());
            }
        }
    }

    /**
     * Holder for song rows. DelBtn and DragBtn are plain Views because they are only shown, hidden
     * or given backgrounds, and albumId is the value ThumbnailTask compares against.
     */
    class FolderFileHolder {

        View DelBtn;
        View DragBtn;
        TextView mTxtTitle = null;
        TextView mTxtArtist = null;
        ImageView mImgAlbumArt = null;

        public long albumId;
    }

    /**
     * Holder for folder rows built from the amcnt_folder layout.
     */
    class FolderHolder {
        TextView mTxtFolderName = null;
        TextView mTxtFolderId = null;
        ImageView mImgAlbumArt = null;
        ImageView mImgNextBar = null;
    }
}
