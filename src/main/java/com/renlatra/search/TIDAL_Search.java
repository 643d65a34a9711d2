/*
 * Runs a keyword search in four chained stages (artists, albums, tracks, then playlists) and shows
 * the results in a two-column grid. Each stage's callback appends a section header and that
 * stage's results to the shared list arrSearch, asks for a refresh, and then starts the next
 * stage, so rows always appear in that category order. The list and the first request are created
 * in onCreate, before the view exists. onCreateView later builds mMainHandler, the single place
 * where refreshes, navigation, playback queuing, favorite toggling and the playlist dialog are
 * handled. Cell, button and menu clicks, and network callbacks, all post messages to that handler
 * instead of acting directly.
 */
package com.renlatra.search;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.renlatra.sidemenu.RightSideViewController;
import com.renlatra.sidemenu.RightSideViewControllerAdatper;
import com.renlatra.sidemenu.TIDAL_Description;
import com.renlatra.tracks.TIDAL_FinalView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Results survive view recreation because arrSearch and the search chain are tied to the
 * fragment's creation, not to onCreateView, so coming back to this screen redraws the existing
 * rows without querying again.
 */
public class TIDAL_Search extends Fragment {

	@SuppressWarnings("unused")
	private static final String							TAG = "TIDAL_Menu_WhatNew";

	/**
	 * The handler refreshes the list on this code, which the search callbacks send.
	 */
	private static final int							NOTIFYDATASETCHANGED = 43776;
	/**
	 * Handler code for a short toast after a favorite or playlist change succeeds: arg1 0 shows
	 * the "removed" text and arg1 1 the "added" text.
	 */
	private static final int							NOTICE = 43777;

	private Button										mBtnNaviLeft1;
	private Button										mBtnNaviLeft2;
	private Button										mBtnNaviRight1;
	private Button										mBtnNaviRight2 = null;
	private TextView									mTxtNaviTitle = null;

	private ViewGroup									mViewGroup = null;
	private RecyclerView								recyclerview = null;
	/**
	 * Full-screen loading overlay that stays visible while the search chain runs; getProgress is
	 * the only place that changes its visibility.
	 */
	private FrameLayout									mProgressLoading = null;			//Progress
	/**
	 * When true, getProgress hides the overlay, and when false it shows it; it becomes true once
	 * the playlists stage finishes, whether that stage parsed or failed.
	 */
	private boolean										bProgressDisable = false;


	/**
	 * Built in onCreateView, so it is null while onCreate's first request may already be in
	 * flight; the search stages check for null before posting a refresh, but click paths assume
	 * the view exists.
	 */
	public Handler										mMainHandler = null;

	/**
	 * Flat list in display order: section -1 rows are headers, and 0, 1, 2 and 3 are artists,
	 * albums, tracks and playlists; the span lookup, the adapter and every click handler index
	 * into it by adapter position.
	 */
	private ArrayList<TIDALItem>						arrSearch = null;				//Sections Track List;
	private TIDAL_SearchAdapter							adapter = null;

	/**
	 * Half the screen width in pixels, set in onCreateView; the cell heights in onBindViewHolder
	 * are derived from it.
	 */
	int													colWidth = 0;
	/**
	 * Set to true just before this fragment hands over to another screen, so that when the view is
	 * rebuilt on return the overlay is hidden instead of shown again.
	 */
	private boolean										bViewShow = false;

	private String										strNaviTitle = null;
	/**
	 * Search text from the arguments; it is passed unchanged to every stage and to the "more"
	 * screen.
	 */
	private String										strPath = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The list and adapter are made here, before any view, because the search callbacks
		// started below append to arrSearch and may answer before onCreateView runs.
		super.onCreate(savedInstanceState);

		arrSearch = new ArrayList<TIDALItem>();
		adapter = new TIDAL_SearchAdapter();

		bViewShow = false;

		// With no arguments no search is started and the grid stays empty; otherwise the artists
		// stage begins the chain with a limit of 4 at offset 0.
		Bundle bundle = getArguments();
		if (bundle != null) {
			strNaviTitle = bundle.getString("strNaviTitle");
			strPath = bundle.getString("strPath");

// Artists
			getSearchArtists(strPath, "ARTISTS", 4, 0, MainActivity.tidal_countryCode);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The layout must supply the navigation bar buttons, the title, the progress overlay and
		// the recycler view looked up below; a missing id would give null and fail on first use.
		mViewGroup = (ViewGroup)inflater.inflate(R.layout.layout_tidal_normal_norecyclerview_drawer, container, false);
		mBtnNaviLeft1 = (Button) mViewGroup.findViewById(R.id.btn_left1_navibar);
		mBtnNaviLeft2 = (Button) mViewGroup.findViewById(R.id.btn_left2_navibar);
		mBtnNaviRight1 = (Button) mViewGroup.findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 = (Button) mViewGroup.findViewById(R.id.btn_right2_navibar);
		mTxtNaviTitle = (TextView) mViewGroup.findViewById(R.id.txt_center_navibar);


		mProgressLoading = (FrameLayout)mViewGroup.findViewById(R.id.progress_loading);
		recyclerview = (RecyclerView)mViewGroup.findViewById(R.id.recycler_view);
		recyclerview.setHasFixedSize(true);									// improve Recycler View performance(add, delete)
		recyclerview.setFocusable(false);

		// For example, a 1080-pixel-wide screen gives colWidth 540, and artist cells then become
		// 540 by 460.
		colWidth = MainActivity.screenWidth / 2;

		// Two columns per row; the span lookup below decides which rows fill both.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
		gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
		gridLayoutManager.setAutoMeasureEnabled(true);
		// Headers (section -1) and tracks (section 2) take both columns, while artists, albums and
		// playlists take one; so a header followed by four artists gives one full-width row and
		// then two rows of two.
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				TIDALItem item = arrSearch.get(position);
				return (item.getSection() == -1 || item.getSection() == 2)? 2 : 1;
			}
		});

		recyclerview.setLayoutManager(gridLayoutManager);


		// Requires the buttons and title found above, and uses strNaviTitle from onCreate as the
		// title text.
		initSkinNavibar();

		// First display: bViewShow and bProgressDisable are both false, so the overlay is shown,
		// then hidden again at once if the browser flag says so. On return from another screen, or
		// once the chain has finished, the else branch hides it.
		if (! bViewShow && ! bProgressDisable) {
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


		// Replaces the adapter from onCreate; because the adapter reads arrSearch directly, rows
		// fetched before this view existed appear as soon as it is attached.
		adapter = new TIDAL_SearchAdapter();
		recyclerview.setAdapter(adapter);


		// Created on the main thread with the default constructor, so every case below runs on the
		// UI thread and may touch views; a new handler replaces the old one each time the view is
		// rebuilt.
		mMainHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch(msg.what) {

					// Posted by a playlist cell click. It opens the detail screen with the
					// playlist's uuid, and the image value has its dashes turned into slashes to
					// form a path under the image host with the 480x320 size; for example "ab-cd"
					// becomes "ab/cd/480x320.jpg".
					case 0:					// Playlist
					{
						// Skipped if the fragment is no longer attached, since getParentFragment
						// and the navigation need a live fragment.
						if(getActivity() != null) {

							TIDALItem cellItem = (TIDALItem)msg.obj;
							if (cellItem != null) {
								bViewShow = true;

								TIDAL_FinalView newFinal = new TIDAL_FinalView();
								Bundle args = new Bundle();
								args.putString("strNaviTitle", cellItem.getTitle());
								args.putString("strUUID", cellItem.getUuid());
								args.putInt("nTidalType", 0);
								String _imageUrl = cellItem.getImage();
								if (_imageUrl != null && _imageUrl.length() != 0) {
									_imageUrl = _imageUrl.replace("-", "/");
									String imageUrl = "http://resources.wimpmusic.com/images/" +
													_imageUrl + "/480x320.jpg";
									args.putString("strAlbumArt", imageUrl);
								}
								newFinal.setArguments(args);

								((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);
							}
						}

						break;
					}

					// Posted by the "Add to Playlist" menu after the user's playlists load; obj is
					// the row list for the dialog, and arg1 is the track id as an int.
					case TIDALSession.TIDAL_PLAYLISTS_LIST_ADD:				// Add Playlist
					{

						ArrayList<TIDALItem> arrPlaylist = (ArrayList<TIDALItem>)msg.obj;
						getPlaylistAdd(arrPlaylist, msg.arg1);

						break;
					}

					// Posted by an album cell click. Unlike playlists, the album is identified by
					// getId and its cover uses the 640x640 size.
					case 1:					// Album
					{
						if(getActivity() != null) {

							TIDALItem cellItem = (TIDALItem)msg.obj;
							if (cellItem != null) {
								bViewShow = true;

								TIDAL_FinalView newFinal = new TIDAL_FinalView();
								Bundle args = new Bundle();
								args.putString("strNaviTitle", cellItem.getTitle());
								args.putString("strUUID", cellItem.getId());
								args.putInt("nTidalType", 1);
								String _imageUrl = cellItem.getCover();
								if (_imageUrl != null && _imageUrl.length() != 0) {
									_imageUrl = _imageUrl.replace("-", "/");
									String imageUrl = "http://resources.wimpmusic.com/images/" +
											_imageUrl + "/640x640.jpg";
									args.putString("strAlbumArt", imageUrl);
								}
								newFinal.setArguments(args);

								((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);
							}
						}
						break;
					}

					// Posted by a track row click. It queues every stream-ready track row of
					// arrSearch (section 2) in display order, then starts the clicked one.
					case 2:					// Track
					{
						if(getActivity() != null) {

							TIDALItem cellItem = (TIDALItem)msg.obj;
							int playIndex = 0;

// Stream-ready tracks of the search result
							ArrayList<ContentItem> arrContents = new ArrayList<ContentItem>();

							if (cellItem != null) {

								// Tracks that are not stream-ready are left out, so queue
								// positions can differ from list positions.
								for (int i=0; i<arrSearch.size(); i++) {
									TIDALItem cell = arrSearch.get(i);

									if (cell.getSection() == 2) {

// StreamReady Status
										if (cell.getStreamReady()) {
											ContentItem itemTrack = new ContentItem();
											itemTrack.setLocalMode(6);
											itemTrack.setItemClass(8);

											itemTrack.setAlbum(cell.getAlbum_title());
											itemTrack.setArtist(cell.getArtist_name());
											itemTrack.setTitle(cell.getTitle());
											String _imageUrl = cell.getAlbum_cover();
											if (_imageUrl != null && _imageUrl.length() != 0) {
												_imageUrl = _imageUrl.replace("-", "/");
												String imageUrl = "http://resources.wimpmusic.com/images/" +
														_imageUrl + "/320x320.jpg";

												itemTrack.setAlbumArt(imageUrl);
												itemTrack.setAlbumArtUri(imageUrl);
											}
											if (cell.getDuration() != null) {
												itemTrack.setDuration(TIDALSession.getDuration(cell.getDuration()));
											}
											itemTrack.setId(cell.getId());

											arrContents.add(itemTrack);
										}
									}
								}

								// Finds the clicked track in the queue by id. For example, with
								// tracks A (ready), B (not ready) and C (ready), clicking C gives
								// the queue [A, C] and playIndex 1. If the clicked track was left
								// out, playIndex stays 0 and the first ready track plays.
								for (int j=0; j<arrContents.size(); j++) {
									if (cellItem.getId().equals(arrContents.get(j).getId())) {
										playIndex = j;
										break;
									}
								}

// Add Queue
								if (arrContents.isEmpty()) break;
								// When no track is stream-ready, the break just above leaves the
								// case before this point. playIndex must be set before
								// setQueueDataAdd, and QUEUE_SETTING is posted before STARTPLAY,
								// which carries the same item as that index.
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
					}

					// Posted by a header's MORE label. It opens the full list for that category,
					// passing the original title and search path, a browsingItem keyword and an
					// nTidalType; any header that is not playlists, albums or artists falls into
					// the tracks branch.
					case -2:						// All View
					{
						TIDALItem objMore = (TIDALItem)msg.obj;
						if (objMore != null) {
							bViewShow = true;

							if (objMore.getSectionHeader() == TIDALItem.SECTIONHEADER_PLAYLISTS) {				// Playlists

								TIDAL_Search_More newFinal = new TIDAL_Search_More();

								Bundle args = new Bundle();
								args.putString("strNaviTitle", strNaviTitle);
								args.putString("path", strPath);
								args.putString("browsingItem", "PLAYLISTS");
								args.putInt("nTidalType", 0);
								newFinal.setArguments(args);

								((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);
							}
							else if (objMore.getSectionHeader() == TIDALItem.SECTIONHEADER_ALBUMS) {		// Albums

								TIDAL_Search_More newFinal = new TIDAL_Search_More();

								Bundle args = new Bundle();
								args.putString("strNaviTitle", strNaviTitle);
								args.putString("path", strPath);
								args.putString("browsingItem", "ALBUMS");
								args.putInt("nTidalType", 1);
								newFinal.setArguments(args);

								((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);
							}
							else if (objMore.getSectionHeader() == TIDALItem.SECTIONHEADER_ARTISTS) {		// Artists

								TIDAL_Search_More newFinal = new TIDAL_Search_More();

								Bundle args = new Bundle();
								args.putString("strNaviTitle", strNaviTitle);
								args.putString("path", strPath);
								args.putString("browsingItem", "ARTISTS");
								args.putInt("nTidalType", 3);
								newFinal.setArguments(args);

								((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);
							}
							else {									// Tracks

								TIDAL_Search_More newFinal = new TIDAL_Search_More();

								Bundle args = new Bundle();
								args.putString("strNaviTitle", strNaviTitle);
								args.putString("path", strPath);
								args.putString("browsingItem", "TRACKS");
								args.putInt("nTidalType", 2);
								newFinal.setArguments(args);

								((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);
							}
						}

						break;
					}

					// Sent after each stage appends its rows; a full refresh is used because a
					// stage can add any number of rows anywhere after the existing ones.
					case NOTIFYDATASETCHANGED:					// Notify Refresh
							if(getActivity() != null) {
								adapter.notifyDataSetChanged();
							}

						break;

					case NOTICE:
						if (getActivity() == null) break;
						switch (msg.arg1) {

							case 0:				// Favorite Remove
								Toast.makeText(getActivity(), getString(R.string.vtuner_remove), Toast.LENGTH_SHORT).show();
								break;
							case 1:				// Favorite Added
								Toast.makeText(getActivity(), getString(R.string.vtuner_added), Toast.LENGTH_SHORT).show();
								break;
						};
						break;

					// Step one of the track menu, posted by a track's info button: it checks
					// whether the track is a favorite, and the result comes back as code 47873.
					case 47872:				// Favorite Check
					{
						TIDALItem obj = (TIDALItem)msg.obj;
						getPostFavoriteCheck(obj, 2, MainActivity.tidal_userId, "tracks", MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);

						break;
					}

					// Step two: arg1 1 means the track is already a favorite, which sets the
					// menu's favorite icon and decides whether that entry removes or adds.
					case 47873:				// Track Info Menu
					{
						TIDALItem obj2 = (TIDALItem)msg.obj;
						if (msg.arg1 == 0) {
							getTrackInfo(obj2, false);
						} else {
							getTrackInfo(obj2, true);
						}

						break;
					}

					// Shared by artist cell clicks and the "Go to Artist" menu entry; both build
					// an item whose artist name and id are set, and whose cover is already a full
					// image address or null.
					case 45059:				// Artist View
					{
						TIDALItem item = (TIDALItem)msg.obj;

						bViewShow = true;

						TIDAL_Artists newFinal = new TIDAL_Artists();
						Bundle args = new Bundle();
						args.putString("strNaviTitle", item.getArtist_name());
						args.putString("strUUID", item.getArtist_id());
						args.putInt("nTidalType", 3);
						args.putString("strAlbumArt", item.getCover());
						newFinal.setArguments(args);

						((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);

						break;
					}
				}
			}
		};

		return mViewGroup;
	}

	/**
	 * Shows the playlist picker built by getTrackInfo: a "new playlist" row first, then the user's
	 * playlists, then a cancel row. Choosing a real playlist first fetches its ETag and item
	 * count, then adds trackId using them. Only a successful add posts the "added" toast.
	 */
	private void getPlaylistAdd(final ArrayList<TIDALItem> _arr, final int trackId) {

		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView =  inflater.inflate(R.layout.layout_dialog_tidal_addtoplaylist, null);
		TextView dialog_title =(TextView) customView.findViewById(R.id.dialog_list_title);
		dialog_title.setText(R.string.deezer_add_track_to_my_playlist);
		ListView listView=(ListView)customView.findViewById(R.id.dialog_list_listview);
		listView.setVisibility(View.VISIBLE);

		listView.setAdapter(new TIDALPlaylistAdapter(getActivity(), _arr));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View currentView, int position, final long lposition) {

				// Rows are told apart by section: the two special rows carry session constants,
				// and user playlists were given section 1 when the list was built.
				final TIDALItem itemCell = _arr.get(position);

				switch (itemCell.getSection()) {

					case TIDALSession.TIDAL_PLAYLISTS_LIST_NEW:									// New Playlist
						break;

					case TIDALSession.TIDAL_PLAYLISTS_LIST_CANCEL:									// Cancel
						AD.dismiss();
						break;

					default: {
						// The add request needs the playlist's current ETag and item count, so it
						// is sent only from inside the ETag callback. The playlist uuid is passed
						// in both id positions.
						TIDALSession.getPostPlaylistEtag(new TIDALCallBack.TIDALResponseEtagCallback() {
							@Override
							public void onResponse(final String eTag, final int totalNumberOfItems) {

// Add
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
								}, false, itemCell.getUuid(), itemCell.getUuid(),
										eTag, String.valueOf(trackId), totalNumberOfItems,
										MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
							}
						}, itemCell.getUuid(), MainActivity.tidal_countryCode);
					}

					break;
				}

				// Runs after every choice, including the "new playlist" row, which does nothing
				// else; the dialog closes at once while the network calls go on in the background.
				AD.dismiss();

			}});

		// The custom view is set after show() because an AlertDialog installs its own layout when
		// it is first shown, which would otherwise replace this view.
		AD.show();
		AD.setContentView(customView);
		// Touches outside the dialog are ignored, so a list choice (or the back key) is the way to
		// close it.
		AD.setCanceledOnTouchOutside(false);
	}

	/**
	 * Builds and shows the six-entry track menu for item; bFavorite decides the favorite icon, and
	 * whether choosing that entry deletes or adds. Each entry's menu id selects its case in the
	 * click switch below.
	 */
	public void getTrackInfo(final TIDALItem item, final boolean bFavorite) {

		if(getActivity() != null) {

			final ArrayList<RightSideViewController> arrItem;

			AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
			final AlertDialog AD = ADB.create();

			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customView = inflater.inflate(R.layout.alert_tidal_right_list, null);

			ListView lvRight = (ListView) customView.findViewById(R.id.lv_tidal_right);

			arrItem = new ArrayList<RightSideViewController>();
			RightSideViewController menu = new RightSideViewController();
			if (bFavorite) {
				// The first object created above is replaced here in both branches; the favorite
				// entry always comes first in the list.
				menu = new RightSideViewController(720905, R.drawable.list_ic_tidal_favorite_on, "Favorite");
			} else {
				menu = new RightSideViewController(720905, R.drawable.list_ic_tidal_favorite_off, "Favorite");
			}
			arrItem.add(menu);

			menu = new RightSideViewController(45056, R.drawable.selected_tidal_list_add_to_playlist, "Add to Playlist");
			arrItem.add(menu);
			menu = new RightSideViewController(45057, R.drawable.selected_tidal_list_radio, "Track Radio");
			arrItem.add(menu);
			menu = new RightSideViewController(45058, R.drawable.selected_tidal_list_trackinfo, "Track Info");
			arrItem.add(menu);
			menu = new RightSideViewController(45059, R.drawable.selected_tidal_list_go_to_artist, "Go to Artist");
			arrItem.add(menu);
			menu = new RightSideViewController(45060, R.drawable.selected_tidal_list_go_to_album, "Go to Album");
			arrItem.add(menu);


			RightSideViewControllerAdatper trackAdapter = new RightSideViewControllerAdatper(getActivity(), arrItem);
			lvRight.setAdapter(trackAdapter);

			lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// Items are looked up by list position in arrItem, so the order of the adds
					// above is the order on screen.
					RightSideViewController cell = arrItem.get(position);

					switch (cell.getMenuID()) {
						case 45056:						// Add to Playlist
							// Loads up to 999 of the user's playlists and wraps them between a
							// "new playlist" row and a cancel row. The result goes back to the
							// handler, which shows the picker. A JSON error is only logged and no
							// picker appears.
							TIDALSession.getPostMenuMyPlaylists(new TIDALCallBack.TIDALResponseCallback() {

								@Override
								public void onResponse(String res) {

									if(getActivity() != null) {
										if (res != null) {

											ArrayList<TIDALItem> arrPlaylistAdd = new ArrayList<TIDALItem>();

											TIDALItem item0 = new TIDALItem();
											item0.setSection(TIDALSession.TIDAL_PLAYLISTS_LIST_NEW);                                    // New Playlist
											item0.setTitle(getString(R.string.queue_new_playlist));
											arrPlaylistAdd.add(item0);

											try {

												// Each playlist needs uuid, title and image keys;
												// getString throws for a missing key, and then the
												// whole list is dropped.
												JSONObject jsonObject = new JSONObject(res);
												JSONArray jsonArray = jsonObject.getJSONArray("items");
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
												// The track id travels as an int in arg1 and is
												// turned back into a string when the add request is
												// sent.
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
						case 45057:						// Track Radio

							// Asks for up to 100 radio tracks seeded by this track, replaces the
							// queue with them and starts the first one.
							TIDALSession.getPostTracksRadio(new TIDALCallBack.TIDALResponseCallback() {

								@Override
								public void onResponse(String res) {

									if(getActivity() != null) {
										if (res != null) {

											try {

												JSONObject jsonObject = new JSONObject(res);
												JSONArray jsonArray = jsonObject.getJSONArray("items");

												ArrayList<ContentItem> arrContents = new ArrayList<ContentItem>();

												for (int i = 0; i < jsonArray.length(); i++) {

													JSONObject jsonChiled = jsonArray.getJSONObject(i);
													ContentItem itemTrack = new ContentItem();

													itemTrack.setLocalMode(6);
													itemTrack.setItemClass(8);

													// Every entry must have album and artist objects,
													// since getJSONObject throws when either is missing;
													// only the fields inside them are null-checked.
													if ( ! jsonChiled.getJSONObject("album").isNull("title") ) {
														itemTrack.setAlbum(jsonChiled.getJSONObject("album").getString("title"));
													}
													if ( ! jsonChiled.getJSONObject("artist").isNull("name") ) {
														itemTrack.setArtist(jsonChiled.getJSONObject("artist").getString("name"));
													}
													itemTrack.setTitle(jsonChiled.getString("title"));
													if ( ! jsonChiled.getJSONObject("album").isNull("cover") ) {
														String _imageUrl = jsonChiled.getJSONObject("album").getString("cover");
														if (_imageUrl != null && _imageUrl.length() != 0) {
															_imageUrl = _imageUrl.replace("-", "/");
															String imageUrl = "http://resources.wimpmusic.com/images/" +
																	_imageUrl + "/320x320.jpg";

															itemTrack.setAlbumArt(imageUrl);
															itemTrack.setAlbumArtUri(imageUrl);
														}
													}
													if ( ! jsonChiled.isNull("duration") ) {
														itemTrack.setDuration(TIDALSession.getDuration(jsonChiled.getString("duration")));
													}
													// An empty result leaves through the return that
													// follows this loop, so nothing is queued or played.
													itemTrack.setId(jsonChiled.getString("id"));

													arrContents.add(itemTrack);
												}

// Add Queue
												if (arrContents.isEmpty()) return;
												// Same order as for a track click: index, then queue
												// data, then QUEUE_SETTING, then STARTPLAY, here
												// always at index 0.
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
								}
							}, item.getId(), 100, MainActivity.tidal_countryCode);

							break;

						case 45058:							// Track Info

							// Opens the description screen for the track right away; no request is
							// made here.
							bViewShow = true;

							TIDAL_Description description = new TIDAL_Description();
							Bundle argsinfo = new Bundle();
							argsinfo.putString("strNaviTitle", item.getTitle());
							argsinfo.putString("strUUID", item.getId());
							argsinfo.putInt("nTidalType", 2);
							description.setArguments(argsinfo);
							((BaseContainerFragment)getParentFragment()).replaceFragment(description, true);

							break;
						case 45059:						// Go to Artist

// Description
							TIDALSession.getPostDescription(new TIDALCallBack.TIDALResponseCallback() {

								@Override
								public void onResponse(String res) {

									if(getActivity() != null) {
										if (res != null) {

											try {
												JSONObject jsonTrack = new JSONObject(res);

												TIDALItem cellItem = new TIDALItem();

												// Artist name and id come from the track row filled
												// by the tracks stage, not from this response.
												cellItem.setArtist_name(item.getArtist_name());
												cellItem.setArtist_id(item.getArtist_id());

												if ( ! jsonTrack.isNull("picture") ) {
													String _imageUrl = jsonTrack.getString("picture");
													if (_imageUrl != null && _imageUrl.length() != 0) {

														_imageUrl = _imageUrl.replace("-", "/");
														String imageUrl = "http://resources.wimpmusic.com/images/" +
																_imageUrl + "/640x428.jpg";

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
								}
							}, 3, item.getArtist_id(), MainActivity.tidal_countryCode);

							break;
						case 45060: {						// Go to Album

							// Album id, title and cover come from the album object of the track
							// row; without a cover the album screen gets no art argument.
							bViewShow = true;

							TIDAL_FinalView newFinal = new TIDAL_FinalView();
							Bundle args = new Bundle();
							args.putString("strNaviTitle", item.getAlbum_title());
							args.putString("strUUID", item.getAlbum_id());
							args.putInt("nTidalType", 1);
							String _imageUrl = item.getAlbum_cover();
							if (_imageUrl != null && _imageUrl.length() != 0) {
								_imageUrl = _imageUrl.replace("-", "/");
								String imageUrl = "http://resources.wimpmusic.com/images/" +
										_imageUrl + "/640x640.jpg";
								args.putString("strAlbumArt", imageUrl);
							}
							newFinal.setArguments(args);

							((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);
							break;
						}
						// Favorite
						case 720905:

							// Toggles the track's favorite state, with type 2 used for both calls;
							// only a successful response posts a toast, arg1 0 after a removal and
							// 1 after an add.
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
								}, 2, MainActivity.tidal_userId,
										item.getId(), MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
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
								}, 2, MainActivity.tidal_userId, item.getId(),
										MainActivity.tidal_sessionId,
										MainActivity.tidal_countryCode);
							}

							break;
					}

					// Closes the menu as soon as an entry is chosen, before any of the
					// asynchronous requests above answer.
					AD.dismiss();

				}
			});


			AD.show();
			AD.setContentView(customView);
		}

	}

	/**
	 * Loads the user's favorites of the given type and path, checks whether item's id is among
	 * them, and posts code 47873 with arg1 1 or 0 so the handler opens the menu. Nothing is posted
	 * if the fragment has been detached by the time the answer arrives.
	 */
	public void getPostFavoriteCheck(final TIDALItem item, int type, String usersid,
										String path, String seesionId, String country) {

		TIDALSession.getPostTidalFavoriteCheck(new TIDALCallBack.TIDALResponseFavoriteCallback() {

			@Override
			public void onResponse(ArrayList<TIDALItem> res) {

				if(getActivity() != null) {

					boolean bFavorite = false;

					if (res != null) {

						for (int i=0; i<res.size(); i++) {          // Favorite Check

							// Linear scan by id that stops at the first match; a null list counts
							// as not a favorite.
							if (item.getId().equals(res.get(i).getId())) {
								bFavorite = true;
								break;
							}
						}

					} else {                            // Null Favorite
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

// Artists
	public void getSearchArtists(final String search, String type, int limit, int offset,
														String country) {

		// First stage of the chain. On a parsed response, and also on a JSON error, it moves on to
		// albums, so one bad stage does not stop the rest. A null response or a detached fragment
		// ends the chain here, and the later stages and the overlay hiding in getSearchPlaylists
		// then do not run.
		TIDALSession.getPostSearch(new TIDALCallBack.TIDALResponseCallback() {

			@Override
			public void onResponse(String res) {

				if(getActivity() != null) {
					if (res != null) {

						try {

							JSONObject jsonTrack = new JSONObject(res);

							// The total arrives as a string and is kept on the header; the header
							// shows MORE only when it is above 4.
							int totalNumberOfItems = 0;
							if (! jsonTrack.getJSONObject("artists").isNull("totalNumberOfItems") ) {
								totalNumberOfItems = Integer.parseInt(jsonTrack.getJSONObject("artists").getString("totalNumberOfItems"));
							}

							JSONArray jsonDetail = jsonTrack.getJSONObject("artists").getJSONArray("items");

							// The header is added when the artists object has any keys at all,
							// even if its items array is empty.
							if (jsonTrack.getJSONObject("artists").length() > 0) {
// Artists Section Header
								TIDALItem selection = new TIDALItem();
								selection.setSection(-1);
								selection.setSectionHeader(TIDALItem.SECTIONHEADER_ARTISTS);
								selection.setTotalNumberOfItems(totalNumberOfItems);
								selection.setTitle("ARTISTS");
								arrSearch.add(selection);
							}

// Artists Section
							for (int i=0; i<jsonDetail.length(); i++) {

								JSONObject jsonChiled = jsonDetail.getJSONObject(i);

								TIDALItem itemArtist = new TIDALItem();
								itemArtist.setSection(0);                // Artists
								if (! jsonChiled.isNull("id")) {
									itemArtist.setId(jsonChiled.getString("id"));
								}
								if (! jsonChiled.isNull("name")) {
									itemArtist.setName(jsonChiled.getString("name"));
								}
								if (! jsonChiled.isNull("url")) {
									itemArtist.setUrl(jsonChiled.getString("url"));
								}
								if (! jsonChiled.isNull("picture")) {
									itemArtist.setPicture(jsonChiled.getString("picture"));
								}
								if (! jsonChiled.isNull("popularity")) {
									itemArtist.setPopularity(jsonChiled.getString("popularity"));
								}
								arrSearch.add(itemArtist);
							}

							// If this arrives before onCreateView, no refresh is sent, and the
							// rows show up when the new adapter is attached.
							if (mMainHandler != null) {
								mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
							}

// Album
							getSearchAlbums(search, "ALBUMS", 4, 0, MainActivity.tidal_countryCode);

						} catch (JSONException e) {
							// Rows appended before the error stay in the list; the chain goes on
							// regardless.
							e.printStackTrace();

// Album
							getSearchAlbums(search, "ALBUMS", 4, 0, MainActivity.tidal_countryCode);
						}
					}
				}
			}
		}, search, type, limit, offset, country);
	}

// Album
	public void getSearchAlbums(final String search, String type, int limit, int offset,
														String country) {

		// Second stage: same pattern as artists, for albums, with section 1 and then the tracks
		// stage.
		TIDALSession.getPostSearch(new TIDALCallBack.TIDALResponseCallback() {

			@Override
			public void onResponse(String res) {

				if(getActivity() != null) {
					if (res != null) {

						try {

							JSONObject jsonTrack = new JSONObject(res);

							int totalNumberOfItems = 0;
							if (! jsonTrack.getJSONObject("albums").isNull("totalNumberOfItems") ) {
								totalNumberOfItems = Integer.parseInt(jsonTrack.getJSONObject("albums").getString("totalNumberOfItems"));
							}

							JSONArray jsonDetail = jsonTrack.getJSONObject("albums").getJSONArray("items");

							// As with artists, the header depends on the albums object having
							// keys, not on there being items.
							if (jsonTrack.getJSONObject("albums").length() > 0) {
// Album Section Header
								TIDALItem selection = new TIDALItem();
								selection.setSection(-1);
								selection.setTotalNumberOfItems(totalNumberOfItems);
								selection.setSectionHeader(TIDALItem.SECTIONHEADER_ALBUMS);
								selection.setTitle("ALBUMS");
								arrSearch.add(selection);
							}

// Section
							for (int i=0; i<jsonDetail.length(); i++) {

								JSONObject jsonChiled = jsonDetail.getJSONObject(i);

								TIDALItem itemAlbums = new TIDALItem();
								itemAlbums.setSection(1);      // Albums
								if (! jsonChiled.isNull("id")) {
									itemAlbums.setId(jsonChiled.getString("id"));
								}
								if (! jsonChiled.isNull("title")) {
									itemAlbums.setTitle(jsonChiled.getString("title"));
								}
								if (! jsonChiled.isNull("duration")) {
									itemAlbums.setDuration(jsonChiled.getString("duration"));
								}
								if (! jsonChiled.isNull("streamReady")) {
									itemAlbums.setStreamReady(jsonChiled.getString("streamReady"));
								}
								if (! jsonChiled.isNull("streamStartDate")) {
									itemAlbums.setStreamStartDate(jsonChiled.getString("streamStartDate"));
								}
								if (! jsonChiled.isNull("allowStreaming")) {
									itemAlbums.setAllowStreaming(jsonChiled.getString("allowStreaming"));
								}
								if (! jsonChiled.isNull("premiumStreamingOnly")) {
									itemAlbums.setPremiumStreamingOnly(jsonChiled.getString("premiumStreamingOnly"));
								}
								if (! jsonChiled.isNull("numberOfTracks")) {
									itemAlbums.setNumberOfTracks(jsonChiled.getString("numberOfTracks"));
								}
								if (! jsonChiled.isNull("releaseDate")) {
									itemAlbums.setReleaseDate(jsonChiled.getString("releaseDate"));
								}
								if (! jsonChiled.isNull("copyright")) {
									itemAlbums.setCopyright(jsonChiled.getString("copyright"));
								}
								if (! jsonChiled.isNull("type")) {
									itemAlbums.setType(jsonChiled.getString("type"));
								}
								if (! jsonChiled.isNull("version")) {
									itemAlbums.setVersion(jsonChiled.getString("version"));
								}
								if (! jsonChiled.isNull("url")) {
									itemAlbums.setUrl(jsonChiled.getString("url"));
								}
								if (! jsonChiled.isNull("cover")) {
									itemAlbums.setCover(jsonChiled.getString("cover"));
								}
								if (! jsonChiled.isNull("explicit")) {
									itemAlbums.setExplicit(jsonChiled.getString("explicit"));
								}
								if (! jsonChiled.isNull("upc")) {
									itemAlbums.setUpc(jsonChiled.getString("upc"));
								}
								if (! jsonChiled.isNull("popularity")) {
									itemAlbums.setPopularity(jsonChiled.getString("popularity"));
								}
								// Only the first artist is used; an empty artists array throws
								// from get(0), which ends this stage's loop in the catch below
								// with the earlier albums kept.
								if (! jsonChiled.isNull("artists")) {
									JSONObject json2 = (JSONObject)(jsonDetail.getJSONObject(i).getJSONArray("artists").get(0));

									if (! json2.isNull("id")) {
										itemAlbums.setArtist_id(json2.getString("id"));
									}
									if (! json2.isNull("name")) {
										itemAlbums.setArtist_name(json2.getString("name"));
									}
									if (! json2.isNull("type")) {
										itemAlbums.setArtist_type(json2.getString("type"));
									}
								}
								if (! jsonChiled.isNull("audioQuality")) {
									itemAlbums.setAudioQuality(jsonChiled.getString("audioQuality"));
								}
								if (! jsonChiled.isNull("explicit")) {
									itemAlbums.setExplicit(jsonChiled.getString("explicit"));
								}

								arrSearch.add(itemAlbums);
							}

							// The next stage is started with the fixed type, a limit of 4, offset
							// 0 and the app's country code, not the arguments of this call.
							if(mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);

// Track
							getSearchTracks(search, "TRACKS", 4, 0, MainActivity.tidal_countryCode);

						} catch (JSONException e) {
							e.printStackTrace();

// Track
							getSearchTracks(search, "TRACKS", 4, 0, MainActivity.tidal_countryCode);
						}
					}
				}
			}
		}, search, type, limit, offset, country);
	}

// Track
	public void getSearchTracks(final String search, String type, int limit, int offset,
														String country) {

		// Third stage: tracks, with section 2 and then the playlists stage; these rows feed the
		// play queue and the track menu.
		TIDALSession.getPostSearch(new TIDALCallBack.TIDALResponseCallback() {

			@Override
			public void onResponse(String res) {

				if(getActivity() != null) {
					if (res != null) {

						try {

							JSONObject jsonTrack = new JSONObject(res);

							int totalNumberOfItems = 0;
							if (! jsonTrack.getJSONObject("tracks").isNull("totalNumberOfItems") ) {
								totalNumberOfItems = Integer.parseInt(jsonTrack.getJSONObject("tracks").getString("totalNumberOfItems"));
							}

							JSONArray jsonDetail = jsonTrack.getJSONObject("tracks").getJSONArray("items");

							if (jsonTrack.getJSONObject("tracks").length() > 0) {
// Tracks Section Header
								TIDALItem selection = new TIDALItem();
								selection.setSection(-1);
								selection.setTotalNumberOfItems(totalNumberOfItems);
								selection.setSectionHeader(TIDALItem.SECTIONHEADER_TRACKS);
								selection.setTitle("TRACKS");
								arrSearch.add(selection);
							}

// Section
							for (int i=0; i<jsonDetail.length(); i++) {

								JSONObject jsonChiled = jsonDetail.getJSONObject(i);

								TIDALItem itemTracks = new TIDALItem();
								itemTracks.setSection(2);      // Track
								if (! jsonChiled.isNull("id")) {
									itemTracks.setId(jsonChiled.getString("id"));
								}
								if (! jsonChiled.isNull("title")) {
									itemTracks.setTitle(jsonChiled.getString("title"));
								}
								if (! jsonChiled.isNull("duration")) {
									itemTracks.setDuration(jsonChiled.getString("duration"));
								}
								if (! jsonChiled.isNull("streamReady")) {
									itemTracks.setStreamReady(jsonChiled.getString("streamReady"));
								}
								if (! jsonChiled.isNull("streamStartDate")) {
									itemTracks.setStreamStartDate(jsonChiled.getString("streamStartDate"));
								}
								if (! jsonChiled.isNull("allowStreaming")) {
									itemTracks.setAllowStreaming(jsonChiled.getString("allowStreaming"));
								}
								if (! jsonChiled.isNull("premiumStreamingOnly")) {
									itemTracks.setPremiumStreamingOnly(jsonChiled.getString("premiumStreamingOnly"));
								}
								if (! jsonChiled.isNull("version")) {
									itemTracks.setVersion(jsonChiled.getString("version"));
								}
								if (! jsonChiled.isNull("url")) {
									itemTracks.setUrl(jsonChiled.getString("url"));
								}
								if (! jsonChiled.isNull("explicit")) {
									itemTracks.setExplicit(jsonChiled.getString("explicit"));
								}
								if (! jsonChiled.isNull("popularity")) {
									itemTracks.setPopularity(jsonChiled.getString("popularity"));
								}
								if (! jsonChiled.isNull("artists")) {
									JSONObject json2 = (JSONObject)(jsonDetail.getJSONObject(i).getJSONArray("artists").get(0));

									if (! json2.isNull("id")) {
										itemTracks.setArtist_id(json2.getString("id"));
									}
									if (! json2.isNull("name")) {
										itemTracks.setArtist_name(json2.getString("name"));
									}
									if (! json2.isNull("type")) {
										itemTracks.setArtist_type(json2.getString("type"));
									}
								}
								// Album id, title and cover are kept on the track row for the
								// queue artwork and the "Go to Album" entry.
								if (! jsonChiled.isNull("album")) {
									if (! jsonChiled.getJSONObject("album").isNull("id")) {
										itemTracks.setAlbum_id(jsonChiled.getJSONObject("album").getString("id"));
									}
									if (! jsonChiled.getJSONObject("album").isNull("title")) {
										itemTracks.setAlbum_title(jsonChiled.getJSONObject("album").getString("title"));
									}
									if (! jsonChiled.getJSONObject("album").isNull("cover")) {
										itemTracks.setAlbum_cover(jsonChiled.getJSONObject("album").getString("cover"));
									}
								}
								if (! jsonChiled.isNull("audioQuality")) {
									itemTracks.setAudioQuality(jsonChiled.getString("audioQuality"));
								}
								if (! jsonChiled.isNull("explicit")) {
									itemTracks.setExplicit(jsonChiled.getString("explicit"));
								}

								arrSearch.add(itemTracks);
							}

							if(mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);

// Playlists
							getSearchPlaylists(search, "PLAYLISTS", 4, 0, MainActivity.tidal_countryCode);

						} catch (JSONException e) {
							e.printStackTrace();

// Playlists
							getSearchPlaylists(search, "PLAYLISTS", 4, 0, MainActivity.tidal_countryCode);
						}
					}
				}
			}
		}, search, type, limit, offset, country);
	}

// Playlists
	public void getSearchPlaylists(final String search, String type, int limit, int offset,
														String country) {

		// Last stage: playlists with section 3. Whether it parses or fails, it ends by hiding the
		// progress overlay.
		TIDALSession.getPostSearch(new TIDALCallBack.TIDALResponseCallback() {

			@Override
			public void onResponse(String res) {

				if(getActivity() != null) {
					if (res != null) {

						try {

							JSONObject jsonTrack = new JSONObject(res);

							int totalNumberOfItems = 0;
							if (! jsonTrack.getJSONObject("playlists").isNull("totalNumberOfItems") ) {
								totalNumberOfItems = Integer.parseInt(jsonTrack.getJSONObject("playlists").getString("totalNumberOfItems"));
							}

							JSONArray jsonDetail = jsonTrack.getJSONObject("playlists").getJSONArray("items");

							if (jsonTrack.getJSONObject("playlists").length() > 0) {
// Playlists Section Header
								TIDALItem selection = new TIDALItem();
								selection.setSection(-1);
								selection.setTotalNumberOfItems(totalNumberOfItems);
								selection.setSectionHeader(TIDALItem.SECTIONHEADER_PLAYLISTS);
								selection.setTitle("PLAYLISTS");
								arrSearch.add(selection);
							}

// Playlists Section
							for (int i=0; i<jsonDetail.length(); i++) {

								JSONObject jsonChiled = jsonDetail.getJSONObject(i);

								TIDALItem itemPlayist = new TIDALItem();
								itemPlayist.setSection(3);              // Playlist
								if (! jsonChiled.isNull("uuid")) {
									itemPlayist.setUuid(jsonChiled.getString("uuid"));
								}
								if (! jsonChiled.isNull("title")) {
									itemPlayist.setTitle(jsonChiled.getString("title"));
								}
								if (! jsonChiled.isNull("numberOfTracks")) {
									itemPlayist.setNumberOfTracks(jsonChiled.getString("numberOfTracks"));
								}
								if (! jsonChiled.isNull("creator")) {
									if (! jsonChiled.getJSONObject("creator").isNull("id")) {
										itemPlayist.setCreator_id(jsonChiled.getJSONObject("creator").getString("id"));
									}
									if (! jsonChiled.getJSONObject("creator").isNull("name")) {
										itemPlayist.setCreator_name(jsonChiled.getJSONObject("creator").getString("name"));
									}
									if (! jsonChiled.getJSONObject("creator").isNull("type")) {
										itemPlayist.setCreator_type(jsonChiled.getJSONObject("creator").getString("type"));
									}
								}
								if (! jsonChiled.isNull("description")) {
									itemPlayist.setDescription(jsonChiled.getString("description"));
								}
								if (! jsonChiled.isNull("duration")) {
									itemPlayist.setDuration(jsonChiled.getString("duration"));
								}
								if (! jsonChiled.isNull("lastUpdated")) {
									itemPlayist.setLastUpdated(jsonChiled.getString("lastUpdated"));
								}
								if (! jsonChiled.isNull("created")) {
									itemPlayist.setCreated(jsonChiled.getString("created"));
								}
								if (! jsonChiled.isNull("type")) {
									itemPlayist.setType(jsonChiled.getString("type"));
								}
								if (! jsonChiled.isNull("publicPlaylist")) {
									itemPlayist.setPublicPlaylist(jsonChiled.getString("publicPlaylist"));
								}
								if (! jsonChiled.isNull("url")) {
									itemPlayist.setUrl(jsonChiled.getString("url"));
								}
								if (! jsonChiled.isNull("image")) {
									itemPlayist.setImage(jsonChiled.getString("image"));
								}
								if (! jsonChiled.isNull("popularity")) {
									itemPlayist.setPopularity(jsonChiled.getString("popularity"));
								}
								if (! jsonChiled.isNull("audioQuality")) {
									itemPlayist.setAudioQuality(jsonChiled.getString("audioQuality"));
								}
								if (! jsonChiled.isNull("explicit")) {
									itemPlayist.setExplicit(jsonChiled.getString("explicit"));
								}

								arrSearch.add(itemPlayist);
							}

							if (mMainHandler != null) {
								mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
							}

							// The only place the overlay is hidden after a search, so it stays up
							// until all four stages have answered.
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
		}, search, type, limit, offset, country);
	}


	//--------------------Progress--------------------//
	public void getProgress() {

		// May be called from network callbacks, so the visibility change is posted with
		// runOnUiThread. The call does nothing when the fragment is detached or the view has not
		// been built.
		if(getActivity() != null) {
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


/************************************************************
 *  Skin Navi bar
 ************************************************************/

	public void initSkinNavibar() {

		// Left buttons are back and menu, the title shows strNaviTitle, and both right buttons are
		// hidden; the second one is still given a search look and text.
		mBtnNaviLeft1.setVisibility(View.VISIBLE);
		mBtnNaviLeft1.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
		mBtnNaviLeft2.setVisibility(View.VISIBLE);
		mBtnNaviLeft2.setBackgroundResource(R.drawable.selector_topnavi_btn_menu);

		mTxtNaviTitle.setText(strNaviTitle);
		mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);

		mBtnNaviRight1.setVisibility(View.GONE);

		mBtnNaviRight2.setVisibility(View.GONE);
		mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_search);
		mBtnNaviRight2.setText(R.string.search_hint);


		mBtnNaviLeft1.setOnClickListener(onBackClickListener);
		mBtnNaviLeft2.setOnClickListener(onMenuClickListener);
	}

	// Back
	private View.OnClickListener onBackClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Back and menu are handled by the main activity through its handler, not by this
			// fragment.
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
		}
	};

	// Show Menu
	private View.OnClickListener onMenuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.TIDAL_MENU_OFEN);
		}
	};



/************************************************************
 *  Adapter
 ************************************************************/

	private class TIDAL_SearchAdapter extends RecyclerView.Adapter<ViewHodler> {


		// Track info menu (after favorite check)
		private View.OnClickListener onInfoClickListener = new View.OnClickListener() {

			// The tag is the track row set in onBindViewHolder; this click starts the favorite
			// check that leads to the track menu.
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
			// Counts headers and items together, as every entry of arrSearch is one row.
			return arrSearch.size();
		}

		@Override
		public void onBindViewHolder(ViewHodler cell, int position) {

			// Binding follows the view type from getItemViewType, so a row is always bound into a
			// holder of the matching layout.
			TIDALItem cellItem = arrSearch.get(position);

			switch (getItemViewType(position)) {

				case -1:						// Section Header

					switch (cellItem.getSectionHeader()) {

						case TIDALItem.SECTIONHEADER_PLAYLISTS:		// Playlists
						case TIDALItem.SECTIONHEADER_ALBUMS:		// Albums
						case TIDALItem.SECTIONHEADER_ARTISTS:		// Artists
						case TIDALItem.SECTIONHEADER_TRACKS:		// Tracks

							// Each stage fetches 4 items, so MORE appears only when the total is
							// larger; for example, a total of 37 shows it and a total of 3 hides
							// it.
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

							switch (cellItem.getSectionHeader()) {

								case TIDALItem.SECTIONHEADER_PLAYLISTS:
									cell.img_icon.setImageResource(R.drawable.list_ic_tidal_playlists);
									break;
								case TIDALItem.SECTIONHEADER_ALBUMS:
									cell.img_icon.setImageResource(R.drawable.list_ic_tidal_albums);
									break;
								case TIDALItem.SECTIONHEADER_ARTISTS:
									cell.img_icon.setImageResource(R.drawable.list_ic_tidal_artists);
									break;
								case TIDALItem.SECTIONHEADER_TRACKS:
									cell.img_icon.setImageResource(R.drawable.list_ic_tidal_tracks);
									break;
								default:
									cell.img_icon.setImageResource(R.drawable.icons_tran);
									break;
							}
							// The header row itself is the tag that onMoreClickListener forwards
							// to the handler.
							cell.text_more.setTag(cellItem);
							cell.text_more.setOnClickListener(onMoreClickListener);
							break;

						default:
							break;
					}

					break;

				case 0:							// Artists

				{
					// Artist cells are colWidth - 80 tall, albums colWidth + 110, and playlists
					// colWidth - 50; with colWidth 540 that gives 460, 650 and 490.
					cell.itemView.setLayoutParams(new AbsListView.LayoutParams(colWidth, colWidth - 80));
					cell._title.setTypeface(MainActivity.SYSTEM_FONT);

					cell._title.setText(cellItem.getName());
					String _imageUrl = cellItem.getPicture();
					if (_imageUrl != null && _imageUrl.length() != 0) {
						// Same conversion as in the handler: dashes become slashes and a size path
						// is added, here 320x214 for artist pictures.
						_imageUrl = _imageUrl.replace("-", "/");
						String imageUrl = "http://resources.wimpmusic.com/images/" +
								_imageUrl + "/320x214.jpg";

						if (imageUrl.trim().length() == 0) {
							cell._albumart.setImageResource(R.drawable.list_ic_tidal_trans_w);
						} else {
							Picasso.with(getActivity())
									.load(imageUrl)
									.error(R.drawable.list_ic_tidal_trans_w)
									.placeholder(R.drawable.list_ic_tidal_trans_w)
									.into(cell._albumart);
						}
					} else {
						// Cancels any pending load for this recycled view, so an older image
						// cannot arrive later and overwrite the placeholder.
						Picasso.with(getActivity()).cancelRequest(cell._albumart);
						cell._albumart.setImageResource(R.drawable.list_ic_tidal_trans_w);
					}
					break;
				}

				case 1:							// Albums
				{
					cell.itemView.setLayoutParams(new AbsListView.LayoutParams(colWidth, colWidth + 110));
					cell._title.setTypeface(MainActivity.SYSTEM_FONT);
					cell._artist.setTypeface(MainActivity.SYSTEM_FONT);

					cell._title.setText(cellItem.getTitle());
					cell._artist.setText(cellItem.getArtist_name());
					String _imageUrl = cellItem.getCover();
					if (_imageUrl != null && _imageUrl.length() != 0) {
						_imageUrl = _imageUrl.replace("-", "/");
						String imageUrl = "http://resources.wimpmusic.com/images/" +
								_imageUrl + "/320x320.jpg";

						if (imageUrl.trim().length() == 0) {
							cell._albumart.setImageResource(R.drawable.list_ic_tidal_trans_h);
						} else {
							Picasso.with(getActivity())
									.load(imageUrl)
									.error(R.drawable.list_ic_tidal_trans_h)
									.placeholder(R.drawable.list_ic_tidal_trans_h)
									.into(cell._albumart);
						}
					} else {
						Picasso.with(getActivity()).cancelRequest(cell._albumart);
						cell._albumart.setImageResource(R.drawable.list_ic_tidal_trans_h);
					}

					// One badge slot: both flags give the combined icon, otherwise the quality
					// icon or the explicit icon, and neither hides the slot.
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
					break;
				}

				case 2:							// Tracks
				{
					// The duration string stored by the tracks stage is formatted for display by
					// the session helper.
					String duration = TIDALSession.sec2String(cellItem.getDuration());

					cell.text_title.setTypeface(MainActivity.SYSTEM_FONT);
					cell.text_detail.setTypeface(MainActivity.SYSTEM_FONT);
					cell.text_duration.setTypeface(MainActivity.SYSTEM_FONT);

					cell.text_title.setText(cellItem.getTitle());
					cell.text_detail.setText(cellItem.getArtist_name());
					cell.text_duration.setText(duration);

					cell.button_info.setFocusable(false);

					String _imageUrl = cellItem.getAlbum_cover();
					if (_imageUrl != null && _imageUrl.length() != 0) {
						_imageUrl = _imageUrl.replace("-", "/");
						String imageUrl = "http://resources.wimpmusic.com/images/" +
								_imageUrl + "/320x320.jpg";

						if (imageUrl.trim().length() == 0) {
							cell.img_albumart.setImageResource(R.drawable.list_ic_tidal_trans_h);
						} else {
							Picasso.with(getActivity())
									.load(imageUrl)
									.error(R.drawable.list_ic_tidal_trans_h)
									.placeholder(R.drawable.list_ic_tidal_trans_h)
									.into(cell.img_albumart);
						}
					} else {
						Picasso.with(getActivity()).cancelRequest(cell.img_albumart);
						cell.img_albumart.setImageResource(R.drawable.list_ic_tidal_trans_h);
					}

					// The tag lets the shared info listener know which track was tapped.
					cell.button_info.setTag(cellItem);
					cell.button_info.setOnClickListener(onInfoClickListener);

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
					break;
				}

				case 3:				// Playlist
				{
					cell.itemView.setLayoutParams(new AbsListView.LayoutParams(colWidth, colWidth - 50));
					String duration = TIDALSession.sec2String(cellItem.getDuration());

					cell._title.setTypeface(MainActivity.SYSTEM_FONT);
					cell._artist.setTypeface(MainActivity.SYSTEM_FONT);

					cell._title.setText(cellItem.getTitle());
					// The detail line reads like "12 tracks ( ... )", with the formatted total
					// duration inside the brackets.
					cell._artist.setText(cellItem.getNumberOfTracks() +" tracks ( " + duration + " )");

					String _imageUrl = cellItem.getImage();
					if (_imageUrl != null && _imageUrl.length() != 0) {
						_imageUrl = _imageUrl.replace("-", "/");
						String imageUrl = "http://resources.wimpmusic.com/images/" +
								_imageUrl + "/480x320.jpg";

						if (imageUrl.trim().length() == 0) {
							cell._albumart.setImageResource(R.drawable.list_ic_tidal_trans_w);
						} else {
							Picasso.with(getActivity())
									.load(imageUrl)
									.error(R.drawable.list_ic_tidal_trans_w)
									.placeholder(R.drawable.list_ic_tidal_trans_w)
									.into(cell._albumart);
						}
					} else {
						Picasso.with(getActivity()).cancelRequest(cell._albumart);
						cell._albumart.setImageResource(R.drawable.list_ic_tidal_trans_w);
					}
					break;
				}

				default:
					break;
			}
		}

		@Override
		public int getItemViewType(int position) {

			TIDALItem cellItem = arrSearch.get(position);
			// Section -1 maps to view type -1, and 0, 1 and 3 map to themselves; any other section
			// value becomes type 2, so it is drawn with the track layout.
			return (cellItem.getSection() != -1)? (cellItem.getSection() == 0)? 0 : (cellItem.getSection() == 1)? 1 : (cellItem.getSection() == 3)? 3 : 2 : -1;		// -1=Section Header
		}

		@Override
		public ViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {

			LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
			ViewHodler hodler = null;

			// One layout per view type; the final else handles type 2 and any other value.
			if (viewType == -1) {                            // -1=section

				View sView = mInflater.inflate(R.layout.list_tidal_sectionheader_more, parent, false);
				hodler = new ViewHodler(sView, -1);

			} else  if (viewType == 0) {					// Artists

				View sView = mInflater.inflate(R.layout.list_tidal_artists, parent, false);
				hodler = new ViewHodler(sView, 0);
			}
			else  if (viewType == 3) {						// Playlists

				View sView = mInflater.inflate(R.layout.list_tidal_playlists, parent, false);
				hodler = new ViewHodler(sView, 3);
			}
			else  if (viewType == 1) {						// Albums

				View sView = mInflater.inflate(R.layout.list_tidal_albums, parent, false);
				hodler = new ViewHodler(sView, 1);
			}
			else {

				View sView = mInflater.inflate(R.layout.list_tidal_tracks, parent, false);
				hodler = new ViewHodler(sView, 2);
			}

			return hodler;
		}
	}



/************************************************************
 *  ViewHodler
 ************************************************************/

	private class ViewHodler extends RecyclerView.ViewHolder {

		/** all **/
		TextView _title;
		/**
		 * Fields are grouped by row type; the constructor looks up only the group for its type, so
		 * the others stay null in that holder.
		 */
		ImageView _albumart;

		/** Albums **/
		TextView _artist;
		Button _button_track_hires;

		/** Tracks **/
		TextView text_title;
		TextView text_detail;
		TextView text_duration;
		ImageView img_albumart;
		Button button_info;
		Button button_track_hires;

		/** Section Header **/
		ImageView img_icon;
		ImageView img_more;
		TextView text_section;
		TextView text_more;


		/**
		 * type must be the same view type used for binding, or onBindViewHolder would reach fields
		 * that were never looked up.
		 */
		public ViewHodler(View convertView, int type) {
			super(convertView);

			if (type == -1) {                                    // Section Header

				img_icon = (ImageView)convertView.findViewById(R.id.image_section_icon);
				img_more = (ImageView)convertView.findViewById(R.id.image_section_more);
				text_section = (TextView)convertView.findViewById(R.id.text_section_title);
				text_more = (TextView)convertView.findViewById(R.id.text_section_more);
			}
			else if (type == 0) {                               // Type Artists

				_title = (TextView)convertView.findViewById(R.id.text_tidal_title);
				_albumart = (ImageView)convertView.findViewById(R.id.image_tidal_albumart);
			}
			else if (type == 3) {                               // Type Playlists

				_title = (TextView)convertView.findViewById(R.id.text_tidal_title);
				_artist = (TextView)convertView.findViewById(R.id.text_tidal_detail);
				_albumart = (ImageView)convertView.findViewById(R.id.image_tidal_albumart);
			}
			else if (type == 1) {                               // Type Albums

				_title = (TextView)convertView.findViewById(R.id.text_tidal_title);
				_artist = (TextView)convertView.findViewById(R.id.text_tidal_detail);
				_albumart = (ImageView)convertView.findViewById(R.id.image_tidal_albumart);
				_button_track_hires = (Button)convertView.findViewById(R.id.button_track_hires);
			}
			else {                                            // Type Tracks

				text_title = (TextView)convertView.findViewById(R.id.text_track_title);
				text_detail = (TextView)convertView.findViewById(R.id.text_track_detail);
				text_duration = (TextView)convertView.findViewById(R.id.text_track_duration);
				img_albumart = (ImageView)convertView.findViewById(R.id.image_track_albumart);
				button_info = (Button)convertView.findViewById(R.id.button_track_info);
				button_track_hires = (Button)convertView.findViewById(R.id.button_track_hires);
			}

			// The field initializer for mOnClickListener runs after super() and before this body,
			// so the listener is already set here.
			convertView.setOnClickListener(mOnClickListener);
		}

// Cell Click
		private View.OnClickListener mOnClickListener = new View.OnClickListener() {						// Grid View

			@Override
			public void onClick(View v) {

				// Header rows (section -1) are ignored here; their MORE label has its own
				// listener.
				TIDALItem cellItem = arrSearch.get(getPosition());

				if (cellItem.getSection() != -1) {

					// Playlists, albums and tracks post the list row itself, using codes 0, 1 and
					// 2 as in the handler's cases.
					if (cellItem.getSection() == 3) {                        // Playlists
						Message msg = new Message();
						msg.what = 0;
						msg.obj = arrSearch.get(getPosition());
						mMainHandler.sendMessage(msg);
					}
					else if (cellItem.getSection() == 0) {                    // Artists
						// Artists are sent as a copy, with artist id and name taken from the row's
						// id and name, and a 480x480 picture address as the cover, or null when
						// there is no picture.
						TIDALItem item = new TIDALItem(cellItem);
						item.setArtist_id(cellItem.getId());
						item.setArtist_name(cellItem.getName());

						String _imageUrl = cellItem.getPicture();
						if (_imageUrl != null && _imageUrl.length() != 0) {

							_imageUrl = _imageUrl.replace("-", "/");
							String imageUrl = "http://resources.wimpmusic.com/images/" +
															_imageUrl + "/480x480.jpg";
							item.setCover(imageUrl);
						} else {
							item.setCover(null);
						}

						Message msg = new Message();
						msg.what = 45059;
						msg.obj = item;
						mMainHandler.sendMessage(msg);
					}
					else if (cellItem.getSection() == 1) {                    // Albums Detail
						Message msg = new Message();
						msg.what = 1;
						msg.obj = arrSearch.get(getPosition());
						mMainHandler.sendMessage(msg);
					}
					else if (cellItem.getSection() == 2) {                    // Tracks
						Message msg = new Message();
						msg.what = 2;
						msg.obj = arrSearch.get(getPosition());
						mMainHandler.sendMessage(msg);
					}
				}
			}
		};
	}


// All Section View
	private View.OnClickListener onMoreClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Message msg = new Message();
			// Code -2 opens the "more" screen; the tag is the header row, whose section header
			// kind picks the category.
			msg.what = -2;
			msg.obj = v.getTag();
			mMainHandler.sendMessage(msg);
		}
	};

}
