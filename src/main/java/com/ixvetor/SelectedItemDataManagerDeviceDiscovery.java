package com.ixvetor;

import java.util.ArrayList;

/**
 * One selection flag per item position, kept in a single shared instance.
 */
public class SelectedItemDataManagerDeviceDiscovery {
    /**
     * Volatile so a thread that skips the lock never sees a partly built instance.
     */
    private static volatile SelectedItemDataManagerDeviceDiscovery _sharedSelectedManagerInstance = null;

    /* This Object is The array of selected data’s status. for example if data array has 3 data, initialize m_arrSelectedItemData[0] = false, m_arrSelectedItemData[1] = false, m_arrSelectedItemData[2] = false. */
    private ArrayList<Boolean> m_arrSelectedItemData = new ArrayList<>();

    /* private constructor. use only singletone pattern */
    private SelectedItemDataManagerDeviceDiscovery(){}

    /* getting this Object's shared(static) instance */
    public static SelectedItemDataManagerDeviceDiscovery getInstance(){
        // The outer check avoids locking after creation; the inner check stops two racing threads
        // from each creating one.
        if (_sharedSelectedManagerInstance == null) {
            synchronized(SelectedItemDataManagerDeviceDiscovery.class) {
                if (_sharedSelectedManagerInstance == null)
                    _sharedSelectedManagerInstance = new SelectedItemDataManagerDeviceDiscovery();
            }
        }
        return _sharedSelectedManagerInstance;
    }

    /* initialize with data size. size = number of items to add.
    Using this function appends size elements to m_arrSelectedItemData, all initialized to false. */
    public void initSelectedItemData(int size){
        // Appends and never resets: size 3 twice gives 6 flags, so call removeAllData first. A
        // size of zero or below adds nothing.
        for(int i = 0; i < size; i++){
            m_arrSelectedItemData.add(false);
        }
    }

    /* removing all data selected status. clearing m_arrSelectedItemData array. This function only works for removing all elements of m_arrSelectedItemData.*/
    public void removeAllData(){
        if (m_arrSelectedItemData != null)
            m_arrSelectedItemData.clear();
    }

    /* setting value at the parameter. Changing all value of m_arrSelectedItemData */
    public void changeAllValueTo(boolean a_bFlag){
        for (int i = 0; i < m_arrSelectedItemData.size(); i++){
            m_arrSelectedItemData.set(i, a_bFlag);
        }
    }

    /* setting value all to false. Changing all value of m_arrSelectedItemData to false */
    public void setAllValueToFalse(){
        for (int i = 0; i < m_arrSelectedItemData.size(); i++){
            m_arrSelectedItemData.set(i, false);
        }
    }

    /* getting this Object status at parameter as index. This function return status of selected state for data of given index. */
    public boolean valueAt(int index){
        // An index outside 0 to size minus one makes ArrayList.get throw.
        return m_arrSelectedItemData != null ? m_arrSelectedItemData.get(index) : false;
    }

    /* setting this Object status value with parameter as index.
      This function is used for setting the status of specific data of m_arrSelectedItemData array.
      Index -1 and indexes not below the array size are ignored. */
    public void setValue(int index, boolean value){
            if(index!=-1)
            {
                // Writes here never grow the list.
                if (m_arrSelectedItemData != null && m_arrSelectedItemData.size() > index) {
                    m_arrSelectedItemData.set(index, value);
                }
            }


    }

    /* getting this object data array */
    public ArrayList<Boolean> getM_arrSelectedItemData() {
        // Returns the live shared list, not a copy.
        return m_arrSelectedItemData;
    }

    /* checking this object data array */
    public boolean isEmpty(){
        // True only when no flags exist; a list of all false flags still counts as not empty.
        boolean bEmpty = true;
        if(m_arrSelectedItemData != null &&
                m_arrSelectedItemData.size() != 0)
            bEmpty = false;
        return bEmpty;
    }
}
