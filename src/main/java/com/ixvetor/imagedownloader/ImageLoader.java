/*
 * Loads an image from a URL into an ImageView through Picasso, which fetches and caches it off the
 * main thread.
 */
package com.ixvetor.imagedownloader;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Loads album art and device icons from their URLs into list rows and the player, off the main
 * thread and cached.
 */
public class ImageLoader {
	private Context mContext;

	public ImageLoader(Context context) {
		mContext = context;
	}

	public void DisplayImage(String url, ImageView imageView) {
		// A null or empty URL starts no load, so the view keeps whatever image it already had.
		if (url == null || url.length() == 0)
			return;
		Picasso.with(mContext).load(url).into(imageView);
	}
}
