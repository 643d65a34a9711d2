/*
 * Shows one genre page as a two-column grid of section headers, playlists, albums and tracks that
 * are fetched by a chain of three browsing requests. onCreate calls getPlaylists; its callback
 * appends rows to arrWhatNew on the UI thread and then calls getAlbums, which in the same way
 * calls getTracks, and that last step hides the loading overlay. Taps on cells, on MORE links and
 * on track info buttons become Messages to mMainHandler. Its switch opens other fragments through
 * the parent BaseContainerFragment, fills the MainActivity play queue, or shows dialogs.
 * arrWhatNew is shared by the adapter, the span lookup and every click path, so it is changed only
 * on the UI thread and each change is followed by NOTIFYDATASETCHANGED.
 */
package com.renlatra.genres;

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
 * Every navigation path casts getParentFragment() to BaseContainerFragment, so this fragment must
 * be hosted inside one.
 */
public class TIDAL_Menu_Genres_SecondView extends Fragment {
	private static final String TAG = "TIDAL_Menu_Genres_SecondView";

	/**
	 * Private message codes for mMainHandler. They share one switch with the tap codes (-2, 0, 1,
	 * 2) and the other numeric cases, so each must differ from every other case label there, or
	 * the switch will not compile.
	 */
	private static final int NOTIFYDATASETCHANGED	= 0xAB00;
	private static final int NOTICE					= 0xAB01;

	private Button mBtnNaviLeft1, mBtnNaviLeft2;
	private Button mBtnNaviRight1, mBtnNaviRight2 = null;
	private TextView mTxtNaviTitle = null;
	private ViewGroup mViewGroup = null;

	private RecyclerView recyclerview = null;
	private FrameLayout mProgressLoading = null;
	/**
	 * True means the loading overlay should be hidden; getProgress reads it. getTracks sets it at
	 * the end of the fetch chain, and it is never reset, so later rebuilds of the view keep the
	 * overlay hidden.
	 */
	private boolean bProgressDisable = false;

	/**
	 * Created in onCreateView, so it is null while onCreate's requests are already running. The
	 * fetch callbacks therefore check it before posting NOTIFYDATASETCHANGED, and rows added
	 * before the view exists appear once the adapter is attached.
	 */
	public Handler mMainHandler = null;
	/**
	 * Flat list of rows in display order. Section -1 marks a header, 0 a playlist, 1 an album and
	 * 2 a track. For example, 4 playlists, 4 albums and 10 tracks give 3 headers plus 18 items, 21
	 * rows in all.
	 */
	private ArrayList<TIDALItem> arrWhatNew = null;
	private TIDAL_Menu_Genres_SecondViewAdapter adapter = null;

	/**
	 * Half the screen width, set in onCreateView and used to size playlist and album cells. With
	 * screenWidth 1080 it is 540, so a playlist cell is 540 by 490 and an album cell 540 by 650.
	 */
	int	colWidth = 0;

	/**
	 * Set to true each time this fragment opens another page. onCreateView reads it to keep the
	 * overlay hidden when the view is rebuilt on return, since the rows are already loaded.
	 */
	private boolean bViewShow = false;

	/**
	 * Genre path taken from the arguments. It is sent as the path of all three browsing requests
	 * and passed on to the More pages.
	 */
	private String strPath = null;
	private String strNaviTitle = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The list and the adapter are created here, before any view exists, because the callbacks
		// of the requests started below append to arrWhatNew straight away.
		arrWhatNew = new ArrayList<TIDALItem>();
		adapter = new TIDAL_Menu_Genres_SecondViewAdapter();

		bViewShow = false;

		Bundle bundle = getArguments();
		if (bundle != null) {
			strPath = bundle.getString("strPath");
			strNaviTitle = bundle.getString("strNaviTitle");

			// Starts the chain with 4 playlists from offset 0; the callbacks then request 4 albums
			// and 10 tracks. Without arguments no request is made and the list stays empty.
			getPlaylists(strPath, "playlists", 4, 0, MainActivity.tidal_countryCode);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mViewGroup = (ViewGroup)inflater.inflate(R.layout.layout_tidal_normal_norecyclerview_drawer, container, false);

		mBtnNaviLeft1 = (Button)mViewGroup.findViewById(R.id.btn_left1_navibar);
		mBtnNaviLeft2 = (Button)mViewGroup.findViewById(R.id.btn_left2_navibar);
		mBtnNaviRight1 = (Button)mViewGroup.findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 = (Button)mViewGroup.findViewById(R.id.btn_right2_navibar);
		mTxtNaviTitle = (TextView)mViewGroup.findViewById(R.id.txt_center_navibar);
		mProgressLoading = (FrameLayout)mViewGroup.findViewById(R.id.progress_loading);

		recyclerview = (RecyclerView)mViewGroup.findViewById(R.id.recycler_view);
		// Cell sizes come from colWidth and not from the content, so the RecyclerView's own size
		// does not depend on adapter changes.
		recyclerview.setHasFixedSize(true);
		recyclerview.setFocusable(false);

		colWidth = MainActivity.screenWidth/2;
		// Two spans per line. The lookup below decides which rows share a line.
		final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
		gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
		gridLayoutManager.setAutoMeasureEnabled(true);
		// Rows in section 0 or 1 take one span, so playlists and albums sit two to a line. Headers
		// (section -1) and every other section take both spans and fill the width. For example, 4
		// playlists fill two lines of two, and each track gets a line of its own.
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				int spanCount = 2;
				
				// Reads arrWhatNew during layout. The list and the adapter's count must agree,
				// which is why rows are appended only on the UI thread and announced right away.
				TIDALItem item = arrWhatNew.get(position);
				if (item.getSection() != -1) {
					if (item.getSection() == 0) {
						spanCount = 1;
					} else if (item.getSection() == 1) {
						spanCount = 1;
					}
				}
				
				return spanCount;
			}
		});
		recyclerview.setLayoutManager(gridLayoutManager);

		initSkinNavibar();

		// Overlay state on a new view. First creation: bViewShow and bProgressDisable are both
		// false, so getProgress shows the overlay, and it is hidden again at once if
		// Browser.bTidalProgress is set. After returning from another page, or once getTracks has
		// finished, the else branch hides it.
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

		// A fresh adapter for the new RecyclerView. It reads the same arrWhatNew, so rows fetched
		// before a rebuild show at once.
		adapter = new TIDAL_Menu_Genres_SecondViewAdapter();
		recyclerview.setAdapter(adapter);

		// Built in onCreateView on the main thread, so handleMessage runs there. Network callbacks
		// post here so that toasts and fragment transactions happen on the main thread.
		mMainHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Sent by a header's MORE link with the header item as obj. It opens
				// TIDAL_Genres_More with nTidalType 0 for playlists and 1 for albums; any other
				// header goes to the tracks page with 2.
				case -2:
					TIDALItem objMore = (TIDALItem)msg.obj;

					if (objMore != null) {
						bViewShow = true;

						if (objMore.getSectionHeader() == TIDALItem.SECTIONHEADER_PLAYLISTS) {
							TIDAL_Genres_More newFinal = new TIDAL_Genres_More();
							Bundle args = new Bundle();
							args.putString("strNaviTitle", strNaviTitle + " : Playlists");
							args.putString("strPath", strPath);
							args.putString("browsingItem", "playlists");
							args.putInt("nTidalType", 0);
							newFinal.setArguments(args);
							((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);
						} else if (objMore.getSectionHeader() == TIDALItem.SECTIONHEADER_ALBUMS) {
							TIDAL_Genres_More newFinal = new TIDAL_Genres_More();
							Bundle args = new Bundle();
							args.putString("strNaviTitle", strNaviTitle + " : Albums");
							args.putString("strPath", strPath);
							args.putString("browsingItem", "albums");
							args.putInt("nTidalType", 1);
							newFinal.setArguments(args);
							((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);
						} else {
							TIDAL_Genres_More newFinal = new TIDAL_Genres_More();
							Bundle args = new Bundle();
							args.putString("strNaviTitle", strNaviTitle + " : Tracks");
							args.putString("strPath", strPath);
							args.putString("browsingItem", "tracks");
							args.putInt("nTidalType", 2);
							newFinal.setArguments(args);
							((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);
						}
					}
					break;
				// Playlist cell tap. It opens the playlist by uuid. The image key has its hyphens
				// turned into slashes and is placed in a 480x320 image URL, so a key "ab-cd"
				// becomes the path "ab/cd".
				case 0:
					if (getActivity() != null) {
						TIDALItem cellItem = (TIDALItem)msg.obj;

						if (cellItem != null) {
							bViewShow = true;

							TIDAL_FinalView newFinal = new TIDAL_FinalView();

							Bundle args = new Bundle();
							args.putString("strNaviTitle", cellItem.getTitle());
							args.putString("strUUID", cellItem.getUuid());
							args.putInt("nTidalType", 0);

							// set albumart
							String _imageUrl = cellItem.getImage();

							// strAlbumArt is left out of the arguments when the key is null or
							// empty.
							if (_imageUrl != null && _imageUrl.length() != 0) {
								String imageUrl = _imageUrl.replace("-", "/");
								imageUrl = ""+"http://resources.wimpmusic.com/images/"+imageUrl+"/480x320.jpg"+"";
								args.putString("strAlbumArt", imageUrl);
							}
							
							newFinal.setArguments(args);
							((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);
						}
					}
					break;
				// Album cell tap. Albums are opened by id rather than uuid, with a 640x640 cover
				// URL built the same way as above.
				case 1:
					if (getActivity() != null) {
						TIDALItem cellItem = (TIDALItem)msg.obj;

						if (cellItem != null) {
							bViewShow = true;

							TIDAL_FinalView newFinal = new TIDAL_FinalView();

							Bundle args = new Bundle();
							args.putString("strNaviTitle", cellItem.getTitle());
							args.putString("strUUID", cellItem.getId());
							args.putInt("nTidalType", 1);

							// set albumart
							String _imageUrl = cellItem.getCover();

							if (_imageUrl != null && _imageUrl.length() != 0) {
								String imageUrl = _imageUrl.replace("-", "/");
								imageUrl = ""+"http://resources.wimpmusic.com/images/"+imageUrl+"/640x640.jpg"+"";
								args.putString("strAlbumArt", imageUrl);
							}

							newFinal.setArguments(args);
							((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);
						}
					}
					break;
				// Track tap. The queue is made from every stream-ready track row in list order,
				// and the tapped track's position inside that queue becomes playIndex. For
				// example, rows A, B (not ready) and C with C tapped give the queue [A, C] and
				// playIndex 1. If the tapped track is not stream-ready, no id matches, playIndex
				// stays 0 and the first queued track plays.
				case 2:
					if (getActivity() != null) {
						TIDALItem cellItem = (TIDALItem)msg.obj;

						ArrayList<ContentItem> arrContents = new ArrayList<ContentItem>();
						int playIndex = 0;

						if (cellItem != null) {
							for (int i=0;i<arrWhatNew.size();i++) {
								TIDALItem cell = arrWhatNew.get(i);

								if (cell.getSection() == 2) {
									if (cell.getStreamReady()) {
										ContentItem itemTrack = new ContentItem();
										// The radio queue built in getTrackInfo sets the same mode
										// and class values.
										itemTrack.setLocalMode(6);
										itemTrack.setItemClass(8);
										
										itemTrack.setAlbum(cell.getAlbum_title());
										itemTrack.setArtist(cell.getArtist_name());
										itemTrack.setTitle(cell.getTitle());

										// set albumart
										String _imageUrl = cell.getAlbum_cover();

										if (_imageUrl != null && _imageUrl.length() != 0) {
											String imageUrl = _imageUrl.replace("-", "/");
											imageUrl = ""+"http://resources.wimpmusic.com/images/"+imageUrl+"/320x320.jpg"+"";

											itemTrack.setAlbumArt(imageUrl);
											itemTrack.setAlbumArtUri(imageUrl);
										}

										if (cell.getDuration() != null) {
											// TIDALSession.getDuration converts the stored
											// duration string; rows without a duration get none.
											itemTrack.setDuration(TIDALSession.getDuration(cell.getDuration()));
										}

										itemTrack.setId(cell.getId());

										arrContents.add(itemTrack);
									}
								}
							}

							// set play index
							for (int i=0;i<arrContents.size();i++) {
								ContentItem cItem = arrContents.get(i);
								if (cellItem.getId().equals(cItem.getId())) {
									playIndex = i;
									break;
								}
							}

							// When no track is stream-ready, nothing is sent to MainActivity and
							// the current queue stays as it was.
							if (arrContents.isEmpty()) {
								break;
							}

							// set index
							MainActivity.mQueueManager.playIndex = playIndex;
							// set item
							MainActivity.mQueueManager.setQueueDataAdd(arrContents);
							MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);

							// play music
							Message msg0 = new Message();
							msg0.what = MainActivity.STARTPLAY;
							msg0.obj = arrContents.get(playIndex);
							MainActivity.mMainHandler.sendMessage(msg0);
						}
					}
					break;
				// Posted by the Add to Playlist menu entry. obj is the list it built (New, the
				// user's playlists, Cancel) and arg1 is the track id parsed as an int.
				case TIDALSession.TIDAL_PLAYLISTS_LIST_ADD:
					ArrayList<TIDALItem> arrPlaylist = (ArrayList<TIDALItem>)msg.obj;
					getPlaylistAdd(arrPlaylist, msg.arg1);
					break;
				// Skipped once the fragment is detached. Rows added meanwhile are shown when a new
				// adapter is attached in onCreateView.
				case NOTIFYDATASETCHANGED:
					if (getActivity() != null) {
						adapter.notifyDataSetChanged();
					}
					break;
				// arg1 0 shows the removed toast and 1 the added toast; any other value shows
				// nothing.
				case NOTICE:
					if (getActivity() == null) {
						break;
					}
					switch (msg.arg1) {
					case 0:
						Toast.makeText(getActivity(), getString(R.string.vtuner_remove), Toast.LENGTH_SHORT).show();
						break;
					case 1:
						Toast.makeText(getActivity(), getString(R.string.vtuner_added), Toast.LENGTH_SHORT).show();
						break;
					}
					break;
				// Posted by the Go to Artist callback in getTrackInfo with an item that carries
				// only the artist name, id and a cover URL, which may be null. It opens
				// TIDAL_Artists with nTidalType 3.
				case 45059:
					TIDALItem item0 = (TIDALItem)msg.obj;

					bViewShow = true;

					TIDAL_Artists newFinal = new TIDAL_Artists();

					Bundle args = new Bundle();
					args.putString("strNaviTitle", item0.getArtist_name());
					args.putString("strUUID", item0.getArtist_id());
					args.putInt("nTidalType", 3);
					args.putString("strAlbumArt", item0.getCover());
					newFinal.setArguments(args);
					((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);
					break;
				// Posted by a track row's info button. It starts the favorite check for tracks
				// (type 2), whose answer returns as 47873.
				case 47872:
					TIDALItem obj = (TIDALItem)msg.obj;
					getPostFavoriteCheck(obj, 2, MainActivity.tidal_userId, "tracks", MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
					break;
				// arg1 1 means the track is already a favorite, so the menu shows the filled icon
				// and its Favorite entry deletes rather than adds.
				case 47873:
					TIDALItem obj0 = (TIDALItem)msg.obj;

					if (msg.arg1 == 0) {
						getTrackInfo(obj0, false);
					} else {
						getTrackInfo(obj0, true);
					}
					break;
				}
			}
		};

		return mViewGroup;
	}

	/**
	 * Shows the target playlists for trackId. The tapped row's section picks the action: the NEW
	 * row opens setCreateNewPlaylist, the CANCEL row closes the dialog, and any other row adds the
	 * track to that playlist.
	 */
	private void getPlaylistAdd(final ArrayList<TIDALItem> _arr, final int trackId) {
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		View customView = ((LayoutInflater)getActivity().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_dialog_tidal_addtoplaylist, null);

		TextView title = (TextView)customView.findViewById(R.id.dialog_list_title);
		title.setText(R.string.deezer_add_track_to_my_playlist);

		ListView listView = (ListView)customView.findViewById(R.id.dialog_list_listview);
		listView.setVisibility(View.VISIBLE);
		listView.setAdapter(new TIDALPlaylistAdapter(getActivity(), _arr));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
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
					// Adding takes two asynchronous calls: first the playlist's ETag and item
					// count, then the add itself using both. A successful add posts NOTICE with
					// arg1 1 so the toast is shown on the main thread; a failed one is silent.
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
								}
							}, false, itemCell.getUuid(), itemCell.getUuid(), eTag, String.valueOf(trackId), totalNumberOfItems,
							MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);

						}
					}, itemCell.getUuid(), MainActivity.tidal_countryCode);
					break;
				}
				// Runs after every branch, so the picker closes before the requests answer.
				// setCreateNewPlaylist has already dismissed it on the NEW branch.
				AD.dismiss();
			}
		});

		// The custom view is set after show() because an AlertDialog installs its own layout when
		// it is first created during show(); a view set earlier would be replaced.
		AD.show();
		AD.setContentView(customView);
		AD.setCanceledOnTouchOutside(false);
	}

	/**
	 * Asks for a playlist name. Done on the keyboard and the New button run the same steps: an
	 * empty name closes this dialog and shows a notice. Any other name creates the playlist,
	 * fetches the new playlist's ETag and adds trackId. A null uuid from the create call closes
	 * the dialog and stops.
	 */
	private void setCreateNewPlaylist(AlertDialog alert, final TIDALItem cellItem, final int trackId) {
		if (alert != null) {
			alert.dismiss();
		}

		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		View customView = ((LayoutInflater)getActivity().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_dialog_playlist, null);

		final EditText input = (EditText)customView.findViewById(R.id.dialog_playlist_edittext);
		final Button positiveButton = (Button)customView.findViewById(R.id.dialog_playlist_btn_positive);
		final Button negativeButton = (Button)customView.findViewById(R.id.dialog_playlist_btn_negative);

		positiveButton.setText(R.string.new_);
		negativeButton.setText(R.string.cancel);

		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action is handled. Returning false lets the editor's default
				// handling run too.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					Editable E = input.getText();
					String UserInputString = E.toString();
					if (UserInputString.equals("") || UserInputString == null) {
						AD.dismiss();
						setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
					} else {
						// The dialog stays open through create, ETag and add, and is dismissed
						// only when the add answers or the create call returns no uuid.
						TIDALSession.getPostUserCreatePlaylist(new TIDALCallBack.TIDALResponseUUIDCallback() {
							@Override
							public void onResponse(String uuid) {
								if (uuid == null) {
									AD.dismiss();
									return;
								}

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
												return;
											}
										}, false, uuid, cellItem.getId(), eTag, String.valueOf(trackId), totalNumberOfItems,
										MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
									}
								}, uuid, MainActivity.tidal_countryCode);

							}
						}, MainActivity.tidal_userId, UserInputString, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
					}
				}
				return false;
			}
		});

		// Same create, ETag and add sequence as the Done key above.
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Editable E = input.getText();
				String UserInputString = E.toString();
				if (UserInputString.equals("") || UserInputString == null) {
					AD.dismiss();
					setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
				} else {
					TIDALSession.getPostUserCreatePlaylist(new TIDALCallBack.TIDALResponseUUIDCallback() {
						@Override
						public void onResponse(String uuid) {
							if (uuid == null) {
								AD.dismiss();
								return;
							}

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
											return;
										}
									}, false, uuid, cellItem.getId(), eTag, String.valueOf(trackId), totalNumberOfItems,
									MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
								}
							}, uuid, MainActivity.tidal_countryCode);
						}
					}, MainActivity.tidal_userId, UserInputString, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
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
		// Clearing FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM lets the window take focus and
		// link the soft keyboard to the EditText. SOFT_INPUT_STATE_ALWAYS_VISIBLE then opens the
		// keyboard when the dialog appears.
		AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * Shows the six-entry track menu. Each entry carries a menu id that the click switch acts on.
	 * bFavorite chooses the Favorite icon and whether that entry deletes or adds. Does nothing
	 * when the fragment is detached.
	 */
	public void getTrackInfo(final TIDALItem item, final boolean bFavorite) {
		if (getActivity() != null) {
			AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
			final AlertDialog AD = ADB.create();
			View customView = ((LayoutInflater)getActivity().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alert_tidal_right_list, null);

			ListView lvRight = (ListView)customView.findViewById(R.id.lv_tidal_right);

			final ArrayList<RightSideViewController> arrItem = new ArrayList<RightSideViewController>();

			// Both branches below replace this first instance.
			RightSideViewController item0 = new RightSideViewController();
			if (bFavorite) {
				item0 = new RightSideViewController(720905,
						R.drawable.list_ic_tidal_favorite_on, "Favorite");
			} else {
				item0 = new RightSideViewController(720905,
						R.drawable.list_ic_tidal_favorite_off, "Favorite");
			}
			arrItem.add(item0);

			RightSideViewController item1 = new RightSideViewController(45056,
					R.drawable.selected_tidal_list_add_to_playlist, "Add to Playlist");
			arrItem.add(item1);

			RightSideViewController item2 = new RightSideViewController(45057,
					R.drawable.selected_tidal_list_radio, "Track Radio");
			arrItem.add(item2);

			RightSideViewController item3 = new RightSideViewController(45058,
					R.drawable.selected_tidal_list_trackinfo, "Track Info");
			arrItem.add(item3);

			RightSideViewController item4 = new RightSideViewController(45059,
					R.drawable.selected_tidal_list_go_to_artist, "Go to Artist");
			arrItem.add(item4);

			RightSideViewController item5 = new RightSideViewController(45060,
					R.drawable.selected_tidal_list_go_to_album, "Go to Album");
			arrItem.add(item5);

			RightSideViewControllerAdatper trackAdapter = new RightSideViewControllerAdatper(getActivity(), arrItem);
			lvRight.setAdapter(trackAdapter);
			lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
					RightSideViewController cell = arrItem.get(position);

					// The switch tests the menu id rather than the row position, so changing the
					// order of entries keeps their actions.
					switch (cell.getMenuID()) {
					case 45056:
						// Fetches up to 999 of the user's playlists and builds the picker list: a
						// New row, one row per playlist, then a Cancel row. The track id must
						// parse as an int to fit in arg1. A detached fragment or a null response
						// shows nothing.
						TIDALSession.getPostMenuMyPlaylists(new TIDALCallBack.TIDALResponseCallback() {
							@Override
							public void onResponse(String res) {
								if (getActivity() == null || res == null) {
									return;
								}

								ArrayList<TIDALItem> arrPlaylistAdd = new ArrayList<TIDALItem>();

								TIDALItem item0 = new TIDALItem();
								item0.setSection(TIDALSession.TIDAL_PLAYLISTS_LIST_NEW);
								item0.setTitle(getString(R.string.queue_new_playlist));
								arrPlaylistAdd.add(item0);

								try {
									JSONObject jsonObj = new JSONObject(res);
									JSONArray jsonArray = jsonObj.getJSONArray("items");

									for (int i=0;i<jsonArray.length();i++) {
										JSONObject jsonChiled = jsonArray.getJSONObject(i);

										TIDALItem itemPlayist = new TIDALItem();
										// Fetched rows are marked section 1. getPlaylistAdd sends
										// any row whose section is neither the NEW nor the CANCEL
										// constant to the add branch.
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
									msg.arg1 = Integer.parseInt(item.getId());
									msg.obj = arrPlaylistAdd;
									mMainHandler.sendMessage(msg);

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, MainActivity.tidal_userId, "playlists", 999, 0, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
						break;
					case 45057:
						// Track radio: up to 100 tracks seeded by this track replace the queue,
						// and playback starts from the first. A missing album or artist object
						// makes getJSONObject throw, which skips the whole queue. An empty result
						// changes nothing.
						TIDALSession.getPostTracksRadio(new TIDALCallBack.TIDALResponseCallback() {
							@Override
							public void onResponse(String res) {
								if (getActivity() == null || res == null) {
									return;
								}

								try {
									JSONObject jsonObj = new JSONObject(res);
									JSONArray jsonArray = jsonObj.getJSONArray("items");

									ArrayList<ContentItem> arrContents = new ArrayList<ContentItem>();

									for (int i=0;i<jsonArray.length();i++) {
										JSONObject jsonChiled = jsonArray.getJSONObject(i);

										ContentItem itemTrack = new ContentItem();
										itemTrack.setLocalMode(6);
										itemTrack.setItemClass(8);

										// Title, cover and name fields are read only when
										// non-null; the album and artist objects themselves must
										// be present.
										if (!jsonChiled.getJSONObject("album").isNull("title")) {
											itemTrack.setAlbum(jsonChiled.getJSONObject("album").getString("title"));
										}
										if (!jsonChiled.getJSONObject("artist").isNull("name")) {
											itemTrack.setArtist(jsonChiled.getJSONObject("artist").getString("name"));
										}

										itemTrack.setTitle(jsonChiled.getString("title"));

										// set albumart
										if (!jsonChiled.getJSONObject("album").isNull("cover")) {
											String _imageUrl = jsonChiled.getJSONObject("album").getString("cover");

											if (_imageUrl != null && _imageUrl.length() != 0) {
												String imageUrl = _imageUrl.replace("-", "/");
												imageUrl = ""+"http://resources.wimpmusic.com/images/"+imageUrl+"/320x320.jpg"+"";

												itemTrack.setAlbumArt(imageUrl);
												itemTrack.setAlbumArtUri(imageUrl);
											}
										}

										if (!jsonChiled.isNull("duration")) {
											itemTrack.setDuration(TIDALSession.getDuration(jsonChiled.getString("duration")));
										}

										itemTrack.setId(jsonChiled.getString("id"));

										arrContents.add(itemTrack);
									}

									if (arrContents.isEmpty()) {
										return;
									}

									// set index
									MainActivity.mQueueManager.playIndex = 0;
									// set item
									MainActivity.mQueueManager.setQueueDataAdd(arrContents);
									MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);

									// play music
									Message msg0 = new Message();
									msg0.what = MainActivity.STARTPLAY;
									msg0.obj = arrContents.get(0);	// first one
									MainActivity.mMainHandler.sendMessage(msg0);

								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						}, item.getId(), 100, MainActivity.tidal_countryCode);
						break;
					// Opens the description page for this track by id with nTidalType 2.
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
					case 45059:
						// Requests description type 3 for the track's artist to get a picture. A
						// non-empty picture key becomes a 640x428 URL, and anything else gives a
						// null cover. The item goes back to the handler as 45059 so the fragment
						// transaction runs on the main thread.
						TIDALSession.getPostDescription(new TIDALCallBack.TIDALResponseCallback() {
							@Override
							public void onResponse(String res) {
								if (getActivity() == null || res == null) {
									return;
								}

								try {
									JSONObject jsonTrack = new JSONObject(res);

									TIDALItem cellItem = new TIDALItem();
									cellItem.setArtist_name(item.getArtist_name());
									cellItem.setArtist_id(item.getArtist_id());

									if (!jsonTrack.isNull("picture")) {
										String _imageUrl = jsonTrack.getString("picture");

										if (_imageUrl != null && _imageUrl.length() != 0) {
											String imageUrl = _imageUrl.replace("-", "/");
											imageUrl = ""+"http://resources.wimpmusic.com/images/"+imageUrl+"/640x428.jpg"+"";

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
						}, 3, item.getArtist_id(), MainActivity.tidal_countryCode);
						break;
					// Opens the album of this track from the album fields stored on the track row,
					// with a 640x640 cover.
					case 45060:
						bViewShow = true;

						TIDAL_FinalView newFinal = new TIDAL_FinalView();

						Bundle args = new Bundle();
						args.putString("strNaviTitle", item.getAlbum_title());
						args.putString("strUUID", item.getAlbum_id());
						args.putInt("nTidalType", 1);

						// set albumart
						String _imageUrl = item.getAlbum_cover();

						if (_imageUrl != null && _imageUrl.length() != 0) {
							String imageUrl = _imageUrl.replace("-", "/");
							imageUrl = ""+"http://resources.wimpmusic.com/images/"+imageUrl+"/640x640.jpg"+"";
							args.putString("strAlbumArt", imageUrl);
						}
						newFinal.setArguments(args);
						((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);
						break;
					// Toggles the favorite with type 2, the same type used by the favorite check.
					// A delete posts NOTICE 0 and an add posts NOTICE 1; a failed request shows no
					// toast.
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
								}
							}, 2, MainActivity.tidal_userId, item.getId(), MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
						}
						break;
					}

					// Runs after every entry; the requests started above keep running after the
					// menu closes.
					AD.dismiss();
				}
			});

			AD.show();
			AD.setContentView(customView);
		}
	}

	/**
	 * Fetches the user's favorites for path and marks the item a favorite when any entry has the
	 * same id. A null response counts as not a favorite. The answer is posted as 47873 with arg1 1
	 * or 0, and that case opens the track menu. Nothing happens once the fragment is detached.
	 */
	public void getPostFavoriteCheck(final TIDALItem item, int type, String usersid, String path, String seesionId, String country) {
		TIDALSession.getPostTidalFavoriteCheck(new TIDALCallBack.TIDALResponseFavoriteCallback() {
			@Override
			public void onResponse(ArrayList<TIDALItem> res) {
				if (getActivity() != null) {
					boolean bFavorite = false;

					if (res != null) {
						for (int i=0;i<res.size();i++) {
							TIDALItem cell = res.get(i);

							if (item.getId().equals(cell.getId())) {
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
	 * First link of the fetch chain. Playlist rows (section 0) follow a "New Playlists" header.
	 * Success, a null response and a parse error all move on to getAlbums. If an item fails to
	 * parse, the rows added before it stay in arrWhatNew and appear at the next notify.
	 */
	public void getPlaylists(final String path, String browsingItem, int limit, int offset, String country) {
		TIDALSession.getPostGenresBrowsing(new TIDALCallBack.TIDALResponseCallback() {
			@Override
			public void onResponse(final String res) {
				// Checked before runOnUiThread because getActivity() is null once the fragment is
				// detached.
				if (getActivity() == null) {
					return;
				}
				// Rows are added on the UI thread, where the adapter and span lookup read arrWhatNew.
				getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
				// Returning here once the activity is gone ends the chain, so albums and tracks are
				// never requested for this page. A failed request still moves on to albums.
				if (getActivity() == null) {
					return;
				}
				if (res == null) {
					getAlbums(strPath, "albums", 4, 0, MainActivity.tidal_countryCode);
					return;
				}

				try {
					JSONObject jsonObj = new JSONObject(res);

					// Getting JSON Array node
					JSONArray jsonArray = jsonObj.getJSONArray("items");

					// A header is added only when the section has items, so an empty section takes
					// no row.
					if (jsonArray.length() > 0) {
						TIDALItem selection0 = new TIDALItem();
						selection0.setSection(-1);
						selection0.setSectionHeader(TIDALItem.SECTIONHEADER_PLAYLISTS);
						selection0.setTitle("New Playlists");
						arrWhatNew.add(selection0);
					}

					// looping through All data
					for (int i=0;i<jsonArray.length();i++) {
						JSONObject jsonChiled = jsonArray.getJSONObject(i);

						TIDALItem itemPlayist = new TIDALItem();
						itemPlayist.setSection(0);
						itemPlayist.setUuid(jsonChiled.getString("uuid"));
						itemPlayist.setTitle(jsonChiled.getString("title"));
						itemPlayist.setNumberOfTracks(jsonChiled.getString("numberOfTracks"));
						// The creator object must be present, since getJSONObject throws
						// otherwise; only its null fields are skipped.
						if (!jsonChiled.getJSONObject("creator").isNull("id")) {
							itemPlayist.setCreator_id(jsonChiled.getJSONObject("creator").getString("id"));
						}
						if (!jsonChiled.getJSONObject("creator").isNull("name")) {
							itemPlayist.setCreator_name(jsonChiled.getJSONObject("creator").getString("name"));
						}
						if (!jsonChiled.getJSONObject("creator").isNull("type")) {
							itemPlayist.setCreator_type(jsonChiled.getJSONObject("creator").getString("type"));
						}
						itemPlayist.setDescription(jsonChiled.getString("description"));
						itemPlayist.setDuration(jsonChiled.getString("duration"));
						itemPlayist.setLastUpdated(jsonChiled.getString("lastUpdated"));
						itemPlayist.setCreated(jsonChiled.getString("created"));
						itemPlayist.setType(jsonChiled.getString("type"));
						itemPlayist.setPublicPlaylist(jsonChiled.getString("publicPlaylist"));
						itemPlayist.setUrl(jsonChiled.getString("url"));
						itemPlayist.setImage(jsonChiled.getString("image"));
						itemPlayist.setPopularity(jsonChiled.getString("popularity"));

						arrWhatNew.add(itemPlayist);
					}

					// The handler is null when the response arrives before onCreateView; the rows
					// are still kept and shown by the adapter attached there.
					if (mMainHandler != null) {
						mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
					}

					// The chain goes on with the strPath field, not the path parameter. The catch
					// below makes the same call, so a parse error still loads albums.
					getAlbums(strPath, "albums", 4, 0, MainActivity.tidal_countryCode);

				} catch (JSONException e) {
					e.printStackTrace();
					getAlbums(strPath, "albums", 4, 0, MainActivity.tidal_countryCode);
				}
				}
				});

			}
		}, path, browsingItem, limit, offset, country);
	}

	/**
	 * Second link. Album rows (section 1) follow a "New Albums" header, and the chain then asks
	 * for 10 tracks. A null response or a parse error also moves on to getTracks.
	 */
	public void getAlbums(final String path, String browsingItem, int limit, int offset, String country) {
		TIDALSession.getPostGenresBrowsing(new TIDALCallBack.TIDALResponseCallback() {
			@Override
			public void onResponse(final String res) {
				if (getActivity() == null) {
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
				if (getActivity() == null) {
					return;
				}
				if (res == null) {
					getTracks(strPath, "tracks", 10, 0, MainActivity.tidal_countryCode);
					return;
				}

				try {
					JSONObject jsonObj = new JSONObject(res);

					// Getting JSON Array node
					JSONArray jsonArray = jsonObj.getJSONArray("items");

					if (jsonArray.length() > 0) {
						TIDALItem selection0 = new TIDALItem();
						selection0.setSection(-1);
						selection0.setSectionHeader(TIDALItem.SECTIONHEADER_ALBUMS);
						selection0.setTitle("New Albums");
						arrWhatNew.add(selection0);
					}

					// looping through All data
					for (int i=0;i<jsonArray.length();i++) {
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
						// The artist object must exist; its null id, name and type are skipped.
						if (!jsonChiled.getJSONObject("artist").isNull("id")) {
							itemArtist.setArtist_id(jsonChiled.getJSONObject("artist").getString("id"));
						}
						if (!jsonChiled.getJSONObject("artist").isNull("name")) {
							itemArtist.setArtist_name(jsonChiled.getJSONObject("artist").getString("name"));
						}
						if (!jsonChiled.getJSONObject("artist").isNull("type")) {
							itemArtist.setArtist_type(jsonChiled.getJSONObject("artist").getString("type"));
						}
						if (!jsonChiled.isNull("audioQuality")) {
							itemArtist.setAudioQuality(jsonChiled.getString("audioQuality"));
						}
						if (!jsonChiled.isNull("explicit")) {
							itemArtist.setExplicit(jsonChiled.getString("explicit"));
						}

						arrWhatNew.add(itemArtist);
					}

					if(mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);

					// Same call as in the catch below, so the tracks section loads even when album
					// parsing fails.
					getTracks(strPath, "tracks", 10, 0, MainActivity.tidal_countryCode);

				} catch (JSONException e) {
					e.printStackTrace();
					getTracks(strPath, "tracks", 10, 0, MainActivity.tidal_countryCode);
				}
				}
				});

			}
		}, path, browsingItem, limit, offset, country);
	}

	/**
	 * Last link. Track rows (section 2) follow a "New Tracks" header, and the album fields kept
	 * here feed the queue, the cover and Go to Album. A null response, a parse error and success
	 * all hide the overlay; a detached fragment leaves it as it is.
	 */
	public void getTracks(final String path, String browsingItem, int limit, int offset, String country) {
		TIDALSession.getPostGenresBrowsing(new TIDALCallBack.TIDALResponseCallback() {
			@Override
			public void onResponse(final String res) {
				if (getActivity() == null) {
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
				if (getActivity() == null) {
					return;
				}
				if (res == null) {
					bProgressDisable = true;
					getProgress();
					return;
				}

				try {
					JSONObject jsonObj = new JSONObject(res);

					// Getting JSON Array node
					JSONArray jsonArray = jsonObj.getJSONArray("items");

					if (jsonArray.length() > 0) {
						TIDALItem selection0 = new TIDALItem();
						selection0.setSection(-1);
						selection0.setSectionHeader(TIDALItem.SECTIONHEADER_TRACKS);
						selection0.setTitle("New Tracks");
						arrWhatNew.add(selection0);
					}

					// looping through All data
					for (int i=0;i<jsonArray.length();i++) {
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
						// The album object must be present; only its null id, title and cover are
						// skipped.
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

						arrWhatNew.add(itemArtist);
					}

					if(mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);

					// The flag stays true, so later rebuilds of the view do not show the overlay
					// again.
					bProgressDisable = true;
					getProgress();

				} catch (JSONException e) {
					e.printStackTrace();

					bProgressDisable = true;
					getProgress();
				}
				}
				});

			}
		}, path, browsingItem, limit, offset, country);
	}

	/**
	 * Shows the overlay while bProgressDisable is false and hides it once it is true. The change
	 * is posted through runOnUiThread so any thread may call this. It does nothing when the
	 * fragment is detached or before the overlay view has been found.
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
	 * Back navigation is handled by MainActivity's handler, not by this fragment.
	 */
	private View.OnClickListener onBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
		}
	};

	private View.OnClickListener onMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.TIDAL_MENU_OFEN);
		}
	};

	private View.OnClickListener onSearchClickListner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			createNewSearch();
		}
	};

	/**
	 * Maps each row of arrWhatNew to one of four layouts by its section and binds it. It holds no
	 * rows of its own, so a new instance per view shows the same data.
	 */
	private class TIDAL_Menu_Genres_SecondViewAdapter extends RecyclerView.Adapter<ViewHodler> {
		/**
		 * The tag is set to the track item in onBindViewHolder, so a recycled button reports the
		 * row it is bound to now.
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

		/**
		 * The tag is the header item; the handler reads its section header to pick the More page.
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

		public TIDAL_Menu_Genres_SecondViewAdapter() {
		}

		@Override
		public int getItemCount() {
			// Rows come straight from the shared list, which is why every change to it must be
			// followed by a notify.
			return arrWhatNew.size();
		}

		@Override
		public void onBindViewHolder(ViewHodler cell, int position) {
			TIDALItem cellItem = arrWhatNew.get(position);

			// Header rows get a fixed MORE label and an icon chosen by the section header; other
			// header values keep whatever icon the view already had.
			if (getItemViewType(position) == -1) {
				cell.text_more.setText("MORE");
				cell.img_more.setImageResource(R.drawable.listview_brnext_on);

				cell.text_section.setText(cellItem.getTitle());
				switch (cellItem.getSectionHeader()) {
				case TIDALItem.SECTIONHEADER_PLAYLISTS:	// Playlists
					cell.img_icon.setImageResource(R.drawable.list_ic_tidal_playlists);
					break;
				case TIDALItem.SECTIONHEADER_ALBUMS:	// Albums
					cell.img_icon.setImageResource(R.drawable.list_ic_tidal_albums);
					break;
				case TIDALItem.SECTIONHEADER_TRACKS:	// Tracks
					cell.img_icon.setImageResource(R.drawable.list_ic_tidal_tracks);
					break;
				}

				cell.text_more.setTag(cellItem);
				cell.text_more.setOnClickListener(onMoreClickListener);
			} else if (getItemViewType(position) == 0) {
				// Playlist cells are colWidth wide and 50 shorter than wide.
				cell.itemView.setLayoutParams(new AbsListView.LayoutParams(colWidth, colWidth-50));

				// TIDALSession.sec2String formats the stored duration for the "N tracks ( duration
				// )" line.
				String duration = TIDALSession.sec2String(cellItem.getDuration());

				cell._title.setTypeface(MainActivity.SYSTEM_FONT);
				cell._artist.setTypeface(MainActivity.SYSTEM_FONT);
				
				cell._title.setText(cellItem.getTitle());
				cell._artist.setText(cellItem.getNumberOfTracks()+" tracks"+" ( "+duration+" )");

				String _imageUrl = cellItem.getImage();

				if (_imageUrl != null && _imageUrl.length() != 0) {
					String imageUrl = _imageUrl.replace("-", "/");
					imageUrl = ""+"http://resources.wimpmusic.com/images/"+imageUrl+"/480x320.jpg"+"";

					if (imageUrl.trim().length()==0) {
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
				// Album cells are 110 taller than wide, leaving room for the title, artist and
				// badge under the square cover.
				cell.itemView.setLayoutParams(new AbsListView.LayoutParams(colWidth, colWidth+110));

				cell._title.setTypeface(MainActivity.SYSTEM_FONT);
				cell._artist.setTypeface(MainActivity.SYSTEM_FONT);
				
				cell._title.setText(cellItem.getTitle());
				cell._artist.setText(cellItem.getArtist_name());

				String _imageUrl = cellItem.getCover();

				if (_imageUrl != null && _imageUrl.length() != 0) {
					String imageUrl = _imageUrl.replace("-", "/");
					imageUrl = ""+"http://resources.wimpmusic.com/images/"+imageUrl+"/320x320.jpg"+"";

					if (imageUrl.trim().length()==0) {
						cell._albumart.setImageResource(R.drawable.list_ic_tidal_trans_h);
					} else {
						Picasso.with(getActivity())
						.load(imageUrl)
						.error(R.drawable.list_ic_tidal_trans_h)
						.placeholder(R.drawable.list_ic_tidal_trans_h)
						.into(cell._albumart);
					}
				}

				// Badge choice: high quality and explicit give the combined icon, high quality
				// alone the quality icon, explicit alone the explicit icon, and neither hides the
				// badge. Each branch sets visibility because holders are reused for other rows.
				if (cellItem.getAudioQuality() && cellItem.getExplicit()) {
					cell._button_track_hires.setVisibility(View.VISIBLE);
					cell._button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_hiresexplicit_off);
				} else {
					if (cellItem.getAudioQuality()) {
						cell._button_track_hires.setVisibility(View.VISIBLE);
						cell._button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_quality_off);
					} else if (cellItem.getExplicit()) {
						cell._button_track_hires.setVisibility(View.VISIBLE);
						cell._button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_explicit_off);
					} else {
						cell._button_track_hires.setVisibility(View.GONE);
					}
				}
			} else {
				// Every section other than -1, 0 and 1 is bound as a track row.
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
					String imageUrl = _imageUrl.replace("-", "/");
					imageUrl = ""+"http://resources.wimpmusic.com/images/"+imageUrl+"/320x320.jpg"+"";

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

				// Same badge rules as the album cell, using the track layout's own button.
				if (cellItem.getAudioQuality() && cellItem.getExplicit()) {
					cell.button_track_hires.setVisibility(View.VISIBLE);
					cell.button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_hiresexplicit_off);
				} else {
					if (cellItem.getAudioQuality()) {
						cell.button_track_hires.setVisibility(View.VISIBLE);
						cell.button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_quality_off);
					} else if (cellItem.getExplicit()) {
						cell.button_track_hires.setVisibility(View.VISIBLE);
						cell.button_track_hires.setBackgroundResource(R.drawable.list_ic_tidal_explicit_off);
					} else {
						cell.button_track_hires.setVisibility(View.GONE);
					}
				}

				// Only track rows get the info listener; its tag is the item used by the favorite
				// check and the menu.
				cell.button_info.setTag(cellItem);
				cell.button_info.setOnClickListener(onInfoClickListener);
			}
		}

		/**
		 * Header rows give -1, playlists 0, albums 1, and any other section 2. For example, a row
		 * with section 5 gets the track layout.
		 */
		@Override
		public int getItemViewType(int position) {
			TIDALItem cellItem = arrWhatNew.get(position);
			return cellItem.getSection() != -1 ?
					cellItem.getSection() == 0 ?
							0 : cellItem.getSection() == 1 ?
									1 : 2 : -1;
		}

		/**
		 * Each layout has its own holder type. The holder finds only that layout's views and
		 * leaves the others null, so binding must use the fields of the same type.
		 */
		@Override
		public ViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
			
			View sView;
			ViewHodler hodler;
			
			if (viewType == -1) {
				sView = mInflater.inflate(R.layout.list_tidal_sectionheader_more, parent, false);
				hodler = new ViewHodler(sView, -1);
			} else {
				if (viewType == 0) {
					sView = mInflater.inflate(R.layout.list_tidal_playlists, parent, false);
					hodler = new ViewHodler(sView, 0);
				} else if (viewType == 1) {
					sView = mInflater.inflate(R.layout.list_tidal_albums, parent, false);
					hodler = new ViewHodler(sView, 1);
				} else {
					sView = mInflater.inflate(R.layout.list_tidal_tracks, parent, false);
					hodler = new ViewHodler(sView, 2);
				}
			}

			return hodler;
		}
	}

	/**
	 * Holds the views of one of four layouts. The underscore fields serve playlist and album
	 * cells, the plain ones track rows, and the image fields serve headers.
	 */
	private class ViewHodler extends RecyclerView.ViewHolder {
		ImageView img_icon, img_more;
		TextView text_section, text_more;
		ImageView _albumart;
		TextView _title, _artist;
		Button _button_track_hires;

		Button button_info, button_track_hires;
		ImageView img_albumart;
		TextView text_title, text_detail;
		TextView text_duration;

		/**
		 * Reads the row at the holder's current position when clicked and sends 0, 1 or 2 for a
		 * playlist, album or track. Header rows send nothing; their MORE label has its own
		 * listener.
		 */
		private View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TIDALItem cellItem = arrWhatNew.get(ViewHodler.this.getPosition());

				if (cellItem.getSection() != -1) {	// not a header
					if (cellItem.getSection() == 0) {	// playlists
						Message msg = new Message();
						msg.what = 0;
						msg.obj = arrWhatNew.get(ViewHodler.this.getPosition());
						mMainHandler.sendMessage(msg);
					} else if (cellItem.getSection() == 1) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = arrWhatNew.get(ViewHodler.this.getPosition());
						mMainHandler.sendMessage(msg);
					} else if (cellItem.getSection() == 2) {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = arrWhatNew.get(ViewHodler.this.getPosition());
						mMainHandler.sendMessage(msg);
					}
				}
			}
		};

		public ViewHodler(View convertView, int type) {
			super(convertView);
			
			if (type == -1) {
				img_icon = (ImageView) convertView.findViewById(R.id.image_section_icon);
				img_more = (ImageView) convertView.findViewById(R.id.image_section_more);

				text_section = (TextView) convertView.findViewById(R.id.text_section_title);
				text_more = (TextView) convertView.findViewById(R.id.text_section_more);
			} else if (type == 0) {
				_title = (TextView)convertView.findViewById(R.id.text_tidal_title);
				_artist = (TextView)convertView.findViewById(R.id.text_tidal_detail);
				_albumart = (ImageView)convertView.findViewById(R.id.image_tidal_albumart);
			} else if (type == 1) {
				_title = (TextView)convertView.findViewById(R.id.text_tidal_title);
				_artist = (TextView)convertView.findViewById(R.id.text_tidal_detail);
				_albumart = (ImageView)convertView.findViewById(R.id.image_tidal_albumart);

				_button_track_hires = (Button)convertView.findViewById(R.id.button_track_hires);
			} else {
				text_title = (TextView)convertView.findViewById(R.id.text_track_title);
				text_detail = (TextView)convertView.findViewById(R.id.text_track_detail);
				text_duration = (TextView)convertView.findViewById(R.id.text_track_duration);
				img_albumart = (ImageView)convertView.findViewById(R.id.image_track_albumart);

				button_info = (Button)convertView.findViewById(R.id.button_track_info);
				button_track_hires = (Button)convertView.findViewById(R.id.button_track_hires);
			}

			// Set on every row, headers included, where the click does nothing.
			convertView.setOnClickListener(mOnClickListener);
		}
	}

	/**
	 * Uses the navigation views found in onCreateView, so it can only run after them. The title
	 * comes from strNaviTitle set in onCreate.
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
	 * Asks for a search term. Done on the keyboard and the positive button run the same steps: an
	 * empty term closes the dialog and shows a notice. Any other term opens TIDAL_Search with the
	 * raw text in the title and the encoded text as strPath; for example, "a b" gives the title
	 * "Search:a b".
	 */
	protected void createNewSearch() {
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		View customView = ((LayoutInflater)getActivity().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_dialog_deezer, null);

		final EditText input = (EditText)customView.findViewById(R.id.dialog_playlist_edittext);
		TextView title = (TextView)customView.findViewById(R.id.dialog_playlist_title);
		title.setText(R.string.search_hint);
		final Button postiButton = (Button)customView.findViewById(R.id.dialog_playlist_btn_positive);
		final Button negativeButton = (Button)customView.findViewById(R.id.dialog_playlist_btn_negative);

		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					Editable E = input.getText();
					String UserInputString = E.toString();
					if (UserInputString.equals("") || UserInputString == null) {
						AD.dismiss();
						setTitleMessageDialog(R.string.notice, R.string.please_enter_search_name);
					} else {
						// Marks that this fragment navigated away, so the overlay stays hidden
						// when its view is rebuilt on return.
						bViewShow = true;

						// The term is encoded with TIDALSession.getEncodeURLComponent because it
						// becomes the path of the search request.
						String _UserInputString = TIDALSession.getEncodeURLComponent(UserInputString);

						TIDAL_Search search = new TIDAL_Search();

						Bundle args = new Bundle();
						args.putString("strNaviTitle", "Search:"+UserInputString);
						args.putString("strPath", _UserInputString);

						search.setArguments(args);

						((BaseContainerFragment) getParentFragment()).replaceFragment(search, true);

						AD.dismiss();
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
				if (UserInputString.equals("") || UserInputString == null) {
					AD.dismiss();
					setTitleMessageDialog(R.string.notice, R.string.please_enter_search_name);
				} else {
					bViewShow = true;

					String _UserInputString = TIDALSession.getEncodeURLComponent(UserInputString);

					TIDAL_Search search = new TIDAL_Search();

					Bundle args = new Bundle();
					args.putString("strNaviTitle", "Search:"+UserInputString);
					args.putString("strPath", _UserInputString);

					search.setArguments(args);
					
					((BaseContainerFragment) getParentFragment()).replaceFragment(search, true);

					AD.dismiss();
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
		// Clearing these flags lets the dialog take focus and show the soft keyboard for the
		// search field.
		AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * Shows a notice dialog from two string resource ids. It is posted through runOnUiThread so
	 * network callbacks can call it too, and nothing happens when the fragment is detached.
	 */
	public void setTitleMessageDialog(final int title, final int message) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
					final AlertDialog AD = ADB.create();
					View customView = ((LayoutInflater)getActivity().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_dialog_common_deezerlist, null);

					TextView titleTextView = (TextView)customView.findViewById(R.id.dialog_list_title);
					TextView messageTextView = (TextView)customView.findViewById(R.id.dialog_list_message);
					messageTextView.setVisibility(View.VISIBLE);
					messageTextView.setGravity(Gravity.CENTER);

					Button cancelBtn = (Button)customView.findViewById(R.id.dialog_list_btn_cancel);
					cancelBtn.setText(R.string.ok);

					titleTextView.setText(title);
					messageTextView.setText(message);

					titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
					cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);
					messageTextView.setTypeface(MainActivity.SYSTEM_FONT);

					cancelBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AD.dismiss();
						}
					});

					// The custom view is set after show() for the same reason as in
					// getPlaylistAdd.
					AD.show();
					AD.setContentView(customView);
				}
			});
		}
	}
}
