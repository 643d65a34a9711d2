/*
 * Shows an artist page as a two-column grid: a header row with artwork and favorite, play-all and
 * info buttons, then up to four top tracks, albums, EPs and singles, and appearances, each under a
 * section header row with a MORE link. onCreate starts a favorite lookup and a chain of browse
 * requests in which each response appends rows to arrTidalList and then starts the next request
 * (tracks, albums, EPs and singles, appearances); the last step hides the loading overlay. The
 * RecyclerView adapter reads arrTidalList directly and picks each row's layout from its section or
 * section header. Row clicks, dialog choices and network callbacks are turned into Messages for
 * mMainHandler, which opens the next fragment through the parent BaseContainerFragment, fills
 * MainActivity's play queue, or toggles favorites and tells TIDAL_Menu_MyFavorites to refresh.
 */
package com.renlatra.favorite;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.renlatra.artist.TIDAL_Artists_MORE;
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
 * Runs as a child of a BaseContainerFragment: every navigation casts getParentFragment() to that
 * type and calls replaceFragment with true, so a parent of any other type makes those casts fail.
 */
public class TIDAL_MyFavorites_Artists extends Fragment {
	private static final String TAG = "TIDAL_Artists";

	private Button mBtnNaviLeft1;
	private Button mBtnNaviLeft2;
	private Button mBtnNaviRight1;
	private Button mBtnNaviRight2 = null;
	private TextView mTxtNaviTitle = null;
	private ViewGroup mViewGroup = null;
	private RecyclerView recyclerview = null;
	/**
	 * Loading overlay that only getProgress changes. It stays null until onCreateView, so
	 * getProgress calls made before the view exists change nothing.
	 */
	private FrameLayout mProgressLoading = null;
	/**
	 * Chooses what getProgress does: true hides the overlay, false shows it. Once a load step ends
	 * in a null response or the chain finishes, it is set to true and nothing in this class sets
	 * it back, so a rebuilt view for this instance starts without the overlay.
	 */
	private boolean bProgressDisable = false;

	/**
	 * Created in onCreateView on the main thread and used as the single dispatch point for clicks
	 * and network callbacks. Posts made from the load and favorite callbacks check it for null,
	 * because a response can arrive before onCreateView has run.
	 */
	public Handler mMainHandler = null;
	/**
	 * Rows of the page in display order. Once getTracks has run, index 0 is the header row; each
	 * loaded section then appends one header row (section -1) followed by its item rows. getTracks
	 * replaces the list object, and the adapter, span lookup and click handlers read this field at
	 * each use, so they follow the replacement.
	 */
	private ArrayList<TIDALItem> arrTidalList = null;
	/**
	 * Created in onCreate, before any view exists, so the load chain can notify it and
	 * onCreateView can attach the same instance each time the view is rebuilt.
	 */
	private TIDAL_MyFavorites_ArtistsAdapter adapter = null;
	/**
	 * Screen width captured in onCreateView; the header row and the album cells are sized from it
	 * in onBindViewHolder.
	 */
	int colWidth = 0;

	/**
	 * Private message codes for mMainHandler. They must stay distinct from the other what values
	 * the handler switches on, or two cases would collide.
	 */
	private final static int NOTIFYDATASETCHANGED = 43776;
	private final static int NOTICE = 43777;

	/**
	 * Id of the artist this page shows, read from the arguments. It is the key for every browse
	 * request, the favorite lookup and toggle, the artist radio, and the playlist add request in
	 * getPlaylistAdd.
	 */
	private String strUUID = null;
	/**
	 * Content type from the arguments. getFavoriteCheck maps it to a favorites path (0 playlists,
	 * 1 albums, 3 artists, anything else tracks), getMenuInfo chooses its entries by it, and the
	 * favorite toggle and REFRESH messages pass it on unchanged.
	 */
	private int nTidalType = 0;
	/**
	 * Artwork URL for the header row. It is stored on the header item and loaded by Picasso as
	 * given, without the dash-to-slash cover conversion used for the other rows.
	 */
	private String strAlbumArt = null;
	private String strNaviTitle = null;
	/**
	 * Set to true whenever this fragment navigates to another one. onCreateView reads it to hide
	 * the loading overlay when the view of this same instance is built again.
	 */
	private boolean bViewShow = false;

	/**
	 * Resets the page state, reads the arguments and starts the network work; the view is built
	 * later in onCreateView.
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

		adapter = new TIDAL_MyFavorites_ArtistsAdapter();

		// Without arguments no request starts, so the list stays empty and the grid shows no rows
		// at all, not even the header.
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			strNaviTitle = bundle.getString("strNaviTitle");
			nTidalType = bundle.getInt("nTidalType");
			strAlbumArt = bundle.getString("strAlbumArt");
			strUUID = bundle.getString("strUUID");

			// These requests start before the view exists. Their callbacks post to mMainHandler,
			// once onCreateView has created it.
			getFavoriteCheck(nTidalType, strUUID, MainActivity.tidal_userId, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
			// Top tracks are requested with limit 4 and offset 0. Its response callback starts the
			// albums request, whose callback starts EPs and singles, whose callback starts
			// appearances, so the order of sections on screen is fixed by this chain and not by
			// response timing.
			getTracks(nTidalType, strUUID, "toptracks", 4, 0, MainActivity.tidal_countryCode);
		}
	}

	/**
	 * Builds the grid, the navigation bar and mMainHandler each time the view is created. The rows
	 * in arrTidalList survive a rebuild and are shown again through the same adapter.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mViewGroup = (ViewGroup) inflater.inflate(R.layout.layout_tidal_normal_norecyclerview_drawer, container, false);

		mBtnNaviLeft1 = (Button) mViewGroup.findViewById(R.id.btn_left1_navibar);
		mBtnNaviLeft2 = (Button) mViewGroup.findViewById(R.id.btn_left2_navibar);
		mBtnNaviRight1 = (Button) mViewGroup.findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 = (Button) mViewGroup.findViewById(R.id.btn_right2_navibar);
		mTxtNaviTitle = (TextView) mViewGroup.findViewById(R.id.txt_center_navibar);
		mProgressLoading = (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);

		recyclerview = (RecyclerView) mViewGroup.findViewById(R.id.recycler_view);
		recyclerview.setHasFixedSize(true);
		recyclerview.setFocusable(false);

		colWidth = MainActivity.screenWidth;

		// Two spans per row: album cells take one span each, so two sit side by side, while the
		// header row, section headers and tracks take both spans.
		final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
		gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
		gridLayoutManager.setAutoMeasureEnabled(true);
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// Section -1 marks the header row and the section header rows, and 2 marks tracks.
				// For example the list [header, TRACKS header, 4 tracks, ALBUMS header, 4 albums]
				// lays out as seven full-width rows followed by two rows of two albums.
				TIDALItem item = arrTidalList.get(position);
				return (item.getSection() == -1 || item.getSection() == 2) ? 2 : 1;
			}
		});
		recyclerview.setLayoutManager(gridLayoutManager);

		// Must run after the navigation bar views are looked up above, because it sets their
		// visibility, text and listeners.
		initSkinNavibar();

		recyclerview.setAdapter(adapter);

		// A first showing with no finished load shows the overlay, and a true
		// Browser.bTidalProgress hides it again at once. After this fragment has navigated away
		// (bViewShow) or a load has already ended (bProgressDisable), the overlay is hidden.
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

		// The handler is replaced with each new view. Callbacks and listeners read the
		// mMainHandler field when they post, so their messages reach the handler of the current
		// view.
		mMainHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Dispatch on msg.what: -2, 1 and 2 come from MORE links and row clicks; 47872 to
				// 47875 come from the header and track buttons and the favorite requests they
				// start; 43680 is play all; 45059 returns from the Go to Artist lookup;
				// TIDAL_PLAYLISTS_LIST_ADD returns from the playlist fetch.
				switch (msg.what) {
				// msg.obj is the section header row whose MORE link was tapped. Its sectionHeader
				// selects the full listing to open: top tracks, all albums, albums filtered to
				// EPSANDSINGLES, or albums filtered to COMPILATIONS.
				case -2:
					TIDALItem objMore = (TIDALItem) msg.obj;
					if (objMore != null) {
						// Marking the view as shown before leaving keeps the overlay hidden when
						// the user comes back to this instance and onCreateView runs again.
						bViewShow = true;

						if (objMore.getSectionHeader() == TIDALItem.SECTIONHEADER_TRACKS) {
							// The four branches differ only in strPath, strFilter, browsingArtists
							// and nTidalType: tracks use 0 and 2, all albums 1 and 1, and the two
							// filtered album listings 0 and 1. A header type matching none of the
							// branches does nothing, although bViewShow is already set.
							final TIDAL_Artists_MORE newFinal = new TIDAL_Artists_MORE();
							Bundle args = new Bundle();
							args.putString("strNaviTitle", strNaviTitle);
							args.putString("strPath", "toptracks");
							args.putString("strUUID", strUUID);
							args.putString("strFilter", null);
							args.putInt("browsingArtists", 0);
							args.putInt("nTidalType", 2);
							newFinal.setArguments(args);
							((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);
						} else if (objMore.getSectionHeader() == TIDALItem.SECTIONHEADER_ALBUMS) {
							final TIDAL_Artists_MORE newFinal = new TIDAL_Artists_MORE();
							Bundle args = new Bundle();
							args.putString("strNaviTitle", strNaviTitle);
							args.putString("strPath", "albums");
							args.putString("strUUID", strUUID);
							args.putString("strFilter", null);
							args.putInt("browsingArtists", 1);
							args.putInt("nTidalType", 1);
							newFinal.setArguments(args);
							((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);
						} else if (objMore.getSectionHeader() == TIDALItem.SECTIONHEADER_EP_AND_SINGLES) {
							final TIDAL_Artists_MORE newFinal = new TIDAL_Artists_MORE();
							Bundle args = new Bundle();
							args.putString("strNaviTitle", strNaviTitle);
							args.putString("strPath", "albums");
							args.putString("strUUID", strUUID);
							args.putString("strFilter", "EPSANDSINGLES");
							args.putInt("browsingArtists", 0);
							args.putInt("nTidalType", 1);
							newFinal.setArguments(args);
							((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);
						} else if (objMore.getSectionHeader() == TIDALItem.SECTIONHEADER_APPEARS_ON) {
							final TIDAL_Artists_MORE newFinal = new TIDAL_Artists_MORE();
							Bundle args = new Bundle();
							args.putString("strNaviTitle", strNaviTitle);
							args.putString("strPath", "albums");
							args.putString("strUUID", strUUID);
							args.putString("strFilter", "COMPILATIONS");
							args.putInt("browsingArtists", 0);
							args.putInt("nTidalType", 1);
							newFinal.setArguments(args);
							((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);
						}
					}
					break;

				// Comes from a click on any item row that is neither a header nor a track, that is
				// albums, EPs and singles or appearances, and opens it as an album page with
				// nTidalType 1.
				case 1:
					if (getActivity() != null) {
						TIDALItem cellItem = (TIDALItem) msg.obj;
						if (cellItem != null) {
							bViewShow = true;

							final TIDAL_FinalView newFinal = new TIDAL_FinalView();
							Bundle args = new Bundle();
							args.putString("strNaviTitle", cellItem.getTitle());
							args.putString("strUUID", cellItem.getId());
							args.putInt("nTidalType", 1);
							// Covers arrive as dash-separated ids. Each dash becomes a slash and
							// the image host prefix and a size suffix are added; for example the
							// cover "ab-cd" becomes a URL ending in ab/cd/640x640.jpg. Without a
							// cover the album page receives no strAlbumArt.
							String _imageUrl = cellItem.getCover();
							if (_imageUrl != null && _imageUrl.length() != 0) {
								String imageUrl = _imageUrl.replace("-", "/");
								imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/640x640.jpg";
								args.putString("strAlbumArt", imageUrl);
							}
							newFinal.setArguments(args);
							((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);
						}
					}
					break;

				// Comes from a click on a track row and plays that single track: a one-item list
				// goes to the queue manager and MainActivity is asked to apply the queue and start
				// playing.
				case 2:
					if (getActivity() != null) {
						TIDALItem cellItem = (TIDALItem) msg.obj;
						ArrayList<ContentItem> arrContents = new ArrayList<ContentItem>();

						// A track whose streamReady is false gets a notice dialog instead of
						// playing; onBindViewHolder also draws such tracks with disabled text.
						if (cellItem.getStreamReady()) {
							ContentItem itemTrack = new ContentItem();
							// Local mode 6 and item class 8 are the values every queue item built
							// in this class carries, so tracks queued from here look alike to the
							// player code.
							itemTrack.setLocalMode(6);
							itemTrack.setItemClass(8);
							itemTrack.setAlbum(cellItem.getAlbum_title());
							itemTrack.setArtist(cellItem.getArtist_name());
							itemTrack.setTitle(cellItem.getTitle());

							String _imageUrl = cellItem.getAlbum_cover();
							if (_imageUrl != null && _imageUrl.length() != 0) {
								String imageUrl = _imageUrl.replace("-", "/");
								imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/320x320.jpg";
								itemTrack.setAlbumArt(imageUrl);
								itemTrack.setAlbumArtUri(imageUrl);
							}

							// The stored duration is text from the browse response;
							// TIDALSession.getDuration converts it for the ContentItem. A missing
							// duration leaves the ContentItem's default.
							if (cellItem.getDuration() != null)
								itemTrack.setDuration(TIDALSession.getDuration(cellItem.getDuration()));
							itemTrack.setId(cellItem.getId());
							arrContents.add(itemTrack);

							// Order matters: playIndex is reset and the queue filled before
							// QUEUE_SETTING is posted, and STARTPLAY is posted after it to the
							// same handler, so MainActivity handles the queue setting before the
							// start request.
							MainActivity.mQueueManager.playIndex = 0;
							MainActivity.mQueueManager.setQueueDataAdd(arrContents);
							MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);

							Message msg0 = new Message();
							msg0.what = MainActivity.STARTPLAY;
							msg0.obj = arrContents.get(0);
							MainActivity.mMainHandler.sendMessage(msg0);
						} else {
							setTitleMessageDialog(R.string.notice, R.string.deezer_not_available);
						}
					}
					break;

				// Posted after the track menu has fetched the user's playlists. arg1 is the track
				// id, and a non-zero arg2 would make getPlaylistAdd pass bPlaylist true; the track
				// menu does not set arg2, so it arrives as 0 and bPlaylist is false.
				case TIDALSession.TIDAL_PLAYLISTS_LIST_ADD:
					@SuppressWarnings("unchecked")
					ArrayList<TIDALItem> arrPlaylist = (ArrayList<TIDALItem>) msg.obj;
					if (msg.arg2 == 0)
						getPlaylistAdd(arrPlaylist, msg.arg1, false);
					else
						getPlaylistAdd(arrPlaylist, msg.arg1, true);
					break;

				// Rows are appended from network callbacks; the adapter is refreshed here on the
				// main thread, and the refresh is skipped once the fragment has no activity.
				case NOTIFYDATASETCHANGED:
					if (getActivity() != null) {
						adapter.notifyDataSetChanged();
					}
					break;

				// arg1 0 shows the removed toast and 1 the added toast; any other value shows
				// nothing. Nothing is shown once the fragment has no activity.
				case NOTICE :
					if (getActivity() == null)
						break;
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

				// Posted by the header's play-all button; setPlayAll builds the queue from the
				// loaded track rows.
				case 43680:
					if (getActivity() != null) {
						setPlayAll();
					}
					break;

				// Carries the item built by the Go to Artist lookup in the track menu: artist
				// name, artist id, and a 640x428 picture URL or null as cover. It opens a new
				// instance of this same class for that artist with nTidalType 3, and the cover
				// becomes the new header's artwork.
				case 45059: {
					bViewShow = true;

					TIDALItem item = (TIDALItem) msg.obj;
					final TIDAL_MyFavorites_Artists newFinal = new TIDAL_MyFavorites_Artists();
					Bundle args = new Bundle();
					args.putString("strNaviTitle", item.getArtist_name());
					args.putString("strUUID", item.getArtist_id());
					args.putInt("nTidalType", 3);
					args.putString("strAlbumArt", item.getCover());
					newFinal.setArguments(args);
					((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);
					break;
				}

				// Result of a favorite lookup or toggle for this page: arg1 1 means favorite, 0
				// not. The adapter flag changes, the header's favorite button is redrawn from it,
				// and TIDAL_Menu_MyFavorites is told through its static handler to refresh the
				// list of this page's type, including after the first lookup from onCreate.
				case 47874:
					if (msg.arg1 == 0) {
						adapter.selectFavorite(false);
					} else {
						adapter.selectFavorite(true);
					}

					adapter.notifyDataSetChanged();

					Message msgFavorite = new Message();
					msgFavorite.what = TIDAL_Menu_MyFavorites.REFRESH;
					msgFavorite.arg1 = nTidalType;
					TIDAL_Menu_MyFavorites.mMainHandler.sendMessage(msgFavorite);
					break;

				// Comes from the info buttons. arg1 0 is the header's info button and opens
				// getMenuInfo at once; arg1 1 is a track's info button, whose track is first
				// looked up in the favorite tracks so that the reply, message 47873, can open the
				// track menu with the right Favorite icon.
				case 47872:
					TIDALItem obj = (TIDALItem) msg.obj;
					if (msg.arg1 == 0) {
						getMenuInfo(obj);
					} else {
						getPostFavoriteCheck(obj, 2, MainActivity.tidal_userId, "tracks", MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
					}
					break;

				// Reply from getPostFavoriteCheck for a track: arg1 1 opens the track menu with
				// the Favorite row shown as on, 0 with it shown as off.
				case 47873:
					TIDALItem obj2 = (TIDALItem) msg.obj;
					if (msg.arg1 == 0) {
						getTrackInfo(obj2, false);
					} else {
						getTrackInfo(obj2, true);
					}
					break;

				// arg1 carries the header favorite button's current state: 1 means this page is a
				// favorite, so the request deletes it; anything else adds it. A button with no tag
				// leaves arg1 at 0 and so adds. On success the callback posts 47874 to flip the
				// button and NOTICE for the toast; on failure nothing changes on screen.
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
									Message msg = new Message();
									msg.what = 47874;
									msg.arg1 = 0;
									mMainHandler.sendMessage(msg);

									Message msgFavoirte = new Message();
									msgFavoirte.what = NOTICE;
									msgFavoirte.arg1 = 0;
									mMainHandler.sendMessage(msgFavoirte);
								}
							}
						}, nTidalType, MainActivity.tidal_userId, strUUID, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
					} else {
						TIDALSession.getPostFavoriteAdd(new TIDALCallBack.TIDALResponseBooleanCallback() {
							@Override
							public void onResponse(boolean res) {
								if (res) {
									Message msg = new Message();
									msg.what = 47874;
									msg.arg1 = 1;
									mMainHandler.sendMessage(msg);

									Message msgFavorite = new Message();
									msgFavorite.what = NOTICE;
									msgFavorite.arg1 = 1;
									mMainHandler.sendMessage(msgFavorite);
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
	 * Fetches the user's favorites of the page's type and reports, as message 47874, whether uuid
	 * is among them; a null list counts as not favorite. For example type 3 queries the artists
	 * path, and a returned list holding an item whose id equals uuid gives arg1 1. uuid must be
	 * non-null when the list is non-empty, since equals is called on it.
	 */
	public void getFavoriteCheck(int type, final String uuid, String usersid, String seesionId, String country) {
		String path = null;
		if (type == 0) {
			path = "playlists";
		} else if (type == 3) {
			path = "artists";
		} else if (type == 1) {
			path = "albums";
		} else {
			path = "tracks";
		}

		TIDALSession.getPostTidalFavoriteCheck(new TIDALCallBack.TIDALResponseFavoriteCallback() {
			@Override
			public void onResponse(ArrayList<TIDALItem> res) {
				if (getActivity() != null) {
					boolean bFavorite = false;

					if (res != null) {
						DLog.v(TAG,"======= Favorite Check ========");
						DLog.v(TAG,">> uuid : " + uuid);
						for (int i = 0; i < res.size(); i++) {
							if (uuid.equals(res.get(i).getId())) {
								DLog.v(TAG,">> checkID : " + res.get(i).getId());
								bFavorite = true;
								break;
							}
						}
					} else {
						bFavorite = false;
					}

					Message msg = new Message();
					msg.what = 47874;
					if (bFavorite) {
						msg.arg1 = 1;
					} else {
						msg.arg1 = 0;
					}

					// The null check skips the post when the response arrives before onCreateView
					// has created the handler.
					if(mMainHandler != null) mMainHandler.sendMessage(msg);

				}
			}
		}, type, usersid, path, seesionId, country);
	}

	/**
	 * Shows the playlist picker assembled by the track menu: the first row creates a new playlist,
	 * the last row cancels, and any other row adds track trackId to that playlist. Adding takes
	 * two requests, the playlist's ETag and item count first and then the add call with them; on
	 * success NOTICE shows the added toast, and the dialog closes whether or not the add
	 * succeeded.
	 */
	private void getPlaylistAdd(final ArrayList<TIDALItem> _arr, final int trackId, final boolean bPlaylist) {
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.layout_dialog_tidal_addtoplaylist, null);
		TextView title = (TextView) customView.findViewById(R.id.dialog_list_title);
		title.setText(R.string.deezer_add_track_to_my_playlist);

		ListView listView = (ListView) customView.findViewById(R.id.dialog_list_listview);
		listView.setVisibility(View.VISIBLE);
		listView.setAdapter(new TIDALPlaylistAdapter(getActivity(), _arr));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View currentView, int position, long lposition) {
				final TIDALItem itemCell = _arr.get(position);
				// Rows are told apart by section: the New and Cancel rows carry the two
				// TIDALSession marker values, and playlist rows (section 1) fall to the default
				// branch.
				switch (itemCell.getSection()) {
				case TIDALSession.TIDAL_PLAYLISTS_LIST_NEW:
					setCreateNewPlaylist(AD, itemCell, trackId, bPlaylist);
					break;

				case TIDALSession.TIDAL_PLAYLISTS_LIST_CANCEL:
					AD.dismiss();
					break;

				default:
					// The add request needs the playlist's current ETag and item count, so it can
					// only be sent from inside this callback.
					TIDALSession.getPostPlaylistEtag(new TIDALCallBack.TIDALResponseEtagCallback() {
						@Override
						public void onResponse(final String eTag, int totalNumberOfItems) {
							DLog.d(TAG,">> eTag : " + eTag);
							DLog.d(TAG,">> totalNumberOfItems : " + totalNumberOfItems);

							// Arguments in order: the bPlaylist flag, the playlist uuid, strUUID
							// of this page, the ETag, the track id as text and the playlist's item
							// count.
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
							}, bPlaylist, itemCell.getUuid(), strUUID, eTag, String.valueOf(trackId), totalNumberOfItems, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
						}
					}, itemCell.getUuid(), MainActivity.tidal_countryCode);
					break;
				}
			}
		});
		// setContentView comes after show() because an AlertDialog installs its own layout when it
		// is first shown, which would replace a view set earlier.
		AD.show();
		AD.setContentView(customView);
		// Touches outside the dialog do not close it, so it closes through its rows.
		AD.setCanceledOnTouchOutside(false);
	}

	/**
	 * Replaces the picker with a playlist-name prompt. Either the keyboard's Done action or the
	 * New button creates the playlist, reads its ETag and item count, then adds the track; the two
	 * handlers hold the same steps, so a change to one must be repeated in the other. An empty
	 * name closes the prompt and shows a notice, and a null uuid from the create call closes it
	 * with no add.
	 */
	private void setCreateNewPlaylist(final AlertDialog alert, final TIDALItem cellItem, final int trackId, final boolean bPlaylist) {
		if (alert != null) {
			alert.dismiss();
		}

		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.layout_dialog_playlist, null);

		final EditText input = (EditText) customView.findViewById(R.id.dialog_playlist_edittext);
		Button positiveButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_positive);
		Button negativeButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_negative);
		positiveButton.setText(R.string.new_);
		negativeButton.setText(R.string.cancel);

		// Handles the soft keyboard's Done action; other editor actions are ignored here.
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					Editable E = input.getText();
					String UserInputString = E.toString();
					if (!UserInputString.equals("") && UserInputString != null) {
						TIDALSession.getPostUserCreatePlaylist(new TIDALCallBack.TIDALResponseUUIDCallback() {
							@Override
							public void onResponse(final String uuid) {
								// A null uuid means no playlist was created, so the prompt simply
								// closes without the ETag or add requests.
								if (uuid == null) {
									AD.dismiss();
								} else {
									TIDALSession.getPostPlaylistEtag(new TIDALCallBack.TIDALResponseEtagCallback() {
										@Override
										public void onResponse(final String eTag, final int totalNumberOfItems) {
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
											}, false, uuid, cellItem.getId(), eTag,  String.valueOf(trackId), totalNumberOfItems, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
										}
									}, uuid, MainActivity.tidal_countryCode);
								}
							}
						}, MainActivity.tidal_userId, UserInputString, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
					} else {
						AD.dismiss();
						setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
					}
				}
				// Returning false leaves the editor action to the default handling as well.
				return false;
			}
		});

		// Same steps as the Done action above, started by the New button.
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
										}, false, uuid, cellItem.getId(), eTag, String.valueOf(trackId), totalNumberOfItems, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
									}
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

		// Cancel closes the prompt with no request.
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AD.dismiss();
			}
		});
		AD.show();
		AD.setContentView(customView);
		AD.setCanceledOnTouchOutside(false);
		// Clearing these window flags lets the EditText take focus and receive the soft keyboard
		// inside the dialog, and the soft input mode asks for the keyboard to be shown as soon as
		// the dialog appears.
		AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * Shows a notice with one OK button, taking string resource ids for its title and message. The
	 * dialog is built inside runOnUiThread so callers on other threads can use it; getActivity()
	 * must be non-null when this is called, since it is dereferenced before posting.
	 */
	public void setTitleMessageDialog(final int title, final int message) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
				final AlertDialog AD = ADB.create();
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				View customView = inflater.inflate(R.layout.layout_dialog_common_deezerlist, null);
				TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
				TextView messageTextView = (TextView) customView.findViewById(R.id.dialog_list_message);
				messageTextView.setVisibility(View.VISIBLE);
				messageTextView.setGravity(Gravity.CENTER);

				Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);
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
	 * Back is handled by MainActivity; this fragment only posts the request to MainActivity's
	 * handler.
	 */
	private View.OnClickListener onBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
		}
	};

	/**
	 * Opens the side menu by posting to MainActivity's handler; nothing in this fragment changes.
	 */
	private View.OnClickListener onMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.TIDAL_MENU_OFEN);
		}
	};

	/**
	 * Action menu for the header's info button. Its entries depend on nTidalType: 0 lists
	 * Description and Add to Playlist, 1 lists Album Info, Add to Playlist and Go to Artist, 3
	 * lists Artist Radio, and any other type shows an empty list. Any selection closes the dialog.
	 */
	public void getMenuInfo(final TIDALItem item) {
		if (getActivity() != null) {
			AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
			final AlertDialog AD = ADB.create();

			LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View customView = mInflater.inflate(R.layout.alert_tidal_right_list, null);

			ListView lvRight = (ListView) customView.findViewById(R.id.lv_tidal_right);

			final ArrayList<RightSideViewController> arrItem = new ArrayList<RightSideViewController>();

			if (nTidalType == 0) {
				final RightSideViewController item3 = new RightSideViewController(45063, R.drawable.selected_tidal_list_trackinfo, "Description");
				arrItem.add(item3);

				final RightSideViewController item1 = new RightSideViewController(45056, R.drawable.selected_tidal_list_add_to_playlist, "Add to Playlist");
				arrItem.add(item1);

			} else if (nTidalType == 1) {
				final RightSideViewController item3 = new RightSideViewController(45061, R.drawable.selected_tidal_list_trackinfo, "Album Info");
				arrItem.add(item3);

				final RightSideViewController item1 = new RightSideViewController(45056, R.drawable.selected_tidal_list_add_to_playlist, "Add to Playlist");
				arrItem.add(item1);

				final RightSideViewController item4 = new RightSideViewController(45059, R.drawable.selected_tidal_list_go_to_artist, "Go to Artist");
				arrItem.add(item4);

			} else if (nTidalType == 3) {
				final RightSideViewController item2 = new RightSideViewController(45062, R.drawable.selected_tidal_list_radio, "Artist Radio");
				arrItem.add(item2);
			}

			RightSideViewControllerAdatper trackAdapter = new RightSideViewControllerAdatper(getActivity(), arrItem);
			lvRight.setAdapter(trackAdapter);
			lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					final RightSideViewController controller = arrItem.get(position);
					// Only the artist menu acts on selection: it starts the artist radio
					if (nTidalType == 3) {
						// Requests up to 100 radio tracks for strUUID and queues them. Each track
						// needs album and artist objects plus title and id, or JSONException ends
						// the parse and nothing is queued; an empty result returns without
						// touching the queue.
						TIDALSession.getPostArtistRadio(new TIDALCallBack.TIDALResponseCallback() {
							@Override
							public void onResponse(String res) {
								if(getActivity() != null && res != null) {
									try {
										JSONObject jsonObject = new JSONObject(res);
										JSONArray jsonArray = jsonObject.getJSONArray("items");

										ArrayList<ContentItem> arrContents = new ArrayList<>();
										for (int i = 0; i < jsonArray.length(); i++) {

											JSONObject jsonChiled = jsonArray.getJSONObject(i);
											ContentItem itemTrack = new ContentItem();
											itemTrack.setLocalMode(6);
											itemTrack.setItemClass(8);

											if (!jsonChiled.getJSONObject("album").isNull("title"))
												itemTrack.setAlbum(jsonChiled.getJSONObject("album").getString("title"));

											if (!jsonChiled.getJSONObject("artist").isNull("name"))
												itemTrack.setArtist(jsonChiled.getJSONObject("artist").getString("name"));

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

											if (!jsonChiled.isNull("duration"))
												itemTrack.setDuration(TIDALSession.getDuration(jsonChiled.getString("duration")));
											itemTrack.setId(jsonChiled.getString("id"));
											arrContents.add(itemTrack);
										}

										if (arrContents.size() == 0) {
											return;
										}

										// Same queue steps as playing a single track: reset
										// playIndex, fill the queue, post QUEUE_SETTING, then
										// STARTPLAY with the first item.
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
						}, strUUID, 100, MainActivity.tidal_countryCode);
					}
					AD.dismiss();
				}
			});
			AD.show();
			AD.setContentView(customView);
		}
	}

	/**
	 * Action menu for a track row, reached through getPostFavoriteCheck, which supplies bFavorite
	 * so the Favorite row shows the on or off icon. Any selection starts its action and the dialog
	 * is then dismissed at the end of the click handler, before asynchronous actions have
	 * answered.
	 */
	public void getTrackInfo(final TIDALItem item, final boolean bFavorite) {
		if (getActivity() != null) {
			AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
			final AlertDialog AD = ADB.create();

			LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			final View customView = mInflater.inflate(R.layout.alert_tidal_right_list, null);

			ListView lvRight = (ListView) customView.findViewById(R.id.lv_tidal_right);

			final ArrayList<RightSideViewController> arrItem = new ArrayList<RightSideViewController>();

			// Favorite is the first row in both states; only its icon changes with bFavorite.
			RightSideViewController item0 = new RightSideViewController();
			if(bFavorite)
				item0 = new RightSideViewController(720905, R.drawable.list_ic_tidal_favorite_on, "Favorite");
			else
				item0 = new RightSideViewController(720905, R.drawable.list_ic_tidal_favorite_off, "Favorite");
			arrItem.add(item0);

			final RightSideViewController item1 = new RightSideViewController(45056, R.drawable.selected_tidal_list_add_to_playlist, "Add to Playlist");
			arrItem.add(item1);

			final RightSideViewController item2 = new RightSideViewController(45057, R.drawable.selected_tidal_list_radio, "Track Radio");
			arrItem.add(item2);

			final RightSideViewController item3 = new RightSideViewController(45058, R.drawable.selected_tidal_list_trackinfo, "Track Info");
			arrItem.add(item3);

			final RightSideViewController item4 = new RightSideViewController(45059, R.drawable.selected_tidal_list_go_to_artist, "Go to Artist");
			arrItem.add(item4);

			final RightSideViewController item5 = new RightSideViewController(45060, R.drawable.selected_tidal_list_go_to_album, "Go to Album");
			arrItem.add(item5);

			RightSideViewControllerAdatper trackAdapter = new RightSideViewControllerAdatper(getActivity(), arrItem);
			lvRight.setAdapter(trackAdapter);
			lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					final RightSideViewController cell = arrItem.get(position);

					switch (cell.getMenuID()) {
					// Toggles the track's favorite state with type 2 and the track id, deleting
					// when bFavorite is true and adding otherwise. NOTICE is posted only on
					// success, while REFRESH goes to TIDAL_Menu_MyFavorites whatever the result.
					case 720905:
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

									Message msgFavorite = new Message();
									msgFavorite.what = TIDAL_Menu_MyFavorites.REFRESH;
									msgFavorite.arg1 = nTidalType;
									TIDAL_Menu_MyFavorites.mMainHandler.sendMessage(msgFavorite);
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
									Message msgFavorite = new Message();
									msgFavorite.what = TIDAL_Menu_MyFavorites.REFRESH;
									msgFavorite.arg1 = nTidalType;
									TIDAL_Menu_MyFavorites.mMainHandler.sendMessage(msgFavorite);
								}
							}, 2, MainActivity.tidal_userId, item.getId(), MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
						}
						break;

					// Fetches up to 999 of the user's playlists from offset 0 and wraps them
					// between a New row and a Cancel row, then hands the list to mMainHandler,
					// which opens getPlaylistAdd. Each playlist needs uuid, title and image, or
					// JSONException drops the whole list and no picker appears.
					case 45056:

						TIDALSession.getPostMenuMyPlaylists(new TIDALCallBack.TIDALResponseCallback() {
							@Override
							public void onResponse(String res) {
								if(getActivity() != null && res != null) {

									ArrayList<TIDALItem> arrPlaylistAdd = new ArrayList<>();

									TIDALItem item0 = new TIDALItem();
									item0.setSection(TIDALSession.TIDAL_PLAYLISTS_LIST_NEW); // Create new playlist
									item0.setTitle(getString(R.string.queue_new_playlist));
									arrPlaylistAdd.add(item0);

									try {
										JSONObject jsonObject = new JSONObject(res);
										JSONArray jsonArray = jsonObject.getJSONArray("items");

										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonChiled = jsonArray.getJSONObject(i);
											TIDALItem itemPlayist = new TIDALItem();
											itemPlayist.setSection(1); // Playlist
											itemPlayist.setUuid(jsonChiled.getString("uuid"));
											itemPlayist.setTitle(jsonChiled.getString("title"));
											itemPlayist.setImage(jsonChiled.getString("image"));
											arrPlaylistAdd.add(itemPlayist);
										}

										TIDALItem cancel = new TIDALItem();
										cancel.setSection(TIDALSession.TIDAL_PLAYLISTS_LIST_CANCEL); // Cancel
										cancel.setTitle(getString(R.string.cancel));
										arrPlaylistAdd.add(cancel);

										Message msg = new Message();
										msg.what = TIDALSession.TIDAL_PLAYLISTS_LIST_ADD;
										// The track id travels in arg1 as an int, so it must parse
										// as a decimal int; for example "12345" becomes 12345, and
										// getPlaylistAdd turns it back into text with
										// String.valueOf.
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

					// Track radio: up to 100 tracks for this track id, parsed and queued with the
					// same rules as the artist radio in getMenuInfo.
					case 45057:
						TIDALSession.getPostTracksRadio(new TIDALCallBack.TIDALResponseCallback() {
							@Override
							public void onResponse(String res) {
								if(getActivity() != null && res != null) {
									try {
										JSONObject jsonObject = new JSONObject(res);
										JSONArray jsonArray = jsonObject.getJSONArray("items");

										ArrayList<ContentItem> arrContents = new ArrayList<>();
										for (int i = 0; i < jsonArray.length(); i++) {

											JSONObject jsonChiled = jsonArray.getJSONObject(i);
											ContentItem itemTrack = new ContentItem();
											itemTrack.setLocalMode(6);
											itemTrack.setItemClass(8);

											if (!jsonChiled.getJSONObject("album").isNull("title"))
												itemTrack.setAlbum(jsonChiled.getJSONObject("album").getString("title"));

											if (!jsonChiled.getJSONObject("artist").isNull("name"))
												itemTrack.setArtist(jsonChiled.getJSONObject("artist").getString("name"));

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

											if (!jsonChiled.isNull("duration"))
												itemTrack.setDuration(TIDALSession.getDuration(jsonChiled.getString("duration")));
											itemTrack.setId(jsonChiled.getString("id"));
											arrContents.add(itemTrack);
										}

										if (arrContents.size() == 0) {
											return;
										}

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

					// Opens the description page for this track with nTidalType 2; bViewShow is
					// set first so the overlay stays hidden when the user returns.
					case 45058:
						bViewShow = true;

						final TIDAL_Description description = new TIDAL_Description();
						Bundle argsinfo = new Bundle();
						argsinfo.putString("strNaviTitle", item.getTitle());
						argsinfo.putString("strUUID", item.getId());
						argsinfo.putInt("nTidalType", 2);
						description.setArguments(argsinfo);
						((BaseContainerFragment) getParentFragment()).replaceFragment(description, true);
						break;

					// Looks up the artist (type 3) to get a picture, then posts 45059 so the
					// handler opens that artist's page. The artist name and id come from the track
					// row, not from the response.
					case 45059:
						TIDALSession.getPostDescription(new TIDALCallBack.TIDALResponseCallback() {
							@Override
							public void onResponse(String res) {

								if(getActivity() != null && res != null) {
									try {
										JSONObject jsonTrack = new JSONObject(res);
										TIDALItem cellItem = new TIDALItem();
										cellItem.setArtist_name(item.getArtist_name());
										cellItem.setArtist_id(item.getArtist_id());

										// A missing or empty picture leaves the cover null, so the
										// new artist page has no header artwork; otherwise the
										// picture id is converted like covers, with a 640x428
										// size.
										if (!jsonTrack.isNull("picture")) {
											String _imageUrl = jsonTrack.getString("picture");
											if (_imageUrl != null && _imageUrl.length() != 0) {
												String imageUrl = _imageUrl.replace("-", "/");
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
										// Qualified with the outer class because this runs inside
										// nested anonymous classes; it reads the handler field at
										// post time.
										TIDAL_MyFavorites_Artists.this.mMainHandler.sendMessage(msg);

									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}, 3, item.getArtist_id(), MainActivity.tidal_countryCode);
						break;

					// Opens the track's album page directly from the album fields stored on the
					// row, without a request.
					case 45060:
						bViewShow = true;

						final TIDAL_FinalView newFinal = new TIDAL_FinalView();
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
						((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);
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
	 * Same favorites lookup as getFavoriteCheck, but for a given item. Only type 2 produces a
	 * reply, as message 47873 carrying the item and its flag, so callers passing other types get
	 * no message. item.getId() must be non-null when the returned list is non-empty.
	 */
	public void getPostFavoriteCheck(final TIDALItem item, final int type, final String usersid, final String path, final String seesionId, final String country) {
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

					if (type == 2) {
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
			}
		}, type, usersid, path, seesionId, country);
	}

	public void getTrackInfo(final TIDALItem item) {
		if (getActivity() != null) {
			AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
			final AlertDialog AD = ADB.create();

			LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			final View customView = mInflater.inflate(R.layout.alert_tidal_right_list, null);

			ListView lvRight = (ListView) customView.findViewById(R.id.lv_tidal_right);

			final ArrayList<RightSideViewController> arrItem = new ArrayList<RightSideViewController>();

			RightSideViewController item0 = new RightSideViewController(720905, R.drawable.selected_tidal_favorite, "Favorite");
			arrItem.add(item0);

			final RightSideViewController item1 = new RightSideViewController(45056, R.drawable.selected_tidal_list_add_to_playlist, "Add to Playlist");
			arrItem.add(item1);

			final RightSideViewController item2 = new RightSideViewController(45057, R.drawable.selected_tidal_list_radio, "Track Radio");
			arrItem.add(item2);

			final RightSideViewController item3 = new RightSideViewController(45058, R.drawable.selected_tidal_list_trackinfo, "Track Info");
			arrItem.add(item3);

			final RightSideViewController item4 = new RightSideViewController(45059, R.drawable.selected_tidal_list_go_to_artist, "Go to Artist");
			arrItem.add(item4);

			final RightSideViewController item5 = new RightSideViewController(45060, R.drawable.selected_tidal_list_go_to_album, "Go to Album");
			arrItem.add(item5);

			RightSideViewControllerAdatper trackAdapter = new RightSideViewControllerAdatper(getActivity(), arrItem);
			lvRight.setAdapter(trackAdapter);
			lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					AD.dismiss();
				}
			});
			AD.show();
			AD.setContentView(customView);
		}
	}

	/**
	 * Queues the loaded top tracks that are stream ready, in list order, and starts the first.
	 * Index 0 is the header row, so the loop starts at 1, and only section 2 rows are tracks, at
	 * most the four fetched by getTracks. Example: four tracks with the second not stream ready
	 * give a queue of three that starts with the first. With none ready it returns and the queue
	 * is untouched.
	 */
	public void setPlayAll() {
		if (getActivity() != null && arrTidalList != null && arrTidalList.size() != 0) {
			ArrayList<ContentItem> arrContents = new ArrayList<>();
			for (int i = 1; i < arrTidalList.size(); i++) {
				if (arrTidalList.get(i).getSection() == 2) {
					if (arrTidalList.get(i).getStreamReady()) {

						TIDALItem cellItem = arrTidalList.get(i);
						ContentItem itemTrack = new ContentItem();
						itemTrack.setLocalMode(6);
						itemTrack.setItemClass(8);
						itemTrack.setAlbum(cellItem.getAlbum_title());
						itemTrack.setArtist(cellItem.getArtist_name());
						itemTrack.setTitle(cellItem.getTitle());

						String _imageUrl = cellItem.getAlbum_cover();
						if (_imageUrl != null && _imageUrl.length() != 0) {
							String imageUrl = _imageUrl.replace("-", "/");
							imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/320x320.jpg";
							itemTrack.setAlbumArt(imageUrl);
							itemTrack.setAlbumArtUri(imageUrl);
						}

						if (cellItem.getDuration() != null)
							itemTrack.setDuration(TIDALSession.getDuration(cellItem.getDuration()));
						itemTrack.setId(cellItem.getId());
						arrContents.add(itemTrack);
					}
				}
			}

			if (arrContents.size() == 0) {
				return;
			}

			// Same queue steps as single-track play: reset playIndex, fill the queue, post
			// QUEUE_SETTING, then STARTPLAY with the first queued item.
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
	 * First step of the load chain. It starts a fresh list holding only the header row, then on a
	 * response appends a TRACKS section header, with the total count for the MORE link, and one
	 * section 2 row per track. While the fragment is attached, any non-null response moves on to
	 * getAlbums whatever happens in parsing; a null response hides the overlay and ends the chain
	 * there.
	 */
	public void getTracks(int type, String uuid, final String item, final int limit, final int offset, String country) {
		arrTidalList = new ArrayList<TIDALItem>();

		// The header row carries the page's artwork and id; onBindViewHolder draws it and sets it
		// as the tag of the header's info button.
		TIDALItem itemMenu = new TIDALItem();
		itemMenu.setSection(-1);
		itemMenu.setSectionHeader(-1);
		itemMenu.setAlbum_cover(strAlbumArt);
		itemMenu.setUuid(strUUID);
		arrTidalList.add(itemMenu);

		TIDALSession.getPostBrowsing(new TIDALCallBack.TIDALResponseCallback() {
			@Override
			public void onResponse(String res) {
				if (res == null) {
					bProgressDisable = true;
					getProgress();
				}
				if(getActivity() != null && res != null) {
					try {
						JSONObject jsonTrack = new JSONObject(res);
						JSONArray jsonArray = jsonTrack.getJSONArray("items");

						int totalNumberOfItems = 0;
						// The total is read as text and parsed, so a non-numeric value would not
						// be caught by the JSONException handler; a missing or null total stays 0,
						// which hides the MORE link.
						if(!jsonTrack.isNull("totalNumberOfItems")) { totalNumberOfItems = Integer.parseInt(jsonTrack.getString("totalNumberOfItems")); }

						// An empty items array adds no section header at all, so the page has no
						// TRACKS section.
						if(jsonArray.length() > 0) {
							TIDALItem selection0 = new TIDALItem();
							selection0.setSection(-1);
							selection0.setTotalNumberOfItems(totalNumberOfItems);
							selection0.setSectionHeader(TIDALItem.SECTIONHEADER_TRACKS);
							selection0.setTitle("TRACKS");
							arrTidalList.add(selection0);

							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonDetail = jsonArray.getJSONObject(i);
								TIDALItem itemArtist = new TIDALItem();
								itemArtist.setSection(2);

								if (!jsonDetail.isNull("id"))
									itemArtist.setId(jsonDetail.getString("id"));
								if (!jsonDetail.isNull("title"))
									itemArtist.setTitle(jsonDetail.getString("title"));
								if (!jsonDetail.isNull("duration"))
									itemArtist.setDuration(jsonDetail.getString("duration"));
								if (!jsonDetail.isNull("streamReady"))
									itemArtist.setStreamReady(jsonDetail.getString("streamReady"));
								if (!jsonDetail.isNull("streamStartDate"))
									itemArtist.setStreamStartDate(jsonDetail.getString("streamStartDate"));
								if (!jsonDetail.isNull("allowStreaming"))
									itemArtist.setAllowStreaming(jsonDetail.getString("allowStreaming"));
								if (!jsonDetail.isNull("premiumStreamingOnly"))
									itemArtist.setPremiumStreamingOnly(jsonDetail.getString("premiumStreamingOnly"));
								if (!jsonDetail.isNull("version"))
									itemArtist.setVersion(jsonDetail.getString("version"));
								if (!jsonDetail.isNull("url"))
									itemArtist.setUrl(jsonDetail.getString("url"));
								if (!jsonDetail.isNull("explicit"))
									itemArtist.setExplicit(jsonDetail.getString("explicit"));
								if (!jsonDetail.isNull("popularity"))
									itemArtist.setPopularity(jsonDetail.getString("popularity"));

								if (!jsonDetail.getJSONObject("artist").isNull("id"))
									itemArtist.setArtist_id(jsonDetail.getJSONObject("artist").getString("id"));
								if (!jsonDetail.getJSONObject("artist").isNull("name"))
									itemArtist.setArtist_name(jsonDetail.getJSONObject("artist").getString("name"));
								if (!jsonDetail.getJSONObject("artist").isNull("type"))
									itemArtist.setArtist_type(jsonDetail.getJSONObject("artist").getString("type"));

								if (!jsonDetail.isNull("album")) {
									if (!jsonDetail.getJSONObject("album").isNull("id"))
										itemArtist.setAlbum_id(jsonDetail.getJSONObject("album").getString("id"));
									if (!jsonDetail.getJSONObject("album").isNull("title"))
										itemArtist.setAlbum_title(jsonDetail.getJSONObject("album").getString("title"));
									if (!jsonDetail.getJSONObject("album").isNull("cover"))
										itemArtist.setAlbum_cover(jsonDetail.getJSONObject("album").getString("cover"));
								}

								// Tracks whose quality field is present and non-null are left out
								// of the list.
								if(jsonDetail.isNull("quality")) { arrTidalList.add(itemArtist); }
							}
							// Rows were appended here; the post lets the handler refresh the
							// adapter on the main thread, and is skipped if the view does not
							// exist yet.
							if(mMainHandler != null) mMainHandler.sendEmptyMessage(TIDAL_MyFavorites_Artists.NOTIFYDATASETCHANGED);

							getAlbums(1, strUUID, "albums", 4, 0, MainActivity.tidal_countryCode);
						} else {
							getAlbums(1, strUUID, "albums", 4, 0, MainActivity.tidal_countryCode);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						getAlbums(1, strUUID, "albums", 4, 0, MainActivity.tidal_countryCode);
					}
				}
			}
		}, type, uuid, item, limit, offset, country);
	}

	/**
	 * Second step: up to four albums, section 1. Unlike tracks, every listed field is read with
	 * getString, so an album missing any of them raises JSONException; rows appended before that
	 * point stay in the list, and the chain still goes on to getEpAndSingles. A null response
	 * hides the overlay and ends the chain.
	 */
	public void getAlbums(int mode, String artistId, String path, final int limit, final int offset, String country) {
		TIDALSession.getPostBrowsingArtist(new TIDALCallBack.TIDALResponseCallback() {
			@Override
			public void onResponse(String res) {
				if (res == null) {
					bProgressDisable = true;
					getProgress();
				}
				if(getActivity() != null && res != null) {
					try {
						JSONObject jsonTrack = new JSONObject(res);
						JSONArray jsonArray = jsonTrack.getJSONArray("items");

						int totalNumberOfItems = 0;
						if(!jsonTrack.isNull("totalNumberOfItems")) { totalNumberOfItems = Integer.parseInt(jsonTrack.getString("totalNumberOfItems")); }

						// Same section rule as tracks: a header row only when there are items,
						// with the total count driving the MORE link.
						if(jsonArray.length()>0) {
							TIDALItem selection0 = new TIDALItem();
							selection0.setSection(-1);
							selection0.setSectionHeader(TIDALItem.SECTIONHEADER_ALBUMS);
							selection0.setTotalNumberOfItems(totalNumberOfItems);
							selection0.setTitle("ALBUMS");
							arrTidalList.add(selection0);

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

								if (!jsonChiled.getJSONObject("artist").isNull("id"))
									itemArtist.setArtist_id(jsonChiled.getJSONObject("artist").getString("id"));
								if (!jsonChiled.getJSONObject("artist").isNull("name"))
									itemArtist.setArtist_name(jsonChiled.getJSONObject("artist").getString("name"));
								if (!jsonChiled.getJSONObject("artist").isNull("type"))
									itemArtist.setArtist_type(jsonChiled.getJSONObject("artist").getString("type"));

								arrTidalList.add(itemArtist);
							}
							if(mMainHandler != null) mMainHandler.sendEmptyMessage(TIDAL_MyFavorites_Artists.NOTIFYDATASETCHANGED);

							getEpAndSingles(0, strUUID, "albums", "EPSANDSINGLES", 4, 0, MainActivity.tidal_countryCode);
						} else {
							getEpAndSingles(0, strUUID, "albums", "EPSANDSINGLES", 4, 0, MainActivity.tidal_countryCode);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						getEpAndSingles(0, strUUID, "albums", "EPSANDSINGLES", 4, 0, MainActivity.tidal_countryCode);
					}
				}
			}
		}, mode, artistId, path, null, limit, offset, country);
	}

	/**
	 * Third step: up to four albums filtered to EPSANDSINGLES, appended as section 4 rows under
	 * their own header. Parsing rules match getAlbums, and any non-null response continues to
	 * getAppearsOn.
	 */
	public void getEpAndSingles(int mode, String artistId, String path, String filter, final int limit, final int offset, String country) {
		TIDALSession.getPostBrowsingArtist(new TIDALCallBack.TIDALResponseCallback() {
			@Override
			public void onResponse(String res) {
				if (res == null) {
					bProgressDisable = true;
					getProgress();
				}
				if(getActivity() != null && res != null) {
					try {
						JSONObject jsonTrack = new JSONObject(res);
						JSONArray jsonArray = jsonTrack.getJSONArray("items");

						int totalNumberOfItems = 0;
						if(!jsonTrack.isNull("totalNumberOfItems")) { totalNumberOfItems = Integer.parseInt(jsonTrack.getString("totalNumberOfItems")); }

						if(jsonArray.length()>0) {
							TIDALItem selection0 = new TIDALItem();
							selection0.setSection(-1);
							selection0.setSectionHeader(TIDALItem.SECTIONHEADER_EP_AND_SINGLES);
							selection0.setTitle("EP AND SINGLES");
							selection0.setTotalNumberOfItems(totalNumberOfItems);
							arrTidalList.add(selection0);

							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonChiled = jsonArray.getJSONObject(i);
								TIDALItem itemArtist = new TIDALItem();
								// Section 4 has no layout of its own; onCreateViewHolder gives it
								// the album cell.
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

								if (!jsonChiled.getJSONObject("artist").isNull("id"))
									itemArtist.setArtist_id(jsonChiled.getJSONObject("artist").getString("id"));
								if (!jsonChiled.getJSONObject("artist").isNull("name"))
									itemArtist.setArtist_name(jsonChiled.getJSONObject("artist").getString("name"));
								if (!jsonChiled.getJSONObject("artist").isNull("type"))
									itemArtist.setArtist_type(jsonChiled.getJSONObject("artist").getString("type"));

								arrTidalList.add(itemArtist);
							}
							if(mMainHandler != null) mMainHandler.sendEmptyMessage(TIDAL_MyFavorites_Artists.NOTIFYDATASETCHANGED);

							getAppearsOn(0, strUUID, "albums", "COMPILATIONS", 4, 0, MainActivity.tidal_countryCode);
						} else {
							getAppearsOn(0, strUUID, "albums", "COMPILATIONS", 4, 0, MainActivity.tidal_countryCode);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						getAppearsOn(0, strUUID, "albums", "COMPILATIONS", 4, 0, MainActivity.tidal_countryCode);
					}
				}
			}
		}, mode, artistId, path, filter, limit, offset, country);
	}

	/**
	 * Last step: up to four albums filtered to COMPILATIONS, appended as section 5 rows. With the
	 * fragment attached, this step refreshes the grid when it has items and when the array is
	 * empty, and hides the overlay whatever the parse outcome.
	 */
	public void getAppearsOn(int mode, String artistId, String path, String filter, final int limit, final int offset, String country) {
		TIDALSession.getPostBrowsingArtist(new TIDALCallBack.TIDALResponseCallback() {
			@Override
			public void onResponse(String res) {
				if (res == null) {
					bProgressDisable = true;
					getProgress();
				}
				if(getActivity() != null && res != null) {
					try {
						JSONObject jsonTrack = new JSONObject(res);
						JSONArray jsonArray = jsonTrack.getJSONArray("items");

						int totalNumberOfItems = 0;
						if(!jsonTrack.isNull("totalNumberOfItems")) { totalNumberOfItems = Integer.parseInt(jsonTrack.getString("totalNumberOfItems")); }

						if(jsonArray.length()>0) {
							TIDALItem selection0 = new TIDALItem();
							selection0.setSection(-1);
							selection0.setSectionHeader(TIDALItem.SECTIONHEADER_APPEARS_ON);
							selection0.setTitle("APPEARS ON");
							selection0.setTotalNumberOfItems(totalNumberOfItems);
							arrTidalList.add(selection0);

							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonChiled = jsonArray.getJSONObject(i);
								TIDALItem itemArtist = new TIDALItem();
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

								if (!jsonChiled.getJSONObject("artist").isNull("id"))
									itemArtist.setArtist_id(jsonChiled.getJSONObject("artist").getString("id"));
								if (!jsonChiled.getJSONObject("artist").isNull("name"))
									itemArtist.setArtist_name(jsonChiled.getJSONObject("artist").getString("name"));
								if (!jsonChiled.getJSONObject("artist").isNull("type"))
									itemArtist.setArtist_type(jsonChiled.getJSONObject("artist").getString("type"));

								arrTidalList.add(itemArtist);
							}
							if(mMainHandler != null) mMainHandler.sendEmptyMessage(TIDAL_MyFavorites_Artists.NOTIFYDATASETCHANGED);

							// This last step of the chain hides the progress overlay on all its
							// outcomes; earlier steps hide it only on a null response.
							bProgressDisable = true;
							getProgress();

						} else {
							// The refresh here also shows rows left by an earlier step whose parse
							// ended with JSONException before its own refresh.
							if(mMainHandler != null) mMainHandler.sendEmptyMessage(TIDAL_MyFavorites_Artists.NOTIFYDATASETCHANGED);

							bProgressDisable = true;
							getProgress();
						}

					} catch (JSONException e) {
						e.printStackTrace();
						bProgressDisable = true;
						getProgress();
					}
				}
			}
		}, mode, artistId, path, filter, limit, offset, country);
	}

	/**
	 * Shows or hides the overlay according to bProgressDisable. The change is posted through
	 * runOnUiThread so response callbacks can call it as well as the main thread; with no activity
	 * or no overlay view yet it does nothing.
	 */
	public void getProgress() {
		if(getActivity() != null) {
			if(bProgressDisable) {
				if(mProgressLoading != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mProgressLoading.setVisibility(View.GONE);
						}
					});
				}
			} else {
				if(mProgressLoading != null) {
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
	 * Sets up the navigation bar: back and menu on the left, the title from strNaviTitle, the
	 * first right button hidden and the second used as search. It needs the views looked up in
	 * onCreateView.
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
	 * Opens the search prompt from the navigation bar.
	 */
	private View.OnClickListener onSearchClickListner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			createNewSearch();
		}
	};

	/**
	 * Asks for a search term and opens a search page for it. Either the keyboard's Done action or
	 * the positive button runs the same steps; an empty term closes the prompt and shows a notice
	 * instead.
	 */
	protected void createNewSearch() {
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.layout_dialog_deezer, null);

		final EditText input = (EditText) customView.findViewById(R.id.dialog_playlist_edittext);
		TextView textView_title = (TextView) customView.findViewById(R.id.dialog_playlist_title);
		textView_title.setText(R.string.search_hint);

		Button postiButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_positive);
		Button negativeButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_negative);

		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					Editable E = input.getText();
					String UserInputString = E.toString();
					if (!UserInputString.equals("") && UserInputString != null) {
						bViewShow = true;
						// The title keeps the raw term, while strPath gets it URL-encoded by
						// TIDALSession for use in the request.
						String _UserInputString = TIDALSession.getEncodeURLComponent(UserInputString);
						final TIDAL_Search search = new TIDAL_Search();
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

		// Same steps as the Done action above, started by the positive button.
		postiButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Editable E = input.getText();
				String UserInputString = E.toString();
				if (!UserInputString.equals("") && UserInputString != null) {
					bViewShow = true;
					String _UserInputString = TIDALSession.getEncodeURLComponent(UserInputString);
					final TIDAL_Search search = new TIDAL_Search();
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
		// Clearing these flags lets the EditText take focus and the soft keyboard inside the
		// dialog; the keyboard is then asked to show at once.
		AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}



	/**
	 * Holds the views of one of four layouts, chosen by the type passed from onCreateViewHolder;
	 * fields of the other layouts stay null, so onBindViewHolder must only touch fields that match
	 * the row's view type.
	 */
	private class ViewHodler extends RecyclerView.ViewHolder {

		/**
		 * Row click: header rows (section -1) do nothing, track rows post 2 to play, and any other
		 * item row posts 1 to open it as an album. The row is found by the holder's current
		 * position in arrTidalList.
		 */
		private View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TIDALItem cellItem = arrTidalList.get(getPosition());
				if (cellItem.getSection() != -1) {
					if (cellItem.getSection() == 2) {
						// Tracks
						Message msg = new Message();
						msg.what = 2;
						msg.obj = arrTidalList.get(getPosition());
						mMainHandler.sendMessage(msg);
					} else {
						// Album
						Message msg = new Message();
						msg.what = 1;
						msg.obj = arrTidalList.get(getPosition());
						mMainHandler.sendMessage(msg);
					}
				}
			}
		};

		TextView _title, _artist;
		ImageView _albumart;

		ImageView img_albumart, h_img_albumart;
		TextView text_title, text_detail, text_duration;
		Button button_info;

		Button h_button_favorite, h_button_playall, h_button_info;

		ImageView img_icon, img_more;
		TextView text_section, text_more;

		/**
		 * Type -1 is the page header, 56 to 60 are section header rows, 2 is a track row, and any
		 * other value is an album cell.
		 */
		public ViewHodler(View convertView, int type) {
			super(convertView);

			switch (type) {
			case -1:
				h_img_albumart = (ImageView) convertView.findViewById(R.id.image_finalview_albumart);
				h_button_favorite = (Button) convertView.findViewById(R.id.button_final_favorite);
				h_button_playall = (Button) convertView.findViewById(R.id.button_final_playall);
				h_button_info = (Button) convertView.findViewById(R.id.button_final_info);
				break;

			case 56:
			case 57:
			case 58:
			case 59:
			case 60:
				img_icon = (ImageView) convertView.findViewById(R.id.image_section_icon);
				img_more = (ImageView) convertView.findViewById(R.id.image_section_more);
				text_section = (TextView) convertView.findViewById(R.id.text_section_title);
				text_more = (TextView) convertView.findViewById(R.id.text_section_more);
				break;

			case 2:
				text_title = (TextView) convertView.findViewById(R.id.text_track_title);
				text_detail = (TextView) convertView.findViewById(R.id.text_track_detail);
				text_duration = (TextView) convertView.findViewById(R.id.text_track_duration);

				img_albumart = (ImageView) convertView.findViewById(R.id.image_track_albumart);
				button_info = (Button) convertView.findViewById(R.id.button_track_info);
				break;

			default:
				_title = (TextView) convertView.findViewById(R.id.text_tidal_title);
				_artist = (TextView) convertView.findViewById(R.id.text_tidal_detail);
				_albumart = (ImageView) convertView.findViewById(R.id.image_tidal_albumart);
				break;

			}

			// The whole row view gets the click listener; the buttons inside the header and track
			// rows get their own listeners in onBindViewHolder.
			convertView.setOnClickListener(mOnClickListener);
		}
	}

	/**
	 * Adapter over the outer arrTidalList; it holds no copy of the rows, only the favorite state
	 * of the header button.
	 */
	private class TIDAL_MyFavorites_ArtistsAdapter extends RecyclerView.Adapter<ViewHodler> {
		/**
		 * Favorite state of this page, set through selectFavorite from message 47874 and drawn on
		 * the header's favorite button.
		 */
		private boolean bFavorite = false;

		@Override
		public int getItemCount() {
			return arrTidalList.size();
		}

		public TIDAL_MyFavorites_ArtistsAdapter() {
		}

		/**
		 * Only stores the flag; the caller must call notifyDataSetChanged for the header button to
		 * change.
		 */
		public void selectFavorite(boolean _bFavorite) {
			this.bFavorite = _bFavorite;
		}

		/**
		 * Binds a row according to its view type: the header row, a section header row, a track
		 * row, or an album cell.
		 */
		@Override
		public void onBindViewHolder(ViewHodler cell, int position) {
			TIDALItem cellItem = arrTidalList.get(position);
			String _imageUrl = null;
			String imageUrl = null;

			switch (getItemViewType(position)) {
			case -1:
				// The header spans the full width and is 200 pixels shorter than wide; for example
				// a screen width of 1080 gives 1080 by 880.
				cell.itemView.setLayoutParams(new AbsListView.LayoutParams(colWidth, colWidth - 200));

				cell.itemView.setBackgroundColor(R.color.color_black);

				if (cellItem.getAlbum_cover() == null || cellItem.getAlbum_cover().trim().length()==0) {
					cell.h_img_albumart.setImageResource(R.drawable.list_ic_tidal_trans_h);
				} else {
					// strAlbumArt is used as a complete URL; Picasso shows the transparent
					// placeholder while loading and the same drawable on failure.
					Picasso.with(getActivity())
							.load(cellItem.getAlbum_cover())
							.error(R.drawable.list_ic_tidal_trans_h)
							.placeholder(R.drawable.list_ic_tidal_trans_h)
							.into(cell.h_img_albumart);
				}

				if (bFavorite) {
					cell.h_button_favorite.setSelected(true);
				} else {
					cell.h_button_favorite.setSelected(false);
				}
				cell.h_button_info.setTag(cellItem);
				// The tag stores the selected state as a Boolean, which onFavoriteClickListener
				// reads to decide between delete and add; it must be set after setSelected so it
				// matches.
				cell.h_button_favorite.setTag(cell.h_button_favorite.isSelected());
				cell.h_button_favorite.setOnClickListener(onFavoriteClickListener);
				cell.h_button_info.setOnClickListener(onInfoMenuClickListener);
				cell.h_button_playall.setOnClickListener(onPlayAllClickListner);
				break;

			case 56:
			case 58:
			case 59:
			case 60:
				// Each section is fetched with limit 4, so MORE appears only when the total count
				// exceeds what is shown; for example a total of 12 shows MORE, and a total of 3
				// hides it.
				if (cellItem.getTotalNumberOfItems() > 4) {
					cell.text_more.setVisibility(View.VISIBLE);
					cell.img_more.setVisibility(View.VISIBLE);
				} else {
					cell.text_more.setVisibility(View.GONE);
					cell.img_more.setVisibility(View.GONE);
				}
				cell.text_more.setText("MORE");
				cell.img_more.setImageResource(R.drawable.listview_brnext_on);
				cell.text_section.setText(cellItem.getTitle());

				// Only the TRACKS header gets the tracks icon; every other section header gets the
				// albums icon.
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
				// sec2String turns the stored duration text into the displayed duration.
				String duration = TIDALSession.sec2String(cellItem.getDuration());

				cell.text_title.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
				cell.text_detail.setTypeface(MainActivity.SYSTEM_FONT);
				cell.text_duration.setTypeface(MainActivity.SYSTEM_FONT);

				cell.text_title.setText(cellItem.getTitle());
				cell.text_detail.setText(cellItem.getArtist_name());
				cell.text_duration.setText(duration);

				cell.button_info.setFocusable(false);

				// Tracks that are not stream ready are drawn with disabled text, matching the
				// notice shown when they are tapped.
				if (!cellItem.getStreamReady()) {
					cell.text_title.setEnabled(false);
					cell.text_detail.setEnabled(false);
					cell.text_duration.setEnabled(false);
				} else {
					cell.text_title.setEnabled(true);
					cell.text_detail.setEnabled(true);
					cell.text_duration.setEnabled(true);
				}

				// The album cover id is converted to a 320x320 image URL with the same
				// dash-to-slash rule used elsewhere; with no cover, Picasso is not called for this
				// row.
				_imageUrl = cellItem.getAlbum_cover();
				if (_imageUrl != null && _imageUrl.length() != 0) {
					imageUrl = _imageUrl.replace("-", "/");
					imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/320x320.jpg";

					if (imageUrl.trim().length()==0) {
						cell.img_albumart.setImageResource(R.drawable.list_ic_tidal_trans_h);
					} else {
						Picasso.with(getActivity())
								.load(imageUrl)
								.error(R.drawable.list_ic_tidal_trans_h)
								.placeholder(R.drawable.list_ic_tidal_trans_h)
								.into(cell.img_albumart);
					}
				}

				cell.button_info.setTag(cellItem);
				cell.button_info.setOnClickListener(onInfoClickListener);
				break;

			default:
				// Album cells are half the screen width wide and 110 pixels taller than wide; for
				// example a width of 1080 gives 540 by 650.
				cell.itemView.setLayoutParams(new AbsListView.LayoutParams(colWidth / 2, colWidth / 2 + 110));

				cell._title.setTypeface(MainActivity.SYSTEM_FONT);
				cell._artist.setTypeface(MainActivity.SYSTEM_FONT);

				cell._title.setText(cellItem.getTitle());
				cell._artist.setText(cellItem.getArtist_name());

				// Album rows use their own cover rather than album_cover, converted to a 320x320
				// image URL.
				_imageUrl = cellItem.getCover();
				if (_imageUrl != null && _imageUrl.length() != 0) {
					imageUrl = _imageUrl.replace("-", "/");
					imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/320x320.jpg";
	
					if(imageUrl.trim().length()==0) {
						cell._albumart.setImageResource(R.drawable.list_ic_tidal_trans_h);
					} else {
						Picasso.with(getActivity())
							.load(imageUrl)
							.error(R.drawable.list_ic_tidal_trans_h)
							.placeholder(R.drawable.list_ic_tidal_trans_h)
							.into(cell._albumart);
					}
				}
				break;
			}
		}

		@Override
		public int getItemViewType(int position) {
			TIDALItem cellItem = arrTidalList.get(position);
			// Header rows (section -1) take their sectionHeader as view type, which gives -1 for
			// the page header; item rows take their section, such as 2 for tracks and 1, 4 or 5
			// for album cells.
			return cellItem.getSection() == -1 ? cellItem.getSectionHeader() : cellItem.getSection();
		}

		/**
		 * Header info button: its tag is the header row, and arg1 0 makes the handler open
		 * getMenuInfo.
		 */
		private View.OnClickListener onInfoMenuClickListener = new View.OnClickListener() {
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
		 * Track info button: its tag is the track row, and arg1 1 makes the handler check the
		 * track's favorite state before opening the track menu.
		 */
		private View.OnClickListener onInfoClickListener = new View.OnClickListener() {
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
		 * MORE link: its tag is the section header row, which the handler uses to choose the full
		 * listing.
		 */
		private View.OnClickListener onMoreClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = -2;
				msg.obj = v.getTag();
				mMainHandler.sendMessage(msg);

			}
		};

		/**
		 * Header favorite button: the Boolean tag set in onBindViewHolder becomes arg1, 1 for
		 * currently favorite and 0 otherwise.
		 */
		private View.OnClickListener onFavoriteClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 47875;
				if (v.getTag() != null) {
					boolean bTag = (boolean) v.getTag();
					if (bTag)
						msg.arg1 = 1;
					else
						msg.arg1 = 0;
				}
				mMainHandler.sendMessage(msg);
			}
		};

		/**
		 * Header play-all button; the handler calls setPlayAll while the fragment is attached.
		 */
		private View.OnClickListener onPlayAllClickListner = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TIDAL_MyFavorites_Artists.this.mMainHandler.sendEmptyMessage(43680);
			}
		};

		/**
		 * Inflates the layout for a view type: the finalview header for -1, the section header
		 * layout for 56, 58, 59 and 60, the track layout for 2, and the album cell for everything
		 * else. Types 4 and 5 and the fallback type 1 all reach the default branch of ViewHodler,
		 * so they share the album fields.
		 */
		@Override
		public ViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
			ViewHodler hodler = null;
			if (viewType == -1) {
				View sView = mInflater.inflate(R.layout.list_tidal_finalview_header, parent, false);
				hodler = new ViewHodler(sView, -1);
			} else if (viewType == 58) {
				View sView = mInflater.inflate(R.layout.list_tidal_sectionheader_more, parent, false);
				hodler = new ViewHodler(sView, 58);
			} else if (viewType == 56) {
				View sView = mInflater.inflate(R.layout.list_tidal_sectionheader_more, parent, false);
				hodler = new ViewHodler(sView, 56);
			} else if (viewType == 60) {
				View sView = mInflater.inflate(R.layout.list_tidal_sectionheader_more, parent, false);
				hodler = new ViewHodler(sView, 60);
			} else if (viewType == 59) {
				View sView = mInflater.inflate(R.layout.list_tidal_sectionheader_more, parent, false);
				hodler = new ViewHodler(sView, 59);
			} else if (viewType == 2) {
				View sView = mInflater.inflate(R.layout.list_tidal_tracks, parent, false);
				hodler = new ViewHodler(sView, 2);
			} else if (viewType == 5) {
				View sView = mInflater.inflate(R.layout.list_tidal_albums, parent, false);
				hodler = new ViewHodler(sView, 5);
			} else if (viewType == 4) {
				View sView = mInflater.inflate(R.layout.list_tidal_albums, parent, false);
				hodler = new ViewHodler(sView, 4);
			} else {
				View sView = mInflater.inflate(R.layout.list_tidal_albums, parent, false);
				hodler = new ViewHodler(sView, 1);
			}
			return hodler;
		}
	}
}
