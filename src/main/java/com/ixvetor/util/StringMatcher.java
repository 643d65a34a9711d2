/*
 * Case-insensitive prefix test in which a null on either side counts as no match.
 */
package com.ixvetor.util;

/**
 * Index-bar matching for the SectionIndexer adapters: does a title (or its first
 * character) fall under a section letter.
 */
public class StringMatcher {

	/** True when value begins with keyword, ignoring case. */
	public static boolean match(String value, String keyword) {
		if (value == null || keyword == null)
			return false;
		if (keyword.length() > value.length())
			return false;
		// Compares the whole length of keyword from index 0 of both strings; "Beatles" matches
		// "b", but "Abba" does not.
		return value.regionMatches(true, 0, keyword, 0, keyword.length());
	}
}
