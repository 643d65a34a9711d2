/*
 * Shows a detail screen for the item passed in the fragment arguments: a header row built from
 * that item, an optional description row with a read-more link, and a section of up to four
 * similar artists fetched from the service. Every row lives in the one list arrNewRelease, which
 * the grid span lookup, the adapter, the row click listener and the handler all index by position,
 * so each row added must carry a cell type those parts agree on. The fetch starts in onCreate,
 * appends to the list in its callback, then posts a refresh to mMainHandler and hides the loading
 * overlay. Tapping a track row posts message 5555 so the handler builds a one-item play queue for
 * MainActivity. Tapping an artist tile, the More link or read-more replaces this fragment in its
 * parent container.
 */
package com.veltabex.album;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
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
import com.veltabex.artist.Veltabex_Artist;
import com.veltabex.artist.Veltabex_Artist_more;
import com.veltabex.artist.Veltabex_readmore;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Veltabex_Album_Description extends Fragment {
	private final static String TAG = "Veltabex_Menu_Playlists_Playlist";

	private ViewGroup mViewGroup = null;
	private RecyclerView recyclerview = null;

	private FrameLayout mProgressLoading = null;
	/**
	 * Drives getProgress: true hides the loading overlay, false shows it. Only startActivity and
	 * stopActivity change it.
	 */
	private boolean bProgressDisable = false;
	private Button mBtnNaviLeft1, mBtnNaviLeft2, mBtnNaviRight1, mBtnNaviRight2 = null;
	private TextView mTxtNaviTitle = null;

	/**
	 * Handler message codes; the fetch callback posts NOTIFYDATASETCHANGED after it has appended
	 * rows.
	 */
	private static final int NOTIFYDATASETCHANGED = 0xAB00;
	private static final int NOTIFYDATASETCHANGED_MORE = 0xAB01;

	/**
	 * Created in onCreateView, so it is null until the first view exists. The fetch callback
	 * checks for null before posting, and a skipped refresh costs nothing because an adapter
	 * created later reads the whole list anyway.
	 */
	public Handler mMainHandler = null;
	GridLayoutManager gridLayoutManager = null;
	/**
	 * Screen width copied in onCreateView; each artist tile is half of it wide.
	 */
	int colWidth = 0;

	String str_app_id = null;
	String str_artistId = null;
	String strNaviTitle = null;
	VeltabexItem cellVeltabexItem = null;

	/**
	 * Every row on screen, in display order: the passed item first, then the optional description
	 * row, then the section header and artist tiles appended by the fetch.
	 */
	ArrayList<VeltabexItem> arrNewRelease = null;
	Veltabex_Menu_PlaylistsAdapter adapter = null;

	/**
	 * True until the user leaves through a tile, More or read-more. If onCreateView later rebuilds
	 * the view of this same instance, the flag keeps the loading overlay hidden.
	 */
	boolean bViewFirst = true;




	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The list and adapter must exist before loadTableDataSimilar runs below, because it
		// appends to the list at once.
		arrNewRelease = new ArrayList<VeltabexItem>();
		adapter = new Veltabex_Menu_PlaylistsAdapter();
		bViewFirst = true;

		Bundle bundle = this.getArguments();
		if (bundle!=null) {
			str_app_id = bundle.getString("app_id");
			str_artistId = bundle.getString("artist_id");
			strNaviTitle = bundle.getString("strNaviTitle");
			// The item to describe. loadTableDataSimilar reads it without a null check, so any
			// caller that passes arguments must put an item under this key.
			cellVeltabexItem = (VeltabexItem) bundle.getSerializable("qobuzitem");

			loadTableDataSimilar(str_app_id, str_artistId);
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mViewGroup = (ViewGroup)inflater.inflate(R.layout.layout_tidal_normal_norecyclerview_drawer, container, false);

		mProgressLoading = (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);
		mBtnNaviLeft1 = (Button)mViewGroup.findViewById(R.id.btn_left1_navibar);
		mBtnNaviLeft2 = (Button)mViewGroup.findViewById(R.id.btn_left2_navibar);
		mBtnNaviRight1 = (Button)mViewGroup.findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 = (Button)mViewGroup.findViewById(R.id.btn_right2_navibar);
		mTxtNaviTitle = (TextView)mViewGroup.findViewById(R.id.txt_center_navibar);
		recyclerview = (RecyclerView) mViewGroup.findViewById(R.id.recycler_view);


		recyclerview.setHasFixedSize(true);
		recyclerview.setFocusable(false);

		colWidth = MainActivity.screenWidth;

		// Two columns: artist tiles take one span each so they pair up, and every other row type
		// takes the full width.
		gridLayoutManager = new GridLayoutManager(getActivity(), 2);
		gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
		gridLayoutManager.setAutoMeasureEnabled(true);
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				VeltabexItem cell = arrNewRelease.get(position);
				// Cell types -1, -2, 3 and -33 span both columns; any other type, such as 2 for an
				// artist tile, spans one.
				return cell.getCellType()!=-1 &&  cell.getCellType()!=-2  && cell.getCellType()!=3  && cell.getCellType()!=-33 ? 1 : 2;
			}
		});
		recyclerview.setLayoutManager(gridLayoutManager);

		initSkinNavibar();
		// A fresh adapter for each view. It keeps no state of its own and reads arrNewRelease, so
		// rows fetched before the view existed appear at once.
		adapter = new Veltabex_Menu_PlaylistsAdapter();
		recyclerview.setAdapter(adapter);

		// Shows the overlay only on the first view while loading is pending. If the fetch finished
		// earlier, stopActivity has already set bProgressDisable, so this takes the else branch
		// and keeps the overlay hidden.
		if (bViewFirst && !bProgressDisable) {
			startActivity();
		} else {
			stopActivity();

		}

		mMainHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// Plays one track. It refuses with a notice if the item can be neither
					// streamed, downloaded nor sampled. Otherwise it wraps the item in a
					// ContentItem, sets playIndex to 0, hands the one-item list to the queue
					// manager and asks MainActivity to set the queue and start play.
					case 5555:
						DLog.e(TAG, "#### TRACKPLAY HANDLER ####");
						if (msg.obj != null) {
							final VeltabexItem cellItem = (VeltabexItem) msg.obj;
							ArrayList<ContentItem> arrContents = new ArrayList<ContentItem>();
							if (!cellItem.getStreamable() && !cellItem.getDownloadable() && !cellItem.getSampleable()) {
								setToastView(R.string.notice, R.string.the_rights_holders_have_not_made_listening_to_this_track_possible);
								return;
							}
							// MainActivity's handler receives the player-init message first, then
							// the queue setting and then the start of play, in the order they are
							// sent here.
							MainActivity.mMainHandler.sendEmptyMessage(MainActivity.SHOWVIEW_PLAYER_INIT);

							// For these two account labels a non-streamable track only triggers a
							// long notice; play still goes ahead.
							if (MainActivity.veltabex_userLabel!=null && MainActivity.veltabex_userLabel.length() > 0) {
								if (MainActivity.veltabex_userLabel.equals("streaming-hifi-sublime") || MainActivity.veltabex_userLabel.equals("streaming-lossless")) {
									if (!cellItem.getStreamable()) {
										setToastViewPopUp(R.string.the_rights_holders_have_not_made_the_streaming_of_this_track_possible);
									}
								}
							}

							ContentItem itemTrack = new ContentItem();
							itemTrack.setLocalMode(7);
							itemTrack.setItemClass(8);
							itemTrack.setAlbum(cellItem.getAlbum_name());
							itemTrack.setArtist(cellItem.getArtist_name());
							itemTrack.setTitle(cellItem.getTitle());
							itemTrack.setAlbumArt(cellItem.getImage_large());
							itemTrack.setAlbumArtUri(cellItem.getImage_large());
							// Duration is converted through VeltabexSession and is set only when
							// it is positive.
							if (cellItem.getDuration() > 0) {
								itemTrack.setDuration(VeltabexSession.getDuration(cellItem.getDuration()));
							}
							itemTrack.setId(cellItem.getId());
							arrContents.add(itemTrack);

							MainActivity.mQueueManager.playIndex = 0;
							MainActivity.mQueueManager.setQueueDataAdd(arrContents);
							MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);

							Message msg0 = new Message();
							msg0.what = MainActivity.STARTPLAY;
							msg0.obj = arrContents.get(0);
							MainActivity.mMainHandler.sendMessage(msg0);
						}

						break;

					// Queues, in list order, each row that is streamable, downloadable or
					// sampleable. It then checks the rights of the list's first row, not of the
					// first queued row, before starting play at queue index 0.
					case 5556:
						ArrayList<ContentItem> arrContent = new ArrayList<ContentItem>();
						for(int i = 0; i < arrNewRelease.size(); i++) {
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
								itemTrack.setDuration(VeltabexSession.getDuration(qitem.getDuration()));
							}
							itemTrack.setId(qitem.getId());

							if (qitem.getStreamable() || qitem.getDownloadable() || qitem.getSampleable()) {
								arrContent.add(itemTrack);
							}
						}

						if (arrContent.size() > 0) {
							final VeltabexItem cellItem = arrNewRelease.get(0);
							if (!cellItem.getStreamable() && !cellItem.getDownloadable() && !cellItem.getSampleable()) {
								setToastView(R.string.notice, R.string.the_rights_holders_have_not_made_listening_to_this_track_possible);
								return;
							}

							MainActivity.mMainHandler.sendEmptyMessage(MainActivity.SHOWVIEW_PLAYER_INIT);

							if (MainActivity.veltabex_userLabel!=null && MainActivity.veltabex_userLabel.length() > 0) {
								if (MainActivity.veltabex_userLabel.equals("streaming-hifi-sublime") || MainActivity.veltabex_userLabel.equals("streaming-lossless")) {
									if (!cellItem.getStreamable()) {
										setToastViewPopUp(R.string.the_rights_holders_have_not_made_the_streaming_of_this_track_possible);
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

							// The overlay is hidden only when something was queued; with no
							// playable rows this case does nothing.
							stopActivity();
						}

						break;


					case NOTIFYDATASETCHANGED:
						// Skips the refresh once the fragment is detached from its activity.
						if (getActivity() != null) {
							adapter.notifyDataSetChanged();
						}
						break;

					case NOTIFYDATASETCHANGED_MORE: 
						if (getActivity() != null) {
						} else {
							return;
						}
						break;
				}
			}
		};


		return mViewGroup;
	}


	/**
	 * Switches the overlay according to bProgressDisable on the UI thread, so any thread can call
	 * it. It does nothing before onCreateView has found the overlay or after the fragment is
	 * detached.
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


	/**
	 * Unlike Fragment.startActivity(Intent), this no-argument overload launches nothing: it sets
	 * the flag and hides the overlay.
	 */
	public void stopActivity() {
		bProgressDisable = true;
		getProgress();
	}


	/**
	 * Counterpart of stopActivity: it clears the flag and shows the overlay.
	 */
	public void startActivity() {
		bProgressDisable = false;
		getProgress();
	}



	/**
	 * Maps each list row to one of four layouts by its cell type. The view type chosen here must
	 * match the ViewHolder constructor, which looks up only the views for that type.
	 */
	private class Veltabex_Menu_PlaylistsAdapter extends RecyclerView.Adapter<ViewHolder> {

		@Override
		public int getItemViewType(int position) {
			// Defaults to -1, the header layout, so any cell type other than -2, 2 or -33,
			// including 3, is drawn as a header.
			int objectType = -1;
			VeltabexItem cellItem = arrNewRelease.get(position);

			if (cellItem.getCellType() != -1) {
				if (cellItem.getCellType() == -2) {
					objectType = -2;
				} else if (cellItem.getCellType() == 2) {
					objectType = 2;
				} else if (cellItem.getCellType() == -33) {
					objectType = -33;
				}
			}

			return objectType;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
			ViewHolder holder = null;

			// getItemViewType returns only these four values, so one branch always matches.
			if (viewType == -1) {
				View sView = mInflater.inflate(R.layout.list_veltabex_description_header, parent, false);
				holder = new ViewHolder(sView, -1);
			} else if (viewType == -2) {
				View sView = mInflater.inflate(R.layout.list_tidal_sectionheader_more, parent, false);
				holder = new ViewHolder(sView, -2);
			} else if (viewType == 2) {
				View sView = mInflater.inflate(R.layout.list_veltabex_artist, parent, false);
				holder = new ViewHolder(sView, 2);				
			} else if (viewType == -33) {
				View sView = mInflater.inflate(R.layout.list_veltabex_description_header_readmore2, parent, false);
				holder = new ViewHolder(sView, -33);		
			}

			return holder;
		}

		@Override
		public void onBindViewHolder(ViewHolder cell, final int position) {
			VeltabexItem cellItem = arrNewRelease.get(position);

			if (getItemViewType(position) == -1) {
				cell.titleLabel.setText(cellItem.getTitle());
				cell.artistLabel.setText(cellItem.getArtist_name());

				if (cellItem.getHires()) {
					cell.hiresLabel.setVisibility(View.VISIBLE);
					cell.hiresLabel.setText("HI-RES");
				} else {
					cell.hiresLabel.setVisibility(View.GONE);
				}

				cell.albumLabel.setText(cellItem.getAlbum_name());
				cell.bitrateLabel.setText(cellItem.getMaximum_technical_specifications());

				// released_at is in seconds, and the format call needs milliseconds. The long
				// literal keeps large values such as 1500000000 s, which is 1500000000000 ms, from
				// overflowing int arithmetic.
				if (cellItem.getReleased_at() > 0) {
					SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
					String strRelease = dateFormat.format(cellItem.getReleased_at()*1000L);
					cell.releaseLabel.setText("Released "+strRelease);
				} else {
					cell.releaseLabel.setText("");
				}
				cell.genrelabel.setText(cellItem.getGenre_name());

			} else if (getItemViewType(position) == -2) {
				// The More link appears only when the service reports more than four similar
				// artists, which matches the four-tile cap in loadTableDataSimilar. A total of 7
				// shows four tiles plus More; a total of 3 shows three tiles and no link.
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

			} else if (getItemViewType(position) == -33) {
				// The content is treated as HTML and rendered with Html.fromHtml; the read-more
				// label opens the full text through the readmore listener.
				cell.de_titleLabel.setText(Html.fromHtml(cellItem.getContent()));
				cell.de_readmorelabel.setVisibility(View.VISIBLE);
				cell.de_readmorelabel.setTag(cellItem);
				cell.de_readmorelabel.setOnClickListener(readmore);

			} else {
				// Tiles are half the screen wide and 160 pixels taller than they are wide; on a
				// 1080-pixel screen that gives 540 by 700.
				cell.itemView.setLayoutParams(new AbsListView.LayoutParams(colWidth/2, (colWidth/2)+160));

				String imageUrl = cellItem.getImage_large();
				// Cancels any pending load for this recycled ImageView first, so an image meant
				// for an earlier row cannot land in it.
				Picasso.with(getActivity()).cancelRequest(cell.al_imageThumb);
				// Null, empty and blank URLs all fall back to list_ic_trans without a network
				// request.
				if (imageUrl==null || imageUrl.length() == 0) {
					cell.al_imageThumb.setImageResource(R.drawable.list_ic_trans);
				} else {
					if (imageUrl.trim().length()==0) {
						cell.al_imageThumb.setImageResource(R.drawable.list_ic_trans);
					} else {
						Picasso.with(getActivity()).load(imageUrl).error(R.drawable.list_ic_trans).placeholder(R.drawable.list_ic_trans).into(cell.al_imageThumb);
					}
				}
				cell.al_textLabel.setText(cellItem.getTitle());
				cell.al_detailTextLabel.setText(cellItem.getAlbum_count() + " albums");
			}
		}

		@Override
		public int getItemCount() {
			return arrNewRelease.size();
		}

		private View.OnClickListener onMoreClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				// Cleared so that the overlay is not shown again when this screen comes back.
				bViewFirst = false;
				VeltabexItem tag = (VeltabexItem) v.getTag();

				Veltabex_Artist_more more = new Veltabex_Artist_more();
				Bundle args = new Bundle();
				args.putInt("nVeltabexType", 2);
				args.putString("app_id", "VELTABEX_APP_ID");
				// Passes the artist id this screen was opened with, not anything from the tagged
				// header item.
				args.putString("artist_id", str_artistId);
				args.putString("strNaviTitle", strNaviTitle);
				args.putBoolean("favorite", false);
				more.setArguments(args);
				((BaseContainerFragment) getParentFragment()).replaceFragment(more, true);

			}
		};

	}



	/**
	 * Holds the view references for one row. Only the group matching viewType is looked up and the
	 * others stay null, so binding must use the same type mapping.
	 */
	private class ViewHolder extends RecyclerView.ViewHolder {

		ImageView hd_icon, hd_more;
		TextView hd_textSection, hd_textMore;

		TextView de_titleLabel, de_readmorelabel;

		ImageView al_imageThumb;
		TextView al_textLabel, al_detailTextLabel;

		TextView titleLabel, artistLabel, hiresLabel, bitrateLabel, releaseLabel, albumLabel, genrelabel;


		public ViewHolder(View convertView, int viewType) {
			super(convertView);

			if (viewType == -1) {
				titleLabel = (TextView) convertView.findViewById(R.id.titleLabel);
				artistLabel = (TextView) convertView.findViewById(R.id.artistLabel);
				hiresLabel = (TextView) convertView.findViewById(R.id.hiresLabel);
				bitrateLabel = (TextView) convertView.findViewById(R.id.bitrateLabel);
				releaseLabel = (TextView) convertView.findViewById(R.id.releaseLabel);
				albumLabel = (TextView) convertView.findViewById(R.id.albumLabel);
				genrelabel = (TextView) convertView.findViewById(R.id.genreLabel);

			} else if (viewType == -2) {
				hd_icon = (ImageView) convertView.findViewById(R.id.image_section_icon);
				hd_more = (ImageView) convertView.findViewById(R.id.image_section_more);
				hd_textSection = (TextView) convertView.findViewById(R.id.text_section_title);
				hd_textMore = (TextView) convertView.findViewById(R.id.text_section_more);

			} else if (viewType == -33) {
				de_titleLabel = (TextView) convertView.findViewById(R.id.titleLabel);
				de_readmorelabel = (TextView) convertView.findViewById(R.id.readmorelabel);

			} else {
				al_imageThumb = (ImageView) convertView.findViewById(R.id.imageThumb);
				al_textLabel = (TextView) convertView.findViewById(R.id.textLabel);
				al_detailTextLabel = (TextView) convertView.findViewById(R.id.detailTextLabel);
			}

			// Every row gets this listener, and the listener decides by cell type what a tap does.
			convertView.setOnClickListener(mOnClickListener);
		}

		private View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tests the row's raw cell type, not the adapter view type, so a type-3 row that
				// is drawn as a header still posts a play message.
				VeltabexItem cellItem = arrNewRelease.get(getPosition());

				if (cellItem.getCellType() != -1 &&  cellItem.getCellType() != -2 && cellItem.getCellType() != -33) {
					if (cellItem.getCellType() == 2) {		// similar artist
						bViewFirst = false;
						Veltabex_Artist artist = new Veltabex_Artist();
						Bundle args = new Bundle();
						args.putInt("nVeltabexType", 2);
						args.putString("app_id", "VELTABEX_APP_ID");
						// The tapped tile's id becomes the new screen's artist id, and its name
						// becomes the title.
						args.putString("artist_id", cellItem.getId());
						args.putString("strNaviTitle", cellItem.getTitle());
						args.putBoolean("favorite", false);
						artist.setArguments(args);
						((BaseContainerFragment) getParentFragment()).replaceFragment(artist, true);

					} else {
						Message msg = new Message();
						msg.what = 5555;
						msg.obj = cellItem;
						// Play goes through message 5555 on mMainHandler rather than a direct
						// call, so the queue setup runs on the handler's looper after the click
						// returns.
						mMainHandler.sendMessage(msg);
					}
				}

			}
		};

	}



	/**
	 * Opens the read-more screen with the whole tagged item, under the same qobuzitem key this
	 * fragment reads its own item from.
	 */
	private View.OnClickListener readmore = new View.OnClickListener() {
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



	/**
	 * Builds the fixed rows synchronously, then requests similar artists. The callback appends a
	 * -2 header and up to four type-2 tiles, then posts a refresh and hides the overlay on every
	 * path, including a null response and JSON errors. Always returns true.
	 */
	public boolean loadTableDataSimilar(String app_id, String artistId) {
		arrNewRelease.add(cellVeltabexItem);
		// A description row is added only when the content is longer than ten characters. It is a
		// copy of the item re-typed -33, so the adapter draws it with the read-more layout.
		if (cellVeltabexItem.getContent().length() > 10) {
			VeltabexItem cellDescription = new VeltabexItem(cellVeltabexItem);
			cellDescription.cellType(-33);
			arrNewRelease.add(cellDescription);
		}
		VeltabexSession.artistService_getSimilarartists(VeltabexSession.onMainThread(new VeltabexCallBack.ResponseStringCallback() {
			@Override
			public void onResponse(final String res) {

				try {
					if (res==null) {
						stopActivity();
					} else {

						JSONObject json = new JSONObject(res);


						if (!json.isNull("artists")) {
							int arrayLength = 0;

							// The section header is added only when a total is present. Without a
							// total, arrayLength stays 0 and no tiles are read even if items
							// exist.
							if (!json.getJSONObject("artists").isNull("total")) {
								VeltabexItem cellH = new VeltabexItem();
								cellH.cellType(-2);
								cellH.header(true);
								cellH.total(json.getJSONObject("artists").getString("total"));
								cellH.title("Similar artists");
								arrNewRelease.add(cellH);

								// The tile count starts from the header's reported total, not from
								// the length of the items array.
								arrayLength = cellH.getTotal();
							}

							JSONArray array = json.getJSONObject("artists").getJSONArray("items");

							// Caps the tiles at four, so a total of 25 yields four tiles and the
							// More link covers the rest.
							if (arrayLength > 4) {
								arrayLength = 4;	// only 4 row
							}

							for (int i = 0; i < arrayLength; i++) {
								// If items holds fewer entries than the capped total, this throws
								// JSONException, which is handled below after the rows already
								// added.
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

								arrNewRelease.add(cell);
							}

							if (mMainHandler!=null) {
								mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
							}

							stopActivity();

						} else {
							if (mMainHandler!=null) {
								mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
							}
							stopActivity();
						}

					}
				} catch (JSONException e) {
					// Tiles added before the failure stay in the list; the refresh shows them and
					// the overlay is hidden.
					e.printStackTrace();
					if (mMainHandler!=null) {
						mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
					}
					stopActivity();
				}
			}
		}), app_id, artistId, 0, 10);

		return true;
	}



	/**
	 * Only the back button is visible; its listener posts BACK_FRAGMENTVIEW to MainActivity's
	 * handler. This must run after onCreateView has found the navigation views.
	 */
	public void initSkinNavibar() {
		mBtnNaviLeft1.setVisibility(View.VISIBLE);	// back
		mBtnNaviLeft1.setBackgroundResource(R.drawable.selector_topnavi_btn_back);

		mBtnNaviLeft2.setVisibility(View.GONE);
		mBtnNaviLeft2.setBackgroundResource(R.drawable.selector_topnavi_btn_menu);	

		mTxtNaviTitle.setText(strNaviTitle);
		mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);

		mBtnNaviRight1.setVisibility(View.GONE);

		mBtnNaviRight2.setVisibility(View.GONE);
		mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_info);
		mBtnNaviRight2.setText(R.string.info);

		// Set Listener..
		mBtnNaviLeft1.setOnClickListener(onBackClickListener);
		mBtnNaviRight2.setOnClickListener(onMenuInfoClickListener);

	}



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
	 * Both helpers need the fragment attached, since they go through getActivity(). They post to
	 * the UI thread, so the handler cases above can call them, and they show the notice through
	 * VeltabexSession.
	 */
	public void setToastView(final int title, final int message) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				VeltabexSession.setToastView(getActivity(), title, message);
			}
		});
	}

	public void setToastViewPopUp(final int message) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				VeltabexSession.setToastViewLong(getActivity(), message);
			}
		});
	}


}
