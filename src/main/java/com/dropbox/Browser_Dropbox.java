/*
 * Lists one Dropbox folder on screen and lets the user open subfolders or play media files from
 * it. onCreateView reads the folder path and title from the fragment arguments and, through
 * showList, starts a LoadingMetadataTask that pages through the folder with the Dropbox v2 client.
 * The task builds a ContentItem for each entry on a background thread and posts it to the handler
 * made in onCreate. That handler appends the item to arrList on the main thread and refreshes the
 * adapter. Folder clicks push a new instance of this fragment, and media clicks build a play queue
 * for MainActivity; the navigation buttons go back, exit or log out through a shared confirm
 * dialog.
 */
package com.dropbox;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torvovan.ContentItem;
import com.torvovan.DLog;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.browser.Browser;
import com.ixvetor.fragment.BaseContainerFragment;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.mobeta.android.dslv.DragSortListView;
import com.zalmetro.Browser_OneDriveAdapter;

import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.concurrent.RejectedExecutionException;

public class Browser_Dropbox extends Fragment {

    public static final String TAG = "Browser_Dropbox";

    /**
     * Modes for customAlertDialog: MODE_LOGOUT runs the logout path, and any other value, such as
     * MODE_FINISH, runs the exit path.
     */
    public static final int MODE_LOGOUT = 0xAAAA;
    public static final int MODE_FINISH = 0xAAAB;

    private Context mContext;

    /**
     * The load started by the latest showList call; the back, exit and logout paths cancel it only
     * while its status is RUNNING.
     */
    LoadingMetadataTask mTaskAsync;

    private Browser_OneDriveAdapter adapter;
    private Button mBtnNaviLeft;
    private Button mBtnNaviRight1;
    private Button mBtnNaviRight2;
    private TextView mTxtNaviTitle;

    private DragSortListView mListView;

    private ViewGroup mViewGroup;

    /**
     * Static, so it always refers to the handler made by the most recently created instance. Each
     * load task posts its items to the handler of the instance that started it.
     */
    public static Handler mBrowserLocalHandler = null;
    private Handler mLocalHandler;

    private FrameLayout mProgressLoading;
    private FrameLayout mLayoutNoList;

    /**
     * True hides the loading spinner and false shows it; getProgress reads it, so set it before
     * calling getProgress.
     */
    private boolean bProgressDisable = false;
    /**
     * Dropbox path of the shown folder, from the "root" argument; an empty path means the root,
     * where the back button offers to exit instead of going back.
     */
    private String strPath = "";
    private String strPathName = "";

    /**
     * Set by onCancelAsync and checked by the background loop before and during the listing;
     * nothing in this class resets it, so once set, this instance's loads stop early.
     */
    public boolean asyncCancel = false;
    /**
     * Set when a subfolder is opened from here; when this fragment's view is rebuilt with it true,
     * onCreateView keeps arrList and skips the reload.
     */
    private boolean bView = false;

    private DbxClientV2 dbxClient;

    String tmpUrl;
    int nThreadCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bProgressDisable = false;
        bView = false;

        mContext = getActivity();
        arrList = new ArrayList<ContentItem>();

        // The no-argument Handler binds to the looper of the thread running onCreate, the main
        // thread, so list changes and adapter notifications happen on the UI thread even though
        // items come from the background task. Messages that arrive after the fragment has left
        // its activity are dropped.
        mBrowserLocalHandler = mLocalHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(getActivity() != null) {
                    switch (msg.what) {
                        // what 1 carries one ContentItem; items are appended in the order the task
                        // posts them.
                        case 1:
                            if (msg.obj != null) {
                                ContentItem info = (ContentItem) msg.obj;
                                arrList.add(info);
                                adapter.notifyDataSetChanged();
                            }
                            break;
                    }
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mViewGroup = (ViewGroup) inflater.inflate(R.layout.browserlocalfolder, container, false);
        mBtnNaviLeft = (Button) mViewGroup.findViewById(R.id.btn_left_navibar);
        mBtnNaviRight1 = (Button) mViewGroup.findViewById(R.id.btn_right1_navibar);
        mBtnNaviRight2 = (Button) mViewGroup.findViewById(R.id.btn_right2_navibar);
        mTxtNaviTitle = (TextView) mViewGroup.findViewById(R.id.txt_center_navibar);
        mListView = (DragSortListView) mViewGroup.findViewById(android.R.id.list);

        mProgressLoading = (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);

        mLayoutNoList = (FrameLayout) mViewGroup.findViewById(R.id.layout_no_list);

        // When bView is true this adapter, wrapping the list already loaded, is the one kept, so
        // the rows come back without a new request.
        try {
            adapter = new Browser_OneDriveAdapter(getActivity(), arrList);
        } catch(NoSuchElementException e) {
            adapter = new Browser_OneDriveAdapter(getActivity(), arrList);
        }

        // On a first view the list is replaced and the load starts. The adapter is rebuilt around
        // the new list right after showList, and that is in time: the task's messages are handled
        // on this same main thread only after onCreateView returns.
        if(!bView) {
            arrList = new ArrayList<ContentItem>();

            Bundle bundle = getArguments();
            if (bundle != null) {
                strPath = bundle.getString("root");
                strPathName = bundle.getString("pathname");
                showList(strPath, strPathName);
                adapter = new Browser_OneDriveAdapter(mContext, arrList);
            }
        }

        // At the root folder the Browser screen is told through its handler to stop its activity.
        if(strPath.equals("") && Browser.class != null && Browser.UIHandler != null)
            Browser.UIHandler.sendEmptyMessage(Browser.STOPACTIVITY);

        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(onItemClickListener);

        mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
        mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_logout);
        mBtnNaviRight2.setText(R.string.logout);

        mListView.setFastScrollEnabled(false);
        mTxtNaviTitle.setText(strPathName);
        mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);
        mBtnNaviRight1.setVisibility(View.GONE);
        mBtnNaviRight2.setVisibility(View.VISIBLE);
        mBtnNaviRight2.setOnClickListener(onNaviRight2ClickListener);

        mBtnNaviLeft.setOnClickListener(onNaviLeftClickListener);
        // Brings the spinner in line with bProgressDisable, so a view rebuilt after a finished
        // load starts without it.
        getProgress();
        return mViewGroup;
    }

    /**
     * Logout asks for confirmation first; the logout action sits on the dialog button labelled
     * with the last argument.
     */
    private View.OnClickListener onNaviRight2ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            customAlertDialog(MODE_LOGOUT, R.string.deezer_setting_logout, -1, R.string.cancel, R.string.deezer_setting_logout);
        }
    };

    /**
     * Builds a two-button confirm dialog from a custom layout. The button labelled with positive
     * only closes the dialog; the one labelled with nagative runs the action for mode. A message
     * of -1 hides the message line, as the logout call does.
     */
    private void customAlertDialog(int mode, int title, int message, int positive, int nagative) {
        AlertDialog.Builder customAlertBuildUpdate = new AlertDialog.Builder(mContext);
        final AlertDialog customAlertUpdate = customAlertBuildUpdate.create();

        LayoutInflater customInflatUpdate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView2 = customInflatUpdate.inflate(R.layout.alert_setup_customnotice, null);

        TextView txt_notice = (TextView) customView2.findViewById(R.id.txt_alert_notice);
        TextView txt_message = (TextView) customView2.findViewById(R.id.txt_alert_message);
        Button btn_positive = (Button) customView2.findViewById(R.id.btn_alert_positive);
        Button btn_nagative = (Button) customView2.findViewById(R.id.btn_alert_nagative);

        txt_notice.setText(title);
        txt_notice.setTypeface(MainActivity.SYSTEM_BOLD_FONT);

        if (message == -1) {
            txt_message.setVisibility(View.GONE);
        } else {
            txt_message.setVisibility(View.VISIBLE);
            txt_message.setText(message);
        }
        txt_message.setTypeface(MainActivity.SYSTEM_FONT);

        btn_positive.setTypeface(MainActivity.SYSTEM_FONT);
        btn_nagative.setTypeface(MainActivity.SYSTEM_FONT);

        btn_positive.setText(positive);
        btn_nagative.setText(nagative);

        btn_nagative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout sets MainActivity's right tab status to the browser, messages the Browser
                // handler, closes the dialog, then stops any load and asks MainActivity to clear
                // the browser contents through dropboxFinish.
                if (mode == MODE_LOGOUT) {
                    if (Browser.class != null) {

                        MainActivity.strTabStatusRight = "Browser";
                        Browser.mBrowserHandler.sendEmptyMessage(13107);

                        customAlertUpdate.dismiss();

                        dropboxFinish();
                    }
                } else {
                    // Exit stops a running load so no more items are posted, then closes the
                    // dialog and posts two separate BACK_FRAGMENTVIEW messages to MainActivity.
                    if (mTaskAsync != null
                            && mTaskAsync.getStatus() == AsyncTask.Status.RUNNING) {
                        mTaskAsync.onCancelAsync();
                        mTaskAsync.cancel(true);
                    }
                    customAlertUpdate.dismiss();
                    MainActivity.strTabStatusRight = "Browser";
                    MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
                    MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
                }
            }
        });

        btn_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customAlertUpdate.dismiss();
            }
        });

        // The custom layout is set after show(), and a touch outside does not close the dialog, so
        // only its buttons dismiss it.
        customAlertUpdate.show();
        customAlertUpdate.setContentView(customView2);
        customAlertUpdate.setCanceledOnTouchOutside(false);
    }

    /**
     * Rows of the adapter, in the order the handler received them; onCreateView swaps in a new
     * list before each fresh load.
     */
    ArrayList<ContentItem> arrList = null;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // The item class picks the action: classes 1 to 5 open as a folder, 7 to 9 play as
            // media, and any other class, such as 6 for unsupported files, does nothing.
            switch (arrList.get(position).getItemClass()) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    // Marks this fragment so that, when the user comes back, onCreateView keeps
                    // the loaded rows instead of reloading. The child gets the item's URI, the
                    // lowercase Dropbox path for folders, as its root.
                    bView = true;
                    Browser_Dropbox mOneDrive = new Browser_Dropbox();
                    Bundle args = new Bundle();
                    args.putString("root", arrList.get(position).getURI());
                    args.putString("pathname", arrList.get(position).getTitle());
                    mOneDrive.setArguments(args);
                    ((BaseContainerFragment) getParentFragment()).replaceFragment(mOneDrive, true);
                    break;

                case 7:
                case 8:
                case 9:
                    // The loader marks every image, audio and video item disabled true and gives
                    // it a temporary link as URI. The queue holds each item of the clicked item's
                    // class that is so marked, in list order, with its album art cleared.
                    if (arrList.get(position).getDisabled()) {
                        ArrayList<ContentItem> addItem = new ArrayList<ContentItem>();

                        // The three loops differ only in the class they collect, so one queue
                        // never mixes audio, image and video items.
                        if (arrList.get(position).getItemClass() == 8) {
                            for (int i = 0; i < arrList.size(); i++) {
                                if (arrList.get(i).getItemClass() == 8
                                        && arrList.get(i).getDisabled()) {

                                    arrList.get(i).setAlbumArt("");
                                    arrList.get(i).setAlbumArtUri("");

                                    addItem.add(arrList.get(i));
                                }
                            }
                        }

                        if (arrList.get(position).getItemClass() == 9) {
                            for (int i = 0; i < arrList.size(); i++) {

                                if (arrList.get(i).getItemClass() == 9
                                        && arrList.get(i).getDisabled()) {

                                    arrList.get(i).setAlbumArt("");
                                    arrList.get(i).setAlbumArtUri("");

                                    addItem.add(arrList.get(i));
                                }
                            }
                        }

                        if (arrList.get(position).getItemClass() == 7) {
                            for (int i = 0; i < arrList.size(); i++) {

                                if (arrList.get(i).getItemClass() == 7
                                        && arrList.get(i).getDisabled()) {

                                    arrList.get(i).setAlbumArt("");
                                    arrList.get(i).setAlbumArtUri("");

                                    addItem.add(arrList.get(i));
                                }
                            }
                        }

                        // Finds the clicked item's index in the queue by id, the lowercase path;
                        // the last match wins. For example, with rows folder, a.mp3, b.jpg, c.mp3
                        // and a click on c.mp3 at position 3, the queue is a.mp3, c.mp3 and
                        // nPosition becomes 1. The clicked row always matches, since it passes the
                        // same class and disabled test.
                        int nPosition = position;

                        for(int idx=0 ; idx <addItem.size(); idx++) {
                            if(addItem.get(idx).getId().equals(arrList.get(position).getId())) {
                                nPosition = idx;
                            }
                        }

                        // The play index and queue are set before QUEUE_SETTING is sent, and the
                        // STARTPLAY message carries the chosen item itself.
                        MainActivity.mQueueManager.playIndex = nPosition;
                        MainActivity.mQueueManager.setQueueDataAdd(addItem);
                        MainActivity.mMainHandler.sendEmptyMessage(MainActivity.QUEUE_SETTING);
                        Message msg = new Message();
                        msg.what = MainActivity.STARTPLAY;
                        msg.obj = addItem.get(nPosition);
                        MainActivity.mMainHandler.sendMessage(msg);
                    }
                    break;
            }
        }
    };

    private View.OnClickListener onNaviLeftClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Below the root, stop a running load first, so that no more items are posted after
            // leaving this folder. At the root, the exit dialog stops it when exit is chosen.
            if (!"".equals(strPath) && mTaskAsync != null
                    && mTaskAsync.getStatus() == AsyncTask.Status.RUNNING) {
                mTaskAsync.onCancelAsync();
                mTaskAsync.cancel(true);
            }
            // At the root the exit dialog is shown; deeper, MainActivity is asked to pop back to
            // the parent folder.
            if (strPath != null && strPath.equals("")) {
                customAlertDialog(MODE_FINISH, R.string.exit, R.string.exit_dropbox, R.string.cancel, R.string.exit);
            } else {
                MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
            }
        }
    };

    /**
     * Sets the title and shows the spinner before starting the load. Without an access token no
     * request is made, and MainActivity is asked to go back instead. Each call replaces
     * mTaskAsync, so only the latest load can be cancelled through it.
     */
    private void showList(final String _path, String _pathname) {

        strPathName = _pathname;

        mTxtNaviTitle.setText(strPathName);

        bProgressDisable = false;
        getProgress();

        if (Browser.ACCESS_TOKEN == null) {
            MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
            return;
        }
        mTaskAsync = new LoadingMetadataTask();
        mTaskAsync.execute(_path);
    }

    /**
     * Shows a one-button message dialog with a centered message; it does nothing when the fragment
     * has no activity.
     */
    public void setTitleMessageDialog(int title, int message) {

        if (getActivity() == null) {
            return;
        }

        final AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
        final AlertDialog AD = ADB.create();

        LayoutInflater customInflat = (LayoutInflater) Browser_Dropbox.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = customInflat.inflate(R.layout.layout_dialog_common_list, null);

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

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AD.dismiss();
            }
        });
        AD.show();
        AD.setContentView(customView);
        AD.setCanceledOnTouchOutside(false);
    }

    /**
     * Both branches post to the UI thread, so the spinner can be switched from the background task
     * as well. It does nothing before the view is inflated or after the fragment has left its
     * activity.
     */
    public void getProgress() {
        if(getActivity()!=null){
            if (bProgressDisable) {
                if (mProgressLoading == null)
                    return;

                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mProgressLoading.setVisibility(View.GONE);
                    }
                });
            } else {
                if (mProgressLoading == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mProgressLoading.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }


    /**
     * Hides the spinner, then shows the empty-folder layout when _bNodata is true and hides it
     * otherwise; the two steps are posted to the UI thread in that order.
     */
    public void showNoData(final boolean _bNodata) {

        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                bProgressDisable = true;
                getProgress();
            }
        });
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (_bNodata) {
                    mLayoutNoList.setVisibility(View.VISIBLE);
                } else {
                    mLayoutNoList.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Stops a running load and asks MainActivity to clear the browser contents.
     */
    public void dropboxFinish(){
        if (mTaskAsync != null
                && mTaskAsync.getStatus() == AsyncTask.Status.RUNNING) {
            mTaskAsync.onCancelAsync();
            mTaskAsync.cancel(true);
        }

        MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BROWSERCONTENTS_CLEAR);
    }

    /**
     * Maps a file name to an item class from its last extension: 8 for audio, 7 for image, 9 for
     * video and 6 for any other extension. It returns 1 when the name is null or empty or has no
     * dot.
     */
    public int getCodec(String ext) {

        int i = 1;

        if(ext == null || ext.length() == 0 || ext.lastIndexOf(".") == -1){
            return i;
        }

        // The substring keeps the dot, so "live.MP3" gives ".MP3". Each test is a contains check
        // in all-lower or all-upper case only, so ".Mp3" falls through to 6. The first matching
        // branch wins, and ".mp4" is not caught by the mp3 test because it does not contain "mp3".
        String strExt = ext.substring(ext.lastIndexOf("."));

        if(strExt == null || strExt.length() == 0)
            return i;

        if(strExt.matches(".*mp3.*") || strExt.matches(".*MP3.*")) {
            i = 8;
        } else if(strExt.matches(".*aac.*") || strExt.matches(".*AAC.*")) {
            i = 8;
        } else if(strExt.matches(".*flac.*") || strExt.matches(".*FLAC.*")) {
            i = 8;
        } else if(strExt.matches(".*m4a.*") || strExt.matches(".*M4A.*")) {
            i = 8;
        }else if(strExt.matches(".*m4b.*") || strExt.matches(".*M4B.*")) {
            i = 8;
        }else if(strExt.matches(".*aiff.*") || strExt.matches(".*AIFF.*")) {
            i = 8;
        } else if(strExt.matches(".*wav.*") || strExt.matches(".*WAV.*")) {
            i = 8;
        } else if(strExt.matches(".*wma.*") || strExt.matches(".*WMA.*")) {
            i = 8;
        } else if(strExt.matches(".*jpg.*") || strExt.matches(".*JPG.*")) {
            i = 7;
        } else if(strExt.matches(".*jpeg.*") || strExt.matches(".*JPEG.*")) {
            i = 7;
        } else if(strExt.matches(".*png.*") || strExt.matches(".*PNG.*")) {
            i = 7;
        } else if(strExt.matches(".*gif.*") || strExt.matches(".*GIF.*")) {
            i = 7;
        } else if(strExt.matches(".*asf.*") || strExt.matches(".*ASF.*")) {
            i = 9;
        } else if(strExt.matches(".*avi.*") || strExt.matches(".*AVI.*")) {
            i = 9;
        } else if(strExt.matches(".*mkv.*") || strExt.matches(".*MKV.*")) {
            i = 9;
        } else if(strExt.matches(".*mov.*") || strExt.matches(".*MOV.*")) {
            i = 9;
        } else if(strExt.matches(".*mp4.*") || strExt.matches(".*MP4.*")) {
            i = 9;
        } else if(strExt.matches(".*mpeg.*") || strExt.matches(".*MPEG.*")) {
            i = 9;
        } else {
            i = 6;
        }

        return i;
    }

    // *********** Loading Process ***********
    private class LoadingMetadataTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Runs on the UI thread before the load: it shows the spinner and builds the client from
         * Browser.ACCESS_TOKEN, which showList has checked is not null.
         */
        @Override
        protected void onPreExecute() {
            bProgressDisable = false;
            getProgress();

            dbxClient = DropboxClient.getClient(Browser.ACCESS_TOKEN);

            super.onPreExecute();
        }

        /**
         * Lists the folder in strings[0] without deleted entries, subfolder contents or media
         * info, and follows the cursor with listFolderContinue until getHasMore is false. Returns
         * true once every page is posted, and false on cancel, a null entry list, a Dropbox error
         * or a rejected execution. Items posted before a failure stay in the list.
         */
        @Override
        protected Boolean doInBackground(String... strings) {

            try {
                if(asyncCancel){
                    DLog.s("");
                    return false;
                }

                try {

                    ListFolderResult result = dbxClient.files().listFolderBuilder(strings[0])
                            .withIncludeDeleted(false) //삭제된 파일 리스팅 안함
                            .withRecursive(false)
                            .withIncludeMediaInfo(false)
                            .start();

                    if (result.getEntries() == null) {
                        DLog.s("");
                        return false;
                    }

                    while (true) {
                    for (Metadata metadata : result.getEntries()) {

                        DLog.s("");
                        // Checked for every entry, so a cancel stops posting at the next entry;
                        // items already posted stay.
                        if(asyncCancel)
                            return false;

                        ContentItem item = new ContentItem();
                        item.setLocalMode(4);

                        if (metadata instanceof FolderMetadata) {

                            // Folders use their lowercase path as both id and URI; the URI becomes
                            // the child fragment's root when the folder is clicked.
                            item.setId(metadata.getPathLower());
                            item.setURI(metadata.getPathLower());
                            item.setItemClass(1);
                            item.setTitle(metadata.getName());
                            item.setDisabled(true);

                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = item;
                            mLocalHandler.sendMessage(msg);
                        } else if (metadata instanceof FileMetadata) {

                            item.setId(metadata.getPathLower());
                            // A name without a dot gets 1 from getCodec and is stored as 6, so
                            // files only ever get 6 to 9. For example, "notes" gives 6 and
                            // "clip.mkv" gives 9.
                            item.setItemClass(getCodec(metadata.getName()) == 1 ? 6 : getCodec(metadata.getName()));
                            item.setTitle(metadata.getName());

                            item.setArtist("Dropbox");

                            // only playable media gets a temporary link
                            if(item.getItemClass() == 8 || item.getItemClass() == 9
                                    || item.getItemClass() == 7) {
                                // Each media file costs one extra getTemporaryLink request on this
                                // thread before its item is posted, and a failure there ends the
                                // whole load through the DbxException catch. Other files stay
                                // disabled false, so clicks on them do nothing.
                                item.setDisabled(true);
                                item.setURI(
                                        dbxClient.files()
                                                .getTemporaryLink(metadata.getPathLower())
                                                .getLink());
                            } else
                                item.setDisabled(false);

                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = item;
                            mLocalHandler.sendMessage(msg);
                        }
                    }
                    // The same loop body handles each further page fetched with the cursor.
                    if (!result.getHasMore())
                        break;
                    result = dbxClient.files().listFolderContinue(result.getCursor());
                    }

                } catch (DbxException e) {
                    e.printStackTrace();
                    return false;
                }

            } catch (RejectedExecutionException re) {
                re.printStackTrace();
                return false;
            }

            return true;
        }

        /**
         * Both results hide the spinner; on success nothing is done once the fragment has left its
         * activity. A task stopped with cancel(true) does not reach this method.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if(aBoolean) {
                if(getActivity()==null)
                    return;
                bProgressDisable = true;
                getProgress();
            } else {
                bProgressDisable = true;
                getProgress();
            }

            super.onPostExecute(aBoolean);
        }

        /**
         * Called just before cancel(true): it stops the background loop through asyncCancel and
         * marks the spinner as hidden, but does not call getProgress to apply that.
         */
        protected void onCancelAsync() {

            asyncCancel = true;
            bProgressDisable = true;
        }
    }
}
