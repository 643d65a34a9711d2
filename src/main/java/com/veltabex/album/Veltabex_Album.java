/*
 * Shows one album as a scrolling list: a header cell built from the album JSON, followed by one
 * cell per track, with menus to play tracks, change favourites, add tracks to playlists or open
 * the artist. onCreate reads the arguments and starts two asynchronous fetches. Their callbacks
 * fill arrFavoriteList and arrNewRelease, and the adapter reads arrNewRelease directly. Row taps
 * and the info and play buttons become Messages on mMainHandler, whose switch opens menus, builds
 * the play queue for MainActivity, or replaces this fragment in its parent container. The dialogs
 * chain: an info menu fetches the user's playlists and posts code 66, which opens a playlist
 * chooser, and that chooser may open a naming dialog for a new playlist.
 */
package com.veltabex.album;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovan.ContentItem;
import com.torvovan.DLog;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.fragment.BaseContainerFragment;
import com.veltabex.FavoriteIds;
import com.veltabex.VeltabexCallBack;
import com.veltabex.VeltabexItem;
import com.veltabex.VeltabexSession;
import com.veltabex.SimpleDividerItemDecoration;
import com.veltabex.artist.Veltabex_Artist;
import com.veltabex.favourites.Veltabex_Menu_FavouritesViewController;
import com.veltabex.playlist.VeltabexPlaylistAdapter;
import com.veltabex.sidemenu.Veltabex_RightSideViewController;
import com.veltabex.sidemenu.Veltabex_RightSideViewControllerAdatper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted inside a BaseContainerFragment, because the description and artist navigation
 * cast getParentFragment() to it before replacing this fragment.
 */
public class Veltabex_Album extends Fragment {
	private static final String TAG = "Veltabex_Menu_Playlists_Playlist";
	
	private ViewGroup	mViewGroup = null;
	private RecyclerView recyclerview = null;
	
	private FrameLayout mProgressLoading = null;
	/**
	 * When true the loading overlay is hidden, and when false it is shown. Only stopActivity and
	 * startActivity set it, and getProgress then applies it to the overlay.
	 */
	private boolean bProgressDisable = false;
	
	private Button 		mBtnNaviLeft1 = null;
	private Button 		mBtnNaviLeft2 = null;
	private Button 		mBtnNaviRight1 = null;
	private Button 		mBtnNaviRight2 = null;
	private TextView 	mTxtNaviTitle = null;
	
	/**
	 * Message codes for mMainHandler. The first asks the adapter to redraw the list. The second
	 * reaches a branch that does nothing.
	 */
	private static final int NOTIFYDATASETCHANGED 			= 43776;
	private static final int NOTIFYDATASETCHANGED_MORE 		= 43777;
	/**
	 * Created in onCreateView, so it stays null until the view exists. The network callbacks check
	 * for null before posting to it.
	 */
	public Handler mMainHandler = null;
	
	// favorite
	boolean				bFavoriteMode;	
	/**
	 * Favourite ids of the account, each tagged with a kind as parsed in getFavoriteCheck: 0 for
	 * albums, 1 for tracks and 2 for artists.
	 */
	ArrayList<FavoriteIds> 	arrFavoriteList;
	
	GridLayoutManager gridLayoutManager = null;
	/**
	 * Screen width in pixels, copied in onCreateView and used as the width of the header cell.
	 */
	int colWidth = 0;	
	
	// 앱 구조 변수
	int nType = 0;
	boolean bTrackAddMode;
	String str_app_id = null;
	String str_type = null;
	String str_albumId = null;
	String strTrackid;
	
	//NaviBar Title Setting
	String strNaviTitle = null;
	
	// 리스트 데이터 변수
	ArrayList<VeltabexItem> arrNewRelease = null;
	
	/**
	 * Replaced by a new instance in onCreateView, so the adapter attached to the RecyclerView is
	 * always the one created with the current view.
	 */
	Veltabex_Menu_PlaylistsAdapter adapter = null;
	/**
	 * Stays true until this fragment pushes another one (album description or artist). After that,
	 * onCreateView hides the spinner instead of showing it.
	 */
	boolean bViewFirst = true;

	/*
	 * View Create
	 * */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The list model. Index 0 holds the header item (cell type -1) when the album response has
		// an id, and each later entry is a track item (cell type 3). The span lookup, adapter,
		// play-all code and whole-album playlist code all read this list.
		arrNewRelease = new ArrayList<VeltabexItem>();
		
		adapter = new Veltabex_Menu_PlaylistsAdapter();
		bViewFirst = true;
		
		// bundle
		Bundle bundle = getArguments();
		// Without arguments neither fetch starts, and the list stays empty.
		if (bundle != null) {
			nType = bundle.getInt("nVeltabexType");
			str_app_id = bundle.getString("app_id");
			str_albumId = bundle.getString("album_id");
			strNaviTitle = bundle.getString("strNaviTitle");
			str_type = bundle.getString("type");
			bFavoriteMode = bundle.getBoolean("favorite");
			
			// Both fetches are asynchronous. A menu opened before the favourites response arrives
			// sees an empty favourites list, so it offers Add rather than Delete.
			getFavoriteCheck(str_app_id);	
				
			// album data
			loadTableData(str_app_id, str_albumId);			
		}
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		mViewGroup = (ViewGroup) inflater.inflate(R.layout.layout_tidal_normal_norecyclerview_drawer, container, false);
		
		mProgressLoading = (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);
		
		mBtnNaviLeft1 = (Button) mViewGroup.findViewById(R.id.btn_left1_navibar);
		mBtnNaviLeft2 = (Button) mViewGroup.findViewById(R.id.btn_left2_navibar);
		mBtnNaviRight1 = (Button) mViewGroup.findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 = (Button) mViewGroup.findViewById(R.id.btn_right2_navibar);
		mTxtNaviTitle = (TextView) mViewGroup.findViewById(R.id.txt_center_navibar);
		
		recyclerview = (RecyclerView)mViewGroup.findViewById(R.id.recycler_view);	
		// The RecyclerView size does not depend on its content, so adapter refreshes do not force
		// a new layout pass of the parent.
		recyclerview.setHasFixedSize(true);
		recyclerview.setFocusable(false);
		recyclerview.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
		
		// Example: on a 1080-pixel-wide screen, colWidth is 1080 and the header cell becomes 1080
		// by 880.
		colWidth = MainActivity.screenWidth;
		
		// The grid has two spans, but getSpanSize returns 2 for every cell. Each row therefore
		// holds a single cell, and the grid behaves like a vertical list.
		gridLayoutManager = new GridLayoutManager(getActivity(), 2);
		gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
		gridLayoutManager.setAutoMeasureEnabled(true);
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// Position comes from the same list the adapter counts, so the lookup and the
				// adapter always agree on which item is where.
				VeltabexItem cell = arrNewRelease.get(position);
				
				// header (-1) and tracks (3) both take the full width
				if (cell.getCellType() == -1) {
					return 2;	
				} else if (cell.getCellType() == 3) {
					return 2;
				} 

				return 2;
			}
		});		
	    recyclerview.setLayoutManager(gridLayoutManager);
		
		// Must run after the navigation bar views above have been found, because it sets their
		// visibility and listeners.
		initSkinNavibar();
		
		adapter = new Veltabex_Menu_PlaylistsAdapter();
	    recyclerview.setAdapter(adapter);
	    
		// On the first view, the spinner shows until loadTableData finishes. After this fragment
		// has pushed another and the view is built again, the spinner is hidden.
		if (bViewFirst) {
			startActivity();
		} else {
			stopActivity();
		}
		
		// A Handler built with no arguments runs on the thread that creates it, which is the main
		// thread during onCreateView. Every case below can therefore touch views even when a
		// network callback posted the message.
		mMainHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {	
					// The refresh is skipped once the fragment is detached, so a late network
					// response does not redraw a list with no activity behind it.
					case NOTIFYDATASETCHANGED:
						// skip the refresh when the fragment is detached
						if (getActivity() != null) {
							adapter.notifyDataSetChanged();	
						}
						break;
	
					case NOTIFYDATASETCHANGED_MORE:
						if (getActivity() != null) {
							
						}
						break;
						
					// navigation info menu
					case 22:
						navigationInfo();
						break;
					// track info menu
					case 33:
						trackInfo(msg.obj);
						break;
						
					// add to playlist (arg1 0: one track, otherwise the whole album)
					case 66:
						if(msg.arg1 == 0) {
							getPlaylistAddTrack(msg.obj);
						} else {
							getPlaylistAdd(msg.obj);
						}
						break;		

					// album description
					case -66:
						// msg.obj is the header item that the more label carried in its tag. It is
						// passed to the description fragment together with the app id, the artist
						// id and the navigation title.
						VeltabexItem cellItem = (VeltabexItem) msg.obj;
						cellItem.cellType(-1);
						// Records that another fragment is being pushed, so the spinner stays
						// hidden when this view is built again on return.
						bViewFirst = false;
						Veltabex_Album_Description description = new Veltabex_Album_Description();
						Bundle args = new Bundle();
						args.putSerializable("qobuzitem", cellItem);
						args.putString("app_id", str_app_id);
						args.putString("artist_id", cellItem.getArtist_id());
						args.putString("strNaviTitle", strNaviTitle);
						description.setArguments(args);
						((BaseContainerFragment) getParentFragment()).replaceFragment(description, true);						
						break;	
						
					// play one track
					case 5555:
						// msg.obj is the track item from a row tap; the row listener never posts
						// this code for the header.
						DLog.e(TAG, "#### TRACKPLAY HANDLER ####");
						if(msg.obj != null) {
							cellItem = (VeltabexItem) msg.obj;
							
							ArrayList<ContentItem> arrContents = new ArrayList<ContentItem>();
							// A track counts as playable when any one of the streamable,
							// downloadable or sampleable flags is set. Otherwise only a notice is
							// shown and the queue is left untouched.
							if (cellItem.getStreamable() || cellItem.getDownloadable() || cellItem.getSampleable()) {
								
								MainActivity.mMainHandler.sendEmptyMessage(MainActivity.SHOWVIEW_PLAYER_INIT);
								
								// For these two user labels, a track that cannot be streamed shows
								// a long notice, but it is still queued and played below.
								if (MainActivity.veltabex_userLabel != null && MainActivity.veltabex_userLabel.length() > 0) {
									if (MainActivity.veltabex_userLabel.equals("streaming-hifi-sublime") || MainActivity.veltabex_userLabel.equals("streaming-lossless")) {
										if (!cellItem.getStreamable()) {
											setToastViewPopUp(R.string.the_rights_holders_have_not_made_the_streaming_of_this_track_possible);
										}
									}
								}
								
								// Copies the display fields of the track into a ContentItem, which
								// becomes the only entry of the new queue.
								ContentItem itemTrack = new ContentItem();
								itemTrack.setLocalMode(7);
								itemTrack.setItemClass(8);
								itemTrack.setAlbum(cellItem.getAlbum_name());
								itemTrack.setArtist(cellItem.getArtist_name());
								itemTrack.setTitle(cellItem.getTitle());	
								itemTrack.setGenre(cellItem.getGenre_name());
								itemTrack.setAlbumArt(cellItem.getImage_large());	
								itemTrack.setAlbumArtUri(cellItem.getImage_large());	
								
								// The duration is converted only when it is positive, so a zero or
								// missing duration leaves the ContentItem's own default.
								if(cellItem.getDuration() > 0) {
									itemTrack.setDuration(VeltabexSession.getDuration(cellItem.getDuration()));		
								}
								
								itemTrack.setId(cellItem.getId());
								arrContents.add(itemTrack);
		
								// The order matters. The player view is prepared first, then the
								// play index is reset to 0, the queue is filled and QUEUE_SETTING
								// is sent. Only after that does STARTPLAY name the item to play.
								MainActivity.mQueueManager.playIndex = 0; // clear
								MainActivity.mQueueManager.setQueueDataAdd(arrContents);
								MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
								
								// send message trackplay
								Message msg0 = new Message();
								msg0.what = MainActivity.STARTPLAY;
								// The item to start is entry 0 of the queue, which matches the
								// play index reset to 0 above.
								msg0.obj = arrContents.get(0);	
								MainActivity.mMainHandler.sendMessage(msg0);		
								
							} else {
								setToastView(R.string.notice, R.string.the_rights_holders_have_not_made_listening_to_this_track_possible);
							}							
						}						
						break;
					// play all tracks
					case 5556:
						// Queues every playable track of the album in list order, skipping the
						// header and any track with no rights flag set. cellItem2 remembers the
						// first queued track for the rights checks below.
						ArrayList<ContentItem> arrContent = new ArrayList<ContentItem>();			
						VeltabexItem cellItem2 = null;
						// Example: for tracks A (streamable), B (no rights) and C (sampleable),
						// the queue becomes [A, C], playback starts at A, and B is skipped without
						// a notice.
						for(int i = 0; i < arrNewRelease.size(); i++) {
							VeltabexItem qitem = arrNewRelease.get(i);
							if(qitem.getCellType() == 3) {
								ContentItem itemTrack = new ContentItem();
								itemTrack.setLocalMode(7);
								itemTrack.setItemClass(8);
								itemTrack.setAlbum(qitem.getAlbum_name());
								itemTrack.setArtist(qitem.getArtist_name());
								itemTrack.setTitle(qitem.getTitle());	
								itemTrack.setAlbumArt(qitem.getImage_large());	
								itemTrack.setAlbumArtUri(qitem.getImage_large());	
								
								if(qitem.getDuration() > 0) {
									itemTrack.setDuration(VeltabexSession.getDuration(qitem.getDuration()));		
								}
								
								itemTrack.setId(qitem.getId());
								
								if (qitem.getStreamable() || qitem.getDownloadable() || qitem.getSampleable()) {
									// Only the first playable track is kept here, so the label
									// warning below depends on that track alone.
									if (cellItem2 == null) cellItem2 = qitem;
									arrContent.add(itemTrack);
								}				
							}
						}
						
						// With no playable track nothing is queued and no notice is shown. The
						// rights check and warnings use the first queued track.
						if (arrContent.size() > 0) {
							
							if (cellItem2.getStreamable() || cellItem2.getDownloadable() || cellItem2.getSampleable()) {
								
								MainActivity.mMainHandler.sendEmptyMessage(MainActivity.SHOWVIEW_PLAYER_INIT);
								
								if (MainActivity.veltabex_userLabel != null && MainActivity.veltabex_userLabel.length() > 0) {
									if (MainActivity.veltabex_userLabel.equals("streaming-hifi-sublime") || MainActivity.veltabex_userLabel.equals("streaming-lossless")) {
										if (!cellItem2.getStreamable()) {
											setToastViewPopUp(R.string.the_rights_holders_have_not_made_the_streaming_of_this_track_possible);
										}
									}
								}

								// Same order as the single-track case: the index is reset and the
								// queue is set before STARTPLAY is sent for entry 0.
								MainActivity.mQueueManager.playIndex = 0; // clear
								MainActivity.mQueueManager.setQueueDataAdd(arrContent);
								MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
								
								// send message trackplay
								Message msg0 = new Message();
								msg0.what = MainActivity.STARTPLAY;
								msg0.obj = arrContent.get(0);	
								MainActivity.mMainHandler.sendMessage(msg0);		
								
							} else {
								setToastView(R.string.notice, R.string.the_rights_holders_have_not_made_listening_to_this_track_possible);
							}
						}
						// Hides the spinner that the play button showed before posting 5556. This
						// runs whether or not anything was queued.
						stopActivity();		
						break;

					default :
						break;
				}
			}
		};
		
		return mViewGroup;
	}
	
	/**
	 * Applies bProgressDisable to the loading overlay on the UI thread. It does nothing while the
	 * fragment is detached or before onCreateView has found the overlay.
	 */
	public void getProgress() {
		if(getActivity() != null) {
			if (bProgressDisable ) {
				if (mProgressLoading != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// hide ( display none )
							mProgressLoading.setVisibility(View.GONE);
						}
					});
				}
			} else {
				if (mProgressLoading != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// show ( display )
							mProgressLoading.setVisibility(View.VISIBLE);
						}
					});	
				}
			}
		}
	}	
	
	/**
	 * Hides the loading overlay. It can be called from any thread, because getProgress posts the
	 * change through runOnUiThread.
	 */
	public void stopActivity() {
		bProgressDisable = true;
		getProgress();		
	}
	
	/**
	 * Shows the loading overlay until stopActivity is called.
	 */
	public void startActivity() {
		bProgressDisable = false;
		getProgress();
	}
	
	// Favorite 담겨 있는 item 전체 조회
	public void getFavoriteCheck(String app_id) {
		// Get List
		arrFavoriteList = new ArrayList<FavoriteIds>();
		
		// The list was just replaced with an empty one, and this callback fills it later. Until
		// the response arrives, every getFavoriteCheck* call returns false.
		VeltabexSession.getPostFavoriteCheck(new VeltabexCallBack.ResponseStringCallback() {
			@Override
			public void onResponse(String res) {
				// A null response leaves the favourites list empty.
				if (res == null) {
					arrFavoriteList =  new ArrayList<FavoriteIds>();
				} else {
					try {
						// Expects an object with optional arrays named albums, tracks and artists,
						// each holding id strings. Every entry becomes a FavoriteIds of kind 0, 1
						// or 2, in that order.
						JSONObject json = new JSONObject(res);					
						if (!json.isNull("albums")) {
							JSONArray array = json.getJSONArray("albums");
							for (int i = 0; i < array.length(); i++) {
								String cellJson = array.getString(i);
								FavoriteIds cell = new FavoriteIds();
								
								cell.type(0);
								cell.favoriteid(cellJson.toString());
								
								arrFavoriteList.add(cell);
							}						
						}					
						if (!json.isNull("tracks")) {
							JSONArray arraytracks = json.getJSONArray("tracks");
							for (int i = 0; i < arraytracks.length(); i++) {
								String cellJson = arraytracks.getString(i);
								FavoriteIds cell = new FavoriteIds();
								
								cell.type(1);
								cell.favoriteid(cellJson.toString());
								
								arrFavoriteList.add(cell);
							}						
						}					
						if (!json.isNull("artists")) {
							JSONArray arrayartists = json.getJSONArray("artists");
							for (int i = 0; i < arrayartists.length(); i++) {
								String cellJson = arrayartists.getString(i);
								FavoriteIds cell = new FavoriteIds();
								
								cell.type(2);
								cell.favoriteid(cellJson.toString());
								
								arrFavoriteList.add(cell);
							}						
						}					
					} catch (JSONException e) {
						// On a parse error, the entries read before the failure stay in the list.
						e.printStackTrace();
					}
				}
			}
		}, app_id);	
	}

	// Favorite Album Item 존재 여부 확인
	public boolean getFavoriteCheckAlbum(String album_id) {
		// Linear scan over the kind-0 (album) entries, using exact string equality. A null or
		// empty id, or a missing list, gives false.
		if (album_id == null || album_id.length() == 0) {
			return false;
		}
		if (arrFavoriteList == null) {
			return false;
		}
		
		for (int i = 0; i < arrFavoriteList.size(); i++) {			
			FavoriteIds cell = arrFavoriteList.get(i);			
			if (cell.getType() == 0) {
				String check = arrFavoriteList.get(i).getFavoriteId();
				if (check.equals(album_id)) {
					return true;
				}				
			}			
		}
		
		return false;
	}	
	
	// Favorite Track Item 존재 여부 확인
	public boolean getFavoriteCheckTrack(String track_id) {
		// Same scan as the album check, but over the kind-1 (track) entries.
		if (track_id == null || track_id.length() == 0) {
			return false;
		}
		if (arrFavoriteList == null) {
			return false;
		}
		
		for (int i = 0; i < arrFavoriteList.size(); i++) {			
			FavoriteIds cell = arrFavoriteList.get(i);			
			if (cell.getType() == 1) {
				String check = arrFavoriteList.get(i).getFavoriteId();
				if (check.equals(track_id)) {
					return true;
				}				
			}			
		}
		
		return false;
	}
	
	// Favorite Artist Item 존재 여부 확인
	public boolean getFavoriteCheckArtist(String artist_id) {
		// Same scan as the album check, but over the kind-2 (artist) entries.
		if (artist_id == null || artist_id.length() == 0) {
			return false;
		}
		if (arrFavoriteList == null) {
			return false;
		}
		
		for (int i = 0; i < arrFavoriteList.size(); i++) {			
			FavoriteIds cell = arrFavoriteList.get(i);			
			if (cell.getType() == 2) {
				String check = arrFavoriteList.get(i).getFavoriteId();
				if (check.equals(artist_id)) {
					return true;
				}				
			}			
		}
		
		return false;
	}	
	
	/*
	 * Network Call
	 * */
	public boolean loadTableData(String app_id, String albumId) {
		// Stores the ids that the menus, the tracks and the favourite calls read later. The method
		// returns true at once, and the result arrives in the callback.
		str_app_id = app_id;
		str_albumId = albumId;
			
		// The callback is wrapped by VeltabexSession.onMainThread. It appends to arrNewRelease
		// without clearing it, so every call adds its own header and tracks after those already
		// there.
		VeltabexSession.albumService_get(VeltabexSession.onMainThread(new VeltabexCallBack.ResponseStringCallback() {
			@Override
			public void onResponse(final String res) {
				// A null response only hides the spinner. No item is added and no refresh is
				// posted.
				if (res == null) {
					 stopActivity();	
				} else {
					try {
						JSONObject json = new JSONObject(res);
						
						// The header cell is built only when the response has an id. The track
						// loop below reads index 0 as that header.
						if(!json.isNull("id")) {
							VeltabexItem cellMenu = new VeltabexItem();
							cellMenu.cellType(-1);
							
							if (!json.isNull("artist")) {
								if (!json.getJSONObject("artist").isNull("name")) {
									cellMenu.artist_name(json.getJSONObject("artist").getString("name"));
								}
								if (!json.getJSONObject("artist").isNull("id")) {
									cellMenu.artist_id(json.getJSONObject("artist").getString("id"));
								}
							}
							
							// Title
							cellMenu.title(strNaviTitle);
									
							if (!json.isNull("label")) {
								if (!json.getJSONObject("label").isNull("name")) {
									// The header's album_name field holds the label name from the
									// JSON.
									cellMenu.album_name(json.getJSONObject("label").getString("name"));
								}
							}
							
							if (!json.isNull("image")) {
								if (!json.getJSONObject("image").isNull("large")) {
									cellMenu.image_large(json.getJSONObject("image").getString("large"));
								}
							}
							
							if (!json.isNull("biography")) {
								if (!json.getJSONObject("biography").isNull("content")) {
									// content is set first from the biography text, and the
									// description key below overwrites it when present.
									cellMenu.content(json.getJSONObject("biography").getString("content"));
								}
							}
							
							if (!json.isNull("hires")) {
								cellMenu.hires(json.getString("hires"));
							}
							
							if (!json.isNull("tracks_count")) {
								DLog.e(TAG, "track count : " + json.getString("tracks_count"));
								cellMenu.tracks_count(json.getString("tracks_count"));
							}
							
							if (!json.isNull("media_count")) {
								cellMenu.media_count(json.getString("media_count"));
							}

							if (!json.isNull("duration")) {
								cellMenu.duration(json.getString("duration"));
							}
							
							if (!json.isNull("released_at")) {
								cellMenu.released_at(json.getString("released_at"));
							}
							
							if (!json.isNull("maximum_technical_specifications")) {
								cellMenu.maximum_technical_specifications(json.getString("maximum_technical_specifications"));
							}
							
							if (!json.isNull("genre")) {
								if (!json.getJSONObject("genre").isNull("name")) {
									cellMenu.genre_name(json.getJSONObject("genre").getString("name"));
								}
							}
	
							if (!json.isNull("description")) {
								cellMenu.content(json.getString("description"));
							}
							
							arrNewRelease.add(cellMenu);								
						}
						
						if (!json.isNull("tracks")) {
							// tracks is an object whose items array holds one JSON object per
							// track.
							JSONArray array = json.getJSONObject("tracks").getJSONArray("items");
								
							for (int i = 0; i < array.length(); i++) {
								JSONObject cellJson = array.getJSONObject(i);
								VeltabexItem cell = new VeltabexItem();
								cell.cellType(3);
								// Positions are 1-based, so the first track shows 1 in its number
								// column.
								cell.position(i + 1);
								
								if (!cellJson.isNull("id")) {
									cell.id(cellJson.getString("id"));
								}
								
								if (!cellJson.isNull("duration")) {
									cell.duration(cellJson.getString("duration"));	
								}
								
								if (!cellJson.isNull("title")) {
									cell.title(cellJson.getString("title"));	
								}
								
								// Album
								cell.artist_id(arrNewRelease.get(0).getArtist_id());
								
								cell.artist_name(arrNewRelease.get(0).getArtist_name());
								
								cell.image_large(arrNewRelease.get(0).getImage_large());
								
								// Title
								cell.album_name(strNaviTitle);	
								
								// The album name and album id of each track come from the
								// arguments rather than the track JSON.
								cell.album_id(str_albumId);		
								
								cell.genre_name(arrNewRelease.get(0).getGenre_name());
								
								if (!cellJson.isNull("duration")) {
									cell.duration(cellJson.getString("duration"));
								}
	
								if (!cellJson.isNull("media_number")) {
									cell.media_number(cellJson.getString("media_number"));
								}
	
								if (!cellJson.isNull("track_number")) {
									cell.track_number(cellJson.getString("track_number"));
								}
	
								if (!cellJson.isNull("streamable")) {
									cell.streamable(cellJson.getString("streamable"));
								}
	
								if (!cellJson.isNull("downloadable")) {
									cell.downloadable(cellJson.getString("downloadable"));
								}

								if (!cellJson.isNull("sampleable")) {
									cell.sampleable(cellJson.getString("sampleable"));
								}
	
								// A track is added only when its JSON has a non-null hires value.
								// A track without that key is parsed and then dropped.
								if (!cellJson.isNull("hires")) {
									arrNewRelease.add(cell);
								}
							}
							// When the view does not exist yet, no refresh is posted. The adapter
							// created later in onCreateView reads the already filled list anyway.
							if(mMainHandler != null)
								mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
							stopActivity();		
						} else {
							if(mMainHandler != null)
								mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
							stopActivity();		
						}
					} catch (JSONException e) {
						// On a parse error, the items added before the failure stay in the list
						// and are shown.
						e.printStackTrace();
	
						if(mMainHandler != null)
							mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
						stopActivity();		
					}
				}
			}
		}), app_id, albumId);

		return true;
	}

	// navigation bar setup
	public void initSkinNavibar() {
		// The navigation buttons must already have been found in onCreateView, because their
		// setters are called here without null checks.
		mBtnNaviLeft1.setVisibility(View.VISIBLE);
		mBtnNaviLeft1.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
		
		mBtnNaviLeft2.setVisibility(View.VISIBLE);
		mBtnNaviLeft2.setBackgroundResource(R.drawable.selector_topnavi_btn_menu);
		
		mTxtNaviTitle.setText(strNaviTitle);	
		mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);
		
		// The first right-hand button is hidden, so the info button is the only action on the
		// right.
		mBtnNaviRight1.setVisibility(View.GONE);
		
		mBtnNaviRight2.setVisibility(View.VISIBLE);
		mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_info);
		mBtnNaviRight2.setText(R.string.info);
		
		// Back and menu post to MainActivity's handler, while info posts code 22 to this
		// fragment's handler.
		mBtnNaviLeft1.setOnClickListener(onBackClickListener);
		mBtnNaviLeft2.setOnClickListener(onMenuClickListener);
		mBtnNaviRight2.setOnClickListener(onMenuInfoClickListener);
	}
	
	/**
	 * Asks MainActivity to go back from this fragment through its own handler.
	 */
	private View.OnClickListener onBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// back click
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
			
		}
	};
	
	private View.OnClickListener onMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// menu drawer open
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.TIDAL_MENU_OFEN);
			
		}
	};	
	
	/**
	 * Opens the album-level menu through the 22 case, which calls navigationInfo.
	 */
	private View.OnClickListener onMenuInfoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// album info menu
			mMainHandler.sendEmptyMessage(22);
			
		}
	};		
	
	/**
	 * One listener is shared by every track row. Which row was tapped is known only from the tag
	 * of the tapped button.
	 */
	private View.OnClickListener onTrackInfoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// track info menu
			Message msg = new Message();
			msg.what = 33;
			// The tag is the VeltabexItem set on the info button in onBindViewHolder.
			msg.obj = v.getTag();
			mMainHandler.sendMessage(msg);
		}
	};
	
	/**
	 * One holder class serves both cell kinds. The header fields are set only when the type is -1
	 * and the track fields otherwise, so the other set stays null.
	 */
	private class ViewHolder extends RecyclerView.ViewHolder {
	
		private View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getPosition() is used directly as an index into arrNewRelease, which the adapter
				// also uses for binding.
				VeltabexItem cellItem = arrNewRelease.get(getPosition());
				// Taps on the header row are ignored. Any other row posts 5555 with its item, and
				// that case decides whether the track can play.
				if (cellItem.getCellType() != -1) {
					DLog.e(TAG, "#### TRACKPLAY ####");
					Message msg = new Message();
					msg.what = 5555;
					msg.obj = cellItem;
					
					mMainHandler.sendMessage(msg);				
				}	
			}			
		};
		
		//Tracks Holder
		TextView text_title;    
		TextView text_detail;   
		TextView text_number;
		Button button_info;			
		ImageView image_contenttype;
				
		//Header Holder
		ImageView imageThumb;
		TextView titleLabel;
		TextView artistLabel;
		TextView hiresLabel;				
		TextView moreLabel;			
		Button discLabel;
		Button durationLabel;
		Button tracksLabel;
		Button playButton;
		
		public ViewHolder(View convertView, int type) {
			super(convertView);

			if (type == -1) {
				//Header Holder
				imageThumb = (ImageView)convertView.findViewById(R.id.imageThumb);
				titleLabel = (TextView)convertView.findViewById(R.id.titleLabel);		
				artistLabel = (TextView)convertView.findViewById(R.id.artistLabel);	
				hiresLabel = (TextView)convertView.findViewById(R.id.hiresLabel);		
				moreLabel = (TextView)convertView.findViewById(R.id.moreLabel);	
				discLabel = (Button)convertView.findViewById(R.id.discLabel);
				durationLabel = (Button)convertView.findViewById(R.id.durationLabel);
				tracksLabel = (Button)convertView.findViewById(R.id.tracksLabel);
				playButton = (Button)convertView.findViewById(R.id.playButton);
			} else {
				//Tracks Holder		
				text_title = (TextView)convertView.findViewById(R.id.text_track_title);   
				text_detail = (TextView)convertView.findViewById(R.id.text_track_detail);    
				text_number = (TextView)convertView.findViewById(R.id.text_track_indexnumber);
				button_info = (Button)convertView.findViewById(R.id.button_track_info);
				image_contenttype = (ImageView)convertView.findViewById(R.id.image_contenttype);
			}

			// The whole row is tappable. The buttons inside it get their own listeners in
			// onBindViewHolder.
			convertView.setOnClickListener(mOnClickListener);
		}
	}	
	
	// Default Adapter
	private class Veltabex_Menu_PlaylistsAdapter extends RecyclerView.Adapter<ViewHolder> {
		
		// 전체 재생
		private View.OnClickListener playAll  = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the spinner first; the 5556 case hides it again when it finishes.
				startActivity();		
				Message msg = new Message();
				msg.what = 5556;					
				mMainHandler.sendMessage(msg);
			}
		};		
		
		private View.OnClickListener more = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is the header item, which onBindViewHolder set on the more label.
				VeltabexItem cellItem = (VeltabexItem) v.getTag();

				Message msg = new Message();
				msg.what = -66;
				msg.obj = cellItem;
				
				mMainHandler.sendMessage(msg);
			}
		};				
		
		@Override
		public int getItemCount() {
			// The count includes the header, so an album with a header and 12 kept tracks gives
			// 13.
			return arrNewRelease.size();
		}

		@Override
		public void onBindViewHolder(ViewHolder cell, int arg1) {
			// arg1 is the adapter position, used directly as the index into arrNewRelease.
			VeltabexItem cellItem = arrNewRelease.get(arg1);
			
			if(getItemViewType(arg1) == -1) {
				// The header size comes from the screen width: width colWidth and height colWidth
				// minus 200 pixels.
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(colWidth, colWidth - 200);
				cell.itemView.setLayoutParams(lp);

				String imageUrl = cellItem.getImage_large();
				
				// A null, empty or blank URL shows the placeholder drawable. Otherwise Picasso
				// loads the URL and uses the same drawable as placeholder and as error image.
				if (imageUrl == null || imageUrl.length() == 0) {
					// no image resource		
					cell.imageThumb.setImageResource(R.drawable.list_ic_veltabex_trans);
				} else {
					if (imageUrl.trim().length() == 0) {
						cell.imageThumb.setImageResource(R.drawable.list_ic_veltabex_trans);
					} else {
						Picasso.with(getActivity())
						.load(imageUrl)
						.error(R.drawable.list_ic_veltabex_trans)
						.placeholder(R.drawable.list_ic_veltabex_trans)
						.into(cell.imageThumb);
					}
				}
				
				cell.titleLabel.setText(cellItem.getTitle());		
				cell.artistLabel.setText(cellItem.getArtist_name());
				// The counts are shown as the raw strings from the JSON. For example, a
				// media_count of 2 is shown as "  2 Disc".
				cell.discLabel.setText("  " + cellItem.getMedia_count() + " Disc");
				cell.tracksLabel.setText("  " + cellItem.getTracks_count() + " Tracks");				
				cell.durationLabel.setText("  " + VeltabexSession.secDuration(cellItem.getDuration()));			
				
				// The HI-RES badge is made INVISIBLE rather than GONE, so the header keeps the
				// space the badge would use.
				if (cellItem.getHires()) {
					cell.hiresLabel.setVisibility(View.VISIBLE);
					cell.hiresLabel.setText("HI-RES");
				} else {
					cell.hiresLabel.setVisibility(View.INVISIBLE);
				}

				// The listeners and the tag are set again on every bind, because holders are
				// reused for other items as the list scrolls.
				cell.moreLabel.setTag(cellItem);
				cell.moreLabel.setOnClickListener(more);
				cell.playButton.setOnClickListener(playAll);								
				
			} else {
				cell.text_title.setText(cellItem.getTitle());
				cell.text_detail.setText(cellItem.getArtist_name());
				cell.text_number.setText("" + cellItem.getPosition());
				cell.button_info.setFocusable(false);
				// Every track row shows the same content-type icon, whatever its rights.
				cell.image_contenttype.setImageResource(R.drawable.list_ic_tidal_allplay_on);
				
				// Rows of tracks without any rights flag are drawn disabled. Taps on them still
				// reach the 5555 case, which shows a notice instead of playing.
				if (cellItem.getStreamable() || cellItem.getDownloadable() || cellItem.getSampleable()) {
					cell.text_title.setEnabled(true);
					cell.text_detail.setEnabled(true);
					cell.text_number.setEnabled(true);
				} else {
					cell.text_title.setEnabled(false);
					cell.text_detail.setEnabled(false);
					cell.text_number.setEnabled(false);					
				}				
				
				// The item travels in the tag of the button to onTrackInfoClickListener.
				cell.button_info.setTag(cellItem);
				cell.button_info.setOnClickListener(onTrackInfoClickListener);				
			}
		}
		
		@Override
		public int getItemViewType(int position) {
			VeltabexItem cellItem = arrNewRelease.get(position);
			
			// Only two view types exist: -1 for the header and 3 for every other cell type.
			if(cellItem.getCellType() != -1)
				return 3;
			else
				return -1;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
			ViewHolder holder;

			// Any non-header type inflates the track layout. The value 2 passed to ViewHolder only
			// selects the track branch of its constructor.
			if (viewType == -1) {
				View sView = mInflater.inflate(R.layout.list_veltabex_final_header, parent, false);
				holder = new ViewHolder(sView, -1);
			} else {
				View sView = mInflater.inflate(R.layout.list_veltabex_final_tracks, parent, false);
				holder = new ViewHolder(sView, 2);
			}
			return holder;
		}
	}
	
	// Track Info
	public void trackInfo(Object obj) {
		// obj is the track item from the info button's tag.
		final VeltabexItem cellItem = (VeltabexItem) obj;
		
		// TrackID Favorite Item 존재 여부 확인
		boolean bFavoriteAdd = getFavoriteCheckTrack(cellItem.getId());
		
		// The menu rows are added in display order, and a click is dispatched on the row's menu
		// id, not on its position.
		final ArrayList<Veltabex_RightSideViewController> arrItem = new ArrayList<Veltabex_RightSideViewController>();
		
		// When opened from the favourites screen, the first row is always Delete. Otherwise it is
		// Delete or Add, depending on whether the track id is already in arrFavoriteList.
		if (bFavoriteMode) {
			// Delete list
			Veltabex_RightSideViewController cell0 = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_DELETE, 
					R.drawable.selected_veltabex_list_delete, "Delete from Favourites");
			arrItem.add(cell0);
			
    		// Add playlist
    		Veltabex_RightSideViewController item1 = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_ADD_TO_PLAYLIST, 
    				R.drawable.selected_tidal_list_add_to_playlist, "Add to Playlist");
			arrItem.add(item1);
			
			// Go to Artist on/off
			Veltabex_RightSideViewController item4 = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_GO_TO_ARTIST, 
					R.drawable.selected_tidal_list_go_to_artist, "Go to Artist");
			arrItem.add(item4);			
		} else {
			if (bFavoriteAdd) {
				// Delete list
				Veltabex_RightSideViewController cell0 = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_DELETE, 
						R.drawable.list_ic_veltabex_favoritedelete, "Delete from Favourites");
				arrItem.add(cell0);
			} else {
				// Add list
				Veltabex_RightSideViewController cell0 = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_FAVORITE, 
						R.drawable.selected_veltabex_list_favourite, "Add to Favourites");
				arrItem.add(cell0);
			}
			
    		// Add playlist
    		Veltabex_RightSideViewController item1 = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_ADD_TO_PLAYLIST, 
    				R.drawable.selected_tidal_list_add_to_playlist, "Add to Playlist");
			arrItem.add(item1);
   			
			// Go to Artist on/off
			Veltabex_RightSideViewController item4 = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_GO_TO_ARTIST, 
					R.drawable.selected_tidal_list_go_to_artist, "Go to Artist");
			arrItem.add(item4);			
		}
		
		// cancel
		Veltabex_RightSideViewController cancel = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_CANCEL,
			-1, getString(R.string.cancel));
		// Cancel is always the last row, and its icon value -1 is passed to the row adapter as
		// given.
		arrItem.add(cancel);

		final AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.alert_tidal_right_list, null);
		ListView lvRight = (ListView)customView.findViewById(R.id.lv_tidal_right);
 
		Veltabex_RightSideViewControllerAdatper trackAdapter = new Veltabex_RightSideViewControllerAdatper(getActivity(), arrItem);
		lvRight.setAdapter(trackAdapter);
		lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Veltabex_RightSideViewController cell = arrItem.get(position);	
				switch (cell.getMenuID()) {
					// Add playlist
					case Veltabex_RightSideViewController.RIGHT_ADD_TO_PLAYLIST:
						// Fetches the user's playlists, then builds the chooser list: a -5 New
						// Playlist row first, one -6 row per playlist, and a -88 Cancel row last.
						// Every row except Cancel carries this track's id in playlist_track_id.
						VeltabexSession.playlistService_getUserPlaylists(new VeltabexCallBack.ResponseStringCallback() {
							@Override
							public void onResponse(String res) {
								if (res != null) {
									try {
										ArrayList<VeltabexItem> arrPlaylistAdd = new ArrayList<VeltabexItem>();
										
										VeltabexItem item0 = new VeltabexItem();
										item0.cellType(-5);
										item0.title(getString(R.string.queue_new_playlist));
										item0.playlist_track_id(cellItem.getId());
										
										arrPlaylistAdd.add(item0);

										JSONObject json0 = new JSONObject(res);
										JSONArray array = json0.getJSONObject("playlists").getJSONArray("items");
										
										for (int i = 0; i < array.length(); i++) {
											JSONObject cellJson = array.getJSONObject(i);
											VeltabexItem cell = new VeltabexItem();
											cell.cellType(-6);
											
											if (!cellJson.isNull("id")) {
												cell.id(cellJson.getString("id"));
											}
											if (!cellJson.isNull("name")) {
												cell.title(cellJson.getString("name"));
											}
											cell.playlist_track_id(cellItem.getId());
											
											arrPlaylistAdd.add(cell);
										}				
										
										VeltabexItem itemCancel = new VeltabexItem();
										itemCancel.cellType(-88);
										itemCancel.title(getString(R.string.cancel));
										arrPlaylistAdd.add(itemCancel);
										
										Message msg = new Message();
										msg.what = 66;
										msg.obj = arrPlaylistAdd;
										// arg1 set to 0 sends the 66 case to getPlaylistAddTrack,
										// which adds this one track.
										msg.arg1 = 0;
										// The chooser is posted to mMainHandler, so its dialog is
										// built on the main thread even though this response
										// callback may run elsewhere.
										mMainHandler.sendMessage(msg);						

										AD.dismiss();
									} catch (JSONException e) {
										// On a parse error the menu dialog stays open and no
										// chooser is posted.
										e.printStackTrace();
									}
								} else {
									AD.dismiss();
								}
							}
						}, str_app_id, MainActivity.veltabex_userId, 0, 10);	
						break;
						
					// Add to favourites
					case Veltabex_RightSideViewController.RIGHT_FAVORITE:
						// Sends the row's cell type (3 for tracks) together with the track id.
						// After success the favourites list is fetched again, so later menus see
						// the change.
						VeltabexSession.favoriteService_create(new VeltabexCallBack.ResponseBooleanCallback() {
							@Override
							public void onResponse(boolean res) {
								if (res && getActivity() != null) {
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											VeltabexSession.setToastView(getActivity(), R.string.vtuner_added);
											getFavoriteCheck(str_app_id);
											AD.dismiss();
										}
									});
								}	
								// The menu is dismissed whatever the result. The success path also
								// dismisses it again on the UI thread.
								AD.dismiss();
							}
						}, cellItem.getCellType(), str_app_id, cellItem.getId());
						break;
						
					// Delete from favourites
					case Veltabex_RightSideViewController.RIGHT_DELETE:
						// Sends the same type and id as the add case. On success it shows a
						// removal toast, fetches the favourites again and closes the menu.
						VeltabexSession.favoriteService_delete(new VeltabexCallBack.ResponseBooleanCallback() {
							@Override
							public void onResponse(boolean res) {
								if (res && getActivity() != null) {
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											VeltabexSession.setToastView(getActivity(), R.string.vtuner_remove);
											getFavoriteCheck(str_app_id);
											AD.dismiss();
										}
									});
								}	
							}
						}, cellItem.getCellType(), str_app_id, cellItem.getId());
						break;
						
					// Go to Artist
					case Veltabex_RightSideViewController.RIGHT_GO_TO_ARTIST:
						AD.dismiss();
						// Records that another fragment is being pushed, so the spinner stays
						// hidden when this view is built again.
						bViewFirst = false;
						
						Veltabex_Artist fragment = new Veltabex_Artist();
						Bundle args = new Bundle();
						args.putInt("nVeltabexType", 2);
						args.putString("app_id", "YOUR_VELTABEX_APP_ID");
						// The artist id and name come from the album header at index 0, not from
						// the tapped track.
						args.putString("artist_id", arrNewRelease.get(0).getArtist_id());
						args.putString("strNaviTitle", arrNewRelease.get(0).getArtist_name());
						args.putBoolean("favorite", false);						
						fragment.setArguments(args);										
						((BaseContainerFragment) getParentFragment()).replaceFragment(fragment, true);			
						break;
						
					// Cancel
					case Veltabex_RightSideViewController.RIGHT_CANCEL:
						AD.dismiss();
						break;						

					default:
						break;
				}
			}
		});
		
		// The dialog is created with no content, and the custom list view is set after show() so
		// it replaces the default dialog layout.
		AD.show();
		AD.setContentView(customView);
	}	
	
	// NavigationInfo
	private void navigationInfo() {
		
		// AlbumID Favorite Item 존재 여부 확인
		boolean bFavoriteAdd = getFavoriteCheckAlbum(str_albumId);
		
		// Album-level version of the track menu. The favourite row checks the album id, and Add to
		// Playlist offers the whole album rather than one track.
		final ArrayList<Veltabex_RightSideViewController> arrItem = new ArrayList<Veltabex_RightSideViewController>();
		
		// The favourites mode does not change this menu; only membership of the album id decides
		// between Delete and Add.
		if (bFavoriteAdd) {
			// Delete list
			Veltabex_RightSideViewController cell0 = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_DELETE, 
					R.drawable.list_ic_veltabex_favoritedelete, "Delete from Favourites");
			arrItem.add(cell0);
		} else {
			// Add list
			Veltabex_RightSideViewController cell0 = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_FAVORITE, 
					R.drawable.selected_veltabex_list_favourite, "Add to Favourites");
			arrItem.add(cell0);
		}
			
		// Add playlist
		Veltabex_RightSideViewController item1 = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_ADD_TO_PLAYLIST, 
				R.drawable.list_ic_tidal_addtoplaylist_off, "Add to Playlist");
		arrItem.add(item1);
		
		// Go to Artist on/off
		Veltabex_RightSideViewController item4 = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_GO_TO_ARTIST, 
				R.drawable.selected_tidal_list_go_to_artist, "Go to Artist");
		arrItem.add(item4);
		
		// cancel
		Veltabex_RightSideViewController cancel = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_CANCEL,
			-1, getString(R.string.cancel));
		arrItem.add(cancel);

		final AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.alert_tidal_right_list, null);
		ListView lvRight = (ListView)customView.findViewById(R.id.lv_tidal_right);
 
		Veltabex_RightSideViewControllerAdatper trackAdapter = new Veltabex_RightSideViewControllerAdatper(getActivity(), arrItem);
		lvRight.setAdapter(trackAdapter);
		lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Veltabex_RightSideViewController cell = arrItem.get(position);	
				switch (cell.getMenuID()) {
					// Add playlist
					case Veltabex_RightSideViewController.RIGHT_ADD_TO_PLAYLIST:
						VeltabexSession.playlistService_getUserPlaylists(new VeltabexCallBack.ResponseStringCallback() {
							@Override
							public void onResponse(String res) {
								if (res != null) {
									try {
										ArrayList<VeltabexItem> arrPlaylistAdd = new ArrayList<VeltabexItem>();
										
										// These rows carry no track id. getPlaylistAdd takes the
										// tracks from arrNewRelease when a playlist is picked.
										VeltabexItem item0 = new VeltabexItem();
										item0.cellType(-5);
										item0.title(getString(R.string.queue_new_playlist));
										
										arrPlaylistAdd.add(item0);

										JSONObject json0 = new JSONObject(res);
										JSONArray array = json0.getJSONObject("playlists").getJSONArray("items");
										
										for (int i = 0; i < array.length(); i++) {
											JSONObject cellJson = array.getJSONObject(i);
											VeltabexItem cell = new VeltabexItem();
											cell.cellType(-6);
											
											if (!cellJson.isNull("id")) {
												cell.id(cellJson.getString("id"));
											}
											if (!cellJson.isNull("name")) {
												cell.title(cellJson.getString("name"));
											}

											arrPlaylistAdd.add(cell);
										}			
										
										VeltabexItem itemCancel = new VeltabexItem();
										itemCancel.cellType(-88);
										itemCancel.title(getString(R.string.cancel));
										arrPlaylistAdd.add(itemCancel);
										
										Message msg = new Message();
										msg.what = 66;
										msg.obj = arrPlaylistAdd;
										// arg1 set to 1 sends the 66 case to getPlaylistAdd, which
										// adds every track of the album.
										msg.arg1 = 1;
										
										mMainHandler.sendMessage(msg);						

										AD.dismiss();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									AD.dismiss();
								}
							}
						}, str_app_id, MainActivity.veltabex_userId, 0, 10);	

						break;
					
					// Add to favourites
					case Veltabex_RightSideViewController.RIGHT_FAVORITE:
						
						VeltabexSession.favoriteService_create(new VeltabexCallBack.ResponseBooleanCallback() {
							@Override
							public void onResponse(boolean res) {
								if (res && getActivity() != null) {
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											VeltabexSession.setToastView(getActivity(), R.string.vtuner_added);
											getFavoriteCheck(str_app_id);
											
											// In favourites mode, the favourites screen is told
											// through its static handler with code -5 after the
											// album is added.
											if (bFavoriteMode) {
												// Favorite List Destroy
												if (Veltabex_Menu_FavouritesViewController.class != null) {
													Veltabex_Menu_FavouritesViewController.mMainHandler.sendEmptyMessage(-5);
												}
											}											
											AD.dismiss();
											stopActivity();		
										}
									});
								}	
								AD.dismiss();
							}
						}, 0, str_app_id, str_albumId);
						
						break;
						
					// Delete from favourites
					case Veltabex_RightSideViewController.RIGHT_DELETE:
						// The menu closes before the request is sent. A success refreshes the
						// favourites and notifies the favourites screen the same way as the add
						// case.
						AD.dismiss();
						VeltabexSession.favoriteService_delete(new VeltabexCallBack.ResponseBooleanCallback() {
							@Override
							public void onResponse(boolean res) {
								if (res && getActivity() != null) {
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											VeltabexSession.setToastView(getActivity(), R.string.vtuner_remove);
											getFavoriteCheck(str_app_id);
											
											if (bFavoriteMode) {
												// Favorite List Destroy
												if (Veltabex_Menu_FavouritesViewController.class != null) {
													Veltabex_Menu_FavouritesViewController.mMainHandler.sendEmptyMessage(-5);
												}
											}											
											AD.dismiss();
											stopActivity();		
										}
									});
								}	
							}
						}, 0, str_app_id, str_albumId);
						
						break;	
						
					// Go to Artist
					case Veltabex_RightSideViewController.RIGHT_GO_TO_ARTIST:
						AD.dismiss();
						bViewFirst = false;
						
						Veltabex_Artist fragment = new Veltabex_Artist();
						Bundle args = new Bundle();
						args.putInt("nVeltabexType", 2);
						args.putString("app_id", "YOUR_VELTABEX_APP_ID");
						args.putString("artist_id", arrNewRelease.get(0).getArtist_id());
						args.putString("strNaviTitle", arrNewRelease.get(0).getArtist_name());
						args.putBoolean("favorite", false);						
						fragment.setArguments(args);										
						((BaseContainerFragment) getParentFragment()).replaceFragment(fragment, true);											
						break;
						
					// Cancel
					case Veltabex_RightSideViewController.RIGHT_CANCEL:
						AD.dismiss();
						break;						

					default:
						break;
				}
			}
		});
		
		AD.show();
		AD.setContentView(customView);
	}
	
	
	// add one track to a playlist
	public void getPlaylistAddTrack(Object obj) {
		// obj is the chooser list built in trackInfo; a null obj shows nothing.
		if(obj != null) {
			final ArrayList<VeltabexItem> arrList = (ArrayList<VeltabexItem>)obj;			
			final AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
			final AlertDialog AD = ADB.create();
			LayoutInflater mInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customView = mInflater.inflate(R.layout.layout_dialog_tidal_addtoplaylist, null);
	
			TextView textviewDialogTitle = (TextView)customView.findViewById(R.id.dialog_list_title);
			textviewDialogTitle.setText(R.string.add_to_playlist);
			
			ListView listView = (ListView)customView.findViewById(R.id.dialog_list_listview);
			listView.setVisibility(View.VISIBLE);						
			listView.setAdapter(new VeltabexPlaylistAdapter(getActivity(), arrList));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View currentView, int position, long lposition) {
					VeltabexItem itemCell = arrList.get(position);
					// Dispatch is on cell type. -5 opens the naming dialog and -88 cancels. Any
					// other type, which in this list means the -6 playlist rows, adds the track to
					// that playlist.
					switch(itemCell.getCellType()) {
						// My Playlist
						default:
							final VeltabexItem cPlaylist = itemCell;
							VeltabexSession.playlistService_addTracks(new VeltabexCallBack.ResponseBooleanCallback() {
								@Override
								public void onResponse(boolean res) {
									if (res && getActivity() != null) {
										getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												VeltabexSession.setToastView(getActivity(), R.string.vtuner_added);
												mMainHandler.sendEmptyMessage(43778);			
											}
										});
									}
						            AD.dismiss();
								}
							}, str_app_id, cPlaylist.getId(), cPlaylist.getPlaylist_track_id());
							break;
							
						// Add NewPlaylist	
						case -5:
							final VeltabexItem cQueue = itemCell;
							// Passes this chooser dialog so the naming dialog can close it before
							// it opens.
							setCreateNewPlaylistTrack(AD, cQueue, cQueue.getPlaylist_track_id());
							break;
							
						// Cancel	
						case -88:
							AD.dismiss();
							break;
					}	
					
					// The chooser is closed after every choice, including while the add request is
					// still running.
					AD.dismiss();
				}
			});
					
			AD.show();
			AD.setContentView(customView);
			// Touches outside do not close the chooser, so only a row closes it.
			AD.setCanceledOnTouchOutside(false);
		}
	}
	
	// create a new playlist holding one track
	private void setCreateNewPlaylistTrack(final AlertDialog alert, final VeltabexItem cell, final String trackId) {
		// Closes the chooser first, so only the naming dialog is on screen.
		if(alert != null)
			alert.dismiss();
		
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		LayoutInflater mInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = mInflater.inflate(R.layout.layout_dialog_playlist, null);
		
		final EditText input = (EditText)customView.findViewById(R.id.dialog_playlist_edittext);
		Button positiveButton = (Button)customView.findViewById(R.id.dialog_playlist_btn_positive);
		Button negativeButton = (Button)customView.findViewById(R.id.dialog_playlist_btn_negative);
		
		positiveButton.setText(R.string.new_);
		negativeButton.setText(R.string.cancel);
		
		// Pressing Done with an empty name closes the dialog and shows a notice. Returning false
		// lets the editor also run its default Done handling.
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE) {
					Editable E = input.getText();
					String UserInputString = E.toString();
					
					if(UserInputString.equals("") || UserInputString == null) {
						AD.dismiss();
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								VeltabexSession.setTitleMessageDialog(getActivity(), R.string.notice, R.string.please_enter_playlist_name);
							}
						});
					} 
				}
				return false;
			}
		});
		
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Editable E = input.getText();
				String UserInputString = E.toString();
				
				// A non-empty name creates a playlist holding trackId. The dialog closes whatever
				// the result, and the toast appears only on success.
				if(!UserInputString.equals("") && UserInputString != null) {				
					VeltabexSession.playlistService_create(new VeltabexCallBack.ResponseBooleanCallback() {
						@Override
						public void onResponse(boolean res) {
							if(res && getActivity() != null) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										VeltabexSession.setToastView(getActivity(), R.string.vtuner_added);
									}
								});
							}
				            AD.dismiss();
						}
					}, str_app_id, UserInputString, trackId);
					
				} else {
					// An empty name closes the dialog and shows a notice, so the user has to start
					// again from the menu.
					AD.dismiss();
					VeltabexSession.setTitleMessageDialog(getActivity(), R.string.notice, R.string.please_enter_playlist_name);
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
		AD.setCanceledOnTouchOutside(false);
		// Clearing these flags lets the EditText inside the dialog receive the soft keyboard, and
		// the next line keeps the keyboard shown while the dialog is open.
		AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
		
	// add all album tracks to a playlist
	public void getPlaylistAdd(Object obj) {
		if(obj != null) {
			// obj is the chooser list built in navigationInfo, whose rows carry no track id.
			final ArrayList<VeltabexItem> arrList = (ArrayList<VeltabexItem>)obj;
			final AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
			final AlertDialog AD = ADB.create();
			LayoutInflater mInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customView = mInflater.inflate(R.layout.layout_dialog_tidal_addtoplaylist, null);
	
			TextView textviewDialogTitle = (TextView)customView.findViewById(R.id.dialog_list_title);
			textviewDialogTitle.setText(R.string.add_to_playlist);
			
			ListView listView = (ListView)customView.findViewById(R.id.dialog_list_listview);
			listView.setVisibility(View.VISIBLE);						
			listView.setAdapter(new VeltabexPlaylistAdapter(getActivity(), arrList));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View currentView, int position, long lposition) {
					VeltabexItem itemCell = arrList.get(position);
					switch(itemCell.getCellType()) {
						// My Playlist
						default:
							final VeltabexItem cPlaylist = itemCell;
							// The album's tracks are collected from arrNewRelease at tap time:
							// every cell of type 3, in list order. The header is left out.
							ArrayList<VeltabexItem> arrAdd = new ArrayList<VeltabexItem>();							
							for (int i = 0; i < arrNewRelease.size(); i++) {
								if (arrNewRelease.get(i).getCellType() == 3) {
									arrAdd.add(arrNewRelease.get(i));
								}
							}

							VeltabexSession.playlistService_addTracks(new VeltabexCallBack.ResponseBooleanCallback() {
								@Override
								public void onResponse(boolean res) {
									if (res && getActivity() != null) {
										getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												VeltabexSession.setToastView(getActivity(), R.string.vtuner_added);
											}
										});
									}
						            AD.dismiss();
								}
							}, str_app_id, cPlaylist.getId(), arrAdd);
							break;
							
						// Add NewPlaylist	
						case -5:
							// Opens the naming dialog for a new playlist holding every track of
							// the album; that dialog closes this chooser first.
							setCreateNewPlaylist(AD);
							break;
							
						// Cancel	
						case -88:
							AD.dismiss();
							break;
					}	
					
					// The chooser is closed after every choice, including while the add request is
					// still running.
					AD.dismiss();
				}
			});
					
			AD.show();
			AD.setContentView(customView);
			AD.setCanceledOnTouchOutside(false);
		}
	}	

	// create a new playlist holding all album tracks
	private void setCreateNewPlaylist(final AlertDialog alert) {

		if(alert != null)
			alert.dismiss();
		
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		LayoutInflater mInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = mInflater.inflate(R.layout.layout_dialog_playlist, null);
		
		final EditText input = (EditText)customView.findViewById(R.id.dialog_playlist_edittext);
		Button positiveButton = (Button)customView.findViewById(R.id.dialog_playlist_btn_positive);
		Button negativeButton = (Button)customView.findViewById(R.id.dialog_playlist_btn_negative);
		
		positiveButton.setText(R.string.new_);
		negativeButton.setText(R.string.cancel);
		
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE) {
					Editable E = input.getText();
					String UserInputString = E.toString();
					
					if(UserInputString.equals("") || UserInputString == null) {
						AD.dismiss();
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								VeltabexSession.setTitleMessageDialog(getActivity(), R.string.notice, R.string.please_enter_playlist_name);
							}
						});
					} 
				}
				return false;
			}
		});
		
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Editable E = input.getText();
				String UserInputString = E.toString();
				
				// Same flow as the single-track naming dialog, but the new playlist receives every
				// type-3 cell of arrNewRelease, collected when the button is pressed.
				if(!UserInputString.equals("") && UserInputString != null) {					
					ArrayList<VeltabexItem> arrAdd = new ArrayList<VeltabexItem>();
					
					for (int i = 0; i < arrNewRelease.size(); i++) {
						if (arrNewRelease.get(i).getCellType() == 3) {
							arrAdd.add(arrNewRelease.get(i));
						}
					}
					
					VeltabexSession.playlistService_create(new VeltabexCallBack.ResponseBooleanCallback() {
						@Override
						public void onResponse(boolean res) {
							if(res && getActivity() != null) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										VeltabexSession.setToastView(getActivity(), R.string.vtuner_added);
									
									}
								});
							}
				            // The dialog closes whatever the result, and a toast shows only on
				            // success.
				            AD.dismiss();
						}
					}, str_app_id, UserInputString, arrAdd);
					
				} else {
					AD.dismiss();
					VeltabexSession.setTitleMessageDialog(getActivity(), R.string.notice, R.string.please_enter_playlist_name);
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
		AD.setCanceledOnTouchOutside(false);
		AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}	
	
	/**
	 * Toast View
	 * */
	public void setToastView(final int title, final int message) {
		// Must be called while the fragment is attached, because getActivity() is used here
		// without a check. The toast is then shown on the UI thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				VeltabexSession.setToastView(getActivity(), title, message);
			}
		});	
	}
	/**
	 * Long toast with a single message, posted to the UI thread. It has the same requirement to be
	 * called while the fragment is attached.
	 */
	public void setToastViewPopUp(final int message) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				VeltabexSession.setToastViewLong(getActivity(), message);
			}
		});	
	}		
}
