/*
 * Keeps one process-wide list of boolean selection flags, one per item position, created lazily by
 * the double-checked getInstance. Callers size the list with initSelectedItemData, change entries
 * through setValue or the bulk setters, and read them with valueAt. removeAllData empties the
 * list, so the next init starts again from zero length.
 */
package com.renlatra;

import java.util.ArrayList;

public class SelectedItemDataManagerTidal {
	
	/**
	 * Volatile so that a thread seeing this field non-null also sees a fully built instance; the
	 * second null check inside the lock stops two racing callers from each creating one.
	 */
	private static volatile SelectedItemDataManagerTidal _sharedSelectedManagerInstance;
	
	private ArrayList<Boolean> m_arrSelectedItemData;
		
	private SelectedItemDataManagerTidal () {
		
		// Create ArrayList
		m_arrSelectedItemData = new ArrayList<Boolean>();
	}
	
	public static SelectedItemDataManagerTidal getInstance() {
		
		if (_sharedSelectedManagerInstance == null) {
			
			synchronized (SelectedItemDataManagerTidal.class) {
				
				if (_sharedSelectedManagerInstance == null) {
					
					_sharedSelectedManagerInstance = new SelectedItemDataManagerTidal();
				}
			}
		}
		
		return _sharedSelectedManagerInstance;
	}
	
	/**
	 * Appends a_nCount false entries after any already present and does not clear first, so two
	 * calls with 5 leave 10 flags unless removeAllData ran between them.
	 */
	public void initSelectedItemData(int a_nCount) {
		
		for (int i = 0; i < a_nCount; i++) {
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
	
	/**
	 * The index is not range checked here, so an index outside 0 to size-1 makes get throw
	 * IndexOutOfBoundsException.
	 */
	public boolean valueAt(int a_nIndex) {
		
		boolean bFlag = false;
		
		if (m_arrSelectedItemData != null) {
			
			bFlag = m_arrSelectedItemData.get(a_nIndex);
		}
		
		return bFlag;
	}
	
	public void setValue(int a_nIndex, boolean a_bFlag) {
		
		// An index of -1 or one at or past the size is ignored silently; with 3 flags, setValue(3,
		// true) changes nothing.
		if (a_nIndex == -1
				|| m_arrSelectedItemData == null
				|| m_arrSelectedItemData.size() <= a_nIndex) {
			
			return;
		}
		
		m_arrSelectedItemData.set(a_nIndex, a_bFlag);
	}
	
	/**
	 * Returns the live list, so changes made by the caller change the shared selection state.
	 */
	public ArrayList<Boolean> getM_arrSelectedItemData() {
		
		return m_arrSelectedItemData;
	}
	
	public boolean isEmpty() {
		
		boolean bFlag = true;
		
		if (m_arrSelectedItemData != null
				&& m_arrSelectedItemData.size() != 0) {
			bFlag = false;
		}
		
		return bFlag;
	}
}
