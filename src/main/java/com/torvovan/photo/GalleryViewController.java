/*
 * Reads the current item from the static MainActivity.mMetaInfo when created, so that must be set
 * before this activity starts; with no item or an empty URI it finishes at once. Picasso loads the
 * image into the view asynchronously.
 */
package com.torvovan.photo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.squareup.picasso.Picasso;
import com.torvovan.ContentItem;

import java.io.File;

/**
 * Shows the photo that the queue's current item names: a server's http URL or, for a phone
 * file, its path. A tap closes it.
 */
public class GalleryViewController extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_view);

		ImageView imgPhoto = (ImageView) findViewById(R.id.gallery_photo);
		TextView txtTitle = (TextView) findViewById(R.id.gallery_title);
		imgPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ContentItem item = MainActivity.mMetaInfo == null ? null : MainActivity.mMetaInfo.getTrackMeta();
		if (item == null || item.getURI() == null || item.getURI().length() == 0) {
			finish();
			return;
		}
		txtTitle.setText(item.getTitle());
		String uri = item.getURI();
		// Only a local-mode item whose URI has no "://" is loaded as a File; anything with a
		// scheme goes to Picasso as a URL string.
		if (item.getLocalMode() == 1 && !uri.contains("://"))
			Picasso.with(this).load(new File(uri)).into(imgPhoto);
		else
			Picasso.with(this).load(uri).into(imgPhoto);
	}
}
