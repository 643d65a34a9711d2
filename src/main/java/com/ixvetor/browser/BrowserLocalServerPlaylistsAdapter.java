/*
 * Lists playlists with a fixed playlist icon, first-letter indexing for fast scrolling, and a
 * title filter. The caller's list is kept as the displayed list and a snapshot is copied at
 * construction. filter rebuilds the displayed list from the snapshot, and getSearchId maps a
 * filtered position back into it by title.
 */
package com.ixvetor.browser;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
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
import com.ixvetor.util.StringMatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BrowserLocalServerPlaylistsAdapter extends BaseAdapter implements SectionIndexer {

    private Context mContext = null;
    private LayoutInflater mInflater = null;

    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * The caller's own list: filter clears and refills it in place.
     */
    private List<ContentItem> contentItems = null;
    /**
     * Snapshot taken at construction that filter draws from.
     */
    private ArrayList<ContentItem> arraylist;

    public BrowserLocalServerPlaylistsAdapter(Context c, ArrayList<ContentItem> objects) {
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
        // Ids are positions, so they change meaning after each filter.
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
        // digit. Titles must be non-empty for charAt(0), and 0 is returned when nothing matches.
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

    /**
     * Finds the item's index in the unfiltered snapshot by title. For example, if a filter leaves
     * only the fifth snapshot item, getSearchId(0) returns 4. With duplicate titles the first
     * snapshot match wins, and sPos comes back when none matches.
     */
    public int getSearchId(int sPos){
        ContentItem selectedContentItem = this.contentItems.get(sPos);
        int nCnt = 0;

        for(ContentItem sItem : arraylist){
            if(sItem.getTitle().equals(selectedContentItem.getTitle())){
                return nCnt;
            }
            nCnt += 1;
        }

        return sPos;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Digits go to section 0, '#'. Letters map to their label index, so 'rock' gives 'R', 18;
        // any other character is not found and also gives 0.
        char first = Character.toUpperCase(getItem(position).getTitle().charAt(0));
        if (Character.isDigit(first)) {
            return 0;
        }
        int section = mSections.indexOf(first);
        return section < 0 ? 0 : section;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FolderHolder mHolder = null;

        ContentItem item = this.contentItems.get(position);

        if(convertView == null){
            mHolder = new FolderHolder();
            convertView = mInflater.inflate(R.layout.amcnt_folder, null);

            mHolder.mImgAlbumArt = (ImageView)convertView.findViewById(R.id.img_server);
            mHolder.mImgNextBar = (ImageView)convertView.findViewById(R.id.img_next);

            mHolder.mTxtFolderName = (TextView)convertView.findViewById(R.id.playlist_item_title_txt);
            mHolder.mTxtFolderId = (TextView)convertView.findViewById(R.id.playlist_item_singer_txt);

            convertView.setTag(mHolder);
        }else{
            // A recycled view tagged with anything else is replaced by a freshly inflated, tagged
            // row.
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
        mHolder.mTxtFolderName.setText(item.getTitle());
        // The second text line is hidden; only the title is shown.
        mHolder.mTxtFolderId.setVisibility(View.GONE);

        mHolder.mImgAlbumArt.setImageResource(R.drawable.icons_playlists);
        mHolder.mImgNextBar.setImageResource(R.drawable.list_selector_next_img);

        return convertView;
    }

    class FolderHolder{
        TextView mTxtFolderName = null;
        TextView mTxtFolderId = null;

        ImageView mImgAlbumArt = null;
        ImageView mImgNextBar = null;
    }

    /**
     * Keeps, in snapshot order, each item whose title contains the query, both lower-cased in the
     * default locale. An empty query restores the whole snapshot, then notifyDataSetChanged
     * redraws the list.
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
