/*
 * Browses a media server's folder tree through McntJniController and lets the user pick songs to
 * add to the currently selected playlist. A background browseThread pulls the folder listing page
 * by page into arrListContents, and then mHandler or runOnUiThread moves it into contentList and
 * rebuilds the adapter on the UI thread. Opening a folder pushes the current id and name onto two
 * parallel stacks; the back button pops them, or closes the screen when they are empty. When a
 * listing holds songs, select mode puts a "Select All Songs" row at position 0 and
 * SelectedItemDataManagerBrowser mirrors the list's check marks. The done button stamps the
 * checked songs with the playlist id and writes them through IGDBManager.
 */
package com.ixvetor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovan.BrowseList;
import com.torvovan.ContentItem;
import com.torvovan.McntJniController;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.SelectedItemDataManagerBrowser;
import com.ixvetor.adapter.AMcnt_BrowserContent;
import com.ixvetor.dialog.CustomLoadingDialog;
import com.ixvetor.listsdata.ContentInfo;
import com.ixvetor.listsdata.Playlist;
import com.ixvetor.listsdata.manager.PlaylistManager;
import com.ixvetor.BaseUtil;
import com.ixvetor.util.IGDBManager;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Stack;

/**
 * Registers itself as the click listener of its own list view in onCreate, so every row tap
 * arrives in onItemClick.
 */
public class BrowseContentActivity extends ListActivity implements AdapterView.OnItemClickListener {
    /**
     * Holds the latest page returned by the native browse call. browseThread replaces it on every
     * loop pass, and it is null when the call fails or throws.
     */
    BrowseList arrContent;
    ArrayList<ContentItem> arrList;
    /**
     * Collects every kept item across all pages of the current folder. initBrowser recreates it
     * before each browse so a new folder never mixes with the old one.
     */
    ArrayList<ContentItem> arrListContents;
    /**
     * Message codes for mHandler. browseThread sends LIST once the last page has been read.
     */
    public final static int LIST_ADD = 1000;
    public final static int LIST = 2000;
    /**
     * Orders items by title with the default locale's Collator, so titles compare by language
     * rules rather than by raw char values.
     */
    private static final Comparator<ContentItem> myComparator = new Comparator<ContentItem>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(ContentItem object1, ContentItem object2) {
            return collator.compare(object1.getTitle(), object2.getTitle());
        }
    };
    AMcnt_BrowserContent mBrowserContentAdapter;
    ListView mBrowserListview;
    Button mBtnDone;
    InputMethodManager	imm;
    Intent it;
	FrameLayout mLayoutSearch;
	String mCurrentFolderId;
	/**
	 * Folder id passed to the native browse call. "0" is used when the intent carries no extras,
	 * and initBrowser overwrites it on each navigation.
	 */
	String BrowserPath = "0";
	String BrowserName = "";
	/**
	 * Server UDN that browseThread stamps onto every loaded item through setContentUdn.
	 */
	String BrowserUdn = "";
	LocalServerActivity localServerActivity;
	/**
	 * Offset of the next page to request. initBrowser resets it to 0, and each page advances it by
	 * the count that page returned.
	 */
	int nCur = 0;
	BrowseActivity browseActivity;
	boolean queuelist = false;
	Button mBtnBack;
	Button mBtnCancel;
	EditText search;
	/**
	 * Static handle to the live instance, assigned in onCreate.
	 */
	public static Activity browsecontentActivity;
	private ArrayList<ContentItem> contentList;
	LinearLayout mLayoutSort;
	/**
	 * Set to true in onCreate and back to false only when the back button closes the screen from
	 * the top folder.
	 */
	public static boolean bBrowseContent = false;
	CustomLoadingDialog progDlg = null;
	Context      m_ctx; //부모 Context (연결시켜주게 될..)
	HashMap<String, String> m_mapURL;
	/**
	 * Parallel stacks of parent folder ids and names. They are always pushed and popped together,
	 * so both keep the same depth.
	 */
	Stack<String> mPrevBrowserId;
	Stack<String> mPrevBrowserName;
	TextView mTxtTitle;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_playlist_browsercontents_activity);
        browseActivity = (BrowseActivity) BrowseActivity.browseActivity;
        browsecontentActivity = this;
        localServerActivity = LocalServerActivity.localServerActivity;
        m_ctx = this; //Context 초기화 
        m_bMultiSelection = false;
        bBrowseContent = true;
        // Shown by Browsing and dismissed by browseThread when paging ends, on success or failure.
        progDlg = new CustomLoadingDialog(m_ctx);
        
        mBtnDone    = (Button) findViewById(R.id.content_listadd_btn);
        mBtnDone.setBackgroundResource(R.drawable.btn_browser_done_on);
        // The done button starts in the selected state; select mode later toggles this flag to
        // match m_bSelectMode.
        mBtnDone.setSelected(true);
        
        mBtnBack = (Button) findViewById(R.id.content_back_btn);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        mBtnBack.setOnClickListener(mOnClickListener);
        mTxtTitle = (TextView)findViewById(R.id.content_titlename_txt);
        search = (EditText) findViewById(R.id.search_query);
        mLayoutSearch = (FrameLayout) findViewById(R.id.layout_search);
        mLayoutSearch.setVisibility(View.GONE);
        mBtnDone.setOnClickListener(mOnClickListener);
        
        mLayoutSort = (LinearLayout) findViewById(R.id.layout_sort);
        mPrevBrowserId = new Stack<String>();
        mPrevBrowserName = new Stack<String>();
        m_mapURL	= new HashMap<String, String>();
        // Extras, when present, replace the default folder id, name and server UDN before the
        // first browse.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
			BrowserPath = bundle.getString("BROWSERID");
			BrowserName = bundle.getString("BROWSERNAME");
			BrowserUdn = bundle.getString("BROWSERUDN");
			
		}
        mBrowserListview = getListView();
        mBrowserListview.setTextFilterEnabled(true);
        mBrowserListview.setOnItemClickListener(this);
        // Runs after the list view is fetched, because initBrowser installs an adapter on it.
        init();
    				
        mLayoutSort.setVisibility(View.GONE);
    }

    public void init() {
        initBrowser(BrowserPath, BrowserName);
    }
    /**
     * Resets paging and both lists, starts the background browse, then installs an adapter over
     * the still empty contentList. The lists are created before Browsing starts the thread, so the
     * thread appends to fresh lists. The empty adapter shows until the LIST message or the failure
     * runnable replaces it; both run on the UI thread only after this method returns.
     */
    public void initBrowser(String id, String name) {
        assert (id != null);
        assert (name != null);

        BrowserPath = id;
        BrowserName = name;
        mTxtTitle.setText(BrowserName);
        nCur = 0;
        arrListContents = new ArrayList<ContentItem>();
        contentList = new ArrayList<ContentItem>();
        Browsing();

        mBrowserContentAdapter = new AMcnt_BrowserContent(m_ctx, contentList);

        mBrowserListview.setAdapter(mBrowserContentAdapter);

    }

    /**
     * Each call starts a new, independent browseThread that reads the current BrowserPath and
     * nCur.
     */
    public void Browsing() {

        progDlg.setTitle("Loading");
        progDlg.setMessage("Please wait...");
        progDlg.show();

        Thread	thBrowse = new browseThread();
        thBrowse.start();
    }
    
  //바깥의 View를 사용하는 다용도 Dialog
  	public void setTitleMessageDialog(String title, String message)
  	{
  		// Builds a one-button dialog from the common list layout, with the message view made
  		// visible. The OK button only dismisses it.
  		AlertDialog.Builder ADB = new AlertDialog.Builder(m_ctx);
  		final AlertDialog AD = ADB.create();		
  		
  		//Dialog에서 사용할 View
  		LayoutInflater lif = (LayoutInflater)m_ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
  		View v = lif.inflate(R.layout.layout_dialog_common_list, null);
  		TextView titleTextView = (TextView) v.findViewById(R.id.dialog_list_title);
  		TextView messageTextView = (TextView) v.findViewById(R.id.dialog_list_message);
  		messageTextView.setVisibility(View.VISIBLE);
  		Button cancelBtn = (Button) v.findViewById(R.id.dialog_list_btn_cancel);			//OK
  		
  		cancelBtn.setText("OK");
  		titleTextView.setText(title);
  		messageTextView.setText(message);
  		cancelBtn.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View v) {
  				AD.dismiss();
  			}
  		});
  		AD.show();
  		// Called after show() so that the inflated view replaces the content the AlertDialog
  		// installs when it is first shown.
  		AD.setContentView(v);
  	}
  	//바깥의 View를 사용하는 다용도 Dialog
  	public void setTitleDialog(String title)
  	{
  		// Same dialog as setTitleMessageDialog, but with only the title set. The message view
  		// keeps the visibility the layout gives it.
  		AlertDialog.Builder ADB = new AlertDialog.Builder(m_ctx);
  		final AlertDialog AD = ADB.create();		
  		
  		//Dialog에서 사용할 View
  		LayoutInflater lif = (LayoutInflater)m_ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
  		View v = lif.inflate(R.layout.layout_dialog_common_list, null);
  		TextView titleTextView = (TextView) v.findViewById(R.id.dialog_list_title);
  		Button cancelBtn = (Button) v.findViewById(R.id.dialog_list_btn_cancel);			//OK
  		
  		cancelBtn.setText("OK");
  		titleTextView.setText(title);
  		cancelBtn.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View v) {
  				AD.dismiss();
  			}
  		});
  		AD.show();
  		AD.setContentView(v);
  	}
  	
    /**
     * Shared by the back and done buttons, and dispatched on the view id.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.content_back_btn:
                	// At the top folder the stacks are empty, so back closes the screen; otherwise
                	// it returns to the parent folder.
                	if(mPrevBrowserId.isEmpty())
                	{
                		bBrowseContent = false;
                		finish();
                		return;
                	}
            		 // List view 에 등록 되어 있는 item view 들의 체크를 모두 해제한다.
                    mBrowserListview.clearChoices();
                    
                    // Unchecks only the positions from 0 up to the number of row views currently
                    // attached.
                    for(int i=0; i < mBrowserListview.getChildCount(); i++)
                   		mBrowserListview.setItemChecked(i, false);
                     
                    // list view 를 NONE choice mode로 변경한다.
                    mBrowserListview.post(new Runnable() {
                        @Override
                        public void run() {
                        	// Posted to the UI queue, so the choice mode changes after the
                        	// unchecks and the data-set notification issued in this handler.
                        	mBrowserListview.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
                        }
                    });
                    
                    // notify data set changed
                    mBrowserContentAdapter.notifyDataSetChanged();
                    
                    // 다시 View가 전환 될때 All Checked 값을 초기화 하고 ListView의 SelectedItemData 를 초기화 하는 부분.
    		        SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
    		        // Selection state is cleared before the parent is loaded, because the parent
    		        // listing starts with no marks.
    		        SelectedItemDataManagerBrowser.getInstance().removeAllData();
                	// Pops both stacks together to restore the parent's id and title, then browses
                	// it again from offset 0.
                	initBrowser(mPrevBrowserId.pop(), mPrevBrowserName.pop());
                    break;
                    

                case R.id.content_listadd_btn:
                	
                	// In select mode the checked songs are saved before closing; outside it the
                	// screen just closes.
                	if(m_bSelectMode)
                	{
                		ArrayList<ContentItem>	arrUserSelectedMusic = new ArrayList<ContentItem>();
                		ArrayList<ContentItem>	arrUser = new ArrayList<ContentItem>();
                		// Keys are list positions and values their check state. The array is null
                		// when the list is not in a choice mode, and then the screen closes
                		// without saving.
                		SparseBooleanArray sba = mBrowserListview.getCheckedItemPositions();
                		int idx = 0;
                		if(sba == null)
                    	{
	                		browseActivity.finish();
	                		finish();
	                		MainActivity.adMobHandler.sendEmptyMessage(13);
	                		break;
                    	}
                		// Key 0 is the Select All row, which is skipped. For checked positions {0,
                		// 2, 5}, idx becomes 1 and only positions 2 and 5 are read from the
                		// adapter.
                		if(sba.size() != 0)
                		{
	                		//SparseBooleanArray 중에서 0번 index Data가 있을 경우가 있어서 다음과 같이 처리함
	                		if(sba.keyAt(0) == 0)
	                			idx = 1;	
	                		
	                		for(int i = idx; i < sba.size(); i++)
	                	  	{
	                	  		int dataIdx = sba.keyAt(i);
	                	  		boolean bSelected = sba.valueAt(i);
	                	  
	                	  		// Entries whose value is false are positions that were checked and
	                	  		// later unchecked, so they are ignored.
	                	  		if(bSelected)
	                	  		{
	                	  			ContentItem userSelectedMusic = mBrowserContentAdapter.getItem(dataIdx);
		                	  		 
		                	  		//listitem 리스트에 정보 저장
		                	  		arrUserSelectedMusic.add(userSelectedMusic);
	                	  		}
	                	  	}
	                		
	                		//arrUserSelectedMusic에는 사용자가 선택한 곡 리스트가 담긴다
	                		for (int i = 0; i < arrUserSelectedMusic.size(); i++)
	        	  			{
	        	  				// Only item class 8 rows are kept for the database write. The
	        	  				// Select All row has class -1 and never passes this check.
	        	  				if(arrUserSelectedMusic.get(i).getItemClass() == 8)
	        	  				{
	        	  					ContentItem userSelectedMusic	=	arrUserSelectedMusic.get(i);
		                	  		arrUser.add(userSelectedMusic);    //for  query            	  				
	        	  				}
	        	  			}
	        	  			// Each kept song gets the selected playlist's id and the current time
	        	  			// in milliseconds before it is inserted.
	        	  			PlaylistManager PLM = PlaylistManager.getPlaylistManager();
	                  		Playlist selectedPlaylist = PLM.getSelectedPlaylist();
	                  		
	                  		for(int i=0; i<arrUser.size(); i++)
	                  		{
	                  			ContentItem userSelectedMusic	=	arrUser.get(i);
	                  			userSelectedMusic.setPlaylistId(selectedPlaylist.getPlaylistId());
	                  			userSelectedMusic.setMiAddedID(BaseUtil.getCurrTimeToMillis());
	                  		}
	                  		
		                	// since we are no longer in multi selection mode we clean
	        	             // this up.
		                	// List view 에 등록 되어 있는 item view 들의 체크를 모두 해제한다.
	        	            mBrowserListview.clearChoices();
	        	            
	        	             for(int i=0; i < mBrowserListview.getChildCount(); i++)
	        	            	mBrowserListview.setItemChecked(i, false);
	        	              
	        	             // list view 를 NONE choice mode로 변경한다.
	        	             mBrowserListview.post(new Runnable() {
	      	                    @Override
	      	                    public void run() {
	      	                    	mBrowserListview.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
	      	                    }
	      	                });
	      	                 
		                	// notify data set changed
	 	                if(contentList.size() != 0)
	 	                	contentList.remove(0);
			        	// The row just removed is the Select All row that
			        	// changeQueuelistSelectMode inserted at index 0.
			        	mBrowserContentAdapter.notifyDataSetChanged();
                    	
			        	// Here the flag flips from true to false, which leaves select mode.
			        	m_bSelectMode = !m_bSelectMode;
			        	mBtnDone.setSelected(m_bSelectMode);
			        	
			        	mBtnDone.setVisibility(View.VISIBLE);
			        	
			        	// 다시 View가 전환 될때 All Checked 값을 초기화 하고 ListView의 SelectedItemData 를 초기화 하는 부분.
		    	        SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
		    	        SelectedItemDataManagerBrowser.getInstance().removeAllData();
		    	        
		    	        //db write
		    	        IGDBManager.sharedDBManager(m_ctx).insertMusic(arrUser);
		    	                	
	                }
                	else
                	{
                		// Removes the Select All row here too before the list is refreshed.
                		if(contentList.size() != 0)
                			contentList.remove(0);
    			       
                		mBrowserContentAdapter.notifyDataSetChanged();
    		        	
    		        	m_bSelectMode = !m_bSelectMode;                		
                		mBtnDone.setSelected(m_bSelectMode);
                		 mBtnDone.setVisibility(View.VISIBLE);
                		 // 다시 View가 전환 될때 All Checked 값을 초기화 하고 ListView의 SelectedItemData 를 초기화 하는 부분.
     	    	        SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
     	    	        SelectedItemDataManagerBrowser.getInstance().removeAllData();
     	    	        
     	    	      //db write
     	    	        IGDBManager.sharedDBManager(m_ctx).insertMusic(arrUser);
     	    	                	
                	}

                		// Closes both this screen and BrowseActivity, then sends message 13 to
                		// MainActivity's handler.
                		browseActivity.finish();
		        		finish();
		        		MainActivity.adMobHandler.sendEmptyMessage(13);
		        		break;
                	}
                	else
                	{
                		// Not in select mode: nothing is written, and the screen closes the same
                		// way.
                		browseActivity.finish();
                		finish();
                		MainActivity.adMobHandler.sendEmptyMessage(13);
                		break;
                	}
                	
                default:
                    break;
            }
        }
    };
    
    /**
     * Created while the activity is constructed, so it handles messages on the main looper and may
     * touch views.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case LIST_ADD:
                    for (int i = 0; i < arrListContents.size(); i++) {
                        ContentItem itemTmp = arrListContents.get(i);
                        if (itemTmp.getItemClass() == 8) {}
                    }
                    break;
                case LIST: {
                    Boolean bSendto = false;
                    // Appends every collected page to contentList and swaps in a fresh adapter. If
                    // any song (class 8) is present, the list enters select mode.
                    for (int i = 0; i < arrListContents.size(); i++) {
                        ContentItem itemTmp = arrListContents.get(i);

                        if(itemTmp.getItemClass() == 8)
                        	bSendto = true;
                        contentList.add(itemTmp);
                    }

                    mBrowserContentAdapter = new AMcnt_BrowserContent(m_ctx, contentList);
                    
                    mBrowserListview.setAdapter(mBrowserContentAdapter);

                    // Select mode is entered after the adapter is replaced, so the new adapter
                    // shows the edit elements and sees the "Select All Songs" row at position 0.
                    if(bSendto)
                    	changeQueuelistSelectMode();

                    break;
                }
                default:
                    break;
            }
        }
    };
    
   	// ListView에서 선택될 모드를 변경하는 부분.
    private void changeQueuelistSelectMode()
    {
    	//		다중 선택 모드로 들어간다.
    	m_bSelectMode = true;
    	// Tells the adapter to draw its selection elements on each row.
    	mBrowserContentAdapter.setM_bShowEditElements(m_bSelectMode);
    	mBtnDone.setSelected(m_bSelectMode);
    	
    	// 1.2 리스트뷰의 선택모드를 다중선택 모드로 변경 한다.
    	mBrowserListview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    	
    	// 2.1 리스트의 첫번째 row에 select All 을 추가한다.
        ContentItem itemAll = new ContentItem();

        itemAll.setTitle("Select All Songs");
        itemAll.setAlbumArt("");
        // Class -1 marks the Select All row; onItemClick toggles every row when it is tapped.
        itemAll.setItemClass(-1);
        itemAll.setAlbumFileName("Select All Sons");
        m_mapURL.put("Select All", "Select All Songs");
        // Inserting at index 0 shifts every song down by one position, which is why the done
        // handler skips key 0.
        contentList.add(0, itemAll);
        
        // 2.2 어댑터에 notify data set changed 를 호출
        mBrowserContentAdapter.notifyDataSetChanged();
        	
        // 2.3 선택 상태 저장소를 리스트 항목 수만큼 초기화한다.
        SelectedItemDataManagerBrowser	manager	=	SelectedItemDataManagerBrowser.getInstance();
        
        // Sized after the insertion, so the count includes the Select All row at index 0.
        manager.initSelectedItemData(mBrowserContentAdapter.getCount());
    }
    
    /**
     * True while the list is in multi-choice select mode; the done button and onItemClick branch
     * on it.
     */
    boolean        m_bSelectMode;
    boolean        m_bMultiSelection; //다중 선택 모드
    
    
	/**
	 * In select mode, taps on songs and on Select All update check marks; any other tap leaves
	 * select mode and may open a folder. Outside select mode, containers are opened and songs are
	 * toggled.
	 */
	@Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
            long l) {
        SelectedItemDataManagerBrowser manager = SelectedItemDataManagerBrowser.getInstance();
        
		if (m_bSelectMode) 
    	{
    		// A song tap first clears the Select All mark, then copies every recorded check state
    		// into the manager.
    		if (contentList.get(position).getItemClass() == 8) 
    		{
    			manager.setValue(0, false);
				mBrowserListview.setItemChecked(0, false);
				
				 SparseBooleanArray sba = mBrowserListview.getCheckedItemPositions();
    		   
    		     	// Writes false entries as well, so an unchecked row is also cleared in the
    		     	// manager.
    		     	for(int i=0; i<sba.size(); i++)
    		     	{
    		     		int DataIndex = sba.keyAt(i);
    		     		boolean bSelected = sba.valueAt(i);
    		     		if(bSelected)
    		     			manager.setValue(DataIndex, true);
    		     		else
    		     			manager.setValue(DataIndex, false);
    		     	}
	 	
			} 
    		else if (contentList.get(position).getItemClass() == -1) 
    		{
    			if (position == 0) 
    			{
    				// Toggles from the Select All state. If valueAt(0) is false, every entry
    				// becomes true and each position up to the adapter count is checked.
    				manager.changeAllValueTo(!manager.valueAt(0));
        			for (int i = 0; i < mBrowserContentAdapter.getCount(); i++) 
            		{
            			mBrowserListview.setItemChecked(i, manager.valueAt(0));
            		}
				}				
			} 
    		else 
    		{
    			// since we are no longer in multi selection mode we clean
                // this up.
    			// List view 에 등록 되어 있는 item view 들의 체크를 모두 해제한다.
                mBrowserListview.clearChoices();
                
                 // Leaves select mode before navigating, clearing both the list's checks and the
                 // manager's state.
                 for(int i=0; i < mBrowserListview.getChildCount(); i++)
                	mBrowserListview.setItemChecked(i, false);
                  
                 // list view 를 NONE choice mode로 변경한다.
                 mBrowserListview.post(new Runnable() {
                        @Override
                        public void run() {
                        	mBrowserListview.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
                        }
                    });
                 
                // notify data set changed
                mBrowserContentAdapter.notifyDataSetChanged();
                
                // 기존에 Selected 되었던 Data들 해제 하기 위해
                SelectedItemDataManagerBrowser.getInstance().setAllValueToFalse();
                SelectedItemDataManagerBrowser.getInstance().removeAllData();
    			
    			
    			arrList = new ArrayList<ContentItem>();
    			ContentItem data	=	contentList.get(position);
    			// Item classes 1 through 5 are treated as containers: the current folder is
    			// remembered and the child is browsed by its id.
    			if (data.getItemClass() == 1 || data.getItemClass() == 2
    					|| data.getItemClass() == 5 || data.getItemClass() == 4
    					|| data.getItemClass() == 3) 
    			{
    				//현재 리스트 정보 기억
        			mPrevBrowserId.push(BrowserPath);
        			mPrevBrowserName.push(BrowserName);
        			initBrowser(data.getId(),data.getTitle());
    			}
    			else if (data.getItemClass() == 8) 
    			{
    				if (position == 0) 
    				{
    					manager.changeAllValueTo(!manager.valueAt(0));
						for (int i = 0; i < mBrowserContentAdapter.getCount(); i++) 
						{
							mBrowserListview.setItemChecked(i, manager.valueAt(0));
						}
					} 
					else 
					{
						manager.setValue(0, false);
						mBrowserListview.setItemChecked(0, false);
						
						 SparseBooleanArray sba = mBrowserListview.getCheckedItemPositions();
			    		   
			    		     	for(int i=0; i<sba.size(); i++)
			    		     	{
			    		     		int DataIndex = sba.keyAt(i);
			    		     		boolean bSelected = sba.valueAt(i);
			    		     		if(bSelected)
			    		     			manager.setValue(DataIndex, true);
			    		     		else
			    		     			manager.setValue(DataIndex, false);
			    		     	}
					}
				}
    			
			}
    		
    	} 
		else 
    	{
    		// Outside select mode a container is opened the same way, without any selection
    		// cleanup first.
    		arrList = new ArrayList<ContentItem>();
    		ContentItem data	=	contentList.get(position);
            if (data.getItemClass() == 1 || data.getItemClass() == 2
                    || data.getItemClass() == 5 || data.getItemClass() == 4
                    || data.getItemClass() == 3) {
                //현재 리스트 정보 기억
	    	        	mPrevBrowserId.push(BrowserPath);
	    	        	mPrevBrowserName.push(BrowserName);
	    	        	initBrowser(data.getId(),data.getTitle());
            }
            else if (data.getItemClass() == 8) {
            	// Position 0 toggles every row from the manager's first value; any other song
            	// clears the first mark and copies the list's check states.
            	if (position == 0) {
                    manager.changeAllValueTo(!manager.valueAt(0));

                    for (int i = 0; i < mBrowserContentAdapter.getCount(); i++) {
                        mBrowserListview.setItemChecked(i, manager.valueAt(0));
                    }
                } else {
                    manager.setValue(0, false);
                    mBrowserListview.setItemChecked(0, false);
                    
                    SparseBooleanArray sba = mBrowserListview.getCheckedItemPositions();
        		   
        		     	for(int i=0; i<sba.size(); i++)
        		     	{
        		     		int DataIndex = sba.keyAt(i);
        		     		boolean bSelected = sba.valueAt(i);
        		     		if(bSelected)
        		     			manager.setValue(DataIndex, true);
        		     		else
        		     			manager.setValue(DataIndex, false);
        		     	}
                }
            }
	    	        
        }
	}	
	
//	서버에서 목록을 100개씩 가져와 arrListContents에 담는 Thread
    public class browseThread extends Thread {

        /**
         * Set only when a browse call fails, which ends the loop on its next test.
         */
        boolean bTerminate = false;

        @Override
        public void run() {
            System.out.println("starThread Browsing ");
            System.out.println("BrowserPath : " + BrowserPath);
            while (!bTerminate) {
                try {
                    // Requests up to 100 entries starting at offset nCur. An exception is treated
                    // the same as a null result.
                    arrContent = McntJniController.browse(BrowserPath, nCur, 100);
                } catch (Exception e) {
                    e.printStackTrace();
                    arrContent = null;
                }

                // Failure path: whatever pages were already collected are still shown, and then a
                // notice dialog is shown.
                if (arrContent == null) {
                    bTerminate = true;
					runOnUiThread(new Runnable() {
                        public void run() {

                            contentList.addAll(arrListContents);
                            mBrowserContentAdapter = new AMcnt_BrowserContent(BrowseContentActivity.this, contentList);
                            mBrowserListview.setAdapter(mBrowserContentAdapter);
                        }
                    });
                    runOnUiThread(new Runnable() {
                        public void run() {
                            setTitleMessageDialog("Notice","Empty location or bad network.");
                        }
                    });
                    // Goes back to the loop test, which now stops because bTerminate is true.
                    continue;
				}

                for (int i = 0; i < arrContent.arItems.length; i++) {
				    // Drops songs (class 8) that have no URI; every other entry is wrapped as
				    // ContentInfo and tagged with the server UDN.
				    if (!(arrContent.arItems[i].getItemClass() == 8 && (arrContent.arItems[i].getURI() == null || arrContent.arItems[i].getURI().equals("")))) {
				        ContentItem info = new ContentInfo(arrContent.arItems[i]);
				        info.setContentUdn(BrowserUdn);
				        arrListContents.add(info);
				    }
                }
                // For a folder of 250 items: offset 0 returns 100, so nCur becomes 100, then 200,
                // then 250. Since 250 >= 250, LIST is sent and the loop exits.
                nCur = nCur + arrContent.nCnt;
                // Also stops when a page returns no items; otherwise nCur would not move and the
                // same offset would be requested forever.
                if (nCur >= arrContent.nTotalCnt || arrContent.nCnt <= 0) {
                    mHandler.sendEmptyMessage(LIST);
                    break;
                }
            }

            // Reached after either exit from the loop, so the loading dialog closes on success and
            // on failure.
            if (progDlg.isShowing()) 
        	{
            	progDlg.dismiss();
			}
            
        }
    }
}
