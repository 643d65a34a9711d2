/*
 * Declares a fragment subclass that adds no views, state or behaviour.
 */
package com.ixvetor.browser;

import android.support.v4.app.Fragment;

public class BrowserOnedrive extends Fragment {

}
