/*
 * Shows a two-column grid of albums from VeltabexSession.albumService_getFeatured, loading a first
 * page of 20 when the fragment is created and further pages of 50 as the user scrolls to the end.
 * The scroll listener posts NOTIFYDATASETCHANGED_MORE to mMainHandler, which sets bUpdatedBG and
 * calls reloadData. Each response callback parses items into arrNewRelease, posts
 * NOTIFYDATASETCHANGED so the adapter redraws, and clears bUpdatedBG so another page may be asked
 * for. nIndex holds the next page offset and totalNumberOfItems the server's total, and
 * refresBrowsing resets both and bumps nLoadGeneration. startActivity and stopActivity show or
 * hide the progress overlay.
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
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovan.DLog;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.fragment.BaseContainerFragment;
import com.veltabex.VeltabexCallBack;
import com.veltabex.VeltabexItem;
import com.veltabex.VeltabexSession;
import com.veltabex.album.Veltabex_Album;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Veltabex_NewRelease extends Fragment
{
	
	private static final String TAG = "Veltabex_NewRelease";
	private ViewGroup mViewGroup = null;
	private RecyclerView recyclerview = null;		
	private FrameLayout mProgressLoading = null;
	/**
	 * True hides the progress overlay and false shows it; only startActivity and stopActivity set
	 * it, just before getProgress reads it.
	 */
	private boolean bProgressDisable = false;
	
	/**
	 * Created in onCreateView, so it is null before then; the response callbacks check for null,
	 * but refresBrowsing with a non-empty list and the scroll listener need onCreateView to have
	 * run.
	 */
	public Handler mMainHandler = null;
	private static final int NOTIFYDATASETCHANGED = 43776; 
	private static final int NOTIFYDATASETCHANGED_MORE = 43777; 
	
	GridLayoutManager gridLayoutManager = null;
	/**
	 * Half the screen width, set in onCreateView; onBindViewHolder uses it as each cell's width
	 * and, plus 160, as its height.
	 */
	int colWidth = 0;
	
	/**
	 * True from the moment a next-page request is triggered until its reply is handled, so
	 * repeated scroll events don't queue more requests for the same page.
	 */
	boolean bUpdatedBG = false;
	
	/**
	 * Offset the next page starts from; both loaders add their limit before requesting, so after
	 * the first load it is 20 and after one more page 70.
	 */
	int nIndex = 0;
	volatile int nLoadGeneration = 0;
	/**
	 * Zero until a reply carries a total, so loadRefreshTableData refuses to page before then
	 * because 0 <= nIndex.
	 */
	int totalNumberOfItems = 0;
	int nType = 0;
	String str_app_id = null;
	String str_type = null;
	String str_genreId = null;
	
	ArrayList<VeltabexItem> arrNewRelease = null;
	
	Veltabex_NewReleaseAdapter adapter = null;
	
	/**
	 * Creates the list and adapter and, when arguments are present, starts the first page of 20
	 * from offset 0; without arguments nothing loads and the id and type strings stay null.
	 * mMainHandler is still null here, which the first callback's null checks allow for.
	 */
	@Override 
	public void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);	
		arrNewRelease = new ArrayList<VeltabexItem>();
		adapter = new Veltabex_NewReleaseAdapter();
		
		Bundle bundle = getArguments();
		if(bundle != null)
		{
			nType = bundle.getInt("nVeltabexType");
			str_app_id = bundle.getString("app_id");
			str_genreId = bundle.getString("genre_id");
			str_type = bundle.getString("type");
			
			loadTableData(str_app_id, str_type, str_genreId, 0, 20);			
		}
		

	}		
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) 
	{
		mViewGroup = (ViewGroup)inflater.inflate(R.layout.layout_tidal_recyclerview, container, false);	
		mProgressLoading = (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);
		recyclerview = (RecyclerView)mViewGroup.findViewById(R.id.recycler_view);
		recyclerview.setHasFixedSize(true);
		recyclerview.setFocusable(false);
		
		recyclerview.addOnScrollListener(onScrollListener);
		
		colWidth = MainActivity.screenWidth / 2;
		
		// Two spans; the lookup gives cells of type -1 or 3 the full width and all others one
		// column, and the loaders only create type 0 cells.
		gridLayoutManager = new GridLayoutManager(getActivity(), 2);
		gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
		gridLayoutManager.setAutoMeasureEnabled(true);

		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
		{
			@Override
			public int getSpanSize(int position)
			{
				VeltabexItem cell = arrNewRelease.get(position);
				
				if(cell.getCellType() == -1 || cell.getCellType() == 3) return 2;
				else return 1;
			}
		});

		recyclerview.setLayoutManager(gridLayoutManager);

		// Replaces the adapter made in onCreate; both read arrNewRelease, so items already loaded
		// still show.
		adapter = new Veltabex_NewReleaseAdapter();         
		recyclerview.setAdapter(adapter);		
				
		// mProgressLoading is found above, so getProgress can act here; the overlay shows only
		// when the discover controller flags its first view.
		if(Veltabex_Menu_DiscoverViewController.bViewShowFirst)
			startActivity();
		else
			stopActivity();
				
		mMainHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// Messages processed after the fragment has left its activity are ignored.
				if(getActivity() == null)
					return;			
				
				switch(msg.what)
				{									
					case 0 :
					{					
						// Opens the clicked album by handing Veltabex_Album its id and title; the
						// parent must be a BaseContainerFragment or the cast throws
						// ClassCastException.
						if(msg.obj != null)
						{
							VeltabexItem objitem = (VeltabexItem)msg.obj;
															
							Veltabex_Album albums = new Veltabex_Album();						
							Bundle args = new Bundle();
							args.putInt("nVeltabexType", 0);
							args.putString("app_id", "YOUR_VELTABEX_APP_ID");
							args.putString("album_id", objitem.getId());
							args.putString("strNaviTitle", objitem.getTitle());							
							args.putBoolean("favorite", false);
							
							albums.setArguments(args);
							
							BaseContainerFragment parentFragment  = (BaseContainerFragment)getParentFragment();
							parentFragment.replaceFragment(albums, true);
						}
					}
					break;	
					
					case NOTIFYDATASETCHANGED :
					{
						if(getActivity() != null)
							adapter.notifyDataSetChanged();
					}
					break;
					
					case NOTIFYDATASETCHANGED_MORE :
					{
						// Repeated scroll triggers that arrive while a page is loading are dropped
						// by the bUpdatedBG check.
						if(getActivity()!= null && bUpdatedBG == false)
						{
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
	 * Reloads from scratch with filter as the genre id. The generation is bumped before the list
	 * is cleared and the first page of 20 is requested, so late pages from the old filter cannot
	 * be appended to the new list. A redraw is posted only when there was something to clear.
	 */
	public void refresBrowsing(String filter)
	{
		startActivity();
		
		nIndex = 0;
		// Responses for the previous filter carry an older generation and are dropped.
		nLoadGeneration++;
		totalNumberOfItems = 0;
		str_genreId = filter;
		
		if(arrNewRelease != null && arrNewRelease.size() > 0)
		{
			arrNewRelease.clear();
			mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
		}
	
		loadTableData(str_app_id, str_type, str_genreId, 0, 20);  
	}
	
	/**
	 * Posts the visibility change through runOnUiThread, so it can be called from any thread; it
	 * does nothing when detached or before onCreateView has found mProgressLoading.
	 */
	public void getProgress()
	{
		if(getActivity() != null)
		{
			if(bProgressDisable )
			{
				if(mProgressLoading != null)
				{
					getActivity().runOnUiThread(new Runnable() 
					{							
						@Override
						public void run() 
						{
							mProgressLoading.setVisibility(View.GONE);								
						}
					});						
				}
			}
			else		
			{			
				if(mProgressLoading != null)
				{
					getActivity().runOnUiThread(new Runnable() 
					{							
						@Override
						public void run() 
						{
							mProgressLoading.setVisibility(View.VISIBLE);								
						}
					});
				}
			}
		}
	}
	
	public void startActivity()
	{
		bProgressDisable = false;
		getProgress();
	}
	
	public void stopActivity()
	{			
		bProgressDisable = true;
		getProgress();
	}	
	
	/**
	 * Advances nIndex by limit whatever offset is passed, stores the parameters for later paging,
	 * and always returns true. Each parsed item is appended to arrNewRelease, so callers that want
	 * a fresh list must clear it first, as refresBrowsing does. A null reply only hides the
	 * progress overlay, leaving nIndex advanced.
	 */
	public boolean loadTableData(String app_id, String type, String genre_id, int offset, int limit)
	{
		nIndex += limit;
		
		this.str_app_id = app_id;
		this.str_type = type;
		this.str_genreId = genre_id;
		
		// Captured now and compared in the callback, so the check sees the generation that was
		// current when this request was made.
		final int nGeneration = nLoadGeneration;
				
		VeltabexSession.albumService_getFeatured(VeltabexSession.onMainThread(new VeltabexCallBack.ResponseStringCallback()
		{			
			@Override
			public void onResponse(final String res) 
			{					
				// A reply for a filter that has since been changed is dropped.
				if(nGeneration != nLoadGeneration)
					return;
				
				if(res == null)
				{
					stopActivity();
				}
				else
				{
					VeltabexItem cell;
					
					try
					{
						JSONObject json = new JSONObject(res);
						
						if(!json.isNull("albums"))
						{					
							if(!json.getJSONObject("albums").isNull("total"))
							{
								totalNumberOfItems = Integer.parseInt(json.getJSONObject("albums").getString("total"));							
							}	
							
							// A missing items array throws JSONException, which lands in the catch
							// below and still redraws and hides the progress overlay.
							JSONArray array = json.getJSONObject("albums").getJSONArray("items"); 
							for(int i = 0 ; i < array.length() ; i++ )
					        {
								JSONObject cellJson = array.getJSONObject(i);
								cell = new VeltabexItem();
								
								// Type 0 gives the cell one grid column and the bound layout in
								// onBindViewHolder.
								cell.cellType(0);
						        
								// Each field is copied only when present and not JSON null, so
								// absent keys keep the VeltabexItem defaults.
								if(!cellJson.isNull("tracks_count"))		cell.tracks_count(cellJson.getString("tracks_count"));							
								if(!cellJson.isNull("genre"))
								{
									if(!cellJson.getJSONObject("genre").isNull("id"))			cell.genre_id(cellJson.getJSONObject("genre").getString("id"));								
									if(!cellJson.getJSONObject("genre").isNull("name"))		cell.genre_name(cellJson.getJSONObject("genre").getString("name"));	
								}
						        	
								if(!cellJson.isNull("image"))
									if(!cellJson.getJSONObject("image").isNull("large"))		cell.image_large(cellJson.getJSONObject("image").getString("large"));
										        	
								if(!cellJson.isNull("media_count"))		cell.media_count(cellJson.getString("media_count"));
								if(!cellJson.isNull("id"))					cell.id(cellJson.getString("id"));
								if(!cellJson.isNull("duration"))			cell.duration(cellJson.getString("duration"));
								if(!cellJson.isNull("released_at"))		cell.released_at(cellJson.getString("released_at"));
								if(!cellJson.isNull("title"))				cell.title(cellJson.getString("title"));
								
								if(!cellJson.isNull("artist"))
								{
									if(!cellJson.getJSONObject("artist").isNull("id"))			cell.artist_id(cellJson.getJSONObject("artist").getString("id"));								
									if(!cellJson.getJSONObject("artist").isNull("name"))		cell.artist_name(cellJson.getJSONObject("artist").getString("name"));	
								}
						        	
								if(!cellJson.isNull("veltabex_id"))			cell.veltabex_id(cellJson.getString("veltabex_id"));
								if(!cellJson.isNull("streamable"))			cell.streamable(cellJson.getString("streamable"));
								if(!cellJson.isNull("sampleable"))			cell.sampleable(cellJson.getString("sampleable"));
								if(!cellJson.isNull("downloadable"))		cell.downloadable(cellJson.getString("downloadable"));
								if(!cellJson.isNull("hires"))				cell.hires(cellJson.getString("hires"));
								
								arrNewRelease.add(cell);
					        }	
							
							if(mMainHandler != null)
								mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
							
							stopActivity();	
							
							// Clearing the flag lets the next scroll to the end ask for another
							// page.
							bUpdatedBG = false;
						}
						else
						{
							if(mMainHandler != null)
								mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
							
							stopActivity();	
							
							bUpdatedBG = false;
						}
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
						
						if(mMainHandler != null)
							mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
						
						stopActivity();	
						
						bUpdatedBG = false;
					}			
				}					
			}			
		}), app_id, type, genre_id, offset, limit);
				
		return true;
	}	
	
	/**
	 * Asks for the next 50 items starting at the current nIndex.
	 */
	public void reloadData()
	{
		loadRefreshTableData(nIndex, 50);
	}
	
	/**
	 * Returns false without a request once the reported total is reached. Example: total 45 and
	 * nIndex 20 sends offset 20, limit 50 and sets nIndex to 70; the next call sees 45 <= 70 and
	 * stops. The request reuses the id, type and genre stored by loadTableData.
	 */
	public boolean loadRefreshTableData(int offset, final int limit)
	{			
		DLog.d(TAG, "## totalNumberOfItems : " + totalNumberOfItems);
		DLog.d(TAG, "## nIndex : " + nIndex);
		if(totalNumberOfItems <= nIndex)
		{
			return false;
		}		
		
		nIndex += limit;
		
		final int nGeneration = nLoadGeneration;
		
		VeltabexSession.albumService_getFeatured(VeltabexSession.onMainThread(new VeltabexCallBack.ResponseStringCallback(){
			
			@Override
			public void onResponse(final String res) {
				
				
				// A page that arrives after the fragment has left its activity, or after the filter
				// has changed, is dropped. Nothing is added to the list and no flag is reset.
				if(getActivity() != null && nGeneration == nLoadGeneration)
				{								
					if(res == null)
					{
						// Rolls nIndex back to where it was before this request, for example 70 to
						// 20, so the next scroll to the end asks for the same offset again.
						nIndex -= limit;
						
						if(mMainHandler != null)
							mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
							
						stopActivity();
						
						bUpdatedBG = false;
					}
					else
					{									
						VeltabexItem cell;
						
						try
						{
							JSONObject json = new JSONObject(res);
							
							if(!json.isNull("albums"))
							{					
								if(!json.getJSONObject("albums").isNull("total"))
								{
									totalNumberOfItems = Integer.parseInt(json.getJSONObject("albums").getString("total"));							
								}	
								
								JSONArray array = json.getJSONObject("albums").getJSONArray("items"); 
								for(int i = 0 ; i < array.length() ; i++ )
						        {
									JSONObject cellJson = array.getJSONObject(i);
									cell = new VeltabexItem();
									
									cell.cellType(0);
							        
									if(!cellJson.isNull("tracks_count"))		cell.tracks_count(cellJson.getString("tracks_count"));							
									if(!cellJson.isNull("genre"))
									{
										if(!cellJson.getJSONObject("genre").isNull("id"))			cell.genre_id(cellJson.getJSONObject("genre").getString("id"));								
										if(!cellJson.getJSONObject("genre").isNull("name"))		cell.genre_name(cellJson.getJSONObject("genre").getString("name"));	
									}
							        	
									if(!cellJson.isNull("image"))
										if(!cellJson.getJSONObject("image").isNull("large"))		cell.image_large(cellJson.getJSONObject("image").getString("large"));
											        	
									if(!cellJson.isNull("media_count"))		cell.media_count(cellJson.getString("media_count"));
									if(!cellJson.isNull("id"))					cell.id(cellJson.getString("id"));
									if(!cellJson.isNull("duration"))			cell.duration(cellJson.getString("duration"));
									if(!cellJson.isNull("released_at"))		cell.released_at(cellJson.getString("released_at"));
									if(!cellJson.isNull("title"))				cell.title(cellJson.getString("title"));
									
									if(!cellJson.isNull("artist"))
									{
										if(!cellJson.getJSONObject("artist").isNull("id"))			cell.artist_id(cellJson.getJSONObject("artist").getString("id"));								
										if(!cellJson.getJSONObject("artist").isNull("name"))		cell.artist_name(cellJson.getJSONObject("artist").getString("name"));	
									}
							        	
									if(!cellJson.isNull("veltabex_id"))			cell.veltabex_id(cellJson.getString("veltabex_id"));
									if(!cellJson.isNull("streamable"))			cell.streamable(cellJson.getString("streamable"));
									if(!cellJson.isNull("sampleable"))			cell.sampleable(cellJson.getString("sampleable"));
									if(!cellJson.isNull("downloadable"))		cell.downloadable(cellJson.getString("downloadable"));
									if(!cellJson.isNull("hires"))				cell.hires(cellJson.getString("hires"));
									
									arrNewRelease.add(cell);
						        }	
								
								// Unlike the other paths, this one leaves the progress overlay as
								// it is.
								mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
								
								bUpdatedBG = false;
							}
							else
							{
								if(mMainHandler != null)
									mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
								
								stopActivity();	
								
								bUpdatedBG = false;
							}
						} 
						catch (JSONException e) 
						{
							e.printStackTrace();
							
							if(mMainHandler != null)
								mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
							
							stopActivity();	
							
							bUpdatedBG = false;
						}
					}		
				}	
			}
			
		}), str_app_id,  str_type, str_genreId, offset, limit);
		
		return true;
	}
	
	// Requests the next page once the last item has scrolled into view
	private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() 
	{
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy)
		{
			super.onScrolled(recyclerView, dx, dy);						
			// The last item is laid out when the first visible position plus the attached child
			// count equals the item count; with 20 items, first visible 14 and 6 children, 14 + 6
			// = 20 triggers the next page.
			int visibleItemCount = recyclerView.getChildCount();
			int totalItemCount = gridLayoutManager.getItemCount();
			int firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();						
			if(bUpdatedBG == false && (visibleItemCount + firstVisibleItem == totalItemCount))
			{
				DLog.d(TAG, "NEXT@@@@");
				mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED_MORE); 
			}
		}			
	};
	
	/**
	 * Holds the views of one album cell and sends a click on the whole cell to the discover
	 * controller.
	 */
	private class  ViewHolder extends RecyclerView.ViewHolder 
	{ 
		ImageView imageThumb = null;		    
		TextView textLabel = null;
		TextView detailTextLabel = null;		
		TextView hiresLabel = null;
		TextView genreLabel = null;
	   
		public ViewHolder(View convertView, int type) 
		{
			super(convertView);
			
			imageThumb = (ImageView)convertView.findViewById(R.id.imageThumb);
			textLabel = (TextView)convertView.findViewById(R.id.textLabel);
			detailTextLabel = (TextView)convertView.findViewById(R.id.detailTextLabel);
			hiresLabel = (TextView)convertView.findViewById(R.id.hiresLabel);
			genreLabel = (TextView)convertView.findViewById(R.id.genreLabel);
			
			convertView.setOnClickListener(mOnClickListener);
		}
		
		private View.OnClickListener mOnClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{				
				// getPosition is read at click time, so the item looked up matches the cell's
				// current position; the message goes to Veltabex_Menu_DiscoverViewController's
				// handler, not to this fragment's.
				VeltabexItem cellItem = arrNewRelease.get(getPosition());
				
				Message msg = new Message();
				msg.what = 0;
				msg.obj = cellItem;
				
				Veltabex_Menu_DiscoverViewController.mMainHandler.sendMessage(msg); 		
			}
		};
	}
	
	private class Veltabex_NewReleaseAdapter extends RecyclerView.Adapter<ViewHolder>
	{
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) 
		{
			// Every cell inflates list_veltabex_albums, as getItemViewType returns a single type.
			View sView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_veltabex_albums, parent, false);
			
			return new ViewHolder(sView, 0);
		}
		
		@Override
		public void onBindViewHolder(ViewHolder cell, int arg1)
		{
			VeltabexItem cellItem = arrNewRelease.get(arg1);
			
			int cellType = getItemViewType(arg1);		
			if(cellType == 0)
			{		
				// Cells are colWidth wide and colWidth + 160 tall; a 1080-pixel screen gives 540
				// by 700.
				cell.itemView.setLayoutParams(new AbsListView.LayoutParams(colWidth, colWidth + 160));
				
				String imageUrl = cellItem.getImage_large();
				// Cancelling first keeps an older load for a recycled view from landing in this
				// cell after the new image.
				Picasso.with(getActivity()).cancelRequest(cell.imageThumb);
				// A null, empty or whitespace-only URL shows list_ic_trans without a network
				// request.
				if(imageUrl == null || imageUrl.length() == 0)
				{					
					cell.imageThumb.setImageResource(R.drawable.list_ic_trans);
				}
				else
				{
					if(imageUrl.trim().length() == 0)
					{
						cell.imageThumb.setImageResource(R.drawable.list_ic_trans);
					}
					else
					{
						Picasso.with(getActivity())    
				        .load(imageUrl)    
				        .error(R.drawable.list_ic_trans)    
				        .placeholder(R.drawable.list_ic_trans)   
				        .into(cell.imageThumb);
					}
				}
				
				cell.textLabel.setText(cellItem.getTitle());
				cell.detailTextLabel.setText(cellItem.getArtist_name());
				
				// The text is only set for hi-res items, but visibility is set every time so a
				// recycled cell drops the label.
				if(cellItem.getHires())
					cell.hiresLabel.setText("HI-RES");
				cell.hiresLabel.setVisibility(cellItem.getHires() ? View.VISIBLE : View.GONE);	
				
				cell.genreLabel.setText(cellItem.getGenre_name());	
			}									
		}
			
		@Override
		public int getItemCount() 
		{			
			return arrNewRelease.size();
		}
		
		@Override
		public int  getItemViewType(int position)
		{
			// Always 0, so onBindViewHolder's type 0 branch runs for every position.
			return 0;
		}
	}
}
