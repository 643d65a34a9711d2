/*
 * Binds queue entries into drag-and-drop rows that ArrayAdapter builds from a fixed layout,
 * filling the title, an "artist - album" line and album art. Two flags set by the owner pick the
 * decoration: m_bShowEditElements shows the remove and drag controls with checks taken from the
 * shared SelectedItemDataManager, and m_mode switches to a pick-for-playlist look with no drag
 * handle. Outside edit mode, the row being played is highlighted using MainActivity's static play
 * index and shuffle order. Local items get art from LocalServer_Util by numeric id; other items
 * get it from an http or https link.
 */
package com.ixvetor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovan.ContentItem;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.SelectedItemDataManager;
import com.ixvetor.imagedownloader.ImageLoader;
import com.ixvetor.localserver.LocalServer_Util;
import com.ixvetor.util.ServerCheckUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.apache.commons.validator.routines.UrlValidator;

public class ContentItemListAdapter extends ArrayAdapter<ContentItem> {

	private Context m_ctx;
	private boolean m_bShowEditElements = false;
	private boolean m_mode = false;
	private ImageLoader imageLoader;
	LayoutInflater mInflater;
	ServerCheckUtil mServerCheck;

	public ContentItemListAdapter(final Context ctx, final List<ContentItem> songInfo,
			final Context a_context) {
		super(ctx, R.layout.layout_drag_drop_list_item_queue,
				R.id.song_title_textview, songInfo);
		m_ctx = a_context;
		mInflater = (LayoutInflater) m_ctx.getSystemService("layout_inflater");
		imageLoader = new ImageLoader(m_ctx.getApplicationContext());
		mServerCheck = new ServerCheckUtil();
	}

	public void setM_bShowEditElements(boolean m_bShowEditElements) {
		this.m_bShowEditElements = m_bShowEditElements;
	}
	
	public void setM_AddPlaylistMode(boolean bMode) {
		m_mode = bMode;
	}

	@Override
	public ContentItem getItem(final int position) {
		// Positions past the end return null instead of throwing: with 3 items, position 2 passes
		// (2 >= 2) and position 3 gives null. Negative positions still go to the superclass.
		if (getCount() - 1 >= position) {
			return super.getItem(position);
		}
		return null;
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {

		// ArrayAdapter inflates a new row only when convertView is null and otherwise reuses it,
		// so v != convertView marks a fresh row whose child views are looked up once and cached as
		// keyed tags.
		View v = super.getView(position, convertView, parent);
		if (v != convertView && v != null) {
			v.setTag(R.id.song_title_textview,
					v.findViewById(R.id.song_title_textview));
			v.setTag(R.id.song_artist_textview,
					v.findViewById(R.id.song_artist_textview));
			v.setTag(R.id.song_albumart_imageview,
					v.findViewById(R.id.song_albumart_imageview));
		}
		TextView titleTextView = (TextView) v
				.getTag(R.id.song_title_textview);
		TextView artistTextView = (TextView) v
				.getTag(R.id.song_artist_textview);
		ImageView albumArtImageView = (ImageView) v
				.getTag(R.id.song_albumart_imageview);
		// The background is reset first because rows are recycled; without this, a highlight from
		// the row's previous position would remain.
		v.setBackgroundResource(R.drawable.normal_cell_bg_trans);
		
		ContentItem item = getItem(position);

		titleTextView.setText(item.getTitle());
		artistTextView.setText(item.getArtist() + " - " + item.getAlbum());
		// Cancelling any Picasso request still aimed at this recycled image view keeps a late
		// image from an earlier item from landing on this row.
		Picasso.with(m_ctx).cancelRequest(albumArtImageView);
		albumArtImageView.setImageDrawable(m_ctx.getResources().getDrawable(R.drawable.queue_icon_music));
		View DelBtn = v.findViewById(R.id.click_remove);
		View DragBtn = v.findViewById(R.id.drag_handle);
		
		if (m_bShowEditElements) {
			DelBtn.setVisibility(View.VISIBLE);
			DragBtn.setVisibility(View.VISIBLE);
			// Pick-for-playlist mode puts a check box where the remove button is and hides the
			// drag handle; rows marked in the shared selection get the highlight and a ticked box.
			if(m_mode) {
				DelBtn.setBackgroundResource(R.drawable.icon_check_list_off);
				DragBtn.setVisibility(View.GONE);
				SelectedItemDataManager manager = SelectedItemDataManager.getInstance();
				if(!manager.isEmpty()){
					if (manager.valueAt(position)) {
					v.setBackgroundResource(R.color.selected_cell_bg);
					DelBtn.setBackgroundResource(R.drawable.icon_check_list);
				}else {
					DelBtn.setBackgroundResource(R.drawable.icon_check_list_off);
				}
			} 
			}else {
				SelectedItemDataManager manager = SelectedItemDataManager.getInstance();
				DragBtn.setVisibility(View.VISIBLE);
				DelBtn.setBackgroundResource(R.drawable.icon_check_list_off);
				if(!manager.isEmpty()){
					if (manager.valueAt(position)) {
					v.setBackgroundResource(R.color.selected_cell_bg);
					DelBtn.setBackgroundResource(R.drawable.icon_check_list);
				}else {
					DelBtn.setBackgroundResource(R.drawable.icon_check_list_off);
				}
			} 
			}
		} else {
			DelBtn.setVisibility(View.GONE);
			DragBtn.setVisibility(View.GONE);
			if(m_mode) {
				SelectedItemDataManager manager = SelectedItemDataManager.getInstance();
				if(!manager.isEmpty()){	
					if (manager.valueAt(position)) {
						v.setBackgroundResource(R.color.selected_cell_bg);
					} 
				} 
			}else if (MainActivity.isShuffle) {
				if (MainActivity.arrShuffle != null && MainActivity.arrShuffle.size() != 0) {
					int nNewIndex = MainActivity.arrShuffle.get(MainActivity.playIndex);
					if (position == nNewIndex) {
						// selected item in queue
						v.setBackgroundResource(R.color.selected_cell_bg);
				    }
				} else {
					if (position == MainActivity.playIndex) {
						// selected item in queue
						v.setBackgroundResource(R.color.selected_cell_bg);
				    }
				}
			} else {
				if (position == MainActivity.playIndex) {
					// selected item in queue
					v.setBackgroundResource(R.color.selected_cell_bg);
			    }
			}
		}

		// For local items the album art field holds a media id as a decimal string, which is
		// parsed and loaded at 100 by 100; a null or empty field, or no bitmap, leaves the default
		// music icon.
		if(item.getLocalMode() == 1)
	    { 
	    	if(item.getAlbumArt() != null && !item.getAlbumArt().equals("")) {
	    		Bitmap albumArt = LocalServer_Util.getArtworkQuick(m_ctx, Integer.parseInt(item.getAlbumArt()), 100, 100);
	    		if ( albumArt == null ) { 
	    			albumArtImageView.setImageResource(R.drawable.queue_icon_music);
	    		} else {
	    			albumArtImageView.setImageBitmap(albumArt);
	    		}
	    	} else {
	    		albumArtImageView.setImageResource(R.drawable.queue_icon_music);
	    	}  		
	    } else {
	    	// Only http and https links pass the validator; any other value keeps the default
	    	// icon.
	    	String[] schemes = {"http","https"};
	    	UrlValidator urlValidator = new UrlValidator(schemes);
			if (urlValidator.isValid(item.getAlbumArt())) {
				imageLoader.DisplayImage(item.getAlbumArt(), albumArtImageView);
			} else {
				albumArtImageView.setImageResource(R.drawable.queue_icon_music);
			}
	    }
		return v;
	}

}
