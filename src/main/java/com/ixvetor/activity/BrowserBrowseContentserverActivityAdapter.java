/*
 * Fills a list with one row per ContentItem of a media server folder. It uses two layouts: classes
 * 8 and 9 get a media row with title, subtitle, art and a check control, and every other class
 * gets a folder row. Each layout has its own holder, so a recycled view is reused only when its
 * tag matches the holder the current row needs. In add mode, the check state comes from the shared
 * SelectedItemDataManagerBrowserActivity, keyed by row position, and the static flag
 * BrowserBrowseContentserverActivity.bAddMode chooses whether the control shows at all.
 */
package com.ixvetor.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovan.ContentItem;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.SelectedItemDataManagerBrowserActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Rows of a media server folder in the add-to-playlist picker. Music (class 8) and video (class 9)
 * items show title, artist and art, with a check control in add mode; every other class is a
 * folder row with its title and item count.
 */
public class BrowserBrowseContentserverActivityAdapter extends BaseAdapter {
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    /**
     * The list is kept by reference, so changes to it show up after the next notifyDataSetChanged.
     */
    private ArrayList<ContentItem> items = null;

    public BrowserBrowseContentserverActivityAdapter(Context ctx, ArrayList<ContentItem> items) {
        mContext = ctx;
        mInflater = LayoutInflater.from(mContext);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ContentItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContentItem item = items.get(position);
        int nClass = item.getItemClass();

        if (nClass == 8 || nClass == 9) {
            MusicHolder mHolder;
            // A media row can be recycled from a folder row because both layouts share one list,
            // so the tag type is checked and the row is inflated again when it does not match.
            if (convertView != null && convertView.getTag() instanceof MusicHolder) {
                mHolder = (MusicHolder) convertView.getTag();
            } else {
                mHolder = new MusicHolder();
                convertView = mInflater.inflate(R.layout.layout_drag_drop_list_item_queue, null);
                mHolder._title = (TextView) convertView.findViewById(R.id.song_title_textview);
                mHolder._artist = (TextView) convertView.findViewById(R.id.song_artist_textview);
                mHolder._albumart = (ImageView) convertView.findViewById(R.id.song_albumart_imageview);
                mHolder.DelBtn = convertView.findViewById(R.id.click_remove);
                mHolder.DragBtn = convertView.findViewById(R.id.drag_handle);
                convertView.setTag(mHolder);
            }
            // Cancels any image load still pending for this recycled view, so art from an earlier
            // row cannot land on this one.
            Picasso.with(mContext).cancelRequest(mHolder._albumart);
            int nIcon = nClass == 9 ? R.drawable.queue_icon_video : R.drawable.queue_icon_music;
            mHolder._title.setTypeface(MainActivity.SYSTEM_FONT);
            mHolder._artist.setTypeface(MainActivity.SYSTEM_FONT);
            mHolder._title.setText(item.getTitle() == null ? "" : item.getTitle());
            if (nClass == 9) {
                mHolder._artist.setText("");
            } else {
                String strArtist = item.getArtist() == null ? "" : item.getArtist();
                String strAlbum = item.getAlbum() == null ? "" : item.getAlbum();
                mHolder._artist.setText(strArtist + " - " + strAlbum);
            }
            String imgURrl = item.getAlbumArt();
            // Blank or whitespace-only art URLs show the class icon right away. Otherwise the icon
            // serves as both placeholder and error image while Picasso loads the art.
            if (imgURrl == null || imgURrl.trim().length() == 0) {
                mHolder._albumart.setImageResource(nIcon);
            } else {
                Picasso.with(mContext).load(imgURrl).error(nIcon).placeholder(nIcon).into(mHolder._albumart);
            }

            // Background, drag handle and check icon are all set on every call, because a recycled
            // row may still carry another row's state.
            convertView.setBackgroundResource(R.drawable.normal_cell_bg_trans);
            mHolder.DragBtn.setVisibility(View.GONE);
            if (BrowserBrowseContentserverActivity.bAddMode) {
                mHolder.DelBtn.setBackgroundResource(R.drawable.icon_check_list_off);
                mHolder.DelBtn.setVisibility(View.VISIBLE);
                SelectedItemDataManagerBrowserActivity manager = SelectedItemDataManagerBrowserActivity.getInstance();
                // The manager is asked about this position only when it holds any entries.
                // Otherwise the check stays in the off state set just above.
                if (!manager.isEmpty() && manager.valueAt(position)) {
                    mHolder.DelBtn.setBackgroundResource(R.drawable.icon_check_list);
                }
            } else {
                mHolder.DelBtn.setVisibility(View.GONE);
            }
        } else {
            FolderHolder holder;
            if (convertView != null && convertView.getTag() instanceof FolderHolder) {
                holder = (FolderHolder) convertView.getTag();
            } else {
                holder = new FolderHolder();
                convertView = mInflater.inflate(R.layout.amcnt_browser, null);
                holder.img_server = (ImageView) convertView.findViewById(R.id.img_server);
                holder.txt_servername = (TextView) convertView.findViewById(R.id.txt_servername);
                holder.img_next = (ImageView) convertView.findViewById(R.id.img_next);
                holder.button_Info = (Button) convertView.findViewById(R.id.button_info);
                convertView.setTag(holder);
            }
            // Cancels the server icon load just as for media rows, since classes 1 to 5 may load
            // album art into this view.
            Picasso.with(mContext).cancelRequest(holder.img_server);
            holder.button_Info.setVisibility(View.GONE);
            String strTitle = item.getTitle() == null ? "" : item.getTitle();
            // A count of -1 shows as 0; only an exact 0 leaves the count out.
            int nItemCnt = item.getItemCnt() == -1 ? 0 : item.getItemCnt();
            holder.txt_servername.setTypeface(MainActivity.SYSTEM_FONT);
            holder.txt_servername.setText(item.getItemCnt() == 0 ? strTitle : strTitle + " [" + nItemCnt + "] ");

            // Only classes 1 to 5 get the next arrow, and only class 4 may show album art; every
            // other class in this range shows the folder icon.
            if (nClass >= 1 && nClass <= 5) {
                holder.img_next.setVisibility(View.VISIBLE);
                holder.img_next.setImageResource(R.drawable.listview_brnext_on);
                String strAlbumArt = nClass == 4 ? item.getAlbumArt() : null;
                if (strAlbumArt == null || strAlbumArt.trim().length() == 0) {
                    holder.img_server.setImageResource(R.drawable.icon_folder);
                } else {
                    Picasso.with(mContext).load(strAlbumArt).error(R.drawable.icon_folder).placeholder(R.drawable.icon_folder).into(holder.img_server);
                }
            } else {
                holder.img_next.setVisibility(View.GONE);
                // Classes outside 1 to 5 get no arrow: class 7 gets the photo icon and the rest
                // get icons_tran.
                holder.img_server.setImageResource(nClass == 7 ? R.drawable.queue_icon_photo : R.drawable.icons_tran);
            }
        }
        return convertView;
    }

    /**
     * View lookups for a media row, stored as the row's tag.
     */
    class MusicHolder {
        TextView _title, _artist;
        ImageView _albumart;
        View DelBtn, DragBtn;
    }

    /**
     * View lookups for a folder row, stored as the row's tag.
     */
    class FolderHolder {
        ImageView img_server, img_next;
        TextView txt_servername;
        Button button_Info;
    }
}
