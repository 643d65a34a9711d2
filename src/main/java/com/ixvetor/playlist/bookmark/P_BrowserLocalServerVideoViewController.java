/*
 * Shows a "my videos" screen as a two-tab ViewPager, with an all-videos page and a folder page,
 * under a navigation bar with back, sort and list-add buttons. The pager's adapter creates the
 * pages as child fragments and keeps a reference to each in a field. The sort and list-add buttons
 * call into the all-videos page through getVideoAll. Two static handlers are rebuilt on every
 * onCreateView: mMainHandler swaps this screen in the parent container for a gallery or folder
 * listing, and mUIHandler changes the state of the right navigation buttons. The sort dialog
 * stores the picked mode in nSortMode and reloads only the all-videos page.
 */
package com.ixvetor.playlist.bookmark;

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
import com.ixvetor.browser.SortAdapter;
import com.ixvetor.fragment.BaseContainer2Fragment;
import com.ixvetor.playlist.PlaylistSort;

import java.util.ArrayList;

public class P_BrowserLocalServerVideoViewController extends Fragment {
    private static final String TAG = P_BrowserLocalServerVideoViewController.class.getSimpleName();

    public MainActivity actMain = null;
    public Context mContext = null;

    private Button mBtnNaviLeft, mBtnNaviRight1, mBtnNaviRight2 = null;
    private TextView mTxtNaviTitle = null;
    private ViewGroup mViewGroup = null;

    // 액션바 대신 슬라이딩 기능을 담당하는 화면 클래스 선언
    private ViewPager viewPager = null;
    private PagerSlidingTabStrip pagerTabStrip = null;
    /**
     * Built in onCreateView with the child fragment manager, so the pages and the tag lookup in
     * getVideoAll use the same manager.
     */
    SectionsPagerAdapter mSectionsPagerAdapter;

    int colWidth = 0;

    /**
     * Set only when the adapter's getItem runs. After a restore it can stay null until getVideoAll
     * finds page 0 by tag.
     */
    public P_BrowserLocalServerAllVideo viewVideoAll = null;
    /**
     * Has no tag lookup like getVideoAll, so it is non-null only after getItem has built page 1 in
     * this instance.
     */
    public P_BrowserLocalFolder viewVideoFolder = null;

    int MAX_PAGE = 3;

    /**
     * Reset to 11 on every onCreateView. It changes only to the getSortOption of a row picked in
     * the sort dialog, and is handed to SortAdapter each time the dialog opens.
     */
    private int nSortMode = 0;
    String strNaviTitle = "";
    String strId = "";
    String strServerName = "";

    /**
     * These are static, so code without a reference to this fragment can post to them. Each
     * onCreateView replaces both, so messages reach the most recently created view. They are built
     * with the no-looper Handler constructor on the thread running onCreateView.
     */
    public static Handler mMainHandler = null;
    public static Handler mUIHandler = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments the three strings keep their empty initial values. Bundle.getString
        // returns null for a missing key. The values reach only the folder page.
        Bundle bundle = getArguments();
        if (bundle != null) {
            strNaviTitle = bundle.getString("titlename");
            strId = bundle.getString("serverid");
            strServerName = bundle.getString("servername");
        }
        // Must be set before the adapter is attached on the following lines, because getItem for
        // page 1 reads mContext's content resolver.
        mContext = getContext();

        // 기본 정렬: 추가한 날짜 오름차순
        nSortMode = 11;

        // attachToRoot is false because the fragment framework attaches the returned view itself.
        mViewGroup = (ViewGroup) inflater.inflate(R.layout.playlist_viewpager, container, false);

        mBtnNaviLeft = (Button) mViewGroup.findViewById(R.id.btn_left_navibar);
        mBtnNaviRight1 = (Button) mViewGroup.findViewById(R.id.btn_right1_navibar);
        mBtnNaviRight2 = (Button) mViewGroup.findViewById(R.id.btn_right2_navibar);
        mTxtNaviTitle = (TextView) mViewGroup.findViewById(R.id.txt_center_navibar);

        viewPager = (ViewPager) mViewGroup.findViewById(R.id.pager);
        pagerTabStrip = (PagerSlidingTabStrip) mViewGroup.findViewById(R.id.pager_tab_strip);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(mSectionsPagerAdapter);

        // 페이지 간 간격을 설정합니다.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);

        // 현재 화면의 양쪽으로 몇 페이지까지 미리 로딩할 것인지 설정합니다.
        viewPager.setOffscreenPageLimit(2);

        // PagerTab(ViewPager+TabStrip)을 사용할 수 있도록 ViewPager를 연결합니다.
        pagerTabStrip.setViewPager(viewPager);
        pagerTabStrip.setIndicatorColor(Color.rgb(17, 141, 250));

        // 네비게이션 바 설정
        mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
        mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_listadd);
        // The title is always this string resource; strNaviTitle from the arguments is not shown
        // here.
        mTxtNaviTitle.setText(R.string.my_videos);
        mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);
        mBtnNaviRight1.setVisibility(View.VISIBLE);
        mBtnNaviRight2.setVisibility(View.VISIBLE);

        mBtnNaviRight1.setBackgroundResource(R.drawable.selector_topnavi_btn_sort);
        mBtnNaviRight1.setText(R.string.sort);
        mBtnNaviRight1.setOnClickListener(onSortClickListener);

        mBtnNaviLeft.setOnClickListener(onNaviLeftClickListener);
        mBtnNaviRight2.setOnClickListener(onRightClickListener);
        mBtnNaviLeft.setOnClickListener(onNaviLeftClickListener);

        // Each case ignores a null msg.obj and otherwise casts it to ContentItem. The new fragment
        // replaces this one through the parent, so the parent must be a BaseContainer2Fragment or
        // the cast fails.
        mMainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // All folder 로 이동
                    case 7: {
                        if (msg.obj != null) {
                            ContentItem mItems = (ContentItem) msg.obj;

                            P_BrowserLocalServerGalleryAll galleryAll = new P_BrowserLocalServerGalleryAll();

                            Bundle args = new Bundle();
                            // The item title goes in as both the display title and the where
                            // value.
                            args.putString("titlename", mItems.getTitle());
                            args.putString("where", mItems.getTitle());
                            galleryAll.setArguments(args);

                            BaseContainer2Fragment container = (BaseContainer2Fragment)getParentFragment();
                            container.replaceFragment(galleryAll,true);
                        }
                        break;
                    }

                    // 해당 폴더의 곡 목록 보기
                    case 8: {
                        if (msg.obj != null) {
                            ContentItem mItems = (ContentItem) msg.obj;
                            // Matches rows whose _data starts with the item id: an id of "/a/b"
                            // becomes the argument "/a/b%", and LIKE treats the trailing % as any
                            // suffix.
                            String where = "_data like ?";
                            String[] whereArgs = {mItems.getId() + "%"};

                            P_BrowserLocalFolderAllSong newBrowserLocalFolder= new P_BrowserLocalFolderAllSong();
                            Bundle args = new Bundle();
                            args.putString("titlename", mItems.getTitle());
                            args.putString("where", where);
                            args.putStringArray("whereArgs", whereArgs);
                            newBrowserLocalFolder.setArguments(args);

                            BaseContainer2Fragment container = (BaseContainer2Fragment) getParentFragment();
                            container.replaceFragment(newBrowserLocalFolder, true);
                        }
                        break;
                    }
                    // 해당 폴더의 영상 목록 보기
                    case 9: {

                        if (msg.obj != null) {
                            ContentItem mItems = (ContentItem) msg.obj;
                            String where = "_data like ?";
                            // Same prefix filter as case 8; only the target fragment class
                            // differs.
                            String[] whereArgs = { mItems.getId() + "%" };

                            P_BrowserLocalFolderAllSong_V newBrowserLocalFolder= new P_BrowserLocalFolderAllSong_V();
                            Bundle args = new Bundle();
                            args.putString("titlename", mItems.getTitle());
                            args.putString("where", where);
                            args.putStringArray("whereArgs", whereArgs);
                            newBrowserLocalFolder.setArguments(args);

                            BaseContainer2Fragment container = (BaseContainer2Fragment) getParentFragment();
                            container.replaceFragment(newBrowserLocalFolder, true);
                        }
                        break;
                    }
                    default:break;
                }
            }
        };

        // Messages with any other what value fall through the switch and are ignored.
        mUIHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 목록 추가 버튼 선택 상태 변경
                    case 24576: {

                        // Any nonzero arg1 selects the list-add button, so 1 and -1 both select
                        // it, and only 0 clears it.
                        mBtnNaviRight2.setSelected((msg.arg1 == 0) ? false : true);
                        break;
                    }
                    // 네비게이션 우측 버튼 표시
                    case 24577: {
                        // Both right buttons are always shown or hidden together.
                        mBtnNaviRight2.setVisibility(View.VISIBLE);
                        mBtnNaviRight1.setVisibility(View.VISIBLE);
                        break;
                    }
                    // 네비게이션 우측 버튼 숨김
                    case 24578: {
                        mBtnNaviRight2.setVisibility(View.GONE);
                        mBtnNaviRight1.setVisibility(View.GONE);
                        break;
                    }
                }
            }
        };

        return mViewGroup;
    }
    // 뷰페이저를 통해 표시되는 각 페이지를 구성하는 어댑터 클래스
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as changed when notifyDataSetChanged runs. Since
            // destroyItem does nothing, the existing fragments stay in the manager and are found
            // again by tag.
            return POSITION_NONE;
        }


        // 각 페이지에 표시할 프래그먼트를 리턴
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            if (position == 0) {
                // This field is set here when the pager asks for page 0, or looked up by tag after
                // a restore. The sort and list-add buttons call into it. With two pages and an offscreen limit of 2, both
                // pages are created when the pager is laid out.
                viewVideoAll = new P_BrowserLocalServerAllVideo();
                fragment = viewVideoAll;
            }
            else if (position == 1) {
                // The folder page gets the three argument strings and loads its list with mode 9
                // right when it is created, before the pager adds it.
                viewVideoFolder = new P_BrowserLocalFolder();
                Bundle args = new Bundle();

                args.putString("titlename", strNaviTitle);
                args.putString("serverid", strId);
                args.putString("servername", strServerName);
                viewVideoFolder.bundleArguments(args);
                viewVideoFolder.showList(mContext.getContentResolver(), 9);
                fragment = viewVideoFolder;
            }
            // Positions other than 0 and 1 yield null, but getCount limits the pager to those two.
            return fragment;
        }


        // 각 페이지의 타이틀 문자열을 리턴
        public CharSequence getPageTitle(int position) {
            // Any position past 1 gets an empty title.
            return (position == 0) ? getString(R.string.AllVideo) :
                   (position == 1) ? getString(R.string.Folder) : "";
        }


        // 페이지의 갯수를 리턴
        @Override
        public int getCount() {
            // A fixed page count.
            return 2;
        }

        // 페이지를 제거하지 않고 유지합니다.
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        /**
         * The View overload is the older PagerAdapter signature. It is emptied as well, so neither
         * path detaches a page.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {

        }
    }


    // Top Navigation Bar 의 [LEFT] 버튼 터치 이벤트 처리 리스너
    private View.OnClickListener onNaviLeftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When the fragment is detached, getActivity is null and the tap does nothing.
            // Otherwise the back request goes to MainActivity's static handler.
            if (getActivity() != null) MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);

        }
    };

    /**
     * Falls back to the tag FragmentPagerAdapter gave page 0, built from the pager's view id and
     * item id 0. The result can still be null if page 0 was never added, and callers use it
     * without a check.
     */
    private P_BrowserLocalServerAllVideo getVideoAll() {
        if (viewVideoAll == null) {
            viewVideoAll = (P_BrowserLocalServerAllVideo) getChildFragmentManager()
                    .findFragmentByTag("android:switcher:" + viewPager.getId() + ":0");
        }
        return viewVideoAll;
    }

    // Top Navigation Bar 의 [RIGHT2] 버튼 터치 이벤트 처리 리스너
    private View.OnClickListener onRightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The list-add button's behaviour lives entirely in the all-videos page.
            getVideoAll().onRightClickListener();

        }
    };

    // Top Navigation Bar 의 [RIGHT] 버튼 터치 이벤트 처리 리스너 -> Sort option 이 발동된다.
    private View.OnClickListener onSortClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (getActivity() != null) {
                ArrayList<PlaylistSort> arrSortOption = new ArrayList<PlaylistSort>();

                // Rows are handled by getType when tapped. 43520 is the header row and 43690 the
                // cancel row, and every other type counts as a sort choice. Both non-choice rows
                // carry -1 as their last argument.
                PlaylistSort sort1 = new PlaylistSort(43520, 0, getString(R.string.sort), -1);
                arrSortOption.add(sort1);

                PlaylistSort sort1_1 = new PlaylistSort(43537, -1, String.format("%s (%s)", getString(R.string.date_added), getString(R.string.Ascending)), 11);
                arrSortOption.add(sort1_1);

                PlaylistSort sort1_2 = new PlaylistSort(43537, -1, String.format("%s (%s)", getString(R.string.date_added), getString(R.string.Descending)), 12);
                arrSortOption.add(sort1_2);

                PlaylistSort sort2_4 = new PlaylistSort(43536, -1, getString(R.string.title1), 5);
                arrSortOption.add(sort2_4);

                PlaylistSort menuCanel = new PlaylistSort(43690, -1, getString(R.string.cancel), -1);
                arrSortOption.add(menuCanel);

                AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
                final AlertDialog AD = ADB.create();

                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View customView = inflater.inflate(R.layout.alert_tidal_sort_list, null);

                // Sort 옵션을 표시할 UI
                ListView lvSort = (ListView) customView.findViewById(R.id.lv_tidal_right);

                // The adapter receives the current nSortMode along with the rows.
                SortAdapter sortAdapter = new SortAdapter(mContext, arrSortOption, nSortMode);
                lvSort.setAdapter(sortAdapter);
                lvSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        // Position maps straight into arrSortOption because the adapter was built
                        // from the same list in the same order.
                        PlaylistSort sortItem = arrSortOption.get(position);

                        switch (sortItem.getType()) {
                            // 제목 항목
                            case 43520:
                                // Tapping the header does nothing and leaves the dialog open.
                                break;
                            // 취소
                            case 43690:
                                AD.dismiss();
                                break;
                            // 정렬 옵션 선택
                            default: {
                                nSortMode = sortItem.getSortOption();
                                // Only the all-videos page is reloaded; the folder page keeps its
                                // order.
                                getVideoAll().showList(nSortMode);
                                AD.dismiss();
                                break;
                            }
                        }
                    }
                });

                // 밖에 터치해도 Sort 창이 사라지는 것을 방지 합니다.
                AD.show();
                // AlertDialog installs its own layout when it is first shown, so the custom view
                // is set after show() to replace it.
                AD.setContentView(customView);
                // setCancelable(false) also blocks the back key, so the dialog closes only through
                // the cancel row or a sort choice.
                AD.setCancelable(false);
                AD.setCanceledOnTouchOutside(false);
            }
        }
    };

}
