/*
 * Builds a Discover screen that shows six browsing pages in a tabbed ViewPager, all driven by one
 * genre id. The id is read from VeltabexSession in onCreate and passed to each page as genre_id
 * when the adapter builds it. When the user picks a genre in the filter dialog, the id is saved
 * back to the session and pushed to every built page through loadRefresh. A static Handler created
 * in onCreateView lets other code open an album or playlist, which replaces this fragment inside
 * its BaseContainerFragment parent. The navigation bar wires a back button to an exit confirmation
 * dialog and a menu button to MainActivity's handler.
 */
package com.veltabex.discover;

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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.torvovan.DLog;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.fragment.BaseContainerFragment;
import com.veltabex.VeltabexFilter;
import com.veltabex.VeltabexItem;
import com.veltabex.VeltabexSession;
import com.veltabex.album.Veltabex_Album;
import com.veltabex.playlist.Veltabex_Playlist;

import java.util.ArrayList;

/**
 * Discover screen: a six-tab pager of Veltabex browsing pages that all share one genre filter, plus a
 * navigation bar, a genre picker dialog and a handler that opens albums or playlists.
 */
public class Veltabex_Menu_DiscoverViewController extends Fragment {
    private static final String TAG = "Veltabex_Menu_PurchasesViewController";

    private static final int NOTIFYDATASETCHANGED = 0xab00;
	private static final int NOTICE = 0xab02;
	public static final int REFRESH = 0xab04;
	
	/**
	 * Null until the first onCreateView runs, so a sender that posts before then gets a
	 * NullPointerException.
	 */
	public static Handler mMainHandler = null;
	
	private Button mBtnNaviLeft1; //back
    private Button mBtnNaviLeft2;
    private Button mBtnNaviRight1;
    private Button mBtnNaviRight2;
    private TextView mTxtNaviTitle;
    private ViewGroup mViewGroup = null;
    /**
     * Static, so one value is shared by every instance: onCreate sets it true and the handler sets
     * it false just before navigating to an album or playlist.
     */
    public static boolean bViewShowFirst = false;
    public Context mContext = null;
    
    private FrameLayout mProgressLoading = null;
    /**
     * When true, getProgress hides the loading overlay, and when false it shows it; onCreateView
     * sets it true before calling getProgress, so the overlay starts hidden.
     */
    private boolean bProgressDisable = false;
    
    private ViewPager viewPager = null;
    private PagerSlidingTabStrip	pagerTabStrip = null;
	
    SectionsPagerAdapter mSectionsPagerAdapter;
    
	/**
	 * Half of MainActivity.screenWidth with integer division: a 1080-pixel screen gives 540, and a
	 * 1081-pixel screen also gives 540.
	 */
	int colWidth = 0;
	
	/**
	 * Page count returned by getCount; getItem and getPageTitle handle only positions 0 to 5, so
	 * raising this without adding cases gives null pages and titles.
	 */
	int MAX_PAGE = 6;
	/**
	 * Genre id shared by all pages: loaded in onCreate, read by getItem when a page is built, and
	 * replaced when a genre row is picked in the filter dialog.
	 */
	String selectedFilterId = null;
	
	/**
	 * References to the built pages, set by getItem or instantiateItem; each stays null until the
	 * pager builds that position.
	 */
	Veltabex_NewRelease	new_release = null;
	Veltabex_Playlists		veltabex_playlists = null;
	Veltabex_StreamingCharts streaming_charts = null;
	Veltabex_DownloadCharts download_charts = null;
	Veltabex_SelectedByVeltabex selected_by_veltabex = null;
	Veltabex_SelectedByTheMedia selected_by_the_media = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here because onCreate runs after the fragment is attached; FilterAdapter later uses
		// it to get its inflater.
		mContext = getActivity();
		// Restores the last saved genre. With nothing saved, the default "0" is used, which is the
		// id of the ALL GENRES row, so that row shows as checked the first time the filter opens.
		selectedFilterId = VeltabexSession.getValue(mContext, "com.veltabex.discover.filter3", "0");
		
		bViewShowFirst = true;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mViewGroup = (ViewGroup) inflater.inflate(R.layout.layout_tidal_noviewpager, container,false);
		
		mBtnNaviLeft1 = (Button) mViewGroup.findViewById(R.id.btn_left1_navibar);
		mBtnNaviLeft2 = (Button) mViewGroup.findViewById(R.id.btn_left2_navibar);
		mBtnNaviRight1 = (Button) mViewGroup.findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 = (Button) mViewGroup.findViewById(R.id.btn_right2_navibar);
		mTxtNaviTitle = (TextView) mViewGroup.findViewById(R.id.txt_center_navibar);
		mProgressLoading = (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);
		
		viewPager = (ViewPager )mViewGroup.findViewById(R.id.pager);
		pagerTabStrip = (PagerSlidingTabStrip)mViewGroup.findViewById(R.id.pager_tab_strip);
		
		// The child fragment manager is used because the pages are nested in this fragment;
		// FragmentPagerAdapter looks for an existing page there by tag before it calls getItem.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(mSectionsPagerAdapter);
		
		// 8 dp converted to pixels for the current density, for example 16 px at a density of 2.0.
		int pageMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
		viewPager.setPageMargin(pageMargin);
		// A limit of 8 is at least MAX_PAGE - 1, so from any current page all six pages are built
		// and kept, which lets loadRefresh reach every page once the pager has laid out.
		viewPager.setOffscreenPageLimit(8);
		
		// Must follow setAdapter, since the strip reads its tab titles from the pager's adapter
		// through getPageTitle.
		pagerTabStrip.setViewPager(viewPager);
		pagerTabStrip.setIndicatorColor(Color.rgb(17, 141, 250));
		
		colWidth = MainActivity.screenWidth/2;
		
		// Needs the navigation views found above, or it throws NullPointerException.
		initSkinNavibar();
		bProgressDisable = true;
		getProgress();
		
		// The handler is static and replaced on every onCreateView, so senders always reach the
		// latest view. It is created on the UI thread, so handleMessage runs there. A what of 0
		// opens an album and 3 opens a playlist from the VeltabexItem in obj. A null obj or any other
		// what is ignored. The parent fragment must be a BaseContainerFragment, or the cast throws
		// ClassCastException.
		mMainHandler = new Handler() {
			public void handleMessage(Message msg) {
				
				switch (msg.what) {
				case 0: //album
					if(msg.obj != null){
						Veltabex_Menu_DiscoverViewController.bViewShowFirst = false;
						VeltabexItem objitem = (VeltabexItem)msg.obj;
						Veltabex_Album albums = new Veltabex_Album();
						
						Bundle args = new Bundle();
						// nVeltabexType matches the case value: 0 for albums here, 3 for playlists
						// below.
						args.putInt("nVeltabexType", 0);
						args.putString("app_id", "YOUR_VELTABEX_APP_ID");
						args.putString("album_id",objitem.getId());
						args.putString("strNaviTitle",objitem.getTitle());
						args.putBoolean("favorite", false);
						albums.setArguments(args);
						
						((BaseContainerFragment)getParentFragment()).replaceFragment(albums, true);
					}
					
					break;
				case 3: //playlist
					if(msg.obj != null){
						Veltabex_Menu_DiscoverViewController.bViewShowFirst = false;
						VeltabexItem objitem = (VeltabexItem)msg.obj;
						Veltabex_Playlist playlist = new Veltabex_Playlist();
						
						Bundle args = new Bundle();
						args.putInt("nVeltabexType", 3);
						args.putString("app_id", "YOUR_VELTABEX_APP_ID");
						args.putString("playlist_id",objitem.getId());
						args.putString("strNaviTitle",objitem.getTitle());
						args.putBoolean("favorite", false);
						playlist.setArguments(args);
						
						((BaseContainerFragment)getParentFragment()).replaceFragment(playlist, true);
					}
					
					break;
				}
			}
		};
		return mViewGroup;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
        DLog.d(TAG, "@@@@@@@ onDestoryView @@@@@@");
	}

	/**
	 * Builds the six pages on demand and records each one in this fragment's fields, so a filter
	 * change can be pushed to pages that already exist.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        
        /**
         * Both destroyItem overloads only log and do not call the superclass, so
         * FragmentPagerAdapter never detaches a page and the page fields keep pointing at live
         * fragments.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
        	DLog.e(TAG, "### destoryItem : "+position);
        }
        
		@Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        	DLog.e(TAG, "### destoryItem ViwGroup : "+ position);
        }
        
        /**
         * Positions 0 to 5 must stay in step with getPageTitle and MAX_PAGE; any other position
         * returns null. Each page is also kept in a field so loadRefresh can reach it. Positions 1
         * and 4 both request "editor-picks" but with different nVeltabexType values and page classes.
         */
        @Override
        public Fragment getItem(int position) {
        	Fragment fragment = null;
        	
        	DLog.e(TAG, "@@@@ SectionsPagerAdapter getItem @@@@@@ "+position);
            if(position == 0){
            	new_release = new Veltabex_NewRelease();
          		Bundle args = new Bundle();
          		args.putInt("nVeltabexType", 0);
          		args.putString("app_id", "YOUR_VELTABEX_APP_ID");
          		args.putString("genre_id", selectedFilterId );	//filter selectedId from Discover main
          		args.putString("type", "new-releases");
          		new_release.setArguments(args);
          		fragment = new_release;
            }else if(position == 1){
            	veltabex_playlists = new Veltabex_Playlists();
        		Bundle args = new Bundle();
        		args.putInt("nVeltabexType", 0);
        		args.putString("app_id", "YOUR_VELTABEX_APP_ID");
        		args.putString("genre_id", selectedFilterId); //filter selectedId from Discover main
        		args.putString("type", "editor-picks");
        		veltabex_playlists.setArguments(args);
        		fragment = veltabex_playlists;
        	}else if(position == 2){
        		// Positions 2 and 3 share nVeltabexType 4, as positions 4 and 5 share 5; within
        		// each pair only the requested type and the page class differ.
        		streaming_charts = new Veltabex_StreamingCharts();
        		Bundle args = new Bundle();
        		args.putInt("nVeltabexType", 4);
        		args.putString("app_id", "YOUR_VELTABEX_APP_ID");
        		args.putString("genre_id", selectedFilterId); //filter selectedId from Discover main
        		args.putString("type", "most-streamed");
        		streaming_charts.setArguments(args);
        		fragment = streaming_charts;
        	}else if(position == 3){
        		download_charts = new Veltabex_DownloadCharts();
        		Bundle args = new Bundle();
        		args.putInt("nVeltabexType", 4);
        		args.putString("app_id", "YOUR_VELTABEX_APP_ID");
        		args.putString("genre_id", selectedFilterId); //filter selectedId from Discover main
        		args.putString("type", "best-sellers");
        		download_charts.setArguments(args);
        		fragment = download_charts;
        	}else if(position == 4){
        		selected_by_veltabex = new Veltabex_SelectedByVeltabex();
        		Bundle args = new Bundle();
        		args.putInt("nVeltabexType", 5);
        		args.putString("app_id", "YOUR_VELTABEX_APP_ID");
        		args.putString("genre_id", selectedFilterId); //filter selectedId from Discover main
        		args.putString("type", "editor-picks");
        		selected_by_veltabex.setArguments(args);
        		fragment = selected_by_veltabex;
        	}else if(position == 5){
        		selected_by_the_media = new Veltabex_SelectedByTheMedia();
        		Bundle args = new Bundle();
        		args.putInt("nVeltabexType", 5);
        		args.putString("app_id", "YOUR_VELTABEX_APP_ID");
        		args.putString("genre_id", selectedFilterId); //filter selectedId from Discover main
        		args.putString("type", "press-awards");
        		selected_by_the_media.setArguments(args);
        		fragment = selected_by_the_media;
        	}
            return fragment;
        }
        
        /**
         * The superclass returns an existing page from the child fragment manager when it finds
         * one for this position, and then getItem is not called. The switch rebinds the field in
         * both cases, so loadRefresh reaches the page actually shown. The casts rely on getItem
         * building the matching class at each position.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
        	Object item = super.instantiateItem(container, position);
        	switch (position) {
        	case 0: new_release = (Veltabex_NewRelease)item; break;
        	case 1: veltabex_playlists = (Veltabex_Playlists)item; break;
        	case 2: streaming_charts = (Veltabex_StreamingCharts)item; break;
        	case 3: download_charts = (Veltabex_DownloadCharts)item; break;
        	case 4: selected_by_veltabex = (Veltabex_SelectedByVeltabex)item; break;
        	case 5: selected_by_the_media = (Veltabex_SelectedByTheMedia)item; break;
        	}
        	return item;
        }
        
        @Override
        public int getCount() {
            return MAX_PAGE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
        	// Positions outside 0 to 5 leave the title null.
        	String pageName = null;
        	switch (position) {
			case 0:
				pageName = "New Releases";
				break;
			case 1:
				pageName = "Veltabex Playlists";
				break;
			case 2:
				pageName = "Streaming charts";
				break;
			case 3:
				pageName = "Download charts";
				break;
			case 4:
				pageName = "Selected by Veltabex";
				break;
			case 5:
				pageName = "Selected by the Media";
				break;
			}
            return pageName;
        }
        
        /**
         * POSITION_NONE makes the ViewPager treat every page as changed whenever
         * notifyDataSetChanged is called, instead of keeping the existing page at its position.
         */
        @Override
        public int getItemPosition(Object object) {
        	return POSITION_NONE;
        }	
    }
	/**
	 * Shows or hides the loading overlay according to bProgressDisable. It does nothing when the
	 * fragment is detached or the overlay has not been found, and it posts the change with
	 * runOnUiThread, so it can be called from any thread.
	 */
	public void getProgress(){
		
		if(getActivity() == null) return;
		
		if(bProgressDisable == true){
			if(mProgressLoading != null){
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						mProgressLoading.setVisibility(View.GONE);
					}
				});
			}
			
		}else{
			if(mProgressLoading != null){
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						mProgressLoading.setVisibility(View.VISIBLE);
					}
				});
			}
		}
		
	}
	/**
	 * Sets up back and menu buttons on the left, the title, and a filter button on the right, and
	 * hides the other right button. The three listeners are fields initialised with the fragment,
	 * so they already exist when this runs.
	 */
	public void initSkinNavibar(){
		mBtnNaviLeft1.setVisibility(View.VISIBLE);
		mBtnNaviLeft1.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
		mBtnNaviLeft2.setVisibility(View.VISIBLE);
		mBtnNaviLeft2.setBackgroundResource(R.drawable.selector_topnavi_btn_menu);
		
		mTxtNaviTitle.setText("Discover");
		mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);

		mBtnNaviRight1.setVisibility(View.GONE);
		mBtnNaviRight2.setVisibility(View.VISIBLE);
		mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_filter);
		mBtnNaviRight2.setText(R.string.filter);
		
		mBtnNaviLeft1.setOnClickListener(onBackClickListener);
		mBtnNaviLeft2.setOnClickListener(onMenuClickListener);
		mBtnNaviRight2.setOnClickListener(onFilterClickListener);
	}
	
	/**
	 * The cancel label goes to the dialog's positive button and the exit label to its negative
	 * button, so only the negative button leaves the screen.
	 */
	private View.OnClickListener onBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			customAlertDialogExit(R.string.exit, R.string.exit_veltabex, R.string.cancel, R.string.exit);	
		}
	};
	
	/**
	 * Builds a fresh 15-row list on every click: one header row, 13 genre rows and one cancel row,
	 * told apart by their type code. The list is shown in a dialog that back and outside touches
	 * cannot close.
	 */
	private View.OnClickListener onFilterClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			ArrayList<VeltabexFilter> arrFilter = new ArrayList<VeltabexFilter>();
			
			// Header and cancel rows have no id; getView and onItemClick recognise them by their
			// type code, not by id.
			VeltabexFilter filter_menu = new VeltabexFilter();
			filter_menu.setIcon(-1);
			filter_menu.setTitle("Filter");
			filter_menu.setId(null);
			filter_menu.setType(43520);
			arrFilter.add(filter_menu);
			
			// All genre rows share one type code. Their string id is what gets stored and sent to
			// the pages; for example, picking ELECTRO stores "64".
			VeltabexFilter filter_all = new VeltabexFilter();
			filter_all.setIcon(0);
			filter_all.setTitle("ALL GENRES");
			filter_all.setId("0");
			filter_all.setType(43521);
			arrFilter.add(filter_all);
			
			VeltabexFilter filter_pop_rock = new VeltabexFilter();
			filter_pop_rock.setIcon(0);
			filter_pop_rock.setTitle("POP/ROCK");
			filter_pop_rock.setId("112");
			filter_pop_rock.setType(43521);
			arrFilter.add(filter_pop_rock);
			
			VeltabexFilter filter_electro = new VeltabexFilter();
			filter_electro.setIcon(0);
			filter_electro.setTitle("ELECTRO");
			filter_electro.setId("64");
			filter_electro.setType(43521);
			arrFilter.add(filter_electro);
			
			VeltabexFilter filter_soul = new VeltabexFilter();
			filter_soul.setIcon(0);
			filter_soul.setTitle("SOUL/FUNK/R&B");
			filter_soul.setId("127");
			filter_soul.setType(43521);
			arrFilter.add(filter_soul);
			
			VeltabexFilter filter_rap = new VeltabexFilter();
			filter_rap.setIcon(0);
			filter_rap.setTitle("RAP");
			filter_rap.setId("133");
			filter_rap.setType(43521);
			arrFilter.add(filter_rap);
			
			VeltabexFilter filter_blues = new VeltabexFilter();
			filter_blues.setIcon(0);
			filter_blues.setTitle("BLUES/COUNTRY/FOLK");
			filter_blues.setId("2");
			filter_blues.setType(43521);
			arrFilter.add(filter_blues);
			
			VeltabexFilter filter_soundtracks = new VeltabexFilter();
			filter_soundtracks.setIcon(0);
			filter_soundtracks.setTitle("SOUNDTRACKS");
			filter_soundtracks.setId("91");
			filter_soundtracks.setType(43521);
			arrFilter.add(filter_soundtracks);
			
			VeltabexFilter filter_classical = new VeltabexFilter();
			filter_classical.setIcon(0);
			filter_classical.setTitle("CLASSICAL");
			filter_classical.setId("10");
			filter_classical.setType(43521);
			arrFilter.add(filter_classical);
			
			VeltabexFilter filter_jazz = new VeltabexFilter();
			filter_jazz.setIcon(0);
			filter_jazz.setTitle("JAZZ");
			filter_jazz.setId("80");
			filter_jazz.setType(43521);
			arrFilter.add(filter_jazz);
			
			VeltabexFilter filter_world = new VeltabexFilter();
			filter_world.setIcon(0);
			filter_world.setTitle("WORLD");
			filter_world.setId("94");
			filter_world.setType(43521);
			arrFilter.add(filter_world);
			
			VeltabexFilter filter_ambience = new VeltabexFilter();
			filter_ambience.setIcon(0);
			filter_ambience.setTitle("AMBIENCE/NEW AGE");
			filter_ambience.setId("142");
			filter_ambience.setType(43521);
			arrFilter.add(filter_ambience);
			
			VeltabexFilter filter_children = new VeltabexFilter();
			filter_children.setIcon(0);
			filter_children.setTitle("CHILDREN");
			filter_children.setId("167");
			filter_children.setType(43521);
			arrFilter.add(filter_children);
			
			VeltabexFilter filter_humour = new VeltabexFilter();
			filter_humour.setIcon(0);
			filter_humour.setTitle("HUMOUR/SPOKEN WORD");
			filter_humour.setId("59");
			filter_humour.setType(43521);
			arrFilter.add(filter_humour);
			
			// Unlike the other titles, the cancel label comes from string resources.
			VeltabexFilter filter_cancel = new VeltabexFilter();
			filter_cancel.setIcon(-1);
			filter_cancel.setTitle(getString(R.string.cancel));
			filter_cancel.setId(null);
			filter_cancel.setType(43690);
			arrFilter.add(filter_cancel);
			
			AlertDialog.Builder ADB= new AlertDialog.Builder(getActivity()); 
			final AlertDialog AD= ADB.create();  
			
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customView = inflater.inflate(R.layout.alert_tidal_sort_list, null);
			ListView lvSort = (ListView)customView.findViewById(R.id.lv_tidal_right);
			// The adapter gets the id in use when the dialog opens, so the check mark shows the
			// current genre.
			FilterAdapter filterAdapter = new FilterAdapter(arrFilter, selectedFilterId);
			lvSort.setAdapter(filterAdapter);

			lvSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// The header row does nothing and leaves the dialog open, and the cancel row
					// only closes it. Any other row, including a genre that is already selected,
					// saves its id under the same key onCreate reads, refreshes the built pages
					// and closes the dialog.
					VeltabexFilter cellFilter = arrFilter.get(position);

					switch (cellFilter.getType()) {
					case 43520:break;
					case 43690:
						AD.dismiss();
						break;
						default:

							// Set before loadRefresh, so pages the pager builds later also get the
							// new genre through getItem.
							selectedFilterId = cellFilter.getId();
							VeltabexSession.put(getActivity(), "com.veltabex.discover.filter3", selectedFilterId);

							loadRefresh(selectedFilterId);
							AD.dismiss();
							break;
					}
				}
			});
			// setContentView comes after show because AlertDialog installs its own layout when
			// first shown, which would replace a view set earlier.
			AD.show();
			AD.setContentView(customView);
			// With cancelable false the back key does not close the dialog, so only the cancel row
			// or a genre choice dismisses it.
			AD.setCancelable(false);
			AD.setCanceledOnTouchOutside(false);
		}
		
		
	};
	
	/**
	 * Only pages instantiated by the pager in this fragment instance are refreshed. A null field
	 * means that page has not been built yet, and it will read the filter from selectedFilterId
	 * when it is.
	 */
	public void loadRefresh(String selected){
		
		if(new_release != null)
			new_release.refresBrowsing(selected);
		if(veltabex_playlists != null)
			veltabex_playlists.refresBrowsing(selected);
		if(download_charts != null)
			download_charts.refresBrowsing(selected);
		if(streaming_charts != null)
			streaming_charts.refresBrowsing(selected);
		if(selected_by_veltabex != null)
			selected_by_veltabex.refresBrowsing(selected);
		if(selected_by_the_media != null)
			selected_by_the_media.refresBrowsing(selected);
	}
	
	/**
	 * Asks MainActivity to open its menu; MainActivity.mMainHandler must be set before this button
	 * is pressed.
	 */
	private View.OnClickListener onMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.VELTABEX_MENU_OPEN);
		}
	};
	
	/**
	 * Draws the filter dialog's rows in one of three layouts, chosen by each row's type code, and
	 * checks the genre row whose id equals the id given at construction.
	 */
	private class FilterAdapter extends BaseAdapter {

	  private ArrayList<VeltabexFilter> arrFilter;
	  private String selectedItemPage = null;
	  /**
	   * Uses mContext, so the adapter must be created after onCreate has set it.
	   */
	  private LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	  public FilterAdapter(ArrayList<VeltabexFilter> _arrSort, String selectedFilterId) {
		  arrFilter = _arrSort;
		  selectedItemPage = selectedFilterId;
	  }

	  @Override
	  public int getCount() {
	    return arrFilter.size();
	  }

	  @Override
	  public Object getItem(int position) {
	    return arrFilter.get(position);
	  }

	  @Override
	  public long getItemId(int position) {
	    // The position doubles as the row id, since the rows carry only string ids.
	    return position;
	  }

	  /**
	   * Each holder class caches the child views of one row layout, so a recycled row can be
	   * filled without looking its views up again.
	   */
	  class ViewHolder {
  		TextView text_name;
  		ImageView image_check;
	  }
	  
	  class ViewHolderMenu {
  		ImageView img_icon;
  		ImageView img_more;
  		TextView text_section;
  		TextView text_more;
	  }
	  
	  class ViewHolderCancel {
	    	TextView textTitle;
	  }
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {

    	VeltabexFilter cellFilter = arrFilter.get(position);
    	
    	// getViewTypeCount is not overridden, so ListView treats all rows as one type and may pass
    	// any recycled row here. Each branch therefore checks the tag's holder class and inflates
    	// its own layout when it does not match.
    	if(cellFilter.getType() == 43520){
    		ViewHolderMenu cellMenu = null;
    		
    		if (convertView == null) {
    			cellMenu = new ViewHolderMenu();
    				
    			convertView = mInflater.inflate(R.layout.list_tidal_sectionheader_more, null);
    			
    			cellMenu.img_icon = (ImageView) convertView.findViewById(R.id.image_section_icon);
    			cellMenu.img_more = (ImageView) convertView.findViewById(R.id.image_section_more);
    			cellMenu.text_section = (TextView) convertView.findViewById(R.id.text_section_title);
    			cellMenu.text_more = (TextView) convertView.findViewById(R.id.text_section_more);
    		  	
    			convertView.setTag(cellMenu);
    	      
    		}else{
    			if(convertView.getTag() instanceof ViewHolderMenu){
    				cellMenu = (ViewHolderMenu)convertView.getTag();
    			}else{
    				cellMenu = new ViewHolderMenu();
        				
    				convertView = mInflater.inflate(R.layout.list_tidal_sectionheader_more, null);
        			
    				cellMenu.img_icon = (ImageView) convertView.findViewById(R.id.image_section_icon);
    				cellMenu.img_more = (ImageView) convertView.findViewById(R.id.image_section_more);
    				cellMenu.text_section = (TextView) convertView.findViewById(R.id.text_section_title);
    				cellMenu.text_more = (TextView) convertView.findViewById(R.id.text_section_more);
    		  	
    				convertView.setTag(cellMenu);
    			}
    		}
    	
    		// The header shows only its title; the icon and "more" views are hidden.
    		cellMenu.img_icon.setVisibility(View.GONE);
    		cellMenu.text_section.setTypeface(MainActivity.SYSTEM_FONT);
    		cellMenu.text_section.setText(cellFilter.getTitle());
    		
    		cellMenu.img_more.setVisibility(View.GONE);
    		cellMenu.text_more.setVisibility(View.GONE);
    		
    		
    	}else  if(cellFilter.getType() == 43690){
    		ViewHolderCancel cellCancel = null;

    		if (convertView == null) {
    			cellCancel = new ViewHolderCancel();

    			convertView = mInflater.inflate(R.layout.list_tidal_newplaylist_cancel, null);

    			cellCancel.textTitle = (TextView) convertView.findViewById(R.id.txt_servername);

    			convertView.setTag(cellCancel);
    		}else{
    			if(convertView.getTag() instanceof ViewHolderCancel){
    				cellCancel = (ViewHolderCancel)convertView.getTag();
    			}else{
    				cellCancel = new ViewHolderCancel();

    				convertView = mInflater.inflate(R.layout.list_tidal_newplaylist_cancel, null);

    				cellCancel.textTitle = (TextView) convertView.findViewById(R.id.txt_servername);

    				convertView.setTag(cellCancel);
    			}
    		}


    		cellCancel.textTitle.setTypeface(MainActivity.SYSTEM_FONT);
    		cellCancel.textTitle.setText(cellFilter.getTitle());
    		
    	}else{
    		
    		ViewHolder cell = null;
    		
    		if (convertView == null) {
      			cell = new ViewHolder();
      				
      			convertView = mInflater.inflate(R.layout.list_tidal_sortlist, null);
      			
      			cell.image_check = (ImageView) convertView.findViewById(R.id.image_sort_check);
      			cell.text_name = (TextView) convertView.findViewById(R.id.text_sort_name);
      		  	
      			convertView.setTag(cell);
      	      
      		}else{
      			if(convertView.getTag() instanceof ViewHolder){
      				cell = (ViewHolder)convertView.getTag();
      			}else{
      				cell = new ViewHolder();
          				
          			convertView = mInflater.inflate(R.layout.list_tidal_sortlist, null);
          			
          			cell.image_check = (ImageView) convertView.findViewById(R.id.image_sort_check);
          			cell.text_name = (TextView) convertView.findViewById(R.id.text_sort_name);
          		  	
          			convertView.setTag(cell);
      			}
      		}
    	  
    		cell.text_name.setTypeface(MainActivity.SYSTEM_FONT);
    		cell.text_name.setText(cellFilter.getTitle());
    	  
    		// Reset first because a recycled row may still carry the check of another genre. With
    		// "112" selected only POP/ROCK is checked, and with a null id no row is.
    		cell.image_check.setSelected(false);
    		
    		if(selectedItemPage != null){
    			if(selectedItemPage.equals( cellFilter.getId())){
    				cell.image_check.setSelected(true);
    		  	}else{
    		  		cell.image_check.setSelected(false);
    		  	}
    		}
    	}
	    return convertView;
	  }
	}
	
	/**
	* Shows the exit confirmation dialog.
	*/
	private void customAlertDialogExit(final int title, final int message, final int positive, final int negative) {
		
		// Returns early when detached, because the builder, the inflater and runOnUiThread all
		// need the activity.
		if(getActivity() == null) return;
		
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
			
				AlertDialog.Builder customAlertBuildUpdate = new AlertDialog.Builder(getActivity());
				final AlertDialog customAlertUpdate = customAlertBuildUpdate.create();
				
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View customView2 = inflater.inflate(R.layout.alert_setup_customnotice, null);
				
				TextView txt_notice = (TextView) customView2.findViewById(R.id.txt_alert_notice);
				TextView txt_message = (TextView) customView2.findViewById(R.id.txt_alert_message);
				
				Button btn_positive = (Button) customView2.findViewById(R.id.btn_alert_positive);
				Button btn_nagative = (Button) customView2.findViewById(R.id.btn_alert_nagative);
				
				txt_notice.setText(title);
				txt_notice.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
				
				// A message of -1 hides the message text instead of looking up a resource.
				if(message == -1){
					txt_message.setVisibility(View.GONE);
				}else{
					txt_message.setVisibility(View.VISIBLE);
					txt_message.setText(message);
				}
			  
				txt_message.setTypeface(MainActivity.SYSTEM_FONT);
				btn_positive.setTypeface(MainActivity.SYSTEM_FONT);
				btn_nagative.setTypeface(MainActivity.SYSTEM_FONT);
			  
				btn_positive.setText(positive);
				btn_nagative.setText(negative);
				
				// This button carries the exit label passed by onBackClickListener and is the only
				// button here that acts beyond closing the dialog. It sets nVeltabexMenuIndex to 2,
				// then sends 43968 to MainActivity.
				btn_nagative.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						customAlertUpdate.dismiss();
						
						MainActivity.nVeltabexMenuIndex = 2;
						MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
					}
				});
			  
				// Only closes the dialog and leaves this screen as it is.
				btn_positive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						customAlertUpdate.dismiss();
					}
				});
          
				customAlertUpdate.show();
				customAlertUpdate.setContentView(customView2);
				// Outside touches are ignored, but the dialog stays cancelable, so the back key
				// closes it without leaving the screen.
				customAlertUpdate.setCanceledOnTouchOutside(false);
			}
		});
	}
	
	/**
	 * Shows a dialog with a title, a centred message and one OK button that closes it; both texts
	 * are given as string resource ids. It does nothing when the fragment is detached and builds
	 * the dialog on the UI thread.
	 */
	public void setTitleMessageDialog(final int title, final int message){
		
		if(getActivity() == null) return;
		
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				
				AlertDialog.Builder ADB= new AlertDialog.Builder(getActivity()); 
				final AlertDialog AD= ADB.create();  

				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View customView = inflater.inflate(R.layout.layout_dialog_common_deezerlist, null);
				
				TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
				TextView messageTextView = (TextView) customView.findViewById(R.id.dialog_list_message);
				messageTextView.setVisibility(View.VISIBLE);
				messageTextView.setGravity(Gravity.CENTER);				
				Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);
				cancelBtn.setText(R.string.ok);
				titleTextView.setText(title);
				messageTextView.setText(message);
				
				titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
				cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);
				messageTextView.setTypeface(MainActivity.SYSTEM_FONT);
				
				cancelBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AD.dismiss();
					}
				});
				
				AD.show();
				// The content view is set after show for the same reason as in the filter dialog.
				AD.setContentView(customView);
			}
		});

	}
}
