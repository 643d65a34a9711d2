/*
 * Provides a list adapter for album rows that also supports a fast-scroll index and a text filter.
 * The constructor copies the given list into allItems but keeps the caller's list itself as
 * displayList. filter therefore clears and refills the caller's list from that copy, then calls
 * notifyDataSetChanged. getCount, getItem and getView all read displayList, while getSearchId maps
 * a filtered position back to its index in the unfiltered copy by item id. The section methods map
 * each album name's first character onto the 27 entries of mSections.
 */
package com.ixvetor.browser;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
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
import com.ixvetor.localserver.LocalServer_Util;
import com.ixvetor.util.StringMatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BrowserLocalServerArtistAlbumAdapter extends BaseAdapter implements SectionIndexer {
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	/**
	 * Section labels: index 0 groups album names that start with a digit, and indexes 1 to 26 are
	 * A to Z.
	 */
	private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private List<ContentItem> displayList = null;
	private ArrayList<ContentItem> allItems;

	public BrowserLocalServerArtistAlbumAdapter (Context ctx, ArrayList<ContentItem> displayList) {
		mContext = ctx;
		this.displayList = displayList;
		// The copy is taken before any filtering so that filter can always rebuild the full list,
		// because displayList is cleared in place.
		allItems = new ArrayList<ContentItem>();
		allItems.addAll(displayList);
		mInflater  = (LayoutInflater)mContext.getSystemService("layout_inflater");
	}
	@Override
	public int getCount() {
		return displayList.size();
	}

	@Override
	public ContentItem getItem(int position) {
		return displayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object[] getSections() {
		String[] sections = new String[mSections.length()];

		for (int i=0; i<mSections.length(); i++)
			sections[i] = String.valueOf(mSections.charAt(i));

		return sections;
	}

	/**
	 * Scans every item for each section from the requested one down to 0, so a miss costs sections
	 * × items comparisons. If no section at or below the requested one matches any item, it
	 * returns 0.
	 */
	@Override
	public int getPositionForSection(int section) {
		// If there is no item for current section, previous section will be selected
		for (int i=section; i>=0; i--)
		{
			for (int j=0; j<getCount(); j++)
			{
				// Section 0 has no letter of its own; it matches an album whose first character
				// equals any digit from 0 to 9.
				if (i == 0)
				{
					// For numeric section
					for (int k=0; k<=9; k++)
					{
						if (StringMatcher.match(String.valueOf(getItem(j).getAlbum().charAt(0)), String.valueOf(k)))
							return j;
					}
				}    
				else if (StringMatcher.match(String.valueOf(getItem(j).getAlbum().charAt(0)), String.valueOf(mSections.charAt(i))))
				{
					return j;
				}
			}
		}

		return 0;
	}
	
	/**
	 * Finds where the item shown at searchPos sits in the unfiltered copy by comparing ids. For
	 * example, if filtering [A,B,C] leaves [C], searchPos 0 gives 2. It returns searchPos
	 * unchanged when no id matches.
	 */
	public int getSearchId (int searchPos) {
		ContentItem searchItem = displayList.get(searchPos);
		
		int nCnt = 0;
		for (ContentItem item : allItems) {
			if(item.getId().equals(searchItem.getId())) {
				return nCnt;
			}
			++nCnt;
		}
		return searchPos;
	}

	@Override
	public int getSectionForPosition(int position) {
		String album = getItem(position).getAlbum();
		if (album == null || album.length() == 0)
			return 0;
		String first = String.valueOf(album.charAt(0));
		// Scans from Z down to A and stops before index 0. Any first character that matches no
		// letter, such as a digit or punctuation, therefore falls into section 0.
		for (int i = mSections.length() - 1; i > 0; i--) {
			if (StringMatcher.match(first, String.valueOf(mSections.charAt(i))))
				return i;
		}
		return 0;
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FolderHolder mHolder;
		ContentItem item = displayList.get(position);
		// Inflates a row and caches its child views in a FolderHolder only when there is no
		// recycled view or the recycled view's tag is not a FolderHolder.
		if(convertView == null) {
			mHolder = new FolderHolder();

			convertView = mInflater.inflate(R.layout.amcnt_folder_one, null);
			mHolder.mImgAlbumArt = (ImageView)convertView.findViewById(R.id.img_server);
			mHolder.mImgNextBar = (ImageView)convertView.findViewById(R.id.img_next);
			mHolder.mTxtFolderName = (TextView)convertView.findViewById(R.id.playlist_item_title_txt);

			convertView.setTag(mHolder);
		}else {
			if(convertView.getTag() instanceof FolderHolder) {
				mHolder = (FolderHolder) convertView.getTag();
			}else {
				mHolder = new FolderHolder();

				convertView = mInflater.inflate(R.layout.amcnt_folder_one, null);
				mHolder.mImgAlbumArt = (ImageView)convertView.findViewById(R.id.img_server);
				mHolder.mImgNextBar = (ImageView)convertView.findViewById(R.id.img_next);
				mHolder.mTxtFolderName = (TextView)convertView.findViewById(R.id.playlist_item_title_txt);

				convertView.setTag(mHolder);
			}
		}
		mHolder.mTxtFolderName.setTypeface(MainActivity.SYSTEM_FONT);
		mHolder.mTxtFolderName.setText(item.getAlbum());
		mHolder.mImgAlbumArt.setVisibility(View.VISIBLE);
		// The album art field is parsed as an integer id and passed to getArtworkQuick at 100×100.
		// A null or empty field, or a null bitmap, shows the default music icon.
		if(item.getAlbumArt() != null  && !item.getAlbumArt().equals("")) {
			Bitmap albumArt = LocalServer_Util.getArtworkQuick(mContext, Integer.parseInt(item.getAlbumArt()), 100, 100);
			if(albumArt == null)
				mHolder.mImgAlbumArt.setImageResource(R.drawable.queue_icon_music);
			else
				mHolder.mImgAlbumArt.setImageBitmap(albumArt);
		}else {
			mHolder.mImgAlbumArt.setImageResource(R.drawable.queue_icon_music);
		}
		mHolder.mImgNextBar.setImageResource(R.drawable.listview_brnext_on);
		return convertView;
	}

	/**
	 * Matches case-insensitively as a substring of the album name, lowercasing in the default
	 * locale. Empty text restores every item from the unfiltered copy.
	 */
	public void filter(String chartext ) {
		String charText = chartext;
		charText = charText.toLowerCase(Locale.getDefault());
		displayList.clear();
		if (charText.length() == 0) {
			displayList.addAll(allItems);
		} else {
			for (ContentItem s : allItems) {
				if (s.getAlbum().toLowerCase(Locale.getDefault()).contains(charText)) {
					displayList.add(s);
				}
			}
		}
		notifyDataSetChanged();
	}
	/**
	 * Per-row cache of child views, stored as the row view's tag so recycled rows skip
	 * findViewById.
	 */
	class FolderHolder {
		TextView mTxtFolderName = null;
		TextView mTxtFolderId = null;
		ImageView mImgAlbumArt = null;
		ImageView mImgNextBar = null;
		public long albumId;
	}
}
