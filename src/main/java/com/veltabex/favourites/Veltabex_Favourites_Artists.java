/*
 * Shows the user's favourite artists in a two-span grid, paging them in from
 * VeltabexSession.favoriteService_getUserFavorites. onCreate starts the first request for 20 rows.
 * Each response's "artists" object is parsed into VeltabexItem cells appended to arrNewRelease,
 * then a message to mMainHandler redraws the adapter and the progress overlay is hidden. Scrolling
 * to the last item posts a second message type, which sets the bUpdatedBG guard and requests 50
 * more rows from the offset kept in nIndex until that offset reaches the server's total. Tapping a
 * row forwards its item to the favourites controller's handler.
 */
package com.veltabex.favourites;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovan.DLog;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.veltabex.VeltabexCallBack;
import com.veltabex.VeltabexItem;
import com.veltabex.VeltabexSession;
import com.veltabex.SimpleDividerItemDecoration;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's favourite Veltabex artists. The first request fetches 20 items, and each later one
 * fetches 50 when the list is scrolled to its end.
 */
public class Veltabex_Favourites_Artists extends Fragment {

	private final static String TAG = "Veltabex_NewRelease";
	
	private ViewGroup mViewGroup = null;
	
	private RecyclerView recyclerview = null;
	private FrameLayout mProgressLoading = null;
	/**
	 * When true, getProgress hides the loading overlay; when false, it shows it.
	 */
	private boolean bProgressDisable = false;	
	public Handler mMainHandler = null;
	GridLayoutManager gridLayoutManager = null;
	int colWidth = 0;	
	//scroll
	boolean bUpdatedBG = false;
	/**
	 * Offset for the next page. Each load adds its page size before sending its request, so after
	 * the first 20-row load it is 20 and the next request starts there.
	 */
	int nIndex = 0;
	/**
	 * Server-reported number of favourite artists, parsed from artists.total. Paging stops once
	 * nIndex reaches it, so while it is still 0 no further page is requested.
	 */
	int totalNumberOfItems = 0;
	int nType = 0;		
	
	String str_app_id = null;
	String str_type = null;	
	
	/**
	 * Backing list shared by the adapter and the span lookup; responses only append to it, and
	 * refresBrowsing empties it.
	 */
	ArrayList<VeltabexItem> arrNewRelease = null;	
	Veltabex_SelectedByVeltabexAdapter adapter = null;

	/**
	 * Message codes for mMainHandler: the first only redraws the adapter, the second asks for the
	 * next page.
	 */
	private static final int NOTIFYDATASETCHANGED = 43776;
	private static final int NOTIFYDATASETCHANGED_MORE = 43777;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		
		arrNewRelease = new ArrayList<VeltabexItem>();
		adapter = new Veltabex_SelectedByVeltabexAdapter();		
		
		Bundle bundle = getArguments();
		if(bundle != null){
			nType = bundle.getInt("nVeltabexType");
			str_app_id = bundle.getString("app_id");
			str_type = bundle.getString("type");
			// mMainHandler is not created until onCreateView, which is why the response code
			// checks it for null before posting.
			loadTableData(str_app_id, str_type, 0, 20);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		mViewGroup = (ViewGroup)inflater.inflate(R.layout.layout_tidal_recyclerview, container, false);		
		mProgressLoading = (FrameLayout)mViewGroup.findViewById(R.id.progress_loading);	
		recyclerview = (RecyclerView)mViewGroup.findViewById(R.id.recycler_view);
		recyclerview.setHasFixedSize(true);
		recyclerview.setFocusable(false);	
		recyclerview.addOnScrollListener(onScrollListener);
		recyclerview.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));		
		colWidth = MainActivity.screenWidth;		
		gridLayoutManager = new GridLayoutManager(getActivity() , 2);
		gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
		gridLayoutManager.setAutoMeasureEnabled(true);
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// Reads arrNewRelease directly, the same list whose size the adapter reports, so
				// every position it is asked about exists.
				VeltabexItem cell = arrNewRelease.get(position);
				int cellType = cell.getCellType();
				// "no result" cells (-1) and artist cells (2) take the full row
				if( cellType == -1 || cellType == 2)
					return 2;
				return 1;
			}
		});	
		recyclerview.setLayoutManager(gridLayoutManager);
		
		// A new adapter over the same arrNewRelease, so items that arrived before the view existed
		// appear once it is attached.
		adapter = new Veltabex_SelectedByVeltabexAdapter();
		recyclerview.setAdapter(adapter);
		
		// The loading overlay starts visible only when the favourites view is flagged as shown
		// first; otherwise it starts hidden.
		if(Veltabex_Menu_FavouritesViewController.bViewShowFirst)
			startActivity();
		else
			stopActivity();
		
		// Created here on the UI thread, so redraws and page requests sent to it run there.
		// getActivity is checked so that a detached fragment does nothing.
		mMainHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				switch(msg.what) 
				{
				case NOTIFYDATASETCHANGED:
					if(getActivity() != null) 
					{
						adapter.notifyDataSetChanged();						
					}
					break;
				case NOTIFYDATASETCHANGED_MORE:
					if(getActivity() != null) {
						// The guard is set before reloadData so that further scroll events or
						// queued messages cannot start a second page request while one is pending.
						// If loadRefreshTableData returns false because every item is loaded, the
						// guard stays true and later scrolls send nothing more.
						if(bUpdatedBG == false) {
							bUpdatedBG = true;
							reloadData();						
						}
					}
					break;				
				}
			}
		};		
		return mViewGroup;
	}
	
	/**
	 * Posts the visibility change through runOnUiThread, so it can be called from any thread; it
	 * does nothing without an activity or overlay view.
	 */
	public void getProgress(){
		if(getActivity() != null) {
			if(bProgressDisable){
				if(mProgressLoading != null){
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							mProgressLoading.setVisibility(View.GONE);									
						}
					}); 					
				}
			}
			else{
				if(mProgressLoading != null){
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							mProgressLoading.setVisibility(View.VISIBLE);									
						}
					}); 
				}
			}
		}
	}
	public void startActivity(){
		this.bProgressDisable = false;
		getProgress();
	}
	public void stopActivity(){
		this.bProgressDisable = true;
		getProgress();
	}
	/**
	 * Starts over: shows the overlay, zeroes the offset and total, empties the list with a redraw,
	 * then requests the first 20 rows again.
	 */
	public void refresBrowsing(){		
		startActivity();
		nIndex = 0;
		totalNumberOfItems = 0;
		if(arrNewRelease != null){
			if(arrNewRelease.size()>0) {
				arrNewRelease.clear();
				mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);	
			}
		}
		loadTableData(str_app_id, str_type, 0, 20);
	}
	/**
	 * The nIndex parameter is the request offset, while the field of the same name is advanced by
	 * nRowsPerPage rather than set, so callers reset the field first, as refresBrowsing does.
	 * Example: with the field at 0, a call with (0, 20) leaves the field at 20 and requests rows 0
	 * to 19.
	 */
	public boolean loadTableData(String str_app_id, String str_type, int nIndex, int nRowsPerPage){
		this.nIndex += nRowsPerPage;
		this.str_app_id = str_app_id;
		this.str_type = str_type;
		VeltabexSession.favoriteService_getUserFavorites(VeltabexSession.onMainThread(new VeltabexCallBack.ResponseStringCallback() {
			@Override
			public void onResponse(final String res) {				
				// A null response only hides the overlay; no redraw is sent and bUpdatedBG is left
				// as it was.
				if(res == null){
					stopActivity();						
				}
				else {					
					JSONObject json;
					try 
					{
						json = new JSONObject(res);
						// Without an artists object nothing is added, but the list is still
						// redrawn and the overlay hidden, as on the JSON error path.
						if ( json.isNull("artists")==false ) {
							
							// The total arrives as a string and is parsed; when it is absent, the
							// previous value is kept.
							if(json.getJSONObject("artists").isNull("total") == false)						
								totalNumberOfItems = Integer.parseInt(json.getJSONObject("artists").getString("total"));
							
							JSONArray array = json.getJSONObject("artists").getJSONArray("items");
							for(int i = 0; i < array.length(); i++)  
							{			
								JSONObject cellJson = array.getJSONObject(i);
								VeltabexItem cell = new VeltabexItem();
								cell.cellType(2);
								// Fields absent from an item's JSON are simply not set on its
								// cell.
								if(cellJson.isNull("id") == false) {
									cell.id(cellJson.getString("id"));								
								}
								if(cellJson.isNull("albums_count") == false) {
									cell.album_count(cellJson.getString("albums_count"));
								}
								
								if(cellJson.isNull("name") == false) {
									cell.title(cellJson.getString("name"));
								}
								arrNewRelease.add(cell);																						
							}
							if(mMainHandler != null) {
								mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
							}
							stopActivity();							
							// Clearing the guard after the append lets the scroll listener request
							// the next page.
							bUpdatedBG = false;
						}
						else {
							if(mMainHandler != null) {
								mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);								
							}							
							stopActivity();							
							bUpdatedBG = false;
						}						
					}
					catch (JSONException e) {
						e.printStackTrace();
						if(mMainHandler != null) {
							mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
						}
						stopActivity();							
						bUpdatedBG = false;
					}
				}
			}

		}), str_app_id, str_type, nIndex, nRowsPerPage);
		return true;
	}
	
	private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) 
		{
			super.onScrolled(recyclerView, dx, dy);		

			// Child count is the number of views on screen, so its sum with the first visible
			// position equals the item count only when the last item is laid out. Example: 20
			// items, first visible 14 and 6 children gives 20, which triggers the next page.
			int visibleItemCount = recyclerView.getChildCount();
			int totalItemCount = gridLayoutManager.getItemCount();
			int pastVisiblesItems = gridLayoutManager.findFirstVisibleItemPosition();		

			if(bUpdatedBG == false) {
				DLog.d(TAG, "scrolled@@@@");
				if (visibleItemCount + pastVisiblesItems == totalItemCount)
				{
					DLog.d(TAG, "NEXT@@@@");
					mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED_MORE);
				}
			}
		}
	};
	/**
	 * Continues paging with 50 rows from the current offset.
	 */
	public void reloadData(){
		int nRowsPerPage = 50;
		int nIndex = this.nIndex;
		loadRefreshTableData(nIndex, nRowsPerPage);
	}
	public boolean loadRefreshTableData(int nIndex, int nRowsPerPage){
		// Stops when the offset has reached the total. Example: total 45; after the first load
		// nIndex is 20, so rows 20 to 69 are requested and nIndex becomes 70; the next call
		// returns false because 45 <= 70.
		if( totalNumberOfItems <= this.nIndex)
			return false;		
		this.nIndex += nRowsPerPage;
		VeltabexSession.favoriteService_getUserFavorites(VeltabexSession.onMainThread(new VeltabexCallBack.ResponseStringCallback() {
			@Override
			public void onResponse(final String res) {
				// A response that arrives after the fragment has lost its activity is dropped
				// without touching the list or the guard.
				if(getActivity() != null){
					if(res == null){				
						if(mMainHandler != null) {
							mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);								
						}							
						stopActivity();							
						bUpdatedBG = false;
					}	
					else {					
						JSONObject json = null;
						try 
						{
							json = new JSONObject(res);

							if ( json.isNull("artists")==false ) 
							{								
								if(json.getJSONObject("artists").isNull("total") == false)						
									totalNumberOfItems = Integer.parseInt(json.getJSONObject("artists").getString("total"));
								
								JSONArray array = json.getJSONObject("artists").getJSONArray("items");
								for(int i = 0; i < array.length(); i++) 
								{	
									JSONObject cellJson = array.getJSONObject(i);
									VeltabexItem cell = new VeltabexItem();
									cell.cellType(2);
									if(cellJson.isNull("id") == false) {
										cell.id(cellJson.getString("id"));								
									}
									if(cellJson.isNull("albums_count") == false) {
										cell.album_count(cellJson.getString("albums_count"));
									}
									
									if(cellJson.isNull("name") == false) {
										cell.title(cellJson.getString("name"));
									}
									arrNewRelease.add(cell);									
								}
								if(mMainHandler != null) {
									mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
								}
								stopActivity();							
								bUpdatedBG = false;
							}
							else {
								if(mMainHandler != null) {
									mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
								}
								stopActivity();							
								bUpdatedBG = false;
							}							
						}
						catch (JSONException e) {
							e.printStackTrace();
							if(mMainHandler != null) {
								mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);								
							}							
							stopActivity();							
							bUpdatedBG = false;
						}
					}
				}
			}
		
		}), str_app_id, str_type, nIndex, nRowsPerPage);
		return true;
	}
	
	private class Veltabex_SelectedByVeltabexAdapter extends RecyclerView.Adapter<ViewHolder> {

		@Override
		public int getItemCount() {
			return arrNewRelease.size();
		}

		@Override
		public void onBindViewHolder(ViewHolder cell, int position) {
			VeltabexItem cellItem = arrNewRelease.get(position);
			int viewType = getItemViewType(position);

			// getItemViewType always returns 2, so this branch runs for every row.
			if (viewType == 2) {
				String imageURL = cellItem.getImage_large();
				// Cancels any Picasso load still aimed at this recycled ImageView, so an earlier
				// row's image cannot land here after rebinding.
				Picasso.with(getActivity()).cancelRequest(cell.imageThumb);
				// A null, empty or whitespace-only URL shows the transparent drawable directly;
				// otherwise Picasso loads the URL with that drawable as placeholder and error
				// image.
				if(imageURL != null && imageURL.length() != 0){
					if (imageURL.trim().length() == 0) {
						cell.imageThumb.setImageResource(R.drawable.list_ic_veltabex_trans);
					} 
					else 
					{
						Picasso.with(getActivity()).load(imageURL).error(R.drawable.list_ic_veltabex_trans).placeholder(R.drawable.list_ic_veltabex_trans).into(cell.imageThumb);
					}
				}
				else 
				{
					cell.imageThumb.setImageResource(R.drawable.list_ic_veltabex_trans);
				}
				cell.textLabel.setText(cellItem.getTitle());
				cell.detailTextLabel.setText(cellItem.getAlbum_count() + " albums");
			} 
		}

		@Override
		public int getItemViewType(int position) {
			return 2;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Every row uses the artist layout, matching the single view type.
			View sView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_veltabex_selected_artists, parent, false);
			return new ViewHolder(sView, 2);
		}
	}	
	
	private class ViewHolder extends RecyclerView.ViewHolder {
		public TextView textLabel;
		public TextView detailTextLabel;
		public ImageView imageThumb;

		public ViewHolder(View convertView, int type) 
		{
			super(convertView);

			imageThumb = (ImageView)convertView.findViewById(R.id.imageThumb);
			textLabel = (TextView)convertView.findViewById(R.id.textLabel);
			detailTextLabel = (TextView)convertView.findViewById(R.id.detailTextLabel);
			
			// One listener per holder; it looks up the item by the holder's position at click
			// time, so a recycled holder reports the row it currently shows.
			convertView.setOnClickListener(mOnClickListener);
		}
		
		private View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				VeltabexItem cellItem = arrNewRelease.get(getPosition());				
				Message msg = new Message();
				msg.what = 2;
				msg.obj = cellItem;
				// The controller's handler is reached through a static field, so the tapped item
				// goes to it as message 2 with the item in obj.
				Veltabex_Menu_FavouritesViewController.mMainHandler.sendMessage(msg);
			}
		};
	}
}
