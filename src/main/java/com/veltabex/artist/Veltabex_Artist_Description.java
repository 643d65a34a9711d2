/*
 * Shows an artist's description page: a grid whose first entry is the item passed in the fragment
 * arguments, followed by a "Similar artists" header and up to four similar-artist cells fetched
 * through VeltabexSession. onCreate seeds the shared list arrNewRelease and starts the request, so
 * data can arrive before the view exists; onCreateView later builds the grid, adapter and message
 * handler over that same list. Loaded items are appended on the main looper and the adapter is
 * refreshed, and the loading overlay is hidden through stopActivity. Taps either open another
 * fragment in the parent BaseContainerFragment or post play messages that MainActivity's handler
 * and queue manager act on.
 */
package com.veltabex.artist;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovan.ContentItem;
import com.torvovan.DLog;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.fragment.BaseContainerFragment;
import com.veltabex.VeltabexCallBack;
import com.veltabex.VeltabexItem;
import com.veltabex.VeltabexSession;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Veltabex_Artist_Description extends Fragment {

	private static final String TAG = "Veltabex_Menu_Playlists_Playlist";
	private ViewGroup mViewGroup = null;
	private RecyclerView recyclerview = null;
	private FrameLayout mProgressLoading = null;
	/**
	 * True once loading has ended; getProgress reads it to pick the overlay's visibility, and
	 * onCreateView reads it so a view built after the response arrived starts hidden.
	 */
	private boolean bProgressDisable = false;
	private Button mBtnNaviLeft1, mBtnNaviLeft2;
	private Button mBtnNaviRight1 = null;
	private Button mBtnNaviRight2 = null;
	private TextView mTxtNaviTitle = null;
	/**
	 * Null until onCreateView runs, so the network callback checks it before posting refresh
	 * messages.
	 */
	public Handler mMainHandler = null;
	private static final int NOTIFYDATASETCHANGED = 43776;
	private static final int NOTIFYDATASETCHANGED_MORE = 43777;

	GridLayoutManager gridLayoutManager = null;
	/**
	 * Taken from MainActivity.screenWidth; onBindViewHolder sizes each artist cell to half of it
	 * so two fit per row.
	 */
	int colWidth = 0;

	String str_app_id = null;
	String str_artistId = null;
	String strNaviTitle = null;

	/**
	 * Comes from the "qobuzitem" argument and becomes entry 0 of arrNewRelease, ahead of anything
	 * loaded.
	 */
	VeltabexItem cellVeltabexItem = null;
	/**
	 * Backing list shared by the adapter, the span lookup, the click listeners and the "play all"
	 * message; appended to only on the main looper.
	 */
	ArrayList<VeltabexItem> arrNewRelease = null;
	Veltabex_Menu_PlaylistsAdapter adapter = null;
	/**
	 * Cleared whenever the user opens another fragment from here, so the rebuilt view on return
	 * does not show the loading overlay again.
	 */
	boolean bViewFirst = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The list and adapter are created here, before the view, because loadTableDataSimilar
		// below appends to the list immediately.
		arrNewRelease = new ArrayList<VeltabexItem>();
		adapter = new Veltabex_Menu_PlaylistsAdapter();
		bViewFirst = true;

		Bundle bundle = getArguments();
		if (bundle != null) {
			str_app_id = bundle.getString("app_id");
			str_artistId = bundle.getString("artist_id");

			strNaviTitle = bundle.getString("strNaviTitle");
			cellVeltabexItem = (VeltabexItem) bundle.getSerializable("qobuzitem");
			// Runs once per fragment instance; recreating only the view keeps the already loaded
			// list instead of fetching again.
			loadTableDataSimilar(str_app_id, str_artistId);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mViewGroup = (ViewGroup) inflater
				.inflate(
						R.layout.layout_tidal_normal_norecyclerview_drawer,
						container, false);
		mProgressLoading = (FrameLayout) mViewGroup
				.findViewById(R.id.progress_loading);
		mBtnNaviLeft1 = (Button) mViewGroup
				.findViewById(R.id.btn_left1_navibar);

		mBtnNaviLeft2 = (Button) mViewGroup
				.findViewById(R.id.btn_left2_navibar);
		mBtnNaviRight1 = (Button) mViewGroup
				.findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 = (Button) mViewGroup
				.findViewById(R.id.btn_right2_navibar);
		mTxtNaviTitle = (TextView) mViewGroup
				.findViewById(R.id.txt_center_navibar);

		recyclerview = (RecyclerView) mViewGroup
				.findViewById(R.id.recycler_view);
		// Fixed size lets RecyclerView skip relayout of the whole list when adapter contents
		// change.
		recyclerview.setHasFixedSize(true);
		recyclerview.setFocusable(false);

		colWidth = MainActivity.screenWidth;
		gridLayoutManager = new GridLayoutManager(getActivity(), 2);
		gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		gridLayoutManager.setAutoMeasureEnabled(true);
		// Two columns per row: full-width entries (description, headers and the other listed
		// negative types or 3) return span 2, everything else takes one column; for example header
		// -12 fills a row and two artist cells of type 2 share the next.
		gridLayoutManager
				.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
					@Override
					public int getSpanSize(int position) {
						VeltabexItem cell = arrNewRelease.get(position);

						if (cell.getCellType() == -1
								|| cell.getCellType() == -2
								|| cell.getCellType() == 3
								|| cell.getCellType() == -10
								|| cell.getCellType() == -12
								|| cell.getCellType() == -11) {
							return 2;
						}
						return 1;
					}
				});
		recyclerview.setLayoutManager(gridLayoutManager);

		// Must come after the navigation views are looked up above, since initSkinNavibar
		// dereferences them all.
		initSkinNavibar();

		// A fresh adapter per view, but it reads the same arrNewRelease, so entries loaded earlier
		// reappear when the user navigates back.
		adapter = new Veltabex_Menu_PlaylistsAdapter();
		recyclerview.setAdapter(adapter);

		// Shows the overlay only on the first view while loading is still pending; otherwise it is
		// hidden immediately.
		if (bViewFirst && !bProgressDisable) {
			startActivity();
		} else {
			stopActivity();
		}

		// Created in onCreateView, so it is bound to the main thread's looper and its cases may
		// touch the adapter directly.
		mMainHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Plays one tapped item: msg.obj is the VeltabexItem sent by the ViewHolder click
				// listener.
				case 5555:
					DLog.e(TAG, "#### TRACKPLAY HANDLER ####");
					if (msg.obj != null) {
						VeltabexItem cellItem = (VeltabexItem) msg.obj;
						ArrayList<ContentItem> arrContents = new ArrayList<ContentItem>();
						// An item with none of the streamable, downloadable or sampleable flags is
						// refused with a toast and the break skips playback.
						if (cellItem.getStreamable() || cellItem.getDownloadable() || cellItem.getSampleable()) {

						} else {
							setToastView(R.string.notice, R.string.the_rights_holders_have_not_made_listening_to_this_track_possible);
							break;
						}
						MainActivity.mMainHandler.sendEmptyMessage(MainActivity.SHOWVIEW_PLAYER_INIT);
						if (MainActivity.veltabex_userLabel != null) {
							if (MainActivity.veltabex_userLabel.length() > 0) {
								// For these two user labels a non-streamable item still plays, but
								// a long pop-up notes that streaming is not allowed.
								if (MainActivity.veltabex_userLabel.equals("streaming-hifi-sublime") || MainActivity.veltabex_userLabel.equals("streaming-lossless")) {
									if (!cellItem.getStreamable()) {
										setToastViewPopUp(R.string.the_rights_holders_have_not_made_the_streaming_of_this_track_possible);
									}
								}
							}

						}
						// Converts the item into the single ContentItem the player queue expects,
						// with duration formatted by VeltabexSession only when positive.
						ContentItem itemTrack = new ContentItem();
						itemTrack.setLocalMode(7);
						itemTrack.setItemClass(8);
						itemTrack.setAlbum(cellItem.getAlbum_name());
						itemTrack.setArtist(cellItem.getArtist_name());
						itemTrack.setTitle(cellItem.getTitle());
						itemTrack.setAlbumArt(cellItem.getImage_large());
						itemTrack.setAlbumArtUri(cellItem.getImage_large());
						if (cellItem.getDuration() > 0) {
							itemTrack.setDuration(VeltabexSession.getDuration(cellItem
									.getDuration()));
						}
						itemTrack.setId(cellItem.getId());
						arrContents.add(itemTrack);

						// Order matters: the queue is reset to index 0 and filled, QUEUE_SETTING
						// is sent, and only then STARTPLAY with the same first item.
						MainActivity.mQueueManager.playIndex = 0;
						MainActivity.mQueueManager.setQueueDataAdd(arrContents);
						MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
						Message msg0 = new Message();
						msg0.what = MainActivity.STARTPLAY;
						msg0.obj = arrContents.get(0);
						MainActivity.mMainHandler.sendMessage(msg0);
						
					}
					break;
				// Plays every entry of arrNewRelease that has at least one of the three rights
				// flags, in list order.
				case 5556:
					ArrayList<ContentItem> arrContent = new ArrayList<ContentItem>();
					for (int i = 0; i < arrNewRelease.size(); i++) {
						VeltabexItem qitem = arrNewRelease.get(i);
						ContentItem itemTrack = new ContentItem();
						itemTrack.setLocalMode(7);
						itemTrack.setItemClass(8);
						itemTrack.setAlbum(qitem.getAlbum_name());
						itemTrack.setArtist(qitem.getArtist_name());
						itemTrack.setTitle(qitem.getTitle());
						itemTrack.setAlbumArt(qitem.getImage_large());
						itemTrack.setAlbumArtUri(qitem.getImage_large());
						if (qitem.getDuration() > 0) {
							itemTrack.setDuration(VeltabexSession.getDuration(qitem
									.getDuration()));
						}
						itemTrack.setId(qitem.getId());
						if (qitem.getStreamable() || qitem.getDownloadable() || qitem.getSampleable()) {
							arrContent.add(itemTrack);
						}

					}
					if (arrContent.size() > 0) {
						// The rights check and the streaming pop-up here look at arrNewRelease
						// entry 0, not at the first item kept in arrContent.
						VeltabexItem cellItem = arrNewRelease.get(0);
						if (cellItem.getStreamable() || cellItem.getDownloadable() || cellItem.getSampleable()) {

						} else {
							setToastView(R.string.notice, R.string.the_rights_holders_have_not_made_listening_to_this_track_possible);
							break;
						}
						MainActivity.mMainHandler.sendEmptyMessage(MainActivity.SHOWVIEW_PLAYER_INIT);
						if (MainActivity.veltabex_userLabel != null) {
							if (MainActivity.veltabex_userLabel.length() > 0) {
								if (MainActivity.veltabex_userLabel.equals("streaming-hifi-sublime") || MainActivity.veltabex_userLabel.equals("streaming-lossless")) {
									if (!cellItem.getStreamable()) {
										setToastViewPopUp(R.string.the_rights_holders_have_not_made_the_streaming_of_this_track_possible);
									}
								}
							}
						}
						MainActivity.mQueueManager.playIndex = 0;
						MainActivity.mQueueManager.setQueueDataAdd(arrContent);
						MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
						Message msg0 = new Message();
						msg0.what = MainActivity.STARTPLAY;
						msg0.obj = arrContent.get(0);
						MainActivity.mMainHandler.sendMessage(msg0);
						// Hides the overlay after the play messages are posted; when nothing was
						// playable no message is sent and the overlay is left as is.
						stopActivity();
					}
					break;

				// Skipped when detached, so no refresh is attempted without an activity.
				case NOTIFYDATASETCHANGED:
					if (getActivity() != null) {
						adapter.notifyDataSetChanged();
					}
					break;

				case NOTIFYDATASETCHANGED_MORE:
					if (getActivity() == null) {
					} else {
					}
					break;
				}
			}

		};

		return mViewGroup;
	}

	/**
	 * Applies bProgressDisable to the overlay on the UI thread; does nothing when detached or
	 * before the overlay view has been found, leaving the flag to be applied in onCreateView.
	 */
	public void getProgress() {
		if (getActivity() != null) {
			if (bProgressDisable) {
				if (mProgressLoading != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mProgressLoading.setVisibility(View.GONE);
						}
					});
				}
			} else {
				if (mProgressLoading != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mProgressLoading.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		}
	}

	public void stopActivity() {
		bProgressDisable = true;
		getProgress();
	}

	public void startActivity() {
		bProgressDisable = false;
		getProgress();
	}

	/**
	 * Appends the seed item at once, then requests similar artists for artistId, passing 0 and 10;
	 * the callback parses the reply and ends loading on every path, including a null response.
	 */
	public boolean loadTableDataSimilar(String app_id, String artistId) {
		arrNewRelease.add(cellVeltabexItem);

		VeltabexSession.artistService_getSimilarartists(new VeltabexCallBack.ResponseStringCallback() {
			@Override
			public void onResponse(String res) {
				// A null response only hides the overlay; the list keeps just the seed item.
				if (res == null) {
					stopActivity();
				} else {
					final ArrayList<VeltabexItem> arrAdd = new ArrayList<VeltabexItem>();
					try {
						JSONObject json = new JSONObject(res);
						if (json.isNull("artists")) {
							if (mMainHandler != null)
								mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
							stopActivity();
						} else {
							int arrayLength = 0;
							// Without "total" no header is added and arrayLength stays 0, so no
							// artist cells are read either.
							if (!json.getJSONObject("artists").isNull("total")) {
								VeltabexItem cellH = new VeltabexItem();
								cellH.cellType(-12);
								cellH.header(true);
								cellH.total(json.getJSONObject("artists").getString("total"));
								cellH.title("Similar artists");
								arrAdd.add(cellH);
								// The header keeps the full total; onBindViewHolder shows MORE
								// when it exceeds four, e.g. total 7 yields one header with MORE
								// and four artist cells.
								arrayLength = cellH.getTotal();
							}

							JSONArray array = json.getJSONObject("artists").getJSONArray("items");

							// Only the first four similar artists are shown here
							if (arrayLength > 4) {
								arrayLength = 4;
							}

							// Reads items by index up to the capped total, turning each into a
							// type 2 cell with id, name, album count and large image when present.
							for (int i = 0; i < arrayLength; i++) {
								JSONObject cellJson = array.getJSONObject(i);

								VeltabexItem cell = new VeltabexItem();
								cell.cellType(2);
								if (!cellJson.isNull("id")) {
									cell.id(cellJson.getString("id"));
								}
								if (!cellJson.isNull("albums_count")) {
									cell.album_count(cellJson.getString("albums_count"));
								}
								if (!cellJson.isNull("name")) {
									cell.title(cellJson.getString("name"));
								}
								if (!cellJson.isNull("image")) {
									if (!cellJson.getJSONObject("image").isNull("large")) {
										cell.image_large(cellJson.getJSONObject("image").getString("large"));
									}
								}
								arrAdd.add(cell);
							}
							// Handed to the main looper rather than added here, so arrNewRelease
							// is only mutated on the thread the adapter reads it from.
							addItemsOnUiThread(arrAdd);
							
							
							if (mMainHandler != null)
								mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
							stopActivity();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						addItemsOnUiThread(arrAdd);
						if (mMainHandler != null)
							mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
						stopActivity();
					}
				}
			}
		}, app_id, artistId, 0, 10);
		return true;
	}

	/**
	 * Posts the append and refresh to the main looper; the refresh is skipped when detached but
	 * the items are still added, so a later view shows them.
	 */
	private void addItemsOnUiThread(final ArrayList<VeltabexItem> items) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				arrNewRelease.addAll(items);
				if (getActivity() != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Shows only the back button and the title passed in the arguments; the second left button and
	 * both right buttons are hidden.
	 */
	public void initSkinNavibar() {
		mBtnNaviLeft1.setVisibility(View.VISIBLE);
		mBtnNaviLeft1.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
		mBtnNaviLeft2.setVisibility(View.GONE);
		mBtnNaviLeft2.setBackgroundResource(R.drawable.selector_topnavi_btn_menu);
		mTxtNaviTitle.setText(strNaviTitle);
		mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);

		mBtnNaviRight1.setVisibility(View.GONE);
		mBtnNaviRight2.setVisibility(View.GONE);
		mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_info);
		mBtnNaviRight2.setText(R.string.info);
		mBtnNaviLeft1.setOnClickListener(onBackClickListener);
		mBtnNaviRight2.setOnClickListener(onMenuInfoClickListener);
	}
	
	/**
	 * Back is delegated to MainActivity, which owns the fragment back stack.
	 */
	private View.OnClickListener onBackClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
		}
	};
	
	private View.OnClickListener onMenuInfoClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			mMainHandler.sendEmptyMessage(22);
		}
	};
	
	/**
	 * Needs the fragment to be attached, since getActivity() is dereferenced directly.
	 */
	public void setToastView(final int title, final int message) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				VeltabexSession.setToastView(getActivity(), title, message);	
			}
		});
	}
	public void setToastViewPopUp(final int message) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				VeltabexSession.setToastViewLong(getActivity(), message);
			}
		});
	}
	
	
	/**
	 * Binds arrNewRelease to three layouts chosen by getItemViewType: the description with
	 * read-more, a section header, and a grid artist cell.
	 */
	private class Veltabex_Menu_PlaylistsAdapter extends
			RecyclerView.Adapter<ViewHolder> {

		@Override
		public int getItemCount() {
			return arrNewRelease.size();
		}

		@Override
		public void onBindViewHolder(ViewHolder cell, int arg1) {
			VeltabexItem cellItem = arrNewRelease.get(arg1);
			// Description content is rendered as HTML and the item is kept as the read-more tag
			// for the "more" listener.
			if (getItemViewType(arg1) == -1) {
				cell.titleLabel.setText(Html.fromHtml(cellItem.getContent()));
				cell.readmorelabel.setVisibility(View.VISIBLE);
				cell.readmorelabel.setTag(cellItem);
				cell.readmorelabel.setOnClickListener(more);
			} else if (getItemViewType(arg1) == -2) {
				// MORE and its arrow appear only when more artists exist than the four shown;
				// otherwise both are hidden.
				if (cellItem.getTotal() > 4) {
					cell.hd_more.setVisibility(View.VISIBLE);
					cell.hd_textMore.setVisibility(View.VISIBLE);
					cell.hd_textMore.setTag(cellItem);
					cell.hd_textMore.setOnClickListener(onMoreClickListener);
				} else {				
					cell.hd_more.setVisibility(View.GONE);
					cell.hd_textMore.setVisibility(View.GONE);
				}
				cell.hd_textMore.setText("MORE");
				cell.hd_more.setImageResource(R.drawable.listview_brnext_on);
				cell.hd_textSection.setText(cellItem.getTitle());
				cell.hd_icon.setImageResource(R.drawable.list_ic_tidal_artists);
			} else{
				// Square-ish cell: half the screen wide and 160 pixels taller for the labels below
				// the image.
				cell.itemView.setLayoutParams(new AbsListView.LayoutParams(colWidth/2, colWidth/2 + 160));
				String imageUrl = cellItem.getImage_large();
				// Cancels any pending load into this recycled ImageView, so an older request
				// cannot overwrite the new image.
				Picasso.with(getActivity()).cancelRequest(cell.al_imageThumb);
				if (imageUrl == null || imageUrl.length() == 0) {
					cell.al_imageThumb.setImageResource(R.drawable.list_ic_trans);
				} else {
					// Blank or whitespace-only URLs get the transparent drawable without starting
					// a request.
					if (imageUrl.trim().length() == 0) {
						cell.al_imageThumb.setImageResource(R.drawable.list_ic_trans);
					} else {
						Picasso.with(getActivity()).load(imageUrl)
								.error(R.drawable.list_ic_trans)
								.placeholder(R.drawable.list_ic_trans)
								.into(cell.al_imageThumb);
					}
				}
				cell.al_textLabel.setText(cellItem.getTitle());
				cell.al_detailTextLabel.setText(cellItem.getAlbum_count() + " albums");
			}
		}

		/**
		 * Maps items to view types: cell type -1 gives -1, any header gives -2, cell type 2 gives
		 * 2, and all other items fall back to -1.
		 */
		@Override
		public int getItemViewType(int position) {
			int nType = -1;
			VeltabexItem cellItem = arrNewRelease.get(position);
			if (cellItem.getCellType() == -1) {
				nType = -1;
			} else {
				if (cellItem.getHeader()) {
					nType = -2;
				} else {
					if (cellItem.getCellType() == 2) {
						nType = 2;
					}
				}
			}
			return nType;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			ViewHolder holder = null;
			LayoutInflater   mInflater = LayoutInflater.from(parent.getContext());
			if (viewType == -1) {
				View sView = mInflater.inflate(R.layout.list_veltabex_description_header_readmore, parent, false);
				holder = new ViewHolder(sView, -1);
			} else if (viewType == -2) {					
				View sView = mInflater.inflate(R.layout.list_tidal_sectionheader_more, parent, false);
				holder = new ViewHolder(sView, -2);
			} else if (viewType == 2) {					
				View sView = mInflater.inflate(R.layout.list_veltabex_artist, parent, false);
				holder = new ViewHolder(sView, 2);
			}			
			return holder;
		}	
	}
	
	/**
	 * Looks up only the views of its own layout type; the fields for the other types stay null.
	 */
	private class ViewHolder extends
			RecyclerView.ViewHolder {			
		TextView titleLabel;
		TextView readmorelabel;

		ImageView hd_icon;
		ImageView hd_more;
		TextView hd_textSection;
		TextView hd_textMore;	
		
		ImageView al_imageThumb;
		TextView al_textLabel;
		TextView al_detailTextLabel;

		public ViewHolder(View convertView, int type) {
			super(convertView);
			if (type == -1) {
				titleLabel = (TextView) convertView.findViewById(R.id.titleLabel);
				readmorelabel = (TextView) convertView.findViewById(R.id.readmorelabel);
			} else if (type == -2) {
				hd_icon = (ImageView) convertView.findViewById(R.id.image_section_icon);
				hd_more = (ImageView) convertView.findViewById(R.id.image_section_more);
				hd_textSection = (TextView) convertView.findViewById(R.id.text_section_title);
				hd_textMore = (TextView) convertView.findViewById(R.id.text_section_more);
			} else {
				al_imageThumb = (ImageView) convertView.findViewById(R.id.imageThumb);
				al_textLabel = (TextView) convertView.findViewById(R.id.textLabel);
				al_detailTextLabel = (TextView) convertView.findViewById(R.id.detailTextLabel);
			}

			// Every row gets the same listener; it decides what to do from the item at the
			// holder's position.
			convertView.setOnClickListener(mOnClickListener);
		}

		private View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the holder's current position, so the item clicked is looked up after any
				// list change.
				VeltabexItem cellItem = arrNewRelease.get(getPosition());
				// Description, header and the other listed full-width types ignore taps.
				if (cellItem.getCellType() == -1 || cellItem.getHeader() || cellItem.getCellType() == -12
						|| cellItem.getCellType() == -10 || cellItem.getCellType() == -11) {
				} else {
    				if (cellItem.getCellType() == 2) {
    					//ARTIST
    					bViewFirst = false;
		            	Veltabex_Artist artist = new Veltabex_Artist();
		        		Bundle args = new Bundle();
		        		args.putInt("nVeltabexType", 2);
		                args.putString("app_id", "YOUR_VELTABEX_APP_ID");
		        		args.putString("artist_id", cellItem.getId());
		        		args.putString("strNaviTitle", cellItem.getTitle());
		        		args.putBoolean("favorite", false);
		        		artist.setArguments(args);
		        		((BaseContainerFragment) getParentFragment()).replaceFragment(artist, true);
    				} else {
						// Any other item type is passed to this fragment's handler to be played as
						// a single track.
						Message msg = new Message();
						msg.what = 5555;
						msg.obj = cellItem;
						mMainHandler.sendMessage(msg);
    				}
				}
			}
		};
	}
	
	/**
	 * Opens the full similar-artists list for the current artist, reusing this page's artist id
	 * and title.
	 */
	private View.OnClickListener onMoreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			bViewFirst = false;
			VeltabexItem tag = (VeltabexItem) v.getTag();
			Veltabex_Artist_more more = new Veltabex_Artist_more();
			Bundle args = new Bundle();
			args.putInt("nVeltabexType", 2);
            args.putString("app_id", "YOUR_VELTABEX_APP_ID");
			args.putString("artist_id", str_artistId);
			args.putString("strNaviTitle", strNaviTitle);
			args.putBoolean("favorite", false);
			more.setArguments(args);
			((BaseContainerFragment) getParentFragment()).replaceFragment(more, true);
		}
	};
	

	/**
	 * Opens the full description, handing over the tagged item and this page's title.
	 */
	private View.OnClickListener more = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			bViewFirst = false;
			VeltabexItem cellItem = (VeltabexItem) v.getTag();
			Veltabex_readmore more = new Veltabex_readmore();
			Bundle args = new Bundle();
			args.putSerializable("qobuzitem", cellItem);
			args.putString("strNaviTitle", strNaviTitle);
			more.setArguments(args);
			((BaseContainerFragment) getParentFragment()).replaceFragment(more, true);
		}
	};

}
