/*
 * Declares what a manager of ContentGroupList objects must offer: adding by title or from a whole
 * list, counting, deleting, index and position lookups, and fetching the last list. Storage and
 * edge cases are left to subclasses.
 */
package com.ixvetor.listsdata.manager;

import com.ixvetor.listsdata.ContentGroupList;

import java.util.ArrayList;

public abstract class ContentGroupListManager {
    public abstract void addList(String a_strListTitle);
    public abstract void addList(ArrayList<ContentGroupList> a_arrList);
    public abstract int getListCount();
    public abstract void deleteList(ContentGroupList a_objList);
    public abstract ArrayList<ContentGroupList> getAllList();
    public abstract ContentGroupList getListAt(int a_iListIndex);
    public abstract int getIndexOf(ContentGroupList a_PlaylistObj);
    public abstract ContentGroupList getLastList();
}
