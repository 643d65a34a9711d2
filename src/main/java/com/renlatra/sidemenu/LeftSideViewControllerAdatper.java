/*
 * Binds a list of LeftSideViewController entries to rows of the list_tidal_leftmenu layout,
 * reusing row views through a tag-stored holder. The list reference passed in is kept, not copied,
 * so later changes to it show after notifyDataSetChanged. The row at MainActivity.nTidalMenuIndex
 * gets the selected background, and an entry whose icon is -1 shows the TIDAL icon and
 * MainActivity.tidal_username instead of its own name.
 */
package com.renlatra.sidemenu;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetor.MainActivity;
import com.ixvetor.R;

import java.util.ArrayList;

public class LeftSideViewControllerAdatper extends BaseAdapter {

	Context mContext = null;
	/**
	 * This empty list is replaced by the constructor's argument.
	 */
	ArrayList<LeftSideViewController> arrMenu = new ArrayList<LeftSideViewController>();
	LayoutInflater mInflater;

	public LeftSideViewControllerAdatper(Context ctx, ArrayList<LeftSideViewController> arrMenu) {

		mContext = ctx;
		this.arrMenu = arrMenu;
		mInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return arrMenu.size();
	}

	@Override
	public Object getItem(int position) {
		return arrMenu.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		//=== 1. Declare Cell View Holder
		ViewHolderLeft cell = null;
		
		//=== 2. Set Cell Layout.
    	if( convertView == null )
		{
			cell = new ViewHolderLeft();
        	convertView = mInflater.inflate(R.layout.list_tidal_leftmenu, null);
        	
        	cell.image_icon    = (ImageView)convertView.findViewById(R.id.image_sidemenu_icon);
        	cell.text_name = (TextView)convertView.findViewById(R.id.text_sidemenu_name);
			convertView.setTag( cell );

		} 
    	else {
			
			// Views whose tag is not a ViewHolderLeft are not reused but replaced by a fresh
			// inflation.
			if( (convertView.getTag()) instanceof ViewHolderLeft ) 
			{
				cell = (ViewHolderLeft) (convertView.getTag());
			} else {
				
				cell = new ViewHolderLeft();
	        	convertView = mInflater.inflate(R.layout.list_tidal_leftmenu, null);
	        	
	        	cell.image_icon    = (ImageView)convertView.findViewById(R.id.image_sidemenu_icon);
	        	cell.text_name = (TextView)convertView.findViewById(R.id.text_sidemenu_name);
				convertView.setTag( cell );
			}
			
		}

		//=== 3. Data Display
		cell.text_name.setTextColor(Color.rgb(255, 255, 255));
		convertView.setBackgroundResource( R.drawable.normal_cell_bg_trans );

		LeftSideViewController cellItem = arrMenu.get(position);
		cell.text_name.setText(cellItem.getMenuName());
		cell.text_name.setTypeface(MainActivity.SYSTEM_FONT);

		// An icon of -1 marks the user row, shown with the TIDAL icon and the user name.
		if(cellItem.getMenuIcon() == -1){
			cell.text_name.setTextColor(Color.rgb(16, 121, 213));

			cell.image_icon.setImageResource(R.drawable.icon_tidal);
			cell.text_name.setText(MainActivity.tidal_username);
		} else {
			cell.image_icon.setImageResource(cellItem.getMenuIcon());
		}

		// Only the row whose position equals nTidalMenuIndex keeps the highlight; every other row
		// ends with the plain background set above.
		if(MainActivity.nTidalMenuIndex == position)
			convertView.setBackgroundResource( R.color.selected_cell_bg);
		
		return convertView;
	}
    
	class ViewHolderLeft {
    	
    	ImageView   image_icon;
    	TextView    text_name;
    }
}
