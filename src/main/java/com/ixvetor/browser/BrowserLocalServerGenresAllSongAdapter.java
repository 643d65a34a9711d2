/*
 * Lists the contents of a genre, mixing folder rows and song rows, with the same first-letter
 * indexing and title filter as the genre list. The constructor keeps the caller's list as the
 * displayed list and snapshots it, and filter rebuilds the displayed list from the snapshot.
 * getView picks a folder layout or a song layout per item. While the static add-mode flag of
 * BrowserLocalServerGenresAllSong is on, song rows show a checkbox whose state comes from the
 * SelectedItemDataManagerBrowser singleton, looked up by displayed position.
 */
package com.ixvetor.browser;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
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
import com.ixvetor.SelectedItemDataManagerBrowser;
import com.ixvetor.util.StringMatcher;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BrowserLocalServerGenresAllSongAdapter extends BaseAdapter implements SectionIndexer {

    private Context mContext = null;
    private LayoutInflater mInflater = null;

    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * The caller's own list: filter clears and refills it in place, so the caller's list changes
     * too.
     */
    private List<ContentItem> contentItems = null;
    /**
     * Snapshot taken at construction that filter draws from.
     */
    private ArrayList<ContentItem> arraylist;

    /**
     * Base URI of the media store's album-art table; getView appends a numeric album id to it.
     */
    private static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");

    public BrowserLocalServerGenresAllSongAdapter(Context c, ArrayList<ContentItem> objects) {
        super();

        this.mContext = c;
        this.contentItems = objects;
        this.arraylist = new ArrayList<ContentItem>();
        this.arraylist.addAll(objects);

        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.contentItems.size();
    }

    @Override
    public ContentItem getItem(int position) {
        return this.contentItems.get(position);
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

    @Override
    public int getPositionForSection(int section) {
        String tmpString;
        // Steps back from the requested section toward '#' and returns the first position whose
        // title starts with that label, by StringMatcher.match; section 0 accepts any leading
        // digit. For example, section 2 ('B') with no B titles but an A title at position 0
        // returns 0. 0 is also the fallback when nothing matches.
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                if (i == 0) {
                    for (int k = 0; k <= 9; k++) {
                        tmpString = String.valueOf(getItem(j).getTitle().charAt(0));
                        if (StringMatcher.match(tmpString, String.valueOf(k)))
                            return j;
                    }
                } else {
                    tmpString = String.valueOf(getItem(j).getTitle().charAt(0));
                    if (StringMatcher.match(tmpString, String.valueOf(mSections.charAt(i))))
                        return j;
                }
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0, the '#' label, whatever its title.
        return 0;

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FolderHolder mHolder = null;
        FolderFileHolder mHolderFIle = null;

        ContentItem item = this.contentItems.get(position);

        // item class 100 marks a folder entry
        if(item.getItemClass() == 100) {

            // With no recycled view, a folder row is inflated and its child views are cached in a
            // FolderHolder tag.
            if(convertView == null){
                mHolder = new FolderHolder();
                convertView = mInflater.inflate(R.layout.amcnt_folder, null);

                mHolder.mImgAlbumArt = (ImageView)convertView.findViewById(R.id.img_server);
                mHolder.mImgNextBar = (ImageView)convertView.findViewById(R.id.img_next);

                mHolder.mTxtFolderName = (TextView)convertView.findViewById(R.id.playlist_item_title_txt);
                mHolder.mTxtFolderId = (TextView)convertView.findViewById(R.id.playlist_item_singer_txt);

                convertView.setTag(mHolder);
            }else{
                // The adapter reports a single view type, so a recycled view can come from either
                // layout. The instanceof check on the tag decides whether it can be reused or a
                // fresh row must be inflated.
                if(convertView.getTag() instanceof FolderHolder) {
                    mHolder = (FolderHolder) convertView.getTag();
                }else{
                    mHolder = new FolderHolder();

                    convertView = mInflater.inflate(R.layout.amcnt_folder, null);

                    mHolder.mImgAlbumArt = (ImageView)convertView.findViewById(R.id.img_server);
                    mHolder.mImgNextBar = (ImageView)convertView.findViewById(R.id.img_next);

                    mHolder.mTxtFolderName = (TextView)convertView.findViewById(R.id.playlist_item_title_txt);
                    mHolder.mTxtFolderId = (TextView)convertView.findViewById(R.id.playlist_item_singer_txt);

                    convertView.setTag(mHolder);
                }
            }


            mHolder.mTxtFolderName.setTypeface(MainActivity.SYSTEM_FONT);
            mHolder.mTxtFolderId.setTypeface(MainActivity.SYSTEM_FONT);

            mHolder.mTxtFolderName.setTextColor(Color.rgb(188, 196, 205));
            mHolder.mTxtFolderName.setText(item.getFolderName());
            mHolder.mTxtFolderId.setText(item.getId());

            mHolder.mImgAlbumArt.setImageResource(R.drawable.icon_folder);
            mHolder.mImgNextBar.setImageResource(R.drawable.list_selector_next_img);

        } else {

            if(convertView == null){
                mHolderFIle = new FolderFileHolder();
                convertView = mInflater.inflate(R.layout.layout_drag_drop_list_item_queue, null);

                mHolderFIle.mTxtTitle = (TextView)convertView.findViewById(R.id.song_title_textview);
                mHolderFIle.mTxtArtist = (TextView)convertView.findViewById(R.id.song_artist_textview);

                mHolderFIle.mImgAlbumArt = (ImageView)convertView.findViewById(R.id.song_albumart_imageview);

                mHolderFIle.DelBtn = convertView.findViewById(R.id.click_remove);
                mHolderFIle.DragBtn = convertView.findViewById(R.id.drag_handle);

                convertView.setTag(mHolderFIle);
            }else{
                // A recycled folder row carries a FolderHolder tag, so it is replaced by a freshly
                // inflated song row.
                if(convertView.getTag() instanceof FolderFileHolder) {
                    mHolderFIle = (FolderFileHolder) convertView.getTag();
                }else{
                    mHolderFIle = new FolderFileHolder();

                    convertView = mInflater.inflate(R.layout.layout_drag_drop_list_item_queue, null);

                    mHolderFIle.mTxtTitle = (TextView)convertView.findViewById(R.id.song_title_textview);
                    mHolderFIle.mTxtArtist = (TextView)convertView.findViewById(R.id.song_artist_textview);

                    mHolderFIle.mImgAlbumArt = (ImageView)convertView.findViewById(R.id.song_albumart_imageview);

                    mHolderFIle.DelBtn = convertView.findViewById(R.id.click_remove);
                    mHolderFIle.DragBtn = convertView.findViewById(R.id.drag_handle);

                    convertView.setTag(mHolderFIle);
                }
            }

            mHolderFIle.mTxtTitle.setTypeface(MainActivity.SYSTEM_FONT);
            mHolderFIle.mTxtArtist.setTypeface(MainActivity.SYSTEM_FONT);

            mHolderFIle.mTxtTitle.setText(item.getTitle());
            mHolderFIle.mTxtArtist.setText(item.getArtist());

            // The remove and drag views from the queue layout start hidden; the add-mode branch
            // below may show the remove view as a checkbox.
            mHolderFIle.DelBtn.setVisibility(View.GONE);
            mHolderFIle.DragBtn.setVisibility(View.GONE);

            // A non-empty album-art value is parsed as a long and appended to the album-art URI,
            // so it must be a decimal number; for example, "42" becomes that URI with /42
            // appended. Picasso shows the default music icon while loading and if loading fails. A
            // null or empty value uses the icon directly.
            if (item.getAlbumArt() != null && !item.getAlbumArt().equals("")) {
                Uri uri = ContentUris.withAppendedId(sArtworkUri, Long.parseLong(item.getAlbumArt()));
                Picasso.with(mContext).load(uri)
                        .error(R.drawable.queue_icon_music)
                        .placeholder(R.drawable.queue_icon_music).into(mHolderFIle.mImgAlbumArt);
            } else {
                mHolderFIle.mImgAlbumArt.setImageResource(R.drawable.queue_icon_music);
            }

            // The background is reset on every bind so a recycled row does not keep an earlier
            // background.
            convertView.setBackgroundResource(R.drawable.normal_cell_bg_trans);

            // Add mode turns the remove view into a checkbox, unchecked by default. It is drawn
            // checked only when the selection manager holds entries and valueAt reports true for
            // this displayed position, so selections follow positions, not items.
            if (BrowserLocalServerGenresAllSong.bAddMode){

                mHolderFIle.DelBtn.setBackgroundResource(R.drawable.icon_check_list_off);

                mHolderFIle.DelBtn.setVisibility(View.VISIBLE);
                mHolderFIle.DragBtn.setVisibility(View.GONE);

                SelectedItemDataManagerBrowser manager = SelectedItemDataManagerBrowser.getInstance();
                if(!manager.isEmpty()) {
                    if(manager.valueAt(position))
                        mHolderFIle.DelBtn.setBackgroundResource(R.drawable.icon_check_list);
                }

            } else {
                mHolderFIle.DelBtn.setVisibility(View.GONE);
                mHolderFIle.DragBtn.setVisibility(View.GONE);

                convertView.setBackgroundResource(R.drawable.normal_cell_bg_trans);
            }
        }

        return convertView;
    }

    /**
     * View holder for folder rows, stored as the row's tag.
     */
    class FolderHolder{
        TextView mTxtFolderName = null;
        TextView mTxtFolderId = null;

        ImageView mImgAlbumArt = null;
        ImageView mImgNextBar = null;
    }

    /**
     * View holder for song rows, stored as the row's tag.
     */
    class FolderFileHolder{
        TextView mTxtTitle = null;
        TextView mTxtArtist = null;

        ImageView mImgAlbumArt = null;

        View DelBtn;
        View DragBtn;

        public long albumId;
    }

    /**
     * Keeps, in snapshot order, each item whose title contains the query, both lower-cased in the
     * default locale; an empty query restores everything. Folder rows are matched by title too,
     * not by the folder name they display.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        contentItems.clear();
        if (charText.length() == 0) {
            contentItems.addAll(arraylist);
        } else {
            for (ContentItem wp : arraylist) {
                if (wp.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
                    contentItems.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }

}
