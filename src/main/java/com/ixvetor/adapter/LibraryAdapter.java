/*
 * Lists library ContentItems as rows with artwork, title and artist. getView reads the three
 * fields and reuses a holder from the view tag. It loads artwork at 100 by 100 by parsing the
 * album-art string as an integer id, and falls back to a music icon when no bitmap comes back.
 */
package com.ixvetor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovan.ContentItem;
import com.ixvetor.R;
import com.ixvetor.localserver.LocalServer_Util;

import java.util.ArrayList;

public class LibraryAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater mInflater;
	/**
	 * Kept by reference, so the rows follow the caller's current list.
	 */
	ArrayList<ContentItem> mArr;

	public LibraryAdapter(Context c, ArrayList<ContentItem> arr) {
		mContext = c;
		mArr = arr;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}

	@Override
	public int getCount() {
		return mArr.size();
	}

	@Override
	public Object getItem(int i) {
		return mArr.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}
	class ViewHolder{
		ImageView _img;
		TextView _title;
		TextView _artist;
	}
	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		String title = mArr.get(i).getTitle();
		String artist = mArr.get(i).getArtist();
		String url = mArr.get(i).getAlbumArt();
		
		
		if(convertView == null){
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.layout_playlist_list_titleartist, null);
			
			holder._img = (ImageView) convertView.findViewById(R.id.playlist_item_img);
			holder._artist = (TextView) convertView.findViewById(R.id.playlist_item_singer_txt);
			holder._title = (TextView) convertView.findViewById(R.id.playlist_item_title_txt);
					
			convertView.setTag(holder);
		}
		else{
			// Casts without a check, so it relies on recycled views having been inflated here with
			// this holder.
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The album-art value must be a numeric string; null or non-numeric text throws. The
		// artwork is looked up again on every call, since this adapter keeps no cache.
		Bitmap artBitmap = LocalServer_Util.getArtworkQuick(mContext, Integer.parseInt(url), 100, 100);
	
		// The fallback icon is needed because a recycled row would otherwise keep the previous
		// item's artwork.
		if(artBitmap != null)
			holder._img.setImageBitmap(artBitmap);
		else
			holder._img.setImageResource(R.drawable.queue_icon_music);
	
		holder._title.setText(title);
		holder._artist.setText(artist);
		
		return convertView;
	}

}
