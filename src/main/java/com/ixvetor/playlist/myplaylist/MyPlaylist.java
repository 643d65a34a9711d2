/*
 * Shows the user's saved playlists in a drag-sort list and lets the user create, rename, play or
 * delete them through custom dialogs. Playlists are read from MainActivity.mconnectDB into
 * arrPlaylist and ordered by SortSession using nSortOption. The inner adapter reads arrPlaylist
 * directly, so every change to the list is followed by notifyDataSetChanged or a fresh adapter.
 * Row info buttons and the delete confirmation talk back to the fragment through mMainHandler: its
 * OPTION_MENU message opens the per-row menu and its REFRESH message reloads and re-sorts. Row
 * taps and the play action are forwarded to handlers owned by PlaylistMainViewController and
 * MainActivity.
 */
package com.ixvetor.playlist.myplaylist;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvovan.ContentItem;
import com.torvovan.PlaylistDBInfo;
import com.torvovan.SortSession;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.playlist.PlaylistMainViewController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class MyPlaylist extends Fragment{
	
	public static final String TAG = "BookMarkPlaylist";
	/**
	 * What codes for mMainHandler; REFRESH is OPTION_MENU plus one (0xaa00 and 0xaa01), so the two
	 * cases in handleMessage stay distinct.
	 */
	public static final int OPTION_MENU = 0xaa00;
	public static final int REFRESH = OPTION_MENU + 0x01;
	
	/**
	 * Created in onCreateView and used by the adapter's info listener and the delete dialog, so
	 * those paths assume the view has already been created.
	 */
	public Handler mMainHandler = null;
	public Context mContext = null;
	
	private MyPlaylistAdapter mPlaylistAdapter = null;
	/**
	 * Backing list for the adapter; each reload or sort replaces the whole list rather than
	 * editing it in place, and positions sent by rows index into it.
	 */
	private ArrayList<PlaylistDBInfo> arrPlaylist = null;
	private DragSortListView mListView = null;
	private ViewGroup mViewGroup = null;
	/**
	 * Sort mode passed to SortSession; stays 0 until setSortOption or getRefresh sets it.
	 */
	private int nSortOption;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mViewGroup = (ViewGroup)inflater.inflate(R.layout.playlist_viewpager_lv, container, false);
		mListView = (DragSortListView)mViewGroup.findViewById(android.R.id.list);
		// mContext has to be set before getRefresh, because getRefresh builds a MyPlaylistAdapter
		// whose constructor gets its inflater from mContext.
		mContext = getContext();
		
		// Loads and sorts arrPlaylist; when the activity is attached it also sets an adapter,
		// which the next two lines replace with another adapter over the same list.
		getRefresh(nSortOption);
		mPlaylistAdapter = new MyPlaylistAdapter();
		mListView.setAdapter(mPlaylistAdapter);
		mListView.setOnItemClickListener(onItemClickListener);
		
		// Handler for messages from rows and dialogs; it is created after getRefresh, so it exists
		// only once the view is built.
		mMainHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case OPTION_MENU:
					// obj carries the row position boxed as an Integer, set as the info button's
					// tag in getView; a tap on row 3's info button arrives here as 3 and opens the
					// menu for arrPlaylist.get(3).
					int position = (Integer) msg.obj;
					showSelectMenu(position);
					break;

				case REFRESH:
					// Sent after a successful delete; re-reads the database with the current sort
					// mode and binds a new adapter.
					getRefresh(nSortOption);
					
					break;
				default:
					break;
				}
			}
		};
		return mViewGroup;
	}
	
	public void showPlaylist(){
		// A null result from the database becomes an empty list, so getCount can still return 0
		// instead of failing.
		arrPlaylist = MainActivity.mconnectDB.getPlaylist();
		if(arrPlaylist == null)
			arrPlaylist = new ArrayList<PlaylistDBInfo>();
		
		// When the callback receives a non-null list, that list replaces arrPlaylist; a null
		// result keeps the database order.
		SortSession.getSortingArrayList(new SortSession.ResponseSortingCallback() {
			@Override
			public void onResponse(ArrayList<PlaylistDBInfo> res) {
				if(res != null){
					arrPlaylist = res;
				}
			}
		}, nSortOption, arrPlaylist);
		
		
	}
	
	/**
	 * Only stores the mode; the list is not re-sorted until the next getRefresh or showPlaylist.
	 */
	public void setSortOption(int _sortoption){
		nSortOption = _sortoption;
	}
	/**
	 * Builds a name-entry dialog. The Done key and the positive button run the same steps: an
	 * empty name closes the dialog and shows a notice; otherwise createPlaylistWithName decides
	 * success, and a false result is reported as a duplicate name.
	 */
	public void createNewPlaylist(){
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		final View customView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_dialog_playlist, null);
		final EditText input = (EditText) customView.findViewById(R.id.dialog_playlist_edittext);
		Button positiveButton = (Button)customView.findViewById(R.id.dialog_playlist_btn_positive);
		Button negativeButton = (Button)customView.findViewById(R.id.dialog_playlist_btn_negative);
		
		positiveButton.setText(R.string.new_);
		negativeButton.setText(R.string.cancel);
		
		positiveButton.setTypeface(MainActivity.SYSTEM_FONT);
		negativeButton.setTypeface(MainActivity.SYSTEM_FONT);
		
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE){
					Editable E = input.getText();
					final String UserInputString = E.toString();
					if(UserInputString.equals("") || UserInputString == null){
						AD.dismiss();
						setTitleMessageDialog( R.string.notice, R.string.please_enter_playlist_name);
						// Returning false leaves the editor action unconsumed, so the keyboard's
						// default handling also runs.
						return false;
					}
					else{
						if(MainActivity.mconnectDB.createPlaylistWithName(UserInputString)){
							// Reloads and re-sorts the list before the adapter is told the data
							// changed, so the new playlist appears in sort order.
							showPlaylist();
							if(mPlaylistAdapter != null)
								mPlaylistAdapter.notifyDataSetChanged();
							setToastView(UserInputString);
						}
						else{
							setTitleMessageDialog( R.string.notice, R.string.same_playlist_name_exists);
						}
					}
					// Closes the entry dialog on both the success path and the duplicate-name
					// path; the notice dialog is a separate window and stays up.
					AD.dismiss();
				}
				return false;
			}
		});
		
		positiveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Editable E = input.getText();
				final String UserInputString = E.toString();
				if(UserInputString.equals("") || UserInputString == null){
					AD.dismiss();
					setTitleMessageDialog( R.string.notice, R.string.please_enter_playlist_name);
					return;
				}
				else{
					if(MainActivity.mconnectDB.createPlaylistWithName(UserInputString)){
						showPlaylist();
						if(mPlaylistAdapter != null)
							mPlaylistAdapter.notifyDataSetChanged();
						setToastView(UserInputString);
					}
					else{
						setTitleMessageDialog( R.string.notice, R.string.same_playlist_name_exists);
					}
				}
				AD.dismiss();
				
			}
		});
		
		negativeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AD.dismiss();
			}
		});
		
		// The custom layout is set after show. The two focus flags are cleared so the EditText in
		// it can receive focus and the soft keyboard, and the input mode then asks for the
		// keyboard to be visible.
		AD.show();
		
		AD.setContentView(customView);
		AD.setCanceledOnTouchOutside(false);
		AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
	}
	
	/**
	 * Same flow as createNewPlaylist, but renames oldName through editPlaylistName. The caller's
	 * menu dialog is closed first if it is still showing, so only the rename dialog remains.
	 */
	public void editNewPlaylist(AlertDialog ad, final String oldName){
		if(ad != null && ad.isShowing())ad.dismiss();
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		final View customView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_dialog_playlist, null);
		final EditText input = (EditText) customView.findViewById(R.id.dialog_playlist_edittext);
		Button positiveButton = (Button)customView.findViewById(R.id.dialog_playlist_btn_positive);
		Button negativeButton = (Button)customView.findViewById(R.id.dialog_playlist_btn_negative);
		
		positiveButton.setText(R.string.Edit);
		negativeButton.setText(R.string.cancel);
		positiveButton.setTypeface(MainActivity.SYSTEM_FONT);
		negativeButton.setTypeface(MainActivity.SYSTEM_FONT);
		input.setText(oldName);
		// Puts the cursor after the prefilled name; for "Road" the selection index is 4.
		input.setSelection(oldName.length());
		
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE){
					Editable E = input.getText();
					final String UserInputString = E.toString();
					if(UserInputString.equals("") || UserInputString == null){
						AD.dismiss();
						setTitleMessageDialog( R.string.notice, R.string.please_enter_playlist_name);
						return false;
					}
					else{
						// A false result is reported as a duplicate name, as in createNewPlaylist.
						if(MainActivity.mconnectDB.editPlaylistName(oldName, UserInputString)){
							showPlaylist();
							if(mPlaylistAdapter != null)
								mPlaylistAdapter.notifyDataSetChanged();
							// The toast reuses the added-playlist text and shows the new name.
							setToastView(UserInputString);
						}
						else{
							setTitleMessageDialog( R.string.notice, R.string.same_playlist_name_exists);
							
						}
					}
					AD.dismiss();
				}
				return false;
			}
		});
		
		positiveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Editable E = input.getText();
				final String UserInputString = E.toString();
				if(UserInputString.equals("") || UserInputString == null){
					AD.dismiss();
					setTitleMessageDialog( R.string.notice, R.string.please_enter_playlist_name);
					return;
				}
				else{
					if(MainActivity.mconnectDB.editPlaylistName(oldName, UserInputString)){
						showPlaylist();
						if(mPlaylistAdapter != null)
							mPlaylistAdapter.notifyDataSetChanged();
						setToastView(UserInputString);
					}
					else{
						setTitleMessageDialog( R.string.notice, R.string.same_playlist_name_exists);
						
					}
				}
				AD.dismiss();
				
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
		AD.setCanceledOnTouchOutside(false);
		AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
	}
	/**
	 * Per-row menu with play, rename and remove actions. cellPosition indexes arrPlaylist, and
	 * each action reads the playlist name from it again at the moment it is clicked.
	 */
	public void showSelectMenu(final int cellPosition){
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		final View customView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alert_play_addto_favorite, null);
		Button btnPlay = (Button)customView.findViewById(R.id.btn_alert_play);
		Button btnRemove = (Button)customView.findViewById(R.id.btn_alert_addto);
		Button btnEdit = (Button)customView.findViewById(R.id.btn_alert_edit);
		
		btnPlay.setText(R.string.vtuner_play);
		btnRemove.setText(R.string.remove);
		btnEdit.setText(R.string.edit_playlist_name);
		
		btnRemove.setVisibility(View.VISIBLE);
		btnEdit.setVisibility(View.VISIBLE);
		
		btnPlay.setTypeface(MainActivity.SYSTEM_FONT);
		btnRemove.setTypeface(MainActivity.SYSTEM_FONT);
		btnEdit.setTypeface(MainActivity.SYSTEM_FONT);
		
		btnPlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				ArrayList<ContentItem> arrSelectItem = new ArrayList<ContentItem>();
				// Loads the playlist's items by name; a null or empty playlist just closes the
				// menu without touching the queue.
				arrSelectItem = MainActivity.mconnectDB.loadPlaylistWithName(arrPlaylist.get(cellPosition).objectName);
				if(arrSelectItem == null || arrSelectItem.size() == 0){
					AD.dismiss();
					return;
				}
				
				AD.dismiss();
				
				// Restarts the queue at its first item and adds the loaded items. It then posts
				// QUEUE_SETTING before STARTPLAY to the same handler, so the queue message is
				// handled first; STARTPLAY carries item 0, matching playIndex.
				MainActivity.mQueueManager.playIndex = 0;
				MainActivity.mQueueManager.setQueueDataAdd(arrSelectItem);
				
				MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
				
				Message msg = new Message();
				msg.what = MainActivity.STARTPLAY;
				msg.obj = arrSelectItem.get(0);
				MainActivity.mMainHandler.sendMessage(msg);
				
			}
		});
		btnEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes this menu dialog so editNewPlaylist can close it before opening the
				// rename dialog.
				editNewPlaylist(AD, arrPlaylist.get(cellPosition).objectName);
			}
		});
		btnRemove.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The menu closes before the confirmation appears; cancelling the confirmation
				// does not reopen it.
				AD.dismiss();
				AlertDialog.Builder Ad2 = new AlertDialog.Builder(getActivity());
				final AlertDialog NewAlert2 = Ad2.create();
				final View customView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alert_delete, null);
				TextView txt_message = (TextView)customView.findViewById(R.id.txt_alertdelete_message);
				Button btn_cancel = (Button)customView.findViewById(R.id.btn_alertdelete_cancel);
				Button btn_remove = (Button)customView.findViewById(R.id.btn_alertdelete_remove);
				txt_message.setText(R.string.are_you_sure_to_remove_items);
				btn_cancel.setText(R.string.cancel);
				btn_remove.setText(R.string.remove);
				txt_message.setTypeface(MainActivity.SYSTEM_FONT);
				btn_cancel.setTypeface(MainActivity.SYSTEM_FONT);
				btn_remove.setTypeface(MainActivity.SYSTEM_FONT);
				
				btn_cancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						NewAlert2.dismiss();
					}
				});
				btn_remove.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// Only a successful delete sends REFRESH through mMainHandler, which
						// reloads from the database and rebuilds the adapter; on failure the list
						// stays as it was.
						if(MainActivity.mconnectDB.deletePlaylistWithName(arrPlaylist.get(cellPosition).objectName)){
							mMainHandler.sendEmptyMessage(REFRESH);
							
						}
						NewAlert2.dismiss();
					}
				});
				NewAlert2.show();
				NewAlert2.setContentView(customView);
				NewAlert2.setCanceledOnTouchOutside(false);
			}
		});
		
		// Shown before setContentView, as with the other dialogs here; touching outside does not
		// close it.
		AD.show();
		AD.setContentView(customView);
		AD.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Stores the sort mode. Only while the fragment is attached to an activity does it reload from
	 * the database, sort, and bind a new adapter; showPlaylist sorts once and this call sorts
	 * again with the same mode. mListView must already exist, which onCreateView ensures.
	 */
	public void getRefresh(int sortOption){
		nSortOption = sortOption;
		if(getActivity() != null){
			showPlaylist();
			SortSession.getSortingArrayList(new SortSession.ResponseSortingCallback() {
				@Override
				public void onResponse(ArrayList<PlaylistDBInfo> res) {
					if(res != null){
						arrPlaylist = res;
					}
				}
			}, nSortOption, arrPlaylist);
			
			mPlaylistAdapter = new MyPlaylistAdapter();
			mListView.setAdapter(mPlaylistAdapter);
		}
	}
	
	/**
	 * Row taps go to PlaylistMainViewController with the position in arg1 and the playlist name in
	 * obj.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Message msg = new Message();
			msg.what = PlaylistMainViewController.PAGE_PLAYLIST_DBLIBRARY;
			msg.arg1 = position;
			msg.obj = arrPlaylist.get(position).objectName;
			PlaylistMainViewController.mMainHandler.sendMessage(msg);
		}
	};

	/**
	 * Adapter that reads arrPlaylist at every call rather than keeping its own copy, so a replaced
	 * list appears after notifyDataSetChanged or rebinding.
	 */
	private class MyPlaylistAdapter extends BaseAdapter {
		
		private LayoutInflater inflater = null;
		
		public MyPlaylistAdapter() {
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		/**
		 * One listener is shared by all rows; the row is identified by the button's tag, which
		 * getView sets to the position.
		 */
		private View.OnClickListener onInfoClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = OPTION_MENU;
				msg.obj = v.getTag();
				mMainHandler.sendMessage(msg);
			}
		};

		@Override
		public int getCount() {
			return arrPlaylist.size();
		}

		@Override
		public Object getItem(int position) {
			return arrPlaylist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they change when the list is re-sorted.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			
			// Builds a PlaylistDBInfo from the list entry and uses only its objectName.
			PlaylistDBInfo cellItem = new PlaylistDBInfo(arrPlaylist.get(position));

			MyPlaylistAdapterViewHodler holder = null;
			// New rows, and recycled views whose tag is not this holder type, are inflated fresh;
			// only views tagged with a holder are reused.
			if (convertView == null) {
				holder = new MyPlaylistAdapterViewHodler();
				convertView = inflater.inflate(R.layout.list_playlist_title_tracks, null);
				
				holder.text_title = (TextView) convertView.findViewById(R.id.text_track_title);
				holder.img_albumart = (ImageView) convertView.findViewById(R.id.image_track_albumart);
				holder.button_info = (Button) convertView.findViewById(R.id.button_track_info);
				convertView.setTag(holder);
				
			}else if(!(convertView.getTag() instanceof MyPlaylistAdapterViewHodler)){
				holder = new MyPlaylistAdapterViewHodler();
				convertView = inflater.inflate(R.layout.list_playlist_title_tracks, null);
				
				holder.text_title = (TextView) convertView.findViewById(R.id.text_track_title);
				holder.img_albumart = (ImageView) convertView.findViewById(R.id.image_track_albumart);
				holder.button_info = (Button) convertView.findViewById(R.id.button_track_info);
				convertView.setTag(holder);
					
			}else{
				holder = (MyPlaylistAdapterViewHodler) convertView.getTag();
					
			}
			holder.text_title.setTypeface(MainActivity.SYSTEM_FONT);
			holder.text_title.setText(cellItem.objectName);
			holder.img_albumart.setImageResource(R.drawable.icon_playlist_on);
			// A focusable button inside a row would stop the ListView's item click, so it is made
			// non-focusable to keep row taps working.
			holder.button_info.setFocusable(false);
			// The tag is set again on every bind because a recycled row may have belonged to
			// another position.
			holder.button_info.setTag(position);
			holder.button_info.setOnClickListener(onInfoClickListener);

			return convertView;
		}

		class MyPlaylistAdapterViewHodler {
			TextView text_title;
			ImageView img_albumart;
			Button button_info;
		}
	}
	
	/**
	 * Takes string resource ids for the title and message and shows them in a dialog with a single
	 * OK button that only closes it.
	 */
	public void setTitleMessageDialog(int title, int message){	
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();
		final View customView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_dialog_common_list, null);
		final TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
		final TextView messageTextView = (TextView) customView.findViewById(R.id.dialog_list_message);
		messageTextView.setVisibility(View.VISIBLE);
		final Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);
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
	 * Short, centered toast with a custom layout. Its text is the title in quotes followed by the
	 * added_playlist string, and it is used after both create and rename.
	 */
	public void setToastView(String title){
		View customView;
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		customView = inflater.inflate(R.layout.customtoastview, null);
		TextView text = (TextView)customView.findViewById(R.id.txt_toast);
		text.setText("\"" + title + "\" "+getString(R.string.added_playlist));
		text.setTypeface(MainActivity.SYSTEM_FONT);
		
		Toast toast = new Toast(getActivity());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(customView);
		toast.show();
	}
}
