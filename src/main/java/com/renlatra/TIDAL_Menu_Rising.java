/*
 * Shows a grid of new albums and tracks fetched through TIDALSession, and turns taps into album,
 * artist, search, playlist, favorite and playback actions. onCreate requests two albums, and only
 * that response's callback requests ten tracks. Each batch is appended to the shared list
 * arrRising on the UI thread through addRisingRows. The adapter, the grid span lookup and the
 * click listeners all read arrRising, where section -1 marks a header, 0 an album and 1 a track.
 * Taps and network results become Messages for mMainHandler, which is built in onCreateView and
 * performs the screen replacements, queue setup and toasts on the thread that created it.
 */
package com.renlatra;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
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
import com.renlatra.artist.TIDAL_Artists;
import com.renlatra.playlist.TIDALPlaylistAdapter;
import com.renlatra.rising.TIDAL_Menu_Rising_MORE;
import com.renlatra.search.TIDAL_Search;
import com.renlatra.sidemenu.RightSideViewController;
import com.renlatra.sidemenu.RightSideViewControllerAdatper;
import com.renlatra.sidemenu.TIDAL_Description;
import com.renlatra.tracks.TIDAL_FinalView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences deprecation warnings from calls used below, such as ViewHolder.getPosition in the row
 * click listener.
 */
@SuppressWarnings("deprecation")
public class TIDAL_Menu_Rising extends Fragment 
{
	private static final String TAG = "TIDAL_Menu_Rising";
	/**
	 * Message codes known only to mMainHandler: NOTIFYDATASETCHANGED redraws the grid from
	 * arrRising, and NOTICE shows a toast chosen by arg1.
	 */
	private static final int		NOTIFYDATASETCHANGED		= 0x0000AB00;
	private static final int 		NOTICE						= 0x0000AB01;
	
	//Skin_NaviBar
	private Button 					mBtnNaviLeft1;
	private Button 					mBtnNaviLeft2;
	private Button 					mBtnNaviRight1;
	private Button 					mBtnNaviRight2				= null;
	private TextView 				mTxtNaviTitle				= null;
	
	/**
	 * Root of the inflated layout; every view lookup in onCreateView goes through it, and
	 * onCreateView returns it as the fragment's view.
	 */
	private ViewGroup 				mViewGroup   				= null;
	
	/**
	 * Grid of header, album and track rows; its layout manager, span lookup and adapter are
	 * attached in onCreateView.
	 */
	private RecyclerView			recyclerview				= null;
	/**
	 * Loading overlay shown while the album and track requests are pending; getProgress toggles it
	 * and does nothing while it is still null before the first view exists.
	 */
	private FrameLayout 			mProgressLoading 			= null;
	
	/**
	 * True once the track load has ended, whether by success, parse error or null reply, or when
	 * the overlay should not be shown at all; getProgress hides the overlay while it is true and
	 * shows it otherwise.
	 */
	private boolean 				bProgressDisable 			= false;
	
	/**
	 * Created in onCreateView on the UI thread, so every Message sent to it is handled there. It
	 * stays null until the first view is built, which is why the load callbacks check it before
	 * sending the redraw message.
	 */
	public Handler					mMainHandler				= null;
	
	/**
	 * Flat row list in display order: a section -1 header, then its section 0 albums or section 1
	 * tracks. It is created in onCreate and only appended to, so a rebuilt view shows the loaded
	 * rows again without a new request.
	 */
	private ArrayList<TIDALItem>	arrRising					= null;
	/**
	 * Replaced by a fresh instance in onCreateView; addRisingRows notifies whichever instance the
	 * field holds at the moment its runnable runs.
	 */
	private TIDAL_Menu_RisingAdapter		adapter			= null;
	
	/**
	 * Width in pixels of one album cell: half the screen, since the grid has two columns.
	 */
	int								colWidth					= 0;
	
	/**
	 * Set true just before every screen replacement started from here; when the view is rebuilt on
	 * return, onCreateView sees it and keeps the overlay hidden.
	 */
	private boolean					bViewShow					= false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The row list and adapter exist before any view so the load callbacks, which may answer
		// before onCreateView runs, always have a list to append to.
		arrRising		= new ArrayList<TIDALItem>();
		adapter			= new TIDAL_Menu_RisingAdapter();
		bViewShow		= false;
		// Starts the chained load: two albums from offset 0 in the user's country; the album
		// callback then requests the tracks.
		getAlbums("albums", 2, 0, MainActivity.tidal_countryCode);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) 
	{	
		mViewGroup = (ViewGroup) inflater.inflate(R.layout.layout_tidal_normal_norecyclerview_drawer, container, false);
	    
		mBtnNaviLeft1	= (Button) mViewGroup.findViewById(R.id.btn_left1_navibar);
	    mBtnNaviLeft2	= (Button) mViewGroup.findViewById(R.id.btn_left2_navibar);
	    mBtnNaviRight1	= (Button) mViewGroup.findViewById(R.id.btn_right1_navibar);
	    mBtnNaviRight2	= (Button) mViewGroup.findViewById(R.id.btn_right2_navibar);
	    mTxtNaviTitle	= (TextView) mViewGroup.findViewById(R.id.txt_center_navibar);
	    mProgressLoading = (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);
		recyclerview	= (RecyclerView) mViewGroup.findViewById(R.id.recycler_view);
		
		// Declares that the RecyclerView's own size doesn't change with its content, so adapter
		// updates don't force it to be measured again.
		recyclerview.setHasFixedSize(true);

		recyclerview.setFocusable(false);
        // Example: a 1080 pixel wide screen gives 540 pixel columns, and album cells are then
        // bound at 540 by 630 in onBindViewHolder.
        colWidth		= MainActivity.screenWidth/2;
        
        // Two spans per grid line; the lookup below decides how many of them each row takes.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        gridLayoutManager.setAutoMeasureEnabled(true);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() 
        {
            @Override
            public int getSpanSize(int position) 
            {
                // Reads the same arrRising index the adapter binds. For rows header, album, album,
                // header, track the spans are 2, 1, 1, 2, 2, giving four grid lines.
                TIDALItem item = arrRising.get(position);
                // albums share a row two by two, headers and tracks take the full width
                if (item.getSection() != -1 && item.getSection() == 0)
                	return 1;
                else
                	return 2;
            }
        });
        
        recyclerview.setLayoutManager(gridLayoutManager);
		adapter.notifyDataSetChanged();       		
        
        initSkinNavibar();
		
		// A first visit with loading still pending shows the overlay, unless
		// Browser.bTidalProgress is set, in which case it is hidden again at once; a return after
		// a screen replacement, or a load that already finished, hides it.
		if(bViewShow == false && !bProgressDisable)
		{
			bProgressDisable = false;
			getProgress();
			
			if(Browser.bTidalProgress == true)
			{
				bProgressDisable = true;
	        	getProgress();
	        }
		}
		else
		{
			bProgressDisable = true;
        	getProgress();
		}

		// A fresh adapter is attached on each view creation; it reads the kept arrRising, so rows
		// loaded earlier appear at once.
		adapter			= new TIDAL_Menu_RisingAdapter();	
		recyclerview.setAdapter(adapter);
		
		// Each case is reached by a Message built in this class: -2 from a header's MORE text, 0
		// and 1 from album and track taps, 47872 from a track's info button, 47873 from the
		// favorite check, 45059 from the artist lookup, plus the playlist list, redraw and toast
		// codes.
		mMainHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				switch(msg.what)
				{
					// MORE on a section header: the header's section-header constant picks which
					// list screen opens, and any value other than playlists or albums falls
					// through to the tracks screen.
					case -2:
					{
						// The header row itself, stored as the MORE text's tag in
						// onBindViewHolder.
						TIDALItem objMore = (TIDALItem) msg.obj;
	        			if(objMore != null)
	        			{
	        				bViewShow 	= true;
	        				
	        				if (objMore.getSectionHeader() == TIDALItem.SECTIONHEADER_PLAYLISTS) 
	        				{
	        					TIDAL_Menu_Rising_MORE newFinal = new TIDAL_Menu_Rising_MORE();
	        					Bundle args = new Bundle();
	        					args.putString("strNaviTitle", "TIDAL Rising : Playlists");
	        					// The playlists list gets nTidalType 0 and no path; albums and
	        					// tracks pass 1 and 2 with the matching path string.
	        					args.putInt("nTidalType", 0);
	        					newFinal.setArguments(args);
	        					((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);	
	        				}
	        				else if (objMore.getSectionHeader() == TIDALItem.SECTIONHEADER_ALBUMS) 
	        				{
	        					TIDAL_Menu_Rising_MORE newFinal = new TIDAL_Menu_Rising_MORE();
	        					Bundle args = new Bundle();
	        					args.putString("strNaviTitle", "TIDAL Rising : Albums");
	        					args.putInt("nTidalType", 1);
	        					args.putString("strPath", "albums");
	        					newFinal.setArguments(args);
	        					((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);	
	        				}
	        				else
	        				{
	        					TIDAL_Menu_Rising_MORE newFinal = new TIDAL_Menu_Rising_MORE();
	        					Bundle args = new Bundle();
	        					args.putString("strNaviTitle", "TIDAL Rising : Tracks");
	        					args.putInt("nTidalType", 2);
	        					args.putString("strPath", "tracks");
	        					newFinal.setArguments(args);
	        					((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);	
	        				}
	        			}
					}
					break;
					// Album tap: opens the album screen with the album's title and id, adding a
					// large cover only when the album has a cover id.
					case 0:
					{
						// The message may be handled after the fragment was detached; without an
						// activity the parent fragment can't take a replacement, so nothing
						// happens.
						if(getActivity() != null)
						{
	        				TIDALItem cellItem = (TIDALItem) msg.obj;
	        				
	        				if(cellItem != null)
	        				{
	        					bViewShow = true;
	        					
	        					TIDAL_FinalView newFinal = new TIDAL_FinalView();
			        			
			        			Bundle args = new Bundle();
			        			args.putString("strNaviTitle", cellItem.getTitle());
			        			args.putString("strUUID", cellItem.getId());
			        			args.putInt("nTidalType", 1);
			        			
			        			String _imageUrl = cellItem.getCover();
			        			if(_imageUrl == null || _imageUrl.length() == 0)
			        			{
			        				
			        			}
			        			else
			        			{
		        					// The cover id's dashes become path separators and a size
		        					// folder is appended to the image host base path; a cover id
		        					// a-b-c becomes a/b/c/640x640.jpg.
		        					_imageUrl 		= _imageUrl.replace("-", "/");
		        					String imageUrl	= "http://resources.wimpmusic.com/images/" + _imageUrl + "/640x640.jpg";
		        					args.putString("strAlbumArt", imageUrl);
			        			}
			        			newFinal.setArguments(args);
	        					((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);	
	        				}	        				
						}
					}
					break;
					// Track tap: queues every stream-ready track row of arrRising and starts
					// playback at the tapped one.
					case 1:
					{
						if(getActivity() != null)
						{
	        				TIDALItem cellItem = (TIDALItem) msg.obj;
	        				
	        				if(cellItem != null)
	        				{
	        					// The queue is rebuilt from the whole list on every tap, not only
	        					// from the tapped row.
	        					ArrayList<ContentItem> arrContents	= new ArrayList<ContentItem>();
	        					int playIndex						= 0;
	        					// Only section 1 rows count; headers and albums are skipped, and
	        					// tracks not ready for streaming never enter the queue.
	        					for(int i=0; i<arrRising.size(); i++)
	        					{
	        						TIDALItem cell					= arrRising.get(i);
	        						
	        						if(cell.getSection() != 1)
	        							continue;
	        							
	        						if(cell.getStreamReady())
	        						{
	        							ContentItem itemTrack 	= new ContentItem();
				        				// Local mode 6 and item class 8 are the same values the
				        				// Track Radio entry gives its items, so both playback
				        				// paths hand MainActivity alike items.
				        				itemTrack.setLocalMode(6);
		    				  			itemTrack.setItemClass(8);
		    				  			itemTrack.setAlbum(cell.getAlbum_title());
		    				  			itemTrack.setArtist(cell.getArtist_name());
		    				  			itemTrack.setTitle(cell.getTitle());
		    				  			// The queue uses the 320 size folder, smaller than the 640
		    				  			// one used when opening an album screen.
		    				  			String _imageUrl = cell.getAlbum_cover();
		    				  			if(_imageUrl == null || _imageUrl.length() == 0)
		    				  			{
		    				  				
		    				  			}
				    				  	else
				    				  	{
				    				  		_imageUrl = _imageUrl.replace("-", "/");
				    				  		String imageUrl	= "http://resources.wimpmusic.com/images/" + _imageUrl + "/320x320.jpg";
				    				  		itemTrack.setAlbumArt(imageUrl);
				    				  		itemTrack.setAlbumArtUri(imageUrl);
				    				  	}					    				  					    				  	
		    				  	
				    				  	// Rows without a duration keep whatever default
				    				  	// ContentItem has.
				    				  	if(cell.getDuration() != null)
				    				  		itemTrack.setDuration(TIDALSession.getDuration(cell.getDuration()));
				    				  					    				  	
				    				  	itemTrack.setId(cell.getId());
				    				  	arrContents.add(itemTrack);
	        						}
	        					}
	        					
	        					// Finds the tapped track inside the filtered queue, not inside
	        					// arrRising. Example: rows header, album, album, header, t1 ready,
	        					// t2 not ready, t3 ready; tapping t3 gives the queue t1, t3 and
	        					// playIndex 1. If the tapped track isn't in the queue, playIndex
	        					// stays 0 and the first queued track plays.
	        					int nCountTrack 				= arrContents.size();
	        					for(int j=0; j<nCountTrack; j++)
	        					{
	        						ContentItem tracks			= arrContents.get(j);
	        						if(cellItem.getId().equals(tracks.getId()))
	        						{
	        							playIndex				= j;
	        							break;
	        						}
	        					}

	        					// With no playable track the break leaves the switch before the
	        					// queue is touched, so the current queue stays as it was.
	        					if(nCountTrack == 0)
	        						break;

	        					// playIndex is set before the queue data is handed over, then
	        					// MainActivity is told to set up the queue and afterwards to start
	        					// the chosen track; both messages go to the same handler, which
	        					// handles them in the order sent.
	        					MainActivity.mQueueManager.playIndex = playIndex;
								MainActivity.mQueueManager.setQueueDataAdd(arrContents);
							    
							    MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
							    
							    Message msg0 = new Message();
							    msg0.what = MainActivity.STARTPLAY;
								// playIndex is either 0 or a found position, and the queue is not
								// empty here, so the lookup stays in range.
								msg0.obj = arrContents.get(playIndex);
								MainActivity.mMainHandler.sendMessage(msg0); 								
	        				}	        				
						}						
					}
					break;
					// Playlist choices fetched by the Add to Playlist menu entry; arg1 carries the
					// track id as an int.
					case TIDALSession.TIDAL_PLAYLISTS_LIST_ADD:
					{
						ArrayList<TIDALItem> 	arrPlaylist = (ArrayList<TIDALItem>) msg.obj;
						getPlaylistAdd(arrPlaylist, msg.arg1);		
					}
					break;
					// Redraw requested by the load callbacks after rows were added; skipped once
					// the fragment is detached.
					case NOTIFYDATASETCHANGED:
					{
						if(getActivity() != null)
							adapter.notifyDataSetChanged();
					}
					break;
					// Toast for favorite and playlist results: arg1 0 shows the removal text, 1
					// the added text, and any other value shows nothing.
					case NOTICE:
					{
						// A toast needs a context, so a detached fragment drops the notice.
						if(getActivity() == null) break;
						switch(msg.arg1)
						{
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
					// Artist lookup result: the item built in the Go to Artist callback carries
					// the artist name, id and picture URL or null, and opens the artist screen
					// with nTidalType 3.
					case 45059:
					{
        				TIDALItem	item 	= (TIDALItem) msg.obj;
        				
        				bViewShow 			= true;
        				
        				TIDAL_Artists newFinal 	= new TIDAL_Artists();
	        			Bundle args 			= new Bundle();
	        			args.putString("strNaviTitle", item.getArtist_name());
	        			args.putString("strUUID", item.getArtist_id());
	        			args.putInt("nTidalType", 3);
	        			// Here strAlbumArt is the artist picture URL already built in the lookup
	        			// callback, or null when the reply had no picture.
	        			args.putString("strAlbumArt", item.getCover());					        				
	        			newFinal.setArguments(args);
						((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);	
					}
					break;
					// Info button on a track row: first checks whether the track is among the
					// user's favorite tracks, with type 2 and path tracks; the answer comes back
					// as message 47873.
					case 47872:
					{
						TIDALItem obj 		= (TIDALItem) msg.obj;
						getPostFavoriteCheck(obj, 2, MainActivity.tidal_userId, "tracks", MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
					}
					break;
					// Favorite check result: arg1 1 means the track was found among the favorites,
					// which sets the favorite icon and whether that menu entry adds or removes.
					case 47873:
					{	
						TIDALItem obj 		= (TIDALItem) msg.obj;
						if(msg.arg1 == 0)
						{
							getTrackInfo(obj, false);
						}
						else
						{
							getTrackInfo(obj, true);
						}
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
	 * Shows the list built by the Add to Playlist entry: a New row first, the user's playlists,
	 * and a Cancel row last. Picking a playlist fetches its ETag and item count, then posts the
	 * track into it; success posts NOTICE with arg1 1 for the added toast. trackId is the numeric
	 * track id passed through arg1.
	 */
	private void getPlaylistAdd(ArrayList<TIDALItem> _arr, final int trackId)
	{
		final ArrayList<TIDALItem> thisArray	= _arr;	
		
		android.app.AlertDialog.Builder ADB 	= new android.app.AlertDialog.Builder(getActivity());
		final android.app.AlertDialog AD			= ADB.create();
		
		LayoutInflater li		= (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView			= li.inflate(R.layout.layout_dialog_tidal_addtoplaylist, null);
		
		TextView titleTextView	= (TextView) customView.findViewById(R.id.dialog_list_title);
		titleTextView.setText(R.string.deezer_add_track_to_my_playlist);
		
		ListView listView		= (ListView) customView.findViewById(R.id.dialog_list_listview);
		listView.setVisibility(View.VISIBLE);
		// The adapter draws the rows from the same list the click handler reads, so a position
		// maps straight to its item.
		TIDALPlaylistAdapter gradeAdapter = new TIDALPlaylistAdapter(getActivity(), thisArray);
		listView.setAdapter(gradeAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
	        @Override     
	        public void onItemClick(AdapterView<?> parent, View currentView, int position, long lposition)
	        {
	        	// The row's section, set when the list was built, decides the action: the New and
	        	// Cancel markers, or 1 for an existing playlist, which falls to the default
	        	// branch.
	        	final TIDALItem itemCell 	= thisArray.get(position); 
	        	
	        	switch(itemCell.getSection())
	        	{
	        		case TIDALSession.TIDAL_PLAYLISTS_LIST_NEW:
					{
						setCreateNewPlaylist(AD, itemCell, trackId);
					}
	        		break;
	        		case TIDALSession.TIDAL_PLAYLISTS_LIST_CANCEL:
					{
						AD.dismiss();
					}
	        		break;
	        		default:
	        		{
		        		// The add call needs the playlist's current ETag and item count, so it
		        		// runs only inside the ETag callback; a failed add shows no message.
		        		TIDALSession.getPostPlaylistEtag(new TIDALCallBack.TIDALResponseEtagCallback() 
		    			{
			        		@Override
			        		public void onResponse(String eTag, int totalNumberOfItems)
			        		{
			        			TIDALSession.getPostPlaylistAdd(new TIDALCallBack.TIDALResponseBooleanCallback() 
			        			{
					        		@Override
					        		public void onResponse(boolean res)
					        		{		
					        			if(res == true)
					        			{
					        				Message msg = new Message();
											msg.what = NOTICE;
											msg.arg1 = 1;
								    	    mMainHandler.sendMessage(msg);
					        			}
					        		}
			        			}, false, itemCell.getUuid(), itemCell.getUuid(), eTag, String.valueOf(trackId), totalNumberOfItems, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
			        		}
		    	        }, itemCell.getUuid(), MainActivity.tidal_countryCode);
	        		}
	        		break;
	        	}
	        	
				// The dialog closes right after any choice, before any network answer; for New,
				// setCreateNewPlaylist has already closed it and opened its own dialog.
				AD.dismiss();
			}
	    });
		
		// The custom view is set after show() so it replaces the layout the dialog installs when
		// shown; touches outside can't close it, only a row choice.
		AD.show();
		AD.setContentView(customView);
	    AD.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Asks for a playlist name, then chains three requests: create the playlist to get its uuid,
	 * fetch that playlist's ETag and item count, and add the track. The Done key and the positive
	 * button run the same chain. An empty name closes this dialog and shows a notice instead.
	 */
	private void setCreateNewPlaylist(AlertDialog alert, final TIDALItem cellItem, final int trackId)
	{
		// Closes the playlist picker so only the name dialog is on screen.
		if(alert != null)
			alert.dismiss();
		
		android.app.AlertDialog.Builder ADB 	= new android.app.AlertDialog.Builder(getActivity());
		final android.app.AlertDialog AD 		= ADB.create();
		
		LayoutInflater li 				= (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView 				= li.inflate(R.layout.layout_dialog_playlist, null);
		
		final EditText input 			= (EditText) customView.findViewById(R.id.dialog_playlist_edittext);
		Button positiveButton 			= (Button) customView.findViewById(R.id.dialog_playlist_btn_positive);
		Button negativeButton 			= (Button) customView.findViewById(R.id.dialog_playlist_btn_negative);
		
		positiveButton.setText(R.string.new_);
		negativeButton.setText(R.string.cancel);
		
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
    		@Override
    		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
    		{
    			// Only the keyboard's Done action submits; other editor actions do nothing here.
    			if (actionId == EditorInfo.IME_ACTION_DONE)
    			{
    				Editable E 				= input.getText();
    				String UserInputString 	= E.toString();
    				// Empty input replaces this dialog with a notice dialog rather than keeping it
    				// open for a retry.
    				if(UserInputString.equals("") || UserInputString == null)
    				{
    					AD.dismiss();
    	        		setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
    				}
    				else
    				{
    					// Each nested callback starts the next request, so the add never runs
    					// before the new playlist exists.
    					TIDALSession.getPostUserCreatePlaylist(new TIDALCallBack.TIDALResponseUUIDCallback() 
    					{
			        		@Override
			        		public void onResponse(final String uuid)
			        		{		
			        			// A null uuid means the playlist wasn't created; the dialog just
			        			// closes without a notice.
			        			if(uuid  == null)
			        			{
			        				AD.dismiss();
			        			}
			        			else
			        			{	
			        				TIDALSession.getPostPlaylistEtag(new TIDALCallBack.TIDALResponseEtagCallback() 
			        				{
						        		@Override
						        		public void onResponse(String eTag, int totalNumberOfItems)
						        		{
						        			TIDALSession.getPostPlaylistAdd(new TIDALCallBack.TIDALResponseBooleanCallback() 
						        			{
								        		@Override
								        		public void onResponse(boolean res) 
								        		{
								        			if(res == true)
								        			{
								        				Message msg = new Message();
														msg.what = NOTICE;
														msg.arg1 = 1;
											    	    mMainHandler.sendMessage(msg);
								        			}
								        			
							    	        		// The dialog stays open until the add answers, then
							    	        		// closes whether it succeeded or not.
							    	        		AD.dismiss();
								        		}
						        			}, false, uuid, cellItem.getId(), eTag, String.valueOf(trackId), totalNumberOfItems, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
						        		}
						    	        }, uuid, MainActivity.tidal_countryCode);
			        			}
			        		}
			    	    }, MainActivity.tidal_userId, UserInputString, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);    				
    				}
    			}
				// Returning false leaves the default handling of the Done action in place.
				return false;
    		}
        });
		
		// Same chain as the Done key above, for a tap on the New button.
		positiveButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Editable E 					= input.getText();
				String UserInputString 		= E.toString();
				
				if(UserInputString.equals("") || UserInputString == null)
				{
					AD.dismiss();
	        		setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
				}
				else
				{
					TIDALSession.getPostUserCreatePlaylist(new TIDALCallBack.TIDALResponseUUIDCallback() 
					{
		        		@Override
		        		public void onResponse(final String uuid)
		        		{
		        			if(uuid  == null)
		        				AD.dismiss();
		        			else
		        			{	
		        				TIDALSession.getPostPlaylistEtag(new TIDALCallBack.TIDALResponseEtagCallback() 
		        				{
					        		@Override
					        		public void onResponse(String eTag, int totalNumberOfItems)
					        		{
					        			TIDALSession.getPostPlaylistAdd(new TIDALCallBack.TIDALResponseBooleanCallback() 
					        			{
							        		@Override
							        		public void onResponse(boolean res) 
							        		{
							        			if(res == true)
							        			{
							        				Message msg = new Message();
													msg.what = NOTICE;
													msg.arg1 = 1;
										    	    mMainHandler.sendMessage(msg);
							        			}
							        			
						    	        		AD.dismiss();
							        		}
					        			}, false, uuid, cellItem.getId(), eTag, String.valueOf(trackId), totalNumberOfItems, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
					        		}
					    	        }, uuid, MainActivity.tidal_countryCode);
		        			}
		        		}
		    	    }, MainActivity.tidal_userId, UserInputString, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);    				
				}
			}
		});
		
		// Cancel closes the dialog without creating anything.
		negativeButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				AD.dismiss();
			}
		});
		
		AD.show();
		AD.setContentView(customView);
		AD.setCanceledOnTouchOutside(false);
		// Clearing these flags lets the EditText inside the dialog take focus and receive keyboard
		// input, and the soft input mode opens the keyboard together with the dialog.
		AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	/**
	 * Shows the six-entry action menu for a track. bFavorite, from the favorite check, picks the
	 * favorite icon and whether that entry removes or adds. Each entry's id is matched in the
	 * click switch below, and the dialog closes on any tap.
	 */
	public void getTrackInfo(final TIDALItem item, final boolean bFavorite)
	{
		// Without an activity no dialog can be built, so the info tap does nothing.
		if(getActivity() != null)
		{
			android.app.AlertDialog.Builder ADB = new android.app.AlertDialog.Builder(getActivity());
			final android.app.AlertDialog AD = ADB.create();
			
			LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customView = li.inflate(R.layout.alert_tidal_right_list, null);
			
			ListView lvRight = (ListView) customView.findViewById(R.id.lv_tidal_right);
			final ArrayList<RightSideViewController> arrItem = new ArrayList<RightSideViewController>();
			
			RightSideViewController item0 = new RightSideViewController();
			if(bFavorite == true)
			{
				// 720905 is the favorite entry's id in the click switch; the icon shows the state
				// the favorite check found.
				item0 = new RightSideViewController(720905, R.drawable.list_ic_tidal_favorite_on, "Favorite");		
			}
			else
			{
				item0 = new RightSideViewController(720905, R.drawable.list_ic_tidal_favorite_off, "Favorite");		
			}
			arrItem.add(item0);
			
			RightSideViewController item1 = new RightSideViewController(45056, R.drawable.selected_tidal_list_add_to_playlist, "Add to Playlist");		
			arrItem.add(item1);

			RightSideViewController item2 = new RightSideViewController(45057, R.drawable.selected_tidal_list_radio, "Track Radio");		
			arrItem.add(item2);
			
			RightSideViewController item3 = new RightSideViewController(45058, R.drawable.selected_tidal_list_trackinfo, "Track Info");		
			arrItem.add(item3);
			
			// 45059 also serves as the mMainHandler code that opens the artist screen once the
			// artist lookup answers.
			RightSideViewController item4 = new RightSideViewController(45059, R.drawable.selected_tidal_list_go_to_artist, "Go to Artist");		
			arrItem.add(item4);	
			
			RightSideViewController item5 = new RightSideViewController(45060, R.drawable.selected_tidal_list_go_to_album, "Go to Album");		
			arrItem.add(item5);			
			
			final RightSideViewControllerAdatper trackAdapter = new RightSideViewControllerAdatper(getActivity(), arrItem);
			lvRight.setAdapter(trackAdapter);
			
			lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
		        public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		        {
		        	final RightSideViewController cell 	= arrItem.get(position);
		        	
		        	switch(cell.getMenuID())
		        	{
						// Track Radio: requests the radio list for this track with 100 passed as
						// its count, and replaces playback with it.
						case 45057:
						{
		        			TIDALSession.getPostTracksRadio(new TIDALCallBack.TIDALResponseCallback() {
				        		@Override
				        		public void onResponse(String res)
				        		{
				        			// The reply can arrive after the fragment is gone; it is then
				        			// ignored.
				        			if(getActivity() != null)
				        			{
										if(res != null)
										{
											try 
											{
												// Each radio item becomes a ContentItem like those
												// queued on a track tap; album title, artist name,
												// cover and duration are copied only when not JSON
												// null, while title and id must be present.
												JSONArray jsonArray 						= new JSONObject(res).getJSONArray("items");
												ArrayList<ContentItem> arrContents			= new ArrayList<ContentItem>();
												
                                                for(int i=0; i< jsonArray.length(); i++)
                                                {
                                                	JSONObject jsonChiled 	= jsonArray.getJSONObject(i);
                                                    ContentItem itemTrack 	= new ContentItem();
                                                    
                                                    itemTrack.setLocalMode(6);
                                                    itemTrack.setItemClass(8);
                                                    
                                                    if(jsonChiled.getJSONObject("album").isNull("title") == false)
                                                    	itemTrack.setAlbum(jsonChiled.getJSONObject("album").getString("title"));
                                                    
                                                    if(jsonChiled.getJSONObject("artist").isNull("name") == false)
                                                    	itemTrack.setArtist(jsonChiled.getJSONObject("artist").getString("name"));
                                                    
                                                    itemTrack.setTitle(jsonChiled.getString("title"));
                                                    
                                                    if(jsonChiled.getJSONObject("album").isNull("cover") == false)
	                                                {
                                                    	String _imageUrl = jsonChiled.getJSONObject("album").getString("cover");
				                        	  			if(_imageUrl == null || _imageUrl.length() == 0)
				                        	  			{
				                        	  				
				                        	  			}
					                                  	else
					                                  	{
					                                  		_imageUrl = _imageUrl.replace("-", "/");
					                                  		String imageUrl	= "http://resources.wimpmusic.com/images/" + _imageUrl + "/320x320.jpg";
					                        	  			itemTrack.setAlbumArt(imageUrl);
					                        	  			itemTrack.setAlbumArtUri(imageUrl);
					                                  	}
	                                                }
		                        	  				
		                                            if(jsonChiled.isNull("duration") == false)
		                                            	itemTrack.setDuration(TIDALSession.getDuration(jsonChiled.getString("duration")));
                                                    
                                                    itemTrack.setId(jsonChiled.getString("id"));
                                                    
                                                    arrContents.add(itemTrack);
                                                }
                                                
                                                // Nothing came back, so the current queue is kept.
                                                if(arrContents.isEmpty())
                                                	return;
                                                
                                                // The radio list always starts playing at its first
                                                // track.
                                                MainActivity.mQueueManager.playIndex = 0;
    											MainActivity.mQueueManager.setQueueDataAdd(arrContents);
												    
												MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
											    
											    Message msg0 = new Message();
											    msg0.what = MainActivity.STARTPLAY;
												msg0.obj = arrContents.get(0);
												MainActivity.mMainHandler.sendMessage(msg0); 	
											} 
											catch(JSONException e) 
											{
												e.printStackTrace();
											}
										}   
				        			}
				        		}
		        			}, item.getId(), 100, MainActivity.tidal_countryCode);
						}
						break;
						// Add to Playlist: loads the user's playlists, passing 999 and 0 with the
						// user id, and hands the list to getPlaylistAdd through mMainHandler, so
						// the dialog is built on the handler's thread.
						case 45056:
						{
		        			TIDALSession.getPostMenuMyPlaylists(new TIDALCallBack.TIDALResponseCallback() {
				        		@Override
				        		public void onResponse(String res)
				        		{
				        			if(getActivity() != null)
				        			{
										if(res != null)
										{
											ArrayList<TIDALItem> arrPlaylistAdd = new ArrayList<TIDALItem>();
											
											// The New row is placed first and the Cancel row last;
											// their section markers, not their positions, decide
											// what a tap does.
											TIDALItem item0 	= new TIDALItem();
											item0.setSection(TIDALSession.TIDAL_PLAYLISTS_LIST_NEW);
											item0.setTitle(getString(R.string.queue_new_playlist));
											arrPlaylistAdd.add(item0);
											
											try 
											{
												JSONArray jsonArray 				= new JSONObject(res).getJSONArray("items");

                                                for(int i=0; i< jsonArray.length(); i++)
                                                {
                                                	JSONObject jsonChiled 	= jsonArray.getJSONObject(i);
                                                    
                                                    TIDALItem itemPlayist = new TIDALItem();
                                                    // Section 1 marks an existing playlist and reaches
                                                    // the default branch in getPlaylistAdd.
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
												
                                                Message msg 				= new Message();
                                	    	    msg.what 					= TIDALSession.TIDAL_PLAYLISTS_LIST_ADD;	
                                	    	    // The track id travels as an int in arg1, so it must
                                	    	    // parse as one; Integer.parseInt throws
                                	    	    // NumberFormatException otherwise.
                                	    	    msg.arg1 					= Integer.parseInt(item.getId());
                                	    	    msg.obj						= arrPlaylistAdd;
                                	    	    mMainHandler.sendMessage(msg);                                                
											} 
											catch(JSONException e) 
											{
												e.printStackTrace();
											}
										}   
				        			}
				        		}
		    	        }, MainActivity.tidal_userId, "playlists", 999, 0, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
						}
						break;
						// Go to Album: opens the album screen with the track's album id, album
						// title and a large cover when one is known.
						case 45060:
						{
							bViewShow = true;
							
							TIDAL_FinalView newFinal = new TIDAL_FinalView();
		        			
		        			Bundle args = new Bundle();
		        			args.putString("strNaviTitle", item.getAlbum_title());
		        			args.putString("strUUID", item.getAlbum_id());
		        			args.putInt("nTidalType", 1);
		        			
		        			String _imageUrl = item.getAlbum_cover();
		        			if(_imageUrl == null || _imageUrl.length() == 0)
		        			{
		        				
		        			}
		        			else
		        			{
	        					_imageUrl 		= _imageUrl.replace("-", "/");
	        					String imageUrl	= "http://resources.wimpmusic.com/images/" + _imageUrl + "/640x640.jpg";
	        					args.putString("strAlbumArt", imageUrl);
		        			}
	        				newFinal.setArguments(args);
        					((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);	
						}
						break;
						// Go to Artist: fetches the artist's details with type 3 only to get the
						// picture, then posts 45059 so mMainHandler opens the artist screen.
						case 45059:
						{
		        			TIDALSession.getPostDescription(new TIDALCallBack.TIDALResponseCallback() {
				        		@Override
				        		public void onResponse(String res)
				        		{
				        			if(getActivity() != null)
				        			{
										if(res != null)
										{
											try 
											{
												JSONObject jsonTrack 	= new JSONObject(res);
												
												TIDALItem cellItem 		= new TIDALItem();
												// A new item is built so only the artist name, id
												// and picture reach the handler.
												cellItem.setArtist_name(item.getArtist_name());
	        									cellItem.setArtist_id(item.getArtist_id());
                                                
	        									if(jsonTrack.isNull("picture") == false)
                                                {
		                                            String _imageUrl = jsonTrack.getString("picture");
		                        	  				if(_imageUrl == null || _imageUrl.length() == 0)
		                        	  				{
		                        	  					cellItem.setCover(null);
		                        	  				}
		                        	  				else
		                        	  				{
		                        	  					_imageUrl 		= _imageUrl.replace("-", "/");
		                        	  					// Artist pictures use a different size folder than
		                        	  					// album covers; a picture id a-b becomes
		                        	  					// a/b/640x428.jpg.
		                        	  					String imageUrl	= "http://resources.wimpmusic.com/images/" + _imageUrl + "/640x428.jpg";
		                        							
		                        	  					cellItem.setCover(imageUrl);
		                        	  				}
                                                }
	        									else
	        									{
	        										// No picture in the reply leaves the cover null, and
	        										// the artist screen then gets a null strAlbumArt.
	        										cellItem.setCover(null);
	        									}
		        		    	        	    
		                        	  			Message msg 	= new Message();
		                        	  			msg.what 		= 45059;
          									    msg.obj 		= cellItem;
          									    mMainHandler.sendMessage(msg);
											} 
											catch(JSONException e) 
											{
												e.printStackTrace();
											}
										}   
				        			}		        			
				        		}
		        			}, 3, item.getArtist_id(), MainActivity.tidal_countryCode);
						}
						break;
						case 45058:
						{
							// Track Info: opens the description screen for this track with
							// nTidalType 2.
							bViewShow = true;
							
							TIDAL_Description description = new TIDAL_Description();
							
							Bundle argsinfo = new Bundle();
							argsinfo.putString("strNaviTitle", item.getTitle());
		        			argsinfo.putString("strUUID", item.getId());
		        			argsinfo.putInt("nTidalType", 2);
		        			description.setArguments(argsinfo);
							
							((BaseContainerFragment) getParentFragment()).replaceFragment(description, true);
						}
						break;
						// Favorite toggle with type 2 and the track id: removal answers with
						// NOTICE arg1 0, addition with arg1 1, and a failed call shows nothing.
						case 720905:
						{
							if(bFavorite)
							{
								TIDALSession.getPostFavoriteDelete(new TIDALCallBack.TIDALResponseBooleanCallback() {
					        		@Override
					        		public void onResponse(boolean res)
					        		{	
					        			if(res == true)	
					        			{
					        				Message msg = new Message();
											msg.what = NOTICE;
											msg.arg1 = 0;
								    	    mMainHandler.sendMessage(msg);
					        			}
					        		}
			        			}, 2, MainActivity.tidal_userId, item.getId(), MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);	
							}
							else
							{
								TIDALSession.getPostFavoriteAdd(new TIDALCallBack.TIDALResponseBooleanCallback() {
					        		@Override
					        		public void onResponse(boolean res)
					        		{	
					        			if(res == true)	
					        			{
					        				Message msg = new Message();
											msg.what = NOTICE;
											msg.arg1 = 1;
								    	    mMainHandler.sendMessage(msg);
					        			}
					        		}
			        			}, 2, MainActivity.tidal_userId, item.getId(), MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);	
							}		
						}
						break;
		        	}
		        	
				    // Closes the menu at once for every entry, without waiting for any request.
				    AD.dismiss();
		        }
		    });
		    
		    AD.show();
		    AD.setContentView(customView);
		}
	}	
	
	/**
	 * Fetches the user's favorites of the given type and path and checks whether item's id is
	 * among them; a null list counts as not a favorite. The result goes to mMainHandler as 47873
	 * with arg1 1 or 0, which opens the track menu. Nothing is sent if the fragment was detached.
	 */
	public void getPostFavoriteCheck(final TIDALItem item, int type, String usersid, String path, String seesionId, String country)
	{	
		TIDALSession.getPostTidalFavoriteCheck(new TIDALCallBack.TIDALResponseFavoriteCallback() {
    		@Override
    		public void onResponse(ArrayList<TIDALItem> res)
    		{	
    			if(getActivity() != null)
    			{
    				boolean bFavorite = false;
    				
	    	       	if(res != null)
	    	       	{
	    	       		for(int i=0; i<res.size(); i++)
	    	       		{
	    	       			// Favorites are matched by id string, and the scan stops at the first
	    	       			// match.
	    	       			if(item.getId().equals(res.get(i).getId()))
	    	       			{
	    	       				bFavorite = true;
	    	       				break;
	    	       			}
	    	       		}
	    	       	}
	    	       	else
	    	       	{
	    	       		bFavorite = false;
	    	       	}
    	    		                        	  			
    	    	    Message msg 	= new Message();
    	    	    msg.what 		= 47873;
					if(bFavorite)
						msg.arg1 = 1;
					else
						msg.arg1 = 0;
					msg.obj 		= item;
					mMainHandler.sendMessage(msg);	        			
    			}
    		}
		}, type, usersid, path, seesionId, country);
	}
	
	/**
	 * Loads the album section and then starts the track load. While the fragment is attached,
	 * every outcome ends in getTracks: success, a parse error and a null reply. The header row is
	 * added only when at least one album came back.
	 */
	public void getAlbums(String path, int limit, int offset, String country)
	{
		TIDALSession.getPostMenuRising(new TIDALCallBack.TIDALResponseCallback() 
		{
			@Override
			public void onResponse(String res)
			{
				// Results arriving after detach are dropped, which also ends the chain before the
				// tracks request.
				if(getActivity() != null)
				{
					// A null response moves on to the tracks as a parse error does.
					if(res != null)
					{
						ArrayList<TIDALItem> rows = new ArrayList<TIDALItem>();
						try 
						{
                            // A reply without an items array throws here and reaches the catch
                            // with no rows built.
                            JSONArray jsonArray = new JSONObject(res).getJSONArray("items");
                            
                            if(jsonArray.length() > 0)
                            {
                            	// Section -1 marks a header row; its section-header constant later
                            	// picks the icon and the MORE target.
                            	TIDALItem selection0 = new TIDALItem();
    				            selection0.setSection(-1);
    				            selection0.setSectionHeader(TIDALItem.SECTIONHEADER_ALBUMS);
    				            selection0.setTitle("ALBUMS");
    				            rows.add(selection0);
                            }
                            
                            for(int i=0; i< jsonArray.length(); i++)
                            {
                            	// getString throws when a key is missing, ending the loop; the
                            	// catch keeps what was built so far. Example: two albums where the
                            	// second lacks upc leave the header and the first album.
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
                                itemArtist.setExplicit(jsonChiled.getString("explicit"));
                                itemArtist.setUpc(jsonChiled.getString("upc"));
                                itemArtist.setPopularity(jsonChiled.getString("popularity"));
                                
                                // Artist fields are each optional, but the artist object itself
                                // must be present or the parse fails.
                                if(jsonChiled.getJSONObject("artist").isNull("id") == false)
                                	itemArtist.setArtist_id(jsonChiled.getJSONObject("artist").getString("id"));
                                
                                if(jsonChiled.getJSONObject("artist").isNull("name") == false)
                                	itemArtist.setArtist_name(jsonChiled.getJSONObject("artist").getString("name"));
                                
                                if(jsonChiled.getJSONObject("artist").isNull("type") == false)
                                	itemArtist.setArtist_type(jsonChiled.getJSONObject("artist").getString("type"));
                                
                                rows.add(itemArtist);
                            }
                            
                            // Rows are appended on the UI thread; the extra redraw message is
                            // skipped while no view, and so no handler, exists yet.
                            addRisingRows(rows);
                            if(mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                            // Requesting the tracks only after the albums were handed to
                            // addRisingRows puts track rows after the album rows.
                            getTracks("tracks", 10, 0, MainActivity.tidal_countryCode);
						}
						catch(JSONException e)
						{
							// Partial rows still count, and the tracks are still requested.
							e.printStackTrace();
							addRisingRows(rows);
							getTracks("tracks", 10, 0, MainActivity.tidal_countryCode);
						}
					}
					else
						getTracks("tracks", 10, 0, MainActivity.tidal_countryCode);
				}
			}
        }, path, limit, offset, country);
	}
	
	/**
	 * Loads the track section and, while the fragment is attached, hides the overlay in every
	 * outcome. Tracks also store album id, title and cover, which the track cell, Go to Album and
	 * the playback queue use.
	 */
	public void getTracks(String path, int limit, int offset, String country)
	{
		TIDALSession.getPostMenuRising(new TIDALCallBack.TIDALResponseCallback() 
		{
			@Override
			public void onResponse(String res)
			{
				if(getActivity() != null)
				{
					if(res != null)
					{
						ArrayList<TIDALItem> rows = new ArrayList<TIDALItem>();
						try 
						{
                            JSONArray jsonArray = new JSONObject(res).getJSONArray("items");
                            
                            if(jsonArray.length() > 0)
                            {
                            	TIDALItem selection0 = new TIDALItem();
    				            selection0.setSection(-1);
    				            selection0.setSectionHeader(TIDALItem.SECTIONHEADER_TRACKS);
    				            selection0.setTitle("TRACKS");
    				            rows.add(selection0);
                            }
                            
                            for(int i=0; i< jsonArray.length(); i++)
                            {
                            	JSONObject jsonChiled 	= jsonArray.getJSONObject(i);
                            	TIDALItem itemArtist 	= new TIDALItem();
                                // Section 1 rows are the only ones a track tap queues for
                                // playback.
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
                                itemArtist.setExplicit(jsonChiled.getString("explicit"));
                                itemArtist.setPopularity(jsonChiled.getString("popularity"));
                                
                                if(jsonChiled.getJSONObject("artist").isNull("id") == false)
                                	itemArtist.setArtist_id(jsonChiled.getJSONObject("artist").getString("id"));
                                
                                if(jsonChiled.getJSONObject("artist").isNull("name") == false)
                                	itemArtist.setArtist_name(jsonChiled.getJSONObject("artist").getString("name"));
                                
                                if(jsonChiled.getJSONObject("artist").isNull("type") == false)
                                	itemArtist.setArtist_type(jsonChiled.getJSONObject("artist").getString("type"));
                                
                                // Album fields are optional per key, like the artist fields above.
                                if(jsonChiled.getJSONObject("album").isNull("id") == false)
                                	itemArtist.setAlbum_id(jsonChiled.getJSONObject("album").getString("id"));
                                
                                if(jsonChiled.getJSONObject("album").isNull("title") == false)
                                	itemArtist.setAlbum_title(jsonChiled.getJSONObject("album").getString("title"));
                                
                                if(jsonChiled.getJSONObject("album").isNull("cover") == false)
                                	itemArtist.setAlbum_cover(jsonChiled.getJSONObject("album").getString("cover"));
                                
                                rows.add(itemArtist);
                            }
                            
                            addRisingRows(rows);
                            if(mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                            // Loading is finished, so the overlay is hidden and stays hidden for
                            // later view rebuilds.
                            bProgressDisable = true;
                            getProgress();
						}
						catch(JSONException e)
						{
							e.printStackTrace();
							addRisingRows(rows);
							bProgressDisable = true;
				        	getProgress();
						}
					}
					else
					{
						// A null reply still ends the loading state.
						bProgressDisable = true;
						getProgress();
					}
				}
			}
        }, path, limit, offset, country);
	}
	
	/**
	 * Appends a batch to arrRising and redraws on the UI thread, so the adapter and span lookup
	 * don't see the list change while the grid lays out. The batch is dropped when the fragment is
	 * detached.
	 */
	private void addRisingRows(final ArrayList<TIDALItem> rows)
	{
		if(getActivity() != null)
		{
			getActivity().runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					// Rows only ever grow; nothing in this class clears arrRising.
					arrRising.addAll(rows);
					adapter.notifyDataSetChanged();
				}
			});
		}
	}
	
	/**
	 * Holds the views of one row. Which fields are looked up depends on the view type, -1 header,
	 * 0 album, anything else a track; the others stay null, so binding must use the fields of the
	 * matching type.
	 */
	private class ViewHodler extends RecyclerView.ViewHolder
	{
		TextView _title, _artist;
        ImageView _albumart;
        Button _button_track_hires;
        
        TextView text_title;
        TextView text_detail;
        TextView text_duration;
        ImageView img_albumart;
        Button button_info;
        Button button_track_hires;
        
        ImageView img_icon;
    	ImageView img_more;
        TextView text_section;
        TextView text_more;
		
		public ViewHodler(View convertView, int type) 
		{
			super(convertView);
			if(type == -1)
			{
				img_icon 		= (ImageView) convertView.findViewById(R.id.image_section_icon);
				img_more 		= (ImageView) convertView.findViewById(R.id.image_section_more);
				text_section 	= (TextView) convertView.findViewById(R.id.text_section_title);
				text_more 		= (TextView) convertView.findViewById(R.id.text_section_more);
			}
			else if(type == 0)
			{
				_title 			= (TextView) convertView.findViewById(R.id.text_tidal_title);
		        _artist 		= (TextView) convertView.findViewById(R.id.text_tidal_detail);
		        _albumart 		= (ImageView) convertView.findViewById(R.id.image_tidal_albumart); 
				_button_track_hires = (Button) convertView.findViewById(R.id.button_track_hires);
			}
			else
			{
				text_title 		= (TextView) convertView.findViewById(R.id.text_track_title);
				text_detail 	= (TextView) convertView.findViewById(R.id.text_track_detail);
				text_duration 	= (TextView) convertView.findViewById(R.id.text_track_duration);
				img_albumart 	= (ImageView) convertView.findViewById(R.id.image_track_albumart);
				button_info 	= (Button) convertView.findViewById(R.id.button_track_info);
				button_track_hires = (Button)convertView.findViewById(R.id.button_track_hires);
			}
			// Every row gets the tap listener; header rows ignore it, and only their MORE text
			// reacts.
			convertView.setOnClickListener(mOnClickListener);
		}
		
		private View.OnClickListener mOnClickListener = new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v)
			{
				// The holder's position at tap time picks the row, so a recycled holder reports
				// the row it now shows.
				TIDALItem cellItem = arrRising.get(ViewHodler.this.getPosition());
				
				if(cellItem.getSection() == -1)
					return;
				
				// Album taps post what 0 and track taps what 1, both handled by mMainHandler.
				if(cellItem.getSection() == 0)
				{
					Message msg = new Message();
	    			msg.what = 0;
	    			msg.obj = arrRising.get(ViewHodler.this.getPosition());
	    			mMainHandler.sendMessage(msg);
				}
				else if(cellItem.getSection() == 1)
				{
					Message msg = new Message();
	    			msg.what = 1;
	    			msg.obj = arrRising.get(ViewHodler.this.getPosition());
	    			mMainHandler.sendMessage(msg);
				}
			}
		};
	}
	
	/**
	 * Binds arrRising to the grid; getItemViewType maps each row's section to a layout type, and
	 * onCreateViewHolder and onBindViewHolder use the same three types.
	 */
	private class TIDAL_Menu_RisingAdapter extends RecyclerView.Adapter<ViewHodler>
	{
		public TIDAL_Menu_RisingAdapter() 
		{
			
		}

		@Override
		public int getItemCount() 
		{
			return arrRising.size();
		}

		@Override
		public void onBindViewHolder(ViewHodler cell, int position) 
		{
			TIDALItem cellItem = arrRising.get(position);
			switch(getItemViewType(position))
			{
			    case -1:
				{
			    	// The header's MORE text carries the row itself as its tag, which the MORE
			    	// click posts as message -2.
			    	cell.text_more.setText("MORE");
			    	cell.img_more.setImageResource(R.drawable.listview_brnext_on);
			    	cell.text_section.setText(cellItem.getTitle());
			    	
			    	// A section-header value other than the three constants leaves the icon as it
			    	// was.
			    	switch(cellItem.getSectionHeader())
			    	{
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
				}
			    break;
			    case 0:
				{	
					// Fixed cell size: colWidth square plus 90 pixels of height for the text under
					// the cover.
					cell.itemView.setLayoutParams(new AbsListView.LayoutParams(colWidth, colWidth+90));
					
					cell._title.setTypeface(MainActivity.SYSTEM_FONT);
			        cell._artist.setTypeface(MainActivity.SYSTEM_FONT);
			        
			        cell._title.setText(cellItem.getTitle());
			        cell._artist.setText(cellItem.getArtist_name());
			        
			        // Album rows take their image from getCover, track rows from getAlbum_cover.
			        String _imageUrl = cellItem.getCover();
		  			if(_imageUrl == null || _imageUrl.length() == 0)
		  			{
		  				
		  			}
		  			else
		  			{
		  				_imageUrl 			= _imageUrl.replace("-", "/");
		  				// Example: cover id a-b-c loads a/b/c/320x320.jpg; Picasso shows the
		  				// transparent drawable while loading and on error.
		  				String imageUrl		= "http://resources.wimpmusic.com/images/" + _imageUrl + "/320x320.jpg";
		  				if(imageUrl.trim().length() == 0)
		  					cell._albumart.setImageResource(R.drawable.list_ic_tidal_trans_h);
			  	  		else
			  	  			Picasso.with(getActivity()).load(imageUrl)
								.error(R.drawable.list_ic_tidal_trans_h)
								.placeholder(R.drawable.list_ic_tidal_trans_h)
								.into(cell._albumart);
		  			}
		  			
		  			// One badge view shows four states; GONE is set in the last branch because
		  			// recycled holders would otherwise keep the previous row's badge.
		  			if(cellItem.getAudioQuality() && cellItem.getExplicit())
		  			{
		  				cell._button_track_hires.setVisibility(View.VISIBLE);
		  				cell._button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_hiresexplicit_off);
		  			}
		  			else if(cellItem.getAudioQuality())
		  			{
		  				cell._button_track_hires.setVisibility(View.VISIBLE);
		  				cell._button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_quality_off);
		  			}
		  			else if(cellItem.getExplicit())
		  			{
		  				cell._button_track_hires.setVisibility(View.VISIBLE);
		  				cell._button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_explicit_off);
		  			}
		  			else
		  			{
		  				cell._button_track_hires.setVisibility(View.GONE);
		  			}
				}
		        break;
			    case 1:
		    	{   	    		    		
		    		// The stored duration text is formatted for display by
		    		// TIDALSession.sec2String.
		    		String duration = TIDALSession.sec2String(cellItem.getDuration());
                    
                    cell.text_title.setTypeface(MainActivity.SYSTEM_FONT);
                    cell.text_detail.setTypeface(MainActivity.SYSTEM_FONT);
                    cell.text_duration.setTypeface(MainActivity.SYSTEM_FONT);
                    
                    cell.text_title.setText(cellItem.getTitle());
                    cell.text_detail.setText(cellItem.getArtist_name());
                    cell.text_duration.setText(duration);
                    
                    // The info button isn't focusable, so focus stays with the row.
                    cell.button_info.setFocusable(false);
                    
                    String _imageUrl = cellItem.getAlbum_cover();
		  			if(_imageUrl == null || _imageUrl.length() == 0)
		  			{
		  				
		  			}
		  			else
		  			{
		  				_imageUrl 			= _imageUrl.replace("-", "/");
		  				String imageUrl		= "http://resources.wimpmusic.com/images/" + _imageUrl + "/320x320.jpg";
		  				if(imageUrl.trim().length() == 0)
		  					cell.img_albumart.setImageResource(R.drawable.list_ic_tidal_trans_h);
			  	  		else
			  	  			Picasso.with(getActivity()).load(imageUrl)
								.error(R.drawable.list_ic_tidal_trans_h)
								.placeholder(R.drawable.list_ic_tidal_trans_h)
								.into(cell.img_albumart);
		  			}
		  			
		  			if(cellItem.getAudioQuality() && cellItem.getExplicit())
		  			{
		  				cell.button_track_hires.setVisibility(View.VISIBLE);
		  				cell.button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_hiresexplicit_off);
		  			}
		  			else if(cellItem.getAudioQuality())
		  			{
		  				cell.button_track_hires.setVisibility(View.VISIBLE);
		  				cell.button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_quality_off);
		  			}
		  			else if(cellItem.getExplicit())
		  			{
		  				cell.button_track_hires.setVisibility(View.VISIBLE);
		  				cell.button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_explicit_off);
		  			}
		  			else
		  			{
		  				cell.button_track_hires.setVisibility(View.GONE);
		  			}
		  			
		  			// The info button carries its row as tag; the click posts it as message 47872
		  			// to start the favorite check.
		  			cell.button_info.setTag(cellItem);
		  			cell.button_info.setOnClickListener(onInfoClickListener);
		    	}
		        break;
			}
		}
		
		@Override
        public int getItemViewType(int position) 
		{
			TIDALItem cellItem = arrRising.get(position);
			// Section -1 maps to type -1, section 0 to 0, and any other section to 1, matching the
			// three layouts below.
			return cellItem.getSection() != -1 ? cellItem.getSection() == 0 ? 0 : 1 : -1;
        }

		@Override
		public ViewHodler onCreateViewHolder(ViewGroup parent, int viewType) 
		{
			LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
			
			ViewHodler hodler;
			if(viewType == -1)
			{
				View sView = mInflater.inflate(R.layout.list_tidal_sectionheader_more, parent, false);
				hodler = new ViewHodler(sView, -1);
			}
			else if(viewType == 0)
			{
				View sView = mInflater.inflate(R.layout.list_tidal_albums, parent, false);
				hodler = new ViewHodler(sView, 0);
			}
			else
			{
				View sView = mInflater.inflate(R.layout.list_tidal_tracks, parent, false);
				hodler = new ViewHodler(sView, 1);
			}
			
			return hodler;
		}
		
		/**
		 * Shared by all track rows; the row comes from the button's tag, not from a holder
		 * position.
		 */
		private View.OnClickListener onInfoClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Message msg = new Message();
				msg.what = 47872;
				msg.obj = v.getTag();
				mMainHandler.sendMessage(msg);
			}
		};
		
		/**
		 * Shared by all header rows; the tag carries the header whose section-header constant
		 * picks the list screen.
		 */
		private View.OnClickListener onMoreClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Message msg = new Message();
				msg.what = -2;
				msg.obj = v.getTag();
				mMainHandler.sendMessage(msg);
			}
		};		
	}
		
	/**
	 * Shows or hides the loading overlay from bProgressDisable on the UI thread, so callers on any
	 * thread may use it; it does nothing while the fragment is detached or the overlay hasn't been
	 * inflated.
	 */
	public void getProgress()
	{
		if(getActivity() != null)
		{
			if(bProgressDisable)
			{
				if(mProgressLoading != null)
				{
					getActivity().runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							mProgressLoading.setVisibility(View.GONE);
						}
					});
				}
			}
			else
			{
				if(mProgressLoading != null)
				{
					getActivity().runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							mProgressLoading.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		}
	}
	
	//Skin_NaviBar
	public void initSkinNavibar()
	{
		// Back, menu and search buttons are shown with their icons, and the first right button is
		// hidden.
		mBtnNaviLeft1.setVisibility(View.VISIBLE);
		mBtnNaviLeft1.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
		
		mBtnNaviLeft2.setVisibility(View.VISIBLE);
		mBtnNaviLeft2.setBackgroundResource(R.drawable.selector_topnavi_btn_menu);
	    
		mTxtNaviTitle.setText("TIDAL Rising");
		mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);
		
		mBtnNaviRight1.setVisibility(View.GONE);
		
		mBtnNaviRight2.setVisibility(View.VISIBLE);
		mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_search);
		mBtnNaviRight2.setText(R.string.search_hint);
		
		mBtnNaviLeft1.setOnClickListener(onBackClickListener);
		mBtnNaviLeft2.setOnClickListener(onMenuClickListener);
		mBtnNaviRight2.setOnClickListener(onSearchClickListner);
	}
	
	private View.OnClickListener onBackClickListener = new View.OnClickListener()
    {
		@Override
		public void onClick(View v) 
		{
			// Back doesn't leave directly; it asks for confirmation first.
			customAlertDialogExit(R.string.exit, R.string.exit_tidal, R.string.cancel, R.string.exit);
		}
    };
    
    private View.OnClickListener onMenuClickListener = new View.OnClickListener()
    {
		@Override
		public void onClick(View v) 
		{
			// Sends MainActivity its TIDAL_MENU_OFEN message.
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.TIDAL_MENU_OFEN);
		}
    };
    
    private View.OnClickListener onSearchClickListner = new View.OnClickListener()
    {
		@Override
		public void onClick(View v) 
		{
			createNewSearch();
		}
    };
    
    /**
     * Builds a two-button confirmation on the UI thread. The button labelled with positive only
     * closes the dialog; the one labelled with negative closes it, sets
     * MainActivity.nTidalMenuIndex to 1 and sends BACK_FRAGMENTVIEW. With the back button's
     * arguments, Cancel stays and Exit leaves. A message of -1 hides the message line.
     */
    private void customAlertDialogExit(final int title, final int message, final int positive, final int negative)
    {
    	if(getActivity() != null)
		{
    		getActivity().runOnUiThread(new Runnable() 
			{
		        @Override
		        public void run() 
		        {
		        	android.app.AlertDialog.Builder customAlertBuildUpdate 	= new android.app.AlertDialog.Builder(getActivity());
		   		 
		   		 	final android.app.AlertDialog customAlertUpdate 		= customAlertBuildUpdate.create();
		   		 	LayoutInflater inflate 									= (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		   		 	View customView 										= inflate.inflate(R.layout.alert_setup_customnotice, null);
			        
		   		 	Button btn_positive 			= (Button) customView.findViewById(R.id.btn_alert_positive);
		   		 	Button btn_nagative 			= (Button) customView.findViewById(R.id.btn_alert_nagative);
		   		 	
		   		 	TextView txt_notice 			= (TextView) customView.findViewById(R.id.txt_alert_notice);
		   		 	TextView txt_message 			= (TextView) customView.findViewById(R.id.txt_alert_message);
	  
		   		 	txt_notice.setText(title);
		   		 	txt_notice.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
		   		 	if(message == -1)
		   		 	{
		   		 		txt_message.setVisibility(View.GONE);
		   		 	}
		   		 	else
		   		 	{
		   		 		txt_message.setVisibility(View.VISIBLE);
		   		 		txt_message.setText(message);
		   		 	}
		   		 	
		   		 	txt_message.setTypeface(MainActivity.SYSTEM_FONT);
			        btn_positive.setTypeface(MainActivity.SYSTEM_FONT);
			        btn_nagative.setTypeface(MainActivity.SYSTEM_FONT);
			        
		   		 	btn_positive.setText(positive);
		   		 	btn_nagative.setText(negative);
		        
			        btn_nagative.setOnClickListener(new View.OnClickListener()
			        {	        	
			        	@Override
			            public void onClick(View v) 
			        	{
			        		customAlertUpdate.dismiss();
			        		MainActivity.nTidalMenuIndex = 1;
			        		MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
			            }
			        });
			        
			        btn_positive.setOnClickListener(new View.OnClickListener()
			        {	        	
			        	@Override
			            public void onClick(View v) 
			        	{
			        		customAlertUpdate.dismiss();
			            }
			        });
			        
			        customAlertUpdate.show();
			        customAlertUpdate.setContentView(customView);
			    	customAlertUpdate.setCanceledOnTouchOutside(false);
		        }
	        });
		}
    }
    
    /**
     * Asks for a search text; Done or the positive button opens the search screen and closes the
     * dialog, while empty input closes it and shows a notice. The title shows the raw text, while
     * strPath gets the form returned by TIDALSession.getEncodeURLComponent so it can be placed in
     * a request path.
     */
    protected void createNewSearch() 
	{
    	android.app.AlertDialog.Builder ADB = new android.app.AlertDialog.Builder(getActivity());
		final android.app.AlertDialog AD 		= ADB.create();
		
		LayoutInflater li 				= (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView 				= li.inflate(R.layout.layout_dialog_deezer, null);
		
		final EditText input 			= (EditText) customView.findViewById(R.id.dialog_playlist_edittext);
		
		TextView titleTextView 			= (TextView) customView.findViewById(R.id.dialog_playlist_title);
		titleTextView.setText(R.string.search_hint);
		
		Button postiButton 				= (Button) customView.findViewById(R.id.dialog_playlist_btn_positive);
		Button negativeButton 			= (Button) customView.findViewById(R.id.dialog_playlist_btn_negative);
		
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
    		@Override
    		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    			if (actionId == EditorInfo.IME_ACTION_DONE)
    			{
    				Editable E 				= input.getText();
    				String UserInputString 	= E.toString();
    				if(UserInputString.equals("") || UserInputString == null)
    				{
    					AD.dismiss();
	        			setTitleMessageDialog(R.string.notice, R.string.please_enter_search_name);
    				}
    				else
    				{
    					// Set before the replacement so the overlay stays hidden when the user
    					// comes back.
    					bViewShow = true;
    				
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
				return false;
    		}
        });
		
		postiButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				Editable E 					= input.getText();
				String UserInputString 		= E.toString();
				if(UserInputString.equals("") || UserInputString == null)
				{
					AD.dismiss();
	        		setTitleMessageDialog(R.string.notice, R.string.please_enter_search_name);
				}
				else
				{
					bViewShow = true;
					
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
		
		negativeButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				AD.dismiss();
			}
		});
		
		AD.show();
		AD.setContentView(customView);
		// As for the playlist name, these flags let the EditText take keyboard input and the
		// keyboard opens with the dialog.
		AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
    
    /**
     * Shows a title and message with a single OK button on the UI thread; it is used for the
     * empty-input notices, and nothing is shown while the fragment is detached.
     */
    public void setTitleMessageDialog(final int title, final int message)
	{
    	if(getActivity() != null)
		{
    		getActivity().runOnUiThread(new Runnable() 
			{
		        @Override
		        public void run() 
		        {
		        	android.app.AlertDialog.Builder ADB 	= new android.app.AlertDialog.Builder(getActivity());
		    		final android.app.AlertDialog AD 		= ADB.create();
		    		
		    		LayoutInflater li 						= (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    		View customView 						= li.inflate(R.layout.layout_dialog_common_deezerlist, null);
		    		
		    		final TextView titleTextView 			= (TextView) customView.findViewById(R.id.dialog_list_title);
		    		final TextView messageTextView 			= (TextView) customView.findViewById(R.id.dialog_list_message);
		    		messageTextView.setVisibility(View.VISIBLE);
		    		messageTextView.setGravity(Gravity.CENTER);
		    		
		    		Button cancelBtn 						= (Button) customView.findViewById(R.id.dialog_list_btn_cancel);
		    		cancelBtn.setText(R.string.ok);
		    		
		    		titleTextView.setText(title);
		    		messageTextView.setText(message);
		    		
		    		titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
		    		cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);
		    		messageTextView.setTypeface(MainActivity.SYSTEM_FONT);
		    		
		    		cancelBtn.setOnClickListener(new View.OnClickListener()
		    		{	        	
		    			@Override
		    			public void onClick(View v) 
		    			{
		    				AD.dismiss();
		    			}
		    		});
		    				    				
		    		// As in the other dialogs, the content view is set after show() so it replaces
		    		// the default layout.
		    		AD.show();
		    		AD.setContentView(customView);
		        }
			});
		}
	}
}
