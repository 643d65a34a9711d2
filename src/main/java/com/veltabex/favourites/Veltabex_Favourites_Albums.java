/*
 * Shows the user's favourite albums in a scrolling grid and loads more of them as the list is
 * scrolled to its end. onCreate asks VeltabexSession for the first 20 items using the fragment
 * arguments. Each response's "albums.items" array is parsed into VeltabexItem objects, which are
 * appended to arrNewRelease on the main looper before the adapter is notified. The scroll
 * listener, the mMainHandler message loop and bUpdatedBG allow one scroll-triggered request of 50
 * items at a time, while nIndex counts the items requested so far against the server's
 * "albums.total". Tapping a row forwards its item to Veltabex_Menu_FavouritesViewController's
 * handler.
 */
package com.veltabex.favourites;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

public class Veltabex_Favourites_Albums extends Fragment {
	private static final String TAG = "Veltabex_NewRelease";
	
	/**
	 * Message codes for mMainHandler: the first only refreshes the adapter, the second asks for
	 * the next page.
	 */
	private static final int NOTIFYDATASETCHANGED 		= 0xAB00;
	private static final int NOTIFYDATASETCHANGED_MORE 	= 0xAB01;
	
	private ViewGroup mViewGroup = null;
	
	private RecyclerView recyclerview = null;
	
	private FrameLayout mProgressLoading = null;
	/**
	 * True means the loading overlay should be hidden; getProgress reads this flag whenever it
	 * runs.
	 */
	private boolean bProgressDisable = false;
	/**
	 * Stays null until onCreateView runs, so the response callbacks check it before sending
	 * messages.
	 */
	public Handler mMainHandler = null;
	
	GridLayoutManager gridLayoutManager = null;
	int colWidth = 0;
	
	/**
	 * Backing list for the adapter and the span lookup; every page is appended to it on the main
	 * looper.
	 */
	ArrayList<VeltabexItem> arrNewRelease = null;
	Veltabex_SelectedByVeltabexAdapter adapter = null;
	
	/**
	 * Set by the handler when a scroll-triggered page load starts and cleared when its response is
	 * handled, so further scrolls and queued messages do not start a second load.
	 */
	boolean bUpdatedBG = false;
	
	/**
	 * Sum of the limits requested so far, which is the offset of the next page; after the first
	 * load it is 20.
	 */
	int nIndex = 0;
	/**
	 * Value of "albums.total" from the latest response; paging stops once nIndex reaches it.
	 */
	int totalNumberOfItems = 0;
	
	int nType = 0;
	
	String str_app_id = null;
	String str_type = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        
        arrNewRelease = new ArrayList<VeltabexItem>();
		adapter = new Veltabex_SelectedByVeltabexAdapter();
		
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			nType = bundle.getInt("nVeltabexType");
			str_app_id = bundle.getString("app_id");
			str_type = bundle.getString("type");
			
			// The first page is requested before any view exists, so its response may arrive while
			// mMainHandler is still null and the overlay views are not created yet.
			loadTableData(str_app_id, str_type, 0, 20);
		}
	}
	
	/**
	 * Binds each VeltabexItem to a single-album row; only the list shared with the fragment is
	 * read here.
	 */
	private class Veltabex_SelectedByVeltabexAdapter extends RecyclerView.Adapter<ViewHolder> {  
		
		@Override  
        public int getItemCount() {  
            return arrNewRelease.size();  
        }  
  
		@Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            VeltabexItem cellItem = arrNewRelease.get(position);
            
            // getItemViewType always returns 5, so this branch runs for every position.
            if (getItemViewType(position) == 5)
            {
            	String imageUrl = cellItem.getImage_large();
            	// Cancelling first stops an earlier Picasso load for a recycled view from landing
            	// on this row after the new image is set.
            	Picasso.with(getActivity()).cancelRequest(holder.imageThumb);
		    	if (imageUrl != null && imageUrl.length() != 0) {
		    		// A URL of only whitespace gets the same placeholder as a null or empty one
		    		// and is never requested.
		    		if (imageUrl.trim().length() == 0) {
		    			holder.imageThumb.setImageResource(R.drawable.list_ic_veltabex_trans);
					} else {
						Picasso.with(getActivity()).load(imageUrl).error(R.drawable.list_ic_veltabex_trans).placeholder(R.drawable.list_ic_veltabex_trans).into(holder.imageThumb);
					}
		        } else {
		        	holder.imageThumb.setImageResource(R.drawable.list_ic_veltabex_trans);
		        }
		    	
		    	holder.textLabel.setText(cellItem.getTitle());
                holder.detailTextLabel.setText(cellItem.getArtist_name());
                
                // The HI-RES label is hidden explicitly when the flag is off, because a recycled
                // holder may still show it from an earlier item.
                if (cellItem.getHires()) {
                	holder.hiresLabel.setText("HI-RES");
                	holder.hiresLabel.setVisibility(View.VISIBLE);
				} else {
					holder.hiresLabel.setVisibility(View.GONE);
				}
                
                holder.genreLabel.setText(cellItem.getGenre_name());
                
                // The awards label is hidden for every album row.
                holder.awardsLabel.setVisibility(View.GONE);
            }
        }  
  
		@Override  
		public int getItemViewType(int position) {
            return 5;
		}
		
		@Override  
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {  
            View sView = LayoutInflater.from(parent.getContext()).inflate(  
                    R.layout.list_veltabex_selected, parent, false);
            return new ViewHolder(sView, 5);  
        }
	}
	
	private class ViewHolder extends RecyclerView.ViewHolder {
		
        ImageView imageThumb;
        TextView textLabel;
        TextView detailTextLabel;
        TextView hiresLabel;
        TextView genreLabel;
        TextView awardsLabel;
        
        public ViewHolder(View convertView, int type) {  
            super(convertView);
            
           imageThumb = (ImageView) convertView.findViewById(R.id.imageThumb);
           textLabel = (TextView) convertView.findViewById(R.id.textLabel);
           detailTextLabel = (TextView) convertView.findViewById(R.id.detailTextLabel);
           hiresLabel = (TextView) convertView.findViewById(R.id.hiresLabel);
           genreLabel = (TextView) convertView.findViewById(R.id.genreLabel);
           awardsLabel = (TextView) convertView.findViewById(R.id.awardsLabel);
           
           // One listener per holder; it looks up the holder's current position when tapped, not
           // the position at creation.
           convertView.setOnClickListener(mOnClickListener);
        }
        
        private View.OnClickListener  mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VeltabexItem cellItem =  arrNewRelease.get(getPosition());
				
				Message msg = new Message();
				msg.what = 0;
				msg.obj = (Object)cellItem;
				// what 0 with the tapped VeltabexItem as obj is what the favourites controller's
				// static handler receives.
				Veltabex_Menu_FavouritesViewController.mMainHandler.sendMessage(msg);
			}
		};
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
		gridLayoutManager = new GridLayoutManager(getActivity(), 2);
		gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
		gridLayoutManager.setAutoMeasureEnabled(true);
    	
        // An item whose getCellType() is -1 or 5 spans both columns. Items parsed here are tagged
        // with cellType(5), so each fills a full row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				VeltabexItem cell =  arrNewRelease.get(position);
	
				if (cell.getCellType() == -1 || cell.getCellType() == 5)
					return 2;
				else
					return 1;
			}
		});
    	
		recyclerview.setLayoutManager(gridLayoutManager);
		
		// Replaces the adapter made in onCreate; the posted Runnables read the field when they
		// run, so they notify this one.
		adapter = new Veltabex_SelectedByVeltabexAdapter();
		recyclerview.setAdapter(adapter);
		

		// The overlay is shown only when the controller marks the view as first shown and no
		// response has already hidden it.
		if (Veltabex_Menu_FavouritesViewController.bViewShowFirst && !bProgressDisable) {
			startActivity();
		} else {
			stopActivity();
		}
		
		// Created in onCreateView on the main thread, so messages sent from the response callbacks
		// are handled on that thread.
		mMainHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				switch (msg.what) 
				{
				case NOTIFYDATASETCHANGED:
					if (getActivity() != null) {
						adapter.notifyDataSetChanged();
					}
					break;
				case NOTIFYDATASETCHANGED_MORE:
					// Rechecking bUpdatedBG here means that when several MORE messages were queued
					// before the first one ran, only one calls reloadData.
					if (getActivity() != null && bUpdatedBG == false) {
						bUpdatedBG = true;
						reloadData();
					}					
					break;
				default:
					break;
				}
			}
		};

        return mViewGroup;
    }  

	/**
	 * Applies bProgressDisable to the overlay on the UI thread; it does nothing if the fragment is
	 * detached or the overlay has not been inflated.
	 */
	public void getProgress() {
		if (getActivity() != null)
		{
			if ( bProgressDisable ) {
				if (mProgressLoading != null) {
					getActivity().runOnUiThread(new Runnable() {
			            public void run() {mProgressLoading.setVisibility(View.GONE);}
			        });
				}
			} else {
				if (mProgressLoading != null) {
					getActivity().runOnUiThread(new Runnable() {
			            public void run() {mProgressLoading.setVisibility(View.VISIBLE);}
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
	 * Clears the paging state and the list, then asks again for the first 20 items.
	 */
	public void refresBrowsing() {
		startActivity();
		
		nIndex = 0;
		totalNumberOfItems = 0;
		if (arrNewRelease != null && arrNewRelease.size() > 0) {
			arrNewRelease.clear();
			
			// mMainHandler is used without a null check, so a non-empty list here requires
			// onCreateView to have run.
			mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
		}
		
		loadTableData(str_app_id, str_type, 0, 20);
	}
	
	public boolean loadTableData(final String app_id, final String type, int offset, final int limit)
	{
		// nIndex grows by limit whatever offset is, so the page cursor follows the requested size:
		// offset 0 with limit 20 leaves nIndex at 20.
		nIndex += limit;
		
		str_app_id = app_id;
		str_type = type;
		
		VeltabexSession.favoriteService_getUserFavorites(new VeltabexCallBack.ResponseStringCallback() {
			@Override
			public void onResponse(String res) {
				// A null response only hides the overlay; the list is left as it is and bUpdatedBG
				// is not touched.
				if ( null == res  ) {
					stopActivity();
					return;
				}
				
				try 
				{
					JSONObject json = new JSONObject(res);
					// A response without "albums" makes no change to the list, but it still
					// refreshes the adapter, hides the overlay and clears the flag.
					if (!json.isNull("albums"))
					{
						if (!json.getJSONObject("albums").isNull("total"))
							totalNumberOfItems = Integer.parseInt(json.getJSONObject("albums").getString("total"));
						
						// A missing "items" array throws JSONException, which sends control to the
						// catch block below.
						JSONArray array = json.getJSONObject("albums").getJSONArray("items");
						final ArrayList<VeltabexItem> items = new ArrayList<VeltabexItem>();
						for (int i = 0; i < array.length(); i++)
						{
							JSONObject cellJson = array.getJSONObject(i);
							
							VeltabexItem cell = new VeltabexItem();
							cell.cellType(5);
							
							// Each key is copied only when present and not null; values are passed
							// on as strings.
							if (!cellJson.isNull("tracks_count"))
								cell.tracks_count(cellJson.getString("tracks_count"));
							
							if (!cellJson.isNull("genre"))
							{
								if (!cellJson.getJSONObject("genre").isNull("id"))
									cell.genre_id(cellJson.getJSONObject("genre").getString("id"));
								
								if (!cellJson.getJSONObject("genre").isNull("name"))
									cell.genre_name(cellJson.getJSONObject("genre").getString("name"));
							}
							
							if (!cellJson.isNull("image"))
							{
								if (!cellJson.getJSONObject("image").isNull("large"))
									cell.image_large(cellJson.getJSONObject("image").getString("large"));
							}
							
							if (!cellJson.isNull("media_count"))
								cell.media_count(cellJson.getString("media_count"));
							
							if (!cellJson.isNull("id"))
								cell.id(cellJson.getString("id"));
							
							if (!cellJson.isNull("duration"))
								cell.duration(cellJson.getString("duration"));
							
							if (!cellJson.isNull("released_at"))
								cell.released_at(cellJson.getString("released_at"));
							
							if (!cellJson.isNull("title"))
								cell.title(cellJson.getString("title"));
							
							if (!cellJson.isNull("artist"))
							{
								if (!cellJson.getJSONObject("artist").isNull("id"))
									cell.artist_id(cellJson.getJSONObject("artist").getString("id"));
								
								if (!cellJson.getJSONObject("artist").isNull("name"))
									cell.artist_name(cellJson.getJSONObject("artist").getString("name"));
							}
							
							if (!cellJson.isNull("veltabex_id"))
								cell.veltabex_id(cellJson.getString("veltabex_id"));
							
							if (!cellJson.isNull("streamable"))
								cell.streamable(cellJson.getString("streamable"));
							
							if (!cellJson.isNull("sampleable"))
								cell.sampleable(cellJson.getString("sampleable"));
							
							if (!cellJson.isNull("downloadable"))
								cell.downloadable(cellJson.getString("downloadable"));
							
							if (!cellJson.isNull("hires"))
								cell.hires(cellJson.getString("hires"));
							
							items.add(cell);
						}
						// Appending on the main looper keeps arrNewRelease changes on the same
						// thread that binds rows and computes span sizes.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								arrNewRelease.addAll(items);
								adapter.notifyDataSetChanged();
							}
						});
						
						if (mMainHandler != null) {
							mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
						}
						
						stopActivity();
						
						// Clearing the flag lets the next scroll to the end request another page.
						bUpdatedBG = false;
					} else {
						if (mMainHandler != null) {
							mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
						}
						
						stopActivity();
						bUpdatedBG = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					
					if (mMainHandler != null) {
						mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
					}
					
					stopActivity();
					bUpdatedBG = false;
				}
			}
		}, app_id, type, offset, limit);
		
		return true;
	}

	private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);

			// Example: with 20 items, the first visible one at position 14 and 6 child views
			// attached, 6 + 14 equals 20, so the last item is on screen and the next page is
			// requested.
			int childCount = recyclerView.getChildCount();
			int totalItemCount = gridLayoutManager.getItemCount();
			int firstView = gridLayoutManager.findFirstVisibleItemPosition();

			if (false == bUpdatedBG) {
				DLog.d(TAG, "scrolled@@@@");
				if (childCount + firstView == totalItemCount) {
					DLog.d(TAG, "NEXT@@@@");
					mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED_MORE);
				}
			}
		}
	};
	
	/**
	 * Each scroll-triggered request asks for 50 items starting at the current nIndex.
	 */
	public void reloadData() {
		
		int limit = 50;
		loadRefreshTableData(nIndex, limit);
	}
	
	public boolean loadRefreshTableData(int offset, final int limit)
	{
		// Example: with a total of 45, the first call runs with offset 20 and moves nIndex to 70;
		// the next call returns false. bUpdatedBG then stays true, so later scrolls send no more
		// requests.
		if ( totalNumberOfItems <= nIndex )
			return false;
		
		nIndex += limit;
		
		VeltabexSession.favoriteService_getUserFavorites(new VeltabexCallBack.ResponseStringCallback() {
			@Override
			public void onResponse(String res) {
				// A response arriving after the fragment is detached is dropped without touching
				// the list or the flag.
				if (getActivity() != null)
				{
					// Unlike the first load, a null response here also refreshes the adapter and
					// clears bUpdatedBG so paging can be tried again.
					if ( null == res  ) {
						if (mMainHandler != null) {
							mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
						}
						
						stopActivity();
						bUpdatedBG = false;
						
						return;
					}
					
					try 
					{
						JSONObject json = new JSONObject(res);
						if (!json.isNull("albums"))
						{
							if (!json.getJSONObject("albums").isNull("total"))
								totalNumberOfItems = Integer.parseInt(json.getJSONObject("albums").getString("total"));
							
							JSONArray array = json.getJSONObject("albums").getJSONArray("items");
							final ArrayList<VeltabexItem> items = new ArrayList<VeltabexItem>();
							for (int i = 0; i < array.length(); i++)
							{
								JSONObject cellJson = array.getJSONObject(i);
								
								VeltabexItem cell = new VeltabexItem();
								cell.cellType(5);
								
								if (!cellJson.isNull("tracks_count"))
									cell.tracks_count(cellJson.getString("tracks_count"));
								
								if (!cellJson.isNull("genre"))
								{
									if (!cellJson.getJSONObject("genre").isNull("id"))
										cell.genre_id(cellJson.getJSONObject("genre").getString("id"));
									
									if (!cellJson.getJSONObject("genre").isNull("name"))
										cell.genre_name(cellJson.getJSONObject("genre").getString("name"));
								}
								
								if (!cellJson.isNull("image"))
								{
									if (!cellJson.getJSONObject("image").isNull("large"))
										cell.image_large(cellJson.getJSONObject("image").getString("large"));
								}
								
								if (!cellJson.isNull("media_count"))
									cell.media_count(cellJson.getString("media_count"));
								
								if (!cellJson.isNull("id"))
									cell.id(cellJson.getString("id"));
								
								if (!cellJson.isNull("duration"))
									cell.duration(cellJson.getString("duration"));
								
								if (!cellJson.isNull("released_at"))
									cell.released_at(cellJson.getString("released_at"));
								
								if (!cellJson.isNull("title"))
									cell.title(cellJson.getString("title"));
								
								if (!cellJson.isNull("artist"))
								{
									if (!cellJson.getJSONObject("artist").isNull("id"))
										cell.artist_id(cellJson.getJSONObject("artist").getString("id"));
									
									if (!cellJson.getJSONObject("artist").isNull("name"))
										cell.artist_name(cellJson.getJSONObject("artist").getString("name"));
								}
								
								if (!cellJson.isNull("veltabex_id"))
									cell.veltabex_id(cellJson.getString("veltabex_id"));
								
								if (!cellJson.isNull("streamable"))
									cell.streamable(cellJson.getString("streamable"));
								
								if (!cellJson.isNull("sampleable"))
									cell.sampleable(cellJson.getString("sampleable"));
								
								if (!cellJson.isNull("downloadable"))
									cell.downloadable(cellJson.getString("downloadable"));
								
								if (!cellJson.isNull("hires"))
									cell.hires(cellJson.getString("hires"));
								
								items.add(cell);
							}
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								public void run() {
									arrNewRelease.addAll(items);
									adapter.notifyDataSetChanged();
								}
							});
							
							if (mMainHandler != null) {
								mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
							}
							
							stopActivity();
							
							bUpdatedBG = false;
						} else {
							if (mMainHandler != null) {
								mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
							}
							
							stopActivity();
							bUpdatedBG = false;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						
						if (mMainHandler != null) {
							mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
						}
						
						stopActivity();
						bUpdatedBG = false;
					}
				}
			}
		}, str_app_id, str_type, offset, limit);
		
		return true;
	}
}
