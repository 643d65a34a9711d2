/*
 * Adapter that feeds a list view with ContentItem rows and can narrow them by a search text. It
 * keeps two lists: `original`, the caller's list, which rows are drawn from and which `filter`
 * rewrites in place, and `arraylist`, a full copy taken at construction that `filter` refills
 * from. Each row is drawn in one of two layouts chosen by item class: class 8 gets a music row
 * with title, "artist - album", a selection background and album art, and every other class gets a
 * browser row with a class icon and the title with an item count. The section indexer maps '#' and
 * A–Z letters to the first row whose title starts with a matching character.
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
import com.ixvetor.SelectedItemDataManagerBrowser;
import com.ixvetor.imagedownloader.ImageLoader;
import com.ixvetor.localserver.LocalServer_Util;
import com.ixvetor.util.StringMatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.validator.routines.UrlValidator;

public class AMcnt_BrowserContent extends BaseAdapter implements SectionIndexer {
	/**
	 * Index 0 ('#') stands for titles starting with a digit and indices 1–26 for letters;
	 * getSections splits this into one-character strings.
	 */
	private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/**
	 * Held by reference, so the clear-and-refill in filter also changes the list the caller passed
	 * in.
	 */
	private List<ContentItem> original = null;

	/**
	 * Unfiltered snapshot of the items; filter reads from it and getSearchId indexes into it.
	 */
	private ArrayList<ContentItem> arraylist;
	LayoutInflater mInflater;

	/**
	 * True while a non-empty search text is applied, false after an empty one restores all rows.
	 */
	boolean bFilter = false;
	Context mContext;
	boolean m_bShowEditElements;

	private ImageLoader imageLoader;


	public AMcnt_BrowserContent(Context context, List<ContentItem> list) {
		mContext = context;
		this.original = list;
		this.arraylist = new ArrayList<ContentItem>();
		// The snapshot is taken once here, so it is the full set that an empty filter text brings
		// back.
		this.arraylist.addAll(list);

		imageLoader = new ImageLoader(context.getApplicationContext());

		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return original.size();
	}

	@Override
	public ContentItem getItem(int position) {
		if ((this.getCount() - 1) < position) {

			return original.get(position);
		} else {
			return original.get(position);

		}
	}

	public boolean getBooleanFilter() {
		return bFilter;
	}
	
	public void setBooleanFilter(boolean bFilterCheck) {
		this.bFilter =  bFilterCheck;
	}

	/**
	 * Maps a row of the filtered list to its index in the unfiltered snapshot by matching ids. For
	 * example, if the filter leaves item id 5 at row 0 and that item sits at index 3 in the
	 * snapshot, the result is 3. It returns -1 when no snapshot item has that id.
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
	 * Starts at the requested section and steps down to section 0, scanning all rows each time, so
	 * a letter with no titles falls back to an earlier one. For example, section 3 ('C') with no C
	 * titles but a 'B' title at row 4 returns 4. Section 0 tries the digits 0–9 against the first
	 * title character. Every scanned title must be non-empty because charAt(0) is read, and the
	 * result is 0 when nothing matches.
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

	@Override
	public int getSectionForPosition(int position) {
		// Every position reports section 0.
		return 0;
	}

	public void setM_bShowEditElements(boolean m_bShowEditElemnts) {
		this.m_bShowEditElements = m_bShowEditElemnts;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ContentItem entry = original.get(position);

		// Null or empty fields become "", so the setText calls and concatenations below never see
		// null.
		String strTitle = "";
		String strAlbum = "";
		String strArtist = "";

		int nItemCnt = 0;

		if (entry.getTitle() != null && !entry.getTitle().equals("")) {
			strTitle = entry.getTitle();
		}

		if (entry.getAlbum() != null && !entry.getAlbum().equals("")) {
			strAlbum = entry.getAlbum();
		}

		if (entry.getArtist() != null && !entry.getArtist().equals("")) {
			strArtist = entry.getArtist();
		}

		if (entry.getItemCnt() == -1) {
			nItemCnt = 0;
		} else {
			nItemCnt = entry.getItemCnt();
		}

		// Item class 8 gets the music layout, and every other class gets the browser layout.
		if (entry.getItemClass() == 8) {

			BMusicViewHolder mHolder;
			if (convertView == null) {
				mHolder = new BMusicViewHolder();

				convertView = mInflater.inflate(R.layout.amcnt_browsercontent_music,
						null);

				mHolder.img_albumart = (ImageView) convertView
						.findViewById(R.id.playlist_item_img);
				mHolder.txt_title = (TextView) convertView
						.findViewById(R.id.playlist_item_title_txt);
				mHolder.txt_singer = (TextView) convertView
						.findViewById(R.id.playlist_item_singer_txt);

				convertView.setTag(mHolder);

			} else {
				// Rows of both layouts share one recycling pool, so a recycled view may carry the
				// other holder type. In that case a fresh view of this layout is inflated.
				if (convertView.getTag() instanceof BMusicViewHolder) {
					mHolder = (BMusicViewHolder) convertView.getTag();
				} else {

					mHolder = new BMusicViewHolder();

					convertView = mInflater.inflate(R.layout.amcnt_browsercontent_music,
							null);

					mHolder.img_albumart = (ImageView) convertView
							.findViewById(R.id.playlist_item_img);
					mHolder.txt_title = (TextView) convertView
							.findViewById(R.id.playlist_item_title_txt);
					mHolder.txt_singer = (TextView) convertView
							.findViewById(R.id.playlist_item_singer_txt);
					convertView.setTag(mHolder);
				}
			}
			mHolder.txt_title.setText(strTitle);
			// With an empty album this shows "Artist - ".
			mHolder.txt_singer.setText(strArtist + " - " + strAlbum);

			// The shared selection manager is indexed by adapter position. When it is empty, the
			// background of a recycled view is left as it was.
			SelectedItemDataManagerBrowser util = SelectedItemDataManagerBrowser.getInstance();

			if (! util.isEmpty()) {
				if (util.valueAt(position)) {
					convertView.setBackgroundResource(R.color.selected_cell_bg);
				} else {
					convertView.setBackgroundResource(R.color.normal_cell_bg);
				}
			}

			// In local mode the album art string is an integer id for getArtworkQuick, so it must
			// be numeric or Integer.parseInt throws.
			if (entry.getLocalMode() == 1) {
				if (entry.getAlbumArt() == null
						|| entry.getAlbumArt().equals("")) {
					mHolder.img_albumart
							.setImageResource(R.drawable.queue_icon_music);
				} else {
					Bitmap artBitmap = LocalServer_Util.getArtworkQuick(
							mContext, Integer.parseInt(entry.getAlbumArt()),
							100, 100);

					if (artBitmap == null) {
						mHolder.img_albumart
								.setImageResource(R.drawable.queue_icon_music);
					} else {
						mHolder.img_albumart.setImageBitmap(artBitmap);
					}

				}
			} else {
				// Only http and https URLs that Commons UrlValidator accepts go to ImageLoader. A
				// null or malformed value gets the placeholder icon, because isValid returns false
				// for it.
				String[] schemes = { "http", "https" };
				UrlValidator urlValidator = new UrlValidator(schemes);
				if (urlValidator.isValid(entry.getAlbumArt())) {
					imageLoader.DisplayImage(entry.getAlbumArt(),
							mHolder.img_albumart);
				} else {
					mHolder.img_albumart
							.setImageResource(R.drawable.queue_icon_music);
				}
			}

		} else {

			BrowserViewHolder mHolder;
			if (convertView == null) {
				mHolder = new BrowserViewHolder();

				convertView = mInflater.inflate(R.layout.amcnt_browser, null);

				mHolder.img_server = (ImageView) convertView
						.findViewById(R.id.img_server);
				mHolder.txt_servername = (TextView) convertView
						.findViewById(R.id.txt_servername);
				mHolder.img_next = (ImageView) convertView.findViewById(R.id.img_next);

				convertView.setTag(mHolder);
			} else {
				if (convertView.getTag() instanceof BrowserViewHolder) {
					mHolder = (BrowserViewHolder) convertView.getTag();
				} else {

					mHolder = new BrowserViewHolder();
					convertView = mInflater.inflate(R.layout.amcnt_browser, null);
					// 텍스트 세팅
					mHolder.img_server = (ImageView) convertView
							.findViewById(R.id.img_server);
					mHolder.txt_servername = (TextView) convertView
							.findViewById(R.id.txt_servername);
					mHolder.img_next = (ImageView) convertView
							.findViewById(R.id.img_next);

					convertView.setTag(mHolder);
				}
			}

			// The arrow is cleared first because a recycled view may still show one from a folder
			// row. Only classes 1–5 set it again.
			mHolder.img_next.setImageDrawable(null);
			if (entry.getLocalMode() == 1) {
				if (entry.getAlbumArt() == null
						|| entry.getAlbumArt().equals("")) {
					mHolder.img_server
							.setImageResource(R.drawable.queue_icon_music);
				} else {
					// This art is decoded at 600×600, while music rows use 100×100.
					Bitmap artBitmap = LocalServer_Util.getArtworkQuick(
							mContext, Integer.parseInt(entry.getAlbumArt()),
							600, 600);

					if (artBitmap == null) {
						mHolder.img_server
								.setImageResource(R.drawable.queue_icon_music);
					} else {
						mHolder.img_server.setImageBitmap(artBitmap);
					}
				}
			} else {
				// Classes that are not listed here leave img_server with whatever image the
				// recycled view had.
				switch (entry.getItemClass()) {
				case -1:
					mHolder.img_server.setImageResource(R.drawable.icons_tran);
					break;
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:

					mHolder.img_server.setImageResource(R.drawable.icon_folder);
					mHolder.img_next.setImageResource(R.drawable.list_selector_next_img);

					break;

				case 9:
					mHolder.img_server.setImageResource(R.drawable.queue_icon_video);
					break;
				case 8:
					mHolder.img_server.setImageResource(R.drawable.queue_icon_music);
					break;
				case 7:
					mHolder.img_server.setImageResource(R.drawable.icon_myphoto);
					break;
				}
			}

			// Only a count of exactly 0 suppresses the bracketed count.
			if (entry.getItemCnt() == 0) {
				mHolder.txt_servername.setText(strTitle);
			} else {
				mHolder.txt_servername.setText(strTitle + " [" + nItemCnt + "] ");
			}

		}

		return convertView;
	}

	/**
	 * The text is lower-cased with the default locale and each title is compared the same way, so
	 * matching ignores case. For example, "be" matches "Beatles". Titles must be non-null.
	 * notifyDataSetChanged redraws the list from the refilled `original`.
	 */
	public void filter(String chartext) {
		chartext = chartext.toLowerCase(Locale.getDefault());

		original.clear();

		if (chartext.length() == 0) {
			original.addAll(arraylist);
			setBooleanFilter(false);
		} else {
			setBooleanFilter(true);
			for (ContentItem mentry : arraylist) {
				if (mentry.getTitle().toLowerCase(Locale.getDefault())
						.contains(chartext)) {
					original.add(mentry);
				}
			}
		}
		notifyDataSetChanged();
	}

	class BrowserViewHolder {
		ImageView img_server;
		TextView txt_servername;
		ImageView img_next;
	}

	class BMusicViewHolder {
		ImageView img_albumart;
		TextView txt_title;
		TextView txt_singer;
	}

}
