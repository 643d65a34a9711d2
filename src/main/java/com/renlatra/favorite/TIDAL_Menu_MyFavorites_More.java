/*
 * Loads one category of the user's favourites (playlists, albums, tracks or artists, chosen by the
 * "nTidalType" bundle argument) through TIDALSession and shows them in a two-column RecyclerView
 * grid. onCreate starts loadTableData, whose callback parses the JSON into TIDALItem rows in
 * arrWhatNew, passes them to getSortingArrayList, then posts NOTIFYDATASETCHANGED to mMainHandler
 * and hides the loading overlay through getProgress. Row taps are forwarded to
 * TIDAL_Menu_MyFavorites.mMainHandler. A track's info button instead goes through this fragment's
 * own handler: first a favourite check, then the popup menu built in getTrackInfo, whose choices
 * call TIDALSession or post messages to the parent. arrWhatNew is shared by the adapter, the span
 * lookup, the click listeners and the handler.
 */
package com.renlatra.favorite;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.GridLayoutManager.SpanSizeLookup;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.torvovan.ContentItem;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.browser.Browser;
import com.ixvetor.fragment.BaseContainerFragment;
import com.squareup.picasso.Picasso;
import com.renlatra.TIDALCallBack.TIDALResponseBooleanCallback;
import com.renlatra.TIDALCallBack.TIDALResponseCallback;
import com.renlatra.TIDALCallBack.TIDALResponseEtagCallback;
import com.renlatra.TIDALCallBack.TIDALResponseFavoriteCallback;
import com.renlatra.TIDALCallBack.TIDALResponseSortingCallback;
import com.renlatra.TIDALCallBack.TIDALResponseUUIDCallback;
import com.renlatra.TIDALItem;
import com.renlatra.TIDALSession;
import com.renlatra.TIDAL_Menu_MyFavorites;
import com.renlatra.playlist.TIDALPlaylistAdapter;
import com.renlatra.sidemenu.RightSideViewController;
import com.renlatra.sidemenu.RightSideViewControllerAdatper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for one favourites category; onCreate must run before onCreateView because the span
 * lookup and adapter read the list created there.
 */
public class TIDAL_Menu_MyFavorites_More extends Fragment {
	
	private static final String TAG = "TIDAL_Menu_MyFavorites_More";
	
	private ViewGroup 				mViewGroup = null;
	private RecyclerView			recyclerview = null;
	private FrameLayout 			mProgressLoading = null;
	/**
	 * Drives getProgress: true hides the loading overlay, false shows it; every load and sort
	 * callback sets it to true before calling getProgress.
	 */
	private boolean 				bProgressDisable = false;
	/**
	 * Created in onCreateView, so it stays null until the view exists; the sorting callbacks in
	 * loadTableData check for null before posting because the fetch starts in onCreate.
	 */
	public Handler 					mMainHandler = null;
	/**
	 * Backing list for the adapter, the span lookup and every click handler; sort callbacks
	 * replace the whole reference rather than editing it, which works because the adapter reads
	 * this field on every call instead of keeping its own copy.
	 */
	private ArrayList<TIDALItem> 	arrWhatNew = null;
	private TIDAL_Menu_MyFavorites_MoreAdapter 	adapter = null;
	
    /**
     * Message codes for mMainHandler's switch; their values only need to differ from the other
     * codes that switch handles, such as 0, 1, 2, 47872, 47873 and TIDAL_PLAYLISTS_LIST_ADD.
     */
    private static final int NOTIFYDATASETCHANGED 		= 43776;
    private static final int NOTIFYDATASETCHANGED_MORE 	= 43777;
    private static final int NOTICE						= 43778;
    public static final int SORTING						= 43780;
    /**
     * Screen width copied in onCreateView; album and artist cells take half of it as their width.
     */
    int colWidth = 0;
	/**
	 * Also picks the JSON parsing branch in loadTableData, the sort mode in loadTableDataSort and
	 * the section stored on each parsed item.
	 */
	private int nTidalType = 0; // 0: playlist, 1: album, 2: tracks, 3: artists
	/**
	 * Passed through to getPostMenuMyFavorites as the request path.
	 */
	private String path = null;
	private String browsingItem = null;
	GridLayoutManager gridLayoutManager = null;
	boolean bUpdatedBG = false;
	/**
	 * Grows by the limit on each loadTableData call, so the single call from onCreate with limit
	 * 999 leaves it at 999.
	 */
	int nIndex = 0;
	int totalNumberOfItems = 0;
	
	/**
	 * Creates the list and adapter before any fetch so that the network callback has a list to
	 * fill. It then starts the load at once, before the view exists, asking for up to 999
	 * favourites from offset 0 in one request. Without arguments no fetch is made and the list
	 * stays empty.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        arrWhatNew = new ArrayList<TIDALItem>();
    	adapter = new TIDAL_Menu_MyFavorites_MoreAdapter();
    	
        Bundle bundle = getArguments();
        if(bundle != null){
        	nTidalType = bundle.getInt("nTidalType");
        	path = bundle.getString("path");        	
        	loadTableData(path, browsingItem, 999, 0, MainActivity.tidal_countryCode);
        }
	}
	
	/**
	 * Inflates the recycler layout, sets up a two-span vertical grid, decides whether the loading
	 * overlay shows, and creates mMainHandler. Because the handler is created on the UI thread
	 * here, every message posted to it by network callbacks is handled on that thread, where
	 * touching views is allowed.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
		mViewGroup = (ViewGroup)inflater.inflate(R.layout.layout_tidal_recyclerview, container, false);
		mProgressLoading = (FrameLayout)mViewGroup.findViewById(R.id.progress_loading);
		recyclerview = (RecyclerView)mViewGroup.findViewById(R.id.recycler_view);
		// Item changes don't resize the RecyclerView itself, which lets it skip a relayout of its
		// own bounds on data changes.
		recyclerview.setHasFixedSize(true);
		recyclerview.setFocusable(false);
		// Read here rather than in onCreate so that cell sizes in onBindViewHolder use the width
		// known when the view is built.
		colWidth = MainActivity.screenWidth;

		// Two spans per row; the span lookup below decides whether a row uses one span or both.
		gridLayoutManager = new GridLayoutManager(getActivity(), 2);
    	gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
    	gridLayoutManager.setAutoMeasureEnabled(true);
    	
    	gridLayoutManager.setSpanSizeLookup(new SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// Header (-1), playlist (0) and track (2) rows take both spans, so each fills a
				// whole row; albums (1) and artists (3) take one span, so two sit side by side.
				// For example, four album rows lay out as two rows of two.
				TIDALItem item = arrWhatNew.get(position);
				return item.getSection() == -1 || item.getSection() == 2 || item.getSection() == 0 ? 2 : 1;
			}
		});
    	
    	recyclerview.setLayoutManager(gridLayoutManager);
    	// This is the adapter the RecyclerView uses; data changes reach it through
    	// NOTIFYDATASETCHANGED posted by the load and sort callbacks.
    	adapter = new TIDAL_Menu_MyFavorites_MoreAdapter(); 
        recyclerview.setAdapter(adapter);
        
        // Shows the overlay only when the parent's first-show flag is set and loading hasn't
        // already finished. If Browser.bTidalProgress is also set, the overlay is hidden again
        // right away. In every other case it is hidden.
        if(TIDAL_Menu_MyFavorites.bViewShowFirst && !bProgressDisable){
			bProgressDisable = false;
			getProgress();
			if(Browser.bTidalProgress){
				bProgressDisable = true;
				getProgress();
			}
		}
		else{
			// Reached when loading already finished before the view was created, or when the
			// parent flag is off, so the overlay must not stay visible.
			bProgressDisable = true;
			getProgress();
		}
        
	    mMainHandler = new Handler(){
	    	@Override
	    	public void handleMessage(Message msg) {
	    		// Dispatches on msg.what. Cases 0, 1 and 2 open a playlist, open an album or play
	    		// a track. The others handle the favourite check, the playlist chooser, list
	    		// refresh, re-sorting and confirmation toasts.
	    		switch (msg.what) {
					// Looks up whether the tapped track is already a favourite before the menu is
					// built, so the menu can show the right favourite icon; type 2 with path
					// "tracks" checks the tracks list.
					case 47872:{ // track info button click
						final TIDALItem obj = (TIDALItem)msg.obj;		
						getPostFavoriteCheck(obj,2,MainActivity.tidal_userId,"tracks",MainActivity.tidal_sessionId,MainActivity.tidal_countryCode);
					}
						break;
					// arg1 is set by getPostFavoriteCheck: 1 when the track's id was found among
					// the favourites, 0 otherwise.
					case 47873:{ // favorite check result
						final TIDALItem obj = (TIDALItem)msg.obj;
						if(msg.arg1 == 0){ // false										
							getTrackInfo(obj,false);
						}
						else{ // true
							getTrackInfo(obj,true);
						}
					}
					break;
					// The playlist list is built by the "add to playlist" menu choice in
					// getTrackInfo, and arg1 carries the track id that getPlaylistAdd will add.
					case TIDALSession.TIDAL_PLAYLISTS_LIST_ADD:{
						ArrayList<TIDALItem> arrPlaylist = (ArrayList<TIDALItem>)msg.obj;
						getPlaylistAdd(arrPlaylist, msg.arg1);
					}
					break;
					case NOTIFYDATASETCHANGED:
						// Skipped when the fragment is detached, since a callback can arrive after
						// the user has left the screen.
						if(getActivity() != null)
							adapter.notifyDataSetChanged();
						break;
					case NOTIFYDATASETCHANGED_MORE:
						if(getActivity() != null){
							// Only sets a flag once; the list is not redrawn here.
							if(!bUpdatedBG){
								bUpdatedBG = true;
							}
						}
						break;
					case SORTING:
						// Posted when the current list needs re-sorting; loadTableDataSort
						// re-sorts arrWhatNew in place of a new fetch.
						loadTableDataSort();
						break;
					// Opens a playlist's detail view. The playlist is keyed by its uuid, and
					// nTidalType 0 tells the detail view it is a playlist. The image id's hyphens
					// become slashes to form a 480x320 image path; for example, an image id
					// "ab-cd" becomes the path segment "ab/cd". When the image id is empty, no art
					// argument is set.
					case 0:
						if(getActivity() != null){
							TIDALItem cellItem = (TIDALItem)msg.obj;
							if(cellItem != null){
								TIDAL_MyFavorites_FinalView newFinal = new TIDAL_MyFavorites_FinalView();									
								Bundle args = new Bundle();
								args.putString("strNaviTitle", cellItem.getTitle());
								args.putString("strUUID", cellItem.getUuid());
								args.putInt("nTidalType", 0);
								String _imageUrl = cellItem.getImage();
								if(_imageUrl != null && _imageUrl.length() != 0){
									String imageUrl = _imageUrl.replace("-", "/");
									imageUrl = "http://resources.wimpmusic.com/images/"+imageUrl+"/480x320.jpg";
									args.putString("strAlbumArt", imageUrl);
								}
								
								// The parent fragment must be a BaseContainerFragment for this
								// cast to work; true asks the container to keep the current view
								// on its back stack.
								newFinal.setArguments(args);
								((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);
							}
						}
						break;

					// Same as case 0, but for an album. The album is keyed by its numeric id
					// rather than a uuid, the view gets nTidalType 1, and the cover becomes a
					// 640x640 image path.
					case 1:
						if(getActivity() != null){
							TIDALItem cellItem = (TIDALItem)msg.obj;
							if(cellItem != null){
								TIDAL_MyFavorites_FinalView newFinal = new TIDAL_MyFavorites_FinalView();									
								Bundle args = new Bundle();
								args.putString("strNaviTitle", cellItem.getTitle());
								args.putString("strUUID", cellItem.getId());
								args.putInt("nTidalType", 1);
								String _imageUrl = cellItem.getCover();
								if(_imageUrl != null && _imageUrl.length() != 0){
									String imageUrl = _imageUrl.replace("-", "/");
									imageUrl = "http://resources.wimpmusic.com/images/"+imageUrl+"/640x640.jpg";
									args.putString("strAlbumArt", imageUrl);
								}
								
								newFinal.setArguments(args);
								((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);
							}
						}
						break;
					// Plays a tapped track. It builds a queue from every track row (section 2)
					// whose stream-ready flag is set, in list order, converting each into a
					// ContentItem with its album art path and duration.
					case 2:
						if(getActivity() != null){
							TIDALItem cellItem = (TIDALItem)msg.obj;
							int playIndex = 0;
							ArrayList<ContentItem> arrContents = new ArrayList<ContentItem>();
							if(cellItem != null){							
								for(int i = 0; i < arrWhatNew.size(); i++){
									TIDALItem cell = arrWhatNew.get(i);
									if(cell.getSection() == 2 && cell.getStreamReady()){
										ContentItem itemTrack = new ContentItem();												
										itemTrack.setLocalMode(6);
										itemTrack.setItemClass(cell.getItemClass());
										itemTrack.setAlbum(cell.getAlbum_title());
										itemTrack.setArtist(cell.getArtist_name());
										itemTrack.setTitle(cell.getTitle());
										String _imageUrl = cell.getAlbum_cover();
										if(_imageUrl != null && _imageUrl.length() != 0){
											String imageUrl = _imageUrl.replace("-", "/");
											imageUrl = "http://resources.wimpmusic.com/images/"+imageUrl+"/320x320.jpg";
											itemTrack.setAlbumArt(imageUrl);
											itemTrack.setAlbumArtUri(imageUrl);
										}
										if(cell.getDuration() != null)
											itemTrack.setDuration(TIDALSession.getDuration(cell.getDuration()));
										itemTrack.setId(cell.getId());	
										arrContents.add(itemTrack);
									}
								}
								
								// Finds the tapped track's position in the built queue, not in
								// arrWhatNew, because rows that aren't stream-ready were skipped.
								// For example, with tracks A, B (not ready) and C, tapping C gives
								// the queue [A, C] and playIndex 1. If the id isn't found,
								// playback starts at 0.
								for(int j = 0; j < arrContents.size(); j++){
									if(cellItem.getId().equals(arrContents.get(j).getId())){
										playIndex = j;
										break;
									}
								}
								
								// The order matters: the queue manager gets its index and data
								// first, then QUEUE_SETTING is posted, and only then STARTPLAY
								// with the chosen item. The main handler therefore processes the
								// queue before playback starts.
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
					// arg1 0 shows the "removed" toast and 1 the "added" toast; any other value
					// shows nothing. Detached fragments are skipped because Toast needs the
					// activity.
					case NOTICE:
						
						if(getActivity() == null) break;
						switch (msg.arg1) {
							case 0:
								Toast toast = Toast.makeText(getActivity(), TIDAL_Menu_MyFavorites_More.this.getString(R.string.vtuner_remove) , Toast.LENGTH_SHORT);
							    toast.show();
								break;
							case 1:
								Toast toast0 = Toast.makeText(getActivity(), TIDAL_Menu_MyFavorites_More.this.getString(R.string.vtuner_added) , Toast.LENGTH_SHORT);
							    toast0.show();
								break;
						}
						
						break;
				}
	    	}
	    };
		
		return mViewGroup;
	}
	
	/**
	 * Shows the "add track to playlist" chooser built by getTrackInfo: a "new playlist" row, one
	 * row per playlist, and a cancel row. The row's section decides the action. The new row hands
	 * off to setCreateNewPlaylist, the cancel row closes the dialog, and any playlist row adds
	 * trackId to that playlist. The dialog is dismissed right after the requests are started,
	 * without waiting for their result.
	 */
	private void getPlaylistAdd(final ArrayList<TIDALItem> _arr, final int trackId){
		final AlertDialog.Builder ADB;
		ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();					
		LayoutInflater factoryInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		View customView = factoryInflater.inflate(R.layout.layout_dialog_tidal_addtoplaylist, null);
		TextView title = (TextView)customView.findViewById(R.id.dialog_list_title);			
		title.setText(R.string.deezer_add_track_to_my_playlist);
		
		ListView listView = (ListView)customView.findViewById(R.id.dialog_list_listview);
		listView.setVisibility(View.VISIBLE);
		listView.setAdapter(new TIDALPlaylistAdapter(getActivity(),_arr));
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View currentView, int position, long lposition) {
				
				final TIDALItem itemCell = _arr.get(position);
				switch(itemCell.getSection()){
					case TIDALSession.TIDAL_PLAYLISTS_LIST_NEW: // Create new playlist
						setCreateNewPlaylist(AD, itemCell, trackId);
						break;
					case TIDALSession.TIDAL_PLAYLISTS_LIST_CANCEL: // cancel
						AD.dismiss(); 
						break;
					default:												
						// Adding is two requests: first the playlist's ETag and item count are
						// fetched, then the add call is sent with them. Only a true result posts
						// the "added" toast; a failure stays silent.
						TIDALSession.getPostPlaylistEtag(new TIDALResponseEtagCallback() {
							@Override
							public void onResponse(String eTag, int totalNumberOfItems) {
								TIDALSession.getPostPlaylistAdd(new TIDALResponseBooleanCallback(){
									@Override
									public void onResponse(boolean res) {
										if(res){
											Message msg = new Message();
											msg.what = NOTICE;
											msg.arg1 = 1;
											mMainHandler.sendMessage(msg);
										}
									}},false,itemCell.getUuid(),itemCell.getUuid(),eTag,String.valueOf(trackId),totalNumberOfItems,MainActivity.tidal_sessionId,MainActivity.tidal_countryCode);
								}
							},itemCell.getUuid(),MainActivity.tidal_countryCode);		
						AD.dismiss();
						break;
				}
			}
		});				
		// setContentView comes after show because AlertDialog installs its own layout when first
		// shown, which would replace a view set earlier.
		AD.show();
		AD.setContentView(customView);
		// Outside taps don't close the chooser; only the cancel row or a selection does.
		AD.setCanceledOnTouchOutside(false);
	
	}
	
	/**
	 * Replaces the chooser with a name-entry dialog. Either the keyboard's Done action or the
	 * positive button runs the same chain. First the playlist is created, which returns its uuid.
	 * Then that playlist's ETag is fetched, and finally the track is added. A null uuid just
	 * closes the dialog. An empty name closes it and shows a notice asking for a name.
	 */
	private void setCreateNewPlaylist(final AlertDialog alert, final TIDALItem cellItem, final int trackId) {
		if(alert != null)
			alert.dismiss();
		
		final AlertDialog.Builder ADB;
		ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();			
		LayoutInflater factoryInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = factoryInflater.inflate(R.layout.layout_dialog_playlist, null);
		final EditText input = (EditText)customView.findViewById(R.id.dialog_playlist_edittext);
		Button positiveButton = (Button)customView.findViewById(R.id.dialog_playlist_btn_positive);
		Button negativeButton = (Button)customView.findViewById(R.id.dialog_playlist_btn_negative);
		
		positiveButton.setText(R.string.new_);
		negativeButton.setText(R.string.cancel);
		
		input.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action triggers creation. The method returns false so the
                // keyboard's default handling of the action still runs.
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                	Editable E = input.getText();
    				final String UserInputString = E.toString();	    				
    				if(!UserInputString.equals("") && UserInputString != null){
    					TIDALSession.getPostUserCreatePlaylist(new TIDALResponseUUIDCallback() {
							@Override
							public void onResponse(final String uuid) {
								// A null uuid means creation failed; the dialog closes with no
								// message and no add request.
								if(uuid == null){
									AD.dismiss();
								}
								else{												
									TIDALSession.getPostPlaylistEtag(new TIDALResponseEtagCallback() {
										@Override
										public void onResponse(String eTag, int totalNumberOfItems) {
											TIDALSession.getPostPlaylistAdd(new TIDALResponseBooleanCallback(){
												@Override
												public void onResponse(boolean res) {
													if(res){
														Message msg = new Message();
														msg.what = NOTICE;
														msg.arg1 = 1;
														mMainHandler.sendMessage(msg);
													}	
													// Closed whether or not the add succeeded, so the
													// user isn't left in the dialog after the last
													// request.
													AD.dismiss();
												}},false,uuid,cellItem.getId(),eTag,String.valueOf(trackId),totalNumberOfItems,MainActivity.tidal_sessionId,MainActivity.tidal_countryCode);
											}
										},uuid,MainActivity.tidal_countryCode);
									}							
								}			
							},MainActivity.tidal_userId,UserInputString,MainActivity.tidal_sessionId,MainActivity.tidal_countryCode);				
							}
						else{
							AD.dismiss();
							setTitleMessageDialog(R.string.notice,R.string.please_enter_playlist_name);
						}
	            }
            	return false;
            }
        });
		
		positiveButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Same chain as the Done action above, started from the positive button.
				Editable E = input.getText();
				final String UserInputString = E.toString();	    				
				if(!UserInputString.equals("") && UserInputString != null){
					TIDALSession.getPostUserCreatePlaylist(new TIDALResponseUUIDCallback() {
						@Override
						public void onResponse(final String uuid) {
							if(uuid == null){
								AD.dismiss();
							}
							else{												
								TIDALSession.getPostPlaylistEtag(new TIDALResponseEtagCallback() {
									@Override
									public void onResponse(String eTag, int totalNumberOfItems) {
										TIDALSession.getPostPlaylistAdd(new TIDALResponseBooleanCallback(){
											@Override
											public void onResponse(boolean res) {
												if(res){
													Message msg = new Message();
													msg.what = NOTICE;
													msg.arg1 = 1;
													mMainHandler.sendMessage(msg);
												}	
												AD.dismiss();
											}},false,uuid,cellItem.getId(),eTag,String.valueOf(trackId),totalNumberOfItems,MainActivity.tidal_sessionId,MainActivity.tidal_countryCode);
										}
									},uuid,MainActivity.tidal_countryCode);
								}							
							}			
						},MainActivity.tidal_userId,UserInputString,MainActivity.tidal_sessionId,MainActivity.tidal_countryCode);				
					}
				else{
					AD.dismiss();
					setTitleMessageDialog(R.string.notice,R.string.please_enter_playlist_name);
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
		// Dialogs are created with these flags set, which keeps the EditText from taking the soft
		// keyboard; clearing them lets typing work.
		AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		// Opens the keyboard as soon as the dialog appears, so the name can be typed without first
		// tapping the field.
		AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	/**
	 * Shows a one-button notice with the given title and message resource ids. The work is wrapped
	 * in runOnUiThread so it can be called from network callbacks, and nothing happens once the
	 * fragment is detached.
	 */
	public void setTitleMessageDialog(final int title, final int message){
        if(getActivity() != null){
		   getActivity().runOnUiThread(new Runnable(){
			   @Override
			   public void run() {
				   		final AlertDialog.Builder ADB;
			    		ADB = new AlertDialog.Builder(getActivity());
			    		final AlertDialog AD = ADB.create();		    		
			    		LayoutInflater factoryInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View customView = factoryInflater.inflate(R.layout.layout_dialog_common_deezerlist, null);	
						TextView titleTextView = (TextView)customView.findViewById(R.id.dialog_list_title);	
						TextView messageTextView = (TextView)customView.findViewById(R.id.dialog_list_message);
						messageTextView.setVisibility(View.VISIBLE);
						messageTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
						Button cancelBtn = (Button)customView.findViewById(R.id.dialog_list_btn_cancel);	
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
	 * Builds the six-entry track menu: favourite, add to playlist, track radio, track info, go to
	 * artist and go to album. The favourite icon is on or off according to bFavorite. The numeric
	 * menu ids set here are the ones matched in the click switch below. Every choice dismisses the
	 * dialog, and most then continue asynchronously.
	 */
	public void getTrackInfo(final TIDALItem item, final boolean bFavorite){
		if(getActivity() != null){
			final AlertDialog.Builder ADB;
			ADB = new AlertDialog.Builder(getActivity());
			final AlertDialog AD = ADB.create();
			LayoutInflater factoryInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customView = factoryInflater.inflate(R.layout.alert_tidal_right_list, null);	
			ListView lvRight = (ListView)customView.findViewById(R.id.lv_tidal_right);
			final ArrayList<RightSideViewController> arrItem = new ArrayList<RightSideViewController>();
			RightSideViewController itemPlayer = new RightSideViewController();
			if(bFavorite){
				itemPlayer = new RightSideViewController(720905, R.drawable.list_ic_tidal_favorite_on,"Favorite");
			}
			else{
				itemPlayer = new RightSideViewController(720905, R.drawable.list_ic_tidal_favorite_off,"Favorite");
			}
			arrItem.add(itemPlayer);
			
			itemPlayer = new RightSideViewController(45056, R.drawable.selected_tidal_list_add_to_playlist,"Add to Playlist");
			arrItem.add(itemPlayer);
			
			itemPlayer = new RightSideViewController(45057, R.drawable.selected_tidal_list_radio,"Track Radio");
			arrItem.add(itemPlayer);
			
			itemPlayer = new RightSideViewController(45058, R.drawable.selected_tidal_list_trackinfo,"Track Info");
			arrItem.add(itemPlayer);
			
			itemPlayer = new RightSideViewController(45059, R.drawable.selected_tidal_list_go_to_artist,"Go to Artist");
			arrItem.add(itemPlayer);
			
			itemPlayer = new RightSideViewController(45060, R.drawable.selected_tidal_list_go_to_album,"Go to Album");
			arrItem.add(itemPlayer);
	
			RightSideViewControllerAdatper trackAdapter = new RightSideViewControllerAdatper(getActivity(), arrItem);
			lvRight.setAdapter(trackAdapter);
			lvRight.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
				// Menu rows map one-to-one to arrItem, so the position gives the tapped entry
				// directly.
				final RightSideViewController cell = arrItem.get(position);
				switch (cell.getMenuID()) {
					case 720905: // favorite
						// Toggles the favourite: it deletes when the track is already a favourite
						// and adds otherwise, with type 2 for tracks. On success it posts the
						// matching toast here and a SORTING message to the parent handler, with
						// arg1 set to this fragment's category.
						if(bFavorite){
							TIDALSession.getPostFavoriteDelete(new TIDALResponseBooleanCallback(){
								@Override
								public void onResponse(boolean res) {
									if(res){
										Message msg = new Message();
										msg.what = NOTICE;
										msg.arg1 = 0;
										mMainHandler.sendMessage(msg);
										
										Message msgFavorite = new Message();
										msgFavorite.what = SORTING;
										msgFavorite.arg1 = nTidalType;
										TIDAL_Menu_MyFavorites.mMainHandler.sendMessage(msgFavorite);
									}
							}},2,MainActivity.tidal_userId,item.getId(),MainActivity.tidal_sessionId,MainActivity.tidal_countryCode);
						}
						else{
							TIDALSession.getPostFavoriteAdd(new TIDALResponseBooleanCallback(){
								@Override
								public void onResponse(boolean res) {
									if(res){
										Message msg = new Message();
										msg.what = NOTICE;
										msg.arg1 = 1;
										mMainHandler.sendMessage(msg);
										
										Message msgFavorite = new Message();
										msgFavorite.what = SORTING;
										msgFavorite.arg1 = nTidalType;
										TIDAL_Menu_MyFavorites.mMainHandler.sendMessage(msgFavorite);
									}
								}},2,MainActivity.tidal_userId,item.getId(),MainActivity.tidal_sessionId,MainActivity.tidal_countryCode);
							}
						break;
					case 45056: // add to playlist
						// Fetches up to 999 of the user's playlists from offset 0. It builds the
						// chooser list with the "new playlist" row first, then one section-1 row
						// per playlist (uuid, title, image), then the cancel row. The list is
						// posted to this fragment's handler, which opens getPlaylistAdd. A JSON
						// error is only logged, so no chooser appears.
						TIDALSession.getPostMenuMyPlaylists(new TIDALResponseCallback() {
							@Override
							public void onResponse(String res) {
								if(getActivity() != null){
									if(res != null){
										ArrayList<TIDALItem> arrPlaylistAdd = new ArrayList<TIDALItem>();
										TIDALItem item0 = new TIDALItem();
										item0.setSection(TIDALSession.TIDAL_PLAYLISTS_LIST_NEW);
										item0.setTitle(getString(R.string.queue_new_playlist));
										arrPlaylistAdd.add(item0);
										
										try {
											JSONArray jsonArray = new JSONObject(res).getJSONArray("items");							
											for (int i = 0; i < jsonArray.length(); i++) {
												JSONObject jsonChiled = jsonArray.getJSONObject(i);
												TIDALItem itemPlayist = new TIDALItem();												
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
											// The track id travels as an int in arg1 and is turned
											// back into a string when the add request is built.
											msg.arg1 = Integer.parseInt(item.getId());
											msg.obj = arrPlaylistAdd;
											mMainHandler.sendMessage(msg);
																				
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							}},MainActivity.tidal_userId,"playlists",999,0,MainActivity.tidal_sessionId,MainActivity.tidal_countryCode);
						break;
					
					case 45057:{ // track radio
						// Starts a radio for this track: fetches up to 100 related tracks,
						// converts each into a queue item with art and duration when present, then
						// replaces the queue and starts playback at index 0.
						TIDALSession.getPostTracksRadio(new TIDALResponseCallback() {
						    @Override
						    public void onResponse(String res) {
						    	if(getActivity() != null){
						    		if(res != null){
						    			try {
						    				JSONArray jsonArray = new JSONObject(res).getJSONArray("items");
						    				ArrayList<ContentItem> arrContents = new ArrayList<ContentItem>();
						    				for (int i = 0; i < jsonArray.length(); i++) {
						    					JSONObject jsonChiled = jsonArray.getJSONObject(i);
						    					ContentItem itemTrack = new ContentItem();												
						    					itemTrack.setLocalMode(6);
						    					itemTrack.setItemClass(8);
						    					if(!jsonChiled.getJSONObject("album").isNull("title"))
						    						itemTrack.setAlbum(jsonChiled.getJSONObject("album").getString("title"));
						    					if(!jsonChiled.getJSONObject("artist").isNull("name"))
						    						itemTrack.setArtist(jsonChiled.getJSONObject("artist").getString("name"));
						    					itemTrack.setTitle(jsonChiled.getString("title"));
						    					if(!jsonChiled.getJSONObject("album").isNull("cover")){
						    						String _imageUrl = jsonChiled.getJSONObject("album").getString("cover");
						    						if(_imageUrl != null && _imageUrl.length() != 0){
						    							String imageUrl = _imageUrl.replace("-", "/");
						    							imageUrl = "http://resources.wimpmusic.com/images/"+imageUrl+"/320x320.jpg";
						    							itemTrack.setAlbumArt(imageUrl);
						    							itemTrack.setAlbumArtUri(imageUrl);
						    						}
						    					}
						    					if(!jsonChiled.isNull("duration"))
						    						itemTrack.setDuration(TIDALSession.getDuration(jsonChiled.getString("duration")));
						    					itemTrack.setId(jsonChiled.getString("id"));	
						    					arrContents.add(itemTrack);
						    				}
						    				
						    				if(arrContents.size() == 0)
						    					return;
						    				MainActivity.mQueueManager.playIndex = 0;
											MainActivity.mQueueManager.setQueueDataAdd(arrContents);
											MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
											
											Message msg0 = new Message();
								    		msg0.what = MainActivity.STARTPLAY;
								    		msg0.obj = arrContents.get(0); 
								    		MainActivity.mMainHandler.sendMessage(msg0);
								    		
						    			} 
						    			catch (JSONException e) {
						    				e.printStackTrace();
						    				
						    			}
						    		}
								}
						}}, item.getId(),100,MainActivity.tidal_countryCode);}
						break;
						
					case 45058:{ // track info
						// Forwarded to the parent handler, which owns the track info view; arg1 2
						// is passed along with the item.
						Message msg = new Message();
						msg.what = 45058;
						msg.obj = item;
						msg.arg1 = 2;
				    	TIDAL_Menu_MyFavorites.mMainHandler.sendMessage(msg);}
						break;
					case 45059:{ // go to artist
						// Fetches the artist's description with type 3 to get the picture. The
						// picture id becomes a 640x428 image path stored as the cover, or null
						// when the picture is missing or empty. The result is posted to the parent
						// handler with the artist name and id copied from the track.
						TIDALSession.getPostDescription(new TIDALResponseCallback() {
							@Override
							public void onResponse(String res) {
								if(getActivity() != null){
									if(res != null){
										try {
											JSONObject jsonTrack = new JSONObject(res);
											TIDALItem cellItem = new TIDALItem();
											cellItem.setArtist_name(item.getArtist_name());
											cellItem.setArtist_id(item.getArtist_id());
											
									    	if(!jsonTrack.isNull("picture")){
												String _imageUrl = jsonTrack.getString("picture");
												if(_imageUrl != null && _imageUrl.length() != 0){
													String imageUrl = _imageUrl.replace("-", "/");
													imageUrl = "http://resources.wimpmusic.com/images/"+imageUrl+"/640x428.jpg";
													cellItem.setCover(imageUrl);
												}
												else{
													cellItem.setCover(null);
												}
											}
									    	else{
									    		cellItem.setCover(null);
									    	}	
							    	
									    	Message msg = new Message();
									    	msg.what = 45059;
									    	msg.obj = cellItem;
									    	TIDAL_Menu_MyFavorites.mMainHandler.sendMessage(msg);
							    	
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							}},3,item.getArtist_id(),MainActivity.tidal_countryCode);}
						break;
					case 45060:{ // go to album
						// Forwarded to the parent handler with the track itself; the parent is
						// expected to use the track's album fields.
						Message msg = new Message();
						msg.what = 45060;
						msg.obj = item;
				    	TIDAL_Menu_MyFavorites.mMainHandler.sendMessage(msg);}
						break;
					}
				// Runs after every choice, so the menu closes immediately while any request it
				// started finishes in the background.
				AD.dismiss();
				}
			});
	
			// setContentView after show, as in getPlaylistAdd, so the custom view isn't replaced
			// by the dialog's default layout.
			AD.show();
			AD.setContentView(customView);
		}
	}
	
	/**
	 * Asks for the user's favourites of the given type and path, then scans them for an item with
	 * the same id as the tapped one. A null response counts as not favourite. For example,
	 * favourites with ids 5 and 9 and a tapped id 9 give arg1 1. The result goes back to this
	 * fragment's handler as message 47873, which opens the menu.
	 */
	public void getPostFavoriteCheck(final TIDALItem item, int type, final String usersid, final String path,
			final String seesionId, final String country) {
		TIDALSession.getPostTidalFavoriteCheck(new TIDALResponseFavoriteCallback() {
			@Override
			public void onResponse(ArrayList<TIDALItem> res) {
				// When the fragment has been detached, no message is posted and no menu appears.
				if(getActivity() != null){
					boolean bFavorite = false;
					if(res != null){
						for(int i = 0; i < res.size(); i++){
							if(item.getId().equals(res.get(i).getId())){
								bFavorite = true;
								break;
							}
						}
					}else{
						bFavorite = false;
					}
					
					Message msg = new Message();
					msg.what = 47873;
					if(bFavorite){
						msg.arg1 = 1;
					}else{
						msg.arg1 = 0;
					}
					msg.obj = item;
					mMainHandler.sendMessage(msg);
				}
			}},type,usersid,path,seesionId,country);
	}
	
	public void loadTableDataSort(){
		// Nothing to sort on an empty list; this return also leaves the progress overlay as it is.
		if(arrWhatNew == null || arrWhatNew.size() == 0)
			return;
		
		int SORTMODE;
		// Picks the parent's current sort mode for this category; any type other than 0, 1 or 2
		// uses the artists mode.
		if(nTidalType == 0)
			SORTMODE = TIDAL_Menu_MyFavorites.PLAYLISTS_SORTMODE;
		else if(nTidalType == 1)
			SORTMODE = TIDAL_Menu_MyFavorites.ALBUMS_SORTMODE;
		else if(nTidalType == 2)
			SORTMODE = TIDAL_Menu_MyFavorites.TRACKS_SORTMODE;
		else
			SORTMODE = TIDAL_Menu_MyFavorites.ARTISTS_SORTMODE;		
		
		TIDALSession.getSortingArrayList(new TIDALResponseSortingCallback() {
			@Override
			public void onResponse(ArrayList<TIDALItem> res) {
				// A null sort result keeps the unsorted list but still refreshes and hides the
				// overlay, so the screen doesn't stay in the loading state.
				if(res == null){
					mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
					bProgressDisable = true;
					getProgress();
				}
				else{
					arrWhatNew = res;
					mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
					bProgressDisable = true;
					getProgress();
				}
			}},this.nTidalType,SORTMODE,arrWhatNew);
	}
	
	/**
	 * Clears the current rows, then requests the favourites for path with the given limit and
	 * offset. When the fragment is still attached and the response is non-null, the JSON is parsed
	 * with the branch chosen by nTidalType, then sorted with the matching sort mode and redrawn.
	 * With a null response the overlay is hidden and the list stays empty. Fields read with
	 * getString are required, and a missing one throws JSONException and stops the parse. Nested
	 * creator, artist and album fields are guarded with isNull.
	 */
	public void loadTableData(final String path, final String browsingItem, final int limit, final int offset, final String country){		
		if(arrWhatNew != null && arrWhatNew.size() > 0)
			arrWhatNew.clear();

		nIndex = nIndex + limit;
		
		TIDALSession.getPostMenuMyFavorites(new TIDALResponseCallback() {
			@Override
			public void onResponse(String res){
				// A detached fragment ignores the response entirely, so the overlay isn't touched
				// either.
				if(getActivity() != null){
					if(res != null){
						// Playlists: section 0 rows keyed by uuid, with creator fields only when
						// present, since the playlist row's "created by" text reads the creator
						// id.
						if(nTidalType == 0){
							try {
								JSONArray jsonArray = new JSONObject(res).getJSONArray("items");							
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonChiled = jsonArray.getJSONObject(i);
									TIDALItem itemPlayist = new TIDALItem();
									
									itemPlayist.setSection(0);
									itemPlayist.setUuid(jsonChiled.getJSONObject("item").getString("uuid"));
									itemPlayist.setTitle(jsonChiled.getJSONObject("item").getString("title"));
									itemPlayist.setNumberOfTracks(jsonChiled.getJSONObject("item").getString("numberOfTracks"));
									if(!jsonChiled.getJSONObject("item").getJSONObject("creator").isNull("id"))
										itemPlayist.setCreator_id(jsonChiled.getJSONObject("item").getJSONObject("creator").getString("id"));
									if(!jsonChiled.getJSONObject("item").getJSONObject("creator").isNull("name"))
										itemPlayist.setCreator_name(jsonChiled.getJSONObject("item").getJSONObject("creator").getString("name"));
									if(!jsonChiled.getJSONObject("item").getJSONObject("creator").isNull("type"))
										itemPlayist.setCreator_type(jsonChiled.getJSONObject("item").getJSONObject("creator").getString("type"));
									itemPlayist.setDescription(jsonChiled.getJSONObject("item").getString("description"));
									itemPlayist.setDuration(jsonChiled.getJSONObject("item").getString("duration"));
									itemPlayist.setLastUpdated(jsonChiled.getJSONObject("item").getString("lastUpdated"));
									itemPlayist.setCreated(jsonChiled.getString("created"));
									itemPlayist.setType(jsonChiled.getJSONObject("item").getString("type"));
									itemPlayist.setPublicPlaylist(jsonChiled.getJSONObject("item").getString("publicPlaylist"));
									itemPlayist.setUrl(jsonChiled.getJSONObject("item").getString("url"));
									itemPlayist.setImage(jsonChiled.getJSONObject("item").getString("image"));
									itemPlayist.setPopularity(jsonChiled.getJSONObject("item").getString("popularity"));
									arrWhatNew.add(itemPlayist);
								}
								
								TIDALSession.getSortingArrayList(new TIDALResponseSortingCallback() {
									@Override
									public void onResponse(ArrayList<TIDALItem> res) {
										if(res == null){
											if(mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
											bProgressDisable = true;
											getProgress();
										}
										else{
											arrWhatNew = res;
											if(mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
											bProgressDisable = true;
											getProgress();
										}
									}},TIDAL_Menu_MyFavorites_More.this.nTidalType,TIDAL_Menu_MyFavorites.PLAYLISTS_SORTMODE,arrWhatNew);
							} catch (JSONException e) {
								// A parse error hides the overlay so the screen doesn't stay in
								// the loading state; no change notification is posted from here.
								e.printStackTrace();
								bProgressDisable = true;
								getProgress();
							}				
						}
						else if(nTidalType == 1){
							// Albums: section 1 rows keyed by numeric id, with cover, artist and
							// the audio quality and explicit flags used by the album badge in
							// onBindViewHolder.
							try {
								JSONArray jsonArray = new JSONObject(res).getJSONArray("items");							
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonChiled = jsonArray.getJSONObject(i);
									TIDALItem itemArtist = new TIDALItem();
									
									itemArtist.setSection(1);
									itemArtist.setCreated(jsonChiled.getString("created"));
									itemArtist.setId(jsonChiled.getJSONObject("item").getString("id"));
									itemArtist.setTitle(jsonChiled.getJSONObject("item").getString("title"));
									itemArtist.setDuration(jsonChiled.getJSONObject("item").getString("duration"));
									itemArtist.setStreamReady(jsonChiled.getJSONObject("item").getString("streamReady"));
									itemArtist.setStreamStartDate(jsonChiled.getJSONObject("item").getString("streamStartDate"));
									itemArtist.setAllowStreaming(jsonChiled.getJSONObject("item").getString("allowStreaming"));
									itemArtist.setPremiumStreamingOnly(jsonChiled.getJSONObject("item").getString("premiumStreamingOnly"));
									itemArtist.setNumberOfTracks(jsonChiled.getJSONObject("item").getString("numberOfTracks"));
									itemArtist.setReleaseDate(jsonChiled.getJSONObject("item").getString("releaseDate"));
									itemArtist.setCopyright(jsonChiled.getJSONObject("item").getString("copyright"));
									itemArtist.setType(jsonChiled.getJSONObject("item").getString("type"));
									itemArtist.setVersion(jsonChiled.getJSONObject("item").getString("version"));
									itemArtist.setUrl(jsonChiled.getJSONObject("item").getString("url"));
									itemArtist.setCover(jsonChiled.getJSONObject("item").getString("cover"));
									itemArtist.setExplicit(jsonChiled.getJSONObject("item").getString("explicit"));
									itemArtist.setUpc(jsonChiled.getJSONObject("item").getString("upc"));
									itemArtist.setPopularity(jsonChiled.getJSONObject("item").getString("popularity"));
									if(!jsonChiled.getJSONObject("item").getJSONObject("artist").isNull("id"))
										itemArtist.setArtist_id(jsonChiled.getJSONObject("item").getJSONObject("artist").getString("id"));
									if(!jsonChiled.getJSONObject("item").getJSONObject("artist").isNull("name"))
										itemArtist.setArtist_name(jsonChiled.getJSONObject("item").getJSONObject("artist").getString("name"));
									if(!jsonChiled.getJSONObject("item").getJSONObject("artist").isNull("type"))
										itemArtist.setArtist_type(jsonChiled.getJSONObject("item").getJSONObject("artist").getString("type"));
									
									if(!jsonChiled.getJSONObject("item").isNull("audioQuality"))
										itemArtist.setAudioQuality(jsonChiled.getJSONObject("item").getString("audioQuality"));
									
									if(!jsonChiled.getJSONObject("item").isNull("explicit"))
										itemArtist.setExplicit(jsonChiled.getJSONObject("item").getString("explicit"));
									
									arrWhatNew.add(itemArtist);
								}
								
								TIDALSession.getSortingArrayList(new TIDALResponseSortingCallback() {
									@Override
									public void onResponse(ArrayList<TIDALItem> res) {
										if(res == null){
											if(mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
											bProgressDisable = true;
											getProgress();
										}
										else{
											arrWhatNew = res;
											if(mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
											bProgressDisable = true;
											getProgress();
										}
									}},TIDAL_Menu_MyFavorites_More.this.nTidalType,TIDAL_Menu_MyFavorites.ALBUMS_SORTMODE,arrWhatNew);
								
							} catch (JSONException e) {
								e.printStackTrace();
								bProgressDisable = true;
								getProgress();
							}		
						 }else if(nTidalType == 2){
							 // Tracks: section 2 rows. The album id, title and cover are kept
							 // because playback builds queue art from the album cover, and the
							 // stream-ready flag decides which tracks join the queue.
							 try {
									JSONArray jsonArray = new JSONObject(res).getJSONArray("items");							
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonChiled = jsonArray.getJSONObject(i);
										TIDALItem itemArtist = new TIDALItem();
										itemArtist.setSection(2);
										itemArtist.setCreated(jsonChiled.getString("created"));
										itemArtist.setId(jsonChiled.getJSONObject("item").getString("id"));
										itemArtist.setTitle(jsonChiled.getJSONObject("item").getString("title"));
										itemArtist.setDuration(jsonChiled.getJSONObject("item").getString("duration"));
										itemArtist.setStreamReady(jsonChiled.getJSONObject("item").getString("streamReady"));
										itemArtist.setStreamStartDate(jsonChiled.getJSONObject("item").getString("streamStartDate"));
										itemArtist.setAllowStreaming(jsonChiled.getJSONObject("item").getString("allowStreaming"));
										itemArtist.setPremiumStreamingOnly(jsonChiled.getJSONObject("item").getString("premiumStreamingOnly"));
										itemArtist.setVersion(jsonChiled.getJSONObject("item").getString("version"));
										itemArtist.setUrl(jsonChiled.getJSONObject("item").getString("url"));
										itemArtist.setExplicit(jsonChiled.getJSONObject("item").getString("explicit"));
										itemArtist.setPopularity(jsonChiled.getJSONObject("item").getString("popularity"));
										
										if(!jsonChiled.getJSONObject("item").getJSONObject("artist").isNull("id"))
											itemArtist.setArtist_id(jsonChiled.getJSONObject("item").getJSONObject("artist").getString("id"));
										if(!jsonChiled.getJSONObject("item").getJSONObject("artist").isNull("name"))
											itemArtist.setArtist_name(jsonChiled.getJSONObject("item").getJSONObject("artist").getString("name"));
										if(!jsonChiled.getJSONObject("item").getJSONObject("artist").isNull("type"))
											itemArtist.setArtist_type(jsonChiled.getJSONObject("item").getJSONObject("artist").getString("type"));
										
										if(!jsonChiled.getJSONObject("item").getJSONObject("album").isNull("id"))
											itemArtist.setAlbum_id(jsonChiled.getJSONObject("item").getJSONObject("album").getString("id"));
										if(!jsonChiled.getJSONObject("item").getJSONObject("album").isNull("title"))
											itemArtist.setAlbum_title(jsonChiled.getJSONObject("item").getJSONObject("album").getString("title"));
										if(!jsonChiled.getJSONObject("item").getJSONObject("album").isNull("cover"))
											itemArtist.setAlbum_cover(jsonChiled.getJSONObject("item").getJSONObject("album").getString("cover"));
										
										if(!jsonChiled.getJSONObject("item").isNull("audioQuality"))
											itemArtist.setAudioQuality(jsonChiled.getJSONObject("item").getString("audioQuality"));
										if(!jsonChiled.getJSONObject("item").isNull("explicit"))
											itemArtist.setExplicit(jsonChiled.getJSONObject("item").getString("explicit"));
										
										arrWhatNew.add(itemArtist);
									}
									
									TIDALSession.getSortingArrayList(new TIDALResponseSortingCallback() {
										@Override
										public void onResponse(ArrayList<TIDALItem> res) {
											if(res == null){
												if(mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
												bProgressDisable = true;
												getProgress();
											}
											else{
												arrWhatNew = res;
												if(mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
												bProgressDisable = true;
												getProgress();
											}
										}},TIDAL_Menu_MyFavorites_More.this.nTidalType,TIDAL_Menu_MyFavorites.TRACKS_SORTMODE,arrWhatNew);
									
								} catch (JSONException e) {
									e.printStackTrace();
									bProgressDisable = true;
									getProgress();
								}				 
						}
						else{
							// Any other type is parsed as artists: section 3 rows with name and
							// picture only.
							try {
								JSONArray jsonArray = new JSONObject(res).getJSONArray("items");							
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonChiled = jsonArray.getJSONObject(i);
									TIDALItem itemArtist = new TIDALItem();
									itemArtist.setSection(3);
									itemArtist.setCreated(jsonChiled.getString("created"));
									itemArtist.setId(jsonChiled.getJSONObject("item").getString("id"));
									itemArtist.setName(jsonChiled.getJSONObject("item").getString("name"));
									itemArtist.setPicture(jsonChiled.getJSONObject("item").getString("picture"));
									itemArtist.setPopularity(jsonChiled.getJSONObject("item").getString("popularity"));
									arrWhatNew.add(itemArtist);
								}
								
								TIDALSession.getSortingArrayList(new TIDALResponseSortingCallback() {
									@Override
									public void onResponse(ArrayList<TIDALItem> res) {
										if(res == null){
											if(mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
											bProgressDisable = true;
											getProgress();
										}
										else{
											arrWhatNew = res;
											if(mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
											bProgressDisable = true;
											getProgress();
										}
									}},TIDAL_Menu_MyFavorites_More.this.nTidalType,TIDAL_Menu_MyFavorites.ARTISTS_SORTMODE,arrWhatNew);
								
							} catch (JSONException e) {
								e.printStackTrace();
								bProgressDisable = true;
								getProgress();
							}		
						}
					}else{
						// A null response hides the overlay and leaves the cleared list empty.
						bProgressDisable = true;
						getProgress();
					}
				}
			}},MainActivity.tidal_userId,path,limit,offset,MainActivity.tidal_sessionId,country);	
	}
	
	/**
	 * Single-argument variant of the track menu. It shows the same six entries, but a tap on any
	 * of them only dismisses the dialog.
	 */
	public void getTrackInfo(final TIDALItem item){
		if(getActivity() != null){
			final AlertDialog.Builder ADB;
			ADB = new AlertDialog.Builder(getActivity());
			final AlertDialog AD = ADB.create();
			LayoutInflater factoryInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customView = factoryInflater.inflate(R.layout.alert_tidal_right_list, null);	
			ListView lvRight = (ListView)customView.findViewById(R.id.lv_tidal_right);
			ArrayList<RightSideViewController> arrItem = new ArrayList<RightSideViewController>();
			RightSideViewController itemPlayer = new RightSideViewController(720905, R.drawable.selected_tidal_favorite,"Favorite");
			arrItem.add(itemPlayer);
			itemPlayer = new RightSideViewController(45056, R.drawable.selected_tidal_list_add_to_playlist,"Add to Playlist");
			arrItem.add(itemPlayer);
			itemPlayer = new RightSideViewController(45057, R.drawable.selected_tidal_list_radio,"Track Radio");
			arrItem.add(itemPlayer);
			itemPlayer = new RightSideViewController(45058, R.drawable.selected_tidal_list_trackinfo,"Track Info");
			arrItem.add(itemPlayer);
			itemPlayer = new RightSideViewController(45059, R.drawable.selected_tidal_list_go_to_artist,"Go to Artist");
			arrItem.add(itemPlayer);
			itemPlayer = new RightSideViewController(45060, R.drawable.selected_tidal_list_go_to_album,"Go to Album");
			arrItem.add(itemPlayer);
	
			RightSideViewControllerAdatper trackAdapter = new RightSideViewControllerAdatper(getActivity(), arrItem);
			lvRight.setAdapter(trackAdapter);
			lvRight.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
				AD.dismiss();
			}
			});
	
			AD.show();
			AD.setContentView(customView);
		}
	}
	
	/**
	 * Shows or hides the loading overlay according to bProgressDisable. It uses runOnUiThread
	 * because network callbacks call it. It does nothing before onCreateView has found the overlay
	 * or after the fragment is detached.
	 */
	public void getProgress() {
		if(getActivity() != null){
			if (bProgressDisable) {
				if(mProgressLoading != null){
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mProgressLoading.setVisibility(View.GONE);
						}
					});
				}
			} else {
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
	 * Adapter over the outer arrWhatNew. It reads the field on every call, so when a sort callback
	 * replaces the list, the next NOTIFYDATASETCHANGED shows the new order.
	 */
	private class TIDAL_Menu_MyFavorites_MoreAdapter extends RecyclerView.Adapter<ViewHodler> {
	
		public TIDAL_Menu_MyFavorites_MoreAdapter () {
			
		}
	
		/**
		 * Reads the outer list directly, so the count changes as soon as arrWhatNew is cleared or
		 * replaced.
		 */
		@Override
		public int getItemCount() {
			return arrWhatNew.size();
		}
	
		/**
		 * Binds by view type: header (-1), playlist (0), artist (3), album (1), and track for
		 * everything else. Each branch sets every view it uses, so values left over from a
		 * recycled holder don't show through.
		 */
		@Override
		public void onBindViewHolder(ViewHodler cell, int position) {			
			TIDALItem cellItem = arrWhatNew.get(position);
			if(getItemViewType(position) == -1){
				// Header rows carry their item as the tag on the "MORE" text, and
				// onMoreClickListener reads it back from there.
				cell.text_more.setText("MORE");
				cell.img_more.setImageResource(R.drawable.listview_brnext_on);
				cell.text_section.setText(cellItem.getTitle());
				switch(cellItem.getSectionHeader()){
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
				
			}else if(getItemViewType(position) == 0){
				// Playlist row: title, track count, creator text and a 480x320 cover loaded
				// through Picasso.
				cell.text_title.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
				cell.text_detail.setTypeface(MainActivity.SYSTEM_FONT);
				cell.text_created.setTypeface(MainActivity.SYSTEM_FONT);
				cell.text_title.setText(cellItem.getTitle());
				
				// indexOf greater than 0 means "Video" appears after the first character. So "My
				// Video Mix" is labelled with videos, while a title starting with "Video" gets the
				// tracks label.
				if(cellItem.getTitle().indexOf("Video") > 0)
               	 cell.text_detail.setText(cellItem.getNumberOfTracks()+" videos");
                else
               	 cell.text_detail.setText(cellItem.getNumberOfTracks()+" tracks");
                // A creator id of -1 leaves the line blank, a positive id marks the playlist as
                // the user's own, and 0 or another negative id gets the service-created label.
                if(cellItem.getCreator_id() == -1){
               	 cell.text_created.setText("");
                }else{
               	 if(cellItem.getCreator_id() > 0)
               		 cell.text_created.setText("Created by Me");
               	 else
               		 cell.text_created.setText("Created by TIDAL");
                }
                
                
                String _imageUrl = cellItem.getImage();
                String imageUrl = null;
                if(_imageUrl != null && _imageUrl.length() != 0)
                	imageUrl = _imageUrl.replace("-", "/");
                
                // Picasso shows the transparent placeholder while the image loads and also when
                // loading fails.
                imageUrl = "http://resources.wimpmusic.com/images/"+imageUrl+"/480x320.jpg";
                if(imageUrl.trim().length() == 0){
    				cell._albumart.setImageResource(R.drawable.list_ic_tidal_trans_w);
    			}else{
    				Picasso.with(getActivity())
    					.load(imageUrl)
    					.error(R.drawable.list_ic_tidal_trans_w)
    					.placeholder(R.drawable.list_ic_tidal_trans_w)
    					.into(cell._albumart);
    			}
                
			}else if(getItemViewType(position) == 3){
				// Artist cells are half the screen wide and 80 pixels less tall. For example, a
				// colWidth of 1080 gives 540 by 460.
				cell.itemView.setLayoutParams(new LayoutParams(colWidth / 2, (colWidth / 2) - 80));
				cell._title.setTypeface(MainActivity.SYSTEM_FONT);
				cell._title.setText(cellItem.getName());
				
				String _imageUrl = cellItem.getPicture();
				if(_imageUrl != null && _imageUrl.length() != 0){
					String imageUrl = _imageUrl.replace("-", "/");
					imageUrl = "http://resources.wimpmusic.com/images/"+imageUrl+"/320x214.jpg";
					if(imageUrl.trim().length() == 0){
						cell._albumart.setImageResource(R.drawable.icons_tran);
					}else{
						Picasso.with(getActivity())
							.load(imageUrl)
							.error(R.drawable.icons_tran)
							.placeholder(R.drawable.icons_tran)
							.into(cell._albumart);		
					}
				}
				
			}else if(getItemViewType(position) == 1){
				// Album cells are half the screen wide and 110 pixels taller. For example, a
				// colWidth of 1080 gives 540 by 650.
				cell.itemView.setLayoutParams(new LayoutParams(colWidth / 2, (colWidth / 2) + 110));
				cell._title.setTypeface(MainActivity.SYSTEM_FONT);
				cell._artist.setTypeface(MainActivity.SYSTEM_FONT);
				cell._title.setText(cellItem.getTitle());
				cell._artist.setText(cellItem.getArtist_name());
				String _imageUrl = cellItem.getCover();
				if(_imageUrl != null && _imageUrl.length() != 0){
					String imageUrl = _imageUrl.replace("-", "/");
					imageUrl = "http://resources.wimpmusic.com/images/"+imageUrl+"/320x320.jpg";
					if(imageUrl.trim().length() == 0){
						cell._albumart.setImageResource(R.drawable.list_ic_tidal_trans_h);
					}else{
						Picasso.with(getActivity())
							.load(imageUrl)
							.error(R.drawable.list_ic_tidal_trans_h)
							.placeholder(R.drawable.list_ic_tidal_trans_h)
							.into(cell._albumart);		
					}
				}
				
				// One badge shows both flags when both are set, otherwise the single matching
				// flag. With neither, the badge is hidden, which also clears a badge left on a
				// recycled cell.
				if(cellItem.getAudioQuality() && cellItem.getExplicit()){
					cell._button_track_hires.setVisibility(View.VISIBLE);
					cell._button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_hiresexplicit_off);
				}else if(cellItem.getAudioQuality()){
					cell._button_track_hires.setVisibility(View.VISIBLE);
					cell._button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_quality_off);
				}else if(cellItem.getExplicit()){
					cell._button_track_hires.setVisibility(View.VISIBLE);
					cell._button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_explicit_off);
				}else{
					cell._button_track_hires.setVisibility(View.GONE);
				}
			}
			else{
				// Track row (section 2 and any unknown section): title, artist, duration formatted
				// by sec2String, album art and the quality/explicit badge.
				String duration = TIDALSession.sec2String(cellItem.getDuration());
				cell.text_title.setTypeface(MainActivity.SYSTEM_FONT);
				cell.text_detail.setTypeface(MainActivity.SYSTEM_FONT);
				cell.text_duration.setTypeface(MainActivity.SYSTEM_FONT);
				cell.text_title.setText(cellItem.getTitle());
				cell.text_detail.setText(cellItem.getArtist_name());
				cell.text_duration.setText(duration);
				// Keeps the info button from taking focus away from the row.
				cell.button_info.setFocusable(false);
				
				String imageUrl = cellItem.getAlbum_cover() == null ? null : cellItem.getAlbum_cover().replace("-", "/");
				imageUrl = "http://resources.wimpmusic.com/images/"+imageUrl+"/320x320.jpg";
				if(imageUrl.trim().length() == 0){
					cell.img_albumart.setImageResource(R.drawable.list_ic_tidal_trans_h);
				}else{
					Picasso.with(getActivity())
						.load(imageUrl)
						.error(R.drawable.list_ic_tidal_trans_h)
						.placeholder(R.drawable.list_ic_tidal_trans_h)
						.into(cell.img_albumart);		
				}
				
				if(cellItem.getAudioQuality() && cellItem.getExplicit()){
					cell.button_track_hires.setVisibility(View.VISIBLE);
					cell.button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_hiresexplicit_off);
				}else if(cellItem.getAudioQuality()){
					cell.button_track_hires.setVisibility(View.VISIBLE);
					cell.button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_quality_off);
				}else if(cellItem.getExplicit()){
					cell.button_track_hires.setVisibility(View.VISIBLE);
					cell.button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_explicit_off);
				}else{
					cell.button_track_hires.setVisibility(View.GONE);
				}
				
				// The item rides on the button's tag so onInfoClickListener knows which track was
				// tapped.
				cell.button_info.setTag(cellItem);
				cell.button_info.setOnClickListener(onInfoClickListener);
			}
		}	
		
		/**
		 * Maps sections -1, 0, 1 and 3 to themselves and everything else to 2. This mapping has to
		 * agree with onCreateViewHolder, the ViewHodler constructor and the span lookup, or rows
		 * get the wrong layout or width.
		 */
		@Override
		public int getItemViewType(int position) {
			TIDALItem cellItem = arrWhatNew.get(position);
			return cellItem.getSection() == -1 ? -1 : cellItem.getSection() == 0 ? 0 : cellItem.getSection() == 3 ? 3 : cellItem.getSection() == 1 ? 1 : 2;
		}
		
		/**
		 * Inflates one layout per view type and passes the same type to ViewHodler, so it looks up
		 * the views that layout contains.
		 */
		@Override
		public ViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {			
			ViewHodler hodler = null;
			View sView;

			LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
			if(viewType == -1){
				sView = mInflater.inflate(R.layout.list_tidal_sectionheader_more, parent, false);
				hodler = new ViewHodler(sView, -1);
			}
			else if(viewType == 0){
				sView = mInflater.inflate(R.layout.list_tidal_playlists_second, parent, false);
				hodler = new ViewHodler(sView, 0);
			}
			else if(viewType == 1){
				sView = mInflater.inflate(R.layout.list_tidal_albums, parent, false);
				hodler = new ViewHodler(sView, 1);
			}
			else if(viewType == 3){
				sView = mInflater.inflate(R.layout.list_tidal_artists, parent, false);
				hodler = new ViewHodler(sView, 3);
			}
			else{
				sView = mInflater.inflate(R.layout.list_tidal_tracks, parent, false);
				hodler = new ViewHodler(sView, 2);
			}
			return hodler;
		}
		
		private OnClickListener onInfoClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the info flow: message 47872 triggers the favourite check, whose result
				// opens the track menu.
				Message msg = new Message();
				msg.what = 47872;
				msg.obj = v.getTag(); 
				mMainHandler.sendMessage(msg);
			}
		};
		
		private OnClickListener  onMoreClickListener = new OnClickListener () {
			@Override
			public void onClick(View v) {
				// Posts the header item taken from the "MORE" text's tag, with code -2.
				Message msg = new Message();
				msg.what = -2;
				msg.obj = v.getTag(); 
				mMainHandler.sendMessage(msg);
			}
		};
		
	}
	
	/**
	 * Holds the views for one row. Only the fields for its type are looked up and the rest stay
	 * null, so binding code must use the fields that match the row's view type.
	 */
	private class ViewHodler extends RecyclerView.ViewHolder { 
		ImageView img_icon;
		ImageView img_more;
		TextView text_section;
		TextView text_more;
		TextView _title;
		ImageView _albumart;
		TextView _artist;
		Button _button_track_hires;
		TextView text_title;
		TextView text_detail;
		TextView text_created;
		TextView text_duration;
		ImageView img_albumart;
		Button button_info;
		Button button_track_hires;
		
		public ViewHodler(View convertView, int type) {
			super(convertView);
			
			if(type == -1){
				img_icon = (ImageView)convertView.findViewById(R.id.image_section_icon);
				img_more = (ImageView)convertView.findViewById(R.id.image_section_more);
				text_section = (TextView)convertView.findViewById(R.id.text_section_title);
				text_more = (TextView)convertView.findViewById(R.id.text_section_more);
			}
			else if(type == 3){
				_title = (TextView)convertView.findViewById(R.id.text_tidal_title);
	    		_albumart = (ImageView)convertView.findViewById(R.id.image_tidal_albumart);
			}
			else if(type == 0){
				text_title = (TextView)convertView.findViewById(R.id.text_tidal_title);
	    		text_detail = (TextView)convertView.findViewById(R.id.text_tidal_detail);
	    		text_created = (TextView)convertView.findViewById(R.id.text_tidal_detail2);
	    		_albumart = (ImageView)convertView.findViewById(R.id.image_tidal_albumart);
			}
			else if(type == 1){
				_title = (TextView)convertView.findViewById(R.id.text_tidal_title);
	    		_artist = (TextView)convertView.findViewById(R.id.text_tidal_detail);
	    		_albumart = (ImageView)convertView.findViewById(R.id.image_tidal_albumart);
	    		_button_track_hires = (Button)convertView.findViewById(R.id.button_track_hires);
			}
			else{
				text_title = (TextView)convertView.findViewById(R.id.text_track_title);
				text_detail = (TextView)convertView.findViewById(R.id.text_track_detail);
				text_duration = (TextView)convertView.findViewById(R.id.text_track_duration);
				img_albumart = (ImageView)convertView.findViewById(R.id.image_track_albumart);
				button_info = (Button)convertView.findViewById(R.id.button_track_info);
				button_track_hires = (Button)convertView.findViewById(R.id.button_track_hires);
			}
			
			// The whole row is clickable; the info button and "MORE" text get their own listeners
			// during binding.
			convertView.setOnClickListener(mOnClickListener);
			
		}
		
		private OnClickListener mOnClickListener = new OnClickListener () {
			@Override
			public void onClick(View v) {
				// Reads the item at the holder's current adapter position at tap time, not at bind
				// time, so a row that moved after a re-sort still opens the item now shown in it.
				final TIDALItem cellItem = arrWhatNew.get(ViewHodler.this.getPosition());
				// Header rows ignore row taps; only their "MORE" text reacts.
				if(cellItem.getSection() == -1){
					return;
				}
				else if(cellItem.getSection() == 0){ // playlist
					// Playlist, album and artist taps go to the parent's handler with the section
					// as the message code and the item as its payload.
					Message msg = new Message();
					msg.what = 0;
					msg.obj = arrWhatNew.get(ViewHodler.this.getPosition()); 
					TIDAL_Menu_MyFavorites.mMainHandler.sendMessage(msg);
				}
				else if(cellItem.getSection() == 1){ // albums
					Message msg = new Message();
					msg.what = 1;
					msg.obj = arrWhatNew.get(ViewHodler.this.getPosition()); 
					TIDAL_Menu_MyFavorites.mMainHandler.sendMessage(msg);
				}
				else if(cellItem.getSection() == 2){ // tracks
					// Track taps send the whole list with the tapped track's id in arg1 instead of
					// a single item.
					Message msg = new Message();
					msg.what = 2;
					// Integer.parseInt needs a numeric id string, because arg1 is an int.
					msg.arg1 = Integer.parseInt(arrWhatNew.get(ViewHodler.this.getPosition()).getId());
					msg.obj = arrWhatNew;
					TIDAL_Menu_MyFavorites.mMainHandler.sendMessage(msg);
				}
				else{ // artists
					Message msg = new Message();
					msg.what = 3;
					msg.obj = arrWhatNew.get(ViewHodler.this.getPosition());
					TIDAL_Menu_MyFavorites.mMainHandler.sendMessage(msg);
				}
			}
		};
	}
}
