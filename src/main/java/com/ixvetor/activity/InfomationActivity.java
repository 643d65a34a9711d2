/*
 * Shows an information screen whose title carries the app's version name, with four buttons:
 * cancel closes the screen, privacy and user guide open web pages through a view intent, and
 * contact opens SendMailActivity. Each button finishes this activity after starting its target,
 * and the back key does nothing, so these buttons are the way out.
 */
package com.ixvetor.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixvetor.MainActivity;
import com.ixvetor.R;

public class InfomationActivity extends Activity {

	private Button mButtonCancel;
	private Button mButtonPrivacy;
	private Button mButtonUserGuide;
	private Button mButtonContact;
	private TextView mTextTitle;
	
	private View.OnClickListener onCancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	private View.OnClickListener onUserGuideClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent it4 = new Intent(Intent.ACTION_VIEW);
			it4.setData(Uri.parse("http://www.vendor.example/eng/product/product04.php"));
			startActivity(it4);
			// Zero enter and exit animations make the switch happen without a transition; the
			// privacy handler does not do this.
			overridePendingTransition(0, 0);
			finish();
		}
	};
	
	private View.OnClickListener onPrivacyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent it = new Intent(Intent.ACTION_VIEW, 
					Uri.parse("http://vendor.example/privacypolicy.html"));
			startActivity(it);
			finish();
		}
	};
	
	private View.OnClickListener onContactClickListner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent it5 = new Intent(InfomationActivity.this, SendMailActivity.class);
			startActivity(it5);
			overridePendingTransition(0, 0);
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; the window title bar is removed so the layout's own
		// title text stands alone.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_infomation);
		
		mButtonCancel = (Button)this.findViewById(R.id.button_cancel);
		mButtonPrivacy = (Button)this.findViewById(R.id.button_privacy);
		mButtonUserGuide = (Button)this.findViewById(R.id.button_userguide);
		mButtonContact = (Button)this.findViewById(R.id.button_contact);
		mTextTitle = (TextView)this.findViewById(R.id.text_title);
		
		mButtonCancel.setTypeface(MainActivity.SYSTEM_FONT);
		
		PackageManager pm = getPackageManager();

		PackageInfo info;
		// Stays empty if the package lookup fails, so the title then ends right after the colon
		// and space.
		String versionName = "";
		try {
		   info = pm.getPackageInfo(this.getPackageName(), 0);
		   versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		   e.printStackTrace();
		}
		mTextTitle.setText("mconnectPlayer HD : " + versionName);
		
		mButtonCancel.setOnClickListener(onCancelClickListener);
		mButtonPrivacy.setOnClickListener(onPrivacyClickListener);
		mButtonUserGuide.setOnClickListener(onUserGuideClickListener);
		mButtonContact.setOnClickListener(onContactClickListner);
	}
	
	/**
	 * The empty override swallows the back key, leaving the buttons as the only way to close the
	 * screen.
	 */
	@Override
	public void onBackPressed() {
		
	}

}
