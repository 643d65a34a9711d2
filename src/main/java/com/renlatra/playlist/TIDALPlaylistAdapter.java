/*
 * Binds the caller's TIDALItem list to the picker rows. Cancel rows inflate their own layout, and
 * all other rows use the side-menu layout with an icon chosen by section. Because the adapter
 * keeps the caller's list, changes to it appear once the adapter is notified.
 */
package com.renlatra.playlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.renlatra.TIDALItem;
import com.renlatra.TIDALSession;

import java.util.ArrayList;

/**
 * Adapter for the "Add to Playlist" picker. Rows are keyed by TIDALItem.getSection():
 * TIDAL_PLAYLISTS_LIST_NEW (-112) is the "new playlist" row, TIDAL_PLAYLISTS_LIST_CANCEL (109) the
 * cancel row, and any other section one of the user's playlists.
 */
public class TIDALPlaylistAdapter extends BaseAdapter {

	Context mContext = null;
	ArrayList<TIDALItem> arrPlaylist = null;
	LayoutInflater mInflater;

	/**
	 * Keeps the caller's list, not a copy.
	 */
	public TIDALPlaylistAdapter(Context ctx, ArrayList<TIDALItem> arrPlaylist) {

		mContext = ctx;
		this.arrPlaylist = arrPlaylist;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return arrPlaylist.size();
	}

	@Override
	public Object getItem(int position) {
		return arrPlaylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it identifies a row only while the list keeps its order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TIDALItem cellItem = arrPlaylist.get(position);

		if (cellItem.getSection() == TIDALSession.TIDAL_PLAYLISTS_LIST_CANCEL) {

			ViewHolderCancel cellCancel;
			// getViewTypeCount is not overridden, so a recycled view can come from the other
			// layout; the tag check inflates a fresh row when the holder type does not match.
			if (convertView != null && (convertView.getTag() instanceof ViewHolderCancel)) {
				cellCancel = (ViewHolderCancel) convertView.getTag();
			} else {
				cellCancel = new ViewHolderCancel();
				convertView = mInflater.inflate(R.layout.list_tidal_newplaylist_cancel, null);
				cellCancel.textTitle = (TextView) convertView.findViewById(R.id.txt_servername);
				convertView.setTag(cellCancel);
			}
			cellCancel.textTitle.setTypeface(MainActivity.SYSTEM_FONT);
			// The text is set on every bind because a recycled cancel row still shows its previous
			// title.
			cellCancel.textTitle.setText(cellItem.getTitle());

			return convertView;
		}

		ViewHolderPlaylist cell;
		if (convertView != null && (convertView.getTag() instanceof ViewHolderPlaylist)) {
			cell = (ViewHolderPlaylist) convertView.getTag();
		} else {
			cell = new ViewHolderPlaylist();
			convertView = mInflater.inflate(R.layout.list_tidal_leftmenu, null);
			cell.image_icon = (ImageView) convertView.findViewById(R.id.image_sidemenu_icon);
			cell.text_name = (TextView) convertView.findViewById(R.id.text_sidemenu_name);
			convertView.setTag(cell);
		}

		// Background, font, title and icon are all set on each bind, so a reused playlist row
		// carries nothing over from the row it showed before.
		convertView.setBackgroundResource(R.drawable.normal_cell_bg_trans);
		cell.text_name.setTypeface(MainActivity.SYSTEM_FONT);
		cell.text_name.setText(cellItem.getTitle());

		// Only the new-playlist section gets the add icon; cancel rows never reach this point
		// because they returned above.
		if (cellItem.getSection() == TIDALSession.TIDAL_PLAYLISTS_LIST_NEW) {
			cell.image_icon.setImageResource(R.drawable.selected_tidal_list_add_to_playlist);
		} else {
			cell.image_icon.setImageResource(R.drawable.list_ic_tidal_playlists);
		}

		return convertView;
	}

	class ViewHolderCancel {
		TextView textTitle;
	}

	class ViewHolderPlaylist {
		ImageView image_icon;
		TextView text_name;
	}
}
