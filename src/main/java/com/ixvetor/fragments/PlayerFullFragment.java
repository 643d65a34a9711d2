/*
 * Shows the full-screen player view: device name, title, artist, album and album art of the
 * current queue item. It also lets a tap on the art switch between a bars-visible layout and a
 * black, bars-hidden layout. init reads the current item from MainActivity's queue fragment,
 * taking the shuffle mapping into account when shuffle is on, and refreshes the queue adapter. Art
 * comes from the local media store when the item's local mode is 1, and otherwise from an http or
 * https URL through ImageLoader. stopInit resets the labels and art. Layout changes are also
 * reported to MainActivity's mInitHandler as messages 0, 2 and 3.
 */
package com.ixvetor.fragments;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvovan.ContentItem;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.activity.DeviceInfoActivity;
import com.ixvetor.imagedownloader.ImageLoader;
import com.ixvetor.localserver.LocalServer_Util;

import org.apache.commons.validator.routines.UrlValidator;

public class PlayerFullFragment extends BaseFragment {	
	MainActivity actMain;
	/**
	 * The field is static, so one flag is shared by every instance and outlives a recreated view.
	 * It is true after an art tap has shown the title and info bars, and false after one has
	 * hidden them.
	 */
	public static boolean bFull = false;
	
	LinearLayout mInfoBar;
	LinearLayout mTitleBar;
	LinearLayout mMainLayout;
	
	ImageLoader imageLoader;
	TextView mTxtDeviceName;
	TextView mTxtTitle;
	TextView mTxtArtist;
	TextView mTxtAlbum;
	
	Button mInfo;
	Button mBtnPlayerFull;
	ImageView mAlbumArt;
	/**
	 * The field starts as an empty ContentItem and is replaced by init with the queue item at the
	 * current play position.
	 */
	ContentItem mContent;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		m_viewGroupMain = (ViewGroup) inflater.inflate(R.layout.fragment_player_full, container, false);
		mTxtDeviceName = (TextView) m_viewGroupMain.findViewById(R.id.player_txt_device);
		mTxtTitle = (TextView) m_viewGroupMain.findViewById(R.id.txt_Title);
		mTxtAlbum = (TextView) m_viewGroupMain.findViewById(R.id.txt_Album);
		mTxtArtist = (TextView) m_viewGroupMain.findViewById(R.id.txt_Artist);
		mBtnPlayerFull = (Button) m_viewGroupMain.findViewById(R.id.btn_player_full);
		mTitleBar = (LinearLayout) m_viewGroupMain.findViewById(R.id.layout_titlebar);
		mInfoBar = (LinearLayout) m_viewGroupMain.findViewById(R.id.playerfull_layout_albumart_content_info);
		mAlbumArt = (ImageView) m_viewGroupMain.findViewById(R.id.imgAlbumArt);
		mInfo = (Button) m_viewGroupMain.findViewById(R.id.btn_player_info);
		mMainLayout = (LinearLayout) m_viewGroupMain.findViewById(R.id.layout_main_bg);
		
		actMain = (MainActivity) getActivity();

		imageLoader = new ImageLoader(getActivity());
		mContent = new ContentItem();
		
		mInfo.setOnClickListener(onClickListener);
		mBtnPlayerFull.setOnClickListener(onClickListener);
		mAlbumArt.setOnClickListener(onClickListener); 
		

		mAlbumArt.setImageResource(R.drawable.img_albumart_no_full);
		
		mTxtDeviceName.setText("Local Storage : "+Build.MODEL);
		
		return m_viewGroupMain;
	}

	/**
	 * The device name changes only for the local and single player states; any other state keeps
	 * the name already shown. The labels and art are cleared in every state.
	 */
	public void stopInit(int state, String devicename)
	{
		

		if(state == MainActivity.PLAYERSTATE_LOCALPLAYER){
			mTxtDeviceName.setText(devicename);
		}else if(state == MainActivity.PLAYERSTATE_SINGLEPLAYER){
			mTxtDeviceName.setText(devicename);
		}
		mTxtTitle.setText("");
		mTxtArtist.setText("");
		mTxtAlbum.setText("");
		mAlbumArt.setImageResource(R.drawable.img_albumart_no_full);
		
	}
	
	public void init(int state, String devicename)
	{
		if(state == MainActivity.PLAYERSTATE_LOCALPLAYER){
			mTxtDeviceName.setText(devicename);
		}else if(state == MainActivity.PLAYERSTATE_SINGLEPLAYER){
			mTxtDeviceName.setText(devicename);
		}

		// With an empty queue, nothing below runs, and the labels and art keep what they showed
		// before.
		if(actMain.mFlagQueue.m_arrQueueList.size() != 0){
			if(MainActivity.isShuffle){
				// In shuffle mode, playIndex indexes arrShuffle, which holds the real queue index.
				// For example, with playIndex 2 and arrShuffle [4, 0, 3], queue item 3 is shown.
				int nNewIndex = MainActivity.arrShuffle.get(MainActivity.playIndex);

				mContent = actMain.mFlagQueue.m_arrQueueList.get(nNewIndex);
				actMain.mFlagQueue.m_adapter.notifyDataSetChanged();
			}else{

				mContent = actMain.mFlagQueue.m_arrQueueList.get(actMain.playIndex);
				actMain.mFlagQueue.m_adapter.notifyDataSetChanged();
			}
		
			// An item with no URI logs an error and returns before any label is set, so the
			// previous item's text stays on screen.
			if(mContent.getURI() == null || mContent.getURI().equals("")){
				Log.e("Player", "error");
				
				return;
			}
			
			mTxtTitle.setText(mContent.getTitle());
			mTxtArtist.setText(mContent.getArtist());
			mTxtAlbum.setText(mContent.getAlbum());
			if(mContent.getLocalMode() == 1){
				if(mContent.getAlbumArt() != null && !mContent.getAlbumArt().equals("")){
					// For local items, the album art field must hold a numeric id, because
					// Integer.parseInt reads it. The artwork is then fetched at 600 by 600, and a
					// null result falls back to the full placeholder.
					Bitmap albumart = LocalServer_Util.getArtworkQuick(getActivity(), Integer.parseInt(mContent.getAlbumArt()), 600, 600);
					
					
					if(albumart == null ){
						mAlbumArt.setImageResource(R.drawable.img_albumart_no_full);
					}else{
						mAlbumArt.setImageBitmap(albumart);
					}
					
		
				}else{
					// An empty art id uses img_albumart_no, while a failed lookup above uses
					// img_albumart_no_full.
					mAlbumArt.setImageResource(R.drawable.img_albumart_no);
				}
				
			}else{
				
				String[] schemes = { "http", "https" };
		        // Only http and https URLs pass the validator. Anything else, null included, gets
		        // the placeholder instead of a download.
		        UrlValidator urlValidator = new UrlValidator(schemes);
				
				if(urlValidator.isValid(mContent.getAlbumArt())){
					imageLoader.DisplayImage(mContent.getAlbumArt(), mAlbumArt);
				}else{
					//http 가 아닌 이미지 UI
					mAlbumArt.setImageResource(R.drawable.img_albumart_no_full);
				}
				
				
			}
		}
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public void onClick(View v) {
			
            
			switch(v.getId()){
			
			case R.id.imgAlbumArt:
				// Each tap flips the layout. When bFull is false, the common background and both
				// bars are restored and message 2 is sent. When it is true, the background turns
				// black, both bars are hidden and message 3 is sent.
				if(!bFull){
					
					mMainLayout.setBackgroundResource(R.drawable.layout_common_bg);
					actMain.mInitHandler.sendEmptyMessage(2);
					mTitleBar.setVisibility(View.VISIBLE);
					mInfoBar.setVisibility(View.VISIBLE);
					
					bFull = true;
				}else{
					
					mMainLayout.setBackgroundColor(Color.BLACK);
					actMain.mInitHandler.sendEmptyMessage(3);
					mTitleBar.setVisibility(View.GONE);
					mInfoBar.setVisibility(View.GONE);
					
					bFull = false;
				}
	    		
				break;
				
			case R.id.btn_player_full:
				
			    
				// This hides both bars and sends message 0, but leaves bFull and the background as
				// they are.
				actMain.mInitHandler.sendEmptyMessage(0);

			    mTitleBar.setVisibility(View.GONE);
				mInfoBar.setVisibility(View.GONE);
				
				
				break;
				
			case R.id.btn_player_info:
				

				
				// The device info screen receives the player mode, renderer name and renderer UDN
				// from MainActivity under the extras PLAYERMODE, DEVICENAME and DEVICEUDN.
				Intent it = new Intent(getActivity(), DeviceInfoActivity.class);
				
				it.putExtra("PLAYERMODE", actMain.PlayerDevice);
				
				
				it.putExtra("DEVICENAME", actMain.RenderName);
				it.putExtra("DEVICEUDN", actMain.RenderUdn );
				
				
				startActivity(it);
				break;
			}
				
			
		}
	};
	
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setBackground(){
		mMainLayout.setBackgroundColor(Color.BLACK);
		mInfoBar.setVisibility(View.GONE);

		
	}
	
	/**
	 * Back navigation does nothing in this fragment, because the method body is empty.
	 */
	@Override
	protected void moveToPrevFragment()
	{
	}
	
	private class SYSTEM_UI_FLAG_LOW_PROFILE
	{
		
	}
	




}
