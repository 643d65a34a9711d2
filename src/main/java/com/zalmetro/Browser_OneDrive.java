/*
 * Lists one folder of the user's cloud drive through the Live SDK client and lets the user open
 * sub-folders or play media from it. onCreateView reads the folder path and title from the
 * fragment arguments and calls showList. Its async callback turns each returned JSON entry into a
 * SkyDriveObject, maps it through a visitor onto a ContentItem with a numeric item class, and
 * posts it to mBrowserLocalHandler, which appends it to arrList and refreshes the adapter. Tapping
 * a container item pushes a new instance of this fragment with the item's id as its path; tapping
 * a photo, audio or video item queues every item of that class and starts playback through
 * MainActivity's handler. The loading spinner and the empty-list layout are switched through
 * getProgress and showNoData, and the back and logout buttons confirm through customAlertDialog.
 */
package com.zalmetro;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torvovan.ContentItem;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.browser.Browser;
import com.ixvetor.fragment.BaseContainerFragment;
import com.microsoft.live.LiveAuthClient;
import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveOperation;
import com.microsoft.live.LiveOperationException;
import com.microsoft.live.LiveOperationListener;
import com.microsoft.live.sample.skydrive.SkyDriveAlbum;
import com.microsoft.live.sample.skydrive.SkyDriveAudio;
import com.microsoft.live.sample.skydrive.SkyDriveFile;
import com.microsoft.live.sample.skydrive.SkyDriveFolder;
import com.microsoft.live.sample.skydrive.SkyDriveObject;
import com.microsoft.live.sample.skydrive.SkyDrivePhoto;
import com.microsoft.live.sample.skydrive.SkyDriveVideo;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Browser_OneDrive extends Fragment {
	public static final String TAG = "Browser_OneDrive";

	/**
	 * Path of the drive root; at this path the back button asks to exit instead of stepping back
	 * one folder.
	 */
	private static final String HOME_FOLDER = "me/skydrive";
	/**
	 * Argument key for the path to list; child fragments receive the tapped item's id under this
	 * key, and its title under "pathname".
	 */
	private static final String EXTRA_PATH = "path";
	
	private LiveConnectClient mClient = null;
	private Context mContext = null;
	
	private Button mBtnNaviLeft, mBtnNaviRight1;
	private FrameLayout mProgressLoading;
	private Browser_OneDriveAdapter adapter = null;
	private LiveAuthClient mAuthClient = null;
	
	/**
	 * Backing list of the adapter, filled only by the handler; its indexes are the list positions
	 * that onItemClick receives.
	 */
	ArrayList<ContentItem> arrList = null;
	/**
	 * Object currently being visited in showList; the visitor reads its source and name through
	 * this field.
	 */
	SkyDriveObject mSkyDriveObj = null;
	ArrayList<SkyDriveObject> arrSkyObj = null;
	
	private Button mBtnNaviRight2 = null;
	private TextView mTxtNaviTitle = null;
	private DragSortListView mListView = null;
	private ViewGroup mViewGroup = null;
	private String strAccessToken= null;
	private FrameLayout mLayoutNoList = null;
	
	/**
	 * Mode values passed to customAlertDialog; only MODE_LOGOUT is tested there, so every other
	 * mode acts as MODE_FINISH.
	 */
	public static final int MODE_FINISH = 0xaaab;
	public static final int MODE_LOGOUT = 0xaaaa;
	/**
	 * When true, getProgress hides the spinner; when false, it shows it.
	 */
	private boolean bProgressDisable = false;
	private String strPath = "";
	private String strPathName = "";
	/**
	 * Set true just before a child folder is pushed, so that when this instance's view is created
	 * again the list, the clients and the adapter are kept rather than rebuilt and fetched again.
	 */
	private boolean bView = false;
	public Handler mBrowserLocalHandler = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		bProgressDisable = false;
		bView = false;
		mContext = getActivity();
		// Items built in showList reach arrList only through this handler, which runs on the
		// thread that called onCreate. Each instance has its own, so a listing posts only to the
		// instance that asked for it.
		mBrowserLocalHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0x01:
					if (msg.obj != null) {
						ContentItem info = (ContentItem) msg.obj;
						arrList.add(info);
						adapter.notifyDataSetChanged();
					}
					break;
				}
			}
		};
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mViewGroup = (ViewGroup)(inflater.inflate(R.layout.browserlocalfolder, container, false));

		mBtnNaviLeft = (Button) mViewGroup.findViewById(R.id.btn_left_navibar);
		mBtnNaviRight1 = (Button) mViewGroup.findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 = (Button) mViewGroup.findViewById(R.id.btn_right2_navibar);
		mTxtNaviTitle = (TextView) mViewGroup.findViewById(R.id.txt_center_navibar);
		mListView = (DragSortListView) mViewGroup.findViewById(android.R.id.list);
		mProgressLoading = (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);
		mLayoutNoList = (FrameLayout) mViewGroup.findViewById(R.id.layout_no_list);
		
		// Loads only on the first view of this instance; with no arguments nothing is fetched and
		// adapter stays null.
		if (bView == false) {
			arrList = new ArrayList<ContentItem>();
			arrSkyObj = new ArrayList<SkyDriveObject>();
			LiveSdkApplication app = (LiveSdkApplication) getActivity().getApplication();
			mClient = app.getConnectClient();
			mAuthClient = app.getAuthClient();
			Bundle bundle = getArguments();
			
			if(bundle != null) {
				strPath = bundle.getString(EXTRA_PATH);
				strPathName = bundle.getString("pathname");
				// The listing arrives later through the callback and the handler, which runs on
				// this same thread after this method returns, so the adapter made on the next line
				// exists before the first item is added.
				showList(strPath, strPathName);
				adapter = new Browser_OneDriveAdapter(mContext, arrList);
			}
		}
		
		// Only the root fragment sends STOPACTIVITY to the Browser UI handler.
		if (strPath.equals(HOME_FOLDER) == true) {
			if (Browser.class != null && Browser.UIHandler != null) {
				Browser.UIHandler.sendEmptyMessage(Browser.STOPACTIVITY);
			}
		}
		
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(onItemClickListener);
		mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
		mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_logout);
		mBtnNaviRight2.setText(R.string.logout);
		mListView.setFastScrollEnabled(false);
		mTxtNaviTitle.setText(strPathName);
		mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);
		
		mBtnNaviRight1.setVisibility(View.GONE);
		mBtnNaviRight2.setVisibility(View.VISIBLE);
		
		mBtnNaviLeft.setOnClickListener(onNaviLeftClickListener);
		mBtnNaviRight2.setOnClickListener(onNaviRight2ClickListener);
		
		// On first display bProgressDisable is false, so the spinner shows; on a recreated view it
		// shows the state the last load left.
		getProgress();
		
		return mViewGroup;
	}

	private View.OnClickListener onNaviRight2ClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Title logout, no message (-1), positive button cancel, negative button logout; in
			// customAlertDialog the negative button carries the action.
			customAlertDialog(MODE_LOGOUT, R.string.deezer_setting_logout, -1, R.string.cancel, R.string.deezer_setting_logout);
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Item classes come from showList: folder 1, album 4, photo 7, audio 8, video 9, other
			// files 11. Class 11 matches no case, so tapping such a file does nothing.
			switch (arrList.get(position).getItemClass()) {
			// container items: open them in a new browser fragment
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				// Marks this instance so its state survives when the user comes back from the
				// child.
				bView = true;
				Browser_OneDrive mOneDrive = new Browser_OneDrive();
				Bundle args = new Bundle();
				args.putString(EXTRA_PATH, arrList.get(position).getId());
				args.putString("pathname", arrList.get(position).getTitle());
				mOneDrive.setArguments(args);
				((BaseContainerFragment) getParentFragment()).replaceFragment(mOneDrive, true);
				break;
			// playable items: queue every item of the same kind and play the selected one
			case 7:
			case 8:
			case 9:
				ArrayList<ContentItem> addItem = new ArrayList<ContentItem>();
				for(int i = 0 ; i < arrList.size() ; i ++) {
					if (arrList.get(position).getItemClass() == 8 &&
							arrList.get(i).getItemClass() == 8) {
						// For audio items the URI is cut off at the "?psid=1" marker if present.
						// The trimmed URI is written back into the shared item, so later taps see
						// it already trimmed.
						int range = arrList.get(i).getURI().indexOf("?psid=1");
						if (range > 0) {
							String coutUrl = arrList.get(i).getURI().substring(0, range);
							arrList.get(i).setURI(coutUrl);
						}
						addItem.add(arrList.get(i));
					} 
					if (arrList.get(position).getItemClass() == 9 &&
							arrList.get(i).getItemClass() == 9) {
						addItem.add(arrList.get(i));
					} 
					if (arrList.get(position).getItemClass() == 7 &&
							arrList.get(i).getItemClass() == 7) {
						addItem.add(arrList.get(i));
					}
					 
				}
				// Finds the tapped item's index inside addItem by id. Example: list [folder, audio
				// A, photo, audio B], tap audio B at position 3, addItem becomes [A, B] and
				// nPosition becomes 1. The tapped item is always in addItem, since it matches its
				// own class.
				int nPosition = position;
				for(int j = 0 ; j < addItem.size() ; j ++) {
					if (addItem.get(j).getId().equals(arrList.get(position).getId())) {
						nPosition = j;
					}
				}
				// playIndex is set before the queue is filled; QUEUE_SETTING is sent before
				// STARTPLAY on the same handler, so the queue is set up before playback starts.
				MainActivity.mQueueManager.playIndex = nPosition;
				MainActivity.mQueueManager.setQueueDataAdd(addItem);
				MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
				Message msg = new Message();
				msg.what = MainActivity.STARTPLAY;
				msg.obj = addItem.get(nPosition);
				MainActivity.mMainHandler.sendMessage(msg);
				break;
			}
		}
		
	};

	private View.OnClickListener onNaviLeftClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// At the root, back asks whether to leave the drive browser; in any sub-folder it only
			// pops this fragment.
			if (strPath != null && strPath.equals(HOME_FOLDER) == true) {
				customAlertDialog(MODE_FINISH, R.string.exit, R.string.exit_onedrive, R.string.cancel, R.string.exit);
			} else {
				MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
			}
		}
	};
	
	/**
	 * Needs the views found in onCreateView, since it sets the title and the spinner before the
	 * request goes out.
	 */
	private void showList(String _path, final String _pathname) {
		strPathName = _pathname;
		mTxtNaviTitle.setText(strPathName);
		bProgressDisable = false;
		getProgress();
		
		if (mClient != null) {
		    // Requests the children of the path, for example "me/skydrive/files" at the root, or
		    // "<item id>/files" in a child fragment.
		    mClient.getAsync(_path + "/files", new LiveOperationListener() {
		        @Override
		        public void onComplete(LiveOperation operation) {
		            JSONObject result = operation.getResult();
		            // Only the raw object list is cleared here; arrList is filled item by item
		            // through the handler.
		            arrSkyObj.clear();
		            
		            // The result is a JSON object having a JSONArray of data (files)
		            JSONArray data = result.optJSONArray("data");
		            SkyDriveObject skyDriveObj;

		            for (int i = 0; i < data.length(); i++) {
		            	skyDriveObj = SkyDriveObject.create(data.optJSONObject(i));
		            	arrSkyObj.add(skyDriveObj);
		            }
		        	
		    		// An empty folder hides the spinner and shows the empty-list layout through
		    		// showNoData.
		    		if (arrSkyObj.size() == 0) {
		    			showNoData(true);
		    		} else {
		    			for (int i = 0 ; i < arrSkyObj.size() ; i++ ) {
		    				// Must be set before accept, because the visitor created next reads
		    				// the source and name of this field. A new visitor is made for each
		    				// object, so getSoruce holds that object's source.
		    				mSkyDriveObj = arrSkyObj.get(i);
		    				mSkyDriveObj.accept(new SkyDriveObject.Visitor() {
		    					// Every item gets local mode 5 and the class chosen in its visit
		    					// method.
		    					int nItemType = 0x00;
		    					String getSoruce = mSkyDriveObj.getSource();
		    					@Override
		    					public void visit(SkyDriveAlbum album) {
									nItemType = 4;

									ContentItem mItem = new ContentItem();
									mItem.setLocalMode(5);
									mItem.setItemClass(nItemType);
									mItem.setId(album.getId());
									mItem.setArtist("OneDrive");
									mItem.setTitle(album.getName());
									mItem.setURI(getSoruce);
									
									Message msg = new Message();
									msg.what = 0x01;
									msg.obj = mItem;
									mBrowserLocalHandler.sendMessage(msg);
		    					}
		    					@Override
		    					public void visit(SkyDriveAudio audio) {
		    						nItemType = 8;
									
		    						ContentItem mItem = new ContentItem();
		        					mItem.setLocalMode(5);
		        					mItem.setItemClass(nItemType);
									mItem.setId(audio.getId());
									mItem.setArtist("OneDrive");
									mItem.setTitle(audio.getName());
									mItem.setAlbum(audio.getAlbum());
									mItem.setURI(getSoruce);
									mItem.setSize(String.valueOf(audio.getSize()));
									mItem.setDuration(getDuration(audio.getDuration()));
									mItem.setAlbumArt(audio.getPicture());
									mItem.setAlbumArtUri(audio.getPicture());
									
		        					Message msg = new Message();
		        					msg.what = 0x01;
		        					msg.obj = mItem;
		        					mBrowserLocalHandler.sendMessage(msg);
		    					}
		    					@Override
		    					public void visit(SkyDrivePhoto photo) {
		    						nItemType = 7;
		    						
		    						ContentItem mItem = new ContentItem();
		    						mItem.setLocalMode(5);
		    						mItem.setItemClass(nItemType);
									mItem.setId(photo.getId());
									mItem.setArtist("OneDrive");
									mItem.setTitle(photo.getName());
									mItem.setURI(getSoruce);
									
		    						Message msg = new Message();
		    						msg.what = 0x01;
		    						msg.obj = mItem;
		    						mBrowserLocalHandler.sendMessage(msg);
		    					}
		    					@Override
		    					public void visit(SkyDriveFolder folder) {
		    						nItemType = 1;
		    						
		    						ContentItem mItem = new ContentItem();
		    						mItem.setLocalMode(5);
		    						mItem.setItemClass(nItemType);
									mItem.setId(folder.getId());
									mItem.setArtist("OneDrive");
									mItem.setTitle(folder.getName());
									mItem.setURI(getSoruce);
									
		    						Message msg = new Message();
		    						msg.what = 0x01;
		    						msg.obj = mItem;
		    						mBrowserLocalHandler.sendMessage(msg);
		    					}
		    					@Override
		    					public void visit(SkyDriveFile file) {
		    						// file extension decides whether the file is treated as audio, video or other
		    						int dotIndex = mSkyDriveObj.getName().lastIndexOf(".");
		    						// Takes the extension from the last dot, dot included; a name
		    						// with no dot gives an empty string and falls to the
		    						// other-file case. Example: "song.flac" gives ".flac", class
		    						// 8; "clip.mkv" gives ".mkv", class 9; "notes.txt" gives
		    						// ".txt", class 11.
		    						String strFileName = dotIndex >= 0 ? mSkyDriveObj.getName().substring(dotIndex) : "";
		    						ContentItem mItem;
		    						// Each pattern matches the extension text anywhere, in
		    						// all-lower or all-upper case only; mixed case such as ".Flac"
		    						// falls to class 11.
		    						if (strFileName.matches(".*flac.*") || strFileName.matches(".*FLAC.*") || 
		    							strFileName.matches(".*aac.*") || strFileName.matches(".*AAC.*") || 
		    							strFileName.matches(".*m4a.*") || strFileName.matches(".*M4A.*") || 
		    							strFileName.matches(".*m4b.*") || strFileName.matches(".*M4B.*") || 
		    							strFileName.matches(".*aiff.*")|| strFileName.matches(".*AIFF.*")|| 
		    							strFileName.matches(".*wav.*") || strFileName.matches(".*WAV.*") || 
		    							strFileName.matches(".*wma.*") || strFileName.matches(".*WMA.*")) {
		    							
		    							mItem = new ContentItem();
		    							nItemType = 8;
		    							mItem.setLocalMode(5);
		    						 	mItem.setItemClass(nItemType);
										mItem.setId(file.getId());
										mItem.setArtist("OneDrive");
										mItem.setTitle(file.getName());
										mItem.setURI(getSoruce);
										mItem.setSize(String.valueOf(file.getSize()));
										mItem.setDuration(getDuration(file.getDuration()));
										mItem.setAlbumArt(file.getPicture());
										mItem.setAlbumArtUri(file.getPicture());
										
		    							Message msg = new Message();
		    							msg.what = 0x01;
		    							msg.obj = mItem;
		    							mBrowserLocalHandler.sendMessage(msg);
		    							
		    						} else if (strFileName.matches(".*mkv.*") || strFileName.matches(".*MKV.*")) {
		    							mItem = new ContentItem();
		    							nItemType = 9;
		    							mItem.setLocalMode(5);
		    							mItem.setItemClass(nItemType);
										mItem.setId(file.getId());
										mItem.setArtist("OneDrive");
										mItem.setTitle(file.getName());
										mItem.setURI(getSoruce);
				    					Message msg = new Message();
				    					msg.what = 0x01;
				    					msg.obj = mItem;
				    					mBrowserLocalHandler.sendMessage(msg);		    							
		    						} else {
			    						mItem = new ContentItem();
		    							nItemType = 11;
		    							mItem.setLocalMode(5);
		    							mItem.setItemClass(nItemType);
										mItem.setId(file.getId());
										mItem.setArtist("OneDrive");
										mItem.setTitle(file.getName());
										mItem.setURI(getSoruce);
										mItem.setSize(String.valueOf(file.getSize()));
										mItem.setDuration(getDuration(file.getDuration()));
										mItem.setAlbumArt(file.getPicture());
										mItem.setAlbumArtUri(file.getPicture());
										
		    							Message msg = new Message();
		    							msg.what = 0x01;
		    							msg.obj = mItem;
		    							mBrowserLocalHandler.sendMessage(msg);
		    						}
		    					}

		    					@Override
		    					public void visit(SkyDriveVideo video) {
		    						nItemType = 9;
		    					
		    						ContentItem mItem = new ContentItem();
			    					mItem.setLocalMode(5);
			    					mItem.setItemClass(nItemType);
									mItem.setId(video.getId());
									mItem.setArtist("OneDrive");
									mItem.setTitle(video.getName());
									mItem.setURI(getSoruce);
									
		    						Message msg = new Message();
		    						msg.what = 0x01;
		    						msg.obj = mItem;
		    						mBrowserLocalHandler.sendMessage(msg);
		    					}
		    				});
		    			}
		    			// Runs once all items have been posted, so the spinner may hide before the
		    			// handler has added them all.
		    			bProgressDisable = true;
		    			getProgress();
		    		}
			    }

		        @Override
		        public void onError(LiveOperationException exception, LiveOperation operation) {
		        	adapter.notifyDataSetChanged();
		        	showNoData(true);
		        }
		    });
		}
	}

	/**
	 * Turns milliseconds into "HH:MM:SS". Example: 3,725,000 ms gives 3725 s, 5 s past the minute,
	 * 62 minutes so 2 past the hour, and 1 hour, so "01:02:05". Hours are taken modulo 24, and 0
	 * gives "00:00:00".
	 */
	public static String getDuration(long _duration) {
		if (_duration == 0) {
			return String.format("%02d:%02d:%02d", 0, 0, 0);
		} else {
			int HOURS_PER_DAY 		= 24;	
			int MINUTES_PER_HOUR 	= 60;
			int SECONDS_PER_MINUTE 	= 60;
			
			final int MILLIS_PER_SECOND = 1000;									// 1000ms
			final int MILLIS_PER_MINUTE = MILLIS_PER_SECOND * SECONDS_PER_MINUTE;	// 60,000ms
			final int MILLIS_PER_HOUR 	= MILLIS_PER_MINUTE * MINUTES_PER_HOUR;		// 3,600,000ms
			
			if(_duration == 0) {
				return String.format("%02d:%02d:%02d", 0, 0, 0);
			} else {
				int seconds = (int) (_duration / MILLIS_PER_SECOND) % SECONDS_PER_MINUTE;
				int miuntes = (int) ((_duration / MILLIS_PER_MINUTE) % MINUTES_PER_HOUR);
				int hours   = (int) ((_duration / MILLIS_PER_HOUR) % HOURS_PER_DAY);
				return String.format("%02d:%02d:%02d", hours, miuntes, seconds);
			}
		}
	}
	
	/**
	 * Shows a one-button dialog with a title and a centred message; the single button reads OK and
	 * only dismisses. Does nothing when the fragment is not attached.
	 */
	public void setTitleMessageDialog(int title, int message) {
		if (getActivity() != null) {
			AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
			final AlertDialog AD = ADB.create();
			View customView = (LayoutInflater.from(getActivity()).inflate(R.layout.layout_dialog_common_list, null));
			TextView titleTextView 	 = (TextView) customView.findViewById(R.id.dialog_list_title);
			TextView messageTextView = (TextView) customView.findViewById(R.id.dialog_list_message);
			messageTextView.setVisibility(View.VISIBLE);
			messageTextView.setGravity(Gravity.CENTER);
			Button cancelBtn 		 = (Button)  customView.findViewById(R.id.dialog_list_btn_cancel);
			cancelBtn.setText(R.string.ok);
			titleTextView.setText(title);
			messageTextView.setText(message);
			titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
			cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);
			messageTextView.setTypeface(MainActivity.SYSTEM_FONT);
			
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AD.dismiss();
				}
			});
			AD.show();
			// The custom view is set after show(), because showing an AlertDialog first installs
			// its default layout, which would otherwise replace this view.
			AD.setContentView(customView);
			AD.setCanceledOnTouchOutside(false);
		}
	}
	
	/**
	 * Posts the visibility change to the UI thread, so it can be called from the load callbacks.
	 * Does nothing when the fragment is detached or before the view exists.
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
						// 켜졌다  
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
	 * Posts two tasks in order: the first hides the spinner, the second shows or hides the
	 * empty-list layout to match _bNodata.
	 */
	public void showNoData(final boolean _bNodata) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					bProgressDisable = true;
					getProgress();		
				}
			});
			
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (_bNodata) {
						mLayoutNoList.setVisibility(View.VISIBLE);
					} else {
						mLayoutNoList.setVisibility(View.GONE);
					}
				}
			});
		}
	}

    /**
     * Asks MainActivity to clear the browser contents; called after logout.
     */
    public void OneDriveFinish() {
    	MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BROWSERCONTENTS_CLEAR);
    }
	
	/**
	 * Builds a two-button confirm dialog. A message of -1 hides the message line. The negative
	 * button runs the mode's action and the positive button only dismisses.
	 */
	private void customAlertDialog(final int mode, int title, int message, int positive, int nagative) {
		AlertDialog.Builder customAlertBuildUpdate = new AlertDialog.Builder(mContext);
		final AlertDialog customAlertUpdate = customAlertBuildUpdate.create();
		View customView2 = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alert_setup_customnotice, null);
		TextView txt_notice 	= (TextView) customView2.findViewById(R.id.txt_alert_notice);
		TextView txt_message 	= (TextView) customView2.findViewById(R.id.txt_alert_message);
		Button btn_positive 	= (Button) customView2.findViewById(R.id.btn_alert_positive);
		Button btn_nagative 	= (Button) customView2.findViewById(R.id.btn_alert_nagative);
		
		txt_notice.setText(title);
		txt_notice.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
		
		if (message == -1) {
			txt_message.setVisibility(View.GONE);
		} else {
			txt_message.setVisibility(View.VISIBLE);
			txt_message.setText(message);
		}
		txt_message.setTypeface(MainActivity.SYSTEM_FONT);
		btn_positive.setTypeface(MainActivity.SYSTEM_FONT);
		btn_nagative.setTypeface(MainActivity.SYSTEM_FONT);
		btn_positive.setText(positive);
		btn_nagative.setText(nagative);
		
		btn_nagative.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Logout sends code 13108 to the Browser handler, closes the dialog, then clears
				// the browser contents; any other mode closes the dialog and steps back one
				// fragment.
				if (mode == MODE_LOGOUT) {
					if (Browser.class != null) {
						Browser.mBrowserHandler.sendEmptyMessage(13108);
						customAlertUpdate.dismiss();
						
						OneDriveFinish();
						
					}
				} else {
					customAlertUpdate.dismiss();
					MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
				}
			}
		});

		btn_positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customAlertUpdate.dismiss();
			}
		});
		
		customAlertUpdate.show();
		// Same order as in setTitleMessageDialog: the custom view replaces the default layout only
		// after show().
		customAlertUpdate.setContentView(customView2);
		customAlertUpdate.setCanceledOnTouchOutside(false);		
	}	
}
