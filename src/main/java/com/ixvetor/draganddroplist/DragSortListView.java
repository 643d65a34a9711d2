/*
 * Extends the library's drag-sort list with two calls. getFloatViewManager reads the library's
 * private mFloatViewManager field through reflection, so callers can get at the controller the
 * list is using. showEditElements redraws the visible rows so their adapters can reflect the
 * current edit state.
 */
package com.ixvetor.draganddroplist;

import java.lang.reflect.Field;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The drag-sort list of the served library with the two members the screens call on it: the float
 * view manager the list was built with (its DragSortController, read back so callers can change
 * it), and showEditElements, which rebuilds the visible rows so their adapter can show or hide the
 * drag handles and check boxes.
 */
public class DragSortListView extends com.mobeta.android.dslv.DragSortListView {

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The manager the library keeps in its private field: the default DragSortController made from
	 * the layout's attributes, or the one last given to setFloatViewManager.
	 */
	public FloatViewManager getFloatViewManager() {
		try {
			// getDeclaredField sees only fields declared in that exact class, so the lookup goes
			// through the library class and not this subclass. The field name must match the
			// library's field, or the call throws IllegalStateException.
			Field f = com.mobeta.android.dslv.DragSortListView.class.getDeclaredField("mFloatViewManager");
			f.setAccessible(true);
			return (FloatViewManager) f.get(this);
		} catch (NoSuchFieldException e) {
			throw new IllegalStateException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The rows' adapters read the edit state themselves; this redraws every visible row so they do.
	 */
	public void showEditElements(boolean bShow) {
		invalidateViews();
	}
}
