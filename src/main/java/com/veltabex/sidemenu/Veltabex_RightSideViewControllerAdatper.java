/*
 * Adapts the right-menu entries to a ListView with two row kinds: the RIGHT_CANCEL entry is drawn
 * from list_tidal_newplaylist_cancel with a ViewHolderCancel, and every other entry from
 * list_tidal_leftmenu with a ViewHolderLeft. Because getViewTypeCount is not overridden, the list
 * may hand a recycled row of the other kind to getView, so each branch checks the tag type and
 * inflates a fresh row on a mismatch. Unlike the left adapter, no row is highlighted as selected.
 */
package com.veltabex.sidemenu;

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

public class Veltabex_RightSideViewControllerAdatper extends BaseAdapter
{
    Context mContext = null;
    LayoutInflater mInflater;
    ArrayList<Veltabex_RightSideViewController> arrMenu = null;
    
    public Veltabex_RightSideViewControllerAdatper(Context ctx, ArrayList<Veltabex_RightSideViewController> arrMenu) {
        super();
        this.arrMenu = new ArrayList<Veltabex_RightSideViewController>();
        this.mContext = ctx;
        this.arrMenu = arrMenu;
        mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	    return position;
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		
		// Starts as null because only the non-cancel branch assigns it.
		ViewHolderLeft cell = null;
		
		// The entry is read before any layout is chosen because its ID decides which layout and
		// holder are used.
		final Veltabex_RightSideViewController cellItem = arrMenu.get(position);
		
		// The cancel entry uses its own layout without an icon
		if (cellItem.getMenuID() == Veltabex_RightSideViewController.RIGHT_CANCEL) {
			
			ViewHolderCancel cellCancel;
			
			if (convertView == null)
	        {
				cellCancel = new ViewHolderCancel();
	            convertView = mInflater.inflate(R.layout.list_tidal_newplaylist_cancel, null);
	            
	            // In the cancel layout the label is found under the id txt_servername.
	            cellCancel.textCancel = (TextView)convertView.findViewById(R.id.txt_servername);
	            convertView.setTag(cellCancel);
	        }
	        else
	        {
	        	// A normal row scrolled off and reused for the cancel entry carries a
	        	// ViewHolderLeft tag, so a new cancel row is inflated instead of casting.
	        	if (convertView.getTag() instanceof ViewHolderCancel)
	            {
	        		cellCancel = (ViewHolderCancel)convertView.getTag();
	            }
	            else
	            {
	            	cellCancel = new ViewHolderCancel();
	                convertView = mInflater.inflate(R.layout.list_tidal_newplaylist_cancel, null);
	               
	                cellCancel.textCancel = (TextView)convertView.findViewById(R.id.txt_servername);
	                convertView.setTag(cellCancel);
	            }
	        }
			
			// Only the text color is reset on the cancel row; its background is left as the layout
			// sets it.
			cellCancel.textCancel.setTextColor(Color.rgb(255, 255, 255));
			
			cellCancel.textCancel.setText(cellItem.getMenuName());
			cellCancel.textCancel.setTypeface(MainActivity.SYSTEM_FONT);
			
		}
		else {
			if (convertView == null)
	        {
	        	cell = new ViewHolderLeft();
	            convertView = mInflater.inflate(R.layout.list_tidal_leftmenu, null);
	            
	            cell.image_icon = (ImageView)convertView.findViewById(R.id.image_sidemenu_icon);
	            cell.text_name = (TextView)convertView.findViewById(R.id.text_sidemenu_name);
	            convertView.setTag(cell);
	        }
	        else
	        {
	        	// The reverse case: a recycled cancel row has a ViewHolderCancel tag and lacks the
	        	// icon view, so a full row is inflated.
	        	if (convertView.getTag() instanceof ViewHolderLeft)
	            {
	        		cell = (ViewHolderLeft)convertView.getTag();
	            }
	            else
	            {
	                cell = new ViewHolderLeft();
	                convertView = mInflater.inflate(R.layout.list_tidal_leftmenu, null);
	               
	                cell.image_icon = (ImageView)convertView.findViewById(R.id.image_sidemenu_icon);
	                cell.text_name = (TextView)convertView.findViewById(R.id.text_sidemenu_name);
	                convertView.setTag(cell);
	            }
	        }
			
	        // Reset each time because a recycled row may have been a -1 row with blue text.
	        cell.text_name.setTextColor(Color.rgb(255, 255, 255));
	        convertView.setBackgroundResource(R.drawable.normal_cell_bg_trans);
	        
	        cell.text_name.setText(cellItem.getMenuName());
	        cell.text_name.setTypeface(MainActivity.SYSTEM_FONT);
	        
	        // Unlike the left menu, a -1 row keeps its own menu name and shows icon_tidal.
	        if (cellItem.getMenuIcon() == -1) {
	        	cell.text_name.setTextColor(Color.rgb(16, 121, 213));
	        	cell.image_icon.setImageResource(R.drawable.icon_tidal);
	        }
	        else {
	        	cell.image_icon.setImageResource(cellItem.getMenuIcon());
	        }
		}
        
        
	    return convertView;
    }

	/**
	 * Same shape as the left adapter's holder but a separate inner class, so tags from the two
	 * adapters are different types.
	 */
	class ViewHolderLeft
	{
	    ImageView image_icon;
	    TextView text_name; 
	}
	
	/**
	 * Holds only the label because the cancel row is bound without an icon.
	 */
	class ViewHolderCancel
	{
	    TextView textCancel; 
	}
}
