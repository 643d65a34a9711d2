/*
 * Shows a list of SetUp entries and uses each entry's image value as a row type rather than as a
 * picture. Type 0 inflates a plain setup row showing only the name. Type 1 inflates a header row
 * labelled "Devices Information" with a phone icon. A recycled row is reused only when its tag
 * already holds the matching holder type. Only type 1 rows take the selection highlight, which is
 * driven by the shared MainActivity.playtoIndex.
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

import com.ixvetor.MainActivity;
import com.ixvetor.R;

import java.util.ArrayList;

public class SetUpAdapter extends BaseAdapter
{

	Context mContext;
	LayoutInflater mInflater;
	/**
	 * Kept by reference; getCount and getView read it directly.
	 */
	ArrayList<SetUp> arr;

	public SetUpAdapter(Context context, ArrayList<SetUp> items) {
		mContext = context;
		arr = items;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return arr.size();
	}
	@Override
	public Object getItem(int position) {
		return arr.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * For an image value other than 0 or 1, neither branch runs, so convertView is returned
	 * exactly as it was passed in: unbound and possibly null.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;	

		SetUp item = arr.get(position);

		String strServerName = item.servername;
		int iServverGroup = item.image;

		try  {

			if ( iServverGroup == 0 ) 
			{
				 final AdapterHolder holder;

				if (view == null) 
				{
					holder = new AdapterHolder();
					view = mInflater.inflate(R.layout.layout_setup_list_item, parent, false);	

					// The plain layout's holder fills only _nextbar and _title; _icon stays null
					// and type 0 rows never touch it.
					holder._nextbar = (ImageView) view.findViewById(R.id.playlist_item_next_img);
					holder._title = (TextView) view.findViewById(R.id.playlist_item_txt);

					view.setTag( holder );
				} 
				else 
				{
					if( view.getTag() instanceof AdapterHolder ) {
						holder = (AdapterHolder)view.getTag();
					} else {
						holder = new AdapterHolder();
						view = mInflater.inflate(R.layout.layout_setup_list_item, parent, false);
						holder._nextbar = (ImageView) view.findViewById(R.id.playlist_item_next_img);
						holder._title = (TextView) view.findViewById(R.id.playlist_item_txt);
						view.setTag( holder );
					}
				}

				// Type 0 rows set only the background and the text. Since they reuse only type 0
				// views, which never change colour or the check mark, both stay as the layout
				// defines them.
				view.setBackgroundResource(R.drawable.normal_cell_bg_trans);
				holder._title.setText(strServerName);
					 
			}
			else if ( iServverGroup == 1 )
			{
				 final AdapterHolderGroup viewHold;

				if (view == null) 
				{
					viewHold = new AdapterHolderGroup();
					view = mInflater.inflate(R.layout.list_setup_titlename, parent, false);								
					 viewHold._icon= (ImageView) view.findViewById(R.id.playlist_item_img);
					 viewHold._nextbar= (ImageView) view.findViewById(R.id.playlist_item_next_img);
					 viewHold._title = (TextView) view.findViewById(R.id.playlist_item_txt);
					 viewHold._groupname = (TextView) view.findViewById(R.id.txt_title);
					view.setTag(viewHold);
				} 
				else
				{								
					if( view.getTag() instanceof AdapterHolderGroup ) 
					{
						viewHold = (AdapterHolderGroup)view.getTag();
					} 
					else 
					{
						viewHold = new AdapterHolderGroup();
						view = mInflater.inflate(R.layout.list_setup_titlename, parent, false);								
						 viewHold._icon= (ImageView) view.findViewById(R.id.playlist_item_img);
						 viewHold._nextbar= (ImageView) view.findViewById(R.id.playlist_item_next_img);
						 viewHold._title = (TextView) view.findViewById(R.id.playlist_item_txt);
						 viewHold._groupname = (TextView) view.findViewById(R.id.txt_title);
						view.setTag(viewHold);
					}
				}
				viewHold._groupname.setText("Devices Information");																				
				// The default background and colours come before the selection check, so a
				// recycled header row loses an old highlight.
				view.setBackgroundResource(R.drawable.normal_cell_bg_trans);
				viewHold._title.setTextColor(Color.rgb(0xbc, 0xc4, 0xcd));

				viewHold._nextbar.setVisibility(View.GONE);	 

					viewHold._title.setText(strServerName);
					viewHold._icon.setImageResource( R.drawable.icons_device_iphone);

				// Compares against the same static index the play-to list uses, so a selection
				// made there also marks the row at that position here.
				if (MainActivity.playtoIndex == position)
				{
					view.setBackgroundResource( R.color.selected_cell_bg );
					viewHold._title.setTextColor(Color.WHITE);

					viewHold._nextbar.setVisibility(View.VISIBLE);
					viewHold._nextbar.setBackgroundResource(R.drawable.icons_check);
				}
			}
			

		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return view;
	}

	class AdapterHolderGroup
	{
		ImageView _icon;
		ImageView _nextbar;
		TextView _title;
		TextView _groupname;
	}

	/**
	 * Holder for the plain setup row; _icon is declared here, but this adapter never assigns it.
	 */
	class AdapterHolder
	{
		ImageView _icon;
		ImageView _nextbar;
		TextView _title;
	

	}
}
