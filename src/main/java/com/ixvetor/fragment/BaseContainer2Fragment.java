package com.ixvetor.fragment;

/**
 * The playlist tab's stack of pages: the same child-fragment stack as BaseContainerFragment, under
 * the name the playlist tab's pages cast their parent to.
 */
public class BaseContainer2Fragment extends BaseContainerFragment {
}
