/*
 * Shows a contact form and, on send, hands the typed message to a mail app the user picks. The
 * subject that is sent is built in onCreate from the app's version name and also shown as the
 * subject field's hint, while the recipient is a fixed address. One click handler serves the send
 * and back buttons and the three field rows, where a tap hides the soft keyboard.
 * setTitleMessageDialog builds a one-button dialog from a custom layout and relies on mContext,
 * which onCreate sets.
 */
package com.ixvetor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvetor.MainActivity;
import com.ixvetor.R;

public class SendMailActivity extends Activity implements View.OnClickListener {

    Button mBtnAdd;
    Button mBtnBack;
    Button mBtnSend;
    
    TextView mTxtTitle;
    
    Context mContext;
    
    EditText mEditSendTo;
    EditText mEditSubject;
    EditText mEditMessage;
    
    String strSubjectHint = "";
    
    String strMessage;
    String strSubject;
    
    LinearLayout mLayoutTo;
    LinearLayout mLayoutSubject;
    LinearLayout mLayoutMessage;
    
    LinearLayout mLayoutTitleGone;
    
    InputMethodManager imm;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sendto_mail);
        
        mBtnAdd = (Button)findViewById(R.id.playlist_add_btn);
        mBtnBack = (Button)findViewById(R.id.playlist_back_btn);
        mBtnSend = (Button)findViewById(R.id.btn_send);
        
        // The add button has no role on this screen and is hidden.
        mBtnAdd.setVisibility(View.GONE);
        
        mTxtTitle = (TextView)findViewById(R.id.playlist_titlename_txt);
        mTxtTitle.setText(R.string.contact_torvovan);
        mTxtTitle.setTypeface(MainActivity.SYSTEM_FONT);
        mTxtTitle.setTextSize(20);
        
        mEditSendTo = (EditText)findViewById(R.id.edt_sendto);
        mEditMessage = (EditText)findViewById(R.id.edt_message);
        mEditSubject = (EditText)findViewById(R.id.edt_subject);
        
        imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        
        mLayoutTo = (LinearLayout)findViewById(R.id.layout_to);
        mLayoutSubject = (LinearLayout)findViewById(R.id.layout_subject);
        mLayoutMessage = (LinearLayout)findViewById(R.id.layout_message);
        mLayoutTitleGone = (LinearLayout)findViewById(R.id.layout_title_gone);
        
        mLayoutTitleGone.setVisibility(View.GONE);
        
        // Kept for setTitleMessageDialog, which needs this activity as the context for building
        // and inflating its dialog.
        mContext = SendMailActivity.this;
        
        mBtnSend.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
        
        mLayoutTo.setOnClickListener(this);
        mLayoutSubject.setOnClickListener(this);
        mLayoutMessage.setOnClickListener(this);
        
        PackageManager pm = getPackageManager();

		PackageInfo info;
		String versionName = "";
		try {
		   info = pm.getPackageInfo(this.getPackageName(), 0);
		   versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		   e.printStackTrace();
		}
		
        // A version name of 2.1 gives a subject ending in " 2.1 Android"; a failed lookup leaves
        // two spaces where the version would be.
        strSubjectHint = "mconnectPlayerHD " + versionName + " Android";
        
        mEditSubject.setHint(strSubjectHint);
                
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_send:
                // Only the message field is read; the subject sent is strSubjectHint and the
                // recipient comes from the fixed array below.
                strMessage = mEditMessage.getText().toString();
                
                final Intent email = new Intent(android.content.Intent.ACTION_SEND);
                String[] tos = {"support@vendor.example"};
                email.putExtra(Intent.EXTRA_EMAIL, tos);
                email.putExtra(Intent.EXTRA_SUBJECT, strSubjectHint);
                email.putExtra(Intent.EXTRA_TEXT, strMessage);
                // The mail message type asks for apps that accept email, which the chooser then
                // lists.
                email.setType("message/rfc822");
                // The chooser is shown on every send, and finish closes the form at once, so
                // leaving the mail app does not return here.
                startActivity(Intent.createChooser(email, "Choose an Email client :"));
                finish();
                break;
                
            case R.id.playlist_back_btn:
                finish();
                break;
                
            case R.id.layout_to:
            case R.id.layout_subject:
            case R.id.layout_message:
                // Both tokens come from views in this activity's window; hiding by token closes
                // the keyboard if it is open, and does nothing otherwise.
                imm.hideSoftInputFromWindow(mEditSubject.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(mLayoutMessage.getWindowToken(), 0);
                break;
                
            default :
                break;
        }
    }
    
    /**
     * Shows a dialog with the given title and message and a single button that dismisses it.
     */
    public void setTitleMessageDialog(String strTitle, String strMessage) {
        AlertDialog.Builder ADB = new AlertDialog.Builder(mContext);
        // The dialog is created before its content so the button listener below can capture it as
        // a final local.
        final AlertDialog AD = ADB.create();

        LayoutInflater li = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);

        View vEnter = li.inflate(R.layout.layout_dialog_common_list, null);

        TextView txtTitle = (TextView)vEnter.findViewById(R.id.dialog_list_title);
        TextView txtMessage = (TextView)vEnter.findViewById(R.id.dialog_list_message);
        txtMessage.setVisibility(View.VISIBLE);
        Button mbtnCancel = (Button)vEnter.findViewById(R.id.dialog_list_btn_cancel);
        // The layout's cancel button is relabelled OK and only dismisses the dialog.
        mbtnCancel.setText("OK");
        mbtnCancel.setTypeface(MainActivity.SYSTEM_FONT);
        txtTitle.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
        txtMessage.setTypeface(MainActivity.SYSTEM_FONT);
        txtTitle.setText(strTitle);
        txtMessage.setText(strMessage);
        
        mbtnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AD.dismiss(); 
            }
        });
        
        AD.show();
        // setContentView follows show so the custom view replaces the layout the AlertDialog
        // installs when first shown; set before show, that layout would cover it.
        AD.setContentView(vEnter);
    }
}
