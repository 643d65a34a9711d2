/*
 * Lets the user turn four cloud music sources on or off, each shown as a toggle image. The on/off
 * state lives in static booleans on MainActivity that other code shares. A tap in onClick flips
 * the matching flag, may message MainActivity.mMainHandler, then calls init, which repaints all
 * four toggles from the flags. The left navigation button closes the screen, and both right
 * buttons are hidden.
 */
package com.ixvetor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetor.MainActivity;
import com.ixvetor.R;

public class CloudSettingActivity extends Activity implements View.OnClickListener {

    private Button mBtnNaviLeft = null;
    private Button mBtnNaviRight1 = null;
    private Button mBtnNaviRight2 = null;
    private TextView mTxtNaviTitle = null;
    private ImageView mBtnDropbox;
    private ImageView mBtnSkyDrive;
    private ImageView mBtnTIDAL;
    private ImageView mBtnVeltabex;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_cloudsetting);

        mBtnNaviLeft = (Button) this.findViewById(R.id.btn_left_navibar);
        mBtnNaviRight1 = (Button) this.findViewById(R.id.btn_right1_navibar);
        mBtnNaviRight2 = (Button) this.findViewById(R.id.btn_right2_navibar);
        mTxtNaviTitle = (TextView) this.findViewById(R.id.txt_center_navibar);

        mBtnDropbox = (ImageView)findViewById(R.id.btn_togle_dropbox);
        mBtnSkyDrive = (ImageView)findViewById(R.id.btn_togle_onedrive);
        mBtnTIDAL = (ImageView)findViewById(R.id.btn_togle_tidal);
        mBtnVeltabex = (ImageView)findViewById(R.id.btn_togle_veltabex);

        // Both right navigation buttons are hidden, so only the back button shows in the bar.
        mBtnNaviRight1.setVisibility(View.GONE);
        mBtnNaviRight2.setVisibility(View.GONE);
        mBtnNaviLeft.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
        mBtnNaviLeft.setOnClickListener(this);
        mBtnDropbox.setOnClickListener(this);
        mBtnSkyDrive.setOnClickListener(this);
        mBtnNaviLeft.setOnClickListener(this);
        mBtnTIDAL.setOnClickListener(this);
        mBtnVeltabex.setOnClickListener(this);

        mTxtNaviTitle.setText(R.string.cloud_setup);
        mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);

        // init has to run after the toggle views are found, since it sets their backgrounds from
        // the current MainActivity flags.
        init();
    }

    /**
     * Each flag is tested once for true and once for false, so every toggle ends with exactly one
     * background; e.g. bDropbox false shows icons_toggle_off.
     */
    public void init() {
        if(MainActivity.bDropbox == true)
            mBtnDropbox.setBackgroundResource(R.drawable.icons_toggle_on);

        if(MainActivity.bDropbox == false)
            mBtnDropbox.setBackgroundResource(R.drawable.icons_toggle_off);

        if(MainActivity.bOneDrive == true)
            mBtnSkyDrive.setBackgroundResource(R.drawable.icons_toggle_on);

        if(MainActivity.bOneDrive == false)
            mBtnSkyDrive.setBackgroundResource(R.drawable.icons_toggle_off);

        if(MainActivity.bTIDAL == true)
            mBtnTIDAL.setBackgroundResource(R.drawable.icons_toggle_on);

        if(MainActivity.bTIDAL == false)
            mBtnTIDAL.setBackgroundResource(R.drawable.icons_toggle_off);

        if(MainActivity.bVeltabex == true)
            mBtnVeltabex.setBackgroundResource(R.drawable.icons_toggle_on);

        if(MainActivity.bVeltabex == false)
            mBtnVeltabex.setBackgroundResource(R.drawable.icons_toggle_off);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; the left button only finishes, and ids not listed
        // are ignored.
        switch (v.getId()) {
            case R.id.btn_left_navibar:
                this.finish();
                break;
            // Turning a source off also sends a message to MainActivity.mMainHandler: 15 for
            // Dropbox, 16 for OneDrive, and 117 for both Veltabex and TIDAL. Turning a source on only
            // flips the flag.
            case R.id.btn_togle_dropbox:
                // The flag is flipped before the check, so the check sees the new value: a flag
                // that was true becomes false, and message 15 is sent.
                MainActivity.bDropbox = !MainActivity.bDropbox;
                if(MainActivity.bDropbox == false) {
                    MainActivity.mMainHandler.sendEmptyMessage(15);
                }
                // Repaints all four toggles from the flags, not just the one that changed.
                init();
                break;
            case R.id.btn_togle_onedrive:
                MainActivity.bOneDrive = !MainActivity.bOneDrive;
                if(MainActivity.bOneDrive == false) {
                    MainActivity.mMainHandler.sendEmptyMessage(16);
                }
                init();
                break;
            case R.id.btn_togle_veltabex:
                MainActivity.bVeltabex = !MainActivity.bVeltabex;
                if(MainActivity.bVeltabex == false) {
                    MainActivity.mMainHandler.sendEmptyMessage(117);
                }
                init();
                break;
            case R.id.btn_togle_tidal:
                MainActivity.bTIDAL = !MainActivity.bTIDAL;
                if(MainActivity.bTIDAL == false) {
                    MainActivity.mMainHandler.sendEmptyMessage(117);
                }
                init();
                break;
            default:
                break;
        }
    }

}
