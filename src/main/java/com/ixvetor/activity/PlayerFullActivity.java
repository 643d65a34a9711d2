/*
 * Shows the album art of the queue item at MainActivity.playIndex at full size and closes when the
 * image is tapped. For local items (mode 1) the art string is an album ID decoded into a bitmap of
 * up to 800 by 800. For other items it is loaded as an image URL, but only when it is a valid http
 * or https address.
 */
package com.ixvetor.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.torvovan.ContentItem;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.fragments.QueueFragment;
import com.ixvetor.imagedownloader.ImageLoader;
import com.ixvetor.localserver.LocalServer_Util;

import org.apache.commons.validator.routines.UrlValidator;

public class PlayerFullActivity extends Activity{

	ContentItem mContent;
	ImageLoader imageLoader;
	
	MainActivity actMain;
	
	ImageView mAlbumArt;
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.playerfull);
        
        actMain = new MainActivity();
        
        mContent = new ContentItem();
        
        imageLoader = new ImageLoader(this);
        
		mAlbumArt = (ImageView)findViewById(R.id.img_AlbumArtFull);
		
		// With an empty queue nothing is loaded and no tap listener is set, so the layout's own
		// image stays.
		if (actMain.mFlagQueue.m_arrQueueList.size() != 0) {

			mContent = actMain.mFlagQueue.m_arrQueueList.get(MainActivity.playIndex);


			//## AlbumArt ##//
			if (mContent.getLocalMode() == 1){
				if (mContent.getAlbumArt() == null || mContent.getAlbumArt().equals("")) {
					mAlbumArt.setImageResource(R.drawable.img_albumart_no);
				} else {
					// Local items keep the album ID as text, so it is parsed to an int before the
					// artwork lookup.
					Bitmap albumart = LocalServer_Util.getArtworkQuick(this, Integer.parseInt(mContent.getAlbumArt()), 800, 800);

					if (albumart == null) {
						mAlbumArt.setImageResource(R.drawable.img_albumart_no_full);
					} else {
						mAlbumArt.setImageBitmap(albumart);

					}
				}
			} else {
				String[] schemes = {"http", "https"};
				UrlValidator urlValidator = new UrlValidator(schemes); 
				if(urlValidator.isValid(mContent.getAlbumArt())){
					imageLoader.DisplayImage(mContent.getAlbumArt(), mAlbumArt);
				} else {
					mAlbumArt.setImageResource(R.drawable.img_albumart_no_full);
				}
			}
			mAlbumArt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

		}

	}
	
}
