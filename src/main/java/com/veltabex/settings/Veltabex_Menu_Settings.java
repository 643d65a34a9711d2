/*
 * A settings screen built as a support-library Fragment: it shows the user's name and description,
 * a list of streaming-quality choices, a logout button and a top navigation bar. onCreateView
 * looks up every view first, then calls initSkinNavibar and setSetting, which both use those
 * views. setSetting fills arrStreaming with ten rows: a header at positions 0 and 5, with four
 * quality options after each. The adapter draws those rows, and the item-click listener indexes
 * the same list by position. A chosen quality is written to static fields on MainActivity and
 * saved through VeltabexSession; the adapter then reads those fields back to decide which row
 * shows the check mark.
 */
package com.veltabex.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.browser.Browser;
import com.veltabex.VeltabexSession;
import com.veltabex.sidemenu.Veltabex_LeftSideViewController;

import java.util.ArrayList;

public class Veltabex_Menu_Settings extends Fragment {
	private static final String TAG = "Veltabex_Menu_Settings";

	/**
	 * All five navigation views are assigned in onCreateView. Only the last has an explicit null,
	 * but fields default to null anyway.
	 */
	private Button mBtnNaviLeft1, mBtnNaviLeft2, mBtnNaviRight1, mBtnNaviRight2 = null;
	private TextView mTxtNaviTitle = null;
	private ViewGroup mViewGroup = null;
    
    /**
     * Message code for the switch in mMainHandler below.
     */
    private static final int NOTIFYDATASETCHANGED = 43776; 
    /**
     * Public, and created in onCreateView, so it stays null until the view has been built.
     */
    public Handler mMainHandler = null;
    
	private TextView textTitleId, textTitleDetailId;
	private Button buttonLogout;
	private ListView lvStreaming;
	/**
	 * Rebuilt on every setSetting call. The adapter and the click listener both index it directly,
	 * so a list position and a row in this list are always the same thing.
	 */
	private ArrayList<Streaming> arrStreaming = null;
	private Veltabex_Menu_SettingsAdapter adapter = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	// attachToRoot is false because the fragment returns the root and the framework attaches
    	// it itself.
    	mViewGroup = (ViewGroup)inflater.inflate(R.layout.layout_veltabex_settings, container, false);
		mBtnNaviLeft1 = (Button) mViewGroup.findViewById(R.id.btn_left1_navibar);
		mBtnNaviLeft2 = (Button) mViewGroup.findViewById(R.id.btn_left2_navibar);
		mBtnNaviRight1 = (Button) mViewGroup.findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 = (Button) mViewGroup.findViewById(R.id.btn_right2_navibar);
		mTxtNaviTitle = (TextView) mViewGroup.findViewById(R.id.txt_center_navibar);
            
		textTitleId = (TextView)mViewGroup.findViewById(R.id.text_setting_title_id);
		textTitleDetailId = (TextView)mViewGroup.findViewById(R.id.text_setting_detail_id);
		buttonLogout = (Button) mViewGroup.findViewById(R.id.button_settings_logout);
		lvStreaming = (ListView) mViewGroup.findViewById(R.id.list);
			    	
        // Both calls below use the views just looked up, so they must stay after them. setSetting
        // also builds the adapter, whose constructor calls getActivity().
        initSkinNavibar();
        setSetting();
        
		// The no-argument Handler binds to the looper of the thread running onCreateView, which is
		// the main thread.
		mMainHandler = new Handler() {
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	            case NOTIFYDATASETCHANGED:
	        		// Skips the work once the fragment is detached, when getActivity() returns
	        		// null.
	        		if (getActivity() == null)	return;
	            	
	            	break;
	            }
	        }
	    };	    
    	return mViewGroup;
    }
    
	/**
	 * One list row. Header rows carry only a title, and the class never reads their mode or
	 * number. Option rows use mode 0 for the mobile group and 1 for Wi-Fi, and number is the
	 * quality code stored when the row is chosen.
	 */
	private class Streaming {

		private String strStreaming;
		private int nStreamingMode;
		private boolean header, enable;
		private int number;
		
		public int getStreamingMode() {
			return nStreamingMode;
		}
		
		public String getStreamingTitle() {
			return strStreaming;
		}
		
		public boolean getHeader() {
			return header;
		}

		public boolean getEnable() {
			return enable;
		}

		public int getNumber() {
			return number;
		}
		
		/**
		 * Argument order is header, enable, mode, number, title.
		 */
		public Streaming(boolean _header, boolean _enable, int _nMode, int _n, String _strStreaming) {
			nStreamingMode = _nMode;
			strStreaming = _strStreaming;
			header = _header;
			enable = _enable;
			number = _n;
		}
	}
	
    /**
     * Fills the header texts, rebuilds the rows and attaches a fresh adapter and the listeners.
     */
    public void setSetting() {
    	textTitleId.setTypeface(MainActivity.SYSTEM_FONT);
    	textTitleDetailId.setTypeface(MainActivity.SYSTEM_FONT);
    	textTitleDetailId.setText(MainActivity.veltabex_user_description);
    	textTitleId.setText(MainActivity.veltabex_username);
    	
    	arrStreaming = new ArrayList<Streaming>();
		// Both branches produce the same ten rows in the same order, so the fixed positions used
		// elsewhere hold for either user type. For users without hi-res, the two HiRes rows in
		// each group are built with enable false.
		if (MainActivity.veltabex_userHires == true) {
	    	Streaming menu0 = new Streaming(true, false, -1, -1, "Mobile Network");
	    	arrStreaming.add(menu0);
	    	Streaming network0 = new Streaming(false, true, 0, 27, "HiRes - 24 bit / up to 192 kHz");
	    	arrStreaming.add(network0);
	    	Streaming network1 = new Streaming(false, true, 0, 7, "HiRes - 24 bit / up to 96 kHz");
	    	arrStreaming.add(network1);
	    	Streaming network2 = new Streaming(false, true, 0, 6, "CD - 16 bit / 44.1 kHz");
	    	arrStreaming.add(network2);
	    	Streaming network3 = new Streaming(false, true, 0, 5, "MP3 - 320kbps");
	    	arrStreaming.add(network3);
	    	
	    	Streaming menu1 = new Streaming(true, false, -1, 5, "Wi-Fi");
	    	arrStreaming.add(menu1);
	    	Streaming network0_0 = new Streaming(false, true, 1, 27, "HiRes - 24 bit / up to 192 kHz");
	    	arrStreaming.add(network0_0);
	    	Streaming network0_1 = new Streaming(false, true, 1, 7, "HiRes - 24 bit / up to 96 kHz");
	    	arrStreaming.add(network0_1);
	    	Streaming network0_2 = new Streaming(false, true, 1, 6, "CD - 16 bit / 44.1 kHz");
	    	arrStreaming.add(network0_2);
	    	Streaming network0_3 = new Streaming(false, true, 1, 5, "MP3 - 320kbps");
	    	arrStreaming.add(network0_3);
		}
		else {
	    	Streaming menu0 = new Streaming(true, false, -1, -1, "Mobile Network");
	    	arrStreaming.add(menu0);
	    	Streaming network0 = new Streaming(false, false, 0, 27, "HiRes - 24 bit / up to 192 kHz");
	    	arrStreaming.add(network0);
	    	Streaming network1 = new Streaming(false, false, 0, 7, "HiRes - 24 bit / up to 96 kHz");
	    	arrStreaming.add(network1);
	    	Streaming network2 = new Streaming(false, true, 0, 6, "CD - 16 bit / 44.1 kHz");
	    	arrStreaming.add(network2);
	    	Streaming network3 = new Streaming(false, true, 0, 5, "MP3 - 320kbps");
	    	arrStreaming.add(network3);
	    	
	    	Streaming menu1 = new Streaming(true, false, -1, -1, "Wi-Fi");
	    	arrStreaming.add(menu1);
	    	Streaming network0_0 = new Streaming(false, false, 1, 27, "HiRes - 24 bit / up to 192 kHz");
	    	arrStreaming.add(network0_0);
	    	Streaming network0_1 = new Streaming(false, false, 1, 7, "HiRes - 24 bit / up to 96 kHz");
	    	arrStreaming.add(network0_1);
	    	Streaming network0_2 = new Streaming(false, true, 1, 6, "CD - 16 bit / 44.1 kHz");
	    	arrStreaming.add(network0_2);
	    	Streaming network0_3 = new Streaming(false, true, 1, 5, "MP3 - 320kbps");
	    	arrStreaming.add(network0_3);
		}
    	
    	// The adapter must exist before the click listener can run, because that listener calls
    	// adapter.notifyDataSetChanged().
    	adapter = new Veltabex_Menu_SettingsAdapter();
    	lvStreaming.setAdapter(adapter);
    	lvStreaming.setOnItemClickListener(onItemClickListener);
    	buttonLogout.setOnClickListener(onLogoutClickListener);
    }
    
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {
		@Override 
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position comes straight from the ListView, so it matches arrStreaming because the
			// adapter serves that same list.
			final Streaming cellItem = arrStreaming.get(position);

			// Header rows and clicks after detach do nothing.
			if (!cellItem.getHeader() && getActivity() != null) {
				// Hi-res users: only positions 1 and 2, the two mobile HiRes rows, ask for
				// confirmation. The Wi-Fi HiRes rows at 6 and 7 fall to the else branch and apply
				// at once.
				if (MainActivity.veltabex_userHires == true) {
					if (position == 1 || position == 2) {
						// Hi-res on the mobile network needs confirmation first
						getActivity().runOnUiThread(new Runnable() { 
							@Override
							public void run() {						    	
								AlertDialog.Builder customAlertBuildUpdate = new AlertDialog.Builder(getActivity());
								final AlertDialog customAlertUpdate = customAlertBuildUpdate.create();
								LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								View customView2 = mInflater.inflate(R.layout.alert_setup_customnotice, null);
		
								final TextView txt_notice = (TextView)customView2.findViewById(R.id.txt_alert_notice);
								final TextView txt_message = (TextView)customView2.findViewById(R.id.txt_alert_message);
								// Here the view with id btn_alert_positive is labelled No and
								// btn_alert_nagative is labelled Yes. The logout dialog below uses
								// these ids the other way round.
								final Button btnCancel = (Button)customView2.findViewById(R.id.btn_alert_positive);
								final Button btnOk = (Button)customView2.findViewById(R.id.btn_alert_nagative);
		
								txt_notice.setText(R.string.notice);
								txt_message.setText(R.string.hi_res_files_may_quickly_consume_your_mobile_data_plan);
	
								btnOk.setText(R.string.yes);
								btnCancel.setText(R.string.no); 
			
								btnOk.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View view) {
										// Mode 0 updates the mobile setting. Any other mode
										// updates the Wi-Fi setting.
										if (cellItem.getStreamingMode() == 0) {
											MainActivity.veltabex_streamingMode_Mobile = cellItem.getNumber();
										}
										else {
											MainActivity.veltabex_streamingMode_Wifi = cellItem.getNumber();
										}
										
								    	// Both keys are written each time, even though only one
								    	// value changed, so the stored pair always matches the two
								    	// static fields.
								    	VeltabexSession.put(getActivity(), "com.veltabex.streaming_mobile3", MainActivity.veltabex_streamingMode_Mobile);
								    	VeltabexSession.put(getActivity(), "com.veltabex.streaming_wifi3", MainActivity.veltabex_streamingMode_Wifi);
										// Redraws the list so the check mark moves to the new
										// choice.
										adapter.notifyDataSetChanged();
				
										customAlertUpdate.dismiss();
									}
								});
			
								btnCancel.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View view) {
										customAlertUpdate.dismiss();
									}
								});
		
								// AlertDialog installs its own layout when it is first shown, so
								// the custom view is set after show() in order to replace it.
								customAlertUpdate.show();
								customAlertUpdate.setContentView(customView2);
								// Touching outside does not dismiss the dialog. The dialog is
								// still cancelable otherwise, because setCancelable is not
								// changed.
								customAlertUpdate.setCanceledOnTouchOutside(false);
							}
						});
					}
					else {
						// Same update as the Yes handler above, without the prompt.
						if (cellItem.getStreamingMode() == 0) {
							MainActivity.veltabex_streamingMode_Mobile = cellItem.getNumber();
						}
						else {
							MainActivity.veltabex_streamingMode_Wifi = cellItem.getNumber();
						}
						
				    	VeltabexSession.put(getActivity(), "com.veltabex.streaming_mobile3", MainActivity.veltabex_streamingMode_Mobile);
				    	VeltabexSession.put(getActivity(), "com.veltabex.streaming_wifi3", MainActivity.veltabex_streamingMode_Wifi);
						adapter.notifyDataSetChanged();
					}
				}
				else {
					// Users without hi-res: only enabled rows change the setting. Tapping position
					// 2 (HiRes 96 kHz, enable false) only redraws, and both stored values stay as
					// they were.
					if (cellItem.getEnable() == true) {
						if (cellItem.getStreamingMode() == 0) {
							MainActivity.veltabex_streamingMode_Mobile = cellItem.getNumber();
						}
						else {
							MainActivity.veltabex_streamingMode_Wifi = cellItem.getNumber();
						}
						
				    	VeltabexSession.put(getActivity(), "com.veltabex.streaming_mobile3", MainActivity.veltabex_streamingMode_Mobile);
				    	VeltabexSession.put(getActivity(), "com.veltabex.streaming_wifi3", MainActivity.veltabex_streamingMode_Wifi);
						adapter.notifyDataSetChanged();
					}
					else {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}; 
	
	private OnClickListener onLogoutClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) { 			
			// Builds a confirmation with a title only. Nothing changes unless the logout button is
			// pressed.
			getActivity().runOnUiThread(new Runnable() { 
				@Override
				public void run() {		

					AlertDialog.Builder customAlertBuildUpdate = new AlertDialog.Builder(getActivity());
					final AlertDialog customAlertUpdate = customAlertBuildUpdate.create();
					LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View customView2 = mInflater.inflate(R.layout.alert_setup_customnotice, null);
	
					final TextView txt_notice = (TextView)customView2.findViewById(R.id.txt_alert_notice);
					final TextView txt_message = (TextView)customView2.findViewById(R.id.txt_alert_message);
					// In this dialog btn_alert_positive carries the logout action and
					// btn_alert_nagative carries cancel.
					final Button btnOk = (Button)customView2.findViewById(R.id.btn_alert_positive);
					final Button btnCancel = (Button)customView2.findViewById(R.id.btn_alert_nagative);
	
					txt_notice.setText(R.string.logout);
					// No message line, only the title.
					txt_message.setVisibility(View.GONE);
	
					btnOk.setText(R.string.logout);
					btnCancel.setText(R.string.cancel); 
	
					btnOk.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
                	        // The five puts come after veltabexReset. Whatever the reset does,
                	        // these entries end up holding the current MainActivity values: login
                	        // id, password, discover filter and both streaming modes.
                	        VeltabexSession.veltabexReset();
							VeltabexSession.put(getActivity(), "com.veltabex.login_id3", MainActivity.veltabex_username);
							VeltabexSession.put(getActivity(), "com.veltabex.login_password3", MainActivity.veltabex_userpassword);
							VeltabexSession.put(getActivity(), "com.veltabex.discover.filter3", MainActivity.veltabex_filter_id);
							VeltabexSession.put(getActivity(), "com.veltabex.streaming_mobile3", MainActivity.veltabex_streamingMode_Mobile);
							VeltabexSession.put(getActivity(), "com.veltabex.streaming_wifi3", MainActivity.veltabex_streamingMode_Wifi);

							// The dialog is dismissed, the menu index set and only then is
							// MENU_LOGOUT posted to Browser's static handler, which handles the
							// actual logout.
							customAlertUpdate.dismiss();
							MainActivity.nVeltabexMenuIndex = 2;
							Browser.VELTABEX_HANDLER.sendEmptyMessage(Veltabex_LeftSideViewController.MENU_LOGOUT);
						}
					});
	
					btnCancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							customAlertUpdate.dismiss();
						}
					});
	
					customAlertUpdate.show();
					customAlertUpdate.setContentView(customView2);
					customAlertUpdate.setCanceledOnTouchOutside(false);
				}
			});	
		}		
	}; 
    	
	/**
	 * getCount and getItem read arrStreaming on every call, so the adapter always follows the
	 * current list.
	 */
	private class Veltabex_Menu_SettingsAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		
		public Veltabex_Menu_SettingsAdapter() {			
			// The inflater is fetched once here, so the adapter has to be built while the fragment
			// is attached.
			mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		}

		@Override
		public int getCount()	{
			return arrStreaming.size();
		}

		@Override
		public Object getItem(int position)	{
			return arrStreaming.get(position);
		}

		@Override
		public long getItemId(int position)	{
			// The row id is just its position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)	{
			// Header and option rows use different layouts, but getViewTypeCount is not
			// overridden. A recycled convertView can therefore be of the wrong kind, which the tag
			// checks below handle.
			final Streaming cellItem = arrStreaming.get(position);

			if (cellItem.getHeader()) {
				ViewHolderHeader view_holder = null;
				
				if (convertView == null) {
					view_holder = new ViewHolderHeader();
					convertView = mInflater.inflate(R.layout.list_tidal_sectionheader_more, null);

					view_holder.hd_icon = (ImageView) convertView.findViewById(R.id.image_section_icon);
					view_holder.hd_more = (ImageView) convertView.findViewById(R.id.image_section_more);
					view_holder.hd_textSection = (TextView) convertView.findViewById(R.id.text_section_title);
					view_holder.hd_textMore= (TextView) convertView.findViewById(R.id.text_section_more);

					convertView.setTag(view_holder);
				}
				else {
					// A recycled view whose tag is not a ViewHolderHeader was an option row, so a
					// new header view is inflated instead of reusing it.
					if (convertView.getTag() instanceof ViewHolderHeader) {
						view_holder = (ViewHolderHeader) convertView.getTag();
					}
					else {
						view_holder = new ViewHolderHeader();
						convertView = mInflater.inflate(R.layout.list_tidal_sectionheader_more, null);

						view_holder.hd_icon = (ImageView) convertView.findViewById(R.id.image_section_icon);
						view_holder.hd_more = (ImageView) convertView.findViewById(R.id.image_section_more);
						view_holder.hd_textSection = (TextView) convertView.findViewById(R.id.text_section_title);
						view_holder.hd_textMore= (TextView) convertView.findViewById(R.id.text_section_more);
						
						convertView.setTag(view_holder);
					}
				}
				
				// Headers hide both "more" views and show a fixed icon beside the group title.
				view_holder.hd_more.setVisibility(View.GONE);
				view_holder.hd_textMore.setVisibility(View.GONE);
				view_holder.hd_icon.setImageResource(R.drawable.list_ic_tidal_allplay_off);
				view_holder.hd_textSection.setText(cellItem.getStreamingTitle());
			}
			else {
				ViewHolderSetting view_holder = null;
				
				if (convertView == null) {
					view_holder = new ViewHolderSetting();
					convertView = mInflater.inflate(R.layout.list_tidal_settings, null);

					view_holder.image_check = (ImageView) convertView.findViewById(R.id.image_setting_check);
					view_holder.text_title = (TextView) convertView.findViewById(R.id.text_setting_title);

					convertView.setTag(view_holder);
				}
				else {
					// Same type check as for headers, in the other direction.
					if (convertView.getTag() instanceof ViewHolderSetting) {
						view_holder = (ViewHolderSetting) convertView.getTag();
					}
					else {
						view_holder = new ViewHolderSetting();
						convertView = mInflater.inflate(R.layout.list_tidal_settings, null);

						view_holder.image_check = (ImageView) convertView.findViewById(R.id.image_setting_check);
						view_holder.text_title = (TextView) convertView.findViewById(R.id.text_setting_title);
						
						convertView.setTag(view_holder);
					}
				}
				
				// Recycled views may still carry the previous row's check mark and background, so
				// both are reset before the current state is applied.
				view_holder.image_check.setSelected(false);
				convertView.setBackgroundResource(R.drawable.normal_cell_bg_trans);
				view_holder.text_title.setTypeface(MainActivity.SYSTEM_FONT);
				view_holder.text_title.setText(cellItem.getStreamingTitle());
				
				// Maps the mobile quality code to its row: 27→1, 7→2, 6→3, and any other value (5
				// or one not listed) →4. For example, mode 6 gives 3, so "CD - 16 bit / 44.1 kHz"
				// under Mobile Network is checked.
				int nTempIndexPath = 1;
				if (MainActivity.veltabex_streamingMode_Mobile == 27) {
					nTempIndexPath = 1;
				}
				else if (MainActivity.veltabex_streamingMode_Mobile == 7) {
					nTempIndexPath = 2;
				}
				else if (MainActivity.veltabex_streamingMode_Mobile == 6) {
					nTempIndexPath = 3;
				}
				else {
					nTempIndexPath = 4;
				}
				
				if (nTempIndexPath == position) {
					view_holder.image_check.setSelected(true);
				}
				
				// Only the title is dimmed here. Whether a tap on a disabled row does anything is
				// decided separately in onItemClick.
				if (cellItem.getEnable() == true) {
					view_holder.text_title.setEnabled(true);
				}
				else {
					view_holder.text_title.setEnabled(false);
				}
				
				// Same mapping for Wi-Fi onto rows 6 to 9. Mobile maps to 1–4 and Wi-Fi to 6–9,
				// which never overlap, so each group shows exactly one checked row. For example,
				// Wi-Fi code 5 gives 9, the MP3 row.
				int nTempIndexPath2 = 6;
				if (MainActivity.veltabex_streamingMode_Wifi == 27) {
					nTempIndexPath2 = 6;
				}
				else if (MainActivity.veltabex_streamingMode_Wifi == 7) {
					nTempIndexPath2 = 7;
				}
				else if (MainActivity.veltabex_streamingMode_Wifi == 6) {
					nTempIndexPath2 = 8;
				}
				else {
					nTempIndexPath2 = 9;
				}

				if (nTempIndexPath2 == position) {
					view_holder.image_check.setSelected(true);
				}
			}

			return convertView;
			}

		/**
		 * Cached child views for a header row, stored in its tag.
		 */
		class ViewHolderHeader {
			ImageView hd_icon;
			ImageView hd_more;
			TextView hd_textSection;
			TextView hd_textMore;
		}

		/**
		 * Cached child views for an option row, stored in its tag.
		 */
		class ViewHolderSetting {
			ImageView image_check;
			TextView text_title;
		}
		}
	
	/**
	 * Shows the back and menu buttons on the left, hides both right buttons and sets the title.
	 */
	public void initSkinNavibar() {
		mBtnNaviLeft1.setVisibility(View.VISIBLE);
		mBtnNaviLeft1.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
		mBtnNaviLeft2.setVisibility(View.VISIBLE);
		mBtnNaviLeft2.setBackgroundResource(R.drawable.selector_topnavi_btn_menu);
		mTxtNaviTitle.setText("Settings");
		mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);
		mBtnNaviRight1.setVisibility(View.GONE);
		mBtnNaviRight2.setVisibility(View.GONE);

		mBtnNaviLeft2.setOnClickListener(onMenuClickListener);
		mBtnNaviLeft1.setOnClickListener(onBackClickListener);
	}
	
	/**
	 * Back does not navigate directly. It first asks for confirmation through
	 * customAlertDialogExit.
	 */
	private OnClickListener onBackClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {			
			// Arguments are title, message, positive and negative label. So the button with the
			// "exit" label is the negative one, and that is the one that navigates back.
			customAlertDialogExit(R.string.exit, R.string.exit_veltabex, R.string.cancel, R.string.exit);
		}
	}; 
	
	private OnClickListener onMenuClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) { 			
			// Posts VELTABEX_MENU_OPEN to MainActivity's static handler, which opens the side
			// menu.
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.VELTABEX_MENU_OPEN);
		}
	}; 
	
    /**
     * Shows a confirmation dialog built from string resource ids. The negative button leaves the
     * screen and the positive button only closes the dialog. It returns early if the fragment is
     * detached.
     */
    private void customAlertDialogExit(final int title, final int message, final int positive, final int nagative) {
		if (getActivity() == null) return;	

    	getActivity().runOnUiThread(new Runnable() { 
			@Override
			public void run() {		
				AlertDialog.Builder customAlertBuildUpdate = new AlertDialog.Builder(getActivity());
				final AlertDialog customAlertUpdate = customAlertBuildUpdate.create();
				LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View customView2 = mInflater.inflate(R.layout.alert_setup_customnotice, null);

				final TextView txt_notice = (TextView)customView2.findViewById(R.id.txt_alert_notice);
				final TextView txt_message = (TextView)customView2.findViewById(R.id.txt_alert_message);
				final Button btn_positive = (Button)customView2.findViewById(R.id.btn_alert_positive);
				final Button btn_nagative = (Button)customView2.findViewById(R.id.btn_alert_nagative);

				txt_notice.setText(title);
				txt_notice.setTypeface(MainActivity.SYSTEM_BOLD_FONT);

				// A message id of -1 hides the message line completely.
				if(message == -1)
					txt_message.setVisibility(View.GONE);
				else { 
					txt_message.setVisibility(View.VISIBLE);
					txt_message.setText(message);
				}
				txt_message.setTypeface(MainActivity.SYSTEM_FONT);

				btn_positive.setTypeface(MainActivity.SYSTEM_FONT);
				btn_nagative.setTypeface(MainActivity.SYSTEM_FONT);
				btn_positive.setText(positive); 
				btn_nagative.setText(nagative);

				btn_nagative.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						customAlertUpdate.dismiss();
						// The menu index is set to 2 before BACK_FRAGMENTVIEW is posted to
						// MainActivity's handler.
						MainActivity.nVeltabexMenuIndex = 2;
						MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
					}
				});

				btn_positive.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						customAlertUpdate.dismiss();
					}
				});

				// As in the dialogs above, the custom view can only replace AlertDialog's default
				// layout after show().
				customAlertUpdate.show();
				customAlertUpdate.setContentView(customView2);
				customAlertUpdate.setCanceledOnTouchOutside(false);
			}
		});	
    }	
}
