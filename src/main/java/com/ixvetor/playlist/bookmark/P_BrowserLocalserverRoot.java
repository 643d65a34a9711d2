/*
 * Shows the root menu of a local media source as a four-row list (music, photos, videos, folder)
 * and opens a child fragment for the tapped row inside the parent container. onCreate builds the
 * row items and the adapter before onCreateView attaches them to the list. Taps on a row's info
 * button reach mUIHandler through a message, which opens a dialog that saves that item as a
 * bookmark. The static mMainHandler accepts messages 7, 8 and 9 carrying a ContentItem and opens a
 * gallery, song-folder or video-folder fragment for it.
 */
package com.ixvetor.playlist.bookmark;

import android.app.AlertDialog;
import android.content.Context;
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
import com.torvovan.DLog;
import com.torvovan.PlaylistDBInfo;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.fragment.BaseContainer2Fragment;
import com.ixvetor.player.UIEvent;
import com.ixvetor.playlist.PlaylistMainViewController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class P_BrowserLocalserverRoot extends Fragment {
	public static final String TAG = "P_BrowserLocalserverRoot";
	public static final int LOCALALLSERVER_NOTIFICATION = 43522;
	/**
	 * Codes grouped by hundreds, music 1xx, photos 2xx, videos 3xx, folder 4xx, with the lower
	 * digits naming a level inside each section; no code in this class reads them.
	 */
	public static final int MY_MUSIC = 100;
	public static final int MY_MUSIC__ALL_SONG = 110;
	public static final int MY_MUSIC__ARTIST = 120;
	public static final int MY_MUSIC__ARTIST_DEFAULT = 121;
	public static final int MY_MUSIC__ARTIST_DEFAULT_ALBUM = 122;
	public static final int MY_MUSIC__ALBUM = 130;
	public static final int MY_MUSIC__ALBUM_DEFAULT = 131;
	public static final int MY_MUSIC__GENRE = 140;
	public static final int MY_MUSIC__GENRE_DEFAULT = 141;

	public static final int MY_PHOTOS = 200;
	public static final int MY_PHOTOS_DEFAULT = 210;
	
	public static final int MY_VIDEOS = 300;
	public static final int MY_VIDEOS__FOLDER = 310;
	
	public static final int MY_FOLDER = 400;
	public static final int MY_FOLDER_DEFAULT = 410;
	
	/**
	 * Static handlers are shared by every instance; mMainHandler is reassigned in each onCreate,
	 * so messages go to the most recently created fragment.
	 */
	public static Handler mLocalAllserverHandler = null;
	public static Handler mMainHandler = null;
	/**
	 * Set in onCreate and read when the adapter is constructed, so the adapter must be built after
	 * this is assigned.
	 */
	Context mContext;

	/**
	 * Row order is fixed: onItemClick maps positions 0 to 3 to music, photos, videos and folder,
	 * so reordering the adds here changes which screen each row opens.
	 */
	private ArrayList<ContentItem> arrItems = null;

	private BrowserLocalServerRootAdapter mLocalAllServerAdapter = null;
	
	private Button mBtnNaviLeft;
	private Button mBtnNaviRight1;
	private Button mBtnNaviRight2 = null;
	private TextView mTxtNaviTitle = null;
	private DragSortListView mListView = null;
	private ViewGroup mViewGroup = null;

	String strNaviTitle = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	
		// Every case needs a non-null ContentItem in msg.obj and a parent that is a
		// BaseContainer2Fragment, since the cast would fail otherwise.
		mMainHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Open all photos of the given item
				case 7:{
					if (msg.obj != null) {
						ContentItem mItems = (ContentItem)msg.obj;
						P_BrowserLocalServerGalleryAll galleryAll = new P_BrowserLocalServerGalleryAll();
						Bundle args = new Bundle();
						args.putString("titlename", mItems.getTitle());
						// The item title goes in both "titlename" and "where".
						args.putString("where", mItems.getTitle());
						galleryAll.setArguments(args);
					    ((BaseContainer2Fragment)getParentFragment()).replaceFragment(galleryAll, true);
					}
				}
				break;

				// Open the songs below the given folder path
				case 8:{
					if (msg.obj != null) {
						ContentItem mItems = (ContentItem)msg.obj;
						// A LIKE pattern with the item id plus "%" matches every file path that
						// starts with that id, for example id "/sdcard/Music" matches
						// "/sdcard/Music/a.mp3".
						String where = MediaStore.Audio.Media.DATA + " like ?";
						String[] whereArgs = new String[] { mItems.getId() + "%" };
						P_BrowserLocalFolderAllSong newBrowserLocalFolder = new P_BrowserLocalFolderAllSong();
						Bundle args = new Bundle();
						args.putString("titlename", mItems.getTitle());
						args.putString("where", where);
						args.putStringArray("whereArgs", whereArgs);
					    newBrowserLocalFolder.setArguments(args);
					    ((BaseContainer2Fragment)getParentFragment()).replaceFragment(newBrowserLocalFolder, true);
					}
				}
				break;
				
				// Open the videos below the given folder path
				case 9:{
					if (msg.obj != null) {
						ContentItem mItems = (ContentItem)msg.obj;
						// Same prefix query as message 8, passed to the video folder fragment
						// instead.
						String where = MediaStore.Audio.Media.DATA + " like ?";
						String[] whereArgs = new String[] { mItems.getId() + "%" };
						P_BrowserLocalFolderAllSong_V newBrowserLocalFolder = new P_BrowserLocalFolderAllSong_V();
						Bundle args = new Bundle();
						args.putString("titlename", mItems.getTitle());
						args.putString("where", where);
						args.putStringArray("whereArgs", whereArgs);
						newBrowserLocalFolder.setArguments(args);
					    ((BaseContainer2Fragment)getParentFragment()).replaceFragment(newBrowserLocalFolder, true);
					}
				}
				break;
			}
			}
		}; 
		
		// With no arguments the title stays empty, so every server id built below starts with a
		// slash.
		Bundle bundle = getArguments();
		if (bundle != null)
			strNaviTitle = bundle.getString("titlename");

		arrItems = new ArrayList<ContentItem>();

		ContentItem item0 = new ContentItem();
		// The server id joins the navigation title and the row label, for example title "Phone"
		// and label "My Music" give "Phone/My Music"; the id is set to the same string.
		item0.setServerId(String.format("%s/%s", strNaviTitle, getString(R.string.my_music)));
		item0.setId(item0.getServerId());
		item0.setServerName(strNaviTitle);
		item0.setTitle(getString(R.string.my_music));
		item0.setAlbumArtId(R.drawable.icon_mymusic);
		arrItems.add(item0);

		ContentItem item1 = new ContentItem();
		item1.setServerId(String.format("%s/%s", strNaviTitle, getString(R.string.my_photos)));
		item1.setId(item1.getServerId());
		item1.setServerName(strNaviTitle);
		item1.setTitle(getString(R.string.my_photos));
		item1.setAlbumArtId(R.drawable.icon_myphoto);
		arrItems.add(item1);

		ContentItem item2 = new ContentItem();
		item2.setServerId(String.format("%s/%s", strNaviTitle, getString(R.string.my_videos)));
		item2.setId(item2.getServerId());
		item2.setServerName(strNaviTitle);
		item2.setTitle(getString(R.string.my_videos));
		item2.setAlbumArtId(R.drawable.icon_myvideo);
		arrItems.add(item2);
		
		ContentItem item3 = new ContentItem();
		item3.setServerId(String.format("%s/%s", strNaviTitle, getString(R.string.my_folder)));
		item3.setId(item3.getServerId());
		item3.setServerName(strNaviTitle);
		item3.setTitle(getString(R.string.my_folder));
		item3.setAlbumArtId(R.drawable.icon_folder);
		arrItems.add(item3);

		// Built last so it sees the finished list and an assigned mContext.
		mLocalAllServerAdapter = new BrowserLocalServerRootAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated without attaching to the container, because the fragment manager
		// attaches the returned view itself.
		mViewGroup = (ViewGroup) inflater.inflate(
				R.layout.browserlocalallserver, container, false);

		mBtnNaviLeft = (Button) mViewGroup.findViewById(R.id.btn_left_navibar);
		mBtnNaviRight1 = (Button) mViewGroup.findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 = (Button) mViewGroup.findViewById(R.id.btn_right2_navibar);
		mTxtNaviTitle = (TextView) mViewGroup.findViewById(R.id.txt_center_navibar);
		mListView = (DragSortListView) mViewGroup.findViewById(android.R.id.list);
		// Row taps go to onItemClick, while taps on a row's info button go to onInfoClickListener;
		// the adapter makes that button non-focusable so both can work.
		mListView.setOnItemClickListener(onItemClickListener);

		mTxtNaviTitle.setText(strNaviTitle);
		mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);

		mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
		mBtnNaviRight1.setVisibility(View.GONE);
		// INVISIBLE hides the second right button but keeps its layout space, unlike GONE on the
		// first.
		mBtnNaviRight2.setVisibility(View.INVISIBLE);

		mBtnNaviLeft.setOnClickListener(onBackClickListener);
		mListView.setAdapter(mLocalAllServerAdapter);
		
		return mViewGroup;
	}
	
	/**
	 * Receives what 20481 from onInfoClickListener, whose obj is the ContentItem tagged on the
	 * tapped info button, and opens the bookmark dialog for it.
	 */
	public Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Show the favorite menu for the tapped item
			case 20481:
				if (msg.obj != null) {
					ContentItem cellPosition = (ContentItem) msg.obj;
					showSelectMenu(cellPosition);
				}
				break;
			}
		}
	};
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Each case passes the tapped item's title, server id and server name to a new
			// fragment and pushes it onto the parent container with replaceFragment(..., true);
			// positions outside 0 to 3 do nothing.
			switch(position) {
			
			case 0:
				P_BrowserLocalserver localserver = new P_BrowserLocalserver();
				Bundle args = new Bundle();
				args.putString("titlename", arrItems.get(position).getTitle());
				args.putString("serverid", arrItems.get(position).getServerId());
				args.putString("servername", arrItems.get(position).getServerName());
				localserver.setArguments(args);
			    ((BaseContainer2Fragment)getParentFragment()).replaceFragment(localserver, true);
				break;
				
			case 1:
				P_BrowserLocalServerGallery gallery = new P_BrowserLocalServerGallery();
				args = new Bundle();
				args.putString("titlename", arrItems.get(position).getTitle());
				args.putString("serverid", arrItems.get(position).getServerId());
				args.putString("servername", arrItems.get(position).getServerName());
				gallery.setArguments(args);
			    ((BaseContainer2Fragment)getParentFragment()).replaceFragment(gallery, true);
				break;
				
			case 2:
				P_BrowserLocalServerVideoViewController video = new P_BrowserLocalServerVideoViewController();
				args = new Bundle();
				args.putString("titlename", arrItems.get(position).getTitle());
				args.putString("serverid", arrItems.get(position).getServerId());
				args.putString("servername", arrItems.get(position).getServerName());
				video.setArguments(args);
			    ((BaseContainer2Fragment)getParentFragment()).replaceFragment(video, true);
				break;
				
			case 3:
				P_BrowserLocalServerFolderViewController folder = new P_BrowserLocalServerFolderViewController();
				args = new Bundle();
				args.putString("titlename", arrItems.get(position).getTitle());
				args.putString("serverid", arrItems.get(position).getServerId());
				args.putString("servername", arrItems.get(position).getServerName());
				folder.setArguments(args);
			    ((BaseContainer2Fragment)getParentFragment()).replaceFragment(folder, true);
				break;
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private View.OnClickListener onBackClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Going back is left to the activity, which handles BACK_FRAGMENTVIEW on its own
			// handler.
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
		}
	};

	private View.OnClickListener onInfoClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Posts to mUIHandler rather than calling showSelectMenu directly; the tag is the
			// ContentItem getView bound to this button.
			Message msg = new Message();
			msg.what = 20481;
			msg.obj = v.getTag();
			mUIHandler.sendMessage(msg);
		}
	};
	
	/**
	 * Builds a two-button dialog whose second button is relabelled as cancel; the first stores the
	 * item as a bookmark.
	 */
	public void showSelectMenu(final ContentItem cellPosition) {
		
		final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
		final AlertDialog alertDialog = alertBuilder.create();
		
		LayoutInflater alertInflate = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View customView = alertInflate.inflate(R.layout.alert_play_addto_favorite, null);
		
		final Button buttonFavorite = (Button) customView.findViewById(R.id.btn_alert_play);
		final Button btnRemove = (Button) customView.findViewById(R.id.btn_alert_addto);
		
		buttonFavorite.setText(R.string.add_to_favorite_folder);
		btnRemove.setVisibility(View.VISIBLE);
		
		buttonFavorite.setTypeface(MainActivity.SYSTEM_FONT);
		btnRemove.setText(R.string.cancel);

		btnRemove.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		buttonFavorite.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// The bookmark copies the item's id, title and server name, marks its source as
				// "Local" and uses sort option 0.
				PlaylistDBInfo bookmark = new PlaylistDBInfo();
				bookmark.objectId = cellPosition.getId();
				bookmark.objectName = cellPosition.getTitle();
				bookmark.objectServerName = cellPosition.getServerName();
				bookmark.objectUdn = "Local";
				bookmark.sortOption = 0;
				
				DLog.d(TAG, "ObjectServerName : " + bookmark.objectServerName);
				
				// The toast shows only when createBookMark reports success, but the bookmark page
				// refresh below is sent either way.
				if (MainActivity.dbBookmark.createBookMark(bookmark) != false) {
					UIEvent.setToastView(getActivity(), getString(R.string.vtuner_added));
					}
				PlaylistMainViewController.mMainHandler.sendEmptyMessage(PlaylistMainViewController.PAGE_PLAYLIST_BOOKMARK_REFRESH);

				alertDialog.dismiss();
			}
		});
		
		alertDialog.show();
		// The custom view is set after show(), because an AlertDialog installs its own layout when
		// first shown and would replace a view set earlier.
		alertDialog.setContentView(customView);
		alertDialog.setCanceledOnTouchOutside(false);
		// With cancel and outside taps disabled, only the two buttons can close the dialog.
		alertDialog.setCancelable(false);

	}
	
	/**
	 * Exposes arrItems to the list, one row per item, with the position doubling as the row id.
	 */
	private class BrowserLocalServerRootAdapter extends BaseAdapter {

		/**
		 * Initialized when the adapter is constructed, so mContext must already be set at that
		 * point.
		 */
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public BrowserLocalServerRootAdapter() {
		}

		@Override
		public int getCount() {
			return  arrItems.size();
		}

		@Override
		public Object getItem(int position) {
			return arrItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
		 */
		class CloudeViewHolder {
			TextView text_title;
			Button button_info;
			ImageView img_icon;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			CloudeViewHolder holder;

			// Three branches: a new row is inflated, a recycled row whose tag is a holder reuses
			// it, and a recycled row carrying any other tag is discarded and inflated fresh.
			if (convertView == null) {
				holder = new CloudeViewHolder();
				convertView = mInflater.inflate(R.layout.list_default_title_info,	null);
					
				holder.img_icon = (ImageView) convertView.findViewById(R.id.img_default_icon);
				holder.button_info = (Button) convertView.findViewById(R.id.button_default_info);
				holder.text_title = (TextView) convertView.findViewById(R.id.text_default_title);
				convertView.setTag(holder);
				
			} else if (convertView.getTag() instanceof CloudeViewHolder) {
				holder = (CloudeViewHolder) convertView.getTag();
			} else {
				holder = new CloudeViewHolder();
				convertView = mInflater.inflate(R.layout.list_default_title_info, null);
				
				holder.img_icon = (ImageView) convertView.findViewById(R.id.img_default_icon);
				holder.button_info = (Button) convertView.findViewById(R.id.button_default_info);
				holder.text_title = (TextView) convertView.findViewById(R.id.text_default_title);
				convertView.setTag(holder);
				
			}
			
			holder.text_title.setTypeface(MainActivity.SYSTEM_FONT);
			// Title and icon are rebound on every call because a recycled row still shows the
			// values of its previous position.
			holder.text_title.setText(arrItems.get(position).getTitle());
			holder.img_icon.setImageResource(arrItems.get(position).getAlbumartId());
			
			holder.button_info.setBackgroundResource(R.drawable.listview_brnext_on_off);
			// The tag is reset for each position so a recycled button reports its current item,
			// not the one it showed before.
			holder.button_info.setTag(arrItems.get(position));
			holder.button_info.setOnClickListener(onInfoClickListener);
			// A focusable button inside a row would take focus and block the list's item clicks,
			// so it is made non-focusable.
			holder.button_info.setFocusable(false);
			
			return convertView;
		}

	}
	
}
