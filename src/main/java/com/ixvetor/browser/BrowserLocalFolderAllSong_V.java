/*
 * Shows a two-column grid of videos from the device's MediaStore, filtered by the selection and
 * arguments passed in the fragment's bundle, and lets the user play them or add them to a playlist
 * or the queue. A FolderUpdateAsyncTask runs the query off the main thread and publishes each row.
 * Each row becomes a message 1 on mMainHandler, which appends it to arrItems, the list the grid
 * adapter reads. Tapping a cell sends message 2, which either toggles its selection in add mode or
 * hands the whole list to the MainActivity queue and starts playback. The right navigation button
 * opens a chooser that picks the target (existing playlist, new playlist or queue) and then enters
 * add mode, where the Add button sends the selected rows to that target. The sort dialog cancels
 * the load, clears the list and reruns the same query with a new order.
 */
package com.ixvetor.browser;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Loading starts in onCreate from the fragment arguments, before the view exists. The loaded rows,
 * the selection, the sort mode and the add target are all fields of this fragment, shared by the
 * adapter, both handlers and the dialogs.
 */
public class BrowserLocalFolderAllSong_V extends Fragment{
	public static final String TAG = "P_BrowserLocalFolderAllSong_V";
	private Context mContext = null;
	/**
	 * Created in onCreate so it exists before any row message arrives and before onCreateView
	 * attaches it to the RecyclerView.
	 */
	private BrowserLocalFolderAllSong_VAdapter adapter = null;
	/**
	 * Grid rows in cursor order, appended only by message 1 on mMainHandler and emptied by the
	 * sort dialog; positions in this list are what selections, clicks and playIndex refer to.
	 */
	private ArrayList<ContentItem> arrItems = null;
	/**
	 * Message codes: 1 appends a loaded row, 2 is a cell tap, 3 toggles a selection without
	 * updating the Add button.
	 */
	public Handler mMainHandler = null;
	private Button mBtnNaviLeft, mBtnNaviRight1;
	private Button mBtnNaviRight2 = null;
	private TextView mTxtNaviTitle = null;
	/**
	 * Kept so the back button and the sort dialog can cancel the load that is still in flight.
	 */
	private FolderUpdateAsyncTask asyncFolderUpdate = null;
	
	private RecyclerView recyclerview = null;
	/**
	 * Two-span vertical grid set up in onCreateView.
	 */
	GridLayoutManager gridLayoutManager = null;
	/**
	 * Half the screen width, used as the cell width and, plus 160, as the cell height; a
	 * 1080-pixel screen gives cells 540 wide and 700 high.
	 */
	int colWidth = 0;

	private View mBtnEditModeSelectAll, mBtnEditModeADD = null;
	private TextView mBtnEditModeAdd_txt = null;
	private LinearLayout mLayoutTopEditMode = null;
	
	/**
	 * Selection clause and its arguments for the MediaStore query, stored by showList so a re-sort
	 * can rerun the same query.
	 */
	private String where = "";
	private String whereVal[] = null;
	private String titlename = "";
	private String strTitle = "";
	private ContentResolver resolver = null;
	/**
	 * Mirrored onto the select-all button; flipped by each select-all press and reset to false
	 * whenever the right navigation button is pressed.
	 */
	private boolean bSelectedAll = false;
	private ViewGroup mViewGroup = null;
	private FrameLayout mProgressLoading = null;
	/**
	 * While false, getProgress shows the loading overlay; it becomes true when the last row
	 * arrives, when the load ends or when it is cancelled.
	 */
	private boolean bProgressDisable = false;
	/**
	 * Chooses the target of the Add button: true sends the selection to the queue manager, false
	 * adds it to the playlist named in selectPlaylistName.
	 */
	private boolean bQueuePlaylist = false;
    private String selectPlaylistName = null;//playlist받아옴! defualt가 아니라서 이름을 가지고있어야함!
    /**
     * Sort mode read by the load task: 5 orders by title, 12 by date taken descending, any other
     * value by date taken ascending.
     */
    private int nSortMode = 0;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 11 matches the value carried by the ascending date-added entry in the sort dialog, so
		// that entry is the one passed to SortAdapter as current on first open.
		nSortMode = 11;
		strTitle = "";
		where = "";
		whereVal = null;
		titlename = "";
		bProgressDisable = false;
		bQueuePlaylist = false;
        selectPlaylistName = null;
		mContext = getActivity();
		// The resolver is fetched here because showList, called a few lines below, starts a
		// background task that queries through it.
		resolver = mContext.getContentResolver();
		arrItems = new ArrayList<ContentItem>();

		adapter = new BrowserLocalFolderAllSong_VAdapter();
		Bundle bundle = getArguments();

		// Without arguments no query runs and the grid stays empty.
		if (bundle != null) {
			strTitle= bundle.getString("titlename");
			showList(bundle.getString("titlename"), bundle.getString("where"), bundle.getStringArray("whereArgs"));
		}
		// onProgressUpdate runs on the main thread only after onCreate returns, so this handler is
		// assigned before the first row message is posted, even though showList was called above.
		mMainHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case 1:
					if(msg.obj != null) {
						
						ContentItem info = (ContentItem)msg.obj;
						// Rows are appended in the order the cursor yields them, so list positions
						// follow the sort order chosen for the query.
						arrItems.add(info);
						adapter.notifyDataSetChanged();
						// The message for the final cursor row (arg1 == count - 1) shows the add
						// button again and hides the overlay. For 5 rows, that is the message with
						// arg1 = 4. An empty query ends loading in onPostExecute.
						if(msg.arg1 == (msg.arg2-1)) {
							mBtnNaviRight2.setVisibility(View.VISIBLE);
							bProgressDisable = true;
							getProgress();
						}
					}
					break;
				case 2:
					// In add mode a tap only toggles the cell's selection, and the Add button is
					// enabled exactly when at least one cell remains selected.
					if(adapter.isAddMode()) {
						toggleSelection(msg.arg1);
                        
                        if(adapter.getSelectedItemCount() == 0) setEnabledMode(false);
                        else setEnabledMode(true);
					}
					else {
                        //MusicFile 클릭하면, Playlist로 채워야함.
                        MainActivity.mQueueManager.playIndex = msg.arg1;
                        // The whole loaded list becomes the queue, starting at the tapped
                        // position; tapping the third cell sets playIndex to 2 and starts
                        // arrItems.get(2).
                        MainActivity.mQueueManager.setQueueDataAdd(arrItems);
						// All three messages go to the same MainActivity handler and are handled
						// in the order sent: queue setup, showing the player, then starting the
						// tapped item.
						MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
						MainActivity.mMainHandler.sendEmptyMessage(MainActivity.SHOWVIEW_PLAYER);
						
						Message msg2 = new Message();
						msg2.what = MainActivity.STARTPLAY;
						msg2.obj = arrItems.get(msg.arg1);
						MainActivity.mMainHandler.sendMessage(msg2);
					}
					break;
				case 3:
					// Unlike case 2, this toggle does not change the Add button's enabled state.
					toggleSelection(msg.arg1);
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mViewGroup = (ViewGroup)inflater.inflate(R.layout.browserserverindex_recyclerview, container, false);
		
		mBtnNaviLeft = (Button)mViewGroup.findViewById(R.id.btn_left_navibar);
		mBtnNaviRight1 = (Button)mViewGroup.findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 = (Button)mViewGroup.findViewById(R.id.btn_right2_navibar);
		mTxtNaviTitle = (TextView)mViewGroup.findViewById(R.id.txt_center_navibar);
		
		mBtnEditModeSelectAll = mViewGroup.findViewById(R.id.btn_browser_selectall);
		mBtnEditModeADD = mViewGroup.findViewById(R.id.btn_browser_add);
		
		mLayoutTopEditMode = (LinearLayout)mViewGroup.findViewById(R.id.linearLayout2);
		mProgressLoading = (FrameLayout)mViewGroup.findViewById(R.id.progress_loading);
		mBtnEditModeAdd_txt = (TextView)mViewGroup.findViewById(R.id.btn_browser_add_txt);
			
		recyclerview = (RecyclerView)mViewGroup.findViewById(R.id.recycler_view);
		// Item changes do not resize the RecyclerView itself, which lets adapter updates skip a
		// full relayout of the list.
		recyclerview.setHasFixedSize(true);
		recyclerview.setFocusable(false);
		// 셀당넓이
		colWidth = MainActivity.screenWidth / 2;
		gridLayoutManager = new GridLayoutManager(getActivity(), 2);
		gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
		gridLayoutManager.setAutoMeasureEnabled(true);
		// Every position takes one span, so the grid always shows two cells per row.
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
		    @Override
		    public int getSpanSize(final int position) {
		        return 1;
		    }
		});
		recyclerview.setLayoutManager(gridLayoutManager);
		recyclerview.setAdapter(adapter);
		mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
		
		mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_listadd);
		mTxtNaviTitle.setText(strTitle);
		mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);
		
		mBtnNaviRight1.setVisibility(View.VISIBLE);
		mBtnNaviRight2.setVisibility(View.VISIBLE);
		mBtnNaviRight1.setBackgroundResource(R.drawable.selector_topnavi_btn_sort);
		mBtnNaviRight1.setText(R.string.sort);
		mBtnNaviRight1.setOnClickListener(onSortClickListener);
		mBtnNaviLeft.setOnClickListener(onNaviLeftClickListener);
		mBtnNaviRight2.setOnClickListener(onRightClickListener);
		mBtnEditModeSelectAll.setOnClickListener(onSelectAllClickListener);
		mBtnEditModeADD.setOnClickListener(onAddClickListener);

		// Add stays disabled until a selection exists.
		setEnabledMode(false);
		
		// bProgressDisable is normally still false here, so the overlay shows; if the load already
		// finished before the view was built, this call hides it instead.
		getProgress();
	    return mViewGroup;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Does nothing once the fragment is detached. The enabled flag is set at once, while the text
	 * color is posted to the UI thread and reads isEnabled when it runs, so the color follows the
	 * latest call.
	 */
	public void setEnabledMode(boolean bEnabled)	{
		if(getActivity() == null) return;
		
		mBtnEditModeADD.setEnabled(bEnabled);
		
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if(mBtnEditModeADD.isEnabled())	{
					mBtnEditModeAdd_txt.setTextColor(mBtnEditModeAdd_txt.getResources().getColorStateList(R.drawable.drawable_click_editmenu_fontcolor));
				} else	{
					mBtnEditModeAdd_txt.setTextColor(Color.rgb(180, 180, 180));
				}
				
			}
		});
	}
	
	/**
	 * Visibility changes go through mUIHandler message 0, which reads bProgressDisable when
	 * handled; callers set that flag first and then call this.
	 */
	public void getProgress() {
		if(getActivity() == null) return;
		
		mUIHandler.sendEmptyMessage(0);
	}
	
	/**
	 * Flips add mode. Entering shows the top edit bar and keeps the selection; leaving hides the
	 * bar, clears the selection and disables Add. Both paths mirror the mode on the right button
	 * and bSelectedAll on the select-all button.
	 */
	public void setAddMode() {
		if(!adapter.isAddMode()) {
			adapter.setAddMode(adapter.isAddMode() ? false : true);
			mBtnNaviRight2.setSelected(adapter.isAddMode());
			mBtnEditModeSelectAll.setSelected(bSelectedAll);
			mLayoutTopEditMode.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
		else {
			// The bar is hidden before the mode flips so the exit path starts from the same state
			// whichever dialog triggered it.
			mLayoutTopEditMode.setVisibility(View.GONE);
			adapter.setAddMode(adapter.isAddMode() ? false : true);
			mBtnNaviRight2.setSelected(adapter.isAddMode());
			mBtnEditModeSelectAll.setSelected(bSelectedAll);
			adapter.clearSelection();
			setEnabledMode(false);
			adapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Handles only message 0, which sets the overlay's visibility from bProgressDisable; a null
	 * overlay (view not built yet) is skipped.
	 */
	public Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 0:
				if(bProgressDisable) {
					if(mProgressLoading != null) mProgressLoading.setVisibility(View.GONE);
				}
				else {
					if(mProgressLoading != null)  mProgressLoading.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};
	
	/**
	 * Stores the query parameters for later re-sorts and starts a new load task; the task reads
	 * nSortMode when it runs, so set the sort mode before calling this.
	 */
	private void showList(String _titlename, String _where, String[] _whereVal)	{
		titlename = _titlename;
		where = _where;
		whereVal = _whereVal;
		
		asyncFolderUpdate = new FolderUpdateAsyncTask();
		// On SDK 11 and later the load uses the thread pool so it runs alongside the thumbnail
		// tasks, which use the default execute.
		if(Build.VERSION.SDK_INT >= 11) asyncFolderUpdate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
		else asyncFolderUpdate.execute(true);
	}
	
	/**
	 * Turns a millisecond string into a clock string. "3725000" is 3725 seconds, giving h=1, m=2,
	 * s=5 and " 1:02:05" (the hour is space-padded by %2d). "185000" gives "00:03:05". Null, empty
	 * or "0" gives "00:00:00".
	 */
	public String getDuration(String duration)	{
		String resultDuration = "00:00:00";
		
		if(duration != null && !duration.equals("") && !duration.equals("0"))	{
			// Integer.parseInt throws NumberFormatException for non-numeric text or values beyond
			// the int range, and this method does not catch it.
			long lduration = Integer.parseInt(duration)/1000;
			int dh = (int)lduration/60/60;
			int dm = (int)(lduration/60)%60;
			int ds = (int)(lduration%60)%60;

			// Hours appear only when nonzero; otherwise a literal "00" hour is printed.
			if(dh > 0) resultDuration = String.format("%2d:%02d:%02d", dh, dm, ds);
			else resultDuration = String.format("00:%02d:%02d", dm, ds);
		}
		
		return resultDuration;
	}

	// 추가된 곡 수를 토스트로 표시
	public void setToastView(int title) {
    	// Before showing the toast, the playlist screen is told to refresh its library when its
    	// handler exists. Callers pass the number of items added, which appears in quotes ahead of
    	// the added_song text.
    	if(PlaylistMainViewController.mMainHandler != null) {
			PlaylistMainViewController.mMainHandler.sendEmptyMessage(PlaylistMainViewController.PAGE_PLAYLIST_DBLIBRARY_REFRESH);
		}
    	
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.customtoastview, null);
		TextView text = (TextView)customView.findViewById(R.id.txt_toast);
    	text.setTypeface(MainActivity.SYSTEM_FONT);	
    	text.setText("\"" + title + "\" " + getString(R.string.added_song));
    	
		Toast toast = new Toast(getActivity());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(customView);
		toast.show();
    }
	
	/**
	 * The chooser that precedes add mode. Its first three buttons take labels 0, 1 and 2 of the
	 * ExportOption array and lead to an existing playlist, a new playlist or the queue; cancel
	 * leaves add mode off.
	 */
	private void showPlaylistAdd() {
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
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
		// Each choice dismisses this chooser inside the next step, so only one dialog stays open.
		existPlaylistBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupExportToExistPlaylist(AD);
			}
		});
		newPlaylistBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupExportToNewPlayList(AD);
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bQueuePlaylist = false;
				adapter.setAddMode(false);
				AD.dismiss();
			}
		});
		queuePlaylistBtn.setVisibility(View.VISIBLE);
		queuePlaylistBtn.setText(ExportOption.toArray(getActivity())[2]);
		queuePlaylistBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The queue needs no playlist name, so add mode starts at once with the queue as
				// target.
				bQueuePlaylist = true;
				setAddMode();
				AD.dismiss();
			}
		});
		// The custom view is set after show and replaces the dialog's default content.
		AD.show();
		AD.setCanceledOnTouchOutside(false);
		AD.setContentView(customView);
	}
	
	/**
	 * Lists stored playlists by name; choosing one stores the name and enters add mode.
	 * selectPlaylistName is cleared first so a name from an earlier add cannot be reused.
	 */
	private void showPopupExportToExistPlaylist(DialogInterface dialog) {
        dialog.dismiss();
        ArrayList<PlaylistDBInfo> arrPlaylist = MainActivity.mconnectDB.getPlaylist();
        selectPlaylistName = null;

        // With no playlists, a notice with a single OK button appears and add mode stays off.
        if(arrPlaylist == null || arrPlaylist.size() == 0)	{
        	AlertDialog.Builder Ad = new AlertDialog.Builder(getActivity());
        	final AlertDialog NewAlert = Ad.create();
        	
        	LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    		View customView = inflater.inflate(R.layout.layout_dialog_exit, null);
    		TextView titleTextView = (TextView)customView.findViewById(R.id.dialog_exit_title);
    		Button positiveButton = (Button)customView.findViewById(R.id.dialog_exit_btn_positive);
    		Button negativeButton = (Button)customView.findViewById(R.id.dialog_exit_btn_negative);
    		positiveButton.setText(R.string.ok);
    		titleTextView.setText(R.string.you_dont_have_any_playlist);
    		negativeButton.setVisibility(View.GONE);
    		titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
    		positiveButton.setTypeface(MainActivity.SYSTEM_FONT);	
    		negativeButton.setTypeface(MainActivity.SYSTEM_FONT);
    		positiveButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					adapter.setAddMode(false);
					NewAlert.dismiss();
				}
			});
    		NewAlert.show();
    		NewAlert.setContentView(customView);
    		NewAlert.setCanceledOnTouchOutside(false);
			return;
		}
        // Titles are listed in the order getPlaylist returns them, so a click position maps
        // straight back to a name.
        final ArrayList<String> arrListTitle = new ArrayList<String>();
        
        for(int i = 0; i < arrPlaylist.size(); i++) {
        	String cell = arrPlaylist.get(i).objectName;
            arrListTitle.add(cell);
		}
        
    	AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		
    	LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);
		TextView titleTextView = (TextView)customView.findViewById(R.id.dialog_list_title);
		titleTextView.setText(R.string.ExportToExistPlaylistTitle);
		Button cancelBtn = (Button)customView.findViewById(R.id.dialog_list_btn_cancel);
		titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
		cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);	
		
		ListView listView = (ListView)customView.findViewById(R.id.dialog_list_listview);
		listView.setVisibility(View.VISIBLE);
		listView.setAdapter(new ArrayAdapter<String>(getActivity(),R.layout.layout_playlist_list_item_text, R.id.playlist_item_txt, arrListTitle));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View currentView, int position, long lposition) {
				selectPlaylistName = arrListTitle.get(position);
				setAddMode();
				AD.dismiss();
			}
		});

		// Cancelling leaves add mode off without setting a playlist name.
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.setAddMode(false);
				AD.dismiss();
			}
		});
		AD.show();
		AD.setContentView(customView);
		AD.setCanceledOnTouchOutside(false);
	}
	
	// 신규 플레이리스트 생성 다이얼로그 표시 - 입력된 값으로 플레이리스트 생성
	private void showPopupExportToNewPlayList(DialogInterface dialog) {
        // Asks for a new playlist name. The keyboard action and the positive button run the same
        // steps: an empty name shows a notice; a name createPlaylistWithName rejects shows the
        // name-exists notice; an accepted name becomes the add target and add mode starts.
        dialog.dismiss();
    	AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View customView = inflater.inflate(R.layout.layout_dialog_playlist, null);
		final EditText input = (EditText)customView.findViewById(R.id.dialog_playlist_edittext);
	    Button positiveButton = (Button)customView.findViewById(R.id.dialog_playlist_btn_positive);
	    Button negativeButton = (Button)customView.findViewById(R.id.dialog_playlist_btn_negative);
		positiveButton.setTypeface(MainActivity.SYSTEM_FONT);	
		negativeButton.setTypeface(MainActivity.SYSTEM_FONT);	
		
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only this action id is handled; returning false lets the keyboard run its
				// default handling for every action.
				if (actionId == 6)	{
					Editable E = input.getText();
					String UserInputString = E.toString();
					if(!UserInputString.equals("")&&UserInputString!=null)	{
						// A false return is reported to the user as a name that already exists.
						if(MainActivity.mconnectDB.createPlaylistWithName(UserInputString))	{

							selectPlaylistName = UserInputString;
							setAddMode();	
						} else {
							adapter.setAddMode(false);
							setTitleMessageDialog(R.string.notice, R.string.same_playlist_name_exists);
						}
						AD.dismiss();
					}
					else	{
						AD.dismiss();
						adapter.setAddMode(false);
						setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
					}
					
				}
				return false;
			}
		});
      
		positiveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Editable E = input.getText();
				String UserInputString = E.toString();
				
				if(!UserInputString.equals("")&&UserInputString!=null)	{
					if(MainActivity.mconnectDB.createPlaylistWithName(UserInputString))	{

						selectPlaylistName = UserInputString;
						setAddMode();	
					} 
					else {
						adapter.setAddMode(false);
						setTitleMessageDialog(R.string.notice, R.string.same_playlist_name_exists);
					}
				
					AD.dismiss();
				}
				else	{
					AD.dismiss();
					adapter.setAddMode(false);
					setTitleMessageDialog(R.string.notice, R.string.please_enter_playlist_name);
				}
			}
		});
		// Cancelling leaves add mode off and keeps no name.
		negativeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.setAddMode(false);
				AD.dismiss();
			}
		});
		AD.show();
		AD.setContentView(customView);
		AD.setCanceledOnTouchOutside(false);
		// Clearing these window flags after show lets the EditText take focus, and the soft input
		// mode requests the keyboard stay visible.
		AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
	}
	
	/**
	 * Reuses the common list dialog layout, with the message view made visible and its cancel
	 * button relabeled OK.
	 */
	public void setTitleMessageDialog(int title, int message) {
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
	
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);
    	TextView titleTextView = (TextView)customView.findViewById(R.id.dialog_list_title);
    	TextView messageTextView = (TextView)customView.findViewById(R.id.dialog_list_message);
    	messageTextView.setVisibility(View.VISIBLE);
    	Button cancelBtn = (Button)customView.findViewById(R.id.dialog_list_btn_cancel);
    	cancelBtn.setText(R.string.ok);
		titleTextView.setText(title);
		messageTextView.setText(message);
		titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
		messageTextView.setTypeface(MainActivity.SYSTEM_FONT);	
		cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);	
		cancelBtn.setOnClickListener(new OnClickListener() {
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
	 * Same as setTitleMessageDialog but with only a title.
	 */
	public void setTitleDialog(int title) {
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
	
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);
    	TextView titleTextView = (TextView)customView.findViewById(R.id.dialog_list_title);
    	Button cancelBtn = (Button)customView.findViewById(R.id.dialog_list_btn_cancel);
    	cancelBtn.setText(R.string.ok);
		titleTextView.setText(title);
		titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
		cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);	
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AD.dismiss();
			}
		});
		AD.show();
		AD.setContentView(customView);
		AD.setCanceledOnTouchOutside(false);
	}
	
	private void toggleSelection(int position){
		adapter.toggleSelection(position);
	}
	
	// Click Listeners
	private View.OnClickListener onNaviLeftClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Cancelling a running load before leaving makes its later row updates be dropped by
			// onProgressUpdate.
			if(asyncFolderUpdate != null && asyncFolderUpdate.getStatus() == AsyncTask.Status.RUNNING) {
				asyncFolderUpdate.cancel(true);
			}
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
		}
	};	 
	
	private View.OnClickListener onRightClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The target is chosen anew each time before entering add mode, so the queue flag and
			// select-all state start from false.
			bQueuePlaylist = false;
			bSelectedAll = false;
			
			// In add mode the button exits it; otherwise it opens the target chooser, and the
			// dialogs there decide whether add mode starts.
			if(adapter.isAddMode()) setAddMode();
			else showPlaylistAdd();
		}
	}; 
	
	private View.OnClickListener onAddClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Does nothing when no item is selected.
			ArrayList<ContentItem> arrSelectItem = new ArrayList<ContentItem>();
			ContentItem getitem = null;
			if(adapter.getSelectedItemCount() > 0) {
				// Selected positions come back in ascending order, so positions {4, 1} add
				// arrItems[1] then arrItems[4], whatever order they were tapped in.
				for (int i=0; i < adapter.getSelectedItems().size();i++) {
					DLog.s(" #### [ 1 ] " + adapter.getSelectedItems().toString());
					Integer in = adapter.getSelectedItems().get(i);
					DLog.s(" #### [ 2 ] " + in);
					getitem = arrItems.get(in);
					arrSelectItem.add(getitem);
				}
				
				// Queue target: the list goes to the queue manager's handler and the count is
				// toasted before add mode is left.
				if(bQueuePlaylist) {
					Message msg = new Message();
					msg.what = 43520;
					msg.obj = arrSelectItem;
					MainActivity.mQueueManager.mQueueManagerHandler.sendMessage(msg);
				    setToastView(arrSelectItem.size());
				    setAddMode();				
				} else {
					// Playlist target: the toast shows only when a name is set and
					// addPlaylistWaitWithName reports success; add mode is left in every case.
					if(selectPlaylistName != null) {
						if(MainActivity.mconnectDB.addPlaylistWaitWithName(selectPlaylistName, arrSelectItem)) {
							setToastView(arrSelectItem.size());	
						}
					}
				    setAddMode();
				}
			}
		}
	};
	
	
	/**
	 * Toggles between selecting every loaded row and selecting none. Rows loaded after a
	 * select-all press are not selected.
	 */
	private View.OnClickListener onSelectAllClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			if(adapter == null) {
				setEnabledMode(false);
				return;
			}
			
			bSelectedAll = !bSelectedAll;
			
			setEnabledMode(false);
			DLog.error("toggle changed");
			// The selection is cleared first so that toggling each position afterwards selects it,
			// instead of deselecting rows already chosen.
			adapter.clearSelection();
			if (bSelectedAll) {
				setEnabledMode(true);
				if(adapter.getItemCount() > 0) {
					for (int i = 0; i < adapter.getItemCount(); i++) {
						adapter.toggleSelection(i);
					}
				}
			}
			else {
				setEnabledMode(false);
			}
			adapter.notifyDataSetChanged();
		}
	};
	
	private View.OnClickListener onSortClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		   if(getActivity() == null)  {
			   return;
		   }
		   
		   // The first entry is a header and the last is cancel; each entry in between carries the
		   // sort value that becomes nSortMode (11, 12 or 5).
		   final ArrayList<PlaylistSort> arrSortOption = new ArrayList<PlaylistSort>();
		   PlaylistSort menuSort = new PlaylistSort(43520, 0, getString(R.string.sort), -1);
		   arrSortOption.add(menuSort);
		   
           PlaylistSort menuSort11 = new PlaylistSort(43537, -1, String.format("%s (%s)", getString(R.string.date_added), getString(R.string.Ascending)), 11);
           arrSortOption.add(menuSort11);	   
       	   PlaylistSort menuSort12 = new PlaylistSort(43537, -1, String.format("%s (%s)", getString(R.string.date_added), getString(R.string.Descending)), 12);
           arrSortOption.add(menuSort12);	   
		   PlaylistSort menuSort1 = new PlaylistSort(43536, -1, getString(R.string.title1), 5);
		   arrSortOption.add(menuSort1);	   
           PlaylistSort menuCanel = new PlaylistSort(43690, -1, getString(R.string.cancel), -1);
		   arrSortOption.add(menuCanel);
		   
		   AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		   final AlertDialog AD = ADB.create();
		   LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		   View customView = inflater.inflate(R.layout.alert_tidal_sort_list, null);	   
		   ListView lvSort = (ListView)customView.findViewById(R.id.lv_tidal_right);
		   // SortAdapter receives the current nSortMode with the options.
		   SortAdapter sortAdapter = new SortAdapter(mContext, arrSortOption, nSortMode);
		   lvSort.setAdapter(sortAdapter);
		   lvSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PlaylistSort sortItem = arrSortOption.get(position);
				// The header row does nothing, the cancel row only closes the dialog, and any
				// other row applies its sort.
				switch(sortItem.getType()) {
				case 43520: {

				} break;
				case 43690: {
					AD.dismiss();   
				} break;
				default: {
					nSortMode = sortItem.getSortOption();
					// The running load is cancelled and the selection, kept by
					// position, is cleared: neither carries over into the new order.
					if (asyncFolderUpdate != null) asyncFolderUpdate.cancel(true);
					adapter.clearSelection();
					setEnabledMode(false);
					arrItems.clear();
					adapter.notifyDataSetChanged();
					showList(titlename, where, whereVal);
					AD.dismiss();   
				} break;
				}
			}
		   });
		   AD.show();
		   AD.setContentView(customView);
		   // With setCancelable(false) the dialog closes only through a cancel or sort row, not
		   // the back key.
		   AD.setCancelable(false);
		   AD.setCanceledOnTouchOutside(false);	
		}
	};
		
	/**
	 * Selection is a set of positions in a SparseBooleanArray, and the view type follows add mode,
	 * so turning add mode on or off rebinds every cell.
	 */
	private class BrowserLocalFolderAllSong_VAdapter extends RecyclerView.Adapter<ViewHolder> {

		private SparseBooleanArray selectedItems;
		public boolean bAddMode = false;

		public BrowserLocalFolderAllSong_VAdapter() {
			selectedItems = new SparseBooleanArray();
		}

		/**
		 * Builds the full selected list on each call, so its cost grows with the number of
		 * selected rows.
		 */
		public boolean isSelected(int position) {
		  return getSelectedItems().contains(position);
		}

		public void setAddMode(boolean _addmode) {
		  bAddMode = _addmode;
		  notifyDataSetChanged();
		}

		public boolean isAddMode() {
		  return bAddMode;
		}

		/**
		 * Adds the position if absent, removes it if present, then rebinds every cell.
		 */
		public void toggleSelection(int position) {
		  if (selectedItems.get(position, false)) {
		      selectedItems.delete(position);
		  } else {
		      selectedItems.put(position, true);
		  }
		  notifyDataSetChanged();
		}

		/**
		 * The selected positions are copied before clearing so each formerly selected cell can
		 * still be rebound.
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
		 * Keys of a SparseBooleanArray are held in ascending order, so the returned positions are
		 * sorted.
		 */
		public List<Integer> getSelectedItems() {
			List<Integer> items =
		     new ArrayList<Integer>(selectedItems.size());
			for (int i = 0; i < selectedItems.size(); i++) {
		     items.add(selectedItems.keyAt(i));
			}
			return items;
		}

		@Override
		public long getItemId(int position) {
		  return position;
		}

		/**
		 * Both branches read arrItems directly, so a position past the end throws
		 * IndexOutOfBoundsException.
		 */
		public ContentItem getItem(int position){
			if((getItemCount() - 1) >= position)
	        	return arrItems.get(position);
	        else
	        	return arrItems.get(position);
		}

		@Override
		public int getItemCount() {
		  return arrItems.size();
		}

		@Override
		public void onBindViewHolder(final ViewHolder cell, final int position) {
			final ContentItem cellItem = arrItems.get(position); 
			// Cell size is fixed at colWidth by colWidth + 160, so every cell shares one size
			// regardless of its contents.
			cell.itemView.setLayoutParams(new AbsListView.LayoutParams(colWidth,colWidth+160));		
			
			 if (getItemViewType(position) == 1) {
				 
				 // Thumbnails are built from the item's file path on a background task each time a
				 // cell binds.
				 new AsyncTask<ViewHolder, Void, Bitmap>(){
						private ViewHolder v;

						@Override
						protected Bitmap doInBackground(ViewHolder... params) {
							v = params[0];
							return ThumbnailUtils.createVideoThumbnail(cellItem.getURI(), 1);
						}
						@Override
						protected void onPostExecute(Bitmap result) {
							super.onPostExecute(result);
							// Holders are recycled, so the bitmap is applied only if this holder
							// still shows the same position when the task finishes; otherwise it
							// is dropped.
							if (v.getPosition() == position) {
								cell.imageThumb.setImageBitmap(result);
							}

						}

					}.execute(cell);				 
				// ======이미지썸네일=====================================			
				 cell.textLabel.setText(cellItem.getTitle());
			     cell.detailTextLabel.setText(cellItem.getDuration());
			     cell.clickSelected.setVisibility(View.GONE);
			     cell.clickSelected.setBackgroundResource(R.drawable.icon_check_list_off);
				
			     DLog.s("bAddMode TRUE");
			     // In add mode the check mark is visible, starting with the off icon and switching
			     // to the on icon when the position is selected.
			     cell.clickSelected.setVisibility(View.VISIBLE);
			     if(isSelected(position)) cell.clickSelected.setBackgroundResource(R.drawable.icon_check_list);
			} else {
				// ======이미지썸네일=====================================			
				// 이미지 생성
				new AsyncTask<ViewHolder, Void, Bitmap>(){
					private ViewHolder v;

					@Override
					protected Bitmap doInBackground(ViewHolder... params) {

						v = params[0];

						 Bitmap thumb = ThumbnailUtils.createVideoThumbnail(cellItem.getURI(), 1);
					
						return thumb;
					}
					@Override
					protected void onPostExecute(Bitmap result) {
						super.onPostExecute(result);
						if (v.getPosition() == position) {
					       cell.imageThumb.setImageBitmap(result);
						}

					}

				}.execute(cell);
				// ======이미지썸네일=====================================
			     cell.textLabel.setText(cellItem.getTitle());
			     cell.detailTextLabel.setText(cellItem.getDuration());
			     // Outside add mode the check mark is hidden.
			     cell.clickSelected.setVisibility(View.GONE);
			     cell.clickSelected.setBackgroundResource(R.drawable.icon_check_list_off);
				
			}
		}

	   /**
	    * Every position shares one type at a time: 1 while in add mode, 0 otherwise.
	    */
	   @Override
	   public int getItemViewType(int position) {
		 return isAddMode() ? 1 : 0;
	   }

	   /**
	    * Both view types inflate the same layout; they differ only in how onBindViewHolder sets
	    * the check mark.
	    */
	   @Override
       public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         View sView = null;
         LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
         ViewHolder holder;
          if (viewType == 1) {
        	  sView = mInflater.inflate(R.layout.list_video_listview, parent, false);
        	  holder = new ViewHolder(sView, 1);
          } else {
        	  sView = mInflater.inflate(R.layout.list_video_listview, parent, false);
        	  holder = new ViewHolder(sView, 0); 
          }
         return holder;
       }
     }

	private class ViewHolder extends RecyclerView.ViewHolder {

	    ImageView imageThumb;
	    ImageView clickSelected;
		TextView textLabel,detailTextLabel;

	    /**
	     * A tap sends message 2 with the holder's position at tap time, so the handler acts on the
	     * row the cell shows now.
	     */
	    View.OnClickListener mOnClickListener = new View.OnClickListener() {
	             @Override
	             public void onClick(View v) {
	                 // Handle onClick() events for the top level of this ViewHolder item 
	            	 Message msg = new Message();
	            	 msg.what = 2;
	            	 msg.arg1 = getPosition();
	            	 mMainHandler.sendMessage(msg);
	             }
	    };

	    public ViewHolder(View convertView, int viewType) {
	        super(convertView);
	        imageThumb = (ImageView)convertView.findViewById(R.id.imageThumb);
	        textLabel = (TextView)convertView.findViewById(R.id.textLabel);
	        detailTextLabel = (TextView)convertView.findViewById(R.id.detailTextLabel);
	        clickSelected = (ImageView)convertView.findViewById(R.id.click_selected);
	        convertView.setOnClickListener(mOnClickListener);
	    }


	}

	
	/**
	 * Loads one MediaStore query and publishes each row to the main thread. asyncCancel is set in
	 * onCancelled and checked both between rows and before reposting a row.
	 */
	private class FolderUpdateAsyncTask extends AsyncTask <Boolean, AsyncTaskMessageUtil, Void>{
		private boolean asyncCancel = false;
		
		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected Void doInBackground(Boolean... params) {
			String []proj = { MediaStore.Video.Media._ID,
							  MediaStore.Video.Media.ALBUM,
							  MediaStore.Video.Media.TITLE,
							  MediaStore.Video.Media.ARTIST,
							  MediaStore.Video.Media.DURATION,
							  MediaStore.Video.Media.MIME_TYPE,
							  MediaStore.Video.Media.DATA,
							  MediaStore.Video.Media.SIZE };

			// Sort 5 gives "title ASC", sort 12 gives "datetaken DESC", and any other value,
			// including the default 11, gives "datetaken ASC".
			String orderBy = "";
			if(nSortMode == 5) {
				orderBy = "title ASC";		
			} else if(nSortMode == 12) {
				orderBy = "datetaken DESC";	
			} else { 
				orderBy = "datetaken ASC";			
			}
			
			// The query reads external video media with the stored selection and arguments.
			Cursor musicCursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, where, whereVal, orderBy);

			// A null or empty cursor skips the loop; onPostExecute still hides the overlay.
			if(musicCursor != null && musicCursor.moveToFirst()) {
				// Every item gets a null album art URI.
				final String albumarturi = null;
				int musicIDCol = musicCursor.getColumnIndex(MediaStore.Video.Media._ID);
				int albumCol = musicCursor.getColumnIndex(MediaStore.Video.Media.ALBUM);
				int musicTitleCol = musicCursor.getColumnIndex(MediaStore.Video.Media.TITLE);
				int singerCol = musicCursor.getColumnIndex(MediaStore.Video.Media.ARTIST);
				int nam = musicCursor.getColumnIndex(MediaStore.Video.Media.DATA);
				int nDuration = musicCursor.getColumnIndex(MediaStore.Video.Media.DURATION);
				int _size = musicCursor.getColumnIndex(MediaStore.Video.Media.SIZE); 
				int displayTypeCol = musicCursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);
				
				do {
					// Checked once per row, so a cancel stops the load before the next row is
					// read.
					if(asyncCancel) return null;	
					
					final String musicID = musicCursor.getString(musicIDCol);
					final String album = musicCursor.getString(albumCol);
					final String musicTitle = musicCursor.getString(musicTitleCol);
					final String artist = musicCursor.getString(singerCol);
					final String name = musicCursor.getString(nam);
					final String duration = musicCursor.getString(nDuration);
					final String size = musicCursor.getString(_size);
					final String displayType = musicCursor.getString(displayTypeCol);
					
					// Each row becomes a ContentItem: the URI holds the file path from DATA, the
					// publisher holds the MIME type, the duration is formatted by getDuration and
					// the folder name is the fragment's title.
					ContentItem info = new ContentItem();
					info.setLocalMode(1);
					info.setItemClass(9);
					info.setId(musicID);
					info.setAlbum(album);
					info.setAlbumArtUri(albumarturi);
					DLog.s("AlbumArtURI : " + name);
					info.setTitle(musicTitle);
					info.setArtist(artist);
					info.setPublisher(displayType);
					info.setURI(name);
					info.setDuration(getDuration(duration));
					info.setFolderName(titlename);
					info.setSize(size);
					
					// Each row carries its cursor position and the total count so the handler can
					// tell the last one; with 3 rows, arg1 runs 0, 1, 2 against arg2 = 3, and the
					// row at arg1 = 2 hides the overlay.
					AsyncTaskMessageUtil msgUtil = new AsyncTaskMessageUtil();
					msgUtil.setWhat(1);
					msgUtil.setArg1(musicCursor.getPosition());
					msgUtil.setArg2(musicCursor.getCount());
					msgUtil.setContentItem(info);
					publishProgress(msgUtil);
				}while(musicCursor.moveToNext());
			}

			if(musicCursor != null) musicCursor.close();
			
			return null;
		}
		
		/**
		 * Runs on the main thread and reposts one row as a message 1 on mMainHandler; each
		 * publishProgress call carries exactly one value.
		 */
		@Override
		protected void onProgressUpdate(AsyncTaskMessageUtil... values) {
			if(values != null) {
				// Rows still queued after a cancel are dropped here, so they are not appended to a
				// list the sort dialog has just emptied.
				if(!asyncCancel) {
					AsyncTaskMessageUtil asyncUtil = new AsyncTaskMessageUtil(values[0]);
					Message msg = new Message();
					msg.what = asyncUtil.getWhat();
					msg.arg1 = asyncUtil.getArg1();
					msg.arg2 = asyncUtil.getArg2();
					msg.obj = asyncUtil.getContentItem();
					mMainHandler.sendMessage(msg);
				}
			}
		}
		@Override
		protected void onPostExecute(Void result) {
			// The query has ended, with rows or without, so the loading overlay goes.
			bProgressDisable = true;
			getProgress();
		}
		@Override 
		protected void onCancelled() { 
			super.onCancelled(); 
			// The overlay flag is set but getProgress is not called here; the overlay hides on the
			// next getProgress call.
			asyncCancel = true;
			bProgressDisable = true;
		}
	}
}
