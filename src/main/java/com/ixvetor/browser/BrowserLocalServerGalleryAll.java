/*
 * Shows every image in one MediaStore bucket as a two-column grid and lets the user play them or
 * add a selection to a playlist or the play queue. A background AsyncTask queries the bucket named
 * by the "where" argument and publishes one ContentItem per row. Each item reaches mMainHandler,
 * which appends it to arrItems, and the grid adapter reads that list directly. Cell taps also go
 * through mMainHandler: outside add mode they hand the whole list to MainActivity's queue manager
 * and start playback, and in add mode they toggle a selection kept by position. Header buttons
 * open a sort dialog that reloads the list, and an "add to" dialog that picks a destination before
 * add mode is turned on.
 */
package com.ixvetor.browser;

import android.app.AlertDialog;
import android.content.ContentResolver;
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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvovan.ContentItem;
import com.torvovan.DLog;
import com.torvovan.PlaylistDBInfo;
import com.ixvetor.ExportOption;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.playlist.PlaylistMainViewController;
import com.ixvetor.playlist.PlaylistSort;
import com.ixvetor.util.AsyncTaskMessageUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Expects arguments holding "titlename" and "where"; without them onCreate starts no load,
 * bProgressDisable stays false and the loading overlay stays visible.
 */
public class BrowserLocalServerGalleryAll extends Fragment {
	public static final String TAG = "P_BrowserLocalServerGalleryAll";

	private Context mContext = null;
    /**
     * Created in onCreate and attached to the RecyclerView in onCreateView; it reads arrItems
     * directly instead of keeping its own copy.
     */
    private BrowserLocalServerGalleryAllAdapter adapter = null;
    /**
     * Backing list for the grid, appended only by mMainHandler case 1 on the main thread; the
     * adapter's selection positions index into this list.
     */
    private ArrayList<ContentItem> arrItems = null;
    
    // header navigation & list edit mode
    private Button mBtnNaviLeft, mBtnNaviRight1;
    /**
     * Message codes: -1 means the query found nothing, 1 carries one loaded item with arg1 as its
     * cursor position and arg2 as the row count, and 2 is a cell tap with arg1 as the adapter
     * position.
     */
    public Handler mMainHandler = null;
	private Button mBtnNaviRight2 = null;
	private TextView mTxtNaviTitle = null;
	
	/**
	 * The most recent load; each showList call replaces it, and the sort and back handlers cancel
	 * it through this reference.
	 */
	private GalleryUpdateAsyncTask asyncFolderUpdate = null;
    private RecyclerView recyclerview = null;
    GridLayoutManager gridLayoutManager = null;

    /**
     * Half the screen width, used as both width and height of every cell so the two columns form
     * square tiles.
     */
    int colWidth = 0;
    
	private View mBtnEditModeSelectAll;
	private View mBtnEditModeADD = null;
	private TextView mBtnEditModeAdd_txt = null;
	private LinearLayout mLayoutTopEditMode = null;
    
	/**
	 * Bucket display name bound into the MediaStore query; kept together with titlename so the
	 * sort dialog can rerun the same query.
	 */
	private String where = "";
	private String titlename = "";
	private String strTitle = "";
	private ContentResolver resolver = null;
    
	/**
	 * Select-all toggle state; the header add button resets it to false before each add round.
	 */
	private boolean bSelectedAll = false;
	private ViewGroup mViewGroup = null;
	
	private FrameLayout mProgressLoading = null;
	/**
	 * Read by mUIHandler to decide the overlay's visibility; it is set true when the last item
	 * arrives, when nothing is found and when the load is cancelled.
	 */
	private boolean bProgressDisable = false;
	
	/**
	 * Chooses where the Add button sends the selection: true sends it to the queue manager, false
	 * adds it to the playlist named by selectPlaylistName.
	 */
	private boolean bQueuePlaylist = false;
	/**
	 * Target playlist for the non-queue path; when it is null the Add button still leaves add mode
	 * but adds nothing.
	 */
	private String selectPlaylistName = null;
	
    private int nSortMode = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		strTitle 		= "";
    	where 			= "";
    	titlename 		= "";
    	bQueuePlaylist 	= false;
    	
        // 11 falls into the ascending DATE_TAKEN branch of doInBackground, so the first load is
        // oldest first.
        nSortMode       = 11;
        bDateDESC       = false;

        bProgressDisable= false;
    	// getActivity is available here because onCreate runs after the fragment is attached.
    	mContext        = getActivity();
    	resolver        = mContext.getContentResolver();

        selectPlaylistName =null;

    	arrItems    = new ArrayList<ContentItem>();
    	adapter     = new BrowserLocalServerGalleryAllAdapter();
    	
        Bundle bundle = getArguments();
        if( bundle != null ) {
        	strTitle	= bundle.getString("titlename");
        	// The load starts before any view exists; items it delivers are appended to arrItems
        	// and appear once onCreateView attaches the adapter.
        	showList(bundle.getString("titlename"), bundle.getString("where"));
        }
        // A Handler built without a Looper binds to the thread that runs onCreate, the main
        // thread, so every case below touches views on the UI thread.
        mMainHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Messages still queued after the fragment detaches are dropped here.
				if(getActivity() == null) return;

				ContentItem info;
				Message newMsg;
				
				switch (msg.what) {
                // Sent by onPostExecute when the cursor was null or empty: the add button is
                // hidden because there is nothing to select, and the overlay is taken down.
                case -1: /* no images found */
                	mBtnNaviRight2.setVisibility(View.GONE);
                	adapter     = new BrowserLocalServerGalleryAllAdapter();
                	bProgressDisable = true;
                	getProgress();                	
                break;

				case 1:
					if(msg.obj == null) {
						break;
					}

					info = (ContentItem)msg.obj;
					arrItems.add(info);
                    adapter.notifyDataSetChanged();
                    // arg1 is zero-based and arg2 is the row count, so only the last row matches;
                    // with 3 rows the item at position 2 gives 2 == 3-1, which shows the add
                    // button and hides the overlay.
                    if(msg.arg1 == msg.arg2-1) {
                    	mBtnNaviRight2.setVisibility(View.VISIBLE);
                    	bProgressDisable = true;
                    	getProgress();
                    }
				break;

				case 2:
					// In add mode a tap only edits the selection, and the Add button is enabled
					// exactly when at least one cell is selected.
					if(adapter.isAddMode()) {
						toggleSelection(msg.arg1);
						if (adapter.getSelectedItemCount() == 0) {
							setEnabledMode(false);
						}
						else {
							setEnabledMode(true);
						}
						
					} else {
						// The queue receives the whole grid list with playIndex set to the tapped
						// position; the queue-setting, show-player and start-play messages are
						// posted in that order to the same handler, so they are handled in that
						// order.
						MainActivity.mQueueManager.playIndex = msg.arg1;
						MainActivity.mQueueManager.setQueueDataAdd(arrItems);
						MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
						MainActivity.mMainHandler.sendEmptyMessage(MainActivity.SHOWVIEW_PLAYER);

						newMsg = new Message();
						newMsg.what = MainActivity.STARTPLAY;
						// The item sent with STARTPLAY is taken from the same index as playIndex.
						newMsg.obj  = arrItems.get(msg.arg1);
						MainActivity.mMainHandler.sendMessage(newMsg);
					}
				break;

				default:
				break;
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mViewGroup 				= (ViewGroup)inflater.inflate(R.layout.browserserverindex_recyclerview, container, false);
		mBtnNaviLeft			= (Button)	mViewGroup.findViewById(R.id.btn_left_navibar);
	    mBtnNaviRight1			= (Button)	mViewGroup.findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2			= (Button)	mViewGroup.findViewById(R.id.btn_right2_navibar);
		
		mTxtNaviTitle			= (TextView) 	mViewGroup.findViewById(R.id.txt_center_navibar);
		mBtnEditModeSelectAll	= 				mViewGroup.findViewById(R.id.btn_browser_selectall);
		mBtnEditModeADD			= 				mViewGroup.findViewById(R.id.btn_browser_add);
		mLayoutTopEditMode		= (LinearLayout)mViewGroup.findViewById(R.id.linearLayout2);
		mProgressLoading		= (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);
		mBtnEditModeAdd_txt     = (TextView)    mViewGroup.findViewById(R.id.btn_browser_add_txt);

        // Setup recycler

        recyclerview = (RecyclerView) mViewGroup.findViewById(R.id.recycler_view);
        recyclerview.setHasFixedSize(true);
        recyclerview.setFocusable(false);

        // With two spans each cell is half the screen; a 1080-pixel-wide screen gives 540x540
        // cells.
        colWidth = MainActivity.screenWidth / 2;
        // for Image Grid RecyclerViewer
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        gridLayoutManager.setAutoMeasureEnabled(true);
        // Every position takes one span, so each row holds exactly two images.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerview.setLayoutManager(gridLayoutManager);
        // The adapter may already hold items here if the load has delivered some before the view
        // was created.
        recyclerview.setAdapter(adapter);

		mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
		mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_listadd);
		
        mTxtNaviTitle.setText(strTitle);
        mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);

        mBtnNaviRight1.setVisibility(View.VISIBLE);
        mBtnNaviRight2.setVisibility(View.VISIBLE);
        mBtnNaviRight1.setBackgroundResource(R.drawable.selector_topnavi_btn_sort);
        mBtnNaviRight1.setText(R.string.sort);
        
        mBtnNaviLeft.setOnClickListener(onNaviLeftClickListener); 
        mBtnNaviRight2.setOnClickListener(onRightClickListener);
        mBtnNaviRight1.setOnClickListener(onSortClickListener);
        
        mBtnEditModeSelectAll .setOnClickListener(onSelectAllClickListener);
        mBtnEditModeADD       .setOnClickListener(onAddClickListener);

        // The Add button starts disabled, and getProgress shows or hides the overlay according to
        // how far the load has already got.
        setEnabledMode(false);
        getProgress();
		return mViewGroup;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Enables or disables the Add button and recolors its label to match: the state-list color
	 * when enabled, flat grey 180,180,180 when disabled. The color is chosen inside the Runnable
	 * from the button's current enabled state.
	 */
	public void setEnabledMode(boolean bEnabled) {
		if(getActivity() == null) return;
		
		mBtnEditModeADD       .setEnabled(bEnabled);
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if( mBtnEditModeADD.isEnabled() ) {
					mBtnEditModeAdd_txt.setTextColor(mBtnEditModeAdd_txt.getResources().getColorStateList(R.drawable.drawable_click_editmenu_fontcolor));
				} else {
					mBtnEditModeAdd_txt.setTextColor(Color.rgb(180, 180, 180));
				}
			}
		});
			
	}

	/**
	 * Posts message 0 to mUIHandler, which applies the current bProgressDisable to the overlay; it
	 * does nothing once the fragment is detached.
	 */
	public void getProgress() {
		if(getActivity() == null) return;
		
		mUIHandler.sendEmptyMessage(0);
	}
	
    /**
     * Created by the field initializer, so it binds to the thread that constructs the fragment.
     */
    public Handler mUIHandler = new Handler() {
        public void handleMessage(Message msg) {
			switch(msg.what) {
				case 0:
					// The overlay only exists after onCreateView; before that the null checks make
					// this a no-op.
					if(bProgressDisable) {						
						if(mProgressLoading != null)
							mProgressLoading.setVisibility(View.GONE);
					}
					else {
						if(mProgressLoading != null)
							mProgressLoading.setVisibility(View.VISIBLE);
					}
				break;
			
				default:
				break;
			}
       }
	};
    
    /**
     * Builds the sort choices as PlaylistSort entries and shows them in a custom-list dialog;
     * SortAdapter receives the current nSortMode so it can mark the active choice.
     */
    private View.OnClickListener onSortClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(getActivity() == null) return;
			
			final ArrayList<PlaylistSort> arrSortOption = new ArrayList<PlaylistSort>();
			// This first entry has the type matched by the "Title" case below, which does nothing,
			// so tapping it keeps the dialog open.
			PlaylistSort sort1 	= new PlaylistSort(43520		, 
					0,
					getString(R.string.sort), -1);
			arrSortOption.add(sort1);

			// The last argument of each option is the nSortMode it selects: 11 for date ascending,
			// 12 for date descending, and 5, which doInBackground orders by TITLE.
			// Header and Cancel carry -1.
			PlaylistSort sort1_1 	= new PlaylistSort(43537	, 
					-1,
					String.format("%s (%s)", getString(R.string.date_added),
							getString(R.string.Ascending)), 11);
			arrSortOption.add(sort1_1);

			PlaylistSort sort11 	= new PlaylistSort(43537	, 
					-1,
					String.format("%s (%s)", getString(R.string.date_added),
							getString(R.string.Descending)), 12);
			arrSortOption.add(sort11);

			PlaylistSort sort12 	= new PlaylistSort(43536	, 
					-1,
					getString(R.string.title1), 5);
			arrSortOption.add(sort12);
			
			PlaylistSort menuCanel 	= new PlaylistSort(43690		, 
					-1,
					getString(R.string.cancel), -1);
			arrSortOption.add(menuCanel);

			AlertDialog.Builder ADB=new AlertDialog.Builder(getActivity());
			// The dialog is shown before setContentView so the custom list replaces the layout
			// AlertDialog installs when it is first shown.
			final AlertDialog AD = ADB.create();

			LayoutInflater inflater = (LayoutInflater)
					getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customView = inflater.inflate(R.layout.alert_tidal_sort_list, null);

			ListView lvSort 		= (ListView) customView.findViewById(R.id.lv_tidal_right);
			SortAdapter sortAdapter = new SortAdapter(mContext, arrSortOption, nSortMode);
			lvSort.setAdapter(sortAdapter);
			lvSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					PlaylistSort sortItem = arrSortOption.get(position);

					switch(sortItem.getType()) {
						case 43520: /* Title */
						break;

						case 43690: /* Cancel */
							AD.dismiss();
						break;

						default:
							// Any entry whose type is neither the header nor Cancel is a sort
							// choice and applies its sort option.
							nSortMode = sortItem.getSortOption();
							// The running load is cancelled and the selection, kept by
							// position, is cleared: neither carries over into the new order.
							if (asyncFolderUpdate != null) asyncFolderUpdate.cancel(true);
							adapter.clearSelection();
							setEnabledMode(false);

							// The list is emptied and the grid refreshed before the new load
							// starts, so rows from the new query are appended to an empty list
							// rather than after the old ones.
							arrItems.clear();
							adapter.notifyDataSetChanged();
							showList(titlename, where);
							AD.dismiss();
						break;
					}
				}
			});

			AD.show();
			AD.setContentView(customView);
			// The dialog cannot be dismissed by back or an outside touch; only Cancel or a sort
			// choice closes it.
			AD.setCancelable(false);
			AD.setCanceledOnTouchOutside(false);
		}
    };
    
    /**
     * Cancels a still-running load, then asks MainActivity to go back to the previous fragment.
     */
    private View.OnClickListener onNaviLeftClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(asyncFolderUpdate != null) {
				if(asyncFolderUpdate.getStatus() == AsyncTask.Status.RUNNING) {
					asyncFolderUpdate.cancel(true);
				}
			}
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
		}
	};
	
	/**
	 * Acts as a toggle: in add mode it leaves add mode; otherwise it opens the destination dialog,
	 * whose choices turn add mode on. Both flags are reset first so each round starts with no
	 * queue target and select-all off.
	 */
	private View.OnClickListener onRightClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			bQueuePlaylist = false;
			bSelectedAll = false;
			
			if(adapter.isAddMode()) {
				setAddMode();
			}
			else {
				showPlaylistAdd();
			}
		}
	};
	
	/**
	 * Collects the selected items in ascending position order, because getSelectedItems returns
	 * the keys sorted; with positions 4 and 1 selected, arrItems[1] comes first and then
	 * arrItems[4]. An empty selection does nothing.
	 */
	private View.OnClickListener onAddClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			ArrayList<ContentItem> arrSelectItem = new ArrayList<ContentItem>();

			if (adapter.getSelectedItemCount() > 0) {
				for(int i = 0; i < adapter.getSelectedItems().size(); i++) {
					DLog.s(" #### [ 1 ] "+adapter.getSelectedItems().toString());
					Integer in = adapter.getSelectedItems().get(i);
					DLog.s(" #### [ 2 ] "+in);
					arrSelectItem.add( arrItems.get(in));
				}

				// Queue path: the list goes as the message object to the queue manager's handler,
				// then a toast shows the count and add mode is left.
				if(bQueuePlaylist) {
					Message msg = new Message();
					msg.what = 43520;
					msg.obj = arrSelectItem;
					MainActivity.mQueueManager.mQueueManagerHandler.sendMessage(msg);

					setToastView(arrSelectItem.size());
					setAddMode();
				}
				else {
					// Playlist path: the toast appears only if the database add returns true, but
					// add mode is left in every case, which also clears the selection.
					if (null != selectPlaylistName) {
						if (MainActivity.mconnectDB.addPlaylistWaitWithName(selectPlaylistName, arrSelectItem)) {
							setToastView(arrSelectItem.size());
						}
					}
					setAddMode();
				}
			}
		}
	};
    
    /**
     * Each press flips bSelectedAll; the selection is always cleared first, so toggling each
     * position from 0 to count-1 afterwards selects every cell. For example, with 6 items
     * positions 0 to 5 end up selected.
     */
    private View.OnClickListener onSelectAllClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (adapter == null)
				setEnabledMode(false);
			else {
				bSelectedAll = !bSelectedAll;
				setEnabledMode(false);
				DLog.error("toggle changed");

				adapter.clearSelection();

				if( bSelectedAll ) {
					setEnabledMode(true);
					if(adapter.getItemCount() > 0) {
						for(int i = 0 ; i < adapter.getItemCount(); i++) {
							adapter.toggleSelection(i);
						}
					}
				}
				else {
					setEnabledMode(false);
				}

				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Toggles add mode. Entering shows the edit bar; leaving hides it, clears the selection and
	 * disables Add. Callers depend on the current state: the dialog paths run only outside add
	 * mode and so enter it, and the Add button runs only inside it and so leaves it.
	 */
	public void setAddMode() {
		if(!adapter.isAddMode()) {
			adapter.setAddMode( adapter.isAddMode() ? false : true);
			mBtnNaviRight2.setSelected( adapter.isAddMode() );
			mBtnEditModeSelectAll.setSelected(bSelectedAll);
			mLayoutTopEditMode.setVisibility(View.VISIBLE);

			adapter.notifyDataSetChanged();
		} else {
			mLayoutTopEditMode.setVisibility(View.GONE);
			adapter.setAddMode( adapter.isAddMode() ? false : true);
			mBtnNaviRight2.setSelected( adapter.isAddMode() );
			mBtnEditModeSelectAll.setSelected(bSelectedAll);
			adapter.clearSelection();
			setEnabledMode(false);
			adapter.notifyDataSetChanged();
		}
	}

    boolean bDateDESC = false;
	
    /*************************************************************************************
	 * 
	 * GET GALLERY ALBUM INFORMATION
	 *
    *************************************************************************************/
    
    private void showList(String _titlename, String _where) {
    	// Stores the query so the sort dialog can rerun it. An AsyncTask instance can run only
    	// once, so every load creates a new one.
    	titlename = _titlename;
    	where = _where;

		asyncFolderUpdate = new GalleryUpdateAsyncTask();

		// From Honeycomb on, plain execute runs AsyncTasks one at a time; using the thread pool
		// keeps this load from waiting behind other tasks in the app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			asyncFolderUpdate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
		} 
		else {
			asyncFolderUpdate.execute(true);
		}
    }

    /*************************************************************************************
	 * 
	 * ASYNC TASK TO LOAD THE IMAGES OF THE BUCKET
	 *
	*************************************************************************************/
    
	private class GalleryUpdateAsyncTask extends AsyncTask<Boolean, AsyncTaskMessageUtil, Integer> {
		/**
		 * Set in onCancelled; the row loop returns -2 when it sees it, and onProgressUpdate drops
		 * items while it is set.
		 */
		private boolean asyncCancel = false;
		
	    protected void onPreExecute() {
	    }
	    
		@Override
		protected Integer doInBackground(Boolean... params) {
			AsyncTaskMessageUtil msgUtil 	= null;
			Cursor cursor					= null;

			int nRc 						= 0;
	    	String order_by					= "";
	    	String strSortMode				= "";
	    	
	    	// Mode 5 orders by TITLE and mode 12 by DATE_TAKEN descending. Every
	    	// other value, including the default 11, falls back to DATE_TAKEN ascending.
	    	if(nSortMode == 5)
	    		strSortMode = MediaStore.Images.ImageColumns.TITLE + " ASC";
	    	else if(nSortMode == 12)
	    		strSortMode = MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC";
	    	else // default
	    		strSortMode = MediaStore.Images.ImageColumns.DATE_TAKEN + " ASC";
	    		
	    	order_by					= strSortMode;

	    	// The bucket name is passed as a bound selection argument, so its characters are never
	    	// parsed as SQL; String.valueOf turns a null where into the text "null".
	    	String bucket_name = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " = ?";
			
			cursor = resolver.query(MediaStore.Images.Media.
					EXTERNAL_CONTENT_URI, 
					null, 
					bucket_name, 
					new String[] { String.valueOf(where) }, 
					order_by);

			if((cursor != null) && cursor.moveToFirst()) {
				// Column indexes are looked up once before the loop; the null projection in the
				// query returns all columns, so each name is present.
				int bucket_display_name_col = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
				int bucket_id_col		    = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
				int date_taken_col 			= cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
				int description_col      	= cursor.getColumnIndex(MediaStore.Images.ImageColumns.DESCRIPTION);
				int mini_thumb_magic_col 	= cursor.getColumnIndex(MediaStore.Images.ImageColumns.MINI_THUMB_MAGIC);
				int data_col     			= cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				int title_col     			= cursor.getColumnIndex(MediaStore.Images.ImageColumns.TITLE);
				int size_col     			= cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);
				
				
				do {
					if(asyncCancel) {
						return -2;
					}
					cursor.getString(bucket_display_name_col);
					String bucket_id			= cursor.getString(bucket_id_col);
					String date_taken 			= cursor.getString(date_taken_col);
					String description 			= cursor.getString(description_col);
					cursor.getString(mini_thumb_magic_col);
					String data 				= cursor.getString(data_col);
					String title 				= cursor.getString(title_col);
					String size 				= cursor.getString(size_col);

					// The id is the image's _ID, and both album art and URI hold the file path
					// from DATA, so the grid decodes each thumbnail from the image file itself.
					ContentItem info = new ContentItem();
					info.setLocalMode(1);
					info.setItemClass(7);
					info.setId(bucket_id);
					info.setAlbumArt(data);
					info.setTitle(title);
					info.setURI(data);
					info.setDate(date_taken);
					info.setDescription(description);
					info.setSize(size);
					DLog.s(String.format(" >>  %s , %s ", info.getTitle(), info.getDate()));
					// Position and count travel with every item so mMainHandler can tell when the
					// last row has arrived.
					msgUtil = new AsyncTaskMessageUtil();
					msgUtil.setWhat(1);
					msgUtil.setArg1(cursor.getPosition());
					msgUtil.setArg2(cursor.getCount());
					msgUtil.setContentItem(info);
					publishProgress(msgUtil);
				} while(cursor.moveToNext());

				cursor.close();

				nRc					= 0;
			}
			else {
				if(cursor != null) {
					cursor.close();
				}
				nRc = -1;
			}
			return nRc;
		}
		
		/**
		 * Runs on the main thread; the published values are copied into a Message and posted to
		 * mMainHandler, so each item is appended on a later pass of the main loop.
		 */
		protected void onProgressUpdate(AsyncTaskMessageUtil... values) {
			if((values == null) || (asyncCancel)) return;
			
			AsyncTaskMessageUtil asyncUtil = new  AsyncTaskMessageUtil(values[0]);
			
			Message msg = new Message();
			msg.what    = asyncUtil.getWhat();
			msg.arg1    = asyncUtil.getArg1();
			msg.arg2    = asyncUtil.getArg2();
			msg.obj     = asyncUtil.getContentItem();
			mMainHandler.sendMessage(msg);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == -1) {// no images found
				mMainHandler.sendEmptyMessage(-1);
				return;
			}
		}

	    @Override
	    protected void onCancelled() {
	       super.onCancelled();
	       
	       asyncCancel = true;
	       bProgressDisable = true;
	    }

	}
    
    /**
     * Asks the playlist screen to refresh its library list if that handler exists, then shows a
     * centered custom toast. The int is the number of items added, so 3 produces the count 3 in
     * quotes followed by the added_song text.
     */
    public void setToastView(int title) {
    	if(PlaylistMainViewController.mMainHandler != null) {
			PlaylistMainViewController.mMainHandler.sendEmptyMessage(PlaylistMainViewController.PAGE_PLAYLIST_DBLIBRARY_REFRESH);
    	}

    	LayoutInflater inflater 	= (LayoutInflater) 	getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View 		   customView   = inflater.inflate(R.layout.customtoastview, null);
    	
		TextView text 			 = (TextView) 	customView.findViewById(R.id.txt_toast);
		text.setTypeface(MainActivity.SYSTEM_FONT);
		text.setText("\""+title+"\" "+getString(R.string.added_song));  
					
		Toast toast = new Toast(getActivity());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(customView);
		toast.show();
	}

	/**
	 * Destination chooser. Existing and new playlist open follow-up dialogs and dismiss this one;
	 * queue sets bQueuePlaylist and enters add mode at once; cancel clears the queue flag and
	 * turns add mode off. Button labels come from ExportOption.toArray at indexes 0, 1 and 2.
	 */
	private void showPlaylistAdd(){
		AlertDialog.Builder 	ADB	= new AlertDialog.Builder(getActivity());
		final AlertDialog 		AD 		= 	ADB.create();
		
		LayoutInflater inflater 				=	(LayoutInflater) 	getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		View customView							= 	inflater.inflate(R.layout.layout_dialog_common_list, null);
		TextView titleTextView 					= (TextView) 	customView.findViewById(R.id.dialog_list_title);
		Button existPlaylistBtn 				= (Button)		customView.findViewById(R.id.dialog_list_btn_exist_playlist);
		Button newPlaylistBtn 					= (Button)		customView.findViewById(R.id.dialog_list_btn_new_playlist);
		Button queuePlaylistBtn 				= (Button)		customView.findViewById(R.id.dialog_list_btn_queue_playlist);
		Button cancelBtn 						= (Button)		customView.findViewById(R.id.dialog_list_btn_cancel);
		
		titleTextView			.setText(R.string.add_to);
		existPlaylistBtn		.setVisibility(View.VISIBLE);
		existPlaylistBtn		.setText(ExportOption.toArray(getActivity())[0]);
		newPlaylistBtn			.setVisibility(View.VISIBLE);
		newPlaylistBtn			.setText(ExportOption.toArray(getActivity())[1]);
		titleTextView			.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
		existPlaylistBtn		.setTypeface(MainActivity.SYSTEM_FONT);
		newPlaylistBtn			.setTypeface(MainActivity.SYSTEM_FONT);
		queuePlaylistBtn		.setTypeface(MainActivity.SYSTEM_FONT);
		cancelBtn				.setTypeface(MainActivity.SYSTEM_FONT);

		existPlaylistBtn	.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPopupExportToExistPlaylist(AD);
			}
		});
		
		newPlaylistBtn		.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPopupExportToNewPlayList(AD);
			}
		});
		
		cancelBtn			.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bQueuePlaylist = false;
				adapter.setAddMode( false );
				AD.dismiss();
			}
		});
		
		queuePlaylistBtn.setVisibility(View.VISIBLE);
		queuePlaylistBtn.setText(ExportOption.toArray(getActivity())[2]);
		queuePlaylistBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				bQueuePlaylist = true;
				setAddMode();
				AD.dismiss();
			}
		});
		
		AD.show();
		AD.setCanceledOnTouchOutside(false);
		AD.setContentView(customView);
	}

	/**
	 * Dismisses the chooser and forgets any earlier target name. With no playlists it shows an
	 * OK-only notice; otherwise it lists the playlist names, and picking one stores that name and
	 * enters add mode.
	 */
	private void showPopupExportToExistPlaylist(DialogInterface di) {
		di.dismiss();
		final ArrayList<PlaylistDBInfo>	arrPlaylist = MainActivity.mconnectDB.getPlaylist();
		selectPlaylistName = null;
		if( arrPlaylist == null || arrPlaylist.size() ==0 ) {
			/** No playlist case **/
			AlertDialog.Builder 	Ad		= new AlertDialog.Builder(getActivity());
			final AlertDialog		NewAlert = Ad.create();
			
			LayoutInflater inflater 				= (LayoutInflater) 	getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
			View customView 						= inflater.inflate(R.layout.layout_dialog_exit, null);
			TextView		titleTextView 			= (TextView)		customView.findViewById(R.id.dialog_exit_title);
			Button			positiveButton 			= (Button)		customView.findViewById(R.id.dialog_exit_btn_positive);
			Button			negativeButton 			= (Button)		customView.findViewById(R.id.dialog_exit_btn_negative);
			
			positiveButton			.setText(R.string.ok);
			titleTextView			.setText(R.string.you_dont_have_any_playlist);
			negativeButton			.setVisibility(View.GONE);
			titleTextView			.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
			positiveButton			.setTypeface(MainActivity.SYSTEM_FONT);
			negativeButton			.setTypeface(MainActivity.SYSTEM_FONT);
			
			positiveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					adapter.setAddMode( false );
					NewAlert.dismiss();
				}
			});

			NewAlert.show();
			NewAlert.setContentView(customView);
			NewAlert.setCanceledOnTouchOutside(false);
			return;
		}
		
		final ArrayList<String> arrListTitle			= new ArrayList<String>();
		// Names are added in the database list's order, so a tapped list position is also the
		// index into arrListTitle.
		for( int i = 0 ; i < arrPlaylist.size() ; i++ ) {
			String cell = arrPlaylist.get(i).objectName;
			arrListTitle.add(cell);
		}
		
		final AlertDialog Ad			= new AlertDialog.Builder(getActivity()).create();
		LayoutInflater inflater 				= (LayoutInflater) 	getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		View customView							= inflater.inflate(R.layout.layout_dialog_common_list, null);
		
		TextView  titleTextView 				= (TextView) customView.findViewById(R.id.dialog_list_title);
		titleTextView			.setText(R.string.ExportToExistPlaylistTitle);
		Button	  cancelBtn 					= (Button)	customView.findViewById(R.id.dialog_list_btn_cancel);
		
		titleTextView			.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
		cancelBtn				.setTypeface(MainActivity.SYSTEM_FONT);
		
		ListView listView						= (ListView) customView.findViewById(R.id.dialog_list_listview);
		listView				.setVisibility(View.VISIBLE);
		listView				.setAdapter(new ArrayAdapter(getActivity(), R.layout.layout_playlist_list_item_text, R.id.playlist_item_txt, arrListTitle));
		listView				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View currentView, int position, long lposition) {					
				selectPlaylistName = arrListTitle.get(position);
				setAddMode();
				Ad.dismiss();
			}
		});
			
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				adapter.setAddMode( false );
				Ad.dismiss();
			}
		});
		
		Ad.show();
		Ad.setContentView(customView);
		Ad.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Asks for a new playlist name. The keyboard's Done action and the positive button run the
	 * same steps: an empty name shows a notice, a name createPlaylistWithName accepts becomes the
	 * target and add mode is entered, and a rejected name shows the "same name exists" notice.
	 */
	private void showPopupExportToNewPlayList(DialogInterface di) {
		di.dismiss();
		AlertDialog.Builder ADB=new AlertDialog.Builder(getActivity());
		final AlertDialog AD= ADB.create();

		LayoutInflater inflater 				= (LayoutInflater) 	getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		View customView							= inflater.inflate(R.layout.layout_dialog_playlist, null);
		final EditText	input 					= (EditText)	customView.findViewById(R.id.dialog_playlist_edittext);
		Button			positiveButton 			= (Button)		customView.findViewById(R.id.dialog_playlist_btn_positive);
		Button			negativeButton 			= (Button)		customView.findViewById(R.id.dialog_playlist_btn_negative);
		
		positiveButton		.setTypeface(MainActivity.SYSTEM_FONT);
		negativeButton		.setTypeface(MainActivity.SYSTEM_FONT);
		
		input				.setOnEditorActionListener(new TextView.OnEditorActionListener() {			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE) {
					Editable E=null;
					E = input.getText();
					String UserInputString = E.toString();
					
					if((UserInputString.equals(""))||(UserInputString==null)) {// Popup Dialog Name Information
						AD.dismiss();
						adapter.setAddMode( false );
						setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
						// Returning false leaves the Done action to the editor's default handling.
						return false;
					}
					
					if( MainActivity.mconnectDB.createPlaylistWithName(UserInputString) == true ) {						
						selectPlaylistName = UserInputString;
						setAddMode();
					} else {
						adapter.setAddMode( false );
						setTitleMessageDialog(R.string.notice, R.string.same_playlist_name_exists);
					}					
					
					AD.dismiss();
				}
				
				return false;
			}
		});
		
		positiveButton		.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Editable E 				= 	input.getText();
				String UserInputString 	= 	E.toString();
				
				if((UserInputString.equals(""))||(UserInputString==null)) {// Popup Dialog Name Information
					AD.dismiss();
					adapter.setAddMode( false );
					setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
					return;
				}
				
				if( MainActivity.mconnectDB.createPlaylistWithName(UserInputString) == true ) {						
					selectPlaylistName = UserInputString;
					setAddMode();
				} else {
					adapter.setAddMode( false );
					setTitleMessageDialog(R.string.notice, R.string.same_playlist_name_exists);
				}					
				
				AD.dismiss();
			}
		});

		negativeButton		.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				adapter.setAddMode( false );
				AD.dismiss();
			}
		});
		
		AD.show();
		AD.setContentView(customView);
		AD.setCanceledOnTouchOutside(false);
		// AlertDialog windows can carry these flags, which stop the soft keyboard from attaching
		// to the EditText; clearing them and asking for STATE_ALWAYS_VISIBLE opens the keyboard
		// together with the dialog.
		AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * One-button notice built on the common list layout: the message view is made visible, and the
	 * cancel button is relabelled OK and only closes the dialog.
	 */
	public void setTitleMessageDialog( int title , int message) {
		AlertDialog.Builder 	ADB			= new AlertDialog.Builder(getActivity());
		final AlertDialog 		AD 			=ADB.create();

		LayoutInflater inflater 			= (LayoutInflater) 	getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		View customView						= inflater.inflate(R.layout.layout_dialog_common_list, null);
		TextView titleTextView 				= (TextView) 		customView.findViewById(R.id.dialog_list_title);
		TextView messageTextView 			= (TextView) 		customView.findViewById(R.id.dialog_list_message);
		messageTextView.setVisibility(View.VISIBLE);
		
		Button cancelBtn 					= (Button) 		customView.findViewById(R.id.dialog_list_btn_cancel);
		cancelBtn			.setText(R.string.ok);
		titleTextView		.setText(title);
		messageTextView		.setText(message);
		titleTextView		.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
		messageTextView		.setTypeface(MainActivity.SYSTEM_FONT);
		cancelBtn			.setTypeface(MainActivity.SYSTEM_FONT);
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AD.dismiss();
			}
		});
		
		AD.show();
		AD.setContentView(customView);
		AD.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Same notice as setTitleMessageDialog but with a title only; the message view keeps the
	 * layout's own visibility.
	 */
	public void setTitleDialog( int title ) {		
		AlertDialog.Builder 	ADB			= new AlertDialog.Builder(getActivity());
		final AlertDialog 		AD 			=ADB.create();

		LayoutInflater inflater 			= (LayoutInflater) 	getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		View customView						= inflater.inflate(R.layout.layout_dialog_common_list, null);
		TextView titleTextView 				= (TextView) customView.findViewById(R.id.dialog_list_title);
		Button cancelBtn 					= (Button) 	customView.findViewById(R.id.dialog_list_btn_cancel);
		cancelBtn			.setText(R.string.ok);
		titleTextView		.setText(title);
		titleTextView		.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
		cancelBtn			.setTypeface(MainActivity.SYSTEM_FONT);
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AD.dismiss();
			}
		});
		
		AD.show();
		AD.setContentView(customView);
		AD.setCanceledOnTouchOutside(false);
	}
	
	private void toggleSelection(int position) {
		adapter.toggleSelection(position);
	}
	
	/*************************************************************************************
	 * 
	 * List adapter
	 *
	*************************************************************************************/

	private class ViewHolder extends RecyclerView.ViewHolder {
		ImageView imageThumb;
		ImageView clickSelected;

		/**
		 * The type argument is not stored; both view types build the same holder.
		 */
		public ViewHolder(View convertView, int type) {
			super(convertView);
			imageThumb = (ImageView) convertView.findViewById( R.id.imageThumb );
			clickSelected = (ImageView) convertView.findViewById( R.id.click_selected );
			convertView.setOnClickListener(mOnClickListener);
		}

		/**
		 * Sends the holder's position at tap time as message 2, so the fragment handler decides
		 * whether the tap plays or selects.
		 */
		private View.OnClickListener mOnClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 2;
				msg.arg1 = getPosition();
				mMainHandler.sendMessage(msg);
			}
		};
	}

	/**
	 * Grid adapter over arrItems. Selection is a SparseBooleanArray keyed by adapter position, and
	 * the view type follows add mode so every cell rebinds when the mode changes.
	 */
	private class BrowserLocalServerGalleryAllAdapter extends RecyclerView.Adapter<ViewHolder> {
		private SparseBooleanArray selectedItems;
		public boolean bAddMode = false;

		/**
		 * Builds the full key list and scans it, so each bound cell costs time in proportion to
		 * the selection size.
		 */
		public boolean isSelected(int position) {
			return getSelectedItems().contains(position);
		}

		/**
		 * Rebinds every cell, because getItemViewType depends on this flag.
		 */
		public void setAddMode(boolean _addmode) {
			bAddMode = _addmode;
			notifyDataSetChanged();
		}

		public boolean isAddMode() {
			return bAddMode;
		}

		/**
		 * A present key is removed rather than set to false, so the array's size always equals the
		 * number of selected cells.
		 */
		public void toggleSelection(int position) {
			if (selectedItems.get(position, false)) {
				selectedItems.delete(position);
			}
			else {
				selectedItems.put(position, true);
			}
			notifyDataSetChanged();
		}

		/**
		 * The positions are read before clearing so only those cells are redrawn.
		 */
		public void clearSelection() {
			List<Integer> selection = getSelectedItems();
			selectedItems.clear();
			for (Integer i : selection) {
				notifyItemChanged(i);
			}
		}

		public int getSelectedItemCount() {
			return selectedItems.size();
		}

		/**
		 * SparseBooleanArray keeps its keys sorted, so the positions come back in ascending order.
		 */
		public List<Integer> getSelectedItems() {
			List<Integer> items = new ArrayList<Integer>(selectedItems.size());
			for (int i = 0; i < selectedItems.size(); i++) {
				items.add(selectedItems.keyAt(i));
			}
			return items;
		}
		public BrowserLocalServerGalleryAllAdapter() {
			selectedItems = new SparseBooleanArray();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public ContentItem getItem(int position) {
			if( (getItemCount()-1) >= position ) {
				return arrItems.get(position);
			}
			else {
				return arrItems.get(position);
			}
		}

		@Override
		public int getItemCount() {
			return arrItems.size();
		}

		@Override
		public void onBindViewHolder(ViewHolder cell, int position) {
			ContentItem cellItem = arrItems.get(position);
			// Every cell is forced to a colWidth square whatever the inflated layout says.
			cell.itemView.setLayoutParams( new AbsListView.LayoutParams(colWidth,colWidth));

			String albumart = String.format("file://%s",cellItem.getAlbumArt());
			// In add mode the check overlay is shown with the off icon and swapped for the checked
			// icon when the position is selected; recycled views get reset on every bind.
			if (getItemViewType(position)==1) {
				Picasso.with(mContext)
						.load(albumart)
						.resize(300,300)
						.centerCrop()
						.error(R.drawable.icon_trans)
						.placeholder(R.drawable.icon_trans)
						.into(cell.imageThumb);
				cell.clickSelected.setVisibility(View.GONE);
				cell.clickSelected.setBackgroundResource(R.drawable.icon_check_list_off);
				DLog.s("bAddMode TRUE");
				cell.clickSelected.setVisibility(View.VISIBLE);
				if (isSelected(position)) {
					cell.clickSelected.setBackgroundResource(R.drawable.icon_check_list);
				}
			} else {
				Picasso.with(mContext)
						.load(albumart)
						.resize(300,300)
						.centerCrop()
						.error(R.drawable.icon_trans)
						.placeholder(R.drawable.icon_trans)
						.into(cell.imageThumb);
				// Outside add mode the overlay is hidden and reset to the off icon.
				cell.clickSelected.setVisibility(View.GONE);
				cell.clickSelected.setBackgroundResource(R.drawable.icon_check_list_off);
			}
		}

		@Override
		public int getItemViewType(int position) {
			// All cells share one type at a time: 1 in add mode, 0 otherwise.
			return isAddMode() ? 1 : 0;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
			ViewHolder holder;
			View sView = null;
			// Both types inflate the same layout; only the type passed to the holder differs.
			if (viewType==1) {
				sView = mInflater.inflate(R.layout.list_images_listview, parent, false);
				holder = new ViewHolder(sView, 1);
			} else {
				sView = mInflater.inflate(R.layout.list_images_listview, parent, false);
				holder = new ViewHolder(sView, 0);
			}
			return holder;
		}
	}
}
