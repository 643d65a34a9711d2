/*
 * Lists the videos in the device's external MediaStore in a two-column grid and lets the user play
 * them or add a selection to the queue or a playlist. showList starts AllVideoUpdateAsyncTask,
 * which reads the cursor off the main thread and publishes one ContentItem per row.
 * onProgressUpdate turns each row into a what=1 message for mMainHandler, which appends it to
 * arrItems, the list the adapter renders and whose positions index the selection. Tapping a cell
 * posts what=2: outside add mode it starts playback from that cell, inside add mode it toggles the
 * cell's selection. Before adding, a dialog must set bQueuePlaylist or selectPlaylistName and
 * enter add mode; the Add button then delivers the selected items.
 */
package com.ixvetor.playlist.bookmark;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvovan.ContentItem;
import com.torvovan.DLog;
import com.torvovan.PlaylistDBInfo;
import com.ixvetor.ExportOption;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.playlist.PlaylistMainViewController;
import com.ixvetor.util.AsyncTaskMessageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to its parent page through the static P_BrowserLocalServerVideoViewController.mUIHandler;
 * codes 24576, 24577 and 24578 are only sent from this class, never handled here.
 */
public class P_BrowserLocalServerAllVideo extends Fragment
{    
    public static final String TAG = "BrowserLocalServerAllsong_V";
    
    /**
     * Taken from getActivity() in onCreate and used only to reach the ContentResolver.
     */
    private Context mContext = null;
    
    private BrowserLocalServerAllsong_VAdapter adapter = null;
    /**
     * Holds the loaded videos in cursor order; a position in this list is also the adapter
     * position, the selection key and the queue play index, so it must only change together with
     * an adapter refresh.
     */
    private ArrayList<ContentItem> arrItems = null;
	/**
	 * Receives the background task's rows (what=1), the empty-result signal (what=-1) and cell
	 * clicks (what=2); it drops every message while the fragment is detached.
	 */
	public Handler mMainHandler = null;
	/**
	 * Kept so onNaviLeftClickListener can cancel a load that is still running.
	 */
	private AllVideoUpdateAsyncTask asyncUpdate = null;
	
	private RecyclerView recyclerview = null;
	/**
	 * Two-column vertical grid; every item spans one column.
	 */
	GridLayoutManager gridLayoutManager = null;
	/**
	 * Half of MainActivity.screenWidth, in pixels; used as both the width and, plus 160, the
	 * height of every cell.
	 */
	int colWidth = 0;
	
	private View mBtnEditModeSelectAll;
	private View mBtnEditModeADD = null;
	private TextView mBtnEditModeAdd_txt = null;
	
	/**
	 * Top bar shown only while the adapter is in add mode.
	 */
	private LinearLayout mLayoutTopEditMode = null;
	
	private ContentResolver resolver = null;
	
	/**
	 * Remembers whether the last select-all click selected or cleared everything;
	 * onRightClickListener resets it to false.
	 */
	private boolean	bSelectedAll = false;
	
	private ViewGroup mViewGroup = null;
	
	private FrameLayout mProgressLoading = null;
	
	/**
	 * False while loading and true once loading has ended, failed or been cancelled; mUIHandler
	 * reads it to show or hide the spinner.
	 */
	private boolean bProgressDisable = false;
	
	/**
	 * True when the Add button should send the selection to the play queue instead of the playlist
	 * database.
	 */
	private boolean bQueuePlaylist = false;
	/**
	 * Name of the target playlist chosen in a dialog; onAddClickListener writes to the database
	 * only when it is non-null.
	 */
	private String selectPlaylistName = null;
	
	/**
	 * Read by the background task when it builds its ORDER BY clause, so it must be set before the
	 * task starts, as showList does.
	 */
	private int nSortMode = 0;
	
	/**
	 * Single message (what 0) that applies bProgressDisable to the spinner; routing it through a
	 * handler lets callers on any thread request the change.
	 */
	public Handler mUIHandler = new Handler()
	{
		@Override
		public void handleMessage( Message msg )
		{		    
			switch( msg.what )
			{
				case 0:
				    // The spinner may be null when this message arrives before onCreateView has
				    // run.
				    if( bProgressDisable )
				    {
				        if( mProgressLoading != null )
				        {
				            mProgressLoading.setVisibility( View.GONE );
				        }
				    }
				    else
				    {
				        if( mProgressLoading != null )
				        {
				            mProgressLoading.setVisibility( View.VISIBLE );
				        }
				    }
					break;
				
			}
			
		}
	};
	
	@Override	
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		// 11 matches neither 5 nor 12 in doInBackground, so the first load is ordered by
		// DATE_TAKEN ascending.
		nSortMode = 11;		
		bQueuePlaylist = false;
		bProgressDisable = false;
		
		// getActivity() is non-null here because onCreate runs after the fragment is attached.
		mContext = getActivity();		
		resolver = mContext.getContentResolver();
		selectPlaylistName = null;

		
		arrItems = new ArrayList<ContentItem>();
		// The adapter must exist before showList, because rows delivered by the task call
		// adapter.notifyDataSetChanged.
		adapter = new BrowserLocalServerAllsong_VAdapter();
		// Starting the load before mMainHandler is assigned works because onProgressUpdate is
		// delivered through the main looper, which runs only after onCreate returns on that same
		// thread.
		showList(nSortMode);
		mMainHandler = new Handler()
		{
			@Override
			public void handleMessage( Message msg )
			{
			    if( getActivity() != null )
			    {
    				switch( msg.what )
    				{
        				// Sent by onPostExecute when the query returned no cursor or no rows: it
        				// notifies the parent controller with the same code used when this page is
        				// hidden, and marks loading as finished so the spinner is hidden.
        				case -1:
        				{
							P_BrowserLocalServerVideoViewController.mUIHandler.sendEmptyMessage(24578);
							adapter = new BrowserLocalServerAllsong_VAdapter();
        					bProgressDisable = true;
        				    getProgress();                        
        				}
        					break;
        					
        				case 1:
        				{
        					if( msg.obj != null )
        					{
        						ContentItem info = (ContentItem) msg.obj;
            					// Appends in arrival order, which is cursor order because each row
            					// is published by one background thread in sequence.
            					arrItems.add(info);
    
    							adapter.notifyDataSetChanged();
    							
    							// last item of the query has arrived
    							if(msg.arg1 == msg.arg2 -1)
    							{
									// Same code setUserVisibleHint sends when the page becomes
									// visible.
									P_BrowserLocalServerVideoViewController.mUIHandler.sendEmptyMessage(24577);
    								bProgressDisable = true;
    	        					getProgress();
            					}
        					}
        				}
        					break;
        					
        				case 2:
						{
							// A click in add mode only changes the selection; the Add button is
							// enabled exactly while at least one cell is selected.
							if (adapter.isAddMode())
							{
								toggleSelection(msg.arg1);
								if (adapter.getSelectedItemCount() == 0) {
									setEnabledMode(false);
								} else {
									setEnabledMode(true);
								}
							} else {		
							    {
    								// Outside add mode the whole list becomes the queue, starting
    								// at the clicked position.
    								MainActivity.mQueueManager.playIndex = msg.arg1;
                                    MainActivity.mQueueManager.setQueueDataAdd(arrItems);
                                    
    	                            // The queue setup, the switch to the player and the start
    	                            // request are posted to MainActivity.mMainHandler in this
    	                            // order.
    	                            MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
    	                            MainActivity.mMainHandler.sendEmptyMessage(MainActivity.SHOWVIEW_PLAYER);                       
    	                            
    	                            Message msg2 = new Message();
    	                            msg2.what = MainActivity.STARTPLAY;
    	                            // The clicked item is taken from arrItems by the same position
    	                            // used as the queue play index.
    	                            msg2.obj = arrItems.get(msg.arg1);
    	                            MainActivity.mMainHandler.sendMessage( msg2 );
							    }
						    }
						}
    						break;
        				
    				}
    				
			    }				
			}
		};
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{		
		// Inflated fresh on every call, so each view reference below is replaced whenever the view
		// is recreated.
		mViewGroup = (ViewGroup)inflater.inflate( R.layout.layout_nonavigation_recyclerview, container, false );
		
		mBtnEditModeSelectAll = mViewGroup.findViewById( R.id.btn_browser_selectall );
		mBtnEditModeADD = mViewGroup.findViewById( R.id.btn_browser_add );
		
		mLayoutTopEditMode = (LinearLayout) mViewGroup.findViewById( R.id.linearLayout2 );
		mProgressLoading = (FrameLayout)mViewGroup.findViewById( R.id.progress_loading );
		
		mBtnEditModeAdd_txt = (TextView)mViewGroup.findViewById( R.id.btn_browser_add_txt );
		/////////////////////////////////////////////////////////////////////////////////
        
		//RecyclerView 설정
        recyclerview = (RecyclerView) mViewGroup.findViewById(R.id.recycler_view);
        recyclerview.setHasFixedSize(true);
        recyclerview.setFocusable( false );
        // With a 1080-pixel screen each column is 540 pixels wide.
        colWidth = MainActivity.screenWidth/2;
        
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        gridLayoutManager.setAutoMeasureEnabled(true);	        	   
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			
			@Override
			public int getSpanSize(int position) {
				// Every item takes one of the two columns; no cell spans the full row.
				return 1;
			}
		
		});
        	        
        recyclerview.setLayoutManager(gridLayoutManager);
        // Attaches whichever adapter instance is current at this point.
        recyclerview.setAdapter(adapter);
        
        ///////////////////////////////////////////////////////////////////////////////
	
		mBtnEditModeSelectAll.setOnClickListener(onSelectAllClickListener);
		mBtnEditModeADD.setOnClickListener(onAddClickListener);
		
		
		// Add starts disabled because nothing is selected yet.
		setEnabledMode(false);
		// Reapplies the current bProgressDisable: messages sent before the view existed found
		// mProgressLoading null, so the spinner otherwise keeps its layout default.
		getProgress();
		return mViewGroup;
	}
	
	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
	    super.onActivityCreated( savedInstanceState );
	    
	    
	}
	
	/**
	 * Enables or disables the Add button and recolours its label to match; it does nothing while
	 * the fragment is detached.
	 */
	public void setEnabledMode( boolean bEnabled )
	{
		if( getActivity() != null )	
		{
			// The enabled flag is set on the calling thread first, so the posted Runnable reads
			// the value just set.
			mBtnEditModeADD.setEnabled( bEnabled );
						
			getActivity().runOnUiThread(new Runnable()
			{
				
				@Override
				public void run()
				{
					// The selector colour list restores the normal pressed and unpressed colours;
					// a disabled button gets a flat grey of 180,180,180.
					if( mBtnEditModeADD.isEnabled() )
	                	mBtnEditModeAdd_txt.setTextColor(mBtnEditModeAdd_txt.getResources().getColorStateList(R.drawable.drawable_click_editmenu_fontcolor));
					else
					    mBtnEditModeAdd_txt.setTextColor( Color.rgb( 180, 180, 180 ) );
				}
			} );

		}

	}
	
	/**
	 * Asks mUIHandler to show or hide the spinner according to bProgressDisable, but only while
	 * the fragment is attached.
	 */
	public void getProgress()
	{
	    if( getActivity() != null )
	    {
	        mUIHandler.sendEmptyMessage( 0 );
	    }
		
	}
	
	/**
	 * Cancels a load still in progress before asking MainActivity to go back, so the task stops
	 * posting rows to this page.
	 */
	private View.OnClickListener onNaviLeftClickListener = new View.OnClickListener()
	{		
		@Override
		public void onClick( View v )
		{
			if(asyncUpdate != null && asyncUpdate.getStatus() == AsyncTask.Status.RUNNING)
				asyncUpdate.cancel(true);
			
			MainActivity.mMainHandler.sendEmptyMessage( MainActivity.BACK_FRAGMENTVIEW );
		}
	};
	
	/**
	 * Collects the selected items and delivers them either to the play queue or to the chosen
	 * playlist, then leaves add mode.
	 */
	private View.OnClickListener onAddClickListener = new View.OnClickListener()
	{		
		@Override
		public void onClick( View v )
		{
			ArrayList<ContentItem> arrSelectItem = new ArrayList<ContentItem>();
			
		    if( adapter.getSelectedItemCount() > 0 )
		    {
		        // getSelectedItems returns SparseBooleanArray keys in ascending order, so items
		        // are added in grid order whatever order they were tapped in.
		        for( int i = 0; i < adapter.getSelectedItems().size(); i++ )
			    {
		            DLog.s( " #### [ 1 ] " + adapter.getSelectedItems().toString() );
			        Integer in = ( adapter.getSelectedItems().get( i ) );
			        DLog.s( " #### [ 2 ] " + in );
			        arrSelectItem.add( arrItems.get( in ) );
			    }
		        
		        // The queue target is sent to the queue manager's handler as a message carrying
		        // the whole list, instead of a direct call.
		        if( bQueuePlaylist )
		        {
		            Message msg = new Message();
		            msg.what = 43520;
		            msg.obj = arrSelectItem;
		            MainActivity.mQueueManager.mQueueManagerHandler.sendMessage(msg);
		            setToastView( arrSelectItem.size() );
		            
		            // Called while in add mode, so this switches add mode off and clears the
		            // selection.
		            setAddMode();
		        }
		        else
		        {
		            // playlist 전용 db
		            if( selectPlaylistName != null )
		            {
		                // db insert
		                boolean bRet = MainActivity.mconnectDB.addPlaylistWaitWithName( selectPlaylistName, arrSelectItem );
		                // The toast and library refresh appear only when the database reports
		                // success.
		                if( bRet )
		                {
		                    setToastView( arrSelectItem.size() );
		                }
		            }
		            
		            setAddMode();
		        }
		    }		    
		}
	};
	
	/**
	 * Alternates between selecting every cell and clearing them all; a second click undoes the
	 * first.
	 */
	private View.OnClickListener onSelectAllClickListener = new View.OnClickListener()
	{		
		@Override
		public void onClick( View v )
		{
					
			if( adapter == null )
			    setEnabledMode( false );
			else
			{
			    bSelectedAll = !bSelectedAll;
			    
			    setEnabledMode( false );
	            DLog.error( "toggle changed" );
			    
			    // Clearing first means the toggles below can only select, never deselect.
			    adapter.clearSelection();
			    if( bSelectedAll )
			    {
			        // Add is enabled even when the list is empty, because this branch does not
			        // check the item count.
			        setEnabledMode( true );
			        
			        if( adapter.getItemCount() > 0 )
	                {
			            // With 4 items this toggles positions 0 to 3, leaving all four selected.
			            for( int i = 0; i < adapter.getItemCount(); i++ )
			                toggleSelection( i );
	                }
			        
			    }
			    else
			        setEnabledMode( false );
			    
			    adapter.notifyDataSetChanged();			    
			}
		}
	};
	
	/**
	 * Flips add mode: entering shows the top bar; leaving hides it, clears the selection and
	 * disables Add. Both paths then report the new mode to the parent controller.
	 */
	public void setAddMode()
	{
	    if( adapter.isAddMode() == false )
	    {
	        adapter.setAddMode( !adapter.isAddMode() );
	        // The select-all button's selected state mirrors bSelectedAll.
	        mBtnEditModeSelectAll.setSelected( bSelectedAll );
	    
	        mLayoutTopEditMode.setVisibility( View.VISIBLE );
	        
	        adapter.notifyDataSetChanged();
	    }
	    else
	    {
	        mLayoutTopEditMode.setVisibility( View.GONE );
	        adapter.setAddMode( !adapter.isAddMode() );
	        mBtnEditModeSelectAll.setSelected( bSelectedAll );
	        // Leaving add mode drops the selection, so a later add session starts empty.
	        adapter.clearSelection();
	        setEnabledMode( false );
	        
	        adapter.notifyDataSetChanged();
	    }
	    
	    Message msg = new Message();
	    msg.what = 24576;
	    // arg1 carries the mode after the flip: 1 when add mode is now on, 0 when it is now off.
	    if( adapter.isAddMode() )
	        msg.arg1 = 1;
	    else
	        msg.arg1 = 0;
	    
	    P_BrowserLocalServerVideoViewController.mUIHandler.sendMessage(msg);
	}
	
	/**
	 * Resends the current add-mode state (1 on, 0 off) to the parent controller without changing
	 * it; it does nothing before the adapter exists.
	 */
	public void view_getItem()
    {
        if( adapter != null )
        {
            Message msg = new Message();
    	    msg.what = 24576;
    	    if( adapter.isAddMode() )
    	        msg.arg1 = 1;
    	    else
    	        msg.arg1 = 0;
    	    P_BrowserLocalServerVideoViewController.mUIHandler.sendMessage(msg);
        }
    }
	
	@Override
	public void setUserVisibleHint( boolean isVisibleToUser )
	{
		// 해당 화면에 접근되었을 때
		if( isVisibleToUser )
		{
			// Sent when the page becomes visible; 24578 is sent when it is hidden.
			P_BrowserLocalServerVideoViewController.mUIHandler.sendEmptyMessage( 24577 );
		}
		else
		{
			P_BrowserLocalServerVideoViewController.mUIHandler.sendEmptyMessage( 24578 );
		}
		
		// The parent call comes last, after the controller has been notified.
		super.setUserVisibleHint( isVisibleToUser );
	}
	
	/**
	 * Called by the parent for its right-hand button: it cancels add mode if active, otherwise
	 * opens the target dialog. Either way it resets the queue flag and the select-all state.
	 */
	public void onRightClickListener()
    {
	    
	    bQueuePlaylist = false;
	    bSelectedAll = false;
	    
	    // In add mode, setAddMode switches it off and clears the selection.
	    if( adapter.isAddMode() )
        {            
	        // add 모드 취소            
	        setAddMode();
        }
        else
        {
            // playlist or queue 창 오픈
            showPlaylistAdd();
	        
        }
    }
	
	/**
	 * Reloads the list with the given sort code, using the codes handled in doInBackground.
	 */
	public void showList( int sortmode )
    {
	    nSortMode = sortmode;
	    // The list is emptied before the new task starts, so rows from the new query are not
	    // appended to the old ones.
	    arrItems.clear();
                
		asyncUpdate = new AllVideoUpdateAsyncTask();
    	// executeOnExecutor only exists from API 11, where plain execute runs tasks one at a time;
    	// the thread pool lets this load run beside other AsyncTasks such as the thumbnail
    	// loaders.
    	if(Build.VERSION.SDK_INT >= 11)
    		asyncUpdate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
    	else
    		asyncUpdate.execute(true);
    }
    
    /**
     * Formats a duration in milliseconds as hours, minutes and seconds. Null, empty or "0" give
     * "00:00:00"; text that is not an integer throws NumberFormatException from parseInt.
     */
    public String getDuration( String duration )
    {
    	String s;
    	if (duration == null || duration.equals("") || duration.equals("0")) {
    		s = "00:00:00";
    	} else {
    		// Example: "3725000" gives sec = 3725, hour = 1, min = 62 % 60 = 2, sec = 5.
    		int sec = Integer.parseInt(duration)/1000;
            int hour = sec /60/60;
            int min = ( sec/60 )%60;
            sec = ( sec%60 )%60;
            // %2d pads the hour with a space, so 3725000 ms becomes " 1:02:05"; below one hour the
            // hour part is written as "00", so 65000 ms becomes "00:01:05".
            s = (hour > 0) ? String.format( "%2d:%02d:%02d", hour, min, sec ) : String.format("00:%02d:%02d", min, sec);
    	}
    	return s;
    }
    
    /**
     * Runs the MediaStore query in doInBackground and delivers one row at a time through
     * publishProgress to mMainHandler. The result is 0 when rows were read, -1 when there was no
     * cursor or no rows, and -2 when asyncCancel was seen.
     */
    private class AllVideoUpdateAsyncTask extends android.os.AsyncTask<Boolean, AsyncTaskMessageUtil, Integer>
    {
        /**
         * Set in onCreated and checked by the row loop and by onProgressUpdate.
         */
        private boolean asyncCancel = false;
        
        protected void onPreExecute()
        {
        }

        @Override
        protected Integer doInBackground( Boolean... params )
        {
        	// DATE_TAKEN is in the projection so the ORDER BY clauses below can use it.
        	String[] proj = { MediaStore.Video.Media._ID,
        			MediaStore.Video.Media.ALBUM,
        			MediaStore.Video.Media.TITLE,
        			MediaStore.Video.Media.ARTIST,
        			MediaStore.Video.Media.DURATION,
        			MediaStore.Video.Media.MIME_TYPE,
        			MediaStore.Video.Media.DATA,
        			MediaStore.Video.Media.SIZE,
        			MediaStore.Video.Media.DATE_TAKEN
        			};

        	// 5: by title, 12: newest first, otherwise oldest first
        	String orderBy = "";
        	if( nSortMode == 5 )
                orderBy = MediaStore.Video.Media.TITLE + " ASC";
            else if( nSortMode == 12 )
                orderBy = MediaStore.Video.Media.DATE_TAKEN + " DESC";
            else
                orderBy = MediaStore.Video.Media.DATE_TAKEN + " ASC";		       	
		       	
        	// The query uses no selection arguments, so every video in external storage is
        	// returned.
        	Cursor musicCursor = resolver.query(
                       MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 
                       proj, null, null, orderBy);

        	// moveToFirst returns false on an empty result, so an empty library goes to the -1
        	// branch together with a null cursor.
        	if( ( musicCursor != null ) && musicCursor.moveToFirst() )
        	{	            
        		// Never assigned, so every item gets a null album art URI.
        		String albumarturi = null;

		        // Column indexes are looked up once before the loop rather than for every row.
		        int musicIDCol = musicCursor.getColumnIndex( MediaStore.Video.Media._ID );
		        int albumCol = musicCursor.getColumnIndex( MediaStore.Video.Media.ALBUM );
		        int musicTitleCol = musicCursor.getColumnIndex( MediaStore.Video.Media.TITLE );
		        int singerCol = musicCursor.getColumnIndex( MediaStore.Video.Media.ARTIST );
		        
		        int nam = musicCursor.getColumnIndex( MediaStore.Video.Media.DATA );
		        int nDuration = musicCursor.getColumnIndex( MediaStore.Video.Media.DURATION );
		        int _size = musicCursor.getColumnIndex( MediaStore.Video.Media.SIZE );
		        int displayTypeCol = musicCursor.getColumnIndex( MediaStore.Video.Media.MIME_TYPE );
		        
		        do
		        {
		            // Leaves the loop before reading the row when cancellation has been recorded.
		            if( asyncCancel )
		                return -2;		            
		            
		        	String musicID    = musicCursor.getString( musicIDCol );
		        	String album      = musicCursor.getString( albumCol );
		            String musicTitle = musicCursor.getString( musicTitleCol );
		       		String artist     = musicCursor.getString( singerCol );
		       		String name = musicCursor.getString( nam );
		       		String duration = musicCursor.getString( nDuration );
		       		String size = musicCursor.getString( _size );
		       		String displayType = musicCursor.getString( displayTypeCol );
		       		
		       		ContentItem info = new ContentItem();
		       		// Each item is marked local mode 1 and item class 9, as the inline notes say,
		       		// so downstream code treats it as a local video.
		       		info.setLocalMode( 1 /* local */ );
		       		info.setItemClass( 9 /* VIDEO */ );
		            info.setId( musicID );		            
		            info.setAlbum( album );
		            // The file path from DATA is stored both as album art and as the URI; the
		            // adapter builds thumbnails from the URI.
		            info.setAlbumArt( name );
		            info.setAlbumArtUri( albumarturi );
		            info.setTitle( musicTitle );
		       		info.setArtist( artist );
		       		// The publisher field carries the MIME type.
		       		info.setPublisher( displayType );
		       		info.setURI( name );
		       		info.setDuration( getDuration( duration ) );
		       		info.setSize( size );
		       		
		       		AsyncTaskMessageUtil msgUtil = new AsyncTaskMessageUtil();
		            msgUtil.setWhat( 1 );
		            // Position and count travel with each row so mMainHandler can detect the last
		            // one.
		            msgUtil.setArg1( musicCursor.getPosition() );
		            msgUtil.setArg2( musicCursor.getCount() );
		            msgUtil.setContentItem( info );
		       		// publishProgress hands the row to the main thread, where onProgressUpdate
		       		// runs.
		       		publishProgress( msgUtil );
		       		
        		}while( musicCursor.moveToNext() );
        		
        		musicCursor.close();
        	}
        	else
        	{
        	    if( musicCursor != null )
        	        musicCursor.close();
        	    return -1;
        	}
        	
        	return 0;
        }
        
        @Override
        protected void onProgressUpdate( AsyncTaskMessageUtil... values )
        {
            // Only values[0] is forwarded, because doInBackground publishes one row per call.
            if( values != null )
            {
            	if( asyncCancel == false )
            	{
            		AsyncTaskMessageUtil asyncUtil = new AsyncTaskMessageUtil( values[ 0 ] );
                    
            		Message msg = new Message();
                    msg.what = asyncUtil.getWhat();
                    msg.arg1 = asyncUtil.getArg1();
                    msg.arg2 = asyncUtil.getArg2();
                    // The fields are copied into a Message so the same mMainHandler path handles
                    // rows like other messages.
                    msg.obj = asyncUtil.getContentItem();
                    
                    mMainHandler.sendMessage( msg );
            	}
                
            }
        }
        
        @Override
        protected void onPostExecute( Integer result )
        {
            super.onPostExecute( result );
            // A result of 0 needs no action here, because the last row already ended the load in
            // mMainHandler.
            if( result == -1 )
            {
                DLog.s( "NULL" );
                // Triggers case -1 in mMainHandler, which hides the spinner and notifies the
                // parent controller.
                mMainHandler.sendEmptyMessage( -1 );
            }
        }
        
        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            asyncCancel = true;            
            // The spinner is hidden on the next getProgress call, which the cancel path here does
            // not make itself.
            bProgressDisable = true;
        }
    }
    
    /**
     * Shows the target dialog: existing playlist, new playlist or the play queue. Each choice
     * records its target and enters add mode, and Cancel leaves add mode off.
     */
    private void showPlaylistAdd()
    {
    	AlertDialog.Builder ADB = new AlertDialog.Builder( getActivity() );
        final AlertDialog AD = ADB.create();
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate( R.layout.layout_dialog_common_list, null );
        
        TextView titleTextView = (TextView)customView.findViewById( R.id.dialog_list_title );
        Button existPlaylistBtn = (Button)customView.findViewById( R.id.dialog_list_btn_exist_playlist );
        Button newPlaylistBtn = (Button)customView.findViewById( R.id.dialog_list_btn_new_playlist );
        Button queuePlaylistBtn = (Button)customView.findViewById( R.id.dialog_list_btn_queue_playlist );
        Button cancelBtn = (Button)customView.findViewById( R.id.dialog_list_btn_cancel );
        
        titleTextView.setText( R.string.add_to );
        
        existPlaylistBtn.setVisibility( View.VISIBLE );
        // Button labels come from ExportOption.toArray, index 0 for existing, 1 for new and 2 for
        // queue.
        existPlaylistBtn.setText( ExportOption.toArray( getActivity() )[ 0 ] );
        
        newPlaylistBtn.setVisibility( View.VISIBLE );
        newPlaylistBtn.setText( ExportOption.toArray( getActivity() )[ 1 ] );
        
        titleTextView.setTypeface( MainActivity.SYSTEM_BOLD_FONT );
        existPlaylistBtn.setTypeface(MainActivity.SYSTEM_FONT);
        newPlaylistBtn.setTypeface(MainActivity.SYSTEM_FONT);
        queuePlaylistBtn.setTypeface(MainActivity.SYSTEM_FONT);
        cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);
        
        // existing playlist
        existPlaylistBtn.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick( View v )
            {
                // The chooser is passed in so the next dialog can dismiss it before opening.
                showPopupExportToExistPlaylist( AD );
            }
        });
        
        // new playlist
        newPlaylistBtn.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick( View v )
            {       
                showPopupExportToNewPlayList( AD );
                
            }
        });
        
        // cancel
        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick( View v )
            {        
                // Cancel clears the queue flag so a later Add will not go to the queue.
                bQueuePlaylist = false;
                adapter.setAddMode( false );
                AD.dismiss();
            }
        });
        
        queuePlaylistBtn.setVisibility( View.VISIBLE );
        queuePlaylistBtn.setText( ExportOption.toArray( getActivity() )[ 2 ] );
        
        // queue
        queuePlaylistBtn.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick( View view )
            {
                // Reached only outside add mode, since onRightClickListener opens this dialog from
                // there, so setAddMode enters add mode with the queue as target.
                bQueuePlaylist = true;
                setAddMode();
                
                AD.dismiss();
            }
        });
        
        // show comes first because AlertDialog builds its default layout when shown;
        // setContentView afterwards replaces it with the custom view.
        AD.show();
        AD.setCanceledOnTouchOutside( false );
        AD.setContentView( customView );
    }
    
    /**
     * Lists the saved playlists so one can be picked as the Add target; with none, it shows a
     * notice and add mode stays off.
     */
    private void showPopupExportToExistPlaylist( DialogInterface dialog )
    {
        dialog.dismiss();
        ArrayList<PlaylistDBInfo> arrPlaylist = MainActivity.mconnectDB.getPlaylist();
        // Cleared first so an earlier choice does not stay the target when this dialog is
        // dismissed without a pick.
        selectPlaylistName = null;
        
        if( arrPlaylist == null || arrPlaylist.size() == 0 )
        {
            // 플레이 리스트가 없습니다.
            AlertDialog.Builder Ad = new AlertDialog.Builder( getActivity() );
            final AlertDialog NewAlert = Ad.create();
            
            LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = inflater.inflate( R.layout.layout_dialog_exit, null );
            
            TextView titleTextView = (TextView)customView.findViewById( R.id.dialog_exit_title );
            Button positiveButton = (Button)customView.findViewById( R.id.dialog_exit_btn_positive );
            Button negativeButton = (Button)customView.findViewById( R.id.dialog_exit_btn_negative );
            
            positiveButton.setText( R.string.ok );
            
            titleTextView.setText( R.string.you_dont_have_any_playlist );
            // The notice has a single OK button.
            negativeButton.setVisibility( View.GONE );
            
            titleTextView.setTypeface( MainActivity.SYSTEM_BOLD_FONT );
            positiveButton.setTypeface(MainActivity.SYSTEM_FONT);
            negativeButton.setTypeface(MainActivity.SYSTEM_FONT);
            
            positiveButton.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick( View v )
                {
                    adapter.setAddMode( false );
                    NewAlert.dismiss();
                }
            });
            
            NewAlert.show();
            NewAlert.setContentView( customView );
            NewAlert.setCanceledOnTouchOutside( false );
        }
        else
        {
        
            // Titles are copied in playlist order, so the clicked position indexes the same name.
            final ArrayList<String> arrListTitle = new ArrayList<String>();
            for( int i = 0; i < arrPlaylist.size(); i++ )
            {
                String cell = arrPlaylist.get( i ).objectName;
                arrListTitle.add( cell );
            }

            final AlertDialog AD = new AlertDialog.Builder(getActivity()).create();        
            
            LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);
            
            TextView titleTextView = (TextView)customView.findViewById( R.id.dialog_list_title );
            titleTextView.setText( R.string.ExportToExistPlaylistTitle );
            
            Button cancelBtn = (Button)customView.findViewById( R.id.dialog_list_btn_cancel );
            
            titleTextView.setTypeface( MainActivity.SYSTEM_BOLD_FONT );
            cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);
            
            ListView listView = (ListView)customView.findViewById( R.id.dialog_list_listview );
            listView.setVisibility( View.VISIBLE );
            
            listView.setAdapter( new ArrayAdapter<String>( getActivity(), R.layout.layout_playlist_list_item_text,
                    R.id.playlist_item_txt, arrListTitle ) );
            
            listView.setOnItemClickListener( new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick( AdapterView<?> parent, View currentView, int position, long lposition )
                {
                    // The stored name is the displayed title, which onAddClickListener later
                    // passes to addPlaylistWaitWithName.
                    selectPlaylistName = arrListTitle.get( position );
                    
                    // Enters add mode with this playlist as the target.
                    setAddMode();
                    
                    AD.dismiss();
                }
            });
            
            
            cancelBtn.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick( View v )
                {            
                    adapter.setAddMode( false );
                    
                    AD.dismiss();
                }
            });
            
            AD.show();
            AD.setContentView( customView );
            AD.setCanceledOnTouchOutside( false );
        }
    }
    
    /**
     * Asks for a playlist name and creates the playlist at once; on success it becomes the Add
     * target and add mode starts. Empty or rejected names show a notice instead.
     */
    private void showPopupExportToNewPlayList( DialogInterface dialog )
    {
        dialog.dismiss();
        
        AlertDialog.Builder ADB = new AlertDialog.Builder( getActivity() );
        final AlertDialog AD = ADB.create();
        
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate( R.layout.layout_dialog_playlist, null );
        final EditText input= (EditText)customView.findViewById( R.id.dialog_playlist_edittext );
        Button positiveButton = (Button)customView.findViewById( R.id.dialog_playlist_btn_positive );
        Button negativeButton = (Button)customView.findViewById( R.id.dialog_playlist_btn_negative );
        
        positiveButton.setTypeface(MainActivity.SYSTEM_FONT);
        negativeButton.setTypeface(MainActivity.SYSTEM_FONT);
        
        input.setOnEditorActionListener( new TextView.OnEditorActionListener()
        {
            
            @Override
            public boolean onEditorAction( TextView v, int actionId, KeyEvent event )
            {                
                // The keyboard's Done key runs the same steps as the OK button below.
                if( actionId == EditorInfo.IME_ACTION_DONE )
                {
                    Editable E = input.getText();
                    String UserInputString = E.toString();
                    if( UserInputString.equals("") || UserInputString == null)
                    {
                        AD.dismiss();
                        adapter.setAddMode( false );
                        setTitleMessageDialog( R.string.notice, R.string.please_enter_playlist_name );
                    }
                    else
                    {
                        // A false result shows the same-name notice, so a rejected name is treated
                        // as one already in use.
                        boolean bSuccess = MainActivity.mconnectDB.createPlaylistWithName( UserInputString );
                        if( bSuccess )
                        {
                            selectPlaylistName = UserInputString;
                            
                            setAddMode();
                        }
                        else
                        {
                            // 중복 있습니다. 다른 이름을 지정하세요
                            adapter.setAddMode( false );
                            setTitleMessageDialog( R.string.notice, R.string.same_playlist_name_exists );
                        }
                                                                            
                        AD.dismiss();
                    }
                }
                
                // Returning false leaves the editor action to the default handling.
                return false;
            }
        });
        
        positiveButton.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick( View v )
            {
                Editable E = input.getText();
                String UserInputString = E.toString();
                // Empty input closes this dialog and shows a notice, so the user must reopen the
                // chooser to retry.
                if( UserInputString.equals("") || UserInputString == null)
                {
                    AD.dismiss();
                    adapter.setAddMode( false );
                    setTitleMessageDialog( R.string.notice, R.string.please_enter_playlist_name );
                }
                else
                {
                    boolean bSuccess = MainActivity.mconnectDB.createPlaylistWithName( UserInputString );                        
                    if( bSuccess )
                    {
                        selectPlaylistName = UserInputString;
                        
                        setAddMode();                            
                    }
                    else
                    {
                        // 중복 있습니다. 다른 이름을 지정하세요
                        adapter.setAddMode( false );
                        setTitleMessageDialog( R.string.notice, R.string.same_playlist_name_exists );
                    }
                                                                        
                    // The dialog closes after both success and failure.
                    AD.dismiss();
                }
            }
        });
        
        negativeButton.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick( View v )
            {                            
                adapter.setAddMode( false );
                AD.dismiss();
            }
        });
        
        AD.show();
        AD.setContentView( customView );
        AD.setCanceledOnTouchOutside( false );
                
        // 키보드 자동 실행 세팅
        AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // The flags are cleared after setContentView so the EditText can take keyboard input, and
        // the keyboard is asked to open at once.
        AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
    
    /**
     * Shows a title and message with one OK button, reusing the common list layout with its
     * message view turned on.
     */
    public void setTitleMessageDialog( int title, int message )
    {
        AlertDialog.Builder ADB = new AlertDialog.Builder( getActivity() );
        final AlertDialog AD = ADB.create();
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate( R.layout.layout_dialog_common_list, null );
        
        TextView titleTextView = (TextView)customView.findViewById( R.id.dialog_list_title );
        TextView messageTextView = (TextView)customView.findViewById( R.id.dialog_list_message );
        messageTextView.setVisibility( View.VISIBLE );
        
        Button cancelBtn = (Button)customView.findViewById( R.id.dialog_list_btn_cancel );
        // The list layout's cancel button serves as the single OK button.
        cancelBtn.setText( R.string.ok );
        
        titleTextView.setText( title );
        messageTextView.setText( message );
        
        titleTextView.setTypeface( MainActivity.SYSTEM_BOLD_FONT );
        messageTextView.setTypeface(MainActivity.SYSTEM_FONT);
        cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);
        
        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick( View v )
            {
                AD.dismiss();                
            }
        });
        
        AD.show();
        AD.setContentView( customView );
        AD.setCanceledOnTouchOutside( false );
    }
    
    /**
     * Same as setTitleMessageDialog but with only a title.
     */
    public void setTitleDialog( int title )
    {
        AlertDialog.Builder ADB = new AlertDialog.Builder( getActivity() );
        final AlertDialog AD = ADB.create();
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate( R.layout.layout_dialog_common_list, null );
        
        TextView titleTextView = (TextView)customView.findViewById( R.id.dialog_list_title );
        
        Button cancelBtn = (Button)customView.findViewById( R.id.dialog_list_btn_cancel );
        cancelBtn.setText( R.string.ok );
        
        titleTextView.setText( title );
        
        titleTextView.setTypeface( MainActivity.SYSTEM_BOLD_FONT );
        cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);
        
        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick( View v )
            {
                AD.dismiss();                
            }
        });
        
        AD.show();
        AD.setContentView( customView );
        AD.setCanceledOnTouchOutside( false );
    }
    
    /**
     * Takes the number of items just added: it asks the playlist screen to reload its database
     * library if that screen's handler exists, then shows a centred toast.
     */
    public void setToastView( int title )
    {
        if( PlaylistMainViewController.mMainHandler != null )
        {
            PlaylistMainViewController.mMainHandler.sendEmptyMessage( PlaylistMainViewController.PAGE_PLAYLIST_DBLIBRARY_REFRESH );
        }
        
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate( R.layout.customtoastview, null );
        
        TextView text = (TextView)customView.findViewById( R.id.txt_toast );
        text.setTypeface( MainActivity.SYSTEM_FONT );
        // With 3 items the text is "3" in quotes, a space, then the added_song string.
        text.setText( "\"" + title + "\" " + getString( R.string.added_song ) );
        
        Toast toast = new Toast( getActivity() );
        
        toast.setGravity( Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0 );
        toast.setDuration( Toast.LENGTH_SHORT );
        toast.setView( customView );
        toast.show();
    }
    
    /**
     * Forwards to the adapter, which records the change and redraws.
     */
    private void toggleSelection( int position )
    {
        adapter.toggleSelection(position);
    }
    
    private class BrowserLocalServerAllsong_VAdapter extends RecyclerView.Adapter<ViewHolder>
    {
        /**
         * Keys are adapter positions; only selected positions are stored, because deselecting
         * deletes the key, so size() is the selection count.
         */
        private SparseBooleanArray selectedItems = new SparseBooleanArray();
        /**
         * Determines the view type of every cell, so changing it followed by a refresh rebinds
         * every cell in the new mode.
         */
        public boolean bAddMode = false;

        public BrowserLocalServerAllsong_VAdapter()
        {
        }
        
        /**
         * Builds the full key list on each call, so the cost grows with the selection size for
         * every bound cell.
         */
        public boolean isSelected( int position )
        {
            return getSelectedItems().contains( position );
        }
        
        public void setAddMode( boolean _addmode )
        {
        	bAddMode = _addmode;
    		notifyDataSetChanged();
        }
        
        public boolean isAddMode()
        {
            return bAddMode; 
        }
        
        /**
         * Flips one position and redraws the whole list, which is how the check icon of a clicked
         * cell updates.
         */
        public void toggleSelection( int position )
        {
            if( selectedItems.get( position, false ) )
            {
                selectedItems.delete( position );
            }
            else
            {
                selectedItems.put( position, true );
            }
            notifyDataSetChanged();
        }
        
        /**
         * The keys are captured before clearing so exactly the previously selected cells are
         * redrawn.
         */
        public void clearSelection()
        {
            List<Integer> selection = getSelectedItems();
            selectedItems.clear();
            for( Integer i : selection )
                notifyItemChanged( i );
        }
        
        public int getSelectedItemCount()
        {
            return selectedItems.size();
        }
        
        public List<Integer> getSelectedItems()
        {
            List<Integer> items = new ArrayList<Integer>( selectedItems.size() );
            for( int i = 0; i < selectedItems.size(); i++ )
            {
                items.add( selectedItems.keyAt( i ));
            }
            return items;
        }
    	
    	@Override
    	public long getItemId( int position )
    	{
    		// The position is the id, so ids shift whenever arrItems changes.
    		return position;
    	}
    	
    	public ContentItem getItem( int position )
    	{
    		// Both branches read arrItems.get(position), so any position outside the list throws
    		// IndexOutOfBoundsException.
    		return getItemCount() - 1 >= position ? arrItems.get( position ) : arrItems.get( position );
    	}

    	@Override
    	public int getItemCount()
    	{
    		// The adapter has no copy of its own; it always reflects the fragment's arrItems.
    		return arrItems.size();
    	}

        @Override
        public void onBindViewHolder( final ViewHolder cell, final int arg1 )
        {
            final ContentItem cellItem = arrItems.get( arg1 );         
            
            
            // With a 540-pixel column each cell is 540 by 700 pixels.
            cell.itemView.setLayoutParams(new AbsListView.LayoutParams(colWidth, colWidth+160));
            
            if (getItemViewType(arg1) == 1) // Edit Mode
    		{
                
                // The thumbnail is decoded from the file path off the main thread on each bind; a
                // null result clears the image.
                new AsyncTask<ViewHolder, Void, Bitmap>()
                {
                    private ViewHolder v;

                    @Override
                    protected Bitmap doInBackground( ViewHolder... params )
                    {
                        v = params[0];
                        Bitmap thumb = ThumbnailUtils.createVideoThumbnail( cellItem.getURI(), MediaStore.Video.Thumbnails.MINI_KIND );
                        
                        return thumb;
                    }
                    
                    @Override
                    protected void onPostExecute( Bitmap result )
                    {
                        super.onPostExecute( result );
                        
                        // 현재 holder가 들고있는 멤버변수의 position과 뷰홀더의 position이 같은지 확인
                        if(v.getPosition() == arg1){
                        	cell.imageThumb.setImageBitmap( result );
                        }
                    }
                    
                    
                }.execute( cell );
    			cell.textLabel.setText(cellItem.getTitle());
                cell.detailTextLabel.setText(cellItem.getDuration());
                
                cell.clickSelected.setVisibility( View.GONE );
                // Reset to the unchecked icon first so a recycled holder cannot keep another
                // cell's checked state.
                cell.clickSelected.setBackgroundResource(R.drawable.icon_check_list_off);
    			    			
    			DLog.s( "bAddMode TRUE" );
    			cell.clickSelected.setVisibility( View.VISIBLE );
    	        // Only selected cells switch to the checked icon; all others keep the unchecked
    	        // one set above.
    	        if( isSelected( arg1 ) )
    	        { 
    	            cell.clickSelected.setBackgroundResource(R.drawable.icon_check_list);
    	        }
    		}
                    
    		else // Normal Mode
    		{                
                new AsyncTask<ViewHolder, Void, Bitmap>()
                {
                	private ViewHolder v;

                    @Override
                    protected Bitmap doInBackground( ViewHolder... params )
                    {
                        v = params[0];
                        return ThumbnailUtils.createVideoThumbnail( cellItem.getURI(), MediaStore.Video.Thumbnails.MINI_KIND );
                    }
                    
                    @Override
                    protected void onPostExecute( Bitmap result )
                    {
                        super.onPostExecute( result );
                        // 현재 holder가 들고있는 멤버변수의 position과 뷰홀더의 position이 같은지 확인
                        if(v.getPosition() == arg1){
                        	cell.imageThumb.setImageBitmap( result );
                        }
                    }
                }.execute( cell);
                cell.textLabel.setText(cellItem.getTitle());
                cell.detailTextLabel.setText(cellItem.getDuration());
                // Outside add mode the check icon is hidden.
                cell.clickSelected.setVisibility( View.GONE );
                cell.clickSelected.setBackgroundResource(R.drawable.icon_check_list_off);
    		}
        }
        @Override
        public int getItemViewType(int position)
    	{
    		// Every cell gets the same type, 1 in add mode and 0 otherwise, so switching mode
    		// makes RecyclerView bind holders of the new type.
    		return isAddMode() ? 1 : 0;
    	}
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int arg1)
        {
            final LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
            ViewHolder holder;
            // Both types inflate the same layout; the difference lies in how onBindViewHolder
            // fills it.
            if(arg1 == 1) // EDIT MODE
    		{
	            final View sView = mInflater.inflate(R.layout.list_video_listview, parent, false);
	            holder = new ViewHolder(sView, 1);		
    		}
    		else
    		{
                final View sView = mInflater.inflate(R.layout.list_video_listview, parent, false);
                holder = new ViewHolder(sView, 0);
    		}
            
            return holder;
        }

    }
    
    /**
     * Caches the four views of one grid cell and turns a tap on the cell into a what=2 message for
     * mMainHandler.
     */
    private class ViewHolder extends RecyclerView.ViewHolder
	{
    	ImageView imageThumb;
    	TextView textLabel;
    	TextView detailTextLabel;
    	ImageView clickSelected;
        
        public ViewHolder( View convertView, int type )
        {
            super( convertView );
           
            imageThumb = (ImageView)convertView.findViewById(R.id.imageThumb);
            textLabel = (TextView)convertView.findViewById(R.id.textLabel);
            detailTextLabel = (TextView)convertView.findViewById(R.id.detailTextLabel);
            
            clickSelected = (ImageView)convertView.findViewById(R.id.click_selected);
           
            // Each holder has its own listener, so a tap reports that holder's current position.
            convertView.setOnClickListener( mOnClickListener );
        }
        
        
        private View.OnClickListener mOnClickListener = new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				// item click is handled by case 2 of mMainHandler
				Message msg = new Message();
	    		msg.what = 2;
	    		// Taken at click time, so after reuse the message carries the position the cell
	    		// now shows, which case 2 uses to index arrItems.
	    		msg.arg1 = getPosition();
	    		mMainHandler.sendMessage(msg);
			}
        };
    }
}
