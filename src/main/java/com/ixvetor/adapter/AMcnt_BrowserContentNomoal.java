/*
 * Adapter that shows a caller-supplied ContentItem list in the browser layout, without filtering
 * or section indexing. Each row shows the title, an icon chosen only by whether the item class is
 * 9, and a forward arrow.
 */
package com.ixvetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovan.ContentItem;
import com.ixvetor.R;
import com.ixvetor.imagedownloader.ImageLoader;

import java.util.ArrayList;

public class AMcnt_BrowserContentNomoal extends BaseAdapter {

	Context context;
	/**
	 * Stored by reference, so getCount and getView always read the caller's current contents.
	 */
	ArrayList<ContentItem> list;
	LayoutInflater inflater;

	private ImageLoader imageLoader;


	public AMcnt_BrowserContentNomoal(Context context,
			ArrayList<ContentItem> list) {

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

			convertView = inflater.inflate(R.layout.amcnt_browser, null);

			// 텍스트 세팅
			mHolder.img_server = (ImageView) convertView
					.findViewById(R.id.img_server);
			mHolder.txt_servername = (TextView) convertView
					.findViewById(R.id.txt_servername);
			mHolder.img_next = (ImageView) convertView.findViewById(R.id.img_next);

			convertView.setTag(mHolder);
		} else {
			// A recycled view whose tag is not this holder is replaced by a freshly inflated one,
			// so the casts below never see a foreign tag.
			if (convertView.getTag() instanceof BrowserViewHolder) {
				mHolder = (BrowserViewHolder) convertView.getTag();
			} else {
				mHolder = new BrowserViewHolder();
				convertView = inflater.inflate(R.layout.amcnt_browser, null);
				// 텍스트 세팅
				mHolder.img_server = (ImageView) convertView
						.findViewById(R.id.img_server);
				mHolder.txt_servername = (TextView) convertView
						.findViewById(R.id.txt_servername);
				mHolder.img_next = (ImageView) convertView.findViewById(R.id.img_next);
				convertView.setTag(mHolder);
			}
		}

		
		// Class 9 gets icons_genres and every other class gets icons_playlists. Both branches set
		// the arrow, so no recycled state is left behind.
		if (entry.getItemClass() == 9) {
			mHolder.img_server.setImageResource(R.drawable.icons_genres);
			mHolder.img_next.setImageResource(R.drawable.list_selector_next_img);
		} else {
			mHolder.img_server.setImageResource(R.drawable.icons_playlists);
			mHolder.img_next.setImageResource(R.drawable.list_selector_next_img);
		}
		
		// The title is set as returned; a null title gives an empty TextView.
		mHolder.txt_servername.setText(entry.getTitle());

		return convertView;
	}

	class BrowserViewHolder {
		ImageView img_server;
		TextView txt_servername;
		ImageView img_next;
	}

}
