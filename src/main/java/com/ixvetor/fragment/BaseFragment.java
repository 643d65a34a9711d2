package com.ixvetor.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the fragments that MainActivity opens into its left and full containers (the player
 * views). They only call through to Fragment's own callbacks.
 */
public class BaseFragment extends Fragment {
}
