/*
 * Shows the user's favourite tracks from a remote service as a one-column list, fetches them in
 * pages as the list is scrolled, and offers a per-track action menu. onCreate starts the
 * favourite-id lookup and the first 20-track request. onCreateView builds the RecyclerView, the
 * adapter and the Handler through which network callbacks, row buttons and menu actions route
 * their work by message code. Parsed rows collect in arrNewRelease, which the adapter, the span
 * lookup and both play handlers read. nIndex, totalNumberOfItems and the bUpdatedBG lock together
 * decide whether a scroll to the end fetches another 50-track page. Menu actions add or remove
 * favourites, add the track to an existing or new playlist through chained dialogs, or send
 * navigation messages to Veltabex_Menu_FavouritesViewController's handler.
 */
package com.veltabex.favourites;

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
import com.veltabex.FavoriteIds;
import com.veltabex.VeltabexCallBack;
import com.veltabex.VeltabexItem;
import com.veltabex.VeltabexSession;
import com.veltabex.SimpleDividerItemDecoration;
import com.veltabex.playlist.VeltabexPlaylistAdapter;
import com.veltabex.playlists.Veltabex_Menu_Playlists;
import com.veltabex.sidemenu.Veltabex_RightSideViewController;
import com.veltabex.sidemenu.Veltabex_RightSideViewControllerAdatper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment listing the user's Veltabex favourite tracks in a paged list, with a per-track menu for
 * favourites, playlists and navigation.
 */
public class Veltabex_Favourites_Tracks extends Fragment {
	/**
	 * Log tag used by the DLog calls in the play handler, both parsers and the scroll listener.
	 */
	private static final String TAG = "Veltabex_NewRelease";

	/**
	 * Root view inflated in onCreateView and returned to the framework; the progress overlay and
	 * the list are looked up inside it.
	 */
	private ViewGroup mViewGroup = null;
	private RecyclerView recyclerview = null;
	
	/**
	 * Loading overlay shown and hidden through getProgress.
	 */
	private FrameLayout mProgressLoading = null;
	/**
	 * Tells the next getProgress call whether to hide the overlay (true) or show it (false);
	 * stopActivity sets it true and startActivity sets it false.
	 */
	private boolean bProgressDisable = false;
	/**
	 * Created only in onCreateView, so it is null while the first request started from onCreate is
	 * in flight, and each network callback checks it before posting. The no-argument Handler
	 * constructor binds it to the looper of the thread running onCreateView, so its messages are
	 * handled on the main thread.
	 */
	public Handler mMainHandler = null;
	
	GridLayoutManager gridLayoutManager = null;
	int colWidth = 0;
	
	boolean bUpdatedBG = false;
    /**
     * Offset just past the last page requested; it is advanced by the page size when a request is
     * sent, not when the answer arrives.
     */
    int nIndex = 0;
    /**
     * Count taken from the "tracks.total" field of a response; while it is 0, before any answer,
     * loadRefreshTableData refuses to page.
     */
    int totalNumberOfItems = 0;
   
    /**
     * App id and type from the fragment arguments, stored again by loadTableData so refreshes and
     * later pages reuse them.
     */
    String str_app_id = null;
	String str_type = null;
	
	/**
	 * Favourite ids of every kind, tagged 0 for albums, 1 for tracks and 2 for artists by
	 * getFavoriteCheck and searched by the three getFavoriteCheck* lookups.
	 */
	ArrayList<FavoriteIds> arrFavoriteList;
	
	/**
	 * Message codes handled by mMainHandler: a plain adapter refresh, and a request for the next
	 * page.
	 */
	private static final int NOTIFYDATASETCHANGED = 43776;
    private static final int NOTIFYDATASETCHANGED_MORE = 43777;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		

		// The list and adapter are made here so the answer to the request below has a list to
		// append to even before the view exists; onCreateView later replaces the adapter with a
		// new one reading the same list field.
		arrNewRelease = new ArrayList<VeltabexItem>();
		adapter = new Veltabex_SelectedByVeltabexAdapter();
		
		// Without arguments no request is sent and the list stays empty.
		Bundle bundle = getArguments();
		if(bundle != null) {
			nType = bundle.getInt("nVeltabexType");
			str_app_id = bundle.getString("app_id");
			str_type = bundle.getString("type");			
			
			// The favourite lookup and the first page are requested side by side and answer
			// independently, so a menu opened before the lookup answers sees an empty favourite
			// list and offers "Add to Favourites".
			getFavoriteCheck(str_app_id);
			 
			// First page: offset 0 and 20 tracks, which leaves nIndex at 20.
			loadTableData(str_app_id, str_type, 0, 20);
		}
	}
	
	// ####################### View Start ##################################
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
					
		mViewGroup = (ViewGroup) inflater.inflate(R.layout.layout_tidal_recyclerview, container, false);
				
		mProgressLoading = (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);
		
		// recyclerview
		recyclerview = (RecyclerView) mViewGroup.findViewById(R.id.recycler_view);
		recyclerview.setHasFixedSize(true);
		recyclerview.setFocusable(false);
		// The listener field defined further down starts the next page when the last row comes
		// into view.
		recyclerview.addOnScrollListener(onScrollListener);
		recyclerview.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
		
		colWidth = MainActivity.screenWidth;
				
		// Two columns; the span lookup below decides how many each row takes.
		gridLayoutManager = new GridLayoutManager(getActivity(), 2);
		gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
		gridLayoutManager.setAutoMeasureEnabled(true);
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
	        @Override
	        public int getSpanSize(int position) {
	        	// Cell types -1 and 3 take both columns. Every row this fragment creates has cell
	        	// type 3, so each row spans the full width and the grid lays out as a
	        	// single-column list.
	        	VeltabexItem cell = arrNewRelease.get(position);
	        	return ((cell.getCellType() == -1) || (cell.getCellType() == 3)) ? 2 : 1;
	        }
	    });
		recyclerview.setLayoutManager(gridLayoutManager);
				
		// The new adapter reads the arrNewRelease field on each call, so rows already loaded by
		// the request from onCreate show at once.
		adapter = new Veltabex_SelectedByVeltabexAdapter();
		recyclerview.setAdapter(adapter);
				
		// A static flag on the favourites controller decides whether the overlay starts visible;
		// when it is false the overlay is hidden even if the first request is still pending.
		if(Veltabex_Menu_FavouritesViewController.bViewShowFirst) {
			startActivity();
		} else {
			stopActivity();
		}
		// Main Handler
		mMainHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case -6:
				{
					refreshReload();						
				} break;
				case 33:
				{
					trackInfo(msg.obj);
				} break;
				case 66:
				{
					getPlaylistAddTrack(msg.obj);
				} break;
				// TRACK PLAY
				case 5555: 
				{
					// Plays the single VeltabexItem carried in msg.obj as a one-item queue.
					DLog.e(TAG, "#### TRACKPLAY HANDLER ####");
					if(msg.obj != null) {
						
						VeltabexItem cellItem = (VeltabexItem)msg.obj;
						
						ArrayList<ContentItem> arrContents = new ArrayList<ContentItem>();
						
						
						// ROYALTYING AREA
						if(cellItem.getStreamable() || cellItem.getDownloadable() || cellItem.getSampleable()) {}
						else {
							// 그밖에는 이 음악으로 청취 가능하지 않습니다 경고창
							setToastView(R.string.notice, R.string.the_rights_holders_have_not_made_listening_to_this_track_possible);
							// This break leaves the whole switch, so an item with none of
							// streamable, downloadable or sampleable set only gets the notice and
							// never reaches the player.
							break;
						}
						
						// The player view is set up before the queue is filled and playback
						// started.
						MainActivity.mMainHandler.sendEmptyMessage(MainActivity.SHOWVIEW_PLAYER_INIT);
						
						// With either of these two subscription labels, a track that is not
						// streamable but is downloadable or sampleable gets a long notice, yet
						// playback still goes ahead below.
						if((MainActivity.veltabex_userLabel != null) && (MainActivity.veltabex_userLabel.length() > 0)
								&& (MainActivity.veltabex_userLabel.equals("streaming-hifi-sublime") || MainActivity.veltabex_userLabel.equals("streaming-lossless")) 
								&& !cellItem.getStreamable() ) {
							// 그밖에는 이 음악으로 청취 가능하지 않습니다 경고창
							setToastViewPopUp(R.string.the_rights_holders_have_not_made_the_streaming_of_this_track_possible);
						}
						
						// Converts the row into the player's ContentItem; the duration is set only
						// when positive, so a row without a parsed duration keeps ContentItem's
						// default.
						ContentItem itemTrack = new ContentItem();
						itemTrack.setLocalMode(7);
						itemTrack.setItemClass(8);
						itemTrack.setAlbum(cellItem.getAlbum_name());
						itemTrack.setArtist(cellItem.getArtist_name());
						itemTrack.setTitle(cellItem.getTitle());
						itemTrack.setAlbumArt(cellItem.getImage_large());
						itemTrack.setAlbumArtUri(cellItem.getImage_large());
						if(cellItem.getDuration() > 0)
							itemTrack.setDuration(VeltabexSession.getDuration(cellItem.getDuration()));
						itemTrack.setId(cellItem.getId());
						
						arrContents.add(itemTrack);
								
						// Queue order matters: reset playIndex, add the contents, ask MainActivity
						// to apply the queue, then start playback with the first and only item.
						MainActivity.mQueueManager.playIndex = 0;
						MainActivity.mQueueManager.setQueueDataAdd(arrContents);
						MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
						
						Message msg0 = new Message();
						msg0.what = MainActivity.STARTPLAY;
						msg0.obj = arrContents.get(0);
						MainActivity.mMainHandler.sendMessage(msg0);
					}
				} break;
				// TRACK PLAY
				case 5556:
				{
					// Plays the whole loaded list: each row is converted, but only rows that are
					// streamable, downloadable or sampleable join the queue, in list order.
					// Example: rows A (not playable), B and C give the queue B, C, with B as
					// firstPlayable and played first.
					ArrayList<ContentItem> arrContent = new ArrayList<ContentItem>();
					VeltabexItem firstPlayable = null;
					for(int i=0; i<arrNewRelease.size(); i++) {
						VeltabexItem qitem = arrNewRelease.get(i);
						
						ContentItem itemTrack = new ContentItem();
						itemTrack.setLocalMode(7);
						itemTrack.setItemClass(8);
						itemTrack.setAlbum(qitem.getAlbum_name());
						itemTrack.setArtist(qitem.getArtist_name());
						itemTrack.setTitle(qitem.getTitle());
						itemTrack.setAlbumArt(qitem.getImage_large());
						itemTrack.setAlbumArtUri(qitem.getImage_large());
						if(qitem.getDuration() > 0)
							itemTrack.setDuration(VeltabexSession.getDuration(qitem.getDuration()));
						itemTrack.setId(qitem.getId());
						
						if(qitem.getStreamable() || qitem.getDownloadable() || qitem.getSampleable()) {
							if(firstPlayable == null)
								firstPlayable = qitem;
							arrContent.add(itemTrack);
						}
					}
					
					// When no row is playable nothing is sent to the player and only the overlay
					// is hidden below.
					if(arrContent.size() > 0) {
						// ROYALTYING AREA
						VeltabexItem cellItem = firstPlayable;
						if(cellItem.getStreamable() || cellItem.getDownloadable() || cellItem.getSampleable()) {}
						else {
							// 그밖에는 이 음악으로 청취 가능하지 않습니다 경고창
							setToastView(R.string.notice, R.string.the_rights_holders_have_not_made_listening_to_this_track_possible);
							break;
						}
						
						MainActivity.mMainHandler.sendEmptyMessage(MainActivity.SHOWVIEW_PLAYER_INIT);
												
						if((MainActivity.veltabex_userLabel != null) && (MainActivity.veltabex_userLabel.length() > 0)
								&& (MainActivity.veltabex_userLabel.equals("streaming-hifi-sublime") || MainActivity.veltabex_userLabel.equals("streaming-lossless")) 
								&& !cellItem.getStreamable() ) {
							// 그밖에는 이 음악으로 청취 가능하지 않습니다 경고창
							setToastViewPopUp(R.string.the_rights_holders_have_not_made_the_streaming_of_this_track_possible);
						}
						
						MainActivity.mQueueManager.playIndex = 0;
						MainActivity.mQueueManager.setQueueDataAdd(arrContent);
						MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
												
						Message msg0 = new Message();
						msg0.what = MainActivity.STARTPLAY;
						msg0.obj = arrContent.get(0);
						MainActivity.mMainHandler.sendMessage(msg0);
					}
					
					// Hides the overlay whether or not a queue was started.
					stopActivity();					
				} break;
				case NOTIFYDATASETCHANGED:
				{
					// A null activity means the fragment is detached, and the refresh is skipped.
					if(getActivity() != null) {
						adapter.notifyDataSetChanged();
					}
				} break;
				case NOTIFYDATASETCHANGED_MORE:
				{
					if(getActivity() != null) {
						// bUpdatedBG is the paging lock: set here before reloadData and cleared
						// when a page answer is processed, so repeated scroll events during one
						// load request the page only once.
						if(!bUpdatedBG) {							
							bUpdatedBG = true;
							reloadData();
						}
					}
				} break;
				
				}
				
			}

		};

		return mViewGroup;
	}
	
	/**
	 * Chooses visibility from bProgressDisable and posts the change with runOnUiThread, so it can
	 * be called from callback threads; nothing happens while the fragment is detached or before
	 * the view exists.
	 */
	public void getProgress() {
		if(getActivity() != null) {
			if(bProgressDisable){
				if(mProgressLoading != null){
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							mProgressLoading.setVisibility(View.GONE);
						}
					});
				}
			} else {
				if(mProgressLoading != null){
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
									mProgressLoading.setVisibility(View.VISIBLE);
								}
					});
				}
			}
		}
	}
		
	/**
	 * No-argument overload that only shows the overlay; it does not launch anything like
	 * Fragment's startActivity(Intent).
	 */
	public void startActivity() {
		bProgressDisable = false;
		getProgress();
	}
	
	public void stopActivity() {
		bProgressDisable = true;
		getProgress();		
	}
		
    /**
     * Full reload run for message -6 after a favourite is added or removed: a new empty list
     * replaces arrNewRelease and both counters restart, and the adapter is only notified when the
     * first page answers.
     */
    public void refreshReload() {
		startActivity();
	
		arrNewRelease = new ArrayList<VeltabexItem>();
				
		nIndex = 0;
		totalNumberOfItems = 0;
		
		loadTableData(str_app_id, str_type, 0, 20);
	}
    
    /**
     * Rebuilds arrFavoriteList from a favourite-id request. The list is emptied at once and filled
     * when the answer arrives; a null answer leaves it empty, and a parse error partway through
     * keeps the entries added so far.
     */
    public void getFavoriteCheck(String app_id) {
        arrFavoriteList = new ArrayList<FavoriteIds>();
        
        VeltabexSession.getPostFavoriteCheck(new VeltabexCallBack.ResponseStringCallback() {
			
			@Override
			public void onResponse(String res) {
				if(res == null) {
					arrFavoriteList = new ArrayList<FavoriteIds>();
				} else {
					try {
						JSONObject json = new JSONObject(res);
						
						// ALBUM
						if(!json.isNull("albums")) {
							JSONArray array = json.getJSONArray("albums");
							
							for(int i=0; i<array.length(); i++) {
								// getString turns numeric array entries into text, so ids are
								// compared as strings in the lookups below.
								String cellJson = array.getString(i);
								
								FavoriteIds cell = new FavoriteIds();
								cell.type(0);
								cell.favoriteid(cellJson.toString());
								
								arrFavoriteList.add(cell);
							}
						}
						
						// TRACKS
						if(!json.isNull("tracks")) {
							JSONArray arraytracks = json.getJSONArray("tracks");
							
							for(int i=0; i<arraytracks.length(); i++) {
								String cellJson = arraytracks.getString(i);
								
								FavoriteIds cell = new FavoriteIds();
								cell.type(1);
								cell.favoriteid(cellJson.toString());
								
								arrFavoriteList.add(cell);
							}
						}
						
						// ARTISTS
						if(!json.isNull("artists")) {
							JSONArray arrayartists = json.getJSONArray("artists");
							
							for(int i=0; i<arrayartists.length(); i++) {
								String cellJson = arrayartists.getString(i);
								
								FavoriteIds cell = new FavoriteIds();
								cell.type(2);
								cell.favoriteid(cellJson.toString());
								
								arrFavoriteList.add(cell);
							}
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, app_id);
    }
    
    /**
     * Linear scan over the type-0 entries; a null or empty id, or a list not yet created, counts
     * as not favourite.
     */
    public boolean getFavoriteCheckAlbum(String album_id) {
		if((album_id == null) || (album_id.length() == 0))
			return false;
		
        if(arrFavoriteList == null)
        	return false;
        
        for(int i=0; i<arrFavoriteList.size(); i++) {
			if(arrFavoriteList.get(i).getType() == 0) {
				String check = arrFavoriteList.get(i).getFavoriteId(); 
				if(check.equals(album_id))
					return true;
			}
		}
        
        return false;
    }
    
    /**
     * Same scan over the type-1 entries; trackInfo uses it to choose between the delete and add
     * menu entries.
     */
    public boolean getFavoriteCheckTrack(String track_id) {
		if((track_id == null) || (track_id.length() == 0))
			return false;
		
	    if(arrFavoriteList == null)
	    	return false;
	    
        for(int i=0; i<arrFavoriteList.size(); i++) {
			if(arrFavoriteList.get(i).getType() == 1) {
				String check = arrFavoriteList.get(i).getFavoriteId();
				if(check.equals(track_id))
					return true;
			}
		}
	    
	    return false;
    }
    
    /**
     * Same scan over the type-2 entries.
     */
    public boolean getFavoriteCheckArtist(String artist_id) {
		if((artist_id == null) || (artist_id.length() == 0))
			return false;
		
	    if(arrFavoriteList == null)
	    	return false;
	    
        for(int i=0; i<arrFavoriteList.size(); i++) {
			if(arrFavoriteList.get(i).getType() == 2) {
				String check = arrFavoriteList.get(i).getFavoriteId();
				if(check.equals(artist_id))
					return true;
			}
		}
	    
	    return false;
    }
        
    /**
     * Both helpers post to the UI thread so network callbacks can show notices; getActivity() is
     * dereferenced without a check, so they need the fragment to be attached.
     */
    public void setToastView(final int title, final int message) {
		getActivity().runOnUiThread(new Runnable() {
            public void run() {
            	VeltabexSession.setToastView(getActivity(), title, message);
            }
        });
	}
	
	public void setToastViewPopUp(final int message) {
		getActivity().runOnUiThread(new Runnable() {
            public void run() {
            	VeltabexSession.setToastViewLong(getActivity(), message);
            }
        });
	}
	
	// ########################## Get Browsing Start ##################################

	int nType = 0;
	
	ArrayList<VeltabexItem> arrNewRelease = null;
	Veltabex_SelectedByVeltabexAdapter adapter = null;
	
	/**
	 * Unlike refreshReload, this clears the existing list in place and notifies at once, so the
	 * rows vanish before the first page is fetched again; with a non-empty list it needs
	 * mMainHandler, which onCreateView creates.
	 */
	public void refresBrowsing() {
		startActivity();
	
		nIndex = 0;
		totalNumberOfItems = 0;
		
		if((arrNewRelease != null) && (arrNewRelease.size() > 0)) {
			arrNewRelease.clear();
			mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
		}
		
		loadTableData(str_app_id, str_type, 0, 20);
	}
	
	// ########################## Get Browsing End ####################################
	
	public boolean loadTableData(String app_id, String type, int offset, int limit) {
		// Called with offset 0 and limit 20 right after a reset, this leaves nIndex at 20, the
		// offset of the next page.
		nIndex += limit;
		
		str_app_id = app_id;
		str_type = type;
		
		// The answer only appends to arrNewRelease and never clears it, so callers reset the list
		// before a fresh first page.
		VeltabexSession.favoriteService_getUserFavorites(VeltabexSession.onMainThread(new VeltabexCallBack.ResponseStringCallback() {
			
			
			@Override
			public void onResponse(final String res) {
				// A null answer only hides the overlay; the adapter is not notified and the paging
				// lock keeps its value.
				if(res == null) {
					stopActivity();
				} else {
					try {
						JSONObject json = new JSONObject(res);
						
						if(!json.isNull("tracks")) {
							// "total" is read as text and parsed with Integer.parseInt; a
							// non-numeric value throws NumberFormatException, which the
							// JSONException handler below does not catch.
							if(!json.getJSONObject("tracks").isNull("total"))
								totalNumberOfItems = Integer.parseInt(json.getJSONObject("tracks").getString("total"));							
							
							// A "tracks" object without "items" throws JSONException and ends in
							// the catch branch.
							JSONArray array = json.getJSONObject("tracks").getJSONArray("items");
							
							for(int i=0; i<array.length(); i++) {
								JSONObject cellJson = array.getJSONObject(i);
								
								VeltabexItem cell = new VeltabexItem();
								// Each parsed row gets cell type 3, which drives the full-width
								// span and the adapter's bind branch.
								cell.cellType(3);
								if(!cellJson.isNull("tracks_count"))
									cell.tracks_count(cellJson.getString("tracks_count"));
								if(!cellJson.isNull("media_count"))
									cell.media_count(cellJson.getString("media_count"));
								if(!cellJson.isNull("id"))
									cell.id(cellJson.getString("id"));
								if(!cellJson.isNull("duration"))
									cell.duration(cellJson.getString("duration"));
								if(!cellJson.isNull("released_at"))
									cell.released_at(cellJson.getString("released_at"));
								if(!cellJson.isNull("title"))
									cell.title(cellJson.getString("title"));
								
								// Artist, album id, genre and image sit nested under "album"; each
								// level is checked for null before descending, so a missing level
								// leaves those fields unset without failing the row.
								if(!cellJson.isNull("album")) {
									if(!cellJson.getJSONObject("album").isNull("artist")) {
										if(!cellJson.getJSONObject("album").getJSONObject("artist").isNull("id"))
											cell.artist_id(cellJson.getJSONObject("album").getJSONObject("artist").getString("id"));
										if(!cellJson.getJSONObject("album").getJSONObject("artist").isNull("name"))
											cell.artist_name(cellJson.getJSONObject("album").getJSONObject("artist").getString("name"));
									}
									if(!cellJson.getJSONObject("album").isNull("id"))
										cell.album_id(cellJson.getJSONObject("album").getString("id"));
									if(!cellJson.getJSONObject("album").isNull("genre")) {
										if(!cellJson.getJSONObject("album").getJSONObject("genre").isNull("id"))
											cell.genre_id(cellJson.getJSONObject("album").getJSONObject("genre").getString("id"));
										if(!cellJson.getJSONObject("album").getJSONObject("genre").isNull("name"))
											cell.genre_name(cellJson.getJSONObject("album").getJSONObject("genre").getString("name"));
									}
									if(!cellJson.getJSONObject("album").isNull("image")) 
										if(!cellJson.getJSONObject("album").getJSONObject("image").isNull("large"))
											cell.image_large(cellJson.getJSONObject("album").getJSONObject("image").getString("large"));
								}
								
								if(!cellJson.isNull("veltabex_id"))
									cell.veltabex_id(cellJson.getString("veltabex_id"));

								// Rights flags are stored as strings and read back through
								// getStreamable, getDownloadable and getSampleable by the adapter
								// and both play handlers.
								if(!cellJson.isNull("streamable"))
									cell.streamable(cellJson.getString("streamable"));
								if(!cellJson.isNull("sampleable"))
									cell.sampleable(cellJson.getString("sampleable"));								
								if(!cellJson.isNull("downloadable"))
									cell.downloadable(cellJson.getString("downloadable"));
								if(!cellJson.isNull("hires"))
									cell.hires(cellJson.getString("hires"));
								
								DLog.e(TAG, ">> streaming : " + cell.getStreamable() + "  , download : " + cell.getDownloadable() + " , sample : " + cell.getSampleable());
								
								arrNewRelease.add(cell);
								
							}
							
							// Every ending of a non-null answer (tracks, no tracks or parse error)
							// does the same three things: notify the adapter, hide the overlay and
							// release the paging lock.
							if(mMainHandler != null) 
								mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
							
							stopActivity();
							bUpdatedBG = false;
						} else {
							if(mMainHandler != null) 
								mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
							
							stopActivity();
							bUpdatedBG = false;
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						
						if(mMainHandler != null) 
							mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
						
						stopActivity();
						bUpdatedBG = false;
					}
				}
			}
		}), app_id, type, offset, limit);
		
		return true;
		
	}
	
	/**
	 * Later pages hold 50 tracks and start at the current nIndex.
	 */
	public void reloadData() {
		loadRefreshTableData(nIndex, 50);
	}
	
    /**
     * Refuses once nIndex reaches the total. Example: total 57, the first page leaves nIndex at
     * 20; the first scroll loads offset 20, limit 50 and sets nIndex to 70; the next scroll sees
     * 57 <= 70 and returns false. A false return leaves bUpdatedBG true as the handler set it, so
     * no further page is asked for until a later load clears it.
     */
    public boolean loadRefreshTableData(int offset, int limit) {
		if(totalNumberOfItems <= nIndex)
			return false;
		
		nIndex += limit;
		
		VeltabexSession.favoriteService_getUserFavorites(VeltabexSession.onMainThread(new VeltabexCallBack.ResponseStringCallback() {
			
			@Override
			public void onResponse(final String res) {
				// A detached fragment drops the answer entirely, touching neither the list nor the
				// lock.
				if(getActivity() != null) {
					// Unlike loadTableData, a null answer here also notifies and releases the
					// lock, so a later scroll can ask again.
					if(res == null) {
						if(mMainHandler != null) 
							mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
						
						stopActivity();
						bUpdatedBG = false;
					} else {
						try {
							JSONObject json = new JSONObject(res);
							
							// Same parsing as loadTableData; rows are appended after those already
							// loaded.
							if(!json.isNull("tracks")) {
								if(!json.getJSONObject("tracks").isNull("total"))
									totalNumberOfItems = Integer.parseInt(json.getJSONObject("tracks").getString("total"));
								
								JSONArray array = json.getJSONObject("tracks").getJSONArray("items");
								
								for(int i=0; i<array.length(); i++) {
									JSONObject cellJson = array.getJSONObject(i);
									
									VeltabexItem cell = new VeltabexItem();
									cell.cellType(3);
									if(!cellJson.isNull("tracks_count"))
										cell.tracks_count(cellJson.getString("tracks_count"));
									if(!cellJson.isNull("media_count"))
										cell.media_count(cellJson.getString("media_count"));
									if(!cellJson.isNull("id"))
										cell.id(cellJson.getString("id"));
									if(!cellJson.isNull("duration"))
										cell.duration(cellJson.getString("duration"));
									if(!cellJson.isNull("released_at"))
										cell.released_at(cellJson.getString("released_at"));
									if(!cellJson.isNull("title"))
										cell.title(cellJson.getString("title"));
									
									if(!cellJson.isNull("album")) {
										if(!cellJson.getJSONObject("album").isNull("artist")) {
											if(!cellJson.getJSONObject("album").getJSONObject("artist").isNull("id"))
												cell.artist_id(cellJson.getJSONObject("album").getJSONObject("artist").getString("id"));
											if(!cellJson.getJSONObject("album").getJSONObject("artist").isNull("name"))
												cell.artist_name(cellJson.getJSONObject("album").getJSONObject("artist").getString("name"));
										}
										if(!cellJson.getJSONObject("album").isNull("id"))
											cell.album_id(cellJson.getJSONObject("album").getString("id"));
										if(!cellJson.getJSONObject("album").isNull("genre")) {
											if(!cellJson.getJSONObject("album").getJSONObject("genre").isNull("id"))
												cell.genre_id(cellJson.getJSONObject("album").getJSONObject("genre").getString("id"));
											if(!cellJson.getJSONObject("album").getJSONObject("genre").isNull("name"))
												cell.genre_name(cellJson.getJSONObject("album").getJSONObject("genre").getString("name"));
										}
										if(!cellJson.getJSONObject("album").isNull("image")) 
											if(!cellJson.getJSONObject("album").getJSONObject("image").isNull("large"))
												cell.image_large(cellJson.getJSONObject("album").getJSONObject("image").getString("large"));
									}
									
									if(!cellJson.isNull("veltabex_id"))
										cell.veltabex_id(cellJson.getString("veltabex_id"));
									
									if(!cellJson.isNull("streamable"))
										cell.streamable(cellJson.getString("streamable"));
									if(!cellJson.isNull("sampleable"))
										cell.sampleable(cellJson.getString("sampleable"));
									if(!cellJson.isNull("downloadable"))
										cell.downloadable(cellJson.getString("downloadable"));
									if(!cellJson.isNull("hires"))
										cell.hires(cellJson.getString("hires"));
									
									DLog.e(TAG, ">> streaming : " + cell.getStreamable() + "  , download : " + cell.getDownloadable() + " , sample : " + cell.getSampleable());
									
									arrNewRelease.add(cell);
									
								}
								
								if(mMainHandler != null) 
									mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
								
								stopActivity();
								bUpdatedBG = false;
							} else {
								if(mMainHandler != null) 
									mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
								
								stopActivity();
								bUpdatedBG = false;
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
							
							if(mMainHandler != null) 
								mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
							
							stopActivity();
							bUpdatedBG = false;
						}
					}
				}
			}
		}), str_app_id, str_type, offset, limit);
		
		return true;
		
	}
	
	// Loads the next page when the list is scrolled to its end
	private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
	    @Override
	    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
	        super.onScrolled(recyclerView, dx, dy);

	        // Scroll Down.
	        int childCount = recyclerView.getChildCount();
	        int totalItemCount = gridLayoutManager.getItemCount();
	        int firstView = gridLayoutManager.findFirstVisibleItemPosition();

	        // The lock is checked here and again in the handler, so one load is not started twice.
	        if(!bUpdatedBG) {
	        	DLog.d(TAG, "scrolled@@@@");
		        if ((childCount + firstView) == totalItemCount) {
		        	
		        	DLog.d(TAG, "NEXT@@@@");
		           	// mMainHandler is used without a null check; it is created in the same
		           	// onCreateView that attaches this listener, before any scroll event can
		           	// arrive.
		           	mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED_MORE);		        	
		        }
	        }
	    }
	};
	
	private class ViewHolder extends RecyclerView.ViewHolder {
		
		ImageView imageThumb;
		TextView textLabel, detailTextLabel, hiresLabel, genreLabel;
		Button btnInfo;
		
		public ViewHolder(View convertView, int type) {
            super(convertView);
            
            // Views are looked up from the list_veltabex_selected_tracks layout that
            // onCreateViewHolder inflates.
            imageThumb = (ImageView) convertView.findViewById(R.id.imageThumb);
            textLabel = (TextView) convertView.findViewById(R.id.textLabel);
            detailTextLabel = (TextView) convertView.findViewById(R.id.detailTextLabel);
            hiresLabel = (TextView) convertView.findViewById(R.id.hiresLabel);
			genreLabel = (TextView) convertView.findViewById(R.id.genreLabel);
            
            btnInfo = (Button) convertView.findViewById(R.id.btnInfo);         
            
            // Tapping the row itself, as opposed to its info button, sends message 1 with the
            // row's item to Veltabex_Menu_FavouritesViewController's handler.
            convertView.setOnClickListener(mOnClickListener);
        }
		
		private View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getPosition gives the holder's current adapter position, mapping the tap back to
				// its row in arrNewRelease.
				VeltabexItem cellItem = arrNewRelease.get(getPosition());
				
				Message msg = new Message();
				msg.what = 1;
				msg.obj = cellItem;

				Veltabex_Menu_FavouritesViewController.mMainHandler.sendMessage(msg);
			}
		};
		
	}
	
	/**
	 * getItemViewType returns 3 for every position, so every row uses the track layout and the
	 * bind branch below.
	 */
	private class Veltabex_SelectedByVeltabexAdapter extends RecyclerView.Adapter<ViewHolder> {
		
		@Override
		public int getItemCount() {
			return arrNewRelease.size();
		}
		
		@Override
		public void onBindViewHolder(ViewHolder cell, int arg1) {
			VeltabexItem cellItem = arrNewRelease.get(arg1);
					
			if(getItemViewType(arg1) == 3) {
				
				String imageUrl = cellItem.getImage_large();
				// Cancelling first keeps a recycled view from receiving an image still loading for
				// its previous row.
				Picasso.with(getActivity()).cancelRequest(cell.imageThumb);
				// Null, empty and whitespace-only URLs get the placeholder drawable without
				// starting a Picasso request.
				if((imageUrl == null) || (imageUrl.length() == 0)) {
					cell.imageThumb.setImageResource(R.drawable.list_ic_tidal_trans_w);
				} else {
					if (imageUrl.trim().length() == 0)
						cell.imageThumb.setImageResource(R.drawable.list_ic_tidal_trans_w);
					else 
						Picasso.with(getActivity())
				        .load(imageUrl)
				        .error(R.drawable.list_ic_tidal_trans_w)
					    .placeholder(R.drawable.list_ic_tidal_trans_w)
					    .into(cell.imageThumb);
				}
				
				cell.textLabel.setText(cellItem.getTitle());
				cell.detailTextLabel.setText(cellItem.getArtist_name());
				
				if(cellItem.getHires()) {
					cell.hiresLabel.setText("HI-RES");
					cell.hiresLabel.setVisibility(View.VISIBLE);
				} else
					cell.hiresLabel.setVisibility(View.GONE);
				
				cell.genreLabel.setText(cellItem.getGenre_name());
				
				// Rows that cannot be played in any way show disabled title and artist labels,
				// matching the test used by the play handlers.
				if(cellItem.getStreamable() || cellItem.getDownloadable() || cellItem.getSampleable()) {
					cell.textLabel.setEnabled(true);
					cell.detailTextLabel.setEnabled(true);
				} else {
					cell.textLabel.setEnabled(false);
					cell.detailTextLabel.setEnabled(false);
				}
								
				// The tag carries the row's item so the shared listener knows which row's info
				// button was pressed.
				cell.btnInfo.setTag(cellItem);
				cell.btnInfo.setOnClickListener(onTrackInfoClickListener);
			}
				
		}
		
		@Override
		public int getItemViewType(int position) {
			return 3;
		}
		
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View sView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_veltabex_selected_tracks, parent, false);
			return new ViewHolder(sView, 3);
		}
		
		/**
		 * One listener serves every row: it forwards the tagged item as message 33, which the
		 * handler passes to trackInfo.
		 */
		private View.OnClickListener onTrackInfoClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 33;
				msg.obj = v.getTag();
				mMainHandler.sendMessage(msg);
			}
		};

	}
	
	/**
	 * Builds and shows the per-track menu. The first entry toggles: delete when the track id is
	 * among the type-1 favourites, add otherwise; playlist, album, artist and cancel entries
	 * follow in that order.
	 */
	public void trackInfo(Object obj) {
		final VeltabexItem cellItem = (VeltabexItem) obj;
    	
    	final boolean bFavoriteAdd = getFavoriteCheckTrack(cellItem.getId());
    	
    	final ArrayList<Veltabex_RightSideViewController> arrItem = new ArrayList<Veltabex_RightSideViewController>();
    	if(bFavoriteAdd) {
    		Veltabex_RightSideViewController cell = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_DELETE, R.drawable.selected_veltabex_list_delete, "Delete from Favourites");
    		arrItem.add(cell);
    	} else {
    		Veltabex_RightSideViewController cell = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_FAVORITE, R.drawable.selected_veltabex_list_favourite, "Add to Favourites");
    		arrItem.add(cell);
    	}
    	
    	Veltabex_RightSideViewController item1 = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_ADD_TO_PLAYLIST, R.drawable.selected_tidal_list_add_to_playlist, "Add to Playlist");
    	arrItem.add(item1);
    	
    	Veltabex_RightSideViewController cellGoAlbum = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_GO_TO_ALBUM, R.drawable.list_ic_tidal_gotoalbum_off, "Go to Album");
		arrItem.add(cellGoAlbum);
		
		Veltabex_RightSideViewController cellGoArtist = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_GO_TO_ARTIST, R.drawable.list_ic_tidal_gotoartist_off, "Go to Artist");
		arrItem.add(cellGoArtist);
					
		Veltabex_RightSideViewController cellCancel = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_CANCEL, -1, getString(R.string.cancel));
		arrItem.add(cellCancel);
	
		// The dialog is created bare, shown, and only then given the custom view; AlertDialog
		// installs its own content when first shown, so setting the view afterwards replaces it.
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
    	final AlertDialog AD = ADB.create();
    
    	LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);     
        View customView = inflater.inflate(R.layout.alert_tidal_right_list, null);
		    
	    final ListView lvRight = (ListView) customView.findViewById(R.id.lv_tidal_right);
	    Veltabex_RightSideViewControllerAdatper trackAdapter = new Veltabex_RightSideViewControllerAdatper(getActivity(), arrItem);
	    lvRight.setAdapter(trackAdapter);
	    
	    lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Veltabex_RightSideViewController cell = arrItem.get(position);
				switch(cell.getMenuID()) {
				// Add to Playlist
				case Veltabex_RightSideViewController.RIGHT_ADD_TO_PLAYLIST:
				{
					// Fetches the first 10 playlists (offset 0, limit 10) and builds the picker
					// list: a new-playlist entry (type -5) first, one type -6 entry per playlist,
					// and a cancel entry (type -88) last; every entry except cancel carries the
					// track id.
					VeltabexSession.playlistService_getUserPlaylists(new VeltabexCallBack.ResponseStringCallback() {
						@Override
						public void onResponse(String res) {
							if(res != null) {
								try {
									ArrayList<VeltabexItem> arrPlaylistAdd = new ArrayList<VeltabexItem>();
									
									VeltabexItem item0 = new VeltabexItem();
									item0.cellType(-5);
									item0.title(getString(R.string.queue_new_playlist));									
									item0.playlist_track_id(cellItem.getId());
									arrPlaylistAdd.add(item0);
									
									JSONArray array = new JSONObject(res).getJSONObject("playlists").getJSONArray("items");
									
									for(int i=0; i<array.length(); i++) {
										JSONObject cellJson = array.getJSONObject(i);
							
										VeltabexItem cell = new VeltabexItem();
										cell.cellType(-6);
										if(!cellJson.isNull("id"))
											cell.id(cellJson.getString("id"));
										if(!cellJson.isNull("name"))
											cell.title(cellJson.getString("name"));
										
										cell.playlist_track_id(cellItem.getId());
										arrPlaylistAdd.add(cell);
									}
									
									VeltabexItem itemCancel = new VeltabexItem();
									itemCancel.cellType(-88);
									itemCancel.title(getString(R.string.cancel));
									arrPlaylistAdd.add(itemCancel);
									
									// The picker is opened through message 66 and so runs on the
									// handler's thread, not inside this callback.
									Message msg = new Message();
									msg.what = 66;
									msg.obj = arrPlaylistAdd;
									msg.arg1 = 0;
									mMainHandler.sendMessage(msg);
									
									// The menu closes only after a successful parse; a
									// JSONException leaves it open.
									AD.dismiss();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
							
								AD.dismiss();
								return;
							}
						}
					}, str_app_id, MainActivity.veltabex_userId, 0, 10);
				} break;
				// Go to Artist
				case Veltabex_RightSideViewController.RIGHT_GO_TO_ARTIST:
				{
					AD.dismiss();
					
					// Navigation messages to the favourites controller use 2 for an artist, 0 for
					// an album and 1 for a row tap.
					Message msg = new Message();
					msg.what = 2;
					// A new item carries the artist id, so the row held in arrNewRelease keeps its
					// own id.
					VeltabexItem artistItem = new VeltabexItem();
					artistItem.id(cellItem.getArtist_id());
					artistItem.title(cellItem.getTitle());
					msg.obj = artistItem;
										
					Veltabex_Menu_FavouritesViewController.mMainHandler.sendMessage(msg);
				} break;
				// Go to Album
				case Veltabex_RightSideViewController.RIGHT_GO_TO_ALBUM:
				{
					AD.dismiss();
				
					Message msg = new Message();
					msg.what = 0;
					// As in the artist case, a new item carries the album id together with the
					// track title.
					VeltabexItem albumItem = new VeltabexItem();
					albumItem.id(cellItem.getAlbum_id());
					albumItem.title(cellItem.getTitle());
					msg.obj = albumItem;
					
					Veltabex_Menu_FavouritesViewController.mMainHandler.sendMessage(msg);
				} break;
				// Delete from Favourites
				case Veltabex_RightSideViewController.RIGHT_DELETE:
				{
					// Shows the overlay while the delete runs; the cell type passed along is 3 for
					// every row here.
					startActivity();
				
					VeltabexSession.favoriteService_delete(new VeltabexCallBack.ResponseBooleanCallback() {
						
						@Override
						public void onResponse(boolean res) {
							// On failure or detachment nothing else happens: the menu stays open
							// and the overlay keeps showing.
							if(res && getActivity() != null) {
								getActivity().runOnUiThread(new Runnable() {
									public void run() {
										VeltabexSession.setToastView(getActivity(), R.string.vtuner_remove);
	
										// -6 runs refreshReload, so the list is fetched again from
										// offset 0 without the removed track.
										mMainHandler.sendEmptyMessage(-6);
										
										AD.dismiss();
										stopActivity();
									}
								});
							} 
							
						}
					}, cellItem.getCellType(), str_app_id, cellItem.getId());
				} break;
				// Add to Favourites
				case Veltabex_RightSideViewController.RIGHT_FAVORITE:
				{
					startActivity();
					
					// Same flow as delete, except that the menu is dismissed and the overlay
					// hidden after every answer, success or not.
					VeltabexSession.favoriteService_create(new VeltabexCallBack.ResponseBooleanCallback() {
						
						@Override
						public void onResponse(boolean res) {
							if(res && getActivity() != null) {
								getActivity().runOnUiThread(new Runnable() {
									public void run() {
										VeltabexSession.setToastView(getActivity(), R.string.vtuner_added);
																		
										mMainHandler.sendEmptyMessage(-6);
										
										AD.dismiss();
										stopActivity();
									}
								});
							}
							// These run for every answer; on success the posted runnable repeats
							// them.
							AD.dismiss();
							
							stopActivity();
						}
					}, cellItem.getCellType(), str_app_id, cellItem.getId());
				} break;
				// Cancel
				case Veltabex_RightSideViewController.RIGHT_CANCEL:
				{
					AD.dismiss();
				} break;
				}
			}
		});
		
		AD.show();
		AD.setContentView(customView);
    }
		
	/**
	 * Shows the playlist picker whose entries the add-to-playlist menu built; nothing happens for
	 * a null list.
	 */
	public void getPlaylistAddTrack(Object obj) {
		if(obj != null) {
			final ArrayList<VeltabexItem> arrList = (ArrayList<VeltabexItem>) obj;
		
			AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
			final AlertDialog AD = ADB.create();
			
			LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			View customView = inflater.inflate(R.layout.layout_dialog_tidal_addtoplaylist, null);
			
			TextView textTitle = (TextView) customView.findViewById(R.id.dialog_list_title);
			textTitle.setText(R.string.add_to_playlist);
			
			ListView listView = (ListView) customView.findViewById(R.id.dialog_list_listview);
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(new VeltabexPlaylistAdapter(getActivity(), arrList));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View currentView, int position, long lposition) {
					
					VeltabexItem itemCell = arrList.get(position);
									
					// Dispatch by the entry's cell type: -88 cancels, -5 asks for a new playlist
					// name, and any other type (the -6 playlist entries) adds the track to the
					// playlist with that entry's id.
					switch (itemCell.getCellType()) {
					// Cancel
					case -88:
					{
						AD.dismiss();
					} break;
					// New playlist
					case -5:
					{
						setCreateNewPlaylistTrack(AD, itemCell, itemCell.getPlaylist_track_id());
					} break;
					default:
					{						
						// PLAYLIST-TRACKS
						VeltabexSession.playlistService_addTracks(new VeltabexCallBack.ResponseBooleanCallback() {
							
							@Override
							public void onResponse(boolean res) {
								if(res && getActivity() != null) {
									getActivity().runOnUiThread(new Runnable() {
										public void run() {
											VeltabexSession.setToastView(getActivity(), R.string.vtuner_added);
											
											mMainHandler.sendEmptyMessage(43778);
										}
									});
								}
								
								AD.dismiss();
							}
						}, str_app_id, itemCell.getId(), itemCell.getPlaylist_track_id());
					} 
					break;
					}
					// Runs after every branch, so the picker closes at once, before any add
					// request answers; the dismiss inside the callback then acts on a dialog
					// already closed.
					AD.dismiss();
				}
			});
			
			AD.show();
			AD.setContentView(customView);
			// Touches outside do not close the picker; it closes through its entries.
			AD.setCanceledOnTouchOutside(false);
		}
	}
	
	/**
	 * Replaces the picker with a name dialog; confirming creates a playlist with the typed name
	 * and the chosen track in one request.
	 */
	private void setCreateNewPlaylistTrack(final AlertDialog alert, final VeltabexItem cellItem, final String trackId) {
		if(alert != null) {
			alert.dismiss();
		}
		
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();

		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View customView = inflater.inflate(R.layout.layout_dialog_playlist, null);
		
		final EditText input = (EditText) customView.findViewById(R.id.dialog_playlist_edittext);
		
		Button positiveButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_positive);
		Button negativeButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_negative);
		
		positiveButton.setText(R.string.new_);
		negativeButton.setText(R.string.cancel);
		
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Pressing Done with a non-empty name returns false and leaves the default editor
				// handling; an empty name closes the dialog and shows a notice. Only the positive
				// button creates a playlist.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					
					Editable E = input.getText();
					String UserInputString = E.toString();
		            if (!(UserInputString.equals("")) && !(UserInputString == null)) {
		            	return false;
		            }
		            else {		            	
		            	AD.dismiss();
		            	getActivity().runOnUiThread(new Runnable() {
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
				// PLAYLIST CREATE
				Editable E = input.getText();
				String UserInputString = E.toString();
	            // A non-empty name sends the create request, and whitespace-only names pass this
	            // test; on success the Playlists menu is told to refresh its browsing, and the
	            // dialog closes after the answer either way.
	            if (!(UserInputString.equals("")) && !(UserInputString == null)) {
	            	VeltabexSession.playlistService_create(new VeltabexCallBack.ResponseBooleanCallback() {
						
						@Override
						public void onResponse(boolean res) {
							if(res && getActivity() != null) {
								getActivity().runOnUiThread(new Runnable() {
									public void run() {
										VeltabexSession.setToastView(getActivity(), R.string.vtuner_added);
										
										Veltabex_Menu_Playlists.mMainHandler.sendEmptyMessage(Veltabex_Menu_Playlists.REFRESH_BROWSING);
									}
								});
							}
							
							AD.dismiss();
						}
					}, str_app_id, UserInputString, trackId);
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
		// Clearing these flags lets the dialog's EditText take focus and bring up the keyboard;
		// the soft input mode then keeps the keyboard visible while the dialog is shown.
		AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	
}
