/*
 * A settings screen fragment that shows the signed-in user name, lists streaming-quality choices
 * with a check on the current one, and offers logout. State is shared through static fields of
 * MainActivity: the user name, the premium flag and font are read, and tidal_streamingMode is both
 * read when drawing rows and written when a row is tapped. The tapped mode is also stored through
 * TIDALSession. Logout clears the stored login id and password and then posts MENU_LOGIN to
 * Browser.TIDAL_HANDLER. The back button posts BACK_FRAGMENTVIEW to MainActivity's handler.
 */
package com.renlatra.settings;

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
import android.widget.ListView;
import android.widget.TextView;

import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.browser.Browser;
import com.renlatra.TIDALSession;
import com.renlatra.sidemenu.LeftSideViewController;

import java.util.ArrayList;

public class TIDAL_Settings extends Fragment {
	private static final String TAG = "TIDAL_Settings";

    private static final int NOTIFYDATASETCHANGED = 0xAB00;

    private TextView textTitleId;
    private TextView textTitleDetailId;

    private Button buttonLogout;

    private ListView lvStreaming;

	private ViewGroup  mViewGroup = null;

	private Button 	mBtnNaviLeft1 	= null;
	private Button 	mBtnNaviLeft2 	= null;
	private Button 	mBtnNaviRight1 	= null;
	private Button 	mBtnNaviRight2 	= null;
	private TextView  mTxtNaviTitle 	= null;

	public Handler mMainHandler = null;

	/**
	 * Rebuilt on every setSetting call; each Streaming is added in order of its mode number, so a
	 * row's position equals its mode, which the adapter and the click listener rely on.
	 */
	private ArrayList<Streaming> arrStreaming = null;
	private TIDAL_SettingsAdapter adapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		mViewGroup = (ViewGroup)inflater.inflate(R.layout.layout_tidal_settings, container, false);

		mBtnNaviLeft1 = (Button)mViewGroup.findViewById(R.id.btn_left1_navibar);
		mBtnNaviLeft2 = (Button)mViewGroup.findViewById(R.id.btn_left2_navibar);
		mBtnNaviRight1 = (Button)mViewGroup.findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 = (Button)mViewGroup.findViewById(R.id.btn_right2_navibar);
		mTxtNaviTitle  = (TextView)mViewGroup.findViewById(R.id.txt_center_navibar);

        textTitleId = (TextView) mViewGroup.findViewById(R.id.text_setting_title_id);
        textTitleDetailId = (TextView) mViewGroup.findViewById(R.id.text_setting_detail_id);
        buttonLogout = (Button) mViewGroup.findViewById(R.id.button_settings_logout);
        lvStreaming = (ListView) mViewGroup.findViewById(R.id.list);
        
		// Both calls dereference the view fields found above, so they must run after the lookups
		// or they throw a NullPointerException.
		initSkinNavibar();
        setSetting();

        
        //=== Handler for Fragment.
        mMainHandler = new Handler() {
        	
        	@Override
        	public void handleMessage(Message msg) {
        		
        		switch(msg.what) {
        		case NOTIFYDATASETCHANGED:
        			if(getActivity() == null) {
        				
        			} else {
        			}
        			break;
        			
        		}
        		
        	}
        	
        };
		
		return mViewGroup;
    }

    public void setSetting() {
        textTitleId.setTypeface(MainActivity.SYSTEM_FONT);
        textTitleDetailId.setTypeface(MainActivity.SYSTEM_FONT);

        textTitleDetailId.setText(MainActivity.tidal_username);

        arrStreaming = new ArrayList<Streaming>();
        // With tidal_PREMIUM true the list holds Normal and High (modes 0 and 1); otherwise it
        // also holds HiFi (mode 2), giving three rows.
        if(MainActivity.tidal_PREMIUM)
        {
            Streaming streamNormal = new Streaming(0, "Normal");
            arrStreaming.add(streamNormal);

            Streaming streamHigh = new Streaming(1, "High");
            arrStreaming.add(streamHigh);
        } else {
            Streaming streamNormal = new Streaming(0, "Normal");
            arrStreaming.add(streamNormal);

            Streaming streamHigh = new Streaming(1, "High");
            arrStreaming.add(streamHigh);

            Streaming streamHiFi = new Streaming(2, "HiFi");
            arrStreaming.add(streamHiFi);
        }

        // The adapter constructor calls getActivity(), so setSetting only works while the fragment
        // is attached, as it is during onCreateView.
        adapter = new TIDAL_SettingsAdapter();
        lvStreaming.setAdapter(adapter);

        lvStreaming.setOnItemClickListener(onItemClickListener);

        buttonLogout.setOnClickListener(onLogoutClickListener);
    }

	
	public void initSkinNavibar() {

		//=== Left-1 Button (Back)
		mBtnNaviLeft1.setVisibility(View.VISIBLE);
		// Only the back button stays visible; the other three bar buttons are hidden below,
		// leaving the title text.
		mBtnNaviLeft1.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
		//=== Left-2 Button
		mBtnNaviLeft2.setVisibility(View.GONE);

		//=== Center Navigation Bar Text
		
		mTxtNaviTitle.setText( "Settings" );
		mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);

		//=== Right-1 Button 
		mBtnNaviRight1.setVisibility(View.GONE);
		//=== Right-2 Button
		mBtnNaviRight2.setVisibility(View.GONE);
		
		//=== Listener
		mBtnNaviLeft1.setOnClickListener( onBackClickListener );
	}
    
	/**
	 * Pairs a mode number with the label shown in its row.
	 */
	private class Streaming {
		private int nStreamingMode;
		private String strStreaming;
		
		public int getStreamingMode() {
			return nStreamingMode;
		}
		
		public String getStreamingTitle() {
			return strStreaming;
		}

		public Streaming(int streamMode, String streaming) {
			nStreamingMode = streamMode;
			strStreaming = streaming;
		}
	}
	
	private class TIDAL_SettingsAdapter extends BaseAdapter {
		

    	LayoutInflater mInflater;
    	
    	public TIDAL_SettingsAdapter() {

    		// LAYOUT_INFLATER_SERVICE is a static Context constant, reached here through the
    		// activity instance.
    		mInflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
    	}
		
		@Override
		public int getCount() {
			return arrStreaming.size();
		}

		@Override
		public Object getItem(int position) {
			return arrStreaming.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			//=== 1. Declare Cell View Holder
			ViewHolderSetting cell = null;
			//=== 2. Set Cell Layout.
	    	if( convertView == null )
			{
				cell = new ViewHolderSetting();
	        	convertView = mInflater.inflate(R.layout.list_tidal_settings, null);
	        	
	        	cell.image_check    = (ImageView)convertView.findViewById(R.id.image_setting_check);
	        	cell.text_title = (TextView)convertView.findViewById(R.id.text_setting_title);
				convertView.setTag( cell );

			} 
	    	else {
				
				// A recycled view whose tag is not this holder type is dropped and a fresh row
				// inflated, so the casts below never see a foreign view.
				if( (convertView.getTag()) instanceof ViewHolderSetting ) 
				{
					cell = (ViewHolderSetting) (convertView.getTag());
				} else {
					
					cell = new ViewHolderSetting();
		        	convertView = mInflater.inflate(R.layout.list_tidal_settings, null);
		        	
		        	cell.image_check    = (ImageView)convertView.findViewById(R.id.image_setting_check);
		        	cell.text_title = (TextView)convertView.findViewById(R.id.text_setting_title);
					convertView.setTag( cell );
				}
				
			}

			//=== 3. Data Display
			cell.image_check.setSelected(false);
			// Resetting the check and background first matters because a recycled row may still
			// carry the check of the row it showed before.
			convertView.setBackgroundResource( R.drawable.normal_cell_bg_trans );

			cell.text_title.setTypeface(MainActivity.SYSTEM_FONT);
			Streaming cellItem = arrStreaming.get(position);
			cell.text_title.setText(cellItem.getStreamingTitle());

			// Example: with tidal_streamingMode 2 in the non-premium list, only the third row,
			// HiFi, is drawn checked.
			if(MainActivity.tidal_streamingMode == position)
				cell.image_check.setSelected(true);
			
			return convertView;
		}
	    
		/**
		 * Caches the row's child views in the row's tag so findViewById runs only when a row is
		 * inflated.
		 */
		class ViewHolderSetting {
	    	
	    	ImageView   image_check;
	    	TextView    text_title;
	    }
    }
	
    /**
     * Tapping a row makes its position the streaming mode. For example, the second row ("High")
     * sets mode 1 and stores "1" under "com.renlatra.stream_quality". The list is then redrawn so the
     * check moves.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        	MainActivity.tidal_streamingMode = position;

            TIDALSession.put(getActivity(), "com.renlatra.stream_quality", String.valueOf(position));

            adapter.notifyDataSetChanged();
        }
    };
    
    private View.OnClickListener onLogoutClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both credentials are overwritten with null before the login menu is requested, so
			// the login screen does not find the old login id and password.
			TIDALSession.put(getActivity(), "com.renlatra.login_id", null);
			TIDALSession.put(getActivity(), "com.renlatra.login_password", null);

            Browser.TIDAL_HANDLER.sendEmptyMessage(LeftSideViewController.MENU_LOGIN);
		}

    };

    private View.OnClickListener onBackClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The back step is delegated to MainActivity's handler rather than popping the
			// fragment here.
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
		}
    	
    };
}
