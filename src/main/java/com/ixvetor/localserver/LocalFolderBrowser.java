/*
 * Lists the device's audio folders from MediaStore, opens a folder to show its tracks, plays a
 * tapped track, or lets the user pick tracks for a playlist or the play queue. init() fills
 * arrFolderList with distinct directory paths and shows them through FolderFilterAdapter (nIndex
 * 0). Tapping a folder calls dataUpdate, which loads matching tracks into arrContentInfo and shows
 * them through FolderFileAdapter (nIndex 1). The add button opens an export dialog, and
 * changeQueuelistSelectMode then puts a "Select All Songs" header at row 0 and turns on multiple
 * choice. A second add press collects the checked rows, removes the header and stores the tracks.
 * onCreateView must run before init, and init before dataUpdate, because they set the views, the
 * context and the resolver that later steps use.
 */
package com.ixvetor.localserver;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.MediaColumns;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovan.ContentItem;
import com.ixvetor.ExportOption;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.SelectedItemDataManagerBrowser;
import com.ixvetor.dialog.CustomLoadingDialog;
import com.ixvetor.fragments.BaseFragment;
import com.ixvetor.fragments.QueueFragment;
import com.ixvetor.listsdata.ContentList;
import com.ixvetor.listsdata.ContentListType;
import com.ixvetor.listsdata.Playlist;
import com.ixvetor.listsdata.manager.PlaylistManager;
import com.ixvetor.BaseUtil;
import com.ixvetor.util.IGDBManager;

import java.util.ArrayList;

/**
 * The fragment is its own listener for the back and add buttons and for taps on list rows, so
 * onClick and onItemClick branch on nIndex and m_bSelectMode to tell the screens apart.
 */
public class LocalFolderBrowser extends BaseFragment implements OnClickListener, AdapterView.OnItemClickListener {
	MainActivity actMain; 
	Context mContext;
	/**
	 * True while the track list is in multiple-choice mode with the header row at position 0; the
	 * add button and row taps both branch on it.
	 */
	boolean m_bSelectMode =false;
	InputMethodManager imm;
	/**
	 * Static, so other classes can post to it. what 0 shows the add button, what 1 hides it, and
	 * any other value does nothing. It is replaced on every onCreateView.
	 */
	public static Handler mFolderHandler;
	/**
	 * Set only by the export dialog's queue button. It decides whether the next commit appends to
	 * the play queue or to the selected playlist, and it is cleared after that commit.
	 */
	boolean queuelist = false;
	public static final String TAG = "LocalFolderBrowser";

	Button mBtnCancel;

	Button mBtnBack;
	Button mBtnAdd;
	TextView mTxtTitle;
	public static boolean mBooleanMusic = false;
	EditText search;
	/**
	 * 0 while folders are listed and 1 while a folder's tracks are listed; the back button and row
	 * taps read it to know which screen is showing.
	 */
	public int nIndex = 0;
	FrameLayout mLayoutSearch;
	FrameLayout mLayoutIndexListView;
	FrameLayout mLayoutListView;

	CustomLoadingDialog progDlg = null;
	// ListView
	private ListView listView;

	ArrayList<Folder> arrFolderList = null;

	/**
	 * adapterFile holds this same list object, so inserting or removing the header row here shows
	 * on screen after notifyDataSetChanged.
	 */
	private ArrayList<ContentItem> arrContentInfo =null;

	FolderFilterAdapter adapterFolder= null;
	FolderFileAdapter adapterFile = null;

	/**
	 * Set by getFolderListInfo and reused by dataUpdate, so dataUpdate only works after init has
	 * run.
	 */
	ContentResolver resolver = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		m_viewGroupMain = (ViewGroup) inflater.inflate(R.layout.fragment_folder, container, false);
		
		listView = (ListView)m_viewGroupMain.findViewById(R.id.BrowserFragmentList);
	
		mBtnBack = (Button)m_viewGroupMain.findViewById(R.id.playlist_back_btn);
		mBtnAdd = (Button)m_viewGroupMain.findViewById(R.id.playlist_add_btn);
		// Hidden at folder level; dataUpdate, the handler or a commit shows it again.
		mBtnAdd.setVisibility(View.GONE);
		mBtnBack.setOnClickListener(this);

		mBtnCancel = (Button)m_viewGroupMain.findViewById(R.id.btn_cancel);
		mTxtTitle = (TextView)m_viewGroupMain.findViewById(R.id.playlist_titlename_txt);
		mLayoutSearch =  (FrameLayout)m_viewGroupMain.findViewById(R.id.layout_search);
		imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		mLayoutIndexListView = (FrameLayout)m_viewGroupMain.findViewById(R.id.layout_indexListView);
		mLayoutListView = (FrameLayout)m_viewGroupMain.findViewById(R.id.layout_ListView);

		listView.setOnItemClickListener(this);
		mTxtTitle.setText("My Folder");
		mBtnAdd.setOnClickListener(this);
		
		actMain = (MainActivity)getActivity();
		mContext = (Context) getActivity();
		progDlg = new CustomLoadingDialog(getActivity());

		// The no-argument Handler binds to the looper of the thread running onCreateView, so
		// handleMessage runs on the UI thread and may touch mBtnAdd.
		mFolderHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if(msg.what == 0)
					mBtnAdd.setVisibility(View.VISIBLE);
				else if(msg.what == 1)
					mBtnAdd.setVisibility(View.GONE);
			}
		};

		return m_viewGroupMain;
	}

	/**
	 * Stores the value 320 in preferences, rebuilds the folder list from MediaStore and binds it
	 * to the list. It needs listView and mContext, so it must follow onCreateView.
	 */
	public void init()
	{
		setAllServerSettingValue(320);
		arrFolderList = new ArrayList<Folder>();

		getFolderListInfo();

		adapterFolder = new FolderFilterAdapter(mContext, arrFolderList);
		 listView.setAdapter(adapterFolder);
	}

	public void getFolderListInfo() {
		resolver = mContext.getContentResolver();
		// The SQL expression removes the display name from the full path, which leaves the
		// directory with its trailing slash, and "distinct" folds files of the same directory into
		// one row. For example, "/storage/music/rock/a.mp3" with name "a.mp3" gives
		// "/storage/music/rock/".
		String [] projection = { 
				("distinct " + "replace(" + MediaColumns.DATA +", " + MediaColumns.DISPLAY_NAME + ", '')")
		};

		// No selection and no sort order, so every external audio row is read, in the order the
		// provider returns it.
		Cursor c = resolver.query(Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);

		// A null or empty cursor leaves arrFolderList empty, and the list then shows no rows.
		if (c != null && c.getCount() != 0) {
			// 위에서 첫번째 query로 data 컬럼에서 display_name을 replace하여 앤드파일 경로를 문자열로 불러온다.
			c.moveToFirst();

			while (!c.isAfterLast()) {
				
				Folder folder = new Folder();
				String strFolderID = "";

				folder.setFolderId(c.getString(0));
				projection = c.getString(0).split("/");

				// The path ends in "/", and String.split drops trailing empty strings, so the last
				// element is the folder's own name: "/storage/music/rock/" splits to "",
				// "storage", "music", "rock", and the name is "rock".
				strFolderID = projection[projection.length - 1];
				folder.setFolderName(strFolderID);
				arrFolderList.add(folder);
				nIndex = 0;
				c.moveToNext();

			}
		}

	}

	

	/**
	 * Stores the value 400 in preferences, then asks the main activity to show fragment view 310.
	 */
	@Override
	protected void moveToPrevFragment()
	{
		setAllServerSettingValue(400);
		actMain.showFlagFragmentViewRight(310);
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		// At track level, back returns to the folder list. It builds a new adapter over the kept
		// arrFolderList because listView is still bound to adapterFile. At folder level, back
		// leaves the fragment.
		case  R.id.playlist_back_btn:
			if(nIndex==1){
				mTxtTitle.setText("My Folder");
				mBtnAdd.setVisibility(View.GONE);
				adapterFolder = new FolderFilterAdapter(mContext, arrFolderList);
				listView.setAdapter(adapterFolder);
				nIndex = 0;
			} else {
				moveToPrevFragment();
			}
			break;
		// The first press, outside select mode, opens the export options. Pressing again in select
		// mode commits the checked tracks to the queue or to the selected playlist.
		case R.id.playlist_add_btn:
			if(m_bSelectMode){
				if(queuelist){
					ArrayList<ContentItem>	arrUserSelectedMusic = new ArrayList<ContentItem>();
					ArrayList<ContentItem>	arrQueueSelectedMusic = new ArrayList<ContentItem>();
					
					int i, j = 0;
					int nDataIdx = 0;
					boolean bSelected;
					SparseBooleanArray sba = listView.getCheckedItemPositions();
					// Nothing checked acts as a cancel: the header is dropped, select mode ends,
					// the manager is cleared, and break leaves the switch before anything is
					// stored.
					if(sba.size() == 0)
					{
						// In select mode the header is always at index 0, because
						// changeQueuelistSelectMode inserts it there, so remove(0) drops exactly
						// that row.
						if(arrContentInfo.size() != 0)
							arrContentInfo.remove(0);
						
						queuelist = false;
						adapterFile.notifyDataSetChanged();
						// m_bSelectMode is true here, so the toggle always turns select mode off.
						m_bSelectMode = (m_bSelectMode)?false:true;
						mBtnAdd.setSelected(m_bSelectMode);
						mBtnAdd.setVisibility(View.VISIBLE);
						SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
						SelectedItemDataManagerBrowser.getInstance().removeAllData();
						break;
					}
					// skip the "Select All Songs" row
					if(sba.keyAt(0) == 0)
						j = 1;


					for(i = j; i < sba.size(); i++)
					{
						// Keys are list positions, and the header is still in adapterFile, so
						// getItem maps them directly. Example: with checked keys 0, 2 and 3, j is
						// 1 and the items at 2 and 3 are taken, which are the second and third
						// tracks.
						nDataIdx = sba.keyAt(i);
						bSelected = sba.valueAt(i);

						// getCheckedItemPositions can also hold positions that were unchecked with
						// the value false, so only true entries count.
						if(bSelected){
							ContentItem userSelectedMusic =  adapterFile.getItem(nDataIdx);
							arrUserSelectedMusic.add(userSelectedMusic);
						}
					}
					for (i = 0; i < arrUserSelectedMusic.size(); i++)
					{
						ContentItem userSelectedMusic = arrUserSelectedMusic.get(i);
						arrQueueSelectedMusic.add(userSelectedMusic);
					}
					// Checks are cleared before the choice mode is switched off. The switch is
					// posted, so it runs after the current event finishes.
					listView.clearChoices();
					for(int k = 0; k<listView.getChildCount(); k++)
						listView.setItemChecked(k, false);
					listView.post(new Runnable(){

						@Override
						public void run() {

							listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
						}

					});
					// The header is removed before the adapter refresh so that only real tracks
					// are shown and stored.
					if(arrContentInfo.size() != 0)
						arrContentInfo.remove(0);
					queuelist = false;
					adapterFile.notifyDataSetChanged();
					m_bSelectMode = (m_bSelectMode)?false:true;
					mBtnAdd.setSelected(m_bSelectMode);
					mBtnAdd.setVisibility(View.VISIBLE);
					SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
					SelectedItemDataManagerBrowser.getInstance().removeAllData();
					IGDBManager.sharedDBManager(getActivity()).insertMusic(arrUserSelectedMusic);

					// Appends every chosen track to the end of the shared queue list and refreshes
					// the queue fragment's adapter, which requires actMain.mFlagQueue to exist.
					if(QueueFragment.m_arrQueueList.size() > 0){
						for (i = 0; i < arrQueueSelectedMusic.size(); i++)
						{
							QueueFragment.m_arrQueueList.add(arrQueueSelectedMusic.get(i));
						}
						actMain.mFlagQueue.m_adapter.notifyDataSetChanged();
					}else{
						for (i = 0; i < arrQueueSelectedMusic.size(); i++)
						{
							QueueFragment.m_arrQueueList.add(arrQueueSelectedMusic.get(i));
						}
						actMain.mFlagQueue.m_adapter.notifyDataSetChanged();
					}
					if(arrUserSelectedMusic.size() > 0)
						setTitleDialog("Completed");
					// Rebinding a fresh adapter over the same list makes the list view rebuild its
					// rows, with no choice state left.
					adapterFile = new FolderFileAdapter(getActivity(), arrContentInfo );
					listView.setAdapter(adapterFile);
				} else {
					// Playlist commit: the same collection of checked rows, then each track is
					// stamped with the selected playlist's id before it is passed to insertMusic.
					ArrayList<ContentItem>	arrUserSelectedMusic = new ArrayList<ContentItem>();
					int i, j = 0;
					int nDataIdx = 0;
					boolean bSelected;
					SparseBooleanArray sba = listView.getCheckedItemPositions();
					if(sba.size() == 0)
					{
						if(arrContentInfo.size() != 0)
							arrContentInfo.remove(0);
						
						adapterFile.notifyDataSetChanged();
						m_bSelectMode = (m_bSelectMode)?false:true;
						mBtnAdd.setSelected(m_bSelectMode);
						mBtnAdd.setVisibility(View.VISIBLE);
						SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
						SelectedItemDataManagerBrowser.getInstance().removeAllData();
						break;
					}
					// skip the "Select All Songs" row
					if(sba.keyAt(0) == 0)
						j = 1;


					for(i = j; i < sba.size(); i++)
					{
						nDataIdx = sba.keyAt(i);
						bSelected = sba.valueAt(i);

						if(bSelected){


							ContentItem userSelectedMusic =  adapterFile.getItem(nDataIdx);
							arrUserSelectedMusic.add(userSelectedMusic);

						}
					}
					PlaylistManager PLM = PlaylistManager.getPlaylistManager();

					// The selected playlist was set before select mode began, either by the
					// existing-playlist list or by the new-playlist dialog.
					Playlist selectedPlaylist =  PLM.getSelectedPlaylist();
					for (i = 0; i < arrUserSelectedMusic.size(); i++)
					{
						ContentItem userSelectedMusic = arrUserSelectedMusic.get(i);
						userSelectedMusic.setPlaylistId(selectedPlaylist.getPlaylistId());
						// Each track gets its own call for the current time in milliseconds, so
						// tracks handled within the same millisecond share a value.
						userSelectedMusic.setMiAddedID(BaseUtil.getCurrTimeToMillis());


					}
					listView.clearChoices();
					for(int k = 0; k<listView.getChildCount(); k++)
						listView.setItemChecked(k, false);
					listView.post(new Runnable(){

						@Override
						public void run() {

							listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
						}

					});
					if(arrContentInfo.size() != 0)
						arrContentInfo.remove(0);
					adapterFile.notifyDataSetChanged();
					m_bSelectMode = (m_bSelectMode)?false:true;
					mBtnAdd.setSelected(m_bSelectMode);
					mBtnAdd.setVisibility(View.VISIBLE);
					SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
					SelectedItemDataManagerBrowser.getInstance().removeAllData();
					IGDBManager.sharedDBManager(getActivity()).insertMusic(arrUserSelectedMusic);
					if(arrUserSelectedMusic.size() > 0)
						setTitleDialog("Completed");
					adapterFile = new FolderFileAdapter(getActivity(), arrContentInfo );
					listView.setAdapter(adapterFile);
				}
				
			}else{
				showExportOption();
			}
			break;
		}
	}
	/**
	 * Builds a dialog with three targets, existing playlist, new playlist and queue, labeled from
	 * ExportOption.toArray indices 0, 1 and 2. Each target hands the dialog on, and the next step
	 * dismisses it.
	 */
	public void showExportOption()
	{
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		AlertDialog AD = ADB.create();

		LayoutInflater inflater = (LayoutInflater) getActivity()
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);

		TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
		Button existPlaylistBtn = (Button) customView.findViewById(R.id.dialog_list_btn_exist_playlist);
		Button newPlaylistBtn = (Button) customView.findViewById(R.id.dialog_list_btn_new_playlist);
		Button queuePlaylistBtn = (Button) customView.findViewById(R.id.dialog_list_btn_queue_playlist);				
		Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);

		titleTextView.setText(R.string.ExportOptionTitle);
		existPlaylistBtn.setVisibility(View.VISIBLE);
		existPlaylistBtn.setText(ExportOption.toArray(getActivity())[0]);
		newPlaylistBtn.setVisibility(View.VISIBLE);
		newPlaylistBtn.setText(ExportOption.toArray(getActivity())[1]);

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
				AD.dismiss();
			}
		});
		queuePlaylistBtn.setVisibility(View.VISIBLE);
		queuePlaylistBtn.setText(ExportOption.toArray(getActivity())[2]);
		queuePlaylistBtn.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View view) {
        		// Set before entering select mode, so the next commit takes the queue branch.
        		queuelist = true;
        		changeQueuelistSelectMode(AD);
			}
		});
		// AlertDialog installs its own layout when it is first shown, so setContentView has to
		// come after show() for the custom view to replace it.
		AD.show();
		AD.setContentView(customView);
	}

	/**
	 * Loads every playlist from the database into PlaylistManager and lists their titles. If there
	 * are none, a notice dialog appears. A tap passes its position to setSelectedPlaylist and then
	 * enters select mode.
	 */
	private void showPopupExportToExistPlaylist(DialogInterface dialog)
	{
		dialog.dismiss();
		PlaylistManager PLM = PlaylistManager.getPlaylistManager();
		ArrayList<ContentList> arrPlaylist = IGDBManager.sharedDBManager(getActivity()).getAllList(ContentListType.ePlaylistType);
		PLM.addList(arrPlaylist);
		String[] arrListTitle = new String[arrPlaylist.size()];
		for(int i = 0; i < arrPlaylist.size(); i++)
		{
			Playlist listObj = (Playlist) arrPlaylist.get(i);
			arrListTitle[i] = listObj.getTitle();
		}
		if( arrListTitle.length == 0 )
		{
			AlertDialog.Builder Ad = new AlertDialog.Builder(getActivity());
			final AlertDialog NewAlert = Ad.create();
			LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customView = inflater.inflate(R.layout.layout_dialog_exit, null);

			TextView titleTextView = (TextView)customView.findViewById(R.id.dialog_exit_title);
			Button positiveButton = (Button)customView.findViewById(R.id.dialog_exit_btn_positive);
			Button negativeButton = (Button)customView.findViewById(R.id.dialog_exit_btn_negative);

			titleTextView.setText("You don't have any Playlist");
			negativeButton.setVisibility(View.GONE);
			positiveButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NewAlert.dismiss();
				}
			});
			NewAlert.show();
			NewAlert.setContentView(customView);
		}
		else
		{
			AlertDialog AD = new AlertDialog.Builder(getActivity()).create();
			LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);

			TextView titleTextView = (TextView)customView.findViewById(R.id.dialog_list_title);
			titleTextView.setText(R.string.ExportToExistPlaylistTitle);
			Button cancelBtn = (Button)customView.findViewById(R.id.dialog_list_btn_cancel);

			// This local listView hides the field, so adapter and click handling here act on the
			// dialog's list, not the fragment's.
			ListView listView = (ListView)customView.findViewById(R.id.dialog_list_listview);
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.layout_playlist_list_item_text, R.id.playlist_item_txt
					, arrListTitle));
			listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View currentView, int position, long lposition) {
					PLM.setSelectedPlaylist(position);
					changeQueuelistSelectMode(AD);
				}
			});

			cancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AD.dismiss();
				}
			});
			AD.show();
			AD.setContentView(customView);
		}
	}

	/**
	 * Asks for a playlist name. An empty name shows a notice. A name that is already stored shows
	 * a different notice. Otherwise the playlist is created, saved, selected, and select mode
	 * begins.
	 */
	private void showPopupExportToNewPlayList(DialogInterface dialog)
	{
		dialog.dismiss();
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		AlertDialog AD = ADB.create();
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.layout_dialog_playlist, null);
		final EditText input = (EditText)customView.findViewById(R.id.dialog_playlist_edittext);
		Button positiveButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_positive);
		Button negativeButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_negative);
		positiveButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Editable editable = input.getText();
				String UserInputString = editable.toString();

				if( UserInputString.equals("") ||
						UserInputString == null ||
						UserInputString.length() == 0)
				{
					AD.dismiss();
					setTitleMessageDialog("Notice", "Please enter playlist name");
					imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
				}
				else
				{
					// The lookup key is the name's hashCode, so two names with equal hash codes
					// count as the same playlist.
					ContentList oldList = IGDBManager.sharedDBManager(getActivity()).getList(UserInputString.hashCode(), ContentListType.ePlaylistType);
					if (oldList == null)
					{
						PlaylistManager PLM = PlaylistManager.getPlaylistManager();
						PLM.addList(UserInputString);

						// Takes the last list in the manager as the one just added by addList.
						Playlist createdList = (Playlist)PLM.getListAt(PLM.getListCount()-1);
						IGDBManager.sharedDBManager(getActivity()).insertList(createdList);
						PLM.setSelectedPlaylist(PLM.getIndexOf(createdList));
						changeQueuelistSelectMode(AD);
						imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
					}
					else
					{
						setTitleMessageDialog("Notice", "Same playlist name exist");
						imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
					}
					// Both outcomes close the keyboard and the dialog.
					imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
					AD.dismiss();
				}
			}
		});
		negativeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AD.dismiss();
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
			}
		});
		AD.show();
		AD.setContentView(customView);
		// Clearing these flags after the custom view is set lets the EditText take keyboard focus,
		// and the soft input mode asks for the keyboard to show at once.
		AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * Reuses the common list layout as a message box: the message view is made visible and the
	 * cancel button is relabeled "OK" to close it.
	 */
	public void setTitleMessageDialog(String title, String message)
	{
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		AlertDialog AD = ADB.create();
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);
		TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
		TextView messageTextView = (TextView) customView.findViewById(R.id.dialog_list_message);
		messageTextView.setVisibility(View.VISIBLE);
		Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);


		cancelBtn.setText("OK");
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

	/**
	 * Same as setTitleMessageDialog but with a title only; it is used to report "Completed" after
	 * a commit that stored at least one track.
	 */
	public void setTitleDialog(String title)
	{
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		AlertDialog AD = ADB.create();
		LayoutInflater inflater = (LayoutInflater) getActivity()
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);
		TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
		Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);


		cancelBtn.setText("OK");
		titleTextView.setText(title);
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AD.dismiss();
			}
		});
		AD.show();
		AD.setContentView(customView);
	}

	/**
	 * Queries tracks with the caller's where clause. For each track it queries album art by album
	 * name, builds a ContentItem, and then binds all of them through a new FolderFileAdapter.
	 */
	public void dataUpdate(String titleName, String where, String[] whereVal){
		mTxtTitle.setText(titleName);
		mBtnAdd.setVisibility(View.VISIBLE);
		arrContentInfo = new ArrayList<ContentItem>();
		String [] proj = { 
				BaseColumns._ID,
				android.provider.MediaStore.Audio.AudioColumns.ALBUM_ID,
				android.provider.MediaStore.Audio.AudioColumns.ALBUM,
				android.provider.MediaStore.Audio.AudioColumns.TITLE,
				android.provider.MediaStore.Audio.AudioColumns.ARTIST,
				android.provider.MediaStore.Audio.AudioColumns.DURATION,
				android.provider.MediaStore.Audio.AudioColumns.MIME_TYPE,
				android.provider.MediaStore.Audio.AudioColumns.DATA
		};
		
		String proj3[] ={

				BaseColumns._ID,  
				MediaStore.Audio.Albums.ALBUM_ART,
				MediaStore.Audio.Albums.ALBUM
		};
		String[] whereVal2;
		String where2;
		String album_art_uri = null;

		// resolver comes from getFolderListInfo, so init must have run first.
		Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, where, whereVal, null);
		Cursor cursorAlbumArt;
		if (cursor != null && cursor.moveToFirst())
		{
			int nColumnIndexMusicID = cursor.getColumnIndex("_id");
			int nColumnIndexAlbumID = cursor.getColumnIndex("album_id");
			int nColumnIndexAlbum = cursor.getColumnIndex("album");
			int nColumnIndexTitle = cursor.getColumnIndex("title");
			int nColumnIndexArtist = cursor.getColumnIndex("artist");
			cursor.getColumnIndex("duration");
			int nColumnIndexMusicPath = cursor.getColumnIndex("_data");
			cursor.getColumnIndex("year");
			int nColumnIndexPublisher = cursor.getColumnIndex("mime_type");

			do {

				// Get the field values
				String strMusicID = cursor.getString(nColumnIndexMusicID);
				String strAlbumID = cursor.getString(nColumnIndexAlbumID);
				String strAlbum = cursor.getString(nColumnIndexAlbum);
				String strTitle = cursor.getString(nColumnIndexTitle);
				String strArtist = cursor.getString(nColumnIndexArtist);
				String strMusicPath = cursor.getString(nColumnIndexMusicPath);
				String strPublisher = "";
				// The text after the last '.' (or the whole path if there is none). "dcf" or "DCF"
				// gives the publisher "dcf". Any other extension takes the row's mime type.
				String mExt = strMusicPath.substring(strMusicPath.lastIndexOf('.')+1);
				if( mExt.equals("dcf") || mExt.equals("DCF")){
					strPublisher = "dcf";
				}else{
					strPublisher = cursor.getString(nColumnIndexPublisher);
				}

				// Album art is looked up once per track by album name; when several album rows
				// match, the last one's art wins.
				whereVal2 = new String[] { cursor.getString(cursor.getColumnIndex("album"))	};
				where2 =  "album=?";

				cursorAlbumArt = getActivity().getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, proj3, where2,whereVal2,null);
				int nColumnIndex2 = cursorAlbumArt.getColumnIndex("album_art");

				if (cursorAlbumArt.moveToFirst())
				{
					do
					{

						album_art_uri = cursorAlbumArt.getString(nColumnIndex2);

					}while (cursorAlbumArt.moveToNext());
				}
				cursorAlbumArt.close();

				ContentItem info = new ContentItem();

				info.setLocalMode(1);
				info.setItemClass(8);

				info.setId(strMusicID);
				info.setAlbum(strAlbum);
				// The album id is stored in the album-art field; FolderFileAdapter.getView parses
				// it as an int to load the artwork.
				info.setAlbumArt(strAlbumID);
				info.setAlbumArtUri(album_art_uri);
				info.setTitle(strTitle);
				info.setArtist(strArtist);
				info.setPublisher(strPublisher);
				info.setURI(strMusicPath);
				arrContentInfo.add(info);
				// nIndex only becomes 1 when at least one track is read. An empty result keeps the
				// old value while showing an empty list.
				nIndex=1;
			} while (cursor.moveToNext());
		}
		cursor.close();

		adapterFile = new FolderFileAdapter(mContext, arrContentInfo );
		listView.setAdapter(adapterFile);
	}
	/**
	 * In select mode, taps edit the checked set: row 0 toggles all rows, any other row updates its
	 * own flag. Outside select mode, a tap opens a folder at level 0 or plays a track at level 1.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
	{
		if(m_bSelectMode)
		{
			SelectedItemDataManagerBrowser manager = SelectedItemDataManagerBrowser.getInstance();
			
			// position 0 is the "Select All Songs" row
			if (position == 0) 
			{
				// Flips the header's flag and copies it to every row, then mirrors it into the
				// list. Example: the header was false, so every row, header included, becomes
				// checked.
				manager.changeAllValueTo(!manager.valueAt(0));
				
				for(int i=0; i < adapterFile.getCount(); i++)
				{
					listView.setItemChecked(i,manager.valueAt(0));
				}
			}
			else
			{
				// Any single-track tap unchecks the header, so "select all" never stays on after a
				// partial change.
				manager.setValue(0, false);
				listView.setItemChecked(0,false);
				
				
				
				SparseBooleanArray sba = listView.getCheckedItemPositions();
				
				// Copies each recorded position, checked or unchecked, into the manager so row
				// backgrounds follow the list's check state.
				for(int i=0; i<sba.size(); i++)
				{
					int DataIndex = sba.keyAt(i);
					boolean bSelected = sba.valueAt(i);

					if (bSelected) 
					{
						manager.setValue(DataIndex, true);
					} 
					else 
						manager.setValue(DataIndex, false);
				}
			}
		}
		else
		{
			if(nIndex==0){

				arrContentInfo = new ArrayList<ContentItem>();
				String where = MediaColumns.DATA + " like ?";
				// LIKE with the folder path plus '%' matches files in that folder and in every
				// folder below it: "/storage/music/rock/%" also matches
				// "/storage/music/rock/live/x.mp3".
				String [] whereArgs = { arrFolderList.get(position).getFolderId() + "%" };
				dataUpdate(arrFolderList.get(position).getFolderName(), where,  whereArgs);

			} else if(nIndex==1){
				// The queue becomes a copy of this list, and playback starts at the clicked
				// position. Outside select mode there is no header row, so positions match
				// tracks.
				MainActivity.arrQueueList = new ArrayList<ContentItem>(arrContentInfo);    
				MainActivity.playIndex = position;
				actMain.mFlagQueue.init(); 
				
				// shuffleContents gets false only when QueueFragment's list exists and is empty; a
				// null or non-empty list gives true.
				if(QueueFragment.m_arrQueueList != null)
				{
					if(QueueFragment.m_arrQueueList.size() == 0)
					{
						MainActivity.shuffleContents(false);
					}
					else
					{
						MainActivity.shuffleContents(true);
					}

				}
				else
				{
					MainActivity.shuffleContents(true);
				}

				// Device 1 shows left view 0 and starts the local player from seek 0. Device 2
				// shows left view 1 and starts the remote player from time 0. Any other value
				// plays nothing.
				if(MainActivity.PlayerDevice == 1){
					actMain.showFlagFragmentViewLeft(0); 
					actMain.mFlagPlayer.nSeek=0;
					actMain.mFlagPlayer.playMusic( true );
				} else if(MainActivity.PlayerDevice == 2){
					actMain.showFlagFragmentViewLeft(1);
					actMain.mFlagRmtPlayer.nSeekTime = 0;
					actMain.mFlagRmtPlayer.initRmtPlay(true, true);	
				}

			}
		}
	}
	/**
	 * Enters select mode and puts the header row at index 0 of arrContentInfo. The manager is
	 * sized to the adapter count, header included, so its indices match list positions. It needs
	 * dataUpdate to have built arrContentInfo and adapterFile.
	 */
	private void changeQueuelistSelectMode(DialogInterface dialog)
	{
		dialog.dismiss();
		mBtnAdd.setVisibility(View.VISIBLE);
		m_bSelectMode = true;
		mBtnAdd.setSelected(m_bSelectMode);
		listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		
		
		ContentItem contentItem = new ContentItem();
		contentItem.setTitle("Select All Songs");
		contentItem.setAlbumArt("");
		contentItem.setAlbumFileName("Select All Songs");
		arrContentInfo.add(0, contentItem);
		
		adapterFile.notifyDataSetChanged();
		
		SelectedItemDataManagerBrowser manager = SelectedItemDataManagerBrowser.getInstance();
		manager.initSelectedItemData(adapterFile.getCount());
		
	}

	/**
	 * Stores the value under "BrowserServerMode" in the named preferences. commit() writes
	 * synchronously before returning.
	 */
	private void setAllServerSettingValue(int a_bEditMode) 
	{
		SharedPreferences SP = getActivity().getSharedPreferences("MconnectHDPrefName", 0);
		SharedPreferences.Editor SPE = SP.edit();
		SPE.putInt("BrowserServerMode", a_bEditMode);
		SPE.commit();
	}

	/* ---------------------------------- View Holder -----------------------------------*/
	class FolderFileHolder{
		TextView mTxtTitle 		= null;
		TextView mTxtArtist 	= null;
		ImageView mImgAlbumArt 	= null;
	}
	class FolderHolder {
		TextView mTxtFolderName = null;
		TextView mTxtFolderId = null;
		ImageView mImgAlbumArt = null;
		ImageView mImgNextBar  = null;
		
	}

	/* ---------------------------------- Adapter -----------------------------------*/
	
	class FolderFileAdapter extends BaseAdapter {
		private Context mcontext = null;
		private ArrayList<ContentItem> arrFolderFilter = null;
		private LayoutInflater mInflater = null;

		public FolderFileAdapter(Context ctx, ArrayList<ContentItem> arr) {
			mcontext = ctx;
			arrFolderFilter = arr;
			mInflater = (LayoutInflater) mcontext
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return arrFolderFilter.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public ContentItem getItem(int position) {
			if(getCount()-1 >= position) {
				return (arrFolderFilter.get(position));
			}
			else {
				return (arrFolderFilter.get(position));
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FolderFileHolder holder = null;
			Bitmap tempAlbumArt;

			ContentItem item = arrFolderFilter.get(position);

			if (convertView == null) {
				holder = new FolderFileHolder();
				convertView = mInflater.inflate(R.layout.layout_playlist_list_titleartist, null);
				holder.mTxtTitle = (TextView)convertView.findViewById(R.id.playlist_item_title_txt);
				holder.mTxtArtist = (TextView)convertView.findViewById(R.id.playlist_item_singer_txt);
				holder.mImgAlbumArt = (ImageView)convertView.findViewById(R.id.playlist_item_img);
				convertView.setTag(holder);
			} else {
				holder = (FolderFileHolder)convertView.getTag();
			}


			holder.mTxtTitle.setText(item.getTitle());
			holder.mTxtArtist.setText(item.getArtist()+" - "+item.getAlbum());
			SelectedItemDataManagerBrowser manager = SelectedItemDataManagerBrowser.getInstance();
			// While the manager is empty, every row gets the normal background.
			if(!manager.isEmpty()){
				if(manager.valueAt(position))
					convertView.setBackgroundResource(R.color.selected_cell_bg);
				else
					convertView.setBackgroundResource(R.color.normal_cell_bg);
			}
			else
				convertView.setBackgroundResource(R.color.normal_cell_bg);

			// The albumArt field holds the album id from dataUpdate. The header row has "", so it
			// gets the default icon.
			if(item.getAlbumArt() == null || item.getAlbumArt().equals("")){
				holder.mImgAlbumArt.setImageResource(R.drawable.queue_icon_music);
			}
			else{
				// Loads a 100x100 thumbnail for that album id; a null result falls back to the
				// default icon.
				tempAlbumArt = LocalServer_Util.getArtworkQuick(mContext, Integer.parseInt(item.getAlbumArt()), 100, 100);
				if(tempAlbumArt == null){
					holder.mImgAlbumArt.setImageResource(R.drawable.queue_icon_music);
				}
				else{
					holder.mImgAlbumArt.setImageBitmap(tempAlbumArt);
				}
			}


			return convertView;
		}

	}

	/**
	 * Shows each folder's name above its full path, with a folder icon and a next arrow.
	 */
	class FolderFilterAdapter extends BaseAdapter {
		private Context mcontext = null;
		private ArrayList<Folder> arrFilter = null;
		private LayoutInflater mInflater = null;

		public FolderFilterAdapter(Context ctx, ArrayList<Folder> arr) {
			mcontext = ctx;
			arrFilter = arr;
			mInflater = (LayoutInflater) mcontext
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return arrFilter.size();
		}

		@Override
		public Object getItem(int position) {
			return arrFilter.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FolderHolder holder = null;
			if (convertView == null) {
				holder = new FolderHolder();
				convertView = mInflater.inflate(R.layout.amcnt_folder, null);
				holder.mImgAlbumArt = (ImageView)convertView.findViewById(R.id.img_server);
				holder.mImgNextBar = (ImageView)convertView.findViewById(R.id.img_next);
				holder.mTxtFolderName = (TextView)convertView.findViewById(R.id.playlist_item_title_txt);
				holder.mTxtFolderId = (TextView)convertView.findViewById(R.id.playlist_item_singer_txt);
				convertView.setTag(holder);
			} else {
				holder = (FolderHolder)convertView.getTag();
			}

			// The color is set on every bind because row views are recycled.
			holder.mTxtFolderName.setTextColor(Color.rgb(188, 196, 205));
			holder.mTxtFolderName.setText(arrFilter.get(position).getFolderName());
			holder.mTxtFolderId.setText(arrFilter.get(position).getFolderId());
			holder.mImgAlbumArt.setImageResource(R.drawable.icon_folder);
			holder.mImgNextBar.setImageResource(R.drawable.list_selector_next_img);


			return convertView;
		}

	}

	/**
	 * A folder row: the id is the full directory path with its trailing slash, and the name is its
	 * last path segment.
	 */
	class Folder {
		private String strFolderID="";
		private String strFolderName="";

		public Folder(){

		}

		public Folder(Folder in){
			in.setFolderId(in.getFolderId());
			in.setFolderName(in.getFolderName());
		}

		public String getFolderId(){
			return strFolderID;
		}

		public void setFolderId(String id){
			strFolderID = id;
		}

		public String getFolderName(){
			return strFolderName;
		}

		public void setFolderName(String id){
			strFolderName = id;
		}

	}

}
