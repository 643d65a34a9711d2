/*
 * Adapter that shows genre ContentItems as folder-style rows with a genre icon and supports
 * filtering and an alphabetical section index. shownItems is the list the view draws, while
 * arraylist is the unfiltered copy that filter and getSearchId read. filter rebuilds shownItems
 * from that copy and notifies the view. The section methods map the 27 characters of mSections,
 * '#' then A to Z, onto list positions.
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
 * shownItems is the caller's own list and is what the view shows. arraylist is a copy
 * taken at construction and is the source for filtering and for getSearchId.
 */
public class BrowserLocalServerGenresActivityAdapter extends BaseAdapter
implements SectionIndexer {

	// Ctx
	private Context mContext = null;

	private LayoutInflater mInflater = null;

	/**
	 * Section index: 0 is '#', which stands for titles starting with a digit, and 1 to 26 are A to
	 * Z.
	 */
	private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	// List
	private List<ContentItem> shownItems = null;

	private ArrayList<ContentItem> arraylist;

	/**
	 * Ctor
	 * 
	 * @param Ctx
	 * @param data
	 */
	public BrowserLocalServerGenresActivityAdapter(Context Ctx,
			ArrayList<ContentItem> data) {
		mContext = Ctx;

		shownItems = data;

		this.arraylist = new ArrayList<ContentItem>();
		this.arraylist.addAll(data);

		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return shownItems.size();
	}

	@Override
	public ContentItem getItem(int position) {
		return shownItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object[] getSections() {

		// Each section label is one character, e.g. index 3 gives "C".
		String[] sections = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++)
			sections[i] = String.valueOf(mSections.charAt(i));
		return sections;
	}

	@Override
	public int getPositionForSection(int section) {
		// Walks down from the requested section until some title matches, so a letter with no
		// titles jumps to the nearest earlier letter; if nothing matches at all, position 0 is
		// returned.
		for (int i = section; i >= 0; i--) {

			for (int j = 0; j < getCount(); j++) {
				// Section '#' matches titles whose first character equals a digit 0 to 9, as
				// judged by StringMatcher.match.
				if (i == 0) {
					for (int k = 0; k <= 9; k++) {
						if (StringMatcher.match(
								String.valueOf(getItem(j).getTitle().charAt(0)),
								String.valueOf(k)))
							return j;
					}
				} else {
					if (StringMatcher.match(
							String.valueOf(getItem(j).getTitle().charAt(0)),
							String.valueOf(mSections.charAt(i))))
						return j;
				}
			}
		}
		return 0;
	}

	/**
	 * Finds the index in the unfiltered copy of the item with the same ID; e.g. if a filter shows
	 * Rock at position 0 and Rock is index 5 in the copy, it returns 5.
	 */
	public int getSearchId(int i) {
		ContentItem info = shownItems.get(i);
		int nCnt = 0;
		
		for (ContentItem wp : arraylist) {
			if (wp.getId().equals(info.getId())) {
				return nCnt;
			}

			nCnt++;
		}
		// When no ID matches, for example while the copy is still empty, the shown position is
		// returned as is.
		return i;
	}
	

	@Override
	public int getSectionForPosition(int position) {
		String title = getItem(position).getTitle();
		if (title == null || title.length() == 0)
			return 0;
		// The first character is uppercased before lookup, so "jazz" maps to 'J' at index 10;
		// digits and other characters are not in mSections and give 0.
		int idx = mSections.indexOf(Character.toUpperCase(title.charAt(0)));
		return idx < 0 ? 0 : idx;
	}

	@TargetApi(11)
	@Override
	public View getView(int position, View folderView, ViewGroup parent) {

		ContentItem info = shownItems.get(position);
		FolderHolder mHolder = null;

		if (folderView == null) {
			mHolder = new FolderHolder();

			folderView = mInflater.inflate(R.layout.amcnt_folder_one, null);
			mHolder.mImgAlbumArt = (ImageView) folderView
					.findViewById(R.id.img_server);
			mHolder.mImgNextBar = (ImageView) folderView
					.findViewById(R.id.img_next);
			mHolder.mTxtFolderName = (TextView) folderView
					.findViewById(R.id.playlist_item_title_txt);
			folderView.setTag(mHolder);
		} else {
			// A recycled view tagged with a FolderHolder is reused; any other view is replaced by
			// a freshly inflated amcnt_folder layout.
			if (folderView.getTag() instanceof FolderHolder) {
				mHolder = (FolderHolder) folderView.getTag();
			} else {
				mHolder = new FolderHolder();

				folderView = mInflater.inflate(R.layout.amcnt_folder, null);
				mHolder.mImgAlbumArt = (ImageView) folderView
						.findViewById(R.id.img_server);
				mHolder.mImgNextBar = (ImageView) folderView
						.findViewById(R.id.img_next);
				mHolder.mTxtFolderName = (TextView) folderView
						.findViewById(R.id.playlist_item_title_txt);

				folderView.setTag(mHolder);
			}
		}

		// Font, title and both icons are set on every call, so a recycled row never keeps another
		// row's content.
		mHolder.mTxtFolderName.setTypeface(MainActivity.SYSTEM_FONT);
		mHolder.mTxtFolderName.setText(info.getTitle());

		mHolder.mImgAlbumArt.setImageResource(R.drawable.icons_genres);
		mHolder.mImgAlbumArt.setVisibility(View.VISIBLE);
		mHolder.mImgNextBar.setImageResource(R.drawable.listview_brnext_on);

		return folderView;
	}

	public void filter(String charText) {
		// Matching is a case-insensitive substring test in the default locale.
		charText = charText.toLowerCase(Locale.getDefault());
		// shownItems is the caller's list, so clearing and refilling it also changes the list the
		// activity holds.
		shownItems.clear();
		if (charText.length() == 0) {
			// An empty query restores every item from the copy.
			shownItems.addAll(arraylist);

		} else {
			for (ContentItem wp : arraylist) {
				if (wp.getTitle().toLowerCase(Locale.getDefault())
						.contains(charText)) {
					shownItems.add(wp);
				}
			}
		}
		// Redraws the list with the filtered items.
		notifyDataSetChanged();
	}

	/**
	 * ViewHolder for Folder
	 * 
	 */
	class FolderHolder {
		TextView mTxtFolderName = null;
		TextView mTxtFolderId = null;
		ImageView mImgAlbumArt = null;
		ImageView mImgNextBar = null;
	}

}
