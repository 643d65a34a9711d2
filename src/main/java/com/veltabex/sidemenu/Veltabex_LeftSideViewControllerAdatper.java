/*
 * Adapts a list of left-menu entries to a ListView, inflating list_tidal_leftmenu rows and reusing
 * them through their ViewHolderLeft tags. Each getView resets text color and background before
 * binding, then applies account-row and selected-row styling read from static fields of
 * MainActivity, so a recycled row never keeps another row's look. The list passed in is held by
 * reference, so changes to it show only after notifyDataSetChanged.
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

public class Veltabex_LeftSideViewControllerAdatper extends BaseAdapter
{
    Context mContext = null;
    LayoutInflater mInflater;
    ArrayList<Veltabex_LeftSideViewController> arrMenu = null;
    
    public Veltabex_LeftSideViewControllerAdatper(Context ctx, ArrayList<Veltabex_LeftSideViewController> arrMenu) {
        super();
        this.arrMenu = new ArrayList<Veltabex_LeftSideViewController>();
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
	    // The position doubles as the row ID, so IDs do not follow an entry if the list is
	    // reordered.
	    return position;
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolderLeft cell;
		
        // A null convertView means no row is available for reuse, so a new one is inflated and its
        // two child views are cached in the tag.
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
        	// A recycled view whose tag is not a ViewHolderLeft is replaced by a freshly inflated
        	// row, so the cast above cannot fail.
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
        
        // White text and the transparent background are set every time because this row may have
        // been the blue account row or the selected row before recycling.
        cell.text_name.setTextColor(Color.rgb(255, 255, 255));
        convertView.setBackgroundResource(R.drawable.normal_cell_bg_trans);
        
        final Veltabex_LeftSideViewController cellItem = arrMenu.get(position);
        
        cell.text_name.setText(cellItem.getMenuName());
        cell.text_name.setTypeface(MainActivity.SYSTEM_FONT);
        
        // An icon of -1 marks the account row, which shows the user name
        if (cellItem.getMenuIcon() == -1) {
        	cell.text_name.setText(MainActivity.veltabex_username);
        	cell.text_name.setTextColor(Color.rgb(16, 121, 213));
        	cell.image_icon.setImageResource(R.drawable.list_ic_veltabex);
        }
        else {
        	cell.image_icon.setImageResource(cellItem.getMenuIcon());
        }
        
        // The highlight depends on MainActivity.nVeltabexMenuIndex equalling position, so after
        // that index changes the list must be redrawn to move the highlight.
        if (MainActivity.nVeltabexMenuIndex == position)
        	convertView.setBackgroundResource(R.color.selected_cell_bg);
        
	    return convertView;
    }

	/**
	 * Caches the child views found once per inflated row, so reused rows skip findViewById.
	 */
	class ViewHolderLeft
	{
	    ImageView image_icon;
	    TextView text_name; 
	}
}
