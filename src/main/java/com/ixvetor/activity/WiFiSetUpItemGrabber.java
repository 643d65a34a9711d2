/*
 * Abstract source of a WiFiSetUp list that subclasses supply.
 */
package com.ixvetor.activity;

import com.ixvetor.adapter.WiFiSetUp;

import java.util.ArrayList;

public abstract class WiFiSetUpItemGrabber {
    public abstract ArrayList<WiFiSetUp> findResources();
}
