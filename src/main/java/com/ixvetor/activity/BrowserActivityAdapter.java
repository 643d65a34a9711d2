/*
 * Binds each DeviceItem of the shared list to a row showing its name, a forward arrow and an icon
 * chosen from strIconUrl. Recycled rows reuse their child views through an AdapterHolder stored in
 * the view tag, and each bind first cancels any pending Picasso load on the icon. Codes "1", "2"
 * and "3" pick bundled drawables, a blank or null value gets the NAS icon, and anything else is
 * loaded as an image URL.
 */
package com.ixvetor.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovan.DeviceItem;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BrowserActivityAdapter extends BaseAdapter {
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    /**
     * Same list object the activity edits; changes show after notifyDataSetChanged.
     */
    private ArrayList<DeviceItem> ListOfURLs;

    public BrowserActivityAdapter(Context _contxt, ArrayList<DeviceItem> _arrList) {
        mContext = _contxt;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ListOfURLs = _arrList;
    }

    @Override
    public int getCount() {
        return ListOfURLs.size();
    }//end getCount

    @Override
    public Object getItem(int position) {
        return ListOfURLs.get(position);
    }//end getItem

    @Override
    public long getItemId(int position) {
        // Position doubles as id, so ids are not stable across list rebuilds.
        return position;
    }//end getItemId

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterHolder mHolder = null;

        if (convertView == null) {
            // Inflated against parent with attachToRoot false so layout params come from the
            // ListView without adding the row twice.
            convertView = mInflater.inflate(R.layout.layout_playlist_list_item, parent, false);
            mHolder = new AdapterHolder();
            mHolder._icon = (ImageView) convertView.findViewById(R.id.playlist_item_img);
            mHolder._nextbar = (ImageView) convertView.findViewById(R.id.playlist_item_next_img);
            mHolder._title = (TextView) convertView.findViewById(R.id.playlist_item_txt);
            convertView.setTag(mHolder);
        } else {
            mHolder = (AdapterHolder) convertView.getTag();
        }
        convertView.setBackgroundResource(R.drawable.normal_cell_bg_trans);
        // Cancel before resetting to the transparent icon; otherwise a load started for the row's
        // previous item could land on this one.
        Picasso.with(mContext).cancelRequest(mHolder._icon);
        mHolder._icon.setImageResource(R.drawable.icons_tran);
        mHolder._nextbar.setVisibility(View.VISIBLE);
        mHolder._nextbar.setImageResource(R.drawable.listview_brnext_on);
        mHolder._title.setText(ListOfURLs.get(position).strName);
        mHolder._title.setTypeface(MainActivity.SYSTEM_FONT);
        String imgURrl = ListOfURLs.get(position).strIconUrl;


        // Example: the local-storage entry has "1" and gets the phone icon without any network
        // load.
        if ("1".equals(imgURrl)) {
            mHolder._icon.setImageResource(R.drawable.icons_device_iphone);
        } else if ("2".equals(imgURrl)) {
            mHolder._icon.setImageResource(R.drawable.icons_deezer);
        } else if ("3".equals(imgURrl)) {
            mHolder._icon.setImageResource(R.drawable.icons_vtuner);

        } else if (imgURrl != null && imgURrl.length() >= 0) {
            // A whitespace-only value such as " " counts as no icon.
            if (imgURrl.trim().length() == 0) {
                mHolder._icon.setImageResource(R.drawable.icons_device_nas);
            } else {
                // The NAS icon shows while loading and stays if the URL fails.
                Picasso.with(mContext).load(imgURrl).error(R.drawable.icons_device_nas).placeholder(R.drawable.icons_device_nas).into(mHolder._icon);

            }
        } else {
            mHolder._icon.setImageResource(R.drawable.icons_device_nas);
        }

        return convertView;

    }//end getView

    class AdapterHolder {
        ImageView _icon;
        ImageView _nextbar;
        TextView _title;
    }


}//end BrowserActivityAdapter
