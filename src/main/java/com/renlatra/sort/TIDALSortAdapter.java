/*
 * Draws each TIDALSort by its mode with one of three view holders, reusing a recycled row only
 * when its tag is the same holder type. It marks the row whose mode equals the mode given at
 * construction. Because modes 0 and 1 are taken by cancel and header rows, a sort code of 0 or 1
 * would be drawn as one of those rows.
 */
package com.renlatra.sort;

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

/**
 * Adapter for the sort dialog. Mode 1 rows are section headers with the row's own icon, the mode
 * 0 row is cancel, and every other row is a sort code, checked when it equals the current mode.
 */
public class TIDALSortAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<TIDALSort> arrSort;
	/**
	 * Set only in the constructor, so showing another current mode needs a new adapter.
	 */
	private int nCurrentMode = 0;

	public TIDALSortAdapter(Context mContext, ArrayList<TIDALSort> arrSort, int currentMode)
	{
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.arrSort = arrSort;
		nCurrentMode = currentMode;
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
		TIDALSort cellSort = arrSort.get(position);

		if(cellSort.getMode() == 0)
		{
			ViewHolderCancel cellCancel;
			// getViewTypeCount is not overridden, so the list may pass back a row inflated for
			// another mode; the tag check inflates a new one in that case.
			if(convertView != null && (convertView.getTag() instanceof ViewHolderCancel))
			{
				cellCancel = (ViewHolderCancel) convertView.getTag();
			}
			else
			{
				cellCancel = new ViewHolderCancel();
				convertView = mInflater.inflate(R.layout.list_tidal_newplaylist_cancel, null);
				cellCancel.textTitle = (TextView) convertView.findViewById(R.id.txt_servername);
				convertView.setTag(cellCancel);
			}
			cellCancel.textTitle.setTypeface(MainActivity.SYSTEM_FONT);
			cellCancel.textTitle.setText(cellSort.getTitle());
		}
		else if(cellSort.getMode() == 1)
		{
			// Section header: the row's own icon takes the place of the check mark.
			ViewHolderHeader cellHeader;
			if(convertView != null && (convertView.getTag() instanceof ViewHolderHeader))
			{
				cellHeader = (ViewHolderHeader) convertView.getTag();
			}
			else
			{
				cellHeader = new ViewHolderHeader();
				convertView = mInflater.inflate(R.layout.list_tidal_sortlist, null);
				// The header uses the check image view of the sort layout to show its icon.
				cellHeader.image_icon = (ImageView) convertView.findViewById(R.id.image_sort_check);
				cellHeader.text_name = (TextView) convertView.findViewById(R.id.text_sort_name);
				convertView.setTag(cellHeader);
			}
			// Header rows must carry a real drawable id; the -1 that sort rows hold is never
			// passed here.
			cellHeader.image_icon.setImageResource(cellSort.getIcon());
			cellHeader.text_name.setTypeface(MainActivity.SYSTEM_FONT);
			cellHeader.text_name.setText(cellSort.getTitle());
		}
		else
		{
			ViewHolder cell;
			if(convertView != null && (convertView.getTag() instanceof ViewHolder))
			{
				cell = (ViewHolder) convertView.getTag();
			}
			else
			{
				// Sort rows share the header layout but use their own holder class, so a header
				// view, whose image shows an icon, is never rebound as a sort row and left showing
				// that icon.
				cell = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_tidal_sortlist, null);
				cell.image_check = (ImageView) convertView.findViewById(R.id.image_sort_check);
				cell.text_name = (TextView) convertView.findViewById(R.id.text_sort_name);
				convertView.setTag(cell);
			}
			// The check image takes the selected state, so with a current mode of 3 only the row
			// with mode 3 shows as selected.
			cell.image_check.setSelected(cellSort.getMode() == nCurrentMode);
			cell.text_name.setTypeface(MainActivity.SYSTEM_FONT);
			cell.text_name.setText(cellSort.getTitle());
		}
		return convertView;
	}

	class ViewHolderCancel
	{
		TextView textTitle;
	}

	class ViewHolderHeader
	{
		ImageView image_icon;
		TextView text_name;
	}

	class ViewHolder
	{
		ImageView image_check;
		TextView text_name;
	}
}
