/*
 * Builds a list of music sources in arrListServer, draws it through BrowserUIAdapter, and turns a
 * tapped row into a browser fragment handed to the parent BaseContainerFragment. getDeviceCheck
 * fills the list with headers (nDevType -1), fixed service rows and the media servers
 * McntJniController reports; a self-reposting runnable repeats it every three seconds, and the
 * refresh button runs a device search first. bRunning keeps these refreshes from overlapping, and
 * bProgressDisable with getProgress or UIHandler sets the loading overlay. onCreate must run
 * before onCreateView, which binds the list and adapter onCreate creates and assigns the static
 * handlers, null until then.
 */
package com.ixvetor.browser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovan.DLog;
import com.torvovan.DeviceItem;
import com.torvovan.McntJniController;
import com.torvovan.McntJniControllerAPI;
import com.torvovan.McntJniControllerCallBack.BooleanCallResponseCallback;
import com.ixvetor.HttpConnectionCheckTask;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.ResultCallBackHttpCheck.OnResponseCallBackHttpCheck;
import com.ixvetor.fragment.BaseContainerFragment;
import com.dropbox.Browser_Dropbox;
import com.dropbox.core.android.Auth;
import com.microsoft.live.LiveAuthClient;
import com.microsoft.live.LiveAuthException;
import com.microsoft.live.LiveAuthListener;
import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveConnectSession;
import com.microsoft.live.LiveStatus;
import com.zalmetro.Browser_OneDrive;
import com.zalmetro.Config;
import com.zalmetro.LiveSdkApplication;
import com.veltabex.VeltabexCallBack.ResponseBooleanCallback;
import com.veltabex.VeltabexCallBack.ResponseFragmentCallback;
import com.veltabex.VeltabexSession;
import com.veltabex.discover.Veltabex_Menu_DiscoverViewController;
import com.veltabex.favourites.Veltabex_Menu_FavouritesViewController;
import com.veltabex.login.Veltabex_Login;
import com.veltabex.playlists.Veltabex_Menu_Playlists;
import com.veltabex.purchases.Veltabex_Menu_PurchasesViewController;
import com.veltabex.search.Veltabex_Menu_Search;
import com.veltabex.settings.Veltabex_Menu_Settings;
import com.veltabex.sidemenu.Veltabex_LeftSideViewController;
import com.squareup.picasso.Picasso;
import com.renlatra.TIDALCallBack.TIDALResponseCallback;
import com.renlatra.TIDALCallBack.TIDALResponseFragmentCallback;
import com.renlatra.TIDALSession;
import com.renlatra.TIDAL_Menu_Discovery;
import com.renlatra.TIDAL_Menu_Genres;
import com.renlatra.TIDAL_Menu_MyFavorites;
import com.renlatra.TIDAL_Menu_MyPlaylists;
import com.renlatra.TIDAL_Menu_Playlists;
import com.renlatra.TIDAL_Menu_Rising;
import com.renlatra.TIDAL_Menu_WhatNew;
import com.renlatra.login.TIDAL_Login;
import com.renlatra.settings.TIDAL_Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Top-level source list of the library tab. Section headers, streaming and cloud services, local
 * storage and network media servers are listed here, and a tapped row opens its browser in the
 * parent container. Static handlers let other classes drive this list and the TIDAL and Veltabex
 * menus.
 */
@SuppressWarnings("deprecation")
public class Browser extends Fragment {
	public static final String TAG = "Browser";

	/**
	 * OneDrive application object and auth client. onCreate and onResume each build a new client
	 * and register it with mApp.setAuthClient, and cheackSkydrive, SkyDriveLogin and
	 * SkyDrivelogOut use whichever client was built last.
	 */
	private LiveSdkApplication mApp;
	private LiveAuthClient mAuthClient;
	/**
	 * Message code for UIHandler that runs stopActivity, hiding the loading overlay.
	 */
	public static final int STOPACTIVITY = 0x4444;

	/**
	 * Same value as the 0x1A01 literal that mBrowserHandler tests; that message sets bViewShow so
	 * the periodic loop refreshes again.
	 */
	public static final int VIEW_SHOW = 0x1A01;

	/**
	 * Passed to Auth.startOAuth2Authentication when no Dropbox token is saved.
	 */
	private static final String APP_KEY = "YOUR_DROPBOX_APP_KEY";
	private static final String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";

	public static final String ACCOUNT_PREFS_NAME = "prefs";
	public static final String ACCESS_KEY_NAME = "ACCESS_KEY";
	public static final String ACCESS_SECRET_NAME = "ACCESS_SECRET";

	/**
	 * Assigned in onCreateView, so it is null before the first view is built. Codes 0xb001 to
	 * 0xb007 open TIDAL menu pages 1 to 7, 0xb008 opens settings and 0xB0009 only resets the menu
	 * index.
	 */
	public static Handler TIDAL_HANDLER = null;
	/**
	 * Assigned in onCreateView next to TIDAL_HANDLER; it takes the side-menu codes defined by
	 * Veltabex_LeftSideViewController.
	 */
	public static Handler VELTABEX_HANDLER = null;

	/**
	 * Dropbox access token. getAccessToken and retrieveAccessToken write it, and getUserAccount
	 * opens Dropbox only when it is non-null.
	 */
	public static String ACCESS_TOKEN;

	/**
	 * Assigned in onCreateView. getDeviceCheck posts 0xA094 to it, so getDeviceCheck needs the
	 * view to have been created first.
	 */
	public static Handler mBrowserHandler = null;

	/**
	 * Assigned in onCreate. Message 0 shows or hides the loading overlay according to
	 * bProgressDisable, and STOPACTIVITY hides it.
	 */
	public static Handler UIHandler = null;
	/**
	 * Reset in onCreate and whenever a TIDAL page opens through TIDAL_HANDLER; only the settings
	 * code 0xb008 sets it to true.
	 */
	public static boolean bTidalProgress = false;

	/**
	 * True while a getDeviceCheck rebuild or the search task is in progress. getDeviceCheck, the
	 * refresh button and the periodic runnable do nothing while it is set; the 0xA094 and 0xA019
	 * messages, setWifidisconnected and the task's onPostExecute clear it.
	 */
	private boolean bRunning = false;

	/**
	 * The hosting activity, captured in onCreate; the adapter, the notice dialogs and Picasso all
	 * use it.
	 */
	private Context mContext = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mApp = (LiveSdkApplication) getActivity().getApplication();
		mAuthClient = new LiveAuthClient(mApp,
				"YOUR_ONEDRIVE_CLIENT_ID");
		mApp.setAuthClient(mAuthClient);

		mContext = getActivity();
		bTidalProgress = false;
		actMain = (MainActivity) getActivity();

		// Created on the thread running onCreate, so its messages run there. The getActivity check
		// drops messages that arrive after the fragment is detached.
		UIHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (getActivity() != null) {
					switch (msg.what) {
					case 0:
						if (bProgressDisable) {
							mProgressLoading.setVisibility(View.GONE);

						} else {
							mProgressLoading.setVisibility(View.VISIBLE);

						}
						break;
					case STOPACTIVITY:

						stopActivity();
						break;
					}
				}
			}
		};

		// Runs the periodic runnable from onCheckDeviceList; removing callbacks from this handler
		// is how that loop is stopped.
		handleCheckList = new Handler();

		// With bViewShow true, the following onCreateView starts the periodic refresh loop.
		bViewShow = true;

		MainActivity.BROWSERCONTENTNONULL = false;
		// The loading overlay starts hidden.
		bProgressDisable = true;

		if (MainActivity.mMainHandler != null) {
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.TAB_CHECK);
		}

		// The adapter reads arrListServer directly, so later code clears and refills this one list
		// rather than replacing it. Creating both here means a recreated view keeps the rows
		// already built.
		arrListServer = new ArrayList<DeviceItem>();
		mBrowseradapter = new BrowserUIAdapter(mContext);

	}

	ListView mListView = null;
	private ViewGroup mViewGroup = null;
	private Button mBtnNaviLeft = null;
	private Button mBtnNaviRight1 = null;
	private Button mBtnNaviRight2 = null;
	private TextView mTxtNaviTitle = null;

	/**
	 * dlgNotice holds the single notice dialog: setTitleMessageDialog dismisses a showing one
	 * before building the next, and its OK button dismisses through this field.
	 */
	private AlertDialog.Builder dlgNoticeBuilder = null;
	private AlertDialog dlgNotice = null;

	private ArrayList<DeviceItem> arrListServer = null;
	Handler handleCheckList = null;
	/**
	 * The current periodic runnable, or null when no loop has been started or the last one was
	 * cancelled.
	 */
	Runnable runCheckList = null;
	BrowserUIAdapter mBrowseradapter = null;

	private FrameLayout mProgressLoading = null;
	/**
	 * True means hide the loading overlay. The flag takes effect only when getProgress or a
	 * UIHandler message 0 runs.
	 */
	private boolean bProgressDisable = false;
	/**
	 * False after a server or local storage is opened, which makes the periodic runnable skip
	 * refreshes until VIEW_SHOW or the Veltabex search sets it back to true.
	 */
	boolean bViewShow = false;

	/**
	 * Used by the search task's doInBackground for the Wi-Fi connection check.
	 */
	MainActivity actMain = null;

	/**
	 * Refresh button: runs a full device search unless a refresh already holds bRunning.
	 */
	private OnClickListener onNaviRight2ClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (bRunning == false) {
				McntJniControllerAsyncTask mTask = new McntJniControllerAsyncTask();
				// From API 11, executeOnExecutor with THREAD_POOL_EXECUTOR runs the task in
				// parallel with other AsyncTasks instead of queuing behind them on the serial
				// default executor.
				if (Build.VERSION.SDK_INT >= 11) {
					mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							true);
				} else {
					mTask.execute(true);
				}
			}

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mViewGroup = (ViewGroup) inflater.inflate(R.layout.browser_new,
				container, false);

		mBtnNaviLeft = (Button) mViewGroup.findViewById(R.id.btn_left_navibar);
		mBtnNaviRight1 = (Button) mViewGroup
				.findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 = (Button) mViewGroup
				.findViewById(R.id.btn_right2_navibar);
		mTxtNaviTitle = (TextView) mViewGroup
				.findViewById(R.id.txt_center_navibar);

		mListView = (ListView) mViewGroup.findViewById(R.id.list);
		mProgressLoading = (FrameLayout) mViewGroup
				.findViewById(R.id.progress_loading);

		mBtnNaviLeft.setVisibility(View.INVISIBLE);

		mTxtNaviTitle.setText(R.string.connect_library);
		mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);
		mBtnNaviRight1.setVisibility(View.GONE);

		mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_setting);
		mBtnNaviRight2
				.setBackgroundResource(R.drawable.selector_topnavi_btn_refresh);
		mBtnNaviRight2.setOnClickListener(onNaviRight2ClickListener);

		// The adapter and list come from onCreate, so each recreated view shows the rows already
		// built.
		mListView.setAdapter(mBrowseradapter);
		mListView.setOnItemClickListener(onItemClickListener);

		// Codes: 0xAAAA shows the offline list, 0x0000 rebuilds the list, 0xA010 appends the
		// DeviceItem in obj, 0xA094 ends a rebuild, 0xA019 opens the server in obj when arg1 is
		// not negative, 0x1A01 is VIEW_SHOW, 0x0004 starts a native device search, and 0x3333 and
		// 0x3334 log out of Dropbox and OneDrive.
		mBrowserHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (getActivity() != null) {

					if (msg.what == 0xAAAA) {
						setWifidisconnected();
					} else if (msg.what == 0x0000) {
						getBrowserStart();
					} else if (msg.what == 0xA010) {
						DeviceItem tmpItem = new DeviceItem();
						tmpItem = (DeviceItem) msg.obj;
						// No duplicate check is made; the next getDeviceCheck clears and rebuilds
						// the whole list.
						arrListServer.add(tmpItem);
						mBrowseradapter.notifyDataSetChanged();
					} else if (msg.what == 0xA094) {
						// End of a rebuild started by getDeviceCheck: hide the overlay, release
						// bRunning and redraw the rows it added.
						bProgressDisable = true;
						getProgress();
						bRunning = false;
						mBrowseradapter.notifyDataSetChanged();
					} else if (msg.what == 0xA019) {
						// Both flags are cleared even when arg1 is negative, so a failed selection
						// also pauses the periodic refresh while opening nothing.
						bRunning = false;
						bViewShow = false;
						if (msg.arg1 >= 0) {
							DeviceItem tmpItem = (DeviceItem) msg.obj;
							BrowserBrowseContentserver newBrowserBrowse = new BrowserBrowseContentserver();
							Bundle args = new Bundle();
							args.putString("titlename", tmpItem.strName);
							// "0" is the server's root container, the same id a direct tap on a
							// server row uses.
							args.putString("id", "0");
							args.putString("sort", "");
							args.putBoolean("start", true);
							args.putString("deviceudn", tmpItem.strUdn);
							newBrowserBrowse.setArguments(args);
							((BaseContainerFragment) getParentFragment())
									.replaceFragment(newBrowserBrowse, true);
						}

					} else if (msg.what == 0x1A01) {
						bViewShow = true;

					} else if (msg.what == 0x0004) {

						McntJniController.searchDevice();

					} else if (msg.what == 0x3333) {
						DropBoxlogOut();

					} else if (msg.what == 0x3334) {
						SkyDrivelogOut();
					}
				}
			}
		};

		if (bViewShow) {
			bProgressDisable = true;
			getProgress();

			if (runCheckList != null) {
				handleCheckList.removeCallbacks(runCheckList);
				runCheckList = null;
			}
			onCheckDeviceList();
		} else {
			// No loop is started here; a loop started by an earlier view is left running and
			// refreshes again once bViewShow is set.
			bProgressDisable = true;
			getProgress();
		}

		// Each code from 0xb001 to 0xb007 first asks MainActivity to clear the TIDAL state and
		// opens its page only when the callback reports true, recording the page as
		// nTidalMenuIndex 1 to 7.
		TIDAL_HANDLER = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				MainActivity actMain = (MainActivity) getActivity();
				switch (msg.what) {
				case 0xb001:
					actMain.getTidalClearCallback(new TIDALResponseFragmentCallback() {
						@Override
						public void onResponse(boolean res) {

							if (res) {
								Browser.bTidalProgress = false;
								MainActivity.nTidalMenuIndex = 1;

								TIDAL_Menu_WhatNew tidal_whatsnew = new TIDAL_Menu_WhatNew();
								((BaseContainerFragment) getParentFragment())
										.replaceFragment(tidal_whatsnew, true);
							}
						}
					});
					break;
				case 0xb002:
					actMain.getTidalClearCallback(new TIDALResponseFragmentCallback() {

						@Override
						public void onResponse(boolean res) {

							if (res) {
								Browser.bTidalProgress = false;
								MainActivity.nTidalMenuIndex = 2;

								TIDAL_Menu_Rising tidal_Rising = new TIDAL_Menu_Rising();
								((BaseContainerFragment) getParentFragment())
										.replaceFragment(tidal_Rising, true);
							}

						}
					});

					break;
				case 0xb003:

					actMain.getTidalClearCallback(new TIDALResponseFragmentCallback() {
						@Override
						public void onResponse(boolean res) {

							if (res) {
								Browser.bTidalProgress = false;
								MainActivity.nTidalMenuIndex = 3;

								TIDAL_Menu_Discovery tidal_Discovery = new TIDAL_Menu_Discovery();
								((BaseContainerFragment) getParentFragment())
										.replaceFragment(tidal_Discovery, true);
							}

						}
					});

					break;
				case 0xb004:

					actMain.getTidalClearCallback(new TIDALResponseFragmentCallback() {
						@Override
						public void onResponse(boolean res) {

							if (res) {
								Browser.bTidalProgress = false;
								MainActivity.nTidalMenuIndex = 4;

								TIDAL_Menu_Playlists tidal_Playists = new TIDAL_Menu_Playlists();
								((BaseContainerFragment) getParentFragment())
										.replaceFragment(tidal_Playists, true);
							}

						}
					});
					break;
				case 0xb005:

					actMain.getTidalClearCallback(new TIDALResponseFragmentCallback() {
						@Override
						public void onResponse(boolean res) {

							if (res) {
								Browser.bTidalProgress = false;
								MainActivity.nTidalMenuIndex = 5;
								// Only the Genres page also sends TIDAL_CLEAR to the main activity
								// before opening.
								MainActivity.mMainHandler.sendEmptyMessage(MainActivity.TIDAL_CLEAR);

								TIDAL_Menu_Genres tidal_Genres = new TIDAL_Menu_Genres();
								((BaseContainerFragment) getParentFragment())
										.replaceFragment(tidal_Genres, true);
							}
						}
					});
					break;
				case 0xb006:

					actMain.getTidalClearCallback(new TIDALResponseFragmentCallback() {
						@Override
						public void onResponse(boolean res) {

							if (res) {
								Browser.bTidalProgress = false;
								MainActivity.nTidalMenuIndex = 6;

								TIDAL_Menu_MyFavorites tidal_MyFavorites = new TIDAL_Menu_MyFavorites();
								((BaseContainerFragment) getParentFragment())
										.replaceFragment(tidal_MyFavorites,
												true);
							}
						}
					});
					break;
				case 0xb007:

					actMain.getTidalClearCallback(new TIDALResponseFragmentCallback() {
						@Override
						public void onResponse(boolean res) {

							if (res) {
								Browser.bTidalProgress = false;
								MainActivity.nTidalMenuIndex = 7;

								TIDAL_Menu_MyPlaylists tidal_MyPlaylists = new TIDAL_Menu_MyPlaylists();
								((BaseContainerFragment) getParentFragment())
										.replaceFragment(tidal_MyPlaylists,
												true);
							}

						}
					});

					break;
				case 0xb008:
					// Settings opens at once, without the clear callback, and is the only code
					// that sets bTidalProgress to true.
					Browser.bTidalProgress = true;

					TIDAL_Settings tidal_settings = new TIDAL_Settings();
					((BaseContainerFragment) getParentFragment()).replaceFragment(
							tidal_settings, true);
					break;

				case 0xB0009:

					// Opens no page; the index returns to 1 whatever the callback reports.
					actMain.getTidalClearCallback(new TIDALResponseFragmentCallback() {
						@Override
						public void onResponse(boolean res) {

							Browser.bTidalProgress = false;
							MainActivity.nTidalMenuIndex = 1;

						}
					});

					break;
				default:
					break;
				}
			}

		};

		// MENU_SEARCH opens the search dialog. MENU_DISCOVER to MENU_PURCHASES set nVeltabexMenuIndex
		// to 2 through 5, and MENU_SETTINGS sets it to 6. Each of these opens its page only after
		// MainActivity reports the Veltabex state cleared.
		VELTABEX_HANDLER = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				MainActivity actMain = (MainActivity) getActivity();
				switch (msg.what) {
				case Veltabex_LeftSideViewController.MENU_SEARCH:
					veltabex_createNewSearch();
					break;
				case Veltabex_LeftSideViewController.MENU_DISCOVER:
					actMain.getVeltabexClearCallback(new ResponseFragmentCallback() {
						@Override
						public void onResponse(boolean res) {
							if (res) {

								MainActivity.nVeltabexMenuIndex = 2;
								Veltabex_Menu_DiscoverViewController discovery = new Veltabex_Menu_DiscoverViewController();
								((BaseContainerFragment) getParentFragment())
										.replaceFragment(discovery, true);
							}
						}
					});

					break;
				case Veltabex_LeftSideViewController.MENU_PLAYLISTS:
					actMain.getVeltabexClearCallback(new ResponseFragmentCallback() {
						@Override
						public void onResponse(boolean res) {
							if (res) {
								MainActivity.nVeltabexMenuIndex = 3;
								Veltabex_Menu_Playlists playlists = new Veltabex_Menu_Playlists();
								((BaseContainerFragment) getParentFragment())
										.replaceFragment(playlists, true);
							}
						}
					});
					break;
				case Veltabex_LeftSideViewController.MENU_FAVOURITES:
					actMain.getVeltabexClearCallback(new ResponseFragmentCallback() {
						@Override
						public void onResponse(boolean res) {
							if (res) {
								MainActivity.nVeltabexMenuIndex = 4;
								Veltabex_Menu_FavouritesViewController favourites = new Veltabex_Menu_FavouritesViewController();
								((BaseContainerFragment) getParentFragment())
										.replaceFragment(favourites, true);
							}
						}
					});
					break;
				case Veltabex_LeftSideViewController.MENU_PURCHASES:
					actMain.getVeltabexClearCallback(new ResponseFragmentCallback() {
						@Override
						public void onResponse(boolean res) {
							if (res) {
								MainActivity.nVeltabexMenuIndex = 5;
								Veltabex_Menu_PurchasesViewController purchases = new Veltabex_Menu_PurchasesViewController();
								((BaseContainerFragment) getParentFragment())
										.replaceFragment(purchases, true);
							}
						}
					});
					break;
				case Veltabex_LeftSideViewController.MENU_SETTINGS:
					actMain.getVeltabexClearCallback(new ResponseFragmentCallback() {
						@Override
						public void onResponse(boolean res) {
							if (res) {
								MainActivity.nVeltabexMenuIndex = 6;
								Veltabex_Menu_Settings setting = new Veltabex_Menu_Settings();
								((BaseContainerFragment) getParentFragment())
										.replaceFragment(setting, true);
							}
						}
					});
					break;

				case Veltabex_LeftSideViewController.MENU_LOGOUT:

					// Only the clear step runs; its result is ignored and no page opens.
					actMain.getVeltabexClearCallback(new ResponseFragmentCallback() {
						@Override
						public void onResponse(boolean res) {

						}
					});

					break;
				default:
					break;
				}
			}

		};

		return mViewGroup;
	}

	/**
	 * Rebuilds the rows, then applies the current bProgressDisable to the overlay.
	 */
	public void getBrowserStart() {
		getDeviceCheck();
		getProgress();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Shares a name with Fragment.startActivity(Intent) but starts nothing: it marks the overlay
	 * visible and posts message 0, so the view change happens on UIHandler's thread.
	 */
	public void startActivity() {
		bProgressDisable = false;
		UIHandler.sendEmptyMessage(0x0000);
	}

	/**
	 * Hides the overlay the same way. Posting lets callbacks call it without touching the view
	 * themselves, and the null check covers a call before onCreate has assigned UIHandler.
	 */
	public void stopActivity() {

		bProgressDisable = true;

		if (UIHandler != null) {
			UIHandler.sendEmptyMessage(0x0000);
		}
	}

	/**
	 * Acts only while MainActivity.strTabStatusRight is "Browser"; otherwise the flag is kept but
	 * the overlay stays as it is until a later call. The visibility change is queued with
	 * runOnUiThread, so callers on any thread can use it.
	 */
	public void getProgress() {
		if (getActivity() != null && mProgressLoading != null) {
			if (MainActivity.strTabStatusRight.equals("Browser")) {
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
	}

	/**
	 * bRunning is taken at the start and released only when the 0xA094 message is handled later,
	 * or by setWifidisconnected when off the LAN, so any call in between returns without work.
	 * Example: on the LAN with TIDAL and Dropbox enabled, Veltabex and OneDrive off, and two type
	 * 0 servers reported, the list becomes internet header, TIDAL, cloud header, Dropbox, local
	 * header, local storage and the two servers: eight rows.
	 */
	public void getDeviceCheck() {

		if (bRunning == false) {
			bRunning = true;
			if (arrListServer == null) {
				// With no list there is nothing to fill, so the guard is released at once.
				bRunning = false;
			} else {
				if (arrListServer != null && arrListServer.size() > 0) {
					arrListServer.clear();
				}

				// The fixed rows come first, in this order: the internet music header, TIDAL and
				// Veltabex when enabled, the cloud header, Dropbox and OneDrive when enabled, the
				// local storage/home network header, and the phone's own storage. nDevType -1
				// marks a header, which the adapter draws as a title and a click ignores.
				if (MainActivity.bWifiLAN == true) {
					DeviceItem tmpIntenet = new DeviceItem();
					tmpIntenet.nDevType = -1;
					tmpIntenet.strName = getString(R.string.internet_music);
					arrListServer.add(tmpIntenet);

					if (MainActivity.bTIDAL) {
						DeviceItem tmpItem3 = new DeviceItem();
						tmpItem3.nDevType = 6;
						tmpItem3.strName = "TIDAL";
						tmpItem3.strIconUrl = "6";
						tmpItem3.strUdn = "TIDAL";
						arrListServer.add(tmpItem3);
					}

					if (MainActivity.bVeltabex) {
						DeviceItem tmpItem4 = new DeviceItem();
						tmpItem4.nDevType = 7;
						tmpItem4.strName = "Veltabex";
						tmpItem4.strIconUrl = "7";
						tmpItem4.strUdn = "Veltabex";
						arrListServer.add(tmpItem4);
					}

					DeviceItem tmpCloud = new DeviceItem();
					tmpCloud.nDevType = -1;
					tmpCloud.strName = getString(R.string.cloud);
					arrListServer.add(tmpCloud);

					if (MainActivity.bDropbox) {
						DeviceItem tmpItemDropbox = new DeviceItem();
						tmpItemDropbox.nDevType = 4;
						tmpItemDropbox.strName = "Dropbox";
						tmpItemDropbox.strIconUrl = "4";
						tmpItemDropbox.strUdn = "Dropbox";
						arrListServer.add(tmpItemDropbox);
					}

					if (MainActivity.bOneDrive) {
						DeviceItem tmpItemOneDrive = new DeviceItem();
						tmpItemOneDrive.nDevType = 5;
						tmpItemOneDrive.strName = "OneDrive";
						tmpItemOneDrive.strIconUrl = "5";
						tmpItemOneDrive.strUdn = "OneDrive";
						arrListServer.add(tmpItemOneDrive);
					}

					DeviceItem tmpLocalStorage = new DeviceItem();
					tmpLocalStorage.nDevType = -1;
					tmpLocalStorage.strName = getString(R.string.local_storage_home_network);
					arrListServer.add(tmpLocalStorage);

					DeviceItem tmpItem = new DeviceItem();
					tmpItem.nDevType = 1;
					tmpItem.strName = "Local Storage : " + Build.MODEL;
					tmpItem.strIconUrl = "1";
					tmpItem.strUdn = "Local";
					arrListServer.add(tmpItem);

					// Of the native device list, only entries with nDevType 0 are kept, in the
					// order returned, and other types are dropped. A null or empty result leaves
					// just the fixed rows.
					DeviceItem[] result = McntJniController.getDeviceList();
					if (result != null && result.length > 0) {
						List<DeviceItem> listTmp = Arrays.asList(result);
						for (int i = 0; i < listTmp.size(); i++) {
							DeviceItem deviceItem = listTmp.get(i);
							if (deviceItem.nDevType == 0) {
								deviceItem.nDevType = 0;
								arrListServer.add(deviceItem);
							}
						}
					}

					// The redraw goes through the handler rather than the adapter directly, so the
					// rebuild finishes, and bRunning is released, only when the handler runs this
					// message.
					mBrowserHandler.sendEmptyMessage(0xA094);

				} else {
					// Off the LAN the fixed rows are built without servers, and
					// setWifidisconnected releases bRunning itself.
					setWifidisconnected();
				}
			}
		}
	}

	@Override
	public void onResume() {
		// A new OneDrive client is built on every resume and replaces the one registered in
		// onCreate.
		mApp = (LiveSdkApplication) getActivity().getApplication();
		mAuthClient = new LiveAuthClient(mApp,
				"YOUR_ONEDRIVE_CLIENT_ID");
		mApp.setAuthClient(mAuthClient);

		// Refreshes the rows each time the fragment comes back to the foreground.
		getDeviceCheck();

		// bAuthDropbox is set only when a Dropbox tap started the OAuth flow, so this branch runs
		// once, on the return from that flow.
		if (bAuthDropbox) {
			bAuthDropbox = false;

			getAccessToken();

			// ACCESS_TOKEN ends as the saved token, not the one just read; if no token is saved,
			// getUserAccount opens nothing and only the overlay is hidden.
			ACCESS_TOKEN = retrieveAccessToken();
			getUserAccount();

			bProgressDisable = true;
			getProgress();
		}

		super.onResume();

	}

	@Override
	public void onDestroy() {
		// Cancelling the runnable stops it reposting itself and calling into a destroyed fragment.
		if (runCheckList != null) {
			handleCheckList.removeCallbacks(runCheckList);
			runCheckList = null;
		}
		super.onDestroy();
	}

	// Refreshes the device list every 3 seconds while the browser view is shown
	private void onCheckDeviceList() {

		runCheckList = new Runnable() {

			@Override
			public void run() {

				if (bRunning == false && MainActivity.bBrowserViewShow) {
					if (bViewShow) {
						getDeviceCheck();
					}
				}
				// The runnable reposts itself on every run, whether or not it refreshed. The loop
				// keeps going until the removeCallbacks in onCreateView or onDestroy cancels it;
				// onCreateView does so just before a new loop is started, so one instance keeps
				// one loop.
				handleCheckList.postDelayed(runCheckList, 3000);
			}
		};

		handleCheckList.postDelayed(runCheckList, 3000);
	}

	/**
	 * Builds a one-button notice from string resource ids for the title and the message.
	 */
	public void setTitleMessageDialog(int title, int message) {

		if (dlgNotice != null && dlgNotice.isShowing())
			dlgNotice.dismiss();
		dlgNoticeBuilder = new AlertDialog.Builder(mContext);
		dlgNotice = dlgNoticeBuilder.create();
		LayoutInflater mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = mLayoutInflater.inflate(
				R.layout.layout_dialog_common_list, null);
		TextView titleTextView = (TextView) customView
				.findViewById(R.id.dialog_list_title);
		TextView messageTextView = (TextView) customView
				.findViewById(R.id.dialog_list_message);
		messageTextView.setVisibility(View.VISIBLE);
		Button cancelBtn = (Button) customView
				.findViewById(R.id.dialog_list_btn_cancel);
		cancelBtn.setText(R.string.ok);
		cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);
		messageTextView.setTypeface(MainActivity.SYSTEM_FONT);
		titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
		titleTextView.setText(title);
		messageTextView.setGravity(Gravity.CENTER);
		messageTextView.setText(message);
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlgNotice.dismiss();

			}
		});
		// setContentView follows show() because AlertDialog installs its own layout when first
		// shown, which would replace a view set earlier.
		dlgNotice.show();
		dlgNotice.setContentView(customView);

	}

	/**
	 * Builds the same fixed rows as getDeviceCheck, in the same order, but without media servers.
	 * It redraws the adapter directly and clears bRunning, so it also ends a rebuild that
	 * getDeviceCheck started.
	 */
	public void setWifidisconnected() {

		if (arrListServer != null && arrListServer.size() > 0) {
			arrListServer.clear();
		}

		DeviceItem tmpIntenet = new DeviceItem();
		tmpIntenet.nDevType = -1;
		tmpIntenet.strName = getString(R.string.internet_music);
		arrListServer.add(tmpIntenet);

		if (MainActivity.bTIDAL) {
			DeviceItem tmpItem3 = new DeviceItem();
			tmpItem3.nDevType = 6;
			tmpItem3.strName = "TIDAL";
			tmpItem3.strIconUrl = "6";
			tmpItem3.strUdn = "TIDAL";
			arrListServer.add(tmpItem3);
		}

		if (MainActivity.bVeltabex) {
			DeviceItem tmpItem4 = new DeviceItem();
			tmpItem4.nDevType = 7;
			tmpItem4.strName = "Veltabex";
			tmpItem4.strIconUrl = "7";
			tmpItem4.strUdn = "Veltabex";
			arrListServer.add(tmpItem4);
		}
		DeviceItem tmpCloud = new DeviceItem();
		tmpCloud.nDevType = -1;
		tmpCloud.strName = getString(R.string.cloud);
		arrListServer.add(tmpCloud);

		if (MainActivity.bDropbox) {
			DeviceItem tmpItemDropbox = new DeviceItem();
			tmpItemDropbox.nDevType = 4;
			tmpItemDropbox.strName = "Dropbox";
			tmpItemDropbox.strIconUrl = "4";
			tmpItemDropbox.strUdn = "Dropbox";
			arrListServer.add(tmpItemDropbox);
		}

		if (MainActivity.bOneDrive) {
			DeviceItem tmpItemOneDrive = new DeviceItem();
			tmpItemOneDrive.nDevType = 5;
			tmpItemOneDrive.strName = "OneDrive";
			tmpItemOneDrive.strIconUrl = "5";
			tmpItemOneDrive.strUdn = "OneDrive";
			arrListServer.add(tmpItemOneDrive);
		}

		DeviceItem tmpLocalStorage = new DeviceItem();
		tmpLocalStorage.nDevType = -1;
		tmpLocalStorage.strName = getString(R.string.local_storage_home_network);
		arrListServer.add(tmpLocalStorage);

		DeviceItem tmpItem = new DeviceItem();
		tmpItem.nDevType = 1;
		tmpItem.strName = "Local Storage : " + Build.MODEL;
		tmpItem.strIconUrl = "1";
		tmpItem.strUdn = "Local";
		arrListServer.add(tmpItem);

		mBrowseradapter.notifyDataSetChanged();
		bRunning = false;

	}

	/**
	 * Device search started by the refresh button, with the overlay shown while it runs.
	 */
	class McntJniControllerAsyncTask extends AsyncTask<Boolean, Void, Integer> {

		/**
		 * bRunning is set here so the periodic loop and getDeviceCheck skip refreshing while the
		 * search runs.
		 */
		@Override
		protected void onPreExecute() {
			bProgressDisable = false;
			getProgress();
			bRunning = true;
		}

		@Override
		protected Integer doInBackground(Boolean... params) {
			// Both calls run on a background thread; the task's result is always null.
			actMain.getWifiConnectionCheck(MainActivity.bWifiLAN,
					MainActivity.deviceManager.strAndroidIp);
			MainActivity.deviceManager.searchDevices();

			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// bRunning must be released before getDeviceCheck, which would otherwise return
			// without rebuilding.
			bRunning = false;

			getDeviceCheck();

			// The overlay is hidden at once, even though getDeviceCheck's 0xA094 message hides it
			// again later.
			bProgressDisable = true;
			getProgress();
		}
	}

	/**
	 * Draws three kinds of row by nDevType: -1 a section title, 1 to 7 a fixed source with a
	 * bundled icon, and any other type, such as the type 0 servers, a device row whose icon is
	 * loaded from strIconUrl.
	 */
	private class BrowserUIAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		private static final String TAG = "@BrowserUIAdapter@";

		public BrowserUIAdapter(Context ctx) {
			mInflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return arrListServer.size();
		}

		@Override
		public Object getItem(int position) {
			return arrListServer.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// If the list has shrunk below position, convertView is returned unchanged.
			if (position < arrListServer.size()) {

				int devMode = arrListServer.get(position).nDevType;

				if (devMode == -1) {

					ViewGroupHolder holderTitle;
					if (convertView == null) {
						holderTitle = new ViewGroupHolder();
						convertView = mInflater.inflate(
								R.layout.list_deezer_grouptitle, null);
						holderTitle.mTxtTitle = (TextView) convertView
								.findViewById(R.id.txt_title);
						convertView.setTag(holderTitle);
					} else {
						// A recycled row is reused only if its tag is this kind of holder;
						// ListView can pass in a row built for another layout, and then a fresh
						// one is inflated.
						if (convertView.getTag() instanceof ViewGroupHolder) {
							holderTitle = (ViewGroupHolder) convertView
									.getTag();
						} else {
							holderTitle = new ViewGroupHolder();
							convertView = mInflater.inflate(
									R.layout.list_deezer_grouptitle, null);
							holderTitle.mTxtTitle = (TextView) convertView
									.findViewById(R.id.txt_title);
							convertView.setTag(holderTitle);
						}
					}

					holderTitle.mTxtTitle.setTypeface(MainActivity.SYSTEM_FONT);
					holderTitle.mTxtTitle.setText(arrListServer.get(position).strName);

				} else if (devMode == 1 || devMode == 2 || devMode == 3
						|| devMode == 4 || devMode == 5 || devMode == 6 || devMode == 7) {

					AdapterHolderInternet cellInternet;
					if (convertView == null) {
						cellInternet = new AdapterHolderInternet();
						convertView = mInflater.inflate(
								R.layout.layout_browser_list_item, null);
						cellInternet._icon = (ImageView) convertView
								.findViewById(R.id.img_browser);
						cellInternet._nextbar = (ImageView) convertView
								.findViewById(R.id.img_browser_next);
						cellInternet._title = (TextView) convertView
								.findViewById(R.id.txt_browser);
						convertView.setTag(cellInternet);
					} else {
						if (convertView.getTag() instanceof AdapterHolderInternet) {
							cellInternet = (AdapterHolderInternet) convertView
									.getTag();
						} else {
							cellInternet = new AdapterHolderInternet();
							convertView = mInflater.inflate(
									R.layout.layout_browser_list_item, null);
							cellInternet._icon = (ImageView) convertView
									.findViewById(R.id.img_browser);
							cellInternet._nextbar = (ImageView) convertView
									.findViewById(R.id.img_browser_next);
							cellInternet._title = (TextView) convertView
									.findViewById(R.id.txt_browser);
							convertView.setTag(cellInternet);
						}
					}

					convertView.setBackgroundResource(R.drawable.normal_cell_bg_trans);

					cellInternet._nextbar.setVisibility(View.VISIBLE);
					cellInternet._nextbar
							.setImageResource(R.drawable.listview_brnext_on);

					cellInternet._title.setTypeface(MainActivity.SYSTEM_FONT);
					cellInternet._title.setText(arrListServer.get(position).strName);

					if (devMode == 1) {
						cellInternet._icon
								.setImageResource(R.drawable.icons_device_iphone);
					} else if (devMode == 2) {
						cellInternet._icon
								.setImageResource(R.drawable.icons_deezer);
					} else if (devMode == 3) {
						cellInternet._icon
								.setImageResource(R.drawable.icons_vtuner);
					} else if (devMode == 4) {
						cellInternet._icon
								.setImageResource(R.drawable.icons_dropbox);
					} else if (devMode == 5) {
						cellInternet._icon
								.setImageResource(R.drawable.icons_onedrive);
					} else if (devMode == 6) {
						cellInternet._icon.setImageResource(R.drawable.icon_tidal);
					} else if (devMode == 7) {
						cellInternet._icon.setImageResource(R.drawable.list_ic_veltabex);
					}

				} else {

					AdapterHolder holder;
					if (convertView == null) {
						holder = new AdapterHolder();
						convertView = mInflater.inflate(
								R.layout.layout_playlist_list_item, null);
						holder._icon = (ImageView) convertView
								.findViewById(R.id.playlist_item_img);
						holder._nextbar = (ImageView) convertView
								.findViewById(R.id.playlist_item_next_img);
						holder._title = (TextView) convertView
								.findViewById(R.id.playlist_item_txt);
						convertView.setTag(holder);
					} else {
						if (convertView.getTag() instanceof AdapterHolder) {
							holder = (AdapterHolder) convertView.getTag();
						} else {
							holder = new AdapterHolder();
							convertView = mInflater.inflate(
									R.layout.layout_playlist_list_item, null);
							holder._icon = (ImageView) convertView
									.findViewById(R.id.playlist_item_img);
							holder._nextbar = (ImageView) convertView
									.findViewById(R.id.playlist_item_next_img);
							holder._title = (TextView) convertView
									.findViewById(R.id.playlist_item_txt);
							convertView.setTag(holder);
						}
					}

					convertView
					.setBackgroundResource(R.drawable.normal_cell_bg_trans);
					
					holder._nextbar.setVisibility(View.VISIBLE);
					holder._nextbar
							.setImageResource(R.drawable.listview_brnext_on);			
					
					holder._title.setTypeface(MainActivity.SYSTEM_FONT);
					holder._title.setText(arrListServer.get(position).strName);
					holder._title.setTextColor(Color.rgb(220, 220, 220));

					// Cancelling any earlier load for this recycled ImageView stops an icon meant
					// for a previous row from arriving after this row's icon is set.
					Picasso.with(mContext).cancelRequest(holder._icon);
					// A null or blank strIconUrl shows the NAS icon; otherwise Picasso loads the
					// URL with that icon as placeholder and error image.
					if (arrListServer.get(position).strIconUrl != null
							&& arrListServer.get(position).strIconUrl.length() >= 0) {
						if (arrListServer.get(position).strIconUrl.trim().length() == 0) {

							holder._icon.setImageResource(R.drawable.icons_device_nas);

						} else {

							Picasso.with(mContext)
									.load(arrListServer.get(position).strIconUrl)
									.error(R.drawable.icons_device_nas)
									.placeholder(R.drawable.icons_device_nas)
									.into(holder._icon);
						}
					} else {

						holder._icon.setImageResource(R.drawable.icons_device_nas);

					}
				}
			}

			return convertView;
		}

		/**
		 * The holders cache a row's views in its tag, and their class tells getView which layout a
		 * recycled row has.
		 */
		class ViewGroupHolder {
			TextView mTxtTitle;

		}

		class AdapterHolder {
			ImageView _icon;
			ImageView _nextbar;
			TextView _title;

		}

		class AdapterHolderInternet {
			ImageView _icon;
			ImageView _nextbar;
			TextView _title;
		}

	}

	/**
	 * Shows the overlay first and then dispatches on the row's nDevType; most paths hide it again
	 * with stopActivity when a page opens or a check fails.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(
				android.widget.AdapterView<?> containerView,
				android.view.View clickView, final int positionItem, long arg3) {

			startActivity();
			// Section titles only undo the overlay.
			if (arrListServer.get(positionItem).nDevType == -1) {
				stopActivity();
			} else {

				switch (arrListServer.get(positionItem).nDevType) {
				case -1:

					stopActivity();
					break;
				case 0:

					final DeviceItem tmpItem = arrListServer.get(positionItem);
					// The native controller selects the server by UDN; only on success does its
					// root container "0" open, and setting bViewShow false pauses the periodic
					// refresh meanwhile.
					McntJniControllerAPI.McntDlnaControllerSelectServerUdn(
							new BooleanCallResponseCallback() {

								@Override
								public void onReturnCallback(boolean result) {
									stopActivity();
									if (result) {

										BrowserBrowseContentserver newBrowserBrowse = new BrowserBrowseContentserver();
										Bundle args = new Bundle();
										args.putString("titlename", tmpItem.strName);
										args.putString("id", "0");
										args.putString("sort", "");
										args.putBoolean("sortmode", false);
										args.putBoolean("start", true);
										args.putString("servername", tmpItem.strName);
										args.putString("deviceudn", tmpItem.strUdn);
										newBrowserBrowse.setArguments(args);
										((BaseContainerFragment) getParentFragment())
												.replaceFragment(newBrowserBrowse,
														true);
										bViewShow = false;
									}
								}
							}, tmpItem.strUdn);

					break;
				// Local storage opens directly, with the row's name as title.
				case 1:
					stopActivity();
					BrowserLocalserverRoot newLocalServer = new BrowserLocalserverRoot();
					Bundle args = new Bundle();
					args.putString("titlename", arrListServer.get(positionItem).strName);

					newLocalServer.setArguments(args);
					((BaseContainerFragment) getParentFragment()).replaceFragment(
							newLocalServer, true);
					bViewShow = false;

					break;
				case 4:
					// Dropbox: an HTTP check comes first. A null result or false shows the notice;
					// true either starts OAuth or browses with the saved token.
					HttpConnectionCheckTask mHttpCheckDropbox = new HttpConnectionCheckTask(
							new OnResponseCallBackHttpCheck() {

								@Override
								public void onReturnCallback(Boolean returnXML) {
									if (returnXML == null) {
										stopActivity();

										setTitleMessageDialog(R.string.notice,
												R.string.Server_does_not_respond);
									} else {
										if (returnXML) {
											if (!tokenExists()) {
												// Set before OAuth starts so onResume, on the return
												// from the login screen, saves the token and opens
												// Dropbox; the overlay stays shown until then.
												bAuthDropbox = true;
												Auth.startOAuth2Authentication(
														getActivity()
																.getApplicationContext(),
														APP_KEY);
											} else {
												ACCESS_TOKEN = retrieveAccessToken();
												DLog.d(TAG, ">> TOKEN : "
														+ (ACCESS_TOKEN != null ? "present" : "null"));

												getUserAccount();
											}

										} else {
											stopActivity();
											setTitleMessageDialog(
													R.string.notice,
													R.string.Server_does_not_respond);
										}
									}
								}
							});
					mHttpCheckDropbox.getHttpCheck();

					break;
				case 5:
					HttpConnectionCheckTask mHttpCheckOneDrive = new HttpConnectionCheckTask(
							new OnResponseCallBackHttpCheck() {

								@Override
								public void onReturnCallback(Boolean returnXML) {
									if (returnXML == null) {
										stopActivity();

										setTitleMessageDialog(R.string.notice,
												R.string.Server_does_not_respond);
									} else {
										if (returnXML) {

											// OneDrive is reachable; cheackSkydrive restores the
											// session or starts an interactive login.
											cheackSkydrive();

										} else {
											stopActivity();
											setTitleMessageDialog(
													R.string.notice,
													R.string.Server_does_not_respond);
										}
									}
								}
							});
					mHttpCheckOneDrive.getHttpCheck();

					break;

				case 6:

					// arg1 0 tells MainActivity the internet mode is TIDAL; the Veltabex row sends
					// 1.
					Message msg = new Message();
					msg.what = MainActivity.INTERNETMODE_CHANGE;
					msg.arg1 = 0;
					MainActivity.mMainHandler.sendMessage(msg);

					HttpConnectionCheckTask mHttpCheckTIDAL = new HttpConnectionCheckTask(
							new OnResponseCallBackHttpCheck() {

								@Override
								public void onReturnCallback(Boolean returnXML) {
									if (returnXML == null || !returnXML) {
										stopActivity();
										MainActivity
												.noticePopUpWithTitle(
														R.string.notice,
														R.string.Server_does_not_respond,
														null);
									} else {

										if (returnXML) {

											String ID = TIDALSession.getValue(
													getActivity(),
													"com.renlatra.login_id", null);
											String PWD = TIDALSession
													.getValue(
															getActivity(),
															"com.renlatra.login_password",
															null);

											MainActivity.nTidalMenuIndex = 1;

											// The stream quality is saved as a string; absent
											// means mode 0, otherwise it is parsed as the mode
											// number.
											String streaming = TIDALSession
													.getValue(
															getContext(),
															"com.renlatra.stream_quality",
															null);

											if (streaming == null) {
												MainActivity.tidal_streamingMode = 0;
											} else {
												MainActivity.tidal_streamingMode = Integer
														.parseInt(streaming);
											}
											// Automatic login needs both saved values; otherwise
											// the TIDAL login screen opens.
											if (ID != null && PWD != null) {
												TIDALSession
														.getPostLogin(
																new TIDALResponseCallback() {

																	@Override
																	public void onResponse(
																			String res) {
																		// No response: the login screen opens, posted to the
																		// UI thread, where the fragment transaction has to
																		// run.
																		if (res == null) {
																			stopActivity();
																			getActivity()
																					.runOnUiThread(
																							new Runnable() {
																								@Override
																								public void run() {
																									TIDAL_Login tidal_login = new TIDAL_Login();
																									((BaseContainerFragment) getParentFragment())
																											.replaceFragment(
																													tidal_login,
																													true);
																								}
																							});
																			return;
																		}
																		try {
																			JSONObject json = new JSONObject(
																					res);
																			DLog.d(TAG,
																					"================== Login =====================");
																			if (json == null) {
																				stopActivity();
																				MainActivity
																						.noticePopUpWithTitle(
																								R.string.notice,
																								-1,
																								"Username or password id wrong - Please try again.");

																				TIDALSession
																						.put(getActivity(),
																								"com.renlatra.login_id",
																								null);
																				TIDALSession
																						.put(getActivity(),
																								"com.renlatra.login_password",
																								null);
																			} else {

																				// A status field of 400 or more marks a failed
																				// login. Example: status "401" parses to 401, so
																				// userMessage is shown and the saved credentials are
																				// erased, and the next tap finds ID null and opens
																				// the login screen.
																				if (!json
																						.isNull("status")) {
																					int status = 0;
																					String userMessage = null;
																					status = Integer
																							.valueOf(json
																									.getString("status"));
																					if (!json
																							.isNull("userMessage")) {
																						userMessage = json
																								.getString("userMessage");
																					}
																					if (status >= 400) {
																						stopActivity();
																						MainActivity
																								.noticePopUpWithTitle(
																										R.string.notice,
																										-1,
																										userMessage);
																						TIDALSession
																								.put(getActivity(),
																										"com.renlatra.login_id",
																										null);
																						TIDALSession
																								.put(getActivity(),
																										"com.renlatra.login_password",
																										null);

																						return;
																					}
																				}
																				// Each session field is copied only when present, so
																				// an absent field leaves the previous static value
																				// in place.
																				if (!json
																						.isNull("countryCode")) {
																					MainActivity.tidal_countryCode = json
																							.getString("countryCode");
																				}
																				if (!json
																						.isNull("userId")) {

																					MainActivity.tidal_userId = json
																							.getString("userId");
																				}
																				if (!json
																						.isNull("sessionId")) {

																					MainActivity.tidal_sessionId = json
																							.getString("sessionId");
																				}

																				// On success the credentials are saved again and
																				// What's New opens as menu page 1.
																				MainActivity.tidal_username = ID;

																				TIDALSession
																						.put(getActivity(),
																								"com.renlatra.login_id",
																								ID);
																				TIDALSession
																						.put(getActivity(),
																								"com.renlatra.login_password",
																								PWD);

																				MainActivity.nTidalMenuIndex = 1;
																				String streaming = TIDALSession
																						.getValue(
																								getContext(),
																								"com.renlatra.stream_quality",
																								null);

																				if (streaming == null) {
																					MainActivity.tidal_streamingMode = 0;
																				} else {
																					MainActivity.tidal_streamingMode = Integer
																							.parseInt(streaming);
																				}

																				getActivity()
																						.runOnUiThread(
																								new Runnable() {
																									@Override
																									public void run() {
																										TIDAL_Menu_WhatNew tidal_whatsnew = new TIDAL_Menu_WhatNew();
																										((BaseContainerFragment) getParentFragment())
																												.replaceFragment(
																														tidal_whatsnew,
																														true);
																									}
																								});
																				return;
																			}
																		} catch (JSONException e) {

																			// Unparsable response: the overlay is hidden, the
																			// saved credentials are erased and no page opens.
																			stopActivity();

																			TIDALSession
																					.put(getActivity(),
																							"com.renlatra.login_id",
																							null);
																			TIDALSession
																					.put(getActivity(),
																							"com.renlatra.login_password",
																							null);
																			e.printStackTrace();
																		}
																	}
																}, ID, PWD);
											} else {
												stopActivity();

												getActivity().runOnUiThread(
														new Runnable() {
															@Override
															public void run() {
																TIDAL_Login tidal_login = new TIDAL_Login();
																((BaseContainerFragment) getParentFragment())
																		.replaceFragment(
																				tidal_login,
																				true);
															}
														});
											}

										} else {
											stopActivity();

											MainActivity
													.noticePopUpWithTitle(
															R.string.notice,
															R.string.Server_does_not_respond,
															null);
										}
									}
								}
							});
					mHttpCheckTIDAL.getHttpCheck();

					break;
				case 7:

					// Discover is recorded as menu page 2 before the check, and again after the
					// check and after login.
					MainActivity.nVeltabexMenuIndex = 2;

					Message msg2 = new Message();
					msg2.what = MainActivity.INTERNETMODE_CHANGE;
					msg2.arg1 = 1;
					MainActivity.mMainHandler.sendMessage(msg2);

					HttpConnectionCheckTask mHttpCheckVeltabex = new HttpConnectionCheckTask(
							new OnResponseCallBackHttpCheck() {

								@Override
								public void onReturnCallback(Boolean returnXML) {
									if (returnXML == null || !returnXML) {
										stopActivity();
										MainActivity
												.noticePopUpWithTitle(
														R.string.notice,
														R.string.Server_does_not_respond,
														null);
									} else {

										String id = VeltabexSession
												.getValue(getActivity(),
														"com.veltabex.login_id3",
														null);
										String pwd = VeltabexSession
												.getValue(getActivity(),
														"com.veltabex.login_password3",
														null);

										MainActivity.nVeltabexMenuIndex = 2;

										// As with TIDAL, both stored values are needed for
										// automatic login. If either is missing, the Veltabex login
										// screen opens.
										if (id != null && pwd != null) {
											VeltabexSession.userService_login(
													new ResponseBooleanCallback() {

														@Override
														public void onResponse(
																boolean res) {
															// A failed login erases both saved values, so the
															// next tap opens the login screen.
															if (!res) {
																VeltabexSession
																		.put(getActivity(),
																				"com.veltabex.login_id3",
																				null);
																VeltabexSession
																		.put(getActivity(),
																				"com.veltabex.login_password3",
																				null);
																MainActivity
																		.noticePopUpWithTitle(
																				R.string.notice,
																				-1,
																				"Username or password id wrong - Please try again.");
															} else {
																MainActivity.veltabex_username = id;
																VeltabexSession
																		.put(getActivity(),
																				"com.veltabex.login_id3",
																				id);
																VeltabexSession
																		.put(getActivity(),
																				"com.veltabex.login_password3",
																				pwd);
																// Both streaming modes default to 5 when nothing is
																// saved.
																MainActivity.veltabex_streamingMode_Mobile = VeltabexSession
																		.getValue(
																				getActivity(),
																				"com.veltabex.streaming_mobile3",
																				5);

																MainActivity.veltabex_streamingMode_Wifi = VeltabexSession
																		.getValue(
																				getActivity(),
																				"com.veltabex.streaming_wifi3",
																				5);
																MainActivity.nVeltabexMenuIndex = 2;
																getActivity()
																		.runOnUiThread(
																				new Runnable() {
																					@Override
																					public void run() {
																						Veltabex_Menu_DiscoverViewController discovery = new Veltabex_Menu_DiscoverViewController();
																						((BaseContainerFragment) getParentFragment())
																								.replaceFragment(
																										discovery,
																										true);
																					}
																				});
																stopActivity();

															}
														}

													}, "YOUR_VELTABEX_APP_ID",
													id, pwd, MainActivity.getDevicesUUID());
										} else {

											getActivity()
													.runOnUiThread(
															new Runnable() {
																@Override
																public void run() {
																	Veltabex_Login veltabex_login = new Veltabex_Login();
																	((BaseContainerFragment) getParentFragment())
																			.replaceFragment(
																					veltabex_login,
																					true);
																}
															});

										}
									}
								}
							});
					mHttpCheckVeltabex.getHttpCheck();

					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * SEARCHDEVICE, LOGOUT_DROPBOX and LOGOUT_ONEDRIVE equal the literal codes mBrowserHandler
	 * tests (0x0004, 0x3333, 0x3334), so changing one needs the same change in the handler.
	 */
	public static final int LOCALMODE = 0;
	public static final int NASMODE = 1;
	public static final int INTERNETMUSICMODE = 3;
	public static final int SEARCHDEVICE = 0x4;

	public static final int LOGOUT_DROPBOX = 0x3333;
	public static final int LOGOUT_ONEDRIVE = 0x3334;

	/**
	 * Set just before Dropbox OAuth starts and cleared by onResume when it completes the login.
	 */
	boolean bAuthDropbox = false;

	/**
	 * Hides the overlay and opens Browser_Dropbox at the root path "" titled Dropbox.
	 */
	public void browseDropbox() {
		stopActivity();
		Browser_Dropbox mDropbox = new Browser_Dropbox();
		Bundle args = new Bundle();
		args.putString("root", "");
		args.putString("pathname", "Dropbox");
		mDropbox.setArguments(args);

		((BaseContainerFragment) getParentFragment())
				.replaceFragment(mDropbox, true);
	}

	// OneDrive

	private void cheackSkydrive() {

		// initialize tries to restore a OneDrive session for Config.SCOPES; a connected status
		// opens OneDrive and any other falls back to the interactive login. An auth error is
		// ignored.
		mAuthClient.initialize(Arrays.asList(Config.SCOPES),
				new LiveAuthListener() {

					@Override
					public void onAuthError(LiveAuthException exception,
							Object userState) {

					}

					@Override
					public void onAuthComplete(LiveStatus status,
							LiveConnectSession session, Object userState) {

						if (status == LiveStatus.CONNECTED) {
							launchMainActivity(session);
						} else {
							SkyDriveLogin();
						}

					}
				});
	}

	private void SkyDriveLogin() {

		// Interactive login: only a CONNECTED status opens OneDrive, and any other status or an
		// error does nothing.
		mAuthClient.login(getActivity(), Arrays.asList(Config.SCOPES),
				new LiveAuthListener() {

					@Override
					public void onAuthError(LiveAuthException exception,
							Object userState) {

					}

					@Override
					public void onAuthComplete(LiveStatus status,
							LiveConnectSession session, Object userState) {
						if (status == LiveStatus.CONNECTED) {
							launchMainActivity(session);
						}
					}
				});
	}

	private void launchMainActivity(LiveConnectSession session) {
		assert (session != null);
		// The session and a LiveConnectClient built on it are stored on the application object
		// before Browser_OneDrive opens at "me/skydrive".
		mApp.setSession(session);
		mApp.setConnectClient(new LiveConnectClient(session));

		Browser_OneDrive mOneDrive = new Browser_OneDrive();
		Bundle args = new Bundle();
		args.putString("path", "me/skydrive");
		args.putString("pathname", "OneDrive");
		mOneDrive.setArguments(args);

		((BaseContainerFragment) getParentFragment())
				.replaceFragment(mOneDrive, true);

	}

	public void SkyDrivelogOut() {
		// The session and client are cleared when logout completes, whatever the status; an error
		// leaves them in place.
		mAuthClient.logout(new LiveAuthListener() {

			@Override
			public void onAuthError(LiveAuthException exception,
					Object userState) {

			}

			@Override
			public void onAuthComplete(LiveStatus status,
					LiveConnectSession session, Object userState) {
				mApp.setSession(null);
				mApp.setConnectClient(null);

			}
		});
	}

	public void DropBoxlogOut() {

		// Only the saved token is removed; ACCESS_TOKEN keeps its value, and the next Dropbox tap
		// finds no saved token and starts OAuth again.
		getAccessTokenClear();
	}

	/** Veltabex search dialog */

	private void veltabex_createNewSearch() {
		// The keyboard's Done action and the positive button run the same steps. Empty input
		// closes the dialog and shows a notice; otherwise, once MainActivity.getTidalClearCallback
		// responds, whatever res is, Veltabex_Menu_Search opens with the raw text in its title and
		// the URL-encoded text as search_id. Example: input "jazz" gives the title "Search :
		// jazz".
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();

		LayoutInflater mLayoutInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = mLayoutInflater.inflate(
				R.layout.layout_dialog_deezer, null);
		final EditText input = (EditText) customView
				.findViewById(R.id.dialog_playlist_edittext);

		TextView tv = (TextView) customView
				.findViewById(R.id.dialog_playlist_title);

		tv.setText(R.string.search_hint);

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
					final String UserInputString = E.toString();
					if (UserInputString.equals("") || UserInputString == null) {
						AD.dismiss();
						setTitleMessageDialog(R.string.notice,
								R.string.please_enter_search_name);

					} else {
						MainActivity actMain = (MainActivity) getActivity();
						actMain.getTidalClearCallback(new TIDALResponseFragmentCallback() {
							@Override
							public void onResponse(boolean res) {

								MainActivity.nVeltabexMenuIndex = 2;
								// Setting bViewShow lets the periodic refresh run again.
								bViewShow = true;
								String _UserInputString = VeltabexSession
										.getEncodeURLComponent(UserInputString);
								Veltabex_Menu_Search search = new Veltabex_Menu_Search();
								Bundle args = new Bundle();
								args.putString("strNaviTitle", "Search : "
										+ UserInputString);
								args.putString("app_id",
										"YOUR_VELTABEX_APP_ID");
								args.putString("search_id",
										_UserInputString);
								search.setArguments(args);

								((BaseContainerFragment) getParentFragment())
										.replaceFragment(search, true);
							}
						});

						AD.dismiss();
					}

				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs.
				return false;
			}
		});

		postiButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				Editable E = input.getText();
				final String UserInputString = E.toString();
				if (UserInputString.equals("") || UserInputString == null) {
					AD.dismiss();
					setTitleMessageDialog(R.string.notice,
							R.string.please_enter_search_name);

				} else {
					MainActivity actMain = (MainActivity) getActivity();
					actMain.getTidalClearCallback(new TIDALResponseFragmentCallback() {
						@Override
						public void onResponse(boolean res) {

							MainActivity.nVeltabexMenuIndex = 2;
							bViewShow = true;
							String _UserInputString = VeltabexSession
									.getEncodeURLComponent(UserInputString);
							Veltabex_Menu_Search search = new Veltabex_Menu_Search();
							Bundle args = new Bundle();
							args.putString("strNaviTitle", "Search : "
									+ UserInputString);
							args.putString("app_id",
									"YOUR_VELTABEX_APP_ID");

							args.putString("search_id",
									_UserInputString);
							search.setArguments(args);

							((BaseContainerFragment) getParentFragment())
									.replaceFragment(search, true);
						}
					});

					AD.dismiss();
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
		// The content view is set after show() for the same reason as in setTitleMessageDialog,
		// and the keyboard is then forced visible for the input.
		AD.setContentView(customView);
		AD.getWindow().clearFlags(131080);
		AD.getWindow().setSoftInputMode(
				LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

	}

	/**
	 * Reads and saves the token left by the finished OAuth flow (onResume's getUserAccount then
	 * browses). A null token leaves the saved one untouched, though ACCESS_TOKEN is still set to null.
	 */
	public void getAccessToken() {
		String accessToken = Auth.getOAuth2Token(); // token from the finished OAuth flow

		ACCESS_TOKEN = accessToken;
		if (accessToken != null) {
			SharedPreferences prefs = getActivity().getSharedPreferences(
					"com.example.browser_prefs", Context.MODE_PRIVATE);
			// apply writes in the background; tokenExists and retrieveAccessToken read this same
			// file and key.
			prefs.edit().putString("access-token", accessToken).apply();
		}
	}

	/**
	 * putString with null is the same as removing the key, and commit writes it synchronously;
	 * mode 0 is MODE_PRIVATE.
	 */
	public void getAccessTokenClear() {
		SharedPreferences pref = mContext.getSharedPreferences(
				"com.example.browser_prefs", 0);
		SharedPreferences.Editor editor = pref.edit();

		editor.putString("access-token", null);
		editor.commit();
	}

	protected void getUserAccount() {

		// Browsing needs a token; with none, nothing opens.
		if (ACCESS_TOKEN != null) {
			browseDropbox();
		}
	}

	/**
	 * Same file and key as getAccessToken; true once any token has been saved and not cleared.
	 */
	private boolean tokenExists() {

		SharedPreferences prefs = getActivity().getSharedPreferences(
				"com.example.browser_prefs", Context.MODE_PRIVATE);
		String accessToken = prefs.getString("access-token", null);

		return accessToken != null;

	}

	/**
	 * Returns the saved token or null and logs which case applied, without logging the token
	 * itself.
	 */
	private String retrieveAccessToken() {

		SharedPreferences prefs = getActivity().getSharedPreferences(
				"com.example.browser_prefs", Context.MODE_PRIVATE);
		String accessToken = prefs.getString("access-token", null);
		if (accessToken == null) {

			DLog.d("AccessToken Status", "No token found");
			return null;

		} else {

			DLog.d("AccessToken Status", "Token exists");
			return accessToken;
		}
	}

}
