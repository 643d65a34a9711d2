/*
 * Shows the tracks of one media-store playlist and plays them on tap. onCreate takes the playlist
 * id and title from the fragment arguments under the keys "id" and "titlename". onCreateView sets
 * up a navigation bar with only the back button visible, then showList queries the playlist's
 * members into arrListContent and wraps them in a PlaylistLibraryAdapter. A row tap hands the
 * whole list to MainActivity's queue manager with the tapped index and posts QUEUE_SETTING and
 * then STARTPLAY. The back button posts BACK_FRAGMENTVIEW.
 */
package com.ixvetor.playlist.phoneplaylist;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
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
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.localserver.LocalServer_Util;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class PlaylistLibrary extends Fragment {

	public static final String TAG = "PlaylistLibrary";

	/**
	 * Filled by showList. The adapter and the item click listener share this same list, so a row
	 * position indexes the same track in both.
	 */
	private ArrayList<ContentItem> arrListContent = null;
	private PlaylistLibraryAdapter mPlaylistLibraryAdapter = null;
	/**
	 * Members cursor, used only inside showPlaylistLibrary and closed at its end.
	 */
	private Cursor				 mCursor = null;

	private Context	 mContext = null;
	
	private Button mBtnNaviLeft, mBtnNaviRight1;
	private Button mBtnNaviRight2 = null;
	private TextView		mTxtNaviTitle = null;
	private DragSortListView	mListView = null;
	private ViewGroup	mViewGroup = null;
	
	/**
	 * Set from the arguments in onCreate and read in onCreateView, so the arguments must be in
	 * place before the fragment is created.
	 */
	private String id = "";
	private String titlename = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = getActivity();
		
		Bundle bundle = getArguments();
		if (bundle != null) {
			titlename = bundle.getString("titlename");
			id = bundle.getString("id");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		mViewGroup = (ViewGroup)inflater.inflate(R.layout.playlistlibrary, container, false);
		
		mBtnNaviLeft = (Button)mViewGroup.findViewById(R.id.btn_left_navibar);
		mBtnNaviRight1 = (Button)mViewGroup.findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 = (Button)mViewGroup.findViewById(R.id.btn_right2_navibar);
		mTxtNaviTitle = (TextView)mViewGroup.findViewById(R.id.txt_center_navibar);
		
		mListView = (DragSortListView)mViewGroup.findViewById(android.R.id.list);
		
		mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_back);

		mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);
		mBtnNaviRight1.setVisibility(View.GONE);
		mBtnNaviRight2.setVisibility(View.GONE);
		
		mBtnNaviLeft.setOnClickListener(onNaviLeftClickListener);
		
		mTxtNaviTitle.setText(titlename);
		
		// showList must run before setAdapter because it creates mPlaylistLibraryAdapter. Without
		// an attached activity the adapter stays null.
		showList(id);
		
		mListView.setAdapter(mPlaylistLibraryAdapter);
		mListView.setOnItemClickListener(onItemClickListener);
		
		return mViewGroup;
	}

	/**
	 * Rebuilds arrListContent and creates a new adapter over it. Without an attached activity it
	 * does nothing, leaving the previous list and adapter.
	 */
	public void showList(String id){
		if(getActivity() != null) {
			arrListContent = new ArrayList<ContentItem>();

			showPlaylistLibrary(id);

			mPlaylistLibraryAdapter = new PlaylistLibraryAdapter(getActivity(), arrListContent);
		}
	}

	/**
	 * Appends one ContentItem per playlist member to arrListContent, in cursor order. If the query
	 * returns null or no rows, the list stays empty. It uses the same member mapping as
	 * PhonePlaylist.showPlaylistLibrary, plus the SIZE column.
	 */
	public void showPlaylistLibrary(String mID){
		ContentItem info = null;

		String _library_playlist = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI + "/" + mID + "/members";

		String DatamusicID = "";
		String DataalbumID = "";
		String Dataalbum = "";
		String DatamusicTitle = "";
		String Dataartist = "";
		String DataPlayTime = "";
		String DataURI = "";
		String DataSize = "";
		String albumarturi = null;

		Uri songUri = Uri.parse(_library_playlist);
		String[] proj = {	MediaStore.Audio.Playlists.Members.AUDIO_ID,
				MediaStore.Audio.Playlists.Members.ALBUM_ID,
				MediaStore.Audio.Playlists.Members.ALBUM,
				MediaStore.Audio.Playlists.Members.TITLE,
				MediaStore.Audio.Playlists.Members.ARTIST,
				MediaStore.Audio.Playlists.Members.DURATION,
				MediaStore.Audio.Playlists.Members.DATA,
				MediaStore.Audio.Playlists.Members.DISPLAY_NAME,
				MediaStore.Audio.Playlists.Members.SIZE};

		String[] proj3 = {MediaStore.Audio.Media._ID,
				MediaStore.Audio.Albums.ALBUM_ART,
				MediaStore.Audio.Media.ALBUM};

		mCursor = mContext.getContentResolver().query(songUri, proj, null, null, null);
		if(mCursor != null) {
			if(mCursor.moveToFirst()){
				int 	DatamusicIDCol = mCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID);
				int		DataalubmIDCol = mCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM_ID);
				int		DataalubmCol = mCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM);
				int		DatamusicTitleCol = mCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.TITLE);
				int		DataartistCol = mCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ARTIST);
				int		DataPlayTimeCol = mCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.DURATION);
				int		DataURICol = mCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.DATA);
				int		DatadisplayTypeCol = mCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.DISPLAY_NAME);
				int		size = mCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.SIZE);

				do{
					DatamusicID = mCursor.getString(DatamusicIDCol);
					DataalbumID = mCursor.getString(DataalubmIDCol);
					Dataalbum = mCursor.getString(DataalubmCol);
					DatamusicTitle = mCursor.getString(DatamusicTitleCol);
					Dataartist = mCursor.getString(DataartistCol);
					DataPlayTime = mCursor.getString(DataPlayTimeCol);
					DataURI = mCursor.getString(DataURICol);
					mCursor.getString(DatadisplayTypeCol);
					DataSize = mCursor.getString(size);

					Cursor musicCursorAlbumArt = null;
					String where2 = MediaStore.Audio.Media.ALBUM+"=?";
					String[] whereVal2;
					int albumartUriCol;
					// Each member costs one extra Albums query matching on album name; the inner
					// loop keeps the ALBUM_ART of the last matching row.
					whereVal2 = new String[]{mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM))};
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
					info.setLocalMode(1);
					info.setAuthor("library");
					info.setItemClass(8);
					info.setId(DatamusicID);
					info.setAlbum(Dataalbum);
					// setAlbumArt receives the album id, which the adapter later parses as an
					// integer for artwork lookup.
					info.setAlbumArt(DataalbumID);
					info.setAlbumArtUri(albumarturi);
					info.setTitle(DatamusicTitle);
					info.setArtist(Dataartist);
					info.setURI(DataURI);
					info.setDuration(getDuration(DataPlayTime));
					info.setSize(DataSize);

					arrListContent.add(info);

				}while(mCursor.moveToNext());
			}
			mCursor.close();
		}
	}

	/**
	 * Turns a millisecond string into h:mm:ss, or 00:mm:ss under an hour. For example, 59000 gives
	 * 00:00:59, and 7200000 gives " 2:00:00" with a space-padded hour. Null, empty or "0" give
	 * 00:00:00, and non-numeric text throws NumberFormatException.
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
	
	// Queue the whole playlist and play from the tapped track
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// The queue gets the full list with the tapped position as playIndex, while STARTPLAY
			// carries the tapped item itself. Both messages go through the same handler, so
			// QUEUE_SETTING is handled first.
			MainActivity.mQueueManager.playIndex = position;
			MainActivity.mQueueManager.setQueueDataAdd(arrListContent);
			
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);

			Message msg = new Message();
			msg.what = MainActivity.STARTPLAY;
			msg.obj = arrListContent.get(position);
			MainActivity.mMainHandler.sendMessage(msg);
		}
	};
	
	// 상단 네비게이션 좌측버튼을 눌렀을때 
	private View.OnClickListener onNaviLeftClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
		}
	};

	/**
	 * Adapter over the list passed in, which here is arrListContent itself; rows show the title,
	 * artist and album artwork.
	 */
	private class PlaylistLibraryAdapter extends BaseAdapter {
		/**
		 * Shadows the fragment's mContext and holds the activity passed to the constructor.
		 */
		private Context mContext = null;
		private LayoutInflater inflater = null;
		private ArrayList<ContentItem> mArrPlaylists = null;

		public PlaylistLibraryAdapter(Context a_ctx, ArrayList<ContentItem> a_arrPlaylists) {
			mContext = a_ctx;
			mArrPlaylists = a_arrPlaylists;

			inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mArrPlaylists.size();
		}

		@Override	
		public Object getItem(int a_nPosition) {
			return mArrPlaylists.get(a_nPosition);
		}

		@Override	
		public long getItemId(int a_nPosition) {
			return a_nPosition;
		}

		@Override
		public View getView(int a_nPosition, View a_cnvtView, ViewGroup a_nParent) {
			String title = mArrPlaylists.get(a_nPosition).getTitle();
			String artist = mArrPlaylists.get(a_nPosition).getArtist();
			String url = mArrPlaylists.get(a_nPosition).getAlbumArt();

			ViewHolder holder;
			if (a_cnvtView == null) {
				holder = new ViewHolder();
				a_cnvtView = inflater.inflate(R.layout.layout_playlist_list_titleartist, null);
				holder._img = (ImageView)a_cnvtView.findViewById(R.id.playlist_item_img);
				holder._artist = (TextView)a_cnvtView.findViewById(R.id.playlist_item_singer_txt);
				holder._title = (TextView)a_cnvtView.findViewById(R.id.playlist_item_title_txt);
				a_cnvtView.setTag(holder);
			}
			else {
				// Recycled views are cast straight to ViewHolder, since only this adapter inflates
				// rows for this list.
				holder = (ViewHolder)a_cnvtView.getTag();
			}

			// url holds the album id
			if(url != null && !url.equals("")){
				// Artwork is decoded at 100 by 100 each time a row is bound. A null result or a
				// missing album id falls back to the music icon, and parseInt throws if the stored
				// id is not numeric.
				Bitmap albumArt = LocalServer_Util.getArtworkQuick(mContext, Integer.parseInt(url), 100, 100);
				if(albumArt == null){
					holder._img.setImageResource(R.drawable.queue_icon_music);
				}else{
					holder._img.setImageBitmap(albumArt);
				}
			}else{
				holder._img.setImageResource(R.drawable.queue_icon_music);
			}
			holder._title.setTypeface(MainActivity.SYSTEM_FONT);
			holder._artist.setTypeface(MainActivity.SYSTEM_FONT);

			holder._title.setText(title);
			holder._artist.setText(artist);

			return a_cnvtView;
		}

		class ViewHolder {
			ImageView _img;
			TextView _artist;
			TextView _title;
		}
	}
}
