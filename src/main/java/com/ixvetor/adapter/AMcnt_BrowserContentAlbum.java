/*
 * Adapter that lists album entries as rows and can narrow them by a search text. It uses the same
 * pattern as the title browser: `original` is the caller's list, shown and rewritten in place by
 * filter, and `arraylist` is a copy made at construction. Here the section index and the filter
 * key on the album name, and every row uses one layout with album, artist, local artwork and a
 * forward arrow.
 */
package com.ixvetor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.torvovan.ContentItem;
import com.ixvetor.R;
import com.ixvetor.imagedownloader.ImageLoader;
import com.ixvetor.localserver.LocalServer_Util;
import com.ixvetor.util.StringMatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AMcnt_BrowserContentAlbum extends BaseAdapter implements
		SectionIndexer {
	private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private List<ContentItem> original = null;
	/**
	 * Full snapshot taken in the constructor. filter restores from it, and getSearchId indexes
	 * into it.
	 */
	private ArrayList<ContentItem> arraylist;
	LayoutInflater mInflater;
	Context mContext;
	boolean m_bShowEditElements;

	private ImageLoader imageLoader;

	public AMcnt_BrowserContentAlbum(Context context, List<ContentItem> list) {
		mContext = context;
		this.original = list;
		this.arraylist = new ArrayList<ContentItem>();
		this.arraylist.addAll(original);

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		imageLoader = new ImageLoader(context.getApplicationContext());

	}

	@Override
	public int getCount() {
		return original.size();
	}

	@Override
	public ContentItem getItem(int position) {
		return original.get(position);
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

	/**
	 * Returns the snapshot index of the displayed item at searchPos by id, or -1 if no id matches.
	 */
	public int getSearchId(int searchPos) {

		int nPos = 0;
		ContentItem oItem =  original.get(searchPos);
		
		for(ContentItem j : arraylist) {
			if (j.getId().equals(oItem.getId())) {
				return nPos;
			}
			
			nPos++;
		}
		
		
		return -1;
	}

	
	/**
	 * Works like the title version but reads the first character of the album. Every album must
	 * therefore be non-empty, and the search falls back to earlier sections when a letter has no
	 * entries.
	 */
	@Override
	public int getPositionForSection(int section) {

		// If there is no item for current section, previous section will be
		// selected
		for (int i = section; i >= 0; i--) {
			for (int j = 0; j < getCount(); j++) {
				if (i == 0) {
					// For numeric section
					for (int k = 0; k <= 9; k++) {
						if (StringMatcher.match(
								String.valueOf(getItem(j).getAlbum().charAt(0)),
								String.valueOf(k)))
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

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}
	
	public void setM_bShowEditElements(boolean m_bShowEditElemnts) {
		this.m_bShowEditElements = m_bShowEditElemnts;
	}

	/**
	 * Caches the four child views of a row so findViewById runs only when a row is first inflated.
	 */
	public class ViewHolde {
		TextView _title;
		TextView _artist;
		ImageView _albumart;
		ImageView _nextbar;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContentItem entry = original.get(position);

		ViewHolde holder;
		if (convertView == null) {
			holder = new ViewHolde();
			convertView = mInflater.inflate(
					R.layout.amcnt_browsecontent_music_nextbar, null);

			holder._title = (TextView) convertView
					.findViewById(R.id.playlist_item_title_txt);
			holder._artist = (TextView) convertView
					.findViewById(R.id.playlist_item_singer_txt);
			holder._albumart = (ImageView) convertView
					.findViewById(R.id.playlist_item_img);
			holder._nextbar = (ImageView) convertView.findViewById(R.id.img_next);

			convertView.setTag(holder);
		} else {
			// There is only one layout, so a recycled view's tag is taken to be a ViewHolde.
			holder = (ViewHolde) convertView.getTag();
		}
		holder._title.setText(entry.getAlbum());
		holder._artist.setText(entry.getArtist());

		// Every row gets the forward arrow.
		holder._nextbar.setImageResource(R.drawable.list_selector_next_img);
	
		// getAlbumArt must be non-null. A non-empty value is parsed as an integer artwork id, so
		// it must be numeric.
		if (entry.getAlbumArt().equals("")) {
			holder._albumart.setImageResource(R.drawable.queue_icon_music);
		} else {
			Bitmap artBitmap = LocalServer_Util.getArtworkQuick(mContext,
					Integer.parseInt(entry.getAlbumArt()), 100, 100);
			if (artBitmap == null) {
				holder._albumart.setImageResource(R.drawable.queue_icon_music);
			} else {
				holder._albumart.setImageBitmap(artBitmap);
			}
		}
		return convertView;
	}

	/**
	 * Clears the shown list and refills it from the snapshot with rows whose lower-cased album
	 * contains the lower-cased text. An empty text restores every row. Albums must be non-null.
	 */
	public void filter(String chartext) {
		chartext = chartext.toLowerCase(Locale.getDefault());

		original.clear();

		if (chartext.length() == 0) {
			original.addAll(arraylist);
		} else {
			for (ContentItem mentry : arraylist) {
				if (mentry.getAlbum().toLowerCase(Locale.getDefault())
						.contains(chartext)) {
					original.add(mentry);
				}
			}
		}
		notifyDataSetChanged();
	}

}
