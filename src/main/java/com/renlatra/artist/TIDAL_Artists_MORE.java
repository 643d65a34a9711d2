/*
 * Shows a paged list from TIDALSession.getPostBrowsingArtist: a two-column grid of albums when
 * nTidalType is 1, otherwise a one-column list of tracks. Every user action goes through one
 * Handler. onCreate reads the Bundle arguments and requests the first 20 items. Each response
 * callback parses the JSON into TIDALItem rows, appends them to arrRising and posts
 * NOTIFYDATASETCHANGED so the adapter refreshes on the handler's thread. Scrolling to the last row
 * posts NOTIFYDATASETCHANGED_MORE, which asks for 50 more; bUpdatedBG blocks overlapping requests
 * and totalNumberOfItems caps the paging. Row taps, info buttons and dialog menus post `what`
 * codes that navigate through the parent BaseContainerFragment, queue playback through
 * MainActivity, or change favorites and playlists.
 */
package com.renlatra.artist;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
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
import com.renlatra.playlist.TIDALPlaylistAdapter;
import com.renlatra.search.TIDAL_Search;
import com.renlatra.sidemenu.RightSideViewController;
import com.renlatra.sidemenu.RightSideViewControllerAdatper;
import com.renlatra.sidemenu.TIDAL_Description;
import com.renlatra.tracks.TIDAL_FinalView;
import com.renlatra.whatsnew.TIDAL_Menu_WhatNew_ViewPager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TIDAL_Artists_MORE extends Fragment {
	/**
	 * Log tag passed to every DLog call in this class.
	 */
	private static final String TAG = "TIDAL_TIDAL_Artists_MORE";

	/**
	 * Navigation bar buttons, looked up in onCreateView and set up by initSkinNavibar.
	 */
	private Button mBtnNaviLeft1, mBtnNaviLeft2, mBtnNaviRight1, mBtnNaviRight2 = null;
	private TextView mTxtNaviTitle = null;

	private ViewGroup mViewGroup = null;
	private RecyclerView recyclerview = null;
	private FrameLayout mProgressLoading = null;
	/**
	 * True means the loading overlay should be hidden; getProgress reads this flag each time it is
	 * called, so it must be set before the call.
	 */
	private boolean bProgressDisable =false;
	/**
	 * Created in onCreateView, so it stays null until the view exists; network callbacks, adapter
	 * listeners and dialogs all post their results here.
	 */
	public Handler mMainHandler = null;
	
	/**
	 * The one backing list for the adapter, the span lookup and the play queue; loaders only
	 * append to it, so positions stay stable while paging.
	 */
	private ArrayList<TIDALItem> arrRising = null;
	/**
	 * Rebuilt in onCreateView because each new RecyclerView needs its own adapter; every instance
	 * reads arrRising directly.
	 */
	private TIDAL_Artists_MOREAdapter adapter = null;

	/**
	 * Half the screen width, used as the album cell width; for a 1080 px screen a cell is 540 px
	 * wide and 650 px tall.
	 */
	int colWidth = 0;
	/**
	 * Set to true whenever this screen hands off to another fragment, so onCreateView hides the
	 * spinner when the view is rebuilt on return.
	 */
	private boolean bViewShow = false;
	
	private String strNaviTitle = null;
	/**
	 * 1 makes the loaders parse albums (section 0); any other value parses tracks (section 1).
	 * setCreateNewPlaylist also only creates a playlist when this is 0.
	 */
	private int nTidalType = 0;
	private String strPath = null;
	
	/**
	 * Private handler codes, distinct from the literal codes (0, 1, -2, 45059, 47872, 47873) also
	 * handled in the same switch.
	 */
	private static final int NOTIFYDATASETCHANGED = 43776;
	private static final int NOTIFYDATASETCHANGED_MORE = 43777;
	private static final int NOTICE = 43778;
	
	/**
	 * True while a paging request is pending; the response callbacks reset it so the next scroll
	 * to the end can ask again.
	 */
	boolean bUpdatedBG = false;
	/**
	 * Running count of items requested so far, used as the next paging offset; after the first
	 * load of 20 it is 20, and after one paging request of 50 it is 70.
	 */
	int nIndex = 0;
	/**
	 * Total count reported by the latest response; loadRefreshTableData pages only while this is
	 * larger than nIndex.
	 */
	int totalNumberOfItems = 0;
	GridLayoutManager gridLayoutManager = null;
	private String strUUID = null;
	private String strFilter = null;
	/**
	 * Mode value forwarded unchanged to getPostBrowsingArtist on both the first and the paging
	 * requests.
	 */
	private int browsingArtists = 0;

	/**
	 * Reads the arguments and starts the first request (limit 20, offset 0). onCreateView has not
	 * run yet, so the response may arrive before any view or handler exists.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The list is created here, not in onCreateView, so loaded items survive the view being
		// destroyed and rebuilt while the fragment sits on the back stack.
		arrRising = new ArrayList<TIDALItem>();
		adapter = new TIDAL_Artists_MOREAdapter();
		
		bViewShow = false;

		Bundle bundle = getArguments();
		// Without arguments nothing is requested, and the list stays empty until paging; paging
		// cannot start because totalNumberOfItems is still 0.
		if (bundle != null) {
			strNaviTitle = bundle.getString("strNaviTitle");
			nTidalType = bundle.getInt("nTidalType");
			strPath = bundle.getString("strPath");
			strUUID = bundle.getString("strUUID");
			strFilter = bundle.getString("strFilter");
			browsingArtists = bundle.getInt("browsingArtists");
			loadTableData(browsingArtists, strUUID, strPath, strFilter, 20, 0, MainActivity.tidal_countryCode);
		}
	}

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
		recyclerview.addOnScrollListener(onScrollListener);
		// Two columns share the screen width, so album cells are sized to half of it.
		colWidth = MainActivity.screenWidth / 2;

		// Two spans per row: album rows take one span each, and track and header rows take both.
		gridLayoutManager = new GridLayoutManager(getActivity(), 2);
		gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		gridLayoutManager.setAutoMeasureEnabled(true);
		// Gives span 1 only to section-0 albums, so two albums sit side by side; a header (-1) or
		// a track (1) takes the full row of 2.
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				TIDALItem item = arrRising.get(position);
				// Traced: section -1 gives 2, section 0 gives 1, and any other section, 1
				// included, gives 2.
				return item.getSection() != -1 ? item.getSection() == 0 ? 1 : 2 : 2;
			}
		});
		recyclerview.setLayoutManager(gridLayoutManager);

		initSkinNavibar();
		
		// On first creation, while data may still be loading, the spinner is shown unless
		// Browser.bTidalProgress asks for it to be hidden. On return after navigating away, or
		// once loading has finished, the spinner is hidden.
		if (!bViewShow && !bProgressDisable) {
			bProgressDisable = false;
			getProgress();

			if (Browser.bTidalProgress) {
				bProgressDisable = true;
				getProgress();
			}
		}
		else {
			bProgressDisable = true;
			getProgress();
		}
		// Replaces the adapter from onCreate so the new RecyclerView gets a fresh one; items
		// already in arrRising show at once, even if the first response came back before this view
		// existed.
		adapter = new TIDAL_Artists_MOREAdapter();
		recyclerview.setAdapter(adapter);

		// A Handler built without a Looper binds to the thread that runs onCreateView, so
		// callbacks that post here have their adapter and fragment work done on that thread.
		mMainHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				// Album tap: opens TIDAL_FinalView with nTidalType 1 for the album id. The cover
				// id's dashes become path slashes in a 640x640 image address, so a cover "ab-cd"
				// gives the segment "ab/cd".
				case 0: {
					// The message can arrive after the fragment is detached; getParentFragment and
					// navigation are skipped then.
					if (getActivity() != null) {
						final TIDALItem cellItem = (TIDALItem) msg.obj;

						if (cellItem != null) {
							bViewShow = true;

							TIDAL_FinalView newFinal = new TIDAL_FinalView();
							Bundle args = new Bundle();
							args.putString("strNaviTitle", cellItem.getTitle());
							args.putString("strUUID", cellItem.getId());
							args.putInt("nTidalType", 1);
							String _imageUrl = cellItem.getCover();
							// A null or empty cover leaves strAlbumArt out of the arguments
							// entirely.
							if (_imageUrl != null && _imageUrl.length() != 0) {
								_imageUrl = _imageUrl.replace("-", "/");
								_imageUrl = "http://resources.wimpmusic.com/images/" + _imageUrl + "/640x640.jpg";
								args.putString("strAlbumArt", _imageUrl);
							}
							newFinal.setArguments(args);
							((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);
						}
					}
				}
				break;

//play the selected track with all stream-ready tracks as the queue
				case 1: {
					if (getActivity() != null) {
						final TIDALItem cellItem = (TIDALItem) msg.obj;
						int playIndex = 0;
						ArrayList<ContentItem> arrContents = new ArrayList<ContentItem>();

						if (cellItem != null) {
							for (int i = 0; i < arrRising.size(); i++) {
								TIDALItem cell = arrRising.get(i);
								// Only section-1 rows with streamReady true enter the queue; album
								// rows and unplayable tracks are skipped.
								if (cell.getSection() == 1 && cell.getStreamReady()) {
									ContentItem itemTrack = new ContentItem();
									itemTrack.setLocalMode(6);
									itemTrack.setItemClass(8);
									itemTrack.setAlbum(cell.getAlbum_title());
									itemTrack.setArtist(cell.getArtist_name());
									itemTrack.setTitle(cell.getTitle());
									String _imageUrl = cell.getAlbum_cover();
									if (_imageUrl != null && _imageUrl.length() != 0) {
										_imageUrl = _imageUrl.replace("-", "/");
										_imageUrl = "http://resources.wimpmusic.com/images/" + _imageUrl + "/320x320.jpg";
										itemTrack.setAlbumArt(_imageUrl);
										itemTrack.setAlbumArtUri(_imageUrl);
									}
									// Duration is converted only when present; otherwise the
									// ContentItem keeps its default.
									if (cell.getDuration() != null) {
										itemTrack.setDuration(TIDALSession.getDuration(cell.getDuration()));
									}
									itemTrack.setId(cell.getId());
									arrContents.add(itemTrack);
								}
							}

							// Finds the tapped track by id; if it is not in the queue (for
							// example, not stream-ready), playIndex stays 0 and the first queued
							// track plays.
							for (int j = 0; j < arrContents.size(); j++) {
								if (cellItem.getId().equals(arrContents.get(j).getId())) {
									playIndex = j;
									break;
								}
							}

							// Returning here exits handleMessage, so MainActivity's queue is left
							// untouched when nothing is playable.
							if (arrContents.isEmpty()) {
								return;
							}
							// playIndex is set before the queue data is handed over, and
							// QUEUE_SETTING is posted before STARTPLAY, so MainActivity's handler
							// receives them in that order.
							MainActivity.mQueueManager.playIndex = playIndex;
							MainActivity.mQueueManager.setQueueDataAdd(arrContents);
							MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);

							Message msg0 = new Message();
							msg0.what = MainActivity.STARTPLAY;
							msg0.obj = arrContents.get(playIndex);
							MainActivity.mMainHandler.sendMessage(msg0);
						}
					}
				}
				break;

//more
				case -2: {
					DLog.e(TAG, "### 1 TIDAL_RISING_MORE");
					final TIDALItem objMore = (TIDALItem) msg.obj;
					if (objMore != null) {
						bViewShow = true;
						if (objMore.getSectionHeader() == TIDALItem.SECTIONHEADER_PLAYLISTS) {
							TIDAL_Menu_WhatNew_ViewPager newFinal = new TIDAL_Menu_WhatNew_ViewPager();
							Bundle args = new Bundle();
							args.putString("strNaviTitle", "What's New : Playlists");
							args.putInt("nTidalType", 0);
							newFinal.setArguments(args);
							((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);
						} 
						else if (objMore.getSectionHeader() == TIDALItem.SECTIONHEADER_ALBUMS) {
							TIDAL_Menu_WhatNew_ViewPager newFinal = new TIDAL_Menu_WhatNew_ViewPager();
							Bundle args = new Bundle();
							args.putString("strNaviTitle", "What's New : Albums");
							args.putInt("nTidalType", 1);
							newFinal.setArguments(args);
							((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);
						} 
						else {
							TIDAL_Menu_WhatNew_ViewPager newFinal = new TIDAL_Menu_WhatNew_ViewPager();
							Bundle args = new Bundle();
							args.putString("strNaviTitle", "What's New : Tracks");
							args.putInt("nTidalType", 2);
							newFinal.setArguments(args);
							((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);
						}
					}
				}
				break;


//go to artist
				case 45059: {
					final TIDALItem item = (TIDALItem) msg.obj;
					bViewShow = true;
					TIDAL_Artists newFinal = new TIDAL_Artists();
					Bundle args = new Bundle();
					args.putString("strNaviTitle", item.getArtist_name());
					args.putString("strUUID", item.getArtist_id());
					args.putInt("nTidalType", 3);
					args.putString("strAlbumArt", item.getCover());
					newFinal.setArguments(args);
					((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);
				}
				break;

// track info
				case 47872: {
					final TIDALItem obj = (TIDALItem) msg.obj;
					getPostFavoriteCheck(obj, 2, MainActivity.tidal_userId, "tracks", MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
				}
				break;

				// arg1 is 1 when the track was found among the user's favorites, and 0 otherwise.
				case 47873: {
					final TIDALItem obj = (TIDALItem) msg.obj;

					if(msg.arg1 == 0) {
						getTrackInfo(obj, false);
					}
					else {
						getTrackInfo(obj, true);			
					}
				}
				break;

				// Adapter refreshes run here, on the handler's thread, rather than inside the
				// network callbacks.
				case NOTIFYDATASETCHANGED:
					if (getActivity() != null) {
						adapter.notifyDataSetChanged();
					}
					break;

				// bUpdatedBG is set before the request starts, so repeated scroll events that post
				// this code trigger only one request. If loadRefreshTableData finds nothing left
				// to load, the flag stays set and the scroll listener stops posting.
				case NOTIFYDATASETCHANGED_MORE:
					if (getActivity() != null) {
						if (!bUpdatedBG) {
							bUpdatedBG = true;
							loadRefreshTableData(50, nIndex);
						}
					}
					break;

				// arg1 0 shows the "removed" toast and 1 the "added" toast; any other value shows
				// nothing.
				case NOTICE: 
					if (getActivity() == null) break;
					switch(msg.arg1) {
					case 0:
						Toast.makeText(getActivity(), getString(R.string.vtuner_remove), Toast.LENGTH_SHORT).show();
						break;
					case 1:
						Toast.makeText(getActivity(), getString(R.string.vtuner_added), Toast.LENGTH_SHORT).show();
						break;
					}
					break;

					// Carries the playlist rows built by the "Add to Playlist" menu item; arg1
					// holds the track id as an int.
					case TIDALSession.TIDAL_PLAYLISTS_LIST_ADD: {
						final ArrayList<TIDALItem> arrPlaylist = (ArrayList<TIDALItem>)msg.obj;
						getPlaylistAdd(arrPlaylist, msg.arg1);
					}
					break;

				}
			}
		};


		return mViewGroup;
	}

	/**
	 * Shows the playlist picker. The section of each row picks the action: the "new" row opens the
	 * name dialog, the "cancel" row closes, and any real playlist gets the track added. The dialog
	 * is dismissed after every choice; the network calls finish later and report through a NOTICE
	 * toast.
	 */
	private void getPlaylistAdd(final ArrayList<TIDALItem> _arr, final int trackId) {
		final AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		// "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE, so this returns the
		// activity's LayoutInflater.
		View customView = ((LayoutInflater) getActivity().getSystemService("layout_inflater")).inflate(R.layout.layout_dialog_tidal_addtoplaylist, null);
		TextView dialog_title = (TextView) customView.findViewById(R.id.dialog_list_title);

		dialog_title.setText(R.string.deezer_add_track_to_my_playlist);

		ListView listView = (ListView) customView.findViewById(R.id.dialog_list_listview);
		listView.setVisibility(View.VISIBLE);
		listView.setAdapter(new TIDALPlaylistAdapter(getActivity(), _arr));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View currentView, int position, long lposition) {

				final TIDALItem itemCell = _arr.get(position);

				switch (itemCell.getSection()) {
				case TIDALSession.TIDAL_PLAYLISTS_LIST_NEW:
					setCreateNewPlaylist(AD, itemCell, trackId);
					break;

				case TIDALSession.TIDAL_PLAYLISTS_LIST_CANCEL:
					AD.dismiss();
					break;

				default:

					// Adding takes two calls: first the playlist's eTag and current item count are
					// fetched, then both are passed to the add request. Only a true result posts
					// the "added" toast; a failure shows nothing.
					TIDALSession.getPostPlaylistEtag(new TIDALCallBack.TIDALResponseEtagCallback() {
						@Override
						public void onResponse(final String eTag, int totalNumberOfItems) {
							TIDALSession.getPostPlaylistAdd(new TIDALCallBack.TIDALResponseBooleanCallback() {
								@Override
								public void onResponse(boolean res) {
									if(res) {
										Message msg = new Message();
										msg.what = NOTICE;
										msg.arg1 = 1;
										mMainHandler.sendMessage(msg);
									}	
								}
							}, false, itemCell.getUuid(),  strUUID, eTag, String.valueOf(trackId), totalNumberOfItems, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
						}
					}, itemCell.getUuid(), MainActivity.tidal_countryCode);
					break;
				}
				// Runs after every branch, so the "new" branch dismisses an already-closed dialog
				// and real playlists close before their network calls return.
				AD.dismiss();
			}
		});
		// setContentView runs after show(), swapping the dialog's content for the custom layout;
		// outside touches are ignored so only a list row closes it.
		AD.show();
		AD.setContentView(customView);
		AD.setCanceledOnTouchOutside(false);		
	}

	/**
	 * Replaces the picker with a name-entry dialog. The keyboard Done action and the positive
	 * button run the same chain: create the playlist, get its eTag, add the track, toast on
	 * success, then dismiss. An empty name closes the dialog and shows a notice instead.
	 */
	private void setCreateNewPlaylist(AlertDialog alert, final TIDALItem cellItem, final int trackId) {
		if (alert != null) {
			alert.dismiss();
		}
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();

		View customView = ((LayoutInflater) getActivity().getSystemService("layout_inflater")).inflate(R.layout.layout_dialog_playlist, null);
		final EditText input = (EditText) customView.findViewById(R.id.dialog_playlist_edittext);
		Button positiveButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_positive);
		Button negativeButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_negative);

		positiveButton.setText(R.string.new_);
		negativeButton.setText(R.string.cancel);

		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action is handled; returning false lets the default editor
				// handling run as well.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					Editable E = input.getText();
					final String UserInputString = E.toString();
					if (!UserInputString.equals("") && UserInputString != null) {
						// Nothing happens unless nTidalType is 0; in that case the dialog stays
						// open with the typed name.
						if (nTidalType == 0) {

							TIDALSession.getPostUserCreatePlaylist(new TIDALCallBack.TIDALResponseUUIDCallback() {
								@Override
								public void onResponse(final String uuid) {
									// A null uuid means the playlist was not created; the dialog
									// closes without any message.
									if(uuid == null) {
										AD.dismiss();
									}
									else {
										TIDALSession.getPostPlaylistEtag(new TIDALCallBack.TIDALResponseEtagCallback() {
											@Override
											public void onResponse(final String eTag, int totalNumberOfItems) {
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
														// success shows the "added" toast.
														AD.dismiss();				
													}
												}, false, uuid,  cellItem.getId(), eTag, String.valueOf(trackId), totalNumberOfItems, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
											}
										}, uuid, MainActivity.tidal_countryCode);
									}

								}
							}, MainActivity.tidal_userId, UserInputString, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
						}
					} 
					else {
						AD.dismiss();
						setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
					}
				}
				return false;
			}
		});

		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Editable E = input.getText();
				final String UserInputString = E.toString();
				// Same check and request chain as the Done handler above, so changes to one must
				// be mirrored in the other.
				if (!UserInputString.equals("") && UserInputString != null) {
					if (nTidalType == 0) {

						TIDALSession.getPostUserCreatePlaylist(new TIDALCallBack.TIDALResponseUUIDCallback() {
							@Override
							public void onResponse(final String uuid) {
								if(uuid == null) {
									AD.dismiss();
								}
								else {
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
											}, false, uuid,  cellItem.getId(), eTag, String.valueOf(trackId), totalNumberOfItems, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
										}
									}, uuid, MainActivity.tidal_countryCode);
								}
							}
						}, MainActivity.tidal_userId, UserInputString, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
					}
				} 
				else {
					AD.dismiss();
					setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
				}
			}
		});

		// Cancel only closes the dialog; no playlist is created.
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AD.dismiss();
			}
		});

		AD.show();
		AD.setContentView(customView);
		AD.setCanceledOnTouchOutside(false);
		// An AlertDialog created with no text field carries window flags that keep the soft
		// keyboard away; clearing them after setContentView lets the EditText get input, and
		// ALWAYS_VISIBLE opens the keyboard at once.
		AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * Requests the first page. nIndex grows by limit before the request, so with limit 20 the
	 * first paging offset is 20. The two branches differ only in what they parse: albums (section
	 * 0, with cover, release date and track count) when nTidalType is 1, tracks (section 1, with a
	 * nested album object) otherwise.
	 */
	public void loadTableData(int mode, String artistId, String path, String filter, int limit, int offset, String country) {
		nIndex += limit;

		if(nTidalType == 1) {

			TIDALSession.getPostBrowsingArtist(new TIDALCallBack.TIDALResponseCallback() {
				@Override
				public void onResponse(String res) {
					// A response that arrives after detachment is dropped entirely, with no list,
					// flag or spinner change.
					if(getActivity() != null) {
						// A null response only hides the spinner; the list and the paging state
						// are left as they were.
						if (res == null) {
							DLog.e(TAG, "null");
							bProgressDisable = true;
							getProgress();
						} 
						else {
							DLog.d(TAG, ">> res : " + res + " \n");

							try {
								JSONObject jsonTrack = new JSONObject(res);
								// org.json's getString also returns numeric values as text, so a
								// count sent as a number parses here the same as a quoted one.
								if (!jsonTrack.isNull("totalNumberOfItems")) {
									totalNumberOfItems = Integer.parseInt(jsonTrack.getString("totalNumberOfItems"));
								}
								JSONArray jsonArray = jsonTrack.getJSONArray("items");
								// getString and getJSONObject throw when a key is missing, so
								// every field read without an isNull check is required; one bad
								// item ends the loop, and earlier items stay appended.
								for (int i = 0; i < jsonArray.length(); i++) {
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

									// The artist object itself is required, but each of its fields
									// is read only when present and not null.
									if(!jsonChiled.getJSONObject("artist").isNull("id")) {
										itemArtist.setArtist_id(jsonChiled.getJSONObject("artist").getString("id"));
									}
									if(!jsonChiled.getJSONObject("artist").isNull("name")) {
										itemArtist.setArtist_name(jsonChiled.getJSONObject("artist").getString("name"));
									}
									if(!jsonChiled.getJSONObject("artist").isNull("type")) {
										itemArtist.setArtist_type(jsonChiled.getJSONObject("artist").getString("type"));
									}

									if(!jsonChiled.isNull("audioQuality")) {
										itemArtist.setAudioQuality(jsonChiled.getString("audioQuality"));
									}

									if(!jsonChiled.isNull("explicit")) {
										itemArtist.setExplicit(jsonChiled.getString("explicit"));
									}

									arrRising.add(itemArtist);
								}

								// The handler may not exist yet when the first response beats
								// onCreateView; the notify is skipped then, and the adapter
								// created later still shows the appended rows.
								if(mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);		
								bProgressDisable = true;
								getProgress();
								bUpdatedBG = false;
							} 
							catch (JSONException e) {
								e.printStackTrace();

								bProgressDisable = true;
								getProgress();
								bUpdatedBG = false;
							}		
						}
					}
				}
			}, mode, artistId, path, filter, limit, offset, country);
		}
		else {
			TIDALSession.getPostBrowsingArtist(new TIDALCallBack.TIDALResponseCallback() {
				@Override
				public void onResponse(String res) {
					if(getActivity() != null) {
						if (res == null) {
							DLog.e(TAG, "null");
							bProgressDisable = true;
							getProgress();
						} 
						else {
							DLog.d(TAG, ">> res : " + res + " \n");

							try {
								JSONObject jsonTrack = new JSONObject(res);
								if (!jsonTrack.isNull("totalNumberOfItems")) {
									totalNumberOfItems = Integer.parseInt(jsonTrack.getString("totalNumberOfItems"));
								}
								JSONArray jsonArray = jsonTrack.getJSONArray("items");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonChiled = jsonArray.getJSONObject(i);

									TIDALItem itemArtist = new TIDALItem();
									// Track rows are section 1, which gives them full-width rows
									// and makes them eligible for the play queue.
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

									if(!jsonChiled.getJSONObject("artist").isNull("id")) {
										itemArtist.setArtist_id(jsonChiled.getJSONObject("artist").getString("id"));
									}
									if(!jsonChiled.getJSONObject("artist").isNull("name")) {
										itemArtist.setArtist_name(jsonChiled.getJSONObject("artist").getString("name"));
									}
									if(!jsonChiled.getJSONObject("artist").isNull("type")) {
										itemArtist.setArtist_type(jsonChiled.getJSONObject("artist").getString("type"));
									}
									// Track items need a nested album object; its id, title and
									// cover feed "Go to Album" and the album art address.
									if(!jsonChiled.getJSONObject("album").isNull("id")) {
										itemArtist.setAlbum_id(jsonChiled.getJSONObject("album").getString("id"));
									}
									if(!jsonChiled.getJSONObject("album").isNull("title")) {
										itemArtist.setAlbum_title(jsonChiled.getJSONObject("album").getString("title"));
									}
									if(!jsonChiled.getJSONObject("album").isNull("cover")) {
										itemArtist.setAlbum_cover(jsonChiled.getJSONObject("album").getString("cover"));
									}

									if(!jsonChiled.isNull("audioQuality")) {
										itemArtist.setAudioQuality(jsonChiled.getString("audioQuality"));
									}

									if(!jsonChiled.isNull("explicit")) {
										itemArtist.setExplicit(jsonChiled.getString("explicit"));
									}

									arrRising.add(itemArtist);
								}

								if(mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);		
								bProgressDisable = true;
								getProgress();
								bUpdatedBG = false;
							} 
							catch (JSONException e) {
								e.printStackTrace();

								bProgressDisable = true;
								getProgress();				
								bUpdatedBG = false;
							}		
						}
					}
				}
			}, mode, artistId, path, filter, limit, offset, country);
		}
	}

	/**
	 * Requests the next page only while the reported total is larger than what has been requested.
	 * For example, with a total of 100 and nIndex 20, the request uses offset 20 and nIndex
	 * becomes 70; then offset 70 and nIndex 120; after that nothing more is requested.
	 */
	public void loadRefreshTableData(int limit, int offset) {
		if(totalNumberOfItems > nIndex) {
			nIndex += limit;

			if(nTidalType == 1) {
				TIDALSession.getPostBrowsingArtist(new TIDALCallBack.TIDALResponseCallback() {
					@Override
					public void onResponse(String res) {
						// A null response unlocks paging even when detached, so the next scroll to
						// the end can try again; the spinner is left as it is.
						if (res == null) bUpdatedBG = false;
						if(getActivity() != null) {
							if (res != null){

								try {
									JSONObject jsonTrack = new JSONObject(res);
									if (!jsonTrack.isNull("totalNumberOfItems")) {
										totalNumberOfItems = Integer.parseInt(jsonTrack.getString("totalNumberOfItems"));
									}
									JSONArray jsonArray = jsonTrack.getJSONArray("items");
									for (int i = 0; i < jsonArray.length(); i++) {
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


										if(!jsonChiled.getJSONObject("artist").isNull("id")) {
											itemArtist.setArtist_id(jsonChiled.getJSONObject("artist").getString("id"));
										}
										if(!jsonChiled.getJSONObject("artist").isNull("name")) {
											itemArtist.setArtist_name(jsonChiled.getJSONObject("artist").getString("name"));
										}
										if(!jsonChiled.getJSONObject("artist").isNull("type")) {
											itemArtist.setArtist_type(jsonChiled.getJSONObject("artist").getString("type"));
										}

										if(!jsonChiled.isNull("audioQuality")) {
											itemArtist.setAudioQuality(jsonChiled.getString("audioQuality"));
										}

										if(!jsonChiled.isNull("explicit")) {
											itemArtist.setExplicit(jsonChiled.getString("explicit"));
										}

										arrRising.add(itemArtist);
									}

									mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);		
									bProgressDisable = true;
									getProgress();
									bUpdatedBG = false;
								} 
								catch (JSONException e) {
									e.printStackTrace();

									bProgressDisable = true;
									getProgress();	
									bUpdatedBG = false;
								}		
							}
						}
					}
				}, browsingArtists, strUUID, strPath, strFilter, limit, offset, MainActivity.tidal_countryCode);
			}
			else {
				TIDALSession.getPostBrowsingArtist(new TIDALCallBack.TIDALResponseCallback() {
					@Override
					public void onResponse(String res) {
						if (res == null) bUpdatedBG = false;
						if(getActivity() != null) {
							if (res != null){

								try {
									JSONObject jsonTrack = new JSONObject(res);
									if (!jsonTrack.isNull("totalNumberOfItems")) {
										totalNumberOfItems = Integer.parseInt(jsonTrack.getString("totalNumberOfItems"));
									}
									JSONArray jsonArray = jsonTrack.getJSONArray("items");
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
										itemArtist.setVersion(jsonChiled.getString("version"));
										itemArtist.setUrl(jsonChiled.getString("url"));
										itemArtist.setExplicit(jsonChiled.getString("explicit"));
										itemArtist.setPopularity(jsonChiled.getString("popularity"));

										if(!jsonChiled.getJSONObject("artist").isNull("id")) {
											itemArtist.setArtist_id(jsonChiled.getJSONObject("artist").getString("id"));
										}
										if(!jsonChiled.getJSONObject("artist").isNull("name")) {
											itemArtist.setArtist_name(jsonChiled.getJSONObject("artist").getString("name"));
										}
										if(!jsonChiled.getJSONObject("artist").isNull("type")) {
											itemArtist.setArtist_type(jsonChiled.getJSONObject("artist").getString("type"));
										}
										if(!jsonChiled.getJSONObject("album").isNull("id")) {
											itemArtist.setAlbum_id(jsonChiled.getJSONObject("album").getString("id"));
										}
										if(!jsonChiled.getJSONObject("album").isNull("title")) {
											itemArtist.setAlbum_title(jsonChiled.getJSONObject("album").getString("title"));
										}
										if(!jsonChiled.getJSONObject("album").isNull("cover")) {
											itemArtist.setAlbum_cover(jsonChiled.getJSONObject("album").getString("cover"));
										}

										if(!jsonChiled.isNull("audioQuality")) {
											itemArtist.setAudioQuality(jsonChiled.getString("audioQuality"));
										}

										if(!jsonChiled.isNull("explicit")) {
											itemArtist.setExplicit(jsonChiled.getString("explicit"));
										}

										arrRising.add(itemArtist);
									}

									mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);		
									bProgressDisable = true;
									getProgress();
									bUpdatedBG = false;
								} 
								catch (JSONException e) {
									e.printStackTrace();

									bProgressDisable = true;
									getProgress();	
									bUpdatedBG = false;
								}		
							}
						}
					}
				}, browsingArtists, strUUID, strPath, strFilter, limit, offset, MainActivity.tidal_countryCode);
			}
		}
	}

	/**
	 * Builds the six-item track menu; the favorite icon shows the state found by
	 * getPostFavoriteCheck. Each menu id is matched in the click switch, and the dialog is
	 * dismissed after any choice, before asynchronous work finishes. The id 45059 is also the
	 * handler code that opens the artist screen.
	 */
	public void getTrackInfo(final TIDALItem item, final boolean bFavorite) {
		if(getActivity() != null) {
			final AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
			final AlertDialog AD = ADB.create();
			View customView = ((LayoutInflater) getActivity().getSystemService("layout_inflater")).inflate(R.layout.alert_tidal_right_list, null);
			final ListView lvRight = (ListView)customView.findViewById(R.id.lv_tidal_right);
			final ArrayList<RightSideViewController> arrItem = new ArrayList<RightSideViewController>();

			RightSideViewController item0 = new RightSideViewController();
			// The empty instance above is always replaced; bFavorite picks the on or off icon.
			if (bFavorite) {
				item0 = new RightSideViewController(720905, R.drawable.list_ic_tidal_favorite_on, "Favorite");
			}
			else {
				item0 = new RightSideViewController(720905, R.drawable.list_ic_tidal_favorite_off, "Favorite");
			}
			arrItem.add(item0);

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

			final RightSideViewControllerAdatper trackAdapter = new RightSideViewControllerAdatper(getActivity(), arrItem);
			lvRight.setAdapter(trackAdapter);
			lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					RightSideViewController cell = arrItem.get(position);

					switch(cell.getMenuID()) {
					// Toggles the favorite with type 2: removes it when it is already set and adds
					// it otherwise. Success posts NOTICE with arg1 0 for removed or 1 for added.
					case 720905: {
						if (bFavorite) { 
							TIDALSession.getPostFavoriteDelete(new TIDALCallBack.TIDALResponseBooleanCallback() {
								@Override
								public void onResponse(boolean res) {
									if(res) {
										Message msg = new Message();
										msg.what = NOTICE;
										msg.arg1 = 0;
										mMainHandler.sendMessage(msg);
									}
								}
							}, 2, MainActivity.tidal_userId, item.getId(), MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
						}
						else {
							TIDALSession.getPostFavoriteAdd(new TIDALCallBack.TIDALResponseBooleanCallback() {
								@Override
								public void onResponse(boolean res) {
									if(res) {
										Message msg = new Message();
										msg.what = NOTICE;
										msg.arg1 = 1;
										mMainHandler.sendMessage(msg);
									}
								}
							}, 2, MainActivity.tidal_userId, item.getId(), MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
						}
						break;
					}

					// Fetches up to 999 of the user's playlists from offset 0. It builds [New,
					// playlists..., Cancel], with real playlists in section 1, and posts them for
					// getPlaylistAdd.
					case 45056: {
						TIDALSession.getPostMenuMyPlaylists(new TIDALCallBack.TIDALResponseCallback() {
							@Override
							public void onResponse(String res) {
								if(getActivity() != null) {
									if (res != null) {

										final ArrayList<TIDALItem> arrPlaylistAdd = new ArrayList<TIDALItem>();

										TIDALItem item0 = new TIDALItem();
										item0.setSection(TIDALSession.TIDAL_PLAYLISTS_LIST_NEW);
										item0.setTitle(getString(R.string.queue_new_playlist));

										arrPlaylistAdd.add(item0);

										try {
											JSONObject json = new JSONObject(res);
											JSONArray jsonArray = json.getJSONArray("items");
											for(int i = 0; i < jsonArray.length(); i++) {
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
											// Message.arg1 is an int, so the track's string id is
											// parsed here, and getPlaylistAdd turns it back into
											// text with String.valueOf.
											msg.arg1 = Integer.parseInt(item.getId());
											msg.obj = arrPlaylistAdd;
											mMainHandler.sendMessage(msg);
										} 
										catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							}
						}, MainActivity.tidal_userId, "playlists", 999, 0, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);

						break;
					}

					// Starts a radio of up to 100 tracks from this track. It replaces the queue
					// and plays from index 0; an empty or unreadable response leaves playback
					// unchanged.
					case 45057: {
						TIDALSession.getPostTracksRadio(new TIDALCallBack.TIDALResponseCallback() {
							@Override
							public void onResponse(String res) {
								if(getActivity() != null) {
									if (res != null) {

										try {
											JSONObject json = new JSONObject(res);
											JSONArray jsonArray = json.getJSONArray("items");
											ArrayList<ContentItem> arrContents = new ArrayList<ContentItem>();
											for(int i = 0; i < jsonArray.length(); i++) {
												JSONObject jsonChiled = jsonArray.getJSONObject(i);
												ContentItem itemTrack = new ContentItem();
												itemTrack.setLocalMode(6);
												itemTrack.setItemClass(8);

												// album and artist objects are required by
												// getJSONObject, but their title, name and cover are
												// each optional.
												if(!jsonChiled.getJSONObject("album").isNull("title")) {
													itemTrack.setAlbum(jsonChiled.getJSONObject("album").getString("title"));
												}
												if(!jsonChiled.getJSONObject("artist").isNull("name")) {
													itemTrack.setArtist(jsonChiled.getJSONObject("artist").getString("name"));
												}				
												itemTrack.setTitle(jsonChiled.getString("title"));
												if(!jsonChiled.getJSONObject("album").isNull("cover")) {
													String _imageUrl = jsonChiled.getJSONObject("album").getString("cover");
													if (_imageUrl != null && _imageUrl.length() != 0) {
														_imageUrl = _imageUrl.replace("-", "/");
														_imageUrl = "http://resources.wimpmusic.com/images/" + _imageUrl + "/320x320.jpg";
														itemTrack.setAlbumArt(_imageUrl);
														itemTrack.setAlbumArtUri(_imageUrl);
													}	
												}
												if(!jsonChiled.isNull("duration")) {
													itemTrack.setDuration(TIDALSession.getDuration(jsonChiled.getString("duration")));
												}
												itemTrack.setId(jsonChiled.getString("id"));

												arrContents.add(itemTrack);
											}  

											if (arrContents.isEmpty()) {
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
										catch(JSONException e) {
											e.printStackTrace();
										}
									}
								}
							}
						}, item.getId(), 100, MainActivity.tidal_countryCode);
						break;
					}

					// Opens the description screen for this track with nTidalType 2, passing the
					// track title and id.
					case 45058: {
						bViewShow = true;

						TIDAL_Description description = new TIDAL_Description();
						Bundle argsinfo = new Bundle();
						argsinfo.putString("strNaviTitle", item.getTitle());
						argsinfo.putString("strUUID", item.getId());
						argsinfo.putInt("nTidalType", 2);
						description.setArguments(argsinfo);
						((BaseContainerFragment)getParentFragment()).replaceFragment(description, true);
						break;
					}

					// Fetches the artist description (type 3) only to get its picture. The picture
					// id becomes a 640x428 image address, or the cover is null when the picture is
					// missing or empty. The result goes to handler code 45059, which opens the
					// artist screen.
					case 45059: {
						TIDALSession.getPostDescription(new TIDALCallBack.TIDALResponseCallback() {
							@Override
							public void onResponse(String res) {
								if(getActivity() != null) {
									if (res != null) {
										try {
											JSONObject jsonTrack = new JSONObject(res);

											TIDALItem cellItem = new TIDALItem();
											cellItem.setArtist_name(item.getArtist_name());
											cellItem.setArtist_id(item.getArtist_id());	

											if(!jsonTrack.isNull("picture")) {
												String _imageUrl = jsonTrack.getString("picture");
												if (_imageUrl != null && _imageUrl.length() != 0) {
													_imageUrl = _imageUrl.replace("-", "/");
													_imageUrl = "http://resources.wimpmusic.com/images/" + _imageUrl + "/640x428.jpg";
													cellItem.setCover(_imageUrl);
												}	
												else {
													cellItem.setCover(null);	
												}
											}
											else {
												cellItem.setCover(null);
											}

											Message msg = new Message();
											msg.what = 45059;
											msg.obj = cellItem;
											mMainHandler.sendMessage(msg);		
										}
										catch(JSONException e) {
											e.printStackTrace();
										}
									}
								}
							}
						}, 3, item.getArtist_id(), MainActivity.tidal_countryCode);
						break;
					}

					// Opens the album of this track with its title, id and a 640x640 cover
					// address; the cover argument is left out when the album cover is empty.
					case 45060: {	
						bViewShow = true;
						TIDAL_FinalView newFinal = new TIDAL_FinalView();
						Bundle args = new Bundle();
						args.putString("strNaviTitle", item.getAlbum_title());
						args.putString("strUUID", item.getAlbum_id());
						args.putInt("nTidalType", 1);
						String _imageUrl = item.getAlbum_cover();
						if (_imageUrl != null && _imageUrl.length() != 0) {
							_imageUrl = _imageUrl.replace("-", "/");
							_imageUrl = "http://resources.wimpmusic.com/images/" + _imageUrl + "/640x640.jpg";
							args.putString("strAlbumArt", _imageUrl);
						}					
						newFinal.setArguments(args);
						((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);						
						break;
					}

					}
					// Runs for every menu item, including the ones whose network calls are still
					// pending.
					AD.dismiss();
				}
			});
			AD.show();
			AD.setContentView(customView);		
		}
	}

	/**
	 * Fetches the user's favorites at path and marks item as a favorite when any returned id
	 * equals its id; a null list counts as not a favorite. Only type 2 posts a reply (47873, with
	 * arg1 1 or 0), which opens the track menu.
	 */
	public void getPostFavoriteCheck(final TIDALItem item, final int type, String usersid, String path, String seesionId, String country) {
		TIDALSession.getPostTidalFavoriteCheck(new TIDALCallBack.TIDALResponseFavoriteCallback() {
			@Override
			public void onResponse(ArrayList<TIDALItem> res) {
				if(getActivity() != null) {
					boolean bFavorite = false;
					if (res != null) {
						for (int i = 0; i < res.size(); i++) {
							if (item.getId().equals(res.get(i).getId())) {
								bFavorite = true;
								break;
							}
						}
					}
					else {
						bFavorite = false;
					}

					if (type == 2) {
						Message msg = new Message();
						msg.what = 47873;
						if (bFavorite) {
							msg.arg1 = 1;
						}
						else {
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
	 * A version of the track menu that ignores the item: it shows a fixed favorite icon, and any
	 * click only closes the dialog.
	 */
	public void getTrackInfo(TIDALItem item) {
		if(getActivity() != null) {
			AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
			final AlertDialog AD = ADB.create();
			View customView = ((LayoutInflater) getActivity().getSystemService("layout_inflater")).inflate(R.layout.alert_tidal_right_list, null);
			ListView lvRight = (ListView)customView.findViewById(R.id.lv_tidal_right);
			ArrayList<RightSideViewController> arrItem = new ArrayList<RightSideViewController>();

			RightSideViewController item0 = new RightSideViewController(720905, R.drawable.selected_tidal_favorite, "Favorite");
			arrItem.add(item0);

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
	 * Asks for more once the last adapter item is attached. With 20 items, 8 attached children and
	 * the first visible at position 12, 8 + 12 = 20, so NOTIFYDATASETCHANGED_MORE is posted.
	 * bUpdatedBG keeps further scroll events from posting while a page is pending.
	 */
	private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);

			int childCount = recyclerView.getChildCount();
			int totalItemCount = gridLayoutManager.getItemCount();
			int firstView = gridLayoutManager.findFirstVisibleItemPosition();

			if(!bUpdatedBG) {
				if((childCount+firstView) == totalItemCount) {	
					mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED_MORE);
				}
			}
		}
	};

	/**
	 * Binds arrRising rows as three view types: -1 for a section header with a MORE link, 0 for an
	 * album grid cell, and 1 for a track row with an info button.
	 */
	private class TIDAL_Artists_MOREAdapter extends RecyclerView.Adapter<ViewHodler> { 

		public TIDAL_Artists_MOREAdapter() {

		}

		@Override
		public int getItemCount() {
			return arrRising.size();
		}

		@Override
		public void onBindViewHolder(ViewHodler cell, int position) {
			final TIDALItem cellItem = arrRising.get(position);

			switch (getItemViewType(position)) {

			// Header rows tag the item onto the MORE label so onMoreClickListener can tell which
			// section header was tapped.
			case -1: {
				cell.text_more.setText("MORE");
				cell.img_more.setImageResource(R.drawable.listview_brnext_on);
				cell.text_section.setText(cellItem.getTitle());

				// Header types other than playlists, albums and tracks keep the icon the recycled
				// view already had.
				switch (cellItem.getSectionHeader()) {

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
				break;
			}

			case 0: {
				// The album cell is colWidth wide and 110 px taller, leaving room under the square
				// art for the title and artist lines.
				cell.itemView.setLayoutParams(new AbsListView.LayoutParams(colWidth, colWidth+110));
				cell._title.setTypeface(MainActivity.SYSTEM_FONT);
				cell._artist.setTypeface(MainActivity.SYSTEM_FONT);	
				cell._title.setText(cellItem.getTitle());		
				cell._artist.setText(cellItem.getArtist_name());

				String _imageUrl = cellItem.getCover();
				// Art is loaded only when a cover id exists; Picasso shows the transparent
				// placeholder while loading and on error.
				if(_imageUrl != null && _imageUrl.length() != 0) {	
					_imageUrl = _imageUrl.replace("-", "/");
					_imageUrl = "http://resources.wimpmusic.com/images/" + _imageUrl + "/320x320.jpg";

					if (_imageUrl.trim().length() == 0) {
						cell._albumart.setImageResource(R.drawable.list_ic_tidal_trans_h);
					}
					else {

						Picasso.with(getActivity())
						.load(_imageUrl)
						.error(R.drawable.list_ic_tidal_trans_h)
						.placeholder(R.drawable.list_ic_tidal_trans_h)
						.into(cell._albumart);
					}
				}

				// Badge choice: hi-res with explicit gets the combined badge, otherwise the
				// quality badge, otherwise the explicit badge; with neither, the badge is GONE and
				// takes no space.
				if (cellItem.getAudioQuality() && cellItem.getExplicit()) {
					cell._button_track_hires.setVisibility(View.VISIBLE);
					cell._button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_hiresexplicit_off);
				}
				else {
					if (cellItem.getAudioQuality()) {
						cell._button_track_hires.setVisibility(View.VISIBLE);
						cell._button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_quality_off);
					}
					else if (cellItem.getExplicit()) {
						cell._button_track_hires.setVisibility(View.VISIBLE);
						cell._button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_explicit_off);
					}
					else {
						cell._button_track_hires.setVisibility(View.GONE);
					}
				}
				break;
			}

			case 1: {
				// The duration string is formatted by TIDALSession.sec2String before it is shown.
				String duration = TIDALSession.sec2String(cellItem.getDuration());
				cell.text_title.setTypeface(MainActivity.SYSTEM_FONT);
				cell.text_detail.setTypeface(MainActivity.SYSTEM_FONT);
				cell.text_duration.setTypeface(MainActivity.SYSTEM_FONT);
				cell.text_title.setText(cellItem.getTitle());		
				cell.text_detail.setText(cellItem.getArtist_name());
				cell.text_duration.setText(duration);

				cell.button_info.setFocusable(false);

				// Track rows use the nested album cover, not the item's own cover, which track
				// items never set.
				String _imageUrl = cellItem.getAlbum_cover();
				if(_imageUrl != null && _imageUrl.length() != 0) {	
					_imageUrl = _imageUrl.replace("-", "/");
					_imageUrl = "http://resources.wimpmusic.com/images/" + _imageUrl + "/320x320.jpg";

					if (_imageUrl.trim().length() == 0) {
						cell.img_albumart.setImageResource(R.drawable.list_ic_tidal_trans_h);
					}
					else {
						Picasso.with(getActivity())
						.load(_imageUrl)
						.error(R.drawable.list_ic_tidal_trans_h)
						.placeholder(R.drawable.list_ic_tidal_trans_h)
						.into(cell.img_albumart);
					}
				}

				//info
				cell.button_info.setTag(cellItem);
				// The item is stored as the tag so the shared onInfoClickListener knows which
				// track to look up.
				cell.button_info.setOnClickListener(onInfoClickListener);	
				break;
			}

			}
		}

		/**
		 * Maps sections to view types: -1 stays -1, 0 stays 0, and any other value becomes 1,
		 * which matches the span lookup.
		 */
		@Override
		public int getItemViewType(int position) {
			TIDALItem cellItem = arrRising.get(position);

			if(cellItem.getSection() != -1) {
				return cellItem.getSection() == 0 ? 0 : 1;}
			else {
				return cellItem.getSection();
			} 
		}

		@Override
		public ViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
			ViewHodler hodler = null;
			LayoutInflater mInflater = LayoutInflater.from(parent.getContext());

			if (viewType == -1) {
				View sView = mInflater.inflate(R.layout.list_tidal_sectionheader_more, parent, false);
				hodler = new ViewHodler(sView, -1);	
			}

			else if (viewType == 0) {
				View sView = mInflater.inflate(R.layout.list_tidal_albums, parent, false);
				hodler = new ViewHodler(sView, 0);	
			}

			else {
				View sView = mInflater.inflate(R.layout.list_tidal_tracks, parent, false);
				hodler = new ViewHodler(sView, 1);	
			}
			return hodler;
		}

		/**
		 * Shared by all track rows: sends the tagged item to the handler to start the favorites
		 * check.
		 */
		private View.OnClickListener onInfoClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 47872;
				msg.obj = (TIDALItem) v.getTag();
				mMainHandler.sendMessage(msg);
			}
		};	

		/**
		 * Shared by all header rows: sends the tagged header item so the handler can pick the
		 * matching list screen.
		 */
		private View.OnClickListener onMoreClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = -2;
				msg.obj = (TIDALItem) v.getTag();
				mMainHandler.sendMessage(msg);
			}
		};	
	}

	/**
	 * Holds view references for all three layouts; the constructor fills only the group for its
	 * type, so the other fields stay null.
	 */
	private class ViewHodler extends RecyclerView.ViewHolder {
		ImageView img_icon, img_more;
		TextView text_section, text_more;

		TextView _title, _artist;
		ImageView _albumart;
		Button _button_track_hires;

		TextView text_title, text_detail, text_duration;
		ImageView img_albumart;
		Button button_info;

		public ViewHodler(View convertView, int type) {
			super(convertView);

			if (type == -1) {
				img_icon = (ImageView) convertView.findViewById(R.id.image_section_icon);	
				img_more = (ImageView) convertView.findViewById(R.id.image_section_more);
				text_section = (TextView) convertView.findViewById(R.id.text_section_title);
				text_more = (TextView) convertView.findViewById(R.id.text_section_more);
			}

			else if (type == 0) {
				_title = (TextView) convertView.findViewById(R.id.text_tidal_title);
				_artist = (TextView) convertView.findViewById(R.id.text_tidal_detail);
				_albumart = (ImageView) convertView.findViewById(R.id.image_tidal_albumart);
				_button_track_hires = (Button)convertView.findViewById(R.id.button_track_hires);
			}

			else {
				text_title = (TextView) convertView.findViewById(R.id.text_track_title);
				text_detail = (TextView) convertView.findViewById(R.id.text_track_detail);
				text_duration = (TextView) convertView.findViewById(R.id.text_track_duration);
				img_albumart = (ImageView) convertView.findViewById(R.id.image_track_albumart);
				button_info = (Button)convertView.findViewById(R.id.button_track_info);		
			}
			// The whole row is clickable for every type, but header taps fall through the listener
			// with no effect; their action is on the MORE label.
			convertView.setOnClickListener(mOnClickListener);
		}

		private View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// getPosition gives the row's position at click time, and the section of that row
				// picks handler code 0 (album) or 1 (track).
				final TIDALItem cellItem = arrRising.get(getPosition());

				if (cellItem.getSection() != -1) {

					if (cellItem.getSection() == 0) {	
						Message msg = new Message();
						msg.what = 0;
						msg.obj = arrRising.get(getPosition());
						mMainHandler.sendMessage(msg);
					}

					else if (cellItem.getSection() == 1) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = arrRising.get(getPosition());
						mMainHandler.sendMessage(msg);
					}
				}
			}
		};
	}


	/**
	 * Shows or hides the loading overlay according to bProgressDisable. The change runs on the UI
	 * thread, so network callbacks can call this; it does nothing while detached or before the
	 * view is inflated.
	 */
	public void getProgress() {
		if (getActivity() != null) {	
			if(bProgressDisable) {
				if(mProgressLoading != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override	
						public void run() {
							mProgressLoading.setVisibility(View.GONE);	
						}					
					});
				}
			}
			else {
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
	 * Must run after onCreateView has bound the navigation views. Left1 goes back, left2 opens the
	 * menu, right2 opens search, and right1 is hidden.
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
	 * Navigation is handled by MainActivity's handler, not by this fragment.
	 */
	private View.OnClickListener onBackClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
		}
	};

	private View.OnClickListener onMenuClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.TIDAL_MENU_OFEN);
		}
	};	

	private View.OnClickListener onSearchClickListner = new View.OnClickListener() {
		public void onClick(View v) {
			createNewSearch();
		}
	};

	/**
	 * Shows a search dialog. Done and the positive button both open TIDAL_Search with the input
	 * URL-encoded for strPath and shown raw in the title after "Search:". Empty input closes the
	 * dialog and shows a notice instead.
	 */
	protected void createNewSearch() {
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		View customView = ((LayoutInflater) getActivity().getSystemService("layout_inflater")).inflate(R.layout.layout_dialog_deezer, null);
		final EditText input = (EditText) customView.findViewById(R.id.dialog_playlist_edittext);
		TextView dialog_title = (TextView)customView.findViewById(R.id.dialog_playlist_title);
		dialog_title.setText(R.string.search_hint);
		Button postiButton = (Button)customView.findViewById(R.id.dialog_playlist_btn_positive);
		Button negativeButton = (Button)customView.findViewById(R.id.dialog_playlist_btn_negative);

		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE) {
					Editable E = input.getText();
					String UserInputString = E.toString();
					if (!UserInputString.equals("")  && UserInputString != null) {

						// Marks that this screen navigated away, so the spinner stays hidden when
						// the back stack returns here.
						bViewShow = true;
						String _UserInputString = TIDALSession.getEncodeURLComponent(UserInputString);
						TIDAL_Search search = new TIDAL_Search();
						Bundle args = new Bundle();
						args.putString("strNaviTitle", "Search:"+UserInputString);
						args.putString("strPath", _UserInputString);
						search.setArguments(args);
						((BaseContainerFragment)getParentFragment()).replaceFragment(search, true);			
						AD.dismiss();
					} 
					else {
						AD.dismiss();
						setTitleMessageDialog(R.string.notice, R.string.please_enter_search_name);						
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
				if (!UserInputString.equals("")  && UserInputString != null) {
					bViewShow = true;
					String _UserInputString = TIDALSession.getEncodeURLComponent(UserInputString);
					TIDAL_Search search = new TIDAL_Search();
					Bundle args = new Bundle();
					args.putString("strNaviTitle", "Search:"+UserInputString);
					args.putString("strPath", _UserInputString);
					search.setArguments(args);
					((BaseContainerFragment)getParentFragment()).replaceFragment(search, true);			
					AD.dismiss();
				} 
				else {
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
		// Same keyboard-flag handling as in setCreateNewPlaylist, so the search field can take
		// input as soon as the dialog opens.
		AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * Shows a one-button notice built from string resource ids. It is built on the UI thread, so
	 * it can be called from any thread, and it does nothing while the fragment is detached.
	 */
	public void setTitleMessageDialog(final int title, final int message){
		if(getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
					final AlertDialog AD = ADB.create();

					View customView = ((LayoutInflater) getActivity().getSystemService("layout_inflater")).inflate(R.layout.layout_dialog_common_deezerlist, null);
					TextView titleTextView = (TextView)customView.findViewById(R.id.dialog_list_title);
					TextView messageTextView = (TextView)customView.findViewById(R.id.dialog_list_message);
					messageTextView.setVisibility(View.VISIBLE);
					messageTextView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

					Button cancelBtn = (Button)customView.findViewById(R.id.dialog_list_btn_cancel);
					cancelBtn.setText(R.string.ok);

					titleTextView.setText(title);
					messageTextView.setText(message);

					titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
					cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);
					messageTextView.setTypeface(MainActivity.SYSTEM_FONT);

					// The OK button only closes the notice.
					cancelBtn.setOnClickListener(new View.OnClickListener() {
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
}
