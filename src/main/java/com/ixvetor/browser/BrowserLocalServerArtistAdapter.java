/*
 * Adapts a list of artist items into rows with a title, an artist icon and an info button, and
 * supports alphabetical fast scrolling and text filtering. The list that is shown is the caller's
 * own list, which filter rewrites in place from a full copy taken at construction. Tapping a row's
 * info button sends the row's item to the supplied handler.
 */
package com.ixvetor.browser;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.torvovan.ContentItem;
import com.torvovan.DLog;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.util.StringMatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BrowserLocalServerArtistAdapter extends BaseAdapter implements SectionIndexer {

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	/**
	 * Section 0 is '#', which collects titles that start with a digit or any other non-letter;
	 * sections 1 to 26 are the letters A to Z.
	 */
	private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/**
	 * This is the caller's list itself, not a copy, so filtering changes it for the caller as
	 * well.
	 */
	private List<ContentItem> original = null;
	private Handler mMainHandler = null;
	/**
	 * A full copy of the starting items; filter and getSearchId read from it and never change it.
	 */
	private ArrayList<ContentItem> arraylist;

	public BrowserLocalServerArtistAdapter(Context ctx, ArrayList<ContentItem> shownItems, Handler handler) {
		mContext = ctx;
		this.original = shownItems;
		this.arraylist = new ArrayList<ContentItem>();
		this.arraylist.addAll(shownItems);
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMainHandler = handler;
	}

	class FolderHolder {
		TextView txt_title = null;
		ImageView img_icon = null;
		Button button_info = null;
	}

	@Override
	public int getCount() {
		return original.size();
	}

	@Override
	public ContentItem getItem(int position) {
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
		// Walks back from the requested section until one has a matching item, so a letter with no
		// titles jumps to the nearest earlier letter that has one. For example, 'C' with no C
		// titles falls back to 'B'. If no section matches at all, the result is 0.
		for (int i = section; i >= 0; i--) {
			for (int i1 = 0; i1 < getCount(); i1++) {
				if (i == 0) {
					for (int k = 0; k <= 9; k++) {
						if (StringMatcher.match(String.valueOf(getItem(i1).getTitle().charAt(0)), String.valueOf(k)))
							return i1;
					}
				} else {
					if (StringMatcher.match(String.valueOf(getItem(i1).getTitle().charAt(0)), String.valueOf(mSections.charAt(i))))
						return i1;
				}
			}
		}
		return 0;
	}
	
	/**
	 * Converts a position in the filtered list to the index of the same item in the full copy by
	 * comparing ids. It returns the input position when no id matches.
	 */
	public int getSearchId(int searchPos) {
		
		ContentItem  searchItem = original.get(searchPos);
		int nCnt = 0;
		for(ContentItem item : arraylist) {
			if(item.getId().equals(searchItem.getId())) return nCnt;
			nCnt++;
		}
		return searchPos;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Non-letters give -1 from indexOf and end up in section 0. For example, "beatles" becomes
		// 'B', which is index 2.
		int section = mSections.indexOf(Character.toUpperCase(getItem(position).getTitle().charAt(0)));
		return section < 0 ? 0 : section;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FolderHolder mHolder = null;
		ContentItem item = original.get(position);
		if (convertView == null) {
			mHolder = new FolderHolder();
			convertView = mInflater.inflate(R.layout.list_default_title_info, null);
			mHolder.txt_title = (TextView) convertView.findViewById(R.id.text_default_title);
			mHolder.img_icon = (ImageView) convertView.findViewById(R.id.img_default_icon);
			mHolder.button_info = (Button) convertView.findViewById(R.id.button_default_info);
			convertView.setTag(mHolder);
		} else {
			// A recycled view that carries a different tag is not reused; a new row is inflated
			// instead.
			if (convertView.getTag() instanceof FolderHolder)
				mHolder = (FolderHolder) convertView.getTag();
			else {
				mHolder = new FolderHolder();
				convertView = mInflater.inflate(R.layout.list_default_title_info, null);
				mHolder.txt_title = (TextView) convertView.findViewById(R.id.text_default_title);
				mHolder.img_icon = (ImageView) convertView.findViewById(R.id.img_default_icon);
				mHolder.button_info = (Button) convertView.findViewById(R.id.button_default_info);
				convertView.setTag(mHolder);
			}
		}

		mHolder.txt_title.setTypeface(MainActivity.SYSTEM_FONT);
		mHolder.txt_title.setText(item.getTitle());
		mHolder.img_icon.setImageResource(R.drawable.icons_artists);
		// Keeps the button from taking focus, so the row itself can still receive focus and
		// clicks.
		mHolder.button_info.setFocusable(false);
		// The listener reads this tag to find which item was tapped.
		mHolder.button_info.setTag(item);
		mHolder.button_info.setOnClickListener(onInfoClickListener);

		return convertView;
	}
	
	 // Filters the list by title, restoring all items for an empty query
	 public void filter(String chartext) {
	        String s = chartext.toLowerCase(Locale.getDefault());
	        // Clearing and refilling the shown list from the full copy means each query matches
	        // against all items, not only the last result. An empty query restores everything, and
	        // "ab" keeps "Abba".
	        original.clear();
	        if (s.length() == 0) {
	        	original.addAll(arraylist);
	        } 
	        else {
	            for (ContentItem ci : arraylist) {
	                if (ci.getTitle().toLowerCase(Locale.getDefault()).contains(s)) {
	                	original.add(ci);
	                }
	            }
	        }
	        notifyDataSetChanged();
	    }

	private OnClickListener onInfoClickListener = new OnClickListener() {

		@Override
		public void onClick(final View v) {
			DLog.s("################### onInfoClickListner #####################");
			Message msg = new Message();
			// The tapped button's tag, which holds the row's item, travels to the handler as the
			// message object.
			msg.what = 20481;
			msg.obj = v.getTag();
			mMainHandler.sendMessage(msg);
		}
	};
}
