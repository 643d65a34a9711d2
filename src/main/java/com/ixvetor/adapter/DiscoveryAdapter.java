/*
 * Lists discovered devices by name with one fixed icon and lets the user select several rows.
 * setSelect toggles a position in mSelectList, and getView shades each row by whether its position
 * is in that list. getSelectItem turns the stored positions back into items in the order they were
 * selected. Positions are stored, not items, so the result depends on which item sits at each
 * index when getSelectItem runs.
 */
package com.ixvetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovan.DeviceItem;
import com.ixvetor.R;
import com.ixvetor.imagedownloader.ImageLoader;

import java.util.ArrayList;

public class DiscoveryAdapter extends BaseAdapter {
    Context mContext;
    /**
     * Kept by reference, so item lookups by selected position use the caller's current contents.
     */
    ArrayList<DeviceItem> arDevicelist;
    ArrayList<DeviceItem> arrSelectList;
    /**
     * Selected positions in the order they were toggled on. The list holds no duplicates because
     * setSelect removes a position that is already present.
     */
    ArrayList<Integer> mSelectList;
    LayoutInflater inflater;
    private ImageLoader imageLoader;

    public DiscoveryAdapter(Context context, ArrayList<DeviceItem> list )
    {
        mContext = context;
        arDevicelist = list;
        inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(context.getApplicationContext());
        mSelectList = new ArrayList<Integer>();
        arrSelectList= new ArrayList<DeviceItem>();

    }

    public void setSelect(int position){
        // Boxing makes remove use remove(Object), which deletes the value, instead of remove(int),
        // which deletes by index. With the list [5], setSelect(5) removes the 5; by index it would
        // look for a sixth element and fail.
        final Integer intPosition = new Integer(position);

        // Calling this twice with the same position leaves the selection as it was.
        if (mSelectList.contains(intPosition)) {
            mSelectList.remove(intPosition);
        }
        else{
            mSelectList.add(intPosition);
        }
    }

    /**
     * Rebuilds arrSelectList from the selected positions on each call. The returned list is that
     * same object, so callers share it until the next call.
     */
    public ArrayList<DeviceItem> getSelectItem(){
        arrSelectList = new ArrayList<DeviceItem>();


        int checkedCnt = mSelectList.size();

        // The result follows selection order. Selecting position 4 and then position 1 returns the
        // item at 4 first.
        for (int i=0; i<checkedCnt; i++){
            Integer checkedPosition = mSelectList.get(i);

            // A stored position that is no longer inside the list throws. For example, position 3
            // stays selected after the list shrinks to 2 items.
            DeviceItem info = arDevicelist.get(checkedPosition);

            arrSelectList.add(info);

        }
        return arrSelectList;
    }

    @Override
    public int getCount() {
        return arDevicelist.size();
    }

    @Override
    public Object getItem(int position) {
        return arDevicelist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //화면에 표시될 view (한 줄에 해당하는 View)를 설정한다.
        BrowserViewHolder holder;

        if(convertView ==null)
        {
            holder = new BrowserViewHolder();
            convertView = inflater.inflate(R.layout.layout_playlist_list_item, null);
            holder.albumArtImageView = (ImageView)convertView.findViewById(R.id.playlist_item_img);
            holder.titleTextView = (TextView)convertView.findViewById(R.id.playlist_item_txt);
            convertView.setTag(holder);
        }
        else
        {
            // Casts without a type check, so this relies on every recycled view having been
            // inflated by this method with its holder tag.
            holder = (BrowserViewHolder)convertView.getTag();
        }

        final DeviceItem item = arDevicelist.get(position);
        String strServerName = item.getDevName();
        String strImageURL = item.getDevIconUrl();

        // Boxed so that contains compares against the stored Integer values with equals.
        final Integer intPosition = new Integer(position);

        // The background is set in both branches because a recycled row would otherwise keep the
        // shading of its previous position.
        if(mSelectList.contains(intPosition)){
            //선택된 아이템은 선택되었음을 표시한다.
            convertView.setBackgroundResource(R.color.selected_cell_bg);
        }else{
            convertView.setBackgroundResource(R.color.normal_cell_bg);
        }
        holder.titleTextView.setText(strServerName);
        holder.albumArtImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.queue_icon_music));
        // Replaces the drawable set on the line before, so every row ends with this same icon.
        holder.albumArtImageView.setImageResource(R.drawable.icons_uplay);

        return  convertView;
    }
    class BrowserViewHolder{
        ImageView albumArtImageView;
        TextView titleTextView;
    }
}
