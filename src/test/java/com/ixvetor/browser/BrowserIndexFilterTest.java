package com.ixvetor.browser;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.torvovan.ContentItem;

/** The index sections and the filter of a loaded list, on the album list of the phone's library. */
@RunWith(RobolectricTestRunner.class)
public class BrowserIndexFilterTest {

	private static BrowserLocalServerAlbumAdapter adapter(String... titles) {
		ArrayList<ContentItem> items = new ArrayList<ContentItem>();
		for (int i = 0; i < titles.length; i++) {
			ContentItem item = new ContentItem();
			item.setId(String.valueOf(i));
			item.setTitle(titles[i]);
			items.add(item);
		}
		return new BrowserLocalServerAlbumAdapter(RuntimeEnvironment.getApplication(), items);
	}

	@Test
	public void indexLetterJumpsToFirstTitleOrNearestEarlierLetter() {
		BrowserLocalServerAlbumAdapter a = adapter("10 Years", "apple", "Banana", "delta");
		assertEquals(27, a.getSections().length);
		assertEquals("#", a.getSections()[0]);
		assertEquals(0, a.getPositionForSection(0)); // '#': titles starting with a digit
		assertEquals(1, a.getPositionForSection(1)); // 'A' matches "apple", case ignored
		assertEquals(2, a.getPositionForSection(2)); // 'B'
		assertEquals(2, a.getPositionForSection(3)); // 'C' has none: back to 'B'
		assertEquals(3, a.getPositionForSection(4)); // 'D'
	}

	@Test
	public void filterKeepsMatchingTitlesAndMapsBackToTheFullList() {
		BrowserLocalServerAlbumAdapter a = adapter("10 Years", "apple", "Banana", "delta");
		a.filter("AN");
		assertEquals(1, a.getCount());
		assertEquals("Banana", a.getItem(0).getTitle());
		assertEquals(2, a.getSearchId(0));
		a.filter("");
		assertEquals(4, a.getCount());
	}
}
