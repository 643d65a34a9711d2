/*
 * Shows every audio file in the device's external media store as a title-sorted multiple-choice
 * list and adds the checked songs to the currently selected playlist. onCreate wires the views and
 * calls init. init loads the songs with getAllSongsInfo, sorts a copy and enters select mode by
 * putting a "Select All Songs" row at index 0. onItemClick keeps the
 * SelectedItemDataManagerBrowser flags in step with the list's checked rows, with flag 0 belonging
 * to that header row. The add button passes the checked songs to IGDBManager.insertMusic and
 * finishes this screen together with the LocalServerActivity and BrowseActivity instances taken in
 * onCreate, while the back button resets the selection and finishes only this screen.
 */
package com.ixvetor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovan.ContentItem;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.SelectedItemDataManagerBrowser;
import com.ixvetor.adapter.AMcnt_BrowserContent;
import com.ixvetor.dialog.CustomLoadingDialog;
import com.ixvetor.listsdata.Playlist;
import com.ixvetor.listsdata.manager.PlaylistManager;
import com.ixvetor.localserver.LocalServer_Util;
import com.ixvetor.BaseUtil;
import com.ixvetor.util.IGDBManager;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Serves as the click listener for both buttons and as the list's item listener, so both handlers
 * share the select-mode flag and the list's checked positions.
 */
public class LocalBrowseAllSongActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	AMcnt_BrowserContent adapter;
	ListView listView;

	LocalServerActivity localServerActivity;
	BrowseActivity browseActivity;
	InputMethodManager imm;

	Button mBtnBack;
	Button mBtnCancel;
	FrameLayout mLayoutSearch;
	EditText search;

	Button mBtnAdd;
	TextView mTxtTitle;

	Context mContext;
	/**
	 * True while the list is in multiple-choice mode with the header row at index 0 of
	 * contentList; changeQueuelistSelectMode sets it, and either button handler flips it back once
	 * the header is removed.
	 */
	boolean m_bSelectMode;
	boolean queuelist = false;
	/**
	 * Songs in the order the media store query returned them; init copies them into contentList.
	 */
	private ArrayList<ContentItem> arrContentInfo;
	private ArrayList<ContentItem> queueSendTo;
	/**
	 * Backing list for the adapter: the collator-sorted songs, plus the "Select All Songs" row at
	 * index 0 while in select mode, so list positions match indexes here.
	 */
	private ArrayList<ContentItem> contentList;

	CustomLoadingDialog progDlg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.fragment_list_normal_index_activity);

		listView = (ListView) findViewById(R.id.section_list_view);

		mBtnBack = (Button) findViewById(R.id.playlist_back_btn);
		mBtnAdd = (Button) findViewById(R.id.playlist_add_btn);
		mBtnBack.setOnClickListener(this);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		mTxtTitle = (TextView) findViewById(R.id.playlist_titlename_txt);

		mLayoutSearch = (FrameLayout) findViewById(R.id.layout_search);
		mLayoutSearch.setVisibility(View.GONE);
		search = (EditText) findViewById(R.id.search_query);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// These static instances are read once here so that the add button can finish them along
		// with this screen.
		localServerActivity = LocalServerActivity.localServerActivity;
		browseActivity = (BrowseActivity) BrowseActivity.browseActivity;

		listView.setOnItemClickListener(this);

		mTxtTitle.setText("All Music");
		mBtnAdd.setOnClickListener(this);
		mContext = this;

		progDlg = new CustomLoadingDialog(mContext);

		init();

	}

	/**
	 * Works in a fixed order: load, copy and sort, attach the adapter, then
	 * changeQueuelistSelectMode. That method needs the adapter to exist, and because the header is
	 * inserted after sorting, the sort cannot move it away from index 0.
	 */
	public void init() {
		arrContentInfo = new ArrayList<ContentItem>();
		contentList = new ArrayList<ContentItem>();
		getAllSongsInfo();

		for (int i = 0; i < arrContentInfo.size(); i++) {
			contentList.add(arrContentInfo.get(i));
		}
		Collections.sort(contentList, myComparator);

		adapter = new AMcnt_BrowserContent(mContext, contentList);
		listView.setAdapter(adapter);
		changeQueuelistSelectMode();

		if (arrContentInfo.size() > 0) {
			mBtnAdd.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reads id, album, title, artist, duration, MIME type and file path of every external audio
	 * row into arrContentInfo; a null cursor or one with no rows leaves the list empty.
	 */
	private void getAllSongsInfo() {
		// retrieve song info
		ContentResolver cr = this.mContext.getContentResolver();
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String[] projection = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.MIME_TYPE,
				MediaStore.Audio.Media.DATA };
		String strSort = MediaStore.Audio.Media.TITLE;

		Cursor musicCursor = cr.query(uri, projection, null, null, strSort);

		if (musicCursor != null && musicCursor.moveToFirst()) {
			int musicIDCol = musicCursor.getColumnIndex(MediaStore.Audio.Media._ID);
			int albumIDCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
			int albumCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
			int musicTitleCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
			int singerCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
			int playTimeCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
			int dataCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
			int displayTypeCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);

			do {
				String musicID = musicCursor.getString(musicIDCol);
				String albumID = musicCursor.getString(albumIDCol);
				String album = musicCursor.getString(albumCol);
				String musicTitle = musicCursor.getString(musicTitleCol);
				String artist = musicCursor.getString(singerCol);
				// DURATION holds milliseconds; milliSecToTime turns that text into the display
				// string stored in the item.
				String playTime = musicCursor.getString(playTimeCol);
				String filePath = musicCursor.getString(dataCol);

				// The extension is whatever follows the last dot: "/music/a.DCF" gives "DCF", so
				// the display type becomes "dcf". With no dot, idx is -1 and the whole path is
				// compared, so the MIME type column is used instead.
				int idx = filePath.lastIndexOf('.');
				String strExtName = filePath.substring(idx + 1);
				String displayType;

				if (strExtName.equals("dcf") || strExtName.equals("DCF")) {
					displayType = "dcf";
				}
				else
					displayType = musicCursor.getString(displayTypeCol);

				// 1 = view type, 2 = image type
				ContentItem contentInfo = new ContentItem(1, 2, musicID, album, albumID, musicTitle, artist,
						LocalServer_Util.milliSecToTime(playTime), filePath, displayType);
				arrContentInfo.add(contentInfo);

			} while (musicCursor.moveToNext());
		}

		// Closed outside the row check so that a cursor with no rows is still released.
		if (musicCursor != null) {
			musicCursor.close();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.playlist_back_btn:

			// In select mode, the header is removed and the shared flags are reset before
			// finishing, so the singleton manager does not keep this screen's selection; the
			// screen finishes either way.
			if (m_bSelectMode) {
				ArrayList<ContentItem> arrUserSelectedMusic = new ArrayList<ContentItem>();
				int dataIdx, i;
				boolean bSelected;
				ContentItem userSelectedMusic;
				SparseBooleanArray sba = listView.getCheckedItemPositions();
				i = 0;
				if (sba.size() != 0) {
					// SparseBooleanArray keys are sorted ascending, so key 0 can only sit at index
					// 0; starting at 1 keeps the header row from being taken as a song.
					if (sba.keyAt(0) == 0) {
						i = 1;
					}

					for (; i < sba.size(); i++) {
						dataIdx = sba.keyAt(i);
						// getCheckedItemPositions also keeps rows that were checked and later
						// unchecked, stored with value false, so only true entries are collected.
						bSelected = sba.valueAt(i);

						// data index 0 이면 맨 앞에 넣은 Select All Songs.
						if (bSelected) {// 존재가 true 이면.
							userSelectedMusic = adapter.getItem(dataIdx);
							arrUserSelectedMusic.add(userSelectedMusic);
						}
					}

					// clearChoices resets the list's record, and the loop also unchecks each
					// currently visible child.
					listView.clearChoices();
					for (i = 0; i < listView.getChildCount(); i++) {
						listView.setItemChecked(i, false);
					}

					// Posted, so the choice mode switches to none only after this click handler
					// has returned.
					listView.post(new Runnable() {
						@Override
						public void run() {
							listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
						}
					});
					// Removes the header added by changeQueuelistSelectMode; the size check
					// protects an empty list.
					if (contentList.size() != 0) {
						contentList.remove(0);
					}

					adapter.notifyDataSetChanged();
					m_bSelectMode = m_bSelectMode ? false : true;

					// Clears the singleton's flags, which initSelectedItemData sized to include
					// the header.
					SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
					SelectedItemDataManagerBrowser.getInstance().removeAllData();
					mBtnAdd.setPressed(m_bSelectMode);
				}
				else {
					if (contentList.size() != 0) {
						contentList.remove(0);
					}
					adapter.notifyDataSetChanged();
					m_bSelectMode = m_bSelectMode ? false : true;
					SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
					SelectedItemDataManagerBrowser.getInstance().removeAllData();
					mBtnAdd.setPressed(m_bSelectMode);
				}
			}
			finish();
			return;
		case R.id.playlist_add_btn:
			if (m_bSelectMode) {

				ArrayList<ContentItem> arrUserSelectedMusic = new ArrayList<ContentItem>();
				int dataIdx, i;
				boolean bSelected;
				ContentItem userSelectedMusic;
				SparseBooleanArray sba = listView.getCheckedItemPositions();
				i = 0;
				if (sba.size() != 0) {
					if (sba.keyAt(0) == 0) {
						i = 1;
					}

					for (; i < sba.size(); i++) {
						dataIdx = sba.keyAt(i);
						bSelected = sba.valueAt(i);

						// data index 0 이면 맨 앞에 넣은 Select All Songs.

						if (bSelected) {// 존재가 true 이면.
							userSelectedMusic = adapter.getItem(dataIdx);
							arrUserSelectedMusic.add(userSelectedMusic);
						}
					}

					PlaylistManager playlistManager = PlaylistManager.getPlaylistManager();
					Playlist selectedPlaylist = playlistManager.getSelectedPlaylist();

					// Each chosen song gets the selected playlist's id and the current time in
					// milliseconds before the list is handed to insertMusic.
					for (i = 0; i < arrUserSelectedMusic.size(); i++) {
						userSelectedMusic = arrUserSelectedMusic.get(i);
						userSelectedMusic.setPlaylistId(selectedPlaylist.getPlaylistId());
						userSelectedMusic.setMiAddedID(BaseUtil.getCurrTimeToMillis());
					}

					listView.clearChoices();
					for (i = 0; i < listView.getChildCount(); i++) {
						listView.setItemChecked(i, false);
					}
					listView.post(new Runnable() {
						@Override
						public void run() {
							listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
						}
					});

					if (contentList.size() != 0) {
						contentList.remove(0);
					}

					adapter.notifyDataSetChanged();

					m_bSelectMode = m_bSelectMode ? false : true;
					mBtnAdd.setSelected(m_bSelectMode);
					mBtnAdd.setVisibility(View.VISIBLE);

					SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
					SelectedItemDataManagerBrowser.getInstance().removeAllData();
					// The songs were collected before the header was removed from contentList, so
					// that removal does not shift them.
					IGDBManager.sharedDBManager(mContext).insertMusic(arrUserSelectedMusic);

					// Closes the two earlier screens as well as this one.
					localServerActivity.finish();
					browseActivity.finish();
					finish();

					MainActivity.adMobHandler.sendEmptyMessage(13);

				}
				else {
					if (contentList.size() != 0) {
						contentList.remove(0);
					}
					adapter.notifyDataSetChanged();
					m_bSelectMode = m_bSelectMode ? false : true;
					mBtnAdd.setSelected(m_bSelectMode);
					mBtnAdd.setVisibility(View.VISIBLE);

					SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
					SelectedItemDataManagerBrowser.getInstance().removeAllData();

					localServerActivity.finish();
					browseActivity.finish();
					finish();

					MainActivity.adMobHandler.sendEmptyMessage(13);

				}
			}
			return;
		default:
			return;
		}

	}

	/**
	 * Shows a one-button dialog with a title and message in a custom layout. show() comes before
	 * setContentView so that the custom view replaces the content AlertDialog sets up when it is
	 * first shown.
	 */
	public void setTitleMessageDialog(String title, String message) {
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
		final AlertDialog alertDialog = alertDialogBuilder.create();
		View customView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_dialog_common_list,
				null);
		TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
		TextView messageTextView = (TextView) customView.findViewById(R.id.dialog_list_message);
		messageTextView.setVisibility(View.VISIBLE);

		Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);
		cancelBtn.setText("OK");

		titleTextView.setText(title);
		messageTextView.setText(message);

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		alertDialog.show();
		alertDialog.setContentView(customView);
	}

	/**
	 * Same as setTitleMessageDialog, but the message view keeps its layout default visibility and
	 * text.
	 */
	public void setTitleDialog(String title) {
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
		final AlertDialog alertDialog = alertDialogBuilder.create();
		View customView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_dialog_common_list,
				null);
		TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);

		Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);
		cancelBtn.setText("OK");

		titleTextView.setText(title);

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		alertDialog.show();
		alertDialog.setContentView(customView);
	}

	/**
	 * Enters select mode with multiple choice, the adapter's edit elements shown and a header item
	 * at index 0. The manager is sized from adapter.getCount() only after the header is added and
	 * the adapter notified, so its flag 0 lines up with list position 0.
	 */
	private void changeQueuelistSelectMode() {
		mBtnAdd.setVisibility(View.VISIBLE);
		m_bSelectMode = true;
		mBtnAdd.setSelected(m_bSelectMode);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		ContentItem item = new ContentItem();
		item.setTitle("Select All Songs");
		item.setAlbumArt("");
		item.setAlbumFileName("Select All Songs");
		adapter.setM_bShowEditElements(m_bSelectMode);
		contentList.add(0, item);
		adapter.notifyDataSetChanged();

		SelectedItemDataManagerBrowser manager = SelectedItemDataManagerBrowser.getInstance();
		manager.initSelectedItemData(adapter.getCount());
	}

	/**
	 * In multiple-choice mode, ListView has already toggled the clicked row's check state when
	 * this runs.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (m_bSelectMode) {
			SelectedItemDataManagerBrowser manager = SelectedItemDataManagerBrowser.getInstance();
			// A click on the header flips flag 0 and sets every flag and row to the new value.
			// From all unchecked, one click checks every row including the header, and a second
			// click clears them.
			if (position == 0) {
				manager.changeAllValueTo(manager.valueAt(0) ? false : true);
				for (int i = 0; i < adapter.getCount(); i++) {
					listView.setItemChecked(i, manager.valueAt(0));
				}
			}
			else {
				// A click on any other row clears the header's flag and check, because not every
				// row may still be chosen, and then copies each entry of the checked-position
				// array into the manager.
				manager.setValue(0, false);
				listView.setItemChecked(0, false);

				SparseBooleanArray sba = listView.getCheckedItemPositions();
				int dataIndex;
				boolean bSelected;
				for (int i = 0; i < sba.size(); i++) {
					dataIndex = sba.keyAt(i);
					bSelected = sba.valueAt(i);

					if (bSelected)
						manager.setValue(dataIndex, true);
					else
						manager.setValue(dataIndex, false);
				}
			}
		}
	}

	/**
	 * Sorts by title with a Collator for the default locale, so titles follow that locale's rules
	 * rather than raw char codes; this replaces the query's own TITLE ordering.
	 */
	private static final Comparator<ContentItem> myComparator = new Comparator<ContentItem>() {
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(ContentItem object1, ContentItem object2) {
			return collator.compare(object1.getTitle(), object2.getTitle());
		}
	};

}// class
