/*
 * Renders ContentItem entries as rows with a type icon, a forward arrow for container items and
 * the title. getItemClass picks the icon. Values 1 to 5 show a folder and the arrow, 8 a music
 * icon, 7 a photo icon and anything else a document icon. Disabled items are drawn in a lighter
 * grey. A holder stored in the view tag avoids repeated lookups, and a recycled view carrying any
 * other tag is thrown away and re-inflated.
 */
package com.ixvetor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovan.ContentItem;
import com.ixvetor.R;

import java.util.ArrayList;

public class DropboxFragmentAdapter extends BaseAdapter {
	Context mContext;
	/**
	 * Stored by reference, not copied, so the adapter reflects the caller's list as it currently
	 * stands.
	 */
	ArrayList<ContentItem> arrList;
	LayoutInflater mInflater;
	
	public DropboxFragmentAdapter(Context c, ArrayList<ContentItem> arr) {
		mContext = c;
		arrList = arr;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}

	public int getCount() {
		return arrList.size();
	}

	public Object getItem(int i) {
		return arrList.get(i);
	}

	public long getItemId(int i) {
		return i;
	}
	public class ViewHolder{
		ImageView img_folder;
		ImageView img_bar;
		TextView name;
	}
	public View getView(int i, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if(convertView == null){
			holder = new ViewHolder();
			
			convertView = mInflater.inflate(R.layout.amcnt_browser, null);
			
			holder.img_folder = (ImageView) convertView.findViewById(R.id.img_server);
			holder.img_bar = (ImageView) convertView.findViewById(R.id.img_next);
			holder.name = (TextView) convertView.findViewById(R.id.txt_servername);
			
			convertView.setTag(holder);
		}
		else{
			// A recycled view is reused only if it carries this class's ViewHolder tag. Otherwise
			// a new row replaces it.
			if(convertView.getTag() instanceof ViewHolder) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                
                holder = new ViewHolder();
				
				convertView = mInflater.inflate(R.layout.amcnt_browser, null);
				
				holder.img_folder = (ImageView) convertView.findViewById(R.id.img_server);
				holder.img_bar = (ImageView) convertView.findViewById(R.id.img_next);
				holder.name = (TextView) convertView.findViewById(R.id.txt_servername);
				
				convertView.setTag(holder);

            }

		}
		
		// Reset before the switch because only classes 1 to 5 set the arrow. Without the reset, a
		// reused folder row would show an arrow on a file.
		holder.img_bar.setImageDrawable(null);
		// For example, class 5 gets the folder and arrow, class 8 only the music icon, and class 0
		// or 9 the document icon.
		switch (arrList.get(i).getItemClass()) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			
			holder.img_folder.setImageResource(R.drawable.icon_folder);
			holder.img_bar.setImageResource(R.drawable.list_selector_next_img);
			break;
		case 8:
			holder.img_folder.setImageResource(R.drawable.queue_icon_music);
			
			break;
		case 7:
			holder.img_folder.setImageResource(R.drawable.icon_myphoto);
			break;
		
		
		default:
			holder.img_folder.setImageResource(R.drawable.icons_document);
			break;
		}
		// Set in both branches so a reused row never keeps the previous item's colour.
		if(arrList.get(i).getDisabled()){
			
			holder.name.setTextColor(Color.rgb(0xb8, 0xc3, 0xc9));
			
		}
		else{
			holder.name.setTextColor(Color.rgb(0x80, 0x80, 0x80));
			
		}
		holder.name.setText(arrList.get(i).getTitle());

		return convertView;
	}

}
