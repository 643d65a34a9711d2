package com.ixvetor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Methods for opening fragments into the container layouts.
 */
public interface DynamicFragmentInterface {

    /**
     * Opens a fragment into the left container layout.
     *
     * @param fragment The fragment to open.
     * @param title The title of the fragment to open.
     * @param arguments The arguments to pass to the fragment.
     * @param addToBackStack Check if fragment should be saved for backward navigation.
     */
    void openFragmentLeft(final Fragment fragment, final String title, final Bundle arguments, final boolean addToBackStack);

    /**
     * Opens a fragment into the right container layout.
     *
     * @param fragment The fragment to open.
     * @param title The title of the fragment to open.
     * @param arguments The arguments to pass to the fragment.
     * @param addToBackStack Check if fragment should be saved for backward navigation.
     */
    void openFragmentRight(final Fragment fragment, final String title, final Bundle arguments, final boolean addToBackStack);

    /**
     * Opens a fragment into the full container layout.
     *
     * @param fragment The fragment to open.
     * @param title The title of the fragment to open.
     * @param arguments The arguments to pass to the fragment.
     * @param addToBackStack Check if fragment should be saved for backward navigation.
     */
    void openFragmentFull(final Fragment fragment, final String title, final Bundle arguments, final boolean addToBackStack);

}
