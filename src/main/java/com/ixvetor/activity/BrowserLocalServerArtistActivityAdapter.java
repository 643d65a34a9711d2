/*
 * Backs an artist list of ContentItem rows by showing each item's title, with an A–Z fast-scroll
 * index and a text filter. The constructor keeps the caller's list as the live list and copies its
 * current contents into allItems. filter rebuilds the live list from that copy, and getSearchId
 * maps a filtered position back to an index in the copy. Section lookups read the first character
 * of each title, so every title needs at least one character. Because the live list is the
 * caller's own list object, filtering also changes the list the caller holds.
 */
package com.ixvetor.activity;

import android.annotation.TargetApi;
import android.content.Context;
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

/**
 * A simple adapter used for the local artists list view
 */
public class BrowserLocalServerArtistActivityAdapter extends BaseAdapter implements SectionIndexer {
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    /**
     * Section 0 is '#', which stands for titles that start with a digit, and sections 1 to 26 are
     * the letters A to Z.
     */
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * The list actually displayed; it is the same object passed to the constructor, not a copy.
     */
    private List<ContentItem> items = null;

    // Hold a reference to the various items
    class FolderHolder {
        TextView mTxtFolderName = null; // == item name
        TextView mTxtFolderId = null;
        ImageView mImgAlbumArt = null;
        ImageView mImgNextBar = null;
    }

    public BrowserLocalServerArtistActivityAdapter(Context ctx, ArrayList<ContentItem> items) {
        mContext = ctx;
        this.items = items;
        // allItems snapshots only the items present now; rows added to the caller's list later are
        // not in it, so filter and getSearchId only know rows present at construction.
        allItems = new ArrayList<ContentItem>();
        allItems.addAll(items);
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return items.size();
    }

    public ContentItem getItem(int position) {
        return items.get(position);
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

    public int getPositionForSection(int section) {
        // Searches from the requested section downward, so a letter with no matching titles falls
        // back to the nearest earlier letter that has one: asking for 'C' with no C titles returns
        // the first 'B' title. If nothing matches down to '#', position 0 is returned.
        for(int i=section; i>=0; i--){
            for(int j=0; j<getCount(); j++){
                // Section 0 has no single character, so each digit from 0 to 9 is tried against
                // the title's first character.
                if(i == 0){
                    // For numeric section
                    for(int k=0; k<=9; k++){
                        if(StringMatcher.match(String.valueOf(getItem(j).getTitle().charAt(0)), String.valueOf(k)))
                            return j;
                    }
                } else {
                    if(StringMatcher.match(String.valueOf(getItem(j).getTitle().charAt(0)), String.valueOf(mSections.charAt(i))))
                        return j;
                }
            }
        }
        return 0;
    }

    // Maps a position in the (filtered) list to the position of the same item in allItems
    public int getSearchId(int searchPos) {
        // Items are compared by id, not by reference; if no id matches, the filtered position
        // itself is returned.
        ContentItem contentItem = items.get(searchPos);
        int i = 0;
        for (ContentItem citems : allItems) {
            if(citems.getId().equals(contentItem.getId())) {
                return i;
            }
            i++;
        }
        return searchPos;
    }

    public int getSectionForPosition(int position) {
        // indexOf gives -1 for a first character outside '#A-Z', such as a digit, and '#' itself
        // is 0, so both land in section 0. For example 'beatles' upper-cases to 'B', giving
        // section 2.
        int section = mSections.indexOf(Character.toUpperCase(getItem(position).getTitle().charAt(0)));
        return section > 0 ? section : 0;
    }

    @TargetApi(11)
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderHolder mHolder;
        ContentItem item = items.get(position);

        // A recycled row is reused only when its tag is a FolderHolder; any other recycled view is
        // replaced by a fresh inflation.
        if (convertView == null) {
            mHolder = new FolderHolder();
            convertView = mInflater.inflate(R.layout.amcnt_folder_one, null);
            mHolder.mImgAlbumArt = (ImageView)convertView.findViewById(R.id.img_server);
            mHolder.mImgNextBar = (ImageView)convertView.findViewById(R.id.img_next);
            mHolder.mTxtFolderName = (TextView)convertView.findViewById(R.id.playlist_item_title_txt);
            convertView.setTag(mHolder);
        } else {
            if(convertView.getTag() instanceof FolderHolder) {
                mHolder = (FolderHolder)convertView.getTag();
            } else {
                mHolder = new FolderHolder();
                convertView = mInflater.inflate(R.layout.amcnt_folder_one, null);
                mHolder.mImgAlbumArt = (ImageView)convertView.findViewById(R.id.img_server);
                mHolder.mImgNextBar = (ImageView)convertView.findViewById(R.id.img_next);
                mHolder.mTxtFolderName = (TextView)convertView.findViewById(R.id.playlist_item_title_txt);
                convertView.setTag(mHolder);
            }
        }

        // Set the folder/item name
        mHolder.mTxtFolderName.setTypeface(MainActivity.SYSTEM_FONT);
        mHolder.mTxtFolderName.setText(item.getTitle());
        mHolder.mImgAlbumArt.setVisibility(View.VISIBLE);
        mHolder.mImgAlbumArt.setImageResource(R.drawable.icons_artists);
        mHolder.mImgNextBar.setImageResource(R.drawable.listview_brnext_on);

        return convertView;
    }

    private ArrayList<ContentItem> allItems;
    public void filter(String chartext) {
        // Matching is a case-insensitive substring test under the default locale: the query 'BEA'
        // becomes 'bea' and keeps a title 'The Beatles'.
        chartext = chartext.toLowerCase(Locale.getDefault());
        items.clear();

        // An empty query restores every item from allItems.
        if (chartext.length() == 0 ) {
            items.addAll(allItems);
        } else {
            for(ContentItem wp : allItems) {
                if (wp.getTitle().toLowerCase(Locale.getDefault()).contains(chartext))
                    items.add(wp);
            }
        }
        // Makes the list view redraw with the rebuilt contents.
        notifyDataSetChanged();
    }
}
