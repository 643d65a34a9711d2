/*
 * Lists the device's media-store audio playlists, sorted by name, and lets the user open or play
 * one. showPlaylist fills arrPlaylist from a playlist query and keeps that cursor in mCursor. Each
 * entry's playlist id is its row index, so a row tap or the Play dialog moves mCursor back to that
 * row to read the real media-store _ID. A row tap forwards the id and name to
 * PlaylistMainViewController's handler. The info button posts OPTION_MENU to mMainHandler, whose
 * dialog loads the members and hands them to MainActivity's queue manager and handler.
 */
package com.ixvetor.playlist.phoneplaylist;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovan.ContentItem;
import com.torvovan.ContentPlaylist;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.playlist.PlaylistMainViewController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class PhonePlaylist extends Fragment {
	public static final String TAG = "PhonePlaylist";
	
	/**
	 * Built anew by each showPlaylist call; the adapter reads this field on every call, so a
	 * rebuilt list is seen after notifyDataSetChanged.
	 */
	private ArrayList<ContentPlaylist> arrPlaylist = null;
	private PhonePlaylistAdapter mPlaylistAdapter = null;
	/**
	 * Playlist query from showPlaylist; its row positions line up with arrPlaylist indexes, and
	 * showPlaylist rebuilds both together.
	 */
	private Cursor		  			mCursor = null;
	
	private Context	 mContext = null;
	public MainActivity actMain = null;
	
	private DragSortListView	mListView = null;
	private ViewGroup	mViewGroup = null;
	
	// Menu ( 43xxx )
	public static final int OPTION_MENU = 43520;
	public static final int REFRESH = 43521;

	/**
	 * Receives OPTION_MENU from the adapter's info button, with the row's ContentPlaylist as
	 * msg.obj; other message codes are ignored. It stays null until onCreateView has run.
	 */
	public Handler mMainHandler = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		actMain = (MainActivity) getActivity();
		mContext = getActivity();
		
		mViewGroup = (ViewGroup)inflater.inflate(R.layout.playlist_viewpager_lv, container, false);
		
		// 리스트 초기화 
		mListView = (DragSortListView)mViewGroup.findViewById(android.R.id.list);
		
		// Fills arrPlaylist before the adapter is created, because getCount reads it and would
		// fail on null.
		showPlaylist();
	
		mPlaylistAdapter = new PhonePlaylistAdapter();
		mListView.setAdapter(mPlaylistAdapter);
		mListView.setFocusable(false);
		mListView.setOnItemClickListener(onItemClickListener);
		
		mMainHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case OPTION_MENU : {
					ContentPlaylist cellmsg = (ContentPlaylist)msg.obj;
					showSelectMenu(cellmsg);
					break;
				}
				}
			}
		};
		
		return mViewGroup;
	}
	
	/**
	 * Shows a dialog whose only visible action is Play for the given playlist. Play resolves the
	 * playlist's media-store _ID from mCursor, loads its members, queues them from index 0 and
	 * starts the first track. If the cursor row is missing, the dialog just closes.
	 */
	public void showSelectMenu(ContentPlaylist cellPosition){
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();

		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View customView = inflater.inflate(R.layout.alert_play_addto_favorite, null);

		Button btnPlay = (Button)customView.findViewById(R.id.btn_alert_play);
		Button btnFavoriteAdd = (Button)customView.findViewById(R.id.btn_alert_addto);
		btnPlay.setText(R.string.vtuner_play);
		btnFavoriteAdd.setText(R.string.remove);
		// The second button of the shared layout is hidden, so only Play is offered here.
		btnFavoriteAdd.setVisibility(View.GONE);
		btnPlay.setTypeface(MainActivity.SYSTEM_FONT);
		
		btnPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				
				ContentPlaylist obj  = cellPosition;
			
				// getPlaylistId is a row index into mCursor. moveToPosition returns false if the
				// cursor has no such row, and then nothing is queued.
				if(mCursor.moveToPosition(obj.getPlaylistId())){
					String strid =  mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Playlists._ID));
					ArrayList<ContentItem>arrListContent = new ArrayList<ContentItem>();
					arrListContent = showPlaylistLibrary(strid);
					
					// 플레이
					MainActivity.mQueueManager.playIndex = 0;
					// The queue is replaced starting at index 0, and QUEUE_SETTING is posted
					// before STARTPLAY. Both go through the same handler, so they are handled in
					// that order.
					MainActivity.mQueueManager.setQueueDataAdd(arrListContent);
					MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);

					// An empty playlist still updates the queue but sends no STARTPLAY.
					if(!arrListContent.isEmpty()){
						// play the first track of the playlist
						Message msg = new Message();
						msg.what = MainActivity.STARTPLAY;
						msg.obj = arrListContent.get(0);
						MainActivity.mMainHandler.sendMessage(msg);
					}
				}
				AD.dismiss();
			}
		});

		AD.show();
		// setContentView follows show because AlertDialog installs its own layout when first shown
		// and would replace a view set earlier.
		AD.setContentView(customView);
		AD.setCanceledOnTouchOutside(false);
	}

	/**
	 * Returns one ContentItem per member of the playlist whose media-store _ID is mID, in the
	 * order the members query returns them. The list is empty when the query yields no cursor or
	 * no rows. Each member triggers a further Albums query, so the cost grows with playlist
	 * length.
	 */
	public ArrayList<ContentItem> showPlaylistLibrary(String mID){

		ContentItem info = null;
		ArrayList<ContentItem> arrListContent = new ArrayList<ContentItem>();

		// Builds the members URI by appending the id; for example, id 12 gives the external
		// playlists URI followed by /12/members.
		String _library_playlist = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI + "/" + mID + "/members";
		String DatamusicID = "";
		String DataalbumID = "";
		String Dataalbum = "";
		String DatamusicTitle = "";
		String Dataartist = "";
		String DataPlayTime = "";
		String DataURI = "";
		String albumarturi = null;

		Uri songUri = Uri.parse(_library_playlist);
		String[] proj = {	MediaStore.Audio.Playlists.Members.AUDIO_ID,
				MediaStore.Audio.Playlists.Members.ALBUM_ID,
				MediaStore.Audio.Playlists.Members.ALBUM,
				MediaStore.Audio.Playlists.Members.TITLE,
				MediaStore.Audio.Playlists.Members.ARTIST,
				MediaStore.Audio.Playlists.Members.DURATION,
				MediaStore.Audio.Playlists.Members.DATA,
				MediaStore.Audio.Playlists.Members.DISPLAY_NAME};

		String[] proj3 = {MediaStore.Audio.Media._ID,
				MediaStore.Audio.Albums.ALBUM_ART,
				MediaStore.Audio.Media.ALBUM};

		// the playlist cursor in mCursor stays open for item lookups
		Cursor songCursor = mContext.getContentResolver().query(songUri, proj, null, null, null);
		if(songCursor != null) {
			if(songCursor.moveToFirst()){
				int 	DatamusicIDCol = songCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID);
				int		DataalubmIDCol = songCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM_ID);
				int		DataalubmCol = songCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM);
				int		DatamusicTitleCol = songCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.TITLE);
				int		DataartistCol = songCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ARTIST);
				int		DataPlayTimeCol = songCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.DURATION);
				int		DataURICol = songCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.DATA);
				int		DatadisplayTypeCol = songCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.DISPLAY_NAME);

				do{
					DatamusicID = songCursor.getString(DatamusicIDCol);
					DataalbumID = songCursor.getString(DataalubmIDCol);
					Dataalbum = songCursor.getString(DataalubmCol);
					DatamusicTitle = songCursor.getString(DatamusicTitleCol);
					Dataartist = songCursor.getString(DataartistCol);
					DataPlayTime = songCursor.getString(DataPlayTimeCol);
					DataURI = songCursor.getString(DataURICol);
					songCursor.getString(DatadisplayTypeCol);

					Cursor musicCursorAlbumArt = null;
					String where2 = MediaStore.Audio.Media.ALBUM+"=?";
					String[] whereVal2;
					int albumartUriCol;
					// Album art is found by album name: the member's album column is matched
					// against the Albums table, and the inner loop keeps the ALBUM_ART of the last
					// matching row.
					whereVal2 = new String[]{songCursor.getString(songCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM))};
					musicCursorAlbumArt = mContext.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
							proj3, where2, whereVal2, null);
					albumartUriCol  = musicCursorAlbumArt.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);

					if(musicCursorAlbumArt.moveToFirst()){
						do{
							albumarturi = musicCursorAlbumArt.getString(albumartUriCol);
						}while(musicCursorAlbumArt.moveToNext());
					}
					musicCursorAlbumArt.close();

					info = new ContentItem();
					// Marks the item as a local library track. setAlbumArt gets the album id,
					// while setAlbumArtUri gets the art path from the Albums lookup.
					info.setLocalMode(1);
					info.setAuthor("library");
					info.setItemClass(8);
					info.setId(DatamusicID);
					info.setAlbum(Dataalbum);
					info.setAlbumArt(DataalbumID);
					info.setAlbumArtUri(albumarturi);
					info.setTitle(DatamusicTitle);
					info.setArtist(Dataartist);
					info.setURI(DataURI);
					info.setDuration(getDuration(DataPlayTime));

					arrListContent.add(info);

				}while(songCursor.moveToNext());	
			}
			songCursor.close();
		}
		return arrListContent;
	}

	/**
	 * Formats a millisecond string as h:mm:ss, or 00:mm:ss under an hour. For 185000, sec is 185,
	 * giving 00:03:05. For 3725000, sec is 3725, hour 1, min 62 % 60 = 2 and sec 5, giving "
	 * 1:02:05", since %2d pads a one-digit hour with a space. Null, empty and "0" give 00:00:00,
	 * and non-numeric text throws NumberFormatException from parseInt.
	 */
	public String getDuration(String duration){
		String s = "";
		if(duration != null && !duration.equals("") && !duration.equals("0")){
			int sec = Integer.parseInt(duration)/1000 ;  //ms to s
			int hour = sec/60/60;
			int min = sec/60%60;
			sec = sec%60%60;
			if(hour>0){
				s = String.format("%2d:%02d:%02d", hour, min, sec);
			}else{
				s = String.format("00:%02d:%02d", min, sec);
			}
		}else{
			s = "00:00:00";
		}
		return s ;
	}

	/**
	 * Queries every external playlist sorted by name and rebuilds arrPlaylist with one title-only
	 * ContentPlaylist per row, keeping the cursor in mCursor. When the query returns null or no
	 * rows, arrPlaylist stays empty.
	 */
	public void showPlaylist(){
		
		ContentPlaylist item = null;
		arrPlaylist = new ArrayList<ContentPlaylist>();
		
		String _data = MediaStore.Audio.Playlists.DATA;
	    String name = MediaStore.Audio.Playlists.NAME;
	    String _date_added = MediaStore.Audio.Playlists.DATE_ADDED;
	    String _date_modified = MediaStore.Audio.Playlists.DATE_MODIFIED;
	    String _id = MediaStore.Audio.Playlists._ID;
	    // strid counts rows from 0 and becomes each item's playlist id.
	    int	DataNameCol = 0, strid = 0;  
	    String DataName = "";
	    
	    mCursor = mContext.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
	                                                  new String[]{_id, name, _data, _date_added, _date_modified}, null, null, name);
	    if(mCursor != null) {
	    	if(mCursor.moveToFirst()){
	    		DataNameCol = mCursor.getColumnIndex(MediaStore.Audio.Playlists.NAME);  
			    do{
			    	DataName = mCursor.getString(DataNameCol);

				    item = new ContentPlaylist();
				    item.setPlayListLocal(true);
				    item.setTitle(DataName);
				    // the playlist id is the row position in mCursor
				    item.setPlaylistId(strid);

				    arrPlaylist.add(item);
				    strid++;
			    }while(mCursor.moveToNext());	
	    	}
	    }
	}
	
	// 현재 데이터로 리프레쉬
	public void getRefresh(){
		showPlaylist();
		// showPlaylist swapped in a new arrPlaylist; the adapter picks it up because it reads the
		// field rather than a saved reference.
		mPlaylistAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Adapter over arrPlaylist. Each row shows the playlist title, a fixed playlist icon and an
	 * info button that posts OPTION_MENU.
	 */
	private class PhonePlaylistAdapter extends BaseAdapter{
		private LayoutInflater inflater = null;
		
		public PhonePlaylistAdapter(){
			super();
			inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ContentPlaylist _item = arrPlaylist.get(position);
			
			PhonePlaylistViewHolder holder = null;
			
			if(convertView == null){
				holder = new PhonePlaylistViewHolder();
				convertView = inflater.inflate(R.layout.list_playlist_title_tracks, null);
				
				holder.text_title = (TextView)convertView.findViewById(R.id.text_track_title);
				holder.img_albumart = (ImageView)convertView.findViewById(R.id.image_track_albumart);
				holder.button_info = (Button)convertView.findViewById(R.id.button_track_info);
				
				convertView.setTag(holder);
			}
			else {
				Object obj = convertView.getTag();
				
				// A recycled view whose tag is not this holder type gets a freshly inflated row
				// instead of being cast.
				if(!(obj instanceof PhonePlaylistViewHolder)) {
					holder = new PhonePlaylistViewHolder();
					convertView = inflater.inflate(R.layout.list_playlist_title_tracks, null);
					
					holder.text_title = (TextView)convertView.findViewById(R.id.text_track_title);
					holder.img_albumart = (ImageView)convertView.findViewById(R.id.image_track_albumart);
					holder.button_info = (Button)convertView.findViewById(R.id.button_track_info);
					
					convertView.setTag(holder);
				} else {
					holder = (PhonePlaylistViewHolder)obj;
				}
			}
			
			holder.text_title.setTypeface(MainActivity.SYSTEM_FONT);
			holder.text_title.setText(_item.getTitle());
			holder.img_albumart.setImageResource(R.drawable.icon_playlist_on);
			// Keeping the button non-focusable lets taps on the rest of the row still reach the
			// list's item click listener.
			holder.button_info.setFocusable(false);
			// The row's ContentPlaylist rides on the button tag, so the shared onInfoClickListener
			// can send it as msg.obj.
			holder.button_info.setTag(_item);
			holder.button_info.setOnClickListener(onInfoClickListener);
			
			return convertView;
		}
		
		private View.OnClickListener onInfoClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = OPTION_MENU;
				msg.obj = v.getTag();
				mMainHandler.sendMessage(msg);
			}
		};
		
		class PhonePlaylistViewHolder{
			ImageView img_albumart;
			TextView text_title;
			Button button_info;
		}
		
	}
	
	/**
	 * Opens the tapped playlist. It reads _ID and NAME from mCursor at the stored row index and
	 * sends them, id first and then name, as an ArrayList to PlaylistMainViewController with
	 * PAGE_PLAYLIST_PHONELIBRARY. Nothing is sent if mCursor has no such row.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ContentPlaylist obj  = arrPlaylist.get(position);
			
			if(mCursor.moveToPosition(obj.getPlaylistId())){
				String strid =  mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Playlists._ID));
				String stridname =  mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Playlists.NAME));
				ArrayList<String> arrMsg = new ArrayList<String>();
				arrMsg.add(strid);
				arrMsg.add(stridname);
				// open the track list of the selected playlist
				Message msg = new Message();
				msg.what = PlaylistMainViewController.PAGE_PLAYLIST_PHONELIBRARY;
				msg.obj = arrMsg;
				PlaylistMainViewController.mMainHandler.sendMessage(msg);
			}
		}
	};
}
