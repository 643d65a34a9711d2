/*
 * Adapter that shows a caller-supplied ContentItem list as rows, without filtering or section
 * indexing. Each row shows the album as the main text and the title below it. The icon comes from
 * local artwork when local mode is 1, and otherwise from the item class.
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
import com.ixvetor.imagedownloader.ImageLoader;
import com.ixvetor.localserver.LocalServer_Util;

import java.util.ArrayList;

public class AMcnt_BrowserContentList extends BaseAdapter {

	Context context;
	/**
	 * Stored by reference, not copied, so changes the caller makes show after
	 * notifyDataSetChanged.
	 */
	ArrayList<ContentItem> list;
	LayoutInflater inflater;
	private ImageLoader imageLoader;

	public AMcnt_BrowserContentList(Context context, ArrayList<ContentItem> list) {

		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		imageLoader = new ImageLoader(context.getApplicationContext());

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ContentItem entry = list.get(position);

		BrowserViewHolder mHolder;
		if (convertView == null) {
			mHolder = new BrowserViewHolder();

			convertView = inflater.inflate(R.layout.amcnt_browsercontentlist, null);

			// 텍스트 세팅
			mHolder.img_server = (ImageView) convertView
					.findViewById(R.id.img_server);
			mHolder.txt_servername = (TextView) convertView
					.findViewById(R.id.playlist_item_title_txt);
			mHolder.txt_artist = (TextView) convertView
					.findViewById(R.id.playlist_item_singer_txt);
			mHolder.img_next = (ImageView) convertView.findViewById(R.id.img_next);

			convertView.setTag(mHolder);
		} else {
			// When the recycled view's tag is not this holder, a new view is inflated from
			// amcnt_browser and its ids are looked up again.
			if (convertView.getTag() instanceof BrowserViewHolder) {
				mHolder = (BrowserViewHolder) convertView.getTag();
			} else {
				mHolder = new BrowserViewHolder();
				convertView = inflater.inflate(R.layout.amcnt_browser, null);
				// 텍스트 세팅
				mHolder.img_server = (ImageView) convertView
						.findViewById(R.id.img_server);
				mHolder.txt_servername = (TextView) convertView
						.findViewById(R.id.playlist_item_title_txt);
				mHolder.txt_artist = (TextView) convertView
						.findViewById(R.id.playlist_item_singer_txt);
				mHolder.img_next = (ImageView) convertView.findViewById(R.id.img_next);
				convertView.setTag(mHolder);
			}
		}

		// There is no empty check here, so in local mode getAlbumArt must hold a numeric id for
		// Integer.parseInt. The arrow is shown whether or not artwork is found.
		if (entry.getLocalMode() == 1) {
			Bitmap artBitmap = LocalServer_Util.getArtworkQuick(context,
					Integer.parseInt(entry.getAlbumArt()), 100, 100);
			if (artBitmap != null) {
				mHolder.img_server.setImageBitmap(artBitmap);
				mHolder.img_next.setImageResource(R.drawable.list_selector_next_img);
			} else {
				mHolder.img_server.setImageResource(R.drawable.queue_icon_music);
				mHolder.img_next.setImageResource(R.drawable.list_selector_next_img);
			}

		} else {
			// Classes 1–5 are drawn as folders with an arrow. For 7, 8 and unlisted classes the
			// arrow is not set, so it stays as the recycled view had it, and unlisted classes also
			// keep the old icon.
			switch (entry.getItemClass()) {
			case 4:
			case 3:
			case 5:
			case 1:
			case 2:
				mHolder.img_server.setImageResource(R.drawable.icon_folder);
				mHolder.img_next.setImageResource(R.drawable.list_selector_next_img);
				break;
			case 7:
				mHolder.img_server.setImageResource(R.drawable.icon_myphoto);
				break;
			case 8:
				mHolder.img_server.setImageResource(R.drawable.queue_icon_music);
				break;

			}
		}
		// The album goes in the main text slot and the title in the secondary one.
		mHolder.txt_servername.setText(entry.getAlbum());
		mHolder.txt_artist.setText(entry.getTitle());

		return convertView;
	}

	class BMusicViewHolder {
		ImageView img_albumart;
		TextView txt_singer;
		TextView txt_title;
	}

	class BrowserViewHolder {
		ImageView img_server;
		TextView txt_servername;
		TextView txt_artist;
		ImageView img_next;
	}

}
