/*
 * Displays device details in a list, chosen by the PLAYERMODE extra: mode 1 shows one default
 * DeviceItem, and mode 2 copies MainActivity's group info and keeps only entries whose UDN matches
 * the DEVICEUDN extra. onCreate binds the views, reads the extras and then calls init, which
 * relies on mState, mDeviceUdn and the list view already being set. Also provides string helpers
 * that read an element's text or an attribute value from XML, and saves volume data through
 * ObjectFileIO under the device name.
 */
package com.ixvetor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovan.DeviceItem;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.adapter.DeviceInfoAdapter;
import com.ixvetor.listsdata.ObjectFileIO;
import com.ixvetor.listsdata.VolumeData;

import java.util.ArrayList;

public class DeviceInfoActivity extends Activity implements OnClickListener
{
	MainActivity actMain;
	private Button m_btnCreatePlaylist;
	private Button mBtnClose;
	
	private TextView m_titleTextView;
	private ListView m_playlistListView;
	LinearLayout mLayoutTitleGone;
	
	ArrayList<DeviceItem> mArrGroup;
	DeviceInfoAdapter mAdapter;
	/**
	 * Stays -1 when there are no extras, and init then builds no adapter.
	 */
	int mState = -1;

	String mDeviceName = "";
	String mDeviceUdn = "";
	ArrayList<DeviceItem> mDeviceItem;
	ArrayList<DeviceItem> mRenderItem;

	int volume = 0;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_groups);
		
		m_titleTextView = (TextView)findViewById(R.id.groups_title_txt);
		m_btnCreatePlaylist = (Button)findViewById(R.id.groups_add_btn);
		m_playlistListView = (ListView)findViewById(R.id.GroupsFragmetList);
		mBtnClose = (Button)findViewById(R.id.browser_back_btn);
		mLayoutTitleGone = (LinearLayout)findViewById(R.id.layout_title_gone);
		mLayoutTitleGone.setVisibility(View.GONE);
		
		m_btnCreatePlaylist.setVisibility(View.GONE);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Bundle.getInt returns 0 when the key is missing, which matches neither branch in
			// init.
			mState = extras.getInt("PLAYERMODE");// 1:Device 2:Group
			System.out.println(mState + "####");
			mDeviceName = extras.getString("DEVICENAME");
			mDeviceUdn = extras.getString("DEVICEUDN");
		}	
		
		m_titleTextView.setOnClickListener(this);
		m_btnCreatePlaylist.setOnClickListener(this);
		mBtnClose.setOnClickListener(this);
		m_titleTextView.setText("Device Information");
		// objectSave uses this instance, so it must be created before any save.
		objectFileIO = new ObjectFileIO();
		init();
	}
			

	public void init(){
		if( mState == 1 ){
			Log.e("DEVICEINFOACTIVITY","STATE 1");
			mDeviceItem = new ArrayList<DeviceItem>();
			DeviceItem Info = new DeviceItem();
			String mIp = MainActivity.hostIp;
			mDeviceItem.add(Info);
			mAdapter = new DeviceInfoAdapter(this, mDeviceItem);
			mAdapter.setMode(0);
			m_playlistListView.setAdapter(mAdapter);
		}
		else if( mState == 2 ){
			mDeviceItem = new ArrayList<DeviceItem>();
			for( int i = 0 ; i < MainActivity.arrGroupInfo.size() ; i++ ){
				DeviceItem Info = new DeviceItem(MainActivity.arrGroupInfo.get(i));
				mDeviceItem.add(Info);
			}
			mRenderItem = new ArrayList<DeviceItem>();
			if( mDeviceItem.size() > 0 ){
				// Entries whose UDN is not equal to mDeviceUdn are dropped; a null mDeviceUdn
				// leaves mRenderItem empty.
				for( int i = 0 ; i < mDeviceItem.size() ; i++)
					if( mDeviceItem.get(i).getDevUdn().equals(mDeviceUdn) )
						mRenderItem.add(mDeviceItem.get(i));
			}
			mAdapter = new DeviceInfoAdapter(this, mRenderItem);
			mAdapter.setMode(1);
			m_playlistListView.setAdapter(mAdapter);
		}
	}
	
	public String getAttributeValueFromXml(String strXml, String element, String attr)
	{
        if (strXml == null || element == null || attr == null) 
                return null;
        
        // The search runs on an upper-cased copy so matching ignores case, and the indices it
        // finds are then applied to the original string.
        String strUpperXml = new String(strXml.toUpperCase());
        String strElement = "<" + element + " ";
        int nStart = strUpperXml.indexOf(strElement.toUpperCase());
        if (nStart == -1)
                return null;
        
        // Keeps the text just after "<element ", so the attribute search starts inside that tag.
        String strFirst = strXml.substring(strElement.length() + nStart);
        
        int nEnd = strFirst.indexOf(">");
        if (nEnd == -1)
                return null;
        
        String strUpperFirst = strFirst.toUpperCase();
        int nAtter = strUpperFirst.indexOf(attr.toUpperCase());
        // The attribute name must end before the tag's first '>', or it belongs to later markup.
        if (nAtter == -1 || attr.length() + nAtter > nEnd)
                return null;
        
        String strComp = strFirst.substring(attr.length() + nAtter, nEnd);
        // For example, with <e a="abc" b="x"> and attr "a", strComp is ="abc" b="x", which splits
        // on quotes into "=", "abc", " b=", "x", so the method returns "abc".
        String[] arComponent = strComp.split("\"");
        
        if (arComponent.length < 2)
                return null;
        
        return arComponent[1];
	}
	ObjectFileIO objectFileIO;
	public void objectSave( ArrayList<VolumeData>ar ){
		// Passes the context and then the device name before save, which writes the list.
		objectFileIO.ObjectFileIO(this);
		objectFileIO.ObjectFileIO(mDeviceName);
		objectFileIO.save(ar);
	}
	
	public  String getElementValueFromXml(String strXml, String element)
	{
	        if (strXml == null || element == null) 
	                return null;
	        
	        // Matching is case-sensitive and exact, so <name>Room</name> gives "Room", but a tag
	        // carrying attributes is not found.
	        String strStart = "<" + element + ">";
	        int nStart = strXml.indexOf(strStart);
	        if (nStart == -1)
	                return null;
	        
	        nStart += strStart.length();
	        
	        String strEnd = "</" + element + ">";
	        int nEnd = strXml.indexOf(strEnd);
	        if (nEnd == -1)
	                return null;
	        
	        String strValue = strXml.substring(nStart, nEnd);

	        return strValue;
	}


	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.browser_back_btn:
			// Returns result code 12 to the activity that started this one.
			setResult(12);
			finish();
			break;
		}
	}
}
