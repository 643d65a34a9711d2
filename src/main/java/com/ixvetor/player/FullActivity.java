/*
 * Shows album art full screen, and a tap or the back button leaves it. UImetaInfoAlbumArtUpdate
 * encodes mode, item class and art into a Message for the static mManHandler. handleMessage picks
 * a loader from arg1 and arg2: a Picasso URL load, a video thumbnail, MediaStore artwork by id, or
 * decoded bytes, with the no-art drawable as fallback. onCreate must create mManHandler before its
 * final call that shows the current item's art. The tap path tells MainActivity through
 * mMainHandler to switch its layout.
 */
package com.ixvetor.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.localserver.LocalServer_Util;
import com.squareup.picasso.Picasso;

public class FullActivity extends Activity 
{
	ImageView mImgAlbumArt = null;
	Context mContext =null;
	/**
	 * Static and replaced on each onCreate, so messages from any caller go to the most recently
	 * created instance.
	 */
	public static Handler mManHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.layout_full_activity);
		mContext =this;
		// Stays true while shown; the tap path and the back button set it back to false.
		MainActivity.bFullScreen = true;
		
		mImgAlbumArt = (ImageView)findViewById(R.id.imageView1);
		mImgAlbumArt.setImageResource(R.drawable.img_albumart_no);
		mImgAlbumArt.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(MainActivity.class != null )
				{
					Message msg = new Message();
					// Sent with arg1 1 here, while the full player's right button sends arg1 0 for
					// the same message.
					msg.what =  MainActivity.setUIChangeNormalFull;
					msg.arg1 = 1;
					MainActivity.mMainHandler.sendMessage(msg);
					MainActivity.bFullScreen = false;
				}
				FullActivity.this.finish();
			}
		});
		
		 mManHandler = new Handler() {
	    		@Override
	    		public void handleMessage(Message msg) {
	    			
	    			// arg1 -1 comes from modes -1 and 4 and always shows the no-art drawable.
	    			if ( msg.arg1 == -1) {
	    				mImgAlbumArt.setImageResource(R.drawable.img_albumart_no);
	    				return;
	    			}

	    			// arg1 is tested first, so for mode 1 an item class of 1 still lands in this
	    			// local branch and never reaches the byte branch below.
	    			if (msg.arg1 == 1) {//local content
	    				String _artUrl = (String) msg.obj;
	    				
	    				if (msg.arg2 == 7) {
	    					if (_artUrl == null || _artUrl.length() == 0) {
	    						mImgAlbumArt.setImageResource(R.drawable.img_albumart_no);
	    					} else {
	    						Picasso.with(mContext)
	    						.load(_artUrl)
	    						.error(R.drawable.img_albumart_no)
	    						.placeholder(R.drawable.img_albumart_no)
	    						.into(mImgAlbumArt);
	    					}
	    				} else if (msg.arg2 == 9) {//video
	    					if (_artUrl == null || _artUrl.length() == 0) {
	    						mImgAlbumArt.setImageResource(R.drawable.img_albumart_no);
	    					} else {
	    						// obj is used as a file path; a null thumbnail from ThumbnailUtils
	    						// is passed to the view unchecked.
	    						Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(_artUrl, MediaStore.Images.Thumbnails.MICRO_KIND);
	    						mImgAlbumArt.setImageBitmap(bmThumbnail);
	    					}
	    				} else {
	    					if (_artUrl != null && _artUrl.length() != 0) {
	    						// For local items that are neither class 7 nor 9, obj must be a
	    						// decimal media id; Integer.parseInt throws on anything else.
	    						Bitmap albumArt = LocalServer_Util.getArtworkQuick(mContext, Integer.parseInt(_artUrl), 600, 600);
	    						if (albumArt == null) {
	    							mImgAlbumArt.setImageResource(R.drawable.img_albumart_no);
	    						 } else {
	    							 mImgAlbumArt.setImageBitmap(albumArt);
	    						 }
	    					} else {
	    						mImgAlbumArt.setImageResource(R.drawable.img_albumart_no);
	    					}
	    				}
	    			}
	    			else if(msg.arg2 == 1)
	    			{
	    				// obj must be a non-null byte array here; UImetaInfoAlbumArtUpdate sends
	    				// arg2 1 only when byteObj is non-null.
	    				byte[] artBytes = (byte[])msg.obj;
	    				Bitmap bitmap =   BitmapFactory.decodeByteArray(artBytes, 0, artBytes.length);

	    				if( artBytes.length == 0) {
							mImgAlbumArt.setImageResource(R.drawable.img_albumart_no);
	    				} else if (bitmap != null) {
	    					mImgAlbumArt.setImageBitmap( bitmap );
	    				} else {
	    					mImgAlbumArt.setImageResource(R.drawable.img_albumart_no);
	    				}
	    			}
	    			
	    			else
	    			{
	    				// Remote URL path (arg2 0); a string that is blank after trimming shows
	    				// the placeholder instead of a Picasso load.
	    				String _artUrl = (String) msg.obj;
	    				if (_artUrl == null || _artUrl.length() == 0) {
	    					mImgAlbumArt.setImageResource(R.drawable.img_albumart_no);
	    				} else { 
	    					if (_artUrl.trim().length() == 0) {
	    						mImgAlbumArt.setImageResource(R.drawable.img_albumart_no);
	    					} else {
	    						Picasso.with(mContext)
	    						.load(_artUrl)
	    						.error(R.drawable.img_albumart_no)
	    						.placeholder(R.drawable.img_albumart_no)
	    						.into(mImgAlbumArt);
	    					}
	    				}
	    			}
	    		}
	    	};
	    	
			// The initial call passes no bytes, so non-local modes always take the URL path.
			if( MainActivity.actMain.dataContent == null )
				mImgAlbumArt.setImageResource(R.drawable.img_albumart_no);
			else
				UImetaInfoAlbumArtUpdate(MainActivity.actMain.dataContent.getLocalMode(),MainActivity.actMain.dataContent.getItemClass(), MainActivity.actMain.dataContent.getAlbumArt(),null);
	}
	
	@Override
	public void onBackPressed() {
		MainActivity.bFullScreen = false;
		super.onBackPressed();
	}

	/**
	 * Maps to handler arguments: mode -1 or 4 gives arg1 -1. Mode 1 gives arg1 1 and arg2 equal to
	 * itemclass. Any other mode gives arg2 1 with byteObj when it is non-null, else arg2 0 with
	 * obj. Example: mode 2, byteObj null, obj a URL → arg1 2, arg2 0 → Picasso load.
	 */
	public void UImetaInfoAlbumArtUpdate(int mode,int itemclass, String obj, byte[] byteObj)
	{
		if( mode == -1 || mode == 4 ) {
			
			Message msgAlbumArt = new Message();
			msgAlbumArt.what = 2;
			msgAlbumArt.arg1 = -1;
			mManHandler.sendMessage(msgAlbumArt);
					
		}

		else {
			if (mode == 1) {
				
				Message msgAlbumArt = new Message();
				msgAlbumArt.what = 2;
				msgAlbumArt.arg1 = mode;
				msgAlbumArt.arg2 = itemclass;
				msgAlbumArt.obj = obj;
				
				mManHandler.sendMessage(msgAlbumArt);
				
		} else {
			
			if (byteObj == null) {
				
				Message msgAlbumArt = new Message();
				msgAlbumArt.what = 2;
				msgAlbumArt.obj = obj;
				msgAlbumArt.arg1 = mode;
				msgAlbumArt.arg2 = 0;
				mManHandler.sendMessage(msgAlbumArt);
						
			} else {
						
				Message msgAlbumArt = new Message();
				msgAlbumArt.what = 2;
				msgAlbumArt.obj = byteObj;
				msgAlbumArt.arg1 = mode;
				msgAlbumArt.arg2 = 1;
				mManHandler.sendMessage(msgAlbumArt);			
			}
		}	
	 }	
	}

}
