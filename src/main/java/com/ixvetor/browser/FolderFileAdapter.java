/*
 * Adapts a list of ContentItem entries into browser rows: folder entries get a folder layout, and
 * media entries (audio, image, video) get a queue-item layout with title, artist, thumbnail, an
 * optional track number and an optional selection check. The list passed to the constructor is
 * held by reference as the displayed list. A private copy keeps the full set, so filter can
 * rebuild the displayed list from it by title substring. A fixed "#A…Z" section string backs
 * fast-scroll lookup. Add-mode check marks come from the shared SelectedItemDataManagerBrowser
 * singleton, indexed by row position.
 */
package com.ixvetor.browser;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.torvovan.ContentItem;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.SelectedItemDataManagerBrowser;
import com.ixvetor.util.StringMatcher;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FolderFileAdapter extends BaseAdapter implements SectionIndexer {
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	/**
	 * Displayed list; it is the same object as the constructor argument, so clearing and refilling
	 * it in filter also changes the caller's list.
	 */
	private List<ContentItem> original = null;
	/**
	 * Section labels for fast scroll: index 0 is "#" and indices 1 to 26 are the letters, so
	 * getPositionForSection can read a section's letter with charAt(section).
	 */
	private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	ContentResolver res;
	/**
	 * Snapshot of every item, taken at construction; filter always rebuilds from here, so a
	 * narrowing search never drops items for good.
	 */
	private ArrayList<ContentItem> arraylist;
	/**
	 * When true, media rows show each item's original track number.
	 */
	boolean bTrackNumberMode = false;

	/**
	 * Base URI for media-store album art; audio rows append the item's album id to it.
	 */
	private static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");

	public void setTrackNumberMode(boolean bMode) {
		bTrackNumberMode = bMode;
	}

	public boolean getTrackNumberMode() {
		return bTrackNumberMode;
	}

	/**
	 * The items are copied into arraylist here, before any filter call can touch the shared list,
	 * so the full set stays recoverable.
	 */
	public FolderFileAdapter(Context ctx, ArrayList<ContentItem> iSongsList) {
		mContext = ctx;
		original = iSongsList;
		this.arraylist = new ArrayList<ContentItem>();
		this.arraylist.addAll(iSongsList);
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		res = mContext.getContentResolver();
		setTrackNumberMode( false );
	}

	@Override
	public int getCount() {
		return original.size();
	}

	@Override
	public ContentItem getItem(int arg0) {
		if (getCount() - 1 >= arg0) {
			return original.get(arg0);
		} else {
			return original.get(arg0);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Picks the row layout from the item's class and reuses convertView only when its tag holds
	 * the matching holder type, because folder and media rows come from one recycle pool.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// for drag drop list
		ContentItem item = original.get(position);
		// item class 100: folder entry
		if (item.getItemClass() == 100 ) {
			FolderHolder mHolder;
			if (convertView == null) {
				mHolder = new FolderHolder();
				convertView = mInflater.inflate(R.layout.amcnt_folder, null);
				mHolder.mImgAlbumArt = (ImageView) convertView
						.findViewById(R.id.img_server);
				mHolder.mImgNextBar = (ImageView) convertView
						.findViewById(R.id.img_next);
				mHolder.mTxtFolderName = (TextView) convertView
						.findViewById(R.id.playlist_item_title_txt);
				mHolder.mTxtFolderId = (TextView) convertView
						.findViewById(R.id.playlist_item_singer_txt);
				convertView.setTag(mHolder);
			} else if (convertView.getTag() instanceof FolderHolder) {
				mHolder = (FolderHolder) convertView.getTag();
			} else {
				// A recycled view built for a media row lacks the folder views, so a fresh folder
				// layout is inflated and tagged.
				mHolder = new FolderHolder();
				convertView = mInflater.inflate(R.layout.amcnt_folder, null);
				mHolder.mImgAlbumArt = (ImageView) convertView
						.findViewById(R.id.img_server);
				mHolder.mImgNextBar = (ImageView) convertView
						.findViewById(R.id.img_next);
				mHolder.mTxtFolderName = (TextView) convertView
						.findViewById(R.id.playlist_item_title_txt);
				mHolder.mTxtFolderId = (TextView) convertView
						.findViewById(R.id.playlist_item_singer_txt);
				convertView.setTag(mHolder);
			}

			convertView.setBackgroundResource(R.drawable.normal_cell_bg_trans);
			mHolder.mTxtFolderName.setTypeface(MainActivity.SYSTEM_FONT);
			mHolder.mTxtFolderId.setTypeface(MainActivity.SYSTEM_FONT);
			mHolder.mTxtFolderName.setText(item.getTitle());
			// The second text line of a folder row shows the item's id string.
			mHolder.mTxtFolderId.setText(item.getId());

			mHolder.mImgAlbumArt.setImageResource(R.drawable.icon_folder);

			mHolder.mImgNextBar.setImageResource(R.drawable.listview_brnext_on);
		} else {
			// child layout
			FolderFileHolder holder;
			if (convertView == null) {
				holder = new FolderFileHolder();
				convertView = mInflater.inflate(
						R.layout.layout_drag_drop_list_item_queue, null);
				holder.mTxtTitle = (TextView) convertView
						.findViewById(R.id.song_title_textview);
				holder.mTxtArtist = (TextView) convertView
						.findViewById(R.id.song_artist_textview);
				holder.mImgAlbumArt = (ImageView) convertView
						.findViewById(R.id.song_albumart_imageview);
				holder.textTrackNumber = (TextView) convertView
						.findViewById(R.id.text_track_indexnumber);

				holder.DelBtn = convertView.findViewById(R.id.click_remove);

				holder.DragBtn = convertView.findViewById(R.id.drag_handle);
				convertView.setTag(holder);

			} else if (convertView.getTag() instanceof FolderFileHolder) {
				holder = (FolderFileHolder) convertView.getTag();
			} else {
				// A recycled folder row lacks the media views, so the queue-item layout is
				// inflated anew.
				holder = new FolderFileHolder();
				convertView = mInflater.inflate(
						R.layout.layout_drag_drop_list_item_queue, null);
				holder.mTxtTitle = (TextView) convertView
						.findViewById(R.id.song_title_textview);
				holder.mTxtArtist = (TextView) convertView
						.findViewById(R.id.song_artist_textview);
				holder.mImgAlbumArt = (ImageView) convertView
						.findViewById(R.id.song_albumart_imageview);
				holder.textTrackNumber = (TextView) convertView
						.findViewById(R.id.text_track_indexnumber);

				holder.DelBtn = convertView.findViewById(R.id.click_remove);

				holder.DragBtn = convertView.findViewById(R.id.drag_handle);
				convertView.setTag(holder);
			}

			holder.mTxtTitle.setTypeface(MainActivity.SYSTEM_FONT);
			holder.mTxtArtist.setTypeface(MainActivity.SYSTEM_FONT);

			holder.mTxtTitle.setText(item.getTitle());
			holder.mTxtArtist.setText(item.getArtist());

			// Check and drag views are reset on every bind, since a recycled row may still carry
			// visibility from an earlier add-mode bind.
			holder.DelBtn.setVisibility(View.GONE);
			holder.DragBtn.setVisibility(View.GONE);
			convertView.setBackgroundResource(R.drawable.normal_cell_bg_trans);

			// In add mode the check view starts unchecked and turns checked when the selection
			// manager reports true for this row position; while the manager is empty, every row
			// stays unchecked.
			if(BrowserLocalFolderAllSong.bAddMode)
			{
				holder.DelBtn.setBackgroundResource(R.drawable.icon_check_list_off);
				holder.DelBtn.setVisibility(View.VISIBLE);
				holder.DragBtn.setVisibility(View.GONE);

				SelectedItemDataManagerBrowser dataManager = SelectedItemDataManagerBrowser.getInstance();
				if( !dataManager.isEmpty() ){
					if( dataManager.valueAt(position)){
						holder.DelBtn.setBackgroundResource(R.drawable.icon_check_list);
					}else{
						holder.DelBtn.setBackgroundResource(R.drawable.icon_check_list_off);
					}
				}
			}
			else{
				holder.DelBtn.setVisibility(View.GONE);
				holder.DragBtn.setVisibility(View.GONE);
				convertView.setBackgroundResource(R.drawable.normal_cell_bg_trans);

			}

			// Hidden by default on each bind, so a recycled row does not keep a track number once
			// the mode is off.
			holder.textTrackNumber.setVisibility(View.GONE);
			if (getTrackNumberMode() == true) {
				holder.textTrackNumber.setVisibility(View.VISIBLE);
				holder.textTrackNumber.setText("" + item.getOriginalTrackNumber());
			}

			// item classes: 8 audio, 7 image, 9 video
			Picasso.with(mContext).cancelRequest(holder.mImgAlbumArt);
			// The preceding cancelRequest drops any pending load aimed at this recycled ImageView,
			// so an older image cannot land in this row. Art is fetched only for a non-empty album
			// art string.
			if ((item.getAlbumArt() != null && item
					.getAlbumArt().length() != 0)
					&& !item.getAlbumArt().equals("")) {

				if (item.getItemClass() == 8) {
					Uri uri = ContentUris.withAppendedId(sArtworkUri, Long.parseLong(item
							.getAlbumArt()));

					Picasso.with(mContext).load(uri)
							.error(R.drawable.queue_icon_music)
							.placeholder(R.drawable.queue_icon_music)
							.into(holder.mImgAlbumArt);
				}
				else if (item.getItemClass() == 7)
				{
					// For images, the string is handed to Picasso as a path or URI and scaled to
					// fill 150 by 150 pixels, cropped around the centre.
					Picasso.with(mContext).load(item.getAlbumArt())
						                  .resize(150, 150)
						                  .centerCrop()
						                  .error(R.drawable.queue_icon_photo)
						                  .placeholder(R.drawable.queue_icon_photo)
						                  .into(holder.mImgAlbumArt);

				}
				else if(item.getItemClass() == 9){
					Bitmap bmThumbnail;
				    // For video, the thumbnail is decoded from the file path synchronously on the
				    // calling thread, with no placeholder.
				    bmThumbnail = ThumbnailUtils.createVideoThumbnail(item.getAlbumArt(),
				     3);
				    holder.mImgAlbumArt.setImageBitmap(bmThumbnail);
				}

			} else {

				// Without album art, each media class falls back to its own stock icon.
				if (item.getItemClass() == 8)
				{
					holder.mImgAlbumArt
					.setImageResource(R.drawable.queue_icon_music);
				}

				if(item.getItemClass() == 9)
				{
					holder.mImgAlbumArt
					.setImageResource(R.drawable.queue_icon_video);
				}

				if(item.getItemClass() == 7)
				{
					holder.mImgAlbumArt
					.setImageResource(R.drawable.queue_icon_photo);
				}

			}

		}
		return convertView;
	}

	/**
	 * Caches a media row's looked-up views, so rebinding a recycled row avoids repeated
	 * findViewById calls.
	 */
	class FolderFileHolder {
		TextView mTxtTitle = null;
		TextView mTxtArtist = null;
		ImageView mImgAlbumArt = null;
		public long albumId;
		TextView textTrackNumber;
		View DelBtn;
		View DragBtn;
	}

	/**
	 * Caches a folder row's looked-up views for reuse on rebind.
	 */
	class FolderHolder {
		TextView mTxtFolderName = null;
		TextView mTxtFolderId = null;
		ImageView mImgAlbumArt = null;
		ImageView mImgNextBar = null;
	}

	/**
	 * Builds one single-character label per character of mSections, 27 in all, in the order
	 * getPositionForSection indexes them.
	 */
	@Override
	public Object[] getSections() {
		String[] sections = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++) {
			sections[i] = String.valueOf(mSections.charAt(i));
		}

		return sections;
	}

	// section 0 ("#") matches titles starting with a digit
	@Override
	public int getPositionForSection(int section) {
		// Walks from the requested section down to "#" and returns the first row, in list order,
		// whose title's first character matches. For example, section 3 ("C") with no C titles
		// falls back to "B", then "A", then digits, and finally 0.
		for (int i = section; i >= 0; i--) {
			for (int j = 0; j < getCount(); j++) {
				if (i == 0) {
					// For "#", each of the digits 0 to 9 is tried against the title's first
					// character.
					for (int k = 0; k <= 9; k++) {
						if (StringMatcher.match(
								String.valueOf(getItem(j).getTitle().charAt(0)), String.valueOf(k))) {
							return j;
						}
					}
				} else {
					if (StringMatcher.match(
							String.valueOf(getItem(j).getTitle().charAt(0)),
							String.valueOf(mSections.charAt(i)))) {
						return j;
					}
				}
			}
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Every position reports section 0.
		return 0;
	}

	// Filters the list by title
	public void filter(String charText) {
		// Lowercasing both query and titles with the default locale makes the match
		// case-insensitive; an empty query restores the full snapshot.
		charText = charText.toLowerCase(Locale.getDefault());
		original.clear();
		if (charText.length() == 0) {
			original.addAll(arraylist);
		} else {
			for (ContentItem items : arraylist) {
				if (items.getTitle().toLowerCase(Locale.getDefault())
						.contains(charText)) {
					original.add(items);
				}
			}
		}
		// Attached list views then re-query getCount and getView for the new contents.
		notifyDataSetChanged();
	}

}
