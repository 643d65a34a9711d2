/*
 * Shows a list of media sources for the playlist named in the launching intent: a local-storage
 * entry at index 0, followed by each device that McntJniController reports with nDevType 0.
 * arrListServer is shared by reference with BrowserActivityAdapter, so every rebuild clears and
 * refills it in place and then calls notifyDataSetChanged. The refresh button starts a device
 * search on a background AsyncTask, and onCheckDeviceList schedules a one-shot rebuild ten seconds
 * later. Tapping a row opens either the local browser or, after selecting the server by UDN, the
 * content-server browser.
 */
package com.ixvetor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torvovan.DeviceItem;
import com.torvovan.McntJniController;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.playlist.myplaylist.MyPlaylistEdit;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BrowserActivity extends Activity {
    public static final String TAG = "Browser";
    /**
     * Set to the current instance in onCreate so other code can reach the live browser screen.
     */
    public static Activity browserActivity = null;

    private Button mBtnNaviLeft;
    private Button mBtnNaviRight1;
    private Button mBtnNaviRight2 = null;
    private TextView mTxtNaviTitle = null;
    private FrameLayout mProgressLoading;
    /**
     * Builder and dialog for setTitleMessageDialog; dlgNotice is kept so a dialog still showing
     * can be dismissed before a new one replaces it.
     */
    private AlertDialog.Builder dlgNoticeBuilder = null;
    private AlertDialog dlgNotice = null;
    /**
     * Rows for the list; the adapter holds this same list object, so it must be changed in place
     * with clear and add, never reassigned, or the adapter would keep showing the old list.
     */
    private ArrayList<DeviceItem> arrListServer = null;
    /**
     * Handler and task from the most recent onCheckDeviceList call; each call replaces both, so
     * earlier posts stay queued on their own handlers.
     */
    Handler handleCheckList = null;
    Runnable runCheckList = null;
    BrowserActivityAdapter mBrowseradapter = null;
    DragSortListView mListView = null;
    private FrameLayout mProgLoading2 = null;
    /**
     * When true getProgress hides the spinner, when false it shows it; it is false only while a
     * search task runs.
     */
    private boolean bProgressDisable = false;

    /**
     * Playlist name from the launching intent, passed on unchanged to whichever browser a row
     * opens; null if the extra is absent.
     */
    private String selectPlaylistName = null;


    public static final int LOCALMODE = 0;
    public static final int NASMODE = 1;
    public static final int INTERNETMUSICMODE = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Start with the spinner hidden; the getProgress call at the end of onCreate applies this.
        bProgressDisable = true;
        setContentView(R.layout.browser);

        Intent intent = getIntent();
        if (intent != null) {
            selectPlaylistName = intent.getStringExtra("selectPlaylistName");
        }
        MyPlaylistEdit.acList.add(this);
        browserActivity = this;
        arrListServer = new ArrayList<DeviceItem>();
        DeviceItem tmpItem = null;
        // local 추가한다.
        tmpItem = new DeviceItem();
        // The local entry uses icon code "1", which the adapter maps to the phone icon, and UDN
        // "Local"; it is added first so position 0 in onItemClick always means local storage.
        tmpItem.strName = "Local Storage : " + android.os.Build.MODEL; // device명
        tmpItem.strIconUrl = "1";
        tmpItem.nDevType = 1;
        tmpItem.strUdn = "Local";
        arrListServer.add(tmpItem);
        // Only devices whose nDevType is 0 are listed; a null or empty array leaves just the local
        // entry.
        DeviceItem[] arrDevice = McntJniController.getDeviceList();
        if (arrDevice != null && arrDevice.length > 0) {
            List<DeviceItem> listTmp = Arrays.asList(arrDevice);
            for (int i = 0; i < listTmp.size(); i++) {
                tmpItem = listTmp.get(i);
                if (tmpItem.nDevType == 0) {

                    tmpItem.nDevType = 0;
                    arrListServer.add(tmpItem);
                }
            }
        }

        // The adapter keeps a reference to arrListServer, not a copy.
        mBrowseradapter = new BrowserActivityAdapter(this, arrListServer);
        mBtnNaviLeft = (Button) findViewById(R.id.btn_left_navibar);
        mBtnNaviRight1 = (Button) findViewById(R.id.btn_right1_navibar);
        //mBtnNaviRight2는 close 버튼
        mBtnNaviRight2 = (Button) findViewById(R.id.btn_right2_navibar);
        mTxtNaviTitle = (TextView) findViewById(R.id.txt_center_navibar);
        mListView = (DragSortListView) findViewById(android.R.id.list);
        mProgressLoading = (FrameLayout) findViewById(R.id.progress_loading);

        /** left button : back key */
        mBtnNaviLeft.setVisibility(View.VISIBLE);
        /** center title message */
        mTxtNaviTitle.setText(R.string.connect_library);
        mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);
        /** right button1 : refresh button */
        mBtnNaviRight1.setVisibility(View.VISIBLE);

        /** button image resource */
        mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
        mBtnNaviRight1.setBackgroundResource(R.drawable.selector_topnavi_btn_refresh);
        mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_close);

        /** button click listener */
        mBtnNaviLeft.setOnClickListener(onNaviLeftClickListener);
        mBtnNaviRight1.setOnClickListener(onNaviRight1ClickListener);
        mBtnNaviRight2.setOnClickListener(onNaviRight2ClickListener);

        // Rebuilds the same list from a fresh device query before the adapter is attached; its
        // clear discards the rows built above.
        getDeviceCheck();
        mListView.setAdapter(mBrowseradapter);
        mListView.setOnItemClickListener(onItemClickListener);

        // With bProgressDisable true this hides the spinner.
        getProgress();
        // Schedules one more rebuild ten seconds from now, so devices reported after start-up
        // appear without pressing refresh.
        onCheckDeviceList();
    }

    public void getProgress() {
        // The flag is read now but the visibility change is posted to the UI thread, so this can
        // be called from any thread.
        if (bProgressDisable) {
            if (mProgressLoading != null) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        mProgressLoading.setVisibility(View.GONE);
                    }
                });
            }
        } else {
            if (mProgressLoading != null) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        mProgressLoading.setVisibility(View.VISIBLE);
                    }
                });
            }
        }


    }


    // 리스트 갱신.
    private void getDeviceCheck() {
        // Clearing in place is required because the adapter shares this list; the local entry is
        // re-added first to keep it at position 0.
        arrListServer.clear();
        DeviceItem tmpItem = null;
        // local 추가한다.
        tmpItem = new DeviceItem();
        tmpItem.strName = "Local Storage : " + android.os.Build.MODEL; // device명
        tmpItem.strIconUrl = "1";
        tmpItem.nDevType = 1;
        tmpItem.strUdn = "Local";
        arrListServer.add(tmpItem);
        DeviceItem[] arrDevice = McntJniController.getDeviceList();
        if (arrDevice != null && arrDevice.length > 0) {
            List<DeviceItem> listTmp = Arrays.asList(arrDevice);
            for (int i = 0; i < listTmp.size(); i++) {
                tmpItem = listTmp.get(i);
                if (tmpItem.nDevType == 0) {

                    tmpItem.nDevType = 0;
                    arrListServer.add(tmpItem);
                }
            }
        }

        // Must run on the UI thread since it refreshes the ListView; the delayed runnable and
        // onPostExecute both run on the main thread.
        mBrowseradapter.notifyDataSetChanged();

    }

    private View.OnClickListener onNaviLeftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sends FINISH to MyPlaylistEdit's handler before closing this screen; the close
            // button does the same.
            MyPlaylistEdit.mMainHandler.sendEmptyMessage(MyPlaylistEdit.FINISH);
            finish();
        }
    };

    private View.OnClickListener onNaviRight2ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MyPlaylistEdit.mMainHandler.sendEmptyMessage(MyPlaylistEdit.FINISH);
            finish();
        }
    };

    private View.OnClickListener onNaviRight1ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // executeOnExecutor exists from API 11; the pool executor lets this search run in
            // parallel with other AsyncTasks instead of queueing behind them on the serial
            // executor.
            if (Build.VERSION.SDK_INT >= 11) {
                new McntJniControllerAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
            } else {
                new McntJniControllerAsyncTask().execute(true);
            }

        }
    };

    class McntJniControllerAsyncTask extends AsyncTask<Boolean, Void, Integer> {
        @Override
        protected void onPreExecute() {
            // Shows the spinner for the duration of the search.
            bProgressDisable = false;

            getProgress();


        }

        @Override
        protected Integer doInBackground(Boolean... params) {
            // Runs the native device search off the UI thread.
            McntJniController.searchDevice();
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The list is not rebuilt here directly; a rebuild is scheduled ten seconds after the
            // search finishes, while the spinner is hidden at once.
            onCheckDeviceList();
            bProgressDisable = true;
            getProgress();

            super.onPostExecute(result);

        }
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Position maps directly to an arrListServer index, which relies on the local entry
            // being first.
            switch (position) {
                case 0: {
                    Intent intent = new Intent(BrowserActivity.this, BrowserLocalserverActivity.class);
                    intent.putExtra("selectPlaylistName", selectPlaylistName);
                    startActivity(intent);

                }
                break;
                default: {
                    DeviceItem tmpItem = arrListServer.get(position);
                    // A non-zero return from selecting the server leaves the user on this screen
                    // with no message.
                    int ret = McntJniController.selectServerUdn(tmpItem.strUdn);
                    if (ret == 0) {
                        Intent intent = new Intent(BrowserActivity.this, BrowserBrowseContentserverActivity.class);
                        intent.putExtra("titlename", tmpItem.strName);
                        intent.putExtra("selectPlaylistName", selectPlaylistName);
                        // Opens the server at object id "0" with an empty sort string and start
                        // flag true; servername and titlename both carry the device name.
                        intent.putExtra("id", "0");
                        intent.putExtra("sort", "");
                        intent.putExtra("servername", tmpItem.strName);
                        intent.putExtra("start", true);
                        intent.putExtra("deviceudn", tmpItem.strUdn);
                        startActivity(intent);
                    }
                }
                break;
            }
        }
    };

    private void onCheckDeviceList() {
        // The Handler binds to the calling thread's looper, so this must be called from a thread
        // with one; both callers run on the main thread.
        handleCheckList = new Handler();
        runCheckList = new Runnable() {
            public void run() {
                getDeviceCheck();
            }
        };
        // Fires once after 10000 ms; nothing reposts it, so further rebuilds come only from
        // further calls.
        handleCheckList.postDelayed(runCheckList, 10000);
    }

    public void setTitleMessageDialog(int titleText, int messageText) {
        // Only one notice is kept; one still showing is dismissed before the new one replaces the
        // field.
        if (dlgNotice != null && dlgNotice.isShowing() == true) {
            dlgNotice.dismiss();
        }
        dlgNoticeBuilder = new AlertDialog.Builder(this);
        dlgNotice = dlgNoticeBuilder.create();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.layout_dialog_common_list, null);
        final TextView titleTextView = (TextView) layout.findViewById(R.id.dialog_list_title);
        final TextView messageTextView = (TextView) layout.findViewById(R.id.dialog_list_message);
        messageTextView.setVisibility(View.VISIBLE);
        Button cancelBtn = (Button) layout.findViewById(R.id.dialog_list_btn_cancel);
        cancelBtn.setText(R.string.ok);
        cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);
        titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
        // dialog_list_title
        titleTextView.setText(titleText);
        messageTextView.setGravity(Gravity.CENTER);
        messageTextView.setTypeface(MainActivity.SYSTEM_FONT);
        messageTextView.setText(messageText);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses whatever dlgNotice refers to at click time, which is this dialog
                // unless a later call has replaced it.
                dlgNotice.dismiss();
            }
        });
        // setContentView comes after show because the AlertDialog installs its own content when
        // first shown; setting the layout afterwards replaces it with the custom one.
        dlgNotice.show();
        dlgNotice.setContentView(layout);
    }

    public void setWifidisconnected() {
        // Drops every network device and leaves only the local entry, without querying
        // McntJniController.
        arrListServer.clear();
        DeviceItem tmpItem = null;
        // local 추가한다.
        tmpItem = new DeviceItem();
        tmpItem.strName = "Local Storage : " + android.os.Build.MODEL; // device명
        tmpItem.strIconUrl = "1";
        tmpItem.nDevType = 1;
        tmpItem.strUdn = "Local";
        arrListServer.add(tmpItem);
        mBrowseradapter.notifyDataSetChanged();
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {


        @Override
        public void onClick(View v) {
            // The search runs on a plain thread followed by a 2000 ms sleep; nothing here updates
            // the list afterwards, so new devices appear only through the scheduled or manual
            // rebuild.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    McntJniController.searchDevice();
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                    }
                }
            });
            thread.start();
        }
    };
}
