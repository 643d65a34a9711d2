/*
 * Backs a list of albums with a letter index: each row shows an album title and its artwork, and
 * the SectionIndexer methods let a fast-scroll bar jump between '#' and A–Z. The list given to the
 * constructor becomes the shown list, and a copy of it is kept as the full set. filter() clears
 * the shown list and refills it from that copy, so the caller's own list changes too, and every
 * position-based method reads the shown list.
 */
package com.ixvetor.browser;

import android.annotation.TargetApi;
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
import com.ixvetor.localserver.LocalServer_Util;
import com.ixvetor.util.StringMatcher;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BrowserLocalServerAlbumAdapter extends BaseAdapter implements SectionIndexer {
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    /**
     * Index 0, '#', groups titles that do not start with A–Z; indexes 1–26 are the letters.
     */
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private List<ContentItem> original = null;
	/**
	 * Full set captured at construction; filter() never changes it, so an empty query can restore
	 * every item.
	 */
	private ArrayList<ContentItem> arraylist;

	public BrowserLocalServerAlbumAdapter(Context context, ArrayList<ContentItem> arrItems) {
		mContext = context;
        original = arrItems;
		arraylist = new ArrayList<ContentItem>();
		arraylist.addAll(arrItems);
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

    @Override
    public int getCount() {
        return original.size();
    }

    @Override
    public ContentItem getItem(int position) {
		// Reads the shown, possibly filtered, list, so positions follow the current filter.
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

    @Override
    public int getPositionForSection(int section) {
        // Walks from the requested section back toward '#' and returns the first item of the
        // nearest non-empty section at or before it. For example, asking for 'C' (3) when no title
        // starts with C but some start with B returns the first B item. Section 0 matches titles
        // whose first character matches a digit 0–9, and 0 is returned when nothing matches.
        for (int s = section; s >= 0; s--) {
            for (int i = 0; i < getCount(); i++) {
                if (s == 0) {
                    // For numeric section
                    for (int j = 0; j <= 9; j++) {
                        if (StringMatcher.match(String.valueOf(getItem(i).getTitle().charAt(0)), String.valueOf(j)))
                            return i;
                    }
                } else {
                    if (StringMatcher.match(String.valueOf(getItem(i).getTitle().charAt(0)), String.valueOf(mSections.charAt(s))))
                        return i;
                }
            }
        }
        return 0;
    }

	/**
	 * Maps a position in the shown list to the index of the same item in the full set by comparing
	 * ids. For example, with shown [B, D] and full [A, B, C, D], position 1 gives 3. If no id
	 * matches, the position is returned unchanged.
	 */
	public int getSearchId(int position) {
		int nCnt = 0;

		ContentItem item = original.get(position);
		for(ContentItem object : arraylist)
		{
			if(object.getId().equals(item.getId()))
			{
				return nCnt;
			}
			nCnt++;
		}

		return position;
	}
     
    @Override
    public int getSectionForPosition(int position) {
        // A title starting with '7' or any other non-letter is not found among the labels and
        // falls into section 0.
        int section = mSections.indexOf(Character.toUpperCase(getItem(position).getTitle().charAt(0)));
        return section < 0 ? 0 : section;
    }

	@TargetApi(11)
	@Override
	public View getView(int position, View convertView, ViewGroup parent){

		FolderHolder mHolder;

		ContentItem item = original.get(position);

		// A recycled view is reused only if it carries a FolderHolder; any other view is replaced
		// by a fresh inflate, so the holder always points into this layout.
		if(convertView == null) {
			mHolder = new FolderHolder();
			convertView = mInflater.inflate(R.layout.amcnt_folder_one, null);
			mHolder.mImgAlbumArt = (ImageView) convertView.findViewById(R.id.img_server);
			mHolder.mImgNextBar = (ImageView) convertView.findViewById(R.id.img_next);
			mHolder.mTxtFolderName = (TextView) convertView.findViewById(R.id.playlist_item_title_txt);
			convertView.setTag(mHolder);
		}
		else
		{
			if(convertView.getTag() instanceof FolderHolder)
			{
				mHolder = (FolderHolder) convertView.getTag();
			}
			else
			{
				mHolder = new FolderHolder();
				convertView = mInflater.inflate(R.layout.amcnt_folder_one, null);
				mHolder.mImgAlbumArt = (ImageView) convertView.findViewById(R.id.img_server);
				mHolder.mImgNextBar = (ImageView) convertView.findViewById(R.id.img_next);
				mHolder.mTxtFolderName = (TextView) convertView.findViewById(R.id.playlist_item_title_txt);
				convertView.setTag(mHolder);
			}
		}
		mHolder.mTxtFolderName.setTypeface(MainActivity.SYSTEM_FONT);
		mHolder.mTxtFolderName.setText(item.getTitle());
		mHolder.mImgAlbumArt.setVisibility(View.VISIBLE);

		// The album art value is a numeric id that is parsed as an int and turned into an artwork
		// Uri, which Picasso loads at 150x150 with the music icon while loading or on error.
		// Without an id, the icon is set directly so a recycled row does not keep an earlier
		// picture.
		if(item.getAlbumArt() != null && !item.getAlbumArt().equals("")) {
			Uri url = LocalServer_Util.getArtworkQuick(Integer.parseInt(item.getAlbumArt()));
			Picasso.with(mContext).load(url).resize(150, 150).error(R.drawable.queue_icon_music).placeholder(R.drawable.queue_icon_music).into(mHolder.mImgAlbumArt);
		}
		else{
			mHolder.mImgAlbumArt.setImageResource(R.drawable.queue_icon_music);
		}

		mHolder.mImgNextBar.setImageResource(R.drawable.listview_brnext_on);

		return convertView;
	}
	/**
	 * 파일 필터
	 *
	 */

	public void filter(String charText) {
		// Case-insensitive substring match in the default locale; notifyDataSetChanged makes the
		// list redraw from the refilled shown list.
		charText = charText.toLowerCase(Locale.getDefault());
		original.clear();
		if (charText.length() == 0) {
			original.addAll(arraylist);
		}
		else
		{
			for(ContentItem item : arraylist)
			{
				if (item.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
					original.add(item);

				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Caches a row's child views on its tag so recycled rows skip findViewById.
	 */
	class FolderHolder{
		TextView mTxtFolderName = null;
		TextView mTxtFolderId = null;
		ImageView mImgAlbumArt = null;
		ImageView mImgNextBar = null;
		public long albumId;
	}
}
