/*
 * Holds one Playlist named "Queuelist" behind a lazily created singleton and presents it through
 * the ContentListManager interface as a one-list collection. addList(String) replaces the queue
 * with a new Playlist, while addList(ArrayList) adopts a supplied one. Index lookups return the
 * queue for any argument, and the count is always 1.
 */
package com.ixvetor.listsdata.manager;

import com.ixvetor.listsdata.ContentList;
import com.ixvetor.listsdata.Playlist;

import java.util.ArrayList;

public class QueuelistManager extends ContentListManager {

    private static volatile QueuelistManager _sharedInstance = null;
    /**
     * Created up front, so getListAt and getLastList have a list before any add call.
     */
    private Playlist m_queueList = new Playlist("Queuelist");

    public static QueuelistManager getQueuelistManager() {
        if (_sharedInstance == null) {
            synchronized (QueuelistManager.class) {
                if (_sharedInstance == null)
                    _sharedInstance = new QueuelistManager();
            }
        }
        return _sharedInstance;
    }

    private QueuelistManager() {
    }

    @Override
    public void addList(String a_strListTitle) {
        // The title argument is not used. Each call swaps the current queue for a freshly
        // constructed one.
        m_queueList = new Playlist("Queuelist");
    }

    @Override
    public void addList(ArrayList<ContentList> a_arrList) {
        // only the last list of the given ones is kept as queue
        for (int i = 0; i < a_arrList.size(); i++) {
            // Each element is cast to Playlist. An empty argument leaves the current queue
            // unchanged.
            Playlist PL = (Playlist) a_arrList.get(i);
            this.m_queueList = PL;
        }
    }

    @Override
    public void deleteList(ContentList a_objList) {

    }

    @Override
    public void deleteAllList() {

    }

    @Override
    public ArrayList<ContentList> getAllList() {
        return null;
    }

    @Override
    public ContentList getListAt(int a_iListIndex) {
        // Every index, including negative or large ones, yields the same queue.
        return m_queueList;
    }

    @Override
    public int getIndexOf(ContentList a_PlaylistObj) {
        return 0;
    }


    @Override
    public int getListCount() {
        return 1;
    }

    @Override
    public ContentList getLastList() {
        // Unlike getListAt, this calls clearList() on the queue before returning it.
        m_queueList.clearList();
        return m_queueList;
    }
}
