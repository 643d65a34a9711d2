/*
 * Backs a list of albums, each row showing the album name, its MediaStore album art and a forward
 * arrow. Rows read from items, the list the caller passed in. allItems is a copy made at
 * construction: filter rebuilds items from it, and getSearchId maps a filtered row back to its
 * index in it. The SectionIndexer methods sort each album into one of 27 sections by its first
 * character, with '#' for anything that is not a letter A to Z.
 */
package com.ixvetor.activity;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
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
import com.ixvetor.util.StringMatcher;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BrowserLocalServerAlbumActivityAdapter extends BaseAdapter
        implements SectionIndexer {
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    /**
     * Section 0 is '#' and sections 1 to 26 are the letters, so a section number is also an index
     * into this string.
     */
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private List<ContentItem> items = null;
    private final static Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");// 이미지 경로 uri파싱

    public BrowserLocalServerAlbumActivityAdapter(Context ctx, ArrayList<ContentItem> items) {
        this.mContext = ctx;
        // The list is kept by reference, so filter clears and refills the caller's own list, while
        // allItems below is a separate unfiltered copy.
        this.items = items;
        allItems = new ArrayList<ContentItem>();
        allItems.addAll(items);
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ContentItem getItem(int position) {
        return items.get(position);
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

    @Override
    public int getPositionForSection(int section) {
        // Walks back from the requested section to the nearest one with a match. For section 3
        // ('C') with no album starting with C, it tries 'B', then 'A', then the digit case, and
        // returns row 0 if none match.
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                // Section '#' looks only for albums whose first character matches a digit 0 to 9
                // according to StringMatcher.match.
                if (i == 0) {
                    for (int k = 0; k <= 9; k++) {
                        if (StringMatcher.match(String.valueOf(getItem(j)
                                        .getAlbum().charAt(0)), String.valueOf(k)))
                            return j;
                    }
                } else {
                    if (StringMatcher.match(
                            String.valueOf(getItem(j).getAlbum().charAt(0)),
                            String.valueOf(mSections.charAt(i))))
                        return j;
                }
            }
        }
        return 0;
    }

    /**
     * Finds the row at searchPos in allItems by id and returns searchPos if no id matches.
     * Example: allItems holds A, B, C and the filter left only C, so getSearchId(0) returns 2.
     */
    public int getSearchId(int searchPos) {
        ContentItem searchItem = items.get(searchPos);
        int nCnt = 0;
        int nId = searchPos;
        for (ContentItem item : allItems) {
            if (item.getId().equals(searchItem.getId())) {
                nId = nCnt;
                break;
            }
            nCnt++;
        }
        return nId;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Uppercasing maps 'beatles' to 'B', which is section 2; a first character not in
        // mSections gives -1, which is reported as section 0.
        char first = Character.toUpperCase(getItem(position).getAlbum().charAt(0));
        int section = mSections.indexOf(first);
        return section < 0 ? 0 : section;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderHolder mHolder = null;
        ContentItem item = items.get(position);

        // A recycled view is reused only when its tag is a FolderHolder; any other view is
        // replaced by a newly inflated row.
        if (convertView == null) {
            mHolder = new FolderHolder();
            convertView = mInflater.inflate(R.layout.amcnt_folder_one, null);
            mHolder.mImgAlbumArt = (ImageView) convertView.findViewById(R.id.img_server);
            mHolder.mImgNextBar = (ImageView) convertView.findViewById(R.id.img_next);
            mHolder.mTxtFolderName = (TextView) convertView.findViewById(R.id.playlist_item_title_txt);
            convertView.setTag(mHolder);
        } else if(convertView.getTag() instanceof  FolderHolder) {
            mHolder = (FolderHolder) convertView.getTag();
        } else {
            mHolder = new FolderHolder();
            convertView = mInflater.inflate(R.layout.amcnt_folder_one, null);
            mHolder.mImgAlbumArt = (ImageView) convertView.findViewById(R.id.img_server);
            mHolder.mImgNextBar = (ImageView) convertView.findViewById(R.id.img_next);
            mHolder.mTxtFolderName = (TextView) convertView.findViewById(R.id.playlist_item_title_txt);
            convertView.setTag(mHolder);
        }
        mHolder.mTxtFolderName.setTypeface(MainActivity.SYSTEM_FONT);
        mHolder.mTxtFolderName.setText(item.getAlbum());
        mHolder.mImgAlbumArt.setVisibility(View.VISIBLE);
        // A non-empty value must be numeric for Long.parseLong. For example, 42 loads
        // .../albumart/42, and the music icon is shown while loading and on error.
        if(item.getAlbumArt() != null && !item.getAlbumArt().equals("")) {
            Uri uri = ContentUris.withAppendedId(sArtworkUri, Long.parseLong(item.getAlbumArt()));
            Picasso.with(mContext).load(uri)
                    .error(R.drawable.queue_icon_music)
                    .placeholder(R.drawable.queue_icon_music)
                    .into(mHolder.mImgAlbumArt);
        } else {
            mHolder.mImgAlbumArt.setImageResource(R.drawable.queue_icon_music);
        }
        mHolder.mImgNextBar.setImageResource(R.drawable.listview_brnext_on);
        return convertView;
    }

    class FolderHolder {
        TextView mTxtFolderName = null;
        TextView mTxtFolderId = null;
        ImageView mImgAlbumArt = null;
        ImageView mImgNextBar = null;
    }
    private ArrayList<ContentItem> allItems;
    /**
     * Matches a case-insensitive substring of the album name in the default locale, so "abb" keeps
     * "Abbey Road" and "ABBA Gold"; an empty query restores every item.
     */
    public void filter(String chartext) {

        String query = chartext.toLowerCase(Locale.getDefault());
        items.clear();
        if (query.length() == 0) {
            items.addAll(allItems);
        } else {
            for (ContentItem item : allItems) {
                if (item.getAlbum().toLowerCase(Locale.getDefault()).contains(query)) {
                    items.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }
}
