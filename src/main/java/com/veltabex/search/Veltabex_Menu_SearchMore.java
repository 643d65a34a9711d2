/*
 * Shows one kind of search result (albums, artists or tracks) as a paged list in a two-column
 * grid, and turns taps into navigation, playback, favourite and playlist actions. The first page
 * of 20 is requested when the fragment is created. Each search callback parses the JSON into rows
 * appended to arrNewRelease, posts a redraw to mMainHandler, hides the progress overlay and clears
 * bUpdateBG. Scrolling to the last row posts a message that sets bUpdateBG and requests 50 more
 * from offset nIndex. Row taps, the track info button and the playlist picker also pass through
 * mMainHandler, keyed by cell type or by the codes 33 and 66.
 */
package com.veltabex.search;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.veltabex.album.Veltabex_Album;
import com.veltabex.artist.Veltabex_Artist;
import com.veltabex.playlist.VeltabexPlaylistAdapter;
import com.veltabex.sidemenu.Veltabex_RightSideViewController;
import com.veltabex.sidemenu.Veltabex_RightSideViewControllerAdatper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Veltabex_Menu_SearchMore extends Fragment {

	/**
	 * Log tag passed to DLog for the scroll and track-play messages.
	 */
	private final static String             TAG                             = "Veltabex_Menu_Search";

	private ViewGroup mViewGroup = null;
	private RecyclerView recyclerview = null;
	private FrameLayout mProgressLoading = null;
	/**
	 * Read by getProgress: true hides the progress overlay and false shows it. stopActivity and
	 * startActivity set it just before calling getProgress.
	 */
	private boolean bProgressDisable = false;
	private Button mBtnNaviLeft1;
	private Button mBtnNaviLeft2;
	private Button mBtnNaviRight1;
	private Button mBtnNaviRight2 = null;
	private TextView mTxtNaviTitle = null;

	/**
	 * Static and public, so all instances share it. onCreate clears it, and the handler clears it
	 * again before opening an album or artist. onCreateView shows the overlay only when it is
	 * true.
	 */
	public static boolean	                        bViewShowFirst	 			    = false;
	/**
	 * Created in onCreateView, so it is still null while onCreate runs. The search callbacks check
	 * for null before posting, and row, menu and paging events all go through it.
	 */
	public Handler 		 		                mMainHandler 					= null;
	
	/**
	 * Message codes for mMainHandler. They differ from the cell types 0, 2 and 3 and from the
	 * codes 33 and 66 that share the same switch. NOTIFYDATASETCHANGED only redraws, while
	 * NOTIFYDATASETCHANGED_MORE fetches the next page.
	 */
	private static final int 						NOTIFYDATASETCHANGED			= 0xAB00;
	private static final int 						NOTIFYDATASETCHANGED_MORE		= 0xAB01;
	
	/**
	 * Built in onCreateView; the scroll listener reads its item count and its first visible
	 * position.
	 */
	GridLayoutManager gridLayoutManager = null;
	/**
	 * Half the screen width in pixels, used as the width of each album tile; for a 1080-pixel
	 * screen it is 540.
	 */
	int 	  colWidth							  = 0;
	
	/**
	 * Kind of result this list holds: 0 albums, 2 artists, 3 tracks, the same numbers given as
	 * cell types to the parsed rows. It also decides whether row dividers are drawn and which
	 * search each later page calls.
	 */
	int nType = 0;
	String str_app_id = null;
	String str_type = null;
	String str_search = null;
	String strNaviTitle = null;
	
	/**
	 * True while a next-page request is pending. The scroll listener posts no paging message while
	 * it is set, and every search callback clears it when it ends.
	 */
	boolean bUpdateBG= false;
	/**
	 * Offset of the next page. Each request adds its limit before sending, so after the first load
	 * of 20 it is 20, and the next page of 50 asks from 20 and moves it to 70.
	 */
	int nIndex = 0;
	/**
	 * The server's "total" for the current search; loadRefreshTableData sends a request only while
	 * this is greater than nIndex.
	 */
	int totalNumberOfItems = 0;
	
	/**
	 * Backing list of the adapter and of the span lookup. Rows are only appended, in the order the
	 * server returns them, across all pages.
	 */
	ArrayList<VeltabexItem> arrNewRelease = null;
	/**
	 * Favourite ids of albums, tracks and artists, tagged with type 0, 1 or 2. getFavoriteCheck
	 * fills it asynchronously, and the three lookup methods search it.
	 */
	ArrayList<FavoriteIds> arrFavoriteList = null;
	
	Veltabex_Menu_PlaylistsAdapter adapter = null;
	
	/**
	 * Reads cellType, strNaviTitle, app_id and search_id from the arguments, then starts the
	 * favourites lookup and the first page before any view exists. Without arguments nType stays 0
	 * and nothing is requested.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		arrNewRelease = new ArrayList<VeltabexItem>();
		adapter = new Veltabex_Menu_PlaylistsAdapter();
		
		bViewShowFirst = false;
		// Changes only the flag here, because mProgressLoading is still null and getProgress skips
		// the view.
		startActivity();
		
		MainActivity.nVeltabexMenuIndex = 1;
		
		Bundle bundle = getArguments();
        if(bundle != null) {
        	nType = bundle.getInt("cellType");
        	strNaviTitle = bundle.getString("strNaviTitle");
        	
        	str_app_id = bundle.getString("app_id");
        	str_search = bundle.getString("search_id");
        	
        	getFavoriteCheck(str_app_id);
        	// First page: offset 0, limit 20. Its callback appends rows even if the view has not
        	// been created yet.
        	loadTableData(nType, str_app_id, str_search, 0, 20);
        }
	}
	
	/**
	 * Inflates the layout, binds the navigation bar and sets up the RecyclerView with its grid,
	 * then builds mMainHandler. The search callbacks need mMainHandler before they can post their
	 * redraws.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mViewGroup = (ViewGroup) inflater.inflate(R.layout.layout_tidal_normal_norecyclerview_drawer, container, false);
		
		mProgressLoading = (FrameLayout)mViewGroup.findViewById(R.id.progress_loading);
		mBtnNaviLeft1 = (Button) mViewGroup.findViewById(R.id.btn_left1_navibar);
		mBtnNaviLeft2 = (Button) mViewGroup.findViewById(R.id.btn_left2_navibar);
		mBtnNaviRight1 = (Button) mViewGroup.findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 = (Button) mViewGroup.findViewById(R.id.btn_right2_navibar);
		mTxtNaviTitle = (TextView) mViewGroup.findViewById(R.id.txt_center_navibar);
		
		recyclerview = (RecyclerView) mViewGroup.findViewById(R.id.recycler_view);
		recyclerview.setHasFixedSize(true);
		recyclerview.setFocusable(false);
		recyclerview.addOnScrollListener(onScrollListener);
		// Album results form a grid with no dividers; artist and track lists get a divider between
		// rows. nType was already set in onCreate from the arguments.
		if(nType!=0) {
			recyclerview.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
		}
		
		
		// The grid has two spans per line. Album tiles use colWidth as their width in
		// onBindViewHolder.
		colWidth = MainActivity.screenWidth / 2;
		gridLayoutManager = new GridLayoutManager(getActivity(), 2);
		gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
		gridLayoutManager.setAutoMeasureEnabled(true);
		// Header rows and artist or track rows take both spans, so each fills a whole line; album
		// rows take one span, giving two albums per line. For example, rows [album, album, track]
		// put the two albums side by side and the track below them.
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                	VeltabexItem cell = arrNewRelease.get(position);
                	if(cell.getHeader() || cell.getCellType()==3 || cell.getCellType()==2) {
                		return 2;
                	} else {
                		return 1;
                	}
                }
            });
		recyclerview.setLayoutManager(gridLayoutManager);
	        
        	
	        
		// Must run after the navigation views above are found, because it uses them directly.
		initSkinNavibar();
		
		// A new adapter is made each time the view is created. It reads arrNewRelease directly, so
		// rows loaded before the view existed appear at once.
		adapter = new Veltabex_Menu_PlaylistsAdapter();
		recyclerview.setAdapter(adapter);
		
		// Shows the overlay only if bViewShowFirst is true when the view is made. Since onCreate
		// clears that flag, it is normally hidden here.
		if(bViewShowFirst) {
			startActivity();
		} else {
			stopActivity();
		}
		
		// A Handler made without a Looper runs on the thread that builds it, here the UI thread
		// during onCreateView. Adapter updates and fragment changes therefore happen there, even
		// when the message comes from a network callback.
		mMainHandler = new Handler() {
		    public void handleMessage(Message msg) {
		        switch (msg.what) {
					case NOTIFYDATASETCHANGED: 
						// The activity check drops redraws that arrive after the fragment is
						// detached.
						if(getActivity() != null) {
							adapter.notifyDataSetChanged();
						}
					break;
					
					case NOTIFYDATASETCHANGED_MORE: 
						if(getActivity() != null) {
							// bUpdateBG blocks a second page request while one is pending. Several
							// scroll events can post this message before the first one is handled.
							if(bUpdateBG==false) {
								bUpdateBG = true;
								reloadData();
							}
						}
					break;
					
					// Cell type 0 opens the album whose id the item carries, passing the item's
					// title for the navigation bar. The page is swapped in through the parent
					// BaseContainerFragment.
					case 0:
						if(msg.obj != null) {
							bViewShowFirst = false;
							VeltabexItem objitem = (VeltabexItem)msg.obj;
								
							Veltabex_Album albums = new Veltabex_Album();
							Bundle args = new Bundle();
							args.putInt("nVeltabexType", 0);
							args.putString("app_id", "YOUR_APP_ID");
							args.putString("album_id", objitem.getId());
							args.putString("strNaviTitle", objitem.getTitle());
							args.putBoolean("favorite", false);
							 
							albums.setArguments(args);
							
					        ((BaseContainerFragment)getParentFragment()).replaceFragment(albums, true);
								
						}
			        break;
					// Cell type 2 works like case 0 but opens the artist page, passing the id as
					// artist_id.
					case 2: {
						if(msg.obj != null) {
							bViewShowFirst = false;
							VeltabexItem objitem = (VeltabexItem)msg.obj;
							
							Veltabex_Artist artist = new Veltabex_Artist();
							Bundle args = new Bundle();
							args.putInt("nVeltabexType", 2);
							args.putString("app_id", "YOUR_APP_ID");
							args.putString("artist_id", objitem.getId());
							args.putString("strNaviTitle", objitem.getTitle());
							args.putBoolean("favorite", false);
								 
							artist.setArguments(args);
								
							((BaseContainerFragment)getParentFragment()).replaceFragment(artist, true);
								
						}
					}
			        break;
                    
			        
			        // Cell type 3 plays the tapped track on its own. It goes ahead if the track is
			        // streamable, downloadable or sampleable; otherwise it only shows a notice.
			        case 3: {
                        DLog.e(TAG, "#### TRACKPLAY HANDLER ####");
                        if(msg.obj != null) {
                           VeltabexItem cellItem = (VeltabexItem) msg.obj ;
                           ArrayList<ContentItem> arrContents = new ArrayList<ContentItem>();
                        
                           if (cellItem.getStreamable() ||  cellItem.getDownloadable() || cellItem.getSampleable()) {
                               MainActivity.mMainHandler.sendEmptyMessage(MainActivity.SHOWVIEW_PLAYER_INIT);
                               if (MainActivity.veltabex_userLabel != null && MainActivity.veltabex_userLabel.length() > 0) {
                           	      // For the two listed user labels, a track that is not streamable
                           	      // still plays, but a long toast warns first.
                           	      if ((MainActivity.veltabex_userLabel.equals("streaming-hifi-sublime") || MainActivity.veltabex_userLabel.equals("streaming-lossless")) && !cellItem.getStreamable()) {
                           		     setToastViewPopUp(R.string.the_rights_holders_have_not_made_the_streaming_of_this_track_possible);
                           	      }
                               }
                               
                               // The queue entry takes its album art, names and id from the row.
                               // Local mode 7 and item class 8 are passed as given.
                               ContentItem itemTrack = new ContentItem();
                               itemTrack.setLocalMode(7) ;
                               itemTrack.setItemClass(8) ;
                               itemTrack.setAlbum(cellItem.getAlbum_name()); 
                               itemTrack.setArtist(cellItem.getArtist_name()); 
                               itemTrack.setTitle(cellItem.getTitle()); 
                               			            		   
                               itemTrack.setAlbumArt(cellItem.getImage_large());
                               itemTrack.setAlbumArtUri(cellItem.getImage_large());
                               
                                // A duration of zero or less is left unset on the queue entry.
                                if (cellItem.getDuration()>0) {
                	               itemTrack.setDuration(VeltabexSession.getDuration(cellItem.getDuration()));	            		   
                            	}
                               
                               itemTrack.setId(cellItem.getId()); 
                               arrContents.add(itemTrack);
                               
                               // The one-track list becomes the queue, starting at index 0.
                               // QUEUE_SETTING is posted before STARTPLAY, and both go to
                               // MainActivity's handler in that order.
                               MainActivity.mQueueManager.playIndex = 0;
                               MainActivity.mQueueManager.setQueueDataAdd(arrContents);
                               MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
                               
                               Message msg0 = new Message();
                               msg0.what = MainActivity.STARTPLAY;
                               msg0.obj = arrContents.get(0);
                               MainActivity.mMainHandler.sendMessage(msg0);
                           } else {
                               setToastView(R.string.notice, R.string.the_rights_holders_have_not_made_listening_to_this_track_possible);
                               // 팝업으로 재생할 수 없음을 알림
                           }
                        }
            
                  }
                  break;
			        // Posted by a track row's info button, with the row's item as obj.
			        case 33:
				        trackInfo(msg.obj);
		            break;
		            // Posted once the user's playlists have been fetched; obj is the list built in
		            // trackInfo.
		            case 66: 
						getPlaylistAddTrack(msg.obj);
					break;
					
		        }
		    }
		};
		
        return mViewGroup;
	}
	
	/**
	 * Switches to the UI thread, so network callbacks on other threads may call it. getActivity is
	 * used at once, so the fragment must be attached.
	 */
	public void setToastView(int title, int message) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				VeltabexSession.setToastView(getActivity(), title, message);
			}
		});
	}
	
	/**
	 * Same thread switch as setToastView, but shows the long toast with a message only.
	 */
	public void setToastViewPopUp(int message) {
	    getActivity().runOnUiThread(new Runnable() {
		       @Override
		       public void run() {
			      VeltabexSession.setToastViewLong(getActivity(), message);
		      }
	       });
    }
    
	/**
	 * Applies bProgressDisable to the overlay on the UI thread. Does nothing while the fragment is
	 * detached or before onCreateView has found the overlay.
	 */
	public void getProgress()	 {
		if(getActivity() != null) {
			if(bProgressDisable==true) {
				if(mProgressLoading != null) {
					getActivity().runOnUiThread(new Runnable(){
						public void run() 
						{
							mProgressLoading.setVisibility(View.GONE);
						}
					});	
				}
			} else {
				if(mProgressLoading != null) {
					getActivity().runOnUiThread(new Runnable(){
						public void run() 
						{
							mProgressLoading.setVisibility(View.VISIBLE);
						}
					});	
				}
			}
		}
	}
	
	/**
	 * Every search callback ends by calling this, whether it succeeded or not.
	 */
	public void stopActivity(){
		bProgressDisable = true;
		getProgress();
	}

	public void startActivity(){
		bProgressDisable = false;
		getProgress();
	}
	
	/**
	 * Opens the action menu for one track, always with five entries. The first depends on the
	 * cached favourites: Delete if the track id is in arrFavoriteList with type 1, otherwise Add.
	 * Then come Add to Playlist, Go to Album, Go to Artist and Cancel. If the favourites response
	 * has not arrived yet, the track counts as not a favourite.
	 */
	public void trackInfo(Object obj) {
		final VeltabexItem cellItem = (VeltabexItem)obj;
		
		boolean bFavoriteAdd = getFavoriteCheckTrack(cellItem.getId());
		ArrayList<Veltabex_RightSideViewController> arrItem = new ArrayList<Veltabex_RightSideViewController>();
		
		if(bFavoriteAdd) {
			Veltabex_RightSideViewController cell0 = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_DELETE, R.drawable.selected_veltabex_list_delete, "Delete from Favourites");
			arrItem.add(cell0);
		} else {
			Veltabex_RightSideViewController cell0 = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_FAVORITE, R.drawable.selected_veltabex_list_favourite, "Add to Favourites");
			arrItem.add(cell0);
		}
		
		{
			Veltabex_RightSideViewController item1 = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_ADD_TO_PLAYLIST, R.drawable.selected_tidal_list_add_to_playlist, "Add to Playlist");
			arrItem.add(item1);
		}
		
		{
			Veltabex_RightSideViewController cellGoAlbum = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_GO_TO_ALBUM, R.drawable.list_ic_tidal_gotoalbum_off, "Go to Album");
			arrItem.add(cellGoAlbum);
		}
		{
			Veltabex_RightSideViewController cellGoArtist = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_GO_TO_ARTIST, R.drawable.list_ic_tidal_gotoartist_off, "Go to Artist");
			arrItem.add(cellGoArtist);
		}
			
		{
			// Icon -1 for the Cancel entry, which has no drawable.
			Veltabex_RightSideViewController cellCancel = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_CANCEL, -1, getString(R.string.cancel));
			arrItem.add(cellCancel);
		}
		
		final AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();   //AlerDialog에 대한 객체 생성
		
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		
		View customView = inflater.inflate(R.layout.alert_tidal_right_list, null);
		ListView lvRight = (ListView) customView.findViewById(R.id.lv_tidal_right);
		
		
		Veltabex_RightSideViewControllerAdatper trackAdapter = new Veltabex_RightSideViewControllerAdatper(getActivity(), arrItem);
		
		lvRight.setAdapter(trackAdapter);
		
		// Entries are matched by menu id rather than position, so the changing first entry does
		// not shift the others.
		lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    		Veltabex_RightSideViewController cell = arrItem.get(position);
	    		
	    		switch(cell.getMenuID()) {
		    		case Veltabex_RightSideViewController.RIGHT_ADD_TO_PLAYLIST:
		    			// Fetches the user's first 10 playlists and builds the picker list. A "new
		    			// playlist" row of type -5 comes first, then one row of type -6 per
		    			// playlist, then a cancel row of type -88. All rows except cancel carry
		    			// the track id, so the picker can add the track without this menu.
		    			VeltabexSession.playlistService_getUserPlaylists(new VeltabexCallBack.ResponseStringCallback() { 
		    			    public void onResponse(String res) {
		      	        		if(res != null) {
		      	        			try {
		      	        				final ArrayList<VeltabexItem> arrPlaylistAdd = new ArrayList<VeltabexItem>();
				      	        			
		      	        				VeltabexItem item0 = new VeltabexItem();
				      	        			
		      	        				item0.cellType(-5);
		      	        				item0.title(getString(R.string.queue_new_playlist));
		      	        				item0.playlist_track_id(cellItem.getId());
		      	        				arrPlaylistAdd.add(item0);
									// Expects playlists.items. A missing key or bad JSON throws
									// here, is printed, and leaves this menu open.
									JSONObject json = new JSONObject(res);
									JSONArray array = json.getJSONObject("playlists").getJSONArray("items");
									for (int i = 0; i < array.length(); i++) {
									    JSONObject cellJson = array.getJSONObject(i);
				      	        			VeltabexItem cell = new VeltabexItem();
								    	   
					      				cell.cellType(-6);
									    if (!cellJson.isNull("id"))
										    cell.id(cellJson.getString("id"));
									     if (!cellJson.isNull("name"))
									     	cell.title(cellJson.getString("name"));
									     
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
			      					msg.arg1 = 0;
			      					// Handler case 66 shows the picker; this callback does not
			      					// build it directly.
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
		    		case Veltabex_RightSideViewController.RIGHT_GO_TO_ALBUM:
		    			AD.dismiss();
		    			
		    			Message msg = new Message();
		    			msg.what = 0;
		    			// A new VeltabexItem carries the album id, so the row in the list keeps its
		    			// own id. Case 0 of the handler reads the id as the album to open.
		    			VeltabexItem albumItem = new VeltabexItem();
		    			albumItem.id(cellItem.getAlbum_id());
		    			albumItem.title(cellItem.getTitle());
		    			msg.obj = albumItem;
		    			mMainHandler.sendMessage(msg);
		    			break;
		    		case Veltabex_RightSideViewController.RIGHT_GO_TO_ARTIST:
		    			AD.dismiss();
		    			
		    			Message msg1 = new Message();
						msg1.what = 2;
						// A new item is given the artist id, because case 2 of the handler
						// opens the artist named by getId().
						VeltabexItem artistItem = new VeltabexItem();
						artistItem.id(cellItem.getArtist_id());
						artistItem.title(cellItem.getTitle());
						msg1.obj = artistItem;
						mMainHandler.sendMessage(msg1);
		    			
		    			break;
		    		case Veltabex_RightSideViewController.RIGHT_DELETE:
		    			// Removes the favourite, identified by the row's cell type, the app id and
		    			// the track id. On success the favourites are fetched again, so the next
		    			// menu offers Add. On failure the menu stays open.
		    			VeltabexSession.favoriteService_delete(new VeltabexCallBack.ResponseBooleanCallback() { 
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
		    		case Veltabex_RightSideViewController.RIGHT_CANCEL:
		    			AD.dismiss();
		    			break;
		    		case Veltabex_RightSideViewController.RIGHT_FAVORITE:
		    			// Adds the favourite, and on success fetches the favourites again. The
		    			// menu closes whether or not the call succeeded.
		    			VeltabexSession.favoriteService_create(new VeltabexCallBack.ResponseBooleanCallback() { 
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
		    				AD.dismiss();
					    }
		    			}, cellItem.getCellType(), str_app_id, cellItem.getId());
		    			break;					    
	    		}
	    	}
		});
		
		// The custom view is set after show(), because showing the dialog builds its own layout,
		// which would replace a view set earlier.
		AD.show();
		AD.setContentView(customView);
		
	}
	
	
	/**
	 * Replaces arrFavoriteList with an empty list at once, then fills that list when the response
	 * arrives. Ids under albums, tracks and artists get types 0, 1 and 2. Until then, and after a
	 * null response, every lookup returns false. A JSON error keeps whatever was added before it.
	 */
	public void getFavoriteCheck(String app_id) {
		arrFavoriteList = new ArrayList<FavoriteIds>();
		VeltabexSession.getPostFavoriteCheck(new VeltabexCallBack.ResponseStringCallback() { 
		    public void onResponse(String res) {
	    		if(res == null) {
		  			arrFavoriteList = new ArrayList<FavoriteIds>();
		  		} else {
		  			try {
						JSONObject json = new JSONObject(res);
						if(!json.isNull("albums")) {
							JSONArray array = json.getJSONArray("albums");
						   for (int i = 0; i < array.length(); i++) {
						   		String cellJson = array.getString(i);
				      			FavoriteIds cell = new FavoriteIds();
			      				
								cell.type(0);
								cell.favoriteid(cellJson.toString());
								arrFavoriteList.add(cell);
						   }
						}
					
						if(!json.isNull("tracks")) {
							JSONArray arraytracks = json.getJSONArray("tracks");
						   for (int i = 0; i < arraytracks.length(); i++) {
						   		String cellJson = arraytracks.getString(i);
				      			FavoriteIds cell = new FavoriteIds();
				      			
								cell.type(1);
								cell.favoriteid(cellJson.toString());
								arrFavoriteList.add(cell);
						   }
						}
						
						if(!json.isNull("artists")) {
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
					    e.printStackTrace();
					}
						    
				}
		        }
		}, app_id);
	}
	
	/**
	 * Linear search of the cached favourites for an id of type 0 equal to album_id. A null or
	 * empty id, or no cache, gives false.
	 */
	public boolean getFavoriteCheckAlbum(String album_id) {
		boolean bFavorite = false;
		if((album_id == null) || (album_id.length() == 0)) {
			
		} else if(arrFavoriteList == null) {
			
		} else {
			for(int i=0; i<arrFavoriteList.size(); i++) {
		    	if(arrFavoriteList.get(i).getType() == 0) {
			    	String check = arrFavoriteList.get(i).getFavoriteId();
			    	if(check.equals(album_id)) {
			    		bFavorite = true;
			    		break;
			    	}
		    	}    	
		    }
		}
		return bFavorite;
	}
	
	/**
	 * Same search as getFavoriteCheckAlbum but for tracks, type 1. trackInfo uses it to choose
	 * between Add and Delete.
	 */
	public boolean getFavoriteCheckTrack(String track_id) {
		boolean bFavorite = false;
		if((track_id == null) || (track_id.length() == 0)) {
			
		} else if(arrFavoriteList == null) {
			
		} else {
			for(int i=0; i<arrFavoriteList.size(); i++) {
		    	if(arrFavoriteList.get(i).getType() == 1) {
			    	String check = arrFavoriteList.get(i).getFavoriteId();
			    	if(check.equals(track_id)) {
			    		bFavorite = true;
			    		break;
			    	}
		    	}    	
		    }
		}
		return bFavorite;
	}
	
	/**
	 * Same search but for artists, type 2.
	 */
	public boolean getFavoriteCheckArtist(String artist_id) {
		boolean bFavorite = false;
		if((artist_id == null) || (artist_id.length() == 0)) {
			
		} else if(arrFavoriteList == null) {
			
		} else {
			for(int i=0; i<arrFavoriteList.size(); i++) {
		    	if(arrFavoriteList.get(i).getType() == 2) {
			    	String check = arrFavoriteList.get(i).getFavoriteId();
			    	if(check.equals(artist_id)) {
			    		bFavorite = true;
			    		break;
			    	}
		    	}    	
		    }
		}
		return bFavorite;
	}
	
	/**
	 * Starts a search of one kind: 0 albums, 3 tracks, 2 artists. It stores the kind, app id and
	 * query for later pages, advances nIndex by limit, and requests offset and limit. Any other
	 * kind returns false, with no request and no change of state. Result rows are appended to
	 * arrNewRelease.
	 */
	public boolean loadTableData(int type, String app_id, String query, int offset, int limit) {
		boolean bReturn = true;
		
		if(type == 0) {
			// nIndex moves before the response, so it counts rows requested, not rows received.
			// With offset 0 and limit 20 it becomes 20.
			nIndex = nIndex + limit;
			
			nType = type;
			
			str_app_id = app_id;
			str_search = query;
			
			VeltabexSession.albumService_search(VeltabexSession.onMainThread(new VeltabexCallBack.ResponseStringCallback() { 
			    public void onResponse(final String res) {
        			// Every outcome (null, missing key, bad JSON or success) ends the same way:
        			// redraw, hide the overlay and clear bUpdateBG, so the scroll listener can ask
        			// for more.
        			if(res == null) {
        				if(mMainHandler != null) {
		   					mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
		   				}
		   				
	   					stopActivity();
	   					
	   					bUpdateBG = false;
	   				} else {
						try {
							JSONObject json = new JSONObject(res);
							if(!json.isNull("albums")) {
								
								if(!json.getJSONObject("albums").isNull("total")) {
									// The total arrives as a string and becomes the upper bound
									// for paging.
									totalNumberOfItems = Integer.parseInt(json.getJSONObject("albums").getString("total"));
								}
								
								JSONArray array = json.getJSONObject("albums").getJSONArray("items");
								
								for (int i = 0; i < array.length(); i++) {
									JSONObject cellJson = array.getJSONObject(i);
					      			VeltabexItem cell = new VeltabexItem();
				      				// Each optional field is copied only when it is present and
				      				// not null, so absent fields keep VeltabexItem's defaults.
				      				cell.cellType(0);
								     
								    cell.header(false);
								     
									if (!cellJson.isNull("tracks_count"))
									    cell.tracks_count(cellJson.getString("tracks_count"));
									    
								    if (!cellJson.isNull("genre")) {
								    	if (!cellJson.getJSONObject("genre").isNull("id"))
									    	cell.genre_id(cellJson.getJSONObject("genre").getString("id"));
							    	
									    if (!cellJson.getJSONObject("genre").isNull("name"))
									    	cell.genre_name(cellJson.getJSONObject("genre").getString("name"));
								    }
								    
								    // Both image and its nested large entry must be present before
								    // the URL is read.
								    if (!cellJson.isNull("image") && !cellJson.getJSONObject("image").isNull("large"))
								    	cell.image_large(cellJson.getJSONObject("image").getString("large"));
								    if (!cellJson.isNull("media_count"))
								    	cell.media_count(cellJson.getString("media_count"));
								    if (!cellJson.isNull("id"))
								    	cell.id(cellJson.getString("id"));
								    if (!cellJson.isNull("duration"))
								    	cell.duration(cellJson.getString("duration"));
								    if (!cellJson.isNull("released_at"))
								    	cell.released_at(cellJson.getString("released_at"));
								    if (!cellJson.isNull("title"))
								    	cell.title(cellJson.getString("title"));
								    if (!cellJson.isNull("artist")) {
							    		if (!cellJson.getJSONObject("artist").isNull("id"))
										   cell.artist_id(cellJson.getJSONObject("artist").getString("id"));
										if (!cellJson.getJSONObject("artist").isNull("name"))
										   cell.artist_name(cellJson.getJSONObject("artist").getString("name"));
								    }
								    if (!cellJson.isNull("veltabex_id"))
								    	cell.veltabex_id(cellJson.getString("veltabex_id"));
								    if (!cellJson.isNull("streamable"))
								    	cell.streamable(cellJson.getString("streamable"));
								    if (!cellJson.isNull("sampleable"))
								    	cell.sampleable(cellJson.getString("sampleable"));
								    if (!cellJson.isNull("downloadable"))
								    	cell.downloadable(cellJson.getString("downloadable"));	
								    if (!cellJson.isNull("hires"))
								    	cell.hires(cellJson.getString("hires"));		
								    	
								    arrNewRelease.add(cell);
									
								}
					                        						                        		
					            if(mMainHandler != null) {
		   							mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
		   						}
		   						stopActivity();
		   						bUpdateBG = false;
							} else {
								if(mMainHandler != null) {
		   							mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
		   						}		   						
		   						stopActivity();
		   						bUpdateBG = false;
							}
						} catch (JSONException e) {
							if(mMainHandler != null) {
		   						mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
		   					}   					
		   					stopActivity();
		   					bUpdateBG = false;
						}
		  		    }
			    }
			}), app_id, query, offset, limit);
		} else if(type == 3) {
			// Track search: rows get cell type 3 and take their album id, album title, art, artist
			// and genre from the nested album object.
			nIndex = nIndex + limit;
			
			nType = type;
			
			str_app_id = app_id;
			str_search = query;
			
			VeltabexSession.trackService_search(VeltabexSession.onMainThread(new VeltabexCallBack.ResponseStringCallback() { 
			    public void onResponse(final String res) {
        			if(res == null) {
        				if(mMainHandler != null) {
		   					mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
		   				}
		   				
	   					stopActivity();
	   					
	   					bUpdateBG = false;
	   				} else {
						try {
							JSONObject json = new JSONObject(res);
							if(!json.isNull("tracks")) {
									
								if(!json.getJSONObject("tracks").isNull("total")) {
									totalNumberOfItems = Integer.parseInt(json.getJSONObject("tracks").getString("total"));
								}
								
								JSONArray array = json.getJSONObject("tracks").getJSONArray("items");
								for (int i = 0; i < array.length(); i++) {
									JSONObject cellJson = array.getJSONObject(i);
					      			VeltabexItem cell = new VeltabexItem();
								     
								     cell.header(false);
								     
								     cell.cellType(3);
								     
								     if (!cellJson.isNull("id"))
								     	cell.id(cellJson.getString("id"));
								     if (!cellJson.isNull("duration"))
								     	cell.duration(cellJson.getString("duration"));
								     if (!cellJson.isNull("title"))
								     	cell.title(cellJson.getString("title"));
								     if (!cellJson.isNull("album")) {
								    	if (!cellJson.getJSONObject("album").isNull("id"))
									    	cell.album_id(cellJson.getJSONObject("album").getString("id"));
								    	if (!cellJson.getJSONObject("album").isNull("tracks_count"))
									    	cell.tracks_count(cellJson.getJSONObject("album").getString("tracks_count"));
								    	if (!cellJson.getJSONObject("album").isNull("title"))
									    	cell.album_name(cellJson.getJSONObject("album").getString("title"));
								    	if (!cellJson.getJSONObject("album").isNull("image") && !cellJson.getJSONObject("album").getJSONObject("image").isNull("large"))
									    	cell.image_large(cellJson.getJSONObject("album").getJSONObject("image").getString("large"));
								    	
								    	// The artist id stored on a track row is the album's
								    	// artist; Go to Artist opens that id.
								    	if (!cellJson.getJSONObject("album").isNull("artist")) {
								    		if (!cellJson.getJSONObject("album").getJSONObject("artist").isNull("id"))
									    	   cell.artist_id(cellJson.getJSONObject("album").getJSONObject("artist").getString("id"));
										    if (!cellJson.getJSONObject("album").getJSONObject("artist").isNull("name"))
											   cell.artist_name(cellJson.getJSONObject("album").getJSONObject("artist").getString("name"));
									    }
									    
									    if (!cellJson.getJSONObject("album").isNull("genre") && !cellJson.getJSONObject("album").getJSONObject("genre").isNull("name"))
									    	cell.genre_name(cellJson.getJSONObject("album").getJSONObject("genre").getString("name"));
								     }
								     
								     if (!cellJson.isNull("streamable"))
								     	cell.streamable(cellJson.getString("streamable"));
								     if (!cellJson.isNull("sampleable"))
								     	cell.sampleable(cellJson.getString("sampleable"));
								     if (!cellJson.isNull("downloadable"))
								     	cell.downloadable(cellJson.getString("downloadable"));
								     
								     if (!cellJson.isNull("hires"))
								     	cell.hires(cellJson.getString("hires"));
								     
					      			 arrNewRelease.add(cell);
									
								}
					                        						                        		
					            if(mMainHandler != null) {
		   							mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
		   						}
		   						stopActivity();
		   						bUpdateBG = false;
							} else {
								if(mMainHandler != null) {
		   							mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
		   						}
		   						stopActivity();
		   						bUpdateBG = false;
							}
						} catch (JSONException e) {
							if(mMainHandler != null) {
		   						mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
		   					}
		   					stopActivity();
		   					bUpdateBG = false;
						}
		  		    }
			    }
			}), app_id, query, offset, limit);
		} else if(type == 2) {
			// Artist search: rows get cell type 2 with the id, the album count, and the name as
			// title. No image field is read for artists.
			nIndex = nIndex + limit;
			
			nType = type;
			
			str_app_id = app_id;
			str_search = query;
			
			VeltabexSession.artistService_search(VeltabexSession.onMainThread(new VeltabexCallBack.ResponseStringCallback() { 
			    public void onResponse(final String res) {
        			if(res == null) {
        				if(mMainHandler != null) {
		   					mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
		   				}
		   				
	   					stopActivity();
	   					
	   					bUpdateBG = false;
	   				} else {
						try {
							JSONObject json = new JSONObject(res);
							if(!json.isNull("artists")) {
								
								if(!json.getJSONObject("artists").isNull("total")) {
									totalNumberOfItems = Integer.parseInt(json.getJSONObject("artists").getString("total"));
								}
								JSONArray array = json.getJSONObject("artists").getJSONArray("items");
								for (int i = 0; i < array.length(); i++) {
									JSONObject cellJson = array.getJSONObject(i);
					      			VeltabexItem cell = new VeltabexItem();
				      			
								    cell.header(false);
								     
								    cell.cellType(2);
								     
								    if (!cellJson.isNull("id"))
								    	cell.id(cellJson.getString("id"));
								    if (!cellJson.isNull("albums_count"))
								    	cell.album_count(cellJson.getString("albums_count"));
								    if (!cellJson.isNull("name"))
								    	cell.title(cellJson.getString("name"));
				      			
					      			arrNewRelease.add(cell);
									
								}
					                        						                        		
					            if(mMainHandler != null) {
		   							mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
		   						}
		   						stopActivity();
		   						bUpdateBG = false;
							} else {
								if(mMainHandler != null) {
		   							mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
		   						}
		   						stopActivity();
		   						bUpdateBG = false;
							}
						} catch (JSONException e) {
							if(mMainHandler != null) {
		   						mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
		   					}
		   					stopActivity();
		   					bUpdateBG = false;
						}
		  		    }
			    }
			}), app_id, query, offset, limit);
		} else {
			// Unknown kinds change nothing and send nothing.
			bReturn = false;
		}
		
		return bReturn;
	}
	
	/**
	 * Asks for the next 50 rows after those already requested, using the stored search.
	 */
	public void reloadData() {
		loadRefreshTableData(nIndex, 50);
	}
	/**
	 * Sends the next page only while totalNumberOfItems is greater than nIndex, and returns
	 * whether it sent one. The query and app id come from the fields loadTableData set. Example:
	 * total 95 and nIndex 20 request offset 20, limit 50, and nIndex becomes 70. The next call
	 * requests offset 70 and nIndex becomes 120. After that 95 <= 120, so it returns false.
	 */
	public boolean loadRefreshTableData(int offset, int limit) {
		boolean bReturn = false;
		
		// When nothing is left, no request is sent. bUpdateBG, set by the handler, then stays
		// true, so the scroll listener stops posting.
		if(totalNumberOfItems > nIndex) {
			nIndex = nIndex + limit;
			// Each kind parses its response the same way as in loadTableData.
			if(nType == 0) {
				VeltabexSession.albumService_search(VeltabexSession.onMainThread(new VeltabexCallBack.ResponseStringCallback() { 
				    public void onResponse(final String res) {
        			if(res == null) {
        				if(mMainHandler != null) {
		   					mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
		   				}
		   				
	   					stopActivity();
	   					
	   					bUpdateBG = false;
	   				} else {
							try {
								JSONObject json = new JSONObject(res);
								if(!json.isNull("albums")) {
									
									if(!json.getJSONObject("albums").isNull("total")) {
										totalNumberOfItems = Integer.parseInt(json.getJSONObject("albums").getString("total"));
									}
									
									JSONArray array = json.getJSONObject("albums").getJSONArray("items");
									
									for (int i = 0; i < array.length(); i++) {
										JSONObject cellJson = array.getJSONObject(i);
						      			VeltabexItem cell = new VeltabexItem();
					      				cell.cellType(0);
									     
									     cell.header(false);
									     
										if (!cellJson.isNull("tracks_count"))
										    cell.tracks_count(cellJson.getString("tracks_count"));
										    
									    if (!cellJson.isNull("genre")) {
									    	if (!cellJson.getJSONObject("genre").isNull("id"))
										    	cell.genre_id(cellJson.getJSONObject("genre").getString("id"));
								    	
										    if (!cellJson.getJSONObject("genre").isNull("name"))
										    	cell.genre_name(cellJson.getJSONObject("genre").getString("name"));
									    }
									    
									    if (!cellJson.isNull("image") && !cellJson.getJSONObject("image").isNull("large"))
									    	cell.image_large(cellJson.getJSONObject("image").getString("large"));
									    if (!cellJson.isNull("media_count"))
									    	cell.media_count(cellJson.getString("media_count"));
									    if (!cellJson.isNull("id"))
									    	cell.id(cellJson.getString("id"));
									    if (!cellJson.isNull("duration"))
									    	cell.duration(cellJson.getString("duration"));
									    if (!cellJson.isNull("released_at"))
									    	cell.released_at(cellJson.getString("released_at"));
									    if (!cellJson.isNull("title"))
									    	cell.title(cellJson.getString("title"));
									    if (!cellJson.isNull("artist")) {
								    		if (!cellJson.getJSONObject("artist").isNull("id"))
											   cell.artist_id(cellJson.getJSONObject("artist").getString("id"));
											if (!cellJson.getJSONObject("artist").isNull("name"))
											   cell.artist_name(cellJson.getJSONObject("artist").getString("name"));
									    }
									    if (!cellJson.isNull("veltabex_id"))
									    	cell.veltabex_id(cellJson.getString("veltabex_id"));
									    if (!cellJson.isNull("streamable"))
									    	cell.streamable(cellJson.getString("streamable"));
									    if (!cellJson.isNull("sampleable"))
									    	cell.sampleable(cellJson.getString("sampleable"));
									    if (!cellJson.isNull("downloadable"))
									    	cell.downloadable(cellJson.getString("downloadable"));	
									    if (!cellJson.isNull("hires"))
									    	cell.hires(cellJson.getString("hires"));		
									     
									     arrNewRelease.add(cell);
										
									}
						                        						                        		
						            if(mMainHandler != null) {
			   							mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
			   						}
			   						stopActivity();
			   						bUpdateBG = false;
								} else {
									if(mMainHandler != null) {
			   							mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
			   						}		   						
			   						stopActivity();
			   						bUpdateBG = false;
								}
							} catch (JSONException e) {
								if(mMainHandler != null) {
			   						mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
			   					}   					
			   					stopActivity();
			   					bUpdateBG = false;
							}
						}
				    }
				}), str_app_id, str_search, offset, limit);
				// True as soon as the request is sent, before any response.
				bReturn = true;
			} else if(nType == 3) {
				VeltabexSession.trackService_search(VeltabexSession.onMainThread(new VeltabexCallBack.ResponseStringCallback() { 
				    public void onResponse(final String res) {
        			if(res == null) {
        				if(mMainHandler != null) {
		   					mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
		   				}
		   				
	   					stopActivity();
	   					
	   					bUpdateBG = false;
	   				} else {
						try {
							JSONObject json = new JSONObject(res);
							if(!json.isNull("tracks")) {
									
								if(!json.getJSONObject("tracks").isNull("total")) {
									totalNumberOfItems = Integer.parseInt(json.getJSONObject("tracks").getString("total"));
								}
								
								JSONArray array = json.getJSONObject("tracks").getJSONArray("items");
								for (int i = 0; i < array.length(); i++) {
									JSONObject cellJson = array.getJSONObject(i);
					      			VeltabexItem cell = new VeltabexItem();
					      			
								    cell.header(false);
								    
								    cell.cellType(3);
								     
								    if (!cellJson.isNull("id"))
								    	cell.id(cellJson.getString("id"));
								    if (!cellJson.isNull("duration"))
								    	cell.duration(cellJson.getString("duration"));
								    if (!cellJson.isNull("title"))
								    	cell.title(cellJson.getString("title"));
								    if (!cellJson.isNull("album")) {
								    	if (!cellJson.getJSONObject("album").isNull("id"))
									    	cell.album_id(cellJson.getJSONObject("album").getString("id"));
								    	if (!cellJson.getJSONObject("album").isNull("tracks_count"))
									    	cell.tracks_count(cellJson.getJSONObject("album").getString("tracks_count"));
								    	if (!cellJson.getJSONObject("album").isNull("title"))
									    	cell.album_name(cellJson.getJSONObject("album").getString("title"));
								    	if (!cellJson.getJSONObject("album").isNull("image") && !cellJson.getJSONObject("album").getJSONObject("image").isNull("large"))
									    	cell.image_large(cellJson.getJSONObject("album").getJSONObject("image").getString("large"));
								    	
								    	if (!cellJson.getJSONObject("album").isNull("artist")) {
								    		if (!cellJson.getJSONObject("album").getJSONObject("artist").isNull("id"))
									    	   cell.artist_id(cellJson.getJSONObject("album").getJSONObject("artist").getString("id"));
										    if (!cellJson.getJSONObject("album").getJSONObject("artist").isNull("name"))
											   cell.artist_name(cellJson.getJSONObject("album").getJSONObject("artist").getString("name"));
									    }
									    
									    if (!cellJson.getJSONObject("album").isNull("genre") && !cellJson.getJSONObject("album").getJSONObject("genre").isNull("name"))
									    	cell.genre_name(cellJson.getJSONObject("album").getJSONObject("genre").getString("name"));
								    }
								    
								    if (!cellJson.isNull("streamable"))
								    	cell.streamable(cellJson.getString("streamable"));
								    if (!cellJson.isNull("sampleable"))
								    	cell.sampleable(cellJson.getString("sampleable"));
								    if (!cellJson.isNull("downloadable"))
								    	cell.downloadable(cellJson.getString("downloadable"));
								    
								    if (!cellJson.isNull("hires"))
								    	cell.hires(cellJson.getString("hires"));
								    
					      			 arrNewRelease.add(cell);
									
								}
					                        						                        		
					            if(mMainHandler != null) {
		   							mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
		   						}
		   						stopActivity();
		   						bUpdateBG = false;
							} else {
								if(mMainHandler != null) {
		   							mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
		   						}
		   						stopActivity();
		   						bUpdateBG = false;
							}
						} catch (JSONException e) {
							if(mMainHandler != null) {
		   						mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
		   					}
		   					stopActivity();
		   					bUpdateBG = false;
						}
		  		    }
		  		  }
				}), str_app_id, str_search, offset, limit);
				bReturn = true;
			} else if(nType == 2) {
				VeltabexSession.artistService_search(VeltabexSession.onMainThread(new VeltabexCallBack.ResponseStringCallback() { 
				    public void onResponse(final String res) {
	        			if(res == null) {
	        				if(mMainHandler != null) {
			   					mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
			   				}
			   				
		   					stopActivity();
		   					
		   					bUpdateBG = false;
		   				} else {
							try {
								JSONObject json = new JSONObject(res);
								if(!json.isNull("artists")) {
									
									if(!json.getJSONObject("artists").isNull("total")) {
										totalNumberOfItems = Integer.parseInt(json.getJSONObject("artists").getString("total"));
									}
									JSONArray array = json.getJSONObject("artists").getJSONArray("items");
									for (int i = 0; i < array.length(); i++) {
										JSONObject cellJson = array.getJSONObject(i);
						      			VeltabexItem cell = new VeltabexItem();
					      				
									    cell.header(false);
									     
									    cell.cellType(2);
									     
									    if (!cellJson.isNull("id"))
									    	cell.id(cellJson.getString("id"));
									    if (!cellJson.isNull("albums_count"))
									    	cell.album_count(cellJson.getString("albums_count"));
									    if (!cellJson.isNull("name"))
									    	cell.title(cellJson.getString("name"));
					      			
						      			arrNewRelease.add(cell);
										
									}
						                        						                        		
						            if(mMainHandler != null) {
			   							mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
			   						}
			   						stopActivity();
			   						bUpdateBG = false;
								} else {
									if(mMainHandler != null) {
			   							mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
			   						}
			   						stopActivity();
			   						bUpdateBG = false;
								}
							} catch (JSONException e) {
								if(mMainHandler != null) {
			   						mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
			   					}
			   					stopActivity();
			   					bUpdateBG = false;
							}
			  		    }
				    }
				}), str_app_id, str_search, offset, limit);
				bReturn = true;
			}
		}
		
		return bReturn;
	}
	
	
	/**
	 * Posts a paging message when the last row is on screen and no page is pending. Example: with
	 * 20 rows, first visible position 14 and 6 child views, 14 + 6 = 20, so the next page is asked
	 * for.
	 */
	private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
	            super.onScrolled(recyclerView, dx, dy);
	            
	            int childCount = recyclerView.getChildCount();
				
				int totalItemCount = gridLayoutManager.getItemCount();
				
				int firstView = gridLayoutManager.findFirstVisibleItemPosition();
				
				if(bUpdateBG == false) {
					DLog.d(TAG, "scrolled@@@@");
			        if ((childCount + firstView) == (totalItemCount)) {
						DLog.d(TAG, "NEXT@@@@");
						// The handler checks bUpdateBG again before loading, because several
						// scroll events can post before the first message is handled.
						mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED_MORE);
					}
				}
		}
	};
	
	
	/**
	 * The back button asks MainActivity's handler to go back a fragment.
	 */
	private View.OnClickListener onBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
		}
	};
	
	/**
	 * The menu button asks MainActivity's handler to open the menu.
	 */
	private View.OnClickListener onMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            MainActivity.mMainHandler.sendEmptyMessage(MainActivity.VELTABEX_MENU_OPEN);
		}
	};
	
	
	/**
	 * Shows the back and menu buttons on the left, hides both right buttons, and titles the bar
	 * with strNaviTitle.
	 */
	public void initSkinNavibar() {
		mBtnNaviLeft1.setVisibility(View.VISIBLE);
		mBtnNaviLeft1.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
		mBtnNaviLeft2.setVisibility(View.VISIBLE);
		mBtnNaviLeft2.setBackgroundResource(R.drawable.selector_topnavi_btn_menu);
		
		mTxtNaviTitle.setText(strNaviTitle);
		mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);
		
		mBtnNaviRight1.setVisibility(View.GONE);
		mBtnNaviRight2.setVisibility(View.GONE);
		
		mBtnNaviLeft1.setOnClickListener(onBackClickListener);
		mBtnNaviLeft2.setOnClickListener(onMenuClickListener);
	}
	
	/**
	 * Shows the playlist picker built in trackInfo. Cancel (-88) closes it, the new playlist row
	 * (-5) opens the naming dialog, and any other row adds the track to that playlist's id. A null
	 * obj does nothing.
	 */
	public void getPlaylistAddTrack(Object obj) {
		if(obj == null) {
				
		} else {
			// The list comes from handler case 66, which receives it from the Add to Playlist
			// entry.
			final ArrayList<VeltabexItem> arrList = (ArrayList<VeltabexItem>)obj;
					
			final AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
			final AlertDialog AD = ADB.create();   //AlerDialog에 대한 객체 생성
			
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		    View contentView = inflater.inflate(R.layout.layout_dialog_tidal_addtoplaylist, null);
		    
		    TextView dialogText = (TextView) contentView.findViewById(R.id.dialog_list_title);
		    dialogText.setText(R.string.add_to_playlist);
		    
		    ListView listView = (ListView) contentView.findViewById(R.id.dialog_list_listview);
		    listView.setVisibility(View.VISIBLE);
		    
		    VeltabexPlaylistAdapter mAdapter = new VeltabexPlaylistAdapter(getActivity(), arrList);
		    
		    listView.setAdapter(mAdapter);
				
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			     public void onItemClick(AdapterView<?> parent, View currentView, int position, long lposition) {
			    	 VeltabexItem itemCell = arrList.get(position);
			    	 switch(itemCell.getCellType()) {
			    	 	case -88:
			    	 		AD.dismiss();
			    	 		break;
			    	 		
			    	 	case -5:
			    	 		setCreateNewPlaylistTrack(AD, itemCell, itemCell.getPlaylist_track_id());
			    	 		break;
			    	 	
			    	 	default:
			    	 		// The toast appears only on success; the picker has already been
			    	 		// closed by the dismiss after the switch.
			    	 		VeltabexSession.playlistService_addTracks(new VeltabexCallBack.ResponseBooleanCallback() { 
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
				    		}, str_app_id, itemCell.getId(), itemCell.getPlaylist_track_id());
			    	 		break;
			    	 }
			    	 // Runs after every tap, so the picker closes at once while any add request
			    	 // finishes in the background.
			    	 AD.dismiss();
			     }
			});
				
			AD.show();   //  show() 를 해줘야 창이 띄워짐
			AD.setContentView(contentView);
			// Taps outside the picker do not close it; only its rows do.
			AD.setCanceledOnTouchOutside(false);
		}
	}
	
	/**
	 * Closes the picker and asks for a name for a new playlist that will hold trackId. New sends
	 * the name and the track id, and the dialog closes when the response returns. Cancel closes it
	 * at once.
	 */
	private void setCreateNewPlaylistTrack(final AlertDialog alert, final VeltabexItem cellItem, final String trackId)
	{
		if(alert != null) {
			alert.dismiss();
		}
		
	   final AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
	   final AlertDialog AD = ADB.create();   //AlerDialog에 대한 객체 생성
	   
	   LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	   
	   View contentView = inflater.inflate(R.layout.layout_dialog_playlist, null);
	   
       final EditText input = (EditText) contentView.findViewById(R.id.dialog_playlist_edittext); 
       
       Button positiveButton = (Button) contentView.findViewById(R.id.dialog_playlist_btn_positive);
       Button negativeButton = (Button) contentView.findViewById(R.id.dialog_playlist_btn_negative);
       
       positiveButton.setText(R.string.new_);
       negativeButton.setText(R.string.cancel);
       
       input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
           @Override
           public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
               if (actionId == EditorInfo.IME_ACTION_DONE) {
                  
                  Editable E = input.getText();
                  String UserInputString = E.toString();
                  
                  // With an empty name, the keyboard's Done key closes the dialog and shows a
                  // notice. Returning false leaves the key's own handling in place. A non-empty
                  // name on Done creates nothing; only the New button does.
                  if (UserInputString.equals("") || UserInputString == null) {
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
				if (!UserInputString.equals("") && UserInputString != null) {
					VeltabexSession.playlistService_create(new VeltabexCallBack.ResponseBooleanCallback() {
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
	                 	}, str_app_id, UserInputString, trackId);
				} else {
					// An empty name closes the dialog and shows the notice instead of creating
					// anything.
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
            AD.setContentView(contentView);
            AD.setCanceledOnTouchOutside(false);
            // Clearing these window flags lets the EditText in the custom view take focus and get
            // the soft keyboard; the input mode keeps the keyboard shown.
            AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	
	/*
	 * RecyclerViewAdapter
	 */
	private class ViewHolder extends RecyclerView.ViewHolder {
		/**
		 * Header row views, found only when the holder is made for type -2.
		 */
		ImageView       hd_icon;
		ImageView       hd_more;
		TextView        hd_textSection;
		TextView        hd_textMore;
		
		/**
		 * Album tile views, found only for type 0.
		 */
		ImageView       al_imageThumb;
		TextView        al_textLabel;
		TextView        al_detailTextLabel;
		TextView        al_hiresLabel;
		TextView        al_genreLabel;
		
		/**
		 * Artist row views, found only for type 2.
		 */
		ImageView       ar_imageThumb;
		TextView        ar_textLabel;
		TextView        ar_detailTextLabel;
		
		/**
		 * Track row views, including the info button, found only for type 3.
		 */
		ImageView       tr_imageThumb;
		TextView        tr_textLabel;
		TextView        tr_detailTextLabel;
		TextView        tr_hiresLabel;
		TextView        tr_genreLabel;
		Button          tr_btnInfo;
		

		
		/**
		 * Finds only the views of the given layout type and leaves the other groups null, so
		 * onBindViewHolder must read the group that matches getItemViewType. Every holder, headers
		 * included, gets the click listener.
		 */
		public ViewHolder(View convertView, int type) {
			super(convertView);
			if(type == -2) {
				hd_icon = (ImageView)convertView.findViewById(R.id.image_section_icon);
				
				hd_more = (ImageView)convertView.findViewById(R.id.image_section_more);
				hd_textSection = (TextView)convertView.findViewById(R.id.text_section_title);
				hd_textMore = (TextView)convertView.findViewById(R.id.text_section_more);	
			} else if(type == 0) {
				al_imageThumb = (ImageView)convertView.findViewById(R.id.imageThumb);
				al_textLabel = (TextView)convertView.findViewById(R.id.textLabel);
				al_detailTextLabel = (TextView)convertView.findViewById(R.id.detailTextLabel);
				
				al_hiresLabel = (TextView)convertView.findViewById(R.id.hiresLabel);
				al_genreLabel = (TextView)convertView.findViewById(R.id.genreLabel);
			} else if(type == 2) {
				ar_imageThumb = (ImageView)convertView.findViewById(R.id.imageThumb);
				ar_textLabel = (TextView)convertView.findViewById(R.id.textLabel);
				ar_detailTextLabel = (TextView)convertView.findViewById(R.id.detailTextLabel);
			} else if(type == 3) {
				tr_imageThumb = (ImageView)convertView.findViewById(R.id.imageThumb);
				tr_textLabel = (TextView)convertView.findViewById(R.id.textLabel);
				tr_detailTextLabel = (TextView)convertView.findViewById(R.id.detailTextLabel);
				
				tr_hiresLabel = (TextView)convertView.findViewById(R.id.hiresLabel);
				tr_genreLabel = (TextView)convertView.findViewById(R.id.genreLabel);
				
				tr_btnInfo = (Button)convertView.findViewById(R.id.btnInfo);
			}
			
			convertView.setOnClickListener(mOnClickListener);
		}
		
		/**
		 * Looks up the row at the holder's current position and posts it to mMainHandler with its
		 * cell type as the message code. Handler cases 0, 2 and 3 then open an album, open an
		 * artist or play a track. Header rows are ignored.
		 */
		private View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VeltabexItem cellItem = arrNewRelease.get(getPosition());
				
				if(cellItem.getHeader()==false) {	
					Message msg = new Message();
					msg.what = cellItem.getCellType();
					msg.obj = cellItem;
					mMainHandler.sendMessage(msg);
				}
			}
		};
	}


	/**
	 * Adapter over arrNewRelease. Each row's view type is -2 for headers, otherwise its cell type
	 * 0, 2 or 3.
	 */
	private class Veltabex_Menu_PlaylistsAdapter extends RecyclerView.Adapter<ViewHolder> {

		@Override
		public int getItemCount() {
			return arrNewRelease.size();
		}
		
		@Override
	    public void onBindViewHolder(final ViewHolder cell, int arg1) {
	    	VeltabexItem cellItem = arrNewRelease.get(arg1);
			// Header rows show MORE and its arrow only when their total is above 4, and an icon
			// chosen by their cell type.
			if(getItemViewType(arg1) == -2) {
				
				if(cellItem.getTotal() > 4) {
					cell.hd_more.setVisibility(View.VISIBLE);
					cell.hd_textMore.setVisibility(View.VISIBLE);
				} else {
					cell.hd_more.setVisibility(View.GONE);
					cell.hd_textMore.setVisibility(View.GONE);
				}
				cell.hd_textMore.setText("MORE");
				cell.hd_more.setImageResource(R.drawable.listview_brnext_on);
				
				cell.hd_textSection.setText(cellItem.getTitle());
				
				if(cellItem.getCellType() == 0) {
					cell.hd_icon.setImageResource(R.drawable.list_ic_tidal_albums);
				} else if(cellItem.getCellType() == 2) {
					cell.hd_icon.setImageResource(R.drawable.list_ic_tidal_artists);
				} else if(cellItem.getCellType() == 3) {
					cell.hd_icon.setImageResource(R.drawable.list_ic_tidal_tracks);	
				} else {
					cell.hd_icon.setImageResource(R.drawable.list_ic_trans);
				}
				
				cell.hd_textMore.setTag(cellItem);
				
			} else if(getItemViewType(arg1) == 3) {
		        String imageUrl = cellItem.getImage_large();
		        // Cancelling first stops any load started for the row this view showed before, so
		        // a late image cannot land on the reused view.
		        Picasso.with(getActivity()).cancelRequest(cell.tr_imageThumb);
				
				// A null, empty or blank URL shows the placeholder with no request.
				if(imageUrl == null || imageUrl.length() == 0) {
					cell.tr_imageThumb.setImageResource(R.drawable.list_ic_tidal_trans_w);
				} else if(imageUrl.trim().length() == 0) {
					cell.tr_imageThumb.setImageResource(R.drawable.list_ic_tidal_trans_w);
				} else {
					Picasso.with(getActivity())
							.load(imageUrl)
							.error(R.drawable.list_ic_tidal_trans_w)
							.placeholder(R.drawable.list_ic_tidal_trans_w)
							.into(cell.tr_imageThumb);	
				}
								              	
				
				cell.tr_textLabel.setText(cellItem.getTitle());
				cell.tr_detailTextLabel.setText(cellItem.getArtist_name());
				
				if(cellItem.getHires()) {
					cell.tr_hiresLabel.setText("HI-RES");
			        cell.tr_hiresLabel.setVisibility(View.VISIBLE);
				} else {
					cell.tr_hiresLabel.setVisibility(View.GONE);
				}
				
				cell.tr_genreLabel.setText(cellItem.getGenre_name());	
				
				// Text is disabled for a track that cannot be streamed, downloaded or sampled. A
				// tap still reaches handler case 3, which then shows the notice.
				if (!cellItem.getStreamable() &&  !cellItem.getDownloadable() && !cellItem.getSampleable()) {
					cell.tr_textLabel.setEnabled(false);
    	        	cell.tr_detailTextLabel.setEnabled(false);
                } else {
    	        	cell.tr_textLabel.setEnabled(true);
    	        	cell.tr_detailTextLabel.setEnabled(true);
                }
				
				// The info button's tag holds this row's item, so one shared listener serves every
				// row.
				cell.tr_btnInfo.setTag(cellItem);
				cell.tr_btnInfo.setOnClickListener(onTrackInfoClickListener);
				
			} else if(getItemViewType(arg1) == 2) {
		    	String imageUrl = cellItem.getImage_large();
		    	Picasso.with(getActivity()).cancelRequest(cell.ar_imageThumb);
				
				if(imageUrl == null || imageUrl.length() == 0) {
					cell.ar_imageThumb.setImageResource(R.drawable.list_ic_veltabex_trans);
				} else if(imageUrl.trim().length() == 0) {
					cell.ar_imageThumb.setImageResource(R.drawable.list_ic_veltabex_trans);
				} else {
					Picasso.with(getActivity())
							.load(imageUrl)
							.error(R.drawable.list_ic_veltabex_trans)
							.placeholder(R.drawable.list_ic_veltabex_trans)
							.into(cell.ar_imageThumb);	
				}
								              	
				
				cell.ar_textLabel.setText(cellItem.getTitle());
				// An album count of "12" shows as "12 albums".
				cell.ar_detailTextLabel.setText(cellItem.getAlbum_count() + " albums");
			} else if(getItemViewType(arg1) == 0) {
		    	// Album tiles are colWidth wide and 160 pixels taller than that, so 540 by 700 on
		    	// a 1080-pixel screen.
		    	cell.itemView.setLayoutParams(new AbsListView.LayoutParams(colWidth, colWidth + 160));
		    	
		    	String imageUrl = cellItem.getImage_large();
		    	Picasso.with(getActivity()).cancelRequest(cell.al_imageThumb);
				
				if(imageUrl == null || imageUrl.length() == 0) {
					cell.al_imageThumb.setImageResource(R.drawable.list_ic_trans);
				} else if(imageUrl.trim().length() == 0) {
					cell.al_imageThumb.setImageResource(R.drawable.list_ic_trans);
				} else {
					Picasso.with(getActivity())
							.load(imageUrl)
							.error(R.drawable.list_ic_trans)
							.placeholder(R.drawable.list_ic_trans)
							.into(cell.al_imageThumb);	
				}
								              	
				
				cell.al_textLabel.setText(cellItem.getTitle());
				cell.al_detailTextLabel.setText(cellItem.getArtist_name());
				
				if(cellItem.getHires()) {
					cell.al_hiresLabel.setText("HI-RES");
					cell.al_hiresLabel.setVisibility(View.VISIBLE);
				} else {
					cell.al_hiresLabel.setVisibility(View.GONE);
				}
				
				cell.al_genreLabel.setText(cellItem.getGenre_name());
			}
	    }

		/**
		 * Header rows map to -2, and cell types 0, 2 and 3 map to themselves; any other row gets
		 * -1.
		 */
		@Override
	    public int getItemViewType(int position) {
	    	int nType = -1;
	    	
			VeltabexItem cellItem = arrNewRelease.get(position);
			
	    	if(cellItem.getHeader()==true) {
	    		nType = -2;
	    	} else {
	    		if(cellItem.getCellType() == 0) {
					nType = 0;
				} else if(cellItem.getCellType() == 2) {
					nType = 2;
				} else if(cellItem.getCellType() == 3) {
					nType = 3;
				}
	    	}

			
	    	return nType;
		}
		
		/**
		 * Inflates the layout for the view type and builds a holder that finds only that layout's
		 * views.
		 */
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			
			LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
			View sView = null;
			ViewHolder holder = null;
			    
             if(viewType == -2) {
            	 sView = mInflater.inflate(R.layout.list_tidal_sectionheader_more, parent, false);
            	 holder = new ViewHolder(sView, -2);
             } else if(viewType == 0) {
            	 sView = mInflater.inflate(R.layout.list_veltabex_albums, parent, false);
            	 holder = new ViewHolder(sView, 0);
             } else if(viewType == 3) {
            	 sView = mInflater.inflate(R.layout.list_veltabex_selected_tracks, parent, false);
            	 holder = new ViewHolder(sView, 3);
             } else if(viewType == 2) {
            	 sView = mInflater.inflate(R.layout.list_veltabex_selected_artists, parent, false);
            	 holder = new ViewHolder(sView, 2);
             }
             return holder;
		}
		 
		private View.OnClickListener onTrackInfoClickListener = new View.OnClickListener() {
			public void onClick(final View v) {
				// The row's VeltabexItem travels in the button tag, and handler case 33 opens the
				// track menu for it.
				Message msg = new Message();
				msg.what = 33;
				msg.obj = v.getTag();
				mMainHandler.sendMessage(msg);
			}
		};
	}
}
