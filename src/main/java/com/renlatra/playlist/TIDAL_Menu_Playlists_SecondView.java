/*
 * A fragment that fetches one batch of playlists for the path it receives in its arguments and
 * lists them under a header row. onCreate starts the request, and the response callback appends
 * items to arrPlaylistDetail, which every adapter instance reads. UI work is routed through
 * mMainHandler: a data-changed message refreshes the list, and a what=1 message carrying a clicked
 * item replaces this fragment in its parent container with a track view. The search button opens a
 * dialog that pushes a search fragment the same way. bProgressDisable decides whether getProgress
 * shows or hides the loading overlay.
 */
package com.renlatra.playlist;

import android.app.AlertDialog;
import android.content.Context;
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
import com.renlatra.TIDALCallBack;
import com.renlatra.TIDALItem;
import com.renlatra.TIDALSession;
import com.renlatra.search.TIDAL_Search;
import com.renlatra.tracks.TIDAL_FinalView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TIDAL_Menu_Playlists_SecondView extends Fragment{
	private static final String TAG = TIDAL_Menu_Playlists_SecondView.class.getSimpleName();
	/**
	 * Handler message code for refreshing the adapter; it only needs to differ from the row-click
	 * code 1 handled in the same switch.
	 */
	private static final int NOTIFYDATASETCHANGED = 43776;
	
 	private Button mBtnNaviLeft1, mBtnNaviLeft2, mBtnNaviRight1;
 	private Button mBtnNaviRight2 = null;
 	private TextView mTxtNaviTitle = null;
 	
 	private ViewGroup mViewGroup = null;
 	private RecyclerView recyclerview = null;

 	private FrameLayout mProgressLoading = null;
 	/**
 	 * True means the loading overlay should be hidden; getProgress reads it every time it runs.
 	 */
 	private boolean bProgressDisable = false;
 	
 	public Handler mMainHandler = null;
 	private ArrayList<TIDALItem> arrPlaylistDetail = null;
 	private TIDAL_Menu_Playlists_SecondViewAdapter adapter = null;
 	int colWidth = 0;
 	
 	/**
 	 * Set to true whenever this fragment navigates away (row click or search). When the view is
 	 * rebuilt on return, the data is already in the list, so onCreateView hides the spinner
 	 * instead of showing it.
 	 */
 	private boolean bViewShow = false;
 	
 	/**
 	 * Arguments copied in onCreate; the header row and the navigation bar reuse them.
 	 */
 	private String strPath = null;
 	private String strNaviTitle = null;
 	private int nTidalType = 0;
 	private String strAlbumArt = null;
 	
 	
 	private View.OnClickListener onBackClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v)
		{
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
		}
	};

	private View.OnClickListener onMenuClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.TIDAL_MENU_OFEN);
		}
	};
	
	private View.OnClickListener onSearchClickListner = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			createNewSearch();
		}
	};
	
 	@Override
 	public void onCreate(Bundle savedInstanceState)
 	{
 		super.onCreate(savedInstanceState);
 		
 		// The list is created once per fragment instance, so adapters created later in
 		// onCreateView still see items that arrived earlier.
 		arrPlaylistDetail = new ArrayList<TIDALItem>();
 		adapter = new TIDAL_Menu_Playlists_SecondViewAdapter();
 		
 		bViewShow = false;
 		
 		Bundle bundle = this.getArguments();
        if (bundle != null) {
        	strNaviTitle = bundle.getString("strNaviTitle");
        	nTidalType = bundle.getInt("nTidalType");
        	strPath = bundle.getString("strPath");
        	strAlbumArt = bundle.getString("strAlbumArt");
        	
        	// A single request with limit 999 and offset 0; no further pages are requested. It
        	// starts before any view exists.
        	getPlaylists(strPath, 999, 0,  MainActivity.tidal_countryCode);
        }
 	}

 	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
 	{
 		mViewGroup =  (ViewGroup) inflater.inflate(R.layout.layout_tidal_normal_norecyclerview_drawer, container, false);
 		
 		mBtnNaviLeft1 = (Button) mViewGroup.findViewById(R.id.btn_left1_navibar);
 		mBtnNaviLeft2 = (Button) mViewGroup.findViewById(R.id.btn_left2_navibar);
 		mBtnNaviRight1 = (Button) mViewGroup.findViewById(R.id.btn_right1_navibar);
 		mBtnNaviRight2 = (Button) mViewGroup.findViewById(R.id.btn_right2_navibar);
 		mTxtNaviTitle = (TextView) mViewGroup.findViewById(R.id.txt_center_navibar);
 		
 		mProgressLoading = (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);
 		
 		recyclerview = (RecyclerView) mViewGroup.findViewById(R.id.recycler_view);
 		
 		recyclerview.setHasFixedSize(true);
 		recyclerview.setFocusable(false);
 		
 		// Header rows use this as their width and half of it as their height, so a 1080-pixel-wide
 		// screen gives a 1080x540 header.
 		colWidth = MainActivity.screenWidth;
 		
 		GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
 		
 		gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
 		gridLayoutManager.setAutoMeasureEnabled(true);
 		
 		
 		// Both branches return 2, the full span count, so every item, header or playlist, fills a
 		// whole row of the two-span grid.
 		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                TIDALItem item = arrPlaylistDetail.get(position);
                
                switch(item.getSection())
                {
                case -1: {
                		return 2;
                	}
                
                default:
                    return 2;
                }
            }
        });
		
 		recyclerview.setLayoutManager(gridLayoutManager);
 		
 		adapter.notifyDataSetChanged();
 		initSkinNavibar();
 	
 		// On first display the overlay is shown (bProgressDisable is false), then hidden again at
 		// once if Browser.bTidalProgress is set. On a rebuilt view (bViewShow true) or after
 		// loading finished, it is hidden directly.
 		if(bViewShow == false && !bProgressDisable)
 		{
 			bProgressDisable = false;
 			getProgress();
 			
 			if(Browser.bTidalProgress == true)
 			{
 				bProgressDisable = true;
 	 			getProgress();
 			}
 		}
 		else
 		{
 			bProgressDisable = true;
 			getProgress();
 		}
 		
 		// A fresh adapter replaces the one made in onCreate. It reads the shared
 		// arrPlaylistDetail, so rows already loaded appear as soon as it is attached.
 		adapter = new TIDAL_Menu_Playlists_SecondViewAdapter();
 		recyclerview.setAdapter(adapter);
 		
 		// Created with the no-argument constructor while onCreateView runs on the main thread, so
 		// handleMessage runs there too. Until this line runs, the field is null and the response
 		// callback skips its refresh message.
 		mMainHandler = new Handler()
 		{
 			@Override
 			public void handleMessage(Message msg)
 			{
 				switch(msg.what)
 				{
 				case 1:
 				{
 					if(getActivity() != null)
 					{
 						// msg.obj is the TIDALItem of a tapped playlist row, sent by ViewHodler's
 						// click listener.
 						TIDALItem cellItem = (TIDALItem) msg.obj;
 						if(cellItem != null)
 						{
 			 	 	 		bViewShow = true;
 			 	 	 		
 			 	 	 		TIDAL_FinalView newFinal = new TIDAL_FinalView();
 			 	 	 		Bundle args = new Bundle();
 			 	 	 		args.putString("strNaviTitle", cellItem.getTitle());
 			 		        args.putString("strUUID", cellItem.getUuid());
 			 		        args.putInt("nTidalType", 0);
 			 		        
 			 		       String _imageUrl = cellItem.getImage();
 			 		       
 				 	        if(_imageUrl != null && _imageUrl.length() != 0)
 				 	        {
 				 	        	// The image id has its dashes turned into slashes, so "ab-cd"
 				 	        	// becomes "ab/cd", and is placed in a fixed 480x320 image path.
 				 	        	// With no image id, strAlbumArt is simply not put into the
 				 	        	// arguments.
 				 	        	_imageUrl = _imageUrl.replace("-", "/");
 				 	        	_imageUrl = "http://resources.wimpmusic.com/images/" + _imageUrl + "/" + "480x320" + ".jpg";
 				 	        	args.putString("strAlbumArt", _imageUrl);
 				 	        }
 				 	        
 			 		        // The parent fragment must be a BaseContainerFragment; any other
 			 		        // parent makes the cast on the next line throw ClassCastException.
 			 		        newFinal.setArguments(args);
 			 		        ((BaseContainerFragment) TIDAL_Menu_Playlists_SecondView.this.getParentFragment()).replaceFragment(newFinal, true);
 						}
 					}
 				}
 				break;
 				
 				case NOTIFYDATASETCHANGED:
 				{
 					if(getActivity() != null)
 					{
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
 	 * Appends results to arrPlaylistDetail; it never clears the list. A null response only hides
 	 * the spinner; a fragment that is already detached changes nothing.
 	 */
 	public void getPlaylists(String path, int limit, int offset, String country)
 	{
 		// getProgress posts to the UI thread, and the list refresh goes through mMainHandler, so
 		// this callback can run on any thread.
 		TIDALSession.getPostPlaylists(new TIDALCallBack.TIDALResponseCallback() 
 		{
 			public void onResponse(String res)
 			{
 				if(getActivity() != null)
 				{
 					if(res != null)
 	 				{
 						try
 						{
 							JSONObject jsonObject = new JSONObject(res);
 							// A missing "items" array throws JSONException, which only hides the
 							// spinner. If one entry lacks a required field, the entries before it
 							// stay appended but no refresh message is sent.
 							JSONArray jsonArray = jsonObject.getJSONArray("items");
 							
 							// header row shown above the playlists
 							if( jsonArray.length() > 0 )
 							{
 								// Only added when at least one playlist came back, so an empty
 								// array leaves the list empty. Its section value -1 is what the
 								// adapter and the click listener test for.
 								TIDALItem selection0 = new TIDALItem();
 								selection0.setSection(-1);
 								selection0.setSectionHeader(TIDALItem.SECTIONHEADER_PLAYLISTS);
 								selection0.setImage(strAlbumArt);
 								selection0.setPath(strPath);
 								selection0.setTitle(strNaviTitle);
 								arrPlaylistDetail.add(selection0);
 							}
 							
 							for(int i = 0; i < jsonArray.length(); i++)
 							{
 								JSONObject jsonChiled = jsonArray.getJSONObject(i);
 								TIDALItem itemPlayist = new TIDALItem();
 								itemPlayist.setSection(1);
 								itemPlayist.setUuid(jsonChiled.getString("uuid"));
 								itemPlayist.setTitle(jsonChiled.getString("title"));
 								itemPlayist.setNumberOfTracks(jsonChiled.getString("numberOfTracks"));
 								
 								// The "creator" object itself is required, but each of its fields
 								// is optional. isNull is true for both a missing key and a JSON
 								// null, and in either case the setter is skipped.
 								if(jsonChiled.getJSONObject("creator").isNull("id") == false)
 								{
 									itemPlayist.setCreator_id(jsonChiled.getJSONObject("creator").getString("id"));	
 								}
 								
 								if(jsonChiled.getJSONObject("creator").isNull("name") == false)
 								{
 									itemPlayist.setCreator_name(jsonChiled.getJSONObject("creator").getString("name"));
 								}
 								
 								if(jsonChiled.getJSONObject("creator").isNull("type") == false)
 								{
 									itemPlayist.setCreator_type(jsonChiled.getJSONObject("creator").getString("type"));	
 								}
 								
 								// These fields are required: getString throws JSONException if any
 								// is absent, and it turns numeric or boolean values into their
 								// string form.
 								itemPlayist.setDescription(jsonChiled.getString("description"));
 								itemPlayist.setDuration(jsonChiled.getString("duration"));
 								itemPlayist.setLastUpdated(jsonChiled.getString("lastUpdated"));
 								itemPlayist.setCreated(jsonChiled.getString("created"));
 								itemPlayist.setType(jsonChiled.getString("type"));
 								itemPlayist.setPublicPlaylist(jsonChiled.getString("publicPlaylist"));
 								itemPlayist.setUrl(jsonChiled.getString("url"));
 								itemPlayist.setImage(jsonChiled.getString("image"));
 								itemPlayist.setPopularity(jsonChiled.getString("popularity"));
 								
 								arrPlaylistDetail.add(itemPlayist);
 							}
 							
 							// If the response comes before onCreateView, no message is sent. The
 							// adapter attached later still binds every item already in the list.
 							if(mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
 							
 							bProgressDisable = true;
 	 			 			getProgress();
 						}
 						catch(JSONException e)
 						{
 							e.printStackTrace();	
 							
 							bProgressDisable = true;
 	 			 			getProgress();
 						}
 	 				}
 					else
 					{
 						bProgressDisable = true;
 						getProgress();
 					}
 				}
 			}
 		}, path, limit, offset, country);
 	}
 	
 	/**
 	 * Shows or hides the overlay according to bProgressDisable. Posting through runOnUiThread lets
 	 * the network callback call it. It does nothing while detached or before the overlay view has
 	 * been found.
 	 */
 	public void getProgress()
 	{
		if(getActivity() != null)
		{
			if(bProgressDisable == true)
	 		{
	 			if(mProgressLoading != null)
	 			{
	 				getActivity().runOnUiThread(new Runnable()
	 				{
	 					@Override
	 					public void run()
	 					{
	 						mProgressLoading.setVisibility(View.GONE);
				 		}
	 				});	
	 			}
	 		}
	 		else
	 		{
	 			if(mProgressLoading != null)
	 			{
	 				getActivity().runOnUiThread(new Runnable()
	 				{
	 					@Override
	 					public void run()
	 					{
	 						mProgressLoading.setVisibility(View.VISIBLE);
	 					}
	 				});	
	 			}
	 		}
		}
 	}
 	
 	/**
 	 * Needs the view references found in onCreateView; calling it earlier throws
 	 * NullPointerException. Right button 1 is hidden, and right button 2 becomes the search
 	 * button.
 	 */
 	public void initSkinNavibar()
 	{
 		mBtnNaviLeft1.setVisibility(View.VISIBLE);
 		mBtnNaviLeft1.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
 		
 		mBtnNaviLeft2.setVisibility(View.VISIBLE);
 		mBtnNaviLeft2.setBackgroundResource(R.drawable.selector_topnavi_btn_menu);
 		
 		mTxtNaviTitle.setText(strNaviTitle);
 		mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);
 		
 		mBtnNaviRight1.setVisibility(View.GONE);
 		
 		mBtnNaviRight2.setVisibility(View.VISIBLE);
 		mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_search);
 		mBtnNaviRight2.setText(R.string.search_hint);
 		
 		mBtnNaviLeft1.setOnClickListener(onBackClickListener);
	 	mBtnNaviLeft2.setOnClickListener(onMenuClickListener);
	 	mBtnNaviRight2.setOnClickListener(onSearchClickListner);
 	}
	 	
	/**
	 * Builds the search dialog. Pressing Done on the keyboard and tapping the positive button run
	 * the same steps: non-empty text opens a search fragment, and empty text closes the dialog and
	 * shows a notice.
	 */
	protected void createNewSearch()
	{
		AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create(); 
		
		LayoutInflater inflate = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflate.inflate(R.layout.layout_dialog_deezer, null);
		
		final EditText input = (EditText) customView.findViewById(R.id.dialog_playlist_edittext);
		
		TextView dialog_title = (TextView) customView.findViewById(R.id.dialog_playlist_title);
		dialog_title.setText(R.string.search_hint);
		
		Button postiButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_positive);
		Button negativeButton = (Button) customView.findViewById(R.id.dialog_playlist_btn_negative);
		
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{
				if(actionId == EditorInfo.IME_ACTION_DONE)
				{
					Editable E = input.getText();
					String UserInputString = E.toString();
					
					if(!UserInputString.equals("") && UserInputString != null)
	 		        {
	 		        	// Marks the fragment as navigated away so that the spinner stays hidden
	 		        	// when the user comes back.
	 		        	bViewShow = true;
	 		        
	 		        	// Only the path argument is URL-encoded. The title keeps the raw text, so
	 		        	// typing "a b" gives the title "Search:a b".
	 		        	String _UserInputString = TIDALSession.getEncodeURLComponent(UserInputString);
	 		 			
	 		 			TIDAL_Search search = new TIDAL_Search();
	 		 			Bundle args = new Bundle();
	 		 			args.putString("strNaviTitle", "Search:" + UserInputString);
	 		 			args.putString("strPath", _UserInputString);
	 		 			
	 		 			search.setArguments(args);
	 		 			((BaseContainerFragment) TIDAL_Menu_Playlists_SecondView.this.getParentFragment()).replaceFragment(search, true);
	 		 			
	 		 			AD.dismiss();
	 		        }
	 		        else
	 		        {
	 		        	AD.dismiss();
	 		        	setTitleMessageDialog(R.string.notice, R.string.please_enter_search_name);
	 		        }
				}
				
				// Returning false leaves the editor action unconsumed, so the keyboard's default
				// Done handling still runs after the dialog is dismissed.
				return false;
			}
		});
		
		postiButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Editable E = input.getText();
				String UserInputString = E.toString();
				
				if(!UserInputString.equals("") && UserInputString != null)
	 		    {
					bViewShow = true;
					
	 		        String _UserInputString = TIDALSession.getEncodeURLComponent(UserInputString);
	 		 			
	 		 		TIDAL_Search search = new TIDAL_Search();
	 		 		Bundle args = new Bundle();
	 		 		args.putString("strNaviTitle", "Search:" + UserInputString);
	 		 		args.putString("strPath", _UserInputString);
	 		 			
	 		 		search.setArguments(args);
	 		 		((BaseContainerFragment) TIDAL_Menu_Playlists_SecondView.this.getParentFragment()).replaceFragment(search, true);
	 		 			
	 		 		AD.dismiss();
	 		    }
	 		    else
	 		    {
	 		       	AD.dismiss();
	 		       	setTitleMessageDialog(R.string.notice, R.string.please_enter_search_name);
	 		    }
			}
		});
		
		negativeButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				AD.dismiss();					
			}
		});
	
		// The custom content is set after show(), so it replaces the layout the dialog installs
		// when first shown.
		AD.show();
		AD.setContentView(customView);
		// Clearing these window flags lets the custom EditText take focus and receive the soft
		// keyboard, and the input mode keeps that keyboard visible.
		AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE); 
	}
	
	/**
	 * Shows a one-button dialog built from string resource ids. The work is posted to the UI
	 * thread, so it can be called from any thread; nothing happens once the fragment is detached.
	 */
	public void setTitleMessageDialog(final int title, final int message)
	{
		if(getActivity() != null)
		{
			getActivity().runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{ 
					
					AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
					final AlertDialog AD = ADB.create(); 
					
					LayoutInflater inflate = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View customView = inflate.inflate(R.layout.layout_dialog_common_deezerlist, null);
					
					TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
					TextView messageTextView = (TextView) customView.findViewById(R.id.dialog_list_message);
					messageTextView.setVisibility(View.VISIBLE);
					messageTextView.setGravity(Gravity.CENTER);
					
					Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);
					cancelBtn.setText(R.string.ok);
					
					titleTextView.setText(title);
					messageTextView.setText(message);
					
					titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
					cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);
					messageTextView.setTypeface(MainActivity.SYSTEM_FONT);
					
					cancelBtn.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v)
						{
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
 	 * Two row types, taken from each item's section: -1 for the header and 1 for a playlist. The
 	 * type decides both the layout that is inflated and the fields that are bound.
 	 */
 	private class TIDAL_Menu_Playlists_SecondViewAdapter extends RecyclerView.Adapter<ViewHodler>
 	{
 		 public TIDAL_Menu_Playlists_SecondViewAdapter()
 		 {
 			
 		 }

 		@Override
		public int getItemCount()
 		{
			return arrPlaylistDetail.size();
		}

 		@Override
		public void onBindViewHolder(ViewHodler cell, int position) 
 		{
 			TIDALItem cellItem = arrPlaylistDetail.get(position);
 			
 			switch (getItemViewType(position))
			{
			case -1:
			{
				// The header row is sized to the full screen width and half as tall (see
				// colWidth).
				cell.itemView.setLayoutParams(new AbsListView.LayoutParams(colWidth, colWidth / 2));
				
				cell.text_Title.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
				cell.text_Title.setText(cellItem.getTitle());
				
				// A blank album-art argument gives a transparent background. Otherwise Picasso
				// loads it, using the same transparent drawable while loading and on error.
				if(strAlbumArt.trim().length() == 0)
				{
					cell.image_bgAlbumArt.setBackgroundResource(R.drawable.icons_tran);
				}
				else
				{
					Picasso.with(getActivity()).load(strAlbumArt).error(R.drawable.icons_tran).placeholder(R.drawable.icons_tran).into(cell.image_bgAlbumArt);
				}
				
				// The header's path picks a category icon, and any path not in this chain gets the
				// transparent icon.
				String path = cellItem.getPath();
				
				if(path.equals("relax"))
				{
					cell.image_icon.setImageResource(R.drawable.icon_tidal_relax);
				}
				else if(path.equals("party"))
				{
					cell.image_icon.setImageResource(R.drawable.icon_tidal_party);
				}
				else if(path.equals("workout"))
				{
					cell.image_icon.setImageResource(R.drawable.icon_tidal_workout);
				}
				else if(path.equals("love"))
				{
					cell.image_icon.setImageResource(R.drawable.icon_tidal_love);
				}
				else if(path.equals("concentrate"))
				{
					cell.image_icon.setImageResource(R.drawable.icon_tidal_focus);
				}
				else if(path.equals("dinner"))
				{
					cell.image_icon.setImageResource(R.drawable.icon_tidal_dinner);
				}
				else if(path.equals("guests"))
				{
					cell.image_icon.setImageResource(R.drawable.icon_tidal_celebrities);
				}
				else if(path.equals("history"))
				{
					cell.image_icon.setImageResource(R.drawable.icon_tidal_history);
				}
				else if(path.equals("seasonal"))
				{
					cell.image_icon.setImageResource(R.drawable.icon_tidal_seasonal);
				}
				else if(path.equals("media"))
				{
					cell.image_icon.setImageResource(R.drawable.icon_tidal_media);
				}
				else if(path.equals("charts"))
				{
					cell.image_icon.setImageResource(R.drawable.icon_tidal_charts);
				}
				else if(path.equals("events"))
				{
					cell.image_icon.setImageResource(R.drawable.icon_tidal_events);
				}
				else
				{
					cell.image_icon.setImageResource(R.drawable.icon_trans);
				}
			}
			break;
			
			case 1:
			{
				cell.text_title.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
 				cell.text_detail.setTypeface(MainActivity.SYSTEM_FONT);
 				cell.text_created.setTypeface(MainActivity.SYSTEM_FONT);
 				 				
 				cell.text_title.setText(cellItem.getTitle());
				
				cell.text_detail.setText(cellItem.getNumberOfTracks() + " tracks");
				
				// A creator id of -1 leaves the creator line blank, a positive id shows "Created
				// by Me", and zero or any other negative id shows "Created by TIDAL".
				if(cellItem.getCreator_id() == -1)
				{
					cell.text_created.setText("");
				}
				else
				{
					if(cellItem.getCreator_id() > 0)
					{
						cell.text_created.setText("Created by Me");
					}
					else
					{
						cell.text_created.setText("Created by TIDAL");
					}
				}
 				
 				// Same image-id conversion as the row-click handler: "ab-cd" becomes "ab/cd"
 				// inside a 480x320 image path.
 				String _imageUrl = cellItem.getImage();
 				String imageUrl = null;
 				
	 	        if(_imageUrl != null && _imageUrl.length() != 0)
	 	        {
	 	        	imageUrl = _imageUrl.replace("-", "/");
	 	        }
	 	       
	 	        imageUrl = "http://resources.wimpmusic.com/images/" + imageUrl + "/" + "480x320" + ".jpg";
	 	       
 				if(imageUrl.trim().length() == 0)
				{
					cell._albumart.setImageResource(R.drawable.list_ic_tidal_trans_w);
				}
				else
				{
					Picasso.with(getActivity()).load(imageUrl).error(R.drawable.list_ic_tidal_trans_w).placeholder(R.drawable.list_ic_tidal_trans_w).into(cell._albumart);
				}
			}
			break;
			}
		}

		@Override
		public int getItemViewType(int position)
		{
			// The type is derived from the stored section: -1 stays -1, and every other section
			// value maps to 1.
			TIDALItem cellItem = arrPlaylistDetail.get(position);
			
			int viewType;
			
			if(cellItem.getSection() == -1)
			{
				viewType = -1;
			}
			else
			{
				viewType = 1;
			}
			
			return viewType;
		}

		/**
		 * The view type is passed to the holder, so it looks up only the views that exist in the
		 * layout it was given.
		 */
		@Override
		public ViewHodler onCreateViewHolder(ViewGroup parent, int viewType)
		{
			LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
			ViewHodler mViewHodler;
			
			View sView;
			
			if(viewType == -1)
			{
				sView = mInflater.inflate(R.layout.list_tidal_playlist_second_menu,  parent,  false);
				mViewHodler = new ViewHodler(sView, -1);
			}
			else
			{
				sView = mInflater.inflate(R.layout.list_tidal_playlists_second,  parent,  false);
				mViewHodler = new ViewHodler(sView, 1);
			}
				
			return mViewHodler;
		}
 	}
 	
 	/**
 	 * Only one group of view fields is set, depending on the type passed in. onBindViewHolder must
 	 * use the group that matches getItemViewType for that position, or it hits null fields.
 	 */
 	private class ViewHodler extends RecyclerView.ViewHolder
 	{	
 		TextView text_Title;
 		ImageView image_icon, image_bgAlbumArt;
 		TextView text_title, text_detail, text_created;
 		ImageView _albumart;
 		
 		public ViewHodler(View convertView, int type)
 		{
 			super(convertView);
 			
 			if(type == -1)
 			{
 				image_bgAlbumArt = (ImageView) convertView.findViewById(R.id.image_tidal_bg_albumart);
 				image_icon = (ImageView) convertView.findViewById(R.id.image_tidal_icon);
 				text_Title = (TextView) convertView.findViewById(R.id.text_tidal_title);
 			}
 			else
 			{
 				text_title = (TextView) convertView.findViewById(R.id.text_tidal_title);
 				text_detail = (TextView) convertView.findViewById(R.id.text_tidal_detail);
 				text_created = (TextView) convertView.findViewById(R.id.text_tidal_detail2);
 				_albumart = (ImageView) convertView.findViewById(R.id.image_tidal_albumart);
 			}
 			
 			// Field initializers run after super() and before the rest of the constructor body, so
 			// mOnClickListener is already assigned here.
 			convertView.setOnClickListener(mOnClickListener);
 		}
	
 		private View.OnClickListener mOnClickListener = new View.OnClickListener()
 		{
 			@Override
 			public void onClick(View v)
 			{
 				// getPosition is the holder's current list position. Taps on the header row are
 				// ignored, and playlist taps are forwarded as message 1 to the handler created in
 				// onCreateView.
 				TIDALItem cellItem = arrPlaylistDetail.get(getPosition());
 				
 				// the header row is not clickable
 				if(cellItem.getSection() != -1)
 				{
 					Message msg = new Message();
 					msg.what = 1;
 					msg.obj = arrPlaylistDetail.get(getPosition());
 					mMainHandler.sendMessage(msg);
 				}
 			}
 		};
 	}
}
