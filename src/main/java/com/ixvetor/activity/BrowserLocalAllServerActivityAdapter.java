/*
 * Shows one row per InternetMediaItem of the local library picker. Each row has the item's image
 * resource as its icon, its title and an arrow that is always visible. Rows use a single layout,
 * so any recycled view already carries an AdapterHolder.
 */
package com.ixvetor.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.adapter.InternetMediaItem;

import java.util.ArrayList;

/**
 * Category rows of the local music picker (All Songs, Artist, Album, Genres, Folder): the row's
 * icon, its title from a string resource, and the next arrow.
 */
public class BrowserLocalAllServerActivityAdapter extends BaseAdapter {
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    private ArrayList<InternetMediaItem> arrItems;

    public BrowserLocalAllServerActivityAdapter(Context _contxt, ArrayList<InternetMediaItem> _arrList) {
        mContext = _contxt;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        arrItems = _arrList;
    }

    @Override
    public int getCount() {
        return arrItems.size();
    }

    @Override
    public Object getItem(int position) {
        return arrItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterHolder mHolder = null;

        // Every row uses the same layout, so the views are looked up only when a row is inflated
        // and read back from the tag after that.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_playlist_list_item, parent, false);
            mHolder = new AdapterHolder();
            mHolder._icon = (ImageView) convertView.findViewById(R.id.playlist_item_img);
            mHolder._nextbar = (ImageView) convertView.findViewById(R.id.playlist_item_next_img);
            mHolder._title = (TextView) convertView.findViewById(R.id.playlist_item_txt);
            convertView.setTag(mHolder);
        } else {
            mHolder = (AdapterHolder) convertView.getTag();
        }
        InternetMediaItem item = arrItems.get(position);

        // The background is set on every call so that recycled rows match new ones.
        convertView.setBackgroundResource(R.drawable.normal_cell_bg_trans);
        mHolder._icon.setImageResource(item.image);
        mHolder._nextbar.setVisibility(View.VISIBLE);
        mHolder._nextbar.setImageResource(R.drawable.listview_brnext_on);
        // A nameRes of 0 means the item has no string resource, and the row then shows servername.
        mHolder._title.setText(item.nameRes != 0 ? mContext.getString(item.nameRes) : item.servername);
        mHolder._title.setTypeface(MainActivity.SYSTEM_FONT);

        return convertView;
    }

    class AdapterHolder {
        ImageView _icon;
        ImageView _nextbar;
        TextView _title;
    }
}
