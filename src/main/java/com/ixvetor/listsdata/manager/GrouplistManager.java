/*
 * Keeps a single shared registry of Grouplist objects, reached through a lazily created singleton.
 * Each list is held twice: an ArrayList fixes order and indices, and a HashMap keyed by
 * getMStrId() lets addList(String) skip ids already present. Every add and delete path updates
 * both collections together so they stay in step. setSelectedPlaylist must succeed before
 * getSelectedPlaylist is called, because the getter dereferences the selection.
 */
package com.ixvetor.listsdata.manager;

import com.ixvetor.listsdata.ContentGroupList;
import com.ixvetor.listsdata.Grouplist;

import java.util.ArrayList;
import java.util.HashMap;

public class GrouplistManager extends ContentGroupListManager
{
    /**
     * volatile lets threads that skip the lock see the instance once the synchronized block has
     * published it.
     */
    private static volatile GrouplistManager _sharedPlaylistManager     = null;
    protected Grouplist                 m_selectedPlaylist  = null;
    protected HashMap<String, Grouplist> m_mapPlaylist = new HashMap<String, Grouplist>();
    protected ArrayList<Grouplist> m_arrPlayList = new ArrayList<Grouplist>();

    public static GrouplistManager getPlaylistManager()
    {
        if(_sharedPlaylistManager == null)
        {
            synchronized (GrouplistManager.class)
            {
                // Checked again under the lock so that two threads which both saw null create only
                // one instance.
                if(_sharedPlaylistManager == null)
                    _sharedPlaylistManager = new GrouplistManager();
            }
        }
        return _sharedPlaylistManager;
    }

    private GrouplistManager()
    {}

    @Override
    public void deleteList(ContentGroupList a_objList)
    {
        Grouplist PlayObj = (Grouplist) a_objList;
        // The list is removed by id from the map and by equality from the array, so it leaves both
        // views.
        m_mapPlaylist.remove(PlayObj.getMStrId());
        m_arrPlayList.remove(PlayObj);
    }

    @Override
    public ArrayList<ContentGroupList> getAllList()
    {
        // Returns a new ArrayList holding the same elements, so callers can reorder or remove
        // entries without changing the manager's order.
        ArrayList<ContentGroupList> ArrObj = new ArrayList<ContentGroupList>();
        for(Grouplist ListObj : m_arrPlayList)
            ArrObj.add(ListObj);

        return ArrObj;
    }

    @Override
    public ContentGroupList getListAt(int a_iListIndex)
    {
        ContentGroupList ListObj = null;
        // Only the upper bound is tested: with 3 lists, index 3 gives 2 >= 3, which is false, so
        // null is returned.
        if(m_arrPlayList.size() - 1 >= a_iListIndex)
            ListObj = m_arrPlayList.get(a_iListIndex);

        return ListObj;
    }

    @Override
    public int getIndexOf(ContentGroupList a_PlaylistObj)
    {
        return m_arrPlayList.indexOf(a_PlaylistObj);
    }

    @Override
    public void addList (String a_strListTitle)
    {
        Grouplist PL    = new Grouplist(a_strListTitle);
        // A Grouplist is built only to learn its id. It is stored only when no list with that id
        // is in the map, so a repeated id keeps the existing entry.
        Grouplist OldPL = m_mapPlaylist.get(PL.getMStrId());

        if (OldPL == null)
        {
            m_mapPlaylist.put(PL.getMStrId(), PL);
            m_arrPlayList.add(PL);
        }
    }

    @Override
    public void addList(ArrayList<ContentGroupList> a_arrList)
    {
        // Replaces the contents rather than appending. Each element is cast to Grouplist, and
        // anything else throws ClassCastException. With repeated ids, the map holds the later
        // entry while the array keeps both.
        m_mapPlaylist.clear();
        m_arrPlayList.clear();
        for(int i=0;i<a_arrList.size();i++)
        {
            Grouplist PL = (Grouplist) a_arrList.get(i);
            m_mapPlaylist.put(PL.getMStrId(),PL);
            m_arrPlayList.add(PL);
        }
    }


    @Override
    public int getListCount()
    {
        return m_arrPlayList.size();
    }

    public void setSelectedPlaylist(int a_iIndex)
    {
        if(m_arrPlayList.size() - 1 >= a_iIndex)
            m_selectedPlaylist = m_arrPlayList.get(a_iIndex);
    }

    public Grouplist getSelectedPlaylist()
    {
        // clearList() is called on the selection each time before it is returned. It throws
        // NullPointerException if no list has been selected yet.
        m_selectedPlaylist.clearList();
        return m_selectedPlaylist;
    }


    @Override
    public ContentGroupList getLastList() {
        // On an empty manager, get(-1) throws IndexOutOfBoundsException.
        return m_arrPlayList.get(m_arrPlayList.size()-1);
    }
}
