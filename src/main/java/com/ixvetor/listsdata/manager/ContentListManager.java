/*
 * Declares what a manager of ContentList objects must offer: adding by title or from a whole list,
 * counting, deleting one or all, index and position lookups, and fetching the last list.
 * Subclasses choose storage.
 */
package com.ixvetor.listsdata.manager;

import com.ixvetor.listsdata.ContentList;

import java.util.ArrayList;

public abstract class ContentListManager {
    public abstract void addList(String a_strListTitle);
    public abstract void addList(ArrayList<ContentList> a_arrList);
    public abstract int getListCount();
    public abstract void deleteList(ContentList a_objList);
    public abstract void deleteAllList();
    public abstract ArrayList<ContentList> getAllList();

    public abstract ContentList getListAt(int a_iListIndex);
    public abstract int getIndexOf(ContentList a_PlaylistObj);

    public abstract ContentList getLastList();
}
