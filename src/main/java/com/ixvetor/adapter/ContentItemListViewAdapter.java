/*
 * Binds content items into title and artist rows, shading each row by whether its position is
 * marked in the shared SelectedItemDataManager. Row 0 may be inflated here before ArrayAdapter
 * binds it, and the superclass then reuses that view. The remove and drag controls follow
 * m_bShowEditElements. Album art is shown only when a bitmap for the item's album file name is
 * already held by BitmapCacheManager; otherwise a background load is started and the default icon
 * stays for this bind.
 */
package com.ixvetor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovan.ContentItem;
import com.ixvetor.R;
import com.ixvetor.SelectedItemDataManager;
import com.ixvetor.artwork.BitmapCacheManager;
import com.ixvetor.BaseUtil;

import java.util.List;

public class ContentItemListViewAdapter extends ArrayAdapter<ContentItem>{

	private Context		m_ctx;
	private boolean 	m_bShowEditElements = false;
	LayoutInflater 		mInflater;

	public ContentItemListViewAdapter(final Context		ctx,
			final List<ContentItem> songInfo,
			final Context		a_context)
	{
		super(ctx, R.layout.layout_playlist_list_titleartist, R.id.song_title_textview, songInfo);
		m_ctx 		= a_context;
		mInflater = (LayoutInflater)m_ctx.getSystemService("layout_inflater");

	}

	public void setM_bShowEditElements(boolean m_bShowEditElements) {
		this.m_bShowEditElements = m_bShowEditElements;
	}

	@Override
	public ContentItem getItem(final int position) {
		// Positions past the last index give null rather than an exception.
		if(getCount()-1 >= position){
			return super.getItem(position);
		}
		return null;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent)
	{
		// For row 0 a view is inflated when none is offered, or when the offered one already
		// carries a ContentAllViewHolder tag; it is then passed on as convertView so that
		// ArrayAdapter binds into it. The holder uses the plain tag slot, separate from the keyed
		// tags below.
		if(position == 0){
			ContentAllViewHolder allholder = null;
			if(convertView == null){
				allholder = new ContentAllViewHolder();
				convertView = mInflater.inflate(R.layout.layout_playlist_list_titleartist, null);
				allholder._title = (TextView) convertView.findViewById(R.id.txt_servername);
				convertView.setTag(allholder);
			}else{
				if (convertView.getTag() instanceof ContentAllViewHolder){
					allholder = new ContentAllViewHolder();
					convertView = mInflater.inflate(R.layout.layout_playlist_list_titleartist, null);
					allholder._title = (TextView) convertView.findViewById(R.id.txt_servername);
					convertView.setTag(allholder);
				}
			}
		}

		View v = super.getView(position, convertView, parent);
		// Child lookups are cached as keyed tags on any row view that does not have them yet.
		if (v != null && v.getTag(R.id.song_title_textview) == null)
		{
			v.setTag(	R.id.song_title_textview,
					v.findViewById(R.id.song_title_textview));
			v.setTag(	R.id.song_artist_textview,
					v.findViewById(R.id.song_artist_textview));
			v.setTag(	R.id.song_albumart_imageview,
					v.findViewById(R.id.song_albumart_imageview));
		}
		TextView titleTextView 		= (TextView) v.getTag(R.id.song_title_textview);
		TextView artistTextView 	= (TextView) v.getTag(R.id.song_artist_textview);
		ImageView albumArtImageView = (ImageView) v.getTag(R.id.song_albumart_imageview);

		ContentItem item = getItem(position);

		titleTextView.setText(item.getTitle());
		artistTextView.setText(item.getArtist()+" - "+ item.getAlbum());
		albumArtImageView.setImageDrawable(m_ctx.getResources().getDrawable(R.drawable.queue_icon_music));

		View DelBtn  = v.findViewById(R.id.click_remove);
		View DragBtn = v.findViewById(R.id.drag_handle);
		if(m_bShowEditElements)
		{
			DelBtn.setVisibility(View.VISIBLE); 
			DragBtn.setVisibility(View.VISIBLE); 
		}
		else
		{
			DelBtn.setVisibility(View.GONE); 	
			DragBtn.setVisibility(View.GONE); 	
		}

		// The selection is a shared singleton, so marks made elsewhere show up here the next time
		// a row is bound.
		SelectedItemDataManager manager = SelectedItemDataManager.getInstance();

		// The background follows the selection. With an empty selection, every row gets the
		// normal background.
		if(!manager.isEmpty())
		{
			if(manager.valueAt(position) == true)
			{
				v.setBackgroundResource(R.color.selected_cell_bg); 
			}
			else
			{
				v.setBackgroundResource(R.color.normal_cell_bg); 
			}
		}
		else
		{
			v.setBackgroundResource(R.color.normal_cell_bg);
		}

		// Art is looked up only for well-formed URLs, and the cache key is the album file name,
		// not the URL. On a cache miss a background load is requested, and this bind leaves the
		// default icon in place.
		if(!BaseUtil.isMalformedURL(item.getAlbumArt()))
		{
			BitmapCacheManager BCM = BitmapCacheManager.getBitmapCacheManager();

			String fileName = item.getAlbumFileName();
			Bitmap bm = BCM.getCachedBitmap(fileName);
			if(bm == null)
			{
				BCM.loadBitmapFromCacheAsynchronously(fileName);
			}
			else
			{
				BitmapDrawable BD=new BitmapDrawable(m_ctx.getResources(),bm);
				albumArtImageView.setImageDrawable(BD);
			}
		}
		return v;
	}	

	class ContentViewHolder {
		TextView _title;
		TextView _artist;
		ImageView _albumart;
	}

	/**
	 * Holder stored as the plain tag of row 0's view.
	 */
	class ContentAllViewHolder {
		TextView _title;

	}
}
