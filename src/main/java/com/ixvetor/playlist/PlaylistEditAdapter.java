/*
 * Shows a list of ContentItem rows, each with a title, an artist and a fixed music icon, and
 * colours the text by each item's disabled flag. Row views are reused through a ViewHolder stored
 * in the view's tag.
 */
package com.ixvetor.playlist;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovan.ContentItem;
import com.ixvetor.MainActivity;
import com.ixvetor.R;

import java.util.ArrayList;

public class PlaylistEditAdapter extends BaseAdapter
{
	//////////////////////////////////////////////////////
	// Members
	//////////////////////////////////////////////////////
	LayoutInflater mInflater;
	Context mContext;
	/**
	 * The caller's list is held by reference, so changes the caller makes to it appear after
	 * notifyDataSetChanged.
	 */
	ArrayList<ContentItem> arrList;
	
	public PlaylistEditAdapter(Context c, ArrayList<ContentItem> arr) 
	{
		this.mContext = c;
		this.arrList = arr;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() 
	{
		return arrList.size();
	}

	public Object getItem(int position) 
	{
		return arrList.get(position);
	}

	public long getItemId(int i) 
	{
		// Uses the row position as the id, so ids are not stable when items move.
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		if( convertView == null )
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_drag_drop_list_item, null);
			holder.titleTextView = (TextView)convertView.findViewById(R.id.song_title_textview);
			holder.albumArtImageView = (ImageView)convertView.findViewById(R.id.song_albumart_imageview);
			holder.artistTextView = (TextView)convertView.findViewById(R.id.song_artist_textview);
			convertView.setTag( holder );
		}else
		{
			// A recycled view whose tag is not a ViewHolder came from another layout and is
			// inflated again.
			if( convertView.getTag() instanceof ViewHolder )
			{
				holder = (ViewHolder)convertView.getTag();
			}else
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.layout_drag_drop_list_item, null);
				holder.titleTextView = (TextView)convertView.findViewById(R.id.song_title_textview);
				holder.albumArtImageView = (ImageView)convertView.findViewById(R.id.song_albumart_imageview);
				holder.artistTextView = (TextView)convertView.findViewById(R.id.song_artist_textview);
				convertView.setTag( holder );
			}
		}

		
		ContentItem container = arrList.get(position);
		boolean bDisabled = container.getDisabled();
		// Typeface, text and icon are set on every call, because a recycled row still shows the
		// previous item's values.
		holder.titleTextView.setTypeface(MainActivity.SYSTEM_FONT);
		holder.artistTextView.setTypeface(MainActivity.SYSTEM_FONT);
		holder.titleTextView.setText(container.getTitle());
		holder.artistTextView.setText(container.getArtist());
		holder.albumArtImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.queue_icon_music));
		
		
		// Disabled items get two different greys for title and artist; enabled items use one mid
		// grey (128,128,128) for both.
		if( bDisabled )
		{
			holder.titleTextView.setTextColor(Color.rgb(188, 196, 205));
			holder.artistTextView.setTextColor(Color.rgb(96, 106, 118));
		}
		else
		{
			holder.titleTextView.setTextColor(Color.rgb(128, 128, 128));
			holder.artistTextView.setTextColor(Color.rgb(128, 128, 128));
			holder.albumArtImageView.setImageResource(R.drawable.queue_icon_music);
		}
		
		return convertView;
	}
	
	//////////////////////////////////////////////////////
	// Inner Data
	//////////////////////////////////////////////////////
	public class ViewHolder 
	{
		TextView titleTextView;
		ImageView albumArtImageView;
		TextView artistTextView;
	}
}
