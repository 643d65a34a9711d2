/*
 * Binds a list of ContentItem entries to list rows, choosing between two row layouts by each
 * item's class value. getView reads the item at the requested position and reuses the recycled row
 * only when its tag holds the matching holder type; otherwise it inflates a fresh layout and tags
 * it with a new holder. Rows whose item class is 8 show title, artist and album art loaded through
 * Picasso. Every other class shows a title with an icon and arrow picked by a switch. The list
 * passed to the constructor is kept and read directly, so changes to it show up on the next
 * refresh.
 */
package com.zalmetro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovan.ContentItem;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Browser_OneDriveAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater mInflater;
    /**
     * The caller's list itself, not a copy; getCount, getItem and getView all read it, so
     * positions follow its current order.
     */
    private ArrayList<ContentItem> arraylist;
    public Browser_OneDriveAdapter(Context ctx, ArrayList<ContentItem> shownItems) {
        mContext = ctx;
        mInflater = LayoutInflater.from(mContext);
        this.arraylist = shownItems;
    }

    //** Browser View Holder */
    class BrowserViewHolder {
        /**
         * Caches the views of one amcnt_browser row so rebinding skips repeated findViewById
         * lookups.
         */
        TextView txt_servername = null;
        ImageView img_next=null,img_server=null;
        View DelBtn = null;
    }
    //** Music View Holder */
    class BMusicViewHolder {
        /**
         * Holds the views of one queue-item row; the delete and drag views are found but hidden on
         * every bind.
         */
        TextView mTxtTitle = null;    // txtTitle
        TextView mTxtArtist = null;   // txtArtist
        ImageView mImgAlbumArt = null;// albumart
        View DelBtn = null;        // music delete
        View DragBtn = null;        // drag handle
    }

    @Override
    public int getCount() {
        return arraylist.size();
    }

    @Override
    public ContentItem getItem(int position) {
        return arraylist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the position as the id, so an id names a slot in the list rather than a
        // particular item, and it changes when items move.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ContentItem _value = arraylist.get(position);
        // The class check decides the layout: 8 uses the queue-item layout, and any other value
        // uses the browser layout.
        if (_value.getItemClass() == 8) {
            final BMusicViewHolder mHolder;
            if (convertView == null) {
                mHolder = new BMusicViewHolder();
                convertView = mInflater.inflate(R.layout.layout_drag_drop_list_item_queue, null);
                // Locate the views in the queue item layout
                mHolder.mTxtTitle = (TextView) convertView.findViewById(R.id.song_title_textview);
                mHolder.mTxtArtist = (TextView) convertView.findViewById(R.id.song_artist_textview);
                mHolder.mImgAlbumArt = (ImageView) convertView.findViewById(R.id.song_albumart_imageview);
                mHolder.DelBtn = convertView.findViewById(R.id.click_remove);
                mHolder.DragBtn = convertView.findViewById(R.id.drag_handle);
                // Binds all of the views to the view holder
                convertView.setTag(mHolder);
            } else {
                // A recycled row may come from the other layout, because the list mixes both
                // kinds. Its tag tells which, and a mismatch inflates a fresh row instead of
                // casting the wrong holder.
                if (convertView.getTag() instanceof BMusicViewHolder) {
                    mHolder = (BMusicViewHolder) convertView.getTag();
                } else {
                    mHolder = new BMusicViewHolder();
                    convertView = mInflater.inflate(R.layout.layout_drag_drop_list_item_queue, null);
                    // Locate the views in the queue item layout
                    mHolder.mTxtTitle = (TextView) convertView.findViewById(R.id.song_title_textview);
                    mHolder.mTxtArtist = (TextView) convertView.findViewById(R.id.song_artist_textview);
                    mHolder.mImgAlbumArt = (ImageView) convertView.findViewById(R.id.song_albumart_imageview);
                    mHolder.DelBtn = convertView.findViewById(R.id.click_remove);
                    mHolder.DragBtn = convertView.findViewById(R.id.drag_handle);
                    // Binds all of the views to the view holder
                    convertView.setTag(mHolder);
                }
            }
            mHolder.mTxtTitle.setTypeface(MainActivity.SYSTEM_FONT);
            mHolder.mTxtArtist.setTypeface(MainActivity.SYSTEM_FONT);

            // Capture position and set to the TextViews
            mHolder.mTxtTitle.setText(_value.getTitle());
            mHolder.mTxtArtist.setText(_value.getArtist());
            mHolder.mImgAlbumArt.setVisibility(View.VISIBLE);
            // Delete and drag controls stay hidden here even though the queue layout contains
            // them.
            mHolder.DelBtn.setVisibility(View.GONE);
            mHolder.DragBtn.setVisibility(View.GONE);

            convertView.setBackgroundResource(R.drawable.normal_cell_bg_trans);

            mHolder.DelBtn.setBackgroundResource(R.drawable.icon_check_list_off);

            String imgURrl = arraylist.get(position).getAlbumArt();
            // Null art falls to the default icon without a Picasso call. A string that is blank
            // after trimming first cancels any pending Picasso load into this ImageView, so a
            // request started for the row's previous item cannot later overwrite the default icon.
            if (imgURrl != null && imgURrl.length() >= 0) {
                if (imgURrl.trim().length() == 0) {
                    Picasso.with(mContext).cancelRequest(mHolder.mImgAlbumArt);
                    mHolder.mImgAlbumArt.setImageResource(R.drawable.queue_icon_music);
                } else {
                    // A real address loads asynchronously, showing the default icon meanwhile and
                    // keeping it if the load fails.
                    Picasso.with(mContext).load(imgURrl)
                            .error(R.drawable.queue_icon_music)
                            .placeholder(R.drawable.queue_icon_music)
                            .into(mHolder.mImgAlbumArt);
                }
            } else {
                mHolder.mImgAlbumArt.setImageResource(R.drawable.queue_icon_music);
            }

            return convertView; // end music
        } else {
            final BrowserViewHolder holder;
            if (convertView == null) {
                holder = new BrowserViewHolder();
                convertView = mInflater.inflate(R.layout.amcnt_browser, null);
                holder.DelBtn = convertView.findViewById(R.id.click_remove);
                holder.img_server = (ImageView) convertView.findViewById(R.id.img_server);
                holder.txt_servername = (TextView) convertView.findViewById(R.id.txt_servername);
                holder.img_next = (ImageView) convertView.findViewById(R.id.img_next);
                // Binds all of the views to the view holder
                convertView.setTag(holder);
            } else {
                if (convertView.getTag() instanceof BrowserViewHolder) {
                    holder = (BrowserViewHolder) convertView.getTag();
                } else {
                    holder = new BrowserViewHolder();
                    convertView = mInflater.inflate(R.layout.amcnt_browser, null);
                    holder.DelBtn = convertView.findViewById(R.id.click_remove);
                    holder.img_server = (ImageView) convertView.findViewById(R.id.img_server);
                    holder.txt_servername = (TextView) convertView.findViewById(R.id.txt_servername);
                    holder.img_next = (ImageView) convertView.findViewById(R.id.img_next);
                    // Binds all of the views to the view holder
                    convertView.setTag(holder);
                }
            }
            // Every class gets its title; icon and arrow are set case by case below.
            holder.txt_servername.setTypeface(MainActivity.SYSTEM_FONT);
            switch (_value.getItemClass()) {
                // -1 sets a transparent icon and leaves img_next's visibility and image as the
                // recycled row had them.
                case -1: {
                    holder.txt_servername.setText(_value.getTitle());
                    holder.DelBtn.setVisibility(View.GONE);
                    holder.img_server.setImageResource(R.drawable.icons_tran);
                }
                break;
                // Classes 1 to 5 share one binding: a folder icon plus a visible arrow. This is
                // the only case that makes img_next visible.
                case 1:
                case 2:
                case 3:
                case 4:
                case 5: {
                    holder.txt_servername.setText(_value.getTitle());
                    holder.DelBtn.setVisibility(View.GONE);
                    holder.img_server.setImageResource(R.drawable.icon_folder);
                    holder.img_next.setVisibility(View.VISIBLE);
                    holder.img_next.setImageResource(R.drawable.listview_brnext_on);
                }
                break;
                // 7, 9 and 11 differ only in their icon, and all of them hide the arrow; 11 reuses
                // the folder icon of 1 to 5 without the arrow.
                case 7: {
                    holder.txt_servername.setText(_value.getTitle());
                    holder.DelBtn.setVisibility(View.GONE);
                    holder.img_server.setImageResource(R.drawable.icon_myphoto);
                    holder.img_next.setVisibility(View.GONE);
                }
                break;
                case 9: {
                    holder.txt_servername.setText(_value.getTitle());
                    holder.DelBtn.setVisibility(View.GONE);
                    holder.img_server.setImageResource(R.drawable.queue_icon_video);
                    holder.img_next.setVisibility(View.GONE);
                }
                break;
                case 11: {
                    holder.txt_servername.setText(_value.getTitle());
                    holder.DelBtn.setVisibility(View.GONE);
                    holder.img_server.setImageResource(R.drawable.icon_folder);
                    holder.img_next.setVisibility(View.GONE);
                }
                break;
                // Any other value, such as 0, 6 or 10, sets only the title and hides delete.
                // img_server and img_next keep what a recycled row last showed, or the layout's
                // own state on a fresh row.
                default: {
                    holder.txt_servername.setText(_value.getTitle());
                    holder.DelBtn.setVisibility(View.GONE);
                }
                break;
            }
        }
        return convertView;
    }
}
