/*
 * Shows a fixed list of four local-content entries (music, photos, videos, folders) and opens the
 * matching browser fragment when one is tapped. onCreate builds the entries from the "titlename"
 * argument and creates the adapter, and onCreateView binds that adapter and the navigation bar.
 * Every navigation swaps in the new fragment through the parent BaseContainerFragment, so this
 * fragment must be hosted inside one. A static handler opens gallery or folder-song screens for
 * messages 7, 8 and 9. Each row's info button goes through mUIHandler to a dialog that saves the
 * entry as a bookmark.
 */
package com.ixvetor.browser;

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
import com.ixvetor.fragment.BaseContainerFragment;
import com.ixvetor.player.UIEvent;
import com.ixvetor.playlist.PlaylistMainViewController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class BrowserLocalserverRoot extends Fragment
{
	/**
	 * Set from getActivity() in onCreate. The adapter constructor reads it, so the adapter must be
	 * created after this assignment.
	 */
	Context mContext;
	
	public static final String TAG = "P_BrowserLocalserverRoot";
	public static final int LOCALALLSERVER_NOTIFICATION = 43522;
	/**
	 * Root entries in display order. onItemClick uses list positions 0 to 3 directly as indexes
	 * into this list, so the order here fixes which screen each row opens.
	 */
	private ArrayList<ContentItem> arrItems = null;
	private BrowserLocalServerRootAdapter mLocalAllServerAdapter = null;

	private Button mBtnNaviLeft = null;
	private Button mBtnNaviRight1 = null;
	private Button mBtnNaviRight2 = null;
	private TextView mTxtNaviTitle = null;
	private DragSortListView mListView = null;
	
	public static Handler mLocalAllserverHandler = null;
	/**
	 * Static, so it is shared by all instances. Each onCreate replaces it, so messages posted to
	 * it reach the most recently created instance.
	 */
	public static Handler mMainHandler = null;

	ViewGroup roots;
	/**
	 * Stays empty when the fragment has no arguments. It is shown as the bar title and used as the
	 * prefix of every entry's server id.
	 */
	String strNaviTitle = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext =  getActivity();

		mMainHandler = new Handler() 
		{
			public void handleMessage(Message msg) 
			{
				switch (msg.what) {
				// Message 7 with a ContentItem opens the full photo gallery. The item's title is
				// passed both as the display title and as the "where" argument. Messages with a
				// null obj are ignored here and in the other cases.
				case 7:
				{
					if(msg.obj != null)
					{
						ContentItem mItems = (ContentItem)msg.obj;
						BrowserLocalServerGalleryAll galleryAll = new BrowserLocalServerGalleryAll();
						Bundle args = new Bundle();
						args.putString("titlename",mItems.getTitle());
						args.putString("where", mItems.getTitle());
						galleryAll.setArguments(args);
						((BaseContainerFragment) getParentFragment()).replaceFragment(galleryAll, true);
					}
				}
				break;
				case 8:
				{
					if(msg.obj != null)
					{
						ContentItem mItems = (ContentItem)msg.obj;
						// Matches on a prefix of the media file path. If getAlbum() returned
						// "/sdcard/Music", the argument would be "/sdcard/Music%", and every audio
						// row whose DATA starts with that text would match.
						String where = MediaStore.Audio.Media.DATA + " like ?";	
						String[] whereArgs = {mItems.getAlbum()+"%"};

						BrowserLocalFolderAllSong newBrowserLocalFolder = new BrowserLocalFolderAllSong();
						Bundle args = new Bundle();
						args.putString("titlename",mItems.getTitle());
						args.putString("where", where);
						args.putStringArray("whereArgs", whereArgs);
						newBrowserLocalFolder.setArguments(args);
						((BaseContainerFragment) getParentFragment()).replaceFragment(newBrowserLocalFolder, true);
					}				
				}
				break;
				
				case 9:
				{
					if(msg.obj != null)
					{
						ContentItem mItems = (ContentItem)msg.obj;
						// The same prefix query as message 8, but against the video table, opening
						// the video folder list.
						String where = MediaStore.Video.Media.DATA + " like ?";	
						String[] whereArgs = {mItems.getAlbum()+"%"};

						BrowserLocalFolderAllSong_V newBrowserLocalFolder = new BrowserLocalFolderAllSong_V();
						Bundle args = new Bundle();
						args.putString("titlename",mItems.getTitle());
						args.putString("where", where);
						args.putStringArray("whereArgs", whereArgs);
						newBrowserLocalFolder.setArguments(args);
						((BaseContainerFragment) getParentFragment()).replaceFragment(newBrowserLocalFolder, true);
					}				
				}
				break;
				
				}
			}
		};
		
		
		Bundle bundle= getArguments();
		if(bundle != null)
		{
			strNaviTitle = bundle.getString("titlename");
		}
		
		// Rebuilt on every onCreate, so the four entries always reflect the current title
		// argument.
		arrItems = new ArrayList<ContentItem>();
		
		ContentItem root1 = new ContentItem();
		// Server id is "title/label". For example, title "Phone" with label "My Music" gives
		// "Phone/My Music". It is also used as the item id, so the same entry under a different
		// title gets a different id.
		root1.setServerId(String.format("%s/%s", strNaviTitle, getString(R.string.my_music)));
		root1.setId(root1.getServerId());
		root1.setServerName(strNaviTitle);
		root1.setTitle(getString(R.string.my_music));
		root1.setAlbumArtId(R.drawable.icon_mymusic);
		arrItems.add(root1);

		ContentItem root2 = new ContentItem();
		root2.setServerId(String.format("%s/%s", strNaviTitle, getString(R.string.my_photos)));
		root2.setId(root2.getServerId());
		root2.setServerName(strNaviTitle);
		root2.setTitle(getString(R.string.my_photos));
		root2.setAlbumArtId(R.drawable.icon_myphoto);
		arrItems.add(root2);

		ContentItem root3 = new ContentItem();
		root3.setServerId(String.format("%s/%s", strNaviTitle, getString(R.string.my_videos)));
		root3.setId(root3.getServerId());
		root3.setServerName(strNaviTitle);
		root3.setTitle(getString(R.string.my_videos));
		root3.setAlbumArtId(R.drawable.icon_myvideo);
		arrItems.add(root3);
				
		ContentItem root4 = new ContentItem();
		root4.setServerId(String.format("%s/%s", strNaviTitle, getString(R.string.my_folder)));
		root4.setId(root4.getServerId());
		root4.setServerName(strNaviTitle);
		root4.setTitle(getString(R.string.my_folder));
		root4.setAlbumArtId(R.drawable.icon_folder);
		arrItems.add(root4);
				
			
		// Created last because its constructor needs mContext, and getCount reads arrItems.
		mLocalAllServerAdapter = new BrowserLocalServerRootAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle saved)
	{
		// Inflated with attachToRoot false; the container adds the view itself.
		roots=(ViewGroup)inflater.inflate(R.layout.browserlocalallserver, container, false);
		
		mBtnNaviLeft = (Button)roots.findViewById(R.id.btn_left_navibar);
		mBtnNaviRight1 = (Button)roots.findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 = (Button)roots.findViewById(R.id.btn_right2_navibar);
		mTxtNaviTitle = (TextView)roots.findViewById(R.id.txt_center_navibar);
		mListView = (DragSortListView)roots.findViewById(android.R.id.list);
		mListView.setOnItemClickListener(onItemClickListener);
	    
		mTxtNaviTitle.setText(strNaviTitle);
		mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);
		mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
		// GONE removes the first right button from the layout, while INVISIBLE hides the second
		// but keeps its space.
		mBtnNaviRight1.setVisibility(View.GONE);
		mBtnNaviRight2.setVisibility(View.INVISIBLE);
		mBtnNaviLeft.setOnClickListener(onBackClickListener);
		mListView.setAdapter(mLocalAllServerAdapter);
		
		return roots;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{	
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Positions follow arrItems order: 0 music, 1 photos, 2 videos, 3 folders. Each branch passes
	 * the tapped entry's title, server id and server name to the new fragment, then swaps it in
	 * through the parent container.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() 
	{
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) 
		{
			switch (position) {
			case 0:
			{
				BrowserLocalserver localserver = new BrowserLocalserver();
				Bundle args = new Bundle();
				args.putString("titlename",arrItems.get(position).getTitle());
				args.putString("serverid",arrItems.get(position).getServerId());
				args.putString("servername",arrItems.get(position).getServerName());
				localserver.setArguments(args);
				((BaseContainerFragment) getParentFragment()).replaceFragment(localserver, true);
			}
			break;
			case 1:
			{
				BrowserLocalServerGallery gallery = new BrowserLocalServerGallery();
				Bundle args = new Bundle();
				args.putString("titlename",arrItems.get(position).getTitle());
				args.putString("serverid",arrItems.get(position).getServerId());
				args.putString("servername",arrItems.get(position).getServerName());
				gallery.setArguments(args);
				((BaseContainerFragment) getParentFragment()).replaceFragment(gallery, true);
			}
			break;
			case 2:
			{
				BrowserLocalServerVideoViewController video = new BrowserLocalServerVideoViewController();
				Bundle args = new Bundle();
				args.putString("titlename",arrItems.get(position).getTitle());
				args.putString("serverid",arrItems.get(position).getServerId());
				args.putString("servername",arrItems.get(position).getServerName());
				video.setArguments(args);
				((BaseContainerFragment) getParentFragment()).replaceFragment(video, true);
			}
			break;
			case 3:
			{
				BrowserLocalServerFolderViewController folder = new BrowserLocalServerFolderViewController();
				Bundle args = new Bundle();
				args.putString("titlename",arrItems.get(position).getTitle());
				args.putString("serverid",arrItems.get(position).getServerId());
				args.putString("servername",arrItems.get(position).getServerName());
				folder.setArguments(args);
				((BaseContainerFragment) getParentFragment()).replaceFragment(folder, true);
			}
			break;
			// Only four entries exist, so any other position does nothing.
			default:
				break;
			}
		}
	};

	private View.OnClickListener onBackClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) {
			// Notifies the Browser handler first, then sends BACK_FRAGMENTVIEW to the main
			// activity's handler.
			Browser.mBrowserHandler.sendEmptyMessage(6657);
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
		}
	};
	
	/**
	 * The tapped entry comes from the button tag set in getView. It is posted to mUIHandler rather
	 * than passed to showSelectMenu directly.
	 */
	private View.OnClickListener onInfoClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			Message msg = new Message();
			msg.what = 20481;
			msg.obj = v.getTag();
			mUIHandler.sendMessage(msg);
		}
	};
	
//==================================================================
//UI Event Handler
//==================================================================
	public Handler mUIHandler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case 20481:
			{
				// A button without a tag sends a null obj, and no dialog is shown.
				if (msg.obj != null) 
				{
					ContentItem cellPosition = (ContentItem) msg.obj;
					showSelectMenu(cellPosition);
				}
			}
			break;
			}
		}
	};
	
//==================================================================
// Show Select Menu Dialogue
//==================================================================
	public void showSelectMenu(final ContentItem cellPosition) 
	{
		// Builds a modal dialog with two buttons: one saves cellPosition as a bookmark, and the
		// other only closes the dialog.
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();

		LayoutInflater inflator = (LayoutInflater)getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View mView = inflator.inflate(R.layout.alert_play_addto_favorite, null);

		Button buttonFavorite = (Button) mView.findViewById(R.id.btn_alert_play);
		// Despite its name, this button is relabelled as Cancel and only dismisses the dialog.
		Button btnRemove = (Button) mView.findViewById(R.id.btn_alert_addto);

		buttonFavorite.setText(R.string.add_to_favorite_folder);
		btnRemove.setVisibility(View.VISIBLE);

		buttonFavorite.setTypeface(MainActivity.SYSTEM_FONT);
		btnRemove.setText(R.string.cancel);

		btnRemove.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				AD.dismiss();
			}
		});

		buttonFavorite.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The bookmark takes its id, name and server name from the entry, with udn fixed
				// to "Local" and sort option 0.
				PlaylistDBInfo bookmark = new PlaylistDBInfo();
				bookmark.objectId = cellPosition.getId();
				bookmark.objectName = cellPosition.getTitle();      
				bookmark.objectServerName = cellPosition.getServerName();
				bookmark.objectUdn="Local";
				bookmark.sortOption = 0;
				
				DLog.d(TAG, "ObjectServerName : " + bookmark.objectServerName);
				// The toast appears only when createBookMark returns true. The playlist refresh
				// message and the dismiss happen either way.
				if(MainActivity.dbBookmark.createBookMark(bookmark))
					UIEvent.setToastView(getActivity(),getString(R.string.vtuner_added));
				
				PlaylistMainViewController.mMainHandler.sendEmptyMessage(PlaylistMainViewController.PAGE_PLAYLIST_BOOKMARK_REFRESH);
				AD.dismiss();
			}
		});

		// The custom view is set after show() so it replaces the dialog's default content. Because
		// cancel and outside touches are turned off, only the two buttons can close the dialog.
		AD.show();
		AD.setContentView(mView);
		AD.setCanceledOnTouchOutside(false);
		AD.setCancelable(false);
	}	
//==================================================================
//ListView Adapter
//==================================================================	
	
	private class BrowserLocalServerRootAdapter extends BaseAdapter
	{
		LayoutInflater mInflater;
	
		/**
		 * Reads mContext, so this adapter can only be built after onCreate has set it.
		 */
		public BrowserLocalServerRootAdapter()
		{
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() 
		{
			return arrItems.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return arrItems.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The id is just the row position. The click listener also switches on position, not
			// on this id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) 
		{
			CloudeViewHolder holder;
			
			// New rows are inflated and given a holder, so later calls can skip the findViewById
			// lookups.
			if(convertView == null)
			{
				holder = new CloudeViewHolder();
				convertView = mInflater.inflate(R.layout.list_default_title_info, null);
				
				holder.img_icon = (ImageView)convertView.findViewById(R.id.img_default_icon);
				holder.button_info = (Button)convertView.findViewById(R.id.button_default_info);
				holder.text_title = (TextView)convertView.findViewById(R.id.text_default_title);

				convertView.setTag(holder);
			}
			else
			{
				// A recycled row whose tag is not this holder type is thrown away and inflated
				// again, so the holder fields are never null.
				if(convertView.getTag() instanceof CloudeViewHolder)
				{
					holder = (CloudeViewHolder)convertView.getTag();
				}
				else
				{
					holder = new CloudeViewHolder();
					convertView = mInflater.inflate(R.layout.list_default_title_info, null);

					holder.img_icon = (ImageView)convertView.findViewById(R.id.img_default_icon);
					holder.button_info = (Button)convertView.findViewById(R.id.button_default_info);
					holder.text_title = (TextView)convertView.findViewById(R.id.text_default_title);

					convertView.setTag(holder);
				}
			}

			holder.text_title.setTypeface(MainActivity.SYSTEM_FONT);
			holder.text_title.setText(arrItems.get(position).getTitle());
			holder.img_icon.setImageResource(arrItems.get(position).getAlbumartId());
			// Tags the info button with this row's entry, which onInfoClickListener reads back
			// when the button is tapped.
			holder.button_info.setTag(arrItems.get(position));
			holder.button_info.setOnClickListener(onInfoClickListener);
			
			return convertView;
		}
		
		/**
		 * Caches the three child views of a row so a recycled row can be refilled without
		 * searching its layout again.
		 */
		class CloudeViewHolder
		{
			ImageView img_icon;
			TextView text_title;
			Button button_info;
		}
		
	}

}
