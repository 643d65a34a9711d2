/*
 * Shows the user's favorites as a four-tab pager (playlists, albums, tracks, artists), with a top
 * bar whose buttons open an exit confirmation, the side menu, a sort chooser and a search prompt.
 * The inner pager adapter builds each tab as a TIDAL_Menu_MyFavorites_More page and keeps a
 * reference to it, so the sort dialog and REFRESH messages can reach that page's handler. The
 * static handler created in onCreateView is the hub. Messages carrying a TIDALItem open a detail,
 * artist or description fragment through the parent BaseContainerFragment. Others show dialogs or
 * toasts, or hand a track queue to MainActivity for playback.
 */
package com.renlatra;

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
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.torvovan.ContentItem;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.fragment.BaseContainerFragment;
import com.renlatra.artist.TIDAL_Artists;
import com.renlatra.favorite.TIDAL_Menu_MyFavorites_More;
import com.renlatra.favorite.TIDAL_MyFavorites_Artists;
import com.renlatra.favorite.TIDAL_MyFavorites_FinalView;
import com.renlatra.playlist.TIDALPlaylistAdapter;
import com.renlatra.search.TIDAL_Search;
import com.renlatra.sidemenu.RightSideViewController;
import com.renlatra.sidemenu.RightSideViewControllerAdatper;
import com.renlatra.sidemenu.TIDAL_Description;
import com.renlatra.sort.TIDALSort;
import com.renlatra.sort.TIDALSortAdapter;

import java.util.ArrayList;

/**
 * Must be hosted inside a BaseContainerFragment, because every navigation path casts
 * getParentFragment() to that type and calls replaceFragment with true.
 */
public class TIDAL_Menu_MyFavorites extends Fragment {

	private static final String TAG = "TIDAL_Menu_MyFavorites";

	private static final int NOTIFYDATASETCHANGED = 0xAB00;
	/**
	 * Handler code for short toasts: arg1 0 shows the removed notice and arg1 1 the added notice,
	 * the latter posted after a successful playlist add.
	 */
	private static final int NOTICE = 0xAB02;
	/**
	 * Public so other classes can post it; in this fragment's handler arg1 picks the page 0 to 3,
	 * and the same code is forwarded to that page's handler.
	 */
	public static final int REFRESH = 0xAB04;

	/**
	 * Public and static so other classes can post to it without a reference to this fragment; each
	 * onCreateView replaces it with a new handler bound to the newest instance.
	 */
	public static Handler mMainHandler = null;
	
	/**
	 * Set true in onCreate and cleared before each navigation away from this screen, so it records
	 * whether the user has left the favorites view since it was created.
	 */
	public static boolean bViewShowFirst = false;

	/**
	 * Top bar: left1 is back, left2 is menu, right1 is sort and right2 is search, as wired in
	 * initSkinNavibar.
	 */
	private Button mBtnNaviLeft1, mBtnNaviLeft2, mBtnNaviRight1, mBtnNaviRight2 = null;
	private TextView mTxtNaviTitle = null;

	private ViewGroup mViewGroup = null;

	private FrameLayout mProgressLoading = null;

	/**
	 * Decides what getProgress does: true hides the loading overlay, false shows it.
	 */
	private boolean bProgressDisable = false;

	private ViewPager viewPager = null;

	private PagerSlidingTabStrip pagerTabStrip = null;

	SectionsPagerAdapter mSectionsPagerAdapter;

	int colWidth = 0;

	/**
	 * Page count returned by getCount; positions 0 to 3 map to playlists, albums, tracks and
	 * artists.
	 */
	int MAX_PAGE = 4;

	/**
	 * Current sort code for each tab; the sort dialog passes it to its adapter and overwrites it
	 * when a sort row is picked, and onCreate resets all four to the Date Added code.
	 */
	public static int PLAYLISTS_SORTMODE = 0;
	public static int ALBUMS_SORTMODE = 0;
	public static int ARTISTS_SORTMODE = 0;
	public static int TRACKS_SORTMODE = 0;

	/**
	 * Rebuilt on every sort click; the row click listeners index into it by position, so it must
	 * stay the same list the adapter was given.
	 */
	private ArrayList<TIDALSort> arrSort = null;

	/**
	 * Set by SectionsPagerAdapter.getItem and null until the pager creates that page, which is why
	 * the REFRESH case checks for null before forwarding.
	 */
	TIDAL_Menu_MyFavorites_More viewPlaylists = null;
	TIDAL_Menu_MyFavorites_More viewAlbums = null;
	TIDAL_Menu_MyFavorites_More viewTracks = null;
	TIDAL_Menu_MyFavorites_More viewArtists = null;

	/**
	 * Builds a sort menu for whichever tab is showing and opens it as a dialog that cannot be
	 * cancelled. Every tab offers Date Added and A-Z; albums add Artist and Release date, and
	 * tracks add Album and Artist.
	 */
	private View.OnClickListener onSortClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (getActivity() == null)
				return;

			// A fresh list each time, so rows from a previous tab's menu never carry over into
			// this one.
			arrSort = new ArrayList<TIDALSort>();

			// The tab position selects the menu: 0 playlists, 1 albums, 2 tracks, 3 artists,
			// matching the order in getItem.
			int nCurrentIndex = viewPager.getCurrentItem();

			// Mode 1 marks a header row and mode 0 the cancel row; both only close the dialog
			switch (nCurrentIndex) {
			case 0:
				TIDALSort menu0 = new TIDALSort(1, R.drawable.list_ic_tidal_sort_data_release_off, "Date Added");
				arrSort.add(menu0);

				// Each header row is followed by a selectable row carrying an opaque sort code,
				// which is stored unchanged in the tab's static sort mode.
				TIDALSort menuDateAsc = new TIDALSort(43520, -1, "Date Added");
				arrSort.add(menuDateAsc);

				TIDALSort menu1 = new TIDALSort(1, R.drawable.list_ic_tidal_sort_az_off, "A-Z");
				arrSort.add(menu1);

				TIDALSort menuAzAsc = new TIDALSort(43776, -1, "A-Z");
				arrSort.add(menuAzAsc);

				TIDALSort menuCanel = new TIDALSort(0, -1, getString(R.string.cancel));
				arrSort.add(menuCanel);

				AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
				final AlertDialog AD = ADB.create();
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View customView = inflater.inflate(R.layout.alert_tidal_sort_list, null);

				final ListView lvSort = (ListView) customView.findViewById(R.id.lv_tidal_right);
				// The adapter receives the tab's current sort code along with the rows.
				TIDALSortAdapter sortAdapter = new TIDALSortAdapter(getActivity(), arrSort, PLAYLISTS_SORTMODE);
				lvSort.setAdapter(sortAdapter);
				lvSort.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						TIDALSort sortCell = arrSort.get(position);

						if (sortCell.getMode() == 1) {
							AD.dismiss();
						}
						else if (sortCell.getMode() == 0) {
							AD.dismiss();
						}
						else {
							// Only a real sort row reaches here; the code is stored before REFRESH
							// is posted, so it is already set when the page's handler runs.
							PLAYLISTS_SORTMODE = sortCell.getMode();

							viewPlaylists.mMainHandler.sendEmptyMessage(REFRESH);

							AD.dismiss();
						}
					}
				});

				// show() comes before setContentView because an AlertDialog installs its own
				// layout when first shown, which would replace a view set earlier; the dialog then
				// closes only through a row click.
				AD.show();
				AD.setContentView(customView);
				AD.setCancelable(false);
				AD.setCanceledOnTouchOutside(false);

				break;
			case 1:
				// Albums tab: besides the shared choices it adds Artist and Release date, and a
				// pick writes ALBUMS_SORTMODE and refreshes viewAlbums.
				TIDALSort menu0_2 = new TIDALSort(1, R.drawable.list_ic_tidal_sort_data_release_off, "Date Added");
				arrSort.add(menu0_2);

				TIDALSort menuDateAsc_2 = new TIDALSort(43520, -1, "Date Added");
				arrSort.add(menuDateAsc_2);

				TIDALSort menu1_2 = new TIDALSort(1, R.drawable.list_ic_tidal_sort_az_off, "A-Z");
				arrSort.add(menu1_2);

				TIDALSort menuTitleAsc;
				menuTitleAsc = new TIDALSort(43776, -1, "A-Z");
				arrSort.add(menuTitleAsc);

				TIDALSort menu2_2 = new TIDALSort(1, R.drawable.list_ic_tidal_gotoartist_off, "Artist");
				arrSort.add(menu2_2);

				TIDALSort menuArtistAsc;
				menuArtistAsc = new TIDALSort(44082, -1, "Artist");
				arrSort.add(menuArtistAsc);

				TIDALSort menu3_2 = new TIDALSort(1, R.drawable.list_ic_tidal_sort_data_release_off, "Release date");
				arrSort.add(menu3_2);

				TIDALSort menuAzAsc_2 = new TIDALSort(44100, -1, "Release date");
				arrSort.add(menuAzAsc_2);

				TIDALSort menuCanel_2 = new TIDALSort(0, -1, getString(R.string.cancel));
				arrSort.add(menuCanel_2);

				AlertDialog.Builder ADB_2 = new AlertDialog.Builder(getActivity());
				final AlertDialog AD_2 = ADB_2.create();
				LayoutInflater inflater_2 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View customView_2 = inflater_2.inflate(R.layout.alert_tidal_sort_list, null);

				final ListView lvSort_2 = (ListView) customView_2.findViewById(R.id.lv_tidal_right);
				TIDALSortAdapter sortAdapter_2 = new TIDALSortAdapter(getActivity(), arrSort, ALBUMS_SORTMODE);
				lvSort_2.setAdapter(sortAdapter_2);
				lvSort_2.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						TIDALSort sortCell = arrSort.get(position);

						if (sortCell.getMode() == 1) {
							AD_2.dismiss();
						}
						else if (sortCell.getMode() == 0) {
							AD_2.dismiss();
						}
						else {
							ALBUMS_SORTMODE = sortCell.getMode();

							viewAlbums.mMainHandler.sendEmptyMessage(REFRESH);

							AD_2.dismiss();
						}
					}
				});

				AD_2.show();
				AD_2.setContentView(customView_2);
				AD_2.setCancelable(false);
				AD_2.setCanceledOnTouchOutside(false);
				break;

			case 2:
				// Tracks tab at position 2: adds Album and Artist choices, and a pick writes
				// TRACKS_SORTMODE and refreshes viewTracks.
				TIDALSort menu0_3 = new TIDALSort(1, R.drawable.list_ic_tidal_sort_data_release_off, "Date Added");
				arrSort.add(menu0_3);

				TIDALSort menuDateAsc_3 = new TIDALSort(43520, -1, "Date Added");
				arrSort.add(menuDateAsc_3);

				TIDALSort menu1_3 = new TIDALSort(1, R.drawable.list_ic_tidal_sort_az_off, "A-Z");
				arrSort.add(menu1_3);

				TIDALSort menuTitleAsc_3 = new TIDALSort(43776, -1, "A-Z");
				arrSort.add(menuTitleAsc_3);

				TIDALSort menu3_3 = new TIDALSort(1, R.drawable.list_ic_tidal_gotoalbum_off, "Album");
				arrSort.add(menu3_3);

				TIDALSort menuReleaseAsc_3 = new TIDALSort(44065, -1, "Album");
				arrSort.add(menuReleaseAsc_3);

				TIDALSort menu2_3 = new TIDALSort(1, R.drawable.list_ic_tidal_gotoartist_off, "Artist");
				arrSort.add(menu2_3);

				TIDALSort menuArtistAsc_3 = new TIDALSort(44082, -1, "Artist");
				arrSort.add(menuArtistAsc_3);

				TIDALSort menuCanel_3 = new TIDALSort(0, -1, getString(R.string.cancel));
				arrSort.add(menuCanel_3);

				AlertDialog.Builder ADB_3 = new AlertDialog.Builder(getActivity());
				final AlertDialog AD_3 = ADB_3.create();
				LayoutInflater inflater_3 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View customView_3 = inflater_3.inflate(R.layout.alert_tidal_sort_list, null);

				final ListView lvSort_3 = (ListView) customView_3.findViewById(R.id.lv_tidal_right);
				TIDALSortAdapter sortAdapter_3 = new TIDALSortAdapter(getActivity(), arrSort, TRACKS_SORTMODE);
				lvSort_3.setAdapter(sortAdapter_3);
				lvSort_3.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						TIDALSort sortCell = arrSort.get(position);

						if (sortCell.getMode() == 1) {
							AD_3.dismiss();
						}
						else if (sortCell.getMode() == 0) {
							AD_3.dismiss();
						}
						else {
							TRACKS_SORTMODE = sortCell.getMode();

							viewTracks.mMainHandler.sendEmptyMessage(REFRESH);

							AD_3.dismiss();
						}
					}
				});

				AD_3.show();
				AD_3.setContentView(customView_3);
				AD_3.setCancelable(false);
				AD_3.setCanceledOnTouchOutside(false);
				break;

			case 3:
				// Artists tab at position 3: offers the same two choices as playlists, but a pick
				// writes ARTISTS_SORTMODE and refreshes viewArtists.
				TIDALSort menu0_4 = new TIDALSort(1, R.drawable.list_ic_tidal_sort_data_release_off, "Date Added");
				arrSort.add(menu0_4);

				TIDALSort menuDateAsc_4 = new TIDALSort(43520, -1, "Date Added");
				arrSort.add(menuDateAsc_4);

				TIDALSort menu1_4 = new TIDALSort(1, R.drawable.list_ic_tidal_sort_az_off, "A-Z");
				arrSort.add(menu1_4);

				TIDALSort menuAzAsc_4 = new TIDALSort(43776, -1, "A-Z");
				arrSort.add(menuAzAsc_4);

				TIDALSort menuCanel_4 = new TIDALSort(0, -1, getString(R.string.cancel));
				arrSort.add(menuCanel_4);

				AlertDialog.Builder ADB_4 = new AlertDialog.Builder(getActivity());
				final AlertDialog AD_4 = ADB_4.create();
				LayoutInflater inflater_4 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View customView_4 = inflater_4.inflate(R.layout.alert_tidal_sort_list, null);

				final ListView lvSort_4 = (ListView) customView_4.findViewById(R.id.lv_tidal_right);
				TIDALSortAdapter sortAdapter_4 = new TIDALSortAdapter(getActivity(), arrSort, ARTISTS_SORTMODE);
				lvSort_4.setAdapter(sortAdapter_4);
				lvSort_4.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						TIDALSort sortCell = arrSort.get(position);

						if (sortCell.getMode() == 1) {
							AD_4.dismiss();
						}
						else if (sortCell.getMode() == 0) {
							AD_4.dismiss();
						}
						else {
							ARTISTS_SORTMODE = sortCell.getMode();

							viewArtists.mMainHandler.sendEmptyMessage(REFRESH);

							AD_4.dismiss();
						}
					}
				});

				AD_4.show();
				AD_4.setContentView(customView_4);
				AD_4.setCancelable(false);
				AD_4.setCanceledOnTouchOutside(false);
				break;
			}
		}
	};

	private View.OnClickListener onBackClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The arguments fill the title, message, positive and negative buttons; the exit
			// string lands on the negative button, which is the one that leaves.
			customAlertDialogExit(R.string.exit, R.string.exit_tidal, R.string.cancel, R.string.exit);
		}
	};

	private View.OnClickListener onMenuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Asks MainActivity's handler to open the side menu; this fragment does nothing more
			// itself.
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.TIDAL_MENU_OFEN);
		}
	};

	private View.OnClickListener onSearchClickListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			createNewSearch();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Every creation resets the four shared sort modes to the Date Added code, so a sort
		// choice lasts only as long as this fragment instance.
		PLAYLISTS_SORTMODE = 43520;
		ALBUMS_SORTMODE = 43520;
		ARTISTS_SORTMODE = 43520;
		TRACKS_SORTMODE = 43520;
		
		bViewShowFirst = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		mViewGroup = (ViewGroup) inflater.inflate(R.layout.layout_tidal_noviewpager, container, false);

		mBtnNaviLeft1 = (Button) mViewGroup.findViewById(R.id.btn_left1_navibar);
		mBtnNaviLeft2 = (Button) mViewGroup.findViewById(R.id.btn_left2_navibar);
		mBtnNaviRight1 = (Button) mViewGroup.findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 = (Button) mViewGroup.findViewById(R.id.btn_right2_navibar);

		mTxtNaviTitle = (TextView) mViewGroup.findViewById(R.id.txt_center_navibar);

		mProgressLoading = (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);

		viewPager = (ViewPager) mViewGroup.findViewById(R.id.pager);
		pagerTabStrip = (PagerSlidingTabStrip) mViewGroup.findViewById(R.id.pager_tab_strip);

		// The child fragment manager makes the page fragments belong to this fragment, so they
		// live and die with it rather than with the activity.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(mSectionsPagerAdapter);

		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
		viewPager.setPageMargin(pageMargin);

		// A limit of 4 exceeds the three neighbours any page can have, so once laid out all four
		// pages are created and kept, and getItem fills viewPlaylists through viewArtists.
		viewPager.setOffscreenPageLimit(4);

		// setViewPager needs the pager to already have its adapter, and the strip takes its tab
		// titles from getPageTitle.
		pagerTabStrip.setViewPager(viewPager);

		pagerTabStrip.setIndicatorColor(Color.rgb(17, 141, 250));

		colWidth = MainActivity.screenWidth / 2;

		// Must follow the findViewById calls above; run earlier, it would touch buttons that are
		// still null.
		initSkinNavibar();
		
		// Hides the loading overlay as soon as the view is built.
		bProgressDisable = true;
		getProgress();

		// The no-argument Handler binds to the calling thread's looper, here the main thread, so
		// the fragment swaps and dialogs below run on it.
		mMainHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				// Playlist opened: shows the detail view with type 0, keyed by the item's uuid; a
				// null item is ignored.
				case 0:
					if (getActivity() == null)
						return;

					bViewShowFirst = false;
					TIDALItem cellItem = (TIDALItem) msg.obj;
					if (cellItem == null)
						return;

					TIDAL_MyFavorites_FinalView newFinal = new TIDAL_MyFavorites_FinalView();
					Bundle args = new Bundle();
					args.putString("strNaviTitle", cellItem.getTitle());
					args.putString("strUUID", cellItem.getUuid());
					args.putInt("nTidalType", 0);

					String _imageUrl = cellItem.getImage();
					// Image ids use hyphens where the image path uses slashes, so ab-cd becomes
					// ab/cd, then the base path and a 480x320 size segment are added; with no
					// image the argument is left out.
					if (_imageUrl != null && _imageUrl.length() != 0) {
						String imageUrl = _imageUrl.replace("-", "/");
						imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/480x320.jpg";
						args.putString("strAlbumArt", imageUrl);
					}

					newFinal.setArguments(args);
					((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);

					break;

				// Album opened: the same detail view but with type 1, keyed by id, and a 640x640
				// cover.
				case 1:
					if (getActivity() == null)
						return;

					bViewShowFirst = false;
					TIDALItem cellthird = (TIDALItem) msg.obj;
					if (cellthird == null)
						return;

					TIDAL_MyFavorites_FinalView newFinalOL = new TIDAL_MyFavorites_FinalView();
					Bundle argsOL = new Bundle();
					argsOL.putString("strNaviTitle", cellthird.getTitle());
					argsOL.putString("strUUID", cellthird.getId());
					argsOL.putInt("nTidalType", 1);

					String _imageUrlOL = cellthird.getCover();
					if (_imageUrlOL != null && _imageUrlOL.length() != 0) {
						String imageUrlOL = _imageUrlOL.replace("-", "/");
						imageUrlOL = "http://resources.wimpmusic.com/images/" + imageUrlOL + "/640x640.jpg";
						argsOL.putString("strAlbumArt", imageUrlOL);
					}

					newFinalOL.setArguments(argsOL);
					((BaseContainerFragment) getParentFragment()).replaceFragment(newFinalOL, true);

					break;

				// Artist opened: shows the artist favorites view with type 3 and a 320x320
				// picture.
				case 3:
					if (getActivity() == null)
						return;

					bViewShowFirst = false;
					TIDALItem cell = (TIDALItem) msg.obj;
					TIDAL_MyFavorites_Artists newFinalRelate = new TIDAL_MyFavorites_Artists();
					Bundle argsRelate = new Bundle();
					argsRelate.putString("strNaviTitle", cell.getName());
					argsRelate.putString("strUUID", cell.getId());
					argsRelate.putInt("nTidalType", 3);

					String _imageUrlRelate = cell.getPicture();
					if (_imageUrlRelate != null && _imageUrlRelate.length() != 0) {
						String imageUrlRelate = _imageUrlRelate.replace("-", "/");
						imageUrlRelate = "http://resources.wimpmusic.com/images/" + imageUrlRelate + "/320x320.jpg";
						argsRelate.putString("strAlbumArt", imageUrlRelate);
					}

					newFinalRelate.setArguments(argsRelate);
					((BaseContainerFragment) getParentFragment()).replaceFragment(newFinalRelate, true);

					break;

				// Codes 45058 to 45060 are the same values as the Track Info, Go to Artist and Go
				// to Album rows built in getTrackInfo; this one shows the description view with
				// type 2.
				case 45058:
					if (getActivity() == null)
						return;

					bViewShowFirst = false;
					TIDALItem item = (TIDALItem) msg.obj;

					TIDAL_Description description = new TIDAL_Description();
					Bundle argsinfo = new Bundle();
					argsinfo.putString("strNaviTitle", item.getTitle());
					argsinfo.putString("strUUID", item.getId());
					argsinfo.putInt("nTidalType", 2);
					description.setArguments(argsinfo);

					((BaseContainerFragment) getParentFragment()).replaceFragment(description, true);

					break;

				case 45059:
					if (getActivity() == null)
						return;

					bViewShowFirst = false;
					TIDALItem item_artist = (TIDALItem) msg.obj;

					TIDAL_Artists artistFinal = new TIDAL_Artists();
					Bundle argsartistFinal = new Bundle();
					argsartistFinal.putString("strNaviTitle", item_artist.getArtist_name());
					argsartistFinal.putString("strUUID", item_artist.getArtist_id());
					argsartistFinal.putInt("nTidalType", 3);
					// Unlike the other cases, the cover string is passed through unchanged,
					// without the hyphen rewrite or a size segment.
					argsartistFinal.putString("strAlbumArt", item_artist.getCover());

					artistFinal.setArguments(argsartistFinal);
					((BaseContainerFragment) getParentFragment()).replaceFragment(artistFinal, true);

					break;

				// Opens a track's album from the track's album fields, with type 1 and a 640x640
				// cover, as in case 1.
				case 45060:
					if (getActivity() == null)
						return;
					bViewShowFirst = false;
					TIDALItem item_album = (TIDALItem) msg.obj;

					TIDAL_MyFavorites_FinalView albumFinal = new TIDAL_MyFavorites_FinalView();
					Bundle argsalbumFinal = new Bundle();
					argsalbumFinal.putString("strNaviTitle", item_album.getAlbum_title());
					argsalbumFinal.putString("strUUID", item_album.getAlbum_id());
					argsalbumFinal.putInt("nTidalType", 1);

					String _imageUrlal = item_album.getAlbum_cover();
					if (_imageUrlal != null && _imageUrlal.length() != 0) {
						String imageUrlal = _imageUrlal.replace("-", "/");
						imageUrlal = "http://resources.wimpmusic.com/images/" + imageUrlal + "/640x640.jpg";
						argsalbumFinal.putString("strAlbumArt", imageUrlal);
					}

					albumFinal.setArguments(argsalbumFinal);
					((BaseContainerFragment) getParentFragment()).replaceFragment(albumFinal, true);

					break;

				// Opens the per-track action list for the item in obj.
				case 47872:
					if (getActivity() == null)
						return;

					TIDALItem item_info = (TIDALItem) msg.obj;

					getTrackInfo(item_info);

					break;

				// obj holds the playlists for the chooser and arg1 the id of the track to add.
				case 110:
					ArrayList<TIDALItem> arrPlaylist = (ArrayList<TIDALItem>) msg.obj;
					int trackId = msg.arg1;

					getPlaylistAdd(arrPlaylist, trackId);

					break;

				// Skipped once detached, since the toasts need the activity as their context.
				case NOTICE:
					if (getActivity() == null) break;
					switch (msg.arg1) {
					case 0:
						Toast.makeText(getActivity(), getString(R.string.vtuner_remove), Toast.LENGTH_SHORT).show();
						break;
					case 1:
						Toast.makeText(getActivity(), getString(R.string.vtuner_added), Toast.LENGTH_SHORT).show();
						break;
					}
					break;

				// Lets callers refresh one tab by posting REFRESH with arg1 as the page index;
				// pages not yet built are skipped and other arg1 values do nothing.
				case REFRESH:
					switch (msg.arg1) {
					case 0:
						if (viewPlaylists != null)
							viewPlaylists.mMainHandler.sendEmptyMessage(REFRESH);
						break;
					case 1:
						if (viewAlbums != null)
							viewAlbums.mMainHandler.sendEmptyMessage(REFRESH);
						break;
					case 2:
						if (viewTracks != null)
							viewTracks.mMainHandler.sendEmptyMessage(REFRESH);
						break;
					case 3:
						if (viewArtists != null)
							viewArtists.mMainHandler.sendEmptyMessage(REFRESH);
						break;
					}

					break;

				// Plays a track from a list: arg1 is the tapped track's numeric id and obj the
				// whole list. An arg1 of zero or less, or a null list, ends the message without
				// playing.
				case 2:
					if (getActivity() == null)
						return;

					ArrayList<TIDALItem> arrWhatNew = (ArrayList<TIDALItem>) msg.obj;

					// Track ids are compared as strings against ContentItem ids, so the numeric
					// arg1 is converted once here.
					String strCellId = null;
					if (msg.arg1 > 0) {
						strCellId = String.valueOf(msg.arg1);
					}

					int playIndex = 0;

					ArrayList<ContentItem> arrContents = new ArrayList<ContentItem>();
					if (arrWhatNew == null || strCellId == null)
						return;

					// Only section 2 rows that are stream-ready enter the queue, so queue indexes
					// can differ from list indexes.
					for (int i = 0; i < arrWhatNew.size(); i++) {
						TIDALItem trackCell = arrWhatNew.get(i);
						if (trackCell.getSection() == 2) {

							if (!trackCell.getStreamReady())
								continue;

							ContentItem itemTrack = new ContentItem();
							itemTrack.setLocalMode(6);
							itemTrack.setItemClass(8);

							itemTrack.setAlbum(trackCell.getAlbum_title());
							itemTrack.setArtist(trackCell.getArtist_name());
							itemTrack.setTitle(trackCell.getTitle());

							String _imageUrlTrack = trackCell.getAlbum_cover();
							if (_imageUrlTrack != null && _imageUrlTrack.length() != 0) {
								String imageUrl = _imageUrlTrack.replace("-", "/");
								imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/320x320.jpg";

								itemTrack.setAlbumArt(imageUrl);
								itemTrack.setAlbumArtUri(imageUrl);
							}

							if (trackCell.getDuration() != null) {
								itemTrack.setDuration(TIDALSession.getDuration(trackCell.getDuration()));
							}

							itemTrack.setId(trackCell.getId());

							arrContents.add(itemTrack);
						}
					}

					// With no playable track, nothing is queued and no playback is requested.
					if (arrContents.isEmpty())
						break;

					// Worked case: list [A id 5, B id 7 not ready, C id 9] with arg1 9 gives queue
					// [A, C] and playIndex 1; an id not in the queue leaves playIndex 0, so the
					// first queued track plays.
					for (int j = 0; j < arrContents.size(); j++) {
						ContentItem compareCell = arrContents.get(j);

						if (strCellId.equals(compareCell.getId())) {
							playIndex = j;
							break;
						}

					}

					// The index is set before the queue data, and QUEUE_SETTING is posted before
					// STARTPLAY on the same handler, so MainActivity handles the queue ahead of
					// the start request.
					MainActivity.mQueueManager.playIndex = playIndex;
					MainActivity.mQueueManager.setQueueDataAdd(arrContents);
					MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);

					Message msg0 = new Message();
					msg0.what = MainActivity.STARTPLAY;
					msg0.obj = arrContents.get(playIndex);
					MainActivity.mMainHandler.sendMessage(msg0);

					break;

				}
			}
		};

		return mViewGroup;
	}

	/**
	 * Lets the user pick a playlist for trackId. A NEW-section row sends no request, a CANCEL row
	 * closes the dialog, and any other row starts the two-step add.
	 */
	private void getPlaylistAdd(final ArrayList<TIDALItem> _arr, final int trackId) {
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.layout_dialog_tidal_addtoplaylist, null);

		TextView title = (TextView) customView.findViewById(R.id.dialog_list_title);
		title.setText(R.string.deezer_add_track_to_my_playlist);

		ListView listView = (ListView) customView.findViewById(R.id.dialog_list_listview);
		listView.setVisibility(View.VISIBLE);
		listView.setAdapter(new TIDALPlaylistAdapter(getActivity(), _arr));
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View currentView, int position, long lposition) {
				TIDALItem itemCell = _arr.get(position);

				switch (itemCell.getSection()) {
				case TIDALSession.TIDAL_PLAYLISTS_LIST_NEW:

					break;
				case TIDALSession.TIDAL_PLAYLISTS_LIST_CANCEL:
					AD.dismiss();
					break;

				default:
					// The add needs the playlist's ETag and item count, so it is posted only from
					// the ETag callback; a true result posts NOTICE with arg1 1 for the added
					// toast, and a false result shows nothing.
					TIDALSession.getPostPlaylistEtag(new TIDALCallBack.TIDALResponseEtagCallback() {

						@Override
						public void onResponse(String eTag, int totalNumberOfItems) {

							TIDALSession.getPostPlaylistAdd(new TIDALCallBack.TIDALResponseBooleanCallback() {

								@Override
								public void onResponse(boolean res) {
									if (res) {
										Message msg = new Message();
										msg.what = NOTICE;
										msg.arg1 = 1;

										mMainHandler.sendMessage(msg);
									}
								}
							}, false, itemCell.getUuid(), itemCell.getUuid(), eTag, String.valueOf(trackId), totalNumberOfItems, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
						}
					}, itemCell.getUuid(), MainActivity.tidal_countryCode);

					break;
				}

				// The dialog closes for every row, whatever the branch did.
				AD.dismiss();

			}
		});

		AD.show();
		AD.setContentView(customView);
		AD.setCanceledOnTouchOutside(false);
	}

	/**
	 * Lists six track actions, each with its code; tapping any row only closes the dialog, and the
	 * item argument is not read.
	 */
	public void getTrackInfo(final TIDALItem item) {

		if (getActivity() == null)
			return;

		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.alert_tidal_right_list, null);

		ListView lvRight = (ListView) customView.findViewById(R.id.lv_tidal_right);

		ArrayList<RightSideViewController> arrItem = new ArrayList<RightSideViewController>();

		RightSideViewController item0 = new RightSideViewController(720905, R.drawable.selected_tidal_favorite, "Favorite");
		arrItem.add(item0);

		RightSideViewController item1 = new RightSideViewController(45056, R.drawable.selected_tidal_list_add_to_playlist, "Add to Playlist");
		arrItem.add(item1);

		RightSideViewController item2 = new RightSideViewController(45057, R.drawable.selected_tidal_list_radio, "Track Radio");
		arrItem.add(item2);

		RightSideViewController item3 = new RightSideViewController(45058, R.drawable.selected_tidal_list_trackinfo, "Track Info");
		arrItem.add(item3);

		RightSideViewController item4 = new RightSideViewController(45059, R.drawable.selected_tidal_list_go_to_artist, "Go to Artist");
		arrItem.add(item4);

		RightSideViewController item5 = new RightSideViewController(45060, R.drawable.selected_tidal_list_go_to_album, "Go to Album");
		arrItem.add(item5);

		RightSideViewControllerAdatper trackAdapter = new RightSideViewControllerAdatper(getActivity(), arrItem);
		lvRight.setAdapter(trackAdapter);
		lvRight.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				AD.dismiss();

			}
		});

		AD.show();
		AD.setContentView(customView);
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
	}

	/**
	 * Shows or hides the loading overlay according to bProgressDisable; the change goes through
	 * runOnUiThread so a caller on any thread can use it, and without an activity or overlay
	 * nothing happens.
	 */
	public void getProgress() {
		if (getActivity() == null)
			return;

		if (bProgressDisable) {
			if (mProgressLoading != null) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mProgressLoading.setVisibility(View.GONE);
					}
				});
			}
		}
		else {
			if (mProgressLoading != null) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mProgressLoading.setVisibility(View.VISIBLE);
					}
				});

			}
		}
	}

	/**
	 * Builds a new page fragment for each requested position and stores it in the matching field,
	 * so each field points at the last page built for that position.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets nTidalType 0 to 3 and a path naming its collection; any position of 3
			// or above gets the artists page.
			if (position == 0) {
				viewPlaylists = new TIDAL_Menu_MyFavorites_More();
				Bundle args = new Bundle();
				args.putInt("nTidalType", 0);
				args.putString("path", "playlists");
				viewPlaylists.setArguments(args);
				return viewPlaylists;
			}
			else if (position == 1) {
				viewAlbums = new TIDAL_Menu_MyFavorites_More();
				Bundle args = new Bundle();
				args.putInt("nTidalType", 1);
				args.putString("path", "albums");
				viewAlbums.setArguments(args);
				return viewAlbums;
			}
			else if (position == 2) {
				viewTracks = new TIDAL_Menu_MyFavorites_More();
				Bundle args = new Bundle();
				args.putInt("nTidalType", 2);
				args.putString("path", "tracks");
				viewTracks.setArguments(args);
				return viewTracks;
			}
			else {
				viewArtists = new TIDAL_Menu_MyFavorites_More();
				Bundle args = new Bundle();
				args.putInt("nTidalType", 3);
				args.putString("path", "artists");
				viewArtists.setArguments(args);
				return viewArtists;
			}
		}

		@Override
		public int getCount() {
			return MAX_PAGE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
			case 0:
				return "Playlists";
			case 1:
				return "Albums";
			case 2:
				return "Tracks";
			case 3:
				return "Artists";
			}
			// Positions outside 0 to 3 have no title.
			return null;
		}

		/**
		 * Both destroyItem overrides are empty, so pages scrolled away are never detached and keep
		 * their views and handlers.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

		}

		/**
		 * POSITION_NONE makes ViewPager treat every page as changed whenever notifyDataSetChanged
		 * runs.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

	}

	/**
	 * Sets icons, labels and listeners for the bar; onCreateView must have found the buttons and
	 * title first.
	 */
	public void initSkinNavibar() {
		mBtnNaviLeft1.setVisibility(View.VISIBLE);
		mBtnNaviLeft1.setBackgroundResource(R.drawable.selector_topnavi_btn_back);

		mBtnNaviLeft2.setVisibility(View.VISIBLE);
		mBtnNaviLeft2.setBackgroundResource(R.drawable.selector_topnavi_btn_menu);

		mTxtNaviTitle.setText("My Favorites");
		mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);

		mBtnNaviRight1.setVisibility(View.VISIBLE);
		mBtnNaviRight2.setVisibility(View.VISIBLE);
		mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_search);
		mBtnNaviRight2.setText(R.string.search_hint);

		mBtnNaviRight1.setBackgroundResource(R.drawable.selector_topnavi_btn_sort);
		mBtnNaviRight1.setText(R.string.sort);

		mBtnNaviLeft1.setOnClickListener(onBackClickListener);
		mBtnNaviLeft2.setOnClickListener(onMenuClickListener);

		mBtnNaviRight1.setOnClickListener(onSortClickListener);
		mBtnNaviRight2.setOnClickListener(onSearchClickListner);
	}

	/**
	 * Builds the confirmation on the UI thread, and a message of -1 hides the message line. The
	 * negative button sets MainActivity.nTidalMenuIndex to 1 before posting BACK_FRAGMENTVIEW; the
	 * positive one only closes.
	 */
	private void customAlertDialogExit(final int title, final int message, final int positive, final int negative) {
		if (getActivity() == null)
			return;

		getActivity().runOnUiThread(new Runnable() {

			@Override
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
				if (message == -1) {
					txt_message.setVisibility(View.GONE);
				}
				else {
					txt_message.setVisibility(View.VISIBLE);
					txt_message.setText(message);
				}
				txt_message.setTypeface(MainActivity.SYSTEM_FONT);
				btn_positive.setTypeface(MainActivity.SYSTEM_FONT);
				btn_nagative.setTypeface(MainActivity.SYSTEM_FONT);
				btn_positive.setText(positive);
				btn_nagative.setText(negative);

				btn_nagative.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						customAlertUpdate.dismiss();

						MainActivity.nTidalMenuIndex = 1;

						MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);

					}
				});

				btn_positive.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						customAlertUpdate.dismiss();
					}
				});

				customAlertUpdate.show();
				customAlertUpdate.setContentView(customView2);
				customAlertUpdate.setCanceledOnTouchOutside(false);
			}
		});
	}

	/**
	 * Prompts for a search term. The done key and the positive button run the same check, and a
	 * non-empty term is URL-encoded into strPath while the raw text goes into the title.
	 */
	protected void createNewSearch() {
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.layout_dialog_deezer, null);

		final EditText input = (EditText) customView.findViewById(R.id.dialog_playlist_edittext);
		TextView dialogTitle = (TextView) customView.findViewById(R.id.dialog_playlist_title);
		dialogTitle.setText(R.string.search_hint);
		Button postiButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_positive);
		Button negativeButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_negative);

		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					Editable E = input.getText();
					String UserInputString = E.toString();

					// An empty entry closes the prompt and opens a notice asking for a name
					// instead of searching.
					if (!UserInputString.equals("") && UserInputString != null) {
						bViewShowFirst = false;
						String _UserInputString = TIDALSession.getEncodeURLComponent(UserInputString);

						TIDAL_Search search = new TIDAL_Search();
						Bundle args = new Bundle();
						args.putString("strNaviTitle", "Search:" + UserInputString);
						args.putString("strPath", _UserInputString);
						search.setArguments(args);

						((BaseContainerFragment) getParentFragment()).replaceFragment(search, true);

						AD.dismiss();
					}
					else {
						AD.dismiss();
						setTitleMessageDialog(R.string.notice, R.string.please_enter_search_name);
					}

				}

				// Returning false leaves the editor's own handling of the action in place.
				return false;
			}
		});

		postiButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Editable E = input.getText();
				String UserInputString = E.toString();

				if (!UserInputString.equals("") && UserInputString != null) {
					bViewShowFirst = false;
					String _UserInputString = TIDALSession.getEncodeURLComponent(UserInputString);

					TIDAL_Search search = new TIDAL_Search();
					Bundle args = new Bundle();
					args.putString("strNaviTitle", "Search:" + UserInputString);
					args.putString("strPath", _UserInputString);
					search.setArguments(args);

					((BaseContainerFragment) getParentFragment()).replaceFragment(search, true);

					AD.dismiss();
				}
				else {
					AD.dismiss();
					setTitleMessageDialog(R.string.notice, R.string.please_enter_search_name);
				}
			}
		});

		negativeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AD.dismiss();
			}
		});

		AD.show();
		AD.setContentView(customView);
		// Clearing these flags lets the EditText take focus and raise the keyboard inside the
		// AlertDialog, and the soft-input mode shows the keyboard at once.
		AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * Generic one-button notice built on the UI thread; the button reads OK and only closes the
	 * dialog.
	 */
	public void setTitleMessageDialog(final int title, final int message) {
		if (getActivity() == null)
			return;

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
				final AlertDialog AD = ADB.create();
				final View customView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_dialog_common_deezerlist, null);

				final TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
				final TextView messageTextView = (TextView) customView.findViewById(R.id.dialog_list_message);
				messageTextView.setVisibility(View.VISIBLE);
				messageTextView.setGravity(Gravity.CENTER);
				final Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);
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
				AD.setContentView(customView);
			}
		});
	}
}
