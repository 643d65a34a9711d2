/*
 * Shows a list of servers, rebuilding it in place by DeviceSearch: row 0 is always a local storage
 * entry named after the device model, followed by each device from
 * McntJniController.getDeviceList() whose type is 0. The list is filled in onCreate and then
 * refreshed by a self-reposting Handler runnable that onResume starts and onPause removes. Tapping
 * row 0 always opens LocalServerActivity. Other rows open BrowseContentActivity only when
 * MainActivity.isDiscovery is true and selecting the server by UDN returns 0; when isDiscovery is
 * false they show a notice dialog instead.
 */
package com.ixvetor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovan.DeviceItem;
import com.torvovan.McntJniController;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.activity.BrowserActivityAdapter;
import com.ixvetor.dialog.CustomLoadingDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BrowseActivity extends Activity {
    /**
     * arrListServer is the list the adapter displays; arrListDevice holds the whole last device
     * array, non-server entries included, and is used to map a tapped row back to its device.
     */
    ArrayList<DeviceItem> arrListDevice, arrListServer;
    /**
     * Static reference to the running instance, set in onCreate.
     */
    public static Activity browseActivity;
    CustomLoadingDialog progDlg = null;
    Button mBtnRefresh;
    TextView mTxtTitle;
    BrowserActivityAdapter adapter;
    MainActivity actMain;
    Handler handleCheckList;
    Runnable runCheckList;
    ListView mBrowserListview;

    /**
     * Refreshes the list and dismisses the loading dialog if it is showing, whenever a message
     * reaches this handler.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            DeviceSearch();
            if (progDlg != null && progDlg.isShowing()) {
                progDlg.dismiss();
            }
        }
    };
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.fragment_browser_activity);
        browseActivity = this;
        mBrowserListview = (ListView) findViewById(R.id.BrowserFragmentList);
        mBtnRefresh = (Button) findViewById(R.id.browser_refresh_btn);
        mTxtTitle = (TextView) findViewById(R.id.browser_title_txt);
		mBtnRefresh = (Button) findViewById(R.id.browser_refresh_btn);
		mBtnRefresh.setBackgroundResource(R.drawable.btn_browser_done_on);
        mTxtTitle = (TextView) findViewById(R.id.browser_title_txt);
        // AllServer uses the title view and the list view, so it must run after they are looked
        // up.
        AllServer();
        mBrowserListview.setOnItemClickListener(onBrowserItemClickListener);
        mBtnRefresh.setOnClickListener(mOnClickListener);
        progDlg = new CustomLoadingDialog(this);
    }

    /**
     * Builds a new list and adapter, replacing any earlier ones, and fills the list at once.
     */
    public void AllServer() {
        mTxtTitle.setText("All Servers");
        arrListServer = new ArrayList<DeviceItem>();
        adapter = new BrowserActivityAdapter(this, arrListServer);
        mBrowserListview.setAdapter(adapter);
        DeviceSearch();
    }

    @Override
    public void onResume() {
        onCheckDeviceList();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Stops the periodic refresh; handleCheckList is assigned in onResume, which runs before
        // each onPause.
        handleCheckList.removeCallbacks(runCheckList);
        if (progDlg != null && progDlg.isShowing()) {
            progDlg.dismiss();
        }
        super.onPause();
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Sends message 13 to MainActivity's static handler before closing this screen.
            MainActivity.adMobHandler.sendEmptyMessage(13);
            finish();
        }
    };

    /**
     * Example: if getDeviceList returns three devices of types 0, 1, 0, the list shows three rows:
     * the local entry, the first device and the third.
     */
    private void DeviceSearch() {
        // Clearing and refilling the same object keeps the adapter bound to it.
        arrListServer.clear();
        DeviceItem tmpItem = new DeviceItem();
        String deviceName = Build.MODEL;
        tmpItem.setDevName("Local Storage : "+deviceName);
        tmpItem.setDevIconUrl("1");
        arrListServer.add(tmpItem);
        DeviceItem[] arrDevice = McntJniController.getDeviceList();
        // On null only the local row remains, and arrListDevice keeps its previous contents.
        if (arrDevice != null) {
            List<DeviceItem> listTmp = Arrays.asList(arrDevice);
            arrListDevice = new ArrayList<DeviceItem>(listTmp);
            if (arrListDevice.size() > 0) {
                for (int i = 0; i < arrListDevice.size(); i++) {
                    // only media servers are listed
                    if (arrListDevice.get(i).getDevType() == 0) {
                        arrListServer.add(arrListDevice.get(i));
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    AdapterView.OnItemClickListener onBrowserItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

            if (MainActivity.isDiscovery) {

                switch (position) {
                    case 0:
                        Intent it = new Intent(BrowseActivity.this, LocalServerActivity.class);
                        startActivity(it);
                        break;
                    default:
                        DeviceItem tmpItem = arrListServer.get(position);
                        // Rows hold the same objects as arrListDevice, so indexOf gives the
                        // device's index in the full array; this differs from the row position
                        // because row 0 and non-server devices shift it. Example: devices of types
                        // 1, 0 put the second device at row 1 and index 1.
                        int iSelectedServer = arrListDevice.indexOf(tmpItem);
                        // Any return other than 0 leaves the user on this list.
                        if (McntJniController.selectServerUdn(arrListDevice.get(iSelectedServer).getDevUdn()) == 0) {
                            it = new Intent(BrowseActivity.this, BrowseContentActivity.class);
                            // The content screen receives the fixed id "0" plus the server's name
                            // and UDN.
                            it.putExtra("BROWSERID", "0");
                            it.putExtra("BROWSERNAME", tmpItem.getDevName());
                            it.putExtra("BROWSERUDN", tmpItem.getDevUdn());
                            startActivity(it);
                        }
                        break;
                }
            }
            else{
                switch (position){
                    case 0:
                        Intent it = new Intent(BrowseActivity.this, LocalServerActivity.class);
                        startActivity(it);
                        break;
                    default:
                        
                        setTitleMessageDialog("Notice","Please connect a mconnect H/W to the network in order to browse the media server");
                        break;
                }

            }
        }

    };

    /**
     * A new Handler and Runnable are made on every resume; the first search runs after 1 second
     * and each run then schedules the next 2 seconds later.
     */
    private void onCheckDeviceList() {
        handleCheckList = new Handler();
        runCheckList = new Runnable() {
            public void run() {
                // Rescheduling before searching keeps the cycle going until onPause removes the
                // callback.
                handleCheckList.postDelayed(runCheckList, 2000);
                DeviceSearch();
            }
        };
        handleCheckList.postDelayed(runCheckList, 1000);
    }

	/**
	 * Shows a dialog with a title and a message.
	 *
	 * @param _Title
	 * @param _Message
	 */
	public void setTitleMessageDialog(String _Title, String _Message) {
		// The dialog is created up front so the button listener can dismiss it.
		AlertDialog.Builder ADB = new AlertDialog.Builder(this);
		final AlertDialog AD = ADB.create();

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.layout_dialog_common_list, null);
		TextView titleTextView = (TextView) customView.findViewById(R.id.dialog_list_title);
		TextView messageTextView = (TextView) customView.findViewById(R.id.dialog_list_message);
		messageTextView.setVisibility(View.VISIBLE);
		Button cancelBtn = (Button) customView.findViewById(R.id.dialog_list_btn_cancel);
		cancelBtn.setText("OK");

		titleTextView.setText(_Title);
		messageTextView.setGravity(Gravity.CENTER);
		messageTextView.setText(_Message);

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AD.dismiss();
			}
		});
		// The custom view is set after show(), replacing the dialog's default content.
		AD.show();
		AD.setContentView(customView);
	}

}
