/*
 * Builds the rows of a device list, one row per DeviceItem, each with an icon, a name line, an IP
 * line and a version line. The mode set through setMode decides what a row shows. Mode 1 shows the
 * item's own name and firmware version with a fixed icon. Any other mode, including the initial
 * -1, shows a fixed label with this phone's model and leaves the version line blank. Each row
 * keeps a DeviceViewHolder in its view tag. A recycled view whose tag is not such a holder is
 * dropped and a new row is inflated.
 */
package com.ixvetor.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvovan.DeviceItem;
import com.ixvetor.R;
import com.ixvetor.imagedownloader.ImageLoader;

import java.util.ArrayList;

public class DeviceInfoAdapter extends BaseAdapter {
	Context mContext;
	/**
	 * Held by reference, not copied, so getCount and getView always read the caller's current
	 * list.
	 */
	ArrayList<DeviceItem> arrItem;
	LayoutInflater mInflater;
	ImageLoader imageLoader;
	/**
	 * Stays -1 until setMode is called, and -1 takes the non-1 branch of getView.
	 */
	int nMode = -1;
	int iVolume = 0;
	/**
	 * Overwritten with the current row's address on every getView call and used only within that
	 * call.
	 */
	String strIp = null;


	public DeviceInfoAdapter(Context c, ArrayList<DeviceItem> item) {
		mContext = c;
		arrItem = item;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(mContext);
	}
	
	/**
	 * Takes effect only on later getView calls, so rows already on screen keep their old content
	 * until the list redraws.
	 */
	public void setMode(int mode)
	{
		this.nMode = mode;
	}
	public void setVolume(int volume)
	{
		this.iVolume = volume;
	}

	public int getCount() {
		return arrItem.size();
	}

	public Object getItem(int position) {
		return arrItem.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order and do not stay with an item
		// when the list changes.
		return position;
	}


	public View getView(int position, View convertView, ViewGroup viewGroup) {
		DeviceViewHolder holder;
		final DeviceItem item = arrItem.get(position);
		strIp = item.getDevIpAddress();
		final int nVersion = item.getDevMode();
		final String strDeviceIcon = item.getDevIconUrl();
		final String strDeviceName = item.getDevName();
		final String strUdn = item.getDevUdn();
		final String strFw = item.getFWVersion();
		
		// Mode 1 describes the listed device. The else branch describes this phone, but still
		// takes the IP from the item.
		if(nMode ==1)
		{
			if(convertView == null){
				holder = new DeviceViewHolder();
				
				convertView = mInflater.inflate(R.layout.amcnt_deviceinfomation, null);
				
				holder.img_deviceicon = (ImageView) convertView.findViewById(R.id.img_deviceicon);
				holder.txt_devicename = (TextView) convertView.findViewById(R.id.txt_devicename);
				holder.txt_ip = (TextView) convertView.findViewById(R.id.txt_ip);
				holder.txt_mode = (TextView) convertView.findViewById(R.id.txt_mode);


				convertView.setTag(holder);
			}
			else{
				// A recycled view is reused only when its tag is this adapter's holder; otherwise
				// it is replaced.
				if(convertView.getTag() instanceof DeviceViewHolder) {
	                holder = (DeviceViewHolder) convertView.getTag();
	            } else {
	                
                    holder = new DeviceViewHolder();
    				
    				convertView = mInflater.inflate(R.layout.amcnt_deviceinfomation, null);
    				
    				holder.img_deviceicon = (ImageView) convertView.findViewById(R.id.img_deviceicon);
    				holder.txt_devicename = (TextView) convertView.findViewById(R.id.txt_devicename);
    				holder.txt_ip = (TextView) convertView.findViewById(R.id.txt_ip);
    				holder.txt_mode = (TextView) convertView.findViewById(R.id.txt_mode);
    				

    				convertView.setTag(holder);

	            }

			}
			// The icon is a fixed resource, not the item's icon URL. The version line is built by
			// string concatenation, so a firmware value of "1.2" shows as "Version : 1.2".
			holder.img_deviceicon.setImageResource(R.drawable.icons_uplay);
			holder.txt_devicename.setText(strDeviceName);
			holder.txt_ip.setText("IP : "+strIp);
			holder.txt_mode.setText("Version : "+strFw);
			
		}
		else
		{
			if(convertView == null){
				holder = new DeviceViewHolder();
				
				convertView = mInflater.inflate(R.layout.amcnt_deviceinfomation, null);
				
				holder.img_deviceicon = (ImageView) convertView.findViewById(R.id.img_deviceicon);
				holder.txt_devicename = (TextView) convertView.findViewById(R.id.txt_devicename);
				holder.txt_ip = (TextView) convertView.findViewById(R.id.txt_ip);
				holder.txt_mode = (TextView) convertView.findViewById(R.id.txt_mode);
				convertView.setTag(holder);
			}
			else{
				if(convertView.getTag() instanceof DeviceViewHolder) {
	                holder = (DeviceViewHolder) convertView.getTag();
	            } else {
	                
                    holder = new DeviceViewHolder();
    				
    				convertView = mInflater.inflate(R.layout.amcnt_deviceinfomation, null);
    				
    				holder.img_deviceicon = (ImageView) convertView.findViewById(R.id.img_deviceicon);
    				holder.txt_devicename = (TextView) convertView.findViewById(R.id.txt_devicename);
    				holder.txt_ip = (TextView) convertView.findViewById(R.id.txt_ip);
    				holder.txt_mode = (TextView) convertView.findViewById(R.id.txt_mode);

    				convertView.setTag(holder);

	            }

			}
			holder.img_deviceicon.setImageResource(R.drawable.icons_device_iphone);
			// The name comes from Build.MODEL, not from the item. For example, a model string
			// "Pixel" gives "My Android  /  Pixel".
			holder.txt_devicename.setText("My Android  /  "+Build.MODEL);
			holder.txt_ip.setText("IP : "+strIp);
			// Cleared explicitly so that a view recycled from a mode-1 row does not keep its old
			// version text.
			holder.txt_mode.setText("");
			
		}
		
		return convertView;
	}
	/**
	 * Caches the four child views of one inflated row so they are looked up once per inflation.
	 */
	class DeviceViewHolder{
		ImageView img_deviceicon;
		TextView txt_devicename;
		TextView txt_ip;
		TextView txt_mode;
		
	}
	class DeviceViewHolderSetting{
		TextView txt_devicename;
		TextView txt_ip;
		TextView txt_mode;
		
		ImageView img_deviceicon, img_stop;
		SeekBar seek_volume;
		FrameLayout layout_none;
		Button btn_cancel;
		
	}

}
