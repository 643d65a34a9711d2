/*
 * Feeds a list of PlayerSetup entries to a list view, one row per entry with an icon and a title.
 * getView reuses a recycled row when its tag holds an AdapterHolder and otherwise inflates a new
 * row and tags it. It then resets the background and icon, sets the title in the system font, and
 * picks the icon from the entry's id. The list is kept by reference, not copied, so changes to it
 * show up once the view redraws.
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

public class PlayerSetupAdapter extends BaseAdapter {

	class ViewGroupHolder {
		TextView mTxtTitle;
	};

	class AdapterHolder {
		ImageView _icon;
		TextView _title;
	};

	private LayoutInflater mInflater = null;
	private Context mContext = null;
	private ArrayList<PlayerSetup> ListOfURLs;

	/**
	 * The inflater comes from the context once and is reused for every row.
	 */
	public PlayerSetupAdapter(Context _contxt, ArrayList<PlayerSetup> _arrList) {
		mContext = _contxt;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ListOfURLs = _arrList;
	}

	public int getCount() {
		return ListOfURLs.size();
	}

	public Object getItem(int position) {
		return ListOfURLs.get(position);
	}

	/**
	 * The position doubles as the id, so ids shift whenever entries are inserted or removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		AdapterHolder holder = null;

		View vi = convertView;
		if (vi == null) {
			holder = new AdapterHolder();
			convertView = mInflater.inflate(R.layout.layout_playersetup_list_item, null);

			holder._icon = (ImageView) convertView.findViewById(R.id.playlist_item_img);
			holder._title = (TextView) convertView.findViewById(R.id.playlist_item_txt);

			convertView.setTag(holder);
		} else if (convertView.getTag() instanceof AdapterHolder) {
			holder = (AdapterHolder) convertView.getTag();
		} else {
			holder = new AdapterHolder();
			convertView = mInflater.inflate(R.layout.layout_playersetup_list_item, null);

			holder._icon = (ImageView) convertView.findViewById(R.id.playlist_item_img);
			holder._title = (TextView) convertView.findViewById(R.id.playlist_item_txt);

			convertView.setTag(holder);
		}

		// Background and icon are reset on every bind because a recycled row still carries
		// whatever the previous entry set.
		convertView.setBackgroundResource(R.drawable.normal_cell_bg_trans);

		// The transparent icon is the fallback: an id outside 0 to 6 matches no branch below and
		// keeps it.
		holder._icon.setImageResource(R.drawable.icons_tran);
		holder._title.setTypeface(MainActivity.SYSTEM_FONT);
		holder._title.setText(ListOfURLs.get(position).getTitle());

		// Pick the icon matching the setting id
		int nAlbumArtIndex = ListOfURLs.get(position).getId();

		{

			if(nAlbumArtIndex == PlayerSetup.SETTING_CLOUDSETUP)
				holder._icon.setImageResource(R.drawable.icons_cloud);
			else if (nAlbumArtIndex == PlayerSetup.SETTING_RATEONAPPSTORE)
				holder._icon.setImageResource(R.drawable.icons_rateonappstore);
			else if (nAlbumArtIndex == PlayerSetup.SETTING_APPINFO)
				holder._icon.setImageResource(R.drawable.icons_appinfo);
			else if (nAlbumArtIndex == PlayerSetup.SETTING_DEVICESETUP) {
				// Device setup and firmware update share the same info icon.
				holder._icon.setImageResource(R.drawable.icons_settings_info);
			}else if (nAlbumArtIndex == PlayerSetup.SETTING_FIRMWAREUPDATE) {
				holder._icon.setImageResource(R.drawable.icons_settings_info);
			}else if (nAlbumArtIndex == PlayerSetup.SETTING_GAPLESS) {
				holder._icon.setImageResource(R.drawable.icons_settings_gapless);
			}else if (nAlbumArtIndex == PlayerSetup.SETTING_CONTACTCONVERSDIGITAL) {
				holder._icon.setImageResource(R.drawable.icons_contact);
			}

		}

		return convertView;
	}
}
