/*
 * Shows the signed-in user's playlists as a one-item-per-row grid inside a container fragment and
 * routes the navigation bar's back, menu, sort and search buttons. onCreate requests the playlists
 * from TIDALSession; the response callback parses the JSON items into the shared arrPlaylistDetail
 * list, passes that list through the session's sorting call, then posts NOTIFYDATASETCHANGED to
 * the static mMainHandler so the adapter redraws from the list. mMainHandler only exists after
 * onCreateView runs, so callbacks that finish earlier skip the post unless they check for null.
 * Tapping a row sends message 1 to the same handler, which opens a detail fragment, while the sort
 * dialog re-sorts the list already held without fetching again.
 */
package com.renlatra;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.browser.Browser;
import com.ixvetor.fragment.BaseContainerFragment;
import com.squareup.picasso.Picasso;
import com.renlatra.playlist.TIDAL_Menu_MyPlaylists_SecondView;
import com.renlatra.search.TIDAL_Search;
import com.renlatra.sort.TIDALSort;
import com.renlatra.sort.TIDALSortAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class TIDAL_Menu_MyPlaylists extends Fragment {
	
	private static final String TAG = "TIDAL_Menu_MyPlaylists";
	/**
	 * Handler message that only redraws the adapter; it is sent after the list has been filled or
	 * replaced.
	 */
	private static final int NOTIFYDATASETCHANGED = 43776;
	/**
	 * Public handler message: on receipt the handler clears and fetches the playlists again, then
	 * redraws.
	 */
	public static final int NOTIFY_REFRESH = 43778;
	/**
	 * Static and created in onCreateView, so it points at the handler of the most recently created
	 * view; senders must cope with it being null before that.
	 */
	public static Handler mMainHandler = null;
	
	// Browser Navigation
	private Button mBtnNaviLeft1,mBtnNaviLeft2;
	private Button mBtnNaviRight1,mBtnNaviRight2 = null;;
	private TextView mTxtNaviTitle= null;
	
	private ViewGroup mViewGroup = null;
	private RecyclerView recyclerview = null;
	
	private FrameLayout mProgressLoading = null;
	/**
	 * When true, getProgress hides the loading overlay; when false it shows it.
	 */
	private boolean bProgressDisable = false; // Progress Disable
	
	/**
	 * Shared by the adapter, the click listener and the span lookup, all of which read this field
	 * on each call, so replacing the reference (as the sort callbacks do) takes effect at the next
	 * redraw.
	 */
	private ArrayList<TIDALItem> arrPlaylistDetail = null;
	
	private TIDAL_Menu_Playlists_SecondViewAdapter adapter = null;
	
	/**
	 * Screen width in pixels, used by type -1 rows as both their width and twice their height.
	 */
	int colWidth = 0;
	
	/**
	 * Set to true just before leaving for a detail or search fragment, so that when the view is
	 * rebuilt on return the loading overlay is hidden instead of shown.
	 */
	private boolean bViewShow = false;
	
	private String strAlbumArt = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Starts in the same mode as the second "Date Added" row of the sort dialog, so the first
		// fetch is sorted as if that row had been picked.
		nSortMode = 43520;
		arrPlaylistDetail = new ArrayList<TIDALItem>();
		
		adapter = new TIDAL_Menu_Playlists_SecondViewAdapter();
		
		bViewShow = false;
		
		// The fetch starts here, before any view exists; limit 999 and offset 0 ask for the whole
		// list in one page.
		getPlaylists(nSortMode, MainActivity.tidal_userId, "playlists", 999, 0, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		mViewGroup = (ViewGroup) inflater.inflate(R.layout.layout_tidal_normal_norecyclerview_drawer, container, false);
	
		// Browser Navigation Controls
		mBtnNaviLeft1 = (Button)mViewGroup.findViewById(R.id.btn_left1_navibar);
		mBtnNaviLeft2 = (Button)mViewGroup.findViewById(R.id.btn_left2_navibar);
		mBtnNaviRight1 = (Button)mViewGroup.findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 = (Button)mViewGroup.findViewById(R.id.btn_right2_navibar);
		mTxtNaviTitle = (TextView)mViewGroup.findViewById(R.id.txt_center_navibar);
		
		mProgressLoading = (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);
		recyclerview = (RecyclerView) mViewGroup.findViewById(R.id.recycler_view);
		// Rows do not change the RecyclerView's own size, so it can skip relayout of itself when
		// items change.
		recyclerview.setHasFixedSize(true);
		recyclerview.setFocusable(false);
		
		// Every row spans the full width, so one column equals the screen width.
		colWidth = MainActivity.screenWidth;
		GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),2);
		gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
		gridLayoutManager.setAutoMeasureEnabled(true);
		// Both branches return 2, the span count, so every item fills a whole row and the
		// two-column grid shows one item per row.
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				final TIDALItem item = arrPlaylistDetail.get(position);
				if(item.getSection() == -1)
					return 2;
				else
					return 2;
			}
		}); 
		recyclerview.setLayoutManager(gridLayoutManager);
		adapter.notifyDataSetChanged();
		
		initSkinNavibar();
		
		// First creation with loading still pending: the overlay is shown (flag false), then
		// hidden at once if Browser.bTidalProgress is set. Coming back with bViewShow true, or
		// after loading has already finished, takes the else branch and hides it.
		if(!bViewShow && !bProgressDisable){
			bProgressDisable = false;
			getProgress();
			
			if(Browser.bTidalProgress){
				bProgressDisable = true;
				getProgress();
			}
		}else{
			
			bProgressDisable = true;
			getProgress();
		}
		
		// TIDAL_Menu_Playlists_SecondViewAdapter
		adapter = new TIDAL_Menu_Playlists_SecondViewAdapter();
		// A fresh adapter is attached each time the view is built; it holds no data of its own and
		// reads arrPlaylistDetail directly.
		recyclerview.setAdapter(adapter);
		
		// TIDAL_Menu_MyPlaylists Handler
		mMainHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				// A Handler built with no Looper uses the thread that ran onCreateView, the main
				// thread, so every case below may touch views.
				switch(msg.what)
				{
					// Message 1 carries the tapped TIDALItem in obj and opens its detail fragment
					// with the title, UUID and type 0.
					case 1:
						// Messages can arrive after the fragment is detached; without an activity
						// no fragment transaction or redraw is attempted.
						if(getActivity() != null){
							TIDALItem cellItem = (TIDALItem) msg.obj;
							if(cellItem != null){
								 
								bViewShow = true;
								
								TIDAL_Menu_MyPlaylists_SecondView newFinal = new TIDAL_Menu_MyPlaylists_SecondView();
								Bundle args = new Bundle();
								args.putString("strNaviTitle", cellItem.getTitle());
								args.putString("strUUID", cellItem.getUuid());
								args.putInt("nTidalType", 0);
								
								// An empty image string is treated like null, so no album art
								// argument is passed and the detail view gets no strAlbumArt key.
								String _imageUrl = cellItem.getImage();
								if(_imageUrl!=null&&_imageUrl.length() == 0)
									_imageUrl = null;
								
								if(_imageUrl !=null){
									// Dashes in the image id become path separators, for example
									// "ab-cd-ef" becomes "ab/cd/ef", which is inserted between the
									// image host prefix and the 480x320 size suffix.
									_imageUrl = _imageUrl.replace("-", "/");
									_imageUrl = "http://resources.wimpmusic.com/images/"+_imageUrl+"/480x320.jpg";
									
									args.putString("strAlbumArt", _imageUrl);
								}
								
								// The parent must be a BaseContainerFragment; the new fragment
								// replaces this one, and the true flag is passed through to
								// replaceFragment.
								newFinal.setArguments(args);
								((BaseContainerFragment)getParentFragment()).replaceFragment(newFinal, true);
							}
						}
						break;
					case NOTIFYDATASETCHANGED:
						if(getActivity() != null){
							adapter.notifyDataSetChanged();
						}
						break;
						
					// Refetch reuses the current sort mode, so a user's chosen order survives a
					// refresh.
					case NOTIFY_REFRESH:
						if(getActivity() != null){
							getPlaylists(nSortMode, MainActivity.tidal_userId, "playlists", 999, 0, MainActivity.tidal_sessionId, MainActivity.tidal_countryCode);

							// This redraw shows whatever the list holds right after getPlaylists
							// returns; the callback posts its own NOTIFYDATASETCHANGED once
							// parsing and sorting are done.
							if(adapter!=null)
								adapter.notifyDataSetChanged();
						}
						break;
				}
			}
		};
		
		return mViewGroup;
	}
	
	// get playlists
	public void getPlaylists(int sortmode, String userId, String path, int limit, int offset, String sessionId, String country){
		
		// The list is cleared in place before the request, so rows from an earlier fetch never mix
		// with new ones.
		if(arrPlaylistDetail!=null&&arrPlaylistDetail.size()>0)
			arrPlaylistDetail.clear();
		
		TIDALSession.getPostMenuMyPlaylists(new TIDALCallBack.TIDALResponseCallback() {
			
			@Override
			public void onResponse(String res) {
				// With a response but no activity nothing is done; a null response only hides the
				// loading overlay.
				if(getActivity() != null && res!=null){
					try {
						// The response must be an object with an "items" array; anything else
						// throws JSONException and lands in the catch below.
						JSONArray jsonArray = new JSONObject(res).getJSONArray("items");
	
						// Every key read with getString is required: a missing one throws, stops
						// the loop, and leaves the items parsed so far in the list.
						for(int i =0; i<jsonArray.length();i++){
							JSONObject jsonChiled = jsonArray.getJSONObject(i);
							
							TIDALItem itemPlayist = new TIDALItem();
							// Section 1 makes getItemViewType pick the type-1 playlist row layout
							// and lets the row's click open the playlist.
							itemPlayist.setSection(1);
							itemPlayist.setUuid(jsonChiled.getString("uuid"));
							itemPlayist.setTitle(jsonChiled.getString("title"));
							itemPlayist.setNumberOfTracks(jsonChiled.getString("numberOfTracks"));
							// The "creator" object itself must be present, but its id, name and
							// type are optional and are only set when not JSON null.
							if(!jsonChiled.getJSONObject("creator").isNull("id"))
								itemPlayist.setCreator_id(jsonChiled.getJSONObject("creator").getString("id"));
							if(!jsonChiled.getJSONObject("creator").isNull("name"))
								itemPlayist.setCreator_name(jsonChiled.getJSONObject("creator").getString("name"));
							if(!jsonChiled.getJSONObject("creator").isNull("type"))
								itemPlayist.setCreator_type(jsonChiled.getJSONObject("creator").getString("type"));
							itemPlayist.setDescription(jsonChiled.getString("description"));
							itemPlayist.setDuration(jsonChiled.getString("duration"));
							itemPlayist.setLastUpdated(jsonChiled.getString("lastUpdated"));
							itemPlayist.setCreated(jsonChiled.getString("created"));
							itemPlayist.setType(jsonChiled.getString("type"));
							itemPlayist.setPublicPlaylist(jsonChiled.getString("publicPlaylist"));
							itemPlayist.setUrl(jsonChiled.getString("url"));
							itemPlayist.setImage(jsonChiled.getString("image"));
							itemPlayist.setPopularity(jsonChiled.getString("popularity"));
							
							arrPlaylistDetail.add(itemPlayist);
						}

						// The parsed list is sorted with the current sortmode; the callback either
						// keeps the list as filled (null result) or replaces the field with the
						// returned list.
						TIDALSession.getSortingArrayList(new TIDALCallBack.TIDALResponseSortingCallback() {
							
							@Override
							public void onResponse(ArrayList<TIDALItem> res) {
								
								// Both branches redraw and hide the overlay; they differ only in
								// whether the sorted list replaces the field.
								if(res == null){
									if(mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
									
									bProgressDisable = true;
									getProgress();
								}else{
									arrPlaylistDetail = res;
									
									
									if(mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
									
									bProgressDisable = true;
									getProgress();
								}
							}
						}, 0, sortmode, arrPlaylistDetail);
					} catch (JSONException e) {
						// On a parse error the overlay is still hidden, so the screen does not
						// stay stuck on loading.
						e.printStackTrace();
						
						bProgressDisable = true;
						getProgress();
					}
					
				}else if(res == null){
					bProgressDisable = true;
					getProgress();
				}
			}
		}, userId, path, limit, offset, sessionId, country);
	}
	
	/**
	 * Two row kinds share this adapter: type -1 is a full-width banner with album art, an icon and
	 * a title, and type 1 is a playlist row with title, track count, creator label and artwork.
	 */
	private class TIDAL_Menu_Playlists_SecondViewAdapter extends RecyclerView.Adapter<ViewHodler>{
		
		public TIDAL_Menu_Playlists_SecondViewAdapter(){
		}
		
		@Override
		public int getItemCount() {
			// Reads the field each time, so a list swapped in by a sort callback is counted after
			// the next redraw.
			return arrPlaylistDetail.size();
		}

		@Override
		public void onBindViewHolder(ViewHodler cell, int position) {
			
			TIDALItem cellItem = arrPlaylistDetail.get(position);
			// The type chosen by getItemViewType matches the holder built in onCreateViewHolder,
			// so only that type's views are non-null here.
			switch(getItemViewType(position))
			{
			case -1:
			{
				// Banner height is half its width; for a 1080-pixel screen the row is 1080 by 540.
				cell.itemView.setLayoutParams(new AbsListView.LayoutParams(colWidth,colWidth/2));
				cell.text_Title.setTypeface(MainActivity.SYSTEM_BOLD_FONT);			
				
				cell.text_Title.setText(cellItem.getTitle());
				
				// An empty album art string gives the transparent background; otherwise Picasso
				// loads it and shows the same transparent drawable while loading or on error.
				if(strAlbumArt.trim().length() == 0)
					cell.image_bgAlbumArt.setBackgroundResource(R.drawable.icons_tran);
				else{
					Picasso.with(getActivity())
					.load(strAlbumArt)
					.error(R.drawable.icons_tran)
					.placeholder(R.drawable.icons_tran)
					.into(cell.image_bgAlbumArt);
				}
				
				// The item's path picks one of the fixed category icons; any other path, including
				// an unknown one, gets the transparent icon.
				String path = cellItem.getPath();
				if(path.equals("relax"))
					cell.image_icon.setImageResource(R.drawable.icon_tidal_relax);
				else if(path.equals("party"))
					cell.image_icon.setImageResource(R.drawable.icon_tidal_party);
				else if(path.equals("workout"))
					cell.image_icon.setImageResource(R.drawable.icon_tidal_workout);
				else if(path.equals("love"))
					cell.image_icon.setImageResource(R.drawable.icon_tidal_love);
				else if(path.equals("concentrate"))
					cell.image_icon.setImageResource(R.drawable.icon_tidal_focus);
				else if(path.equals("dinner"))
					cell.image_icon.setImageResource(R.drawable.icon_tidal_dinner);
				else if(path.equals("guests"))
					cell.image_icon.setImageResource(R.drawable.icon_tidal_celebrities);
				else if(path.equals("history"))
					cell.image_icon.setImageResource(R.drawable.icon_tidal_history);
				else if(path.equals("seasonal"))
					cell.image_icon.setImageResource(R.drawable.icon_tidal_seasonal);
				else if(path.equals("media"))
					cell.image_icon.setImageResource(R.drawable.icon_tidal_media);
				else if(path.equals("charts"))
					cell.image_icon.setImageResource(R.drawable.icon_tidal_charts);
				else if(path.equals("events"))
					cell.image_icon.setImageResource(R.drawable.icon_tidal_events);
				else
					cell.image_icon.setImageResource(R.drawable.icon_trans);
			}
			break;
			
			case 1:
			{
				
				cell.text_title.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
				cell.text_detail.setTypeface(MainActivity.SYSTEM_FONT);
				cell.text_created.setTypeface(MainActivity.SYSTEM_FONT);
				
				cell.text_title.setText(cellItem.getTitle());
				cell.text_detail.setText(cellItem.getNumberOfTracks()+" tracks");
				
				// A creator id of -1 shows no label, a positive id shows the user's own label, and
				// any other value shows the service-created label.
				if(cellItem.getCreator_id() == -1)
					cell.text_created.setText("");
				else if(cellItem.getCreator_id()>0)
					cell.text_created.setText("Created by Me");
				else
					cell.text_created.setText("Created by TIDAL");
				
				// Same image id handling as the detail navigation: empty becomes null and dashes
				// become slashes before the id goes into the URL template.
				String _imageUrl = cellItem.getImage();
				if(_imageUrl!=null&&_imageUrl.length() == 0)
					_imageUrl = null;
				if(_imageUrl!=null)
					_imageUrl = _imageUrl.replace("-", "/");
				
				_imageUrl = "http://resources.wimpmusic.com/images/"+_imageUrl+"/480x320.jpg";
				if(_imageUrl.trim().length() == 0)
					cell._albumart.setImageResource(R.drawable.list_ic_tidal_trans_w);
				else{
					Picasso.with(getActivity())
					.load(_imageUrl)
					.error(R.drawable.list_ic_tidal_trans_w)
					.placeholder(R.drawable.list_ic_tidal_trans_w)
					.into(cell._albumart);
				}
			}
			break;
			
			} //END switch
			
		}

		@Override
		public int getItemViewType(int position) {
			TIDALItem cellItem = arrPlaylistDetail.get(position);
			// Only section -1 yields type -1; items built by getPlaylists have section 1 and so
			// use the playlist row layout.
			return cellItem.getSection() == -1 ? -1 : 1;
		}

		@Override
		public ViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
			
			LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
			ViewHodler hodler = null;
			
			// The inflated layout and the holder's type flag must agree with the type returned
			// above, or the bind step would find null views.
			if(viewType == -1){
				View sView = mInflater.inflate(R.layout.list_tidal_playlist_second_menu, parent, false);
				hodler = new ViewHodler(sView,-1);
			}else{
				View sView = mInflater.inflate(R.layout.list_tidal_playlists_second, parent, false);
				hodler = new ViewHodler(sView,1);
			}
			
			return hodler;
		}
	}
	
	/**
	 * Holds the views for either row type; the fields of the other type stay null.
	 */
	private class ViewHodler extends RecyclerView.ViewHolder{
		
		ImageView image_bgAlbumArt, image_icon;
		TextView text_Title;
		
		TextView text_title,text_detail,text_created;
		ImageView _albumart;
		
		/**
		 * Field initializers run before this constructor body, so mOnClickListener is already set
		 * when it is attached below.
		 */
		public ViewHodler(View convertView, int type) {
			super(convertView);

			if(type == -1){
				image_bgAlbumArt = (ImageView)convertView.findViewById(R.id.image_tidal_bg_albumart);
				image_icon = (ImageView)convertView.findViewById(R.id.image_tidal_icon);
				text_Title = (TextView)convertView.findViewById(R.id.text_tidal_title);
			}else{
				text_title = (TextView)convertView.findViewById(R.id.text_tidal_title);
				text_detail = (TextView)convertView.findViewById(R.id.text_tidal_detail);
				text_created = (TextView)convertView.findViewById(R.id.text_tidal_detail2);
				_albumart = (ImageView)convertView.findViewById(R.id.image_tidal_albumart);
			}
			
			convertView.setOnClickListener(mOnClickListener);
			
		}
		
		
		private View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The holder's current position is looked up in the live list, so a click after a
				// re-sort opens the item now shown at that row.
				TIDALItem cellItem = arrPlaylistDetail.get(getPosition());
				
				// Banner rows are not clickable targets; only other sections send message 1 to the
				// fragment's handler.
				if(cellItem.getSection() != -1){
					Message msg = new Message();
					msg.what = 1;
					msg.obj = arrPlaylistDetail.get(getPosition());
					mMainHandler.sendMessage(msg);
				}
			}
		};
	}
	
	/**
	 * Applies bProgressDisable to the loading overlay through runOnUiThread, so the session
	 * callbacks can call it whatever thread they run on. Nothing happens while detached or before
	 * the overlay view exists.
	 */
	public void getProgress(){
		if(getActivity() != null){
			if(bProgressDisable){
				if(mProgressLoading!=null) {
					getActivity().runOnUiThread(new Runnable() {
					    public void run() {
					    	mProgressLoading.setVisibility(View.GONE);
					    }
					});
				}
			}else{
				if(mProgressLoading!=null){
					getActivity().runOnUiThread(new Runnable() {
					    public void run() {
					    	mProgressLoading.setVisibility(View.VISIBLE);
					    }
					});
				}
			}
		}
	}
	
	/**
	 * Configures the four navigation buttons and the title; it must run after onCreateView has
	 * looked the views up.
	 */
	public void initSkinNavibar(){
		// Navibar
		mBtnNaviLeft1.setVisibility(View.VISIBLE);
		mBtnNaviLeft1.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
		mBtnNaviLeft2.setVisibility(View.VISIBLE);
		mBtnNaviLeft2.setBackgroundResource(R.drawable.selector_topnavi_btn_menu);
		
		mTxtNaviTitle.setText("My Playlists");
		mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);
		
		mBtnNaviRight1.setVisibility(View.VISIBLE);
		mBtnNaviRight2.setVisibility(View.VISIBLE);
		
		mBtnNaviRight1.setBackgroundResource(R.drawable.selector_topnavi_btn_sort);
		mBtnNaviRight1.setText(R.string.sort);
		mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_search);
		mBtnNaviRight2.setText(R.string.search_hint);
		
		// Left buttons handle back (the exit dialog) and the side menu; right buttons open the
		// sort and search dialogs.
		mBtnNaviLeft1.setOnClickListener(onBackClickListener);
		mBtnNaviLeft2.setOnClickListener(onMenuClickListener);
		
		mBtnNaviRight1.setOnClickListener(onSortClickListener);
		mBtnNaviRight2.setOnClickListener(onSearchClickListner);
	}
	
	// BACK Client Event
	private OnClickListener onBackClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// BACK , TIDAL EXIT
			customAlertDialogExit(R.string.exit, R.string.exit_tidal, R.string.cancel, R.string.exit);
			
		}
	};
	
	// MAINMENU Client Event
	private OnClickListener onMenuClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The side menu is opened by MainActivity's own handler, not by this fragment.
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.TIDAL_MENU_OFEN);
		}
	};
	
	/**
	 * Builds a two-button dialog from string resource ids; passing -1 as message hides the message
	 * line. The "negative" button is the one that leaves the screen.
	 */
	private void customAlertDialogExit(final int title, final int message, final int positive, final int negative){
		if(getActivity() != null){
			getActivity().runOnUiThread(new Runnable() {
			    public void run() {
			    	
			    	// instance
					AlertDialog.Builder customAlertBuildUpdate = new AlertDialog.Builder(getActivity());
					final AlertDialog customAlertUpdate = customAlertBuildUpdate.create();
					
					// Layout
			    	final View customView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alert_setup_customnotice, null);
			    	
			    	
			    	TextView txt_notice = (TextView)customView.findViewById(R.id.txt_alert_notice);
			    	TextView txt_message = (TextView)customView.findViewById(R.id.txt_alert_message);
			    	
			    	Button btn_positive = (Button)customView.findViewById(R.id.btn_alert_positive);
			    	Button btn_nagative = (Button)customView.findViewById(R.id.btn_alert_nagative);
			    	
			    	txt_notice.setText(title);
			    	txt_notice.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
			    	
			    	// if message title only message view(GONE)
			    	if(message == -1)
			    		txt_message.setVisibility(View.GONE);
			    	else{
			    		txt_message.setVisibility(View.VISIBLE);
			    		txt_message.setText(message);
			    	}
			    	txt_message.setTypeface(MainActivity.SYSTEM_FONT);
			    	
			    	// button font
			    	btn_positive.setTypeface(MainActivity.SYSTEM_FONT);
			    	btn_nagative.setTypeface(MainActivity.SYSTEM_FONT);
			    	
			    	// button title
			    	btn_positive.setText(positive);
			    	btn_nagative.setText(negative);
			    	
			    	// Called with R.string.exit as the negative label, so this button leaves: it
			    	// sets the menu index to 1 and asks MainActivity to go back a fragment.
			    	btn_nagative.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View view) {
							customAlertUpdate.dismiss();
							
							MainActivity.nTidalMenuIndex = 1;
							MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
						}
					});
			    	
			    	// The positive button, labelled cancel by the caller, only closes the dialog.
			    	btn_positive.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View view) {
							customAlertUpdate.dismiss();
						}
					});
			    	
			    	// The custom layout is set after show(), replacing the default layout that
			    	// show() installs; touches outside are ignored so a choice must be made.
			    	customAlertUpdate.show();
			    	customAlertUpdate.setContentView(customView);
			    	customAlertUpdate.setCanceledOnTouchOutside(false);
			    	
			    }// end run()
			});
		}// end if
		
	}
	
	/**
	 * Rebuilt on every sort button press; the list click listener indexes into it by row position.
	 */
	private ArrayList<TIDALSort> arrSort = null;
	/**
	 * Current sort mode, passed to both the initial fetch and every later re-sort.
	 */
	private int nSortMode = 0;
	private OnClickListener onSortClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if(getActivity()!=null){
				// Sort ArrayList Titles
				arrSort = new ArrayList<TIDALSort>();
				// Rows with mode 1 are section headers with an icon, mode 0 is the cancel row, and
				// any other mode is a real sort choice.
				TIDALSort menu0 = new TIDALSort(1, R.drawable.list_ic_tidal_sort_data_release_off,"Date Added");
				arrSort.add(menu0);
				TIDALSort menuDateAsc = new TIDALSort(43520, -1,"Date Added");
				arrSort.add(menuDateAsc);
				TIDALSort menu1 = new TIDALSort(1, R.drawable.list_ic_tidal_sort_az_off,"A-Z");
				arrSort.add(menu1);
				TIDALSort menuAzAsc = new TIDALSort(43776, -1,"A-Z");
				arrSort.add(menuAzAsc);
				TIDALSort menuCanel = new TIDALSort(0, -1 ,getString(R.string.cancel));
				arrSort.add(menuCanel);
				
				AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());  
				final AlertDialog AD = ADB.create();
				final View customView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alert_tidal_sort_list, null);

				ListView lvSort = (ListView)customView.findViewById(R.id.lv_tidal_right);
				// The adapter receives the current mode along with the rows.
				TIDALSortAdapter sortAdapter = new TIDALSortAdapter(getActivity(), arrSort, nSortMode);
				lvSort.setAdapter(sortAdapter);
				lvSort.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Picking row 3 (A-Z, mode 43776) stores 43776 in nSortMode and re-sorts
						// the list already loaded; headers and cancel just close the dialog.
						TIDALSort sortCell = arrSort.get(position);
						// section headers (1) and cancel (0) only close the dialog
						if(sortCell.getMode() == 1)
							AD.dismiss();
						else if(sortCell.getMode() == 0)
							AD.dismiss();
						else{
							nSortMode = sortCell.getMode();
							
							// Sorts the cached list only; no network request is made, so the order
							// changes without refreshing the contents.
							getPlaylistsSort(nSortMode);
							
							AD.dismiss();
						}
					}
				});
				
				AD.show();  
				AD.setContentView(customView);
				// The dialog cannot be dismissed by back or outside touches, so it closes only
				// through a row tap.
				AD.setCancelable(false);
				AD.setCanceledOnTouchOutside(false);
			}
		}
	};	
	
	/**
	 * Runs the session's sorting call on the current list with the given mode and, like the fetch
	 * path, redraws and hides the overlay in both result cases.
	 */
	public void getPlaylistsSort(int sortmode){
		TIDALSession.getSortingArrayList(new TIDALCallBack.TIDALResponseSortingCallback() {
			
			@Override
			public void onResponse(ArrayList<TIDALItem> res) {
				
				if(res == null){
					
					mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
					
					bProgressDisable = true;
					getProgress();
				}else{
					
					// The returned list replaces the field, so the adapter and click listener read
					// the new order from the next redraw on.
					arrPlaylistDetail = res;
					
					mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
					
					bProgressDisable = true;
					getProgress();
				}
			}
		}, 0, sortmode, arrPlaylistDetail);
	}
	
	private OnClickListener onSearchClickListner = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			createNewSearch();
		}
	};
	
	// NEW SEARCH
	protected void createNewSearch(){
		// Opens a text entry dialog; the keyboard's done action and the positive button run the
		// same search steps.
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());  
		final AlertDialog AD = ADB.create();  
		final View customView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_dialog_deezer, null);
		final EditText input = (EditText)customView.findViewById(R.id.dialog_playlist_edittext);
		TextView tv = (TextView)customView.findViewById(R.id.dialog_playlist_title);
		tv.setText(R.string.search_hint);

		Button postiButton = (Button)customView.findViewById(R.id.dialog_playlist_btn_positive);
		Button negativeButton = (Button)customView.findViewById(R.id.dialog_playlist_btn_negative);
		
		// Only IME_ACTION_DONE triggers the search; other editor actions are ignored.
		input.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE)
				{
					Editable E = input.getText();
					String UserInputString = E.toString();
					
					// Non-empty input opens the search fragment; empty input closes this dialog
					// and shows a notice asking for a search term.
					if(!UserInputString.equals("") && UserInputString != null)
					{
						bViewShow = true;
						
						// The raw text is shown in the title, while the encoded form is what the
						// search fragment receives as its path.
						String _UserInputString = TIDALSession.getEncodeURLComponent(UserInputString);
						
						TIDAL_Search search = new TIDAL_Search();
						Bundle args = new Bundle();
						args.putString("strNaviTitle", "Search:"+UserInputString);
						args.putString("strPath", _UserInputString);
						
						search.setArguments(args);
						((BaseContainerFragment)getParentFragment()).replaceFragment(search, true);
						AD.dismiss();
					}
					else 
					{
						AD.dismiss();
						setTitleMessageDialog(R.string.notice, R.string.please_enter_search_name);
					}
					
				}
				// Returning false leaves the editor event unconsumed, so the default handling of
				// the action still runs.
				return false;
			}
		});

		// Same logic as the done action: bViewShow is set before leaving so the overlay is hidden
		// on return.
		postiButton.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View view) 
			{
				Editable E = input.getText();
				String UserInputString = E.toString();
				if(!UserInputString.equals("") && UserInputString != null)
				{
					bViewShow = true;
					
					String _UserInputString = TIDALSession.getEncodeURLComponent(UserInputString);
					
					TIDAL_Search search = new TIDAL_Search();
					Bundle args = new Bundle();
					args.putString("strNaviTitle", "Search:"+UserInputString);
					args.putString("strPath", _UserInputString);
					
					search.setArguments(args);
					((BaseContainerFragment)getParentFragment()).replaceFragment(search, true);
					AD.dismiss();
				}
				else 
				{
					AD.dismiss();
					setTitleMessageDialog(R.string.notice, R.string.please_enter_search_name);
				}
			}
		});
		// Cancel only closes the dialog and leaves the screen unchanged.
		negativeButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view) 
			{
				AD.dismiss();
			}
		});

		AD.show();
		AD.setContentView(customView);
		// A custom view inside an AlertDialog does not get keyboard focus by default; clearing
		// these two flags lets the EditText take focus and input.
		AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// Shows the soft keyboard as soon as the dialog opens, so the user can type straight away.
		AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	// ERROR Dialog Message MSG
	public void setTitleMessageDialog(final int title, final int message)
	{
		// Builds a one-button notice on the UI thread from title and message resource ids; the
		// button is relabelled OK and only dismisses.
		if(getActivity() != null){
			getActivity().runOnUiThread(new Runnable() {
			    public void run() {
			    	AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());  
			    	final AlertDialog AD = ADB.create();
					final View customView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_dialog_common_deezerlist, null);
					TextView titleTextView = (TextView)customView.findViewById(R.id.dialog_list_title);
					TextView messageTextView = (TextView)customView.findViewById(R.id.dialog_list_message);
					// The shared layout's message line is forced visible and centred, since this
					// dialog always has a message.
					messageTextView.setVisibility(View.VISIBLE);
					messageTextView.setGravity(Gravity.CENTER);

					Button cancelBtn = (Button)customView.findViewById(R.id.dialog_list_btn_cancel);
					cancelBtn.setText(R.string.ok);
					titleTextView.setText(title);
					messageTextView.setText(message);
					
					// Font
					titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
					cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);
					messageTextView.setTypeface(MainActivity.SYSTEM_FONT);
					
					cancelBtn.setOnClickListener(new OnClickListener() 
					{
						public void onClick(View view)
						{
							AD.dismiss();
						}
					});
					// As with the other dialogs, the custom view is set after show() so it
					// replaces the default content.
					AD.show();
					AD.setContentView(customView);
			    }
			});
		}
	}
}
