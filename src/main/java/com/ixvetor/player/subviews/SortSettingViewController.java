/*
 * Lets the user choose how browsed tracks are sorted, from three fixed options. getSortList builds
 * the options, and the adapter shows each one, highlighting the row whose sort code equals the
 * static MainActivity.nBrowseSortOption. Tapping a row stores that row's code in the static field,
 * redraws the list so the highlight moves, and sends a refresh message to
 * BrowserBrowseContentserver's static handler when it is set. getSortList has to run before the
 * adapter is attached, because the adapter reads arSortList for its count and its rows.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovan.DeviceItem;
import com.torvovan.SortOption;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.browser.BrowserBrowseContentserver;
import com.ixvetor.manager.DeviceManager;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class SortSettingViewController extends Activity
{
	private static final String TAG = "SortSettingViewController";

	private Context mContext = null;

	Button mBtnNaviLeft;
	Button mBtnNaviRight1;
	Button mBtnNaviRight2 = null;
	TextView mTxtNaviTitle = null;
	
	DragSortListView mListView = null;
	
	DeviceManager devMan;
	DeviceItem devItem;
	
	/**
	 * Built by getSortList; list positions map straight onto the rows shown and clicked.
	 */
	ArrayList<SortOption> arSortList = null;
	SortSettingViewControllerAdapter cellForRow = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_sortsetting);
		mContext = this;
		
		initSkinNavibar();
		
		// Must come before the adapter is set, since getCount calls arSortList.size() and would
		// fail on null.
		getSortList();
		
		mListView = (DragSortListView)findViewById(android.R.id.list);
		
		cellForRow = new SortSettingViewControllerAdapter();
		mListView.setAdapter(cellForRow);
		mListView.setOnItemClickListener(onItemClickListener);
	}
	
	public void initSkinNavibar()
	{
		mBtnNaviLeft = (Button)findViewById(R.id.btn_left_navibar);
		mBtnNaviRight1 = (Button)findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 = (Button)findViewById(R.id.btn_right2_navibar);
		mTxtNaviTitle = (TextView)findViewById(R.id.txt_center_navibar);
		
		mTxtNaviTitle.setText(R.string.sort_tracks);
		mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);
		
		mBtnNaviLeft.setVisibility(View.VISIBLE);
		mBtnNaviRight1.setVisibility(View.GONE);
		mBtnNaviRight2.setVisibility(View.GONE);
		
		mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
		mBtnNaviLeft.setOnClickListener(onLeftClickListener);
	}
	
	public void getSortList()
	{
		arSortList = new ArrayList<SortOption>();
		
		// The last argument is the sort code compared with MainActivity.nBrowseSortOption: 2 for
		// track number, 5 for title, 0 for no sort. The three options are added in that order, so
		// they appear at positions 0, 1 and 2.
		SortOption sortTracks = new SortOption(0, R.drawable.list_ic_tidal_sort_track_off, getString(R.string.track_number), 2);
		arSortList.add(sortTracks);
		
		SortOption sortTitle = new SortOption(0, R.drawable.list_ic_tidal_sort_az_off, getString(R.string.title2), 5);
		arSortList.add(sortTitle);
		
		SortOption sortNoSort = new SortOption(0, R.drawable.list_ic_tidal_sort_noaz_off, getString(R.string.no_sort), 0);
		arSortList.add(sortNoSort);
	}
	
	public class SortSettingViewControllerAdapter extends BaseAdapter
	{
		public SortSettingViewControllerAdapter()
		{
			mInflater = (LayoutInflater )mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public LayoutInflater mInflater = null;
		
		@Override
		public int getCount()
		{
			return arSortList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return arSortList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		class HolderView
		{
			ImageView imageThumb;
			TextView textTitle;
			ImageView imageCheck;
		}

		@Override
		public View getView(int a_position, View convertView, ViewGroup parent)
		{
			HolderView cell;
			// Reuses a recycled view only when its tag is a HolderView; otherwise a new row is
			// inflated and tagged.
			if(convertView == null)
			{
				cell = new HolderView();
				convertView = mInflater.inflate(R.layout.layout_sortsetting_list, null);
				
				cell.imageThumb = (ImageView)convertView.findViewById(R.id.img_server);
				cell.textTitle = (TextView)convertView.findViewById(R.id.txt_servername);
				cell.imageCheck = (ImageView)convertView.findViewById(R.id.img_next);
				convertView.setTag(cell);
			}
			else if(convertView.getTag() instanceof HolderView)
			{
				cell = (HolderView )convertView.getTag();
			}
			else
			{
				cell = new HolderView();
				convertView = mInflater.inflate(R.layout.layout_sortsetting_list, null);
				
				cell.imageThumb = (ImageView)convertView.findViewById(R.id.img_server);
				cell.textTitle = (TextView)convertView.findViewById(R.id.txt_servername);
				cell.imageCheck = (ImageView)convertView.findViewById(R.id.img_next);
				convertView.setTag(cell);
			}
			
			SortOption cellItem = arSortList.get(a_position);
			
			cell.imageThumb.setBackgroundResource(cellItem.getIcon());
			cell.textTitle.setText(cellItem.getTitle());
			// The plain background is set on every bind so that a recycled row that was
			// highlighted loses the highlight unless it matches again below.
			convertView.setBackgroundResource(R.drawable.normal_cell_bg_trans);
			
			// highlight the currently active sort option
			if(MainActivity.nBrowseSortOption == cellItem.getSortOption())
			{
				// For example, with nBrowseSortOption at 5 only the title row at position 1 gets
				// the selected background.
				convertView.setBackgroundResource(R.color.selected_cell_bg);
			}
			
			return convertView;
		}
	}
	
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
			// For example, tapping position 0 sets nBrowseSortOption to 2, the track number
			// option.
			SortOption cell = arSortList.get(a_position);
			MainActivity.nBrowseSortOption = cell.getSortOption();
			
			// Makes the list call getView again, so the highlight moves to the row just chosen.
			cellForRow.notifyDataSetChanged();
			
			// The refresh is sent only when the static handler has been set; otherwise the new
			// option is only stored.
			if(BrowserBrowseContentserver.mMainHandler != null)
			{
				BrowserBrowseContentserver.mMainHandler.sendEmptyMessage(BrowserBrowseContentserver.NOTIFICATIONREFRESH);
			}
		}
	};

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
}
