/*
 * Shows a two-tab pager, with an all-videos page and a folder page, under a navigation bar whose
 * back, sort and add buttons send work to the main activity or to the all-videos page.
 * onCreateView reads the title, server id and server name from the arguments. It then builds the
 * pager and tab strip, wires the buttons and installs two static handlers. mMainHandler takes a
 * ContentItem in msg.obj and swaps a detail fragment into the parent BaseContainerFragment, while
 * mUIHandler toggles the selection and visibility of the right-hand buttons. The sort dialog
 * stores the picked mode in nSortMode and makes the all-videos page reload with it.
 */
package com.ixvetor.browser;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.torvovan.ContentItem;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.fragment.BaseContainerFragment;
import com.ixvetor.playlist.PlaylistSort;

import java.util.ArrayList;

public class BrowserLocalServerVideoViewController extends Fragment {

    private static final String TAG = "P_BrowserLocalServerVideoViewController";

    public MainActivity actMain = null;

    public Context mContext = null;

    private ViewGroup mViewGroup = null;

    private Button mBtnNaviRight2 = null;
    private Button mBtnNaviLeft;
    private Button mBtnNaviRight1;
    private TextView mTxtNaviTitle = null;

    private ViewPager viewPager = null;
    private PagerSlidingTabStrip pagerTabStrip = null;

    int colWidth = 0;

    public BrowserLocalServerAllVideo viewVideoAll = null;
    public BrowserLocalFolder viewVideoFolder = null;

    /**
     * Both handlers are static and reassigned on every onCreateView, so messages always reach the
     * instance whose view was created most recently.
     */
    public static Handler mMainHandler = null;
    public static Handler mUIHandler = null;

    SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * Minus one gives an offscreen limit of 2, which covers both pages, so neither is torn down
     * while the other is shown.
     */
    int MAX_PAGE = 3;

    /**
     * Reset to 11 in onCreateView, passed to SortAdapter when the dialog opens and overwritten by
     * the chosen sort row.
     */
    private int nSortMode = 0;


    /**
     * These keep "" unless the arguments supply them; a missing key in a non-null Bundle leaves
     * null instead.
     */
    String strNaviTitle = "";
    String strId = "";
    String strServerName = "";


    /**
     * Has exactly two pages; getItem stores each new page in viewVideoAll or viewVideoFolder so
     * the outer listeners can reach it.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Both destroyItem overloads do nothing, so a page is never detached from the child
         * fragment manager once it has been added.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {

        }

        /**
         * Position 0 gives the all-videos page and 1 the folder page; any other position returns
         * null, which getCount of 2 keeps from being asked for.
         */
        @Override
        public Fragment getItem(int position) {

            Fragment fragment = null;

            if (position == 0) {
                viewVideoAll = new BrowserLocalServerAllVideo();
                fragment = viewVideoAll;

            } else if (position == 1) {
                viewVideoFolder = new BrowserLocalFolder();
                Bundle args = new Bundle();
                args.putString("titlename", strNaviTitle);
                args.putString("serverid", strId);
                args.putString("servername", strServerName);
                // The folder page gets its values through bundleArguments rather than
                // setArguments, then loads its list right away with mode 9.
                viewVideoFolder.bundleArguments(args);
                // mContext must already be set here, which is why onCreateView assigns it before
                // setting the adapter.
                viewVideoFolder.showList(mContext.getContentResolver(), 9);
                fragment = viewVideoFolder;
            }

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            if (position == 0)
                return getString(R.string.AllVideo);
            else if (position == 1)
                return getString(R.string.Folder);

            return "";
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every existing page as gone on
            // notifyDataSetChanged, so pages are rebuilt rather than kept.
            return POSITION_NONE;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle args = getArguments();
        // With no arguments the three strings stay at their initial "".
        if (args != null){
            strNaviTitle = args.getString("titlename");
            strId = args.getString("serverid");
            strServerName = args.getString("servername");
        }

        mContext = this.getContext();

        // 11 is the value of the date-added ascending row in the sort dialog, so that row is the
        // one shown as current at first.
        nSortMode = 11;

        mViewGroup = (ViewGroup) inflater.inflate(R.layout.playlist_viewpager, container, false);

        mBtnNaviLeft    = (Button) mViewGroup.findViewById(R.id.btn_left_navibar);
        mBtnNaviRight1  = (Button) mViewGroup.findViewById(R.id.btn_right1_navibar);
        mBtnNaviRight2  = (Button) mViewGroup.findViewById(R.id.btn_right2_navibar);
        mTxtNaviTitle   = (TextView) mViewGroup.findViewById(R.id.txt_center_navibar);

        viewPager = (ViewPager) mViewGroup.findViewById(R.id.pager);
        pagerTabStrip = (PagerSlidingTabStrip) mViewGroup.findViewById(R.id.pager_tab_strip);

        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

        viewPager.setAdapter(mSectionsPagerAdapter);

        // Converts 3 dp to pixels; at a density of 2.0 this is 6 px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        viewPager.setOffscreenPageLimit(MAX_PAGE-1);

        // tab strip
        pagerTabStrip.setViewPager(viewPager);
        pagerTabStrip.setIndicatorColor(Color.rgb(17, 141, 250));

        // Navibar Init
        mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
        mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_listadd);
        mTxtNaviTitle.setText(R.string.my_videos);
        mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);

        mBtnNaviRight1.setVisibility(View.VISIBLE);
        mBtnNaviRight2.setVisibility(View.VISIBLE);

        //sort
        mBtnNaviRight1.setBackgroundResource(R.drawable.selector_topnavi_btn_sort);
        mBtnNaviRight1.setText(R.string.sort);
        mBtnNaviRight1.setOnClickListener(onSortClickListener);

        mBtnNaviLeft.setOnClickListener(onNaviLeftClickListener);
        mBtnNaviRight2.setOnClickListener(onRightClickListener);

        mBtnNaviLeft.setOnClickListener(onNaviLeftClickListener);

        // Created without a Looper, so it runs on the thread that calls onCreateView, normally the
        // main thread. A message whose obj is null is ignored.
        mMainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case 7:
                        if (msg.obj != null) {
                            ContentItem mItems = (ContentItem) msg.obj;

                            // Case 7 passes the item's title both as the display title and as the
                            // "where" value.
                            BrowserLocalServerGalleryAll newBrowserLocalServerGalleryAll = new BrowserLocalServerGalleryAll();
                            Bundle args = new Bundle();
                            args.putString("titlename", mItems.getTitle());
                            args.putString("where", mItems.getTitle());
                            newBrowserLocalServerGalleryAll.setArguments(args);

                            // The parent must be a BaseContainerFragment, or this cast throws;
                            // true is passed on to replaceFragment.
                            BaseContainerFragment fm = (BaseContainerFragment) getParentFragment();
                            fm.replaceFragment(newBrowserLocalServerGalleryAll, true);
                        }

                        break;

                    case 9:
                        if (msg.obj != null) {
                            ContentItem mItems = (ContentItem) msg.obj;

                            // The LIKE argument is the item id followed by %, so for an id "abc"
                            // it matches every _data value that begins with "abc".
                            String strWhere = "_data like ?";
                            String[] strWhereArgs = {mItems.getId() + "%"};

                            // Case 9 opens BrowserLocalFolderAllSong_V and case 8 opens
                            // BrowserLocalFolderAllSong; both get the same title and query
                            // arguments.
                            BrowserLocalFolderAllSong_V newBrowserLocalFolder = new BrowserLocalFolderAllSong_V();
                            Bundle args = new Bundle();
                            args.putString("titlename", mItems.getTitle());
                            args.putString("where", strWhere);
                            args.putStringArray("whereArgs", strWhereArgs);
                            newBrowserLocalFolder.setArguments(args);

                            BaseContainerFragment fm = (BaseContainerFragment) getParentFragment();
                            fm.replaceFragment(newBrowserLocalFolder, true);

                        }

                        break;

                    case 8:
                        if (msg.obj != null) {
                            ContentItem mItems = (ContentItem) msg.obj;

                            String strWhere = "_data like ?";
                            String[] strWhereArgs = {mItems.getId() + "%"};

                            BrowserLocalFolderAllSong newBrowserLocalFolder = new BrowserLocalFolderAllSong();
                            Bundle args = new Bundle();
                            args.putString("titlename", mItems.getTitle());
                            args.putString("where", strWhere);
                            args.putStringArray("whereArgs", strWhereArgs);
                            newBrowserLocalFolder.setArguments(args);

                            BaseContainerFragment fm = (BaseContainerFragment) getParentFragment();
                            fm.replaceFragment(newBrowserLocalFolder, true);
                        }

                        break;


                        default:
                            break;
                }
            }
        };

        // 24576 sets the add button's selected state from arg1 (zero clears it, anything else sets
        // it), 24577 shows both right buttons and 24578 hides them.
        mUIHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    case 24576:
                        if (msg.arg1 == 0) {
                           mBtnNaviRight2.setSelected(false);
                        } else {
                            mBtnNaviRight2.setSelected(true);
                        }
                        break;

                    case 24577:
                        mBtnNaviRight2.setVisibility(View.VISIBLE);
                        mBtnNaviRight1.setVisibility(View.VISIBLE);
                        break;

                    case 24578:
                        mBtnNaviRight2.setVisibility(View.GONE);
                        mBtnNaviRight1.setVisibility(View.GONE);
                        break;

                    default:
                        break;

                }
            }
        };

        return mViewGroup;
    }

    /**
     * Skips sending when the fragment is not attached; otherwise it asks the main activity to go
     * back one fragment view.
     */
    private View.OnClickListener onNaviLeftClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (getActivity() != null)
                MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);

        }
    };

    private BrowserLocalServerAllVideo getVideoAll() {
        // After a restore the adapter may reuse the page without getItem, so look it up.
        if (viewVideoAll == null) {
            // FragmentPagerAdapter opens a transaction in instantiateItem and commits it in
            // finishUpdate, so the lookup is bracketed by startUpdate and finishUpdate.
            // instantiateItem returns the fragment already added for position 0, or calls getItem
            // when there is none.
            mSectionsPagerAdapter.startUpdate(viewPager);
            viewVideoAll = (BrowserLocalServerAllVideo) mSectionsPagerAdapter.instantiateItem(viewPager, 0);
            mSectionsPagerAdapter.finishUpdate(viewPager);
        }
        return viewVideoAll;
    }

    private View.OnClickListener onRightClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Always goes to the all-videos page, whichever tab is showing.
            getVideoAll().onRightClickListener();
        }


    };

    private View.OnClickListener onSortClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (getActivity() != null) {

                // Rows are shown in list order: a header, three sort choices and a cancel row. The
                // type code tells the click handler how to treat a row, and the last constructor
                // argument is the sort mode a row applies, -1 for header and cancel.
                final ArrayList<PlaylistSort> arrSortOption = new ArrayList<PlaylistSort>();

                String strTitle = getString(R.string.sort);
                PlaylistSort topSort = new PlaylistSort(43520, 0, strTitle, -1);
                arrSortOption.add(topSort);

                String strAscending = String.format("%s (%s)", getString(R.string.date_added), getString(R.string.Ascending));
                // Date added ascending applies mode 11 and descending applies 12, both under type
                // 43537; the title row uses type 43536 with mode 5.
                PlaylistSort mySortAsc = new PlaylistSort(43537, -1, strAscending, 11);
                arrSortOption.add(mySortAsc);

                String strDescending = String.format("%s (%s)", getString(R.string.date_added), getString(R.string.Descending));
                PlaylistSort mySortDesc = new PlaylistSort(43537, -1, strDescending, 12);
                arrSortOption.add(mySortDesc);

                String strTitle1 = getString(R.string.title1);
                PlaylistSort mySort1 = new PlaylistSort(43536, -1, strTitle1, 5);
                arrSortOption.add(mySort1);

                String strCancel = getString(R.string.cancel);
                PlaylistSort myCancel = new PlaylistSort(43690, -1, strCancel, -1);
                arrSortOption.add(myCancel);

                AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
                final AlertDialog AD = ADB.create();

                View view = ((LayoutInflater) getActivity().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alert_tidal_sort_list, null);
                ListView lvSort = (ListView) view.findViewById(R.id.lv_tidal_right);

                // SortAdapter gets the current mode so it can mark the row that matches it.
                SortAdapter sortAdapter = new SortAdapter(mContext, arrSortOption, nSortMode);
                lvSort.setAdapter(sortAdapter);
                lvSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int nPos, long id) {
                        // Any type other than header or cancel counts as a sort choice. For
                        // example, tapping the title row sets nSortMode to 5, reloads the
                        // all-videos page with it and closes the dialog.
                        PlaylistSort sort = arrSortOption.get(nPos);
                        switch (sort.getType()) {
                            // header row
                            case 43520:
                                break;
                            // cancel row
                            case 43690:
                                AD.dismiss();
                                break;
                            default:
                                nSortMode = sort.getSortOption();
                                getVideoAll().showList(nSortMode);
                                AD.dismiss();
                                break;
                        }
                    }
                });
                AD.show();
                // The custom view is set after show(), once the dialog has built its own layout,
                // so this view replaces that layout.
                AD.setContentView(view);
                // With both flags off, back presses and outside touches leave the dialog open;
                // only the cancel row or a sort choice closes it.
                AD.setCancelable(false);
                AD.setCanceledOnTouchOutside(false);

            }
        }
    };
}
