/*
 * Shows one list that merges playlists stored in the app database with the device's MediaStore
 * audio playlists, and lets the user open, create, multi-select and delete them. onCreateView
 * inflates the layout and routes every button to onClick; init must then be called to rebuild
 * m_arrPlaylist and the adapter through setListView. The static bEditMode flag, toggled by the
 * back button, decides whether a row click opens a playlist or changes the multi-choice selection.
 * Checked rows are mirrored into the SelectedItemDataManagerPlaylist singleton. Creation and
 * deletion update IGDBManager and PlaylistManager and then call init to reload the list.
 */
package com.ixvetor.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.text.Editable;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.SelectedItemDataManagerPlaylist;
import com.ixvetor.adapter.PlaylistAdapter;
import com.ixvetor.playlist.PlaylistKey;
import com.ixvetor.listsdata.ContentList;
import com.ixvetor.listsdata.ContentListType;
import com.ixvetor.listsdata.Playlist;
import com.ixvetor.listsdata.manager.PlaylistManager;
import com.ixvetor.util.IGDBManager;

import java.util.ArrayList;

public class PlaylistFragment extends BaseFragment implements OnClickListener {
	private ListView m_list;
	MainActivity actMain;
	private PlaylistAdapter m_adapter;
	/**
	 * Holds database playlists first and then device playlists in cursor order; ListView positions
	 * index straight into this list.
	 */
	private ArrayList<Playlist> m_arrPlaylist;
	/**
	 * Static, so the edit state is shared by every instance of this fragment and is not reset when
	 * a new one is created.
	 */
	public static boolean bEditMode = false;
	private TextView m_titleTextView;
	private Button m_btnBack;
	/**
	 * Left open after setListView so a click on a device playlist can go back to its row by index.
	 */
	private Cursor mCursor;
	private Button m_btnCreatePlaylist;
	Button m_editModeSelectAll;
	Button m_editModeDelete;
	FrameLayout m_layoutSelectClear;
	private Context mContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		m_viewGroupMain = (ViewGroup)inflater.inflate(R.layout.fragment_playlist, container, false);
		m_titleTextView = (TextView) m_viewGroupMain.findViewById(R.id.playlist_titlename_txt);
		m_btnBack = (Button) m_viewGroupMain.findViewById(R.id.playlist_back_btn);
		m_btnCreatePlaylist = (Button) m_viewGroupMain.findViewById(R.id.playlist_add_btn);
		m_list = (ListView)m_viewGroupMain.findViewById(R.id.PlaylistFragmentList);	
		
		m_btnBack.setBackgroundResource(R.drawable.selector_queue_editmode_btn);
		
		
		m_layoutSelectClear=(FrameLayout)m_viewGroupMain.findViewById(R.id.framelayout_clear);
		m_editModeSelectAll=(Button)m_viewGroupMain.findViewById(R.id.QueueFragmentSelect);
		m_editModeDelete=(Button)m_viewGroupMain.findViewById(R.id.QueueFragmentDelete);

		// All five views share this fragment as their listener, and onClick tells them apart by
		// view id.
		m_titleTextView.setOnClickListener(this);
		m_btnBack.setOnClickListener(this);
		m_btnCreatePlaylist.setOnClickListener(this);
		m_editModeDelete.setOnClickListener(this);
		m_editModeSelectAll.setOnClickListener(this);
		
		actMain = (MainActivity) getActivity();
		// setListView queries through mContext, so init only works after onCreateView has run.
		mContext=getActivity();

		return m_viewGroupMain;
	}

	
	public void init()
	{		
		// A new list is made on each call so that reloading does not show rows twice; setListView
		// then fills it from both sources.
		m_arrPlaylist = new ArrayList<Playlist>();
		setListView();
	}

	
	/**
	 * Shows or hides the select-all/delete bar and redraws the rows; both branches use m_adapter,
	 * so init must have run first.
	 */
	public void clearSlect(boolean bSelect){

		if(bSelect==true){
			m_layoutSelectClear.setVisibility(View.VISIBLE);
			m_adapter.notifyDataSetChanged();
		}
		else{
			m_layoutSelectClear.setVisibility(View.GONE);
			m_adapter.notifyDataSetChanged();
		}
		
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.QueueFragmentSelect:
			// An empty list is skipped, so valueAt(0) is never read when there are no rows.
			if(m_adapter.getCount() != 0)
			{
			m_list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			SelectedItemDataManagerPlaylist manager = SelectedItemDataManagerPlaylist.getInstance();
			manager.initSelectedItemData(m_adapter.getCount());
			
			boolean bSelect=true;

			if (bSelect == true){
				// Every row gets the opposite of row 0's stored value, and the loop copies
				// manager.valueAt(0) into each ListView row. If row 0 was unchecked, all rows
				// become checked; pressing again unchecks them all.
				manager.changeAllValueTo(!manager.valueAt(0));
				
				for(int i = 0; i < m_adapter.getCount(); i ++)
					{
						m_list.setItemChecked(i, manager.valueAt(0));
				}
			}
			else {
				manager.setValue(0, false);
				m_list.setItemChecked(0, false);
				 
				SparseBooleanArray sba = m_list.getCheckedItemPositions();
				for ( int i = 0; i < sba.size(); i++ )
				{
					int DataIndex = sba.keyAt(i);
					boolean bSelected = sba.valueAt(i);
					
					if (bSelected == true)
					{
						manager.setValue(DataIndex, true);
					}
					else 
					{
						manager.setValue(DataIndex, false);
					}
				}
			}
			}
			
			break;
		case R.id.QueueFragmentDelete:
			// Builds the delete confirmation dialog from the shared list layout, with both buttons
			// made visible and relabelled.
			AlertDialog.Builder Ad2 = new AlertDialog.Builder(getActivity());
			final AlertDialog NewAlert2 = Ad2.create();
			Ad2.setCancelable(false);
			LayoutInflater inflater2 = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customView2 = inflater2.inflate(R.layout.layout_dialog_common_list, null);
			TextView titleView2 = (TextView)customView2.findViewById(R.id.dialog_list_title);
			Button positiveButton2 = (Button)customView2.findViewById(R.id.dialog_list_btn_exist_playlist);
			Button negativeButton2 = (Button)customView2.findViewById(R.id.dialog_list_btn_cancel);
			
			negativeButton2.setVisibility(View.VISIBLE);
			positiveButton2.setVisibility(View.VISIBLE);
			titleView2.setText("Delete");
			positiveButton2.setText("Delete");
			negativeButton2.setText("Cancel");

			negativeButton2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NewAlert2.dismiss();
				}
			});

			positiveButton2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {


					ArrayList<Playlist> arrUserSelectedMusic = new ArrayList<Playlist>();

					SparseBooleanArray sba = m_list.getCheckedItemPositions();
					// ListView returns null here when choice mode is CHOICE_MODE_NONE, meaning
					// nothing can be selected, so the dialog just closes.
					if (sba == null)
					{
						if(bEditMode){
							m_list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);	
						}
						
						NewAlert2.dismiss();

					}
					else if (sba.size() == 0)
					{
						if(bEditMode){
							m_list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);	
						}
					}
					else {
						int idx = 0;

						if (sba.keyAt(0) == 0)
							idx = 0;

						// SparseBooleanArray also keeps rows that were unchecked with a false
						// value, so only true entries are collected. Each key is a ListView
						// position, which is also the index into m_arrPlaylist.
						for ( ; idx < sba.size(); idx++ )
						{
							int dataIdx = sba.keyAt(idx);
							boolean bSelected = sba.valueAt(idx);

							if (bSelected == true)
							{	
								Playlist userSelected  = m_arrPlaylist.get(dataIdx);
								arrUserSelectedMusic.add(userSelected);
							}
						}

						// Checks are cleared on the ListView and its visible children before the
						// mode is reset. The switch to CHOICE_MODE_NONE is posted so that it runs
						// after this click has been handled.
						m_list.clearChoices();

						int i;
						for ( i = 0; i < m_list.getChildCount(); i++)
							m_list.setItemChecked(i, false);

						m_list.post(new Runnable() {

							@Override
							public void run() {
								m_list.setChoiceMode(ListView.CHOICE_MODE_NONE);
							}
						});

						// only playlists stored in the app database are deleted
						for(i = 0; i < arrUserSelectedMusic.size() ; i ++)
						{
							// All selections are gathered before anything is removed, so removing
							// by object here cannot shift the positions read above. Each deleted
							// playlist is removed from the database list and music tables, its own
							// contents, PlaylistManager and m_arrPlaylist.
							if (arrUserSelectedMusic.get(i).getPlayListLocal() == false )
							{

								Playlist userSelectedMusic  = arrUserSelectedMusic.get(i);
								IGDBManager.sharedDBManager(getActivity()).deleteList(userSelectedMusic);
								IGDBManager.sharedDBManager(getActivity()).deleteAllMusic(userSelectedMusic);
								userSelectedMusic.clearList();
								PlaylistManager.getPlaylistManager().deleteList(userSelectedMusic);
								m_arrPlaylist.remove(userSelectedMusic);
							}
						}

						// The selection singleton is reset so it stays in step with the cleared
						// ListView, and init reloads both sources into a fresh list.
						SelectedItemDataManagerPlaylist.getInstance().setAllValueToFalse();
						SelectedItemDataManagerPlaylist.getInstance().removeAllData();
						
						init();
						MainActivity.adMobHandler.sendEmptyMessage(300);
					}

					NewAlert2.dismiss();
				}
			});

			NewAlert2.show();
			// The custom view is set after show(), so it replaces the layout that AlertDialog
			// installs when it is first shown.
			NewAlert2.setContentView(customView2);
			
			break;
		case R.id.playlist_titlename_txt:
			// Tapping the title scrolls the list back to the first row.
			m_list.setSelection(0);
			break;
		case R.id.playlist_back_btn:
			// The back button toggles edit mode, and setSelected lets the button's drawable
			// selector show the current state.
			bEditMode = !bEditMode;
			m_btnBack.setSelected(bEditMode);
			
			clearSlect(bEditMode);
			
			if(bEditMode)
			{
				m_list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			}
			else
			{
				// Leaving edit mode clears selections in the ListView and in the singleton, so no
				// stale checks carry over into the next edit session.
				m_list.clearChoices();		
				int i;
				for ( i = 0; i < m_list.getChildCount(); i++)
					m_list.setItemChecked(i, false);
				
				m_list.post(new Runnable() {

					@Override
					public void run() {
						m_list.setChoiceMode(ListView.CHOICE_MODE_NONE);
					}
				});
				
				m_adapter.notifyDataSetChanged();
				SelectedItemDataManagerPlaylist.getInstance().setAllValueToFalse();		
				SelectedItemDataManagerPlaylist.getInstance().removeAllData();
			}
			
			
			break;
		case R.id.playlist_add_btn:
			// Any selection is cleared the same way as when leaving edit mode, before the name
			// dialog opens.
			m_list.clearChoices();		
			int i1;
			for ( i1 = 0; i1 < m_list.getChildCount(); i1++)
				m_list.setItemChecked(i1, false);
			
			m_list.post(new Runnable() {

				@Override
				public void run() {
					m_list.setChoiceMode(ListView.CHOICE_MODE_NONE);
				}
			});
			
			m_adapter.notifyDataSetChanged();
			SelectedItemDataManagerPlaylist.getInstance().setAllValueToFalse();		
			SelectedItemDataManagerPlaylist.getInstance().removeAllData();
			
		
			
			createNewPlaylist();
			
			if(bEditMode)
				MainActivity.adMobHandler.sendEmptyMessage(300);
		
			break;
		}
	}
	
	
	/**
	 * Restores multi-choice mode when edit mode is still on, for example after the list has been
	 * rebuilt.
	 */
	public void selectInit()
	{
		if(bEditMode){
			m_list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		}

	}
		
	/**
	 * One-button notice dialog that reuses the common list layout: the message view is made
	 * visible and the cancel button is relabelled OK and closes the dialog.
	 */
	public void setTitleMessageDialog( String title, String message)
	{
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);
		TextView titleTextView = (TextView)customView.findViewById(R.id.dialog_list_title);
		TextView messageTextView = (TextView)customView.findViewById(R.id.dialog_list_message);
		messageTextView.setVisibility(View.VISIBLE);
		
		Button cancelBtn = (Button)customView.findViewById(R.id.dialog_list_btn_cancel);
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
	 * Same as setTitleMessageDialog but without a message line; the message view keeps its layout
	 * visibility.
	 */
	public void setTitleDialog(String title)
	{
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);
		TextView titleTextView = (TextView)customView.findViewById(R.id.dialog_list_title);
		Button cancelBtn = (Button)customView.findViewById(R.id.dialog_list_btn_cancel);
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
	 * Opens a dialog that asks for a playlist name and creates a database playlist on confirm.
	 */
	protected void createNewPlaylist() {
		
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.layout_dialog_playlist, null);
	 
		final EditText input = (EditText)customView.findViewById(R.id.dialog_playlist_edittext);
		Button positiveButton = (Button)customView.findViewById(R.id.dialog_playlist_btn_positive);		
		Button negativeButton = (Button)customView.findViewById(R.id.dialog_playlist_btn_negative);
		
		positiveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Editable E = input.getText();
				String UserInputString = E.toString();

				// An empty name closes the input dialog and opens a separate notice instead.
				if (UserInputString.equals("") || UserInputString == null)
				{
					AD.dismiss();
					setTitleMessageDialog("Notice", "Please enter playlist name.");
				}
				else 
				{
					// Duplicates are detected by looking up a database playlist keyed by the
					// name's hashCode. Entering "Road" a second time finds the stored list, so
					// only the notice appears and nothing is added.
					ContentList oldList = IGDBManager.sharedDBManager(getActivity()).getList(UserInputString.hashCode(), ContentListType.ePlaylistType);
					if (oldList == null)
					{
						PlaylistManager PLM = PlaylistManager.getPlaylistManager();

						PLM.addList(UserInputString);

						// The list just added is read back from the manager's last index, then
						// stored in the database so setListView finds it on the next reload.
						Playlist createdList = (Playlist) PLM.getListAt(PLM.getListCount()-1);
						System.out.println("new playlist "+ createdList.getTitle() + " hash code "+createdList.getPlaylistId());

						IGDBManager.sharedDBManager(getActivity()).insertList(createdList);

						PlaylistFragment.this.m_arrPlaylist.add(createdList);

						init();
					}
					else {
						setTitleMessageDialog("Notice", "Same playlist name exists.");
					}

					
					// The input dialog closes after both success and the duplicate notice, which
					// is its own dialog.
					AD.dismiss();
				}
			
			}
		});

		negativeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AD.dismiss();
			}
		});

		AD.show();
		AD.setContentView(customView);
		// let the dialog take focus so the soft keyboard can be shown
		AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// Asks for the soft keyboard to be visible as soon as the name dialog opens.
		AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	
	AdapterView.OnItemClickListener OnItemPlaylist = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, final View itemClecked,
				int position, long itemId) {

			// For device playlists the id is the cursor row index assigned in setListView, so
			// nCount can be passed to moveToPosition.
			Playlist obj = m_arrPlaylist.get(position);
			boolean bLocal = obj.getPlayListLocal();
			int nCount = obj.getPlaylistId();

			if(bEditMode)
			{
				// In edit mode only database playlists take part in selection. Every entry of the
				// ListView's checked array is copied into the singleton as true or false.
				if (bLocal == false){
					m_list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);	
					
					SelectedItemDataManagerPlaylist manager = SelectedItemDataManagerPlaylist.getInstance();
					manager.initSelectedItemData(m_adapter.getCount());

					if(position == -1){
						manager.changeAllValueTo(!manager.valueAt(0));
						for(int i = 0; i < m_adapter.getCount(); i ++)
							{
								m_list.setItemChecked(i, manager.valueAt(0));
						}
					}
					else {
						m_adapter.notifyDataSetChanged();
						 
						SparseBooleanArray sba = m_list.getCheckedItemPositions();
						for ( int i = 0; i < sba.size(); i++ )
						{
							int DataIndex = sba.keyAt(i);
							boolean bSelected = sba.valueAt(i);
							
							if (bSelected == true)
							{
								Log.e("bSelected TRUE", "DataIndex : "+DataIndex + " , " +"Position : "+position);
								manager.setValue(DataIndex, true);
							}
							else 
							{
								Log.e("bSelected FALSE", "DataIndex : "+DataIndex + " , " +"Position : "+position);
								manager.setValue(DataIndex, false);
							}
						}
					}

				}
				else {
					// Device playlists always open, even in edit mode: one PlaylistKey holding the
					// row's MediaStore _ID and NAME is published through MainActivity.arrTabKey
					// before the library fragment is shown and initialised.
					MainActivity.arrTabKey = new ArrayList<PlaylistKey>();

					PlaylistKey tab = new PlaylistKey();
					if (mCursor.moveToPosition(nCount)){
						String id = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Playlists._ID));
						String idname = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Playlists.NAME));
						tab.setPlaylistKeyId(id);
						tab.setPlaylistKeyName(idname);
						MainActivity.arrTabKey.add(tab);

						actMain.showFlagFragmentViewRight(42);
						actMain.mFlagLibrary.init();
					}
				}
				
			}
			else {
				if (bLocal == false){
					// The row position is used as the PlaylistManager index, which follows the
					// same index assumption that setListView makes when it places database
					// playlists at the front.
					PlaylistManager PLM = PlaylistManager.getPlaylistManager();
					PLM.setSelectedPlaylist(position);
					
					actMain.mFlagPlaylistEdit.init();
					actMain.showFlagFragmentViewRight(41);
				}
				else {
					System.out.println("ELSE");

					MainActivity.arrTabKey = new ArrayList<PlaylistKey>();

					PlaylistKey tab = new PlaylistKey();
					if (mCursor.moveToPosition(nCount)){
						String id = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Playlists._ID));
						String idname = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Playlists.NAME));
						tab.setPlaylistKeyId(id);
						tab.setPlaylistKeyName(idname);
						MainActivity.arrTabKey.add(tab);

						actMain.showFlagFragmentViewRight(42);
						actMain.mFlagLibrary.init();
					}
				}
			}

		}
	};

	/**
	 * Fills m_arrPlaylist from the database and then from MediaStore, and attaches a new adapter
	 * and the click listener.
	 */
	protected void setListView() {

		PlaylistManager PLM = PlaylistManager.getPlaylistManager();

		ArrayList<ContentList> ContentListArr = IGDBManager.sharedDBManager(getActivity()).getAllList(ContentListType.ePlaylistType);

		int i;
		// loading database playlist
		for (i = 0; i< ContentListArr.size(); i++)
		{
			Playlist PL = (Playlist) ContentListArr.get(i);

			// Each stored playlist is registered with PlaylistManager by title, and the manager's
			// entry at the same index is the object the list shows.
			PLM.addList(PL.getTitle());

			m_arrPlaylist.add((Playlist) PLM.getListAt(i));
		}

		int DataNameCol;
		// External audio playlists sorted by name; the cursor stays in mCursor for later row
		// lookups.
		mCursor = mContext.getContentResolver().query(
				Audio.Playlists.EXTERNAL_CONTENT_URI,
				new String[]{
						Audio.Playlists._ID,
						Audio.Playlists.NAME,
						Audio.Playlists.DATA, 
						Audio.Playlists.DATE_ADDED,
						Audio.Playlists.DATE_MODIFIED
				}, null, null, Audio.Playlists.NAME);

		// A null or empty cursor leaves only the database playlists in the list.
		if (mCursor != null && mCursor.moveToFirst()){

			i = 0;
			DataNameCol = mCursor.getColumnIndex(MediaStore.Audio.Playlists.NAME);

			do{
				String DataName =  mCursor.getString(DataNameCol);

				Playlist item = new Playlist();
				item.setPlayListLocal(true);
				item.setTitle(DataName);
				// The id is the 0-based row in this cursor's sort order; rows "A" and "B" get 0
				// and 1, matching moveToPosition in the click handler.
				item.setPlaylistId(i);
				m_arrPlaylist.add(item);
				i++;
			}while(mCursor.moveToNext());
		}

		// The adapter is given m_arrPlaylist itself, so the positions it shows line up with the
		// indexes used in the click and delete handlers.
		m_adapter = new PlaylistAdapter(getActivity(), m_arrPlaylist);
		m_list.setAdapter(m_adapter);
		
		m_list.setOnItemClickListener(OnItemPlaylist);
	}


	/**
	 * This fragment leaves the back-navigation hook empty.
	 */
	@Override
	protected void moveToPrevFragment() {
		
	}
}
