/*
 * Shows one list row describing the current player device taken from the shared DeviceManager.
 * onCreate picks the item to show: a UDN of "Local" reuses the manager's own item, while any other
 * UDN gets a fresh DeviceItem passed with that UDN to McntJniController. It then sets up the
 * navigation bar, hides the loading overlay and attaches the adapter, whose getView reads the
 * devItem field to fill the row. The left navigation button closes the screen.
 */
package com.ixvetor.player.subviews;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovan.DeviceItem;
import com.torvovan.McntJniController;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.manager.DeviceManager;
import com.mobeta.android.dslv.DragSortListView;
import com.squareup.picasso.Picasso;

public class DeviceInfoViewController extends Activity
{
	private static final String TAG = "DeviceInfoViewController";

	private Context mContext = null;

	Button mBtnNaviLeft;
	Button mBtnNaviRight1;
	Button mBtnNaviRight2 = null;
	TextView mTxtNaviTitle = null;
	
	FrameLayout mProgressLoading = null;
	DragSortListView mListView = null;
	
	/**
	 * Taken from the static MainActivity.deviceManager in onCreate; the adapter also reads its
	 * strAndroidIp for the local device.
	 */
	DeviceManager devMan;
	/**
	 * Stays null when the current device has no UDN; getView checks for that before reading any
	 * field.
	 */
	DeviceItem devItem;
	
	DeviceInfoViewControllerAdapter cellForRow = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.devicesetup);
		mContext = this;
		
		devMan = MainActivity.deviceManager;
		
		DeviceItem _devItem = devMan.getCurrentPlayerDevice();
		// With a null or empty UDN nothing is assigned, so the row is inflated and given fonts but
		// none of its texts or icon are set.
		if(_devItem.strUdn != null && _devItem.strUdn.length() != 0)
		{
			// A separate item is created so the native call writes into it rather than into the
			// manager's current-device item; the Local branch below replaces it with that shared
			// item instead.
			devItem = new DeviceItem();
			
			if(_devItem.strUdn.equals("Local"))
			{
				devItem = _devItem;
			}
			else
			{
				// fills devItem with the remote device's details
				if( McntJniController.getDeviceInformation(devItem, _devItem.strUdn) >= 0 )
				{
				}
			}
		}
		
		// Must run after setContentView, because it looks up the navigation views in that layout.
		initSkinNavibar();
		
		mListView = (DragSortListView)findViewById(android.R.id.list);
		mProgressLoading = (FrameLayout)findViewById(R.id.progress_loading);
		
		// The device details are fetched earlier in this same method, so the overlay is hidden
		// straight away.
		mProgressLoading.setVisibility(View.GONE);
		
		cellForRow = new DeviceInfoViewControllerAdapter();
		mListView.setAdapter(cellForRow);
		mListView.setOnItemClickListener(onItemClickListener);
	}
	
	/**
	 * Leaves only the back button visible and wires it to onLeftClickListener; both right buttons
	 * are hidden.
	 */
	public void initSkinNavibar()
	{
		mBtnNaviLeft = (Button)findViewById(R.id.btn_left_navibar);
		mBtnNaviRight1 = (Button)findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 = (Button)findViewById(R.id.btn_right2_navibar);
		mTxtNaviTitle = (TextView)findViewById(R.id.txt_center_navibar);
		
		mTxtNaviTitle.setText(R.string.device_information);
		mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);
		
		mBtnNaviLeft.setVisibility(View.VISIBLE);
		mBtnNaviRight1.setVisibility(View.GONE);
		mBtnNaviRight2.setVisibility(View.GONE);
		
		mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
		mBtnNaviLeft.setOnClickListener(onLeftClickListener);
	}
	
	public class DeviceInfoViewControllerAdapter extends BaseAdapter
	{
		public DeviceInfoViewControllerAdapter()
		{
			mInflater = (LayoutInflater )mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public LayoutInflater mInflater = null;
		
		@Override
		public int getCount()
		{
			// The screen always describes a single device, so there is exactly one row, and
			// getItem returns devItem whatever the position.
			return 1;
		}

		@Override
		public Object getItem(int position)
		{
			return devItem;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		class HolderViewLocal {
			ImageView imageThumb;
			TextView textName;
			TextView textIP;
			TextView textModel;
			TextView textManufacturer;
			TextView textDescription;
			TextView textSerialNumber;
			TextView textUdn;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			HolderViewLocal cellLocal;
			// A new view is inflated both when none is given and when a recycled view carries a
			// tag that is not this holder type; only a view already tagged with HolderViewLocal is
			// reused.
			if(convertView == null)
			{
				cellLocal = new HolderViewLocal();
				
				convertView = mInflater.inflate(R.layout.layout_deviceinfoviewcontroller_local, parent, false);
				cellLocal.imageThumb = (ImageView)convertView.findViewById(R.id.img_thumb);
				cellLocal.textName = (TextView)convertView.findViewById(R.id.txt_devicename);
				cellLocal.textIP = (TextView)convertView.findViewById(R.id.txt_ip);
				cellLocal.textModel = (TextView)convertView.findViewById(R.id.txt_model);
				cellLocal.textManufacturer = (TextView)convertView.findViewById(R.id.txt_manufacturer);
				cellLocal.textDescription = (TextView)convertView.findViewById(R.id.txt_description);
				cellLocal.textSerialNumber = (TextView)convertView.findViewById(R.id.txt_serialnumber);
				cellLocal.textUdn = (TextView)convertView.findViewById(R.id.txt_udn);
				convertView.setTag(cellLocal);
			}
			else if(convertView.getTag() instanceof HolderViewLocal)
			{
				cellLocal = (HolderViewLocal)convertView.getTag();
			}
			else
			{
				cellLocal = new HolderViewLocal();
				
				convertView = mInflater.inflate(R.layout.layout_deviceinfoviewcontroller_local, parent, false);
				cellLocal.imageThumb = (ImageView)convertView.findViewById(R.id.img_thumb);
				cellLocal.textName = (TextView)convertView.findViewById(R.id.txt_devicename);
				cellLocal.textIP = (TextView)convertView.findViewById(R.id.txt_ip);
				cellLocal.textModel = (TextView)convertView.findViewById(R.id.txt_model);
				cellLocal.textManufacturer = (TextView)convertView.findViewById(R.id.txt_manufacturer);
				cellLocal.textDescription = (TextView)convertView.findViewById(R.id.txt_description);
				cellLocal.textSerialNumber = (TextView)convertView.findViewById(R.id.txt_serialnumber);
				cellLocal.textUdn = (TextView)convertView.findViewById(R.id.txt_udn);
				convertView.setTag(cellLocal);
			}
			// Fonts are applied on every bind, including on reused views.
			cellLocal.textName.setTypeface(MainActivity.SYSTEM_FONT);
			cellLocal.textIP.setTypeface(MainActivity.SYSTEM_FONT);
			cellLocal.textModel.setTypeface(MainActivity.SYSTEM_FONT);
			cellLocal.textManufacturer.setTypeface(MainActivity.SYSTEM_FONT);
			cellLocal.textDescription.setTypeface(MainActivity.SYSTEM_FONT);
			cellLocal.textSerialNumber.setTypeface(MainActivity.SYSTEM_FONT);
			cellLocal.textUdn.setTypeface(MainActivity.SYSTEM_FONT);
			
			if(devItem != null && devItem.strUdn != null && devItem.strUdn.length() != 0)
			{
				
				// For the local device only the icon, the model row (set to the manager's Android
				// IP) and the name are filled; the other rows are not set here.
				if(devItem.strUdn.equals("Local"))
				{
					cellLocal.imageThumb.setImageResource(R.drawable.icons_device_iphone);
					cellLocal.textModel.setText("IP : " + devMan.strAndroidIp);
					cellLocal.textName.setText(devItem.strName);
				}
				else
				{
					// Picasso loads the icon asynchronously, showing the PC icon while loading and
					// if the load fails; a null, empty or whitespace-only URL uses the PC icon
					// directly.
					if(devItem.strIconUrl != null && devItem.strIconUrl.trim().length() != 0)
					{
						Picasso.with(mContext).load(devItem.strIconUrl).error(R.drawable.icons_device_pc).placeholder(R.drawable.icons_device_pc).into(cellLocal.imageThumb);
					}
					else
					{
						cellLocal.imageThumb.setImageResource(R.drawable.icons_device_pc);
					}
					
					cellLocal.textName.setText(devItem.strName);
					cellLocal.textIP.setText("IP : "+devItem.strIpAddress);
					cellLocal.textModel.setText("Model : "+devItem.strDevModel);
					cellLocal.textManufacturer.setText("Manufacturer : "+devItem.strDevManaufacturer);
					cellLocal.textDescription.setText("Description : "+devItem.strDevDescription);
					cellLocal.textSerialNumber.setText("Serial Number : "+devItem.strDevSerialNumber);
					cellLocal.textUdn.setText("UDN :"+devItem.strUdn);
				}
			}

			return convertView;
		}
	}
	
	/**
	 * Closes this screen and returns to the one that started it.
	 */
	public View.OnClickListener onLeftClickListener = new View.OnClickListener()
	{	
		@Override
		public void onClick(View v)
		{
			finish();
		}
	};
	
	public AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> a_parent, View a_view, int a_position, long a_id)
		{
			
		}
	};

	/**
	 * Uses the default Activity behaviour, which finishes this screen.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
}
