/*
 * Shows the tracks of one playlist or album, fetched through TIDALSession, in a RecyclerView whose
 * first row is a header with cover art, a favorite toggle, play-all and an info menu. onCreate
 * reads the arguments, starts the favorite check and requests the first page of tracks.
 * onCreateView builds the views and mMainHandler; network callbacks and click listeners post
 * message codes to that handler, which updates the adapter, plays tracks, opens dialogs or pushes
 * other fragments. Further pages load when the scroll listener reaches the last row, using nIndex,
 * totalNumberOfItems and the bUpdateBG flag. arrTidalList is the shared state read by the adapter,
 * the span lookup and play-all.
 */
package com.renlatra.tracks;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.GridLayoutManager.SpanSizeLookup;
import android.support.v7.widget.LinearLayoutManager;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TIDAL_FinalView extends Fragment {
	/**
	 * Message code handled by mMainHandler that shows an added or removed toast chosen by arg1.
	 */
	private final static int NOTICE = 43777;
	/**
	 * Message code that makes mMainHandler refresh the adapter after arrTidalList has changed.
	 */
	private final static int NOTIFYDATASETCHANGED = 43776;
	/**
	 * Message code posted by the scroll listener to ask for the next page of tracks.
	 */
	private final static int NOTIFYDATASETCHANGED_MORE = 43782;
	@SuppressWarnings("unused")
	private final static String TAG = "TIDAL_FinalView";

	/**
	 * Navigation bar buttons; they are found in onCreateView and set up in initSkinNavibar, so
	 * they are null before the view exists.
	 */
	private Button mBtnNaviLeft1, mBtnNaviLeft2, mBtnNaviRight1;
	private Button mBtnNaviRight2 = null;
	private TextView mTxtNaviTitle = null;

	/**
	 * Root of the inflated layout; onCreateView returns it and looks up every other view from it.
	 */
	private ViewGroup mViewGroup = null;
	private RecyclerView recyclerview = null;
	/**
	 * Loading overlay; getProgress shows or hides it and checks it for null, because loads can
	 * start in onCreate before this view exists.
	 */
	private FrameLayout mProgressLoading = null;
	/**
	 * When true, getProgress hides the overlay, and when false it shows it; callers set this flag
	 * before each getProgress call.
	 */
	private boolean bProgressDisable = false;

	/**
	 * Created in onCreateView, so it is null while the first requests from onCreate are in flight;
	 * the callbacks that can run that early check it for null before posting.
	 */
	public Handler mMainHandler = null;
	/**
	 * Backing list for the adapter; for types other than 3 index 0 holds a header item with
	 * section -1, and tracks follow with section 2.
	 */
	private ArrayList<TIDALItem> arrTidalList = null;
	/**
	 * Created once in onCreate and reads arrTidalList at call time, so replacing the list in
	 * getBrowsing needs no new adapter.
	 */
	private TIDAL_FinalAdapter adapter = null;

	/**
	 * Two-span grid; the span lookup returns 2 for every position, so each row fills the full
	 * width and the grid lays out as a single column.
	 */
	GridLayoutManager gridLayoutManager = null;
	/**
	 * Screen width copied in onCreateView; the adapter uses it to size the header row.
	 */
	int colWidth = 0;

	/**
	 * Id of the playlist or album shown here; it is used for browsing, favorite checks and
	 * playlist adds.
	 */
	private String strUUID = null;
	/**
	 * Content kind from the arguments: 0 playlist, 1 album, 3 artist, as the favorite path mapping
	 * and menus use it.
	 */
	private int nTidalType = 0;
	private String strAlbumArt = null;
	private String strNaviTitle = null;
	/**
	 * Set to true just before this fragment pushes another one, so a rebuilt view skips the
	 * loading overlay.
	 */
	private boolean bViewShow = false;

	/**
	 * True while a next-page request is in flight; the scroll listener and the handler check it so
	 * only one page loads at a time.
	 */
	boolean bUpdateBG = false;
	/**
	 * Offset of the next page to request; it grows by the page limit as each request is sent, not
	 * when its response arrives.
	 */
	int nIndex = 0;
	/**
	 * Total item count from the latest browsing response; loadRefreshTableData stops once nIndex
	 * reaches it.
	 */
	int totalNumberOfItems = 0;

	// recyclerview download
	private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			// Detects the last row coming into view: with 10 children on screen, the first visible
			// at position 91 and 101 items, 10 + 91 == 101 posts a page request.
			int childCount = recyclerView.getChildCount();
			int totalItemCount = gridLayoutManager.getItemCount();
			int firstView = gridLayoutManager.findFirstVisibleItemPosition();

			if (!bUpdateBG) {
				// Exact equality fires only when the final item is attached; the handler checks
				// bUpdateBG again because several scroll events can post before the first message
				// is handled.
				if (childCount + firstView == totalItemCount) {
					mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED_MORE);
				}
			}
		}
	};

	/**
	 * Runs once per fragment instance, before any view exists, so it starts the network work
	 * early; the results wait in arrTidalList until onCreateView attaches the adapter.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Resets the argument-driven fields so that a missing bundle leaves the page empty, not
		// half-filled from an earlier state.
		strUUID = null;
		nTidalType = 0;
		strAlbumArt = null;
		strNaviTitle = null;
		bViewShow = false;

		// An empty list keeps getItemCount and the span lookup from failing if no arguments arrive
		// or the type is 3, where getBrowsing requests nothing.
		arrTidalList = new ArrayList<TIDALItem>();
		adapter = new TIDAL_FinalAdapter();

		// get uuid send to final view
		Bundle bundle = this.getArguments();
		// Without arguments no favorite check or track request is made, and the page shows only an
		// empty list.
		if (bundle != null) {
			strNaviTitle = bundle.getString("strNaviTitle");
			nTidalType = bundle.getInt("nTidalType"); // 1, album, 3, artist
			strAlbumArt = bundle.getString("strAlbumArt");
			strUUID = bundle.getString("strUUID"); // artist id, album id

			// get favorite, playall favorite
			getFavoriteCheck(nTidalType, strUUID, MainActivity.tidal_userId, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
			// load track list
			getBrowsing(nTidalType, strUUID, 100, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Rebuilt each time the view is created, so every view field and mMainHandler are
		// reassigned here, while arrTidalList and the adapter survive from onCreate.
		mViewGroup = (ViewGroup) inflater.inflate(R.layout.layout_tidal_normal_norecyclerview_drawer, container, false);

		mBtnNaviLeft1 = (Button) mViewGroup.findViewById(R.id.btn_left1_navibar);
		mBtnNaviLeft2 = (Button) mViewGroup.findViewById(R.id.btn_left2_navibar);
		mBtnNaviRight1 = (Button) mViewGroup.findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 = (Button) mViewGroup.findViewById(R.id.btn_right2_navibar);
		mTxtNaviTitle = (TextView) mViewGroup.findViewById(R.id.txt_center_navibar);
		mProgressLoading = (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);
		recyclerview = (RecyclerView) mViewGroup.findViewById(R.id.recycler_view);

		// Fixed size lets the RecyclerView skip re-measuring itself when items are added during
		// paging.
		recyclerview.setHasFixedSize(true);
		recyclerview.setFocusable(false);
		recyclerview.addOnScrollListener(onScrollListener);

		// The header uses this width for both its width and, minus 200, its height.
		colWidth = MainActivity.screenWidth;
		gridLayoutManager = new GridLayoutManager(getActivity(), 2);
		gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		gridLayoutManager.setAutoMeasureEnabled(true);
		// Looks up the item only to check its section; both header and track rows return 2 and
		// span the whole row.
		gridLayoutManager.setSpanSizeLookup(new SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				int itemColumns = 2;
				TIDALItem item = arrTidalList.get(position);
				if (item.getSection() == -1) {
				}
				return itemColumns;
			}
		});
		// Order matters: the layout manager must be set before the adapter, and initSkinNavibar
		// needs the navigation views found above.
		recyclerview.setLayoutManager(gridLayoutManager);
		initSkinNavibar();
		recyclerview.setAdapter(adapter);

		// On first display the overlay is shown unless Browser.bTidalProgress asks to hide it; if
		// the view is rebuilt after bViewShow was set or after loading finished, the overlay is
		// hidden.
		if (bViewShow == false && !bProgressDisable) {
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

		// Created on the thread running onCreateView, so handleMessage runs there; network
		// callbacks post here instead of touching views directly.
		mMainHandler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Skipped once the fragment is detached, because the adapter's views no longer
				// belong to an activity.
				case NOTIFYDATASETCHANGED:
					if (getActivity() != null)
						adapter.notifyDataSetChanged();
					break;

				// Sets bUpdateBG before loading so scroll events that arrive in the meantime post
				// nothing; when every item is loaded, loadRefreshTableData sends no request and
				// the flag stays true, which stops further page posts.
				case NOTIFYDATASETCHANGED_MORE:
					if (getActivity() != null)
						// 하단 if(!bUpdateBG)와 동기화
						if (!bUpdateBG) {
							bUpdateBG = true;
							loadRefreshTableData(50, nIndex);
						}
					break;

				// Posted by a track row tap with the tapped TIDALItem; that single track replaces
				// the play position at 0 and playback starts.
				case 2:
					if (getActivity() != null) {
						TIDALItem cellItem = (TIDALItem) msg.obj;
						ArrayList<ContentItem> arrContents = new ArrayList<ContentItem>();
						// Tracks that are not stream ready are not queued and a notice dialog is
						// shown.
						if (cellItem.getStreamReady() == true) {
							ContentItem itemTrack = new ContentItem();
							itemTrack.setLocalMode(6);
							itemTrack.setItemClass(cellItem.getItemClass());
							itemTrack.setAlbum(cellItem.getAlbum_title());
							itemTrack.setArtist(cellItem.getArtist_name());
							itemTrack.setTitle(cellItem.getTitle());
							// A cover id has its dashes turned into slashes and is put into an
							// image path with a 320x320 size, so an id like a-b-c becomes a/b/c in
							// that path.
							String _imageUrl = cellItem.getAlbum_cover();
							if (_imageUrl == null || _imageUrl.length() == 0) {
							} else {
								_imageUrl = _imageUrl.replace("-", "/");
								_imageUrl = "http://resources.wimpmusic.com/images/" + _imageUrl + "/320x320.jpg";
								itemTrack.setAlbumArt(_imageUrl);
								itemTrack.setAlbumArtUri(_imageUrl);
							}
							// tidal stream
							if (cellItem.getDuration() != null) {
								// A missing duration leaves the ContentItem duration unset.
								itemTrack.setDuration(TIDALSession.getDuration(cellItem.getDuration()));
							}
							itemTrack.setId(cellItem.getId());
							arrContents.add(itemTrack);
							// QUEUE_SETTING is sent before STARTPLAY, so the queue is filled
							// before the first item is asked to play.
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

				// add playlist
				case TIDALSession.TIDAL_PLAYLISTS_LIST_ADD:
					// arg2 picks the dialog mode: 2 for a single track with bPlaylist false, 0 for
					// this playlist and any other value for this album, both with bPlaylist true;
					// arg1 carries the track id, which is 0 unless the track menu set it.
					@SuppressWarnings("unchecked")
					ArrayList<TIDALItem> arrPlaylist = (ArrayList<TIDALItem>) msg.obj;
					if (msg.arg2 == 2) {
						getPlaylistAdd(2, arrPlaylist, msg.arg1, false);
					} else {
						if (msg.arg2 == 0) {
							getPlaylistAdd(0, arrPlaylist, msg.arg1, true);
						} else {
							getPlaylistAdd(1, arrPlaylist, msg.arg1, true);
						}
					}
					break;

				// play all
				case 43680:
					// Posted by the header play-all button.
					if (getActivity() != null)
						setPlayAll();
					break;

				// arg1 0 shows the removed toast and 1 the added toast; other values show nothing.
				case NOTICE:
					if (getActivity() == null)
						break;
					switch (msg.arg1) {
					case 0: // 삭제
						Toast.makeText(getActivity(), getString(R.string.vtuner_remove), Toast.LENGTH_SHORT).show();
						break;
					case 1: // 추가
						Toast.makeText(getActivity(), getString(R.string.vtuner_added), Toast.LENGTH_SHORT).show();
						break;
					}
					break;

				case 47874:
					// Updates the header favorite state kept in the adapter; arg1 1 means
					// favorite, 0 means not.
					if (msg.arg1 == 0) {
						adapter.selectFavorite(false);
					} else {
						adapter.selectFavorite(true);
					}
					adapter.notifyDataSetChanged();
					break;

				case 47875:
					// arg1 is the header button's current selection, so 1 removes the favorite and
					// 0 adds it; on success both paths post a header update and a toast.
					boolean bFavoriteAdd = false;
					if (msg.arg1 == 1) {
						bFavoriteAdd = true;
					}
					if (bFavoriteAdd) {
						// favorite delete
						TIDALSession.getPostFavoriteDelete(new TIDALCallBack.TIDALResponseBooleanCallback() {
							// Runs when the delete request answers; a false result changes neither
							// the header nor shows a toast.
							@Override
							public void onResponse(boolean res) {
								if (res == true) {
									Message msg = new Message();
									msg.what = 47874;
									msg.arg1 = 0;
									mMainHandler.sendMessage(msg);
									Message msg0 = new Message();
									msg0.what = NOTICE;
									msg0.arg1 = 0;
									mMainHandler.sendMessage(msg0);
								}
							}
						}, nTidalType, MainActivity.tidal_userId, strUUID, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);

					} else {
						// favorite add
						TIDALSession.getPostFavoriteAdd(new TIDALCallBack.TIDALResponseBooleanCallback() {
							@Override
							public void onResponse(boolean res) {
								if (res == true) {
									Message msg = new Message();
									msg.what = 47874;
									msg.arg1 = 1;
									mMainHandler.sendMessage(msg);
									Message msg0 = new Message();
									msg0.what = NOTICE;
									msg0.arg1 = 1;
									mMainHandler.sendMessage(msg0);
								}
							}
						}, nTidalType, MainActivity.tidal_userId, strUUID, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
					}
					break;

				// Opens the artist page for the item built by a Go to Artist menu, with type 3 and
				// the item's artist id, name and cover.
				case 45059:
					bViewShow = true;
					TIDALItem item = (TIDALItem) msg.obj;
					TIDAL_Artists newFinal = new TIDAL_Artists();
					Bundle args = new Bundle();
					args.putString("strNaviTitle", item.getArtist_name());
					args.putString("strUUID", item.getArtist_id());
					args.putInt("nTidalType", 3);
					args.putString("strAlbumArt", item.getCover());
					newFinal.setArguments(args);
					((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);
					break;

				// arg1 0 comes from the header info button and opens the page menu; arg1 1 comes
				// from a track row and first checks whether the track is a favorite.
				case 47872:
					TIDALItem obj = (TIDALItem) msg.obj;
					if (msg.arg1 == 0) {
						// left drawer
						getMenuInfo(obj);
					} else {
						// favorite check to go Track info
						getPostFavoriteCheck(obj, 2, MainActivity.tidal_userId, "tracks", MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
					}
					break;

				// Track info favorite check
				case 47873:
					// arg1 is the favorite result from getPostFavoriteCheck, so the track menu
					// opens with the matching favorite icon.
					TIDALItem obj2 = (TIDALItem) msg.obj;
					if (msg.arg1 == 0) {
						// left drawer
						getTrackInfo(obj2, false);
					} else {
						// left drawer
						getTrackInfo(obj2, true);
					}
					break;
				}
			}
		};

		return mViewGroup;
	}

	//
	// favorite check
	//
	public void getFavoriteCheck(final int type, final String uuid, String usersid, String seesionId, String country) {
		// Maps the type to the favorites path: 0 to playlists, 3 to artists, 1 to albums and any
		// other value to tracks.
		String path;
		if (type == 0) {
			path = "playlists";
		} else {
			if (type == 3) {
				path = "artists";
			}

			else {
				if (type == 1) {
					path = "albums";
				} else {
					path = "tracks";
				}
			}
		}

		// The result drives only the header favorite button, through the same message the toggle
		// uses.
		TIDALSession.getPostTidalFavoriteCheck(new TIDALCallBack.TIDALResponseFavoriteCallback() {
			@Override
			public void onResponse(ArrayList<TIDALItem> res) {
				if (getActivity() != null) {
						boolean bFavorite = false;
						// The page counts as a favorite when any returned item has an id equal to
						// uuid; a null list counts as not a favorite.
						if (res != null) {
							for (int i = 0; i < res.size(); i++) {
								if (uuid.equals(res.get(i).getId())) {
									bFavorite = true;
									break;
								}
							}
						} else {
							bFavorite = false;
						}

						Message msg = new Message();
						msg.what = 47874;
						if (bFavorite == true) {
							msg.arg1 = 1;
						} else {
							msg.arg1 = 0;
						}
						// The check starts in onCreate, so the answer can arrive before
						// onCreateView creates the handler; in that case it is dropped.
						if(mMainHandler != null) mMainHandler.sendMessage(msg);
				}
			}
		}, type, usersid, path, seesionId, country);
	}

	/**
	 * Shows the list built by a menu: a new playlist row first, the user's playlists, then a
	 * cancel row, so three playlists give five rows; type and bPlaylist pass through to the new
	 * playlist dialog.
	 */
	private void getPlaylistAdd(int type, final ArrayList<TIDALItem> _arr, final int trackId, final boolean bPlaylist) {
		// open dialog
		Builder ADB = new AlertDialog.Builder(getActivity());
		// The dialog is shared by the row handlers below, which dismiss it when a request
		// finishes.
		final AlertDialog AD = ADB.create();
		LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = li.inflate(R.layout.layout_dialog_tidal_addtoplaylist, null);
		TextView title = (TextView) customView.findViewById(R.id.dialog_list_title);
		title.setText(R.string.deezer_add_track_to_my_playlist);

		ListView listView = (ListView) customView.findViewById(R.id.dialog_list_listview);
		listView.setVisibility(View.VISIBLE);
		// Rows are shown by TIDALPlaylistAdapter, and taps are told apart by the section the menu
		// gave each item.
		listView.setAdapter(new TIDALPlaylistAdapter(getActivity(), _arr));
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View currentView, int position, long lposition) {
				final TIDALItem itemCell = _arr.get(position);
				// Playlist rows carry section 1, so any section other than new or cancel counts as
				// a chosen playlist.
				switch (itemCell.getSection()) {
				case TIDALSession.TIDAL_PLAYLISTS_LIST_NEW: // new playlist
					setCreateNewPlaylist(AD, type, itemCell, trackId, bPlaylist);
					break;
				case TIDALSession.TIDAL_PLAYLISTS_LIST_CANCEL: // cancel
					AD.dismiss();
					break;
				default:
					// playlist, album add
					if (type == 0) {
						// The chosen playlist's etag and item count are fetched first and passed
						// into the add request.
						TIDALSession.getPostPlaylistEtag(new TIDALCallBack.TIDALResponseEtagCallback() {
							@Override
							public void onResponse(String eTag, int totalNumberOfItems) {
								TIDALSession.getPostPlaylistAdd(new TIDALCallBack.TIDALResponseBooleanCallback() {
									@Override
									public void onResponse(boolean res) {
										if (res == true) {
											Message msg = new Message();
											msg.what = NOTICE;
											msg.arg1 = 1;
											mMainHandler.sendMessage(msg);
										}
										// Dismissed whether or not the add succeeded; only success
										// posts the added toast.
										AD.dismiss();
									}
								}, bPlaylist, itemCell.getUuid(), strUUID, eTag, String.valueOf(trackId), totalNumberOfItems, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
							}
						}, itemCell.getUuid(), MainActivity.tidal_countryCode);

					}

					else {
							TIDALSession.getPostPlaylistEtag(new TIDALCallBack.TIDALResponseEtagCallback() {
							@Override
							public void onResponse(String eTag, int totalNumberOfItems) {
								TIDALSession.getPostPlaylistAdd(new TIDALCallBack.TIDALResponseBooleanCallback() {
									@Override
									public void onResponse(boolean res) {
										if (res == true) {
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

					}

					break;
				}
			}
		});
		// The custom view is set after show so it replaces the whole dialog content; tapping
		// outside does not close it.
		AD.show();
		AD.setContentView(customView);
		AD.setCanceledOnTouchOutside(false);
	}

	/**
	 * Closes the playlist chooser, then asks for a name; on the keyboard Done action or the
	 * positive button, type selects what is copied into the new playlist.
	 */
	private void setCreateNewPlaylist(final AlertDialog alert, final int type, final TIDALItem cellItem, final int trackId, final boolean bPlaylist) {
		// close dialog
		if (alert != null) {
			// A null alert is allowed, in which case no chooser is open to close.
			alert.dismiss();
		}

		// open dialog
		Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = li.inflate(R.layout.layout_dialog_playlist, null);
		final EditText input = (EditText) customView.findViewById(R.id.dialog_playlist_edittext);
		Button postiButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_positive);
		Button negativeButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_negative);
		postiButton.setText(R.string.new_);
		negativeButton.setText(R.string.cancel);

		// enter event
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			// Only the Done action is handled; returning false leaves the editor's default
			// handling in place.
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					Editable E = input.getText();
					String UserInputString = E.toString();
					// Empty text closes the dialog and shows a notice, and no playlist is created.
					if (!UserInputString.equals("") && UserInputString != null) {
						// Type 0 creates a playlist and then adds this page's content by strUUID
						// with bPlaylist, with no etag and a count of 0 because the playlist is
						// new.
						if (type == 0) {
							// user playlists
							TIDALSession.getPostUserCreatePlaylist(new TIDALCallBack.TIDALResponseUUIDCallback() {
								@Override
								public void onResponse(String uuid) {
									if (uuid != null) {
										TIDALSession.getPostPlaylistAdd(new TIDALCallBack.TIDALResponseBooleanCallback() {
											@Override
											public void onResponse(boolean res) {
												if (res == true) {
													Message msg = new Message();
													msg.what = NOTICE;
													msg.arg1 = 1;
													mMainHandler.sendMessage(msg);
												}
												AD.dismiss();
											}
										}, bPlaylist, strUUID, uuid, null, 0, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
									}
								}
							}, MainActivity.tidal_userId, UserInputString, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
						}

						else if (type == 1) {
							// album id
							TIDALSession.getPostAlbumTrack(new TIDALCallBack.TIDALResponseFavoriteCallback() {
								// Type 1 fetches this album's tracks first, then creates the
								// playlist with those tracks in one request; a null track list
								// just closes the dialog.
								@Override
								public void onResponse(final ArrayList<TIDALItem> res) {
									if (res == null) {
										AD.dismiss();
									} else {
										TIDALSession.getPostUserCreatePlaylistAddAlbum(new TIDALCallBack.TIDALResponseBooleanCallback() {
											@Override
											public void onResponse(boolean res) {
												if (res == true) {
													Message msg = new Message();
													msg.what = NOTICE;
													msg.arg1 = 1;
													mMainHandler.sendMessage(msg);
												}
												AD.dismiss();
											}
										}, MainActivity.tidal_userId, UserInputString, res, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
									}
								}
							}, strUUID, MainActivity.tidal_countryCode);
						}

						else {
							// user playlists
							TIDALSession.getPostUserCreatePlaylist(new TIDALCallBack.TIDALResponseUUIDCallback() {
								// Any other type creates a playlist and adds the single track
								// given by trackId.
								@Override
								public void onResponse(String uuid) {
									if (uuid != null) {
										// 나의 playlist에 track하나를 추가한다.
										TIDALSession.getPostPlaylistAdd(new TIDALCallBack.TIDALResponseBooleanCallback() {
											@Override
											public void onResponse(boolean res) {
												if (res == true) {
													Message msg = new Message();
													msg.what = NOTICE;
													msg.arg1 = 1;
													mMainHandler.sendMessage(msg);
												}
												AD.dismiss();
											}
										}, false, strUUID, uuid, String.valueOf(trackId), 0, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
									}
								}
							}, MainActivity.tidal_userId, UserInputString, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
						}
					} else {
						AD.dismiss();
						setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
					}
				}
				// Returning false also lets the editor's default action run after the request
				// starts.
				return false;
			}
		});

		// Runs the same three branches as the Done action, so changes to one path must be made in
		// both.
		postiButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Editable E = input.getText();
				String UserInputString = E.toString();
				if (!UserInputString.equals("") && UserInputString != null) {
					if (type == 0) {
						// user playlists
						TIDALSession.getPostUserCreatePlaylist(new TIDALCallBack.TIDALResponseUUIDCallback() {
							@Override
							public void onResponse(String uuid) {
								if (uuid != null) {
									TIDALSession.getPostPlaylistAdd(new TIDALCallBack.TIDALResponseBooleanCallback() {
										@Override
										public void onResponse(boolean res) {
											if (res == true) {
												Message msg = new Message();
												msg.what = NOTICE;
												msg.arg1 = 1;
												mMainHandler.sendMessage(msg);
											}
											AD.dismiss();
										}
									}, bPlaylist, strUUID, uuid, null, 0, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
								}
							}
						}, MainActivity.tidal_userId, UserInputString, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
					}

					else if (type == 1) {
						// album id
						TIDALSession.getPostAlbumTrack(new TIDALCallBack.TIDALResponseFavoriteCallback() {
							@Override
							public void onResponse(final ArrayList<TIDALItem> res) {
								if (res == null) {
									AD.dismiss();
								} else {
									TIDALSession.getPostUserCreatePlaylistAddAlbum(new TIDALCallBack.TIDALResponseBooleanCallback() {
										@Override
										public void onResponse(boolean res) {
											if (res == true) {
												Message msg = new Message();
												msg.what = NOTICE;
												msg.arg1 = 1;
												mMainHandler.sendMessage(msg);
											}
											AD.dismiss();
										}
									}, MainActivity.tidal_userId, UserInputString, res, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
								}
							}
						}, strUUID, MainActivity.tidal_countryCode);
					}

					else {
						// user playlists
						TIDALSession.getPostUserCreatePlaylist(new TIDALCallBack.TIDALResponseUUIDCallback() {
							@Override
							public void onResponse(String uuid) {
								if (uuid != null) {
									// 나의 playlist에 track하나를 추가한다.
									TIDALSession.getPostPlaylistAdd(new TIDALCallBack.TIDALResponseBooleanCallback() {
										@Override
										public void onResponse(boolean res) {
											if (res == true) {
												Message msg = new Message();
												msg.what = NOTICE;
												msg.arg1 = 1;
												mMainHandler.sendMessage(msg);
											}
											AD.dismiss();
										}
									}, false, strUUID, uuid, String.valueOf(trackId), 0, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
								}
							}
						}, MainActivity.tidal_userId, UserInputString, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
					}
				} else {
					// An empty name closes the dialog before the notice opens, so the user must
					// start again from the menu.
					AD.dismiss();
					setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
				}
			}
		});

		// close dialog
		negativeButton.setOnClickListener(new OnClickListener() {
			// Cancel closes the dialog without any request.
			@Override
			public void onClick(View v) {
				AD.dismiss();
			}
		});

		// show must come first: getWindow is used to change the window flags, and setContentView
		// replaces the builder's empty content.
		AD.show();
		AD.setContentView(customView);
		AD.setCanceledOnTouchOutside(false);
		// An AlertDialog created without a text field blocks the input method, so these flags are
		// cleared and the keyboard is forced visible for the EditText.
		AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * Takes string resource ids for title and message and shows a one-button dialog; it needs an
	 * attached activity when called.
	 */
	public void setTitleMessageDialog(final int title, final int message) {
		// Posted to the UI thread so network callbacks and editor listeners can call it from any
		// thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Builder ADB = new AlertDialog.Builder(getActivity());
				final AlertDialog AD = ADB.create();
				LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View customView = li.inflate(R.layout.layout_dialog_common_deezerlist, null);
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

	// drawer info menu
	public void getMenuInfo(final TIDALItem item) {
		// Builds the header menu for the whole page; it returns at once when the fragment is
		// detached.
		if (getActivity() != null) {
			// open dialog
			Builder ADB = new AlertDialog.Builder(getActivity());
			final AlertDialog AD = ADB.create();
			LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customView = li.inflate(R.layout.alert_tidal_right_list, null);
			ListView lvRight = (ListView) customView.findViewById(R.id.lv_tidal_right);

			// edit items
			final ArrayList<RightSideViewController> arrItem = new ArrayList<RightSideViewController>();

			// playlist to final view
			if (nTidalType == 0) {
				// Playlist pages offer Description and Add to Playlist; the ids are the menu ids
				// matched in the click handler below.
				RightSideViewController item3 = new RightSideViewController(45063, R.drawable.selected_tidal_list_trackinfo, "Description");
				arrItem.add(item3);
				RightSideViewController item1 = new RightSideViewController(45056, R.drawable.selected_tidal_list_add_to_playlist, "Add to Playlist");
				arrItem.add(item1);
			} else {
				// album to final view
				if (nTidalType == 1) {
					// Album pages offer Album Info, Add to Playlist and Go to Artist; any type
					// other than 0, 1 or 3 gets an empty menu.
					RightSideViewController item3 = new RightSideViewController(45061, R.drawable.selected_tidal_list_trackinfo, "Album Info");
					arrItem.add(item3);
					RightSideViewController item1 = new RightSideViewController(45056, R.drawable.selected_tidal_list_add_to_playlist, "Add to Playlist");
					arrItem.add(item1);
					RightSideViewController item4 = new RightSideViewController(45059, R.drawable.selected_tidal_list_go_to_artist, "Go to Artist");
					arrItem.add(item4);
				} else if (nTidalType == 3) {
					// Artist Radio Menu
					RightSideViewController item2 = new RightSideViewController(45062, R.drawable.selected_tidal_list_radio, "Artist Radio");
					// Artist pages list Artist Radio, but the click handler below dispatches only
					// types 0 and 1, so tapping it only closes the menu.
					arrItem.add(item2);
				}
			}

			// finalview Drawer
			RightSideViewControllerAdatper trackAdapter = new RightSideViewControllerAdatper(getActivity(), arrItem);
			// RightSideViewControllerAdatper renders the entries; arrItem is final so the click
			// listener can read the tapped entry.
			lvRight.setAdapter(trackAdapter);
			lvRight.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Clicks are routed by page type and then by menu id; any tap ends at
					// AD.dismiss below.
					final RightSideViewController cell = arrItem.get(position);

					// playlists playall to final view
					if (nTidalType == 0) {
						switch (cell.getMenuID()) {
						// Opens the description page for the header item's title and uuid with
						// type 0.
						case 45063:
							bViewShow = true;
							TIDAL_Description description = new TIDAL_Description();
							Bundle argsinfo = new Bundle();
							argsinfo.putString("strNaviTitle", item.getTitle());
							argsinfo.putString("strUUID", item.getUuid());
							argsinfo.putInt("nTidalType", 0);
							description.setArguments(argsinfo);
							((BaseContainerFragment) getParentFragment()).replaceFragment(description, true);
							break;

						case 45056:
							// Fetches the user's playlists and wraps them between new and cancel
							// rows before posting them to the handler.
							TIDALSession.getPostMenuMyPlaylists(new TIDALCallBack.TIDALResponseCallback() {
								@Override
								public void onResponse(String res) {
									if (getActivity() != null) {
										if (res != null) {
											ArrayList<TIDALItem> arrPlaylistAdd = new ArrayList<TIDALItem>();
											TIDALItem item0 = new TIDALItem();
											item0.setSection(TIDALSession.TIDAL_PLAYLISTS_LIST_NEW);
											item0.setTitle(getString(R.string.queue_new_playlist));
											arrPlaylistAdd.add(item0);
											try {
												// Each playlist needs uuid, title and image; a
												// missing key throws, and the catch drops the whole
												// list so no dialog appears.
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
												// For playlist pages arg2 is nTidalType, which is 0
												// here, so the dialog adds this playlist with
												// bPlaylist true.
												msg.arg2 = nTidalType;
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
						}
					}

					// album final to final view
					else if (nTidalType == 1) {
						// Album page actions: add to playlist, go to artist, or album info.
						switch (cell.getMenuID()) {
						case 45056:
							TIDALSession.getPostMenuMyPlaylists(new TIDALCallBack.TIDALResponseCallback() {
								@Override
								public void onResponse(String res) {
									if (getActivity() != null) {
										if (res != null) {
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
												// arg2 1 makes the handler open the dialog in album
												// mode with bPlaylist true.
												msg.arg2 = 1;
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
						case 45059:
							// Fetches this album's description to learn its artist, then the
							// artist image, and only then posts the artist page message.
							TIDALSession.getPostDescription(new TIDALCallBack.TIDALResponseCallback() {
								@Override
								public void onResponse(String res) {
									if (getActivity() != null) {
										if (res != null) {
											try {
												JSONObject jsonTrack = new JSONObject(res);
												// Copies the header item, then overwrites artist id
												// and name with the values the album description
												// returns.
												final TIDALItem cellItem = new TIDALItem(item);
												if (!jsonTrack.getJSONObject("artist").isNull("id"))
													cellItem.setArtist_id(jsonTrack.getJSONObject("artist").getString("id"));
												if (!jsonTrack.getJSONObject("artist").isNull("name"))
													cellItem.setArtist_name(jsonTrack.getJSONObject("artist").getString("name"));

												// The cover is whatever getPostImageURL returns for
												// type 3 and the artist id, possibly null; the
												// message is posted either way.
												TIDALSession.getPostImageURL(new TIDALCallBack.TIDALResponseAlbumCoverback() {
													@Override
													public void onResponse(String cover) {
														cellItem.setCover(cover);
														Message msg = new Message();
														msg.what = 45059;
														msg.obj = cellItem;
														mMainHandler.sendMessage(msg);
													}
												}, 3, cellItem.getArtist_id());

											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}
								}
							}, 1, strUUID, MainActivity.tidal_countryCode);
							break;
						// Opens the album description with this page's own title and id.
						case 45061:
							bViewShow = true;
							TIDAL_Description description = new TIDAL_Description();
							Bundle argsinfo = new Bundle();
							argsinfo.putString("strNaviTitle", strNaviTitle);
							argsinfo.putString("strUUID", strUUID);
							argsinfo.putInt("nTidalType", 1);
							description.setArguments(argsinfo);
							((BaseContainerFragment) getParentFragment()).replaceFragment(description, true);
							break;
						}
					}

					// Runs after the switch for every entry, including the network actions whose
					// replies come later.
					AD.dismiss();
				}
			});

			AD.show();
			AD.setContentView(customView);
		}
	}

	// drawer info menu
	public void getTrackInfo(final TIDALItem item, boolean bFavorite) {
		// Builds the menu for one track row; bFavorite comes from getPostFavoriteCheck and decides
		// the icon and whether the favorite entry adds or removes.
		if (getActivity() != null) {
			// open dialog
			Builder ADB = new AlertDialog.Builder(getActivity());
			final AlertDialog AD = ADB.create();
			LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customView = li.inflate(R.layout.alert_tidal_right_list, null);
			ListView lvRight = (ListView) customView.findViewById(R.id.lv_tidal_right);

			// edit items
			ArrayList<RightSideViewController> arrItem = new ArrayList<RightSideViewController>();

			// The no-argument instance is replaced on both branches; only the icon differs between
			// them.
			RightSideViewController favorite = new RightSideViewController();
			if (bFavorite) {
				favorite = new RightSideViewController(720905, R.drawable.list_ic_tidal_favorite_on, "Favorite");
			} else {
				favorite = new RightSideViewController(720905, R.drawable.list_ic_tidal_favorite_off, "Favorite");
			}
			arrItem.add(favorite);
			// Track menus always list the same six entries in this order: favorite, add, radio,
			// info, artist, album.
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

			// finalview Drawer
			RightSideViewControllerAdatper trackAdapter = new RightSideViewControllerAdatper(getActivity(), arrItem);
			lvRight.setAdapter(trackAdapter);
			lvRight.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// arrItem is read inside the listener, so it must stay unchanged after the
					// adapter is set.
					RightSideViewController cell = arrItem.get(position);
					switch (cell.getMenuID()) {
					case 720905:
						// Uses type 2 and the track's own id, unlike the header toggle, which uses
						// the page type and strUUID; only a toast follows, and the header state is
						// untouched.
						if (bFavorite) {
							TIDALSession.getPostFavoriteDelete(new TIDALCallBack.TIDALResponseBooleanCallback() {
								@Override
								public void onResponse(boolean res) {
									if (res == true) {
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
									if (res == true) {
										Message msg = new Message();
										msg.what = NOTICE;
										msg.arg1 = 1;
										mMainHandler.sendMessage(msg);
									}

								}
							}, 2, MainActivity.tidal_userId, item.getId(), MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
						}
						break;
					// Builds the same new/playlists/cancel list as the page menu, but in
					// single-track mode.
					case 45056:
						TIDALSession.getPostMenuMyPlaylists(new TIDALCallBack.TIDALResponseCallback() {
							@Override
							public void onResponse(String res) {
								if (getActivity() != null) {
									if (res != null) {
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
											// The track id must be a decimal string that fits an
											// int; arg1 carries it to getPlaylistAdd as trackId,
											// and arg2 2 selects single-track mode.
											msg.arg1 = Integer.parseInt(item.getId());
											msg.arg2 = 2;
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
					case 45059:
						// Looks up the artist with type 3 and the track's artist id, and posts an
						// item with that artist's picture as cover.
						TIDALSession.getPostDescription(new TIDALCallBack.TIDALResponseCallback() {
							@Override
							public void onResponse(String res) {
								if (getActivity() != null) {
									if (res != null) {
										try {
											JSONObject jsonTrack = new JSONObject(res);
											// A fresh item takes only artist name and id from the
											// track; the cover is filled from the reply below.
											TIDALItem cellItem = new TIDALItem();
											cellItem.setArtist_name(item.getArtist_name());
											cellItem.setArtist_id(item.getArtist_id());

											// A null or empty picture leaves the cover null, and
											// the artist page then starts without art.
											if (!jsonTrack.isNull("picture")) {
												String _imageUrl = jsonTrack.getString("picture");
												if (_imageUrl == null || _imageUrl.length() == 0) {
													cellItem.setCover(null);
												} else {
													_imageUrl = _imageUrl.replace("-", "/");
													// Same dash-to-slash conversion as other covers, but
													// with a 640x428 size.
													_imageUrl = "http://resources.wimpmusic.com/images/" + _imageUrl + "/640x428.jpg";
													cellItem.setCover(_imageUrl);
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
							}
						}, 3, item.getArtist_id(), MainActivity.tidal_countryCode);
						break;
					case 45057:
						// Asks for a radio list seeded by this track's id with 100 as the count
						// argument, builds a ContentItem for each entry and replaces the play
						// queue with them.
						TIDALSession.getPostTracksRadio(new TIDALCallBack.TIDALResponseCallback() {
							@Override
							public void onResponse(String res) {
								if (getActivity() != null) {
									if (res != null) {
										try {
											JSONArray jsonArray = new JSONObject(res).getJSONArray("items");
											ArrayList<ContentItem> arrContents = new ArrayList<ContentItem>();
											for (int i = 0; i < jsonArray.length(); i++) {
												JSONObject jsonChiled = jsonArray.getJSONObject(i);
												ContentItem itemTrack = new ContentItem();
												itemTrack.setLocalMode(6);
												// Every radio entry is given item class 8; the album
												// and artist objects must exist in each entry or
												// getJSONObject throws and nothing is queued.
												itemTrack.setItemClass(8);

												if (!jsonChiled.getJSONObject("album").isNull("title"))
													itemTrack.setAlbum(jsonChiled.getJSONObject("album").getString("title"));

												if (!jsonChiled.getJSONObject("artist").isNull("name"))
													itemTrack.setArtist(jsonChiled.getJSONObject("artist").getString("name"));

												itemTrack.setTitle(jsonChiled.getString("title"));

												if (!jsonChiled.getJSONObject("album").isNull("cover")) {
													String _imageUrl = jsonChiled.getJSONObject("album").getString("cover");
													if (_imageUrl == null || _imageUrl.length() == 0) {
													} else {
														_imageUrl = _imageUrl.replace("-", "/");
														_imageUrl = "http://resources.wimpmusic.com/images/" + _imageUrl + "/320x320.jpg";
														itemTrack.setAlbumArt(_imageUrl);
														itemTrack.setAlbumArtUri(_imageUrl);
													}
												}

												// tidal stream
												if (!jsonChiled.isNull("duration")) {
													itemTrack.setDuration(TIDALSession.getDuration(jsonChiled.getString("duration")));
												}
												itemTrack.setId(jsonChiled.getString("id"));
												arrContents.add(itemTrack);
											}

											// An empty radio list leaves the queue and playback
											// unchanged.
											if (arrContents.size() != 0) {
												MainActivity.mQueueManager.playIndex = 0;
												MainActivity.mQueueManager.setQueueDataAdd(arrContents);
												MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
												Message msg0 = new Message();
												msg0.what = MainActivity.STARTPLAY;
												msg0.obj = arrContents.get(0);
												MainActivity.mMainHandler.sendMessage(msg0);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							}
						}, item.getId(), 100, MainActivity.tidal_countryCode);
						break;
					// Opens the track description with type 2 and the track's id.
					case 45058:
						bViewShow = true;
						TIDAL_Description description = new TIDAL_Description();
						Bundle argsinfo = new Bundle();
						argsinfo.putString("strNaviTitle", item.getTitle());
						argsinfo.putString("strUUID", item.getId());
						argsinfo.putInt("nTidalType", 2);
						description.setArguments(argsinfo);
						((BaseContainerFragment) getParentFragment()).replaceFragment(description, true);
						break;
					case 45060:
						bViewShow = true;
						// Opens a new instance of this same fragment in album mode (type 1) for
						// the track's album.
						TIDAL_FinalView newFinal = new TIDAL_FinalView();
						Bundle args = new Bundle();
						args.putString("strNaviTitle", item.getAlbum_title());
						args.putString("strUUID", item.getAlbum_id());
						args.putInt("nTidalType", 1);

						// With no album cover, no strAlbumArt argument is passed and the new
						// header shows its placeholder image.
						String _imageUrl = item.getAlbum_cover();
						if (_imageUrl == null || _imageUrl.length() == 0) {
						} else {
							_imageUrl = _imageUrl.replace("-", "/");
							_imageUrl = "http://resources.wimpmusic.com/images/" + _imageUrl + "/640x640.jpg";
							args.putString("strAlbumArt", _imageUrl);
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

	//
	// favorite check
	//
	public void getPostFavoriteCheck(final TIDALItem item, final int type, String usersid, String path, String seesionId, String country) {
		// Runs the tracks favorite check for one row item and hands the result to the track menu.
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

						// Only type 2 posts a message, so other types run the request and discard
						// the result.
						if (type == 2) {
							Message msg = new Message();
							msg.what = 47873;
							if (bFavorite == true) {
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

	//
	// playall
	//
	public void setPlayAll() {
		// Rebuilds the queue from the loaded tracks that are stream ready and starts at the first
		// of them; an empty or unloaded list does nothing.
		if (getActivity() != null) {
			if (arrTidalList == null || arrTidalList.size() == 0) {
			} else {
				ArrayList<ContentItem> arrContents = new ArrayList<ContentItem>();
				// 0번째는 header라서 getSection() != -1이 필요없다.
				for (int i = 1; i < arrTidalList.size(); i++) {
					// Tracks that are not stream ready are skipped, so with rows 1 to 5 and row 3
					// not ready, four items are queued.
					if (arrTidalList.get(i).getStreamReady() == true) {
						TIDALItem cellItem = arrTidalList.get(i);

						ContentItem itemTrack = new ContentItem();
						itemTrack.setLocalMode(6);
						itemTrack.setItemClass(cellItem.getItemClass());
						itemTrack.setAlbum(cellItem.getAlbum_title());
						itemTrack.setArtist(cellItem.getArtist_name());
						itemTrack.setTitle(cellItem.getTitle());

						String _imageUrl = cellItem.getAlbum_cover();
						if (_imageUrl == null || _imageUrl.length() == 0) {
						} else {
							_imageUrl = _imageUrl.replace("-", "/");
							_imageUrl = "http://resources.wimpmusic.com/images/" + _imageUrl + "/320x320.jpg";
							itemTrack.setAlbumArt(_imageUrl);
							itemTrack.setAlbumArtUri(_imageUrl);
						}

						// tidal stream
						if (cellItem.getDuration() != null)
							itemTrack.setDuration(TIDALSession.getDuration(cellItem.getDuration()));

						itemTrack.setId(cellItem.getId());
						arrContents.add(itemTrack);
					}
				}

				// If no track is stream ready, the queue and playback are left as they were.
				if (arrContents.size() != 0) {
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
	}

	/**
	 * Loads the first page and replaces arrTidalList with a new header plus tracks; type 3 sends
	 * no request and leaves the empty list from onCreate.
	 */
	public void getBrowsing(final int type, String uuid, int limit, int offset) {
		// nIndex becomes the next offset right away: after getBrowsing(…, 100, 0) it is 100, no
		// matter how many items come back.
		nIndex = nIndex + limit;
		// artist radio 제외
		if (type != 3) {
			// album
			if (type == 1) {
				// The header item carries the cover and uuid from the arguments; the adapter draws
				// it with the header layout because of its -1 section.
				arrTidalList = new ArrayList<TIDALItem>();
				TIDALItem item = new TIDALItem();
				item.setSection(-1);
				item.setAlbum_cover(strAlbumArt);
				item.setUuid(strUUID);
				arrTidalList.add(item);
				// Album tracks come as plain objects under items, requested with the tracks path.
				TIDALSession.getPostBrowsing(new TIDALCallBack.TIDALResponseCallback() {
					@Override
					public void onResponse(String res) {
						if (getActivity() != null) {
							if (res != null) {
								try {
									JSONObject jsonTrack = new JSONObject(res);
									// The total is kept so loadRefreshTableData knows when to
									// stop, e.g. 230 items with pages of 100 then 50.
									if (!jsonTrack.isNull("totalNumberOfItems"))
										totalNumberOfItems = Integer.parseInt(jsonTrack.getString("totalNumberOfItems"));
									JSONArray jsonArray = jsonTrack.getJSONArray("items");
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonDetail = jsonArray.getJSONObject(i);
										TIDALItem itemArtist = new TIDALItem();
										// Numbers start at 1 because index 0 of the list is the
										// header.
										itemArtist.setPosition(i + 1);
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

										// album
										if (!jsonDetail.isNull("album")) {
											if (!jsonDetail.getJSONObject("album").isNull("id"))
												itemArtist.setAlbum_id(jsonDetail.getJSONObject("album").getString("id"));

											if (!jsonDetail.getJSONObject("album").isNull("title"))
												itemArtist.setAlbum_title(jsonDetail.getJSONObject("album").getString("title"));

											if (!jsonDetail.getJSONObject("album").isNull("cover"))
												itemArtist.setAlbum_cover(jsonDetail.getJSONObject("album").getString("cover"));
										}

										if (!jsonDetail.isNull("audioQuality"))
											itemArtist.setAudioQuality(jsonDetail.getString("audioQuality"));

										if (!jsonDetail.isNull("explicit"))
											itemArtist.setExplicit(jsonDetail.getString("explicit"));

										// Any type other than video sets item class 9; video or a
										// missing type sets 8.
										if (!jsonDetail.isNull("type")) {
											if (!(jsonDetail.getString("type").equals("video"))) {
												itemArtist.setItemClass(9);
											} else {
												itemArtist.setItemClass(8);
											}
										} else {
											itemArtist.setItemClass(8);
										}

										// Album entries that carry a quality key are not listed,
										// so their numbers can skip; a later page keeps numbering
										// from its offset.
										if (jsonDetail.isNull("quality"))
											arrTidalList.add(itemArtist);
									}

									// The handler may not exist yet if the view was not created;
									// the adapter then reads the list when it is attached.
									if(mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
									// Both success and parse errors hide the overlay; a null
									// response or a detached fragment leaves it as it was.
									bProgressDisable = true;
									getProgress();
								} catch (JSONException e) {
									e.printStackTrace();
									bProgressDisable = true;
									getProgress();
								}
							}
						}
					}
				}, type, uuid, "tracks", limit, offset, MainActivity.tidal_countryCode);
			}

			else {
				// Playlist and other non-album types wrap each track in an item object and use the
				// items path.
				arrTidalList = new ArrayList<TIDALItem>();
				TIDALItem item = new TIDALItem();
				item.setSection(-1);
				item.setAlbum_cover(strAlbumArt);
				item.setUuid(strUUID);
				arrTidalList.add(item);
				// Same field mapping as the album branch, but every entry is added, with no
				// quality filter.
				TIDALSession.getPostBrowsing(new TIDALCallBack.TIDALResponseCallback() {
					@Override
					public void onResponse(String res) {
						if (getActivity() != null) {
							if (res != null) {
								try {
									JSONObject jsonTrack = new JSONObject(res);
									if (!jsonTrack.isNull("totalNumberOfItems"))
										totalNumberOfItems = Integer.parseInt(jsonTrack.getString("totalNumberOfItems"));

									JSONArray jsonArray = jsonTrack.getJSONArray("items");
									for (int i = 0; i < jsonArray.length(); i++) {
										// Each element keeps its track under item; an element
										// without it throws and the catch ends parsing for the
										// page.
										JSONObject jsonDetail = jsonArray.getJSONObject(i).getJSONObject("item");
										TIDALItem itemArtist = new TIDALItem();
										itemArtist.setPosition(i + 1);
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

										// album
										if (!jsonDetail.isNull("album")) {
											if (!jsonDetail.getJSONObject("album").isNull("id"))
												itemArtist.setAlbum_id(jsonDetail.getJSONObject("album").getString("id"));

											if (!jsonDetail.getJSONObject("album").isNull("title"))
												itemArtist.setAlbum_title(jsonDetail.getJSONObject("album").getString("title"));

											if (!jsonDetail.getJSONObject("album").isNull("cover"))
												itemArtist.setAlbum_cover(jsonDetail.getJSONObject("album").getString("cover"));
										}

										if (!jsonDetail.isNull("type")) {
											if (!(jsonDetail.getString("type").equals("video"))) {
												itemArtist.setItemClass(9);
											} else {
												itemArtist.setItemClass(8);
											}
										} else {
											itemArtist.setItemClass(8);
										}

										if (!jsonDetail.isNull("audioQuality"))
											itemArtist.setAudioQuality(jsonDetail.getString("audioQuality"));

										if (!jsonDetail.isNull("explicit"))
											itemArtist.setExplicit(jsonDetail.getString("explicit"));
										// Appended to the new list set just before the request, so
										// the header stays at index 0.
										arrTidalList.add(itemArtist);
									}

									if(mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
									bProgressDisable = true;
									getProgress();
								} catch (JSONException e) {
									e.printStackTrace();
									bProgressDisable = true;
									getProgress();
								}
							}
						}
					}
				}, type, uuid, "items", limit, offset, MainActivity.tidal_countryCode);
			}
		}
	}

	/**
	 * Offset of the page being loaded, kept for the callback so track numbers continue from
	 * earlier pages.
	 */
	int _index = 0;

	/**
	 * Loads the next page and appends it to arrTidalList; with 230 items after a first page of
	 * 100, calls with limit 50 load offsets 100, 150 and 200, then nIndex 250 is not below 230 and
	 * loading stops.
	 */
	public void loadRefreshTableData(int limit, int offset) {
		// When the total is reached no request is sent, and bUpdateBG is not reset, so later
		// scroll events no longer ask for pages.
		if (totalNumberOfItems > nIndex) {
			// _index keeps this page's start and nIndex moves ahead before the reply; the handler
			// passes the old nIndex as offset, so both equal the start.
			_index = nIndex;
			nIndex = nIndex + limit;

			if (nTidalType != 3) {
				if (nTidalType == 1) {
					// get that track list
					TIDALSession.getPostBrowsing(new TIDALCallBack.TIDALResponseCallback() {
						@Override
						public void onResponse(String res) {
							// A null reply clears bUpdateBG so the next scroll to the end can
							// retry this page; nIndex has already moved on.
							if (res == null)
								bUpdateBG = false;
							if (getActivity() != null) {
								if (res != null) {
									try {
										JSONObject jsonTrack = new JSONObject(res);
										if (!jsonTrack.isNull("totalNumberOfItems"))
											totalNumberOfItems = Integer.parseInt(jsonTrack.getString("totalNumberOfItems"));
										JSONArray jsonArray = jsonTrack.getJSONArray("items");
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonDetail = jsonArray.getJSONObject(i);
											TIDALItem itemArtist = new TIDALItem();
											// Continues numbering from the page start: at offset
											// 100 the first new track is numbered 101.
											itemArtist.setPosition(_index + i + 1);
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

											// album
											if (!jsonDetail.isNull("album")) {
												if (!jsonDetail.getJSONObject("album").isNull("id"))
													itemArtist.setAlbum_id(jsonDetail.getJSONObject("album").getString("id"));

												if (!jsonDetail.getJSONObject("album").isNull("title"))
													itemArtist.setAlbum_title(jsonDetail.getJSONObject("album").getString("title"));

												if (!jsonDetail.getJSONObject("album").isNull("cover"))
													itemArtist.setAlbum_cover(jsonDetail.getJSONObject("album").getString("cover"));
											}

											if (!jsonDetail.isNull("type")) {
												if (!(jsonDetail.getString("type").equals("video"))) {
													itemArtist.setItemClass(9);
												} else {
													itemArtist.setItemClass(8);
												}
											} else {
												itemArtist.setItemClass(8);
											}

											if (!jsonDetail.isNull("audioQuality"))
												itemArtist.setAudioQuality(jsonDetail.getString("audioQuality"));

											if (!jsonDetail.isNull("explicit"))
												itemArtist.setExplicit(jsonDetail.getString("explicit"));

											// Same quality filter as the first album page, so a
											// page can add fewer rows than limit.
											if (jsonDetail.isNull("quality"))
												arrTidalList.add(itemArtist);
										}

										// Unlike getBrowsing, this posts without a null check; by
										// the time paging runs the view and handler exist.
										mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
										bProgressDisable = true;
										getProgress();
										// Cleared last, after the list and adapter update, so a
										// new page request cannot start while this page is being
										// appended.
										bUpdateBG = false;
									} catch (JSONException e) {
										e.printStackTrace();
										bProgressDisable = true;
										getProgress();
										bUpdateBG = false;
									}
								}
							}
						}
					}, nTidalType, strUUID, "tracks", limit, offset, MainActivity.tidal_countryCode);
				}

				else {
					// Playlist and other non-album pages use the items path and the wrapped item
					// layout, as in getBrowsing.
					TIDALSession.getPostBrowsing(new TIDALCallBack.TIDALResponseCallback() {
						@Override
						public void onResponse(String res) {
							if (res == null)
								bUpdateBG = false;
							if (getActivity() != null) {
								if (res != null) {
									try {
										JSONObject jsonTrack = new JSONObject(res);
										if (!jsonTrack.isNull("totalNumberOfItems"))
											totalNumberOfItems = Integer.parseInt(jsonTrack.getString("totalNumberOfItems"));

										JSONArray jsonArray = jsonTrack.getJSONArray("items");
										for (int i = 0; i < jsonArray.length(); i++) {
											// Each element keeps its track under item, as in the
											// first page for these types.
											JSONObject jsonDetail = jsonArray.getJSONObject(i).getJSONObject("item");
											TIDALItem itemArtist = new TIDALItem();
											itemArtist.setPosition(_index + i + 1);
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

											// album
											if (!jsonDetail.isNull("album")) {
												if (!jsonDetail.getJSONObject("album").isNull("id"))
													itemArtist.setAlbum_id(jsonDetail.getJSONObject("album").getString("id"));

												if (!jsonDetail.getJSONObject("album").isNull("title"))
													itemArtist.setAlbum_title(jsonDetail.getJSONObject("album").getString("title"));

												if (!jsonDetail.getJSONObject("album").isNull("cover"))
													itemArtist.setAlbum_cover(jsonDetail.getJSONObject("album").getString("cover"));
											}

											if (!jsonDetail.isNull("type")) {
												if (!(jsonDetail.getString("type").equals("video"))) {
													itemArtist.setItemClass(9);
												} else {
													itemArtist.setItemClass(8);
												}
											} else {
												itemArtist.setItemClass(8);
											}

											if (!jsonDetail.isNull("audioQuality"))
												itemArtist.setAudioQuality(jsonDetail.getString("audioQuality"));

											if (!jsonDetail.isNull("explicit"))
												itemArtist.setExplicit(jsonDetail.getString("explicit"));

											arrTidalList.add(itemArtist);
										}

										mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
										bProgressDisable = true;
										getProgress();
										bUpdateBG = false;
									} catch (JSONException e) {
										e.printStackTrace();
										bProgressDisable = true;
										getProgress();
										bUpdateBG = false;
									}
								}
							}
						}
					}, nTidalType, strUUID, "items", limit, offset, MainActivity.tidal_countryCode);
				}
			}
		}
	}

	//
	// view
	//
	public void getProgress() {
		// Runs the visibility change on the UI thread, so network callbacks can call it; nothing
		// happens when the fragment is detached or the overlay was not created yet.
		if (getActivity() != null) {
			// The flag, not an argument, picks the state, so callers must set bProgressDisable
			// first.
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
	 * Must run after the navigation views are found in onCreateView; it sets the title from
	 * strNaviTitle read in onCreate.
	 */
	public void initSkinNavibar() {
		mBtnNaviLeft1.setVisibility(View.VISIBLE);
		mBtnNaviLeft1.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
		mBtnNaviLeft2.setVisibility(View.VISIBLE);
		mBtnNaviLeft2.setBackgroundResource(R.drawable.selector_topnavi_btn_menu);
		mTxtNaviTitle.setText(strNaviTitle);
		mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);

		// The first right button is hidden and the second becomes the search button.
		mBtnNaviRight1.setVisibility(View.GONE);
		mBtnNaviRight2.setVisibility(View.VISIBLE);
		mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_search);
		mBtnNaviRight2.setText(R.string.search_hint);

		// Back and menu are forwarded to MainActivity's handler; search opens the dialog in this
		// fragment.
		mBtnNaviLeft1.setOnClickListener(onBackClickListener);
		mBtnNaviLeft2.setOnClickListener(onMenuClickListener);
		mBtnNaviRight2.setOnClickListener(onSearchClickListner);
	}

	/**
	 * Asks MainActivity to pop back to the previous fragment view.
	 */
	private OnClickListener onBackClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
		}
	};

	/**
	 * Asks MainActivity to open the side menu.
	 */
	private OnClickListener onMenuClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.TIDAL_MENU_OFEN);
		}
	};

	/**
	 * Opens the search dialog built by createNewSearch.
	 */
	private OnClickListener onSearchClickListner = new OnClickListener() {
		@Override
		public void onClick(View v) {
			createNewSearch();
		}
	};

	/**
	 * Shows a text dialog; a non-empty query opens a search page, empty input closes the dialog
	 * with a notice.
	 */
	protected void createNewSearch() {
		Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = li.inflate(R.layout.layout_dialog_deezer, null);
		final EditText input = (EditText) customView.findViewById(R.id.dialog_playlist_edittext);
		TextView title = (TextView) customView.findViewById(R.id.dialog_playlist_title);
		title.setText(R.string.search_hint);
		Button postiButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_positive);
		Button negativeButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_negative);

		// enter search
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					Editable E = input.getText();
					String UserInputString = E.toString();
					// The page title shows the raw text, while strPath gets the URL-encoded form
					// from getEncodeURLComponent.
					if (!UserInputString.equals("") && UserInputString != null) {
						bViewShow = true;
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
				// Returning false leaves the editor's default action in place after the search
				// page opens.
				return false;
			}
		});

		// Same search logic as the Done action, so both must change together.
		postiButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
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
					((BaseContainerFragment) getParentFragment()).replaceFragment(search, true);
					AD.dismiss();
				} else {
					AD.dismiss();
					setTitleMessageDialog(R.string.notice, R.string.please_enter_search_name);
				}
			}
		});

		// close dialog
		negativeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AD.dismiss();
			}
		});

		// As in the playlist name dialog, content is set after show and the input flags are
		// cleared so the keyboard can open for the EditText.
		AD.show();
		AD.setContentView(customView);
		// 자동으로 softkeyboard 올라오도록 한다.
		AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	//
	// Adapter
	//
	private class ViewHodler extends RecyclerView.ViewHolder //
	{
		/**
		 * Holds the views of either a header row or a track row; a tap on a track row posts code 2
		 * with its item, and a tap on the header does nothing.
		 */
		private OnClickListener mOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// getPosition is read at click time, so the item matches the row's current place
				// after pages are appended.
				TIDALItem cellItem = arrTidalList.get(getPosition());
				if (cellItem.getSection() == -1) {
				} else {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = arrTidalList.get(getPosition());
					mMainHandler.sendMessage(msg);
				}
			}
		};

		/**
		 * Header-only views; they stay null in track row holders.
		 */
		ImageView h_img_albumart;
		Button h_button_favorite;
		Button h_button_playall;
		Button h_button_info;

		/**
		 * Track-row views; they stay null in header holders, so onBindViewHolder must pick fields
		 * by view type.
		 */
		TextView text_title;
		TextView text_detail;
		TextView text_duration;
		TextView text_number;
		Button button_info;
		ImageView image_contenttype;
		Button button_track_hires;

		/**
		 * type -1 looks up header views and any other value looks up track row views, matching
		 * getItemViewType.
		 */
		public ViewHodler(View convertView, int type) {
			super(convertView);

			if (type == -1) {
				h_img_albumart = (ImageView) convertView.findViewById(R.id.image_finalview_albumart);
				h_button_favorite = (Button) convertView.findViewById(R.id.button_final_favorite);
				h_button_playall = (Button) convertView.findViewById(R.id.button_final_playall);
				h_button_info = (Button) convertView.findViewById(R.id.button_final_info);
			} else {
				text_title = (TextView) convertView.findViewById(R.id.text_track_title);
				text_detail = (TextView) convertView.findViewById(R.id.text_track_detail);
				text_duration = (TextView) convertView.findViewById(R.id.text_track_duration);
				text_number = (TextView) convertView.findViewById(R.id.text_track_indexnumber);
				button_info = (Button) convertView.findViewById(R.id.button_track_info);
				image_contenttype = (ImageView) convertView.findViewById(R.id.image_contenttype);
				button_track_hires = (Button) convertView.findViewById(R.id.button_track_hires);
			}
			// The whole row gets the tap listener, while the info buttons set their own listeners
			// in onBindViewHolder.
			convertView.setOnClickListener(mOnClickListener);
		}
	}

	// adapter
	private class TIDAL_FinalAdapter extends RecyclerView.Adapter<ViewHodler> //
	{
		/**
		 * Header favorite state set through selectFavorite from the favorite check and toggle
		 * messages; it is drawn on the next bind.
		 */
		private boolean bFavorite = false;

		public TIDAL_FinalAdapter() {
		}

		/**
		 * Reads the fragment's current list, which getBrowsing may replace and paging appends to.
		 */
		@Override
		public int getItemCount() {
			return arrTidalList.size();
		}

		/**
		 * Changes only the stored flag; callers must call notifyDataSetChanged to redraw the
		 * header.
		 */
		public void selectFavorite(boolean _bFavorite) {
			bFavorite = _bFavorite;
		}

		/**
		 * Binds the header's art, favorite state and buttons, or a track's text, badges and
		 * enabled state.
		 */
		@Override
		public void onBindViewHolder(final ViewHodler cell, final int position) {
			TIDALItem cellItem = arrTidalList.get(position);
			if (getItemViewType(position) == -1) {
				// The header is as wide as the screen and 200 pixels shorter, so a 1080 width
				// gives 1080 by 880.
				cell.itemView.setLayoutParams(new AbsListView.LayoutParams(colWidth, colWidth - 200));
				cell.itemView.setBackgroundColor(ContextCompat.getColor(cell.itemView.getContext(), R.color.color_black));
				// A null or blank cover shows the placeholder; otherwise Picasso loads it with the
				// same image as placeholder and error.
				if (cellItem.getAlbum_cover() == null || cellItem.getAlbum_cover().trim().length() == 0) {
					cell.h_img_albumart.setImageResource(R.drawable.list_ic_tidal_trans_h);
				} else {
					Picasso.with(getActivity()).load(cellItem.getAlbum_cover()).error(R.drawable.list_ic_tidal_trans_h).placeholder(R.drawable.list_ic_tidal_trans_h).into(cell.h_img_albumart);
				}

				if (bFavorite) {
					cell.h_button_favorite.setSelected(true);
				} else {
					cell.h_button_favorite.setSelected(false);
				}
				// The info button carries the header item for the page menu, and the favorite
				// button carries its selected state as a Boolean for the toggle handler.
				cell.h_button_info.setTag(cellItem);
				cell.h_button_favorite.setTag(cell.h_button_favorite.isSelected());

				// listener
				cell.h_button_favorite.setOnClickListener(onFavoriteClickListener);
				cell.h_button_info.setOnClickListener(onInfoMenuClickListener);
				cell.h_button_playall.setOnClickListener(onPlayAllClickListner);
			} else {
				// Durations are formatted by TIDALSession.sec2String from the raw string the
				// parser stored.
				String duration = TIDALSession.sec2String(cellItem.getDuration());
				cell.text_title.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
				cell.text_detail.setTypeface(MainActivity.SYSTEM_FONT);
				cell.text_duration.setTypeface(MainActivity.SYSTEM_FONT);
				cell.text_number.setTypeface(MainActivity.SYSTEM_BOLD_FONT);

				cell.text_title.setText(cellItem.getTitle());
				cell.text_detail.setText(cellItem.getArtist_name());
				cell.text_duration.setText(duration);
				cell.text_number.setText("" + cellItem.getPosition());
				cell.button_info.setFocusable(false);
				if (cellItem.getItemClass() == 9) {
					cell.image_contenttype.setImageResource(R.drawable.list_ic_tidal_video_on);
				} else {
					cell.image_contenttype.setImageResource(R.drawable.list_ic_tidal_allplay_on);
				}

				cell.button_track_hires.setVisibility(View.GONE);
				// Badge choice: both quality and explicit use the combined image, only one uses
				// its own image, and neither hides the badge.
				if (cellItem.getAudioQuality() && cellItem.getExplicit()) {
					cell.button_track_hires.setVisibility(View.VISIBLE);
					cell.button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_hiresexplicit_off);
				} else if (cellItem.getAudioQuality()) {
					cell.button_track_hires.setVisibility(View.VISIBLE);
					cell.button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_quality_off);
				} else if (cellItem.getExplicit()) {
					cell.button_track_hires.setVisibility(View.VISIBLE);
					cell.button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_explicit_off);
				} else {
					cell.button_track_hires.setVisibility(View.GONE);
				}

				// Tracks that are not stream ready have their text disabled; taps still post code
				// 2, where the handler shows a notice for them.
				if (cellItem.getStreamReady() == false) {
					cell.text_title.setEnabled(false);
					cell.text_detail.setEnabled(false);
					cell.text_duration.setEnabled(false);
					cell.text_number.setEnabled(false);
				} else {
					cell.text_title.setEnabled(true);
					cell.text_detail.setEnabled(true);
					cell.text_duration.setEnabled(true);
					cell.text_number.setEnabled(true);
				}

				// listener
				cell.button_info.setTag(cellItem);
				// The info button carries its row's item so the handler can check its favorite
				// state and open the track menu.
				cell.button_info.setOnClickListener(onInfoClickListener);
			}
		}

		// header enable
		@Override
		public int getItemViewType(int position) {
			// The header is the item with section -1; all other items use view type 2.
			TIDALItem cellItem = arrTidalList.get(position);
			return (cellItem.getSection() != -1) ? 2 : -1;
		}

		// type to header
		@Override
		public ViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
			// Inflates the header or the track row layout for the view type, and the holder finds
			// the matching views.
			LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
			View sView = null;
			ViewHodler hodler = null;
			if (viewType == -1) {
				sView = mInflater.inflate(R.layout.list_tidal_finalview_header, parent, false);
				hodler = new ViewHodler(sView, -1);
			} else {
				sView = mInflater.inflate(R.layout.list_tidal_final_tracksvideos, parent, false);
				hodler = new ViewHodler(sView, 2);
			}
			return hodler;
		}

		// onclick
		private OnClickListener onInfoMenuClickListener = new OnClickListener() {
			// Posts code 47872 with arg1 0 and the header item to open the page menu.
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 47872;
				msg.arg1 = 0;
				msg.obj = v.getTag();
				mMainHandler.sendMessage(msg);
			}
		};

		private OnClickListener onInfoClickListener = new OnClickListener() {
			// Posts code 47872 with arg1 1 and the row item, which starts a favorite check before
			// the track menu opens.
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 47872;
				msg.arg1 = 1;
				msg.obj = v.getTag();
				mMainHandler.sendMessage(msg);
			}
		};

		private OnClickListener onPlayAllClickListner = new OnClickListener() {
			// Posts the play-all code; the handler builds the queue from arrTidalList.
			@Override
			public void onClick(View v) {
				mMainHandler.sendEmptyMessage(43680);
			}
		};

		private OnClickListener onFavoriteClickListener = new OnClickListener() {
			// Sends the current selection as arg1: 1 removes the favorite, 0 adds it.
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 47875;
				// With no tag, arg1 keeps its default of 0, so the tap is treated as an add.
				if (v.getTag() != null) {
					boolean bTag = (Boolean) v.getTag();
					if (bTag) {
						msg.arg1 = 1;
					} else {
						msg.arg1 = 0;
					}
				}
				mMainHandler.sendMessage(msg);
			}
		};
	}
}
