/*
 * An Activity that lists the apps able to handle video and image viewing. The list has two groups,
 * each under its own header row. onCreate first builds the shared arDefault list through
 * getSortList and then attaches an adapter that draws header rows and app rows from it. Each app
 * row has a clear button whose tag is the row's DefaultPlayer. Pressing it posts a Message
 * carrying that object to mMainHandler, which opens the system app-details settings screen for
 * that package.
 */
package com.ixvetor.player.subviews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovan.DLog;
import com.torvovan.DeviceItem;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi") public class DefaultPlayerSettingViewController extends Activity {
	private static final String TAG = "DefaultPlayerSettingViewController";
	/**
	 * Set in onCreate; the adapter's constructor reads it, so the adapter must be created after
	 * this is assigned.
	 */
	private Context mContext = null;
	
	//topnavibar
	Button mBtnNaviLeft;
	Button mBtnNaviRight1;
	Button mBtnNaviRight2 = null;
	TextView mTxtNaviTitle = null;
	
	DeviceItem devItem;
	
	DragSortListView mListView = null;
	ArrayList<DefaultPlayer> arDefault = null;
	DefaultPlayerSettingViewControllerAdapter cellForRow = null;
	Handler mMainHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Must run before initSkinNavibar and the list lookup, because both find views in this
		// layout.
		setContentView(R.layout.layout_defaultplayersettingview);
		
		mContext = this;
		
		initSkinNavibar();
		// Must run before the adapter is created, because getCount reads arDefault and would fail
		// while it is still null.
		getSortList();
		mListView = (DragSortListView) findViewById(android.R.id.list);
		
		cellForRow = new DefaultPlayerSettingViewControllerAdapter();
		mListView.setAdapter(cellForRow);
		mListView.setOnItemClickListener(onItemClickListener);
		// Created without a Looper argument, so it runs on the thread that called onCreate, the
		// main thread.
		mMainHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// A message with no obj is ignored, and msg.what is not inspected.
				if(msg.obj != null)
				{
			  		// The only sender shown is the clear-button listener, which always puts a
			  		// DefaultPlayer in obj.
			  		DefaultPlayer obj = (DefaultPlayer) msg.obj;
			  		
			  		Intent intent = new Intent();
			  		intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			  		// The details-settings action expects a "package:" URI naming the app whose
			  		// screen is opened.
			  		intent.setData(Uri.parse("package:" + obj.getPackagename()));
			  		startActivity(intent);
				}	
			}
		};
	}
	
	/**
	 * Looks up the navigation bar views, so it needs the content view to be set first. It shows
	 * only the left button, styles it as a back button, and sets the title.
	 */
	public void initSkinNavibar()
	{
		mBtnNaviLeft = (Button)findViewById(R.id.btn_left_navibar);
		mBtnNaviRight1 = (Button)findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 = (Button)findViewById(R.id.btn_right2_navibar);
		mTxtNaviTitle = (TextView)findViewById(R.id.txt_center_navibar);
		
		mTxtNaviTitle.setText("Default Player");
		mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);
		
		mBtnNaviLeft.setVisibility(View.VISIBLE);
		mBtnNaviRight1.setVisibility(View.GONE);
		mBtnNaviRight2.setVisibility(View.GONE);
		
		mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
		
		mBtnNaviLeft.setOnClickListener(onLeftClickListener);
		
	}
	
	/**
	 * left button listener
	 */
	public View.OnClickListener onLeftClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			
			// Closes this screen and returns to the previous one.
			DefaultPlayerSettingViewController.this.finish();
		}
		
	};
	
	/**
	 * list item click
	 */
	public AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
		}
	};
	
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
	}
	
	/**
	 * Rebuilds arDefault from scratch in this order: video header, video apps, image header, image
	 * apps. For example, two video apps A and B and one image app C give positions 0 header, 1 A,
	 * 2 B, 3 header, 4 C.
	 */
	public void getSortList()
	{
		arDefault = new ArrayList<DefaultPlayer>();

		//**********************************************//
		//
		// Video player setting
		//
		//**********************************************//
		DefaultPlayer menu0 = new DefaultPlayer(DefaultPlayer.type_menu, "Video Player");
		arDefault.add(menu0);
		 
		Intent itVideo = new Intent(android.content.Intent.ACTION_VIEW);
		// The data is null, so activities are matched by MIME type alone.
		itVideo.setDataAndType(null, "video/*");
		
		Intent itImage = new Intent(android.content.Intent.ACTION_VIEW);
		itImage.setDataAndType(null, "image/*");
		
		// MATCH_DEFAULT_ONLY keeps only activities that declare CATEGORY_DEFAULT, meaning those
		// that can answer implicit intents.
		List<ResolveInfo> listVideo =
				getPackageManager().queryIntentActivities(itVideo, PackageManager.MATCH_DEFAULT_ONLY);
		
		List<ResolveInfo> listImage =
				getPackageManager().queryIntentActivities(itImage, PackageManager.MATCH_DEFAULT_ONLY);
		
		PackageManager pm = getPackageManager();
		Intent myMana = new Intent(Intent.ACTION_MAIN);
		myMana.addCategory(Intent.CATEGORY_HOME);
		
		// When no app matches, the group shows only its header row.
		if (listVideo.size() > 0)
		{
			for (ResolveInfo resolveInfo : listVideo)
			{
				try {
					// Throws NameNotFoundException if the package cannot be found at this point;
					// that app is logged and left out, and the loop goes on.
					ApplicationInfo ainfo = pm.getApplicationInfo(resolveInfo.activityInfo.packageName, PackageManager.GET_META_DATA);
					DefaultPlayer page0 = new DefaultPlayer();
					page0.setTitle(pm.getApplicationLabel(ainfo).toString());
					page0.setPackagename(resolveInfo.activityInfo.packageName);
					page0.setIcon(pm.getApplicationIcon(resolveInfo.activityInfo.packageName));
					page0.setType(DefaultPlayer.type_video);
					// App rows are always created enabled, so their clear button is active.
					page0.setDisabled(false);
	
					arDefault.add(page0);
				}
				catch(PackageManager.NameNotFoundException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		//**********************************************//
		//
		// Image player setting
		//
		//**********************************************//
		DefaultPlayer menu1 = new DefaultPlayer(DefaultPlayer.type_menu, "Image Player");
		arDefault.add(menu1);
		
		if (listImage.size() > 0)
		{
			for (ResolveInfo resolveInfo : listImage)
			{
				try {
					// The image loop mirrors the video loop, except that it logs each app's label
					// and tags the rows as type_image.
					ApplicationInfo ainfo = pm.getApplicationInfo(resolveInfo.activityInfo.packageName, PackageManager.GET_META_DATA);
					DLog.v("DefaultPlayerSettingViewController", ">>  [ 기본 설정 어플리케이션 ]  : " + pm.getApplicationLabel(ainfo).toString());
					DefaultPlayer page0 = new DefaultPlayer();
					page0.setTitle(pm.getApplicationLabel(ainfo).toString());
					page0.setPackagename(resolveInfo.activityInfo.packageName);
					page0.setIcon(pm.getApplicationIcon(resolveInfo.activityInfo.packageName));
					page0.setDisabled(false);
					page0.setType(DefaultPlayer.type_image);
					
					arDefault.add(page0);
				}
				catch(PackageManager.NameNotFoundException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		DLog.d(TAG, "######################################################");
	}

	
	/**************************************************************************
	 *
	 * list view adapter
	 *
	 **************************************************************************/
	public class DefaultPlayerSettingViewControllerAdapter extends BaseAdapter
	{
		
		public LayoutInflater mInflater = null;
		
		/**
		 * Reads the outer activity's mContext, so the adapter must be constructed after onCreate
		 * sets it.
		 */
		public DefaultPlayerSettingViewControllerAdapter(){
			
			mInflater = (LayoutInflater)DefaultPlayerSettingViewController.this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			
			return arDefault.size();
		}

		@Override
		public Object getItem(int position) {
			return arDefault.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DefaultPlayer cellItem = null;
			
			cellItem = arDefault.get(position);
			
			// Header rows (type_menu) use the group-title layout; every other type uses the
			// app-row layout.
			if (cellItem.getType() == DefaultPlayer.type_menu)
			{
				HolderGroupView cellgroup;
				  
				if (convertView == null) {
				   
				    cellgroup = new HolderGroupView();
				    convertView = mInflater.inflate(R.layout.list_deezer_grouptitle, null);
				    cellgroup.textTitle = (TextView)convertView.findViewById(R.id.txt_title);
				    convertView.setTag(cellgroup);
				
				} else {
				    // Only one view type is reported, so a recycled view may be an app row; it is
				    // then replaced with a new header row instead of being cast.
				    if (!(convertView.getTag() instanceof HolderGroupView)) {
				        cellgroup = new HolderGroupView();
				        convertView = mInflater.inflate(R.layout.list_deezer_grouptitle, null);
				        cellgroup.textTitle = (TextView)convertView.findViewById(R.id.txt_title);
				        convertView.setTag(cellgroup);
				    } else {
				        cellgroup = (HolderGroupView)convertView.getTag();
				    }
				}
				
				cellgroup.textTitle.setTypeface(MainActivity.SYSTEM_FONT);
				cellgroup.textTitle.setText(cellItem.getTitle());
			}
			else
			{
				HolderView cell;
				
				if (convertView == null) {
					cell = new HolderView();
					convertView = mInflater.inflate(R.layout.layout_defaultplayersettings_list, null);
					cell.imageThumb = (ImageView)convertView.findViewById(R.id.image_icon);
					cell.textTitle = (TextView)convertView.findViewById(R.id.txt_servername);
					cell.buttonClear = (Button)convertView.findViewById(R.id.button_clear);
					
					convertView.setTag(cell);
				} else {
					// Same guard in reverse: a recycled header row is replaced with a new app row.
					if (!(convertView.getTag() instanceof HolderView)) {
						cell = new HolderView();
						
						convertView = mInflater.inflate(R.layout.layout_defaultplayersettings_list, null);
						cell.imageThumb = (ImageView)convertView.findViewById(R.id.image_icon);
						cell.textTitle = (TextView)convertView.findViewById(R.id.txt_servername);
						cell.buttonClear = (Button)convertView.findViewById(R.id.button_clear);
						convertView.setTag(cell);
					} else {
						cell  = (HolderView)convertView.getTag();
					}
				}
				
				// A focusable button inside a list row would take focus and stop the row itself
				// from receiving item clicks.
				cell.buttonClear.setFocusable(false);
				
				cell.textTitle.setText(cellItem.getTitle());
				
				// The enabled state is set on every bind because recycled buttons keep their
				// previous state.
				if (cellItem.getDisabled() == true)
					cell.buttonClear.setEnabled(false);
				else
					cell.buttonClear.setEnabled(true);
				
				if (cellItem.getIcon() != null)
					cell.imageThumb.setImageDrawable(cellItem.getIcon());
	
				// The tag tells the shared listener which entry the pressed button belongs to.
				cell.buttonClear.setTag(cellItem);
				cell.buttonClear.setOnClickListener(onClearDefaultsClickListener);
			}
			
			// Applied to both header and app rows.
			convertView.setBackgroundResource(R.drawable.normal_cell_bg_trans);
		      
		    return convertView;
			
		}
		
		/**
		 * One listener instance serves all rows; it identifies the row only through the button's
		 * tag.
		 */
		private View.OnClickListener onClearDefaultsClickListener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			
				Message msg = new Message();
				// what is fixed at 0; the handler looks only at obj.
				msg.what = 0;
				msg.obj = v.getTag();
				
				mMainHandler.sendMessage(msg);
			}	
		};
		
		class HolderView
		{
			TextView textTitle;
			ImageView imageCheck;
			Button buttonClear;
			ImageView imageThumb;
		}
		
		class HolderGroupView
		{
			TextView textTitle;
		}
	}
	
	/**************************************************************************
	 *
	 *
	 * defaults
	 *
	 *
	 **************************************************************************/
	public class DefaultPlayer
	{
		/**
		 * -1 marks a header row, 33 a video app and 44 an image app; an instance made with the
		 * no-argument constructor has type 0 until setType is called.
		 */
		public static final int type_menu = -1;
		public static final int type_video = 33;
		public static final int type_image = 44;
		
		private String title = null;
		private int type = 0;
		private String packagename = null;
		private long lastdata = 0;
		private boolean disabled = false;
		private Drawable icon = null;
		
		public DefaultPlayer()
		{

		}
		
		public DefaultPlayer(int _type, String _title)
		{
			setType(_type);
			setTitle(_title);
		}
		
		/**
		 * Copies every field; the icon Drawable reference is shared with the source, not
		 * duplicated.
		 */
		public DefaultPlayer(DefaultPlayer sort)
		{
			setTitle(sort.title);
			setType(sort.type);
			setLastdate(sort.lastdata);
			setPackagename(sort.packagename);
			setDisabled(sort.disabled);
			setIcon(sort.icon);
		}
		
		public void setTitle(String _title)
		{
			this.title = _title;
		}
		
		public void setType(int _type)
		{
			this.type = _type;
		}
		
		public String getTitle()
		{
			return title;
		}
		
		public int getType()
		{
			return type;
		}
		
		public void setIcon(Drawable _icon)
		{
			icon = _icon;
		}
		
		public Drawable getIcon()
		{
			return icon;
		}
		
		public void setDisabled(boolean _disabled)
		{
			this.disabled = _disabled;
		}
		
		public boolean getDisabled()
		{
			return this.disabled;
		}
		
		public String getPackagename()
		{
			return packagename;
		}
		
		public long getLastdate()
		{
			return lastdata;
		}
		
		public void setPackagename(String _packagename)
		{
			packagename = _packagename;
		}
		
		public void setLastdate(long _lastdate)
		{
			lastdata = _lastdate;
		}
	}
}
