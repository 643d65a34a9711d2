/*
 * Shows a purchases screen: a ViewPager driven by the inner SectionsPagerAdapter holds an Albums
 * and a Tracks fragment, with a tab strip and a custom navigation bar above them. onCreateView
 * builds it in a fixed order: it finds the views, attaches the adapter and tab strip, styles the
 * bar, hides the loading overlay, then installs the static mMainHandler. That handler takes a
 * VeltabexItem and either opens an album, artist or playlist fragment through the parent
 * BaseContainerFragment's replaceFragment, or builds a one-track queue and hands it to
 * MainActivity's handler to play. Helper methods show toasts and custom dialogs on the UI thread,
 * and loadRefresh reaches both pages through fields the adapter fills.
 */
package com.veltabex.purchases;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.torvovan.ContentItem;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.fragment.BaseContainerFragment;
import com.veltabex.VeltabexItem;
import com.veltabex.VeltabexSession;
import com.veltabex.album.Veltabex_Album;
import com.veltabex.artist.Veltabex_Artist;
import com.veltabex.playlist.Veltabex_Playlist;

import java.util.ArrayList;

/**
 * Purchases screen with two tabs, Albums and Tracks. Its static handler takes what 0 to 3 with a
 * VeltabexItem: 0, 2 and 3 open an album, artist or playlist screen, and 1 queues and plays one
 * track.
 */
public class Veltabex_Menu_PurchasesViewController extends Fragment {

	private final static String TAG 				= "Veltabex_Menu_PurchasesViewController";
	
	// MSG ID(Fragments)
	private final static int NOTIFYDATASETCHANGED 	=  0xAB00;
	private final static int NOTICE 			  	=  0xAB02;
	public final static int REFRESH					=  0xAB04;
	
	// NavigationBar Values
	private Button mBtnNaviLeft1						= null; // Back button
	private Button mBtnNaviLeft2						= null; // Menu button
	private Button mBtnNaviRight1						= null;
	private Button mBtnNaviRight2						= null;
	private TextView mTxtNaviTitle						= null;
	
	// Navigation Button Click Events.
	private Button.OnClickListener onBackClickListener 	= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			customAlertDialogExit(R.string.exit, R.string.exit_veltabex,
					R.string.cancel, R.string.exit);			
			
		}
	};
	/**
	 * Nothing changes in this fragment; the request goes to MainActivity's handler as
	 * VELTABEX_MENU_OPEN.
	 */
	private Button.OnClickListener onMenuClickListener 	= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.VELTABEX_MENU_OPEN);
		}
	};
	
	// global instance variables for fragments
	private ViewGroup mViewGroup						= null;
	public Context mContext								= null;
	private FrameLayout mProgressLoading				= null;
	private boolean bProgressDisable					= false;
	
	
	/**
	 * Being static, it is reachable through the class name; it stays null until onCreateView first
	 * runs.
	 */
	public static Handler mMainHandler = null;	
	/**
	 * Reset to true in onCreate, and set to false by each handler case that acts on an item, just
	 * before it navigates or plays.
	 */
	public static boolean bViewShowFirst = true;	
	
	private ViewPager viewPager 				= null;
	private PagerSlidingTabStrip pagerTabStrip 	= null;
		
	int colWidth = 0;
	int MAX_PAGE = 3;
	
	/**
	 * Set by SectionsPagerAdapter.getItem when the pager asks for each page; loadRefresh skips
	 * either one while it is still null.
	 */
	Veltabex_Purchases_Albums view_albums = null;
	Veltabex_Purchases_Tracks view_tracks = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = (Context)getActivity();	
		bViewShowFirst = true;		
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mViewGroup 						= (ViewGroup) inflater.inflate( R.layout.layout_tidal_noviewpager, container, false);		
		mBtnNaviLeft1 					= (Button) mViewGroup.findViewById(R.id.btn_left1_navibar);
		mBtnNaviLeft2 					= (Button) mViewGroup.findViewById(R.id.btn_left2_navibar);		
		mBtnNaviRight1 					= (Button) mViewGroup.findViewById(R.id.btn_right1_navibar);		
		mBtnNaviRight2 					= (Button) mViewGroup.findViewById(R.id.btn_right2_navibar);		
		mTxtNaviTitle 					= (TextView) mViewGroup.findViewById(R.id.txt_center_navibar);				
		mProgressLoading				= (FrameLayout)mViewGroup.findViewById(R.id.progress_loading);
		
		viewPager = (ViewPager) mViewGroup.findViewById(R.id.pager);
		pagerTabStrip = (PagerSlidingTabStrip) mViewGroup.findViewById(R.id.pager_tab_strip);
		
		// The pages are nested inside this fragment, so their transactions go through the child
		// fragment manager rather than the activity's.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(mSectionsPagerAdapter);
		
		// Set the ViewPager into the PagerTabStrip.
		int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 2, getResources()
						.getDisplayMetrics());
		// 2 dp becomes pixels and is truncated by the int cast: at density 1.5 the margin is 3 px,
		// at 3.0 it is 6 px.
		viewPager.setPageMargin(pageMargin);
		// With only two pages, a limit of 2 keeps both pages alive whichever tab is showing.
		viewPager.setOffscreenPageLimit(2);
		pagerTabStrip.setViewPager(viewPager);

		pagerTabStrip.setIndicatorColor(Color.rgb(0x11, 0x8d, 0xfa));
		
		colWidth = MainActivity.screenWidth / 2;
		
		initSkinNavibar();
			    
		// Set to true first so that getProgress takes the hide branch and the loading overlay is
		// gone when the screen appears.
		bProgressDisable = true;
		getProgress();
		
		// This is static and is replaced each time the view is created, so it always points at the
		// newest instance. It is created here on the UI thread, so the cases below run there. Each
		// case expects a VeltabexItem in obj and ignores a null obj.
		mMainHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				switch(msg.what) {
				
					// For an album, the item's id becomes album_id and its title becomes the new
					// screen's navigation title. getParentFragment must be a
					// BaseContainerFragment, or the cast throws ClassCastException.
					case 0:
						if(msg.obj != null) {
							bViewShowFirst = false;
							VeltabexItem objitem = (VeltabexItem)msg.obj;
							
							Veltabex_Album albums = new Veltabex_Album();
							Bundle args = new Bundle();
							args.putInt("nVeltabexType", 0);
							args.putString("app_id", "YOUR_VELTABEX_APP_ID");
							args.putString("album_id", objitem.getId());
							args.putString("strNaviTitle", objitem.getTitle());
							args.putBoolean("favorite", false);
							albums.setArguments(args);
							((BaseContainerFragment) getParentFragment()).replaceFragment(albums, true);
													
						}
					break;
					case 1:
						if(msg.obj != null) {
							bViewShowFirst = false;
							
							if(msg.obj != null) {
								
								VeltabexItem cellItem = (VeltabexItem)msg.obj;					
								// The track is refused only when all three flags are false. For
								// example, streamable false with sampleable true still goes on to
								// play.
								ArrayList<ContentItem> arrContents = new ArrayList<ContentItem>();
								
								// not playable at all
								if(cellItem.getStreamable()==false && cellItem.getDownloadable()==false 
										&& cellItem.getSampleable()==false) {
									
									setToastView(R.string.notice, R.string.the_rights_holders_have_not_made_listening_to_this_track_possible);
									return;
								}
								
								// Sent ahead of QUEUE_SETTING and STARTPLAY. Messages sent to one
								// handler are handled in the order they were sent.
								MainActivity.mMainHandler.sendEmptyMessage(MainActivity.SHOWVIEW_PLAYER_INIT);
								
								// streaming subscribers are warned when the track is not streamable
								if(MainActivity.veltabex_userLabel!=null && MainActivity.veltabex_userLabel.length()>0) {
									// Only these two labels get the warning, and playback goes on
									// after it. For example, a streaming-lossless user with
									// streamable false but sampleable true sees the long toast and
									// the track is still queued. The null and length check before
									// it keeps equals from being called on a null label.
									if(MainActivity.veltabex_userLabel.equals("streaming-hifi-sublime")
											|| MainActivity.veltabex_userLabel.equals("streaming-lossless")) {									
										if(cellItem.getStreamable()==false) {
											setToastViewPopUp(R.string.the_rights_holders_have_not_made_the_streaming_of_this_track_possible);
										}
									}
								}
								
								// One ContentItem is built from the cell. Local mode and item
								// class are fixed values, and the large image fills both art
								// fields.
								ContentItem itemTrack = new ContentItem();
								itemTrack.setLocalMode(7);
								itemTrack.setItemClass(8);
								itemTrack.setAlbum(cellItem.getAlbum_name());					
								itemTrack.setArtist(cellItem.getArtist_name());
								itemTrack.setTitle(cellItem.getTitle());
								itemTrack.setAlbumArt(cellItem.getImage_large());
								itemTrack.setAlbumArtUri(cellItem.getImage_large());					
								// A zero or negative duration is skipped and the item keeps its
								// default; a positive one is converted by
								// VeltabexSession.getDuration.
								if(cellItem.getDuration()>0) {
									itemTrack.setDuration(VeltabexSession.getDuration(cellItem.getDuration()));
								}
								itemTrack.setId(cellItem.getId());
								arrContents.add(itemTrack);							
								
								// The list has exactly one entry, so index 0 is this track.
								MainActivity.mQueueManager.playIndex = 0;
								MainActivity.mQueueManager.setQueueDataAdd(arrContents);
								MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
								
								// STARTPLAY carries the same ContentItem that was queued. It is
								// sent after QUEUE_SETTING, so MainActivity's handler receives the
								// queue message first.
								Message msg0 = new Message();
		    					msg0.what = MainActivity.STARTPLAY;		    					
		    					msg0.obj = arrContents.get(0);
			                    
		    					MainActivity.mMainHandler.sendMessage(msg0);										
							}
						}
					break;
					// Same steps as the album case, with artist_id and type 2.
					case 2:
						if(msg.obj != null) {
							bViewShowFirst = false;
							VeltabexItem objitem = (VeltabexItem)msg.obj;
							
							Veltabex_Artist artist = new Veltabex_Artist();
							Bundle args = new Bundle();
							args.putInt("nVeltabexType", 2);
							args.putString("app_id", "YOUR_VELTABEX_APP_ID");
							args.putString("artist_id", objitem.getId());
							args.putString("strNaviTitle", objitem.getTitle());
							args.putBoolean("favorite", false);
							artist.setArguments(args);
							((BaseContainerFragment) getParentFragment()).replaceFragment(artist, true);
													
						}
					break;
					// Same steps again, with playlist_id and type 3.
					case 3:
						if(msg.obj != null) {							
							bViewShowFirst = false;
							VeltabexItem objitem = (VeltabexItem)msg.obj;
							
							Veltabex_Playlist playlist = new Veltabex_Playlist();
	    		    		Bundle args = new Bundle();
	    		    		args.putInt("nVeltabexType", 3);
	    		    		args.putString("app_id", "YOUR_VELTABEX_APP_ID");
	    					args.putString("playlist_id", objitem.getId());
	    					args.putString("strNaviTitle", objitem.getTitle());
	    					args.putBoolean("favorite", false);	    					    					
	    					playlist.setArguments(args);
	    					((BaseContainerFragment) getParentFragment()).replaceFragment(playlist, true);	
						}
					break;
				}
			}
		};			
		
		return mViewGroup;
	}
	
	/**
	 * The toast is posted to the UI thread through the activity. getActivity is not checked here,
	 * so the fragment must still be attached when this is called.
	 */
	public void setToastView(int title, int message) {
		getActivity().runOnUiThread(new Runnable() { 
			@Override
			public void run() { 							
				VeltabexSession.setToastView(getActivity(), title, message);							
			} 
		}); 
	}	
	
	/**
	 * Long toast with only a message, under the same UI-thread and attachment rule as
	 * setToastView.
	 */
	public void setToastViewPopUp(int message) {
		getActivity().runOnUiThread(new Runnable() { 
			@Override
			public void run() { 							
				VeltabexSession.setToastViewLong(getActivity(), message);							
			} 
		}); 		
	}	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	// Progress 처리
	public void getProgress()
	{
		// Once the fragment is detached there is no activity to post to, so nothing happens.
		// Otherwise the flag picks hidden or visible, and the change runs on the UI thread.
		if(getActivity() != null)
		{
			if(bProgressDisable) {
				if(mProgressLoading != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mProgressLoading.setVisibility(View.GONE); 
						}
					});
				}
			}
			else {
				if(mProgressLoading != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mProgressLoading.setVisibility(View.VISIBLE); 
						}
					});					
				}
			}
		}
	}
	
	/**
	 * Needs the views found in onCreateView; called any earlier, the null buttons would throw
	 * NullPointerException. It shows both left buttons with their back and menu drawables, hides
	 * both right buttons and fixes the title to Purchases.
	 */
	public void initSkinNavibar() {
		mBtnNaviLeft1.setVisibility(View.VISIBLE);			
		mBtnNaviLeft1.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
		
		mBtnNaviLeft2.setVisibility(View.VISIBLE);		
		mBtnNaviLeft2.setBackgroundResource(R.drawable.selector_topnavi_btn_menu);
		
		mTxtNaviTitle.setText("Purchases");
		mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);
		
		mBtnNaviRight1.setVisibility(View.GONE);
		mBtnNaviRight2.setVisibility(View.GONE);
	
		mBtnNaviLeft1.setOnClickListener(onBackClickListener);
		mBtnNaviLeft2.setOnClickListener(onMenuClickListener);
	}
	
	SectionsPagerAdapter mSectionsPagerAdapter;
	
	/**
	 * Asks each page that the adapter has created to reload its list; a page that was never
	 * created is left alone.
	 */
	public void loadRefresh() {
		if(view_albums!=null) {
			view_albums.refresBrowsing();
		}
		if(view_tracks!=null) {
			view_tracks.refresBrowsing();
		}
	}

	/**
	 * Both text arguments are string resource ids, and a strMessage of -1 hides the message line.
	 * btn_positive shows the strNagative text and only dismisses, while btn_nagative shows the
	 * strPositive text and runs the exit. With the back button's arguments, this gives a Cancel
	 * button that closes the dialog and an Exit button that leaves.
	 */
	private void customAlertDialogExit(
			final int strTitle, 
			final int strMessage, 
			final int strNagative,
			final int strPositive) {
		if(getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder customAlertBuildUpdate = new AlertDialog.Builder(getActivity());
					final AlertDialog customAlertUpdate = customAlertBuildUpdate.create();

					// custom dialog
					LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View customView = inflater.inflate(R.layout.alert_setup_customnotice, null);			
					
					// set the custom dialog components
					TextView txt_notice		= (TextView)customView.findViewById(R.id.txt_alert_notice);			
					TextView txt_message		= (TextView)customView.findViewById(R.id.txt_alert_message);								
					Button btn_positive					= (Button)customView.findViewById(R.id.btn_alert_positive);				
					Button btn_nagative					= (Button)customView.findViewById(R.id.btn_alert_nagative);

					txt_notice.setText(strTitle);
					txt_notice.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
					
					if(strMessage==-1) {						
						txt_message.setVisibility(View.GONE);		
					}
					else {
						txt_message.setVisibility(View.VISIBLE);
						txt_message.setText(strMessage);	
					}					
					txt_message.setTypeface(MainActivity.SYSTEM_FONT);		
									
					btn_positive.setTypeface(MainActivity.SYSTEM_FONT);					
					btn_nagative.setTypeface(MainActivity.SYSTEM_FONT);
					
					btn_positive.setText(strNagative);	
					btn_nagative.setText(strPositive);					
				    
					btn_nagative.setOnClickListener(new View.OnClickListener() {							
						@Override
						public void onClick(View v) {
							// The dialog is dismissed first, then nVeltabexMenuIndex is set to 2
							// before BACK_FRAGMENTVIEW is sent, so the index is already 2 when
							// MainActivity's handler handles the message.
							customAlertUpdate.dismiss();
							MainActivity.nVeltabexMenuIndex = 2;							
							MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
							
						}
					});
					
					btn_positive.setOnClickListener(new View.OnClickListener() {							
						@Override
						public void onClick(View v) {
							customAlertUpdate.dismiss();							
						}
					});

					// AlertDialog installs its own content when first shown, so the custom view is
					// set after show() to replace it.
					customAlertUpdate.show();    			
					customAlertUpdate.setContentView(customView);
					// Taps outside the dialog do not close it; the user has to pick one of the two
					// buttons.
					customAlertUpdate.setCanceledOnTouchOutside(false);
				}
			});
    	}
	}		
	
	/**
	 * A simple notice dialog with a title, a centered message and one OK button. Both arguments
	 * are string resource ids, and nothing happens once the fragment is detached.
	 */
	public void setTitleMessageDialog(final int mTitle, final int mMessage) {
		if(getActivity()!=null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder mADB = new AlertDialog.Builder(getActivity());
					final AlertDialog mAD = mADB.create();
					// inflate the custom popup layout
					LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View customView = inflater.inflate(R.layout.layout_dialog_common_deezerlist, null);
					
					TextView title		= (TextView) customView.findViewById(R.id.dialog_list_title);
					TextView message	= (TextView) customView.findViewById(R.id.dialog_list_message);
					message.setVisibility(View.VISIBLE);
					message.setGravity(Gravity.CENTER);
					
					// The list layout's cancel button serves as the only button, labeled OK, and
					// it just dismisses.
					Button ok			= (Button) customView.findViewById(R.id.dialog_list_btn_cancel);
					ok.setText(R.string.ok);
	
					title.setText(mTitle);
					message.setText(mMessage);
					
					title.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
					ok.setTypeface(MainActivity.SYSTEM_FONT);
					message.setTypeface(MainActivity.SYSTEM_FONT);
					
					ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {				
							mAD.dismiss();						
						}
					});						
	
					// Same order as in customAlertDialogExit: show first, then set the content
					// view.
					mAD.show();
									
					mAD.setContentView(customView);
				}
			});
		}
	}				
		
	/**
	 * Supplies the two pages and their tab titles, and records each created page in the outer
	 * fields used by loadRefresh.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
				
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);				
		}

        /**
         * POSITION_NONE makes the ViewPager treat every page as changed whenever
         * notifyDataSetChanged runs, so each page is instantiated again.
         */
        @Override
        public int getItemPosition(Object object) {
                return POSITION_NONE;
        }
 
        // pages are kept; nothing is destroyed
        @Override
        public void destroyItem(View container, int position, Object object) {
        }

        /**
         * super is not called, so FragmentPagerAdapter never detaches a page's fragment and both
         * pages stay attached.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) 
        {
        }
        
		/**
		 * Position 0 builds the Albums page with type 0, and position 1 builds the Tracks page
		 * with type 3. Any other position returns null.
		 */
		@Override
		public Fragment getItem(int position) {

			Fragment fragment = null;
			
			switch (position) {
			case 0:
				view_albums = new Veltabex_Purchases_Albums();
				Bundle args = new Bundle();
	    		args.putInt("nVeltabexType", 0);
	    		args.putString("app_id", "YOUR_VELTABEX_APP_ID");
				args.putString("type", "albums");									
				view_albums.setArguments(args);
				fragment = view_albums;
			break;
			case 1:
				view_tracks = new Veltabex_Purchases_Tracks();
				Bundle args1 = new Bundle();
	    		args1.putInt("nVeltabexType", 3);
	    		args1.putString("app_id", "YOUR_VELTABEX_APP_ID");
				args1.putString("type", "tracks");									
				view_tracks.setArguments(args1);
				fragment = view_tracks;
			break;
			}
			
			return fragment;
		}

		/**
		 * Must agree with getItem and getPageTitle, which only handle positions 0 and 1.
		 */
		@Override
		public int getCount() {
			return 2;
		}

		/**
		 * These strings become the tab labels in the PagerSlidingTabStrip.
		 */
		@Override
		public CharSequence getPageTitle(int position) {

			String str = null;

			switch (position) {
			case 0:
				str = "Albums";
				break;
			case 1:
				str = "Tracks";
				break;
			}

			return str;
		}
	}					
}
