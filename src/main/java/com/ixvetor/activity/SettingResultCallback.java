/*
 * Declares a callback that receives a response code, data and type.
 */
package com.ixvetor.activity;

public class SettingResultCallback {
    interface OnResponseCallBack{
        public void onReturnCallback(int responseCode, String responseData, String responseType);
    }
}
