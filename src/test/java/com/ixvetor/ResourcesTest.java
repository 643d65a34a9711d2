package com.ixvetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The resources that aapt builds reach the app: a layout inflates and holds the views the code looks up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {
	@Test
	public void layoutFromBuiltResourcesHoldsItsViews() {
		Application app = RuntimeEnvironment.getApplication();
		View root = LayoutInflater.from(app).inflate(R.layout.layout_dialog_common_list, null);

		assertTrue(root.findViewById(R.id.dialog_list_listview) instanceof ListView);
		assertTrue(root.findViewById(R.id.dialog_list_btn_queue_playlist) instanceof Button);
		assertEquals(app.getString(R.string.cancel), "Cancel");
		assertTrue(ExportOption.toArray(app).length >= 3);
	}
}
