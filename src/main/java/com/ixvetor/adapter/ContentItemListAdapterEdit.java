/*
 * Binds playlist entries under edit into the same drag-and-drop row layout, filling the title, an
 * "artist - album" line and album art. Whether the remove and drag controls appear is read from
 * the static PlaylistEditFragment.m_editMode, and ticked rows come from the shared
 * SelectedItemDataManagerPlaylistEdit, keyed by position. Disabled entries get different text
 * colors from enabled ones. Album art is fetched as in the queue list: by numeric id for local
 * items, and by http or https link for other items.
 */
package com.ixvetor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovan.ContentItem;
import com.ixvetor.R;
import com.ixvetor.SelectedItemDataManagerPlaylistEdit;
import com.ixvetor.fragments.PlaylistEditFragment;
import com.ixvetor.imagedownloader.ImageLoader;
import com.ixvetor.localserver.LocalServer_Util;
import com.ixvetor.util.ServerCheckUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.apache.commons.validator.routines.UrlValidator;

public class ContentItemListAdapterEdit extends ArrayAdapter<ContentItem> {

	private Context m_ctx;
	private boolean m_bShowEditElements = false;
	private ImageLoader imageLoader;
	Handler m_serverCheckHandler;
	ServerCheckUtil mServerCheckUtil;
	boolean m_bServerCheck = false;

	public ContentItemListAdapterEdit(final Context ctx, final List<ContentItem> songInfo,
			final Context a_context) {
		super(ctx, R.layout.layout_drag_drop_list_item_queue,
				R.id.song_title_textview, songInfo);
		m_ctx = a_context;
		imageLoader = new ImageLoader(m_ctx.getApplicationContext());
		mServerCheckUtil = new ServerCheckUtil();
	}

	public void setM_bShowEditElements(boolean m_bShowEditElements) {
		this.m_bShowEditElements = m_bShowEditElements;
	}

	@Override
	public ContentItem getItem(final int position) {
		// Out-of-range positions give null: with 4 items, position 4 fails the check because 3 >=
		// 4 is false.
		if (getCount() - 1 >= position) {
			return super.getItem(position);
		}
		return null;
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		

		// A fresh row from ArrayAdapter differs from convertView, so only then are its child views
		// found and cached as keyed tags; recycled rows reuse the cached views.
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

		ContentItem item = getItem(position);
		
		boolean bDisabled = item.getDisabled();

		titleTextView.setText(item.getTitle());
		artistTextView.setText(item.getArtist() + " - " + item.getAlbum());
		// Stops a pending Picasso load aimed at this recycled view, then shows the default icon
		// until real art is bound below.
		Picasso.with(m_ctx).cancelRequest(albumArtImageView);
		albumArtImageView.setImageDrawable(m_ctx.getResources().getDrawable(R.drawable.queue_icon_music));
		v.setBackgroundResource(R.drawable.normal_cell_bg_trans);
		
		View DelBtn = v.findViewById(R.id.click_remove);
		View DragBtn = v.findViewById(R.id.drag_handle);
		
		// The check icon is reset to off before the selection lookup so that a recycled row does
		// not keep a tick from its previous position.
		if (PlaylistEditFragment.m_editMode) {
			DelBtn.setVisibility(View.VISIBLE);
			SelectedItemDataManagerPlaylistEdit manager = SelectedItemDataManagerPlaylistEdit.getInstance();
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
		} else {
			DelBtn.setVisibility(View.GONE);
			DragBtn.setVisibility(View.GONE);
		}
		
		// Disabled rows get a pale title (188, 196, 205) and a darker artist line (96, 106, 118);
		// enabled rows use mid gray 128 for both and reset the icon, which the album art step
		// below may then replace.
		if(bDisabled) {
			titleTextView.setTextColor(Color.rgb( 188, 196, 205));
			artistTextView.setTextColor(Color.rgb( 96, 106, 118));
		} else {
			titleTextView.setTextColor(Color.rgb( 128, 128, 128));
			artistTextView.setTextColor(Color.rgb( 128, 128, 128));
			albumArtImageView.setImageResource(R.drawable.queue_icon_music);
		}
		
		// The art string of a local item must parse as an integer media id, which is loaded at 100
		// by 100; for other items the http or https check decides.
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
