/*
 * Shows one playlist, album or similar entry, chosen by the nTidalType argument, as a header row
 * followed by its tracks and videos, and offers playback, favorite toggling, add-to-playlist, info
 * pages and search from it. onCreate reads the arguments and starts a favorite check and the first
 * browse request. Their callbacks parse JSON into arrTidalList and post to mMainHandler, which
 * onCreateView creates and which carries later UI steps: list refreshes, toasts, menus, playback
 * and fragment navigation. Scrolling to the end posts a message that loads the next 50 entries
 * through loadRefreshTableData. nIndex, _index and totalNumberOfItems track the paging, and
 * bUpdateBG keeps only one page request in flight. The adapter reads arrTidalList directly, with
 * index 0 holding the header item.
 */
package com.renlatra.favorite;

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
import com.torvovan.DLog;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.browser.Browser;
import com.ixvetor.fragment.BaseContainerFragment;
import com.squareup.picasso.Picasso;
import com.renlatra.TIDALCallBack;
import com.renlatra.TIDALItem;
import com.renlatra.TIDALSession;
import com.renlatra.TIDAL_Menu_MyFavorites;
import com.renlatra.artist.TIDAL_Artists;
import com.renlatra.playlist.TIDALPlaylistAdapter;
import com.renlatra.search.TIDAL_Search;
import com.renlatra.sidemenu.RightSideViewController;
import com.renlatra.sidemenu.RightSideViewControllerAdatper;
import com.renlatra.sidemenu.TIDAL_Description;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TIDAL_MyFavorites_FinalView extends Fragment 
{
	/**
	 * Log tag passed to every DLog call in this class.
	 */
	private static final String TAG 										= "TIDAL_MyFavorites_FinalView";
	/**
	 * Message ids understood by mMainHandler: NOTIFYDATASETCHANGED redraws the list, NOTICE shows
	 * the added or removed toast chosen by arg1, and NOTIFYDATASETCHANGED_MORE asks for the next
	 * page. The handler also switches on bare numeric ids that callbacks and listeners in this
	 * class post.
	 */
	private static final int    NOTIFYDATASETCHANGED							= 43776;
	private static final int    NOTICE											= 43777;
	private static final int    NOTIFYDATASETCHANGED_MORE						= 43782;
	/**
	 * Navigation bar controls, looked up in onCreateView and wired by initSkinNavibar: left1 goes
	 * back, left2 opens the menu, right1 is hidden and right2 opens search.
	 */
	private Button mBtnNaviLeft1, mBtnNaviLeft2, mBtnNaviRight1;
	private Button mBtnNaviRight2 													= null;
	private TextView mTxtNaviTitle 													= null;
	/**
	 * Root view inflated in onCreateView and returned to the fragment manager; every view lookup
	 * goes through it.
	 */
	private ViewGroup mViewGroup 													= null;
	private RecyclerView recyclerview 												= null;
	/**
	 * Loading overlay. getProgress shows or hides it according to bProgressDisable, and does
	 * nothing while this is still null before onCreateView.
	 */
	private FrameLayout mProgressLoading 											= null;
	/**
	 * When true, getProgress hides the overlay. Every browse response path that reaches parsing
	 * sets it true, so it ends up true once the first page is handled.
	 */
	private boolean bProgressDisable 												= false;
	/**
	 * Created in onCreateView, so it is null before the view exists. The no-argument Handler binds
	 * to the looper of the thread that runs onCreateView, the main thread, so network callbacks
	 * can post view work here instead of touching views themselves.
	 */
	public Handler mMainHandler 													= null;
	/**
	 * Two-span grid whose span lookup returns 2 for every position, so each row takes the full
	 * width and the grid behaves as a single vertical list. The scroll listener also reads it to
	 * detect the end of the list.
	 */
	GridLayoutManager gridLayoutManager 											= null;
	/**
	 * Backing list for the adapter. After getBrowsing it holds the header item (section -1) at
	 * index 0 and entries with section 2 after it; paging appends to its end.
	 */
	private ArrayList<TIDALItem> arrTidalList 										= null;
	/**
	 * Reads the arrTidalList field on every call, so getBrowsing can replace the list without
	 * setting the adapter again.
	 */
	private TIDAL_MyFavorites_FinalViewAdapter adapter 								= null;
	/**
	 * Header width in pixels, copied from MainActivity.screenWidth; the header height is this
	 * value minus 200.
	 */
	int colWidth 																	= 0;
	// Args
	private String strUUID 															= null;
	/**
	 * Kind of entry. getFavoriteCheck maps 0 to the "playlists" path, 1 to "albums", 3 to
	 * "artists" and anything else to "tracks". Browsing reads entries directly for 1, unwraps an
	 * "item" object for other values, and loads nothing for 3. The value also picks the header
	 * menu entries in getMenuInfo.
	 */
	private int nTidalType 															= 0;
	/**
	 * Cover image URL for the header, copied into the header item's album cover when the list is
	 * built.
	 */
	private String strAlbumArt 														= null;
	/**
	 * Title shown in the navigation bar and reused as the title of the album info page.
	 */
	private String strNaviTitle 													= null;
	/**
	 * Set true just before this fragment navigates to another page. If onCreateView runs again
	 * while it is true, the loading overlay is hidden rather than shown.
	 */
	private boolean bViewShow 														= false;
	/**
	 * True while a page request started by the NOTIFYDATASETCHANGED_MORE case is outstanding. The
	 * scroll listener and that case do nothing while it is set, so pages are requested one at a
	 * time.
	 */
	boolean bUpdateBG 																= false;
	/**
	 * Offset for the next page. getBrowsing adds its limit of 100 before the first request, and
	 * loadRefreshTableData adds 50 each time it issues one, so the value moves ahead before the
	 * response arrives.
	 */
	int 				nIndex 														= 0;
	/**
	 * Item count reported by the latest browse response. loadRefreshTableData requests more only
	 * while this exceeds nIndex, and it stays 0 until a response carries the field.
	 */
	int totalNumberOfItems 			= 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Fields are reset here because the argument values below may be absent; for missing keys
		// getString returns null and getInt returns 0.
		strUUID 					= null;
		nTidalType 					= 0;
		strAlbumArt 				= null;
		strNaviTitle 				= null;
		bViewShow 					= false;
		// The list and adapter exist before any request starts, because the response callbacks
		// append to arrTidalList and onCreateView attaches this adapter.
		arrTidalList 				= new ArrayList<TIDALItem>();
		adapter 					= new TIDAL_MyFavorites_FinalViewAdapter();
		Bundle bundle 				= getArguments(); 
		// Without arguments no request is made, and the view shows an empty list with no header.
		if(bundle != null)
		{
			strNaviTitle 			= bundle.getString("strNaviTitle");
			nTidalType 				= bundle.getInt("nTidalType");
			strAlbumArt 			= bundle.getString("strAlbumArt");
			strUUID 				= bundle.getString("strUUID");
			// Both requests start in onCreate, before onCreateView builds mMainHandler. Their
			// replies post to that handler once it exists.
			getFavoriteCheck(nTidalType, strUUID, MainActivity.tidal_userId, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
			// First page: up to 100 entries from offset 0. getBrowsing advances nIndex to 100
			// before sending, so the first scroll-triggered page starts at offset 100.
			getBrowsing(nTidalType, strUUID, 100, 0);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mViewGroup 																= (ViewGroup)inflater.inflate(R.layout.layout_tidal_normal_norecyclerview_drawer, container,false);
		// Navi Bar
		mBtnNaviLeft1 															= (Button)mViewGroup.findViewById(R.id.btn_left1_navibar);
		mBtnNaviLeft2 															= (Button)mViewGroup.findViewById(R.id.btn_left2_navibar);
		mBtnNaviRight1 															= (Button)mViewGroup.findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 															= (Button)mViewGroup.findViewById(R.id.btn_right2_navibar);
		mTxtNaviTitle 			= (TextView)mViewGroup.findViewById(R.id.txt_center_navibar);

		mProgressLoading 		= (FrameLayout)mViewGroup.findViewById(R.id.progress_loading);
		recyclerview 			= (RecyclerView)mViewGroup.findViewById(R.id.recycler_view);
		// The RecyclerView's own size does not depend on its contents, so adapter changes do not
		// make it measure itself again.
		recyclerview.setHasFixedSize(true);
		recyclerview.setFocusable(false);
		// The listener posts NOTIFYDATASETCHANGED_MORE when the last row is visible. It uses
		// gridLayoutManager and mMainHandler, and both are assigned below before any layout or
		// scroll can call it.
		recyclerview.addOnScrollListener(onScrollListener);
		colWidth 				= MainActivity.screenWidth;
		gridLayoutManager 		= new GridLayoutManager(getActivity(), 2);
		gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
		gridLayoutManager.setAutoMeasureEnabled(true);
		// Every position spans both columns, so the header and each row fill the full width.
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() 
		{
			@Override
			public int getSpanSize(int position) 
			{
				TIDALItem item 		= arrTidalList.get(position);
				if(item.getSection() == -1)
				{
				}
				return 2;
			}
		});
		recyclerview.setLayoutManager(gridLayoutManager);
		// Needs the navigation views found above and strNaviTitle from onCreate.
		initSkinNavibar();
		recyclerview.setAdapter(adapter);
		// Trace: on first creation bViewShow and bProgressDisable are both false, so the overlay
		// is shown, then hidden at once if Browser.bTidalProgress is true. When this view is
		// rebuilt after a navigation set bViewShow, or after the first page already arrived and
		// set bProgressDisable, the else branch hides it.
		if (bViewShow == false && !bProgressDisable)
		{
			bProgressDisable 		= false;
			getProgress();
			if (Browser.bTidalProgress == true)
			{
				bProgressDisable 	= true;
				getProgress();
			}
		}
		else
		{
			bProgressDisable 		= true;
			getProgress();
		}
		
		// Network callbacks and list clicks post here with an id and a payload, and this switch
		// updates views, opens dialogs and navigates on the main thread. Messages sent to it
		// without delay are handled in the order they were sent.
		mMainHandler 				= new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				switch (msg.what) 
				{
				// Redraws the whole list; the getActivity check skips the redraw once the fragment
				// is detached.
				case NOTIFYDATASETCHANGED:
					if (getActivity() != null)
					{
						adapter.notifyDataSetChanged();
					}
					break;
				case 2:
					// play the selected track
					if (getActivity() != null)
					{
						TIDALItem cellItem 		= (TIDALItem) msg.obj;
						ArrayList<ContentItem> arrContents 	= new ArrayList<ContentItem>();
						// Only stream-ready entries are played; any other entry gets a notice
						// dialog instead.
						if (cellItem.getStreamReady() == true)
						{
							ContentItem itemTrack 				= new ContentItem();
							itemTrack.setLocalMode(6);
							itemTrack.setItemClass(cellItem.getItemClass());
							itemTrack.setAlbum(cellItem.getAlbum_title());
							itemTrack.setArtist(cellItem.getArtist_name());
							itemTrack.setTitle(cellItem.getTitle());
							// Cover URL: the hyphens in the cover id become slashes, and the
							// result sits between the image host prefix and "/320x320.jpg". For
							// example, "ab-cd-ef" becomes the prefix followed by
							// "ab/cd/ef/320x320.jpg". A null or empty cover leaves the art unset.
							String _imageUrl 	= cellItem.getAlbum_cover();
							if(_imageUrl != null && _imageUrl.length() != 0)
							{
								final String strReplace 			= "-";
							    String CRLF 						= _imageUrl.replace(strReplace, "/");
							    String imageUrl 					= "http://resources.wimpmusic.com/images/" + CRLF + "/320x320.jpg";
							    itemTrack.setAlbumArt(imageUrl);
								itemTrack.setAlbumArtUri(imageUrl);
							}
							// The stored duration string is converted with
							// TIDALSession.getDuration; a null duration leaves it unset.
							if (cellItem.getDuration() != null)
							{
								itemTrack.setDuration(TIDALSession.getDuration(cellItem.getDuration()));
							}
							itemTrack.setId(cellItem.getId());
							arrContents.add(itemTrack);
							// playIndex is reset to 0 before the list goes to the queue manager.
							// Then QUEUE_SETTING and STARTPLAY with the single item go to the main
							// activity's handler in that order, so the queue is set before
							// playback starts.
							MainActivity.mQueueManager.playIndex 		= 0;
							MainActivity.mQueueManager.setQueueDataAdd(arrContents);
							MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
							Message msg0 						= new Message();
							msg0.what 							= MainActivity.STARTPLAY;
							msg0.obj 							= arrContents.get(0);
							MainActivity.mMainHandler.sendMessage(msg0);
						}
						else
						{
							setTitleMessageDialog(R.string.notice, R.string.deezer_not_available);
						}
					}
					break;
				// Posted by the Add to Playlist menu entries once the user's playlists are loaded;
				// msg.obj holds the New, playlist and Cancel rows. arg2 2 comes from the track
				// menu, which passes the track id in arg1, and leads to bPlaylist false. arg2 0
				// and 1 come from the header menu for playlists and albums, where arg1 is never
				// set and so is 0.
				case TIDALSession.TIDAL_PLAYLISTS_LIST_ADD:
					ArrayList<TIDALItem> arrPlaylist = (ArrayList<TIDALItem>) msg.obj;
					if (msg.arg2 == 2)
					{
						getPlaylistAdd(2, arrPlaylist, msg.arg1, false);
					}
					else if (msg.arg2 == 0)
					{
						getPlaylistAdd(0, arrPlaylist, msg.arg1, true);
					}
					else
					{
						getPlaylistAdd(1, arrPlaylist, msg.arg1, true);
					}
					break;
				// Posted by the header's play-all button.
				case 43680:
					// play all
					if (getActivity() != null)
					{
						setPlayAll();
					}
					break;
				// arg1 0 shows the removed toast and 1 the added toast; any other value shows
				// nothing.
				case NOTICE:
					if (getActivity() == null)
						break;
					switch(msg.arg1)
					{
					case 0:
						Toast.makeText(getActivity(), getString(R.string.vtuner_remove), Toast.LENGTH_SHORT).show();
						break;
					case 1:
						Toast.makeText(getActivity(), getString(R.string.vtuner_added), Toast.LENGTH_SHORT).show();
						break;
					}
					break;
				// The scroll listener can post this several times at the end of the list. Because
				// the check and the set of bUpdateBG both run here on the main thread, only the
				// first message starts a request until a response clears the flag.
				case NOTIFYDATASETCHANGED_MORE:
					if (getActivity() != null)
					{
						// bUpdateBG is set before the request and cleared only inside the response
						// handlers. If the fragment has lost its activity, the flag stays set
						// and the scroll listener stops asking for pages.
						if (bUpdateBG == false)
						{
							bUpdateBG 			= true;
							// Asks for the next 50 entries from the current nIndex; for example,
							// with 100 entries loaded the offset is 100.
							loadRefreshTableData(50, nIndex);
						}
					}
					break;
				// Posted after an artist lookup. msg.obj carries the artist id, name and cover,
				// which become the arguments of a new TIDAL_Artists page with nTidalType 3.
				// Setting bViewShow keeps the overlay hidden if this view is rebuilt later. The
				// parent fragment must be a BaseContainerFragment for the cast below.
				case 45059:
					bViewShow 					= true;
					TIDALItem item 			= (TIDALItem)msg.obj;
					TIDAL_Artists newFinal 	= new TIDAL_Artists();
					Bundle args 			= new Bundle();
					args.putString("strNaviTitle", item.getArtist_name());
					args.putString("strUUID", item.getArtist_id());
					args.putInt("nTidalType", 3);
					args.putString("strAlbumArt", item.getCover());
					newFinal.setArguments(args);
					((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);
					break;
				// Info buttons. arg1 0 comes from the header and opens the entry menu directly.
				// arg1 1 comes from a row and first checks whether that track is a favorite, which
				// leads to 47873.
				case 47872:
					TIDALItem obj 						= (TIDALItem) msg.obj;
					if (msg.arg1 == 0)
					{
						getMenuInfo(obj);
					}
					else
					{
						getPostFavoriteCheck(obj, 2, MainActivity.tidal_userId, "tracks", MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
					}
					break;
				// Result of getPostFavoriteCheck for a row. arg1 1 means the track is already a
				// favorite, so the menu shows the filled icon and its Favorite entry deletes.
				case 47873:
					TIDALItem _obj 						= (TIDALItem) msg.obj;
					if (msg.arg1 == 0)
					{
						getTrackInfo(_obj, false);
					}
					else
					{
						getTrackInfo(_obj, true);
					}
					break;
				// Sets the header's favorite state, redraws the list, and asks
				// TIDAL_Menu_MyFavorites to refresh its list for this nTidalType. getFavoriteCheck
				// also posts this message, so opening the view triggers one such refresh as well.
				case 47874:
					if (msg.arg1 == 0)
					{
						adapter.selectFavorite(false);
					}
					else
					{
						adapter.selectFavorite(true);
					}
					adapter.notifyDataSetChanged();
					Message msgFavorite 				= new Message();
					msgFavorite.what 					= TIDAL_Menu_MyFavorites.REFRESH;
					msgFavorite.arg1 					= nTidalType;
					TIDAL_Menu_MyFavorites.mMainHandler.sendMessage(msgFavorite);
					
					break;
				// Header favorite button. arg1 1 means the button was selected, so the entry is
				// removed; 0, which includes the null-tag case, adds it. On success the callback
				// posts 47874 with the new state and then a NOTICE toast, instead of touching
				// views from the callback.
				case 47875:
					boolean bFavoriteAdd 		= false;
					if (msg.arg1 == 1) //delete
					{
						bFavoriteAdd 			= true;
					}
					if (bFavoriteAdd == true)
					{
						TIDALSession.getPostFavoriteDelete(new TIDALCallBack.TIDALResponseBooleanCallback()
						{
							@Override
							public void onResponse(boolean res) 
							{
								if (res == true)
								{
									Message msg 			= new Message();
									msg.what 				= 47874;
									msg.arg1 				= 0;
									mMainHandler.sendMessage(msg);
									Message msg1 			= new Message();
									msg1.what 				= NOTICE;
									msg1.arg1 				= 0;
									mMainHandler.sendMessage(msg1);
								}
							}
						}, nTidalType, MainActivity.tidal_userId, strUUID, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
					}
					else
					{
						TIDALSession.getPostFavoriteAdd(new TIDALCallBack.TIDALResponseBooleanCallback()
						{
							@Override
							public void onResponse(boolean res) 
							{
								if (res == true)
								{
									Message msg 				= new Message();
									msg.what 					= 47874;
									msg.arg1 					= 1;
									mMainHandler.sendMessage(msg);
									Message msg1 				= new Message();
									msg1.what 					= NOTICE;
									msg1.arg1 					= 1;
									mMainHandler.sendMessage(msg1);
								}
							}
						}, nTidalType, MainActivity.tidal_userId, strUUID, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
					}
					break;
				}
			}
		};
		
		return mViewGroup;
	}
	
	/**
	 * Checks whether uuid is among the user's favorites of the kind given by type, and posts 47874
	 * with arg1 1 if so, else 0. Trace: type 1 queries the "albums" favorites; if one returned
	 * item's id equals uuid, the loop stops and arg1 becomes 1. A null result counts as not a
	 * favorite, and uuid must not be null once the result has items.
	 */
	public void getFavoriteCheck(int type, final String uuid, String usersid, String seesionId, String country)
	{
		String path;
		if (type == 0)		{		path 		= "playlists";		}
		else if (type == 3)	{		path 		= "artists";		}
		else if (type == 1)	{		path 		= "albums";		}
		else				{		path 		= "tracks";		}
		TIDALSession.getPostTidalFavoriteCheck(new TIDALCallBack.TIDALResponseFavoriteCallback()
		{
			@Override
			public void onResponse(ArrayList<TIDALItem> res) 
			{
				// Nothing is posted once the fragment is detached.
				if (getActivity() != null)
				{
					boolean bFavorite 				= false;
					if (res != null)
					{
						DLog.v(TAG, "======= Favorite Check ========");
						DLog.v(TAG, ">> uuid : " + uuid);
						for (int i = 0 ; i < res.size() ; i++)
						{
							if (uuid.equals(res.get(i).getId()) == true)
							{
								DLog.v(TAG, ">> checkID : " + res.get(i).getId());
								bFavorite 			= true;
								break;
							}
						}
					}
					else
					{
						bFavorite 					= false;
					}
					Message msg 					= new Message();
					msg.what 						= 47874;
					if (bFavorite == true)
					{
						msg.arg1 					= 1;
					}
					else
					{
						msg.arg1 					= 0;
					}
					// Before onCreateView creates the handler, the result is dropped and the
					// header keeps its favorite state false.
					if (mMainHandler != null) mMainHandler.sendMessage(msg);
				}
			}
		}, type, usersid, path, seesionId, country);
	}
	
	/**
	 * Shows the playlist picker built from _arr. Callers fill _arr with a New row, the user's
	 * playlists and a Cancel row, told apart by their section. Picking a playlist first fetches
	 * its ETag and item count, then sends the add with both values. type changes the path only
	 * when New is chosen, because the two branches for existing playlists send identical requests.
	 * trackId matters when bPlaylist is false (a single track); header menus pass 0.
	 */
	private void getPlaylistAdd(final int type, final ArrayList<TIDALItem> _arr, final int trackId, final boolean bPlaylist)
	{
		AlertDialog.Builder 	ADB 				= new AlertDialog.Builder(getActivity());
		final AlertDialog 		AD 					= ADB.create();
		LayoutInflater 			inflater 			= (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View 					customView 			= inflater.inflate(R.layout.layout_dialog_tidal_addtoplaylist, null);
		TextView 				Title 				= (TextView)customView.findViewById(R.id.dialog_list_title);
		Title.setText(R.string.deezer_add_track_to_my_playlist);
		ListView 				listView 			= (ListView)customView.findViewById(R.id.dialog_list_listview);
		listView.setVisibility(View.VISIBLE);
		TIDALPlaylistAdapter playlistAdapter 		= new TIDALPlaylistAdapter(getActivity(), _arr);
		listView.setAdapter(playlistAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View currentView, int position, long lposition) 
			{
				// position indexes _arr directly, because the list adapter is built from the same
				// list.
				final TIDALItem itemCell 			= _arr.get(position);
				switch(itemCell.getSection())
				{
				case TIDALSession.TIDAL_PLAYLISTS_LIST_NEW:
					// new playlist
					setCreateNewPlaylist(AD, type, itemCell, trackId, bPlaylist);
					break;
				case TIDALSession.TIDAL_PLAYLISTS_LIST_CANCEL:
					// cancel
					AD.dismiss();
					break;
				default:
				{
					if (type == 0)
					{
						// The ETag and item count returned for the chosen playlist go into the add
						// request, together with the playlist uuid and strUUID as the source. The
						// dialog closes once the add answers, whether or not it succeeded; a toast
						// follows only on success.
						TIDALSession.getPostPlaylistEtag(new TIDALCallBack.TIDALResponseEtagCallback()
						{
							@Override
							public void onResponse(String eTag, int totalNumberOfItems) 
							{
								DLog.d(TAG, ">> eTag : " + eTag);
								DLog.d(TAG, ">> totalNumberOfItems : " + totalNumberOfItems);
								TIDALSession.getPostPlaylistAdd(new TIDALCallBack.TIDALResponseBooleanCallback()
								{
									@Override
									public void onResponse(boolean res)
									{
										if (res == true)
										{
											Message msg 		= new Message();
											msg.what 			= NOTICE;
											msg.arg1 			= 1;
											mMainHandler.sendMessage(msg);
										}
										AD.dismiss();
									}
								}, bPlaylist, itemCell.getUuid(), strUUID, eTag, String.valueOf(trackId), totalNumberOfItems, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
							}
						}, itemCell.getUuid(), MainActivity.tidal_countryCode);
					}
					else
					{
						TIDALSession.getPostPlaylistEtag(new TIDALCallBack.TIDALResponseEtagCallback()
						{
							@Override
							public void onResponse(String eTag, int totalNumberOfItems) 
							{
								DLog.d(TAG, ">> eTag : " + eTag);
								DLog.d(TAG, ">> totalNumberOfItems : " + totalNumberOfItems);
								TIDALSession.getPostPlaylistAdd(new TIDALCallBack.TIDALResponseBooleanCallback()
								{
									@Override
									public void onResponse(boolean res)
									{
										if (res == true)
										{
											Message msg 		= new Message();
											msg.what 			= NOTICE;
											msg.arg1 			= 1;
											mMainHandler.sendMessage(msg);
										}
										AD.dismiss();
									}
								}, bPlaylist, itemCell.getUuid(), strUUID, eTag, String.valueOf(trackId), totalNumberOfItems, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
							}
						}, itemCell.getUuid(), MainActivity.tidal_countryCode);
					}
				}
					break;
				}
			}
		});
		// setContentView after show replaces the dialog's default content with the custom layout.
		AD.show();
		AD.setContentView(customView);
		// Touches outside do not close the picker; the Cancel row does.
		AD.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Replaces the picker with a name-entry dialog. The keyboard Done action and the positive
	 * button run the same steps: a non-empty name creates a playlist, and an empty name closes the
	 * dialog and shows a notice. type 0 creates the playlist and then adds strUUID's contents.
	 * type 1 loads the album's tracks and creates the playlist with them in one request. Any other
	 * type creates the playlist and adds the single trackId.
	 */
	private void setCreateNewPlaylist(AlertDialog alert, final int type, final TIDALItem cellItem, final int trackId, final boolean bPlaylist)
	{
		// The picker is closed first so that only one dialog is open.
		if (alert != null)
			alert.dismiss();
		AlertDialog.Builder 	ADB 				= new AlertDialog.Builder(getActivity());
		final AlertDialog 		AD 					= ADB.create();
		LayoutInflater 			inflater 			= (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View 					customView 			= inflater.inflate(R.layout.layout_dialog_playlist, null);
		final EditText 			input 				= (EditText)customView.findViewById(R.id.dialog_playlist_edittext);
		Button 					positiveButton 		= (Button)customView.findViewById(R.id.dialog_playlist_btn_positive);
		Button 					negativeButton 		= (Button)customView.findViewById(R.id.dialog_playlist_btn_negative);
		positiveButton.setText(R.string.new_);
		negativeButton.setText(R.string.cancel);
		input.setOnEditorActionListener(new EditText.OnEditorActionListener() 
		{
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
            {
            	// Only the Done action is handled; other editor actions fall through to the false
            	// return.
            	if (actionId == EditorInfo.IME_ACTION_DONE)
            	{
            		Editable E 							= input.getText();
        			final String UserInputString 		= E.toString();
        			// A name made only of spaces is not empty and is sent as typed.
        			if (!UserInputString.equals("") && UserInputString != null)
        			{
        				if (type == 0)
        				{
        					// The add needs the uuid of the new playlist, so it runs inside the
        					// create callback; a null uuid leaves the dialog open.
        					TIDALSession.getPostUserCreatePlaylist(new TIDALCallBack.TIDALResponseUUIDCallback()
        					{
        						@Override
        						public void onResponse(String uuid) 
        						{
        							if (uuid != null)
        							{
        								TIDALSession.getPostPlaylistAdd(new TIDALCallBack.TIDALResponseBooleanCallback()
        								{
        									@Override
        									public void onResponse(boolean res)
        									{
        										if (res == true)
        										{
        											Message msg 		= new Message();
        											msg.what 			= NOTICE;
        											msg.arg1 			= 1;
        											mMainHandler.sendMessage(msg);
        										}
        										AD.dismiss();
        									}
        								}, bPlaylist, strUUID, uuid, null, 0, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
        							}
        						}
        					}, MainActivity.tidal_userId, UserInputString, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
        				}
        				else if (type == 1)
        				{
        					// The album's tracks are fetched first because the create request
        					// takes the track list; a null list only closes the dialog.
        					TIDALSession.getPostAlbumTrack(new TIDALCallBack.TIDALResponseFavoriteCallback()
        					{
        						@Override
        						public void onResponse(final ArrayList<TIDALItem> res) 
        						{
        							if (res == null)
        							{
        								AD.dismiss();
        							}
        							else
        							{
        								TIDALSession.getPostUserCreatePlaylistAddAlbum(new TIDALCallBack.TIDALResponseBooleanCallback()
        								{
        									@Override
        									public void onResponse(boolean res)
        									{
        										if (res == true)
        										{
        											Message msg 		= new Message();
        											msg.what 			= NOTICE;
        											msg.arg1 			= 1;
        											mMainHandler.sendMessage(msg);
        										}
        										AD.dismiss();
        									}
        								}, MainActivity.tidal_userId, UserInputString, res, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
        							}
        						}
        					}, strUUID, MainActivity.tidal_countryCode);
        				}
        				else
        				{
        					// bPlaylist is passed as false here so the add sends the single
        					// trackId.
        					TIDALSession.getPostUserCreatePlaylist(new TIDALCallBack.TIDALResponseUUIDCallback()
        					{
        						@Override
        						public void onResponse(String uuid) 
        						{
        							if (uuid != null)
        							{
        								TIDALSession.getPostPlaylistAdd(new TIDALCallBack.TIDALResponseBooleanCallback()
        								{
        									@Override
        									public void onResponse(boolean res)
        									{
        										if (res == true)
        										{
        											Message msg 		= new Message();
        											msg.what 			= NOTICE;
        											msg.arg1 			= 1;
        											mMainHandler.sendMessage(msg);
        										}
        										AD.dismiss();
        									}
        								}, false, strUUID, uuid, String.valueOf(trackId), 0, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
        							}
        						}
        					}, MainActivity.tidal_userId, UserInputString, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
        				}
        			}
        			else
        			{
        				AD.dismiss();
        				setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
        			}
            	}
                // Returning false leaves the action unconsumed, so the default IME handling still
                // runs.
                return false;
            }
        });
		// Runs the same steps as the Done action above.
		positiveButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Editable E 									= input.getText();
				final String UserInputString 				= E.toString();
				if (!UserInputString.equals("") && UserInputString != null)
				{
					if (type == 0)
					{
						TIDALSession.getPostUserCreatePlaylist(new TIDALCallBack.TIDALResponseUUIDCallback()
						{
							@Override
							public void onResponse(String uuid) 
							{
								if (uuid != null)
								{
									TIDALSession.getPostPlaylistAdd(new TIDALCallBack.TIDALResponseBooleanCallback()
									{
										@Override
										public void onResponse(boolean res)
										{
											if (res == true)
											{
												Message msg 		= new Message();
												msg.what 			= NOTICE;
												msg.arg1 			= 1;
												mMainHandler.sendMessage(msg);
											}
											AD.dismiss();
										}
									}, bPlaylist, strUUID, uuid, null, 0, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
								}
							}
						}, MainActivity.tidal_userId, UserInputString, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
					}
					else if (type == 1)
					{
						TIDALSession.getPostAlbumTrack(new TIDALCallBack.TIDALResponseFavoriteCallback()
						{
							@Override
							public void onResponse(final ArrayList<TIDALItem> res) 
							{
								if (res == null)
								{
									AD.dismiss();
								}
								else
								{
									TIDALSession.getPostUserCreatePlaylistAddAlbum(new TIDALCallBack.TIDALResponseBooleanCallback()
									{
										@Override
										public void onResponse(boolean res)
										{
											if (res == true)
											{
												Message msg 		= new Message();
												msg.what 			= NOTICE;
												msg.arg1 			= 1;
												mMainHandler.sendMessage(msg);
											}
											AD.dismiss();
										}
									}, MainActivity.tidal_userId, UserInputString, res, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
								}
							}
						}, strUUID, MainActivity.tidal_countryCode);
					}
					else
					{
						TIDALSession.getPostUserCreatePlaylist(new TIDALCallBack.TIDALResponseUUIDCallback()
						{
							@Override
							public void onResponse(String uuid) 
							{
								if (uuid != null)
								{
									TIDALSession.getPostPlaylistAdd(new TIDALCallBack.TIDALResponseBooleanCallback()
									{
										@Override
										public void onResponse(boolean res)
										{
											if (res == true)
											{
												Message msg 		= new Message();
												msg.what 			= NOTICE;
												msg.arg1 			= 1;
												mMainHandler.sendMessage(msg);
											}
											AD.dismiss();
										}
									}, false, strUUID, uuid, String.valueOf(trackId), 0, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
								}
							}
						}, MainActivity.tidal_userId, UserInputString, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
					}
				}
				else
				{
					AD.dismiss();
					setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
				}
			}
		});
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
		// AlertDialog windows can carry these flags, which keep the soft keyboard from opening for
		// an EditText placed by setContentView. Clearing them and asking for always-visible input
		// shows the keyboard for the name field.
		AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	/**
	 * Shows a one-button notice, using the given string resource ids for the title and the
	 * message. The work is posted through runOnUiThread so the method can be called from any
	 * thread. getActivity() must not be null when it is called, since it is dereferenced before
	 * posting.
	 */
	public void setTitleMessageDialog(final int title, final int message)
	{
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				AlertDialog.Builder 	ADB 						= new AlertDialog.Builder(getActivity());
				final AlertDialog 		AD 						= ADB.create();
				LayoutInflater 			inflater 				= (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View 					customView 				= inflater.inflate(R.layout.layout_dialog_common_deezerlist, null);
				TextView 				titleTextView 			= (TextView)customView.findViewById(R.id.dialog_list_title);
				TextView 				messageTextView 		= (TextView)customView.findViewById(R.id.dialog_list_message);
				messageTextView.setVisibility(View.VISIBLE);
				messageTextView.setGravity(Gravity.CENTER);
				Button 					cancelBtn 				= (Button)customView.findViewById(R.id.dialog_list_btn_cancel);
				cancelBtn.setText(R.string.ok);
				titleTextView.setText(title);
				messageTextView.setText(message);
				cancelBtn.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						AD.dismiss();
					}
				});
				AD.show();
				AD.setContentView(customView);
			}
		});
	}
	
	/**
	 * Header info menu for the shown entry. Its rows depend on nTidalType: 0 offers Description
	 * and Add to Playlist, 1 offers Album Info, Add to Playlist and Go to Artist, 3 offers Artist
	 * Radio, and other values give an empty list. The click handler branches on nTidalType and on
	 * the row's menu id. Each choice closes the dialog right away, while any request it started
	 * continues. Nothing is shown when the fragment is detached.
	 */
	public void getMenuInfo(final TIDALItem item)
	{
		if (getActivity() != null)
		{
			AlertDialog.Builder 				ADB 			= new AlertDialog.Builder(getActivity());
			final AlertDialog 					AD 				= ADB.create();
			LayoutInflater 						inflater 		= (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View 								customView 		= inflater.inflate(R.layout.alert_tidal_right_list, null);
			ListView 							lvRight 		= (ListView)customView.findViewById(R.id.lv_tidal_right);
			final ArrayList<RightSideViewController> arrItem 	= new ArrayList<RightSideViewController>();
			if (nTidalType == 0)
			{
				RightSideViewController item3 					= new RightSideViewController(45063, R.drawable.selected_tidal_list_trackinfo, "Description");
				arrItem.add(item3);
				RightSideViewController item1 					= new RightSideViewController(45056, R.drawable.selected_tidal_list_add_to_playlist, "Add to Playlist");
				arrItem.add(item1);
			}
			else if (nTidalType == 1)
			{
				RightSideViewController item3 					= new RightSideViewController(45061, R.drawable.selected_tidal_list_trackinfo, "Album Info");
				arrItem.add(item3);
				RightSideViewController item1 					= new RightSideViewController(45056, R.drawable.selected_tidal_list_add_to_playlist, "Add to Playlist");
				arrItem.add(item1);
				RightSideViewController item4 					= new RightSideViewController(45059, R.drawable.selected_tidal_list_go_to_artist, "Go to Artist");
				arrItem.add(item4);
			}
			else if (nTidalType == 3)
			{
				RightSideViewController item2 					= new RightSideViewController(45062, R.drawable.selected_tidal_list_radio, "Artist Radio");
				arrItem.add(item2);
			}
			RightSideViewControllerAdatper trackAdapter 		= new RightSideViewControllerAdatper(getActivity(), arrItem);
			lvRight.setAdapter(trackAdapter);
			lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
				{
					RightSideViewController cell 				= arrItem.get(position);
					if (nTidalType == 0)
					{
						switch(cell.getMenuID())
						{
						case 45056:
							// Loads up to 999 of the user's playlists from offset 0 and turns them
							// into picker rows: a New row, one row with section 1 per playlist,
							// then a Cancel row. The list goes to the handler with arg2 0, so the
							// dialog is built on the main thread.
							TIDALSession.getPostMenuMyPlaylists(new TIDALCallBack.TIDALResponseCallback() 
							{
								@Override
								public void onResponse(String res) 
								{
									if (getActivity() != null && res != null)
									{
										ArrayList<TIDALItem> arrPlaylistAdd 	= new ArrayList<TIDALItem>();
										TIDALItem item0 					= new TIDALItem();
										item0.setSection(TIDALSession.TIDAL_PLAYLISTS_LIST_NEW);
										item0.setTitle(getString(R.string.queue_new_playlist));
										arrPlaylistAdd.add(item0);
										try 
										{
											// A missing "items", "uuid", "title" or "image" key
											// throws here, and then no picker is shown.
											final JSONObject jsonTrack 		= new JSONObject(res);
											final JSONArray jsonArray 		= jsonTrack.getJSONArray("items");
											for (int i = 0; i < jsonArray.length(); i++) 
											{
												final JSONObject jsonChiled 		= jsonArray.getJSONObject(i) ;
												TIDALItem itemPlayist 			= new TIDALItem();
												itemPlayist.setSection(1);
												itemPlayist.setUuid(jsonChiled.getString("uuid"));
												itemPlayist.setTitle(jsonChiled.getString("title"));
												itemPlayist.setImage(jsonChiled.getString("image"));
												arrPlaylistAdd.add(itemPlayist);
											}
											TIDALItem cancel 				= new TIDALItem();
											cancel.setSection(TIDALSession.TIDAL_PLAYLISTS_LIST_CANCEL);
											cancel.setTitle(getString(R.string.cancel));
											arrPlaylistAdd.add(cancel);
											Message msg 				= new Message();
											msg.what 					= TIDALSession.TIDAL_PLAYLISTS_LIST_ADD;
											msg.arg2 					= nTidalType;
											msg.obj 					= arrPlaylistAdd;
											mMainHandler.sendMessage(msg);
										} 
										catch (JSONException e) 
										{
											e.printStackTrace();
										}
									}
								}
							}, MainActivity.tidal_userId, "playlists", 999, 0, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
							break;
						// Opens the description page with nTidalType 0 for the uuid of the tapped
						// header item.
						case 45063:
							bViewShow 							= true;
							TIDAL_Description description 		= new TIDAL_Description();
							Bundle argsinfo 					= new Bundle();
							argsinfo.putString("strNaviTitle", item.getTitle());
							argsinfo.putString("strUUID", item.getUuid());
							argsinfo.putInt("nTidalType", 0);
							description.setArguments(argsinfo);
							((BaseContainerFragment) getParentFragment()).replaceFragment(description, true);
							break;
						}
					}
					else if (nTidalType == 1)
					{
						switch(cell.getMenuID())
						{
						case 45056:
							TIDALSession.getPostMenuMyPlaylists(new TIDALCallBack.TIDALResponseCallback() 
							{
								@Override
								public void onResponse(String res) 
								{
									if (getActivity() != null && res != null)
									{
										ArrayList<TIDALItem> arrPlaylistAdd 	= new ArrayList<TIDALItem>();
										TIDALItem item0 					= new TIDALItem();
										item0.setSection(TIDALSession.TIDAL_PLAYLISTS_LIST_NEW);
										item0.setTitle(getString(R.string.queue_new_playlist));
										arrPlaylistAdd.add(item0);
										try 
										{
											final JSONObject jsonTrack 		= new JSONObject(res);
											final JSONArray jsonArray 		= jsonTrack.getJSONArray("items");
											for (int i = 0; i < jsonArray.length(); i++) 
											{
												final JSONObject jsonChiled 		= jsonArray.getJSONObject(i) ;
												TIDALItem itemPlayist 			= new TIDALItem();
												itemPlayist.setSection(1);
												itemPlayist.setUuid(jsonChiled.getString("uuid"));
												itemPlayist.setTitle(jsonChiled.getString("title"));
												itemPlayist.setImage(jsonChiled.getString("image"));
												arrPlaylistAdd.add(itemPlayist);
											}
											TIDALItem cancel 				= new TIDALItem();
											cancel.setSection(TIDALSession.TIDAL_PLAYLISTS_LIST_CANCEL);
											cancel.setTitle(getString(R.string.cancel));
											arrPlaylistAdd.add(cancel);
											Message msg 					= new Message();
											msg.what 						= TIDALSession.TIDAL_PLAYLISTS_LIST_ADD;
											msg.arg2 						= 1;
											msg.obj 						= arrPlaylistAdd;
											mMainHandler.sendMessage(msg);
										} 
										catch (JSONException e) 
										{
											e.printStackTrace();
										}
									}
								}
							}, MainActivity.tidal_userId, "playlists", 999, 0, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
							break;
						// Album info uses this view's own title and id rather than the tapped
						// item.
						case 45061:
							bViewShow 							= true;
							TIDAL_Description description1 		= new TIDAL_Description();
							Bundle argsinfo1 					= new Bundle();
							argsinfo1.putString("strNaviTitle", strNaviTitle);
							argsinfo1.putString("strUUID", strUUID);
							argsinfo1.putInt("nTidalType", 1);
							description1.setArguments(argsinfo1);
							((BaseContainerFragment) getParentFragment()).replaceFragment(description1, true);
							break;
						// Two chained requests run here. The album description supplies the artist
						// id and name, then the artist image lookup supplies the cover, and only
						// after that is 45059 posted to open the artist page.
						case 45059:
							TIDALSession.getPostDescription(new TIDALCallBack.TIDALResponseCallback() 
							{
								@Override
								public void onResponse(String res) 
								{
									if (getActivity() != null && res != null)
									{
										try 
										{
											JSONObject jsonTrack 				= new JSONObject(res);
											final TIDALItem cellItem 			= new TIDALItem(item);
											// getJSONObject("artist") throws if the album has no
											// artist object, and in that case no page opens.
											if (jsonTrack.getJSONObject("artist").isNull("id") == false) 
											{
												cellItem.setArtist_id(jsonTrack.getJSONObject("artist").getString("id"));
											}
											if (jsonTrack.getJSONObject("artist").isNull("name") == false) 
											{
												cellItem.setArtist_name(jsonTrack.getJSONObject("artist").getString("name"));
											}
											TIDALSession.getPostImageURL(new TIDALCallBack.TIDALResponseAlbumCoverback()
											{
												@Override
												public void onResponse(String cover) 
												{
													cellItem.setCover(cover);
													Message msg 					= new Message();
													msg.what 						= 45059;
													msg.obj 						= cellItem;
													mMainHandler.sendMessage(msg);
												}
											}, 3, cellItem.getArtist_id());
										} 
										catch (JSONException e) 
										{
											e.printStackTrace();
										}
									}
								}
							}, 1, strUUID, MainActivity.tidal_countryCode);
							break;
						}
					}
					
					AD.dismiss();
				}
			});
			AD.show();
			AD.setContentView(customView);
		}
	}
	
	/**
	 * Row info menu for one track, shown after its favorite state is known. It lists six entries:
	 * Favorite with an on or off icon from bFavorite, Add to Playlist, Track Radio, Track Info, Go
	 * to Artist and Go to Album. Each choice closes the dialog at once; choices that send requests
	 * finish in their callbacks.
	 */
	public void getTrackInfo(final TIDALItem item, final boolean bFavorite)
	{
		if (getActivity() != null)
		{
			AlertDialog.Builder 				ADB 			= new AlertDialog.Builder(getActivity());
			final AlertDialog 						AD 			= ADB.create();
			LayoutInflater 						inflater 		= (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View 								customView 		= inflater.inflate(R.layout.alert_tidal_right_list, null);
			ListView 							lvRight 		= (ListView)customView.findViewById(R.id.lv_tidal_right);
			final ArrayList<RightSideViewController> arrItem 	= new ArrayList<RightSideViewController>();
			
			// This placeholder is replaced in both branches below.
			RightSideViewController item0 						= new RightSideViewController();
			if (bFavorite == true)
			{
				item0 											= new RightSideViewController(720905, R.drawable.list_ic_tidal_favorite_on, "Favorite");
			}
			else
			{
				item0 											= new RightSideViewController(720905, R.drawable.list_ic_tidal_favorite_off, "Favorite");
			}
			arrItem.add(item0);
			RightSideViewController item1 						= new RightSideViewController(45056, R.drawable.selected_tidal_list_add_to_playlist, "Add to Playlist");
			arrItem.add(item1);
			RightSideViewController item2 						= new RightSideViewController(45057, R.drawable.selected_tidal_list_radio, "Track Radio");
			arrItem.add(item2);
			RightSideViewController item3 						= new RightSideViewController(45058, R.drawable.selected_tidal_list_trackinfo, "Track Info");
			arrItem.add(item3);
			RightSideViewController item4 						= new RightSideViewController(45059, R.drawable.selected_tidal_list_go_to_artist, "Go to Artist");
			arrItem.add(item4);
			RightSideViewController item5 						= new RightSideViewController(45060, R.drawable.selected_tidal_list_go_to_album, "Go to Album");
			arrItem.add(item5);
			 
			RightSideViewControllerAdatper trackAdapter 		= new RightSideViewControllerAdatper(getActivity(), arrItem);
			lvRight.setAdapter(trackAdapter);
			lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
				{
					RightSideViewController cell 				= arrItem.get(position);
					switch(cell.getMenuID())
					{
					case 45056:
						TIDALSession.getPostMenuMyPlaylists(new TIDALCallBack.TIDALResponseCallback() 
						{
							@Override
							public void onResponse(String res) 
							{
								if (getActivity() != null && res != null)
								{
									ArrayList<TIDALItem> arrPlaylistAdd 	= new ArrayList<TIDALItem>();
									TIDALItem item0 					= new TIDALItem();
									item0.setSection(TIDALSession.TIDAL_PLAYLISTS_LIST_NEW);
									item0.setTitle(getString(R.string.queue_new_playlist));
									arrPlaylistAdd.add(item0);
									try 
									{
										final JSONObject jsonTrack 			= new JSONObject(res);
										final JSONArray jsonArray 			= jsonTrack.getJSONArray("items");
										for (int i = 0; i < jsonArray.length(); i++) 
										{
											final JSONObject jsonChiled 		= jsonArray.getJSONObject(i) ;
											TIDALItem itemPlayist 				= new TIDALItem();
											itemPlayist.setSection(1);
											itemPlayist.setUuid(jsonChiled.getString("uuid"));
											itemPlayist.setTitle(jsonChiled.getString("title"));
											itemPlayist.setImage(jsonChiled.getString("image"));
											arrPlaylistAdd.add(itemPlayist);
										}
										TIDALItem cancel 					= new TIDALItem();
										cancel.setSection(TIDALSession.TIDAL_PLAYLISTS_LIST_CANCEL);
										cancel.setTitle(getString(R.string.cancel));
										arrPlaylistAdd.add(cancel);
										Message msg 						= new Message();
										msg.what 							= TIDALSession.TIDAL_PLAYLISTS_LIST_ADD;
										// The track id must parse as an int, since only
										// JSONException is caught here. arg2 2 makes the picker
										// add this one track.
										msg.arg1 							= Integer.parseInt(item.getId());
										msg.arg2 							= 2;
										msg.obj 							= arrPlaylistAdd;
										mMainHandler.sendMessage(msg);
									} 
									catch (JSONException e) 
									{
										e.printStackTrace();
									}
								}
							}
						}, MainActivity.tidal_userId, "playlists", 999, 0, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
						break;
					case 45057:
						// Track radio: up to 100 tracks related to this one become queue entries
						// with item class 8; playIndex is reset to 0 and the first entry starts.
						// An empty result plays nothing. A JSONException, such as a track without
						// an album or artist object, drops the whole list.
						TIDALSession.getPostTracksRadio(new TIDALCallBack.TIDALResponseCallback() 
						{
							@Override
							public void onResponse(String res) 
							{
								if (getActivity() != null && res != null)
								{
									try 
									{
										final JSONObject jsonTrack 			= new JSONObject(res);
										final JSONArray jsonArray 			= jsonTrack.getJSONArray("items");
										ArrayList<ContentItem> arrContents 	= new ArrayList<ContentItem>();
										for (int i = 0; i < jsonArray.length(); i++) 
										{
											final JSONObject jsonChiled 		= jsonArray.getJSONObject(i) ;
											ContentItem itemTrack 				= new ContentItem();
											itemTrack.setLocalMode(6);
											itemTrack.setItemClass(8);
											if (jsonChiled.getJSONObject("album").isNull("title") == false)
											{
												itemTrack.setAlbum(jsonChiled.getJSONObject("album").getString("title"));
											}
											if (jsonChiled.getJSONObject("artist").isNull("name") == false)
											{
												itemTrack.setArtist(jsonChiled.getJSONObject("artist").getString("name"));
											}
											itemTrack.setTitle(jsonChiled.getString("title"));
											if (jsonChiled.getJSONObject("album").isNull("cover") == false)
											{
												String _imageUrl = jsonChiled.getJSONObject("album").getString("cover");
												if(_imageUrl != null && _imageUrl.length() != 0)
												{
													final String strReplace = "-";
												    String CRLF = _imageUrl.replace(strReplace, "/");
												    String imageUrl = "http://resources.wimpmusic.com/images/" + CRLF + "/320x320.jpg";
												    itemTrack.setAlbumArt(imageUrl);
													itemTrack.setAlbumArtUri(imageUrl);
												}
											}
											if (jsonChiled.isNull("duration") == false)
											{
												itemTrack.setDuration(TIDALSession.getDuration(jsonChiled.getString("duration")));
											}
											itemTrack.setId(jsonChiled.getString("id"));
											arrContents.add(itemTrack);
										}
										if (arrContents.size() != 0)
										{
											MainActivity.mQueueManager.playIndex 		= 0;
											MainActivity.mQueueManager.setQueueDataAdd(arrContents);
											MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
											Message msg0 						= new Message();
											msg0.what 							= MainActivity.STARTPLAY;
											msg0.obj 							= arrContents.get(0);
											MainActivity.mMainHandler.sendMessage(msg0);
										}
									} 
									catch (JSONException e) 
									{
										e.printStackTrace();
									}
								}
							}
						}, item.getId(), 100, MainActivity.tidal_countryCode);
						break;
					// Track info page: the description fragment gets the track's title and id with
					// nTidalType 2.
					case 45058:
						bViewShow 							= true;
						TIDAL_Description description 		= new TIDAL_Description();
						Bundle argsinfo 					= new Bundle();
						argsinfo.putString("strNaviTitle", item.getTitle());
						argsinfo.putString("strUUID", item.getId());
						argsinfo.putInt("nTidalType", 2);
						description.setArguments(argsinfo);
						((BaseContainerFragment) getParentFragment()).replaceFragment(description, true);
						break;
					// Artist lookup by artist id. The picture id, with its hyphens turned into
					// slashes, becomes a 640x428 image URL, and a null or empty picture gives a
					// null cover. The result reaches the 45059 case, which opens the artist page.
					case 45059:
						TIDALSession.getPostDescription(new TIDALCallBack.TIDALResponseCallback() 
						{
							@Override
							public void onResponse(String res) 
							{
								if (getActivity() != null && res != null)
								{
									try 
									{
										JSONObject jsonTrack 				= new JSONObject(res);
										TIDALItem cellItem 					= new TIDALItem();
										cellItem.setArtist_name(item.getArtist_name());
										cellItem.setArtist_id(item.getArtist_id());
										if (jsonTrack.isNull("picture") == false) 
										{
											String _imageUrl = jsonTrack.getString("picture");
											if(_imageUrl != null && _imageUrl.length() != 0)
											{
												final String strReplace = "-";
											    String CRLF = _imageUrl.replace(strReplace, "/");
											    String imageUrl = "http://resources.wimpmusic.com/images/" + CRLF + "/640x428.jpg";
											    cellItem.setCover(imageUrl);
											}
											else
											{
												cellItem.setCover(null);
											}
										}
										else
										{
											cellItem.setCover(null);
										}
										Message msg 						= new Message();
										msg.what 							= 45059;
										msg.obj 							= cellItem;
										mMainHandler.sendMessage(msg);
									} 
									catch (JSONException e) 
									{
										e.printStackTrace();
									}
								}
							}
						}, 3, item.getArtist_id(), MainActivity.tidal_countryCode);
						break;
					// Opens a new instance of this fragment for the track's album with nTidalType
					// 1. It uses a 640x640 cover built the same way as the other cover URLs.
					// Without a cover, strAlbumArt is left out and the header shows its
					// placeholder.
					case 45060:
						bViewShow 				= true;
						TIDAL_MyFavorites_FinalView newFinal 	= new TIDAL_MyFavorites_FinalView();
						Bundle args 			= new Bundle();
						args.putString("strNaviTitle", item.getAlbum_title());
						args.putString("strUUID", item.getAlbum_id());
						args.putInt("nTidalType", 1);
						String _imageUrl = item.getAlbum_cover();
						if(_imageUrl != null && _imageUrl.length() != 0)
						{
							final String strReplace = "-";
						    String CRLF = _imageUrl.replace(strReplace, "/");
						    String imageUrl = "http://resources.wimpmusic.com/images/" + CRLF + "/640x640.jpg";
						    args.putString("strAlbumArt", imageUrl);
						}
						newFinal.setArguments(args);
						((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);
						break;
					// Toggles the track as a favorite with type 2. A successful delete shows the
					// removed toast and asks TIDAL_Menu_MyFavorites to refresh; a successful add
					// shows the added toast only. The header state is not changed, since it tracks
					// the shown entry and not this track.
					case 720905:
						if (bFavorite == true)
						{
							TIDALSession.getPostFavoriteDelete(new TIDALCallBack.TIDALResponseBooleanCallback()
							{
								@Override
								public void onResponse(boolean res) 
								{
									if (res == true)
									{
										Message msg 			= new Message();
										msg.what 				= NOTICE;
										msg.arg1 				= 0;
										mMainHandler.sendMessage(msg);
										Message msgFavorite 				= new Message();
										msgFavorite.what 					= TIDAL_Menu_MyFavorites.REFRESH;
										msgFavorite.arg1 					= nTidalType;
										TIDAL_Menu_MyFavorites.mMainHandler.sendMessage(msgFavorite);
									}
								}
							}, 2, MainActivity.tidal_userId, item.getId(), MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
						}
						else
						{
							TIDALSession.getPostFavoriteAdd(new TIDALCallBack.TIDALResponseBooleanCallback()
							{
								@Override
								public void onResponse(boolean res) 
								{
									if (res == true)
									{
										Message msg 			= new Message();
										msg.what 				= NOTICE;
										msg.arg1 				= 1;
										mMainHandler.sendMessage(msg);
									}
								}
							}, 2, MainActivity.tidal_userId, item.getId(), MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
						}
						break;
					}
					AD.dismiss();
				}
			});
			AD.show();
			AD.setContentView(customView);
		}
	}
	
	/**
	 * Fetches each page after the first and appends it to arrTidalList. It runs only while
	 * totalNumberOfItems exceeds nIndex; the start offset is kept in _index for numbering, and
	 * nIndex moves ahead by limit before the request. Trace with 230 items and a first page of
	 * 100: calls start at offsets 100, 150 and 200, then the check finds 230 not above 250 and
	 * stops. When it stops, or for type 3, it returns without clearing bUpdateBG, so the scroll
	 * listener posts no further pages.
	 */
	public void loadRefreshTableData(int limit, int offset)
	{
		if (totalNumberOfItems > nIndex)
    	{
    		_index = nIndex;
    		nIndex += limit;
	    	if (nTidalType != 3)
	    	{
		    	if (nTidalType == 1)
		    	{
		    		TIDALSession.getPostBrowsing(new TIDALCallBack.TIDALResponseCallback() 
					{
						@Override
						public void onResponse(String res)
						{
							// A null response clears the flag so that a later scroll can ask
							// again.
							if (res == null)
								bUpdateBG = false;
							if (getActivity() != null && res != null)
							{
								try 
								{
									final JSONObject jsonTrack 				= new JSONObject(res);
									// The total is refreshed on every page, so the stop condition
									// follows the latest count.
									if (jsonTrack.isNull("totalNumberOfItems") == false) 
									{
										totalNumberOfItems = Integer.parseInt(jsonTrack.getString("totalNumberOfItems"));
									}
									final JSONArray jsonArray 				= jsonTrack.getJSONArray("items");
									for (int i = 0; i < jsonArray.length(); i++) 
									{
										final JSONObject jsonDetail 			= jsonArray.getJSONObject(i);
										final TIDALItem itemArtist 				= new TIDALItem();
										// _index is read when the response arrives. Because
										// bUpdateBG allows only one page at a time, it still holds
										// this request's start, so entries are numbered from that
										// start plus 1; for example, offset 100 gives positions
										// 101 to 150.
										itemArtist.setPosition(_index  + i + 1);
										itemArtist.setSection(2);
										itemArtist.setItemClass(8);
										if (jsonDetail.isNull("id") == false) 
										{
											itemArtist.setId(jsonDetail.getString("id"));
										}
										if (jsonDetail.isNull("title") == false) 
										{
											itemArtist.setTitle(jsonDetail.getString("title"));
										}
										if (jsonDetail.isNull("duration") == false) 
										{
											itemArtist.setDuration(jsonDetail.getString("duration"));
										}
										if (jsonDetail.isNull("streamReady") == false) 
										{
											itemArtist.setStreamReady(jsonDetail.getString("streamReady"));
										}
										if (jsonDetail.isNull("streamStartDate") == false) 
										{
											itemArtist.setStreamStartDate(jsonDetail.getString("streamStartDate"));
										}
										if (jsonDetail.isNull("allowStreaming") == false) 
										{
											itemArtist.setAllowStreaming(jsonDetail.getString("allowStreaming"));
										}
										if (jsonDetail.isNull("premiumStreamingOnly") == false) 
										{
											itemArtist.setPremiumStreamingOnly(jsonDetail.getString("premiumStreamingOnly"));
										}
										if (jsonDetail.isNull("version") == false) 
										{
											itemArtist.setVersion(jsonDetail.getString("version"));
										}
										if (jsonDetail.isNull("url") == false) 
										{
											itemArtist.setUrl(jsonDetail.getString("url"));
										}
										if (jsonDetail.isNull("explicit") == false) 
										{
											itemArtist.setExplicit(jsonDetail.getString("explicit"));
										}
										if (jsonDetail.isNull("popularity") == false) 
										{
											itemArtist.setPopularity(jsonDetail.getString("popularity"));
										}
										// getJSONObject("artist") throws if the object is absent.
										// The catch then ends the page, and entries added before
										// it stay in the list without a redraw message.
										if (jsonDetail.getJSONObject("artist").isNull("id") == false) 
										{
											itemArtist.setArtist_id(jsonDetail.getJSONObject("artist").getString("id"));
										}
										if (jsonDetail.getJSONObject("artist").isNull("name") == false) 
										{
											itemArtist.setArtist_name(jsonDetail.getJSONObject("artist").getString("name"));
										}
										if (jsonDetail.getJSONObject("artist").isNull("type") == false) 
										{
											itemArtist.setArtist_type(jsonDetail.getJSONObject("artist").getString("type"));
										}
										if (jsonDetail.isNull("album") == false) 
										{
											if (jsonDetail.getJSONObject("album").isNull("id") == false) 
											{
												itemArtist.setAlbum_id(jsonDetail.getJSONObject("album").getString("id"));
											}
											if (jsonDetail.getJSONObject("album").isNull("title") == false) 
											{
												itemArtist.setAlbum_title(jsonDetail.getJSONObject("album").getString("title"));
											}
											if (jsonDetail.getJSONObject("album").isNull("cover") == false) 
											{
												itemArtist.setAlbum_cover(jsonDetail.getJSONObject("album").getString("cover"));
											}
										}
										if (jsonDetail.isNull("type") == false) 
										{
											if (jsonDetail.getString("type").equals("video") == false)
											{
												itemArtist.setItemClass(9);
											}
											else
											{
												itemArtist.setItemClass(8);
											}
										}
										else
										{
											itemArtist.setItemClass(8);
										}
										// isNull is true for a missing key or a JSON null, so only
										// entries without a "quality" value are kept; skipped
										// entries still use up a position number.
										if (jsonDetail.isNull("quality"))
										{
											arrTidalList.add(itemArtist);
										}
									}
									// Paging starts from the scroll listener, so onCreateView has
									// already run and mMainHandler is set.
									mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
									// The overlay is hidden and the flag cleared on success and on
									// a parse error alike, so the next page can be requested.
									bProgressDisable 		= true;
									getProgress();
									bUpdateBG 				= false;
								} 
								catch (JSONException e) 
								{
									e.printStackTrace();
									bProgressDisable 		= true;
									getProgress();
									bUpdateBG 				= false;
								}
							}
						}
					}, nTidalType, strUUID, "tracks", limit, offset, MainActivity.tidal_countryCode);
		    	}
		    	else
		    	{
					TIDALSession.getPostBrowsing(new TIDALCallBack.TIDALResponseCallback() 
					{
						@Override
						public void onResponse(String res)
						{
							if (res == null)
								bUpdateBG = false;
							if (getActivity() != null && res != null)
							{
								try 
								{
									final JSONObject jsonTrack 				= new JSONObject(res);
									if (jsonTrack.isNull("totalNumberOfItems") == false) 
									{
										totalNumberOfItems = Integer.parseInt(jsonTrack.getString("totalNumberOfItems"));
									}
									final JSONArray jsonArray 				= jsonTrack.getJSONArray("items");
									for (int i = 0; i < jsonArray.length(); i++) 
									{
										// For these kinds each element wraps the entry in an
										// "item" object, and this path has no quality filter.
										final JSONObject jsonDetail 			= jsonArray.getJSONObject(i).getJSONObject("item");
										final TIDALItem itemArtist 				= new TIDALItem();
										itemArtist.setPosition(_index  + i + 1);
										itemArtist.setSection(2);
										if (jsonDetail.isNull("id") == false) 
										{
											itemArtist.setId(jsonDetail.getString("id"));
										}
										if (jsonDetail.isNull("title") == false) 
										{
											itemArtist.setTitle(jsonDetail.getString("title"));
										}
										if (jsonDetail.isNull("duration") == false) 
										{
											itemArtist.setDuration(jsonDetail.getString("duration"));
										}
										if (jsonDetail.isNull("streamReady") == false) 
										{
											itemArtist.setStreamReady(jsonDetail.getString("streamReady"));
										}
										if (jsonDetail.isNull("streamStartDate") == false) 
										{
											itemArtist.setStreamStartDate(jsonDetail.getString("streamStartDate"));
										}
										if (jsonDetail.isNull("allowStreaming") == false) 
										{
											itemArtist.setAllowStreaming(jsonDetail.getString("allowStreaming"));
										}
										if (jsonDetail.isNull("premiumStreamingOnly") == false) 
										{
											itemArtist.setPremiumStreamingOnly(jsonDetail.getString("premiumStreamingOnly"));
										}
										if (jsonDetail.isNull("version") == false) 
										{
											itemArtist.setVersion(jsonDetail.getString("version"));
										}
										if (jsonDetail.isNull("url") == false) 
										{
											itemArtist.setUrl(jsonDetail.getString("url"));
										}
										if (jsonDetail.isNull("explicit") == false) 
										{
											itemArtist.setExplicit(jsonDetail.getString("explicit"));
										}
										if (jsonDetail.isNull("popularity") == false) 
										{
											itemArtist.setPopularity(jsonDetail.getString("popularity"));
										}
										if (jsonDetail.getJSONObject("artist").isNull("id") == false) 
										{
											itemArtist.setArtist_id(jsonDetail.getJSONObject("artist").getString("id"));
										}
										if (jsonDetail.getJSONObject("artist").isNull("name") == false) 
										{
											itemArtist.setArtist_name(jsonDetail.getJSONObject("artist").getString("name"));
										}
										if (jsonDetail.getJSONObject("artist").isNull("type") == false) 
										{
											itemArtist.setArtist_type(jsonDetail.getJSONObject("artist").getString("type"));
										}
										if (jsonDetail.isNull("album") == false) 
										{
											if (jsonDetail.getJSONObject("album").isNull("id") == false) 
											{
												itemArtist.setAlbum_id(jsonDetail.getJSONObject("album").getString("id"));
											}
											if (jsonDetail.getJSONObject("album").isNull("title") == false) 
											{
												itemArtist.setAlbum_title(jsonDetail.getJSONObject("album").getString("title"));
											}
											if (jsonDetail.getJSONObject("album").isNull("cover") == false) 
											{
												itemArtist.setAlbum_cover(jsonDetail.getJSONObject("album").getString("cover"));
											}
										}
										if (jsonDetail.isNull("type") == false) 
										{
											if (jsonDetail.getString("type").equals("video") == false)
											{
												itemArtist.setItemClass(9);
											}
											else
											{
												itemArtist.setItemClass(8);
											}
										}
										else
										{
											itemArtist.setItemClass(8);
										}
										arrTidalList.add(itemArtist);
									}
									mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
									bProgressDisable 		= true;
									getProgress();
									bUpdateBG 				= false;
								} 
								catch (JSONException e) 
								{
									e.printStackTrace();
									bProgressDisable 		= true;
									getProgress();
									bUpdateBG 				= false;
								}
							}
						}
					}, nTidalType, strUUID, "items", limit, offset, MainActivity.tidal_countryCode);
		    	}
	    	}
    	}
	}
	
	/**
	 * Detects that the last row is on screen and asks the handler for another page. Trace: with
	 * 101 adapter items (the header plus 100), first visible position 93 and 8 attached children,
	 * 8 + 93 equals 101 and the message is posted.
	 */
	private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() 
	{
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            super.onScrolled(recyclerView, dx, dy);

            // RecyclerView also calls onScrolled with zero deltas when the visible range changes
            // after a layout, so a list that fits on screen triggers this check without any
            // scrolling.
            int childCount = recyclerView.getChildCount();
            int totalItemCount = gridLayoutManager.getItemCount();
            int firstView = gridLayoutManager.findFirstVisibleItemPosition();
            // The test is an equality, so it posts only when the visible rows reach exactly the
            // last item. bUpdateBG stops it while a page is loading and after the last page.
            if (bUpdateBG == false && childCount + firstView == totalItemCount)
            {
	            mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED_MORE);
            }
        }
    };
    
    /**
     * Does the same lookup as getFavoriteCheck, but for one row item against the favorites at
     * path. It posts 47873 with the item, and with arg1 1 when the item's id is found, else 0.
     * Only type 2 posts a result; other types run the request and drop the answer. item.getId()
     * must not be null when the result has entries.
     */
    public void getPostFavoriteCheck(final TIDALItem item, final int type, String usersid, String path, String seesionId, String country)
	{
		TIDALSession.getPostTidalFavoriteCheck(new TIDALCallBack.TIDALResponseFavoriteCallback()
		{
			@Override
			public void onResponse(ArrayList<TIDALItem> res) 
			{
				if (getActivity() != null)
				{
					boolean bFavorite 					= false;
					if (res != null)
					{
						for (int i = 0 ; i < res.size() ; i++)
						{
							if (item.getId().equals(res.get(i).getId()) == true)
							{
								bFavorite 				= true;
								break;
							}
						}
					}
					else
					{
						bFavorite 						= false;
					}
					if (type == 2)
					{
						Message msg 					= new Message();
						msg.what 						= 47873;
						if (bFavorite == true)
						{
							msg.arg1 					= 1;
						}
						else
						{
							msg.arg1 					= 0;
						}
						msg.obj 						= item;
						mMainHandler.sendMessage(msg);
					}
				}
			}
		}, type, usersid, path, seesionId, country);
	}
	
	/**
	 * Queues every stream-ready entry after the header and starts the first. Trace: for [header, A
	 * ready, B not ready, C ready] the queue is A, C and STARTPLAY carries A. If no entry is ready
	 * nothing is sent. Each queue item is built the same way as in the single-track case of the
	 * handler.
	 */
	public void setPlayAll()
	{
		if (getActivity() != null)
		{
			if (arrTidalList != null)
			{
				if (arrTidalList.size() != 0)
				{
					ArrayList<ContentItem> arrContents 	= new ArrayList<ContentItem>();
					// index 0 is the header row
					for (int i = 1 ; i < arrTidalList.size() ; i++)
					{
						if (arrTidalList.get(i).getStreamReady())
						{
							TIDALItem cellItem 	= arrTidalList.get(i);
							ContentItem itemTrack 				= new ContentItem();
							itemTrack.setLocalMode(6);
							itemTrack.setItemClass(cellItem.getItemClass());
							itemTrack.setAlbum(cellItem.getAlbum_title());
							itemTrack.setArtist(cellItem.getArtist_name());
							itemTrack.setTitle(cellItem.getTitle());
							String _imageUrl 		= cellItem.getAlbum_cover();
							if(_imageUrl != null && _imageUrl.length() != 0)
							{
								final String strReplace 			= "-";
							    String CRLF 						= _imageUrl.replace(strReplace, "/");
							    String imageUrl 					= "http://resources.wimpmusic.com/images/" + CRLF + "/320x320.jpg";
							    itemTrack.setAlbumArt(imageUrl);
								itemTrack.setAlbumArtUri(imageUrl);
							}
							if (cellItem.getDuration() != null)
							{
								itemTrack.setDuration(TIDALSession.getDuration(cellItem.getDuration()));
							}
							itemTrack.setId(cellItem.getId());
							arrContents.add(itemTrack);
						}
					}
					if (arrContents.size() != 0)
					{
						MainActivity.mQueueManager.playIndex 		= 0;
						MainActivity.mQueueManager.setQueueDataAdd(arrContents);
						MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
						Message msg0 						= new Message();
						msg0.what 							= MainActivity.STARTPLAY;
						msg0.obj 							= arrContents.get(0);
						MainActivity.mMainHandler.sendMessage(msg0);
					}
				}
			}
		}
	}
	
	/**
	 * Start offset of the page being loaded, written by loadRefreshTableData and read in its
	 * response callbacks to number the new entries.
	 */
	int _index 				= 0;
	/**
	 * Loads the first page and rebuilds arrTidalList around a new header item with section -1,
	 * cover strAlbumArt and uuid strUUID. Type 1 reads entries directly from the "tracks" path and
	 * keeps only those without a "quality" value. Other types except 3 read "items" and unwrap
	 * each "item". Type 3 sends nothing and leaves the empty list from onCreate, though nIndex
	 * still moves ahead. Entries are numbered from 1 upward in response order.
	 */
	public void getBrowsing(int type, String uuid, int limit, int offset)
	{
		// nIndex is added to rather than set; this method runs once, from onCreate, so nIndex
		// becomes the limit.
		nIndex += limit;
		if (type != 3)
		{
			if (type == 1)
			{
				// A new list is assigned before the request, so the header is at index 0 before
				// any entry arrives.
				arrTidalList 						= new ArrayList<TIDALItem>();
				TIDALItem item 					= new TIDALItem();
				item.setSection(-1);
				item.setAlbum_cover(strAlbumArt);
				item.setUuid(strUUID);
				arrTidalList.add(item);
				TIDALSession.getPostBrowsing(new TIDALCallBack.TIDALResponseCallback() 
				{
					@Override
					public void onResponse(String res)
					{
						// With no activity or a null response, nothing changes and the overlay
						// stays as it is.
						if (getActivity() != null && res != null)
						{
							try 
							{
								final JSONObject jsonTrack 				= new JSONObject(res);
								if (jsonTrack.isNull("totalNumberOfItems") == false) 
								{
									totalNumberOfItems = Integer.parseInt(jsonTrack.getString("totalNumberOfItems"));
								}
								final JSONArray jsonArray 				= jsonTrack.getJSONArray("items");
								for (int i = 0; i < jsonArray.length(); i++) 
								{
									final JSONObject jsonDetail 			= jsonArray.getJSONObject(i);
									final TIDALItem itemArtist 				= new TIDALItem();
									itemArtist.setPosition(i + 1);
									itemArtist.setSection(2);
									itemArtist.setItemClass(8);
									if (jsonDetail.isNull("id") == false) 
									{
										itemArtist.setId(jsonDetail.getString("id"));
									}
									if (jsonDetail.isNull("title") == false) 
									{
										itemArtist.setTitle(jsonDetail.getString("title"));
									}
									if (jsonDetail.isNull("duration") == false) 
									{
										itemArtist.setDuration(jsonDetail.getString("duration"));
									}
									if (jsonDetail.isNull("streamReady") == false) 
									{
										itemArtist.setStreamReady(jsonDetail.getString("streamReady"));
									}
									if (jsonDetail.isNull("streamStartDate") == false) 
									{
										itemArtist.setStreamStartDate(jsonDetail.getString("streamStartDate"));
									}
									if (jsonDetail.isNull("allowStreaming") == false) 
									{
										itemArtist.setAllowStreaming(jsonDetail.getString("allowStreaming"));
									}
									if (jsonDetail.isNull("premiumStreamingOnly") == false) 
									{
										itemArtist.setPremiumStreamingOnly(jsonDetail.getString("premiumStreamingOnly"));
									}
									if (jsonDetail.isNull("version") == false) 
									{
										itemArtist.setVersion(jsonDetail.getString("version"));
									}
									if (jsonDetail.isNull("url") == false) 
									{
										itemArtist.setUrl(jsonDetail.getString("url"));
									}
									if (jsonDetail.isNull("explicit") == false) 
									{
										itemArtist.setExplicit(jsonDetail.getString("explicit"));
									}
									if (jsonDetail.isNull("popularity") == false) 
									{
										itemArtist.setPopularity(jsonDetail.getString("popularity"));
									}
									if (jsonDetail.getJSONObject("artist").isNull("id") == false) 
									{
										itemArtist.setArtist_id(jsonDetail.getJSONObject("artist").getString("id"));
									}
									if (jsonDetail.getJSONObject("artist").isNull("name") == false) 
									{
										itemArtist.setArtist_name(jsonDetail.getJSONObject("artist").getString("name"));
									}
									if (jsonDetail.getJSONObject("artist").isNull("type") == false) 
									{
										itemArtist.setArtist_type(jsonDetail.getJSONObject("artist").getString("type"));
									}
									if (jsonDetail.isNull("album") == false) 
									{
										if (jsonDetail.getJSONObject("album").isNull("id") == false) 
										{
											itemArtist.setAlbum_id(jsonDetail.getJSONObject("album").getString("id"));
										}
										if (jsonDetail.getJSONObject("album").isNull("title") == false) 
										{
											itemArtist.setAlbum_title(jsonDetail.getJSONObject("album").getString("title"));
										}
										if (jsonDetail.getJSONObject("album").isNull("cover") == false) 
										{
											itemArtist.setAlbum_cover(jsonDetail.getJSONObject("album").getString("cover"));
										}
									}
									if (jsonDetail.isNull("type") == false) 
									{
										if (jsonDetail.getString("type").equals("video") == false)
										{
											itemArtist.setItemClass(9);
										}
										else
										{
											itemArtist.setItemClass(8);
										}
									}
									else
									{
										itemArtist.setItemClass(8);
									}
									// The audio quality and explicit flags feed the badge that the
									// adapter shows.
									if (jsonDetail.isNull("audioQuality") == false) 
									{
										itemArtist.setAudioQuality(jsonDetail.getString("audioQuality"));
									}
									if (jsonDetail.isNull("explicit") == false) 
									{
										itemArtist.setExplicit(jsonDetail.getString("explicit"));
									}
									if (jsonDetail.isNull("quality"))
									{
										arrTidalList.add(itemArtist);
									}
								}
								// The handler may not exist yet, since this request starts in
								// onCreate; in that case onCreateView's setAdapter later reads the
								// filled list.
								if (mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
								// If the view is not built yet, getProgress does nothing, but
								// bProgressDisable stays true and onCreateView then hides the
								// overlay.
								bProgressDisable 		= true;
								getProgress();
								bUpdateBG 				= false;
							} 
							catch (JSONException e) 
							{
								e.printStackTrace();
								bProgressDisable 		= true;
								getProgress();
								bUpdateBG 				= false;
							}
						}
					}
				}, type, uuid, "tracks", limit, offset, MainActivity.tidal_countryCode);
			}
			else
			{
				arrTidalList 						= new ArrayList<TIDALItem>();
				TIDALItem item 					= new TIDALItem();
				item.setSection(-1);
				item.setAlbum_cover(strAlbumArt);
				item.setUuid(strUUID);
				arrTidalList.add(item);
				TIDALSession.getPostBrowsing(new TIDALCallBack.TIDALResponseCallback() 
				{
					@Override
					public void onResponse(String res)
					{
						if (getActivity() != null && res != null)
						{
							try 
							{
								final JSONObject jsonTrack 				= new JSONObject(res);
								if (jsonTrack.isNull("totalNumberOfItems") == false) 
								{
									totalNumberOfItems = Integer.parseInt(jsonTrack.getString("totalNumberOfItems"));
								}
								final JSONArray jsonArray 				= jsonTrack.getJSONArray("items");
								for (int i = 0; i < jsonArray.length(); i++) 
								{
									// Each element of "items" wraps the entry in an "item" object.
									final JSONObject jsonDetail 			= jsonArray.getJSONObject(i).getJSONObject("item");
									final TIDALItem itemArtist 				= new TIDALItem();
									itemArtist.setPosition(i + 1);
									itemArtist.setSection(2);
									if (jsonDetail.isNull("id") == false) 
									{
										itemArtist.setId(jsonDetail.getString("id"));
									}
									if (jsonDetail.isNull("title") == false) 
									{
										itemArtist.setTitle(jsonDetail.getString("title"));
									}
									if (jsonDetail.isNull("duration") == false) 
									{
										itemArtist.setDuration(jsonDetail.getString("duration"));
									}
									if (jsonDetail.isNull("streamReady") == false) 
									{
										itemArtist.setStreamReady(jsonDetail.getString("streamReady"));
									}
									if (jsonDetail.isNull("streamStartDate") == false) 
									{
										itemArtist.setStreamStartDate(jsonDetail.getString("streamStartDate"));
									}
									if (jsonDetail.isNull("allowStreaming") == false) 
									{
										itemArtist.setAllowStreaming(jsonDetail.getString("allowStreaming"));
									}
									if (jsonDetail.isNull("premiumStreamingOnly") == false) 
									{
										itemArtist.setPremiumStreamingOnly(jsonDetail.getString("premiumStreamingOnly"));
									}
									if (jsonDetail.isNull("version") == false) 
									{
										itemArtist.setVersion(jsonDetail.getString("version"));
									}
									if (jsonDetail.isNull("url") == false) 
									{
										itemArtist.setUrl(jsonDetail.getString("url"));
									}
									if (jsonDetail.isNull("explicit") == false) 
									{
										itemArtist.setExplicit(jsonDetail.getString("explicit"));
									}
									if (jsonDetail.isNull("popularity") == false) 
									{
										itemArtist.setPopularity(jsonDetail.getString("popularity"));
									}
									if (jsonDetail.getJSONObject("artist").isNull("id") == false) 
									{
										itemArtist.setArtist_id(jsonDetail.getJSONObject("artist").getString("id"));
									}
									if (jsonDetail.getJSONObject("artist").isNull("name") == false) 
									{
										itemArtist.setArtist_name(jsonDetail.getJSONObject("artist").getString("name"));
									}
									if (jsonDetail.getJSONObject("artist").isNull("type") == false) 
									{
										itemArtist.setArtist_type(jsonDetail.getJSONObject("artist").getString("type"));
									}
									if (jsonDetail.isNull("album") == false) 
									{
										if (jsonDetail.getJSONObject("album").isNull("id") == false) 
										{
											itemArtist.setAlbum_id(jsonDetail.getJSONObject("album").getString("id"));
										}
										if (jsonDetail.getJSONObject("album").isNull("title") == false) 
										{
											itemArtist.setAlbum_title(jsonDetail.getJSONObject("album").getString("title"));
										}
										if (jsonDetail.getJSONObject("album").isNull("cover") == false) 
										{
											itemArtist.setAlbum_cover(jsonDetail.getJSONObject("album").getString("cover"));
										}
									}
									if (jsonDetail.isNull("type") == false) 
									{
										if (jsonDetail.getString("type").equals("video") == false)
										{
											itemArtist.setItemClass(9);
										}
										else
										{
											itemArtist.setItemClass(8);
										}
									}
									else
									{
										itemArtist.setItemClass(8);
									}
									if (jsonDetail.isNull("audioQuality") == false) 
									{
										itemArtist.setAudioQuality(jsonDetail.getString("audioQuality"));
									}
									if (jsonDetail.isNull("explicit") == false) 
									{
										itemArtist.setExplicit(jsonDetail.getString("explicit"));
									}
									// This path has no quality filter, so every parsed entry is
									// added.
									arrTidalList.add(itemArtist);
								}
								if(mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
								bProgressDisable 		= true;
								getProgress();
								bUpdateBG 				= false;
							} 
							catch (JSONException e) 
							{
								e.printStackTrace();
								bProgressDisable 		= true;
								getProgress();
								bUpdateBG 				= false;
							}
						}
					}
				}, type, uuid, "items", limit, offset, MainActivity.tidal_countryCode);
			}
		}
	}
	
	/**
	 * Shows the loading overlay when bProgressDisable is false and hides it when it is true. The
	 * change is posted through runOnUiThread because network callbacks call this method. It does
	 * nothing without an activity, or before onCreateView has found the overlay.
	 */
	public void getProgress()
	{
		if (getActivity() != null)
		{
			if (bProgressDisable == true)
			{
				if (mProgressLoading != null)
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
				if (mProgressLoading != null)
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
	
	/**
	 * Sets up the navigation bar: back and menu buttons on the left, the strNaviTitle text in the
	 * system font, right1 hidden, and right2 as a search button labelled with the search hint.
	 * Must run after onCreateView has looked up these views.
	 */
	public void initSkinNavibar() 
	{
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
	 * Back only sends BACK_FRAGMENTVIEW to MainActivity's handler; the navigation itself happens
	 * there.
	 */
	private View.OnClickListener onBackClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
		}
	};
	
	/**
	 * Sends TIDAL_MENU_OFEN to MainActivity's handler, which handles the menu.
	 */
	private View.OnClickListener onMenuClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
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
	 * Asks for a search term and opens a TIDAL_Search page for it. The Done key and the positive
	 * button share the steps. The typed text is shown in the title after "Search:" and is passed
	 * as strPath, URL-encoded by TIDALSession.getEncodeURLComponent. An empty term closes the
	 * dialog and shows a notice. bViewShow is set before navigating, so the overlay stays hidden
	 * if this view is rebuilt.
	 */
	protected void createNewSearch()
	{
		AlertDialog.Builder 	ADB 					= new AlertDialog.Builder(getActivity());
		final AlertDialog 		AD 						= ADB.create();
		LayoutInflater 			inflater 				= (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View 					customView 				= inflater.inflate(R.layout.layout_dialog_deezer, null);
		final EditText 			input 					= (EditText)customView.findViewById(R.id.dialog_playlist_edittext);
		TextView 				dialogTitle 			= (TextView)customView.findViewById(R.id.dialog_playlist_title); 
		dialogTitle.setText(R.string.search_hint);
		Button 					postiButton 			= (Button)customView.findViewById(R.id.dialog_playlist_btn_positive);
		Button 					negativeButton 			= (Button)customView.findViewById(R.id.dialog_playlist_btn_negative);
		input.setOnEditorActionListener(new EditText.OnEditorActionListener() 
		{
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
            {
            	if (actionId == EditorInfo.IME_ACTION_DONE)
            	{
            		Editable E 							= input.getText();
        			String UserInputString 				= E.toString();
        			if (!UserInputString.equals("") && UserInputString != null)
        			{
        				bViewShow 				= true;
        				String _UserInputString 				= TIDALSession.getEncodeURLComponent(UserInputString);
        				TIDAL_Search search 				= new TIDAL_Search();
    					Bundle args 						= new Bundle();
    					args.putString("strNaviTitle", "Search:" + UserInputString);
    					args.putString("strPath", _UserInputString);
    					search.setArguments(args);
    					((BaseContainerFragment) getParentFragment()).replaceFragment(search, true);
    					AD.dismiss();
        			}
        			else
        			{
        				AD.dismiss();
        				setTitleMessageDialog(R.string.notice, R.string.please_enter_search_name);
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
				Editable E 										= input.getText();
				String UserInputString 							= E.toString();
				if (!UserInputString.equals("") && UserInputString != null)
				{
					bViewShow 				= true;
					String _UserInputString 								= TIDALSession.getEncodeURLComponent(UserInputString);
					TIDAL_Search search 								= new TIDAL_Search();
					Bundle args 										= new Bundle();
					args.putString("strNaviTitle", "Search:" + UserInputString);
					args.putString("strPath", _UserInputString);
					search.setArguments(args);
					((BaseContainerFragment) getParentFragment()).replaceFragment(search, true);
					AD.dismiss();
				}
				else
				{
					AD.dismiss();
					setTitleMessageDialog(R.string.notice, R.string.please_enter_search_name);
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
		// Clears the focus flags and forces the keyboard open, so the search field can take input
		// right away.
		AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	/**
	 * Binds two kinds of row from arrTidalList: the header (section -1, view type -1) with cover,
	 * favorite, play-all and info buttons, and the track rows (view type 2). The buttons do not
	 * act themselves. Their listeners post messages to mMainHandler, carrying the bound item or
	 * the favorite state in the view tag.
	 */
	private class TIDAL_MyFavorites_FinalViewAdapter extends RecyclerView.Adapter<ViewHodler>
	{
		public TIDAL_MyFavorites_FinalViewAdapter()
		{
		}
		
		@Override
		public int getItemCount() 
		{
			// Reads the field on each call, so the count follows the list that getBrowsing puts in
			// place.
			return arrTidalList.size();
		}
		
		/**
		 * Header favorite state, set by the 47874 case; onBindViewHolder copies it to the button's
		 * selected state.
		 */
		private boolean bFavorite            = false;
		public void selectFavorite(boolean _bFavorite)
		{
			bFavorite 			= _bFavorite;
		}
		
		@Override
		public void onBindViewHolder(ViewHodler cell, int position) 
		{
			TIDALItem cellItem 			= arrTidalList.get(position);
			if (getItemViewType(position) == -1)
			{
				// The header is as wide as the screen and 200 pixels shorter than it is wide; on a
				// 1080-pixel screen it is 1080 by 880.
				cell.itemView.setLayoutParams(new AbsListView.LayoutParams(colWidth, colWidth - 200));
				cell.itemView.setBackgroundColor(R.color.color_black);
				// The header's cover is taken from strAlbumArt as stored when the list was built.
				// A missing or empty value shows the transparent placeholder.
				if (cellItem.getAlbum_cover() == null || cellItem.getAlbum_cover().trim().length() == 0)
	    		{
					cell.h_img_albumart.setImageResource(R.drawable.list_ic_tidal_trans_h);
	    		}
	    		else
	    		{
	    			// Picasso loads the cover URL, showing the transparent image while loading and
	    			// on error.
	    			Picasso.with(getActivity()).load(cellItem.getAlbum_cover()).error(R.drawable.list_ic_tidal_trans_h).placeholder(R.drawable.list_ic_tidal_trans_h).into(cell.h_img_albumart);
	    		}
				if (bFavorite == true)
				{
					cell.h_button_favorite.setSelected(true);
				}
				else
				{
					cell.h_button_favorite.setSelected(false);
				}
				// The info tag carries the header item to getMenuInfo. The favorite tag records
				// the selected state at bind time, and the favorite listener reads it to choose
				// delete or add.
				cell.h_button_info.setTag(cellItem);
				cell.h_button_favorite.setTag(cell.h_button_favorite.isSelected());
				cell.h_button_favorite.setOnClickListener(onFavoriteClickListener);
				cell.h_button_info.setOnClickListener(onInfoMenuClickListener);
				cell.h_button_playall.setOnClickListener(onPlayAllClickListner);
			}
			else
			{
				// Rows show the title, the artist, the duration text from sec2String, and the
				// position number set while parsing.
				String duration 				= TIDALSession.sec2String(cellItem.getDuration());
				cell.text_title.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
				cell.text_detail.setTypeface(MainActivity.SYSTEM_FONT);
				cell.text_duration.setTypeface(MainActivity.SYSTEM_FONT);
				cell.text_number.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
				cell.text_title.setText(cellItem.getTitle());
				cell.text_detail.setText(cellItem.getArtist_name());
				cell.text_duration.setText(duration);
				cell.text_number.setText(cellItem.getPosition() + "");
				cell.button_info.setFocusable(false);
				if (cellItem.getItemClass() == 9)
				{
					cell.image_contenttype.setImageResource(R.drawable.list_ic_tidal_video_on);
				}
				else
				{
					cell.image_contenttype.setImageResource(R.drawable.list_ic_tidal_allplay_on);
				}
				// Badge order: quality and explicit together show the combined icon, then quality
				// alone, then explicit alone. Otherwise the badge is hidden, which also clears a
				// badge left on a recycled row.
				if (cellItem.getAudioQuality() == true && cellItem.getExplicit() == true)
				{
					cell.button_track_hires.setVisibility(View.VISIBLE);
					cell.button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_hiresexplicit_off);
				}
				else if (cellItem.getAudioQuality() == true)
				{
					cell.button_track_hires.setVisibility(View.VISIBLE);
					cell.button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_quality_off);
				}
				else if (cellItem.getExplicit() == true)
				{
					cell.button_track_hires.setVisibility(View.VISIBLE);
					cell.button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_explicit_off);
				}
				else
				{
					cell.button_track_hires.setVisibility(View.GONE);
				}
				// Entries that are not stream-ready are drawn with disabled text. Both branches
				// set the state, so a recycled row does not keep the old one.
				if (cellItem.getStreamReady() == false)
				{
					cell.text_title.setEnabled(false);
					cell.text_detail.setEnabled(false);
					cell.text_duration.setEnabled(false);
					cell.text_number.setEnabled(false);
				}
				else
				{
					cell.text_title.setEnabled(true);
					cell.text_detail.setEnabled(true);
					cell.text_duration.setEnabled(true);
					cell.text_number.setEnabled(true);
				}
				// The row's item travels in the info button's tag to the 47872 case.
				cell.button_info.setTag(cellItem);
				cell.button_info.setOnClickListener(onInfoClickListener);
			}
		}
		
		/**
		 * Section -1 marks the header; every other section uses the track layout.
		 */
		@Override
		public int getItemViewType(int position) 
		{
			TIDALItem cellItem 			= arrTidalList.get(position);
			if (cellItem.getSection() == -1)
			{
				return -1;
			}
			else
			{
				return 2;
			}
		}
		
		/**
		 * Header info posts 47872 with arg1 0, which opens the entry menu for the tagged header
		 * item.
		 */
		private View.OnClickListener onInfoMenuClickListener = new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Message msg 	= new Message();
				msg.what 		= 47872;
				msg.arg1 		= 0;
				msg.obj 		= v.getTag();
				mMainHandler.sendMessage(msg);
			}
		};
		
		/**
		 * Row info posts 47872 with arg1 1, which first checks the tagged track's favorite state.
		 */
		private View.OnClickListener onInfoClickListener = new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Message msg 	= new Message();
				msg.what 		= 47872;
				msg.arg1 		= 1;
				msg.obj 		= v.getTag();
				mMainHandler.sendMessage(msg);
			}
		};
		
		/**
		 * Play-all posts the bare id that the handler answers with setPlayAll.
		 */
		private View.OnClickListener onPlayAllClickListner = new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				mMainHandler.sendEmptyMessage(43680);
			}
		};
		
		/**
		 * Maps the tagged selected state to 47875's arg1: 1 when selected, so the entry is
		 * removed, otherwise 0, which adds it. A null tag leaves arg1 at 0.
		 */
		private View.OnClickListener onFavoriteClickListener = new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				Message msg 			= new Message();
				msg.what 				= 47875;
				if(v.getTag() != null)
				{
					boolean bTag 		= (Boolean) v.getTag();
					if (bTag == true)
					{
						msg.arg1 		= 1;
					}
					else
					{
						msg.arg1 		= 0;
					}
				}
				mMainHandler.sendMessage(msg);
			}
		};
		
		/**
		 * Inflates by view type and passes the type on, so the holder looks up the matching ids.
		 */
		@Override
		public ViewHodler onCreateViewHolder(ViewGroup parent, int viewType) 
		{
            LayoutInflater mInflater 		= LayoutInflater.from(parent.getContext());
            ViewHodler hodler;
            if(viewType == -1)
            {
                 View sView 				= mInflater.inflate(R.layout.list_tidal_finalview_header, parent, false);
                 hodler 					= new ViewHodler(sView, -1);
            }
            else
            {
                 View sView 				= mInflater.inflate(R.layout.list_tidal_final_tracksvideos, parent, false);
                 hodler 					= new ViewHodler(sView, 2);
            }
            return hodler;
		}
		
	}
	
	 /**
	  * Holds either the header views (the h_ fields) or the row views, chosen by type; the other
	  * group stays null. A click on the whole item goes through mOnClickListener.
	  */
	 private class ViewHodler extends RecyclerView.ViewHolder  
	 {
		 ImageView h_img_albumart;
		 Button h_button_favorite;
		 Button h_button_playall;
		 Button h_button_info;
		 TextView text_title;
		 TextView text_detail;
		 TextView text_duration;
		 TextView text_number;
		 Button button_info;
		 ImageView image_contenttype;
		 Button button_track_hires;
		 public ViewHodler(View convertView, int type) 
		 {
			 super(convertView);
			 if (type == -1)
			 {
				 h_img_albumart = (ImageView)convertView.findViewById(R.id.image_finalview_albumart);
				 h_button_favorite = (Button)convertView.findViewById(R.id.button_final_favorite);
				 h_button_playall = (Button)convertView.findViewById(R.id.button_final_playall);
				 h_button_info = (Button)convertView.findViewById(R.id.button_final_info);
			 }
			 else
			 {
				 text_title = (TextView)convertView.findViewById(R.id.text_track_title);
				 text_detail = (TextView)convertView.findViewById(R.id.text_track_detail);
				 text_duration = (TextView)convertView.findViewById(R.id.text_track_duration);
				 text_number = (TextView)convertView.findViewById(R.id.text_track_indexnumber);
				 button_info = (Button)convertView.findViewById(R.id.button_track_info);
				 image_contenttype = (ImageView) convertView.findViewById(R.id.image_contenttype);
				 button_track_hires = (Button) convertView.findViewById(R.id.button_track_hires);
			 }
			 // Field initializers run after super returns and before the rest of this constructor,
			 // so mOnClickListener is already set here.
			 convertView.setOnClickListener(mOnClickListener);
		 }
		
		private View.OnClickListener mOnClickListener 		= new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// getPosition gives the holder's current position in the list. Header taps are
				// ignored, and row taps post message 2 to play that entry.
				TIDALItem cellItem 			= arrTidalList.get(getPosition());
				if (cellItem.getSection() != -1)
				{
					Message msg = new Message();
					msg.what = 2;
					msg.obj = arrTidalList.get(getPosition());
					mMainHandler.sendMessage(msg);
				}
			}
		};
	 }
}
