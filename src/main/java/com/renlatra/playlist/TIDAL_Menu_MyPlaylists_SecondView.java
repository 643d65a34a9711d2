/*
 * Shows the tracks of one user playlist, with paged loading, drag-to-reorder, playback, favorite
 * toggling and per-playlist and per-track menus. onCreate reads the playlist id, title and type
 * from the fragment arguments and starts two requests on TIDALSession: a favorite check and the
 * first page of tracks. onCreateView builds the views and the Handler mMainHandler, which is the
 * hub of the class. Network callbacks, click listeners and dialog buttons post numbered messages
 * to that handler, and it updates views, opens dialogs or forwards notices to MainActivity and
 * TIDAL_Menu_MyPlaylists. The tracks live in arrTidalList, which is also the backing list of the
 * adapter.
 */
package com.renlatra.playlist;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvovan.ContentItem;
import com.torvovan.DLog;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.browser.Browser;
import com.ixvetor.fragment.BaseContainerFragment;
import com.mobeta.android.dslv.DragSortController;
import com.ixvetor.draganddroplist.DragSortListView;
import com.renlatra.TIDALCallBack;
import com.renlatra.TIDALItem;
import com.renlatra.TIDALSession;
import com.renlatra.TIDAL_Menu_MyPlaylists;
import com.renlatra.artist.TIDAL_Artists;
import com.renlatra.search.TIDAL_Search;
import com.renlatra.sidemenu.RightSideViewController;
import com.renlatra.sidemenu.RightSideViewControllerAdatper;
import com.renlatra.sidemenu.TIDAL_Description;
import com.renlatra.tracks.TIDAL_FinalView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TIDAL_Menu_MyPlaylists_SecondView  extends Fragment {
	private static final String TAG						= TIDAL_Menu_MyPlaylists_SecondView.class.getSimpleName();	
	
	/**
	 * Private what codes for mMainHandler. The handler also switches on plain decimal codes, and
	 * those are shared with the menu ids built in getMenuInfo and getTrackInfo.
	 */
	private static final int NOTIFYDATASETCHANGED 		= 0xAB00;
	private static final int NOTIFY_REFRESH 			= 0xAB02;
	private static final int NOTIFY_REFRESH_DELETE 		= 0xAB03;
	private static final int NOTIFY_REFRESH_CREATE_ADDED= 0xAB04;
	
	private static final int NOTIFYDATASETCHANGED_MORE 	= 0xAB06;
	private static final int NOTICE 					= 0xAB01;

	/**
	 * Navigation bar widgets, bound in onCreateView and styled in initSkinNavibar.
	 * mBtnNaviRight1's selected state doubles as the edit-mode flag that the adapter and
	 * toggleListViewEditable read.
	 */
	private Button mBtnNaviLeft1, mBtnNaviLeft2, mBtnNaviRight1 = null, mBtnNaviRight2 = null;
	private TextView mTxtNaviTitle = null;
	
	private ViewGroup mViewGroup		= null;
	private DragSortListView draglistview = null;
	private FrameLayout mProgressLoading = null;
	
	/**
	 * When true, getProgress hides the loading overlay; when false, it shows it. It is set to true
	 * once a page response has been handled, so a view rebuilt later starts without the spinner.
	 */
	private boolean bProgressDisable	= false;
	/**
	 * Created in onCreateView, so it stays null until the view exists. Callbacks that may arrive
	 * earlier check it for null before posting.
	 */
	public Handler mMainHandler			= null;
	
	/**
	 * getBrowsing replaces this list before the adapter is built and the adapter is constructed
	 * over it. Adding to or removing from it (directly or through the adapter) changes the rows
	 * shown after notifyDataSetChanged.
	 */
	private ArrayList<TIDALItem> arrTidalList	= null;
	
	private TIDAL_Menu_MyPlaylists_SecondViewAdapter adapter	= null;
	/**
	 * Id of the playlist shown here. It is sent with the browse, favorite, edit, delete, move and
	 * delete-item requests.
	 */
	private String strUUID				= null;
	private int nTidalType				= 0;
 	private String strAlbumArt			= null;
	
	private String strNaviTitle			= null;

	private Button button_favorite, button_info;
	/**
	 * Favorite state of the whole playlist. It is set by getFavoriteCheck and by handler code
	 * 47874, and initTidalMyPlaylists reads it so a rebuilt view shows the last known state.
	 */
	private boolean bFavorite			= false;
	/**
	 * Set to true just before this fragment is replaced by another screen. When the view is
	 * rebuilt on return, onCreateView takes the branch that hides the spinner instead of showing
	 * it.
	 */
	private boolean bViewShow			= false;
	private Button button_playall		= null;
	
	private String path					= null;
	
	public TIDAL_Menu_MyPlaylists_SecondView() {
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Resets the per-instance state before the arguments are read, so missing arguments leave
        // the title, id and art null and the type 0.
        strUUID 					= null;
		nTidalType					= 0;
		strAlbumArt					= null;
		strNaviTitle				= null;
		bViewShow					= false;
		arrTidalList				= new ArrayList<TIDALItem>();
        
        Bundle bundle = getArguments();
	    if (bundle != null) {
	    	strNaviTitle 			= bundle.getString("strNaviTitle");
	    	nTidalType 				= bundle.getInt("nTidalType");
	    	strAlbumArt 			= bundle.getString("strAlbumArt");
	    	strUUID 				= bundle.getString("strUUID");
	    	
	    	// Type 0 makes getFavoriteCheck query the "playlists" favorites, then look for strUUID
	    	// among them.
	    	getFavoriteCheck(0, strUUID, MainActivity.tidal_userId, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
	    	// Requests the first 100 tracks from offset 0. getBrowsing adds the limit to nIndex,
	    	// so nIndex becomes 100 and the next page request starts there.
	    	getBrowsing(nTidalType, strUUID, 100, 0);
	    }	
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mViewGroup 					= (ViewGroup) inflater.inflate(R.layout.layout_tidal_normal_nodragsortlistview, container, false);
		
		mBtnNaviLeft1 				= (Button) mViewGroup.findViewById(R.id.btn_left1_navibar);
		mBtnNaviLeft2 				= (Button) mViewGroup.findViewById(R.id.btn_left2_navibar);
		mBtnNaviRight1 				= (Button) mViewGroup.findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 				= (Button) mViewGroup.findViewById(R.id.btn_right2_navibar);
		mTxtNaviTitle 				= (TextView) mViewGroup.findViewById(R.id.txt_center_navibar);
		mProgressLoading 			= (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);
		
		draglistview				= (DragSortListView) mViewGroup.findViewById(android.R.id.list);		
		// The drop listener reorders locally and on the server. Dragging only takes effect once
		// toggleListViewEditable has enabled it.
		draglistview.setDropListener(onDrop);
		
		initSkinNavibar();
		
		initTidalMyPlaylists();		
		
		// The adapter wraps the list created by getBrowsing in onCreate. Later page loads append
		// to that same list rather than to a new one.
		adapter 					= new TIDAL_Menu_MyPlaylists_SecondViewAdapter(getActivity(), arrTidalList);
		draglistview.setAdapter(adapter);
		draglistview.setOnItemClickListener(onItemClickListener);
		
		// A first display (no navigation away yet, no response handled) shows the spinner, unless
		// Browser.bTidalProgress is set, which hides it straight away. Any other state, such as
		// returning from a pushed screen, hides it.
		if (!bViewShow && !bProgressDisable) {
			bProgressDisable 	= false;
			getProgress();
			if (Browser.bTidalProgress) {
				bProgressDisable = true;
				getProgress();
			}
		} else {
			bProgressDisable = true;
			getProgress();
		}
		
		// Created on the UI thread, so everything in handleMessage runs there. Several cases check
		// getActivity() first because messages can arrive after the fragment is detached.
		mMainHandler				= new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				// Posted after a page of tracks has been parsed into arrTidalList. The refresh is
				// skipped when the fragment is no longer attached.
				case NOTIFYDATASETCHANGED:
					if (getActivity() != null) {
						adapter.notifyDataSetChanged();
					}
					break;
					
				// Builds a one-item queue from a TIDALItem in msg.obj, using the same mapping as
				// onItemClickListener. A track that is not stream-ready gets the not-available
				// notice instead.
				case 2:
					if (getActivity() != null) {
						TIDALItem cellItem 					= (TIDALItem) msg.obj;
						ArrayList<ContentItem> arrContents 	= new ArrayList<ContentItem>();
						if (cellItem.getStreamReady()) {
							ContentItem itemTrack 			= new ContentItem();
							itemTrack.setLocalMode(6);
							itemTrack.setItemClass(8);
							itemTrack.setAlbum(cellItem.getAlbum_title());
							itemTrack.setArtist(cellItem.getArtist_name());
							itemTrack.setTitle(cellItem.getTitle());
							String _imageUrl = cellItem.getAlbum_cover();
							if (_imageUrl != null && _imageUrl.length() != 0) {
								// The cover id has its dashes turned into path separators and is
								// wrapped in an image path with a size suffix. For example, a
								// cover "ab-cd" becomes ".../images/ab/cd/320x320.jpg".
								String imageUrl = _imageUrl.replace("-", "/");
								imageUrl= "http://resources.wimpmusic.com/images/" + imageUrl + "/320x320.jpg";
								itemTrack.setAlbumArt(imageUrl);
								itemTrack.setAlbumArtUri(imageUrl);	
							}
							if (cellItem.getDuration() != null) {
								itemTrack.setDuration(TIDALSession.getDuration(cellItem.getDuration()));	
							}
							itemTrack.setId(cellItem.getId());
							arrContents.add(itemTrack);
							
							// Playback handoff order: reset the play index to 0, hand the items to
							// the queue manager, tell MainActivity to set up the queue, then send
							// STARTPLAY with the first item.
							MainActivity.mQueueManager.playIndex = 0;
							MainActivity.mQueueManager.setQueueDataAdd(arrContents);
							MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
							Message msg0 		= new Message();
							msg0.what 			= MainActivity.STARTPLAY;
							msg0.obj 			= arrContents.get(0);
							MainActivity.mMainHandler.sendMessage(msg0);
						} else {
							setTitleMessageDialog(R.string.notice, R.string.deezer_not_available);
						}
					}
					break;
				// Posted with the list of playlists to add to. arg2 2 comes from the track menu
				// (arg1 holds the track id), and any other arg2 comes from the playlist menu,
				// where the whole playlist is added.
				case TIDALSession.TIDAL_PLAYLISTS_LIST_ADD:
					ArrayList<TIDALItem> arrPlaylist = (ArrayList<TIDALItem>) msg.obj;
					if (msg.arg2 == 2) {
						getPlaylistAdd(2, arrPlaylist, msg.arg1, false);
					} else{
						getPlaylistAdd(0, arrPlaylist, msg.arg1, true);
					}
					break;
					
				// Toast for add/remove results: arg1 0 shows the removed text, arg1 1 shows the
				// added text, and other values show nothing.
				case NOTICE:
					if (getActivity() == null) {
						break;
					}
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
					break;
					
				// Sent by the info buttons. arg1 0 (header button) opens the playlist menu
				// directly. arg1 1 (row button) first asks whether the track in msg.obj is a
				// favorite, which answers with 47873.
				case 47872: {
					TIDALItem obj = (TIDALItem) msg.obj;
					if (msg.arg1 == 0) {
						getMenuInfo(obj);	
					} else {
						getPostFavoriteCheck(obj, 2, MainActivity.tidal_userId, "tracks", MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
					}	
					break;
				}
					
				// Answer from getPostFavoriteCheck. arg1 tells getTrackInfo whether to show the
				// favorite entry as on and whether choosing it should delete or add.
				case 47873: {
					TIDALItem obj = (TIDALItem) msg.obj;
					if (msg.arg1 == 0) {
						getTrackInfo(obj, false);
					} else {
						getTrackInfo(obj, true);
					}	
					break;
				}
					
				// Applies a favorite result to the header button: arg1 1 selects it and any other
				// value clears it. It also keeps bFavorite in step for later view rebuilds.
				case 47874:
					if (msg.arg1 == 0) {
						bFavorite = false;
					} else {
						bFavorite = true;
					}
					
					button_favorite.setSelected(bFavorite);
					break;
					
				// Toggle request from the favorite button. arg1 1 means the button was selected,
				// so the playlist is removed from favorites; otherwise it is added. On success the
				// callback posts 47874 to flip the button and NOTICE to show the toast, and a
				// failure leaves the button unchanged.
				case 47875:
					boolean bFavoriteAdd = false;
					
					if (msg.arg1 == 1) {
						bFavoriteAdd = true;
					}
					
					if (bFavoriteAdd) {
						TIDALSession.getPostFavoriteDelete(new TIDALCallBack.TIDALResponseBooleanCallback() {
							@Override
							public void onResponse(boolean res) {
								if (res) {
									Message msg0 	=new Message();
									msg0.what 		=47874;
									msg0.arg1 		=0;
									mMainHandler.sendMessage(msg0);
									
									Message msg 	=new Message();
									msg.what 		=NOTICE;
									msg.arg1 		=0;
									mMainHandler.sendMessage(msg);
								}
							}
						}, nTidalType, MainActivity.tidal_userId, strUUID, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
					} else {
						TIDALSession.getPostFavoriteAdd(new TIDALCallBack.TIDALResponseBooleanCallback() {
							@Override
							public void onResponse(boolean res) {
								if (res) {
									Message msg0 	=new Message();
									msg0.what 		=47874;
									msg0.arg1 		=1;
									mMainHandler.sendMessage(msg0);
									
									Message msg 	=new Message();
									msg.what 		=NOTICE;
									msg.arg1 		=1;
									mMainHandler.sendMessage(msg);
								}
							}
						}, nTidalType, MainActivity.tidal_userId, strUUID, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
					}
					break;
				// Sent by the play-all button; it queues every stream-ready track through
				// setPlayAll.
				case 43680:
					if (getActivity() != null) {
						setPlayAll();
					}
					break;
					
				// Posted after a successful rename with the new name in msg.obj. The navigation
				// title is updated and the parent playlist list is told to refresh.
				case 45072:
					if (getActivity() != null) {
						String _title 			= (String) msg.obj;
						mTxtNaviTitle.setText(_title);
						TIDAL_Menu_MyPlaylists.mMainHandler.sendEmptyMessage(TIDAL_Menu_MyPlaylists.NOTIFY_REFRESH);
					}
					break;
					
				// Opens the artist screen from data built in getTrackInfo's artist lookup. It
				// passes the artist name, id and picture with type 3, and marks bViewShow so the
				// spinner stays hidden on return.
				case 45059:
					bViewShow 				= true;
					TIDALItem item 			= (TIDALItem) msg.obj;
					
					TIDAL_Artists newFinal 	= new TIDAL_Artists();
		 			Bundle args 			= new Bundle();
		 			args.putString("strNaviTitle", item.getArtist_name());
		 			args.putString("strUUID", item.getArtist_id());
		 			args.putInt("nTidalType", 3);
		 			
		 			args.putString("strAlbumArt", item.getCover());
		 			newFinal.setArguments(args);
		 			((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);		
					break;
					
				// After the whole playlist is deleted: the removed notice, a refresh of the parent
				// list, then a request to MainActivity to go back, since this screen no longer has
				// a playlist.
				case NOTIFY_REFRESH_DELETE:
					if (getActivity() != null) {
						Toast.makeText(getActivity(), getString(R.string.vtuner_remove), Toast.LENGTH_SHORT).show();
						TIDAL_Menu_MyPlaylists.mMainHandler.sendEmptyMessage(TIDAL_Menu_MyPlaylists.NOTIFY_REFRESH);
						MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
					}
					break;
					
				// After one track is deleted on the server. Removing it through the adapter also
				// removes it from arrTidalList, since that is the adapter's backing list, so the
				// row numbers shift by one.
				case NOTIFY_REFRESH:
					if (getActivity() != null) {
						TIDALItem removeItem 	= (TIDALItem) msg.obj;
						
						if (adapter != null) {
							adapter.remove(removeItem);
							adapter.notifyDataSetChanged();
						}
						Toast.makeText(getActivity(), getString(R.string.vtuner_remove), Toast.LENGTH_SHORT).show();
						TIDAL_Menu_MyPlaylists.mMainHandler.sendEmptyMessage(TIDAL_Menu_MyPlaylists.NOTIFY_REFRESH);
					}
					
					break;
					
				// After a new playlist was created and filled: the added notice and a refresh of
				// the parent playlist list.
				case NOTIFY_REFRESH_CREATE_ADDED:
					if (getActivity() != null) {
						Toast.makeText(getActivity(), getString(R.string.vtuner_added), Toast.LENGTH_SHORT).show();
						TIDAL_Menu_MyPlaylists.mMainHandler.sendEmptyMessage(TIDAL_Menu_MyPlaylists.NOTIFY_REFRESH);
					}
					
					break;	
					
				// Loads the next page of 50 at the current nIndex, guarded by bUpdateBG like
				// loadAddTableData, so a second load never starts while one is in flight.
				case NOTIFYDATASETCHANGED_MORE:
					if (getActivity() != null) {
						if (!bUpdateBG) {
							bUpdateBG = true;
							loadRefreshTableData(50, nIndex);
						}
					}
					
					break;
				}
			};
		};
				
		return mViewGroup;
	}
	
	/**
	 * Enables dragging when the edit button is selected and disables it otherwise. clearChoices
	 * drops any checked rows first, so a selection from the other mode does not carry over.
	 */
	protected void toggleListViewEditable() {
		draglistview.clearChoices();
		draglistview.setDragEnabled(mBtnNaviRight1.isSelected());
        final DragSortController DSC = (DragSortController) draglistview.getFloatViewManager();
        draglistview.setFloatViewManager(DSC);
	}

	/**
	 * Handles a finished drag. The row is moved in the adapter at once, so the list reflects the
	 * drop before the server answers. Example: with rows [A, B, C], dropping from 0 to 2 removes A
	 * to give [B, C] and inserts it at 2 to give [B, C, A].
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(final int from, final int to) {
            if (adapter != null) {
            	// adapter.getItem returns null for an out-of-range index, in which case a null
            	// entry would be removed and inserted.
            	TIDALItem item = adapter.getItem(from);
            	adapter.remove(item);
            	adapter.insert(item, to);
            	
            	// Sends the same from and to indexes to the server. The callback may run off the
            	// UI thread, so the refresh is posted with runOnUiThread, and it is skipped once
            	// the fragment is detached.
            	TIDALSession.getPostPlaylistMoveItem(new TIDALCallBack.TIDALResponseBooleanCallback() {
					@Override
					public void onResponse(boolean res) {
						if (getActivity() == null) return;
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						});
					}
				}, strUUID, from, to, MainActivity.tidal_countryCode );
            }
        }
    };
    
    /**
     * Binds the favorite, play-all and info buttons of the playlist header and restores the
     * favorite state from bFavorite, so a rebuilt view shows a result that arrived while no view
     * existed.
     */
    private void initTidalMyPlaylists() {
		button_favorite 			= (Button) mViewGroup.findViewById(R.id.button_final_favorite);	
		button_playall 				= (Button) mViewGroup.findViewById(R.id.button_final_playall);
		button_info 				= (Button) mViewGroup.findViewById(R.id.button_final_info);
		
		if (bFavorite) {
			button_favorite.setSelected(true);
		} else {
			button_favorite.setSelected(false);
		}
		
		button_favorite.setOnClickListener(onFavoriteClickListener);
		button_info.setOnClickListener(onInfoMenuClickListener);
		button_playall.setOnClickListener(onPlayAllClickListner);
	}
    
    /**
     * Header info button: code 47872 with arg1 0, so the handler opens the playlist-level menu.
     * The button's tag travels in msg.obj and reaches getMenuInfo.
     */
    private View.OnClickListener onInfoMenuClickListener = new View.OnClickListener() {
		  @Override
		  public void onClick(View v) {
			  Message msg 				= new Message();
			  msg.what 					= 47872;
			  msg.arg1 					= 0;
			  msg.obj 					= v.getTag();
			  mMainHandler.sendMessage(msg);
		  }
	 };
	 
	 /**
	  * Routed through the handler so that setPlayAll always runs on the handler's thread after its
	  * attachment check.
	  */
	 private View.OnClickListener onPlayAllClickListner = new View.OnClickListener() {
		  @Override
		  public void onClick(View v) {
			  mMainHandler.sendEmptyMessage(43680);
		  }
	 };
	 
	 /**
	  * Sends 47875 with arg1 1 when the button is currently selected (a favorite) and 0 otherwise.
	  * If v were null, arg1 would keep its default of 0 and the request would add.
	  */
	 private View.OnClickListener onFavoriteClickListener = new View.OnClickListener() {
		  @Override
		  public void onClick(View v) {
			  Message msg 				= new Message();
			  msg.what 					= 47875;
			  if (v != null) {
				  if (v.isSelected()) {
					  msg.arg1 			= 1;
				  } else {
					  msg.arg1 			= 0;
				  }
			  }
			  mMainHandler.sendMessage(msg);
		  }
	 };
	 
	 /**
	  * Asks for the user's favorites of one kind and records whether uuid is among them. Type 0
	  * maps to "playlists", 1 to "albums", 3 to "artists" and anything else to "tracks". The
	  * result lands in bFavorite and, once the view exists, is also posted as 47874.
	  */
	 public void getFavoriteCheck(int type, final String uuid, String usersid, String seesionId, String country) {
		String path = null;
		if (type == 0) {
			path = "playlists";
		} else if(type == 3) {
			path = "artists"; 
		} else if(type == 1) {
			path = "albums";
		}else {
			path = "tracks";
		}
	
		TIDALSession.getPostTidalFavoriteCheck(new TIDALCallBack.TIDALResponseFavoriteCallback() {
			@Override
			public void onResponse(ArrayList<TIDALItem> res) {
				if (getActivity() != null) {
					// A non-null list without a match leaves bFavorite as it was, which is false
					// on first use. A null list always clears it.
					if (res != null) {					
						for (int i=0; i<res.size(); i++) {
							if (uuid.equals(res.get(i).getId())) {
								bFavorite 			= true;
								break;
							}
						}	
					} else {
						bFavorite 					= false;
					}	
					
					Message msg 					= new Message();
					msg.what 						= 47874;
					if (bFavorite) {
						msg.arg1 					= 1;
					} else {
						msg.arg1 					= 0;
					}
					// When the answer comes before onCreateView, mMainHandler is still null and
					// the message is dropped. initTidalMyPlaylists then applies bFavorite from the
					// field instead.
					if (mMainHandler != null) mMainHandler.sendMessage(msg);	
				}
			}
		}, type, usersid, path, seesionId, country);
	 }
	 
	 /**
	  * Shows the list of the user's playlists as a dialog. _arr starts with a new-playlist row and
	  * ends with a cancel row, both marked by their section. type and bPlaylist are passed on
	  * unchanged to the create path and the add request, and trackId is only meaningful when
	  * coming from the track menu.
	  */
	 private void getPlaylistAdd(final int type, final ArrayList<TIDALItem> _arr, final int trackId, final boolean bPlaylist) {	
		 AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		 final AlertDialog AD			= ADB.create();
	     LayoutInflater	mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 View customView = mLayoutInflater.inflate(R.layout.layout_dialog_tidal_addtoplaylist, null);
	     TextView textTitle = (TextView) customView.findViewById(R.id.dialog_list_title);
	     textTitle.setText(R.string.deezer_add_track_to_my_playlist);
	     ListView listView = (ListView) customView.findViewById(R.id.dialog_list_listview);
	     listView.setVisibility(View.VISIBLE);
	     
	     // The adapter reads the same _arr that the click handler indexes by position, so list
	     // positions and array indexes match.
	     TIDALPlaylistAdapter trackAdapter = new TIDALPlaylistAdapter(getActivity(), _arr);
	     listView.setAdapter(trackAdapter);

	     listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		     @Override
		     public void onItemClick(AdapterView<?> parent, View currentView, int position, long lposition) {
		    	 final TIDALItem itemCell = _arr.get(position);
				 
		    	 // Rows are told apart by section: the new and cancel markers are added by the
		    	 // code that builds the list, and ordinary playlists carry section 1.
		    	 switch (itemCell.getSection()) {
				 case TIDALSession.TIDAL_PLAYLISTS_LIST_NEW:
					 // open new playlist
					 setCreateNewPlaylist(AD, type, itemCell, trackId, bPlaylist);
					 break;
					 
				 case TIDALSession.TIDAL_PLAYLISTS_LIST_CANCEL:
					 AD.dismiss();
					 break;

				 default:
					 // Both branches make the same two calls. First the target playlist's eTag and
					 // item count are fetched, then the add request is sent with them, together
					 // with this playlist's id and the track id as text.
					 if (type == 0) {
						 // The add is only sent from inside the eTag callback, so it always
						 // carries the current eTag and the item count that the server just
						 // reported.
						 TIDALSession.getPostPlaylistEtag(new TIDALCallBack.TIDALResponseEtagCallback() {
							@Override
							public void onResponse(String eTag, int totalNumberOfItems) {
								DLog.d(TAG, ">> eTag : " + eTag);
								DLog.d(TAG, ">> totalNumberOfItems : " + totalNumberOfItems);
								
								TIDALSession.getPostPlaylistAdd(new TIDALCallBack.TIDALResponseBooleanCallback() {
									@Override
									public void onResponse(boolean res) {
										if (res) {
											Message msg0 		= new Message();
											msg0.what 			= NOTICE;
											msg0.arg1 			= 1;
											mMainHandler.sendMessage(msg0);
										}
										AD.dismiss();
									}
								}, bPlaylist, itemCell.getUuid(), strUUID, eTag, trackId +"", totalNumberOfItems, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
							}
						}, itemCell.getUuid(), MainActivity.tidal_countryCode);	
					}  else {
						
						 TIDALSession.getPostPlaylistEtag(new TIDALCallBack.TIDALResponseEtagCallback() {
								@Override
								public void onResponse(String eTag, int totalNumberOfItems) {
									DLog.d(TAG, ">> eTag : " + eTag);
									DLog.d(TAG, ">> totalNumberOfItems : " + totalNumberOfItems);
									
									TIDALSession.getPostPlaylistAdd(new TIDALCallBack.TIDALResponseBooleanCallback() {
										@Override
										public void onResponse(boolean res) {
											if (res) {
												Message msg0 		= new Message();
												msg0.what 			= NOTICE;
												msg0.arg1 			= 1;
												mMainHandler.sendMessage(msg0);
											}
											AD.dismiss();
										}
									}, bPlaylist, itemCell.getUuid(), strUUID, eTag, trackId + "", totalNumberOfItems, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
								}
							}, itemCell.getUuid(), MainActivity.tidal_countryCode);
					}
					 break;
				 }
	   		 }
		 });
		 
		 // AlertDialog builds its own content when it is shown, so the custom view is set after
		 // show() to replace it. Touches outside do not close the dialog, so it ends only through
		 // a row or the cancel entry.
		 AD.show();
		 AD.setContentView(customView);
		 AD.setCanceledOnTouchOutside(false);
	}
	 
	 /**
	  * Dismisses the playlist picker and asks for a name for a new playlist. The name can be
	  * confirmed by the keyboard action or the positive button, and both run the same logic. type
	  * 0 copies this playlist into the new one, 1 creates it from the album tracks fetched by
	  * strUUID, and any other type adds the single trackId.
	  */
	 private void setCreateNewPlaylist(final AlertDialog alert, final int type, final TIDALItem cellItem, final int trackId, final boolean bPlaylist) {
		 if (alert != null) {
			 alert.dismiss();
		 }
		 
		 AlertDialog.Builder ADB 					= new AlertDialog.Builder(getActivity());
		 final AlertDialog AD						= ADB.create();
	     LayoutInflater	mLayoutInflater 			= (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	     View customView							= mLayoutInflater.inflate(R.layout.layout_dialog_playlist, null);
	     final EditText input						= (EditText) customView.findViewById(R.id.dialog_playlist_edittext);
	     final Button positiveButton 				= (Button) customView.findViewById(R.id.dialog_playlist_btn_positive);
	     final Button negativeButton 				= (Button) customView.findViewById(R.id.dialog_playlist_btn_negative);
	     
	     positiveButton.setText(R.string.new_);
	     negativeButton.setText(R.string.cancel);
	     	
	     // Only editor action id 6 is handled. Returning false lets the editor go on with its
	     // default behaviour for that action.
	     input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == 6) {
					Editable E 			= input.getText();
					final String UserInputString = E.toString();
					
					// An empty name closes this dialog and shows a notice asking for a name
					// instead of sending any request.
					if (!UserInputString.equals("") && UserInputString != null) {	
						if (type == 0) {
							// The playlist is created first and items are added only after its
							// uuid comes back. If the uuid is null, nothing is added and the
							// dialog stays open.
							TIDALSession.getPostUserCreatePlaylist(new TIDALCallBack.TIDALResponseUUIDCallback() {
								@Override
								public void onResponse(String uuid) {
									if (uuid != null ) {
										
										TIDALSession.getPostPlaylistAdd(new TIDALCallBack.TIDALResponseBooleanCallback() {
											@Override
											public void onResponse(boolean res) {
												if (res) {
													Message msg0 					= new Message();
													msg0.what 						= NOTIFY_REFRESH_CREATE_ADDED;
													mMainHandler.sendMessage(msg0);
												}
												
												AD.dismiss();
											}
										}, bPlaylist, strUUID, uuid, null, 0, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
									}
								}
							}, MainActivity.tidal_userId, UserInputString, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
						} else if (type == 1) {
							// fetch the album's tracks
							TIDALSession.getPostAlbumTrack(new TIDALCallBack.TIDALResponseFavoriteCallback() {
								@Override
								public void onResponse(ArrayList<TIDALItem> res) {
									// When no album tracks are returned, the dialog is just
									// closed. Otherwise the new playlist is created with those
									// tracks in one request.
									if (res == null) {
										AD.dismiss();
									} else {
										TIDALSession.getPostUserCreatePlaylistAddAlbum(new TIDALCallBack.TIDALResponseBooleanCallback() {
											@Override
											public void onResponse(boolean res) {
												if (res) {
													Message msg0 				= new Message();
													msg0.what 					= NOTICE;
													msg0.arg1 					= 1;
													mMainHandler.sendMessage(msg0);
												}
												
												AD.dismiss();
											}
										}, MainActivity.tidal_userId, UserInputString, res, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
									}
								}
							}, strUUID, MainActivity.tidal_countryCode);
						} else {
							// The single track is added with bPlaylist false, whatever the caller
							// passed, and its id is sent as text.
							TIDALSession.getPostUserCreatePlaylist(new TIDALCallBack.TIDALResponseUUIDCallback() {
								@Override
								public void onResponse(String uuid) {
									if (uuid != null ) {
										
										TIDALSession.getPostPlaylistAdd(new TIDALCallBack.TIDALResponseBooleanCallback() {
											@Override
											public void onResponse(boolean res) {
												if (res) {
													Message msg0 					= new Message();
													msg0.what 						= NOTIFY_REFRESH_CREATE_ADDED;
													mMainHandler.sendMessage(msg0);
												}
												
												AD.dismiss();
											}
										}, false, strUUID, uuid, trackId + "", 0, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
									}
								}
							}, MainActivity.tidal_userId, UserInputString, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
						}
					} else {
						AD.dismiss();
						setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
					}
				}
				return false;
			} 
	     });
	     
	     // Same three-way create logic as the keyboard action above, so the two ways of confirming
	     // always give the same result.
	     positiveButton.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  Editable E 					= input.getText();
				  final String UserInputString	= E.toString();
					
				  if (!UserInputString.equals("") && UserInputString != null) {	
					  if (type == 0) {
						  TIDALSession.getPostUserCreatePlaylist(new TIDALCallBack.TIDALResponseUUIDCallback() {
								@Override
								public void onResponse(String uuid) {
									if (uuid != null) {										
										TIDALSession.getPostPlaylistAdd(new TIDALCallBack.TIDALResponseBooleanCallback() {
											@Override
											public void onResponse(boolean res) {
												if (res) {
													Message msg0 	= new Message();
													msg0.what 		= NOTIFY_REFRESH_CREATE_ADDED;
													mMainHandler.sendMessage(msg0);
												}
												
												AD.dismiss();
											}
										}, bPlaylist, strUUID, uuid, null, 0, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
									}
								}
						  }, MainActivity.tidal_userId, UserInputString, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
					  } else if (type == 1) {
						  // fetch the album's tracks
						  TIDALSession.getPostAlbumTrack(new TIDALCallBack.TIDALResponseFavoriteCallback() {
							@Override
							public void onResponse(ArrayList<TIDALItem> res) {
								if (res == null) {
									AD.dismiss();
								} else {
									TIDALSession.getPostUserCreatePlaylistAddAlbum(new TIDALCallBack.TIDALResponseBooleanCallback() {
										@Override
										public void onResponse(boolean res) {
											if (res) {
												Message msg0 = new Message();
												msg0.what = NOTICE;
												msg0.arg1 = 1;
												mMainHandler.sendMessage(msg0);
											}
											
											AD.dismiss();
										}
									}, MainActivity.tidal_userId, UserInputString, res, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
								}
							}
						  }, strUUID, MainActivity.tidal_countryCode);
					  } else {
						  TIDALSession.getPostUserCreatePlaylist(new TIDALCallBack.TIDALResponseUUIDCallback() {
								@Override
								public void onResponse(String uuid) {
									if (uuid != null) {										
										TIDALSession.getPostPlaylistAdd(new TIDALCallBack.TIDALResponseBooleanCallback() {
											@Override
											public void onResponse(boolean res) {
												if (res) {
													Message msg0 				= new Message();
													msg0.what 					= NOTIFY_REFRESH_CREATE_ADDED;
													mMainHandler.sendMessage(msg0);
												}
												
												AD.dismiss();
											}
										}, false, strUUID, uuid,  trackId + "", 0, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
									}
								}
						  }, MainActivity.tidal_userId, UserInputString, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
					  }
				  } else {
					  AD.dismiss();
					  setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
				  }
			  }
		 });
		 
		 negativeButton.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  AD.dismiss();
			  }
		 });
		 
		 // The flags are cleared after show() so that the EditText inside the custom view can take
		 // focus and bring up the keyboard. SOFT_INPUT_STATE_ALWAYS_VISIBLE then opens the
		 // keyboard with the dialog.
		 AD.show();
		 AD.setContentView(customView);
		 AD.setCanceledOnTouchOutside(false);
		 AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		 AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
	}
	 
	 /**
	  * Rename dialog for this playlist. A non-empty name is sent for strUUID, and on success 45072
	  * carries the new name to the handler, which updates the title and the parent list. An empty
	  * name closes the dialog and shows a notice.
	  */
	 private void setEditPlaylist(final AlertDialog alert, final TIDALItem cellItem) {
		 if (alert != null) {
			 alert.dismiss();
		 }
		 
		 AlertDialog.Builder ADB 					= new AlertDialog.Builder(getActivity());
		 final AlertDialog AD						= ADB.create();
	     LayoutInflater	mLayoutInflater 			= (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	     View customView							= mLayoutInflater.inflate(R.layout.layout_dialog_playlist, null);
	     TextView title								= (TextView) customView.findViewById(R.id.dialog_playlist_title);
	     final EditText input						= (EditText) customView.findViewById(R.id.dialog_playlist_edittext);
	     final Button positiveButton 				= (Button) customView.findViewById(R.id.dialog_playlist_btn_positive);
	     final Button negativeButton 				= (Button) customView.findViewById(R.id.dialog_playlist_btn_negative);
	     
	     // Unlike the create dialog, these labels are literal strings instead of string resources.
	     title.setText("Edit Playlist");
	     positiveButton.setText("Edit");
	     negativeButton.setText(R.string.cancel);
	     	
	     input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == 6) {
					Editable E 					= input.getText();
					final String UserInputString = E.toString();
					
					if (!UserInputString.equals("") && UserInputString != null) {	
						// The dialog closes when the server answers, whether or not the rename
						// succeeded. A failure therefore only shows as the title staying the same.
						TIDALSession.getPostUserEditPlaylist(new TIDALCallBack.TIDALResponseBooleanCallback() {
							@Override
							public void onResponse(boolean res) {
								if (res) {
									Message msg0 	= new Message();
									msg0.what 		= 45072;
									msg0.obj 		= UserInputString;
									mMainHandler.sendMessage(msg0);
								}
								AD.dismiss();
							}
						}, strUUID, UserInputString, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
						
					} else {
						AD.dismiss();
						setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
					}
				}
				return false;
			} 
	     });
	     
	     positiveButton.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  Editable E 					= input.getText();
				  final String UserInputString	= E.toString();
				  
				  if (!UserInputString.equals("") && UserInputString != null) {	
				  TIDALSession.getPostUserEditPlaylist(new TIDALCallBack.TIDALResponseBooleanCallback() {
					@Override
					public void onResponse(boolean res) {
						if (res) {
							Message msg0 	= new Message();
							msg0.what 		= 45072;
							msg0.obj 		= UserInputString;
							mMainHandler.sendMessage(msg0);
						}
						AD.dismiss();
					}
				}, strUUID, UserInputString, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
				
				  } else {
					  AD.dismiss();
					  setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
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
		 AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		 AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
	}
	 
	/**
	 * Shows a one-button message dialog from string resources. It is wrapped in runOnUiThread
	 * because it is also called from network callbacks. It needs an attached activity, since
	 * getActivity() is called without a null check.
	 */
	public void setTitleMessageDialog(final int title, final int message) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				 AlertDialog.Builder ADB 		= new AlertDialog.Builder(getActivity());
				 final AlertDialog AD			= ADB.create();
			     LayoutInflater	mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			     View customView 				= mLayoutInflater.inflate(R.layout.layout_dialog_common_deezerlist, null);
			     TextView titleTextView 		= (TextView) customView.findViewById(R.id.dialog_list_title);
			     TextView messageTextView 		= (TextView) customView.findViewById(R.id.dialog_list_message);
			     messageTextView.setVisibility(View.VISIBLE);
			     messageTextView.setGravity(Gravity.CENTER);
			     Button cancelBtn 				= (Button) customView.findViewById(R.id.dialog_list_btn_cancel);
			     cancelBtn.setText(R.string.ok);
				 titleTextView.setText(title);
				 messageTextView.setText(message);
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
	
	/**
	 * Playlist-level menu with Description, Edit, Delete and Add to Playlist entries. Each row
	 * carries a menu id that the click handler switches on, and the menu dialog is dismissed after
	 * any choice, including ones that open another dialog.
	 */
	public void getMenuInfo(final TIDALItem item) {
		if (getActivity() != null) {
			AlertDialog.Builder ADB 		= new AlertDialog.Builder(getActivity());
			final AlertDialog AD			= ADB.create();
		    LayoutInflater	mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customView 				= mLayoutInflater.inflate(R.layout.alert_tidal_right_list, null);
			ListView lvRight 				= (ListView)customView.findViewById(R.id.lv_tidal_right);
			final ArrayList<RightSideViewController> arrItem = new ArrayList<RightSideViewController>();
					
			RightSideViewController item3 	= new RightSideViewController(45063, R.drawable.selected_tidal_list_trackinfo, "Description");
			arrItem.add(item3);
			
	    	RightSideViewController itemEdit= new RightSideViewController(45072, R.drawable.list_ic_tidal_edit, "Edit");
	    	arrItem.add(itemEdit);
	    	
			RightSideViewController itemDelte= new RightSideViewController(45064, R.drawable.list_ic_tidal_delete, "Delete");
			arrItem.add(itemDelte);
			
			RightSideViewController item1 	= new RightSideViewController(45056, R.drawable.selected_tidal_list_add_to_playlist, "Add to Playlist");
			arrItem.add(item1);
						
			RightSideViewControllerAdatper trackAdapter = new RightSideViewControllerAdatper(getActivity(), arrItem);
			lvRight.setAdapter(trackAdapter);
			
			// Dialogs opened from here, the edit and delete confirmations, are separate
			// AlertDialogs, so dismissing the menu afterwards does not close them.
			lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					RightSideViewController cell = arrItem.get(position);
					switch (cell.getMenuID()) {
					// Pushes the description screen for this playlist (type 0) and sets bViewShow
					// so the spinner stays hidden when coming back.
					case 45063:
						bViewShow 				= true;
						TIDAL_Description description = new TIDAL_Description();
						Bundle argsinfo 		= new Bundle();
						argsinfo.putString("strNaviTitle", strNaviTitle);
						argsinfo.putString("strUUID", strUUID);
						argsinfo.putInt("nTidalType", 0);
						description.setArguments(argsinfo);
						((BaseContainerFragment) getParentFragment()).replaceFragment(description, true);

						break;	
						
					case 45056:
						// Fetches up to 999 of the user's playlists from offset 0 and wraps them
						// with the new and cancel rows. The list is posted with arg2 0, so
						// getPlaylistAdd runs in playlist mode with bPlaylist true and trackId 0.
						TIDALSession.getPostMenuMyPlaylists(new TIDALCallBack.TIDALResponseCallback() {
							@Override
							public void onResponse(String res) {
								if (getActivity() != null) {
									if (res != null) {
										ArrayList<TIDALItem> arrPlaylistAdd = new ArrayList<TIDALItem>();
										TIDALItem item0 				= new TIDALItem();
										item0.setSection(TIDALSession.TIDAL_PLAYLISTS_LIST_NEW);
										item0.setTitle(getString(R.string.queue_new_playlist));
										arrPlaylistAdd.add(item0);
																		
										try {
											// A missing field in any playlist entry throws
											// JSONException, and then no picker is shown at all.
											JSONArray jsonArray = new JSONObject(res).getJSONArray("items");
											
											for (int i = 0; i < jsonArray.length(); i++) {
												JSONObject jsonChiled 	= jsonArray.getJSONObject(i);
												TIDALItem itemPlayist 	= new TIDALItem();
												itemPlayist.setSection(1);
												itemPlayist.setUuid(jsonChiled.getString("uuid"));
												itemPlayist.setTitle(jsonChiled.getString("title"));
												itemPlayist.setImage(jsonChiled.getString("image"));
												arrPlaylistAdd.add(itemPlayist);
											}
											
											TIDALItem cancel = new TIDALItem();
											cancel.setSection(TIDALSession.TIDAL_PLAYLISTS_LIST_CANCEL);
											cancel.setTitle(getString(R.string.cancel));
											arrPlaylistAdd.add(cancel);	
											
											Message msg	 = new Message();
											msg.what 	 = TIDALSession.TIDAL_PLAYLISTS_LIST_ADD;
											msg.arg2 	 = 0;
											msg.obj 	 = arrPlaylistAdd;
											mMainHandler.sendMessage(msg);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							}
						}, MainActivity.tidal_userId, "playlists", 999, 0, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
						
					
						break;	
						
					// The same id is also a handler code, but this switch only reads the menu id,
					// so it just opens the rename dialog.
					case 45072:
						setEditPlaylist(AD, item);
						
						break;	
						
					// Asks for confirmation before deleting the whole playlist. If the delete
					// succeeds, NOTIFY_REFRESH_DELETE shows the notice, refreshes the parent list
					// and navigates back.
					case 45064:
						// confirm and delete the playlist
						AlertDialog.Builder customAlertBuildUpdate = new AlertDialog.Builder(getActivity());
						final AlertDialog customAlertUpdate	= customAlertBuildUpdate.create();
					    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					    View customView2 = inflater.inflate(R.layout.alert_setup_customnotice, null);
					    
					    TextView txt_notice = (TextView) customView2.findViewById(R.id.txt_alert_notice);
					    TextView txt_message = (TextView) customView2.findViewById(R.id.txt_alert_message);
					    Button btn_positive = (Button) customView2.findViewById(R.id.btn_alert_positive);	
					    Button btn_nagative = (Button) customView2.findViewById(R.id.btn_alert_nagative);	
					    
					    txt_notice.setText(getString(R.string.are_you_sure_to_remove_playlist));
					    txt_notice.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
						txt_message.setVisibility(View.GONE);
					    // The layout's positive button is labelled "no" and only closes the
					    // dialog. The negative button is labelled "yes" and carries out the
					    // delete.
					    btn_positive.setText(getString(R.string.no));
						txt_message.setTypeface(MainActivity.SYSTEM_FONT);
					    btn_positive.setTypeface(MainActivity.SYSTEM_FONT);
					    
					    btn_nagative.setText(getString(R.string.yes));
					    btn_nagative.setTypeface(MainActivity.SYSTEM_FONT);
					    btn_nagative.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// The confirmation closes as soon as the server answers. Only a
								// true result triggers the refresh and back navigation.
								TIDALSession.getPostUserCreatePlaylistDelete(new TIDALCallBack.TIDALResponseBooleanCallback() {
									@Override
									public void onResponse(boolean res) {
										customAlertUpdate.dismiss();
										if (res) {
											Message msg 						= new Message();
											msg.what 							= NOTIFY_REFRESH_DELETE;
											mMainHandler.sendMessage(msg);
										}
									}
								}, strUUID, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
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
						
					    break;
				
					default:
						break;
					}
					
					// The menu closes after every choice, including the asynchronous ones, whose
					// results arrive later through mMainHandler.
					AD.dismiss();
				}
			});
			
			AD.show();
			AD.setContentView(customView);
		}
	}
	
	/**
	 * Per-track menu: Delete, Favorite, Add to Playlist, Track Radio, Track Info, Go to Artist and
	 * Go to Album. bFavorite is the result of getPostFavoriteCheck and picks the icon for the
	 * favorite entry and whether choosing it deletes or adds. This parameter shadows the
	 * playlist-level field of the same name.
	 */
	public void getTrackInfo(final TIDALItem item, final boolean bFavorite) {
		if (getActivity() != null) {
			AlertDialog.Builder ADB 		= new AlertDialog.Builder(getActivity());
			final AlertDialog AD			= ADB.create();
		    LayoutInflater	mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    View customView 				= mLayoutInflater.inflate(R.layout.alert_tidal_right_list, null);
			ListView lvRight 				= (ListView)customView.findViewById(R.id.lv_tidal_right);
			final ArrayList<RightSideViewController> arrItem = new ArrayList<RightSideViewController>();
					
			RightSideViewController itemdelete = new RightSideViewController(45064, R.drawable.list_ic_tidal_delete, "Delete");
			arrItem.add(itemdelete);
			
			RightSideViewController item0 = new RightSideViewController();
	    	// Both variants use the same id, and only the icon differs. The click handler decides
	    	// between delete and add from the captured bFavorite.
	    	if (bFavorite) {
				item0 = new RightSideViewController(720905, R.drawable.list_ic_tidal_favorite_on, "Favorite");
			} else {
				item0 = new RightSideViewController(720905, R.drawable.list_ic_tidal_favorite_off, "Favorite");
			}
	    	arrItem.add(item0);
			
			RightSideViewController item1 	= new RightSideViewController(45056, R.drawable.selected_tidal_list_add_to_playlist, "Add to Playlist");
			arrItem.add(item1);
			
			RightSideViewController item2 	= new RightSideViewController(45057, R.drawable.selected_tidal_list_radio, "Track Radio");
			arrItem.add(item2);
			
			RightSideViewController item3 	= new RightSideViewController(45058, R.drawable.selected_tidal_list_trackinfo, "Track Info");
			arrItem.add(item3);

			RightSideViewController item4 	= new RightSideViewController(45059, R.drawable.selected_tidal_list_go_to_artist, "Go to Artist");
			arrItem.add(item4);
								
			RightSideViewController item5 	= new RightSideViewController(45060, R.drawable.selected_tidal_list_go_to_album, "Go to Album");
			arrItem.add(item5);
			
			RightSideViewControllerAdatper trackAdapter = new RightSideViewControllerAdatper(getActivity(), arrItem);
			lvRight.setAdapter(trackAdapter);
			
			lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					RightSideViewController cell = arrItem.get(position);
					switch (cell.getMenuID()) {
					case 720905:
						// add or delete favorite
						if (bFavorite) {
							// Type 2 with the track id targets the track favorites, not the
							// playlist. Only a success posts NOTICE, with arg1 0 for removed and 1
							// for added.
							TIDALSession.getPostFavoriteDelete(new TIDALCallBack.TIDALResponseBooleanCallback() {
								@Override
								public void onResponse(boolean res) {
									if (res) {
										Message msg=new Message();
										msg.what 	=NOTICE;
										msg.arg1 	=0;
										mMainHandler.sendMessage(msg);
									}
								}
							}, 2, MainActivity.tidal_userId, item.getId(), MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);

						} else {
							TIDALSession.getPostFavoriteAdd(new TIDALCallBack.TIDALResponseBooleanCallback() {
								@Override
								public void onResponse(boolean res) {
									if (res) {
										Message msg=new Message();
										msg.what 	=NOTICE;
										msg.arg1 	=1;
										mMainHandler.sendMessage(msg);
									}
								}
							}, 2, MainActivity.tidal_userId, item.getId(), MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
						}
						break;
						
					case 45064:
						// The server is told which item to remove by its index in arrTidalList. On
						// success NOTIFY_REFRESH removes the same object from the adapter.
						TIDALSession.getPostPlaylistDeleteItem(new TIDALCallBack.TIDALResponseBooleanCallback() {
							@Override
							public void onResponse(boolean res) {
								if (res) {
									Message msg 						= new Message();
									msg.what 							= NOTIFY_REFRESH;
									msg.obj 							= item;
									mMainHandler.sendMessage(msg);
								}
							}
						}, strUUID, arrTidalList.indexOf(item), MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
						
						break;	
						
					// Same playlist fetch and list building as the playlist menu, but posted with
					// arg2 2 and the track id in arg1, so getPlaylistAdd adds only this track.
					case 45056:
						TIDALSession.getPostMenuMyPlaylists(new TIDALCallBack.TIDALResponseCallback() {
							@Override
							public void onResponse(String res) {
								if (getActivity() != null) {
									if (res != null) {
										ArrayList<TIDALItem> arrPlaylistAdd = new ArrayList<TIDALItem>();
										TIDALItem item0 				= new TIDALItem();
										item0.setSection(TIDALSession.TIDAL_PLAYLISTS_LIST_NEW);
										item0.setTitle(getString(R.string.queue_new_playlist));
										arrPlaylistAdd.add(item0);
									
										try {
											JSONArray jsonArray = new JSONObject(res).getJSONArray("items");
											
											for (int i = 0; i < jsonArray.length(); i++) {
												JSONObject jsonChiled 	= jsonArray.getJSONObject(i);
												TIDALItem itemPlayist 	= new TIDALItem();
												itemPlayist.setSection(1);
												itemPlayist.setUuid(jsonChiled.getString("uuid"));
												itemPlayist.setTitle(jsonChiled.getString("title"));
												itemPlayist.setImage(jsonChiled.getString("image"));
												arrPlaylistAdd.add(itemPlayist);
											}
											
											TIDALItem cancel = new TIDALItem();
											cancel.setSection(TIDALSession.TIDAL_PLAYLISTS_LIST_CANCEL);
											cancel.setTitle(getString(R.string.cancel));
											arrPlaylistAdd.add(cancel);
										
											Message msg = new Message();
											msg.what 	= TIDALSession.TIDAL_PLAYLISTS_LIST_ADD;
											// The track id must parse as an int. A non-numeric id
											// throws NumberFormatException, which the
											// JSONException handler does not catch.
											msg.arg1 	= Integer.parseInt(item.getId());
											msg.arg2 	= 2;
											msg.obj 	= arrPlaylistAdd;
											mMainHandler.sendMessage(msg);
										} catch (JSONException e) {
											e.printStackTrace();
										}				
									}
								}
							}
						}, MainActivity.tidal_userId, "playlists", 999, 0, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);

						break;	
						
					// Pushes the album screen with type 1 and a 640x640 cover built the same way
					// as the row art. When there is no cover id, strAlbumArt is simply not set.
					case 45060:
						// go to album
						bViewShow 				= true;
						TIDAL_FinalView newFinal = new TIDAL_FinalView();
			 			Bundle args 			= new Bundle();
			 			args.putString("strNaviTitle", item.getAlbum_title());
			 			args.putString("strUUID", item.getAlbum_id());
			 			args.putInt("nTidalType", 1);
			 			String _imageUrl 		= item.getAlbum_cover();
			 			if (_imageUrl != null && _imageUrl.length() != 0) {
			 				String imageUrl = _imageUrl.replace("-", "/");
							imageUrl= "http://resources.wimpmusic.com/images/" + imageUrl + "/640x640.jpg";
							args.putString("strAlbumArt", imageUrl);
						}
			 			
			 			newFinal.setArguments(args);
			 			((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);
						break;	
						
					case 45059:
						// Looks up the artist (type 3) to get its picture, then posts 45059 so the
						// handler opens the artist screen with a 640x428 image. A null or empty
						// picture leaves the cover null.
						TIDALSession.getPostDescription(new TIDALCallBack.TIDALResponseCallback() {
							@Override
							public void onResponse(String res) {
								if (getActivity() != null) {
									if (res != null) {
										try {
											JSONObject	jsonTrack 			= new JSONObject(res);
											TIDALItem cellItem 				= new TIDALItem();
											
											cellItem.setArtist_name(item.getArtist_name());
											cellItem.setArtist_id(item.getArtist_id());
											if (!jsonTrack.isNull("picture")) {
												
												String _imageUrl = jsonTrack.getString("picture");
												if (_imageUrl != null && _imageUrl.length() != 0) {
													String imageUrl = _imageUrl.replace("-", "/");
													imageUrl= "http://resources.wimpmusic.com/images/" + imageUrl + "/640x428.jpg";
													cellItem.setCover(imageUrl);
												} else {
													cellItem.setCover(null);
												}
											}  else {
												cellItem.setCover(null);
											}
											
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
						}, 3, item.getArtist_id(), MainActivity.tidal_countryCode);
						
						break;	
						
					case 45057:
						// Requests up to 100 radio tracks seeded by this track and maps each one
						// to a ContentItem with the same fields as a playlist row. Any malformed
						// entry throws JSONException, which abandons the whole batch.
						TIDALSession.getPostTracksRadio(new TIDALCallBack.TIDALResponseCallback() {
							@Override
							public void onResponse(String res) {
								if (getActivity() != null) {
									if (res != null) {
										try {
											JSONArray jsonArray = new JSONObject(res).getJSONArray("items");			
											ArrayList<ContentItem> arrContents 	= new ArrayList<ContentItem>();
											for (int i = 0; i < jsonArray.length(); i++) {
												JSONObject jsonChiled 		= jsonArray.getJSONObject(i);
												ContentItem itemTrack 		= new ContentItem();
												itemTrack.setLocalMode(6);
												itemTrack.setItemClass(8);
												// getJSONObject("album") and getJSONObject("artist")
												// throw if the key is missing. Only their inner
												// fields are treated as optional.
												if (!jsonChiled.getJSONObject("album").isNull("title")) {
													itemTrack.setAlbum(jsonChiled.getJSONObject("album").getString("title"));
												}
												
												if (!jsonChiled.getJSONObject("artist").isNull("name")) {
													itemTrack.setArtist(jsonChiled.getJSONObject("artist").getString("name"));
												}
												
												itemTrack.setTitle(jsonChiled.getString("title"));
												
												if (!jsonChiled.getJSONObject("album").isNull("cover")) {
													String _imageUrl 		= jsonChiled.getJSONObject("album").getString("cover");
													if (_imageUrl != null && _imageUrl.length() != 0) {
														String imageUrl 	= _imageUrl.replace("-", "/");
														imageUrl			= "http://resources.wimpmusic.com/images/" + imageUrl + "/320x320.jpg";
														itemTrack.setAlbumArt(imageUrl);
														itemTrack.setAlbumArtUri(imageUrl);
													}
												}
												if (!jsonChiled.isNull("duration")) {
													itemTrack.setDuration(TIDALSession.getDuration(jsonChiled.getString("duration")));
												}
												itemTrack.setId(jsonChiled.getString("id"));
												
												arrContents.add(itemTrack);
											}
											
											// no radio tracks returned
											if (arrContents.isEmpty()) {
												return;
											}
											
											// Same handoff as the other play paths: the queue is
											// replaced with the radio tracks and the first one
											// starts.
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
						}, item.getId(), 100, MainActivity.tidal_countryCode);
						
						break;	
						
					// Pushes the description screen for this track, type 2 keyed by the track id.
					case 45058:
						bViewShow 					= true;
						TIDAL_Description trackinfo = new TIDAL_Description();
						Bundle args1 = new Bundle();
						args1.putString("strNaviTitle", item.getTitle());
						args1.putString("strUUID", item.getId());
						args1.putInt("nTidalType", 2);
						trackinfo.setArguments(args1);
						((BaseContainerFragment) getParentFragment()).replaceFragment(trackinfo, true);
						break;				
					}
					
					// Dismisses the menu after every choice, as in getMenuInfo.
					AD.dismiss();
				}
			});
			
			AD.show();
			AD.setContentView(customView);
		}
	}
	
	/**
	 * Checks whether one track is among the user's favorites of the given path. Only type 2 posts
	 * a result (47873, with the item in msg.obj), which opens the track menu. Any other type runs
	 * the check but shows nothing.
	 */
	public void getPostFavoriteCheck(final TIDALItem item, final int type, String usersid, String path, String seesionId, String country) {
		TIDALSession.getPostTidalFavoriteCheck(new TIDALCallBack.TIDALResponseFavoriteCallback() {
			@Override
			public void onResponse(ArrayList<TIDALItem> res) {
				if (getActivity() != null) {
					// Local flag, kept apart from the playlist-level field. A null response counts
					// as not a favorite.
					boolean bFavorite =false;
					if (res != null) {					
						for (int i=0; i<res.size(); i++) {
							if (item.getId().equals(res.get(i).getId())) {
								bFavorite 			= true;
								break;
							}
						}	
					} else {
						bFavorite 					= false;
					}	

					if (type == 2) {
						Message msg 				= new Message();
						msg.what 					= 47873;
						if (bFavorite) {
							msg.arg1 				= 1;
						} else {
							msg.arg1 				= 0;
						}
						msg.obj 					= item;
						mMainHandler.sendMessage(msg);	
					}
				}
			}
		}, type, usersid, path, seesionId, country);
	}
	
	/**
	 * Queues every stream-ready track of arrTidalList in list order and starts the first one.
	 * Tracks that are not ready are skipped. For example, with 5 rows where rows 1 and 3 are not
	 * ready, 3 items are queued and row 0 plays. An empty or unplayable list does nothing.
	 */
	public void setPlayAll() {
		if (getActivity() != null) {
			if (arrTidalList != null && arrTidalList.size() != 0) {
				ArrayList<ContentItem> arrContents 	= new ArrayList<ContentItem>();
				for (int i=0; i<arrTidalList.size(); i++) {
					// A row counts as playable only when its streamReady value says so. The same
					// check greys out rows in the adapter and gates single-track play.
					if (arrTidalList.get(i).getStreamReady()) {
						TIDALItem cellItem 			= arrTidalList.get(i);	
						ContentItem itemTrack 		= new ContentItem();
						itemTrack.setLocalMode(6);
						itemTrack.setItemClass(8);
						itemTrack.setAlbum(cellItem.getAlbum_title());
						itemTrack.setArtist(cellItem.getArtist_name());
						itemTrack.setTitle(cellItem.getTitle());
						String _imageUrl 			= cellItem.getAlbum_cover();
						if (_imageUrl != null && _imageUrl.length() != 0) {
							String imageUrl 		= _imageUrl.replace("-", "/");
							imageUrl				= "http://resources.wimpmusic.com/images/" + imageUrl + "/320x320.jpg";
							itemTrack.setAlbumArt(imageUrl);
							itemTrack.setAlbumArtUri(imageUrl);	
						}
						if (cellItem.getDuration() != null) {
							itemTrack.setDuration(TIDALSession.getDuration(cellItem.getDuration()));	
						}
						itemTrack.setId(cellItem.getId());
						arrContents.add(itemTrack);
					} 
				}
				
				// nothing playable in this playlist
				if (arrContents.isEmpty()) {
					return;
				}
								
				// Sets the index to 0 before handing over the items, so playback starts at the
				// first queued track.
				MainActivity.mQueueManager.playIndex = 0;
				MainActivity.mQueueManager.setQueueDataAdd(arrContents);
				MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
				
				Message msg0 = new Message();
				msg0.what = MainActivity.STARTPLAY;
				msg0.obj = arrContents.get(0);
				MainActivity.mMainHandler.sendMessage(msg0);
			}	
		}	
	}
	
	/**
	 * Paging state shared by getBrowsing and loadRefreshTableData. nIndex is the offset of the
	 * next page to request, and totalNumberOfItems is the server's count from the first response.
	 */
	int nIndex = 0, totalNumberOfItems = 0;
	boolean lastItemVisibleFlag = false;
	
	/**
	 * Loads the first page. It moves nIndex forward by limit immediately, creates a new
	 * arrTidalList, and parses each returned "item" into a TIDALItem with section 2. Once parsed,
	 * it hides the spinner and releases bUpdateBG, also when parsing fails.
	 */
	public void getBrowsing(int type, String uuid, int limit, int offset) {
		// nIndex moves forward before the request is answered. For example, limit 100 from offset
		// 0 leaves nIndex at 100, whether or not 100 items come back.
		nIndex = nIndex + limit;
		
		// Must run before onCreateView builds the adapter, because the adapter is bound to
		// whichever list this field holds at that moment.
		arrTidalList			= new ArrayList<TIDALItem>();
		TIDALSession.getPostBrowsing(new TIDALCallBack.TIDALResponseCallback() {
			@Override
			public void onResponse(String res) {
				if (getActivity() != null) {
					if (res != null) {
						try {
							JSONObject jsonTrack 	= new JSONObject(res);
							
							// The total arrives as a value parsed from its string form. When it is
							// missing it stays 0, and then loadRefreshTableData never requests
							// another page.
							if (!jsonTrack.isNull("totalNumberOfItems")) {
								totalNumberOfItems = Integer.parseInt(jsonTrack.getString("totalNumberOfItems"));
							}
							
							JSONArray jsonArray = jsonTrack.getJSONArray("items"); 
							for (int i=0; i<jsonArray.length(); i++) {
								// Each entry wraps the track under "item". The "artist" object
								// must be present, since its getJSONObject call throws when it is
								// missing, while "album" is optional.
								JSONObject jsonDetail 					= jsonArray.getJSONObject(i).getJSONObject("item");
								TIDALItem itemArtist 					= new TIDALItem();
								itemArtist.setSection(2);
								if (!jsonDetail.isNull("id")) {
									itemArtist.setId(jsonDetail.getString("id"));	
								}
								
								if (!jsonDetail.isNull("title")) {
									itemArtist.setTitle(jsonDetail.getString("title"));
								}
								
								if (!jsonDetail.isNull("duration")) {
									itemArtist.setDuration(jsonDetail.getString("duration"));
								}
								
								if (!jsonDetail.isNull("streamReady")) {
									itemArtist.setStreamReady(jsonDetail.getString("streamReady"));
								}
								
								if (!jsonDetail.isNull("streamStartDate")) {
									itemArtist.setStreamStartDate(jsonDetail.getString("streamStartDate"));
								}
								
								if (!jsonDetail.isNull("allowStreaming")) {
									itemArtist.setAllowStreaming(jsonDetail.getString("allowStreaming"));
								}
								
								if (!jsonDetail.isNull("premiumStreamingOnly")) {
									itemArtist.setPremiumStreamingOnly(jsonDetail.getString("premiumStreamingOnly"));
								}
								
								if (!jsonDetail.isNull("version")) {
									itemArtist.setVersion(jsonDetail.getString("version"));
								}
								
								if (!jsonDetail.isNull("url")) {
									itemArtist.setUrl(jsonDetail.getString("url"));
								}
								
								if (!jsonDetail.isNull("explicit")) {
									itemArtist.setExplicit(jsonDetail.getString("explicit"));
								}
								
								if (!jsonDetail.isNull("popularity")) {
									itemArtist.setPopularity(jsonDetail.getString("popularity"));
								}
								
								if (!jsonDetail.getJSONObject("artist").isNull("id")) {
									itemArtist.setArtist_id(jsonDetail.getJSONObject("artist").getString("id"));
								}
								if (!jsonDetail.getJSONObject("artist").isNull("name")) {
									itemArtist.setArtist_name(jsonDetail.getJSONObject("artist").getString("name"));
								}
								if (!jsonDetail.getJSONObject("artist").isNull("type")) {
									itemArtist.setArtist_type(jsonDetail.getJSONObject("artist").getString("type"));
								}
								if (!jsonDetail.isNull("album")) {
									if (!jsonDetail.getJSONObject("album").isNull("id")) {
										itemArtist.setAlbum_id(jsonDetail.getJSONObject("album").getString("id"));
									}
									
									if (!jsonDetail.getJSONObject("album").isNull("title")) {
										itemArtist.setAlbum_title(jsonDetail.getJSONObject("album").getString("title"));
									}
									
									if (!jsonDetail.getJSONObject("album").isNull("cover")) {
										itemArtist.setAlbum_cover(jsonDetail.getJSONObject("album").getString("cover"));
									}
								}
								
								// Only entries without a non-null "quality" field are kept.
								// Entries that have one are parsed but dropped, so the list can
								// hold fewer rows than the page returned.
								if (jsonDetail.isNull("quality")) {
									arrTidalList.add(itemArtist);	
								}
							}
							
							// On the first load the callback may run before onCreateView, when
							// there is no handler yet. The adapter is then built over the already
							// filled list.
							if (mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);	
							
							// The spinner is hidden and bUpdateBG cleared in both the success and
							// the JSON error path, so one bad page does not block later loads.
							bProgressDisable 		= true;
							getProgress();
							bUpdateBG				= false;
						} catch (JSONException e) {
							e.printStackTrace();
							
							bProgressDisable 		= true;
							getProgress();
							bUpdateBG				= false;
						}
					}
				}
			}
		}, type, uuid, "items", limit, offset, MainActivity.tidal_countryCode);
	}
	
	/**
	 * Guards against overlapping page loads. It is set before a load starts and cleared when a
	 * response is handled. When loadRefreshTableData finds nothing left to fetch, the flag stays
	 * set and later calls return at once.
	 */
	boolean bUpdateBG = false;
	
	/**
	 * Called when the adapter binds the last row. Setting bUpdateBG first means rebinding the last
	 * row while a page is in flight does not start another request.
	 */
	public void loadAddTableData() {
		if (!bUpdateBG) {
			bUpdateBG = true;
			reloadData();
		}
	}
	
	/**
	 * Requests the next 50 items at the current nIndex. The offset is read before
	 * loadRefreshTableData moves nIndex forward.
	 */
	public void reloadData() {
		loadRefreshTableData(50, nIndex);
	}
	
	/**
	 * Fetches one more page while fewer items have been requested than the server reported. It
	 * returns true when a request was sent. Example with a total of 180: the first load leaves
	 * nIndex at 100, then pages go out at offset 100 (nIndex 150) and 150 (nIndex 200), and then
	 * 180 > 200 fails and it returns false.
	 */
	public boolean loadRefreshTableData(int limit, int offset) {
		boolean isRefresh = false;
		if (totalNumberOfItems > nIndex) {
			// Moving forward before the request keeps the offset of the next call past this page
			// even before this one answers.
			nIndex = nIndex + limit;
			
			TIDALSession.getPostBrowsing(new TIDALCallBack.TIDALResponseCallback() {
				@Override
				public void onResponse(String res) {
					// A null response clears the guard here, whether or not the fragment is still
					// attached, so a failed page can be retried when the last row binds again.
					if (res == null)
						bUpdateBG = false;
					if (getActivity() != null) {
						if (res != null) {
							try {								
								JSONArray jsonArray = new JSONObject(res).getJSONArray("items"); 
								
								DLog.e(TAG, "### size : " + jsonArray.length());
								// Rows of this page are collected here and added to the adapter's list on the UI thread.
								final ArrayList<TIDALItem> arrPage = new ArrayList<TIDALItem>();
								
								for (int i=0; i<jsonArray.length(); i++) {
									JSONObject jsonDetail = jsonArray.getJSONObject(i).getJSONObject("item");
									TIDALItem itemArtist = new TIDALItem();
									itemArtist.setSection(2);
									if (!jsonDetail.isNull("id")) {
										itemArtist.setId(jsonDetail.getString("id"));	
									}
									
									if (!jsonDetail.isNull("title")) {
										itemArtist.setTitle(jsonDetail.getString("title"));
									}
									
									if (!jsonDetail.isNull("duration")) {
										itemArtist.setDuration(jsonDetail.getString("duration"));
									}
									
									if (!jsonDetail.isNull("streamReady")) {
										itemArtist.setStreamReady(jsonDetail.getString("streamReady"));
									}
									
									if (!jsonDetail.isNull("streamStartDate")) {
										itemArtist.setStreamStartDate(jsonDetail.getString("streamStartDate"));
									}
									
									if (!jsonDetail.isNull("allowStreaming")) {
										itemArtist.setAllowStreaming(jsonDetail.getString("allowStreaming"));
									}
									
									if (!jsonDetail.isNull("premiumStreamingOnly")) {
										itemArtist.setPremiumStreamingOnly(jsonDetail.getString("premiumStreamingOnly"));
									}
									
									if (!jsonDetail.isNull("version")) {
										itemArtist.setVersion(jsonDetail.getString("version"));
									}
									
									if (!jsonDetail.isNull("url")) {
										itemArtist.setUrl(jsonDetail.getString("url"));
									}
									
									if (!jsonDetail.isNull("explicit")) {
										itemArtist.setExplicit(jsonDetail.getString("explicit"));
									}
									
									if (!jsonDetail.isNull("popularity")) {
										itemArtist.setPopularity(jsonDetail.getString("popularity"));
									}
									
									if (!jsonDetail.getJSONObject("artist").isNull("id")) {
										itemArtist.setArtist_id(jsonDetail.getJSONObject("artist").getString("id"));
									}
									if (!jsonDetail.getJSONObject("artist").isNull("name")) {
										itemArtist.setArtist_name(jsonDetail.getJSONObject("artist").getString("name"));
									}
									if (!jsonDetail.getJSONObject("artist").isNull("type")) {
										itemArtist.setArtist_type(jsonDetail.getJSONObject("artist").getString("type"));
									}
									if (!jsonDetail.isNull("album")) {
										if (!jsonDetail.getJSONObject("album").isNull("id")) {
											itemArtist.setAlbum_id(jsonDetail.getJSONObject("album").getString("id"));
										}
										
										if (!jsonDetail.getJSONObject("album").isNull("title")) {
											itemArtist.setAlbum_title(jsonDetail.getJSONObject("album").getString("title"));
										}
										
										if (!jsonDetail.getJSONObject("album").isNull("cover")) {
											itemArtist.setAlbum_cover(jsonDetail.getJSONObject("album").getString("cover"));
										}
									}
									
									if (jsonDetail.isNull("quality")) {
										arrPage.add(itemArtist);	
									}	
								}
								// Both the post and the message go to the same handler, which runs
								// them in order. The rows are therefore appended before
								// NOTIFYDATASETCHANGED refreshes the adapter.
								mMainHandler.post(new Runnable() {
									@Override
									public void run() {
										arrTidalList.addAll(arrPage);
									}
								});
								mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);	
								
								bProgressDisable 		= true;
								getProgress();
								bUpdateBG				= false;
							} catch (JSONException e) {
								e.printStackTrace();
								
								bProgressDisable 		= true;
								getProgress();
								bUpdateBG				= false;
							}
						}
					}
				}
			}, nTidalType, strUUID, "items", limit, offset, MainActivity.tidal_countryCode);
			// The result only says a request was sent, not that it succeeded.
			isRefresh = true;
		} 
		return isRefresh;
	}
	
	/**
	 * Shows or hides the loading overlay depending on bProgressDisable. The change is posted to
	 * the UI thread because callers include network callbacks. It does nothing before the view
	 * exists or once the fragment is detached.
	 */
	public void getProgress() {
		if (getActivity() != null) {
			if (bProgressDisable) {
				if (mProgressLoading != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mProgressLoading.setVisibility(View.GONE);
						}
					});
				}
			} else {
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
	}
	
	/**
	 * Playing a row queues that single track and starts it. position indexes arrTidalList
	 * directly, since the list has no header rows.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (getActivity() != null) {
				// A track that is not stream-ready produces an empty list, and the return below
				// then skips playback without any notice.
				TIDALItem cellItem 						= arrTidalList.get(position);
				ArrayList<ContentItem> arrContents 		= new ArrayList<ContentItem>();
				if (cellItem.getStreamReady()) {
					ContentItem itemTrack 				= new ContentItem();
					itemTrack.setLocalMode(6);
					itemTrack.setItemClass(8);
					itemTrack.setAlbum(cellItem.getAlbum_title());
					itemTrack.setArtist(cellItem.getArtist_name());
					itemTrack.setTitle(cellItem.getTitle());
					String _imageUrl 				= cellItem.getAlbum_cover();
					if (_imageUrl != null && _imageUrl.length() != 0) {
						String imageUrl 			= _imageUrl.replace("-", "/");
						imageUrl					= "http://resources.wimpmusic.com/images/" + imageUrl + "/320x320.jpg";
						itemTrack.setAlbumArt(imageUrl);
						itemTrack.setAlbumArtUri(imageUrl);	
					}
					if (cellItem.getDuration() != null) {
						itemTrack.setDuration(TIDALSession.getDuration(cellItem.getDuration()));	
					}
					itemTrack.setId(cellItem.getId());
					arrContents.add(itemTrack);
				}
				
				// the selected track is not streamable
				if (arrContents.isEmpty()) {
					return;
				}
				
				MainActivity.mQueueManager.playIndex 	= 0;
				MainActivity.mQueueManager.setQueueDataAdd(arrContents);
				MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
				Message msg0 = new Message();
				msg0.what 		= MainActivity.STARTPLAY;
				msg0.obj 		= arrContents.get(0);
				MainActivity.mMainHandler.sendMessage(msg0);
			}
		}
	};
	
	 /**
	  * Makes the four navigation buttons visible, sets their icons and the title, and wires their
	  * listeners. It must run after onCreateView has bound the fields, which would still be null
	  * before that.
	  */
	 public void initSkinNavibar() {
		mBtnNaviLeft1.setVisibility(View.VISIBLE);
		mBtnNaviLeft1.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
		mBtnNaviLeft2.setVisibility(View.VISIBLE);
		mBtnNaviLeft2.setBackgroundResource(R.drawable.selector_topnavi_btn_menu);
		mTxtNaviTitle.setText(strNaviTitle);
		mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);
		mBtnNaviRight1.setVisibility(View.VISIBLE);
		mBtnNaviRight2.setVisibility(View.VISIBLE);
		mBtnNaviRight1.setBackgroundResource(R.drawable.selector_topnavi_btn_editmode);
		mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_search);	
		mBtnNaviRight2.setText(R.string.search_hint);
	  
		mBtnNaviLeft1.setOnClickListener(onBackClickListener);
		mBtnNaviRight1.setOnClickListener(onEditModeClickListner);
		mBtnNaviLeft2.setOnClickListener(onMenuClickListener);	
		mBtnNaviRight2.setOnClickListener(onSearchClickListner);
	 }
	 
	 private View.OnClickListener onSearchClickListner = new View.OnClickListener() {
		  @Override
		  public void onClick(View v) {
			  createNewSearch();
		  }
	};
	 
	/**
	 * Back is handled by MainActivity through its handler, not by this fragment.
	 */
	private View.OnClickListener onBackClickListener = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    	MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
	    }
	 };
	 
	 /**
	  * Flips the edit-mode state kept in the button's selected flag, applies it to dragging, and
	  * redraws the rows so each one switches between drag handle and info button.
	  */
	 private View.OnClickListener onEditModeClickListner = new View.OnClickListener() {
		  @Override
		  public void onClick(View v) {
			  if (mBtnNaviRight1.isSelected()) {
				  mBtnNaviRight1.setSelected(false);
			  } else {
				  mBtnNaviRight1.setSelected(true);
			  }
			  toggleListViewEditable();
			  adapter.notifyDataSetChanged();
		  }
	};
	
	 /**
	  * Asks MainActivity to open the side menu.
	  */
	 private View.OnClickListener onMenuClickListener = new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	MainActivity.mMainHandler.sendEmptyMessage(MainActivity.TIDAL_MENU_OFEN);
		    }
	};
	
	/**
	 * Search dialog. A non-empty query is URL-encoded and passed to a new TIDAL_Search screen,
	 * whose title shows the raw text. An empty query closes the dialog and shows a notice. The
	 * keyboard action and the positive button run the same logic.
	 */
	protected void createNewSearch() {
		AlertDialog.Builder ADB 				= new AlertDialog.Builder(getActivity());
		final AlertDialog AD					= ADB.create();
	    LayoutInflater	mLayoutInflater 		= (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View customView 						= mLayoutInflater.inflate(R.layout.layout_dialog_deezer, null);
	    final EditText input 					= (EditText) customView.findViewById(R.id.dialog_playlist_edittext);
	    TextView titleTextView 					= (TextView) customView.findViewById(R.id.dialog_playlist_title);
	    Button postiButton 						= (Button) customView.findViewById(R.id.dialog_playlist_btn_positive);
	    Button negativeButton 					= (Button) customView.findViewById(R.id.dialog_playlist_btn_negative);
	    
	    titleTextView.setText(R.string.search_hint);
	    
	    input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == 6) {
					Editable E 					= input.getText();
					String UserInputString 		= E.toString();
					
					// bViewShow is set before the search screen is pushed, so coming back hides
					// the spinner.
					if (!UserInputString.equals("") && UserInputString != null) {		
						bViewShow 				= true;
						// The encoded form goes into strPath for the request, and the title keeps
						// the user's text unencoded.
						String _UserInputString = TIDALSession.getEncodeURLComponent(UserInputString);
						
						TIDAL_Search search = new TIDAL_Search();
						Bundle args = new Bundle();
						args.putString("strNaviTitle", "Search:" + UserInputString);
						args.putString("strPath", _UserInputString);
						search.setArguments(args);
						((BaseContainerFragment) getParentFragment()).replaceFragment(search, true);
						AD.dismiss();
					} else {
						AD.dismiss();
						setTitleMessageDialog(R.string.notice, R.string.please_enter_search_name);
					}
				}
				
				return false;
			}
		});
	    
	    postiButton.setOnClickListener(new View.OnClickListener() {  
			@Override  
			public void onClick(View view) {
				Editable E 					= input.getText();
				String UserInputString 		= E.toString();
				
				if (!UserInputString.equals("") && UserInputString != null) {
					bViewShow 				= true;
					String _UserInputString = TIDALSession.getEncodeURLComponent(UserInputString);
					
					TIDAL_Search search = new TIDAL_Search();
					Bundle args = new Bundle();
					args.putString("strNaviTitle", "Search:" + UserInputString);
					args.putString("strPath", _UserInputString);
					search.setArguments(args);
					((BaseContainerFragment) getParentFragment()).replaceFragment(search, true);
					AD.dismiss();
				} else {
					AD.dismiss();
					setTitleMessageDialog(R.string.notice, R.string.please_enter_search_name);
				}	
			}  
		});
		negativeButton.setOnClickListener(new View.OnClickListener() {  
			  @Override  
			  public void onClick(View view) {  
				  AD.dismiss();
			  }  
		});
		
		AD.show();
		AD.setContentView(customView);
		AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);		
	 }
	
	/**
	 * Row adapter over arrTidalList. It shows title, artist, duration and a 1-based number,
	 * switches rows between drag handle and info button by edit mode, and starts the next page
	 * load when the last row is bound.
	 */
	private class TIDAL_Menu_MyPlaylists_SecondViewAdapter extends ArrayAdapter<TIDALItem> {
		public TIDAL_Menu_MyPlaylists_SecondViewAdapter(Context ctx, List<TIDALItem> arrInfo) {
			super(ctx, R.layout.list_tidal_myplaylists_tracks, R.id.text_track_title, arrInfo);
		}
		
		/**
		 * Returns null instead of throwing for a position at or past the end. For example, with 3
		 * items, positions 0 to 2 return items and position 3 returns null.
		 */
		@Override
		public TIDALItem getItem(int position) {
			if (getCount() - 1 >= position) {
				return super.getItem(position);
			} else {
				return null;
			}
		}
		
		@Override
		public View getView(final int position, View paramView, ViewGroup paramViewGroup) {
			// The base ArrayAdapter inflates the row layout or reuses paramView and fills
			// text_track_title from the item's toString. The lines below then overwrite that text.
			View _paramView = super.getView(position, paramView, paramViewGroup);
			// Tags are set only on newly inflated rows. The lookups below still use findViewById,
			// so they do not depend on these tags.
			if (_paramView != paramView && _paramView != null) {
				_paramView.setTag(R.id.text_track_title, _paramView.findViewById(R.id.text_track_title));
				_paramView.setTag(R.id.text_track_detail, _paramView.findViewById(R.id.text_track_detail));
				_paramView.setTag(R.id.text_track_duration, _paramView.findViewById(R.id.text_track_duration));
				_paramView.setTag(R.id.text_track_indexnumber, _paramView.findViewById(R.id.text_track_indexnumber));
				_paramView.setTag(R.id.button_track_info, _paramView.findViewById(R.id.button_track_info));
				_paramView.setTag(R.id.drag_handle, _paramView.findViewById(R.id.drag_handle));
			}
			
			TextView text_title 		= (TextView) _paramView.findViewById(R.id.text_track_title);
			TextView text_detail 		= (TextView) _paramView.findViewById(R.id.text_track_detail);
			TextView text_duration 		= (TextView) _paramView.findViewById(R.id.text_track_duration);
			TextView text_number 		= (TextView) _paramView.findViewById(R.id.text_track_indexnumber);
			Button button_info 			= (Button) _paramView.findViewById(R.id.button_track_info);
			ImageView image_drag 		= (ImageView) _paramView.findViewById(R.id.drag_handle);
			
			final TIDALItem cellItem 	= getItem(position);
			// Edit mode comes from the navigation button's selected state. Each row shows either
			// the drag handle or the info button, never both.
			if (mBtnNaviRight1.isSelected()) {
				image_drag.setVisibility(View.VISIBLE);
				button_info.setVisibility(View.GONE);
		    } else {
		    	image_drag.setVisibility(View.GONE);
		    	button_info.setVisibility(View.VISIBLE);
		    }

			// The duration string is formatted from the item's stored duration value.
			String duration = TIDALSession.sec2String(cellItem.getDuration());
			text_title.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
			text_detail.setTypeface(MainActivity.SYSTEM_FONT);
			text_duration.setTypeface(MainActivity.SYSTEM_FONT);
			text_number.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
			text_title.setText(cellItem.getTitle());
			text_detail.setText(cellItem.getArtist_name());
			text_duration.setText(duration);
			// The number comes from the row position, so after a move or delete the rows are
			// renumbered on the next refresh.
			text_number.setText((position+1)+"");
			
			// Keeps the info button from taking focus, so taps on the row still reach the list's
			// item click listener.
			button_info.setFocusable(false);
			
			// Rows that are not stream-ready are drawn with disabled text. They can still be
			// tapped, but the play paths skip them.
			if (!cellItem.getStreamReady()) {
				text_title.setEnabled(false);
				text_detail.setEnabled(false);
				text_duration.setEnabled(false);
				text_number.setEnabled(false);
			} else {
				text_title.setEnabled(true);
				text_detail.setEnabled(true);
				text_duration.setEnabled(true);
				text_number.setEnabled(true);
			}
			
			// The item is stored on the button so the click listener can send it to the handler
			// without looking up the position.
			button_info.setTag(cellItem);
			button_info.setOnClickListener(onInfoClickListener);	
			
			// reaching the last row loads the next page
			if (position == getCount()-1) {
				loadAddTableData();
			}
			
			return _paramView;
		}
		
		/**
		 * Row info button: code 47872 with arg1 1 and the row's item, which leads to a favorite
		 * check and then the track menu.
		 */
		private View.OnClickListener onInfoClickListener = new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  Message msg =new Message();
			      msg.what 		= 47872;
			      msg.arg1 		= 1;
			      msg.obj 		= v.getTag();
				  mMainHandler.sendMessage(msg);
			  }
		 };
	}
}
