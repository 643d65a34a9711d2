/*
 * Lists genre entries and indexes them by first letter for fast scrolling. The constructor keeps
 * the caller's list as the displayed list and copies it into a snapshot. filter rebuilds the
 * displayed list from that snapshot, and getSearchId maps a filtered position back into it. The
 * other methods read the displayed list, so positions shift after each filter.
 */
package com.ixvetor.browser;

import android.annotation.TargetApi;
import android.content.Context;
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

public class BrowserLocalServerGenresAdapter extends BaseAdapter implements SectionIndexer {

    private Context mContext = null;
    private LayoutInflater mInflater = null;

    /**
     * Index 0, '#', covers titles starting with a digit; indexes 1 to 26 are A to Z.
     */
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * The caller's own list, not a copy: filter clears and refills it, so the caller sees the
     * change.
     */
    private List<ContentItem> original = null;
    /**
     * Snapshot taken at construction that filter always draws from.
     */
    private ArrayList<ContentItem> arraylist;

    public BrowserLocalServerGenresAdapter(Context c, ArrayList<ContentItem> objects) {
        super();

        this.mContext = c;
        this.original = objects;
        this.arraylist = new ArrayList<>();
        this.arraylist.addAll(objects);

        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.original.size();
    }

    @Override
    public ContentItem getItem(int position) {

        if ( getCount() -1  >= position)
            return this.original.get(position);
        else
            return this.original.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so after filtering an id names a different item.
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
        // title's first character matches that label by StringMatcher.match. For example, section
        // 3 ('C') with no C titles but the first B title at position 5 returns 5. Titles must be
        // non-empty for charAt(0).
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                // For '#', a title matches if it starts with any digit 0 to 9.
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
     * Finds the same item, by id, in the unfiltered snapshot. For example, if a filter leaves only
     * the fifth snapshot item, getSearchId(0) returns 4. The first match wins, and sPos itself
     * comes back when none is found.
     */
    public int getSearchId(int sPos){
        ContentItem selectedContentItem = this.original.get(sPos);
        int nCnt = 0;

        for(ContentItem sItem : arraylist){
            if(sItem.getId().equals(selectedContentItem.getId())){
                return nCnt;
            }
            nCnt += 1;
        }

        return sPos;
    }

    @Override
    public int getSectionForPosition(int position) {
        String title = getItem(position).getTitle();
        // 'blues' upper-cases to 'B', index 2. A digit or any character outside the labels gives
        // -1, which is mapped to section 0.
        int section = mSections.indexOf(Character.toUpperCase(title.charAt(0)));
        return section < 0 ? 0 : section;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FolderHolder mHolder = null;

        ContentItem item = this.original.get(position);

        if(convertView == null){
            mHolder = new FolderHolder();
            convertView = mInflater.inflate(R.layout.amcnt_folder_one, null);

            mHolder.mImgAlbumArt = (ImageView)convertView.findViewById(R.id.img_server);
            mHolder.mImgNextBar = (ImageView)convertView.findViewById(R.id.img_next);

            mHolder.mTxtFolderName = (TextView)convertView.findViewById(R.id.playlist_item_title_txt);

            convertView.setTag(mHolder);
        }else{
            // A recycled view tagged with anything else cannot be reused, so a fresh row is
            // inflated and tagged.
            if(convertView.getTag() instanceof FolderHolder) {
                mHolder = (FolderHolder) convertView.getTag();
            }else{
                mHolder = new FolderHolder();

                convertView = mInflater.inflate(R.layout.amcnt_folder, null);

                mHolder.mImgAlbumArt = (ImageView)convertView.findViewById(R.id.img_server);
                mHolder.mImgNextBar = (ImageView)convertView.findViewById(R.id.img_next);

                mHolder.mTxtFolderName = (TextView)convertView.findViewById(R.id.playlist_item_title_txt);

                convertView.setTag(mHolder);
            }
        }


        // Every field is set on each call so a recycled row drops the previous item's values.
        mHolder.mTxtFolderName.setTypeface(MainActivity.SYSTEM_FONT);
        mHolder.mTxtFolderName.setText(item.getTitle());

        mHolder.mImgAlbumArt.setImageResource(R.drawable.icons_genres);
        mHolder.mImgAlbumArt.setVisibility(View.VISIBLE);

        mHolder.mImgNextBar.setImageResource(R.drawable.listview_brnext_on);

        return convertView;
    }

    class FolderHolder{
        TextView mTxtFolderName = null;
        TextView mTxtFolderId = null;

        ImageView mImgAlbumArt = null;
        ImageView mImgNextBar = null;
    }

    /**
     * Keeps, in snapshot order, each item whose title contains the query, comparing both
     * lower-cased in the default locale; an empty query restores the whole snapshot.
     * notifyDataSetChanged then redraws the list from the rebuilt displayed list.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        original.clear();
        if (charText.length() == 0) {
            original.addAll(arraylist);
        } else {
            for (ContentItem wp : arraylist) {
                if (wp.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
                    original.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }

}
