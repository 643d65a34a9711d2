/*
 * Shows the members of one device media-store playlist and plays them. onCreateView inflates the
 * list and routes back-button and row clicks to this class. init, which must come after it, takes
 * the playlist id and name from MainActivity's first tab key, reads the members and binds the
 * adapter. A row tap gives the whole list to MainActivity as its play queue, and the back button
 * writes mode 40 and returns to the playlist panel.
 */
package com.ixvetor.fragments;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovan.ContentItem;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.adapter.LibraryAdapter;

import java.util.ArrayList;

public class LibraryFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener{

    //-- 각각의 변수들 
    Context mContext;
    private ListView mBrowserListview;
    LibraryAdapter adapter ;

    Button mBtnAdd;
    Button mBtnBack;
    TextView mTxtTitle;

    String mID;
    String mIDName;
    private Cursor listCursor;

    ArrayList<ContentItem> arrListContent;

    ArrayList<ContentItem> arrList;

    MainActivity actMain;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        actMain = (MainActivity)getActivity();
        m_viewGroupMain = (ViewGroup) inflater.inflate(R.layout.fragment_list_normal_lo, container, false);

        //--각각의 리스너를 달고/초기설정을 한다 
        mBrowserListview = (ListView)m_viewGroupMain.findViewById(R.id.PlaylistFragmentList);
        mBtnAdd = (Button)m_viewGroupMain.findViewById(R.id.playlist_add_btn);
        mBtnBack = (Button)m_viewGroupMain.findViewById(R.id.playlist_back_btn);
        mTxtTitle = (TextView)m_viewGroupMain.findViewById(R.id.playlist_titlename_txt);
        mBtnAdd.setVisibility(android.view.View.GONE);

        mBtnBack.setOnClickListener(this);
        //--각각의 리스너를 달고/초기설정을 한다 
        mBrowserListview.setOnItemClickListener(this);

        // mContext is set only here, so getPlaylistInfo depends on onCreateView having run.
        mContext = getActivity();
        return m_viewGroupMain;
    }
    //-- 각각의 값들을 넣자꾸나 
    public void init() {

        setPlaylistEditSettingValue(42);
        // Both lists are recreated, so calling init again reloads the playlist instead of
        // appending to it.
        arrList = new ArrayList<ContentItem>();
        arrListContent = new ArrayList<ContentItem>();
        // arrTabKey must hold at least one element, or get(0) throws.
        mID = actMain.arrTabKey.get(0).getPlaylistKeyId();
        mIDName =  actMain.arrTabKey.get(0).getPlaylistKeyName();
        mTxtTitle.setText(mIDName);

        getPlaylistInfo();

        adapter = new LibraryAdapter(getActivity(), arrListContent);
        mBrowserListview.setAdapter(adapter);
    }
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
    /**
     * Adds one ContentItem per member row to arrListContent. A null cursor or no rows leaves the
     * list empty.
     */
    private void getPlaylistInfo()
    {
        String[] cProjection = new String[]{
                MediaStore.Audio.Playlists.Members.AUDIO_ID, //0
                MediaStore.Audio.Playlists.Members.ALBUM_ID, //1
                MediaStore.Audio.Playlists.Members.ALBUM, // 2

                MediaStore.Audio.Playlists.Members.TITLE, //3
                MediaStore.Audio.Playlists.Members.ARTIST,  //4
                MediaStore.Audio.Playlists.Members.DURATION, //5

                MediaStore.Audio.Playlists.Members.DATA, //6
                MediaStore.Audio.Playlists.Members.DISPLAY_NAME,//7
        };



        String playListRef = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI + "/"+ mID +"/members";
        Uri songUri = Uri.parse(playListRef);
        final ContentResolver cr = mContext.getContentResolver();
        listCursor = cr.query(songUri, cProjection,null,null,null);
        if(listCursor != null)
        {
            if(listCursor.moveToFirst())
            {
                // Column indexes are found once by name, so the row reads below do not depend on
                // projection order.
                int DatamusicIDCol = listCursor.getColumnIndex(cProjection[0]);
                int DataalubmIDCol = listCursor.getColumnIndex(cProjection[1]);
                int DataalubmCol = listCursor.getColumnIndex(cProjection[2]);
                int DatamusicTitleCol = listCursor.getColumnIndex(cProjection[3]);
                int DataartistCol = listCursor.getColumnIndex(cProjection[4]);
                int DataPlayTimeCol = listCursor.getColumnIndex(cProjection[5]);
                int DataURICol = listCursor.getColumnIndex(cProjection[6]);
                int	DatadisplayTypeCol = listCursor.getColumnIndex(cProjection[7]);
                do
                {

                    String DatamusicID = listCursor.getString(DatamusicIDCol);
                    String DataalbumID = listCursor.getString(DataalubmIDCol);
                    String Dataalbum = listCursor.getString(DataalubmCol);
                    String DatamusicTitle = listCursor.getString(DatamusicTitleCol);
                    String Dataartist = listCursor.getString(DataartistCol);
                    String DataPlayTime = listCursor.getString(DataPlayTimeCol);
                    String DataURI = listCursor.getString(DataURICol);
                    String DatadisplayType = listCursor.getString(DatadisplayTypeCol);

                    // Every member becomes a class-2 item with the fixed first argument 1, and the
                    // duration is kept as a string.
                    ContentItem content = new ContentItem(1, 2,
                            DatamusicID, Dataalbum, DataalbumID, DatamusicTitle, Dataartist,
                            DataPlayTime, DataURI, DatadisplayType);

                    arrListContent.add(content);

                }while(listCursor.moveToNext());
            }
        }
        // All values were copied into Strings first, so closing the cursor leaves the items
        // intact.
        if(listCursor != null)
            listCursor.close();
    }


    //-- 항목을 선택 할 때 
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The queue gets the same list object the adapter shows, so the tapped position is already
        // a valid queue index.
        actMain.arrQueueList = arrListContent;
        actMain.mFlagQueue.init();
	    actMain.playIndex = position;

        // shuffleContents gets false if init leaves m_arrQueueList null, and true otherwise.
        if(actMain.mFlagQueue.m_arrQueueList == null)
            actMain.shuffleContents(false);
        else
            actMain.shuffleContents(true);

        // PlayerDevice 1 plays on the local player from seek 0 and 2 on the remote player. Other
        // values only set the queue.
        if(MainActivity.PlayerDevice == 1)
        {
            actMain.showFlagFragmentViewLeft(0);
            actMain.mFlagPlayer.nSeek = 0;
            actMain.mFlagPlayer.playMusic(true);

        }
        else if(MainActivity.PlayerDevice == 2)
        {
            actMain.showFlagFragmentViewLeft(1);
            actMain.mFlagRmtPlayer.nSeekTime = 0;
            actMain.mFlagRmtPlayer.initRmtPlay(true, true);
        }
    }
    @Override
    protected void moveToPrevFragment() {
        setPlaylistEditSettingValue(40);
    }
    @Override
	public void onClick(View v) {
        // Writes 40 before showing right panel 40 and reinitialising the playlist fragment.
        moveToPrevFragment();
        actMain.showFlagFragmentViewRight(40);
        actMain.mFlagPlaylist.init();
    }
    /**
     * Stores the mode in the shared MconnectHDPrefName file. commit writes it synchronously.
     */
    private void setPlaylistEditSettingValue( int a_bEditMode)
    {
        SharedPreferences SP = getActivity().getSharedPreferences("MconnectHDPrefName", 0);
        SharedPreferences.Editor SPE = SP.edit();
        SPE.putInt("PlaylistEditMode", a_bEditMode);
        SPE.commit();
    }
}
