/*
 * Turns the device list owned by Playto into list rows. Entries with nDevType -1 become group
 * titles whose strName is parsed as a string resource id; all others become device rows with a
 * name and an icon chosen from strIconUrl. The row at Playto.nCheckIndex is drawn highlighted. A
 * recycled view is reused only when its tag holder matches the row kind; otherwise a new view is
 * inflated.
 */
package com.ixvetor.playto;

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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PlaytoAdapter extends BaseAdapter {
	private static final String TAG = "PlaytoAdapter";
	private Context mContext = null ;
	private ArrayList<DeviceItem> arrDeviceItem = null;
	private LayoutInflater mInflater = null;
	/**
	 * Only stored by setSelectFalse and returned by getSelectFlase; getView does not read it.
	 */
	private boolean bSelectFalse = false;
	public PlaytoAdapter(Context _contxt,ArrayList<DeviceItem> _arrList) {
		super();
		mContext = _contxt;
		// Keeps the caller's list, so changes Playto makes to it show after notifyDataSetChanged.
		arrDeviceItem = _arrList;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	

	@Override
	public int getCount() {
		return arrDeviceItem.size();
	}

	@Override
	public Object getItem(int position) {
		return arrDeviceItem.get(position);
	}
	
	public void setSelectFalse(boolean _false){
		bSelectFalse = _false;
	}

	public boolean getSelectFlase(){
		return bSelectFalse ;
	}

	@Override
	public long getItemId(int position) {
		// Item ids are simply positions, so they change whenever the list is reloaded.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        AdapterHolder holder =null;
        ViewGroupHolder vholder =null;
        // For a position past the end of the list, convertView is returned untouched, which may be
        // null.
        if(position < arrDeviceItem.size()){
        	// A device type of -1 marks a group title row
        	if ( arrDeviceItem.get(position).nDevType == -1 ) {
        		if(convertView == null){
        			vholder = new ViewGroupHolder();
        			convertView = mInflater.inflate(R.layout.list_deezer_grouptitle, null);
        			vholder.mTxtTitle = (TextView) convertView.findViewById(R.id.txt_title);
        			convertView.setTag(vholder);
        		}else{
        			// A recycled device row carries an AdapterHolder tag, so a title row inflates
        			// a fresh view instead.
        			if(convertView.getTag() instanceof ViewGroupHolder)
        				vholder = (ViewGroupHolder)convertView.getTag();
        			else{
        				vholder = new ViewGroupHolder();
        				convertView = mInflater.inflate(R.layout.list_deezer_grouptitle, null);
        				vholder.mTxtTitle = (TextView) convertView.findViewById(R.id.txt_title);
        				convertView.setTag(vholder);
        			}
        		}						
        		vholder.mTxtTitle.setTypeface(MainActivity.SYSTEM_FONT) ;
				// strName of a title entry must hold a numeric string resource id; a non-numeric
				// value makes parseInt throw NumberFormatException.
				vholder.mTxtTitle.setText(mContext.getString(Integer.parseInt(arrDeviceItem.get(position).strName)));
        	} 
        	else {
        		if(convertView == null){
        			convertView = mInflater.inflate(R.layout.layout_playlist_list_item,parent, false);
        			holder = new AdapterHolder();
        			holder._icon = (ImageView) convertView.findViewById(R.id.playlist_item_img);
        			holder._nextbar = (ImageView) convertView.findViewById(R.id.playlist_item_next_img);
        			holder._title = (TextView) convertView.findViewById(R.id.playlist_item_txt);
        			convertView.setTag(holder);
        		}else{
        			if(convertView.getTag() instanceof AdapterHolder)
        				holder = (AdapterHolder)convertView.getTag();
        			else{
        				convertView = mInflater.inflate(R.layout.layout_playlist_list_item,parent, false);
        				holder = new AdapterHolder();
        				holder._icon = (ImageView) convertView.findViewById(R.id.playlist_item_img);
        				holder._nextbar = (ImageView) convertView.findViewById(R.id.playlist_item_next_img);
        				holder._title = (TextView) convertView.findViewById(R.id.playlist_item_txt);
        				convertView.setTag(holder);
        			}
        		}						
				// Every visual property is reset first, because a recycled view may still carry
				// the highlight or icon of another position.
				convertView.setBackgroundResource(R.drawable.normal_cell_bg_trans);
				// Cancels any pending Picasso load into this ImageView so an image for an earlier
				// position cannot land in the reused row.
				Picasso.with(mContext).cancelRequest(holder._icon);
				holder._icon.setImageResource(R.drawable.icons_tran);
				holder._nextbar.setVisibility(View.GONE);
				holder._title.setTextColor(Color.rgb(200, 200, 200));
				holder._title.setTypeface(MainActivity.SYSTEM_FONT) ;
				holder._title.setText(arrDeviceItem.get(position).strName);
				// 디바이스 아이콘 설정 하기.
				String imgURrl = arrDeviceItem.get(position).strIconUrl ;
				// A null URL keeps the transparent icon set above; "local" and "group" select
				// built-in icons, a blank string selects the PC icon, and any other value is
				// loaded by Picasso with the PC icon as placeholder and error image.
				if ( imgURrl != null )
				{
					if(imgURrl.equals("local")){
						holder._icon.setImageResource(R.drawable.icons_device_iphone);
					}else if(imgURrl.equals("group")){
						holder._icon.setImageResource(R.drawable.icons_device_nas);
					}else if ( imgURrl != null && imgURrl.length() >= 0 ) {
						if ( imgURrl.trim().length() == 0 ){
							holder._icon.setImageResource(R.drawable.icons_device_pc);
						}else{
							Picasso.with(mContext).load(imgURrl).error(R.drawable.icons_device_pc).placeholder(R.drawable.icons_device_pc).into(holder._icon);
						}
					} else {
						holder._icon.setImageResource(R.drawable.icons_device_pc);
					}
				}

				// Compares with the static selection index in Playto; only that row gets the
				// selected background and white title.
				if(Playto.nCheckIndex == position){
					convertView.setBackgroundResource(R.color.selected_cell_bg) ;
					holder._title.setTextColor(Color.WHITE);
					holder._nextbar.setVisibility(View.VISIBLE);
					holder._nextbar.setVisibility(View.GONE);
				}
        	}
        }
		return convertView;
	}

	class AdapterHolder{
		ImageView _icon;
		ImageView _nextbar;
		TextView _title;
	}

	class ViewGroupHolder{
		TextView mTxtTitle;
	}
 
}
