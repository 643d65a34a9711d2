/*
 * Mutable page result with public fields; the caller fills all three, and nothing here keeps nCnt
 * in step with arItems.length.
 */
package com.torvovan;

/**
 * One page of a container's children: arItems holds nCnt items (never null), nTotalCnt is the
 * number of children the container has.
 */
public class BrowseList {

	public ContentItem[] arItems = new ContentItem[0];
	public int nCnt;
	public int nTotalCnt;
}
