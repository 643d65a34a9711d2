/*
 * Hosts a three-tab pager of playlist pages and a static message handler that acts as the hub for
 * their navigation. The pages and the info button post codes to mMainHandler. The handler either
 * pushes a detail fragment into the parent BaseContainer2Fragment, forwards a refresh code to the
 * matching page's own handler, shows a sort dialog for the visible tab, or shows a notice dialog.
 * SectionsPagerAdapter records each page instance it creates or restores in the view* fields, and
 * the handler and dialogs reach the pages through those fields. The bookmark and my-playlist sort
 * choices are persisted through SortSession under two keys. They are read back in onCreateView
 * before the pages are built, so each page starts with the stored order.
 */
package com.ixvetor.playlist;

import android.app.AlertDialog;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.torvovan.ContentItem;
import com.torvovan.DLog;
import com.torvovan.McntJniControllerAPI;
import com.torvovan.McntJniControllerCallBack;
import com.torvovan.PlaylistDBInfo;
import com.torvovan.SortSession;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.fragment.BaseContainer2Fragment;
import com.ixvetor.playlist.bookmark.BookMarkBrowserBrowseContentserver;
import com.ixvetor.playlist.bookmark.BookMarkPlaylist;
import com.ixvetor.playlist.bookmark.P_BrowserLocalFolderAllSong;
import com.ixvetor.playlist.bookmark.P_BrowserLocalFolderAllSong_V;
import com.ixvetor.playlist.bookmark.P_BrowserLocalServerAlbum;
import com.ixvetor.playlist.bookmark.P_BrowserLocalServerAllsong;
import com.ixvetor.playlist.bookmark.P_BrowserLocalServerArtist;
import com.ixvetor.playlist.bookmark.P_BrowserLocalServerArtistAlbum;
import com.ixvetor.playlist.bookmark.P_BrowserLocalServerFolderViewController;
import com.ixvetor.playlist.bookmark.P_BrowserLocalServerGallery;
import com.ixvetor.playlist.bookmark.P_BrowserLocalServerGalleryAll;
import com.ixvetor.playlist.bookmark.P_BrowserLocalServerGenres;
import com.ixvetor.playlist.bookmark.P_BrowserLocalServerGenresAllSong;
import com.ixvetor.playlist.bookmark.P_BrowserLocalServerVideoViewController;
import com.ixvetor.playlist.bookmark.P_BrowserLocalserver;
import com.ixvetor.playlist.myplaylist.MyPlaylist;
import com.ixvetor.playlist.myplaylist.MyPlaylistEdit;
import com.ixvetor.playlist.phoneplaylist.PhonePlaylist;
import com.ixvetor.playlist.phoneplaylist.PlaylistLibrary;

import java.util.ArrayList;

public class PlaylistMainViewController extends Fragment{
	public static final String TAG = "PlaylistMainViewController";
	/**
	 * Each of these codes is a msg.what value that mMainHandler dispatches on. The handler also
	 * accepts the bare codes 7, 8, 9 and 19, which have no named constant here, so anyone adding a
	 * code must avoid those four values too.
	 */
	public static final int PAGE_PLAYLIST_PHONELIBRARY = 51;
	public static final int PAGE_PLAYLIST_PHONELIBRARY_REFRESH = 52;
	public static final int PAGE_PLAYLIST_DBLIBRARY = 68;
	public static final int SORT_NOTIFICATION = 69;
	public static final int PAGE_PLAYLIST_DBLIBRARY_REFRESH = 70;
	public static final int PAGE_PLAYLIST_BOOKMARK = 85;
	public static final int PAGE_PLAYLIST_BOOKMARK_REFRESH = 86;
	public static final int PAGE_CURRENTITEM = 102;
	/**
	 * The field is static and reassigned on every onCreateView, so senders always reach the
	 * handler of the most recently created view. It stays null until the first onCreateView, so
	 * setNoticeMessage and the info button must not run before that.
	 */
	public static Handler mMainHandler = null;
	public static boolean bViewShowFirst = false;
	
	/**
	 * These values are the current sort options for the bookmark, my-playlist and phone tabs. The
	 * first and third are overwritten from SortSession in onCreateView. The phone value is never
	 * persisted, and the sort dialog only ever sets it to 5. SortAdapter compares each sort row
	 * against these fields to decide which row shows as checked.
	 */
	int selectpageIndexMyPlaylists = 11;
	int selectpageIndexPhonePlaylists = 5;
	int selectpageIndexBookMarkPlaylists = 11;
	
	/**
	 * Both fields are assigned at the start of onCreateView. SortAdapter uses mContext to get its
	 * inflater, so a SortAdapter must not be built before the view exists.
	 */
	public MainActivity actMain = null;
	public Context mContext = null;
	
	private Button mBtnNaviLeft;
	private Button mBtnNaviRight1;
	private Button mBtnNaviRight2 = null;
	private TextView mTxtNaviTitle = null;
	private ViewGroup mViewGroup = null;
	private ViewPager viewPager = null;
	private PagerSlidingTabStrip pagerTabStrip = null;
	
	/**
	 * These hold the live page fragments and are set by SectionsPagerAdapter in getItem and
	 * instantiateItem. Each is null until the pager creates that page, so every handler path that
	 * uses one checks it against null first.
	 */
	public BookMarkPlaylist   viewBookMarkPlaylist = null; 
	public MyPlaylist   viewMyPlaylist = null;
	public PhonePlaylist   viewPhonePlaylist = null;
	
	int colWidth = 0;
	int MAX_PAGE = 3;
	SectionsPagerAdapter mSectionsPagerAdapter;
	
	/**
	 * Runs these steps in order: load the persisted sort options, inflate the layout and the
	 * navigation bar, attach the pager adapter and the tab strip, then build the message handler.
	 * The options are loaded before the adapter is created because getItem copies them into each
	 * new page.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		actMain = (MainActivity)getActivity();
		mContext = getContext();
		
		// When no value is stored under the key, the default 11 is used. These same keys are
		// written by the sort dialog, so a choice survives the view being recreated.
		int _selectOption = SortSession.getValue(getActivity(), 
				                                 "com.sort.option.myplaylist", 
				                                 11);
		selectpageIndexMyPlaylists = _selectOption;

		_selectOption = SortSession.getValue(getActivity(), 
				                                  "com.sort.option.bookmark", 
                                                  11);
		selectpageIndexBookMarkPlaylists = _selectOption;
	    
		// The root is not attached here because the fragment framework attaches the returned view
		// itself.
		mViewGroup = (ViewGroup)inflater.inflate(R.layout.playlist_viewpager, container, false);

		mBtnNaviLeft = (Button)mViewGroup.findViewById(R.id.btn_left_navibar);
		mBtnNaviRight1 = (Button)mViewGroup.findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 = (Button)mViewGroup.findViewById(R.id.btn_right2_navibar);
		mTxtNaviTitle = (TextView)mViewGroup.findViewById(R.id.txt_center_navibar);
        
		viewPager = (ViewPager) mViewGroup.findViewById(R.id.pager);
		pagerTabStrip = (PagerSlidingTabStrip) mViewGroup.findViewById(R.id.pager_tab_strip); 
		// The child fragment manager is used because the three pages are nested inside this
		// fragment, not inside the activity.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(mSectionsPagerAdapter);
        
	    // Converts 5 dp to pixels and truncates the result to an int. For example, a density of
	    // 2.0 gives a 10 px gap between pages.
	    int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
	    viewPager.setPageMargin(pageMargin);
        // With only three pages, a limit of 3 keeps every page alive once it has been created. The
        // view* references therefore keep pointing at pages that are still attached.
        viewPager.setOffscreenPageLimit(3);
        // The tab strip takes its tab titles from the pager's adapter through getPageTitle, so the
        // adapter has to be set before this call.
        pagerTabStrip.setViewPager(viewPager);
        pagerTabStrip.setIndicatorColor(Color.rgb(17, 141, 250));
        
        // Only the second right button is used. The left button is made INVISIBLE rather than
        // GONE, so it keeps its space and the title stays in place.
        mBtnNaviRight1.setVisibility(View.GONE);
        mTxtNaviTitle.setText(R.string.favorites);
        mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);
		mBtnNaviLeft.setVisibility(View.INVISIBLE);
		
		mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_info);
		mBtnNaviRight2.setText(R.string.info);

		// A tap only posts SORT_NOTIFICATION. The handler then builds the dialog that belongs to
		// whichever tab is visible at that moment.
		mBtnNaviRight2.setOnClickListener(onNaviRightClickListener);
		
		// The Handler is created without a Looper argument, so it is bound to the thread running
		// onCreateView, which is the UI thread. All the dialog and fragment work below therefore
		// runs there.
		mMainHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Messages that arrive after the fragment has been detached are dropped, because
				// every branch needs the activity for getString, for dialogs or for the parent
				// container.
				if(getActivity() != null)
				{
					switch (msg.what) 
					{
					case PAGE_PLAYLIST_PHONELIBRARY:
					{
						// The message object is an ArrayList<String> with the id at index 0 and
						// the title at index 1. A list with fewer than two entries throws
						// IndexOutOfBoundsException. The parent fragment must be a
						// BaseContainer2Fragment, or the cast below fails.
						if(msg.obj != null)
						{
							ArrayList<String> arrLib = (ArrayList<String>)msg.obj; 	
							PlaylistLibrary newLibary = new PlaylistLibrary();
							Bundle args = new Bundle();
	
							args.putString("titlename", arrLib.get(1));
							args.putString("id", arrLib.get(0));
							newLibary.setArguments(args);
							
							((BaseContainer2Fragment)getParentFragment()).replaceFragment(newLibary, true);
						}
						break;
					}
					case PAGE_PLAYLIST_PHONELIBRARY_REFRESH:
					{
						// A refresh request is forwarded as the fixed code 43521 to the page's own
						// handler. The same code is sent to all three pages, so each page decides
						// for itself what to reload.
						if(viewPhonePlaylist != null && viewPhonePlaylist.mMainHandler != null)
						{
							viewPhonePlaylist.mMainHandler.sendEmptyMessage(43521);
						}
						break;
					}
					case PlaylistMainViewController.PAGE_PLAYLIST_DBLIBRARY_REFRESH:
					{
						if(viewMyPlaylist != null && viewMyPlaylist.mMainHandler != null)
						{
							viewMyPlaylist.mMainHandler.sendEmptyMessage(43521);
						}
						break;
					}
					
					case PlaylistMainViewController.PAGE_PLAYLIST_DBLIBRARY: 
					{
						// The message object must be a String holding the playlist name. It is not
						// null-checked, so a null object is passed on as a null title.
						String selectPlaylistName = (String)msg.obj;	
						MyPlaylistEdit newEdit = new MyPlaylistEdit();
						Bundle args = new Bundle();
	
						args.putString("titlename", selectPlaylistName);
						newEdit.setArguments(args);
						
						((BaseContainer2Fragment)getParentFragment()).replaceFragment(newEdit, true);
						

						break;
					}
					case PlaylistMainViewController.PAGE_PLAYLIST_BOOKMARK_REFRESH:
					{
						if(viewBookMarkPlaylist != null)
						{
                            viewBookMarkPlaylist.mMainHandler.sendEmptyMessage(43521);
						}
						
						break;
					}
					
					case PlaylistMainViewController.SORT_NOTIFICATION: 
					{
						// The dialog depends on the visible tab: 0 is bookmarks, 1 is my playlists
						// and 2 is phone playlists. Rows of type 43520 are headers that ignore
						// taps, and 43690 closes the dialog. 43521 creates a new playlist and
						// appears only on tab 1. Every other type is a sort choice whose
						// getSortOption value is stored.
						switch (viewPager.getCurrentItem()) 
						{
						case 0:
						{
							final ArrayList<PlaylistSort> arrSortOption = new ArrayList<PlaylistSort>();
							
							// This header has option -1, which never equals a stored sort value.
							// SortAdapter draws type 43520 with the header layout anyway, so the
							// header never takes part in the check mark.
							PlaylistSort sort1 = new PlaylistSort(43520, 
									                              0, 
									                              getString(R.string.sort), 
									                              -1);
							arrSortOption.add(sort1);
							
							// Types 43537 and 43536 both fall into the default branch of the click
							// handler, so only the fourth argument matters. For example, tapping
							// this row stores 11, the next row stores 12 and the title row stores
							// 5.
							PlaylistSort sort11 = new PlaylistSort(43537, 
									                              -1, 
									                              String.format("%s (%s)", getString(R.string.date_added), getString(R.string.Ascending)), 
									                              11);
							arrSortOption.add(sort11);
							
							PlaylistSort sort1_1 = new PlaylistSort(43537, 
									                              -1, 
									                              String.format("%s (%s)", getString(R.string.date_added), getString(R.string.Descending)), 
									                              12);
							arrSortOption.add(sort1_1);
							
							PlaylistSort sort12 = new PlaylistSort(43536, 
									                              -1, 
									                              getString(R.string.title1), 
									                              5);
							arrSortOption.add(sort12);
							
							PlaylistSort menuCanel = new PlaylistSort(43690, 
									                              -1, 
									                              getString(R.string.cancel), 
									                              -1);
							arrSortOption.add(menuCanel);
							
							// The dialog is shown first and then given its content view, so the
							// custom list replaces the standard alert layout that show() installs.
							final AlertDialog AD = new AlertDialog.Builder(getActivity()).create();
							LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							View customView = inflater.inflate(R.layout.alert_tidal_sort_list, null);
							
							ListView lvSort = (ListView)customView.findViewById(R.id.lv_tidal_right);
							// The second argument 0 makes the adapter compare each row with
							// selectpageIndexBookMarkPlaylists when it decides which row is
							// checked.
							SortAdapter sortAdapter = new SortAdapter(arrSortOption,0);
							lvSort.setAdapter(sortAdapter);
							lvSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
								{
									// The position indexes straight into arrSortOption because the
									// adapter shows that same list in the same order.
									PlaylistSort sortItem = arrSortOption.get(position);
									switch (sortItem.getType()) 
									{
									case 43520:
										break;
									case 43690:
									{
										AD.dismiss();
										break;
									}
									default:
									{
										// The field is updated before the page refresh and before
										// the dialog closes. If the adapter redraws, it then
										// checks the new row. The value is also persisted, so
										// onCreateView restores it later.
										selectpageIndexBookMarkPlaylists = sortItem.getSortOption();
										SortSession.put(getActivity(), "com.sort.option.bookmark", selectpageIndexBookMarkPlaylists);
										
										if(viewBookMarkPlaylist != null)
										{
											viewBookMarkPlaylist.getRefresh(selectpageIndexBookMarkPlaylists);
										}
										AD.dismiss();
										break;
									}
									}
								}
							});
							
							AD.show();
							AD.setContentView(customView);
							// The back key and touches outside the dialog do not close it, so only
							// the Cancel row or a sort choice dismisses it.
							AD.setCancelable(false);
							AD.setCanceledOnTouchOutside(false);
							break;
							
						}
						case 1:
						{
							final ArrayList<PlaylistSort> arrSortOption = new ArrayList<PlaylistSort>();
							
							PlaylistSort sort0 = new PlaylistSort(43520, 
									                              -1, 
									                              getString(R.string.my_playlists), 
									                              -1);
							arrSortOption.add(sort0);
							
							// The new-playlist row carries a drawable as its icon, which
							// SortAdapter shows through setImageResource. Its option is -2, which
							// matches no sort value.
							PlaylistSort sort01 = new PlaylistSort(43521, 
									                              R.drawable.selector_list_addtoplaylist, 
									                              getString(R.string.queue_new_playlist), 
									                              -2);
							arrSortOption.add(sort01);
							
							PlaylistSort sort1 = new PlaylistSort(43520, 
									                              0, 
									                              getString(R.string.sort), 
									                              -1);
							arrSortOption.add(sort1);
							
							PlaylistSort sort11 = new PlaylistSort(43537, 
									                              -1, 
									                              String.format("%s (%s)", getString(R.string.date_added), getString(R.string.Ascending)), 
									                              11);
							arrSortOption.add(sort11);
							
							PlaylistSort sort1_1 = new PlaylistSort(43537, 
									                              -1, 
									                              String.format("%s (%s)", getString(R.string.date_added), getString(R.string.Descending)), 
									                              12);
							arrSortOption.add(sort1_1);
							
							PlaylistSort sort12 = new PlaylistSort(43536, 
									                              -1, 
									                              getString(R.string.title1), 
									                              5);
							arrSortOption.add(sort12);
							
							PlaylistSort menuCanel = new PlaylistSort(43690, 
									                              -1, 
									                              getString(R.string.cancel), 
									                              -1);
							arrSortOption.add(menuCanel);
							
							final AlertDialog AD = new AlertDialog.Builder(getActivity()).create();
							LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							View customView = inflater.inflate(R.layout.alert_tidal_sort_list, null);
							
							ListView lvSort = (ListView)customView.findViewById(R.id.lv_tidal_right);
							SortAdapter sortAdapter = new SortAdapter(arrSortOption,1);
							lvSort.setAdapter(sortAdapter);
							lvSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
								{
									PlaylistSort sortItem = arrSortOption.get(position);
									switch (sortItem.getType()) 
									{
									case 43520:
										break;
									case 43521:
									{
										// The dialog is dismissed before createNewPlaylist runs,
										// so whatever that call shows does not open on top of the
										// sort list.
										AD.dismiss();
										if(viewMyPlaylist != null)
										{
											viewMyPlaylist.createNewPlaylist();
										}
										break;
									}
									case 43690:
									{
										AD.dismiss();
										break;
									}
									default:
									{
										selectpageIndexMyPlaylists = sortItem.getSortOption();
										SortSession.put(getActivity(), "com.sort.option.myplaylist", selectpageIndexMyPlaylists);
										if(viewMyPlaylist != null)
										{
											viewMyPlaylist.getRefresh(selectpageIndexMyPlaylists);
										}
										AD.dismiss();
										break;
									}
									}
								}
							});
							
							AD.show();
							AD.setContentView(customView);
							AD.setCancelable(false);
							AD.setCanceledOnTouchOutside(false);
							break;
						}
						case 2:
						{
							final ArrayList<PlaylistSort> arrSortOption = new ArrayList<PlaylistSort>();
							
							PlaylistSort sort0 = new PlaylistSort(43520, 
									                              -1, 
									                              getString(R.string.sort), 
									                              -1);
							arrSortOption.add(sort0);
							
							// The phone tab offers a single title sort. Its icon argument is
							// ignored, because option rows are drawn only with the check state and
							// never with an icon.
							PlaylistSort sort12 = new PlaylistSort(43536, 
				                                                 R.drawable.list_ic_tidal_sort_az_off, 
				                                                 getString(R.string.title1), 
				                                                 5);
							arrSortOption.add(sort12);
							
							PlaylistSort menuCanel = new PlaylistSort(43690, 
									                              -1, 
									                              getString(R.string.cancel), 
									                              -1);
							arrSortOption.add(menuCanel);
							
							final AlertDialog AD = new AlertDialog.Builder(getActivity()).create();
							LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							View customView = inflater.inflate(R.layout.alert_tidal_sort_list, null);
							
							ListView lvSort = (ListView)customView.findViewById(R.id.lv_tidal_right);
							SortAdapter sortAdapter = new SortAdapter(arrSortOption,2);
							lvSort.setAdapter(sortAdapter);
							lvSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
								{
									PlaylistSort sortItem = arrSortOption.get(position);
									switch (sortItem.getType()) 
									{
									case 43520:
										break;
									case 43690:
									{
										AD.dismiss();
										break;
									}
									default:
									{
										// Any choice on this tab resets the phone option to 5
										// without persisting it, and getRefresh takes no option at
										// all.
										selectpageIndexPhonePlaylists = 5;
										if(viewPhonePlaylist != null)
										{
											viewPhonePlaylist.getRefresh();
										}
										AD.dismiss();
										break;
									}
									}
								}
							});
							
							AD.show();
							AD.setContentView(customView);
							AD.setCancelable(false);
							AD.setCanceledOnTouchOutside(false);
							break;
						}
						}
						
 						break;
					}
					case PlaylistMainViewController.PAGE_PLAYLIST_BOOKMARK: 
					{
						// The message object is a bookmarked PlaylistDBInfo. For local entries,
						// objectId is compared against paths built from the local server name and
						// localized folder names, in the form <server>/<music>/<artist>/<name>.
						// The first match opens a local browser, and its break leaves the whole
						// switch, so the server browse further down is skipped.
						if(msg.obj != null)
						{
							final PlaylistDBInfo tmpItem = (PlaylistDBInfo)msg.obj;
							
							// Local entries are recognized either by the literal UDN "Local" or by
							// the sort marker -300. Anything else goes straight to the server
							// browse.
							if(tmpItem.objectUdn.equals("Local") || tmpItem.sortOption == -300)
							{
								String devModel = MainActivity.deviceManager.strLocalServerName;
								if(tmpItem.objectId.equals(String.format("%s/%s", devModel, getString(R.string.my_music))))
								{
									P_BrowserLocalserver localserver = new P_BrowserLocalserver();
									Bundle args = new Bundle();
									
									args.putString("titlename", tmpItem.objectName);
					                args.putString("serverid", tmpItem.objectId);
					                args.putString("servername", tmpItem.objectServerName);

			                        localserver.setArguments(args);
									((BaseContainer2Fragment)getParentFragment()).replaceFragment(localserver, true);
									break;
								}
								if(tmpItem.objectId.equals(String.format("%s/%s/%s", devModel, getString(R.string.my_music), getString(R.string.all_song))))
								{
									P_BrowserLocalServerAllsong localserver = new P_BrowserLocalServerAllsong();
									Bundle args = new Bundle();
									
									args.putString("titlename", tmpItem.objectName);
					                args.putString("serverid", tmpItem.objectId);
					                args.putString("servername", tmpItem.objectServerName);

			                        localserver.setArguments(args);
									((BaseContainer2Fragment)getParentFragment()).replaceFragment(localserver, true);
									break;
								}
								if(tmpItem.objectId.equals(String.format("%s/%s/%s", devModel, getString(R.string.my_music), getString(R.string.artist))))
								{
									P_BrowserLocalServerArtist localserver = new P_BrowserLocalServerArtist();
									Bundle args = new Bundle();
									
									args.putString("titlename", tmpItem.objectName);
					                args.putString("serverid", tmpItem.objectId);
					                args.putString("servername", tmpItem.objectServerName);

			                        localserver.setArguments(args);
									((BaseContainer2Fragment)getParentFragment()).replaceFragment(localserver, true);
									break;
								}
								// The selection text is written so that, once the query wraps it
								// in parentheses, it reads as artist=? followed by GROUP BY
								// album_id. This gives one row per album of the artist.
								if(tmpItem.objectId.equals(String.format("%s/%s/%s/%s", devModel, getString(R.string.my_music), getString(R.string.artist), tmpItem.objectName)))
								{
									DLog.error("###### artist " );
									String where = "artist=? ) GROUP BY ( album_id";
									String[] whereVal = {tmpItem.objectName};
									
									P_BrowserLocalServerArtistAlbum newBrowserLocalFolder = new P_BrowserLocalServerArtistAlbum();
									Bundle args = new Bundle();
									
									args.putString("name", tmpItem.objectName);
									args.putString("where", where);
									args.putStringArray("whereArgs", whereVal);
									
									args.putString("serverid", tmpItem.objectId);
					                args.putString("servername", tmpItem.objectServerName);
					                
									newBrowserLocalFolder.setArguments(args);
									((BaseContainer2Fragment)getParentFragment()).replaceFragment(newBrowserLocalFolder, true);
									break;
								}
								// This is a prefix match for anything below
								// <server>/<music>/<artist>/. Only paths with at least five
								// segments, such as S/M/A/Name/Album, open the album's songs. The
								// four-segment artist path was already handled by the exact check
								// above, and a shorter path continues to the later checks.
								if(tmpItem.objectId.indexOf(String.format("%s/%s/%s/", devModel, getString(R.string.my_music), getString(R.string.artist), tmpItem.objectName)) > -1)
								{
									String[] splite = tmpItem.objectId.split("/");
									if(splite.length > 4)
									{
										String where = "album=?";
										String[] whereVal = {tmpItem.objectName};
										
										P_BrowserLocalFolderAllSong newBrowserLocalFolder = new P_BrowserLocalFolderAllSong();
										Bundle args = new Bundle();
										
										args.putString("titlename", tmpItem.objectName);
										args.putString("where", where);
										args.putStringArray("whereArgs", whereVal);
										
										newBrowserLocalFolder.setArguments(args);
										((BaseContainer2Fragment)getParentFragment()).replaceFragment(newBrowserLocalFolder, true);
										break;
									}
								}
								
								
								// The album root and the per-album paths are checked after the
								// artist prefix above. An objectId under the artist path therefore
								// never reaches these album checks.
								if(tmpItem.objectId.equals(String.format("%s/%s/%s", devModel, getString(R.string.my_music), getString(R.string.album))))
								{
									P_BrowserLocalServerAlbum localserver = new P_BrowserLocalServerAlbum();
									Bundle args = new Bundle();
									
									args.putString("titlename", tmpItem.objectName);
					                args.putString("serverid", tmpItem.objectId);
					                args.putString("servername", tmpItem.objectServerName);

			                        localserver.setArguments(args);
									((BaseContainer2Fragment)getParentFragment()).replaceFragment(localserver, true);
									break;
								}
								if(tmpItem.objectId.equals(String.format("%s/%s/%s/%s", devModel, getString(R.string.my_music), getString(R.string.album), tmpItem.objectName)))
								{
									String where = "album=?";
									String[] whereVal = {tmpItem.objectName};
									
									P_BrowserLocalFolderAllSong newBrowserLocalFolder = new P_BrowserLocalFolderAllSong();
									Bundle args = new Bundle();
									
									args.putString("titlename", tmpItem.objectName);
									args.putString("where", where);
									// Only the album view asks for track-number mode. The
									// artist-album path above passes the same album=? selection
									// without it.
									args.putBoolean("tracknumbermode", true);
									args.putStringArray("whereArgs", whereVal);
									
									args.putString("serverid", tmpItem.objectId);
					                args.putString("servername", tmpItem.objectServerName);
					                
									newBrowserLocalFolder.setArguments(args);
									((BaseContainer2Fragment)getParentFragment()).replaceFragment(newBrowserLocalFolder, true);
									break;
								}
								if(tmpItem.objectId.equals(String.format("%s/%s/%s", devModel, getString(R.string.my_music), getString(R.string.genre))))
								{
									P_BrowserLocalServerGenres localserver = new P_BrowserLocalServerGenres();
									Bundle args = new Bundle();
									
									args.putString("titlename", tmpItem.objectName);
					                args.putString("serverid", tmpItem.objectId);
					                args.putString("servername", tmpItem.objectServerName);

			                        localserver.setArguments(args);
									((BaseContainer2Fragment)getParentFragment()).replaceFragment(localserver, true);
									break;
								}
								if(tmpItem.objectId.equals(String.format("%s/%s/%s/%s", devModel, getString(R.string.my_music), getString(R.string.genre), tmpItem.objectName)))
								{
									// For a genre entry, the sortOption field carries the genre's
									// id. That id is passed as the "where" string rather than as a
									// selection.
									String name = tmpItem.objectName;
									String ID = String.valueOf(tmpItem.sortOption);
									
									P_BrowserLocalServerGenresAllSong newBrowserLocalFolder = new P_BrowserLocalServerGenresAllSong();
									Bundle args = new Bundle();
									
									args.putString("titlename", name);
									args.putString("where", ID);
									newBrowserLocalFolder.setArguments(args);
									((BaseContainer2Fragment)getParentFragment()).replaceFragment(newBrowserLocalFolder, true);
									break;
								}
								// The exact photo root must be tested before the prefix test
								// below, because that prefix also matches the root path itself.
								if(tmpItem.objectId.equals(String.format("%s/%s", devModel, getString(R.string.my_photos))))
								{
									DLog.s("");
									P_BrowserLocalServerGallery gallery = new P_BrowserLocalServerGallery();
									Bundle args = new Bundle();
					                
					                args.putString("titlename", tmpItem.objectName);
					                args.putString("serverid", tmpItem.objectId);
					                args.putString("servername", tmpItem.objectServerName);
					                

			                        gallery.setArguments(args);
									((BaseContainer2Fragment)getParentFragment()).replaceFragment(gallery, true);
									break;
								}
								// For photo subpaths, the object name itself becomes the "where"
								// value that P_BrowserLocalServerGalleryAll receives.
								if(tmpItem.objectId.indexOf(String.format("%s/%s", devModel, getString(R.string.my_photos))) > -1)
								{
									DLog.s("objectId : "+tmpItem.objectId);
					                P_BrowserLocalServerGalleryAll galleryAll = new P_BrowserLocalServerGalleryAll();
					                Bundle args = new Bundle();
					                
					                args.putString("titlename", tmpItem.objectName);
					                args.putString("where", tmpItem.objectName);
					                galleryAll.setArguments(args);
									((BaseContainer2Fragment)getParentFragment()).replaceFragment(galleryAll, true);
									break;
								}
								if(tmpItem.objectId.equals(String.format("%s/%s", devModel, getString(R.string.my_videos))))
								{
									DLog.s("");
									P_BrowserLocalServerVideoViewController video = new P_BrowserLocalServerVideoViewController();
									Bundle args = new Bundle();
					                
					                args.putString("titlename", tmpItem.objectName);
					                args.putString("serverid", tmpItem.objectId);
					                args.putString("servername", tmpItem.objectServerName);
					                

					                video.setArguments(args);
									((BaseContainer2Fragment)getParentFragment()).replaceFragment(video, true);
									break;
								}
								if(tmpItem.objectId.equals(String.format("%s/%s/video/%s", devModel, getString(R.string.my_videos), tmpItem.objectName)))
								{
									DLog.s("");
									// This branch matches only the exact path
									// <server>/<videos>/video/<name>. objectUdn is used as a path
									// prefix, so for example a prefix of /x/ becomes the LIKE
									// pattern /x/% on the video DATA column.
									String where = MediaStore.Video.Media.DATA+" like ?";
				                	String[] whereArgs = {tmpItem.objectUdn+"%"};
					                P_BrowserLocalFolderAllSong_V newBrowserLocalFolder = new P_BrowserLocalFolderAllSong_V();
					                Bundle args = new Bundle();
					                
					                args.putString("titlename", tmpItem.objectName);
					                args.putString("where", where);
									args.putStringArray("whereArgs", whereArgs);
									
									newBrowserLocalFolder.setArguments(args);
									((BaseContainer2Fragment)getParentFragment()).replaceFragment(newBrowserLocalFolder, true);
									break;
								}
								// The folder root is tested before the music, video and photo
								// prefix tests, which would all otherwise start with the same
								// path.
								if(tmpItem.objectId.equals(String.format("%s/%s", devModel, getString(R.string.my_folder))))
								{
									DLog.s("");
									P_BrowserLocalServerFolderViewController folder = new P_BrowserLocalServerFolderViewController();
									Bundle args = new Bundle();
									
					                args.putString("titlename", tmpItem.objectName);
					                args.putString("serverid", tmpItem.objectId);
					                args.putString("servername", tmpItem.objectServerName);

					                folder.setArguments(args);
									((BaseContainer2Fragment)getParentFragment()).replaceFragment(folder, true);
									break;
								}
								// The music, video and photo folder branches share the same
								// pattern: each filters media files by the objectUdn path prefix
								// in the matching MediaStore table, except for photos, which pass
								// the name.
								if(tmpItem.objectId.indexOf(String.format("%s/%s/music/", devModel, getString(R.string.my_folder))) > -1)
								{
									DLog.s("");
									String where = MediaStore.Audio.Media.DATA+" like ?";
				                	String[] whereArgs = {tmpItem.objectUdn+"%"};
					                P_BrowserLocalFolderAllSong newBrowserLocalFolder = new P_BrowserLocalFolderAllSong();
					                Bundle args = new Bundle();
					                
					                args.putString("titlename", tmpItem.objectName);
					                args.putString("where", where);
									args.putStringArray("whereArgs", whereArgs);
									
									newBrowserLocalFolder.setArguments(args);
									((BaseContainer2Fragment)getParentFragment()).replaceFragment(newBrowserLocalFolder, true);
									break;
								}
								if(tmpItem.objectId.indexOf(String.format("%s/%s/video/", devModel, getString(R.string.my_folder))) > -1)
								{
									DLog.s("");
									String where = MediaStore.Video.Media.DATA+" like ?";
				                	String[] whereArgs = {tmpItem.objectUdn+"%"};
					                P_BrowserLocalFolderAllSong_V newBrowserLocalFolder = new P_BrowserLocalFolderAllSong_V();
					                Bundle args = new Bundle();
					                
					                args.putString("titlename", tmpItem.objectName);
					                args.putString("where", where);
									args.putStringArray("whereArgs", whereArgs);
									
									newBrowserLocalFolder.setArguments(args);
									((BaseContainer2Fragment)getParentFragment()).replaceFragment(newBrowserLocalFolder, true);
									break;
								}
								if(tmpItem.objectId.indexOf(String.format("%s/%s/photo/", devModel, getString(R.string.my_folder))) > -1)
								{
									DLog.s("");
					                P_BrowserLocalServerGalleryAll galleryAll = new P_BrowserLocalServerGalleryAll();
					                Bundle args = new Bundle();
					                
					                args.putString("titlename", tmpItem.objectName);
					                args.putString("where", tmpItem.objectName);
					                galleryAll.setArguments(args);
									((BaseContainer2Fragment)getParentFragment()).replaceFragment(galleryAll, true);
									break;
								}
								
								
							}
							// Anything not opened locally above is browsed through the media server
							McntJniControllerAPI.McntDlnaControllerSelectServerUdn(new McntJniControllerCallBack.BooleanCallResponseCallback() {
								@Override
								public void onReturnCallback(boolean result)
								{
									if(result)
									{
										// The result arrives through the callback, and tmpItem is
										// final so the callback can read it. A true result opens
										// the server browser at the bookmarked object id, using
										// the stored sort option and the device UDN.
										BookMarkBrowserBrowseContentserver newBrowserBrowse = new BookMarkBrowserBrowseContentserver();
										Bundle args = new Bundle();
										args.putString("titlename", tmpItem.objectName);
										args.putString("id", tmpItem.objectId);
										args.putInt("sort", tmpItem.sortOption);
										args.putBoolean("sortmode", false);
										args.putBoolean("start", true);
										args.putString("deviceudn", tmpItem.objectUdn);

										newBrowserBrowse.setArguments(args);
										((BaseContainer2Fragment)getParentFragment()).replaceFragment(newBrowserBrowse, true);
									}
									else
									{
										// On failure a notice is queued through setNoticeMessage.
										// It reaches case 19 of this same handler as a separate
										// message.
										setNoticeMessage(R.string.notice, R.string.Server_is_not_available);
									}
								}								
							}, tmpItem.objectUdn);
						}
						
						break;
					}
					case PlaylistMainViewController.PAGE_CURRENTITEM:
					{
						if(viewPager != null)
						{
							// arg1 is the tab index to show, from 0 to 2.
							viewPager.setCurrentItem(msg.arg1);
						}
						break;
					}
					case 7:
					{
						if(msg.obj != null)
						{
							// Codes 7, 8 and 9 take a ContentItem and open a photo, audio or video
							// listing. Photos are selected by title. Audio and video are selected
							// by the item id used as a path prefix, so for example an id of /m/a
							// matches every file whose DATA value starts with /m/a.
							ContentItem mItems = (ContentItem)msg.obj;
							P_BrowserLocalServerGalleryAll galleryAll = new P_BrowserLocalServerGalleryAll();
			                Bundle args = new Bundle();
			                
			                args.putString("titlename", mItems.getTitle());
			                args.putString("where", mItems.getTitle());
			                galleryAll.setArguments(args);
							((BaseContainer2Fragment)getParentFragment()).replaceFragment(galleryAll, true);
						}
						
						break;
					}
					case 8:
					{
						if(msg.obj != null)
						{
							ContentItem mItems = (ContentItem)msg.obj;
							String where = MediaStore.Audio.Media.DATA+" like ?";
		                	String[] whereArgs = {mItems.getId()+"%"};
			                P_BrowserLocalFolderAllSong newBrowserLocalFolder = new P_BrowserLocalFolderAllSong();
			                Bundle args = new Bundle();
			                
			                args.putString("titlename", mItems.getTitle());
			                args.putString("where", where);
							args.putStringArray("whereArgs", whereArgs);
							
							newBrowserLocalFolder.setArguments(args);
							((BaseContainer2Fragment)getParentFragment()).replaceFragment(newBrowserLocalFolder, true);
						}
						break;
					}
					case 9:
					{
						if(msg.obj != null)
						{
							ContentItem mItems = (ContentItem)msg.obj;
							String where = MediaStore.Video.Media.DATA+" like ?";
		                	String[] whereArgs = {mItems.getId()+"%"};
			                P_BrowserLocalFolderAllSong_V newBrowserLocalFolder = new P_BrowserLocalFolderAllSong_V();
			                Bundle args = new Bundle();
			                
			                args.putString("titlename", mItems.getTitle());
			                args.putString("where", where);
							args.putStringArray("whereArgs", whereArgs);
							
							newBrowserLocalFolder.setArguments(args);
							((BaseContainer2Fragment)getParentFragment()).replaceFragment(newBrowserLocalFolder, true);
						}
						break;
					}
					case 19: // notice dialog, see setNoticeMessage
					{
						// arg1 and arg2 must be string resource ids, because they go to
						// setText(int). The dialog has a single OK button. A touch outside does
						// not close it, but the back key still can, since setCancelable is not
						// turned off.
						AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
						final AlertDialog AD = ADB.create();
						LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);
						
						TextView titleTextView = (TextView)customView.findViewById(R.id.dialog_list_title);
						TextView messageTextView = (TextView)customView.findViewById(R.id.dialog_list_message);
						messageTextView.setVisibility(View.VISIBLE);

						Button cancelBtn = (Button)customView.findViewById(R.id.dialog_list_btn_cancel);
						cancelBtn.setText(R.string.ok);
						
						titleTextView.setText(msg.arg1);		
						messageTextView.setText(msg.arg2);
						
						titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
						cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);
						messageTextView.setTypeface(MainActivity.SYSTEM_FONT);
						
						cancelBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v)
							{
								AD.dismiss();
							}
						});
						AD.show();
						AD.setContentView(customView);	
						AD.setCanceledOnTouchOutside(false);
						break;
					}
					default:
						break;
					}
				}
			}
		};
		return mViewGroup;
	}
	
	/**
	 * Queues a notice dialog as message 19 instead of building it directly, so the dialog is
	 * always created on the handler's thread. mMainHandler must already exist when this is called.
	 */
	public void setNoticeMessage(int title, int message)
	{
		Message msg = new Message();
		msg.what = 19;
		msg.arg1 = title;
		msg.arg2 = message;
		PlaylistMainViewController.mMainHandler.sendMessage(msg);
	}
	
	/**
	 * Does nothing while the fragment is detached. Otherwise it posts SORT_NOTIFICATION, and the
	 * handler chooses the dialog by the current tab.
	 */
	private View.OnClickListener onNaviRightClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) 
		{
			if(getActivity() != null)
			{
				PlaylistMainViewController.mMainHandler.sendEmptyMessage(PlaylistMainViewController.SORT_NOTIFICATION);
			}
			
		}
	};
	
	/**
	 * Only calls the superclass. All setup happens in onCreateView.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}

	/**
	 * Supplies exactly three pages, in the order bookmarks, my playlists and phone playlists. That
	 * order must match the tab index used by the sort dialog and by PAGE_CURRENTITEM.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter 
	{
		public SectionsPagerAdapter(FragmentManager fm) 
		{
			super(fm);
		}

		/**
		 * Called only when the fragment manager holds no fragment for this position yet. A new
		 * page gets the current sort option before it is returned. Any position outside 0 to 2
		 * would return null, but getCount limits positions to three.
		 */
		@Override
		public Fragment getItem(int position) 
		{
			Fragment fragment = null;
			if (position == 0) 
			{
				viewBookMarkPlaylist = new BookMarkPlaylist();
				viewBookMarkPlaylist.setSortOption(selectpageIndexBookMarkPlaylists);
				fragment = viewBookMarkPlaylist;
				
			} 
			else if (position == 1) 
			{
				viewMyPlaylist = new MyPlaylist();
				viewMyPlaylist.setSortOption(selectpageIndexMyPlaylists);
				fragment = viewMyPlaylist;
			} 
			else if (position == 2) 
			{
				viewPhonePlaylist = new PhonePlaylist();
				fragment = viewPhonePlaylist;
			} 
			
			return fragment;
		}

		/**
		 * After a restore, the manager may hand back existing fragments without calling getItem.
		 * Reading every instantiated item here keeps the view* fields pointing at the fragments
		 * that are actually shown. The casts rely on the same position order as getItem.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			Object item = super.instantiateItem(container, position);
			if (position == 0)
			{
				viewBookMarkPlaylist = (BookMarkPlaylist) item;
			}
			else if (position == 1)
			{
				viewMyPlaylist = (MyPlaylist) item;
			}
			else if (position == 2)
			{
				viewPhonePlaylist = (PhonePlaylist) item;
			}
			return item;
		}

		@Override
		public int getCount() 
		{
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) 
		{
			// The titles follow the same position order as getItem, and any other position gets an
			// empty title.
			return position == 0 ? getString(R.string.favorite_folders) : position == 1 ? getString(R.string.my_playlists) : position == 2 ? getString(R.string.device_playlists) : "";
		}

		@Override
	    public int getItemPosition(Object object)
	    {
	        // POSITION_NONE makes it possible to reload the PagerAdapter
	        return POSITION_NONE;
	    }

		/**
		 * Neither overload calls super, so FragmentPagerAdapter never detaches a page when it
		 * leaves the offscreen range.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) 
		{
			
		}

		@Override
		public void destroyItem(View container, int position, Object object) 
		{
			
		}
	}
	
	/**
	 * Draws the sort dialog rows with one layout per row type. A recycled view is reused only when
	 * its tag holds the holder class for the current type; otherwise a new view is inflated.
	 * selectedItemPage chooses which tab's sort field decides the check mark.
	 */
	private class SortAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		private ArrayList<PlaylistSort> arrSort;
		private int selectedItemPage = 0;
		
		public SortAdapter(ArrayList<PlaylistSort> _arrSort, int option)
		{
			// mContext must already be set by onCreateView, or this call fails.
			mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.arrSort = _arrSort;
			this.selectedItemPage = option;
		}
		
		@Override
		public int getCount()
		{
			return arrSort.size();
		}
		@Override
		public Object getItem(int position)
		{
			return arrSort.get(position);
		}
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolderMenu cellMenu; 
			PlaylistSort cellSort = arrSort.get(position);
			
			// Type 43520 rows are drawn as section headers with their icon, the "more" image and
			// the "more" text all hidden.
			if(cellSort.getType() == 43520)
			{
				if (convertView == null)
				{
					cellMenu = new ViewHolderMenu();
					convertView = mInflater.inflate(R.layout.list_tidal_sectionheader_more, null);
					cellMenu.img_icon = (ImageView)convertView.findViewById(R.id.image_section_icon);
					cellMenu.img_more = (ImageView)convertView.findViewById(R.id.image_section_more);
					cellMenu.text_section = (TextView)convertView.findViewById(R.id.text_section_title);
					cellMenu.text_more = (TextView)convertView.findViewById(R.id.text_section_more);
					
					convertView.setTag(cellMenu);
				}
				else
				{
					// The adapter reports the default single view type, so a recycled view may
					// belong to another row type. Checking the tag class is what stops a header
					// from being drawn into an option row's view.
					if(convertView.getTag() instanceof ViewHolderMenu)
					{
						cellMenu = (ViewHolderMenu) convertView.getTag();
					}
					else
					{
						cellMenu = new ViewHolderMenu();
						convertView = mInflater.inflate(R.layout.list_tidal_sectionheader_more, null);
						cellMenu.img_icon = (ImageView)convertView.findViewById(R.id.image_section_icon);
						cellMenu.img_more = (ImageView)convertView.findViewById(R.id.image_section_more);
						cellMenu.text_section = (TextView)convertView.findViewById(R.id.text_section_title);
						cellMenu.text_more = (TextView)convertView.findViewById(R.id.text_section_more);
						
						convertView.setTag(cellMenu);
					}
				}
				
				cellMenu.img_icon.setVisibility(View.GONE);
				cellMenu.text_section.setTypeface(MainActivity.SYSTEM_FONT);
				cellMenu.text_section.setText(cellSort.getTitle());
				cellMenu.img_more.setVisibility(View.GONE);
				cellMenu.text_more.setVisibility(View.GONE);
				
			}
			else if(cellSort.getType() == 43690)
			{
				ViewHolderCancel cellCancel;
				if (convertView == null)
				{
					cellCancel = new ViewHolderCancel();
					convertView = mInflater.inflate(R.layout.list_tidal_newplaylist_cancel, null);
					cellCancel.textTitle = (TextView) convertView.findViewById(R.id.txt_servername);
					convertView.setTag(cellCancel);
				}
				else
				{
					if(convertView.getTag() instanceof ViewHolderCancel)
					{
						cellCancel = (ViewHolderCancel) convertView.getTag();
					}
					else
					{
						cellCancel = new ViewHolderCancel();
						convertView = mInflater.inflate(R.layout.list_tidal_newplaylist_cancel, null);
						cellCancel.textTitle = (TextView) convertView.findViewById(R.id.txt_servername);
						convertView.setTag(cellCancel);
					}
				}
				
				cellCancel.textTitle.setTypeface(MainActivity.SYSTEM_FONT);
				cellCancel.textTitle.setText(cellSort.getTitle());
			}
			else if(cellSort.getType() == 43521)
			{
				// The new-playlist row uses the same layout as option rows but a different holder
				// class. Because option rows reuse only views tagged with ViewHolder, they never
				// receive this row's icon.
				ViewHolderAdd cellAdd;
				if (convertView == null)
				{
					cellAdd = new ViewHolderAdd();
					convertView = mInflater.inflate(R.layout.list_tidal_sortlist, null);
					cellAdd.image_check = (ImageView) convertView.findViewById(R.id.image_sort_check);
					cellAdd.text_name = (TextView) convertView.findViewById(R.id.text_sort_name);
					convertView.setTag(cellAdd);
				}
				else
				{
					if(convertView.getTag() instanceof ViewHolderAdd)
					{
						cellAdd = (ViewHolderAdd) convertView.getTag();
					}
					else
					{
						cellAdd = new ViewHolderAdd();
						convertView = mInflater.inflate(R.layout.list_tidal_sortlist, null);
						cellAdd.image_check = (ImageView) convertView.findViewById(R.id.image_sort_check);
						cellAdd.text_name = (TextView) convertView.findViewById(R.id.text_sort_name);
						convertView.setTag(cellAdd);
					}
				}
				cellAdd.image_check.setImageResource(cellSort.getIcon());
				cellAdd.text_name.setTypeface(MainActivity.SYSTEM_FONT);
				cellAdd.text_name.setText(cellSort.getTitle());
			}
			else
			{
				ViewHolder cell;
				if (convertView == null)
				{
					cell = new ViewHolder();
					convertView = mInflater.inflate(R.layout.list_tidal_sortlist, null);
					
					cell.image_check = (ImageView) convertView.findViewById(R.id.image_sort_check);
					cell.text_name = (TextView) convertView.findViewById(R.id.text_sort_name);
					
					convertView.setTag(cell);
				}
				else
				{
					if(convertView.getTag() instanceof ViewHolder)
					{
						cell = (ViewHolder) convertView.getTag();
					}
					else
					{
						cell = new ViewHolder();
						convertView = mInflater.inflate(R.layout.list_tidal_sortlist, null);
						
						cell.image_check = (ImageView) convertView.findViewById(R.id.image_sort_check);
						cell.text_name = (TextView) convertView.findViewById(R.id.text_sort_name);
						
						convertView.setTag(cell);
					}
					
				}
				
				// The check mark is the image's selected state. For example, on tab 1 with
				// selectpageIndexMyPlaylists set to 12, only the descending date-added row is
				// selected. On tab 2 the title row has option 5, which always equals the phone
				// value.
				if(selectedItemPage == 0)
				{
					if(cellSort.getSortOption() == selectpageIndexBookMarkPlaylists)
					{
						cell.image_check.setSelected(true);
					}
					else
					{
						cell.image_check.setSelected(false);
					}
				}
				else if(selectedItemPage == 1)
				{
					if(cellSort.getSortOption() == selectpageIndexMyPlaylists)
					{
						cell.image_check.setSelected(true);
					}
					else
					{
						cell.image_check.setSelected(false);
					}
				}
				else
				{
					if(cellSort.getSortOption() == selectpageIndexPhonePlaylists)
					{
						cell.image_check.setSelected(true);
					}
					else
					{
						cell.image_check.setSelected(false);
					}
				}
				
				cell.text_name.setTypeface(MainActivity.SYSTEM_FONT);
				cell.text_name.setText(cellSort.getTitle());
			}
			return convertView;
		}
		
		/**
		 * The four holder classes are told apart only by class, and that class is what the
		 * instanceof checks in getView use to match a recycled view to a row type.
		 */
		class ViewHolder 
        {
        	ImageView image_check;
        	TextView text_name;
        }
		class ViewHolderAdd 
        {
        	ImageView image_check;
        	TextView text_name;
        }
		class ViewHolderMenu 
        {
        	ImageView img_icon;
        	ImageView img_more;
        	TextView text_section;
        	TextView text_more;
        }
		class ViewHolderCancel 
        {
			TextView textTitle;
		}
	}
	
}
