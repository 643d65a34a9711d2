/*
 * Binds a list of RightSideViewController entries to rows, reusing the left menu's row layout and
 * view ids through a holder cached in each row's tag. The list reference passed in is kept rather
 * than copied. Unlike the left adapter it marks no selected row; an entry whose icon is -1 is
 * drawn with the TIDAL icon and blue text but keeps its own name.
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

public class RightSideViewControllerAdatper extends BaseAdapter {

	Context mContext = null;
	ArrayList<RightSideViewController> arrMenu = new ArrayList<RightSideViewController>();
	LayoutInflater mInflater;

	public RightSideViewControllerAdatper(Context ctx, ArrayList<RightSideViewController> arrMenu) {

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
			// The left-menu row layout is reused, so the holder looks up the same sidemenu view
			// ids.
			convertView = mInflater.inflate(R.layout.list_tidal_leftmenu, null);

			cell.image_icon    = (ImageView)convertView.findViewById(R.id.image_sidemenu_icon);
			cell.text_name = (TextView)convertView.findViewById(R.id.text_sidemenu_name);
			convertView.setTag( cell );

		}
		else {

			// A recycled view with another tag type is discarded and a new row inflated.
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

		RightSideViewController cellItem = arrMenu.get(position);
		cell.text_name.setText(cellItem.getMenuName());
		cell.text_name.setTypeface(MainActivity.SYSTEM_FONT);

		// An icon of -1 marks a highlighted row shown with the TIDAL icon.
		if(cellItem.getMenuIcon() == -1){
			cell.text_name.setTextColor(Color.rgb(16, 121, 213));

			cell.image_icon.setImageResource(R.drawable.icon_tidal);
		} else {
			// Any icon other than -1 is passed straight to setImageResource as a drawable resource
			// id.
			cell.image_icon.setImageResource(cellItem.getMenuIcon());
		}

		return convertView;
	}

	class ViewHolderLeft {

		ImageView   image_icon;
		TextView    text_name;
	}
}
