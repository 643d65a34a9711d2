/*
 * Holds integer codes that name UI update events, plus two helpers that show a short custom toast
 * centered on screen. The two helpers run the same steps and differ only in whether the text is a
 * string resource id or a literal string.
 */
package com.ixvetor.player;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvetor.MainActivity;
import com.ixvetor.R;

public class UIEvent {
 public static final int PROGRESSVIEW = 0;
 public static final int METAINFO_UPDATE = 1;
 public static final int METAINFOALBUMART_UPDATE = 2;
 public static final int METAINFOFORMAT_UPDATE = 3;
 public static final int TIMER_UPDATE = 4;
 public static final int CONTROLSTATE_UPDATE = 5;
 public static final int NAVIGATIONITEM_TITLE = 6;
 public static final int NULL = 3;
 /**
  * Most codes are small decimals, but the view-open, device, view-button, menu and refresh codes
  * use separate hex ranges.
  */
 public static final int VIDEOVIEWOPEN = 0x100;
 public static final int PHOTOVIEWOPEN = 0x101;
 public static final int DEVICECHANGE = 0x1000;
 public static final int CLEAR_BROWSING = 51;
 public static final int VIEWHIDDEN = 34;
 public static final int VIEWSHOW = 50;
 public static final int SLDVOLUME_UPDATE = 16;
 public static final int SLDSEEK_UPDATE = 17;
 public static final int SLDVOLUMEMUTE_UPDATE = 18;
 public static final int NOTICE_EVENT = 19;
 public static final int RANDOM_UPDATE = 22;
 public static final int REPEAT_UPDATE = 21;
 public static final int NOTIFICATION_UPDATE = 23;

 public static final int VIEW_SORT_NOTIFICATION = 0x5000;
 public static final int VIEW_OPTION_MENU = 0x5001;
 public static final int VIEW_BUTTON_RIGHT2 = 0x6000;
 public static final int VIEW_BUTTON_RIGHT2_VISIBLE = 0x6001;
 public static final int VIEW_BUTTON_RIGHT2_GONE = 0x6002;

 public static final int OPTION_MENU = 0xaa00;
 public static final int REFRESH = 0xaa01;

 public static final int NOTIFICATIONREFRESH = 0xaa33;

 /**
  * title is a string resource id; TextView.setText(int) resolves it to text.
  */
 public static void setToastView(Context ctx, int title){
  // A null context shows nothing and returns silently.
  if(ctx != null){
   LayoutInflater layoutInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
   // Inflated with no parent, so the view is detached until the toast attaches it.
   View toastView = layoutInflater.inflate(R.layout.customtoastview, null);
   TextView textView = (TextView) toastView.findViewById(R.id.txt_toast);
   textView.setText(title);
   textView.setTypeface(MainActivity.SYSTEM_FONT);
   // The toast is built directly and given the custom view through setView, instead of using
   // makeText, so the custom layout and font are applied.
   Toast toast = new Toast(ctx);
   toast.setGravity(Gravity.CENTER, 0, 0);
   toast.setDuration(Toast.LENGTH_SHORT);
   toast.setView(toastView);
   toast.show();
  }
 }
 /**
  * The same steps as the resource-id overload, but with the text given as a string.
  */
 public static void setToastView(Context ctx, String title){
  if(ctx != null){
   LayoutInflater layoutInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
   View toastView = layoutInflater.inflate(R.layout.customtoastview, null);
   TextView textView = (TextView) toastView.findViewById(R.id.txt_toast);
   textView.setText(title);
   textView.setTypeface(MainActivity.SYSTEM_FONT);
   Toast toast = new Toast(ctx);
   toast.setGravity(Gravity.CENTER, 0, 0);
   toast.setDuration(Toast.LENGTH_SHORT);
   toast.setView(toastView);
   toast.show();
  }
 }
}
