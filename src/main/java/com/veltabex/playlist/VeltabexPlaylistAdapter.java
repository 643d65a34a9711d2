/*
 * Binds the rows of a playlist picker from a list of VeltabexItem and picks each row's layout by
 * the item's cell type. getView reads the item at the position and reuses the recycled view only
 * when its tag holds the matching holder kind. Otherwise it inflates the right layout and tags it.
 * It then sets the font, the title and, for icon rows, the icon.
 */
package com.veltabex.playlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.veltabex.VeltabexItem;

import java.util.ArrayList;

/**
 * Rows of the "add to playlist" picker: -5 new playlist, -6 one of the user's playlists, -88
 * cancel. The cancel row has its own layout without an icon.
 */
public class VeltabexPlaylistAdapter extends BaseAdapter {

    LayoutInflater mInflater;
    /**
     * This is the caller's list itself, not a copy, so changes to it show once the list is
     * refreshed.
     */
    ArrayList<VeltabexItem> arrList = null;

    public VeltabexPlaylistAdapter(Context ctx, ArrayList<VeltabexItem> arrList) {
        super();
        this.arrList = arrList;
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return arrList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list's order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VeltabexItem cellItem = arrList.get(position);

        if (cellItem.getCellType() == -88) {
            ViewHolderCancel cellCancel;
            // The adapter declares only one view type, so a recycled view may come from the other
            // layout; the tag check makes such a view be inflated anew instead of cast.
            if (convertView != null && convertView.getTag() instanceof ViewHolderCancel) {
                cellCancel = (ViewHolderCancel) convertView.getTag();
            } else {
                cellCancel = new ViewHolderCancel();
                convertView = mInflater.inflate(R.layout.list_tidal_newplaylist_cancel, null);
                cellCancel.textCancel = (TextView) convertView.findViewById(R.id.txt_servername);
                convertView.setTag(cellCancel);
            }
            // Font and text are set on every bind, because a reused row still holds the last
            // item's values.
            cellCancel.textCancel.setTypeface(MainActivity.SYSTEM_FONT);
            cellCancel.textCancel.setText(cellItem.getTitle());
        } else {
            ViewHolder cell;
            if (convertView != null && convertView.getTag() instanceof ViewHolder) {
                cell = (ViewHolder) convertView.getTag();
            } else {
                cell = new ViewHolder();
                convertView = mInflater.inflate(R.layout.list_tidal_leftmenu, null);
                cell.image_icon = (ImageView) convertView.findViewById(R.id.image_sidemenu_icon);
                cell.text_name = (TextView) convertView.findViewById(R.id.text_sidemenu_name);
                convertView.setTag(cell);
            }
            // -5 gets the add icon; every other non-cancel type, such as -6, gets the playlists
            // icon.
            cell.image_icon.setImageResource(cellItem.getCellType() == -5
                    ? R.drawable.list_ic_tidal_addtoplaylist_off : R.drawable.list_ic_veltabex_playlists);
            cell.text_name.setTypeface(MainActivity.SYSTEM_FONT);
            cell.text_name.setText(cellItem.getTitle());
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView image_icon;
        TextView text_name;
    }

    static class ViewHolderCancel {
        TextView textCancel;
    }
}
