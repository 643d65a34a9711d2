/*
 * Shows a copy of the activity's play queue in a drag-sortable list where the user can start
 * playback, reorder, multi-select and delete rows, or add chosen rows to an existing or new
 * playlist. init copies the activity's queue into the static m_arrQueueList and setListView binds
 * a fresh adapter over it, reapplying the current edit state. The edit button switches
 * multiple-choice mode, dragging and the select/delete bar on and off. The export button either
 * opens the "Add to" dialog or, once a playlist has been chosen, commits the checked rows.
 * Choosing a playlist enters select mode, which puts a "Select All" row at index 0 that every exit
 * path removes again. The SelectedItemDataManager singleton mirrors the list's checked positions
 * and is emptied whenever a mode ends and in onPause.
 */
package com.ixvetor.fragments;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovan.ContentItem;
import com.ixvetor.ExportOption;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.SelectedItemDataManager;
import com.ixvetor.adapter.ContentItemListAdapter;
import com.mobeta.android.dslv.DragSortController;
import com.ixvetor.draganddroplist.DragSortListView;
import com.ixvetor.listsdata.ContentList;
import com.ixvetor.listsdata.ContentListType;
import com.ixvetor.listsdata.Playlist;
import com.ixvetor.listsdata.manager.PlaylistManager;
import com.ixvetor.BaseUtil;
import com.ixvetor.util.IGDBManager;

import java.util.ArrayList;

/**
 * One listener serves the header buttons and the title (onClick, by view id) and the list rows
 * (onItemClick, by the edit and select flags).
 */
public class QueueFragment extends BaseFragment implements
									View.OnClickListener,
									AdapterView.OnItemClickListener {
	public ContentItemListAdapter m_adapter;

	private DragSortListView m_listView;
	private Button m_editBtn;
	private Button m_exportBtn;
	private TextView m_titleTextView;
	Button m_editModeSelectAll;
	Button m_editModeDelete;
	FrameLayout m_layoutSelectClear;
	/**
	 * When true, the list allows multiple choice, rows show their edit elements, dragging is
	 * enabled and the select/delete bar is visible.
	 */
	private boolean m_bEditMode;
	/**
	 * True while the user picks rows for the playlist chosen in a dialog; the list then starts
	 * with the "Select All" row.
	 */
	private boolean m_bSelectMode;
	private boolean m_bAddMode;
	boolean bSelectAll = false;
	/**
	 * Last tapped row; when shuffle is on it becomes the row's index in the shuffle order before
	 * it is stored as playIndex.
	 */
	int position = 0;
	boolean bFirst = false;
	/**
	 * Static list replaced with an empty list in onCreateView and filled by init with new
	 * ContentItem objects built from the activity's queue entries.
	 */
	public static ArrayList<ContentItem>	m_arrQueueList;
	MainActivity actMain;

	@Override
	protected void moveToPrevFragment() {}

	/**
	 * Resets the mode flags, inflates the layout, routes the four buttons and the title to
	 * onClick, and binds an empty list; init must run later to show the queue.
	 */
	@Override
	public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceState) {
		m_bEditMode = false;
		m_bAddMode = false;
		bFirst = false;

		m_viewGroupMain = (ViewGroup) _inflater.inflate(R.layout.fragment_queue, _container, false);

		m_editBtn = (Button) m_viewGroupMain.findViewById(R.id.queue_editmode_btn);
		m_exportBtn = (Button) m_viewGroupMain.findViewById(R.id.queue_listadd_btn);
		m_layoutSelectClear = (FrameLayout)m_viewGroupMain.findViewById(R.id.framelayout_clear);
		m_editModeSelectAll = (Button)m_viewGroupMain.findViewById(R.id.QueueFragmentSelect);
		m_editModeDelete = (Button)m_viewGroupMain.findViewById(R.id.QueueFragmentDelete);
		m_editBtn.setOnClickListener(this);
		m_exportBtn.setOnClickListener(this);
		m_editModeSelectAll.setOnClickListener(this);
		m_editModeDelete.setOnClickListener(this);

		m_titleTextView = (TextView) m_viewGroupMain.findViewById(R.id.queue_titlename_txt);
		m_titleTextView.setOnClickListener(this);
		actMain = (MainActivity)getActivity();

		// An empty list is bound first so the adapter has a list to display until init fills it.
		m_arrQueueList = new ArrayList<ContentItem>();
		MainActivity MA = (MainActivity)getActivity();


		setListView();
		return m_viewGroupMain;
	}

	/**
	 * Copies the activity's queue into m_arrQueueList, rebuilds the adapter and scrolls to the
	 * activity's playIndex; with three queued items the list shows three new ContentItem objects.
	 */
	public void init(){

		// For an empty queue the list is replaced rather than cleared; setListView below binds the
		// new adapter to the replacement.
		if (actMain.arrQueueList == null || actMain.arrQueueList.size() == 0) {
			m_arrQueueList = new ArrayList<ContentItem>();
		} else {
			// Clearing keeps the same list object, so entries are refilled rather than appended to
			// the previous contents.
			m_arrQueueList.clear();

			for (int i = 0; i < actMain.arrQueueList.size(); i++) {
				ContentItem MI = actMain.arrQueueList.get(i);

				ContentItem newMI = new ContentItem(MI);

				m_arrQueueList.add(newMI);
			}
		}

		// Must follow the copy because setListView builds its adapter over whichever list object
		// m_arrQueueList refers to at that moment.
		setListView();

		int nPosition = actMain.playIndex;
		if (m_arrQueueList.size() == 0 || m_arrQueueList == null) {
		}
		else {
			m_listView.setSelection(actMain.playIndex);
		}
	}

	/**
	 * Drops all checked rows, leaves choice mode, resets the selection manager, and in edit mode
	 * sends empty message 200 to MainActivity.adMobHandler, the same message sent after a delete
	 * or a drop.
	 */
	public void selectFalse() {
		Log.e("Queue", "SelectFalse");
		m_listView.clearChoices();
		// clearChoices empties the whole choice state; getChildCount counts only the rows
		// currently on screen, so this loop only refreshes those visible rows.
		for ( int i =0; i < m_listView.getChildCount(); i++) {
			m_listView.setItemChecked ( i, false );
		}
		// Leave choice mode only after the cleared choices have been applied
		m_listView.post( new Runnable() {
			@Override
			public void run() {
				m_listView.setChoiceMode( ListView.CHOICE_MODE_NONE );
			}
		});
		// Redraws the rows so the cleared check state shows at once.
		m_adapter.notifyDataSetChanged();
		// Resets every stored flag and then removes the manager's entries, so later valueAt and
		// setValue calls rely on initSelectedItemData having been called again.
		SelectedItemDataManager.getInstance().setAllValueToFalse();
		SelectedItemDataManager.getInstance().removeAllData();
		if(m_bEditMode){
			MainActivity.adMobHandler.sendEmptyMessage(200);
		}
	}

	@Override
	public void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
	}

	/**
	 * Selection data is dropped whenever the fragment leaves the foreground; the list's own check
	 * marks are not touched here.
	 */
	@Override
	public void onPause() {
		SelectedItemDataManager.getInstance().removeAllData();
		super.onPause();
	}

	/**
	 * When the fragment becomes visible while something is playing, scrolls so the playing row is
	 * in view.
	 */
	@Override
	public void onHiddenChanged (boolean hidden) {
		super.onHiddenChanged(hidden);

		if( !hidden && actMain.playIndex != -1){
			int nPosition = actMain.playIndex;

			if (m_arrQueueList.size() == 0 || m_arrQueueList == null) {
			}
			else {
				// With shuffle on, playIndex counts positions in the shuffle order and arrShuffle
				// maps it to a list row: with arrShuffle [2,0,1] and playIndex 0 the list scrolls
				// to row 2.
				if(MainActivity.isShuffle){
					nPosition = actMain.arrShuffle.get(actMain.playIndex);
				}

				m_listView.setSelection(nPosition);
			}
		}
	}

	/**
	 * Restores multiple-choice mode when edit mode is on; otherwise it does nothing.
	 */
	public void selectInit(){
		if(m_bEditMode) {
			m_listView.setChoiceMode ( ListView.CHOICE_MODE_MULTIPLE );
			m_adapter.setM_AddPlaylistMode(false);
		}
	}

	/**
	 * Each call creates a new adapter and reinstalls the drop and item-click listeners, then makes
	 * the choice mode, select bar and drag state match m_bEditMode.
	 */
	protected void setListView() {
		m_listView = (DragSortListView)m_viewGroupMain.findViewById(R.id.queueListView);

		m_listView.setDropListener(onDrop);
		// The adapter is built over the list object m_arrQueueList refers to now, so this must run
		// again after init replaces that object.
		m_adapter = new ContentItemListAdapter(getActivity(), m_arrQueueList, getActivity());
		m_listView.setAdapter(m_adapter);

		m_listView.setOnItemClickListener(this);

		if(m_bEditMode) {
			m_listView.setChoiceMode ( ListView.CHOICE_MODE_MULTIPLE );
			m_adapter.setM_AddPlaylistMode(false);
		}
		else if (!m_bEditMode) {
			// Outside edit mode every leftover check and all manager state are dropped, as in
			// selectFalse but without the handler message.
			m_listView.clearChoices();
			for ( int i =0; i < m_listView.getChildCount(); i++) {
				m_listView.setItemChecked ( i, false );
			}
			// Leave choice mode only after the cleared choices have been applied
			m_listView.post( new Runnable() {
				@Override
				public void run() {
					m_listView.setChoiceMode( ListView.CHOICE_MODE_NONE );
				}
			});
			m_adapter.notifyDataSetChanged();
			SelectedItemDataManager.getInstance().setAllValueToFalse();
			SelectedItemDataManager.getInstance().removeAllData();
		}

		// The bar and the editable row state both follow m_bEditMode, so they change together.
		clearSlect(m_bEditMode);
		toggleListViewEditable();
	}

	/**
	 * Four cases: select mode (with or without edit) updates the checks through the "Select All"
	 * row; edit mode alone rebuilds the manager from the checked rows; otherwise a tap starts
	 * playback of that row.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		position = arg2;

		if(m_bEditMode){
			if(m_bSelectMode) {  //추가 버튼 눌렀을때
				SelectedItemDataManager manager = SelectedItemDataManager.getInstance();
				// Row 0 is the "Select All" row here; its stored value is flipped for every entry
				// and copied to every row, e.g. with four rows and valueAt(0) false, all four end
				// up checked.
				if (arg2 == 0)   {
					manager.changeAllValueTo(manager.valueAt(0) ? false : true);

					for ( int i = 0; i < m_adapter.getCount(); i++ ) {
						m_listView.setItemChecked (i, manager.valueAt(0));
					}
				}
				else {
					// Tapping any real row unchecks "Select All", so it only stays checked right
					// after a select-all.
					manager.setValue(0, false);
					m_listView.setItemChecked(0, false);

					// The sparse array holds every position whose check state was ever set, with
					// true or false, so the loop copies both states into the manager by position.
					SparseBooleanArray sba = m_listView.getCheckedItemPositions();

					for ( int i = 0; i < sba.size(); i++ ) {
						int nDataIndex = sba.keyAt (i);
						boolean bIsSelected = sba.valueAt (i);

						if(bIsSelected) {
							manager.setValue(nDataIndex, true);
						}
						else {
							manager.setValue(nDataIndex, false);
						}
					}
				}
			}
			else { //수정버튼 눌렀을때
				// The manager is re-initialised to the current row count on every tap and then
				// refilled from the list's checked positions.
				SelectedItemDataManager manager = SelectedItemDataManager.getInstance();
				manager.initSelectedItemData(m_adapter.getCount());
				m_adapter.notifyDataSetChanged();
				SparseBooleanArray sba = m_listView.getCheckedItemPositions();
				// getCheckedItemPositions returns null while the list is in CHOICE_MODE_NONE,
				// which selectFalse and the drop listener switch to; multiple choice is turned
				// back on instead.
				if (sba == null) {
					m_listView.setChoiceMode ( ListView.CHOICE_MODE_MULTIPLE );
					m_adapter.setM_AddPlaylistMode(false);
				}
				else {
					for ( int i = 0; i < sba.size(); i++ ) {
						int nDataIndex = sba.keyAt (i);
						boolean bIsSelected = sba.valueAt (i);

						if(bIsSelected) {
							manager.setValue(nDataIndex, true);
						}
						else {
							manager.setValue(nDataIndex, false);
						}
					}
				}
			}
		}
		else {
			// Converts the tapped row into its shuffle-order index: with arrShuffle [2,0,1],
			// tapping row 2 gives indexOf(2) = 0, and 0 is stored as playIndex.
			if(actMain.isShuffle){
				Integer intTmp = new Integer(arg2);
				position = actMain.arrShuffle.indexOf(intTmp);
			}

			if(m_bSelectMode) {  //추가 버튼 눌렀을때
				SelectedItemDataManager manager = SelectedItemDataManager.getInstance();
				if (arg2 == 0) {
					manager.changeAllValueTo(manager.valueAt(0) ? false : true);

					for (int i = 0; i < m_adapter.getCount(); i++) {
						m_listView.setItemChecked(i, manager.valueAt(0));
					}
				} else {
					manager.setValue(0, false);
					m_listView.setItemChecked(0, false);

					SparseBooleanArray sba = m_listView.getCheckedItemPositions();

					for (int i = 0; i < sba.size(); i++) {
						int nDataIndex = sba.keyAt(i);
						boolean bIsSelected = sba.valueAt(i);

						if(bIsSelected) {
							manager.setValue(nDataIndex, true);
						}
						else {
							manager.setValue(nDataIndex, false);
						}
					}
				}
			}
			else {
				// PlayerDevice 1 restarts the local player from seek 0 after showing left fragment
				// 0, PlayerDevice 2 does the same with the remote player and fragment 1, and any
				// other value only updates playIndex.
				actMain.playIndex = position;

				if (MainActivity.PlayerDevice == 1) {
					actMain.showFlagFragmentViewLeft(0);
					actMain.mFlagPlayer.nSeek = 0;
					actMain.mFlagPlayer.playMusic(true);
				}
				else if (MainActivity.PlayerDevice == 2) {
					actMain.showFlagFragmentViewLeft(1);
					actMain.mFlagRmtPlayer.nSeekTime = 0;
					actMain.mFlagRmtPlayer.initRmtPlay(true, true);
				}
			}
		}
	}

	/**
	 * Shows the select/delete bar for true and removes it from layout for false.
	 */
	public void clearSlect(boolean _bisShow){
		if (_bisShow)
			m_layoutSelectClear.setVisibility(View.VISIBLE);
		else
			m_layoutSelectClear.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View clicked) {
		int clickedID = clicked.getId();

		switch (clickedID) {
			// Flips edit mode and mirrors it on the button's selected state; leaving edit mode
			// drops all checks and manager state as setListView does.
			case R.id.queue_editmode_btn:
				m_bEditMode = !m_bEditMode;
				m_bAddMode = !m_bAddMode;

				m_editBtn.setSelected(m_bEditMode);
				if (m_bEditMode){
					m_listView.setChoiceMode ( ListView.CHOICE_MODE_MULTIPLE );
					m_adapter.setM_AddPlaylistMode(false);
				}
				else if (!m_bEditMode) {
					m_listView.clearChoices();
					for ( int i =0; i < m_listView.getChildCount(); i++) {
						m_listView.setItemChecked ( i, false );
					}
					// Leave choice mode only after the cleared choices have been applied
					m_listView.post( new Runnable() {
						@Override
						public void run() {
							m_listView.setChoiceMode( ListView.CHOICE_MODE_NONE );
						}
					});
					m_adapter.notifyDataSetChanged();
					SelectedItemDataManager.getInstance().setAllValueToFalse();
					SelectedItemDataManager.getInstance().removeAllData();
				}

				clearSlect(m_bEditMode);
				toggleListViewEditable();
				break;
			// Tapping the title jumps the list back to the first row.
			case R.id.queue_titlename_txt:
				m_listView.setSelection(0);
				break;
			// In select mode this button commits the chosen rows to the selected playlist;
			// otherwise it opens the "Add to" dialog.
			case R.id.queue_listadd_btn:
				if(m_bSelectMode){

					ArrayList<ContentItem> arrUserSelectedMusic = new ArrayList<ContentItem>();
					ArrayList<ContentItem> arrUser = new ArrayList<ContentItem>();
					SparseBooleanArray sba = m_listView.getCheckedItemPositions();
					int idx = 0;
					// With nothing checked, select mode ends without writing anything: the "Select
					// All" row at index 0 is removed, the edit button returns and the manager is
					// emptied.
					if (sba.size() == 0) {

						if (m_arrQueueList.size() != 0)
							m_arrQueueList.remove(0);

						m_adapter.setM_AddPlaylistMode(false);
						m_adapter.setM_bShowEditElements (false);
						clearSlect(m_bEditMode);
						m_adapter.notifyDataSetChanged();
						m_bSelectMode = !m_bSelectMode;

						m_exportBtn.setSelected (m_bSelectMode);
						m_editBtn.setVisibility (View.VISIBLE);

						SelectedItemDataManager.getInstance().setAllValueToFalse();
						SelectedItemDataManager.getInstance().removeAllData();

						break;
					}

					// SparseBooleanArray keys are ascending, so the "Select All" row, if present,
					// is the first key and is skipped.
					if(sba.keyAt(0) == 0) {
						idx = 1;
					}

					// Rows are read through the adapter before row 0 is removed below, while
					// positions still include the "Select All" row.
					for ( int i = idx; i < sba.size(); i++ ) {
						int nDataIndex = sba.keyAt (i);
						boolean bIsSelected = sba.valueAt (i);

						if( bIsSelected ) {
							ContentItem CI = m_adapter.getItem (nDataIndex);

							arrUserSelectedMusic.add (CI);
						}
					}

					// matches needs the whole URI to fit, so the leading and trailing ".*" turn
					// these into substring tests; items whose URI contains "dropbox" or
					// "livefilestore" are not kept.
					for ( int i = 0; i < arrUserSelectedMusic.size(); i++ ) {
						if( arrUserSelectedMusic.get(i).getURI().matches(".*dropbox.*") ||
										arrUserSelectedMusic.get(i).getURI().matches(".*livefilestore.*") )
							continue;

						ContentItem CI = arrUserSelectedMusic.get (i);
						arrUser.add(CI);
					}

					// The target playlist is the one set by setSelectedPlaylist in the existing-
					// or new-playlist dialog; each kept item gets its id and the current time in
					// milliseconds as its added id.
					PlaylistManager PLM = PlaylistManager.getPlaylistManager();
					Playlist selectedList = PLM.getSelectedPlaylist();

					for ( int i = 0; i < arrUser.size(); i++ ) {
						ContentItem data = arrUser.get(i);

						data.setPlaylistId(selectedList.getPlaylistId());
						data.setMiAddedID(BaseUtil.getCurrTimeToMillis());
					}

					m_listView.clearChoices();
					for ( int i =0; i < m_listView.getChildCount(); i++) {
						m_listView.setItemChecked ( i, false );
					}
					// Leave choice mode only after the cleared choices have been applied
					m_listView.post( new Runnable() {
						@Override
						public void run() {
							m_listView.setChoiceMode( ListView.CHOICE_MODE_NONE );
						}
					});

					// The "Select All" row is removed only after the choices are cleared so no
					// check stays attached to the shifted positions.
					if (m_arrQueueList.size() != 0)
						m_arrQueueList.remove(0);

					m_adapter.setM_AddPlaylistMode(false);
					m_adapter.setM_bShowEditElements (false);
					m_adapter.notifyDataSetChanged();
					// m_bSelectMode is always true at this point, so the toggle ends select mode;
					// edit mode is forced off as well.
					m_bSelectMode = !m_bSelectMode;
					m_bEditMode = false;

					m_exportBtn.setSelected (m_bSelectMode);

					m_editBtn.setVisibility (View.VISIBLE);

					SelectedItemDataManager.getInstance().setAllValueToFalse();
					SelectedItemDataManager.getInstance().removeAllData();
					m_editBtn.setSelected(m_bEditMode);
					clearSlect(m_bEditMode);

					// DB
					IGDBManager.sharedDBManager(getActivity()).insertMusic(arrUser);

					// The count checked here is taken before the URI filter, so "Completed" shows
					// whenever any row was selected.
					if (arrUserSelectedMusic.size() > 0) {
						setTitleDialog("Completed");
					}
				}
				else
					showExportOption();
				break;
			case R.id.QueueFragmentSelect:
				// An empty list has no row 0 for valueAt(0) to read, so the button does nothing.
				if (m_adapter.getCount() == 0)
					break;

				m_listView.setChoiceMode ( ListView.CHOICE_MODE_MULTIPLE );
				m_adapter.setM_AddPlaylistMode(false);

				SelectedItemDataManager manager = SelectedItemDataManager.getInstance();
				manager.initSelectedItemData(m_adapter.getCount());

				// This branch always runs: after re-initialising the manager, every entry is set
				// to the negation of its first value and every row's check follows it.
				if (true){
					manager.changeAllValueTo(manager.valueAt(0) ? false : true);

					for ( int i = 0; i < m_adapter.getCount(); i++ ) {
						m_listView.setItemChecked (i, manager.valueAt(0));
					}
				}
				else {
					manager.setValue(0, false);
					m_listView.setItemChecked(0, false);

					SparseBooleanArray sba = m_listView.getCheckedItemPositions();

					for ( int i = 0; i < sba.size(); i++ ) {
						int nDataIndex = sba.keyAt (i);
						boolean bIsSelected = sba.valueAt (i);

						if(bIsSelected) {
							manager.setValue(nDataIndex, true);
						}
						else {
							manager.setValue(nDataIndex, false);
						}
					}
				}
				break;
			// Opens a Delete/Cancel dialog; confirming removes every checked row from the adapter
			// and resets the selection.
			case R.id.QueueFragmentDelete:
				AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
				final AlertDialog AD = ADB.create();
				ADB.setCancelable (false);
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
				View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);
				TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);

				Button oneButton = (Button)customView.findViewById(R.id.dialog_list_btn_exist_playlist);
				Button zeroButton = (Button)customView.findViewById(R.id.dialog_list_btn_cancel);

				zeroButton.setVisibility(View.VISIBLE);
				oneButton.setVisibility(View.VISIBLE);

				titleTextView.setText("Delete");
				oneButton.setText("Delete");
				zeroButton.setText("Cancel");

				zeroButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						AD.dismiss();
					}
				});

				oneButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						ArrayList<ContentItem> arrUserSelectedMusic = new ArrayList<ContentItem>();
						SparseBooleanArray sba = m_listView.getCheckedItemPositions();
						int idx = 0;
						// A null array means the list is in CHOICE_MODE_NONE; in edit mode
						// multiple choice is restored and nothing is deleted.
						if(sba == null){
							if(m_bEditMode){
								m_listView.setChoiceMode ( ListView.CHOICE_MODE_MULTIPLE );
								m_adapter.setM_AddPlaylistMode(false);
							}
							AD.dismiss();
						}else {
							if (sba.size() != 0){

								if(sba.keyAt(0) == 0) {
									idx = 0;
								}

								for ( int i = idx; i < sba.size(); i++ ) {
									int nDataIndex = sba.keyAt (i);
									boolean bIsSelected = sba.valueAt (i);

									// Items are collected first and then removed by object,
									// because removing by index would shift later positions: with
									// rows 1 and 3 checked, removing row 1 first would move old
									// row 3 to 2.
									if( bIsSelected ) {
										ContentItem CI = m_adapter.getItem (nDataIndex);
										arrUserSelectedMusic.add (CI);
									}
								}

								m_listView.clearChoices();
								for ( int i =0; i < m_listView.getChildCount(); i++) {
									m_listView.setItemChecked ( i, false );
								}
								// Leave choice mode only after the cleared choices have been applied
								m_listView.post( new Runnable() {
									@Override
									public void run() {
										m_listView.setChoiceMode( ListView.CHOICE_MODE_NONE );
									}
								});

								for( int i = 0 ; i< arrUserSelectedMusic.size(); i++){

									ContentItem CI = arrUserSelectedMusic.get(i);
									m_adapter.remove(CI);
								}

								m_adapter.notifyDataSetChanged();
								SelectedItemDataManager.getInstance().setAllValueToFalse();
								SelectedItemDataManager.getInstance().removeAllData();
								MainActivity.adMobHandler.sendEmptyMessage(200);
							}else{
								if(m_bEditMode){
									m_listView.setChoiceMode ( ListView.CHOICE_MODE_MULTIPLE );
									m_adapter.setM_AddPlaylistMode(false);
								}
							}
						}
						AD.dismiss();

					}
				});

				// The custom layout is set after show, so it replaces the default AlertDialog
				// content in the window.
				AD.show();
				AD.setContentView(customView);
				break;
			default:
				break;
		}
	}

	/**
	 * Moves the dragged item and keeps playIndex on the same item: with A,B,C playing C (index 2),
	 * dragging A from 0 to 2 gives B,C,A and playIndex becomes 1.
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {

		@Override
		public void drop(int from, int to) {

			// The playing item is looked up before the move because its position can change when
			// another row moves.
			ContentItem currMusic = actMain.playIndex != -1 ? m_adapter.getItem(actMain.playIndex) : null;
			ContentItem music = m_adapter.getItem(from);

			m_adapter.remove(music);
			m_adapter.insert(music, to);

			actMain.playIndex = m_adapter.getPosition (currMusic);

			// After a drop, all checks and manager entries are dropped and the list leaves choice
			// mode.
			m_listView.clearChoices();
			for ( int i =0; i < m_listView.getChildCount(); i++) {
				m_listView.setItemChecked ( i, false );
			}
			// Leave choice mode only after the cleared choices have been applied
			m_listView.post( new Runnable() {
				@Override
				public void run() {
					m_listView.setChoiceMode( ListView.CHOICE_MODE_NONE );
				}
			});
			m_adapter.notifyDataSetChanged();
			SelectedItemDataManager.getInstance().setAllValueToFalse();
			SelectedItemDataManager.getInstance().removeAllData();
			if(m_bEditMode)
				MainActivity.adMobHandler.sendEmptyMessage(200);
		}
	};

	/**
	 * Applies m_bEditMode to the adapter's edit elements, the list's edit elements and dragging,
	 * then sets the list's current float-view controller on it again.
	 */
	protected void toggleListViewEditable() {
		m_adapter.setM_bShowEditElements (m_bEditMode);
		m_adapter.notifyDataSetChanged();

		m_listView.showEditElements(m_bEditMode);
		m_listView.setDragEnabled(m_bEditMode);

		DragSortController DSC = (DragSortController) m_listView.getFloatViewManager();
		m_listView.setFloatViewManager(DSC);
	}

	/**
	 * Builds the "Add to" dialog whose two options, taken from ExportOption.toArray at indexes 0
	 * and 1, open the existing-playlist and new-playlist flows; each flow dismisses this dialog
	 * first.
	 */
	protected void showExportOption() {
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);

		TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
		Button oneButton = (Button)customView.findViewById(R.id.dialog_list_btn_exist_playlist);
		Button twoButton = (Button)customView.findViewById(R.id.dialog_list_btn_new_playlist);
		Button zeroButton = (Button)customView.findViewById(R.id.dialog_list_btn_cancel);

		titleTextView.setText("Add to");

		oneButton.setVisibility(View.VISIBLE);
		oneButton.setText(ExportOption.toArray(getActivity())[0]);

		twoButton.setVisibility(View.VISIBLE);
		twoButton.setText(ExportOption.toArray(getActivity())[1]);

		oneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupExportToExistPlaylist(AD);
			}
		});

		twoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupExportToNewPlayList(AD);
			}
		});

		zeroButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AD.dismiss();
			}
		});

		AD.show();
		AD.setContentView(customView);
	}

	/**
	 * Loads all playlists from the database into PlaylistManager and lists their titles; tapping
	 * one selects it by that index and enters select mode.
	 */
	private void showPopupExportToExistPlaylist(final DialogInterface dialog) {
		dialog.dismiss();
		final PlaylistManager PLM = PlaylistManager.getPlaylistManager();
		ArrayList<ContentList> arrPlaylist = IGDBManager.sharedDBManager(getActivity()).getAllList(ContentListType.ePlaylistType);

		PLM.addList(arrPlaylist);

		String[] arrListTitle = new String[arrPlaylist.size()];

		for(int i = 0; i < arrPlaylist.size(); i++) {
			Playlist obj = (Playlist) arrPlaylist.get(i);
			arrListTitle[i] = obj.getTitle();
		}

		// With no playlists, only an OK notice is shown and select mode is not entered.
		if(arrListTitle.length == 0){
			AlertDialog.Builder Ad = new AlertDialog.Builder(getActivity());
			final AlertDialog NewAlert = Ad.create();
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
			View customView = inflater.inflate(R.layout.layout_dialog_exit, null);

			TextView messageTextView = (TextView) customView.findViewById(R.id.dialog_exit_title);
			Button positiveButton = (Button)customView.findViewById(R.id.dialog_exit_btn_positive);
			Button negativeButton = (Button)customView.findViewById(R.id.dialog_exit_btn_negative);

			positiveButton.setText("OK");
			messageTextView.setText("You don't have any Playlist.");
			negativeButton.setVisibility(View.GONE);

			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NewAlert.dismiss();
				}
			});
			NewAlert.show();
			NewAlert.setContentView(customView);

			return;
		}

		final AlertDialog AD = (new AlertDialog.Builder(getActivity())).create();

		LayoutInflater _inflater = (LayoutInflater) getActivity().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		View customView = _inflater.inflate(R.layout.layout_dialog_common_list, null);

		final TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
		final Button cancelButton = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);
		final ListView dialogList = (ListView) customView.findViewById(R.id.dialog_list_listview);

		titleTextView.setText(R.string.ExportToExistPlaylistTitle);

		dialogList.setVisibility(View.VISIBLE);
		dialogList.setAdapter(new ArrayAdapter(getActivity(), R.layout.layout_playlist_list_item_text, R.id.playlist_item_txt, arrListTitle));

		dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View currentView, int position, long lposition) {
				// The tapped position indexes arrPlaylist, the same list just passed to
				// PLM.addList.
				PLM.setSelectedPlaylist(position);

				changeQueuelistSelectMode(AD);
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AD.dismiss();
			}
		});

		AD.show();
		AD.setContentView(customView);
	}

	/**
	 * Enters select mode: resets choices and manager state, hides the edit button, puts the
	 * adapter in add-playlist mode and inserts the "Select All" row at index 0.
	 */
	private void changeQueuelistSelectMode(final DialogInterface dialog) {
		m_listView.clearChoices();
		m_adapter.notifyDataSetChanged();
		SelectedItemDataManager.getInstance().setAllValueToFalse();
		SelectedItemDataManager.getInstance().removeAllData();
		clearSlect(false);
		dialog.dismiss();
		m_editBtn.setVisibility (View.INVISIBLE);

		m_bAddMode = true;
		m_bSelectMode = true;

		m_exportBtn.setSelected (m_bSelectMode);

		m_adapter.setM_AddPlaylistMode(true);
		m_listView.setChoiceMode (ListView.CHOICE_MODE_MULTIPLE);

		ContentItem CI = new ContentItem();
		CI.setTitle("Select All");
		CI.setAlbumArt(null);
		CI.setAlbumFileName ("Select All");
		// The extra row shifts every queue item down by one, which is why the export commit skips
		// key 0 and removes index 0 afterwards.
		m_arrQueueList.add(0, CI);

		m_adapter.notifyDataSetChanged();

		SelectedItemDataManager manager = SelectedItemDataManager.getInstance();
		// The manager is sized to the row count including "Select All": five queue items give six
		// entries.
		manager.initSelectedItemData(m_adapter.getCount());
	}

	/**
	 * Shows a title and message with a single OK button that closes the dialog.
	 */
	public void setTitleMessageDialog(String _title, String _message) {
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		LayoutInflater _inflater = (LayoutInflater) getActivity().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		View customView = _inflater.inflate(R.layout.layout_dialog_common_list, null);

		TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
		TextView messageTextView = (TextView) customView.findViewById(R.id.dialog_list_message);
		messageTextView.setVisibility (View.VISIBLE);
		Button cancelButton = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);
		cancelButton.setText("OK");
		titleTextView.setText(_title);
		messageTextView.setText(_message);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AD.dismiss();
			}
		});

		AD.show();
		AD.setContentView(customView);
	}

	/**
	 * Shows only a title with a single OK button that closes the dialog.
	 */
	public void setTitleDialog(String _title) {
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		LayoutInflater _inflater = (LayoutInflater) getActivity().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		View customView = _inflater.inflate(R.layout.layout_dialog_common_list, null);

		TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
		Button cancelButton = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);
		cancelButton.setText("OK");
		titleTextView.setText(_title);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AD.dismiss();
			}
		});

		AD.show();
		AD.setContentView(customView);
	}

	/**
	 * Asks for a playlist name; an empty name shows a notice, and a name with no stored match
	 * creates, stores and selects the playlist and then enters select mode.
	 */
	private void showPopupExportToNewPlayList(DialogInterface dialog) {
		dialog.dismiss();
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.layout_dialog_playlist, null);

		final EditText input = (EditText)customView.findViewById(R.id.dialog_playlist_edittext);
		Button positiveButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_positive);
		Button negativeButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_negative);

		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Editable E = input.getText();
				String UserInputString = E.toString();

				if(UserInputString.equals("") || UserInputString == null) {
					AD.dismiss();
					setTitleMessageDialog("Notice", "Please enter playlist name.");
				}
				else {
					// Lists are looked up by the name's String hash code, so two names count as
					// the same whenever their hash codes match.
					ContentList oldList = IGDBManager.sharedDBManager(getActivity()).getList(UserInputString.hashCode(), ContentListType.ePlaylistType);
					if(oldList == null) {

						PlaylistManager PLM = PlaylistManager.getPlaylistManager();
						PLM.addList(UserInputString);

						// The new list is taken as the last entry in the manager after addList.
						Playlist createdList = (Playlist) PLM.getListAt(PLM.getListCount() - 1);

						IGDBManager.sharedDBManager(getActivity()).insertList(createdList);
						PLM.setSelectedPlaylist(PLM.getIndexOf(createdList));

						changeQueuelistSelectMode(AD);
					} else {
						setTitleMessageDialog("Notice", "Same playlist name exists.");
					}
					AD.dismiss();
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
		// Clearing these two flags lets the dialog's EditText take focus and receive the soft
		// keyboard, which the next line asks to show at once.
		AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
}
