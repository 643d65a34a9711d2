/*
 * Binds each song's title, artist and MediaStore album art into a row of the drag-and-drop queue
 * layout. The row's delete and drag controls stay hidden except in add mode, which is read from
 * the static bAddMode flag of BrowserLocalServerAllsongActivity. In add mode the delete control
 * serves as a check box whose state comes from the SelectedItemDataManagerBrowserActivity
 * singleton, looked up by row position.
 */
package com.ixvetor.activity;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovan.ContentItem;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.SelectedItemDataManagerBrowserActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class BrowserLocalServerAllsongActivityAdapter extends BaseAdapter {
    private final static Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
    boolean m_bShowEditElements = false;
    Context mContext;
    LayoutInflater mInflater;
    boolean m_mode;

    private List<ContentItem> items = null;

    public BrowserLocalServerAllsongActivityAdapter(Context ctx, List<ContentItem> items) {
        super();
        mContext = ctx;
        m_mode = false;
        mInflater = LayoutInflater.from(mContext);
        // The caller's list is kept by reference, while allItems holds a separate copy of its
        // contents taken here.
        this.items = items;
        allItems = new ArrayList<ContentItem>();
        allItems.addAll(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ContentItem getItem(int position) {
        return items.get(position);
    }

    public void setModeSelected(boolean bMode) {
        m_mode = bMode;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every position reports section 0; the class does not implement SectionIndexer.
     */
    public int getSectionForPosition(int position) {
        return 0;
    }

    public void setM_bShowEditElements(boolean bShowEditElemnts) {
        m_bShowEditElements = bShowEditElemnts;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolde holder = null;
        ContentItem item = items.get(position);

        if (convertView == null) {
            holder = new ViewHolde();
            convertView = mInflater.inflate(R.layout.layout_drag_drop_list_item_queue, null);
            holder._title = (TextView) convertView.findViewById(R.id.song_title_textview);
            holder._artist = (TextView) convertView.findViewById(R.id.song_artist_textview);
            holder._albumart = (ImageView) convertView.findViewById(R.id.song_albumart_imageview);
            holder.DelBtn = convertView.findViewById(R.id.click_remove);
            holder.DragBtn = convertView.findViewById(R.id.drag_handle);
            convertView.setTag(holder);
        } else {
            // The cast relies on every recycled row having been inflated and tagged in the branch
            // above.
            holder = (ViewHolde) convertView.getTag();
        }

        holder._title.setTypeface(MainActivity.SYSTEM_FONT);
        holder._artist.setTypeface(MainActivity.SYSTEM_FONT);

        holder._title.setText(item.getTitle());
        holder._artist.setText(item.getArtist());

        // Both controls are hidden before the mode check, so a recycled row never keeps them from
        // its previous item.
        holder.DelBtn.setVisibility(View.GONE);
        holder.DragBtn.setVisibility(View.GONE);

        if (item.getAlbumArt() != null && !item.getAlbumArt().equals("")) {
            // The album art value is a numeric album id appended to the album art URI, so 42 gives
            // .../albumart/42; a null or empty value sets the music icon directly.
            Uri uri = ContentUris.withAppendedId(sArtworkUri,
                    Long.parseLong(item.getAlbumArt()));

            Picasso.with(mContext).load(uri).error(R.drawable.queue_icon_music)
                    .placeholder(R.drawable.queue_icon_music)
                    .into(holder._albumart);
        } else {
            holder._albumart.setImageResource(R.drawable.queue_icon_music);
        }

        convertView.setBackgroundResource(R.drawable.normal_cell_bg_trans);
        if (BrowserLocalServerAllsongActivity.bAddMode) {
            // Each row starts with the unchecked icon and switches to the checked one only when
            // the manager holds data and marks this position true.
            holder.DelBtn.setBackgroundResource(R.drawable.icon_check_list_off);
            holder.DelBtn.setVisibility(View.VISIBLE);
            holder.DragBtn.setVisibility(View.GONE);

            SelectedItemDataManagerBrowserActivity manager = SelectedItemDataManagerBrowserActivity.getInstance();
            /* check position state */
            if(!manager.isEmpty() && manager.valueAt(position)){
                holder.DelBtn.setBackgroundResource(R.drawable.icon_check_list);
            }
        } else {
            holder.DelBtn.setVisibility(View.GONE);
            holder.DragBtn.setVisibility(View.GONE);
            convertView.setBackgroundResource(R.drawable.normal_cell_bg_trans);
        }

        return convertView;
    }

    /**
     * Caches a row's views in its tag, so findViewById runs only when a row is inflated.
     */
    public class ViewHolde {
        ImageView _albumart;
        TextView _title;
        TextView _artist;
        View DelBtn;
        View DragBtn;
        public long albumId;
    }

    private ArrayList<ContentItem> allItems;
}
