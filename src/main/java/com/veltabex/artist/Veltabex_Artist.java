/*
 * Shows one artist's page as a two-column grid. It fetches the artist row, albums and tracks
 * through VeltabexSession and flattens them into one list, arrNewRelease, which the adapter and
 * the span lookup both index. Taps reach mMainHandler as message codes, which play tracks, open
 * album, artist, description or "more" fragments, or show favourite and playlist dialogs. A cached
 * favourites list, arrFavoriteList, decides whether those menus offer adding or deleting. onCreate
 * starts the loads before onCreateView creates the handler, so the callbacks check the handler for
 * null and post row changes to the main looper.
 */
package com.veltabex.artist;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.veltabex.album.Veltabex_Album;
import com.veltabex.favourites.Veltabex_Menu_FavouritesViewController;
import com.veltabex.playlist.VeltabexPlaylistAdapter;
import com.veltabex.sidemenu.Veltabex_RightSideViewController;
import com.veltabex.sidemenu.Veltabex_RightSideViewControllerAdatper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Veltabex_Artist extends Fragment{

	private static final String TAG = "Veltabex_Menu_Playlists_Playlist";	
	private ViewGroup mViewGroup = null;
	private RecyclerView recyclerview = null;
	private FrameLayout mProgressLoading = null;
	/**
	 * When true, getProgress hides the loading overlay; when false, it shows it. Only stopActivity
	 * and startActivity change it.
	 */
	private boolean bProgressDisable = false;
	private Button mBtnNaviLeft1, mBtnNaviLeft2, mBtnNaviRight1 = null;
	private Button mBtnNaviRight2 = null;
	private TextView mTxtNaviTitle = null;
	/**
	 * Stays null until onCreateView runs, so any callback that finishes earlier skips its refresh
	 * message. The listeners and the response callbacks all post to this handler.
	 */
	public  Handler mMainHandler = null;
	GridLayoutManager gridLayoutManager = null;
	/**
	 * Set to MainActivity.screenWidth in onCreateView; the bind code sizes the artist row and the
	 * album tiles from it.
	 */
	int colWidth = 0;

	/**
	 * Message codes for the handler: the first refreshes the adapter, and the second is accepted
	 * but changes nothing.
	 */
	private static final int NOTIFYDATASETCHANGED 	= 43776;
	private static final int NOTIFYDATASETCHANGED_MORE 	= 43777;

	int nType = 0;
	String str_app_id = null;
	String str_type = null;
	String str_artistId = null;
	String strNaviTitle = null;
	boolean bFavoriteMode;
	ArrayList<FavoriteIds> arrFavoriteList;
	/**
	 * Cleared just before this fragment replaces itself with another page. When the view is
	 * rebuilt on return, onCreateView then hides the overlay instead of showing it again, because
	 * the rows are already loaded.
	 */
	boolean bViewFirst = true;
	boolean bTrackAddMode;
	/**
	 * Backing list for every row on screen, in display order. Positions passed to the adapter, the
	 * span lookup and the holder click handler all index into it, so rows must only change on the
	 * main thread.
	 */
	ArrayList<VeltabexItem> arrNewRelease = null;
	Veltabex_Menu_PlaylistsAdapter adapter = null;
	
	/**
	 * Reads the navigation arguments and starts both network loads at once. No loading happens
	 * without arguments, and the grid then stays empty. Both requests run before any view exists,
	 * which is why the results are queued through the main looper rather than touching views
	 * directly.
	 */
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		bViewFirst = true;
		arrNewRelease = new ArrayList<VeltabexItem>();
		// Gives the response callbacks an adapter to notify even if they finish before
		// onCreateView replaces it with a fresh one.
		adapter = new Veltabex_Menu_PlaylistsAdapter();

		Bundle bundle = getArguments();
		if( bundle != null ) {
			nType 			= bundle.getInt( "nVeltabexType" );
			str_app_id 		= bundle.getString( "app_id" );
			str_artistId 	= bundle.getString( "artist_id" );
			strNaviTitle 	= bundle.getString( "strNaviTitle" );
			str_type 		= bundle.getString( "type" );
			bFavoriteMode 	= bundle.getBoolean( "favorite" );
			getFavoriteCheck( str_app_id );
			loadTableData( str_app_id, str_artistId, "albums,tracks" );
		}
	}

	/**
	 * Inflates the layout, wires the grid and navigation bar, and creates mMainHandler. A Handler
	 * built with no looper argument binds to the calling thread's looper, which here is the main
	 * thread. Its handler code therefore runs on the UI thread, whichever thread sent the message.
	 */
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		mViewGroup = (ViewGroup)inflater.inflate( R.layout.layout_tidal_normal_norecyclerview_drawer, container, false );
		mProgressLoading = (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);
		mBtnNaviLeft1 = (Button) mViewGroup.findViewById(R.id.btn_left1_navibar);
		mBtnNaviLeft2 = (Button) mViewGroup.findViewById(R.id.btn_left2_navibar);
		mBtnNaviRight1 = (Button) mViewGroup.findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 = (Button) mViewGroup.findViewById(R.id.btn_right2_navibar);
		mTxtNaviTitle = (TextView) mViewGroup.findViewById(R.id.txt_center_navibar);

		recyclerview = (RecyclerView)mViewGroup.findViewById( R.id.recycler_view );
		recyclerview.setHasFixedSize(true);
		recyclerview.setFocusable(false);

		// Grid rows are sized from the full screen width rather than the measured width of the
		// RecyclerView.
		colWidth = MainActivity.screenWidth;

		gridLayoutManager = new GridLayoutManager( getActivity(), 2 );
		gridLayoutManager.setOrientation( GridLayoutManager.VERTICAL );
		gridLayoutManager.setAutoMeasureEnabled( true );
		// Only rows whose type is not in the excluded list take one column, so in the loaded data
		// only album tiles (type 0) sit two per line. Every other row spans both columns. For
		// example, rows artist, albums header, album, album, album, tracks header, track get spans
		// 2, 2, 1, 1, 1, 2, 2: the third album sits alone on its line, and the tracks header
		// starts a new one.
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				VeltabexItem cell = arrNewRelease.get(position);
				if( ! cell.getHeader() && cell.getCellType() != -1 && cell.getCellType() != -2 && cell.getCellType() != 3 && cell.getCellType() != -10 && cell.getCellType() != -12 && cell.getCellType() != -11 && cell.getCellType() != 22 ) {
					return 1;
				}else{
					return 2;
				}
			}
		});
		recyclerview.setLayoutManager(gridLayoutManager);	

		initSkinNavibar();

		// Replaces the adapter from onCreate. The callbacks read the adapter field when they run,
		// so they notify this one.
		adapter = new Veltabex_Menu_PlaylistsAdapter();
		recyclerview.setAdapter( adapter );

		// A first visit shows the overlay until loadTableData finishes. A view rebuilt after
		// returning from another page, or a load that has already stopped the overlay, keeps it
		// hidden.
		if( bViewFirst && !bProgressDisable ) {
			startActivity();
		}else{
			stopActivity();
		}

		mMainHandler = new Handler(){
			public void handleMessage( Message msg ) {
				switch (msg.what) {
				// Sent by the info button in the navigation bar; opens the artist favourite menu.
				case 22:
					navigationInfo();
					break;
					
				// Comes from the "more" label on the artist row, which carries that row's item.
				// The item is forwarded whole to the description page, along with the artist id
				// that loadTableData stored on it.
				case -66:
					VeltabexItem cell = (VeltabexItem) msg.obj;
					cell.cellType( -1 );

					bViewFirst = false;
					Veltabex_Artist_Description description = new Veltabex_Artist_Description();
					Bundle args = new Bundle();
					args.putSerializable( "qobuzitem", cell );
					args.putString( "app_id", str_app_id );
					args.putString( "artist_id", cell.getArtist_id() );
					args.putString( "strNaviTitle", strNaviTitle );
					description.setArguments( args );
					((BaseContainerFragment)getParentFragment()).replaceFragment( description, true );
					break;
					
				// Plays one tapped track. A track with none of the streaming, download or sample
				// rights shows a notice, and the break leaves the switch, so the player is never
				// opened for it.
				case 5555: {
						DLog.e( TAG, "#### TRACKPLAY HANDLER ####" );
						if( msg.obj != null ) {
							VeltabexItem cellItem = (VeltabexItem) msg.obj;
							ArrayList<ContentItem> arrContents = new ArrayList<ContentItem>();				

							if( cellItem.getStreamable() || cellItem.getDownloadable() || cellItem.getSampleable() ) {
							}else{
								setToastView( R.string.notice, R.string.the_rights_holders_have_not_made_listening_to_this_track_possible );
								break;
							}
							
							// The player view is opened before the plan check. The streaming-plan
							// notice that follows only warns; it does not stop playback.
							MainActivity.mMainHandler.sendEmptyMessage( MainActivity.SHOWVIEW_PLAYER_INIT );
							
							// streaming-only accounts get a notice when the track is not streamable
							if( MainActivity.veltabex_userLabel != null && MainActivity.veltabex_userLabel.length() >0 ) {
								if( MainActivity.veltabex_userLabel.equals( "streaming-hifi-sublime" ) || MainActivity.veltabex_userLabel.equals( "streaming-lossless" ) ) {
									if( ! cellItem.getStreamable() ) {
										setToastViewPopUp( R.string.the_rights_holders_have_not_made_the_streaming_of_this_track_possible );
									}
								}
							}	

							// Wraps the track as a one-item queue entry. The duration is converted
							// only when it is positive, so a zero or missing duration leaves the
							// entry's default.
							ContentItem itemTrack = new ContentItem();
							itemTrack.setLocalMode( 7 );
							itemTrack.setItemClass( 8 );
							itemTrack.setAlbum( cellItem.getAlbum_name() );
							itemTrack.setArtist( cellItem.getArtist_name() );
							itemTrack.setTitle( cellItem.getTitle() );
							itemTrack.setAlbumArt( cellItem.getImage_large() );
							itemTrack.setAlbumArtUri( cellItem.getImage_large() );
							if( cellItem.getDuration() > 0 ) {
								itemTrack.setDuration( VeltabexSession.getDuration( cellItem.getDuration() ) );
							}
							itemTrack.setId( cellItem.getId() );
							arrContents.add( itemTrack );			

							// The queue is reset to index 0 and filled before STARTPLAY is posted.
							// Both messages go to the same handler in this order, so playback
							// starts from the item just queued.
							MainActivity.mQueueManager.playIndex = 0;
							MainActivity.mQueueManager.setQueueDataAdd( arrContents );
							MainActivity.mMainHandler.sendEmptyMessage( MainActivity.QUEUE_SETTING );
							
							Message msg0 = new Message();
							msg0.what = MainActivity.STARTPLAY;
							msg0.obj = arrContents.get( 0 );
							MainActivity.mMainHandler.sendMessage( msg0 );
						}
					}
					break;
					
				// Queues every row that has at least one of the three rights. When none has,
				// nothing is queued and only the overlay is hidden. The rights checks below read
				// the first queued row. A refusal there leaves through
				// break before stopActivity.
				case 5556: {
							ArrayList<ContentItem> arrContent = new ArrayList<ContentItem>();
							VeltabexItem firstItem = null;
							
							for( int nCnt = 0; nCnt < arrNewRelease.size(); nCnt++ ) {
								VeltabexItem qitem = arrNewRelease.get( nCnt );
								ContentItem itemTrack = new ContentItem();
								itemTrack.setLocalMode( 7 );
								itemTrack.setItemClass( 8 );
								itemTrack.setAlbum( qitem.getAlbum_name() );
								itemTrack.setArtist( qitem.getArtist_name() );
								itemTrack.setTitle( qitem.getTitle() );
								itemTrack.setAlbumArt( qitem.getImage_large() );
								itemTrack.setAlbumArtUri( qitem.getImage_large() );
								if( qitem.getDuration() > 0 ) {
									itemTrack.setDuration( VeltabexSession.getDuration( qitem.getDuration() ) );
								}
								itemTrack.setId( qitem.getId() );
								if( qitem.getStreamable() || qitem.getDownloadable() || qitem.getSampleable() ) {
									if( firstItem == null ) { firstItem = qitem; }
									arrContent.add( itemTrack );
								}
							}			

							if( arrContent.size() > 0 ) {

								VeltabexItem cellItem = firstItem;
								if( cellItem.getStreamable() || cellItem.getDownloadable() || cellItem.getSampleable() ) {
								}else{
									setToastView( R.string.notice, R.string.the_rights_holders_have_not_made_listening_to_this_track_possible );
									break;
								}
								
								MainActivity.mMainHandler.sendEmptyMessage( MainActivity.SHOWVIEW_PLAYER_INIT );

								// streaming-only accounts get a notice when the track is not streamable
								if( MainActivity.veltabex_userLabel != null && MainActivity.veltabex_userLabel.length() >0 ) {
									if( MainActivity.veltabex_userLabel.equals( "streaming-hifi-sublime" ) || MainActivity.veltabex_userLabel.equals( "streaming-lossless" ) ) { 
										if( ! cellItem.getStreamable() ) {
											setToastViewPopUp( R.string.the_rights_holders_have_not_made_the_streaming_of_this_track_possible );
										}
									}
								}

								MainActivity.mQueueManager.playIndex = 0;
								MainActivity.mQueueManager.setQueueDataAdd( arrContent );
								MainActivity.mMainHandler.sendEmptyMessage( MainActivity.QUEUE_SETTING );
								
								Message msg0 = new Message();
								msg0.what = MainActivity.STARTPLAY;
								msg0.obj = arrContent.get( 0 );
								MainActivity.mMainHandler.sendMessage( msg0 );
							}			

							stopActivity();
						}
					 	break;
					 	
				// Skipped once the fragment is detached, so a late response does not refresh an
				// adapter that has no activity behind it.
				case NOTIFYDATASETCHANGED:
					if( getActivity() != null ) {
						adapter.notifyDataSetChanged();
					}
					break;
					
				case NOTIFYDATASETCHANGED_MORE:
					if( getActivity() != null ) {
					}
					break;
					
				// Rebuilds the favourites cache, for example after another page has changed
				// favourites.
				case -6: {
						getFavoriteCheck( str_app_id );
					}
					break;
					
				// Receives the playlist list built by trackInfo. An arg1 of 0 adds only that
				// track; any other value adds every track row on the page.
				case 66: {
						if( msg.arg1 == 0 ) { // 1track
							getPlaylistAddTrack( msg.obj );
						}else{ // album
							getPlaylistAdd( msg.obj );
						}	
					}
					break;
					
				// Sent by a track row's info button, carrying that row's item.
				case 33:
					trackInfo( msg.obj );
					break;

				default:
					break;
				}
			}
		};
		return mViewGroup;
	}

	/**
	 * Applies bProgressDisable to the overlay through runOnUiThread, so the network callbacks can
	 * call it too. It does nothing when the fragment is detached or the view is not inflated yet.
	 */
	public void getProgress(){
		if( getActivity() != null ) {
			if( bProgressDisable ) {
				if( mProgressLoading != null ) {
					getActivity().runOnUiThread( new Runnable() {
						@Override
						public void run() {
							mProgressLoading.setVisibility( View.GONE );
						}
					});					
				}
			}else{
				if( mProgressLoading != null ) {
					getActivity().runOnUiThread( new Runnable() {
						@Override
						public void run(){
							mProgressLoading.setVisibility( View.VISIBLE );
						}
					});					
				}
			}
		}		
	}

	/**
	 * The flag is set before getProgress reads it, so the posted visibility change matches this
	 * call.
	 */
	public void stopActivity() {
		bProgressDisable = true;
		getProgress();
	}

	public void startActivity() {
		bProgressDisable = false;
		getProgress();
	}

	/**
	 * Replaces the cache with an empty list at once and fills it when the response arrives. Until
	 * then, every favourite check reports false. Entries are tagged 0 for albums, 1 for tracks and
	 * 2 for artists, in that order; a missing key adds nothing. On a parse error, the entries read
	 * so far are kept.
	 */
	public void getFavoriteCheck( String app_id ) {
		arrFavoriteList = new ArrayList<FavoriteIds>();

		VeltabexSession.getPostFavoriteCheck( new VeltabexCallBack.ResponseStringCallback() {
			@Override
			public void onResponse( String res ) {
				if( res == null ) {
					arrFavoriteList = new ArrayList<FavoriteIds>();
				}else{
					try {
						JSONObject json = new JSONObject( res );

						if( ! json.isNull( "albums" ) ) {
							JSONArray array = json.getJSONArray( "albums" );

							for( int nCnt = 0; nCnt < array.length(); nCnt++ ) {
								String cellJson = array.getString( nCnt );
								FavoriteIds cell = new FavoriteIds();
								cell.type( 0 );
								cell.favoriteid( cellJson.toString() );
								arrFavoriteList.add( cell );
							}							
						}

						if(!json.isNull( "tracks" ) ){
							JSONArray arraytracks = json.getJSONArray( "tracks" );

							for( int i = 0; i < arraytracks.length(); i++ ) {
								String cellJson = arraytracks.getString( i );
								FavoriteIds cell = new FavoriteIds();
								cell.type( 1 );
								cell.favoriteid( cellJson.toString() );
								arrFavoriteList.add( cell );
							}							
						}

						if( ! json.isNull( "artists" ) ) {
							JSONArray arrayartists = json.getJSONArray( "artists" );

							for( int nCnt = 0; nCnt < arrayartists.length(); nCnt++ ) {
								String cellJson = arrayartists.getString( nCnt );
								FavoriteIds cell = new FavoriteIds();
								cell.type( 2 );
								cell.favoriteid( cellJson.toString() );
								arrFavoriteList.add( cell );
							}							
						}

					} catch( JSONException e ) {
						e.printStackTrace();
					}
				}
			}			
		}, app_id );
	}

	/**
	 * Linear scan of the cache for a type 0 entry with an equal id. A null or empty id, or a cache
	 * not yet filled, gives false. For example, with the cache holding album "A1" and track "A1",
	 * the id "A1" matches through the album entry only.
	 */
	public boolean getFavoriteCheckAlbum( String album_id ) {
		boolean isAddedFavorite = false;

		if( album_id == null || album_id.length() == 0 ) {
			isAddedFavorite = false;
		}else{
			if( arrFavoriteList == null ) {
				isAddedFavorite = false;
			}else{
				for( int nCnt = 0; nCnt < arrFavoriteList.size(); nCnt++ ) {
					if( arrFavoriteList.get( nCnt ).getType() == 0 ) {
						String check = arrFavoriteList.get( nCnt ).getFavoriteId();
						if( check.equals( album_id ) ) {
							isAddedFavorite = true;
							break;
						}
					}
				}
			}			
		}

		return isAddedFavorite;
	}

	/**
	 * Same scan as the album check, matching only type 1 entries. It gives false until
	 * getFavoriteCheck's response has filled the cache.
	 */
	public boolean getFavoriteCheckTrack( String track_id ) {
		boolean isAddedFavorite = false;

		if( track_id == null || track_id.length() == 0 ) {
			isAddedFavorite = false;
		}else{
			if( arrFavoriteList == null ) {
				isAddedFavorite = false;
			}else{
				for( int nCnt = 0; nCnt < arrFavoriteList.size(); nCnt++ ) {
					if( arrFavoriteList.get( nCnt ).getType() == 1 ) {
						String check = arrFavoriteList.get( nCnt ).getFavoriteId();
						if( check.equals( track_id ) ) {
							isAddedFavorite = true;
							break;
						}
					}
				}
			}			
		}

		return isAddedFavorite;
	}

	/**
	 * Same scan, matching only type 2 entries. navigationInfo uses it to choose between add and
	 * delete for the current artist.
	 */
	public boolean getFavoriteCheckArtist( String artist_id ) {
		boolean isAddedFavorite = false;

		if( artist_id == null || artist_id.length() == 0 ) {
			isAddedFavorite = false;
		}else{
			if( arrFavoriteList == null ) {
				isAddedFavorite = false;
			}else{
				for( int nCnt = 0; nCnt < arrFavoriteList.size(); nCnt++ ) {
					if( arrFavoriteList.get( nCnt ).getType() == 2 ) {
						String check = arrFavoriteList.get( nCnt ).getFavoriteId();
						if( check.equals( artist_id ) ){
							isAddedFavorite = true;
							break;
						}
					}
				}
			}			
		}

		return isAddedFavorite;
	}

	/**
	 * Stores the ids and requests the artist with its albums and tracks. The response becomes rows
	 * in this order: one artist row (-1) if the response has an id; an albums header (-10) when a
	 * total is present, then one album tile (0) per item; a tracks header (-11) with the same
	 * rule, then one track row (3) per item. The method returns true as soon as the request is
	 * sent, not when it completes.
	 */
	public boolean loadTableData( String app_id, String artistId, String extra ) {
		str_app_id = app_id;
		str_artistId = artistId;

		VeltabexSession.artistService_get( new VeltabexCallBack.ResponseStringCallback() {
			@Override
			public void onResponse( String res ) {
				if( res == null ) {
					stopActivity();
				}else{
					// Rows are collected in a local list and handed over in one batch.
					// arrNewRelease is only changed on the main thread.
					final ArrayList<VeltabexItem> arrRows = new ArrayList<VeltabexItem>();
					try {
						JSONObject json = new JSONObject( res );

						if( ! json.isNull( "id" ) ){
							VeltabexItem cellMenu = new VeltabexItem();
							cellMenu.cellType( -1 );
							if( ! json.isNull( "name" ) ) {
								cellMenu.title( json.getString( "name" ) );
							}
							if( ! json.isNull( "albums_count" ) ) {
								cellMenu.album_count( json.getString( "albums_count" ) );
							}
							if( ! json.isNull( "image" ) && ! json.getJSONObject( "image" ).isNull( "large" ) ) {
								cellMenu.image_large( json.getJSONObject( "image" ).getString( "large" ) );
							}
							if( ! json.isNull( "biography" ) && ! json.getJSONObject( "biography" ).isNull( "content" ) ) {
								cellMenu.content( json.getJSONObject( "biography" ).getString( "content" ) );
							}
							cellMenu.artist_id( str_artistId );
							arrRows.add( cellMenu );
						}					

						// The header row needs a total, but the items are read even without one,
						// so tiles can appear with no header above them. A missing items array
						// throws, and the catch still shows the rows built before it.
						if(!json.isNull( "albums" )) {
							if( ! json.getJSONObject( "albums" ).isNull( "total" ) ) {
								VeltabexItem cellH = new VeltabexItem();
								cellH.cellType( -10 );
								cellH.header( true );
								cellH.total( json.getJSONObject( "albums" ).getString( "total" ) );
								cellH.title( "Albums" );

								arrRows.add( cellH );
							}

							// Each album field is copied only when it is present and not null, so
							// absent fields keep the item's defaults rather than failing the whole
							// parse.
							JSONArray arrAl = json.getJSONObject( "albums" ).getJSONArray( "items" );

							for( int nCnt = 0; nCnt < arrAl.length(); nCnt++ ) {
								JSONObject cellAl = arrAl.getJSONObject( nCnt );

								VeltabexItem cell = new VeltabexItem();
								cell.cellType( 0 );
								cell.header( false );

								if( ! cellAl.isNull( "id" ) ) {
									cell.id( cellAl.getString( "id" ) );
								}
								if( ! cellAl.isNull( "genre" ) ) {
									if( ! cellAl.getJSONObject( "genre" ).isNull( "id" ) ) {
										cell.genre_id( cellAl.getJSONObject( "genre" ).getString( "id" ) );
									}
									if( ! cellAl.getJSONObject( "genre" ).isNull( "name" ) ) {
										cell.genre_name( cellAl.getJSONObject( "genre" ).getString( "name" ) );
									}
								}
								if( ! cellAl.isNull( "tracks_count" ) ) {
									cell.tracks_count( cellAl.getString( "tracks_count" ) );	
								}
								if( ! cellAl.isNull( "image" ) && ! cellAl.getJSONObject( "image" ).isNull( "large" ) ) {
									cell.image_large( cellAl.getJSONObject( "image" ).getString( "large" ) );
								}
								if( ! cellAl.isNull( "media_count" ) ) {
									cell.media_count( cellAl.getString( "media_count" ) );
								}
								if( ! cellAl.isNull( "duration" ) ) {
									cell.duration( cellAl.getString( "duration" ) );
								}
								if( ! cellAl.isNull( "released_at" ) ) {
									cell.released_at( cellAl.getString( "released_at" ) );
								}
								if( ! cellAl.isNull( "title" ) ) {
									cell.title( cellAl.getString( "title" ) );
								}
								if( ! cellAl.isNull( "artist" ) ) {
									if( ! cellAl.getJSONObject( "artist" ).isNull( "id" ) ) {
										cell.artist_id( cellAl.getJSONObject( "artist" ).getString( "id" ) );
									}
									if( ! cellAl.getJSONObject( "artist" ).isNull( "name" ) ) {
										cell.artist_name( cellAl.getJSONObject( "artist" ).getString( "name" ) );
									}
								}

								if( ! cellAl.isNull( "veltabex_id" ) ) {
									cell.veltabex_id( cellAl.getString( "veltabex_id" ) );
								}

								if( ! cellAl.isNull( "streamable" ) ) {
									cell.streamable( cellAl.getString( "streamable" ) );
								}
								if( ! cellAl.isNull( "sampleable" ) ) {
									cell.sampleable( cellAl.getString( "sampleable" ) );
								}
								if( ! cellAl.isNull( "downloadable" ) ) {
									cell.downloadable( cellAl.getString( "downloadable" ) );
								}
								if( ! cellAl.isNull("hires" ) ) {
									cell.hires( cellAl.getString( "hires" ) );
								}

								arrRows.add( cell );
							}
						}

						if(!json.isNull( "tracks" ) ) {
							if( ! json.getJSONObject( "tracks" ).isNull( "total" ) ) {
								VeltabexItem cellH = new VeltabexItem();
								cellH.cellType( -11 );
								cellH.header( true );
								cellH.total( json.getJSONObject( "tracks" ).getString( "total" ) );
								cellH.title( "Tracks" );
								arrRows.add( cellH );
							}


							// Track rows take their image, artist and genre from the nested album
							// object, so a track without one shows the fallback image and empty
							// labels.
							JSONArray array = json.getJSONObject( "tracks" ).getJSONArray( "items" );

							for( int nCnt = 0; nCnt < array.length(); nCnt++ ) {
								JSONObject cellJson = array.getJSONObject( nCnt );

								VeltabexItem cell = new VeltabexItem();
								cell.header( false );
								cell.cellType( 3 );

								if( ! cellJson.isNull( "id" ) ) {
									cell.id( cellJson.getString( "id" ) );
								}
								if( ! cellJson.isNull( "duration" ) ) {
									cell.duration( cellJson.getString( "duration" ) );
								}
								if( ! cellJson.isNull( "title" ) ) {
									cell.title( cellJson.getString( "title" ) );
								}
								if( ! cellJson.isNull( "album" ) ) {						
									if( ! cellJson.getJSONObject( "album" ).isNull( "id" ) ) {
										cell.album_id( cellJson.getJSONObject( "album" ).getString( "id" ) );
									}
									if( ! cellJson.getJSONObject( "album" ).isNull( "tracks_count" ) ) {
										cell.tracks_count(cellJson.getJSONObject( "album" ).getString( "tracks_count" ) );
									}
									if( ! cellJson.getJSONObject( "album" ).isNull( "title" ) ) {
										cell.album_name( cellJson.getJSONObject( "album" ).getString( "title" ) );
									}
									if( ! cellJson.getJSONObject( "album" ).isNull( "image" ) && ! cellJson.getJSONObject( "album" ).getJSONObject( "image" ).isNull( "large" ) ) {
										cell.image_large( cellJson.getJSONObject( "album" ).getJSONObject( "image" ).getString( "large" ) );
									}	

									if( ! cellJson.getJSONObject( "album" ).isNull( "artist" ) ) {
										if( ! cellJson.getJSONObject( "album" ).getJSONObject( "artist" ).isNull( "id" ) ) {
											cell.artist_id( cellJson.getJSONObject( "album" ).getJSONObject( "artist" ).getString( "id" ) );
										}
										if( ! cellJson.getJSONObject( "album" ).getJSONObject( "artist" ).isNull( "name" ) ) {
											cell.artist_name( cellJson.getJSONObject( "album" ).getJSONObject( "artist" ).getString( "name" ) );
										}
									}

									if( ! cellJson.getJSONObject( "album" ).isNull( "genre" ) ) {
										if( ! cellJson.getJSONObject( "album" ).getJSONObject( "genre" ).isNull( "name" ) ) {
											cell.genre_name( cellJson.getJSONObject( "album" ).getJSONObject( "genre" ).getString( "name" ) );
										}
									}
								}
								if( ! cellJson.isNull( "streamable" ) ) {
									cell.streamable( cellJson.getString( "streamable" ) );		
								}
								if( ! cellJson.isNull( "sampleable" ) ) {
									cell.sampleable( cellJson.getString( "sampleable" ) );		
								}
								if( ! cellJson.isNull( "downloadable" ) ) {
									cell.downloadable( cellJson.getString( "downloadable" ) );		
								}
								if( ! cellJson.isNull( "hires" ) ) {
									cell.hires( cellJson.getString( "hires" ) );		
								}
								arrRows.add( cell );
							}
						}

						// The refresh message is queued on the main looper after the row batch, so
						// it runs once the rows are in place. The overlay is then hidden whether
						// or not anything was added.
						addRowsOnUiThread( arrRows );
						if( mMainHandler != null ) { 
							mMainHandler.sendEmptyMessage( NOTIFYDATASETCHANGED );
						}
						stopActivity();

					} catch( JSONException e ) {
						e.printStackTrace();

						addRowsOnUiThread( arrRows );
						if( mMainHandler != null ) { 
							mMainHandler.sendEmptyMessage( NOTIFYDATASETCHANGED );
						}
						stopActivity();
					}					
				}
			}
		}, app_id, artistId, extra, 0, 4 );			

		return true;
	}

	/**
	 * Requests similar artists and adds a header (-12) and artist rows (22) directly to the end of
	 * arrNewRelease. Unlike loadTableData, it does not use addRowsOnUiThread. The header needs a
	 * total; the items do not.
	 */
	public boolean loadTableDataSimilar( String app_id, String artistId ) {
		VeltabexSession.artistService_getSimilarartists( new VeltabexCallBack.ResponseStringCallback() {
			@Override
			public void onResponse( String res ) {
				if( res == null ) {
					stopActivity();
				}else{
					try {
						JSONObject json = new JSONObject( res );

						if( ! json.isNull( "artists" ) ) {
							if( ! json.getJSONObject( "artists" ).isNull( "total" ) ) {
								VeltabexItem cellH = new VeltabexItem();
								cellH.cellType( -12 );
								cellH.header( true );
								cellH.total( json.getJSONObject( "artists" ).getString( "total" ) );
								cellH.title( "Similar artists" );
								arrNewRelease.add( cellH );
							}

							JSONArray array = json.getJSONObject( "artists" ).getJSONArray( "items" );

							for( int nCnt = 0; nCnt < array.length(); nCnt++ ) {
								JSONObject cellJson = array.getJSONObject( nCnt );
								VeltabexItem cell = new VeltabexItem();
								cell.cellType( 22 );

								if( ! cellJson.isNull( "id" ) ) {
									cell.id( cellJson.getString( "id" ) );
								}
								if( ! cellJson.isNull( "albums_count" ) ) {
									cell.album_count( cellJson.getString( "albums_count" ) );
								}
								if( ! cellJson.isNull( "name" ) ) {
									cell.title( cellJson.getString( "name" ) );
								}
								if( ! cellJson.isNull( "image" ) && ! cellJson.getJSONObject( "image" ).isNull( "large" ) ) {
									cell.image_large( cellJson.getJSONObject( "image" ).getString( "large" ) );
								}
								arrNewRelease.add( cell );
							}

							if( mMainHandler != null ) { 
								mMainHandler.sendEmptyMessage( NOTIFYDATASETCHANGED );
							}
							stopActivity();

						}else{
							if( mMainHandler != null ) { 
								mMainHandler.sendEmptyMessage( NOTIFYDATASETCHANGED );
							}
							stopActivity();
						}

					} catch( JSONException e ) {
						e.printStackTrace();

						if( mMainHandler != null ) { 
							mMainHandler.sendEmptyMessage( NOTIFYDATASETCHANGED );
						}
						stopActivity();
					}
				}
			}
		}, app_id, artistId, 0, 10 );

		return true;
	}

	/**
	 * Adds a batch of rows on the main looper, then notifies the adapter when the fragment is
	 * still attached. The rows are added even when it is detached, so they are present if the view
	 * is rebuilt.
	 */
	private void addRowsOnUiThread( final ArrayList<VeltabexItem> rows ) {
		new Handler( Looper.getMainLooper() ).post( new Runnable() {
			@Override
			public void run() {
				arrNewRelease.addAll( rows );
				if( getActivity() != null ) {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Needs the buttons from onCreateView, so it must run after they are found. The right-hand
	 * slot shows only the info button, which opens the artist menu through message 22.
	 */
	public void initSkinNavibar() {
		mBtnNaviLeft1.setVisibility( View.VISIBLE );
		mBtnNaviLeft1.setBackgroundResource( R.drawable.selector_topnavi_btn_back );		
		mBtnNaviLeft2.setVisibility( View.VISIBLE );
		mBtnNaviLeft2.setBackgroundResource( R.drawable.selector_topnavi_btn_menu );
		mTxtNaviTitle.setText( strNaviTitle );
		mTxtNaviTitle.setTypeface( MainActivity.SYSTEM_FONT );
		mBtnNaviRight1.setVisibility( View.GONE );
		mBtnNaviRight2.setVisibility( View.VISIBLE );
		mBtnNaviRight2.setBackgroundResource( R.drawable.selector_topnavi_btn_info );
		mBtnNaviRight2.setText( R.string.info );
		mBtnNaviLeft1.setOnClickListener( onBackClickListener );
		mBtnNaviLeft2.setOnClickListener( onMenuClickListener );
		mBtnNaviRight2.setOnClickListener( onMenuInfoClickListener );
	}

	private View.OnClickListener onBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick( View v ) {
			MainActivity.mMainHandler.sendEmptyMessage( MainActivity.BACK_FRAGMENTVIEW );
		}
	};

	private View.OnClickListener onMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick( View v ) {
			MainActivity.mMainHandler.sendEmptyMessage( MainActivity.VELTABEX_MENU_OPEN );
		}
	};

	private View.OnClickListener onMenuInfoClickListener = new View.OnClickListener() {
		@Override
		public void onClick( View v ) {
			mMainHandler.sendEmptyMessage( 22 );
		}
	};

	/**
	 * The row's item travels as the view tag set during binding. The handler then opens the track
	 * menu for that item.
	 */
	private View.OnClickListener onTrackInfoClickListener = new View.OnClickListener() {
		@Override
		public void onClick( View v ) {
			Message msg = new Message();
			msg.what = 33;
			msg.obj = v.getTag();
			mMainHandler.sendMessage( msg );
		}
	};

	/**
	 * Binds arrNewRelease to five view types: the artist row (-1), section headers (-2), album
	 * tiles (0), track rows (3) and similar-artist rows (22). Each type has its own layout and its
	 * own set of holder fields.
	 */
	private class Veltabex_Menu_PlaylistsAdapter extends RecyclerView.Adapter<ViewHolder> {		
		@Override
		public int getItemCount() {
			return arrNewRelease.size();
		}

		/**
		 * Only the holder fields for this row's view type are set, so each branch touches only its
		 * own set. The album and artist rows force fixed pixel sizes: with a screen width of 1080,
		 * the artist row is 1080 by 880, and each album tile is 540 by 700.
		 */
		@Override
		public void onBindViewHolder( ViewHolder cell, int arg1 ) {		
			VeltabexItem cellItem = arrNewRelease.get( arg1 );

			if( getItemViewType( arg1 ) == -1 ) {
				cell.itemView.setLayoutParams(new AbsListView.LayoutParams( colWidth, colWidth - 200 )); 

				String imageUrl = cellItem.getImage_large();

				// A null or empty URL and a whitespace-only URL both fall back to the transparent
				// image. Only a real URL goes to Picasso, which shows the same image while loading
				// and on error.
				if( imageUrl != null && imageUrl.length() != 0 ) {
					if( imageUrl.trim().length() == 0 ) {
						cell.imageThumb.setImageResource( R.drawable.list_ic_veltabex_trans );
					}else{
						Picasso.with( getActivity() )
						.load(imageUrl)
						.error(R.drawable.list_ic_veltabex_trans)
						.placeholder(R.drawable.list_ic_veltabex_trans)
						.into(cell.imageThumb);
					}
				}else{
					cell.imageThumb.setImageResource( R.drawable.list_ic_veltabex_trans );
				}

				cell.titleLabel.setText( cellItem.getTitle() );
				cell.artistLabel.setText( cellItem.getArtist_name() );
				cell.discLabel.setText( "  " + cellItem.getAlbum_count() + " albums" );

				cell.moreLabel.setVisibility( View.VISIBLE );

				cell.hiresLabel.setVisibility( View.INVISIBLE ); 
				cell.playButton.setVisibility( View.GONE ); 
				cell.tracksLabel.setVisibility( View.GONE ); 
				cell.durationLabel.setVisibility( View.GONE ); 

				// The "more" label carries this row's item, which the handler forwards to the
				// artist description page.
				cell.moreLabel.setTag( cellItem );
				cell.moreLabel.setOnClickListener( more );
			}else if( getItemViewType( arg1 ) == -2 ) {
				// MORE appears only when the section's total exceeds 4, the same number
				// loadTableData passes to the request. A total of 12 shows it; a total of 3 hides
				// it.
				if( cellItem.getTotal() > 4 ) {
					cell.hd_more.setVisibility( View.VISIBLE );
					cell.hd_textMore.setVisibility( View.VISIBLE );
				}else{
					cell.hd_more.setVisibility( View.GONE );
					cell.hd_textMore.setVisibility( View.GONE );
				}

				cell.hd_textMore.setText( "MORE" );
				cell.hd_more.setImageResource( R.drawable.listview_brnext_on );
				cell.hd_textSection.setText( cellItem.getTitle() );				
				if( cellItem.getCellType() == -10 ) {
					cell.hd_icon.setImageResource( R.drawable.list_ic_tidal_albums );
				}else if( cellItem.getCellType() == -12 ){
					cell.hd_icon.setImageResource( R.drawable.list_ic_tidal_artists );
				}else if( cellItem.getCellType() == -11 ){
					cell.hd_icon.setImageResource( R.drawable.list_ic_tidal_tracks );
				}else{
					cell.hd_icon.setImageResource( R.drawable.list_ic_trans );
				}

				// The header's early return skips the row sizing and image loading that the other
				// branches do.
				cell.hd_textMore.setTag( cellItem );
				cell.hd_textMore.setOnClickListener( onMoreClickListener );
				return;
			}else if( getItemViewType( arg1 ) == 3 ) {
				String imageUrl = cellItem.getImage_large();
				// Cancels any Picasso load still aimed at this recycled image view, so an older
				// row's image cannot land after the new one is set.
				Picasso.with( getActivity() ).cancelRequest( cell.tr_imageThumb );

				if( imageUrl != null && imageUrl.length() != 0 ) {
					if( imageUrl.trim().length() == 0 ) {
						cell.tr_imageThumb.setImageResource( R.drawable.list_ic_tidal_trans_w  );
					}else{
						Picasso.with( getActivity() )
						.load(imageUrl)
						.error(R.drawable.list_ic_tidal_trans_w )
						.placeholder(R.drawable.list_ic_tidal_trans_w )
						.into(cell.tr_imageThumb);
					}
				}else{
					cell.tr_imageThumb.setImageResource( R.drawable.list_ic_tidal_trans_w  );
				}	

				cell.tr_textLabel.setText( cellItem.getTitle() );
				cell.tr_detailTextLabel.setText( cellItem.getArtist_name() );
				if( cellItem.getHires()  ) {
					cell.tr_hiresLabel.setText( "HI-RES" );
					cell.tr_hiresLabel.setVisibility( View.VISIBLE );
				}else{
					cell.tr_hiresLabel.setVisibility( View.GONE );
				}
				cell.tr_genreLabel.setText( cellItem.getGenre_name() );

				// Track rows without any of the three rights have their labels disabled, and
				// tapping one brings up the refusal notice from the handler.
				if( cellItem.getStreamable() || cellItem.getDownloadable() || cellItem.getSampleable() ) {
					DLog.d( TAG, "streaming : " + cellItem.getStreamable() + " , download : " + cellItem.getDownloadable() + " , sample : " + cellItem.getSampleable() );
					cell.tr_textLabel.setEnabled( true );
					cell.tr_detailTextLabel.setEnabled( true );
				}else{
					cell.tr_textLabel.setEnabled( false );
					cell.tr_detailTextLabel.setEnabled( false );
				}

				cell.tr_btnInfo.setTag( cellItem );
				cell.tr_btnInfo.setOnClickListener( onTrackInfoClickListener );
			}else if( getItemViewType( arg1 ) == 22 ) {
				String imageUrl = cellItem.getImage_large();
				Picasso.with( getActivity() ).cancelRequest( cell.ar_imageThumb );

				if( imageUrl != null && imageUrl.length() != 0 ) {
					if( imageUrl.trim().length() == 0 ) {
						cell.ar_imageThumb.setImageResource( R.drawable.list_ic_veltabex_trans  );
					}else{
						Picasso.with( getActivity() )
						.load(imageUrl)
						.error(R.drawable.list_ic_veltabex_trans )
						.placeholder(R.drawable.list_ic_veltabex_trans )
						.into(cell.ar_imageThumb);
					}
				}else{
					cell.ar_imageThumb.setImageResource( R.drawable.list_ic_veltabex_trans  );
				}	

				cell.ar_textLabel.setText( cellItem.getTitle() );
				cell.ar_detailTextLabel.setText( cellItem.getAlbum_count() + " albums" );
			}else if( getItemViewType( arg1 ) == 0 ) {
				cell.itemView.setLayoutParams(new AbsListView.LayoutParams( colWidth / 2, ( colWidth / 2 ) + 160 )); 
				String imageUrl = cellItem.getImage_large();
				Picasso.with( getActivity() ).cancelRequest( cell.al_imageThumb );

				if( imageUrl != null && imageUrl.length() != 0 ) {
					if( imageUrl.trim().length() == 0 ) {
						cell.al_imageThumb.setImageResource( R.drawable.list_ic_trans );
					}else{
						Picasso.with( getActivity() )
						.load(imageUrl)
						.error(R.drawable.list_ic_trans)
						.placeholder(R.drawable.list_ic_trans)
						.into(cell.al_imageThumb);
					}
				}else{
					cell.al_imageThumb.setImageResource( R.drawable.list_ic_trans );
				}	

				cell.al_textLabel.setText( cellItem.getTitle() );
				cell.al_detailTextLabel.setText( cellItem.getArtist_name() );
				if( cellItem.getHires()  ) {
					cell.al_hiresLabel.setText( "HI-RES" );
					cell.al_hiresLabel.setVisibility( View.VISIBLE );
				}else{
					cell.al_hiresLabel.setVisibility( View.GONE );
				}
				cell.al_genreLabel.setText( cellItem.getGenre_name() );
			}
		}

		/**
		 * Any header row maps to -2 whatever its cell type, so all three section headers share one
		 * layout. Any other cell type not listed falls back to -1, the artist row view.
		 */
		@Override
		public int getItemViewType(int position) {
			int returnValue = -1;

			VeltabexItem cellItem = arrNewRelease.get( position );

			if( cellItem.getHeader() ) {
				returnValue = -2;
			}else{
				if( cellItem.getCellType() == -1 ) {
					returnValue = -1;
				}else if( cellItem.getCellType() == 0 ) {
					returnValue = 0;
				}else if( cellItem.getCellType() == 22 ) {
					returnValue = 22;
				}else if( cellItem.getCellType() == 3 ) {
					returnValue = 3;
				}
			}

			return returnValue;
		}

		/**
		 * Each view type inflates its own layout, and the holder constructor looks up only that
		 * layout's views.
		 */
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			ViewHolder holder = null;
			LayoutInflater mInflater = LayoutInflater.from(parent.getContext());

			if( viewType == -1 ) {
				View sView = mInflater.inflate( R.layout.list_veltabex_final_header, parent, false );
				holder = new ViewHolder( sView, -1 );			
			}else if( viewType == -2 ) {
				View sView = mInflater.inflate( R.layout.list_tidal_sectionheader_more, parent, false );
				holder = new ViewHolder( sView, -2 );			
			}else if( viewType == 0 ) {
				View sView = mInflater.inflate( R.layout.list_veltabex_albums, parent, false );
				holder = new ViewHolder( sView, 0 );			
			}else if( viewType == 3 ) {
				View sView = mInflater.inflate( R.layout.list_veltabex_selected_tracks, parent, false );
				holder = new ViewHolder( sView, 3 );			
			}else if( viewType == 22 ) {
				View sView = mInflater.inflate( R.layout.list_veltabex_selected_artists, parent, false );
				holder = new ViewHolder( sView, 22 );			
			}

			return holder;
		}

		private View.OnClickListener more = new View.OnClickListener() {
			@Override
			public void onClick( View v ) {			
				VeltabexItem cellItem = (VeltabexItem) v.getTag();

				Message msg = new Message();
				msg.what = -66;
				msg.obj = cellItem;
				mMainHandler.sendMessage( msg );
			}
		};

		/**
		 * Opens the "more" page for the tapped section. Albums (-10) pass type 0, similar artists
		 * (-12) pass 2, and any other header, including tracks (-11), passes 1. bViewFirst is
		 * cleared first, so returning to this page does not show the overlay again.
		 */
		private View.OnClickListener onMoreClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bViewFirst = false;

				VeltabexItem cellItem = (VeltabexItem) v.getTag();

				Veltabex_Artist_more more = new Veltabex_Artist_more();
				Bundle args = new Bundle();

				if( cellItem.getCellType() == -10 ) {
					args.putInt( "nVeltabexType", 0 );
				}else if( cellItem.getCellType() == -12 ){
					args.putInt( "nVeltabexType", 2 );
				}else{
					args.putInt( "nVeltabexType", 1 );
				}
				args.putString( "app_id", "YOUR_VELTABEX_APP_ID" );
				args.putString( "artist_id", str_artistId );
				args.putString( "strNaviTitle", strNaviTitle );
				args.putBoolean( "favorite", false );
				more.setArguments( args );
				((BaseContainerFragment)getParentFragment()).replaceFragment( more, true );
			}
		};
	}

	/**
	 * Holds view references for all five row layouts. The constructor fills only the group that
	 * matches its type and leaves the others null, so binding must read only the group for that
	 * row's type.
	 */
	private class ViewHolder extends RecyclerView.ViewHolder {
		// extra header
		ImageView imageThumb;
		TextView titleLabel,
		artistLabel,
		hiresLabel,
		moreLabel;
		Button discLabel, durationLabel, tracksLabel, playButton;

		ImageView hd_icon, hd_more;
		TextView hd_textSection, hd_textMore;

		ImageView al_imageThumb;
		TextView al_textLabel, al_detailTextLabel, al_hiresLabel, al_genreLabel;

		ImageView ar_imageThumb;
		TextView ar_textLabel, ar_detailTextLabel;

		ImageView tr_imageThumb;
		TextView tr_textLabel, tr_detailTextLabel, tr_hiresLabel, tr_genreLabel;
		Button tr_btnInfo;


		public ViewHolder( View convertView, int type ) {
			super(convertView);

			if( type == -1 ) {
				imageThumb = (ImageView)convertView.findViewById( R.id.imageThumb );
				titleLabel = (TextView)convertView.findViewById( R.id.titleLabel ); 
				artistLabel = (TextView)convertView.findViewById( R.id.artistLabel ); 
				hiresLabel = (TextView)convertView.findViewById( R.id.hiresLabel ); 
				moreLabel = (TextView)convertView.findViewById( R.id.moreLabel ); 
				discLabel = (Button)convertView.findViewById( R.id.discLabel ); 
				durationLabel = (Button)convertView.findViewById( R.id.durationLabel ); 
				tracksLabel = (Button)convertView.findViewById( R.id.tracksLabel ); 
				playButton = (Button)convertView.findViewById( R.id.playButton ); 
			}else if( type == -2 ) {
				hd_icon = (ImageView) convertView.findViewById( R.id.image_section_icon );
				hd_more = (ImageView) convertView.findViewById( R.id.image_section_more );
				hd_textSection = (TextView) convertView.findViewById( R.id.text_section_title );
				hd_textMore = (TextView) convertView.findViewById( R.id.text_section_more );
			}else if( type == 0 ) {
				al_imageThumb = (ImageView)convertView.findViewById( R.id.imageThumb );
				al_textLabel = (TextView)convertView.findViewById( R.id.textLabel ); 
				al_detailTextLabel = (TextView)convertView.findViewById( R.id.detailTextLabel ); 
				al_hiresLabel = (TextView)convertView.findViewById( R.id.hiresLabel ); 
				al_genreLabel = (TextView)convertView.findViewById( R.id.genreLabel ); 
			}else if( type == 22 ) {
				ar_imageThumb = (ImageView)convertView.findViewById( R.id.imageThumb );
				ar_textLabel = (TextView)convertView.findViewById( R.id.textLabel ); 
				ar_detailTextLabel = (TextView)convertView.findViewById( R.id.detailTextLabel ); 
			}else if( type == 3 ) {
				tr_imageThumb = (ImageView)convertView.findViewById( R.id.imageThumb );
				tr_textLabel = (TextView)convertView.findViewById( R.id.textLabel ); 
				tr_detailTextLabel = (TextView)convertView.findViewById( R.id.detailTextLabel ); 
				tr_hiresLabel = (TextView)convertView.findViewById( R.id.hiresLabel ); 
				tr_genreLabel = (TextView)convertView.findViewById( R.id.genreLabel ); 
				tr_btnInfo = (Button)convertView.findViewById( R.id.btnInfo ); 
			}

			// Every row gets the same click listener. Which action runs is decided at click time
			// from the row's item, not from the holder type.
			convertView.setOnClickListener( mOnClickListener );
		}

		/**
		 * Headers and the artist row are ignored. An album tile opens the album page, a
		 * similar-artist row opens a new artist page, and a track row asks the handler to play it
		 * (5555). The position is read at click time, so it follows the row currently bound to
		 * this holder.
		 */
		private View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VeltabexItem cellItem = arrNewRelease.get( getPosition() );

				if( ! cellItem.getHeader() && cellItem.getCellType() != -10 && cellItem.getCellType() != -12 && cellItem.getCellType() != -11 && cellItem.getCellType() != -1 && cellItem.getCellType() != -2  ) {
					if( cellItem.getCellType() == 0 ) {
						bViewFirst = false;
						Veltabex_Album albums = new Veltabex_Album();
						Bundle args = new Bundle();
						args.putInt( "nVeltabexType", 0 );
						args.putString( "app_id", "YOUR_VELTABEX_APP_ID" );
						args.putString( "album_id", cellItem.getId() );
						args.putString( "strNaviTitle", cellItem.getTitle() );
						args.putBoolean( "favorite", false );
						albums.setArguments( args );
						((BaseContainerFragment)getParentFragment()).replaceFragment( albums, true );
					}else if( cellItem.getCellType() == 22 ) {
						bViewFirst = false;
						Veltabex_Artist artist = new Veltabex_Artist();
						Bundle args = new Bundle();
						args.putInt( "nVeltabexType", 2 );
						args.putString( "app_id", "YOUR_VELTABEX_APP_ID" );
						args.putString( "artist_id", cellItem.getId() );
						args.putString( "strNaviTitle", cellItem.getTitle() );
						args.putBoolean( "favorite", false );
						artist.setArguments( args );
						((BaseContainerFragment)getParentFragment()).replaceFragment( artist, true );
					}else if( cellItem.getCellType() == 3 ) {
						Message msg = new Message();
						msg.what = 5555;
						msg.obj = cellItem;
						mMainHandler.sendMessage( msg );
					}
				}
			}
		};
	}

	// Navigation - menu
	private void navigationInfo() {
		// Builds the artist menu from the cached favourites. The first entry is delete when the
		// artist is already a favourite, otherwise add, and Cancel follows. An unfilled cache
		// therefore offers add.
		boolean bFavoriteAdd = false;
		bFavoriteAdd = getFavoriteCheckArtist( str_artistId );

		ArrayList<Veltabex_RightSideViewController> arrItem = new ArrayList<Veltabex_RightSideViewController>();

		if( bFavoriteAdd ) {
			Veltabex_RightSideViewController cell0 = new Veltabex_RightSideViewController( Veltabex_RightSideViewController.RIGHT_DELETE, R.drawable.list_ic_veltabex_favoritedelete, "Delete from Favourites" );
			arrItem.add( cell0 );
		}else{
			Veltabex_RightSideViewController cell0 = new Veltabex_RightSideViewController( Veltabex_RightSideViewController.RIGHT_FAVORITE, R.drawable.selected_veltabex_list_favourite, "Add to Favourites" );
			arrItem.add( cell0 );
		}

		Veltabex_RightSideViewController cancel = new Veltabex_RightSideViewController( Veltabex_RightSideViewController.RIGHT_CANCEL, -1, getString( R.string.cancel ) );
		arrItem.add( cancel );	

		// The dialog is shown before setContentView, so the custom list replaces the content that
		// AlertDialog sets up when it is first shown.
		AlertDialog.Builder ADB = new AlertDialog.Builder( getActivity() );
		final AlertDialog AD = ADB.create();
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );	
		View customView = inflater.inflate( R.layout.alert_tidal_right_list, null );

		ListView lvRight = (ListView) customView.findViewById( R.id.lv_tidal_right );
		Veltabex_RightSideViewControllerAdatper trackAdapter = new Veltabex_RightSideViewControllerAdatper( getActivity(), arrItem );
		lvRight.setAdapter( trackAdapter );
		lvRight.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Veltabex_RightSideViewController cell = arrItem.get( position );

				switch( cell.getMenuID() ) {
				case Veltabex_RightSideViewController.RIGHT_CANCEL:
					AD.dismiss();
					break;

				case Veltabex_RightSideViewController.RIGHT_FAVORITE:

					// Favourite type 2 marks an artist. On success, the toast and cache refresh
					// run on the UI thread. When this page was opened from favourites, the
					// favourites list is asked to reload with -5. The dialog is dismissed whether
					// or not the call succeeded.
					VeltabexSession.favoriteService_create( new VeltabexCallBack.ResponseBooleanCallback() {
						@Override
						public void onResponse(boolean res) {
							if( res && getActivity() != null ) {								
								getActivity().runOnUiThread( new Runnable() {
									@Override
									public void run() {										
										VeltabexSession.setToastView( getActivity(), R.string.vtuner_added );
										getFavoriteCheck( str_app_id );

										if( bFavoriteMode ) {
											if( Veltabex_Menu_FavouritesViewController.class != null ) {
												Veltabex_Menu_FavouritesViewController.mMainHandler.sendEmptyMessage( -5 );
											}
										}
										AD.dismiss();
									}
								});
							}
							AD.dismiss();
						}
					}, 2, str_app_id, str_artistId );
					break;

				// The dialog closes before the request, so the delete result arrives with no menu
				// on screen. Only success shows a toast, refreshes the cache and clears the
				// overlay.
				case Veltabex_RightSideViewController.RIGHT_DELETE:
					AD.dismiss();				
					VeltabexSession.favoriteService_delete( new VeltabexCallBack.ResponseBooleanCallback() {
						@Override
						public void onResponse(boolean res) {
							if( res && getActivity() != null ) {								
								getActivity().runOnUiThread( new Runnable() {
									@Override
									public void run() {										
										VeltabexSession.setToastView( getActivity(), R.string.vtuner_remove );
										getFavoriteCheck( str_app_id );

										if( bFavoriteMode ) {
											if( Veltabex_Menu_FavouritesViewController.class != null ) {
												Veltabex_Menu_FavouritesViewController.mMainHandler.sendEmptyMessage( -5 );
											}
										}
										AD.dismiss();
										stopActivity();
									}
								});
							}
						}
					}, 2, str_app_id, str_artistId );
					break;

				case Veltabex_RightSideViewController.RIGHT_GO_TO_ARTIST:
					AD.dismiss();
					break;
					
				default:
					break;
				}
			}
		});

		AD.show();
		AD.setContentView( customView );
	}

	// Menu - track
	public void trackInfo( Object obj ) {
		// Builds the track menu: add or delete by the cached favourites, then add to playlist, go
		// to album, go to artist and Cancel. The item is final so that every click handler and
		// network callback below reads the same track.
		final VeltabexItem cellItem = (VeltabexItem) obj;

		boolean bFavoriteAdd = false;
		bFavoriteAdd = getFavoriteCheckTrack( cellItem.getId() );

		ArrayList<Veltabex_RightSideViewController> arrItem = new ArrayList<Veltabex_RightSideViewController>();

		if( bFavoriteAdd ) {
			Veltabex_RightSideViewController cellDelete = new Veltabex_RightSideViewController( Veltabex_RightSideViewController.RIGHT_DELETE, R.drawable.list_ic_veltabex_favoritedelete,  "Delete from Favourites" );
			arrItem.add( cellDelete );
		}else{
			Veltabex_RightSideViewController cellFavorite = new Veltabex_RightSideViewController( Veltabex_RightSideViewController.RIGHT_FAVORITE, R.drawable.list_ic_veltabex_favoriteadd, "Add to Favourites" );
			arrItem.add( cellFavorite );
		}

		Veltabex_RightSideViewController cellAddTo = new Veltabex_RightSideViewController( Veltabex_RightSideViewController.RIGHT_ADD_TO_PLAYLIST, R.drawable.list_ic_tidal_addtoplaylist_off, "Add to Playlist" );
		arrItem.add( cellAddTo );

		Veltabex_RightSideViewController cellGoAlbum = new Veltabex_RightSideViewController( Veltabex_RightSideViewController.RIGHT_GO_TO_ALBUM, R.drawable.list_ic_tidal_gotoalbum_off, "Go to Album" );
		arrItem.add( cellGoAlbum );
		Veltabex_RightSideViewController cellGoArtist = new Veltabex_RightSideViewController( Veltabex_RightSideViewController.RIGHT_GO_TO_ARTIST, R.drawable.list_ic_tidal_gotoartist_off, "Go to Artist" );
		arrItem.add( cellGoArtist );

		Veltabex_RightSideViewController cellCancel = new Veltabex_RightSideViewController( Veltabex_RightSideViewController.RIGHT_CANCEL, -1,  getString( R.string.cancel ) );
		arrItem.add( cellCancel );	

		AlertDialog.Builder ADB = new AlertDialog.Builder( getActivity() );
		final AlertDialog AD = ADB.create();
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );	
		View customView = inflater.inflate( R.layout.alert_tidal_right_list, null );

		ListView lvRight = (ListView) customView.findViewById( R.id.lv_tidal_right );
		Veltabex_RightSideViewControllerAdatper trackAdapter = new Veltabex_RightSideViewControllerAdatper( getActivity(), arrItem );
		lvRight.setAdapter( trackAdapter );
		lvRight.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Veltabex_RightSideViewController cell = arrItem.get( position );

				switch( cell.getMenuID() ) {
				case Veltabex_RightSideViewController.RIGHT_ADD_TO_PLAYLIST:
					// Builds the playlist picker with "new playlist" (-5) first, then one row (-6)
					// per user playlist, then Cancel (-88). Each playlist row carries this track's
					// id. The list goes to the handler as message 66 with arg1 0, so only this
					// track is added. A parse error leaves the menu open.
					VeltabexSession.playlistService_getUserPlaylists( new VeltabexCallBack.ResponseStringCallback() {
						@Override
						public void onResponse( String res ) {
							if( res != null ) {
								try {
									ArrayList<VeltabexItem> arrPlaylistAdd = new ArrayList<VeltabexItem>();

									VeltabexItem item0 = new VeltabexItem();
									item0.cellType( -5 );
									item0.title( getString( R.string.queue_new_playlist ) );
									item0.playlist_track_id( cellItem.getId() );
									arrPlaylistAdd.add( item0 );

									JSONObject json = new JSONObject( res );
									JSONArray array =  json.getJSONObject( "playlists" ).getJSONArray( "items" );

									for( int nCnt = 0; nCnt < array.length(); nCnt++ ) {
										JSONObject cellJson = array.getJSONObject( nCnt );
										VeltabexItem cell = new VeltabexItem();
										cell.cellType( -6 );
										if( ! cellJson.isNull( "id" ) ) {
											cell.id( cellJson.getString( "id" ) );
										}
										if( ! cellJson.isNull( "name" ) ) {
											cell.title( cellJson.getString( "name" ) );
										}
										cell.playlist_track_id( cellItem.getId() );
										arrPlaylistAdd.add( cell );
									}

									VeltabexItem itemCancel = new VeltabexItem();
									itemCancel.cellType( -88 );
									itemCancel.title( getString( R.string.cancel ) );
									arrPlaylistAdd.add( itemCancel );

									Message msg = new Message();
									msg.what = 66;
									msg.obj = arrPlaylistAdd;
									msg.arg1 = 0;
									mMainHandler.sendMessage( msg );
									AD.dismiss();
								} catch( JSONException e ) {
									e.printStackTrace();
								}
							}else{
								AD.dismiss();
							}
						}
					}, str_app_id, MainActivity.veltabex_userId, 0, 10 );
					break;

				// The overlay is shown while the request runs and stopped once the callback
				// returns, whether or not it succeeded. The favourite type passed is the row's own
				// cell type.
				case Veltabex_RightSideViewController.RIGHT_FAVORITE:
					startActivity();
					VeltabexSession.favoriteService_create( new VeltabexCallBack.ResponseBooleanCallback() {
						@Override
						public void onResponse( boolean res ) {
							if( res ) {								
								getActivity().runOnUiThread( new Runnable() {
									@Override
									public void run() {										
										VeltabexSession.setToastView( getActivity(), R.string.vtuner_added );
										getFavoriteCheck( str_app_id );
										AD.dismiss();
										stopActivity();
									}
								});
							}
							AD.dismiss();
							stopActivity();
						}
					}, cellItem.getCellType(), str_app_id, cellItem.getId() );
					break;

				// Same flow as adding, through the delete call. Only success shows the toast and
				// refreshes the cache.
				case Veltabex_RightSideViewController.RIGHT_DELETE:
					startActivity();
					VeltabexSession.favoriteService_delete( new VeltabexCallBack.ResponseBooleanCallback() {
						@Override
						public void onResponse( boolean res ) {
							if( res ) {								
								getActivity().runOnUiThread( new Runnable() {
									@Override
									public void run() {										
										VeltabexSession.setToastView( getActivity(), R.string.vtuner_remove );
										getFavoriteCheck( str_app_id );
										AD.dismiss();
										stopActivity();
									}
								});
							}
							AD.dismiss();
							stopActivity();
						}
					}, cellItem.getCellType(), str_app_id, cellItem.getId() );
					break;

				// Opens the track's album with its album id and album name; bViewFirst is cleared
				// first, so returning skips the overlay.
				case Veltabex_RightSideViewController.RIGHT_GO_TO_ALBUM:
					AD.dismiss();
					bViewFirst = false;
					Veltabex_Album albums = new Veltabex_Album();
					Bundle args0 = new Bundle();
					args0.putInt( "nVeltabexType", 0 );
					args0.putString( "app_id", "YOUR_VELTABEX_APP_ID" );
					args0.putString( "album_id", cellItem.getAlbum_id() );
					args0.putString( "strNaviTitle", cellItem.getAlbum_name() );
					args0.putBoolean( "favorite", false );
					albums.setArguments( args0 );
					((BaseContainerFragment)getParentFragment()).replaceFragment( albums, true );
					break;

				// Opens a new artist page for the track's artist, as a similar-artist row would.
				case Veltabex_RightSideViewController.RIGHT_GO_TO_ARTIST:
					AD.dismiss();
					bViewFirst = false;
					Veltabex_Artist artist = new Veltabex_Artist();
					Bundle args1 = new Bundle();
					args1.putInt( "nVeltabexType", 2 );
					args1.putString( "app_id", "YOUR_VELTABEX_APP_ID" );
					args1.putString( "artist_id", cellItem.getArtist_id() );
					args1.putString( "strNaviTitle", cellItem.getArtist_name() );
					args1.putBoolean( "favorite", false );
					artist.setArguments( args1 );
					((BaseContainerFragment)getParentFragment()).replaceFragment( artist, true );
					break;

				case Veltabex_RightSideViewController.RIGHT_CANCEL:
					AD.dismiss();
					break;
					
				default:
					break;
				}
			}
		});

		AD.show();
		AD.setContentView( customView );
	}

	// add playlist - only one track
	public void getPlaylistAddTrack( Object obj ) {
		// Shows the playlist picker for a single track; a null list shows nothing. New playlist
		// opens the name dialog, Cancel closes, and any other row adds the track to that playlist.
		// The picker is dismissed after every click, once the switch ends.
		if( obj != null ) {
			@SuppressWarnings("unchecked")
			final ArrayList<VeltabexItem> arrList = (ArrayList<VeltabexItem>) obj;

			AlertDialog.Builder ADB = new AlertDialog.Builder( getActivity() );
			final AlertDialog AD = ADB.create();
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );	
			View customView = inflater.inflate( R.layout.layout_dialog_tidal_addtoplaylist, null );

			TextView txtTitle = (TextView) customView.findViewById( R.id.dialog_list_title );
			txtTitle.setText( R.string.add_to_playlist );		
			ListView listView = (ListView) customView.findViewById( R.id.dialog_list_listview );
			listView .setVisibility(View.VISIBLE );		
			VeltabexPlaylistAdapter tidalPlaylistAddTrackAdapter = new VeltabexPlaylistAdapter( getActivity(), arrList );
			listView.setAdapter( tidalPlaylistAddTrackAdapter );
			listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View currentView, int position, long lposition) {
					VeltabexItem itemCell = arrList.get( position );

					switch( itemCell.getCellType() ) {
					case -5:
						setCreateNewPlaylistTrack( AD, itemCell, itemCell.getPlaylist_track_id() );
						break;

					case -88:
						AD.dismiss();
						break;

					default:
						// The playlist id comes from the tapped row and the track id from the id
						// that trackInfo stored on it. Only success shows the toast and refreshes
						// the favourites cache.
						VeltabexSession.playlistService_addTracks( new VeltabexCallBack.ResponseBooleanCallback() {							
							@Override
							public void onResponse(boolean res) {
								if( res && getActivity() != null ) {								
									getActivity().runOnUiThread( new Runnable() {
										@Override
										public void run() {										
											VeltabexSession.setToastView( getActivity(), R.string.vtuner_added );											
											getFavoriteCheck( str_app_id );
										}
									});
								}
								AD.dismiss();
							}
						}, str_app_id, itemCell.getId(), itemCell.getPlaylist_track_id() );
						break;
					}		
					AD.dismiss();
				}
			});
			AD.show();
			AD.setContentView( customView );	
			AD.setCanceledOnTouchOutside( false );
		}
	}

	/**
	 * Closes the picker, then asks for a playlist name. The keyboard's done action only handles an
	 * empty name: it closes the dialog and shows a notice. The positive button either does the
	 * same or creates the playlist with this one track, closing the dialog once the call returns.
	 */
	private void setCreateNewPlaylistTrack( AlertDialog alert, VeltabexItem cellItem, String trackId ) {
		if( alert != null ) {
			alert.dismiss();
		}

		AlertDialog.Builder ADB = new AlertDialog.Builder( getActivity() );
		final AlertDialog AD = ADB.create();
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );	
		View customView = inflater.inflate( R.layout.layout_dialog_playlist, null );

		final EditText input = (EditText) customView.findViewById( R.id.dialog_playlist_edittext );
		Button positiveButton = (Button) customView.findViewById( R.id.dialog_playlist_btn_positive );
		Button negativeButton = (Button) customView.findViewById( R.id.dialog_playlist_btn_negative );

		positiveButton.setText( R.string.new_ );
		negativeButton.setText( R.string.cancel );		
		input.setOnEditorActionListener( new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction( TextView v, int actionId, KeyEvent event ) {
				if( actionId == EditorInfo.IME_ACTION_DONE ) {
					Editable E = input.getText();
					String UserInputString = E.toString();
					if( UserInputString.equals("") || UserInputString == null ) {
						AD.dismiss();	

						getActivity().runOnUiThread( new Runnable() {
							@Override
							public void run() {
								VeltabexSession.setTitleMessageDialog( getActivity(), R.string.notice, R.string.please_enter_playlist_name );
							}
						});
					}
				}
				// Returning false leaves the keyboard's normal handling of the action in place.
				return false;
			}
		});
		positiveButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Editable E = input.getText();
				String UserInputString = E.toString();

				if( UserInputString.equals("") || UserInputString == null ) {
					AD.dismiss();				
					VeltabexSession.setTitleMessageDialog( getActivity(), R.string.notice, R.string.please_enter_playlist_name );
				}else{
					VeltabexSession.playlistService_create( new VeltabexCallBack.ResponseBooleanCallback() {
						@Override
						public void onResponse(boolean res) {
							if( res && getActivity() != null ) {								
								getActivity().runOnUiThread( new Runnable() {
									@Override
									public void run() {										
										VeltabexSession.setToastView( getActivity(), R.string.vtuner_added );							
									}
								});
							}
							AD.dismiss();
						}
					}, str_app_id, UserInputString, trackId );
				}
			}
		});
		negativeButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AD.dismiss();
			}
		});
		AD.show();
		AD.setContentView( customView );
		AD.setCanceledOnTouchOutside( false );
		// let the dialog take focus so the soft keyboard shows for the text field
		AD.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM );
		// Keeps the keyboard open as soon as the dialog appears, so the name can be typed without
		// tapping the field first.
		AD.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE );
	}

	// add all listed tracks
	public void getPlaylistAdd( Object obj ) {
		// Same picker as getPlaylistAddTrack, but the chosen playlist receives every track row
		// (type 3) on the page. Album tiles and headers are not added. The picker is dismissed
		// after every click, once the switch ends.
		if( obj != null ) {
			@SuppressWarnings("unchecked")
			final ArrayList<VeltabexItem> arrList = (ArrayList<VeltabexItem>) obj;

			AlertDialog.Builder ADB = new AlertDialog.Builder( getActivity() );
			final AlertDialog AD = ADB.create();
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );	
			View customView = inflater.inflate( R.layout.layout_dialog_tidal_addtoplaylist, null );

			TextView txtTitle = (TextView) customView.findViewById( R.id.dialog_list_title );
			txtTitle.setText( R.string.add_to_playlist );		
			ListView listView = (ListView) customView.findViewById( R.id.dialog_list_listview );
			listView.setVisibility( View.VISIBLE );		
			VeltabexPlaylistAdapter tidalPlaylistAddTrackAdapter = new VeltabexPlaylistAdapter( getActivity(), arrList );
			listView.setAdapter( tidalPlaylistAddTrackAdapter );
			listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View currentView, int position, long lposition) {
					VeltabexItem itemCell = arrList.get( position );

					switch( itemCell.getCellType() ) {
					case -5:
						setCreateNewPlaylist( AD );
						break;

					case -88:
						AD.dismiss();
						break;

					default:
						// The track rows are collected when the click happens, so rows added after
						// the picker opened are included.
						final ArrayList<VeltabexItem> arrAdd = new ArrayList<VeltabexItem>();
						for( int nCnt = 0; nCnt < arrNewRelease.size(); nCnt++ ) {
							if( arrNewRelease.get( nCnt ).getCellType() == 3 ) {
								arrAdd.add( arrNewRelease.get( nCnt ) );
							}
						}

						VeltabexSession.playlistService_addTracks( new VeltabexCallBack.ResponseBooleanCallback() {
							@Override
							public void onResponse(boolean res) {
								if( res && getActivity() != null ) {								
									getActivity().runOnUiThread( new Runnable() {
										@Override
										public void run() {										
											VeltabexSession.setToastView( getActivity(), R.string.vtuner_added );											
										}
									});
								}
								AD.dismiss();
							}
						}, str_app_id, itemCell.getId(), arrAdd );
						break;
					}		
					AD.dismiss();
				}
			});
			AD.show();
			AD.setContentView( customView );	
			AD.setCanceledOnTouchOutside( false );
		}
	}

	/**
	 * Closes the picker, then asks for a name. Confirming a non-empty name creates the playlist
	 * with every track row collected at that moment; an empty name closes the dialog and shows a
	 * notice instead.
	 */
	private void setCreateNewPlaylist( AlertDialog alert ) {
		if( alert != null ) {
			alert.dismiss();
		}

		AlertDialog.Builder ADB = new AlertDialog.Builder( getActivity() );
		final AlertDialog AD = ADB.create();
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );	
		View customView = inflater.inflate( R.layout.layout_dialog_playlist, null );

		final EditText input = (EditText) customView.findViewById( R.id.dialog_playlist_edittext );
		Button positiveButton = (Button) customView.findViewById( R.id.dialog_playlist_btn_positive );
		Button negativeButton = (Button) customView.findViewById( R.id.dialog_playlist_btn_negative );

		positiveButton.setText( R.string.new_ );
		negativeButton.setText( R.string.cancel );		
		input.setOnEditorActionListener( new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction( TextView v, int actionId, KeyEvent event ) {
				if( actionId == EditorInfo.IME_ACTION_DONE ) {
					Editable E = input.getText();
					String UserInputString = E.toString();
					if( UserInputString.equals("") || UserInputString == null ) {
						AD.dismiss();	

						getActivity().runOnUiThread( new Runnable() {
							@Override
							public void run() {
								VeltabexSession.setTitleMessageDialog( getActivity(), R.string.notice, R.string.please_enter_playlist_name );
							}
						});
					}
				}
				return false;
			}
		});
		positiveButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Editable E = input.getText();
				String UserInputString = E.toString();

				if( UserInputString.equals("") || UserInputString == null ) {
					AD.dismiss();				
					VeltabexSession.setTitleMessageDialog( getActivity(), R.string.notice, R.string.please_enter_playlist_name );
				}else{
					final ArrayList<VeltabexItem> arrAdd = new ArrayList<VeltabexItem>();
					for( int nCnt = 0; nCnt < arrNewRelease.size(); nCnt++ ) {
						if( arrNewRelease.get( nCnt ).getCellType() == 3 ){ 
							arrAdd.add(  arrNewRelease.get( nCnt ) );
						}
					}	

					VeltabexSession.playlistService_create( new VeltabexCallBack.ResponseBooleanCallback() {
						@Override
						public void onResponse(boolean res) {
							if( res && getActivity() != null ) {								
								getActivity().runOnUiThread( new Runnable() {
									@Override
									public void run() {										
										VeltabexSession.setToastView( getActivity(), R.string.vtuner_added );							
									}
								});
							}
							AD.dismiss();
						}
					}, str_app_id, UserInputString, arrAdd );
				}
			}
		});
		negativeButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AD.dismiss();
			}
		});
		AD.show();
		AD.setContentView( customView );
		AD.setCanceledOnTouchOutside( false );
		// let the dialog take focus so the soft keyboard shows for the text field
		AD.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM );
		AD.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE );
	}

	/**
	 * Posts a titled toast to the UI thread, so the handler and network callbacks can both call
	 * it. It needs an attached activity.
	 */
	public void setToastView( int title, int message ) {
		getActivity().runOnUiThread( new Runnable() {
			@Override
			public void run() {
				VeltabexSession.setToastView( getActivity(), title, message );							
			}
		});
	}

	/**
	 * Posts a long toast with just a message to the UI thread. The streaming-plan warning in the
	 * play paths uses it.
	 */
	public void setToastViewPopUp( final int message ) {
		getActivity().runOnUiThread( new Runnable() {
			@Override
			public void run() {
				VeltabexSession.setToastViewLong( getActivity(), message );							
			}
		});
	}
}
