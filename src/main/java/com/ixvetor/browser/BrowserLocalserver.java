/*
 * Shows a fixed four-row menu of music categories (all songs, artists, albums, genres) for one
 * local server, and drills into the chosen category. onCreate reads the title, server id and
 * server name from the arguments and builds one ContentItem per row; the adapter renders that
 * list, and a row tap replaces this fragment in its parent container with the matching category
 * fragment, forwarding the row's values under the same keys. Each row's info button posts its
 * ContentItem to mUIHandler, which opens a dialog that can bookmark the item and then tells the
 * playlist screen to refresh. The back button notifies Browser's handler and then MainActivity's
 * handler.
 */
package com.ixvetor.browser;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.torvovan.PlaylistDBInfo;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.fragment.BaseContainerFragment;
import com.ixvetor.player.UIEvent;
import com.ixvetor.playlist.PlaylistMainViewController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class BrowserLocalserver extends Fragment{

	/**
	 * Assigned in onCreate; the adapter's inflater field reads it when the adapter is constructed,
	 * so the adapter must not be built before this is set.
	 */
	Context					mContext;
	public static final String TAG = "BrowserLocalserver";
	public static final int LOCALALLSERVER_NOTIFICATION = 0xAA02;
	
	/**
	 * Row order is a contract with onItemClickListener, which switches on position: index 0 is all
	 * songs, 1 artist, 2 album, 3 genre. Reordering entries here requires the same change in the
	 * switch.
	 */
	private ArrayList<ContentItem> arrItems = null;
	
	private BrowserLocalServerAdapter mLocalAllServerAdapter = null;
	
	private Button mBtnNaviLeft, mBtnNaviRight1, mBtnNaviRight2 = null;
	private TextView mTxtNaviTitle = null;
	private DragSortListView mListView = null;
	private ViewGroup mViewGroup = null;
	
	/**
	 * These three keep their initial values when no arguments bundle is supplied; strServerName is
	 * also written into bookmarks made from the dialog.
	 */
	String strNaviTitle = "";
	String strId = "";
	String strServerName = "";
	
	/**
	 * Only messages with what 20481 are handled; anything else falls through silently. The obj
	 * must be a ContentItem, otherwise the cast throws.
	 */
	public Handler mUIHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			// info button tapped: offer the favorite menu for that item
			case 20481:
                if (msg.obj != null) {
                	ContentItem cellPosition = (ContentItem) msg.obj;
                	showSelectMenu(cellPosition);
                }
				break;
			}
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this.getActivity();
		
		// These keys match the ones this class puts when opening a category, so a chain of browser
		// fragments can pass the same trio down.
		Bundle bundle = this.getArguments();
		if(bundle != null){
			strNaviTitle = bundle.getString("titlename");
			strId = bundle.getString("serverid");
			strServerName = bundle.getString("servername");
		}
		
		arrItems = new ArrayList<ContentItem>();
		ContentItem mContentItem = new ContentItem();
		// The id joins the incoming server id and the row label with a slash, e.g. server id
		// "srv1" and label "Album" give "srv1/Album". The server id is then set to that same
		// composite, so the child fragment receives "srv1/Album" as its "serverid".
		mContentItem.setId(String.format("%s/%s", strId, getString(R.string.all_song)));
		mContentItem.setServerId(mContentItem.getId());
		mContentItem.setServerName(strServerName);
		mContentItem.setTitle(getString(R.string.all_song));
		mContentItem.setAlbumArtId(R.drawable.icons_allmusic);
		arrItems.add(mContentItem);
		
		mContentItem = new ContentItem();
		mContentItem.setId(String.format("%s/%s", strId, getString(R.string.artist)));
		mContentItem.setServerId(mContentItem.getId());
		mContentItem.setServerName(strServerName);
		mContentItem.setTitle(getString(R.string.artist));
		mContentItem.setAlbumArtId(R.drawable.icons_artists);
		arrItems.add(mContentItem);
		
		mContentItem = new ContentItem();
		mContentItem.setId(String.format("%s/%s", strId, getString(R.string.album)));
		mContentItem.setServerId(mContentItem.getId());
		mContentItem.setServerName(strServerName);
		mContentItem.setTitle(getString(R.string.album));
		mContentItem.setAlbumArtId(R.drawable.icons_albums);
		arrItems.add(mContentItem);
		
		mContentItem = new ContentItem();
		mContentItem.setId(String.format("%s/%s", strId, getString(R.string.genre)));
		mContentItem.setServerId(mContentItem.getId());
		mContentItem.setServerName(strServerName);
		mContentItem.setTitle(getString(R.string.genre));
		mContentItem.setAlbumArtId(R.drawable.icons_genres);
		arrItems.add(mContentItem);

		// Created last, after mContext is set and arrItems is filled, since both are read by the
		// adapter.
		mLocalAllServerAdapter = new BrowserLocalServerAdapter();
	}
	
	public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		mViewGroup = (ViewGroup)inflater.inflate(R.layout.browserlocalallserver, container, false);
		mBtnNaviLeft = (Button)mViewGroup.findViewById(R.id.btn_left_navibar);
		mBtnNaviRight1 = (Button)mViewGroup.findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 = (Button)mViewGroup.findViewById(R.id.btn_right2_navibar);
		mTxtNaviTitle = (TextView)mViewGroup.findViewById(R.id.txt_center_navibar);
		
		// Looked up by the platform list id; it is used here as an ordinary list, with only an
		// item click listener and adapter set.
		mListView = (DragSortListView)mViewGroup.findViewById(android.R.id.list);
		mListView.setOnItemClickListener(onItemClickListener);
		
		// The bar shows the fixed my_music string; the titlename argument read in onCreate is not
		// displayed here.
		mTxtNaviTitle.setText(R.string.my_music);
		mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);
		
		mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
		// GONE removes the first right button from layout, while INVISIBLE hides the second but
		// keeps its space in the bar.
		mBtnNaviRight1.setVisibility(View.GONE);
		mBtnNaviRight2.setVisibility(View.INVISIBLE);
		
		mBtnNaviLeft.setOnClickListener(onBackClickListener);
		
		mListView.setAdapter(mLocalAllServerAdapter);

		return mViewGroup;
	};
	
	public void onActivityCreated(android.os.Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	};
	
	private class BrowserLocalServerAdapter extends BaseAdapter{

		/**
		 * Field initializer runs during construction, reading the enclosing fragment's mContext.
		 */
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		public BrowserLocalServerAdapter(){

		}
		
		@Override
		public int getCount() {
			return arrItems.size();
		}

		@Override
		public Object getItem(int position) {
			return arrItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Position doubles as the id; the row list never changes after onCreate.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			
			CloudeViewHolder mCloudeViewHolder = null;
			
			// Recycled rows are reused only if their tag is a CloudeViewHolder; a convertView
			// carrying some other tag is discarded and a fresh row is inflated, so the casts below
			// always see this layout.
			if(convertView == null){
				mCloudeViewHolder = new CloudeViewHolder();
				convertView = mInflater.inflate(R.layout.list_default_title_info, null);
				
				mCloudeViewHolder.img_icon = (ImageView)convertView.findViewById(R.id.img_default_icon);
				mCloudeViewHolder.button_info = (Button)convertView.findViewById(R.id.button_default_info);
				mCloudeViewHolder.text_title = (TextView)convertView.findViewById(R.id.text_default_title);
				
				convertView.setTag(mCloudeViewHolder);
			}else{
				if(convertView.getTag() instanceof CloudeViewHolder){
					mCloudeViewHolder = (CloudeViewHolder)convertView.getTag();
				}else{
					mCloudeViewHolder = new CloudeViewHolder();
					convertView = mInflater.inflate(R.layout.list_default_title_info, null);
					
					mCloudeViewHolder.img_icon = (ImageView)convertView.findViewById(R.id.img_default_icon);
					mCloudeViewHolder.button_info = (Button)convertView.findViewById(R.id.button_default_info);
					mCloudeViewHolder.text_title = (TextView)convertView.findViewById(R.id.text_default_title);
					
					convertView.setTag(mCloudeViewHolder);
				}
			}

			// Row contents are rebound on every call because a recycled view may still show a
			// different item.
			mCloudeViewHolder.text_title.setTypeface(MainActivity.SYSTEM_FONT);
			mCloudeViewHolder.text_title.setText(arrItems.get(position).getTitle());
			mCloudeViewHolder.img_icon.setImageResource(arrItems.get(position).getAlbumartId());
			
			// The item rides on the button's tag so the single shared onInfoClickListener can tell
			// which row was tapped.
			mCloudeViewHolder.button_info.setTag(arrItems.get(position));
			mCloudeViewHolder.button_info.setOnClickListener(onInfoClickListener);

			return convertView;
		}
		
		class CloudeViewHolder {
			ImageView img_icon;
			TextView text_title;
			Button button_info;
		}

	}
	
	
	/**
	 * Each case builds a Bundle from the tapped row and asks the parent container to replace this
	 * fragment, passing true to replaceFragment. The parent must be a BaseContainerFragment or the
	 * cast throws.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			Bundle bundle = null;
			switch(position){
				case 0: {
					BrowserLocalServerAllsong mBrowserLocalAllsong = new BrowserLocalServerAllsong();
					bundle = new Bundle();
					// Forwards the composite "server/label" id as serverid, so the child works
					// within that category.
					bundle.putString("titlename", arrItems.get(position).getTitle());
					bundle.putString("serverid", arrItems.get(position).getServerId());
					bundle.putString("servername", arrItems.get(position).getServerName());
					mBrowserLocalAllsong.setArguments(bundle);
					((BaseContainerFragment)BrowserLocalserver.this.getParentFragment()).replaceFragment(mBrowserLocalAllsong, true);
				}
				break;
				
				case 1: {
					BrowserLocalServerArtist mBrowserLocalArtist = new BrowserLocalServerArtist();
					bundle = new Bundle();
					bundle.putString("titlename", arrItems.get(position).getTitle());
					bundle.putString("serverid", arrItems.get(position).getServerId());
					bundle.putString("servername", arrItems.get(position).getServerName());
					mBrowserLocalArtist.setArguments(bundle);
					((BaseContainerFragment)BrowserLocalserver.this.getParentFragment()).replaceFragment(mBrowserLocalArtist, true);
				}
					
				break;
					
				case 2: {
					BrowserLocalServerAlbum mBrowserLocalAlbum = new BrowserLocalServerAlbum();
					bundle = new Bundle();
					bundle.putString("titlename", arrItems.get(position).getTitle());
					bundle.putString("serverid", arrItems.get(position).getServerId());
					bundle.putString("servername", arrItems.get(position).getServerName());
					mBrowserLocalAlbum.setArguments(bundle);
					((BaseContainerFragment)BrowserLocalserver.this.getParentFragment()).replaceFragment(mBrowserLocalAlbum, true);
				}
					
				break;
					
				case 3: {
					BrowserLocalServerGenres mBrowserLocalGenres = new BrowserLocalServerGenres();
					bundle = new Bundle();
					bundle.putString("titlename", arrItems.get(position).getTitle());
					bundle.putString("serverid", arrItems.get(position).getServerId());
					bundle.putString("servername", arrItems.get(position).getServerName());
					mBrowserLocalGenres.setArguments(bundle);
					((BaseContainerFragment)BrowserLocalserver.this.getParentFragment()).replaceFragment(mBrowserLocalGenres, true);
				}
					
				break;
					
				case 4: {
					BrowserLocalFolder mBrowserLocalFolder = new BrowserLocalFolder();
					bundle = new Bundle();
					bundle.putString("titlename", arrItems.get(position).getTitle());
					bundle.putString("serverid", arrItems.get(position).getServerId());
					bundle.putString("servername", arrItems.get(position).getServerName());
					// This branch hands arguments over through bundleArguments instead of
					// setArguments.
					mBrowserLocalFolder.bundleArguments(bundle);
					((BaseContainerFragment)BrowserLocalserver.this.getParentFragment()).replaceFragment(mBrowserLocalFolder, true);
				}
					
				break;
			}
		}
	};
	
	private View.OnClickListener onBackClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// Browser's handler gets message 6657 first, then MainActivity is asked to pop back to
			// the previous fragment view.
			Browser.mBrowserHandler.sendEmptyMessage(6657);
		    MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
		}

	};
	
	private View.OnClickListener onInfoClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tapped row's ContentItem is handed over through mUIHandler rather than calling
			// showSelectMenu directly.
			Message msg = new Message();
			msg.what = 20481;
			msg.obj = v.getTag();
			mUIHandler.sendMessage(msg);
		}
    	
    };
	
    public void showSelectMenu(ContentItem cellPosition) {
        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        // The dialog is created before its buttons are wired so both listeners can capture it as a
        // final local and dismiss it.
        final AlertDialog AD = ADB.create();       
        final ContentItem currentCell = cellPosition;
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.alert_play_addto_favorite, null);
        Button buttonFavorite = (Button)customView.findViewById(R.id.btn_alert_play);  
        // The layout's second button is relabelled as Cancel and forced visible.
        Button btnRemove = (Button)customView.findViewById(R.id.btn_alert_addto);  
        buttonFavorite.setText(R.string.add_to_favorite_folder);
        btnRemove.setVisibility(View.VISIBLE);
        
        buttonFavorite.setTypeface(MainActivity.SYSTEM_FONT);
        
        btnRemove.setText(R.string.cancel);
        btnRemove.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		AD.dismiss();
        	}
        });
        
        buttonFavorite.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
            	
            	PlaylistDBInfo playlistItem = new PlaylistDBInfo();
                // The bookmark stores the item's composite id and title, this fragment's server
                // name, a fixed "Local" udn and sort option 0.
                playlistItem.objectId = currentCell.getId();
            	playlistItem.objectName = currentCell.getTitle();
            	playlistItem.objectServerName = strServerName;
            	playlistItem.objectUdn = "Local";
            	playlistItem.sortOption = 0;

            	// The toast appears only when createBookMark reports success, but the playlist
            	// refresh and the dismiss run either way.
            	if(MainActivity.dbBookmark.createBookMark(playlistItem)){
            		UIEvent.setToastView(getActivity(), getString(R.string.vtuner_added));
            	}
            	
            	PlaylistMainViewController.mMainHandler.sendEmptyMessage(PlaylistMainViewController.PAGE_PLAYLIST_BOOKMARK_REFRESH);
            	
            	AD.dismiss();
            }
        });
      
        // setContentView comes after show() so the custom view replaces the content the
        // AlertDialog installs when it is first shown.
        AD.show();
        AD.setContentView(customView);
        AD.setCanceledOnTouchOutside(false); 
        // With outside taps and the back key both disabled, the dialog closes only through its two
        // buttons.
        AD.setCancelable(false);
        
        
    }
}
