/*
 * A screen that lists every music track on the device's shared storage, lets the user play one,
 * and lets them add a checked set to a playlist or to the play queue. onCreate starts
 * AllsongAsyncTask, which reads MediaStore off the UI thread and hands each row back through
 * publishProgress. Each row is then posted as a Message to the static mLocalAllserverHandler,
 * which appends it to mItems and refreshes the adapter. The add flow has a fixed order:
 * showPlaylistAdd picks a target first (existing playlist, new playlist or queue), then add mode
 * turns on for checking rows, and the Add button writes them. Add-mode flags, the list's checked
 * positions and the SelectedItemDataManagerBrowser singleton are shared state that each exit path
 * clears together.
 */
package com.ixvetor.playlist.bookmark;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvovan.ContentItem;
import com.torvovan.PlaylistDBInfo;
import com.ixvetor.ExportOption;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.SelectedItemDataManagerBrowser;
import com.ixvetor.browser.BrowserLocalServerAllsongAdapter;
import com.ixvetor.playlist.PlaylistMainViewController;
import com.ixvetor.util.AsyncTaskMessageUtil;
import com.ixvetor.draganddroplist.IndexableListView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

public class P_BrowserLocalServerAllsong extends Fragment {

	public static final String TAG = "P_BrowserLocalServerAllsong";
    public static Handler mLocalAllserverHandler = null;


	private Context mContext = null;
	private ArrayList<ContentItem> mItems = null;

	/**
	 * Orders items by title using a Collator for the default locale, so the ordering follows
	 * language rules rather than raw character codes.
	 */
	private static final Comparator<ContentItem> myComparator = new Comparator<ContentItem>() {
    	private final Collator collator = Collator.getInstance();
		public int compare(ContentItem object1, ContentItem object2) {
			return collator.compare(object1.getTitle(), object2.getTitle());
		}
    };

	/**
	 * Wraps mItems, so rows appended by the handler show up after notifyDataSetChanged; it is
	 * replaced by a fresh adapter over the same list once the last row arrives.
	 */
	private BrowserLocalServerAllsongAdapter mLocalAllServerAdapter = null;
	private Button mBtnNaviLeft;
	private Button mBtnNaviRight1;
	private Button mBtnNaviRight2 = null;
	private TextView mTxtNaviTitle = null;
	private IndexableListView mListView = null;
	private View mBtnEditModeADD = null;
	private TextView mBtnEditModeAdd_txt = null;
	private View mBtnEditModeSelectAll;
	private LinearLayout mLayoutTopEditMode = null;
	private FrameLayout mProgressLoading = null;
	private ViewGroup mViewGroup = null;

	private AllsongAsyncTask allsongAsyncTask = null;
	private FrameLayout mLayoutSearch = null;
	private EditText mEditSearch = null;
	private Button mBtnEditSearchCancel = null;
	private InputMethodManager imm = null;
	/**
	 * Static, so the value is shared by all instances of this fragment; onCreate resets it to
	 * false.
	 */
	public static boolean bAddMode = false;
	/**
	 * True when the target chosen in showPlaylistAdd is the play queue; onAddClickListener reads
	 * it to pick between the queue and the playlist database.
	 */
	private boolean bQueuePlaylistAddMode = false;
	private boolean bSelectedAll = false;
	/**
	 * When true, getProgress hides the loading overlay; it is set once loading ends, fails or is
	 * cancelled.
	 */
	private boolean bProgressDisable = false;
	/**
	 * Name of the playlist chosen or created in the dialogs; null means no playlist write happens
	 * when Add is pressed.
	 */
	private String selectPlaylistName = null;
	/**
	 * Filled from the fragment arguments "titlename", "serverid" and "servername"; each stays
	 * empty when no arguments are supplied.
	 */
	String strNaviTitle="", strId="", strServerName="";
	public static final int LOCALALLSERVER_NOTIFICATION = 43522;

	/**
	 * Resets all mode flags, creates the empty item list and adapter, and starts loading before
	 * any view exists.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if(bundle != null){
			strNaviTitle = bundle.getString("titlename");
			strId = bundle.getString("serverid");
			strServerName = bundle.getString("servername");
		}
		bAddMode = false;
		bQueuePlaylistAddMode = false;
		bSelectedAll = false;
		bProgressDisable = false;
		mContext = getActivity();
		mItems = new ArrayList<ContentItem>();
		selectPlaylistName = null;
		mLocalAllServerAdapter = new BrowserLocalServerAllsongAdapter(mContext, mItems);
		// The task is started before the handler below is assigned; its rows only arrive later
		// through onProgressUpdate on the UI thread.
		showList();


        // Reassigned on each onCreate, and the task sends to whatever this static field holds when
        // a row is published.
        mLocalAllserverHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// what 0 carries one ContentItem, with arg1 as its cursor position and arg2 as the
				// cursor's row count.
				if(msg.what == 0) {
					if(msg.obj != null) {
						ContentItem info = (ContentItem) msg.obj;
						mItems.add(info);


						mLocalAllServerAdapter.notifyDataSetChanged();
						// The last row has position count-1; for example with 3 rows, arg1 reaches
						// 2 == 3-1, and only then are the spinner hidden, the adapter rebuilt and
						// search set up.
						if(msg.arg1 == msg.arg2-1) {
							bProgressDisable = true;
							getProgress();
							mLocalAllServerAdapter = new BrowserLocalServerAllsongAdapter(mContext, mItems);
							if (getActivity() != null) {
								mListView.setAdapter(mLocalAllServerAdapter);
							}
							getSearchMode();
						}

					}
				}
				else if(msg.what == -1) {
						// what -1 comes from onPostExecute when the query returned no rows, so the
						// spinner goes away and the add-to-playlist button is hidden.
						bProgressDisable = true;
						getProgress();
						mBtnNaviRight2.setVisibility(View.GONE);
				}

			}
		};

	}


	/**
	 * Inflates the layout, binds the views, and applies the current flags through getProgress,
	 * getAddMode and getSearchMode, so a view rebuilt mid-load matches the loading state.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mViewGroup = (ViewGroup) inflater.inflate(R.layout.browserserverindexlistview, container, false);
		mBtnNaviLeft = (Button)mViewGroup.findViewById(R.id.btn_left_navibar);
		mBtnNaviRight1 = (Button)mViewGroup.findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 = (Button)mViewGroup.findViewById(R.id.btn_right2_navibar);
	    mTxtNaviTitle = (TextView)mViewGroup.findViewById(R.id.txt_center_navibar);
	    mBtnEditModeSelectAll = mViewGroup.findViewById(R.id.btn_browser_selectall);
	    mBtnEditModeADD = mViewGroup.findViewById(R.id.btn_browser_add);
	    mLayoutTopEditMode = (LinearLayout)mViewGroup.findViewById(R.id.linearLayout2);
	    mProgressLoading = (FrameLayout)mViewGroup.findViewById(R.id.progress_loading);
	    mLayoutSearch = (FrameLayout)mViewGroup.findViewById(R.id.layout_search);
	    mEditSearch = (EditText)mViewGroup.findViewById(R.id.edit_search_query);
	    mBtnEditSearchCancel = (Button)mViewGroup.findViewById(R.id.btn_searchcancel);
	    imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    mBtnEditModeAdd_txt = (TextView) mViewGroup.findViewById(R.id.btn_browser_add_txt);

	    mListView = (IndexableListView)mViewGroup.findViewById(R.id.section_list_view);
        mListView.setOnItemClickListener(onItemClickListener);
        mListView.setVisibility(View.VISIBLE);

	    // Needs imm and mBtnEditSearchCancel, so it can only run after both are bound above.
	    hideSoftInputFromWindow();


        mTxtNaviTitle.setText(R.string.all_song);
        mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);
		mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
		mBtnNaviRight1.setVisibility(View.GONE);
		mBtnNaviRight2.setVisibility(View.VISIBLE);
		mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_listadd);

        mBtnNaviLeft.setOnClickListener(onBackClickListener);
        mBtnNaviRight2.setOnClickListener(onNaviRightClickListener);
        mBtnEditModeSelectAll.setOnClickListener(onSelectAllClickListener);
        mBtnEditModeADD.setOnClickListener(onAddClickListener);

        // The Add button starts disabled, and getEnabledMode then greys its label to match.
        mListView.setFastScrollEnabled(false);
        mListView.setAdapter(mLocalAllServerAdapter);
        mBtnEditModeADD.setEnabled(false);
        getEnabledMode();

		getProgress();
		getAddMode();
	    getSearchMode();
		return mViewGroup;

    }


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);

	}


	/**
	 * Shows the search bar and wires the search field and its cancel button; it runs from
	 * onCreateView and again when loading finishes.
	 */
	public void getSearchMode() {
	    if(getActivity() != null) {
	    	if(mItems != null ) {
	    		if(mItems.size() > 0) {
	    	        mLayoutSearch.setVisibility(View.VISIBLE);
	    		}
	    	}
	        mLayoutSearch.setVisibility(View.VISIBLE);

	    	mEditSearch.addTextChangedListener(new TextWatcher() {

	            @Override
	            public void onTextChanged(CharSequence s, int start, int before, int count) {

	            }

	            @Override
	            public  void beforeTextChanged(CharSequence s, int start, int count, int after) {

	            }

	            @Override
	            public void afterTextChanged(Editable s) {
	            	if(getActivity() != null) {
				        // The query is lowercased with the default locale before the adapter's
				        // filter sees it.
				        String text = mEditSearch.getText().toString().toLowerCase(Locale.getDefault());
				        mLocalAllServerAdapter.filter(text);

						// An empty query hides the cancel button and the keyboard; any other text
						// shows the cancel button.
						if(text == null || text.length()==0) {
							mBtnEditSearchCancel.setVisibility(View.GONE);
				        	imm.hideSoftInputFromWindow(mEditSearch.getWindowToken(), 0);
						}
						else {
							mBtnEditSearchCancel.setVisibility(View.VISIBLE);
						}
	            	}
	            }
	        });
	    	mBtnEditSearchCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clearing the text fires afterTextChanged with an empty string, which filters
					// with "" and hides the cancel button.
					mEditSearch.getText().clear();
				    imm.hideSoftInputFromWindow(mBtnEditSearchCancel.getWindowToken(), 0);
				}

			});
	    }
	}


	/**
	 * Hides the soft keyboard using the search cancel button's window token; it depends on
	 * onCreateView having bound both views.
	 */
	public void hideSoftInputFromWindow() {
        imm.hideSoftInputFromWindow(mBtnEditSearchCancel.getWindowToken(), 0);
	}


	/**
	 * Shows or hides the loading overlay from bProgressDisable; the change is posted through
	 * runOnUiThread, and nothing happens once the fragment is detached.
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
	 * Keeps the Add label's color in step with the button's enabled state: the pressed-state color
	 * list when enabled, grey rgb(180,180,180) when disabled.
	 */
	public void getEnabledMode() {
		if(getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(mBtnEditModeADD.isEnabled()) {
		        		mBtnEditModeAdd_txt.setTextColor(mContext.getResources().getColorStateList(R.drawable.drawable_click_editmenu_fontcolor));
					}
					else {
		        		mBtnEditModeAdd_txt.setTextColor(Color.rgb(180, 180, 180));
					}
				}
			});

		}
	}

	/**
	 * Applies bAddMode to the view; turning it off also disables Add and empties the shared
	 * selection manager, so no stale selection carries into the next session.
	 */
	public void getAddMode() {
		if(bAddMode) {
			mBtnNaviRight2.setSelected(bAddMode);
			mBtnEditModeSelectAll.setSelected(bSelectedAll);
			mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			mLayoutTopEditMode.setVisibility(View.VISIBLE);
		}
		else {
	    	mLayoutTopEditMode.setVisibility(View.GONE);
			mBtnEditModeSelectAll.setSelected(bSelectedAll);
			mBtnNaviRight2.setSelected(bAddMode);
			mListView.clearChoices();
			// Unchecks positions 0 up to the current child view count, after clearChoices has
			// already dropped the whole checked set.
			for (int i = 0; i < mListView.getChildCount(); i++) {
				mListView.setItemChecked(i, false);
			}
			// Posted to the list's message queue, so the switch to no-choice mode runs after this
			// method returns.
			mListView.post(new Runnable() {
				@Override
				public void run() {
					mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
				}
			});
			mBtnEditModeADD.setEnabled(false);
	    	getEnabledMode();
	    	SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
	    	SelectedItemDataManagerBrowser.getInstance().removeAllData();
		}
	}


	/**
	 * Flips bAddMode and applies it. Callers that need add mode on set bAddMode to false first, so
	 * the flip always lands on true.
	 */
	public void setAddMode() {
		bAddMode = !bAddMode;
		if(bAddMode) {
			getAddMode();
	    	if(mLocalAllServerAdapter != null ) {
				mLocalAllServerAdapter.notifyDataSetChanged();
	    	}
		}
		else {
			getAddMode();
	    	if(mLocalAllServerAdapter != null ) {
				mLocalAllServerAdapter.notifyDataSetChanged();
	    	}
		}
	}


	@Override
	public void onPause() {
	    super.onPause();
	}

	@Override
	public void onDestroy() {
		// A running load is stopped so it posts no rows to the handler of a later instance.
		if ((allsongAsyncTask != null) && (allsongAsyncTask.getStatus() == AsyncTask.Status.RUNNING)) {
			allsongAsyncTask.onCancelAsync();
			allsongAsyncTask.cancel(true);
		}
		super.onDestroy();
	}


	/**
	 * On Honeycomb and later the task is put on the thread pool executor; before that, execute
	 * already runs tasks in parallel. The Boolean argument is not read by doInBackground.
	 */
	private void showList() {
		allsongAsyncTask = new AllsongAsyncTask();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			allsongAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
		}
		else {
			allsongAsyncTask.execute(true);
		}
	}


	   /**
     * Click listener for ListView items
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // In add mode a tap only changes the selection: the list's checked positions are
            // copied into the manager and the Add button is re-enabled when any of them is
            // checked.
            if(bAddMode) {
            	SelectedItemDataManagerBrowser manager = SelectedItemDataManagerBrowser.getInstance();
            	if(manager == null && mLocalAllServerAdapter == null && mLocalAllServerAdapter.getCount()<=0) {
            		mBtnEditModeADD.setEnabled(false);
            		getEnabledMode();
            		SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
            		SelectedItemDataManagerBrowser.getInstance().removeAllData();
            	}
            	else {
					// Sized to the adapter's current count, which can be the filtered count while
					// a search is active.
					manager.initSelectedItemData(mLocalAllServerAdapter.getCount());
					mBtnEditModeSelectAll.setSelected(false);
					mLocalAllServerAdapter.notifyDataSetChanged();
					SparseBooleanArray sba = mListView.getCheckedItemPositions();

    				if(sba != null) {
    					for(int i=0; i<sba.size(); ++i) {
    						int nDataIndex = sba.keyAt(i);
    						boolean bSelected = sba.valueAt(i);
    						if(bSelected) {
    							manager.setValue(nDataIndex, true);
    						}
    						else {
    							manager.setValue(nDataIndex, false);
    						}
    					}
		            	// Add is disabled first and enabled only on the first true entry; for
		            	// example {2:true, 5:false} enables it, while {5:false} leaves it
		            	// disabled.
		            	mBtnEditModeADD.setEnabled(false);
		        		getEnabledMode();
    					for(int i=0; i<sba.size(); ++i) {
    						boolean bSelected =  sba.valueAt(i);
    						if(bSelected) {
    			            	mBtnEditModeADD.setEnabled(true);
    			        		getEnabledMode();
    			        		break;
    						}
    					}
    				}
            	}

            }
            else {
				// Outside add mode a tap plays: the whole mItems list becomes the queue at the
				// tapped position, QUEUE_SETTING is sent, and STARTPLAY follows with the tapped
				// item.
				hideSoftInputFromWindow();
    			MainActivity.mQueueManager.playIndex = position;
    			MainActivity.mQueueManager.setQueueDataAdd(mItems);
    			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
    			Message msg = new Message();
    			msg.what = MainActivity.STARTPLAY;
    			msg.obj = mItems.get(position);
    			MainActivity.mMainHandler.sendMessage(msg);
            }
        }
    };



	private View.OnClickListener onBackClickListener = new View.OnClickListener() {

		// A running load is cancelled before navigating back, so no more rows are posted after
		// this screen is left.
		@Override
        public void onClick(View v) {
			if(allsongAsyncTask != null) {
				if(allsongAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
					allsongAsyncTask.onCancelAsync();
					allsongAsyncTask.cancel(true);
				}
			}
			hideSoftInputFromWindow();
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
		}
	};


	private View.OnClickListener onNaviRightClickListener = new View.OnClickListener() {

		@Override
        public void onClick(View v) {
			// When already in add mode, this button leaves it: it clears checks and the manager,
			// then flips bAddMode back to false through setAddMode.
			if(bAddMode) {
				mListView.clearChoices();
				for (int i = 0; i < mListView.getChildCount(); i++) {
					mListView.setItemChecked(i, false);
				}
				mListView.post(new Runnable() {
					@Override
					public void run() {
						mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
					}
				});
		    	mLocalAllServerAdapter.notifyDataSetChanged();
		    	SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
		    	SelectedItemDataManagerBrowser.getInstance().removeAllData();
		        bQueuePlaylistAddMode = false;
		        setAddMode();
			}
			else {
		        // When not in add mode, it resets the flags and opens the target chooser; add mode
		        // starts only after a target is picked.
		        bQueuePlaylistAddMode = false;
		        bSelectedAll = false;
		        showPlaylistAdd();
			}
		}
	};

	private View.OnClickListener onSelectAllClickListener = new View.OnClickListener() {

		// Works only when the adapter has rows; otherwise it just disables Add.
		@Override
        public void onClick(View v) {
			if(mLocalAllServerAdapter != null && mLocalAllServerAdapter.getCount() != 0) {
				mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			    SelectedItemDataManagerBrowser manager = SelectedItemDataManagerBrowser.getInstance();
				mBtnEditModeADD.setEnabled(false);
				getEnabledMode();
				if(manager != null || mLocalAllServerAdapter != null && mLocalAllServerAdapter.getCount()>0) {
					manager.initSelectedItemData(mLocalAllServerAdapter.getCount());
					if(mLocalAllServerAdapter != null)
						mLocalAllServerAdapter.notifyDataSetChanged();
					// Toggles every entry to the opposite of entry 0's value; for example if entry
					// 0 is unchecked, every row becomes checked and Add is enabled.
					manager.changeAllValueTo(!manager.valueAt(0));
					bSelectedAll = manager.valueAt(0);
					mBtnEditModeSelectAll.setSelected(bSelectedAll);
					if(bSelectedAll) {
		            	mBtnEditModeADD.setEnabled(true);
		        		getEnabledMode();
					}
					// Mirrors the manager's new value onto each adapter position, so the list's
					// checked set matches what onAddClickListener later reads.
					for (int i = 0; i < mLocalAllServerAdapter.getCount(); i++) {
						mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
						mListView.setItemChecked(i, manager.valueAt(0));
					}
				}
			}
			else {
				mBtnEditModeADD.setEnabled(false);
				getEnabledMode();
			}

		}

	};

	private View.OnClickListener onAddClickListener = new View.OnClickListener() {
		@Override
        public void onClick(View view) {
            // Collects the checked rows in position order and stops at once if nothing is checked.
            ArrayList<ContentItem> arrSelectedItem = new ArrayList<ContentItem>();
			ArrayList<ContentItem> arrUser = new ArrayList<ContentItem>();
			SparseBooleanArray sba = mListView.getCheckedItemPositions();
			if(sba == null || sba.size()==0) {
				return;
			}
			else {
				if(sba.keyAt(0) == 0) {

				}

				for(int idx=0; idx<sba.size(); ++idx) {
					int nDataIdx = sba.keyAt(idx);
					boolean bSelected = sba.valueAt(idx);
					if(bSelected) {
						// Positions index the adapter, so with a search active they refer to rows
						// of the filtered list.
						ContentItem userContent = mLocalAllServerAdapter.getItem(nDataIdx);
						arrSelectedItem.add(userContent);
					}
				}
			}
			int i;
			for(i = 0; i < arrSelectedItem.size(); i++) {
				ContentItem userItem = arrSelectedItem.get(i);
				arrUser.add(userItem);
			}

			// Queue target: the list goes to the queue manager's handler with message code 43520,
			// and a toast reports how many songs were added.
			if(bQueuePlaylistAddMode) {
				Message msg = new Message();
				msg.what = 43520;
				msg.obj = arrUser;
				MainActivity.mQueueManager.mQueueManagerHandler.sendMessage(msg);
				setToastView(arrUser.size());
				mListView.clearChoices();
				for (i = 0; i < mListView.getChildCount(); i++) {
					mListView.setItemChecked(i, false);
				}
				SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
		    	SelectedItemDataManagerBrowser.getInstance().removeAllData();
		    	mBtnNaviRight2.setSelected(false);
				setAddMode();
		        bQueuePlaylistAddMode = false;
		        mLocalAllServerAdapter.notifyDataSetChanged();
			}
			else {
				// Playlist target: songs are written only when a playlist was chosen, and the
				// toast appears only if the database reports success; the checks and add mode are
				// cleared either way.
				if(selectPlaylistName != null) {
					boolean isSuccess = MainActivity.mconnectDB.addPlaylistWaitWithName(selectPlaylistName, arrUser);
					if(isSuccess) {
						setToastView(arrUser.size());
					}
				}
				mListView.clearChoices();
				for (i = 0; i < mListView.getChildCount(); i++) {
					mListView.setItemChecked(i, false);
				}
				SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
		    	SelectedItemDataManagerBrowser.getInstance().removeAllData();
		    	mBtnNaviRight2.setSelected(false);
				setAddMode();
		        mLocalAllServerAdapter.notifyDataSetChanged();
			}

		}
	};




    /**
     * Turns a millisecond count string into a clock string; null, empty or "0" give "00:00:00".
     */
    public String getDuration(String duration) {
        String s = null;
        if(duration == null || duration.equals("") || duration.equals("0")) {
            s = "00:00:00";
        }
        else {
            // Hours and minutes come from whole seconds: "3725000" gives 3725 s, which is 1 h, 2
            // min and 5 s.
            int sec = Integer.parseInt(duration)/1000;
            int hour = (sec/60)/60;
            int min = (sec/60) % 60;
            sec = (sec % 60) % 60;
            // %2d pads with a space, not a zero, so 3725000 gives " 1:02:05", while 185000 (0 h)
            // takes the other branch and gives "00:03:05".
            if(hour > 0)
                s =  String.format("%2d:%02d:%02d", hour, min, sec);
            else
                s =  String.format("00:%02d:%02d", min, sec);
        }
        return s;
    }



	/**
	 * Target chooser: entries 0, 1 and 2 of ExportOption.toArray label the existing-playlist,
	 * new-playlist and queue buttons.
	 */
	private void showPlaylistAdd() {
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);
		TextView titleTextView = (TextView)customView.findViewById(R.id.dialog_list_title);
		Button existPlaylistBtn = (Button)customView.findViewById(R.id.dialog_list_btn_exist_playlist);
		Button newPlaylistBtn = (Button)customView.findViewById(R.id.dialog_list_btn_new_playlist);
		Button queuePlaylistBtn = (Button)customView.findViewById(R.id.dialog_list_btn_queue_playlist);
		Button cancelBtn = (Button)customView.findViewById(R.id.dialog_list_btn_cancel);
		titleTextView.setText(R.string.add_to);
		existPlaylistBtn.setVisibility(View.VISIBLE);
		existPlaylistBtn.setText(ExportOption.toArray(getActivity())[0]);
		newPlaylistBtn.setVisibility(View.VISIBLE);
		newPlaylistBtn.setText(ExportOption.toArray(getActivity())[1]);

		titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
		existPlaylistBtn.setTypeface(MainActivity.SYSTEM_FONT);
		newPlaylistBtn.setTypeface(MainActivity.SYSTEM_FONT);
		queuePlaylistBtn.setTypeface(MainActivity.SYSTEM_FONT);
		cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);

		existPlaylistBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupExportToExistPlaylist(AD);
			}
		});


		newPlaylistBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopupExportToNewPlayList(AD);
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel leaves both modes off and keeps the current checks untouched.
				bAddMode = false;
				bQueuePlaylistAddMode = false;
				AD.dismiss();
			}
		});

		queuePlaylistBtn.setVisibility(View.VISIBLE);
		queuePlaylistBtn.setText(ExportOption.toArray(getActivity())[2]);
		queuePlaylistBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The queue target is recorded before add mode is entered; forcing bAddMode to
				// false makes setAddMode turn it on.
				bQueuePlaylistAddMode = true;
				mBtnNaviRight2.setSelected(true);
				bAddMode = false;
				setAddMode();
				AD.dismiss();
			}
		});

		// The custom view is set after show(), because an AlertDialog installs its own content
		// while it is being shown and would replace a view set earlier.
		AD.show();
		AD.setCanceledOnTouchOutside(false);
		AD.setContentView(customView);
	}


	/**
	 * The chooser is dismissed first; selectPlaylistName is cleared so that cancelling here cannot
	 * reuse an earlier pick.
	 */
	private void showPopupExportToExistPlaylist(DialogInterface dialog) {
		dialog.dismiss();
		final ArrayList<PlaylistDBInfo> arrPlaylist = MainActivity.mconnectDB.getPlaylist();
		selectPlaylistName = null;
		// With no playlists, a notice with only an OK button is shown and add mode stays off.
		if(arrPlaylist == null || arrPlaylist.size() == 0) {
			android.app.AlertDialog.Builder Ad = new android.app.AlertDialog.Builder(getActivity());
			final android.app.AlertDialog NewAlert = Ad.create();
			LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customView = inflater.inflate(R.layout.layout_dialog_exit, null);
			TextView titleTextView = (TextView)customView.findViewById(R.id.dialog_exit_title);
			Button positiveButton =  (Button) customView.findViewById(R.id.dialog_exit_btn_positive);
			Button negativeButton =  (Button) customView.findViewById(R.id.dialog_exit_btn_negative);
	        positiveButton.setText(R.string.ok);
	        titleTextView.setText(R.string.you_dont_have_any_playlist);
	        negativeButton.setVisibility(View.GONE);

			titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
			positiveButton.setTypeface(MainActivity.SYSTEM_FONT);
			negativeButton.setTypeface(MainActivity.SYSTEM_FONT);
	        positiveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					bAddMode = false;
					NewAlert.dismiss();
				}
			});
			NewAlert.show();
			NewAlert.setContentView(customView);
			NewAlert.setCanceledOnTouchOutside(false);
		}
		else {
			final ArrayList<String> arrListTitle = new ArrayList<String>();
			for(int i=0; i<arrPlaylist.size(); ++i) {
				// The dialog lists playlist objectName values in the order getPlaylist returned
				// them.
				String cell = arrPlaylist.get(i).objectName;
				arrListTitle.add(cell);
			}
			final AlertDialog AD = new AlertDialog.Builder(getActivity()).create();
			LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);
			TextView titleTextView = (TextView)customView.findViewById(R.id.dialog_list_title);
			titleTextView.setText(R.string.ExportToExistPlaylistTitle);
			Button cancelBtn = (Button)customView.findViewById(R.id.dialog_list_btn_cancel);
			titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
			cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);
			ListView listView = (ListView)customView.findViewById(R.id.dialog_list_listview);
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.layout_playlist_list_item_text, R.id.playlist_item_txt, arrListTitle));

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View currentView, int position, long lposition) {
					// Picking a name stores it for onAddClickListener and turns add mode on.
					selectPlaylistName = arrListTitle.get(position);
					mBtnNaviRight2.setSelected(true);
					bAddMode = false;
					setAddMode();
					AD.dismiss();
				}
			});

			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bAddMode = false;
					AD.dismiss();
				}
			});

			AD.show();
			AD.setContentView(customView);
			AD.setCanceledOnTouchOutside(false);
		}
	}


	/**
	 * Asks for a new playlist name; the keyboard Done action and the positive button run the same
	 * steps.
	 */
	private void showPopupExportToNewPlayList(DialogInterface dialog) {
		dialog.dismiss();
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.layout_dialog_playlist, null);
		final EditText input = (EditText)customView.findViewById(R.id.dialog_playlist_edittext);
		Button positiveButton =  (Button) customView.findViewById(R.id.dialog_playlist_btn_positive);
		Button negativeButton =  (Button) customView.findViewById(R.id.dialog_playlist_btn_negative);

		positiveButton.setTypeface(MainActivity.SYSTEM_FONT);
		negativeButton.setTypeface(MainActivity.SYSTEM_FONT);

		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE) {
					Editable E = input.getText();
					String UserInputString = E.toString();
					if(!UserInputString.equals("") && UserInputString != null) {
						// createPlaylistWithName returning false is shown to the user as a
						// same-name conflict; on success the new name becomes the add target and
						// add mode turns on.
						boolean isDB = MainActivity.mconnectDB.createPlaylistWithName(UserInputString);
						if(isDB) {
							selectPlaylistName = UserInputString;
							mBtnNaviRight2.setSelected(true);
							bAddMode = false;
							setAddMode();
						}
						else {
							bAddMode = false;
							setTitleMessageDialog(R.string.notice, R.string.same_playlist_name_exists);
						}
						AD.dismiss();
					}
					else {
						AD.dismiss();
						bAddMode = false;
						setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
					}
				}
				// Returning false leaves the editor's own Done handling in place.
				return false;
			}
		});

		positiveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Editable E = input.getText();
				String UserInputString = E.toString();
				if(!UserInputString.equals("") && UserInputString != null) {
					boolean isDB = MainActivity.mconnectDB.createPlaylistWithName(UserInputString);
					if(isDB) {
						selectPlaylistName = UserInputString;
						mBtnNaviRight2.setSelected(true);
						bAddMode = false;
						setAddMode();
					}
					else {
						bAddMode = false;
						setTitleMessageDialog(R.string.notice, R.string.same_playlist_name_exists);
					}
					AD.dismiss();
				}
				else {
					AD.dismiss();
					bAddMode = false;
					setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
				}
			}
		});


		negativeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bAddMode = false;
				AD.dismiss();
			}
		});

		AD.show();
		AD.setContentView(customView);
		AD.setCanceledOnTouchOutside(false);
	    // The dialog window's not-focusable flags are cleared and the keyboard state is forced
	    // visible, so the name field can take typing as soon as the dialog opens.
	    AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}


	/**
	 * One-button notice built from the shared list-dialog layout: the message view is revealed and
	 * the cancel button is relabeled OK.
	 */
	public void setTitleMessageDialog(int title, int message) {
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);

		TextView titleTextView = (TextView)customView.findViewById(R.id.dialog_list_title);
		TextView messageTextView = (TextView)customView.findViewById(R.id.dialog_list_message);
		messageTextView.setVisibility(View.VISIBLE);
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

		AD.show();
		AD.setContentView(customView);
		AD.setCanceledOnTouchOutside(false);
	}


	/**
	 * Asks the playlist controller to refresh its library view when its handler exists, then shows
	 * a centered toast with the count; for example 3 gives "\"3\" " followed by the added_song
	 * text.
	 */
	public void setToastView(int title)	{
		if(PlaylistMainViewController.mMainHandler != null)
			PlaylistMainViewController.mMainHandler.sendEmptyMessage(PlaylistMainViewController.PAGE_PLAYLIST_DBLIBRARY_REFRESH);
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.customtoastview, null);
		TextView text = (TextView)customView.findViewById(R.id.txt_toast);
		text.setText("\""+title+"\" " + getString(R.string.added_song));
		text.setTypeface(MainActivity.SYSTEM_FONT);
		Toast toast = new Toast(getActivity());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(customView);
		toast.show();
	}

	/**
	 * Same as setTitleMessageDialog but with a title only.
	 */
	public void setTitleDialog(int title) {
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);
		TextView titleTextView = (TextView)customView.findViewById(R.id.dialog_list_title);
		Button cancelBtn = (Button)customView.findViewById(R.id.dialog_list_btn_cancel);
		cancelBtn.setText(R.string.ok);
		titleTextView.setText(title);

		titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
		cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);


		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AD.dismiss();
			}
		});

		AD.show();
		AD.setContentView(customView);
		AD.setCanceledOnTouchOutside(false);
	}



    /**
     * Streams each music row of MediaStore to the UI thread. doInBackground returns 0 after the
     * last row, -1 when there are no rows, and -2 when stopped by asyncCancel.
     */
    private class AllsongAsyncTask extends AsyncTask<Boolean, AsyncTaskMessageUtil, Integer>
    {
        /**
         * Set from the UI thread by onCancelAsync or onCancelled; both the row loop and
         * onProgressUpdate check it.
         */
        private boolean asyncCancel = false;

    	@Override
        protected void onPreExecute() {
        	super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Boolean... params) {
            // Keeps only rows flagged as music, and the query orders them by TITLE_KEY.
            String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
            String[] proj = {
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.MIME_TYPE,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.YEAR,
                    MediaStore.Audio.Media.SIZE
            };
            String[] proj3 = {MediaStore.Audio.Albums._ID,MediaStore.Audio.Albums.ALBUM_ART,MediaStore.Audio.Albums.ALBUM};
            Cursor musicCursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, selection, null, MediaStore.Audio.Media.TITLE_KEY);
            if(musicCursor!=null && musicCursor.moveToFirst()){

                // reset for each row: a song without an album-art row gets null
                String albumarturi = null;
                int musicIDCol = musicCursor.getColumnIndex(MediaStore.Audio.Media._ID);
                int albumIDCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                int albumCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                int musicTitleCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                int singerCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                int nam = musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                int nDuration = musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                int _size = musicCursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
                int displayTypeCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);

                String musicID, albumID, album, musicTitle, artist, name, duration, size, displayType, strExtName;

                do {
                    // Checked once per row, so a cancel stops the loop before the next row is
                    // read.
                    if(asyncCancel)	return -2;
                    musicID = musicCursor.getString(musicIDCol);
                    albumID = musicCursor.getString(albumIDCol);
                    album = musicCursor.getString(albumCol);
                    musicTitle = musicCursor.getString(musicTitleCol);
                    artist = musicCursor.getString(singerCol);
                    name = musicCursor.getString(nam);
                    duration = musicCursor.getString(nDuration);
                    size = musicCursor.getString(_size);
                    // With no '.' in the path, lastIndexOf gives -1 and substring(0) yields the
                    // whole path, which then falls through to the stored MIME type.
                    int len=name.lastIndexOf('.');
                    strExtName=name.substring(len+1);
					// Files ending in dcf or DCF are typed "dcf"; every other file keeps the MIME
					// type from MediaStore.
					if(strExtName.equals("dcf") || strExtName.equals("DCF")) {
						displayType = "dcf";
					}
                    else
                        displayType = musicCursor.getString(displayTypeCol);
					albumarturi = null;
					// One album query per track, matched on album name; when several album rows
					// match, the last row's art path is the one kept.
					String where2 = MediaStore.Audio.Albums.ALBUM + "=?";
					String whereVal2[] = { musicCursor.getString(musicCursor.getColumnIndex
                            (MediaStore.Audio.Media.ALBUM)) };
					Cursor musicCursorAlbumArt = mContext.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, proj3, where2, whereVal2, null);
					int albumartUriCol = musicCursorAlbumArt.getColumnIndex
				            (MediaStore.Audio.Albums.ALBUM_ART);
					if(musicCursorAlbumArt.moveToFirst()) {
						do {
							albumarturi = musicCursorAlbumArt.getString(albumartUriCol);
						} while (musicCursorAlbumArt.moveToNext());
					}
					musicCursorAlbumArt.close();


                    ContentItem info = new ContentItem();
                    info.setLocalMode(1);
                    info.setItemClass(8);
                    info.setId(musicID);
                    info.setAlbum(album);
                    // The album id goes into the album-art field, and the art file path found
                    // above goes into the album-art URI field.
                    info.setAlbumArt(albumID);
                    info.setAlbumArtUri(albumarturi);
                    info.setTitle(musicTitle);
                    info.setArtist(artist);
                    // The publisher field carries the display type worked out above.
                    info.setPublisher(displayType);
                    info.setURI(name);
                    // Duration is stored already formatted by getDuration, not as milliseconds.
                    info.setDuration(getDuration(duration));
                    info.setSize(size);

                    AsyncTaskMessageUtil msgUtil = new AsyncTaskMessageUtil();
                    msgUtil.setWhat(0);
                    // Position and count let the handler spot the last row, at position count-1.
                    msgUtil.setArg1(musicCursor.getPosition());
                    msgUtil.setArg2(musicCursor.getCount());
                    msgUtil.setContentItem(info);

                    // Each row is published separately, so the list grows while loading is still
                    // running.
                    publishProgress(msgUtil);
                } while(musicCursor.moveToNext());
            musicCursor.close();
            return 0;
            }
            if(musicCursor != null) {
                musicCursor.close();
            }
            // Reached when the cursor is null or has no first row; onPostExecute turns this result
            // into handler message -1.
            return -1;
        }


        @Override
        protected void onProgressUpdate(AsyncTaskMessageUtil... values) {
        	// Rows published before a cancel can still be queued on the UI thread; this check
        	// drops them.
        	if(asyncCancel)	{
        		return;
        	}
            if(values == null)	return;
            if(asyncCancel)	{
            	return;
            }
            // Only values[0] is read, since publishProgress is always called with a single item;
            // its fields are copied into a new Message for the handler.
            AsyncTaskMessageUtil asyncUtil = new AsyncTaskMessageUtil(values[0]);
            Message msg = new Message();
            msg.what = asyncUtil.getWhat();
            msg.arg1 = asyncUtil.getArg1();
            msg.arg2 = asyncUtil.getArg2();
            msg.obj = asyncUtil.getContentItem();
            mLocalAllserverHandler.sendMessage(msg);
        }


        @Override
        protected void onPostExecute(Integer result) {
		    super.onPostExecute(result);
			// Only -1 is forwarded; success is detected by the handler from the last row, and a -2
			// result sends nothing.
			if(result == -1) {
					mLocalAllserverHandler.sendEmptyMessage(-1);
			}
        }


        @Override
        protected void onCancelled() {
        	// Stops forwarding queued rows and lets getProgress hide the spinner.
        	asyncCancel = true;
        	bProgressDisable = true;
        	super.onCancelled();
        }

        /**
         * Sets the same flags synchronously; callers run it just before cancel(true), so rows
         * already queued are dropped at once.
         */
        protected void onCancelAsync() {
        	asyncCancel = true;
        	bProgressDisable = true;
        }

    }

}
