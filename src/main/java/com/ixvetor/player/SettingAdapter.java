/*
 * Adapts a list of SettingMenu entries into rows for a list view. Each entry's index chooses the
 * row layout: index 1 gets the layout that carries an on/off toggle image, and every other index
 * gets the plain layout. A row's view holder is stored as the view's tag. A recycled view is
 * reused only when its tag is the holder type for the chosen layout; otherwise a new row is
 * inflated. Both kinds of row show the entry's name in MainActivity.SYSTEM_FONT and its image
 * resource.
 */
package com.ixvetor.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetor.MainActivity;
import com.ixvetor.R;

import java.util.ArrayList;

public class SettingAdapter extends BaseAdapter{

 Context mContext;
 LayoutInflater mInflater;
 ArrayList<SettingMenu> arr;
 
 /**
  * The list is stored as passed, not copied, so the adapter reads whatever that list holds each
  * time it is asked for a count or a row.
  */
 public SettingAdapter(Context c, ArrayList<SettingMenu> aArr){
  
  mContext = c;
  arr=aArr;
  mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
  // The row id is simply the position, so ids are not stable if entries are inserted or removed.
  return position;
 }

 @Override
 public View getView(int position, View convertView, ViewGroup viewGroup) {
	 
	 SettingMenu _value = arr.get(position);
	 
	 String cloudName = _value.getName();
	 int cloudImage = _value.getImage();
	 
	 int index = _value.getIndex();

	 // Only an index of exactly 1 selects the toggle layout; any other value, including 0 or
	 // negative, falls to the plain layout.
	 if(index==1){
		 CloudeViewHolder2 mHolder;
		 
		 if(convertView == null) 
		 { 
		  mHolder = new CloudeViewHolder2();
		  convertView = mInflater.inflate(R.layout.layout_listview_gapless_onoff, null);
		  	
		  mHolder._img2  = (ImageView) convertView.findViewById(R.id.img_server);
		  mHolder._title2 = (TextView) convertView.findViewById(R.id.txt_servername);
		  mHolder._btnOnOff  = (ImageView) convertView.findViewById(R.id.btn_togle);
		  
		  convertView.setTag(mHolder);
		 } 
		 else 
		 {
			 // The adapter reports a single view type, so the list may hand back a row built for
			 // the other layout; its tag is then the other holder, and casting it would throw, so
			 // a fresh toggle row is inflated instead.
			 if(!(convertView.getTag() instanceof CloudeViewHolder2))
			 {		
			  //Holder를 인스턴스를 생성하되 Layout 을 별도로 생성하지 않고
			  //Holder, Layout Inflate 두개를 동시에 해줌
			  mHolder = new CloudeViewHolder2();
			  convertView = mInflater.inflate(R.layout.layout_listview_gapless_onoff, null);
				
			  mHolder._img2  = (ImageView) convertView.findViewById(R.id.img_server);
			  mHolder._title2 = (TextView) convertView.findViewById(R.id.txt_servername);
			  mHolder._btnOnOff  = (ImageView) convertView.findViewById(R.id.btn_togle);
			  convertView.setTag(mHolder);
			 }
			 else
			 {
			  //Holder의 Layout을 별도로 재 생성 하지 않고, 해당하는 Layout을
			  //가져옴
			  mHolder = (CloudeViewHolder2)convertView.getTag();
			 }
		 }
		 
		 mHolder._title2.setTypeface(MainActivity.SYSTEM_FONT);
		 mHolder._title2.setText(cloudName);
		 
		  // cloudImage is a drawable resource id taken from SettingMenu.getImage.
		  mHolder._img2.setImageResource(cloudImage);
	 }
	 else{
	 
		 CloudeViewHolder mHolder;
		 
		 if(convertView == null) 
		 { 
			  mHolder = new CloudeViewHolder();
			  convertView = mInflater.inflate(R.layout.amcnt_setting, null);
			  	
			  mHolder._img  = (ImageView) convertView.findViewById(R.id.img_server);
			  mHolder._title = (TextView) convertView.findViewById(R.id.txt_servername);
			  
			  convertView.setTag(mHolder);
		} 
		else 
		{
				// Same guard as the toggle branch: a recycled toggle row cannot be reused as a
				// plain row, so a plain row is inflated instead.
				if(!(convertView.getTag() instanceof CloudeViewHolder))
				{						
					  mHolder = new CloudeViewHolder();
					  convertView = mInflater.inflate(R.layout.amcnt_setting, null);
						
					  mHolder._img  = (ImageView) convertView.findViewById(R.id.img_server);
					  mHolder._title = (TextView) convertView.findViewById(R.id.txt_servername);
					  
					  convertView.setTag(mHolder);
				}
				else
				{
					mHolder = (CloudeViewHolder)convertView.getTag();
				}		
		}	
		 
		 mHolder._title.setTypeface(MainActivity.SYSTEM_FONT);
		 mHolder._title.setText(cloudName);
		 
		  mHolder._img.setImageResource(cloudImage);
	 }
	 
	 // Returns either the recycled view or the newly inflated one, with its holder already set as
	 // the tag.
	 return convertView;
	 
 }

 
 /**
  * Holder for plain rows: icon and title only.
  */
 class CloudeViewHolder{
  ImageView _img;
  TextView _title;
 }
 
 /**
  * Holder for toggle rows, which also keeps the toggle image's view.
  */
 class CloudeViewHolder2{
	  ImageView _img2;
	  TextView _title2;
	  ImageView _btnOnOff;
 }

}
