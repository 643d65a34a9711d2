/*
 * Backs a song list: each row shows the title, artist and album artwork, and in add mode a check
 * mark taken from the shared selection manager. The constructor's list becomes the shown list, and
 * a copy of it is kept as the full set. filter() rebuilds the shown list from that copy, and
 * getCount, getItem and getView all read the shown list. The SectionIndexer methods give the '#'–Z
 * labels and a jump position for each label, while every position reports section 0.
 */
package com.ixvetor.browser;

import android.annotation.TargetApi;
import android.content.ContentResolver;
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
import com.torvovan.DLog;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.SelectedItemDataManagerBrowser;
import com.ixvetor.util.StringMatcher;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BrowserLocalServerAllsongAdapter extends BaseAdapter implements SectionIndexer {
	private List<ContentItem> original = null;
	private ArrayList<ContentItem> arraylist  = null;
	private final	static	String		TAG = "BrowserLocalServerAllsongAdapter";
	Context 		mContext		= null;
	ContentResolver res				= null;
	LayoutInflater	mInflater		= null;
	boolean			m_bShowEditElements;
	boolean			m_mode;
	private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/**
	 * Base content Uri of the media store's album art; appending an album id selects one image,
	 * e.g. id 42 gives .../albumart/42.
	 */
	private static final Uri sArtworkUri = Uri
			.parse("content://media/external/audio/albumart");

	public BrowserLocalServerAllsongAdapter(Context context, List<ContentItem> arrItems) {
		DLog.v(TAG, "--------------BrowserLocalServerAllsongAdapter-----------");

		// Logs each incoming title before anything is stored.
		for(int k=0; k<arrItems.size(); k++)
		{
			DLog.d(TAG, ">> "+arrItems.get(k).getTitle());
		}

		m_bShowEditElements = false;
		mContext = context;
		m_mode	 = false;
		mInflater = LayoutInflater.from(mContext);
		// The caller's list itself becomes the shown list, so filter() changes it in place;
		// arraylist is a separate copy holding the full set.
		original = arrItems;
		arraylist = new ArrayList<ContentItem>();
		arraylist.addAll(arrItems);
		res		 = context.getContentResolver();
	}

	public int getCount() {
		return original.size();
	}

	public ContentItem getItem(int position) {
		// Reads the shown list, so positions follow the current filter.
		return (getCount() - 1 < position) ? original.get(position) : original.get(position);
	}

	public void setModeSelected(boolean mode) {
		m_mode = mode;
	}
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getSectionForPosition(int i) {
		// Returns 0 for every position, so any row reports the '#' section.
		return 0;
	}

	public void setM_bShowEditElements(boolean m_bShowEditElements) {
		this.m_bShowEditElements = m_bShowEditElements;
	}

	@TargetApi(11)
	@Override
	public View getView(int position,  View convertView, ViewGroup viewGroup){
		ViewHolde mHolder;

		ContentItem item = original.get(position);

		if(convertView == null) {
			mHolder = new ViewHolde();
			convertView = mInflater.inflate(R.layout.layout_drag_drop_list_item_queue, null);
			mHolder._title = (TextView) convertView.findViewById(R.id.song_title_textview);
			mHolder._artist = (TextView) convertView.findViewById(R.id.song_artist_textview);
			mHolder._albumart = (ImageView) convertView.findViewById(R.id.song_albumart_imageview);
			mHolder.DelBtn = convertView.findViewById(R.id.click_remove);
			mHolder.DragBtn = convertView.findViewById(R.id.drag_handle);

			convertView.setTag(mHolder);
		}
		else
		{
			ViewHolde Exhd = (ViewHolde)convertView.getTag();
			// Reuses the recycled view only when its tag is a ViewHolde; otherwise a fresh row is
			// inflated so the holder's fields belong to this layout.
			if(convertView.getTag() instanceof ViewHolde)
			{
				mHolder = (ViewHolde) convertView.getTag();
			}
			else
			{
				mHolder = new ViewHolde();
				convertView = mInflater.inflate(R.layout.layout_drag_drop_list_item_queue, null);
				mHolder._title = (TextView) convertView.findViewById(R.id.song_title_textview);
				mHolder._artist = (TextView) convertView.findViewById(R.id.song_artist_textview);
				mHolder._albumart = (ImageView) convertView.findViewById(R.id.song_albumart_imageview);
				mHolder.DelBtn = convertView.findViewById(R.id.click_remove);
				mHolder.DragBtn = convertView.findViewById(R.id.drag_handle);

				convertView.setTag(mHolder);
			}
		}
		mHolder._title.setTypeface(MainActivity.SYSTEM_FONT);
		mHolder._artist.setTypeface(MainActivity.SYSTEM_FONT);
		mHolder._title.setText(item.getTitle());
		mHolder._artist.setText(item.getArtist());

		// Both handles are hidden up front; only the add-mode branch below shows the delete/check
		// button again.
		mHolder.DelBtn.setVisibility(View.GONE);
		mHolder.DragBtn.setVisibility(View.GONE);

		if(item.getAlbumArt() != null && !item.getAlbumArt().equals(""))
		{
			// The album art string is parsed as a long media-store album id, and Picasso loads it
			// without resizing, showing the music icon while loading or on error.
			Uri url = ContentUris.withAppendedId(sArtworkUri, Long.parseLong(item.getAlbumArt()));
			Picasso.with(mContext).load(url).error(R.drawable.queue_icon_music).placeholder(R.drawable.queue_icon_music).into(mHolder._albumart);
		}
		else{
			// Setting the icon here keeps a recycled row from showing an earlier song's artwork.
			mHolder._albumart.setImageResource(R.drawable.queue_icon_music);
		}

		convertView.setBackgroundResource(R.drawable.normal_cell_bg_trans);

		// In add mode the delete button doubles as a check box. It is reset to the unchecked icon
		// on every bind because rows are recycled, and it switches to the checked icon only when
		// the selection manager is non-empty and reports this row's position in the shown list as
		// selected.
		if(BrowserLocalServerAllsong.bAddMode )
		{
			mHolder.DelBtn.setBackgroundResource(R.drawable.icon_check_list_off);
			mHolder.DelBtn.setVisibility(View.VISIBLE);
			mHolder.DragBtn.setVisibility(View.GONE);	//drag
			SelectedItemDataManagerBrowser selectedItemDataManager = SelectedItemDataManagerBrowser.getInstance();
			if(!selectedItemDataManager.isEmpty()) {
				if(selectedItemDataManager.valueAt(position)) {
					mHolder.DelBtn.setBackgroundResource(R.drawable.icon_check_list);
				}
			}
		}
		else{
			mHolder.DelBtn.setVisibility(View.GONE);	//del
			mHolder.DragBtn.setVisibility(View.GONE);	//drag
			convertView.setBackgroundResource(R.drawable.normal_cell_bg_trans);
		}

		return convertView;
	}

	/**
	 * 파일 필터
	 *
	 */
	public void filter(String charText) {
		DLog.v(TAG, "--------------filter-----------");
		for(int k=0; k<arraylist.size(); k++)
		{
			DLog.d(TAG, " arrlist >> "+arraylist.get(k).getTitle());
		}

		// Case-insensitive substring search in the default locale; an empty query restores the
		// full set in its original order. Matching titles are added in full-set order, and the
		// whole shown list is logged after each addition.
		charText = charText.toLowerCase(Locale.getDefault());
		original.clear();
		if (charText.length() == 0) {
			original.addAll(arraylist);
			for(int i=0; i<original.size(); i++)
			{
				DLog.d(TAG, "chartText.lenght == 0 >> "+original.get(i).getTitle());
			}
		}
		else
		{
			for(ContentItem item : arraylist)
			{
				if (item.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
					original.add(item);
					for(int i=0; i<original.size(); i++)
					{
						DLog.d(TAG, " >> "+original.get(i).getTitle());
					}
				}
			}
		}
		// Makes the list redraw from the refilled shown list.
		notifyDataSetChanged();
		DLog.v(TAG, "-------------------------------");
	}

	@Override
	public Object[] getSections() {
		// One single-character label per entry of mSections, 27 in all, in the same order so
		// section indexes line up.
		String[] sections = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++)
			sections[i] = String.valueOf(mSections.charAt(i));
		return sections;
	}

	@Override
	public int getPositionForSection(int section) {
		// Walks back from the requested label to the nearest earlier one that has an item and
		// returns that item's index. Section 0 matches titles whose first character matches a
		// digit, and 0 is returned when nothing matches.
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
	 * Holds one row's child views on its tag so recycled rows skip the lookups.
	 */
	public class ViewHolde {
		ImageView _albumart;
		TextView _title;
		TextView _artist;
		View DelBtn;
		View DragBtn;
		public long albumId;
	}
}
