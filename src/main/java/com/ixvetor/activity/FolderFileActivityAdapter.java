/*
 * Binds a list of content items to list rows, using a folder row layout for items whose class is
 * 100 and a song row layout for all others. The adapter reads from shownItems, which is the
 * caller's list, and keeps arraylist as a copy taken at construction. filter rebuilds shownItems
 * from that copy and notifies the view. getView reuses a recycled row only when its tag holds the
 * holder type its layout needs, and in add mode it shows a check icon driven by the shared
 * selection store. ThumbnailTask loads album art from the media store off the UI thread and
 * applies it only while the holder still expects the same album.
 */
package com.ixvetor.activity;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.ParcelFileDescriptor;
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
import com.ixvetor.localserver.LocalServer_Util;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FolderFileActivityAdapter extends BaseAdapter {
    
    private Context mContext         = null;
    private LayoutInflater mInflater = null;
    /**
     * Live list the view shows; it is the same list object the constructor received, so filter
     * changes the caller's list as well.
     */
    private List<ContentItem> shownItems = null;
    /**
     * Unfiltered snapshot of the items as they were at construction; filter always rebuilds
     * shownItems from this copy only.
     */
    private ArrayList<ContentItem> arraylist;

    public FolderFileActivityAdapter(Context ctx, ArrayList<ContentItem> shownItems) { 
        mContext = ctx;
        this.shownItems = shownItems;
        arraylist = new ArrayList<ContentItem>();
        // The copy is needed because filter clears shownItems, which would otherwise empty the
        // only source of the full list.
        arraylist.addAll(shownItems);
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);                
    }
    
    @Override
    public int getCount() {    
        return shownItems.size();
    }
    
    @Override
    public ContentItem getItem(int position) {    
        return shownItems.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so an item's id changes whenever filter changes the list.
        return position;
    }    
    
    public int getSectionForPosition(int position) {
        // Every position maps to section 0.
        return 0;
    }    
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContentItem citem = shownItems.get(position);
        // item class 100 marks a folder entry
        if(citem.getItemClass() == 100) {
            FolderHolder mHolder;
            // Both row layouts share the recycler, so a recycled view is reused only when its tag
            // is a FolderHolder; a song row handed in here is dropped and a folder row is
            // inflated.
            if (convertView == null || !(convertView.getTag() instanceof FolderHolder)) {
                mHolder = new FolderHolder();
                convertView = mInflater.inflate(R.layout.amcnt_folder, null);
                mHolder.mImgAlbumArt = (ImageView)convertView.findViewById(R.id.img_server);
                mHolder.mImgNextBar = (ImageView)convertView.findViewById(R.id.img_next);
                mHolder.mTxtFolderName = (TextView)convertView.findViewById(R.id.playlist_item_title_txt);
                mHolder.mTxtFolderId = (TextView)convertView.findViewById(R.id.playlist_item_singer_txt);
                convertView.setTag(mHolder);
            } else {
                mHolder = (FolderHolder)convertView.getTag();
            }
            convertView.setBackgroundResource(R.drawable.normal_cell_bg_trans);
            mHolder.mTxtFolderName.setTypeface(MainActivity.SYSTEM_FONT);
            mHolder.mTxtFolderId.setTypeface(MainActivity.SYSTEM_FONT);
            mHolder.mTxtFolderName.setText(citem.getTitle());
            // The second text line of a folder row shows the item id.
            mHolder.mTxtFolderId.setText(citem.getId());
            mHolder.mImgAlbumArt.setImageResource(R.drawable.icon_folder);
            mHolder.mImgNextBar.setImageResource(R.drawable.listview_brnext_on);
        } else {
            FolderFileHolder mHolder;
            if (convertView == null || !(convertView.getTag() instanceof FolderFileHolder)) {
                mHolder = new FolderFileHolder();
                convertView = mInflater.inflate(R.layout.layout_drag_drop_list_item_queue, null);
                mHolder.mTxtTitle = (TextView)convertView.findViewById(R.id.song_title_textview);
                mHolder.mTxtArtist = (TextView)convertView.findViewById(R.id.song_artist_textview);
                mHolder.mImgAlbumArt = (ImageView)convertView.findViewById(R.id.song_albumart_imageview);
                mHolder.DelBtn = convertView.findViewById(R.id.click_remove);
                mHolder.DragBtn = convertView.findViewById(R.id.drag_handle);
                convertView.setTag(mHolder);
            } else {
                mHolder = (FolderFileHolder)convertView.getTag();
            }    
            mHolder.mTxtTitle.setTypeface(MainActivity.SYSTEM_FONT);
            mHolder.mTxtArtist.setTypeface(MainActivity.SYSTEM_FONT);
            mHolder.mTxtTitle.setText(citem.getTitle());
            mHolder.mTxtArtist.setText(citem.getArtist());
            
            // Both buttons start hidden; only the add-mode branch below reveals the check button.
            mHolder.DelBtn.setVisibility(View.GONE);
            mHolder.DragBtn.setVisibility(View.GONE);
            
            // Null or empty album art falls back to the default music icon without any lookup.
            if ((citem.getAlbumArt() == null) || (citem.getAlbumArt().equals(""))) {
                mHolder.mImgAlbumArt.setImageResource(R.drawable.queue_icon_music);
            } else {
                // getAlbumArt must hold a decimal integer id or parseInt throws
                // NumberFormatException; the artwork is fetched synchronously at 100 by 100 during
                // each bind.
                Bitmap bm = LocalServer_Util.getArtworkQuick(mContext, Integer.parseInt(citem.getAlbumArt()), 100, 100);
                // A null result from the lookup also falls back to the default icon.
                if(bm == null) {
                    mHolder.mImgAlbumArt.setImageResource(R.drawable.queue_icon_music);
                } else {
                    mHolder.mImgAlbumArt.setImageBitmap(bm);
                }         
            }
            
            convertView.setBackgroundResource(R.drawable.normal_cell_bg_trans);
            if(BrowserLocalFolderAllSongActivity.bAddMode) {
                // The off icon is the default and stays when the selection store is empty, since
                // valueAt is not consulted then.
                mHolder.DelBtn.setBackgroundResource(R.drawable.icon_check_list_off);
                mHolder.DelBtn.setVisibility(View.VISIBLE);
                mHolder.DragBtn.setVisibility(View.GONE);
                
                SelectedItemDataManagerBrowserActivity  sData = SelectedItemDataManagerBrowserActivity.getInstance();
                if(!sData.isEmpty()) {
                    // Selection is looked up by row position; true switches this row to the
                    // checked icon.
                    if (sData.valueAt(position) == true) {
                        mHolder.DelBtn.setBackgroundResource(R.drawable.icon_check_list);
                    } else {
                        mHolder.DelBtn.setBackgroundResource(R.drawable.icon_check_list_off);
                    }
                }    
            } else {        
                mHolder.DelBtn.setVisibility(View.GONE);
                mHolder.DragBtn.setVisibility(View.GONE);
                convertView.setBackgroundResource(R.drawable.normal_cell_bg_trans);
            }        
        }
        return convertView;
    }    
    
    class FolderHolder {        
        TextView mTxtFolderName = null;
        TextView mTxtFolderId   = null;
        ImageView mImgAlbumArt  = null;
        ImageView mImgNextBar   = null;
    }
    
    class FolderFileHolder {        
        TextView mTxtTitle = null;
        TextView mTxtArtist = null;
        ImageView mImgAlbumArt  = null;
        /**
         * Album id the holder currently expects; ThumbnailTask compares it with its own id before
         * loading and again before applying, so a row rebound to another album keeps its image.
         */
        public long albumId;
        View DelBtn;
        View DragBtn;
    }
    
    public void filter(String chartext){
        // Matching is a case-insensitive substring test on titles under the default locale:
        // filter("LO") becomes "lo" and keeps "Hello" and "Lowlands" but drops "Alpha". An empty
        // query restores every item from the snapshot.
        chartext = chartext.toLowerCase(Locale.getDefault());
        shownItems.clear();
        if(chartext.length() == 0){
            shownItems.addAll(arraylist);
        } else {
            for (ContentItem cntItem : arraylist) {
                if (cntItem.getTitle().toLowerCase(Locale.getDefault()).contains(chartext)) {
                    shownItems.add(cntItem);
                }
            }
        }
        
        // Tells the list to re-query count and rows so the filtered result is drawn.
        notifyDataSetChanged();
    }
    
    /**
     * Takes a Context as the first execute argument to reach the content resolver and produces the
     * decoded album bitmap, or null.
     */
    class ThumbnailTask extends AsyncTask<Context, Integer, Bitmap> {
        private long mAlbumId;
        private FolderFileHolder mHolder;
        public ThumbnailTask(long albumId, FolderFileHolder holder) {
            mAlbumId = albumId;
            mHolder =holder;
        }
        
        @Override
        protected Bitmap doInBackground(Context... params) {
            Bitmap bm = null;
            // Skips the load when the holder was rebound to another album before the task ran, so
            // the result is null.
            if (mHolder.albumId == mAlbumId) {
                Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                // Builds the album-art content URI by appending the album id to the media store's
                // album-art base URI.
                Uri sAlbumArtUri = ContentUris.withAppendedId(sArtworkUri, mAlbumId);
                
                try {
                    // A missing art file raises FileNotFoundException, which is swallowed so the
                    // result stays null and onPostExecute leaves the current image.
                    ParcelFileDescriptor pfd = params[0].getContentResolver().openFileDescriptor(sAlbumArtUri, "r");
                    bm = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, null);
                } catch (FileNotFoundException ex) {
                }
            } else {
                cancel(isCancelled());
            }
            return bm;
        }                
        
        @Override
        protected void onPostExecute(Bitmap result) {            
            // Rechecks the id on the UI thread because the row may have been rebound while the
            // bitmap was decoding.
            if(mHolder.albumId == mAlbumId) {
                if (result != null) {
                    mHolder.mImgAlbumArt.setImageBitmap(result);
                }
            } else {
                cancel(isCancelled());
            }
        }
    }    
}
