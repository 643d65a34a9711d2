/*
 * Declares three methods a host implements to open a browser, player or play-to fragment, each
 * taking a Bundle and a hasStack flag.
 */
package com.ixvetor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public interface DynamicFragmentInterface {
    public void openFragmentBrowser(Fragment browser, Bundle bundle, boolean hasStack);
    public void openFragmentPlayer(Fragment player, Bundle bundle, boolean hasStack);
    public void openFragmentPlayerPlayto(Fragment playerPlayto, Bundle bundle, boolean hasStack);
}
