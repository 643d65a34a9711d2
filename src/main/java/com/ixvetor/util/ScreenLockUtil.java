/*
 * Maps one of three mode constants onto the activity's requested orientation, forcing landscape or
 * portrait or handing the choice back to the system.
 */
package com.ixvetor.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;

public class ScreenLockUtil
{
    public static final int MODE_UNLOCK = -1;
    public static final int MODE_LANDSCAPE = 0;
    public static final int MODE_PORTRAIT = 1;

    public static void changeScreenOrientation( Activity a_activity, int a_iMode )
    {
        switch( a_iMode )
        {
            case MODE_LANDSCAPE:
                a_activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
                break;

            case MODE_PORTRAIT:
                a_activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
                break;

            default:
                // MODE_UNLOCK and any unrecognized value land here; UNSPECIFIED lets the system
                // choose the orientation again.
                a_activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED );
                break;
        }
    }
}
