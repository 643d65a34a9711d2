/*
 * Shows featured albums from VeltabexSession.albumService_getFeatured as a recycler grid, loading
 * more pages as the user scrolls. onCreate reads the fragment arguments and asks for the first 20
 * items. Each reply is parsed from JSON into VeltabexItem cells appended to arrNewRelease, and the
 * view is refreshed through mMainHandler. When the scroll listener sees the last item, it posts a
 * message whose handler calls reloadData, which requests 50 more from offset nIndex.
 * refresBrowsing starts over with a new genre and bumps nRequestGen so that replies to earlier
 * requests are dropped.
 */
package com.veltabex.discover;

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

public class Veltabex_SelectedByTheMedia extends Fragment {
	
	private final static String TAG = "Veltabex_NewRelease"; 
	
	private ViewGroup mViewGroup = null;
	private RecyclerView recyclerview = null;
	
	private FrameLayout mProgressLoading = null; 
	/**
	 * True means the loading overlay should be hidden; getProgress reads it to pick GONE or
	 * VISIBLE.
	 */
	private boolean bProgressDisable = false;
	
    /**
     * Message codes handled by mMainHandler; they only need to differ from each other.
     */
    private static final int NOTIFYDATASETCHANGED = 43776;
    private static final int NOTIFYDATASETCHANGED_MORE = 43777;
    public Handler mMainHandler = null;
    
    /**
     * Kept as a field because the scroll listener queries it for item count and first visible
     * position.
     */
    GridLayoutManager gridLayoutManager = null;
	int colWidth = 0;
	
	/**
	 * Set while a scroll-triggered page load is pending, so repeated scroll events start only one
	 * request. When loadRefreshTableData finds no more items it returns without clearing this,
	 * which stops further scroll loads until a later reply clears it.
	 */
	boolean bUpdatedBG = false;
	/**
	 * Number of items requested so far, used as the next offset; it is advanced before the reply
	 * arrives. Example: the first load with limit 20 makes it 20, and reloadData then requests
	 * offset 20 and raises it to 70.
	 */
	int nIndex = 0;
	/**
	 * Taken from "albums.total" in each reply; loadRefreshTableData stops paging once nIndex
	 * reaches it.
	 */
	int totalNumberOfItems = 0;
	/**
	 * Request generation: each request captures the current value, and a reply whose captured
	 * value no longer matches is ignored.
	 */
	int nRequestGen = 0;

	int nType = 0;
	String str_app_id = null;
	String str_type = null;
	String str_genreId = null;
	/**
	 * Shared backing list for the adapter, the span lookup and the click handler; replies append
	 * to it and refresBrowsing clears it.
	 */
	ArrayList<VeltabexItem> arrNewRelease = null;
	Veltabex_SelectedByTheMediaAdapter adapter = null;
	
	/**
	 * Creates the list before any request so replies have somewhere to put items. The first page
	 * is requested only when arguments are present, and its reply may arrive before onCreateView
	 * has built mMainHandler, which is why the reply code checks the handler for null.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		arrNewRelease = new ArrayList<VeltabexItem>();
	    adapter = new Veltabex_SelectedByTheMediaAdapter(); 

		Bundle bundle = this.getArguments();
		if ( bundle != null )
		{
			nType = bundle.getInt("nVeltabexType");
			str_app_id = bundle.getString("app_id"); 
			str_genreId = bundle.getString("genre_id");
			str_type = bundle.getString("type");
			
			// First page: offset 0, limit 20, so nIndex becomes 20.
			loadTableData(str_app_id, str_type, str_genreId, 0, 20);
		}
	}

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mViewGroup	= (ViewGroup) inflater.inflate(R.layout.layout_tidal_recyclerview, container, false);
		mProgressLoading	= (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);
		recyclerview	= (RecyclerView) mViewGroup.findViewById(R.id.recycler_view);

		recyclerview.setHasFixedSize(true);
		recyclerview.setFocusable(false);
		recyclerview.addOnScrollListener(onScrollListener);
		recyclerview.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

		colWidth = MainActivity.screenWidth;
		gridLayoutManager = new GridLayoutManager(getActivity() , 2);	
		gridLayoutManager.setOrientation(gridLayoutManager.VERTICAL);
		gridLayoutManager.setAutoMeasureEnabled(true);
		// A cell with cell type -1 or 5 spans both columns; any other type takes one. Cells built
		// by this fragment are set to type 5, so each album gets a full row.
		gridLayoutManager.setSpanSizeLookup
        (
        	new GridLayoutManager.SpanSizeLookup() 
        	{
        		@Override
        		public int getSpanSize(int position) 
        		{
        			VeltabexItem cell = arrNewRelease.get(position);
        			if ( cell.getCellType() != -1 && cell.getCellType() != 5 ) {
        				return 1;
        			} else {
        				return 2;
        			}
        		}
         	}
        );
        
		recyclerview.setLayoutManager( gridLayoutManager );
		// The view gets a new adapter each time it is built; it reads the same arrNewRelease, so
		// items loaded earlier still show.
		adapter = new Veltabex_SelectedByTheMediaAdapter(); 
        recyclerview.setAdapter(adapter);

		// Whether the overlay starts visible depends on a flag held by the discover controller.
		if ( Veltabex_Menu_DiscoverViewController.bViewShowFirst ) {
			startActivity();
		} else {
			stopActivity();
		}
		
		// The no-argument Handler binds to the looper of the thread running onCreateView, so
		// notifyDataSetChanged and reloadData run on that thread.
		mMainHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				switch( msg.what )
				{
					case NOTIFYDATASETCHANGED:
					{
						// Skipped once the fragment is detached from its activity.
						if ( getActivity() != null )
					        adapter.notifyDataSetChanged(); 
						break;
					}
					case NOTIFYDATASETCHANGED_MORE:
					{
 						// Reload TableData
						if ( getActivity() != null ) {
							// The flag is set before reloadData so that further scroll messages
							// queued behind this one do nothing.
							if ( !bUpdatedBG ) {
								bUpdatedBG = true;
								reloadData();
							}
						}
						break;
					}								
				}
			}
			
		};
		return mViewGroup;
	}
	
	/**
	 * Posts the visibility change with runOnUiThread. It does nothing while the fragment has no
	 * activity or before onCreateView has found the overlay, so calls from onCreate or early
	 * replies leave the overlay untouched.
	 */
	public void getProgress() 
	{
        if ( getActivity() != null )
        {
	        if ( bProgressDisable ) 
	        {
	        	if ( mProgressLoading != null )
			   	{
				    getActivity().runOnUiThread(new Runnable() 
					{
					     public void run() 
					     {
					    	mProgressLoading.setVisibility(View.GONE);
							
					     }
				    });
			   	}
	        } 
	        else 
	        {
			   	if ( mProgressLoading != null )
			   	{
				    getActivity().runOnUiThread(new Runnable() 
					{
					     public void run() 
					     {
					    	mProgressLoading.setVisibility(View.VISIBLE);
					     }
				    });
			   	}
	        }
		}
	}	

	public void startActivity() {
		bProgressDisable = false;
		getProgress();
	}
	
	public void stopActivity() {
		bProgressDisable = true;
		getProgress();
	}
	
	/**
	 * Restarts paging for a new genre filter. The generation is bumped before loadTableData, so
	 * the new request captures the new value and replies still pending from older requests are
	 * discarded.
	 */
	public void refresBrowsing(String filter)
	{
		startActivity();
		
		nIndex = 0;
		totalNumberOfItems = 0;
		
		str_genreId = filter;
		nRequestGen++;
		if ( arrNewRelease != null ) {
			if ( arrNewRelease.size() > 0 ) {
				arrNewRelease.clear();
				// The adapter is told about the cleared list at once so it does not bind positions
				// that no longer exist.
				mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
			}
		}
		
		loadTableData(str_app_id, str_type, str_genreId, 0, 20);
	}
	
	/**
	 * Detects the end of the list: if the attached child count plus the first visible position
	 * equals the item count, the last item is on screen. Example: 10 items, first visible 6, 4
	 * children gives 10, so a load-more message is posted.
	 */
	private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
		
		@Override
        public void onScrolled( RecyclerView recyclerView, int dx, int dy) 
     	{
			super.onScrolled(recyclerView, dx, dy);
			
		    int childCount = recyclerView.getChildCount();
		    int totalItemCount = gridLayoutManager.getItemCount();
		    int firstView = gridLayoutManager.findFirstVisibleItemPosition();

		    if ( !bUpdatedBG ) {
		    	if ( childCount + firstView == totalItemCount ) {
		    		mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED_MORE);
		    	}
		    }
		}
	};
	
    /**
     * Uses a single view type (5) and one row layout for every position.
     */
    private class Veltabex_SelectedByTheMediaAdapter extends RecyclerView.Adapter<ViewHolder> 
    {
		@Override
    	public int getItemViewType(int position) {
			return 5;
		}
	
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate( R.layout.list_veltabex_selected, parent,false);
			return new ViewHolder(itemView, 5);
		}
	
		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
	
			VeltabexItem cellItem = arrNewRelease.get(position);
			if ( getItemViewType(position) == 5 )
			{
				String imageUri = cellItem.getImage_large(); 
				// A null, empty or blank URL gets the transparent placeholder instead of a Picasso
				// load. The pending load is cancelled and every branch sets the image because
				// holders are recycled and would otherwise keep the previous album's picture.
				Picasso.with(getActivity()).cancelRequest( holder.imageThumb );
				if ( imageUri != null && imageUri.length() != 0 ) {
					if ( imageUri.trim().length() == 0 ) {
						holder.imageThumb.setImageResource(R.drawable.list_ic_trans);
					} else {
						Picasso.with(getActivity())
					        .load(imageUri)
					        .error(R.drawable.list_ic_trans)
					        .placeholder(R.drawable.list_ic_trans)
					        .into( holder.imageThumb );
					}
				} else {
					holder.imageThumb.setImageResource(R.drawable.list_ic_trans);
				}
				holder.textLabel.setText( cellItem.getTitle() );
				holder.detailTextLabel.setText( cellItem.getArtist_name() );
				
	    		// The hi-res label's visibility is set on both branches because a recycled holder
	    		// may still show it from another album.
	    		if ( cellItem.getHires() ) // Hi-Res
				{
	    			holder.hiresLabel.setText("HI-RES");
		    		holder.hiresLabel.setVisibility(View.VISIBLE);
				} 
	    		else 
	    		{
		    		holder.hiresLabel.setVisibility(View.GONE);
	    		}
	    		
	    		holder.genreLabel.setText( cellItem.getGenre_name() );
								
    			// The awards label is hidden for a null or empty name and otherwise shown with the
    			// name; both branches set visibility for the same recycling reason.
    			if ( cellItem.getAwards_name() == null )
	  			{
    				holder.awardsLabel.setVisibility(View.GONE);
	  			}
    			else if ( cellItem.getAwards_name() != null )
    			{
	  				if (cellItem.getAwards_name().length() == 0 ) {
	      				holder.awardsLabel.setVisibility(View.GONE);
	  				} else {
	      				holder.awardsLabel.setVisibility(View.VISIBLE);
	      				holder.awardsLabel.setText( cellItem.getAwards_name() );
	  				}
    			}
 			}
		}
	
		@Override
		public int getItemCount() {
			return arrNewRelease.size();
		}
	}
	    
    /**
     * Looks up the row's views once per holder; the type argument is not read.
     */
    private class ViewHolder extends RecyclerView.ViewHolder
    {
		ImageView imageThumb;
    	TextView textLabel;
    	TextView detailTextLabel;
    	TextView genreLabel;
    	TextView awardsLabel;
    	TextView hiresLabel;

        public ViewHolder(View convertView, int type) {
            super(convertView);

			imageThumb	= (ImageView) convertView.findViewById(R.id.imageThumb);
			textLabel = (TextView) convertView.findViewById(R.id.textLabel);
			detailTextLabel = (TextView) convertView.findViewById(R.id.detailTextLabel);
			hiresLabel = (TextView) convertView.findViewById(R.id.hiresLabel);
			genreLabel = (TextView) convertView.findViewById(R.id.genreLabel);
			awardsLabel = (TextView) convertView.findViewById(R.id.awardsLabel);
            convertView.setOnClickListener(mOnClickListener);
        }

		// Listener
		private View.OnClickListener mOnClickListener = new View.OnClickListener() 
		{
		    @Override
		    public void onClick(View v) 
		    {
			    // The clicked album is passed as msg.obj with what = 0 to the discover
			    // controller's static handler, which handles it.
			    VeltabexItem cellItem = arrNewRelease.get( getPosition() );
				Message msg = new Message();
				msg.what = 0;
				msg.obj = cellItem;
				Veltabex_Menu_DiscoverViewController.mMainHandler.sendMessage(msg);
		    }
		};
    }	

    /**
     * Stores the query parameters for later pages, advances nIndex by limit and captures the
     * current generation before sending. It returns true whether or not the request succeeds. A
     * null reply only hides the overlay. A JSONException keeps any items appended before the
     * failure, refreshes the list and clears bUpdatedBG.
     */
    public boolean loadTableData(String app_id, String type, String genre_id, int offset, int limit )
    {
		nIndex += limit;

		str_app_id = app_id;
		str_type = type;
    	str_genreId = genre_id ;
    	final int nGen = nRequestGen;
    	
    	VeltabexSession.albumService_getFeatured( VeltabexSession.onMainThread(new VeltabexCallBack.ResponseStringCallback() {
			
			@Override
			public void onResponse(final String responseString) {

				// A reply for a genre that has since been changed is dropped.
				if ( nGen != nRequestGen )
					return;

				if ( responseString == null ) {
					stopActivity();
				} else {
					try {
						
						JSONObject rootObject = new JSONObject(responseString);

						if ( !rootObject.isNull("albums"))
						{
							// The total is read as a string and parsed, so a JSON number or a
							// numeric string both work.
							if ( !rootObject.getJSONObject("albums").isNull("total") )
								totalNumberOfItems = Integer.parseInt( rootObject.getJSONObject("albums").getString("total") );
							
							// A missing "items" array throws JSONException and goes to the catch
							// branch.
							JSONArray jsonArray	= rootObject.getJSONObject("albums").getJSONArray("items");
							for (int k = 0; k <  jsonArray.length(); k++) {
								JSONObject jsonObj	= jsonArray.getJSONObject(k);
								
								VeltabexItem cell = new VeltabexItem();
								cell.cellType(5);
								// Each field is copied only when present and non-null, always as a
								// string; missing fields stay at VeltabexItem's defaults.
								if ( !jsonObj.isNull("tracks_count"))
									cell.tracks_count( jsonObj.getString("tracks_count") );
								
								if ( !jsonObj.isNull("genre"))
								{
									if ( !jsonObj.getJSONObject("genre").isNull("id"))
										cell.genre_id( jsonObj.getJSONObject("genre").getString("id") );

									if ( !jsonObj.getJSONObject("genre").isNull("name"))
										cell.genre_name( jsonObj.getJSONObject("genre").getString("name") );
								}
								
								if ( !jsonObj.isNull("image"))
								{
									if ( !jsonObj.getJSONObject("image").isNull("large"))
										cell.image_large( jsonObj.getJSONObject("image").getString("large") );
								}

								if ( !jsonObj.isNull("media_count"))
									cell.media_count( jsonObj.getString("media_count") );
								
								if ( !jsonObj.isNull("id"))
									cell.id( jsonObj.getString("id") );
								
								if ( !jsonObj.isNull("duration"))
									cell.duration( jsonObj.getString("duration") );
								
								if ( !jsonObj.isNull("released_at"))
									cell.released_at( jsonObj.getString("released_at") );
								
								if ( !jsonObj.isNull("title"))
									cell.title( jsonObj.getString("title") );
								
								if ( !jsonObj.isNull("artist"))
								{
									if ( !jsonObj.getJSONObject("artist").isNull("id"))
										cell.artist_id( jsonObj.getJSONObject("artist").getString("id") );
									
									if ( !jsonObj.getJSONObject("artist").isNull("name"))
										cell.artist_name( jsonObj.getJSONObject("artist").getString("name") );
								}

								// Only the first award's name is kept; an empty or null awards
								// array leaves it unset, which hides the label in
								// onBindViewHolder.
								if ( !jsonObj.isNull("awards") && jsonObj.getJSONArray("awards").length() > 0 )
								{
									JSONArray jsonArrayAwards = jsonObj.getJSONArray("awards");
									JSONObject jsonObjAwards = (JSONObject)jsonArrayAwards.get(0);
									if ( !jsonObjAwards.isNull("name"))
										cell.awards_name( jsonObjAwards.getString("name") );
		        			    }
								
								if ( !jsonObj.isNull("veltabex_id"))
									cell.veltabex_id( jsonObj.getString("veltabex_id") );
								
								if ( !jsonObj.isNull("streamable"))
									cell.streamable( jsonObj.getString("streamable") );
								
								if ( !jsonObj.isNull("sampleable"))
									cell.sampleable( jsonObj.getString("sampleable") );
								
								if ( !jsonObj.isNull("downloadable"))
									cell.downloadable( jsonObj.getString("downloadable") );
								
								if ( !jsonObj.isNull("hires"))
									cell.hires( jsonObj.getString("hires") );
								
								// Items are appended in reply order after anything already loaded.
								arrNewRelease.add( cell );
							}
							if ( mMainHandler != null ) {
								mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
							}
							
							bUpdatedBG = false;
							stopActivity();
						} else {
							if ( mMainHandler != null ) {
						        mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
							}
							stopActivity();
							bUpdatedBG = false;
						}
					
					} catch (JSONException e) {
						e.printStackTrace();

						if ( mMainHandler != null ) {
					        mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
						}
						stopActivity();
						bUpdatedBG = false;
					}
				}
			}
		}) , app_id, type, genre_id, offset, limit); 	
    
		return true;
    }
    
    /**
     * Requests the next page of 50, starting at the number of items requested so far.
     */
    public void reloadData()
    {
    	int nLimit = 50;
    	int nOffset = nIndex;

    	loadRefreshTableData(nOffset, nLimit);
    }
    
    /**
     * Returns false without a request once nIndex has reached totalNumberOfItems. Example: total
     * 60 and nIndex 70 returns false; total 60 and nIndex 20 sends the request and makes nIndex
     * 70. The request reuses the query stored by loadTableData.
     */
    public boolean loadRefreshTableData(int offset, final int limit )
    {
    	boolean rtnValue = true;
    	
	    if ( totalNumberOfItems <= nIndex ) {
	    	rtnValue = false;
	    } else {

			nIndex += limit;
			final int nGen = nRequestGen;
			
	    	VeltabexSession.albumService_getFeatured( VeltabexSession.onMainThread(new VeltabexCallBack.ResponseStringCallback() {
				
				@Override
				public void onResponse(final String responseString) {


					// The reply is dropped if the fragment has left its activity or refresBrowsing
					// has started a newer generation.
					if ( getActivity() == null || nGen != nRequestGen )
						return;

					if ( responseString == null ) {
						// The advance is undone so the next scroll asks for the same offset again.
						// Example: 70 goes back to 20.
						nIndex -= limit;
						if ( mMainHandler != null ) {
					        mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
						}
						stopActivity();
						bUpdatedBG = false;
					} else {
						try {
							
							JSONObject rootObject = new JSONObject(responseString);

							if ( !rootObject.isNull("albums"))
							{
								if ( !rootObject.getJSONObject("albums").isNull("total"))
									totalNumberOfItems = Integer.parseInt( rootObject.getJSONObject("albums").getString("total") );
								
								JSONArray jsonArray	= rootObject.getJSONObject("albums").getJSONArray("items");
								// Parsing matches loadTableData, appending after the existing
								// items.
								for (int k = 0; k <  jsonArray.length(); k++) {
									JSONObject jsonObj	= jsonArray.getJSONObject(k);

									VeltabexItem cell = new VeltabexItem();
									cell.cellType(5);
									if ( !jsonObj.isNull("tracks_count"))
										cell.tracks_count( jsonObj.getString("tracks_count") );
									
									if ( !jsonObj.isNull("genre"))
									{
										if ( !jsonObj.getJSONObject("genre").isNull("id"))
											cell.genre_id( jsonObj.getJSONObject("genre").getString("id") );

										if ( !jsonObj.getJSONObject("genre").isNull("name"))
											cell.genre_name( jsonObj.getJSONObject("genre").getString("name") );
									}
									
									if ( !jsonObj.isNull("image"))
									{
										if ( !jsonObj.getJSONObject("image").isNull("large") )
											cell.image_large( jsonObj.getJSONObject("image").getString("large") );
									}

									if ( !jsonObj.isNull("media_count"))
										cell.media_count( jsonObj.getString("media_count") );
									
									if ( !jsonObj.isNull("id"))
										cell.id( jsonObj.getString("id") );
									
									if ( !jsonObj.isNull("duration") )
										cell.duration( jsonObj.getString("duration") );
									
									if ( !jsonObj.isNull("released_at") )
										cell.released_at( jsonObj.getString("released_at") );
									
									if ( !jsonObj.isNull("title") )
										cell.title( jsonObj.getString("title") );
									
									if ( !jsonObj.isNull("artist") )
									{
										if ( !jsonObj.getJSONObject("artist").isNull("id"))
											cell.artist_id( jsonObj.getJSONObject("artist").getString("id") );
										if ( !jsonObj.getJSONObject("artist").isNull("name"))
											cell.artist_name( jsonObj.getJSONObject("artist").getString("name") );
									}
									
									if ( !jsonObj.isNull("awards") && jsonObj.getJSONArray("awards").length() > 0 )
									{
										JSONArray jsonArrayAwards = jsonObj.getJSONArray("awards");
										JSONObject jsonObjAwards = (JSONObject)jsonArrayAwards.get(0);
										if ( !jsonObjAwards.isNull("name"))
											cell.awards_name( jsonObjAwards.getString("name") );
			        			    }
									
									if ( !jsonObj.isNull("veltabex_id"))
										cell.veltabex_id( jsonObj.getString("veltabex_id") );
									
									if ( !jsonObj.isNull("streamable"))
										cell.streamable( jsonObj.getString("streamable") );
									
									if ( !jsonObj.isNull("sampleable"))
										cell.sampleable( jsonObj.getString("sampleable") );
									
									if ( !jsonObj.isNull("downloadable"))
										cell.downloadable( jsonObj.getString("downloadable") );
									
									if ( !jsonObj.isNull("hires"))
										cell.hires( jsonObj.getString("hires") );
									
									arrNewRelease.add( cell );
								}
								
								if ( mMainHandler != null ) {
							        mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
								}
								stopActivity();
								bUpdatedBG = false;
							} else {
								if ( mMainHandler != null ) {
							        mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
								}
								stopActivity();
								bUpdatedBG = false;
							}
						
						} catch (JSONException e) {
							
							e.printStackTrace();
							if ( mMainHandler != null ) {
						        mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
							}
							stopActivity();
							bUpdatedBG = false;
						}
					}
			}
			}) , str_app_id, str_type, str_genreId, offset, limit);
    	}
    	// Also true when a request was sent but its reply later failed.
    	return rtnValue;
    }    
}
