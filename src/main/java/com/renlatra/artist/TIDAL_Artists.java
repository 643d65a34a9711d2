/*
 * Builds an artist page: a header row with artwork and favorite, play-all and info buttons, then
 * up to four sections (top tracks, albums, EPs and singles, appears-on) that a chain of network
 * requests fills one after another in arrTidalList. onCreate reads the arguments and starts the
 * favorite check and the load chain. onCreateView builds a two-column grid over the adapter and
 * creates mMainHandler. Clicks and network replies post messages to that handler, which refreshes
 * the grid, shows toasts, opens dialogs, hands tracks to MainActivity's play queue or pushes
 * another page through the parent BaseContainerFragment. The loading overlay is hidden once the
 * last link of the chain has answered.
 */
package com.renlatra.artist;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.squareup.picasso.Picasso;
import com.renlatra.TIDALCallBack.TIDALResponseBooleanCallback;
import com.renlatra.TIDALCallBack.TIDALResponseCallback;
import com.renlatra.TIDALCallBack.TIDALResponseEtagCallback;
import com.renlatra.TIDALCallBack.TIDALResponseFavoriteCallback;
import com.renlatra.TIDALCallBack.TIDALResponseUUIDCallback;
import com.renlatra.TIDALItem;
import com.renlatra.TIDALSession;
import com.renlatra.playlist.TIDALPlaylistAdapter;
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
 * Page state lives in fields shared by the view, the handler and the network callbacks. Callbacks
 * can arrive after the fragment has left its activity, so most of them check getActivity() before
 * touching anything.
 */
public class TIDAL_Artists extends Fragment {

	private final static String TAG = "TIDAL_Artists";
	/**
	 * Handler codes for a grid refresh and for the added or removed toast. The handler also
	 * switches on the literal codes that the listeners and callbacks below post, so a new code
	 * must not collide with any of them.
	 */
	private final static int NOTIFYDATASETCHANGED = 43776;
	private final static int NOTICE = 43777;
	
	/**
	 * Navigation Layout
	 */
	private Button mBtnNaviLeft1 = null;
	private Button mBtnNaviLeft2 = null;
	private Button mBtnNaviRight1 = null;
	private Button mBtnNaviRight2 = null;
	private TextView mTxtNaviTitle = null;
	private ViewGroup mViewGroup = null;
	private RecyclerView recyclerview = null;
	private FrameLayout mProgressLoading = null;
	/**
	 * Once true, getProgress hides the loading overlay instead of showing it. getAppearsOn sets it
	 * when the chain ends, and onCreateView sets it when the page is shown again after navigating
	 * away.
	 */
	private boolean bProgressDisable = false;
	/**
	 * Grid rows in display order. After getTracks runs, index 0 is the artist header row, followed
	 * by each non-empty section as a header row and its items. The adapter reads this field on
	 * every call, so the list getTracks stores here is the one it shows.
	 */
	private ArrayList<TIDALItem> arrTidalList = null;
	private TIDAL_ArtistsAdapter adapter = null;
	/**
	 * Full screen width from MainActivity. The header uses it as its width, and album cells use
	 * half of it: with 1080 the header is 1080 by 880 and each album cell 540 by 650.
	 */
	int colWidth = 0;
	/**
	 * Filled from the arguments in onCreate: the artist id used by every request and favorite
	 * call, the type that picks the favorite path and the header menu, the header artwork and the
	 * navigation title.
	 */
	private String strUUID = null;
	private int nTidalType = 0;
	private String strAlbumArt = null;
	private String strNaviTitle = null;
	
	/**
	 * Handler
	 */
	public Handler mMainHandler = null;
	/**
	 * Set whenever this page pushes another fragment. When the user comes back, onCreateView runs
	 * again, sees this flag and hides the loading overlay instead of showing it over rows that are
	 * already loaded.
	 */
	private boolean bViewShow = false;

	/**
	 * Resets the page fields and creates the list and adapter once per fragment instance, so both
	 * survive view recreation. It then starts loading from the arguments. Without arguments
	 * nothing is requested and the grid stays empty.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		strUUID = null;
		nTidalType = 0;
		strAlbumArt = null;
		strNaviTitle = null;
		bViewShow = false;
		
		arrTidalList = new ArrayList<TIDALItem>();
		adapter = new TIDAL_ArtistsAdapter();
		
		Bundle bundle = getArguments();
		if(bundle !=null){
			strNaviTitle = bundle.getString("strNaviTitle");
			nTidalType = bundle.getInt("nTidalType");
			strAlbumArt = bundle.getString("strAlbumArt");
			strUUID = bundle.getString("strUUID");
			// The favorite check and the track load start here, before any view exists. Their
			// results reach the handler created in onCreateView once it exists.
			getFavoriteCheck(nTidalType, strUUID, MainActivity.tidal_userId, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
			// Top tracks are requested four at a time from offset 0. Their section header offers
			// MORE when the reported total is larger.
			getTracks(nTidalType, strUUID, "toptracks", 4, 0, MainActivity.tidal_countryCode);
		}	
	}
	
	/**
	 * Runs each time the fragment's view is created. It finds the views, wires the grid to the
	 * adapter made in onCreate, decides whether the overlay shows and creates mMainHandler,
	 * through which clicks and network replies reach the UI.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		/**
		 * Layout Create
		 */
		mViewGroup = (ViewGroup) inflater.inflate(R.layout.layout_tidal_normal_norecyclerview_drawer, container, false);
		
		/**
		 * Navigation Layout Reference
		 */
		mBtnNaviLeft1 = (Button)mViewGroup.findViewById(R.id.btn_left1_navibar);
		mBtnNaviLeft2 = (Button)mViewGroup.findViewById(R.id.btn_left2_navibar);
		mBtnNaviRight1 = (Button)mViewGroup.findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 = (Button)mViewGroup.findViewById(R.id.btn_right2_navibar);
		mTxtNaviTitle = (TextView)mViewGroup.findViewById(R.id.txt_center_navibar);
		mProgressLoading = (FrameLayout)mViewGroup.findViewById(R.id.progress_loading);
		
		recyclerview = (RecyclerView)mViewGroup.findViewById(R.id.recycler_view);
		// With a fixed size the grid does not re-measure itself when only its rows change.
		recyclerview.setHasFixedSize(true);
		recyclerview.setFocusable(false);
		
		colWidth = MainActivity.screenWidth;
		// Two spans. The span lookup below gives header and track rows both spans, so album cells
		// sit two to a row.
		GridLayoutManager  gridLayoutManager = new GridLayoutManager(getActivity(), 2);
		gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL); 
		gridLayoutManager.setAutoMeasureEnabled(true);
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// Headers and track rows take the full width, albums share a row
				TIDALItem item = arrTidalList.get(position);
				// Example: the rows artist header, TRACKS header, track, ALBUMS header, album,
				// album give spans 2, 2, 2, 2, 1, 1, so the two albums share one row.
				return (item.getSection() == -1 || item.getSection() == 2)? 2 : 1;
			}
		});
		recyclerview.setLayoutManager(gridLayoutManager);
		
		// Must run after the findViewById calls above, because it dereferences the navigation
		// buttons directly.
		initSkinNavibar();
		recyclerview.setAdapter(adapter);
		
		// On the first showing, while the load is still running, the overlay is shown and then
		// hidden at once if Browser.bTidalProgress is set. On a return from a pushed page, or once
		// the chain has finished, it is hidden.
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
		
		/**
		 * Message Handler Initialize
		 */
		mMainHandler = new Handler() {
			// mMainHandler is created here, so it is null between onCreate and the first
			// onCreateView. The load-chain callbacks check it for null and skip posting until
			// then. Handler() binds to the looper of the calling thread, here the main thread, so
			// every case below runs on the UI thread even when a network callback posted it.
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case NOTIFYDATASETCHANGED:
						if (getActivity() != null) {
							adapter.notifyDataSetChanged();
						}
						break;
						
					// arg1 0 shows the removed toast and 1 the added toast. Any other arg1 shows
					// nothing.
					case NOTICE:
						if (getActivity() != null) {
							switch (msg.arg1) {
							case 0:
								Toast.makeText(getActivity(), getString(R.string.vtuner_remove), Toast.LENGTH_SHORT).show();;
								break;
							case 1:
								Toast.makeText(getActivity(), getString(R.string.vtuner_added), Toast.LENGTH_SHORT).show();;
								break;
							}
						}
						break;
						
					// Sent by a MORE link, with the section header row as obj. The header id picks
					// what the full list page loads: top tracks with type 2, or albums with type
					// 1, either unfiltered or filtered to EPSANDSINGLES or COMPILATIONS.
					// browsingArtists is 1 only for the plain albums list. A null obj does
					// nothing.
					case -2:
						{
							final TIDALItem objMore = (TIDALItem)msg.obj;
							
							if(objMore != null){
								bViewShow = true;
								if (objMore.getSectionHeader() == TIDALItem.SECTIONHEADER_TRACKS){
									TIDAL_Artists_MORE newFinal = new TIDAL_Artists_MORE();
									Bundle args = new Bundle();
									args.putString("strNaviTitle", strNaviTitle);
									args.putString("strPath", "toptracks");
									args.putString("strUUID", strUUID);
									args.putString("strFilter", null);
									args.putInt("browsingArtists", 0);
									args.putInt("nTidalType", 2);
									
									newFinal.setArguments(args);
									((BaseContainerFragment) TIDAL_Artists.this.getParentFragment()).replaceFragment(newFinal, true);
								}else if(objMore.getSectionHeader() == TIDALItem.SECTIONHEADER_ALBUMS){
									TIDAL_Artists_MORE newFinal = new TIDAL_Artists_MORE();
									Bundle args = new Bundle();
									args.putString("strNaviTitle", strNaviTitle);
									args.putString("strPath", "albums");
									args.putString("strUUID", strUUID);
									args.putString("strFilter", null );
									args.putInt("browsingArtists", 1);
									args.putInt("nTidalType", 1);
									
									newFinal.setArguments(args);
									((BaseContainerFragment) TIDAL_Artists.this.getParentFragment()).replaceFragment(newFinal, true);
								}else if(objMore.getSectionHeader() == TIDALItem.SECTIONHEADER_EP_AND_SINGLES){
									TIDAL_Artists_MORE newFinal = new TIDAL_Artists_MORE();
									Bundle args = new Bundle();
									args.putString("strNaviTitle", strNaviTitle);
									args.putString("strPath", "albums");
									args.putString("strUUID", strUUID);
									args.putString("strFilter", "EPSANDSINGLES" );
									args.putInt("browsingArtists", 0);
									args.putInt("nTidalType", 1);
									
									newFinal.setArguments(args);
									((BaseContainerFragment) TIDAL_Artists.this.getParentFragment()).replaceFragment(newFinal, true);
								}else if(objMore.getSectionHeader() == TIDALItem.SECTIONHEADER_APPEARS_ON){
									TIDAL_Artists_MORE newFinal = new TIDAL_Artists_MORE();
									Bundle args = new Bundle();
									args.putString("strNaviTitle", strNaviTitle);
									args.putString("strPath", "albums");
									args.putString("strUUID", strUUID);
									args.putString("strFilter", "COMPILATIONS");
									args.putInt("browsingArtists", 0);
									args.putInt("nTidalType", 1);
									
									newFinal.setArguments(args);
									((BaseContainerFragment) TIDAL_Artists.this.getParentFragment()).replaceFragment(newFinal, true);
								}
							}
						}
						break;
						
					// Sent by a click on an album cell. Opens the album detail with type 1. The
					// cover id becomes an image path by turning hyphens into slashes and adding a
					// size segment, so cover ab-cd gives .../ab/cd/640x640.jpg. With no cover, no
					// artwork argument is put.
					case 1:
						{
							if (getActivity() != null) {
								final TIDALItem cellItem = (TIDALItem)msg.obj;
								
								if(cellItem != null){
									bViewShow = true;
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
									((BaseContainerFragment) TIDAL_Artists.this.getParentFragment()).replaceFragment(newFinal, true);
								}
							}
						}
						break;
	
					// Sent by a click on a track row. A stream-ready track goes to the queue
					// manager as a one-item list with playIndex reset to 0. QUEUE_SETTING lets
					// MainActivity apply the queue, then STARTPLAY carries that item to play. A
					// track that is not stream-ready only shows the not-available notice.
					case 2:
						{
							if (getActivity() != null) {
								final TIDALItem cellItem = (TIDALItem)msg.obj;
								final ArrayList<ContentItem> arrContents = new ArrayList<ContentItem>();
								
								if(cellItem.getStreamReady() == true){
									ContentItem itemTrack = new ContentItem();
									itemTrack.setLocalMode(6);
									itemTrack.setItemClass(8);
									itemTrack.setAlbum(cellItem.getAlbum_title());
									itemTrack.setArtist(cellItem.getArtist_name());
									itemTrack.setTitle(cellItem.getTitle());
									
									String _imageUrl = cellItem.getAlbum_cover();
									
									if(_imageUrl != null && _imageUrl.length() != 0){
										String imageUrl = _imageUrl.replace("-", "/");
										imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/320x320.jpg";
										itemTrack.setAlbumArt(imageUrl);
										itemTrack.setAlbumArtUri(imageUrl);
									}
									
									if(cellItem.getDuration() != null){
										// TIDALSession.getDuration converts the duration string
										// kept by getTracks. Without one, the content item keeps
										// its default duration.
										itemTrack.setDuration(TIDALSession.getDuration(cellItem.getDuration()));
									}

									itemTrack.setId(cellItem.getId());
									arrContents.add(itemTrack);
										
									MainActivity.mQueueManager.playIndex = 0;
									MainActivity.mQueueManager.setQueueDataAdd(arrContents);
									MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
									
									Message msg0 = new Message();
									msg0.what = MainActivity.STARTPLAY;
									msg0.obj = arrContents.get(0);
									MainActivity.mMainHandler.sendMessage(msg0);
								}else{
									setTitleMessageDialog(R.string.notice, R.string.deezer_not_available);
								}
							}
						}
						break;
	
					// Sent by the track menu's Add to Playlist once the user's playlists have been
					// fetched. obj is the list for the picker and arg1 the track id. arg2 picks
					// the boolean passed on to getPlaylistAdd; the track menu leaves it at 0,
					// which gives false.
					case TIDALSession.TIDAL_PLAYLISTS_LIST_ADD:
						{
							final ArrayList<TIDALItem> arrPlaylist = (ArrayList<TIDALItem>)msg.obj;
		
							if(msg.arg2 == 0){
								getPlaylistAdd(arrPlaylist, msg.arg1,false);
							}else{
								getPlaylistAdd(arrPlaylist, msg.arg1,true);
							}
						}
						break;
	
					// Sent by the header's play-all button.
					case 43680:
						if (getActivity() != null) {
							setPlayAll();
						}
						break;
	
					// Sent by the track menu's Go to Artist after the artist picture has been
					// fetched. Pushes a new instance of this same page with type 3 for the track's
					// artist. The cover in obj is already a full image URL or null, so it is
					// passed on unchanged as the header artwork.
					case 45059:
						{
							bViewShow = true;
							final TIDALItem item = (TIDALItem)msg.obj;
							
							TIDAL_Artists newFinal = new TIDAL_Artists();
							Bundle args = new Bundle();
							
							args.putString("strNaviTitle", item.getArtist_name());
							args.putString("strUUID", item.getArtist_id());
							args.putInt("nTidalType", 3);
							args.putString("strAlbumArt", item.getCover());
							newFinal.setArguments(args);
							((BaseContainerFragment) TIDAL_Artists.this.getParentFragment()).replaceFragment(newFinal, true);
						}
						break;
	
					// Sent by the info buttons. arg1 0 comes from the header and opens the page
					// menu at once. arg1 1 comes from a track row and first checks which tracks
					// are favorites, so the track menu opened by 47873 can show the right favorite
					// icon.
					case 47872:
						{
							
							final TIDALItem obj = (TIDALItem)msg.obj;
							
							if(msg.arg1 == 0){
								getMenuInfo(obj);
							}else{
								getPostFavoriteCheck(obj, 2, MainActivity.tidal_userId, "tracks", MainActivity.tidal_sessionId,MainActivity.tidal_countryCode);
							}
						}
						break;
	
					// Result of that favorite check: arg1 1 when the track is a favorite. Opens
					// the track menu with that state.
					case 47873:
						{
							final TIDALItem obj = (TIDALItem)msg.obj;
							if(msg.arg1 == 0){
								getTrackInfo(obj, false);
							}else{
								getTrackInfo(obj, true);
							}
						}
						break;
	
					// Stores the artist's favorite state in the adapter and rebinds, which selects
					// or clears the header favorite button. getFavoriteCheck posts it, and so does
					// a header favorite add or delete that succeeds.
					case 47874:
						if(msg.arg1 == 0){
							adapter.selectFavorite(false);
						}else{
							adapter.selectFavorite(true);
						}
						adapter.notifyDataSetChanged();
						break;
	
					// Sent by the header favorite button. arg1 1 means the button was selected, so
					// the artist is already a favorite and is deleted; any other value adds it. On
					// success the new state returns through 47874 and a toast through NOTICE. On
					// failure nothing changes on screen.
					case 47875:
						boolean bFavoriteAdd = false;
						if(msg.arg1 == 1){
							bFavoriteAdd = true;
						}else{
							bFavoriteAdd = false;
						}
						
						if(bFavoriteAdd){
							TIDALSession.getPostFavoriteDelete(new TIDALResponseBooleanCallback() {
								@Override
								public void onResponse(boolean res) {
									if(res){
										Message msg0 = new Message();
										msg0.what = 47874;
										msg0.arg1 = 0;
										mMainHandler.sendMessage(msg0);
										
										Message msg = new Message();
										msg.what = NOTICE;
										msg.arg1 = 0;
										mMainHandler.sendMessage(msg);
									}
								}
							}, nTidalType, MainActivity.tidal_userId, strUUID, MainActivity.tidal_sessionId,MainActivity.tidal_countryCode);
						}else{
							TIDALSession.getPostFavoriteAdd(new TIDALResponseBooleanCallback() {
								@Override
								public void onResponse(boolean res) {
									if(res){
										Message msg0 = new Message();
										msg0.what = 47874;
										msg0.arg1 = 1;
										mMainHandler.sendMessage(msg0);
										
										Message msg = new Message();
										msg.what = NOTICE;
										msg.arg1 = 1;
										mMainHandler.sendMessage(msg);
									}
								}
							}, nTidalType, MainActivity.tidal_userId, strUUID, MainActivity.tidal_sessionId,MainActivity.tidal_countryCode);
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
	 * Fetches the user's favorites of the kind given by type and reports through 47874 whether
	 * uuid is among them. The path follows type: 0 playlists, 1 albums, 3 artists and anything
	 * else tracks, so this artist page, opened with type 3, checks artist favorites.
	 */
	public void getFavoriteCheck(final int type , final String uuid, String usersid, String seesionId, String country){
		String path = null;
		if(type == 0){
			path = "playlists";
		}else if(type == 3){
			path = "artists";
		}else if(type == 1){
			path = "albums";
		}else{
			path = "tracks";
		}
		TIDALSession.getPostTidalFavoriteCheck(new TIDALResponseFavoriteCallback() {
			
			@Override
			public void onResponse(ArrayList<TIDALItem> res) {
				// A null list counts as not a favorite. The scan stops at the first matching id.
				if (getActivity() != null) {
					boolean bFavorite = false;
					if(res != null){
						DLog.v(TAG, "======= Favorite Check ========");
						DLog.v(TAG, ">> uuid : " + uuid);
						
						for(int i =0 ;i < res.size();i++){
							if(uuid.equals(res.get(i).getId())){
								DLog.v(TAG, ">> checkID : " + res.get(i).getId());
								
								bFavorite = true;
								break;
							}
						}
					}else{
						bFavorite = false;
					}
					
					Message msg = new Message();
					msg.what = 47874;
					
					if(bFavorite){
						msg.arg1 = 1;
					}else{
						msg.arg1 = 0;
					}
					
					// If the reply arrives before onCreateView has created the handler, the result
					// is dropped and the header button keeps the adapter's default, unselected
					// state.
					if(mMainHandler != null) mMainHandler.sendMessage(msg);
				}
			}
		}, type, usersid, path, seesionId, country);
	}
	
	/**
	 * Shows the playlist picker built by the track menu. Its first row creates a new playlist, its
	 * last row cancels, and any row in between adds the track identified by trackId to that
	 * playlist through getPostPlaylistEtag. Rows are told apart by their section, not by their
	 * position.
	 */
	private void getPlaylistAdd(final ArrayList<TIDALItem> _arr, final int trackId,final boolean bPlaylist){		
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.layout_dialog_tidal_addtoplaylist, null);
	    
		TextView labelTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
		labelTextView.setText(R.string.deezer_add_track_to_my_playlist);
		
		ListView listView = (ListView)  customView.findViewById(R.id.dialog_list_listview);
		listView.setVisibility(View.VISIBLE);
		TIDALPlaylistAdapter adapter = new  TIDALPlaylistAdapter(getActivity(), _arr);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View currentView, final int position,long lposition) {
				
				TIDALItem itemCell = _arr.get(position);
				
				switch (itemCell.getSection()) {
				case TIDALSession.TIDAL_PLAYLISTS_LIST_NEW:
					setCreateNewPlaylist(AD, itemCell ,trackId, bPlaylist);
					break;
					
				case TIDALSession.TIDAL_PLAYLISTS_LIST_CANCEL:
					AD.dismiss();
					break;
				default:
					getPostPlaylistEtag(itemCell, trackId, bPlaylist, AD);
					break;
				}
			}
		});
		
		// setContentView comes after show because the dialog installs its own layout the first
		// time it is shown, which would replace a view set earlier. Touching outside does not
		// close the picker, so it ends through a choice or Cancel.
		AD.show();
		AD.setContentView(customView);
		AD.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Replaces the picker with a name dialog. The keyboard's Done action and the positive button
	 * do the same thing. A non-empty name creates the playlist, and the uuid it returns goes to
	 * getPostPlaylistAddCallBack; a null uuid just closes the dialog. An empty name closes it and
	 * shows a notice.
	 */
	private void setCreateNewPlaylist(final AlertDialog alert,final TIDALItem cellItem ,final int trackId, final boolean bPlaylist){
		if(alert != null){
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

				if(actionId == EditorInfo.IME_ACTION_DONE){     
					Editable E = input.getText();
					final String UserInputString = E.toString();
					if(!UserInputString.equals("") && UserInputString != null){
						TIDALSession.getPostUserCreatePlaylist(new TIDALResponseUUIDCallback() {
							
							@Override
							public void onResponse(String uuid) {
								if(uuid == null){
									AD.dismiss();
								}else{
									getPostPlaylistAddCallBack(cellItem, trackId,bPlaylist, uuid, AD);
								}
							}
						}, MainActivity.tidal_userId, UserInputString, MainActivity.tidal_sessionId,MainActivity.tidal_countryCode);
					}else{
						AD.dismiss();
						setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
					}
				}
				// Returning false leaves the editor's own Done handling in place after this code
				// has run.
				return false;
			}
		});

		positiveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Editable E = input.getText();
				final String UserInputString = E.toString();
				if(!UserInputString.equals("") && UserInputString != null){
					TIDALSession.getPostUserCreatePlaylist(new TIDALResponseUUIDCallback() {
						
						@Override
						public void onResponse(String uuid) {
							if(uuid == null){
								AD.dismiss();
							}else{
								getPostPlaylistAddCallBack(cellItem, trackId,bPlaylist, uuid, AD);
							}
						}
					}, MainActivity.tidal_userId, UserInputString, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
				}else{
					AD.dismiss();
					setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
				}
			}
		});

		negativeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AD.dismiss();
			}
		});

		AD.show();
		AD.setContentView(customView);
		AD.setCanceledOnTouchOutside(false);
		// An AlertDialog without input fields of its own keeps window flags that block focus and
		// the soft keyboard. Clearing them lets the EditText in the custom view take text, and the
		// input mode below brings the keyboard up at once.
		AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	/**
	 * Adding to a playlist takes two requests in order. The first fetches the playlist's current
	 * eTag and item count. The second is the add, which receives them together with bPlaylist,
	 * this page's strUUID and the track id as a string. The NOTICE toast follows only on success,
	 * while the dialog closes whatever the answer.
	 */
	private void getPostPlaylistEtag(final TIDALItem cellItem,final int trackId, final boolean bPlaylist,final AlertDialog AD){
		TIDALSession.getPostPlaylistEtag(new TIDALResponseEtagCallback() {
			
			@Override
			public void onResponse(String eTag, int totalNumberOfItems) {
				DLog.d(TAG,">> eTag : " + eTag);
				DLog.d(TAG,">> totalNumberOfItems : " + totalNumberOfItems);
				
				TIDALSession.getPostPlaylistAdd(new TIDALResponseBooleanCallback() {
					
					@Override
					public void onResponse(boolean res) {
						if(res){
							Message msg = new Message();
							msg.what = NOTICE;
							msg.arg1 = 1;
							mMainHandler.sendMessage(msg);
						}
						AD.dismiss();
					}
				}, bPlaylist, cellItem.getUuid(), strUUID, eTag, String.valueOf(trackId), totalNumberOfItems, MainActivity.tidal_sessionId,MainActivity.tidal_countryCode);					
			}
		}, cellItem.getUuid() ,MainActivity.tidal_countryCode);	
	}
	
	/**
	 * Same two-step add for a playlist that was just created, addressed by the uuid the create
	 * request returned. Here the boolean is fixed at false, and the id sent is that of the New row
	 * from the picker.
	 */
	private void getPostPlaylistAddCallBack(final TIDALItem cellItem, final int trackId, final boolean bPlaylist,final String uuid, final AlertDialog AD){
		TIDALSession.getPostPlaylistEtag( new TIDALResponseEtagCallback() {
			
			@Override
			public void onResponse(String eTag, int totalNumberOfItems) {
				TIDALSession.getPostPlaylistAdd(new TIDALResponseBooleanCallback() {
					
					@Override
					public void onResponse(boolean res) {
						if(res){
							Message msg = new Message();
							msg.what = NOTICE;
							msg.arg1 = 1;
							mMainHandler.sendMessage(msg);
						}
						AD.dismiss();
					}
				}, false, uuid, cellItem.getId(), eTag, String.valueOf(trackId), totalNumberOfItems, MainActivity.tidal_sessionId,MainActivity.tidal_countryCode);							
			}
		}, uuid,MainActivity.tidal_countryCode);
	}		
	
	/**
	 * Posts to the UI thread, so network callbacks can call it directly. Shows a dialog with the
	 * given title and message string resources and one OK button that closes it.
	 */
	public void setTitleMessageDialog(final int title, final int message){
		getActivity().runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
				final AlertDialog AD = ADB.create();
				View customView = null;

				LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				customView = inflater.inflate(R.layout.layout_dialog_common_deezerlist, null);

				TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
				TextView messageTextView = (TextView) customView.findViewById(R.id.dialog_list_message);		
				messageTextView.setVisibility(View.VISIBLE);
				messageTextView.setGravity(Gravity.CENTER); 

				Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);
				cancelBtn.setText(R.string.ok);

				titleTextView.setText(title);
				messageTextView.setText(message);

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
	
	/**
	 * Header info menu. Its entries depend on nTidalType: 0 gives Description and Add to Playlist,
	 * 1 gives Album Info, Add to Playlist and Go to Artist, 3 gives Artist Radio alone, and any
	 * other type gives an empty list. A click does something only when nTidalType is 3; every
	 * other click just closes the menu.
	 */
	public void getMenuInfo(final TIDALItem item){
		if(getActivity() != null){
			AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
			final AlertDialog AD = ADB.create();
			
			LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customView = inflater.inflate(R.layout.alert_tidal_right_list, null);
			
			ListView lvRight = (ListView) customView.findViewById(R.id.lv_tidal_right);
			
			final ArrayList<RightSideViewController> arrItem = new ArrayList<RightSideViewController>();
			if(nTidalType == 0){
				RightSideViewController item3 = new RightSideViewController(45063, R.drawable.selected_tidal_list_trackinfo, "Description");
				arrItem.add(item3);
				
				RightSideViewController item1 = new RightSideViewController(45056, R.drawable.selected_tidal_list_add_to_playlist, "Add to Playlist");
				arrItem.add(item1);
			}else if(nTidalType == 1){
				RightSideViewController item3 = new RightSideViewController(45061, R.drawable.selected_tidal_list_trackinfo, "Album Info");
				arrItem.add(item3);
				
				RightSideViewController item1 = new RightSideViewController(45056, R.drawable.selected_tidal_list_add_to_playlist,"Add to Playlist");
				arrItem.add(item1);
				
				RightSideViewController item4 = new RightSideViewController(45059, R.drawable.selected_tidal_list_go_to_artist,"Go to Artist");
				arrItem.add(item4);
				
			}else if(nTidalType == 3){
				RightSideViewController item2 = new RightSideViewController(45062, R.drawable.selected_tidal_list_radio,"Artist Radio");
				arrItem.add(item2);
				
			}
			
			RightSideViewControllerAdatper trackAdapter = new RightSideViewControllerAdatper(getActivity(),arrItem);
			lvRight.setAdapter(trackAdapter);
			lvRight.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					RightSideViewController controller = arrItem.get(position);
					// For type 3 the list holds only the radio entry, so a click requests up to
					// 100 radio tracks for strUUID.
					if(nTidalType == 3){
						TIDALSession.getPostArtistRadio(new TIDALResponseCallback() {
							@Override
							public void onResponse(String res) {
								if (getActivity() != null) {

									if (res != null) {
										final int i = 0;
										try {
											JSONObject object = new JSONObject(res);
											JSONArray jsonArray = object.getJSONArray("items");

											ArrayList<ContentItem> arrContents = new ArrayList<ContentItem>();

											// Builds a queue of up to 100 radio tracks. An
											// empty response leaves the queue alone.
											if(jsonArray.length() == 0){
												return;
											}
											// Each radio item becomes a content item with mode 6
											// and class 8, the same values used for track rows.
											// album and artist must be objects and title and id
											// must be present; otherwise a JSONException drops the
											// whole radio queue.
											for(int j = 0 ;j < jsonArray.length();j++){
												JSONObject jsonChiled = jsonArray.getJSONObject(j);

												ContentItem itemTrack = new ContentItem();
												itemTrack.setLocalMode(6);
												itemTrack.setItemClass(8);
												if(!jsonChiled.getJSONObject("album").isNull("title")){
													itemTrack.setAlbum(jsonChiled.getJSONObject("album").getString("title"));
												}										
												if(!jsonChiled.getJSONObject("artist").isNull("name")){
													itemTrack.setArtist(jsonChiled.getJSONObject("artist").getString("name"));
												}

												itemTrack.setTitle(jsonChiled.getString("title"));

												if(!jsonChiled.getJSONObject("album").isNull("cover")){
													String _imageUrl = jsonChiled.getJSONObject("album").getString("cover");

													if(_imageUrl != null && _imageUrl.length() != 0){
														// cover ab-cd becomes .../ab/cd/320x320.jpg, the
														// smaller size used for queue entries.
														String imageUrl = _imageUrl.replace("-", "/");
														imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/320x320.jpg";
														itemTrack.setAlbumArt(imageUrl);
														itemTrack.setAlbumArtUri(imageUrl);
													}
												}

												if(!jsonChiled.isNull("duration")){
													itemTrack.setDuration(TIDALSession.getDuration(jsonChiled.getString("duration")));
												}

												itemTrack.setId(jsonChiled.getString("id"));
												arrContents.add(itemTrack);
											}

											// The queue manager receives the list with playIndex
											// 0, QUEUE_SETTING applies it, and STARTPLAY carries
											// the first track.
											MainActivity.mQueueManager.playIndex = 0;
											MainActivity.mQueueManager.setQueueDataAdd(arrContents);
											MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);

											Message msg0 = new Message();
											msg0.what = MainActivity.STARTPLAY;
											msg0.obj = arrContents.get(i);
											MainActivity.mMainHandler.sendMessage(msg0);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							}
						},strUUID,100,MainActivity.tidal_countryCode);
					}
					
					// The menu closes right after the click. The radio request finishes later on
					// its own.
					AD.dismiss();
				}
				
			});
			AD.show();
			AD.setContentView(customView);
		}
	}
	
	/**
	 * Track menu with six entries in fixed order: Favorite, Add to Playlist, Track Radio, Track
	 * Info, Go to Artist and Go to Album. bFavorite, from getPostFavoriteCheck, picks the favorite
	 * icon and decides whether that entry deletes or adds. Clicks are dispatched by menu id, not
	 * by position.
	 */
	public void getTrackInfo(final TIDALItem item, final boolean bFavorite){
		if(getActivity() != null){
			AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
			final AlertDialog AD = ADB.create();
			
			LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customView = inflater.inflate(R.layout.alert_tidal_right_list, null);
			
			ListView lvRight = (ListView) customView.findViewById(R.id.lv_tidal_right);
			
			final ArrayList<RightSideViewController> arrItem = new ArrayList<RightSideViewController>();
			
			RightSideViewController item0 = new RightSideViewController();
			
			if(bFavorite){
				item0 = new RightSideViewController(720905, R.drawable.list_ic_tidal_favorite_on, "Favorite");
			}else{
				item0 = new RightSideViewController(720905, R.drawable.list_ic_tidal_favorite_off, "Favorite");
			}
			arrItem.add(item0);
			
			RightSideViewController item1 = new RightSideViewController(45056, R.drawable.selected_tidal_list_add_to_playlist, "Add to Playlist");
			arrItem.add(item1);
			
			RightSideViewController item2 = new RightSideViewController(45057, R.drawable.selected_tidal_list_radio,"Track Radio");
			arrItem.add(item2);
			
			RightSideViewController item3 = new RightSideViewController(45058, R.drawable.selected_tidal_list_trackinfo,"Track Info");
			arrItem.add(item3);
			
			RightSideViewController item4 = new RightSideViewController(45059, R.drawable.selected_tidal_list_go_to_artist,"Go to Artist");
			arrItem.add(item4);
			
			RightSideViewController item5 = new RightSideViewController(45060, R.drawable.selected_tidal_list_go_to_album,"Go to Album");
			arrItem.add(item5);
			
			RightSideViewControllerAdatper trackAdapter = new RightSideViewControllerAdatper(getActivity(),arrItem);
			lvRight.setAdapter(trackAdapter);
			lvRight.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					RightSideViewController cell = arrItem.get(position);
					
					switch (cell.getMenuID()) {
					// Track Radio builds the queue the same way as artist radio, seeded with this
					// track's id and capped at 100 tracks.
					case 45057:
						TIDALSession.getPostTracksRadio(new TIDALResponseCallback() {
							@Override
							public void onResponse(String res) {
								if (getActivity() != null) {
									
									if (res != null) {
										final int i = 0;
										try {
											JSONObject object = new JSONObject(res);
											JSONArray jsonArray = object.getJSONArray("items");
											
											ArrayList<ContentItem> arrContents = new ArrayList<ContentItem>();
											
											if(jsonArray.length() == 0){
												return;
											}
											for(int j = 0 ;j < jsonArray.length();j++){
												JSONObject jsonChiled = jsonArray.getJSONObject(j);
												
												ContentItem itemTrack = new ContentItem();
												itemTrack.setLocalMode(6);
												itemTrack.setItemClass(8);
												if(!jsonChiled.getJSONObject("album").isNull("title")){
													itemTrack.setAlbum(jsonChiled.getJSONObject("album").getString("title"));
												}										
												if(!jsonChiled.getJSONObject("artist").isNull("name")){
													itemTrack.setArtist(jsonChiled.getJSONObject("artist").getString("name"));
												}
												
												itemTrack.setTitle(jsonChiled.getString("title"));
												
												if(!jsonChiled.getJSONObject("album").isNull("cover")){
													String _imageUrl = jsonChiled.getJSONObject("album").getString("cover");
													
													if(_imageUrl != null && _imageUrl.length() != 0){
														String imageUrl = _imageUrl.replace("-", "/");
														imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/320x320.jpg";
														itemTrack.setAlbumArt(imageUrl);
														itemTrack.setAlbumArtUri(imageUrl);
													}
												}
												
												if(!jsonChiled.isNull("duration")){
													itemTrack.setDuration(TIDALSession.getDuration(jsonChiled.getString("duration")));
												}
												
												itemTrack.setId(jsonChiled.getString("id"));
												arrContents.add(itemTrack);
											}
											
											MainActivity.mQueueManager.playIndex = 0;
											MainActivity.mQueueManager.setQueueDataAdd(arrContents);
											MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
											
											Message msg0 = new Message();
											msg0.what = MainActivity.STARTPLAY;
											msg0.obj = arrContents.get(i);
											MainActivity.mMainHandler.sendMessage(msg0);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							}
						},item.getId(),100,MainActivity.tidal_countryCode);
						break;
						
					// Add to Playlist fetches up to 999 of the user's playlists from offset 0 and
					// builds the picker list: a New row first, one row per playlist, then a Cancel
					// row. The list goes back through the handler, so the picker opens on the UI
					// thread.
					case 45056:
						TIDALSession.getPostMenuMyPlaylists(new TIDALResponseCallback() {
							
							@Override
							public void onResponse(String res) {
								if (getActivity() != null) {
									
									if (res != null) {
										
										final ArrayList<TIDALItem> arrPlaylistAdd = new ArrayList<TIDALItem>();
										
										TIDALItem item0 = new TIDALItem();
										item0.setSection(TIDALSession.TIDAL_PLAYLISTS_LIST_NEW);
										item0.setTitle(getString(R.string.queue_new_playlist));
										arrPlaylistAdd.add(item0);
										
										try {
											JSONObject object = new JSONObject(res);
											JSONArray jsonArray = object.getJSONArray("items");
											
											for(int i = 0 ;i < jsonArray.length();i++){
												JSONObject jsonChiled = jsonArray.getJSONObject(i);
												
												TIDALItem itemPlayist = new TIDALItem();
												// Each playlist row keeps uuid, title and image for
												// the picker adapter. All three must be present, or
												// the JSONException stops the picker from opening.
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
											// The track id travels as an int in arg1, so it must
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
						}, MainActivity.tidal_userId, "playlists", 999, 0, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
						break;						
						
					// Favorite deletes or adds this track with type 2 and then shows only a toast.
					// The header's artist favorite state is not touched.
					case 720905:
						if(bFavorite){
							TIDALSession.getPostFavoriteDelete(new TIDALResponseBooleanCallback() {
								@Override
								public void onResponse(boolean res) {
									if(res){
										Message msg = new Message();
										msg.what = NOTICE;
										msg.arg1 = 0;
										mMainHandler.sendMessage(msg);
									}
								}
							}, 2, MainActivity.tidal_userId, item.getId(), MainActivity.tidal_sessionId,MainActivity.tidal_countryCode);
						}else{
							TIDALSession.getPostFavoriteAdd(new TIDALResponseBooleanCallback() {
								@Override
								public void onResponse(boolean res) {
									if(res){
										Message msg = new Message();
										msg.what = NOTICE;
										msg.arg1 = 1;
										mMainHandler.sendMessage(msg);
									}
								}
							}, 2, MainActivity.tidal_userId, item.getId(), MainActivity.tidal_sessionId,MainActivity.tidal_countryCode);
						}

						break;

					// Track Info opens the description page for this track with type 2.
					case 45058:
						{
							bViewShow = true;
							TIDAL_Description description = new TIDAL_Description();
							Bundle argsinfo = new Bundle();
							
							argsinfo.putString("strNaviTitle",item.getTitle());
							argsinfo.putString("strUUID", item.getId());
							argsinfo.putInt("nTidalType", 2);
							description.setArguments(argsinfo);
							
							((BaseContainerFragment) TIDAL_Artists.this.getParentFragment()).replaceFragment(description, true);
						}
						break;
	
					// Go to Artist fetches the artist with type 3 to get its picture. A non-empty
					// picture becomes a 640x428 image URL; otherwise the cover is null. Message
					// 45059 then pushes the artist page from the handler with that artwork.
					case 45059:
						TIDALSession.getPostDescription(new TIDALResponseCallback() {
							
							@Override
							public void onResponse(String res) {
								if (getActivity() != null) {

									if (res != null) {
										try {
											JSONObject jsonTrack = new JSONObject(res);											

											final TIDALItem cellItem = new TIDALItem();
											cellItem.setArtist_name(item.getArtist_name());
											cellItem.setArtist_id(item.getArtist_id());
											if(!jsonTrack.isNull("picture")){
												String _imageUrl = jsonTrack.getString("picture");
												
												if(_imageUrl != null && _imageUrl.length() != 0){
													String imageUrl = _imageUrl.replace("-", "/");
													imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/640x428.jpg";
													cellItem.setCover(imageUrl);
												}else{
													cellItem.setCover(null);
												}
											}else{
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
						
					// Go to Album opens the track's album with type 1 and 640x640 artwork, the
					// same as a click on an album cell.
					case 45060:
						{
							bViewShow = true;
							TIDAL_FinalView newFinal = new TIDAL_FinalView();
							Bundle args = new Bundle();
							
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
							((BaseContainerFragment) TIDAL_Artists.this.getParentFragment()).replaceFragment(newFinal, true);
						}
						break;

					default:
						break;
					}
					// Every choice closes the menu at once. Choices that need the network finish
					// after it is gone.
					AD.dismiss();
				}
			});
			AD.show();
			AD.setContentView(customView);
		}
	}
	
	/**
	 * Checks whether one item is among the user's favorites at path. Only type 2 produces a
	 * result: message 47873 with the item, which opens the track menu. For any other type the
	 * reply is ignored.
	 */
	public void getPostFavoriteCheck(final TIDALItem item, final int type,final String usersid, final String path,final String seesionId,final String country){
		TIDALSession.getPostTidalFavoriteCheck(new TIDALResponseFavoriteCallback() {
			
			@Override
			public void onResponse(ArrayList<TIDALItem> res) {
				if (getActivity() != null) {
					boolean bFavorite = false;
					if(res != null){
						
						for(int i =0 ;i < res.size();i++){
							if(item.getId().equals(res.get(i).getId())){
								bFavorite = true;
								break;
							}
						}
					}else{
						bFavorite = false;
					}
					
				
					if(type == 2){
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
				}
			}
		}, type, usersid, path, seesionId, country);
	}
	
	/**
	 * Overload that shows the same six entries with a fixed favorite icon. A click on any of them
	 * only closes the menu.
	 */
	public void getTrackInfo(final TIDALItem item){
		if(getActivity() != null){
			AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
			final AlertDialog AD = ADB.create();
			
			LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customView = inflater.inflate(R.layout.alert_tidal_right_list, null);
			
			ListView lvRight = (ListView) customView.findViewById(R.id.lv_tidal_right);
			
			final ArrayList<RightSideViewController> arrItem = new ArrayList<RightSideViewController>();
			
			RightSideViewController item0 = new RightSideViewController(720905, R.drawable.selected_tidal_favorite, "Favorite");
			arrItem.add(item0);
			
			RightSideViewController item1 = new RightSideViewController(45056, R.drawable.selected_tidal_list_add_to_playlist, "Add to Playlist");
			arrItem.add(item1);
			
			RightSideViewController item2 = new RightSideViewController(45057, R.drawable.selected_tidal_list_radio,"Track Radio");
			arrItem.add(item2);
			
			RightSideViewController item3 = new RightSideViewController(45058, R.drawable.selected_tidal_list_trackinfo,"Track Info");
			arrItem.add(item3);
			
			RightSideViewController item4 = new RightSideViewController(45059, R.drawable.selected_tidal_list_go_to_artist,"Go to Artist");
			arrItem.add(item4);
			
			RightSideViewController item5 = new RightSideViewController(45060, R.drawable.selected_tidal_list_go_to_album,"Go to Album");
			arrItem.add(item5);
			
			RightSideViewControllerAdatper trackAdapter = new RightSideViewControllerAdatper(getActivity(),arrItem);
			lvRight.setAdapter(trackAdapter);
			lvRight.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					AD.dismiss();
				}
				
			});
			
			
			AD.show();
			AD.setContentView(customView);
		}
	}
	
	/**
	 * Queues every stream-ready track row for play-all. The loop starts at 1 because index 0 is
	 * the header row, and only section 2 rows count. Example: header, TRACKS header, t1 ready, t2
	 * not ready, ALBUMS header, a1 gives a queue of t1 alone. If no row qualifies, playback is
	 * left untouched.
	 */
	public void setPlayAll(){
		if (getActivity() != null) {
			
			if(arrTidalList == null || arrTidalList.size() == 0){
				return;
			}
			
			final ArrayList<ContentItem> arrContents = new ArrayList<ContentItem>();
			
			for(int i = 1 ; i < arrTidalList.size();i++){
				if(arrTidalList.get(i).getSection() == 2){
					if(arrTidalList.get(i).getStreamReady()){
						final TIDALItem cellItem = arrTidalList.get(i);
						ContentItem itemTrack = new ContentItem();
						itemTrack.setLocalMode(6);
						itemTrack.setItemClass(8);
						itemTrack.setAlbum(cellItem.getAlbum_title());
						itemTrack.setArtist(cellItem.getArtist_name());
						itemTrack.setTitle(cellItem.getTitle());
						
						String _imageUrl = cellItem.getAlbum_cover();
						
						if(_imageUrl != null && _imageUrl.length() != 0){
							String imageUrl = _imageUrl.replace("-", "/");
							imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/320x320.jpg";
							itemTrack.setAlbumArt(imageUrl);
							itemTrack.setAlbumArtUri(imageUrl);
						}
						
						if(cellItem.getDuration() != null){
							itemTrack.setDuration(TIDALSession.getDuration(cellItem.getDuration()));
						}

						itemTrack.setId(cellItem.getId());
						arrContents.add(itemTrack);
					}
				}
			}
			
			if(arrContents.size() == 0){
				return;
			}
			
			MainActivity.mQueueManager.playIndex = 0;
			MainActivity.mQueueManager.setQueueDataAdd(arrContents);
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
			
			Message msg0 = new Message();
			msg0.what = MainActivity.STARTPLAY;
			msg0.obj = arrContents.get(0);
			MainActivity.mMainHandler.sendMessage(msg0);
		}	
	}
	
	/**
	 * First link of the load chain: tracks, then getAlbums, then getEpAndSingles, then
	 * getAppearsOn. Each link starts the next one when its list is empty and also after a
	 * JSONException or a null response, so one failing section does not stop the ones after it.
	 */
	public void getTracks(int type ,final String uuid ,String item, int limit, int offset, String country){
		// Starts a fresh list. The adapter picks it up on the next refresh, since it reads the
		// field rather than keeping its own reference.
		arrTidalList = new ArrayList<TIDALItem>();
		
		/**
		 * Menu Item Add;
		 */
		TIDALItem itemMenu = new TIDALItem();
		// Header row: section -1 and header id -1 make it span both columns and use the artwork
		// layout. Its album cover holds strAlbumArt, which the adapter loads as given, without the
		// hyphen conversion the other rows use.
		itemMenu.setSection(-1);
		itemMenu.setSectionHeader(-1);
		itemMenu.setAlbum_cover(strAlbumArt);
		itemMenu.setUuid(this.strUUID);
		arrTidalList.add(itemMenu);
		
		// Requests top tracks with the given type, path, limit and offset. Every outcome of the
		// reply moves on to getAlbums, except a detached fragment, where the chain stops and the
		// overlay stays as it is.
		TIDALSession.getPostBrowsing(new TIDALResponseCallback() {
			@Override
			public void onResponse(String res) {
				if (getActivity() != null) {

					if (res != null) {
						try {
							JSONObject jsonTrack = new JSONObject(res);
							final JSONArray jsonArray = jsonTrack.getJSONArray("items");
							
							int totalNumberOfItems = 0;
							if(!jsonTrack.isNull("totalNumberOfItems")){
								// totalNumberOfItems arrives as text and defaults to 0. The
								// section header keeps it so that MORE appears when it is above
								// the 4 rows shown.
								totalNumberOfItems = Integer.parseInt(jsonTrack.getString("totalNumberOfItems"));
							}

							if(jsonArray.length() > 0){
								// The TRACKS header is added only when at least one item came
								// back, so an empty reply adds no section at all.
								TIDALItem selection0 = new TIDALItem();
								selection0.setSection(-1);
								selection0.setTotalNumberOfItems(totalNumberOfItems);
								selection0.setSectionHeader(TIDALItem.SECTIONHEADER_TRACKS);
								selection0.setTitle("TRACKS");
								arrTidalList.add(selection0);

								for(int i = 0 ;i < jsonArray.length();i++){
									JSONObject jsonDetail = jsonArray.getJSONObject(i);
									
									final TIDALItem itemArtist = new TIDALItem();
									itemArtist.setSection(2);
									if(!jsonDetail.isNull("id")){
										itemArtist.setId(jsonDetail.getString("id"));
									}
									
									if(!jsonDetail.isNull("title")){
										itemArtist.setTitle(jsonDetail.getString("title"));
									}
									
									if(!jsonDetail.isNull("duration")){
										itemArtist.setDuration(jsonDetail.getString("duration"));
									}
									
									if(!jsonDetail.isNull("streamReady")){
										itemArtist.setStreamReady(jsonDetail.getString("streamReady"));
									}
																		
									if(!jsonDetail.isNull("streamStartDate")){
										itemArtist.setStreamStartDate(jsonDetail.getString("streamStartDate"));
									}
									
									if(!jsonDetail.isNull("allowStreaming")){
										itemArtist.setAllowStreaming(jsonDetail.getString("allowStreaming"));
									}
									
									if(!jsonDetail.isNull("premiumStreamingOnly")){
										itemArtist.setPremiumStreamingOnly(jsonDetail.getString("premiumStreamingOnly"));
									}
										
									if(!jsonDetail.isNull("version")){
										itemArtist.setVersion(jsonDetail.getString("version"));
									}
									
									if(!jsonDetail.isNull("url")){
										itemArtist.setUrl(jsonDetail.getString("url"));
									}
									
									if(!jsonDetail.isNull("explicit")){
										itemArtist.setExplicit(jsonDetail.getString("explicit"));
									}
									
									if(!jsonDetail.isNull("popularity")){
										itemArtist.setPopularity(jsonDetail.getString("popularity"));
									}								
									
									// artist must be an object. Without it getJSONObject throws:
									// the rows added so far stay in the list, and the chain moves
									// on without a refresh from this step.
									if(!jsonDetail.getJSONObject("artist").isNull("id")){
										itemArtist.setArtist_id(jsonDetail.getJSONObject("artist").getString("id"));
									}
									
									if(!jsonDetail.getJSONObject("artist").isNull("name")){
										itemArtist.setArtist_name(jsonDetail.getJSONObject("artist").getString("name"));
									}
									
									if(!jsonDetail.getJSONObject("artist").isNull("type")){
										itemArtist.setArtist_type(jsonDetail.getJSONObject("artist").getString("type"));
									}

									if(!jsonDetail.isNull("album")){
										if(!jsonDetail.getJSONObject("album").isNull("id")){
											itemArtist.setAlbum_id(jsonDetail.getJSONObject("album").getString("id"));
										}
										
										if(!jsonDetail.getJSONObject("album").isNull("title")){
											itemArtist.setAlbum_title(jsonDetail.getJSONObject("album").getString("title"));
										}
										
										if(!jsonDetail.getJSONObject("album").isNull("cover")){
											itemArtist.setAlbum_cover(jsonDetail.getJSONObject("album").getString("cover"));
										}
									}

									itemArtist.setItemClass(8);
									
									// Only items whose quality is absent or null are listed. Any
									// other item is parsed and then left out.
									if(jsonDetail.isNull("quality")){
										arrTidalList.add(itemArtist);
									}
								}
								// The refresh goes through the handler so that
								// notifyDataSetChanged runs on the UI thread.
								if(mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
								getAlbums(1, strUUID, "albums", 4, 0, MainActivity.tidal_countryCode);
							}else{
								getAlbums(1, strUUID, "albums", 4, 0, MainActivity.tidal_countryCode);
							}
						} catch (JSONException e) {
							e.printStackTrace();

							getAlbums(1, strUUID, "albums", 4, 0, MainActivity.tidal_countryCode);
						}
					}else{
						getAlbums(1, strUUID, "albums", 4, 0, MainActivity.tidal_countryCode);
					}
				}
			}
		},type,uuid,item,limit,offset,country);
	}	
	
	
	/**
	 * Second link: up to limit albums for artistId, added as section 1 cells under an ALBUMS
	 * header, then getEpAndSingles. Unlike getTracks, each listed field is read with getString, so
	 * an item that lacks any of them throws and ends this section's parse.
	 */
	public void getAlbums(int mode ,String artistId ,String path, int limit, int offset, String country){
		TIDALSession.getPostBrowsingArtist(new TIDALResponseCallback() {
			@Override
			public void onResponse(String res) {
				if (getActivity() != null) {
					if (res != null) {
						try {						
							JSONObject jsonTrack = new JSONObject(res);
							final JSONArray jsonArray = jsonTrack.getJSONArray("items");

							int totalNumberOfItems = 0;
							if(!jsonTrack.isNull("totalNumberOfItems")){
								totalNumberOfItems = Integer.parseInt(jsonTrack.getString("totalNumberOfItems"));
							}

							
							if(jsonArray.length() > 0){
								TIDALItem selection0 = new TIDALItem();
								selection0.setSection(-1);
								selection0.setSectionHeader(TIDALItem.SECTIONHEADER_ALBUMS);
								selection0.setTotalNumberOfItems(totalNumberOfItems);
								selection0.setTitle("ALBUMS");
								arrTidalList.add(selection0);
								
								for(int i = 0 ;i < jsonArray.length();i++){
									JSONObject jsonChiled = jsonArray.getJSONObject(i);
									
									final TIDALItem itemArtist = new TIDALItem();
									// Section 1 rows become single-span album cells, and a click
									// on one opens the album detail through handler message 1.
									itemArtist.setSection(1);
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
									
									if(!jsonChiled.getJSONObject("artist").isNull("id")){
										itemArtist.setArtist_id(jsonChiled.getJSONObject("artist").getString("id"));
									}
									
									if(!jsonChiled.getJSONObject("artist").isNull("name")){
										itemArtist.setArtist_name(jsonChiled.getJSONObject("artist").getString("name"));
									}

									if(!jsonChiled.getJSONObject("artist").isNull("type")){
										itemArtist.setArtist_type(jsonChiled.getJSONObject("artist").getString("type"));
									}
									
									if(!jsonChiled.isNull("audioQuality")){
										itemArtist.setAudioQuality(jsonChiled.getString("audioQuality"));
									}

									if(!jsonChiled.isNull("explicit")){
										itemArtist.setExplicit(jsonChiled.getString("explicit"));
									}

									arrTidalList.add(itemArtist);
								}
				
								if(mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
								getEpAndSingles(0,strUUID, "albums", "EPSANDSINGLES", 4, 0, MainActivity.tidal_countryCode);
							}else{
								getEpAndSingles(0,strUUID, "albums", "EPSANDSINGLES", 4, 0, MainActivity.tidal_countryCode);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							
							getEpAndSingles(0,strUUID, "albums", "EPSANDSINGLES", 4, 0, MainActivity.tidal_countryCode);
						}
					}else{
						getEpAndSingles(0,strUUID, "albums", "EPSANDSINGLES", 4, 0, MainActivity.tidal_countryCode);
					}
				}
			}
		},mode,artistId,path,null,limit,offset,country);
	}
	
	
	/**
	 * Third link: the artist's EPs and singles through the EPSANDSINGLES filter, added as section
	 * 4 cells under their own header. It moves on to getAppearsOn on every outcome except a
	 * detached fragment.
	 */
	public void getEpAndSingles(int mode ,String artistId ,String path, String filter, int limit, int offset, String country){
		TIDALSession.getPostBrowsingArtist(new TIDALResponseCallback() {
			@Override
			public void onResponse(String res) {
				if (getActivity() != null) {
					if (res != null) {
						try {						
							JSONObject jsonTrack = new JSONObject(res);
							final JSONArray jsonArray = jsonTrack.getJSONArray("items");

							int totalNumberOfItems = 0;
							if(!jsonTrack.isNull("totalNumberOfItems")){
								totalNumberOfItems = Integer.parseInt(jsonTrack.getString("totalNumberOfItems"));
							}

							if(jsonArray.length() > 0){
								TIDALItem selection0 = new TIDALItem();
								selection0.setSection(-1);
								selection0.setSectionHeader(TIDALItem.SECTIONHEADER_EP_AND_SINGLES);
								selection0.setTitle("EP AND SINGLES");
								selection0.setTotalNumberOfItems(totalNumberOfItems);
								arrTidalList.add(selection0);

								for(int i = 0 ;i < jsonArray.length();i++){
									JSONObject jsonChiled = jsonArray.getJSONObject(i);
									
									final TIDALItem itemArtist = new TIDALItem();
									itemArtist.setSection(4);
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

									if(!jsonChiled.getJSONObject("artist").isNull("id")){
										itemArtist.setArtist_id(jsonChiled.getJSONObject("artist").getString("id"));
									}
									
									if(!jsonChiled.getJSONObject("artist").isNull("name")){
										itemArtist.setArtist_name(jsonChiled.getJSONObject("artist").getString("name"));
									}

									if(!jsonChiled.getJSONObject("artist").isNull("type")){
										itemArtist.setArtist_type(jsonChiled.getJSONObject("artist").getString("type"));
									}
									
									if(!jsonChiled.isNull("audioQuality")){
										itemArtist.setAudioQuality(jsonChiled.getString("audioQuality"));
									}
									
									if(!jsonChiled.isNull("explicit")){
										itemArtist.setExplicit(jsonChiled.getString("explicit"));
									}

									arrTidalList.add(itemArtist);
								}
								
								if(mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
								getAppearsOn(0, strUUID, "albums", "COMPILATIONS", 4, 0, MainActivity.tidal_countryCode);
							}else{
								getAppearsOn(0, strUUID, "albums", "COMPILATIONS", 4, 0, MainActivity.tidal_countryCode);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							
							getAppearsOn(0, strUUID, "albums", "COMPILATIONS", 4, 0, MainActivity.tidal_countryCode);
						}
					}else{
						getAppearsOn(0, strUUID, "albums", "COMPILATIONS", 4, 0, MainActivity.tidal_countryCode);
					}
				}
			}
		},mode,artistId,path,filter,limit,offset,country);
	}
	
	/**
	 * Last link: compilations the artist appears on, added as section 5 cells. Whatever the reply,
	 * it ends the chain by setting bProgressDisable and hiding the overlay. Only the paths that
	 * parse the reply also refresh the grid.
	 */
	public void getAppearsOn(int mode ,String artistId ,String path, String filter, int limit, int offset, String country){
		TIDALSession.getPostBrowsingArtist(new TIDALResponseCallback() {
			@Override
			public void onResponse(String res) {
				if (getActivity() != null) {
					if (res != null) {
						try {						
							JSONObject jsonTrack = new JSONObject(res);
							final JSONArray jsonArray = jsonTrack.getJSONArray("items");

							int totalNumberOfItems = 0;
							if(!jsonTrack.isNull("totalNumberOfItems")){
								totalNumberOfItems = Integer.parseInt(jsonTrack.getString("totalNumberOfItems"));
							}

							if(jsonArray.length() > 0){
								TIDALItem selection0 = new TIDALItem();
								selection0.setSection(-1);
								selection0.setSectionHeader(TIDALItem.SECTIONHEADER_APPEARS_ON);
								selection0.setTitle("APPEARS ON");
								selection0.setTotalNumberOfItems(totalNumberOfItems);
								arrTidalList.add(selection0);

								for(int i = 0 ;i < jsonArray.length();i++){
									JSONObject jsonChiled = jsonArray.getJSONObject(i);
									
									final TIDALItem itemArtist = new TIDALItem();
									itemArtist.setSection(5);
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

									if(!jsonChiled.getJSONObject("artist").isNull("id")){
										itemArtist.setArtist_id(jsonChiled.getJSONObject("artist").getString("id"));
									}
									
									if(!jsonChiled.getJSONObject("artist").isNull("name")){
										itemArtist.setArtist_name(jsonChiled.getJSONObject("artist").getString("name"));
									}

									if(!jsonChiled.getJSONObject("artist").isNull("type")){
										itemArtist.setArtist_type(jsonChiled.getJSONObject("artist").getString("type"));
									}
									
									if(!jsonChiled.isNull("audioQuality")){
										itemArtist.setAudioQuality(jsonChiled.getString("audioQuality"));
									}

									if(!jsonChiled.isNull("explicit")){
										itemArtist.setExplicit(jsonChiled.getString("explicit"));
									}

									arrTidalList.add(itemArtist);
								}

								
								if(mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
								bProgressDisable = true;
								getProgress();
								
							}else{
								if(mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
								bProgressDisable = true;
								getProgress();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							
							bProgressDisable = true;
							getProgress();
						}
					}else{
						bProgressDisable = true;
						getProgress();
					}
				}
			}
		},mode,artistId,path,filter,limit,offset,country);
	}
	
	/**
	 * Shows or hides the loading overlay according to bProgressDisable. It posts to the UI thread
	 * because the load chain calls it from network callbacks. It does nothing before onCreateView
	 * has found the overlay, or once the fragment is detached.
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
	 * Sets up the navigation bar: back and menu buttons on the left, the title from strNaviTitle,
	 * the first right button hidden and the second used for search.
	 */
	public void initSkinNavibar() {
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
	 * Back and menu are handled by MainActivity through its own handler; search opens the local
	 * dialog.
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
	 * Search dialog. The Done key and the positive button behave the same. A non-empty text is
	 * passed through TIDALSession.getEncodeURLComponent for the search path, while the title keeps
	 * the raw text, so a b gives the title Search:a b; the search page then replaces this one.
	 * Empty text closes the dialog and shows a notice.
	 */
	protected void createNewSearch() {
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View customView = inflater.inflate(R.layout.layout_dialog_deezer, null);
	    
		final EditText input = (EditText) customView.findViewById(R.id.dialog_playlist_edittext);
		TextView tv_title = (TextView)customView.findViewById(R.id.dialog_playlist_title);
		tv_title.setText(R.string.search_hint);
		Button postiButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_positive);
		Button negativeButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_negative);

		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            if (actionId == EditorInfo.IME_ACTION_DONE) {
	            	Editable E = input.getText();
					String UserInputString = E.toString();
	            	if(!UserInputString.equals("") && UserInputString != null){
	    				bViewShow = true;
	    				String _UserInputString = TIDALSession.getEncodeURLComponent(UserInputString);
	    				
	    				TIDAL_Search search = new TIDAL_Search();
	    				Bundle args = new Bundle();
	    				
	    				args.putString("strNaviTitle", "Search:" + UserInputString);
	    				args.putString("strPath", _UserInputString);
	    				
	    				search.setArguments(args);
	    				
	    				((BaseContainerFragment) TIDAL_Artists.this.getParentFragment()).replaceFragment(search, true);
	    				
	    				AD.dismiss();
	            	}else{
	            		AD.dismiss();
						setTitleMessageDialog(R.string.notice, R.string.please_enter_search_name);
	            	}            	
	            }
	            return false;
	        }
		});
		
		postiButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Editable E = input.getText();
				final String UserInputString = E.toString();
				if(!UserInputString.equals("") && UserInputString != null){
					bViewShow = true;
    				String _UserInputString = TIDALSession.getEncodeURLComponent(UserInputString);
    				
    				TIDAL_Search search = new TIDAL_Search();
    				Bundle args = new Bundle();
    				
    				args.putString("strNaviTitle", "Search:" + UserInputString);
    				args.putString("strPath", _UserInputString);
    				
    				search.setArguments(args);
    				
    				((BaseContainerFragment) TIDAL_Artists.this.getParentFragment()).replaceFragment(search, true);
    				
    				AD.dismiss();
				}else{
					AD.dismiss();
					setTitleMessageDialog(R.string.notice, R.string.please_enter_search_name);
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
		// Same focus and keyboard setup as the playlist name dialog.
		AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	/**
	 * Adapter over arrTidalList. The row's section, or its header id for header rows, gives the
	 * view type, and that type picks both the layout and the fields ViewHodler looks up. Each bind
	 * branch uses only the fields of its own type, since the others stay null.
	 */
	private class TIDAL_ArtistsAdapter extends RecyclerView.Adapter<ViewHodler>{

		/**
		 * The artist's favorite state shown on the header button, set by handler message 47874
		 * through selectFavorite.
		 */
		private boolean bFavorite = false;
		
		@Override
		public int getItemCount() {
			return arrTidalList.size();
		}
		
		public void selectFavorite(boolean _bFavorite){
			bFavorite = _bFavorite;
		}
		
		@Override
		public void onBindViewHolder(ViewHodler cell, int position) {
			TIDALItem cellItem = arrTidalList.get(position);
			
			String _imageUrl = null;
			
			switch (getItemViewType(position)) {
			case -1:
				// Header row: full width and 200 pixels shorter than it is wide.
				cell.itemView.setLayoutParams(new AbsListView.LayoutParams(colWidth,colWidth -200 ));
				cell.itemView.setBackgroundColor(R.color.color_black);
				
				// A non-blank cover is loaded with Picasso, with the transparent placeholder shown
				// while loading and on error. A missing, empty or all-blank cover shows the
				// placeholder directly.
				if(cellItem.getAlbum_cover() != null && cellItem.getAlbum_cover().length() != 0){
	    			if(cellItem.getAlbum_cover().trim().length() == 0){
						cell.h_img_albumart.setImageResource(R.drawable.list_ic_tidal_trans_h);
					}else{
						Picasso.with(getActivity())
						.load(cellItem.getAlbum_cover())
						.error(R.drawable.list_ic_tidal_trans_h)
						.placeholder(R.drawable.list_ic_tidal_trans_h)
						.into(cell.h_img_albumart);
					}
				}else{
					cell.h_img_albumart.setImageResource(R.drawable.list_ic_tidal_trans_h);
				}
				
				if(bFavorite){
					cell.h_button_favorite.setSelected(true);
				}else{
					cell.h_button_favorite.setSelected(false);
				}
				
				cell.h_button_info.setTag(cellItem);
				// The favorite button carries its own selected state as a Boolean tag.
				// onFavoriteClickListener reads it to choose between delete and add, so the tag
				// has to be set after setSelected.
				cell.h_button_favorite.setTag(cell.h_button_favorite.isSelected());
				cell.h_button_favorite.setOnClickListener(onFavoriteClickListener);
				cell.h_button_info.setOnClickListener(onInfoMenuClickListener);
				cell.h_button_playall.setOnClickListener(onPlayAllClickListner);
				break;
				
			case 58:
			case 56:
			case 60:
			case 59:				
				// Section header rows. MORE shows only when the section's total is above 4, the
				// number of rows each section loads: a total of 12 shows it and 3 hides it. The
				// tracks header gets the tracks icon and every other header the albums icon.
				if(cellItem.getTotalNumberOfItems() > 4){
					cell.text_more.setVisibility(View.VISIBLE);
					cell.img_more.setVisibility(View.VISIBLE);
				}else{
					cell.text_more.setVisibility(View.GONE);
					cell.img_more.setVisibility(View.GONE);
				}
				
				cell.text_more.setText("MORE");
				
				cell.img_more.setImageResource(R.drawable.listview_brnext_on);
				
				cell.text_section.setText(cellItem.getTitle());
				
				switch (cellItem.getSectionHeader()) {
					case TIDALItem.SECTIONHEADER_TRACKS:
						cell.img_icon.setImageResource(R.drawable.list_ic_tidal_tracks);
						break;
					default:
						cell.img_icon.setImageResource(R.drawable.list_ic_tidal_albums);
						break;
				}
				
				cell.text_more.setTag(cellItem);
				cell.text_more.setOnClickListener(onMoreClickListener);
				break;
			
			case 2:
				{
					// Track row. TIDALSession.sec2String formats the stored duration for display.
					// A track that is not stream-ready has its texts disabled, and a click on it
					// only brings up the notice.
					final String duration = TIDALSession.sec2String(cellItem.getDuration());
					
					cell.text_title.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
					cell.text_detail.setTypeface(MainActivity.SYSTEM_FONT);
					cell.text_duration.setTypeface(MainActivity.SYSTEM_FONT);
					
					cell.text_title.setText(cellItem.getTitle());
					cell.text_detail.setText(cellItem.getArtist_name());
					cell.text_duration.setText(duration);
					cell.button_info.setFocusable(false);
					
					if(cellItem.getStreamReady() == false){
						cell.text_title.setEnabled(false);
						cell.text_detail.setEnabled(false);
						cell.text_duration.setEnabled(false);
										
					}else{
						cell.text_title.setEnabled(true);
						cell.text_detail.setEnabled(true);
						cell.text_duration.setEnabled(true);
					}

					_imageUrl = cellItem.getAlbum_cover();
					
					// cover ab-cd gives .../ab/cd/320x320.jpg. Without a cover the image view is
					// not set here.
					if(_imageUrl != null && _imageUrl.length() != 0){
						String imageUrl = _imageUrl.replace("-", "/");
						imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/320x320.jpg";
						
						if(imageUrl.trim().length() == 0){
							cell.img_albumart.setImageResource(R.drawable.list_ic_tidal_trans_h);
						}else{
							Picasso.with(getActivity())
							.load(imageUrl)
							.error(R.drawable.list_ic_tidal_trans_h)
							.placeholder(R.drawable.list_ic_tidal_trans_h)
							.into(cell.img_albumart);
						}
						
					}
										
					// The info button carries the row's item, which the handler uses to check its
					// favorite state and then open the track menu.
					cell.button_info.setTag(cellItem);
					cell.button_info.setOnClickListener(onInfoClickListener);
				}
					
				break;
				
			default:
				// Album cells for sections 1, 4 and 5: half the width and 110 pixels taller than
				// wide, so two fit side by side. A width of 1080 gives 540 by 650.
				cell.itemView.setLayoutParams(new AbsListView.LayoutParams(colWidth/2, colWidth/2+110 ));
				
				cell._title.setTypeface(MainActivity.SYSTEM_FONT);
				cell._artist.setTypeface(MainActivity.SYSTEM_FONT);
				
				cell._title.setText(cellItem.getTitle());
				cell._artist.setText(cellItem.getArtist_name());
				
				_imageUrl = cellItem.getCover();
				
				if(_imageUrl != null && _imageUrl.length() != 0){
					String imageUrl = _imageUrl.replace("-", "/");
					imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/320x320.jpg";
					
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
				
				// The badge shows a single icon: the combined one when both the audio quality and
				// explicit flags are true, otherwise the icon for whichever one is true. With
				// neither, the badge is hidden.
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
				
				break;
			}
			
			
		}
		
		@Override
		public int getItemViewType(int position) {
			// Section headers use their header id as view type, other rows their section
			TIDALItem cellItem = arrTidalList.get(position);
			return cellItem.getSection() == -1 ? cellItem.getSectionHeader() : cellItem.getSection();
		}
		
		/**
		 * All four section-header types share one layout, tracks use the track layout, and
		 * sections 4, 5 and any other type use the album layout. The type passed on tells
		 * ViewHodler which fields to look up.
		 */
		@Override
		public ViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
			View sView = null;
			ViewHodler hodler = null;

			LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
			
			if (viewType == -1) {
				sView = mInflater.inflate(R.layout.list_tidal_finalview_header, parent, false);
				hodler = new ViewHodler(sView, -1);
			}else if(viewType == 58){
				sView = mInflater.inflate(R.layout.list_tidal_sectionheader_more, parent, false);
				hodler = new ViewHodler(sView, 58);
			}else if(viewType == 56){
				sView = mInflater.inflate(R.layout.list_tidal_sectionheader_more, parent, false);
				hodler = new ViewHodler(sView, 56);
			}else if(viewType == 60){
				sView = mInflater.inflate(R.layout.list_tidal_sectionheader_more, parent, false);
				hodler = new ViewHodler(sView, 60);
			}else if(viewType == 59){
				sView = mInflater.inflate(R.layout.list_tidal_sectionheader_more, parent, false);
				hodler = new ViewHodler(sView, 59);
			}else if(viewType == 2){
				sView = mInflater.inflate(R.layout.list_tidal_tracks, parent, false);
				hodler = new ViewHodler(sView, 2);
			}else if(viewType == 5){
				sView = mInflater.inflate(R.layout.list_tidal_albums, parent, false);
				hodler = new ViewHodler(sView, 5);
			}else if(viewType == 4){
				sView = mInflater.inflate(R.layout.list_tidal_albums, parent, false);
				hodler = new ViewHodler(sView, 4);
			}else{
				sView = mInflater.inflate(R.layout.list_tidal_albums, parent, false);
				hodler = new ViewHodler(sView, 1);
			}
			
			return hodler;
		}
		
		/**
		 * Header info button: obj is the header row, and arg1 0 routes it to the page menu.
		 */
		private OnClickListener onInfoMenuClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 47872;
				msg.arg1 = 0;
				msg.obj = v.getTag();
				mMainHandler.sendMessage(msg);
			}
		};
		
		/**
		 * Track info button: arg1 1 routes through the favorite check before the track menu opens.
		 */
		private OnClickListener onInfoClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 47872;
				msg.arg1 = 1;
				msg.obj = v.getTag();
				mMainHandler.sendMessage(msg);
			}
		};

		/**
		 * MORE link: obj is the section header row, whose id picks the list to open.
		 */
		private OnClickListener onMoreClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = -2;
				msg.obj = v.getTag();
				mMainHandler.sendMessage(msg);
			}
		};
		
		/**
		 * Header favorite button: arg1 1 when the button was selected, which means delete. A
		 * missing tag leaves arg1 at 0, which means add.
		 */
		private OnClickListener onFavoriteClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 47875;
				if(v.getTag() != null){
					boolean bTag = (Boolean)v.getTag();
					if(bTag){
						msg.arg1 = 1;
					}else{
						msg.arg1 = 0;
					}
				}
				mMainHandler.sendMessage(msg);
			}
		};
		
		/**
		 * Play all, handled by message 43680 through setPlayAll.
		 */
		private OnClickListener onPlayAllClickListner = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainHandler.sendEmptyMessage(43680);
			}
		};
	}
	
	/**
	 * Holds the views of one row. Only the fields for the type given to the constructor are looked
	 * up; the rest stay null.
	 */
	private class ViewHodler extends RecyclerView.ViewHolder{
		TextView _title;
		TextView _artist;
		ImageView _albumart;
		Button _button_track_hires;
		
		ImageView img_icon;
		ImageView img_albumart;
		TextView text_title;
		TextView text_detail;
		
		ImageView img_more;
		TextView text_more;
		TextView text_duration;
		
		TextView text_section;
		
		ImageView h_img_albumart;
		Button h_button_favorite;
		Button h_button_playall;
		Button h_button_info;
		Button button_info;

		public ViewHodler(View convertView,int type) {
			super(convertView);
			switch (type) {
			case -1:
				h_img_albumart = (ImageView)convertView.findViewById(R.id.image_finalview_albumart);
				h_button_favorite = (Button)convertView.findViewById(R.id.button_final_favorite);
				h_button_playall = (Button)convertView.findViewById(R.id.button_final_playall);
				h_button_info = (Button)convertView.findViewById(R.id.button_final_info);
				break;
				
			case 56:
			case 57:
			case 58:
			case 59:
			case 60:
				img_icon = (ImageView)convertView.findViewById(R.id.image_section_icon);
				img_more = (ImageView)convertView.findViewById(R.id.image_section_more);
				text_section = (TextView)convertView.findViewById(R.id.text_section_title);
				text_more = (TextView)convertView.findViewById(R.id.text_section_more);
				break;
				
			case 2:
				text_title = (TextView)convertView.findViewById(R.id.text_track_title);
				text_detail = (TextView)convertView.findViewById(R.id.text_track_detail);
				text_duration = (TextView)convertView.findViewById(R.id.text_track_duration);
				img_albumart = (ImageView)convertView.findViewById(R.id.image_track_albumart);
				button_info = (Button)convertView.findViewById(R.id.button_track_info);
				break;
			default:
				_title = (TextView)convertView.findViewById(R.id.text_tidal_title);
				_artist = (TextView)convertView.findViewById(R.id.text_tidal_detail);
				_albumart = (ImageView)convertView.findViewById(R.id.image_tidal_albumart);
				_button_track_hires = (Button)convertView.findViewById(R.id.button_track_hires);
				break;
			}
			
			// Every row gets the same click listener whatever its type. Header rows are filtered
			// out inside it.
			convertView.setOnClickListener(mOnClickListener);
		}
		
		private OnClickListener mOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Looks up the row at the holder's current position. Section 2 plays the track
				// through message 2, other item sections open their album through message 1, and
				// header rows with section -1 do nothing.
				TIDALItem cellItem = arrTidalList.get(getPosition());
				
				if(cellItem.getSection() != -1){
					if(cellItem.getSection() == 2){
						Message msg = new Message();
						msg.what = 2;
						msg.obj = arrTidalList.get(getPosition());
						mMainHandler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what = 1;
						msg.obj = arrTidalList.get(getPosition());
						mMainHandler.sendMessage(msg);
					}
				}				
			}
		};
	}
}
