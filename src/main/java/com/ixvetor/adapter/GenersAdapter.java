/*
 * Shows browsable ContentItem rows with a title, optional local artwork and a forward arrow, and
 * supports text filtering and an alphabet fast-scroll index. The constructor copies the caller's
 * list into arraylist as a full backup. original stays the caller's own list: filter clears it and
 * refills it with matches, so the caller sees the change too. getCount, getItem, getView and
 * getPositionForSection all read original. getSearchId maps a position in the filtered original
 * back to its index in the full backup by item id.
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

public class GenersAdapter extends BaseAdapter implements SectionIndexer {
	Context mContext;
	LayoutInflater mInflater;
	
	/**
	 * The caller's list, not a copy. It is mutated by filter and is the list that the rows
	 * display.
	 */
	private List<ContentItem> original = null;
	/**
	 * A copy taken at construction. filter rebuilds original from it, so items added to the
	 * caller's list afterwards are dropped on the next filter call.
	 */
	private ArrayList<ContentItem> arraylist;
	private ImageLoader imageLoader;

	/**
	 * True while a non-empty query is applied. Set by filter.
	 */
	boolean bFilter = false;
	/**
	 * 27 sections: index 0 is '#' and stands for titles starting with a digit, and indexes 1 to 26
	 * are letters.
	 */
	private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	boolean m_bShowEditElements;
	
	
	public GenersAdapter(Context context, List<ContentItem> list) {
		mContext = context;
		original = list;
		this.arraylist = new ArrayList<ContentItem>();
	    arraylist.addAll(original);
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(context.getApplicationContext());
	}

	public int getCount() {
		return original.size();
	}

	public ContentItem getItem(int position) {
		return original.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public boolean getBooleanFilter()
	{
		return bFilter;
	}
	public void setBooleanFilter(boolean b)
	{
		this.bFilter = b;
	}
	/**
	 * Compares ids with equals, so backup items need non-null ids. If original is filtered to [C]
	 * and the backup is [A, B, C], position 0 returns 2. With no match the result is -1.
	 */
	public int getSearchId(int searchPos){
		int nCnt = 0;
		final ContentItem searchItem = original.get(searchPos);

		for(ContentItem item: arraylist){

			if(item.getId().equals(searchItem.getId())){
				return nCnt;
			}
			nCnt++;
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		String[] sections = new String[mSections.length()];
	    for (int i=0; i < mSections.length(); i++)
	        sections[i] = String.valueOf(mSections.charAt(i));
	    return sections;
	}

	@Override
	public int getPositionForSection(int section) {

		// Tries the requested section and then each earlier one, returning the first item whose
		// title's first character matches. Section 0 tests the digits 0 to 9. For example, section
		// 3 ('C') with no C titles falls back to 'B', then 'A', then digits, and finally 0. Every
		// title must be non-empty because charAt(0) is read.
		for(int i=section; i>=0; i--){
	        for(int j=0;j<getCount();j++){
	            if(i == 0){
	                for(int k=0; k<=9; k++){
	                    if(StringMatcher.match(String.valueOf(getItem(j).getTitle().charAt(0)), String.valueOf(k)))
	                        return j;
	                }
	            }
	            else{
	                if(StringMatcher.match(String.valueOf(getItem(j).getTitle().charAt(0)), String.valueOf(mSections.charAt(i))))
	                    return j;
	            }
	        }
	    }
	    return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns 0 for every position.
		return 0;
	}

	public void setM_bShowEditElements(boolean m_bShowEditElemnts)
	{
		this.m_bShowEditElements= m_bShowEditElemnts;
		
	}


	public View getView(int position, View convertView, ViewGroup parent) {
		final ContentItem item = original.get(position);
		BrowserViewHolder holder;
		
		if(convertView == null){
			holder = new BrowserViewHolder();
			
			convertView = mInflater.inflate(R.layout.amcnt_browser, null);
			
			holder.img_server = (ImageView) convertView.findViewById(R.id.img_server);
			holder.txt_servername = (TextView) convertView.findViewById(R.id.txt_servername);
			holder.img_next = (ImageView) convertView.findViewById(R.id.img_next);

			
			
			convertView.setTag(holder);
		}
		else{
			if(convertView.getTag() instanceof BrowserViewHolder) {
                holder = (BrowserViewHolder) convertView.getTag();
            } else {
                
                holder = new BrowserViewHolder();
				
				convertView = mInflater.inflate(R.layout.amcnt_browser, null);
				
				holder.img_server = (ImageView) convertView.findViewById(R.id.img_server);
				holder.txt_servername = (TextView) convertView.findViewById(R.id.txt_servername);
				holder.img_next = (ImageView) convertView.findViewById(R.id.img_next);

				convertView.setTag(holder);

            }

		}
		// Artwork is set only for items with local mode 1. For other items this method does not
		// touch the image view.
		if(item.getLocalMode() ==1){

			if(item.getAlbumArt() != null && !item.getAlbumArt().equals(""))
			{	
				// The album-art string is parsed as an integer id, so a non-numeric value throws
				// NumberFormatException. A null bitmap falls back to the music icon.
				Bitmap albumArt = LocalServer_Util.getArtworkQuick(mContext, Integer.parseInt(item.getAlbumArt()), 100, 100);

				if(albumArt  == null)
					holder.img_server.setImageResource(R.drawable.queue_icon_music);
				else
					holder.img_server.setImageBitmap(albumArt);
			}
			else
				holder.img_server.setImageResource(R.drawable.queue_icon_music);
		}
		holder.img_next.setImageResource(R.drawable.list_selector_next_img);

		holder.txt_servername.setText(item.getTitle());

		return convertView;
	}

	 public void filter(String chartext) {
	    // Both the query and the titles are lowercased with the default locale, so matching is a
	    // case-insensitive substring test. For example, "Ro" matches "Rock" and "Electro".
	    String s = chartext.toLowerCase(Locale.getDefault());


	    original.clear();
	    // An empty query restores the full backup and clears the filter flag.
	    if (s.length() == 0) {

	        original.addAll(arraylist);
	        setBooleanFilter(false);
	    } 
	    else {
	    	setBooleanFilter(true);
	        for (ContentItem item : arraylist) {
	            if (item.getTitle().toLowerCase(Locale.getDefault()).contains(s)) {

	            	original.add(item);
	            }
	            
	        }
	    }
	    // Needed so the list redraws with the new count and contents of original.
	    this.notifyDataSetChanged();
	}
	class BrowserViewHolder{
		ImageView img_server;
		TextView txt_servername;
		ImageView img_next;
		
	}


}
