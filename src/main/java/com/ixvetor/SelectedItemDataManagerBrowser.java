/*
 * Application-wide singleton, created on the first getInstance under a class lock, storing a
 * Boolean selection flag per row position. The flags live until removeAllData clears them. Rows
 * are sized with initSelectedItemData before valueAt and setValue are used by index.
 */
package com.ixvetor;

import java.util.ArrayList;

public class SelectedItemDataManagerBrowser {
	private static volatile SelectedItemDataManagerBrowser _sharedSelectedManagerInstance = null;
	private ArrayList<Boolean> m_arrSelectedItemData = new ArrayList<Boolean>();

	private SelectedItemDataManagerBrowser() {
	}

	public static SelectedItemDataManagerBrowser getInstance() {
		if (_sharedSelectedManagerInstance == null) {
			synchronized (SelectedItemDataManagerBrowser.class) {
				if (_sharedSelectedManagerInstance == null) {
					_sharedSelectedManagerInstance = new SelectedItemDataManagerBrowser();
				}
			}
		}
		return (_sharedSelectedManagerInstance);
	}

	public void initSelectedItemData(int size) {
		for (int i = 0; i < size; i++) {
			// Each call adds size more false flags after any existing ones, so calling
			// initSelectedItemData(3) twice leaves six flags.
			m_arrSelectedItemData.add(false);
		}
	}

	public void removeAllData() {
		if (m_arrSelectedItemData != null) {
			m_arrSelectedItemData.clear();
		}
	}

	public void changeAllValueTo(boolean a_bFlag) {
		for (int i = 0; i < m_arrSelectedItemData.size(); i++) {
			m_arrSelectedItemData.set(i, a_bFlag);
		}
	}

	public void setAllValueToFalse() {
		for (int i = 0; i < m_arrSelectedItemData.size(); i++) {
			m_arrSelectedItemData.set(i, false);
		}
	}

	public boolean valueAt(int index) {
		if (m_arrSelectedItemData != null) {
			// There is no range check here, so -1 or an index past the end throws.
			return m_arrSelectedItemData.get(index);
		} else {
			return false;
		}
	}

	public void setValue(int index, boolean value) {
		// Silently skips -1 and indexes that are too large; other negative indexes still throw
		// from set.
		if (index != -1) {
			if (m_arrSelectedItemData != null &&
					m_arrSelectedItemData.size() > index) {
				m_arrSelectedItemData.set(index, value);
			}
		}
	}

	public ArrayList<Boolean> getM_arrSelectedItemData() {
		return m_arrSelectedItemData;
	}

	public boolean isEmpty() {
		boolean bEmpty = true;

		if (m_arrSelectedItemData != null &&
				m_arrSelectedItemData.size() != 0)
			bEmpty = false;

		return bEmpty;
	}
}
