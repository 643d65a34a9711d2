/*
 * Binds a list of DeviceItem entries to list rows and picks the row layout from each item's play
 * state. State 0 gives a playlist-style row whose title carries a device count from
 * MainActivity.mDb. State 1 gives a header row labelled "Devices". Any other value gives a device
 * row whose icon is fetched from the item's icon URL. getView reuses a recycled row only when its
 * tag holds the holder type that layout needs, and otherwise inflates a new one. Each branch first
 * restores the default look, then highlights the row whose position equals the shared
 * MainActivity.playtoIndex with a check mark.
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

import com.torvovan.DeviceItem;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.imagedownloader.ImageLoader;
import com.squareup.picasso.Picasso;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * MainActivity.mDb is dereferenced before the try block in getView, so it has to be set before any
 * row is drawn.
 */
public class PlaytoFragmentAdapter extends BaseAdapter 
{
	private Context m_ctx;
	/**
	 * The caller's list is kept by reference, so changes the caller makes show up in getCount and
	 * getView after notifyDataSetChanged.
	 */
	private ArrayList<DeviceItem> m_arrPlaylists;

	/**
	 * Takes the inflater from the given context, but builds the ImageLoader from the application
	 * context rather than the passed one.
	 */
	public PlaytoFragmentAdapter(Context context, ArrayList<DeviceItem> playlists)
	{
		this.m_ctx = context;
		this.m_arrPlaylists = playlists;
		
		 this.inflater = (LayoutInflater) this.m_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 this.imageLoader = new ImageLoader(this.m_ctx.getApplicationContext());
	}
	
	public int getCount() {
		return this.m_arrPlaylists.size();
	}

	public Object getItem(int position) {
		return this.m_arrPlaylists.get(position);
	}

	/**
	 * The position doubles as the row id, so ids do not follow an item when the list changes
	 * order.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Set once in the constructor and used by every getView branch to inflate rows.
	 */
	LayoutInflater inflater;
	/**
	 * Loads remote device icons; only the third row type uses it.
	 */
	ImageLoader imageLoader;
	
	/**
	 * Returns the bound row for position. A NullPointerException during binding is logged, and the
	 * row reached so far is still returned, possibly only partly bound.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		
			  View view = convertView;	
		
			  final DeviceItem item = this.m_arrPlaylists.get(position);
			  final String strImageUrl = item.getDevIconUrl();
			  final String strServerName = item.getDevName();
			  final int iServverGroup = item.getPlayState();
			  // The count is queried for every row but shown only by play state 0 rows; the call
			  // lies outside the try, so an exception here reaches the ListView.
			  int nCnt = MainActivity.mDb.getGroupDeviveCnt(item.getDevName());
			  
			  try{

					if ( iServverGroup == 0 )  
					{
						 final AdapterHolder holder;
						   
							if (view == null) 
							{
								holder = new AdapterHolder();
								view = inflater.inflate(R.layout.layout_playlist_list_item, parent, false);	
								
								holder._icon = (ImageView)view.findViewById(R.id.playlist_item_img);
								holder._nextbar = (ImageView) view.findViewById(R.id.playlist_item_next_img);
								holder._title = (TextView) view.findViewById(R.id.playlist_item_txt);
								
								view.setTag( holder );
							} 
							else 
							{
								// A recycled row may come from another row type; its tag shows
								// which layout it has, and a mismatch means inflating the right
								// layout instead of reusing it.
								if( view.getTag() instanceof AdapterHolder ) {
									holder = (AdapterHolder)view.getTag();
								} 
								else 
								{
									holder = new AdapterHolder();
									view = inflater.inflate(R.layout.layout_playlist_list_item, parent, false);
									holder._icon = (ImageView)view.findViewById(R.id.playlist_item_img);
									holder._nextbar = (ImageView) view.findViewById(R.id.playlist_item_next_img);
									holder._title = (TextView) view.findViewById(R.id.playlist_item_txt);
									view.setTag( holder );
								}
							}
							
							// Defaults are reset before the selection check because a recycled row
							// may still carry the highlight, white text and check mark from the
							// position it showed before.
							view.setBackgroundResource(R.drawable.normal_cell_bg_trans);
							// Drops any pending Picasso load aimed at this recycled ImageView so
							// it cannot later replace the icon set below.
							Picasso.with(m_ctx).cancelRequest(holder._icon);
							holder._title.setTextColor(Color.rgb(0xbc, 0xc4, 0xcd));
							
						 
							holder._nextbar.setVisibility(View.GONE);	 
								
							// Both cases show the same text and differ only in colour: a device
							// named Kitchen with a count of 0 shows "Kitchen [ 0 ] " in grey, and
							// a count of 3 shows "Kitchen [ 3 ] " in the normal light colour.
							if ( nCnt < 1 ) {
								holder._title.setText(  strServerName + " [ " + nCnt + " ] ");
								holder._title.setTextColor(Color.rgb(128, 128, 128));
							}
							else {
								holder._title.setText(  strServerName + " [ " + nCnt + " ] ");
								holder._title.setTextColor(Color.rgb(0xbc, 0xc4, 0xcd));
							}
							
								holder._icon.setImageResource(R.drawable.icons_playlists);
							
						
	
						// Applied last so the selection styling overrides the defaults set above.
						if (MainActivity.playtoIndex == position)
						{
							view.setBackgroundResource( R.color.selected_cell_bg );
							holder._title.setTextColor(Color.WHITE);
							
							holder._nextbar.setVisibility(View.VISIBLE);
							holder._nextbar.setBackgroundResource(R.drawable.icons_check);
						}
					}
					else if ( iServverGroup == 1)
					{
						 final AdapterHolderGroup viewHold;
						   
							if (view == null) 
							{
								viewHold = new AdapterHolderGroup();
								view = inflater.inflate(R.layout.list_group_titlename, parent, false);								
								 viewHold._icon= (ImageView) view.findViewById(R.id.playlist_item_img);
								 viewHold._nextbar= (ImageView) view.findViewById(R.id.playlist_item_next_img);
								 viewHold._title = (TextView) view.findViewById(R.id.playlist_item_txt);
								 viewHold._groupname = (TextView) view.findViewById(R.id.txt_title);
								view.setTag(viewHold);
							} 
							else
							{								
								if( view.getTag() instanceof AdapterHolderGroup ) {
									viewHold = (AdapterHolderGroup)view.getTag();
								} 
								else 
								{
									viewHold = new AdapterHolderGroup();
									view = inflater.inflate(R.layout.list_group_titlename, parent, false);								
									viewHold._icon= (ImageView) view.findViewById(R.id.playlist_item_img);
									viewHold._nextbar= (ImageView) view.findViewById(R.id.playlist_item_next_img);
									viewHold._title = (TextView) view.findViewById(R.id.playlist_item_txt);
									viewHold._groupname = (TextView) view.findViewById(R.id.txt_title);
									view.setTag(viewHold);
								}
							}
								// The header label is fixed text; the item's own name goes in the
								// title row below it.
								viewHold._groupname.setText("Devices");
								
						
							view.setBackgroundResource(R.drawable.normal_cell_bg_trans);
							viewHold._title.setTextColor(Color.rgb(0xbc, 0xc4, 0xcd));
							
						 
							viewHold._nextbar.setVisibility(View.GONE);	 

								viewHold._title.setText(strServerName);
								viewHold._icon.setImageResource( R.drawable.icons_device_iphone);
						
	
						if (MainActivity.playtoIndex == position)
						{
							view.setBackgroundResource( R.color.selected_cell_bg );
							viewHold._title.setTextColor(Color.WHITE);
							
							viewHold._nextbar.setVisibility(View.VISIBLE);
							viewHold._nextbar.setBackgroundResource(R.drawable.icons_check);
						}
					}
					else
					{
						 // Any play state other than 0 or 1, including negative values, lands here
						 // and is drawn as a device row with a remote icon.
						 final AdapterHolder holder;
						   
							if (view == null) 
							{
								holder = new AdapterHolder();
								view = inflater.inflate(R.layout.layout_playlist_list_item, parent, false);	
								
								holder._icon = (ImageView)view.findViewById(R.id.playlist_item_img);
								holder._nextbar = (ImageView) view.findViewById(R.id.playlist_item_next_img);
								holder._title = (TextView) view.findViewById(R.id.playlist_item_txt);
								
								view.setTag( holder );
							} 
							else 
							{
								if( view.getTag() instanceof AdapterHolder ) {
									holder = (AdapterHolder)view.getTag();
								} 
								else 
								{
									holder = new AdapterHolder();
									view = inflater.inflate(R.layout.layout_playlist_list_item, parent, false);
									holder._icon = (ImageView)view.findViewById(R.id.playlist_item_img);
									holder._nextbar = (ImageView) view.findViewById(R.id.playlist_item_next_img);
									holder._title = (TextView) view.findViewById(R.id.playlist_item_txt);
									view.setTag( holder );
								}
							}
							
							view.setBackgroundResource(R.drawable.normal_cell_bg_trans);
							Picasso.with(m_ctx).cancelRequest(holder._icon);
							holder._title.setTextColor(Color.rgb(0xbc, 0xc4, 0xcd));
							
						 
							holder._nextbar.setVisibility(View.GONE);	 

								holder._title.setText(strServerName);
								
								try{
									
									// only load the icon when the URL is well-formed
								    new URL(strImageUrl);
								    
								    	imageLoader.DisplayImage(strImageUrl, holder._icon);
								   
								}catch(MalformedURLException e){
									// An unparseable URL falls back to the bundled device icon
									// instead of calling the loader.
									holder._icon.setImageResource( R.drawable.icons_device_nas);
								   
								}
						
	
						if (MainActivity.playtoIndex == position)
						{
							view.setBackgroundResource( R.color.selected_cell_bg );
							holder._title.setTextColor(Color.WHITE);
							
							holder._nextbar.setVisibility(View.VISIBLE);
							holder._nextbar.setBackgroundResource(R.drawable.icons_check);
						}
					}
					
				}catch(NullPointerException e){
					e.printStackTrace();
				}			
		
			return view;
	}
	
	/**
	 * Views of the header layout, cached in the row tag so findViewById runs only when a row is
	 * inflated.
	 */
	class AdapterHolderGroup
	{
		ImageView _icon;
		ImageView _nextbar;
		TextView _title;
		TextView _groupname;
	}

	/**
	 * Views of the plain row layout; its type is what the tag checks above test for when deciding
	 * whether to reuse a row.
	 */
	class AdapterHolder
	{
		ImageView _icon;
		ImageView _nextbar;
		TextView _title;
		
	}

	
}
