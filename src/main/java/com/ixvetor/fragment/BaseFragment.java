package com.ixvetor.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the player screens (PlayerViewController, FulllPlayer) that MainActivity opens into its
 * containers through DynamicFragmentInterface.
 */
public class BaseFragment extends Fragment {
}
