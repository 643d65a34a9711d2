/*
 * Shows TIDAL playlist categories as a two-column grid of square tiles inside a parent container
 * fragment. onCreate starts the category request through TIDALSession. The callback parses the
 * JSON array reply into arrPlaylists and posts a refresh to mMainHandler, which onCreateView
 * creates on the UI thread together with the views and adapter. Tapping a tile posts message 0 to
 * the same handler, which builds a TIDAL_Menu_Playlists_SecondView and asks the parent
 * BaseContainerFragment to swap it in; the search button opens a dialog that does the same with a
 * TIDAL_Search. The loading overlay is driven by bProgressDisable through getProgress, and
 * bViewShow records that the user has moved on to a child screen.
 */
package com.renlatra;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.browser.Browser;
import com.ixvetor.fragment.BaseContainerFragment;
import com.squareup.picasso.Picasso;
import com.renlatra.playlist.TIDAL_Menu_Playlists_SecondView;
import com.renlatra.search.TIDAL_Search;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TIDAL_Menu_Playlists extends Fragment{
	private static final String TAG = "TIDAL_Menu_Playlists";
    /** Navibar */
    private Button mBtnNaviLeft1;
    private Button mBtnNaviLeft2;
    private Button mBtnNaviRight1;
    private Button mBtnNaviRight2 = null;
	private TextView mTxtNaviTitle = null;
	
	private ViewGroup mViewGroup = null;
	private RecyclerView recyclerview = null;									// Recycler ListView
	
	private FrameLayout mProgressLoading = null;
	/**
	 * True means the loading overlay should be hidden, as read by getProgress. It starts false and
	 * becomes true once the request finishes, fails or returns null, so a view rebuilt afterwards
	 * never shows the overlay again.
	 */
	private boolean bProgressDisable = false;
	
	/** Handler */
	private final static int NOTIFYDATASETCHANGED = 0xAB00;
	/**
	 * Created in onCreateView, so it is null until the first view exists. Its messages run on the
	 * UI thread: code 0 carries a TIDALItem to open, and NOTIFYDATASETCHANGED refreshes the grid.
	 */
	public Handler mMainHandler = null;
	
	/** Loading */
	private ArrayList<TIDALItem> arrPlaylists = null;
	/**
	 * Holds no data of its own and reads arrPlaylists directly, so the instance replaced in
	 * onCreateView shows the same entries as the one made here.
	 */
	private TIDAL_Menu_PlaylistsAdapter adapter = null;
	
	/**
	 * Side length in pixels of each square tile, half the screen width; on a 1080-pixel-wide
	 * screen each tile is 540 by 540.
	 */
	int colWidth = 0;
	
	/**
	 * Set true just before navigating to a playlist category or a search, so that when the view is
	 * rebuilt on return the loading overlay stays hidden.
	 */
	private boolean bViewShow = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Filled once and kept for the fragment's lifetime. getPlaylists appends to it, so the
		// request is made in onCreate rather than onCreateView, and a rebuilt view reuses the
		// loaded entries.
		arrPlaylists = new ArrayList<TIDALItem>();
		adapter = new TIDAL_Menu_PlaylistsAdapter();
    	bViewShow = false;
    	// The request starts before any view exists. If it answers first, getProgress skips the
    	// missing overlay, and the view created later reads bProgressDisable instead.
    	getPlaylists(MainActivity.tidal_countryCode );
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mViewGroup = (ViewGroup) inflater.inflate(R.layout.layout_tidal_normal_norecyclerview_drawer, container, false);
		
		/** Navibar */
	    mBtnNaviLeft1 = (Button) mViewGroup.findViewById(R.id.btn_left1_navibar);
	    mBtnNaviLeft2 = (Button) mViewGroup.findViewById(R.id.btn_left2_navibar);
	    mBtnNaviRight1 = (Button) mViewGroup.findViewById(R.id.btn_right1_navibar);
	    mBtnNaviRight2 = (Button) mViewGroup.findViewById(R.id.btn_right2_navibar);
	    mTxtNaviTitle = (TextView) mViewGroup.findViewById(R.id.txt_center_navibar);
	    mProgressLoading = (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);
	    recyclerview = (RecyclerView)mViewGroup.findViewById(R.id.recycler_view);
	    
	    // Fixed size lets the grid skip relayout of the RecyclerView itself when items change.
	    recyclerview.setHasFixedSize(true);
	    recyclerview.setFocusable(false);
	    
	    colWidth = MainActivity.screenWidth/2;
	    
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
	    gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
	    gridLayoutManager.setAutoMeasureEnabled(true);
        // Every position spans one of the two columns, so tiles fill row by row, two per row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
        	 @Override
        	 public int getSpanSize(int position) {
        	     return 1;
        	 }
        });
        
        recyclerview.setLayoutManager(gridLayoutManager);
        
	    /** Skin 적용 */
	    initSkinNavibar();
	  	
		/** ProgressBar */
		if(!bViewShow && !bProgressDisable) {
			// First showing while the request may still be running: the overlay is made visible,
			// then hidden again if Browser.bTidalProgress is set.
			bProgressDisable = false;
	        getProgress();
	        
	        if(Browser.bTidalProgress) {
	        	bProgressDisable = true;
		    	getProgress();
	        }
	        	
		} else {
			// Either the user is returning from a child screen or loading has already ended, so
			// the overlay is hidden.
			bProgressDisable = true;
	        getProgress();
		}
	    
	    // A fresh adapter is attached to each new RecyclerView; it reads the arrPlaylists already
	    // filled by the request.
	    adapter = new TIDAL_Menu_PlaylistsAdapter();
	    recyclerview.setAdapter(adapter);
	    
		// Handler() binds to the looper of the thread running onCreateView, the UI thread. Posting
		// here therefore moves the network callback's refresh and the tile clicks onto that
		// thread.
		mMainHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch(msg.what) {
					case 0: {
						// Messages that arrive after the fragment has been detached are dropped.
						if(getActivity() != null) {
							TIDALItem cellItem = (TIDALItem) msg.obj;
							if(cellItem != null) {
								bViewShow = true;
								
								TIDAL_Menu_Playlists_SecondView newFinal = new TIDAL_Menu_Playlists_SecondView();
								Bundle args = new Bundle();
								args.putString("strNaviTitle", cellItem.getName());
								args.putString("strPath", cellItem.getPath());
								args.putInt("nTidalType", 0);
								// The image id has its hyphens turned into path separators and is
								// then wrapped in the host prefix and a 684x684 size suffix; for
								// example, an id ab-cd becomes images/ab/cd/684x684.jpg under the
								// host.
								String _imageUrl = cellItem.getImage();
    	                        String imageUrl = null; 
    	                        if(_imageUrl != null && _imageUrl.length() != 0) {
    	                        	imageUrl = _imageUrl.replace("-", "/");
    	                            
    	                        }
    	                        imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl +  "/684x684.jpg";
								args.putString("strAlbumArt", imageUrl);
								newFinal.setArguments(args);
								
								((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);
							}
						}
					}
					break;
					case NOTIFYDATASETCHANGED: {
						if(getActivity() != null) {
							adapter.notifyDataSetChanged();
						}
					}
					break;
				}
			}
		};

		return mViewGroup;
    }
	
	/**
	 * Asks TIDALSession for the playlist categories of the given country and turns the JSON array
	 * reply into TIDALItem entries appended to arrPlaylists. Every outcome ends with the overlay
	 * hidden: a null reply, a parsed reply or a parse error. Only a completed parse posts
	 * NOTIFYDATASETCHANGED, and it goes through mMainHandler so the adapter is touched on the UI
	 * thread.
	 */
	public void getPlaylists(String country){
		TIDALSession.getPostMenuPlaylists(new TIDALCallBack.TIDALResponseCallback() {
			@Override
			public void onResponse(String res) {
				// With a null response nothing is parsed and the spinner is hidden; with a detached
				// fragment nothing happens.
				if(getActivity() != null && res == null) {
					bProgressDisable = true;
					getProgress();
				}
				if(getActivity() != null && res != null) {
					try {
						JSONArray jsonArray = new JSONArray(res);
						// Each object must carry all seven keys read below. A missing key throws
						// JSONException, which stops the loop with the earlier entries already
						// appended and skips the refresh.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonChiled = jsonArray.getJSONObject(i);
							
							TIDALItem item = new TIDALItem();
							item.setSection(0);
							item.setPath(jsonChiled.getString("path"));
							item.setName(jsonChiled.getString("name"));
							item.setHasPlaylists(jsonChiled.getString("hasPlaylists"));
	                        item.setHasArtists(jsonChiled.getString("hasArtists"));
	                        item.setHasAlbums(jsonChiled.getString("hasAlbums"));
	                        item.setHasTracks(jsonChiled.getString("hasTracks"));
	                        item.setImage(jsonChiled.getString("image"));
							
	                        arrPlaylists.add(item);
						}
						
						// The overlay is hidden before the refresh. bProgressDisable stays true,
						// so later views start without it.
						bProgressDisable = true;
						getProgress();
						
						// mMainHandler is still null if the reply beats onCreateView; the adapter
						// created there reads arrPlaylists anyway.
						if(mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
						
					} catch (JSONException e) {
						// Hides the overlay on a malformed reply so the screen does not stay in
						// the loading state.
						e.printStackTrace();
						
						bProgressDisable = true;
						getProgress();
					}
				}
			}
		}, country);
	}
	
	/**
	 * Shows or hides the loading overlay according to bProgressDisable, posting the change to the
	 * UI thread so it can be called from the network callback. Does nothing while the fragment is
	 * detached or before onCreateView has found the overlay.
	 */
	public void getProgress() {
        if(getActivity() != null) {
        	if(bProgressDisable) {
        		if(mProgressLoading != null) {
        			getActivity().runOnUiThread(new Runnable() {
                		public void run() {
                			mProgressLoading.setVisibility(View.GONE);
                		}
                	});
        		}
        	} else {
        		if(mProgressLoading != null) {
        			getActivity().runOnUiThread(new Runnable() {
                		public void run() {
                			mProgressLoading.setVisibility(View.VISIBLE);
                		}
                	});
        		}
        	}
        }
	}
	
	/** Skin */
    public void initSkinNavibar() {
    	/** Left */
    	mBtnNaviLeft1.setVisibility(View.VISIBLE);
    	// Called from onCreateView after the buttons are found, so the fields are set here. On the
    	// left, back opens the exit dialog and menu opens the app's side menu.
    	mBtnNaviLeft1.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
    	
    	mBtnNaviLeft2.setVisibility(View.VISIBLE);
    	mBtnNaviLeft2.setBackgroundResource(R.drawable.selector_topnavi_btn_menu);

		/** Center */
		mTxtNaviTitle.setText("Playlists");
		mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);
		
		/** Right */
		mBtnNaviRight1.setVisibility(View.GONE);

		// The right slot shows only the search button, labelled with the same string as the search
		// dialog's title.
		mBtnNaviRight2.setVisibility(View.VISIBLE);
		mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_search);
		mBtnNaviRight2.setText(R.string.search_hint);
		
		mBtnNaviLeft1.setOnClickListener(onBackClickListener);
		mBtnNaviLeft2.setOnClickListener(onMenuClickListener);
		mBtnNaviRight2.setOnClickListener(onSearchClickListner);
    }
    
    /**
     * Back asks before leaving. The dialog's positive button, labelled with the cancel string,
     * only closes it, while the negative button, labelled exit, leaves TIDAL.
     */
    private View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            customAlertDialogExit(R.string.exit, R.string.exit_tidal, R.string.cancel, R.string.exit);
        }
    };
    
    private View.OnClickListener onMenuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The side menu is opened by MainActivity through its own handler, not by this
			// fragment.
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.TIDAL_MENU_OFEN);
		}
	};
	
    private View.OnClickListener onSearchClickListner = new View.OnClickListener() {
    	@Override
		public void onClick(View v) {
    		createNewSearch();
		}
	};
	
    /** Custom Alert */

    private void customAlertDialogExit(final int title, final int message, final int positive, final int negative) {
    	// Builds a two-button confirmation dialog from string resources, where a message of -1
    	// hides the message line. The work is posted to the UI thread and skipped while detached.
    	if(getActivity() != null) {
    		getActivity().runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				AlertDialog.Builder customAlertBuildUpdate = new AlertDialog.Builder(getActivity());
			        final AlertDialog customAlertUpdate = customAlertBuildUpdate.create(); 
			        
			        LayoutInflater customInflaterUpdate = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			        View customView2 = customInflaterUpdate.inflate(R.layout.alert_setup_customnotice, null);
			        TextView txt_notice = (TextView) customView2.findViewById(R.id.txt_alert_notice);
			        TextView txt_message = (TextView) customView2.findViewById(R.id.txt_alert_message);
			        Button btn_positive = (Button) customView2.findViewById(R.id.btn_alert_positive);
			        Button btn_nagative = (Button) customView2.findViewById(R.id.btn_alert_nagative);
			        
			        txt_notice.setText(title);
			        txt_notice.setTypeface(MainActivity.SYSTEM_BOLD_FONT); //BOLD
			        if(message == -1) {
			        	txt_message.setVisibility(View.GONE);
			        } else { 
			        	txt_message.setVisibility(View.VISIBLE);
			        	txt_message.setText(message);
			        }
			        
			        txt_message.setTypeface(MainActivity.SYSTEM_FONT);
			        
			        btn_positive.setTypeface(MainActivity.SYSTEM_FONT);
			        btn_nagative.setTypeface(MainActivity.SYSTEM_FONT);
			        
			        btn_positive.setText(positive);
			        btn_nagative.setText(negative);
			        
			        btn_nagative.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							customAlertUpdate.dismiss();

				            MainActivity.nTidalMenuIndex = 1;
				            MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
						}
					});
			        
			        btn_positive.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							customAlertUpdate.dismiss();
						}
					});
			        
			        // The custom layout is set after show(), once the dialog window exists, and
			        // replaces the builder's default content.
			        customAlertUpdate.show(); 
			        customAlertUpdate.setContentView(customView2);
			        // Set Cancel
			        customAlertUpdate.setCanceledOnTouchOutside(false);
			    }
    		});
    	}
    }
    
  	/**
  	 * Opens a text-entry dialog in which the keyboard's Done action and the positive button run
  	 * the same check. Non-empty text opens a TIDAL_Search whose title shows the text as typed and
  	 * whose path is the URL-encoded text. Empty text closes this dialog and shows a notice
  	 * instead.
  	 */
  	protected void createNewSearch() {

        AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity()); 
        final AlertDialog AD = ADB.create(); 
        
        LayoutInflater mChangeNameFromTempo = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = mChangeNameFromTempo.inflate(R.layout.layout_dialog_deezer, null);
        final EditText dialog_edittext = (EditText) customView.findViewById(R.id.dialog_playlist_edittext); //입력 박스
        TextView titleTextView = (TextView)customView.findViewById(R.id.dialog_playlist_title);		// 제목 텍스트 뷰
        titleTextView.setText(R.string.search_hint);
        final Button postiButton = (Button)customView.findViewById(R.id.dialog_playlist_btn_positive);		// 확인 버튼
        Button negativeButton = (Button)customView.findViewById(R.id.dialog_playlist_btn_negative);	// 취소 버튼

        dialog_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            	if(actionId == EditorInfo.IME_ACTION_DONE) {
            		Editable E = dialog_edittext.getText();
    		        String UserInputString = E.toString();
    		        
					if(!UserInputString.equals("") && UserInputString != null) {
						bViewShow = true;
						// Only the path is encoded for use in a URL; the navigation title keeps
						// the raw input.
						String _UserInputString = TIDALSession.getEncodeURLComponent(UserInputString);
						
						TIDAL_Search search = new TIDAL_Search();
						Bundle args = new Bundle();
						args.putString("strNaviTitle", "Search:" + UserInputString);
						args.putString("strPath", _UserInputString);
						search.setArguments(args);
						
						((BaseContainerFragment) getParentFragment()).replaceFragment(search, true);
						AD.dismiss();	
					} else {
						AD.dismiss();
						setTitleMessageDialog(R.string.notice, R.string.please_enter_search_name);
					}
            	}
            	// Returning false leaves the editor action unconsumed, so the default Done
            	// handling still runs.
            	return false;
            }
        });

        postiButton.setOnClickListener(new View.OnClickListener() { //확인 버튼 눌렀을 때
			@Override
			public void onClick(View view) {
				Editable E = dialog_edittext.getText();
		        String UserInputString = E.toString();
		        
				if(!UserInputString.equals("") && UserInputString != null) {
					bViewShow = true;
					String _UserInputString = TIDALSession.getEncodeURLComponent(UserInputString);
					
					TIDAL_Search search = new TIDAL_Search();
					Bundle args = new Bundle();
					args.putString("strNaviTitle", "Search:" + UserInputString);
					args.putString("strPath", _UserInputString);
					search.setArguments(args);
					
					((BaseContainerFragment) getParentFragment()).replaceFragment(search, true);
					AD.dismiss();	
				} else {
					AD.dismiss();
					setTitleMessageDialog(R.string.notice, R.string.please_enter_search_name);
				}
			}
		});

        negativeButton.setOnClickListener(new View.OnClickListener() { //취소
			@Override
			public void onClick(View view) {
	        	AD.dismiss();				
			}
		});
        AD.show();
        AD.setContentView(customView);
        // Clearing these flags lets the EditText in the custom view take focus and the soft
        // keyboard, which is then kept visible.
        AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
  	
    /**
     * Shows a one-button notice with a title and message from string resources, posted to the UI
     * thread; the search dialog uses it when the entered text is empty.
     */
    public void setTitleMessageDialog(final int title, final int message) {
    	if(getActivity() != null) {
    		getActivity().runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity()); 
    		        final AlertDialog AD = ADB.create(); 
    		        
    		        LayoutInflater mMakePlaylistFromTracks = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		        View customView = mMakePlaylistFromTracks.inflate(R.layout.layout_dialog_common_deezerlist, null);
    		        /** 레이아웃 지정하기 */
    		        TextView titleTextView = (TextView)customView.findViewById(R.id.dialog_list_title);	//제목 텍스트뷰 
    		        TextView messageTextView = (TextView)customView.findViewById(R.id.dialog_list_message); //메시지 텍스트뷰
    		        messageTextView.setVisibility(View.VISIBLE);
    		        messageTextView.setGravity(Gravity.CENTER);
    		        Button cancelBtn = (Button)customView.findViewById(R.id.dialog_list_btn_cancel);	// 확인 버튼
    		        
    		        cancelBtn.setText(R.string.ok);
    		        
    		        titleTextView.setText(title);
    		        messageTextView.setText(message);
    		        
    		        titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
    		        cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);
    		        messageTextView.setTypeface(MainActivity.SYSTEM_FONT);
    		        
    		        cancelBtn.setOnClickListener(new View.OnClickListener() {
    					@Override
    					public void onClick(View v) {
    						AD.dismiss();
    					}
    				});
    		        
    		        AD.show();
    		        AD.setContentView(customView);
    			}
    		});
    	}
    }
    
	/**
	 * Binds arrPlaylists entries to square tiles, each showing background art, a title and an icon
	 * chosen by the entry's path.
	 */
	private class TIDAL_Menu_PlaylistsAdapter extends RecyclerView.Adapter<ViewHodler>{
		public TIDAL_Menu_PlaylistsAdapter() {
		} 

		@Override
		public int getItemCount() {
			return arrPlaylists.size();
		}
		
		@Override
		public void onBindViewHolder(ViewHodler cell, final int position) { 
			final TIDALItem cellItem = arrPlaylists.get(position);
			// Every tile is forced to colWidth by colWidth, giving a square whatever size the item
			// layout declares.
			cell.itemView.setLayoutParams(new AbsListView.LayoutParams(colWidth, colWidth));
			cell.text_title.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
			
			String _imageUrl = cellItem.getImage();
            String imageUrl = null; 
            if(_imageUrl != null && _imageUrl.length() != 0) {
            	imageUrl = _imageUrl.replace("-", "/");
                
            }
            
            imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl +  "/684x684.jpg";
            if(imageUrl.trim().length() == 0) {
            	cell.image_bg.setImageResource(R.drawable.icon_trans);
            } else {
            	Picasso.with(getActivity())
	                .load(imageUrl)
	                .error(R.drawable.icon_trans)
	                .placeholder(R.drawable.icon_trans)
	                .into(cell.image_bg);
            }
			
			cell.text_title.setTextColor(Color.WHITE);
			cell.text_title.setText(cellItem.getName());
			
			String path = cellItem.getPath();
			
			// Known category paths get their own icon. Any other path gets the transparent icon,
			// which also clears an icon left by an earlier bind.
			if(path.equals("relax")) {
				cell.image_icon.setImageResource(R.drawable.icon_tidal_relax);
			} else if(path.equals("party")) {
				cell.image_icon.setImageResource(R.drawable.icon_tidal_party);
			} else if(path.equals("workout")) {
				cell.image_icon.setImageResource(R.drawable.icon_tidal_workout);
			} else if(path.equals("love")) {
				cell.image_icon.setImageResource(R.drawable.icon_tidal_love);
			} else if(path.equals("concentrate")) {
				cell.image_icon.setImageResource(R.drawable.icon_tidal_focus);
			} else if(path.equals("dinner")) {
				cell.image_icon.setImageResource(R.drawable.icon_tidal_dinner);
			} else if(path.equals("guests")) {
				cell.image_icon.setImageResource(R.drawable.icon_tidal_celebrities);
			} else if(path.equals("history")) {
				cell.image_icon.setImageResource(R.drawable.icon_tidal_history);
			} else if(path.equals("seasonal")) {
				cell.image_icon.setImageResource(R.drawable.icon_tidal_seasonal);
			} else if(path.equals("media")) {
				cell.image_icon.setImageResource(R.drawable.icon_tidal_media);
			} else if(path.equals("charts")) {
				cell.image_icon.setImageResource(R.drawable.icon_tidal_charts);
			} else if(path.equals("events")) {
				cell.image_icon.setImageResource(R.drawable.icon_tidal_events);
			} else {
				cell.image_icon.setImageResource(R.drawable.icon_trans);
			}
		}

		@Override
		public int getItemViewType(int position) {
			// Each position is its own view type, so RecyclerView reuses a holder only for the
			// same position.
			return position;
		}

		@Override
		public ViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
			View sView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_tidal_menu_playlists, parent, false);
			return new ViewHodler(sView);
		}
	}
	
	/**
	 * Holds the three views of one tile and sends a tap on it to mMainHandler as message 0,
	 * together with the entry at the holder's current position.
	 */
	private class ViewHodler extends RecyclerView.ViewHolder {
        ImageView image_bg;
        ImageView image_icon;
		TextView text_title;
		
		public ViewHodler(View convertView) {
			super(convertView);					
			image_bg = (ImageView) convertView.findViewById(R.id.image_tidal_bg_albumart);
			image_icon = (ImageView) convertView.findViewById(R.id.image_tidal_icon);
			text_title = (TextView) convertView.findViewById(R.id.text_tidal_title);
			convertView.setOnClickListener(mOnClickListener);
		}
		
		private View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TIDALItem item = arrPlaylists.get(getPosition());
				
				Message msg = new Message();
				msg.what = 0;
				// The entry is looked up at tap time from getPosition(), the holder's current
				// adapter position, and onCreateView's handler opens it on the UI thread.
				msg.obj = arrPlaylists.get(getPosition());
				
				mMainHandler.sendMessage(msg);
			}
		};
	}
}
