/*
 * Shows one category of search results (artists, albums, playlists or tracks, chosen by the
 * nTidalType argument) in a two-column grid, and loads more pages as the user scrolls to the end.
 * onCreate starts the first request for 20 items. The response callbacks append parsed TIDALItem
 * rows to arrSearch and post NOTIFYDATASETCHANGED to mMainHandler, which onCreateView creates and
 * which handles every later action. Row taps, the track info button and the popup menus all post
 * Messages to that handler. The handler then opens detail fragments in the parent
 * BaseContainerFragment or hands a play queue to MainActivity. arrSearch, nIndex,
 * totalNumberOfItems and bUpdatedBG form the shared paging state, and a paging request starts only
 * while bUpdatedBG is false.
 */
package com.renlatra.search;

import android.app.AlertDialog;
import android.app.Service;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.GridLayoutManager.SpanSizeLookup;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvovan.ContentItem;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.browser.Browser;
import com.ixvetor.fragment.BaseContainerFragment;
import com.squareup.picasso.Picasso;
import com.renlatra.TIDALCallBack;
import com.renlatra.TIDALCallBack.TIDALResponseBooleanCallback;
import com.renlatra.TIDALCallBack.TIDALResponseCallback;
import com.renlatra.TIDALCallBack.TIDALResponseEtagCallback;
import com.renlatra.TIDALCallBack.TIDALResponseFavoriteCallback;
import com.renlatra.TIDALItem;
import com.renlatra.TIDALSession;
import com.renlatra.artist.TIDAL_Artists;
import com.renlatra.playlist.TIDALPlaylistAdapter;
import com.renlatra.sidemenu.RightSideViewController;
import com.renlatra.sidemenu.RightSideViewControllerAdatper;
import com.renlatra.sidemenu.TIDAL_Description;
import com.renlatra.tracks.TIDAL_FinalView;
import com.renlatra.whatsnew.TIDAL_Menu_WhatNew_ViewPager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects its arguments Bundle to hold nTidalType, strNaviTitle, path and browsingItem. Without a
 * Bundle no request is made and the grid stays empty.
 */
public class TIDAL_Search_More extends Fragment {
	private static final String TAG = "TIDAL_Menu_WhatNew";
	
	//Navibar
	private Button mBtnNaviLeft1, mBtnNaviLeft2, mBtnNaviRight1;
	/**
	 * Navigation bar views, looked up in onCreateView and styled by initSkinNavibar. Only the two
	 * left buttons are shown and given click listeners.
	 */
	private Button mBtnNaviRight2 = null;
	private TextView mTxtNaviTitle = null;
	
	//Values - NaviTitle
	private String strNaviTitle;
	
	//Values - Contents
	private ViewGroup mViewGroup = null;
	private RecyclerView recyclerview = null;
	/**
	 * Loading overlay toggled by getProgress. It is null until onCreateView runs, which is why
	 * getProgress checks it before use.
	 */
	private FrameLayout mProgressLoading = null;
	/**
	 * When true, getProgress hides the loading overlay; when false, it shows it. Set to true once
	 * the first page has been parsed or has failed to parse.
	 */
	private boolean bProgressDisable = false;
	/**
	 * Created in onCreateView, so it is still null while the first request from onCreate may
	 * already be running. That is why loadTableData checks it before posting NOTIFYDATASETCHANGED.
	 */
	public Handler mMainHandler = null;
	
	//Values - Tidal
	private ArrayList<TIDALItem> arrSearch = null;
	/**
	 * Replaced in onCreateView by a fresh instance. Both instances read the same arrSearch, so
	 * rows appended before the view exists still appear once the new adapter is attached.
	 */
	private TIDAL_Search_MoreAdapter adapter = null;
	/**
	 * Half the screen width, set in onCreateView and used as the width of grid cells; e.g. a
	 * screen width of 1080 gives 540.
	 */
	int colWidth = 0;
	/**
	 * Set to true whenever this fragment opens another screen. When the view is rebuilt on return,
	 * onCreateView then hides the loading overlay instead of showing it again.
	 */
	private boolean bViewShow = false;
	/**
	 * Picks the result category and the JSON key to parse: 3 reads artists, 1 albums, 0 playlists,
	 * and any other value tracks.
	 */
	private int nTidalType = 0;
	/**
	 * path and browsingItem are passed as the first two arguments of TIDALSession.getPostSearch
	 * for the first page, and reused unchanged for every later page.
	 */
	private String path = null;
	private String browsingItem = null;
	
	//Grid Layout Manager
	GridLayoutManager gridLayoutManager=null;
	/**
	 * Keeps a second page request from starting while one is pending. It is set to true before
	 * loadRefreshTableData runs, and back to false when a paging response is null or after it has
	 * been parsed or has failed to parse.
	 */
	boolean bUpdatedBG = false;
	/**
	 * Number of items requested so far, raised by limit before each request and used as the next
	 * offset. E.g. after the first page of 20 it is 20; the next page asks for 50 from offset 20
	 * and raises it to 70.
	 */
	int nIndex = 0;
	/**
	 * Total result count reported by the first page; paging stops once nIndex reaches it. Stays 0
	 * if the first response lacks it, which blocks all further pages.
	 */
	int totalNumberOfItems = 0;
	
	/**
	 * Private message codes for mMainHandler. They must stay distinct from the other what values
	 * it handles (-2, 0, 1, 2, TIDALSession.TIDAL_PLAYLISTS_LIST_ADD, 45059, 47872, 47873), or a
	 * message would be routed to the wrong case.
	 */
	private static final int NOTIFYDATASETCHANGED = 43776;
	private static final int NOTIFYDATASETCHANGED_MORE = 43777;
	private static final int NOTICE = 43778;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// arrSearch and the adapter are created here, before the view exists, because the first
		// request started below appends to arrSearch from its callback.
		arrSearch = new ArrayList<TIDALItem>();
		adapter = new TIDAL_Search_MoreAdapter();
		bViewShow = false;
		
		// Arguments are read once. nTidalType must be set before loadTableData is called, because
		// that method branches on it.
		Bundle bundle = getArguments();
		if (bundle != null){
			nTidalType = bundle.getInt("nTidalType");
			strNaviTitle = bundle.getString("strNaviTitle");
			path = bundle.getString("path");
			browsingItem = bundle.getString("browsingItem");
		    // First page: 20 items from offset 0, which raises nIndex to 20.
		    loadTableData(path,browsingItem,20,0,MainActivity.tidal_countryCode);
		}
	}
	
	/**
	 * Asks for the next page when the last adapter item is laid out. E.g. with 20 items, first
	 * visible position 14 and 6 attached children, 14 + 6 equals 20, so NOTIFYDATASETCHANGED_MORE
	 * is posted. The check runs on every scroll event at the end, so bUpdatedBG here and in the
	 * handler keeps paging to one request at a time.
	 */
	private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);			
			int childCount = recyclerView.getChildCount();
			int totalItemCount = gridLayoutManager.getItemCount();
			int firstView = gridLayoutManager.findFirstVisibleItemPosition();
			
			if(bUpdatedBG == false)
			{
				if( (childCount + firstView ) == totalItemCount )
				{
					mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED_MORE);
				}
			}
		}
	};
	
	/**
	 * Back and menu taps are only forwarded as messages to MainActivity's handler; this fragment
	 * does not pop itself.
	 */
	private View.OnClickListener onBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {		
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
		}
	};
	
	private View.OnClickListener onMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {		
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.TIDAL_MENU_OFEN);
		}
	};
 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The inflated layout must contain the navigation bar ids, progress_loading and
		// recycler_view, since all are looked up below without null checks.
		mViewGroup = (ViewGroup)inflater.inflate(R.layout.layout_tidal_normal_norecyclerview_drawer, container, false);
        mBtnNaviLeft1 = (Button)mViewGroup.findViewById(R.id.btn_left1_navibar);
		mBtnNaviLeft2 = (Button)mViewGroup.findViewById(R.id.btn_left2_navibar);
		mBtnNaviRight1 = (Button)mViewGroup.findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 = (Button)mViewGroup.findViewById(R.id.btn_right2_navibar);
		mTxtNaviTitle = (TextView)mViewGroup.findViewById(R.id.txt_center_navibar);
		
		mProgressLoading = (FrameLayout)mViewGroup.findViewById(R.id.progress_loading);
		
		recyclerview = (RecyclerView)mViewGroup.findViewById(R.id.recycler_view);
		// Tells RecyclerView that adapter changes do not change its own size, so data refreshes
		// only lay out its children again.
		recyclerview.setHasFixedSize(true);
		recyclerview.setFocusable(false);		
		recyclerview.addOnScrollListener(onScrollListener);		
		colWidth = MainActivity.screenWidth/2;
		// Two spans, so a one-span cell gets half the width, matching colWidth.
		gridLayoutManager = new GridLayoutManager(getActivity(), 2);
		gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		gridLayoutManager.setAutoMeasureEnabled(true);
		// Rows of section -1 (header) and 2 (track) take both spans and form a full-width row.
		// Artists, albums and playlists take one span each, so two of them share a row.
		gridLayoutManager.setSpanSizeLookup(new SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {		
				TIDALItem item = arrSearch.get(position);
				return (item.getSection()==-1 || item.getSection()==2) ? 2 : 1;
			}
		});
		recyclerview.setLayoutManager(gridLayoutManager);		
		
		initSkinNavibar();
		// On a first visit with the overlay still enabled, it is shown, then hidden at once if
		// Browser.bTidalProgress is set. A return visit (bViewShow true), or a view built after
		// the first page finished, hides it.
		if(!bViewShow && !bProgressDisable){
			bProgressDisable = false;
			getProgress();
			if(Browser.bTidalProgress){
				bProgressDisable = true;
				getProgress();
			}
		}else{
			bProgressDisable = true;
			getProgress();
		}
		// A new adapter for each view, because the RecyclerView is new each time onCreateView
		// runs; the data itself stays in arrSearch.
		adapter = new TIDAL_Search_MoreAdapter();
		recyclerview.setAdapter(adapter);
		
		// Created without a Looper argument, so it binds to the thread running onCreateView and
		// handleMessage runs there. Request callbacks and click listeners post here so that view
		// and fragment changes happen on that thread.
		mMainHandler = new Handler()
		{
			public void handleMessage(Message msg){
				switch(msg.what){
					// Comes from onMoreClickListener with the header TIDALItem as obj. It opens
					// the view pager with a type chosen by the item's section header: playlists 0,
					// albums 1, anything else 2.
					case -2: // Section "more"
						TIDALItem objMore = (TIDALItem)msg.obj;
						if(objMore != null){
							bViewShow = true;
							if(objMore.getSectionHeader() == TIDALItem.SECTIONHEADER_PLAYLISTS){
								TIDAL_Menu_WhatNew_ViewPager newFinal = new TIDAL_Menu_WhatNew_ViewPager();
								Bundle args = new Bundle();
								args.putString("strNaviTitle", "What's New : Playlists");
								args.putInt("nTidalType", 0);
								newFinal.setArguments(args);
								((BaseContainerFragment)getParentFragment()).replaceFragment(newFinal, true);
							}else if(objMore.getSectionHeader() == TIDALItem.SECTIONHEADER_ALBUMS){
								TIDAL_Menu_WhatNew_ViewPager newFinal = new TIDAL_Menu_WhatNew_ViewPager();
								Bundle args = new Bundle();
								args.putString("strNaviTitle", "What's New : Albums");
								args.putInt("nTidalType", 1);
								newFinal.setArguments(args);
								((BaseContainerFragment)getParentFragment()).replaceFragment(newFinal, true);
							}else
							{
								TIDAL_Menu_WhatNew_ViewPager newFinal = new TIDAL_Menu_WhatNew_ViewPager();
								Bundle args = new Bundle();
								args.putString("strNaviTitle", "What's New : Tracks");
								args.putInt("nTidalType", 2);
								newFinal.setArguments(args);
								((BaseContainerFragment)getParentFragment()).replaceFragment(newFinal, true);
							}
						}			
					break;
					// Opens a playlist: the row's uuid becomes strUUID and its image key becomes
					// 480x320 art. The check on getActivity skips the switch if the fragment has
					// been detached.
					case 0:
						if (getActivity() != null){
							TIDALItem cellItem = (TIDALItem)msg.obj;
							if(cellItem != null){
								bViewShow = true;
								TIDAL_FinalView newFinal = new TIDAL_FinalView();
								Bundle args = new Bundle();
								args.putString("strNaviTitle", cellItem.getTitle());
								args.putString("strUUID", cellItem.getUuid());
								args.putInt("nTidalType", 0);
								
								String _imageUrl = cellItem.getImage();
								if (_imageUrl != null && _imageUrl.length() != 0) {
									// Image keys are turned into paths by replacing each dash with
									// a slash, then wrapped with the image host prefix and a size
									// suffix. E.g. a key ab-cd-ef becomes ab/cd/ef/480x320.jpg
									// under the host. A null or empty key leaves strAlbumArt
									// unset.
									String imageUrl = _imageUrl.replace ( "-", "/" );
									imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/480x320.jpg";
									args.putString("strAlbumArt", imageUrl);
								}

								newFinal.setArguments(args);
								((BaseContainerFragment)getParentFragment()).replaceFragment(newFinal, true);
							}
						}
						break;
					// Opens an album by its id field, not its uuid, with 640x640 art built from
					// the cover key.
					case 1:
						if (getActivity() != null){
							TIDALItem cellItem = (TIDALItem)msg.obj;
							if(cellItem != null){
								bViewShow = true;
								TIDAL_FinalView newFinal = new TIDAL_FinalView();
								Bundle args = new Bundle();
								args.putString("strNaviTitle", cellItem.getTitle());
								args.putString("strUUID", cellItem.getId());
								args.putInt("nTidalType", 1);
								
								String _imageUrl = cellItem.getCover();
								if (_imageUrl != null && _imageUrl.length() != 0) {
									String imageUrl = _imageUrl.replace ( "-", "/" );
									imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/640x640.jpg";
									args.putString("strAlbumArt", imageUrl);
								}

								newFinal.setArguments(args);
								((BaseContainerFragment)getParentFragment()).replaceFragment(newFinal, true);
							}
						}
						break;
					// Plays a track. The queue holds every stream-ready track row now in
					// arrSearch, in list order, and playback starts at the tapped one.
					case 2:
						if (getActivity() != null){
							TIDALItem cellItem = (TIDALItem)msg.obj;
							ArrayList<ContentItem> arrContents = new ArrayList<ContentItem>();
							int playIndex = 0;
							if(cellItem != null){
								// Rows of other sections, and tracks whose streamReady is false,
								// are skipped, so positions in arrContents can differ from
								// positions in arrSearch.
								for(int i=0;i<arrSearch.size();i++){
									TIDALItem cell = arrSearch.get(i);
									
									if(cell.getSection()==2 && cell.getStreamReady() == true){
										ContentItem itemTrack = new ContentItem();
										itemTrack.setLocalMode(6);
										itemTrack.setItemClass(8);
										itemTrack.setAlbum(cell.getAlbum_title());
										itemTrack.setArtist(cell.getArtist_name());
										itemTrack.setTitle(cell.getTitle());
			
										String _imageUrl = cell.getAlbum_cover();
										if (_imageUrl != null && _imageUrl.length() != 0) {	
											String imageUrl = _imageUrl.replace ( "-", "/" );
											imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/320x320.jpg";
											itemTrack.setAlbumArt(imageUrl);
											itemTrack.setAlbumArtUri(imageUrl);
										}
										// Duration is converted with TIDALSession.getDuration only
										// when the row has one.
										if(cell.getDuration() != null)
											itemTrack.setDuration(TIDALSession.getDuration(cell.getDuration()));				
										itemTrack.setId(cell.getId());
										
										arrContents.add(itemTrack);
									}
								}
								
								// Finds the tapped track by id. E.g. with tracks A, B, C, D where
								// B is not stream-ready, tapping D gives arrContents A, C, D and
								// playIndex 2. If the tapped track was itself skipped, playIndex
								// stays 0 and the first queued track plays.
								for(int m=0;m<arrContents.size();m++){
									if(cellItem.getId().equals(arrContents.get(m).getId())){
										playIndex = m;
										break;
									}
								}
								
								// With no playable tracks, nothing is queued and playback is not
								// requested.
								if(arrContents.isEmpty())
									break;
								// playIndex is set before setQueueDataAdd. QUEUE_SETTING is sent
								// before STARTPLAY on the same handler, so MainActivity receives
								// the queue setup first.
								MainActivity.mQueueManager.playIndex = playIndex;
								MainActivity.mQueueManager.setQueueDataAdd(arrContents);
								MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
								
								Message msg0 = new Message();
								msg0.what = MainActivity.STARTPLAY;
								msg0.obj = arrContents.get(playIndex);
								MainActivity.mMainHandler.sendMessage(msg0);								
							}
						}
						break;
					// Posted by the Add to Playlist menu once the user's playlists are parsed. obj
					// is the dialog list and arg1 carries the track id.
					case TIDALSession.TIDAL_PLAYLISTS_LIST_ADD: 
						ArrayList<TIDALItem> arrPlaylist = (ArrayList<TIDALItem>)msg.obj;
						getPlaylistAdd(arrPlaylist,msg.arg1);
						break;
					// Runs notifyDataSetChanged on the handler's thread for rows appended in
					// request callbacks; skipped if the fragment is detached.
					case NOTIFYDATASETCHANGED:
						if (getActivity() != null) {
							adapter.notifyDataSetChanged();
						}
						break;
					// Scroll-end trigger. bUpdatedBG is set before the request so later scroll
					// events are ignored until a response clears it. The offset is the current
					// nIndex.
					case NOTIFYDATASETCHANGED_MORE:
						if (getActivity() != null) {
							if(bUpdatedBG == false)
							{
								bUpdatedBG = true;
								loadRefreshTableData(50,nIndex);
							}
						}
						break;
					// Feedback for favorite and playlist requests: arg1 0 shows the removed text
					// and 1 the added text; other values show nothing.
					case NOTICE:
						if (getActivity() == null)
							break;
						switch(msg.arg1){
							case 0:
								Toast.makeText(getActivity(), getString(R.string.vtuner_remove), Toast.LENGTH_SHORT).show();
								break;
							case 1:
								Toast.makeText(getActivity(), getString(R.string.vtuner_added), Toast.LENGTH_SHORT).show();
								break;
						}
					break;
					// Opens the artist screen. It is sent by an artist row tap, with the cover
					// built from the artist picture, and by the Go to Artist menu after its
					// description request. obj is dereferenced without a null check here, unlike
					// in the other cases.
					case 45059:
						TIDALItem item = (TIDALItem)msg.obj;
						bViewShow = true;
						
						TIDAL_Artists newFinal = new TIDAL_Artists();
						Bundle args = new Bundle();
						args.putString("strNaviTitle", item.getArtist_name());
						args.putString("strUUID", item.getArtist_id());
						args.putInt("nTidalType", 3);
						args.putString("strAlbumArt", item.getCover());
						
						newFinal.setArguments(args);
						((BaseContainerFragment)getParentFragment()).replaceFragment(newFinal, true);
						break;
					// Info button on a track row. It first asks which tracks are favorites so the
					// menu can show the right favorite state.
					case 47872:
						TIDALItem itemFavorite = (TIDALItem)msg.obj;
						getPostFavoriteCheck(itemFavorite,2,MainActivity.tidal_userId,"tracks",MainActivity.tidal_sessionId,MainActivity.tidal_countryCode);
					break;	
					// Reply from getPostFavoriteCheck: arg1 1 means the track is already a
					// favorite, and the menu is then built with that state.
					case 47873:
						TIDALItem itemTrack = (TIDALItem)msg.obj;
						
						if(msg.arg1 == 0)
							getTrackInfo(itemTrack,false);
						else
							getTrackInfo(itemTrack,true);
					break;	
				}
			}
		};
		
		return mViewGroup;
	}
	
	/**
	 * Shows the add-to-playlist dialog. _arr is the list built by the Add to Playlist menu, with a
	 * create entry first and a cancel entry last; trackId is sent as the track to add.
	 */
	private void getPlaylistAdd(ArrayList<TIDALItem> _arr,int trackId){
		final ArrayList<TIDALItem> _arrPlaylistAdd = _arr;
		final int nTracksId = trackId;
		// The dialog is created empty and gets its custom view only after show(); see the end of
		// this method.
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
    	final AlertDialog AD = ADB.create();
    	    	
    	LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService( Service.LAYOUT_INFLATER_SERVICE );
        View customView = inflater.inflate(R.layout.layout_dialog_tidal_addtoplaylist, null);
        TextView dialog_title = (TextView)customView.findViewById(R.id.dialog_list_title);
        dialog_title.setText(R.string.deezer_add_track_to_my_playlist);
        
        final ListView listView = (ListView) customView.findViewById(R.id.dialog_list_listview);
        listView.setVisibility(ListView.VISIBLE);
        listView.setAdapter(new TIDALPlaylistAdapter(getActivity(),_arrPlaylistAdd));
        listView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View currentView, int position, long lposition) {
				final TIDALItem itemCell = _arrPlaylistAdd.get(position);
				
				// The row kind comes from the item's section. The create entry does nothing but
				// close the dialog, the cancel entry closes it, and any playlist row adds the
				// track.
				switch(itemCell.getSection()){
				case TIDALSession.TIDAL_PLAYLISTS_LIST_NEW: //Create Playlist
					break;
					
				default:	
					// Adding takes two requests: first the playlist's etag and track count are
					// fetched, then the add is posted with them. Only a true result posts the
					// added notice; a false result posts nothing.
					TIDALSession.getPostPlaylistEtag(new TIDALResponseEtagCallback(){
						@Override
						public void onResponse(String res,int nTrackNumer) {
							TIDALSession.getPostPlaylistAdd(new TIDALResponseBooleanCallback(){
								@Override
								public void onResponse(boolean res) {
									if(res){
										Message msg = new Message();
										msg.what = NOTICE;
										msg.arg1 = 1;
										mMainHandler.sendMessage(msg);
									}
								}
							}, false, itemCell.getUuid(), itemCell.getUuid(), res, String.valueOf(nTracksId), nTrackNumer, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
						}
					}, itemCell.getUuid(),MainActivity.tidal_countryCode);
				break;
			
				case TIDALSession.TIDAL_PLAYLISTS_LIST_CANCEL: //Cancel
					AD.dismiss();
					break;
				}
				// Every row tap closes the dialog right away, before the add requests have
				// answered.
				AD.dismiss();
			}
        });
    	
		// AlertDialog installs its own layout when it is first shown, so the custom view is set
		// after show() to replace it. Tapping outside does not close the dialog; a row must be
		// picked.
		AD.show();
		AD.setContentView(customView);
		AD.setCanceledOnTouchOutside(false);		
	}

	/**
	 * Popup menu with six actions for one track. bFavorite, worked out by getPostFavoriteCheck,
	 * picks the favorite icon and decides whether that entry deletes or adds. Nothing is shown if
	 * the fragment is detached.
	 */
	public void getTrackInfo(final TIDALItem item,final boolean bFavorite){
		if (getActivity() != null) {
			AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
			final AlertDialog AD = ADB.create();
			
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService( Service.LAYOUT_INFLATER_SERVICE );
			View customView = inflater.inflate(R.layout.alert_tidal_right_list, null);
			ListView lvRight = (ListView) customView.findViewById(R.id.lv_tidal_right);
			
	   		// The menu ids given here are matched in the click switch below; 45059 is also used as
	   		// the handler message code for opening the artist.
	   		final ArrayList<RightSideViewController> arrItem = new ArrayList<RightSideViewController>();
	   		
	   		RightSideViewController item0 = new RightSideViewController();
	   		if(bFavorite)
	   			item0 = new RightSideViewController(720905,R.drawable.list_ic_tidal_favorite_on,"Favorite");
	   		else
	   			item0 = new RightSideViewController(720905,R.drawable.list_ic_tidal_favorite_off,"Favorite");
			arrItem.add(item0);
	   		
	   		RightSideViewController item1 = new RightSideViewController(45056,R.drawable.selected_tidal_list_add_to_playlist,"Add to Playlist");
			arrItem.add(item1);
			RightSideViewController item2 = new RightSideViewController(45057,R.drawable.selected_tidal_list_radio,"Track Radio");
			arrItem.add(item2);
			RightSideViewController item3 = new RightSideViewController(45058,R.drawable.selected_tidal_list_trackinfo,"Track Info");
			arrItem.add(item3);
			RightSideViewController item4 = new RightSideViewController(45059,R.drawable.selected_tidal_list_go_to_artist,"Go to Artist");
			arrItem.add(item4);
			RightSideViewController item5 = new RightSideViewController(45060,R.drawable.selected_tidal_list_go_to_album,"Go to Album");
			arrItem.add(item5);
			
			RightSideViewControllerAdatper trackAdapter = new RightSideViewControllerAdatper(getActivity(),arrItem);
			lvRight.setAdapter(trackAdapter);
			lvRight.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		
					RightSideViewController cell = arrItem.get(position);					
					switch(cell.getMenuID()){
					// Toggles the favorite state using item type 2 and the track id. Only a true
					// response posts NOTICE: arg1 0 after removal, 1 after adding.
					case 720905: //Favorite
						if(bFavorite)
						{
							TIDALSession.getPostFavoriteDelete(new TIDALResponseBooleanCallback(){
								@Override
								public void onResponse(boolean res) {
									if(res){
										Message msg = new Message();
										msg.what = NOTICE;
										msg.arg1 = 0;
										mMainHandler.sendMessage(msg);
									}
								}
							}, 2,MainActivity.tidal_userId,item.getId(),MainActivity.tidal_sessionId,MainActivity.tidal_countryCode);
						}
						else
						{
							TIDALSession.getPostFavoriteAdd(new TIDALResponseBooleanCallback(){
								@Override
								public void onResponse(boolean res) {
									if(res){
										Message msg = new Message();
										msg.what = NOTICE;
										msg.arg1 = 1;
										mMainHandler.sendMessage(msg);
									}
								}
							}, 2,MainActivity.tidal_userId,item.getId(),MainActivity.tidal_sessionId,MainActivity.tidal_countryCode);
						}
						break;
						
					// Fetches up to 999 of the user's playlists from offset 0, places them between
					// a create entry and a cancel entry, and hands the list to the handler, which
					// shows getPlaylistAdd.
					case 45056: //Add to Playlist
						TIDALSession.getPostMenuMyPlaylists(new TIDALResponseCallback(){
							@Override
							public void onResponse(String res) {
								if (getActivity() != null) {
									if (res != null) {
										ArrayList<TIDALItem> arrPlaylistAdd = new ArrayList<TIDALItem>();
										TIDALItem item0 = new TIDALItem();
										item0.setSection(TIDALSession.TIDAL_PLAYLISTS_LIST_NEW);
										item0.setTitle(getString(R.string.queue_new_playlist));							
										arrPlaylistAdd.add(item0);
										
										try {
											JSONObject json = new JSONObject(res);
											JSONArray jsonArray = json.getJSONArray("items");
											for(int i=0;i<jsonArray.length();i++){
												JSONObject jsonChiled = jsonArray.getJSONObject(i);
												TIDALItem itemPlayist = new TIDALItem();
												// Playlist rows get section 1, which falls to the
												// default branch of getPlaylistAdd's switch. The
												// create and cancel entries use the TIDALSession
												// constants that the switch matches.
												itemPlayist.setSection(1);
												itemPlayist.setUuid(jsonChiled.getString("uuid"));
												itemPlayist.setTitle(jsonChiled.getString("title"));
												itemPlayist.setImage(jsonChiled.getString("image"));
												arrPlaylistAdd.add(itemPlayist);
											}
											
											TIDALItem cancel = new TIDALItem();
											cancel.setSection(TIDALSession.TIDAL_PLAYLISTS_LIST_CANCEL); // Cancel
											cancel.setTitle(getString(R.string.cancel));
											arrPlaylistAdd.add(cancel);
											
											Message msg = new Message();
											msg.what = TIDALSession.TIDAL_PLAYLISTS_LIST_ADD;
											// The track id travels in arg1 as an int, so it must
											// parse as an integer.
											msg.arg1 = Integer.parseInt(item.getId());
											msg.obj = arrPlaylistAdd;
											mMainHandler.sendMessage(msg);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							}
						},MainActivity.tidal_userId,"playlists",999,0,MainActivity.tidal_sessionId,MainActivity.tidal_countryCode);
						break;					
					// Fetches up to 100 radio tracks for this track and replaces the play queue
					// with them, starting at the first.
					case 45057: // Track Radio
						TIDALSession.getPostTracksRadio(new TIDALResponseCallback(){
							@Override
							public void onResponse(String res) {
								if (getActivity() != null) {
									if (res != null) {
										try {
											JSONObject json = new JSONObject(res);
											JSONArray jsonArray = json.getJSONArray("items");
						
											ArrayList<ContentItem> arrContents = new ArrayList<ContentItem>();
											for(int i=0;i<jsonArray.length();i++){
												JSONObject jsonChiled = jsonArray.getJSONObject(i);
												
												ContentItem itemTrack = new ContentItem();
												itemTrack.setLocalMode(6);
												itemTrack.setItemClass(8);
												
												// getJSONObject throws JSONException if album or
												// artist is absent, which ends the whole parse
												// through the catch below. Inside them, only
												// individual fields may be null.
												if(!(jsonChiled.getJSONObject("album").isNull("title")))
													itemTrack.setAlbum(jsonChiled.getJSONObject("album").getString("title"));	
												if(!(jsonChiled.getJSONObject("artist").isNull("name")))
													itemTrack.setArtist(jsonChiled.getJSONObject("artist").getString("name"));					
												itemTrack.setTitle(jsonChiled.getString("title"));
												// The cover key is converted only when present and
												// non-empty, giving 320x320 art for queue entries.
												if(!(jsonChiled.getJSONObject("album").isNull("cover"))){
													String _imageUrl = jsonChiled.getJSONObject("album").getString("cover");
													if (_imageUrl != null && _imageUrl.length() != 0) {
														String imageUrl = _imageUrl.replace ( "-", "/" );
														imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/320x320.jpg";
														itemTrack.setAlbumArt(imageUrl);
														itemTrack.setAlbumArtUri(imageUrl);
													}
												}
												
												if(jsonChiled.isNull("duration")==false)
													itemTrack.setDuration(TIDALSession.getDuration(jsonChiled.getString("duration")));				
												itemTrack.setId(jsonChiled.getString("id"));
												
												arrContents.add(itemTrack);
											}							
											
											// An empty radio list returns before the queue is
											// changed or playback is requested.
											if (arrContents.isEmpty())
												return;
											MainActivity.mQueueManager.playIndex = 0;
											MainActivity.mQueueManager.setQueueDataAdd(arrContents);
											MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
											
											Message msg0 = new Message();
											msg0.what = MainActivity.STARTPLAY;
											msg0.obj = arrContents.get(0);
											MainActivity.mMainHandler.sendMessage(msg0);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							}
						}, item.getId(),100,MainActivity.tidal_countryCode);
						break;
					
					// Opens the description screen with type 2, the track title and the track id;
					// no request is made here.
					case 45058: // Track Info
						bViewShow = true;
						TIDAL_Description description = new TIDAL_Description();
						Bundle argsinfo = new Bundle();
						argsinfo.putString("strNaviTitle", item.getTitle());
						argsinfo.putString("strUUID", item.getId());
						argsinfo.putInt("nTidalType", 2);
						
						description.setArguments(argsinfo);
						((BaseContainerFragment)getParentFragment()).replaceFragment(description, true);
						break;
					
					// Asks for the artist description (type 3) only to get its picture; the name
					// and id come from the track row. The result is posted as 45059 so the
					// fragment switch happens on the handler.
					case 45059: // Go to Artist
						TIDALSession.getPostDescription(new TIDALResponseCallback(){
							@Override
							public void onResponse(String res) {
								if (getActivity() != null) {
									if (res != null) {
										try {
											JSONObject jsonTrack = new JSONObject(res);					
											TIDALItem cellItem = new TIDALItem();						
											cellItem.setArtist_name(item.getArtist_name());
											cellItem.setArtist_id(item.getArtist_id());
											// A missing or empty picture leaves the cover null;
											// otherwise the key becomes a 640x428 URL.
											if(jsonTrack.isNull("picture") == false){
												String _imageUrl = jsonTrack.getString("picture");
												if (_imageUrl != null && _imageUrl.length() != 0) {
													String imageUrl = _imageUrl.replace ( "-", "/" );
													imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/640x428.jpg";
													cellItem.setCover(imageUrl);
												}else
													cellItem.setCover(null);
											}else
												cellItem.setCover(null);
											
											Message msg = new Message();
											msg.what = 45059;
											msg.obj = cellItem;
											mMainHandler.sendMessage(msg);
										} catch (JSONException e) {
											e.printStackTrace();		
										}
									}
								}
							}
						}, 3, item.getArtist_id(),MainActivity.tidal_countryCode);
						break;
					
					// Opens the album from the track's album id and title, with 640x640 art,
					// without a request.
					case 45060: // Go to Album
						bViewShow = true;
						TIDAL_FinalView newFinal = new TIDAL_FinalView();
						Bundle args = new Bundle();
						args.putString("strNaviTitle", item.getAlbum_title());
						args.putString("strUUID", item.getAlbum_id());
						args.putInt("nTidalType", 1);
						
						String _imageUrl = item.getAlbum_cover();
						if (_imageUrl != null && _imageUrl.length() != 0) {
							String imageUrl = _imageUrl.replace ( "-", "/" );
							imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/640x640.jpg";
							args.putString("strAlbumArt", imageUrl);
						}

						newFinal.setArguments(args);
						((BaseContainerFragment)getParentFragment()).replaceFragment(newFinal, true);
						break;	
					}					
					// The menu closes right after any choice is dispatched; request callbacks
					// arrive later.
					AD.dismiss();
				}
			});
			// As in getPlaylistAdd, the custom view is set after show() so it replaces the
			// dialog's own layout.
			AD.show();
			AD.setContentView(customView);
		}
	}
		
	/**
	 * Fetches the user's favorites of the given type under path. It then posts 47873 with arg1 1
	 * if any returned item has the same id as item, and 0 otherwise; a null list counts as not
	 * favorite. Nothing is posted when the fragment is detached.
	 */
	public void getPostFavoriteCheck(final TIDALItem item,int type,String usersid,String path,String seesionId,String country){
		TIDALSession.getPostTidalFavoriteCheck(new TIDALResponseFavoriteCallback(){
			@Override
			public void onResponse(ArrayList<TIDALItem> res) {
				if (getActivity() != null) {
					boolean bFavorite = false;
					if (res != null) {
						for(int i=0;i<res.size();i++){
							TIDALItem itemRes = res.get(i); 
							if(item.getId().equals(itemRes.getId())){
								bFavorite = true;
								break;
							}
						}
					}
					else
					{
						bFavorite = false;
					}
					
					Message msg = new Message();
					msg.what = 47873;
					if(bFavorite)
						msg.arg1 = 1;
					else
						msg.arg1 = 0;
					msg.obj = item;
					mMainHandler.sendMessage(msg);
				}
			}
		}, type, usersid, path, seesionId, country);
	}

	/**
	 * Loads the first page for the category in nTidalType. Each branch parses its own key into
	 * TIDALItem rows with a fixed section (artists 0, albums 1, playlists 3, tracks 2), records
	 * totalNumberOfItems, appends to arrSearch, posts a refresh and hides the overlay. A null
	 * response or a detached fragment leaves the overlay and flags as they are.
	 */
	public void loadTableData(String search,String type, int limit, int offset,String country){
		// nIndex grows by limit before the response arrives, not by the number of rows received;
		// e.g. limit 20 sets it to 20 even if fewer rows come back.
		nIndex = nIndex+limit;
		
		if(nTidalType == 3){  //Artists
			TIDALSession.getPostSearch(new TIDALCallBack.TIDALResponseCallback(){
				@Override
				public void onResponse(String res)
				{
					if (getActivity() != null) {
						if (res != null) {
							try {
								JSONObject jsonTrack = new JSONObject(res);
								// The total arrives as a string and is parsed. If it is missing,
								// totalNumberOfItems keeps its previous value.
								if(jsonTrack.getJSONObject("artists").isNull("totalNumberOfItems") == false){
									totalNumberOfItems =Integer.parseInt(jsonTrack.getJSONObject("artists").getString("totalNumberOfItems"));
								}
								
								JSONArray jsonDetail = jsonTrack.getJSONObject("artists").getJSONArray("items");
				
								for(int i=0;i<jsonDetail.length();i++){
									JSONObject jsonChiled = jsonDetail.getJSONObject(i);
									TIDALItem itemArtist = new TIDALItem();
									// Artist rows use section 0, which selects the artist layout
									// and the 45059 path on tap.
									itemArtist.setSection(0);
									
									if(jsonChiled.isNull("id") == false)
										itemArtist.setId(jsonChiled.getString("id"));
									if(jsonChiled.isNull("name") == false)
										itemArtist.setName(jsonChiled.getString("name"));		
									if(jsonChiled.isNull("url") == false)
										itemArtist.setUrl(jsonChiled.getString("url"));
									if(jsonChiled.isNull("picture") == false)
										itemArtist.setPicture(jsonChiled.getString("picture"));
									if(jsonChiled.isNull("popularity") == false)
										itemArtist.setPopularity(jsonChiled.getString("popularity"));
									// Rows are only appended, never replaced, so the list keeps
									// growing while this fragment lives.
									arrSearch.add(itemArtist);
								}
								// The handler may still be null if the response arrives before
								// onCreateView; the adapter made there reads arrSearch anyway.
								if(mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
								
								// The first page ends the loading state for good: bProgressDisable
								// stays true afterwards.
								bProgressDisable = true;
								getProgress();		
								
								bUpdatedBG = false;
		
							} catch (JSONException e) {
								// On a parse failure, rows already appended stay in the list, and
								// the overlay and paging flag are reset just as on success.
								e.printStackTrace();
								
								bProgressDisable = true;
								getProgress();
								
								bUpdatedBG = false;
							}
						}
					}
				}
			},search,type,limit,offset,country);
		}
		else if(nTidalType == 1)
		{
			TIDALSession.getPostSearch(new TIDALResponseCallback(){
				@Override
				public void onResponse(String res)
				{
					if (getActivity() != null) {
						if (res != null) {
							try {
								JSONObject jsonTrack = new JSONObject(res);
								if(jsonTrack.getJSONObject("albums").isNull("totalNumberOfItems") == false){
									totalNumberOfItems =Integer.parseInt(jsonTrack.getJSONObject("albums").getString("totalNumberOfItems"));
								}
								
								JSONArray jsonDetail = jsonTrack.getJSONObject("albums").getJSONArray("items");
				
								for(int i=0;i<jsonDetail.length();i++){
									JSONObject jsonChiled = jsonDetail.getJSONObject(i);
									TIDALItem itemAlbums = new TIDALItem();
									// Album rows use section 1: one span, the album layout, and
									// the handler's case 1 on tap.
									itemAlbums.setSection(1);
									
									if(jsonChiled.isNull("id") == false)
										itemAlbums.setId(jsonChiled.getString("id"));		
									if(jsonChiled.isNull("title") == false)
										itemAlbums.setTitle(jsonChiled.getString("title"));
									if(jsonChiled.isNull("duration") == false)
										itemAlbums.setDuration(jsonChiled.getString("duration"));
									if(jsonChiled.isNull("streamReady") == false)
										itemAlbums.setStreamReady(jsonChiled.getString("streamReady"));
									if(jsonChiled.isNull("streamStartDate") == false)
										itemAlbums.setStreamStartDate(jsonChiled.getString("streamStartDate"));
									if(jsonChiled.isNull("allowStreaming") == false)
										itemAlbums.setAllowStreaming(jsonChiled.getString("allowStreaming"));
									if(jsonChiled.isNull("premiumStreamingOnly") == false)
										itemAlbums.setPremiumStreamingOnly(jsonChiled.getString("premiumStreamingOnly"));
									if(jsonChiled.isNull("numberOfTracks") == false)
										itemAlbums.setNumberOfTracks(jsonChiled.getString("numberOfTracks"));
									if(jsonChiled.isNull("releaseDate") == false)
										itemAlbums.setReleaseDate(jsonChiled.getString("releaseDate"));
									if(jsonChiled.isNull("copyright") == false)
										itemAlbums.setCopyright(jsonChiled.getString("copyright"));
									if(jsonChiled.isNull("type") == false)
										itemAlbums.setType(jsonChiled.getString("type"));
									if(jsonChiled.isNull("version") == false)
										itemAlbums.setVersion(jsonChiled.getString("version"));
									if(jsonChiled.isNull("url") == false)
										itemAlbums.setUrl(jsonChiled.getString("url"));
									if(jsonChiled.isNull("cover") == false)
										itemAlbums.setCover(jsonChiled.getString("cover"));
									if(jsonChiled.isNull("explicit") == false)
										itemAlbums.setExplicit(jsonChiled.getString("explicit"));
									if(jsonChiled.isNull("upc") == false)
										itemAlbums.setUpc(jsonChiled.getString("upc"));
									if(jsonChiled.isNull("popularity") == false)
										itemAlbums.setPopularity(jsonChiled.getString("popularity"));
									
									// Only the first entry of the artists array is kept as the
									// row's artist.
									if(jsonChiled.isNull("artists") == false){
										JSONObject json2 = (JSONObject) jsonDetail.getJSONObject(i).getJSONArray("artists").get(0);
										if(json2.isNull("id")==false)
											itemAlbums.setArtist_id(json2.getString("id"));
										if(json2.isNull("name")==false)
											itemAlbums.setArtist_name(json2.getString("name"));
										if(json2.isNull("type")==false)
											itemAlbums.setArtist_type(json2.getString("type"));
									}
									if(jsonChiled.isNull("audioQuality") == false)
										itemAlbums.setAudioQuality(jsonChiled.getString("audioQuality"));
									if(jsonChiled.isNull("explicit") == false)
										itemAlbums.setExplicit(jsonChiled.getString("explicit"));						
									arrSearch.add(itemAlbums);
								}
								if(mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
								
								bProgressDisable = true;
								getProgress();		
								
								bUpdatedBG = false;
		
							} catch (JSONException e) {
								e.printStackTrace();
								
								bProgressDisable = true;
								getProgress();		
								
								bUpdatedBG = false;
							}
						}
					}
				}
			},search,type,limit,offset,country);
		}else if(nTidalType == 0)
		{
			TIDALSession.getPostSearch(new TIDALResponseCallback(){
				@Override
				public void onResponse(String res) 
				{
					if (getActivity() != null) {
						if (res != null) {
							JSONObject jsonTrack;
							try {
								jsonTrack = new JSONObject(res);
								if(jsonTrack.getJSONObject("playlists").isNull("totalNumberOfItems") == false){
									totalNumberOfItems =Integer.parseInt(jsonTrack.getJSONObject("playlists").getString("totalNumberOfItems"));
								}
								
								JSONArray jsonDetail = jsonTrack.getJSONObject("playlists").getJSONArray("items");
								for(int i=0;i<jsonDetail.length();i++){
									JSONObject jsonChiled = jsonDetail.getJSONObject(i);
									TIDALItem itemPlayist = new TIDALItem();
									// Playlist rows use section 3, which selects view type 3 and
									// the handler's case 0. They carry a uuid instead of an id,
									// and that uuid opens them.
									itemPlayist.setSection(3);
									
									if(jsonChiled.isNull("uuid") == false)
										itemPlayist.setUuid(jsonChiled.getString("uuid"));
									if(jsonChiled.isNull("title") == false)
										itemPlayist.setTitle(jsonChiled.getString("title"));
									if(jsonChiled.isNull("numberOfTracks") == false)
										itemPlayist.setNumberOfTracks(jsonChiled.getString("numberOfTracks"));
									// Creator fields are read only when the creator object exists.
									if(jsonChiled.isNull("creator") == false)
									{
										if(jsonChiled.getJSONObject("creator").isNull("id") == false)
											itemPlayist.setCreator_id(jsonChiled.getJSONObject("creator").getString("id"));
										if(jsonChiled.getJSONObject("creator").isNull("name") == false)
											itemPlayist.setCreator_name(jsonChiled.getJSONObject("creator").getString("name"));
										if(jsonChiled.getJSONObject("creator").isNull("type") == false)
											itemPlayist.setCreator_type(jsonChiled.getJSONObject("creator").getString("type"));
									}
									
									if(jsonChiled.isNull("description") == false)
										itemPlayist.setDescription(jsonChiled.getString("description"));
									if(jsonChiled.isNull("duration") == false)
										itemPlayist.setDuration(jsonChiled.getString("duration"));
									if(jsonChiled.isNull("lastUpdated") == false)
										itemPlayist.setLastUpdated(jsonChiled.getString("lastUpdated"));
									if(jsonChiled.isNull("created") == false)
										itemPlayist.setCreated(jsonChiled.getString("created"));		
									if(jsonChiled.isNull("type") == false)
										itemPlayist.setType(jsonChiled.getString("type"));
									if(jsonChiled.isNull("publicPlaylist") == false)
										itemPlayist.setPublicPlaylist(jsonChiled.getString("publicPlaylist"));	
									if(jsonChiled.isNull("url") == false)
										itemPlayist.setUrl(jsonChiled.getString("url"));
									if(jsonChiled.isNull("image") == false)
										itemPlayist.setImage(jsonChiled.getString("image"));
									if(jsonChiled.isNull("popularity") == false)
										itemPlayist.setPopularity(jsonChiled.getString("popularity"));
									if(jsonChiled.isNull("audioQuality") == false)
										itemPlayist.setAudioQuality(jsonChiled.getString("audioQuality"));
									if(jsonChiled.isNull("explicit") == false)
										itemPlayist.setExplicit(jsonChiled.getString("explicit"));
									arrSearch.add(itemPlayist);
								}
								if(mMainHandler != null)
									mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
								
								bProgressDisable = true;
								getProgress();		
								
								bUpdatedBG = false;
								
							} catch (JSONException e) {
								e.printStackTrace();
								
								bProgressDisable = true;
								getProgress();		
								
								bUpdatedBG = false;
							}
							
						}
					}
				}
			},search,type,limit,offset,country);
		}else{
			// Any nTidalType other than 3, 1 or 0 is parsed as tracks.
			TIDALSession.getPostSearch(new TIDALResponseCallback(){
				@Override
				public void onResponse(String res)
				{
					if (getActivity() != null) {
						if (res != null) {						
							JSONObject jsonTrack;
							try {
								jsonTrack = new JSONObject(res);
								if(jsonTrack.getJSONObject("tracks").isNull("totalNumberOfItems") == false){
									totalNumberOfItems =Integer.parseInt(jsonTrack.getJSONObject("tracks").getString("totalNumberOfItems"));
								}
								
								JSONArray jsonDetail = jsonTrack.getJSONObject("tracks").getJSONArray("items");
								for(int i=0;i<jsonDetail.length();i++){
									JSONObject jsonChiled = jsonDetail.getJSONObject(i);
									TIDALItem itemTracks = new TIDALItem();
									// Track rows use section 2, which getSpanSize makes full width
									// and which the handler's case 2 filters on to build the
									// queue.
									itemTracks.setSection(2);
									if(jsonChiled.isNull("id") == false)
										itemTracks.setId(jsonChiled.getString("id"));		
									if(jsonChiled.isNull("title") == false)
										itemTracks.setTitle(jsonChiled.getString("title"));
									if(jsonChiled.isNull("duration") == false)
										itemTracks.setDuration(jsonChiled.getString("duration"));
									if(jsonChiled.isNull("streamReady") == false)
										itemTracks.setStreamReady(jsonChiled.getString("streamReady"));
									if(jsonChiled.isNull("streamStartDate") == false)
										itemTracks.setStreamStartDate(jsonChiled.getString("streamStartDate"));
									if(jsonChiled.isNull("allowStreaming") == false)
										itemTracks.setAllowStreaming(jsonChiled.getString("allowStreaming"));
									if(jsonChiled.isNull("premiumStreamingOnly") == false)
										itemTracks.setPremiumStreamingOnly(jsonChiled.getString("premiumStreamingOnly"));
									if(jsonChiled.isNull("version") == false)
										itemTracks.setVersion(jsonChiled.getString("version"));	
									if(jsonChiled.isNull("url") == false)
										itemTracks.setUrl(jsonChiled.getString("url"));	
									if(jsonChiled.isNull("explicit") == false)
										itemTracks.setExplicit(jsonChiled.getString("explicit"));	
									if(jsonChiled.isNull("popularity") == false)
										itemTracks.setPopularity(jsonChiled.getString("popularity"));	
			
									if(jsonChiled.isNull("artists") == false){
										JSONObject json2 = (JSONObject) jsonDetail.getJSONObject(i).getJSONArray("artists").get(0);
										
										if(json2.isNull("id")==false)
											itemTracks.setArtist_id(json2.getString("id"));
										if(json2.isNull("name")==false)
											itemTracks.setArtist_name(json2.getString("name"));
										if(json2.isNull("type")==false)
											itemTracks.setArtist_type(json2.getString("type"));
									}
			
									// The album id, title and cover stored here feed Go to Album
									// and the album art of queued tracks.
									if(jsonChiled.isNull("album") == false){
										if(jsonChiled.getJSONObject("album").isNull("id")==false)
											itemTracks.setAlbum_id(jsonChiled.getJSONObject("album").getString("id"));
										if(jsonChiled.getJSONObject("album").isNull("title")==false)
											itemTracks.setAlbum_title(jsonChiled.getJSONObject("album").getString("title"));
										if(jsonChiled.getJSONObject("album").isNull("cover")==false)
											itemTracks.setAlbum_cover(jsonChiled.getJSONObject("album").getString("cover"));
									}
									if(jsonChiled.isNull("audioQuality") == false)
										itemTracks.setAudioQuality(jsonChiled.getString("audioQuality"));
									if(jsonChiled.isNull("explicit") == false)
										itemTracks.setExplicit(jsonChiled.getString("explicit"));
									arrSearch.add(itemTracks);
								}
								if(mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
								
								bProgressDisable = true;
								getProgress();		
								
								bUpdatedBG = false;
		
							} catch (JSONException e) {
								e.printStackTrace();
								
								bProgressDisable = true;
								getProgress();		
								
								bUpdatedBG = false;
							}
						}
					}
				}
			},search,type,limit,offset,country);
		}
	}
	
	/**
	 * Loads the next page with the stored path and browsingItem, starting at offset, and does
	 * nothing unless totalNumberOfItems is above nIndex. E.g. total 60 with nIndex 20 loads offset
	 * 20 and sets nIndex to 70; the next call stops because 60 is not above 70. When it does
	 * nothing, bUpdatedBG stays true, so later scroll events post nothing more.
	 */
	public void loadRefreshTableData(int limit, int offset){
		if(totalNumberOfItems > nIndex)
		{
			nIndex = nIndex+limit;

			// Same category choice and parsing as loadTableData, but the total is not read again
			// and the overlay is not touched, so the count from the first page decides when paging
			// ends.
			if(nTidalType == 3){  //Artists
				TIDALSession.getPostSearch(new TIDALCallBack.TIDALResponseCallback(){
					@Override
					public void onResponse(String res)
					{
						// A null response clears bUpdatedBG even when the fragment is detached, so
						// a failed page can be requested again by scrolling.
						if (res == null)
							bUpdatedBG = false;
						if (getActivity() != null) {
							if (res != null) {
								try {
									JSONObject jsonTrack = new JSONObject(res);
									JSONArray jsonDetail = jsonTrack.getJSONObject("artists").getJSONArray("items");
									for(int i=0;i<jsonDetail.length();i++){
										JSONObject jsonChiled = jsonDetail.getJSONObject(i);
										TIDALItem itemArtist = new TIDALItem();
										itemArtist.setSection(0);
										if(jsonChiled.isNull("id") == false)
											itemArtist.setId(jsonChiled.getString("id"));
										if(jsonChiled.isNull("name") == false)
											itemArtist.setName(jsonChiled.getString("name"));		
										if(jsonChiled.isNull("url") == false)
											itemArtist.setUrl(jsonChiled.getString("url"));
										if(jsonChiled.isNull("picture") == false)
											itemArtist.setPicture(jsonChiled.getString("picture"));
										if(jsonChiled.isNull("popularity") == false)
											itemArtist.setPopularity(jsonChiled.getString("popularity"));
										
										arrSearch.add(itemArtist);
									}
									
									if(mMainHandler != null)
										mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
									
									bUpdatedBG = false;
			
								} catch (JSONException e) {
									e.printStackTrace();
									bUpdatedBG = false;
								}
								
							}
						}
					}
				},path,browsingItem,limit,offset,MainActivity.tidal_countryCode);
			}else if(nTidalType == 1)
			{
				TIDALSession.getPostSearch(new TIDALResponseCallback(){
					@Override
					public void onResponse(String res)
					{
						if (res == null)
							bUpdatedBG = false;
						if (getActivity() != null) {
							if (res != null) {
								try {
									JSONObject jsonTrack = new JSONObject(res);			
									JSONArray jsonDetail = jsonTrack.getJSONObject("albums").getJSONArray("items");
				
									for(int i=0;i<jsonDetail.length();i++){
										JSONObject jsonChiled = jsonDetail.getJSONObject(i);
										TIDALItem itemAlbums = new TIDALItem();
										itemAlbums.setSection(1);
										if(jsonChiled.isNull("id") == false)
											itemAlbums.setId(jsonChiled.getString("id"));		
										if(jsonChiled.isNull("title") == false)
											itemAlbums.setTitle(jsonChiled.getString("title"));
										if(jsonChiled.isNull("duration") == false)
											itemAlbums.setDuration(jsonChiled.getString("duration"));
										if(jsonChiled.isNull("streamReady") == false)
											itemAlbums.setStreamReady(jsonChiled.getString("streamReady"));
										if(jsonChiled.isNull("streamStartDate") == false)
											itemAlbums.setStreamStartDate(jsonChiled.getString("streamStartDate"));
										if(jsonChiled.isNull("allowStreaming") == false)
											itemAlbums.setAllowStreaming(jsonChiled.getString("allowStreaming"));
										if(jsonChiled.isNull("premiumStreamingOnly") == false)
											itemAlbums.setPremiumStreamingOnly(jsonChiled.getString("premiumStreamingOnly"));
										if(jsonChiled.isNull("numberOfTracks") == false)
											itemAlbums.setNumberOfTracks(jsonChiled.getString("numberOfTracks"));
										if(jsonChiled.isNull("releaseDate") == false)
											itemAlbums.setReleaseDate(jsonChiled.getString("releaseDate"));
										if(jsonChiled.isNull("copyright") == false)
											itemAlbums.setCopyright(jsonChiled.getString("copyright"));
										if(jsonChiled.isNull("type") == false)
											itemAlbums.setType(jsonChiled.getString("type"));
										if(jsonChiled.isNull("version") == false)
											itemAlbums.setVersion(jsonChiled.getString("version"));
										if(jsonChiled.isNull("url") == false)
											itemAlbums.setUrl(jsonChiled.getString("url"));
										if(jsonChiled.isNull("cover") == false)
											itemAlbums.setCover(jsonChiled.getString("cover"));
										if(jsonChiled.isNull("explicit") == false)
											itemAlbums.setExplicit(jsonChiled.getString("explicit"));
										if(jsonChiled.isNull("upc") == false)
											itemAlbums.setUpc(jsonChiled.getString("upc"));
										if(jsonChiled.isNull("popularity") == false)
											itemAlbums.setPopularity(jsonChiled.getString("popularity"));
									
										if(jsonChiled.isNull("artists") == false){
											JSONObject json2 = (JSONObject) jsonDetail.getJSONObject(i).getJSONArray("artists").get(0);
											if(json2.isNull("id")==false)
												itemAlbums.setArtist_id(json2.getString("id"));
											if(json2.isNull("name")==false)
												itemAlbums.setArtist_name(json2.getString("name"));
											if(json2.isNull("type")==false)
												itemAlbums.setArtist_type(json2.getString("type"));
										}
										if(jsonChiled.isNull("audioQuality") == false)
											itemAlbums.setAudioQuality(jsonChiled.getString("audioQuality"));
										if(jsonChiled.isNull("explicit") == false)
											itemAlbums.setExplicit(jsonChiled.getString("explicit"));
									
										arrSearch.add(itemAlbums);
									}
									mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);					
									
									bUpdatedBG = false;
			
								} catch (JSONException e) {
									e.printStackTrace();		
									bUpdatedBG = false;
								}
							}
						}
					}
				},path,browsingItem,limit,offset,MainActivity.tidal_countryCode);
			}else if(nTidalType == 0)
			{
				TIDALSession.getPostSearch(new TIDALResponseCallback(){
					@Override
					public void onResponse(String res) 
					{
						if (res == null)
							bUpdatedBG = false;
						if (getActivity() != null) {
							if (res != null) {
								JSONObject jsonTrack;
								try {
									jsonTrack = new JSONObject(res);
									JSONArray jsonDetail = jsonTrack.getJSONObject("playlists").getJSONArray("items");
									for(int i=0;i<jsonDetail.length();i++){
										JSONObject jsonChiled = jsonDetail.getJSONObject(i);
										TIDALItem itemPlayist = new TIDALItem();
										itemPlayist.setSection(3);
									
										if(jsonChiled.isNull("uuid") == false)
											itemPlayist.setUuid(jsonChiled.getString("uuid"));
										if(jsonChiled.isNull("title") == false)
											itemPlayist.setTitle(jsonChiled.getString("title"));
										if(jsonChiled.isNull("numberOfTracks") == false)
											itemPlayist.setNumberOfTracks(jsonChiled.getString("numberOfTracks"));
										if(jsonChiled.isNull("creator") == false)
										{
											if(jsonChiled.getJSONObject("creator").isNull("id") == false)
												itemPlayist.setCreator_id(jsonChiled.getJSONObject("creator").getString("id"));
											if(jsonChiled.getJSONObject("creator").isNull("name") == false)
												itemPlayist.setCreator_name(jsonChiled.getJSONObject("creator").getString("name"));
											if(jsonChiled.getJSONObject("creator").isNull("type") == false)
												itemPlayist.setCreator_type(jsonChiled.getJSONObject("creator").getString("type"));
										}
									
										if(jsonChiled.isNull("description") == false)
											itemPlayist.setDescription(jsonChiled.getString("description"));
										if(jsonChiled.isNull("duration") == false)
											itemPlayist.setDuration(jsonChiled.getString("duration"));
										if(jsonChiled.isNull("lastUpdated") == false)
											itemPlayist.setLastUpdated(jsonChiled.getString("lastUpdated"));
										if(jsonChiled.isNull("created") == false)
											itemPlayist.setCreated(jsonChiled.getString("created"));		
										if(jsonChiled.isNull("type") == false)
											itemPlayist.setType(jsonChiled.getString("type"));
										if(jsonChiled.isNull("publicPlaylist") == false)
											itemPlayist.setPublicPlaylist(jsonChiled.getString("publicPlaylist"));	
										if(jsonChiled.isNull("url") == false)
											itemPlayist.setUrl(jsonChiled.getString("url"));
										if(jsonChiled.isNull("image") == false)
											itemPlayist.setImage(jsonChiled.getString("image"));
										if(jsonChiled.isNull("popularity") == false)
											itemPlayist.setPopularity(jsonChiled.getString("popularity"));
										if(jsonChiled.isNull("audioQuality") == false)
											itemPlayist.setAudioQuality(jsonChiled.getString("audioQuality"));
										if(jsonChiled.isNull("explicit") == false)
											itemPlayist.setExplicit(jsonChiled.getString("explicit"));
										arrSearch.add(itemPlayist);
									}
									if(mMainHandler != null)
										mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
								
									bUpdatedBG = false;
									
								} catch (JSONException e) {
									e.printStackTrace();
									bUpdatedBG = false;
								}
								
							}
						}
					}
				},path,browsingItem,limit,offset,MainActivity.tidal_countryCode);
			}else{
				TIDALSession.getPostSearch(new TIDALResponseCallback(){
					@Override
					public void onResponse(String res)
					{
						if (res == null)
							bUpdatedBG = false;
						if (getActivity() != null) {
							if (res != null) {						
								JSONObject jsonTrack;
								try {
									jsonTrack = new JSONObject(res);
								
									JSONArray jsonDetail = jsonTrack.getJSONObject("tracks").getJSONArray("items");
									for(int i=0;i<jsonDetail.length();i++){
										JSONObject jsonChiled = jsonDetail.getJSONObject(i);
										TIDALItem itemTracks = new TIDALItem();
										itemTracks.setSection(2);
										if(jsonChiled.isNull("id") == false)
											itemTracks.setId(jsonChiled.getString("id"));		
										if(jsonChiled.isNull("title") == false)
											itemTracks.setTitle(jsonChiled.getString("title"));
										if(jsonChiled.isNull("duration") == false)
											itemTracks.setDuration(jsonChiled.getString("duration"));
										if(jsonChiled.isNull("streamReady") == false)
											itemTracks.setStreamReady(jsonChiled.getString("streamReady"));
										if(jsonChiled.isNull("streamStartDate") == false)
											itemTracks.setStreamStartDate(jsonChiled.getString("streamStartDate"));
										if(jsonChiled.isNull("allowStreaming") == false)
											itemTracks.setAllowStreaming(jsonChiled.getString("allowStreaming"));
										if(jsonChiled.isNull("premiumStreamingOnly") == false)
											itemTracks.setPremiumStreamingOnly(jsonChiled.getString("premiumStreamingOnly"));
										if(jsonChiled.isNull("version") == false)
											itemTracks.setVersion(jsonChiled.getString("version"));	
										if(jsonChiled.isNull("url") == false)
											itemTracks.setUrl(jsonChiled.getString("url"));	
										if(jsonChiled.isNull("explicit") == false)
											itemTracks.setExplicit(jsonChiled.getString("explicit"));	
										if(jsonChiled.isNull("popularity") == false)
											itemTracks.setPopularity(jsonChiled.getString("popularity"));	
			
										if(jsonChiled.isNull("artists") == false){
											JSONObject json2 = (JSONObject) jsonDetail.getJSONObject(i).getJSONArray("artists").get(0);
											
											if(json2.isNull("id")==false)
												itemTracks.setArtist_id(json2.getString("id"));
											if(json2.isNull("name")==false)
												itemTracks.setArtist_name(json2.getString("name"));
											if(json2.isNull("type")==false)
												itemTracks.setArtist_type(json2.getString("type"));
										}				
										if(jsonChiled.isNull("album") == false){
											if(jsonChiled.getJSONObject("album").isNull("id")==false)
												itemTracks.setAlbum_id(jsonChiled.getJSONObject("album").getString("id"));
											if(jsonChiled.getJSONObject("album").isNull("title")==false)
												itemTracks.setAlbum_title(jsonChiled.getJSONObject("album").getString("title"));
											if(jsonChiled.getJSONObject("album").isNull("cover")==false)
												itemTracks.setAlbum_cover(jsonChiled.getJSONObject("album").getString("cover"));
										}
										if(jsonChiled.isNull("audioQuality") == false)
											itemTracks.setAudioQuality(jsonChiled.getString("audioQuality"));
										if(jsonChiled.isNull("explicit") == false)
											itemTracks.setExplicit(jsonChiled.getString("explicit"));
										arrSearch.add(itemTracks);
									}
									mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);			
									
									bUpdatedBG = false;
			
								} catch (JSONException e) {
									e.printStackTrace();
									bUpdatedBG = false;
								}
								
							}
						}
					}
				},path,browsingItem,limit,offset,MainActivity.tidal_countryCode);
			}
		}
	}
	
	/**
	 * Shows or hides the loading overlay according to bProgressDisable, through runOnUiThread so
	 * it can be called from request callbacks. Does nothing before the view exists or after
	 * detach.
	 */
	public void getProgress(){
		if (getActivity() != null) {
			if(bProgressDisable)
			{
				if(mProgressLoading != null)
				{
					getActivity().runOnUiThread(new Runnable()
					{
						public void run(){
							mProgressLoading.setVisibility(View.GONE);
						}
					});
				}
			}
			else if(mProgressLoading != null)
			{
				getActivity().runOnUiThread(new Runnable()
				{
					public void run(){
						mProgressLoading.setVisibility(View.VISIBLE);
					}
				});	
			}
		}
	}
	
	/**
	 * Needs the views looked up in onCreateView. The left buttons are back and menu. Both right
	 * buttons are hidden, though the second still gets its search background and label.
	 */
	public void initSkinNavibar(){
		//Left1
		mBtnNaviLeft1.setVisibility(View.VISIBLE);
		mBtnNaviLeft1.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
			//Left2
		mBtnNaviLeft2.setVisibility(View.VISIBLE);
		mBtnNaviLeft2.setBackgroundResource(R.drawable.selector_topnavi_btn_menu);
			//Center
		mTxtNaviTitle.setText(strNaviTitle);
		mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);
			//Right1
		mBtnNaviRight1.setVisibility(View.GONE);
			//Right2
		mBtnNaviRight2.setVisibility(View.GONE);
		mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_search);
		mBtnNaviRight2.setText(R.string.search_hint);
		
		mBtnNaviLeft1.setOnClickListener(onBackClickListener);
		mBtnNaviLeft2.setOnClickListener(onMenuClickListener);
	}
	
	/**
	 * Holds the views of one row. Which fields are set depends on the view type and the rest stay
	 * null, so onBindViewHolder must only touch the fields of its own type.
	 */
	private class ViewHodler extends RecyclerView.ViewHolder{
		ImageView img_icon;
		ImageView img_more,_albumart;
		Button button_info,button_track_hires,_button_track_hires;
		TextView text_section,text_more,_title,text_title,text_detail,text_duration,_artist;
		ImageView img_albumart;
	
		/**
		 * type matches getItemViewType: -1 header, 0 artist, 3 playlist, 1 album, and anything
		 * else the track layout.
		 */
		public ViewHodler(View convertView,int type) {
			super(convertView);
			if(type == -1){
				img_icon = (ImageView)convertView.findViewById(R.id.image_section_icon);
				img_more = (ImageView)convertView.findViewById(R.id.image_section_more);
				text_section = (TextView)convertView.findViewById(R.id.text_section_title);
				text_more = (TextView)convertView.findViewById(R.id.text_section_more);				
			}else if(type == 0){
				_title = (TextView)convertView.findViewById(R.id.text_tidal_title);
				_albumart = (ImageView)convertView.findViewById(R.id.image_tidal_albumart);
			}else if(type == 3){
				_title = (TextView)convertView.findViewById(R.id.text_tidal_title);
				_artist = (TextView)convertView.findViewById(R.id.text_tidal_detail);
				_albumart = (ImageView)convertView.findViewById(R.id.image_tidal_albumart);
			}else if(type == 1){
				_title = (TextView)convertView.findViewById(R.id.text_tidal_title);
				_artist = (TextView)convertView.findViewById(R.id.text_tidal_detail);
				_albumart = (ImageView)convertView.findViewById(R.id.image_tidal_albumart);	
				_button_track_hires	= (Button)convertView.findViewById(R.id.button_track_hires);
			}else{
				text_title = (TextView)convertView.findViewById(R.id.text_track_title);
				text_detail = (TextView)convertView.findViewById(R.id.text_track_detail);
				text_duration = (TextView)convertView.findViewById(R.id.text_track_duration);
				img_albumart = (ImageView)convertView.findViewById(R.id.image_track_albumart);
				button_info = (Button)convertView.findViewById(R.id.button_track_info);
				button_track_hires = (Button)convertView.findViewById(R.id.button_track_hires);
			}
			
			// One click listener per holder. It reads the adapter position at click time, so a
			// recycled holder acts on the row it currently shows.
			convertView.setOnClickListener(mOnClickListener);
		}
		
		private View.OnClickListener mOnClickListener = new View.OnClickListener()
		{
			public void onClick(View v) {
				// Dispatches by section: playlists post 0, artists post 45059 with a built copy,
				// albums post 1 and tracks post 2; header rows do nothing.
				TIDALItem cellItem = arrSearch.get(getPosition());
				if(cellItem.getSection() == -1){//SectionHeader: no action
					
				}else{
					if(cellItem.getSection() == 3){ //Playlists
						Message msg = new Message();
						msg.what = 0;
						msg.obj = arrSearch.get(getPosition());
						mMainHandler.sendMessage(msg);
					}else if(cellItem.getSection() == 0){ //Artists
						// Artist rows keep their data in id, name and picture, but the artist
						// screen reads artist_id, artist_name and cover. A copy is therefore
						// filled with those fields; the picture key becomes a 480x480 URL, or the
						// cover stays null.
						TIDALItem item = new TIDALItem(cellItem);
						item.setArtist_id(cellItem.getId());
						item.setArtist_name(cellItem.getName());
						String _imageUrl = cellItem.getPicture();
						if (_imageUrl != null && _imageUrl.length() != 0) {
							String imageUrl = _imageUrl.replace ( "-", "/" );
							imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/480x480.jpg";
							item.setCover(imageUrl);
						}else
							item.setCover(null);
						
						Message msg = new Message();
						msg.what = 45059;
						msg.obj = item;
						mMainHandler.sendMessage(msg);
					}else if(cellItem.getSection() == 1){ //Albums
						Message msg = new Message();
						msg.what = 1;
						msg.obj = arrSearch.get(getPosition());
						mMainHandler.sendMessage(msg);
					}else if(cellItem.getSection() == 2){ //Tracks
						Message msg = new Message();
						msg.what = 2;
						msg.obj = arrSearch.get(getPosition());
						mMainHandler.sendMessage(msg);
					}
				}
			}
		};
	}
	
	private class TIDAL_Search_MoreAdapter extends RecyclerView.Adapter<ViewHodler> {
		public TIDAL_Search_MoreAdapter() {
		}

		/**
		 * Posts 47872 with the row's TIDALItem, set as the button tag in onBindViewHolder, to
		 * start the favorite check and then the track menu.
		 */
		private View.OnClickListener onInfoClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				Message msg = new Message();
				msg.what = 47872;
				msg.obj = v.getTag();
				mMainHandler.sendMessage(msg);
			}
		};
		
		/**
		 * Posts -2 with the tagged item for a section header's more action.
		 */
		private View.OnClickListener onMoreClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				Message msg = new Message();
				msg.what = -2;
				msg.obj = v.getTag();
				mMainHandler.sendMessage(msg);
			}
		};
		
		@Override		
		public int getItemCount() {
			// The count reads arrSearch directly, so notifyDataSetChanged after each append is
			// enough to show new rows.
			return arrSearch.size();
		}
		
		@Override
		public void onBindViewHolder(ViewHodler cell, int position) {
			TIDALItem cellItem = arrSearch.get(position);
			
			int viewType = getItemViewType(position);
			switch (viewType) {
				case 0: //Artists
					// Artist cells are colWidth wide and 80 pixels shorter; e.g. colWidth 540
					// gives 540 by 460. Albums add 110 (540 by 650) and playlists subtract 50 (540
					// by 490); track rows keep their layout size.
					cell.itemView.setLayoutParams(new AbsListView.LayoutParams(colWidth,colWidth-80));
					//_title
					//_albumart
					
					cell._title.setTypeface(MainActivity.SYSTEM_FONT);
					cell._title.setText(cellItem.getName());
					
					//Image get
					String _imageUrl = cellItem.getPicture();
					// With a key, Picasso loads the 320x214 image with a transparent placeholder
					// and error image.
					if (_imageUrl != null && _imageUrl.length() != 0) {
						String imageUrl = _imageUrl.replace ( "-", "/" );
						imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/320x214.jpg";
	
						if(imageUrl.trim().length() == 0)
							cell._albumart.setImageResource(R.drawable.list_ic_tidal_trans_w);
						else
							Picasso.with(getActivity()).load(imageUrl).error(R.drawable.list_ic_tidal_trans_w).placeholder(R.drawable.list_ic_tidal_trans_w).into(cell._albumart);
					}else{
						// Without a key, any pending Picasso load for this recycled view is
						// cancelled first, so an older row's image cannot land after the
						// placeholder is set.
						Picasso.with(getActivity()).cancelRequest(cell._albumart);
						cell._albumart.setImageResource(R.drawable.list_ic_tidal_trans_w);
					}
					
					break;
					
				case 1: //Albums	
					cell.itemView.setLayoutParams(new AbsListView.LayoutParams(colWidth,colWidth+110));
					//_title
					//_artist
					//_albumart
					//_button_track_hires
							
					cell._title.setTypeface(MainActivity.SYSTEM_FONT);
					cell._artist.setTypeface(MainActivity.SYSTEM_FONT);
					cell._title.setText(cellItem.getTitle());
					cell._artist.setText(cellItem.getArtist_name());
				
					//Image get
					String _imageUrl2 = cellItem.getCover();
					if (_imageUrl2 != null && _imageUrl2.length() != 0) {
						
						String imageUrl = _imageUrl2.replace ( "-", "/" );
						imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/320x320.jpg";

						if(imageUrl.trim().length() == 0)
							cell._albumart.setImageResource(R.drawable.list_ic_tidal_trans_h);
						else
							Picasso.with(getActivity()).load(imageUrl).error(R.drawable.list_ic_tidal_trans_h).placeholder(R.drawable.list_ic_tidal_trans_h).into(cell._albumart);
					}else{
						Picasso.with(getActivity()).cancelRequest(cell._albumart);
						cell._albumart.setImageResource(R.drawable.list_ic_tidal_trans_h);
					}
					
					// One badge slot shows the combined icon when both audio quality and explicit
					// are set, otherwise the one that is set, and is hidden when neither is.
					if(cellItem.getAudioQuality()==true && cellItem.getExplicit()==true)
					{
						cell._button_track_hires.setVisibility(View.VISIBLE);
						cell._button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_hiresexplicit_off);
					}
					else if(cellItem.getAudioQuality()==true)
					{
						cell._button_track_hires.setVisibility(View.VISIBLE);
						cell._button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_quality_off);
					}
					else if(cellItem.getExplicit()==true)
					{
						cell._button_track_hires.setVisibility(View.VISIBLE);
						cell._button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_explicit_off);
					}
					else
					{
						cell._button_track_hires.setVisibility(View.GONE);
					}
					break;
					
				case 2: //Tracks	(quality and explicit)		
					//text_title		
					//text_detail		
					//text_duration
					//button_info			
					//img_albumart
					//button_track_hires	
					
					String duration = TIDALSession.sec2String(cellItem.getDuration());
					// The duration text comes from TIDALSession.sec2String applied to the row's
					// duration string.
					cell.text_title.setTypeface(MainActivity.SYSTEM_FONT);
					cell.text_detail.setTypeface(MainActivity.SYSTEM_FONT);
					cell.text_duration.setTypeface(MainActivity.SYSTEM_FONT);
					
					cell.text_title.setText(cellItem.getTitle());
					cell.text_detail.setText(cellItem.getArtist_name());
					cell.text_duration.setText(duration);
					// The info button is made non-focusable so it does not take focus from the row
					// itself.
					cell.button_info.setFocusable(false);

					//Image get
					String _imageUrl3 = cellItem.getAlbum_cover();
					if (_imageUrl3 != null && _imageUrl3.length() != 0) {
						String imageUrl = _imageUrl3.replace ( "-", "/" );
						imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/320x320.jpg";
					
						if(imageUrl.trim().length() == 0)
							cell.img_albumart.setImageResource(R.drawable.list_ic_tidal_trans_h);
						else
							Picasso.with(getActivity()).load(imageUrl).error(R.drawable.list_ic_tidal_trans_h).placeholder(R.drawable.list_ic_tidal_trans_h).into(cell.img_albumart);
					}else{
						Picasso.with(getActivity()).cancelRequest(cell.img_albumart);
						cell.img_albumart.setImageResource(R.drawable.list_ic_tidal_trans_h);
					}
					
					// The tag carries the row's item to onInfoClickListener. It is set again on
					// every bind so recycled rows point at their current item.
					cell.button_info.setTag(cellItem);
					cell.button_info.setOnClickListener(onInfoClickListener);
					
					if(cellItem.getAudioQuality()==true && cellItem.getExplicit()==true)
					{
						cell.button_track_hires.setVisibility(View.VISIBLE);
						cell.button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_hiresexplicit_off);
					}
					else if(cellItem.getAudioQuality()==true)
					{
						cell.button_track_hires.setVisibility(View.VISIBLE);
						cell.button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_quality_off);
					}
					else if(cellItem.getExplicit()==true)
					{
						cell.button_track_hires.setVisibility(View.VISIBLE);
						cell.button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_explicit_off);
					}
					else
					{
						cell.button_track_hires.setVisibility(View.GONE);
					}
					break;
					
				case 3: //PlayLists	
					cell.itemView.setLayoutParams(new AbsListView.LayoutParams(colWidth,colWidth-50));
					
					String duration2 = TIDALSession.sec2String(cellItem.getDuration());
					cell._title.setTypeface(MainActivity.SYSTEM_FONT);
					cell._artist.setTypeface(MainActivity.SYSTEM_FONT);
					
					cell._title.setText(cellItem.getTitle());
					// Detail text is the track count followed by the formatted duration in
					// brackets; e.g. a count of 12 reads "12 tracks ( ", then the duration, then "
					// )".
					cell._artist.setText(cellItem.getNumberOfTracks()+" tracks ( "+duration2+" )");

					//Image get
					String _imageUrl4 = cellItem.getImage();
					if (_imageUrl4 != null && _imageUrl4.length() != 0) {
						String imageUrl = _imageUrl4.replace ( "-", "/" );
						imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/480x320.jpg";
					
						if(imageUrl.trim().length() == 0)
							cell._albumart.setImageResource(R.drawable.list_ic_tidal_trans_w);
						else
							Picasso.with(getActivity()).load(imageUrl).error(R.drawable.list_ic_tidal_trans_w).placeholder(R.drawable.list_ic_tidal_trans_w).into(cell._albumart);
					}else{
						Picasso.with(getActivity()).cancelRequest(cell._albumart);
						cell._albumart.setImageResource(R.drawable.list_ic_tidal_trans_w);
					}
					break;			
			}
		}
		
		@Override
		public int getItemViewType(int position) {
			TIDALItem cellItem = arrSearch.get(position);
			// Sections -1, 0, 1 and 3 map to view types of the same number; any other section,
			// including 2, uses the track type.
			return (cellItem.getSection() == -1) ? -1 : (cellItem.getSection() == 0) ? 0 : (cellItem.getSection() == 1) ? 1 : (cellItem.getSection() == 3) ? 3 : 2;
		}
		
		@Override
		public ViewHodler onCreateViewHolder(ViewGroup viewGroup, int viewType) {			
			final LayoutInflater mInflater = LayoutInflater.from(viewGroup.getContext());
			ViewHodler hodler;
			// Each view type inflates its own layout, and the holder gets the matching type so it
			// looks up that layout's ids.
			if(viewType == -1){
				View sView = mInflater.inflate(R.layout.list_tidal_sectionheader_more, viewGroup,false);
				hodler = new ViewHodler(sView,-1);
			}else if(viewType == 0){
				View sView = mInflater.inflate(R.layout.list_tidal_artists, viewGroup,false);
				hodler = new ViewHodler(sView,0);
			}else if(viewType == 3){
				View sView = mInflater.inflate(R.layout.list_tidal_playlists, viewGroup,false);
				hodler = new ViewHodler(sView,3);
			}else if(viewType == 1){
				View sView = mInflater.inflate(R.layout.list_tidal_albums, viewGroup,false);
				hodler = new ViewHodler(sView,1);
			}else{
				View sView = mInflater.inflate(R.layout.list_tidal_tracks, viewGroup,false);
				hodler = new ViewHodler(sView,2);
			}
			
			return hodler;
		}
	}
}
