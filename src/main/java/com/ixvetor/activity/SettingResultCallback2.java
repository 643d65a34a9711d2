/*
 * Declares a callback that receives only response data as a string.
 */
package com.ixvetor.activity;

public class SettingResultCallback2 {
    interface OnResponseCallBack{
        public void onReturnCallback(String responseData);
    }
}
