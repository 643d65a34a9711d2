/*
 * Builds a screen whose ViewPager has three tabs, Music, Video and Photo, and each tab is a
 * P_BrowserLocalFolder page. onCreateView reads the server arguments, inflates the layout,
 * attaches SectionsPagerAdapter and the tab strip, and installs a static Handler. That handler
 * takes messages 7, 8 and 9 carrying a ContentItem. For each, it builds a detail fragment with
 * query arguments and asks the parent BaseContainer2Fragment to swap it in. The adapter's pages
 * get the same codes, 8, 9 and 7, through showList.
 */
package com.ixvetor.playlist.bookmark;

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
import com.ixvetor.fragment.BaseContainer2Fragment;

/**
 * Must be hosted inside a BaseContainer2Fragment, because the handler casts getParentFragment() to
 * that type and a different parent throws ClassCastException.
 */
public class P_BrowserLocalServerFolderViewController extends Fragment {
	private static final String TAG = "P_BrowserLocalServerFolderViewController";

	/**
	 * Static and replaced on every onCreateView, so senders always reach the most recently created
	 * view. It is null until the first onCreateView runs.
	 */
	public static Handler mMainHandler = null;
	public MainActivity actMain = null;
	public Context mContext = null;

    private Button mBtnNaviLeft, mBtnNaviRight1, mBtnNaviRight2;
    private TextView mTxtNaviTitle;
    private ViewGroup mViewGroup = null;

    SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager viewPager = null;
    private PagerSlidingTabStrip pagerTabStrip = null;

    int colWidth = 0;

    /**
     * Overwritten each time the adapter creates the page at the matching position.
     */
    public P_BrowserLocalFolder viewAudio = null;
    public P_BrowserLocalFolder viewVideo = null;
    public P_BrowserLocalFolder viewImage = null;

    int MAX_PAGE = 3;

    String strNaviTitle = "";
    String strId = "";
    String strServerName = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        // These fields must be filled before the adapter exists, because getItem copies them into
        // every page. Without arguments they stay empty strings.
        Bundle b = getArguments();
        if( b!=null ){
            strNaviTitle = b.getString("titlename");
            strId = b.getString("serverid");
            strServerName = b.getString("servername");
        }

        // getItem calls mContext.getContentResolver(), so this has to be set before the adapter
        // can create pages.
        mContext = this.getContext();

        mViewGroup = (ViewGroup)inflater.inflate(R.layout.playlist_viewpager, container, false);

        mBtnNaviLeft = (Button)mViewGroup.findViewById(R.id.btn_left_navibar);
        mBtnNaviRight1 = (Button)mViewGroup.findViewById(R.id.btn_right1_navibar);
        mBtnNaviRight2 = (Button)mViewGroup.findViewById(R.id.btn_right2_navibar);
        mTxtNaviTitle = (TextView)mViewGroup.findViewById(R.id.txt_center_navibar);

        viewPager = (ViewPager)mViewGroup.findViewById(R.id.pager);
        pagerTabStrip = (PagerSlidingTabStrip)mViewGroup.findViewById(R.id.pager_tab_strip);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

        viewPager.setAdapter(mSectionsPagerAdapter);
        // Converts 4 dp to pixels and truncates, so a density of 2.0 gives an 8 px gap between
        // pages.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        // With only three pages, a limit of 3 keeps every tab's fragment created while the user
        // swipes.
        viewPager.setOffscreenPageLimit(3);
        pagerTabStrip.setViewPager(viewPager);
        pagerTabStrip.setIndicatorColor(Color.rgb(17,141,250));

        mBtnNaviRight1.setVisibility(View.GONE);
        // The bar shows a fixed string here; strNaviTitle is only forwarded to the pages.
        mTxtNaviTitle.setText(R.string.my_folder);
        mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);
        mBtnNaviLeft.setVisibility(View.VISIBLE);
        mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
        mBtnNaviRight2.setVisibility(View.GONE);
        mBtnNaviLeft.setOnClickListener(onNaviLeftClickListener);

        // The no-argument Handler binds to the Looper of the calling thread, which is the UI
        // thread in onCreateView. That lets handleMessage replace fragments directly.
        mMainHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what){
                    case 7://local photo
                        // A message without a ContentItem is ignored, so no fragment is pushed.
                        if(msg.obj != null)
                        {
                            ContentItem mItems = (ContentItem)msg.obj;
                            P_BrowserLocalServerGalleryAll actMain = new P_BrowserLocalServerGalleryAll();
                            Bundle args = new Bundle();
                            args.putString("titlename", mItems.getTitle());
                            args.putString("where", mItems.getTitle());
                            actMain.setArguments(args);
                            ((BaseContainer2Fragment)getParentFragment()).replaceFragment(actMain, true);
                        }
                        break;
                    case 8://local audio
                        if(msg.obj != null)
                        {

                            ContentItem mItems = (ContentItem)msg.obj;
                            // The selection is a SQL LIKE with one placeholder, filled from
                            // whereArgs.
                            String where = MediaStore.Audio.Media.DATA + " like ?";
                            // The trailing % turns the item id into a prefix match. An id of "abc"
                            // becomes "abc%", which matches every DATA value starting with "abc".
                            String[] whereArgs = new String[]{mItems.getId()+"%"};
                            P_BrowserLocalFolderAllSong newBrowserLocalFolder = new P_BrowserLocalFolderAllSong();

                            Bundle bundle = new Bundle();
                            bundle.putString("titlename", mItems.getTitle());
                            bundle.putString("where", where);
                            bundle.putStringArray("whereArgs", whereArgs);
                            newBrowserLocalFolder.setArguments(bundle);
                            ((BaseContainer2Fragment)getParentFragment()).replaceFragment(newBrowserLocalFolder, true);
                        }
                        break;
                    case 9://local video
                        if(msg.obj != null)
                        {

                            ContentItem mItems = (ContentItem)msg.obj;
                            String where = MediaStore.Audio.Media.DATA + " like ?";
                            String[] whereArgs = new String[]{mItems.getId()+"%"};
                            P_BrowserLocalFolderAllSong_V newBrowserLocalFolder = new P_BrowserLocalFolderAllSong_V();
                            Bundle bundle = new Bundle();
                            bundle.putString("titlename", mItems.getTitle());
                            bundle.putString("where", where);
                            bundle.putStringArray("whereArgs", whereArgs);
                            newBrowserLocalFolder.setArguments(bundle);
                            ((BaseContainer2Fragment)getParentFragment()).replaceFragment(newBrowserLocalFolder, true);
                        }
                        break;
                }
            }
        };

        return mViewGroup;
    }

    /**
     * Going back is delegated to MainActivity's static handler instead of popping this fragment's
     * own stack.
     */
    private View.OnClickListener onNaviLeftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Skips the message when the fragment is detached, so a late click sends nothing.
            if(getActivity() != null){
                MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
            }
        }
    };

    /**
     * Inner class, so it reads the outer fragment's argument fields and mContext and writes the
     * viewAudio, viewVideo and viewImage fields.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }



        @Override
        public Fragment getItem(int position) {
            // Stays null for any position outside 0 to 2.
            Fragment fragment = null;

            if( position == 0 ){
                viewAudio = new P_BrowserLocalFolder();
                Bundle b = new Bundle();
                b.putString("titlename", strNaviTitle);
                b.putString("serverid", strId);
                b.putString("servername", strServerName);
                viewAudio.bundleArguments(b);
                // Code 8 for the audio page matches case 8 in mMainHandler; the video page gets 9
                // and the image page gets 7, matching their cases.
                viewAudio.showList(mContext.getContentResolver(), 8);
                fragment  = viewAudio;
            }else if( position == 1 ){
                viewVideo = new P_BrowserLocalFolder();
                Bundle b = new Bundle();
                b.putString("titlename", strNaviTitle);
                b.putString("serverid", strId);
                b.putString("servername", strServerName);
                viewVideo.bundleArguments(b);
                viewVideo.showList(mContext.getContentResolver(), 9);
                fragment  = viewVideo;
            }else if( position == 2 ){
                viewImage = new P_BrowserLocalFolder();
                Bundle b = new Bundle();
                b.putString("titlename", strNaviTitle);
                b.putString("serverid", strId);
                b.putString("servername", strServerName);
                viewImage.bundleArguments(b);
                viewImage.showList(mContext.getContentResolver(), 7);
                fragment  = viewImage;
            }

            return fragment;
        }
        /**
         * POSITION_NONE marks every page as changed, so notifyDataSetChanged makes the pager drop
         * and re-request all items.
         */
        @Override
        public int getItemPosition(Object object){
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }

        /**
         * A position outside 0 to 2 gets an empty title.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            String strTitle = "";

            if( position == 0 ){
                strTitle = getString(R.string.Music);
            }else if( position == 1 ){
                strTitle = getString(R.string.Video);
            }else if( position == 2 ){
                strTitle = getString(R.string.Photo);
            }

            return strTitle;
        }

        // Pages are kept alive; nothing is destroyed.
        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
        }

        /**
         * This older View-based overload is also emptied, so neither form of destroyItem detaches
         * a page.
         */
        @Override
        public void destroyItem(View pager, int position, Object view) {
        }
    }
}
