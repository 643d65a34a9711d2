/*
 * Shows a three-tab pager of BrowserLocalFolder pages (Music, Video, Photo) with a back button in
 * the navigation bar. onCreateView reads the title, server id and server name from the arguments
 * and builds the pager. The adapter forwards those values to each page along with list code 8, 9
 * or 7. onCreateView also installs a static Handler that accepts a ContentItem under the same
 * codes. For each code it builds a gallery or song-list fragment and passes it, with true, to the
 * parent BaseContainerFragment's replaceFragment. The parent fragment must therefore be a
 * BaseContainerFragment for these messages to work.
 */
package com.ixvetor.browser;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.torvovan.ContentItem;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.fragment.BaseContainerFragment;

public class BrowserLocalServerFolderViewController extends Fragment
{
	private static final String   TAG = "P_BrowserLocalServerFolderViewController";
	/**
	 * Static, so each onCreateView replaces it, and messages posted to it reach the most recently
	 * created view.
	 */
	public static Handler mMainHandler = null;
	public MainActivity actMain = null;
	public Context mContext = null;
	SectionsPagerAdapter mSectionsPagerAdapter;
	private Button mBtnNaviLeft = null;
	private Button mBtnNaviRight1 = null;
	private Button mBtnNaviRight2 = null;
	private TextView mTxtNaviTitle = null;
	private ViewGroup mViewGroup = null;

    private ViewPager            viewPager = null;
    private PagerSlidingTabStrip pagerTabStrip = null;
    int colWidth = 0;

    public BrowserLocalFolder    viewAudio = null;
	public BrowserLocalFolder	   viewVideo = null;
	public BrowserLocalFolder	   viewImage = null;
    /**
     * Also used as the offscreen page limit, so with three pages none is dropped for being out of
     * range.
     */
    int   MAX_PAGE      = 3;
    String strNaviTitle = "";
	String strId = "";
	String strServerName = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		// Without arguments, the title, server id and name stay empty strings and are still
		// forwarded to every page.
		if(bundle != null) {
			strNaviTitle = bundle.getString("titlename");
			strId = bundle.getString("serverid");
			strServerName = bundle.getString("servername");
		}

		mContext =  getContext();
		mViewGroup = (ViewGroup)inflater.inflate(R.layout.playlist_viewpager, container, false);
		mBtnNaviLeft = (Button) mViewGroup.findViewById(R.id.btn_left_navibar);
		mBtnNaviRight1 = (Button)mViewGroup.findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 = (Button)mViewGroup.findViewById(R.id.btn_right2_navibar);
		mTxtNaviTitle = (TextView)mViewGroup.findViewById(R.id.txt_center_navibar);

		// Create the adapter that will return a fragment for each of the three
		// primary sections of the app.
		viewPager = (ViewPager)mViewGroup.findViewById(R.id.pager);
		pagerTabStrip = (PagerSlidingTabStrip) mViewGroup.findViewById(R.id.pager_tab_strip);	

		mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(mSectionsPagerAdapter); 

		// Converts a 4dp gap between pages to pixels for the current screen density.
		int pagerMarginPix = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		viewPager.setPageMargin(pagerMarginPix);
		viewPager.setOffscreenPageLimit(MAX_PAGE);

		pagerTabStrip.setViewPager(viewPager);

		pagerTabStrip.setIndicatorColor(Color.rgb(17,141,250));
		mBtnNaviRight1.setVisibility(View.GONE);

		// The bar shows a fixed string; strNaviTitle is only forwarded to the pages, not displayed
		// here.
		mTxtNaviTitle.setText(R.string.my_folder);
		mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);

		mBtnNaviLeft.setVisibility(View.VISIBLE);
		mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
		mBtnNaviRight2.setVisibility(View.GONE);	

		mBtnNaviLeft.setOnClickListener(onNaviLeftClickListener);

		mMainHandler  = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				// Code 7 opens a gallery, passing the item's title as both its title and its where
				// argument.
				case 7:
				{
					if (msg.obj != null) {
						ContentItem mItems = (ContentItem)msg.obj;
						BrowserLocalServerGalleryAll gallery = new BrowserLocalServerGalleryAll();
						Bundle argument = new Bundle();
						argument.putString("titlename", mItems.getTitle());
						argument.putString("where", mItems.getTitle());
						gallery.setArguments(argument);
						((BaseContainerFragment)getParentFragment()).replaceFragment(gallery, true);
					}
					break;
				}
				// Code 8 builds a DATA LIKE ? selection from the item's album field plus a
				// trailing %, so every entry whose path starts with that value is listed. For
				// example, "/sdcard/Music" becomes the argument "/sdcard/Music%".
				case 8:
				{
					if (msg.obj != null) {
						ContentItem mItems = (ContentItem)msg.obj;
						String lastPath = mItems.getAlbum();
						String selection = MediaStore.Audio.Media.DATA + " like ?";
						String[] selectionArgs = {lastPath + "%"};

						BrowserLocalFolderAllSong _BrowserLocalFolderAllSong = new BrowserLocalFolderAllSong();				
						Bundle argument = new Bundle();	
						argument.putString("titlename", mItems.getTitle());
						argument.putString("where",selection);
						argument.putStringArray("whereArgs", selectionArgs);
						_BrowserLocalFolderAllSong.setArguments(argument);
						((BaseContainerFragment)getParentFragment()).replaceFragment(_BrowserLocalFolderAllSong, true);
					}
					break;
				}
				// Code 9 builds the same prefix selection on the audio DATA column but opens the
				// _V list fragment instead.
				case 9:
				{
					if (msg.obj != null) {
						ContentItem mItems = (ContentItem)msg.obj;
						String lastPath = mItems.getAlbum();
						String selection = MediaStore.Audio.Media.DATA + " like ?";
						String[] selectionArgs = {lastPath + "%"};

						BrowserLocalFolderAllSong_V _BrowserLocalFolderAllSong = new BrowserLocalFolderAllSong_V();				
						Bundle argument = new Bundle();	
						argument.putString("titlename", mItems.getTitle());
						argument.putString("where",selection);
						argument.putStringArray("whereArgs", selectionArgs);
						_BrowserLocalFolderAllSong.setArguments(argument);
						((BaseContainerFragment)getParentFragment()).replaceFragment(_BrowserLocalFolderAllSong, true);
					}
					break;
				}
				default :
					break;
				}
			}	
		};

		return mViewGroup;
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		public SectionsPagerAdapter(FragmentManager fm) {
    		super(fm);
    	}

    	/**
    	 * Both destroyItem overrides are empty, so a page fragment is never detached when the
    	 * pager would otherwise release it.
    	 */
    	@Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {}

		@Override
		public void destroyItem(View container, int position, Object object)
		{
		}

        /**
         * Each call creates a new BrowserLocalFolder and overwrites the matching field. Every page
         * gets the same three navigation values, but a different list code: 8 for audio, 9 for
         * video and 7 for images, matching the handler's cases.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;  
            if (position == 0) {
            	viewAudio = new BrowserLocalFolder();
            	Bundle args = new Bundle();
            	args.putString("titlename", strNaviTitle);
    			args.putString("serverid", strId);
    			args.putString("servername", strServerName);
            	viewAudio.bundleArguments(args);
        		viewAudio.showList(mContext.getContentResolver(), 8);
    			fragment = viewAudio;
            } else if (position == 1) {
            	viewVideo = new BrowserLocalFolder();
            	Bundle args = new Bundle();
            	args.putString("titlename", strNaviTitle);
    			args.putString("serverid", strId);
    			args.putString("servername", strServerName);
            	viewVideo.bundleArguments(args);
        		viewVideo.showList(mContext.getContentResolver(), 9);
            	fragment = viewVideo;
    		} else if (position == 2) {
    			viewImage = new BrowserLocalFolder();
            	Bundle args = new Bundle();
            	args.putString("titlename", strNaviTitle);
    			args.putString("serverid", strId);
    			args.putString("servername", strServerName);
            	viewImage.bundleArguments(args);
            	viewImage.showList(mContext.getContentResolver(), 7);
            	fragment = viewImage;
    		}
            
            return fragment;
        }
        
        /**
         * Returning POSITION_NONE makes the pager treat every page as changed whenever the adapter
         * is notified.
         */
        @Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
  
        @Override
        public int getCount() {
            return 3;
        }

        /**
         * Any position outside 0 to 2 gets an empty title.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getString(R.string.Music);
            } else if (position == 1) {
            	return getString(R.string.Video);
            } else if (position == 2){
            	return getString(R.string.Photo);
            }
            return "";
        }
    }
    
    /**
     * The back button posts BACK_FRAGMENTVIEW to MainActivity's handler, but only while this
     * fragment is attached to an activity.
     */
    private View.OnClickListener onNaviLeftClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(getActivity() != null)
				MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);	
		}
	};
   
}
