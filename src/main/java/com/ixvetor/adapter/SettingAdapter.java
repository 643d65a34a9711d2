/*
 * Feeds the settings menu list from SettingMenu entries and draws each one as an icon plus a name.
 * The entry whose getIndex() is 1 gets a toggle row instead. Its switch image mirrors the static
 * MainActivity.bGapless, and a tap flips both the image and the flag. Rows are reused only when
 * their tag holds the holder type of the layout needed, so the toggle row and plain rows never
 * share a view.
 */
package com.ixvetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.arraylist.SettingMenu;

import java.util.ArrayList;

public class SettingAdapter extends BaseAdapter  
{
	
	Context mContext;
	LayoutInflater mInflater;
	/**
	 * The explicit import binds SettingMenu to the com.ixvetor.arraylist class, not to the class
	 * of the same name in this package.
	 */
	ArrayList<SettingMenu> arr;

	public SettingAdapter(Context context, ArrayList<SettingMenu> list)
	{
		mContext = context;
		arr = list;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() 
	{
		return arr.size();
	}

	@Override
	public Object getItem(int position)
	{
		return arr.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	/**
	 * Rows are inflated with a null parent, so the layout parameters on the row XML's root are not
	 * applied, and viewGroup is otherwise unused.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) 
	{

		SettingMenu item = arr.get(position);

		String cloudName = item.getName();
		int cloudImage = item.getImage();
		
		// index 1 is the gapless playback on/off row
		if ( item.getIndex() ==  1 )
		{
			
			final CloudeViewHolder2 mHolder2;

			if (convertView == null) 
			{
				mHolder2 = new CloudeViewHolder2();				
				convertView = mInflater.inflate(R.layout.layout_listview_gapless_onoff,null);

				mHolder2._img2 = (ImageView) convertView.findViewById(R.id.img_server);
				mHolder2._title2 = (TextView)convertView.findViewById(R.id.txt_servername);
				mHolder2._btnOnOff = (ImageView)convertView.findViewById(R.id.btn_togle);
				convertView.setTag(mHolder2);
			} 
			else 
			{
				if( convertView.getTag() instanceof CloudeViewHolder2 ) {
					mHolder2 = (CloudeViewHolder2)convertView.getTag();
				} 
				else
				{
					mHolder2 = new CloudeViewHolder2();
					
					convertView = mInflater.inflate(R.layout.layout_listview_gapless_onoff,null);
					mHolder2._img2 = (ImageView) convertView.findViewById(R.id.img_server);
					mHolder2._title2 = (TextView)convertView.findViewById(R.id.txt_servername);
					mHolder2._btnOnOff = (ImageView)convertView.findViewById(R.id.btn_togle);
					convertView.setTag(mHolder2);
				}
			}
			
			mHolder2._title2.setText(cloudName);
			// getImage() goes straight to setImageResource, so it has to be a drawable resource
			// id.
			mHolder2._img2.setImageResource(cloudImage);
			
			// Redrawn from the flag on every bind, so a recycled toggle row shows the current
			// state rather than the one it had when it scrolled away.
			if( MainActivity.bGapless)
				mHolder2._btnOnOff.setBackgroundResource( R.drawable.icons_toggle2_on );
			else
				mHolder2._btnOnOff.setBackgroundResource( R.drawable.icons_toggle2_off );
			
			// A new listener replaces the old one on each bind and captures this bind's holder. It
			// writes the static flag directly, so anything that reads MainActivity.bGapless sees
			// the change.
			mHolder2._btnOnOff.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					
					// For example, with bGapless true, a tap shows the off image and sets the flag
					// to false, and a second tap restores the on image and true; the listener
					// notifies nothing else.
					if ( MainActivity.bGapless )
					{
						mHolder2._btnOnOff.setBackgroundResource( R.drawable.icons_toggle2_off );
						MainActivity.bGapless =  false; 
						
					}
					else
					{			
						mHolder2._btnOnOff.setBackgroundResource( R.drawable.icons_toggle2_on );
						MainActivity.bGapless =  true; 
							
						
					}				
				}
			});
						
		}
		else
		{
			
			final CloudeViewHolder mHolder;

			if (convertView == null) 
			{
				mHolder = new CloudeViewHolder();
				convertView = mInflater.inflate(R.layout.amcnt_setting_menu, null);

				mHolder._img = (ImageView) convertView.findViewById(R.id.img_server);
				mHolder._title = (TextView)convertView.findViewById(R.id.txt_servername);
				convertView.setTag(mHolder);
			} 
			else
			{
				if( convertView.getTag() instanceof CloudeViewHolder ) {
					mHolder = (CloudeViewHolder)convertView.getTag();
				} 
				else
				{
					mHolder = new CloudeViewHolder();
					convertView = mInflater.inflate(R.layout.amcnt_setting_menu, null);
					mHolder._img = (ImageView) convertView.findViewById(R.id.img_server);
					mHolder._title = (TextView)convertView.findViewById(R.id.txt_servername);
					convertView.setTag(mHolder);
				}
			}
			
			mHolder._title.setText(cloudName);
			mHolder._img.setImageResource(cloudImage);		
		}
		
		
		return convertView;
	}

	/**
	 * Holder for plain menu rows.
	 */
	class CloudeViewHolder
	{
		ImageView _img;
		TextView _title;
	}

	/**
	 * Holder for the toggle row; it also keeps the switch view that the click listener updates.
	 */
	class CloudeViewHolder2
	{
		ImageView _img2;
		TextView _title2;
		ImageView _btnOnOff;
	}
	
}
