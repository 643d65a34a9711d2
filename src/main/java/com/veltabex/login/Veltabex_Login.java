/*
 * Signs the user in to the veltabex service from the id and password typed on this screen.
 * onCreateView binds the fields and the button. login checks the input, hides the keyboard, shows
 * the progress overlay and calls VeltabexSession.userService_login with the app id, the
 * credentials and the device UUID. On success the callback stores the credentials, loads both
 * streaming modes into MainActivity's statics and sets its menu index. It then, on the main
 * thread, hides the overlay and swaps Discover into the parent container; on failure it shows a
 * notice instead.
 */
package com.veltabex.login;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.fragment.BaseContainerFragment;
import com.veltabex.VeltabexCallBack;
import com.veltabex.VeltabexSession;
import com.veltabex.discover.Veltabex_Menu_DiscoverViewController;

/**
 * Sign-in screen of the service, opened from the Browser row when no id and password are stored.
 * A successful sign-in stores them, as the Browser's automatic sign-in does, and opens Discover.
 */
public class Veltabex_Login extends Fragment {

    /**
     * Set only in onCreateView; login reads them, so it must not run before the view exists.
     */
    private EditText editId = null;
    private EditText editPassword = null;
    private FrameLayout mProgressLoading = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup mViewGroup = (ViewGroup) inflater.inflate(R.layout.layout_veltabex_login, container, false);

        TextView mTxtNaviTitle = (TextView) mViewGroup.findViewById(R.id.txt_center_navibar);
        mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_BOLD_FONT);

        editId = (EditText) mViewGroup.findViewById(R.id.edit_veltabex_login_id);
        editPassword = (EditText) mViewGroup.findViewById(R.id.edit_veltabex_login_password);
        mProgressLoading = (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);
        // The overlay stays hidden until a request is under way, and it is hidden again whatever
        // the answer.
        mProgressLoading.setVisibility(View.GONE);

        Button btnLogin = (Button) mViewGroup.findViewById(R.id.btn_veltabex_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the id is trimmed: "  bob " is sent as "bob", while spaces in the password
                // are kept.
                login(editId.getText().toString().trim(), editPassword.getText().toString());
            }
        });

        return mViewGroup;
    }

    private void login(final String id, final String pwd) {
        // Checked after the trim, so an id of only spaces is refused here without sending a
        // request.
        if (id.length() == 0 || pwd.length() == 0) {
            MainActivity.noticePopUpWithTitle(R.string.notice, -1, "Please enter your ID and password.");
            return;
        }

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editPassword.getWindowToken(), 0);
        mProgressLoading.setVisibility(View.VISIBLE);

        VeltabexSession.userService_login(new VeltabexCallBack.ResponseBooleanCallback() {
            @Override
            public void onResponse(final boolean res) {
                // A response that arrives after the fragment has left its activity is dropped
                // before anything is stored.
                if (getActivity() == null)
                    return;

                if (res) {
                    // The shared values are written before the UI runnable is posted, so Discover
                    // reads the new user and modes when it builds.
                    MainActivity.veltabex_username = id;
                    VeltabexSession.put(getActivity(), "com.veltabex.login_id3", id);
                    VeltabexSession.put(getActivity(), "com.veltabex.login_password3", pwd);
                    // 5 is passed as the fallback for each streaming mode.
                    MainActivity.veltabex_streamingMode_Mobile = VeltabexSession.getValue(getActivity(), "com.veltabex.streaming_mobile3", 5);
                    MainActivity.veltabex_streamingMode_Wifi = VeltabexSession.getValue(getActivity(), "com.veltabex.streaming_wifi3", 5);
                    MainActivity.nVeltabexMenuIndex = 2;
                }

                // View work is posted with runOnUiThread so it runs on the main thread, whichever
                // thread delivers the response.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressLoading.setVisibility(View.GONE);
                        if (res) {
                            // The parent fragment must be a BaseContainerFragment, or the cast on
                            // the next line fails.
                            Veltabex_Menu_DiscoverViewController discovery = new Veltabex_Menu_DiscoverViewController();
                            ((BaseContainerFragment) getParentFragment()).replaceFragment(discovery, true);
                        } else {
                            MainActivity.noticePopUpWithTitle(R.string.notice, -1, "Username or password id wrong - Please try again.");
                        }
                    }
                });
            }
        }, "YOUR_VELTABEX_APP_ID", id, pwd, MainActivity.getDevicesUUID());
    }
}
