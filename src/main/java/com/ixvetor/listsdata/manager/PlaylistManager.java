/*
 * Keeps a single shared registry of Playlist objects behind a lazily created, double-checked
 * singleton. An ArrayList holds order and indices, and a HashMap keyed by the playlist id rendered
 * as a String lets addList(String) skip ids that are already present. Every add or delete path
 * touches both collections, so the map and the array stay in step. A selection is chosen by index,
 * and it must exist before getSelectedPlaylist runs.
 */
package com.ixvetor.listsdata.manager;

import com.ixvetor.listsdata.ContentList;
import com.ixvetor.listsdata.Playlist;

import java.util.ArrayList;
import java.util.HashMap;

public class PlaylistManager extends ContentListManager
{
    /**
     * Volatile so that threads reading it without the lock see a fully published instance.
     */
    private static volatile PlaylistManager _sharedPlaylistManager     = null;
    protected Playlist                 m_selectedPlaylist  = null;
    protected HashMap<String, Playlist> m_mapPlaylist = new HashMap<String, Playlist>();
    protected ArrayList<Playlist> m_arrPlayList = new ArrayList<Playlist>();

    public static PlaylistManager getPlaylistManager()
    {
        if(_sharedPlaylistManager == null)
        {
            synchronized (PlaylistManager.class)
            {
                // Re-checked inside the lock so that racing first callers create one manager, not
                // two.
                if(_sharedPlaylistManager == null)
                    _sharedPlaylistManager = new PlaylistManager();
            }
        }
        return _sharedPlaylistManager;
    }

    private PlaylistManager()
    {}

    @Override
    public void deleteAllList()
    {
        // iterate over a copy, deleteList removes from m_arrPlayList
        for(Playlist ListObj : new ArrayList<Playlist>(m_arrPlayList))
            this.deleteList(ListObj);
    }

    @Override
    public void deleteList(ContentList a_objList)
    {
        Playlist PlayObj = (Playlist) a_objList;
        // The key is String.valueOf of the id, so id 7 maps to "7". It must be built exactly as in
        // addList, or the map entry is not found.
        m_mapPlaylist.remove(String.valueOf(PlayObj.getPlaylistId()));
        m_arrPlayList.remove(PlayObj);
    }

    @Override
    public ArrayList<ContentList> getAllList()
    {
        ArrayList<ContentList> ArrObj = new ArrayList<ContentList>();
        for(Playlist ListObj : m_arrPlayList)
            ArrObj.add(ListObj);

        return ArrObj;
    }

    @Override
    public ContentList getListAt(int a_iListIndex)
    {
        ContentList ListObj = null;
        // Null comes back once the index passes the last slot: with 2 lists, index 2 fails 1 >= 2.
        if(m_arrPlayList.size() - 1 >= a_iListIndex)
            ListObj = m_arrPlayList.get(a_iListIndex);

        return ListObj;
    }

    @Override
    public int getIndexOf(ContentList a_PlaylistObj)
    {
        return m_arrPlayList.indexOf(a_PlaylistObj);
    }

    @Override
    public void addList (String a_strListTitle)
    {
        Playlist PL    = new Playlist(a_strListTitle);
        // A new Playlist is created to read its id. It is added only if that key is absent, so an
        // existing entry with the same id wins.
        Playlist OldPL = m_mapPlaylist.get(String.valueOf(PL.getPlaylistId()));

        if (OldPL == null)
        {
            m_mapPlaylist.put(String.valueOf(PL.getPlaylistId()), PL);
            m_arrPlayList.add(PL);
        }
    }

    @Override
    public void addList(ArrayList<ContentList> a_arrList)
    {
        // Both collections are cleared first, so the argument becomes the complete contents.
        // Non-Playlist elements fail the cast with ClassCastException.
        m_mapPlaylist.clear();
        m_arrPlayList.clear();
        for(int i=0;i<a_arrList.size();i++)
        {
            Playlist PL = (Playlist) a_arrList.get(i);
            m_mapPlaylist.put(String.valueOf(PL.getPlaylistId()),PL);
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
        // An index past the end leaves the previous selection in place.
        if(m_arrPlayList.size() - 1 >= a_iIndex)
            m_selectedPlaylist = m_arrPlayList.get(a_iIndex);
    }

    public Playlist getSelectedPlaylist()
    {
        // clearList() runs on the selection before it is returned. This throws
        // NullPointerException if setSelectedPlaylist never stored one.
        m_selectedPlaylist.clearList();
        return m_selectedPlaylist;
    }


    @Override
    public ContentList getLastList() {
        // An empty manager makes get(-1) throw IndexOutOfBoundsException.
        return m_arrPlayList.get(m_arrPlayList.size()-1);
    }
}
