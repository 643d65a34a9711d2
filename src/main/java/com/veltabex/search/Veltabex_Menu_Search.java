/*
 * Shows search results for one query as a single grid: an Albums section, then Tracks, then
 * Artists, each led by a header row and requested four items at a time. onCreate reads the query
 * from the arguments, starts loading the favourites list and begins a chain of requests (album
 * search, then track search, then artist search), each started from the previous response. Each
 * response is parsed into VeltabexItem rows that addResults appends to arrNewRelease on the main
 * thread, and the adapter draws them by cell type. Row taps, the track info button and the dialog
 * menus all post Messages to mMainHandler, which opens album or artist screens, starts playback,
 * or shows the track menu or the playlist picker. arrFavoriteList is shared state:
 * getFavoriteCheck replaces it and the three favourite checks read it.
 */
package com.veltabex.search;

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
import com.veltabex.artist.Veltabex_Artist;
import com.veltabex.playlist.VeltabexPlaylistAdapter;
import com.veltabex.sidemenu.Veltabex_RightSideViewController;
import com.veltabex.sidemenu.Veltabex_RightSideViewControllerAdatper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that must sit inside a BaseContainerFragment, because album, artist and MORE navigation
 * cast getParentFragment() to that type and call replaceFragment on it.
 */
public class Veltabex_Menu_Search extends Fragment {
    private static final String TAG = "Veltabex_Menu_Search";

    /**
     * Static, so one value is shared by every instance of this screen. onCreate and the album and
     * artist navigation cases clear it, and onCreateView shows the loading overlay only when it is
     * true and bProgressDisable is false.
     */
    public static boolean bViewShowFirst = false;

	private ViewGroup mViewGroup = null;

    private RecyclerView recyclerview = null;
	private FrameLayout mProgressLoading = null;
	/**
	 * True means the loading overlay should be hidden. stopActivity and startActivity set it, and
	 * getProgress applies it to the overlay view.
	 */
	private boolean	bProgressDisable = false;

	private Button mBtnNaviLeft1 = null;
	private Button mBtnNaviLeft2 = null;
	private Button mBtnNaviRight1 = null;
	private Button mBtnNaviRight2 = null;
	private TextView mTxtNaviTitle = null;

	/**
	 * Stays null until onCreateView runs, but onCreate has already started the search requests by
	 * then. This is why the search callbacks check it for null before posting
	 * NOTIFYDATASETCHANGED.
	 */
	public Handler mMainHandler = null;

	GridLayoutManager gridLayoutManager = null;
	/**
	 * Half the screen width, used as the width of an album cell so two albums fill a row. For a
	 * 1080-pixel screen this gives 540, and album cells become 540 by 700.
	 */
	int colWidth = 0;

    /**
     * Message code for a plain list refresh. It is chosen away from the small codes the handler
     * also receives: cell types 0, 2 and 3, and the menu codes 33 and 66.
     */
    private static final int NOTIFYDATASETCHANGED = 0xAB00;
    private static final int NOTIFYDATASETCHANGED_MORE = 0xAB01;

	int nType = 0;
	/**
	 * The app id and query come from the arguments, and loadTableData type 0 stores them again.
	 * The track and artist stages of the chain reuse them, and the MORE screen receives them.
	 */
	String str_app_id = null;
	String str_type = null;
	String str_search = null;

	String strNaviTitle = null;

	/**
	 * Every row of every section, in display order, with headers included. The adapter and the
	 * span lookup index it directly, so it is changed only inside addResults, on the main thread.
	 */
	ArrayList<VeltabexItem> arrNewRelease = null;
    /**
     * Null until getFavoriteCheck first runs. Each call then replaces it with a new list, and the
     * response fills that list.
     */
    ArrayList<FavoriteIds> arrFavoriteList;
    /**
     * Created here so that refresh calls made before the view exists have a target. onCreateView
     * replaces it with a new instance attached to the RecyclerView.
     */
    Veltabex_Menu_PlaylistsAdapter adapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		arrNewRelease = new ArrayList<VeltabexItem>();
		adapter = new Veltabex_Menu_PlaylistsAdapter();

		// The static flag is cleared first. At this point mProgressLoading is still null, so
		// startActivity only sets bProgressDisable to false and shows nothing.
		bViewShowFirst = false;
		startActivity();

        // Set to 1 on entry; the exit confirmation sets it to 2 before going back.
        MainActivity.nVeltabexMenuIndex = 1;

		// Without arguments nothing is fetched and the grid stays empty.
		Bundle bundle = getArguments();
		if(bundle != null) {
            strNaviTitle = bundle.getString("strNaviTitle");
			str_app_id = bundle.getString("app_id");
			str_search = bundle.getString("search_id");

			// Favourites load alongside the search. A track menu opened before this response
			// arrives sees the empty list created at the start of the call, so it offers Add
			// rather than Delete.
			getFavoriteCheck(str_app_id);

			// Type 0 starts the album, track, artist chain at offset 0 with four items for each
			// section.
			loadTableData(0, str_app_id, str_search, 0, 4);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mViewGroup = (ViewGroup)inflater.inflate(R.layout.layout_tidal_normal_norecyclerview_drawer, container, false);
		mProgressLoading = (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);
		
		mBtnNaviLeft1 = (Button) mViewGroup.findViewById(R.id.btn_left1_navibar);
		mBtnNaviLeft2 = (Button) mViewGroup.findViewById(R.id.btn_left2_navibar);
		
		mBtnNaviRight1 = (Button) mViewGroup.findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 = (Button) mViewGroup.findViewById(R.id.btn_right2_navibar);
		mTxtNaviTitle = (TextView) mViewGroup.findViewById(R.id.txt_center_navibar);

		recyclerview = (RecyclerView) mViewGroup.findViewById(R.id.recycler_view);
        // Fixed size lets RecyclerView skip re-measuring itself when rows are added, which
        // addResults does once per section.
        recyclerview.setHasFixedSize(true);
        recyclerview.setFocusable(false);
		colWidth = MainActivity.screenWidth / 2;

		// Two spans per row. The span lookup below decides which rows use both spans.
		gridLayoutManager = new GridLayoutManager(getActivity(), 2);
		gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
		gridLayoutManager.setAutoMeasureEnabled(true);
		// Reads arrNewRelease by position, so the list and the adapter must agree. Rows [Albums
		// header, album, album, album, Tracks header, track] get spans 2, 1, 1, 1, 2, 2: the first
		// two albums share a row and the third sits alone.
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				VeltabexItem cell = arrNewRelease.get(position);
				// headers, tracks and artists take the full row; albums share it
				if(cell.getHeader() || cell.getCellType() == 3 || cell.getCellType() == 2) {
					return 2;
				} else {
					return 1;
				}
			}
		});
        recyclerview.setLayoutManager(gridLayoutManager);

		// Must run after the navigation bar views are found above, because it dereferences each of
		// them.
		initSkinNavibar();

		// Fresh adapter for the new view. It reads the same arrNewRelease, so rows already loaded
		// appear at once.
		adapter = new Veltabex_Menu_PlaylistsAdapter();
		recyclerview.setAdapter(adapter);

		// After onCreate the static flag is false, so on first creation this takes the
		// stopActivity branch: it hides the overlay and sets bProgressDisable to true.
		if(bViewShowFirst && !bProgressDisable) {
			startActivity();
		} else {
			stopActivity();
		}

		// Created on the main thread, where onCreateView runs, so every case runs on the UI thread
		// whichever thread sent the message. msg.what is a row's cell type (0 album, 2 artist, 3
		// track), 33 for the track menu, 66 for the playlist picker, or NOTIFYDATASETCHANGED.
		mMainHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Album tap, or Go to Album from the track menu. Opens Veltabex_Album with the
				// item's id, and uses the item's title as the navigation title; coming from the
				// track menu, that title is the track's title.
				case 0:
					if(msg.obj != null) {
						bViewShowFirst = false;
						VeltabexItem objitem = (VeltabexItem) msg.obj;
						Veltabex_Album albums = new Veltabex_Album();
						Bundle args = new Bundle();
						args.putInt("nVeltabexType", 0);
						args.putString("app_id", "YOUR_VELTABEX_APP_ID");
						args.putString("album_id", objitem.getId());
						args.putString("strNaviTitle", objitem.getTitle());
						args.putBoolean("favorite", false);
						albums.setArguments(args);
						((BaseContainerFragment)getParentFragment()).replaceFragment(albums, true);
					}
					break;
				// Artist tap, or Go to Artist from the track menu. The item id becomes artist_id,
				// with the same title rule as the album case.
				case 2:
					if(msg.obj != null) {
						bViewShowFirst = false;
						VeltabexItem objitem = (VeltabexItem) msg.obj;
						Veltabex_Artist artist = new Veltabex_Artist();
						Bundle args = new Bundle();
						args.putInt("nVeltabexType", 2);
						args.putString("app_id", "YOUR_VELTABEX_APP_ID");
						args.putString("artist_id", objitem.getId());
						args.putString("strNaviTitle", objitem.getTitle());
						args.putBoolean("favorite", false);
						artist.setArguments(args);
						((BaseContainerFragment)getParentFragment()).replaceFragment(artist, true);
					}
					break;
                // Track tap. The track plays as a one-item queue if any one of streamable,
                // downloadable or sampleable is true; otherwise only a notice is shown.
                case 3:
                    DLog.e(TAG, "#### TRACKPLAY HANDLER ####");
                    if(msg.obj != null) {
                        VeltabexItem cellItem = (VeltabexItem) msg.obj;
                        ArrayList<ContentItem> arrContents = new ArrayList<>();

                        if(cellItem.getStreamable() || cellItem.getDownloadable() || cellItem.getSampleable()) {
                            MainActivity.mMainHandler.sendEmptyMessage(MainActivity.SHOWVIEW_PLAYER_INIT);

                            // Only for these two user labels: a track that cannot stream still
                            // goes on to queue and play, but a long toast warns about it first.
                            if(MainActivity.veltabex_userLabel != null && MainActivity.veltabex_userLabel.length() > 0 && (MainActivity.veltabex_userLabel.equals("streaming-hifi-sublime") || MainActivity.veltabex_userLabel.equals("streaming-lossless")) && !cellItem.getStreamable()) {
                                setToastViewPopUp(R.string.the_rights_holders_have_not_made_the_streaming_of_this_track_possible);
                            }

                            ContentItem itemTrack = new ContentItem();
                            itemTrack.setLocalMode(7);
                            itemTrack.setItemClass(8);

                            itemTrack.setAlbum(cellItem.getAlbum_name());
                            itemTrack.setArtist(cellItem.getArtist_name());
                            itemTrack.setTitle(cellItem.getTitle());
                            // The large image URL is used both as the album art and as the art
                            // URI.
                            itemTrack.setAlbumArt(cellItem.getImage_large());
                            itemTrack.setAlbumArtUri(cellItem.getImage_large());

                            // A zero or missing duration leaves the content item's duration unset
                            // instead of converting it.
                            if(cellItem.getDuration() > 0L) {
                                itemTrack.setDuration(VeltabexSession.getDuration(cellItem.getDuration()));
                            }

                            itemTrack.setId(cellItem.getId());

                            arrContents.add(itemTrack);

                            // playIndex is reset before the one-item queue is added, so index 0 is
                            // the new track. QUEUE_SETTING is sent before STARTPLAY; both go to
                            // the same handler from this thread, so they are handled in that
                            // order.
                            MainActivity.mQueueManager.playIndex = 0;
                            MainActivity.mQueueManager.setQueueDataAdd(arrContents);
                            MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);

                            Message msg0 = new Message();
                            msg0.what = MainActivity.STARTPLAY;
                            msg0.obj = arrContents.get(0);
                            MainActivity.mMainHandler.sendMessage(msg0);
                        } else {
                            setToastView(R.string.notice, R.string.the_rights_holders_have_not_made_listening_to_this_track_possible);
                        }
                    }
                    break;
				// msg.obj is the row's VeltabexItem, taken from the info button's tag.
				case 33:
					trackInfo(msg.obj);
					break;
				// msg.obj is the picker list built by the Add to Playlist callback in trackInfo.
				case 66:
					getPlaylistAddTrack(msg.obj);
					break;
				case NOTIFYDATASETCHANGED:
					// Skips the refresh once the fragment is detached from its activity.
					if (getActivity() != null) {
						adapter.notifyDataSetChanged();
					}
					break;
				}
			}
		};
		
		return mViewGroup;
	}
	
	/**
	 * Can be called from any thread; the toast itself is built inside runOnUiThread.
	 */
	public void setToastView(final int title, final int message) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				VeltabexSession.setToastView(getActivity(), title, message);
			}
		});
    }
	
	public void setToastViewPopUp(final int message) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				VeltabexSession.setToastViewLong(getActivity(), message);
			}
		});
    }
	
	/**
	 * Applies bProgressDisable to the overlay on the UI thread. It does nothing when detached, or
	 * before onCreateView has found the overlay. The flag is read when this method is called, not
	 * when the runnable runs.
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
	 * No-argument helper that hides the overlay. It is unrelated to Fragment.startActivity(Intent)
	 * and its relatives, which take an Intent.
	 */
	public void stopActivity() {
		bProgressDisable = true;
		getProgress();
	}

	/**
	 * Shows the overlay by clearing bProgressDisable.
	 */
	public void startActivity() {
		bProgressDisable = false;
		getProgress();
	}
	
	/**
	 * Builds and shows the action menu for one track, reached through handler case 33. The first
	 * entry is Delete if the track id is already a type 1 favourite and Add otherwise; Add to
	 * Playlist, Go to Album, Go to Artist and Cancel follow.
	 */
	public void trackInfo(Object obj) {
        final VeltabexItem cellItem = (VeltabexItem) obj;
		// Reads the cached favourites, so the answer is only as fresh as the last getFavoriteCheck
		// response.
		boolean bFavoriteAdd = getFavoriteCheckTrack(cellItem.getId());

        final ArrayList<Veltabex_RightSideViewController> arrItem = new ArrayList<>();
        Veltabex_RightSideViewController cell;

		if(bFavoriteAdd) {
            cell = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_DELETE, R.drawable.selected_veltabex_list_delete, "Delete from Favourites");
            arrItem.add(cell);
		} else {
            cell = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_FAVORITE, R.drawable.selected_veltabex_list_favourite, "Add to Favourites");
            arrItem.add(cell);
		}

        Veltabex_RightSideViewController item1 = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_ADD_TO_PLAYLIST, R.drawable.selected_tidal_list_add_to_playlist, "Add to Playlist");
        arrItem.add(item1);

        Veltabex_RightSideViewController cellGoAlbum = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_GO_TO_ALBUM, R.drawable.list_ic_tidal_gotoalbum_off, "Go to Album");
        arrItem.add(cellGoAlbum);

        Veltabex_RightSideViewController cellGoArtist = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_GO_TO_ARTIST, R.drawable.list_ic_tidal_gotoartist_off, "Go to Artist");
        arrItem.add(cellGoArtist);

		// An icon of -1 is passed for Cancel, the only entry without a drawable.
		Veltabex_RightSideViewController cellCancel = new Veltabex_RightSideViewController(Veltabex_RightSideViewController.RIGHT_CANCEL, -1, getString(R.string.cancel));
		arrItem.add(cellCancel);

		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.alert_tidal_right_list, null);
		ListView lvRight = (ListView) customView.findViewById(R.id.lv_tidal_right);

		Veltabex_RightSideViewControllerAdatper trackAdapter = new Veltabex_RightSideViewControllerAdatper(getActivity(), arrItem);
		lvRight.setAdapter(trackAdapter);
		lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Veltabex_RightSideViewController cell = arrItem.get(position);
				// Branches on the menu id rather than the position, so entries in arrItem can be
				// reordered without changing what each one does.
				switch (cell.getMenuID()) {
				case Veltabex_RightSideViewController.RIGHT_ADD_TO_PLAYLIST:
					// On response, builds the picker list: a New Playlist row (-5) first, one -6
					// row for each returned playlist with its id and name, and a Cancel row (-88)
					// last. Two playlists give four rows. Every row except Cancel carries the
					// track id in playlist_track_id.
					VeltabexSession.playlistService_getUserPlaylists(new VeltabexCallBack.ResponseStringCallback() {
                        @Override
                        public void onResponse(String res) {
                            if(res != null) {
                                try {
                                    JSONArray array;
                                    JSONObject cellJson;
                                    VeltabexItem cell;

                                    final ArrayList<VeltabexItem> arrPlaylistAdd = new ArrayList<>();

                                    VeltabexItem item0 = new VeltabexItem();
                                    item0.cellType(-5);
                                    item0.title(getString(R.string.queue_new_playlist));
                                    item0.playlist_track_id(cellItem.getId());

                                    arrPlaylistAdd.add(item0);

                                    // The playlists come from playlists.items. A missing key
                                    // throws JSONException, which is only printed, and then the
                                    // menu stays open.
                                    JSONObject json = new JSONObject(res);
                                    array = json.getJSONObject("playlists").getJSONArray("items");

                                    for(int i = 0 ; i < array.length() ; i++) {
                                        cellJson = array.getJSONObject(i);

                                        cell = new VeltabexItem();
                                        cell.cellType(-6);

                                        if(!cellJson.isNull("id")) {
                                            cell.id(cellJson.getString("id"));
                                        }

                                        if(!cellJson.isNull("name")) {
                                            cell.title(cellJson.getString("name"));
                                        }

                                        cell.playlist_track_id(cellItem.getId());
                                        arrPlaylistAdd.add(cell);
                                    }

                                    VeltabexItem itemCancel = new VeltabexItem();
                                    itemCancel.cellType(-88);
                                    itemCancel.title(getString(R.string.cancel));

                                    arrPlaylistAdd.add(itemCancel);

                                    // Posted as message 66 so that getPlaylistAddTrack builds its
                                    // dialog on the UI thread, whichever thread ran this callback.
                                    Message msg = new Message();
                                    msg.what = 66;
                                    msg.obj = arrPlaylistAdd;
                                    msg.arg1 = 0;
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
				case Veltabex_RightSideViewController.RIGHT_CANCEL:
					AD.dismiss();
					break;
				// Builds a stub item holding only the artist id and the track's title, and reuses
				// handler case 2 to open the artist screen.
				case Veltabex_RightSideViewController.RIGHT_GO_TO_ARTIST:
					AD.dismiss();
					Message msg1 = new Message();
					msg1.what = 2;
					VeltabexItem artistItem = new VeltabexItem();
					artistItem.id(cellItem.getArtist_id());
					artistItem.title(cellItem.getTitle());
					msg1.obj = artistItem;
					mMainHandler.sendMessage(msg1);
					break;
				// Same as Go to Artist, but with the track's album id, handled by case 0.
				case Veltabex_RightSideViewController.RIGHT_GO_TO_ALBUM:
					AD.dismiss();
					Message msg2 = new Message();
					msg2.what = 0;
					VeltabexItem albumItem = new VeltabexItem();
					albumItem.id(cellItem.getAlbum_id());
					albumItem.title(cellItem.getTitle());
					msg2.obj = albumItem;
					mMainHandler.sendMessage(msg2);
					break;
				// Sends the item's cell type, app id and id. On success it refreshes the
				// favourites cache on the UI thread, so the next menu for this track offers
				// Delete.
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
										AD.dismiss();
									}
								});
							}
							AD.dismiss();
						}
					}, cellItem.getCellType(), str_app_id, cellItem.getId());
					break;
				// Mirror of the add case; on success the refreshed cache makes the next menu offer
				// Add again.
				case Veltabex_RightSideViewController.RIGHT_DELETE:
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
				default:
					break;
				}
			}
		});

		// setContentView after show replaces the standard alert layout with the custom list view.
		AD.show();
		AD.setContentView(customView);
	}

    /**
     * Replaces arrFavoriteList with an empty list at once, then fills it from the response's
     * albums (type 0), tracks (type 1) and artists (type 2) id arrays. A missing array is skipped.
     * A null response leaves the list empty. A JSONException keeps whatever entries were added
     * before it.
     */
    public void getFavoriteCheck(String app_id) {
        arrFavoriteList = new ArrayList<>();

        VeltabexSession.getPostFavoriteCheck(new VeltabexCallBack.ResponseStringCallback() {
            @Override
            public void onResponse(String res) {
                if (res == null) {
                    arrFavoriteList = new ArrayList<>();
                } else {
                    try {
                        JSONObject json = new JSONObject(res);
                        JSONArray array;
                        String cellJson;

                        if(!json.isNull("albums")) {
                            array = json.getJSONArray("albums");

                            for(int i = 0 ; i < array.length() ; i++) {
                                // Ids are kept as strings so they compare directly with the string
                                // ids on VeltabexItem.
                                cellJson = array.getString(i);

                                FavoriteIds cell = new FavoriteIds();
                                cell.type(0);
                                cell.favoriteid(cellJson.toString());
                                arrFavoriteList.add(cell);
                            }
                        }

                        if(!json.isNull("tracks")) {
                            JSONArray arraytracks = json.getJSONArray("tracks");

                            for(int i = 0 ; i < arraytracks.length() ; i++) {
                                cellJson = arraytracks.getString(i);

                                FavoriteIds cell = new FavoriteIds();
                                cell.type(1);
                                cell.favoriteid(cellJson.toString());
                                arrFavoriteList.add(cell);
                            }
                        }

                        if(!json.isNull("artists")) {
                            JSONArray arrayartists = json.getJSONArray("artists");

                            for(int i = 0 ; i < arrayartists.length() ; i++) {
                                cellJson = arrayartists.getString(i);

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
     * Linear scan for a type 0 entry with this id. It returns false for a null or empty id and
     * before the first fetch. With [(0,"12"), (1,"12")], album "12" is true but artist "12" is
     * false.
     */
    public boolean getFavoriteCheckAlbum(String album_id) {
		if(album_id == null || album_id.length() == 0) {
			return false;
		}

		if(arrFavoriteList == null) {
			return false;
		}

		for(int i = 0 ; i < arrFavoriteList.size() ; i++) {
			if(arrFavoriteList.get(i).getType() == 0) {
                String check = arrFavoriteList.get(i).getFavoriteId();
                // Both ids are strings, so equals compares their text exactly; "012" does not
                // match "12".
                if(check.equals(album_id)) {
                    return true;
                }
            }
		}

		return false;
	}

	/**
	 * Same scan as the album check, matching type 1 entries; trackInfo uses it to choose between
	 * Add and Delete.
	 */
	public boolean getFavoriteCheckTrack(String track_id) {
		if(track_id == null || track_id.length() == 0) {
			return false;
		}

		if(arrFavoriteList == null) {
			return false;
		}

		for(int i = 0 ; i < arrFavoriteList.size() ; i++) {
			if(arrFavoriteList.get(i).getType() == 1) {
                String check = arrFavoriteList.get(i).getFavoriteId();
                if(check.equals(track_id)) {
                    return true;
                }
            }
		}

		return false;
	}

	/**
	 * Same scan, matching type 2 entries.
	 */
	public boolean getFavoriteCheckArtist(String artist_id) {
		if(artist_id == null || artist_id.length() == 0) {
			return false;
		}

		if(arrFavoriteList == null) {
			return false;
		}

		for(int i = 0 ; i < arrFavoriteList.size() ; i++) {
			if(arrFavoriteList.get(i).getType() == 2) {
                String check = arrFavoriteList.get(i).getFavoriteId();
                if(check.equals(artist_id)) {
                    return true;
                }
            }
		}

		return false;
	}

	// Appends one section's items on the main thread, where the adapter reads the list.
	private void addResults(final ArrayList<VeltabexItem> items) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Each section's request starts only after the previous response, so the rows are
				// appended in the order albums, tracks, artists.
				arrNewRelease.addAll(items);
				adapter.notifyDataSetChanged();
			}
		});
	}

	// Loads albums, then tracks, then artists; each step chains to the next.
	public boolean loadTableData(int type, String app_id, String query, int offset, int limit) {
		// Returns false only for a type other than 0, 3 or 2. The request itself is asynchronous,
		// so true says nothing about its outcome.
		boolean bGet = true;

		// Only the first stage stores the app id and query; the later stages read these fields.
		if(type == 0) {
			str_app_id = app_id;
			str_search = query;

			// The response is parsed into a header row (header true, cell type 0, total, title
			// "Albums") when albums.total exists, followed by one row for each album item.
			VeltabexSession.albumService_search(new VeltabexCallBack.ResponseStringCallback() {
                @Override
                public void onResponse(String res) {
                    if(res != null) {
                        ArrayList<VeltabexItem> items = new ArrayList<VeltabexItem>();
                        try {
                            JSONObject json = new JSONObject(res);
                            JSONObject cellJson;
                            VeltabexItem cellItem;
                            JSONArray array;

                            // If the response has no albums key, nothing is added, but the chain
                            // still goes on to tracks below.
                            if(!json.isNull("albums")) {
                                if(!json.getJSONObject("albums").isNull("total")) {
                                    VeltabexItem more0 = new VeltabexItem();
                                    more0.header(true);
                                    more0.cellType(0);
                                    more0.total(json.getJSONObject("albums").getString("total"));
                                    more0.title("Albums");
                                    items.add(more0);
                                }

                                // A missing items array throws JSONException. The catch still
                                // appends the header already collected and continues the chain.
                                array = json.getJSONObject("albums").getJSONArray("items");

                                for(int i = 0 ; i < array.length() ; i++) {
                                    cellJson = array.getJSONObject(i);

                                    cellItem = new VeltabexItem();
                                    cellItem.cellType(0);
                                    cellItem.header(false);

                                    if(!cellJson.isNull("tracks_count")) {
                                        cellItem.tracks_count(cellJson.getString("tracks_count"));
                                    }

                                    // Genre and artist are nested objects, and each of their
                                    // fields is copied only if present.
                                    if(!cellJson.isNull("genre")) {
                                        if(!cellJson.getJSONObject("genre").isNull("id")) {
                                            cellItem.genre_id(cellJson.getJSONObject("genre").getString("id"));
                                        }

                                        if(!cellJson.getJSONObject("genre").isNull("name")) {
                                            cellItem.genre_name(cellJson.getJSONObject("genre").getString("name"));
                                        }
                                    }

                                    if(!cellJson.isNull("image")) {
                                        if(!cellJson.getJSONObject("image").isNull("large")) {
                                            cellItem.image_large(cellJson.getJSONObject("image").getString("large"));
                                        }
                                    }

                                    if(!cellJson.isNull("media_count")) {
                                        cellItem.media_count(cellJson.getString("media_count"));
                                    }

                                    if(!cellJson.isNull("id")) {
                                        cellItem.id(cellJson.getString("id"));
                                    }

                                    if(!cellJson.isNull("duration")) {
                                        cellItem.duration(cellJson.getString("duration"));
                                    }

                                    if(!cellJson.isNull("released_at")) {
                                        cellItem.released_at(cellJson.getString("released_at"));
                                    }

                                    if(!cellJson.isNull("title")) {
                                        cellItem.title(cellJson.getString("title"));
                                    }

                                    if(!cellJson.isNull("artist")) {
                                        if(!cellJson.getJSONObject("artist").isNull("id")) {
                                            cellItem.artist_id(cellJson.getJSONObject("artist").getString("id"));
                                        }

                                        if(!cellJson.getJSONObject("artist").isNull("name")) {
                                            cellItem.artist_name(cellJson.getJSONObject("artist").getString("name"));
                                        }
                                    }

                                    if(!cellJson.isNull("veltabex_id")) {
                                        cellItem.veltabex_id(cellJson.getString("veltabex_id"));
                                    }

                                    if(!cellJson.isNull("streamable")) {
                                        cellItem.streamable(cellJson.getString("streamable"));
                                    }

                                    if(!cellJson.isNull("sampleable")) {
                                        cellItem.sampleable(cellJson.getString("sampleable"));
                                    }

                                    if(!cellJson.isNull("downloadable")) {
                                        cellItem.downloadable(cellJson.getString("downloadable"));
                                    }

                                    if(!cellJson.isNull("hires")) {
                                        cellItem.hires(cellJson.getString("hires"));
                                    }

                                    items.add(cellItem);
                                }

                                // Hands the finished section to the main thread; items is not
                                // touched after this, so the posted append sees the complete list.
                                addResults(items);

                                if(mMainHandler != null) {
                                    mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                                }
                            }

                            // Tracks are requested on success, on a parse error and on a null
                            // response alike, so a failed album search does not stop the later
                            // sections.
                            loadTableData(3, str_app_id, str_search, 0, 4);
                        } catch (JSONException e) {
                            // Keeps any rows parsed before the error, so one malformed item does
                            // not drop the earlier rows.
                            addResults(items);
                            loadTableData(3, str_app_id, str_search, 0, 4);
                        }
                    } else {
                        loadTableData(3, str_app_id, str_search, 0, 4);
                    }
				}
			}, app_id, query, offset, limit);
        } else if(type == 3) {
            // Second stage. Track rows take their album, image, artist and genre fields from the
            // nested album object.
            VeltabexSession.trackService_search(new VeltabexCallBack.ResponseStringCallback() {
                @Override
                public void onResponse(String res) {
                    if(res != null) {
                        ArrayList<VeltabexItem> items = new ArrayList<VeltabexItem>();
                        try {
                            JSONObject json = new JSONObject(res);
                            JSONObject cellJson;
                            VeltabexItem cellItem;

                            if(!json.isNull("tracks")) {
                                if(!json.getJSONObject("tracks").isNull("total")) {
                                    VeltabexItem more0 = new VeltabexItem();
                                    more0.header(true);
                                    more0.cellType(3);
                                    more0.total(json.getJSONObject("tracks").getString("total"));
                                    more0.title("Tracks");
                                    items.add(more0);
                                }

                                JSONArray array = json.getJSONObject("tracks").getJSONArray("items");

                                for(int i = 0 ; i < array.length() ; i++) {
                                    cellJson = array.getJSONObject(i);

                                    cellItem = new VeltabexItem();
                                    cellItem.header(false);
                                    cellItem.cellType(3);

                                    if(!cellJson.isNull("id")) {
                                        cellItem.id(cellJson.getString("id"));
                                    }

                                    if(!cellJson.isNull("duration")) {
                                        cellItem.duration(cellJson.getString("duration"));
                                    }

                                    if(!cellJson.isNull("title")) {
                                        cellItem.title(cellJson.getString("title"));
                                    }

                                    if(!cellJson.isNull("album")) {
                                        if(!cellJson.getJSONObject("album").isNull("id")) {
                                            cellItem.album_id(cellJson.getJSONObject("album").getString("id"));
                                        }

                                        if(!cellJson.getJSONObject("album").isNull("tracks_count")) {
                                            cellItem.tracks_count(cellJson.getJSONObject("album").getString("tracks_count"));
                                        }

                                        if(!cellJson.getJSONObject("album").isNull("title")) {
                                            cellItem.album_name(cellJson.getJSONObject("album").getString("title"));
                                        }

                                        if(!cellJson.getJSONObject("album").isNull("image")) {
                                            if(!cellJson.getJSONObject("album").getJSONObject("image").isNull("large")) {
                                                cellItem.image_large(cellJson.getJSONObject("album").getJSONObject("image").getString("large"));
                                            }
                                        }

                                        // The artist id and name come from the album's artist, not
                                        // from the track itself.
                                        if(!cellJson.getJSONObject("album").isNull("artist")) {
                                            if(!cellJson.getJSONObject("album").getJSONObject("artist").isNull("id")) {
                                                cellItem.artist_id(cellJson.getJSONObject("album").getJSONObject("artist").getString("id"));
                                            }

                                            if(!cellJson.getJSONObject("album").getJSONObject("artist").isNull("name")) {
                                                cellItem.artist_name(cellJson.getJSONObject("album").getJSONObject("artist").getString("name"));
                                            }
                                        }

                                        if(!cellJson.getJSONObject("album").isNull("genre")) {
                                            if(!cellJson.getJSONObject("album").getJSONObject("genre").isNull("name")) {
                                                cellItem.genre_name(cellJson.getJSONObject("album").getJSONObject("genre").getString("name"));
                                            }
                                        }
                                    }

                                    if(!cellJson.isNull("streamable")) {
                                        cellItem.streamable(cellJson.getString("streamable"));
                                    }

                                    if(!cellJson.isNull("sampleable")) {
                                        cellItem.sampleable(cellJson.getString("sampleable"));
                                    }

                                    if(!cellJson.isNull("downloadable")) {
                                        cellItem.downloadable(cellJson.getString("downloadable"));
                                    }

                                    if(!cellJson.isNull("hires")) {
                                        cellItem.hires(cellJson.getString("hires"));
                                    }

                                    items.add(cellItem);
                                }

                                addResults(items);

                                if(mMainHandler != null) {
                                    mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
                                }
                            }

                            // Moves on to the artist stage, which is the last in the chain.
                            loadTableData(2, str_app_id, str_search, 0, 4);
                        } catch (JSONException e) {
                            addResults(items);
                            loadTableData(2, str_app_id, str_search, 0, 4);
                        }
                    } else {
                        loadTableData(2, str_app_id, str_search, 0, 4);
                    }
                }
            }, app_id, query, offset, limit);
		} else if(type == 2) {
			// Last stage. A null response only hides the overlay.
			VeltabexSession.artistService_search(new VeltabexCallBack.ResponseStringCallback() {
				@Override
				public void onResponse(String res) {
					if(res == null) {
						stopActivity();
						return;
					}

					ArrayList<VeltabexItem> items = new ArrayList<VeltabexItem>();
					try {
						JSONObject json = new JSONObject(res);
						JSONArray array;
						JSONObject cellJson;
						VeltabexItem cellItem;
					
						if(!json.isNull("artists")) {
							if(!json.getJSONObject("artists").isNull("total")) {
								VeltabexItem more0 = new VeltabexItem();
                                more0.header(true);
                                more0.cellType(2);
                                more0.total(json.getJSONObject("artists").getString("total"));
								more0.title("Artists");
                                items.add(more0);
							}

							array = json.getJSONObject("artists").getJSONArray("items");

							for(int i = 0 ; i < array.length() ; i++) {
								cellJson = array.getJSONObject(i);

                                cellItem = new VeltabexItem();
                                cellItem.header(false);
                                cellItem.cellType(2);

                                if(!cellJson.isNull("id")) {
                                    cellItem.id(cellJson.getString("id"));
                                }

                                if(!cellJson.isNull("albums_count")) {
                                    // Stored as a string and shown as "N albums" in the artist
                                    // row.
                                    cellItem.album_count(cellJson.getString("albums_count"));
                                }

                                if(!cellJson.isNull("name")) {
                                    cellItem.title(cellJson.getString("name"));
                                }

                                items.add(cellItem);
							}
							addResults(items);
							
							if(mMainHandler != null) {
								mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
							}
							
							// The end of the chain, so this hides the loading overlay.
							stopActivity();
						}
					} catch (JSONException e) {
						// On a parse error, the rows parsed so far are still shown and the overlay
						// is hidden.
						addResults(items);
						if(mMainHandler != null) {
							mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
						}
						
						stopActivity();
					}
				}
			}, app_id, query, offset, limit);
		} else {
			// Any other type makes no request.
			bGet = false;
		}

		return bGet;
	}

	/**
	 * Shows the back and menu buttons on the left and hides both right buttons. The title comes
	 * from the arguments and is null when none were given.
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
     * Back asks for confirmation to leave rather than going back at once.
     */
    private View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            customAlertDialogExit(R.string.exit, R.string.exit_veltabex, R.string.cancel, R.string.exit);
        }
    };

    /**
     * Asks the activity to open the side menu.
     */
    private View.OnClickListener onMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MainActivity.mMainHandler.sendEmptyMessage(MainActivity.VELTABEX_MENU_OPEN);
        }
    };

    /**
     * A message id of -1 hides the message line. With the call used by the back button, the
     * positive button reads Cancel and only closes the dialog, while the negative button reads
     * Exit and leaves the screen.
     */
    private void customAlertDialogExit(final int title, final int message, final int positive, final int negative) {
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder customAlertBuildUpdate;
                    final AlertDialog customAlertUpdate;

                    customAlertBuildUpdate = new AlertDialog.Builder(getActivity());
                    customAlertUpdate = customAlertBuildUpdate.create();
                    LayoutInflater inflaterAlertUpdate = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View customView2 = inflaterAlertUpdate.inflate(R.layout.alert_setup_customnotice, null);

                    TextView txt_notice = (TextView)customView2.findViewById(R.id.txt_alert_notice);
                    TextView txt_message = (TextView)customView2.findViewById(R.id.txt_alert_message);
                    Button btn_positive = (Button)customView2.findViewById(R.id.btn_alert_positive);
                    Button btn_nagative = (Button)customView2.findViewById(R.id.btn_alert_nagative);

                    txt_notice.setText(title);
                    txt_notice.setTypeface(MainActivity.SYSTEM_BOLD_FONT);

                    if(message == -1) {
                        txt_message.setVisibility(View.GONE);
                    } else {
                        txt_message.setVisibility(View.VISIBLE);
                        txt_message.setText(message);
                    }

                    txt_message.setTypeface(MainActivity.SYSTEM_FONT);

                    btn_positive.setTypeface(MainActivity.SYSTEM_FONT);

                    btn_nagative.setTypeface(MainActivity.SYSTEM_FONT);

                    btn_positive.setText(positive);
                    btn_nagative.setText(negative);
                    btn_nagative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            customAlertUpdate.dismiss();

                            // Set to 2 before BACK_FRAGMENTVIEW, in contrast to the 1 set when
                            // this screen was created.
                            MainActivity.nVeltabexMenuIndex = 2;
                            MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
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
                    // Tapping outside does not close the dialog, so the user has to choose one of
                    // the two buttons.
                    customAlertUpdate.setCanceledOnTouchOutside(false);
                }
            });
        }
    }
	
	/**
	 * Holds the views for one of four row layouts. Only the group for the type passed to the
	 * constructor is filled and the others stay null, so binding must touch only the group that
	 * matches getItemViewType.
	 */
	private class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Header rows ignore taps. Other rows send their cell type as msg.what, so albums reach
         * handler case 0, artists case 2 and tracks case 3.
         */
        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VeltabexItem cellItem = arrNewRelease.get(getPosition());
                if(!cellItem.getHeader()) {
                    Message msg = new Message();
                    msg.what = cellItem.getCellType();
                    msg.obj = cellItem;
                    mMainHandler.sendMessage(msg);
                }
            }
        };

		ImageView hd_icon;
		ImageView hd_more;
        TextView hd_textSection;
		TextView hd_textMore;

		ImageView al_imageThumb;
		TextView al_textLabel;
		TextView al_detailTextLabel;
		TextView al_hiresLabel;
		TextView al_genreLabel;

		ImageView ar_imageThumb;
		TextView ar_textLabel;
		TextView ar_detailTextLabel;

		ImageView tr_imageThumb;
		TextView tr_textLabel;
		TextView tr_detailTextLabel;
		TextView tr_hiresLabel;
		TextView tr_genreLabel;
		Button tr_btnInfo;

		public ViewHolder(View convertView, int type) {
			super(convertView);

			// Types -2, 0, 2 and 3 match the values returned by getItemViewType and the layouts
			// inflated in onCreateViewHolder.
			if(type == -2) {
				hd_icon =  (ImageView)convertView.findViewById(R.id.image_section_icon);
				hd_more =  (ImageView)convertView.findViewById(R.id.image_section_more);
				hd_textSection =  (TextView)convertView.findViewById(R.id.text_section_title);
				hd_textMore =  (TextView)convertView.findViewById(R.id.text_section_more);
			} else if(type == 0) {
                al_imageThumb =  (ImageView)convertView.findViewById(R.id.imageThumb);
                al_textLabel =  (TextView)convertView.findViewById(R.id.textLabel);
                al_detailTextLabel =  (TextView)convertView.findViewById(R.id.detailTextLabel);
                al_hiresLabel =  (TextView)convertView.findViewById(R.id.hiresLabel);
                al_genreLabel =  (TextView)convertView.findViewById(R.id.genreLabel);
			} else if(type == 2) {
				ar_imageThumb =  (ImageView)convertView.findViewById(R.id.imageThumb);
				ar_textLabel =  (TextView)convertView.findViewById(R.id.textLabel);
				ar_detailTextLabel =  (TextView)convertView.findViewById(R.id.detailTextLabel);
			} else if(type == 3) {
                tr_imageThumb =  (ImageView)convertView.findViewById(R.id.imageThumb);
                tr_textLabel =  (TextView)convertView.findViewById(R.id.textLabel);
                tr_detailTextLabel =  (TextView)convertView.findViewById(R.id.detailTextLabel);
                tr_hiresLabel =  (TextView)convertView.findViewById(R.id.hiresLabel);
                tr_genreLabel =  (TextView)convertView.findViewById(R.id.genreLabel);
                tr_btnInfo =  (Button)convertView.findViewById(R.id.btnInfo);
			}

			// The whole row is clickable; track rows also have their own info button.
			convertView.setOnClickListener(mOnClickListener);
		}
    }
	
    /**
     * Adapter over arrNewRelease that draws headers, albums, tracks and artists, each with its own
     * layout.
     */
    private class Veltabex_Menu_PlaylistsAdapter extends RecyclerView.Adapter<ViewHolder> {
		/**
		 * The button's tag is set to the row's item during binding, and message 33 opens trackInfo
		 * for it.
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

		/**
		 * Opens Veltabex_Menu_SearchMore with the header's cell type to pick the section, along
		 * with the same app id, query and title.
		 */
		private View.OnClickListener onMoreClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VeltabexItem cellItem = (VeltabexItem)v.getTag();
                Veltabex_Menu_SearchMore search = new Veltabex_Menu_SearchMore();
                Bundle args = new Bundle();
                args.putString("strNaviTitle", strNaviTitle);
                args.putInt("cellType", cellItem.getCellType());
                args.putString("app_id", str_app_id);
                args.putString("search_id", str_search);
                search.setArguments(args);
                ((BaseContainerFragment)getParentFragment()).replaceFragment(search, true);
            }
        };

		@Override
		public int getItemCount() {
			return arrNewRelease.size();
		}

		@Override
		public void onBindViewHolder(ViewHolder cell, int position) {
			VeltabexItem cellItem = arrNewRelease.get(position);

			if (getItemViewType(position) == -2) {
				// MORE appears only when the section has more results than the four requested: a
				// total of 12 shows it, a total of 3 hides it.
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
				cell.hd_textMore.setOnClickListener(onMoreClickListener);
			} else if(getItemViewType(position) == 3) {
                String imageUrl = cellItem.getImage_large();
                // Cancels any pending load for this recycled view first, so an older row's image
                // cannot land on this one. A null, empty or whitespace-only URL shows the
                // placeholder drawable.
                Picasso.with(getActivity()).cancelRequest(cell.tr_imageThumb);
                if (imageUrl != null && imageUrl.length() != 0) {
                    if (imageUrl.trim().length() == 0) {
                        cell.tr_imageThumb.setImageResource(R.drawable.list_ic_tidal_trans_w);
                    } else {
                        Picasso.with(getActivity()).load(imageUrl).error(R.drawable.list_ic_tidal_trans_w).placeholder(R.drawable.list_ic_tidal_trans_w).into(cell.tr_imageThumb);
                    }
                } else {
                    cell.tr_imageThumb.setImageResource(R.drawable.list_ic_tidal_trans_w);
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

				// A track with none of the three rights gets greyed labels. Tapping it still
				// reaches handler case 3, which shows the notice.
				if(!cellItem.getStreamable() && !cellItem.getDownloadable() && !cellItem.getSampleable()) {
                    cell.tr_textLabel.setEnabled(false);
                    cell.tr_detailTextLabel.setEnabled(false);
				} else {
                    cell.tr_textLabel.setEnabled(true);
                    cell.tr_detailTextLabel.setEnabled(true);
				}

                cell.tr_btnInfo.setTag(cellItem);
                cell.tr_btnInfo.setOnClickListener(onTrackInfoClickListener);
            } else if(getItemViewType(position) == 2) {
				String imageUrl = cellItem.getImage_large();
				Picasso.with(getActivity()).cancelRequest(cell.ar_imageThumb);
				if (imageUrl != null && imageUrl.length() != 0) {
					if (imageUrl.trim().length() == 0) {
                        cell.ar_imageThumb.setImageResource(R.drawable.list_ic_veltabex_trans);
                    } else {
                        Picasso.with(getActivity()).load(imageUrl).error(R.drawable.list_ic_veltabex_trans).placeholder(R.drawable.list_ic_veltabex_trans).into(cell.ar_imageThumb);
                    }
                } else {
                    cell.ar_imageThumb.setImageResource(R.drawable.list_ic_veltabex_trans);
                }

				cell.ar_textLabel.setText(cellItem.getTitle());
				cell.ar_detailTextLabel.setText(cellItem.getAlbum_count() + " albums");

			} else if(getItemViewType(position) == 0) {
				// Sets the album cell to colWidth wide and 160 pixels taller than that, leaving
				// room for the text under the square image.
				cell.itemView.setLayoutParams(new AbsListView.LayoutParams(colWidth, colWidth + 160));

                String imageUrl = cellItem.getImage_large();
                Picasso.with(getActivity()).cancelRequest(cell.al_imageThumb);
                if(imageUrl != null && imageUrl.length() != 0) {
                    if(imageUrl.trim().length() == 0) {
                        cell.al_imageThumb.setImageResource(R.drawable.list_ic_trans);
                    } else {
                        Picasso.with(getActivity()).load(imageUrl).error(R.drawable.list_ic_trans).placeholder(R.drawable.list_ic_trans).into(cell.al_imageThumb);
                    }
                } else {
                    cell.al_imageThumb.setImageResource(R.drawable.list_ic_trans);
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
		 * The header check comes first, so a header with cell type 0 still gets view type -2. A
		 * cell type other than 0, 2 or 3 gives -1.
		 */
		@Override
		public int getItemViewType(int position) {
            VeltabexItem cellItem = arrNewRelease.get(position);
			if(cellItem.getHeader()) {
				return -2;
			} else if(cellItem.getCellType() == 0) {
				return 0;
			} else if(cellItem.getCellType() == 2) {
				return 2;
			} else if(cellItem.getCellType() == 3) {
                return 3;
            }

			return -1;
		}

		/**
		 * Inflates the layout that matches each view type and hands it to ViewHolder along with
		 * the same type, so the right view group is found.
		 */
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			final ViewHolder holder;
			View sView;

			LayoutInflater mInflater = LayoutInflater.from(parent.getContext());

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
			} else {
                holder = null;
            }

			return holder;
		}
	}
	
	/**
	 * Shows the playlist picker built in trackInfo. The -5 row opens the name dialog, the -88 row
	 * closes the picker, and any other row adds the track from playlist_track_id to that row's
	 * playlist id.
	 */
	public void getPlaylistAddTrack(Object obj) {
		if(obj != null) {
			final ArrayList<VeltabexItem> arrList = (ArrayList<VeltabexItem>) obj;
			AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
			final AlertDialog AD = ADB.create();

			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customView = inflater.inflate(R.layout.layout_dialog_tidal_addtoplaylist, null);
			
			TextView dialog_list_title = (TextView) customView.findViewById(R.id.dialog_list_title);
			dialog_list_title.setText(R.string.add_to_playlist);
			
			ListView listView = (ListView)customView.findViewById(R.id.dialog_list_listview);
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(new VeltabexPlaylistAdapter(getActivity(), arrList));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View currentView, int position, long lposition) {
                    VeltabexItem itemCell = arrList.get(position);

                    switch (itemCell.getCellType()) {
                        case -5:
                            setCreateNewPlaylistTrack(AD, itemCell, itemCell.getPlaylist_track_id());
                            break;
                        case -88:
                            AD.dismiss();
                            break;
                        default:
                            // Arguments are the app id, the chosen playlist's id, and the track id
                            // carried on the row.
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
                            }, str_app_id, itemCell.getId(), itemCell.getPlaylist_track_id());
                            break;
                    }
                    // The picker closes right after any tap, while the add request is still
                    // running; its callback then dismisses the same dialog again.
                    AD.dismiss();
                }
            });

			AD.show();
			AD.setContentView(customView);
			AD.setCanceledOnTouchOutside(false);
		}
	}
	
	/**
	 * Closes the picker and asks for a new playlist name. A non-empty name is sent together with
	 * trackId, so the track goes into the playlist that is created.
	 */
	private void setCreateNewPlaylistTrack(final AlertDialog alert, final VeltabexItem cellItem, final String trackId) {
		if(alert != null) {
			alert.dismiss();
		}
		
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.layout_dialog_playlist, null);

		final EditText input = (EditText)customView.findViewById(R.id.dialog_playlist_edittext);
		Button positiveButton = (Button)customView.findViewById(R.id.dialog_playlist_btn_positive);
		Button negativeButton = (Button)customView.findViewById(R.id.dialog_playlist_btn_negative);
		
		positiveButton.setText(R.string.new_);
		negativeButton.setText(R.string.cancel);

		input.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Pressing Done with an empty field closes the dialog and shows a notice. With a
				// name entered, Done does nothing here, and the user must press the positive
				// button. Returning false lets the default editor handling run.
				if(actionId == EditorInfo.IME_ACTION_DONE){
					Editable E = input.getText();
					String UserInputString = E.toString();
					if(UserInputString.equals("") || UserInputString == null){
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
				// An empty name closes the dialog and shows the same notice as the Done key.
				if(UserInputString.equals("") || UserInputString == null){
					AD.dismiss();
					VeltabexSession.setTitleMessageDialog(getActivity(), R.string.notice, R.string.please_enter_playlist_name);
                } else {
                    VeltabexSession.playlistService_create(new VeltabexCallBack.ResponseBooleanCallback() {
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
                    }, str_app_id, UserInputString, trackId);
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
		// AlertDialog windows block the soft keyboard by default. Clearing these two flags lets
		// the EditText get it, and the next line forces the keyboard open.
		AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
}
