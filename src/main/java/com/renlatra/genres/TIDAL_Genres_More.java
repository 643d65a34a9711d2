/*
 * Shows a paged two-column grid of browsing results and acts on taps in it. onCreate reads the
 * fragment arguments and requests a first page of 20 rows. Each response is parsed, according to
 * nTidalType, into TIDALItem rows whose section is 0, 1 or 2, and these are appended to arrGenres
 * on the UI thread; the span lookup, the adapter's view types and the row click handler all branch
 * on that section. Scrolling to the last row asks mMainHandler for another page of 50, guarded by
 * bUpdatedBG and bounded by the total the server reported. Row taps, menu picks and many network
 * callbacks post Messages to mMainHandler, which is built in onCreateView and which opens child
 * fragments through the parent container, fills the playback queue or shows dialogs and toasts.
 */
package com.renlatra.genres;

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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose state lives in fields shared by the lifecycle methods, mMainHandler and the
 * asynchronous network callbacks. arrGenres is the one list every adapter instance reads, so rows
 * loaded in onCreate survive when the view is rebuilt.
 */
public class TIDAL_Genres_More extends Fragment {

	private static final String TAG = "TIDAL_Genres_More";

	/**
	 * Private message codes for mMainHandler: refresh the adapter, start loading the next page,
	 * and show the added or removed toast chosen by arg1. They must not collide with the other
	 * what values the handler switches on.
	 */
	private static final int NOTIFYDATASETCHANGED = 43776;
	private static final int NOTIFYDATASETCHANGED_MORE = 43777;
	private static final int NOTICE = 43778;

	// Navibar
	private Button mBtnNaviLeft1, mBtnNaviLeft2, mBtnNaviRight1;
	private Button mBtnNaviRight2 = null;
	private TextView mTxtNaviTitle = null;
	// View
	private ViewGroup mViewGroup = null;
	private RecyclerView recyclerview = null;
	private FrameLayout mProgressLoading = null;
	/**
	 * When true, getProgress hides the loading overlay; when false, it shows it. Every successful
	 * page load sets this to true before calling getProgress.
	 */
	private boolean bProgressDisable = false;

	// Handler
	public Handler mMainHandler = null;

	// Array
	private ArrayList<TIDALItem> arrGenres = null;

	// adapter
	private TIDAL_Genres_MoreAdapter adapter = null;

	/**
	 * Half the screen width in pixels, set in onCreateView, from which grid cells are sized. For
	 * example, a 1080-pixel screen gives 540-pixel cells.
	 */
	int colWidth = 0;

	/**
	 * Set when this fragment replaces itself with a detail, artist, description or search view, so
	 * that a rebuilt view skips the loading overlay.
	 */
	private boolean bViewShow = false;
	/**
	 * Read from the arguments. 0 parses rows into section 0 (list_tidal_playlists cells), 1 into
	 * section 1 (list_tidal_albums cells), and any other value into section 2 track rows.
	 */
	private int nTidalType = 0;
	/**
	 * Passed unchanged to every page request, both the first page and the later ones.
	 */
	private String strPath = null, browsingItem = null;

	/**
	 * Also read by onScrollListener, to find the item count and the first visible position.
	 */
	GridLayoutManager gridLayoutManager = null;
	/**
	 * Page-load guard. It is true from the moment a next-page load is requested until that
	 * response is handled, so repeated scroll events at the bottom start only one request.
	 */
	boolean bUpdatedBG = false;

	/**
	 * Offset where the next page starts. It is advanced by the page size before each request: 20
	 * after the first load, then 70 after the first extra page of 50.
	 */
	int nIndex = 0;
	/**
	 * Total item count reported by the first-page response. Extra pages are requested only while
	 * this value exceeds nIndex.
	 */
	int totalNumberOfItems = 0;
	String strNaviTitle = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		arrGenres = new ArrayList<TIDALItem>();
		adapter = new TIDAL_Genres_MoreAdapter();
		bViewShow = false;

		// Without arguments no request is made and the grid stays empty.
		Bundle bundle = getArguments();
		if (bundle != null) {
			nTidalType = bundle.getInt("nTidalType");
			strPath = bundle.getString("strPath");
			strNaviTitle = bundle.getString("strNaviTitle");
			browsingItem = bundle.getString("browsingItem");
			// First page: 20 rows starting at offset 0. nIndex becomes 20 inside loadTableData.
			loadTableData(strPath, browsingItem, 20, 0,
					MainActivity.tidal_countryCode);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Runs again each time the view is recreated. The list, paging counters and flags set in
		// onCreate persist across these calls, so only view-bound state is rebuilt here.
		mViewGroup = (ViewGroup) inflater.inflate(
				R.layout.layout_tidal_normal_norecyclerview_drawer, container,
				false);
		mProgressLoading = (FrameLayout) mViewGroup
				.findViewById(R.id.progress_loading);
		mBtnNaviLeft1 = (Button) mViewGroup.findViewById(R.id.btn_left1_navibar);
		mBtnNaviLeft2 = (Button) mViewGroup.findViewById(R.id.btn_left2_navibar);
		mBtnNaviRight1 = (Button) mViewGroup
				.findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 = (Button) mViewGroup
				.findViewById(R.id.btn_right2_navibar);
		mTxtNaviTitle = (TextView) mViewGroup
				.findViewById(R.id.txt_center_navibar);

		recyclerview = (RecyclerView) mViewGroup
				.findViewById(R.id.recycler_view);
		recyclerview.setHasFixedSize(true);
		recyclerview.setFocusable(false);
		// The scroll listener drives paging: reaching the last row posts
		// NOTIFYDATASETCHANGED_MORE.
		recyclerview.addOnScrollListener(onScrollListener);

		colWidth = MainActivity.screenWidth / 2;
		gridLayoutManager = new GridLayoutManager(getActivity(), 2);
		gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
		gridLayoutManager.setAutoMeasureEnabled(true);
		// Sections 0 and 1 take one of the two spans, so two cells share a row. Section 2, header
		// rows (-1) and any other value take both spans and fill the row. For example, rows with
		// sections 0, 0, 0, 2 lay out as two cells, then one cell, then one full-width track row.
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				int MapPos = 2;
				TIDALItem item = arrGenres.get(position);
				if (item.getSection() != -1) {
					if (item.getSection() == 0) {
						MapPos = 1;
					} else if (item.getSection() == 1) {
						MapPos = 1;
					} else {
						MapPos = 2;
					}
				}
				return MapPos;
			}
		});
		recyclerview.setLayoutManager(gridLayoutManager);
		// A fresh adapter is made for each view. Because it reads the shared arrGenres, rows
		// loaded earlier appear at once.
		adapter = new TIDAL_Genres_MoreAdapter();
		recyclerview.setAdapter(adapter);

		// Must run after the navibar buttons above have been found, because it dereferences them.
		initSkinNavibar();
		// On first showing, the overlay is shown while the first page loads, unless
		// Browser.bTidalProgress asks for it to stay hidden. After a navigation (bViewShow) or
		// once a page has loaded (bProgressDisable), the rebuilt view keeps it hidden.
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

		// Created on the thread running onCreateView, so messages posted from network callbacks
		// are handled on that thread. There they can touch views and replace fragments.
		mMainHandler = new Handler() {
			public void handleMessage(final Message msg) {
				switch (msg.what) {
				// A section 0 row was tapped: open TIDAL_FinalView by uuid with type 0. Hyphens in
				// the image id become path slashes and a size suffix is appended, so "ab-cd"
				// becomes the image host prefix plus "ab/cd/480x320.jpg".
				case 0: {
					// Skips the navigation if the fragment has been detached since the message was
					// posted.
					if (getActivity() != null) {
						TIDALItem cellItem = (TIDALItem) msg.obj;
						if (cellItem != null) {
							// Marks that this fragment navigated away, so its rebuilt view will
							// not show the loading overlay.
							bViewShow = true;
							TIDAL_FinalView newFinal = new TIDAL_FinalView();
							Bundle args = new Bundle();
							args.putString("strNaviTitle", cellItem.getTitle());
							args.putString("strUUID", cellItem.getUuid());
							args.putInt("nTidalType", 0);
							String _imageUrl = cellItem.getImage();
							if (_imageUrl != null && _imageUrl.length() != 0) {
								String imageUrl = _imageUrl.replace("-", "/");
								imageUrl = "http://resources.wimpmusic.com/images/"
										+ imageUrl + "/480x320.jpg";
								args.putString("strAlbumArt", imageUrl);
							}
							newFinal.setArguments(args);
							((BaseContainerFragment) getParentFragment())
									.replaceFragment(newFinal, true);
						}
					}
				}
					break;
				// A section 1 row was tapped: open TIDAL_FinalView by id (not uuid) with type 1,
				// using its cover at 640x640 in the same slash-path form.
				case 1: {
					if (getActivity() != null) {
						TIDALItem cellItem = (TIDALItem) msg.obj;
						if (cellItem != null) {
							bViewShow = true;
							TIDAL_FinalView newFinal = new TIDAL_FinalView();
							Bundle args = new Bundle();
							args.putString("strNaviTitle", cellItem.getTitle());
							args.putString("strUUID", cellItem.getId());
							args.putInt("nTidalType", 1);
							String _imageUrl = cellItem.getCover();
							if (_imageUrl != null && _imageUrl.length() != 0) {
								String imageUrl = _imageUrl.replace("-", "/");
								imageUrl = "http://resources.wimpmusic.com/images/"
										+ imageUrl + "/640x640.jpg";
								args.putString("strAlbumArt", imageUrl);
							}
							newFinal.setArguments(args);
							((BaseContainerFragment) getParentFragment())
									.replaceFragment(newFinal, true);
						}
					}

				}
					break;
				// A track row was tapped. arg1 carries the tapped id and obj carries the whole
				// arrGenres list. Only section 2 rows whose getStreamReady() is true enter the
				// queue, so the play position is searched in that filtered list. For stream-ready
				// tracks A, B (id 123) and C, a tap on 123 gives playIndex 1. An id not found
				// among them leaves playIndex at 0.
				case 2: {
					if (getActivity() != null) {
						ArrayList<TIDALItem> arrWhatNew = (ArrayList<TIDALItem>) msg.obj;
						String strCellId = null;
						// An arg1 of 0 or less leaves strCellId null, and nothing is played.
						if (msg.arg1 > 0) {
							strCellId = String.valueOf(msg.arg1);
						}
						int playIndex = 0;
						ArrayList<ContentItem> arrContents = new ArrayList<ContentItem>();
						if (arrWhatNew != null && strCellId != null) {
							for (int i = 0; i < arrWhatNew.size(); i++) {
								TIDALItem cell = arrWhatNew.get(i);
								if (cell.getSection() == 2
										&& cell.getStreamReady()) {
									ContentItem itemTrack = new ContentItem();
									itemTrack.setLocalMode(6);
									itemTrack.setItemClass(8);
									itemTrack.setAlbum(cell.getAlbum_title());
									itemTrack.setArtist(cell.getArtist_name());
									itemTrack.setTitle(cell.getTitle());
									String _imageUrl = cell.getAlbum_cover();
									if (_imageUrl != null
											&& _imageUrl.length() != 0) {
										String imageUrl = _imageUrl.replace(
												"-", "/");
										imageUrl = "http://resources.wimpmusic.com/images/"
												+ imageUrl
												+ "/320x320.jpg";
										itemTrack.setAlbumArt(imageUrl);
										itemTrack.setAlbumArtUri(imageUrl);
									}
									if (cell.getDuration() != null) {
										itemTrack.setDuration(TIDALSession
												.getDuration(cell.getDuration()));
									}
									itemTrack.setId(cell.getId());
									arrContents.add(itemTrack);
								}
							}
							for (int j = 0; j < arrContents.size(); j++) {
								// The numeric arg1 is compared as a string with each queue item's
								// id, so 123 matches the id "123".
								if (strCellId.equals(arrContents.get(j).getId())) {
									playIndex = j;
									break;
								}
							}
							// Leaves the switch when no track qualifies, before the queue is
							// touched and before get(playIndex) would fail on an empty list.
							if (arrContents.isEmpty()) break;
							// playIndex is set before the queue data is added so the queue starts
							// at the tapped track. The start message then carries that same item.
							MainActivity.mQueueManager.playIndex = playIndex;
							MainActivity.mQueueManager.setQueueDataAdd(arrContents);
							MainActivity.mMainHandler
									.sendEmptyMessage(2720);
							Message msg0 = new Message();
							msg0.what = MainActivity.STARTPLAY;
							msg0.obj = arrContents.get(playIndex);
							MainActivity.mMainHandler.sendMessage(msg0);
						}
					}

				}
					break;
				// Carries the playlist choices built by the Add to Playlist menu, with the track
				// id in arg1.
				case TIDALSession.TIDAL_PLAYLISTS_LIST_ADD: {
					ArrayList<TIDALItem> arrPlaylist = (ArrayList<TIDALItem>) msg.obj;
					getPlaylistAdd(arrPlaylist, msg.arg1);
				}
					break;
				case NOTIFYDATASETCHANGED: {
					if (getActivity() != null) {
						adapter.notifyDataSetChanged();
					}
				}
					break;
				// Posted by the scroll listener. bUpdatedBG makes only the first of several posts
				// start a load, requesting 50 rows at offset nIndex; the flag is cleared again
				// when the response is handled.
				case NOTIFYDATASETCHANGED_MORE: {
					if (getActivity() != null) {
						if (!bUpdatedBG) {
							bUpdatedBG = true;
							loadRefreshTableData(50, nIndex);
						}
					}
				}
					break;
				// arg1 selects the toast: 0 for removed, 1 for added. Other values show nothing.
				case NOTICE: {
					if (getActivity() == null) break;
					switch (msg.arg1) {
					case 0:
						Toast.makeText(
								getActivity(),
								getString(R.string.vtuner_remove),
								Toast.LENGTH_SHORT).show();
						break;
					case 1:
						Toast.makeText(
								getActivity(),
								getString(R.string.vtuner_added),
								Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				}
					break;
				// Posted by the Go to Artist menu once the artist picture has been fetched, so the
				// fragment change happens on this handler's thread. Opens TIDAL_Artists with type
				// 3 and the cover URL already built.
				case 45059: {
					TIDALItem item = (TIDALItem) msg.obj;
					bViewShow = true;
					TIDAL_Artists newFinal = new TIDAL_Artists();
					Bundle args = new Bundle();
					args.putString("strNaviTitle", item.getArtist_name());
					args.putString("strUUID", item.getArtist_id());
					args.putInt("nTidalType", 3);
					args.putString("strAlbumArt", item.getCover());
					newFinal.setArguments(args);
					((BaseContainerFragment) getParentFragment())
							.replaceFragment(newFinal, true);
				}
					break;
				// The info button on a track row was tapped. Before the menu is built, the track's
				// favorite state is checked against the user's favorite tracks; the answer comes
				// back as 47873.
				case 47872: {
					TIDALItem obj = (TIDALItem) msg.obj;
					getPostFavoriteCheck(obj, 2, MainActivity.tidal_userId,
							"tracks", MainActivity.tidal_sessionId,
							MainActivity.tidal_countryCode);
				}
					break;
				case 47873: {
					TIDALItem obj = (TIDALItem) msg.obj;
					// arg1 1 means the track is among the favorites. That selects the filled
					// favorite icon and the delete action in the menu.
					if (msg.arg1 == 0) {
						getTrackInfo(obj, false);
					} else {
						getTrackInfo(obj, true);
					}
				}
					break;
				}
			}
		};
		return mViewGroup;
	}

	/**
	 * Shows the playlist picker prepared by the Add to Playlist menu. _arr holds a New entry, then
	 * the user's playlists, then a Cancel entry, told apart by section. trackId is the track's
	 * numeric id.
	 */
	private void getPlaylistAdd(final ArrayList<TIDALItem> _arr,
			final int trackId) {

		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		View customView = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.layout_dialog_tidal_addtoplaylist, null);
		TextView titleTextView = (TextView) customView
				.findViewById(R.id.dialog_list_title);
		titleTextView.setText(R.string.deezer_add_track_to_my_playlist);

		ListView listView = (ListView) customView
				.findViewById(R.id.dialog_list_listview);
		listView.setVisibility(View.VISIBLE);
		listView.setAdapter(new TIDALPlaylistAdapter(getActivity(), _arr));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View currentView,
					int position, long lposition) {
				// Picking a playlist takes two calls: first the playlist's eTag and item count are
				// fetched, then the add call uses them. A true answer posts NOTICE with arg1 1 for
				// the added toast.
				final TIDALItem itemCell = _arr.get(position);
				switch (itemCell.getSection()) {
				case TIDALSession.TIDAL_PLAYLISTS_LIST_NEW:
					// New opens the name dialog, which dismisses this picker itself before
					// showing.
					setCreateNewPlaylist(AD, itemCell, trackId);
					break;
				case TIDALSession.TIDAL_PLAYLISTS_LIST_CANCEL:
					AD.dismiss();
					break;
				default:
					TIDALSession.getPostPlaylistEtag(new TIDALCallBack.TIDALResponseEtagCallback() {
						@Override
						public void onResponse(String eTag,
								int totalNumberOfItems) {

							TIDALSession.getPostPlaylistAdd(new TIDALCallBack.TIDALResponseBooleanCallback() {
								@Override
								public void onResponse(boolean res) {
									if (res) {
										Message msg = new Message();
										msg.what = NOTICE;
										msg.arg1 = 1;
										mMainHandler.sendMessage(msg);
									}
								}
							}, false, itemCell.getUuid(),
									itemCell.getUuid(), eTag,
									String.valueOf(trackId),
									totalNumberOfItems,
									MainActivity.tidal_sessionId,
									MainActivity.tidal_countryCode);
						}
					}, itemCell.getUuid(),
							MainActivity.tidal_countryCode);
					break;
				}
				// Runs after every pick, including New and Cancel, whose dialog may already be
				// dismissed.
				AD.dismiss();
			}
		});
		// The custom view is set after show(), because showing an AlertDialog installs its own
		// content, which would replace a view set earlier.
		AD.show();
		AD.setContentView(customView);
		AD.setCanceledOnTouchOutside(false);
	}

	/**
	 * Asks for a playlist name, creates the playlist, then adds the track through the same
	 * eTag-then-add pair used by getPlaylistAdd. The keyboard Done action and the positive button
	 * run identical steps. An empty name dismisses the dialog and shows a notice. A null uuid from
	 * the create call dismisses the dialog without adding.
	 */
	private void setCreateNewPlaylist(AlertDialog alert, final TIDALItem cellItem, final int trackId) {
		if (alert != null) {
			alert.dismiss();
		}
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		View customView = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.layout_dialog_playlist, null);
		final EditText input = (EditText) customView
				.findViewById(R.id.dialog_playlist_edittext);

		Button postiButton = (Button) customView
				.findViewById(R.id.dialog_playlist_btn_positive);
		Button negativeButton = (Button) customView
				.findViewById(R.id.dialog_playlist_btn_negative);
		postiButton.setText(R.string.new_);
		negativeButton.setText(R.string.cancel);
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the Done action submits; other editor actions just fall through to return
				// false, leaving the default handling in place.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					Editable E = input.getText();
					final String UserInputString = E.toString();
					if (!UserInputString.equals("")
							&& UserInputString != null) {
						TIDALSession.getPostUserCreatePlaylist(new TIDALCallBack.TIDALResponseUUIDCallback() {
							@Override
							public void onResponse(final String uuid) {
								// A null uuid means the playlist was not created, so the track is
								// not added and the dialog simply closes.
								if (uuid == null) {
									AD.dismiss();
								} else {
									TIDALSession.getPostPlaylistEtag(new TIDALCallBack.TIDALResponseEtagCallback() {
										@Override
										public void onResponse(String eTag, int totalNumberOfItems) {

												TIDALSession.getPostPlaylistAdd(new TIDALCallBack.TIDALResponseBooleanCallback() {
													@Override
													public void onResponse(boolean res) {
														if(res) {
															Message msg = new Message();
															msg.what = NOTICE;
															msg.arg1 = 1;
															mMainHandler.sendMessage(msg);
														}
														// Dismissed whether or not the add succeeded; only
														// success posts the toast.
														AD.dismiss();
													}
												}, false, uuid, cellItem.getId(), eTag,
														String.valueOf(trackId), totalNumberOfItems,
														MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
											}
									},uuid, MainActivity.tidal_countryCode);
								}
							}
						},MainActivity.tidal_userId, UserInputString, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
					} else {
						AD.dismiss();
						setTitleMessageDialog(R.string.notice,
								R.string.please_enter_playlist_name);
					}
				}
				return false;
			}
		});
		postiButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Editable E = input.getText();
				final String UserInputString = E.toString();
				if (!UserInputString.equals("")
						&& UserInputString != null) {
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
												if(res) {
													Message msg = new Message();
													msg.what = NOTICE;
													msg.arg1 = 1;
													mMainHandler.sendMessage(msg);
												}
												AD.dismiss();
											}
										}, false, uuid, cellItem.getId(), eTag,
												String.valueOf(trackId), totalNumberOfItems,
												MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
									}
								},uuid, MainActivity.tidal_countryCode);
							}
						}
					},MainActivity.tidal_userId, UserInputString, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
				} else {
					AD.dismiss();
					setTitleMessageDialog(R.string.notice,
							R.string.please_enter_playlist_name);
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
		// Clearing these flags lets the EditText take focus inside the dialog. The soft input mode
		// then keeps the keyboard open when the dialog appears.
		AD.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		AD.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * Track action menu, opened through message 47873. Each entry carries a menu id that the click
	 * switch below dispatches on. Only the favorite entry depends on bFavorite, which changes its
	 * icon and chooses between delete and add. The dialog is dismissed after any pick, while
	 * network-backed actions finish later in their callbacks.
	 */
	public void getTrackInfo(final TIDALItem item, final boolean bFavorite) {
		if (getActivity() != null) {
			AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
			final AlertDialog AD = ADB.create();
			View customView = ((LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.alert_tidal_right_list, null);

			ListView lvRight = (ListView) customView
					.findViewById(R.id.lv_tidal_right);

			final ArrayList<RightSideViewController> arrItem = new ArrayList<RightSideViewController>();

			RightSideViewController item0 = new RightSideViewController();
			// Both branches use menu id 720905; only the icon differs, so the click case reads
			// bFavorite directly.
			if (bFavorite) {
				item0 = new RightSideViewController(
						720905,
						R.drawable.list_ic_tidal_favorite_on, "Favorite");
			} else {
				item0 = new RightSideViewController(
						720905,
						R.drawable.list_ic_tidal_favorite_off, "Favorite");
			}
			arrItem.add(item0);

			RightSideViewController item1 = new RightSideViewController(
					45056,
					R.drawable.selected_tidal_list_add_to_playlist,
					"Add to Playlist");
			arrItem.add(item1);

			RightSideViewController item2 = new RightSideViewController(
					45057,
					R.drawable.selected_tidal_list_radio, "Track Radio");
			arrItem.add(item2);

			RightSideViewController item3 = new RightSideViewController(
					45058,
					R.drawable.selected_tidal_list_trackinfo, "Track Info");
			arrItem.add(item3);

			RightSideViewController item4 = new RightSideViewController(
					45059,
					R.drawable.selected_tidal_list_go_to_artist, "Go to Artist");
			arrItem.add(item4);

			RightSideViewController item5 = new RightSideViewController(
					45060,
					R.drawable.selected_tidal_list_go_to_album, "Go to Album");
			arrItem.add(item5);

			RightSideViewControllerAdatper trackAdapter = new RightSideViewControllerAdatper(
					getActivity(), arrItem);
			lvRight.setAdapter(trackAdapter);
			lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					RightSideViewController cell = arrItem.get(position);
					switch (cell.getMenuID()) {
					case 45056: // add to playlist
						// Fetches the user's playlists, passing 999 and 0, and wraps them between
						// a New entry and a Cancel entry. They are posted with the track id as
						// arg1 so the picker dialog is built on the handler. The track id must
						// parse as an int.
						TIDALSession.getPostMenuMyPlaylists(new TIDALCallBack.TIDALResponseCallback() {
							public void onResponse(String res) {
								if (getActivity() != null && res != null) {
									JSONArray jsonArray;
									ArrayList<TIDALItem> arrPlaylistAdd = new ArrayList<TIDALItem>();
									// New Playlist...
									TIDALItem item0 = new TIDALItem();
									item0.setSection(TIDALSession.TIDAL_PLAYLISTS_LIST_NEW);
									item0.setTitle(getString(R.string.queue_new_playlist));
									arrPlaylistAdd.add(item0);
									try {
										JSONObject jsonObj = new JSONObject(res);
										jsonArray = jsonObj
												.getJSONArray("items");
										// getString throws when a field is missing, and the
										// message is sent only after the loop. So one playlist
										// lacking uuid, title or image means no picker appears.
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonChiled = jsonArray
													.getJSONObject(i);
											TIDALItem itemPlayist = new TIDALItem();
											itemPlayist
													.setSection(1);
											itemPlayist.setUuid(jsonChiled
													.getString("uuid"));
											itemPlayist.setTitle(jsonChiled
													.getString("title"));
											itemPlayist
													.setImage(jsonChiled
															.getString("image"));
											arrPlaylistAdd.add(itemPlayist);
										}
										// Cancel
										TIDALItem cancel = new TIDALItem();
										cancel.setSection(TIDALSession.TIDAL_PLAYLISTS_LIST_CANCEL);
										cancel.setTitle(getString(R.string.cancel));
										arrPlaylistAdd.add(cancel);
										Message msg = new Message();
										msg.what = TIDALSession.TIDAL_PLAYLISTS_LIST_ADD;
										msg.arg1 = Integer.parseInt(item.getId());
										msg.obj = arrPlaylistAdd;
										mMainHandler.sendMessage(msg);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}, MainActivity.tidal_userId, "playlists", 999, 0,
								MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
						break;
					case 45057: // track radio
						// Turns the radio response's items into queue items and plays from the
						// first. Album, artist, cover and duration are optional, but title and id
						// are read with getString, so an item lacking either aborts the whole
						// list.
						TIDALSession.getPostTracksRadio(new TIDALCallBack.TIDALResponseCallback() {
							public void onResponse(String res) {
								if (getActivity() != null && res != null) {
									JSONObject jsonTrack;
									JSONArray jsonArray;
									try {
										jsonTrack = new JSONObject(res);
										jsonArray = jsonTrack.getJSONArray("items");
										ArrayList<ContentItem> arrContents = new ArrayList<ContentItem>();
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonChiled = jsonArray.getJSONObject(i);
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
												if (_imageUrl != null && _imageUrl.length() != 0) {
													String imageUrl = _imageUrl.replace("-", "/");
													imageUrl = "http://resources.wimpmusic.com/images/"
																	+ imageUrl + "/320x320.jpg";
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
										// An empty result returns before the queue is changed, so
										// the current queue keeps playing.
										if (arrContents.isEmpty()) return;
										// Radio always starts at index 0, and the first item is
										// sent as the one to play.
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
					// Opens TIDAL_Description directly with type 2 and the track id; no request is
					// made here.
					case 45058: // track info
						bViewShow = true;
						TIDAL_Description description = new TIDAL_Description();
						Bundle argsinfo = new Bundle();
						argsinfo.putString("strNaviTitle", item.getTitle());
						argsinfo.putString("strUUID", item.getId());
						argsinfo.putInt("nTidalType", 2);
						description.setArguments(argsinfo);
						((BaseContainerFragment) getParentFragment())
								.replaceFragment(description, true);
						break;
					case 45059: // go to artist
						// Fetches the artist's description (type 3) only for its picture. The name
						// and id come from the track itself. A null or empty picture leaves the
						// cover null; otherwise it becomes a 640x428 image URL. The result is
						// posted as 45059 so the handler opens the artist view.
						TIDALSession.getPostDescription(new TIDALCallBack.TIDALResponseCallback() {
							public void onResponse(String res) {
								if (getActivity() != null && res != null) {
									JSONObject jsonTrack;
									try {
										jsonTrack = new JSONObject(res);
										TIDALItem cellItem = new TIDALItem();
										cellItem.setArtist_name(item.getArtist_name());
										cellItem.setArtist_id(item.getArtist_id());
										if (!jsonTrack.isNull("picture")) {
											String _imageUrl = jsonTrack.getString("picture");
											if (_imageUrl != null && _imageUrl.length() != 0) {
												String imageUrl = _imageUrl.replace("-", "/");
												imageUrl = "http://resources.wimpmusic.com/images/"
														+ imageUrl + "/640x428.jpg";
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
					// Opens the track's album in TIDAL_FinalView with type 1, using the album id
					// and a 640x640 cover when the track has one.
					case 45060: // go to album
						bViewShow = true;
						TIDAL_FinalView newFinal = new TIDAL_FinalView();
						Bundle args = new Bundle();
						args.putString("strNaviTitle", item.getAlbum_title());
						args.putString("strUUID", item.getAlbum_id());
						args.putInt("nTidalType", 1);
						String _imageUrl = item.getAlbum_cover();
						if (_imageUrl != null && _imageUrl.length() != 0) {
							String imageUrl = _imageUrl.replace("-", "/");
							imageUrl = "http://resources.wimpmusic.com/images/"
									+ imageUrl + "/640x640.jpg";
							args.putString("strAlbumArt", imageUrl);
						}
						newFinal.setArguments(args);
						((BaseContainerFragment) getParentFragment())
								.replaceFragment(newFinal, true);
						break;
					case 720905: // Favorite
						// If the track is already a favorite, it is deleted and NOTICE arg1 0 is
						// posted; otherwise it is added and arg1 1 is posted. The break inside the
						// if stops the add call from running after a delete. Both calls pass type
						// 2.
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
							break;
						}
						TIDALSession.getPostFavoriteAdd(new TIDALCallBack.TIDALResponseBooleanCallback() {
							public void onResponse(boolean res) {
								if (res) {
									Message msg = new Message();
									msg.what = NOTICE;
									msg.arg1 = 1;
									mMainHandler.sendMessage(msg);
								}
							}
						}, 2, MainActivity.tidal_userId, item.getId(), MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
						break;
					}
					// Dismisses the menu for every pick. Requests already started still deliver
					// their results through mMainHandler.
					AD.dismiss();
				}
			});
			AD.show();
			AD.setContentView(customView);
		}
	}

	/**
	 * Fetches the user's favorites of the given type and path and checks whether item's id appears
	 * among them by string equality. The answer is posted as 47873 with arg1 1 or 0; a null list
	 * counts as not favorite. Nothing is posted if the fragment has been detached when the answer
	 * arrives.
	 */
	public void getPostFavoriteCheck(final TIDALItem item, final int type,
			final String usersid, final String path, final String seesionId,
			final String country) {
		TIDALSession.getPostTidalFavoriteCheck(new TIDALCallBack.TIDALResponseFavoriteCallback() {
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

	/**
	 * Requests the next page when the last adapter row is on screen, that is, when the child count
	 * plus the first visible position equals the item count. For example, 20 rows, first visible
	 * position 14 and 6 attached children give 20, so NOTIFYDATASETCHANGED_MORE is posted.
	 * Children include partly visible rows, so it fires as soon as the last row appears.
	 */
	private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			final int visibleItemCount = recyclerView.getChildCount();
			final int totalItemCount = gridLayoutManager.getItemCount();
			final int firstVisibleItem = gridLayoutManager
					.findFirstVisibleItemPosition();
			if (!bUpdatedBG) {
				if ((visibleItemCount + firstVisibleItem) == totalItemCount) {
					mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED_MORE);
				}
			}
		}
	};

	/**
	 * Loads the first page and records the server's total. nIndex is advanced by limit before the
	 * request, so it already points past this page when the response arrives. The three branches
	 * parse the same response shape into section 0, 1 or 2 rows with different fields. On success
	 * each appends the rows, refreshes the grid, hides the overlay and clears bUpdatedBG.
	 */
	public void loadTableData(String path, String browsingItem, int limit,
			int offset, String country) {

		nIndex += limit;
		if (nTidalType == 0) {
			TIDALSession.getPostGenresBrowsing(new TIDALCallBack.TIDALResponseCallback() {
				public void onResponse(String res) {
					if (getActivity() != null && res != null) {
						JSONObject jsonTrack;
						ArrayList<TIDALItem> rows = new ArrayList<TIDALItem>();
						try {
							jsonTrack = new JSONObject(res);
							// totalNumberOfItems is read only from first-page responses; later
							// pages leave it unchanged.
							if (!jsonTrack.isNull("totalNumberOfItems")) {
								totalNumberOfItems = Integer.parseInt(jsonTrack
										.getString("totalNumberOfItems"));
							}
							JSONArray jsonArray = jsonTrack.getJSONArray("items");
							// getString throws when a field is missing, so the first incomplete
							// item ends the loop. Rows parsed before it are still appended by the
							// catch block, but the overlay is not hidden there.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonChiled = jsonArray.getJSONObject(i);
								TIDALItem itemPlayist = new TIDALItem();
								itemPlayist.setSection(0);
								itemPlayist.setUuid(jsonChiled.getString("uuid"));
								itemPlayist.setTitle(jsonChiled.getString("title"));
								itemPlayist.setNumberOfTracks(jsonChiled
										.getString("numberOfTracks"));
								if (!jsonChiled.getJSONObject("creator").isNull(
										"id")) {
									itemPlayist.setCreator_id(jsonChiled
											.getJSONObject("creator").getString(
													"id"));
								}
								if (!jsonChiled.getJSONObject("creator").isNull(
										"name")) {
									itemPlayist
											.setCreator_name(jsonChiled
													.getJSONObject("creator")
													.getString("name"));
								}
								if (!jsonChiled.getJSONObject("creator").isNull(
										"type")) {
									itemPlayist.setCreator_type(jsonChiled
											.getJSONObject("creator").getString(
													"type"));
								}
								itemPlayist.setDescription(jsonChiled
										.getString("description"));
								itemPlayist.setDuration(jsonChiled
										.getString("duration"));
								itemPlayist.setLastUpdated(jsonChiled
										.getString("lastUpdated"));
								itemPlayist.setCreated(jsonChiled
										.getString("created"));
								itemPlayist.setType(jsonChiled.getString("type"));
								itemPlayist.setPublicPlaylist(jsonChiled
										.getString("publicPlaylist"));
								itemPlayist.setUrl(jsonChiled.getString("url"));
								itemPlayist.setImage(jsonChiled.getString("image"));
								itemPlayist.setPopularity(jsonChiled
										.getString("popularity"));
								rows.add(itemPlayist);
							}
							addGenresRows(rows);
							// mMainHandler may still be null if this response arrives before
							// onCreateView. addGenresRows already refreshes the adapter in that
							// case.
							if(mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
							// Hides the loading overlay now that the first rows exist.
							bProgressDisable = true;
							getProgress();
							bUpdatedBG = false;
						} catch (JSONException e) {
							e.printStackTrace();
							addGenresRows(rows);
							bUpdatedBG = false;
						}
					}
				}
			}, path, browsingItem, limit, offset, country);
		} else if (nTidalType == 1) {
			// Section 1 rows keep id, cover and the artist fields, which the album navigation in
			// handler case 1 and the badge binding read.
			TIDALSession.getPostGenresBrowsing(new TIDALCallBack.TIDALResponseCallback() {
				public void onResponse(String res) {
					if (getActivity() != null && res != null) {
						JSONObject jsonTrack;
						ArrayList<TIDALItem> rows = new ArrayList<TIDALItem>();
						try {
							jsonTrack = new JSONObject(res);
							if (!jsonTrack.isNull("totalNumberOfItems")) {
								totalNumberOfItems = Integer.parseInt(jsonTrack
										.getString("totalNumberOfItems"));
							}
							JSONArray jsonArray = jsonTrack.getJSONArray("items");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonChiled = jsonArray.getJSONObject(i);
								TIDALItem itemArtist = new TIDALItem();
								itemArtist.setSection(1);
								itemArtist.setId(jsonChiled.getString("id"));
								itemArtist.setTitle(jsonChiled.getString("title"));
								itemArtist.setDuration(jsonChiled
										.getString("duration"));
								itemArtist.setStreamReady(jsonChiled
										.getString("streamReady"));
								itemArtist.setStreamStartDate(jsonChiled
										.getString("streamStartDate"));
								itemArtist.setAllowStreaming(jsonChiled
										.getString("allowStreaming"));
								itemArtist.setPremiumStreamingOnly(jsonChiled
										.getString("premiumStreamingOnly"));
								itemArtist.setNumberOfTracks(jsonChiled
										.getString("numberOfTracks"));
								itemArtist.setReleaseDate(jsonChiled
										.getString("releaseDate"));
								itemArtist.setCopyright(jsonChiled
										.getString("copyright"));
								itemArtist.setType(jsonChiled.getString("type"));
								itemArtist.setVersion(jsonChiled
										.getString("version"));
								itemArtist.setUrl(jsonChiled.getString("url"));
								itemArtist.setCover(jsonChiled.getString("cover"));
								itemArtist.setExplicit(jsonChiled
										.getString("explicit"));
								itemArtist.setUpc(jsonChiled.getString("upc"));
								itemArtist.setPopularity(jsonChiled
										.getString("popularity"));
								if (!jsonChiled.getJSONObject("artist").isNull("id")) {
									itemArtist.setArtist_id(jsonChiled
											.getJSONObject("artist")
											.getString("id"));
								}
								if (!jsonChiled.getJSONObject("artist").isNull(
										"name")) {
									itemArtist.setArtist_name(jsonChiled
											.getJSONObject("artist").getString(
													"name"));
								}
								if (!jsonChiled.getJSONObject("artist").isNull(
										"type")) {
									itemArtist.setArtist_type(jsonChiled
											.getJSONObject("artist").getString(
													"type"));
								}
								if (!jsonChiled.isNull("audioQuality")) {
									itemArtist.setAudioQuality(jsonChiled
											.getString("audioQuality"));
								}
								if (!jsonChiled.isNull("explicit")) {
									itemArtist.setExplicit(jsonChiled
											.getString("explicit"));
								}
								rows.add(itemArtist);
							}
							addGenresRows(rows);
							if(mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
							bProgressDisable = true;
							getProgress();
							bUpdatedBG = false;
						} catch (JSONException e) {
							e.printStackTrace();
							addGenresRows(rows);
							bUpdatedBG = false;
						}
					}
				}
			}, path, browsingItem, limit, offset, country);
		} else {
			// Any nTidalType other than 0 or 1 lands here. It produces section 2 track rows
			// carrying album id, title and cover, which the queue builder and Go to Album read.
			TIDALSession.getPostGenresBrowsing(new TIDALCallBack.TIDALResponseCallback() {
				public void onResponse(String res) {
					if (getActivity() != null && res != null) {
						JSONObject jsonTrack;
						ArrayList<TIDALItem> rows = new ArrayList<TIDALItem>();
						try {
							jsonTrack = new JSONObject(res);
							if (!jsonTrack.isNull("totalNumberOfItems")) {
								totalNumberOfItems = Integer.parseInt(jsonTrack.getString("totalNumberOfItems"));
							}
							JSONArray jsonArray = jsonTrack.getJSONArray("items");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonChiled = jsonArray.getJSONObject(i);
								TIDALItem itemArtist = new TIDALItem();
								itemArtist.setSection(2);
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
							addGenresRows(rows);
							if(mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
							bProgressDisable = true;
							getProgress();
							bUpdatedBG = false;
						} catch (JSONException e) {
							e.printStackTrace();
							addGenresRows(rows);
							bUpdatedBG = false;
						}
					}
				}
			}, path, browsingItem, limit, offset, MainActivity.tidal_countryCode);
		}
	}

	/**
	 * Loads one more page of limit rows at offset, and only while the server total exceeds nIndex.
	 * The caller passes the current nIndex as offset and this method then advances nIndex. With a
	 * total of 100: offset 20 gives nIndex 70, offset 70 gives nIndex 120, and after that no
	 * request is made. When the check fails nothing runs and bUpdatedBG stays true, so the scroll
	 * listener stops posting.
	 */
	public void loadRefreshTableData(int limit, final int offset) {
		if(totalNumberOfItems > nIndex) {
			nIndex+=limit;
			if (nTidalType == 0) {
				TIDALSession.getPostGenresBrowsing(new TIDALCallBack.TIDALResponseCallback() {
					public void onResponse(String res) {
						// A null response clears the guard so a later scroll can ask again.
						if (res == null)
							bUpdatedBG = false;
						if (getActivity() != null && res != null) {
							ArrayList<TIDALItem> rows = new ArrayList<TIDALItem>();
							try {
								JSONObject jsonObj = new JSONObject(res);
								JSONArray jsonArray = jsonObj.getJSONArray("items");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonChiled = jsonArray.getJSONObject(i);
									TIDALItem itemPlayist = new TIDALItem();
									itemPlayist.setSection(0);
									itemPlayist.setUuid(jsonChiled.getString("uuid"));
									itemPlayist.setTitle(jsonChiled.getString("title"));
									itemPlayist.setNumberOfTracks(jsonChiled
											.getString("numberOfTracks"));
									if (!jsonChiled.getJSONObject("creator").isNull(
											"id")) {
										itemPlayist.setCreator_id(jsonChiled
												.getJSONObject("creator").getString(
														"id"));
									}
									if (!jsonChiled.getJSONObject("creator").isNull(
											"name")) {
										itemPlayist
												.setCreator_name(jsonChiled
														.getJSONObject("creator")
														.getString("name"));
									}
									if (!jsonChiled.getJSONObject("creator").isNull(
											"type")) {
										itemPlayist.setCreator_type(jsonChiled
												.getJSONObject("creator").getString(
														"type"));
									}
									itemPlayist.setDescription(jsonChiled
											.getString("description"));
									itemPlayist.setDuration(jsonChiled
											.getString("duration"));
									itemPlayist.setLastUpdated(jsonChiled
											.getString("lastUpdated"));
									itemPlayist.setCreated(jsonChiled
											.getString("created"));
									itemPlayist.setType(jsonChiled.getString("type"));
									itemPlayist.setPublicPlaylist(jsonChiled
											.getString("publicPlaylist"));
									itemPlayist.setUrl(jsonChiled.getString("url"));
									itemPlayist.setImage(jsonChiled.getString("image"));
									itemPlayist.setPopularity(jsonChiled
											.getString("popularity"));
									rows.add(itemPlayist);
								}
								addGenresRows(rows);
								// There is no null check here, unlike the first load, because this
								// path always starts from mMainHandler itself, so the handler
								// already exists.
								mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
								bProgressDisable = true;
								getProgress();
								bUpdatedBG = false;
							} catch (JSONException e) {
								e.printStackTrace();
								addGenresRows(rows);
								bUpdatedBG = false;
							}
						}
					}
				}, strPath, browsingItem, limit, offset, MainActivity.tidal_countryCode);
			} else if (nTidalType == 1) {
				TIDALSession.getPostGenresBrowsing(new TIDALCallBack.TIDALResponseCallback() {
					public void onResponse(String res) {
						if (res == null)
							bUpdatedBG = false;
						if (getActivity() != null && res != null) {
							ArrayList<TIDALItem> rows = new ArrayList<TIDALItem>();
							try {
								JSONObject jsonObj = new JSONObject(res);
								JSONArray jsonArray = jsonObj.getJSONArray("items");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonChiled = jsonArray.getJSONObject(i);
									TIDALItem itemArtist = new TIDALItem();
									itemArtist.setSection(1);
									itemArtist.setId(jsonChiled.getString("id"));
									itemArtist.setTitle(jsonChiled.getString("title"));
									itemArtist.setDuration(jsonChiled
											.getString("duration"));
									itemArtist.setStreamReady(jsonChiled
											.getString("streamReady"));
									itemArtist.setStreamStartDate(jsonChiled
											.getString("streamStartDate"));
									itemArtist.setAllowStreaming(jsonChiled
											.getString("allowStreaming"));
									itemArtist.setPremiumStreamingOnly(jsonChiled
											.getString("premiumStreamingOnly"));
									itemArtist.setNumberOfTracks(jsonChiled
											.getString("numberOfTracks"));
									itemArtist.setReleaseDate(jsonChiled
											.getString("releaseDate"));
									itemArtist.setCopyright(jsonChiled
											.getString("copyright"));
									itemArtist.setType(jsonChiled.getString("type"));
									itemArtist.setVersion(jsonChiled
											.getString("version"));
									itemArtist.setUrl(jsonChiled.getString("url"));
									itemArtist.setCover(jsonChiled.getString("cover"));
									itemArtist.setExplicit(jsonChiled
											.getString("explicit"));
									itemArtist.setUpc(jsonChiled.getString("upc"));
									itemArtist.setPopularity(jsonChiled
											.getString("popularity"));
									if (!jsonChiled.getJSONObject("artist").isNull("id")) {
										itemArtist.setArtist_id(jsonChiled
												.getJSONObject("artist")
												.getString("id"));
									}
									if (!jsonChiled.getJSONObject("artist").isNull(
											"name")) {
										itemArtist.setArtist_name(jsonChiled
												.getJSONObject("artist").getString(
														"name"));
									}
									if (!jsonChiled.getJSONObject("artist").isNull(
											"type")) {
										itemArtist.setArtist_type(jsonChiled
												.getJSONObject("artist").getString(
														"type"));
									}
									if (!jsonChiled.isNull("audioQuality")) {
										itemArtist.setAudioQuality(jsonChiled
												.getString("audioQuality"));
									}
									if (!jsonChiled.isNull("explicit")) {
										itemArtist.setExplicit(jsonChiled
												.getString("explicit"));
									}
									rows.add(itemArtist);
								}
								addGenresRows(rows);
								mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
								bProgressDisable = true;
								getProgress();
								bUpdatedBG = false;
							} catch (JSONException e) {
								e.printStackTrace();
								addGenresRows(rows);
								bUpdatedBG = false;
							}
						}
					}
				}, strPath, browsingItem, limit, offset, MainActivity.tidal_countryCode);
			} else {
				TIDALSession.getPostGenresBrowsing(new TIDALCallBack.TIDALResponseCallback() {
					public void onResponse(String res) {
						if (res == null)
							bUpdatedBG = false;
						if (getActivity() != null && res != null) {
							ArrayList<TIDALItem> rows = new ArrayList<TIDALItem>();
							try {
								JSONObject jsonObj = new JSONObject(res);
								JSONArray jsonArray = jsonObj.getJSONArray("items");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonChiled = jsonArray.getJSONObject(i);
									TIDALItem itemArtist = new TIDALItem();
									itemArtist.setSection(2);
									itemArtist.setId(jsonChiled.getString("id"));
									itemArtist.setTitle(jsonChiled.getString("title"));
									itemArtist.setDuration(jsonChiled
											.getString("duration"));
									itemArtist.setStreamReady(jsonChiled
											.getString("streamReady"));
									itemArtist.setStreamStartDate(jsonChiled
											.getString("streamStartDate"));
									itemArtist.setAllowStreaming(jsonChiled
											.getString("allowStreaming"));
									itemArtist.setPremiumStreamingOnly(jsonChiled
											.getString("premiumStreamingOnly"));
									itemArtist.setVersion(jsonChiled
											.getString("version"));
									itemArtist.setUrl(jsonChiled.getString("url"));
									itemArtist.setExplicit(jsonChiled
											.getString("explicit"));
									itemArtist.setPopularity(jsonChiled
											.getString("popularity"));
									if (!jsonChiled.getJSONObject("artist").isNull("id")) {
										itemArtist.setArtist_id(jsonChiled
												.getJSONObject("artist")
												.getString("id"));
									}
									if (!jsonChiled.getJSONObject("artist").isNull(
											"name")) {
										itemArtist.setArtist_name(jsonChiled
												.getJSONObject("artist").getString(
														"name"));
									}
									if (!jsonChiled.getJSONObject("artist").isNull(
											"type")) {
										itemArtist.setArtist_type(jsonChiled
												.getJSONObject("artist").getString(
														"type"));
									}
									if (!jsonChiled.getJSONObject("album").isNull("id")) {
										itemArtist.setAlbum_id(jsonChiled
												.getJSONObject("album")
												.getString("id"));
									}
									if (!jsonChiled.getJSONObject("album").isNull(
											"title")) {
										itemArtist.setAlbum_title(jsonChiled
												.getJSONObject("album")
												.getString("title"));
									}
									if (!jsonChiled.getJSONObject("album").isNull(
											"cover")) {
										itemArtist.setAlbum_cover(jsonChiled
												.getJSONObject("album").getString(
														"cover"));
									}
									if (!jsonChiled.isNull("audioQuality")) {
										itemArtist.setAudioQuality(jsonChiled
												.getString("audioQuality"));
									}
									if (!jsonChiled.isNull("explicit")) {
										itemArtist.setExplicit(jsonChiled
												.getString("explicit"));
									}
									rows.add(itemArtist);
								}
								addGenresRows(rows);
								mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
								bProgressDisable = true;
								getProgress();
								bUpdatedBG = false;
							} catch (JSONException e) {
								// The track branch also hides the overlay when parsing fails
								// partway, after appending the rows read before the failure.
								e.printStackTrace();
								addGenresRows(rows);
								bProgressDisable = true;
								getProgress();
								bUpdatedBG = false;
							}
						}
					}
				}, strPath, browsingItem, limit, offset, MainActivity.tidal_countryCode);
			}
		}
	}

	/**
	 * Builds the same six-entry menu with a fixed favorite icon. Picking any entry only dismisses
	 * the dialog.
	 */
	public void getTrackInfo(final TIDALItem item) {
		if (getActivity() != null) {
			AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
			final AlertDialog AD = ADB.create();
			View customView = ((LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.alert_tidal_right_list, null);

			ListView lvRight = (ListView) customView
					.findViewById(R.id.lv_tidal_right);

			final ArrayList<RightSideViewController> arrItem = new ArrayList<RightSideViewController>();

			RightSideViewController item0 = new RightSideViewController(
					720905,
					R.drawable.selected_tidal_favorite, "Favorite");
			arrItem.add(item0);

			RightSideViewController item1 = new RightSideViewController(
					45056,
					R.drawable.selected_tidal_list_add_to_playlist,
					"Add to Playlist");
			arrItem.add(item1);

			RightSideViewController item2 = new RightSideViewController(
					45057,
					R.drawable.selected_tidal_list_radio, "Track Radio");
			arrItem.add(item2);

			RightSideViewController item3 = new RightSideViewController(
					45058,
					R.drawable.selected_tidal_list_trackinfo, "Track Info");
			arrItem.add(item3);

			RightSideViewController item4 = new RightSideViewController(
					45059,
					R.drawable.selected_tidal_list_go_to_artist, "Go to Artist");
			arrItem.add(item4);

			RightSideViewController item5 = new RightSideViewController(
					45060,
					R.drawable.selected_tidal_list_go_to_album, "Go to Album");
			arrItem.add(item5);

			RightSideViewControllerAdatper trackAdapter = new RightSideViewControllerAdatper(
					getActivity(), arrItem);
			lvRight.setAdapter(trackAdapter);
			lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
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
	 * Appends and notifies together on the UI thread, whatever thread delivers the response, so
	 * the adapter never sees the list change without a refresh. If the fragment is detached, the
	 * rows are dropped.
	 */
	private void addGenresRows(final ArrayList<TIDALItem> rows) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					arrGenres.addAll(rows);
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	/* Progress Control */
	public void getProgress() {

		// Applies bProgressDisable to the overlay on the UI thread: true hides it, false shows it,
		// and callers set the flag first. It does nothing before onCreateView has found the
		// overlay, or once the fragment is detached.
		if (getActivity() != null) {
			if (bProgressDisable) {
				if (mProgressLoading != null) { // is Loading?
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mProgressLoading.setVisibility(View.GONE); // hide
						}
					});
				}
			} else {
				if (mProgressLoading != null) { // is Loading?
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mProgressLoading.setVisibility(View.VISIBLE); // show
						}
					});
				}
			}
		}
	}

	/**
	 * Sets the navigation bar to back and menu on the left, search on the right, the first right
	 * button hidden, and the title from strNaviTitle in the system font.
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
		mBtnNaviRight2
				.setBackgroundResource(R.drawable.selector_topnavi_btn_search);
		mBtnNaviRight2.setText(R.string.search_hint);

		mBtnNaviLeft1.setOnClickListener(onBackClickListener);
		mBtnNaviLeft2.setOnClickListener(onMenuClickListener);
		mBtnNaviRight2.setOnClickListener(onSearchClickListner);

	}

	/**
	 * Back only posts a message code to MainActivity's handler; the activity decides what happens.
	 */
	private android.view.View.OnClickListener onBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MainActivity.mMainHandler
					.sendEmptyMessage(43968);
		}
	};

	/**
	 * The menu button asks MainActivity to open its menu through its handler.
	 */
	private android.view.View.OnClickListener onMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.TIDAL_MENU_OFEN);
		}
	};

	private android.view.View.OnClickListener onSearchClickListner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			createNewSearch();
		}
	};

	/**
	 * Search dialog. The entered text is URL-encoded for strPath, while the title shows the raw
	 * text after "Search:". Done and the positive button behave the same way. Empty input
	 * dismisses the dialog and shows a notice instead.
	 */
	protected void createNewSearch() {
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		View customView = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.layout_dialog_deezer, null);
		final EditText input = (EditText) customView
				.findViewById(R.id.dialog_playlist_edittext);
		TextView title = (TextView) customView.findViewById(R.id.dialog_playlist_title);
		title.setText(R.string.search_hint);
		Button postiButton = (Button) customView
				.findViewById(R.id.dialog_playlist_btn_positive);
		Button negativeButton = (Button) customView
				.findViewById(R.id.dialog_playlist_btn_negative);

		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					Editable E = input.getText();
					String UserInputString = E.toString();
					if (!UserInputString.equals("")
							&& UserInputString != null) {
						bViewShow = true;
						UserInputString = TIDALSession.getEncodeURLComponent(UserInputString);
						TIDAL_Search search = new TIDAL_Search();
						Bundle args = new Bundle();
						// The raw text is read again from the field, because UserInputString now
						// holds the encoded form.
						args.putString("strNaviTitle", "Search:" + input.getText().toString());
						args.putString("strPath", UserInputString);
						search.setArguments(args);
						((BaseContainerFragment) getParentFragment())
								.replaceFragment(search, true);
						AD.dismiss();
					} else {
						AD.dismiss();
						setTitleMessageDialog(R.string.notice,
								R.string.please_enter_search_name);
					}
				}
				return false;
			}
		});
		postiButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Editable E = input.getText();
				String UserInputString = E.toString();
				if (!UserInputString.equals("")
						&& UserInputString != null) {
					bViewShow = true;
					UserInputString = TIDALSession.getEncodeURLComponent(UserInputString);
					TIDAL_Search search = new TIDAL_Search();
					Bundle args = new Bundle();
					args.putString("strNaviTitle", "Search:" + input.getText().toString());
					args.putString("strPath", UserInputString);
					search.setArguments(args);
					((BaseContainerFragment) getParentFragment())
							.replaceFragment(search, true);
					AD.dismiss();
				} else {
					AD.dismiss();
					setTitleMessageDialog(R.string.notice,
							R.string.please_enter_search_name);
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
		AD.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		AD.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * Shows a one-button notice from string resource ids. It posts to the UI thread so it can be
	 * called from callbacks, and does nothing once the fragment is detached.
	 */
	public void setTitleMessageDialog(final int title, final int message) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder ADB = new AlertDialog.Builder(
							getActivity());
					final AlertDialog AD = ADB.create();
					View customView = ((LayoutInflater) getActivity()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.layout_dialog_common_deezerlist,
									null);
					TextView titleTextView = (TextView) customView
							.findViewById(R.id.dialog_list_title);
					TextView messageTextView = (TextView) customView
							.findViewById(R.id.dialog_list_message);
					messageTextView.setVisibility(View.VISIBLE);
					messageTextView.setGravity(Gravity.CENTER);
					Button cancelBtn = (Button) customView
							.findViewById(R.id.dialog_list_btn_cancel);
					cancelBtn.setText(R.string.ok);
					titleTextView.setText(title);
					messageTextView.setText(message);
					titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
					cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);
					messageTextView.setTypeface(MainActivity.SYSTEM_FONT);

					cancelBtn
							.setOnClickListener(new View.OnClickListener() {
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
	 * Adapter over arrGenres. The view type is the row's section, with -1 for header rows and
	 * every value other than -1, 0 and 1 mapped to 2, matching the span lookup.
	 */
	private class TIDAL_Genres_MoreAdapter extends
			RecyclerView.Adapter<ViewHodler> {

		/**
		 * Header MORE link: posts what -2 with the header row's item, stored in the tag during
		 * binding.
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
		 * Track info button: posts 47872 with the row's item, read from the button's tag.
		 */
		private View.OnClickListener onInfoClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 47872;
				msg.obj = v.getTag();
				mMainHandler.sendMessage(msg);
			}
		};

		@Override
		public int getItemCount() {
			return arrGenres.size();
		}

		@Override
		public void onBindViewHolder(ViewHodler cell, int position) {
			TIDALItem cellItem = arrGenres.get(position);
			// Header row: shows the title, and the icon chosen from the section header kind. The
			// tag lets onMoreClickListener send the row's item.
			if (getItemViewType(position) == -1) {
				cell.text_more.setText("MORE");
				cell.img_more.setImageResource(R.drawable.listview_brnext_on);
				cell.text_section.setText(cellItem.getTitle());
				switch (cellItem.getSectionHeader()) {
				case TIDALItem.SECTIONHEADER_PLAYLISTS:
					cell.img_icon
							.setImageResource(R.drawable.list_ic_tidal_playlists);
					break;
				case TIDALItem.SECTIONHEADER_ALBUMS:
					cell.img_icon
							.setImageResource(R.drawable.list_ic_tidal_albums);
					break;
				case TIDALItem.SECTIONHEADER_TRACKS:
					cell.img_icon
							.setImageResource(R.drawable.list_ic_tidal_tracks);
					break;
				}
				cell.text_more.setTag(cellItem);
				cell.text_more.setOnClickListener(onMoreClickListener);
			} else if (getItemViewType(position) == 0) {
				// Section 0 cells are colWidth wide and 50 pixels shorter; with a 540 width that
				// gives 540 by 490.
				cell.itemView.setLayoutParams(new AbsListView.LayoutParams(colWidth, colWidth - 50));

				String duration = TIDALSession.sec2String(cellItem.getDuration());
				cell._title.setTypeface(MainActivity.SYSTEM_FONT);
				cell._artist.setTypeface(MainActivity.SYSTEM_FONT);
				cell._title.setText(cellItem.getTitle());
				// The detail line shows the track count followed by the duration from sec2String
				// inside parentheses.
				cell._artist.setText(cellItem.getNumberOfTracks() + " tracks ( " + duration + " )");
				String _imageUrl = cellItem.getImage();
				if (_imageUrl != null && _imageUrl.length() != 0) {
					String imageUrl = _imageUrl.replace("-", "/");
					imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/480x320.jpg";
					if (imageUrl.trim().length() == 0) {
						cell._albumart.setImageResource(R.drawable.list_ic_tidal_trans_w);
					} else {
						Picasso.with(getActivity())
								.load(imageUrl)
								.error(R.drawable.list_ic_tidal_trans_w)
								.placeholder(R.drawable.list_ic_tidal_trans_w)
								.into(cell._albumart);
					}
				}
			} else if (getItemViewType(position) == 1) {
				// Section 1 cells are 110 pixels taller than wide; with a 540 width that gives 540
				// by 650.
				cell.itemView.setLayoutParams(new AbsListView.LayoutParams(colWidth, colWidth + 110));
				cell._title.setTypeface(MainActivity.SYSTEM_FONT);
				cell._artist.setTypeface(MainActivity.SYSTEM_FONT);
				cell._title.setText(cellItem.getTitle());
				cell._artist.setText(cellItem.getArtist_name());
				String _imageUrl = cellItem.getCover();
				if (_imageUrl != null && _imageUrl.length() != 0) {
					String imageUrl = _imageUrl.replace("-", "/");
					imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/320x320.jpg";
					if (imageUrl.trim().length() == 0) {
						cell._albumart.setImageResource(R.drawable.list_ic_tidal_trans_h);
					} else {
						Picasso.with(getActivity())
								.load(imageUrl)
								.error(R.drawable.list_ic_tidal_trans_h)
								.placeholder(R.drawable.list_ic_tidal_trans_h)
								.into(cell._albumart);
					}
				}
				// Both flags show the combined badge, one flag shows its own badge, and neither
				// hides the badge. The hidden case must be set explicitly because holders are
				// reused for other rows.
				if (cellItem.getAudioQuality() && cellItem.getExplicit()) {
					cell._button_track_hires.setVisibility(View.VISIBLE);
					cell._button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_hiresexplicit_off);
				} else if (cellItem.getAudioQuality()) {
					cell._button_track_hires.setVisibility(View.VISIBLE);
					cell._button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_quality_off);
				} else if (cellItem.getExplicit()) {
					cell._button_track_hires.setVisibility(View.VISIBLE);
					cell._button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_explicit_off);
				} else {
					cell._button_track_hires.setVisibility(View.GONE);
				}
			} else {
				String duration = TIDALSession.sec2String(cellItem.getDuration());
				cell.text_title.setTypeface(MainActivity.SYSTEM_FONT);
				cell.text_detail.setTypeface(MainActivity.SYSTEM_FONT);
				cell.text_duration.setTypeface(MainActivity.SYSTEM_FONT);
				cell.text_title.setText(cellItem.getTitle());
				cell.text_detail.setText(cellItem.getArtist_name());
				cell.text_duration.setText(duration);
				// Keeps the info button from taking focus, so it does not capture focus meant for
				// the row.
				cell.button_info.setFocusable(false);
				String _imageUrl = cellItem.getAlbum_cover();
				if (_imageUrl != null && _imageUrl.length() != 0) {
					String imageUrl = _imageUrl.replace("-", "/");
					imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/320x320.jpg";
					if (imageUrl.trim().length() == 0) {
						cell.img_albumart
								.setImageResource(R.drawable.list_ic_tidal_trans_h);
					} else {
						Picasso.with(getActivity())
								.load(imageUrl)
								.error(R.drawable.list_ic_tidal_trans_h)
								.placeholder(R.drawable.list_ic_tidal_trans_h)
								.into(cell.img_albumart);
					}
				}
				if (cellItem.getAudioQuality() && cellItem.getExplicit()) {
					cell.button_track_hires.setVisibility(View.VISIBLE);
					cell.button_track_hires
							.setBackgroundResource(R.drawable.list_ic_tidal_hiresexplicit_off);
				} else if (cellItem.getAudioQuality()) {
					cell.button_track_hires.setVisibility(View.VISIBLE);
					cell.button_track_hires
							.setBackgroundResource(R.drawable.list_ic_tidal_quality_off);
				} else if (cellItem.getExplicit()) {
					cell.button_track_hires.setVisibility(View.VISIBLE);
					cell.button_track_hires
							.setBackgroundResource(R.drawable.list_ic_tidal_explicit_off);
				} else {
					cell.button_track_hires.setVisibility(View.GONE);
				}
				// The tag carries the row's item to onInfoClickListener, which is shared by every
				// track row.
				cell.button_info.setTag(cellItem);
				cell.button_info.setOnClickListener(onInfoClickListener);
			}
		}

		@Override
		public ViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
			ViewHodler hodler = null;
			LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
			if (viewType == -1) {
				View sView = mInflater.inflate(R.layout.list_tidal_sectionheader_more, parent, false);
				hodler = new ViewHodler(sView, -1);
			} else if (viewType == 0) {
				View sView = mInflater.inflate(R.layout.list_tidal_playlists, parent, false);
				hodler = new ViewHodler(sView, 0);
			} else if (viewType == 1) {
				View sView = mInflater.inflate(R.layout.list_tidal_albums, parent, false);
				hodler = new ViewHodler(sView, 1);
			} else {
				View sView = mInflater.inflate(R.layout.list_tidal_tracks, parent, false);
				hodler = new ViewHodler(sView, 2);
			}
			return hodler;
		}

		@Override
		public int getItemViewType(int position) {
			TIDALItem cellItem = arrGenres.get(position);
			int section = cellItem.getSection();
			if (section == -1) {
				return -1;
			} else {
				if (section == 0) {
					return 0;
				} else if (section == 1) {
					return 1;
				} else {
					return 2;
				}
			}
		}
	}

	/**
	 * Holds the views of one of four layouts: header, section 0, section 1 or track. Only the
	 * fields for its type are set and the rest stay null, so binding must use the fields that
	 * match the view type.
	 */
	private class ViewHodler extends RecyclerView.ViewHolder {

		// SectionView
		ImageView img_icon;
		ImageView img_more;
		TextView text_section;
		TextView text_more;

		// Playlists and albums
		TextView _title;
		TextView _artist;
		ImageView _albumart;
		Button _button_track_hires;

		// Track
		TextView text_title;
		TextView text_detail;
		TextView text_duration;
		ImageView img_albumart;
		Button button_track_hires;
		Button button_info;

		public ViewHodler(View convertView, int type) {
			super(convertView);
			if (type == -1) {
				img_icon = (ImageView) convertView
						.findViewById(R.id.image_section_icon);
				img_more = (ImageView) convertView
						.findViewById(R.id.image_section_more);
				text_section = (TextView) convertView
						.findViewById(R.id.text_section_title);
				text_more = (TextView) convertView
						.findViewById(R.id.text_section_more);
			} else if (type == 0) {
				_title = (TextView) convertView.findViewById(R.id.text_tidal_title);
				_artist = (TextView) convertView.findViewById(R.id.text_tidal_detail);
				_albumart = (ImageView) convertView.findViewById(R.id.image_tidal_albumart);
			} else if (type == 1) {
				_title = (TextView) convertView.findViewById(R.id.text_tidal_title);
				_artist = (TextView) convertView.findViewById(R.id.text_tidal_detail);
				_albumart = (ImageView) convertView.findViewById(R.id.image_tidal_albumart);
				_button_track_hires = (Button) convertView.findViewById(R.id.button_track_hires);
			} else {
				text_title = (TextView) convertView
						.findViewById(R.id.text_track_title);
				text_detail = (TextView) convertView
						.findViewById(R.id.text_track_detail);
				text_duration = (TextView) convertView
						.findViewById(R.id.text_track_duration);
				img_albumart = (ImageView) convertView
						.findViewById(R.id.image_track_albumart);
				button_info = (Button) convertView
						.findViewById(R.id.button_track_info);
				button_track_hires = (Button) convertView
						.findViewById(R.id.button_track_hires);
			}
			// The whole row is clickable. Header rows are ignored in the listener, and their MORE
			// link has its own listener.
			convertView.setOnClickListener(mOnClickListener);
		}

		/**
		 * Reads the row at the holder's current position. Sections 0 and 1 post their item as what
		 * 0 or 1. Section 2 posts what 2 with the numeric id in arg1 and the whole list, from
		 * which the handler builds the queue. The track id must parse as an int.
		 */
		private View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TIDALItem cellItem = arrGenres.get(getPosition());

				if (cellItem.getSection() != -1) {
					if (cellItem.getSection() == 0) {
						Message msg = new Message();
						msg.what = 0;
						msg.obj = arrGenres.get(getPosition());
						mMainHandler.sendMessage(msg);
					} else if (cellItem.getSection() == 1) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = arrGenres.get(getPosition());
						mMainHandler.sendMessage(msg);
					} else if (cellItem.getSection() == 2) {
						Message msg = new Message();
						msg.what = 2;
						msg.arg1 = Integer.parseInt(arrGenres.get(getPosition()).getId());
						msg.obj = arrGenres;
						mMainHandler.sendMessage(msg);
					}
				}
			}
		};
	}

}
