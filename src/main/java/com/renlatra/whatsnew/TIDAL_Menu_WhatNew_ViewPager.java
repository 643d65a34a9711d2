/*
 * Shows a three-tab pager of browse lists (new, recommended and then exclusive or top) for
 * playlists, albums or tracks, picked by the nTidalType argument, under a custom navigation bar.
 * onCreate reads the title and type from the arguments, and onCreateView builds the pager, the tab
 * strip and the bar. It also installs the static mMainHandler, which turns posted messages into
 * navigation, playback or dialogs. Navigation swaps this fragment out through the parent
 * BaseContainerFragment, so the parent must be that type. Playback hands a queue to MainActivity's
 * static queue manager and handler.
 */
package com.renlatra.whatsnew;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.View.OnClickListener;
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
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.torvovan.ContentItem;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.fragment.BaseContainerFragment;
import com.renlatra.TIDALCallBack;
import com.renlatra.TIDALItem;
import com.renlatra.TIDALSession;
import com.renlatra.artist.TIDAL_Artists;
import com.renlatra.playlist.TIDALPlaylistAdapter;
import com.renlatra.search.TIDAL_Search;
import com.renlatra.sidemenu.RightSideViewController;
import com.renlatra.sidemenu.RightSideViewControllerAdatper;
import com.renlatra.sidemenu.TIDAL_Description;
import com.renlatra.tracks.TIDAL_FinalView;

import java.util.ArrayList;

public class TIDAL_Menu_WhatNew_ViewPager extends Fragment {
	/**
	 * Log tag string; nothing in this class reads it.
	 */
	private static final String TAG = "TIDAL_Menu_WhatNew_MORE";
	
	/**
	 * Public and static so other code can post row actions without holding this fragment. Each
	 * onCreateView replaces it with a handler bound to the newest instance, and the playlist-add
	 * callback also posts through it.
	 */
	public static Handler mMainHandler = null;
	
	/**
	 * Set true when the fragment is created and reset to false on every navigation away from it:
	 * opening a detail page, an artist, track info or a search.
	 */
	public static boolean bViewShowFirst = false;
	
	private Button mBtnNaviLeft1 = null;
	
	private Button mBtnNaviLeft2 = null;
	
	private Button mBtnNaviRight1 = null;
	private Button mBtnNaviRight2 = null;
	
	private TextView mTxtNaviTitle = null;
	
	private ViewGroup mViewGroup = null;
	
	private FrameLayout mProgressLoading = null;
	
	/**
	 * Picks whether getProgress hides (true) or shows (false) the loading overlay. onCreateView
	 * sets it to true before calling getProgress.
	 */
	private boolean bProgressDisable = false;
	private ViewPager viewPager = null;
	private PagerSlidingTabStrip pagerTabStrip = null;
	
	/**
	 * Half the screen width from MainActivity, worked out once per view creation.
	 */
	int colWidth = 0;
	/**
	 * Serves as both the page count and the off-screen page limit. With 3 pages and a limit of 3,
	 * every page stays alive while the user swipes.
	 */
	int MAX_PAGE = 3;
	
	/* NOTIFY HANDLER */
	private static final int NOTICE = 43778;
	/**
	 * Handler message code; no branch in mMainHandler handles it.
	 */
	private static final int NOTIFYDATASETCHANGED = 43776;
	
	/**
	 * Built again in every onCreateView on the child fragment manager, so the pages are nested
	 * inside this fragment.
	 */
	SectionsPagerAdapter mSectionsPagerAdapter;
	
	private String strNaviTitle = null;
	/**
	 * Chooses the page set in SectionsPagerAdapter. Any value other than 0 or 1 falls through to
	 * the track pages.
	 */
	private int nTidalType = 0; //0: PLAYLIST, 1 : ALBUM, 2:Track, 3: Artist
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		bViewShowFirst = true;
		
		// Arguments may be missing. In that case the title stays null and the type stays 0, which
		// gives playlist pages.
		Bundle bundle = getArguments();

		if(bundle != null){
			strNaviTitle = bundle.getString("strNaviTitle");
			nTidalType = bundle.getInt("nTidalType");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The views must be looked up from this inflated root before initSkinNavibar runs, because
		// that method uses the buttons and title without null checks.
		mViewGroup = (ViewGroup) inflater.inflate(R.layout.layout_tidal_noviewpager, container, false);
		
		mBtnNaviLeft1 = (Button) mViewGroup.findViewById(R.id.btn_left1_navibar);
		mBtnNaviLeft2 = (Button) mViewGroup.findViewById(R.id.btn_left2_navibar);
		mBtnNaviRight1 = (Button) mViewGroup.findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 = (Button) mViewGroup.findViewById(R.id.btn_right2_navibar);
		mTxtNaviTitle = (TextView) mViewGroup.findViewById(R.id.txt_center_navibar);
		
		mProgressLoading = (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);
		
		viewPager = (ViewPager) mViewGroup.findViewById(R.id.pager);
		
		pagerTabStrip = (PagerSlidingTabStrip) mViewGroup.findViewById(R.id.pager_tab_strip);
		
		// Uses getChildFragmentManager so the page fragments belong to this fragment and are
		// dropped along with it.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
		
		viewPager.setAdapter(mSectionsPagerAdapter);
		
		// Converts 3 dp into pixels for the current screen density. For example, at density 2.0
		// this gives a 6-pixel gap between pages.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		viewPager.setPageMargin(pageMargin);
		
		viewPager.setOffscreenPageLimit(MAX_PAGE);
		
		// The tab strip reads its titles from the adapter's getPageTitle. It must therefore be
		// bound after setAdapter.
		pagerTabStrip.setViewPager(viewPager);
		pagerTabStrip.setIndicatorColor(Color.rgb(17, 141, 250));
		
		colWidth = MainActivity.screenWidth/2;
		
		// Only runs after every navigation view above has been found.
		initSkinNavibar();
		
		bProgressDisable = true;
		
		// Because bProgressDisable was just set to true, this call hides the loading overlay.
		getProgress();
		
		// Handler() with no arguments binds to the looper of the current thread. Here that is the
		// main thread, since onCreateView runs there. msg.what picks the action and msg.obj
		// carries the item or list.
		mMainHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 0: // playlist selected
				{
					// Every branch that uses the activity or the parent checks getActivity()
					// first, so messages that arrive after the fragment is detached are dropped.
					if(getActivity() != null){
						bViewShowFirst = false;
						
						TIDALItem cellItem = (TIDALItem)msg.obj;
						
						if(cellItem != null){
						
							TIDAL_FinalView newFinal = new TIDAL_FinalView();
							
							Bundle args = new Bundle();
				        	
				        	// The playlist detail page is keyed by the item's UUID with type 0.
				        	// The album branches below key by id with type 1.
				        	args.putString("strNaviTitle", cellItem.getTitle());
				        	args.putString("strUUID", cellItem.getUuid());
				        	args.putInt("nTidalType", 0);
				        	
				        	String _imageUrl = cellItem.getImage();
				        	
				        	// A cover key that is null or empty adds no art argument. Otherwise
				        	// each dash becomes a slash; for example, "ab-cd-ef" becomes
				        	// "ab/cd/ef". That path then sits between the image host prefix and a
				        	// size suffix (480x320 here, 640x640 for albums).
				        	if(_imageUrl != null && _imageUrl.length() != 0){
				        		String imageUrl = _imageUrl.replace("-", "/");
								
				        		imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/480x320.jpg";
				        		args.putString("strAlbumArt", imageUrl);
		        			}
				        	
				        	newFinal.setArguments(args);
				        	
				        	((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);
						}
					}
				}
					break;
					
				case 1: // album selected
				{
					if(getActivity() != null){
						bViewShowFirst = false;
						
						TIDALItem cellItem = (TIDALItem)msg.obj;
						
						if(cellItem != null){
						
							TIDAL_FinalView newFinal = new TIDAL_FinalView();
							
							Bundle args = new Bundle();
				        	
				        	args.putString("strNaviTitle", cellItem.getTitle());
				        	args.putString("strUUID", cellItem.getId());
				        	args.putInt("nTidalType", 1);
				        	
				        	String _imageUrl = cellItem.getCover();
				        	
				        	if(_imageUrl != null && _imageUrl.length() != 0){
				        		String imageUrl = _imageUrl.replace("-", "/");
								
				        		imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/640x640.jpg";
				        		args.putString("strAlbumArt", imageUrl);
		        			}
				        	
				        	newFinal.setArguments(args);
				        	
				        	((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);
						}
					}
				}
					break;
					
				// Codes 45058, 45059 and 45060 match the ids given to the rows of the track menu
				// built in getTrackInfo.
				case 45059: // go to artist
				{
					if(getActivity() != null){
						bViewShowFirst = false;
						
						TIDALItem cellItem = (TIDALItem)msg.obj;

						TIDAL_Artists newFinal = new TIDAL_Artists();
						
						Bundle args = new Bundle();
			        	
			        	args.putString("strNaviTitle", cellItem.getArtist_name());
			        	args.putString("strUUID", cellItem.getArtist_id());
			        	args.putInt("nTidalType", 3);
			        	// Unlike the album branches, the artist page gets the raw cover value, not
			        	// a built image path.
			        	args.putString("strAlbumArt", cellItem.getCover());
			        	
			        	newFinal.setArguments(args);
			        	
			        	((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);
					}
				}
					break;
					
				case 45058: // track info
				{
					if(getActivity() != null){
						bViewShowFirst = false;
						
						TIDALItem item = (TIDALItem) msg.obj;
						
						// Track info opens a description page with type 2, keyed by the track id.
						TIDAL_Description description = new TIDAL_Description();
						Bundle argsinfo = new Bundle();

						argsinfo.putString("strNaviTitle", item.getTitle());
						argsinfo.putString("strUUID", item.getId());
						argsinfo.putInt("nTidalType", 2);
						
						description.setArguments(argsinfo);
							
						((BaseContainerFragment) getParentFragment()).replaceFragment(description, true);
					}
				}
				break;

				case 45060: // go to album
				{
					if(getActivity() != null){
						bViewShowFirst = false;
						
						TIDALItem item = (TIDALItem) msg.obj;
						
						TIDAL_FinalView newFinal = new TIDAL_FinalView();
						
						Bundle args = new Bundle();
			        	
			        	// Uses the album fields of a track item, so a track row can open its album
			        	// with the same 640x640 art rule as the album branch.
			        	args.putString("strNaviTitle", item.getAlbum_title());
			        	args.putString("strUUID", item.getAlbum_id());
			        	args.putInt("nTidalType", 1);
			        	
			        	String _imageUrl = item.getAlbum_cover();
			        	
			        	if(_imageUrl != null && _imageUrl.length() != 0){
			        		String imageUrl = _imageUrl.replace("-", "/");
							
			        		imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/640x640.jpg";
			        		args.putString("strAlbumArt", imageUrl);
	        			}
			        	
			        	newFinal.setArguments(args);
			        	
			        	((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);
					}
				}
				break;
					
				case TIDALSession.TIDAL_PLAYLISTS_LIST_ADD: // add track to playlist
				{
					// msg.obj holds the user's playlists for the dialog, and msg.arg1 holds the
					// numeric id of the track to add.
					ArrayList<TIDALItem> arrPlaylist = (ArrayList<TIDALItem>)msg.obj;
					
					getPlaylistAdd(arrPlaylist, msg.arg1);
				}
					break;
						
				case NOTICE:
				{
					// Toasts need a context, so a notice that arrives while detached is dropped.
					// arg1 0 shows the removed text, 1 shows the added text, and any other value
					// shows nothing.
					if(getActivity() == null) break;
					switch (msg.arg1) {
					case 0:
						Toast.makeText(getActivity(), getString(R.string.vtuner_remove), Toast.LENGTH_SHORT).show();
						break;
					case 1:
						Toast.makeText(getActivity(), getString(R.string.vtuner_added), Toast.LENGTH_SHORT).show();
						break;

					default:
						break;
					}
				}
					break;
					
				// Builds a play queue from a list. msg.arg1 is the id of the tapped track, and any
				// value of 0 or less means nothing is played.
				case 2: // play track list
				{
					if(getActivity() != null){
						ArrayList<TIDALItem> arrWhatNew = (ArrayList<TIDALItem>) msg.obj;
						String strCellId = null;
						
						if(msg.arg1 > 0){
							strCellId = String.valueOf(msg.arg1);
						}
						
						int playIndex = 0;
						
						ArrayList<ContentItem> arrContents = new ArrayList<ContentItem>();
						
						// Only entries whose section is 2 and that are ready to stream go into the
						// queue. Other entries, such as headers or unplayable rows, are skipped,
						// so queue positions can differ from list positions.
						if(arrWhatNew != null && strCellId != null){
							for(int i=0;i<arrWhatNew.size();i++){
								TIDALItem cell = arrWhatNew.get(i);
								if(cell.getSection() == 2){
									if(cell.getStreamReady()){
									ContentItem itemTrack = new ContentItem();
					        		
									// Local mode 6 and item class 8 are the fixed tags this class
									// puts on every queued track.
									itemTrack.setLocalMode(6);
									itemTrack.setItemClass(8);
									itemTrack.setAlbum(cell.getAlbum_title());
									itemTrack.setArtist(cell.getArtist_name());
									itemTrack.setTitle(cell.getTitle());
									
					        		String _imageUrl = cell.getAlbum_cover();
									
					        		if(_imageUrl != null && _imageUrl.length() != 0){
					        			String imageUrl = _imageUrl.replace("-", "/");
										
										// Queue art uses the smaller 320x320 size and is set as
										// both the art and the art URI.
										imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/320x320.jpg";
										
						        		itemTrack.setAlbumArt(imageUrl);
										itemTrack.setAlbumArtUri(imageUrl);
			        				}
					        		
					        		// The raw duration is converted through
					        		// TIDALSession.getDuration before it is stored, and only when
					        		// one is present.
					        		if(cell.getDuration() != null) itemTrack.setDuration(TIDALSession.getDuration(cell.getDuration()));
					        		
					        		itemTrack.setId(cell.getId());
					        		
					        		arrContents.add(itemTrack);
									}
				        		}
							}
							
							// Finds the tapped track in the filtered queue by id string. For
							// example, queue ids "7", "123", "9" with arg1 123 give playIndex 1.
							// If no id matches, playback starts at 0.
							for(int j=0;j<arrContents.size();j++){
								String id = arrContents.get(j).getId();
								
								if(strCellId.equals(id)){
									playIndex = j;
									break;
								}
							}
							
							// A return here leaves handleMessage entirely. An empty queue
							// therefore sends nothing to MainActivity.
							if(arrContents.isEmpty()) return;
							
							// The index has to be set on the queue manager before the data is
							// added, and before QUEUE_SETTING and then STARTPLAY are posted in
							// that order.
							MainActivity.mQueueManager.playIndex = playIndex;
							
							MainActivity.mQueueManager.setQueueDataAdd(arrContents);
							
							MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
							
							Message msg0 = new Message();
							msg0.what = MainActivity.STARTPLAY;
							msg0.obj = arrContents.get(playIndex);
							MainActivity.mMainHandler.sendMessage(msg0);
						}
					}
				}
					break;
				// Opens the track action menu dialog for the item in msg.obj.
				case 47872: // show track menu
					if(getActivity() != null){
						TIDALItem obj = (TIDALItem) msg.obj;
						
						getTrackInfo(obj);
					}
					break;
				default:
					break;
				}
			}
		};
		
		return mViewGroup;
	}

	/**
	 * Shows the user's playlists in a dialog. Picking a real playlist adds the track in two
	 * network steps: first fetch the playlist's ETag and item count, then post the add with them.
	 * A success posts NOTICE with arg1 1, which leads to the "added" toast.
	 */
	private void getPlaylistAdd(final ArrayList<TIDALItem> _arr, final int trackId){
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		
		LayoutInflater Li = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View customView = Li.inflate(R.layout.layout_dialog_tidal_addtoplaylist, null);
		TextView title = (TextView)customView.findViewById(R.id.dialog_list_title);
		
		title.setText(R.string.deezer_add_track_to_my_playlist);

		ListView listView = (ListView)customView.findViewById(R.id.dialog_list_listview);
		listView.setVisibility(View.VISIBLE);
		
		// The adapter and the click handler share _arr, so a position in the list maps straight to
		// a playlist item.
		TIDALPlaylistAdapter deezerplaylistAdapter = new TIDALPlaylistAdapter(getActivity(), _arr);
		listView.setAdapter(deezerplaylistAdapter);
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View currentView,
					int position, long lposition) {
				
				final TIDALItem itemCell = _arr.get(position);
				
				// Entries are marked by section. The NEW and CANCEL rows are special entries, and
				// every other section counts as a real playlist.
				switch (itemCell.getSection()) {
				case TIDALSession.TIDAL_PLAYLISTS_LIST_NEW:
					break;
					
				case TIDALSession.TIDAL_PLAYLISTS_LIST_CANCEL:
					{
						AD.dismiss();
					}
					break;
				default:
					{
						// The request is sent after the dialog has already closed. The result
						// comes back through the callbacks, and failures (res false) post nothing.
						TIDALSession.getPostPlaylistEtag(new TIDALCallBack.TIDALResponseEtagCallback() {
			        		
							@Override
							public void onResponse(String eTag, int totalNumberOfItems) {
								
								TIDALSession.getPostPlaylistAdd(new TIDALCallBack.TIDALResponseBooleanCallback() {
					        		
									@Override
									public void onResponse(boolean res) {
										
										if(res){
											Message msg = new Message();
											msg.what = NOTICE;
											msg.arg1 = 1; //Vtuner Added
											
											mMainHandler.sendMessage(msg);
										}
									}
				        		}, false, itemCell.getUuid(), itemCell.getUuid(), eTag, String.valueOf(trackId), totalNumberOfItems, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
							
							}
		        		}, itemCell.getUuid(), MainActivity.tidal_countryCode);
					}
					break;
				}
				
				// Runs for every branch, so any tap closes the dialog.
				AD.dismiss();
			}
		});
		
		// The custom view is set after show(), so the AlertDialog does not replace it with its own
		// layout when it is built.
		AD.show();
		AD.setContentView(customView);
		// Only the list rows or the cancel entry can close this dialog; a tap outside it does not.
		AD.setCanceledOnTouchOutside(false);
	}
	/**
	 * Shows a fixed action menu for a track. Each row's numeric id matches a handler code used
	 * elsewhere in this class. The menu is built only while attached to an activity.
	 */
	public void getTrackInfo(final TIDALItem item){
		if(getActivity() != null){
					
				AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
				final AlertDialog AD = ADB.create();
				
				LayoutInflater Li = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		        View customView = Li.inflate(R.layout.alert_tidal_right_list, null);
				
		        ListView lvRight = (ListView)customView.findViewById(R.id.lv_tidal_right);
		        
		        ArrayList<RightSideViewController> arrItem = new ArrayList<RightSideViewController>();
		        
		        RightSideViewController item0 = new RightSideViewController(720905,R.drawable.selected_tidal_favorite, "Favorite");
		        arrItem.add(item0);
		        RightSideViewController item1 = new RightSideViewController(45056,R.drawable.selected_tidal_list_add_to_playlist, "Add to Playlist");
		        arrItem.add(item1);
		        RightSideViewController item2 = new RightSideViewController(45057,R.drawable.selected_tidal_list_radio, "Track Radio");
		        arrItem.add(item2);
		        RightSideViewController item3 = new RightSideViewController(45058,R.drawable.selected_tidal_list_trackinfo, "Track Info");
		        arrItem.add(item3);
		        RightSideViewController item4 = new RightSideViewController(45059,R.drawable.selected_tidal_list_go_to_artist, "Go to Artist");
		        arrItem.add(item4);
		        RightSideViewController item5 = new RightSideViewController(45060,R.drawable.selected_tidal_list_go_to_album, "Go to Album");
		        arrItem.add(item5);
		        
		        RightSideViewControllerAdatper trackAdapter = new RightSideViewControllerAdatper(getActivity(),arrItem);
		        lvRight.setAdapter(trackAdapter);
		        
		        lvRight.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						// Every row tap only closes the menu.
						AD.dismiss();
					}
				});
				
				AD.show();
				AD.setContentView(customView);
				
			}
	
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * Switches the loading overlay based on bProgressDisable. Both branches post the change to the
	 * UI thread, so this can be called from any thread, and it does nothing while detached or
	 * before the overlay is found.
	 */
	public void getProgress(){
		if(getActivity() != null){
			
			if(bProgressDisable){
				if(mProgressLoading != null){
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							mProgressLoading.setVisibility(View.GONE);
						}
					});
				}
			}else{
				if(mProgressLoading != null){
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
	 * Sets up the navigation bar: back and menu on the left, right button 1 hidden, search on the
	 * right with the title taken from the arguments. It needs the views found in onCreateView
	 * first.
	 */
	public void initSkinNavibar(){
		mBtnNaviLeft1.setVisibility(View.VISIBLE);
		mBtnNaviLeft1.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
		
		mBtnNaviLeft2.setVisibility(View.VISIBLE); 
		mBtnNaviLeft2.setBackgroundResource(R.drawable.selector_topnavi_btn_menu);
		
		mTxtNaviTitle.setText(strNaviTitle);
		mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);
		
		mBtnNaviRight1.setVisibility(View.GONE);
		
		mBtnNaviRight2.setVisibility(View.VISIBLE);
		mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_search);
		mBtnNaviRight2.setText(R.string.search_hint);
		
		mBtnNaviLeft1.setOnClickListener(onBackClickListener);
		mBtnNaviLeft2.setOnClickListener(onMenuClickListener);
		mBtnNaviRight2.setOnClickListener(onSearchClickListner);
	}
	
	/**
	 * Back and menu do not change fragments here. They post a code to MainActivity's static
	 * handler, which carries out the action.
	 */
	private OnClickListener onBackClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
        	
        	MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
        	
        }
    };
    
    private OnClickListener onMenuClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
        	
        	MainActivity.mMainHandler.sendEmptyMessage(MainActivity.TIDAL_MENU_OFEN);
        	
        }
    };
    
    private OnClickListener onSearchClickListner = new OnClickListener() {

        @Override
        public void onClick(View v) {
        	
        	createNewSearch();
        }
    };
    
    /**
     * Opens a search input dialog. The keyboard's done action and the positive button run the same
     * steps: blank input closes the dialog and shows a notice, while any other text opens a search
     * page. The page is titled with the raw text, and the URL-encoded text is its query path.
     */
    protected void createNewSearch() {
    	AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		
		LayoutInflater Li = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View customView = Li.inflate(R.layout.layout_dialog_deezer, null);
        
        final EditText input = (EditText)customView.findViewById(R.id.dialog_playlist_edittext);
        TextView editTextTitle = (TextView)customView.findViewById(R.id.dialog_playlist_title);
        editTextTitle.setText(R.string.search_hint);
        
    	Button postiButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_positive);
        
        Button negativeButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_negative);
        
        input.setOnEditorActionListener(new OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) { 
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                	Editable E = input.getText();
                	
                	String UserInputString = E.toString();
                	
                	// An empty entry does not start a search. The input dialog is closed before
                	// the notice dialog is shown.
                	if(UserInputString.equals("") || UserInputString == null){
                		AD.dismiss();
                		setTitleMessageDialog(R.string.notice, R.string.please_enter_search_name);
                	}else{
						bViewShowFirst = false;
                		
                		String _UserInputString = TIDALSession.getEncodeURLComponent(UserInputString);
                		
                		TIDAL_Search search = new TIDAL_Search();
                    	Bundle args = new Bundle();
                    	
                    	// For example, input "a b" gives the title "Search:a b", and the path is
                    	// whatever getEncodeURLComponent makes of that text.
                    	args.putString("strNaviTitle", "Search:" + UserInputString);
                    	args.putString("strPath", _UserInputString);
                    	search.setArguments(args);
                    	
                        ((BaseContainerFragment) getParentFragment()).replaceFragment(search, true);
                		
	                	AD.dismiss();
                	}
                }
                // Returning false lets the editor carry on with its default action handling after
                // the done action.
                return false;
            }
        });
        
        postiButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Editable E = input.getText();
				
				String UserInputString = E.toString();
				
				if(UserInputString.equals("") || UserInputString == null){
            		AD.dismiss();
            		setTitleMessageDialog(R.string.notice, R.string.please_enter_search_name);
            	}else{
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
			}
		});
        
        negativeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				AD.dismiss();
			}
		});
        
        AD.show();
        AD.setContentView(customView);
        // Clearing these window flags lets the EditText in the custom view take focus and get the
        // keyboard. Forcing the soft input visible opens the keyboard straight away.
        AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM); 
        AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
    
    /**
     * Shows a one-button notice built from two string resource ids. It runs through runOnUiThread
     * so callers on any thread can use it, and it does nothing while detached.
     */
    public void setTitleMessageDialog(final int title, final int message){
		if(getActivity() != null){
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
					final AlertDialog AD = ADB.create();
					
					LayoutInflater Li = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			        View customView = Li.inflate(R.layout.layout_dialog_common_deezerlist, null);
					
			        
			        final TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
			        TextView messageTextView = (TextView) customView.findViewById(R.id.dialog_list_message);
			        messageTextView.setVisibility(View.VISIBLE);
			        messageTextView.setGravity(Gravity.CENTER);
			        final Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);
			        // The layout's cancel button is relabelled as OK and is the only way to close
			        // the notice.
			        cancelBtn.setText(R.string.ok);
			        titleTextView.setText(title);
			        messageTextView.setText(message);
			        
			        titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
			        cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);
			        messageTextView.setTypeface(MainActivity.SYSTEM_FONT);
			        
			        cancelBtn.setOnClickListener(new OnClickListener() {
						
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
    
    /**
     * Makes one page fragment per position. Each page gets a path (playlists, albums or tracks), a
     * browsing item and the matching type number as arguments.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        
        /**
         * Both destroyItem overloads are left empty, so page fragments are never detached when a
         * page leaves the off-screen range.
         */
        @Override
    	public void destroyItem(View container, int position, Object object) {
    	}
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Fragment getItem(int position) {
        	Fragment viewRecommended = null;
        	
        	Bundle args;
        	
        	// In every branch, positions 0 and 1 give new and recommended. Any other position
        	// gives the third list: exclusive for playlists, top for albums and tracks.
        	if(nTidalType == 0){ //playlist
        	
	        	if(position == 0){
	        		viewRecommended = new TIDAL_WhatNew_More();
	            	
	            	
	            	args = new Bundle();
	            	
	            	args.putInt("nTidalType", 0);
            		args.putString("path", "playlists");
            		args.putString("browsingItem", "new");
	            	
	            	viewRecommended.setArguments(args);
	        	}else if(position == 1){
	        		viewRecommended = new TIDAL_WhatNew_More();
	            	
	            	
	            	args = new Bundle();
	            	
	            	args.putInt("nTidalType", 0);
            		args.putString("path", "playlists");
            		args.putString("browsingItem", "recommended");
	        		
	        		viewRecommended.setArguments(args);
	        	}else{
	        		viewRecommended = new TIDAL_WhatNew_More();
	            	
	            	
	            	args = new Bundle();
	            	
	            	args.putInt("nTidalType", 0);
            		args.putString("path", "playlists");
            		args.putString("browsingItem", "exclusive");
	            	
            		viewRecommended.setArguments(args);
	        	}
        	}else if(nTidalType == 1){
        		if(position == 0){
	        		viewRecommended = new TIDAL_WhatNew_More();
	            	
	            	
	            	args = new Bundle();
	            	
	            	args.putInt("nTidalType", 1);
            		args.putString("path", "albums");
            		args.putString("browsingItem", "new");
	            	
	            	viewRecommended.setArguments(args);
	        	}else if(position == 1){
	        		viewRecommended = new TIDAL_WhatNew_More();
	            	
	            	
	            	args = new Bundle();
	            	
	            	args.putInt("nTidalType", 1);
            		args.putString("path", "albums");
            		args.putString("browsingItem", "recommended");
	        		
	        		viewRecommended.setArguments(args);
	        	}else{
	        		viewRecommended = new TIDAL_WhatNew_More();
	            	
	            	
	            	args = new Bundle();
	            	
	            	args.putInt("nTidalType", 1);
            		args.putString("path", "albums");
            		args.putString("browsingItem", "top");
	            	
            		viewRecommended.setArguments(args);
	        	}
        	}else{ //TRACK
        		if(position == 0){
	        		viewRecommended = new TIDAL_WhatNew_More();
	            	
	            	
	            	args = new Bundle();
	            	
	            	args.putInt("nTidalType", 2);
            		args.putString("path", "tracks");
            		args.putString("browsingItem", "new");
	            	
	            	viewRecommended.setArguments(args);
	        	}else if(position == 1){
	        		viewRecommended = new TIDAL_WhatNew_More();
	            	
	            	
	            	args = new Bundle();
	            	
	            	args.putInt("nTidalType", 2);
            		args.putString("path", "tracks");
            		args.putString("browsingItem", "recommended");
	        		
	        		viewRecommended.setArguments(args);
	        	}else{
	        		viewRecommended = new TIDAL_WhatNew_More();
	            	
	            	
	            	args = new Bundle();
	            	
	            	args.putInt("nTidalType", 2);
            		args.putString("path", "tracks");
            		args.putString("browsingItem", "top");
	            	
            		viewRecommended.setArguments(args);
	        	}
        	}
        	
        	return viewRecommended;
        }

        @Override
        public int getCount() {
        	// Returns the shared MAX_PAGE value, so the tab count and the off-screen limit change
        	// together.
        	return MAX_PAGE;
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
        	// The title logic must match getItem: type 0 names the third tab Exclusive, and every
        	// other type names it Top. Positions outside 0 to 2 give null.
        	if(nTidalType == 0){
	        	switch (position) {
				case 0:
					return "New";
				case 1:
					return "Recommended";
				case 2:
					return "Exclusive";
	
				default:
					break;
				}
        	}else{
        		switch (position) {
				case 0:
					return "New";
				case 1:
					return "Recommended";
				case 2:
					return "Top";
				default:
					break;
				}
        	}
        	
        	return null;
        }
        
        // 정의한거 새로고침 하기 위해서
        @Override
        public int getItemPosition(Object object) {
        	// POSITION_NONE marks every page as changed, so a notifyDataSetChanged call recreates
        	// each page through getItem instead of reusing it.
        	return POSITION_NONE;
        }
    }
}
