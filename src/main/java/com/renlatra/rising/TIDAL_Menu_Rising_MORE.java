/*
 * Shows one paged list from a server path as a two-column grid of album cells or full-width track
 * rows, and lets the user open albums, play tracks, search and run a per-track context menu.
 * onCreate starts the first request, loadTableData and loadRefreshTableData parse each JSON reply
 * into TIDALItem rows, and addRisingRows appends them to arrRising on the UI thread for the
 * adapter. Taps, scroll-to-end, dialog results and network callbacks all post Messages to
 * mMainHandler, whose switch opens other fragments, fills the playback queue or starts paging. The
 * paging state is shared through nIndex, totalNumberOfItems and bUpdatedBG. mMainHandler exists
 * only after onCreateView, so code that may run earlier checks it for null.
 */
package com.renlatra.rising;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.Gravity;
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
import android.widget.Toast;

import com.torvovan.ContentItem;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.browser.Browser;
import com.ixvetor.fragment.BaseContainerFragment;
import com.squareup.picasso.Picasso;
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
import com.renlatra.whatsnew.TIDAL_Menu_WhatNew_ViewPager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TIDAL_Menu_Rising_MORE extends Fragment {
	private static final String TAG = "TIDAL_Menu_Rising_MORE";
	
	/**
	 * Private message codes for mMainHandler: a plain adapter refresh, a request for the next
	 * page, and a toast notice whose arg1 picks the text.
	 */
	private static final int NOTIFYDATASETCHANGED = 43776;
	private static final int NOTIFYDATASETCHANGED_MORE = 43777;
	private static final int NOTICE = 43778;
	
    // Navigation Bar
    private Button mBtnNaviLeft1;
    private Button mBtnNaviLeft2;
    private Button mBtnNaviRight1;
    private Button mBtnNaviRight2;
    private TextView mTxtNaviTitle;
    
    // Content view
    private ViewGroup mViewGroup;
	private RecyclerView recyclerview;
    
    /**
     * Loading overlay over the list; getProgress shows or hides it according to bProgressDisable.
     */
    private FrameLayout mProgressLoading;
    /**
     * When true getProgress hides the overlay, when false shows it; every completed load sets it
     * true.
     */
    private boolean bProgressDisable;
	
	/**
	 * Created in onCreateView on the main thread; click listeners, dialogs and network callbacks
	 * post here so that the view work they trigger runs on that thread. It stays null until
	 * onCreateView has run.
	 */
	public Handler mMainHandler;
	
	/**
	 * Backing list for the adapter and the span lookup, in server order and only appended to; each
	 * row's section picks its cell: -1 a header with a MORE link, 0 an album grid cell, any other
	 * value a track row.
	 */
	private ArrayList<TIDALItem> arrRising = null;
	private TIDAL_Menu_Rising_MOREAdapter adapter = null;
	
	/**
	 * Half the screen width, used both as the width of an album cell and, plus 110, as its height.
	 */
	int colWidth;
	
	/**
	 * Set just before this fragment pushes another view; when the view is rebuilt with it set,
	 * onCreateView hides the loading overlay instead of showing it.
	 */
	private boolean bViewShow = false;
	private String strNaviTitle;
	/**
	 * 1 makes every load build album rows (section 0); any other value builds track rows (section
	 * 1).
	 */
	private int nTidalType;
	/**
	 * Request path from the arguments, passed unchanged to every page request.
	 */
	private String path;
	
	/**
	 * Paging guard: true from the moment a next-page request is started until its reply is
	 * handled, so repeated scroll events at the end start only one request at a time.
	 */
	boolean bUpdatedBG = false;
	/**
	 * Offset of the next page: the sum of all limits requested so far, counted when a request is
	 * sent rather than when it succeeds.
	 */
	int nIndex = 0;
	/**
	 * Total row count reported by the first page; paging stops once nIndex reaches it. If the
	 * first reply lacks it the value stays 0 and no further page is ever requested.
	 */
	int totalNumberOfItems = 0;
	
	GridLayoutManager gridLayoutManager;
	
	/**
	 * Creates the list and adapter and starts the first request before any view exists, so the
	 * reply may land before or after onCreateView; its callback therefore checks mMainHandler for
	 * null and appends through addRisingRows either way.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		arrRising = new ArrayList<TIDALItem>();
		adapter = new TIDAL_Menu_Rising_MOREAdapter();
		
		bViewShow = false;
		
        // Without arguments nothing is requested and the list stays empty.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
        	strNaviTitle = bundle.getString("strNaviTitle");
        	nTidalType = bundle.getInt("nTidalType");
        	path = bundle.getString("strPath");
        	
    		// First page: 20 rows from offset 0; loadTableData moves nIndex to 20 before sending.
    		loadTableData(path, 20, 0, MainActivity.tidal_countryCode);
        }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mViewGroup = (ViewGroup) inflater.inflate(R.layout.layout_tidal_normal_norecyclerview_drawer, container, false);

        mBtnNaviLeft1 = (Button)mViewGroup.findViewById(R.id.btn_left1_navibar);
        mBtnNaviLeft2 = (Button)mViewGroup.findViewById(R.id.btn_left2_navibar);
        mBtnNaviRight1 = (Button)mViewGroup.findViewById(R.id.btn_right1_navibar);
        mBtnNaviRight2 = (Button)mViewGroup.findViewById(R.id.btn_right2_navibar);
        mTxtNaviTitle = (TextView)mViewGroup.findViewById(R.id.txt_center_navibar);
        mProgressLoading = (FrameLayout)mViewGroup.findViewById(R.id.progress_loading);

        recyclerview = (RecyclerView)mViewGroup.findViewById(R.id.recycler_view);
        // Item size changes never resize the RecyclerView itself.
        recyclerview.setHasFixedSize(true);
        recyclerview.setFocusable(false);
        recyclerview.addOnScrollListener(onScrollListener);
        
        // On a 1080-pixel-wide screen this gives 540-pixel cells, 650 pixels tall once
        // onBindViewHolder adds 110.
        colWidth = MainActivity.screenWidth / 2;
        
	    // Two columns; the span lookup lets album cells (section 0) take one column and every
	    // other row take both, so albums pair up while headers and tracks fill the width.
	    gridLayoutManager = new GridLayoutManager(getActivity(), 2);
	    gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
	    gridLayoutManager.setAutoMeasureEnabled(true);
	    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// Reads the same arrRising the adapter counts, so positions match the adapter's.
				TIDALItem item = arrRising.get(position);
				if (item.getSection() == -1) {
					return 2;
				} else if (item.getSection() != -1) {
					if (item.getSection() == 0) {
						return 1;
					}
				}
				return 2;
			}
		});

        recyclerview.setLayoutManager(gridLayoutManager);
        
        // Refreshes the adapter made in onCreate; a new adapter is attached to the RecyclerView
        // further down.
        adapter.notifyDataSetChanged();

        initSkinNavibar();
        
		// On a first show, with no view pushed yet and no load finished, the overlay appears and
		// is then hidden at once if Browser.bTidalProgress is set; after returning from a pushed
		// view or once a page has loaded it is hidden.
		if (!bViewShow && !bProgressDisable) {
			bProgressDisable = false;
			getProgress();
			if (Browser.bTidalProgress) {
				bProgressDisable = true;
				getProgress();
			}
		} else {
			bProgressDisable = true;
			getProgress();
		}
		
		// A fresh adapter per view; it reads arrRising directly, so rows loaded before this view
		// existed appear straight away.
		adapter = new TIDAL_Menu_Rising_MOREAdapter();
		recyclerview.setAdapter(adapter);

		// Central dispatcher: header MORE taps, row taps, the playlist picker, refresh and paging
		// requests, toasts and context-menu results all arrive here. Every branch that opens
		// another fragment sets bViewShow first so the overlay stays hidden on return.
		mMainHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				
				switch (msg.what) {
				// Posted by a header's MORE label with the header row as obj; its section header
				// picks which tab of TIDAL_Menu_WhatNew_ViewPager opens: playlists 0, albums 1,
				// and any other kind the tracks tab 2.
				case -2:
					TIDALItem objMore = (TIDALItem)msg.obj;
					if (objMore != null) {
						bViewShow = true;
						if (objMore.getSectionHeader() == TIDALItem.SECTIONHEADER_PLAYLISTS) {
		    				TIDAL_Menu_WhatNew_ViewPager newFinal = new TIDAL_Menu_WhatNew_ViewPager();
		    				Bundle args = new Bundle();
		    				args.putString("strNaviTitle", "What's New : Playlists");
		    				args.putInt("nTidalType", 0);		    				
		    				newFinal.setArguments(args);
			        		((BaseContainerFragment)getParentFragment()).replaceFragment(newFinal, true);		
						} else if (objMore.getSectionHeader() == TIDALItem.SECTIONHEADER_ALBUMS) {
							TIDAL_Menu_WhatNew_ViewPager newFinal = new TIDAL_Menu_WhatNew_ViewPager();
		    				Bundle args = new Bundle();
		    				args.putString("strNaviTitle", "What's New : Albums");
		    				args.putInt("nTidalType", 1);		    				
		    				newFinal.setArguments(args);
			        		((BaseContainerFragment)getParentFragment()).replaceFragment(newFinal, true);								
						} else {
							TIDAL_Menu_WhatNew_ViewPager newFinal = new TIDAL_Menu_WhatNew_ViewPager();
		    				Bundle args = new Bundle();
		    				args.putString("strNaviTitle", "What's New : Tracks");
		    				args.putInt("nTidalType", 2);		    				
		    				newFinal.setArguments(args);
			        		((BaseContainerFragment)getParentFragment()).replaceFragment(newFinal, true);								
						}
					}
					break;
				case 0: // ALBUMS
					// A null activity means the fragment is detached, so nothing is pushed.
					if (getActivity() != null) {
			    		TIDALItem cellItem = (TIDALItem)msg.obj;
						if (cellItem != null) {
							bViewShow = true;
							TIDAL_FinalView newFinal = new TIDAL_FinalView();
		    				Bundle args = new Bundle();
		    				args.putString("strNaviTitle", cellItem.getTitle());
		    				args.putString("strUUID", cellItem.getId());
		    				args.putInt("nTidalType", 1);
	    					// The cover id's dashes become path separators, for example ab-cd-ef
	    					// becomes ab/cd/ef, and the 640x640 file name is appended; without a
	    					// cover the album view gets no strAlbumArt argument.
	    					String _imageUrl = cellItem.getCover();
	    					if (_imageUrl != null && _imageUrl.length() != 0) {
	    						String imageUrl = _imageUrl.replace("-", "/");
		    					imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/640x640.jpg";
		    					args.putString("strAlbumArt", imageUrl);					
	    					}		    				
		    				newFinal.setArguments(args);
			        		((BaseContainerFragment)getParentFragment()).replaceFragment(newFinal, true);		
						}
					}
					break;
				case 1: // TRACKS
					if (getActivity() != null) {
				    	TIDALItem cellItem = (TIDALItem)msg.obj;
				    	// Builds a queue from every stream-ready track row (section 1) in list
				    	// order and starts playback at the tapped track's place in that queue.
				    	int playIndex = 0;
				    	ArrayList<ContentItem> arrContents = new ArrayList<ContentItem>();
				    	
				    	if (cellItem != null) {
				    		 for (int i = 0; i < arrRising.size(); i++) {
				    			 TIDALItem cell = arrRising.get(i);
				    			 // Rows that are not stream-ready are left out, so queue indexes
				    			 // can differ from list positions: with rows A, B (not ready) and
				    			 // C, tapping C gives queue A, C and playIndex 1.
				    			 if (cell.getSection() == 1 && cell.getStreamReady()) {
				    				 ContentItem itemTrack = new ContentItem();
				    				 itemTrack.setLocalMode(6);
				    				 itemTrack.setItemClass(8);
				    				 itemTrack.setAlbum(cell.getAlbum_title());
				    				 itemTrack.setArtist(cell.getArtist_name());
				    				 itemTrack.setTitle(cell.getTitle());
				    				 
				    				 // Queue items use the 320x320 cover, built the same way as
				    				 // the album art above.
				    				 String _imageUrl = cell.getAlbum_cover();
				    				 if (_imageUrl != null && _imageUrl.length() != 0) {
					    				 String imageUrl = _imageUrl.replace("-", "/");
					    				 imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/320x320.jpg";
					    				 itemTrack.setAlbumArt(imageUrl);
					    				 itemTrack.setAlbumArtUri(imageUrl);
				    				 }
				    				 
				    				 // Rows without a duration get no duration set on their queue
				    				 // item.
				    				 if (cell.getDuration() != null) {
				    					 itemTrack.setDuration(TIDALSession.getDuration(cell.getDuration()));
				    				 }
				    				 
				    				 itemTrack.setId(cell.getId());
				    				 arrContents.add(itemTrack);
				    			 }
				    		 }
					    		 
				    		 // Matches by id; if the tapped row was itself left out, playIndex
				    		 // stays 0 and playback starts at the first queued track.
				    		 for (int j = 0; j < arrContents.size(); j++) {
				    			 if (cellItem.getId().equals(arrContents.get(j).getId())) {
				    				 playIndex = j;
				    				 break;
				    			 }
				    		 }
				    		 
				    		 // Nothing playable to queue
				    		 if (arrContents.isEmpty()) {
				    			 break;
				    		 }
				    			 
				    		 // playIndex is assigned before the queue is handed over, and
				    		 // QUEUE_SETTING is posted before STARTPLAY; messages sent to one
				    		 // Handler are handled in the order sent.
				    		 MainActivity.mQueueManager.playIndex = playIndex;
				    		 MainActivity.mQueueManager.setQueueDataAdd(arrContents);
				    		 MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
				    		 
				    		 Message msg0 = new Message();
				    		 msg0.what = MainActivity.STARTPLAY;
				    		 // STARTPLAY carries the ContentItem to play, not its index.
				    		 msg0.obj = arrContents.get(playIndex);
				    		 MainActivity.mMainHandler.sendMessage(msg0);
				    	}
					}
					break;
				case TIDALSession.TIDAL_PLAYLISTS_LIST_ADD:
					// obj is the playlist list built by the Add to Playlist action of
					// getTrackInfo, with the new-playlist and cancel sentinels around it; arg1
					// carries the track id as an int.
					ArrayList<TIDALItem> arrPlaylist = (ArrayList<TIDALItem>)msg.obj;
					getPlaylistAdd(arrPlaylist, msg.arg1);
					break;
				case NOTIFYDATASETCHANGED:
					if (getActivity() != null) {
						adapter.notifyDataSetChanged();
					}
					break;
				// Posted by the scroll listener when the last row is on screen. The first such
				// message sets bUpdatedBG, so repeats while that page is pending do nothing; it
				// asks for 50 rows from the current nIndex.
				case NOTIFYDATASETCHANGED_MORE:
					if (getActivity() != null) {
						if (!bUpdatedBG) {
							bUpdatedBG = true;
							loadRefreshTableData(50, nIndex);
						}
					}
					break;
				case NOTICE:
					// A toast needs an attached activity.
					if (getActivity() == null) {
						break;
					}
					// arg1 0 shows the removed text, 1 the added text; other values show nothing.
					switch (msg.arg1) {
					case 0:
						Toast.makeText(getActivity(), getString(R.string.vtuner_remove), Toast.LENGTH_SHORT).show();
						break;
					case 1:
						Toast.makeText(getActivity(), getString(R.string.vtuner_added), Toast.LENGTH_SHORT).show();
						break;
					}
					break;
				// Posted by the Go to Artist action once the artist picture lookup has answered;
				// obj already holds the artist id, name and finished picture URL or null.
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
				// Posted by a track row's info button: checks whether the track is among the
				// user's favorite tracks first, and the menu opens only when that answer comes
				// back as 47873.
				case 47872:
					TIDALItem obj = (TIDALItem)msg.obj;
					getPostFavoriteCheck(obj, 2, MainActivity.tidal_userId, "tracks", MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
					break;
				// arg1 1 means the track is a favorite, which gives the menu the filled icon and
				// turns its Favorite entry into a delete.
				case 47873:
					TIDALItem obj2 = (TIDALItem)msg.obj;
					if (msg.arg1 == 0) {
						getTrackInfo(obj2, false);
					} else {
						getTrackInfo(obj2, true);
					}
					break;
				}
			}
		};
		
		return mViewGroup;
	}
	
	// Add to Playlist
	private void getPlaylistAdd(final ArrayList<TIDALItem> _arr, final int trackId) {
		// Dialog that lists the playlists passed in; a row tap either opens the name dialog,
		// closes, or adds the track to the chosen playlist.
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		
		LayoutInflater Inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
		View customView = Inflater.inflate(R.layout.layout_dialog_tidal_addtoplaylist, null);
		
		TextView title = (TextView)customView.findViewById(R.id.dialog_list_title);
		title.setText(R.string.deezer_add_track_to_my_playlist);

		ListView listView = (ListView)customView.findViewById(R.id.dialog_list_listview);
		listView.setVisibility(View.VISIBLE);
		// Rows are shown in the order built by getTrackInfo: new-playlist entry first, the user's
		// playlists, cancel last.
		listView.setAdapter(new TIDALPlaylistAdapter(getActivity(), _arr));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View currentView, int position, long lposition) {
				final TIDALItem itemCell = _arr.get(position);
				// The row kind comes from its section: the new and cancel sentinels, or 1 for a
				// real playlist, which falls to default.
				switch (itemCell.getSection()) {
				case TIDALSession.TIDAL_PLAYLISTS_LIST_NEW:
					setCreateNewPlaylist(AD, itemCell, trackId);
					break;
				case TIDALSession.TIDAL_PLAYLISTS_LIST_CANCEL:
            		AD.dismiss();
					break;
				default:
            		// Adding needs the playlist's current ETag and item count, so the add call is
            		// made only inside this callback and never before those values arrive.
            		TIDALSession.getPostPlaylistEtag(new TIDALCallBack.TIDALResponseEtagCallback() {
						@Override
						public void onResponse(String eTag, int totalNumberOfItems) {
							TIDALSession.getPostPlaylistAdd(new TIDALCallBack.TIDALResponseBooleanCallback() {
								@Override
								public void onResponse(boolean res) {
				            		// Only success is reported, through the added toast; a failed
				            		// add shows nothing.
				            		if (res) {
				            			Message msg = new Message();
							    		msg.what = NOTICE;
							    		msg.arg1 = 1;
							    		mMainHandler.sendMessage(msg);
				            		}
				            	}
			            	}, false, itemCell.getUuid(), itemCell.getUuid(), eTag, String.valueOf(trackId), totalNumberOfItems, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);						}
            		}, itemCell.getUuid(), MainActivity.tidal_countryCode);
            		break;
				}
				// Closes the picker for every choice; for the new-playlist entry
				// setCreateNewPlaylist has already closed it and opened its own dialog.
				AD.dismiss();
			}
		});
		
		// The custom layout is set after show(), because AlertDialog installs its own content the
		// first time it is shown and would otherwise replace it.
		AD.show();
		AD.setContentView(customView);
		// Touches outside the dialog do not close it; a list choice does.
		AD.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Closes the picker and asks for a playlist name. On confirm three server calls run strictly
	 * in sequence through nested callbacks: create the playlist, fetch the new playlist's ETag and
	 * count, then add the track. The keyboard Done action and the positive button run the same
	 * steps.
	 */
	private void setCreateNewPlaylist(final AlertDialog alert, final TIDALItem cellItem, final int trackId) {
		if (alert != null) {
			alert.dismiss();
		}
		
 		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		
		LayoutInflater Inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
		View customView = Inflater.inflate(R.layout.layout_dialog_playlist, null);
		
		final EditText input = (EditText)customView.findViewById(R.id.dialog_playlist_edittext);
		Button positiveButton = (Button)customView.findViewById(R.id.dialog_playlist_btn_positive);
		Button negativeButton = (Button)customView.findViewById(R.id.dialog_playlist_btn_negative);
		
		// The positive button reads New and the negative Cancel.
		positiveButton.setText(R.string.new_);
		negativeButton.setText(R.string.cancel);
		
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
  			@Override
  			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
  				// Only the Done action submits; returning false leaves the default handling of the
  				// action in place.
  				if(actionId == EditorInfo.IME_ACTION_DONE){
  					Editable E = input.getText();
			    	String UserInputString = E.toString();
			    	
			    	// An empty name closes this dialog and opens a notice asking for a name
			    	// instead of calling the server.
			    	if (!UserInputString.equals("") && UserInputString != null) {
		                TIDALSession.getPostUserCreatePlaylist(new TIDALCallBack.TIDALResponseUUIDCallback() {
							@Override
							public void onResponse(final String uuid) {
								// A null uuid means the playlist was not created; the dialog just
								// closes without a message.
								if (uuid == null) { 
									AD.dismiss();
				            	} else {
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
								            		// Closes the dialog whether or not the add
								            		// succeeded; only success shows a toast.
								            		AD.dismiss();
								            	}
							            	}, false, uuid, cellItem.getId(), eTag, String.valueOf(trackId), totalNumberOfItems, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);						}
				            		}, uuid, MainActivity.tidal_countryCode);
				            	}
							}
		                }, MainActivity.tidal_userId, UserInputString, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
			    	} else {
			    		AD.dismiss();
			    		setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
			    	}
  				}
				return false;
  			}
		});
		
		// Runs the same create, ETag and add chain as the Done action above.
		positiveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    	Editable E = input.getText();
		    	String UserInputString = E.toString();
		    	
		    	if (!UserInputString.equals("") && UserInputString != null) {
	                TIDALSession.getPostUserCreatePlaylist(new TIDALCallBack.TIDALResponseUUIDCallback() {
						@Override
						public void onResponse(final String uuid) {
							if (uuid == null) { 
								AD.dismiss();
			            	} else {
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
							            		AD.dismiss();
							            	}
						            	}, false, uuid, cellItem.getId(), eTag, String.valueOf(trackId), totalNumberOfItems, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);						}
			            		}, uuid, MainActivity.tidal_countryCode);
			            	}
						}
	                }, MainActivity.tidal_userId, UserInputString, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
		    	} else {
		    		AD.dismiss();
		    		setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
		    	}
			}
		});
		
		negativeButton.setOnClickListener(new View.OnClickListener() {
			
    		@Override
    		public void onClick(View v) {
    			// Cancel closes the dialog without any server call.
    			AD.dismiss();
        	}
		});	
		
		AD.show();
		AD.setContentView(customView);
		AD.setCanceledOnTouchOutside(false);
		// AlertDialog marks its window as not taking input when created without a text field;
		// clearing these flags lets the EditText in the custom layout get the keyboard, which the
		// next call opens with the dialog.
		AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	// Track context menu
	public void getTrackInfo(final TIDALItem item, final boolean bFavorite) {
		// Does nothing when detached, since the dialog needs the activity as its context.
		if (getActivity() != null) {
			AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
			final AlertDialog AD = ADB.create();
			
			LayoutInflater Inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
			View customView = Inflater.inflate(R.layout.alert_tidal_right_list, null);
			
			ListView lvRight = (ListView)customView.findViewById(R.id.lv_tidal_right);
			// Menu entries in fixed order: Favorite, Add to Playlist, Track Radio, Track Info, Go
			// to Artist, Go to Album; each entry's menu id drives the switch in the click
			// listener.
			final ArrayList<RightSideViewController> arrItem = new ArrayList<RightSideViewController>();
			
			RightSideViewController item0 = new RightSideViewController();
			// The Favorite entry keeps the same id in both cases; only its icon reflects
			// bFavorite.
			if (bFavorite) {
				item0 = new RightSideViewController(720905, R.drawable.list_ic_tidal_favorite_on, "Favorite");
			} else {
				item0 = new RightSideViewController(720905, R.drawable.list_ic_tidal_favorite_off, "Favorite");
			}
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
			lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					RightSideViewController cell = arrItem.get(position);
					
					switch (cell.getMenuID()) {
					case 45056:
						// Loads up to 999 of the user's playlists from offset 0, wraps them
						// between the new-playlist and cancel sentinels, and posts them so the
						// picker dialog is built through mMainHandler.
						TIDALSession.getPostMenuMyPlaylists(new TIDALCallBack.TIDALResponseCallback() {
		            		@Override
		            		public void onResponse(String res) {
			            		if (getActivity() != null && res != null) {	            			
			            			ArrayList<TIDALItem> arrPlaylistAdd = new ArrayList<TIDALItem>();
									TIDALItem item0 = new TIDALItem();
									item0.setSection(TIDALSession.TIDAL_PLAYLISTS_LIST_NEW);
									item0.setTitle(getString(R.string.queue_new_playlist));
									arrPlaylistAdd.add(item0);
									
			            			try {
										JSONObject paginator = new JSONObject(res);
										JSONArray jsonArray = paginator.getJSONArray("items");
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonChiled = jsonArray.getJSONObject(i);
											
											TIDALItem itemPlayist = new TIDALItem();
											// Section 1 marks a real playlist, so the picker's
											// switch sends it to its default branch.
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
							    		msg.what = TIDALSession.TIDAL_PLAYLISTS_LIST_ADD;
										// The track id travels as an int in arg1, so it has to be
										// numeric; getPlaylistAdd turns it back into a string for
										// the add call.
										msg.arg1 = Integer.parseInt(item.getId());
							    		msg.obj = arrPlaylistAdd;
							    		mMainHandler.sendMessage(msg);
			            			} catch (JSONException e) {
										e.printStackTrace();
									}
			            		}
		            		}
	            		}, MainActivity.tidal_userId, "playlists", 999, 0, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
						break;
					case 45057:
						// Asks for up to 100 radio tracks based on this track, replaces the queue
						// with them and plays from the first.
						TIDALSession.getPostTracksRadio(new TIDALCallBack.TIDALResponseCallback() {
		            		@Override
		            		public void onResponse(String res) {
			            		if (getActivity() != null && res != null) {	
			            			try {
			            				JSONObject paginator = new JSONObject(res);
										JSONArray jsonArray = paginator.getJSONArray("items");
								    	ArrayList<ContentItem> arrContents = new ArrayList<ContentItem>();
								    	
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonChiled = jsonArray.getJSONObject(i);
									    	
											ContentItem itemTrack = new ContentItem();
											itemTrack.setLocalMode(6);
											itemTrack.setItemClass(8);
											
											// Every item must carry album and artist objects: a
											// missing one throws JSONException, and the whole
											// radio list is dropped and only logged.
											if (!jsonChiled.getJSONObject("album").isNull("title")) {
												itemTrack.setAlbum(jsonChiled.getJSONObject("album").getString("title"));
											}
											
											if (!jsonChiled.getJSONObject("artist").isNull("name")) {
												itemTrack.setArtist(jsonChiled.getJSONObject("artist").getString("name"));
											}
											
											itemTrack.setTitle(jsonChiled.getString("title"));
											
							    			if (!jsonChiled.getJSONObject("album").isNull("cover")) {
							    				
							    				String _imageUrl = jsonChiled.getJSONObject("album").getString("cover");
							    				if (_imageUrl != null && _imageUrl.length() != 0) {
								    				String imageUrl = _imageUrl.replace("-", "/");
								    				imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/320x320.jpg";
												    itemTrack.setAlbumArt(imageUrl);
												    itemTrack.setAlbumArtUri(imageUrl);
							    				}
							    			}
							    			
											// Items without a duration get none set.
											if (!jsonChiled.isNull("duration")) {
												itemTrack.setDuration(TIDALSession.getDuration(jsonChiled.getString("duration")));
											}
											itemTrack.setId(jsonChiled.getString("id"));
											
				    						arrContents.add(itemTrack);
			            				}
										
										// Nothing to play from an empty radio
										if (arrContents.isEmpty()) {
											return;
										}
								    	
								    	// Radio playback always starts at queue index 0.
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
	            		}, item.getId(), 100, MainActivity.tidal_countryCode);
						break;
					case 45058:
						// Opens the track's description view (type 2) with the track title and id.
						bViewShow = true;
				    	TIDAL_Description description = new TIDAL_Description();
				    	Bundle argsinfo = new Bundle();
				    	argsinfo.putString("strNaviTitle", item.getTitle());
				    	argsinfo.putString("strUUID", item.getId());
				    	argsinfo.putInt("nTidalType", 2);		    	
						description.setArguments(argsinfo);
				    	((BaseContainerFragment)getParentFragment()).replaceFragment(description, true);	
						break;
					case 45059: // Go to Artist
						// Fetches the artist description (type 3) only for its picture; the artist
						// view itself opens later from the handler's 45059 case, which receives
						// the id and name copied from the row.
						TIDALSession.getPostDescription(new TIDALCallBack.TIDALResponseCallback() {
							@Override
							public void onResponse(String res) {
			            		if (getActivity() != null && res != null) {	         
	                            	try {
			                            JSONObject jsonTrack = new JSONObject(res);
	                            		
			                            TIDALItem cellItem = new TIDALItem();
	                            		cellItem.setArtist_name(item.getArtist_name());
	                            		cellItem.setArtist_id(item.getArtist_id());
	                            		
	                            		if (!jsonTrack.isNull("picture")) {
		                            		String _imageUrl = jsonTrack.getString("picture");
		                            		if (_imageUrl != null && _imageUrl.length() != 0) {
			                            		String imageUrl = _imageUrl.replace("-", "/");
			                            		// Artist pictures use a 640x428 file name instead of
			                            		// the square sizes used for album covers; a null or
			                            		// empty picture leaves the cover null.
			                            		imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/640x428.jpg";
				                            	cellItem.setCover(imageUrl);
		                            		} else {
		                            			cellItem.setCover(null);
		                            		}
	                            		} else {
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
						}, 3, item.getArtist_id(), MainActivity.tidal_countryCode);	
						break;
					case 45060: // Go to Album
						// Uses the row's album id, title and cover, which only track rows (section
						// 1) have.
						bViewShow = true;
						TIDAL_FinalView newFinal = new TIDAL_FinalView();
	    				Bundle args = new Bundle();
	    				args.putString("strNaviTitle", item.getAlbum_title());
	    				args.putString("strUUID", item.getAlbum_id());
	    				args.putInt("nTidalType", 1);
    					String _imageUrl = item.getAlbum_cover();
    					if (_imageUrl != null && _imageUrl.length() != 0) {
    						String imageUrl = _imageUrl.replace("-", "/");
	    					imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/640x640.jpg";
		    				args.putString("strAlbumArt", imageUrl);					
    					}		    				
	    				newFinal.setArguments(args);
		        		((BaseContainerFragment)getParentFragment()).replaceFragment(newFinal, true);
						break;
					case 720905:
						// bFavorite is the answer from the check made before the menu opened: a
						// favorite is deleted, any other track added; the toast uses arg1 0 for
						// removed and 1 for added.
						if (bFavorite) {
							TIDALSession.getPostFavoriteDelete(new TIDALCallBack.TIDALResponseBooleanCallback() {
			            		@Override
			            		public void onResponse(boolean res) {
				            		if (res) {
				            			Message msg = new Message();
							    		msg.what = NOTICE;
							    		msg.arg1 = 0;
							    		mMainHandler.sendMessage(msg);
				            		}
			            		}
		            		}, 2, MainActivity.tidal_userId, item.getId(), MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
						} else {
							TIDALSession.getPostFavoriteAdd(new TIDALCallBack.TIDALResponseBooleanCallback() {
			            		@Override
			            		public void onResponse(boolean res) {
				            		if (res) {
				            			Message msg = new Message();
							    		msg.what = NOTICE;
							    		msg.arg1 = 1;
							    		mMainHandler.sendMessage(msg);
				            		}
			            		}
	            			}, 2, MainActivity.tidal_userId, item.getId(), MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
						}
						break;
					}
					
					// Closes the menu for every entry; any server call already started still
					// delivers its result through mMainHandler.
					AD.dismiss();
				}
			});
			
			AD.show();
			AD.setContentView(customView);
		}
	}
	
	/**
	 * Fetches the user's favorites for the given type and path, looks for the item's id among
	 * them, and posts 47873 with arg1 1 when found, 0 otherwise. A null list counts as not
	 * favorite, and nothing is posted when the fragment is detached.
	 */
	public void getPostFavoriteCheck(final TIDALItem item, int type, String usersid, String path, String seesionId, String country) {
		TIDALSession.getPostTidalFavoriteCheck(new TIDALCallBack.TIDALResponseFavoriteCallback() {
			@Override
			public void onResponse(ArrayList<TIDALItem> res) {
				if (getActivity() != null) {
					boolean bFavorite = false;
					if (res != null) {
						for (int i = 0; i < res.size(); i++) {
							if (item.getId().equals(res.get(i).getId())) {
								bFavorite = true;
								break;
							}
						}
					} else {
						bFavorite = false;
					}
					
					Message msg = new Message();
		    		msg.what = 47873;
		    		if (bFavorite) {
		    			msg.arg1 = 1;
		    		} else {
		    			msg.arg1 = 0;
		    		}
		    		msg.obj = item;
		    		mMainHandler.sendMessage(msg);
				}
				
			}
		}, type, usersid, path, seesionId, country);
	}
					
	public void loadTableData(String path, int limit, int offset, String country) {
		// nIndex advances before the request, so after loadTableData(path, 20, 0, ...) the next
		// page starts at 20 even if this one fails.
		nIndex = nIndex + limit;
		
		// Two parsers that differ in section and keys: 1 builds album rows (section 0) with cover,
		// track count and release data; other types build track rows (section 1) with album id,
		// title and cover.
		if (nTidalType == 1) {
	    	TIDALSession.getPostMenuRising(new TIDALCallBack.TIDALResponseCallback() {
	    		@Override
	    		public void onResponse(String res) {
	        		// With no activity or a null reply nothing is added and the overlay stays as
	        		// it was.
	        		if (getActivity() != null && res != null) {
	        			ArrayList<TIDALItem> rows = new ArrayList<TIDALItem>();
	        			try {
        					JSONObject jsonTrack = new JSONObject(res);
        					
        					// Only the first page stores the server total; getString followed by
        					// parseInt reads it whether the server sends a string or a number.
        					if (!jsonTrack.isNull("totalNumberOfItems")) {
            					totalNumberOfItems = Integer.parseInt(jsonTrack.getString("totalNumberOfItems"));
        					}
        					
        					JSONArray jsonArray = jsonTrack.getJSONArray("items");
        					// Every key read with getString is required: a missing one throws,
        					// ends the loop, and the catch below still adds the rows parsed before
        					// it.
        					for (int i = 0; i < jsonArray.length(); i++) {
        						JSONObject jsonChiled = jsonArray.getJSONObject(i);
        						
    				    		TIDALItem itemArtist = new TIDALItem();
    				    		itemArtist.setSection(0);
    				    		itemArtist.setId(jsonChiled.getString("id"));
    				    		itemArtist.setTitle(jsonChiled.getString("title"));
    				    		itemArtist.setDuration(jsonChiled.getString("duration"));
    				    		itemArtist.setStreamReady(jsonChiled.getString("streamReady"));
    				    		itemArtist.setStreamStartDate(jsonChiled.getString("streamStartDate"));
    				    		itemArtist.setAllowStreaming(jsonChiled.getString("allowStreaming"));
    				    		itemArtist.setPremiumStreamingOnly(jsonChiled.getString("premiumStreamingOnly"));
    				    		itemArtist.setNumberOfTracks(jsonChiled.getString("numberOfTracks"));
    				    		itemArtist.setReleaseDate(jsonChiled.getString("releaseDate"));
    				    		itemArtist.setCopyright(jsonChiled.getString("copyright"));
    				    		itemArtist.setType(jsonChiled.getString("type"));
    				    		itemArtist.setVersion(jsonChiled.getString("version"));
    				    		itemArtist.setUrl(jsonChiled.getString("url"));
    				    		itemArtist.setCover(jsonChiled.getString("cover"));
    				    		itemArtist.setUpc(jsonChiled.getString("upc"));
    				    		itemArtist.setPopularity(jsonChiled.getString("popularity"));
    				    		
    				    		// The artist object itself must exist; only its id, name and type
    				    		// are optional.
    				    		if (!jsonChiled.getJSONObject("artist").isNull("id")) {
    				    			itemArtist.setArtist_id(jsonChiled.getJSONObject("artist").getString("id"));
    				    		}
    				    		
    				    		if (!jsonChiled.getJSONObject("artist").isNull("name")) {
    				    			itemArtist.setArtist_name(jsonChiled.getJSONObject("artist").getString("name"));
    				    		}
    				    		
    				    		if (!jsonChiled.getJSONObject("artist").isNull("type")) {
    				    			itemArtist.setArtist_type(jsonChiled.getJSONObject("artist").getString("type"));
    				    		}
    				    		
    				    		// Quality and explicit flags are optional and feed the badge shown
    				    		// by the adapter.
    				    		if (!jsonChiled.isNull("audioQuality")) {
		    						itemArtist.setAudioQuality(jsonChiled.getString("audioQuality"));
    				    		}
    				    		
    				    		if (!jsonChiled.isNull("explicit")) {
		    						itemArtist.setExplicit(jsonChiled.getString("explicit"));
    				    		}
    				    		
    				    		rows.add(itemArtist);
        					}
        					
        					// addRisingRows already refreshes the adapter on the UI thread; the
        					// extra refresh message is skipped while the view and so the handler
        					// do not exist yet.
        					addRisingRows(rows);
        					if(mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
        					// Hides the loading overlay and reopens paging for the scroll
        					// listener.
        					bProgressDisable = true;
        					getProgress();
        					
        					bUpdatedBG = false;
        				} catch (JSONException e) {
        					e.printStackTrace();
        					addRisingRows(rows);
        					
        					bProgressDisable = true;
    						getProgress();
    						
    						bUpdatedBG = false;
        				}	 
	        		}
	    		}
	    	}, path, limit, offset, country);
		} else {
	    	// Track-row variant of the same request and page handling as above.
	    	TIDALSession.getPostMenuRising(new TIDALCallBack.TIDALResponseCallback() {
	    		@Override
	    		public void onResponse(String res) {
	        		if (getActivity() != null && res != null) {
	        			ArrayList<TIDALItem> rows = new ArrayList<TIDALItem>();
	        			try {
        					JSONObject jsonTrack = new JSONObject(res);
        					
        					if (!jsonTrack.isNull("totalNumberOfItems")) {
            					totalNumberOfItems = Integer.parseInt(jsonTrack.getString("totalNumberOfItems"));
        					}
        					
        					JSONArray jsonArray = jsonTrack.getJSONArray("items");
        					for (int i = 0; i < jsonArray.length(); i++) {
        						JSONObject jsonChiled = jsonArray.getJSONObject(i);
        						
    				    		TIDALItem itemArtist = new TIDALItem();
    				    		itemArtist.setSection(1);
    				    		itemArtist.setId(jsonChiled.getString("id"));
    				    		itemArtist.setTitle(jsonChiled.getString("title"));
    				    		itemArtist.setDuration(jsonChiled.getString("duration"));
    				    		itemArtist.setStreamReady(jsonChiled.getString("streamReady"));
    				    		itemArtist.setStreamStartDate(jsonChiled.getString("streamStartDate"));
    				    		itemArtist.setAllowStreaming(jsonChiled.getString("allowStreaming"));
    				    		itemArtist.setPremiumStreamingOnly(jsonChiled.getString("premiumStreamingOnly"));
    				    		itemArtist.setVersion(jsonChiled.getString("version"));
    				    		itemArtist.setUrl(jsonChiled.getString("url"));
    				    		itemArtist.setPopularity(jsonChiled.getString("popularity"));
    				    		
    				    		if (!jsonChiled.getJSONObject("artist").isNull("id")) {
    				    			itemArtist.setArtist_id(jsonChiled.getJSONObject("artist").getString("id"));
    				    		}
    				    		
    				    		if (!jsonChiled.getJSONObject("artist").isNull("name")) {
    				    			itemArtist.setArtist_name(jsonChiled.getJSONObject("artist").getString("name"));
    				    		}
    				    		
    				    		if (!jsonChiled.getJSONObject("artist").isNull("type")) {
    				    			itemArtist.setArtist_type(jsonChiled.getJSONObject("artist").getString("type"));
    				    		}
    				    		
    				    		// The album object must exist; its id, title and cover are each
    				    		// optional.
    				    		if (!jsonChiled.getJSONObject("album").isNull("id")) {
    				    			itemArtist.setAlbum_id(jsonChiled.getJSONObject("album").getString("id"));
    				    		}
    				    		
    				    		if (!jsonChiled.getJSONObject("album").isNull("title")) {
    				    			itemArtist.setAlbum_title(jsonChiled.getJSONObject("album").getString("title"));
    				    		}
    				    		
    				    		if (!jsonChiled.getJSONObject("album").isNull("cover")) {
    				    			itemArtist.setAlbum_cover(jsonChiled.getJSONObject("album").getString("cover"));
    				    		}
    				    		   				    		
    				    		if (!jsonChiled.isNull("audioQuality")) {
		    						itemArtist.setAudioQuality(jsonChiled.getString("audioQuality"));
    				    		}
    				    		
    				    		if (!jsonChiled.isNull("explicit")) {
		    						itemArtist.setExplicit(jsonChiled.getString("explicit"));
    				    		}
    				    		
    				    		rows.add(itemArtist);
        					}
        					
        					addRisingRows(rows);
        					if(mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
        					bProgressDisable = true;
        					getProgress();
        					
        					bUpdatedBG = false;
        				} catch (JSONException e) {
        					e.printStackTrace();
        					addRisingRows(rows);
        					
        					bProgressDisable = true;
    						getProgress();
    						
    						bUpdatedBG = false;
        				}
	        		}
	    		}
	    	}, path, limit, offset, country);
		}
	}
	
	/**
	 * Fetches the next page only while the server total exceeds nIndex. With total 100 and nIndex
	 * 20 after the first page, it asks for 50 from offset 20 and sets nIndex to 70; the next call
	 * asks for 50 from 70, and at nIndex 120 it stops. When nothing is requested bUpdatedBG stays
	 * true, so the scroll listener stops posting.
	 */
	public void loadRefreshTableData(int limit, int offset) {
		if (totalNumberOfItems > nIndex) {
			nIndex = nIndex + limit;
			if (nTidalType == 1) {
		    	TIDALSession.getPostMenuRising(new TIDALCallBack.TIDALResponseCallback() {
		    		@Override
		    		public void onResponse(String res) {
		        		// A null reply reopens paging; nIndex has already advanced, so the next
		        		// request starts after the range that failed.
		        		if (res == null) {
		        			bUpdatedBG = false;
		        		}
		        		if (getActivity() != null && res != null) {
		        			ArrayList<TIDALItem> rows = new ArrayList<TIDALItem>();
		        			try {
	        					JSONObject jsonTrack = new JSONObject(res);
	        					JSONArray jsonArray = jsonTrack.getJSONArray("items");
	        					for (int i = 0; i < jsonArray.length(); i++) {
	        						JSONObject jsonChiled = jsonArray.getJSONObject(i);
	        						
	    				    		TIDALItem itemArtist = new TIDALItem();
	    				    		// Same album-row fields as the first page; the total is not
	    				    		// read again here.
	    				    		itemArtist.setSection(0);
	    				    		itemArtist.setId(jsonChiled.getString("id"));
	    				    		itemArtist.setTitle(jsonChiled.getString("title"));
	    				    		itemArtist.setDuration(jsonChiled.getString("duration"));
	    				    		itemArtist.setStreamReady(jsonChiled.getString("streamReady"));
	    				    		itemArtist.setStreamStartDate(jsonChiled.getString("streamStartDate"));
	    				    		itemArtist.setAllowStreaming(jsonChiled.getString("allowStreaming"));
	    				    		itemArtist.setPremiumStreamingOnly(jsonChiled.getString("premiumStreamingOnly"));
	    				    		itemArtist.setNumberOfTracks(jsonChiled.getString("numberOfTracks"));
	    				    		itemArtist.setReleaseDate(jsonChiled.getString("releaseDate"));
	    				    		itemArtist.setCopyright(jsonChiled.getString("copyright"));
	    				    		itemArtist.setType(jsonChiled.getString("type"));
	    				    		itemArtist.setVersion(jsonChiled.getString("version"));
	    				    		itemArtist.setUrl(jsonChiled.getString("url"));
	    				    		itemArtist.setCover(jsonChiled.getString("cover"));
	    				    		itemArtist.setUpc(jsonChiled.getString("upc"));
	    				    		itemArtist.setPopularity(jsonChiled.getString("popularity"));
	    				    		
	    				    		if (!jsonChiled.getJSONObject("artist").isNull("id")) {
	    				    			itemArtist.setArtist_id(jsonChiled.getJSONObject("artist").getString("id"));
	    				    		}
	    				    		
	    				    		if (!jsonChiled.getJSONObject("artist").isNull("name")) {
	    				    			itemArtist.setArtist_name(jsonChiled.getJSONObject("artist").getString("name"));
	    				    		}
	    				    		
	    				    		if (!jsonChiled.getJSONObject("artist").isNull("type")) {
	    				    			itemArtist.setArtist_type(jsonChiled.getJSONObject("artist").getString("type"));
	    				    		}
	    				    		
	    				    		if (!jsonChiled.isNull("audioQuality")) {
			    						itemArtist.setAudioQuality(jsonChiled.getString("audioQuality"));
	    				    		}
	    				    		
	    				    		if (!jsonChiled.isNull("explicit")) {
			    						itemArtist.setExplicit(jsonChiled.getString("explicit"));
	    				    		}
	    				    		
	    				    		rows.add(itemArtist);
	        					}
	        					
	        					addRisingRows(rows);
	        					// Paging is only started from mMainHandler, so the handler exists
	        					// by the time this runs.
	        					mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
	        					bProgressDisable = true;
	        					getProgress();
	        					
        						// Reopens paging once this page's rows have been queued for the
        						// list.
        						bUpdatedBG = false;
	        				} catch (JSONException e) {
	        					// Rows parsed before the bad item are kept and paging reopens.
	        					e.printStackTrace();
	        					addRisingRows(rows);
	        					bUpdatedBG = false;
	        					
	        					bProgressDisable = true;
	    						getProgress();
	        				}
		        		}
		    		}
		    	}, path, limit, offset, MainActivity.tidal_countryCode);
			} else {
		    	// Track-row variant of the next-page request, with the same paging rules.
		    	TIDALSession.getPostMenuRising(new TIDALCallBack.TIDALResponseCallback() {
		    		@Override
		    		public void onResponse(String res) {
		        		if (res == null) {
		        			bUpdatedBG = false;
		        		}
		        		if (getActivity() != null && res != null) {
		        			ArrayList<TIDALItem> rows = new ArrayList<TIDALItem>();
		        			try {
	        					JSONObject jsonTrack = new JSONObject(res);
	        					JSONArray jsonArray = jsonTrack.getJSONArray("items");
	        					for (int i = 0; i < jsonArray.length(); i++) {
	        						JSONObject jsonChiled = jsonArray.getJSONObject(i);
	        						
	    				    		TIDALItem itemArtist = new TIDALItem();
	    				    		itemArtist.setSection(1);
	    				    		itemArtist.setId(jsonChiled.getString("id"));
	    				    		itemArtist.setTitle(jsonChiled.getString("title"));
	    				    		itemArtist.setDuration(jsonChiled.getString("duration"));
	    				    		itemArtist.setStreamReady(jsonChiled.getString("streamReady"));
	    				    		itemArtist.setStreamStartDate(jsonChiled.getString("streamStartDate"));
	    				    		itemArtist.setAllowStreaming(jsonChiled.getString("allowStreaming"));
	    				    		itemArtist.setPremiumStreamingOnly(jsonChiled.getString("premiumStreamingOnly"));
	    				    		itemArtist.setVersion(jsonChiled.getString("version"));
	    				    		itemArtist.setUrl(jsonChiled.getString("url"));
	    				    		itemArtist.setPopularity(jsonChiled.getString("popularity"));
	    				    		
	    				    		if (!jsonChiled.getJSONObject("artist").isNull("id")) {
	    				    			itemArtist.setArtist_id(jsonChiled.getJSONObject("artist").getString("id"));
	    				    		}
	    				    		
	    				    		if (!jsonChiled.getJSONObject("artist").isNull("name")) {
	    				    			itemArtist.setArtist_name(jsonChiled.getJSONObject("artist").getString("name"));
	    				    		}
	    				    		
	    				    		if (!jsonChiled.getJSONObject("artist").isNull("type")) {
	    				    			itemArtist.setArtist_type(jsonChiled.getJSONObject("artist").getString("type"));
	    				    		}
	    				    		
	    				    		if (!jsonChiled.getJSONObject("album").isNull("id")) {
	    				    			itemArtist.setAlbum_id(jsonChiled.getJSONObject("album").getString("id"));
	    				    		}
	    				    		
	    				    		if (!jsonChiled.getJSONObject("album").isNull("title")) {
	    				    			itemArtist.setAlbum_title(jsonChiled.getJSONObject("album").getString("title"));
	    				    		}
	    				    		
	    				    		if (!jsonChiled.getJSONObject("album").isNull("cover")) {
	    				    			itemArtist.setAlbum_cover(jsonChiled.getJSONObject("album").getString("cover"));
	    				    		}
	    				    		    				    		
	    				    		if (!jsonChiled.isNull("audioQuality")) {
			    						itemArtist.setAudioQuality(jsonChiled.getString("audioQuality"));
	    				    		}
	    				    		
	    				    		if (!jsonChiled.isNull("explicit")) {
			    						itemArtist.setExplicit(jsonChiled.getString("explicit"));
	    				    		}
	    				    		
	    				    		rows.add(itemArtist);
	        					}
	        					
	        					addRisingRows(rows);
	        					mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
	        					bProgressDisable = true;
	        					getProgress();
	        					
        						bUpdatedBG = false;
	        				} catch (JSONException e) {
	        					e.printStackTrace();
	        					// Same recovery as the album branch: keep parsed rows, hide the
	        					// overlay, reopen paging.
	        					addRisingRows(rows);
	        					bProgressDisable = true;
	        					getProgress();
	        					
        						bUpdatedBG = false;
	        				}	        				
		        		}
		    		}
		    	}, path, limit, offset, MainActivity.tidal_countryCode);
			}
		}
	}
	
	/**
	 * Appends on the UI thread so arrRising changes only there, where the adapter and span lookup
	 * read it; when detached the rows are discarded.
	 */
	private void addRisingRows(final ArrayList<TIDALItem> rows) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					arrRising.addAll(rows);
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Callable from any thread: the visibility change is posted to the UI thread. It does nothing
	 * when detached or before onCreateView has found mProgressLoading.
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

    /** SKIN */
    public void initSkinNavibar() {
        // Must run after onCreateView has found the navigation views; the title comes from the
        // strNaviTitle argument and is null without arguments.
        mBtnNaviLeft1.setVisibility(View.VISIBLE);
        mBtnNaviLeft1.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
        mBtnNaviLeft2.setVisibility(View.VISIBLE);
        mBtnNaviLeft2.setBackgroundResource(R.drawable.selector_topnavi_btn_menu);
        mTxtNaviTitle.setText(strNaviTitle);
        mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);
        // The first right button is hidden; the second becomes the search button.
        mBtnNaviRight1.setVisibility(View.GONE);
        mBtnNaviRight2.setVisibility(View.VISIBLE);
        mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_search);
        mBtnNaviRight2.setText(R.string.search_hint);

        mBtnNaviLeft1.setOnClickListener(onBackClickListener);
        mBtnNaviLeft2.setOnClickListener(onMenuClickListener);
        mBtnNaviRight2.setOnClickListener(onSearchClickListner);
    }
      
    private View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// Back navigation is handled by MainActivity, not by this fragment.
        	MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
        }
    };
    
    private View.OnClickListener onMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// Asks MainActivity to open its side menu.
        	MainActivity.mMainHandler.sendEmptyMessage(MainActivity.TIDAL_MENU_OFEN);
        }
    };
    
    private View.OnClickListener onSearchClickListner = new View.OnClickListener() {
    	@Override
    	public void onClick(View v) {
    		// Opens the search dialog.
    		createNewSearch();
    	}
    };
    
    protected void createNewSearch() {
		// Asks for a search term; a non-empty term is URL-encoded for strPath and opens
		// TIDAL_Search, while the title keeps the raw term behind a Search: prefix.
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		
		LayoutInflater Inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
		View customView = Inflater.inflate(R.layout.layout_dialog_deezer, null);
		
		final EditText input = (EditText)customView.findViewById(R.id.dialog_playlist_edittext);
		
		TextView title = (TextView)customView.findViewById(R.id.dialog_playlist_title);
		title.setText(R.string.search_hint);
		
		Button postiButton = (Button)customView.findViewById(R.id.dialog_playlist_btn_positive);
		Button negativeButton = (Button)customView.findViewById(R.id.dialog_playlist_btn_negative);
		
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
  			@Override
  			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
  				if(actionId == EditorInfo.IME_ACTION_DONE){
  					Editable E = input.getText();
  					String UserInputString = E.toString();
   			    	
   			    	// An empty term closes this dialog and opens a notice asking for a search
   			    	// term.
   			    	if (!UserInputString.equals("") && UserInputString != null) {
   			    		// Marks that another view is being pushed, so the overlay stays hidden on
   			    		// return.
   			    		bViewShow = true;
   	  					String _UserInputString = TIDALSession.getEncodeURLComponent(UserInputString);
   	  					
   	  					TIDAL_Search search = new TIDAL_Search();
   	    				Bundle args = new Bundle();
   	    				args.putString("strNaviTitle", "Search:" + UserInputString);
   	    				args.putString("strPath", _UserInputString);
   	    				search.setArguments(args);
   		        		((BaseContainerFragment)getParentFragment()).replaceFragment(search, true);	
   	    				AD.dismiss();
   			    	} else {
   			    		AD.dismiss();
   			    		setTitleMessageDialog(R.string.notice, R.string.please_enter_search_name);
   			    	}
  				}
				return false;
  			}
		});
		
		// The positive button runs the same steps as the Done action.
		postiButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Editable E = input.getText();
				String UserInputString = E.toString();
				 
			   	if (!UserInputString.equals("") && UserInputString != null) {
			   		bViewShow = true;
					String _UserInputString = TIDALSession.getEncodeURLComponent(UserInputString);
					
					TIDAL_Search search = new TIDAL_Search();
					Bundle args = new Bundle();
					args.putString("strNaviTitle", "Search:" + UserInputString);
					args.putString("strPath", _UserInputString);
					search.setArguments(args);
			   		((BaseContainerFragment)getParentFragment()).replaceFragment(search, true);	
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
		// Same focus flags and visible keyboard as the playlist name dialog.
		AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
    
    /**
     * Posts its work to the UI thread, so callers on any thread can use it; title and message are
     * string resource ids, and the single button only closes the notice.
     */
    public void setTitleMessageDialog(final int title, final int message) {
    	if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
            		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
            		final AlertDialog AD = ADB.create();
            		
            		LayoutInflater Inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
            		View customView = Inflater.inflate(R.layout.layout_dialog_common_deezerlist, null);
            		
            		TextView titleTextView = (TextView)customView.findViewById(R.id.dialog_list_title);
            		TextView messageTextView = (TextView)customView.findViewById(R.id.dialog_list_message);
            		messageTextView.setVisibility(View.VISIBLE);
            		messageTextView.setGravity(Gravity.CENTER);
            		Button cancelBtn = (Button)customView.findViewById(R.id.dialog_list_btn_cancel);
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
     
    ////////////////////////////////////////////////////////////////////////////////////
    // RecyclerView Delegate
    ////////////////////////////////////////////////////////////////////////////////////

    private class TIDAL_Menu_Rising_MOREAdapter extends RecyclerView.Adapter<ViewHodler> {
		
		@Override
		public int getItemCount() {
			// Counts arrRising directly; every append is followed by a refresh.
			return arrRising.size();
		}

		@Override
		public void onBindViewHolder(ViewHodler cell, int position) {
			TIDALItem cellItem = arrRising.get(position);	
			// getItemViewType mirrors the section: -1 header, 0 album cell, anything else a track
			// row, matching the layouts from onCreateViewHolder.
			switch (getItemViewType(position)) {
			case -1:
				// Header rows put the row itself on the MORE label so its click listener can post
				// it with message -2.
				cell.text_more.setText("MORE");
				cell.img_more.setImageResource(R.drawable.listview_brnext_on);
				cell.text_section.setText(cellItem.getTitle());	
				switch (cellItem.getSectionHeader()) {
				case TIDALItem.SECTIONHEADER_PLAYLISTS:
					cell.img_icon.setImageResource(R.drawable.list_ic_tidal_playlists);
					break;
				case TIDALItem.SECTIONHEADER_ALBUMS:
					cell.img_icon.setImageResource(R.drawable.list_ic_tidal_albums);
					break;
				case TIDALItem.SECTIONHEADER_TRACKS:
					cell.img_icon.setImageResource(R.drawable.list_ic_tidal_tracks);
					break;
				}
				
				cell.text_more.setTag(cellItem);
				cell.text_more.setOnClickListener(onMoreClickListener);
				break;
			case 0:
				// Each album cell is colWidth wide and colWidth plus 110 pixels tall.
				cell.itemView.setLayoutParams(new AbsListView.LayoutParams(colWidth, colWidth + 110)); 
					
				cell._title.setTypeface(MainActivity.SYSTEM_FONT);
				cell._artist.setTypeface(MainActivity.SYSTEM_FONT);
				
				cell._title.setText(cellItem.getTitle());
				cell._artist.setText(cellItem.getArtist_name());
				
				String _imageUrl = cellItem.getCover();
				
				// Album cells load the 320x320 cover through Picasso, with the same transparent
				// image as placeholder and error image; a row without a cover id leaves the image
				// view unchanged.
				if (_imageUrl != null && _imageUrl.length() != 0) {
					String imageUrl = _imageUrl.replace("-", "/");
    				imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/320x320.jpg";
					
					if (imageUrl.trim().length() == 0) {
						cell._albumart.setImageResource(R.drawable.list_ic_tidal_trans_h);
					} else {
						Picasso.with(getActivity()).load(imageUrl)
							.error(R.drawable.list_ic_tidal_trans_h)
							.placeholder(R.drawable.list_ic_tidal_trans_h)
							.into(cell._albumart);
					}
				}
				
				// One badge shows both flags: both set pick the combined icon, otherwise whichever
				// one is set; neither hides the badge.
				if (cellItem.getAudioQuality() && cellItem.getExplicit()) {
					// Hires + Explicit
					cell._button_track_hires.setVisibility(View.VISIBLE);
					cell._button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_hiresexplicit_off);
				} else if (cellItem.getAudioQuality()) {
					// Hires
					cell._button_track_hires.setVisibility(View.VISIBLE);
					cell._button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_quality_off);
				} else if (cellItem.getExplicit()) {
					// Explicit
					cell._button_track_hires.setVisibility(View.VISIBLE);
					cell._button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_explicit_off);
				} else {
					cell._button_track_hires.setVisibility(View.GONE);
				}
				break;
			case 1:
				// Converts the stored duration for display through TIDALSession.sec2String.
				String duration = TIDALSession.sec2String(cellItem.getDuration());
				cell.text_title.setTypeface(MainActivity.SYSTEM_FONT);
				cell.text_detail.setTypeface(MainActivity.SYSTEM_FONT);
				cell.text_duration.setTypeface(MainActivity.SYSTEM_FONT);

				cell.text_title.setText(cellItem.getTitle());
				cell.text_detail.setText(cellItem.getArtist_name());
				cell.text_duration.setText(duration);

				cell.button_info.setFocusable(false);
				
				// Track rows show the album cover in the same 320x320 size.
				String _imageUrl0 = cellItem.getAlbum_cover();
				if (_imageUrl0 != null && _imageUrl0.length() != 0) {
					String imageUrl = _imageUrl0.replace("-", "/");
    				imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/320x320.jpg";
					
					if (imageUrl.trim().length() == 0) {
						cell.img_albumart.setImageResource(R.drawable.list_ic_tidal_trans_h);
					} else {
						Picasso.with(getActivity()).load(imageUrl)
							.error(R.drawable.list_ic_tidal_trans_h)
							.placeholder(R.drawable.list_ic_tidal_trans_h)
							.into(cell.img_albumart);
					}
				}

				// Same badge rules as the album cell.
				if (cellItem.getAudioQuality() && cellItem.getExplicit()) {
					// Hires + Explicit
					cell.button_track_hires.setVisibility(View.VISIBLE);
					cell.button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_hiresexplicit_off);
				} else if (cellItem.getAudioQuality()) {
					// Hires
					cell.button_track_hires.setVisibility(View.VISIBLE);
					cell.button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_quality_off);
				} else if (cellItem.getExplicit()) {
					// Explicit
					cell.button_track_hires.setVisibility(View.VISIBLE);
					cell.button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_explicit_off);
				} else {
					cell.button_track_hires.setVisibility(View.GONE);
				}

				// The info button carries its row so the listener can post it with message 47872.
				cell.button_info.setTag(cellItem);
				cell.button_info.setOnClickListener(onInfoClickListener);
				break;
			}
		}	

		@Override
		public int getItemViewType(int position) {
			TIDALItem cellItem = arrRising.get(position);	
			// Section 0 is the album cell; every section other than -1 and 0 is a track row.
			if (cellItem.getSection() != -1) {
				if (cellItem.getSection() == 0) {
					return 0;
				} else {
					return 1;
				} 
			} else {
				return -1;
			}			
		}

		@Override
		public ViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
			ViewHodler hodler = null;
			LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
			
			// The view type decides both the layout and which fields the holder looks up.
			if (viewType == -1) {
				View sView = mInflater.inflate(R.layout.list_tidal_sectionheader_more, parent, false);
				hodler = new ViewHodler(sView, -1);
			} else if (viewType == 0) {
				View sView = mInflater.inflate(R.layout.list_tidal_albums, parent, false);
				hodler = new ViewHodler(sView, 0);
			} else {				
				View sView = mInflater.inflate(R.layout.list_tidal_tracks, parent, false);
				hodler = new ViewHodler(sView, 1);
			} 
			return hodler;		
		}
		
		private View.OnClickListener onInfoClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the favorite check that leads to the track menu.
				Message msg = new Message();
				msg.what = 47872;
				msg.obj = v.getTag();
				mMainHandler.sendMessage(msg);
			}
		};	
		
		private View.OnClickListener onMoreClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Header MORE taps go to the handler's -2 case with the header row.
				Message msg = new Message();
				msg.what = -2;
				msg.obj = v.getTag();
				mMainHandler.sendMessage(msg);
			}
		};	
	}
    
    /**
     * Holds the views of one of three layouts; only the fields for its type are looked up and the
     * rest stay null, so binding must use the fields matching getItemViewType.
     */
    private class ViewHodler extends RecyclerView.ViewHolder {
		// Section
		ImageView img_icon;
		ImageView img_more;
		TextView text_section;
		TextView text_more;
		
		// Albums
		TextView _title;
		TextView _artist;
		ImageView _albumart;
		Button _button_track_hires;
		
		// Tracks
		TextView text_title;
		TextView text_detail;
		TextView text_duration;
		ImageView img_albumart;
		Button button_info;
		Button button_track_hires;
		
		public ViewHodler(View convertView, int type) {
			super(convertView);
			
			if (type == -1) {
				img_icon = (ImageView)convertView.findViewById(R.id.image_section_icon);
				img_more = (ImageView)convertView.findViewById(R.id.image_section_more);
				text_section = (TextView)convertView.findViewById(R.id.text_section_title);
				text_more = (TextView)convertView.findViewById(R.id.text_section_more);
			} else if (type == 0) {
				// Title + Subtitle
				_title = (TextView)convertView.findViewById(R.id.text_tidal_title);
				_artist = (TextView)convertView.findViewById(R.id.text_tidal_detail);
				_albumart = (ImageView)convertView.findViewById(R.id.image_tidal_albumart);
				_button_track_hires = (Button)convertView.findViewById(R.id.button_track_hires);
			} else {
				text_title = (TextView)convertView.findViewById(R.id.text_track_title);
				text_detail = (TextView)convertView.findViewById(R.id.text_track_detail);
				text_duration = (TextView)convertView.findViewById(R.id.text_track_duration);
				img_albumart = (ImageView)convertView.findViewById(R.id.image_track_albumart);
				button_info = (Button)convertView.findViewById(R.id.button_track_info);
				button_track_hires = (Button)convertView.findViewById(R.id.button_track_hires);
			}
			
			// Every cell, headers included, gets the same tap listener; it decides by section what
			// to post.
			convertView.setOnClickListener(mOnClickListener);
		}
		
		private View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	// getPosition gives the row's position at tap time. Section 0 posts message 0 to
		    	// open the album, section 1 posts message 1 to play; headers and any other section
		    	// send nothing.
		    	TIDALItem cellItem = arrRising.get(getPosition());
		    	if (cellItem.getSection() != -1) {
			    	if (cellItem.getSection() == 0) {
			    		Message msg = new Message();
			    		msg.what = 0;
			    		msg.obj = arrRising.get(getPosition());
			    		mMainHandler.sendMessage(msg);
			    	}  else if (cellItem.getSection() == 1) {
			    		Message msg = new Message();
			    		msg.what = 1;
			    		msg.obj = arrRising.get(getPosition());
			    		mMainHandler.sendMessage(msg);
			    	}
		    	}
			}
		};
    }
    
	/** GESTURE */
	private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			// Reaching the end means the first visible position plus the number of attached
			// children equals the item count: with 70 rows, first visible 62 and 8 children gives
			// 70 and posts the paging request.
			int childCount = recyclerView.getChildCount();
			int totalItemCount = gridLayoutManager.getItemCount();
            int firstView = gridLayoutManager.findFirstVisibleItemPosition();
            
            // While a page is pending bUpdatedBG is true, so scrolling does not post again.
            if (!bUpdatedBG) {
            	if (childCount + firstView == totalItemCount) {
        			mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED_MORE);
                }
            }
		}
	};
}
