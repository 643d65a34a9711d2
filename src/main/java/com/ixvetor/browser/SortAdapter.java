/*
 * Supplies rows for a list of PlaylistSort entries, choosing one of four row kinds by each entry's
 * type value. Header, cancel and add rows show the entry's title, and an add row also shows its
 * icon. Every other entry is a sort option whose image is marked selected when its sort option
 * equals selectedPageIndex. selectpageIndex only stores the new index, so the caller must refresh
 * the list for marks to move. A recycled view of a different row kind is re-inflated rather than
 * reused.
 */
package com.ixvetor.browser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.playlist.PlaylistSort;

import java.util.ArrayList;

public class SortAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private ArrayList<PlaylistSort> arrSort;
	/**
	 * Sort option currently in effect; the option row whose getSortOption equals it is shown
	 * selected.
	 */
	private int selectedPageIndex = 0;

	public SortAdapter(Context mContext, ArrayList<PlaylistSort> arrSort, int selectedPageIndex)
	{
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.arrSort = arrSort;
		this.selectedPageIndex = selectedPageIndex;
	}

	/**
	 * Only stores the index; selection marks change on screen only after the caller triggers
	 * notifyDataSetChanged or a rebind.
	 */
	public void selectpageIndex(int index)
	{
		selectedPageIndex = index;
	}

	public int getSelectpageIndex()
	{
		return selectedPageIndex;
	}

	@Override
	public int getCount()
	{
		return arrSort.size();
	}

	@Override
	public Object getItem(int position)
	{
		return arrSort.get(position);
	}
	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Dispatch on type value: 0xAA00 uses the section-header layout, 0xAAAA the cancel layout,
		// 0xAA01 an add row, and any other value a sort option row.
		PlaylistSort cellSort = arrSort.get(position);
		if(cellSort.getType() == 0xAA00)
		{
		    ViewHolderMenu cellMenu;

			if(convertView == null)
			{
				cellMenu = new ViewHolderMenu();
				convertView = mInflater.inflate(R.layout.list_tidal_sectionheader_more, null);
				cellMenu.img_icon = (ImageView)convertView.findViewById(R.id.image_section_icon);
				cellMenu.img_more = (ImageView)convertView.findViewById(R.id.image_section_more);
				cellMenu.text_section = (TextView)convertView.findViewById(R.id.text_section_title);
				cellMenu.text_more = (TextView)convertView.findViewById(R.id.text_section_more);
				convertView.setTag(cellMenu);
			}else  if ((convertView.getTag() instanceof ViewHolderMenu)) {
				cellMenu = (ViewHolderMenu) convertView.getTag();
			}else{
				// A recycled view from another row kind lacks these child views, so the header
				// layout is inflated fresh and tagged.
				cellMenu = new ViewHolderMenu();
				convertView = mInflater.inflate(R.layout.list_tidal_sectionheader_more, null);
				cellMenu.img_icon = (ImageView)convertView.findViewById(R.id.image_section_icon);
				cellMenu.img_more = (ImageView)convertView.findViewById(R.id.image_section_more);
				cellMenu.text_section = (TextView)convertView.findViewById(R.id.text_section_title);
				cellMenu.text_more = (TextView)convertView.findViewById(R.id.text_section_more);
				convertView.setTag(cellMenu);
			}
			// Header rows show only the title; the icon and "more" views are hidden on every bind,
			// including reused views.
			cellMenu.img_icon.setVisibility(View.GONE);
			cellMenu.text_section.setTypeface(MainActivity.SYSTEM_FONT);
			cellMenu.text_section.setText(cellSort.getTitle());
			cellMenu.img_more.setVisibility(View.GONE);
			cellMenu.text_more.setVisibility(View.GONE);
		}else if(cellSort.getType() == 0xAAAA){
		    ViewHolderCancel cellCancel;
			if(convertView == null)
			{
				cellCancel = new ViewHolderCancel();
				convertView = mInflater.inflate(R.layout.list_tidal_newplaylist_cancel, null);
				cellCancel.textTitle = (TextView)convertView.findViewById(R.id.txt_servername);
				convertView.setTag(cellCancel);
			}else  if ((convertView.getTag() instanceof ViewHolderCancel)) {
				cellCancel = (ViewHolderCancel) convertView.getTag();
			}else{
				// A recycled view of another kind is replaced by a newly inflated cancel layout.
				cellCancel = new ViewHolderCancel();
				convertView = mInflater.inflate(R.layout.list_tidal_newplaylist_cancel, null);
				cellCancel.textTitle = (TextView)convertView.findViewById(R.id.txt_servername);
				convertView.setTag(cellCancel);
			}
			cellCancel.textTitle.setTypeface(MainActivity.SYSTEM_FONT);
			cellCancel.textTitle.setText(cellSort.getTitle());
		}else if(cellSort.getType() == 0xAA01){
		    ViewHolderAdd cellAdd;
			if(convertView == null)
			{
				cellAdd = new ViewHolderAdd();
				// Add rows share the sort-list layout with option rows but use their own holder
				// class, so a recycled option row fails the instanceof test and is re-inflated.
				convertView = mInflater.inflate(R.layout.list_tidal_sortlist, null);
				cellAdd.image_check = (ImageView)convertView.findViewById(R.id.image_sort_check);
				cellAdd.text_name = (TextView)convertView.findViewById(R.id.text_sort_name);
				convertView.setTag(cellAdd);
			}else  if ((convertView.getTag() instanceof ViewHolderAdd)) {
				cellAdd = (ViewHolderAdd) convertView.getTag();
			}else{
				cellAdd = new ViewHolderAdd();
				convertView = mInflater.inflate(R.layout.list_tidal_sortlist, null);
				cellAdd.image_check = (ImageView)convertView.findViewById(R.id.image_sort_check);
				cellAdd.text_name = (TextView)convertView.findViewById(R.id.text_sort_name);
				convertView.setTag(cellAdd);
			}
			// An add row's image shows the entry's own icon resource, not a selection state.
			cellAdd.image_check.setImageResource(cellSort.getIcon());
			cellAdd.text_name.setTypeface(MainActivity.SYSTEM_FONT);
			cellAdd.text_name.setText(cellSort.getTitle());
		}else{
		    ViewHolder cell;

			if(convertView == null)
			{
				cell = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_tidal_sortlist, null);
				cell.image_check = (ImageView)convertView.findViewById(R.id.image_sort_check);
				cell.text_name = (TextView)convertView.findViewById(R.id.text_sort_name);
				convertView.setTag(cell);
			}else  if ((convertView.getTag() instanceof ViewHolder)) {
				cell = (ViewHolder) convertView.getTag();
			}else{
				// A recycled add, header or cancel row is replaced by a fresh sort-list layout
				// with an option holder.
				cell = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_tidal_sortlist, null);
				cell.image_check = (ImageView)convertView.findViewById(R.id.image_sort_check);
				cell.text_name = (TextView)convertView.findViewById(R.id.text_sort_name);
				convertView.setTag(cell);
			}

			// Both branches set the state explicitly, so a recycled option row never keeps a
			// selection from its previous entry.
			if(cellSort.getSortOption() == selectedPageIndex)
			{
				cell.image_check.setSelected(true);
			}else
			{
				cell.image_check.setSelected(false);
			}

			cell.text_name.setTypeface(MainActivity.SYSTEM_FONT);
			cell.text_name.setText(cellSort.getTitle());
		}
		return convertView;
	}

	class ViewHolderCancel
	{
		TextView textTitle;

	}

	/**
	 * ViewHolderAdd and ViewHolder hold identical fields; as distinct types they let instanceof
	 * tell add rows from option rows during recycling.
	 */
	class ViewHolderAdd
	{
		ImageView image_check;
		TextView text_name;
	}

	class ViewHolder
	{
		ImageView image_check;
		TextView text_name;
	}

	class ViewHolderMenu
	{
		ImageView img_icon;
		ImageView img_more;
		TextView text_section;
		TextView text_more;
	}
}
