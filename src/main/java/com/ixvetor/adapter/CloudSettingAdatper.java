/*
 * Renders a settings list of cloud entries from a list of CloudSettingMenu items, where the row
 * position alone decides the layout and icon: row 0 is a plain cloud settings row, row 1 carries
 * the "Cloud Storages" group header, and every later row is drawn as a further storage row. Each
 * row shows the entry's server name and an on or off toggle image taken from the entry's imagebar
 * flag. Binding row 1 or any later row also copies that flag into a static flag on MainActivity,
 * so those flags change only when the list binds those rows.
 */
package com.ixvetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.imagedownloader.ImageLoader;

import java.util.ArrayList;

public class CloudSettingAdatper extends BaseAdapter {

	Boolean bonOff_pos1 = false;
	Boolean bonOff_pos2 = false;
	Boolean bonOff_pos3 = false;

	/**
	 * The list is kept by reference, not copied, so changes the caller makes to it show up the
	 * next time the list view asks for rows.
	 */
	private Context m_ctx;
	private ArrayList<CloudSettingMenu> m_arrPlaylists;
	ImageLoader imageLoader;
	LayoutInflater inflater;

	public CloudSettingAdatper(final Context a_ctx, ArrayList<CloudSettingMenu> a_arrPlaylists) {
		m_ctx = a_ctx;
		m_arrPlaylists = a_arrPlaylists;
		// The string is the value of Context.LAYOUT_INFLATER_SERVICE, so this fetches the standard
		// inflater for the given context.
		inflater = (LayoutInflater) m_ctx.getSystemService("layout_inflater");
		imageLoader = new ImageLoader(m_ctx.getApplicationContext());
	}

	@Override
	public int getCount() {
		return m_arrPlaylists.size();
	}

	@Override
	public Object getItem(int position) {
		return m_arrPlaylists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an entry's id changes when entries are inserted or removed
		// before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CloudSettingMenu _value = m_arrPlaylists.get(position);
		AdapterHolder holder = null;
		AdapterHolderGroup viewHolder = null;

		try {
			// The layout depends only on position, not on the entry; with fewer than two entries
			// the header row never appears, and rows 2, 3 and on all get the same icon and write
			// the same global flag, so the last one bound decides it.
			if (position == 0) {
				if (convertView == null) {
					holder = new AdapterHolder();
					convertView = inflater.inflate(R.layout.layout_playlist_list_item_cloud, parent, false);
					holder._icon = (ImageView) convertView.findViewById(R.id.playlist_item_img);
					holder._nextbar = (ImageView) convertView.findViewById(R.id.playlist_item_next_img);
					holder._title = (TextView) convertView.findViewById(R.id.playlist_item_txt);
					convertView.setTag(holder);
				} else {
					// BaseAdapter reports a single view type, so the list may hand back a recycled
					// header row whose tag is an AdapterHolderGroup; in that case a fresh plain
					// row is inflated instead of reusing it.
					if (convertView.getTag() instanceof AdapterHolder) {
						holder = (AdapterHolder) convertView.getTag();
					} else {
						holder = new AdapterHolder();
						convertView = inflater.inflate(R.layout.layout_playlist_list_item_cloud, parent, false);
						holder._icon = (ImageView) convertView.findViewById(R.id.playlist_item_img);
						holder._nextbar = (ImageView) convertView.findViewById(R.id.playlist_item_next_img);
						holder._title = (TextView) convertView.findViewById(R.id.playlist_item_txt);
						convertView.setTag(holder);
					}
				}
				holder._title.setText(_value.servername);
				holder._icon.setImageResource(R.drawable.icons_settings_cloud);

				if (_value.getCloudImagebar() == true) {
					holder._nextbar.setImageResource(R.drawable.icons_toggle_on);
				} else {
					holder._nextbar.setImageResource(R.drawable.icons_toggle_off);
				}
			} else if (position == 1) {
				if (convertView == null) {
					viewHolder = new AdapterHolderGroup();
					convertView = inflater.inflate(R.layout.list_group_titlename_cloud,
							parent, false);

					viewHolder._icon = (ImageView) convertView.findViewById(R.id.playlist_item_img);
					viewHolder._nextbar = (ImageView) convertView.findViewById(R.id.playlist_item_next_img);
					viewHolder._title = (TextView) convertView.findViewById(R.id.playlist_item_txt);
					viewHolder._groupname = (TextView) convertView.findViewById(R.id.txt_title);
					convertView.setTag(viewHolder);
				} else {
					// The same guard in reverse: a recycled plain row has no group title view, so
					// a new header row is inflated.
					if (convertView.getTag() instanceof AdapterHolderGroup) {
						viewHolder = (AdapterHolderGroup) convertView.getTag();
					} else {
						viewHolder = new AdapterHolderGroup();
						convertView = inflater.inflate(R.layout.list_group_titlename_cloud, parent, false);
						viewHolder._icon = (ImageView) convertView.findViewById(R.id.playlist_item_img);
						viewHolder._nextbar = (ImageView) convertView.findViewById(R.id.playlist_item_next_img);
						viewHolder._title = (TextView) convertView.findViewById(R.id.playlist_item_txt);
						viewHolder._groupname = (TextView) convertView.findViewById(R.id.txt_title);
						convertView.setTag(viewHolder);
					}
				}
				viewHolder._groupname.setText("Cloud Storages");
				viewHolder._title.setText(_value.servername);
				viewHolder._icon.setImageResource(R.drawable.icons_dropbox);
				viewHolder._nextbar.setImageResource(R.drawable.icons_toggle_on);

				// Binding this row is what publishes the entry's toggle into
				// MainActivity.bDropbox; an entry whose imagebar is false clears it.
				if (_value.getCloudImagebar() == true) {
					viewHolder._nextbar.setImageResource(R.drawable.icons_toggle_on);
					MainActivity.bDropbox = true;
				} else {
					viewHolder._nextbar.setImageResource(R.drawable.icons_toggle_off);
					MainActivity.bDropbox = false;
				}
			} else {
				if (convertView == null) {
					holder = new AdapterHolder();
					convertView = inflater.inflate(R.layout.layout_playlist_list_item_cloud, parent, false);
					holder._icon = (ImageView) convertView.findViewById(R.id.playlist_item_img);
					holder._nextbar = (ImageView) convertView.findViewById(R.id.playlist_item_next_img);
					holder._title = (TextView) convertView.findViewById(R.id.playlist_item_txt);
					convertView.setTag(holder);
				} else {
					if (convertView.getTag() instanceof AdapterHolder) {
						holder = (AdapterHolder) convertView.getTag();
					} else {
						holder = new AdapterHolder();
						convertView = inflater.inflate(R.layout.layout_playlist_list_item_cloud, parent, false);
						holder._icon = (ImageView) convertView.findViewById(R.id.playlist_item_img);
						holder._nextbar = (ImageView) convertView.findViewById(R.id.playlist_item_next_img);
						holder._title = (TextView) convertView.findViewById(R.id.playlist_item_txt);
						convertView.setTag(holder);
					}
				}
				holder._title.setText(_value.servername);
				holder._icon.setImageResource(R.drawable.icons_skydrive);
				holder._nextbar.setImageResource(R.drawable.icons_toggle_on);

				// Every row from position 2 on writes its toggle into the one shared
				// MainActivity.bSkyDrive flag.
				if (_value.getCloudImagebar() == true) {
					holder._nextbar.setImageResource(R.drawable.icons_toggle_on);
					MainActivity.bSkyDrive = true;
				} else {
					holder._nextbar.setImageResource(R.drawable.icons_toggle_off);
					MainActivity.bSkyDrive = false;
				}
			}
		} catch (NullPointerException e) {
			// A null entry or a child id missing from the inflated layout ends binding here; the
			// view is still returned, possibly only partly filled.
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Child views of a plain row, stored as the row's tag so later binds skip the lookups.
	 */
	class AdapterHolder {
		ImageView _icon;
		ImageView _nextbar;
		TextView _title;
	}

	/**
	 * Child views of the header row, which adds the group title text to the plain row's views.
	 */
	class AdapterHolderGroup {
		TextView _groupname;
		ImageView _icon;
		ImageView _nextbar;
		TextView _title;
	}

}
