/*
 * Shows one row per Playlist with the same playlist icon, an arrow and the playlist's title. The
 * list is kept by reference, so row count and titles follow whatever the caller changes before it
 * notifies the adapter.
 */
package com.ixvetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetor.R;
import com.ixvetor.listsdata.Playlist;

import java.util.ArrayList;

/**
 * Rows of the playlist list: the app's own playlists, then the phone's MediaStore playlists, each
 * with its icon, title and next arrow.
 */
public class PlaylistAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<Playlist> mArrPlaylist;

	public PlaylistAdapter(Context context, ArrayList<Playlist> arrPlaylist) {
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mArrPlaylist = arrPlaylist;
	}

	@Override
	public int getCount() {
		return mArrPlaylist.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrPlaylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Every row uses one layout, so the view lookups run only on inflate and come from the
		// holder after that.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_playlist_list_item, parent, false);
			holder = new ViewHolder();
			holder._icon = (ImageView) convertView.findViewById(R.id.playlist_item_img);
			holder._next = (ImageView) convertView.findViewById(R.id.playlist_item_next_img);
			holder._title = (TextView) convertView.findViewById(R.id.playlist_item_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Icon and arrow are the same for every row, whatever kind of playlist the row holds; only
		// the title differs.
		holder._icon.setImageResource(R.drawable.icons_playlists);
		holder._next.setImageResource(R.drawable.listview_brnext_on);
		holder._title.setText(mArrPlaylist.get(position).getTitle());
		return convertView;
	}

	class ViewHolder {
		ImageView _icon;
		ImageView _next;
		TextView _title;
	}
}
