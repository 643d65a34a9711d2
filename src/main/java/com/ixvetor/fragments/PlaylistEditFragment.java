/*
 * Shows one saved playlist for editing and playback. init loads its tracks from the database,
 * copies each one with the host cut from its URI, and fills a drag-sort list. Remote hosts are
 * probed once each by a background task, and tracks on servers with a known UDN get their host
 * swapped for that server's current address before a second check. The static m_editMode switches
 * taps between playback and multi-select, while drag reordering and deletion are saved by deleting
 * and reinserting all of the playlist's stored rows. onCreateView must run before init, because
 * init uses the views and lists created there.
 */
package com.ixvetor.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovan.ContentItem;
import com.torvovan.DeviceItem;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.SelectedItemDataManagerPlaylistEdit;
import com.ixvetor.activity.BrowseActivity;
import com.ixvetor.adapter.ContentItemListAdapterEdit;
import com.ixvetor.playlist.PlaylistEditAdapter;
import com.ixvetor.dialog.CustomLoadingDialog;
import com.mobeta.android.dslv.DragSortController;
import com.ixvetor.draganddroplist.DragSortListView;
import com.ixvetor.http.onCheckPlaylistTask;
import com.ixvetor.listsdata.Playlist;
import com.ixvetor.listsdata.manager.PlaylistManager;
import com.ixvetor.util.IGDBManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * One onClick switch handles every button, and onItemClick handles list taps. The drop listener
 * and the check task work on the same fields as these handlers.
 */
public class PlaylistEditFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * This field is static, so the mode is shared by every instance and outlives the view. The
	 * edit button, done and back are the only places that change it. Taps, the delete dialog,
	 * drops and the check task read it.
	 */
	public static boolean m_editMode=false;

	/**
	 * Value in milliseconds, used as both the connection timeout and the socket timeout of each
	 * probe request in onOverlapContentIpTask.
	 */
	private static final int TIMEOUT = 4000;

	private TextView m_titleView;
	private Button m_backBtn;
	private Button m_createBtn;
	Button m_EditModeBtn;
	Button m_editModeSelectAll;
	Button m_editModeDelete;
	FrameLayout m_layoutSelectClear;

	/**
	 * Taken from PlaylistManager in init. Every database call in this class is made with this
	 * playlist.
	 */
	private Playlist m_selectedPlaylist;
	onCheckPlaylistTask checkPlaylistTask;

	MainActivity actMain;
	/**
	 * Row adapter over the playlist's own item list. It stays null until setListView's empty or
	 * all-local branch, or the check task's onPostExecute, assigns it, and the handlers that read
	 * it depend on that.
	 */
	private ContentItemListAdapterEdit m_adapter;
	/**
	 * Shows arrContentCheck while the probe runs, and each progress update refreshes it.
	 */
	private PlaylistEditAdapter m_playlistAdapter;

	/**
	 * Copies of the playlist's items, each carrying its cut host and the flag the probe sets.
	 * After the probe these copies replace the playlist's contents.
	 */
	ArrayList<ContentItem> arrContentCheck;
	ArrayList<ContentItem> arrList;
	/**
	 * Copies of the browser's server list, made in init. onPostExecute matches items to these
	 * copies by UDN.
	 */
	ArrayList<DeviceItem> arrCheckAdd;
	/**
	 * Hosts whose probe request threw an exception, filled in doInBackground.
	 */
	ArrayList<String> checkItem;
	/**
	 * Holds one entry per distinct remote host. It runs parallel to urlCheckItem, which holds the
	 * first URI seen for that host, so index i of both lists names the same host.
	 */
	ArrayList<String> uniqueueItems;
	ArrayList<String> urlCheckItem;
	/**
	 * Maps album file name to album art. It is recreated in init and refilled whenever the
	 * playlist is rebuilt from the copies.
	 */
	private HashMap<String, String> m_mapURL;
	/**
	 * Set only by a drag drop. Done and back rewrite the stored rows only when it is true, then
	 * clear it.
	 */
	private boolean m_bRowIndexChanged;

	/**
	 * Stops setListView from collecting hosts and probing more than once per init call.
	 */
	boolean m_bCheckedList = false;
	
	/**
	 * Replaced for each item checked in onPostExecute. Each handler keeps its own task through a
	 * one-slot array.
	 */
	Handler m_serverCheckHandler;
	CustomLoadingDialog progDlg;
	
	private DragSortListView m_listView;

	/**
	 * Only builds views and registers listeners. The list is filled later by init, which needs
	 * m_titleView, m_listView and the lists created here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		m_bRowIndexChanged = false;
		
		m_viewGroupMain = (ViewGroup) inflater.inflate(R.layout.fragment_playlist_edit_mode, container, false);
		progDlg = new CustomLoadingDialog(getActivity());
		m_titleView = (TextView) m_viewGroupMain.findViewById(R.id.playlist_titlename_txt);
		m_backBtn = (Button) m_viewGroupMain.findViewById(R.id.playlist_back_btn);
		m_createBtn = (Button) m_viewGroupMain.findViewById(R.id.playlist_add_btn);
		m_EditModeBtn = (Button) m_viewGroupMain.findViewById(R.id.playlist_editmode_btn);
		
		m_createBtn.setVisibility(View.VISIBLE);
		m_EditModeBtn.setVisibility(View.VISIBLE);

		m_editModeSelectAll = (Button) m_viewGroupMain.findViewById(R.id.QueueFragmentSelect);
		m_editModeDelete = (Button) m_viewGroupMain.findViewById(R.id.QueueFragmentDelete);
		m_layoutSelectClear = (FrameLayout) m_viewGroupMain.findViewById(R.id.framelayout_clear);
		actMain = (MainActivity) getActivity();
		arrContentCheck = new ArrayList<ContentItem>();
		arrList = new ArrayList<ContentItem>();
		arrCheckAdd = new ArrayList<DeviceItem>();
		urlCheckItem = new ArrayList<String>();

		m_editModeSelectAll.setOnClickListener(this);
		m_editModeDelete.setOnClickListener(this);
		m_titleView.setOnClickListener(this);
		m_backBtn.setOnClickListener(this);
		m_createBtn.setOnClickListener(this);
		m_EditModeBtn.setOnClickListener(this);
		m_listView = (DragSortListView) m_viewGroupMain.findViewById(R.id.songListView);
		// A finished drag ends in onDrop, which reorders the adapter and marks the order as
		// needing to be saved.
		m_listView.setDropListener(onDrop);
		m_listView.setOnItemClickListener(this);

		return m_viewGroupMain;
	}

	/**
	 * Rebuilds the screen from the database. It appends the stored tracks to the selected
	 * playlist, snapshots the known servers, makes one copy per track, then hands off to
	 * setListView. Local tracks (local mode 1) start with the flag true, which onItemClick treats
	 * as playable. Remote tracks start false until the probe decides.
	 */
	public void init() {

		m_bCheckedList = false;
		
		// Stores 41 under the preference key, and moveToPrevFragment stores 0 under the same key
		// when leaving.
		setPlaylistEditSettingValue(41);

		SelectedItemDataManagerPlaylistEdit.getInstance().setAllValueToFalse(); 
		
		m_mapURL = new HashMap<String, String>();
		
		// Must not be null, because the title and every later step dereference it.
		m_selectedPlaylist = PlaylistManager.getPlaylistManager().getSelectedPlaylist();
		
		m_titleView.setText(m_selectedPlaylist.getTitle());

		ArrayList<ContentItem> ContentItemArr = IGDBManager.sharedDBManager(
				getActivity()).getAllMusic(m_selectedPlaylist);

		for (ContentItem musicObj : ContentItemArr) {
			m_selectedPlaylist.addItem(musicObj);

			m_mapURL.put(musicObj.getAlbumFileName(), musicObj.getAlbumArt());
		}
		if(actMain.mFlagBrowser.arrPlaylistCheckServer.size()!=0){
			for(int i=0;i<actMain.mFlagBrowser.arrPlaylistCheckServer.size();i++){
				DeviceItem check = new DeviceItem(actMain.mFlagBrowser.arrPlaylistCheckServer.get(i));
				arrCheckAdd.add(check);
			}
		}
		
		arrContentCheck.clear();
		
		for (int i = 0; i < m_selectedPlaylist.getAllItem().size(); i++) {
			
			ContentItem item = new ContentItem(m_selectedPlaylist.getItem(i));

			if (m_selectedPlaylist.getItem(i).getLocalMode() == 1) {
				item.setDisabled(true);
			} else {
				item.setIpCheckURL(strCut(m_selectedPlaylist.getItem(i).getURI(),"http://",":"));
				item.setDisabled(false);
			}
			
			arrContentCheck.add(item);
		}
		
		setListView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Shows the select-all and delete bar while editing and hides it otherwise.
	 */
	public void clearSlect(boolean bSelect) {

		if (bSelect) {
			m_layoutSelectClear.setVisibility(View.VISIBLE);
		} else
			m_layoutSelectClear.setVisibility(View.GONE);
	}

	/**
	 * Re-enables multi-select in edit mode only. Outside edit mode the choice mode is left
	 * unchanged.
	 */
	public void selectInit() {
		if (m_editMode) {
			m_listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		}
	}

	
	/**
	 * Each dialog here is built from the same common layout. setContentView is called after show,
	 * because an AlertDialog installs its own content when first shown and would replace a view
	 * set earlier.
	 */
	@Override
	public void onClick(final View v) {

		final AlertDialog.Builder Ad;
		final AlertDialog NewAlert;
		switch (v.getId()) {

		case R.id.PlaylistEditFragmentClearBtn:

			Ad = new AlertDialog.Builder(getActivity());
			NewAlert = Ad.create();
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);
			final TextView titleView = (TextView) customView.findViewById(R.id.dialog_list_title);
			final Button positiveButton = (Button) customView.findViewById(R.id.dialog_list_btn_exist_playlist);
			final Button negativeButton = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);
			
			positiveButton.setVisibility(View.VISIBLE);
			negativeButton.setVisibility(View.VISIBLE);
			
			titleView.setText(R.string.alert_dialog_title_clear_playlist);
			positiveButton.setText(R.string.alert_dialog_clear_btn_yes);
			negativeButton.setText(R.string.alert_dialog_clear_btn_no);
						
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NewAlert.dismiss();
					
					// Removes the stored rows first, then empties the in-memory list so the
					// adapter redraws with no rows.
					IGDBManager.sharedDBManager(getActivity()).deleteAllMusic(m_selectedPlaylist);
					
					m_selectedPlaylist.clearList();
					m_adapter.notifyDataSetChanged();
				}
			});
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NewAlert.dismiss();
				}
			});
			
			// With no visible rows there is nothing to clear, so the dialog is not shown at all.
			if (m_listView.getChildCount() > 0) {
				NewAlert.show();
				NewAlert.setContentView(customView);
			}

			break;
		case R.id.PlaylistEditFragmentDeleteBtn:
			
			Ad = new AlertDialog.Builder(getActivity());
			NewAlert = Ad.create();
			LayoutInflater inflater1 = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View customView1 = inflater1.inflate(R.layout.layout_dialog_common_list, null);
			final TextView titleView1 = (TextView) customView1.findViewById(R.id.dialog_list_title);
			final Button positiveButton1 = (Button) customView1.findViewById(R.id.dialog_list_btn_exist_playlist);
			final Button negativeButton1 = (Button) customView1.findViewById(R.id.dialog_list_btn_cancel);
			
			positiveButton1.setVisibility(View.VISIBLE);
			negativeButton1.setVisibility(View.VISIBLE);
			
			titleView1.setText(R.string.alert_dialog_title_delete_playlist);
			positiveButton1.setText(R.string.alert_dialog_delete_btn_yes);
			negativeButton1.setText(R.string.alert_dialog_delete_btn_no);

			positiveButton1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NewAlert.dismiss();
					
					// Deletes the playlist record and its tracks, removes it from PlaylistManager,
					// then leaves the screen, since nothing remains to show.
					IGDBManager.sharedDBManager(getActivity()).deleteList(
							m_selectedPlaylist);
					IGDBManager.sharedDBManager(getActivity())
							.deleteAllMusic(m_selectedPlaylist);
					m_selectedPlaylist.clearList();
					PlaylistManager.getPlaylistManager().deleteList(
							m_selectedPlaylist);
					moveToPrevFragment();
				}
			});
			negativeButton1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NewAlert.dismiss();					
				}
			});
			NewAlert.show();
			NewAlert.setContentView(customView1);

			break;
		case R.id.PlaylistEditFragmentEditDoneBtn:

			m_createBtn.setVisibility(View.VISIBLE);
			
			// Only a drag reorder sets this flag. When it is set, the stored rows are replaced
			// wholesale with the current order.
			if (m_bRowIndexChanged) {
				IGDBManager.sharedDBManager(getActivity())
						.deleteAllMusic(m_selectedPlaylist);
				IGDBManager.sharedDBManager(getActivity()).insertMusic(
						m_selectedPlaylist.getAllItem());
			}

			m_bRowIndexChanged = false;
			m_editMode = false;

			toggleListViewEditable(false);

			break;

		case R.id.QueueFragmentSelect:

			// An empty list has nothing to select.
			if (m_adapter.getCount() == 0)
				break;
			boolean bSelect=true;

			m_listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			
			final SelectedItemDataManagerPlaylistEdit manager = SelectedItemDataManagerPlaylistEdit.getInstance();
			manager.initSelectedItemData(m_adapter.getCount());
			if(bSelect){
				// Toggles from row 0's value. If row 0 is unselected every row becomes selected,
				// and if it is selected every row is cleared.
				manager.changeAllValueTo(!manager.valueAt(0));
				for(int i=0;i<m_adapter.getCount();i++){
					m_listView.setItemChecked(i, manager.valueAt(0));
				}
			}
			else{	
				manager.setValue(0, false);
				m_listView.setItemChecked(0, false);
				
				SparseBooleanArray sba = m_listView.getCheckedItemPositions();
				int DataIndex;
				Boolean bSelected;
				for(int i=0;i<sba.size();i++){
					DataIndex = sba.keyAt(i);
					bSelected = sba.valueAt(i);
					if(bSelected){
						manager.setValue(DataIndex, true);
					}
					else {
						manager.setValue(DataIndex, false);
					}
				}
			}
			break;
		case R.id.QueueFragmentDelete:
			
			final AlertDialog.Builder Ad2 = new AlertDialog.Builder(getActivity());
			final AlertDialog NewAlert2 = Ad2.create();
			Ad2.setCancelable(false);
			LayoutInflater inflater2 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View customView2 = inflater2.inflate(R.layout.layout_dialog_common_list,null);
			final TextView titleView2 = (TextView) customView2.findViewById(R.id.dialog_list_title);
			final Button positiveButton2 = (Button) customView2.findViewById(R.id.dialog_list_btn_exist_playlist);
			final Button negativeButton2 = (Button) customView2.findViewById(R.id.dialog_list_btn_cancel);
			negativeButton2.setVisibility(View.VISIBLE);
			positiveButton2.setVisibility(View.VISIBLE);
			titleView2.setText("Delete");
			positiveButton2.setText("Delete");
			negativeButton2.setText("Cancel");
			negativeButton2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					NewAlert2.dismiss();
					
				}
			});
			positiveButton2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					
					ArrayList<ContentItem> arrUserSelectedMusic = new ArrayList<ContentItem>();
					
					ArrayList<String> arrUserSelectedMusicStringFile = new ArrayList<String>();
					
					SparseBooleanArray sba = m_listView.getCheckedItemPositions();
					int dataIdx;
					ContentItem userSelectedMusic;
					Boolean isChecked;
					
					if(sba!=null){
						if(sba.size()!=0){
							// Rows are collected first and removed in a second loop, because
							// removing while walking the positions would shift the positions still
							// to be read.
							for(int i=0;i<sba.size();i++){
								dataIdx = sba.keyAt(i);
								isChecked = sba.valueAt(i);
								if(isChecked){
									userSelectedMusic = m_adapter.getItem(dataIdx);
									arrUserSelectedMusic.add(userSelectedMusic);
								}
							}
							int i;
							for(i=0;i<arrUserSelectedMusic.size();i++){
								userSelectedMusic = arrUserSelectedMusic.get(i);
								m_adapter.remove(userSelectedMusic);
							}
							
							// Checks are cleared before the choice mode is switched off. The
							// switch itself is posted, so it runs after this click has been
							// handled.
							m_listView.clearChoices();

							for (i = 0; i < m_listView.getChildCount(); i++) {
								m_listView.setItemChecked(i, false);
							}

							m_listView.post(new Runnable() {

								@Override
								public void run() {

									m_listView
											.setChoiceMode(ListView.CHOICE_MODE_NONE);

								}
							});

							m_adapter.notifyDataSetChanged();
							
							// Resets the selection manager to match the now-unchecked list.
							SelectedItemDataManagerPlaylistEdit.getInstance().setAllValueToFalse();
							SelectedItemDataManagerPlaylistEdit.getInstance().removeAllData();
		
							// Persists the deletion by replacing all stored rows with what remains
							// in the playlist.
							IGDBManager.sharedDBManager(getActivity()).deleteAllMusic(m_selectedPlaylist);
							IGDBManager.sharedDBManager(getActivity()).insertMusic(m_selectedPlaylist.getAllItem());
							
							MainActivity.adMobHandler.sendEmptyMessage(310);
						}
						else{
							// No row was checked, so the list stays in multi-select mode for
							// another try.
							if (m_editMode) {
								m_listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
							}
							NewAlert2.dismiss();
						}
					}
					else {
						if (m_editMode) {
							m_listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
						}
					}
					NewAlert2.dismiss();

				}
			});
			NewAlert2.show();
			NewAlert2.setContentView(customView2);
			
			break;

		case R.id.playlist_editmode_btn:

			// Entering edit mode turns on multi-select and the drag handles. Leaving it clears
			// every check and the selection manager before the handles are hidden.
			m_editMode = !m_editMode;

			m_EditModeBtn.setSelected(m_editMode);
			clearSlect(m_editMode);

			if (m_editMode) {
				m_listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			} else {

				m_listView.clearChoices();
				for (int i = 0; i < m_listView.getChildCount(); i++) {
					m_listView.setItemChecked(i, false);
				}
				m_listView.post(new Runnable() {

					@Override
					public void run() {
						m_listView.setChoiceMode(ListView.CHOICE_MODE_NONE);

					}
				});
				m_adapter.notifyDataSetChanged();
				
				SelectedItemDataManagerPlaylistEdit.getInstance().setAllValueToFalse();
				SelectedItemDataManagerPlaylistEdit.getInstance().removeAllData();
			}

			toggleListViewEditable(m_editMode);
			break;

		case R.id.playlist_back_btn:

			// The flag is cleared here when set, so by the next test edit mode is off and the
			// cleanup branch runs in every case.
			if (m_editMode) {

				m_editMode = !m_editMode;

				m_EditModeBtn.setSelected(m_editMode);
				clearSlect(m_editMode);

			}

			if (m_editMode) {
				m_listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			} else {

				m_listView.clearChoices();
				for (int i = 0; i < m_listView.getChildCount(); i++) {
					m_listView.setItemChecked(i, false);
				}
				m_listView.post(new Runnable() {

					@Override
					public void run() {
						m_listView.setChoiceMode(ListView.CHOICE_MODE_NONE);

					}
				});
				m_adapter.notifyDataSetChanged();
				
				SelectedItemDataManagerPlaylistEdit.getInstance().setAllValueToFalse();
				SelectedItemDataManagerPlaylistEdit.getInstance().removeAllData();
				
			}

			m_createBtn.setVisibility(View.VISIBLE);

			// Saves a pending reorder before leaving, as done does.
			if (m_bRowIndexChanged) {
				IGDBManager.sharedDBManager(getActivity()).deleteAllMusic(m_selectedPlaylist);
				IGDBManager.sharedDBManager(getActivity()).insertMusic(m_selectedPlaylist.getAllItem());
			}

			m_bRowIndexChanged = false;
			m_editMode = false;

			toggleListViewEditable(false);
			moveToPrevFragment();

			break;
		case R.id.playlist_titlename_txt:

			// Tapping the title scrolls the list back to the first row.
			m_listView.setSelection(0);

			break;

		case R.id.playlist_add_btn:
			Intent it = new Intent(getActivity(), BrowseActivity.class);
			startActivity(it);
			break;
		default:
			break;
		}
	}

	/**
	 * First shows arrContentCheck through the probe adapter, then picks the row adapter. An empty
	 * playlist uses the playlist's list directly. Otherwise, on the first call after init, it
	 * collects the distinct remote hosts and either saves an all-local playlist at once or starts
	 * the probe task. On later calls with a non-empty list, only the probe adapter is set and
	 * m_adapter keeps its previous value.
	 */
	protected void setListView() {

		m_playlistAdapter = new PlaylistEditAdapter(getActivity(), arrContentCheck);

		m_listView.setAdapter(m_playlistAdapter);

		if (arrContentCheck.size() == 0) {

			this.m_adapter = new ContentItemListAdapterEdit(getActivity(), this.m_selectedPlaylist.getAllItem(), getActivity());
			m_listView.setAdapter(this.m_adapter);

		} else {

			if (!m_bCheckedList) {

				m_bCheckedList = true;

				uniqueueItems = new ArrayList<String>();
				urlCheckItem = new ArrayList<String>();

			if(arrContentCheck != null){
				for (int i = 0; i < arrContentCheck.size(); i++) {

					if (arrContentCheck.get(i).getLocalMode() != 1 && !uniqueueItems.contains(arrContentCheck.get(i).getIpCheckURL())) {
						uniqueueItems.add(arrContentCheck.get(i).getIpCheckURL());
						urlCheckItem.add(arrContentCheck.get(i).getURI());
					}
				}
			}
			
			// No remote host means nothing to probe, so the copies replace the playlist contents
			// and are saved immediately.
			if (uniqueueItems.size() == 0) {

					m_selectedPlaylist.clearList();

					for (ContentItem musicObj : arrContentCheck) {

						m_selectedPlaylist.addItem(musicObj);

						m_mapURL.put(musicObj.getAlbumFileName(), musicObj.getAlbumArt());

					}

					IGDBManager.sharedDBManager(getActivity()).deleteAllMusic(m_selectedPlaylist);
					IGDBManager.sharedDBManager(getActivity()).insertMusic(m_selectedPlaylist.getAllItem());

					m_adapter = new ContentItemListAdapterEdit(getActivity(),m_selectedPlaylist.getAllItem(), getActivity());
					m_listView.setAdapter(m_adapter);

				} else {
					// The task rebuilds the playlist and sets m_adapter when it finishes.
					new onOverlapContentIpTask().execute();
				}
			}
		}
	}

	// Returns the rest of the URI from the colon after the host, e.g. ":port/path".
	public String strCutIP(String strXML, String strStart, String strEnd) {

		int nStart, nEnd;
		nStart=7;
		String strTemp ="";

		if(strXML != null && strStart != null && strEnd != null){

			strTemp = strXML.substring(nStart);
			nEnd = strTemp.indexOf(":");
			if (nEnd < 0) nEnd = strTemp.indexOf("/");
			if (nEnd < 0) nEnd = strTemp.length();
			strTemp = strTemp.substring(nEnd);
			return strTemp;
		}
		else {
			// Any null argument yields the empty string.
			return strTemp;
		}

	}

	// Returns the host between the "http://" prefix and the following colon.
	public String strCut(String strXML, String strStart, String strEnd) {

		int nStart, nEnd;
		// Uses the same split point as strCutIP but keeps the part before it. Concatenating the
		// two results gives back everything after the first seven characters.
		nStart=7;
		String strTemp ="";

		if(strXML != null && strStart != null && strEnd != null){

			strTemp = strXML.substring(nStart);
			nEnd = strTemp.indexOf(":");
			if (nEnd < 0) nEnd = strTemp.indexOf("/");
			// With no colon or slash in the remainder, the whole remainder is treated as the host.
			if (nEnd < 0) nEnd = strTemp.length();
			strTemp = strTemp.substring(0, nEnd);
			
			return strTemp;
		}
		else {
			return strTemp;
		}
	}

	/**
	 * Moves the dragged row by removing it and inserting it at the target index, so rows A, B, C
	 * dropped from 0 to 2 become B, C, A. The new order lives only in memory until done or back
	 * sees m_bRowIndexChanged and rewrites the stored rows.
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			
			ContentItem music = m_adapter.getItem(from);

				m_adapter.remove(music);
				m_adapter.insert(music, to);

				m_bRowIndexChanged = true;
				
				// A move makes checked positions meaningless, so the checks, the choice mode and
				// the selection manager are all reset.
				m_listView.clearChoices();
				
				for (int i = 0; i < m_listView.getChildCount(); i++) {
					m_listView.setItemChecked(i, false);
				}
				m_listView.post(new Runnable() {
					
					@Override
					public void run() {
						m_listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
						
					}
				});
				
				m_adapter.notifyDataSetChanged();
			
				SelectedItemDataManagerPlaylistEdit.getInstance().setAllValueToFalse();
				SelectedItemDataManagerPlaylistEdit.getInstance().removeAllData();
				
				if (m_editMode) {
					MainActivity.adMobHandler.sendEmptyMessage(310);
				}
		}
	};

	/**
	 * Probes each distinct remote host once, then rebuilds the playlist from arrContentCheck. The
	 * background step only sends requests and sets item flags. List and database changes happen in
	 * onPostExecute and in the handlers it creates, both on the main thread.
	 */
	private class onOverlapContentIpTask extends AsyncTask<String, String, Boolean>
	{

		@Override
		protected void onPreExecute() {

			progDlg.show();
			progDlg.setTitle("Checking");
			progDlg.setCanceledOnTouchOutside(false);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... strings) {

			checkItem = new ArrayList<String>();

			for (int i = 0; i < uniqueueItems.size(); i++) {

				String serverIP = urlCheckItem.get(i);

				HttpGet httpGet = new HttpGet(serverIP);

				HttpParams httpParameters = new BasicHttpParams();

				HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);
				HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT);

				HttpClient client = new DefaultHttpClient(httpParameters);

				try {

					// Any response, whatever its status, counts as reachable. Only an exception
					// puts the host into checkItem.
					HttpResponse response = client.execute(httpGet);

					response.getStatusLine();

					// Every probe, whether it succeeds or fails, refreshes the probe adapter
					// through onProgressUpdate.
					publishProgress("0");

				} catch (ClientProtocolException e) {
					checkItem.add(uniqueueItems.get(i));
					publishProgress("0");
				} catch (IOException e) {

					checkItem.add(uniqueueItems.get(i));
					publishProgress("0");
				} catch (Exception e) {
					checkItem.add(uniqueueItems.get(i));
					publishProgress("0");
				}
			}

			// Sets each copy's flag. Local tracks become true, tracks whose host failed become
			// false, and all other remote tracks become true. When no host failed, every item is
			// set to true.
			for (int i = 0; i < arrContentCheck.size(); i++) {

				ContentItem item = arrContentCheck.get(i);

				if (checkItem.size() == 0) {
					item.setDisabled(true);
				} else {
					for (int j = 0; j < checkItem.size(); j++) {
						
						if (item.getLocalMode() == 1) {
							item.setDisabled(true);
						} else {
							// A match with a failed host ends the inner loop, so a later host
							// cannot overwrite the false value.
							if (arrContentCheck.get(i).getIpCheckURL().equals(checkItem.get(j))) {

								arrContentCheck.get(i).setDisabled(false);

								break;
							} else {
								arrContentCheck.get(i).setDisabled(true);
							}
						}
					}
				}
			}
			// Always true, so onPostExecute always runs its rebuild.
			return true;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			if(values.length > 0 && "0".equals(values[0])) {

				m_playlistAdapter.notifyDataSetChanged();
			}

			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			if (progDlg.isShowing()) {
				progDlg.dismiss();
			}
			if (aBoolean) {

				for (int ij = 0; ij < arrContentCheck.size(); ij++) {
					
					// This local ContentItem hides the field of the same name inside this method.
					ContentItem checkItem = arrContentCheck.get(ij);
					
					// Only items still flagged true are matched against the known servers.
					if (!checkItem.getDisabled()) {

						// Each non-matching server sets the flag false, and the first matching
						// server ends the loop. So a flagged item whose UDN matches none of a
						// non-empty server list ends false, while an empty server list leaves the
						// flag unchanged.
						for (int i = 0; i < arrCheckAdd.size(); i++) {

							if (checkItem.getContentUdn().equals(arrCheckAdd.get(i).getDevUdn())) {

								String strCutIP= strCutIP(checkItem.getURI(),"http://",":");

								String strCut =arrCheckAdd.get(i).getDevIpAddress();

								final String add = "http://"+strCut+strCutIP;

								checkItem.setURI(add);


								// The handler sets the item's flag when getCheckResult() is true
								// and clears it otherwise. Each handler reads the task started
								// with it, and the playlist is saved again after the update.
								final onCheckPlaylistTask[] thisTask = new onCheckPlaylistTask[1];
								// Created on the main thread, so its messages are handled only
								// after onPostExecute returns. By then the rebuilt playlist below
								// already holds this same item object.
								m_serverCheckHandler = new Handler() {

									@Override
									public void handleMessage(Message msg) {

										boolean ReceivedMusicObjArr = thisTask[0].getCheckResult();
												
										if (ReceivedMusicObjArr) {
											checkItem.setDisabled(true);
										}
										else {
											checkItem.setDisabled(false);
										}
										IGDBManager.sharedDBManager(getActivity()).deleteAllMusic(m_selectedPlaylist);
										IGDBManager.sharedDBManager(getActivity()).insertMusic(m_selectedPlaylist.getAllItem());
										if (m_adapter != null) m_adapter.notifyDataSetChanged();
									}
								};


								checkPlaylistTask = new onCheckPlaylistTask(getActivity(), m_serverCheckHandler, add);
								thisTask[0] = checkPlaylistTask;
								checkPlaylistTask.start();
								break;

							}
							else{
								checkItem.setDisabled(false);
							}
						}
					}
				}

				// The copies, with their rewritten URIs and flags, replace the playlist's items
				// and are saved. From here on the list shows the playlist itself through
				// m_adapter.
				m_selectedPlaylist.clearList();

				for (ContentItem musicObj : arrContentCheck) {

					m_selectedPlaylist.addItem(musicObj);

					m_mapURL.put(musicObj.getAlbumFileName(), musicObj.getAlbumArt());

				}

				IGDBManager.sharedDBManager(getActivity()).deleteAllMusic(m_selectedPlaylist);
				IGDBManager.sharedDBManager(getActivity()).insertMusic(m_selectedPlaylist.getAllItem());

				m_adapter = new ContentItemListAdapterEdit(getActivity(),m_selectedPlaylist.getAllItem(), getActivity());
				m_listView.setAdapter(m_adapter);

				// The adapter was just replaced, so the handles are set again to match the current
				// mode.
				if (m_editMode) {
					toggleListViewEditable(true);
				} else
					toggleListViewEditable(false);

				super.onPostExecute(aBoolean);
			}
		}
	}

	/**
	 * In edit mode a tap updates the multi-selection. Otherwise it queues every track flagged true
	 * and starts playing from the tapped one.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
	                        int position, long id) {

		if (m_editMode) {
			m_listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

			SelectedItemDataManagerPlaylistEdit manager = SelectedItemDataManagerPlaylistEdit.getInstance();
			manager.initSelectedItemData(m_adapter.getCount());


			// A position of -1 toggles every row from row 0's value. Any other tap copies the
			// list's checked positions into the selection manager.
			if (position == -1) {
				manager.changeAllValueTo(!manager.valueAt(0));

				for (int i = 0; i < m_adapter.getCount(); i++) {
					m_listView.setItemChecked(i, manager.valueAt(0));
				}
			} else {
				manager.setValue(-1, false);
				m_listView.setItemChecked(-1, false);

				SparseBooleanArray sba = m_listView.getCheckedItemPositions();
				int DataIndex;
				Boolean bSelected;
				for (int i = 0; i < sba.size(); i++) {
					DataIndex = sba.keyAt(i);
					bSelected = sba.valueAt(i);
					if (bSelected) {
						manager.setValue(DataIndex, true);
					} else {
						manager.setValue(DataIndex, false);
					}
				}
			}
		} else {

			progDlg.show();
			arrList.clear();

			// Index of the tapped track within the filtered queue. For example, flags true, false,
			// true with a tap on row 2 give a queue of rows 0 and 2 and a start index of 1.
			int nNewPos = 0;

			// Only rows flagged true are played. A tap on any other row just closes the progress
			// dialog.
			if (m_adapter.getItem(position).getDisabled()) {

				for (int i = 0; i < m_adapter.getCount(); i++) {

					ContentItem item = m_adapter.getItem(i);

					if (item.getDisabled()) {
						ContentItem itemInfo = new ContentItem(item);
						arrList.add(itemInfo);

						if (i == position) {
							nNewPos = arrList.size() - 1;
						}
					}
				}

				actMain.arrQueueList = arrList;

				actMain.mFlagQueue.init();

				actMain.playIndex = nNewPos;

				// shuffleContents gets false when the queue fragment's list is null or empty, and
				// true otherwise.
				if (actMain.mFlagQueue.m_arrQueueList == null
						|| actMain.mFlagQueue.m_arrQueueList.size() == 0) {
					actMain.shuffleContents(false);
				} else {
					actMain.shuffleContents(true);
				}

				// PlayerDevice 1 starts mFlagPlayer from position 0, and 2 starts mFlagRmtPlayer
				// from time 0. Any other value builds the queue without starting playback.
				if (actMain.PlayerDevice == 1) {
					actMain.showFlagFragmentViewLeft(0);
					actMain.mFlagPlayer.nSeek = 0;
					actMain.mFlagPlayer.playMusic(true);
				} else if (actMain.PlayerDevice == 2) {
					actMain.showFlagFragmentViewLeft(1);
					actMain.mFlagRmtPlayer.nSeekTime = 0;
					actMain.mFlagRmtPlayer.initRmtPlay(true, true);
				}

				progDlg.dismiss();

			} else {

				progDlg.dismiss();

			}
		}

	}

	/**
	 * Shows a notice dialog with the given text, where only the cancel button is wired and it
	 * closes the dialog.
	 */
	public void setMessage(String str) {

		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());

		final AlertDialog AD = ADB.create();
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);
		final TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
		final TextView messageTextView = (TextView) customView.findViewById(R.id.dialog_list_message);
		messageTextView.setVisibility(View.VISIBLE);
		final Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);
		titleTextView.setText("Notice");
		messageTextView.setText(str);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AD.dismiss();
			}
		});
		AD.show();
		AD.setContentView(customView);

	}

	/**
	 * Does nothing without rows, so an empty list never shows edit handles. Otherwise it switches
	 * the adapter's edit elements, dragging and removal on or off together.
	 */
	protected void toggleListViewEditable(boolean bEditable) {

		if (m_adapter == null || m_adapter.getCount() == 0) {
			return;
		}
		m_adapter.setM_bShowEditElements(bEditable);
		m_listView.showEditElements(bEditable);
		m_listView.setDragEnabled(bEditable);
		DragSortController DSC = (DragSortController) m_listView
				.getFloatViewManager();
		DSC.setRemoveEnabled(bEditable);
		m_listView.setFloatViewManager(DSC);
	}

	/**
	 * commit writes synchronously, so the value is stored before this method returns.
	 */
	private void setPlaylistEditSettingValue(int a_bEditMode) {

		SharedPreferences SP = getActivity().getSharedPreferences("MconnectHDPrefName", Context.MODE_PRIVATE);
		SharedPreferences.Editor SPE = SP.edit();


		SPE.putInt("PlaylistEditMode", a_bEditMode);

		SPE.commit();

	}


	@Override
	public String toString() {
		return getString(R.string.playlist_edit_fragment_name);
	}

	/**
	 * Stores 0 as the edit-mode value, shows right-side fragment 40, and re-runs the playlist
	 * fragment's init.
	 */
	@Override
	protected void moveToPrevFragment() {

		setPlaylistEditSettingValue(0);

		actMain.showFlagFragmentViewRight(40);
		actMain.mFlagPlaylist.init();

	}
}
