/*
 * Shows a fixed four-row menu (All Songs, Artists, Albums, Genre) for one local server, built in
 * onCreate from the titlename, serverid and servername arguments. Tapping a row creates a child
 * fragment and passes it that row's title, server id and server name. It then asks the parent
 * container fragment to swap this fragment for the child. A row's info button posts message 0x5001
 * with the row's ContentItem to mUIHandler, which opens a dialog that can store the row as a
 * bookmark through MainActivity.dbBookmark and then asks the playlist controller to refresh.
 */
package com.ixvetor.playlist.bookmark;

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
import com.ixvetor.browser.Browser;
import com.ixvetor.fragment.BaseContainer2Fragment;
import com.ixvetor.player.UIEvent;
import com.ixvetor.playlist.PlaylistMainViewController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class P_BrowserLocalserver extends Fragment {

  public static final String TAG = "BrowserLocalserver";

  public static final int LOCALALLSERVER_NOTIFICATION = 0xAA02;

  /**
   * Set in onCreate before the adapter is built, because the adapter's inflater field reads it
   * during construction.
   */
  Context mContext;
  /**
   * Row order here is the contract with onItemClick: index 0 to 3 in this list is the position
   * that chooses which child fragment opens.
   */
  private ArrayList<ContentItem> arrItems = null;
  private P_BrowserLocalServerAdapter mLocalAllServerAdapter = null;

  private Button mBtnNaviLeft;
  private Button mBtnNaviRight1;
  private Button mBtnNaviRight2 = null;
  private TextView mTxtNaviTitle = null;
  private DragSortListView mListView = null;

  private ViewGroup mViewGroup = null;

  /**
   * These keep their empty defaults when the fragment has no arguments bundle.
   */
  String strNaviTitle = "";
  String strId = "";
  String strServerName = "";

  public P_BrowserLocalserver() {

  }

  /**
   * Handles only what 0x5001, whose obj is the ContentItem taken from an info button's tag; any
   * other message is ignored.
   */
  public Handler mUIHandler = new Handler() {

    @Override
    public void handleMessage(Message msg_handler) {

      switch (msg_handler.what) {

        case 0x5001:
          // A null obj means the button had no tag, so no dialog is shown.
          if (msg_handler.obj != null) {
            ContentItem cellPosition = (ContentItem) msg_handler.obj;
            showSelectMenu(cellPosition);
          }
          break;

        default:
          break;
      }
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    mContext = this.getActivity();

    Bundle bundle = this.getArguments();
    if (bundle != null) {
      strNaviTitle = bundle.getString("titlename");
      strId = bundle.getString("serverid");
      strServerName = bundle.getString("servername");
    }

    // "All Songs" "Artists" "Albums" "Genre"
    arrItems = new ArrayList<ContentItem>();

    {
      ContentItem item = new ContentItem();
      // The row id joins the server id and the localized label, e.g. serverid "s1" and label "All
      // Songs" give "s1/All Songs". The same string becomes the row's server id, so children
      // receive this composite value as their "serverid".
      item.setId(String.format("%s/%s", strId, getString(R.string.all_song)));
      item.setServerId(item.getId());
      item.setServerName(strServerName);
      item.setTitle(getString(R.string.all_song));
      item.setAlbumArtId(R.drawable.icons_allmusic);
      arrItems.add(item);
    }

    {
      ContentItem item = new ContentItem();
      item.setId(String.format("%s/%s", strId, getString(R.string.artist)));
      item.setServerId(item.getId());
      item.setServerName(strServerName);
      item.setTitle(getString(R.string.artist));
      item.setAlbumArtId(R.drawable.icons_artists);
      arrItems.add(item);
    }

    {
      ContentItem item = new ContentItem();
      item.setId(String.format("%s/%s", strId, getString(R.string.album)));
      item.setServerId(item.getId());
      item.setServerName(strServerName);
      item.setTitle(getString(R.string.album));
      item.setAlbumArtId(R.drawable.icons_albums);
      arrItems.add(item);
    }

    {
      ContentItem item = new ContentItem();
      item.setId(String.format("%s/%s", strId, getString(R.string.genre)));
      item.setServerId(item.getId());
      item.setServerName(strServerName);
      item.setTitle(getString(R.string.genre));
      item.setAlbumArtId(R.drawable.icons_genres);
      arrItems.add(item);
    }

    mLocalAllServerAdapter = new P_BrowserLocalServerAdapter();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    mViewGroup = (ViewGroup) inflater.inflate(R.layout.browserlocalallserver, container, false);

    mBtnNaviLeft = (Button) mViewGroup.findViewById(R.id.btn_left_navibar);
    mBtnNaviRight1 = (Button) mViewGroup.findViewById(R.id.btn_right1_navibar);
    mBtnNaviRight2 = (Button) mViewGroup.findViewById(R.id.btn_right2_navibar);
    mTxtNaviTitle = (TextView) mViewGroup.findViewById(R.id.txt_center_navibar);

    mListView = (DragSortListView) mViewGroup.findViewById(android.R.id.list);
    mListView.setOnItemClickListener(onItemClickListener);

    // The bar title is the fixed my_music string, not the titlename argument stored in
    // strNaviTitle.
    mTxtNaviTitle.setText(R.string.my_music);
    mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);
    mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
    // GONE removes the first right button from layout, while INVISIBLE keeps the second one's
    // space so the centered title stays placed the same.
    mBtnNaviRight1.setVisibility(View.GONE);
    mBtnNaviRight2.setVisibility(View.INVISIBLE);

    mBtnNaviLeft.setOnClickListener(onBackClickListener);

    mListView.setAdapter(mLocalAllServerAdapter);

    return mViewGroup;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

  }

  /**
   * The position picks both the fragment type and the arrItems row whose title, server id and
   * server name are copied into that fragment's arguments.
   */
  private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

      switch (position) {

        case 0: // all song
        {
          P_BrowserLocalServerAllsong allSong = new P_BrowserLocalServerAllsong();

          Bundle bundle = new Bundle();
          bundle.putString("titlename", arrItems.get(position).getTitle());
          bundle.putString("serverid", arrItems.get(position).getServerId());
          bundle.putString("servername", arrItems.get(position).getServerName());

          // The parent fragment must be a BaseContainer2Fragment, or the cast on the next line
          // throws ClassCastException.
          allSong.setArguments(bundle);
          ((BaseContainer2Fragment) P_BrowserLocalserver.this.getParentFragment()).replaceFragment(
              allSong, true);
          break;
        }

        case 1: // Artist
        {
          P_BrowserLocalServerArtist artist = new P_BrowserLocalServerArtist();

          Bundle bundle = new Bundle();
          bundle.putString("titlename", arrItems.get(position).getTitle());
          bundle.putString("serverid", arrItems.get(position).getServerId());
          bundle.putString("servername", arrItems.get(position).getServerName());

          artist.setArguments(bundle);
          ((BaseContainer2Fragment) P_BrowserLocalserver.this.getParentFragment()).replaceFragment(
              artist, true);
          break;
        }

        case 2: // Album
        {
          P_BrowserLocalServerAlbum album = new P_BrowserLocalServerAlbum();

          Bundle bundle = new Bundle();
          bundle.putString("titlename", arrItems.get(position).getTitle());
          bundle.putString("serverid", arrItems.get(position).getServerId());
          bundle.putString("servername", arrItems.get(position).getServerName());

          album.setArguments(bundle);
          ((BaseContainer2Fragment) P_BrowserLocalserver.this.getParentFragment()).replaceFragment(
              album, true);
          break;
        }

        case 3: // GENRE
        {
          P_BrowserLocalServerGenres genres = new P_BrowserLocalServerGenres();

          Bundle bundle = new Bundle();
          bundle.putString("titlename", arrItems.get(position).getTitle());
          bundle.putString("serverid", arrItems.get(position).getServerId());
          bundle.putString("servername", arrItems.get(position).getServerName());
          genres.setArguments(bundle);
          ((BaseContainer2Fragment) P_BrowserLocalserver.this.getParentFragment()).replaceFragment(
              genres, true);
          break;
        }

        case 4: // Folder
        {
          P_BrowserLocalFolder folder = new P_BrowserLocalFolder();
          Bundle bundle = new Bundle();
          bundle.putString("titlename", arrItems.get(position).getTitle());
          bundle.putString("serverid", arrItems.get(position).getServerId());
          bundle.putString("servername", arrItems.get(position).getServerName());
          folder.bundleArguments(bundle);
          ((BaseContainer2Fragment) P_BrowserLocalserver.this.getParentFragment()).replaceFragment(
              folder, true);

          break;
        }
      }
    }
  };

  /**
   * Sends 6657 to the browser handler first, then asks MainActivity to go back one fragment view.
   */
  private View.OnClickListener onBackClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View arg0) {

      Browser.mBrowserHandler.sendEmptyMessage(6657);
      MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
    }
  };

  /**
   * Goes through mUIHandler instead of calling showSelectMenu directly, so the dialog opens after
   * this click callback returns. The tag read here is the ContentItem that getView stored on the
   * button.
   */
  private View.OnClickListener onInfoClickListener = new View.OnClickListener()

  {
    public void onClick(View v) {

      Message msg = new Message();
      msg.what = 0x5001;
      msg.obj = v.getTag();
      mUIHandler.sendMessage(msg);
    }
  };

  private class P_BrowserLocalServerAdapter extends BaseAdapter {

    /**
     * Built once per adapter from mContext, so the fragment must already be attached when the
     * adapter is created.
     */
    LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);

    public P_BrowserLocalServerAdapter() {
      super();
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
      // Row ids are simply positions, matching the fixed row order.
      return position;
    }

    /**
     * Reuses convertView when it carries a CloudeViewHolder and inflates a new row otherwise, then
     * binds the title, icon and info button from arrItems[position].
     */
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

      CloudeViewHolder holder;

      /* is A New View */
      if (convertView == null) {
        holder = new CloudeViewHolder();
        // Inflated with a null parent, so the layout's root layout parameters are not applied; the
        // ListView supplies its own.
        convertView = mInflater.inflate(R.layout.list_default_title_info, null);
        holder.img_icon = (ImageView) convertView.findViewById(R.id.img_default_icon);
        holder.button_info = (Button) convertView.findViewById(R.id.button_default_info);
        holder.text_title = (TextView) convertView.findViewById(R.id.text_default_title);
        convertView.setTag(holder);

      } else if (convertView.getTag() instanceof CloudeViewHolder) {
        holder = (CloudeViewHolder) convertView.getTag();

      } else {
        holder = new CloudeViewHolder();
        convertView = mInflater.inflate(R.layout.list_default_title_info, null);
        holder.img_icon = (ImageView) convertView.findViewById(R.id.img_default_icon);
        holder.button_info = (Button) convertView.findViewById(R.id.button_default_info);
        holder.text_title = (TextView) convertView.findViewById(R.id.text_default_title);
        convertView.setTag(holder);

      }

      holder.text_title.setTypeface(MainActivity.SYSTEM_FONT);
      holder.text_title.setText(arrItems.get(position).getTitle());

      // The icon comes from the drawable id set in onCreate, not from real album art.
      holder.img_icon.setImageResource(arrItems.get(position).getAlbumartId());
      holder.button_info.setBackgroundResource(R.drawable.listview_brnext_on_off);
      // The tag must be set on every bind, because recycled rows would otherwise keep the
      // ContentItem of the row they showed before.
      holder.button_info.setTag(arrItems.get(position));
      holder.button_info.setOnClickListener(onInfoClickListener);
      // A focusable button inside a list row takes focus from the row and stops onItemClick from
      // firing, so the button is made non-focusable.
      holder.button_info.setFocusable(false);

      return convertView;
    }

    /**
     * Caches the three child views of one row so recycled rows skip findViewById.
     */
    class CloudeViewHolder {
      ImageView img_icon;
      Button button_info;
      TextView text_title;
    }
  }

  /**
   * Builds a two-button dialog: one stores cellPosition as a bookmark and the other only
   * dismisses. The dialog cannot be cancelled by back or an outside touch, so one of these buttons
   * must close it.
   */
  public void showSelectMenu(ContentItem cellPosition)
  {
    android.app.AlertDialog.Builder ADB=new android.app.AlertDialog.Builder(getActivity());

    final android.app.AlertDialog AD=ADB.create();
    LayoutInflater li = (LayoutInflater)getActivity().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
    View customView = li.inflate(R.layout.alert_play_addto_favorite, null);
    Button buttonFavorite = (Button)customView.findViewById(R.id.btn_alert_play);
    Button btnRemove = (Button)customView.findViewById(R.id.btn_alert_addto);

    buttonFavorite.setText(R.string.add_to_favorite_folder);
    btnRemove.setVisibility(View.VISIBLE);
    buttonFavorite.setTypeface(MainActivity.SYSTEM_FONT);
    btnRemove.setText(R.string.cancel);
    btnRemove.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {

        AD.dismiss();
      }
    });

    buttonFavorite.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {

        PlaylistDBInfo bookmark = new PlaylistDBInfo();

        // The bookmark stores the composite row id (for example "s1/All Songs") and the row's
        // title, with the fragment's server name, a fixed udn of "Local" and sort option 0.
        bookmark.objectId = cellPosition.getId();
        bookmark.objectName = cellPosition.getTitle();
        bookmark.objectServerName = strServerName;
        bookmark.objectUdn = "Local";
        bookmark.sortOption = 0;

        // The toast appears only when createBookMark returns true. The refresh message and dismiss
        // still run on failure.
        if(MainActivity.dbBookmark.createBookMark(bookmark)) {
          UIEvent.setToastView(getActivity(), getString(R.string.vtuner_added));
        }
        PlaylistMainViewController.mMainHandler.sendEmptyMessage(PlaylistMainViewController.PAGE_PLAYLIST_BOOKMARK_REFRESH);
        AD.dismiss();
      }
    });

    AD.show();
    // setContentView is called after show, since show builds the AlertDialog's standard content,
    // which would otherwise replace customView.
    AD.setContentView(customView);
    AD.setCanceledOnTouchOutside(false);
    AD.setCancelable(false);
  }
}
