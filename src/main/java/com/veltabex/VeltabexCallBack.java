/*
 * Groups three single-method listener interfaces: one delivers a String result, and two deliver a
 * boolean result.
 */
package com.veltabex;

public class VeltabexCallBack {
    public interface ResponseStringCallback {
        void onResponse(String response);
    }
    public interface ResponseBooleanCallback {
        void onResponse(boolean response);
    }
    public interface ResponseFragmentCallback {
        void onResponse(boolean response);
    }
}
