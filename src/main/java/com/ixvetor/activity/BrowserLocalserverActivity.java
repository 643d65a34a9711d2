/*
 * Shows the top-level local music menu: five fixed entries for all songs, artists, albums, genres
 * and folders, drawn by BrowserLocalAllServerActivityAdapter in a DragSortListView. Tapping an
 * entry starts the matching browser activity and passes on the selectPlaylistName extra this
 * activity received. The activity adds itself to MyPlaylistEdit.acList and to a static field. Its
 * back and close buttons do not call finish; they post messages to MyPlaylistEdit.mMainHandler
 * instead.
 */
package com.ixvetor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.playlist.myplaylist.MyPlaylistEdit;
import com.ixvetor.adapter.InternetMediaItem;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class BrowserLocalserverActivity extends Activity {

    public static final String TAG = "BrowserLocalserver";

    private ArrayList<InternetMediaItem> arrListName = null;
    private BrowserLocalAllServerActivityAdapter mLocalAllServerAdapter = null;

    public static final int LOCALALLSERVER_NOTIFICATION = 0xAA02;

    public static Handler mLocalAllserverHandler = null;

    private Button mBtnNaviLeft, mBtnNaviRight1, mBtnNaviRight2 = null;
    private TextView mTxtNaviTitle = null;

    private DragSortListView mListView = null;
    private ViewGroup mViewGroup = null;

    /**
     * Target playlist name passed to every category screen; it stays null when the launching
     * intent lacks the extra or is null.
     */
    private String selectPlaylistName = null;

    public static Activity browserLocalserverActivity;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.browserlocalallserver);
        Intent it = getIntent();

        if(it != null) {
            selectPlaylistName = it.getStringExtra("selectPlaylistName");
        }

        // Adds this instance to MyPlaylistEdit.acList and exposes it through the static
        // browserLocalserverActivity field, both on every onCreate.
        MyPlaylistEdit.acList.add(this);
        browserLocalserverActivity = this;

        arrListName = new ArrayList<InternetMediaItem>();

        // The order here fixes the positions handled in onItemClick: 0 all songs, 1 artist, 2
        // album, 3 genre, 4 folder. Reordering these lines means reordering that switch too.
        arrListName.add(new InternetMediaItem(R.drawable.icons_allmusic, R.string.all_song));
        arrListName.add(new InternetMediaItem(R.drawable.icons_artists, R.string.artist));
        arrListName.add(new InternetMediaItem(R.drawable.icons_albums, R.string.album));
        arrListName.add(new InternetMediaItem(R.drawable.icons_genres, R.string.genre));
        arrListName.add(new InternetMediaItem(R.drawable.icon_folder, R.string.my_folder));

        mLocalAllServerAdapter = new BrowserLocalAllServerActivityAdapter(this, arrListName);

        mBtnNaviLeft = (Button) this.findViewById(R.id.btn_left_navibar);
        mBtnNaviRight1 = (Button) this.findViewById(R.id.btn_right1_navibar);
        mBtnNaviRight2 = (Button) this.findViewById(R.id.btn_right2_navibar);

        mTxtNaviTitle = (TextView) this.findViewById(R.id.txt_center_navibar);

        mListView = (DragSortListView) findViewById(android.R.id.list);
        mListView.setOnItemClickListener(onItemClickListener);
        // Runs after the adapter is built but before it is attached; with its five entries the
        // adapter is non-empty, so fast scroll is turned off.
        getFastScroll();

        mTxtNaviTitle.setText(R.string.my_music);
        mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);

        mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
        mBtnNaviRight1.setVisibility(View.GONE);
        mBtnNaviRight2.setVisibility(View.VISIBLE);
        mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_close);
        // The second right button acts as a close button, and the first right button is hidden.
        mBtnNaviRight2.setOnClickListener(onNaviRight2ClickListener);
        mBtnNaviLeft.setOnClickListener(onBackClickListener);

        mListView.setAdapter(mLocalAllServerAdapter);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent;
            // Switches on the row position rather than the item, so it depends on the order of
            // arrListName; any other position does nothing.
            switch(position) {
                case 0: // All Songs
                    intent = new Intent(BrowserLocalserverActivity.this, BrowserLocalServerAllsongActivity.class);
                    intent.putExtra("selectPlaylistName", selectPlaylistName);
                    startActivity(intent);
                    break;
                case 1: // Artist
                    intent = new Intent(BrowserLocalserverActivity.this, BrowserLocalServerArtistActivity.class);
                    intent.putExtra("selectPlaylistName", selectPlaylistName);
                    startActivity(intent);
                    break;
                case 2: // Album
                    intent = new Intent(BrowserLocalserverActivity.this, BrowserLocalServerAlbumActivity.class);
                    intent.putExtra("selectPlaylistName", selectPlaylistName);
                    startActivity(intent);
                    break;
                case 3: // Genres
                    intent = new Intent(BrowserLocalserverActivity.this, BrowserLocalServerGenresActivity.class);
                    intent.putExtra("selectPlaylistName", selectPlaylistName);
                    startActivity(intent);
                    break;
                case 4: // Folder
                    intent = new Intent(BrowserLocalserverActivity.this, BrowserLocalFolderActivity.class);
                    intent.putExtra("selectPlaylistName", selectPlaylistName);
                    startActivity(intent);
                    break;

                default:
                    break;
            }
        }
    };

    private View.OnClickListener onBackClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Back posts message 171 to MyPlaylistEdit.mMainHandler rather than finishing here;
            // that handler decides what 171 does.
            MyPlaylistEdit.mMainHandler
                    .sendEmptyMessage(171);
        }
    };

    private View.OnClickListener onNaviRight2ClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Close posts MyPlaylistEdit.FINISH to the same handler instead of finishing this
            // activity itself.
            MyPlaylistEdit.mMainHandler.sendEmptyMessage(MyPlaylistEdit.FINISH);
        }
    };

    /**
     * Only ever disables fast scroll, and only when the adapter exists and has rows; with no
     * adapter or an empty one the list's setting is left as it was.
     */
    public void getFastScroll() {
        if (mLocalAllServerAdapter != null) {
            if (mLocalAllServerAdapter.getCount() != 0) {
                mListView.setFastScrollEnabled(false);
            }
        }
    }

}
