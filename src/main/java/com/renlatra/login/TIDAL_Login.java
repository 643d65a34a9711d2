/*
 * Reads the id and password when the login button is clicked and hands them to
 * TIDALSession.getPostLogin, whose callback parses the reply as JSON. A refused or missing reply
 * shows a notice and keeps this screen. On success the country code, user id and session id on
 * MainActivity are updated and the credentials are saved with TIDALSession.put. The parent
 * BaseContainerFragment then swaps this screen for TIDAL_Menu_WhatNew on the UI thread.
 */
package com.renlatra.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.fragment.BaseContainerFragment;
import com.renlatra.TIDALCallBack;
import com.renlatra.TIDALSession;
import com.renlatra.TIDAL_Menu_WhatNew;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in screen the Browser opens when no credentials are stored or the automatic login got no
 * reply. A successful login stores the id and password under the keys the Browser reads for the
 * automatic login, and opens What's New.
 */
public class TIDAL_Login extends Fragment {
	private static final String TAG = "TIDAL_Login";

	/**
	 * These views are set in onCreateView, and the click listener reads them, so the listener
	 * works only once the view exists.
	 */
	private ViewGroup mViewGroup = null;

	private EditText editId = null;
	private EditText editPassword = null;
	private Button buttonLogin = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mViewGroup = (ViewGroup) inflater.inflate(R.layout.layout_tidal_login, container, false);

		editId = (EditText) mViewGroup.findViewById(R.id.edit_tidal_login_id);
		editPassword = (EditText) mViewGroup.findViewById(R.id.edit_tidal_login_password);
		buttonLogin = (Button) mViewGroup.findViewById(R.id.button_tidal_login);

		editId.setTypeface(MainActivity.SYSTEM_FONT);
		editPassword.setTypeface(MainActivity.SYSTEM_FONT);
		buttonLogin.setTypeface(MainActivity.SYSTEM_FONT);

		buttonLogin.setOnClickListener(onLoginClickListener);

		return mViewGroup;
	}

	private View.OnClickListener onLoginClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Read at click time; nothing here trims or checks the text before it is sent.
			final String ID = editId.getText().toString();
			final String PWD = editPassword.getText().toString();

			TIDALSession.getPostLogin(new TIDALCallBack.TIDALResponseCallback() {

				@Override
				public void onResponse(String res) {
					// The reply can arrive after the fragment has been detached; with no activity
					// there is nothing to show or store, so the reply is dropped.
					if (getActivity() == null)
						return;

					// An empty field or no reply at all: the screen stays as it is.
					if (res == null) {
						MainActivity.noticePopUpWithTitle(R.string.notice, R.string.Server_does_not_respond, null);
						return;
					}

					try {
						JSONObject json = new JSONObject(res);

						// The same reply rules as the Browser's automatic login: a status of 400
						// or above is a refused login and userMessage tells why.
						if (!json.isNull("status")) {
							int status = Integer.valueOf(json.getString("status"));
							if (status >= 400) {
								String userMessage = null;
								if (!json.isNull("userMessage"))
									userMessage = json.getString("userMessage");

								// -1 means no message resource; the shown text is userMessage,
								// which stays null when the reply lacks that field.
								MainActivity.noticePopUpWithTitle(R.string.notice, -1, userMessage);
								return;
							}
						}

						// Each value is copied only when it is present, so a missing field leaves
						// the value of an earlier login in MainActivity.
						if (!json.isNull("countryCode"))
							MainActivity.tidal_countryCode = json.getString("countryCode");
						if (!json.isNull("userId"))
							MainActivity.tidal_userId = json.getString("userId");
						if (!json.isNull("sessionId"))
							MainActivity.tidal_sessionId = json.getString("sessionId");

						MainActivity.tidal_username = ID;

						// Saved only after the reply has passed the status check, so a refused
						// login never overwrites the stored credentials.
						TIDALSession.put(getActivity(), TIDALSession.PREF_NAME_ID, ID);
						TIDALSession.put(getActivity(), TIDALSession.PREF_NAME_PASSWORD, PWD);

						MainActivity.nTidalMenuIndex = 1;

						// The callback may run on another thread, and fragment changes belong on
						// the UI thread; popFragment runs first so this screen is removed before
						// What's New is added.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// What's New takes this screen's place: leaving it goes back to the Browser.
								TIDAL_Menu_WhatNew tidal_whatsnew = new TIDAL_Menu_WhatNew();
								((BaseContainerFragment) getParentFragment()).popFragment();
								((BaseContainerFragment) getParentFragment()).replaceFragment(tidal_whatsnew, true);
							}
						});
					} catch (JSONException e) {
						// Reached when the reply cannot be parsed as JSON; the screen stays open.
						MainActivity.noticePopUpWithTitle(R.string.notice, -1, "Username or password id wrong - Please try again.");
					}
				}
			}, ID, PWD);
		}
	};
}
