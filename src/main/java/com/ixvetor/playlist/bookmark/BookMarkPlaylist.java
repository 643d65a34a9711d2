/*
 * Shows the stored bookmarks as a list in a fragment and lets the user open, re-sort or delete
 * each one. Rows come from MainActivity.dbBookmark through showPlaylist, are reordered through
 * SortSession in getRefresh, and are drawn by MyPlaylistAdapter, which reads the arBookMarkList
 * field on every call. Tapping a row forwards that bookmark to PlaylistMainViewController's
 * handler, while tapping a row's info button posts OPTION_MENU to this fragment's own
 * mMainHandler, which opens showSelectMenu. That menu is an AlertDialog whose rows are
 * DeviceInfomation items drawn by DeviceInfomationAdapter, and each database change it makes posts
 * REFRESH so getRefresh reloads the list.
 */
package com.ixvetor.playlist.bookmark;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvovan.DLog;
import com.torvovan.DeviceInfomation;
import com.torvovan.DeviceItem;
import com.torvovan.McntJniController;
import com.torvovan.McntJniControllerAPI;
import com.torvovan.McntJniControllerCallBack;
import com.torvovan.PlaylistDBInfo;
import com.torvovan.SortSession;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.playlist.PlaylistMainViewController;
import com.mobeta.android.dslv.DragSortListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Bookmark page fragment. Its handler, context and list view are assigned in onCreateView, so the
 * menu and refresh paths expect the view to have been created; getRefresh alone checks for an
 * attached activity.
 */
public class BookMarkPlaylist extends Fragment {
    public static final String TAG = "BookMarkPlaylist";
    /**
     * Serves two roles: it is the handler message code that opens the option menu for a row, and
     * it is the DeviceInfomation type of the section-header rows inside that menu, which
     * DeviceInfomationAdapter draws with the section header layout.
     */
    public static final int OPTION_MENU = 0xAA00;
    /**
     * Serves two roles: it is the handler message code that reloads the list, and it is the
     * DeviceInfomation type of the server header row at the top of the option menu, which
     * DeviceInfomationAdapter draws with the device info layout.
     */
    public static final int REFRESH = 0xAA01;

    /**
     * Null until onCreateView creates it. The info buttons and every menu action send to it, and
     * because it is built on the UI thread, messages posted from dialog or native callbacks are
     * handled back on that thread.
     */
    public Handler mMainHandler = null;
    /**
     * Taken from getContext() in onCreateView. Both adapters read it while they are constructed,
     * so neither may be built before that assignment.
     */
    public Context mContext = null;
    /**
     * The current bookmark rows. showPlaylist and a non-null sort result in getRefresh replace the
     * list rather than clear it, and menu actions read the field when they run, so a captured
     * cellPosition indexes whichever list is current at that moment.
     */
    private ArrayList<PlaylistDBInfo> arBookMarkList = null;
    private MyPlaylistAdapter mPlaylistAdapter = null;
    private DragSortListView mListView = null;
    private ViewGroup mViewGroup = null;
    /**
     * Sort code passed to SortSession by getRefresh. It is set by setSortOption or by getRefresh
     * itself, and it is 0 until either of them runs.
     */
    private int nSortOption;

    /**
     * Opening a bookmark is handed off. The row's PlaylistDBInfo is sent to
     * PlaylistMainViewController's static handler tagged PAGE_PLAYLIST_BOOKMARK. The position
     * indexes arBookMarkList directly, so this list and what the adapter shows must stay in step.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Message msg = new Message();
            msg.what = PlaylistMainViewController.PAGE_PLAYLIST_BOOKMARK;
            msg.obj = arBookMarkList.get(position);
            PlaylistMainViewController.mMainHandler.sendMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must contain a DragSortListView with the id android.R.id.list;
        // otherwise the cast on the next line fails.
        mViewGroup = (ViewGroup) inflater.inflate(R.layout.playlist_viewpager_lv, container, false);
        mListView = (DragSortListView) mViewGroup.findViewById(android.R.id.list);
        // mListView and mContext must both be set before getRefresh, because getRefresh builds a
        // MyPlaylistAdapter, whose constructor reads mContext, and sets it on mListView.
        mContext = getContext();

        // Loads and sorts the bookmarks with any sort option set before the view existed. When the
        // fragment is attached, this call also installs an adapter, which the next lines replace
        // with another.
        getRefresh(nSortOption);

        // Creating this adapter needs mContext, assigned above, and a non-null arBookMarkList by
        // the time the list asks for its count.
        mPlaylistAdapter = new MyPlaylistAdapter();
        mListView.setAdapter(mPlaylistAdapter);
        mListView.setOnItemClickListener(onItemClickListener);

        // The no-argument Handler binds to the looper of the thread running onCreateView, which is
        // the UI thread. OPTION_MENU and REFRESH messages are therefore handled where views and
        // dialogs may be touched.
        mMainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case OPTION_MENU:
                        // msg.obj is the Integer position that the info button stored as its tag,
                        // unboxed by this cast. For example, the info button on the third row
                        // opens the menu for position 2.
                        int position = (int) msg.obj;
                        showSelectMenu(position);
                        break;
                    case REFRESH:
                        // Reuses the stored sort option, so a refresh by itself never changes the
                        // sort mode.
                        getRefresh(nSortOption);
                        break;
                    default:
                        break;
                }
            }
        };
        return mViewGroup;
    }

    /**
     * Draws one bookmark per row from arBookMarkList. The field is read on each call rather than
     * copied, so replacing the list changes what later calls return.
     */
    private class MyPlaylistAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;

        public MyPlaylistAdapter() {
            // mContext must be non-null at this point, which holds once onCreateView has assigned
            // it.
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Requires arBookMarkList to be non-null; showPlaylist always assigns a new list
            // before getRefresh installs an adapter.
            return arBookMarkList.size();
        }

        @Override
        public Object getItem(int position) {
            return arBookMarkList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position itself; the adapter does not provide stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final MyPlaylistAdapterViewHodler holder;
            PlaylistDBInfo _item = arBookMarkList.get(position);

            // A new row is inflated and its child views are cached in a holder stored as the
            // view's tag, so binding a recycled row skips the findViewById lookups.
            if (convertView == null) {
                holder = new MyPlaylistAdapterViewHodler();
                convertView = inflater.inflate(R.layout.list_favorite_bookmark, null);
                holder.text_title = (TextView) convertView.findViewById(R.id.text_folder_title);
                holder.text_detail = (TextView) convertView.findViewById(R.id.text_folder_detail);
                holder.img_icon = (ImageView) convertView.findViewById(R.id.image_folder_icon);

                holder.button_info = (Button) convertView.findViewById(R.id.button_folder_info);
                holder.view_detail = convertView.findViewById(R.id.view_folder_detail);
                convertView.setTag(holder);
            } else {
                // A recycled view whose tag is not this holder type is dropped and a fresh row is
                // inflated, so the holder used below always belongs to the bookmark row layout.
                if (convertView.getTag() instanceof MyPlaylistAdapterViewHodler) {
                    holder = (MyPlaylistAdapterViewHodler) convertView.getTag();
                } else {
                    holder = new MyPlaylistAdapterViewHodler();
                    convertView = inflater.inflate(R.layout.list_favorite_bookmark, null);
                    holder.text_title = (TextView) convertView.findViewById(R.id.text_folder_title);
                    holder.text_detail = (TextView) convertView.findViewById(R.id.text_folder_detail);
                    holder.img_icon = (ImageView) convertView.findViewById(R.id.image_folder_icon);

                    holder.button_info = (Button) convertView.findViewById(R.id.button_folder_info);
                    holder.view_detail = convertView.findViewById(R.id.view_folder_detail);
                    convertView.setTag(holder);
                }
            }

            // Every field is set on each bind, because a recycled row still shows the previous
            // bookmark's values.
            holder.text_title.setTypeface(MainActivity.SYSTEM_FONT);
            holder.text_title.setText(_item.objectName);

            holder.img_icon.setImageResource(R.drawable.icon_folder);
            holder.text_detail.setTypeface(MainActivity.SYSTEM_FONT);
            // Visibility is reset to visible first, since a recycled row may have hidden this view
            // for an earlier bookmark.
            holder.view_detail.setVisibility(View.VISIBLE);
            // The detail line is hidden when the server name is null, empty or the literal text
            // "null". For example, a bookmark whose objectServerName is "null" shows only its
            // title.
            if (_item.objectServerName == null || _item.objectServerName.length() == 0 || _item.objectServerName.equals("null"))
                holder.view_detail.setVisibility(View.GONE);

            // The text is still set while the view is hidden; a null name displays as empty text.
            holder.text_detail.setText(_item.objectServerName);
            // A focusable button inside a ListView row takes focus away from the row and blocks
            // row clicks, so it is made non-focusable to keep both the row and the button
            // clickable.
            holder.button_info.setFocusable(false);
            // The position is stored again on every bind, because recycled buttons move between
            // positions; onInfoClickListener reads it back from the tag.
            holder.button_info.setTag(position);
            holder.button_info.setOnClickListener(onInfoClickListener);

            return convertView;
        }

        /**
         * Cached child views of one bookmark row. button_info carries the row position as its tag.
         */
        class MyPlaylistAdapterViewHodler {
            TextView text_title, text_detail;
            ImageView img_icon;
            Button button_info;
            View view_detail;
        }

        /**
         * One listener is shared by every info button. It posts OPTION_MENU with the button's
         * position tag to mMainHandler, and the handler then calls showSelectMenu for that
         * position.
         */
        private View.OnClickListener onInfoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = OPTION_MENU;
                msg.obj = v.getTag();
                mMainHandler.sendMessage(msg);
            }
        };
    }

    /**
     * Replaces arBookMarkList with a new list filled by dbBookmark.getBookMark, so any in-memory
     * edits to the old list are dropped, then logs each entry.
     */
    public void showPlaylist() {
        arBookMarkList = new ArrayList<PlaylistDBInfo>();

        MainActivity.dbBookmark.getBookMark(arBookMarkList);

        for (int i = 0; i < arBookMarkList.size(); i++) {
            // Each entry is logged with its index, name, server name and sort option. For example,
            // an entry at index 0 named Jazz on server NAS with sortOption 5 logs as "[ 0 ] - Jazz
            // : NAS < 5 >".
            DLog.s(String.format("[ %d ] - %s : %s < %d >", i, arBookMarkList.get(i).objectName, arBookMarkList.get(i).objectServerName, arBookMarkList.get(i).sortOption));
        }
    }

    /**
     * Only stores the value. The list is not re-sorted until getRefresh runs or a REFRESH message
     * is handled.
     */
    public void setSortOption(int _sortoption) {
        nSortOption = _sortoption;
    }

    /**
     * Opens the option dialog for the bookmark at cellPosition. A bookmark whose objectUdn is
     * "Local" or whose sortOption is -300 gets a local-server header, a delete row and a cancel
     * row right away. Any other bookmark first asks the native controller to select its server by
     * UDN, and the dialog, which adds three sort rows, is built inside that callback. Row clicks
     * are dispatched on each row's DeviceInfomation type.
     */
    public void showSelectMenu(final int cellPosition) {
        // equals is called on objectUdn, so the bookmark needs a non-null objectUdn to reach
        // either branch.
        if (arBookMarkList.get(cellPosition).objectUdn.equals("Local")
                || arBookMarkList.get(cellPosition).sortOption == -300) {
            final ArrayList<DeviceInfomation> arDevInfo = new ArrayList<DeviceInfomation>();

            // 서버 이름 설정.
            DeviceInfomation infoDev = new DeviceInfomation();
            // The header row is typed REFRESH, so DeviceInfomationAdapter draws it with the device
            // info layout.
            infoDev.setType(REFRESH);
            DeviceItem cellInfo = MainActivity.deviceManager.getLocalServer();
            // Writes the bookmark's objectId into the manufacturer field of the local server item.
            // When that item's strUdn is "Local", the header row shows this field on its model
            // line.
            cellInfo.strDevManaufacturer = arBookMarkList.get(cellPosition).objectId;
            infoDev.setDeviceItem(cellInfo);

            // Row order in this branch is header, Delete section, delete action and Cancel, at
            // positions 0 to 3; the click listener looks rows up by these positions.
            arDevInfo.add(infoDev);

            // Section header typed OPTION_MENU and titled Delete. Its icon value is not shown,
            // because the adapter hides the icon view for this type.
            DeviceInfomation infoMenu0 = new DeviceInfomation();
            infoMenu0.setType(OPTION_MENU);
            infoMenu0.setIcon(0);
            infoMenu0.setTitle(getString(R.string.delete));
            arDevInfo.add(infoMenu0);

            DeviceInfomation infoDelete = new DeviceInfomation();
            infoDelete.setIcon(R.drawable.list_ic_tidal_delete);
            infoDelete.setTitle(getString(R.string.delete));
            // Type 45059 is the delete action. The click listener below handles it, and the
            // adapter draws it with the sort-row layout but never highlights it.
            infoDelete.setType(45059);
            arDevInfo.add(infoDelete);

            DeviceInfomation infoCancel = new DeviceInfomation();
            // The cancel row's layout has no icon view; the adapter only sets its title.
            infoCancel.setIcon(-1);
            infoCancel.setTitle(getString(R.string.cancel));
            infoCancel.setType(0xAAAA);
            arDevInfo.add(infoCancel);

            final AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
            // create() returns the dialog before it is shown, so the row listener below can
            // capture AD and dismiss it from inside a click.
            final AlertDialog AD = ADB.create();

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = inflater.inflate(R.layout.alert_tidal_sort_list, null);

            ListView lvSort = (ListView) customView.findViewById(R.id.lv_tidal_right);

            // The bookmark's current sortOption is passed so the adapter can highlight the sort
            // row carrying the same value.
            final DeviceInfomationAdapter sortAdapter = new DeviceInfomationAdapter(arDevInfo, arBookMarkList.get(cellPosition).sortOption);
            lvSort.setAdapter(sortAdapter);
            lvSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // Rows are read from arDevInfo, the same list the adapter draws, so a clicked
                    // position maps to the row built above. The header and section rows, typed
                    // REFRESH and OPTION_MENU, match no case and leave the dialog open.
                    DeviceInfomation cellItem = arDevInfo.get(position);
                    switch (cellItem.getType()) {
                        // Each sort action sets sortOption on the PlaylistDBInfo held in
                        // arBookMarkList and writes it back: types 45056, 45057 and 45058 write 2,
                        // 5 and 0. REFRESH is posted only when updateBookMark returns true, but
                        // the dialog closes in both cases.
                        case 45056:
                            PlaylistDBInfo data = arBookMarkList.get(cellPosition);
                            data.sortOption = 2;
                            if (MainActivity.dbBookmark.updateBookMark(data)) {
                                mMainHandler.sendEmptyMessage(REFRESH);
                            }
                            AD.dismiss();
                            break;
                        case 45057:
                            PlaylistDBInfo data2 = arBookMarkList.get(cellPosition);
                            data2.sortOption = 5;
                            if (MainActivity.dbBookmark.updateBookMark(data2)) {
                                mMainHandler.sendEmptyMessage(REFRESH);
                            }
                            AD.dismiss();
                            break;
                        case 45058:
                            PlaylistDBInfo data3 = arBookMarkList.get(cellPosition);
                            data3.sortOption = 0;
                            if (MainActivity.dbBookmark.updateBookMark(data3)) {
                                mMainHandler.sendEmptyMessage(REFRESH);
                            }
                            AD.dismiss();
                            break;
                        case 45059:
                            // The option dialog closes before the confirm dialog is built, so only
                            // the confirm dialog remains on screen.
                            AD.dismiss();

                            final AlertDialog.Builder Ad2 = new AlertDialog.Builder(getActivity());
                            final AlertDialog NewAlert2 = Ad2.create();

                            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View customView = inflater.inflate(R.layout.alert_delete, null);


                            TextView txt_message = (TextView) customView.findViewById(R.id.txt_alertdelete_message);
                            Button btn_cancel = (Button) customView.findViewById(R.id.btn_alertdelete_cancel);
                            Button btn_remove = (Button) customView.findViewById(R.id.btn_alertdelete_remove);

                            txt_message.setText(R.string.are_you_sure_to_remove_items);
                            btn_cancel.setText(R.string.cancel);
                            btn_remove.setText(R.string.remove);

                            txt_message.setTypeface(MainActivity.SYSTEM_FONT);
                            btn_cancel.setTypeface(MainActivity.SYSTEM_FONT);
                            btn_remove.setTypeface(MainActivity.SYSTEM_FONT);

                            btn_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    NewAlert2.dismiss();
                                }
                            });

                            btn_remove.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // arBookMarkList is read when Remove is tapped, so
                                    // cellPosition indexes whichever list the field holds at that
                                    // moment.
                                    ArrayList<PlaylistDBInfo> arDeleteList = arBookMarkList;
                                    DLog.d(TAG, String.format(">> %s : %s", arDeleteList.get(cellPosition).objectName, arDeleteList.get(cellPosition).objectReleaseDate));
                                    // The database row is removed by its objectReleaseDate value,
                                    // which is the key passed to deleteBookMark.
                                    if(MainActivity.dbBookmark.deleteBookMark(arDeleteList.get(cellPosition).objectReleaseDate)) {
                                        mMainHandler.sendEmptyMessage(REFRESH);
                                    }
                                    // The in-memory entry is removed after REFRESH is posted.
                                    // Because the handler runs on this same thread only after this
                                    // click returns, the removal happens first, and the reload
                                    // then rebuilds the list from the database.
                                    arDeleteList.remove(cellPosition);
                                    NewAlert2.dismiss();
                                }
                            });

                            NewAlert2.show();
                            // AlertDialog installs its own layout in onCreate, which runs during
                            // the first show, so the custom view is set afterwards to replace it.
                            NewAlert2.setContentView(customView);
                            // Outside taps are ignored, so the confirm dialog closes through
                            // Cancel, Remove or the back key.
                            NewAlert2.setCanceledOnTouchOutside(false);

                            break;

                        // Cancel only closes the menu; nothing is written to the database.
                        case 0xAAAA:
                            AD.dismiss();
                            break;
                    }
                }
            });

            AD.show();
            AD.setContentView(customView);
            // Together with the next line, this ignores the back key and outside taps, so the
            // option dialog closes only through one of its action rows.
            AD.setCancelable(false);
            AD.setCanceledOnTouchOutside(false);
        } else {
            // The dialog for a remote bookmark is built inside this callback rather than here. The
            // result chooses between live server details and an "unavailable" placeholder header,
            // and the bookmark's objectUdn is the UDN to select.
            McntJniControllerAPI.McntDlnaControllerSelectServerUdn(new McntJniControllerCallBack.BooleanCallResponseCallback() {
                @Override
                public void onReturnCallback(boolean result) {
                    if (result) {
                        final ArrayList<DeviceInfomation> arDevInfo = new ArrayList<DeviceInfomation>();

                        // 서버 이름 설정.
                        DeviceItem devInfo = new DeviceItem();
                        DeviceInfomation infoDev = new DeviceInfomation();

                        // Fills devInfo for the bookmark's UDN. A negative status is treated as
                        // failure and falls back to the placeholder header.
                        int status = McntJniController.getDeviceInformationServer(devInfo, arBookMarkList.get(cellPosition).objectUdn);
                        if (status >= 0) {
                            infoDev.setType(REFRESH);
                            infoDev.setDeviceItem(devInfo);
                        } else {
                            // A strUdn of "0" makes DeviceInfomationAdapter draw the header with
                            // the PC icon and empty IP, model and manufacturer lines. For example,
                            // a bookmark on server NAS shows "NAS - Server is not available".
                            devInfo.strUdn = "0";
                            devInfo.strName = arBookMarkList.get(cellPosition).objectServerName + " - Server is not available";
                            infoDev.setType(REFRESH);
                            infoDev.setDeviceItem(devInfo);
                        }

                        arDevInfo.add(infoDev);

                        // Row order in this menu is header, Delete section, delete action, Sort
                        // section, track number, title, no sort and Cancel, at positions 0 to 7.
                        DeviceInfomation infoMenu0 = new DeviceInfomation();
                        infoMenu0.setType(OPTION_MENU);
                        infoMenu0.setIcon(0);
                        infoMenu0.setTitle(getString(R.string.delete));
                        arDevInfo.add(infoMenu0);

                        DeviceInfomation infoDelete = new DeviceInfomation();
                        infoDelete.setIcon(R.drawable.list_ic_tidal_delete);
                        infoDelete.setTitle(getString(R.string.delete));
                        infoDelete.setType(45059);
                        arDevInfo.add(infoDelete);

                        // 정렬 기능 추가.
                        DeviceInfomation infoMenu = new DeviceInfomation();
                        // Second OPTION_MENU section header, titled Sort, which separates the
                        // delete action from the three sort rows.
                        infoMenu.setType(OPTION_MENU);
                        infoMenu.setIcon(0);
                        infoMenu.setTitle(getString(R.string.sort));
                        arDevInfo.add(infoMenu);

                        DeviceInfomation infoTrackNumber = new DeviceInfomation();
                        infoTrackNumber.setIcon(R.drawable.list_ic_tidal_sort_track_off);
                        infoTrackNumber.setTitle(getString(R.string.track_number));
                        infoTrackNumber.setType(45056);
                        // setSortOption records the code this row stands for, and the adapter
                        // compares it with the bookmark's sortOption to choose the highlighted
                        // row. The values 2, 5 and 0 match what the click cases for 45056, 45057
                        // and 45058 write.
                        infoTrackNumber.setSortOption(2);
                        arDevInfo.add(infoTrackNumber);

                        DeviceInfomation infoTitle = new DeviceInfomation();
                        infoTitle.setIcon(R.drawable.list_ic_tidal_sort_az_off);
                        infoTitle.setTitle(getString(R.string.title2));
                        infoTitle.setSortOption(5);
                        infoTitle.setType(45057);
                        arDevInfo.add(infoTitle);

                        DeviceInfomation infoNoSort = new DeviceInfomation();
                        infoNoSort.setIcon(R.drawable.list_ic_tidal_sort_noaz_off);
                        infoNoSort.setTitle(getString(R.string.no_sort));
                        infoNoSort.setSortOption(0);
                        infoNoSort.setType(45058);
                        arDevInfo.add(infoNoSort);

                        // 취소
                        DeviceInfomation infoCancel = new DeviceInfomation();
                        infoCancel.setIcon(-1);
                        infoCancel.setTitle(getString(R.string.cancel));
                        infoCancel.setType(0xAAAA);
                        arDevInfo.add(infoCancel);

                        final AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
                        final AlertDialog AD = ADB.create();

                        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View customView = inflater.inflate(R.layout.alert_tidal_sort_list, null);

                        ListView lvSort = (ListView) customView.findViewById(R.id.lv_tidal_right);

                        // For example, a bookmark with sortOption 2 highlights the track number
                        // row, while a value carried by none of the sort rows highlights nothing.
                        final DeviceInfomationAdapter sortAdapter = new DeviceInfomationAdapter(arDevInfo, arBookMarkList.get(cellPosition).sortOption);
                        lvSort.setAdapter(sortAdapter);
                        lvSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                                DeviceInfomation cellItem = arDevInfo.get(position);
                                // Same dispatch as the local menu. Positions 0, 1 and 3, the
                                // header and the two section rows, fall through without any
                                // action.
                                switch (cellItem.getType()) {
                                    case 45056:
                                        PlaylistDBInfo data = arBookMarkList.get(cellPosition);
                                        data.sortOption = 2;
                                        if (MainActivity.dbBookmark.updateBookMark(data)) {
                                            mMainHandler.sendEmptyMessage(REFRESH);
                                        }
                                        AD.dismiss();
                                        break;
                                    case 45057:
                                        PlaylistDBInfo data2 = arBookMarkList.get(cellPosition);
                                        data2.sortOption = 5;
                                        if (MainActivity.dbBookmark.updateBookMark(data2)) {
                                            mMainHandler.sendEmptyMessage(REFRESH);
                                        }
                                        AD.dismiss();
                                        break;
                                    case 45058:
                                        PlaylistDBInfo data3 = arBookMarkList.get(cellPosition);
                                        data3.sortOption = 0;
                                        if (MainActivity.dbBookmark.updateBookMark(data3)) {
                                            mMainHandler.sendEmptyMessage(REFRESH);
                                        }
                                        AD.dismiss();
                                        break;
                                    case 45059:
                                        // Closing the menu first means the confirm dialog built
                                        // below is the only one open while the user decides.
                                        AD.dismiss();

                                        final AlertDialog.Builder Ad2 = new AlertDialog.Builder(getActivity());
                                        final AlertDialog NewAlert2 = Ad2.create();

                                        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                        View customView = inflater.inflate(R.layout.alert_delete, null);

                                        TextView txt_message = (TextView) customView.findViewById(R.id.txt_alertdelete_message);
                                        Button btn_cancel = (Button) customView.findViewById(R.id.btn_alertdelete_cancel);
                                        Button btn_remove = (Button) customView.findViewById(R.id.btn_alertdelete_remove);

                                        txt_message.setText(R.string.are_you_sure_to_remove_items);
                                        btn_cancel.setText(R.string.cancel);
                                        btn_remove.setText(R.string.remove);

                                        txt_message.setTypeface(MainActivity.SYSTEM_FONT);
                                        btn_cancel.setTypeface(MainActivity.SYSTEM_FONT);
                                        btn_remove.setTypeface(MainActivity.SYSTEM_FONT);

                                        btn_cancel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                NewAlert2.dismiss();
                                            }
                                        });

                                        btn_remove.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Read at click time, like the local branch, so the
                                                // position applies to the list current when Remove
                                                // is tapped.
                                                ArrayList<PlaylistDBInfo> arDeleteList = arBookMarkList;
                                                DLog.d(TAG, String.format(">> %s : %s", arDeleteList.get(cellPosition).objectName, arDeleteList.get(cellPosition).objectReleaseDate));
                                                // REFRESH is posted only after a successful database
                                                // delete, but the in-memory removal below runs in
                                                // either case.
                                                if(MainActivity.dbBookmark.deleteBookMark(arDeleteList.get(cellPosition).objectReleaseDate)) {
                                                    mMainHandler.sendEmptyMessage(REFRESH);
                                                }
                                                arDeleteList.remove(cellPosition);
                                                NewAlert2.dismiss();
                                            }
                                        });

                                        NewAlert2.show();
                                        NewAlert2.setContentView(customView);
                                        NewAlert2.setCanceledOnTouchOutside(false);

                                        break;
                                    case 0xAAAA:
                                        AD.dismiss();
                                        break;
                                }
                            }
                        });

                        // The custom view is set after show so it replaces the layout that
                        // AlertDialog installs during its first show.
                        AD.show();
                        AD.setContentView(customView);
                        AD.setCancelable(false);
                        AD.setCanceledOnTouchOutside(false);
                    } else {
                        // Reached when selecting the server reports false. The menu matches the
                        // success path, except that the header is always the placeholder.
                        final ArrayList<DeviceInfomation> arDevInfo = new ArrayList<DeviceInfomation>();

                        // 서버 이름 설정.
                        DeviceItem devInfo = new DeviceItem();
                        DeviceInfomation infoDev = new DeviceInfomation();

                        // The same "0" placeholder header that a negative device status produces,
                        // so the adapter draws it without IP, model or manufacturer.
                        devInfo.strUdn = "0";
                        devInfo.strName = arBookMarkList.get(cellPosition).objectServerName + " - Server is not available";
                        infoDev.setType(REFRESH);
                        infoDev.setDeviceItem(devInfo);

                        arDevInfo.add(infoDev);

                        DeviceInfomation infoMenu0 = new DeviceInfomation();
                        infoMenu0.setType(OPTION_MENU);
                        infoMenu0.setIcon(0);
                        infoMenu0.setTitle(getString(R.string.delete));
                        arDevInfo.add(infoMenu0);
                        DeviceInfomation infoDelete = new DeviceInfomation();
                        infoDelete.setIcon(R.drawable.list_ic_tidal_delete);
                        infoDelete.setTitle(getString(R.string.delete));
                        infoDelete.setType(45059);
                        arDevInfo.add(infoDelete);
                        // 정렬 기능 추가.
                        DeviceInfomation infoMenu = new DeviceInfomation();
                        infoMenu.setType(OPTION_MENU);
                        infoMenu.setIcon(0);
                        infoMenu.setTitle(getString(R.string.sort));
                        arDevInfo.add(infoMenu);

                        DeviceInfomation infoTrackNumber = new DeviceInfomation();
                        infoTrackNumber.setIcon(R.drawable.list_ic_tidal_sort_track_off);
                        infoTrackNumber.setTitle(getString(R.string.track_number));
                        infoTrackNumber.setType(45056);
                        infoTrackNumber.setSortOption(2);
                        arDevInfo.add(infoTrackNumber);

                        DeviceInfomation infoTitle = new DeviceInfomation();
                        infoTitle.setIcon(R.drawable.list_ic_tidal_sort_az_off);
                        infoTitle.setTitle(getString(R.string.title2));
                        infoTitle.setSortOption(5);
                        infoTitle.setType(45057);
                        arDevInfo.add(infoTitle);

                        DeviceInfomation infoNoSort = new DeviceInfomation();
                        infoNoSort.setIcon(R.drawable.list_ic_tidal_sort_noaz_off);
                        infoNoSort.setTitle(getString(R.string.no_sort));
                        infoNoSort.setSortOption(0);
                        infoNoSort.setType(45058);
                        arDevInfo.add(infoNoSort);

                        // 취소
                        DeviceInfomation infoCancel = new DeviceInfomation();
                        infoCancel.setIcon(-1);
                        infoCancel.setTitle(getString(R.string.cancel));
                        infoCancel.setType(0xAAAA);
                        arDevInfo.add(infoCancel);

                        final AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
                        final AlertDialog AD = ADB.create();

                        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View customView = inflater.inflate(R.layout.alert_tidal_sort_list, null);

                        ListView lvSort = (ListView) customView.findViewById(R.id.lv_tidal_right);

                        // The highlight still follows the stored sortOption, so the user sees the
                        // current sort mode even while the server is unreachable.
                        final DeviceInfomationAdapter sortAdapter = new DeviceInfomationAdapter(arDevInfo, arBookMarkList.get(cellPosition).sortOption);
                        lvSort.setAdapter(sortAdapter);
                        lvSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                                DeviceInfomation cellItem = arDevInfo.get(position);
                                // Sort and delete actions work here too, because they only touch
                                // the local bookmark database, not the server.
                                switch (cellItem.getType()) {
                                    case 45056:
                                        PlaylistDBInfo data = arBookMarkList.get(cellPosition);
                                        data.sortOption = 2;
                                        if (MainActivity.dbBookmark.updateBookMark(data)) {
                                            mMainHandler.sendEmptyMessage(REFRESH);
                                        }
                                        AD.dismiss();
                                        break;
                                    case 45057:
                                        PlaylistDBInfo data2 = arBookMarkList.get(cellPosition);
                                        data2.sortOption = 5;
                                        if (MainActivity.dbBookmark.updateBookMark(data2)) {
                                            mMainHandler.sendEmptyMessage(REFRESH);
                                        }
                                        AD.dismiss();
                                        break;
                                    case 45058:
                                        PlaylistDBInfo data3 = arBookMarkList.get(cellPosition);
                                        data3.sortOption = 0;
                                        if (MainActivity.dbBookmark.updateBookMark(data3)) {
                                            mMainHandler.sendEmptyMessage(REFRESH);
                                        }
                                        AD.dismiss();
                                        break;
                                    case 45059:
                                        AD.dismiss();

                                        final AlertDialog.Builder Ad2 = new AlertDialog.Builder(getActivity());
                                        final AlertDialog NewAlert2 = Ad2.create();

                                        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                        View customView = inflater.inflate(R.layout.alert_delete, null);

                                        TextView txt_message = (TextView) customView.findViewById(R.id.txt_alertdelete_message);
                                        Button btn_cancel = (Button) customView.findViewById(R.id.btn_alertdelete_cancel);
                                        Button btn_remove = (Button) customView.findViewById(R.id.btn_alertdelete_remove);

                                        txt_message.setText(R.string.are_you_sure_to_remove_items);
                                        btn_cancel.setText(R.string.cancel);
                                        btn_remove.setText(R.string.remove);

                                        txt_message.setTypeface(MainActivity.SYSTEM_FONT);
                                        btn_cancel.setTypeface(MainActivity.SYSTEM_FONT);
                                        btn_remove.setTypeface(MainActivity.SYSTEM_FONT);

                                        btn_cancel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                NewAlert2.dismiss();
                                            }
                                        });

                                        // Same delete sequence as the other branches: delete by
                                        // objectReleaseDate, post REFRESH on success, remove the
                                        // entry at cellPosition, then close.
                                        btn_remove.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                ArrayList<PlaylistDBInfo> arDeleteList = arBookMarkList;
                                                DLog.d(TAG, String.format(">> %s : %s", arDeleteList.get(cellPosition).objectName, arDeleteList.get(cellPosition).objectReleaseDate));
                                                if(MainActivity.dbBookmark.deleteBookMark(arDeleteList.get(cellPosition).objectReleaseDate)) {
                                                    mMainHandler.sendEmptyMessage(REFRESH);
                                                }
                                                arDeleteList.remove(cellPosition);
                                                NewAlert2.dismiss();
                                            }
                                        });

                                        NewAlert2.show();
                                        NewAlert2.setContentView(customView);
                                        NewAlert2.setCanceledOnTouchOutside(false);

                                        break;
                                    case 0xAAAA:
                                        AD.dismiss();
                                        break;
                                }
                            }
                        });

                        // Shown with the same order and flags as the other menus: show, replace
                        // the content, then block the back key and outside taps.
                        AD.show();
                        AD.setContentView(customView);
                        AD.setCancelable(false);
                        AD.setCanceledOnTouchOutside(false);
                    }
                }
            }, arBookMarkList.get(cellPosition).objectUdn);
        }
    }

    /**
     * Draws the option menu rows, choosing a layout by each DeviceInfomation type. A recycled view
     * is reused only when its tag holds the holder type that the row's case expects.
     */
    private class DeviceInfomationAdapter extends BaseAdapter {
        /**
         * Initialized when the adapter is constructed, so mContext must already be set.
         */
        private LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        /**
         * The bookmark's sortOption. Sort rows whose own sort option equals it are drawn with the
         * selected background.
         */
        private int selectedItemPage = 0;
        private ArrayList<DeviceInfomation> arrSort = null;

        public DeviceInfomationAdapter(ArrayList<DeviceInfomation> _arrSort, int _selectedItemPage) {
            this.arrSort = _arrSort;
            this.selectedItemPage = _selectedItemPage;
        }

        @Override
        public int getCount() {
            return arrSort.size();
        }

        @Override
        public Object getItem(int position) {
            return arrSort.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position in arrSort.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DeviceInfomation cell = arrSort.get(position);
            ViewHolder cellView;
            ViewHolderCancel cellCancel;
            ViewHolderMenu cellMenu;
            HolderViewLocal cellLocal;

            // Each row type that showSelectMenu builds has a case here: the three sort types,
            // delete, cancel, OPTION_MENU section headers and the REFRESH server header.
            switch (cell.getType()) {
                case 45056:
                case 45057:
                case 45058:
                    // Sort and delete rows share the list_tidal_sortlist layout and ViewHolder, so
                    // a recycled delete row can be reused for a sort row and the reverse.
                    if (convertView == null) {
                        cellView = new ViewHolder();
                        convertView = mInflater.inflate(R.layout.list_tidal_sortlist, null);
                        cellView.image_check = (ImageView) convertView.findViewById(R.id.image_sort_check);
                        cellView.text_name = (TextView) convertView.findViewById(R.id.text_sort_name);
                        convertView.setTag(cellView);
                    } else {
                        if (convertView.getTag() instanceof ViewHolder) {
                            cellView = (ViewHolder) convertView.getTag();
                        } else {
                            cellView = new ViewHolder();
                            convertView = mInflater.inflate(R.layout.list_tidal_sortlist, null);
                            cellView.image_check = (ImageView) convertView.findViewById(R.id.image_sort_check);
                            cellView.text_name = (TextView) convertView.findViewById(R.id.text_sort_name);
                            convertView.setTag(cellView);
                        }
                    }

                    cellView.text_name.setTypeface(MainActivity.SYSTEM_FONT);
                    cellView.text_name.setText(cell.getTitle());
                    cellView.image_check.setImageResource(cell.getIcon());

                    // The background is reset first because a recycled row may still carry the
                    // highlight. For example, with selectedItemPage 5 only the title row, whose
                    // sort option is 5, gets selected_cell_bg.
                    convertView.setBackgroundResource(R.drawable.normal_cell_bg_trans);
                    if (selectedItemPage == cell.getSortOption()) {
                        convertView.setBackgroundResource(R.color.selected_cell_bg);
                    }
                    break;

                // The delete row is drawn with the sort-row layout and its icon, but without the
                // highlight check.
                case 45059:
                    if (convertView == null) {
                        cellView = new ViewHolder();
                        convertView = mInflater.inflate(R.layout.list_tidal_sortlist, null);
                        cellView.image_check = (ImageView) convertView.findViewById(R.id.image_sort_check);
                        cellView.text_name = (TextView) convertView.findViewById(R.id.text_sort_name);
                        convertView.setTag(cellView);
                    } else {
                        if (convertView.getTag() instanceof ViewHolder) {
                            cellView = (ViewHolder) convertView.getTag();
                        } else {
                            cellView = new ViewHolder();
                            convertView = mInflater.inflate(R.layout.list_tidal_sortlist, null);
                            cellView.image_check = (ImageView) convertView.findViewById(R.id.image_sort_check);
                            cellView.text_name = (TextView) convertView.findViewById(R.id.text_sort_name);
                            convertView.setTag(cellView);
                        }
                    }

                    cellView.text_name.setTypeface(MainActivity.SYSTEM_FONT);
                    cellView.text_name.setText(cell.getTitle());
                    cellView.image_check.setImageResource(cell.getIcon());
                    break;

                // The cancel row has its own layout and holder, and only its title is set.
                case 0xAAAA:
                    if (convertView == null) {
                        cellCancel = new ViewHolderCancel();
                        convertView = mInflater.inflate(R.layout.list_tidal_newplaylist_cancel, null);
                        cellCancel.textTitle = (TextView) convertView.findViewById(R.id.txt_servername);
                        convertView.setTag(cellCancel);
                    } else {
                        if (convertView.getTag() instanceof ViewHolderCancel) {
                            cellCancel = (ViewHolderCancel) convertView.getTag();
                        } else {
                            cellCancel = new ViewHolderCancel();
                            convertView = mInflater.inflate(R.layout.list_tidal_newplaylist_cancel, null);
                            cellCancel.textTitle = (TextView) convertView.findViewById(R.id.txt_servername);
                            convertView.setTag(cellCancel);
                        }
                    }

                    cellCancel.textTitle.setTypeface(MainActivity.SYSTEM_FONT);
                    cellCancel.textTitle.setText(cell.getTitle());
                    break;

                // Section headers show only their title; the icon and both "more" views are hidden
                // on every bind.
                case OPTION_MENU:
                    if (convertView == null) {
                        cellMenu = new ViewHolderMenu();
                        convertView = mInflater.inflate(R.layout.list_tidal_sectionheader_more, null);
                        cellMenu.img_icon = (ImageView) convertView.findViewById(R.id.image_section_icon);
                        cellMenu.img_more = (ImageView) convertView.findViewById(R.id.image_section_more);
                        cellMenu.text_section = (TextView) convertView.findViewById(R.id.text_section_title);
                        cellMenu.text_more = (TextView) convertView.findViewById(R.id.text_section_more);
                        convertView.setTag(cellMenu);
                    } else {
                        if (convertView.getTag() instanceof ViewHolderMenu) {
                            cellMenu = (ViewHolderMenu) convertView.getTag();
                        } else {
                            cellMenu = new ViewHolderMenu();
                            convertView = mInflater.inflate(R.layout.list_tidal_sectionheader_more, null);
                            cellMenu.img_icon = (ImageView) convertView.findViewById(R.id.image_section_icon);
                            cellMenu.img_more = (ImageView) convertView.findViewById(R.id.image_section_more);
                            cellMenu.text_section = (TextView) convertView.findViewById(R.id.text_section_title);
                            cellMenu.text_more = (TextView) convertView.findViewById(R.id.text_section_more);

                            convertView.setTag(cellMenu);
                        }
                    }

                    cellMenu.img_icon.setVisibility(View.GONE);
                    cellMenu.text_section.setTypeface(MainActivity.SYSTEM_FONT);
                    cellMenu.text_section.setText(cell.getTitle());
                    cellMenu.img_more.setVisibility(View.GONE);
                    cellMenu.text_more.setVisibility(View.GONE);
                    break;

                case REFRESH:
                    if (convertView == null) {
                        cellLocal = new HolderViewLocal();
                        // This row is inflated with the parent and attachToRoot false, so the
                        // layout params from its XML root take effect inside the list.
                        convertView = mInflater.inflate(R.layout.layout_deviceinfo_list, parent, false);
                        cellLocal.imageThumb = (ImageView) convertView.findViewById(R.id.img_thumb);
                        cellLocal.textName = (TextView) convertView.findViewById(R.id.txt_devicename);
                        cellLocal.textIP = (TextView) convertView.findViewById(R.id.txt_ip);
                        cellLocal.textModel = (TextView) convertView.findViewById(R.id.txt_model);
                        cellLocal.textManufacturer = (TextView) convertView.findViewById(R.id.txt_manufacturer);
                        convertView.setTag(cellLocal);
                    } else {
                        if (convertView.getTag() instanceof HolderViewLocal) {
                            cellLocal = (HolderViewLocal) convertView.getTag();
                        } else {
                            cellLocal = new HolderViewLocal();
                            convertView = mInflater.inflate(R.layout.layout_deviceinfo_list, parent, false);
                            cellLocal.imageThumb = (ImageView) convertView.findViewById(R.id.img_thumb);
                            cellLocal.textName = (TextView) convertView.findViewById(R.id.txt_devicename);
                            cellLocal.textIP = (TextView) convertView.findViewById(R.id.txt_ip);
                            cellLocal.textModel = (TextView) convertView.findViewById(R.id.txt_model);
                            cellLocal.textManufacturer = (TextView) convertView.findViewById(R.id.txt_manufacturer);
                            convertView.setTag(cellLocal);
                        }
                    }

                    cellLocal.textName.setTypeface(MainActivity.SYSTEM_FONT);
                    cellLocal.textIP.setTypeface(MainActivity.SYSTEM_FONT);
                    cellLocal.textModel.setTypeface(MainActivity.SYSTEM_FONT);
                    cellLocal.textManufacturer.setTypeface(MainActivity.SYSTEM_FONT);

                    // Local server
                    if (cell.getDeviceItem().strUdn.equals("Local")) {
                        // Local server header: the NAS icon, the IP line, the manufacturer line
                        // hidden, and the model line showing strDevManaufacturer, which
                        // showSelectMenu filled with the bookmark's objectId.
                        cellLocal.imageThumb.setImageResource(R.drawable.icons_device_nas);
                        cellLocal.textName.setText(cell.getDeviceItem().strName);
                        cellLocal.textIP.setText("IP : " + cell.getDeviceItem().strIpAddress);
                        cellLocal.textManufacturer.setVisibility(View.GONE);
                        cellLocal.textModel.setText(cell.getDeviceItem().strDevManaufacturer);
                    } else if (cell.getDeviceItem().strUdn.equals("0")) {
                        // Placeholder header built by showSelectMenu when the server could not be
                        // reached: the PC icon and the name only, with the other lines cleared.
                        cellLocal.imageThumb.setImageResource(R.drawable.icons_device_pc);
                        cellLocal.textName.setText(cell.getDeviceItem().strName);
                        cellLocal.textIP.setText("");
                        cellLocal.textModel.setText("");
                        cellLocal.textManufacturer.setText("");
                    }
                    //DLNA Server
                    else {
                        // A null or blank icon URL uses the PC drawable directly. Otherwise
                        // Picasso loads the URL into the thumbnail, showing the PC drawable while
                        // loading and on error.
                        if (cell.getDeviceItem().strIconUrl != null && cell.getDeviceItem().strIconUrl.trim().length() != 0) {
                            Picasso.with(mContext).load(cell.getDeviceItem().strIconUrl)
                                    .error(R.drawable.icons_device_pc).placeholder(R.drawable.icons_device_pc).into(cellLocal.imageThumb);
                        } else {
                            cellLocal.imageThumb.setImageResource(R.drawable.icons_device_pc);
                        }
                        // A reachable DLNA server shows its name, IP, model and manufacturer, each
                        // line with its label prefix.
                        cellLocal.textName.setText(cell.getDeviceItem().strName);
                        cellLocal.textIP.setText("IP : " + cell.getDeviceItem().strIpAddress);
                        cellLocal.textModel.setText("Model : " + cell.getDeviceItem().strDevModel);
                        cellLocal.textManufacturer.setText("Manufacturer : " + cell.getDeviceItem().strDevManaufacturer);
                    }
                    break;
            }

            // The view is built or reused by the case matching the row's type.
            return convertView;
        }

        /**
         * Holder for section-header rows of type OPTION_MENU.
         */
        class ViewHolderMenu {
            ImageView img_icon;
            ImageView img_more;
            TextView text_section;
            TextView text_more;
        }

        /**
         * Holder for the cancel row.
         */
        class ViewHolderCancel {
            TextView textTitle;
        }

        /**
         * Holder shared by the three sort rows and the delete row.
         */
        class ViewHolder {
            ImageView image_check;
            TextView text_name;
        }

        /**
         * Holder for the server header row of type REFRESH.
         */
        class HolderViewLocal {
            ImageView imageThumb;
            TextView textName;
            TextView textIP;
            TextView textModel;
            TextView textManufacturer;
        }
    }

    /**
     * Stores sortOption and, only while the fragment is attached to an activity, reloads from the
     * database, passes the list and option to SortSession, and installs a fresh adapter. When
     * detached, the call only stores the option for the next refresh.
     */
    public void getRefresh(int sortOption) {
        nSortOption = sortOption;
        // getActivity() is null before attach and after detach, so no database or view work is
        // done then.
        if (getActivity() != null) {
            showPlaylist();
            SortSession.getSortingBookMarkList(new SortSession.ResponseSortingBookmarkCallback() {
                @Override
                public void onResponse(ArrayList<PlaylistDBInfo> res) {
                    // The callback replaces arBookMarkList only with a non-null result, so a null
                    // result keeps the order loaded from the database.
                    if (res != null) {
                        arBookMarkList = res;
                    }
                }
            }, nSortOption, arBookMarkList);

            // A new adapter is set on every refresh. mListView must already exist, which
            // onCreateView ensures before its first call.
            mPlaylistAdapter = new MyPlaylistAdapter();
            mListView.setAdapter(mPlaylistAdapter);
        }
    }

    /**
     * Shows a modal message built from string resource ids for the title and message, with a
     * single button that only dismisses.
     */
    public void setTitleMessageDialog(int title, int message) {
        final AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        final AlertDialog AD = ADB.create();

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);

        TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
        TextView messageTextView = (TextView) customView.findViewById(R.id.dialog_list_message);
        messageTextView.setVisibility(View.VISIBLE);

        Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);

        // The layout's cancel button is relabelled and used as the OK button.
        cancelBtn.setText(R.string.ok);
        titleTextView.setText(title);
        messageTextView.setText(message);

        titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
        cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);
        messageTextView.setTypeface(MainActivity.SYSTEM_FONT);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AD.dismiss();
            }
        });

        AD.show();
        // The content is set after show for the same reason as the other dialogs. setCancelable is
        // never called, so the back key can still close this one.
        AD.setContentView(customView);
        AD.setCanceledOnTouchOutside(false);
    }

    /**
     * Shows a short toast centered on the screen whose text is the quoted title followed by the
     * added_playlist string. For example, the title Mix gives "Mix" in quotes, a space, then that
     * string.
     */
    public void setToastView(String title) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.customtoastview, null);
        TextView text = (TextView) customView.findViewById(R.id.txt_toast);
        text.setText("\"" + title + "\" " + getString(R.string.added_playlist));
        text.setTypeface(MainActivity.SYSTEM_FONT);
        // The Toast constructor with setView is used because the text sits in a custom layout.
        // Gravity.CENTER with offsets 0 and 0 places it in the middle of the screen.
        Toast toast = new Toast(getActivity());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(customView);
        toast.show();
    }
}
