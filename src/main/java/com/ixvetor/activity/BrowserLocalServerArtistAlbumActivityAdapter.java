/*
 * Backs a list of ContentItem rows shown by album name, with album artwork, an A–Z fast-scroll
 * index and a text filter. The live list is the caller's own list, while allItems is a copy of its
 * contents taken at construction. filter rebuilds the live list from that copy, and getSearchId
 * maps a filtered position back to an index in the copy. Section lookups and filtering read each
 * item's album name. Artwork is loaded from the album id kept in the item's album art field.
 */
package com.ixvetor.activity;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Simple adapter used for the local albums list view
 */
public class BrowserLocalServerArtistAlbumActivityAdapter extends BaseAdapter implements SectionIndexer {
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private List<ContentItem> items = null;

    public BrowserLocalServerArtistAlbumActivityAdapter(Context ctx, ArrayList<ContentItem> items) {
        mContext = ctx;
        this.items = items;
        // Only rows present now enter allItems; the activity builds a new adapter after the last
        // row arrives, so that this copy is complete.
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
        // Falls back from the requested section to earlier ones until some album name matches, and
        // returns 0 if none does; section 0 tests the digits 0 to 9.
        for(int i=section; i>=0; i--){
            for(int j=0; j<getCount(); j++){
                if(i == 0){
                    // For numeric section
                    for(int k=0; k<=9; k++){
                        if(StringMatcher.match(String.valueOf(getItem(j).getAlbum().charAt(0)), String.valueOf(k)))
                            return j;
                    }
                } else {
                    if(StringMatcher.match(String.valueOf(getItem(j).getAlbum().charAt(0)), String.valueOf(mSections.charAt(i))))
                        return j;
                }
            }
        }
        return 0;
    }

    // Maps a position in the (filtered) list to the position of the same item in allItems
    public int getSearchId(int searchPos) {
        // Matches by id; if the item is not in allItems, the given position is returned unchanged.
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
        // An album name starting with a character outside '#A-Z', such as a digit, gives -1 and so
        // section 0, while 'abbey road' gives 'A', which is section 1.
        int section = mSections.indexOf(Character.toUpperCase(getItem(position).getAlbum().charAt(0)));
        return section > 0 ? section : 0;
    }

    @TargetApi(11)
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderHolder mHolder;
        ContentItem item = items.get(position);

        if (convertView == null) {
            mHolder = new FolderHolder();
            convertView = mInflater.inflate(R.layout.amcnt_folder_one, null);
            mHolder.mImgAlbumArt = (ImageView)convertView.findViewById(R.id.img_server);
            mHolder.mImgNextBar = (ImageView)convertView.findViewById(R.id.img_next);
            mHolder.mTxtFolderName = (TextView)convertView.findViewById(R.id.playlist_item_title_txt);
            convertView.setTag(mHolder);
        } else {
            // A recycled row without a FolderHolder tag is discarded, and a new one is inflated.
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
        mHolder.mTxtFolderName.setText(item.getAlbum());
        mHolder.mImgAlbumArt.setVisibility(View.VISIBLE);

        // 앨범에 앨범 아트가 있을 경우 갤러리에서 앨범 아트 가져옴
        if(item.getAlbumArt() != null && !item.getAlbumArt().equals(""))
        {
            // The album art field holds an album id, which must parse as a number for
            // Long.parseLong. The id is appended to the albumart content URI, and the music icon
            // shows while the image loads and if loading fails.
            Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
            Uri uri = ContentUris.withAppendedId(sArtworkUri, Long.parseLong(item.getAlbumArt()));

            Picasso.with(mContext)
                    .load(uri)
                    .error(R.drawable.queue_icon_music)
                    .placeholder(R.drawable.queue_icon_music)
                    .into(mHolder.mImgAlbumArt);
        }
        else
        {
            // Rows without an album id show the music icon directly.
            mHolder.mImgAlbumArt.setImageResource(R.drawable.queue_icon_music);
        }

        mHolder.mImgNextBar.setImageResource(R.drawable.listview_brnext_on);

        return convertView;
    }

    class FolderHolder {
        TextView mTxtFolderName = null; // == item name
        TextView mTxtFolderId = null;
        ImageView mImgAlbumArt = null;
        ImageView mImgNextBar = null;
    }

    private ArrayList<ContentItem> allItems;
    public void filter(String chartext) {
        // Case-insensitive substring match on the album name: 'ROAD' keeps 'Abbey Road', and an
        // empty query restores all items.
        chartext = chartext.toLowerCase(Locale.getDefault());
        items.clear();

        if (chartext.length() == 0 ) {
            items.addAll(allItems);
        } else {
            for(ContentItem wp : allItems) {
                if (wp.getAlbum().toLowerCase(Locale.getDefault()).contains(chartext))
                    items.add(wp);
            }
        }
        // Redraws the list with the filtered contents.
        notifyDataSetChanged();
    }
}
